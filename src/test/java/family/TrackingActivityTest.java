/*
 * Tests TrackingActivity as it is reached from a member's page. Each test joins a circle another
 * user owns, then uploads a drive, a stay at a saved place or a location report for that user. It
 * then opens that member's page and taps the matching row. The checks read the toolbar, the labels
 * and the map's markers and polylines.
 */
package family;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.pelderen.familylocator.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import utils.UtilsFunctions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TrackingActivityTest extends SignedInTest {

    /** Opens the row of the member's page whose text has the given part, as a tap does. */
    private static TrackingActivity open(UserHomeScreen page, String part, int viewId) throws Exception {
        // Waits until the text appears, then clicks each row containing it, on the whole row when
        // viewId is 0 and otherwise on that child, and builds the next started intent.
        RecyclerView rows = page.findViewById(R.id.recyclerView);
        waitUntil(() -> texts(rows).contains(part));
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (texts(rows.getChildAt(i)).contains(part)) {
                View row = rows.getChildAt(i);
                (viewId == 0 ? row : row.findViewById(viewId)).performClick();
            }
        }
        return Robolectric.buildActivity(TrackingActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
    }

    private static String shown(TrackingActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void aDriveShowsItsRouteAndLockedEventsToAnUnpaidUser() throws Exception {
        JSONObject ravi = newUser("Ravi");
        joinedCircle(ravi, "Office");
        // Starting the drive an hour ago places it among the member's recent journeys.
        drive(ravi, System.currentTimeMillis() - 3600000);

        TrackingActivity screen = open(memberPage("Ravi"), "8 km Trip", 0);
        GoogleMap map = map(screen);

        assertEquals("8 km Trip", ((Toolbar) screen.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals("MG Road", shown(screen, R.id.startTxt));
        assertEquals("Koramangala", shown(screen, R.id.endTxt));
        assertEquals("Koramangala", map.getMarkers().get(0).getTitle()); // the end_point marker
        // Five uploaded points plus the repeated high-speed and hard-braking points give seven
        // points on the polyline.
        assertEquals(5, map.getPolylines().get(0).getPoints().size() - 2); // the two event points are added twice
        assertEquals(4, map.getMarkers().size()); // start, end, high speed, hard braking
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_highspeed_lock).getVisibility());
        // With the lock showing, tapping the high-speed event opens a dialog whose message is
        // upgradeMsg.
        screen.findViewById(R.id.ll_highspeed).performClick();
        assertEquals(screen.getString(R.string.upgradeMsg), ((TextView) UtilsFunctions.currentDialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void aStayShowsItsPlace() throws Exception {
        JSONObject ravi = newUser("Ravi");
        String gid = joinedCircle(ravi, "Office");
        // The place sits 0.0001 degrees north of the points below, and the test expects the stay
        // there to be listed as "At School".
        call("POST", "place/add", new JSONObject().put("gid", gid).put("placeName", "School").put("latitude", 12.9717).put("longitude", 77.5946), ravi);
        long start = System.currentTimeMillis() - 3600000;
        JSONArray points = new JSONArray();
        for (int i = 0; i < 2; i++) {
            // Two zero-speed points half an hour apart at one spot form a stay rather than a trip.
            points.put(new JSONObject().put("latitude", 12.9716).put("longitude", 77.5946).put("speed", 0).put("time", start + i * 1800000L)
                    .put("travelType", 0).put("distance", 0).put("locationName", "MG Road"));
        }
        call("POST", "journey/add", new JSONObject().put("journeyId", start).put("travelData", points), ravi);
        prefs().edit().putBoolean("apiCallFromCircle", true).commit();

        TrackingActivity screen = open(memberPage("Ravi"), "At School", 0);

        assertEquals("School", shown(screen, R.id.logName));
        assertEquals(View.GONE, screen.findViewById(R.id.addPlace).getVisibility());
    }

    @Test
    public void theLocationCardOpensWithTheNameItShows() throws Exception {
        JSONObject ravi = newUser("Ravi");
        joinedCircle(ravi, "Office");
        locate(ravi, 12.9352, 77.6245, "Koramangala");

        // Passing R.id.rl_top clicks the location card inside the row instead of the whole row.
        TrackingActivity screen = open(memberPage("Ravi"), "Koramangala", R.id.rl_top);

        assertEquals("Koramangala", shown(screen, R.id.logName));
        assertTrue(shown(screen, R.id.address).startsWith("Last updated"));
    }
}
