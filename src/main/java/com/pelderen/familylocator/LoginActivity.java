/*
 * Runs the phone-number sign-in screen. The user picks a country and types a number; clickOnButton
 * checks them and popup asks for confirmation. The confirm handler saves the number under many
 * shared-setting keys, then starts either Firebase phone verification or a server OTP request
 * (GetPin, which calls makeHttpRequest). Both a Firebase sign-in and a profile shared through
 * TrueClient end in GetTrueCallerApi, which calls the server's verify endpoint and, on a good
 * reply, stores uid and appId and opens ProfileScreenActivity. Number, totalNumber, plus_new and
 * PIN_URL are shared fields: the click and confirm steps write them, and the callbacks and
 * background tasks read them later, so those steps must run first.
 */
package com.pelderen.familylocator;

import DataTypes.FetchDataForCountryCode;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.truecaller.android.sdk.ITrueCallback;
import com.truecaller.android.sdk.TrueButton;
import com.truecaller.android.sdk.TrueClient;
import com.truecaller.android.sdk.TrueError;
import com.truecaller.android.sdk.TrueProfile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

import services.TrackerService;

import utils.ApplicationLoader;
import utils.ConnectionDetector;
import utils.ConstantProvider;
import utils.UtilsFunctions;
import utils.UtilsMethod;
import utils.Validation;

public class LoginActivity extends AppCompatActivity {

    /**
     * Points at the most recent instance. onCreate sets it, and onDestroy clears it only while it
     * still points at the instance being destroyed, so an older instance's teardown cannot wipe a
     * newer one. getInstance returns it as is, so callers can get null.
     */
    private static LoginActivity loginActivity;
    /**
     * Request code for the READ_SMS prompt. onRequestPermissionsResult matches on it to resume the
     * confirmation popup once the user answers.
     */
    private final int PERMISSIONS_REQUEST_READSMS = 100;
    private TextView code;
    private TextView tv_plussign;
    private EditText newnumber;
    private Button btn_accept;
    private TextView tv_Countryname;
    /**
     * plus is the sign shown in tv_plussign, and plus_new is the same text with "+"
     * percent-encoded as "%2B" for URLs. Number is the readable full number and totalNumber its
     * URL form. For example, sign "+", code "44" and input "7700" give Number "+447700" and
     * totalNumber "%2B447700". PIN_URL holds the last URL built, and the background tasks read it
     * rather than their arguments.
     */
    private String checkedString, totalNumber, plus_new, PIN_URL, plus, Number;
    private AlertDialog alertDialog1;
    /**
     * Outcome of GetTrueCallerApi's request: 0 after a 200 reply parsed without error, 1
     * otherwise. finishLogin continues only on 0.
     */
    private int success;
    /**
     * Shared by GetPin, GetIndia and the outer makeHttpRequest, so any of them may dismiss the
     * dialog another one showed.
     */
    private ProgressDialog progressDialog;
    /**
     * Progress dialog owned by GetTrueCallerApi. It is created in onPreExecute and dismissed in
     * finishLogin.
     */
    private ProgressDialog pDialog;
    private TrueClient mTrueClient;
    /**
     * Holds the server's "isFirst" flag from the verify reply. finishLogin uses it to decide
     * whether the profile is marked as already verified.
     */
    private boolean isFrst;
    private SharedPreferences preferences;
    private FirebaseAuth mAuth;
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks verificationCallBacks;
    /**
     * Firebase verification id and resend token, both saved in onCodeSent. Only the id is passed
     * on, to OtpScreenActivity.
     */
    private String phoneVerificationId;
    private PhoneAuthProvider.ForceResendingToken resendToken;

    /**
     * Finds the SIM's ISO country in R.array.CountryCodes, whose entries split on commas into
     * dialing code then ISO code; an entry "44,GB" would set COUNTRYCODE "44" and COUNTRYNAME
     * "GB". The first match wins. With no match, or no telephony service, ConstantProvider keeps
     * its previous values.
     */
    private void GetCountryZipCode() {
        String CountryID = "";
        String CountryZipCode = "";
        TelephonyManager manager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        if (manager != null) {
            CountryID = manager.getSimCountryIso().toUpperCase();
            String[] rl = this.getResources().getStringArray(R.array.CountryCodes);
            for (int i = 0; i < rl.length; i++) {
                String[] g = rl[i].split(",");
                if (g[1].trim().equals(CountryID.trim())) {
                    CountryZipCode = g[0];
                    ConstantProvider.COUNTRYNAME = CountryID = g[1];
                    ConstantProvider.COUNTRYCODE = CountryZipCode;
                    break;
                }
            }
        }
    }


