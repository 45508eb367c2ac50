/*
 * Feeds TrackerService three GPS fixes directly, ends the journey and checks the server's journey
 * listing. This covers the path from points recorded locally to a journey uploaded and listed.
 */
package services;

import android.location.Location;

import com.pelderen.familylocator.AppTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import database.DBHelper;

import static org.junit.Assert.assertEquals;

public class JourneyUploadTest extends AppTest {

    @Test
    public void aRecordedDriveReachesTheServerAndIsListed() throws Exception {
        JSONObject me = signIn("+916010099001");
        // The same signed-in prefs ServiceTest sets; this class extends AppTest directly, so it
        // sets them itself.
        prefs().edit().putString("uid", me.getString("uid")).putString("appId", me.getString("appId"))
                .putString("profileVerified", "profileverified").putBoolean("user_data_successfully_inserted", true).commit();
        TrackerService service = Robolectric.buildService(TrackerService.class).create().get();
        // The top speed of 25 m/s is 25 × 3.6 = 90 km/h, the maxSpeed asserted below.
        float[] speeds = {15, 25, 10}; // m/s: driving
        for (int i = 0; i < speeds.length; i++) {
            Location fix = new Location("gps");
            fix.setLatitude(12.97 - i * 0.01);
            fix.setLongitude(77.59 + i * 0.01);
            fix.setSpeed(speeds[i]);
            service.onLocationChanged(fix);
        }
        // Waits until all three fixes are stored under the journey id held in prefs.
        waitUntil(() -> DBHelper.getInstance(app()).getJourneyDataRowCount(prefs().getLong("journeyId", 0)) == 3);

        // journeyStop adds an end point, so the server gets 4 points: the 3 fixes plus this one.
        TrackerService.journeyStop(12.94, 77.62, "Koramangala", prefs());
        String path = "journey/all/detail?uid=" + me.getString("uid");
        waitUntil(() -> new JSONObject(call("GET", path, null, me)).getJSONArray("journeys").length() == 1);

        JSONObject answer = new JSONObject(call("GET", path, null, me));
        JSONObject journey = answer.getJSONArray("journeys").getJSONObject(0);
        JSONArray points = answer.getJSONArray("travelData");
        assertEquals(2, journey.getInt("travelType"));
        assertEquals(90, journey.getInt("maxSpeed"));
        assertEquals(4, points.length());
        assertEquals("Koramangala", points.getJSONObject(0).getString("locationName")); // newest first
    }
}
