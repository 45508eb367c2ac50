/*
 * Handles Firebase Cloud Messaging data pushes. onMessageReceived turns the data map into a
 * JSONObject and dispatches on its "type" value. Each case writes the pushed fields through
 * DBHelper and into the ContactsLoaderDB maps, calls TrackerService refresh hooks, and may raise a
 * notification. Every notification builder gates on UtilsMethod.checkUserOn() and builds on the
 * default channel; most attach a PendingIntent for a screen to open. Each posts under the fixed id
 * 2 or under a per-member id from ApplicationLoader.loadMap(). GetUserDetails refetches a member's
 * profile off the delivery thread and writes it into the user, phone and photo tables. Background
 * work shares one static cached thread pool.
 */
package services;

import DataTypes.BlockData;
import DataTypes.FetchDataForCountryCode;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.pelderen.familylocator.BusinessDetailsActivity;
import com.pelderen.familylocator.ChatViewActivity;
import com.pelderen.familylocator.MainActivity;
import com.pelderen.familylocator.PendingRequestActivity;
import com.pelderen.familylocator.R;
import com.pelderen.familylocator.UserDetailsActivity;
import com.pelderen.familylocator.ViewEnquiryActivity;
import com.pelderen.familylocator.ViewProfileActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import velveVik.ContactsLoaderDB;
import velveVik.Phone;
import velveVik.Photo;
import velveVik.UidDataClass;
import velveVik.UserDetails;

import database.DBHelper;

import enums.ContactColor;

import family.CheckinActivity;
import family.FamilyHomeScreen;
import family.GetEmergencyActivity;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.ApplicationLoader;
import utils.ConstantProvider;
import utils.UtilsMethod;

public class MyInstanceIDListenerService extends FirebaseMessagingService {
    /**
     * Shared by every instance and every push, so tasks submitted by different messages can run at
     * the same time. A cached pool starts a thread when none is idle and reuses idle ones, so a
     * submission is never queued behind another.
     */
    private static final ExecutorService executorService = Executors.newCachedThreadPool();

    /**
     * Posts "Joined <groupName> circle" titled with the member's name. It returns silently when
     * checkUserOn() is false or when either argument is null or empty. Any exception goes to
     * trackException. It is static, so callers need no service instance; the memberJoined case
     * calls it only when the push carries a msg field.
     */
    public static void addCircleMember(String name, String groupName)
    {
        if (!UtilsMethod.checkUserOn())
            return;
        if (name!=null&&!name.isEmpty()&&groupName!=null&&!groupName.isEmpty()){
            try {
                NotificationCompat.Builder mBuilder;
                // The same channel id is used for the builder and for the channel created below,
                // so on Android O and later the notification always lands on a channel that
                // exists.
                String ChannelId = ApplicationLoader.getContext().getString(R.string.default_notification_channel_id);

                mBuilder = new NotificationCompat.Builder(ApplicationLoader.getContext(), ChannelId)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText("Joined "+groupName+" circle"))
                        .setSmallIcon(R.drawable.app_logo_small)
                        .setLargeIcon(BitmapFactory.decodeResource(ApplicationLoader.getContext().getResources(),
                                R.drawable.noti_member))
                        .setContentTitle(name)
                        .setContentText("Joined "+groupName+" circle")
                        .setColor(0xFF0277BD);

                // PRIORITY_HIGH affects how the notification is shown before Android O; from O on
                // the channel's importance governs that, so this value only matters on older
                // releases.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mBuilder.setPriority(Notification.PRIORITY_HIGH);
                }
                NotificationManager mNotificationManager = (NotificationManager) ApplicationLoader.getContext()
                        .getSystemService(Context.NOTIFICATION_SERVICE);

                // The pattern is in milliseconds: the first 500 is the wait before vibrating and
                // the second 500 is how long it vibrates, so the device gives one half-second buzz
                // after a half-second pause.
                long[] v = {500, 500};
                mBuilder.setVibrate(v);
                // DEFAULT_NOTIFICATION_URI is the sound the user picked for notifications; on
                // Android O and later the channel's own sound setting takes over from this builder
                // value.
                Uri alarmSound = Settings.System.DEFAULT_NOTIFICATION_URI;
                mBuilder.setSound(alarmSound);

                // Truncating the millisecond clock to int gives a request code that differs
                // between calls made in different milliseconds. With flags 0,
                // PendingIntent.getActivity would otherwise hand back an earlier PendingIntent
                // whose intent matches apart from its extras.
                int uniqueInt = (int) System.currentTimeMillis();
                Intent iLaunchMain;

                iLaunchMain = new Intent(ApplicationLoader.getContext(), FamilyHomeScreen.class);
                iLaunchMain.putExtra("notification",true);
                // CLEAR_TOP together with SINGLE_TOP reuses a FamilyHomeScreen already on the task
                // stack, closes the screens above it and delivers the intent to that instance
                // instead of starting a second copy.
                iLaunchMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP);
                PendingIntent pCamIntent = PendingIntent.getActivity(ApplicationLoader.getContext(),
                        uniqueInt, iLaunchMain, 0);
                mBuilder.setContentIntent(pCamIntent);
                // Auto-cancel removes the notification from the shade once the user taps it.
                mBuilder.setAutoCancel(true);

