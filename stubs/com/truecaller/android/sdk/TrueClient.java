// Stand-in for the Truecaller SDK's TrueClient (not served); only the members this app calls.
// The Truecaller app is never installed here: no profile can be asked for, so a request fails.
package com.truecaller.android.sdk;

import android.content.Context;
import android.content.Intent;

public class TrueClient {
    private final ITrueCallback callback;

    public TrueClient(Context context, ITrueCallback callback) {
        this.callback = callback;
    }

    public static boolean isUsable(Context context) {
        return false;
    }

    public void getTruecallerUserProfile() {
        callback.onFailureProfileShared(new TrueError(TrueError.ERROR_TYPE_TRUECALLER_NOT_INSTALLED));
    }

    /** Returns true only for a result of a profile request this client started; it starts none. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
