/*
 * Receives activity-recognition transition results and stores, through ApplicationLoader's shared
 * settings, the latest transition type, the time it was read and a coarse activity code: 0 still,
 * 1 walking or running, 2 in a vehicle. After storing, if location services are off and the
 * once-only flag in ConstantProvider is clear, it posts a tracker notification for a verified user
 * with tracking on and sets that flag. On Android O and later, onCreate, onStart and
 * onStartCommand each call setNotifi, which enters the foreground with a notification and leaves
 * it straight away; any error there is swallowed.
 */
package com.pelderen.familylocator;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.location.ActivityTransitionEvent;
import com.google.android.gms.location.ActivityTransitionResult;
import com.google.android.gms.location.DetectedActivity;

import services.TrackerService;

import utils.ApplicationLoader;
import utils.ConstantProvider;
import utils.UtilsMethod;

public class DetectedActivitiesIntentService extends IntentService {

    private static final String TAG = "DetectedActivitiesIS";
    private SharedPreferences preferences;

    /**
     * Preferences are read through the application context because a service's own context is not
     * attached yet when its constructor runs.
     */
    public DetectedActivitiesIntentService() {
        super(TAG);
        preferences = ApplicationLoader.applicationContext.getSharedPreferences("TrackerConfiq", Context.MODE_PRIVATE);
    }

    /**
     * Returns true when a running service reported by ActivityManager has exactly the given class
     * name; null arguments, a missing manager or any exception give false.
     */
    public static boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
        if (serviceClass != null && context != null) {
            try {
                ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                if (manager != null) {
                    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                        if (serviceClass.getName().equals(service.service.getClassName())) {
                            return true;
                        }
                    }
                }
            } catch (Exception e) {
                ApplicationLoader.trackException(e);
            }
        }
        return false;
    }

    /**
     * Builds the notification and, on Android O and later, creates its channel before
     * startForeground uses it, then removes the notification again with stopForeground(true).
     */
    private void setNotifi() {
        String id = ApplicationLoader.getContext().getString(R.string.default_notification_channel_id);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ApplicationLoader.getContext(), id);


        mBuilder.setSmallIcon(R.drawable.app_logo_small);

        mBuilder.setLargeIcon(BitmapFactory.decodeResource(ApplicationLoader.getContext().getResources(), R.mipmap.app_logo));

        mBuilder.setContentTitle(ApplicationLoader.getContext().getString(R.string.app_name));

        mBuilder.setContentText("Vind running");
        mBuilder.setColor(0xFF0277BD);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
        }


        NotificationManager notificationManager = (NotificationManager) ApplicationLoader.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder.setVibrate(new long[]{500, 500});
        mBuilder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
        // The current time, cut to an int, serves as the PendingIntent request code.
        int m = (int) System.currentTimeMillis();
        Intent intent = new Intent(ApplicationLoader.getContext(), HomeActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing HomeActivity and drops activities above it
        // instead of stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_SINGLE_TOP);
        mBuilder.setContentIntent(PendingIntent.getActivity(ApplicationLoader.getContext(), m, intent, 0));
        mBuilder.setAutoCancel(true);

        if (notificationManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            NotificationChannel notificationChannel = new NotificationChannel(id, "Channel human readable title", importance);

            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.setShowBadge(true);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        startForeground(122, mBuilder.build());
        stopForeground(true);

    }

    @Override
    public void onCreate() {
        // Runs setNotifi before super.onCreate; failures are ignored so the service still starts.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                setNotifi();
            }catch (Exception e){

            }
        }
        super.onCreate();
    }

    @Override
    public void onDestroy() {


        super.onDestroy();
    }

    /**
     * Runs on the IntentService worker thread; intents without transition results are ignored.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent == null) {
            return;
        }


        if (ActivityTransitionResult.hasResult(intent)) {
            ActivityTransitionResult result = ActivityTransitionResult.extractResult(intent);
            if (result == null) {
                return;
            }

            // Each event overwrites the same keys, so the last one wins: events walking then
            // vehicle leave currentActivity at 2. Types other than still, vehicle, running and
            // walking update the type and time but keep the previous code.
            for (ActivityTransitionEvent event : result.getTransitionEvents()) {
                ApplicationLoader.editSharedInt("currentActivityType", event.getTransitionType());
                ApplicationLoader.editSharedLong("activityFetchTime", System.currentTimeMillis());
                if (event.getActivityType() == DetectedActivity.STILL) {
                    ApplicationLoader.editSharedInt("currentActivity", 0);
                } else if (event.getActivityType() == DetectedActivity.IN_VEHICLE) {
                    ApplicationLoader.editSharedInt("currentActivity", 2);
                }else if((event.getActivityType() == DetectedActivity.RUNNING ||event.getActivityType()==DetectedActivity.WALKING)){
                    ApplicationLoader.editSharedInt("currentActivity", 1);
                }
            }

            // With location services off and the flag clear, the notification needs a verified
            // profile, inserted user data, tracking on (default true) and a non-empty uid; setting
            // the flag afterwards stops later intents from repeating it while it stays set.
            if (!UtilsMethod.isLocationServicesAvailable(ApplicationLoader.getContext()) && !ConstantProvider.locationPermissionService.get()) {
                if (preferences.getString("profileVerified", "").equals("profileverified")
                        && preferences.getBoolean("user_data_successfully_inserted", false)
                        && preferences.getBoolean("pref_circleOn", true) && !preferences.getString("uid", "").isEmpty()) {
                    TrackerService.makeNotification();
                    ConstantProvider.locationPermissionService.set(true);
                }

            }

        }
    }

    @Override
    public void onStart(@Nullable Intent intent, int startId) {
        super.onStart(intent, startId);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                setNotifi();
            }catch (Exception e){

            }
        }
    }

    /**
     * Sets up the notification again on each start request, then defers to IntentService, which
     * queues the intent for onHandleIntent.
     */
    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                setNotifi();
            }catch (Exception e){

            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
