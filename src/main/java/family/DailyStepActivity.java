/*
 * Shows each group member's step count for one day at a time, with the day's goal, using counts
 * fetched from the server. onCreate asks for today, and the left and right arrows ask for the day
 * before or after the one shown. GetStepsReport fetches a day's JSON in the background and caches
 * it in mapOfServer under that day's start-of-day Date. It then moves currentDate to that key and
 * calls loadData on the UI thread, which rebuilds the list from the database members and the
 * cached JSON. While bound to TrackerService between onResume and onStop, the activity is the
 * service's step callback, so refreshList can redraw the list.
 */
package family;

import DataTypes.FetchSteps;

import Interfaces.CallbacksForStepsDaily;

import adapters.StepsAdapter;

import android.annotation.TargetApi;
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import services.TrackerService;

import utils.ApplicationLoader;
import utils.ConnectionDetector;
import utils.ConstantProvider;
import utils.UtilsFunctions;
import utils.UtilsMethod;

public class DailyStepActivity extends AppCompatActivity implements CallbacksForStepsDaily {

    private TextView goalofday, changeDate;
    private ListView listview;
    private List<FetchSteps> mList;
    private StepsAdapter stepsAdapter;
    private DBHelper mydb;
    private ProgressDialog pDialog;
    /**
     * Formats the label as weekday, abbreviated month, day number and year in the default locale.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("E, MMM d yyyy");
    /**
     * The day being shown. It starts as the current moment and is later set only to a start-of-day
     * Date, which matches the mapOfServer key that loadData looks up.
     */
    private Date currentDate;
    private ImageView arrorLeft, arrorRight;
    /**
     * Server responses keyed by start-of-day Date. It is written on the background thread and read
     * in loadData. Entries are never removed, so going back to a day reuses its JSON without a
     * request.
     */
    private Map<Date, JSONObject> mapOfServer = new HashMap<>();
    /**
     * Keeps the last goal read from any response, so a day whose JSON has a null goal shows the
     * goal of an earlier day.
     */
    private int goalOfDay;
    private TrackerService trackerService;
    /**
     * bound is true from onServiceConnected until disconnect or onStop. bindRequested records that
     * bindService returned true, so unbindService is only called for a bind that was accepted.
     */
    private boolean bound = false;
    private boolean bindRequested = false;
    private SharedPreferences preferences;

