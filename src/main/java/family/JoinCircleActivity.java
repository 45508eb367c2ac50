/*
 * Lets a signed-in user enter or receive a six-character circle code, looks that circle up on the
 * server and opens InvitationCircleActivity for it. onCreate first checks the saved login state
 * and sends the user back to SplashActivity if it is incomplete; otherwise a VIEW intent's URI can
 * prefill the pin. Both the pin listener and the send button go through callApiToGetCircleInfo,
 * which validates the code and starts GetGroupInfoApi. The task fetches the group JSON, resolves
 * member and admin names from the shared ContactsLoaderDB maps, stores the result in
 * ConstantProvider.singleGrouInfoMap under its gid, then starts the invitation screen with that
 * gid and the code. pinviewStr and the static joinCircleActivity are the state shared across these
 * steps.
 */
package family;

import DataTypes.FetchGroupData;
import DataTypes.FetchMember;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.accountkit.AccountKit;
import com.pelderen.familylocator.R;
import com.pelderen.familylocator.SplashActivity;
import com.goodiebag.pinview.Pinview;

import velveVik.ContactLoader;
import velveVik.ContactsLoaderDB;
import velveVik.Phone;
import velveVik.UidDataClass;

import database.DBHelper;

import java.net.URLDecoder;
import java.util.ArrayList;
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

public class JoinCircleActivity extends AppCompatActivity {


    private TextView tv_sendCode;
    /**
     * Static reference to the live screen, assigned in onCreate and set back to null in onDestroy.
     */
    public static  JoinCircleActivity joinCircleActivity ;
    private SharedPreferences preferences;
    private ProgressDialog pDialog;
    private DBHelper mydb;
    /**
     * Last code handed to the server by callApiToGetCircleInfo; the pin listener compares against
     * it so re-entering the same value does not start another lookup.
     */
    private String pinviewStr = "";
    private Pinview pinview;


    /**
     * Returns the static reference, creating an instance under the class lock only when it is
     * null; the second null check inside the lock stops two threads that both saw null from each
     * creating one.
     */
    public JoinCircleActivity getInstance() {
        if (joinCircleActivity == null) {
            synchronized (JoinCircleActivity.class) {
                if (joinCircleActivity == null) {
                    joinCircleActivity = new JoinCircleActivity();
                }
            }
        }
        return joinCircleActivity;
    }

    /**
     * Back simply finishes this screen, with no further handling.
     */
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "TrackerConfiq" preferences hold the login state checked below (profileVerified,
        // user_data_successfully_inserted, uid, otpVersion) and the uid and appId sent as request
        // headers.
        preferences = ApplicationLoader.applicationContext.getSharedPreferences("TrackerConfiq", Context.MODE_PRIVATE);
        setContentView(R.layout.activity_join_circle);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_transparent);

