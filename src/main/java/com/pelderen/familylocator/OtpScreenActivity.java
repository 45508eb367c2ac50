/*
 * Verifies the six-digit code sent to the phone number kept in the "TrackerConfiq" preferences,
 * then opens the profile screen. A code typed into the field, or delivered by an "OTP" broadcast,
 * auto-submits through the text watcher once it is six characters long; the done button submits by
 * hand. When the "firebase" preference is true (the default), the code is checked by a Firebase
 * phone sign-in, and only then GetTrueCallerApi calls the server's SDK verify URL; otherwise
 * GetPin sends the code to the server directly. The UI thread and the background tasks share the
 * PIN_URL, success and isFrst fields, and the static ConstantProvider.onceOtpGet flag stops
 * repeated auto-submits.
 */
package com.pelderen.familylocator;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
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
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

import utils.ApplicationLoader;
import utils.ConnectionDetector;
import utils.ConstantProvider;
import utils.UtilsFunctions;
import utils.UtilsMethod;
import utils.Validation;

public class OtpScreenActivity extends AppCompatActivity {
    private EditText et_pincode;
    /**
     * Toolbar action that submits the code; it is made unclickable while a request is in flight
     * and made clickable again on failure paths.
     */
    private TextView done;
    private ProgressDialog pDialog;
    /**
     * Built on the UI thread just before a task starts; both doInBackground methods read this
     * field, not their argument, so the most recent assignment is the URL that gets requested.
     */
    private String PIN_URL;
    /**
     * Result flag of the last server call: 0 for an HTTP 200 whose body parsed, 1 otherwise;
     * written on a background thread and read in onPostExecute.
     */
    private int success;
    private Button resendOtp;
    private String otpString = "";
    private TextView myTextProgress;
    private ProgressBar progressBarToday;
    /**
     * One-hour CountDownTimer that ticks each second; its tick logic re-enables the resend button.
     */
    private MyCount counter;
    private RotateAnimation rotateAnimation;
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks verificationCallBacks;
    /**
     * Starts as the launching intent's "verificationId" extra and is replaced by onCodeSent after
     * a resend, so a credential is always built against the latest session.
     */
    private String verificationId;
    private FirebaseAuth mAuth;
    /**
     * Country code with each '+' replaced by "%2B", its percent-encoded form, so the plus survives
     * as a query value instead of being read as a space.
     */
    private String plus_new = "";
    private SharedPreferences preferences;
    /**
     * Set from the server's "isFirst" field; it decides whether "profileVerified" is stored and is
     * forwarded to the profile screen.
     */
    private boolean isFrst;
    /**
     * Cached by getInstance and cleared in onDestroy.
     */
    private OtpScreenActivity otpScreenActivity = null;
    /**
     * Registered in onResume for the "OTP" action; writing the "otpNumber" extra into the field
     * fires the text watcher, so a six-character code submits itself.
     */
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("otpNumber");
            et_pincode.setText(message);
        }
    };
    /**
     * Seconds within the current minute, computed by formatTime and read by MyCount.onTick.
     */
    private long seconds;
    /**
     * Posts the first timer start one second after creation; onDestroy clears its pending
     * callbacks.
     */
    private final Handler delayHandler = new Handler();

    /**
     * Attaches the text watcher that submits the code automatically, without a tap on done.
     */
    private void ViewMethod() {

        et_pincode.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                Validation.isCode(et_pincode, false);
                // Only exactly six trimmed characters trigger a submit; shorter or longer input
                // does nothing here.
                if (et_pincode.getText().toString().trim().length() == 6) {
                    otpString = et_pincode.getText().toString().trim();
                    if (checkValidation()) {
                        if (ConnectionDetector.isOnline()) {
                            // Blocks a manual submit while this request is running.
                            done.setClickable(false);
                            String s1 = preferences.getString("countryCode", "");
                            plus_new = s1.replace("+", "%2B");
                            String tokentocken = preferences.getString("token", "");
                            // With no stored token the code is not sent: the button and flag are
                            // reset and the Firebase instance ID is deleted and fetched again on a
                            // pool thread, off the UI thread, so a later try may find a token.
                            if (tokentocken.isEmpty()) {
                                done.setClickable(true);
                                ConstantProvider.onceOtpGet = false;

                                AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            FirebaseInstanceId.getInstance().deleteInstanceId();
                                            FirebaseInstanceId.getInstance().getToken();
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                            ApplicationLoader.trackException(ex);
                                        }
                                    }
                                });
                            } else {
                                // Example: phoneNumber "5551234", countryCode "+1", code "123456",
                                // token "t" give the link followed by
                                // "verify/phone?a=5551234&b=%2B1&otp=123456&token=t".
                                PIN_URL = ApplicationLoader.getLink() + "verify/phone?a=" + preferences.getString("phoneNumber", "") + "&b=" + plus_new + "&otp=" + otpString + "&token=" + tokentocken;
                                // The static flag lets one auto-submit through; later
                                // six-character edits are ignored until a failure path or a resend
                                // sets it back to false.
                                if (!ConstantProvider.onceOtpGet) {
                                    ConstantProvider.onceOtpGet = true;
                                    // A missing "firebase" preference counts as true, so Firebase
                                    // sign-in is the default route.
                                    if (preferences.getBoolean("firebase", true)) {
                                        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, otpString);
                                        signInWithPhoneAuthCredential(credential);
                                        Toast.makeText(OtpScreenActivity.this, getString(R.string.pleaseWait), Toast.LENGTH_SHORT).show();
                                    } else {
                                        // GetPin requests the PIN_URL field built just above.
                                        new GetPin().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, PIN_URL);
                                    }
                                }
                            }

                        } else {
                            // Resetting the flag lets the next edit try again once the device is
                            // online.
                            ConstantProvider.onceOtpGet = false;
                            UtilsFunctions.popup(OtpScreenActivity.this, getResources().getString(R.string.no_internet));
                        }
                    } else {
                        // Reset here too, so a corrected code can still auto-submit.
                        ConstantProvider.onceOtpGet = false;
                        et_pincode.setError("required");
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }

        });

    }

    private boolean checkValidation() {
        return Validation.isCode(et_pincode, true);
    }

    /**
     * Keeps only the seconds part of the current minute. Example: 125,400 ms gives 125 s, and 125
     * % 60 is 5, so the display shows 5.
     */
    private void formatTime(long millis) {
        long seconds = (millis / 1000);
        seconds %=60;
        this.seconds = seconds;
    }

    /**
     * Runs on a background thread from callAgainForOtp. The URL is encoded and sent as a GET
     * carrying the device's default user agent; getResponseCode performs the request. A 200 sets
     * success to 0, any other code sets 1 and makes done clickable again on the UI thread. An
     * IOException leaves success unchanged and only re-enables done.
     */
    private void makeHttpRequestOtp(String url) {
        HttpURLConnection urlConnection;
        try {
            url = ApplicationLoader.encodeUrl(url, null);
            URL url1 = new URL(url);
            urlConnection = (HttpURLConnection) url1.openConnection();
            urlConnection.setRequestProperty("User-Agent", System.getProperties().
                    getProperty("http.agent"));
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                success = 0;

            } else {
                success = 1;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (done != null) {
                            done.setClickable(true);
                        }
                    }
                });
            }
        } catch (IOException e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (done != null) {
                        done.setClickable(true);
                    }
                }
            });
            e.printStackTrace();
        }
    }

    /**
     * The listener is tied to this activity, so Firebase drops it when the activity stops. On
     * success the server's SDK verify call is made through GetTrueCallerApi; on failure the flag
     * and done button are reset so the user can try again.
     */
    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            task.getResult().getUser();
                            String tokentocken = preferences.getString("token", "");
                            String plus_new_o = preferences.getString("CountryZipCode", "");
                            // Unlike plus_new, which replaces '+', this prepends "%2B" to the
                            // stored zip code; for "44" the query value becomes "%2B44".
                            plus_new_o = "%2B" + plus_new_o;
                            // An empty token means the server call cannot be made, so the user is
                            // told to retry.
                            if (!tokentocken.isEmpty()) {
                                PIN_URL = ApplicationLoader.getLink() + "verify/sdk/phone?a=" + preferences.getString("phoneNumber", "") + "&b=" + plus_new_o + "&token=" + tokentocken + "&appNum=2";
                                new GetTrueCallerApi("", "").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, PIN_URL);
                            } else {
                                done.setClickable(true);
                                ConstantProvider.onceOtpGet = false;
                                Toast.makeText(OtpScreenActivity.this, getString(R.string.requestFailedPleaseTryAgain), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            ConstantProvider.onceOtpGet = false;
                            done.setClickable(true);
                            // A wrong code shows "Invalid code"; any other sign-in failure shows
                            // the generic retry message.
                            if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                                Toast.makeText(OtpScreenActivity.this, "Invalid code", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(OtpScreenActivity.this, getString(R.string.requestFailedPleaseTryAgain), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
    }

    /**
     * Stores this in an instance field on first call and returns it; as the field belongs to the
     * instance, the result is the receiving activity until onDestroy nulls it.
     */
    public OtpScreenActivity getInstance() {
        if (otpScreenActivity == null) {
            synchronized (OtpScreenActivity.class) {
                if (otpScreenActivity == null) {
                    otpScreenActivity = this;
                }
            }
        }
        return otpScreenActivity;
    }

    /**
     * Back goes to LoginActivity, clearing activities above it, instead of the default back stack.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent(OtpScreenActivity.this, LoginActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otpscreen);
        // The flag is static and may still be true from an earlier screen, which would block
        // auto-submit here.
        ConstantProvider.onceOtpGet = false;
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_transparent);
        // Mode 0 is Context.MODE_PRIVATE; the same file holds the token, phone and country values
        // read below.
        preferences = ApplicationLoader.applicationContext.getSharedPreferences(
                "TrackerConfiq", 0);
        // On API 21 and above the layout extends behind the status bar.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        mAuth = FirebaseAuth.getInstance();
        verificationId = getIntent().getStringExtra("verificationId");
        TextView textView = (TextView) findViewById(R.id.tv_user);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The terms link comes from a string resource; a failure such as no app to
                    // open it is reported instead of crashing.
                    Uri uri = Uri.parse(getString(R.string.termsCondition));
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (Exception ex) {
                    ApplicationLoader.trackException(ex);
                }
            }
        });
        TextView privacyCond = (TextView) findViewById(R.id.tv_privacy);
        privacyCond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Uri uri = Uri.parse(getString(R.string.privacyCondition));
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (Exception ex) {
                    ApplicationLoader.trackException(ex);
                }
            }
        });
        // The done view lives inside the toolbar layout, so it is looked up there.
        done = (TextView) toolbar.findViewById(R.id.done);
        done.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Unlike the text watcher, a tap does not consult onceOtpGet, so each tap sends a
                // request while done is clickable.
                otpString = et_pincode.getText().toString().trim();
                if (checkValidation()) {
                    if (ConnectionDetector.isOnline()) {
                        done.setClickable(false);
                        String s1 = preferences.getString("countryCode", "");
                        plus_new = s1.replace("+", "%2B");
                        String tokentocken = preferences.getString("token", "");
                        if (!tokentocken.isEmpty()) {
                            PIN_URL = ApplicationLoader.getLink() + "verify/phone?a=" + preferences.getString("phoneNumber", "") + "&b=" + plus_new + "&otp=" + otpString + "&token=" + tokentocken;
                            if (preferences.getBoolean("firebase", true)) {
                                PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, otpString);
                                signInWithPhoneAuthCredential(credential);
                                Toast.makeText(OtpScreenActivity.this, getString(R.string.pleaseWait), Toast.LENGTH_SHORT).show();
                            } else {
                                new GetPin().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, PIN_URL);
                            }

                        } else {
                            done.setClickable(true);
                            AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        FirebaseInstanceId.getInstance().deleteInstanceId();
                                        FirebaseInstanceId.getInstance().getToken();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            });
                        }

                    } else {
                        UtilsFunctions.popup(OtpScreenActivity.this, getResources().getString(R.string.no_internet));
                    }
                } else {
                    et_pincode.setError("required");
                }
            }
        });
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.back_btn);
        toolbar.setTitle(getString(R.string.verification));
        et_pincode = (EditText) findViewById(R.id.etPinCode);

        // The resend button starts disabled and grey; MyCount enables it when its countdown
        // reaches 1.
        resendOtp = (Button) findViewById(R.id.iv_Did);
        resendOtp.setTextColor(Color.LTGRAY);
        resendOtp.setClickable(false);
        resendOtp.setEnabled(false);
        resendOtp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Resend resets the flag so the next code can auto-submit, restarts the countdown
                // and disables the button again.
                if (ConnectionDetector.isOnline()) {
                    ConstantProvider.onceOtpGet = false;
                    String phoneNum = preferences.getString("userTotalNumber", "");
                    String phnCode = preferences.getString("phoneCode", "");
                    phnCode = phnCode.replace("+", "%2B");
                    // Example: userTotalNumber "5551234" and phoneCode "+1" give the link followed
                    // by "otp?phoneNum=5551234&c=%2B1".
                    PIN_URL = ApplicationLoader.getLink() + "otp?phoneNum=" + phoneNum + "&c=" + phnCode;
                    if (preferences.getBoolean("firebase", true)) {
                        String phnm = preferences.getString("user_phoneNum", "");
                        // Requests a new SMS with a 60 second timeout; the new session id arrives
                        // through onCodeSent in verificationCallBacks.
                        PhoneAuthProvider.getInstance().verifyPhoneNumber(phnm, 60L, TimeUnit.SECONDS, OtpScreenActivity.this, verificationCallBacks);
                        Toast.makeText(OtpScreenActivity.this, getString(R.string.pleaseWait), Toast.LENGTH_SHORT).show();
                    } else {
                        new callAgainForOtp().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, PIN_URL);
                    }
                    progressBarToday.startAnimation(rotateAnimation);
                    resendOtp.setTextColor(Color.LTGRAY);
                    // Calling start again restarts the countdown from the full hour, so the
                    // seconds display begins near 59 again.
                    counter.start();
                    progressBarToday.setVisibility(View.VISIBLE);
                    myTextProgress.setVisibility(View.VISIBLE);
                    resendOtp.setClickable(false);
                    resendOtp.setEnabled(false);
                } else {
                    UtilsFunctions.popup(OtpScreenActivity.this, getResources().getString(R.string.no_internet));
                }
            }
        });
        ViewMethod();
        // 3,600,000 ms total with 1000 ms ticks; formatTime keeps only the seconds within the
        // minute, so the visible countdown runs from about 59 down to 1, where onTick cancels the
        // timer, roughly a minute after it starts.
        counter = new MyCount(60 * 60 * 1000, 1000);
        myTextProgress = (TextView) findViewById(R.id.myTextProgress);
        progressBarToday = (ProgressBar) findViewById(R.id.progressBarToday);
        // Rotates from 0 to 90 degrees around the absolute pivot point (50, 50) in pixels.
        rotateAnimation = new RotateAnimation(0, 90, 50, 50);
        // Starts the countdown and spinner one second after creation; onDestroy removes this
        // callback if the screen closes first.
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                counter.start();
                progressBarToday.setVisibility(View.VISIBLE);
                myTextProgress.setVisibility(View.VISIBLE);
                progressBarToday.startAnimation(rotateAnimation);
            }
        }, 1000);
        // Assigned last in onCreate; only the resend click uses it, which can run only after
        // onCreate returns.
        verificationCallBacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            @Override
            public void onCodeAutoRetrievalTimeOut(String s) {
                super.onCodeAutoRetrievalTimeOut(s);
            }


            @Override
            public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {

            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                // Only these two failure types make done clickable again; each shows its own
                // message.
                if (e instanceof FirebaseAuthInvalidCredentialsException) {
                    done.setClickable(true);
                    // Invalid request
                    Toast.makeText(OtpScreenActivity.this, "Invalid phone number.", Toast.LENGTH_SHORT).show();
                } else if (e instanceof FirebaseTooManyRequestsException) {
                    done.setClickable(true);
                    Toast.makeText(OtpScreenActivity.this, "Quota exceeded.", Toast.LENGTH_SHORT).show();
                    // The SMS quota for the project has been exceeded
                }
            }

            @Override
            public void onCodeSent(String varId, PhoneAuthProvider.ForceResendingToken token) {
                verificationId = varId;
            }
        };
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_plane, menu);
        return true;
    }

    /**
     * Stops the delayed start and the timer so no tick touches views after destruction, then
     * unregisters the receiver and clears the cached instance.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        delayHandler.removeCallbacksAndMessages(null);
        if (counter != null) {
            counter.cancel();
        }
        ApplicationLoader.unbindDrawables(findViewById(R.id.homeMain));
        unregisterReceiver(broadcastReceiver);
        otpScreenActivity = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // The toolbar's home arrow behaves like back: it returns to LoginActivity.
            case android.R.id.home:
                Intent i = new Intent(OtpScreenActivity.this, LoginActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is active from resume onward, so broadcast codes are only caught while the
        // screen is visible.
        registerReceiver(broadcastReceiver, new IntentFilter("OTP"));
    }

    @SuppressLint("StaticFieldLeak")
    private class GetPin extends AsyncTask<String, String, String> {

        String uid = "";
        String appId = "";

        @Override
        protected void onPreExecute() {
            try {
                // A non-cancelable dialog blocks input until onPostExecute dismisses it.
                pDialog = new ProgressDialog(OtpScreenActivity.this);
                pDialog.setIndeterminate(true);
                pDialog.setCancelable(false);
                pDialog.setMessage(getString(R.string.pleaseWait));
                pDialog.show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            super.onPreExecute();
        }

        /**
         * The varargs are ignored; the shared PIN_URL field is requested.
         */
        protected String doInBackground(String... args) {
            //Code to establish http connection with the aim to get pin
            uid = makeHttpRequest(PIN_URL);
            return null;
        }

        protected void onPostExecute(String file_url) {
            //code to launch next screen on successful verification

            if (success == 0 && uid != null && !uid.isEmpty()) {
                ApplicationLoader.editSharedString("uid", uid);
                ApplicationLoader.editSharedString("appId", appId);
                ApplicationLoader.editSharedString("verifiedotp", "Verified");
                // The profile counts as verified only when the server says the user is not new.
                if (!isFrst)
                    ApplicationLoader.editSharedString("profileVerified", "profileverified");
                Intent homePage = new Intent(OtpScreenActivity.this, ProfileScreenActivity.class);
                homePage.putExtra("isFirst", isFrst);
                homePage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(homePage);
                finish();
                // Also closes the login screen, reached through its own getInstance, so back
                // cannot return to it.
                if (LoginActivity.getInstance() != null) {
                    LoginActivity.getInstance().finish();
                }
            } else {
                // On failure the flag is reset so the user can submit the code again.
                ConstantProvider.onceOtpGet = false;
            }

            try {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        private String makeHttpRequest(String url) {
            new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS);

            // 120 second limits for connecting, writing and reading each.
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("uid", preferences.getString("uid", ""))
                    .get()
                    .build();
            Response response = null;
            try {
                // An IOException leaves response null, which falls through to the final else
                // branch and its retry message.
                response = okHttpClient.newCall(request).execute();
            } catch (IOException e) {
                e.printStackTrace();
            }

            String responseBody = "";
            // On 200 the body must hold "uid", "appId" and "isFirst"; getString and getBoolean
            // throw when one is missing, and the catch sets success to 1.
            if (response != null && response.code() == 200) {
                success = 0;
                try {
                    responseBody = response.body().string();
                    JSONObject jso = new JSONObject(responseBody);
                    uid = jso.getString("uid");
                    appId = jso.getString("appId");
                    isFrst = jso.getBoolean("isFirst");
                    ApplicationLoader.editSharedBoolen("isFirst", isFrst);
                    // Profile details are copied only for returning users; optString returns ""
                    // for a missing key, so empty values are skipped, except lastName, which is
                    // always written, as "" when blank.
                    if (!isFrst) {
                        String firstName = jso.optString("firstName");
                        String lastName = jso.optString("lastName");
                        String email = jso.optString("email");
                        String avatar = jso.optString("avatar");
                        if (firstName != null && !firstName.isEmpty())
                            ApplicationLoader.editSharedString("user_firstName", firstName);
                        if (lastName == null || lastName.isEmpty()) {
                            lastName = "";
                        }
                        ApplicationLoader.editSharedString("user_lastName", lastName);
                        if (avatar != null && !avatar.isEmpty())
                            ApplicationLoader.editSharedString("user_avatar_low", avatar);
                        if (email != null && !email.isEmpty()) {
                            ApplicationLoader.editSharedString("user_email", email);
                            // A non-empty email from the server is also marked as verified.
                            ApplicationLoader.editSharedBoolen("emailVerify", true);
                        }
                    }
                } catch (Exception ex) {
                    ApplicationLoader.trackException(ex);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (done != null) {
                                done.setClickable(true);
                            }
                        }
                    });
                    ex.printStackTrace();
                    success = 1;
                }
            } else if (response != null && response.code() == 401) {
                success = 1;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (done != null) {
                            done.setClickable(true);
                        }
                        UtilsMethod.goLoginScreen(OtpScreenActivity.this);
                    }
                });

            } else if (response != null && (response.code() == 400)) {
                success = 1;
                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (done != null) {
                                done.setClickable(true);
                            }
                            Toast.makeText(OtpScreenActivity.this, getString(R.string.requestFailedPleaseTryAgain), Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (Exception ex) {
                    ApplicationLoader.trackException(ex);
                    ex.printStackTrace();
                }
            } else {
                success = 1;
                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (done != null) {
                                done.setClickable(true);
                            }
                            Toast.makeText(OtpScreenActivity.this, getString(R.string.requestFailedPleaseTryAgain), Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (Exception ex) {
                    ApplicationLoader.trackException(ex);
                    ex.printStackTrace();
                }
            }
            // Closing the response releases its connection; it stays open otherwise.
            if (response != null) {
                response.close();
            }
            // Returns the parsed uid, or "" when none was parsed; doInBackground stores it in the
            // uid field.
            return uid;
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class callAgainForOtp extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            try {
                pDialog = new ProgressDialog(OtpScreenActivity.this);
                pDialog.setIndeterminate(true);
                pDialog.setCancelable(false);
                pDialog.setMessage(getString(R.string.pleaseWait));
                pDialog.show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            super.onPreExecute();
        }

        protected String doInBackground(String... args) {
            // Like GetPin, this reads the shared PIN_URL field set by the resend click.
            makeHttpRequestOtp(PIN_URL);
            return null;
        }

        protected void onPostExecute(String file_url) {
            try {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Countdown that keeps the resend button disabled; onTick drives both the spinner and the
     * seconds label.
     */
    private class MyCount extends CountDownTimer {
        private MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
        }

        @Override
        public void onTick(long millisUntilFinished) {
            formatTime(millisUntilFinished);
            // The ProgressBar shows the seconds within the minute, so it moves from about 59 down
            // to 1.
            progressBarToday.setProgress((int) seconds);
            myTextProgress.setText(String.valueOf(seconds));
            // At 1 the timer stops itself, hides the countdown views and enables resend; it never
            // shows 0.
            if (seconds == 1) {
                resendOtp.setTextColor(Color.WHITE);
                counter.cancel();
                myTextProgress.setVisibility(View.GONE);
                progressBarToday.setVisibility(View.GONE);
                progressBarToday.clearAnimation();
                resendOtp.setClickable(true);
                resendOtp.setEnabled(true);
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class GetTrueCallerApi extends AsyncTask<String, String, String> {

        String uid = "";
        String appId = "";
        String name;
        String email;

        private GetTrueCallerApi(String name, String email) {
            this.name = name;
            this.email = email;
        }

        protected String doInBackground(String... args) {
            // Requests the shared PIN_URL field, not the argument.
            uid = makeHttpRequest(PIN_URL);
            return null;
        }

        protected void onPostExecute(String file_url) {
            //code to launch next screen on successful verification
            if (success == 0 && uid != null && !uid.isEmpty()) {
                ApplicationLoader.editSharedString("uid", uid);
                ApplicationLoader.editSharedString("appId", appId);
                ApplicationLoader.editSharedString("verifiedotp", "Verified");
                if (!isFrst) {
                    ApplicationLoader.editSharedString("profileVerified", "profileverified");
                }
                Intent homePage = new Intent(OtpScreenActivity.this, ProfileScreenActivity.class);
                homePage.putExtra("isFirst", isFrst);
                homePage.putExtra("name", name);
                homePage.putExtra("email", email);
                homePage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(homePage);
                finish();
                if (LoginActivity.getInstance() != null) {
                    LoginActivity.getInstance().finish();
                }
            }
            // Runs for every outcome, so done and the flag are always reset; onPostExecute is
            // already on the UI thread, so runOnUiThread runs it at once.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    done.setClickable(true);
                    ConstantProvider.onceOtpGet = false;
                }
            });

            try {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            try {
                pDialog = new ProgressDialog(OtpScreenActivity.this);
                pDialog.setIndeterminate(true);
                pDialog.setCancelable(false);
                pDialog.setMessage(getString(R.string.pleaseWait));
                pDialog.show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            super.onPreExecute();
        }

        /**
         * Same request and parsing as GetPin's, except that failure branches do not touch done,
         * since onPostExecute resets it.
         */
        private String makeHttpRequest(String url) {
            new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS);

            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("uid", preferences.getString("uid", ""))
                    .get()
                    .build();
            Response response = null;
            try {
                response = okHttpClient.newCall(request).execute();
            } catch (IOException e) {
                e.printStackTrace();
            }

            String responseBody = "";
            if (response != null && response.code() == 200) {
                success = 0;
                try {
                    responseBody = response.body().string();
                    JSONObject jso = new JSONObject(responseBody);
                    uid = jso.getString("uid");
                    appId = jso.getString("appId");
                    isFrst = jso.getBoolean("isFirst");
                    ApplicationLoader.editSharedBoolen("isFirst", isFrst);
                    if (!isFrst) {
                        String firstName = jso.optString("firstName");
                        String lastName = jso.optString("lastName");
                        // This local email shadows the task's email field, so the server's value
                        // is stored in preferences but does not change the extra passed to the
                        // profile screen.
                        String email = jso.optString("email");
                        String avatar = jso.optString("avatar");
                        if (firstName != null && !firstName.isEmpty())
                            ApplicationLoader.editSharedString("user_firstName", firstName);
                        if (lastName == null || lastName.isEmpty()) {
                            lastName = "";
                        }
                        ApplicationLoader.editSharedString("user_lastName", lastName);
                        if (avatar != null && !avatar.isEmpty())
                            ApplicationLoader.editSharedString("user_avatar_low", avatar);
                        if (email != null && !email.isEmpty()) {
                            ApplicationLoader.editSharedString("user_email", email);
                            ApplicationLoader.editSharedBoolen("emailVerify", true);
                        }
                    }
                } catch (Exception ex) {
                    ApplicationLoader.trackException(ex);
                    ex.printStackTrace();
                    success = 1;
                }
            } else if (response != null && response.code() == 401) {
                // A 401 sends the user back to the login screen.
                success = 1;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UtilsMethod.goLoginScreen(OtpScreenActivity.this);
                    }
                });

            } else if (response != null && (response.code() == 400)) {
                success = 1;
                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Toast.makeText(OtpScreenActivity.this, getString(R.string.requestFailedPleaseTryAgain), Toast.LENGTH_SHORT).show();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                } catch (Exception ex) {
                    ApplicationLoader.trackException(ex);
                    ex.printStackTrace();
                }
            } else {
                success = 1;
                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Toast.makeText(OtpScreenActivity.this, getString(R.string.requestFailedPleaseTryAgain), Toast.LENGTH_SHORT).show();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                } catch (Exception ex) {
                    ApplicationLoader.trackException(ex);
                    ex.printStackTrace();
                }
            }
            // Closing the response releases its connection.
            if (response != null) {
                response.close();
            }
            return uid;
        }
    }
}