    /**
     * Fills the two ConstantProvider country maps from the asset countries.txt, and only while
     * countryMapCode is empty, so later onCreate calls reuse the loaded data. countryMapCode is
     * keyed by short name and countryCodeMap by "+" plus the dialing code, and both point to the
     * same FetchDataForCountryCode. If reading fails partway, the lines already read are still put
     * into the maps.
     */
    private static void ReadCountriesfile(Context context) {

        try {
            if (ConstantProvider.countryMapCode.size() == 0) {
                ArrayList<HashMap<String, String>> countryList = new ArrayList<>();
                try {
                    BufferedReader bufReader = new BufferedReader(new InputStreamReader(context.getResources().getAssets().open("countries.txt")));
                    String line;
                    while ((line = bufReader.readLine()) != null) {
                        HashMap<String, String> map = new HashMap<>();

                        // Each line splits on ';' into dialing code, short name and country name.
                        // A line with fewer than three fields throws, and the catch below ends
                        // reading at that line.
                        String[] str = line.split(";");
                        map.put("KEY_CODE", str[0]);
                        map.put("KEY_SHORTNAME", str[1]);
                        map.put("KEY_COUNTRY_NAME", str[2]);
                        countryList.add(map);
                    }
                    bufReader.close();
                } catch (Exception e) {
                    ApplicationLoader.trackException(e);
                    Log.i("exception", e.getMessage());
                }

                for (int i = 0; i < countryList.size(); i++) {
                    HashMap<String, String> hasmap = countryList.get(i);
                    String code = hasmap.get("KEY_CODE");
                    String name = hasmap.get("KEY_COUNTRY_NAME");
                    String shortName = hasmap.get("KEY_SHORTNAME");
                    FetchDataForCountryCode fetchDataForCountryCode = new FetchDataForCountryCode(code, shortName, name);
                    // A duplicate short name or code replaces the earlier entry, so the last line
                    // in the file wins.
                    ConstantProvider.countryMapCode.put(shortName, fetchDataForCountryCode);
                    ConstantProvider.countryCodeMap.put("+" + code, fetchDataForCountryCode);
                }
            }
        } catch (Exception e) {
            ApplicationLoader.trackException(e);
        }
    }

