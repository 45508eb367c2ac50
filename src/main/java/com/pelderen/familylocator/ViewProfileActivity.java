/*
 * Shows a paged list of people who viewed the user's profile, fetched from the server's
 * profile/viewed endpoint, and opens UserDetailsActivity for a tapped row. onCreate builds the
 * list and starts the first GetNotificationApi fetch. The scroll listener starts each later fetch
 * when the last row is shown, passing the last received time as a cursor. The loading and
 * dataComplete flags, set by the task, block overlapping fetches and fetches past the last page.
 * Row taps are gated by stored reward and subscription preferences, and onResume unlocks the last
 * tapped row once ConstantProvider.getRewarded is set.
 */
package com.pelderen.familylocator;

import DataTypes.FetchViewProfile;

import adapters.ViewProfileAdapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import velveVik.ContactLoader;
import velveVik.ContactsLoaderDB;
import velveVik.UidDataClass;

import database.DBHelper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.ApplicationLoader;
import utils.ConnectionDetector;
import utils.ConstantProvider;
import utils.UtilsMethod;

/**
 * Implements the rewarded video listener so ad callbacks arrive here; onRewarded is the only
 * callback that changes stored state, and the rest only log or do nothing.
 */
public class ViewProfileActivity extends AppCompatActivity implements RewardedVideoAdListener {
    private ViewProfileAdapter viewProfileAdapter;
    private ListView list_showCate;

    /**
     * Backing list shared by reference with the adapter; pages are appended to it on the UI
     * thread, and the adapter shows them after notifyDataSetChanged.
     */
    private List<FetchViewProfile> mList;
    /**
     * Time of the last row in the most recent page, used as the paging cursor. 0 means no page has
     * arrived yet, so the first request has no t parameter; after a page whose last row has time
     * 5000, the next URL ends in profile/viewed?t=5000.
     */
    private long timeTemp = 0;
    /**
     * Holds the dialog built by popupRewarded so both button listeners can dismiss it; it is
     * replaced each time a new dialog is built.
     */
    private AlertDialog alertDialog1;
    SharedPreferences sharedPrefs;
    /**
     * Set once a page holds fewer than 50 rows and never cleared in this class, so this activity
     * instance makes no further scroll fetches after the last page.
     */
    private boolean dataComplete;
    /**
     * True from onPreExecute until onPostExecute; the scroll listener checks it so that only one
     * fetch runs at a time.
     */
    private boolean loading;
    /**
     * Position of the row tapped last; onResume uses it to mark that row as viewable after a
     * reward.
     */
    private int indexPosition = 0;
    private RelativeLayout rl_nodata;
    private DBHelper mydb;
    /**
     * Progress overlay: shown in onPreExecute, hidden once the response has been handled.
     */
    RelativeLayout fetchLayout;

    /**
     * Returns early on a null context. Any exception thrown while building or showing the dialog
     * is printed and swallowed, so no dialog appears.
     */
    private void popupRewarded(final Context context, String message, final FetchViewProfile fetchViewProfile) {
        if (context == null) {
            return;
        }
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyAppDialog);
            builder.setMessage(message);
            builder.setCancelable(true);

