/*
 * Exercises the place detail screen: per-member arrive and leave alerts, removing a place, and a
 * removal the server rejects. Setup builds a circle with one other member and marks location
 * permission as needed. Each test adds its place on the server and in the local DB under the same
 * placeId, then opens the screen with that id and the circle gid. Results are checked in the local
 * alert and place tables and, for removal, in the circle's place list as the other member sees it.
 */
package family;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelderen.familylocator.AppTest;
import com.pelderen.familylocator.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import database.DBHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlaceDetailActivityTest extends AppTest {
    private Circle circle;
    private DBHelper db;

    @Before
    public void aPlaceInTheCircle() throws Exception {
        circle = Circle.withOtherMember(prefs());
        prefs().edit().putBoolean("locationPermissionNeeded", true).commit();
        db = DBHelper.getInstance(app());
    }

    /** The place as the server and this phone's DB hold it after it was added. */
    private int addPlace(String name) throws Exception {
        // The server assigns the placeId; reusing it in the local insert keeps both records under
        // one id, the id later used for the alert lookup and the removal.
        int placeId = new JSONObject(Circle.call("POST", "place/add", circle.me, new JSONObject().put("gid", circle.gid)
                .put("placeName", name).put("address", "2 Lake View").put("latitude", 12.9).put("longitude", 77.6).put("zoneRadius", 100))).getInt("placeId");
        db.insertPlace(name, 12.9, 77.6, "", "", 100, placeId, circle.gid, "2 Lake View", circle.me[0]);
        return placeId;
    }

    private PlaceDetailActivity open(int placeId) {
        Intent intent = new Intent().putExtra("latitude", 12.9).putExtra("longitude", 77.6).putExtra("name", "Home")
                .putExtra("placeId", placeId).putExtra("gid", circle.gid);
        return Robolectric.buildActivity(PlaceDetailActivity.class, intent).setup().get();
    }

    @Test
    public void turnsOffALeaveAlertForTheOtherMember() throws Exception {
        int placeId = addPlace("Home");
        PlaceDetailActivity screen = open(placeId);
        ListView list = screen.findViewById(R.id.listview);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Maya", ((TextView) row.findViewById(R.id.logName)).getText().toString());
        // The other member's leave switch starts checked; tapping its row flips it, and done must
        // save arrive 1 and leave 0 for that uid.
        assertTrue(((SwitchCompat) row.findViewById(R.id.switchLeave)).isChecked());

        row.findViewById(R.id.ll_leaves).performClick();
        screen.findViewById(R.id.tv_done).performClick();
        // The test treats the emptied static userArriveData list as the end of the save.
        waitUntil(PlaceDetailActivity.userArriveData::isEmpty);

        Cursor alert = db.getAlert(circle.gid, placeId);
        assertTrue(alert.moveToFirst());
        assertEquals(circle.other[0], alert.getString(alert.getColumnIndex("alert_uid")));
        assertEquals(1, alert.getInt(alert.getColumnIndex("alert_arrive")));
        assertEquals(0, alert.getInt(alert.getColumnIndex("alert_leave")));
        alert.close();
    }

    @Test
    public void removesThePlace() throws Exception {
        int placeId = addPlace("Home");
        PlaceDetailActivity screen = open(placeId);

        screen.findViewById(R.id.tv_removePlace).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(screen::isFinishing);

        assertEquals(0, db.getPlaceAvailableWithUid(circle.me[0]));
        // Removal must reach both sides: no local place for this user, and an empty place list
        // when the other member asks with placeTime 0.
        assertEquals(0, new JSONObject(Circle.call("GET", "group/places?gid=" + circle.gid + "&placeTime=0", circle.other, null)).getJSONArray("places").length());
    }

    @Test
    public void aPlaceTheServerDoesNotKnowStaysWithARetryToast() throws Exception {
        // Place 999 exists only locally, so the server's delete fails; the screen must stay open,
        // show the retry toast and keep the local row.
        db.insertPlace("Home", 12.9, 77.6, "", "", 100, 999, circle.gid, "2 Lake View", circle.me[0]);
        PlaceDetailActivity screen = open(999);

        screen.findViewById(R.id.tv_removePlace).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(screen.getString(R.string.requestFailedPleaseTryAgain), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertEquals(1, db.getPlaceAvailableWithUid(circle.me[0]));
    }
}
