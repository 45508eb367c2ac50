/*
 * Lists the businesses held in CustomAdapterNotification.bussinessMapTemp as an expandable list,
 * with one group per business and its addresses as children, and sends an enquiry for the address
 * the user picks. A child tap opens a confirm dialog. Its OK button starts SendEnquiry, which
 * posts JSON to the enquiry endpoint on a worker thread. On a 200 reply the enquiry is saved in
 * the local database, the local id counter is advanced, and ChatViewActivity opens before this
 * screen finishes. setItems fills header and hashMap once in onCreate, and the child-click
 * listener then reads them by position.
 */
package com.pelderen.familylocator;

import DataTypes.FetchDataAddress;
import DataTypes.FetchDataBusiness;
import DataTypes.FetchHeader;

import adapters.CustomAdapterNotification;
import adapters.ExpandableShowBusinessAdapter;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import database.DBHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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

public class ShowBusinessActivity extends AppCompatActivity {

    /**
     * Created in SendEnquiry.onPreExecute and dismissed in its onPostExecute, so it spans the
     * whole network call.
     */
    private ProgressDialog pDialog;
    /**
     * Holds the most recent confirm dialog so both of its buttons can dismiss it.
     */
    private Dialog alertDialog1;
    /**
     * Group order for the list adapter. Group position i in a child click indexes this list
     * directly.
     */
    private ArrayList<FetchHeader> header = new ArrayList<>();
    /**
     * Maps each header to its business's addresses. Lookups use the same FetchHeader instances
     * stored in header.
     */
    private HashMap<FetchHeader, List<FetchDataAddress>> hashMap = new HashMap<>();
    private ShowBusinessActivity showBusinessActivity = null;
    private ExpandableListView expandableListView;
    private SharedPreferences preferences;
    private String uid;
    private String subCategoryName;

    /**
     * Carries everything needed for one enquiry into the background call. Execute parameters are
     * ignored, and the raw AsyncTask type is why the overrides below take and return Object.
     */
    private class SendEnquiry extends AsyncTask {
        String message;
        String locationServerId;
        String businessServerId;
        long localId;
        int businessId;
        int locationId;
        String businessName;
        String toUid;

        private SendEnquiry(String message, String locationServerId, String businessServerId, long localId, int businessId, int locationId, String businessName, String toUid) {
            this.message = message;
            this.locationServerId = locationServerId;
            this.businessServerId = businessServerId;
            this.localId = localId;
            this.businessId = businessId;
            this.locationId = locationId;
            this.businessName = businessName;
            this.toUid = toUid;
        }

        /**
         * Reads the shared preferences and builds the endpoint URL. It then runs the blocking
         * request, whose result handling posts its own UI work, and always returns null.
         */
        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected String enquireInBackground(String... paramArgs) {
            SharedPreferences preferences = ApplicationLoader.applicationContext.getSharedPreferences("TrackerConfiq", 0);
            String server_url = ApplicationLoader.getLink() + "business/enquiry";
            sendEnquiry(server_url, preferences, message, locationServerId, businessServerId, localId, businessId, locationId, businessName, toUid);
            return null;
        }

        protected void dismissProgress(String result) {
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
        protected Object doInBackground(Object[] paramArgs) {
            // The executor is given a String[0], so the runtime array is a String[] and this cast
            // succeeds.
            return enquireInBackground((String[]) paramArgs);
        }

        @Override
        protected void onPostExecute(Object obj) {
            // obj is always null here; the call only closes the progress dialog.
            dismissProgress((String) obj);
        }

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(ShowBusinessActivity.this, R.style.MyAppDialog);
            pDialog.setIndeterminate(true);
            // Not cancelable, so the user cannot leave the dialog while the request runs; only
            // onPostExecute removes it.
            pDialog.setCancelable(false);
            pDialog.setMessage(ShowBusinessActivity.this.getString(R.string.pleaseWait));
            pDialog.show();
            super.onPreExecute();
        }
    }