            builder.setPositiveButton(
                    getString(R.string.earnCredit),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            alertDialog1.dismiss();
                        }
                    });

            builder.setNegativeButton(
                    getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            alertDialog1.dismiss();
                        }
                    });
            // Assigned before show so that the button listeners, which run later, dismiss this
            // dialog instance.
            alertDialog1 = builder.create();
            alertDialog1.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Back press finishes the activity directly.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_profile);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_transparent);

        // From Lollipop on, content is laid out behind the status bar so the transparent toolbar
        // overlays it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        // This preference file supplies uid, appId, rewardamount, runningOffer and isSubscribe,
        // which are read here and in the fetch task.
        sharedPrefs = ApplicationLoader.applicationContext.getSharedPreferences("TrackerConfiq", Context.MODE_PRIVATE);
        mydb = DBHelper.getInstance(this);

        // The in-memory contact maps are reloaded from the database when their sizes differ from
        // the table row counts, so that the uidMap and phoneMap lookups in the click handler work
        // on current data.
        if (mydb.getUserDetailsCount() != ContactsLoaderDB.userDetailsMap.size() || mydb.getUserPhoneCount() != ContactsLoaderDB.phoneMap.size()) {
            ContactLoader.loadFrmDB(this);
            ContactLoader.loadUserDataMap();
        }

        // If any of the cached constant maps or lists is empty, the list data is reloaded.
        if (ConstantProvider.addressMap.isEmpty() || ConstantProvider.bussinessMap.isEmpty() || ConstantProvider.arrBuss.isEmpty() || ConstantProvider.categoryMap.isEmpty() || ConstantProvider.subCategoryMap.isEmpty()) {
            ContactLoader.callDataForList();
        }

        toolbar.setNavigationIcon(R.drawable.back_btn);
        toolbar.setTitle(getString(R.string.profileView));
        setSupportActionBar(toolbar);

        TextView done_txt = (TextView) toolbar.findViewById(R.id.done);
        // The shared toolbar layout has a Done label, which this screen hides.
        done_txt.setVisibility(View.GONE);


        fetchLayout = (RelativeLayout) findViewById(R.id.fetchRl);
        list_showCate = (ListView) findViewById(R.id.list_showCate);
        mList = new ArrayList<>();
        rl_nodata = (RelativeLayout) findViewById(R.id.rl_nodata);

        // The adapter is attached before any fetch, so the task's UI callback normally takes the
        // notifyDataSetChanged branch.
        viewProfileAdapter = new ViewProfileAdapter(this, R.layout.item_view_profile, mList);
        list_showCate.setAdapter(viewProfileAdapter);


        // The first page is fetched only when the device is online and a non-empty uid is stored;
        // the same uid is sent as a request header.
        if (ConnectionDetector.isOnline()) {
            String uid = sharedPrefs.getString("uid", "");
            if (uid != null && !uid.isEmpty())
                new GetNotificationApi(sharedPrefs).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            // mList was created empty a few lines above, so the offline path always shows the
            // no-data view here.
            if (mList.size() == 0) {
                rl_nodata.setVisibility(View.VISIBLE);
            } else {
                rl_nodata.setVisibility(View.GONE);
            }
        }

        list_showCate.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                try {
                    if (viewProfileAdapter != null) {
                        // A touch scroll clears the current focus.
                        if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) {

                            View currentFocus = getCurrentFocus();
                            if (currentFocus != null) {
                                currentFocus.clearFocus();
                            }
                        }
                        // State 0 is SCROLL_STATE_IDLE. When scrolling stops with the last visible
                        // position at or past the last row, the next page is fetched; with 50 rows
                        // and no headers, last visible 49 >= 49 triggers it.
                        if (scrollState == 0) {
                            if ((list_showCate.getLastVisiblePosition() - list_showCate.getHeaderViewsCount() - list_showCate.getFooterViewsCount()) >= ((viewProfileAdapter.getCount()) - 1) && !dataComplete && !loading) {
                                if (ConnectionDetector.isOnline()) {
                                    String uid = sharedPrefs.getString("uid", "");
                                    if (uid != null && !uid.isEmpty())
                                        new GetNotificationApi(sharedPrefs).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        list_showCate.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FetchViewProfile fetchViewProfile = mList.get(position);
                // Remembered so that onResume can unlock this row if a reward arrives while the
                // user is away.
                indexPosition = position;
                // Rows already marked viewable open the details screen at once, without the reward
                // gate.
                if (fetchViewProfile.isViewProfile()) {
                    UidDataClass model = null;
                    int userId = 0;
                    // A uid known in uidMap gives a phoneId; userId stays 0 when phoneMap has no
                    // entry for that phone.
                    if (ContactsLoaderDB.uidMap.containsKey(fetchViewProfile.getUid())) {
                        model = ContactsLoaderDB.uidMap.get(fetchViewProfile.getUid());
                        if (ContactsLoaderDB.phoneMap.containsKey(String.valueOf(model.getPhoneId()))) {
                            userId = ContactsLoaderDB.phoneMap.get(String.valueOf(model.getPhoneId())).getUserId();
                        }

                        Intent intent = new Intent(ViewProfileActivity.this, UserDetailsActivity.class);
                        intent.putExtra("userId", userId);
                        intent.putExtra("phoneId", String.valueOf(model.getPhoneId()));
                        intent.putExtra("uid", fetchViewProfile.getUid());
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(ViewProfileActivity.this, UserDetailsActivity.class);
                        intent.putExtra("uid", fetchViewProfile.getUid());
                        startActivity(intent);
                    }

                } else {
                    UidDataClass model = null;
                    int userId = 0;
                    // Gate: with no stored reward amount, the dialog shows if an offer is running
                    // or the user is not subscribed. For example, rewardamount 0 with runningOffer
                    // false and isSubscribe true goes straight to details.
                    if (sharedPrefs.getLong("rewardamount", 0) == 0) {
                        if (sharedPrefs.getBoolean("runningOffer", false) || !sharedPrefs.getBoolean("isSubscribe", false)) {
                            popupRewarded(ViewProfileActivity.this, getString(R.string.viewRewardedMsg), fetchViewProfile);
                        } else {
                            if (ContactsLoaderDB.uidMap.containsKey(fetchViewProfile.getUid())) {
                                model = ContactsLoaderDB.uidMap.get(fetchViewProfile.getUid());
                                if(ContactsLoaderDB.phoneMap.containsKey(String.valueOf(model.getPhoneId()))) {
                                    userId = ContactsLoaderDB.phoneMap.get(String.valueOf(model.getPhoneId())).getUserId();
                                }

                                Intent intent = new Intent(ViewProfileActivity.this, UserDetailsActivity.class);
                                intent.putExtra("userId", userId);
                                intent.putExtra("phoneId", String.valueOf(model.getPhoneId()));
                                intent.putExtra("uid", fetchViewProfile.getUid());
                                // Rows opened through the gate carry isViewProfileScreen false;
                                // the viewable-row path above does not set this extra.
                                intent.putExtra("isViewProfileScreen", false);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(ViewProfileActivity.this, UserDetailsActivity.class);
                                intent.putExtra("uid", fetchViewProfile.getUid());
                                intent.putExtra("isViewProfileScreen", false);
                                startActivity(intent);
                            }
                        }
                    } else {
                        if (ContactsLoaderDB.uidMap.containsKey(fetchViewProfile.getUid())) {
                            model = ContactsLoaderDB.uidMap.get(fetchViewProfile.getUid());
                            if(ContactsLoaderDB.phoneMap.containsKey(String.valueOf(model.getPhoneId()))) {
                                userId = ContactsLoaderDB.phoneMap.get(String.valueOf(model.getPhoneId())).getUserId();
                            }

                            Intent intent = new Intent(ViewProfileActivity.this, UserDetailsActivity.class);
                            intent.putExtra("userId", userId);
                            intent.putExtra("phoneId", String.valueOf(model.getPhoneId()));
                            intent.putExtra("uid", fetchViewProfile.getUid());
                            intent.putExtra("isViewProfileScreen", false);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(ViewProfileActivity.this, UserDetailsActivity.class);
                            intent.putExtra("uid", fetchViewProfile.getUid());
                            intent.putExtra("isViewProfileScreen", false);
                            startActivity(intent);
                        }
                    }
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

        switch (item.getItemId()) {

            // The toolbar's back icon arrives as android.R.id.home and finishes the activity.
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
        // The flag is cleared after use, so a reward unlocks only one row. The bounds check skips
        // the update if indexPosition no longer falls inside the list.
        if (ConstantProvider.getRewarded) {
            if (mList.size()>0 && indexPosition <= (mList.size()-1))
                mList.get(indexPosition).setViewProfile(true);
            ConstantProvider.getRewarded = false;
        }
        // Refreshes rows on every resume so that unlock changes appear.
        if (viewProfileAdapter!=null)
            viewProfileAdapter.notifyDataSetChanged();

    }

    @Override
    public void onRewardedVideoAdLoaded() {
        Log.d("onAdLoaded", "onAdLoaded");

    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {

    }

    @Override
    public void onRewardedVideoAdClosed() {
        Log.d("onAdClose", "onAdClose");
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        ConstantProvider.isUserImgChange = true;
        // Adds the reward to the stored total; for example, stored 0 plus 10 gives 10. After that,
        // the nonzero check in the click handler lets taps skip the dialog.
        long reward_amount = sharedPrefs.getLong("rewardamount", 0) + rewardItem.getAmount();
        ApplicationLoader.editSharedLong("rewardamount", reward_amount);
        Toast.makeText(ViewProfileActivity.this, rewardItem.getAmount() + " " + getString(R.string.viewGetRewardedMsg), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        Log.d("onAdLeft", "onAdLeft");
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        Log.d("onAdFailed", "onAdFailed");
    }

    @Override
    public void onRewardedVideoCompleted() {
        Log.d("onAdCompleted", "onAdCompleted");
    }

    /**
     * Raw AsyncTask that fetches one page. The network call and parsing run on a background
     * thread, list and view changes are posted with runOnUiThread, and the pre and post hooks on
     * the UI thread toggle loading.
     */
    private class GetNotificationApi extends AsyncTask {

        /**
         * Read for the uid and appId request headers.
         */
        final SharedPreferences prefs;

        public GetNotificationApi(SharedPreferences prefs) {
            this.prefs = prefs;
        }

        /**
         * Runs on the background thread. It writes timeTemp and dataComplete directly but touches
         * mList and views only through runOnUiThread.
         */
        protected String fetchNotifications(String... url) {
            String rssFeed = null;
            String url1 = "";
            // A nonzero cursor asks the server for rows after the last one already received.
            if (timeTemp != 0)
                url1 = ApplicationLoader.getLink() + "profile/viewed?t=" +
                        timeTemp;
            else
                url1 = ApplicationLoader.getLink() + "profile/viewed";
            OkHttpClient client;
            int timeout = 120;
            Response execute = null;
            String responseString = null;
            new OkHttpClient.Builder().connectTimeout(timeout, TimeUnit.SECONDS);
            // A new client is built for each call, with 120-second connect, write and read
            // timeouts.
            client = new OkHttpClient.Builder()
                    .connectTimeout(timeout, TimeUnit.SECONDS)
                    .writeTimeout(timeout, TimeUnit.SECONDS)
                    .readTimeout(timeout, TimeUnit.SECONDS)
                    .build();
            // A missing uid or appId preference is sent as an empty header value.
            Request request = new Request.Builder()
                    .url(url1)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("uid", prefs.getString("uid", ""))
                    .addHeader("appId", prefs.getString("appId", ""))
                    .addHeader("Accept-Encoding", " compress, gzip")
                    .get()
                    .build();
            // An IOException leaves execute null, which leads to the final else branch with its
            // failure toast.
            try {
                execute = client.newCall(request).execute();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (execute != null && execute.code() == HttpURLConnection.HTTP_OK) {
                try {
                    // The body is unwrapped with GZIPInputStream only when Content-Encoding is
                    // exactly gzip; otherwise it is read as is.
                    String contentType = execute.header("Content-Encoding");
                    InputStream inputStream;
                    if (contentType != null && contentType.equals("gzip")) {
                        inputStream = new GZIPInputStream(execute.body().byteStream());
                    } else {
                        inputStream = execute.body().byteStream();
                    }
                    responseString = UtilsMethod.convertInputStreamToString(inputStream);
                    JSONObject jsonObject = new JSONObject(responseString);
                    // A missing or null data key adds no rows, but the overlay is still hidden
                    // below.
                    if (!jsonObject.isNull("data")) {
                        JSONArray jData = jsonObject.getJSONArray("data");
                        // Pages hold up to 50 rows. A page of 37 marks the end. A full page of 50
                        // leaves dataComplete false, so a later scroll requests again, and an
                        // empty reply then sets it.
                        if (jData.length() < 50) {
                            dataComplete = true;
                        }
                        // A row missing any field throws, and the exception is caught below. Rows
                        // already parsed are dropped with that page, which skips the adapter refresh.
                        final List<FetchViewProfile> page = new ArrayList<>();
                        for (int i = 0; i < jData.length(); i++) {
                            JSONObject jsonObj = jData.getJSONObject(i);
                            String uid = jsonObj.getString("uid");
                            long time = jsonObj.getLong("time");
                            boolean checked = jsonObj.getBoolean("checked");
                            JSONObject jsonUserData = jsonObj.getJSONObject("userData");
                            String name = jsonUserData.getString("name");
                            int gender = jsonUserData.getInt("gender");
                            // Overwritten on every row, so after the loop it holds the time of the
                            // page's last row.
                            timeTemp = time;
                            final FetchViewProfile fetchViewProfile = new FetchViewProfile(name, uid, gender, checked, time);
                            page.add(fetchViewProfile);
                        }
                        // The stored viewProfileCount is reset to 0 once a page has parsed.
                        ApplicationLoader.editSharedInt("viewProfileCount", 0);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The page is built off-thread and appended here, so the adapter's
                                // list changes only on the UI thread.
                                mList.addAll(page);
                                if (viewProfileAdapter != null) {
                                    viewProfileAdapter.notifyDataSetChanged();
                                } else {
                                    viewProfileAdapter = new ViewProfileAdapter(ViewProfileActivity.this, R.layout.item_view_profile, mList);
                                    list_showCate.setAdapter(viewProfileAdapter);
                                }
                                if (mList.size() == 0) {
                                    rl_nodata.setVisibility(View.VISIBLE);
                                } else {
                                    rl_nodata.setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            fetchLayout.setVisibility(View.GONE);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (execute != null && execute.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UtilsMethod.goLoginScreen(ViewProfileActivity.this);
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mList.size() == 0) {
                            rl_nodata.setVisibility(View.VISIBLE);
                        } else {
                            rl_nodata.setVisibility(View.GONE);
                        }
                        fetchLayout.setVisibility(View.GONE);
                        Toast.makeText(ViewProfileActivity.this, getString(R.string.requestFailedPleaseTryAgain), Toast.LENGTH_SHORT).show();
                    }
                });
            }
            // Closing the response releases its connection on every path that received one.
            if (execute != null) {
                execute.close();
            }
            return rssFeed;
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected void updateEmptyState(String result) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mList.size() == 0) {
                        rl_nodata.setVisibility(View.VISIBLE);
                    } else {
                        rl_nodata.setVisibility(View.GONE);
                    }
                    fetchLayout.setVisibility(View.GONE);
                }
            });
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchNotifications();
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        @Override
        protected void onPostExecute(Object result) {
            // Clearing the flag lets the next idle scroll at the list end start another fetch.
            loading = false;
            updateEmptyState((String) result);
        }

        @Override
        protected void onPreExecute() {
            // Set on the UI thread before the background work starts, so the scroll listener
            // cannot start a second task in the meantime.
            loading = true;
            fetchLayout.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }
    }
}
