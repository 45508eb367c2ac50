/*
 * Shows one saved place of a group: a static map preview centred on coordinates from the launching
 * intent, and a list of group members with arrive/leave alert settings read from the local
 * database. onCreate reads the intent extras, calls insertAlert with both flags set to 1 for each
 * member in FamilyHomeScreen.listDataTemp other than the current user, and then loadData builds
 * the list from the stored alert rows. When the done button is tapped, pending toggles in the
 * static userArriveData map are posted by SendAlertApi and written to the database only after a
 * 200 reply. LeaveGroup sends a delete for the place and removes it locally; both tasks share the
 * pDialog field for their progress dialog. A popup asks for fine location permission while the
 * stored locationPermissionNeeded flag is false.
 */
package family;

import DataTypes.AlertArriveData;
import DataTypes.FetchMemberData;

import adapters.PlacesAlertAdapter;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelderen.familylocator.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import velveVik.ContactLoader;
import velveVik.ContactsLoaderDB;

import database.DBHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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

public class PlaceDetailActivity extends FragmentActivity implements OnMapReadyCallback {

    /**
     * Singleton helper fetched in onCreate; it supplies the alert rows and is the target of the
     * place deletion and alert updates.
     */
    private DBHelper mydb;
    /**
     * The "TrackerConfiq" preferences, read here for uid, appId, groupGid and the
     * locationPermissionNeeded flag.
     */
    private SharedPreferences preferences;

    private ScrollView scrollView;

    private Toolbar toolbar;

    /**
     * Toolbar title taken from the "name" extra; onResume may later replace the shown title.
     */
    private String name = "";
    /**
     * Group id from the intent; it keys the alert rows and the alert request, while place removal
     * uses the groupGid preference instead.
     */
    private String gid;

    private GoogleMap mMap;
    /**
     * Place coordinates from the intent, defaulting to 0; a 0 on either axis makes onMapReady skip
     * the zoom level.
     */
    private double latitudeCurrent;
    private double longitudeCurrent;

    /**
     * Shared by both background tasks, so whichever task showed its dialog last owns the instance
     * that gets dismissed.
     */
    private ProgressDialog pDialog;

    /**
     * Kept in a field so the yes handler of the remove confirmation can dismiss the dialog it
     * belongs to.
     */
    private AlertDialog alertDialog1;


    /**
     * Keyed by member uid, each value holds pending arrive/leave choices plus the switches that
     * display them. It is static, so it is cleared in onCreate and after every SendAlertApi reply;
     * whether it is empty decides what the done button does.
     */
    public static Map<String, AlertArriveData> userArriveData = new HashMap<String, AlertArriveData>();

    /**
     * Rebuilt on each loadData call; when it is empty after the first load, onCreate shows the
     * no-member panel.
     */
    private List<FetchMemberData> mList;

    /**
     * Place id from the intent, defaulting to 0; used with gid for alert rows and with groupGid
     * for removal.
     */
    private int placeId;

    private TextView tv_done;
    private TextView tv_removePlace;

    private TextView txt_invitemember;

    private RelativeLayout rl_list;
    private RelativeLayout rl_nodataMember;

    /**
     * Must match the code checked in onRequestPermissionsResult, otherwise the answer to the
     * request is ignored.
     */
    final private int REQUEST_CODE_ASK_LOCATION = 1005;

    private ListView listview;


    /**
     * The flag defaults to false, so the popup appears on first visit; it is set to true once
     * permission is granted or the request step is skipped, and Cancel sets it back to false, so
     * the popup returns on the next visit.
     */
    private void checkPermissionLocation() {

        boolean permissionNeeded = preferences.getBoolean("locationPermissionNeeded", false);

        if (!permissionNeeded) {
            showdialogPermissionPopup();
        }

    }

