/*
 * Covers the business details screen reached from a directory search: a business with several
 * locations, a Google place, and an SMS enquiry to a place's phone. Each test seeds the server
 * through Directory or server, searches, and builds the next activity from the Intent the search
 * opens, then reads its text views. SplittingSmsManager, registered on the class's Config, splits
 * SMS text so the enquiry's multipart send can be inspected.
 */
package com.pelderen.familylocator;

import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Class-wide: SmsManager.getDefault() is made once per sandbox, with the shadow of that moment. */
@Config(shadows = BusinessDetailsActivityTest.SplittingSmsManager.class)
public class BusinessDetailsActivityTest extends AppTest {

    @Before
    public void searcher() throws Exception {
        // Every test needs the searching user set up before anything is searched.
        Directory.searcherInPune();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void aBusinessWithSeveralLocationsListsThemNearestFirstAndOpensOne() throws Exception {
        JSONObject owner = Directory.owner("8008000201", "Mira", "Pelican Dental", 203);
        // The far location is added first, so finding the near one at position 0 shows the list is
        // ordered by nearness, not by insertion.
        Directory.location(owner, "40 Far Road", 18.60, 73.95);
        Directory.location(owner, "2 Near Lane", 18.521, 73.851);

        Intent list = Directory.searchAndOpen("pelican");
        assertEquals(BusinessListLocationActivity.class.getName(), list.getComponent().getClassName());
        BusinessListLocationActivity locations = Robolectric.buildActivity(BusinessListLocationActivity.class, list).setup().get();
        RecyclerView cards = locations.findViewById(R.id.rv);
        // RecyclerView has view holders only after measure and layout; the 4000-pixel height
        // leaves room for the cards.
        cards.measure(0, 0);
        cards.layout(0, 0, 480, 4000);
        View nearest = cards.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("2 Near Lane", ((TextView) nearest.findViewById(R.id.tv_buss_add)).getText().toString());

        nearest.performClick();
        Intent open = shadowOf(locations).getNextStartedActivity();
        BusinessDetailsActivity details = Robolectric.buildActivity(BusinessDetailsActivity.class, open).setup().get();
        assertEquals("Pelican Dental", text(details, R.id.tv_name));
        assertEquals("2 Near Lane, Pune, Maharashtra, 411001, India", text(details, R.id.tv_address));
        ListView phones = details.findViewById(R.id.lv_phones);
        // The owner's 8008000201 is shown with +91 in front on the phone row.
        assertEquals("+918008000201", ((TextView) phones.getAdapter().getView(0, null, phones).findViewById(R.id.tv_user_detail_title)).getText().toString());
    }

    @Test
    public void aGooglePlaceOpensWithItsAddressStateAndRating() throws Exception {
        // The last two strings come back on the category line joined by ", ".
        server.addGooglePlace("Heron Diner", 18.5205, 73.8505, "12 JM Road, Pune", 4.2, null, "restaurant", "food");

        Intent open = Directory.searchAndOpen("heron");
        assertEquals(BusinessDetailsActivity.class.getName(), open.getComponent().getClassName());
        BusinessDetailsActivity details = Robolectric.buildActivity(BusinessDetailsActivity.class, open).setup().get();

        assertEquals("Heron Diner", text(details, R.id.tv_name));
        assertEquals("12 JM Road, Pune", text(details, R.id.tv_address));
        assertEquals("restaurant, food", text(details, R.id.tv_category));
        assertEquals("4.2 \u2605", text(details, R.id.tv_rating));
    }

    /** The phone's splitting of a long SMS, which Robolectric's SmsManager lacks: 153 GSM characters a part. */
    @Implements(SmsManager.class)
    public static class SplittingSmsManager extends ShadowSmsManager {
        @Implementation
        protected ArrayList<String> divideMessage(String text) {
            ArrayList<String> parts = new ArrayList<>();
            // Text of up to 160 characters stays one part; longer text is cut every 153. For
            // example, 400 characters give parts of 153, 153 and 94. An empty string gives no
            // parts because the loop never runs.
            for (int i = 0; i < text.length(); i += text.length() <= 160 ? 160 : 153) {
                parts.add(text.substring(i, Math.min(text.length(), i + (text.length() <= 160 ? 160 : 153))));
            }
            return parts;
        }
    }

    @Test
    public void aGooglePlaceWithAPhoneTakesAnEnquiryBySms() throws Exception {
        String placeId = server.addGooglePlace("Kite Bakery", 18.5206, 73.8506, "3 FC Road, Pune", 4.5, null, "bakery");
        server.setGooglePlacePhone(placeId, "+912025550101");
        BusinessDetailsActivity details = Robolectric.buildActivity(BusinessDetailsActivity.class, Directory.searchAndOpen("kite")).setup().get();
        View button = details.findViewById(R.id.btn_enquiry);
        // The button's visibility is awaited rather than asserted, so a change made after setup
        // still passes.
        waitUntil(() -> button.getVisibility() == View.VISIBLE);
        button.performClick();

        // SEND_SMS is granted before the enquiry screen is built, so it is already held when Send
        // is clicked.
        shadowOf(details.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
        SendEnquiryActivity enquiry = Robolectric.buildActivity(SendEnquiryActivity.class, shadowOf(details).getNextStartedActivity()).setup().get();
        ((EditText) enquiry.findViewById(R.id.et_send_msg)).setText("Do you bake for weddings?");
        enquiry.findViewById(R.id.btn_send).performClick();
        // The multipart params are read because the send goes through divideMessage, which the
        // shadow above provides.
        ShadowSmsManager.TextMultipartParams sms = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        // The stored +912025550101 reaches the SMS as the spaced form +91 20 2555 0101.
        assertEquals("+91 20 2555 0101", sms.getDestinationAddress());
        assertTrue(String.join("", sms.getParts()).contains("Do you bake for weddings?"));
    }
}
