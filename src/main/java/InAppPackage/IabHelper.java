package InAppPackage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.List;

/**
 * Stand-in for the app's Google Play billing helper (Play billing can't be had here).
 * It answers unpaid: setup succeeds, the inventory holds no purchase, and a purchase flow ends without one.
 * Only a test's own call to {@link #addPurchaseForTest} puts a purchase in the inventory.
 */
public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    private static final Inventory sInventory = new Inventory();
    private boolean mSetupDone;
    private boolean mDisposed;

    public IabHelper(Context context, String base64PublicKey) {
    }

    /** For tests only: the store reports this purchase from now on. */
    public static void addPurchaseForTest(Purchase purchase) {
        sInventory.addPurchase(purchase);
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        mSetupDone = true;
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        if (mDisposed || !mSetupDone) {
            listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing not set up."), null);
            return;
        }
        listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), sInventory);
    }

    public void launchPurchaseFlow(Activity act, String sku, String itemType, List<String> oldSkus, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
        listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "No purchase can be made here."), null);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void disposeWhenFinished() {
        mDisposed = true;
    }
}
