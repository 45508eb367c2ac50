/*
 * Shows the members of the current circle as a list and as map markers, with a navigation drawer,
 * an options menu and dialogs for circle actions. The SharedPreferences key groupGid names the
 * current circle and drives the flow: setHeaderData reads circles from the local database and
 * settles which one is current, loadDataFromDb fills listData from stored member rows, and
 * GetGroupInfo fetches members and places from the server, rewrites the database and swaps in a
 * new list on the UI thread. A list change that should move markers sets isFlag and calls
 * onMapReady, which clears the map and redraws place and member markers. Between onResume and
 * onStop the activity is bound to TrackerService and registered as its CallbacksForFamily
 * listener; those refresh methods patch rows in place and post their work with runOnUiThread. The
 * AsyncTask inner classes post JSON with uid and appId headers, update local tables and settings
 * on success, and open the login screen on HTTP 401.
 */
package family;

import DataTypes.FetchCircle;
import DataTypes.FetchMemberData;

import Interfaces.CallbacksForFamily;

import adapters.CircleListAdapter;
import adapters.FamilyAdapter;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelderen.familylocator.HomeActivity;
import com.pelderen.familylocator.R;
import com.pelderen.familylocator.SettingActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import velveVik.ContactLoader;
import velveVik.ContactsLoaderDB;
import velveVik.Phone;
import velveVik.Photo;
import velveVik.UidDataClass;
import velveVik.UserDetails;

import database.DBHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import services.TrackerService;

import utils.AppBarCollapseListener;
import utils.ApplicationLoader;
import utils.ConnectionDetector;
import utils.ConstantProvider;
import utils.RateUsClass;
import utils.TextDrawable;
import utils.UtilsFunctions;
import utils.UtilsMethod;

/**
 * Family Activity
 * Used To Show List data of member who have share location, to track their info
 */
public class FamilyHomeScreen extends AppCompatActivity implements CallbacksForFamily, NavigationView.OnNavigationItemSelectedListener, AdapterView.OnItemSelectedListener, OnMapReadyCallback {
    /**
     * Public and static, so its value outlives this instance. When true at onResume, setHeaderData
     * runs again and the flag is cleared; it is also reset in onCreate and by refreshMapView and
     * refreshOwn, and set by CreateGroupApi after a circle is created.
     */
    public static boolean apiCall = false;
    /**
     * Static copy of the member rows only, without the two trailing extra rows that listData
     * carries. loadDataFromDb and GetGroupInfo clear and refill this same list object rather than
     * replacing it, so anyone holding the reference sees the new members.
     */
    public static List<FetchMemberData> listDataTemp = new ArrayList<>();
    /**
     * Read only when apiCall is set at onResume: true makes setHeaderData show the loading overlay
     * and is then cleared; false passes hideLoading so the server refresh runs without the
     * overlay.
     */
    public static boolean callLoading;
    /**
     * Opened in onCreate from the application context under the name TrackerConfiq; every
     * current-circle key read in this class (groupGid, groupName, uid and the rest) comes from it.
     */
    private SharedPreferences preferences;
    /**
     * Built once in onCreate with round, bold, upper-cased text. Marker code uses it to draw a
     * member's initials on the member's colour when no avatar bitmap is cached, so it must exist
     * before onMapReady draws members.
     */
    private TextDrawable.IBuilder mDrawableBuilder;
    private DrawerLayout drawer;
    private Toolbar toolbar;
    private NavigationView navigationView;
    private RecyclerView mRecyclerView;
    private FamilyAdapter familyAdapter;
    /**
     * Member rows for the current circle followed by two extra rows for the adapter's trailing
     * items. loadDataFromDb and GetGroupInfo replace the whole list; the service callbacks only
     * change fields of rows already in it, matching by uid.
     */
    private List<FetchMemberData> listData;
    /**
     * Circles read from the local group table by setHeaderData, in cursor order; the same list
     * object is handed to the picker dialog and indexed by its click position.
     */
    private List<FetchCircle> fetchCircles;
    /**
     * Shared by all four POST tasks: each onPreExecute creates a new dialog into this field and
     * each completion dismisses whatever the field holds at that moment.
     */
    private ProgressDialog pDialog;
    private DBHelper mydb;
    private RelativeLayout rl_changeCircle, rl_turnOfLocation, rl_loading, rl_grpName, rl_defaultView, rl_inviteFriends;
    private View headerView;
    private TextView tv_circleName_nav;
    private CoordinatorLayout main_content;
    private TextView groupNameTool, status;
    /**
     * When true after a list rebuild, rl_defaultView is made visible. setHeaderData sets it when
     * the current circle is the one stored as DefaultGid and CreateGroupApi sets it after creating
     * a circle; loadDataFromDb and GetGroupInfo then keep it only when the circle has exactly one
     * member.
     */
    private boolean isFlagDefaultViewShow;
    /**
     * Set only once the service has connected. onStop clears the callback only when it is set.
     */
    private boolean bound = false;
    /**
     * Set once bindService has been called, so onStop can release the binding.
     */
    private boolean bindRequested = false;
    /**
     * Non-null only between onServiceConnected and either onServiceDisconnected or onStop.
     */
    private TrackerService trackerService;
    private ProgressBar progressBar;
    /**
     * The circle picker built by showCommonGroup; the three header click listeners check it so a
     * tap either dismisses an open picker or builds a new one.
     */
    private Dialog listDialog;
    private AppBarLayout appBarLayout;
    /* true while the app bar is not fully expanded */
    private boolean isExpand;
    /**
     * One-shot request for a full marker redraw. onMapReady clears it before redrawing, so a call
     * with it false only reapplies the map type and camera listener; loadDataFromDb, GetGroupInfo,
     * onBackPressed and refreshCircleOn set it right before calling onMapReady.
     */
    private boolean isFlag;
    private ImageView arrowImage;
    /**
     * Holds the most recent GetGroupInfo started from this screen so onBackPressed can cancel it
     * before finishing.
     */
    private AsyncTask<String, Void, String> task;
    private GoogleMap mMap;
    private AlertDialog alertDialog1;
    /**
     * Bounds of the member markers from the last full redraw; with cu below it feeds the
     * onMapLoaded callback that frames the members.
     */
    private LatLngBounds.Builder builderLatLon;
    private CameraUpdate cu;
    /**
     * Checked position from the notification choice dialog: 0 calls
     * TrackerService.makePermanentNotification, 2 cancels notification 20000 through
     * TrackerService, and 1 only stores the choice; the value is saved as feedOption and
     * preselected next time.
     */
    private int feedbackValue = 1;
    /**
     * Request code for the fine location permission; showdialogPermissionPopup passes it to
     * requestPermissions and onRequestPermissionsResult switches on it.
     */
    private final int REQUEST_CODE_ASK_LOCATION = 1005;

    /**
     * Measures the diagonal of the bounds from the south-west to the north-east corner in metres
     * and compares it with the limit. A single member gives two equal corners and a distance of 0,
     * so with a limit of 300 the result is true and onMapLoaded zooms to a fixed level instead of
     * fitting the box.
     */
    private boolean areBoundsTooSmall(LatLngBounds bounds, int minDistanceInMeter) {
        float[] result = new float[1];
        Location.distanceBetween(bounds.southwest.latitude, bounds.southwest.longitude, bounds.northeast.latitude, bounds.northeast.longitude, result);
        return result[0] < minDistanceInMeter;
    }

    /**
     * locationPermissionNeeded becomes true once the permission is recorded as granted, in
     * showdialogPermissionPopup or onRequestPermissionsResult; while it is false or missing the
     * explanation dialog is shown again.
     */
    private void checkPermissionLocation() {
        boolean isLocationPermissionNeeded = preferences.getBoolean("locationPermissionNeeded", false);
        if (!isLocationPermissionNeeded)
            showdialogPermissionPopup();
    }

    /**
     * Called from every onResume; BIND_AUTO_CREATE creates the service if it is not running.
     * bindRequested is set right after the call so onStop unbinds once for each resume.
     */
    private void doBindService() {
        bindService(new Intent(this, TrackerService.class), serviceConnection,
                Context.BIND_AUTO_CREATE);
        bindRequested = true;
    }

    /**
     * Offers three notification options in a single-choice list and applies the one checked when
     * Done is pressed; Cancel leaves the stored choice untouched.
     */
    private void feedbackSettingPopup() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        List<String> options = new ArrayList<>();
        options.add(getString(R.string.feedOption1));
        options.add(getString(R.string.feedOption2));
        options.add(getString(R.string.feedOption3));
        ArrayAdapter<String> adapter = new ArrayAdapter<>(ApplicationLoader.getContext(),
                android.R.layout.simple_list_item_single_choice, options);
        View view = getLayoutInflater().inflate(R.layout.list_msg_dialog, null);
        TextView tvMsg = (TextView) view.findViewById(R.id.tv_msg);
        tvMsg.setText(getString(R.string.feedbackTitle));
        final ListView listView = (ListView) view.findViewById(R.id.lv_items);
        listView.setAdapter(adapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // The stored position, or 1 when nothing was saved, is checked on open so the list
        // reflects the last saved choice.
        listView.setItemChecked(preferences.getInt("feedOption", 1), true);
        builder.setView(view);
        builder.setPositiveButton(getString(R.string.done), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Read from the list when Done is pressed rather than on each tap, so only the
                // final selection counts.
                feedbackValue = listView.getCheckedItemPosition();
                if (feedbackValue == 0)
                    TrackerService.makePermanentNotification();
                if (feedbackValue == 2)
                    TrackerService.cancelNotificationParticular(FamilyHomeScreen.this, 20000);
                ApplicationLoader.editSharedInt("feedOption", feedbackValue);
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Returns a new vertical, non-reversed manager on each call.
     */
    private LinearLayoutManager getLinearLayoutManager() {
        return new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
    }

    /**
     * Rebuilds listData from the local joined member table for the current circle, resolving each
     * display name and colour from the in-memory contact maps, then asks onMapReady for a full
     * redraw and installs a new adapter with the row click handler. Any exception is reported
     * through trackException and ends the rebuild at the step where it was thrown.
     */
    private void loadDataFromDb() {
        try {
            String groupGid = preferences.getString("groupGid", "");
            Cursor res = mydb.getMemberWithJoin(groupGid);
            int memberCount = res.getCount();
            // The default view survives only for a one-member circle that already asked for it: a
            // count of 1 with the flag true keeps it true, while a count of 3 or a false flag
            // turns it off.
            if (memberCount == 1 && isFlagDefaultViewShow)
                isFlagDefaultViewShow = true;
            else
                isFlagDefaultViewShow = false;
            listData = new ArrayList<>();
            listData.clear();
            listDataTemp.clear();
            // Persistent map from uid to a numeric id. The counter starts at 1000 on every call
            // and is raised only for uids not yet in the map, so with an empty map three new
            // members get 1001, 1002 and 1003; the map is saved after the loop.
            Map<String, Integer> map = ApplicationLoader.loadMap();
            int id = 1000;
            while (res.moveToNext()) {
                double mLatitude = res.getDouble(res.getColumnIndex("Jmember_latitude"));
                double mLongitude = res.getDouble(res.getColumnIndex("Jmember_longitude"));
                String uid = res.getString(res.getColumnIndex("member_uid"));
                String name = res.getString(res.getColumnIndex("Jmember_name"));
                int batteryLevel = res.getInt(res.getColumnIndex("Jmember_batteryLevel"));
                int batteryState = res.getInt(res.getColumnIndex("Jmember_batteryState"));
                // A saved place of the circle that contains the member's position wins over the
                // stored location name; getPlaceName returns an empty string when no place
                // contains it, which triggers the fallback to the stored column.
                String locName = getPlaceName(mLatitude, mLongitude, preferences.getString("groupGid", ""));
                if (locName == null || locName.isEmpty())
                    locName = res.getString(res.getColumnIndex("Jmember_locationName"));
                // Boolean columns are stored as integers; 1 means true and any other value false.
                boolean isCircleOn = res.getInt(res.getColumnIndex("Jmember_circleOn")) == 1;
                int movingType = res.getInt(res.getColumnIndex("Jmember_movingType"));
                boolean isJourneyOff = res.getInt(res.getColumnIndex("Jmember_journeyOff")) == 1;
                int locPermission = res.getInt(res.getColumnIndex("Jmember_locationPermission"));
                if (!map.containsKey(uid)) {
                    id = id + 1;
                    map.put(uid, id);
                }
                long locUpdateTime = res.getLong(res.getColumnIndex("Jmember_locUpdateTime"));
                String url = "";
                String colorCode = "5fbed5";
                // Display name resolution: the contact's display name when uid, phone and user
                // details all match, then the phone entry's first name, then the member name from
                // the table. The colour changes from the default only when the user details are
                // found; a uid known only through its phone entry keeps the default colour and
                // shows the phone's first name.
                if (ContactsLoaderDB.uidMap.containsKey(uid)) {
                    UidDataClass uidDataClass = ContactsLoaderDB.uidMap.get(uid);
                    if (ContactsLoaderDB.phoneMap.containsKey(String.valueOf(uidDataClass.getPhoneId()))) {
                        Phone number = ContactsLoaderDB.phoneMap.get(String.valueOf(uidDataClass.getPhoneId()));
                        if (ContactsLoaderDB.userDetailsMap.containsKey(number.getUserId())) {
                            UserDetails userDetails = ContactsLoaderDB.userDetailsMap.get(number.getUserId());
                            url = userDetails.getDisplayName().trim();
                            colorCode = userDetails.getColorCode();
                        }
                        if (url.isEmpty())
                            url = number.getFirstName().trim();
                        if (url.isEmpty())
                            url = name.trim();
                    }
                }
                // check for all name and user details null then insert into UserTableDb
                else {
                    int length = mydb.getUserTable(uid);
                    if (length == 0)
                        mydb.insertUserTable(uid, "", "", "", "", "", "", "", "", 0, 0, "", "", "", 0, 0, 0, name);

                    url = name;
                }
                FetchMemberData ll = new FetchMemberData(mLatitude, mLongitude, uid, url, batteryLevel, batteryState, locName, locPermission, colorCode, false, 0, 0, locUpdateTime, false, isCircleOn, mLatitude, mLongitude, movingType, isJourneyOff);
                listData.add(ll);
                listDataTemp.add(ll);
            }
            res.close();

            // The uid map is written back only when it holds at least one entry.
            if (map.size() > 0)
                ApplicationLoader.saveMap(map);

            // extra list rows after the members
            FetchMemberData last = new FetchMemberData(0, 0, "", "", 0, 0, "", 0, "", true, 0, 0, 0, false, false, 0.0, 0.0, -1, false);

            // The first extra row passes true in the tenth constructor slot and the second in the
            // fourteenth; both have an empty uid and circleOn false, so the marker loops skip them
            // and service lookups by a non-empty uid never match them.
            listData.add(last);

            FetchMemberData lastView = new FetchMemberData(0, 0, "", "", 0, 0, "", 0, "", false, 0, 0, 0, true, false, 0.0, 0.0, -1, false);

            listData.add(lastView);

            // Once the circle has more than one member, addMemberBool is cleared in the shared
            // settings.
            if (memberCount > 1)
                ApplicationLoader.editSharedBoolen("addMemberBool", false);

            // isFlag is set first so onMapReady redraws. If the map is not ready yet, mMap is
            // null, onMapReady returns at its null check without consuming the flag, and the later
            // call from getMapAsync does the redraw.
            isFlag = true;
            onMapReady(mMap);
            // A new adapter is created on every rebuild rather than refreshing the old one, and it
            // receives the current circle id read from the settings.
            familyAdapter = null;
            String num = preferences.getString("groupGid", "");
            familyAdapter = new FamilyAdapter(this, listData, num);
            mRecyclerView.setAdapter(familyAdapter);

            if (isFlagDefaultViewShow)
                rl_defaultView.setVisibility(View.VISIBLE);

            // The handler indexes the listData field at click time. A row with isInvite set opens
            // the invite screen, a row with isLastView set does nothing, and any other row opens
            // the member's detail screen.
            familyAdapter.SetOnItemClickListener(new FamilyAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    FetchMemberData data = listData.get(position);
                    if (data.isInvite()) {
                        Intent intent = new Intent(FamilyHomeScreen.this, InviteCodeActivity.class);
                        startActivity(intent);
                    } else if (!data.isLastView()) {
                        // The tapped row is also handed over through the static
                        // FamilyAdapter.tempMember alongside the intent extras.
                        FamilyAdapter.tempMember = data;
                        Intent intent = new Intent(FamilyHomeScreen.this, UserHomeScreen.class);
                        intent.putExtra("uid", data.getUid());
                        intent.putExtra("name", data.getName());
                        intent.putExtra("movingType", data.getMovingType());
                        // A member whose circle is off gets the paused label as address plus
                        // locationPause, instead of the stored location name.
                        if (data.isCircleOn())
                            intent.putExtra("address", data.getLocationName() != null && !data.getLocationName().isEmpty() ? data.getLocationName() : "");
                        else {
                            intent.putExtra("address", getString(R.string.locationPaused));
                            intent.putExtra("locationPause", true);
                        }
                        intent.putExtra("colorcode", data.getColorCode());
                        intent.putExtra("latitude", data.getLastLatitude());
                        intent.putExtra("longitude", data.getLastLongitude());
                        intent.putExtra("lastTime", data.getLocUpdateTime());
                        // For the user's own row the journey state comes from the local
                        // groupJourneyOffSet for the current circle, which JourneyOff keeps up to
                        // date, rather than from the row.
                        if ((preferences.getString("uid", "")).compareTo(data.getUid()) == 0) {
                            Set<String> journeyOffSet = preferences.getStringSet("groupJourneyOffSet", new HashSet<String>());
                            if (!journeyOffSet.contains(preferences.getString("groupGid", "")))
                                intent.putExtra("journeyOff", false);
                            else
                                intent.putExtra("journeyOff", true);
                        } else {
                            intent.putExtra("journeyOff", data.isJourneyOff());
                        }
                        startActivity(intent);
                    }
                }
            });
        } catch (Exception e) {
            ApplicationLoader.trackException(e);
            e.printStackTrace();
        }
    }

