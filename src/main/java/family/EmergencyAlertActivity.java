/*
 * Shows the signed-in user's family members and lets them choose, per member, whether emergency
 * alerts are on, then sends the changed choices to a server. loadData builds the list from a
 * database join, takes display names and colours from the static ContactsLoaderDB maps, and skips
 * repeated rows and the user's own uid. Tapping a row flips its switch and stores the pending
 * choice in userInfo, keyed by uid. The done button posts those choices through SendAlertApi. A
 * 200 response writes them to the database; any other result drops them and reloads the list from
 * the database.
 */
package family;

import DataTypes.FetchAlert;
import DataTypes.UserAlertData;

import adapters.AlertAdapter;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelderen.familylocator.R;

import velveVik.ContactLoader;
import velveVik.ContactsLoaderDB;
import velveVik.Phone;
import velveVik.UidDataClass;
import velveVik.UserDetails;

import database.DBHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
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
import utils.ConcurrentLinkedHashMap;
import utils.ConnectionDetector;
import utils.ConstantProvider;
import utils.UtilsFunctions;
import utils.UtilsMethod;

public class EmergencyAlertActivity extends AppCompatActivity {

    private RelativeLayout rl_nodataMember;
    private DBHelper mydb;
    private TextView tv_heading, tv_sub_heading, txt_msg, rl_txt_header, tv_done, txt_invitemember;

    private ScrollView scrollView;
    private RelativeLayout rl_listview;
    private ListView listview;
    private List<FetchAlert> mList;

    private ImageView iv_show;
    private ProgressDialog pDialog;
    /**
     * Pending switch choices keyed by member uid. A second tap on the same row replaces the
     * earlier entry, so only the latest value per uid is sent. SendAlertApi clears it after every
     * request, whether it succeeds or fails.
     */
    private ConcurrentLinkedHashMap<String, UserAlertData> userInfo = new ConcurrentLinkedHashMap<>();
    private AlertAdapter alertAdapter;

    /**
     * Set to the running activity in onCreate and reset to null in onDestroy.
     */
    public static EmergencyAlertActivity emergencyAlertActivity = null;
    private SharedPreferences preferences;

    /**
     * Rebuilds mList from scratch on each call. It runs once from onCreate and again after a
     * failed request, so the switches go back to the values stored in the database.
     */
    private void loadData() {
        mList = new ArrayList<>();
        // The join can return several rows for one member. Only the first row for each uid is
        // used; later rows with that uid are ignored.
        Set<String> mySet = new HashSet<String>();
        Cursor cursor = mydb.getMemberJoin();
        String uid, name, image;

        while (cursor.moveToNext()) {
            uid = cursor.getString(cursor.getColumnIndex("member_uid"));
            if (!mySet.contains(uid)) {
                mySet.add(uid);
                // Leaves out the signed-in user. When no uid is stored, the comparison is against
                // an empty string.
                if (uid.compareTo(preferences.getString("uid", "")) != 0) {
                    int stealth = cursor.getInt(cursor.getColumnIndex("setting_emergency"));
                    // A member's stored setting_emergency is shown only when getSettingAvailable
                    // is non-zero. For example, setting_emergency 1 with getSettingAvailable 0
                    // gives 0, and with getSettingAvailable 2 gives 1.
                    int enable = mydb.getSettingAvailable(uid) == 0 ? 0 : stealth;
                    name = "";
                    // Default colour code, kept when no user details are found for the member.
                    image = "5fbed5";

                    // Name lookup runs uid, then phone id, then phone, then user id, and takes the
                    // display name and colour. If that name is empty, it falls back to the phone's
                    // first name. A uid missing from uidMap uses the name in userDataMap instead.
                    // With no match at all the name stays empty.
                    if (ContactsLoaderDB.uidMap.containsKey(uid)) {
                        UidDataClass uidDataClass = ContactsLoaderDB.uidMap.get(uid);
                        if (ContactsLoaderDB.phoneMap.containsKey(String.valueOf(uidDataClass.getPhoneId()))) {
                            Phone phone = ContactsLoaderDB.phoneMap.get(String.valueOf(uidDataClass.getPhoneId()));

                            if (ContactsLoaderDB.userDetailsMap.containsKey(phone.getUserId())) {
                                UserDetails userDetails = ContactsLoaderDB.userDetailsMap.get(phone.getUserId());
                                name = userDetails.getDisplayName().trim();
                                image = userDetails.getColorCode();
                            }

                            if (name.isEmpty()) {
                                name = phone.getFirstName().trim();
                            }

                        }

                    }
                    else if (ContactsLoaderDB.userDataMap.containsKey(uid)) {
                        name = ContactsLoaderDB.userDataMap.get(uid).getUserName();
                    }

                    FetchAlert fetchAlert = new FetchAlert(uid, 0, 0, 0, 0, enable, name, image);
                    mList.add(fetchAlert);

                }

            }
        }

        cursor.close();

        // With no other members, the invite panel is shown in place of the list.
        if (mList.size() == 0) {
            rl_listview.setVisibility(View.GONE);
            rl_nodataMember.setVisibility(View.VISIBLE);
        } else {
            rl_listview.setVisibility(View.VISIBLE);
            rl_nodataMember.setVisibility(View.GONE);
            alertAdapter = new AlertAdapter(this, mList, false, false, false, true);
            listview.setAdapter(alertAdapter);
            // The list sits inside scrollView, and its height is set from its items after the
            // adapter is attached.
            UtilsMethod.setListViewHeightBasedOnItems(listview);
            // All three calls move the scroll view to the top, so the screen opens at the heading
            // rather than partway down the list.
            scrollView.scrollTo(0, 0);
            scrollView.pageScroll(View.FOCUS_UP);
            scrollView.smoothScrollTo(0, 0);
        }

    }

