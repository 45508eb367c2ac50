/*
 * Tests adding and editing a circle's place on the map screen. Before each test a circle with a
 * second member exists and locationPermissionNeeded is true. open starts the screen for the
 * circle's gid plus any extras, and save fills in a name and address and taps done. serverPlaces
 * reads the group's places as the other member sees them, so a saved place must have reached the
 * server. Results are also checked in the local database and through UserHomeScreen.getPlaceName.
 */
package family;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.SeekBar;

import com.pelderen.familylocator.AppTest;
import com.pelderen.familylocator.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import database.DBHelper;
import utils.ConstantProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AddPlaceMapActivityTest extends AppTest {
    private Circle circle;

    @Before
    public void signedInWithACircle() throws Exception {
        circle = Circle.withOtherMember(prefs());
        // commit writes the flag at once, so it is in place before any screen is started.
        prefs().edit().putBoolean("locationPermissionNeeded", true).commit();
    }

    private AddPlaceMapActivity open(Intent extras) {
        // The circle's gid is added to the caller's intent, so tests pass only the extras that
        // differ.
        return Robolectric.buildActivity(AddPlaceMapActivity.class, extras.putExtra("gid", circle.gid)).setup().get();
    }

    private void save(AddPlaceMapActivity screen, String name, String address) {
        ((EditText) screen.findViewById(R.id.etPlaceName)).setText(name);
        ((EditText) screen.findViewById(R.id.etaddress)).setText(address);
        screen.findViewById(R.id.tv_done).performClick();
    }

    private JSONArray serverPlaces() throws Exception {
        return new JSONObject(Circle.call("GET", "group/places?gid=" + circle.gid + "&placeTime=0", circle.other, null)).getJSONArray("places");
    }

    @Test
    public void addsTheSuggestedPlaceWithTheSmallestZoneAndOpensIt() throws Exception {
        // The type extra "Home" must prefill the name and choose the home drawable for the icon.
        AddPlaceMapActivity screen = open(new Intent().putExtra("type", "Home"));
        EditText name = screen.findViewById(R.id.etPlaceName);
        assertEquals("Home", name.getText().toString());
        assertEquals(R.drawable.home_place, shadowOf(screen.findViewById(R.id.image).getBackground()).getCreatedFromResId());
        ((SeekBar) screen.findViewById(R.id.seekbar)).setProgress(30);

        save(screen, "Home", "2 Lake View");
        waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);

        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(PlaceDetailActivity.class.getName(), detail.getComponent().getClassName());
        JSONObject place = serverPlaces().getJSONObject(0);
        assertEquals("Home", place.getString("name"));
        // The progress of 30 set above must reach the server as a zoneRadius of 76.
        assertEquals(76, place.getInt("zoneRadius"));
        assertEquals(place.getInt("id"), detail.getIntExtra("placeId", 0));
        // The local database must then count one place for this user.
        assertEquals(1, DBHelper.getInstance(app()).getPlaceAvailableWithUid(circle.me[0]));
    }

    @Test
    public void aFreeUserWithTwoPlacesGetsThePremiumPopupInsteadOfAThird() throws Exception {
        // Two places are saved, and each save must finish its screen before the next one opens,
        // which brings this free user to the point the limit applies.
        for (String place : new String[]{"Home", "Gym"}) {
            AddPlaceMapActivity screen = open(new Intent());
            save(screen, place, "2 Lake View");
            waitUntil(screen::isFinishing);
            shadowOf(screen).getNextStartedActivity();
        }

        AddPlaceMapActivity screen = open(new Intent());
        // The third open shows the in-app purchase popup straight away. Dismissing it still lets
        // the form be filled, but saving raises another alert whose positive button starts
        // PremuimActivity, and the server keeps only two places.
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.inAppPurchase), shadowOf(popup).getTitle().toString());
        popup.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        save(screen, "School", "3 Hill Street");
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != popup);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(PremuimActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, serverPlaces().length());
    }

    @Test
    public void editsAPlace() throws Exception {
        AddPlaceMapActivity add = open(new Intent());
        save(add, "Home", "2 Lake View");
        waitUntil(add::isFinishing);
        int placeId = shadowOf(add).getNextStartedActivity().getIntExtra("placeId", 0);

        // In edit mode, the screen loads the stored place for this placeId, which is why the
        // address field arrives filled.
        AddPlaceMapActivity screen = open(new Intent().putExtra("placeId", placeId).putExtra("edit", true));
        assertEquals("2 Lake View", ((EditText) screen.findViewById(R.id.etaddress)).getText().toString());
        save(screen, "Grandma's", "2 Lake View");
        waitUntil(screen::isFinishing);

        assertEquals("Grandma's", serverPlaces().getJSONObject(0).getString("name"));
        // The edit must also set ConstantProvider.placeNameChange and the stored name that
        // getPlaceName finds at coordinates 0, 0 for this circle.
        assertEquals("Grandma's", ConstantProvider.placeNameChange);
        assertEquals("Grandma's", UserHomeScreen.getPlaceName(0, 0, circle.gid));
    }

    @Test
    public void aPlaceNeedsANameAndAnAddress() throws Exception {
        AddPlaceMapActivity screen = open(new Intent());
        // A name of only a space counts as missing, so the name toast appears first; then an empty
        // address gives the address toast. Either way nothing is saved and the screen stays open.
        save(screen, " ", "2 Lake View");
        assertEquals(screen.getString(R.string.pleaseEnterPlaceName), ShadowToast.getTextOfLatestToast());
        save(screen, "Home", "");
        assertEquals(screen.getString(R.string.pleaseEnterPlaceAddress), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertEquals(0, serverPlaces().length());
    }

    @Test
    public void editingAnotherMembersPlaceKeepsItsOwner() throws Exception {
        int placeId = new JSONObject(Circle.call("POST", "place/add", circle.other, new JSONObject().put("gid", circle.gid).put("placeName", "Riya's School")
                .put("latitude", 12.9).put("longitude", 77.6).put("address", "3 Hill Street").put("zoneRadius", 100))).getInt("placeId");
        // The local row stores the other member's uid as owner, matching the server record created
        // just above.
        DBHelper.getInstance(app()).insertPlace("Riya's School", 12.9, 77.6, "", "", 100, placeId, circle.gid, "3 Hill Street", circle.other[0]); // as the places list stores it

        AddPlaceMapActivity screen = open(new Intent().putExtra("placeId", placeId).putExtra("edit", true));
        save(screen, "Riya's College", "3 Hill Street");
        waitUntil(screen::isFinishing);

        assertEquals("Riya's College", UserHomeScreen.getPlaceName(12.9, 77.6, circle.gid));
        // After the edit this user still owns no places, so the place stays with the member who
        // added it.
        assertEquals(0, DBHelper.getInstance(app()).getPlaceAvailableWithUid(circle.me[0]));
    }
}
