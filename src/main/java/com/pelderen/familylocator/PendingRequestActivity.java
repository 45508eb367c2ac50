/*
 * Shows the user's received and sent requests in two swipeable tabs, built from local database
 * cursors joined with the in-memory contact maps held by ContactsLoaderDB. On creation the
 * activity reloads those maps when their sizes disagree with the database counts, then sets up the
 * toolbar, a banner for new profile views and a ViewPager holding PendingFragment and
 * SentFragment. Each fragment turns its cursor rows into FetchPending items shown through a
 * CustomAdapterPending list. PendingFragment also asks the server for pending requests on a
 * background task, stores each returned user in the database and the maps, and appends users it
 * did not already list. ConstantProvider.phoneTemp and positionTemp carry the tapped row between
 * screens, so PendingFragment can drop that row when it resumes or when refreshList runs; leaving
 * this activity resets both.
 */
package com.pelderen.familylocator;

import DataTypes.BlockData;
import DataTypes.FetchDataForCountryCode;
import DataTypes.FetchPending;

import Interfaces.CallbacksForPending;

import adapters.CustomAdapterPending;

import android.annotation.TargetApi;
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import velveVik.ContactLoader;
import velveVik.ContactsLoaderDB;
import velveVik.Phone;
import velveVik.UidDataClass;
import velveVik.UserDetails;

import database.DBHelper;

import enums.ContactColor;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import services.TrackerService;

import utils.ApplicationLoader;
import utils.ConnectionDetector;
import utils.ConstantProvider;
import utils.UtilsMethod;

public class PendingRequestActivity extends AppCompatActivity {
    /**
     * Static reference that getInstance hands out; onDestroy sets it back to null so a finished
     * activity is not returned later.
     */
    private static PendingRequestActivity pendingRequestActivity = null;
    private RelativeLayout rl_bottom;
    private TextView subHeading;
    SharedPreferences preferences;
    /**
     * True only when the launching intent carries the "isNotification" extra; it decides whether
     * leaving this screen reopens MainActivity.
     */
    private boolean isNotification = false;

    public PendingRequestActivity() {
    }

