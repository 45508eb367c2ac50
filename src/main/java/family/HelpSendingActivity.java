/*
 * Shows an emergency countdown screen that, unless cancelled, posts the user's last stored
 * location to the server as a help alert. onCreate refreshes cached contact and listing data,
 * wires the buttons, asks about location permission, sets up a non-interactive map and starts an
 * 11-second timer that vibrates on each tick. When the timer finishes and the device is online
 * with a stored uid, HelpSendingAlert sends the request off the main thread behind a progress
 * dialog. On success it swaps the countdown panel for a confirmation panel. The back, home and
 * cancel handlers and onDestroy each cancel the timer and the vibrator.
 */
package family;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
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

public class HelpSendingActivity extends FragmentActivity implements OnMapReadyCallback {
    private ProgressDialog pDialog;
    private SharedPreferences preferences;
    // Google Map
    private GoogleMap mMap;
    private TextView txt_chnage, tv_cancel, tv_address, tv_call100, tv_cancelDown;
    private Vibrator v;
    /**
     * Shared by onCreate, the cancel handlers, onBackPressed, the home item and onDestroy;
     * cancelling it before it finishes is what keeps the alert from being sent.
     */
    private CountDownTimer downTimer;
    /**
     * rl_main holds the countdown; rl_dowm is shown only after the server accepts the alert, and
     * its tv_cancelDown closes the screen.
     */
    private RelativeLayout rl_dowm, rl_main;
    /**
     * Request code for the location permission prompt, matched in onRequestPermissionsResult.
     */
    private final int REQUEST_CODE_ASK_LOCATION = 1005;
    private DBHelper mydb;

    /**
     * Shows the explanatory popup whenever the stored flag is false or missing; the popup's
     * buttons and the permission result are what write the flag.
     */
    private void checkPermissionLocation() {
        if (!preferences.getBoolean("locationPermissionNeeded", false)) {
            showdialogPermissionPopup();
        }
    }

