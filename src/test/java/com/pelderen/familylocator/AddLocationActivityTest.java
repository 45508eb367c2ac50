/*
 * Robolectric tests that drive the add-location screen through its own views against the local
 * backend. The first test checks which fields block a save and in what order. It then picks the
 * country, state and city from popup lists, sets a point on the map screen and saves. Finally it
 * checks both the location list and the server's copy. The second test checks that the country
 * list is kept in a table after the first fetch. Both rely on AppTest for a fresh database and
 * cache before each test.
 */
package com.pelderen.familylocator;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import utils.ConstantProvider;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class AddLocationActivityTest extends AppTest {

    /** Taps the field, filters its popup list by name and takes the first match; waits for the fetch it may start. */
    private static void pick(View field, String name) throws Exception {
        field.performClick();
        Dialog list = ShadowDialog.getLatestDialog();
        ((EditText) list.findViewById(R.id.et_search)).setText(name);
        ((ListView) list.findViewById(R.id.lv_usr_blk_popup)).performItemClick(null, 0, 0);
        // getLatestDialog is called again on every poll, so the wait follows whichever dialog
        // opened last.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void ownerAddsASecondLocationWithItsPointOnTheMap() throws Exception {
        Owner owner = Owner.signedIn();
        // The country list is the one the profile's address screen fetched (GET countries).
        InsertAddressDetail profile = Robolectric.buildActivity(InsertAddressDetail.class, new Intent().putExtra("profile", true)).setup().get();
        profile.findViewById(R.id.etCountry).performClick();
        // Both the filled in-memory map and the "countryApi" preference flag must hold before the
        // list counts as loaded.
        waitUntil(() -> !ConstantProvider.countryMap.isEmpty() && prefs().getBoolean("countryApi", false));

        BusinessListLocationActivity locations = Robolectric.buildActivity(BusinessListLocationActivity.class, new Intent().putExtra("editShow", true)).setup().get();
        locations.findViewById(R.id.done).performClick();
        // Robolectric does not launch started activities, so the Intent the list screen sent is
        // taken here and built by hand.
        ActivityController<AddLocationActivity> controller = Robolectric.buildActivity(AddLocationActivity.class, shadowOf(locations).getNextStartedActivity()).setup();
        AddLocationActivity add = controller.get();
        add.findViewById(R.id.done).performClick();
        // With the address empty, the save stops at the first required field.
        assertEquals("required", ((EditText) add.findViewById(R.id.etAddress)).getError());

        ((EditText) add.findViewById(R.id.etAddress)).setText("22 FC Road");
        // Country and state lists come from the server the first time, so each is picked twice.
        pick(add.findViewById(R.id.etCountry), "India");
        pick(add.findViewById(R.id.etCountry), "India");
        pick(add.findViewById(R.id.etState), "Maharashtra");
        pick(add.findViewById(R.id.etState), "Maharashtra");
        pick(add.findViewById(R.id.etCity), "Pune");
        // The phone fields are prefilled: the country code text plus the number must equal the
        // owner's full phone.
        assertEquals(owner.phone, ((TextView) add.findViewById(R.id.tv_bus_cc)).getText() + ((TextView) add.findViewById(R.id.etFirstPhone)).getText().toString());
        ((EditText) add.findViewById(R.id.etpinCode)).setText("411004");
        add.findViewById(R.id.done).performClick();
        // With address, place and pin code filled, the missing map point is now the field that
        // blocks the save.
        assertEquals("required", ((TextView) add.findViewById(R.id.etLocationDetails)).getError());

        add.findViewById(R.id.rl_SetLatLon).performClick();
        MapFragment map = Robolectric.buildActivity(MapFragment.class, shadowOf(add).getNextStartedActivity()).setup().get();
        // A one-element array lets the callback store the map, since a lambda can only capture
        // effectively final locals.
        final GoogleMap[] google = new GoogleMap[1];
        ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> google[0] = m);
        waitUntil(() -> google[0] != null);
        map.findViewById(R.id.done).performClick();
        // Pressing done before any point is chosen only shows this toast.
        assertEquals(map.getString(R.string.selectLocation), ShadowToast.getTextOfLatestToast());
        google[0].clickMap(new LatLng(18.53, 73.84));
        map.findViewById(R.id.done).performClick();
        // Passing the add screen through pause and resume mimics coming back to it from the map
        // screen.
        controller.pause().resume();

        add.findViewById(R.id.done).performClick();
        // The save finishes in the background, so the test waits for the next screen's Intent.
        waitUntil(() -> shadowOf(add).peekNextStartedActivity() != null);
        BusinessListLocationActivity after = Robolectric.buildActivity(BusinessListLocationActivity.class, shadowOf(add).getNextStartedActivity()).setup().get();
        // The count is 2: the owner's existing location plus the new one.
        assertEquals(2, ((RecyclerView) after.findViewById(R.id.rv)).getAdapter().getItemCount());
        JSONArray onServer = owner.onServer().getJSONObject(0).getJSONArray("lInfo");
        assertEquals(2, onServer.length());
        // The new location is second in lInfo, after the existing one.
        assertEquals("Pune", onServer.getJSONObject(1).getString("city"));
        assertEquals(18.53, onServer.getJSONObject(1).getDouble("latitude"), 1e-9);
    }

    @Test
    public void onAFreshRunTheCountryListIsFetchedAndLaterReadFromTheTable() throws Exception {
        Owner.signedIn();
        // Emptying the map forces the screen to fetch the countries instead of reusing a list in
        // memory.
        ConstantProvider.countryMap.clear();
        AddLocationActivity add = Robolectric.buildActivity(AddLocationActivity.class, new Intent().putExtra("businessId", 1)).setup().get();
        add.findViewById(R.id.etCountry).performClick();
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        // As after a restart: the list in memory is gone, the country table the fetch filled is not.
        ConstantProvider.countryMap.clear();
        pick(add.findViewById(R.id.etCountry), "Germany");
        // "+49" can only come from the country table filled by the first fetch, because the map
        // was cleared again.
        assertEquals("+49", ((TextView) add.findViewById(R.id.tv_bus_cc)).getText().toString());
    }
}
