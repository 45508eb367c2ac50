/*
 * Checks circle pushes as seen by a member who joined another user's circle. @Before creates the
 * circle on the server as that user and joins it as this phone's user. It mirrors the group, both
 * members and the admin into the local DB, marks the circle current in prefs and registers
 * recording screen callbacks through openScreens. Each test pushes one event, then checks DB rows,
 * prefs and the recorded calls, written as method name plus argument list.
 */
package services;

import android.content.ComponentName;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import DataTypes.FetchMemberData;
import family.FamilyHomeScreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Another member's circle "Family" that this phone's user joined, as the DB holds it; the open family screen hears from TrackerService. */
public class CirclePushTest extends ServiceTest {
    private List<String> screen;
    private JSONObject ravi;
    private String gid;

    @Before
    public void circle() throws Exception {
        ravi = newUser("Ravi");
        // The create answer supplies gid, join code and time; all three are reused below so the
        // local group row matches the server's.
        JSONObject made = new JSONObject(call("POST", "group/create", new JSONObject().put("grpName", "Family"), ravi));
        gid = made.getString("gid");
        call("POST", "group/join", new JSONObject().put("gid", gid).put("code", made.getString("code")), me);
        db.insertGroupDetail("Family", "", gid, ravi.getString("uid"), made.getString("code"), made.getLong("time"), 0, 100);
        for (JSONObject member : new JSONObject[]{me, ravi}) {
            db.insertMember(member.getString("uid"), gid);
            // Positional insert of the member's location row with zero and empty values; the
            // locUpdate test shows a push overwriting these columns.
            db.insertJMember(member.getString("uid"), 0, 0, "", 0, 0, "", 1, -1, 0, 1, 0);
        }
        db.insertAdmin(ravi.getString("uid"), gid);
        // groupGid marks this circle as the one shown; the delete test expects it set to ""
        // afterwards.
        prefs().edit().putString("groupGid", gid).putString("groupName", "Family").commit();
        // Registered last, so the list records only calls caused by each test's push.
        screen = openScreens();
    }

    @Test
    public void aMemberTurningTheCircleOffIsShown() throws Exception {
        push("type", "circle", "uid", ravi.getString("uid"), "circleOn", "false");

        // A recorded call is the method name plus Arrays.toString of its args, so this reads
        // refreshCircleOn called with the uid and false.
        assertEquals("[refreshCircleOn[" + ravi.getString("uid") + ", false]]", screen.toString());
        assertTrue(FamilyHomeScreen.apiCall);
    }

    @Test
    public void aMembersLocationAndBatteryReachTheDbAndTheMap() throws Exception {
        push("type", "locUpdate", "uid", ravi.getString("uid"), "locationPermission", "1", "batteryState", "2", "batteryLevel", "15",
                "locationName", "MG Road", "lastLatitude", "12.97", "lastLongitude", "77.59", "locUpdateTime", "1700000000000", "movingType", "2");

        // row joins columns with "|": latitude, longitude, battery level 15, battery state 2,
        // place name, moving type 2 and update time, all parsed from the push's string values.
        assertEquals("12.97|77.59|15|2|MG Road|2|1700000000000", row("select Jmember_latitude, Jmember_longitude, Jmember_batteryLevel, Jmember_batteryState,"
                + " Jmember_locationName, Jmember_movingType, Jmember_locUpdateTime from JmemberTable where Jmember_uid = ?", ravi.getString("uid")));
        // Two callbacks fire in this order, refreshOwn then refreshMapView, the latter starting
        // with location permission 1 and battery state 2.
        assertEquals("[refreshOwn[12.97, 77.59, 1700000000000, MG Road, " + ravi.getString("uid") + ", true, true, true, 2], "
                + "refreshMapView[1, 2, 15, MG Road, 12.97, 77.59, " + ravi.getString("uid") + ", 1700000000000, true, true, true, true, true, true, 2]]", screen.toString());
    }

    @Test
    public void aDeletedCircleIsDroppedAndTheScreenLeft() throws Exception {
        // The circle is deleted on the server before the push, matching the state the push
        // announces.
        call("POST", "group/delete", new JSONObject().put("gid", gid), ravi);

        push("type", "groupDeleted", "gid", gid);

        // row returns "" for no row, so the concatenation is "" only when both the group and its
        // member rows are gone.
        assertEquals("", row("select * from groupTable where group_gid = ?", gid) + row("select * from memberTable where member_group_gid = ?", gid));
        // The pref is set to "" rather than removed; a removed key would return the null default
        // and fail here.
        assertEquals("", prefs().getString("groupGid", null));
        assertEquals("[refreshGetOut]", screen.toString());
    }

