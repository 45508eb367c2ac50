/*
 * Shows the places saved for one group, whose id arrives as the "gid" intent extra, and opens the
 * add-place map screen or a place's detail screen on tap. loadData fills the list from the local
 * database and records each stored place id in placeIdSet. When the device is online and a user id
 * is stored, a background GetPlaceApi task first runs loadData, then downloads the group's place
 * list, writes each place to the database and appends to the list only ids not already recorded.
 * All view changes are posted to the UI thread, and onResume reloads from the database when the
 * shared addPlace flag is set.
 */
package family;

import DataTypes.FetchPlace;

import adapters.PlacesAdapter;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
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
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelderen.familylocator.R;

import velveVik.ContactLoader;
import velveVik.ContactsLoaderDB;

import database.DBHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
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

public class AddPlaceActivity extends AppCompatActivity {
    private RelativeLayout no_place_view;
    private RelativeLayout rl_listview;
    private TextView tv_addPlace;
    private DBHelper mydb;
    /**
     * Group id taken from the "gid" intent extra in onCreate; it is passed to the database
     * queries, the server request and the screens this one opens.
     */
    private String gid = "";
    private ListView listview;
    private long placeTime;
    private ProgressBar progress;

    private ScrollView scrollView;
    /**
     * Handle to the running GetPlaceApi task, kept so back and home navigation can cancel it;
     * stays null when no fetch was started.
     */
    private AsyncTask<String, Void, String> task;

    private SharedPreferences preferences;
    /**
     * Ids of places already loaded from the database, which fetchPlaces uses to skip server places
     * already listed. loadData fills it on either the background thread or the UI thread, so
     * onCreate makes it a synchronized set. Entries are only ever added.
     */
    private Set<Integer> placeIdSet;

    private ProgressDialog pDialog;

    private PlacesAdapter placesAdapter;
    /**
     * Backing list for the adapter and for item clicks; loadData replaces it with a fresh list and
     * fetchPlaces appends to it, both inside UI-thread runnables.
     */
    private List<FetchPlace> mList;

    /**
     * Fetches the group's places from the server, stores them and adds new ones to the list.
     */
    private class GetPlaceApi extends AsyncTask<String, Void, String> {
        final String groupId;

        public GetPlaceApi(String groupId) {
            this.groupId = groupId;
        }

        private String fetchPlaces(String... urls) {
            // Reloading first puts every stored id in placeIdSet before the server list is
            // compared against it. It also queues the runnable that replaces mList ahead of the
            // one below that appends to it.
            loadData();
            // The placeTime query value is always 0 here; the group place time stored in the
            // database is not sent.
            String urlFinal = ApplicationLoader.getLink() + "group/places" + "?gid=" + groupId + "&placeTime=0";
            OkHttpClient.Builder b = new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS);
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();
            Response response = null;
            // uid and appId come from the shared preferences, and a missing key is sent as an
            // empty string.
            Request request = new Request.Builder()
                    .url(urlFinal)
                    .addHeader("uid", preferences.getString("uid", ""))
                    .addHeader("appId", preferences.getString("appId", ""))
                    .get()
                    .build();
            // A network failure leaves response null, which fails both status checks below, so the
            // method returns without touching the list.
            try {
                response = client.newCall(request).execute();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (response != null && response.code() == 200) {
                try {
                    // Any exception in this block, such as a missing placeTime or places key, is
                    // tracked and printed. Database writes made before it remain, and no list
                    // update is posted.
                    String data = response.body().string();
                    JSONObject jsonObject = new JSONObject(data);
                    long placeTime = jsonObject.getLong("placeTime");
                    // The server's placeTime is saved for the group before any place is parsed.
                    mydb.updateGroupPlaceTime(groupId, placeTime);
                    JSONArray jsonArray = jsonObject.getJSONArray("places");
                    final List<FetchPlace> newPlaces = new ArrayList<>();

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject cardobjects = jsonArray.getJSONObject(i);

                        // The opt getters return defaults instead of throwing on a missing field:
                        // an empty string, 0, or NaN for the coordinates.
                        String placeName = cardobjects.optString("name");
                        String placeAddress = cardobjects.optString("address");
                        int placeId = cardobjects.optInt("id");
                        double latitude = cardobjects.optDouble("latitude");
                        double longitude = cardobjects.optDouble("longitude");
                        int placeZoneRadius = cardobjects.optInt("zoneRadius");
                        String placeUid = cardobjects.optString("uid");
                        int imgId = showPlaceIcon(placeName);

                        // Every server place is written to the database, whether or not it is
                        // already listed.
                        mydb.insertPlace(placeName, latitude, longitude, "", "",
                                placeZoneRadius, placeId, groupId, placeAddress, placeUid);

                        // Example: with ids 4 and 7 stored and the server returning 4, 7 and 9,
                        // all three are written to the database but only 9 is appended to the
                        // list.
                        if (!placeIdSet.contains(placeId)) {
                            // New entries get empty values where loadData passes the stored low
                            // and high resolution strings, and photo id 0.
                            FetchPlace place = new FetchPlace(placeName, placeAddress,
                                    latitude, longitude, "", "",
                                    placeZoneRadius, placeId, groupId, 0, placeUid, imgId);
                            newPlaces.add(place);
                        }
                    }
                    // Runs on the UI thread. It is queued after the runnable posted by loadData,
                    // so mList already holds the stored places when the new ones are appended.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mList.addAll(newPlaces);
                            if (mList.size() == 0) {
                                no_place_view.setVisibility(View.VISIBLE);
                                rl_listview.setVisibility(View.GONE);
                            } else {
                                no_place_view.setVisibility(View.GONE);
                                rl_listview.setVisibility(View.VISIBLE);
                                // The adapter already exists when loadData found stored places;
                                // otherwise it is created here over mList.
                                if (placesAdapter != null) {
                                    placesAdapter.notifyDataSetChanged();
                                } else {
                                    placesAdapter = new PlacesAdapter(AddPlaceActivity.this, mList);
                                    listview.setAdapter(placesAdapter);
                                }
                                UtilsMethod.setListViewHeightBasedOnItems(listview);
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
                        UtilsMethod.goLoginScreen(AddPlaceActivity.this);
                    }
                });

            }
            // Any received response is closed here, including statuses other than 200 and 401,
            // which get no other handling.
            if (response != null) {
                response.close();
            }