    /**
     * For each alert row of this gid and placeId, finds the member name by uid in listDataTemp and
     * wraps the uid, name, arrive and leave flags and the update time into a FetchMemberData; the
     * other constructor arguments are fixed constants. The list is then handed to a new adapter,
     * and the scroll view is returned to the top.
     */
    private void loadData() {

        mList = new ArrayList<>();

        Cursor cursor = mydb.getAlert(gid, placeId);
        while (cursor.moveToNext()) {

            String uid = cursor.getString(cursor.getColumnIndex("alert_uid"));
            int alertArrive = cursor.getInt(cursor.getColumnIndex("alert_arrive"));
            int alertLeave = cursor.getInt(cursor.getColumnIndex("alert_leave"));

            String userName = "";
            long locUpdateTime = 0;
            // locUpdateTime is assigned before the uid test on every pass, so it ends as the
            // matched member's time, or, when no uid matches, the last member's time with userName
            // left empty; for example, with three members and no match, the third member's time is
            // used.
            for (int i = 0; i < FamilyHomeScreen.listDataTemp.size(); i++) {

                FetchMemberData memberData = FamilyHomeScreen.listDataTemp.get(i);
                locUpdateTime = memberData.getLocUpdateTime();
                if (uid.compareTo(memberData.getUid()) == 0) {
                    userName = memberData.getName();
                    break;
                }
            }

            FetchMemberData alertData = new FetchMemberData(0, 0, uid, userName, 0, 0, "", 0, "", false, alertArrive, alertLeave, locUpdateTime, false, false, 0, 0, -1, false);
            mList.add(alertData);

        }
        // Closed only after the loop has read every row, so the cursor is not held open while the
        // adapter is built.
        cursor.close();


        PlacesAlertAdapter placesAlertAdapter = new PlacesAlertAdapter(PlaceDetailActivity.this, mList, gid, placeId);
        listview.setAdapter(placesAlertAdapter);

        UtilsMethod.setListViewHeightBasedOnItems(listview);
        // The three scroll calls together return the ScrollView to its top after the list contents
        // and height have changed.
        scrollView.scrollTo(0, 0);
        scrollView.pageScroll(View.FOCUS_UP);
        scrollView.smoothScrollTo(0, 0);
    }