    private void doBindService() {
        // If bindService returns false, bindRequested stays false and the next onResume tries
        // again.
        bindRequested = bindService(new Intent(this, TrackerService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * list holds the day's start and end as built by setStartAndEndDateOfDay. Offline, a popup is
     * shown. An empty uid returns without any message.
     */
    private void getDataFromServer(List<Date> list, boolean initialLoad) {
        if(ConnectionDetector.isOnline()) {
            if(!preferences.getString("uid", "").isEmpty()) {
                // GetStepsReport moves currentDate to the start of the requested day only when it
                // shows that day, so loadData finds the cache entry, which is keyed by that same
                // start-of-day Date. Offline, without a uid, or when the fetch fails, currentDate
                // is left unchanged and the arrows step from the day already shown.
                new GetStepsReport(list, initialLoad).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            }else
                return;
        }else
            UtilsFunctions.popup(this, getResources().getString(R.string.no_internet));
    }

    private Date getNextDate(Date date) {
        // Calendar.add on DATE moves one calendar day in the default time zone and keeps the time
        // of day, so a day that crosses a daylight-saving change still lands on the same clock
        // time.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, 1);
        Date nextDate = calendar.getTime();
        return nextDate;
    }

    private Date getPreviousDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, -1);
        Date previousDate = calendar.getTime();
        return previousDate;
    }

    /**
     * Reduces Date.compareTo to -1, 0 or 1. A null on either side gives -1, the same result as
     * "first is earlier".
     */
    public int compareTwoDates(Date firstDate, Date secondDate) {
        int result;
        if(firstDate == null || secondDate == null) {
            result = -1;
        }else {
            int compare = firstDate.compareTo(secondDate);
            if(compare > 0) {
                result = 1;
            }else if(compare < 0) {
                result = -1;
            }else {
                result = 0;
            }
        }
        return result;
    }

    /**
     * Touches views, so it must run on the UI thread; both callers post it there. It rebuilds the
     * whole list for currentDate.
     */
    public void loadData(final boolean initialLoad) {
        mList = new ArrayList<>();
        Date todayDate = new Date();
        // The right arrow is shown only when now is after currentDate plus one day. For example,
        // with yesterday at 00:00, next is today at 00:00, which is earlier than now, so the arrow
        // is visible. With today at 00:00, next is tomorrow, so it is hidden.
        int result = compareTwoDates(todayDate, getNextDate(currentDate));
        if(result > 0) {
            arrorRight.setVisibility(View.VISIBLE);
        }else {
            arrorRight.setVisibility(View.GONE);
        }
        List<Date> datesList = setStartAndEndDateOfDay(currentDate);
        // If the shown day ends after now, the shown day is today and the label reads "Today".
        // Otherwise the label is the formatted start of the day.
        int result1 = compareTwoDates(datesList.get(1), todayDate);
        if(result1 > 0) {
            changeDate.setText("Today");
        }else {
            String start = dateFormat.format(datesList.get(0).getTime());
            String end = dateFormat.format(datesList.get(1).getTime());
            changeDate.setText(start);
        }
        mList = new ArrayList<FetchSteps>();
        // One row per member of the group id stored in preferences. The name comes from uidMap
        // through the phone id to userDetailsMap's display name, then the phone's first name. If
        // the uid is missing from uidMap, userDataMap's user name is used, otherwise the name is
        // empty.
        Cursor c = mydb.getMember(preferences.getString("groupGid",""));
        while(c.moveToNext()) {
            String uid = c.getString(c.getColumnIndex("member_uid"));
            String name = "";
            if(ContactsLoaderDB.uidMap.containsKey(uid)) {
                UidDataClass uidObj = ContactsLoaderDB.uidMap.get(uid);
                if(ContactsLoaderDB.phoneMap.containsKey(String.valueOf(uidObj.getPhoneId()))) {
                    Phone phone = ContactsLoaderDB.phoneMap.get(String.valueOf(uidObj.getPhoneId()));
                    if(ContactsLoaderDB.userDetailsMap.containsKey(phone.getUserId())) {
                        name = ContactsLoaderDB.userDetailsMap.get(phone.getUserId()).getDisplayName().trim();
                    }
                    // fall back to the contact's first name when there is no display name
                    if(name.isEmpty()) {
                        name = phone.getFirstName().trim();
                    }
                }
            }else if(ContactsLoaderDB.userDataMap.containsKey(uid)) {
                String number = ContactsLoaderDB.userDataMap.get(uid).getUserName();
                name = number;
            }
            int stepCount = 0;
            // Counts exist only when the day is cached. The first activityData entry whose uid
            // equals the member's uid wins. Any JSON error sets that member's count to 0.
            if(mapOfServer.containsKey(currentDate)) {
                try{
                    JSONObject jsonObject = mapOfServer.get(currentDate);
                    if (!jsonObject.isNull("goal")) {
                        goalOfDay = jsonObject.getInt("goal");
                        // loadData already runs on the UI thread, so runOnUiThread runs this at
                        // once.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                goalofday.setText("Goal of day: " + goalOfDay + " steps");
                            }
                        });
                    }
                    if (!jsonObject.isNull("activityData")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("activityData");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject singleObject = jsonArray.getJSONObject(i);
                            String jsonUid = singleObject.getString("uid");
                            final int jsonStepCount = singleObject.getInt("stepCount");
                            if (uid.compareTo(jsonUid) == 0) {
                                stepCount = jsonStepCount;
                                break;
                            }
                        }
                    }
                }catch (Exception e) {
                    stepCount = 0;
                }
            }
            FetchSteps fetchSteps = new FetchSteps(uid, stepCount, name);
            mList.add(fetchSteps);
        }
        c.close();
        stepsAdapter = null;
        // A new adapter is built for every load and given the current goal, so rows are drawn
        // against the goal that was just read.
        stepsAdapter = new StepsAdapter(this, mList, false, initialLoad);
        stepsAdapter.goal = goalOfDay;
        listview.setAdapter(stepsAdapter);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These preferences supply uid, appId and groupGid to the request and to the member query.
        preferences = ApplicationLoader.applicationContext.getSharedPreferences("TrackerConfiq", MODE_PRIVATE);
        setContentView(R.layout.activity_daily_step);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar_transparent);
        if (Build.VERSION.SDK_INT >= 21) {
            Window w = getWindow();
            w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        mydb = DBHelper.getInstance(this);
        // Reloads the contact caches from the database when their sizes differ from the stored
        // counts, so the name lookups in loadData find entries.
        if (mydb.getUserDetailsCount() != ContactsLoaderDB.userDetailsMap.size() || mydb
                .getUserPhoneCount() != ContactsLoaderDB.phoneMap.size()) {
            ContactLoader.loadFrmDB(this);
            ContactLoader.loadUserDataMap();
        }
        // Refills ContactLoader's list data when any of these ConstantProvider collections is
        // empty.
        if (ConstantProvider.addressMap.isEmpty() || ConstantProvider.bussinessMap
                .isEmpty() || ConstantProvider.arrBuss.isEmpty() || ConstantProvider.categoryMap
                .isEmpty() || ConstantProvider.subCategoryMap.isEmpty()) {
            ContactLoader.callDataForList();
        }
        toolbar.setNavigationIcon(R.drawable.back_btn);
        toolbar.setTitle(getString(R.string.steps));
        setSupportActionBar(toolbar);
        TextView doneBtn = (TextView)toolbar.findViewById(R.id.done);
        doneBtn.setVisibility(View.GONE);
        listview = (ListView) findViewById(R.id.listview);
        changeDate = (TextView)findViewById(R.id.changeDate);
        arrorLeft = (ImageView)findViewById(R.id.arrorLeft);
        arrorRight = (ImageView)findViewById(R.id.arrorRight);
        goalofday = (TextView)findViewById(R.id.goalofday);
        currentDate = new Date(System.currentTimeMillis());
        // Loads today first. currentDate is then replaced by today's start-of-day once that day
        // is shown.
        getDataFromServer(setStartAndEndDateOfDay(currentDate), true);
        arrorLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps from currentDate. The progress dialog is not cancelable and covers the
                // arrows while a request runs.
                Date previousDate = getPreviousDate(currentDate);
                List<Date> list = setStartAndEndDateOfDay(previousDate);
                getDataFromServer(list, false);
            }
        });
        arrorRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Date nextDate = getNextDate(currentDate);
                List<Date> list = setStartAndEndDateOfDay(nextDate);
                getDataFromServer(list, false);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_plane, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder iBinder) {
            try {
                // Casts the binder to TrackerService's LocalBinder. Registering this activity lets
                // the service call refreshList.
                trackerService = ((TrackerService.LocalBinder)iBinder).getService();
                bound = true;
                trackerService.setCallbacksForStepsDaily(DailyStepActivity.this);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            trackerService = null;
            bound = false;
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Binds only when no accepted bind is pending, which pairs each bind with the unbind in
        // onStop.
        if (!bindRequested) {
            doBindService();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (bindRequested) {
            unbindService(serviceConnection);
            bindRequested = false;
        }
        // Clears the callback so the service no longer calls refreshList on a stopped activity.
        if(bound) {
            trackerService.setCallbacksForStepsDaily(null);
            trackerService = null;
            bound = false;
        }
    }

    /**
     * A raw AsyncTask. onPreExecute and onPostExecute run on the UI thread, and fetchSteps runs on
     * the executor thread.
     */
    private class GetStepsReport extends AsyncTask {

        final List<Date> dates;
        final boolean initialLoad;

        public GetStepsReport(List<Date> dates, boolean initialLoad) {
            this.dates = dates;
            this.initialLoad = initialLoad;
        }

        protected String fetchSteps(String... params) {

            final long startDate = dates.get(0).getTime();
            final long endDate = dates.get(1).getTime();
            // On a cache hit there is no request. currentDate moves to the cached day and the list
            // reloads, but the dialog from onPreExecute is still shown briefly and dismissed in
            // onPostExecute.
            if(mapOfServer.containsKey(dates.get(0))) {
                currentDate = dates.get(0);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadData(initialLoad);
                    }
                });
                return null;
            }
            // startTime and endTime are the day bounds in epoch milliseconds, and gd is the group
            // id. The uid and appId headers identify the caller.
            String serverUrl = ApplicationLoader.getLink() +
                    "activity/step?startTime=" + startDate + "&endTime=" + endDate + "&t=1&gd=" + preferences
                    .getString("groupGid", "");
            OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS);
            // A new client per request, with 120-second connect, write and read timeouts.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();
            Request request = new Request.Builder()
                    .url(serverUrl)
                    .addHeader("uid", preferences.getString("uid", ""))
                    .addHeader("appId", preferences.getString("appId", ""))
                    .get()
                    .build();
            Response response = null;
            try {
                // An IOException leaves response null, so the flow falls through to the failure
                // toast.
                response = client.newCall(request).execute();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // On 200, currentDate and the cache are set before loadData is posted, so loadData
            // finds the entry. A body or parse error is reported to trackException and shows no
            // toast, and currentDate stays unchanged.
            if(response != null && response.code() == 200) {
                try {
                    String responseString = response.body().string();
                    JSONObject jsonObject = new JSONObject(responseString);
                    currentDate = dates.get(0);
                    mapOfServer.put(dates.get(0), jsonObject);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadData(initialLoad);
                        }
                    });
                } catch (Exception e) {
                    ApplicationLoader.trackException(e);
                    e.printStackTrace();
                }
            }else if(response != null && response.code() == 401) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UtilsMethod.goLoginScreen(DailyStepActivity.this);
                    }
                });
            }else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(DailyStepActivity.this, getString(R.string.requestFailedPleaseTryAgain), Toast.LENGTH_SHORT).show();
                    }
                });
            }
            // Closes the response to release its connection, on every status, including after the
            // body has been read.
            if(response != null)
                response.close();
            return null;
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected void dismissProgress(String result) {
            try {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The task is started with a String[] array, so the varargs array is a String[] at
            // runtime and this cast holds.
            return fetchSteps((String[]) params);
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        @Override
        protected void onPostExecute(Object result) {
            dismissProgress((String) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Replaces pDialog on each request. The dialog is made non-cancelable so it cannot
                // be dismissed before onPostExecute.
                pDialog = new ProgressDialog(DailyStepActivity.this, R.style.MyAppDialog);
                pDialog.setIndeterminate(true);
                pDialog.setCancelable(false);
                pDialog.setMessage(DailyStepActivity.this.getString(R.string.pleaseWait));
                pDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void refreshList() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(stepsAdapter != null)
                    stepsAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Returns the date's day bounds in the default time zone: 00:00:00.000 first and 23:59:59.999
     * second. Any moment in the same day gives an equal start Date, which is why the start can
     * serve as the mapOfServer key.
     */
    public List<Date> setStartAndEndDateOfDay(Date date) {
        List<Date> list = new ArrayList<>();
        Calendar startCal = Calendar.getInstance();
        Calendar endCal = Calendar.getInstance();
        startCal.setTime(date);
        startCal.set(Calendar.HOUR_OF_DAY, 0);
        startCal.set(Calendar.MINUTE, 0);
        startCal.set(Calendar.SECOND, 0);
        startCal.set(Calendar.MILLISECOND, 0);
        Date startTime = new Date(startCal.getTimeInMillis());
        list.add(startTime);
        endCal.setTime(date);
        endCal.set(Calendar.HOUR_OF_DAY, 23);
        endCal.set(Calendar.MINUTE, 59);
        endCal.set(Calendar.SECOND, 59);
        endCal.set(Calendar.MILLISECOND, 999);
        Date endTime = new Date(endCal.getTimeInMillis());
        list.add(endTime);
        return list;
    }
}
