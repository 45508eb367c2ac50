/*
 * Shows a map centred on a location and lets the user record a check-in there by posting a place
 * name, address and coordinates to the server. onCreate reads the launch intent, sets the starting
 * coordinates, prepares the toolbar, fields and check-in button, and requests the map; onMapReady
 * then places the camera and, once location permission is held, attaches a camera-idle listener.
 * That listener takes the camera target, checks whether it matches a known group place, and
 * reverse-geocodes it on a background thread to fill the address fields. Tapping check-in runs
 * AddPlaceApi, which posts the data, stores the result locally on success and closes the screen.
 * The coordinate fields, addPlaceBool, placeId and isFlag carry state between these steps.
 */
package family;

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
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelderen.familylocator.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import velveVik.ContactLoader;
import velveVik.ContactsLoaderDB;
import velveVik.Phone;
import velveVik.UidDataClass;

import database.DBHelper;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

import utils.ApplicationLoader;
import utils.ConnectionDetector;
import utils.ConstantProvider;
import utils.UtilsFunctions;
import utils.UtilsMethod;

public class CheckinActivity extends FragmentActivity implements OnMapReadyCallback {

    private EditText etPlaceName, etaddress;
    private SharedPreferences preferences;
    private TextView tv_checkin;
    /**
     * Coordinates that are shown and posted: first taken from the intent, then from saved
     * preferences if both are zero, then overwritten with the camera target on each handled idle
     * event.
     */
    private double longitudeCurrent, latitudeCurrent;
    private ProgressDialog pDialog;
    private GoogleMap mMap;
    private DBHelper mydb;
    private Dialog alertDialog1;
    private Marker marker;
    /**
     * isFlag makes the idle listener return early once set; it is cleared again only when the
     * centre is null or when geocoding returns nothing or throws. addPlaceBool is true when the
     * centre matches a known place of the group. editable and isNotification come from the intent.
     */
    private boolean isFlag, editable, addPlaceBool, isNotification;

    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private final int REQUEST_CODE_ASK_LOCATION = 1005;

    /**
     * Id of the known place matched at the camera centre, or 0 when there is none.
     */
    private int placeId = 0;

    /**
     * The popup appears unless locationPermissionNeeded is already true. The flag becomes true
     * once permission is granted or the device is below API 23, and false when the user cancels,
     * so the popup returns on the next launch.
     */
    private void checkPermissionLocation() {
        if (!preferences.getBoolean("locationPermissionNeeded", false)) {
            showdialogPermissionPopup();
        }
    }

    /**
     * With no map yet this does nothing; the listener is attached only after the map exists and
     * permission is held.
     */
    private void onMapSearch() {
        if (mMap != null)
            mMap.setOnCameraIdleListener(cameraIdleListener);
    }