    @Override
    public void onBackPressed() {
        if (v != null) {
            v.cancel();
        }
        if (downTimer != null) {
            downTimer.cancel();
        }
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = ApplicationLoader.applicationContext.getSharedPreferences("TrackerConfiq", Context.MODE_PRIVATE);
        setContentView(R.layout.activity_help_sending);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        mydb = DBHelper.getInstance(this);

        // The cached contact maps are reloaded from the database only when their sizes disagree
        // with the stored row counts, e.g. 5 user rows but 4 cached entries.
        if (mydb.getUserDetailsCount() != ContactsLoaderDB.userDetailsMap.size() || mydb.getUserPhoneCount() != ContactsLoaderDB.phoneMap.size()) {
            ContactLoader.loadFrmDB(this);

            ContactLoader.loadUserDataMap();
        }
        // If any one of the shared lookup collections is empty, the list data is requested again.
        if (ConstantProvider.addressMap.isEmpty() || ConstantProvider.bussinessMap.isEmpty() ||
                ConstantProvider.arrBuss.isEmpty() || ConstantProvider.categoryMap.isEmpty() ||
                ConstantProvider.subCategoryMap.isEmpty()) {
            ContactLoader.callDataForList();
        }

        txt_chnage = (TextView) findViewById(R.id.txt_chnage);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_call100 = (TextView) findViewById(R.id.tv_call100);
        tv_cancelDown = (TextView) findViewById(R.id.tv_cancelDown);
        rl_dowm = (RelativeLayout) findViewById(R.id.rl_dowm);
        rl_main = (RelativeLayout) findViewById(R.id.rl_main);
        rl_main.setVisibility(View.VISIBLE);
        rl_dowm.setVisibility(View.GONE);
        // Shows the last saved place name, or nothing if none has been stored.
        tv_address.setText(preferences.getString("currentLocationName", ""));
        tv_cancelDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_call100.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dials 100 directly only when CALL_PHONE is granted; otherwise on API 23 and up
                // it asks for the permission and returns, so the user has to tap again after
                // granting.
                try {
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent.setData(Uri.parse("tel:" + "100"));
                    if (ActivityCompat.checkSelfPermission(HelpSendingActivity.this,
                            Manifest.permission.CALL_PHONE)
                            != PackageManager.PERMISSION_GRANTED) {

                        if (Build.VERSION.SDK_INT >= 23) {
                            HelpSendingActivity.this.requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 1234);
                        }
                        return;
                    } else {
                        startActivity(callIntent);
                    }
                } catch (ActivityNotFoundException ex) {
                }
            }
        });
        checkPermissionLocation();

        // The map fragment is set up only when getGoogleServices returns 0; otherwise getMapAsync
        // is never called and onMapReady does not run.
        if (UtilsMethod.getGoogleServices(this) == 0) {
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map);
            mapFragment.getMapAsync(this);
            try {
                MapsInitializer.initialize(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // Counts down 11 seconds with a tick every second; each tick shows whole seconds left by
        // integer division, e.g. 7,600 ms remaining shows 7, and vibrates for 500 ms.
        downTimer = new CountDownTimer(11000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                final long sec = millisUntilFinished / 1000;
                txt_chnage.setText("" + sec);
                if (Build.VERSION.SDK_INT >= 26) {
                    v.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
                } else {
                    v.vibrate(500);
                }
            }

            @Override
            public void onFinish() {
                downTimer.cancel();
                v.cancel();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        txt_chnage.setText("0");

                        // The alert is sent only when online and a uid has been stored; with no
                        // uid nothing further happens after the count reaches 0.
                        if (ConnectionDetector.isOnline()) {
                            String uid = preferences.getString("uid", "");
                            if (uid != null && !uid.isEmpty()) {
                                HelpSendingAlert sendGroup = new HelpSendingAlert(preferences.getString("groupGid", ""));
                                // Runs on the shared thread pool. The empty String array becomes
                                // the task's params array itself, which is why doInBackground can
                                // cast it back to String[].
                                sendGroup.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                            }
                        } else {
                            UtilsFunctions.popup(HelpSendingActivity.this, getResources().getString(R.string.no_internet));
                        }
                    }
                });

            }
        }.start();

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling here before the count ends means onFinish never runs, so no alert is
                // sent.
                downTimer.cancel();
                if (HelpSendingActivity.this.v != null) {
                    HelpSendingActivity.this.v.cancel();
                }
                finish();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_plane, menu);

        return true;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        if (googleMap == null) {
            return;
        }
        mMap = googleMap;
        if (mMap != null) {
            // Gestures and zoom buttons are off, so the map only displays the stored position.
            mMap.getUiSettings().setAllGesturesEnabled(false);
            mMap.getUiSettings().setZoomControlsEnabled(false);
            // Coordinates come from saved strings defaulting to "0"; a stored value that is not a
            // number makes Double.valueOf throw.
            LatLng location = new LatLng(Double.valueOf(preferences.getString("currentLatitude", "0")),
                    Double.valueOf(preferences.getString("currentLongitude", "0")));

            if (location != null) {
                // Zooms to level 16 only when both coordinates are non-zero; with the defaults the
                // camera just centres on 0,0 at its current zoom.
                if (Double.valueOf(preferences.getString("currentLatitude", "0")) != 0.0 && Double.valueOf(preferences.getString("currentLongitude", "0")) != 0.0) {
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 16));
                } else {
                    mMap.moveCamera(CameraUpdateFactory.newLatLng(location));
                }

                // Without fine location permission the method returns before the my-location layer
                // is turned on.
                if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(HelpSendingActivity.this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                mMap.setMyLocationEnabled(true);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        switch (item.getItemId()) {

            case android.R.id.home:
                if (v != null) {
                    v.cancel();
                }
                if (downTimer != null) {
                    downTimer.cancel();
                }

                finish();

                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        // Reads the current granted state from the package manager rather than from grantResults.
        int hasLocationPermission = getPackageManager().checkPermission(android.Manifest.permission.ACCESS_FINE_LOCATION, getPackageName());

        // Only the location request code is acted on; a grant stores the flag that stops
        // checkPermissionLocation from showing the popup on later visits.
        if (requestCode == REQUEST_CODE_ASK_LOCATION) {

            if (hasLocationPermission == PackageManager.PERMISSION_GRANTED) {

                ApplicationLoader.editSharedBoolen("locationPermissionNeeded", true);
            } else {
                UtilsMethod.popup(this, getString(R.string.errorWhenLocationPermissionNotGiven));

            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Covers exits that bypass the cancel handlers, such as tv_cancelDown, so the timer and
        // vibration do not outlive the activity.
        if (downTimer != null) {
            downTimer.cancel();
        }
        if (v != null) {
            v.cancel();
        }
        super.onDestroy();
    }

    /**
     * The dialog cannot be cancelled, so the user has to pick one of its two buttons.
     */
    public void showdialogPermissionPopup() {
        final Dialog alertDialog = new Dialog(HelpSendingActivity.this, R.style.MyAppDialog);

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.popup_location_permission, null, false);
        alertDialog.setContentView(dialogView);
        alertDialog.setCancelable(false);

        TextView tv_cancel = (TextView) alertDialog.findViewById(R.id.tv_cancel);
        TextView tv_done = (TextView) alertDialog.findViewById(R.id.tv_done);
        tv_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // Below API 23 permissions are granted at install, so the flag is set directly. On
                // 23 and up, if permission is already granted nothing is requested and the flag is
                // set directly as well.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(HelpSendingActivity.this,
                            Manifest.permission.ACCESS_FINE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {
                        HelpSendingActivity.this.requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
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
                    alertDialog.dismiss();
                    // Declining stores false, so the popup appears again the next time this screen
                    // is created.
                    ApplicationLoader.editSharedBoolen("locationPermissionNeeded", false);
                    UtilsMethod.popup(HelpSendingActivity.this, getString(R.string.errorWhenLocationPermissionNotGiven));
                } catch (Exception ignored) {
                }
            }
        });
        alertDialog.show();
    }

    /**
     * onPreExecute shows a blocking progress dialog on the main thread, doInBackground calls
     * sendAlert on a worker thread, and onPostExecute dismisses the dialog.
     */
    private class HelpSendingAlert extends AsyncTask {
        final String groupId;

        public HelpSendingAlert(String groupId) {

            this.groupId = groupId;
        }

        /**
         * Builds a JSON body with the stored place name and coordinates and posts it
         * synchronously; view changes are posted back with runOnUiThread because this runs on a
         * worker thread. It returns null in every case.
         */
        protected String sendAlert(String... params) {
            JSONObject jsonParam = new JSONObject();
            // If a coordinate fails to parse, the exception is caught and the body keeps only the
            // fields put before it.
            try {
                jsonParam.put("locationName", preferences.getString("currentLocationName", ""));
                jsonParam.put("latitude", Double.valueOf(preferences.getString("currentLatitude", "0")));
                jsonParam.put("longitude", Double.valueOf(preferences.getString("currentLongitude", "0")));
            } catch (Exception e) {
                e.printStackTrace();
            }
            String UrlName = jsonParam.toString();
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), UrlName);
            final String url;
            url = ApplicationLoader.getLink() + "emergency/alert";

            OkHttpClient.Builder httpClientBuilder1 = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS);
            OkHttpClient clienT = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();
            // The uid and appId headers come from preferences; empty strings are sent when they
            // are not stored.
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("uid", preferences.getString("uid", ""))
                    .addHeader("appId", preferences.getString("appId", ""))
                    .post(body)
                    .build();
            Response response = null;
            // A network failure leaves response null, which falls through to the failure toast
            // below.
            try {
                response = clienT.newCall(request).execute();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // 200 swaps the countdown panel for the confirmation panel, 401 sends the user to the
            // login screen, and any other code or no response shows a retry toast.
            if (response != null && response.code() == 200) {
                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            rl_main.setVisibility(View.GONE);
                            rl_dowm.setVisibility(View.VISIBLE);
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
                        UtilsMethod.goLoginScreen(HelpSendingActivity.this);
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(HelpSendingActivity.this, getString(R.string.requestFailedPleaseTryAgain), Toast.LENGTH_SHORT).show();
                    }
                });
            }
            // Every response that was received is closed here, whatever its code, releasing the
            // connection.
            if (response != null) {
                response.close();
            }
            return null;
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected void dismissProgressDialog(String json) {
            try {

                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return sendAlert((String[]) params);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected void onPostExecute(Object json) {
            dismissProgressDialog((String) json);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Stored in the activity field so dismissProgressDialog can reach it; a failure to
                // show it is only logged.
                pDialog = new ProgressDialog(HelpSendingActivity.this, R.style.MyAppDialog);
                pDialog.setIndeterminate(true);
                pDialog.setCancelable(false);
                pDialog.setMessage(HelpSendingActivity.this.getString(R.string.pleaseWait));
                pDialog.show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

}
