/*
 * Checks that an SOS sent by another member, who listed this user as emergency contact, shows up
 * in the emergency list and leads to directions. The other member marks this user with an
 * alert-type-6 update and posts an alert with a place and coordinates, and this phone's own
 * position is stored before the screen opens. The row must show the place and a time, and a tap
 * must start a view intent routed from here to the alert's position.
 */
package family;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.pelderen.familylocator.AppTest;
import com.pelderen.familylocator.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import utils.ApplicationLoader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class GetEmergencyActivityTest extends AppTest {

    @Test
    public void sosFromAMemberWhoChoseMeShowsWhereAndWhenAndOpensDirections() throws Exception {
        Circle circle = Circle.withOtherMember(prefs());
        Circle.call("POST", "update/alerts", circle.other, new JSONObject().put("alertType", 6)
                .put("uidData", new JSONArray().put(new JSONObject().put("uid", circle.me[0]).put("isEmergency", true))));
        Circle.call("POST", "emergency/alert", circle.other, new JSONObject().put("locationName", "Park Street").put("latitude", 22.55).put("longitude", 88.35));
        // The screen reads these as the start of the route: 12.97,77.59 becomes the saddr of the
        // directions address, while the alert's 22.55,88.35 becomes daddr.
        ApplicationLoader.editSharedString("currentLatitude", "12.97");
        ApplicationLoader.editSharedString("currentLongitude", "77.59");

        GetEmergencyActivity screen = Robolectric.buildActivity(GetEmergencyActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.list_showCate);
        waitUntil(() -> list.getAdapter() != null);
        assertEquals(1, list.getCount());
        TextView where = list.getAdapter().getView(0, null, list).findViewById(R.id.tv_what);
        TextView when = list.getAdapter().getView(0, null, list).findViewById(R.id.tv_time);
        assertEquals("Park Street", where.getText().toString());
        assertFalse(when.getText().toString().isEmpty());

        shadowOf(list).performItemClick(0);
        Intent directions = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        assertEquals("http://maps.google.com/maps?saddr=12.97,77.59&daddr=22.55,88.35", directions.getDataString());
    }
}
