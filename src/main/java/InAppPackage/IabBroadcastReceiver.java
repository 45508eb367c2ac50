package InAppPackage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the app's Google Play billing helper (Play billing can't be had here):
 * hands the store's "purchases updated" broadcast on to its listener.
 */
public class IabBroadcastReceiver extends BroadcastReceiver {
    public interface IabBroadcastListener {
        void receivedBroadcast();
    }

    private final IabBroadcastListener mListener;

    public IabBroadcastReceiver(IabBroadcastListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (mListener != null) {
            mListener.receivedBroadcast();
        }
    }
}