    private GoogleMap.OnCameraIdleListener cameraIdleListener = new GoogleMap.OnCameraIdleListener() {
        @Override
        public void onCameraIdle() {
            // Besides null checks, isFlag stops further idle events from repeating the lookup and
            // geocoding while one is handled or after one has succeeded.
            if (mMap == null || mMap.getCameraPosition() == null || mMap.getCameraPosition().target == null || isFlag)
                return;
            isFlag = true;

            LatLng center = mMap.getCameraPosition().target;

            if (center == null) {
                isFlag = false;
                return;
            }

            latitudeCurrent = center.latitude;
            longitudeCurrent = center.longitude;


            // A null or empty name marks a new place: addPlaceBool false and placeId 0, so the
            // post omits placeId and a successful reply leads to a local insert of the place.
            final String placeName = UserHomeScreen.getPlaceName(latitudeCurrent, longitudeCurrent, preferences.getString("groupGid", ""));
            if (placeName == null || placeName.isEmpty()) {
                addPlaceBool = false;
                placeId = 0;
            } else {
                addPlaceBool = true;
                placeId = UserHomeScreen.getPlaceId(latitudeCurrent, longitudeCurrent, preferences.getString("groupGid", ""));
            }


            // Geocoder lookups can block on network I/O, so they run on a separate thread and only
            // the view updates go back through runOnUiThread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Geocoder geocoder = new Geocoder(CheckinActivity.this, Locale.getDefault());
                    List<Address> addresses = null;
                    try {
                        addresses = geocoder.getFromLocation(latitudeCurrent, longitudeCurrent, 1);
                        if (addresses != null && addresses.size() > 0) {
                            final StringBuffer addressDescription = new StringBuffer();

                            Address address = addresses.get(0);

                            addressDescription.append(address.getAddressLine(0));

                            for (int i = 1; i <= address.getMaxAddressLineIndex(); i++) {
                                if (address.getAddressLine(i) != null) {
                                    addressDescription.append(", " + address.getAddressLine(i));
                                }
                            }

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (marker != null)
                                        marker.remove();
                                    etaddress.setVisibility(View.VISIBLE);
                                    // Only an empty address field is filled, so an address from a
                                    // notification or typed by the user is kept; the place name is
                                    // set or cleared together with it.
                                    if (etaddress.getText().toString().isEmpty()) {
                                        etaddress.setText(addressDescription);
                                        etPlaceName.setText(addPlaceBool ? placeName : "");
                                    }
                                    isFlag = true;
                                }
                            });
                        } else {
                            // Clearing the flag lets the next idle event try again.
                            isFlag = false;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        isFlag = false;
                    }
                }
            }).start();


        }
    };

    /**
     * Shows a non-cancelable dialog with the given message: Change opens the system location
     * settings, Cancel only closes it. A null context shows nothing. The dialog is kept in
     * alertDialog1 so the Change handler can dismiss it.
     */
    private void popupLocationClosed(Context context, String str) {
        if (context == null)
            return;
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.MyAppDialog);

            alertDialogBuilder.setTitle(getString(R.string.wrongLocationMode));
            alertDialogBuilder
                    .setMessage(str)
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.change), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            alertDialog1.dismiss();
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(intent);

                        }
                    }
                    );
            alertDialogBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int i) {

                }
            });

            alertDialog1 = alertDialogBuilder.create();
            alertDialog1.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkin);


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_transparent);

        // From Lollipop on, the layout extends behind the status bar so the transparent toolbar
        // sits over the map.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        toolbar.setNavigationIcon(R.drawable.back_btn);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // This preferences file supplies uid, groupGid, appId, the saved coordinates and the
        // permission flag read throughout the class.
        preferences = ApplicationLoader.applicationContext.getSharedPreferences("TrackerConfiq", MODE_PRIVATE);
        mydb = DBHelper.getInstance(CheckinActivity.this);

        TextView textView = (TextView) toolbar.findViewById(R.id.done);
        textView.setText(getString(R.string.save));

        textView.setVisibility(View.GONE);
        ImageView ivShow = (ImageView) toolbar.findViewById(R.id.show);
        ivShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(CheckinActivity.this, ShowCheckInActivity.class);
                // Opens the check-in history for the current user's own uid, labelled with the
                // localized "you" string.
                i.putExtra("uid", preferences.getString("uid", ""));
                i.putExtra("name", getString(R.string.you));
                startActivity(i);
            }
        });


        etPlaceName = (EditText) findViewById(R.id.etPlaceName);
        etaddress = (EditText) findViewById(R.id.etaddress);
        tv_checkin = (TextView) findViewById(R.id.tv_checkin);

        DBHelper dbHelper = DBHelper.getInstance(CheckinActivity.this);
        // Reloads the contact maps from the database when their sizes differ from the row counts,
        // so the name lookup below sees current data.
        if ((dbHelper.getUserDetailsCount() != ContactsLoaderDB.userDetailsMap.size()) || (dbHelper.getUserPhoneCount() != ContactsLoaderDB.phoneMap.size())) {
            ContactLoader.loadFrmDB(CheckinActivity.this);
            ContactLoader.loadUserDataMap();
        }
        // Reloads list data if any of these shared caches is empty.
        if (ConstantProvider.addressMap.isEmpty() ||
                ConstantProvider.bussinessMap.isEmpty() ||
                ConstantProvider.arrBuss.isEmpty() ||
                ConstantProvider.categoryMap.isEmpty() ||
                ConstantProvider.subCategoryMap.isEmpty()) {
            ContactLoader.callDataForList();
        }

        checkPermissionLocation();


        Intent intent = getIntent();
        // Missing extras default to false and 0.
        isNotification = intent.getBooleanExtra("isNotification", false);
        latitudeCurrent = intent.getDoubleExtra("latitude", 0);
        longitudeCurrent = intent.getDoubleExtra("longitude", 0);
        editable = intent.getBooleanExtra("editable", false);

        // When not editable, both fields lose click and focus so their text cannot be changed by
        // the user.
        if (!editable) {
            etPlaceName.setClickable(false);
            etaddress.setClickable(false);
            etaddress.setFocusable(false);
            etPlaceName.setFocusable(false);
        }
        if (isNotification) {
            String uid = intent.getStringExtra("uid");
            String userName = "";
            String placeName = "", placeAddress = "";
            // Resolves the sender's name through uid, phone id, user id and user details, falling
            // back to the phone's first name when the display name is empty. Any missing link
            // leaves userName empty.
            if (uid != null && ContactsLoaderDB.uidMap.containsKey(uid)) {
                UidDataClass uidDataClass = ContactsLoaderDB.uidMap.get(uid);
                if (ContactsLoaderDB.phoneMap.containsKey(String.valueOf(uidDataClass.getPhoneId()))) {
                    Phone phone = ContactsLoaderDB.phoneMap.get(String.valueOf(uidDataClass.getPhoneId()));
                    if (ContactsLoaderDB.userDetailsMap.containsKey(phone.getUserId())) {
                        userName = ContactsLoaderDB.userDetailsMap.get(phone.getUserId()).getDisplayName().trim();
                    }
                    if (userName.isEmpty()) {
                        userName = phone.getFirstName().trim();
                    }
                }
            }
            // Title choice: own uid gives the "Your's" title, a resolved name gives name plus
            // check-in, otherwise the plain check-in title.
            if (uid != null && (uid.compareTo(preferences.getString("uid", ""))) == 0)
                toolbar.setTitle("Your's " + getString(R.string.checkinSmall));
            else if ((userName != null) && (!userName.isEmpty()))
                toolbar.setTitle(userName + " " + getString(R.string.checkinSmall));
            else
                toolbar.setTitle(getString(R.string.checkin));
            // The notification supplies the place name and address; since the address field is
            // then filled, later geocoding leaves it as is.
            placeName = intent.getStringExtra("placeName");
            placeAddress = intent.getStringExtra("placeAddress");
            etPlaceName.setText(placeName);
            etaddress.setText(placeAddress);

        } else
            toolbar.setTitle(getString(R.string.checkin));


        // Both coordinates zero is taken to mean none were passed; the saved values are stored as
        // strings and parsed here, defaulting to "0".
        if ((latitudeCurrent == 0) && (longitudeCurrent == 0)) {
            latitudeCurrent = Double.valueOf(preferences.getString("currentLatitude", "0"));
            longitudeCurrent = Double.valueOf(preferences.getString("currentLongitude", "0"));

        }
        if (!UtilsMethod.isLocationServicesAvailable(CheckinActivity.this)) {
            String str = getString(R.string.lookesLikeLocationMsg);
            popupLocationClosed(this, str);
        }
        // The map is requested only when getGoogleServices returns 0. Otherwise onMapReady never
        // runs, mMap stays null, the idle listener is never attached and the coordinates keep
        // their intent or preference values.
        if (UtilsMethod.getGoogleServices(CheckinActivity.this) == 0) {
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            mapFragment.getMapAsync(CheckinActivity.this);
            try {
                MapsInitializer.initialize(CheckinActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A check-in opened from a notification is view-only, so the check-in button and history
        // icon are hidden.
        if (isNotification) {
            tv_checkin.setVisibility(View.GONE);
            ivShow.setVisibility(View.GONE);
        } else {
            tv_checkin.setVisibility(View.VISIBLE);
            ivShow.setVisibility(View.VISIBLE);
        }
        tv_checkin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = etPlaceName.getText().toString();
                String address = etaddress.getText().toString();
                // Checks run in order: both fields filled, then connectivity, then a stored uid;
                // with an empty uid the tap does nothing.
                if (name.isEmpty() || address.isEmpty())
                    Toast.makeText(CheckinActivity.this, getString(R.string.pleaseFillFirst), Toast.LENGTH_SHORT).show();
                else if (!ConnectionDetector.isOnline()) {
                    UtilsFunctions.popup(CheckinActivity.this, getResources().getString(R.string.no_internet));
                } else {
                    if (!preferences.getString("uid", "").isEmpty()) {
                        // The thread-pool executor lets this task run alongside other AsyncTasks;
                        // an empty String array is passed because doInBackground casts its params
                        // to String[].
                        new AddPlaceApi(name, latitudeCurrent, longitudeCurrent, address).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                    }
                }

            }
        });


    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Gestures and zoom controls are disabled below, so the user cannot pan and the camera
        // target stays at the point set here.
        if (googleMap == null)
            return;
        try {
            mMap = googleMap;
            mMap.getUiSettings().setAllGesturesEnabled(false);
            mMap.getUiSettings().setZoomControlsEnabled(false);
            LatLng sydney = new LatLng(latitudeCurrent, longitudeCurrent);
            if (sydney != null) {
                // Zoom 16 is applied only when both coordinates are nonzero; with latitude 0 or
                // longitude 0 the camera moves to the point at its current zoom.
                if ((latitudeCurrent != 0) && (longitudeCurrent != 0))
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(sydney, 16));

                else
                    mMap.moveCamera(CameraUpdateFactory.newLatLng(sydney));

                mMap.addMarker(new MarkerOptions().position(new LatLng(latitudeCurrent, longitudeCurrent)));
                // Without fine location permission the method returns before attaching the idle
                // listener; onRequestPermissionsResult attaches it later once permission is
                // granted.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                onMapSearch();
            }
        } catch (Exception e) {
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        // The result is read from the package manager rather than grantResults, so it reflects the
        // permission's current state.
        int result = getPackageManager().checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, getPackageName());
        switch (requestCode) {
            case REQUEST_CODE_ASK_LOCATION: {
                if (result == PackageManager.PERMISSION_GRANTED) {
                    ApplicationLoader.editSharedBoolen("locationPermissionNeeded", true);
                    onMapSearch();
                    // Calling the listener directly handles the current camera target at once
                    // instead of waiting for another camera move; it returns early if the map is
                    // still null.
                    cameraIdleListener.onCameraIdle();

                } else {
                    UtilsMethod.popup(CheckinActivity.this, getString(R.string.errorWhenLocationPermissionNotGiven));
                }
            }
            break;
        }
    }

    /**
     * Explains the need for location access before the system prompt. Done dismisses it and
     * requests the permission if needed; Cancel dismisses it, clears the flag and shows an error
     * popup.
     */
    public void showdialogPermissionPopup() {
        final Dialog dialog = new Dialog(this, R.style.MyAppDialog);
        dialog.setContentView(((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_location_permission, null, false));
        dialog.setCancelable(false);
        final TextView tv_cancel = (TextView) dialog.findViewById(R.id.tv_cancel);
        TextView tv_done = (TextView) dialog.findViewById(R.id.tv_done);
        tv_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Runtime permissions exist only from API 23; below that the permission is granted
                // at install, so the flag is set directly.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (ContextCompat.checkSelfPermission(CheckinActivity.this,
                            Manifest.permission.ACCESS_FINE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {


                        requestPermissions(
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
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
                    dialog.dismiss();
                    ApplicationLoader.editSharedBoolen("locationPermissionNeeded", false);
                    UtilsMethod.popup(CheckinActivity.this, getString(R.string.errorWhenLocationPermissionNotGiven));
                } catch (Exception e) {

                }
            }
        });
        dialog.show();
    }

    /**
     * Raw AsyncTask: onPreExecute shows a progress dialog on the UI thread, doInBackground posts
     * the check-in, onPostExecute dismisses the dialog. The name, address and coordinates are
     * fixed at construction, but addPlaceBool and placeId are read from the activity when the post
     * is built.
     */
    private class AddPlaceApi extends AsyncTask {
        final String placeName, address;
        final double latitude, longitude;

        public AddPlaceApi(String name, double latitudeCurrent, double longitudeCurrent, String address) {
            placeName = name;
            this.address = address;
            latitude = latitudeCurrent;
            longitude = longitudeCurrent;
        }

        @Override
        protected Object doInBackground(Object[] params) {

            return postPlace((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {

            dismissProgress((String) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                pDialog = new ProgressDialog(CheckinActivity.this, R.style.MyAppDialog);
                pDialog.setIndeterminate(true);
                pDialog.setCancelable(false);
                pDialog.setMessage(getString(R.string.pleaseWait));
                pDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        protected String postPlace(String... params) {
            Response response = null;
            // The same timestamp is sent as checkInTime and stored with the local check-in, so
            // both records agree.
            long currentTime = System.currentTimeMillis();
            JSONObject json = new JSONObject();
            String jsonData;
            try {
                json.put("gid", preferences.getString("groupGid", ""));
                json.put("isCheckIn", true);
                json.put("checkInTime", currentTime);
                // The radius of 100 is also the one written to the local place table on success.
                json.put("zoneRadius", 100);
                json.put("placeName", placeName);
                json.put("latitude", latitude);
                json.put("longitude", longitude);
                json.put("address", address);
                // placeId is sent only for a matched known place with a nonzero id; otherwise the
                // server is expected to return a new one.
                if (addPlaceBool && placeId != 0)
                    json.put("placeId", placeId);


            } catch (Exception e) {
                e.printStackTrace();
            }
            jsonData = json.toString();
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonData);
            String url = ApplicationLoader.getLink() + "place/add";


            new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS);
            // Connect, write and read timeouts are each 120 seconds, so a stalled request can keep
            // the progress dialog up for that long per phase.
            OkHttpClient client = new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS).build();

            // The uid and appId headers identify the caller; missing preferences send empty
            // strings.
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("uid", preferences.getString("uid", ""))
                    .addHeader("appId", preferences.getString("appId", ""))
                    .post(body)
                    .build();
            try {
                // An IOException leaves response null, which falls through to the failure toast
                // below.
                response = client.newCall(request).execute();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Any status other than 200 skips parsing. A reply missing placeTime, placeId or
            // checkInId throws inside the try, so nothing is stored and the screen stays open.
            if (response != null && response.code() == 200) {
                String result;
                try {
                    result = response.body().string();
                    json = new JSONObject(result);
                    long placeTime = json.getLong("placeTime");
                    int placeId = json.getInt("placeId");
                    long checkinId = json.getLong("checkInId");
                    DBHelper dbHelper = DBHelper.getInstance(CheckinActivity.this);
                    // Only a new place with a nonzero server id is inserted locally, along with
                    // the group's place time and the shared addPlace flag; a matched place is
                    // already stored.
                    if (!addPlaceBool && (placeId != 0)) {
                        dbHelper.insertPlace(placeName,
                                latitude,
                                longitude,
                                "",
                                "",
                                100,
                                placeId,
                                preferences.getString("groupGid", ""),
                                address,
                                preferences.getString("uid", "")
                        );
                        dbHelper.updateGroupPlaceTime(preferences.getString("groupGid", ""), placeTime);
                        ConstantProvider.addPlace = true;
                    }
                    // The check-in row is written for both new and known places, keyed by the
                    // server's checkInId.
                    dbHelper.insertCheckIn(placeName, address, latitude, longitude, checkinId, preferences.getString("groupGid", ""), currentTime);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });

                } catch (Exception e) {
                    ApplicationLoader.trackException(e);
                    e.printStackTrace();
                }
            } else {
                // A 401 sends the user to the login screen; every other status, or no response at
                // all, shows a retry toast.
                if (response != null && response.code() == 401) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            UtilsMethod.goLoginScreen(CheckinActivity.this);
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(CheckinActivity.this, getString(R.string.requestFailedPleaseTryAgain), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
            // Closing the response releases its connection on both success and failure paths.
            if (response != null)
                response.close();
            // The result is always null; dismissProgress does not use it.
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

    }

}
