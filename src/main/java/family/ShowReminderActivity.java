/*
 * Shows a two-tab screen of reminders: the reminders this user set for others, and the reminders
 * other members set for this user. Each tab fragment first fills its list from the local database
 * through DBHelper. When the device is online and a uid is stored, it then fetches from the server
 * on a background AsyncTask, stores reminders it did not already have, and merges them into the
 * list sorted by id, highest first. The code shares the "TrackerConfiq" preferences (uid,
 * groupGid, appId), the static contact maps in ContactsLoaderDB used to resolve sender names, and
 * the ConstantProvider flags that onResume reads and clears. Each fragment must run loadData
 * before its fetch, because the ids loadData records decide which server reminders are new.
 */
package family;

import DataTypes.FetchReminder;

import adapters.PopupAdapter;
import adapters.ReminderAdapter;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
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
import utils.UtilsFunctions;
import utils.UtilsMethod;

/**
 * Hosts the ViewPager with both reminder fragments. Before building the tabs, onCreate refreshes
 * the static contact and list caches when they look stale, and onResume asks a tab to reload when
 * another screen has set a ConstantProvider flag.
 */
public class ShowReminderActivity extends AppCompatActivity {
    /**
     * Holds the "TrackerConfiq" preferences once onCreate runs; each fragment opens the same file
     * separately.
     */
    SharedPreferences trackerPreferences;
    /**
     * DBHelper comes from getInstance. The activity uses it only in onCreate, to compare table row
     * counts with the sizes of the cached maps.
     */
    private DBHelper mydb;