            // The result is always null; onPostExecute only hides the progress bar.
            return null;
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        private void hideProgress(String result) {
            // A failure while changing visibility is printed rather than thrown, so it cannot
            // crash the task callback.
            try {
                progress.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            return fetchPlaces(params);
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread after fetchPlaces returns. AsyncTask skips it when the task
            // was cancelled, so the spinner is only hidden here after a completed fetch.
            hideProgress(result);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // The spinner is shown on the UI thread before the background work starts.
                progress.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads every stored place of the current group on the calling thread, adds the ids to
     * placeIdSet, then posts a UI update that replaces mList. It is called from the background
     * task and from onResume; on the UI thread runOnUiThread runs the update at once.
     */
    private void loadData() {
        final List<FetchPlace> list = new ArrayList<>();

        Cursor places = mydb.getPlaces(gid);
        // An empty result leaves the list empty, which shows the no-place view below.
        while (places.moveToNext()) {
            String placeName = places.getString(places.getColumnIndex("placeName"));
            String placeAddress = places.getString(places.getColumnIndex("placeAddress"));
            double placeLatitude = places.getDouble(places.getColumnIndex("placeLatitude"));
            double placeLongitude = places.getDouble(places.getColumnIndex("placeLongitude"));
            String placeLowRes = places.getString(places.getColumnIndex("placeLowRes"));
            String placeHighRes = places.getString(places.getColumnIndex("placeHighRes"));
            int placeZoneRadius = places.getInt(places.getColumnIndex("placeZoneRadius"));
            int placeId = places.getInt(places.getColumnIndex("placeId"));
            int imgId = showPlaceIcon(placeName);
            placeIdSet.add(placeId);
            String placeGid = places.getString(places.getColumnIndex("placeGid"));
            String placeUid = places.getString(places.getColumnIndex("place_uid"));
            int placePhotoId = places.getInt(places.getColumnIndex("place_photo_id"));

            FetchPlace place = new FetchPlace(placeName, placeAddress, placeLatitude, placeLongitude,
                    placeLowRes, placeHighRes,
                    placeZoneRadius, placeId, placeGid, placePhotoId, placeUid, imgId);
            list.add(place);
        }
        places.close();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // mList is replaced rather than cleared; when it has entries a new adapter is
                // built over the new list.
                mList = list;
                if (mList.size() == 0) {
                    no_place_view.setVisibility(View.VISIBLE);
                    rl_listview.setVisibility(View.GONE);
                } else {
                    no_place_view.setVisibility(View.GONE);
                    rl_listview.setVisibility(View.VISIBLE);
                    placesAdapter = new PlacesAdapter(AddPlaceActivity.this, mList);
                    listview.setAdapter(placesAdapter);
                    UtilsMethod.setListViewHeightBasedOnItems(listview);
                    // After the list height changes, the scroll view is moved back to its top.
                    scrollView.scrollTo(0, 0);
                    scrollView.pageScroll(ScrollView.FOCUS_UP);
                    scrollView.smoothScrollTo(0, 0);
                }
            }
        });
    }

    /**
     * Picks an icon from keywords in the lowercased name. Null or empty names get the generic
     * icon. The checks run in order and the first match wins. For example, "Home Bank" gets
     * bank_place, and "ice cream" gets ice_place rather than dairy_place.
     */
    public static int showPlaceIcon(String placeName) {
        int imageRes;
        // Null and empty names return before toLowerCase, which would throw on null.
        if (placeName == null || placeName.isEmpty()) {
            return R.drawable.loc_place;
        } else {
            placeName = placeName.toLowerCase();
            // Matching is by substring, so a keyword can sit anywhere in the name: "Central Bus
            // Depot" gets bus_place.
            if (placeName.contains("bank")) {
                imageRes = R.drawable.bank_place;
            } else if (placeName.contains("bus stand") || placeName.contains("bus") || placeName.contains("bus stop")) {
                imageRes = R.drawable.bus_place;
            } else if (placeName.contains("bar") || placeName.contains("whisky") || placeName.contains("wine") || placeName.contains("beer") || placeName.contains("liquor")) {
                imageRes = R.drawable.bar_place;
            } else if (placeName.contains("church")) {
                imageRes = R.drawable.church_place;
            } else if (placeName.contains("university") || placeName.contains("college")) {
                imageRes = R.drawable.collage_place;
            } else if (placeName.contains("dairy") || placeName.contains("milk") || placeName.contains("bread") || (placeName.contains("cream") && !placeName.contains("ice cream")) || placeName.contains("cheese")) {
                imageRes = R.drawable.dairy_place;
            } else if (placeName.contains("factory") || placeName.contains("mill") || placeName.contains("industry") || placeName.contains("laboratory")) {
                imageRes = R.drawable.factory_place;
            } else if (placeName.contains("film") || placeName.contains("cinema") || placeName.contains("movie") || placeName.contains("picture hall") || placeName.contains("theatre")) {
                imageRes = R.drawable.film_place;
            } else if (placeName.contains("home") || placeName.contains("house")) {
                imageRes = R.drawable.home_place;
            } else if (placeName.contains("hospital") || placeName.contains("medical") || placeName.contains("dispensary") || placeName.contains("medicine")) {
                imageRes = R.drawable.hos_place;
            } else if (placeName.contains("ice cream") || placeName.contains("iceparlour")) {
                imageRes = R.drawable.ice_place;
            } else if (placeName.contains("mosque")) {
                imageRes = R.drawable.mosque_place;
            } else if (placeName.contains("office") || placeName.contains("workplace") || placeName.contains("job")) {
                imageRes = R.drawable.office_place;
            } else if (placeName.contains("park") || placeName.contains("garden")) {
                imageRes = R.drawable.park_place;
            } else if (placeName.contains("petrol") || placeName.contains("gas") || placeName.contains("diesel") || placeName.contains("fillingstation")) {
                imageRes = R.drawable.petrol_place;
            } else if (placeName.contains("restro") || placeName.contains("restaurant") || placeName.contains("dinner") || placeName.contains("meal") || placeName.contains("lunch") || placeName.contains("breakfast")) {
                imageRes = R.drawable.restro_place;
            } else if (placeName.contains("rail") || placeName.contains("train") || placeName.contains("metrostation")) {
                imageRes = R.drawable.railway_place;
            } else if (placeName.contains("service") || placeName.contains("jobwork") || placeName.contains("workstation") || placeName.contains("garage")) {
                imageRes = R.drawable.robot_place;
            } else if (placeName.contains("school") || placeName.contains("coaching")) {
                imageRes = R.drawable.school_place;
            } else if (placeName.contains("shopping") || placeName.contains("shop") || placeName.contains("mall")) {
                imageRes = R.drawable.shopping_place;
            } else if (placeName.contains("swimming") || placeName.contains("Swimming")) {
                imageRes = R.drawable.swimming_place;
            } else if (placeName.contains("tennis") || placeName.contains("ground") || placeName.contains("cricket") || placeName.contains("football") || placeName.contains("vollyball") || placeName.contains("hockey") || placeName.contains("playground")) {
                imageRes = R.drawable.tennis_place;
            } else if (placeName.contains("gym") || placeName.contains("workout") || placeName.contains("fitness") || placeName.contains("yoga") || placeName.contains("dance") || placeName.contains("zumba")) {
                imageRes = R.drawable.gym_place;
            } else if (placeName.contains("airplane") || placeName.contains("helipad") || placeName.contains("airport")) {
                imageRes = R.drawable.air_place;
            } else {
                // A name that matches no keyword, such as "old place", gets the same generic icon
                // as a null or empty name.
                imageRes = R.drawable.loc_place;
            }
            return imageRes;
        }
    }

    @Override
    public void onBackPressed() {
        // The fetch is cancelled with interruption before the screen closes, so its onPostExecute
        // does not run.
        if (task != null) {
            task.cancel(true);
        }
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These preferences hold the uid and appId used for the request headers and for the check
        // before fetching.
        preferences = ApplicationLoader.applicationContext.getSharedPreferences("TrackerConfiq", MODE_PRIVATE);
        setContentView(R.layout.activity_add_place);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_transparent);

        if (Build.VERSION.SDK_INT >= 21) {
            View decor = getWindow().getDecorView();
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        mydb = DBHelper.getInstance(this);

        // Contacts are reloaded when the database row counts differ from the sizes of the
        // in-memory maps.
        if ((mydb.getUserDetailsCount() != ContactsLoaderDB.userDetailsMap.size() || mydb.getUserPhoneCount() != ContactsLoaderDB.phoneMap.size())) {
            ContactLoader.loadFrmDB(this);
            ContactLoader.loadUserDataMap();
        }
        // The shared lists are requested again when any of these maps or lists is empty.
        if (ConstantProvider.addressMap.isEmpty() || ConstantProvider.bussinessMap.isEmpty() ||
                ConstantProvider.arrBuss.isEmpty() || ConstantProvider.categoryMap.isEmpty() || ConstantProvider.subCategoryMap.isEmpty()) {
            ContactLoader.callDataForList();
        }

        TextView done = (TextView) toolbar.findViewById(R.id.done);
        progress = (ProgressBar) findViewById(R.id.progress);
        scrollView = (ScrollView) findViewById(R.id.scrollView);

        done.setText(getString(R.string.add));
        done.setVisibility(View.VISIBLE);

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The toolbar Add button and the empty-view text both open AddPlaceMapActivity
                // with the group id in a "gid" extra.
                Intent intent = new Intent(AddPlaceActivity.this, AddPlaceMapActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("gid", gid);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        toolbar.setNavigationIcon(R.drawable.back_btn);
        toolbar.setTitle(getString(R.string.places));
        setSupportActionBar(toolbar);

        rl_listview = (RelativeLayout) findViewById(R.id.rl_listview);
        // The list stays hidden until loadData or fetchPlaces chooses between it and the no-place
        // view.
        rl_listview.setVisibility(View.GONE);
        placeIdSet = Collections.synchronizedSet(new HashSet<Integer>());
        no_place_view = (RelativeLayout) findViewById(R.id.no_place_view);
        tv_addPlace = (TextView) findViewById(R.id.tv_addPlace);
        listview = (ListView) findViewById(R.id.listview);
        Intent intent = getIntent();
        // getStringExtra returns null when the extra is absent, replacing the empty default.
        gid = intent.getStringExtra("gid");
        placeTime = mydb.getGroupPlaceTime(gid);
        tv_addPlace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddPlaceActivity.this, AddPlaceMapActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("gid", gid);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        // Places are fetched only when online and a user id is stored. Otherwise the stored
        // places are loaded, and offline a popup is also shown.
        if (ConnectionDetector.isOnline()) {
            String uid = preferences.getString("uid", "");
            if (uid != null && !uid.isEmpty()) {
                // THREAD_POOL_EXECUTOR runs the task in parallel instead of queueing it behind
                // other tasks on the default serial executor.
                task = new GetPlaceApi(gid).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                loadData();
            }
        } else {
            loadData();
            UtilsFunctions.popup(this, getResources().getString(R.string.no_internet));
        }

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The position indexes mList directly, so the adapter's rows must stay in mList's
                // order.
                FetchPlace place = mList.get(position);
                Intent intent = new Intent(AddPlaceActivity.this, PlaceDetailActivity.class);
                intent.putExtra("latitude", place.getPlaceLatitude());
                intent.putExtra("longitude", place.getPlaceLongitude());
                intent.putExtra("name", place.getPlaceName());
                intent.putExtra("placeId", place.getPlaceId());
                intent.putExtra("gid", gid);
                startActivity(intent);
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
        switch (item.getItemId()) {
            // The toolbar back arrow behaves like the back button: it cancels the fetch and closes
            // the screen.
            case android.R.id.home:
                if (task != null) {
                    task.cancel(true);
                }
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ConstantProvider.addPlace) {
            // The flag is cleared before reloading, so each time it is set gives one reload from
            // the database, with no server request.
            ConstantProvider.addPlace = false;
            loadData();
        }
    }
}
