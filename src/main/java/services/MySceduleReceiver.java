/*
 * On each broadcast, starts the tracker service and the activity detection service if either is
 * not already running. On API 26 and above each start is a foreground start wrapped in a try, so a
 * refused start is only printed and the second service is still checked. Older versions use a
 * plain startService.
 */
package services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.pelderen.familylocator.DetectedActivitiesIntentService;

import utils.ApplicationLoader;

public class MySceduleReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {


        if (!(DetectedActivitiesIntentService.isMyServiceRunning(TrackerService.class,context))) {


            Intent intent2 = new Intent(ApplicationLoader.applicationContext, TrackerService.class);
            // The intent is built on the application context, but this path starts it from the
            // context passed to the receiver.
            if (Build.VERSION.SDK_INT >= 26) {
                try
                {
                    ContextCompat.startForegroundService(context,intent2);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                ApplicationLoader.getContext().startService(intent2);
            }
        }
        // Checked independently of the first service, so one broadcast may start both.
        if (!(DetectedActivitiesIntentService.isMyServiceRunning(DetectedActivitiesIntentService.class,context))) {


            Intent intent2 = new Intent(ApplicationLoader.applicationContext, DetectedActivitiesIntentService.class);
            if (Build.VERSION.SDK_INT >= 26) {
                try
                {
                    ContextCompat.startForegroundService(context,intent2);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                context.startService(intent2);
            }
        }
    }
}
