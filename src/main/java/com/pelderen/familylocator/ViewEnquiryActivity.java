/*
 * Shows a screen with two swipeable tabs, built from fragments that each fetch pages of items from
 * the server and show them in a list. The first tab sends the subcategory ids stored in the local
 * database and lists the matching people. The second tab lists the user's enquiries and opens a
 * chat screen when a row is tapped. Each fragment runs an AsyncTask that calls the server with
 * OkHttp on a worker thread and parses the JSON, decoding gzip when the response says so, then
 * adds the rows on the UI thread. The time of the last item parsed becomes a cursor, sent as a
 * "time" query parameter when the list is scrolled to its end, so the next page is fetched. A 401
 * response opens the login screen, and leaving the screen returns to MainActivity when it was
 * opened from a notification or at tab 1.
 */
package com.pelderen.familylocator;

import DataTypes.FetchDataForCountryCode;
import DataTypes.FetchEnquiry;
import DataTypes.FetchNotification;

import adapters.CustomAdapterEnquiry;
import adapters.CustomAdapterNotification;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import velveVik.ContactLoader;
import velveVik.ContactsLoaderDB;
import velveVik.Phone;
import velveVik.Photo;
import velveVik.UidDataClass;
import velveVik.UserDetails;

import database.DBHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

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

public class ViewEnquiryActivity extends AppCompatActivity {

    /**
     * Index of the tab to open, read from the "position" extra in onCreate. When it is 1, back and
     * home also start MainActivity before this screen finishes.
     */
    private int position = 0;
    /**
     * Read from the "notification" extra in onCreate. When true, back and home start MainActivity
     * before finishing, the same as position 1.
     */
    private boolean notification;
    /**
     * Set to the running activity in onCreate and reset to null in onDestroy, so other code can
     * reach the screen while it is alive.
     */
    public static ViewEnquiryActivity viewEnquiryActivity = null;

    /**
     * Returns the static reference. When it is null, it takes a class-level lock and checks again
     * before assigning a new instance, so a caller that gets the lock second sees the value the
     * first caller set.
     */
    public static ViewEnquiryActivity getInstance() {
        if (viewEnquiryActivity == null) {
            synchronized (ViewEnquiryActivity.class) {
                if (viewEnquiryActivity == null) {
                    viewEnquiryActivity = new ViewEnquiryActivity();
                }
            }
        }
        return viewEnquiryActivity;
    }

    /**
     * Pager adapter that keeps fragments and tab titles in two parallel lists, so index i of each
     * list describes the same page. getCount reads the size of the fragment list, so every page
     * must be added before the adapter is attached to the pager.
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
         * Appends to both lists at once, which keeps each title lined up with its fragment. Adding
         * to only one list would shift every title after it.
         */
        private void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        /**
         * TabLayout.setupWithViewPager reads these strings as the tab labels.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    /**
     * Fragment for the first tab. It collects the user's subcategory ids from the local database,
     * posts them to the search endpoint, and adds each page of results to notificationList, which
     * the adapter shows. It fetches more when the list stops scrolling with its last row in view,
     * until a short page marks the data complete.
     */
    public static class NotificationSection extends Fragment {

        /**
         * Time of the last item in the most recent page. 0 means no page has arrived yet, so the
         * first request is sent without a time parameter.
         */
        private long timeTemp = 0L;
        /**
         * Filled from the local database in onCreateView and sent as the request body. The set
         * removes repeated ids, and when it is empty no request is made at all.
         */
        final Set<Integer> subCategoryIdSet = new HashSet<>();
        private DBHelper mydb;
        private List<FetchNotification> notificationList;
        private CustomAdapterNotification customAdapterNotification;
        private ListView list_showCate;
        private RelativeLayout main, rl_nodata, fetchRl;
        private SharedPreferences preferences;
        /**
         * Set once a page arrives with fewer than 50 items. After that, scrolling to the end no
         * longer starts a request.
         */
        private boolean dataComplete;
        /**
         * True from onPreExecute until onPostExecute. While it is true, a scroll that reaches the
         * end does not start a second, overlapping request.
         */
        private boolean loading;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.activity_receiver_enquiry, container, false);

            list_showCate = (ListView) rootView.findViewById(R.id.list_showCate);
            main = (RelativeLayout) rootView.findViewById(R.id.main);
            rl_nodata = (RelativeLayout) rootView.findViewById(R.id.rl_nodata);
            fetchRl = (RelativeLayout) rootView.findViewById(R.id.fetchRl);

