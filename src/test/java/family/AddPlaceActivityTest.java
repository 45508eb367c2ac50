/*
 * Checks a circle's places list. A place that another member added must appear and open its detail
 * screen, and a place stored in the local database must show when no network is active.
 * Circle.withOtherMember provides a group with a second member, whose calls seed the server.
 */
package family;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;

import com.pelderen.familylocator.AppTest;
import com.pelderen.familylocator.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import database.DBHelper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class AddPlaceActivityTest extends AppTest {

    @Test
    public void listsThePlaceAnotherMemberAddedAndOpensIt() throws Exception {
        Circle circle = Circle.withOtherMember(prefs());
        int placeId = new JSONObject(Circle.call("POST", "place/add", circle.other, new JSONObject().put("gid", circle.gid)
                .put("placeName", "School").put("address", "1 Park Road").put("latitude", 12.97).put("longitude", 77.59)
                .put("zoneRadius", 200))).getInt("placeId");

        AddPlaceActivity screen = Robolectric.buildActivity(AddPlaceActivity.class, new Intent().putExtra("gid", circle.gid)).setup().get();
        ListView list = screen.findViewById(R.id.listview);
        // The adapter may not be set yet when setup returns, so the wait checks for null before
        // reading its count.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);

        // The clicked row must start PlaceDetailActivity with the place's name and the placeId the
        // server returned when it was added.
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(PlaceDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("School", detail.getStringExtra("name"));
        assertEquals(placeId, detail.getIntExtra("placeId", 0));
    }

    @Test
    public void listsTheStoredPlacesWhenOffline() throws Exception {
        Circle circle = Circle.withOtherMember(prefs());
        DBHelper.getInstance(app()).insertPlace("School", 12.97, 77.59, "", "", 200, 7, circle.gid, "1 Park Road", circle.other[0]);
        // Clearing the active network info makes the device look offline, so the single row can
        // only come from the place inserted into the database just above.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        AddPlaceActivity screen = Robolectric.buildActivity(AddPlaceActivity.class, new Intent().putExtra("gid", circle.gid)).setup().get();
        ListView list = screen.findViewById(R.id.listview);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
    }
}
