/*
 * Shows a group's step goal for today and each member's step count for today. onCreate refreshes
 * the contact and category caches when they look stale, then loadData reads the stored goal and
 * the member list from the local database, builds the list adapter and starts GetStepData to fetch
 * today's goal and counts from the server. Tapping the set-goal link opens a dialog whose value
 * AddStepsApi posts to the server, then stores locally and shows in the header. Per-member counts
 * live in the static stepsMap keyed by member uid, and totalStep holds the goal. While the
 * activity is resumed it binds to TrackerService and registers itself as the step callback, so the
 * service can call refreshList; onStop undoes both.
 */
package family;

import DataTypes.FetchStepOwn;
import DataTypes.FetchSteps;

import Interfaces.CallbacksForSteps;

import adapters.StepsAdapter;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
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
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.lang3.time.DateUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import services.TrackerService;

import utils.ApplicationLoader;
import utils.ConnectionDetector;
import utils.ConstantProvider;
import utils.UtilsFunctions;
import utils.UtilsMethod;

/**
 * Implements CallbacksForSteps so that the bound TrackerService can ask it to redraw the list
 * through refreshList.
 */
public class StepActivity extends AppCompatActivity implements CallbacksForSteps {
    private TextView tv_setAGoal, txt_todayGoal;
    private ListView listview;
    private StepsAdapter stepsAdapter;
    private Dialog nameDialog;
    private TextView tv_previousHistory;