    public static PendingRequestActivity getInstance() {


        if (pendingRequestActivity == null) {
            synchronized (PendingRequestActivity.class) {
                if (pendingRequestActivity == null) {
                    pendingRequestActivity = new PendingRequestActivity();

                }
            }
        }

        return pendingRequestActivity;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sent_view);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.tabanim_toolbar);
        toolbar.setTitle(getString(R.string.pendingRequest));

        setSupportActionBar(toolbar);
        // From Lollipop on, the content is laid out behind the status bar while keeping stable
        // insets.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        toolbar.setNavigationIcon(R.drawable.back_btn);

        DBHelper mydb = DBHelper.getInstance(PendingRequestActivity.this);

        // The fragments resolve names through userDetailsMap and phoneMap, so when either map's
        // size differs from the matching database count, both are rebuilt from the database and
        // the user data map is reloaded before any tab reads them.
        if (mydb.getUserDetailsCount() != ContactsLoaderDB.userDetailsMap.size() || mydb.getUserPhoneCount() != ContactsLoaderDB.phoneMap.size()) {
            ContactLoader.loadFrmDB(PendingRequestActivity.this);
            ContactLoader.loadUserDataMap();
        }

        // The cached lookup tables in ConstantProvider are requested again when any one of the
        // five is empty.
        if (ConstantProvider.addressMap.isEmpty() || ConstantProvider.bussinessMap.isEmpty() || ConstantProvider.arrBuss.isEmpty() || ConstantProvider.categoryMap.isEmpty() || ConstantProvider.subCategoryMap.isEmpty()) {
            ContactLoader.callDataForList();
        }
        // The "TrackerConfiq" preferences hold the values this screen reads: viewProfileCount, the
        // user's uid and appId for the server call, and the contactCount and phoneCount id
        // counters.
        preferences = ApplicationLoader.applicationContext.getSharedPreferences("TrackerConfiq", MODE_PRIVATE);

        Intent intent = getIntent();
        // Defaults to false when the extra is absent, so a normal launch just finishes on back.
        isNotification = intent.getBooleanExtra("isNotification", false);

        TrackerService.cancelNotification(PendingRequestActivity.this);
        subHeading = (TextView) findViewById(R.id.subheading);
        rl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);

        // The bottom bar is always shown, and tapping it opens ViewProfileActivity.
        rl_bottom.setVisibility(View.VISIBLE);

        rl_bottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PendingRequestActivity.this, ViewProfileActivity.class);
                startActivity(intent);

            }
        });

        // A missing or zero viewProfileCount hides the banner. Otherwise it shows the count
        // followed by the newProfileView string, for example 3 gives "3 " plus that text, with a
        // FadeInUp animation that repeats endlessly (repeat -1), 1800 ms per cycle.
        if (preferences.getInt("viewProfileCount", 0) == 0) {

            subHeading.setVisibility(View.GONE);
        } else {
            subHeading.setText(preferences.getInt("viewProfileCount", 0) + " " + getString(R.string.newProfileView));
            subHeading.setVisibility(View.VISIBLE);

            YoYo.with(Techniques.FadeInUp)
                    .repeat((-1))
                    .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                    .interpolate(new AccelerateDecelerateInterpolator()).duration(1800).playOn(subHeading);

        }


        final ViewPager viewPager = (ViewPager) findViewById(R.id.tabanim_viewpager);
        // The adapter must be installed before setCurrentItem and before the tabs are linked,
        // since both depend on the page count.
        setupViewPager(viewPager);
        viewPager.setCurrentItem(0);

        final TabLayout tabLayout = (TabLayout) findViewById(R.id.tabanim_tabs);
        if (tabLayout != null) {
            // Tab titles come from the adapter's getPageTitle, so the tab order matches the order
            // of the addFrag calls.
            tabLayout.setupWithViewPager(viewPager);
        }

        // Selecting or reselecting a tab moves the pager to that tab's index, keeping both views
        // in step.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());

            }
        });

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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_plane, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {

            // The toolbar's back arrow follows the same path as onBackPressed; keep the two in
            // sync.
            case android.R.id.home:
                // Clearing phoneTemp and positionTemp stops PendingFragment from removing a row on
                // its next resume after this screen is left.
                ConstantProvider.phoneTemp = null;
                ConstantProvider.positionTemp = 0;
                // When opened from a notification there may be no MainActivity below, so one is
                // started with CLEAR_TOP and SINGLE_TOP, which reuses an existing instance and
                // clears the activities above it, before this activity finishes.
                if (isNotification) {
                    Intent i = new Intent(PendingRequestActivity.this, MainActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(i);
                }


                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Same reset and notification handling as the home arrow in onOptionsItemSelected.
        ConstantProvider.phoneTemp = null;
        ConstantProvider.positionTemp = 0;
        if (isNotification) {
            Intent i = new Intent(PendingRequestActivity.this, MainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(i);
        }
        finish();
    }

    /**
     * Holds the tab fragments and titles in two parallel lists, where index i gives both the
     * fragment and its title; addFrag is the only place that adds to them, so the two lists stay
     * the same length.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        private ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * Adds a fragment and its title as one pair at the same index.
         */
        private void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    private void setupViewPager(ViewPager viewPager) {
        // The order of the two addFrag calls puts Received at tab 0 and Sent at tab 1, which
        // setCurrentItem(0) then selects.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFrag(new PendingFragment(), getString(R.string.received));
        adapter.addFrag(new SentFragment(), getString(R.string.sent));
        viewPager.setAdapter(adapter);
        // With only two pages, a limit of 2 keeps both fragments alive while the user swipes, so
        // the received list and its running server fetch are not torn down.
        viewPager.setOffscreenPageLimit(2);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the static reference held for getInstance once this activity is destroyed.
        this.pendingRequestActivity = null;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Repeats the banner logic from onCreate, so a viewProfileCount that changed while another
        // screen was in front shows on return.
        if (preferences.getInt("viewProfileCount", 0) == 0) {

            subHeading.setVisibility(View.GONE);
        } else {
            subHeading.setText(preferences.getInt("viewProfileCount", 0) + " " + getString(R.string.newProfileView));
            subHeading.setVisibility(View.VISIBLE);

            YoYo.with(Techniques.FadeInUp)
                    .repeat((-1))
                    .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                    .interpolate(new AccelerateDecelerateInterpolator()).duration(1800).playOn(subHeading);

        }
    }

    /**
     * Lists the users the local database records as sent requests. The cursor is read once per
     * view creation, and only rows whose name can be resolved are listed.
     */
    public static class SentFragment extends Fragment {

        private RelativeLayout rl_nodata;

        private CustomAdapterPending customAdapterPending;
        private EditText et_search;
        private Set<String> uidSet;
        private DBHelper mydb;
        /**
         * Backs both the adapter and the click handler, which indexes it by the clicked list
         * position.
         */
        private List<FetchPending> webPending;
        SharedPreferences preferences;


        @Override
        public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                                 Bundle savedInstanceState) {

            //The last two arguments ensure LayoutParams are inflated
            //properly.
            View rootView = inflater.inflate(
                    R.layout.activity_sent_request, container, false);

            rl_nodata = (RelativeLayout) rootView.findViewById(R.id.rl_nodata);
            et_search = (EditText) rootView.findViewById(R.id.et_search);
            mydb = DBHelper.getInstance(getActivity());
            preferences = ApplicationLoader.applicationContext.getSharedPreferences("TrackerConfiq", MODE_PRIVATE);
            String uid, firstName, lastName, phoneNo;
            int phoneId;
            // The cursor is read to the end and closed after the loop; each row gives one
            // candidate FetchPending.
            Cursor res = mydb.getSentRequestUser();
            webPending = new ArrayList<>();

            // The watcher is attached before customAdapterPending is assigned further down. It
            // only runs on text changes the user makes after the view is shown, by which point the
            // adapter exists.
            et_search.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Passes the trimmed search text to the adapter's filter, so surrounding
                    // spaces are ignored.
                    customAdapterPending.filter(s.toString().trim());

                }
            });

            uidSet = new HashSet<>();
            while (res.moveToNext()) {

                uid = res.getString(res.getColumnIndex("user_uid"));
                uidSet.add(uid);

                String address = res.getString(res.getColumnIndex("user_address"));
                String country = res.getString(res.getColumnIndex("user_country"));
                String state = res.getString(res.getColumnIndex("user_state"));
                String city = res.getString(res.getColumnIndex("user_city"));
                String pincode = res.getString(res.getColumnIndex("user_pincode"));
                String latitudeStr = res.getString(res.getColumnIndex("user_lat"));
                String longitudeStr = res.getString(res.getColumnIndex("user_lon"));
                int gender = res.getInt(res.getColumnIndex("user_gender"));
                double latitude = 0;
                double longitude = 0;
                // Latitude stays 0 when the stored text is null, empty, "0" or "0.0"; otherwise it
                // is parsed, for example "12.5" gives 12.5. Text that is not a number makes
                // Double.valueOf throw a NumberFormatException.
                if (latitudeStr != null && !latitudeStr.isEmpty() && (latitudeStr.compareTo("0") != 0) && (latitudeStr.compareTo("0.0") != 0)) {
                    latitude = Double.valueOf(latitudeStr);
                }

                if (longitudeStr != null && !longitudeStr.isEmpty() && (longitudeStr.compareTo("0") != 0) && (longitudeStr.compareTo("0.0") != 0)) {
                    longitude = Double.valueOf(longitudeStr);
                }
                String dob = res.getString(res.getColumnIndex("user_birthday"));
                int isPrivateInt = res.getInt(res.getColumnIndex("user_private"));

                // Name lookup goes uid to uidMap to phone id to phoneMap to Phone. A contact's
                // display name and colour from userDetailsMap win; if that name is null or empty,
                // or there is no details entry, the phone's first and last names are used instead.
                if (ContactsLoaderDB.uidMap.containsKey(uid)) {
                    UidDataClass uidDataClass = ContactsLoaderDB.uidMap.get(uid);

                    phoneId = uidDataClass.getPhoneId();
                    String userColor = "";
                    if (ContactsLoaderDB.phoneMap.containsKey(String.valueOf(uidDataClass.getPhoneId()))) {
                        Phone phone = ContactsLoaderDB.phoneMap.get(String.valueOf(uidDataClass.getPhoneId()));
                        phoneNo = phone.getPhone();
                        if (ContactsLoaderDB.userDetailsMap.containsKey(phone.getUserId())) {
                            UserDetails userDetails = ContactsLoaderDB.userDetailsMap.get(phone.getUserId());
                            firstName = userDetails.getDisplayName();
                            userColor = userDetails.getColorCode();
                            lastName = "";

                            if (firstName == null || firstName.isEmpty()) {
                                firstName = phone.getFirstName();
                                lastName = phone.getLastName();
                            }
                        } else {
                            firstName = phone.getFirstName();
                            lastName = phone.getLastName();
                        }
                    } else {
                        // A phone id missing from phoneMap leaves an empty name, so the check
                        // below drops this row.
                        phoneNo = "";
                        firstName = "";
                        lastName = "";
                    }
                    // Rows with no resolved first name are skipped, so the list can be shorter
                    // than the cursor.
                    if (firstName != null && !firstName.isEmpty()) {
                        FetchPending fetchPending = new FetchPending(phoneId, firstName, lastName, uid, phoneNo, "", isPrivateInt == 1, dob, address, state, city, country, pincode, latitude, longitude, userColor, gender);

                        webPending.add(fetchPending);
                    }

                } else {
                    // For uids unknown to uidMap the name comes from userDataMap, with phone id 0,
                    // no number and no colour; a uid absent there too is not listed.
                    if (ContactsLoaderDB.userDataMap.containsKey(uid)) {
                        firstName = ContactsLoaderDB.userDataMap.get(uid).getUserName();
                        lastName = "";
                        phoneNo = "";
                        phoneId = 0;
                        if (firstName != null && !firstName.isEmpty()) {
                            FetchPending fetchPending = new FetchPending(phoneId, firstName, lastName, uid, phoneNo, "", isPrivateInt == 1, dob, address, state, city, country, pincode, latitude, longitude, "", gender);

                            webPending.add(fetchPending);
                        }

                    }


                }
            }
            res.close();


            final ListView listView = (ListView) rootView.findViewById(R.id.list_showCate);

            // The no-data layout is shown only when no row survived the name checks.
            if (webPending.size() == 0) {
                rl_nodata.setVisibility(View.VISIBLE);
            } else {
                rl_nodata.setVisibility(View.GONE);
            }

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                    final FetchPending fetchPending = webPending.get(position);
                    int phone = 0;

                    // Resolves the contact's user id through phoneMap. Rows with phone id 0, or
                    // with an id missing from the map, keep 0 and take the else branch.
                    if (ContactsLoaderDB.phoneMap.containsKey(String.valueOf(fetchPending.getPhoneId()))) {
                        Phone phone1 = ContactsLoaderDB.phoneMap.get(String.valueOf(fetchPending.getPhoneId()));
                        phone = phone1.getUserId();
                    }


                    // A known contact opens UserDetailsActivity by user id, phone id, uid and
                    // privacy flag. Otherwise the screen gets the name, number and uid with
                    // getDetails set, and positionTemp records the tapped row.
                    if (phone != 0) {
                        Intent intent = new Intent(getActivity(), UserDetailsActivity.class);
                        intent.putExtra("userId", phone);
                        intent.putExtra("phoneId", String.valueOf(fetchPending.getPhoneId()));
                        intent.putExtra("uid", fetchPending.getUid());
                        intent.putExtra("isPrivate", fetchPending.isPrivate());
                        startActivity(intent);
                    } else {
                        ConstantProvider.positionTemp = position;
                        Intent intent = new Intent(getActivity(), UserDetailsActivity.class);
                        // The name is first and last joined by a space, so an empty last name
                        // leaves a trailing space, for example "Ana ".
                        intent.putExtra("name", fetchPending.getFirstName() + " " + fetchPending.getLastName());
                        intent.putExtra("number", fetchPending.getPhone());
                        intent.putExtra("uid", fetchPending.getUid());
                        intent.putExtra("getDetails", true);
                        intent.putExtra("isPrivate", fetchPending.isPrivate());
                        startActivity(intent);
                    }


                }
            });


            // The last argument is false here and true in PendingFragment; the adapter receives
            // the same webPending list that the click handler indexes.
            customAdapterPending = new CustomAdapterPending(getActivity(), R.layout.item_pending_request, webPending, false);
            listView.setAdapter(customAdapterPending);


            return rootView;
        }


    }


    /**
     * Lists received requests from the local database, then merges in the server's current pending
     * requests. refreshList, from CallbacksForPending, removes the row recorded in
     * ConstantProvider from the list.
     */
    public static class PendingFragment extends Fragment implements CallbacksForPending {

        private RelativeLayout rl_nodata, fetchRl;
        private CustomAdapterPending customAdapterPending;
        private EditText et_search;
        private Set<String> uidSet;
        private DBHelper mydb;
        SharedPreferences preferences;
        /**
         * Rows shown in the list; the background fetch appends to it on the UI thread, and clicks
         * index it by position.
         */
        private List<FetchPending> webPending;

        @Override
        public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                                 Bundle savedInstanceState) {

            //The last two arguments ensure LayoutParams are inflated
            //properly.
            View rootView = inflater.inflate(
                    R.layout.activity_pending_request, container, false);

            rl_nodata = (RelativeLayout) rootView.findViewById(R.id.rl_nodata);
            fetchRl = (RelativeLayout) rootView.findViewById(R.id.fetchRl);
            mydb = DBHelper.getInstance(getActivity());
            preferences = ApplicationLoader.applicationContext.getSharedPreferences("TrackerConfiq", MODE_PRIVATE);
            String uid, firstName, lastName, phoneNo;
            int phoneId;
            // The received-request cursor; it is closed after the loop below.
            Cursor res = mydb.getJoinDataForUser();
            webPending = new ArrayList<>();

            et_search = (EditText) rootView.findViewById(R.id.et_search);

            et_search.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    customAdapterPending.filter(s.toString().trim());

                }
            });

            // Collects every uid read from the cursor. The background fetch checks it so that
            // users already listed are not appended again.
            uidSet = new HashSet<>();


            while (res.moveToNext()) {

                uid = res.getString(res.getColumnIndex("user_uid"));
                uidSet.add(uid);

                String address = res.getString(res.getColumnIndex("user_address"));
                String country = res.getString(res.getColumnIndex("user_country"));
                String state = res.getString(res.getColumnIndex("user_state"));
                String city = res.getString(res.getColumnIndex("user_city"));
                String pincode = res.getString(res.getColumnIndex("user_pincode"));
                String latitudeStr = res.getString(res.getColumnIndex("user_lat"));
                String longitudeStr = res.getString(res.getColumnIndex("user_lon"));
                int gender = res.getInt(res.getColumnIndex("user_gender"));
                double latitude = 0;
                double longitude = 0;
                if (latitudeStr != null && !latitudeStr.isEmpty() && (latitudeStr.compareTo("0") != 0) && (latitudeStr.compareTo("0.0") != 0)) {
                    latitude = Double.valueOf(latitudeStr);
                }

                if (longitudeStr != null && !longitudeStr.isEmpty() && (longitudeStr.compareTo("0") != 0) && (longitudeStr.compareTo("0.0") != 0)) {
                    longitude = Double.valueOf(longitudeStr);
                }
                String dob = res.getString(res.getColumnIndex("user_birthday"));
                int isPrivateInt = res.getInt(res.getColumnIndex("user_private"));
                String userColor = "";

                // Unlike SentFragment, every cursor row is kept even when no name resolves; a uid
                // missing from uidMap gets phone id 0 and empty name and number.
                if (ContactsLoaderDB.uidMap.containsKey(uid)) {
                    UidDataClass uidDataClass = ContactsLoaderDB.uidMap.get(uid);

                    phoneId = uidDataClass.getPhoneId();
                    if (ContactsLoaderDB.phoneMap.containsKey(String.valueOf(uidDataClass.getPhoneId()))) {
                        Phone phone = ContactsLoaderDB.phoneMap.get(String.valueOf(uidDataClass.getPhoneId()));
                        phoneNo = phone.getPhone();
                        if (ContactsLoaderDB.userDetailsMap.containsKey(phone.getUserId())) {
                            UserDetails userDetails = ContactsLoaderDB.userDetailsMap.get(phone.getUserId());
                            firstName = userDetails.getDisplayName();
                            userColor = userDetails.getColorCode();
                            lastName = "";
                            if (firstName == null || firstName.isEmpty()) {
                                firstName = phone.getFirstName();
                                lastName = phone.getLastName();
                            }
                        } else {
                            firstName = phone.getFirstName();
                            lastName = phone.getLastName();
                        }
                    } else {
                        firstName = "";
                        lastName = "";
                        phoneNo = "";
                    }

                } else {
                    phoneId = 0;
                    firstName = "";
                    lastName = "";
                    phoneNo = "";
                }

                FetchPending fetchPending = new FetchPending(phoneId, firstName, lastName, uid, phoneNo, "", isPrivateInt == 1, dob, address, state, city, country, pincode, latitude, longitude, userColor, gender);
                webPending.add(fetchPending);

            }
            res.close();

            final ListView listView = (ListView) rootView.findViewById(R.id.list_showCate);

            if (webPending.size() == 0) {
                rl_nodata.setVisibility(View.VISIBLE);
            } else {
                rl_nodata.setVisibility(View.GONE);
            }
            // Stores the number of received requests under "pendingRequest"; it is rewritten each
            // time a row is added or removed.
            ApplicationLoader.editSharedInt("pendingRequest", webPending.size());
            customAdapterPending = new CustomAdapterPending(getActivity(), R.layout.item_pending_request, webPending, true);
            listView.setAdapter(customAdapterPending);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                    // Records the tapped row so that onResume or refreshList can remove it once
                    // phoneTemp has been set.
                    ConstantProvider.positionTemp = position;
                    final FetchPending fetchPending = webPending.get(position);

                    Intent intent = new Intent(getActivity(), UserDetailsActivity.class);
                    // userId falls back to 0 when the phone id is not in phoneMap. phoneId is sent
                    // as a String, as in SentFragment.
                    intent.putExtra("userId", ContactsLoaderDB.phoneMap.containsKey(String.valueOf(fetchPending.getPhoneId())) ? ContactsLoaderDB.phoneMap.get(String.valueOf(fetchPending.getPhoneId())).getUserId() : 0);
                    intent.putExtra("phoneId", String.valueOf(fetchPending.getPhoneId()));
                    intent.putExtra("uid", fetchPending.getUid());
                    // confirmFlag marks the detail screen as opened from the received list; unlike
                    // the sent list, no name or number is sent, and the privacy flag is not sent
                    // either.
                    intent.putExtra("confirmFlag", true);
                    startActivity(intent);

                }
            });


            // The fetch starts only when online and the user's own uid is stored.
            // THREAD_POOL_EXECUTOR lets it run in parallel instead of waiting behind other
            // AsyncTasks on the default serial executor; the empty String array is what
            // doInBackground casts.
            if (ConnectionDetector.isOnline()) {
                String uidMe = preferences.getString("uid", "");
                if (uidMe != null && !uidMe.isEmpty()) {
                    new PendingRequestApi(preferences).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                }
            }


            return rootView;
        }

        @Override
        public void onResume() {
            super.onResume();
            doBindService();

            if (customAdapterPending != null) {
                // Removes the recorded row only when phoneTemp is set, the list is not empty and
                // positionTemp is a valid index. For example, with 3 items, position 2 removes the
                // third and position 3 is ignored. Resetting both values afterwards makes the
                // removal happen once.
                if (ConstantProvider.phoneTemp != null && customAdapterPending.menuItems.size() > 0 && ConstantProvider.positionTemp <= customAdapterPending.menuItems.size() - 1) {
                    customAdapterPending.menuItems.remove(ConstantProvider.positionTemp);
                    customAdapterPending.notifyDataSetChanged();
                    ApplicationLoader.editSharedInt("pendingRequest", customAdapterPending.menuItems.size());
                    ConstantProvider.phoneTemp = null;
                    ConstantProvider.positionTemp = 0;
                }
            }
        }

        private void doBindService() {

        }


        /**
         * Shows fetchRl before the request; the fetch method hides it again from the worker thread
         * through runOnUiThread on success, parse failure or a non-200, non-401 reply. It always
         * returns null.
         */
        private class PendingRequestApi extends AsyncTask {
            /**
             * The preferences supply the uid and appId headers as well as the contactCount and
             * phoneCount id counters used for new contacts.
             */
            final SharedPreferences preferences;

            private PendingRequestApi(SharedPreferences preferences) {
                this.preferences = preferences;
            }

            @Override
            protected void onPreExecute() {
                fetchRl.setVisibility(View.VISIBLE);
                super.onPreExecute();
            }

            @Override
            protected Object doInBackground(Object[] params) {
                // The cast holds because the task is started with an empty String array.
                return fetchPendingRequests((String[]) params);
            }

            @TargetApi(Build.VERSION_CODES.GINGERBREAD)
            @Override
            protected void onPostExecute(Object result) {
                handleResult((String) result);
            }

            @TargetApi(Build.VERSION_CODES.GINGERBREAD)
            protected void handleResult(String result) {
            }

            /**
             * Sends a GET to the pending-request endpoint with the user's uid and appId as headers
             * and 120-second connect, write and read timeouts, then merges each returned user into
             * the database, the ContactsLoaderDB maps and the list.
             */
            protected String fetchPendingRequests(String... urls) {

                OkHttpClient okHttpClient = null;
                String str = ApplicationLoader.getLink() + "user/pending/request";
                new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS);
                okHttpClient = new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS).writeTimeout(120, TimeUnit.SECONDS).readTimeout(120, TimeUnit.SECONDS).build();

                Request request = new Request.Builder()
                        .url(str)
                        .addHeader("Content-Type", "application/json")
                        .addHeader("uid", preferences.getString("uid", ""))
                        .addHeader("appId", preferences.getString("appId", ""))
                        .addHeader("Accept-Encoding", " compress, gzip")
                        .get()
                        .build();

                Response execute;
                // A network failure leaves execute null, which falls through to the final else
                // branch and hides the progress layout.
                try {
                    execute = okHttpClient.newCall(request).execute();
                } catch (IOException e) {
                    e.printStackTrace();
                    execute = null;
                }

                if (execute != null && execute.code() == 200) {
                    try {
                        InputStream iCompressedContentStream;
                        String contentEncoding = execute.header("Content-Encoding");
                        // Setting Accept-Encoding by hand turns off OkHttp's automatic
                        // decompression, so the body is unzipped here, but only when
                        // Content-Encoding is exactly "gzip".
                        if (contentEncoding != null && contentEncoding.equals("gzip")) {
                            iCompressedContentStream = new GZIPInputStream(execute.body().byteStream());
                        } else {
                            iCompressedContentStream = execute.body().byteStream();
                        }

                        String str2 = UtilsMethod.convertInputStreamToString(iCompressedContentStream);

                        JSONObject jj = new JSONObject(str2);

                        // getJSONArray throws when "userInfos" is missing; the catch below then
                        // logs the error and hides the progress layout.
                        JSONArray jsonArray = jj.getJSONArray("userInfos");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // Set for newly created contacts, or taken from the stored contact below
                            String colorCode = "";

                            // optString, optBoolean, optInt and optLong return an empty string,
                            // false or 0 for missing keys, so these fields are never null.
                            String firstName = jsonObject.optString("firstName");
                            String lastName = jsonObject.optString("lastName");
                            final String uid = jsonObject.optString("uid");
                            final String phone = jsonObject.optString("phone");
                            final String countryCode = jsonObject.optString("countryCode");
                            final boolean isPrivate = jsonObject.optBoolean("isPrivate");
                            final int spamCount = jsonObject.optInt("spamCount");

                            // A nonzero spam count for a non-empty phone updates or creates that
                            // phone's blockMap entry and writes the count to the database with
                            // insertAndUpdateSpamCount.
                            if (spamCount != 0 && phone != null && !phone.isEmpty()) {
                                if (ContactsLoaderDB.blockMap.containsKey(phone)) {
                                    ContactsLoaderDB.blockMap.get(phone).setSpamCount(spamCount);
                                } else {
                                    BlockData blockData = new BlockData();
                                    blockData.setSpamCount(spamCount);
                                    blockData.setPhone(phone);
                                    ContactsLoaderDB.blockMap.put(phone, blockData);
                                }

                                mydb.insertAndUpdateSpamCount(phone, spamCount);
                            }

                            String dob = jsonObject.optString("dob");
                            String email = jsonObject.optString("email");
                            boolean emailVerifiedB = jsonObject.optBoolean("emailVerified");
                            int emailVerified = 0;
                            // Booleans are stored as 0 or 1 ints in the tables.
                            if (emailVerifiedB) {
                                emailVerified = 1;
                            }
                            String address = jsonObject.optString("address");
                            String state = jsonObject.optString("state");
                            String city = jsonObject.optString("city");
                            String country = jsonObject.optString("country");

                            // When the server sends no country name, it is taken from
                            // countryCodeMap by the country code, if that code is known.
                            boolean containsKey = ConstantProvider.countryCodeMap.containsKey(countryCode);
                            if (containsKey) {
                                FetchDataForCountryCode fetchDataForCountryCode = ConstantProvider.countryCodeMap.get(countryCode);
                                if (country == null || country.isEmpty()) {
                                    country = fetchDataForCountryCode.getcountryname();
                                }
                            }

                            String pincodeStr = jsonObject.optString("pincodeStr");

                            boolean trackerOnB = jsonObject.optBoolean("trackerOn");

                            int trackerOn = 0;
                            if (trackerOnB) {
                                trackerOn = 1;
                            }
                            long updateTime = jsonObject.optLong("updateTime");

                            long updateImgTime = jsonObject.optLong("updateImgTime");

                            double latitude = 0;
                            double longitude = 0;
                            double lastLatitude = 0;
                            double lastLongitude = 0;

                            // isNull is true for a missing key or a JSON null, and the coordinate
                            // then stays 0.
                            if (!jsonObject.isNull("latitude")) {
                                latitude = jsonObject.optDouble("latitude");
                            }
                            if (!jsonObject.isNull("longitude")) {
                                longitude = jsonObject.optDouble("longitude");
                            }

                            if (!jsonObject.isNull("lastLatitude")) {
                                lastLatitude = jsonObject.optDouble("lastLatitude");
                            }
                            if (!jsonObject.isNull("lastLongitude")) {
                                lastLongitude = jsonObject.optDouble("lastLongitude");
                            }
                            int gender = jsonObject.optInt("gender");
                            long time = jsonObject.optLong("time");
                            // Photo download and pending rows are written only for a non-empty
                            // uid.
                            if (uid != null && !uid.isEmpty()) {
                                mydb.insertPhotoDownload(uid, 0);
                                mydb.insertPending(uid);
                            }

                            int phoneId;

                            // A phone already in the database keeps its phone id; its names and
                            // server uid are updated in the table and in both phoneMap and
                            // mapByPhone, so later lookups see the server's names.
                            if ((phoneId = mydb.getPhoneId(phone)) != 0) {
                                mydb.updatePhone(phone, firstName, lastName, uid);

                                if (ContactsLoaderDB.phoneMap.containsKey(String.valueOf(phoneId))) {

                                    Phone phone1 = ContactsLoaderDB.phoneMap.get(String.valueOf(phoneId));
                                    phone1.setFirstName(firstName);
                                    phone1.setLastName(lastName);
                                    phone1.setServerId(uid);
                                    if (phone != null && !phone.isEmpty()) {
                                        phone1.setPhone(phone);
                                    }
                                }
                                if (ContactsLoaderDB.mapByPhone.containsKey(phone)) {
                                    Phone phone1 = ContactsLoaderDB.mapByPhone.get(phone);
                                    phone1.setFirstName(firstName);
                                    phone1.setLastName(lastName);
                                    phone1.setServerId(uid);
                                }
                            } else {
                                // A new contact takes its ids from the stored counters, which
                                // default to 1. For example, contactCount 5 and phoneCount 9 give
                                // user 5 and phone 9, and the counters become 6 and 10, but only
                                // after the details row is inserted successfully.
                                int contactCount = preferences.getInt("contactCount", 1);
                                phoneId = preferences.getInt("phoneCount", 1);

                                Random random = new Random();
                                // colorNo ranges from 1 to 7, so the first ContactColor constant
                                // is never picked, and the enum needs at least eight constants.
                                int colorNo = random.nextInt(7) + 1;
                                ContactColor contactColor = ContactColor.values()[colorNo];
                                colorCode = contactColor.toString();

                                if (mydb.insertuser_detailstable_data(contactCount, "", "", colorCode)) {
                                    mydb.insertPhoneTable(phoneId, contactCount, phone, "Other", uid, "", 1, firstName, lastName, email, emailVerified);

                                    UserDetails userDetails = new UserDetails();
                                    userDetails.phones.add(String.valueOf(phoneId));
                                    userDetails.setColorCode(colorCode);
                                    userDetails.setId(contactCount);
                                    ContactsLoaderDB.userDetailsMap.put(contactCount, userDetails);

                                    Phone phone1 = new Phone();
                                    phone1.setId(String.valueOf(phoneId));
                                    phone1.setUserId(contactCount);
                                    if (phone != null && !phone.isEmpty()) {
                                        phone1.setPhone(phone);
                                    }
                                    phone1.setIsDeleted(1);
                                    phone1.setFirstName(firstName);
                                    phone1.setLastName(lastName);
                                    phone1.setServerId(uid);
                                    phone1.setEmail(email);
                                    phone1.setPrivate(isPrivate);


                                    // The new Phone is registered under its id in phoneMap and
                                    // under its number in mapByPhone, the two maps the name
                                    // lookups use.
                                    ContactsLoaderDB.phoneMap.put(String.valueOf(phoneId), phone1);
                                    ContactsLoaderDB.mapByPhone.put(phone, phone1);

                                    contactCount++;
                                    ApplicationLoader.editSharedInt("contactCount", contactCount);
                                    ApplicationLoader.editSharedInt("phoneCount", (phoneId + 1));
                                }

                            }

                            // Points the uid at this phone id in uidMap, creating the entry when
                            // absent, so the lookup below and later cursor reads can resolve the
                            // name.
                            if (ContactsLoaderDB.uidMap.containsKey(uid)) {
                                UidDataClass uidDataClass = ContactsLoaderDB.uidMap.get(uid);
                                uidDataClass.setPhoneId(phoneId);
                            } else {
                                UidDataClass uidDataClass = new UidDataClass();
                                uidDataClass.setPhoneId(phoneId);
                                ContactsLoaderDB.uidMap.put(uid, uidDataClass);
                            }

                            // A user with no table row is inserted; an existing one is updated
                            // field by field. Both paths write the same value 3 to the private
                            // column.
                            if (mydb.getUserTable(uid) == 0) {
                                mydb.insertUserTable(uid, address, country, state, city, pincodeStr, String.valueOf(latitude), String.valueOf(longitude), dob, time, 3, String.valueOf(lastLatitude), String.valueOf(lastLongitude), "", gender, trackerOn, updateTime, firstName);
                            } else {
                                mydb.updateUserTableNotBD(uid, address, country, state, city, pincodeStr, String.valueOf(latitude), String.valueOf(longitude), String.valueOf(latitude), String.valueOf(longitude), "", gender, firstName);
                                mydb.updateUserTableBirthday(uid, dob);
                                mydb.updateUserTableTrack(uid, trackerOn);
                                mydb.updateUserTablePrivate(uid, 3);
                                mydb.updateUserTableTime(uid, updateTime);
                            }

                            // The image update time is written in both cases.
                            mydb.updateUserTableTimeImg(uid, updateImgTime);


                            // Only uids not read from the cursor are appended, so users already
                            // shown are not listed twice. The name is resolved again through the
                            // maps, preferring the contact's display name and colour over the
                            // phone's names.
                            if (!uidSet.contains(uid)) {
                                if (ContactsLoaderDB.uidMap.containsKey(uid)) {
                                    UidDataClass uidDataClass = ContactsLoaderDB.uidMap.get(uid);

                                    phoneId = uidDataClass.getPhoneId();
                                    if (ContactsLoaderDB.phoneMap.containsKey(String.valueOf(uidDataClass.getPhoneId()))) {
                                        Phone phone1 = ContactsLoaderDB.phoneMap.get(String.valueOf(uidDataClass.getPhoneId()));
                                        if (ContactsLoaderDB.userDetailsMap.containsKey(phone1.getUserId())) {
                                            UserDetails userDetails = ContactsLoaderDB.userDetailsMap.get(phone1.getUserId());
                                            firstName = userDetails.getDisplayName();
                                            colorCode = userDetails.getColorCode();

                                            if (firstName == null || firstName.isEmpty()) {
                                                firstName = phone1.getFirstName();
                                                lastName = phone1.getLastName();
                                            }
                                        } else {
                                            firstName = phone1.getFirstName();
                                            lastName = phone1.getLastName();
                                        }
                                    }
                                }

                                // Server rows carry the server's country code and privacy flag,
                                // while cursor rows pass an empty country code.
                                final FetchPending fetchPending = new FetchPending(phoneId, firstName, lastName, uid, phone, countryCode, isPrivate, dob, address, state, city, country, pincodeStr, latitude, longitude, colorCode, gender);
                                // getActivity is null once the fragment is detached, and the UI
                                // update is then skipped. Otherwise the list changes are posted to
                                // the UI thread, because this method runs on a worker thread.
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The item is added to webPending and, separately, to
                                            // the adapter's menuItems before the count and the
                                            // no-data layout are refreshed.
                                            webPending.add(fetchPending);

                                            if (customAdapterPending != null) {
                                                if (customAdapterPending.menuItems != null) {
                                                    customAdapterPending.menuItems.add(fetchPending);
                                                }
                                                customAdapterPending.notifyDataSetChanged();
                                            }
                                            ApplicationLoader.editSharedInt("pendingRequest", webPending.size());

                                            if (webPending.size() == 0) {
                                                rl_nodata.setVisibility(View.VISIBLE);
                                            } else {
                                                rl_nodata.setVisibility(View.GONE);
                                            }
                                        }
                                    });
                                }

                            }

                        }
                        // Hides the progress layout after every returned user has been processed.
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    fetchRl.setVisibility(View.GONE);
                                }
                            });
                        }

                    } catch (Exception e) {
                        ApplicationLoader.trackException(e);
                        e.printStackTrace();
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    fetchRl.setVisibility(View.GONE);
                                }
                            });
                        }
                    }
                } else if (execute != null && execute.code() == 401) {
                    // A 401 reply sends the user to the login screen; the progress layout is left
                    // as it is.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UtilsMethod.goLoginScreen(getActivity());
                            }
                        });
                    }
                } else {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                fetchRl.setVisibility(View.GONE);
                            }
                        });
                    }

                }

                // Closing the response releases its connection, whatever the status code was.
                if (execute != null) {
                    execute.close();
                }

                return null;

            }


        }


        @Override
        public void onStop() {
            super.onStop();

        }


        /**
         * Applies the same one-time removal as onResume, posted to the UI thread so it can be
         * called from any thread and does nothing once the fragment is detached.
         */
        @Override
        public void refreshList() {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (customAdapterPending != null) {
                            if (ConstantProvider.phoneTemp != null && customAdapterPending.menuItems.size() > 0 && ConstantProvider.positionTemp <= customAdapterPending.menuItems.size() - 1) {
                                customAdapterPending.menuItems.remove(ConstantProvider.positionTemp);
                                customAdapterPending.notifyDataSetChanged();
                                ApplicationLoader.editSharedInt("pendingRequest", customAdapterPending.menuItems.size());
                                ConstantProvider.phoneTemp = null;
                                ConstantProvider.positionTemp = 0;
                            }
                        }
                    }
                });
            }
        }

    }
}
