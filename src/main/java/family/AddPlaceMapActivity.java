/*
 * Lets the user pick a spot on a map, give it a name, an address and a zone radius, and save it to
 * the server as a new place or as a change to an existing one. onCreate reads the intent extras,
 * fills the form from the local database when editing, and wires up the search box, the save
 * button and the radius seek bar. Once the map is ready and the camera idle listener is installed,
 * each camera stop reverse-geocodes the map centre on a worker thread. The result goes into the
 * address field, and latitudeCurrent and longitudeCurrent follow that centre. Saving runs
 * AddPlaceApi or EditPlaceApi, which post JSON with OkHttp, write the result through DBHelper and
 * then close the screen.
 */
package family;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelderen.familylocator.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import velveVik.ContactLoader;
import velveVik.ContactsLoaderDB;

import database.DBHelper;

import java.io.IOException;
import java.text.DecimalFormat;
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

/**
 * Receives the map through the OnMapReadyCallback interface. Camera idle events, the geocoding
 * worker thread, the seek bar and the save tasks all read and write the fields below.
 */
public class AddPlaceMapActivity extends FragmentActivity implements OnMapReadyCallback {


    /**
     * Request code for the fine-location permission request; onRequestPermissionsResult acts only
     * on results that carry this code.
     */
    private final int REQUEST_CODE_ASK_LOCATION = 1005;
    /**
     * Null until onMapReady runs, and also stays null when Play services does not report SUCCESS,
     * so every use checks for null first.
     */
    private GoogleMap mMap;
    private SharedPreferences preferences;
    private SeekBar seekBar;
    /**
     * Zone radius that is sent on save. It comes from the database row when editing and starts at
     * 76 when adding. The seek bar changes it only for progress values of 76 or more, so dragging
     * lower keeps the last value at or above 76.
     */
    private int seekBarValue;
    private TextView tv_zone;
    private String gid = "";
    /**
     * Server id of the place; it is read from the extras and used only in edit mode, for the
     * database lookup and the update request.
     */
    private int placeId = 0;
    /**
     * True while a reverse geocode is running. It is set and cleared on the UI thread (clearing
     * goes through endGeocode), so the idle listener and the worker never see it half-changed.
     */
    private boolean isFlag;
    /**
     * Set when a camera idle event arrives during a lookup, so that endGeocode runs one more
     * lookup for the newest camera position.
     */
    private boolean isIdlePending;
    /**
     * The coordinates that are saved. In turn they are set by the extras, the database row, the
     * stored preferences fallback, a search result and each reverse-geocoded camera centre.
     */
    private double latitudeCurrent, longitudeCurrent;
    private Marker marker;
    private ImageView imagefff, image;
    /**
     * Holds the dialog that popupShow or popupLocationClosed created last; the subscribe dialog's
     * buttons dismiss whatever this field holds at click time.
     */
    private Dialog alertDialog1;
    private EditText locationSearch;
    /**
     * Stops the subscribe dialog from being stacked; only that dialog's two buttons set it back to
     * false.
     */
    private boolean isPopupShow;

    private EditText etPlaceName, etaddress;
    /**
     * Progress dialog shared by both save tasks: onPreExecute creates it and onPostExecute
     * dismisses it.
     */
    private ProgressDialog pDialog;
    /**
     * Chooses edit mode: the form is loaded from the database and saving goes through EditPlaceApi
     * instead of AddPlaceApi.
     */
    private boolean edit;
    /**
     * The owner of the place being edited, kept when it is saved.
     */
    private String placeUid = "";

    /**
     * Suggested place name used only when adding; it fills the name field and chooses the icon.
     */
    private String type = "";
    private DBHelper mydb;