        if (Build.VERSION.SDK_INT >= 21) {
            // On API 21 and above the layout extends under the status bar, so the transparent
            // toolbar is drawn from the top edge.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        // Published before the login check, so the static field is set even when this screen
        // immediately redirects and finishes.
        joinCircleActivity = JoinCircleActivity.this;

        mydb = DBHelper.getInstance(JoinCircleActivity.this);

        // Load contacts when phone db size is not same as the in-memory map size
        if (mydb.getUserDetailsCount() != ContactsLoaderDB.userDetailsMap.size() || mydb.getUserPhoneCount() != ContactsLoaderDB.phoneMap.size()) {
            // Both reloads run synchronously on the main thread during onCreate, only when a count
            // in the database differs from the matching in-memory map size.
            ContactLoader.loadFrmDB(JoinCircleActivity.this);
            ContactLoader.loadUserDataMap();
        }
        // If any one of the five lookup collections is empty, the list data is requested again.
        if (ConstantProvider.addressMap.isEmpty() || ConstantProvider.bussinessMap.isEmpty() || ConstantProvider.arrBuss.isEmpty() || ConstantProvider.categoryMap.isEmpty() || ConstantProvider.subCategoryMap.isEmpty())
            ContactLoader.callDataForList();


        // The toolbar's done label is hidden; the back icon set next is handled in
        // onOptionsItemSelected as android.R.id.home.
        TextView tv = (TextView) toolbar.findViewById(R.id.done);
        tv.setVisibility(View.GONE);
        toolbar.setNavigationIcon(R.drawable.back_btn);
        toolbar.setTitle(getString(R.string.joinACircle));
        setSupportActionBar(toolbar);

        pinview = (Pinview) findViewById(R.id.pinview1);
        // Fires when the pin is filled. Example: entering 123456 starts a lookup and sets
        // pinviewStr to 123456; entering 123456 again does nothing, while a different code starts
        // a new lookup.
        pinview.setPinViewEventListener(new Pinview.PinViewEventListener() {
            @Override
            public void onDataEntered(Pinview pinview, boolean fromUser) {
                //Make api call if code is not same as previous one
                if (!pinviewStr.equals(pinview.getValue())) {
                    callApiToGetCircleInfo();
                }
            }
        });

        tv_sendCode = (TextView) findViewById(R.id.tv_sendCode);
        tv_sendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    // Unlike the pin listener, the button skips the pinviewStr comparison, so it
                    // can resend the same code.
                    callApiToGetCircleInfo();
            }
        });


        // Any one of three conditions sends the user back: profileVerified not exactly
        // "profileverified", the insert flag false (its default), or an empty uid.
        if ((!preferences.getString("profileVerified", "")
                .equals("profileverified")) || !preferences.getBoolean("user_data_successfully_inserted", false)
                || preferences.getString("uid", "").isEmpty()) {

            // With otp version 2, log out of AccountKit before returning to the splash screen
            if (preferences.getInt("otpVersion", 1) == 2) {
                AccountKit.logOut();
            }
            Intent intent = new Intent(JoinCircleActivity.this, SplashActivity.class);
            // CLEAR_TASK with NEW_TASK clears the back stack so the splash screen becomes the only
            // activity in the task, and finish ends this one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();

        } else {
            String action=getIntent().getAction();
            // Deep-link handling runs only for ACTION_VIEW intents that carry a data URI.
            if(action!=null && !action.isEmpty() && Intent.ACTION_VIEW.equals(action)) {
                Uri data = getIntent().getData();
                if (data != null) {
                    String s = data.toString();
                    String finalCode = "";
                    try {
                        // The whole URI string is URL-decoded; if decoding throws, onCreate
                        // returns and the pin stays empty.
                        finalCode = URLDecoder.decode(s, "UTF-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    if (!finalCode.contains("=")) {
                        Toast.makeText(JoinCircleActivity.this, getString(R.string.invalidUrl), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The code is the text after the last '='. Example: "...?x=1&code=123456"
                    // gives "123456"; a URI ending in '=' gives an empty string and the toast
                    // below.
                    String code = finalCode.substring(finalCode.lastIndexOf("=") + 1);
                    if (code.isEmpty()) {
                        Toast.makeText(JoinCircleActivity.this, getString(R.string.invalidUrl), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // This only prefills the pin; the six-character length check happens later in
                    // callApiToGetCircleInfo.
                    pinview.setValue(code);
                }
            }
        }
    }

    /**
     * Trims the pin value, then shows one message for an empty code, another for any length other
     * than 6 (for example "12345 " trims to five characters), and a popup when offline. With a
     * valid code online, the lookup starts only when a uid is saved; with an empty uid nothing
     * happens and no message is shown.
     */
    private void callApiToGetCircleInfo() {

        String finalCode=pinview.getValue().trim();
        if (finalCode.length() == 0) {
            Toast.makeText(JoinCircleActivity.this, getString(R.string.pleaseEnterGroupCode), Toast.LENGTH_SHORT).show();

        } else if (finalCode.length() != 6) {
            Toast.makeText(JoinCircleActivity.this, getString(R.string.pleaseEnterValidCode),Toast.LENGTH_SHORT).show();

        } else {

            if (ConnectionDetector.isOnline()) {
                if (!preferences.getString("uid", "").isEmpty()) {
                    // Recorded before the task starts, so the pin listener already suppresses the
                    // same code while the request is still in flight.
                    pinviewStr = finalCode;
                    // THREAD_POOL_EXECUTOR lets this task run in parallel instead of queuing on
                    // AsyncTask's default serial executor.
                    new GetGroupInfoApi(finalCode).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            } else {
                UtilsFunctions.popup(this, this.getResources().getString(R.string.no_internet));

            }
        }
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
        // Clears the static reference once this screen is destroyed.
        joinCircleActivity = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Home/Up button closes the screen.
        int id = item.getItemId();
        // android.R.id.home is the toolbar's back icon set in onCreate.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();


    }

    /**
     * One lookup per instance: onPreExecute shows a blocking progress dialog, doInBackground
     * performs the request, and onPostExecute dismisses the dialog. The result string is always
     * null; navigation and error messages are posted from the background with runOnUiThread.
     */
    private class GetGroupInfoApi extends AsyncTask<String, Void, String> {

        final String groupCode;

        public GetGroupInfoApi(String groupCode) {
            this.groupCode = groupCode;
        }

        @Override
        protected String doInBackground(String... params) {
            // The varargs are passed through, but fetchGroupInfo builds the URL from the groupCode
            // field set in the constructor.
            return fetchGroupInfo(params);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // The dialog cannot be cancelled by the user; any exception while creating or
                // showing it is printed and the request still goes ahead.
                pDialog = new ProgressDialog(JoinCircleActivity.this, R.style.MyAppDialog);
                pDialog.setIndeterminate(true);
                pDialog.setCancelable(false);
                pDialog.setMessage(getString(R.string.pleaseWait));
                pDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        @Override
        protected void onPostExecute(String s) {
            // The result s is always null here and is not used by hideProgressDialog.
            hideProgressDialog(s);
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected void hideProgressDialog(String s) {
            try {
                // The dialog is dismissed only if it exists and is showing; failures are printed
                // and otherwise ignored.
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Runs on the worker thread. A 200 response is parsed and leads to the invitation screen,
         * 401 to the login screen, 400 to a popup with the server's error text, and any other
         * status or exception to a retry toast.
         */
        protected String fetchGroupInfo(String... params) {

            Response resp = null;
            try {

                // The code is appended to the query string as is; it is the trimmed six-character
                // pin value.
                String url = ApplicationLoader.getLink() + "group/search/code?code=" + groupCode;


                new OkHttpClient.Builder()
                        .connectTimeout(120, TimeUnit.SECONDS);

                // Connect, write and read timeouts are 120 seconds each.
                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(120, TimeUnit.SECONDS)
                        .writeTimeout(120, TimeUnit.SECONDS)
                        .readTimeout(120, TimeUnit.SECONDS).build();

                // The uid and appId headers come from the saved preferences; either is an empty
                // string if missing.
                Request request = new Request.Builder()
                        .url(url)
                        .addHeader("Content-Type", "application/json")
                        .addHeader("uid", preferences.getString("uid", ""))
                        .addHeader("appId", preferences.getString("appId", ""))
                        .get()
                        .build();

               resp = client.newCall(request).execute();


                // Only a 200 status has its body parsed as group data.
                if (resp != null && resp.code() == 200) {

                    try {
                        final String res = resp.body().string();

                        JSONObject respObject = new JSONObject(res);

                        // Cleared before parsing, so after any 200 response the map holds at most
                        // this one group, or nothing if parsing throws partway.
                        ConstantProvider.singleGrouInfoMap.clear();

                        // PARSE DATA
                        JSONObject groupDataObject = respObject.getJSONObject("groupData");

                        // getString and getLong throw when a key is missing; the catch below
                        // records the exception and no screen or message follows.
                        String groupName = groupDataObject.getString("grpName");
                        String groupDesc = groupDataObject.getString("desc");
                        long groupTime = groupDataObject.getLong("time");
                        final String gid = groupDataObject.getString("gid");

                        JSONArray memberArray = groupDataObject.getJSONArray("members");
                        List<FetchMember> memberList = new ArrayList<>();
                        List<FetchMember> adminList = new ArrayList<>();

                        // Name resolution for each member: if the uid is in uidMap and its phone
                        // id is in phoneMap, the name is the contact's display name, else the
                        // phone's first name, else the server name. If the uid is known but the
                        // phone id is not, the name becomes empty; an unknown uid keeps the server
                        // name unchanged.
                        for (int i = 0; i < memberArray.length(); i++) {
                            JSONObject memberObject = memberArray.getJSONObject(i);

                            String memberName = memberObject.getString("name");
                            String memberUid = memberObject.getString("uid");

                            if (ContactsLoaderDB.uidMap.containsKey(memberUid)) {

                                UidDataClass uiddata = ContactsLoaderDB.uidMap.get(memberUid);
                                if (ContactsLoaderDB.phoneMap.containsKey(String.valueOf(uiddata.getPhoneId()))) {
                                    Phone phone = ContactsLoaderDB.phoneMap.get(String.valueOf(uiddata.getPhoneId()));

                                    String dispJoil = "";

                                    if (ContactsLoaderDB.userDetailsMap.containsKey(phone.getUserId())) {
                                        dispJoil = ContactsLoaderDB.userDetailsMap.get(phone.getUserId()).getDisplayName().trim();
                                    }

                                    if (dispJoil.isEmpty())
                                        dispJoil = phone.getFirstName().trim();

                                    if (dispJoil.isEmpty())
                                        dispJoil = memberName.trim();

                                    memberName = dispJoil;
                                } else {
                                    memberName = "";
                                }

                            }

                            // Members keep the server's array order.
                            FetchMember member = new FetchMember(memberName, memberUid);

                            memberList.add(member);

                        }

                        JSONArray adminArray = groupDataObject.getJSONArray("admins");

                        // Admins get the same name resolution as members.
                        for (int i = 0; i < adminArray.length(); i++) {
                            JSONObject adminObject = adminArray.getJSONObject(i);

                            String adminName = adminObject.getString("name");
                            String adminUid = adminObject.getString("uid");
                            if (ContactsLoaderDB.uidMap.containsKey(adminUid)) {

                                UidDataClass uiddata = ContactsLoaderDB.uidMap.get(adminUid);
                                if (ContactsLoaderDB.phoneMap.containsKey(String.valueOf(uiddata.getPhoneId()))) {
                                    Phone phone = ContactsLoaderDB.phoneMap.get(String.valueOf(uiddata.getPhoneId()));

                                    String dispJoil = "";

                                    if (ContactsLoaderDB.userDetailsMap.containsKey(phone.getUserId())) {
                                        dispJoil = ContactsLoaderDB.userDetailsMap.get(phone.getUserId()).getDisplayName().trim();
                                    }

                                    if (dispJoil.isEmpty())
                                        dispJoil = phone.getFirstName().trim();

                                    if (dispJoil.isEmpty())
                                        dispJoil = adminName.trim();

                                    adminName = dispJoil;
                                } else {
                                    adminName = "";
                                }

                            }
                            FetchMember admin = new FetchMember(adminName, adminUid);

                            adminList.add(admin);

                        }

                        // Assembles the parsed group, including the creation time read from
                        // "time".
                        final FetchGroupData fetchGroupData = new FetchGroupData();

                        fetchGroupData.setGroupName(groupName);
                        fetchGroupData.setGroupDesc(groupDesc);
                        fetchGroupData.setGid(gid);
                        fetchGroupData.setMemberList(memberList);
                        fetchGroupData.setAdminList(adminList);
                        fetchGroupData.setTime(groupTime);

                        // The gid put into the intent below is the key of this entry.
                        ConstantProvider.singleGrouInfoMap.put(gid, fetchGroupData);

                        // Starting an activity is posted to the main thread; this screen stays
                        // open, so returning from the invitation screen comes back here.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                Intent intent = new Intent(JoinCircleActivity.this, InvitationCircleActivity.class);
                                intent.putExtra("gid", gid);
                                intent.putExtra("code", groupCode);
                                startActivity(intent);

                            }
                        });
                    } catch (Exception e) {
                        ApplicationLoader.trackException(e);
                        e.printStackTrace();
                    }

                } else {
                    // A 401 status sends the user to the login screen.
                    if (resp != null && resp.code() == 401) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UtilsMethod.goLoginScreen(JoinCircleActivity.this);
                            }
                        });

                    } else if (resp != null && resp.code() == 400) {

                        // The error body is read on the worker thread and parsed on the main
                        // thread; if it lacks an "error" key, the exception is printed and nothing
                        // is shown.
                        final String errorBody = resp.body().string();

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {

                                    JSONObject jObject = new JSONObject(errorBody);

                                    String errorMsg = jObject.getString("error");

                                    UtilsFunctions.popup(JoinCircleActivity.this, errorMsg);

                                } catch (Exception e) {
                                    e.printStackTrace();

                                }

                            }
                        });


                    } else {
                        // Any other status shows the generic retry toast.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(JoinCircleActivity.this, getString(R.string.requestFailedPleaseTryAgain),Toast.LENGTH_SHORT).show();
                            }
                        });


                    }

                }

            } catch (Exception e) {
                // Network failures and timeouts end here: a retry toast is posted and the method
                // returns without reaching the close below.
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(JoinCircleActivity.this, getString(R.string.requestFailedPleaseTryAgain),Toast.LENGTH_SHORT).show();
                    }
                });
                return null;
            }
            // Closes the response after the status handling above has finished.
            try {
                if (resp != null) {
                    resp.close();
                }
            } catch (Exception e) {
                e.getStackTrace();
            }

            return null;
        }
    }

}
