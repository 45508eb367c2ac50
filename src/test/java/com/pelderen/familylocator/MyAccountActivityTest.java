/*
 * Drives the account screen end to end through Robolectric. The first test changes the last name
 * and builds an address on the address screen by picking a country, state and city and tapping a
 * map point. It then saves and reads the result back from the backend and the prefs. The second
 * test checks that picking another country drops the chosen state, so the city list refuses to
 * open. Each screen is built from the intent the previous one started, settle waits out progress
 * dialogs, and pick taps list rows by their shown name.
 */
package com.pelderen.familylocator;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import DataTypes.Country;
import DataTypes.State;
import DataTypes.City;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyAccountActivityTest extends AppTest {

    @Test
    public void nameAddressAndMapPointAreEditedAndSent() throws Exception {
        // signedInHere writes the uid, appId and first name into the prefs before the screen is
        // built, so setup can show that name.
        String[] me = Phones.signedInHere("Meera");
        ActivityController<MyAccountActivity> accountScreen = Robolectric.buildActivity(MyAccountActivity.class).setup();
        MyAccountActivity account = accountScreen.get();
        assertEquals("Meera", ((EditText) account.findViewById(R.id.et_first_name)).getText().toString());
        ((EditText) account.findViewById(R.id.et_last_name)).setText("Iyer");

        // Returns the address screen's controller with India and Maharashtra already chosen, so
        // only the city is left to pick.
        ActivityController<InsertAddressDetail> addressScreen = addressInMaharashtra(account);
        InsertAddressDetail address = addressScreen.get();
        address.findViewById(R.id.etCity).performClick();
        // The city list opens only once a state is set, and pick throws AssertionError if no row
        // has exactly this name.
        pick("Pune");
        ((EditText) address.findViewById(R.id.etAddress)).setText("12 MG Road");
        ((EditText) address.findViewById(R.id.etpinCode)).setText("411001");

        // The point on the map.
        address.findViewById(R.id.rl_SetLatLon).performClick();
        // The address screen is paused while the map screen is built and resumed after it closes,
        // as when one activity covers another.
        addressScreen.pause();
        // The map screen is built from the intent the tap started, so it gets whatever extras the
        // address screen put in it.
        MapFragment map = Robolectric.buildActivity(MapFragment.class, shadowOf(address).getNextStartedActivity()).setup().get();
        ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                // The tap runs in the map-ready callback, and its latitude is the one checked
                // against the server at the end.
                googleMap.clickMap(new LatLng(18.52, 73.85));
            }
        });
        // Running the main looper's queue lets the map-ready callback and the click handler finish
        // before Done is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        map.findViewById(R.id.done).performClick();
        addressScreen.resume();
        address.findViewById(R.id.done).performClick();
        // The address screen closes itself once its details are accepted.
        assertTrue(address.isFinishing());

        // The pause and resume mimic returning to the account screen; the label joins address,
        // city, state, country and pincode with commas.
        accountScreen.pause().resume();
        assertEquals("12 MG Road, Pune, Maharashtra, India, 411001", ((TextView) account.findViewById(R.id.tv_address)).getText().toString());
        // Saving goes through the network, so the test waits for the screen to finish instead of
        // checking at once.
        account.findViewById(R.id.btn_save).performClick();

        waitUntil(account::isFinishing);
        // Passing me adds this user's uid and appId headers, and the read shows what the server
        // stored rather than what the screen shows.
        JSONObject user = new JSONObject(Phones.call("GET", "user/detail?id=" + me[0], me, null)).getJSONObject("userInfo");
        assertEquals("Iyer", user.getString("lastName"));
        assertEquals("12 MG Road", user.getString("address"));
        assertEquals("Pune", user.getString("city"));
        assertEquals("Maharashtra", user.getString("state"));
        assertEquals("India", user.getString("country"));
        // Only latitude is compared, with a 1e-9 tolerance for the double's round trip through
        // JSON.
        assertEquals(18.52, user.getDouble("latitude"), 1e-9);
        assertEquals("Iyer", prefs().getString("user_lastName", ""));
    }

    @Test
    public void anotherCountryDropsTheStateAndCitiesOfTheFirst() throws Exception {
        Phones.signedInHere("Meera");
        MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        InsertAddressDetail address = addressInMaharashtra(account).get();

        address.findViewById(R.id.etCountry).performClick();
        pick("United States");
        settle();
        // Kept so the last assert can show that tapping the city field opened no new dialog.
        Dialog countries = ShadowDialog.getLatestDialog();
        address.findViewById(R.id.etCity).performClick();

        // The toast asks for a state first, which shows the state chosen with India was cleared.
        assertEquals(address.getString(R.string.pleaseSelectStateFirst), ShadowToast.getTextOfLatestToast());
        assertEquals(countries, ShadowDialog.getLatestDialog());
    }

    /** Opens the address screen from the account screen and picks India, then Maharashtra. */
    private static ActivityController<InsertAddressDetail> addressInMaharashtra(MyAccountActivity account) throws Exception {
        // The intent comes from the account screen's shadow, so the address screen is built
        // exactly as the tap started it.
        account.findViewById(R.id.tv_address).performClick();
        ActivityController<InsertAddressDetail> addressScreen = Robolectric.buildActivity(InsertAddressDetail.class, shadowOf(account).getNextStartedActivity()).setup();
        InsertAddressDetail address = addressScreen.get();
        // The first tap may fetch countries behind a progress dialog; after settle, the second tap
        // opens the list that pick reads.
        address.findViewById(R.id.etCountry).performClick();
        settle();
        address.findViewById(R.id.etCountry).performClick();
        pick("India");
        settle();
        address.findViewById(R.id.etState).performClick();
        pick("Maharashtra");
        settle();
        return addressScreen;
    }

    /** Waits for the screen's request (its progress dialog) to finish; a list already loaded opens without one. */
    private static void settle() throws Exception {
        // The wait ends once the newest dialog is not a progress dialog or is hidden; with no
        // dialog at all, instanceof is false, so it returns at once.
        waitUntil(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) || !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Taps the named row of the open country, state or city list. */
    private static void pick(String name) {
        // The newest dialog is taken to be the open list.
        Dialog list = ShadowDialog.getLatestDialog();
        ListView rows = (ListView) list.findViewById(R.id.lv_usr_blk_popup);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            Object row = rows.getAdapter().getItem(i);
            // Rows may be Country, State or City objects; any other type reaches the City cast and
            // throws ClassCastException.
            String rowName = row instanceof Country ? ((Country) row).getName() : row instanceof State ? ((State) row).getName() : ((City) row).getName();
            if (rowName.equals(name)) {
                // The shadow's performItemClick fires the list's item-click listener for row i, as
                // a tap would.
                shadowOf(rows).performItemClick(i);
                return;
            }
        }
        throw new AssertionError(name + " is not listed");
    }
}
