/*
 * Reacts to location-provider changes for a verified user who finished setup and keeps the circle
 * option on. When location goes off it may post a notification, ends or stops the latest journey
 * and reports permission 0; when it comes back it records locationOn, reports permission 1 and
 * starts the app's services. Reports run in SendLocationPermission on a thread pool, and the
 * isApiCheck flag keeps a second report from starting on this receiver until the first one clears
 * it.
 */
package services;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;

import com.pelderen.familylocator.HomeActivity;

import database.DBHelper;

import java.io.IOException;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

import utils.ApplicationLoader;
import utils.ConnectionDetector;
import utils.ConstantProvider;
import utils.UtilsMethod;

/**
 * Gps Change Reciever
 */


public class GpsLocationReceiver extends BroadcastReceiver {

    private SharedPreferences preferences = ApplicationLoader.applicationContext.getSharedPreferences("TrackerConfiq", 0);
    /**
     * Set before a report is queued and cleared by the upload task when it finishes, so
     * overlapping provider broadcasts return early instead of sending duplicate reports.
     */
    private AtomicBoolean isApiCheck = new AtomicBoolean(false);

    @Override
    public void onReceive(Context context, Intent intent) {

        try {


            // All preference gates must hold: profileVerified must equal the exact string
            // "profileverified", the insertion flag must be true, and pref_circleOn counts as true
            // when never written.
            if (intent != null && intent.getAction() != null && preferences.getString("profileVerified", "").equals("profileverified")
                    && preferences.getBoolean("user_data_successfully_inserted", false)
                    && preferences.getBoolean("pref_circleOn", true)) {


                if (preferences.getString("uid", "").isEmpty()) {
                    return;
                }
                if (intent.getAction().matches("android.location.PROVIDERS_CHANGED")) {

                    if (!UtilsMethod.isLocationServicesAvailable(context)) {

                        // The notification is raised at most once while the shared
                        // locationPermissionService flag stays set; availability is checked again
                        // through the application context.
                        if (!UtilsMethod.isLocationServicesAvailable(ApplicationLoader.getContext()) && !ConstantProvider.locationPermissionService.get()) {
                            if (preferences.getString("profileVerified", "").equals("profileverified")
                                    && preferences.getBoolean("user_data_successfully_inserted", false)
                                    && !preferences.getString("uid", "").isEmpty()


                                    ) {

                                TrackerService.makeNotification();
                            }
                            ConstantProvider.locationPermissionService.set(true);
                        }
                        // Later broadcasts while a report is pending return here, which also skips
                        // the journey handling and the refreshLocationPermission call at the end.
                        if (isApiCheck.get()) {
                            return;
                        }
                        isApiCheck.set(true);
                        JSONObject jsonObject = new JSONObject();
                        // 0 in the request body marks location as off; the task's value argument
                        // carries the same number into the member database row.
                        jsonObject.put("locationPermission", 0);

                        DBHelper db = DBHelper.getInstance(ApplicationLoader.getContext());

/*
 * Location turned off: look at the latest journey row.
 * 1 - an open journey (end flag -1, not active) gets the current time as its end time.
 * 2 - an active journey while journey_active is set is stopped and the recent location is cleared.
 */

                        Cursor cursor = db.getLastRowFromJourneys();
                        if (cursor.getCount() > 0) {
                            if (cursor.moveToFirst()) {

                                // Column 2 holds the journey's JSON text; a parse failure closes
                                // the cursor and rethrows to the outer catch, which only prints
                                // it, so no report is sent for that broadcast.
                                String clientTime = cursor.getString(2);
                                JSONObject jsonObjectJ;
                                try {
                                    jsonObjectJ = new JSONObject(clientTime);
                                } catch (Exception e) {
                                    cursor.close();
                                    throw e;
                                }
                                // Columns 7, 4 and 3 give the end flag, the active case and the
                                // journey id that choose one of the branches below.
                                int endflag = cursor.getInt(7);
                                int endTime = cursor.getInt(8);
                                int activeCase = cursor.getInt(4);
                                int jId = cursor.getInt(3);
                                if (endflag == -1 && activeCase == 0) {
                                    jsonObjectJ.put("endTime", System.currentTimeMillis());

                                    // Every branch closes the cursor before any further database
                                    // or service call.
                                    cursor.close();
                                    db.updateJourneyJsonObjectAndTravelType(jId,
                                            jsonObjectJ.toString(), 0, 0);
                                } else if (preferences.getBoolean("journey_active", false) && activeCase > 0) {

                                    cursor.close();
                                    String currenttTitle = preferences.getString("currentLocationName", "");
                                    // Missing coordinates fall back to "0", so the stop receives
                                    // 0.0; a stored non-numeric string throws and is caught by the
                                    // outer handler.
                                    double currentLatitude = Double.parseDouble(preferences.getString("currentLatitude", "0"));
                                    double currentLongitude = Double.parseDouble(preferences.getString("currentLongitude", "0"));

                                    // Clearing recentIds before the stop and the recent fields
                                    // after it resets the last-known place, with latitude and
                                    // longitude written back as the string "0".
                                    ApplicationLoader.editSharedSet("recentIds", new HashSet<String>());
                                    TrackerService.journeyStop(currentLatitude, currentLongitude, currenttTitle,preferences);

                                    ApplicationLoader.editSharedString("recentLatitude", "0");
                                    ApplicationLoader.editSharedString("recentLongitude", "0");
                                    ApplicationLoader.editSharedString("recentLocationName", "");


                                } else {

                                    cursor.close();
                                }
                            } else {

                                cursor.close();
                            }
                        } else {
                            cursor.close();
                        }


                        // The off report is queued whatever the journey branch did, unless an
                        // exception left the try first.
                        new SendLocationPermission(jsonObject, preferences, 0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    } else {


                        if (isApiCheck.get()) {
                            return;
                        }
                        // The on branch uses the same guard before marking locationOn and starting
                        // the app's services.
                        isApiCheck.set(true);
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("locationPermission", 1);


                        ApplicationLoader.editSharedBoolen("locationOn", true);
                        new SendLocationPermission(jsonObject, preferences, 1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                        HomeActivity.startServices(context);

                    }

                    TrackerService.refreshLocationPermission();

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts one permission value to the server and, on HTTP 200, copies it into preferences and
     * the database and refreshes the user's own display.
     */
    public class SendLocationPermission extends AsyncTask<String, Void, String> {

        private JSONObject jsonObject;
        private SharedPreferences preferences;
        private int value;

        public SendLocationPermission(JSONObject jsonObject, SharedPreferences preferences, int value) {
            this.jsonObject = jsonObject;
            this.preferences = preferences;
            this.value = value;
        }

        @Override
        protected String doInBackground(String... params) {

            return sendLocationPermission(params);
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        @Override
        protected void onPostExecute(String result) {
            onResult(result);
        }

        /**
         * Empty hook run on the main thread with the result, which is always null because
         * sendLocationPermission only returns null.
         */
        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected void onResult(String result) {

        }

        private String sendLocationPermission(String... params) {

            String json = "";
            json = jsonObject.toString();

            // With no uid or no connection nothing is sent and the flag is still cleared at the
            // end, so the next broadcast can try again.
            if (!preferences.getString("uid", "").isEmpty() && ConnectionDetector.isOnline()) {

                MediaType JSON = MediaType.parse("application/json; charset=utf-8");

                RequestBody body = RequestBody.create(JSON, json);
                String URL = ApplicationLoader.getLink() + "user/location/data";
                new OkHttpClient.Builder()
                        .connectTimeout(120, TimeUnit.SECONDS);
                // Connect, write and read may each take up to 120 seconds on the background
                // thread.
                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(120, TimeUnit.SECONDS)
                        .writeTimeout(120, TimeUnit.SECONDS)
                        .readTimeout(120, TimeUnit.SECONDS)
                        .build();

                // The user is identified by the uid and appId headers taken from preferences, not
                // by anything in the JSON body.
                Request request = new Request.Builder()
                        .url(URL)
                        .addHeader("Content-Type", "application/json")
                        .addHeader("uid", preferences.getString("uid", ""))
                        .addHeader("appId", preferences.getString("appId", ""))
                        .post(body)
                        .build();
                Response response = null;
                try {
                    // After an IOException the response stays null, so the success block and the
                    // close are both skipped.
                    response = client.newCall(request).execute();
                } catch (IOException e) {
                    isApiCheck.set(false);
                    e.printStackTrace();
                }
                if (response != null && response.code() == 200) {
                    // Exceptions from the updates below are reported to the tracker and printed;
                    // the response is still closed afterwards.
                    try {
                        // The stored locPermission comes from the request body while the database
                        // gets value; the two constructor calls keep these equal, 0 or 1.
                        ApplicationLoader.editSharedInt("locPermission", jsonObject.getInt("locationPermission"));
                        isApiCheck.set(false);

                        DBHelper db = DBHelper.getInstance(ApplicationLoader.getContext());
                        db.updateMemberLocPermission(preferences.getString("uid", ""), value);
                        db.updateJMemberLocUpdateTime(preferences.getString("uid", ""), System.currentTimeMillis());

                        TrackerService.refreshOwn(0, 0, "", false, true, -1);
                        TrackerService.refreshOwnUserHomeScreen(0, 0, System.currentTimeMillis(), "", preferences.getString("uid", ""), false, false, true, -1);


                    } catch (Exception e) {
                        ApplicationLoader.trackException(e);

                        e.printStackTrace();
                        isApiCheck.set(false);

                    }

                }
                if (response != null)
                    response.close();


            }


            // Cleared on every path that returns here, including offline, non-200 and failed
            // calls.
            isApiCheck.set(false);
            return null;
        }
    }

}