    /**
     * Maps a value onto 0..100 with integer division, e.g. currentValue 76, min 1, max 3200 gives
     * (75 * 100) / 3199 = 2. A max equal to min would divide by zero.
     */
    private int calculateProgress(int currentValue, int min, int max, int numberOfStepsn) {
        return ((currentValue - min) * 100) / (max - min);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_place_map);


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_transparent);
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().getDecorView().setSystemUiVisibility(1280);
        }
        toolbar.setNavigationIcon(R.drawable.back_btn);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Mode 0 is private mode. This file reads uid, appId, the subscription and offer flags,
        // the stored current coordinates and the location-permission flag from these preferences.
        preferences = ApplicationLoader.applicationContext.getSharedPreferences("TrackerConfiq", 0);
        // Used by showPopupSubscribe, which the save button calls as well as onCreate.
        mydb = DBHelper.getInstance(AddPlaceMapActivity.this);

        TextView done = (TextView) toolbar.findViewById(R.id.done);
        done.setText(getString(R.string.save));
        // The toolbar's own done label stays hidden; saving goes through the tv_done view set up
        // further down.
        done.setVisibility(View.GONE);


        etPlaceName = (EditText) findViewById(R.id.etPlaceName);
        etaddress = (EditText) findViewById(R.id.etaddress);

        seekBar = (SeekBar) findViewById(R.id.seekbar);
        tv_zone = (TextView) findViewById(R.id.tv_zone);
        imagefff = (ImageView) findViewById(R.id.imagefff);

        image = (ImageView) findViewById(R.id.image);


        DBHelper dbHelp = DBHelper.getInstance(AddPlaceMapActivity.this);

        // Reloads the static contact maps from the database when their sizes no longer match the
        // database row counts, then rebuilds the user data map from them.
        if (dbHelp.getUserDetailsCount() != ContactsLoaderDB.userDetailsMap.size() || dbHelp.getUserPhoneCount() != ContactsLoaderDB.phoneMap.size()) {
            ContactLoader.loadFrmDB(AddPlaceMapActivity.this);
            ContactLoader.loadUserDataMap(); // setting data in hashmap
        }

        // Refetches the shared list data when any one of these static collections is empty.
        if (ConstantProvider.addressMap.isEmpty() || ConstantProvider.bussinessMap.isEmpty() || ConstantProvider.arrBuss.isEmpty() || ConstantProvider.categoryMap.isEmpty() || ConstantProvider.subCategoryMap.isEmpty()){
            ContactLoader.callDataForList();
        }

        // Without extras the defaults stay in place: gid "", placeId 0, edit false, type "" and
        // both coordinates 0.0, which later triggers the preferences fallback.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            gid = bundle.getString("gid");
            placeId = bundle.getInt("placeId", 0);
            edit = bundle.getBoolean("edit", false);
            type = bundle.getString("type");

            // getDouble returns 0.0 for a missing key, so missing coordinates lead to the fallback
            // check after checkPermissionLocation.
            latitudeCurrent = bundle.getDouble("latitude");
            longitudeCurrent = bundle.getDouble("longitude");

            // A place saved at these coordinates in this group names the suggestion; otherwise
            // the "type" from the extras stays ("" when absent), so type is never null after this
            // block.
            String place = UserHomeScreen.getPlaceName(latitudeCurrent, longitudeCurrent, gid);

            if (place != null && !place.isEmpty()) {
                type = place;
            } else if (type == null) {
                type = "";
            }
        }
        // In edit mode the stored row wins over everything: its coordinates replace the ones from
        // the extras, and the type suggestion is not used.
        if (edit) {
            toolbar.setTitle(getString(R.string.editPlace));
            // If no row matches gid and placeId, the fields stay empty, seekBarValue stays 0 and
            // the seek bar gets no change listener.
            Cursor cursor = dbHelp.getPlacesWithGidAndPlaceId(gid, placeId);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                String name = cursor.getString(cursor.getColumnIndex("placeName"));
                String address = cursor.getString(cursor.getColumnIndex("placeAddress"));
                // Kept so that EditPlaceApi passes the same owner back to updatePlace.
                placeUid = cursor.getString(cursor.getColumnIndex("place_uid"));
                int radius = cursor.getInt(cursor.getColumnIndex("placeZoneRadius"));
                latitudeCurrent = cursor.getDouble(cursor.getColumnIndex("placeLatitude"));
                longitudeCurrent = cursor.getDouble(cursor.getColumnIndex("placeLongitude"));

                etPlaceName.setText(name);
                etaddress.setText(address);

                seekBarValue = radius;
                // Progress starts at the stored radius with a maximum of 3200; the helper also
                // updates the label when the radius is 76 or more.
                createStepValueSeekbar(radius, 3200, 1, radius);
            }
            cursor.close();
        } else {
            toolbar.setTitle(getString(R.string.addplace));
            // New places start at 76, which is also the lowest value the label and seekBarValue
            // follow.
            int radius = 76;
            seekBarValue = radius;
            createStepValueSeekbar(radius, 3200, 1, radius);
            if (type != null && !type.isEmpty()) {

                etPlaceName.setText(type);
                // Only these names, in any case, get their own icon. Anything else gets the
                // generic one.
                if (type.equalsIgnoreCase("home")) {
                    image.setBackgroundResource(R.drawable.home_place);
                } else if (type.equalsIgnoreCase("gym")) {
                    image.setBackgroundResource(R.drawable.gym_place);
                } else if (type.equalsIgnoreCase("store")) {
                    image.setBackgroundResource(R.drawable.shopping_place);
                } else if (type.equalsIgnoreCase("school")) {
                    image.setBackgroundResource(R.drawable.school_place);
                } else {
                    image.setBackgroundResource(R.drawable.loc_place);
                }
            } else {
                image.setBackgroundResource(R.drawable.loc_place);
            }
        }

        // Runs before the coordinate fallback and before the map is requested, so the permission
        // dialog appears as the screen opens.
        checkPermissionLocation();
        // Falls back only when both coordinates are exactly 0.0. Missing preference keys give "0",
        // and Double.valueOf throws NumberFormatException if a stored value is not a number.
        if (latitudeCurrent == 0.0 && longitudeCurrent == 0.0){
            latitudeCurrent = Double.valueOf(preferences.getString("currentLatitude", "0"));
            longitudeCurrent = Double.valueOf(preferences.getString("currentLongitude", "0"));
        }

        // Asks the user to turn on location services, with a button that opens the system settings
        // screen.
        if (!UtilsMethod.isLocationServicesAvailable(AddPlaceMapActivity.this)) {
            popupLocationClosed(AddPlaceMapActivity.this, getString(R.string.lookesLikeLocationMsg));
        }
        // Shows the subscribe dialog on open when adding is not allowed; the same check runs again
        // on each save.
        if (!showPopupSubscribe()) {
            popupShow(AddPlaceMapActivity.this, getString(R.string.inAppPlaceAddMSg), getString(R.string.inAppPurchase));
        }

        TextView tv_done = (TextView) findViewById(R.id.tv_done);
        // Checks run in this order on save: place limit, non-empty trimmed name, non-empty trimmed
        // address, network, stored uid, then add or edit. The first one that fails stops the save.
        tv_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The limit check also applies in edit mode, so a user at the limit cannot save
                // changes to an existing place either.
                if (!showPopupSubscribe()) {
                    popupShow(AddPlaceMapActivity.this, getString(R.string.inAppPlaceAddMSg), getString(R.string.inAppPurchase));
                    return;
                }
                final String placeName = etPlaceName.getText().toString().trim();
                final String address = etaddress.getText().toString().trim();
                if (placeName.isEmpty()) {
                    Toast.makeText(AddPlaceMapActivity.this, getString(R.string.pleaseEnterPlaceName), Toast.LENGTH_SHORT).show();
                    return;
                } else if (address.isEmpty()) {
                    Toast.makeText(AddPlaceMapActivity.this, getString(R.string.pleaseEnterPlaceAddress), Toast.LENGTH_SHORT).show();
                    return;
                }

                if (ConnectionDetector.isOnline()) {
                    // With no stored uid the tap does nothing and shows no message.
                    if (!preferences.getString("uid", "").isEmpty()) {
                        if (edit) {
                            // The task copies the current coordinates and radius now, so moving
                            // the map after this does not change the request.
                            EditPlaceApi editPlaceApi = new EditPlaceApi(placeName, latitudeCurrent, longitudeCurrent, seekBarValue, address, placeId);
                            // The thread pool executor lets the task run alongside other
                            // AsyncTasks. The empty String array arrives in doInBackground as its
                            // parameter array.
                            editPlaceApi.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                        } else {
                            AddPlaceApi addPlaceApi = new AddPlaceApi(placeName, latitudeCurrent, longitudeCurrent, seekBarValue, address);
                            addPlaceApi.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                        }
                    }
                } else {

                    UtilsFunctions.popup(AddPlaceMapActivity.this, getResources().getString(R.string.no_internet));
                }
            }
        });


        // The map is requested only when Play services reports SUCCESS. Otherwise mMap stays null,
        // and a search still updates the coordinates but cannot move a map.
        int statusCode = UtilsMethod.getGoogleServices(AddPlaceMapActivity.this);
        if (statusCode == ConnectionResult.SUCCESS) {
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map);
            // onMapReady is called later with the map, after onCreate has already set the
            // coordinates it centres on.
            mapFragment.getMapAsync(this);
            try {
                {
                    MapsInitializer.initialize(this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Hidden until the first reverse geocode fills the address field.
        imagefff.setVisibility(View.GONE);
        locationSearch = (EditText) findViewById(R.id.editText);
        locationSearch.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // The keyboard Done action runs the same search as the button; other actions return false
        // so the default handling still applies.
        locationSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onMapSearch();
                    return true;
                }
                return false;
            }
        });

        Button search_button = (Button) findViewById(R.id.search_button);
        search_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the keyboard from the focused view, if there is one, before searching.
                View view1 = AddPlaceMapActivity.this.getCurrentFocus();
                if (view1 != null) {
                    InputMethodManager imm = (InputMethodManager) AddPlaceMapActivity.this.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    if (imm != null)
                        imm.hideSoftInputFromWindow(view1.getWindowToken(), 0);
                }
                onMapSearch();
            }
        });

    }

    /**
     * Forward-geocodes the search text on the calling (UI) thread and moves the camera to the
     * first match. Each call that does not hit an IOException also installs the camera idle
     * listener, so an empty search box only installs the listener.
     */
    private void onMapSearch() {
        String location = locationSearch.getText().toString();
        if (!location.isEmpty()) {
            Geocoder geocoder = new Geocoder(AddPlaceMapActivity.this);
            List<Address> addressList = null;
            try {
                // Asks for at most one match. On IOException the method returns before installing
                // the idle listener.
                addressList = geocoder.getFromLocationName(location, 1);
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            if (addressList != null && addressList.size() > 0) {
                Address address = addressList.get(0);
                LatLng latLng = new LatLng(address.getLatitude(), address.getLongitude());
                if (latLng != null) {
                    // The coordinates take the match at once; when the camera comes to rest, the
                    // idle listener replaces them with the exact camera centre.
                    latitudeCurrent = address.getLatitude();
                    longitudeCurrent = address.getLongitude();
                    if (marker != null)
                        marker.remove();

                    if (mMap != null) {
                        try {
                            // Zoom level 16 is used for both search results and the opening camera
                            // position.
                            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
                        } catch (Exception w) {
                        }
                    }
                }
            }
        }
        // Reverse geocoding on camera moves starts only once this runs, here or from
        // onRequestPermissionsResult.
        if(mMap != null) {
            mMap.setOnCameraIdleListener(cameraIdleListener);
        }

    }

    /**
     * Called from every exit path of the worker lookup. It clears isFlag on the UI thread and, if
     * an idle event came in meanwhile, runs the listener once more so the address matches where
     * the camera stopped last.
     */
    private void endGeocode() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isFlag = false;
                if (isIdlePending) {
                    isIdlePending = false;
                    cameraIdleListener.onCameraIdle();
                }
            }
        });
    }

    /**
     * Camera idle callbacks arrive on the UI thread. Each one either starts a reverse geocode of
     * the camera target or, while one is running, marks isIdlePending.
     */
    private GoogleMap.OnCameraIdleListener cameraIdleListener = new GoogleMap.OnCameraIdleListener() {
        @Override
        public void onCameraIdle() {
            if (mMap != null) {
                CameraPosition cameraPosition = mMap.getCameraPosition();
                if (cameraPosition != null && cameraPosition.target != null) {
                    // isFlag allows only one reverse-geocode at a time. Idle events that arrive
                    // while it is set are remembered, and the lookup runs again for the latest
                    // position once it clears. Every exit path of the lookup must clear it, or the
                    // address stops following the map.
                    if (!isFlag) {
                        isFlag = true;
                        LatLng latLng = cameraPosition.target;
                        if (latLng == null) {
                            isFlag = false;
                            return;
                        }

                        // The worker reads these shared fields rather than the local latLng, so it
                        // geocodes whatever they hold when the call is made.
                        latitudeCurrent = latLng.latitude;
                        longitudeCurrent = latLng.longitude;

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Uses the device's default locale, so the address text follows
                                // the phone's language settings.
                                Geocoder geocoder = new Geocoder(AddPlaceMapActivity.this, Locale.getDefault());
                                try {
                                    List<Address> addresses = geocoder.getFromLocation(latitudeCurrent, longitudeCurrent, 1);

                                    if (addresses == null || addresses.size() <= 0) {
                                        endGeocode();
                                        return;
                                    }

                                    final StringBuffer addressText = new StringBuffer("");
                                    Address address = addresses.get(0);

                                    addressText.append(address.getAddressLine(0));
                                    for (int i = 1; i <= address.getMaxAddressLineIndex(); i++) {
                                        if (address.getAddressLine(i) != null) {
                                            addressText.append(", " + address.getAddressLine(i));
                                        }
                                    }

                                    // Views may only be touched on the UI thread. endGeocode is
                                    // called after the text is set, so a pending lookup runs after
                                    // this result is shown.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            if (marker != null) {
                                                marker.remove();
                                            }
                                            etaddress.setVisibility(View.VISIBLE);
                                            etaddress.setText(addressText);
                                            imagefff.setVisibility(View.VISIBLE);


                                            endGeocode();
                                        }
                                    });
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    endGeocode();
                                }
                            }
                        }).start();
                    } else {
                        isIdlePending = true;
                    }
                }
            }
        }
    };


    /**
     * Sets the seek bar's range and position and formats the zone label. Values of 1000 or more
     * are shown in km with at most one decimal, e.g. 1500 becomes "1.5" with the km unit and 3200
     * becomes "3.2". Values from 76 to 999 are shown in metres, e.g. "500". Values under 76 leave
     * the label and seekBarValue as they were.
     */
    private void createStepValueSeekbar(int currentValue, int maxValue, int minValue, int stepValues) {
        if (currentValue >= 76) {
            seekBarValue = currentValue;
            double meeter = currentValue;
            String unit = "";
            if (meeter >= 1000) {
                meeter = meeter / 1000;
                unit = " " + getString(R.string.kmzone);
            } else {
                unit = " " + getString(R.string.mzone);
            }
            DecimalFormat decim = new DecimalFormat("##.#");
            String formatedNum = decim.format(meeter);

            tv_zone.setText(formatedNum + unit);

        }
        // The max is set before the progress because SeekBar clamps progress to the current max,
        // which is 100 by default; the other order would cut a radius of 500 down to 100.
        seekBar.setMax(maxValue);
        seekBar.setProgress(currentValue);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                int currentPrecent = i;
                if (currentPrecent >= 76) {
                    seekBarValue = currentPrecent;
                    double meeter = currentPrecent;
                    String mText = "";
                    if (meeter >= 1000) {
                        meeter = meeter / 1000;
                        // For example, progress 2400 shows "2.4 km zone" and progress 80 shows "80
                        // m zone".
                        mText = " km zone";
                    } else {
                        mText = " m zone";
                    }
                    DecimalFormat decim = new DecimalFormat("##.#");
                    String formatedNum = decim.format(meeter);

                    tv_zone.setText(formatedNum + mText);

                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Centres the camera on the coordinates prepared in onCreate, then installs the idle listener
     * through onMapSearch only if fine location is granted.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        if (googleMap == null)
            return;
        mMap = googleMap;

        LatLng latLng = new LatLng(latitudeCurrent, longitudeCurrent);
        if (latLng != null) {
            try {
                // If either coordinate is exactly 0.0 the camera moves without changing zoom;
                // otherwise it zooms to 16.
                if (latitudeCurrent == 0.0 || longitudeCurrent == 0.0) {
                    mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                } else {
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng,
                            16));
                }
            } catch (Exception w) {
            }

            if (ActivityCompat.checkSelfPermission(AddPlaceMapActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(AddPlaceMapActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                // Without the permission the idle listener is not installed here; a later grant in
                // onRequestPermissionsResult or a search installs it.
                return;
            }

            // Runs a search with whatever the box holds, which is usually empty and then only
            // installs the idle listener.
            onMapSearch();

        }
    }

    /**
     * The dialog is skipped only once "locationPermissionNeeded" has been stored as true, which
     * happens when the permission is granted or on API levels below 23.
     */
    private void checkPermissionLocation() {

        // shows the location permission dialog unless the permission was already recorded as given
        if (!preferences.getBoolean("locationPermissionNeeded", false)) {
            showdialogPermissionPopup();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // getting callBack of build version 23 & up , when giving or denying access
        PackageManager pm = getPackageManager();
        // The outcome is read from the package manager instead of grantResults, so the actual
        // permission state decides it.
        int hasPerm = pm.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, getPackageName());
        if (requestCode == REQUEST_CODE_ASK_LOCATION) {
            if (hasPerm == PackageManager.PERMISSION_GRANTED) {
                // Records the grant so the explanation dialog is not shown again, and starts
                // following the camera with reverse geocoding.
                ApplicationLoader.editSharedBoolen("locationPermissionNeeded", true);
                if (mMap != null)
                    mMap.setOnCameraIdleListener(cameraIdleListener);

            } else {
                UtilsMethod.popup(AddPlaceMapActivity.this,getString(R.string.errorWhenLocationPermissionNotGiven));
            }
        }
    }

    /**
     * Shows the non-cancelable subscribe dialog at most once at a time. Subscribe opens
     * PremuimActivity; both buttons dismiss the dialog and clear isPopupShow.
     */
    public void popupShow(final Context con, String messg, String header) {
        if (!isPopupShow) {
            isPopupShow = true;
        } else {
            return;
        }

        if (con == null) {
            return;
        }
        try {

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(con, R.style.MyAppDialog);
            alertDialog.setTitle(header);
            alertDialog.setMessage(messg);
            alertDialog.setCancelable(false);

            alertDialog.setPositiveButton(getString(R.string.subscribe), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    alertDialog1.dismiss();
                    Intent i = new Intent(AddPlaceMapActivity.this, PremuimActivity.class);
                    startActivity(i);
                    isPopupShow = false;
                }
            });
            alertDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    alertDialog1.dismiss();
                    isPopupShow = false;
                }
            });
            alertDialog1 = alertDialog.create();
            alertDialog1.show();

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Returns true when saving a place is allowed: a running offer or a subscription allows it,
     * and otherwise the local place count for the stored uid must be below 2. For example, counts
     * 0 and 1 allow saving and a count of 2 shows the subscribe dialog.
     */
    private boolean showPopupSubscribe() {
        boolean isSubscribe = preferences.getBoolean("isSubscribe", false);
        boolean isRunningOffer = preferences.getBoolean("runningOffer", false);
        if (isRunningOffer) {
            return true;
        } else if (isSubscribe) {
            return true;
        } else {
            int no = mydb.getPlaceAvailableWithUid(preferences.getString("uid", ""));
            if (no < 2) {
                return true;
            }
            return false;
        }


    }


    /**
     * Non-cancelable dialog that explains the location mode. Change opens the system location
     * settings. AlertDialog buttons dismiss the dialog themselves, so the empty Cancel handler
     * still closes it.
     */
    private void popupLocationClosed(final Context con, String messg) {
        if (con == null) {
            return;
        }
        try {

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(con, R.style.MyAppDialog);
            alertDialog.setTitle(getString(R.string.wrongLocationMode));
            alertDialog.setMessage(messg);
            alertDialog.setCancelable(false);

            alertDialog.setPositiveButton(getString(R.string.change), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    dialog.dismiss();
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);

                }
            });
            alertDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            alertDialog1 = alertDialog.create();
            alertDialog1.show();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Explains why location is needed before the system prompt. On API 23 and later, Done requests
     * the runtime permission if it is not yet granted; otherwise, and on older versions, it
     * records the permission as given.
     */
    public void showdialogPermissionPopup() {
        final Dialog dialog = new Dialog(AddPlaceMapActivity.this, R.style.MyAppDialog);
        dialog.setContentView(((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_location_permission, null, false));
        dialog.setCancelable(false);
        TextView tv_done = (TextView) dialog.findViewById(R.id.tv_done);
        TextView tv_cancel = (TextView) dialog.findViewById(R.id.tv_cancel);
        tv_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (Build.VERSION.SDK_INT >= 23) {

                    if (ContextCompat.checkSelfPermission(AddPlaceMapActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE_ASK_LOCATION);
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
                    // Storing false makes checkPermissionLocation show this dialog again the next
                    // time the screen opens.
                    ApplicationLoader.editSharedBoolen("locationPermissionNeeded", false);
                    UtilsMethod.popup(AddPlaceMapActivity.this, getString(R.string.errorWhenLocationPermissionNotGiven));
                } catch (Exception w) {
                }
            }

        });

        dialog.show();
    }

    /**
     * Sends a new place to the server. onPreExecute shows the progress dialog on the UI thread,
     * doInBackground posts the request and saves the reply, and onPostExecute dismisses the
     * progress dialog.
     */
    private class AddPlaceApi extends AsyncTask {

        private final String placeName, address;
        private final double latitude, longitude;
        private final int zoneRadius;


        public AddPlaceApi(String placeName, double latitude, double longitude, int zoneRadius, String bis_addrss) {
            this.placeName = placeName;
            this.address = bis_addrss;
            this.latitude = latitude;
            this.longitude = longitude;
            this.zoneRadius = zoneRadius;

        }

        protected String sendAddRequest(String... param) {
            // Image fields are sent as empty strings. A put that throws is only printed, and the
            // request still goes out with the fields added so far.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("gid", gid);
                jsonObject.put("zoneRadius", zoneRadius);
                jsonObject.put("placeName", placeName);
                jsonObject.put("latitude", latitude);
                jsonObject.put("longitude", longitude);
                jsonObject.put("imgLowRes", "");
                jsonObject.put("imgHighRes", "");
                jsonObject.put("address", address);


            } catch (Exception e) {
                e.printStackTrace();
            }

            final String strEntity = jsonObject.toString();
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), strEntity);
            // The endpoint is the base link from ApplicationLoader with "place/add" appended.
            String url = ApplicationLoader.getLink() + "place/add";
            OkHttpClient.Builder builder = new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS);
            // Connect, write and read timeouts are 120 seconds each, so a dead server can keep the
            // progress dialog up for several minutes.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();

            // The stored uid and appId go in as headers; each is an empty string when missing.
            final Request request =
                    new Request.Builder().url(url)
                            .addHeader("Content-Type", "application/json")
                            .addHeader("uid", preferences.getString("uid", ""))
                            .addHeader("appId", preferences.getString("appId", ""))
                            .post(body)
                            .build();
            Response response = null;

            try {
                // Runs synchronously on the AsyncTask thread. An IOException leaves response null,
                // which leads to the failure toast.
                response = client.newCall(request).execute();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (response != null && response.code() == 200) {
                try {

                    String responseBody = response.body().string(); // get response string object
                    JSONObject responseJson=new JSONObject(responseBody);
                    // The reply must be JSON with a long "placeTime" and an int "placeId". A
                    // missing key throws, the exception is tracked below, no toast is shown, and
                    // the screen stays open.
                    long placeTimeId=responseJson.getLong("placeTime");
                    final int placeId=responseJson.getInt("placeId");

                    DBHelper mydb = DBHelper.getInstance(AddPlaceMapActivity.this);
                    // Stores the place locally under the id the server returned, with the current
                    // user's uid as owner.
                    mydb.insertPlace(placeName, latitude, longitude, "", "", zoneRadius, placeId, gid, address, preferences.getString("uid", ""));
                    // Saves the server's place time on the group record.
                    mydb.updateGroupPlaceTime(gid, placeTimeId);
                    ConstantProvider.addPlace = true;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Closes this screen and opens PlaceDetailActivity for the new place
                            // with its coordinates, name, id and group.
                            finish();
                            Intent i=new Intent(AddPlaceMapActivity.this,PlaceDetailActivity.class);
                            i.putExtra("latitude",latitude);
                            i.putExtra("longitude",longitude);
                            i.putExtra("name",placeName);
                            i.putExtra("placeId",placeId);
                            i.putExtra("gid",gid);
                            startActivity(i);
                        }
                    });
                } catch (Exception w) {
                    ApplicationLoader.trackException(w);
                    w.printStackTrace();
                }


            } else if (response != null && response.code() == 401) {
                // A 401 reply sends the user to the login screen.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UtilsMethod.goLoginScreen(AddPlaceMapActivity.this);
                    }
                });

            } else {
                // Any other status, or no response at all, shows a retry toast.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(AddPlaceMapActivity.this, getString(R.string.requestFailedPleaseTryAgain), Toast.LENGTH_SHORT).show();
                    }
                });

            }
            // Closes the response to free the connection; in the 200 case the body has already
            // been read by then.
            if (response != null)
                response.close();
            return null;
        }


        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected void dismissProgress(String aBoolean){
            try {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        protected Object doInBackground(Object[] param) {
            // The cast holds because the save button passes a String array to executeOnExecutor.
            return sendAddRequest((String[]) param);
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
                // Each run replaces pDialog with a new dialog, so the matching onPostExecute
                // dismisses the one shown last.
                pDialog = new ProgressDialog(AddPlaceMapActivity.this, R.style.MyAppDialog);
                pDialog.setIndeterminate(true);
                pDialog.setCancelable(false);
                pDialog.setMessage(getString(R.string.pleaseWait));
                pDialog.show();
            }catch (Exception e){
                e.printStackTrace();
            }
        }


    }

    /**
     * Same flow as AddPlaceApi, with placeId added to the body, the "place/update" endpoint, and a
     * plain-number reply.
     */
    private class EditPlaceApi extends AsyncTask {

        private final String placeName, address;
        private final double latitude, longitude;
        private final int zoneRadius;
        private final int placeId;


        public EditPlaceApi(String placeName, double latitude, double longitude, int zoneRadius, String bis_addrss, int placeId) {
            this.placeName = placeName;
            this.address = bis_addrss;
            this.latitude = latitude;
            this.longitude = longitude;
            this.zoneRadius = zoneRadius;
            this.placeId = placeId;

        }

        protected String sendEditRequest(String... param) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("gid", gid);
                jsonObject.put("zoneRadius", zoneRadius);
                jsonObject.put("placeName", placeName);
                jsonObject.put("latitude", latitude);
                jsonObject.put("longitude", longitude);
                jsonObject.put("imgLowRes", "");
                jsonObject.put("imgHighRes", "");
                jsonObject.put("address", address);
                // placeId tells the server which place to update; every other field is sent whole,
                // just as when adding.
                jsonObject.put("placeId", placeId);

            } catch (Exception e) {
                e.printStackTrace();
            }

            final String strEntity = jsonObject.toString();
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), strEntity);
            String url = ApplicationLoader.getLink() + "place/update";
            OkHttpClient.Builder builder = new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS);

            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();
            final Request request =
                    new Request.Builder().url(url)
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

                    String responseBody = response.body().string(); // get response string object
                    // The body must be a bare integer such as "42". Anything else throws
                    // NumberFormatException, which is tracked below and leaves the screen open.
                    long placeTimeId = Long.valueOf(responseBody);
                    DBHelper mydb = DBHelper.getInstance(AddPlaceMapActivity.this);

                    // Updates the local row and keeps the owner uid read when the form was loaded.
                    mydb.updatePlace(placeName, latitude, longitude, "", "", zoneRadius, placeId, gid,address,placeUid);
                    mydb.updateGroupPlaceTime(gid, placeTimeId);


                    // Puts the new name and the change flag into shared static fields.
                    ConstantProvider.placeNameChange = placeName;
                    ConstantProvider.addPlace = true;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only closes the screen; unlike adding, it opens no detail screen.
                            finish();
                        }
                    });


                } catch (Exception w) {
                    ApplicationLoader.trackException(w);
                    w.printStackTrace();
                }


            } else if (response != null && response.code() == 401) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UtilsMethod.goLoginScreen(AddPlaceMapActivity.this);
                    }
                });

            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(AddPlaceMapActivity.this, getString(R.string.requestFailedPleaseTryAgain), Toast.LENGTH_SHORT).show();
                    }
                });

            }
            if (response != null)
                response.close();
            return null;
        }


        /**
         * Same dismissal as in AddPlaceApi, on the shared pDialog.
         */
        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected void dismissProgress(String aBoolean){
            try {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        protected Object doInBackground(Object[] param) {
            // The String array cast works the same way as in AddPlaceApi.
            return sendEditRequest((String[]) param);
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
                // Replaces the shared pDialog, as AddPlaceApi does.
                pDialog = new ProgressDialog(AddPlaceMapActivity.this, R.style.MyAppDialog);
                pDialog.setIndeterminate(true);
                pDialog.setCancelable(false);
                pDialog.setMessage(getString(R.string.pleaseWait));
                pDialog.show();
            }catch (Exception e){
                e.printStackTrace();
            }
        }


    }

}
