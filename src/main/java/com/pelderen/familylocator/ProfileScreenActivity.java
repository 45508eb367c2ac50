/*
 * Collects the user's name and e-mail on first run and saves them to the server. onCreate prefills
 * the form from the intent's name and email extras when present, else from the prefs. The save
 * button validates, checks the connection and starts UpdateProfile. UpdateProfile shows a blocking
 * dialog, posts the three fields as JSON with the uid and appId headers, and acts on the status
 * code alone: 200 stores the fields and markers and opens HomeActivity, 401 goes to login,
 * anything else shows a failure toast.
 */
package com.pelderen.familylocator;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

import utils.ApplicationLoader;
import utils.ConnectionDetector;
import utils.UtilsFunctions;
import utils.UtilsMethod;

/**
 * The first-run profile form, opened after sign-in by SplashActivity, LoginActivity and
 * OtpScreenActivity. The name and e-mail go to the server (POST user/update) and into the prefs;
 * then the two markers SplashActivity checks are set and HomeActivity opens.
 */
public class ProfileScreenActivity extends AppCompatActivity {

    private EditText etFirstName, etLastName, etEmail;
    private SharedPreferences preferences;
    private ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_screen);
        preferences = ApplicationLoader.applicationContext.getSharedPreferences("TrackerConfiq", MODE_PRIVATE);

        etFirstName = (EditText) findViewById(R.id.et_first_name);
        etLastName = (EditText) findViewById(R.id.et_last_name);
        etEmail = (EditText) findViewById(R.id.et_email);

        // Truecaller hands over "first last" and an e-mail. Otherwise the fields show what the
        // verify response stored for a returning user, or stay empty for a new one.
        String name = getIntent().getStringExtra("name");
        String email = getIntent().getStringExtra("email");
        if (name != null && !name.trim().isEmpty()) {
            // Splits at the first run of whitespace, e.g. "A B C" gives first "A" and last "B C";
            // a single word leaves the last name empty.
            String[] parts = name.trim().split("\\s+", 2);
            etFirstName.setText(parts[0]);
            etLastName.setText(parts.length > 1 ? parts[1] : "");
        } else {
            etFirstName.setText(preferences.getString("user_firstName", ""));
            etLastName.setText(preferences.getString("user_lastName", ""));
        }
        // A non-blank e-mail extra wins on its own, whichever source the name came from.
        etEmail.setText(email != null && !email.trim().isEmpty() ? email.trim() : preferences.getString("user_email", ""));

        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String firstName = etFirstName.getText().toString().trim();
                String lastName = etLastName.getText().toString().trim();
                String mail = etEmail.getText().toString().trim();
                // The first name is required; the last name may be empty.
                if (firstName.isEmpty()) {
                    etFirstName.setError("required");
                    return;
                }
                // An empty e-mail is accepted; a non-empty one must match the platform's e-mail
                // pattern.
                if (!mail.isEmpty() && !Patterns.EMAIL_ADDRESS.matcher(mail).matches()) {
                    etEmail.setError("invalid");
                    return;
                }
                if (!ConnectionDetector.isOnline()) {
                    UtilsFunctions.popup(ProfileScreenActivity.this, getString(R.string.no_internet));
                    return;
                }
                // The trimmed fields are captured now, so edits during the request change neither
                // what is sent nor what is stored.
                new UpdateProfile(firstName, lastName, mail).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
    }

    private class UpdateProfile extends AsyncTask<Void, Void, Integer> {
        /**
         * Used both for the request body and for the prefs written after a 200.
         */
        final String firstName, lastName, email;

        private UpdateProfile(String firstName, String lastName, String email) {
            this.firstName = firstName;
            this.lastName = lastName;
            this.email = email;
        }

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(ProfileScreenActivity.this, R.style.MyAppDialog);
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.setMessage(getString(R.string.pleaseWait));
            pDialog.show();
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            Response response = null;
            try {
                // Built on the background thread; a put failure lands in the catch and returns 0
                // like a network error.
                JSONObject body = new JSONObject();
                body.put("firstName", firstName);
                body.put("lastName", lastName);
                body.put("email", email);
                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(120, TimeUnit.SECONDS)
                        .writeTimeout(120, TimeUnit.SECONDS)
                        .readTimeout(120, TimeUnit.SECONDS).build();
                Request request = new Request.Builder()
                        .url(ApplicationLoader.getLink() + "user/update")
                        .addHeader("uid", preferences.getString("uid", ""))
                        .addHeader("appId", preferences.getString("appId", ""))
                        .addHeader("Content-Type", "application/json")
                        .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body.toString()))
                        .build();
                response = client.newCall(request).execute();
                // Only the status code is used; the reply body is never read.
                return response.code();
            } catch (Exception e) {
                ApplicationLoader.trackException(e);
                // 0 is neither 200 nor 401, so onPostExecute shows the failure toast.
                return 0;
            } finally {
                if (response != null)
                    response.close();
            }
        }

        @Override
        protected void onPostExecute(Integer code) {
            // Any error while dismissing is swallowed so the result is still handled.
            try {
                if (pDialog != null && pDialog.isShowing())
                    pDialog.dismiss();
            } catch (Exception ignored) {
            }
            if (code == 200) {
                // A changed address is not verified yet; the emailProfile push sets it again.
                if (!email.equals(preferences.getString("user_email", "")))
                    ApplicationLoader.editSharedBoolen("emailVerify", false);
                ApplicationLoader.editSharedString("user_firstName", firstName);
                ApplicationLoader.editSharedString("user_lastName", lastName);
                ApplicationLoader.editSharedString("user_email", email);
                // Both markers SplashActivity needs to go straight to HomeActivity next time.
                ApplicationLoader.editSharedString("profileVerified", "profileverified");
                ApplicationLoader.editSharedBoolen("user_data_successfully_inserted", true);
                startActivity(new Intent(ProfileScreenActivity.this, HomeActivity.class));
                // Finishing removes the form, so back from HomeActivity does not return to it.
                finish();
            } else if (code == 401) {
                // The form stays behind the login screen only if goLoginScreen does not finish it;
                // this branch does not call finish.
                UtilsMethod.goLoginScreen(ProfileScreenActivity.this);
            } else {
                Toast.makeText(ProfileScreenActivity.this, getString(R.string.requestFailedPleaseTryAgain), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
