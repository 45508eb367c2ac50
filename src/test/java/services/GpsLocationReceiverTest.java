/*
 * Checks what happens when location is switched off and on while the tracker runs. @Before creates
 * a circle as this phone's user, clears ConstantProvider.locationPermissionService and starts
 * TrackerService with fine location granted. switchLocation flips the shadow LocationManager and
 * sends PROVIDERS_CHANGED_ACTION as Android would. Results land after the broadcast, so tests poll
 * prefs and the server's view of this member.
 */
package services;

import android.app.Notification;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.pelderen.familylocator.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.util.List;

import utils.ConstantProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** This phone's user in a circle, tracked by the running TrackerService, which listens for location being switched. */
public class GpsLocationReceiverTest extends ServiceTest {
    private String gid;

    @Before
    public void tracked() throws Exception {
        gid = new JSONObject(call("POST", "group/create", new JSONObject().put("grpName", "Family"), me)).getString("gid");
        ConstantProvider.locationPermissionService.set(false);
        tracker();
    }

    /** Switches location as the user does in the settings; Android then broadcasts the change. */
    private static void switchLocation(boolean on) {
        shadowOf(locationManager()).setLocationEnabled(on);
        app().sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
    }

    @Test
    public void switchingLocationOffIsReportedShownAndEndsTheJourney() throws Exception {
        // A fix at 12 m/s is sent and awaited on the server, so the later switch-off has a
        // reported location and a journey to end.
        fix(12.97, 77.59, 12);
        waitUntil(() -> asMembersSeeMe(gid).getDouble("lastLatitude") == 12.97);

        switchLocation(false);

        waitUntil(() -> prefs().getInt("locPermission", -1) == 0);
        assertEquals(0, asMembersSeeMe(gid).getInt("locationPermission"));
        Notification notice = notification();
        assertEquals(app().getString(R.string.popupLocationMsg), notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Tapping the notice opens the system location settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, tap(notice).getAction());
        // Switching off ends the journey: the server lists exactly one, and journey_active turns
        // false; its default of true makes a missing key fail.
        waitUntil(() -> new JSONObject(call("GET", "journey/all/detail?uid=" + me.getString("uid"), null, me)).getJSONArray("journeys").length() == 1);
        assertTrue(!prefs().getBoolean("journey_active", true));
    }

    @Test
    public void switchingLocationBackOnIsReported() throws Exception {
        List<String> screens = openScreens();
        switchLocation(false);
        // Told of the switch, then of the reported state; until then a further switch is ignored.
        waitUntil(() -> screens.size() == 4);

        switchLocation(true);

        waitUntil(() -> prefs().getInt("locPermission", -1) == 1);
        assertEquals(1, asMembersSeeMe(gid).getInt("locationPermission"));
        assertTrue(prefs().getBoolean("locationOn", false));
        // Index 4 is the fifth recorded call, the first one after the four that followed switching
        // off.
        assertEquals("refreshLocationOff", screens.get(4));
    }
}