    /**
     * Runs Validation.isPhoneNumber with false after every edit so the field is re-checked as the
     * user types. checkValidation passes true instead, and what that flag changes is decided
     * inside Validation.
     */
    private void ViewMethod() {
        newnumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Validation.isPhoneNumber(newnumber, false);
            }
        });
    }

    private boolean checkValidation() {
        return Validation.isPhoneNumber(newnumber, true);
    }

    /**
     * Runs for both the accept button and the keyboard Done action. The button is disabled first
     * so repeated taps cannot start a second attempt. Any branch that ends the attempt without
     * opening a dialog re-enables it and falls through to show showInfo. The attempt stops with a
     * message when the device is offline, the number fails validation, or no country is chosen;
     * "--" is the placeholder onCreate puts in both labels.
     */
    private void clickOnButton() {
        String showInfo = "";
        btn_accept.setClickable(false);
        btn_accept.setEnabled(false);
        if (Boolean.valueOf(ConnectionDetector.isOnline())) {

            checkedString = tv_Countryname.getText().toString().trim();

            // Both an invalid number and a "--" country name land in the else branch. There, a
            // non-empty field is taken to mean the country is missing, and an empty field to mean
            // the number is missing.
            if (checkValidation() && checkedString != null && !checkedString.equals("--")) {

                if (code == null || code.getText().toString().trim().equals("--")) {
                    btn_accept.setClickable(true);
                    btn_accept.setEnabled(true);
                    newnumber.setError(null);
                    if (!newnumber.getText().toString().trim().isEmpty()) {
                        showInfo = getResources().getString(R.string.pleaseSelectCountryFirst);
                    } else {
                        showInfo = getResources().getString(R.string.pleaseEnterPhoneNumber);
                    }

                } else {
                    // The dialing code is put straight in front of the typed digits, so a leading
                    // 0 would end up inside the full number: "+44" and "07700" would give
                    // "+4407700". Such input gets a popup and a re-enabled button, and no number
                    // is built.
                    String zeroStringChar = newnumber.getText().toString().trim();
                    if ((zeroStringChar.length() > 0) && (("" + zeroStringChar.charAt(0)).compareTo("0") == 0)) {
                        btn_accept.setClickable(true);
                        btn_accept.setEnabled(true);
                        UtilsFunctions.popup(LoginActivity.this, getString(R.string.zeroContainInPhoneNumber));
                        return;
                    }
                    plus = tv_plussign.getText().toString();
                    // Only the sign is encoded: "+" becomes "%2B", so the server's query string
                    // reads it as a plus sign rather than a space.
                    plus_new = (plus.replace("+", "%2B"));

                    totalNumber = plus_new + code.getText().toString().trim() + newnumber.getText().toString().trim();
                    Number = plus + code.getText().toString().trim() + newnumber.getText().toString().trim();

                    try {

                        // From API 23 READ_SMS must be granted at run time. If it is not granted,
                        // the request is made and onRequestPermissionsResult shows the
                        // confirmation instead, with the button still disabled. Below 23 the
                        // manifest grant applies, so the popup is shown at once.
                        if (Build.VERSION.SDK_INT >= 23) {
                            int permPosResult = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_SMS);
                            if (permPosResult != PackageManager.PERMISSION_GRANTED) {
                                requestPermissions(new String[]{Manifest.permission.READ_SMS}, PERMISSIONS_REQUEST_READSMS);
                            } else {
                                popup(this, getString(R.string.pleaseConfirmYourNumber) + " " + plus + code.getText().toString().trim() + "-" + newnumber.getText().toString().trim(), Number, totalNumber, plus_new, newnumber.getText().toString().trim(), checkedString);
                            }
                        } else {
                            popup(this, getString(R.string.pleaseConfirmYourNumber) + " " + plus + code.getText().toString().trim() + "-" + newnumber.getText().toString().trim(), Number, totalNumber, plus_new, newnumber.getText().toString().trim(), checkedString);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        btn_accept.setClickable(true);
                        btn_accept.setEnabled(true);
                    }
                    // Returning here skips the shared message popup at the end, so the
                    // confirmation dialog appears on its own.
                    return;
                }
            } else {
                btn_accept.setClickable(true);
                btn_accept.setEnabled(true);
                newnumber.setError(null);
                if (!newnumber.getText().toString().trim().isEmpty()) {
                    showInfo = getResources().getString(R.string.pleaseSelectCountryFirst);
                } else {
                    showInfo = getResources().getString(R.string.pleaseEnterPhoneNumber);
                }
            }
        } else {
            showInfo = getResources().getString(R.string.no_internet);
            btn_accept.setClickable(true);
            btn_accept.setEnabled(true);
        }
        UtilsMethod.popup(this, showInfo);
    }

    public static LoginActivity getInstance() {
        return loginActivity;
    }

    /**
     * Runs on a worker thread (from GetPin and GetIndia), so every UI change is posted with
     * runOnUiThread. A 200 reply has its body read and discarded, then opens OtpScreenActivity and
     * leaves the button disabled. A 400 reply shows its JSON "error" text, any other code shows a
     * generic failure, and each of these dismisses progressDialog. An exception is tracked and
     * only re-enables the button.
     */
    private void makeHttpRequest(String url) {

        try {
            // The raw URL goes through ApplicationLoader.encodeUrl before a URL object is made, so
            // it is used in encoded form.
            String urlnew = ApplicationLoader.encodeUrl(url, null);
            URL url1 = new URL(urlnew);
            HttpURLConnection urlConnection = (HttpURLConnection) url1.openConnection();
            // Sends the platform's default HTTP agent string, read from the "http.agent" system
            // property, as User-Agent.
            urlConnection.setRequestProperty("User-Agent", System.getProperties().getProperty("http.agent"));
            // Response code
            int response_code = urlConnection.getResponseCode();
            JSONObject json;

            // Check for success response code
            if (response_code == HttpURLConnection.HTTP_OK) {
                // Request successful read the response
                UtilsMethod.convertInputStreamToString(urlConnection.getInputStream());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Intent i = new Intent(LoginActivity.this, OtpScreenActivity.class);
                        startActivity(i);
                    }
                });

            } else if (response_code == 400) {
                // For a 4xx code the body is read from getErrorStream, since HttpURLConnection
                // throws on getInputStream for such codes.
                String strResponse = UtilsMethod.convertInputStreamToString(urlConnection.getErrorStream());
                json = new JSONObject(strResponse);
                final String message = json.optString("error");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        btn_accept.setClickable(true);
                        btn_accept.setEnabled(true);
                    }
                });
                // optString returns "" when "error" is missing. The popup is then skipped, and
                // only the earlier runnable dismisses the dialog and re-enables the button.
                if (message != null && !message.isEmpty()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            UtilsFunctions.popup(LoginActivity.this, message);
                            btn_accept.setClickable(true);
                            btn_accept.setEnabled(true);

                        }
                    });
                }

            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        UtilsFunctions.popup(LoginActivity.this, getString(R.string.requestFailedPleaseTryAgain));
                        btn_accept.setClickable(true);
                        btn_accept.setEnabled(true);
                    }
                });
            }

        } catch (Exception e) {
            ApplicationLoader.trackException(e);
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {

                        btn_accept.setClickable(true);
                        btn_accept.setEnabled(true);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            });
        }

    }

    /**
     * Builds a non-cancelable confirmation dialog. Confirm saves the number under several keys:
     * readable full number, URL-encoded number, dialing code with sign, and digits without the
     * code. It then builds PIN_URL and starts Firebase or server OTP verification depending on
     * stored settings. Re-enter only re-enables the button. With a null context nothing is shown.
     */
    private void popup(final Context mContext, String message, final String number, final String totalNumber, final String plusNew, final String numberWithoutCc, final String countryName) {
        if (mContext == null) {
            return;
        }

        try {
            AlertDialog.Builder builder1 = new AlertDialog.Builder(mContext, R.style.MyAppDialog);
            builder1.setTitle(getString(R.string.app_name));
            builder1.setMessage(message);
            builder1.setCancelable(false);
            builder1.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    ApplicationLoader.editSharedString("normalNumber", number);
                    ApplicationLoader.editSharedString("countryName", countryName);
                    // The dialing code is read again from the on-screen label, not from a
                    // parameter. It is stored without the sign, while phoneCode, countryCode and
                    // searchCountryCode store it with the sign.
                    ApplicationLoader.editSharedString("CountryZipCode", code.getText().toString().trim());

                    ApplicationLoader.editSharedString("phoneCode", tv_plussign.getText() + code.getText().toString().trim());
                    ApplicationLoader.editSharedString("phoneNumber", totalNumber);
                    ApplicationLoader.editSharedString("countryCode", tv_plussign.getText() + code.getText().toString().trim());
                    ApplicationLoader.editSharedString("searchCountryCode", tv_plussign.getText() + code.getText().toString().trim());
                    ApplicationLoader.editSharedString("user_phoneNum", number);
                    ApplicationLoader.editSharedString("userTotalNumber", totalNumber);
                    ApplicationLoader.editSharedString("numberWithoutCC", numberWithoutCc);
                    // Built from the URL-encoded pieces. totalNumber "%2B447700", plusNew "%2B"
                    // and code "44" give a path ending "otp?phoneNum=%2B447700&c=%2B44".
                    PIN_URL = ApplicationLoader.getLink() + "otp?phoneNum=" + totalNumber + "&c=" + plusNew + code.getText().toString().trim();
                    if (ConnectionDetector.isOnline()) {
                        // otpVersion defaults to 1. Under version 1, Firebase is used when the
                        // callbacks and provider exist; otherwise GetPin is used. Under version 3,
                        // a stored dialing code of "91" always uses GetPin. Other codes use
                        // Firebase only if firebaseOnForOutside is true, with the same GetPin
                        // fallback. Any other version starts no request and just dismisses the
                        // dialog. The "firebase" flag records which route was taken.
                        int otpVersion = preferences.getInt("otpVersion", 1);
                        PhoneAuthProvider provider;
                        GetPin getPin = null;
                        if (otpVersion == 1) {
                            provider = PhoneAuthProvider.getInstance();
                            if (verificationCallBacks != null && provider != null) {
                                // Starts Firebase verification with a 60-second timeout tied to
                                // this activity. The result arrives in verificationCallBacks,
                                // which re-enable the button on onCodeSent or
                                // onVerificationFailed.
                                provider.verifyPhoneNumber(number, 60, TimeUnit.SECONDS, LoginActivity.this, verificationCallBacks);
                                Toast.makeText(LoginActivity.this, getString(R.string.pleaseWait), Toast.LENGTH_SHORT).show();
                                ApplicationLoader.editSharedBoolen("firebase", true);
                            } else {
                                ApplicationLoader.editSharedBoolen("firebase", false);
                                getPin = new GetPin();
                                getPin.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, PIN_URL);
                            }
                        } else if (otpVersion == 3) {
                            // Reads CountryZipCode from this activity's preferences object; the
                            // confirm handler wrote that key through ApplicationLoader.
                            String cc = preferences.getString("CountryZipCode", "");
                            if (cc.equals("91")) {
                                ApplicationLoader.editSharedBoolen("firebase", false);
                                getPin = new GetPin();
                                getPin.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, PIN_URL);
                            } else {
                                if (preferences.getBoolean("firebaseOnForOutside", false)) {
                                    provider = PhoneAuthProvider.getInstance();
                                    if (verificationCallBacks != null && provider != null) {
                                        provider.verifyPhoneNumber(number, 60, TimeUnit.SECONDS, LoginActivity.this, verificationCallBacks);
                                        Toast.makeText(LoginActivity.this, getString(R.string.pleaseWait), Toast.LENGTH_SHORT).show();
                                        ApplicationLoader.editSharedBoolen("firebase", true);
                                    } else {
                                        ApplicationLoader.editSharedBoolen("firebase", false);
                                        getPin = new GetPin();
                                        getPin.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, PIN_URL);
                                    }
                                } else {

                                    ApplicationLoader.editSharedBoolen("firebase", false);
                                    getPin = new GetPin();
                                    getPin.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, PIN_URL);
                                }
                            }
                        }


                    } else {

                        UtilsFunctions
                                .popup(
                                        LoginActivity.this,
                                        getResources().getString(
                                                R.string.no_internet));
                        btn_accept.setClickable(true);
                        btn_accept.setEnabled(true);
                    }
                    // Dismisses through the alertDialog1 field, which holds whichever dialog this
                    // method created most recently.
                    alertDialog1.dismiss();

                }
            });
            builder1.setNegativeButton(getString(R.string.reEnter), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    btn_accept.setClickable(true);
                    btn_accept.setEnabled(true);
                    alertDialog1.dismiss();

                }
            });

            // Stored in a field because both button handlers close the dialog through it rather
            // than through their dialog argument.
            alertDialog1 = builder1.create();
            alertDialog1.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Signs in to FirebaseAuth with the credential. On success, and only if a stored token exists,
     * it calls the server verify endpoint through GetTrueCallerApi with empty name and email.
     * Parameter "a" is the stored URL-encoded phoneNumber, and "b" is plus_new followed by the
     * dialing code on screen. An empty token ends the flow without a message. Among failures, only
     * an invalid credential gets a toast.
     */
    private void singInWithPhonePhoneCredential(PhoneAuthCredential phoneAuthCredential) {
        mAuth.signInWithCredential(phoneAuthCredential).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    String token = preferences.getString("token", "");
                    if (!token.isEmpty()) {
                        PIN_URL = ApplicationLoader.getLink() + "verify/sdk/phone?a=" + preferences.getString("phoneNumber", "") + "&b=" + plus_new + code.getText().toString().trim() + "&token=" + token + "&appNum=2";
                        GetTrueCallerApi trueCallerApi = new GetTrueCallerApi("", "");
                        trueCallerApi.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, PIN_URL);
                    }
                } else {
                    if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                        Toast.makeText(LoginActivity.this, "Invalid code", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Results without data are ignored. Otherwise TrueClient sees the result first and takes it
     * when its onActivityResult returns true. For request code 10000, RESULT_OK restarts Firebase
     * verification for the stored Number, and any other result code re-enables the button.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            if (mTrueClient != null) {
                if (mTrueClient.onActivityResult(requestCode, resultCode, data)) {
                    return;
                }
            }
            if (requestCode == 10000) {
                if (resultCode == RESULT_OK) {
                    PhoneAuthProvider.getInstance().verifyPhoneNumber(Number, 60, TimeUnit.SECONDS, this, verificationCallBacks);
                    Toast.makeText(LoginActivity.this, getString(R.string.pleaseWait), Toast.LENGTH_SHORT).show();
                } else {
                    btn_accept.setClickable(true);
                    btn_accept.setEnabled(true);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // System.exit(0) ends the whole app process on Back, not just this screen.
        System.exit(0);
    }

    /**
     * Sets the static instance, loads the layout and preferences, and wires the links, live
     * validation, the Done key and the country picker. It then loads the country data, fills the
     * country labels, and creates the TrueClient and Firebase callbacks. verificationCallBacks is
     * assigned last. Clicks are handled only after onCreate returns, so popup and onActivityResult
     * find it already set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // From API 21 the layout extends under a transparent status bar.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        loginActivity = this;
        setContentView(R.layout.login_activity);
        preferences = ApplicationLoader.applicationContext.getSharedPreferences("TrackerConfiq", Context.MODE_PRIVATE);
        ConstantProvider.onceOtpGet = false;
        btn_accept = (Button) findViewById(R.id.btn_accept);
        RelativeLayout rl_true = (RelativeLayout) findViewById(R.id.rl_true);
        RelativeLayout rl_or = (RelativeLayout) findViewById(R.id.rl_or);
        RelativeLayout rl_code = (RelativeLayout) findViewById(R.id.rl_code);
        code = (TextView) findViewById(R.id.et_countryCode);
        newnumber = (EditText) findViewById(R.id.Newnumber);
        tv_plussign = (TextView) findViewById(R.id.tv_plusSign);
        tv_Countryname = (TextView) findViewById(R.id.tv_CountryName);

        TextView tv_tnc = (TextView) findViewById(R.id.tv_user);
        tv_tnc.setPaintFlags(tv_tnc.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tv_tnc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Uri uri = Uri.parse(getString(R.string.termsCondition));
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (Exception e) {
                    ApplicationLoader.trackException(e);
                }
            }
        });
        TextView tv_privacy = (TextView) findViewById(R.id.tv_privacy);
        tv_privacy.setPaintFlags(tv_privacy.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tv_privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Uri uri = Uri.parse(getString(R.string.privacyCondition));
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (Exception e) {
                    ApplicationLoader.trackException(e);
                }

            }
        });
        ViewMethod();
        HomeActivity.startServices(LoginActivity.this);// Start all services.
        // Asks for RECEIVE_SMS with request code 500. onRequestPermissionsResult has no case for
        // 500, so the answer changes nothing on this screen.
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS)) != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= 23) {
            requestPermissions(new String[]{Manifest.permission.RECEIVE_SMS}, 500);
        }

        TrackerService.cancelNotification(this);


        newnumber.setImeOptions(EditorInfo.IME_ACTION_DONE);
        newnumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    clickOnButton();
                    handled = true;
                }
                return handled;
            }
        });

        // Opens SelectNumberActivity with startActivity, tagged with previousAct "actLogin", so no
        // result comes back through onActivityResult.
        rl_code.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, SelectNumberActivity.class);
                intent.putExtra("previousAct", "actLogin");
                startActivity(intent);
            }
        });
        ReadCountriesfile(this);
        // Once ConstantProvider.once is true, later onCreate calls skip SIM detection and keep
        // whatever COUNTRYNAME and COUNTRYCODE already hold.
        if (!ConstantProvider.once) {
            GetCountryZipCode();
            ConstantProvider.once = true;
        }
        // A null field shows "--", which clickOnButton and onRequestPermissionsResult treat as "no
        // country chosen".
        tv_Countryname.setText(ConstantProvider.COUNTRYNAME == null ? "--"
                : ConstantProvider.COUNTRYNAME);
        code.setText(ConstantProvider.COUNTRYCODE == null ? "--"
                : ConstantProvider.COUNTRYCODE);

        btn_accept.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                clickOnButton();
            }
        });
        // Handles a shared TrueClient profile. The profile's upper-cased country code is looked up
        // in countryMapCode to find its dialing code. Number, totalNumber and plus_new are then
        // filled as the manual path would, the same shared keys are saved, and the verify endpoint
        // is called with the profile's name and email. An empty number, an unknown country code or
        // a missing token ends without any message.
        ITrueCallback callback = new ITrueCallback() {
            @Override
            public void onSuccesProfileShared(@NonNull final TrueProfile response) {
                if (response != null) {
                    String email = response.email;
                    // This local code shadows the code TextView field inside the callback. Here it
                    // is an ISO country code such as "GB", not a dialing code.
                    String code = response.countryCode.toUpperCase();
                    // A missing last name is turned into "" so the display name does not end in
                    // "null".
                    if (response.lastName == null) {
                        response.lastName = "";
                    }
                    String name = response.firstName + " " + response.lastName;
                    String number = response.phoneNumber;
                    if (number != null && !number.isEmpty()) {
                        if (ConstantProvider.countryMapCode.containsKey(code)) {
                            FetchDataForCountryCode fetchDataForCountryCode = ConstantProvider.countryMapCode.get(code);
                            String phoneCode = "+" + fetchDataForCountryCode.getcode();
                            LoginActivity.this.Number = number;
                            // The profile number already carries its "+", so only that sign needs
                            // encoding: "+447700" becomes "%2B447700".
                            LoginActivity.this.totalNumber = number.replace("+", "%2B");
                            LoginActivity.this.plus_new = "%2B" + fetchDataForCountryCode.getcode();
                            ApplicationLoader.editSharedString("normalNumber", number);
                            ApplicationLoader.editSharedString("countryName", code);
                            ApplicationLoader.editSharedString("CountryZipCode", fetchDataForCountryCode.getcode());
                            ApplicationLoader.editSharedString("phoneCode", phoneCode);
                            ApplicationLoader.editSharedString("countryCode", phoneCode);
                            ApplicationLoader.editSharedString("searchCountryCode", phoneCode);
                            ApplicationLoader.editSharedString("phoneNumber", totalNumber);
                            ApplicationLoader.editSharedString("user_phoneNum", number);
                            // Removes the dialing code as literal text; Pattern.quote stops "+"
                            // from acting as a regex symbol. "+447700" with phoneCode "+44" gives
                            // "7700".
                            ApplicationLoader.editSharedString("numberWithoutCC", number.replaceAll(Pattern.quote(phoneCode), ""));
                            String token = preferences.getString("token", "");
                            if (!token.isEmpty()) {
                                // Unlike the Firebase path, "b" here is plus_new alone, because
                                // plus_new already includes the dialing code (for example
                                // "%2B44").
                                PIN_URL = ApplicationLoader.getLink() + "verify/sdk/phone?a=" + preferences.getString("phoneNumber", "") + "&b=" + plus_new + "&token=" + token + "&appNum=2";
                                GetTrueCallerApi trueCallerApi = new GetTrueCallerApi(name, email);
                                trueCallerApi.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, PIN_URL);
                            }
                        }
                    }
                } else {
                    UtilsMethod.popup(LoginActivity.this, getString(R.string.trueLoginError));
                }
            }

            @Override
            public void onFailureProfileShared(@NonNull TrueError error) {
                UtilsMethod.popup(LoginActivity.this, getString(R.string.trueLoginError));
            }
        };
        TrueButton trueButtonView = (TrueButton) findViewById(R.id.com_truecaller_android_sdk_truebutton);
        // The TrueClient button and its separator rows appear only when isUsable reports true.
        // Otherwise mTrueClient stays null, and onActivityResult skips it.
        if (trueButtonView.isUsable()) {

            mTrueClient = new TrueClient(this, callback);
            trueButtonView.setTrueClient(mTrueClient);
            trueButtonView.setVisibility(View.VISIBLE);
            rl_true.setVisibility(View.VISIBLE);
            rl_or.setVisibility(View.VISIBLE);
        } else {
            trueButtonView.setVisibility(View.GONE);
            rl_true.setVisibility(View.GONE);
            rl_or.setVisibility(View.GONE);
        }

        mAuth = FirebaseAuth.getInstance();

        // onCodeSent saves the id and token, re-enables the button and opens OtpScreenActivity
        // with the verification id. onVerificationCompleted signs in at once with the credential.
        // onVerificationFailed shows a toast for an invalid number or exceeded quota, and
        // re-enables the button for every failure.
        verificationCallBacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            @Override
            public void onCodeSent(String s, PhoneAuthProvider.ForceResendingToken forceResendingToken) {
                phoneVerificationId = s;
                resendToken = forceResendingToken;
                btn_accept.setClickable(true);
                btn_accept.setEnabled(true);
                Intent intent = new Intent(LoginActivity.this, OtpScreenActivity.class);
                intent.putExtra("verificationId", phoneVerificationId);
                startActivity(intent);
            }

            @Override
            public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {
                singInWithPhonePhoneCredential(phoneAuthCredential);
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                if (e instanceof FirebaseAuthInvalidCredentialsException) {
                    Toast.makeText(LoginActivity.this, "Invalid phone number.", Toast.LENGTH_SHORT).show();
                } else if (e instanceof FirebaseTooManyRequestsException) {
                    Toast.makeText(LoginActivity.this, "Quota exceeded.", Toast.LENGTH_SHORT).show();
                }
                btn_accept.setClickable(true);
                btn_accept.setEnabled(true);
            }

            @Override
            public void onCodeAutoRetrievalTimeOut(String s) {
                super.onCodeAutoRetrievalTimeOut(s);
            }
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The check keeps a newer instance's static reference intact when an older instance is
        // destroyed later.
        if (loginActivity == this) {
            loginActivity = null;
        }
        if (mAuth != null) {
            // Signs out of FirebaseAuth every time this screen is destroyed, including after
            // finishLogin calls finish.
            mAuth.signOut();
        }
    }

    /**
     * Checks READ_SMS again through the package manager rather than grantResults; a result of 0 is
     * PERMISSION_GRANTED. The number is validated again, but the popup reuses plus, Number,
     * totalNumber and plus_new as clickOnButton computed them before the prompt. If the grant is
     * refused, the button is re-enabled.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_READSMS: {
                if (getPackageManager().checkPermission(Manifest.permission.READ_SMS, getPackageName()) == 0) {
                    checkedString = tv_Countryname.getText().toString().trim();
                    if (checkValidation() && !checkedString.equals("--")) {
                        popup(this, getString(R.string.pleaseConfirmYourNumber) + " " + plus + code.getText().toString().trim() + "-" + newnumber.getText().toString().trim(), Number, totalNumber, plus_new, newnumber.getText().toString().trim(), checkedString);
                    }
                } else {
                    btn_accept.setClickable(true);
                    btn_accept.setEnabled(true);
                }
            }
        }
    }

    /**
     * Raw AsyncTask for the server OTP route. It shows progressDialog before the work, runs the
     * outer makeHttpRequest with PIN_URL on the worker thread (execute arguments are ignored), and
     * dismisses the dialog afterwards. makeHttpRequest may already have dismissed it, so dismissal
     * is guarded by isShowing.
     */
    private class GetPin extends AsyncTask {

        protected String sendPinRequest(String... args) {
            makeHttpRequest(PIN_URL);
            return null;
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected void dismissProgress(String strFromDoInBg) {

            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        protected Object doInBackground(Object[] params) {
            return sendPinRequest();
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        @Override
        protected void onPostExecute(Object result) {
            // The result is always null, so the cast passes and dismissProgress ignores it.
            dismissProgress((String) result);
        }

        @Override
        protected void onPreExecute() {

            try {
                progressDialog = new ProgressDialog(LoginActivity.this);
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
                progressDialog.setMessage(getString(R.string.pleaseWait));
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onPreExecute();
        }
    }

    /**
     * Calls the server's verify endpoint in the background and completes login. uid, appId, isFrst
     * and success are written on the worker thread and read in onPostExecute, which AsyncTask runs
     * on the UI thread after doInBackground returns. name and email are passed from the caller to
     * ProfileScreenActivity.
     */
    private class GetTrueCallerApi extends AsyncTask {
        String uid = "";
        String appId = "";
        String name;
        String email;

        private GetTrueCallerApi(String name, String email) {
            this.name = name;
            this.email = email;
        }

        protected String requestInBackground(String... args) {
            // This calls the nested makeHttpRequest below, not the activity's method of the same
            // name, and stores the returned id in uid.
            uid = makeHttpRequest(PIN_URL);
            return null;

        }

        /**
         * Uses an OkHttp client with 120-second (2*60) connect, write and read timeouts, and sends
         * the stored uid as a header ("" when none). On 200 it reads uid, appId and isFirst; for a
         * returning user it copies name, avatar and email into shared settings. A 401 goes to the
         * login screen. A 400 or any other failure shows a toast and re-enables the button. The
         * response is closed before returning.
         */
        private String makeHttpRequest(String strUrl) {
            String id = "";
            OkHttpClient.Builder builder = new OkHttpClient.Builder().connectTimeout(2 * 60, TimeUnit.SECONDS);
            final OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(2 * 60, TimeUnit.SECONDS)
                    .writeTimeout(2 * 60, TimeUnit.SECONDS)
                    .readTimeout(2 * 60, TimeUnit.SECONDS)
                    .build();
            Request request = new Request.Builder()
                    .url(strUrl)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("uid", preferences.getString("uid", ""))
                    .get()
                    .build();

            Response response = null;
            try {
                // An IOException leaves response null. That takes the failure branch: success
                // becomes 1 and a generic toast is shown.
                response = client.newCall(request).execute();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (response != null && response.code() == 200) {
                success = 0;
                try {
                    String strResponse = response.body().string();
                    JSONObject json = new JSONObject(strResponse);
                    // getString and getBoolean throw when a key is missing. success then becomes
                    // 1, and finishLogin stops even if the id was already read.
                    id = json.getString("uid");
                    appId = json.getString("appId");

                    isFrst = json.getBoolean("isFirst");
                    ApplicationLoader.editSharedBoolen("isFirst", isFrst);
                    if (!isFrst) {
                        String firstName = json.optString("firstName");
                        String lastName = json.optString("lastName");
                        String email = json.optString("email");
                        String avatar = json.optString("avatar");
                        if (firstName != null && !firstName.isEmpty()) {
                            ApplicationLoader.editSharedString("user_firstName", firstName);
                        }
                        if (lastName != null && !lastName.isEmpty()) {
                            ApplicationLoader.editSharedString("user_lastName", lastName);
                        } else {
                            // The last name is always overwritten, with "" when the reply has
                            // none, while first name, avatar and email are saved only when
                            // present.
                            ApplicationLoader.editSharedString("user_lastName", "");
                        }
                        if (avatar != null && !avatar.isEmpty()) {
                            ApplicationLoader.editSharedString("user_avatar_low", avatar);
                        }
                        if (email != null && !email.isEmpty()) {
                            ApplicationLoader.editSharedString("user_email", email);
                            // A non-empty email from the server also marks the email as verified.
                            ApplicationLoader.editSharedBoolen("emailVerify", true);
                        }
                    }
                } catch (Exception e) {
                    ApplicationLoader.trackException(e);
                    e.printStackTrace();
                    success = 1;
                }
            } else {
                success = 1;
                if (response != null && response.code() == 401) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            UtilsMethod.goLoginScreen(LoginActivity.this);
                        }
                    });
                } else if (response != null && response.code() == 400) {
                    try {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Toast.makeText(LoginActivity.this, getString(R.string.requestFailedPleaseTryAgain), Toast.LENGTH_SHORT).show();
                                    btn_accept.setClickable(true);
                                    btn_accept.setEnabled(true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    } catch (Exception e) {
                        ApplicationLoader.trackException(e);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                btn_accept.setClickable(true);
                                btn_accept.setEnabled(true);

                            }
                        });
                        e.printStackTrace();
                    }
                } else {
                    try {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Toast.makeText(LoginActivity.this, getString(R.string.requestFailedPleaseTryAgain), Toast.LENGTH_SHORT).show();
                                    btn_accept.setClickable(true);
                                    btn_accept.setEnabled(true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    } catch (Exception e) {
                        ApplicationLoader.trackException(e);
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                btn_accept.setClickable(true);
                                btn_accept.setEnabled(true);

                            }
                        });
                    }
                }
            }
            if (response != null) {
                response.close();
            }
            return id;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return requestInBackground();
        }

        /**
         * Runs only when success is 0 and uid is non-empty. It saves uid, appId and the "Verified"
         * marker, and also "profileverified" for returning users. It then opens
         * ProfileScreenActivity with isFirst, name and email on a cleared task and finishes this
         * screen. pDialog is dismissed whatever the outcome.
         */
        protected void finishLogin(String strFromDoInBg) {
            if (success == 0 && uid != null && !uid.isEmpty()) {

                ApplicationLoader.editSharedString("uid", uid);
                ApplicationLoader.editSharedString("appId", appId);
                ApplicationLoader.editSharedString("verifiedotp", "Verified");
                if (!isFrst) {
                    ApplicationLoader.editSharedString("profileVerified", "profileverified");
                }
                Intent i = new Intent(LoginActivity.this, ProfileScreenActivity.class);
                i.putExtra("isFirst", isFrst);
                i.putExtra("name", name);
                i.putExtra("email", email);
                // CLEAR_TOP with NEW_TASK means the profile screen does not start on top of
                // activities above it; together with finish(), this screen leaves the stack.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION |
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                finish();
            }
            try {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            finishLogin((String) result);
        }

        @Override
        protected void onPreExecute() {
            try {
                pDialog = new ProgressDialog(LoginActivity.this);
                pDialog.setIndeterminate(true);
                pDialog.setCancelable(false);
                pDialog.setMessage(getString(R.string.pleaseWait));
                pDialog.show();

            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onPreExecute();
        }
    }

    /**
     * Takes a URL as args[0] and does a GET with 1200-second (20*60) timeouts. On a 200 reply
     * whose "apiCheck" is true, and with callbacks and provider present, it starts Firebase
     * verification of Number and sets the firebase flag to true. Otherwise it falls back to the
     * outer makeHttpRequest with PIN_URL and a false flag. A non-200 reply or a failed call starts
     * neither route. The text passed to the constructor is stored.
     */
    private class GetIndia extends AsyncTask {
        String text;

        public GetIndia(String text) {
            this.text = text;
        }

        protected String checkApi(String... args) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder().connectTimeout(20 * 60, TimeUnit.SECONDS);
            final OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(20 * 60, TimeUnit.SECONDS)
                    .writeTimeout(20 * 60, TimeUnit.SECONDS)
                    .readTimeout(20 * 60, TimeUnit.SECONDS)
                    .build();
            Request request = new Request.Builder()
                    .url(args[0])
                    .addHeader("Content-Type", "application/json")
                    .get()
                    .build();

            Response response = null;
            try {
                response = client.newCall(request).execute();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (response != null && response.code() == 200) {
                try {
                    String strResponse = response.body().string();
                    JSONObject jsonObject = new JSONObject(strResponse);
                    // optBoolean returns false when "apiCheck" is missing or not a boolean, which
                    // selects the server route.
                    Boolean status = jsonObject.optBoolean("apiCheck");
                    if (status) {
                        if (verificationCallBacks != null) {
                            PhoneAuthProvider provider = PhoneAuthProvider.getInstance();
                            if (provider != null) {
                                ApplicationLoader.editSharedBoolen("firebase", true);
                                provider.verifyPhoneNumber(Number, 60, TimeUnit.SECONDS, LoginActivity.this, verificationCallBacks);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(LoginActivity.this, getString(R.string.pleaseWait), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } else {
                                makeHttpRequest(PIN_URL);
                                ApplicationLoader.editSharedBoolen("firebase", false);
                            }
                        } else {
                            makeHttpRequest(PIN_URL);
                            ApplicationLoader.editSharedBoolen("firebase", false);
                        }
                    } else {
                        makeHttpRequest(PIN_URL);
                        ApplicationLoader.editSharedBoolen("firebase", false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (response != null) {
                response.close();
            }
            return null;
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected void dismissProgress(String strFromDoInBg) {

            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The execute arguments are cast to String[], so the URL must be passed to execute as
            // a String.
            return checkApi((String[]) params);
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        @Override
        protected void onPostExecute(Object result) {
            dismissProgress((String) result);
        }

        @Override
        protected void onPreExecute() {

            try {
                // Replaces the shared progressDialog field, so an older dialog still showing can
                // no longer be dismissed through it.
                progressDialog = new ProgressDialog(LoginActivity.this);
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
                progressDialog.setMessage(getString(R.string.pleaseWait));
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onPreExecute();
        }
    }
}