    /**
     * The order of the addFrag calls sets the tab positions: position 0 is ReminderOthers and
     * position 1 is ReminderOwn. The limit of 2 keeps both fragments created while the pager is
     * shown, so onResume can reach either one through getFragments.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFrag(new ReminderOthers(), getString(R.string.forOthers));
        adapter.addFrag(new ReminderOwn(), getString(R.string.forU));
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(2);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_show_reminder);
        Toolbar toolbar = (Toolbar) findViewById(R.id.tabanim_toolbar);
        //begin: to override for 5.0 and up version
        if (Build.VERSION.SDK_INT >= 21) {
            View decor = getWindow().getDecorView();
            // On API 21 and up, the content is laid out as if the status bar were absent, and the
            // stable flag keeps that layout from shifting when system bars change.
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        //end: to override for 5.0 and up version

        trackerPreferences = ApplicationLoader.applicationContext.getSharedPreferences("TrackerConfiq", 0);


        mydb = DBHelper.getInstance(this);

        // The static maps count as stale when their sizes differ from the row counts in the
        // database. For example, 12 user-detail rows against 10 map entries triggers a reload from
        // the DB and a rebuild of the user data map. ReminderOwn relies on uidMap, phoneMap and
        // userDetailsMap to turn a uid into a display name.
        if (mydb.getUserDetailsCount() != ContactsLoaderDB.userDetailsMap.size()
                || mydb.getUserPhoneCount() != ContactsLoaderDB.phoneMap.size()) {
            ContactLoader.loadFrmDB(this);
            ContactLoader.loadUserDataMap();
        }


        // If any one of the five ConstantProvider collections is empty, callDataForList is asked
        // to fill them again. Non-empty collections are not checked for freshness.
        if (ConstantProvider.addressMap.isEmpty() || ConstantProvider.bussinessMap.isEmpty() || ConstantProvider.arrBuss.isEmpty()
                || ConstantProvider.categoryMap.isEmpty() || ConstantProvider.subCategoryMap.isEmpty()) {

            ContactLoader.callDataForList();
        }

        // The navigation icon reports its clicks as android.R.id.home, which onOptionsItemSelected
        // handles by finishing.
        toolbar.setNavigationIcon(R.drawable.back_btn);
        toolbar.setTitle(getString(R.string.reminder));

        setSupportActionBar(toolbar);

        final ViewPager viewPager = (ViewPager) findViewById(R.id.tabanim_viewpager);
        setupViewPager(viewPager);
        // Opens on position 0, the reminders this user set for others.
        viewPager.setCurrentItem(0);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabanim_tabs);
        if (tabLayout != null) {
            // Creates one tab per adapter page, titled from getPageTitle.
            tabLayout.setupWithViewPager(viewPager);
        }
        if (tabLayout != null) {
            // Selecting or reselecting a tab moves the pager to that tab's index, which matches
            // the order used in setupViewPager.
            tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                    viewPager.setCurrentItem(tab.getPosition());
                }

                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    viewPager.setCurrentItem(tab.getPosition());
                }
            });
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    // Add Fragments to Tabs
    class ViewPagerAdapter extends FragmentPagerAdapter {
        /**
         * These two lists run in parallel: index i in each belongs to the same page. addFrag is
         * the only method that adds to them, and it appends to both, so they stay the same length.
         */
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        private ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        /**
         * Call this only before the adapter is attached. getCount reads the list size, so adding a
         * fragment afterwards would change the page count without the pager being notified.
         */
        private void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance stored during setup. FragmentPagerAdapter asks for it only when
            // the manager holds no fragment for that position. The position must be less than
            // getCount.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Supplies the tab label that setupWithViewPager shows for each position.
            return mFragmentTitleList.get(position);
        }

    }

    //begin: options item selected menu option and action
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the inflated menu visible.
        getMenuInflater().inflate(R.menu.menu_plane, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar home id is handled here. Every other item goes to the default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
    //end: options item selected menu option and action

    @Override
    protected void onResume() {
        // The flags are static fields set elsewhere. Each flag is cleared before the refresh, so
        // one setting causes one reload.
        super.onResume();
        // A reminder edited in AlertActivity is listed again from the DB with its new values.
        if (ConstantProvider.editReminder) {
            ConstantProvider.editReminder = false;
            // Only a fragment the support manager currently holds is refreshed. If neither tab
            // fragment is held, the flag is still cleared.
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof ReminderOthers)
                    ((ReminderOthers) fragment).loadData();
            }
        }
        // A reminder another member set for this user (the "reminder" push) is fetched.
        if (ConstantProvider.addReminder) {
            ConstantProvider.addReminder = false;
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof ReminderOwn)
                    ((ReminderOwn) fragment).reload();
            }
        }
    }

    /**
     * Tab listing reminders that other members set for this user. Each row carries the sender's
     * name, looked up from the uid stored with the reminder.
     */
    public static class ReminderOwn extends Fragment {
        private ProgressBar progressBar;
        private DBHelper mydb;
        private List<FetchReminder> mList;
        private ReminderAdapter reminderAdapter;
        private RelativeLayout rl_noReminder;
        private TextView setReminder, txt_reminderMsg;
        private SharedPreferences preferences;
        private ListView list_showCate;
        /**
         * Ids already placed in mList from the database. GetReminderApi skips any server reminder
         * whose id is in this set, so it is neither listed twice nor written again. Nothing in
         * this class removes ids from the set.
         */
        private Set<Long> containSet = new HashSet<>();

        /**
         * Compares s2 to s1 so the larger id sorts first. For example, ids 5, 9 and 7 sort to 9,
         * 7, 5.
         */
        public Comparator<FetchReminder> idDescComparator = new Comparator<FetchReminder>() {

            @Override
            public int compare(FetchReminder s1, FetchReminder s2) {
                Long idName1 = s1.getReminderId();

                //descending order
                int i = Long.valueOf(s2.getReminderId()).compareTo(idName1);
                return i;
            }
        };

        /**
         * Fragments need an empty public constructor so the system can recreate them.
         */
        public ReminderOwn() {
        }

        /**
         * Builds a new list from getReminderForYou for the stored group and user, resolves each
         * sender name, and attaches a new ReminderAdapter. Any previous list and adapter are
         * replaced rather than cleared.
         */
        private void loadData() {
            mList = new ArrayList<>();

            // A missing key reads as an empty string and is passed to the query unchanged.
            String uid = preferences.getString("uid", "");
            String gid = preferences.getString("groupGid", "");

            Cursor cursor = mydb.getReminderForYou(gid, uid);
            while (cursor.moveToNext()) {

                String what = cursor.getString(cursor.getColumnIndex("reminder_what"));
                String loc_name = cursor.getString(cursor.getColumnIndex("reminder_location_name"));
                double lat = cursor.getDouble(cursor.getColumnIndex("reminder_latitude"));
                double lang = cursor.getDouble(cursor.getColumnIndex("reminder_longitude"));
                long time = cursor.getLong(cursor.getColumnIndex("reminder_time"));
                long reminderId = cursor.getLong(cursor.getColumnIndex("reminder_id"));
                String reminderUid = cursor.getString(cursor.getColumnIndex("reminder_uid"));
                // Name lookup chain: reminder_uid goes to uidMap, then the phone id (as a string
                // key) to phoneMap, then the user id to userDetailsMap's display name, with the
                // phone's first name as a fallback. For example, a known uid and phone with no
                // user-details entry gives the trimmed first name. An unknown uid or phone leaves
                // the name empty.
                String userNameTo = "";
                if (ContactsLoaderDB.uidMap.containsKey(reminderUid)) {
                    UidDataClass uidDataClass = ContactsLoaderDB.uidMap.get(reminderUid);
                    if (ContactsLoaderDB.phoneMap.containsKey(String.valueOf(uidDataClass.getPhoneId()))) {
                        Phone phone = ContactsLoaderDB.phoneMap.get(String.valueOf(uidDataClass.getPhoneId()));
                        if (ContactsLoaderDB.userDetailsMap.containsKey(phone.getUserId())) {
                            userNameTo = ContactsLoaderDB.userDetailsMap.get(phone.getUserId()).getDisplayName().trim();
                        }
                        if (userNameTo.isEmpty()) {
                            userNameTo = phone.getFirstName().trim();
                        }
                    }
                }
                // Recorded before the server fetch runs, so this id is filtered out of the server
                // results.
                containSet.add(reminderId);
                FetchReminder fetchReminder = new FetchReminder(reminderId, what, loc_name, lat, lang, time, userNameTo);
                mList.add(fetchReminder);


            }
            cursor.close();
            reminderAdapter = new ReminderAdapter(getActivity(), mList);
            list_showCate.setAdapter(reminderAdapter);


        }

        /**
         * Lists the reminders for this user again, from the DB and then the server.
         */
        private void reload() {
            // loadData replaces mList first, so the fetch that follows appends only server
            // reminders whose ids loadData did not record. The fetch starts only when online with
            // a stored uid, and unlike onCreateView it shows no offline popup.
            loadData();
            if (ConnectionDetector.isOnline() && !preferences.getString("uid", "").isEmpty())
                new GetReminderApi().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Both tabs use the reminders_others layout; they differ only in message text and in
            // whether the set-reminder link is visible.
            View view = inflater.inflate(R.layout.reminders_others, container, false);

            preferences = ApplicationLoader.applicationContext.getSharedPreferences("TrackerConfiq", 0);

            mydb = DBHelper.getInstance(getActivity());

            list_showCate = (ListView) view.findViewById(R.id.list_showCate);
            rl_noReminder = (RelativeLayout) view.findViewById(R.id.rl_noReminder);
            setReminder = (TextView) view.findViewById(R.id.setReminder);
            progressBar = (ProgressBar) view.findViewById(com.facebook.accountkit.R.id.progressBar);
            txt_reminderMsg = (TextView) view.findViewById(R.id.txt_reminderMsg);

            txt_reminderMsg.setText(getString(R.string.noReminderMsgOwn));

            // Must run before GetReminderApi starts, so that containSet and mList are filled when
            // the server results are compared and merged.
            loadData();


            // This tab hides the set-reminder link. The click listener finishes the activity only
            // if the link is shown and the fragment is still attached.
            setReminder.setVisibility(View.GONE);
            setReminder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getActivity() != null)
                        getActivity().finish();
                }
            });

            // The server is queried only when online and a uid is stored. When offline, a popup is
            // shown. When there is no uid, the tab keeps only the database rows.
            if (ConnectionDetector.isOnline()) {
                if (!(preferences.getString("uid", "").isEmpty()))
                    new GetReminderApi().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            } else {
                UtilsFunctions.popup(getActivity(), getResources().getString(R.string.no_internet));
            }

            return view;
        }

        /**
         * Raw AsyncTask: onPreExecute shows the progress bar, doInBackground runs
         * fetchOwnReminders off the UI thread, and onPostExecute hides the bar. List changes are
         * posted to the UI thread from inside the background method itself.
         */
        private class GetReminderApi extends AsyncTask {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressBar.setVisibility(View.VISIBLE);
            }

            protected String fetchOwnReminders(String... strings) {
                Response response = null;
                // GET to the own-reminders endpoint, with the group gid as a query parameter and
                // the uid and appId sent as headers.
                String url = ApplicationLoader.getLink() + "reminders/own?" + "gid=" + preferences.getString("groupGid", "");

                OkHttpClient.Builder b = new OkHttpClient.Builder();
                b.connectTimeout(120, TimeUnit.SECONDS);

                // Connect, write and read each wait up to 120 seconds before failing.
                OkHttpClient clientt = new OkHttpClient.Builder()
                        .connectTimeout(120, TimeUnit.SECONDS)
                        .writeTimeout(120, TimeUnit.SECONDS)
                        .readTimeout(120, TimeUnit.SECONDS)
                        .build();

                // prepare the Request
                Request request = new Request.Builder()
                        .url(url)
                        .addHeader("uid", preferences.getString("uid", ""))
                        .addHeader("appId", preferences.getString("appId", ""))
                        .get()
                        .build();
                try {
                    // An IOException leaves response null. None of the status checks below then
                    // match, so the request-failed toast is shown.
                    response = clientt.newCall(request).execute();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }

                // Status 200 parses and merges the reminders, 401 sends the user to the login
                // screen, and any other status or no response shows a failure toast.
                if (response != null && response.code() == 200) {
                    try {
                        String resStr = response.body().string();
                        JSONArray jsonArray = new JSONObject(resStr).getJSONArray("reminders");
                        // The fetch time is saved under "timeReminder" once the "reminders" array
                        // parses, before any item is read.
                        ApplicationLoader.editSharedLong("timeReminder", System.currentTimeMillis());
                        final List<FetchReminder> fetched = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String alertFrom = jsonObject.getString("alertFrom");
                            boolean isAlert = jsonObject.getBoolean("isAlert");
                            long reminderId = jsonObject.getLong("reminderId");
                            String gid = jsonObject.getString("gid");
                            JSONObject jsonObjectReminder = jsonObject.getJSONObject("reminderData");

                            double latitude = jsonObjectReminder.getDouble("latitude");
                            double longitude = jsonObjectReminder.getDouble("longitude");
                            String locationName = jsonObjectReminder.getString("locationName");
                            long reminderTime = jsonObjectReminder.getLong("reminderTime");
                            String msg = jsonObjectReminder.getString("msg");


                            // Sender name lookup uses the same uid-to-display-name chain as
                            // loadData, keyed here by alertFrom.
                            String firstName = "";
                            if (ContactsLoaderDB.uidMap.containsKey(alertFrom)) {
                                UidDataClass uidDataClass = ContactsLoaderDB.uidMap.get(alertFrom);
                                if (ContactsLoaderDB.phoneMap.containsKey(String.valueOf(uidDataClass.getPhoneId()))) {
                                    Phone phone = ContactsLoaderDB.phoneMap.get(String.valueOf(uidDataClass.getPhoneId()));
                                    if (ContactsLoaderDB.userDetailsMap.containsKey(phone.getUserId())) {
                                        firstName = ContactsLoaderDB.userDetailsMap.get(phone.getUserId()).getDisplayName().trim();
                                    }
                                    if (firstName.isEmpty()) {
                                        firstName = phone.getFirstName().trim();
                                    }
                                }
                            }


                            // For a new id, any stored row with that id is deleted before the
                            // insert, so the table ends up with one row for it. The sender uid
                            // alertFrom is stored as the reminder's uid.
                            if (!containSet.contains(reminderId)) {
                                FetchReminder fetchReminder = new FetchReminder(reminderId, msg, locationName, latitude, longitude, reminderTime, firstName);
                                fetched.add(fetchReminder);
                                mydb.deleteReminderById(reminderId);
                                mydb.insertReminder(gid, msg, reminderTime, latitude, longitude, locationName, reminderId, alertFrom, 0);
                            }
                        }
                        // The list update runs inside the try block. If any item throws while
                        // parsing, for example because a required key is missing, the earlier
                        // items are already in the database, but they are not added to the list
                        // and the adapter is not notified.
                        if (getActivity() != null)
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Runs on the UI thread: add the fetched rows, sort highest id
                                    // first, show the empty view only when the list is empty, then
                                    // refresh the adapter or create it if missing.
                                    mList.addAll(fetched);
                                    // The sort keeps server and database rows together in one
                                    // order, highest reminder id first.
                                    if (mList.size() > 0)
                                        Collections.sort(mList, idDescComparator);

                                    if (mList.size() == 0) {
                                        rl_noReminder.setVisibility(View.VISIBLE);
                                    } else {
                                        rl_noReminder.setVisibility(View.GONE);
                                    }

                                    if (reminderAdapter != null)
                                        reminderAdapter.notifyDataSetChanged();
                                    else {
                                        // The adapter is built only while the fragment is still
                                        // attached, because it needs the activity as its context.
                                        if (getActivity() != null) {
                                            reminderAdapter = new ReminderAdapter(getActivity(), mList);
                                            list_showCate.setAdapter(reminderAdapter);
                                        }

                                    }
                                }
                            });


                    } catch (Exception e) {
                        // Parse or database errors are reported through trackException and
                        // printed. The user sees no message.
                        ApplicationLoader.trackException(e);
                        e.printStackTrace();
                    }
                } else if (response != null && response.code() == 401) {

                    // A 401 response opens the login screen on the UI thread. It is skipped if the
                    // fragment has already detached.
                    if (getActivity() != null)
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UtilsMethod.goLoginScreen(getActivity());
                            }
                        });

                } else {
                    // Covers any status other than 200 and 401, and the case where no response
                    // arrived.
                    if (getActivity() != null)
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getActivity(), getString(R.string.requestFailedPleaseTryAgain),
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                }
                // Closing releases the connection. On the 200 path the body was already read by
                // string().
                if (response != null) {
                    response.close();
                }
                // Always returns null, so onPostExecute receives null.
                return null;
            }

            @Override
            protected Object doInBackground(Object[] params) {
                // executeOnExecutor is given new String[0], and that array arrives here as params,
                // so the cast to String[] succeeds.
                return fetchOwnReminders((String[]) params);
            }

            @TargetApi(Build.VERSION_CODES.GINGERBREAD)
            @Override
            protected void onPostExecute(Object result) {

                hideProgress((String) result);

            }

            @TargetApi(Build.VERSION_CODES.GINGERBREAD)
            protected void hideProgress(String result) {
                // Runs on the UI thread after the background work ends, whatever its outcome.
                progressBar.setVisibility(View.GONE);

            }
        }
    }

    /**
     * Tab listing the reminders this user set for others. Tapping a row opens an edit/delete
     * popup, and deletion goes through the server before the row leaves the local database and the
     * list.
     */
    public static class ReminderOthers extends Fragment {
        private ProgressDialog pDialog;
        private ProgressBar progressBar;
        private DBHelper mydb;
        private List<FetchReminder> mList;
        private ReminderAdapter reminderAdapter;
        private RelativeLayout rl_noReminder;
        private TextView setReminder, txt_reminderMsg;
        private SharedPreferences preferences;
        private AlertDialog alertDialog1;
        private ListView list_showCate;
        /**
         * Has the same role as in ReminderOwn: the ids loaded from the database, which
         * GetReminderApi skips.
         */
        private Set<Long> containSet = new HashSet<>();

        public Comparator<FetchReminder> idDescComparator = new Comparator<FetchReminder>() {

            @Override
            public int compare(FetchReminder s1, FetchReminder s2) {
                Long idName1 = s1.getReminderId();

                //descending order
                int i = Long.valueOf(s2.getReminderId()).compareTo(idName1);
                return i;
            }
        };

        public ReminderOthers() {
        }

        /**
         * Fills a new list from getReminder for the stored group and user with an empty name
         * field, attaches a new adapter, and sets the row-click handler.
         */
        private void loadData() {
            mList = new ArrayList<>();
            String uid = preferences.getString("uid", "");
            String gid = preferences.getString("groupGid", "");

            Cursor cursor = mydb.getReminder(gid, uid);
            while (cursor.moveToNext()) {

                String what = cursor.getString(cursor.getColumnIndex("reminder_what"));
                String loc_name = cursor.getString(cursor.getColumnIndex("reminder_location_name"));
                double lat = cursor.getDouble(cursor.getColumnIndex("reminder_latitude"));
                double lang = cursor.getDouble(cursor.getColumnIndex("reminder_longitude"));
                long time = cursor.getLong(cursor.getColumnIndex("reminder_time"));
                long reminderId = cursor.getLong(cursor.getColumnIndex("reminder_id"));

                containSet.add(reminderId);
                FetchReminder fetchReminder = new FetchReminder(reminderId, what, loc_name, lat, lang, time, "");
                mList.add(fetchReminder);


            }
            cursor.close();
            reminderAdapter = new ReminderAdapter(getActivity(), mList);
            list_showCate.setAdapter(reminderAdapter);
            // The clicked position indexes straight into mList, which is the list the adapter
            // shows.
            list_showCate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    FetchReminder fetchReminder = mList.get(position);
                    showPopup(fetchReminder, position);
                }
            });
        }

        /**
         * Builds a two-entry popup. Index 0 is edit and index 1 is delete, and the dialog's which
         * value follows that label order.
         */
        private void showPopup(final FetchReminder reminder, final int position) {
            try {
                final String[] labels = new String[2];
                final Integer[] locations = new Integer[2];
                final String[] enables = new String[2];
                Arrays.fill(labels, null);
                Arrays.fill(locations, null);
                Arrays.fill(enables, null);
                labels[0] = getString(R.string.edit);
                labels[1] = getString(R.string.delete);

                locations[0] = R.drawable.view_trans;
                locations[1] = R.drawable.view_trans;

                enables[0] = "false";
                enables[1] = "false";

                PopupAdapter popupAdapter = new PopupAdapter(getActivity(), labels, locations, enables);
                new android.support.v7.app.AlertDialog.Builder(getActivity(), R.style.MyAppDialog).setAdapter(popupAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (which == 0) {
                            // Opens AlertActivity in reminder-edit mode for this reminder's id and
                            // the stored group. When the user comes back, the activity's onResume
                            // reloads this tab if ConstantProvider.editReminder has been set.
                            Intent intent = new Intent(getActivity(), AlertActivity.class);
                            intent.putExtra("isReminder", true);
                            intent.putExtra("reminderEdit", true);
                            intent.putExtra("gid", preferences.getString("groupGid", ""));
                            intent.putExtra("reminderId", reminder.getReminderId());
                            startActivity(intent);
                        } else if (which == 1) {
                            // The position captured at click time is handed on so the row can be
                            // removed after a successful delete.
                            popupDelete(getActivity(), getString(R.string.areYouSureToRemoveThisReminder), position, reminder);
                        }
                    }
                }).show();
            } catch (Exception e) {
                // A failure while building the popup is only printed, so nothing is shown.
                e.printStackTrace();
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            View view = inflater.inflate(R.layout.reminders_others, container, false);

            preferences = ApplicationLoader.applicationContext.getSharedPreferences("TrackerConfiq", 0);

            mydb = DBHelper.getInstance(getActivity());

            list_showCate = (ListView) view.findViewById(R.id.list_showCate);
            rl_noReminder = (RelativeLayout) view.findViewById(R.id.rl_noReminder);
            setReminder = (TextView) view.findViewById(R.id.setReminder);
            progressBar = (ProgressBar) view.findViewById(com.facebook.accountkit.R.id.progressBar);
            txt_reminderMsg = (TextView) view.findViewById(R.id.txt_reminderMsg);

            // This tab's empty-state text, shown when the merged list is empty.
            txt_reminderMsg.setText(getString(R.string.noReminderMsg));

            loadData();
            // The set-reminder link closes this screen.
            setReminder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().finish();
                }
            });

            // Same gating as in ReminderOwn: the server is queried only when online and a uid is
            // stored.
            if (ConnectionDetector.isOnline()) {
                if (!(preferences.getString("uid", "").isEmpty()))
                    new GetReminderApi().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            } else {
                UtilsFunctions.popup(getActivity(), getResources().getString(R.string.no_internet));
            }

            return view;
        }

        /**
         * Does nothing when given a null context, for example when the fragment has detached and
         * getActivity returned null. The delete button dismisses the dialog and then starts
         * DeleteReminderApi, but only when online and a uid is stored.
         */
        public void popupDelete(final Context mContext, String msg, final int position, final FetchReminder reminder) {
            if (mContext == null)
                return;
            try {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext, R.style.MyAppDialog);
                // set title
                alertDialogBuilder.setTitle(getString(com.lid.lib.R.string.app_name));
                // set dialog message
                alertDialogBuilder.setMessage(msg).setCancelable(true);
                alertDialogBuilder.setPositiveButton(mContext.getString(R.string.delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // alertDialog1 is assigned before show is called, so it is set by the time
                        // either button can be pressed.
                        alertDialog1.dismiss();
                        if (ConnectionDetector.isOnline()) {
                            if (!(preferences.getString("uid", "").isEmpty()))
                                new DeleteReminderApi(preferences.getString("groupGid", ""), reminder.getReminderId(), position)
                                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                        } else {
                            UtilsFunctions.popup(getActivity(), getResources().getString(R.string.no_internet));
                        }

                    }
                });
                alertDialogBuilder.setNegativeButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        alertDialog1.dismiss();
                    }
                });
                // Kept in a field so that both button listeners can dismiss it.
                alertDialog1 = alertDialogBuilder.create();

                alertDialog1.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * Carries the group gid, reminder id and list position captured when the user confirmed.
         * Only these values are used after the request finishes.
         */
        private class DeleteReminderApi extends AsyncTask {
            String groupGid;
            long reminderId;
            int position;

            public DeleteReminderApi(String gid, long id, int position) {
                this.groupGid = gid;
                this.reminderId = id;
                this.position = position;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                try {


                    // A non-cancelable progress dialog that blocks input until onPostExecute
                    // dismisses it. If it fails to show, the error is only printed and the delete
                    // still runs.
                    pDialog = new ProgressDialog(getActivity(), R.style.MyAppDialog);

                    pDialog.setIndeterminate(true);
                    pDialog.setCancelable(false);
                    pDialog.setMessage(getString(R.string.pleaseWait));
                    pDialog.show();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            protected String deleteReminder(String... strings) {


                Response response = null;


                // The JSON body is {"gid": ..., "reminderId": ...}. If a put fails, the error is
                // printed and whatever was built is still sent.
                JSONObject rootObject = new JSONObject();
                try {
                    rootObject.put("gid", groupGid);
                    rootObject.put("reminderId", reminderId);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String rootObj = rootObject.toString();
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), rootObj);


                // POST to the delete endpoint, with the uid and appId headers used by the fetch
                // requests.
                String url = ApplicationLoader.getLink() + "delete/reminder";

                OkHttpClient.Builder b = new OkHttpClient.Builder();
                b.connectTimeout(120, TimeUnit.SECONDS);

                OkHttpClient clientt = new OkHttpClient.Builder()
                        .connectTimeout(120, TimeUnit.SECONDS)
                        .writeTimeout(120, TimeUnit.SECONDS)
                        .readTimeout(120, TimeUnit.SECONDS)
                        .build();

                // prepare the Request
                Request request = new Request.Builder()
                        .url(url)
                        .addHeader("Content-Type", "application/json")
                        .addHeader("uid", preferences.getString("uid", ""))
                        .addHeader("appId", preferences.getString("appId", ""))
                        .post(body)
                        .build();
                try {
                    response = clientt.newCall(request).execute();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }


                // Only a 200 response removes the local row for this group and id, resets
                // ConstantProvider's latitude, longitude and address name, and removes the row
                // from the list. Any other status, or no response, changes nothing and shows no
                // message.
                if (response != null && response.code() == 200) {
                    mydb.deleteReminderById(preferences.getString("groupGid", ""), reminderId);
                    ConstantProvider.latitude = 0.0;
                    ConstantProvider.longitude = 0.0;
                    ConstantProvider.addressName = "";


                    if (getActivity() != null)
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Removes by the index captured in the popup and then refreshes the
                            // adapter.
                            mList.remove(position);
                            if (reminderAdapter != null)
                                reminderAdapter.notifyDataSetChanged();
                        }
                    });
                }
                if (response != null) {
                    response.close();
                }
                return null;
            }

            @Override
            protected Object doInBackground(Object[] params) {
                // Receives the String[0] passed to executeOnExecutor, so the cast succeeds.
                return deleteReminder((String[]) params);
            }

            @TargetApi(Build.VERSION_CODES.GINGERBREAD)
            @Override
            protected void onPostExecute(Object result) {

                dismissProgressDialog((String) result);

            }

            @TargetApi(Build.VERSION_CODES.GINGERBREAD)
            protected void dismissProgressDialog(String result) {
                try {
                    // The isShowing check and the catch keep the dismissal from failing when the
                    // dialog never appeared or has already closed.
                    if (pDialog != null && pDialog.isShowing()) {
                        pDialog.dismiss();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }


        }

        /**
         * Fetches the reminders this user set, using the same pre-, background and post-execute
         * steps as ReminderOwn's task.
         */
        private class GetReminderApi extends AsyncTask {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressBar.setVisibility(View.VISIBLE);
            }

            protected String fetchOthersReminders(String... strings) {
                Response response = null;
                // GET to the reminders-to endpoint for the stored group, with the uid and appId
                // headers.
                String url = ApplicationLoader.getLink() + "reminders/to?" + "gid=" + preferences.getString("groupGid", "");

                OkHttpClient.Builder b = new OkHttpClient.Builder();
                b.connectTimeout(120, TimeUnit.SECONDS);

                OkHttpClient clientt = new OkHttpClient.Builder()
                        .connectTimeout(120, TimeUnit.SECONDS)
                        .writeTimeout(120, TimeUnit.SECONDS)
                        .readTimeout(120, TimeUnit.SECONDS)
                        .build();

                // prepare the Request
                Request request = new Request.Builder()
                        .url(url)
                        .addHeader("uid", preferences.getString("uid", ""))
                        .addHeader("appId", preferences.getString("appId", ""))
                        .get()
                        .build();
                try {
                    response = clientt.newCall(request).execute();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }

                if (response != null && response.code() == 200) {
                    try {
                        String resStr = response.body().string();
                        JSONArray jsonArray = new JSONObject(resStr).getJSONArray("reminders");

                        final List<FetchReminder> fetched = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // Items here are flat objects whose id is under "id", unlike the
                            // own-reminders response, which nests the data under "reminderData".
                            long reminderTime = jsonObject.getLong("reminderTime");
                            double latitude = jsonObject.getDouble("latitude");
                            double longitude = jsonObject.getDouble("longitude");
                            String locationName = jsonObject.getString("locationName");
                            String msg = jsonObject.getString("msg");
                            String gid = jsonObject.getString("gid");
                            long reminderId = jsonObject.getLong("id");

                            // A new id is inserted without deleting first, and with this user's
                            // uid as the reminder's uid.
                            if (!containSet.contains(reminderId)) {
                                FetchReminder fetchReminder = new FetchReminder(reminderId, msg, locationName, latitude, longitude, reminderTime, "");
                                fetched.add(fetchReminder);

                                mydb.insertReminder(gid, msg, reminderTime, latitude, longitude, locationName, reminderId, preferences.getString("uid", ""), 0);

                                // The member list is optional: an absent or null "alertMembers"
                                // skips the updates. Each member's isAlert flag is stored as 1 or
                                // 0, so true becomes 1.
                                if (!jsonObject.isNull("alertMembers")) {

                                    JSONArray alertMembers = jsonObject.getJSONArray("alertMembers");
                                    for (int j = 0; j < alertMembers.length(); j++) {
                                        JSONObject jsonObject1 = alertMembers.getJSONObject(j);

                                        String uidFriend = jsonObject1.getString("alertUid");
                                        int isAlert = jsonObject1.getBoolean("isAlert") ? 1 : 0;

                                        mydb.updateReminderMemberOn(gid, uidFriend, reminderId, isAlert);
                                    }
                                }

                            }
                        }

                        // Merges on the UI thread just as ReminderOwn does: add, sort by id
                        // descending, toggle the empty view, then refresh or create the adapter.
                        if (getActivity() != null)
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mList.addAll(fetched);
                                    if (mList.size() > 0)
                                        Collections.sort(mList, idDescComparator);

                                    if (mList.size() == 0) {
                                        rl_noReminder.setVisibility(View.VISIBLE);
                                    } else {
                                        rl_noReminder.setVisibility(View.GONE);
                                    }

                                    if (reminderAdapter != null)
                                        reminderAdapter.notifyDataSetChanged();
                                    else {

                                        reminderAdapter = new ReminderAdapter(getActivity(), mList);
                                        list_showCate.setAdapter(reminderAdapter);

                                    }
                                }
                            });


                    } catch (Exception e) {
                        // Parse or database errors are reported and printed without telling the
                        // user. Rows inserted before the error stay in the database.
                        ApplicationLoader.trackException(e);
                        e.printStackTrace();
                    }
                } else if (response != null && response.code() == 401) {
                    // A 401 response leads to the login screen if the fragment is still attached.
                    if (getActivity() != null)
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UtilsMethod.goLoginScreen(getActivity());
                            }
                        });

                } else {
                    // Covers any other status and a failed call, which leaves response null.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getActivity(), getString(R.string.requestFailedPleaseTryAgain),
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
                // Releases the connection whenever a response arrived.
                if (response != null) {
                    response.close();
                }
                return null;
            }

            @Override
            protected Object doInBackground(Object[] params) {
                // Same cast as the other tasks, which works because String[0] was passed in.
                return fetchOthersReminders((String[]) params);
            }

            @TargetApi(Build.VERSION_CODES.GINGERBREAD)
            @Override
            protected void onPostExecute(Object result) {

                hideProgress((String) result);

            }

            @TargetApi(Build.VERSION_CODES.GINGERBREAD)
            protected void hideProgress(String result) {
                // Hides the progress bar that onPreExecute showed, on the UI thread, once the
                // fetch returns.
                progressBar.setVisibility(View.GONE);

            }
        }
    }

}