    @Test
    public void aMemberWhoLeftIsRemoved() throws Exception {
        call("POST", "group/leave", new JSONObject().put("gid", gid), ravi);

        push("type", "groupLeave", "uid", ravi.getString("uid"), "gid", gid, "time", "5");

        // getMemberAvailable gives 0 for the member who left and 1 for this phone's user, who
        // stays.
        assertEquals(0, db.getMemberAvailable(gid, ravi.getString("uid")));
        assertEquals(1, db.getMemberAvailable(gid, me.getString("uid")));
        assertEquals("[refreshMember[true]]", screen.toString());
    }

    @Test
    public void leavingTheCircleElsewhereDropsIt() throws Exception {
        // When the leaving uid is this phone's own, the whole circle is dropped and the screen is
        // told to leave, as for a deletion.
        push("type", "groupLeave", "uid", me.getString("uid"), "gid", gid, "time", "5");

        assertEquals("", row("select * from groupTable where group_gid = ?", gid));
        assertEquals("[refreshGetOut]", screen.toString());
    }

    @Test
    public void aRenamedCircleDropsItsRemovedMembers() throws Exception {
        JSONObject maya = newUser("Maya");
        db.insertMember(maya.getString("uid"), gid);
        // The server's update returns the new time, which the push then carries so group_time can
        // be compared exactly.
        String time = new JSONObject(call("POST", "group/update", new JSONObject().put("gid", gid).put("grpName", "Home")
                .put("removedMembers", new org.json.JSONArray().put(maya.getString("uid"))), ravi)).getString("time");

        // removedMembers arrives as JSON array text inside a string value, since FCM data values
        // are strings.
        push("type", "groupUpdate", "gid", gid, "grpName", "Home", "removedMembers", "[\"" + maya.getString("uid") + "\"]", "time", time);

        assertEquals("Home|" + time, row("select group_name, group_time from groupTable where group_gid = ?", gid));
        assertEquals(0, db.getMemberAvailable(gid, maya.getString("uid")));
        assertEquals("[refreshMember[true]]", screen.toString());
    }

    @Test
    public void aNewMemberIsAddedAndAnnounced() throws Exception {
        JSONObject maya = newUser("Maya");

        // The notice shows the pushed name as title and a body naming the circle from groupName.
        push("type", "memberJoined", "uid", maya.getString("uid"), "gid", gid, "name", "Maya", "groupName", "Family", "time", "9", "msg", "joined");

        assertEquals(1, db.getMemberAvailable(gid, maya.getString("uid")));
        assertEquals("Maya: Joined Family circle", text(notification()));
        assertEquals(FamilyHomeScreen.class.getName(), tap(notification()).getComponent().getClassName());
        assertEquals("[refreshMember[true]]", screen.toString());
    }

    @Test
    public void twoMembersNewToThisPhoneEachShowUnderTheirOwnName() throws Exception {
        JSONObject mina = newUser("Mina");
        db.insertMember(mina.getString("uid"), gid);
        db.insertJMember(mina.getString("uid"), 0, 0, "", 0, 0, "", 1, -1, 0, 1, 0);
        for (JSONObject member : new JSONObject[]{ravi, mina}) {
            push("type", "profileUpdated", "uid", member.getString("uid"), "phone", member.getString("phone"), "imageFlag", "false");
            // The user row is filled in after push returns, so each push is followed by polling
            // getUserTable until it is non-zero.
            waitUntil(() -> db.getUserTable(member.getString("uid")) != 0);
        }

        // Binding to TrackerService is routed to a created service's binder so FamilyHomeScreen
        // can bind during setup.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(new ComponentName(app(), TrackerService.class),
                Robolectric.buildService(TrackerService.class).create().get().onBind(null));
        Robolectric.buildActivity(FamilyHomeScreen.class).setup();
        List<String> names = new ArrayList<>();
        // listDataTemp is static and filled by the screen during setup; both names must be
        // present, and the assertion message prints the whole list on failure.
        for (FetchMemberData member : FamilyHomeScreen.listDataTemp) {
            names.add(member.getName());
        }
        assertTrue(names.toString(), names.contains("Ravi") && names.contains("Mina"));
    }
}
