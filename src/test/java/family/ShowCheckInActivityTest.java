/*
 * Checks that the check-in history for one member lists only that member's check-ins, newest
 * first, and opens a chosen one in a read-only check-in screen. Each helper call adds a place for
 * the other member on the server and in the local DB, then posts it again flagged as a check-in
 * with a time. A check-in of this phone's own, at the later time 3000, is added to the local DB so
 * the test can show it is left out.
 */
package family;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelderen.familylocator.AppTest;
import com.pelderen.familylocator.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import database.DBHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class ShowCheckInActivityTest extends AppTest {

    /** The other member checks in at a place of the circle, which this phone's DB knows too. */
    private static void checkIn(Circle circle, String name, long time) throws Exception {
        JSONObject place = new JSONObject().put("gid", circle.gid).put("placeName", name).put("address", name + " Road")
                .put("latitude", 12.9).put("longitude", 77.6).put("zoneRadius", 100);
        // The first post creates the place and returns its id; the second reuses that id, so the
        // check-in refers to the same place.
        int placeId = new JSONObject(Circle.call("POST", "place/add", circle.other, place)).getInt("placeId");
        DBHelper.getInstance(app()).insertPlace(name, 12.9, 77.6, "", "", 100, placeId, circle.gid, name + " Road", circle.other[0]);
        Circle.call("POST", "place/add", circle.other, place.put("isCheckIn", true).put("checkInTime", time).put("placeId", placeId));
    }

    @Test
    public void showsAMembersCheckInsNewestFirstAndOpensOneReadOnly() throws Exception {
        Circle circle = Circle.withOtherMember(prefs());
        checkIn(circle, "School", 1000);
        checkIn(circle, "Gym", 2000);
        // One of this phone's own check-ins, which is not Maya's.
        DBHelper.getInstance(app()).insertCheckIn("Cafe", "5 Main Road", 12.9, 77.6, 1, circle.gid, 3000);

        ShowCheckInActivity screen = Robolectric.buildActivity(ShowCheckInActivity.class,
                new Intent().putExtra("uid", circle.other[0]).putExtra("name", "Maya")).setup().get();
        ListView list = screen.findViewById(R.id.list_showCate);
        // Two rows rather than three means the local Cafe check-in was left out; Gym at 2000 comes
        // before School at 1000.
        waitUntil(() -> list.getCount() == 2);
        assertEquals("Gym", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_placename)).getText().toString());
        assertEquals("School", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_placename)).getText().toString());

        // Position 1 is School; the opened screen shows its name in a field that cannot take focus
        // and hides the check-in button.
        list.performItemClick(null, 1, 1);
        CheckinActivity checkIn = Robolectric.buildActivity(CheckinActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        EditText name = checkIn.findViewById(R.id.etPlaceName);
        assertEquals("School", name.getText().toString());
        assertFalse(name.isFocusable());
        assertEquals(View.GONE, checkIn.findViewById(R.id.tv_checkin).getVisibility());
    }
}
