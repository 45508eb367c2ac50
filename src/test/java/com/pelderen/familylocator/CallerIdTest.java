/*
 * Checks caller ID by broadcasting a ringing phone state and reading the card the app keeps for
 * each number in ConstantProvider.callMap. ring sends the broadcast and idles the main looper so
 * the receiver's work has run. The @Before method empties callMap and mapApiHold and allows
 * overlays, so each ring can show a card. The first test follows a server lookup into the card and
 * the local DB; the second changes block and caller settings and checks whether a card appears.
 */
package com.pelderen.familylocator;

import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSettings;

import DataTypes.IncomingCallData;
import database.DBHelper;
import utils.ConstantProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Caller ID: a ringing call (services.IncomingCallReceiver) looked up by SearchNumber into the caller card. */
public class CallerIdTest extends AppTest {

    @Before
    public void noCallsYet() {
        ConstantProvider.callMap.clear();
        ConstantProvider.mapApiHold.clear();
        ShadowSettings.setCanDrawOverlays(true);
    }

    static void ring(String number) {
        app().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void ringingCallerIsNamedWithTheSpamCountOthersGave() throws Exception {
        CallFragmentTest.signedIn();
        String[] bob = Phones.signIn(), other = Phones.signIn();
        Phones.call("POST", "user/update", bob, new JSONObject().put("firstName", "Bob").put("lastName", "Rao"));
        String bobPhone = CallFragmentTest.phoneOf(bob);
        Phones.call("POST", "user/spam", other, new JSONObject().put("phones", new JSONArray().put(bobPhone)));

        ring(bobPhone);

        IncomingCallData card = ConstantProvider.callMap.get(bobPhone);
        // The name and spam count fill in after the server answers, so both are awaited rather
        // than asserted.
        waitUntil(() -> "Bob Rao".contentEquals(card.getNameTxt().getText()));
        // The spaces around 1 stop a count such as 11 from matching. The number leaving mapApiHold
        // shows the lookup has finished.
        waitUntil(() -> card.getSpamCount().getText().toString().contains(" 1 ") && !ConstantProvider.mapApiHold.containsKey(bobPhone));
        android.database.Cursor row = DBHelper.getInstance(app()).getPhoneDetailsByPhone(bobPhone);
        assertTrue(row.moveToFirst());
        // The lookup stores the caller's server id in the uidserver column.
        assertEquals(bob[0], row.getString(row.getColumnIndex("uidserver")));
        row.close();
    }

    @Test
    public void spamBlockingAndCallerIdSettingsAreHonouredWhenACallRings() throws Exception {
        CallFragmentTest.signedIn();
        String spam = "+919811100006", unknown = "+919811100007";
        // Marked as spam and blocked, then unblocked from the block list: still spam.
        DBHelper.getInstance(app()).insertAndUpdateSpamAndBlock(spam, 1, 3, 1, 1);
        DBHelper.getInstance(app()).insertAndUpdateBlock(spam, 0);
        ring(spam);
        // With the default settings, a spam number that rings gets no card.
        assertFalse(ConstantProvider.callMap.containsKey(spam));

        BlockSettingActivity blockSettings = Robolectric.setupActivity(BlockSettingActivity.class);
        ListView choices = blockSettings.findViewById(R.id.lv_blk_setting);
        shadowOf(Looper.getMainLooper()).idle();
        // After the first block setting is tapped, the same spam call does get a card.
        choices.performItemClick(choices.getChildAt(0), 0, 0);
        ring(spam);
        assertTrue(ConstantProvider.callMap.containsKey(spam));

        CallerSettingActivity callerSettings = Robolectric.setupActivity(CallerSettingActivity.class);
        // After this toggle, a number with no contact and no server user gets no card.
        callerSettings.findViewById(R.id.rl_unknown_callers).performClick();
        ring(unknown);
        assertFalse(ConstantProvider.callMap.containsKey(unknown));
    }
}
