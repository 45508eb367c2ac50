/*
 * Shows a single enquiry to a business, either read-only with a link to the business details or as
 * an editable message that gets sent. For a Google place (isGoogle) the text is sent as an SMS to
 * the phone number in the intent. For any other business it is posted as JSON by the SendEnquiry
 * AsyncTask, which calls sendEnquiry on a worker thread; sendEnquiry then stores the result in
 * DBHelper, advances the local enquiry counter in shared preferences and finishes the screen. The
 * enqiryId field is shared across these steps: onCreate loads it from the database, the request
 * carries it, and the first server reply fills it in when it is still 0.
 */
package com.pelderen.familylocator;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import velveVik.ContactLoader;
import velveVik.ContactsLoaderDB;

import database.DBHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

import utils.ApplicationLoader;
import utils.ConnectionDetector;
import utils.ConstantProvider;
import utils.UtilsFunctions;
import utils.UtilsMethod;

public class SendEnquiryActivity extends AppCompatActivity {


    /**
     * isGoogle picks the SMS path and the 100-character limit (150 otherwise); view switches the
     * screen to read-only mode, where the button opens the business details.
     */
    private boolean isGoogle, view;
    private ProgressDialog pDialog;
    /**
     * serverBid and serverLid are the server-side ids that go into the request and the database
     * lookups; placeId is only passed on to the details screen for Google places.
     */
    private String name, serverBid, placeId, phoneNumber;
    private String serverLid;
    private SharedPreferences preferences;
    private DBHelper mydb;
    /**
     * Local integer ids from the intent, stored with each saved enquiry row and passed to the
     * details screen for non-Google businesses.
     */
    private int busnissId, busLocId;
    /**
     * Zero means there is no open enquiry thread for this business/location; a non-zero value is
     * sent so the server adds the message to that thread.
     */
    private long enqiryId = 0;
    private EditText et_send_msg;
    private TextView limit;


