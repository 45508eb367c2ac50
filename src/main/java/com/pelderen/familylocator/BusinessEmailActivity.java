/*
 * Lets the user add one email address to a business location and sends it to the server. onCreate
 * reads busId and busLocId from the intent, looks up the business and address in the
 * ConstantProvider maps, sets the shared category fields and collects the location's current
 * emails into currentEmailSet. The Save view checks that the text is not empty, is a valid address
 * and is not already listed. It then starts EditBusinessApi on the thread-pool executor, but only
 * when a uid is stored and both objects were found. The task shows a progress dialog and calls
 * editBusinessApi on a background thread, which posts JSON. On HTTP 200 it saves a local row, adds
 * the email to the cached location and reopens EditBusinessLocationActivity; 401 leads to the
 * login screen and any other result shows a toast.
 */
package com.pelderen.familylocator;

import DataTypes.FetchDataAddress;
import DataTypes.FetchDataBusiness;
import DataTypes.FetchDataBussWebsite;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import velveVik.ContactLoader;
import velveVik.ContactsLoaderDB;

import database.DBHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.ApplicationLoader;
import utils.ConnectionDetector;
import utils.ConstantProvider;
import utils.UtilsMethod;
import utils.Validation;

public class BusinessEmailActivity extends AppCompatActivity {

