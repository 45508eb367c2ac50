/*
 * Tests the main circle screen for a user whom SignedInTest has already given a circle named
 * Family. open builds the screen and waits until the apiCallFromCircle pref is cleared and the
 * loading layout is gone, which marks the first load as done. list and titles read what the member
 * list and map show. Other users are created and driven through the server with newUser and call,
 * so each test checks how server changes appear on screen and how menu actions change prefs, the
 * local database and the server.
 */
package family;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.pelderen.familylocator.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import database.DBHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FamilyHomeScreenTest extends SignedInTest {

    /**
     * Marker titles in the order getMarkers gives them, used only in containsAll checks.
     */
    private static List<String> titles(GoogleMap map) {
        List<String> titles = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            titles.add(marker.getTitle());
        }
        return titles;
    }

    private static String list(FamilyHomeScreen screen) {
        return texts(screen.findViewById(R.id.recyclerView));
    }

    private static FamilyHomeScreen open() throws Exception {
        FamilyHomeScreen screen = Robolectric.buildActivity(FamilyHomeScreen.class).setup().get();
        // A load counts as done only when both hold: the flag reads false, where a missing key
        // defaults to true and keeps waiting, and the loading layout is GONE.
        waitUntil(() -> !prefs().getBoolean("apiCallFromCircle", true) && screen.findViewById(R.id.rl_loading).getVisibility() == View.GONE);
        return screen;
    }

    private static Menu menu(FamilyHomeScreen screen) {
        return ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu();
    }

    /**
     * Confirms the newest alert dialog, which is the prompt that the delete, leave and journey
     * items open.
     */
    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void showsTheMembersOfTheCircleOnTheListAndTheMap() throws Exception {
        open();
        DBHelper db = DBHelper.getInstance(app());
        // Ravi joins with the code read from the local database, so it must match the server's
        // code.
        String gid = prefs().getString("groupGid", ""), code = db.getGroupCode(gid);
        assertEquals("Family", prefs().getString("groupName", ""));
        // Another member joins with the circle's code, shares a location and marks a place there.
        JSONObject ravi = newUser("Ravi");
        call("POST", "group/join", new JSONObject().put("gid", gid).put("code", code), ravi);
        call("POST", "user/location/data", new JSONObject().put("lastLatitude", 12.9716).put("lastLongitude", 77.5946).put("locationName", "MG Road")
                .put("batteryLevel", 80).put("batteryState", 3).put("locationPermission", 1).put("locUpdateTime", System.currentTimeMillis()), ravi);
        call("POST", "place/add", new JSONObject().put("gid", gid).put("placeName", "School").put("latitude", 12.9717).put("longitude", 77.5946), ravi);

        prefs().edit().putBoolean("apiCallFromCircle", true).commit(); // as the app's next start (SplashActivity) sets it
        // A second instance is built so the list and map are loaded again from the server with
        // Ravi in the circle.
        FamilyHomeScreen screen = Robolectric.buildActivity(FamilyHomeScreen.class).setup().get();
        GoogleMap map = map(screen);
        waitUntil(() -> list(screen).contains("Ravi"));

        // The row shows battery, name and place. Ravi's location is 0.0001 degrees of latitude
        // from School, so his row is expected to say he is at School.
        assertTrue(list(screen), list(screen).contains("80% Ravi At School"));
        // Markers are expected for me as "You", for Ravi, and for the place, whose title is
        // lower-cased and ends with " >".
        assertTrue(titles(map).containsAll(Arrays.asList("You", "Ravi", "school >")));
    }

    @Test
    public void aCircleTheServerNoLongerHasIsDropped() throws Exception {
        String gid = joinedCircle(newUser("Ravi"), "Office");
        call("POST", "group/leave", new JSONObject().put("gid", gid), me); // left from another phone

        FamilyHomeScreen screen = Robolectric.buildActivity(FamilyHomeScreen.class).setup().get();
        // Finding its only circle gone on the server, the screen must finish and clear both the
        // local group row and the current gid.
        waitUntil(screen::isFinishing);

        assertEquals(0, DBHelper.getInstance(app()).getGroupCount());
        assertEquals("", prefs().getString("groupGid", ""));
    }

    @Test
    public void switchingCircleLoadsTheChosenOne() throws Exception {
        JSONObject ravi = newUser("Ravi");
        String office = joinedCircle(ravi, "Office");
        joinedCircle(newUser("Mina"), "Home");
        FamilyHomeScreen screen = open();
        // After open, the current circle is not Office, since Ravi is absent from the list.
        assertFalse(list(screen).contains("Ravi"));

        screen.findViewById(R.id.groupName).performClick();
        ListView circles = ShadowDialog.getLatestDialog().findViewById(R.id.lv_usr_blk_popup);
        texts(circles);
        circles.performItemClick(circles.getChildAt(1), 1, 1); // listed by name: Home, Office
        waitUntil(() -> list(screen).contains("Ravi"));

        assertEquals(office, prefs().getString("groupGid", ""));
        assertEquals("Office", ((TextView) screen.findViewById(R.id.groupName)).getText().toString());
    }

    @Test
    public void theAdminDeletesTheCircle() throws Exception {
        FamilyHomeScreen screen = open();
        String code = DBHelper.getInstance(app()).getGroupCode(prefs().getString("groupGid", ""));
        assertFalse(menu(screen).findItem(R.id.leaveGroup).isVisible());

        shadowOf(screen).clickMenuItem(R.id.deleteGroup);
        confirm();
        waitUntil(screen::isFinishing);

        assertEquals(0, DBHelper.getInstance(app()).getGroupCount());
        // call reports a failed request as an AssertionError whose message holds the status. A 400
        // for the code search means the circle is gone, and reaching the throw means the server
        // still has it.
        try {
            call("GET", "group/search/code?code=" + code, null, me);
            throw new IllegalStateException("the circle is still there");
        } catch (AssertionError gone) {
            assertTrue(gone.getMessage().contains("400"));
        }
    }

    @Test
    public void aMemberLeavesTheCircle() throws Exception {
        JSONObject ravi = newUser("Ravi");
        String gid = joinedCircle(ravi, "Office");
        FamilyHomeScreen screen = open();
        // A member who is not the admin must not see the delete item.
        assertFalse(menu(screen).findItem(R.id.deleteGroup).isVisible());

        shadowOf(screen).clickMenuItem(R.id.leaveGroup);
        confirm();
        waitUntil(screen::isFinishing);

        assertEquals(0, DBHelper.getInstance(app()).getGroupCount());
        String members = call("GET", "group/member/all/info?gid=" + gid + "&memberReq=true&movingType=-1", null, ravi);
        // Ravi is still a member and must no longer see my uid in the circle.
        assertFalse(members.contains(me.getString("uid")));
    }

    @Test
    public void pausingJourneySharingShowsOnTheOwnRowAndToOthers() throws Exception {
        JSONObject ravi = newUser("Ravi");
        String gid = joinedCircle(ravi, "Office");
        FamilyHomeScreen screen = open();

        shadowOf(screen).clickMenuItem(R.id.journeyOn);
        confirm();
        // After confirming, my own row shows sharing off, the gid goes into groupJourneyOffSet,
        // and other members see journeyOff true on the server.
        waitUntil(() -> list(screen).contains("You Journey sharing off"));

        assertTrue(prefs().getStringSet("groupJourneyOffSet", null).contains(gid));
        String members = call("GET", "group/member/all/info?gid=" + gid + "&memberReq=true&movingType=-1", null, ravi);
        assertTrue(members, members.contains("\"journeyOff\":true"));
    }

    @Test
    public void mapTypeAndNotificationChoiceAreKept() throws Exception {
        FamilyHomeScreen screen = open();
        GoogleMap map = map(screen);

        shadowOf(screen).clickMenuItem(R.id.satellite);
        ((NavigationView) screen.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.iv_settingFeedBack).performClick();
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        ListView options = choice.findViewById(R.id.lv_items);
        // Position 2 of the notification choices is checked before confirming. Idling the looper
        // lets the click be handled before prefs are read.
        options.setItemChecked(2, true);
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Satellite is stored as 3 in MapType and applied to the live map. feedOption keeps the
        // chosen position, 2.
        assertEquals(3, prefs().getInt("MapType", 1));
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        assertEquals(2, prefs().getInt("feedOption", 1));
    }

    @Test
    public void suggestsAPlaceToAddAndSharesTheApp() throws Exception {
        FamilyHomeScreen screen = open();
        RecyclerView rows = screen.findViewById(R.id.recyclerView);
        texts(rows);
        // The last card is the place suggestion. Its heading must end with the type sent to
        // AddPlaceMapActivity, compared without spaces or case.
        View card = rows.getChildAt(rows.getChildCount() - 1);
        String heading = ((TextView) card.findViewById(R.id.txt_heading)).getText().toString();
        card.findViewById(R.id.txt_button).performClick();

        Intent addPlace = shadowOf(screen).getNextStartedActivity();
        assertEquals(AddPlaceMapActivity.class.getName(), addPlace.getComponent().getClassName());
        assertEquals(prefs().getString("groupGid", ""), addPlace.getStringExtra("gid"));
        assertTrue(heading, heading.replace(" ", "").toLowerCase().endsWith(addPlace.getStringExtra("type").replace(" ", "").toLowerCase()));

        ((NavigationView) screen.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.shareVind, 0);
        // Sharing goes through a chooser, so the text sits in the wrapped EXTRA_INTENT and must
        // start with the invite message.
        Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(screen.getString(R.string.inviteMsg)));
    }

    @Test
    public void aSecondTapOnTheSuggestionOpensTheSamePlaceType() throws Exception {
        FamilyHomeScreen screen = open();
        RecyclerView rows = screen.findViewById(R.id.recyclerView);
        texts(rows);
        View button = rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.txt_button);
        button.performClick();
        String type = shadowOf(screen).getNextStartedActivity().getStringExtra("type");
        // A second tap must send the same type, so tapping alone does not change the suggestion.
        button.performClick();
        assertEquals(type, shadowOf(screen).getNextStartedActivity().getStringExtra("type"));
    }
}