    /**
     * Instance method that returns the static reference and only creates an instance when it is
     * null. Inside onCreate and before onDestroy it returns the running activity.
     */
    public EmergencyAlertActivity getInstance() {
        if (emergencyAlertActivity == null) {
            synchronized (EmergencyAlertActivity.class) {
                if (emergencyAlertActivity == null) {
                    emergencyAlertActivity = new EmergencyAlertActivity();
                }
            }
        }
        return emergencyAlertActivity;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // App-wide preferences, mode 0 (private). They supply the "uid" used to filter the list
        // and the "uid" and "appId" request headers.
        preferences = ApplicationLoader.applicationContext.getSharedPreferences("TrackerConfiq", 0);
        setContentView(R.layout.activity_emergency_alert);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar_transparent);

        // From Lollipop on, the layout extends under the status bar behind the transparent
        // toolbar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView()
                    .setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        emergencyAlertActivity = this;
        mydb = DBHelper.getInstance(this);

        // loadData reads names from these static maps. They are reloaded when their sizes differ
        // from the database row counts, so new or removed contacts are picked up.
        if (mydb.getUserDetailsCount() != ContactsLoaderDB.userDetailsMap.size() || mydb.getUserPhoneCount() != ContactsLoaderDB.phoneMap.size()) {
            ContactLoader.loadFrmDB(this);
            ContactLoader.loadUserDataMap();
        }

        // Reloads the shared list data when any one of these maps is empty.
        if (ConstantProvider.addressMap.isEmpty() || ConstantProvider.bussinessMap.isEmpty() || ConstantProvider.arrBuss.isEmpty() || ConstantProvider.categoryMap.isEmpty()
                || ConstantProvider.subCategoryMap.isEmpty()) {
            ContactLoader.callDataForList();
        }

        // The toolbar's own done view is hidden; saving is done through tv_done in the layout.
        TextView tvHeader = (TextView) toolbar.findViewById(R.id.done);
        iv_show = (ImageView) toolbar.findViewById(R.id.show);
        tvHeader.setText(getString(R.string.add));
        tvHeader.setVisibility(View.GONE);
        toolbar.setNavigationIcon(R.drawable.back_btn);

        rl_nodataMember = (RelativeLayout) findViewById(R.id.rl_nodataMember);
        txt_msg = (TextView) findViewById(R.id.txt_msg);
        txt_invitemember = (TextView) findViewById(R.id.txt_invitemember);
        rl_listview = (RelativeLayout) findViewById(R.id.rl_listview);
        tv_heading = (TextView) findViewById(R.id.tv_heading);
        tv_sub_heading = (TextView) findViewById(R.id.tv_sub_heading);
        rl_txt_header = (TextView) findViewById(R.id.rl_txt_header);
        // Stays hidden until loadData decides between the list and the invite panel.
        rl_listview.setVisibility(View.GONE);
        listview = (ListView) findViewById(R.id.listview);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        tv_done = (TextView) findViewById(R.id.tv_done);

