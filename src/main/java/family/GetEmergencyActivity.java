/*
 * Shows the emergency alerts the signed-in user has received, loaded from the server's
 * "emergency/received" endpoint on a background AsyncTask. onCreate refreshes the in-memory
 * contact and place caches when they look stale, sets up the toolbar, and starts the fetch only
 * when the device is online and a uid is stored. The task parses the JSON into FetchGetEmergency
 * entries in mList, naming each sender through the uidMap, phoneMap and userDetailsMap chain. It
 * then switches to the UI thread to show either the empty view or the list. Tapping a row opens
 * map directions from the stored current position to that alert's location, and back or home
 * cancels the task and finishes.
 */
package family;

import DataTypes.FetchCheckin;
import DataTypes.FetchGetEmergency;

import adapters.GetEmergencyAdapter;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelderen.familylocator.R;

import velveVik.ContactLoader;
import velveVik.ContactsLoaderDB;
import velveVik.Phone;
import velveVik.UidDataClass;

import database.DBHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.ApplicationLoader;
import utils.ConnectionDetector;
import utils.ConstantProvider;
import utils.UtilsFunctions;
import utils.UtilsMethod;

public class GetEmergencyActivity extends AppCompatActivity {

    private ListView list_showCate;
    /**
     * Kept so that back and home can cancel a running fetch; it stays null when the fetch was
     * never started.
     */
    private AsyncTask<String, Void, String> task;
    private ProgressBar progressBar;
    SharedPreferences preferences;
    /**
     * Appended to by fetchEmergencies on the worker thread and read by the adapter and the click
     * listener, so a row position i is also the index into this list.
     */
    private List<FetchGetEmergency> mList;
    private GetEmergencyAdapter getEmergencyAdapter;
    /**
     * Sorts newest first by comparing the second item's time against the first. For times a=100
     * and b=200 the result is 200.compareTo(100)=1, so a sorts after b. Equal times return 1
     * instead of 0, so they are never treated as equal.
     */
    public Comparator<FetchCheckin> timeDescComparator = new Comparator<FetchCheckin>() {
        @Override
        public int compare(FetchCheckin fetchCheckin, FetchCheckin fetchCheckinCompare) {
            Long fetchTime = fetchCheckin.getTime();
            int retValue = Long.valueOf(fetchCheckinCompare.getTime()).compareTo(fetchTime);
            if (retValue == 0) {
                retValue = 1;
            }
            return retValue;
        }
    };
    private DBHelper mydb;
    private RelativeLayout rl_emergency;
    private ProgressDialog pDialog;

