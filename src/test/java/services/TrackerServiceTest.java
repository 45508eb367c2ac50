/*
 * Drives the tracker under Robolectric through three paths. A location fix plus a battery
 * broadcast must reach the shared preferences, the member data the server returns for the circle,
 * and the open screens. A transition result sent to the PendingIntent the tracker registered must
 * set the current activity. A fix at a spot held for over five minutes must end the journey and
 * get it to the server.
 */
package services;

import android.app.PendingIntent;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;

import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.ActivityTransitionEvent;
import com.google.android.gms.location.ActivityTransitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.pelderen.familylocator.DetectedActivitiesIntentService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TrackerServiceTest extends ServiceTest {

    @Test
    public void theOwnLocationAndBatteryReachThePrefsTheCircleAndTheOpenScreens() throws Exception {
        // Creates a circle on the server as the signed-in user, so there is a gid whose member
        // view can be read back after the fix.
        String gid = new JSONObject(call("POST", "group/create", new JSONObject().put("grpName", "Family"), me)).getString("gid");
        // The list collects the refresh calls the open screens receive; the test waits until it
        // holds two.
        List<String> screens = openScreens();
        tracker();
        // The broadcast is sticky, so a receiver registered earlier or later still reads it. Level
        // 42 of scale 100 is 42 percent, and BATTERY_STATUS_CHARGING is the platform constant 2,
        // which gives the trailing "42|2" in the expected strings.
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 42)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));

        fix(12.97, 77.59, 12);

        // Waiting on the second refresh also gives the preferences and the server time to be
        // written before they are read.
        waitUntil(() -> screens.size() == 2);
        assertEquals("12.97|77.59|42|2", prefs().getString("currentLatitude", "") + "|" + prefs().getString("currentLongitude", "")
                + "|" + prefs().getInt("BatteryLevelOwn", 0) + "|" + prefs().getInt("BatteryStateOwn", 0));
        JSONObject seen = asMembersSeeMe(gid);
        assertEquals("12.97|77.59|42|2", seen.getDouble("lastLatitude") + "|" + seen.getDouble("lastLongitude") + "|" + seen.getInt("batteryLevel") + "|" + seen.getInt("movingType"));
        assertEquals("refreshOwn[12.97, 77.59, , false, false, 2]", screens.get(0));
        // The second refresh carries a changing number, matched by \d+, and the user's own uid, so
        // it is checked with a pattern rather than equality.
        assertTrue(screens.get(1), screens.get(1).matches("refreshOwn\\[12.97, 77.59, \\d+, , " + me.getString("uid") + ", true, true, true, 2]"));
    }

    @Test
    public void theUsersActivityComesFromTheTransitionsTheServiceAsksFor() throws Exception {
        tracker();
        // With FLAG_NO_CREATE, getService returns the PendingIntent that already matches this
        // intent, or null. A null here means the tracker never asked for transitions, and send
        // then fails.
        PendingIntent asked = PendingIntent.getService(app(), 0, new Intent(app(), DetectedActivitiesIntentService.class), PendingIntent.FLAG_NO_CREATE);
        // Play services are absent here: the result is handed to the PendingIntent as they hand it.
        Intent result = new Intent();
        SafeParcelableSerializer.serializeToIntentExtra(new ActivityTransitionResult(Collections.singletonList(
                new ActivityTransitionEvent(DetectedActivity.WALKING, ActivityTransition.ACTIVITY_TRANSITION_ENTER, 1))),
                result, "com.google.android.location.internal.EXTRA_ACTIVITY_TRANSITION_RESULT");
        // Under Robolectric, sending a service PendingIntent records the start rather than running
        // the service, so the delivered intent is looked up next and run by hand.
        asked.send(app(), 0, result);

        Intent delivered = shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices().stream()
                .filter(started -> DetectedActivitiesIntentService.class.getName().equals(started.getComponent().getClassName())).findFirst().get();
        // Runs the service's intent handling on the recorded intent, which carries the WALKING
        // enter event.
        Robolectric.buildIntentService(DetectedActivitiesIntentService.class, delivered).create().handleIntent();
        assertEquals(1, prefs().getInt("currentActivity", -1));
    }

    @Test
    public void aJourneyEndsAfterFiveMinutesStillEvenWhenThePhoneDoesNotMove() throws Exception {
        tracker();
        fix(12.97, 77.59, 12);
        // Waits until the first fix is stored as the single row of the journey whose id is held in
        // the preferences.
        waitUntil(() -> db.getJourneyDataRowCount(prefs().getLong("journeyId", 0)) == 1);
        // Stopped there six minutes ago; a fix at the same spot comes 30 s after the last.
        prefs().edit().putLong("recentStableTime", System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(6)).commit();
        Location still = new Location(LocationManager.GPS_PROVIDER);
        still.setLatitude(12.97);
        still.setLongitude(77.59);
        still.setElapsedRealtimeNanos(TimeUnit.SECONDS.toNanos(30));
        shadowOf(locationManager()).simulateLocation(still);

        // Polls the server until one journey is listed for this user, which shows the ended
        // journey was sent.
        waitUntil(() -> new JSONObject(call("GET", "journey/all/detail?uid=" + me.getString("uid"), null, me)).getJSONArray("journeys").length() == 1);
        // The default is true, so a missing key fails the check as well.
        assertFalse(prefs().getBoolean("journey_active", true));
    }
}
