/*
 * Drives the SOS countdown screen on Robolectric's paused main looper and checks, through the
 * server, what the emergency contact receives. Setup has this user choose the other member as
 * emergency contact on the server, writes the same contact into the local settings table, and
 * stores a current position and place name. Each test advances virtual time in steps and then asks
 * the server, as the other member, which emergency alerts reached them.
 */
package family;

import android.view.View;
import android.widget.TextView;

import com.pelderen.familylocator.AppTest;
import com.pelderen.familylocator.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import database.DBHelper;
import utils.ApplicationLoader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HelpSendingActivityTest extends AppTest {
    private Circle circle;

    /** I chose the other member as my emergency contact; my phone knows where I am and may use location. */
    @Before
    public void emergencyContactAndLocation() throws Exception {
        circle = Circle.withOtherMember(prefs());
        Circle.call("POST", "update/alerts", circle.me, new JSONObject().put("alertType", 6)
                .put("uidData", new JSONArray().put(new JSONObject().put("uid", circle.other[0]).put("isEmergency", true))));
        DBHelper.getInstance(app()).insertSetting("", circle.other[0], 0, 0, 0, 1);
        ApplicationLoader.editSharedString("currentLatitude", "12.9716");
        ApplicationLoader.editSharedString("currentLongitude", "77.5946");
        ApplicationLoader.editSharedString("currentLocationName", "MG Road");
        ApplicationLoader.editSharedBoolen("locationPermissionNeeded", true);
    }

    private JSONArray receivedByOther() throws Exception {
        return new JSONObject(Circle.call("GET", "emergency/received", circle.other, null)).getJSONArray("emergencyReceived");
    }

    @Test
    public void sosReachesTheEmergencyContactWhenTheCountdownEnds() throws Exception {
        HelpSendingActivity screen = Robolectric.buildActivity(HelpSendingActivity.class).setup().get();
        // At 5 virtual seconds the label reads 5 and nothing has been received, so the alert waits
        // for the countdown to end rather than going out at once.
        shadowOf(screen.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("5", ((TextView) screen.findViewById(R.id.txt_chnage)).getText().toString());
        assertEquals(0, receivedByOther().length());

        // Six more seconds take the clock past the countdown's end; once rl_dowm is visible, the
        // one received alert must carry the stored place name, latitude and this user's uid.
        shadowOf(screen.getMainLooper()).idleFor(Duration.ofSeconds(6));
        waitUntil(() -> screen.findViewById(R.id.rl_dowm).getVisibility() == View.VISIBLE);
        JSONObject alert = receivedByOther().getJSONObject(0);
        assertEquals("MG Road", alert.getString("locationName"));
        assertEquals(12.9716, alert.getDouble("latitude"), 1e-9);
        assertEquals(circle.me[0], alert.getString("uid"));
    }

    @Test
    public void cancelDuringTheCountdownSendsNothing() throws Exception {
        HelpSendingActivity screen = Robolectric.buildActivity(HelpSendingActivity.class).setup().get();
        shadowOf(screen.getMainLooper()).idleFor(Duration.ofSeconds(3));
        screen.findViewById(R.id.tv_cancel).performClick();
        // Idling well past the countdown, plus a short real sleep, gives a request time to arrive
        // had one been sent, so the empty list shows the cancel stopped it.
        shadowOf(screen.getMainLooper()).idleFor(Duration.ofSeconds(15));
        Thread.sleep(300);
        assertTrue(screen.isFinishing());
        assertEquals(0, receivedByOther().length());
    }

    @Test
    public void aRecreatedScreenSendsTheSosOnce() throws Exception {
        ActivityController<HelpSendingActivity> controller = Robolectric.buildActivity(HelpSendingActivity.class).setup();
        shadowOf(controller.get().getMainLooper()).idleFor(Duration.ofSeconds(3));
        HelpSendingActivity screen = controller.recreate().get();
        shadowOf(screen.getMainLooper()).idleFor(Duration.ofSeconds(15));
        waitUntil(() -> screen.findViewById(R.id.rl_dowm).getVisibility() == View.VISIBLE);
        Thread.sleep(300);
        // Exactly one alert after a mid-countdown recreate shows the old and new instances do not
        // each send.
        assertEquals(1, receivedByOther().length());
    }
}
