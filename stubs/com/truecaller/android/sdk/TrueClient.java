// Stand-in for the Truecaller SDK's TrueClient (not served); only the members this app calls.
// The profile comes from the Truecaller app: it is usable when an installed app answers ACTION,
// a request starts that app for a result, and its answer (extras firstName, lastName,
// phoneNumber, countryCode, email) is handed to the callback; anything else fails.
package com.truecaller.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class TrueClient {
    public static final String ACTION = "com.truecaller.android.sdk.PROFILE_REQUEST";
    static final int REQUEST_CODE = 0x7c00;
    private final Context context;
    private final ITrueCallback callback;

    public TrueClient(Context context, ITrueCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public static boolean isUsable(Context context) {
        return new Intent(ACTION).resolveActivity(context.getPackageManager()) != null;
    }

    public void getTruecallerUserProfile() {
        if (!isUsable(context) || !(context instanceof Activity)) {
            callback.onFailureProfileShared(new TrueError(TrueError.ERROR_TYPE_TRUECALLER_NOT_INSTALLED));
            return;
        }
        ((Activity) context).startActivityForResult(new Intent(ACTION), REQUEST_CODE);
    }

    /** Returns true only for the result of a profile request this client started. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK || data == null || data.getStringExtra("phoneNumber") == null) {
            callback.onFailureProfileShared(new TrueError(TrueError.ERROR_TYPE_USER_DENIED));
            return true;
        }
        TrueProfile profile = new TrueProfile();
        profile.firstName = data.getStringExtra("firstName");
        profile.lastName = data.getStringExtra("lastName");
        profile.phoneNumber = data.getStringExtra("phoneNumber");
        profile.countryCode = data.getStringExtra("countryCode");
        profile.email = data.getStringExtra("email");
        callback.onSuccesProfileShared(profile);
        return true;
    }
}
