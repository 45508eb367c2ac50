/*
 * Checks the check-in screen against the backend. A check-in made on this phone must show up in
 * the other member's view of the circle and in the circle's places, and an incomplete form must be
 * rejected locally. Setup builds a circle, stores a last known position in prefs and opens the
 * screen in editable mode. checkIn fills both fields and taps the button. Results are read through
 * Circle.call with the other member's credentials, so they reflect what the server holds rather
 * than local state.
 */
package family;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.pelderen.familylocator.AppTest;
import com.pelderen.familylocator.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import database.DBHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class CheckinActivityTest extends AppTest {
    private Circle circle;
    private CheckinActivity screen;

    @Before
    public void openedFromTheMenu() throws Exception {
        circle = Circle.withOtherMember(prefs());
        // Where TrackerService last saw this phone.
        prefs().edit().putBoolean("locationPermissionNeeded", true).putString("currentLatitude", "12.9").putString("currentLongitude", "77.6").commit();
        screen = Robolectric.buildActivity(CheckinActivity.class, new Intent().putExtra("editable", true)).setup().get();
    }

    private void checkIn(String name, String address) {
        ((EditText) screen.findViewById(R.id.etPlaceName)).setText(name);
        ((EditText) screen.findViewById(R.id.etaddress)).setText(address);
        screen.findViewById(R.id.tv_checkin).performClick();
    }

    @Test
    public void checksInHereAndListsItOnce() throws Exception {
        checkIn("Cafe", "5 Main Road");
        waitUntil(screen::isFinishing);

        // The check-in list is asked for my uid using the other member's phone. Exactly one entry
        // means the tap sent a single check-in.
        JSONArray seen = new JSONObject(Circle.call("GET", "user/checkin?gid=" + circle.gid + "&uid=" + circle.me[0], circle.other, null)).getJSONArray("checkInData");
        assertEquals(1, seen.length());
        JSONObject place = new JSONObject(Circle.call("GET", "group/places?gid=" + circle.gid + "&placeTime=0", circle.other, null)).getJSONArray("places").getJSONObject(0);
        assertEquals("Cafe", place.getString("name"));
        // The place takes latitude 12.9 from the prefs written in setup, not anything typed into
        // the form.
        assertEquals(12.9, place.getDouble("latitude"), 1e-9);
        // The check-in refers to the place by id, so the two server records must agree.
        assertEquals(seen.getJSONObject(0).getInt("placeId"), place.getInt("id"));

        screen.findViewById(R.id.show).performClick();
        // The intent queued by the show button is replayed into a real ShowCheckInActivity. Its
        // list is counted only after the progress bar stops being VISIBLE.
        ShowCheckInActivity mine = Robolectric.buildActivity(ShowCheckInActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        ListView list = mine.findViewById(R.id.list_showCate);
        waitUntil(() -> mine.findViewById(R.id.progressBar).getVisibility() != android.view.View.VISIBLE);
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void aCheckInNeedsANameAndAnAddress() throws Exception {
        checkIn("Cafe", "");
        assertEquals(screen.getString(R.string.pleaseFillFirst), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        // With the address empty, nothing may reach the local check-in table for the circle.
        assertEquals(0, DBHelper.getInstance(app()).getCheckIn(circle.gid).getCount());
    }
}