    /**
     * Must run off the main thread, because execute() blocks on the network; it is called only
     * from SendEnquiry.doInBackground, and if the device is offline it does nothing, so no toast
     * is shown. Every UI change goes through runOnUiThread.
     */
    private void sendEnquiry(String requestUrl, SharedPreferences prefs, String message, String lid, String bid, long enquiryLocalId) {
        if (ConnectionDetector.isOnline()) {
            OkHttpClient client;
            Response response = null;
            RequestBody formBody = null;
            String jsonObjectString = null;
            JSONObject jObject = new JSONObject();
            try {
                jObject.put("msg", message);
                jObject.put("lid", lid);
                jObject.put("bid", bid);
                jObject.put("localId", enquiryLocalId);
                // The key is left out for a new thread, so the server assigns an id, which is read
                // back from the response.
                if (enqiryId != 0) {
                    jObject.put("enquiryId", enqiryId);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            jsonObjectString = jObject.toString();

            formBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObjectString);

            OkHttpClient.Builder b = new OkHttpClient.Builder();
            b.connectTimeout(120, TimeUnit.SECONDS);
            // Connect, write and read each allow up to 120 seconds.
            client = new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS).writeTimeout(120, TimeUnit.SECONDS).readTimeout(120, TimeUnit.SECONDS).build();

            // The uid and appId headers come from the same preferences file; a missing value is
            // sent as an empty string.
            Request request = new Request.Builder().url(requestUrl)
                    .addHeader("uid", prefs.getString("uid", ""))
                    .addHeader("appId", prefs.getString("appId", ""))
                    .addHeader("Content-Type", "application/json")
                    .post(formBody)
                    .build();
            try {
                // On an IOException, response stays null and control falls through to the generic
                // failure toast.
                response = client.newCall(request).execute();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (response != null && response.code() == 200) {
                try {
                    // string() reads the whole body once; the response is closed only at the end
                    // of the method.
                    String responseString = response.body().string();
                    try {
                        JSONObject responseObj = new JSONObject(responseString);
                        // optLong yields 0 when a key is missing, so a reply without enquiryId
                        // leaves a 0 id for the database calls below.
                        long enquiryId = responseObj.optLong("enquiryId");
                        responseObj.optLong("msgId");
                        long time = responseObj.optLong("time");
                        // An existing thread id is never overwritten; the server's id is adopted
                        // only for the first message of a new thread.
                        if (this.enqiryId == 0) {
                            this.enqiryId = enquiryId;
                        }
                        // store the local id to use for the next enquiry
                        long nextLocalId = enquiryLocalId + 1;
                        ApplicationLoader.editSharedLong("enquiryLocalId", nextLocalId);
                        // A row is inserted only when checkEnquiryId returns 0 for this bid, lid
                        // and enquiry id, so a repeated reply does not add a duplicate own-message
                        // row.
                        if (mydb.checkEnquiryId(bid, lid, enqiryId) == 0) {
                            mydb.insertEnquiry(bid, busnissId, lid, busLocId, "own", "", name, message,
                                    time, enquiryLocalId, enqiryId, prefs.getString("uid", ""), 0);
                        }

                        // Runs whether or not a row was inserted, using the reply's time.
                        mydb.insertandUpdateLatestEnquiry(enqiryId, time);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Toast and finish must run on the main thread; this also runs when JSON
                    // parsing failed, because the inner catch swallows that error.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(SendEnquiryActivity.this, getString(R.string.enquirySendSuccess), Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                // HTTP 401 sends the user to the login screen instead of showing the retry toast.
                if (response != null && response.code() == 401) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            UtilsMethod.goLoginScreen(SendEnquiryActivity.this);
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(SendEnquiryActivity.this, getString(R.string.requestFailedPleaseTryAgain), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }

            // Closing releases the connection; it is skipped when the call threw and no response
            // exists.
            if (response != null)
                response.close();
        }
    }

    @Override
    public void onBackPressed() {

        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sent_enquiry_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_transparent);
        if (Build.VERSION.SDK_INT >= 21) {
            View decor = getWindow().getDecorView();
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        mydb = DBHelper.getInstance(SendEnquiryActivity.this);
        // The contact caches are reloaded from the database only when their in-memory map sizes
        // differ from the row counts in the database.
        if (mydb.getUserDetailsCount() != ContactsLoaderDB.userDetailsMap.size() || mydb.getUserPhoneCount() != ContactsLoaderDB.phoneMap.size()) {
            ContactLoader.loadFrmDB(SendEnquiryActivity.this);
            ContactLoader.loadUserDataMap();
        }
        preferences = ApplicationLoader.applicationContext.getSharedPreferences("TrackerConfiq", Context.MODE_PRIVATE);
        // If any one of the shared lookup collections is empty, they are all requested again
        // through callDataForList.
        if (ConstantProvider.addressMap.isEmpty() || ConstantProvider.bussinessMap.isEmpty() || ConstantProvider.arrBuss.isEmpty() || ConstantProvider.categoryMap.isEmpty() || ConstantProvider.subCategoryMap.isEmpty())
            ContactLoader.callDataForList();
        toolbar.setNavigationIcon(R.drawable.back_btn);
        Intent intent = getIntent();
        isGoogle = intent.getBooleanExtra("isGoogle", false);
        name = intent.getStringExtra("name");
        placeId = intent.getStringExtra("placeId");
        serverBid = intent.getStringExtra("serverBid");
        busnissId = intent.getIntExtra("localBid", 0);
        serverLid = intent.getStringExtra("serverLid");
        busLocId = intent.getIntExtra("localLid", 0);
        view = intent.getBooleanExtra("view", false);
        String msgs = intent.getStringExtra("msg");
        phoneNumber = intent.getStringExtra("phoneNumber");
        RelativeLayout rlEdit = (RelativeLayout) findViewById(R.id.rl_edit);
        RelativeLayout rlText = (RelativeLayout) findViewById(R.id.rl_text);
        et_send_msg = (EditText) findViewById(R.id.et_send_msg);
        TextView btnSend = (TextView) findViewById(R.id.btn_send);
        TextView etShowMsg = (TextView) findViewById(R.id.et_show_msg);

        limit = (TextView) findViewById(R.id.limit);

        // Only the first row is read; if the stored thread is marked closed (enqui_close == 1),
        // enqiryId goes back to 0, so the next send starts a new enquiry.
        Cursor cEvent = mydb.getEnquiryId(serverBid, serverLid);
        if (cEvent.getCount() > 0) {
            cEvent.moveToFirst();
            enqiryId = cEvent.getLong(cEvent.getColumnIndex("enqui_enquiryId"));
            int close = cEvent.getInt(cEvent.getColumnIndex("enqui_close"));
            if (close == 1) {
                enqiryId = 0;
            }
        }
        cEvent.close();
        // LengthFilter caps the raw text at the limit, so typing beyond 100 or 150 characters is
        // blocked, not truncated afterwards.
        int textlimit = isGoogle ? 100 : 150;
        InputFilter[] fArray = new InputFilter[1];
        fArray[0] = new InputFilter.LengthFilter(textlimit);
        et_send_msg.setFilters(fArray);
        limit.setVisibility(View.VISIBLE);
        limit.setText(isGoogle ? "0/" + "100" : "0/" + "150");
        et_send_msg.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The counter measures the trimmed text, so surrounding spaces are not counted,
                // and the colour changes only when the trimmed length is exactly the limit; for
                // example, 150 raw characters ending in a space show 149/150 in the normal colour.
                String message = et_send_msg.getText().toString().trim();
                if (isGoogle) {
                    if (message.length() == 100) {
                        limit.setTextColor(Color.parseColor("#cb202d"));
                    } else {
                        limit.setTextColor(Color.parseColor("#717c80"));
                    }

                    limit.setText(message.length() + "/100");

                } else {
                    if (message.length() == 150) {
                        limit.setTextColor(Color.parseColor("#cb202d"));
                    } else {
                        limit.setTextColor(Color.parseColor("#717c80"));
                    }

                    limit.setText(message.length() + "/150");
                }


            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
        // In view mode the edit area is hidden and the message from the intent is shown as plain
        // text.
        if (view) {
            rlText.setVisibility(View.VISIBLE);
            rlEdit.setVisibility(View.GONE);
            btnSend.setText(getString(R.string.viewDetails));
            etShowMsg.setText(msgs);
            toolbar.setTitle(getString(R.string.viewEnquiry));
        } else {
            rlText.setVisibility(View.GONE);
            rlEdit.setVisibility(View.VISIBLE);
            btnSend.setText(getString(R.string.send));
            toolbar.setTitle(getString(R.string.sendenquiry));
        }
        setSupportActionBar(toolbar);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (view) {
                    Intent intnt;
                    if (isGoogle) {
                        // The cached business data is cleared before opening a Google place, so
                        // the details screen does not show the previous business.
                        ConstantProvider.bussData = null;
                        intnt = new Intent(SendEnquiryActivity.this, BusinessDetailsActivity.class);
                        intnt.putExtra("isGoogle", true);
                        intnt.putExtra("placeId", placeId);
                        intnt.putExtra("enquiryView", true);
                    } else {
                        intnt = new Intent(SendEnquiryActivity.this, BusinessDetailsActivity.class);
                        intnt.putExtra("isBuss", true);
                        intnt.putExtra("business", busnissId);
                        intnt.putExtra("busLocationId", busLocId);
                    }
                    startActivity(intnt);
                } else {
                    String message = et_send_msg.getText().toString().trim();
                    // trim() never returns null, so only the empty check matters; a blank or
                    // whitespace-only message shows the fill-first toast.
                    if (message != null && !message.isEmpty()) {
                        if (isGoogle) {
                            // send the enquiry by SMS, asking for the permission first if needed
                            if (Build.VERSION.SDK_INT >= 23 && ContextCompat.checkSelfPermission(SendEnquiryActivity.this, Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
                                // The answer arrives in onRequestPermissionsResult with request
                                // code 100; nothing is sent from this branch.
                                requestPermissions(new String[]{Manifest.permission.SEND_SMS}, 100);

                            } else {
                                sendSMSMessage(phoneNumber, message);
                            }
                        } else {
                            if (ConnectionDetector.isOnline()) {
                                String userId = preferences.getString("uid", "");

                                // Without a stored uid the tap does nothing, with no message.
                                if (userId != null && !userId.isEmpty()) {
                                    // The counter starts at 1 and is advanced only by a successful
                                    // server reply in sendEnquiry.
                                    long enquiryLocalId = preferences.getLong("enquiryLocalId", 1);
                                    // THREAD_POOL_EXECUTOR lets this task run alongside other
                                    // AsyncTasks instead of waiting in the serial queue.
                                    new SendEnquiry(message, serverLid, serverBid, enquiryLocalId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                }
                            } else {
                                UtilsFunctions.popup(SendEnquiryActivity.this, getResources().getString(R.string.no_internet));
                            }
                        }
                    } else {

                        Toast.makeText(SendEnquiryActivity.this, getString(R.string.pleaseFillFirst), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_plane, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a blocking progress dialog, runs sendEnquiry in the background and dismisses the
     * dialog afterwards; the varargs parameter is not read and the result is always null.
     */
    private class SendEnquiry extends AsyncTask<String, String, String> {
        String message, locationId, businessId;
        long localId;

        private SendEnquiry(String message, String locationId, String businessId, long localId) {
            this.message = message;
            this.locationId = locationId;
            this.businessId = businessId;
            this.localId = localId;
        }

        @Override
        protected void onPreExecute() {
            // The dialog is stored in the activity field so that dismissProgress can reach it;
            // being non-cancelable, it blocks repeat taps while the request runs.
            pDialog = new ProgressDialog(SendEnquiryActivity.this, R.style.MyAppDialog);
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.setMessage(getString(R.string.pleaseWait));
            pDialog.show();
            super.onPreExecute();
        }

        @TargetApi(9)
        @Override
        protected String doInBackground(String... strings) {
            SharedPreferences prefs = ApplicationLoader.applicationContext.getSharedPreferences("TrackerConfiq", Context.MODE_PRIVATE);
            // The endpoint is the base link from ApplicationLoader followed by business/enquiry.
            String requestUrl = ApplicationLoader.getLink() + "business/enquiry";
            sendEnquiry(requestUrl, prefs, message, locationId, businessId, localId);
            return null;
        }

        @Override
        protected void onPostExecute(String strFromDoInBg) {

            dismissProgress(strFromDoInBg);
        }

        /**
         * Exceptions are caught here, such as dismissing after the activity window has gone.
         */
        private void dismissProgress(String strFromDoInBg) {
            try {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the SMS body from the message, the user's first name, an optional location and the
     * user's phone number, followed by a fixed footer. It then sends it as a multipart SMS without
     * sent or delivery intents. Any exception shows the failure toast and keeps the screen open.
     */
    private void sendSMSMessage(String phoneNumber, String message) {
        try {
            String firstName = preferences.getString("user_firstName", "");
            String phoneNum = preferences.getString("user_phoneNum", "");
            String state = "", city = "";
            // City and state come from the user table row for the stored uid and stay empty when
            // there is no row.
            Cursor cUser = mydb.getUserTableData(preferences.getString("uid", ""));
            if (cUser.getCount() > 0) {
                cUser.moveToFirst();
                state = cUser.getString(cUser.getColumnIndex("user_state"));
                city = cUser.getString(cUser.getColumnIndex("user_city"));
            }
            cUser.close();
            // Both values give "city, state" (for example Springfield and Ohio become
            // "Springfield, Ohio"); a city alone gives the city; a state alone is kept as is;
            // otherwise the result is empty.
            if (state != null && !state.isEmpty() && city != null && !city.isEmpty()) {
                state = city + ", " + state;
            } else if (city != null && !city.isEmpty()) {
                state = city;
            } else if (state == null || state.isEmpty()) {
                state = "";
            }
            // The location appears in parentheses after the first name only when it is non-empty;
            // otherwise the name stands alone on its line.
            String messageText = state != null && !state.isEmpty() ? "Enquiry from VindApp\n\n" + message + "\n" + firstName + " (" + state + ")\n" + phoneNum + "\n\nDownload Vind & grow business for free https://download.example/app" : "Enquiry from VindApp\n\n" + message + "\n" + firstName + "\n" + phoneNum + "\n\nDownload Vind & grow business for free https://download.example/app";
            SmsManager smsManager = SmsManager.getDefault();
            // divideMessage splits text longer than one SMS into parts, which
            // sendMultipartTextMessage delivers as one message.
            ArrayList<String> parts = smsManager.divideMessage(messageText);
            smsManager.sendMultipartTextMessage(phoneNumber, null, parts, null, null);
            Toast.makeText(this, getString(R.string.enquirySendSuccess), Toast.LENGTH_SHORT).show();
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.requestFailedPleaseTryAgain), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Checks the current permission state through PackageManager instead of reading
        // grantResults; a popup explains the need for the permission only when SEND_SMS is still
        // not granted.
        if (getPackageManager().checkPermission(Manifest.permission.SEND_SMS, getPackageName()) != PackageManager.PERMISSION_GRANTED) {
            UtilsFunctions.popup(SendEnquiryActivity.this, getString(R.string.sendShowPermission));
        }
    }
}