                if (mNotificationManager != null) {

                    // Channels exist only from Android O. createNotificationChannel runs on every
                    // post; for a channel id that already exists it does not change the
                    // importance, so IMPORTANCE_DEFAULT only applies when the channel is first
                    // made.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        NotificationChannel mChannel = new NotificationChannel(ChannelId, "Channel human readable title",
                                NotificationManager.IMPORTANCE_DEFAULT);
                        mNotificationManager.createNotificationChannel(mChannel);
                    }
                    // Id 2 is shared by every builder here that uses it, so a new notice replaces
                    // whichever of those is showing instead of stacking beside it.
                    mNotificationManager.notify(2, mBuilder.build());
                }

            } catch (Exception e) {
                // Any exception raised while building or posting is reported and swallowed, so the
                // caller never sees it and nothing is shown.
                ApplicationLoader.trackException(e);
            }
        }
    }

    /**
     * Posts a "Low Battery" notice whose body and expanded text are the given text, opening
     * FamilyHomeScreen on tap. It uses the same gate, sound, vibration and fixed id 2 as
     * addCircleMember.
     */
    public static void makeBatteryAlert(String text) {
        if (!UtilsMethod.checkUserOn())
            return;
        try {
            NotificationCompat.Builder mBuilder;
            String ChannelId = ApplicationLoader.getContext().getString(R.string.default_notification_channel_id);

            mBuilder = new NotificationCompat.Builder(ApplicationLoader.getContext(), ChannelId)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                    .setSmallIcon(R.drawable.app_logo_small)
                    .setLargeIcon(BitmapFactory.decodeResource(ApplicationLoader.getContext().getResources(),
                            R.drawable.noti_battery))
                    .setContentTitle("Low Battery")
                    .setContentText(text)
                    .setColor(0xFF0277BD);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mBuilder.setPriority(Notification.PRIORITY_HIGH);
            }
            NotificationManager mNotificationManager = (NotificationManager) ApplicationLoader.getContext()
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            long[] v = {500, 500};
            mBuilder.setVibrate(v);
            Uri alarmSound = Settings.System.DEFAULT_NOTIFICATION_URI;
            mBuilder.setSound(alarmSound);

            int uniqueInt = (int) System.currentTimeMillis();
            Intent iLaunchMain;

            iLaunchMain = new Intent(ApplicationLoader.getContext(), FamilyHomeScreen.class);
            iLaunchMain.putExtra("notification",true);
            iLaunchMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pCamIntent = PendingIntent.getActivity(ApplicationLoader.getContext(),
                    uniqueInt, iLaunchMain, 0);
            mBuilder.setContentIntent(pCamIntent);
            mBuilder.setAutoCancel(true);

            if (mNotificationManager != null) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel mChannel = new NotificationChannel(ChannelId, "Channel human readable title",
                            NotificationManager.IMPORTANCE_DEFAULT);
                    mNotificationManager.createNotificationChannel(mChannel);
                }
                mNotificationManager.notify(2, mBuilder.build());
            }

        } catch (Exception e) {
            ApplicationLoader.trackException(e);
        }
    }

    /**
     * Notifies that the member uid checked in to place. A tap opens CheckinActivity with the
     * place's coordinates, name, address and the uid as extras. Nothing is posted unless uid has
     * an entry in ApplicationLoader.loadMap(). That entry's integer becomes the notification id,
     * so a new check-in replaces that member's previous per-member notice.
     */
    public static void makeCheckInActivity(String uid,double lat,double lng,String address,String place,String name) {
        if (!UtilsMethod.checkUserOn())
            return;
        try {
            // The map is loaded on every call. The containsKey check ends the method before any
            // builder work, and it also ensures that smap.get(uid) in notify below has a value to
            // unbox instead of null.
            Map<String,Integer> smap=ApplicationLoader.loadMap();
            if (!smap.containsKey(uid))
                return;
            NotificationCompat.Builder mBuilder;

            String ChannelId = ApplicationLoader.getContext().getString(R.string.default_notification_channel_id);

            mBuilder = new NotificationCompat.Builder(ApplicationLoader.getContext(),ChannelId)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText("Checked in to "+place))
                    .setSmallIcon(R.drawable.app_logo_small)
                    .setLargeIcon(BitmapFactory.decodeResource(ApplicationLoader.getContext().getResources(),
                            R.drawable.noti_checkin))
                    .setContentTitle(name)
                    .setContentText("Checked in to "+place)
                    .setColor(0xFF0277BD);

            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
                mBuilder.setPriority(Notification.PRIORITY_HIGH);
            }
            NotificationManager mNotificationManager=null;
            mNotificationManager = (NotificationManager) ApplicationLoader.getContext()
                    .getSystemService(ApplicationLoader.getContext().NOTIFICATION_SERVICE);

            long[] v = {500,500};
            mBuilder.setVibrate(v);
            Uri alarmSound=Settings.System.DEFAULT_NOTIFICATION_URI;
            mBuilder.setSound(alarmSound);

            // The millisecond-based request code keeps the PendingIntents of different check-ins
            // apart, so each tap opens CheckinActivity with its own latitude, longitude and place
            // extras rather than those of an earlier check-in.
            int ID_BIG_NOTIFICATION = (int)System.currentTimeMillis();
            Intent iLaunchMain=null;

            // CheckinActivity reads the place from these extras. isNotification is set to true
            // alongside them.
            iLaunchMain=new Intent(ApplicationLoader.getContext(),CheckinActivity.class );
            iLaunchMain.putExtra("isNotification",true);
            iLaunchMain.putExtra("latitude", lat);
            iLaunchMain.putExtra("longitude", lng);
            iLaunchMain.putExtra("placeName", place);
            iLaunchMain.putExtra("placeAddress", address);
            iLaunchMain.putExtra("uid", uid);


            iLaunchMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pCamIntent = PendingIntent.getActivity(ApplicationLoader.getContext(),   ID_BIG_NOTIFICATION, iLaunchMain, 0);
            mBuilder.setContentIntent(pCamIntent);

            mBuilder.setAutoCancel(true);



            if(mNotificationManager!=null) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel mChannel = new NotificationChannel(ChannelId, "Channel human readable title",
                            NotificationManager.IMPORTANCE_DEFAULT);
                    mNotificationManager.createNotificationChannel(mChannel);
                }
                // The per-member id from the loaded map is shared by the check-in, drive,
                // emergency and place builders, so for one uid each of these replaces the last.
                mNotificationManager.notify(smap.get(uid), mBuilder.build());
            }
        } catch (Exception e) {
            ApplicationLoader.trackException(e);
        }
    }

    /**
     * One builder serves three alerts chosen by msg. "completedDrive" shows distance and top
     * speed, "journeyStarted" shows a trip-start line, and any other value shows a low-battery
     * line that reads speed as a battery percentage. It is gated on checkUserOn() and on uid
     * having a per-member id; a tap opens FamilyHomeScreen.
     */
    public static void makeCompleteDriveActivity(String uid, String msg,String userName,int speed,double distance) {
        if (!UtilsMethod.checkUserOn())
            return;
        try {
            Map<String,Integer> smap=ApplicationLoader.loadMap();
            if (!smap.containsKey(uid))
                return;
            NotificationCompat.Builder mBuilder;

            String ChannelId = ApplicationLoader.getContext().getString(R.string.default_notification_channel_id);
            // Every branch below assigns message, so the content text set after the branches
            // always matches the expanded text of the chosen branch.
            String message="";
            mBuilder = new NotificationCompat.Builder(ApplicationLoader.getContext(), ChannelId)
                    .setSmallIcon(R.drawable.app_logo_small);

            // Example: distance 12.5 and speed 80 give "Distance: 12.5 km | Top speed: 80 km/h"
            // under the title "<userName> completed a trip.". The double is concatenated as it is,
            // so 12.0 prints as "12.0".
            if(msg.equals("completedDrive")) {
                message="Distance: "+distance+" km | Top speed: "+speed+" km/h";
                mBuilder.setLargeIcon(BitmapFactory.decodeResource(ApplicationLoader.getContext().getResources(),
                                R.drawable.noti_trip_end))
                                .setContentTitle(userName+" completed a trip.")
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message));
            }
            else if(msg.equals("journeyStarted")){
                message="Started a trip";
                mBuilder.setLargeIcon(BitmapFactory.decodeResource(ApplicationLoader.getContext().getResources(),
                        R.drawable.noti_journey))
                        .setContentTitle(userName)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message));
            }
            else{
                // This fallback branch is used by the batteryAlert push, which passes batteryLevel
                // in the speed parameter. Speed 15 gives "Only 15% remaining, ask them to charge"
                // under the title "<userName> has low battery". Any unrecognised msg value also
                // lands here.
                message="Only "+speed+"% remaining, ask them to charge";
                mBuilder.setLargeIcon(BitmapFactory.decodeResource(ApplicationLoader.getContext().getResources(),
                        R.drawable.noti_battery))
                        .setContentTitle(userName+" has low battery")
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message));
            }
            // Set after the branches so it covers all three; each branch has already set its own
            // title and expanded text.
            mBuilder.setContentText(message);
                mBuilder.setColor(0xFF0277BD);
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
                mBuilder.setPriority(Notification.PRIORITY_HIGH);
            }
            NotificationManager mNotificationManager=null;
            mNotificationManager = (NotificationManager) ApplicationLoader.getContext()
                    .getSystemService(ApplicationLoader.getContext().NOTIFICATION_SERVICE);

            long[] v = {500,500};
            mBuilder.setVibrate(v);
            Uri alarmSound=Settings.System.DEFAULT_NOTIFICATION_URI;
            mBuilder.setSound(alarmSound);

                int ID_BIG_NOTIFICATION = (int)System.currentTimeMillis();
                Intent iLaunchMain=null;

                iLaunchMain=new Intent(ApplicationLoader.getContext(),FamilyHomeScreen.class );
                iLaunchMain.putExtra("notification",true);
                iLaunchMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP);
                PendingIntent pCamIntent = PendingIntent.getActivity(ApplicationLoader.getContext(),   ID_BIG_NOTIFICATION, iLaunchMain, 0);
                mBuilder.setContentIntent(pCamIntent);

                mBuilder.setAutoCancel(true);


            if(mNotificationManager!=null) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel mChannel = new NotificationChannel(ChannelId, "Channel human readable title",
                            NotificationManager.IMPORTANCE_DEFAULT);
                    mNotificationManager.createNotificationChannel(mChannel);
                }
                // Posts under the member's id from the map, replacing that member's previous
                // check-in, drive, emergency or place notice.
                mNotificationManager.notify(smap.get(uid), mBuilder.build());
            }
        } catch (Exception e) {
            ApplicationLoader.trackException(e);
        }
    }

    /**
     * Raises an "Emergency Alert" for a member with up to three actions: a call action, directions
     * from this device's last stored position to the alert location, and a call to the member when
     * a local phone row has their uid. The message text is "<uname> asked for your help".
     */
    public static void makeEmergencyMsg(String uname,String uid,String locationName, double destLatitude, double destLongitude) {
        if (!UtilsMethod.checkUserOn())
            return;
        SharedPreferences pref = ApplicationLoader.applicationContext.getSharedPreferences("TrackerConfiq", 0); // 0 - for private mode

        DBHelper myDbHelper = DBHelper.getInstance(ApplicationLoader.getContext());
        // This lookup runs before the try block, so a database failure here reaches the handler in
        // onMessageReceived instead of this method's catch. With no row, phone stays empty and the
        // member-call action is left out.
        Cursor cursor = myDbHelper.getPhoneDataByUid(uid);
        String phone="";
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            phone = cursor.getString(cursor.getColumnIndex("phone"));
        }
        cursor.close();
        // Both coordinates are stored as strings and default to "0", so the directions start from
        // 0,0 until this device has saved a position.
        final String currentLatitude=pref.getString("currentLatitude", "0");
        final String currentLongitude=pref.getString("currentLongitude", "0");
        try {
            Map<String,Integer> smap=ApplicationLoader.loadMap();
            // As in the other per-member builders, a uid without an id in the loaded map posts
            // nothing. The phone query and preference reads above have already run by then.
            if (!smap.containsKey(uid))
                return;
            NotificationCompat.Builder mBuilder;

            String ChannelId = ApplicationLoader.getContext().getString(R.string.default_notification_channel_id);

            mBuilder = new NotificationCompat.Builder(ApplicationLoader.getContext(), ChannelId)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(uname+" asked for your help"))
                    .setSmallIcon(R.drawable.app_logo_small)
                    .setLargeIcon(BitmapFactory.decodeResource(ApplicationLoader.getContext().getResources(),
                            R.drawable.noti_emergency))
                    .setContentTitle("Emergency Alert")
                    .setContentText(uname+" asked for your help")
                    .setColor(0xFF0277BD);

                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
                    mBuilder.setPriority(Notification.PRIORITY_HIGH);
                }
                NotificationManager mNotificationManager=null;
                mNotificationManager = (NotificationManager) ApplicationLoader.getContext()
                        .getSystemService(ApplicationLoader.getContext().NOTIFICATION_SERVICE);

                long[] v = {500,500};
                mBuilder.setVibrate(v);

                String telUri = "tel:100";
                // ACTION_CALL dials directly instead of opening the dialer, and it needs the
                // CALL_PHONE permission on the device when the action is used.
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse(telUri));
                // Each of the three action PendingIntents uses request code 0. They still stay
                // distinct because their intents differ in action or data, which PendingIntent
                // matching compares, unlike extras.
                PendingIntent pending2 = PendingIntent.getActivity(ApplicationLoader.getContext(), 0, intent, 0);
                mBuilder.addAction(R.drawable.view_trans, "Call 100", pending2);

                // Example: stored position "0","0" and destination 1.5, 2.25 give saddr=0,0 and
                // daddr=1.5,2.25 in the maps directions URI, opened with ACTION_VIEW.
                Intent intent1 = new Intent(
                        android.content.Intent.ACTION_VIEW,
                        Uri.parse("http://maps.google.com/maps?saddr="
                                +currentLatitude+","+currentLongitude+"&daddr="
                                +destLatitude+","+destLongitude));
                PendingIntent pending = PendingIntent.getActivity(ApplicationLoader.getContext(), 0, intent1, 0);

                mBuilder.addAction(R.drawable.view_trans, "Direction", pending);
                // The member-call action is added only for a non-null, non-empty phone found in
                // the local phone table for uid.
                if(phone!=null && !phone.isEmpty()) {
                    String telUri1 = "tel:" + phone;
                    Intent intent2 = new Intent(Intent.ACTION_CALL);
                    intent2.setData(Uri.parse(telUri1));
                    PendingIntent pending1 = PendingIntent.getActivity(ApplicationLoader.getContext(), 0, intent2, 0);
                    mBuilder.addAction(R.drawable.view_trans, "Call", pending1);
                    mBuilder.setContentIntent(pending1);
                }

                Uri alarmSound=Settings.System.DEFAULT_NOTIFICATION_URI;
                mBuilder.setSound(alarmSound);

                int ID_BIG_NOTIFICATION = (int)System.currentTimeMillis();
                Intent iLaunchMain=null;

                iLaunchMain=new Intent(ApplicationLoader.getContext(), GetEmergencyActivity.class);

                iLaunchMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP);
                PendingIntent pCamIntent = PendingIntent.getActivity(ApplicationLoader.getContext(),   ID_BIG_NOTIFICATION, iLaunchMain, 0);
                mBuilder.setContentIntent(pCamIntent);

                mBuilder.setContentIntent(pending2);
                mBuilder.setContentIntent(pending);

                mBuilder.setAutoCancel(true);



                if(mNotificationManager!=null) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        NotificationChannel mChannel = new NotificationChannel(ChannelId, "Channel human readable title",
                                NotificationManager.IMPORTANCE_DEFAULT);
                        mNotificationManager.createNotificationChannel(mChannel);
                    }
                    // Posts under the member's per-member id, so an emergency notice replaces that
                    // member's earlier check-in, drive or place notice.
                    mNotificationManager.notify(smap.get(uid), mBuilder.build());
                }
        } catch (Exception e) {
            ApplicationLoader.trackException(e);
        }
    }

    /**
     * Shows text under the app name. A tap opens ViewEnquiryActivity with the "notification" extra
     * true. It posts under id 2 after the usual checkUserOn gate, and exceptions are reported and
     * swallowed.
     */
    public static void makeNotiActivity(String text) {
        if (!UtilsMethod.checkUserOn())
            return;
        try {
            NotificationCompat.Builder mBuilder;

            String ChannelId = ApplicationLoader.getContext().getString(R.string.default_notification_channel_id);

            mBuilder = new NotificationCompat.Builder(ApplicationLoader.getContext(), ChannelId)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                    .setSmallIcon(R.drawable.app_logo_small)
                    .setLargeIcon(BitmapFactory.decodeResource(ApplicationLoader.getContext().getResources(),
                            R.mipmap.app_logo))
                    .setContentTitle(ApplicationLoader.getContext().getString(R.string.app_name))
                    .setContentText(text)
                    .setColor(0xFF0277BD);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mBuilder.setPriority(Notification.PRIORITY_HIGH);
            }
            NotificationManager mNotificationManager = (NotificationManager) ApplicationLoader.getContext()
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            long[] v = {500, 500};
            mBuilder.setVibrate(v);
            Uri alarmSound = Settings.System.DEFAULT_NOTIFICATION_URI;
            mBuilder.setSound(alarmSound);

            int uniqueInt = (int) System.currentTimeMillis();
            Intent iLaunchMain;


                iLaunchMain = new Intent(ApplicationLoader.getContext(), ViewEnquiryActivity.class);
                iLaunchMain.putExtra("notification",true);
                iLaunchMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP);
                PendingIntent pCamIntent = PendingIntent.getActivity(ApplicationLoader.getContext(),
                        uniqueInt, iLaunchMain, 0);
                mBuilder.setContentIntent(pCamIntent);
                mBuilder.setAutoCancel(true);

            if (mNotificationManager != null) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel mChannel = new NotificationChannel(ChannelId, "Channel human readable title",
                            NotificationManager.IMPORTANCE_DEFAULT);
                    mNotificationManager.createNotificationChannel(mChannel);
                }
                mNotificationManager.notify(2, mBuilder.build());
            }

        } catch (Exception e) {
            ApplicationLoader.trackException(e);
        }
    }

    /**
     * Handles step-goal and speed notices chosen by msg. "activityUpdated" or "newActivity"
     * announce goal as the new goal for groupName. "goalAchieved" shows goal as a step count
     * titled with uname. Any other value is a speed alert built from speed. No content intent is
     * set, so the notice opens no screen; it always posts under id 2.
     */
    public static void makeNotificationMsg(String uname,String msg,int goal,String groupName,int speed) {
        if (!UtilsMethod.checkUserOn())
            return;
        try {
            NotificationCompat.Builder mBuilder;

            String ChannelId = ApplicationLoader.getContext().getString(R.string.default_notification_channel_id);
            String message="";
            // Only the small icon is set here; each branch supplies the large icon, title, content
            // text and expanded text.
            mBuilder = new NotificationCompat.Builder(ApplicationLoader.getContext(), ChannelId)

                    .setSmallIcon(R.drawable.app_logo_small);

            if(msg.equals("activityUpdated") || msg.equals("newActivity")) {
                // Example: goal 10000 and groupName "Home" give "10000 is new goal for Home" under
                // the title "New Steps Goal".
                message=goal+" is new goal for "+groupName;
                mBuilder.setLargeIcon(BitmapFactory.decodeResource(ApplicationLoader.getContext().getResources(),
                        R.drawable.noti_step_goal_set))
                        .setContentTitle("New Steps Goal")
                        .setContentText(message)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message));
            }
            else if(msg.equals("goalAchieved")) {
                message="Steps count: "+goal;
                mBuilder.setLargeIcon(BitmapFactory.decodeResource(ApplicationLoader.getContext().getResources(),
                        R.drawable.noti_step_achive))
                        .setContentTitle(uname+" achieved today's goal")
                        .setContentText(message)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message));
            }
            else{
                // Example: speed 95 gives "<uname> crossed high speed mark. Current speed: 95km/h"
                // under "Speed Alert". There is no space before km/h.
                message=uname+" crossed high speed mark. Current speed: "+speed+"km/h";
                mBuilder.setLargeIcon(BitmapFactory.decodeResource(ApplicationLoader.getContext().getResources(),
                        R.drawable.noti_speed))
                        .setContentTitle("Speed Alert")
                        .setContentText(message)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message));
            }

            mBuilder.setColor(0xFF0277BD);
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
                mBuilder.setPriority(Notification.PRIORITY_HIGH);
            }
            NotificationManager mNotificationManager=null;
            mNotificationManager = (NotificationManager) ApplicationLoader.getContext()
                    .getSystemService(ApplicationLoader.getContext().NOTIFICATION_SERVICE);

            long[] v = {500,500};
            mBuilder.setVibrate(v);
            Uri alarmSound=Settings.System.DEFAULT_NOTIFICATION_URI;
            mBuilder.setSound(alarmSound);

                mBuilder.setAutoCancel(true);

            if(mNotificationManager!=null) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel mChannel = new NotificationChannel(ChannelId, "Channel human readable title",
                            NotificationManager.IMPORTANCE_DEFAULT);
                    mNotificationManager.createNotificationChannel(mChannel);
                }
                // Id 2 is shared with the app-wide notices, so a step or speed notice replaces,
                // for example, a shutdown or enquiry notice that is still showing.
                mNotificationManager.notify(2, mBuilder.build());
            }
        } catch (Exception e) {
            ApplicationLoader.trackException(e);
        }
    }

    /**
     * Posts a notice of a member arriving at or leaving a saved place. msg "Arrive" gives "Arrived
     * at <placeName>" with the arrive icon; any other value gives "Left from <placeName>". The
     * title is uname. It requires a per-member id for uid and opens FamilyHomeScreen on tap.
     */
    public static void makePlaceArrivedAndLeaveActivity(String placeName, String uname, String uid,String msg) {
        if (!UtilsMethod.checkUserOn())
            return;
        try {
            Map<String,Integer> smap=ApplicationLoader.loadMap();
            if (!smap.containsKey(uid))
                return;
            NotificationCompat.Builder mBuilder;

            String ChannelId = ApplicationLoader.getContext().getString(R.string.default_notification_channel_id);
            String message="";
            mBuilder = new NotificationCompat.Builder(ApplicationLoader.getContext(), ChannelId)

                    .setSmallIcon(R.drawable.app_logo_small);

            if(msg.equals("Arrive")) {
                message="Arrived at "+placeName;
                mBuilder.setLargeIcon(BitmapFactory.decodeResource(ApplicationLoader.getContext().getResources(),
                        R.drawable.noti_arrive))
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message));
            }
            else{
                message="Left from "+placeName;
                mBuilder.setLargeIcon(BitmapFactory.decodeResource(ApplicationLoader.getContext().getResources(),
                        R.drawable.noti_left))
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message));
            }

            // Title and content text are set after the branch so both branches share them.
            mBuilder.setContentText(message);
            mBuilder.setContentTitle(uname);
            mBuilder.setColor(0xFF0277BD);
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
                mBuilder.setPriority(Notification.PRIORITY_HIGH);
            }
            NotificationManager mNotificationManager=null;
            mNotificationManager = (NotificationManager) ApplicationLoader.getContext()
                    .getSystemService(ApplicationLoader.getContext().NOTIFICATION_SERVICE);

            long[] v = {500,500};
            mBuilder.setVibrate(v);
            Uri alarmSound=Settings.System.DEFAULT_NOTIFICATION_URI;
            mBuilder.setSound(alarmSound);

                int ID_BIG_NOTIFICATION = (int)System.currentTimeMillis();
                Intent iLaunchMain=null;

                iLaunchMain=new Intent(ApplicationLoader.getContext(),FamilyHomeScreen.class );
                iLaunchMain.putExtra("notification",true);
                iLaunchMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP);
                PendingIntent pCamIntent = PendingIntent.getActivity(ApplicationLoader.getContext(),   ID_BIG_NOTIFICATION, iLaunchMain, 0);
                mBuilder.setContentIntent(pCamIntent);

                mBuilder.setAutoCancel(true);


            if(mNotificationManager!=null) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel mChannel = new NotificationChannel(ChannelId, "Channel human readable title",
                            NotificationManager.IMPORTANCE_DEFAULT);
                    mNotificationManager.createNotificationChannel(mChannel);
                }
                // Posts under the member's id, replacing that member's earlier per-member notice.
                mNotificationManager.notify(smap.get(uid), mBuilder.build());
            }
        } catch (Exception e) {
            ApplicationLoader.trackException(e);
        }
    }

    /**
     * Shows the text under the app name with no content intent, so it opens no screen. It posts
     * under id 2 and is triggered by the shutdown push with that push's msg value.
     */
    public static void makeNotificationForShutdown(String text) {
        if (!UtilsMethod.checkUserOn())
            return;
        try {
            NotificationCompat.Builder mBuilder;

            String ChannelId = ApplicationLoader.getContext().getString(R.string.default_notification_channel_id);

            mBuilder =
                    new NotificationCompat.Builder(ApplicationLoader.getContext(), ChannelId)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                            .setSmallIcon(R.drawable.app_logo_small)
                            .setLargeIcon(BitmapFactory.decodeResource(ApplicationLoader.getContext().getResources(),
                                    R.mipmap.app_logo))
                            .setContentTitle(ApplicationLoader.getContext().getString(R.string.app_name))
                            .setContentText(text)
                            .setColor(0xFF0277BD);

            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
                mBuilder.setPriority(Notification.PRIORITY_HIGH);
            }
            NotificationManager mNotificationManager=null;
            mNotificationManager = (NotificationManager) ApplicationLoader.getContext()
                    .getSystemService(ApplicationLoader.getContext().NOTIFICATION_SERVICE);

            long[] v = {500,500};
            mBuilder.setVibrate(v);
            Uri alarmSound=Settings.System.DEFAULT_NOTIFICATION_URI;
            mBuilder.setSound(alarmSound);

            mBuilder.setAutoCancel(true);



            if(mNotificationManager!=null) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel mChannel = new NotificationChannel(ChannelId, "Channel human readable title",
                            NotificationManager.IMPORTANCE_DEFAULT);
                    mNotificationManager.createNotificationChannel(mChannel);
                }
                mNotificationManager.notify(2, mBuilder.build());
            }
        } catch (Exception e) {
            ApplicationLoader.trackException(e);
        }
    }

    /**
     * The served firebase-messaging hands each new token here (it sends no INSTANCE_ID_EVENT).
     */
    @Override
    public void onNewToken(String token) {
        FirebaseIDService.storeToken(token);
    }

    /**
     * Runs for every data push. The string map becomes a JSONObject and "type" selects a case; an
     * absent or unknown type matches none, so nothing happens. All cases share one try, so a
     * missing required key or a database error stops the rest of that case and is reported through
     * trackException. Steps already done stay done. Profile fetches and photo downloads are handed
     * to executorService instead of running in this callback.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Fetched once per push for all cases; some cases fetch the same instance again under
        // another name.
        DBHelper myDbHelper = DBHelper.getInstance(ApplicationLoader.getContext());

        if (remoteMessage.getData() != null) {
            // The data map holds only strings, so every value here is text. Typed getters such as
            // getBoolean, getLong and getInt convert text like "true" or "1500", and they throw
            // when the key is missing or the text does not parse.
            JSONObject jsonObject = new JSONObject(remoteMessage.getData());

            try {

                Log.d("jsonObject", jsonObject + "");

                // optString returns "" for a missing type, and "" matches no case below.
                String msg = jsonObject.optString("type");
                switch (msg) {

                    // A contact has registered. The phone is linked to the server uid, a photo
                    // download is queued, a notice is raised if the contact has a local name, and
                    // a detail request is queued and fetched in the background. The in-memory maps
                    // are then pointed at the uid.
                    case "joined": {
                        String uid = jsonObject.optString("uid");
                        String phone = jsonObject.optString("phone");
                        // The uid is stored against the phone first; every read below looks rows
                        // up by uid, not by phone.
                        myDbHelper.updatePhoneUid( phone,uid);
                        if(uid!=null&&!uid.isEmpty())
                            myDbHelper.insertPhotoDownload(uid, 0);
                        String name = myDbHelper.getName(uid);

                        // Both ids stay 0 when no phone row carries this uid, and they flow on
                        // into the joined notice's extras and the uidMap entry below.
                        int phoneId = 0;
                        int userId = 0;
                        Cursor cursor = myDbHelper.getPhoneDataByUid(uid);
                        if (cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            phoneId = cursor.getInt(cursor.getColumnIndex("phone_id"));
                            userId = cursor.getInt(cursor.getColumnIndex("id"));
                        }
                        cursor.close();

                        // These are the member's stored profile and image update times, 0 when
                        // there is no user row. They go into the queued request URL and to
                        // GetUserDetails, which sends them as time and imgTime.
                        long updateTime = 0;
                        long updateImgTime = 0;
                        Cursor cursor1 = myDbHelper.getUserTableData(uid);
                        if (cursor1.getCount() > 0) {
                            cursor1.moveToFirst();
                            updateTime = cursor1.getLong(cursor1.getColumnIndex("user_updated_time"));
                           updateImgTime = cursor1.getLong(cursor1.getColumnIndex("user_updated_img_time"));
                        }
                        cursor1.close();

                        // The joined notice is raised only for someone the local data already
                        // names; with an empty name the notice is skipped but everything else
                        // still runs.
                        if (name != null && !name.isEmpty())
                            makeNotificationJoined(name, phone,uid,phoneId,userId);
                        // Queues a request row with the detail URL and a last value of 0.
                        // GetUserDetails removes the uid's request rows once it has written the
                        // profile.
                        myDbHelper.insertRequest(uid,ApplicationLoader.getLink() + "user/detail?id=" + uid+"&time="+updateTime,0);

                        // The anonymous Runnable can capture only effectively final locals, and
                        // updateTime and updateImgTime are reassigned above, so these copies are
                        // needed.
                        long finalUpdateTime = updateTime;
                        long finalUpdateImgTime = updateImgTime;
                        // On a pool thread, a photo download pass runs first. Then, only if this
                        // device has its own uid saved, a GetUserDetails task starts on
                        // AsyncTask's thread pool; the task sends that uid as a request header.
                        executorService.submit(new Runnable(){
                        @Override
                        public void run() {

                            MainActivity.downloadPhotoUser(true);

                            final SharedPreferences prefs = ApplicationLoader.applicationContext.getSharedPreferences("TrackerConfiq", 0);
                            final String Auid = prefs.getString("uid", "");
                            if (Auid != null && !Auid.isEmpty()) {
                                new GetUserDetails(uid,prefs,finalUpdateTime, finalUpdateImgTime).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        }});

                        // phoneMap is keyed by the phone id as a string and mapByPhone by the
                        // number; whichever entries exist get the server uid. uidMap then gets a
                        // new or updated entry pointing uid at phoneId, which is 0 when no phone
                        // row was found.
                        if(ContactsLoaderDB.phoneMap.containsKey(String.valueOf(phoneId)))
                            ContactsLoaderDB.phoneMap.get(String.valueOf(phoneId)).setServerId(uid);
                        if(ContactsLoaderDB.mapByPhone.containsKey(phone)){
                            ContactsLoaderDB.mapByPhone.get(phone).setServerId(uid);
                        }
                        if(!ContactsLoaderDB.uidMap.containsKey(uid)) {
                            UidDataClass udc = new UidDataClass();
                            udc.setPhoneId(phoneId);
                            ContactsLoaderDB.uidMap.put(uid, udc);
                        }
                        else
                            ContactsLoaderDB.uidMap.get(uid).setPhoneId(phoneId);
                        break;
                    }

                    // If circleOn is absent or JSON null, the case stops with no refresh.
                    // Otherwise the home screen's static apiCall flag is raised and
                    // TrackerService.refreshCircleOn receives the member's state.
                    case "circle": {
                        String uid = jsonObject.optString("uid");
                        boolean circleOn=false;
                        if(!jsonObject.isNull("circleOn"))
                            circleOn=jsonObject.getBoolean("circleOn");
                        else
                            break;

                        FamilyHomeScreen.apiCall = true;
                        TrackerService.refreshCircleOn(uid,circleOn);
                        break;
                    }

                    // This case has its own try, so a failure is reported and printed and the
                    // switch still breaks normally. When imageFlag reads true, the cached photo is
                    // removed and a download pass is queued before the ids are remapped.
                    case "profileUpdated": {
                        try {
                            String uid = jsonObject.optString("uid");
                            String phone = jsonObject.optString("phone");
                            boolean imgFlag = jsonObject.optBoolean("imageFlag");
                            if (imgFlag) {
                                if(uid!=null&&!uid.isEmpty())
                                    myDbHelper.insertPhotoDownload(uid, 0);
                                // Cached member images live as "<uid>.nomedia" in a BusinessPhotos
                                // folder under external storage. The member's file is removed
                                // before the download pass is submitted.
                                String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Vind/File/" + "BusinessPhotos";
                                File file = new File(path + "/" + uid + ".nomedia");
                                if (file.exists())
                                    ApplicationLoader.deleteAudioFile(path + "/" + uid + ".nomedia");
                                executorService.submit(new Runnable() {
                                    @Override
                                    public void run() {
                                        MainActivity.downloadPhotoUser(true);
                                    }
                                });
                            }

                            // The id from getPhoneId keys the phoneMap lookup and fills uidMap, in
                            // the same way phoneId does in the joined case.
                            int id = myDbHelper.getPhoneId(phone);
                            if (ContactsLoaderDB.phoneMap.containsKey(String.valueOf(id)))
                                ContactsLoaderDB.phoneMap.get(String.valueOf(id)).setServerId(uid);
                            if (ContactsLoaderDB.mapByPhone.containsKey(phone)) {
                                ContactsLoaderDB.mapByPhone.get(phone).setServerId(uid);
                            }
                            if (!ContactsLoaderDB.uidMap.containsKey(uid)) {
                                UidDataClass udc = new UidDataClass();
                                udc.setPhoneId(id);
                                ContactsLoaderDB.uidMap.put(uid, udc);
                            } else
                                ContactsLoaderDB.uidMap.get(uid).setPhoneId(id);

                            // In this case the phone-to-uid link is written after the maps, unlike
                            // the joined case; nothing in between reads it.
                            myDbHelper.updatePhoneUid( phone,uid);

                            long updateTime = 0;
                            long updateImgTime = 0;
                            Cursor cursor = myDbHelper.getUserTableData(uid);
                            if (cursor.getCount() > 0) {
                                cursor.moveToFirst();
                                updateTime = cursor.getLong(cursor.getColumnIndex("user_updated_time"));
                                updateImgTime = cursor.getLong(cursor.getColumnIndex("user_updated_img_time"));
                            }
                            cursor.close();

                            // The request row's last value is 1 when imageFlag was set and 0
                            // otherwise, whereas the joined case always queues 0.
                            myDbHelper.insertRequest(uid, ApplicationLoader.getLink() + "user/detail?id=" + uid + "&time=" + updateTime, imgFlag ? 1 : 0);
                            long finalUpdateTime = updateTime;
                            long finalUpdateImgTime = updateImgTime;
                            // The same deferred profile fetch as in the joined case, without the
                            // photo pass, which is already queued above whenever the image
                            // changed.
                            executorService.submit(new Runnable() {
                            @Override
                            public void run() {
                                SharedPreferences prefs = ApplicationLoader.applicationContext.getSharedPreferences("TrackerConfiq", 0);
                                String Auid = prefs.getString("uid", "");
                                if (Auid != null && !Auid.isEmpty()) {
                                    new GetUserDetails(uid, prefs, finalUpdateTime, finalUpdateImgTime).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                }
                            }});

                        } catch (Exception e) {
                            ApplicationLoader.trackException(e);
                            e.printStackTrace();
                        }
                        break;
                    }

                    // Marks this user's email as verified, both in the emailVerify preference and
                    // through updateBussEmailVerified for the stored user_email ("" when none),
                    // then asks TrackerService to refresh.
                    case "emailProfile": {
                        SharedPreferences pref = ApplicationLoader.applicationContext.getSharedPreferences("TrackerConfiq", 0);
                        ApplicationLoader.editSharedBoolen("emailVerify", true);
                        myDbHelper.updateBussEmailVerified(pref.getString("user_email", ""), 1);
                        TrackerService.refreshEmail();
                        break;
                    }

                    // Each field is written to the member's row only when present and not JSON
                    // null, and its is* flag records that it came, so the refresh hooks can tell a
                    // real 0 from a missing value. Example: a push with uid and batteryLevel "40"
                    // only calls updateJMemberBatteryLevel(uid, 40) and sets isBatteryLevel. The
                    // coordinates stay 0 with their flags false.
                    case "locUpdate": {
                        String uid = "";
                        double lastLatitude = 0;
                        boolean isLastLatitude = false;
                        double lastLongitude = 0;
                        boolean isLastLongitude = false;
                        String locationName = "";
                        boolean isLocationName = false;
                        int locationPermission = 0;
                        boolean isLocationPermission = false;
                        int batteryState = 0;
                        boolean isBatteryState = false;
                        int batteryLevel = 0;
                        // -1 stands for a push without movingType; locTime likewise stays 0 when
                        // absent. Neither has a flag of its own.
                        int movingType = -1;

                        // Without a uid the writes below are made for the uid "", not skipped.
                        if(!jsonObject.isNull("uid"))
                            uid=jsonObject.optString("uid");

                        boolean isBatteryLevel = false;
                        if(!jsonObject.isNull("locationPermission")) {
                            locationPermission = jsonObject.optInt("locationPermission");
                            myDbHelper.updateMemberLocPermission(uid, locationPermission);
                            isLocationPermission=true;
                        }

                        if(!jsonObject.isNull("batteryState")) {
                            batteryState = jsonObject.optInt("batteryState");
                            myDbHelper.updateJMemberBatteryState(uid, batteryState);
                            isBatteryState=true;
                        }

                        if(!jsonObject.isNull("batteryLevel")) {
                            batteryLevel = jsonObject.optInt("batteryLevel");
                            myDbHelper.updateJMemberBatteryLevel(uid, batteryLevel);
                            isBatteryLevel=true;
                        }
                        if(!jsonObject.isNull("locationName")) {
                            locationName = jsonObject.optString("locationName");
                            myDbHelper.updateJMemberLocationName(uid,locationName);
                            isLocationName=true;
                        }
                        if(!jsonObject.isNull("lastLatitude")) {
                            lastLatitude = jsonObject.optDouble("lastLatitude");
                            myDbHelper.updateJMemberLatitude(uid,lastLatitude);
                            isLastLatitude=true;
                        }
                        if(!jsonObject.isNull("lastLongitude")) {
                            lastLongitude = jsonObject.optDouble("lastLongitude");
                            myDbHelper.updateJMemberLongitude(uid,lastLongitude);
                            isLastLongitude=true;
                        }

                        long locTime=0;
                        if(!jsonObject.isNull("locUpdateTime")) {
                            // getLong and getInt throw on text that is not a number, which stops
                            // the case before the refresh calls. The optInt and optDouble reads
                            // above fall back to 0 and NaN instead.
                            locTime = jsonObject.getLong("locUpdateTime");
                            myDbHelper.updateJMemberLocUpdateTime(uid, locTime);
                        }

                        if(!jsonObject.isNull("movingType")) {
                            movingType = jsonObject.getInt("movingType");
                            myDbHelper.updateJMemberMovingType(uid, movingType);
                        }

                        // Both hooks run even when only some fields arrived; the flags and the -1
                        // and 0 values above tell them which values are real.
                        FamilyHomeScreen.apiCall = true;
                        TrackerService.refreshOwnUserHomeScreen(lastLatitude,lastLongitude,locTime,locationName,uid,isLastLatitude,isLastLongitude,isLocationName,movingType);
                        TrackerService.refreshFamily(locationPermission, batteryState,batteryLevel,locationName,lastLatitude,lastLongitude,uid,locTime,isLocationPermission,isBatteryState,isBatteryLevel,isLocationName,isLastLatitude,isLastLongitude,movingType);
                        break;
                    }

                    // Removes the group's rows from the group, admin-member, member and place
                    // tables and clears the selected group in preferences. If getGroup still
                    // returns a row, the first one becomes the selected group; refreshGetOut then
                    // runs.
                    case "groupDeleted": {
                            String gid = jsonObject.optString("gid");
                            myDbHelper.deleteGroupTable(gid);
                            myDbHelper.deleteAdminMemberTableByAdmin(gid);
                            myDbHelper.deleteMemberTableByAdmin(gid);
                            myDbHelper.deletePlaceGid(gid);

                            // Cleared before the lookup so that, when no groups remain, groupName
                            // and groupGid stay empty instead of naming the deleted group.
                            ApplicationLoader.editSharedString("groupName", "");
                            ApplicationLoader.editSharedString("groupGid", "");
                            Cursor cursor = myDbHelper.getGroup();
                            if (cursor.getCount() > 0) {
                                cursor.moveToFirst();
                                String groupGid = cursor.getString(cursor.getColumnIndex("group_gid"));
                                String groupName = cursor.getString(cursor.getColumnIndex("group_name"));
                                ApplicationLoader.editSharedString("groupName", groupName);
                                ApplicationLoader.editSharedString("groupGid", groupGid);
                            }
                            cursor.close();
                            TrackerService.refreshGetOut();
                        break;
                    }
                    // The group's time is updated in every case. If the leaving uid is this user's
                    // own, the group is dropped exactly as in groupDeleted; otherwise only that
                    // member's admin and member rows are removed and refreshMember runs.
                    case "groupLeave": {
                        SharedPreferences prefs = ApplicationLoader.applicationContext.getSharedPreferences("TrackerConfiq", 0);
                        String uid = jsonObject.optString("uid");
                        String gid = jsonObject.optString("gid");
                            myDbHelper.updateGroupTime(gid,jsonObject.optLong("time"));
                        // compareTo returning 0 means the strings are equal; an empty stored uid
                        // matches only an empty pushed uid.
                        if(uid.compareTo(prefs.getString("uid", ""))==0) {
                            myDbHelper.deleteGroupTable(gid);
                            myDbHelper.deleteAdminMemberTableByAdmin(gid);
                            myDbHelper.deleteMemberTableByAdmin(gid);
                            myDbHelper.deletePlaceGid(gid);

                            ApplicationLoader.editSharedString("groupName", "");
                            ApplicationLoader.editSharedString("groupGid", "");
                            Cursor cursor = myDbHelper.getGroup();
                            if (cursor.getCount() > 0) {
                                cursor.moveToFirst();
                                String groupGid = cursor.getString(cursor.getColumnIndex("group_gid"));
                                String groupName = cursor.getString(cursor.getColumnIndex("group_name"));
                                ApplicationLoader.editSharedString("groupName", groupName);
                                ApplicationLoader.editSharedString("groupGid", groupGid);
                            }
                            cursor.close();
                            TrackerService.refreshGetOut();
                        }
                        else{
                            myDbHelper.deleteAdminMemberTable(gid, uid);
                            myDbHelper.deleteMemberTable(gid, uid);
                            TrackerService.refreshMember();
                        }

                        break;
                    }

                    // Renames the group and stores its time; grpName is stored even when empty,
                    // since optString gives "" for a missing key.
                    case "groupUpdate": {
                            String gid = jsonObject.optString("gid");
                            String grpName = jsonObject.optString("grpName");
                            JSONArray arr = null;
                        // Without "removedMembers", only the name and the time are updated. Data
                        // values are strings, so the array comes as its JSON text.
                        if(!jsonObject.isNull("removedMembers")) {
                            arr = new JSONArray(jsonObject.getString("removedMembers"));

                            for (int i = 0; i < arr.length(); ++i) {
                                ApplicationLoader.editSharedBoolen("apiCallFromCircle",true);
                                // Each element is a member uid whose member and admin-member rows
                                // for gid are deleted.
                                String muid = arr.getString(i);
                                myDbHelper.deleteMemberTable(gid, muid);
                                myDbHelper.deleteAdminMemberTable(gid, muid);
                            }
                        }
                            // The rename, time update, flags and refresh run whether or not
                            // removedMembers came.
                            myDbHelper.updateGroupName(gid, grpName);
                            myDbHelper.updateGroupTime(gid,jsonObject.optLong("time"));
                            FamilyHomeScreen.apiCall = true;
                            ApplicationLoader.editSharedBoolen("apiCallFromCircle",true);
                            TrackerService.refreshMember();
                        break;
                    }

                    // Adds the member row, moves the group time to the pushed value and raises the
                    // two refresh flags before refreshMember. The circle notice follows only when
                    // msg is present and not null, and addCircleMember also needs a non-empty name
                    // and groupName.
                    case "memberJoined": {
                            String uid = jsonObject.optString("uid");
                            String gid = jsonObject.optString("gid");
                            String name = jsonObject.optString("name");
                        String groupName = jsonObject.optString("groupName");
                            long updatedTime = jsonObject.optLong("time");
                            myDbHelper.insertMember(uid, gid);
                            myDbHelper.updateGroupTime(gid,updatedTime);
                            FamilyHomeScreen.apiCall = true;
                            ApplicationLoader.editSharedBoolen("apiCallFromCircle",true);
                            TrackerService.refreshMember();
                        if(!jsonObject.isNull("msg")) {
                            addCircleMember(name,groupName);
                        }
                        break;
                    }

                    // placeTime is read with getLong before anything is written, so a push without
                    // a numeric placeTime inserts no place. The check-in notice follows whenever
                    // isCheckIn is present and not JSON null, whatever its text says.
                    case "placeAdded": {
                        String gid = jsonObject.optString("gid");
                        String userName=jsonObject.optString("userName");
                        String placeName = jsonObject.optString("name");
                        int radius = jsonObject.optInt("radius");
                        double latitude = jsonObject.optDouble("latitude");
                        double longitude = jsonObject.optDouble("longitude");
                        int placeId = jsonObject.optInt("placeId");
                        String uid = jsonObject.optString("uid");
                        String street = jsonObject.optString("address");
                        myDbHelper.updateGroupPlaceTime(gid,jsonObject.getLong("placeTime"));
                        // The pushed address is stored as the street, and the two "" values fill
                        // the fifth and sixth insertPlace arguments.
                        myDbHelper.insertPlace(placeName, latitude, longitude,"", "", radius, placeId, gid, street, uid);
                        if(!jsonObject.isNull("isCheckIn")) {
                            makeCheckInActivity(uid,latitude, longitude, street,placeName,userName);
                        }
                        break;
                    }

                    // Deletes the place matched by gid, placeId and uid together; optInt gives 0
                    // for a missing or non-numeric placeId.
                    case "placeRemoved": {
                        String gid = jsonObject.optString("gid");
                        int placeId = jsonObject.optInt("placeId");
                        String uid = jsonObject.optString("uid");
                        myDbHelper.deletePlaceGidWithPlaceIdAndUid(gid, placeId,uid);
                        break;
                    }

                    // Reads the same fields as placeAdded, including the required placeTime, but
                    // updates the existing place row and raises no notification.
                    case "placeEdit": {
                            String gid = jsonObject.optString("gid");
                            String placeName = jsonObject.optString("name");
                            int radius = jsonObject.optInt("radius");
                            double latitude = jsonObject.optDouble("latitude");
                            double longitude = jsonObject.optDouble("longitude");
                            int placeId = jsonObject.optInt("placeId");
                            String uid = jsonObject.optString("uid");
                            String street = jsonObject.optString("address");
                            myDbHelper.updateGroupPlaceTime(gid,jsonObject.getLong("placeTime"));
                            myDbHelper.updatePlace(placeName, latitude, longitude, "", "", radius, placeId, gid, street, uid);
                        break;
                    }
                    case "placeArrived":{
                        jsonObject.optString("msg");
                        String uid=jsonObject.optString("uid");
                        String placeName = jsonObject.optString("placeName");
                        String userName = jsonObject.optString("userName");
                        // placeArrived and placeLeft differ only in the msg passed on, "Arrive" or
                        // "Leave"; the builder treats any value other than "Arrive" as a
                        // departure.
                        makePlaceArrivedAndLeaveActivity(placeName,userName,uid,"Arrive");
                        break;
                    }
                    case "placeLeft":{
                        jsonObject.optString("msg");
                        String uid=jsonObject.optString("uid");
                        String placeName = jsonObject.optString("placeName");
                        String userName = jsonObject.optString("userName");
                        makePlaceArrivedAndLeaveActivity(placeName,userName,uid,"Leave");
                        break;
                    }
                    case "completedDrive": {
                        String alertUid=jsonObject.optString("alertUid");

                        SharedPreferences pref = ApplicationLoader.applicationContext.getSharedPreferences("TrackerConfiq", 0); // 0 - for private mode

                        String ouid=pref.getString("uid","");
                        // When alertUid is this user's own uid the title reads "You completed a
                        // trip."; otherwise the pushed userName is used. A missing topSpeed gives
                        // 0 and a missing distance gives NaN from optDouble.
                        makeCompleteDriveActivity(alertUid,"completedDrive",alertUid.equals(ouid)?"You":jsonObject.optString("userName"),jsonObject.optInt("topSpeed"),jsonObject.optDouble("distance"));

                        break;
                    }

                    case "journeyStarted": {
                        jsonObject.optString("msg");
                        String alertUid=jsonObject.optString("alertUid");

                        // Speed and distance are passed as zeros; the journeyStarted branch of the
                        // builder shows neither.
                        makeCompleteDriveActivity(alertUid,"journeyStarted",jsonObject.optString("userName"),0,0.0);

                        break;
                    }

                    case "batteryAlert": {
                        // batteryLevel travels in the speed parameter and becomes the percentage
                        // in the low-battery text. The member is read from "uid" here, not from
                        // "alertUid".
                        makeCompleteDriveActivity(jsonObject.optString("uid"),"batteryAlert",jsonObject.optString("userName"),jsonObject.optInt("batteryLevel"),0);
                        break;
                    }

                    case "shutdown":{
                        makeNotificationForShutdown(jsonObject.optString("msg"));
                        break;
                    }

                    case "reminder":{
                        jsonObject.optString("msg");
                        jsonObject.optString("name");
                        // Only raises the static addReminder flag; no notification is posted for
                        // this type.
                        ConstantProvider.addReminder = true;
                        break;

                    }
                    case "emergencyAlert": {
                        // latitude, longitude, uid, locationName and msg are read with get* calls,
                        // so if any is missing the case stops before the notice is built. userName
                        // is optional and defaults to "".
                        double destLatitude=jsonObject.getDouble("latitude");
                        double destLongitude=jsonObject.getDouble("longitude");
                        String uid=jsonObject.getString("uid");
                        String locName=jsonObject.getString("locationName");
                        jsonObject.getString("msg");

                        makeEmergencyMsg(jsonObject.optString("userName"),uid,locName,destLatitude,destLongitude);
                        break;

                    }

                    // Removes gid from the stepSendGids set, replaces the local step row for this
                    // activity and group with one carrying the pushed goal, and announces the new
                    // goal with the group's local name.
                    case "activityUpdated": {
                        long activityId=jsonObject.getLong("activityId");
                        int goal=jsonObject.getInt("goal");
                        long startTime=jsonObject.getLong("startTime");
                        String gid=jsonObject.getString("gid");
                        DBHelper myDBHelper=DBHelper.getInstance(ApplicationLoader.getContext());
                        String groupName=myDBHelper.getGroupName(gid);
                        String username=jsonObject.getString("userName");
                        SharedPreferences pref = ApplicationLoader.applicationContext.getSharedPreferences("TrackerConfiq", 0);
                        // The set returned by getStringSet must not be modified, so it is copied
                        // into a new HashSet, changed there and written back through
                        // editSharedSet.
                        Set<String> gids = new HashSet<>(pref.getStringSet("stepSendGids", new HashSet<String>()));
                        gids.remove(gid);
                        ApplicationLoader.editSharedSet("stepSendGids", gids);
                        // msg is required. When it is missing the case stops here, after
                        // stepSendGids has been written but before the step row is replaced.
                        jsonObject.getString("msg");
                        // Delete then insert swaps this activity's row for the group instead of
                        // adding another; the insert uses type 1 and fixed values 0 and goal for
                        // the later arguments.
                        myDBHelper.deleteStepWithActivityIdAndGid(activityId,gid);
                        myDBHelper.insertStep(activityId,gid,1,startTime,0,goal);
                        makeNotificationMsg(username,"activityUpdated",goal,groupName,0);

                        break;
                    }

                    // Works like activityUpdated, but stores the pushed activityType and leaves
                    // stepSendGids alone. createdBy, isNew and msg must all be present, or the
                    // case stops before the step row changes.
                    case "newActivity": {
                        long activityId=jsonObject.getLong("activityId");
                        int goal=jsonObject.getInt("goal");
                        long startTime=jsonObject.getLong("startTime");
                        int activityType=jsonObject.getInt("activityType");
                        jsonObject.getString("createdBy");
                        jsonObject.getBoolean("isNew");
                        String gid=jsonObject.getString("gid");
                        DBHelper myDBHelper=DBHelper.getInstance(ApplicationLoader.getContext());
                        String groupName=myDBHelper.getGroupName(gid);
                        String username=jsonObject.getString("userName");
                        jsonObject.getString("msg");
                        myDBHelper.deleteStepWithActivityIdAndGid(activityId,gid);
                        myDBHelper.insertStep(activityId,gid,activityType,startTime,0,goal);
                        makeNotificationMsg(username,"newActivity",goal,groupName,0);
                        break;
                    }

                    // Shows "Steps count: <goal>" titled "<userName> achieved today's goal". The
                    // group name is looked up but only the new-goal branch of the builder displays
                    // it.
                    case "goalAchieved": {
                        int goal=jsonObject.getInt("goal");
                        String gid=jsonObject.getString("gid");
                        DBHelper myDBHelper=DBHelper.getInstance(ApplicationLoader.getContext());
                        String groupName=myDBHelper.getGroupName(gid);
                        String username=jsonObject.getString("userName");
                        makeNotificationMsg(username,"goalAchieved",goal,groupName,0);
                        break;
                    }

                    case "speedAlert": {
                        // speed must be an integer and gid must be present, although the notice is
                        // built with an empty group name.
                        int currSpeed=jsonObject.getInt("speed");
                        jsonObject.getString("gid");
                        String groupName="";
                        String username=jsonObject.getString("userName");

                        makeNotificationMsg(username,"speedAlert",0,groupName,currSpeed);
                        break;
                    }

                    // Business and profile-request pushes: the server's ids are mapped to the
                    // local rows that the opened screens read.
                    case "favBusiness":
                    case "ratingBusiness": {
                        // getBusinessesId and getBusinessesLocationLid turn the pushed string ids
                        // into the local int ids given to BusinessDetailsActivity. msg then picks
                        // the builder, and a missing rating defaults to 0.
                        int bid = myDbHelper.getBusinessesId(jsonObject.optString("bid"));
                        int lid = myDbHelper.getBusinessesLocationLid(jsonObject.optString("lid"));
                        if (msg.equals("favBusiness"))
                            makeNotificationForFavBusiness(jsonObject.optString("name"), bid, lid);
                        else
                            makeNotificationForRatingBusiness(bid, lid, jsonObject.optInt("rating"));
                        break;
                    }

                    case "enquiryMsg": {
                        // The raw bid and lid strings go straight into the ChatViewActivity
                        // extras, unlike the business cases; a missing enquiryId defaults to 0.
                        makeNotificationForMsg(jsonObject.optString("businessName"), jsonObject.optString("bid"), jsonObject.optString("msg"),
                                jsonObject.optString("lid"), jsonObject.optLong("enquiryId"));
                        break;
                    }

                    case "profileRequest": {
                        // A missing name arrives as "", which the builder replaces with the
                        // unknown string.
                        makeNotificationPending(jsonObject.optString("name"));
                        break;
                    }

                    case "profileDecline": {
                        makeNotificationDecline(jsonObject.optString("name"));
                        break;
                    }

                    case "profileApproval": {
                        String uid = jsonObject.optString("uid");
                        int phoneId = 0;
                        int userId = 0;
                        Cursor cursor = myDbHelper.getPhoneDataByUid(uid);
                        // moveToFirst is false on an empty cursor, so both ids stay 0 when no
                        // local phone row has the uid. The privacy value is always passed as 1,
                        // which the builder turns into a true flag.
                        if (cursor.moveToFirst()) {
                            phoneId = cursor.getInt(cursor.getColumnIndex("phone_id"));
                            userId = cursor.getInt(cursor.getColumnIndex("id"));
                        }
                        cursor.close();
                        makeNotificationApproval(jsonObject.optString("name"), uid, phoneId, userId, 1, jsonObject.optString("phone"));
                        break;
                    }

                    case "profileViewed": {
                        SharedPreferences pref = ApplicationLoader.applicationContext.getSharedPreferences("TrackerConfiq", 0);
                        // Increments the stored counter by one: 3 becomes 4, and the first view
                        // stores 1. The count is written before the notice, so a failing notice
                        // still leaves it counted.
                        ApplicationLoader.editSharedInt("viewProfileCount", pref.getInt("viewProfileCount", 0) + 1);
                        makeNotificationCheckViewed(jsonObject.optString("msg"));
                        break;
                    }

                    }


            } catch (Exception e) {
                ApplicationLoader.trackException(e);
                e.printStackTrace();
            }
        }
    }

    /**
     * An AsyncTask that fetches one member's profile from the user detail endpoint and merges it
     * into local storage. As an inner non-static class, each task holds a reference to this
     * service. doInBackground does all the network and database work and returns null;
     * onPostExecute then starts a photo download pass.
     */
    private class GetUserDetails extends AsyncTask {
        /**
         * All four fields are fixed at construction. prefs supplies this device's headers and the
         * contact and phone id counters, and the two times are the member's last known profile and
         * image timestamps.
         */
        final long updateTime;
        final long imgUpdateTime;
        final String uid;
        final SharedPreferences prefs;

        public GetUserDetails(String uid,SharedPreferences prefs,long updateTime,long imgUpdateTime){
            this.uid=uid;
            this.prefs=prefs;
            this.updateTime=updateTime;
            this.imgUpdateTime=imgUpdateTime;

        }
        /**
         * Runs on AsyncTask's pool thread. It builds the request, performs it synchronously, and
         * on HTTP 200 merges the profile and avatar into DBHelper and ContactsLoaderDB.
         */
        @Override
        protected String doInBackground(Object[] params) {
            String url = "";
            OkHttpClient client;
            Response response = null;
            Request request;

            // Example: uid "u1", updateTime 100 and imgUpdateTime 200 give
            // user/detail?id=u1&time=100&imgTime=200 appended to ApplicationLoader.getLink().
            url = ApplicationLoader.getLink() + "user/detail?id=" + uid + "&time=" + updateTime+"&imgTime="+imgUpdateTime;
            new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS);

             // Connect, write and read timeouts of 120 seconds each, so a stalled server can hold
             // this pool thread for about two minutes per phase.
             client = new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS).writeTimeout(120, TimeUnit.SECONDS).readTimeout(120, TimeUnit.SECONDS).build();
            // The headers carry this device's own uid and appId from preferences, each "" when not
            // stored.
            request = new Request.Builder()
                    .url(url).addHeader("Content-Type", "application/json")
                    .addHeader("uid", prefs.getString("uid", ""))
                    .addHeader("appId", prefs.getString("appId", ""))
                    .get()
                    .build();
            try {
                // execute() blocks until a response arrives. An IOException leaves response null,
                // and the task then ends without touching the database.
                response = client.newCall(request).execute();
            } catch (IOException e1) {
                response = null;
                e1.printStackTrace();
            }


            if (response != null) {
                int Code = response.code();
                // Only status 200 is parsed; any other code goes straight to closing the response.
                if (Code == 200) {
                    try {
                        // string() reads the whole body into memory and can be called only once
                        // per response.
                        String myResponse = response.body().string();

                        DBHelper myDbHelper2 = DBHelper.getInstance(ApplicationLoader.getContext());

                        JSONObject userInfo = new JSONObject(myResponse);

                        JSONObject data = userInfo.optJSONObject("userInfo");

                        // A non-null updateTime means the profile fields are present; without it
                        // only the avatar section below runs.
                        if (!data.isNull("updateTime")) {
                            long updateTime = data.optLong("updateTime");
                            String firstName = data.optString("firstName");
                            String lastName = data.optString("lastName");
                            // Within this block uid is the server's copy and shadows the field of
                            // the same name; the avatar section after the block uses the field.
                            String uid = data.optString("uid");
                            String email = data.optString("email");
                            String countryCode = data.optString("countryCode");
                            boolean emailV = data.optBoolean("emailVerified");
                            // Booleans from the response are stored as 1 or 0; a missing key reads
                            // as false and so 0.
                            int emailVerified=emailV?1:0;
                            String phone = data.optString("phone");
                            boolean private_ = data.optBoolean("isPrivate");
                            int isPrivate = private_ ? 1 : 0;
                            long time = data.optLong("time");

                            String dob = data.optString("dob");

                            int spamCount = data.optInt("spamCount");
                            // A non-zero spamCount updates or creates the phone's BlockData entry
                            // in blockMap and stores the count through insertAndUpdateSpamCount; 0
                            // leaves both alone.
                            if (spamCount != 0) {
                                if (ContactsLoaderDB.blockMap.containsKey(phone))
                                    ContactsLoaderDB.blockMap.get(phone).setSpamCount(spamCount);
                                else {
                                    BlockData bd = new BlockData();
                                    bd.setSpamCount(spamCount);
                                    bd.setPhone(phone);
                                    ContactsLoaderDB.blockMap.put(phone, bd);
                                }
                                myDbHelper2.insertAndUpdateSpamCount(phone, spamCount);
                            }

                            String street = data.optString("address");
                            String state = data.optString("state");
                            String city = data.optString("city");
                            String country = data.optString("country");

                            // If the country code is not yet in countryCodeMap, the countries file
                            // is read again and the lookup is retried. The table's country name is
                            // used only when the response gave no country, so an empty country
                            // with a known code takes the table's name.
                            if (!ConstantProvider.countryCodeMap.containsKey(countryCode)) {
                                try {
                                    ApplicationLoader.ReadCountriesfile(ApplicationLoader.getContext());
                                    if (ConstantProvider.countryCodeMap.containsKey(countryCode)) {
                                        FetchDataForCountryCode fd = ConstantProvider.countryCodeMap.get(countryCode);
                                        if (country == null || country.isEmpty()) {
                                            country = fd.getcountryname();
                                        }
                                    }

                                } catch (Exception e) {
                                    // A failed reload is printed and leaves country as it came
                                    // from the response.
                                    e.printStackTrace();
                                }
                            } else {
                                FetchDataForCountryCode fd = ConstantProvider.countryCodeMap.get(countryCode);
                                if (country == null || country.isEmpty()) {
                                    country = fd.getcountryname();
                                }
                            }

                            String pincodeStr = data.optString("pincodeStr");
                            boolean trackerOn = data.optBoolean("trackerOn");
                            int tracker = trackerOn ? 1 : 0;
                            // Coordinates that are null or missing in the response stay 0 and are
                            // stored as "0.0" through String.valueOf below.
                            double lat = 0;
                            double lng = 0;
                            boolean isAppvd = data.optBoolean("isApproved");

                            if (!data.isNull("latitude"))
                                lat = data.optDouble("latitude");

                            if (!data.isNull("longitude"))
                                lng = data.optDouble("longitude");

                            double lastLatitude = 0;
                            double lastLongitude = 0;
                            if (!data.isNull("lastLatitude"))
                                lastLatitude = data.optDouble("lastLatitude");


                            if (!data.isNull("lastLongitude"))
                                lastLongitude = data.optDouble("lastLongitude");

                            int gender = data.optInt("gender");

                            // Queues a photo download for the uid the server returned, skipped
                            // when that uid is empty.
                            if (uid != null && !uid.isEmpty())
                                myDbHelper2.insertPhotoDownload(uid, 0);

                            int id = myDbHelper2.getPhoneId(phone);

                            // A non-zero id means the number already has a local phone row, so
                            // that row and its in-memory entries are updated in place; 0 creates a
                            // new contact below.
                            if (id != 0) {
                                myDbHelper2.updatePhone(phone, firstName, lastName, uid);
                                if (ContactsLoaderDB.phoneMap.containsKey(String.valueOf(id))) {
                                    Phone ph = ContactsLoaderDB.phoneMap.get(String.valueOf(id));
                                    ph.setFirstName(firstName);
                                    ph.setLastName(lastName);
                                    ph.setServerId(uid);
                                    ph.setPhone(phone);
                                }
                                if (ContactsLoaderDB.mapByPhone.containsKey(phone)) {
                                    Phone ph = ContactsLoaderDB.mapByPhone.get(phone);
                                    ph.setFirstName(firstName);
                                    ph.setLastName(lastName);
                                    ph.setServerId(uid);
                                }
                            } else synchronized (MyInstanceIDListenerService.class) {
                                // The lock on the class makes reading, using and advancing the two
                                // id counters one step across concurrent tasks, so two tasks
                                // cannot hand out the same contact or phone id. Both counters
                                // start at 1.
                                int id1 = prefs.getInt("contactCount", 1);
                                int id2 = prefs.getInt("phoneCount", 1);

                                Random ran = new Random();
                                // nextInt(7) gives 0 to 6, so x runs from 1 to 7 and the colour is
                                // the enum value at one of those indexes; index 0 is never chosen.
                                int x = ran.nextInt(7) + 1;
                                String y = ContactColor.values()[x].toString();

                                // The phone row, the map entries and both counter increments
                                // happen only when the user details insert returns true; otherwise
                                // the counters keep their values.
                                if (myDbHelper2.insertuser_detailstable_data(id1, "", "", y)) {
                                    String type = "Other";
                                    // A contact created from a push gets the phone type "Other"
                                    // and the server's name and email, with emailVerified as 1 or
                                    // 0.
                                    myDbHelper2.insertPhoneTable(id2, id1, phone, type, uid, "", 1, firstName, lastName, email, emailVerified);
                                    UserDetails ud = new UserDetails();
                                    ud.phones.add(String.valueOf(id2));
                                    ud.setColorCode(y);
                                    ud.setId(id1);
                                    ContactsLoaderDB.userDetailsMap.put(id1, ud);
                                    Phone phn = new Phone();
                                    phn.setId(String.valueOf(id2));
                                    phn.setUserId(id1);
                                    phn.setPhone(phone);
                                    phn.setIsDeleted(1);
                                    phn.setFirstName(firstName);
                                    phn.setLastName(lastName);
                                    phn.setServerId(uid);
                                    phn.setEmail(email);
                                    phn.setPrivate(isPrivate == 0 ? false : true);
                                    ContactsLoaderDB.phoneMap.put(String.valueOf(id2), phn);
                                    // Registering the same Phone object in both maps means later
                                    // edits through either key change one shared entry.
                                    ContactsLoaderDB.mapByPhone.put(phone, phn);
                                    // The uid now leads to the stored phone, not to the id 0 that
                                    // "joined" or "profileUpdated" gave it for an unknown number.
                                    UidDataClass udc = new UidDataClass();
                                    udc.setPhoneId(id2);
                                    ContactsLoaderDB.uidMap.put(uid, udc);
                                    ConstantProvider.phoneTemp = phn;

                                    // Each counter moves on by one after use. With contactCount 5
                                    // and phoneCount 9, this contact gets ids 5 and 9, and 6 and
                                    // 10 are stored for the next one.
                                    id1 = id1 + 1;

                                    ApplicationLoader.editSharedInt("contactCount", id1);
                                    id2 = id2 + 1;
                                    ApplicationLoader.editSharedInt("phoneCount", id2);
                                }
                            }


                                // A stored privacy value of 2 or more outranks the server's 0 or
                                // 1, and an approved member at 2 becomes 3. Example: server false
                                // (0), stored 2 and isApproved true give 3; stored 1 with server
                                // false gives 0.
                                int p=myDbHelper2.getIsPrivate(uid);
                                if(p>=2)
                                    isPrivate=p;
                                if(isAppvd&&isPrivate==2)
                                    isPrivate=3;

                               // getUserTable returning 0 is taken to mean no row for uid, so a
                               // full insert with updateTime is made. Otherwise the existing row
                               // is updated in groups: the main fields, then birthday, tracker
                               // flag, privacy and update time.
                               if (myDbHelper2.getUserTable(uid) == 0) {
                                   myDbHelper2.insertUserTable(uid, street, country, state, city, pincodeStr, String.valueOf(lat), String.valueOf(lng), dob, time, isPrivate, String.valueOf(lastLatitude), String.valueOf(lastLongitude), "", gender, tracker, updateTime, firstName);
                               }
                                else {
                                   myDbHelper2.updateUserTableNotBD(uid, street, country, state, city, pincodeStr, String.valueOf(lat), String.valueOf(lng), String.valueOf(lastLatitude), String.valueOf(lastLongitude), "", gender, firstName);
                                   myDbHelper2.updateUserTableBirthday(uid, dob);
                                   myDbHelper2.updateUserTableTrack(uid, tracker);
                                   myDbHelper2.updateUserTablePrivate(uid, isPrivate);
                                   myDbHelper2.updateUserTableTime(uid, updateTime);
                               }

                               // Clears the request rows queued by the joined or profileUpdated
                               // case now that the profile has been written.
                               myDbHelper2.deleteRequest(uid);
                        }

                        // The avatar is handled whenever it is present, even when the profile
                        // block was skipped. Its image time and URL are written under the task's
                        // uid field.
                        if (!data.isNull("avatar")) {
                            long updateImgTime = data.optLong("updateImgTime");
                            String imgCurl = data.optString("avatar");
                            myDbHelper2.updateUserTableTimeImg(uid, updateImgTime);
                            if (imgCurl != null) {
                                // The cached "<uid>.nomedia" image is removed first. The photo row
                                // is then updated or inserted and the imageMap entry updated or
                                // created, so both hold the new avatar URL.
                                String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Vind/File/" + "BusinessPhotos";
                                File file = new File(path + "/" + uid + ".nomedia");
                                if (file.exists())
                                    ApplicationLoader.deleteAudioFile(path + "/" + uid + ".nomedia");

                                if(myDbHelper2.IsUserPhotoExist(uid))
                                    myDbHelper2.updateUserPhoto(uid, imgCurl);
                                else
                                    myDbHelper2.insertPhotoDetails(uid, imgCurl, "");

                                if (ContactsLoaderDB.imageMap.containsKey(uid))
                                    ContactsLoaderDB.imageMap.get(uid).setAvatar(imgCurl);
                                else {
                                    Photo photo = new Photo();
                                    photo.setAvatar(imgCurl);
                                    ContactsLoaderDB.imageMap.put(uid, photo);
                                }

                            }
                        }

                    } catch (Exception e) {
                        // Any parse or database failure is reported and printed; writes already
                        // done stay. The response is closed afterwards in either case.
                        ApplicationLoader.trackException(e);
                        e.printStackTrace();
                    }
                }
                // The response is closed on every path, after any body has been read.
                response.close();
        }
        return null;
        }

        /**
         * Runs on the main thread with the null returned by doInBackground and hands it on to
         * downloadUserPhoto.
         */
        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        @Override
        protected void onPostExecute(Object result) {
            downloadUserPhoto((String) result);
        }

        /**
         * Ignores its argument and starts another photo download pass, after the profile and
         * avatar rows have been written.
         */
        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected void downloadUserPhoto(String result) {
            MainActivity.downloadPhotoUser(true);

        }
    }
    /**
     * Tells the user that a contact joined, using the joinedMsg string with "#userName#" filled
     * in. A tap opens UserDetailsActivity for that contact. The notice is skipped for a null or
     * empty name and posts under id 2.
     */
    private void makeNotificationJoined(String userName,String phoneNum,String getUid,int contactNumId,int contactId) {

        if(!UtilsMethod.checkUserOn())
            return;

        try {
            if(userName!=null&&!userName.isEmpty()) {

                // With a number, the placeholder becomes "name (number)": userName "Alex" and
                // phone "12345" give "Alex (12345)". A null or empty number leaves just the name.
                String message = ApplicationLoader.getContext().getString(R.string.joinedMsg).replace("#userName#", phoneNum!=null&&!phoneNum.isEmpty()?userName+" ("+phoneNum+")":userName);

                NotificationCompat.Builder mBuilder;

                String ChannelId = ApplicationLoader.getContext().getString(R.string.default_notification_channel_id);


                mBuilder =
                        new NotificationCompat.Builder(ApplicationLoader.getContext(), ChannelId)
                                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                                .setSmallIcon(R.drawable.app_logo_small)
                                .setLargeIcon(BitmapFactory.decodeResource(ApplicationLoader.getContext().getResources(),
                                        R.mipmap.app_logo))
                                .setContentTitle(ApplicationLoader.getContext().getString(R.string.app_name))
                                .setContentText(message)
                                .setColor(0xFF0277BD);


                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mBuilder.setPriority(Notification.PRIORITY_HIGH);
                }
                NotificationManager mNotificationManager = (NotificationManager) ApplicationLoader.getContext()
                        .getSystemService(Context.NOTIFICATION_SERVICE);

                long[] v = {500, 500};
                mBuilder.setVibrate(v);
                Uri alarmSound = Settings.System.DEFAULT_NOTIFICATION_URI;
                mBuilder.setSound(alarmSound);

                int uniqueInt = (int) System.currentTimeMillis();
                Intent iLaunchMain;

                iLaunchMain = new Intent(ApplicationLoader.getContext(), UserDetailsActivity.class);
                // contactId and contactNumId are the local user and phone row ids found in the
                // joined case, with the phone id sent as a string. spamCount is fixed at 0 and
                // afterCall is set true.
                iLaunchMain.putExtra("userId", contactId);
                iLaunchMain.putExtra("phoneId", String.valueOf(contactNumId));
                iLaunchMain.putExtra("spamCount", 0);
                iLaunchMain.putExtra("uid", getUid);
                iLaunchMain.putExtra("afterCall",true);
                iLaunchMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP);
                PendingIntent pCamIntent = PendingIntent.getActivity(ApplicationLoader.getContext(),
                        uniqueInt, iLaunchMain, 0);
                mBuilder.setContentIntent(pCamIntent);
                mBuilder.setAutoCancel(true);



                if (mNotificationManager != null) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        NotificationChannel mChannel = new NotificationChannel(ChannelId, "Channel human readable title",
                                NotificationManager.IMPORTANCE_DEFAULT);
                        mNotificationManager.createNotificationChannel(mChannel);
                    }
                    mNotificationManager.notify(2, mBuilder.build());
                }
            }
        } catch (Exception e) {
            ApplicationLoader.trackException(e);
        }
    }

    /**
     * The title is the business name, and the body is that name followed by the updatedItesDetails
     * string. A tap opens BusinessDetailsActivity for the local business and location ids; the
     * notice posts under id 2.
     */
    private void makeNotificationForFavBusiness(String title,int business_id,int busLocId) {

        if(!UtilsMethod.checkUserOn())
            return;

        try {
            NotificationCompat.Builder mBuilder;

            String ChannelId = ApplicationLoader.getContext().getString(R.string.default_notification_channel_id);

            String message=title+" "+ApplicationLoader.getContext().getString(R.string.updatedItesDetails);
                mBuilder =
                        new NotificationCompat.Builder(ApplicationLoader.getContext(), ChannelId)
                                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                                .setSmallIcon(R.drawable.app_logo_small)
                                .setLargeIcon(BitmapFactory.decodeResource(ApplicationLoader.getContext().getResources(),
                                        R.mipmap.app_logo))
                                .setContentTitle(title)
                                .setContentText(message)
                                .setColor(0xFF0277BD);


            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
                mBuilder.setPriority(Notification.PRIORITY_HIGH);
            }
            NotificationManager mNotificationManager=null;
            mNotificationManager = (NotificationManager) ApplicationLoader.getContext()
                    .getSystemService(ApplicationLoader.getContext().NOTIFICATION_SERVICE);

            long[] v = {500,500};
            mBuilder.setVibrate(v);


            Uri alarmSound=Settings.System.DEFAULT_NOTIFICATION_URI;
            mBuilder.setSound(alarmSound);

            int ID_BIG_NOTIFICATION = (int)System.currentTimeMillis();
            Intent iLaunchMain=null;

            iLaunchMain=new Intent(ApplicationLoader.getContext(), BusinessDetailsActivity.class);
            // isBuss and isNotificationFav are true and the ids are the local ints from the
            // lookup; the rating notice sends the same extras.
            iLaunchMain.putExtra("isBuss", true);
            iLaunchMain.putExtra("business", business_id);
            iLaunchMain.putExtra("busLocationId",busLocId);
            iLaunchMain.putExtra("isNotificationFav",true);
            iLaunchMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pCamIntent = PendingIntent.getActivity(ApplicationLoader.getContext(),   ID_BIG_NOTIFICATION, iLaunchMain, 0);
            mBuilder.setContentIntent(pCamIntent);

            mBuilder.setAutoCancel(true);


            if(mNotificationManager!=null) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel mChannel = new NotificationChannel(ChannelId, "Channel human readable title",
                            NotificationManager.IMPORTANCE_DEFAULT);
                    mNotificationManager.createNotificationChannel(mChannel);
                }
                mNotificationManager.notify(2, mBuilder.build());
            }

        } catch (Exception e) {
            ApplicationLoader.trackException(e);
        }
    }

    /**
     * Fills "#starRating#" in ratingNotificationMsg with the rating, so rating 4 puts "4" in its
     * place. replaceAll treats the pattern as a regex, and "#" has no special meaning there, so it
     * matches literally.
     */
    private void makeNotificationForRatingBusiness(int business_id,int busLocId,int rating) {

        if(!UtilsMethod.checkUserOn())
            return;

        try {
            NotificationCompat.Builder mBuilder;

            String ChannelId = ApplicationLoader.getContext().getString(R.string.default_notification_channel_id);

                String message=ApplicationLoader.getContext().getString(R.string.ratingNotificationMsg).replaceAll("#starRating#",String.valueOf(rating));

                mBuilder =
                        new NotificationCompat.Builder(ApplicationLoader.getContext(), ChannelId)
                                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                                .setSmallIcon(R.drawable.app_logo_small)
                                .setLargeIcon(BitmapFactory.decodeResource(ApplicationLoader.getContext().getResources(),
                                        R.mipmap.app_logo))

                                .setContentTitle(ApplicationLoader.getContext().getString(R.string.app_name))
                                .setContentText(message)
                                .setColor(0xFF0277BD);

            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
                mBuilder.setPriority(Notification.PRIORITY_HIGH);
            }
            NotificationManager mNotificationManager=null;
            mNotificationManager = (NotificationManager) ApplicationLoader.getContext()
                    .getSystemService(ApplicationLoader.getContext().NOTIFICATION_SERVICE);

            long[] v = {500,500};
            mBuilder.setVibrate(v);


            Uri alarmSound=Settings.System.DEFAULT_NOTIFICATION_URI;
            mBuilder.setSound(alarmSound);

            int ID_BIG_NOTIFICATION = (int)System.currentTimeMillis();
            Intent iLaunchMain=null;

            iLaunchMain=new Intent(ApplicationLoader.getContext(), BusinessDetailsActivity.class);
            iLaunchMain.putExtra("isBuss", true);
            iLaunchMain.putExtra("business", business_id);
            iLaunchMain.putExtra("busLocationId",busLocId);
            iLaunchMain.putExtra("isNotificationFav",true);
            iLaunchMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pCamIntent = PendingIntent.getActivity(ApplicationLoader.getContext(),   ID_BIG_NOTIFICATION, iLaunchMain, 0);
            mBuilder.setContentIntent(pCamIntent);

            mBuilder.setAutoCancel(true);



            if(mNotificationManager!=null) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel mChannel = new NotificationChannel(ChannelId, "Channel human readable title",
                            NotificationManager.IMPORTANCE_DEFAULT);
                    mNotificationManager.createNotificationChannel(mChannel);
                }
                mNotificationManager.notify(2, mBuilder.build());
            }
        } catch (Exception e) {
            ApplicationLoader.trackException(e);
        }
    }


    /**
     * For an enquiry chat message, the title is the messageFrom string plus the business name and
     * the body is the message itself. A tap opens ChatViewActivity with enquiryId, bid, lid and
     * businessName; the notice posts under id 2.
     */
    private void makeNotificationForMsg(String title,String from,String message,String locationId,long enquiryId) {

        if(!UtilsMethod.checkUserOn())
            return;

        try {
            NotificationCompat.Builder mBuilder;

            String ChannelId = ApplicationLoader.getContext().getString(R.string.default_notification_channel_id);


                mBuilder =
                        new NotificationCompat.Builder(ApplicationLoader.getContext(), ChannelId)
                                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                                .setSmallIcon(R.drawable.app_logo_small)
                                .setLargeIcon(BitmapFactory.decodeResource(ApplicationLoader.getContext().getResources(),
                                        R.mipmap.app_logo))

                                .setContentTitle(getString(R.string.messageFrom)+" "+title)
                                .setContentText(message)
                                .setColor(0xFF0277BD);

            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
                mBuilder.setPriority(Notification.PRIORITY_HIGH);
            }
            NotificationManager mNotificationManager=null;
            mNotificationManager = (NotificationManager) ApplicationLoader.getContext()
                    .getSystemService(ApplicationLoader.getContext().NOTIFICATION_SERVICE);

            long[] v = {500,500};
            mBuilder.setVibrate(v);

            Uri alarmSound=Settings.System.DEFAULT_NOTIFICATION_URI;
            mBuilder.setSound(alarmSound);

                int ID_BIG_NOTIFICATION = (int)System.currentTimeMillis();
                Intent iLaunchMain=null;


                iLaunchMain=new Intent(ApplicationLoader.getContext(), ChatViewActivity.class);
                iLaunchMain.putExtra("enquiryId",enquiryId);
                iLaunchMain.putExtra("bid",from);
                iLaunchMain.putExtra("lid", locationId);
                iLaunchMain.putExtra("businessName",title);

                iLaunchMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP);
                PendingIntent pCamIntent = PendingIntent.getActivity(ApplicationLoader.getContext(),   ID_BIG_NOTIFICATION, iLaunchMain, 0);
                mBuilder.setContentIntent(pCamIntent);

                mBuilder.setAutoCancel(true);




            if(mNotificationManager!=null) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel mChannel = new NotificationChannel(ChannelId, "Channel human readable title",
                            NotificationManager.IMPORTANCE_DEFAULT);
                    mNotificationManager.createNotificationChannel(mChannel);
                }
                mNotificationManager.notify(2, mBuilder.build());
            }
        } catch (Exception e) {
            ApplicationLoader.trackException(e);
        }
    }

    /**
     * A null or empty name is replaced by the unknown string before "#userName#" in
     * profileDeclineMsg is filled. A tap opens MainActivity, and the notice posts under id 2.
     */
    private void makeNotificationDecline(String name) {
        if(!UtilsMethod.checkUserOn())
            return;
        try {
            name=(name==null||name.isEmpty())?ApplicationLoader.getContext().getString(R.string.unknown):name;
            String message=ApplicationLoader.getContext().getString(R.string.profileDeclineMsg).replace("#userName#",name);

            NotificationCompat.Builder mBuilder;

            String ChannelId = ApplicationLoader.getContext().getString(R.string.default_notification_channel_id);


            mBuilder =
                    new NotificationCompat.Builder(ApplicationLoader.getContext(), ChannelId)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                            .setSmallIcon(R.drawable.app_logo_small)
                            .setLargeIcon(BitmapFactory.decodeResource(ApplicationLoader.getContext().getResources(),
                                    R.mipmap.app_logo))
                            .setContentTitle(ApplicationLoader.getContext().getString(R.string.app_name))
                            .setContentText(message)
                            .setColor(0xFF0277BD);


            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
                mBuilder.setPriority(Notification.PRIORITY_HIGH);
            }
            NotificationManager mNotificationManager=null;
            mNotificationManager = (NotificationManager) ApplicationLoader.getContext()
                    .getSystemService(ApplicationLoader.getContext().NOTIFICATION_SERVICE);

            long[] v = {500,500};
            mBuilder.setVibrate(v);


            Uri alarmSound=Settings.System.DEFAULT_NOTIFICATION_URI;
            mBuilder.setSound(alarmSound);

            int ID_BIG_NOTIFICATION = (int)System.currentTimeMillis();
            Intent iLaunchMain=null;

            iLaunchMain=new Intent(ApplicationLoader.getContext(), MainActivity.class);
            iLaunchMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pCamIntent = PendingIntent.getActivity(ApplicationLoader.getContext(),   ID_BIG_NOTIFICATION, iLaunchMain, 0);
            mBuilder.setContentIntent(pCamIntent);

            mBuilder.setAutoCancel(true);



            if(mNotificationManager!=null) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel mChannel = new NotificationChannel(ChannelId, "Channel human readable title",
                            NotificationManager.IMPORTANCE_DEFAULT);
                    mNotificationManager.createNotificationChannel(mChannel);
                }
                mNotificationManager.notify(2, mBuilder.build());
            }
        } catch (Exception e) {
            ApplicationLoader.trackException(e);
        }
    }

    /**
     * Uses the same name substitution with profileRequestMsg. A tap opens PendingRequestActivity
     * with isNotification true, and the notice posts under id 2.
     */
    private void makeNotificationPending(String name) {

        if(!UtilsMethod.checkUserOn())
            return;

        try {
            name=(name==null||name.isEmpty())?ApplicationLoader.getContext().getString(R.string.unknown):name;
            String message=ApplicationLoader.getContext().getString(R.string.profileRequestMsg).replace("#userName#",name);

            NotificationCompat.Builder mBuilder;

            String ChannelId = ApplicationLoader.getContext().getString(R.string.default_notification_channel_id);


            mBuilder =
                    new NotificationCompat.Builder(ApplicationLoader.getContext(), ChannelId)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                            .setSmallIcon(R.drawable.app_logo_small)
                            .setLargeIcon(BitmapFactory.decodeResource(ApplicationLoader.getContext().getResources(),
                                    R.mipmap.app_logo))
                            .setContentTitle(ApplicationLoader.getContext().getString(R.string.app_name))
                            .setContentText(message)
                            .setColor(0xFF0277BD);


            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
                mBuilder.setPriority(Notification.PRIORITY_HIGH);
            }
            NotificationManager mNotificationManager=null;
            mNotificationManager = (NotificationManager) ApplicationLoader.getContext()
                    .getSystemService(ApplicationLoader.getContext().NOTIFICATION_SERVICE);

            long[] v = {500,500};
            mBuilder.setVibrate(v);


            Uri alarmSound=Settings.System.DEFAULT_NOTIFICATION_URI;
            mBuilder.setSound(alarmSound);

            int ID_BIG_NOTIFICATION = (int)System.currentTimeMillis();
            Intent iLaunchMain=null;


            iLaunchMain=new Intent(ApplicationLoader.getContext(), PendingRequestActivity.class);
            iLaunchMain.putExtra("isNotification",true);
            iLaunchMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pCamIntent = PendingIntent.getActivity(ApplicationLoader.getContext(),   ID_BIG_NOTIFICATION, iLaunchMain, 0);
            mBuilder.setContentIntent(pCamIntent);
            mBuilder.setAutoCancel(true);



            if(mNotificationManager!=null) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel mChannel = new NotificationChannel(ChannelId, "Channel human readable title",
                            NotificationManager.IMPORTANCE_DEFAULT);
                    mNotificationManager.createNotificationChannel(mChannel);
                }
                mNotificationManager.notify(2, mBuilder.build());
            }
        } catch (Exception e) {
            ApplicationLoader.trackException(e);
        }
    }

    /**
     * Announces an approved profile request with profileApprovalMsg. A tap opens
     * UserDetailsActivity for the member, carrying the phone number from the push as
     * phoneNumberApi; the notice posts under id 2.
     */
    private void makeNotificationApproval(String name,String uid,int bcid,int userId,int isPrivate,String phoneNumberApi) {

        if(!UtilsMethod.checkUserOn())
            return;

        try {
            // A blank name falls back to the "unknown" string. The ids are forwarded to
            // UserDetailsActivity unchanged, the privacy value as the flag it reads.
            name=(name==null||name.isEmpty())?ApplicationLoader.getContext().getString(R.string.unknown):name;
            String message=ApplicationLoader.getContext().getString(R.string.profileApprovalMsg).replace("#userName#",name);

            NotificationCompat.Builder mBuilder;

            String ChannelId = ApplicationLoader.getContext().getString(R.string.default_notification_channel_id);


            mBuilder =
                    new NotificationCompat.Builder(ApplicationLoader.getContext(), ChannelId)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                            .setSmallIcon(R.drawable.app_logo_small)
                            .setLargeIcon(BitmapFactory.decodeResource(ApplicationLoader.getContext().getResources(),
                                    R.mipmap.app_logo))
                            .setContentTitle(ApplicationLoader.getContext().getString(R.string.app_name))
                            .setContentText(message)
                            .setColor(0xFF0277BD);


            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
                mBuilder.setPriority(Notification.PRIORITY_HIGH);
            }
            NotificationManager mNotificationManager=null;
            mNotificationManager = (NotificationManager) ApplicationLoader.getContext()
                    .getSystemService(ApplicationLoader.getContext().NOTIFICATION_SERVICE);

            long[] v = {500,500};
            mBuilder.setVibrate(v);


            Uri alarmSound=Settings.System.DEFAULT_NOTIFICATION_URI;
            mBuilder.setSound(alarmSound);

            int ID_BIG_NOTIFICATION = (int)System.currentTimeMillis();
            Intent iLaunchMain=null;


            iLaunchMain=new Intent(ApplicationLoader.getContext(), UserDetailsActivity.class);

            iLaunchMain.putExtra("userId", userId);
            iLaunchMain.putExtra("phoneId", String.valueOf(bcid));
            iLaunchMain.putExtra("spamCount", 0);
            iLaunchMain.putExtra("uid", uid);
            iLaunchMain.putExtra("isPrivate",isPrivate!=0);
            iLaunchMain.putExtra("afterCall",true);
            iLaunchMain.putExtra("phoneNumberApi",phoneNumberApi);

            iLaunchMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pCamIntent = PendingIntent.getActivity(ApplicationLoader.getContext(),   ID_BIG_NOTIFICATION, iLaunchMain, 0);
            mBuilder.setContentIntent(pCamIntent);
            mBuilder.setAutoCancel(true);



            if(mNotificationManager!=null) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel mChannel = new NotificationChannel(ChannelId, "Channel human readable title",
                            NotificationManager.IMPORTANCE_DEFAULT);
                    mNotificationManager.createNotificationChannel(mChannel);
                }
                mNotificationManager.notify(2, mBuilder.build());
            }
        } catch (Exception e) {
            ApplicationLoader.trackException(e);
        }
    }

    /**
     * Shows the pushed message under the app name and opens ViewProfileActivity on tap. The
     * profileViewed case increments viewProfileCount before calling it, and the notice posts under
     * id 2.
     */
    private void makeNotificationCheckViewed(String message) {
        if(!UtilsMethod.checkUserOn())
            return;

        try {
            NotificationCompat.Builder mBuilder;

            String ChannelId = ApplicationLoader.getContext().getString(R.string.default_notification_channel_id);


            mBuilder =
                    new NotificationCompat.Builder(ApplicationLoader.getContext(), ChannelId)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                            .setSmallIcon(R.drawable.app_logo_small)
                            .setLargeIcon(BitmapFactory.decodeResource(ApplicationLoader.getContext().getResources(),
                                    R.mipmap.app_logo))
                            .setContentTitle(ApplicationLoader.getContext().getString(R.string.app_name))
                            .setContentText(message)
                            .setColor(0xFF0277BD);


            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
                mBuilder.setPriority(Notification.PRIORITY_HIGH);
            }
            NotificationManager mNotificationManager=null;
            mNotificationManager = (NotificationManager) ApplicationLoader.getContext()
                    .getSystemService(ApplicationLoader.getContext().NOTIFICATION_SERVICE);

            long[] v = {500,500};
            mBuilder.setVibrate(v);


            Uri alarmSound=Settings.System.DEFAULT_NOTIFICATION_URI;
            mBuilder.setSound(alarmSound);

            int ID_BIG_NOTIFICATION = (int)System.currentTimeMillis();
            Intent iLaunchMain=null;

            iLaunchMain=new Intent(ApplicationLoader.getContext(), ViewProfileActivity.class);
            iLaunchMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pCamIntent = PendingIntent.getActivity(ApplicationLoader.getContext(),   ID_BIG_NOTIFICATION, iLaunchMain, 0);
            mBuilder.setContentIntent(pCamIntent);

            mBuilder.setAutoCancel(true);



            if(mNotificationManager!=null) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel mChannel = new NotificationChannel(ChannelId, "Channel human readable title",
                            NotificationManager.IMPORTANCE_DEFAULT);
                    mNotificationManager.createNotificationChannel(mChannel);
                }
                mNotificationManager.notify(2, mBuilder.build());
            }
        } catch (Exception e) {
            ApplicationLoader.trackException(e);
        }
    }



}