        tv_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no changes this shows a toast. When offline it shows a popup. With no
                // stored uid it does nothing at all.
                if (userInfo.size() != 0) {
                    if(!ConnectionDetector.isOnline()){
                        UtilsFunctions.popup(EmergencyAlertActivity.this,getResources().getString(R.string.no_internet));
                    }
                    else {
                        if (!preferences.getString("uid", "").isEmpty()) {
                            // Uses the thread-pool executor, so this task does not wait behind
                            // other AsyncTasks on the default serial executor.
                            new SendAlertApi().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }

                } else {
                    Toast.makeText(EmergencyAlertActivity.this, getString(R.string.pleasechangesomething), Toast.LENGTH_SHORT).show();
                }

            }
        });

        iv_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent emergencyIntent = new Intent(EmergencyAlertActivity.this, GetEmergencyActivity.class);
                startActivity(emergencyIntent);
            }
        });

        tv_heading.setText(getString(R.string.helpAlert));
        tv_sub_heading.setText(getString(R.string.emergencyAlertMsg));
        toolbar.setTitle(getString(R.string.emergency));
        rl_txt_header.setText(getString(R.string.getEmergencyAlertsFor));
        txt_msg.setText(getString(R.string.atleastOneMemberMsgEmergency));
        iv_show.setVisibility(View.VISIBLE);
        setSupportActionBar(toolbar);
        // Must run after the views and preferences above are set, because loadData uses them.
        loadData();

        txt_invitemember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent getInviteMemCodeIntent = new Intent(EmergencyAlertActivity.this, InviteCodeActivity.class);
                startActivity(getInviteMemCodeIntent);
            }
        });

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // The adapter was built from mList, so the clicked position indexes the same
                // FetchAlert.
                FetchAlert fetchAlert = mList.get(position);
                SwitchCompat switchCompat = (SwitchCompat) view.findViewById(R.id.switchButton);
                // The switch flips on screen at once, but the new value reaches the database only
                // after the server accepts it.
                boolean enable = !switchCompat.isChecked();
                switchCompat.setChecked(enable);
                UserAlertData userAlertData = new UserAlertData();
                userAlertData.setSwitchValue(switchCompat.isChecked());
                // The switch view is kept so the success handler can set it again to the sent
                // value.
                userAlertData.setSwitchCompat(switchCompat);
                userInfo.put(fetchAlert.getUid(), userAlertData);
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_plane, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        emergencyAlertActivity = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's back icon arrives as android.R.id.home.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Api call to send alert
     */
    private class SendAlertApi extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Not cancelable, so the screen stays blocked until onPostExecute dismisses it. An
                // error while showing it is only printed.
                pDialog = new ProgressDialog(EmergencyAlertActivity.this, R.style.MyAppDialog);
                pDialog.setIndeterminate(true);
                pDialog.setCancelable(false);
                pDialog.setMessage(getString(R.string.pleaseWait));
                pDialog.show();
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // Builds a body such as {"alertType":6,"uidData":[{"isEmergency":true,"uid":"a1"}]},
            // with one object per pending uid. uidData is left out when nothing is pending.
            JSONObject jsonObject = new JSONObject();
            try {
                JSONArray jsonArray = new JSONArray();
                jsonObject.put("alertType", 6);
                for (Map.Entry<String, UserAlertData> entry : userInfo.entrySet()) {
                    JSONObject jsonObject1 = new JSONObject();
                    jsonObject1.put("isEmergency", entry.getValue().isSwitchValue());
                    jsonObject1.put("uid", entry.getKey());
                    jsonArray.put(jsonObject1);
                }

                if (jsonArray.length() > 0) {
                    jsonObject.put("uidData", jsonArray);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            String json = jsonObject.toString();
            MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
            RequestBody body = RequestBody.create(mediaType, json);
            // The endpoint is the base link from ApplicationLoader followed by "update/alerts".
            String url = ApplicationLoader.getLink() + "update/alerts";
            Response response = null;
            new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS);

            // Connect, write and read timeouts are each 120 seconds, so a slow server holds the
            // progress dialog for that long.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();
            // The server identifies the caller by the uid and appId headers, both read from
            // preferences. Either may be empty if nothing is stored.
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("uid", preferences.getString("uid", ""))
                    .addHeader("appId", preferences.getString("appId", ""))
                    .post(body)
                    .build();

            try {
                // Blocking call, allowed here because doInBackground runs off the UI thread. An
                // IOException leaves response null, which is handled as a failure below.
                response = client.newCall(request).execute();

            } catch (IOException e) {
                e.printStackTrace();
            }

            // Only status 200 counts as success. Each pending uid then gets a setting row inserted
            // and its emergency flag updated to 1 or 0, all on the UI thread. The kept switch is
            // set to the sent value, and the pending map is cleared.
            if (response != null && response.code() == 200) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        for (Map.Entry<String, UserAlertData> entry : userInfo.entrySet()) {
                            UserAlertData userAlertData = entry.getValue();
                            mydb.insertSetting("", entry.getKey(), 0, 0, 0, (userAlertData.isSwitchValue() ? 1 : 0));
                            mydb.updateSettingEmergency(entry.getKey(), userAlertData.isSwitchValue() ? 1 : 0);
                            if(userAlertData.getSwitchCompat() !=null){
                                userAlertData.getSwitchCompat().setChecked(userAlertData.isSwitchValue());
                            }
                        }
                        userInfo.clear();
                    }
                });
            } else {
                // Any other status or no response drops the pending choices and reloads from the
                // database, so the switches show the stored values again.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        userInfo.clear();
                        loadData();
                    }
                });
            }

            // Closes the response to release its connection; the body is never read.
            if (response != null) {
                response.close();
            }

            return null;
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected void dismissProgress(String result) {
            try {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }

            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        @Override
        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected void onPostExecute(String result) {
            // Runs on the UI thread after doInBackground has returned null.
            dismissProgress(result);

        }
    }

}