            // These preferences supply the "uid" and "appId" values that are sent as request
            // headers. A request is started only when "uid" is present and not empty.
            preferences = ApplicationLoader.applicationContext.getSharedPreferences("TrackerConfiq", 0);
            mydb = DBHelper.getInstance(getActivity());
            notificationList = new ArrayList<>();
            // The adapter wraps notificationList itself, so adding rows to that list and calling
            // notifyDataSetChanged is enough to show them.
            customAdapterNotification = new CustomAdapterNotification(getActivity(), R.layout.item_notification, notificationList);
            list_showCate.setAdapter(customAdapterNotification);

            rl_nodata.setVisibility(RelativeLayout.GONE);
            // Reads the "catSubId" column of every row the cursor returns. The cursor is closed
            // right after the loop, before any request is made.
            Cursor resCate = mydb.getAllCateoryMine();
            while (resCate.moveToNext()) {
                int catSubId = resCate.getInt(resCate.getColumnIndex("catSubId"));
                subCategoryIdSet.add(catSubId);
            }
            resCate.close();

            // With no subcategories stored, nothing is requested. The list was just created and is
            // empty, so the empty-state layout is shown at once.
            if (subCategoryIdSet.size() != 0) {
                /*******check connection*****/
                if (ConnectionDetector.isOnline()) {
                    String uid = preferences.getString("uid", "");
                    if (uid != null && !uid.isEmpty()) {
                        new GetNotificationApi(preferences).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            } else {
                if (notificationList.size() == 0) {
                    rl_nodata.setVisibility(RelativeLayout.VISIBLE);
                } else {
                    rl_nodata.setVisibility(RelativeLayout.GONE);
                }
            }

            list_showCate.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    try {
                        if (customAdapterNotification != null) {
                            // When the user starts dragging, the activity's focused view loses
                            // focus, for example a field being edited.
                            if (SCROLL_STATE_TOUCH_SCROLL == scrollState && getActivity() != null) {
                                View currentFocus = getActivity().getCurrentFocus();
                                if (currentFocus != null) {
                                    currentFocus.clearFocus();
                                }
                            }
                            int threshold = 1;
                            // Worked example: with no header or footer views and 20 rows, a last
                            // visible position of 19 gives 19 >= 20 - 1, so the next page is
                            // requested. A threshold of 1 means the last row must be in view.
                            if (scrollState == SCROLL_STATE_IDLE) {
                                int count = list_showCate.getLastVisiblePosition() -
                                        list_showCate.getHeaderViewsCount() -
                                        list_showCate.getFooterViewsCount();
                                if (count >= customAdapterNotification.getCount() - threshold) {
                                    // Guarded by both flags, so a request starts only when more
                                    // data may exist and no request is already running.
                                    if (!dataComplete && !loading) {
                                        if (ConnectionDetector.isOnline()) {
                                            String uid = preferences.getString("uid", "");
                                            if (uid != null && !uid.isEmpty()) {
                                                new GetNotificationApi(preferences).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem,
                                     int visibleItemCount, int totalItemCount) {
                }
            });

            return rootView;
        }

        /**
         * Runs one page request. onPreExecute runs on the UI thread and shows the fetchRl progress
         * view, doInBackground does the network call and parsing, and onPostExecute clears the
         * loading flag and updates the views.
         */
        private class GetNotificationApi extends AsyncTask<String, Void, String> {

            private final SharedPreferences sharedPreferences;

            private GetNotificationApi(SharedPreferences sharedPreferences) {
                this.sharedPreferences = sharedPreferences;
            }

            @Override
            protected void onPreExecute() {
                loading = true;
                fetchRl.setVisibility(RelativeLayout.VISIBLE);
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... params) {
                return fetchNotifications(params);
            }

            @TargetApi(Build.VERSION_CODES.GINGERBREAD)
            @Override
            protected void onPostExecute(String result) {
                // Reset however the request ended, because fetchNotifications catches its own
                // exceptions and returns normally.
                loading = false;
                handleResult(result);
            }

            /**
             * Runs on the worker thread. It posts {"subCategoryIds":[...]} to the search endpoint,
             * parses the "data" array into FetchNotification rows, and hands them to the UI thread
             * with runOnUiThread. It always returns null.
             */
            protected String fetchNotifications(String[] params) {
                OkHttpClient client;
                Request request;
                Response response = null;
                JSONArray jsonArray;

                String myJSON;
                JSONObject json = new JSONObject();
                try {
                    // Builds the JSON array from the set. If this fails, the exception is printed
                    // and the body is sent as an empty object.
                    json.put("subCategoryIds", new JSONArray(subCategoryIdSet));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                myJSON = json.toString();
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), myJSON);

                String link;
                // Paging cursor. For example, if the last item parsed had time 1234, the next URL
                // ends with "business/category/search?time=1234".
                if (timeTemp != 0L) {
                    link = ApplicationLoader.getLink() + "business/category/search?time=" + timeTemp;
                } else {
                    link = ApplicationLoader.getLink() + "business/category/search";
                }

                OkHttpClient.Builder builder1 = new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS);
                // The client waits up to 120 seconds each to connect, write and read, and the call
                // is blocking because it runs off the UI thread.
                client = new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS)
                        .writeTimeout(120, TimeUnit.SECONDS)
                        .readTimeout(120, TimeUnit.SECONDS)
                        .build();

                // The uid and appId headers come from the preferences passed to the task.
                // Accept-Encoding asks for gzip, and the body is decompressed by hand below.
                request = new Request.Builder()
                        .url(link)
                        .addHeader("Content-Type", "application/json")
                        .addHeader("uid", sharedPreferences.getString("uid", ""))
                        .addHeader("appId", sharedPreferences.getString("appId", ""))
                        .addHeader("Accept-Encoding", " compress, gzip")
                        .post(body)
                        .build();
                try {
                    // An IOException leaves response null. That falls through to the last branch
                    // below, which hides the progress view and shows a "request failed" toast.
                    response = client.newCall(request).execute();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    if (response != null && response.code() == 200) {
                        String convertResult;
                        String contentEncoding = response.header("Content-Encoding");
                        // Decompresses only when Content-Encoding equals "gzip" exactly. Any other
                        // value, or no header, is read as plain text.
                        convertResult = UtilsMethod.convertInputStreamToString((contentEncoding != null && contentEncoding.equals("gzip")) ? new GZIPInputStream(response.body().byteStream()) : response.body().byteStream());
                        JSONObject jsonObject = new JSONObject(convertResult);
                        // A missing or JSON-null "data" key skips parsing. The progress view is
                        // still hidden below.
                        if (!jsonObject.isNull("data")) {
                            jsonArray = jsonObject.getJSONArray("data");
                            // The page size is 50. A page of 49 items marks the end, while a page
                            // of exactly 50 leaves the flag unset, so one more scroll request is
                            // made and that request returns fewer items.
                            if (jsonArray.length() < 50) {
                                dataComplete = true;
                            }
                            String name, countryCode, uid, avatar;
                            int subCategoryId;
                            double lastLatitude, lastLongitude, latitude, longitude;
                            long time;

                            DBHelper mydb = DBHelper.getInstance(getContext());
                            final List<FetchNotification> pageNotifications = new ArrayList<>();

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jb = jsonArray.getJSONObject(i);
                                name = jb.optString("name");
                                countryCode = jb.optString("countryCode");
                                uid = jb.optString("uid");
                                subCategoryId = jb.optInt("subCategoryId");

                                lastLatitude = jb.optDouble("lastLatitude");
                                lastLongitude = jb.optDouble("lastLongitude");
                                latitude = jb.optDouble("latitude");
                                longitude = jb.optDouble("longitude");
                                time = jb.optLong("time");
                                // Overwritten for each element, so after the loop it holds the
                                // time of the last element in the array. That value is the cursor
                                // for the next request.
                                timeTemp = time;
                                String timeAgo = "";
                                // A zero or missing time leaves the relative-time text empty
                                // instead of formatting it.
                                if (time != 0L) {
                                    timeAgo = UtilsFunctions.getlongtoago(time);
                                }

                                // The subcategory name is looked up in the local database by the
                                // id from the response.
                                String subCatName = mydb.getBussSubCatNameByCatIdOnlyName(subCategoryId);

                                String country = "", city = "", state = "";
                                // The isNull checks keep these fields as empty strings when the
                                // key is absent or JSON null.
                                if (!jb.isNull("country")) {
                                    country = jb.optString("country");
                                }
                                if (!jb.isNull("city")) {
                                    city = jb.optString("city");
                                }
                                if (!jb.isNull("state")) {
                                    state = jb.optString("state");
                                }

                                // When an avatar is present, this block deletes a ".nomedia" file
                                // named after the uid in the photo directory, saves the avatar in
                                // the database by updating or inserting, and stores it in the
                                // in-memory imageMap.
                                if (!jb.isNull("avatar")) {
                                    avatar = jb.optString("avatar");

                                    if (avatar != null) {

                                        String photoDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Vind/File/BusinessPhotos";
                                        File nomedia = new File(photoDirectory + "/" + uid + ".nomedia");
                                        if (nomedia.exists()) {
                                            ApplicationLoader.deleteAudioFile(photoDirectory + "/" + uid + ".nomedia");
                                        }

                                        // Updates the row when one exists for this uid and inserts
                                        // one otherwise, so each uid keeps one photo record.
                                        if (mydb.IsUserPhotoExist(uid)) {
                                            mydb.updateUserPhoto(uid, avatar);
                                        } else {
                                            mydb.insertPhotoDetails(uid, avatar, "");
                                        }

                                        // Keeps the shared in-memory image cache in step with the
                                        // database, so code that reads imageMap sees the new
                                        // avatar.
                                        if (ContactsLoaderDB.imageMap.containsKey(uid)) {
                                            ContactsLoaderDB.imageMap.get(uid)
                                                    .setAvatar(avatar);
                                        } else {
                                            Photo photo = new Photo();
                                            photo.setAvatar(avatar);
                                            ContactsLoaderDB.imageMap.put(uid, photo);
                                        }
                                    }
                                }

                                // Name lookup chain: uid leads to an entry in uidMap, then to the
                                // phone by its phone id (used as a string key), then to the user
                                // details by the phone's user id. A non-empty display name wins
                                // and also sets the colour code, then the phone's first name, and
                                // finally the server "name" below.
                                String nameTemp = "";
                                String colorCode = "";
                                if (ContactsLoaderDB.uidMap.containsKey(uid)) {
                                    UidDataClass uidDataClass = ContactsLoaderDB.uidMap.get(uid);
                                    if (ContactsLoaderDB.phoneMap.containsKey(String.valueOf(uidDataClass.getPhoneId()))) {
                                        Phone phone = ContactsLoaderDB.phoneMap.get(String.valueOf(uidDataClass.getPhoneId()));
                                        if (ContactsLoaderDB.userDetailsMap.containsKey(phone.getUserId())) {
                                            UserDetails userDetails = ContactsLoaderDB.userDetailsMap.get(phone.getUserId());
                                            if (userDetails.getDisplayName() != null && !userDetails.getDisplayName().isEmpty()) {
                                                nameTemp = userDetails.getDisplayName();
                                                colorCode = userDetails.getColorCode();
                                            } else {
                                                if (phone.getFirstName() != null && !phone.getFirstName().isEmpty()) {
                                                    nameTemp = phone.getFirstName();
                                                }
                                            }
                                        } else {
                                            if (phone.getFirstName() != null && !phone.getFirstName().isEmpty()) {
                                                nameTemp = phone.getFirstName();
                                            }
                                        }
                                    }
                                }

                                // The server's name is used whenever no local contact name was
                                // found, so the colour code stays empty in that case.
                                if (nameTemp == null || nameTemp.isEmpty()) {
                                    nameTemp = name;
                                }

                                // When the country code is known, the country name from the map
                                // fills in only if the server sent none. When the code is not in
                                // the map, country is cleared even if the server sent one.
                                if (ConstantProvider.countryCodeMap.containsKey(countryCode)) {
                                    FetchDataForCountryCode fetchDataForCountryCode = ConstantProvider.countryCodeMap.get(countryCode);
                                    if (country == null || country.isEmpty()) {
                                        country = fetchDataForCountryCode.getcountryname();
                                    }
                                } else {
                                    country = "";
                                }

                                FetchNotification fetchNotification = new FetchNotification(nameTemp, country, uid, city, state, colorCode, subCatName, timeAgo, subCategoryId);
                                pageNotifications.add(fetchNotification);
                            }

                            // Rows are built off the UI thread and added on it. If the fragment is
                            // detached, getActivity is null and the page is dropped, although
                            // timeTemp has already moved on.
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        notificationList.addAll(pageNotifications);
                                        if (customAdapterNotification != null) {
                                            customAdapterNotification.notifyDataSetChanged();
                                        } else {
                                            // Only reached when the adapter field is null. A new
                                            // adapter is then built on the same list and attached.
                                            customAdapterNotification = new CustomAdapterNotification(getActivity(), R.layout.item_notification, notificationList);
                                            list_showCate.setAdapter(customAdapterNotification);
                                        }

                                        // Shows the empty-state layout only when no rows have been
                                        // added across all pages so far.
                                        if (notificationList.size() == 0) {
                                            rl_nodata.setVisibility(RelativeLayout.VISIBLE);
                                        } else {
                                            rl_nodata.setVisibility(RelativeLayout.GONE);
                                        }
                                    }
                                });
                            }
                        }

                        // On a 200 response the progress view is hidden, whether or not "data" was
                        // present.
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    fetchRl.setVisibility(RelativeLayout.GONE);
                                }
                            });
                        }
                    } else if (response != null && response.code() == 401) {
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
                                    fetchRl.setVisibility(RelativeLayout.GONE);
                                }
                            });
                        }
                        try {
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getActivity(), getString(R.string.requestFailedPleaseTryAgain), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        } catch (Exception e) {
                            ApplicationLoader.trackException(e);
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Closing the response frees its connection. The body stream has already been read
                // to a string above.
                if (response != null) {
                    response.close();
                }

                return null;
            }

            /**
             * Runs on the UI thread from onPostExecute, so the runOnUiThread call runs at once. It
             * hides the progress view and sets the empty-state view from the current list size,
             * and does nothing when the fragment is detached.
             */
            @TargetApi(Build.VERSION_CODES.GINGERBREAD)
            protected void handleResult(String result) {

                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            fetchRl.setVisibility(RelativeLayout.GONE);
                        }
                    });
                    if (notificationList.size() == 0) {
                        rl_nodata.setVisibility(RelativeLayout.VISIBLE);
                    } else {
                        rl_nodata.setVisibility(RelativeLayout.GONE);
                    }
                }
            }
        }
    }

    /**
     * Fragment for the second tab. It fetches the user's enquiries with GET requests in pages of
     * 100, skips enquiry ids it already shows, filters the rows by the search text, opens
     * ChatViewActivity for a tapped row, and when resumed updates that row's time from the local
     * database.
     */
    public static class EnquirySection extends Fragment {

        private CustomAdapterEnquiry customAdapterEnquiry;
        SharedPreferences sharedPreferences;
        private List<FetchEnquiry> arrEnquiry;
        private ListView list_showCate;
        private DBHelper mydb;
        private boolean dataComplete;
        /**
         * Ids already added to the list. Rows from a later or repeated page whose id is in this
         * set are skipped.
         */
        private final Set<Long> enquiryIdSet = new HashSet<>();
        private long timeTemp = 0L;
        private RelativeLayout rl_nodata, fetchRl;
        private EditText et_search;
        /**
         * Position of the row last tapped. -1 means no row is waiting for its time to be updated
         * in onResume.
         */
        private int positionTemp = -1;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.activity_sent_enquiry, container, false);

            rl_nodata = (RelativeLayout) rootView.findViewById(R.id.rl_nodata);
            et_search = (EditText) rootView.findViewById(R.id.et_search);
            fetchRl = (RelativeLayout) rootView.findViewById(R.id.fetchRl);
            mydb = DBHelper.getInstance(getActivity());
            sharedPreferences = ApplicationLoader.applicationContext.getSharedPreferences("TrackerConfiq", 0);
            list_showCate = (ListView) rootView.findViewById(R.id.list_showCate);
            arrEnquiry = new ArrayList<>();
            customAdapterEnquiry = new CustomAdapterEnquiry(getActivity(), R.layout.item_enquiry, arrEnquiry);
            list_showCate.setAdapter(customAdapterEnquiry);


            rl_nodata.setVisibility(RelativeLayout.GONE);
            // The first page is fetched only when online with a stored uid, the same condition
            // used for later pages.
            if (ConnectionDetector.isOnline()) {
                String uid = sharedPreferences.getString("uid", "");
                if (uid != null && !uid.isEmpty()) {
                    new SentRequestApi(sharedPreferences).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }

            list_showCate.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    try {
                        if (customAdapterEnquiry != null) {
                            if (SCROLL_STATE_TOUCH_SCROLL == scrollState && getActivity() != null) {
                                View currentFocus = getActivity().getCurrentFocus();
                                if (currentFocus != null) {
                                    currentFocus.clearFocus();
                                }
                            }
                            int threshold = 1;
                            if (scrollState == SCROLL_STATE_IDLE) {
                                int count = list_showCate.getLastVisiblePosition() -
                                        list_showCate.getHeaderViewsCount() -
                                        list_showCate.getFooterViewsCount();
                                // Same end-of-list test as the first tab, but guarded by
                                // dataComplete alone.
                                if (count >= customAdapterEnquiry.getCount() - threshold) {
                                    if (!dataComplete) {
                                        if (ConnectionDetector.isOnline()) {
                                            String uid = sharedPreferences.getString("uid", "");
                                            if (uid != null && !uid.isEmpty()) {
                                                new SentRequestApi(sharedPreferences).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem,
                                     int visibleItemCount, int totalItemCount) {
                }
            });

            et_search.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Filters with the trimmed text, so "  abc " filters on "abc".
                    customAdapterEnquiry.filter(editable.toString().trim());
                }
            });

            list_showCate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // Saved so onResume can update this row's time after the chat screen closes.
                    positionTemp = position;
                    // Passes the enquiry's identifiers and its state and deleted flags to the chat
                    // screen as extras.
                    FetchEnquiry fetchEnquiry = arrEnquiry.get(position);
                    Intent intent = new Intent(getActivity(), ChatViewActivity.class);
                    intent.putExtra("businessName", fetchEnquiry.getName());
                    intent.putExtra("enquiryId", fetchEnquiry.getEnquiryId());
                    intent.putExtra("bid", fetchEnquiry.getBid());
                    intent.putExtra("lid", fetchEnquiry.getLid());
                    intent.putExtra("close", fetchEnquiry.getEnquiryState());
                    intent.putExtra("isDeleted", fetchEnquiry.getIsDeleted());
                    startActivity(intent);
                }
            });

            return rootView;
        }

        /**
         * On return from the chat screen, reads the row at the saved position from the adapter's
         * arrayListBigger and sets its time to the latest time stored for that enquiry, then
         * resets the position to -1. On every resume the adapter is told to redraw.
         */
        @Override
        public void onResume() {
            super.onResume();

            if (customAdapterEnquiry != null) {
                if (positionTemp != -1) {
                    FetchEnquiry fetchEnquiry = customAdapterEnquiry.arrayListBigger.get(positionTemp);

                    long timeTo = mydb.getLatestEnquiryTime(fetchEnquiry.getEnquiryId());
                    fetchEnquiry.setTime(timeTo);

                    positionTemp = -1;
                }
                customAdapterEnquiry.notifyDataSetChanged();
            }
        }


        /**
         * Runs one page request for enquiries. It shows the progress view first, fetches and
         * parses on the worker thread, and posts the new rows to the UI thread. onPostExecute
         * calls a handleResult that does nothing.
         */
        private class SentRequestApi extends AsyncTask<String, Void, String> {

            private final SharedPreferences sharedPreferences;

            private SentRequestApi(SharedPreferences sharedPreferences) {
                this.sharedPreferences = sharedPreferences;
            }

            @Override
            protected void onPreExecute() {
                fetchRl.setVisibility(RelativeLayout.VISIBLE);
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... params) {
                return fetchEnquiries(params);
            }

            @TargetApi(Build.VERSION_CODES.GINGERBREAD)
            @Override
            protected void onPostExecute(String result) {
                handleResult(result);
            }

            protected String fetchEnquiries(String[] params) {
                OkHttpClient client;
                Request request;
                Response response = null;

                String link;
                // Paging cursor, the same as in the first tab. After a page whose last enquiry has
                // time 1234, the next URL ends with "enquiry/all?time=1234".
                if (timeTemp != 0L) {
                    link = ApplicationLoader.getLink() + "enquiry/all" + "?time=" + timeTemp;
                } else {
                    link = ApplicationLoader.getLink() + "enquiry/all";
                }

                OkHttpClient.Builder builder1 = new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS);
                client = new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS)
                        .writeTimeout(120, TimeUnit.SECONDS)
                        .readTimeout(120, TimeUnit.SECONDS)
                        .build();
                request = new Request.Builder()
                        .url(link)
                        .addHeader("Content-Type", "application/json")
                        .addHeader("uid", sharedPreferences.getString("uid", ""))
                        .addHeader("appId", sharedPreferences.getString("appId", ""))
                        .addHeader("Accept-Encoding", " compress, gzip")
                        .get()
                        .build();

                try {
                    // An IOException leaves response null. The last branch below then hides the
                    // progress view without a toast.
                    response = client.newCall(request).execute();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                try {
                    if (response != null && response.code() == 200) {
                        try {
                            // Any 200 response sets the "showEnquiry" flag to false before the
                            // body is parsed.
                            ApplicationLoader.editSharedBoolen("showEnquiry", false);

                            JSONArray jsonArray;
                            String contentEncoding = response.header("Content-Encoding");
                            String convertResult = UtilsMethod.convertInputStreamToString((contentEncoding != null && contentEncoding.equals("gzip")) ? new GZIPInputStream(response.body().byteStream()) : response.body().byteStream());
                            JSONObject jsonObject = new JSONObject(convertResult);
                            // getJSONArray and the get calls in the loop throw when a key is
                            // missing. That aborts the whole page, and the exception is reported
                            // in the catch below.
                            jsonArray = jsonObject.getJSONArray("enquiries");
                            // The page size is 100. Fewer than 100 enquiries marks the data
                            // complete, and a page of exactly 100 allows one more request.
                            if (jsonArray.length() < 100) {
                                dataComplete = true;
                            }
                            String bid, lid, businessName, latestMsg, fromUid;
                            long enquiryId, time;
                            int enquiryState, isDeleted;
                            FetchEnquiry fetchEnquiry;
                            final List<FetchEnquiry> pageEnquiries = new ArrayList<>();
                            final List<Long> pageEnquiryIds = new ArrayList<>();

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jb = jsonArray.getJSONObject(i);
                                bid = jb.getString("bid");
                                lid = jb.getString("lid");
                                enquiryId = jb.getLong("enquiryId");
                                isDeleted = jb.getInt("isDeleted");
                                fromUid = jb.getString("fromUid");
                                latestMsg = jb.getString("latestMsg");
                                businessName = jb.getString("businessName");
                                time = jb.getLong("time");
                                // After the loop this holds the last enquiry's time, which is the
                                // cursor for the next request.
                                timeTemp = time;
                                enquiryState = jb.getInt("enquiryState");

                                fetchEnquiry = new FetchEnquiry(enquiryId, fromUid, bid, lid, "own", "", businessName, latestMsg, time, enquiryState, isDeleted);
                                pageEnquiries.add(fetchEnquiry);
                                pageEnquiryIds.add(enquiryId);
                            }
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Adds each enquiry whose id has not been seen yet to both
                                        // arrEnquiry and the adapter's menuItems list, and records
                                        // the id. For example, if a page repeats enquiry 42, which
                                        // is already shown, that row is skipped.
                                        for (int j = 0; j < pageEnquiries.size(); j++) {
                                            long id = pageEnquiryIds.get(j);
                                            if (!enquiryIdSet.contains(id)) {
                                                arrEnquiry.add(pageEnquiries.get(j));
                                                customAdapterEnquiry.menuItems.add(pageEnquiries.get(j));
                                                enquiryIdSet.add(id);
                                            }
                                        }
                                        if (customAdapterEnquiry != null) {
                                            customAdapterEnquiry.notifyDataSetChanged();
                                        } else {
                                            customAdapterEnquiry = new CustomAdapterEnquiry(getActivity(), R.layout.item_enquiry, arrEnquiry);
                                            list_showCate.setAdapter(customAdapterEnquiry);
                                        }

                                        // The empty-state layout depends on the total across all
                                        // pages, not on this page alone.
                                        if (arrEnquiry.size() == 0) {
                                            rl_nodata.setVisibility(RelativeLayout.VISIBLE);
                                        } else {
                                            rl_nodata.setVisibility(RelativeLayout.GONE);
                                        }
                                    }
                                });
                            }

                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        fetchRl.setVisibility(RelativeLayout.GONE);
                                    }
                                });
                            }
                        } catch (Exception e) {
                            ApplicationLoader.trackException(e);
                            e.printStackTrace();
                        }

                    } else if (response != null && response.code() == 401) {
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
                                    fetchRl.setVisibility(RelativeLayout.GONE);
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Releases the connection once the body has been consumed or the request has
                // failed.
                if (response != null) {
                    response.close();
                }

                return null;
            }

            /**
             * Empty. The UI updates for this task all happen inside fetchEnquiries through
             * runOnUiThread.
             */
            @TargetApi(Build.VERSION_CODES.GINGERBREAD)
            protected void handleResult(String result) {

            }
        }
    }

    /**
     * The order of addFrag sets the page indices: 0 is the first tab and 1 is the enquiry tab, and
     * the "position" extra selects one of them. An offscreen limit of 2 keeps both fragments
     * alive, so each loads its first page when created and keeps its list across tab switches.
     */
    private void setupViewPager(ViewPager viewPager) {
        final ViewPagerAdapter mPagerAdapter1 = new ViewPagerAdapter(getSupportFragmentManager());
        mPagerAdapter1.addFrag(new NotificationSection(), getString(R.string.interested));
        mPagerAdapter1.addFrag(new EnquirySection(), getString(R.string.enquiries));

        viewPager.setAdapter(mPagerAdapter1);
        viewPager.setOffscreenPageLimit(2);
    }

    /**
     * Back does not call the super method. When opened from a notification or at tab 1, it starts
     * MainActivity with CLEAR_TOP and SINGLE_TOP, which brings back an existing instance and
     * removes the activities above it. In every case this screen then finishes.
     */
    @Override
    public void onBackPressed() {

        if (notification || position == 1) {
            Intent intent = new Intent(ViewEnquiryActivity.this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }

        finish();
    }


    /**
     * Sets up the toolbar and window flags and records the static reference. It refreshes the
     * shared contact maps and lists when they look out of date, reads the intent extras, then
     * builds the pager and tabs and selects the requested page.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sent_view);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.tabanim_toolbar);
        toolbar.setTitle(getString(R.string.enquiry));
        setSupportActionBar(toolbar);

        // From Lollipop on, these flags let the layout extend behind the status bar while keeping
        // its insets stable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decor = getWindow().getDecorView();
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        toolbar.setNavigationIcon(R.drawable.back_btn);

        DBHelper mydb = DBHelper.getInstance(this);
        viewEnquiryActivity = this;
        // if contacts changed then reload the maps
        if (mydb.getUserDetailsCount() != ContactsLoaderDB.userDetailsMap.size() || mydb.getUserPhoneCount() != ContactsLoaderDB.phoneMap.size()) {
            ContactLoader.loadFrmDB(this);
            ContactLoader.loadUserDataMap();
        }

        Intent intent = getIntent();
        // Both extras must be read before back or home is used, because those handlers branch on
        // them.
        notification = intent.getBooleanExtra("notification", false);
        position = intent.getIntExtra("position", 0);

        // render maps if empty
        if (ConstantProvider.addressMap.isEmpty() || ConstantProvider.bussinessMap.isEmpty() || ConstantProvider.arrBuss.isEmpty() || ConstantProvider.categoryMap.isEmpty() || ConstantProvider.subCategoryMap.isEmpty()) {
            ContactLoader.callDataForList();
        }

        RelativeLayout bottom = (RelativeLayout) findViewById(R.id.rl_bottom);
        bottom.setVisibility(RelativeLayout.GONE);

        final ViewPager viewPager = (ViewPager) findViewById(R.id.tabanim_viewpager);
        setupViewPager(viewPager);

        // Selects the page given by the extra. ViewPager keeps the index within 0 to getCount - 1.
        viewPager.setCurrentItem(position);

        final TabLayout tabLayout = (TabLayout) findViewById(R.id.tabanim_tabs);
        // The null checks let the layout leave out the tab strip, and the pager then works by
        // swiping alone.
        if (tabLayout != null) {
            tabLayout.setupWithViewPager(viewPager);
        }

        if (tabLayout != null) {
            // Selecting or reselecting a tab moves the pager to that tab's index.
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
        }

        // The listener's methods are empty, so page changes trigger no extra work here.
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
        // Inflates the menu_plane menu resource into the toolbar.
        getMenuInflater().inflate(R.menu.menu_plane, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared after destruction, so the static reference does not keep pointing to a destroyed
        // screen.
        viewEnquiryActivity = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's back arrow does the same as the back button: it returns to
            // MainActivity when needed, then finishes.
            case android.R.id.home:
                if (notification || position == 1) {
                    Intent intent = new Intent(ViewEnquiryActivity.this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
