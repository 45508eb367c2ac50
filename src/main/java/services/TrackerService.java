package services;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Binder;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.ActivityTransitionRequest;
import com.google.android.gms.location.DetectedActivity;
import com.pelderen.familylocator.DetectedActivitiesIntentService;
import com.pelderen.familylocator.R;

import Interfaces.CallbacksForFamily;
import Interfaces.CallbacksForHigh;
import Interfaces.CallbacksForSteps;
import Interfaces.CallbacksForStepsDaily;
import Interfaces.CallbacksForUserHomeScreen;

import database.DBHelper;

import family.FamilyHomeScreen;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.ApplicationLoader;
import utils.ConstantProvider;
import utils.UtilsMethod;

/**
 * The app's foreground service. It follows the device's own location and battery, keeps them in
 * the "TrackerConfiq" preferences, sends them to the server, records journeys in
 * send_journey_data_table, and hands updates on to the screens bound to it.
 */
public class TrackerService extends Service implements LocationListener {

    /**
     * The permanent notification; FamilyHomeScreen cancels this id for "Never show".
     */
    private static final int PERMANENT_ID = 20000;
    private static final int LOCATION_OFF_ID = 20001;
    private static final int UPDATE_ID = 20002;
    /**
     * Speeds in m/s: from WALK_SPEED a fix counts as walking (travel type 1), from DRIVE_SPEED as
     * driving (2). A journey ends after STOP_TIME ms below WALK_SPEED.
     */
    private static final float WALK_SPEED = 1f, DRIVE_SPEED = 7f;
    private static final long STOP_TIME = 5 * 60 * 1000;
    private static final int DEFAULT_STEP_GOAL = 10000;

    /**
     * One worker keeps location work and uploads in order, off the main thread.
     */
    private static final ExecutorService executorService = Executors.newSingleThreadExecutor();
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(120, TimeUnit.SECONDS)
            .writeTimeout(120, TimeUnit.SECONDS)
            .readTimeout(120, TimeUnit.SECONDS)
            .build();

    // The screens register here while bound. They post their own UI work to the main thread.
    private static volatile CallbacksForFamily callbacksForFamily;
    private static volatile CallbacksForUserHomeScreen callbacksForUserHomeScreen;
    private static volatile CallbacksForHigh callbacksForHigh;
    private static volatile CallbacksForSteps callbacksForSteps;
    private static volatile CallbacksForStepsDaily callbacksForStepsDaily;

    private final IBinder binder = new LocalBinder();
    private SharedPreferences preferences;
    private LocationManager locationManager;
    private final GpsLocationReceiver gpsLocationReceiver = new GpsLocationReceiver();