    private ProgressDialog pDialog;
    private SharedPreferences preferences;
    /**
     * Member uid to today's step count. It is cleared in onCreate and seeded with 0 for every
     * member in loadData, and GetStepData overwrites only uids already present. Being static, it
     * is shared with any code that reads StepActivity.stepsMap.
     */
    public static Map<String, Integer> stepsMap = new HashMap<>();
    private DBHelper mydb;
    private List<FetchSteps> mList;
    /**
     * Today's goal. It is reset to 0 in onCreate, then set from the stored step row, the server
     * fetch or a successful goal update, and it is both shown in txt_todayGoal and prefilled into
     * the goal dialog.
     */
    public static int totalStep=0;
    /**
     * Stays null until a stored step row or a server response gives the group's current activity.
     * Its start time decides whether AddStepsApi asks for a new activity, and its id is sent when
     * it is above 0.
     */
    private FetchStepOwn fetchStepOwn = null;
    private TrackerService trackerService;
    /**
     * True only between onServiceConnected and either a disconnect or onStop, so it guards every
     * use of trackerService.
     */
    private boolean bound = false;
    /**
     * Holds what bindService returned; while true, unbindService must still be called, even if
     * onServiceConnected never ran.
     */
    private boolean bindRequested = false;

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This preferences file supplies groupGid, uid, appId and stepCount, which are read all
        // through the activity and both tasks.
        preferences = ApplicationLoader.applicationContext.getSharedPreferences("TrackerConfiq", MODE_PRIVATE);
        setContentView(R.layout.activity_step);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_transparent);
        // From Lollipop on, the content is laid out behind the status bar with stable insets.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        mydb = DBHelper.getInstance(this);
        /********************Load Contacts******************/
        if (mydb.getUserDetailsCount() != ContactsLoaderDB.userDetailsMap.size() || mydb.getUserPhoneCount() != ContactsLoaderDB.phoneMap.size()) {
            ContactLoader.loadFrmDB(this);
            ContactLoader.loadUserDataMap();
        }
        // Cleared before loadData seeds it again, so counts from a group viewed earlier do not
        // linger.
        stepsMap.clear();
        /**************Load Categories*********************/
        if (ConstantProvider.addressMap.isEmpty() || ConstantProvider.bussinessMap.isEmpty() || ConstantProvider.arrBuss.isEmpty() || ConstantProvider.categoryMap.isEmpty() || ConstantProvider.subCategoryMap.isEmpty()) {
            ContactLoader.callDataForList();
        }
        TextView done = (TextView) toolbar.findViewById(R.id.done);
        done.setVisibility(View.GONE);
        toolbar.setNavigationIcon(R.drawable.back_btn);
        toolbar.setTitle(getString(R.string.steps));
        setSupportActionBar(toolbar);
        // Reset before loadData, so a group with no stored step row shows "Today's Goal: 0".
        totalStep=0;
        tv_setAGoal = (TextView) findViewById(R.id.tv_setAGoal);
        listview = (ListView) findViewById(R.id.listview);
        tv_previousHistory = (TextView) findViewById(R.id.tv_previousHistory);
        txt_todayGoal = (TextView) findViewById(R.id.txt_todayGoal);
        // Must run after listview is found, because loadData sets the adapter on it.
        loadData();
        // The set-goal link is hidden when getAdminAvailable returns 0 for this uid and group, so
        // only users for whom it is non-zero can open the goal dialog.
        if (mydb.getAdminAvailable(preferences.getString("groupGid", ""), preferences.getString("uid", "")) == 0) {
            tv_setAGoal.setVisibility(View.GONE);
        }
        // Shows the goal from the database at once; GetStepData replaces it on the UI thread when
        // its response arrives.
        txt_todayGoal.setText("Today's Goal: " + totalStep);
        tv_setAGoal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showdialogName();
            }
        });
        tv_previousHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent1 = new Intent(StepActivity.this, DailyStepActivity.class);
                startActivity(intent1);
            }
        });
    }

    private void doBindService() {
        Intent intent = new Intent(this, TrackerService.class);
        // A true result means a bind is pending or held, and onResume uses that to avoid binding
        // twice.
        bindRequested = bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // Bound to TrackerService: cast the IBinder and get the service instance
            TrackerService.LocalBinder binder = (TrackerService.LocalBinder) service;
            try {
                // getService is declared to throw RemoteException; if it does, trackerService is
                // not set and bound stays false, so no callback is registered.
                trackerService = binder.getService();
                bound = true;
                // From here on the service can call refreshList on this activity until onStop
                // clears the callback.
                trackerService.setCallbacksSteps(StepActivity.this);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Android calls this only when the service's process dies unexpectedly, not on
            // unbindService. bindRequested stays true here, so the binding is still undone in
            // onStop.
            trackerService = null;
            bound = false;
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only the home item is handled in onOptionsItemSelected; other items fall through to the
        // default handling.
        getMenuInflater().inflate(R.menu.menu_plane, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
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
        // Binds on resume unless a bind is already pending or held. bound stays false until onServiceConnected runs.
        if (!bindRequested) {
            doBindService();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unbinding here and resetting bindRequested lets the next onResume bind again.
        if (bindRequested) {
            unbindService(serviceConnection);
            bindRequested = false;
        }
        // The callback is cleared before the reference is dropped, so the service no longer calls
        // into a stopped activity.
        if (bound) {
            trackerService.setCallbacksSteps(null); // unregister
            trackerService = null;
            bound = false;
        }
    }

    /**
     * Builds the screen state in three steps: the group's stored goal row, then the member list
     * with display names, then, when online and a uid is stored, an asynchronous fetch of today's
     * counts. It can run again from GetStepData when the server reports a zero goal.
     */
    private void loadData() {
        Cursor dbRes = mydb.getStep(preferences.getString("groupGid", ""));
        // Only the first row is read when the group has several step rows.
        if (dbRes.getCount() > 0) {
            dbRes.moveToFirst();
            long activityId = dbRes.getLong(dbRes.getColumnIndex("step_activity_id"));
            int activityType = dbRes.getInt(dbRes.getColumnIndex("step_activity_type"));
            long sTime = dbRes.getLong(dbRes.getColumnIndex("step_startTime"));
            long eTime = dbRes.getLong(dbRes.getColumnIndex("step_endTime"));
            int tGoal = dbRes.getInt(dbRes.getColumnIndex("step_goal"));
            totalStep = tGoal;
            fetchStepOwn = new FetchStepOwn();
            fetchStepOwn.setActivityId(activityId);
            fetchStepOwn.setActivityType(activityType);
            fetchStepOwn.setStartTime(sTime);
            fetchStepOwn.setEndTime(eTime);
            fetchStepOwn.setGoal(tGoal);
        }
        dbRes.close();
        //Get Members Details From DB
        mList = new ArrayList<>();
        dbRes = mydb.getMember(preferences.getString("groupGid", ""));
        while (dbRes.moveToNext()) {
            String memUid = dbRes.getString(dbRes.getColumnIndex("member_uid"));
            // Seeding each member with 0 is what lets GetStepData update only uids that belong to
            // this group.
            stepsMap.put(memUid, 0);
            // Names are resolved in this order: uidMap to phoneMap to the userDetailsMap display
            // name, falling back to the phone's first name when that is blank. Failing that, the
            // userDataMap user name is used. Otherwise the name stays empty.
            String fullName = "";
            if (ContactsLoaderDB.uidMap.containsKey(memUid)) {
                UidDataClass uidDataClass = ContactsLoaderDB.uidMap.get(memUid);
                // phoneMap is keyed by the phone id as a string.
                if (ContactsLoaderDB.phoneMap.containsKey(String.valueOf(uidDataClass.getPhoneId()))) {
                    Phone phone = ContactsLoaderDB.phoneMap.get(String.valueOf(uidDataClass.getPhoneId()));
                    if (ContactsLoaderDB.userDetailsMap.containsKey(phone.getUserId()))
                        fullName = ContactsLoaderDB.userDetailsMap.get(phone.getUserId()).getDisplayName().trim();
                    if (fullName.isEmpty())
                        fullName = phone.getFirstName().trim();
                }
            } else if (ContactsLoaderDB.userDataMap.containsKey(memUid)) {
                fullName = ContactsLoaderDB.userDataMap.get(memUid).getUserName();
            }
            FetchSteps fetchSteps = new FetchSteps(memUid, 0, fullName);
            mList.add(fetchSteps);
        }
        dbRes.close();

        // Replaces any earlier adapter, for example when loadData runs again after a zero-goal
        // response.
        stepsAdapter = null;
        stepsAdapter = new StepsAdapter(this, mList, true, false);
        listview.setAdapter(stepsAdapter);
        //Load step Data
        if (ConnectionDetector.isOnline()) {
            if (!preferences.getString("uid", "").isEmpty()) {
                // The fetch window is today, from UtilsMethod's start-of-day to its end-of-day for
                // the current time.
                long startTime = UtilsMethod.atStartOfDay(new Date(System.currentTimeMillis()));
                long endTime = UtilsMethod.atEndOfDay(new Date(System.currentTimeMillis()));
                // The thread pool executor lets this task run alongside other AsyncTasks instead
                // of queueing behind them. The empty String[] is what doInBackground casts its
                // params to.
                new GetStepData(startTime,endTime).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            }
        } else {
            UtilsFunctions.popup(this, getResources().getString(R.string.no_internet));
        }
    }

    /**
     * Builds a new goal dialog on every tap, prefilled with the current goal.
     */
    private void showdialogName() {
        nameDialog = new Dialog(StepActivity.this, R.style.MyAppDialog);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View converView = inflater.inflate(R.layout.popup_setgoal, null, false);
        nameDialog.setContentView(converView);
        nameDialog.setCancelable(true);
        TextView btncancel = (TextView) nameDialog.findViewById(R.id.tv_cancel);
        TextView btn_okay = (TextView) nameDialog.findViewById(R.id.tv_done);
        btncancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Any exception from dismiss is ignored.
                    nameDialog.dismiss();
                } catch (Exception e) {
                }
            }
        });
        final EditText name = (EditText) nameDialog.findViewById(R.id.etsetGoal);
        // Prefills the current goal as text, for example "5000", or "0" when no goal is known.
        name.setText(""+totalStep);
        btn_okay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String price = name.getText().toString().trim();
                // Empty input, and input that is not an int, is rejected here.
                if (price.isEmpty()) {
                    Toast.makeText(StepActivity.this, getString(R.string.pleaseFillFirst), Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    // The value is parsed only to validate it. Text like "12a", or a value outside
                    // int range such as 3000000000, is rejected with the same toast.
                    Integer.parseInt(price);
                } catch (NumberFormatException e) {
                    Toast.makeText(StepActivity.this, getString(R.string.pleaseFillFirst), Toast.LENGTH_SHORT).show();
                    return;
                }
                // When offline, or when no uid is stored, the dialog stays open and no request is
                // sent.
                if (ConnectionDetector.isOnline()) {
                    if (!preferences.getString("uid", "").isEmpty()) {
                        nameDialog.dismiss();
                        // Passing false lets postSteps choose between a new activity and an update
                        // from fetchStepOwn.
                        new StepActivity.AddStepsApi(price,false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                    }
                } else {
                    UtilsFunctions.popup(StepActivity.this, getResources().getString(R.string.no_internet));
                }
            }
        });
        nameDialog.show();
    }

    /**
     * Posts a new step goal. onPreExecute shows the shared progress dialog, doInBackground sends
     * the request and applies the result, and onPostExecute dismisses the dialog.
     */
    private class AddStepsApi extends AsyncTask {
        String goal;
        /**
         * When true, the request always asks for a new activity, whatever fetchStepOwn holds.
         */
        boolean ignoreExisting;
        public AddStepsApi(String goal,boolean ignoreExisting) {
            this.goal = goal;
            this.ignoreExisting = ignoreExisting;
        }

        protected String postSteps(String... strings) {
            // A new activity is requested unless a stored activity started on the same calendar
            // day as now. For example, a stored start of yesterday gives isNew true, while one
            // from this morning gives an update.
            boolean isCreateNew = true;
            if(ignoreExisting){
                isCreateNew = true;
            } else if(fetchStepOwn == null || fetchStepOwn.getStartTime() <= 0){
                isCreateNew = true;
            } else if(DateUtils.isSameDay(new Date(fetchStepOwn.getStartTime()), new Date(System.currentTimeMillis()))){
                isCreateNew = false;
            } else {
                isCreateNew = true;
            }

            // The start time sent is always the start of today, whether the request creates or
            // updates.
            long startTime = UtilsMethod.atStartOfDay(new Date(System.currentTimeMillis()));
            JSONObject jsondata = new JSONObject();
            try {
                jsondata.put("gid", preferences.getString("groupGid", ""));
                jsondata.put("activityType", 1);
                jsondata.put("startTime", startTime);
                jsondata.put("goal", Integer.valueOf(goal));
                // The known activity id is sent even when isNew is set.
                if(fetchStepOwn != null && fetchStepOwn.getActivityId() > 0) {
                    jsondata.put("activityId", fetchStepOwn.getActivityId());
                }
                // The isNew key is present only when true; an update is sent without it.
                if(isCreateNew) {
                    jsondata.put("isNew", isCreateNew);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            String requestBody = jsondata.toString();
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody body = RequestBody.create(JSON, requestBody);
            String url = ApplicationLoader.getLink() + "group/activity/update";
            OkHttpClient.Builder httpClient = new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS);
            // Connect, write and read each wait up to 120 seconds on this background thread.
            OkHttpClient client = new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS).writeTimeout(120, TimeUnit.SECONDS).readTimeout(120, TimeUnit.SECONDS).build();
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("uid", preferences.getString("uid", ""))
                    .addHeader("appId", preferences.getString("appId", ""))
                    .post(body)
                    .build();
            Response response = null;
            try {
                // An IOException leaves response null, which leads to the failure toast below.
                response = client.newCall(request).execute();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (response != null && response.code() == 200) {
                try {
                    String result = response.body().string();
                    JSONObject resJobj = new JSONObject(result);
                    long activityId = 0L;
                    // The id comes from the response when present, otherwise from the stored
                    // activity, and is 0 if neither exists.
                    if (!resJobj.isNull("activityId")) {// When user  has update goal , it will send response back activityId
                        activityId = resJobj.getLong("activityId");
                    } else if(fetchStepOwn != null){
                        activityId =fetchStepOwn.getActivityId();
                    }
                    // For a new activity, every step row of the group is removed first. Together
                    // with the delete by activity id, this leaves a single row for this activity
                    // after the insert.
                    if(isCreateNew) {
                        mydb.deleteStepWithGid(preferences.getString("groupGid", ""));
                    }
                    // The goal string was validated as an int in the dialog before this task
                    // started.
                    totalStep = Integer.valueOf(goal);
                    mydb.deleteStepWithActivityIdAndGid(activityId, preferences.getString("groupGid", ""));
                    // The row is stored with activity type 1 and an end time of 0.
                    mydb.insertStep(activityId, preferences.getString("groupGid", ""), 1, startTime, 0L, Integer.valueOf(goal));
                    if (fetchStepOwn == null) {
                        fetchStepOwn = new FetchStepOwn();
                    }
                    fetchStepOwn.setActivityId(activityId);
                    fetchStepOwn.setActivityType(1);
                    fetchStepOwn.setStartTime(startTime);
                    fetchStepOwn.setEndTime(0L);
                    fetchStepOwn.setGoal(Integer.valueOf(goal));
                    // The view updates are posted to the main thread, because this code runs on
                    // the task's background thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            txt_todayGoal.setText("Today's Goal: " + totalStep);
                            if (stepsAdapter != null) {
                                stepsAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                } catch (Exception e) {
                    ApplicationLoader.trackException(e);
                    e.printStackTrace();
                }
            } else if (response != null && response.code() == 401) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UtilsMethod.goLoginScreen(StepActivity.this);
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(StepActivity.this, getString(R.string.requestFailedPleaseTryAgain), Toast.LENGTH_SHORT).show();
                    }
                });
            }
            // Closing the response releases its connection; a null response needs nothing.
            if (response != null)
                response.close();
            return null;
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected void dismissProgress(String result) {
            try {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The cast works because callers pass new String[0], so the varargs array's runtime
            // type is String[].
            return postSteps((String[]) params);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected void onPostExecute(Object s) {
            dismissProgress((String) s);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // pDialog is shared by both tasks, so a newer task replaces the reference held by
                // an older one.
                pDialog = new ProgressDialog(StepActivity.this, R.style.MyAppDialog);
                pDialog.setIndeterminate(true);
                pDialog.setCancelable(false);
                pDialog.setMessage(getString(R.string.pleaseWait));
                pDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches the group's goal and each member's step count for the given time window, then stores
     * the goal locally and fills stepsMap.
     */
    private class GetStepData extends AsyncTask {
        private long startTime;
        private long endTime;

        public GetStepData(long startTime,long endTime) {
            this.startTime = startTime;
            this.endTime =endTime;
        }

        protected String fetchSteps(String... strings) {
            String url = ApplicationLoader.getLink()
                    + "activity/step?startTime="+ startTime + "&endTime="+ endTime + "&t=1&gd="
                    + preferences.getString("groupGid", "");
            OkHttpClient.Builder httpClient = new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS);
            OkHttpClient client = new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS).writeTimeout(120, TimeUnit.SECONDS).readTimeout(120, TimeUnit.SECONDS).build();
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("uid", preferences.getString("uid", ""))
                    .addHeader("appId", preferences.getString("appId", ""))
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
                    String result = response.body().string();
                    JSONObject resJobj = new JSONObject(result);
                    // A response without activityId changes nothing: the goal, stored row and
                    // counts all stay as they were.
                    if (!resJobj.isNull("activityId")) {
                        long activityId = resJobj.getLong("activityId");
                        int goal = resJobj.getInt("goal");
                        totalStep = goal;
                        long sTime = resJobj.getLong("startTime");
                        long eTime = resJobj.getLong("endTime");
                        String createdBy = resJobj.getString("createdBy");
                        mydb.deleteStepWithActivityIdAndGid(activityId, preferences.getString("groupGid", ""));
                        // The row stores an end time of 0, while fetchStepOwn keeps the end time
                        // the server returned.
                        mydb.insertStep(activityId, preferences.getString("groupGid", ""), 1, sTime, 0L, goal);
                        if(fetchStepOwn == null){
                            fetchStepOwn = new FetchStepOwn();
                        }
                        fetchStepOwn.setActivityId(activityId);
                        fetchStepOwn.setActivityType(1);
                        fetchStepOwn.setStartTime(sTime);
                        fetchStepOwn.setEndTime(eTime);
                        fetchStepOwn.setGoal(goal);
                        JSONArray jsonArray = resJobj.getJSONArray("activityData");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject stepObjReader = jsonArray.getJSONObject(i);
                            String uidVal = stepObjReader.getString("uid");
                            int stepCount = stepObjReader.getInt("stepCount");
                            // The user's own count is written to preferences only while the stored
                            // stepCount is 0. For example, a stored 0 and a server 1200 stores
                            // 1200, but a stored 800 is kept.
                            if (uidVal.compareTo(preferences.getString("uid", "")) == 0 && preferences.getInt("stepCount", 0) == 0) {
                                ApplicationLoader.editSharedInt("stepCount", stepCount);
                            }
                            // Uids that are not members seeded in loadData are skipped.
                            if (stepsMap.containsKey(uidVal)) {
                                stepsMap.put(uidVal, stepCount);
                            }
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                txt_todayGoal.setText("Today's Goal: " + totalStep);
                                if (stepsAdapter != null) {
                                    stepsAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                        // For a zero goal, TrackerService.setStepsUpdate is called, the progress
                        // dialog is dismissed and loadData runs again on the UI thread; that run
                        // starts a new GetStepData when online.
                        if (goal == 0) {
                            TrackerService.setStepsUpdate(preferences.getString("groupGid", ""), preferences, mydb);
                            try {
                                if (pDialog != null && pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadData();
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    ApplicationLoader.trackException(e);
                    e.printStackTrace();
                }
            } else if (response != null && response.code() == 401) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UtilsMethod.goLoginScreen(StepActivity.this);
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(StepActivity.this, getString(R.string.requestFailedPleaseTryAgain), Toast.LENGTH_SHORT).show();
                    }
                });
            }
            if (response != null)
                response.close();
            return null;
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected void dismissProgress(String result) {
            try {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchSteps((String[]) params);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected void onPostExecute(Object s) {
            dismissProgress((String) s);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                pDialog = new ProgressDialog(StepActivity.this, R.style.MyAppDialog);
                pDialog.setIndeterminate(true);
                pDialog.setCancelable(false);
                pDialog.setMessage(getString(R.string.pleaseWait));
                pDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called through CallbacksForSteps; the redraw is posted to the UI thread so it works
     * whichever thread makes the call.
     */
    @Override
    public void refreshList() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (stepsAdapter != null) {
                    stepsAdapter.notifyDataSetChanged();
                }
            }
        });
    }
}
