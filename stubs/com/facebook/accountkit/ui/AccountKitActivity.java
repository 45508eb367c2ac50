// Stand-in for Facebook Account Kit's ui.AccountKitActivity (not served); only the members this
// app calls. A sign-in service: no sign-in can be had here, so the screen closes at once with a
// cancelled result under "account_kit_log_in_result".
package com.facebook.accountkit.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.accountkit.AccountKitLoginResult;

public class AccountKitActivity extends Activity {
    public static final String ACCOUNT_KIT_ACTIVITY_CONFIGURATION = "AccountKitConfiguration";

    public enum ResponseType {
        CODE,
        TOKEN
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED, new Intent().putExtra("account_kit_log_in_result", new AccountKitLoginResult(null, true)));
        finish();
    }
}
