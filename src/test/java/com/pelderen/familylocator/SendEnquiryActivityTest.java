/*
 * Tests of the enquiry screen, in which a signed-in customer writes to a business. enquiryTo opens
 * the screen the way a listed business's details screen does, with the owner's server bid and lid,
 * and send types a message, taps send and waits for the screen to finish. The tests cover delivery
 * to the owner's enquiry list, a second enquiry joining the stored one, the empty-message toast
 * and the length caps, and the SMS permission request used for Google places.
 */
package com.pelderen.familylocator;

import android.Manifest;
import android.content.Intent;
import android.widget.EditText;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import database.DBHelper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SendEnquiryActivityTest extends AppTest {

    /** The enquiry screen as the details screen of a business found by search opens it. */
    private static SendEnquiryActivity enquiryTo(Owner owner) {
        // Both local ids are 0 and isGoogle is false, so the screen works only from the server
        // ids.
        Intent intent = new Intent().putExtra("isGoogle", false).putExtra("name", "Olga's Cafe").putExtra("serverBid", owner.bid)
                .putExtra("localBid", 0).putExtra("serverLid", owner.lid).putExtra("localLid", 0);
        return Robolectric.buildActivity(SendEnquiryActivity.class, intent).setup().get();
    }

    private static void send(SendEnquiryActivity screen, String message) throws Exception {
        ((EditText) screen.findViewById(R.id.et_send_msg)).setText(message);
        screen.findViewById(R.id.btn_send).performClick();
        // Finishing marks the end of the send; the assertions in the callers run after it.
        waitUntil(screen::isFinishing);
    }

    @Test
    public void customerEnquiresAtAListedBusinessAndTheOwnerSeesIt() throws Exception {
        Owner owner = Owner.onAnotherPhone();
        // The owner was signed in on another phone, so the customer signed in here is a different
        // user.
        Phones.signedInHere("Ravi");
        SendEnquiryActivity screen = enquiryTo(owner);
        send(screen, "Do you cater for 40 people?");

        assertEquals(screen.getString(R.string.enquirySendSuccess), ShadowToast.getTextOfLatestToast());
        // Exactly one local enquiry record is stored for this business and location.
        assertEquals(1, DBHelper.getInstance(app()).getEnquiryId(owner.bid, owner.lid).getCount());
        // Read through the owner's own session, so this checks what the owner receives.
        JSONArray seenByOwner = new org.json.JSONObject(Phones.call("GET", "enquiry/all", owner.me, null)).getJSONArray("enquiries");
        assertEquals("Do you cater for 40 people?", seenByOwner.getJSONObject(0).getString("latestMsg"));
    }

    @Test
    public void aSecondEnquiryJoinsTheStoredOneAndAnEmptyOrLongMessageIsHeldBack() throws Exception {
        Owner owner = Owner.onAnotherPhone();
        Phones.signedInHere("Ravi");
        send(enquiryTo(owner), "Open on Sunday?");
        SendEnquiryActivity second = enquiryTo(owner);
        // A send with an empty field is held back with the pleaseFillFirst toast.
        second.findViewById(R.id.btn_send).performClick();
        assertEquals(second.getString(R.string.pleaseFillFirst), ShadowToast.getTextOfLatestToast());
        EditText field = second.findViewById(R.id.et_send_msg);
        // Two hundred 'a' characters are offered, but the field keeps only 150, the cap for a
        // listed business.
        field.setText(new String(new char[200]).replace('\0', 'a'));
        assertEquals(150, field.length());

        send(second, "And on holidays?");
        // After two sends there is still one local record and one server enquiry, so the second
        // message joined the first rather than starting a new one.
        assertEquals(1, DBHelper.getInstance(app()).getEnquiryId(owner.bid, owner.lid).getCount());
        assertEquals(1, new org.json.JSONObject(Phones.call("GET", "enquiry/all", owner.me, null)).getJSONArray("enquiries").length());
    }

    /**
     * A Google place is sent its enquiry by SMS, after the SEND_SMS prompt. The send itself is in
     * BusinessDetailsActivityTest (Robolectric's SmsManager lacks only divideMessage).
     */
    @Test
    public void anEnquiryToAGooglePlaceTakes100CharactersAndAsksToSendSms() throws Exception {
        Phones.signedInHere("Ravi");
        Intent intent = new Intent().putExtra("isGoogle", true).putExtra("name", "Corner Bakery").putExtra("placeId", "Pabc")
                .putExtra("phoneNumber", "+912025550101");
        SendEnquiryActivity screen = Robolectric.buildActivity(SendEnquiryActivity.class, intent).setup().get();
        EditText field = screen.findViewById(R.id.et_send_msg);
        // The 120 characters are cut to 100, the lower cap for a Google place.
        field.setText(new String(new char[120]).replace('\0', 'b'));
        assertEquals(100, field.length());
        screen.findViewById(R.id.btn_send).performClick();
        // The send asks for SEND_SMS before it does anything else.
        assertEquals(Manifest.permission.SEND_SMS, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
    }
}