    /**
     * Builds a non-cancelable yes/no dialog; yes checks connectivity and that a uid is stored,
     * then starts LeaveGroup with the groupGid preference and this placeId. No does nothing beyond
     * closing the dialog. A null context returns before anything is built.
     */
    private void popupRemovePlaceApi(final Context context, final String msg) {

        if (context == null) {
            return;
        }

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyAppDialog);
            builder.setTitle(getString(com.lid.lib.R.string.app_name));
            builder.setMessage(msg).setCancelable(false).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    alertDialog1.dismiss();
                    if (ConnectionDetector.isOnline()) {

                        String uid = preferences.getString("uid", "");
                        // No request is started without a uid, because LeaveGroup sends it as a
                        // header.
                        if (uid == null || uid.isEmpty()) {
                            return;
                        }

                        String groupGid = preferences.getString("groupGid", "");
                        // The thread pool executor lets this task run alongside other AsyncTasks
                        // instead of queuing behind them on the serial default executor.
                        new LeaveGroup(groupGid, placeId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        UtilsFunctions.popup(PlaceDetailActivity.this, getResources().getString(R.string.no_internet));
                    }
                }
            }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            alertDialog1 = builder.create();
            alertDialog1.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_place_detail);

        // The map is static and outlives earlier instances of this screen, so clearing it here
        // stops old choices from being sent by this screen's done button.
        userArriveData.clear();

        toolbar = (Toolbar) findViewById(R.id.toolbar_transparent);

        if (Build.VERSION.SDK_INT >= 21) {
            // On API 21 and above the layout extends under the status bar, behind the transparent
            // toolbar.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }

        toolbar.setNavigationIcon(R.drawable.back_btn);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

        // Read through the application context so the same "TrackerConfiq" store is used as
        // elsewhere in the app.
        preferences = ApplicationLoader.applicationContext.getSharedPreferences("TrackerConfiq", 0);
        mydb = DBHelper.getInstance(PlaceDetailActivity.this);

        // Reload contacts when the in-memory maps are out of sync with the database
        if (mydb.getUserDetailsCount() != ContactsLoaderDB.userDetailsMap.size() || mydb.getUserPhoneCount() != ContactsLoaderDB.phoneMap.size()) {
            ContactLoader.loadFrmDB(this);
            ContactLoader.loadUserDataMap();
        }

        // The shared lookup data is reloaded if any single map or list in it is empty.
        if (ConstantProvider.addressMap.isEmpty() || ConstantProvider.bussinessMap.isEmpty() || ConstantProvider.arrBuss.isEmpty() ||
                ConstantProvider.categoryMap.isEmpty() || ConstantProvider.subCategoryMap.isEmpty()) {
            ContactLoader.callDataForList();
        }

        Intent intent = getIntent();
        // Missing extras fall back to 0, which onMapReady treats as "no zoom".
        latitudeCurrent = intent.getDoubleExtra("latitude", 0);
        longitudeCurrent = intent.getDoubleExtra("longitude", 0);
        name = intent.getStringExtra("name");
        placeId = intent.getIntExtra("placeId", 0);
        gid = intent.getStringExtra("gid");

        toolbar.setTitle(name);

        tv_done = (TextView) findViewById(R.id.tv_done);

        // Runs before the map is set up, so the permission popup can appear on top of this screen
        // on first visit.
        checkPermissionLocation();

        TextView tvEdit = (TextView) toolbar.findViewById(R.id.done);
        tvEdit.setText(getString(R.string.edit));
        tvEdit.setVisibility(View.VISIBLE);
        // Edit opens AddPlaceMapActivity in edit mode for this gid and placeId; a rename made
        // there reaches the toolbar through onResume.
        tvEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(PlaceDetailActivity.this, AddPlaceMapActivity.class);
                Bundle b = new Bundle();
                b.putString("gid", gid);
                b.putInt("placeId", placeId);
                b.putBoolean("edit", true);
                in.putExtras(b);
                startActivity(in);
            }
        });

        // Getting status
        int status = UtilsMethod.getGoogleServices(PlaceDetailActivity.this);

        if (status == 0)// Google Play Services are available
        {
            // Getting reference to the SupportMapFragment of the layout
            SupportMapFragment fm = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map);

            // Getting GoogleMap object from the fragment
            fm.getMapAsync(this);

            try {
                // Initialized in its own try so a failure here is only printed and the rest of
                // onCreate still runs.
                MapsInitializer.initialize(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        listview = (ListView) findViewById(R.id.listview);
        tv_removePlace = (TextView) findViewById(R.id.tv_removePlace);
        txt_invitemember = (TextView) findViewById(R.id.txt_invitemember);
        scrollView = (ScrollView) findViewById(R.id.scrollView);

        // For each member in listDataTemp other than the current user, an alert row with arrive
        // and leave set to 1 is passed to insertAlert; finding the current user sets uidPresent.
        // For example, with members self, B and C, rows are inserted for B and C, and Edit stays
        // visible.
        boolean uidPresent = false;
        for (int i = 0; i < FamilyHomeScreen.listDataTemp.size(); i++) {

            FetchMemberData memberData = FamilyHomeScreen.listDataTemp.get(i);
            if (preferences.getString("uid", "").compareTo(memberData.getUid()) != 0) {
                mydb.insertAlert(gid, placeId, memberData.getUid(), 1, 1);
            } else {
                uidPresent = true;
            }
        }

        // Edit is offered only when the current user is in the member list; otherwise it is
        // hidden.
        if (uidPresent) {
            tvEdit.setVisibility(View.VISIBLE);
        } else {
            tvEdit.setVisibility(View.GONE);
        }

        // Must run after listview and scrollView are looked up and before mList is tested below,
        // because it creates mList.
        loadData();

        tv_removePlace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupRemovePlaceApi(PlaceDetailActivity.this, getString(R.string.removePlaceMsg));
            }
        });

        rl_list = (RelativeLayout) findViewById(R.id.rl_list);
        rl_nodataMember = (RelativeLayout) findViewById(R.id.rl_nodataMember);

        // An empty alert list swaps the list panel for the no-member panel, which carries the
        // invite link.
        if (mList.size() == 0) {
            rl_list.setVisibility(View.GONE);
            rl_nodataMember.setVisibility(View.VISIBLE);
        } else {
            rl_list.setVisibility(View.VISIBLE);
            rl_nodataMember.setVisibility(View.GONE);
        }

        tv_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });


        txt_invitemember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PlaceDetailActivity.this, InviteCodeActivity.class);
                startActivity(intent);
            }
        });

        // With pending toggles, the done button sends them when online and a uid is stored; the
        // screen stays open after sending. With no pending toggles, it just closes the screen.
        tv_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (userArriveData.size() != 0) {

                    if (!ConnectionDetector.isOnline()) {
                        UtilsFunctions.popup(PlaceDetailActivity.this, getResources().getString(R.string.no_internet));
                    } else {
                        String uid = preferences.getString("uid", "");
                        if (!uid.isEmpty()) {
                            new SendAlertApi(gid, placeId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            return;
                        }
                    }
                } else {
                    finish();
                }
            }
        });
    }


    /**
     * Gestures and zoom controls are turned off so the map works only as a preview. The camera
     * zooms to level 16 only when both coordinates are nonzero; otherwise it moves without
     * changing zoom. For example, a missing latitude extra gives 0 and no zoom. The my-location
     * layer is turned on only if fine location is granted.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {

        if (googleMap == null) {
            return;
        }
        mMap = googleMap;

        if (mMap != null) {

            mMap.getUiSettings().setAllGesturesEnabled(false);
            mMap.getUiSettings().setZoomControlsEnabled(false);

            LatLng latLng = new LatLng(latitudeCurrent, longitudeCurrent);
            if (latLng != null) {

                if (latitudeCurrent != 0 && longitudeCurrent != 0) {

                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));

                } else {

                    mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                }

                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // Location permission not granted
                    return;
                }
                mMap.setMyLocationEnabled(true);
            }
        }

    }

    @Override
    public void onPause() {

        super.onPause();
    }

    /**
     * Reads the current grant from PackageManager rather than from grantResults. A grant sets the
     * flag so the popup stops appearing; a denial shows an error and leaves the flag unchanged.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        //Checking whether location permission is granted
        final int locationPermission = getPackageManager().checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, getPackageName());

        if (requestCode == REQUEST_CODE_ASK_LOCATION) {

            //If permission is granted
            if (locationPermission == PackageManager.PERMISSION_GRANTED) {

                ApplicationLoader.editSharedBoolen("locationPermissionNeeded", true);

            } else {

                //Displaying a popup if permission is not granted
                UtilsMethod.popup(PlaceDetailActivity.this, getString(R.string.errorWhenLocationPermissionNotGiven));
            }
        }

    }

    /**
     * A non-empty ConstantProvider.placeNameChange replaces the toolbar title, and it is then
     * reset to "" so it is applied once only.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (!ConstantProvider.placeNameChange.isEmpty()) {

            if (toolbar != null) {
                toolbar.setTitle(ConstantProvider.placeNameChange);
            }
            ConstantProvider.placeNameChange = "";
        }
    }

    /**
     * Called when the Activity is visible to the user.
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Called when the Activity is no longer visible to the user.
     */
    @Override
    public void onStop() {

        super.onStop();
    }

    /**
     * Non-cancelable popup explaining the need for location. Done requests ACCESS_FINE_LOCATION on
     * M and above when it is not yet granted, and otherwise sets the flag at once. Cancel clears
     * the flag and shows an error.
     */
    public void showdialogPermissionPopup() {

        final Dialog dialog = new Dialog(this, R.style.MyAppDialog);
        final LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dialog.setContentView(inflater.inflate(R.layout.popup_location_permission, null, false));
        dialog.setCancelable(false);
        TextView tvCancrl = (TextView) dialog.findViewById(R.id.tv_cancel);
        TextView tvDone = (TextView) dialog.findViewById(R.id.tv_done);

        tvDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
                // Below M, permissions are granted at install time, so the flag is set directly.
                // On M and above, an existing grant means no request is made and the flag is set
                // directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    if (ContextCompat.checkSelfPermission(PlaceDetailActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE_ASK_LOCATION);
                    } else {
                        ApplicationLoader.editSharedBoolen("locationPermissionNeeded", true);
                    }
                } else {
                    ApplicationLoader.editSharedBoolen("locationPermissionNeeded", true);
                }
            }
        });

        tvCancrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Any exception while dismissing or showing the error popup is swallowed, so
                // Cancel never crashes the screen.
                try {

                    dialog.dismiss();
                    ApplicationLoader.editSharedBoolen("locationPermissionNeeded", false);
                    UtilsMethod.popup(PlaceDetailActivity.this, getString(R.string.errorWhenLocationPermissionNotGiven));

                } catch (Exception e) {

                }
            }
        });
        dialog.show();
    }

    /**
     * Sends an HTTP DELETE to place/remove for groupGid and placeId with uid and appId headers. On
     * 200 it parses the body as a long time, stores it with updateGroupPlaceTime, deletes the
     * local place row, sets ConstantProvider.addPlace and finishes. A 401 opens the login screen;
     * any other code, or a network failure that leaves response null, shows a retry toast.
     */
    private class LeaveGroup extends AsyncTask<String, Integer, String> {

        final String groupGid;
        final int placeId;

        public LeaveGroup(final String groupGid, final int placeId) {
            this.groupGid = groupGid;
            this.placeId = placeId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                pDialog = new ProgressDialog(PlaceDetailActivity.this, R.style.MyAppDialog);
                pDialog.setIndeterminate(true);
                pDialog.setCancelable(false);
                pDialog.setMessage(getString(R.string.pleaseWait));
                pDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        protected String requestLeaveGroup(String... strings) {

            // For example, groupGid g1 and placeId 7 produce the base link followed by
            // place/remove?gid=g1&placeId=7.
            String url = ApplicationLoader.getLink() + "place/remove?gid=" + groupGid + "&placeId=" + placeId;

            new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS);

            // Connect, write and read each get 120 seconds, so a slow server holds the progress
            // dialog for up to that long per phase.
            final OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();

            final Request request = new Request.Builder()
                    .url(url)
                    .addHeader("uid", preferences.getString("uid", ""))
                    .addHeader("appId", preferences.getString("appId", ""))
                    .delete()
                    .build();

            Response response = null;
            try {
                response = client.newCall(request).execute();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (response != null && response.code() == 200) {
                try {
                    // A body that does not parse as a long throws here and is caught; the place is
                    // then not deleted locally, no toast is shown, and the screen stays open.
                    String respData = response.body().string();

                    long time = Long.valueOf(respData);
                    mydb.updateGroupPlaceTime(groupGid, time);

                    mydb.deletePlaceGidWithPlaceId(groupGid, placeId);
                    ConstantProvider.addPlace = true;
                    finish();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {

                if (response != null && response.code() == 401) {
                    // This runs on the background thread, so any screen change is posted to the UI
                    // thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            UtilsMethod.goLoginScreen(PlaceDetailActivity.this);
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(PlaceDetailActivity.this, getString(R.string.requestFailedPleaseTryAgain), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }

            // Closed on every path where a response exists, to release its connection.
            if (response != null) {
                response.close();
            }
            return null;
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread after the request returns, so the shared dialog can be
            // dismissed here.
            dismissProgressDialog(result);

        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected void dismissProgressDialog(String result) {
            try {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... strings) {

            String s = requestLeaveGroup(strings);
            return s;
        }
    }

    /**
     * Posts JSON {"gid", "alertType": 1, "uidData": [{"uid", "arrives", "leaves"}, ...],
     * "placeId"} to update/alerts. On 200 the UI thread writes each pending entry to the database
     * as 1/0 and sets its switches. On 401 it opens the login screen; on any other result it
     * reloads the list from the database, dropping unsaved toggles, and shows a toast. The pending
     * map is cleared on every path.
     */
    private class SendAlertApi extends AsyncTask<String, Integer, String> {

        final String gid;
        final int placeId;

        public SendAlertApi(final String gid, final int placeId) {
            this.gid = gid;
            this.placeId = placeId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                pDialog = new ProgressDialog(PlaceDetailActivity.this, R.style.MyAppDialog);
                pDialog.setIndeterminate(true);
                pDialog.setCancelable(false);
                pDialog.setMessage(getString(R.string.pleaseWait));
                pDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        protected String requestSendAlert(String... strings) {

            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("gid", gid);
                jsonObj.put("alertType", 1);

                JSONArray jArray = new JSONArray();

                // One array element per pending uid; for example, uid u5 with arrive true and
                // leave false becomes {"uid":"u5","arrives":true,"leaves":false}.
                for (Map.Entry<String, AlertArriveData> entry : userArriveData.entrySet()) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("uid", entry.getKey());
                    jsonObject.put("arrives", entry.getValue().isArriveValue());
                    jsonObject.put("leaves", entry.getValue().isLeaveValue());
                    jArray.put(jsonObject);
                }

                jsonObj.put("uidData", jArray);
                jsonObj.put("placeId", placeId);

            } catch (Exception e) {
                e.printStackTrace();
            }

            String payload = jsonObj.toString();

            final MediaType MEDIA_TYPE_MARKDOWN = MediaType.parse("application/json; charset=utf-8");
            final RequestBody body = RequestBody.create(MEDIA_TYPE_MARKDOWN, payload);

            String url = ApplicationLoader.getLink() + "update/alerts";

            new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS);

            final OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();

            final Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("uid", preferences.getString("uid", ""))
                    .addHeader("appId", preferences.getString("appId", ""))
                    .post(body)
                    .build();

            Response response = null;
            try {
                response = client.newCall(request).execute();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (response != null && response.code() == 200) {

                // The database and switch updates run inside this runnable so they touch views on
                // the UI thread; the map is cleared only after the loop has read it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        for (Map.Entry<String, AlertArriveData> entry : userArriveData.entrySet()) {

                            mydb.updateAlert((entry.getValue().isArriveValue() ? 1 : 0), (entry.getValue().isLeaveValue() ? 1 : 0), gid, placeId, entry.getKey());
                            entry.getValue().getSwitchArrive().setChecked(entry.getValue().isArriveValue());
                            entry.getValue().getSwitchLeave().setChecked(entry.getValue().isLeaveValue());
                        }
                        userArriveData.clear();
                    }
                });

            } else {

                if (response != null && response.code() == 401) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            UtilsMethod.goLoginScreen(PlaceDetailActivity.this);
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadData();
                            Toast.makeText(PlaceDetailActivity.this, getString(R.string.requestFailedPleaseTryAgain), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                // Failure paths clear the map here on the background thread; the 200 path cannot
                // clear it here, because its posted runnable still has to read the entries.
                userArriveData.clear();
            }

            if (response != null) {
                response.close();
            }
            return null;
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        @Override
        protected void onPostExecute(String result) {
            // Dismisses the shared progress dialog on the UI thread once the request has finished,
            // whatever the result.
            dismissProgressDialog(result);

        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected void dismissProgressDialog(String result) {
            try {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... strings) {

            String s = requestSendAlert(strings);
            return s;
        }
    }

}
