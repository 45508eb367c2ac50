package family;

import android.content.ComponentName;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.pelderen.familylocator.AppTest;
import com.pelderen.familylocator.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import database.DBHelper;
import services.TrackerService;
import utils.ConstantProvider;

import static org.robolectric.Shadows.shadowOf;

/** This phone's user, signed in as the sign-in and profile screens leave it, with the app's TrackerService bound as the host binds it. */
public abstract class SignedInTest extends AppTest {
    private static int phones;
    protected JSONObject me;

    /** A user of the stand-in with a profile name, signed in from a phone. */
    protected static JSONObject newUser(String firstName) throws Exception {
        JSONObject user = signIn("+9160100" + String.format("%05d", ++phones));
        call("POST", "user/update", new JSONObject().put("firstName", firstName), user);
        return user;
    }

    @Before
    public void signedIn() throws Exception {
        me = newUser("Asha");
        prefs().edit().putString("uid", me.getString("uid")).putString("appId", me.getString("appId"))
                .putString("profileVerified", "profileverified").putBoolean("user_data_successfully_inserted", true)
                .putBoolean("apiCallFromCircle", true).putBoolean("locationPermissionNeeded", true).commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        TrackerService service = Robolectric.buildService(TrackerService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(new ComponentName(app(), TrackerService.class), service.onBind(null));
        FamilyHomeScreen.apiCall = false;
        ConstantProvider.makeDefaultCircleApi = false;
        ConstantProvider.fetchJourneyDetail = null;
        ConstantProvider.singleGrouInfoMap.clear();
    }

    /**
     * A circle the owner made and this phone's user joined, with the rows the app's join
     * (InvitationCircleActivity) leaves: it becomes the current circle.
     */
    protected String joinedCircle(JSONObject owner, String name) throws Exception {
        JSONObject made = new JSONObject(call("POST", "group/create", new JSONObject().put("grpName", name), owner));
        String gid = made.getString("gid");
        call("POST", "group/join", new JSONObject().put("gid", gid).put("code", made.getString("code")), me);
        DBHelper db = DBHelper.getInstance(app());
        db.insertGroupDetail(name, "", gid, me.getString("uid"), made.getString("code"), made.getLong("time"), 0, 100);
        db.insertMember(owner.getString("uid"), gid);
        db.insertAdmin(owner.getString("uid"), gid);
        prefs().edit().putString("groupGid", gid).putString("groupName", name).commit();
        return gid;
    }

    /**
     * A circle this phone's user made (the rows CreateGroupActivity leaves) and the others joined
     * by its code from their phones: it becomes the current circle.
     */
    protected String ownCircle(String name, JSONObject... others) throws Exception {
        JSONObject made = new JSONObject(call("POST", "group/create", new JSONObject().put("grpName", name), me));
        String gid = made.getString("gid");
        for (JSONObject other : others) {
            call("POST", "group/join", new JSONObject().put("gid", gid).put("code", made.getString("code")), other);
        }
        DBHelper db = DBHelper.getInstance(app());
        db.insertGroupDetail(name, "", gid, me.getString("uid"), made.getString("code"), made.getLong("time"), 0, 100);
        db.insertMember(me.getString("uid"), gid);
        db.insertAdmin(me.getString("uid"), gid);
        prefs().edit().putString("groupGid", gid).putString("groupName", name).commit();
        return gid;
    }

    /** The user's phone reports where it is, as TrackerService does. */
    protected static void locate(JSONObject user, double latitude, double longitude, String name) throws Exception {
        call("POST", "user/location/data", new JSONObject().put("lastLatitude", latitude).put("lastLongitude", longitude).put("locationName", name)
                .put("locationPermission", 1).put("batteryLevel", 60).put("batteryState", 3).put("locUpdateTime", System.currentTimeMillis()), user);
    }

    /**
     * The user's phone uploads an 8 km, 10 minute drive from MG Road to Koramangala that starts
     * at the given time, as TrackerService sends it: one point goes over 80 km/h and the next
     * brakes hard. Returns the journey's id on the server.
     */
    protected static long drive(JSONObject user, long start) throws Exception {
        double[][] points = {{12.9716, 77.5946, 30, 0, 0}, {12.9600, 77.6000, 60, 180000, 2000}, {12.9500, 77.6100, 95, 360000, 5000},
                {12.9499, 77.6101, 55, 362000, 5050}, {12.9352, 77.6245, 0, 600000, 8000}};
        JSONArray travelData = new JSONArray();
        for (double[] p : points) {
            travelData.put(new JSONObject().put("latitude", p[0]).put("longitude", p[1]).put("speed", p[2]).put("time", start + (long) p[3])
                    .put("travelType", p[2] > 0 ? 2 : 0).put("distance", p[4]).put("locationName", p[4] == 0 ? "MG Road" : p[4] == 8000 ? "Koramangala" : ""));
        }
        travelData.getJSONObject(4).put("endTime", start + 600000);
        return new JSONObject(call("POST", "journey/add", new JSONObject().put("journeyId", start).put("travelData", travelData), user)).getLong("id");
    }

    /** The member's page as the app opens it: from the member's row on the home screen. */
    protected static UserHomeScreen memberPage(String name) throws Exception {
        FamilyHomeScreen home = Robolectric.buildActivity(FamilyHomeScreen.class).setup().get();
        RecyclerView rows = home.findViewById(R.id.recyclerView);
        waitUntil(() -> texts(rows).contains(name));
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (texts(rows.getChildAt(i)).contains(name)) {
                rows.getChildAt(i).performClick();
            }
        }
        return Robolectric.buildActivity(UserHomeScreen.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /** The map the screen's map fragment hands out; Play services are absent here, so the test asks for it as the screen would with them. */
    protected static GoogleMap map(FragmentActivity screen) throws Exception {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> {
            map[0] = m;
            ((OnMapReadyCallback) screen).onMapReady(m);
        });
        waitUntil(() -> map[0] != null);
        return map[0];
    }

    /** The texts a view shows, laid out at phone size; rows of a list are separated by " | ". */
    protected static String texts(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, view.getMeasuredHeight());
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append(' ');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
                if (view instanceof RecyclerView) {
                    out.append("| ");
                }
            }
        }
    }
}