    public class LocalBinder extends Binder {
        public TrackerService getService() throws RemoteException {
            return TrackerService.this;
        }
    }

    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            ApplicationLoader.editSharedInt("BatteryLevelOwn", scale > 0 ? level * 100 / scale : level);
            ApplicationLoader.editSharedInt("BatteryStateOwn", intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN));
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        preferences = getSharedPreferences("TrackerConfiq", MODE_PRIVATE);
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        registerReceiver(gpsLocationReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
        registerStepCounter();
        // Journeys left from an earlier run are sent now.
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                sendJourneys(preferences);
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForeground(PERMANENT_ID, permanentNotification());
        if (preferences.getInt("feedOption", 1) == 2) {
            stopForeground(true);
        }
        startLocationUpdates();
        requestActivityTransitions();
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(batteryReceiver);
        unregisterReceiver(gpsLocationReceiver);
        ActivityRecognition.getClient(this).removeActivityTransitionUpdates(PendingIntent.getService(this, 0,
                new Intent(this, DetectedActivitiesIntentService.class), PendingIntent.FLAG_UPDATE_CURRENT));
        ((SensorManager) getSystemService(SENSOR_SERVICE)).unregisterListener(stepListener);
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        super.onDestroy();
    }

    /**
     * Asks every provider but the passive one, so updates flow again when location is turned back
     * on. Without a location permission nothing is asked; the next start asks again.
     */
    private void startLocationUpdates() {
        if (locationManager == null
                || (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            return;
        }
        try {
            for (String provider : locationManager.getAllProviders()) {
                if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                    // Fixes at any distance, so a phone that stays put still ends its journey.
                    locationManager.requestLocationUpdates(provider, 30000, 0, this);
                }
            }
        } catch (SecurityException e) {
            ApplicationLoader.trackException(e);
        }
    }

    /**
     * Asks Play services for the user's activity transitions, which DetectedActivitiesIntentService
     * stores. Without Play services the request fails and nothing arrives.
     */
    private void requestActivityTransitions() {
        List<ActivityTransition> transitions = new ArrayList<>();
        for (int activity : new int[]{DetectedActivity.STILL, DetectedActivity.WALKING, DetectedActivity.RUNNING, DetectedActivity.IN_VEHICLE}) {
            transitions.add(new ActivityTransition.Builder().setActivityType(activity)
                    .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER).build());
        }
        PendingIntent intent = PendingIntent.getService(this, 0, new Intent(this, DetectedActivitiesIntentService.class), PendingIntent.FLAG_UPDATE_CURRENT);
        ActivityRecognition.getClient(this).requestActivityTransitionUpdates(new ActivityTransitionRequest(transitions), intent);
    }

    @Override
    public void onLocationChanged(final Location location) {
        ApplicationLoader.editSharedString(ConstantProvider.KEY_CURRENTLATITUDE, String.valueOf(location.getLatitude()));
        ApplicationLoader.editSharedString(ConstantProvider.KEY_CURRENTLONGITUDE, String.valueOf(location.getLongitude()));
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                locationUpdate(location);
            }
        });
    }

    /**
     * Runs on the worker: names the place, records the journey, stores and sends the own location,
     * and hands it on to the screens.
     */
    private void locationUpdate(Location location) {
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        long time = System.currentTimeMillis();
        String locationName = UtilsMethod.getLocationName(this, latitude, longitude);
        ApplicationLoader.editSharedString("currentLocationName", locationName);
        String uid = preferences.getString("uid", "");
        int movingType = -1;
        // Only a signed-in user with the circle on is tracked and shared.
        if (UtilsMethod.checkUserOn() && preferences.getBoolean("pref_circleOn", true)) {
            movingType = recordJourney(location, locationName, time);
            DBHelper db = DBHelper.getInstance(this);
            db.updateJMemberLatitude(uid, latitude);
            db.updateJMemberLongitude(uid, longitude);
            db.updateJMemberLocationName(uid, locationName);
            db.updateJMemberLocUpdateTime(uid, time);
            db.updateJMemberMovingType(uid, movingType);
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("lastLatitude", latitude);
                jsonObject.put("lastLongitude", longitude);
                jsonObject.put("locationName", locationName);
                jsonObject.put("locationPermission", 1);
                jsonObject.put("batteryLevel", preferences.getInt("BatteryLevelOwn", 0));
                jsonObject.put("batteryState", preferences.getInt("BatteryStateOwn", 1));
                jsonObject.put("movingType", movingType);
                jsonObject.put("locUpdateTime", time);
                post("user/location/data", jsonObject, preferences);
            } catch (Exception e) {
                ApplicationLoader.trackException(e);
            }
        }
        refreshOwn(latitude, longitude, locationName, false, false, movingType);
        refreshOwnUserHomeScreen(latitude, longitude, time, locationName, uid, true, true, true, movingType);
    }

    /**
     * Adds this fix to the running journey, starting one when the user moves and stopping it after
     * STOP_TIME standing still. Rows of an open journey have journey_flag -1; the travel type is
     * 0 while standing. Returns the moving type to show: recentMode during a journey, else -1.
     */
    private int recordJourney(Location location, String locationName, long time) {
        float speed = location.hasSpeed() ? location.getSpeed() : 0;
        int mode = speed >= DRIVE_SPEED ? 2 : speed >= WALK_SPEED ? 1 : 0;
        boolean active = preferences.getBoolean(ConstantProvider.KEY_JOURNEY_ACTIVE, false);
        if (!active && mode == 0) {
            return -1;
        }
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        if (!active) {
            ApplicationLoader.editSharedLong(ConstantProvider.KEY_JOURNEY_ID, time);
            ApplicationLoader.editSharedBoolen(ConstantProvider.KEY_JOURNEY_ACTIVE, true);
        }
        if (mode > 0) {
            ApplicationLoader.editSharedInt(ConstantProvider.KEY_RECENT_MODE, mode);
            ApplicationLoader.editSharedLong(ConstantProvider.KEY_RECENT_STABLETIME, 0);
        } else if (preferences.getLong(ConstantProvider.KEY_RECENT_STABLETIME, 0) == 0) {
            ApplicationLoader.editSharedLong(ConstantProvider.KEY_RECENT_STABLETIME, time);
        } else if (time - preferences.getLong(ConstantProvider.KEY_RECENT_STABLETIME, 0) >= STOP_TIME) {
            journeyStop(latitude, longitude, locationName, preferences);
            return -1;
        }
        long journeyId = preferences.getLong(ConstantProvider.KEY_JOURNEY_ID, time);
        DBHelper db = DBHelper.getInstance(this);
        float distance = distanceSoFar(db, journeyId, latitude, longitude);
        db.insertSendJourneyDataTable(journeyId, travelPoint(latitude, longitude, locationName, speed * 3.6f, time, mode, distance).toString(),
                time, -1, distance, latitude, longitude, mode, preferences, speed * 3.6f);
        return preferences.getInt(ConstantProvider.KEY_RECENT_MODE, -1);
    }

    /**
     * The journey's distance in metres up to the given point.
     */
    private static float distanceSoFar(DBHelper db, long journeyId, double latitude, double longitude) {
        float distance = 0;
        Cursor cursor = db.getLastJourneyData(journeyId);
        if (cursor.moveToFirst()) {
            distance = cursor.getFloat(0) + getDistanceBetweenTwoLocation(cursor.getDouble(4), cursor.getDouble(5), latitude, longitude);
        }
        cursor.close();
        return distance;
    }

    private static JSONObject travelPoint(double latitude, double longitude, String locationName, float speed, long time, int travelType, float distance) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("latitude", latitude);
            jsonObject.put("longitude", longitude);
            jsonObject.put("locationName", locationName);
            jsonObject.put("speed", speed);
            jsonObject.put("time", time);
            jsonObject.put("travelType", travelType);
            jsonObject.put("distance", distance);
        } catch (Exception e) {
            ApplicationLoader.trackException(e);
        }
        return jsonObject;
    }

    /**
     * Ends the running journey at the given place: its last row (journey_flag 0, with "endTime")
     * queues it for sending, the journey prefs are cleared, and the queue is sent on the worker.
     */
    public static void journeyStop(final double latitude, final double longitude, final String title, final SharedPreferences preferences) {
        // On the worker, after the points already queued: the journey rows and their local_id
        // counter are written by one thread only.
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                long journeyId = preferences.getLong(ConstantProvider.KEY_JOURNEY_ID, 0);
                long time = System.currentTimeMillis();
                DBHelper db = DBHelper.getInstance(ApplicationLoader.getContext());
                if (db.getJourneyDataRowCount(journeyId) > 0) {
                    float distance = distanceSoFar(db, journeyId, latitude, longitude);
                    JSONObject end = travelPoint(latitude, longitude, title, 0, time, 0, distance);
                    try {
                        end.put("endTime", time);
                    } catch (Exception e) {
                        ApplicationLoader.trackException(e);
                    }
                    db.insertSendJourneyDataTable(journeyId, end.toString(), time, 0, distance, latitude, longitude, 0, preferences, 0);
                }
                ApplicationLoader.editSharedBoolen(ConstantProvider.KEY_JOURNEY_ACTIVE, false);
                ApplicationLoader.editSharedInt(ConstantProvider.KEY_RECENT_MODE, -1);
                ApplicationLoader.editSharedLong(ConstantProvider.KEY_RECENT_STABLETIME, 0);
                sendJourneys(preferences);
            }
        });
    }

    /**
     * Sends each ended journey (one with a journey_flag 0 row) with all its points, and deletes it
     * once the server has it. It stops at the first failure; the rest wait for the next try.
     */
    private static void sendJourneys(SharedPreferences preferences) {
        if (!UtilsMethod.checkUserOn()) {
            return;
        }
        DBHelper db = DBHelper.getInstance(ApplicationLoader.getContext());
        List<Long> journeyIds = new ArrayList<>();
        Cursor cursor = db.getAllJourneyIds();
        while (cursor.moveToNext()) {
            journeyIds.add(cursor.getLong(0));
        }
        cursor.close();
        for (long journeyId : journeyIds) {
            try {
                JSONArray travelData = new JSONArray();
                Cursor rows = db.getJourneyJsonData(journeyId);
                while (rows.moveToNext()) {
                    travelData.put(new JSONObject(rows.getString(rows.getColumnIndex("journey_object"))));
                }
                rows.close();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("journeyId", journeyId);
                jsonObject.put("travelData", travelData);
                if (post("journey/add", jsonObject, preferences) != 200) {
                    return;
                }
                db.deleteJourneyDataTable(journeyId);
            } catch (Exception e) {
                ApplicationLoader.trackException(e);
                return;
            }
        }
    }

    /**
     * The step counter's total since boot at its last event; -1 until the first event, which only
     * sets the mark, so steps are counted while this service runs.
     */
    private float stepTotal = -1;

    private final SensorEventListener stepListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            final int steps = stepTotal < 0 || event.values[0] < stepTotal ? 0 : (int) (event.values[0] - stepTotal);
            stepTotal = event.values[0];
            executorService.submit(new Runnable() {
                @Override
                public void run() {
                    countSteps(steps);
                }
            });
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    /**
     * Listens to the phone's step counter, if it has one, with its events batched up to a minute.
     */
    private void registerStepCounter() {
        SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        Sensor stepCounter = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        if (stepCounter != null) {
            sensorManager.registerListener(stepListener, stepCounter, SensorManager.SENSOR_DELAY_NORMAL, 60000000);
        }
    }

    /**
     * Runs on the worker: adds the steps to today's count in "stepCount" (a new day starts at 0
     * once "todayEndTime" has passed, and moves it on), tells the step screen and sends the count.
     */
    private void countSteps(int steps) {
        long now = System.currentTimeMillis();
        int count = preferences.getInt("stepCount", 0);
        if (now > preferences.getLong("todayEndTime", 0)) {
            count = 0;
            ApplicationLoader.editSharedLong("todayEndTime", UtilsMethod.atEndOfDay(new java.util.Date(now)));
        }
        ApplicationLoader.editSharedInt("stepCount", count + steps);
        CallbacksForSteps screen = callbacksForSteps;
        if (screen != null)
            screen.refreshList();
        setStepsUpdate(preferences.getString("groupGid", ""), preferences, DBHelper.getInstance(this));
    }

    /**
     * Sends the user's own step count for the circle's current step activity and tells the step
     * screens. It blocks: StepActivity calls it from its background task.
     */
    public static void setStepsUpdate(String gid, SharedPreferences preferences, DBHelper db) {
        long activityId = 0;
        int goal = 0;
        Cursor cursor = db.getStep(gid);
        if (cursor.moveToFirst()) {
            activityId = cursor.getLong(cursor.getColumnIndex("step_activity_id"));
            goal = cursor.getInt(cursor.getColumnIndex("step_goal"));
        }
        cursor.close();
        if (activityId == 0 || preferences.getString("uid", "").isEmpty()) {
            return;
        }
        try {
            if (goal == 0) {
                // A circle without a goal gets the default one, or StepActivity asks again without end.
                post("group/activity/update", new JSONObject().put("gid", gid).put("activityType", 1).put("activityId", activityId)
                        .put("startTime", UtilsMethod.atStartOfDay(new java.util.Date())).put("goal", DEFAULT_STEP_GOAL), preferences);
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("gid", gid);
            jsonObject.put("activityId", activityId);
            jsonObject.put("stepCount", preferences.getInt("stepCount", 0));
            jsonObject.put("time", System.currentTimeMillis());
            if (post("activity/step", jsonObject, preferences) == 200) {
                CallbacksForSteps steps = callbacksForSteps;
                if (steps != null)
                    steps.refreshList();
                CallbacksForStepsDaily stepsDaily = callbacksForStepsDaily;
                if (stepsDaily != null)
                    stepsDaily.refreshList();
            }
        } catch (Exception e) {
            ApplicationLoader.trackException(e);
        }
    }

    /**
     * Posts JSON with the user's uid and appId headers and returns the status, or -1 when the call
     * fails. A 401 sends the user to the login screen.
     */
    private static int post(String path, JSONObject jsonObject, SharedPreferences preferences) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        Request request = new Request.Builder()
                .url(ApplicationLoader.getLink() + path)
                .addHeader("Content-Type", "application/json")
                .addHeader("uid", preferences.getString("uid", ""))
                .addHeader("appId", preferences.getString("appId", ""))
                .post(body)
                .build();
        try {
            Response response = client.newCall(request).execute();
            int code = response.code();
            response.close();
            if (code == 401) {
                UtilsMethod.goLoginScreen(ApplicationLoader.getContext());
            }
            return code;
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
    }

    public static float getDistanceBetweenTwoLocation(double latitude1, double longitude1, double latitude2, double longitude2) {
        float[] results = new float[1];
        Location.distanceBetween(latitude1, longitude1, latitude2, longitude2, results);
        return results[0];
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * Location is back: the location-off notice may be shown again the next time it goes off.
     */
    @Override
    public void onProviderEnabled(String provider) {
        ConstantProvider.locationPermissionService.set(false);
        cancelNotificationParticular(this, LOCATION_OFF_ID);
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    // Registration by the bound screens; null unregisters.

    public void setCallbacksForFamily(CallbacksForFamily callbacks) {
        callbacksForFamily = callbacks;
    }

    public void setCallbacksForUserHomeScreen(CallbacksForUserHomeScreen callbacks) {
        callbacksForUserHomeScreen = callbacks;
    }

    public void setCallbacksHighImage(CallbacksForHigh callbacks) {
        callbacksForHigh = callbacks;
    }

    public void setCallbacksSteps(CallbacksForSteps callbacks) {
        callbacksForSteps = callbacks;
    }

    public void setCallbacksForStepsDaily(CallbacksForStepsDaily callbacks) {
        callbacksForStepsDaily = callbacks;
    }

    // Hand-ons to the registered screens; each does nothing when no screen is registered.

    public static void refreshCircleOn(String uid, boolean isCircleOn) {
        CallbacksForFamily callbacks = callbacksForFamily;
        if (callbacks != null)
            callbacks.refreshCircleOn(uid, isCircleOn);
    }

    public static void refreshGetOut() {
        CallbacksForFamily callbacks = callbacksForFamily;
        if (callbacks != null)
            callbacks.refreshGetOut();
    }

    public static void refreshMember() {
        CallbacksForFamily callbacks = callbacksForFamily;
        if (callbacks != null)
            callbacks.refreshMember(true);
    }

    public static void refreshOwn(double latitude, double longitude, String locationName, boolean isPermissionOnly, boolean isOwnUpdate, int movingType) {
        CallbacksForFamily callbacks = callbacksForFamily;
        if (callbacks != null)
            callbacks.refreshOwn(latitude, longitude, locationName, isPermissionOnly, isOwnUpdate, movingType);
    }

    public static void refreshFamily(int locationPermission, int batteryState, int batteryLevel, String locationName, double latitude, double longitude, String uid, long locationUpdateTime, boolean updatePermission, boolean updateBatteryState, boolean updateBatteryLevel, boolean updateLocationName, boolean updateLatitude, boolean updateLongitude, int movingType) {
        CallbacksForFamily callbacks = callbacksForFamily;
        if (callbacks != null)
            callbacks.refreshMapView(locationPermission, batteryState, batteryLevel, locationName, latitude, longitude, uid, locationUpdateTime, updatePermission, updateBatteryState, updateBatteryLevel, updateLocationName, updateLatitude, updateLongitude, movingType);
    }

    public static void refreshOwnUserHomeScreen(double latitude, double longitude, long time, String address, String uid, boolean update, boolean updateLng, boolean locationChanged, int movingType) {
        CallbacksForUserHomeScreen callbacks = callbacksForUserHomeScreen;
        if (callbacks != null)
            callbacks.refreshOwn(latitude, longitude, time, address, uid, update, updateLng, locationChanged, movingType);
    }

    public static void refreshLocationPermission() {
        CallbacksForFamily family = callbacksForFamily;
        if (family != null)
            family.refreshLocationOff();
        CallbacksForUserHomeScreen userHomeScreen = callbacksForUserHomeScreen;
        if (userHomeScreen != null)
            userHomeScreen.refreshLocationOff();
    }

    public static void refreshHighImage() {
        CallbacksForHigh callbacks = callbacksForHigh;
        if (callbacks != null)
            callbacks.refreshHighImage();
    }

    /**
     * No screen in the app registers for e-mail changes; the new state is in the prefs and the DB.
     */
    public static void refreshEmail() {
    }

    // Notifications, on the channel MyInstanceIDListenerService uses.

    private static Notification buildNotification(int id, String text, Intent intent) {
        Context context = ApplicationLoader.getContext();
        String channelId = context.getString(R.string.default_notification_channel_id);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(channelId, "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        return new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.app_logo_small)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setColor(0xFF0277BD)
                .setContentIntent(PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT))
                .build();
    }

    private static void notify(int id, Notification notification) {
        NotificationManager notificationManager = (NotificationManager) ApplicationLoader.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null)
            notificationManager.notify(id, notification);
    }

    private static Notification permanentNotification() {
        Intent intent = new Intent(ApplicationLoader.getContext(), FamilyHomeScreen.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Notification notification = buildNotification(PERMANENT_ID, ApplicationLoader.getContext().getString(R.string.feedbackTitle), intent);
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        return notification;
    }

    public static void makePermanentNotification() {
        notify(PERMANENT_ID, permanentNotification());
    }

    /**
     * Location is off: the notice opens the location settings.
     */
    public static void makeNotification() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        Notification notification = buildNotification(LOCATION_OFF_ID, ApplicationLoader.getContext().getString(R.string.popupLocationMsg), intent);
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notify(LOCATION_OFF_ID, notification);
    }

    /**
     * A newer app version is required: the notice opens the app's store page.
     */
    public static void makeNotificationUpadte() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + ApplicationLoader.getContext().getPackageName()));
        Notification notification = buildNotification(UPDATE_ID, ApplicationLoader.getContext().getString(R.string.updateMsg), intent);
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notify(UPDATE_ID, notification);
    }

    public static void cancelNotificationParticular(Context context, int id) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null)
            notificationManager.cancel(id);
    }

    public static void cancelNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null)
            notificationManager.cancelAll();
    }
}