    @Override
    public void onBackPressed() {
        // cancel(true) also interrupts the worker thread, so a blocking network call may end
        // early.
        if (task != null) {
            task.cancel(true);
        }
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_emergency);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_transparent);
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        preferences = ApplicationLoader.applicationContext.getSharedPreferences("TrackerConfiq", 0);

        mydb = DBHelper.getInstance(GetEmergencyActivity.this);
        // The maps are reloaded from the database whenever their sizes differ from the stored row
        // counts. That way sender names can be resolved by the fetch that starts later in this
        // method.
        if (mydb.getUserDetailsCount() != ContactsLoaderDB.userDetailsMap.size() || mydb.getUserPhoneCount() != ContactsLoaderDB.phoneMap.size()) {
            ContactLoader.loadFrmDB(GetEmergencyActivity.this);
            ContactLoader.loadUserDataMap();
        }

        // If any one of the five cached lookups is empty, all data is requested again.
        if (ConstantProvider.addressMap.isEmpty() || ConstantProvider.bussinessMap.isEmpty() || ConstantProvider.arrBuss.isEmpty() || ConstantProvider.categoryMap.isEmpty() || ConstantProvider.subCategoryMap.isEmpty()) {
            ContactLoader.callDataForList();
        }
        toolbar.setNavigationIcon(R.drawable.back_btn);
        toolbar.setTitle(getString(R.string.emergency));
        setSupportActionBar(toolbar);
        TextView txtDone = (TextView) toolbar.findViewById(R.id.done);
        txtDone.setVisibility(View.GONE);

        list_showCate = (ListView) findViewById(R.id.list_showCate);
        rl_emergency = (RelativeLayout) findViewById(R.id.rl_emergency);
        progressBar = (ProgressBar) findViewById(com.facebook.accountkit.R.id.progressBar);
        mList = new ArrayList<>();
        // When the device is offline, only a popup appears. When it is online but no uid is
        // stored, nothing is fetched and the empty view stays hidden.
        if (ConnectionDetector.isOnline()) {
            String uid = preferences.getString("uid", "");
            if (!uid.isEmpty()) {
                // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of
                // waiting behind them on the default serial executor.
                task = new GetEmergency().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else {
            UtilsFunctions.popup(GetEmergencyActivity.this, getResources().getString(R.string.no_internet));
        }

        list_showCate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                try {
                    FetchGetEmergency fetchGetEmergency = mList.get(i);
                    // "0" is the default meaning no position has been stored. Directions are only
                    // opened when both coordinates differ from that string.
                    String currentLatitude = preferences.getString("currentLatitude", "0");
                    String currentLongitude = preferences.getString("currentLongitude", "0");

                    if (!currentLatitude.equals("0") && !currentLongitude.equals("0")) {
                        // Builds a directions URL with the current position as saddr and the alert
                        // as daddr. For example, current 12.5,77.1 and alert 12.9,77.6 give
                        // "saddr=12.5,77.1&daddr=12.9,77.6".
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                                Uri.parse("http://maps.google.com/maps?" + "saddr="
                                        + currentLatitude
                                        + ","
                                        + currentLongitude
                                        + "&daddr="
                                        + fetchGetEmergency.getLatitude()
                                        + ","
                                        + fetchGetEmergency.getLongitude()));
                        // Throws ActivityNotFoundException when no app can open the URL; the catch
                        // below ignores it, so the tap then does nothing.
                        startActivity(intent);
                    }
                } catch (ActivityNotFoundException e) {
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
        final int itemid = item.getItemId();
        // Only the toolbar's home arrow is handled here; every other item goes to the superclass.
        if (itemid != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        } else {
            if (task != null) {
                task.cancel(true);
            }

            finish();
            return true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private class GetEmergency extends AsyncTask<String, Void, String> {

        protected String fetchEmergencies(String... param) {
            Response response = null;
            // The endpoint path is appended directly to the base link, so that link must end with
            // a separator.
            String fetchLink = ApplicationLoader.getLink() + "emergency/received";

            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(120, TimeUnit.SECONDS);
            // The connect, write and read timeouts are each 120 seconds, so a stalled server can
            // keep the spinner visible for several minutes.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();

            // The server is identified by the uid and appId headers taken from preferences. A
            // missing value is sent as an empty string.
            Request request = new Request.Builder()
                    .url(fetchLink)
                    .addHeader("uid", preferences.getString("uid", ""))
                    .addHeader("appId", preferences.getString("appId", ""))
                    .get()
                    .build();
            // On an IOException, response stays null, and the flow falls through to the generic
            // failure toast below.
            try {
                response = client.newCall(request).execute();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Only a 200 reply is parsed. A 401 sends the user to login, and any other code or no
            // reply shows a toast.
            if (response != null && response.code() == 200) {
                try {
                    String fetchResponse = response.body().string();
                    if (fetchResponse != null && !fetchResponse.isEmpty()) {
                        JSONObject jsonObject = new JSONObject(fetchResponse);
                        // A missing or null "emergencyReceived" adds no entries, so the empty view
                        // is shown.
                        if (!jsonObject.isNull("emergencyReceived")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("emergencyReceived");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                // Each field read throws JSONException if it is absent. That lands
                                // in the catch below, and entries added before the bad item stay
                                // in mList.
                                double latitude = object.getDouble("latitude");
                                double longitude = object.getDouble("longitude");
                                String locationName = object.getString("locationName");
                                String uid = object.getString("uid");
                                long time = object.getLong("time");


                                // The name is resolved through uid, then phone id, then user. Any
                                // missing link leaves it empty, and the adapter receives "".
                                String userName = "";
                                if (ContactsLoaderDB.uidMap.containsKey(uid)) {
                                    UidDataClass uidDataClass = ContactsLoaderDB.uidMap.get(uid);
                                    if (ContactsLoaderDB.phoneMap.containsKey(String.valueOf(uidDataClass.getPhoneId()))) {
                                        Phone phone = ContactsLoaderDB.phoneMap.get(String.valueOf(uidDataClass.getPhoneId()));
                                        if (ContactsLoaderDB.userDetailsMap.containsKey(phone.getUserId())) {
                                            userName = ContactsLoaderDB.userDetailsMap.get(phone.getUserId()).getDisplayName();
                                            userName = userName.trim();
                                        }
                                        // Falls back to the phone's first name when no user record
                                        // exists or its display name is blank.
                                        if (userName.isEmpty()) {
                                            userName = phone.getFirstName();
                                            userName = userName.trim();
                                        }

                                    }


                                }
                                FetchGetEmergency fetchGetEmergency = new FetchGetEmergency(latitude, longitude, locationName, uid, time, userName);
                                mList.add(fetchGetEmergency);

                            }

                        }


                    }
                    // View changes must run on the main thread, while this method runs on the
                    // AsyncTask worker.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // rl_emergency acts as the empty-state view and is shown only when no
                            // alerts were parsed.
                            if (mList.size() == 0) {
                                rl_emergency.setVisibility(View.VISIBLE);
                            } else {
                                rl_emergency.setVisibility(View.GONE);
                            }
                            // The adapter is created on the first successful load; later loads
                            // only notify it that the shared list changed.
                            if (getEmergencyAdapter != null) {
                                getEmergencyAdapter.notifyDataSetChanged();
                            } else {
                                getEmergencyAdapter = new GetEmergencyAdapter(GetEmergencyActivity.this, mList);
                                list_showCate.setAdapter(getEmergencyAdapter);
                            }

                        }
                    });
                } catch (Exception e) {
                    ApplicationLoader.trackException(e);
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(GetEmergencyActivity.this, getString(R.string.requestFailedPleaseTryAgain), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            } else {
                // A 401 is treated as an expired session and sends the user to the login screen.
                if (response != null && response.code() == 401) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            UtilsMethod.goLoginScreen(GetEmergencyActivity.this);
                        }
                    });

                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(GetEmergencyActivity.this, getString(R.string.requestFailedPleaseTryAgain), Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            }
            // Closing here releases the connection on every path where a response was received,
            // including non-200 replies.
            if (response != null) {
                response.close();
            }
            // The result is always null; onPostExecute ignores it.
            return null;
        }


        @Override
        protected String doInBackground(String... params) {
            // All work, including the UI updates posted through runOnUiThread, happens in
            // fetchEmergencies.
            return fetchEmergencies(params);
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected void hideProgress(String result) {
            try {
                progressBar.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected void onPostExecute(String result) {
            // AsyncTask calls this on the UI thread after doInBackground. If the task was
            // cancelled, onCancelled runs instead and the bar is left visible.
            hideProgress(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Runs on the UI thread before the worker starts, so the spinner appears before
                // the network call begins.
                progressBar.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
