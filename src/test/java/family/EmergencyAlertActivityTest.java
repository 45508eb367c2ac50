/*
 * Tests choosing emergency contacts on EmergencyAlertActivity in a circle with one other member.
 * chooseOther opens the screen, expects exactly one listed member and clicks it. The tests then
 * tap done and check both the local emergency setting and whether an SOS posted to the server
 * reaches the chosen people. A stale appId makes the save fail, and the list must then come back
 * unchecked with nothing saved.
 */
package family;

import android.support.v7.widget.SwitchCompat;
import android.widget.ListView;

import com.pelderen.familylocator.AppTest;
import com.pelderen.familylocator.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import database.DBHelper;
import utils.ApplicationLoader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EmergencyAlertActivityTest extends AppTest {
    private Circle circle;

    @Before
    public void circle() throws Exception {
        circle = Circle.withOtherMember(prefs());
    }

    private EmergencyAlertActivity chooseOther() {
        EmergencyAlertActivity screen = Robolectric.buildActivity(EmergencyAlertActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.listview);
        assertEquals(1, list.getCount());
        shadowOf(list).performItemClick(0);
        return screen;
    }

    @Test
    public void chosenMemberIsSavedAsEmergencyContactAndGetsMySos() throws Exception {
        EmergencyAlertActivity screen = chooseOther();
        screen.findViewById(R.id.tv_done).performClick();
        // The save counts as complete once the local emergency setting reads 1.
        waitUntil(() -> DBHelper.getInstance(app()).getSettingEmergency() == 1);

        // The SOS is posted straight to the server as me, and the other member's received list
        // must then name the place.
        Circle.call("POST", "emergency/alert", circle.me, new JSONObject().put("locationName", "Park Street").put("latitude", 22.55).put("longitude", 88.35));
        assertTrue(Circle.call("GET", "emergency/received", circle.other, null).contains("Park Street"));
    }

    @Test
    public void refusedChoiceSnapsBackAndSavesNothing() throws Exception {
        EmergencyAlertActivity screen = chooseOther();
        // With a stale appId in place, the save request is expected to be refused.
        ApplicationLoader.editSharedString("appId", "stale");
        screen.findViewById(R.id.tv_done).performClick();
        ListView list = screen.findViewById(R.id.listview);
        Object before = list.getAdapter();
        // The list counts as reset once it holds a new adapter object. The rebuilt row's switch
        // must be off and the setting must still be 0.
        waitUntil(() -> list.getAdapter() != before);
        assertFalse(((SwitchCompat) list.getAdapter().getView(0, null, list).findViewById(R.id.switchButton)).isChecked());
        assertEquals(0, DBHelper.getInstance(app()).getSettingEmergency());
    }

    @Test
    public void aSaveKeepsTheContactsItDidNotChange() throws Exception {
        String[] kiran = Circle.signIn(); // chosen on an earlier visit
        // Kiran becomes my emergency contact directly on the server with alertType 6. He signed in
        // but never joined the circle, so the screen does not list him.
        Circle.call("POST", "update/alerts", circle.me, new JSONObject().put("alertType", 6)
                .put("uidData", new JSONArray().put(new JSONObject().put("uid", kiran[0]).put("isEmergency", true))));
        // Runs the whole first test again, then requires that Kiran still gets the SOS, so saving
        // Maya must keep contacts the screen did not change.
        chosenMemberIsSavedAsEmergencyContactAndGetsMySos();
        assertTrue(Circle.call("GET", "emergency/received", kiran, null).contains("Park Street"));
    }
}
