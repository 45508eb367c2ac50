package services;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;

import com.google.firebase.messaging.RemoteMessage;
import com.pelderen.familylocator.AppTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import Interfaces.CallbacksForFamily;
import Interfaces.CallbacksForUserHomeScreen;
import database.DBHelper;
import utils.ApplicationLoader;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** This phone's user, signed in as the sign-in and profile screens leave it; pushes and broadcasts come as the host delivers them. */
public abstract class ServiceTest extends AppTest {
    private static int phones;
    protected JSONObject me;
    protected DBHelper db;
    private final List<String> screens = new CopyOnWriteArrayList<>();

    /** A user of the stand-in with a profile name, signed in from another phone. */
    protected static JSONObject newUser(String firstName) throws Exception {
        JSONObject user = signIn("+9170000" + String.format("%05d", ++phones));
        call("POST", "user/update", new JSONObject().put("firstName", firstName), user);
        return user.put("phone", "+9170000" + String.format("%05d", phones));
    }

    @Before
    public void signedIn() throws Exception {
        me = newUser("Asha");
        prefs().edit().putString("uid", me.getString("uid")).putString("appId", me.getString("appId"))
                .putString("profileVerified", "profileverified").putBoolean("user_data_successfully_inserted", true).commit();
        db = DBHelper.getInstance(app());
    }

    /** Delivers an FCM data message of key, value pairs to the app's messaging service. */
    protected static void push(String... data) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("app@fcm.googleapis.com");
        for (int i = 0; i < data.length; i += 2) {
            message.addData(data[i], data[i + 1]);
        }
        Robolectric.buildService(MyInstanceIDListenerService.class).create().get().onMessageReceived(message.build());
    }

    protected static List<Notification> shadowNotifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** The notification posted last. */
    protected static Notification notification() {
        List<Notification> all = shadowNotifications();
        assertFalse("no notification", all.isEmpty());
        return all.get(all.size() - 1);
    }

    protected static String text(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + notification.extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    /** The Intent a tap on the notification starts. */
    protected static Intent tap(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    /** The first row the query finds, its columns joined by "|"; "" when there is none. */
    protected String row(String sql, String... args) {
        try (Cursor cursor = db.getReadableDatabase().rawQuery(sql, args)) {
            StringBuilder out = new StringBuilder();
            for (int i = 0; cursor.moveToFirst() && i < cursor.getColumnCount(); i++) {
                out.append(i > 0 ? "|" : "").append(cursor.getString(i));
            }
            return out.toString();
        }
    }

    /** The open family screen and a member's page, registered with TrackerService as they register when bound; records their calls. */
    protected List<String> openScreens() {
        InvocationHandler record = (proxy, method, args) -> screens.add(method.getName() + (args == null ? "" : Arrays.toString(args))) ? null : null;
        TrackerService service = Robolectric.buildService(TrackerService.class).get();
        service.setCallbacksForFamily((CallbacksForFamily) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{CallbacksForFamily.class}, record));
        service.setCallbacksForUserHomeScreen((CallbacksForUserHomeScreen) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{CallbacksForUserHomeScreen.class}, record));
        return screens;
    }

    @After
    public void screensClosed() {
        TrackerService service = Robolectric.buildService(TrackerService.class).get();
        service.setCallbacksForFamily(null);
        service.setCallbacksForUserHomeScreen(null);
    }

    /** TrackerService started as HomeActivity starts it, with location permission granted. */
    protected static void tracker() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Robolectric.buildService(TrackerService.class).create().startCommand(0, 1);
    }

    protected static LocationManager locationManager() {
        return (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
    }

    /** A GPS fix at the given speed in m/s, as Android's LocationManager hands it on. */
    protected static void fix(double latitude, double longitude, float speed) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setSpeed(speed);
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager()).simulateLocation(location);
    }

    /** This phone's user as the other members of its circle see it. */
    protected JSONObject asMembersSeeMe(String gid) throws Exception {
        JSONArray members = new JSONObject(call("GET", "group/member/all/info?gid=" + gid, null, me)).getJSONArray("members");
        return members.getJSONObject(0);
    }

    /** A circle member, with the notification id the family screen gives each member it lists. */
    protected static String member(JSONObject user) throws Exception {
        Map<String, Integer> ids = ApplicationLoader.loadMap();
        ids.put(user.getString("uid"), 1001 + ids.size());
        ApplicationLoader.saveMap(ids);
        return user.getString("uid");
    }

    /** A contact saved on this phone under the given name, as the contact loader keeps it. */
    protected void contact(int id, String name, String phone) {
        db.insertuser_detailstable_data(id, name, String.valueOf(id), "5fbed5");
        db.insertPhoneTable(id, id, phone, "Mobile", "", "", 0, "", "", "", 0);
    }
}
