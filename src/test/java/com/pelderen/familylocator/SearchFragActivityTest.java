/*
 * Robolectric tests of the search screen that seed server records through Directory helpers, run a
 * search and read the rows the screen lists. The @Before step sets up a searcher before each test.
 * search() replaces the screen field with whatever Directory.search returns for the text, and
 * businesses() reads from that latest value. Rows arrive after the search returns, so every
 * assertion on them sits behind waitUntil, and some also wait for the list's footer count to reach
 * zero. The tests cover name and phone lookups, Google places merged with server businesses, the
 * toolbar's type filter, people results, the location prompt, a missing search location, short or
 * unmatched text, and extra locations for a known business.
 */
package com.pelderen.familylocator;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import utils.ApplicationLoader;
import velveVik.ContactLoader;

import static com.pelderen.familylocator.Directory.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchFragActivityTest extends AppTest {
    /**
     * Null until the first search(); each search() hands the current value to Directory.search and
     * stores what comes back.
     */
    private SearchFragActivity screen;

    @Before
    public void searchScreen() throws Exception {
        // Runs before each test, so every test starts from the same searcher state.
        Directory.searcherInPune();
    }

    private void search(String text) {
        // Reassigned on every call, so a second search in one test passes the screen from the
        // first search back in.
        screen = Directory.search(screen, text);
    }

    private ListView businesses() {
        return Directory.businesses(screen);
    }

    @Test
    public void businessesByNameComeFromTheServerAndGooglePlacesNearTheSearchPoint() throws Exception {
        // The server business and the stub Google place both contain "zephyr", so the expected two
        // rows can only appear if both sources are merged into one list.
        JSONObject owner = Directory.owner("8008000101", "Irene", "Zephyr Bakery", 102);
        Directory.location(owner, "5 Camp Road", 18.51, 73.87);
        server.addGooglePlace("Zephyr Roasters", 18.521, 73.851, "2 FC Road, Pune", 4.5, null, "cafe");

        search("zephyr");

        waitUntil(() -> rows(businesses()).size() == 2);
        // The server business is listed first and the Google place after it.
        assertEquals("[Zephyr Bakery, Zephyr Roasters]", rows(businesses()).toString());
    }

    @Test
    public void theToolbarsSearchByTypeNarrowsTheNextSearchToTheSubcategoryPicked() throws Exception {
        // The two owners share coordinates and differ only in the last argument to owner, 102
        // against 203, so that value is all the later filter can use to tell them apart.
        Directory.location(Directory.owner("8008000106", "Mina", "Marlin Bakery", 102), "4 Camp Road", 18.52, 73.85);
        Directory.location(Directory.owner("8008000107", "Omar", "Marlin Dental", 203), "6 Camp Road", 18.52, 73.85);
        search("marlin");
        // The menu is tapped only after both rows are in and the footer count is zero.
        waitUntil(() -> rows(businesses()).size() == 2 && businesses().getFooterViewsCount() == 0);

        // Menu item 1 is expected to start ShowSubCategoryActivity with the "search" extra set to
        // true.
        shadowOf(screen).clickMenuItem(1);
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(ShowSubCategoryActivity.class.getName(), pick.getComponent().getClassName());
        assertTrue(pick.getBooleanExtra("search", false));
        // The picker is built from the very intent the screen started, so it receives the same
        // extras.
        ShowSubCategoryActivity filter = Robolectric.buildActivity(ShowSubCategoryActivity.class, pick).setup().get();
        ExpandableListView groups = filter.findViewById(R.id.simple_expandable_listview);
        // The picker's groups load after setup; the wait needs an adapter that reports all 4
        // groups.
        waitUntil(() -> groups.getExpandableListAdapter() != null && groups.getExpandableListAdapter().getGroupCount() == 4);
        groups.performItemClick(null, 0, 0);
        ListView subs = filter.findViewById(R.id.list_showCate);
        // The first subcategory of group 0 is clicked with a real row view from the adapter, not
        // with null as in the group click.
        subs.performItemClick(subs.getAdapter().getView(0, null, subs), 0, 0);
        filter.findViewById(R.id.done).performClick();

        // The same text now returns only Marlin Bakery, so the subcategory picked matched the
        // owner made with 102 and excluded the one made with 203.
        search("marlin");
        waitUntil(() -> rows(businesses()).size() == 1 && businesses().getFooterViewsCount() == 0);
        assertEquals("Marlin Bakery", rows(businesses()).get(0));
    }

    @Test
    public void aBusinessIsFoundByItsPhoneNumber() throws Exception {
        JSONObject owner = Directory.owner("8008000102", "Jai", "Quill Pharmacy", 202);
        Directory.location(owner, "9 Main Street", 18.5, 73.8);

        // The phone number is typed as plain search text.
        search("8008000102");

        waitUntil(() -> rows(businesses()).size() == 1);
        assertEquals("Quill Pharmacy", rows(businesses()).get(0));
    }

    @Test
    public void peopleAreFoundByNameAndARowOpensThePerson() throws Exception {
        JSONObject person = AppTest.signIn("+918008000103");
        // The names are set on the server after sign-in; the search matches "yolanda" against this
        // first name.
        AppTest.call("POST", "user/update", new JSONObject().put("firstName", "Yolanda").put("lastName", "Reyes"), person);
        // A phone-book contact, the first imported, whose name no server row may borrow.
        Device.install().contact(1, "Nikhil Rao", "+918008300001");
        ContactLoader.loadFromPhone(app());

        search("yolanda");

        ListView people = Directory.tab(screen, SearchFragActivity.PeopleFragment.class).findViewById(R.id.list);
        // Checks contains rather than the row count, because the People tab may list other rows
        // alongside the match.
        waitUntil(() -> rows(people).contains("Yolanda Reyes"));
        // Clicking position 0 expects the matched person to be the first row; the started intent
        // must carry that person's uid.
        people.performItemClick(people.getAdapter().getView(0, null, people), 0, 0);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(UserDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(person.getString("uid"), next.getStringExtra("uid"));
    }

    @Test
    public void theLocationPromptGetsThePermissionAndStartsTheLookup() {
        // GPS is enabled before the screen is built.
        shadowOf(app().getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        screen = Robolectric.buildActivity(SearchFragActivity.class).setup().get();
        screen.findViewById(R.id.imageMap).performClick();
        // Accepting the prompt leads to a permission request; idling the main looper lets the
        // request go out before it is read back.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The grant is delivered by hand, with request code 1005 and a GRANTED result, after the
        // shadow application already holds the permission so later permission checks pass.
        screen.onRequestPermissionsResult(1005, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});

        // The fix itself comes from Play services' fused location, which this host lacks: the
        // lookup shows as running, and the Play services check answers with its error dialog.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.locationPro).getVisibility());
        // Idling again runs the Play services check that raises the error dialog read on the next
        // line.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Google Play services"));
    }

    @Test
    public void withoutASearchLocationTheSearchAsksFirstAndThenSkipsGooglePlaces() throws Exception {
        // An empty city and "0" for both coordinates leave the screen with no search location.
        ApplicationLoader.editSharedString("searchCity", "");
        ApplicationLoader.editSharedString("searchLatitude", "0");
        ApplicationLoader.editSharedString("searchLongitude", "0");
        JSONObject owner = Directory.owner("8008000104", "Kiran", "Walrus Books", 403);
        Directory.location(owner, "3 Hill Road", 18.52, 73.85);
        // The Google place sits at the owner's exact coordinates, so its absence below comes from
        // skipping Google places, not from distance.
        server.addGooglePlace("Walrus Cafe", 18.52, 73.85, "1 Hill Road, Pune", 4, null, "cafe");

        search("walrus");
        // The search first asks for a location; declining with the negative button lets it go
        // ahead without one.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        waitUntil(() -> rows(businesses()).size() == 1 && businesses().getFooterViewsCount() == 0);
        assertEquals("Walrus Books", rows(businesses()).get(0));
    }

    @Test
    public void shortTextSearchesNothingAndAMissSaysNoBusinessFound() throws Exception {
        // One character runs no search: the tabs stay gone and the business list never gets an
        // adapter.
        search("x");
        assertEquals(View.GONE, screen.findViewById(R.id.tabs).getVisibility());
        assertNull(businesses().getAdapter());

        search("xqzvw");
        TextView none = Directory.tab(screen, SearchFragActivity.BusinessFragment.class).findViewById(R.id.noDataStrBusi);
        waitUntil(() -> none.getVisibility() == View.VISIBLE);
        // The miss message quotes the search text back inside double quotes.
        assertEquals("No business found for \"xqzvw\".", none.getText().toString());
    }

    @Test
    public void aBusinessKnownHereGainsTheLocationsTheServerListsUnderItsNumber() throws Exception {
        JSONObject owner = Directory.owner("8008000105", "Lena", "Osprey Tailors", 402);
        Directory.location(owner, "7 Mill Road", 18.52, 73.85);
        // The second location is added only after ringsFrom; the "2 locations" detail shows that
        // both locations listed under the number reach the row.
        Directory.ringsFrom(owner.getString("phone"));
        Directory.location(owner, "8 Lake Road", 18.53, 73.86);

        search("8008000105");

        waitUntil(() -> rows(businesses()).size() == 1);
        // Each poll builds a new row view from the adapter, so the text checked reflects the
        // adapter's latest data.
        waitUntil(() -> ((TextView) businesses().getAdapter().getView(0, null, businesses()).findViewById(R.id.logDetail))
                .getText().toString().equals("2 locations"));
    }
}
