/*
 * Checks place pushes for circle "g1": added, edited and removed places reach placesTable, and
 * check-ins and arrivals become notifications. A user outside the circles gets no notice. @Before
 * registers the other member's notification id and inserts the g1 group row, whose place time the
 * add test checks.
 */
package services;

import android.content.Intent;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import family.CheckinActivity;
import family.FamilyHomeScreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Places of the circle "g1" that this phone's user and Ravi are in. */
public class PlacePushTest extends ServiceTest {
    private String ravi;

    @Before
    public void circle() throws Exception {
        ravi = member(newUser("Ravi"));
        db.insertGroupDetail("Family", "", "g1", ravi, "ABC123", 1, 1, 100);
    }

    @Test
    public void anAddedPlaceIsKept() {
        push("type", "placeAdded", "gid", "g1", "userName", "Ravi", "name", "School", "radius", "150", "latitude", "12.97", "longitude", "77.59",
                "placeId", "3", "uid", ravi, "address", "MG Road", "placeTime", "77");

        // row joins the columns with "|": name, latitude, longitude, radius 150, address and the
        // adding uid.
        assertEquals("School|12.97|77.59|150|MG Road|" + ravi, row("select placeName, placeLatitude, placeLongitude, placeZoneRadius, placeAddress, place_uid"
                + " from placesTable where placeGid = 'g1' and placeId = 3"));
        // placeTime "77" is also copied into the group's place time.
        assertEquals("77", row("select group_place_time from groupTable where group_gid = 'g1'"));
    }

    @Test
    public void aCheckInIsShownAndOpensThePlace() {
        // Same payload shape as the add test plus isCheckIn "true", which also posts a notice
        // opening CheckinActivity.
        push("type", "placeAdded", "gid", "g1", "userName", "Ravi", "name", "Cafe", "radius", "100", "latitude", "12.97", "longitude", "77.59",
                "placeId", "4", "uid", ravi, "address", "MG Road", "placeTime", "78", "isCheckIn", "true");

        assertEquals("Ravi: Checked in to Cafe", text(notification()));
        Intent tap = tap(notification());
        assertEquals(CheckinActivity.class.getName(), tap.getComponent().getClassName());
        // Latitude comes back as a double extra, so 12.97 prints as "12.97".
        assertEquals("Cafe|MG Road|" + ravi + "|12.97", tap.getStringExtra("placeName") + "|" + tap.getStringExtra("placeAddress") + "|"
                + tap.getStringExtra("uid") + "|" + tap.getDoubleExtra("latitude", 0));
        assertTrue(tap.getBooleanExtra("isNotification", false));
    }

    @Test
    public void aPlaceWithoutItsTimeIsNotAdded() {
        // Without placeTime and the other place fields nothing is stored; row returns "" for an
        // empty table.
        push("type", "placeAdded", "gid", "g1", "name", "School", "placeId", "3", "uid", ravi);

        assertEquals("", row("select * from placesTable"));
    }

    @Test
    public void aRemovedPlaceIsDeleted() {
        // Positional insert: name, coordinates, two empty strings, radius 150, place id 3, gid,
        // address and uid.
        db.insertPlace("School", 12.97, 77.59, "", "", 150, 3, "g1", "MG Road", ravi);

        push("type", "placeRemoved", "gid", "g1", "placeId", "3", "uid", ravi);

        assertEquals("", row("select * from placesTable"));
    }

    @Test
    public void anEditedPlaceIsUpdated() {
        db.insertPlace("School", 12.97, 77.59, "", "", 150, 3, "g1", "MG Road", ravi);

        push("type", "placeEdit", "gid", "g1", "name", "High School", "radius", "300", "latitude", "12.98", "longitude", "77.6",
                "placeId", "3", "uid", ravi, "address", "Park Road", "placeTime", "79");

        // The edit rewrites the place with id 3 in place; it is the only row, so the unfiltered
        // query reads it.
        assertEquals("High School|12.98|77.6|300|Park Road", row("select placeName, placeLatitude, placeLongitude, placeZoneRadius, placeAddress from placesTable"));
    }

    @Test
    public void arrivingAndLeavingAreShown() {
        // notification() takes the last posted notice, so each assertion reads the one its own
        // push posted.
        push("type", "placeArrived", "uid", ravi, "placeName", "School", "userName", "Ravi", "msg", "Ravi arrived");
        assertEquals("Ravi: Arrived at School", text(notification()));
        assertEquals(FamilyHomeScreen.class.getName(), tap(notification()).getComponent().getClassName());

        push("type", "placeLeft", "uid", ravi, "placeName", "School", "userName", "Ravi", "msg", "Ravi left");
        assertEquals("Ravi: Left from School", text(notification()));
    }

    @Test
    public void someoneOutsideTheCirclesGetsNoNotice() throws Exception {
        // The pushing uid belongs to a fresh user never registered through member, and the handler
        // posts nothing.
        push("type", "placeArrived", "uid", newUser("Maya").getString("uid"), "placeName", "School", "userName", "Maya", "msg", "Maya arrived");

        assertTrue(shadowNotifications().isEmpty());
    }
}