    /**
     * Asks for confirmation before deleting the current circle. Yes starts DeleteGroup for the
     * stored groupGid when online and a uid is stored; No only closes the dialog. The dialog is
     * kept in alertDialog1, which every popup below also assigns, so each handler dismisses the
     * popup created most recently.
     */
    private void popupDelete(Context c, String msg) {
        if (c == null)
            return;
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(c, R.style.MyAppDialog);
            alertDialogBuilder.setTitle(getString(R.string.app_name));
            alertDialogBuilder.setMessage(msg);
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    alertDialog1.dismiss();
                    // The connectivity and uid checks run at click time, not when the dialog was
                    // built; the thread-pool executor lets the task run alongside other
                    // AsyncTasks.
                    if (ConnectionDetector.isOnline()) {
                        String uid = preferences.getString("uid", "");
                        if (uid != null && !uid.isEmpty()) {
                            String groupGid = preferences.getString("groupGid", "");
                            DeleteGroup deleteGroup = new DeleteGroup(groupGid);
                            deleteGroup.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    } else
                        UtilsFunctions.popup(FamilyHomeScreen.this, getResources().getString(R.string.no_internet));
                }
            });
            alertDialogBuilder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                }
            });
            alertDialog1 = alertDialogBuilder.create();
            alertDialog1.show();
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    /**
     * Shown by the need-help entry when getSettingEmergency reports no emergency contacts; OK
     * opens the emergency contact screen.
     */
    private void popupEmergency(Context c) {
        if (c == null)
            return;
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(c, R.style.MyAppDialog);
            alertDialogBuilder.setTitle(getString(R.string.addEmergencyContacts));
            alertDialogBuilder.setMessage(getString(R.string.selectYourEmergencyMsg));
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    alertDialog1.dismiss();
                    Intent intent = new Intent(FamilyHomeScreen.this, EmergencyAlertActivity.class);
                    startActivity(intent);
                }
            });
            alertDialogBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    alertDialog1.dismiss();
                }
            });
            alertDialog1 = alertDialogBuilder.create();
            alertDialog1.show();
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    /**
     * Not cancellable and with only a Retry button, so retrying is the only way out. Retry starts
     * a new CreateGroupApi named Family, which itself returns without a request when any circle
     * already exists locally.
     */
    private void popupFailedWhenCreateCircle(Context c, String msg) {
        if (c == null)
            return;
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(c, R.style.MyAppDialog);
            alertDialogBuilder.setTitle(getString(R.string.app_name));
            alertDialogBuilder.setMessage(msg);
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    alertDialog1.dismiss();
                    if (ConnectionDetector.isOnline()) {
                        String uid = preferences.getString("uid", "");
                        if (uid != null && !uid.isEmpty()) {
                            CreateGroupApi createGroupApi = new CreateGroupApi("Family");
                            createGroupApi.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    } else
                        UtilsFunctions.popup(FamilyHomeScreen.this, getResources().getString(R.string.no_internet));
                }
            });

            alertDialog1 = alertDialogBuilder.create();
            alertDialog1.show();
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    /**
     * Same confirmation shape as popupDelete; offJourney is passed through to JourneyOff, so true
     * sends journeyOff true for the current circle.
     */
    private void popupJourneyOff(final Context c, String msg, final boolean offJourney) {
        if (c == null)
            return;
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(c, R.style.MyAppDialog);
            alertDialogBuilder.setTitle(getString(R.string.app_name));
            alertDialogBuilder.setMessage(msg);
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    alertDialog1.dismiss();
                    if (ConnectionDetector.isOnline()) {
                        String uid = preferences.getString("uid", "");
                        if (uid != null && !uid.isEmpty()) {
                            String groupGid = preferences.getString("groupGid", "");
                            JourneyOff journeyOff = new JourneyOff(groupGid, offJourney);
                            journeyOff.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    } else
                        UtilsFunctions.popup(FamilyHomeScreen.this, getResources().getString(R.string.no_internet));
                }
            });
            alertDialogBuilder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                }
            });
            alertDialog1 = alertDialogBuilder.create();
            alertDialog1.show();
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    /**
     * Confirmation for leaving the current circle; Yes starts LeaveGroup under the same online and
     * uid checks as popupDelete.
     */
    private void popupLeave(Context c, String msg) {
        if (c == null)
            return;
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(c, R.style.MyAppDialog);
            alertDialogBuilder.setTitle(getString(R.string.app_name));
            alertDialogBuilder.setMessage(msg);
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    alertDialog1.dismiss();
                    if (ConnectionDetector.isOnline()) {
                        String uid = preferences.getString("uid", "");
                        if (uid != null && !uid.isEmpty()) {
                            String groupGid = preferences.getString("groupGid", "");
                            LeaveGroup leaveGroup = new LeaveGroup(groupGid);
                            leaveGroup.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    } else
                        UtilsFunctions.popup(FamilyHomeScreen.this, getResources().getString(R.string.no_internet));
                }
            });
            alertDialogBuilder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                }
            });
            alertDialog1 = alertDialogBuilder.create();
            alertDialog1.show();
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    /**
     * Shown from onCreate when location services are off and from the location banner; Change
     * opens the system location source settings.
     */
    private void popupLocationClosed(Context c, String msg) {
        if (c == null)
            return;
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(c, R.style.MyAppDialog);
            alertDialogBuilder.setTitle(getString(R.string.locationPermissionAreOff));
            alertDialogBuilder.setMessage(msg);
            alertDialogBuilder.setCancelable(false);

            alertDialogBuilder.setPositiveButton(getString(R.string.change), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    alertDialog1.dismiss();
                    Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(i);
                }
            });
            alertDialogBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                }
            });
            alertDialog1 = alertDialogBuilder.create();
            alertDialog1.show();
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    /**
     * Both buttons finish this activity. Update also opens the store page for this package through
     * a market URI; if that cannot be started the exception is ignored and the activity still
     * finishes.
     */
    private void popupMinVersion(Context c, String msg) {
        if (c == null)
            return;
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(c, R.style.MyAppDialog);
            alertDialogBuilder.setTitle(getString(R.string.app_name));
            alertDialogBuilder.setMessage(msg);
            alertDialogBuilder.setCancelable(false);

            alertDialogBuilder.setPositiveButton(getString(R.string.update), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    finish();
                    try {
                        Uri uri = Uri.parse("market://details?id=" + getPackageName());
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(goToMarket);
                    } catch (Exception ex) {
                    }
                }
            });
            alertDialogBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    finish();
                }
            });
            alertDialog1 = alertDialogBuilder.create();
            alertDialog1.show();
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    /**
     * Offered when GetGroupInfo fails with a status other than 200, 401 or 410. Retry restarts it
     * for the stored groupGid with the loading overlay shown and keeps it in task.
     */
    private void popupRequestFailed(Context c, String msg) {
        if (c == null)
            return;
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(c, R.style.MyAppDialog);
            alertDialogBuilder.setTitle(getString(R.string.app_name));
            alertDialogBuilder.setMessage(msg);
            alertDialogBuilder.setCancelable(false);

            alertDialogBuilder.setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    alertDialog1.dismiss();
                    if (ConnectionDetector.isOnline()) {
                        String uid = preferences.getString("uid", "");
                        if (uid != null && !uid.isEmpty()) {
                            String groupGid = preferences.getString("groupGid", "");
                            task = new GetGroupInfo(groupGid, false, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    } else
                        UtilsFunctions.popup(FamilyHomeScreen.this, getResources().getString(R.string.no_internet));
                }
            });
            alertDialogBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    alertDialog1.dismiss();
                }
            });
            alertDialog1 = alertDialogBuilder.create();
            alertDialog1.show();
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    /**
     * Reads every circle from the local group table, settles which one is current, wires the
     * picker openers and labels, and then either loads the member list, adding a server refresh
     * when apiCallFromCircle is set, or, with no current circle, hides the content and may create
     * a default circle. hideLoading is passed only to that server refresh.
     */
    private void setHeaderData(boolean hideLoading) {

        // The menu depends on the current circle through the admin items and the journey title, so
        // it is rebuilt here.
        invalidateOptionsMenu();
        fetchCircles = new ArrayList<>();
        Cursor tableEmployeeReports = mydb.getGroup();
        int circleSize = tableEmployeeReports.getCount();
        String circleName = preferences.getString("groupName", "");
        String groupGid = preferences.getString("groupGid", "");
        String defaultGid = preferences.getString("DefaultGid", "");
        while (tableEmployeeReports.moveToNext()) {

            String groupName = tableEmployeeReports.getString(tableEmployeeReports.getColumnIndex("group_name"));
            String gid = tableEmployeeReports.getString(tableEmployeeReports.getColumnIndex("group_gid"));
            boolean flag = false;
            // For the stored circle's row the settings are rewritten when its name changed or no
            // name is stored; for other rows only when no name is stored yet. Because circleName
            // is updated on each rewrite, with nothing stored the first row is adopted: rows A
            // then B make A current and B is skipped. The local groupGid keeps the value read
            // before the loop.
            if (groupGid.equals(gid)) {
                flag = !circleName.equals(groupName) || circleName.isEmpty();

            } else {
                flag = circleName.isEmpty();
            }
            if (flag) {
                ApplicationLoader.editSharedString("groupName", groupName);
                ApplicationLoader.editSharedString("groupGid", gid);
                circleName = groupName;
            }
            String desc = tableEmployeeReports.getString(tableEmployeeReports.getColumnIndex("group_desc"));
            String uid = tableEmployeeReports.getString(tableEmployeeReports.getColumnIndex("group_uid"));
            String code = tableEmployeeReports.getString(tableEmployeeReports.getColumnIndex("group_code"));
            FetchCircle fetchCircle = new FetchCircle(groupName, desc, gid, uid, code);
            fetchCircles.add(fetchCircle);
        }
        tableEmployeeReports.close();

        // The status label is hidden when no circle exists locally.
        if (fetchCircles.size() == 0)
            status.setVisibility(View.GONE);
        else
            status.setVisibility(View.VISIBLE);

        // The toolbar title, the header row and the drawer's circle row each toggle the picker, so
        // a second tap closes an open picker instead of stacking another one.
        groupNameTool.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (listDialog != null && listDialog.isShowing())
                        listDialog.dismiss();
                    else
                        showCommonGroup(fetchCircles);
                } catch (Exception ignored) {
                }
            }
        });

        rl_grpName.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    if (listDialog != null && listDialog.isShowing())
                        listDialog.dismiss();
                    else
                        showCommonGroup(fetchCircles);
                } catch (Exception ignored) {
                }
            }
        });

        rl_changeCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (listDialog != null && listDialog.isShowing())
                        listDialog.dismiss();
                    else
                        showCommonGroup(fetchCircles);
                } catch (Exception ignored) {
                }
            }
        });

        // With no circle name stored, the toolbar shows the create prompt and hides the drop-down
        // arrow.
        String grpNameShared = preferences.getString("groupName", "");
        if (grpNameShared != null && !grpNameShared.isEmpty()) {
            groupNameTool.setText(preferences.getString("groupName", ""));
            arrowImage.setVisibility(View.VISIBLE);
        } else {
            groupNameTool.setText(getString(R.string.createGrp));
            arrowImage.setVisibility(View.GONE);
        }

        tv_circleName_nav.setText(preferences.getString("groupName", ""));

        // Read again after the loop, which may have written a newly adopted circle through
        // ApplicationLoader.
        String gid = preferences.getString("groupGid", "");
        if (gid != null && !gid.isEmpty()) {
            main_content.setVisibility(View.VISIBLE);
            // The default view applies when the current circle is the one saved as DefaultGid by
            // CreateGroupApi; the empty checks keep two empty strings from counting as a match.
            if (!defaultGid.isEmpty() && !groupGid.isEmpty() && groupGid.equals(defaultGid))
                isFlagDefaultViewShow = true;
            else
                isFlagDefaultViewShow = false;
            // apiCallFromCircle is set by CreateGroupApi and DeleteGroup and cleared by a
            // successful GetGroupInfo. Either way the stored list is shown at once; when the flag
            // is set a server refresh follows and later swaps in its own list.
            boolean apiCallFromCircle = preferences.getBoolean("apiCallFromCircle", false);
            if (!apiCallFromCircle)
                loadDataFromDb();
            else {
                loadDataFromDb();
                if (ConnectionDetector.isOnline()) {
                    String uid = preferences.getString("uid", "");
                    if (uid != null && !uid.isEmpty())
                        task = new GetGroupInfo(gid, false, hideLoading).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else
                    UtilsFunctions.popup(this, getResources().getString(R.string.no_internet));
            }
        } else {

            // No current circle: the member view is hidden and the progress bar mirrors
            // ConstantProvider.makeDefaultCircleApi.
            main_content.setVisibility(View.GONE);
            if (ConstantProvider.makeDefaultCircleApi)
                progressBar.setVisibility(View.VISIBLE);
            else
                progressBar.setVisibility(View.GONE);

            // A default circle named Family is created only when no circle exists, the device is
            // online, a uid is stored and makeDefaultCircleApi is not already set.
            if (circleSize == 0) {
                if (ConnectionDetector.isOnline()) {
                    String uid = preferences.getString("uid", "");
                    if (uid != null && !uid.isEmpty())
                        if (mydb.getGroupCount() == 0 && !ConstantProvider.makeDefaultCircleApi) {
                            CreateGroupApi createGroupApi = new CreateGroupApi("Family");
                            createGroupApi.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                } else
                    UtilsFunctions.popup(this, getResources().getString(R.string.no_internet));
            }
        }
    }

    /**
     * Static so it can be called with any Context; shows a toast, then a chooser to send the
     * invite text as plain text. Exceptions are reported through trackException instead of
     * reaching the caller.
     */
    public static void sharemethod(Context c) {
        try {
            Toast.makeText(c, c.getString(R.string.openSharePopup), Toast.LENGTH_SHORT).show();
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, c.getString(R.string.inviteMsg)+" "+"https://app.example/android and iOS App: https://app.example/ios");
            c.startActivity(Intent.createChooser(sendIntent, c.getString(R.string.inviteFriends)));
        } catch (Exception e) {
            ApplicationLoader.trackException(e);
        }
    }

    /**
     * Mirrors the current state of GPS, network location and Wi-Fi in three check boxes; the
     * button opens the Wi-Fi settings and the close icon only cancels.
     */
    private void showAccuratePopup(boolean gpsEnabled, boolean networkEnabled, boolean wifiEnabled) {
        final Dialog dialog = new Dialog(this, R.style.MyAppDialog);
        LayoutInflater inflater;
        inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.popup_accurate_location, null, false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(view);
        dialog.setCancelable(true);
        CheckBox gpsCheck = (CheckBox) view.findViewById(R.id.check_gps);
        CheckBox wirelessCheck = (CheckBox) view.findViewById(R.id.check_wireless);
        CheckBox wifiCheck = (CheckBox) view.findViewById(R.id.check_wifi);
        gpsCheck.setChecked(gpsEnabled);
        wirelessCheck.setChecked(networkEnabled);
        wifiCheck.setChecked(wifiEnabled);
        Button cancel = (Button) view.findViewById(R.id.settings);
        ImageView iv_cancel = (ImageView) view.findViewById(R.id.iv_cancel);
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });
        dialog.show();
    }

    /**
     * Builds a new picker dialog on each call and keeps it in listDialog. The create and join
     * entries close the picker and drawer before opening their screens; choosing a circle stores
     * it as current, updates both labels and the menu, and fetches its members from the server
     * directly, whether or not apiCallFromCircle is set.
     */
    private void showCommonGroup(final List<FetchCircle> fetchCircles) {
        listDialog = new Dialog(this, R.style.MyAppDialog);
        LayoutInflater inflater;
        inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.show_circle, null, false);
        listDialog.setContentView(view);
        listDialog.setCancelable(true);

        ListView listview = (ListView) listDialog.findViewById(R.id.lv_usr_blk_popup);

        TextView tvDesc = (TextView) listDialog.findViewById(R.id.tv_groupwith);
        tvDesc.setVisibility(View.VISIBLE);
        tvDesc.setText(getString(R.string.yourCircle));

        TextView createCircle = (TextView) listDialog.findViewById(R.id.tv_createCircle);
        TextView joinCircle = (TextView) listDialog.findViewById(R.id.tv_joinCircle);

        createCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    listDialog.dismiss();
                } catch (Exception ignored) {
                }
                if (drawer.isDrawerOpen(GravityCompat.START))
                    drawer.closeDrawer(GravityCompat.START);
                Intent intent = new Intent(FamilyHomeScreen.this, CreateGroupActivity.class);
                startActivity(intent);
            }
        });

        joinCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    listDialog.dismiss();
                } catch (Exception ignored) {
                }
                if (drawer.isDrawerOpen(GravityCompat.START))
                    drawer.closeDrawer(GravityCompat.START);
                Intent intent = new Intent(FamilyHomeScreen.this, JoinCircleActivity.class);
                startActivity(intent);
            }
        });

        CircleListAdapter commonGroupAdapter = new CircleListAdapter(this, R.layout.item_categry, fetchCircles);
        listview.setAdapter(commonGroupAdapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the list passed in, which is the same list given to
                // CircleListAdapter, so rows and circles stay aligned.
                FetchCircle fetchCircle1 = fetchCircles.get(position);
                ApplicationLoader.editSharedString("groupName", fetchCircle1.getGroupName());
                ApplicationLoader.editSharedString("groupGid", fetchCircle1.getGroupGid());
                groupNameTool.setText(preferences.getString("groupName", ""));
                tv_circleName_nav.setText(preferences.getString("groupName", ""));
                invalidateOptionsMenu();
                if (drawer.isDrawerOpen(GravityCompat.START))
                    drawer.closeDrawer(GravityCompat.START);
                String gId = preferences.getString("groupGid", "");
                // When offline the circle choice is still saved and the picker still closes, but
                // the member list keeps the previous circle's rows until a later reload.
                if (gId != null && !gId.isEmpty()) {
                    if (ConnectionDetector.isOnline()) {
                        String uid = preferences.getString("uid", "");
                        if (uid != null && !uid.isEmpty()) {
                            task = new GetGroupInfo(gId, false, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    } else
                        UtilsFunctions.popup(FamilyHomeScreen.this, getResources().getString(R.string.no_internet));

                }

                try {
                    listDialog.dismiss();
                } catch (Exception ignored) {
                }
            }
        });
        listDialog.show();
    }

    /**
     * Static and given the settings, database and map as parameters. For each saved place of the
     * current circle it adds a marker titled with the lower-cased name plus " >", picks the icon
     * from the first keyword branch the name contains, and tags the marker with placeId so the
     * info-window handler in onMapReady can open it.
     */
    public static void showPlaceIcon(SharedPreferences preferences, DBHelper mydb, GoogleMap mMap) {
        String gid = preferences.getString("groupGid", "");
        Cursor res = mydb.getPlaces(gid);
        while (res.moveToNext()) {
            String pName = res.getString(res.getColumnIndex("placeName"));
            int id = res.getInt(res.getColumnIndex("placeId"));
            double pLat = res.getDouble(res.getColumnIndex("placeLatitude"));
            double pLon = res.getDouble(res.getColumnIndex("placeLongitude"));
            if (pName != null && !pName.isEmpty()) {
                pName = pName.toLowerCase();
                MarkerOptions options = null;
                BitmapDescriptor descriptor = null;

                // Branch order decides ties, since names are matched as substrings. For "ice cream
                // shop" the dairy branch is skipped because the name contains "ice cream", so the
                // ice branch matches before the shopping branch is reached; a name with no keyword
                // gets the generic place icon.
                if (pName.contains("bank")) {
                    options = new MarkerOptions().position(new LatLng(pLat, pLon)).title(pName + " >");
                    descriptor = BitmapDescriptorFactory.fromResource(R.drawable.bank_place);
                } else if (pName.contains("bus stand") || pName.contains("bus") || pName.contains("bus stop")) {
                    options = new MarkerOptions().position(new LatLng(pLat, pLon)).title(pName + " >");
                    descriptor = BitmapDescriptorFactory.fromResource(R.drawable.bus_place);
                } else if (pName.contains("bar") || pName.contains("whisky") || pName.contains("wine") || pName.contains("beer") || pName.contains("liquor")) {
                    options = new MarkerOptions().position(new LatLng(pLat, pLon)).title(pName + " >");
                    descriptor = BitmapDescriptorFactory.fromResource(R.drawable.bar_place);
                } else if (pName.contains("church")) {
                    options = new MarkerOptions().position(new LatLng(pLat, pLon)).title(pName + " >");
                    descriptor = BitmapDescriptorFactory.fromResource(R.drawable.church_place);
                } else if (pName.contains("university") || pName.contains("college")) {
                    options = new MarkerOptions().position(new LatLng(pLat, pLon)).title(pName + " >");
                    descriptor = BitmapDescriptorFactory.fromResource(R.drawable.collage_place);
                } else if (pName.contains("dairy") || pName.contains("milk") || pName.contains("bread") || (pName.contains("cream") && !pName.contains("ice cream")) || pName.contains("cheese")) {
                    options = new MarkerOptions().position(new LatLng(pLat, pLon)).title(pName + " >");
                    descriptor = BitmapDescriptorFactory.fromResource(R.drawable.dairy_place);
                } else if (pName.contains("factory") || pName.contains("mill") || pName.contains("industry") || pName.contains("laboratory")) {
                    options = new MarkerOptions().position(new LatLng(pLat, pLon)).title(pName + " >");
                    descriptor = BitmapDescriptorFactory.fromResource(R.drawable.factory_place);
                } else if (pName.contains("film") || pName.contains("cinema") || pName.contains("movie") || pName.contains("picture hall") || pName.contains("theatre")) {
                    options = new MarkerOptions().position(new LatLng(pLat, pLon)).title(pName + " >");
                    descriptor = BitmapDescriptorFactory.fromResource(R.drawable.film_place);
                } else if (pName.contains("home") || pName.contains("house")) {
                    options = new MarkerOptions().position(new LatLng(pLat, pLon)).title(pName + " >");
                    descriptor = BitmapDescriptorFactory.fromResource(R.drawable.home_place);
                } else if (pName.contains("hospital") || pName.contains("medical") || pName.contains("dispensary") || pName.contains("medicine")) {
                    options = new MarkerOptions().position(new LatLng(pLat, pLon)).title(pName + " >");
                    descriptor = BitmapDescriptorFactory.fromResource(R.drawable.hos_place);
                } else if (pName.contains("ice cream") || pName.contains("iceparlour")) {
                    options = new MarkerOptions().position(new LatLng(pLat, pLon)).title(pName + " >");
                    descriptor = BitmapDescriptorFactory.fromResource(R.drawable.ice_place);
                } else if (pName.contains("mosque")) {
                    options = new MarkerOptions().position(new LatLng(pLat, pLon)).title(pName + " >");
                    descriptor = BitmapDescriptorFactory.fromResource(R.drawable.mosque_place);
                } else if (pName.contains("office") || pName.contains("workplace") || pName.contains("job")) {
                    options = new MarkerOptions().position(new LatLng(pLat, pLon)).title(pName + " >");
                    descriptor = BitmapDescriptorFactory.fromResource(R.drawable.office_place);
                } else if (pName.contains("park") || pName.contains("garden")) {
                    options = new MarkerOptions().position(new LatLng(pLat, pLon)).title(pName + " >");
                    descriptor = BitmapDescriptorFactory.fromResource(R.drawable.park_place);
                } else if (pName.contains("petrol") || pName.contains("gas") || pName.contains("diesel") || pName.contains("fillingstation")) {
                    options = new MarkerOptions().position(new LatLng(pLat, pLon)).title(pName + " >");
                    descriptor = BitmapDescriptorFactory.fromResource(R.drawable.petrol_place);
                } else if (pName.contains("restro") || pName.contains("restaurant") || pName.contains("dinner") || pName.contains("meal") || pName.contains("lunch") || pName.contains("breakfast")) {
                    options = new MarkerOptions().position(new LatLng(pLat, pLon)).title(pName + " >");
                    descriptor = BitmapDescriptorFactory.fromResource(R.drawable.restro_place);
                } else if (pName.contains("rail") || pName.contains("train") || pName.contains("metrostation")) {
                    options = new MarkerOptions().position(new LatLng(pLat, pLon)).title(pName + " >");
                    descriptor = BitmapDescriptorFactory.fromResource(R.drawable.railway_place);
                } else if (pName.contains("service") || pName.contains("jobwork") || pName.contains("workstation") || pName.contains("garage")) {
                    options = new MarkerOptions().position(new LatLng(pLat, pLon)).title(pName + " >");
                    descriptor = BitmapDescriptorFactory.fromResource(R.drawable.robot_place);
                } else if (pName.contains("school") || pName.contains("coaching")) {
                    options = new MarkerOptions().position(new LatLng(pLat, pLon)).title(pName + " >");
                    descriptor = BitmapDescriptorFactory.fromResource(R.drawable.school_place);
                } else if (pName.contains("shopping") || pName.contains("shop") || pName.contains("mall")) {
                    options = new MarkerOptions().position(new LatLng(pLat, pLon)).title(pName + " >");
                    descriptor = BitmapDescriptorFactory.fromResource(R.drawable.shopping_place);
                } else if (pName.contains("swimming") || pName.contains("Swimming")) {
                    options = new MarkerOptions().position(new LatLng(pLat, pLon)).title(pName + " >");
                    descriptor = BitmapDescriptorFactory.fromResource(R.drawable.swimming_place);
                } else if (pName.contains("tennis") || pName.contains("ground") || pName.contains("cricket") || pName.contains("football") || pName.contains("vollyball") || pName.contains("hockey") || pName.contains("playground")) {
                    options = new MarkerOptions().position(new LatLng(pLat, pLon)).title(pName + " >");
                    descriptor = BitmapDescriptorFactory.fromResource(R.drawable.tennis_place);
                } else if (pName.contains("gym") || pName.contains("workout") || pName.contains("fitness") || pName.contains("yoga") || pName.contains("dance") || pName.contains("zumba")) {
                    options = new MarkerOptions().position(new LatLng(pLat, pLon)).title(pName + " >");
                    descriptor = BitmapDescriptorFactory.fromResource(R.drawable.gym_place);
                } else if (pName.contains("airplane") || pName.contains("helipad") || pName.contains("airport")) {
                    options = new MarkerOptions().position(new LatLng(pLat, pLon)).title(pName + " >");
                    descriptor = BitmapDescriptorFactory.fromResource(R.drawable.air_place);
                } else {
                    options = new MarkerOptions().position(new LatLng(pLat, pLon)).title(pName + " >");
                    descriptor = BitmapDescriptorFactory.fromResource(R.drawable.loc_place);
                }
                // addMarker returns the marker so the tag can be set; tagged markers are the only
                // ones the info-window handler acts on.
                Marker marker = mMap.addMarker(options.icon(descriptor));
                marker.setTag(id);
            } else {
                // A place without a name still gets a marker with the generic icon but no tag, so
                // tapping its info window does nothing.
                mMap.addMarker(new MarkerOptions().position(new LatLng(pLat, pLon)).title(pName + " >").icon(BitmapDescriptorFactory.fromResource(R.drawable.loc_place)));
            }
        }
        res.close();
    }

    /**
     * Offers to add a first place; the button opens the place editor for the current circle with
     * type Home. addPlacePopup is cleared as soon as the popup opens, so onResume does not show it
     * again.
     */
    private void showPopupForAddPlace() {
        final Dialog dialog = new Dialog(this, R.style.MyAppDialog);
        LayoutInflater inflater;
        inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.popup_add_place, null, false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(view);
        dialog.setCancelable(true);
        ApplicationLoader.editSharedBoolen("addPlacePopup", false);
        Button cancel = (Button) view.findViewById(R.id.settings);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                ApplicationLoader.editSharedBoolen("addPlacePopup", false);
                Intent intent = new Intent(FamilyHomeScreen.this, AddPlaceMapActivity.class);
                String gid = preferences.getString("groupGid", "");
                Bundle bundle = new Bundle();
                bundle.putString("gid", gid);
                bundle.putString("type", "Home");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        dialog.show();
    }

    /**
     * On connect the activity stores the service and registers itself for the CallbacksForFamily
     * updates; bound is set so onStop knows to unregister. Disconnect only drops the reference.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            try {

                TrackerService.LocalBinder binder = (TrackerService.LocalBinder) iBinder;
                trackerService = binder.getService();
                bound = true;
                trackerService.setCallbacksForFamily(FamilyHomeScreen.this);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            trackerService = null;
            bound = false;
        }
    };

    /**
     * Moves a marker to the destination over 2000 ms with a linear timing curve, interpolating
     * each frame through LinearFixed from the marker's position at the start. Rotation is reset to
     * its starting value each frame; a null marker is ignored and an exception inside a frame is
     * swallowed so later frames still run.
     */
    public void animateMarkerNew(
            final Location destination,
            final Marker marker) {

        if (marker != null) {
            final LatLng startPosition = marker.getPosition();
            final LatLng endPosition = new LatLng(destination.getLatitude(), destination.getLongitude());

            final float startRotation = marker.getRotation();
            final LatLngInterpolatorNew latLngInterpolator = new LatLngInterpolatorNew.LinearFixed();

            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
            valueAnimator.setDuration(2000); // duration 2 second
            valueAnimator.setInterpolator(new LinearInterpolator());
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    try {
                        float v = animation.getAnimatedFraction();
                        LatLng newPosition = latLngInterpolator.interpolate(v, startPosition, endPosition);
                        marker.setPosition(newPosition);
                        marker.setRotation(startRotation);

                    } catch (Exception ignored) {
                    }
                }
            });
            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                }

            });
            valueAnimator.start();
        }
    }

    /**
     * Returns the name of the first saved place of the circle whose radius contains the point, or
     * an empty string when none does. Distance comes from Location.distanceBetween; for a place
     * with radius 100 a point 80 m away matches and one 120 m away does not. With overlapping
     * places the cursor order decides which name is returned.
     */
    public String getPlaceName(double lat, double lon, String groupId) {
        Cursor places = mydb.getPlaces(groupId);
        String placeNameGet = "";
        while (places.moveToNext()) {
            double latitude = places.getDouble(places.getColumnIndex("placeLatitude"));
            double longitude = places.getDouble(places.getColumnIndex("placeLongitude"));
            int radius = places.getInt(places.getColumnIndex("placeZoneRadius"));
            // CircleOptions only carries the centre and radius here; nothing is drawn on the map.
            CircleOptions circleOptions = new CircleOptions();
            circleOptions.center(new LatLng(latitude, longitude));
            circleOptions.radius(radius);

            float[] result = new float[2];
            Location.distanceBetween(lat, lon, circleOptions.getCenter().latitude, circleOptions.getCenter().longitude, result);
            if (result[0] > circleOptions.getRadius()) {
            } else {
                String placeName = places.getString(places.getColumnIndex("placeName"));
                placeNameGet = placeName;
                break;
            }
        }
        places.close();
        return placeNameGet;
    }

    /**
     * Back works in stages: an open drawer is closed first; else an app bar that is not fully
     * expanded is expanded, the markers redrawn and the list scrolled to the top; only then does
     * the screen close, showing the rating dialog instead when searchDataFound is true and
     * allDismiss is false.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START))
            drawer.closeDrawer(GravityCompat.START);
        else if (isExpand) {
            appBarLayout.setExpanded(true, true);
            if (mMap != null) {
                isFlag = true;
                onMapReady(mMap);
            }
            ((LinearLayoutManager) mRecyclerView.getLayoutManager()).scrollToPosition(0);
        } else {
            boolean isDataAvailable = preferences.getBoolean("searchDataFound", true);
            if (isDataAvailable) {
                boolean isAllDismiss = preferences.getBoolean("allDismiss", false);
                if (!isAllDismiss)
                    RateUsClass.showRateDialog(this, getString(R.string.rate_message_journey));
                else {
                    if (task != null)
                        task.cancel(true);
                    finish();
                    super.onBackPressed();
                }
            } else {
                if (task != null)
                    task.cancel(true);
                finish();
                super.onBackPressed();

            }
        }
    }

    /**
     * Order matters: settings and database come first because the contact check and every listener
     * need them, views are bound before any popup or listener uses them, and setHeaderData runs
     * last because it touches the toolbar label, list, progress bar and content view.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family);

        preferences = ApplicationLoader.applicationContext.getSharedPreferences("TrackerConfiq", MODE_PRIVATE);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        mydb = DBHelper.getInstance(this);

        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The contact caches in ContactsLoaderDB feed member names, colours and avatars; they are
        // reloaded from the database when their sizes differ from the stored row counts.
        int dbUserDetailsCount = mydb.getUserDetailsCount();
        int dbUserPhoneCount = mydb.getUserPhoneCount();
        if (dbUserDetailsCount != ContactsLoaderDB.userDetailsMap.size() || dbUserPhoneCount != ContactsLoaderDB.phoneMap.size()) {
            ContactLoader.loadFrmDB(this);
            ContactLoader.loadUserDataMap();
        }

        // HomeActivity.startServices is called on every creation of this screen.
        HomeActivity.startServices(this);

        // The address, business, category and sub-category lists are requested again when any one
        // of them is empty.
        if (ConstantProvider.addressMap.isEmpty() || ConstantProvider.bussinessMap.isEmpty() || ConstantProvider.arrBuss.isEmpty() || ConstantProvider.categoryMap.isEmpty() || ConstantProvider.subCategoryMap.isEmpty()) {
            ContactLoader.callDataForList();
        }

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle links the toolbar's navigation button to the drawer; syncState sets its icon
        // to match the drawer's current state.
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        arrowImage = (ImageView) findViewById(R.id.arrowImage);
        rl_turnOfLocation = (RelativeLayout) findViewById(R.id.rl_turnOfLocation);
        rl_loading = (RelativeLayout) findViewById(R.id.rl_loading);

        mRecyclerView.setLayoutManager(getLinearLayoutManager());
        // Tells RecyclerView that item changes do not alter its own size.
        mRecyclerView.setHasFixedSize(true);

        // A separate layout manager is created only to read the vertical orientation for the
        // divider.
        DividerItemDecoration itemDecoration = new DividerItemDecoration(mRecyclerView.getContext(), getLinearLayoutManager().getOrientation());
        mRecyclerView.addItemDecoration(itemDecoration);

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        headerView = navigationView.getHeaderView(0);

        /** Header View Data*/
        rl_changeCircle = (RelativeLayout) headerView.findViewById(R.id.rl_circleName);

        LinearLayout ll_emergency = (LinearLayout) headerView.findViewById(R.id.ll_emergency);
        // Emergency, reminder and steps need a current circle and only show a toast without one;
        // the check-in entry below does not check.
        ll_emergency.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String gid = preferences.getString("groupGid", "");
                if (gid != null && !gid.isEmpty()) {
                    if (drawer.isDrawerOpen(GravityCompat.START))
                        drawer.closeDrawer(GravityCompat.START);
                    Intent intent = new Intent(FamilyHomeScreen.this, EmergencyAlertActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(FamilyHomeScreen.this, getString(R.string.pleaseSelectCircleFirst), Toast.LENGTH_SHORT).show();
                }
            }
        });

        LinearLayout ll_reminder = (LinearLayout) headerView.findViewById(R.id.ll_reminder);
        ll_reminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String gid = preferences.getString("groupGid", "");
                if (gid != null && !gid.isEmpty()) {
                    if (drawer.isDrawerOpen(GravityCompat.START))
                        drawer.closeDrawer(GravityCompat.START);
                    Intent intent = new Intent(FamilyHomeScreen.this, AlertActivity.class);
                    intent.putExtra("gid", gid);
                    intent.putExtra("isReminder", true);
                    startActivity(intent);
                } else {
                    Toast.makeText(FamilyHomeScreen.this, getString(R.string.pleaseSelectCircleFirst), Toast.LENGTH_SHORT).show();
                }
            }
        });

        LinearLayout ll_step = (LinearLayout) headerView.findViewById(R.id.ll_steps);
        ll_step.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String gid = preferences.getString("groupGid", "");
                if (gid != null && !gid.isEmpty()) {
                    if (drawer.isDrawerOpen(GravityCompat.START))
                        drawer.closeDrawer(GravityCompat.START);
                    Intent intent = new Intent(FamilyHomeScreen.this, StepActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(FamilyHomeScreen.this, getString(R.string.pleaseSelectCircleFirst), Toast.LENGTH_SHORT).show();
                }
            }
        });

        LinearLayout ll_checkin = (LinearLayout) headerView.findViewById(R.id.ll_checkin);
        ll_checkin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawer.isDrawerOpen(GravityCompat.START))
                    drawer.closeDrawer(GravityCompat.START);
                Intent intent = new Intent(FamilyHomeScreen.this, CheckinActivity.class);
                intent.putExtra("editable", true);
                startActivity(intent);
            }
        });

        TextView tv_sendSafe = (TextView) headerView.findViewById(R.id.txt_feedback);
        tv_sendSafe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The permission flag is checked before location services: a missing permission
                // shows the permission dialog and returns, and services that are off give a
                // message instead of opening the screen.
                boolean isLocationPermissionNeeded = preferences.getBoolean("locationPermissionNeeded", false);
                if (!isLocationPermissionNeeded) {
                    showdialogPermissionPopup();
                    return;
                }
                boolean isLocationEnable = UtilsMethod.isLocationServicesAvailable(FamilyHomeScreen.this);
                if (isLocationEnable) {

                    if (drawer.isDrawerOpen(GravityCompat.START))
                        drawer.closeDrawer(GravityCompat.START);
                    Intent intent = new Intent(FamilyHomeScreen.this, SendSafeActivity.class);
                    startActivity(intent);
                } else {
                    UtilsMethod.popup(FamilyHomeScreen.this, getString(R.string.locationPermissionOffMsg));
                }
            }
        });

        TextView tv_needHelp = (TextView) headerView.findViewById(R.id.txt_emergency);

        tv_needHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no emergency contacts configured the user is asked to add some; otherwise
                // the same permission and location checks as send-safe guard the help screen.
                int helpCount = mydb.getSettingEmergency();
                if (helpCount == 0) {
                    popupEmergency(FamilyHomeScreen.this);
                } else {
                    boolean isLocationPermissionNeeded = preferences.getBoolean("locationPermissionNeeded", false);
                    if (!isLocationPermissionNeeded) {
                        showdialogPermissionPopup();
                        return;
                    }
                    boolean isLocationEnable = UtilsMethod.isLocationServicesAvailable(FamilyHomeScreen.this);
                    if (isLocationEnable) {

                        if (drawer.isDrawerOpen(GravityCompat.START))
                            drawer.closeDrawer(GravityCompat.START);
                        Intent intent = new Intent(FamilyHomeScreen.this, HelpSendingActivity.class);
                        startActivity(intent);
                    } else {
                        UtilsMethod.popup(FamilyHomeScreen.this, getString(R.string.locationPermissionOffMsg));
                    }
                }
            }
        });

        groupNameTool = (TextView) toolbar.findViewById(R.id.groupName);
        tv_circleName_nav = (TextView) headerView.findViewById(R.id.circleName);

        main_content = (CoordinatorLayout) findViewById(R.id.coordinatorMap);

        rl_grpName = (RelativeLayout) findViewById(R.id.rl_grpName);
        status = (TextView) findViewById(R.id.status);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        rl_inviteFriends = (RelativeLayout) findViewById(R.id.rl_inviteFriends);
        rl_defaultView = (RelativeLayout) findViewById(R.id.rl_defaultView);
        // The location-off banner opens the same dialog that onCreate shows.
        rl_turnOfLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupLocationClosed(FamilyHomeScreen.this, getString(R.string.popupLocationMsg));
            }
        });

        TextView tv_createCircle = (TextView) headerView.findViewById(R.id.tv_createCircle);
        tv_createCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawer.isDrawerOpen(GravityCompat.START))
                    drawer.closeDrawer(GravityCompat.START);
                Intent intent = new Intent(FamilyHomeScreen.this, CreateGroupActivity.class);
                startActivity(intent);
            }
        });

        TextView tv_joinCircle = (TextView) headerView.findViewById(R.id.tv_joinCircle);
        tv_joinCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawer.isDrawerOpen(GravityCompat.START))
                    drawer.closeDrawer(GravityCompat.START);
                Intent intent = new Intent(FamilyHomeScreen.this, JoinCircleActivity.class);
                startActivity(intent);
            }
        });

        ImageView feedBack = (ImageView) headerView.findViewById(R.id.iv_settingFeedBack);
        feedBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                feedbackSettingPopup();
            }
        });

        /** Initialize App Bar*/
        appBarLayout = (AppBarLayout) findViewById(R.id.appbarMap);
        // A behaviour whose drag callback returns false is installed, so the app bar cannot be
        // dragged by touching it and moves only through scrolling and setExpanded.
        if (appBarLayout.getLayoutParams() != null) {
            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();

            AppBarLayout.Behavior appBarLayoutBehaviour = new AppBarLayout.Behavior();
            appBarLayoutBehaviour.setDragCallback(new AppBarLayout.Behavior.DragCallback() {

                @Override
                public boolean canDrag(@NonNull AppBarLayout appBarLayout) {
                    return false;
                }
            });
            layoutParams.setBehavior(appBarLayoutBehaviour);
        }


        // Tapping the default view clears DefaultGid so later loads no longer show it, hides it,
        // and sets addPlacePopup; the add-place popup then opens at once when no place is saved.
        rl_defaultView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApplicationLoader.editSharedString("DefaultGid", "");
                rl_defaultView.setVisibility(View.GONE);
                ApplicationLoader.editSharedBoolen("addPlacePopup", true);
                boolean addPlacePopup = preferences.getBoolean("addPlacePopup", false);
                if (addPlacePopup && mydb.getPlaceCount() == 0)
                    showPopupForAddPlace();
            }
        });

        // Same reset as the default view, but opens the invite screen; because addPlacePopup stays
        // set, onResume shows the add-place popup on return when no place is saved.
        rl_inviteFriends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApplicationLoader.editSharedString("DefaultGid", "");
                rl_defaultView.setVisibility(View.GONE);
                ApplicationLoader.editSharedBoolen("addPlacePopup", true);
                Intent intent = new Intent(FamilyHomeScreen.this, InviteCodeActivity.class);
                startActivity(intent);
            }
        });

        /** Add On App Bar Offset Changed For Collapse*/
        appBarLayout.addOnOffsetChangedListener(new AppBarCollapseListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {

                if (state == State.EXPANDED) {
                    isExpand = false;
                } else if (state == State.COLLAPSED) {
                    isExpand = true;
                } else if (state == State.IDLE) {

                    isExpand = true;
                }
            }
        });

        /** For Initialize Map*/
        int checkGooglePlayAvailability = UtilsMethod.getGoogleServices(FamilyHomeScreen.this);
        boolean result = checkGooglePlayAvailability == ConnectionResult.SUCCESS;
        if (result) {
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map);
            // getMapAsync calls onMapReady later; until then mMap is null.
            mapFragment.getMapAsync(this);
            try {
                MapsInitializer.initialize(FamilyHomeScreen.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // create builder
        mDrawableBuilder = TextDrawable.builder()
                .beginConfig()
                .fontSize(ConstantProvider.circleFontSize)
                .bold()
                .toUpperCase()
                .endConfig()
                .round();

        // Asks for location permission through the explanation dialog unless it is already
        // recorded.
        checkPermissionLocation();

        boolean locationEnabled = UtilsMethod.isLocationServicesAvailable(this);
        if (!locationEnabled)
            popupLocationClosed(this, getString(R.string.popupLocationMsg));

        LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        // When Wi-Fi, GPS or network location is off, nextInt(4) gives 0 to 3 and only 2 opens the
        // accuracy dialog, a one in four chance. ConstantProvider.isAccurate is then set so the
        // dialog is not offered again while that flag holds, and it opens only on KitKat or later.
        if (!wifiManager.isWifiEnabled() || !gpsEnabled || !networkEnabled) {
            Random random = new Random();
            int randomN = 0 + random.nextInt(4);
            if (randomN == 2) {
                if (!ConstantProvider.isAccurate) {
                    ConstantProvider.isAccurate = true;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        showAccuratePopup(gpsEnabled, networkEnabled, wifiManager.isWifiEnabled());
                    }
                }
            }
        }

        // A set updateVersion flag shows the update dialog, whose buttons both close this screen.
        boolean minimumVersion = preferences.getBoolean("updateVersion", false);
        if (minimumVersion)
            popupMinVersion(this, getString(R.string.updateMsg));

        // Cleared so the onResume that follows creation does not load the list a second time.
        apiCall = false;
        setHeaderData(false);
    }

    /**
     * Without a current circle no menu is inflated. Otherwise getAdminAvailable returning 0 shows
     * leave and hides edit and delete, and any other value does the reverse; the journey item
     * offers turning journeys off when the circle is not in groupJourneyOffSet and turning them on
     * when it is.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        String grpGid = preferences.getString("groupGid", "");

        if (grpGid == null || grpGid.isEmpty()) {
            return true;
        }

        getMenuInflater().inflate(R.menu.family_main, menu);

        MenuItem edit = menu.findItem(R.id.edit);
        MenuItem deleteG = menu.findItem(R.id.deleteGroup);
        MenuItem leaveG = menu.findItem(R.id.leaveGroup);
        MenuItem journeyOn = menu.findItem(R.id.journeyOn);

        int admin = mydb.getAdminAvailable(grpGid, preferences.getString("uid", ""));

        if (admin == 0) {
            leaveG.setVisible(true);
            edit.setVisible(false);
            deleteG.setVisible(false);
        } else {
            leaveG.setVisible(false);
            edit.setVisible(true);
            deleteG.setVisible(true);
        }

        Set<String> journeyOffSet = preferences.getStringSet("groupJourneyOffSet", new HashSet<String>());
        if (!journeyOffSet.contains(preferences.getString("groupGid", "")))
            journeyOn.setTitle(getString(R.string.journeyOff));
        else
            journeyOn.setTitle(getString(R.string.journeyOn));

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Called by the map library once the map is ready and again by this class after list changes.
     * A null map, as before the library's call, returns at once without touching isFlag.
     * Exceptions are reported through trackException.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {

        if (googleMap == null) return;

        try {
            mMap = googleMap;
            // MapType 1 and 2 both start as normal, 1 additionally switching by zoom in the
            // listener below, and 3 is satellite; any other value leaves the current type.
            final int mapType = preferences.getInt("MapType", 1);
            switch (mapType) {
                case 1:
                case 2:
                    mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    break;
                case 3:
                    mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                    break;
            }

            // The listener captures mapType when installed and is replaced on every call. With
            // type 1 it switches to satellite above zoom 18 and back to normal at 18 or below;
            // types 2 and 3 ignore zoom.
            mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

                // Starts at -1 so the first camera change always counts as a new zoom.
                private float currentZoom = -1;

                @Override
                public void onCameraChange(CameraPosition pos) {
                    if (pos.zoom != currentZoom) {
                        currentZoom = pos.zoom;  // here you get zoom level
                        switch (mapType) {
                            case 1:
                                if (currentZoom > 18)
                                    mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                                else
                                    mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                                break;
                        }
                    }
                }
            });
            // Cleared before redrawing, so a nested call from another path does not redraw again.
            if (isFlag) {
                isFlag = false;
                if (mMap != null) {
                    mMap.clear();
                    showPlaceIcon(preferences, mydb, mMap);
                }
                List<Marker> markers = new ArrayList<Marker>();
                // Rows with circleOn false are skipped, which covers paused members and the two
                // extra rows.
                for (int i = 0; i < listData.size(); i++) {

                    FetchMemberData fetchMemberData = listData.get(i);
                    if (fetchMemberData == null || !fetchMemberData.isCircleOn())
                        continue;

                    String userName = fetchMemberData.getName();
                    String imagePath = "";
                    // The marker view shows the cached avatar bitmap when the contact image map
                    // has one for the uid, and otherwise a round drawable with the initials from
                    // getSplitStringForImage on the member's colour; the user's own marker is
                    // titled with the "you" string.
                    if (fetchMemberData.getUid() != null && !fetchMemberData.getUid().isEmpty()) {
                        if ((preferences.getString("uid", "")).compareTo(fetchMemberData.getUid()) == 0) {
                            userName = getString(R.string.you);
                        }
                        View marker = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_marker_layout, null);
                        final CircleImageView circleImageView = (CircleImageView) marker.findViewById(R.id.num_txt);
                        ImageView markerImage = (ImageView) marker.findViewById(R.id.num_text);
                        if (fetchMemberData.getUid() != null && !fetchMemberData.getUid().isEmpty()) {
                            if (ContactsLoaderDB.imageMap.containsKey(fetchMemberData.getUid())) {
                                Photo photo = ContactsLoaderDB.imageMap.get(fetchMemberData.getUid());
                                if (photo.getAvatarBitMap() != null) {
                                    circleImageView.setImageBitmap(photo.getAvatarBitMap());
                                    circleImageView.setVisibility(View.VISIBLE);
                                    markerImage.setVisibility(View.GONE);
                                } else {
                                    imagePath = UtilsMethod.getSplitStringForImage(userName);
                                    // Color.parseColor receives "#" plus the stored code, so the
                                    // code must be six or eight hex digits without a hash; an
                                    // unparsable code throws and the catch of onMapReady ends the
                                    // redraw.
                                    markerImage.setImageDrawable(mDrawableBuilder.build(imagePath, Color.parseColor("#" + fetchMemberData.getColorCode())));
                                    circleImageView.setVisibility(View.GONE);
                                    markerImage.setVisibility(View.VISIBLE);
                                }
                            } else {
                                imagePath = UtilsMethod.getSplitStringForImage(userName);
                                markerImage.setImageDrawable(mDrawableBuilder.build(imagePath, Color.parseColor("#" + fetchMemberData.getColorCode())));
                                circleImageView.setVisibility(View.GONE);
                                markerImage.setVisibility(View.VISIBLE);
                            }
                        } else {
                            imagePath = UtilsMethod.getSplitStringForImage(userName);
                            markerImage.setImageDrawable(mDrawableBuilder.build(imagePath, Color.parseColor("#" + fetchMemberData.getColorCode())));
                            circleImageView.setVisibility(View.GONE);
                            markerImage.setVisibility(View.VISIBLE);
                        }
                        // The inflated view is rendered to a bitmap for the marker icon; when that
                        // returns null the member gets no marker and no part in the bounds.
                        Bitmap bitmap = UtilsFunctions.createDrawableFromView(this, marker);
                        if (bitmap != null && mMap != null) {
                            Marker marker1 = mMap.addMarker(new MarkerOptions().position(new LatLng(fetchMemberData.getLastLatitude(), fetchMemberData.getLastLongitude())).title(userName).icon(BitmapDescriptorFactory.fromBitmap(bitmap)));
                            markers.add(marker1);
                        }
                    }
                }

                // The camera is framed only after the map has loaded, with 100 px padding. Bounds
                // under 300 m across are centred at zoom 16 instead; two members 200 m apart give
                // zoom 16 over their midpoint, while members 5 km apart are fitted with padding.
                if (!markers.isEmpty()) {
                    builderLatLon = new LatLngBounds.Builder();
                    for (Marker m : markers)
                        builderLatLon.include(m.getPosition());
                    if (builderLatLon == null) return;
                    final LatLngBounds bounds = builderLatLon.build();
                    if (bounds == null) return;
                    if (mMap != null) {
                        int padding = 100;
                        cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
                        mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                            @Override
                            public void onMapLoaded() {
                                if (areBoundsTooSmall(bounds, 300)) {
                                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(bounds.getCenter(), 16f));
                                } else {
                                    mMap.animateCamera(cu);
                                }
                            }
                        });

                        // Only named place markers carry a tag, so member markers are ignored, and
                        // a tag of 0 is ignored too. A place found for the current circle opens
                        // the place editor with its name, position and id and edit set to true.
                        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                            @Override
                            public void onInfoWindowClick(Marker marker) {
                                if (marker != null && marker.getTag() != null) {
                                    int placeId = (int) marker.getTag();
                                    if (placeId != 0) {
                                        Cursor res = mydb.getPlacesWithGidAndPlaceId(preferences.getString("groupGid", ""), placeId);
                                        if (res.getCount() > 0) {
                                            res.moveToFirst();
                                            String pName = res.getString(res.getColumnIndex("placeName"));
                                            double pLat = res.getDouble(res.getColumnIndex("placeLatitude"));
                                            double pLon = res.getDouble(res.getColumnIndex("placeLongitude"));
                                            Intent intent = new Intent(FamilyHomeScreen.this, AddPlaceMapActivity.class);
                                            intent.putExtra("gid", preferences.getString("groupGid", ""));
                                            intent.putExtra("type", pName);
                                            intent.putExtra("latitude", pLat);
                                            intent.putExtra("longitude", pLon);
                                            intent.putExtra("placeId", placeId);
                                            intent.putExtra("edit", true);
                                            startActivity(intent);
                                        }
                                        res.close();
                                    }
                                }
                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
            ApplicationLoader.trackException(e);
            e.printStackTrace();
        }
    }

    /**
     * Each alert, places, settings and premium entry needs a current circle and shows a toast
     * otherwise; share and FAQ do not. The drawer is closed and true returned whatever was picked.
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        Intent intent;

        switch (item.getItemId()) {
            case R.id.speedAlert:
                String gid = preferences.getString("groupGid", "");
                if (gid != null && !gid.isEmpty()) {
                    intent = new Intent(this, AlertActivity.class);
                    intent.putExtra("gid", gid);
                    intent.putExtra("isSpeed", true);
                    startActivity(intent);
                } else
                    Toast.makeText(this, getString(R.string.pleaseSelectCircleFirst), Toast.LENGTH_SHORT).show();
                break;

            // Battery and driving alerts open the same screen and differ only in isDriving; the
            // speed alert passes isSpeed instead.
            case R.id.batteryAlert:
                gid = preferences.getString("groupGid", "");
                if (gid != null && !gid.isEmpty()) {
                    intent = new Intent(FamilyHomeScreen.this, AlertActivity.class);
                    intent.putExtra("gid", gid);
                    intent.putExtra("isDriving", false);
                    startActivity(intent);
                } else
                    Toast.makeText(FamilyHomeScreen.this, getString(R.string.pleaseSelectCircleFirst), Toast.LENGTH_SHORT).show();
                break;

            case R.id.drivingAlert:
                gid = preferences.getString("groupGid", "");
                if (gid != null && !gid.isEmpty()) {
                    intent = new Intent(FamilyHomeScreen.this, AlertActivity.class);
                    intent.putExtra("gid", gid);
                    intent.putExtra("isDriving", true);
                    startActivity(intent);
                } else
                    Toast.makeText(FamilyHomeScreen.this, getString(R.string.pleaseSelectCircleFirst), Toast.LENGTH_SHORT).show();
                break;

            case R.id.places:
                gid = preferences.getString("groupGid", "");
                if (gid != null && !gid.isEmpty()) {
                    intent = new Intent(this, AddPlaceActivity.class);
                    intent.putExtra("gid", gid);
                    startActivity(intent);
                } else
                    Toast.makeText(this, getString(R.string.pleaseSelectCircleFirst), Toast.LENGTH_SHORT).show();
                break;

            case R.id.shareVind:
                sharemethod(this);
                break;
            case R.id.FAq:
                String url = getString(R.string.faqTrackingLink);
                Uri uri = Uri.parse(url);
                intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                break;
            case R.id.Settings:
                gid = preferences.getString("groupGid", "");
                if (gid != null && !gid.isEmpty()) {
                    intent = new Intent(this, SettingActivity.class);
                    startActivity(intent);
                } else
                    Toast.makeText(this, getString(R.string.pleaseSelectCircleFirst), Toast.LENGTH_SHORT).show();
                break;
            case R.id.Premuim:
                gid = preferences.getString("groupGid", "");
                if (gid != null && !gid.isEmpty()) {
                    intent = new Intent(this, PremuimActivity.class);
                    startActivity(intent);
                } else
                    Toast.makeText(this, getString(R.string.pleaseSelectCircleFirst), Toast.LENGTH_SHORT).show();
                break;
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Leave and delete go through confirmation popups, while edit opens at once; every branch
     * falls through to the superclass call at the end.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // noinspection SimplifiableIfStatement
        if (id == R.id.leaveGroup)
            popupLeave(this, getString(R.string.leaveCircleMsg));

        else if (id == R.id.edit)
            startActivity(new Intent(this, EditCircleActivity.class));

        else if (id == R.id.deleteGroup)
            popupDelete(this, getString(R.string.deleteCircleMsg));

        else if (id == R.id.auto) {
            // The map type items store 1, 2 or 3 as MapType and set the type now. The zoom switch
            // in onMapReady keeps the type captured when its listener was installed, so choosing
            // auto takes effect there only after onMapReady runs again.
            if (mMap != null) {
                ApplicationLoader.editSharedInt("MapType", 1);
                mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            }

        } else if (id == R.id.normal) {
            if (mMap != null) {
                ApplicationLoader.editSharedInt("MapType", 2);
                mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            }
        } else if (id == R.id.satellite) {
            if (mMap != null) {
                ApplicationLoader.editSharedInt("MapType", 3);
                mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            }
        } else if (id == R.id.help) {
            String url = getString(R.string.faqTrackingLink);
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } else if (id == R.id.journeyOn) {
            // A circle not in groupJourneyOffSet needs confirmation to turn journeys off, while
            // turning them back on sends the request at once under the same online and uid checks.
            Set<String> journeyOffSet = preferences.getStringSet("groupJourneyOffSet", new HashSet<String>());
            if (!journeyOffSet.contains(preferences.getString("groupGid", ""))) {
                popupJourneyOff(this, getString(R.string.journeyOffMsg), true);
            } else {
                if (ConnectionDetector.isOnline()) {
                    String uid = preferences.getString("uid", "");
                    if (uid != null && !uid.isEmpty()) {
                        String groupGid = preferences.getString("groupGid", "");
                        JourneyOff journeyOff = new JourneyOff(groupGid, false);
                        journeyOff.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                } else
                    UtilsFunctions.popup(this, getResources().getString(R.string.no_internet));
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Checks the fine location permission through the package manager instead of reading
     * grantResults; granted records locationPermissionNeeded as true, otherwise an error popup is
     * shown.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        int checkCallPhone = getPackageManager().checkPermission(
                Manifest.permission.ACCESS_FINE_LOCATION,
                getPackageName());

        switch (requestCode) {
            case REQUEST_CODE_ASK_LOCATION: {
                if (checkCallPhone == PackageManager.PERMISSION_GRANTED) {
                    ApplicationLoader.editSharedBoolen("locationPermissionNeeded", true);
                } else {
                    UtilsMethod.popup(this, getString(R.string.errorWhenLocationPermissionNotGiven));
                }
            }
        }
    }

    /**
     * Binds the service on every resume; onStop undoes it. When apiCall is set the header and list
     * are reloaded, with the loading overlay only if callLoading was set; otherwise the adapter is
     * told to rebind rows, which shows in-place changes. Then the location banner, progress bar
     * and add-place popup are brought in line with current state.
     */
    @Override
    protected void onResume() {
        super.onResume();
        doBindService();

        if (apiCall) {
            if (callLoading) {
                callLoading = false;
                setHeaderData(false);
            } else {
                setHeaderData(true);
            }
            apiCall = false;
        } else {
            if (familyAdapter != null)
                familyAdapter.notifyDataSetChanged();
        }

        boolean locationEnabled = UtilsMethod.isLocationServicesAvailable(this);
        if (!locationEnabled)
            rl_turnOfLocation.setVisibility(View.VISIBLE);
        else
            rl_turnOfLocation.setVisibility(View.GONE);

        if (ConstantProvider.makeDefaultCircleApi)
            progressBar.setVisibility(View.VISIBLE);
        else
            progressBar.setVisibility(View.GONE);

        // The add-place popup shows while addPlacePopup is set and no place is saved;
        // showPopupForAddPlace clears the flag when it opens.
        boolean addPlacePopup = preferences.getBoolean("addPlacePopup", false);
        if (addPlacePopup && mydb.getPlaceCount() == 0)
            showPopupForAddPlace();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * unbindService does not call onServiceDisconnected, so the bound branch is what removes this
     * activity as the service's callback and drops the reference.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (bindRequested) {
            unbindService(serviceConnection);
            bindRequested = false;
        }
        if (bound) {
            trackerService.setCallbacksForFamily(null);
            trackerService = null;
            bound = false;
        }
    }

    /**
     * Posts its work with runOnUiThread. Updates the first row whose uid matches; turning the
     * circle on redraws all markers, while turning it off only updates the list and leaves the
     * marker until the next redraw.
     */
    @Override
    public void refreshCircleOn(final String mUid, final boolean isCircleOn) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listData != null) {
                    for (int i = 0; i < listData.size(); i++) {
                        FetchMemberData fetchMemberData = listData.get(i);
                        if (mUid.compareTo(fetchMemberData.getUid()) == 0) {

                            fetchMemberData.setCircleOn(isCircleOn);
                            if (familyAdapter != null)
                                familyAdapter.notifyDataSetChanged();
                            if (isCircleOn) {
                                isFlag = true;
                                onMapReady(mMap);
                            }
                            break;
                        }
                    }
                }
            }
        });
    }

    /**
     * Closes this screen on the UI thread when called.
     */
    @Override
    public void refreshGetOut() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    /**
     * Re-checks location services and shows or hides the banner to match.
     */
    @Override
    public void refreshLocationOff() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean locationEnabled = UtilsMethod.isLocationServicesAvailable(FamilyHomeScreen.this);
                if (!locationEnabled)
                    rl_turnOfLocation.setVisibility(View.VISIBLE);
                else
                    rl_turnOfLocation.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Patches the matching member row with only the fields whose update flag is true; moving type
     * and update time are always written. The place name is resolved through getPlaceName as in
     * loadDataFromDb. When the map exists, all markers are then cleared and redrawn from listData
     * whether or not the uid was found; the camera is not moved.
     */
    @Override
    public void refreshMapView(final int locationPermission, final int batteryState, final int batteryLevel, final String locationName, final double latitude, final double longitude, final String uid, final long locationUpdateTime, final boolean updatePermission, final boolean updateBatteryState, final boolean updateBatteryLevel, final boolean updateLocationName, final boolean updateLatitude, final boolean updateLongitude, final int movingType) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Clearing apiCall means a reload queued for the next onResume is dropped.
                apiCall = false;
                if (listData != null) {
                    for (int i = 0; i < listData.size(); i++) {
                        FetchMemberData fetchMemberData = listData.get(i);
                        if (uid.compareTo(fetchMemberData.getUid()) == 0) {
                            if (updatePermission)
                                fetchMemberData.setLocationPermission(locationPermission);
                            if (updateBatteryState)
                                fetchMemberData.setBatteryState(batteryState);
                            if (updateBatteryLevel)
                                fetchMemberData.setBatteryLevel(batteryLevel);
                            if (updateLocationName) {
                                String pName = getPlaceName(latitude, longitude, preferences.getString("groupGid", ""));
                                if (pName == null || pName.isEmpty())
                                    pName = locationName;
                                fetchMemberData.setLocationName(pName);
                            }
                            if (updateLatitude)
                                fetchMemberData.setLastLatitude(latitude);
                            if (updateLongitude)
                                fetchMemberData.setLastLongitude(longitude);
                            fetchMemberData.setMovingType(movingType);
                            fetchMemberData.setLocUpdateTime(locationUpdateTime);
                            if (familyAdapter != null)
                                familyAdapter.notifyDataSetChanged();
                            break;
                        }
                    }

                    if (mMap == null)
                        return;
                    mMap.clear();
                    showPlaceIcon(preferences, mydb, mMap);
                    List<Marker> markers = new ArrayList<Marker>();
                    for (int i = 0; i < listData.size(); i++) {
                        FetchMemberData fetchMemberData = listData.get(i);
                        if (!fetchMemberData.isCircleOn())
                            continue;
                        String userName = fetchMemberData.getName();

                        String imagePath = "";
                        if (fetchMemberData.getUid() != null && !fetchMemberData.getUid().isEmpty()) {
                            if ((preferences.getString("uid", "")).compareTo(fetchMemberData.getUid()) == 0) {
                                userName = getString(R.string.you);
                            }

                            View marker = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_marker_layout, null);
                            final CircleImageView circularImage = (CircleImageView) marker.findViewById(R.id.num_txt);
                            ImageView markerImage = (ImageView) marker.findViewById(R.id.num_text);
                            if (fetchMemberData.getUid() != null && !fetchMemberData.getUid().isEmpty()) {
                                if (ContactsLoaderDB.imageMap.containsKey(fetchMemberData.getUid())) {
                                    Photo photo = ContactsLoaderDB.imageMap.get(fetchMemberData.getUid());
                                    if (photo.getAvatarBitMap() != null) {
                                        circularImage.setImageBitmap(photo.getAvatarBitMap());
                                        circularImage.setVisibility(View.VISIBLE);
                                        markerImage.setVisibility(View.GONE);
                                    } else {
                                        imagePath = UtilsMethod.getSplitStringForImage(userName);
                                        markerImage.setImageDrawable(mDrawableBuilder.build(imagePath, Color.parseColor("#" + fetchMemberData.getColorCode())));
                                        circularImage.setVisibility(View.GONE);
                                        markerImage.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    imagePath = UtilsMethod.getSplitStringForImage(userName);
                                    markerImage.setImageDrawable(mDrawableBuilder.build(imagePath, Color.parseColor("#" + fetchMemberData.getColorCode())));
                                    circularImage.setVisibility(View.GONE);
                                    markerImage.setVisibility(View.VISIBLE);
                                }
                            } else {
                                imagePath = UtilsMethod.getSplitStringForImage(userName);
                                markerImage.setImageDrawable(mDrawableBuilder.build(imagePath, Color.parseColor("#" + fetchMemberData.getColorCode())));
                                circularImage.setVisibility(View.GONE);
                                markerImage.setVisibility(View.VISIBLE);

                            }
                            // For the reported member, a zero refresh latitude or longitude means
                            // no position was recorded by this path yet: the marker is placed at
                            // the last position and that position is recorded. Other members are
                            // drawn at their last position.
                            Marker marker1 = null;
                            if (uid.compareTo(fetchMemberData.getUid()) == 0) {
                                if (fetchMemberData.getRefreshLatitude() == 0 || fetchMemberData.getRefreshLongitude() == 0) {
                                    Bitmap bitmap = UtilsFunctions.createDrawableFromView(FamilyHomeScreen.this, marker);
                                    if (bitmap != null) {
                                        marker1 = mMap.addMarker(new MarkerOptions().position(new LatLng(fetchMemberData.getLastLatitude(), fetchMemberData.getLastLongitude())).title(userName).draggable(true).icon(BitmapDescriptorFactory.fromBitmap(bitmap)));
                                        markers.add(marker1);
                                    }
                                    fetchMemberData.setRefreshLatitude(fetchMemberData.getLastLatitude());
                                    fetchMemberData.setRefreshLongitude(fetchMemberData.getLastLongitude());
                                } else {
                                    Location location = new Location(LocationManager.GPS_PROVIDER);
                                    location.setLongitude(fetchMemberData.getLastLongitude());
                                    location.setLatitude(fetchMemberData.getLastLatitude());
                                    fetchMemberData.setRefreshLatitude(fetchMemberData.getLastLatitude());
                                    fetchMemberData.setRefreshLongitude(fetchMemberData.getLastLongitude());
                                    Bitmap bitmap = UtilsFunctions.createDrawableFromView(FamilyHomeScreen.this, marker);
                                    if (bitmap != null) {
                                        marker1 = mMap.addMarker(new MarkerOptions().position(new LatLng(fetchMemberData.getRefreshLatitude(), fetchMemberData.getRefreshLongitude())).title(userName).draggable(true).icon(BitmapDescriptorFactory.fromBitmap(bitmap)));
                                        animateMarkerNew(location, marker1);
                                        markers.add(marker1);
                                    }
                                }
                            } else {
                                Bitmap bitmap = UtilsFunctions.createDrawableFromView(FamilyHomeScreen.this, marker);
                                if (bitmap != null) {
                                    marker1 = mMap.addMarker(new MarkerOptions().position(new LatLng(fetchMemberData.getLastLatitude(), fetchMemberData.getLastLongitude())).title(userName).draggable(true).icon(BitmapDescriptorFactory.fromBitmap(bitmap)));
                                    markers.add(marker1);
                                }
                            }

                        }
                    }


                }
            }
        });

    }

    /**
     * Clears makeDefaultCircleApi, hides the progress bar, refreshes both labels and the menu, and
     * reloads everything through setHeaderData with the loading overlay.
     */
    @Override
    public void refreshMember(final boolean api) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ConstantProvider.makeDefaultCircleApi = false;
                progressBar.setVisibility(View.GONE);
                groupNameTool.setText(preferences.getString("groupName", ""));
                tv_circleName_nav.setText(preferences.getString("groupName", ""));
                invalidateOptionsMenu();
                setHeaderData(false);
            }
        });

    }

    /**
     * Updates only the user's own row, and only while its circle is on. isOwnUdpate sets
     * locationPermission to 1 or 0 from location services; otherwise, unless isPermissionOnly is
     * set, position, place name and moving type are written and the markers redrawn; a
     * permission-only call just rebinds the list.
     */
    @Override
    public void refreshOwn(final double latitude, final double longitude, final String locationName, final boolean isPermissionOnly, final boolean isOwnUdpate, final int movingType) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                apiCall = false;
                if (familyAdapter != null)
                    familyAdapter.notifyDataSetChanged();
                if (listData != null) {
                    boolean wasDataUpdated = false;
                    for (int i = 0; i < listData.size(); i++) {
                        FetchMemberData fetchMemberData = listData.get(i);
                        if ((preferences.getString("uid", "")).compareTo(fetchMemberData.getUid()) == 0 && fetchMemberData.isCircleOn()) {
                            if (isOwnUdpate) {
                                if (UtilsMethod.isLocationServicesAvailable(FamilyHomeScreen.this)) {
                                    fetchMemberData.setLocationPermission(1);
                                } else {
                                    fetchMemberData.setLocationPermission(0);
                                }
                            } else if (!isPermissionOnly) {
                                fetchMemberData.setLastLatitude(latitude);
                                fetchMemberData.setLastLongitude(longitude);
                                String pName = getPlaceName(latitude, longitude, preferences.getString("groupGid", ""));
                                if (pName == null || pName.isEmpty())
                                    pName = locationName;
                                fetchMemberData.setLocationName(pName);
                                fetchMemberData.setMovingType(movingType);
                                if (familyAdapter != null)
                                    familyAdapter.notifyDataSetChanged();
                                wasDataUpdated = true;
                                break;
                            } else {
                                if (familyAdapter != null)
                                    familyAdapter.notifyDataSetChanged();
                            }
                            break;
                        }
                    }
                    // The map is redrawn only after a position update; permission changes leave
                    // the markers as they are.
                    if (!wasDataUpdated)
                        return;
                    if (mMap == null)
                        return;
                    mMap.clear();
                    showPlaceIcon(preferences, mydb, mMap);
                    List<Marker> markers = new ArrayList<Marker>();
                    for (int i = 0; i < listData.size(); i++) {
                        FetchMemberData fetchMemberData = listData.get(i);
                        if (!fetchMemberData.isCircleOn())
                            continue;
                        String userName = fetchMemberData.getName();
                        String imagePath = "";
                        if (fetchMemberData.getUid() != null && !fetchMemberData.getUid().isEmpty()) {
                            if ((preferences.getString("uid", "")).compareTo(fetchMemberData.getUid()) == 0) {
                                userName = getString(R.string.you);
                            }

                            View marker = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_marker_layout, null);
                            final CircleImageView circularImage = (CircleImageView) marker.findViewById(R.id.num_txt);
                            ImageView markerImage = (ImageView) marker.findViewById(R.id.num_text);
                            if (fetchMemberData.getUid() != null && !fetchMemberData.getUid().isEmpty()) {
                                if (ContactsLoaderDB.imageMap.containsKey(fetchMemberData.getUid())) {
                                    Photo photo = ContactsLoaderDB.imageMap.get(fetchMemberData.getUid());
                                    if (photo.getAvatarBitMap() != null) {
                                        circularImage.setImageBitmap(photo.getAvatarBitMap());
                                        circularImage.setVisibility(View.VISIBLE);
                                        markerImage.setVisibility(View.GONE);
                                    } else {
                                        imagePath = UtilsMethod.getSplitStringForImage(userName);
                                        markerImage.setImageDrawable(mDrawableBuilder.build(imagePath, Color.parseColor("#" + fetchMemberData.getColorCode())));
                                        circularImage.setVisibility(View.GONE);
                                        markerImage.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    imagePath = UtilsMethod.getSplitStringForImage(userName);
                                    markerImage.setImageDrawable(mDrawableBuilder.build(imagePath, Color.parseColor("#" + fetchMemberData.getColorCode())));
                                    circularImage.setVisibility(View.GONE);
                                    markerImage.setVisibility(View.VISIBLE);
                                }
                            } else {
                                imagePath = UtilsMethod.getSplitStringForImage(userName);
                                markerImage.setImageDrawable(mDrawableBuilder.build(imagePath, Color.parseColor("#" + fetchMemberData.getColorCode())));
                                circularImage.setVisibility(View.GONE);
                                markerImage.setVisibility(View.VISIBLE);

                            }

                            if ((preferences.getString("uid", "")).compareTo(fetchMemberData.getUid()) == 0) {
                                Marker marker1 = null;
                                // With a recorded refresh position the own marker is added there
                                // and animated to the new last position, then the new position is
                                // recorded. For example, recorded (10.000, 20.000) and last
                                // (10.001, 20.000) start the marker at the first point and move it
                                // north over two seconds.
                                if (fetchMemberData.getRefreshLatitude() == 0 || fetchMemberData.getRefreshLongitude() == 0) {

                                    Bitmap bitmap = UtilsFunctions.createDrawableFromView(FamilyHomeScreen.this, marker);
                                    if (bitmap != null) {
                                        marker1 = mMap.addMarker(new MarkerOptions().position(new LatLng(fetchMemberData.getLastLatitude(), fetchMemberData.getLastLongitude())).title(userName).draggable(true).icon(BitmapDescriptorFactory.fromBitmap(bitmap)));
                                        markers.add(marker1);
                                    }
                                    fetchMemberData.setRefreshLatitude(fetchMemberData.getLastLatitude());
                                    fetchMemberData.setRefreshLongitude(fetchMemberData.getLastLongitude());
                                } else {
                                    Bitmap bitmap = UtilsFunctions.createDrawableFromView(FamilyHomeScreen.this, marker);
                                    if (bitmap != null) {
                                        marker1 = mMap.addMarker(new MarkerOptions().position(new LatLng(fetchMemberData.getRefreshLatitude(), fetchMemberData.getRefreshLongitude())).title(userName).draggable(true).icon(BitmapDescriptorFactory.fromBitmap(bitmap)));
                                        Location location = new Location(LocationManager.GPS_PROVIDER);
                                        location.setLongitude(fetchMemberData.getLastLongitude());
                                        location.setLatitude(fetchMemberData.getLastLatitude());
                                        animateMarkerNew(location, marker1);
                                        fetchMemberData.setRefreshLatitude(fetchMemberData.getLastLatitude());
                                        fetchMemberData.setRefreshLongitude(fetchMemberData.getLastLongitude());
                                        markers.add(marker1);
                                    }
                                }
                            } else {
                                Bitmap bitmap = UtilsFunctions.createDrawableFromView(FamilyHomeScreen.this, marker);
                                if (bitmap != null) {
                                    Marker marker1 = mMap.addMarker(new MarkerOptions().position(new LatLng(fetchMemberData.getLastLatitude(), fetchMemberData.getLastLongitude())).title(userName).draggable(true).icon(BitmapDescriptorFactory.fromBitmap(bitmap)));
                                    markers.add(marker1);
                                }
                            }
                        }
                    }

                }
            }
        });
    }

    /**
     * Explains the location permission in a dialog that back cannot cancel. Done on Android 6 or
     * later requests fine location unless already granted; before that the permission is granted
     * at install, so the flag is recorded at once. Cancel records the flag as false and shows the
     * missing-permission error.
     */
    public void showdialogPermissionPopup() {
        final Dialog uploadDialog = new Dialog(this, R.style.MyAppDialog);
        LayoutInflater inflater;
        inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.popup_location_permission, null, false);
        uploadDialog.setContentView(view);
        uploadDialog.setCancelable(false);

        TextView tv_cancel, tv_done;
        tv_cancel = (TextView) uploadDialog.findViewById(R.id.tv_cancel);
        tv_done = (TextView) uploadDialog.findViewById(R.id.tv_done);

        tv_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadDialog.dismiss();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(FamilyHomeScreen.this,
                            Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                REQUEST_CODE_ASK_LOCATION);
                    } else {
                        ApplicationLoader.editSharedBoolen("locationPermissionNeeded", true);
                    }
                } else {
                    ApplicationLoader.editSharedBoolen("locationPermissionNeeded", true);
                }
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    uploadDialog.dismiss();
                    ApplicationLoader.editSharedBoolen("locationPermissionNeeded", false);
                    UtilsMethod.popup(FamilyHomeScreen.this, getString(R.string.errorWhenLocationPermissionNotGiven));
                } catch (Exception ignored) {
                }
            }
        });

        uploadDialog.show();


    }

    /**
     * Interpolation between two coordinates used to animate a marker frame by frame.
     */
    private interface LatLngInterpolatorNew {
        LatLng interpolate(float fraction, LatLng a, LatLng b);

        class LinearFixed implements LatLngInterpolatorNew {
            @Override
            public LatLng interpolate(float fraction, LatLng a, LatLng b) {
                double lat = (b.latitude - a.latitude) * fraction + a.latitude;
                double lngDelta = b.longitude - a.longitude;
                // Latitude moves linearly, but longitude takes the shorter way across the 180
                // line: from 170 to -170 the raw delta -340 becomes 20, so at fraction 0.5 the
                // result is 180 rather than 0.
                if (Math.abs(lngDelta) > 180)
                    lngDelta -= Math.signum(lngDelta) * 360;
                double lng = lngDelta * fraction + a.longitude;
                return new LatLng(lat, lng);
            }
        }
    }

    /**
     * Sends the journey on or off choice for one circle and mirrors it in groupJourneyOffSet.
     * onPreExecute shows the shared progress dialog, doInBackground posts the request and
     * onPostExecute dismisses the dialog.
     */
    private class JourneyOff extends AsyncTask<String, Void, String> {
        final String gid;
        final boolean journeyOff;

        public JourneyOff(String gid, boolean journeyOff) {
            this.gid = gid;
            this.journeyOff = journeyOff;
        }

        /**
         * Posts gid and journeyOff as JSON to journey/group/stop with 120 s connect, write and
         * read timeouts. A 200 adds the gid to the set when turning off and removes it when
         * turning on; 401 opens the login screen; a failed call or any other status shows a toast.
         * The return value is null.
         */
        protected String requestJourneyOff(String... urls) {
            JSONObject jsonObject = new JSONObject();
            try {

                jsonObject.put("gid", gid);
                jsonObject.put("journeyOff", journeyOff);

            } catch (Exception e) {
                e.printStackTrace();
            }

            // If building the JSON failed, the partly filled object is still sent.
            String postData = jsonObject.toString();
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody body = RequestBody.create(JSON, postData);

            String url = ApplicationLoader.getLink() + "journey/group/stop";
            new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS);
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();

            Request request = new Request.Builder()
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
                Set<String> journeyOffSet;
                if (!journeyOff) {
                    // The stored set is copied before editing, because a set returned by
                    // getStringSet must not be modified in place; the edited copy is what gets
                    // written back.
                    journeyOffSet = new HashSet<>(preferences.getStringSet("groupJourneyOffSet", new HashSet<String>()));
                    if (journeyOffSet.contains(gid))
                        journeyOffSet.remove(gid);
                } else {
                    journeyOffSet = new HashSet<>(preferences.getStringSet("groupJourneyOffSet", new HashSet<String>()));
                    if (!journeyOffSet.contains(gid))
                        journeyOffSet.add(gid);
                }
                ApplicationLoader.editSharedSet("groupJourneyOffSet", journeyOffSet);
                // The menu title and list rows depend on the set, so both are refreshed on the UI
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        invalidateOptionsMenu();
                        if (familyAdapter != null)
                            familyAdapter.notifyDataSetChanged();
                    }
                });

            } else if (response != null && response.code() == 401)
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UtilsMethod.goLoginScreen(FamilyHomeScreen.this);
                    }
                });

            else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(FamilyHomeScreen.this, getString(R.string.requestFailedPleaseTryAgain), Toast.LENGTH_SHORT).show();
                    }
                });
            }

            // The response is closed on every path that received one.
            if (response != null)
                response.close();
            return null;
        }


        /**
         * Dismisses whichever progress dialog pDialog holds at completion; errors from a window
         * that is gone are caught and printed.
         */
        @TargetApi(9)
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
        protected String doInBackground(String... params) {
            return requestJourneyOff(params);
        }


        @TargetApi(9)
        @Override
        protected void onPostExecute(String result) {
            dismissProgress(result);

        }

        /**
         * Runs on the UI thread before the request and replaces pDialog with a new non-cancellable
         * dialog.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                pDialog = new ProgressDialog(FamilyHomeScreen.this, R.style.MyAppDialog);

                pDialog.setIndeterminate(true);
                pDialog.setCancelable(false);
                pDialog.setMessage(getString(R.string.pleaseWait));
                pDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class DeleteGroup extends AsyncTask<String, Void, String> {
        final String gid;

        public DeleteGroup(String gid) {
            this.gid = gid;
        }

        /**
         * Posts gid as JSON to group/delete. A 200 removes the circle, its admin and member rows
         * and its places locally, clears the current circle, sets apiCallFromCircle so the next
         * load with a circle fetches from the server, and closes the screen; 401 leads to login
         * and anything else shows a toast.
         */
        protected String requestDeleteGroup(String... urls) {
            JSONObject jsonObject = new JSONObject();
            try {

                jsonObject.put("gid", gid);

            } catch (Exception e) {
                e.printStackTrace();
            }

            String postData = jsonObject.toString();
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody body = RequestBody.create(JSON, postData);

            String url = ApplicationLoader.getLink() + "group/delete";
            new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS);
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();

            Request request = new Request.Builder()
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

                mydb.deleteGroupTable(gid);

                mydb.deleteAdminMemberTableByAdmin(gid);

                mydb.deleteMemberTableByAdmin(gid);

                mydb.deletePlaceGid(gid);

                ApplicationLoader.editSharedString("groupName", "");
                ApplicationLoader.editSharedString("groupGid", "");
                ApplicationLoader.editSharedBoolen("apiCallFromCircle", true);
                finish();

            } else if (response != null && response.code() == 401)
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UtilsMethod.goLoginScreen(FamilyHomeScreen.this);

                    }
                });

            else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(FamilyHomeScreen.this, getString(R.string.requestFailedPleaseTryAgain), Toast.LENGTH_SHORT).show();
                    }
                });
            }

            if (response != null)
                response.close();
            return null;
        }


        @TargetApi(9)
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
        protected String doInBackground(String... params) {
            return requestDeleteGroup(params);
        }


        @TargetApi(9)
        @Override
        protected void onPostExecute(String result) {
            dismissProgress(result);

        }

        protected void onPreExecute() {
            super.onPreExecute();
            try {
                pDialog = new ProgressDialog(FamilyHomeScreen.this, R.style.MyAppDialog);

                pDialog.setIndeterminate(true);
                pDialog.setCancelable(false);
                pDialog.setMessage(getString(R.string.pleaseWait));
                pDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class LeaveGroup extends AsyncTask<String, Void, String> {
        final String gid;

        public LeaveGroup(String gid) {
            this.gid = gid;
        }

        /**
         * Posts gid as JSON to group/leave. A 200 removes the circle and its places plus this
         * user's admin and member rows, clears the current circle and closes the screen; unlike
         * DeleteGroup it leaves apiCallFromCircle alone. 401 leads to login; anything else shows a
         * toast.
         */
        protected String requestLeaveGroup(String... urls) {
            JSONObject jsonObject = new JSONObject();
            try {

                jsonObject.put("gid", gid);

            } catch (Exception e) {
                e.printStackTrace();
            }

            String postData = jsonObject.toString();
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody body = RequestBody.create(JSON, postData);

            String url = ApplicationLoader.getLink() + "group/leave";
            new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS);
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();

            Request request = new Request.Builder()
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

                mydb.deleteGroupTable(gid);

                mydb.deleteAdminMemberTable(gid, preferences.getString("uid", ""));

                mydb.deleteMemberTable(gid, preferences.getString("uid", ""));

                mydb.deletePlaceGid(gid);

                ApplicationLoader.editSharedString("groupName", "");
                ApplicationLoader.editSharedString("groupGid", "");
                finish();

            } else if (response != null && response.code() == 401)
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UtilsMethod.goLoginScreen(FamilyHomeScreen.this);

                    }
                });

            else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(FamilyHomeScreen.this, getString(R.string.requestFailedPleaseTryAgain), Toast.LENGTH_SHORT).show();
                    }
                });
            }

            if (response != null)
                response.close();
            return null;
        }


        @TargetApi(9)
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
        protected String doInBackground(String... params) {
            return requestLeaveGroup(params);
        }


        @TargetApi(9)
        @Override
        protected void onPostExecute(String result) {
            dismissProgress(result);

        }

        protected void onPreExecute() {
            super.onPreExecute();
            try {
                pDialog = new ProgressDialog(FamilyHomeScreen.this, R.style.MyAppDialog);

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
     * Creates a circle on the server and stores it as the current and default circle, both locally
     * and in the settings.
     */
    private class CreateGroupApi extends AsyncTask<String, Void, String> {
        final String groupName;

        public CreateGroupApi(String groupName) {
            this.groupName = groupName;
        }

        protected String requestCreateGroup(String... urls) {

            // Returns before any request when a circle already exists locally, so retries from
            // this screen do not create a second one; onPostExecute still dismisses the progress
            // dialog.
            int count = mydb.getGroupCount();
            if (count > 0) {
                return null;
            }

            JSONObject jsonObject = new JSONObject();
            try {

                jsonObject.put("grpName", groupName);
                jsonObject.put("description", "");
                // startTime is the start-of-day value that UtilsMethod.atStartOfDay returns for
                // the current time.
                jsonObject.put("startTime", UtilsMethod.atStartOfDay(new Date(System.currentTimeMillis())));
            } catch (Exception e) {
                e.printStackTrace();
            }

            String postData = jsonObject.toString();
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody body = RequestBody.create(JSON, postData);

            String url = ApplicationLoader.getLink() + "group/create";
            new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS);
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();

            Request request = new Request.Builder()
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
                try {
                    String res = response.body().string();

                    JSONObject object = new JSONObject(res);

                    final String gid = object.getString("gid");
                    String code = object.getString("code");
                    long time = object.getLong("time");

                    // A non-null activityId comes with a step goal; any stored step row for that
                    // activity and circle is deleted before the new one is inserted, so repeating
                    // the call does not duplicate it.
                    if (!object.isNull("activityId")) {
                        long activityId = object.getLong("activityId");
                        int goal = object.getInt("goal");
                        long startTime = object.getLong("startTime");
                        int activityType = object.getInt("activityType");

                        mydb.deleteStepWithActivityIdAndGid(activityId, gid);
                        mydb.insertStep(activityId, gid, activityType, startTime, 0, goal);
                    }

                    // The new circle becomes current and default, and apiCallFromCircle makes the
                    // following setHeaderData fetch its members from the server.
                    ApplicationLoader.editSharedString("groupName", groupName);
                    ApplicationLoader.editSharedString("groupGid", gid);
                    ApplicationLoader.editSharedString("DefaultGid", gid);
                    ApplicationLoader.editSharedBoolen("apiCallFromCircle", true);

                    mydb.insertGroupDetail(groupName, "", gid, preferences.getString("uid", ""), code, time, 0, 100);
                    mydb.insertMember(preferences.getString("uid", ""), gid);
                    mydb.insertAdmin(preferences.getString("uid", ""), gid);
                    // Matches the DefaultGid check that setHeaderData repeats, so the default view
                    // shows for the new one-member circle.
                    isFlagDefaultViewShow = true;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                if (pDialog != null && pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            rl_defaultView.setVisibility(View.VISIBLE);
                            // apiCall is set as well, so the next onResume reloads once more.
                            apiCall = true;
                            setHeaderData(false);
                        }
                    });
                } catch (Exception e) {
                    ApplicationLoader.trackException(e);
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (pDialog != null && pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                            popupFailedWhenCreateCircle(FamilyHomeScreen.this, getString(R.string.createCircleErrorMsg));

                        }
                    });
                }
            } else if (response != null && response.code() == 401)
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UtilsMethod.goLoginScreen(FamilyHomeScreen.this);
                    }
                });

            else {
                // No response or any status besides 200 and 401 shows a toast and the retry popup.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (pDialog != null && pDialog.isShowing()) {
                                pDialog.dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Toast.makeText(FamilyHomeScreen.this, getString(R.string.requestFailedPleaseTryAgain), Toast.LENGTH_SHORT).show();
                        popupFailedWhenCreateCircle(FamilyHomeScreen.this, getString(R.string.createCircleErrorMsg));
                    }
                });
            }

            if (response != null)
                response.close();
            return null;
        }

        @TargetApi(9)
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
        protected String doInBackground(String... params) {
            return requestCreateGroup(params);
        }


        @TargetApi(9)
        @Override
        protected void onPostExecute(String result) {
            dismissProgress(result);
        }

        protected void onPreExecute() {
            super.onPreExecute();
            try {
                pDialog = new ProgressDialog(FamilyHomeScreen.this, R.style.MyAppDialog);
                pDialog.setIndeterminate(true);
                pDialog.setCancelable(false);
                pDialog.setMessage(getString(R.string.pleaseWaitCreatingAFamilyGroup));
                pDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Fetches the current circle's members and places, rewrites them locally and swaps a new list
     * into the screen; the loading overlay is handled in onPreExecute and onPostExecute.
     */
    private class GetGroupInfo extends AsyncTask<String, Void, String> {
        final String gid;
        final boolean refreshPlaces;
        final boolean hideLoading;

        public GetGroupInfo(String gid, boolean refreshPlaces, boolean hideLoading) {
            this.gid = gid;
            this.refreshPlaces = refreshPlaces;
            this.hideLoading = hideLoading;
        }

        /**
         * Builds a GET URL with gid, memberReq=true, movingType and, when stored above 0, the
         * circle's time and placeTime. For example time 5 and placeTime 0 give
         * "&memberReq=true&time=5&movingType=-1" when no journey is active; a missing group row
         * sends neither value.
         */
        protected String requestGroupInfo(String... urls) {

            Cursor mGroup = mydb.getGroupByGid(gid);

            String req = "";

            int movingType = -1;
            // movingType is the stored recentMode only while journey_active is set; otherwise -1.
            if (preferences.getBoolean("journey_active", false)) {
                movingType = preferences.getInt("recentMode", -1);
            }
            if (mGroup.getCount() > 0) {
                mGroup.moveToFirst();
                long time = mGroup.getLong(mGroup.getColumnIndex("group_time"));
                long placeTime = mGroup.getLong(mGroup.getColumnIndex("group_place_time"));
                if (time > 0 && placeTime > 0) {
                    req = ApplicationLoader.getLink() + "group/member/all/info?gid=" + gid + "&memberReq=true&time=" + time + "&placeTime=" + placeTime + "&movingType=" + movingType;
                } else if (time > 0)
                    req = ApplicationLoader.getLink() + "group/member/all/info?gid=" + gid + "&memberReq=true&time=" + time + "&movingType=" + movingType;
                else if (placeTime > 0)
                    req = ApplicationLoader.getLink() + "group/member/all/info?gid=" + gid + "&memberReq=true&placeTime=" + placeTime + "&movingType=" + movingType;
                else
                    req = ApplicationLoader.getLink() + "group/member/all/info?gid=" + gid + "&memberReq=true&movingType=" + movingType;
            } else {
                req = ApplicationLoader.getLink() + "group/member/all/info?gid=" + gid + "&memberReq=true&movingType=" + movingType;
            }
            mGroup.close();

            new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS);
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();

            Request request = new Request.Builder()
                    .url(req)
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
                    // Cleared as soon as a 200 arrives, before parsing, so a parse failure also
                    // leaves it cleared.
                    ApplicationLoader.editSharedBoolen("apiCallFromCircle", false);

                    String res = response.body().string();

                    JSONObject object = new JSONObject(res);

                    // time and placeTime from the response are stored on the group row and sent
                    // with the next request.
                    if (!object.isNull("time")) {
                        long time = object.optLong("time");
                        mydb.updateGroupTime(gid, time);
                    }
                    if (!object.isNull("placeTime")) {
                        long placeTime = object.optLong("placeTime");
                        mydb.updateGroupPlaceTime(gid, placeTime);
                    }
                    // Places are optional, and read before the members so that a member inside one
                    // is named by it. Missing fields fall back to org.json defaults: "" for
                    // strings, 0 for ints and NaN for doubles.
                    if (!object.isNull("places")) {
                        JSONArray placeArray = object.getJSONArray("places");
                        for (int i = 0; i < placeArray.length(); i++) {
                            JSONObject place = placeArray.getJSONObject(i);
                            String name = place.optString("name");
                            String address = place.optString("address");
                            int id1 = place.optInt("id");
                            double latitude1 = place.optDouble("latitude");
                            double longitude1 = place.optDouble("longitude");
                            int zoneRadius = place.optInt("zoneRadius");
                            String uid = place.optString("uid");
                            mydb.insertPlace(name, latitude1, longitude1, "", "", zoneRadius, id1, gid, address, uid);
                        }
                    }

                    // members is required; without it getJSONArray throws, the catch reports it
                    // and the screen keeps its old list.
                    JSONArray jArray = object.getJSONArray("members");
                    int memberCount = jArray.length();
                    // Same one-member rule for the default view as in loadDataFromDb.
                    if (memberCount == 1 && isFlagDefaultViewShow)
                        isFlagDefaultViewShow = true;
                    else
                        isFlagDefaultViewShow = false;
                    final List<FetchMemberData> newListData = new ArrayList<>();
                    final List<FetchMemberData> newListDataTemp = new ArrayList<>();
                    Map<String, Integer> map = ApplicationLoader.loadMap();
                    // The circle's member rows are cleared through deleteMemberTableByAdmin before
                    // the loop re-adds each returned member with insertMember.
                    mydb.deleteMemberTableByAdmin(gid);
                    int id = 1000;
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject jsonObject = jArray.getJSONObject(i);
                        double mLatitude = jsonObject.getDouble("lastLatitude");
                        double mLongitude = jsonObject.getDouble("lastLongitude");
                        String uid = jsonObject.getString("uid");
                        String name = jsonObject.getString("name");
                        int batteryLevel = jsonObject.getInt("batteryLevel");
                        int batteryState = jsonObject.getInt("batteryState");
                        String locName = getPlaceName(mLatitude, mLongitude, gid);
                        if (locName == null || locName.isEmpty())
                            locName = jsonObject.getString("locationName");
                        boolean circleOn = jsonObject.getBoolean("circleOn");
                        int movingTypeValue = -1;
                        if (!jsonObject.isNull("movingType")) {
                            movingTypeValue = jsonObject.getInt("movingType");
                        }
                        boolean journeyOff = false;
                        if (!jsonObject.isNull("journeyOff")) {
                            journeyOff = jsonObject.getBoolean("journeyOff");
                        }
                        int locationPermission = jsonObject.getInt("locationPermission");
                        // For the user's own row the server's locationPermission is replaced by
                        // the device's current location-services state, 1 on and 0 off.
                        if (uid.compareTo(preferences.getString("uid", "")) == 0) {
                            boolean isLocationEnable = UtilsMethod.isLocationServicesAvailable(FamilyHomeScreen.this);
                            if (isLocationEnable) {
                                locationPermission = 1;
                            } else {
                                locationPermission = 0;
                            }
                        }
                        if (!map.containsKey(uid)) {
                            id = id + 1;
                            map.put(uid, id);
                        }
                        long locUpdateTime = jsonObject.getLong("locUpdateTime");
                        String url = "";
                        String colorCode = "5fbed5";

                        if (ContactsLoaderDB.uidMap.containsKey(uid)) {
                            UidDataClass uidDataClass = ContactsLoaderDB.uidMap.get(uid);
                            if (ContactsLoaderDB.phoneMap.containsKey(String.valueOf(uidDataClass.getPhoneId()))) {
                                Phone phone = ContactsLoaderDB.phoneMap.get(String.valueOf(uidDataClass.getPhoneId()));
                                if (ContactsLoaderDB.userDetailsMap.containsKey(phone.getUserId())) {
                                    UserDetails userDetails = ContactsLoaderDB.userDetailsMap.get(phone.getUserId());
                                    url = userDetails.getDisplayName().trim();
                                    colorCode = userDetails.getColorCode();
                                }
                                if (url.isEmpty())
                                    url = phone.getFirstName().trim();
                                if (url.isEmpty())
                                    url = name.trim();
                            }
                        } else {
                            int length = mydb.getUserTable(uid);
                            if (length == 0)
                                mydb.insertUserTable(uid, "", "", "", "", "", "", "", "", 0, 0, "", "", "", 0, 0, 0, name);

                            url = name;
                        }

                        mydb.insertMember(uid, gid);
                        // insertJMember is followed by an update per field, so the stored row
                        // carries the response values whether or not the insert added a new row.
                        mydb.insertJMember(uid, mLatitude, mLongitude, url, batteryLevel, batteryState, locName, circleOn ? 1 : 0, movingTypeValue, journeyOff ? 1 : 0, locationPermission, locUpdateTime);
                        mydb.updateJMemberLatitude(uid, mLatitude);
                        mydb.updateJMemberLongitude(uid, mLongitude);
                        mydb.updateJMemberBatteryLevel(uid, batteryLevel);
                        mydb.updateJMemberBatteryState(uid, batteryState);
                        mydb.updateJMemberLocationName(uid, locName);
                        mydb.updateMemberCircleOn(uid, circleOn ? 1 : 0);
                        mydb.updateJMemberMovingType(uid, movingTypeValue);
                        mydb.updateJMemberJourneyOff(uid, journeyOff ? 1 : 0);
                        mydb.updateMemberLocPermission(uid, locationPermission);
                        mydb.updateJMemberLocUpdateTime(uid, locUpdateTime);

                        FetchMemberData ll = new FetchMemberData(mLatitude, mLongitude, uid, url, batteryLevel, batteryState, locName, locationPermission, colorCode, false, 0, 0, locUpdateTime, false, circleOn, mLatitude, mLongitude, movingTypeValue, journeyOff);
                        newListData.add(ll);
                        newListDataTemp.add(ll);
                    }

                    if (map.size() > 0)
                        ApplicationLoader.saveMap(map);

                    // extra list rows after the members
                    FetchMemberData last = new FetchMemberData(0, 0, "", "", 0, 0, "", 0, "", true, 0, 0, 0, false, false, 0.0, 0.0, -1, false);
                    newListData.add(last);

                    FetchMemberData inviteCode = new FetchMemberData(0, 0, "", "", 0, 0, "", 0, "", false, 0, 0, 0, true, false, 0.0, 0.0, -1, false);
                    newListData.add(inviteCode);

                    if (memberCount > 1)
                        ApplicationLoader.editSharedBoolen("addMemberBool", false);

                    // The new lists are built off the UI thread and only swapped in here. listData
                    // gets the new list object while the static listDataTemp keeps its identity
                    // and is refilled; the redraw, adapter and click handler steps match
                    // loadDataFromDb.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listData = newListData;
                            listDataTemp.clear();
                            listDataTemp.addAll(newListDataTemp);
                            isFlag = true;
                            onMapReady(mMap);
                            familyAdapter = null;
                            String num = preferences.getString("groupGid", "");
                            familyAdapter = new FamilyAdapter(FamilyHomeScreen.this, listData, num);
                            mRecyclerView.setAdapter(familyAdapter);

                            if (isFlagDefaultViewShow)
                                rl_defaultView.setVisibility(View.VISIBLE);
                            familyAdapter.SetOnItemClickListener(new FamilyAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(View view, int position) {
                                    FetchMemberData data = listData.get(position);
                                    if (data.isInvite()) {
                                        Intent intent = new Intent(FamilyHomeScreen.this, InviteCodeActivity.class);
                                        startActivity(intent);
                                    } else if (!data.isLastView()) {
                                        FamilyAdapter.tempMember = data;
                                        Intent intent = new Intent(FamilyHomeScreen.this, UserHomeScreen.class);
                                        intent.putExtra("uid", data.getUid());
                                        intent.putExtra("name", data.getName());
                                        intent.putExtra("movingType", data.getMovingType());
                                        if (data.isCircleOn()) {
                                            intent.putExtra("address", data.getLocationName() != null && !data.getLocationName().isEmpty() ? data.getLocationName() : "");
                                        } else {
                                            intent.putExtra("address", getString(R.string.locationPaused));
                                            intent.putExtra("locationPause", true);
                                        }
                                        intent.putExtra("colorcode", data.getColorCode());
                                        intent.putExtra("latitude", data.getLastLatitude());
                                        intent.putExtra("longitude", data.getLastLongitude());
                                        intent.putExtra("lastTime", data.getLocUpdateTime());
                                        if ((preferences.getString("uid", "")).compareTo(data.getUid()) == 0) {
                                            Set<String> journeyOffSet = preferences.getStringSet("groupJourneyOffSet", new HashSet<String>());
                                            if (!journeyOffSet.contains(preferences.getString("groupGid", "")))
                                                intent.putExtra("journeyOff", false);
                                            else
                                                intent.putExtra("journeyOff", true);
                                        } else {
                                            intent.putExtra("journeyOff", data.isJourneyOff());
                                        }
                                        startActivity(intent);
                                    }
                                }
                            });
                        }
                    });
                } catch (Exception e) {
                    ApplicationLoader.trackException(e);
                    e.printStackTrace();
                }
            } else if (response != null && response.code() == 401)
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UtilsMethod.goLoginScreen(FamilyHomeScreen.this);
                    }
                });
            else if (response != null && response.code() == 410) {
                // delete data from  groupTable , member delete by admin , place delete by gid
                DBHelper dbHelper = DBHelper.getInstance(ApplicationLoader.getContext());

                dbHelper.deleteGroupTable(gid);

                dbHelper.deleteAdminMemberTableByAdmin(gid);

                dbHelper.deleteMemberTableByAdmin(gid);

                dbHelper.deletePlaceGid(gid);

                ApplicationLoader.editSharedString("groupName", "");
                // Cleared first so that with no circle left the settings stay empty.
                ApplicationLoader.editSharedString("groupGid", "");
                /* load circle from group table of db*/
                Cursor res = dbHelper.getGroup();
                if (res.getCount() > 0) {
                    res.moveToFirst();
                    String gid = res.getString(res.getColumnIndex("group_gid"));
                    String name = res.getString(res.getColumnIndex("group_name"));
                    ApplicationLoader.editSharedString("groupName", name);
                    ApplicationLoader.editSharedString("groupGid", gid);
                }
                res.close();
                finish();
            } else {
                // No response or any other status shows a toast and the retry popup.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(FamilyHomeScreen.this, getString(R.string.requestFailedPleaseTryAgain), Toast.LENGTH_SHORT).show();
                        popupRequestFailed(FamilyHomeScreen.this, getString(R.string.requestFailedPleaseTryAgain));
                    }
                });
            }

            if (response != null)
                response.close();
            return null;
        }


        /**
         * Every construction in this class passes false for refreshPlaces, so the overlay is
         * hidden on completion.
         */
        @TargetApi(9)
        protected void dismissLoading(String result) {

            try {
                if (!refreshPlaces)
                    rl_loading.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            return requestGroupInfo(params);
        }

        @TargetApi(9)
        @Override
        protected void onPostExecute(String result) {
            dismissLoading(result);
        }

        /**
         * hideLoading true keeps the overlay hidden during the request; onResume asks for that
         * when callLoading is not set.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            if (!refreshPlaces) {
                try {
                    if (hideLoading)
                        rl_loading.setVisibility(View.GONE);
                    else
                        rl_loading.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