    private EditText etFirstEmail;
    /**
     * Set in onCreate to the same list object as bussAddrs.arrBussWeb, not a copy.
     */
    private List<FetchDataBussWebsite> arrBussEmail;
    /**
     * Stays null when busLocId is not in addressMap, and then saving does nothing.
     */
    private FetchDataAddress bussAddrs;
    private FetchDataBusiness bussDetails;
    private SharedPreferences preferences;
    private DBHelper mydb;
    /**
     * Created in onPreExecute and dismissed in onPostExecute; shared with the inner task.
     */
    private ProgressDialog pDialog;
    /**
     * Holds the existing addresses exactly as stored, so the duplicate check is exact and
     * case-sensitive through String equals.
     */
    private final Set<String> currentEmailSet = new HashSet<>();

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_email);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_transparent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and above the layout is drawn under the system bars.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        preferences = ApplicationLoader.applicationContext.getSharedPreferences("TrackerConfiq", MODE_PRIVATE);
        mydb = DBHelper.getInstance(ApplicationLoader.getContext());
        // Same staleness check as the other screens: a count mismatch reloads the contact maps
        // from the database.
        if (mydb.getUserDetailsCount() != ContactsLoaderDB.userDetailsMap.size()
                || mydb.getUserPhoneCount() != ContactsLoaderDB.phoneMap.size()) {
            ContactLoader.loadFrmDB(BusinessEmailActivity.this);
            ContactLoader.loadUserDataMap();
        }
        if (ConstantProvider.addressMap.isEmpty() || ConstantProvider.bussinessMap.isEmpty()
                || ConstantProvider.arrBuss.isEmpty() || ConstantProvider.categoryMap.isEmpty()
                || ConstantProvider.subCategoryMap.isEmpty()) {
            ContactLoader.callDataForList();
        }
        TextView tvSave = (TextView) toolbar.findViewById(R.id.done);
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptiness is checked first, so the validator only sees non-empty text.
                if (etFirstEmail.getText().toString().isEmpty()) {
                    etFirstEmail.setError("required");
                } else if (checkValidationEmail()) {
                    // Blocks an address the location already has, before any network call.
                    if (currentEmailSet.contains(etFirstEmail.getText().toString())) {
                        Toast.makeText(BusinessEmailActivity.this, BusinessEmailActivity.this.getString(R.string.putOtherEmail), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // If the uid is missing or either lookup failed, the tap does nothing and
                    // shows no message.
                    if (!preferences.getString("uid", "").isEmpty() && bussDetails != null && bussAddrs != null) {
                        // The thread-pool executor runs this task in parallel rather than queueing
                        // it behind other AsyncTasks on the default serial executor.
                        new EditBusinessApi(bussDetails.getBussServerId(), bussAddrs.getLocationServerid(), bussDetails, bussAddrs, etFirstEmail.getText().toString().trim())
                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            }
        });

        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.back_btn);
        toolbar.setTitle(getString(R.string.verification));

        final Intent intent = getIntent();
        // Both extras default to 0 when absent, which only matches a map entry stored under key 0.
        final int busId = intent.getIntExtra("busId", 0);
        final int locId = intent.getIntExtra("busLocId", 0);
        etFirstEmail = (EditText) findViewById(R.id.etFirstEmail);
        if (ConstantProvider.bussinessMap.containsKey(busId)) {
            // The shared bussData is also replaced, so other screens that read it see this
            // business.
            ConstantProvider.bussData = ConstantProvider.bussinessMap.get(busId);
            bussDetails = ConstantProvider.bussData;
            // cId is set from the business itself, whether or not the cursor has a row.
            Cursor cursor = mydb.getBussCatNameByCatId(bussDetails.getBussCat());
            ConstantProvider.cId = bussDetails.getBussCat();
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
            }
            if (cursor != null) {
                cursor.close();
            }
            Cursor cursorSc = mydb.getBussSubCatNameByCatId(bussDetails.getBussSubCat());
            // scName is reset to "" first and keeps that value when the subcategory query returns
            // no row.
            ConstantProvider.scId = bussDetails.getBussSubCat();
            ConstantProvider.scName = "";
            if (cursorSc != null && cursorSc.getCount() > 0) {
                cursorSc.moveToFirst();
                ConstantProvider.scName = cursorSc.getString(cursorSc.getColumnIndex("sc_name"));
            }
            if (cursorSc != null) {
                cursorSc.close();
            }
        }
        if (ConstantProvider.addressMap.containsKey(locId)) {
            bussAddrs = ConstantProvider.addressMap.get(locId);
            // Because this is the location's own list, the email added after a successful save
            // also shows up here.
            arrBussEmail = bussAddrs.arrBussWeb;
        }
        // The null check in the loop condition skips the loop when no location was found.
        for (int i = 0; arrBussEmail != null && i < arrBussEmail.size(); i++) {
            currentEmailSet.add(arrBussEmail.get(i).getBussWeb());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_plane, menu);
        return true;
    }

    private boolean checkValidationEmail() {
        return Validation.isEmailAddress(etFirstEmail, true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // Consumes the home action so the superclass does not handle it as well.
                this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Copies the business, location and email at tap time, so the background call uses those
     * values even if the fields change later.
     */
    private class EditBusinessApi extends AsyncTask<String, Integer, String> {
        final String businessServerId;
        final String locationServerId;
        final FetchDataBusiness businessDetails;
        final FetchDataAddress businessAddress;
        final String email;

        private EditBusinessApi(String businessServerId, String locationServerId,
                                FetchDataBusiness businessDetails, FetchDataAddress businessAddress, String email) {
            this.businessServerId = businessServerId;
            this.locationServerId = locationServerId;
            this.businessDetails = businessDetails;
            this.businessAddress = businessAddress;
            this.email = email;
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected String updateBusinessInBackground(String... arg) {
            SharedPreferences preferences = ApplicationLoader.applicationContext.getSharedPreferences("TrackerConfiq", Context.MODE_PRIVATE);
            // The endpoint is the base link from ApplicationLoader with business/update appended.
            String ASSERT_BUSSINESS_LINK = ApplicationLoader.getLink() + "business/update";
            editBusinessApi(ASSERT_BUSSINESS_LINK, preferences, businessServerId, locationServerId, businessDetails, businessAddress, email);
            // Always returns null; the outcome is handled inside editBusinessApi, so onPostExecute
            // gets null.
            return null;
        }

        protected void dismissProgressDialog(String successCode) {
            // Exceptions are caught, for example when the dialog's window is already gone.
            try {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        @Override
        protected String doInBackground(String... params) {
            return updateBusinessInBackground(params);
        }

        @Override
        protected void onPostExecute(String result) {
            dismissProgressDialog(result);
        }

        @Override
        protected void onPreExecute() {
            try {
                pDialog = new ProgressDialog(BusinessEmailActivity.this, R.style.MyAppDialog);
                pDialog.setIndeterminate(true);
                // The dialog cannot be cancelled, so the user waits until the request ends or
                // times out, at most 120 seconds per phase.
                pDialog.setCancelable(false);
                pDialog.setMessage(BusinessEmailActivity.this.getString(R.string.pleaseWait));
                pDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onPreExecute();
        }
    }

    /**
     * Runs on the background thread. When the device is offline it returns without a message and
     * the task only dismisses the dialog.
     */
    private void editBusinessApi(String ASSERT_BUSSINESS_LINK, SharedPreferences preferences, String businessServerId,
                                 String locationServerId, FetchDataBusiness businessDetails, FetchDataAddress businessAddress, String email) {
        if (ConnectionDetector.isOnline()) {
            JSONObject jsonBody = new JSONObject();
            try {
                jsonBody.put("name", businessDetails.getBussName());
                jsonBody.put("bid", businessServerId);
                jsonBody.put("lid", locationServerId);
                jsonBody.put("category", businessDetails.getBussCat());
                jsonBody.put("subCategory", businessDetails.getBussSubCat());
                final List<JSONObject> addressList = new ArrayList<>();
                //SETTING JSON FOR SAVING DATA
                JSONObject jsonObject = new JSONObject();
                // The set holds one address, so the emails array always has exactly one entry.
                final Set<String> emailSet = new HashSet<>();
                emailSet.add(email);
                JSONArray emailJsonArray = new JSONArray(new ArrayList<>(emailSet));
                jsonObject.put("emails", emailJsonArray);
                addressList.add(jsonObject);
                JSONArray jsonBusinessDetail = new JSONArray(addressList);
                jsonBody.put("businessData", jsonBusinessDetail);

            } catch (Exception e) {
                // A JSON error is only printed, and the body is sent with whatever fields were
                // added before it.
                e.printStackTrace();
            }
            final String requestBody = jsonBody.toString();
            final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
            final RequestBody body = RequestBody.create(MEDIA_TYPE, requestBody);
            new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS);
            final OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();

            // The uid and appId headers fall back to empty strings when these preferences are
            // missing.
            final Request request = new Request.Builder()
                    .url(ASSERT_BUSSINESS_LINK)
                    .addHeader("uid", preferences.getString("uid", ""))
                    .addHeader("appId", preferences.getString("appId", ""))
                    .addHeader("Content-Type", "application/json")
                    .post(body)
                    .build();
            Response response = null;
            try {
                // An IOException leaves response null, which leads to the final else branch and
                // its toast.
                response = okHttpClient.newCall(request).execute();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (response != null && response.code() == 200) {
                try {
                    // The email counts as verified (1) when it matches the user's own verified
                    // email or the join query finds it already on a business; otherwise it stays
                    // 0.
                    int verifyStatus = 0;
                    if (email.compareTo(preferences.getString("user_email", "")) == 0
                            && preferences.getBoolean("emailVerify", false)) {
                        verifyStatus = 1;
                    }
                    Cursor cursor = mydb.getJoinDataBusiAndBusiEmail(email);
                    // The cursor is used without a null check, so a null result throws into the
                    // catch below.
                    if (cursor.getCount() > 0) {
                        verifyStatus = 1;
                    }
                    cursor.close();

                    // The local id comes from lastBusinessWebsiteId, default 1, and is reused as
                    // wId on the cached object so both match.
                    int autoIncreaseId = preferences.getInt("lastBusinessWebsiteId", 1);
                    mydb.insertBusinessEmailTable(autoIncreaseId,
                            businessAddress.getLid(),
                            businessDetails.getBussId(), email, "Not Primary",
                            verifyStatus,
                            preferences);

                    // Mirrors the inserted row in memory so the cached location lists the new
                    // email without reloading from the database.
                    FetchDataBussWebsite addEmailObj = new FetchDataBussWebsite();
                    addEmailObj.setlId(businessAddress.getLid());
                    addEmailObj.setbId(businessDetails.getBussId());
                    addEmailObj.setwId(autoIncreaseId);
                    addEmailObj.setBussWeb(email);
                    addEmailObj.setBussWebVerified(verifyStatus);
                    businessAddress.arrBussWeb.add(addEmailObj);


                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Closes any open EditBusinessLocationActivity held in its static
                            // field before starting a new one, so only one instance stays on the
                            // stack.
                            if (EditBusinessLocationActivity.editBusinessActivity != null) {
                                EditBusinessLocationActivity.editBusinessActivity.finish();
                            }
                            Intent intent = new Intent(BusinessEmailActivity.this, EditBusinessLocationActivity.class);
                            intent.putExtra("busId", businessDetails.getBussId());
                            intent.putExtra("lastBusinessLocationId", businessAddress.getLid());
                            BusinessEmailActivity.this.startActivity(intent);
                            BusinessEmailActivity.this.finish();
                        }
                    });

                } catch (Exception e) {
                    // A failure here is only tracked and printed; the screen stays open, and rows
                    // inserted before the failure remain.
                    ApplicationLoader.trackException(e);
                    e.printStackTrace();
                }

            } else if (response != null && response.code() == 401) {
                // A 401 sends the user to the login screen through the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UtilsMethod.goLoginScreen(BusinessEmailActivity.this);
                    }
                });

            } else if (response != null && response.code() == 400) {
                try {
                    // 400 and every other non-200 outcome show the same toast.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(BusinessEmailActivity.this,
                                    BusinessEmailActivity.this.getString(R.string.requestFailedPleaseTryAgain), Toast.LENGTH_SHORT).show();
                        }
                    });

                } catch (Exception e) {
                    ApplicationLoader.trackException(e);
                    e.printStackTrace();
                }

            } else {
                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(BusinessEmailActivity.this,
                                    BusinessEmailActivity.this.getString(R.string.requestFailedPleaseTryAgain), Toast.LENGTH_SHORT).show();
                        }
                    });

                } catch (Exception e) {
                    ApplicationLoader.trackException(e);
                    e.printStackTrace();
                }

            }
            if (response != null) {
                // Closing the response frees its connection on every path where a response exists.
                response.close();
            }
        }
    }
}
