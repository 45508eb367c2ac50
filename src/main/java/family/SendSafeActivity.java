/*
 * Lets the user rate how safe their current place feels or raise an emergency, using stored
 * coordinates and a small Google Maps preview. Startup reloads the contact caches when needed,
 * wires a radio group to a place category from 1 to 4, resolves location permission and reads the
 * last known position. Done posts the chosen category with SendFeedBack and closes the screen on
 * success. The emergency button posts category 1 without closing, then either asks for emergency
 * contacts or opens HelpSendingActivity. setRequest, onMapReady and SendFeedBack all use the
 * currentLatitude and currentLongitude keys, which setRequest writes through ApplicationLoader.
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
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelderen.familylocator.R;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import velveVik.ContactLoader;
import velveVik.ContactsLoaderDB;

import database.DBHelper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

import utils.ApplicationLoader;
import utils.ConnectionDetector;
import utils.UtilsFunctions;
import utils.UtilsMethod;

public class SendSafeActivity extends FragmentActivity implements OnMapReadyCallback  {
    /**
     * Shared by every SendFeedBack task: onPreExecute assigns it and hideProgress dismisses
     * whichever dialog it holds at that moment.
     */
    private ProgressDialog pDialog;
    private LocationManager mLocationManager;
    private GoogleMap mMap;
    private TextView address;
    /**
     * Static handle to the live screen; onDestroy clears it only when it still points at the
     * instance being destroyed.
     */
    public static SendSafeActivity sendSafeActivity;
    private DBHelper mydb;
    private SharedPreferences preferences;
    private AlertDialog alertDialog1;
    /**
     * Chosen place category; 0 means no radio button has been picked yet, and Done refuses to send
     * in that case.
     */
    private int value = 0;
    private final int REQUEST_CODE_ASK_LOCATION =1005;
    private LocationRequest request=null;

    /**
     * A stored true, while the permission is still held, means location is requested straight
     * away. Otherwise the explanation popup comes first.
     */
    private void checkPermissionLocation(){
        // The flag is set to true after a grant or an Allow tap and to false after Deny, so a
        // denial brings the explanation popup back on the next visit.
        if(preferences.getBoolean("locationPermissionNeeded",false) && ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED){
            setRequest();
        }else{
            showdialogPermissionPopup();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_safe);
        sendSafeActivity = this;
        mydb = DBHelper.getInstance(this);
        // Reloads contacts from the database only when the row counts differ from the sizes of the
        // static caches. A single mismatch in either count triggers both reloads.
        if (mydb.getUserDetailsCount() != ContactsLoaderDB.userDetailsMap.size() || mydb.getUserPhoneCount() != ContactsLoaderDB.phoneMap.size()) {
            ContactLoader.loadFrmDB(SendSafeActivity.this);
            ContactLoader.loadUserDataMap();
        }
        // Must be assigned before checkPermissionLocation and the address lookup below, since both
        // read it.
        preferences = ApplicationLoader.applicationContext.getSharedPreferences("TrackerConfiq", 0);
        RelativeLayout rl_main = (RelativeLayout) findViewById(R.id.rl_main);
        // Alpha runs from 0 to 255, so 100 leaves the background about 39% opaque.
        rl_main.getBackground().setAlpha(100);
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        // Clearing the group before the listener is attached leaves value at 0 until the user
        // actually taps an option.
        radioGroup.clearCheck();
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                View radioButton = group.findViewById(checkedId);
                RadioButton rb = (RadioButton) radioButton;
                // The category comes from the button's label text, not its id, so each radio label
                // must match one of the four strings. Text matching none of them leaves the
                // previous value in place.
                if (rb.getText().equals(getString(R.string.radio1))) {
                    value = 1;
                } else if (rb.getText().equals(getString(R.string.radio2))) {
                    value = 2;
                } else if (rb.getText().equals(getString(R.string.radio3))) {
                    value = 3;
                } else if (rb.getText().equals(getString(R.string.radio4))) {
                    value = 4;
                }
            }
        });
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        request = LocationRequest.create();
        // 5 * 60 * 1000 = 300000 ms, so both the normal and the fastest interval are five minutes.
        // The smallest displacement is 100 metres.
        request.setInterval(5 * 60 * 1000);
        request.setFastestInterval(5 * 60 * 1000);
        request.setSmallestDisplacement(100);
        request.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        checkPermissionLocation();
        // The map fragment is requested only when UtilsMethod.getGoogleServices returns 0.
        // Otherwise no map callback arrives and mMap stays null.
        if(UtilsMethod.getGoogleServices(this)==0) {
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map);
            mapFragment.getMapAsync(this);
            try {
                MapsInitializer.initialize(this);
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
        // Shows the last stored place name; it is empty when nothing has been saved.
        String currentLocationName = preferences.getString("currentLocationName", "");
        address = (TextView) findViewById(R.id.address);
        address.setText(currentLocationName);
        Button emergency_btn = (Button) findViewById(R.id.btn_emergency);
        final TextView cancel = (TextView) findViewById(R.id.tv_cancel);
        final TextView done = (TextView) findViewById(R.id.tv_done);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        emergency_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The emergency path sends category 1 with finishOnSuccess false, so no progress
                // dialog appears and the screen stays open. When offline or without a uid, the
                // send is skipped silently and the emergency flow below still runs.
                if(ConnectionDetector.isOnline()){
                    String uid = preferences.getString("uid", "");
                    if (uid!=null && !uid.isEmpty()) {
                        new SendFeedBack(1, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                    }
                }
                // A setting of 0 means emergency contacts are not set up, so the user is asked to
                // add them instead of going to the sending screen.
                if(mydb.getSettingEmergency()==0) {
                    popupEmergency(SendSafeActivity.this);
                }else{
                    Intent i = new Intent(SendSafeActivity.this, HelpSendingActivity.class);
                    startActivity(i);
                }
            }

        });
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (value!=0) {
                    // Unlike the emergency button, Done reports a missing connection to the user.
                    // A missing uid still skips the request without any message.
                    if(ConnectionDetector.isOnline()){
                        String uid = preferences.getString("uid", "");
                        if (uid!=null &&  !uid.isEmpty()) {
                            new SendFeedBack(value, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                        }
                    }else{
                        UtilsFunctions.popup(SendSafeActivity.this,getResources().getString(R.string.no_internet));
                    }
                } else {
                    Toast.makeText(SendSafeActivity.this, getString(R.string.pleaseAtleastMsg), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    @Override
    protected void onDestroy() {
        if (mLocationManager != null) {
            // Unregisters the listener that setRequest may have left registered when no last known
            // location was found.
            mLocationManager.removeUpdates(getmLocationListener);
        }
        if (sendSafeActivity == this) {
            sendSafeActivity = null;
        }
        super.onDestroy();
    }


    /**
     * Called when the map is ready: disables gestures and zoom controls, moves the camera
     * to the last stored location and adds a marker there.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        if (googleMap != null) {
            mMap = googleMap;
            mMap.getUiSettings().setAllGesturesEnabled(false);
            mMap.getUiSettings().setZoomControlsEnabled(false);
            // A missing key parses the default "0" to 0.0. A stored value that is not a number
            // would throw NumberFormatException here.
            double latitude = Double.valueOf(preferences.getString("currentLatitude", "0"));
            double longitude = Double.valueOf(preferences.getString("currentLongitude", "0"));
            LatLng latLng = new LatLng(latitude, longitude);
            if (latLng != null) {
                // The camera zooms to level 18 only when both coordinates are non-zero. For
                // example, 52.1 and 4.3 give a close street view, while a default of 0,0 only
                // centres the camera without changing the zoom. The marker is added in both cases.
                if (latitude != 0 && longitude != 0)
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 18));
                else
                    mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                mMap.addMarker(new MarkerOptions().position(latLng));
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                }
            }
        }
    }
    public SendSafeActivity getInstance() {
        if (sendSafeActivity == null) {
            synchronized (SendSafeActivity.class) {
                if (sendSafeActivity == null) {
                    sendSafeActivity = new SendSafeActivity();
                }
            }
        }
        return sendSafeActivity;
    }

    /* Emergency popup */
    private void popupEmergency(final Context applicationContext) {
        if (applicationContext == null) {
            return;
        }
        try {
            // The context is passed by the emergency button as the activity itself, which the
            // themed builder needs to show a dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(applicationContext, R.style.MyAppDialog);
            builder.setTitle(getString(R.string.addEmergencyContacts));
            builder.setMessage(getString(R.string.selectYourEmergencyMsg));
            // The dialog cannot be dismissed by back or an outside tap, so the user has to choose
            // OK or Cancel.
            builder.setCancelable(false);
            builder.setPositiveButton(
                    getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // alertDialog1 is assigned before show, so it already refers to this
                            // dialog when either button is clicked.
                            alertDialog1.dismiss();
                            Intent i = new Intent(SendSafeActivity.this, EmergencyAlertActivity.class);
                            startActivity(i);

                        }
                    });
            builder.setNegativeButton(
                    getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            alertDialog1.dismiss();

                        }
                    });
            alertDialog1 = builder.create();
            alertDialog1.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Posts one place rating on a background thread. The two fields decide whether a progress
     * dialog is shown and whether the screen closes on a 200 reply.
     */
    private class SendFeedBack extends AsyncTask {
        final int placeCategory;
        final boolean finishOnSuccess;
        public SendFeedBack(int placeCategory, boolean finishOnSuccess){
            this.placeCategory = placeCategory;
            this.finishOnSuccess = finishOnSuccess;
        }
        /**
         * Builds a body such as {"placeCategory":2,"severity":1,"latitude":..,"longitude":..}.
         * Severity is always 1. If a put fails, the exception is printed and the partly filled
         * object is still sent.
         */
        protected String sendFeedback(String... args) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("placeCategory", placeCategory);
                jsonObject.put("severity",1);
                jsonObject.put("latitude",Double.valueOf(preferences.getString("currentLatitude", "0")));
                jsonObject.put("longitude",Double.valueOf(preferences.getString("currentLongitude", "0")));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            String json = jsonObject.toString();
            final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
            RequestBody body = RequestBody.create(MEDIA_TYPE, json);
            String urlString = ApplicationLoader.getLink();
            String urlParameters = "place/feedback";
            // Plain string concatenation, so any separator between the base link and
            // "place/feedback" has to come from the value getLink returns.
            String url = urlString + urlParameters;
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(120, TimeUnit.SECONDS);
            // Connect, write and read timeouts are each 120 seconds, so a stalled server can keep
            // this task busy for minutes.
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
                // An IOException leaves response null, which falls through to the failure toast
                // below.
                response = client.newCall(request).execute();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (response != null && response.code() == 200) {
                try {
                    if(finishOnSuccess) {
                        // This runs off the main thread, so every UI action here is posted back
                        // with runOnUiThread.
                        SendSafeActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        });
                    }
                } catch (Exception e) {
                    ApplicationLoader.trackException(e);
                    e.printStackTrace();
                }
            } else if (response != null
                    && response.code() == 401) {
                SendSafeActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UtilsMethod.goLoginScreen(SendSafeActivity.this);
                    }
                });
            } else {
                SendSafeActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(SendSafeActivity.this, getString(R.string.requestFailedPleaseTryAgain), Toast.LENGTH_SHORT).show();
                    }
                });
            }
            if (response != null) {
                // Closed on every path where a response exists, releasing the connection after the
                // status code has been read.
                response.close();
            }
            // Always null, so onPostExecute passes null to hideProgress, which ignores its
            // argument.
            return null;
        }
        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected void hideProgress(String respData) {
            try {
                // Only the Done path creates a dialog, so for emergency sends pDialog may be null
                // or still hold an earlier, already dismissed dialog.
                if (pDialog != null) {
                    if (pDialog.isShowing()) {
                        pDialog.dismiss();
                    }
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
        @Override
        protected Object doInBackground(Object[] params) {
            // The executors are started with an empty String array, so this cast succeeds and
            // sendFeedback receives no arguments.
            return sendFeedback((String[])params);
        }
        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        @Override
        protected void onPostExecute(Object o) {
            hideProgress((String)o);
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The blocking, non-cancelable dialog is shown only for the Done path, which closes
            // the screen when the request succeeds.
            if(finishOnSuccess) {
                try {
                    pDialog = new ProgressDialog(SendSafeActivity.this, R.style.MyAppDialog);
                    pDialog.setIndeterminate(true);
                    pDialog.setCancelable(false);
                    pDialog.setMessage(getString(R.string.pleaseWait));
                    pDialog.show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
    /**
     * All callbacks are empty. The listener only gives requestLocationUpdates something to
     * register and removeUpdates something to remove; positions are read through
     * getLastKnownLocation instead.
     */
    private LocationListener getmLocationListener=new LocationListener(){
        @Override
        public void onLocationChanged(Location location) {
        }
        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {
        }
        @Override
        public void onProviderEnabled(String s) {
        }
        @Override
        public void onProviderDisabled(String s) {
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Decides by asking the package manager for the current permission state rather than by
        // reading grantResults. Results for other request codes are ignored.
        int permissionState = getPackageManager().checkPermission(android.Manifest.permission.ACCESS_FINE_LOCATION,getPackageName());
        if (requestCode == REQUEST_CODE_ASK_LOCATION) {
            if (permissionState== PackageManager.PERMISSION_GRANTED){
                // Storing true makes checkPermissionLocation skip the popup on later visits while
                // the permission is still held.
                ApplicationLoader.editSharedBoolen("locationPermissionNeeded",true);
                setRequest();
            }else{
                UtilsMethod.popup(this,getString(R.string.errorWhenLocationPermissionNotGiven));
            }
        }
    }
    public void showdialogPermissionPopup() {
        // A custom non-cancelable dialog, so the user must press Allow or Deny.
        final Dialog dia = new Dialog(this, R.style.MyAppDialog);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.popup_location_permission, null, false);
        dia.setContentView(v);
        dia.setCancelable(false);
        TextView btnDeny = (TextView) dia.findViewById(R.id.tv_cancel);
        TextView btnAllow = (TextView) dia.findViewById(R.id.tv_done);
        btnAllow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v1) {
                dia.dismiss();
                // Runtime requests exist only from API 23 onward. Below that, permissions are
                // granted at install, so the flag is stored and location is read at once.
                if(Build.VERSION.SDK_INT>=23){
                    if (ContextCompat.checkSelfPermission(SendSafeActivity.this,
                            android.Manifest.permission.ACCESS_FINE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {
                        // The answer arrives asynchronously in onRequestPermissionsResult with
                        // REQUEST_CODE_ASK_LOCATION.
                        SendSafeActivity.this.requestPermissions(
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},REQUEST_CODE_ASK_LOCATION);
                    } else {
                        ApplicationLoader.editSharedBoolen("locationPermissionNeeded",true);
                        setRequest();
                    }

                }else{
                    ApplicationLoader.editSharedBoolen("locationPermissionNeeded",true);
                    setRequest();
                }
            }
        });
        btnDeny.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dia.dismiss();
                    // Any exception from dismissing or showing the error popup is swallowed, so a
                    // failure here leaves no trace.
                    ApplicationLoader.editSharedBoolen("locationPermissionNeeded",false);
                    UtilsMethod.popup(SendSafeActivity.this,getString(R.string.errorWhenLocationPermissionNotGiven));
                } catch (Exception e) {
                }
            }
        });
        dia.show();

    }
    /**
     * Reads a one-off position, trying GPS first and the network provider only when GPS gives
     * nothing. It returns null when neither location permission is held, both providers are off,
     * or neither has a last known fix. The callers shown ignore the return value.
     */
    private Location setRequest(){
        Location mLocation=null;
        boolean isGPSEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // Returns early only when both fine and coarse permission are missing; either one alone is
        // enough to continue.
        if (ActivityCompat.checkSelfPermission(this,android.Manifest.permission.ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this,android.Manifest.permission.ACCESS_COARSE_LOCATION)!= PackageManager.PERMISSION_GRANTED) {
            return mLocation;
        }
        if (isGPSEnabled) {
            // requestLocationUpdates with a listener needs a Looper on the calling thread, so one
            // is prepared if the thread lacks it.
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }
            // Registers for updates every 30000 ms (30 seconds) or 100 metres of movement, then
            // reads the provider's cached fix right away.
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 30000, 100, getmLocationListener);
            mLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (mLocation != null) {
                // Overwrites whatever accuracy the cached fix reported with a fixed 30 metres.
                mLocation.setAccuracy(30.0f);
            }
        }
        if (mLocation == null && isNetworkEnabled) {
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }
            mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 30000, 100, getmLocationListener);
            mLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (mLocation != null) {
                mLocation.setAccuracy(30.0f);
            }
        }
        // Only a found fix is saved and ends the updates. With no fix, the listener stays
        // registered until onDestroy removes it.
        if(mLocation!=null) {
            ApplicationLoader.editSharedString("currentLatitude", String.valueOf(mLocation.getLatitude()));
            ApplicationLoader.editSharedString("currentLongitude",String.valueOf(mLocation.getLongitude()));
            mLocationManager.removeUpdates(getmLocationListener);
        }
        return mLocation;
    }


}