    /**
     * Shows msg as HTML with OK and Cancel buttons. key is the group's id, which is also the
     * business's key in bussinessMapTemp. toUid is the recipient passed on to the request.
     */
    private void popup(Context mContext, String msg, final FetchDataAddress data, final int key, final String toUid) {
        if (mContext == null) {
            return;
        }
        try {
            AlertDialog.Builder builder1 = new AlertDialog.Builder(mContext, R.style.MyAppDialog);
            builder1.setMessage(Html.fromHtml(msg));
            builder1.setPositiveButton(mContext.getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    alertDialog1.dismiss();
                    // When offline, the user gets a no-internet popup and nothing is sent.
                    if (ConnectionDetector.isOnline()) {
                        String subscribedBusinessid = preferences.getString("uid", "");
                        // Nothing is sent unless a non-empty "uid" preference is stored.
                        if (subscribedBusinessid != null && !subscribedBusinessid.isEmpty()) {
                            // The business is looked up again by key at click time. If the shared
                            // map no longer holds it, the tap does nothing.
                            if (CustomAdapterNotification.bussinessMapTemp.containsKey(key)) {
                                FetchDataBusiness mapData = CustomAdapterNotification.bussinessMapTemp.get(key);
                                // Defaults to 1, so the first enquiry uses local id 1 and a
                                // successful send stores 2 for the next.
                                long temp = preferences.getLong("enquiryLocalId", 1);
                                String update = getString(R.string.defaultMsgTosend);
                                // subCategoryName comes from the intent extra and may be null
                                // here. replace treats both the target and the replacement
                                // literally.
                                update = update.replace("#subCategoryname#", subCategoryName == null ? "" : subCategoryName);
                                // THREAD_POOL_EXECUTOR lets this task run alongside other
                                // AsyncTasks instead of waiting in the default serial queue.
                                new SendEnquiry(
                                        update, data.getLocationServerid(), mapData.getBussServerId(), temp,
                                        mapData.getBussId(), data.getLid(), mapData.getBussName(), toUid).
                                        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);

                            }
                        }
                    } else {
                        UtilsFunctions.popup(ShowBusinessActivity.this, ShowBusinessActivity.this.getResources().getString(R.string.no_internet));
                    }
                }
            });

            builder1.setNegativeButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    alertDialog1.dismiss();
                }
            });
            alertDialog1 = builder1.create();
            alertDialog1.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the task's worker thread and blocks on the HTTP call. Every UI effect is posted with
     * runOnUiThread. When offline it returns without a request or message, and the progress dialog
     * is still closed by onPostExecute.
     */
    private void sendEnquiry(final String server_url,
                             SharedPreferences preferences, String message,
                             String locationServerId, String businessServerId,
                             long localId, int businessId, int locationId,
                             String businessName, String toUid) {
        //Network call.
        boolean isOnline = ConnectionDetector.isOnline();
        // Stays 0 if the reply cannot be parsed, and the chat screen then opens with enquiryId 0.
        long enquiryId = 0;
        if (isOnline) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS);

            // A put failure is only logged, and the request still goes out with whichever fields
            // were added.
            JSONObject params = new JSONObject();
            try {
                params.put("msg", message);
                params.put("lid", locationServerId);
                params.put("bid", businessServerId);
                params.put("localId", localId);
                params.put("toUid",toUid);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String postData = params.toString();
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), postData);

            // All three timeouts are 120 seconds, so a stalled server can keep the progress dialog
            // up for minutes.
            OkHttpClient client = new OkHttpClient.Builder().
                    connectTimeout(120, TimeUnit.SECONDS).
                    writeTimeout(120, TimeUnit.SECONDS).
                    readTimeout(120, TimeUnit.SECONDS).build();

            // Authenticates with the stored uid and appId headers. Missing values are sent as
            // empty strings.
            Request request = new Request.Builder()
                    .url(server_url)
                    .addHeader("uid", preferences.getString("uid", ""))
                    .addHeader("appId", preferences.getString("appId", ""))
                    .addHeader("Content-Type", "application/json")
                    .post(body)
                    .build();

            Response response = null;
            try {
                // On an IOException response stays null, and control falls through to the generic
                // failure toast below.
                response = client.newCall(request).execute();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // 200 means success, and 401 sends the user to the login screen. Any other code, or no
            // response at all, shows a retry toast.
            if (response != null && response.code() == 200) {
                try {
                    // A failure to read the body skips opening the chat screen
                    String responseBody = response.body().string();
                    try {
                        JSONObject jsonObject = new JSONObject(responseBody);
                        // optLong gives 0 for a missing or non-numeric field, so a partial reply
                        // still reaches the database and the chat screen.
                        enquiryId = jsonObject.optLong("enquiryId");
                        long msgId = jsonObject.optLong("msgId");
                        long time = jsonObject.optLong("time");

                        DBHelper mdbHelper = DBHelper.getInstance(ApplicationLoader.getContext());
                        // Advances the counter only after a successful reply. A failed send reuses
                        // the same localId on the next try.
                        ApplicationLoader.editSharedLong("enquiryLocalId", localId + 1);
                        mdbHelper.insertEnquiry(businessServerId, businessId, locationServerId, locationId, "own", "", businessName,
                                message, time, localId, enquiryId, preferences.getString("uid", ""), 0);
                        // Records the new enquiry's id and server time.
                        mdbHelper.insertandUpdateLatestEnquiry(enquiryId, time);

                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                    // Copied into a final local because the anonymous Runnable can only capture
                    // effectively final values.
                    final long finalEnquiryId = enquiryId;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(ShowBusinessActivity.this, ChatViewActivity.class);
                            intent.putExtra("sendMsg", true);
                            intent.putExtra("businessName", businessName);
                            intent.putExtra("enquiryId", finalEnquiryId);
                            intent.putExtra("bid", businessServerId);
                            intent.putExtra("lid", locationServerId);
                            intent.putExtra("userUid", toUid);
                            startActivity(intent);
                            Toast.makeText(ShowBusinessActivity.this, getString(R.string.enquirySendSuccess), Toast.LENGTH_SHORT).show();
                            // Finishes this screen so Back from the chat returns past the business
                            // list.
                            finish();
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ShowBusinessActivity.this, getString(R.string.requestFailedPleaseTryAgain), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            } else if (response != null && response.code() == 401) {
                // A 401 status leads to the login screen.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UtilsMethod.goLoginScreen(ShowBusinessActivity.this);
                    }
                });
            } else {
                // Reached for a non-200, non-401 status and when execute threw, because response
                // is then null.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ShowBusinessActivity.this, getString(R.string.requestFailedPleaseTryAgain), Toast.LENGTH_SHORT).show();
                    }
                });
            }
            // Closes the response on every path that received one, including the 200 path after
            // its body has been read.
            if (response != null) {
                response.close();
            }
        }
    }

    /**
     * Builds one header per map entry, using the entry key as id and the business name as title,
     * and pairs it with that business's address list. Groups follow the map's iteration order. The
     * method appends rather than clears, so calling it twice would duplicate groups.
     */
    private void setItems() {
        for (Map.Entry<Integer, FetchDataBusiness> entry : CustomAdapterNotification.bussinessMapTemp.entrySet()) {
            FetchDataBusiness details = entry.getValue();
            FetchHeader fetchHeader = new FetchHeader(entry.getKey(), details.getBussName());
            header.add(fetchHeader);
            hashMap.put(fetchHeader, details.getArrBussAddrs());
        }

        // The adapter gets the same header list and map the click listener reads, so group and
        // child positions line up.
        ExpandableShowBusinessAdapter expandableShowBusinessAdapter = new ExpandableShowBusinessAdapter(this, header, hashMap);
        // setting groups adapter
        expandableListView.setAdapter(expandableShowBusinessAdapter);

        // Expands every group so all addresses show without tapping a header.
        for (int i = 0; i < expandableShowBusinessAdapter.getGroupCount(); i++) {
            expandableListView.expandGroup(i);
        }
    }

    /**
     * Returns the instance that onCreate stored, or constructs one directly when the field is
     * null. onDestroy resets the field to null.
     */
    public ShowBusinessActivity getInstance() {
        if (showBusinessActivity == null) {
            synchronized (ShowBusinessActivity.class) {
                if (showBusinessActivity == null) {
                    showBusinessActivity = new ShowBusinessActivity();
                }
            }
        }
        return showBusinessActivity;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_business);
        Toolbar toolbar = findViewById(R.id.toolbar_transparent);
        // On API 21 and above the layout extends under the status bar.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        showBusinessActivity = this;
        toolbar.setNavigationIcon(R.drawable.back_btn);
        toolbar.setTitle(getString(R.string.business));
        setSupportActionBar(toolbar);
        TextView done = toolbar.findViewById(R.id.done);
        done.setVisibility(View.GONE);

        // Mode 0 is MODE_PRIVATE. The activity reads "uid" and "appId" from this same file when
        // sending.
        preferences = ApplicationLoader.applicationContext.getSharedPreferences("TrackerConfiq", 0);
        Intent intent = getIntent();
        // This extra is the recipient, forwarded as toUid in the request and as userUid to the
        // chat screen.
        uid = intent.getStringExtra("uid");
        subCategoryName = intent.getStringExtra("subCategoryName");
        expandableListView = findViewById(R.id.simple_expandable_listview);
        // remove indicator from ExpandableListView
        expandableListView.setGroupIndicator(null);
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int i, int i1, long l) {
                // i is the group position and i1 the child position, both matching header order
                // and each business's address list.
                FetchHeader ldata = header.get(i);
                if (hashMap.containsKey(ldata)) {
                    final FetchDataAddress data = hashMap.get(ldata).get(i1);
                    popup(ShowBusinessActivity.this, getString(R.string.notificationMsg), data, ldata.getId(), uid);
                }
                // Returning false leaves the click unconsumed for default handling.
                return false;
            }
        });
        // Has to run after expandableListView is assigned, since setItems attaches the adapter to
        // it.
        this.setItems();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_plane, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the stored instance so getInstance does not return a destroyed activity.
        showBusinessActivity = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's navigation icon reports this id, and it closes the screen the same way
        // Back does.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
