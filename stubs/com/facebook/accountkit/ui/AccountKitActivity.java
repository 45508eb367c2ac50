// Stand-in for Facebook Account Kit's ui.AccountKitActivity (not served); only the members this
// app calls. A sign-in service stand-in that really checks: the user types a phone number in
// international form ("+919876543210"), a random 6-digit code is "sent" by printing it to
// System.out, and only that code signs the number in (AccountKit.getCurrentAccount). The result
// goes back under "account_kit_log_in_result"; Back cancels.
package com.facebook.accountkit.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.facebook.accountkit.Account;
import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.accountkit.PhoneNumber;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.security.SecureRandom;

public class AccountKitActivity extends Activity {
    public static final String ACCOUNT_KIT_ACTIVITY_CONFIGURATION = "AccountKitConfiguration";
    private static final SecureRandom RANDOM = new SecureRandom();

    public enum ResponseType {
        CODE,
        TOKEN
    }

    private EditText input;
    private Phonenumber.PhoneNumber phone;
    private String code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        input = new EditText(this);
        input.setHint("Phone number, e.g. +919876543210");
        Button next = new Button(this);
        next.setText("Next");
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next(input.getText().toString().trim());
            }
        });
        layout.addView(input);
        layout.addView(next);
        setContentView(layout);
        setResult(RESULT_CANCELED, new Intent().putExtra("account_kit_log_in_result", new AccountKitLoginResult(null, true)));
    }

    private void next(String text) {
        if (phone == null) {
            try {
                phone = PhoneNumberUtil.getInstance().parse(text, null);
            } catch (Exception e) {
                input.setError("Enter the number with + and the country code");
                return;
            }
            code = String.format("%06d", RANDOM.nextInt(1000000));
            System.out.println("AccountKit stand-in: code for " + text + " is " + code);
            input.setText("");
            input.setHint("Code");
        } else if (text.equals(code)) {
            AccountKit.logIn(new Account(text, new PhoneNumber(String.valueOf(phone.getCountryCode()), String.valueOf(phone.getNationalNumber()))));
            setResult(RESULT_OK, new Intent().putExtra("account_kit_log_in_result", new AccountKitLoginResult(null, false)));
            finish();
        } else {
            input.setError("Wrong code");
        }
    }
}
