/*
 * Tests the premium screen's purchase paths on a device holding one com.google account per test.
 * Setup signs in a fresh numbered phone, stores its uid and appId in shared preferences and
 * registers an account whose email the purchase records use. With no purchase in the store nothing
 * unlocks. With a purchase the store reports, already tied on the server to another number, the
 * screen asks to move it, and agreeing marks this user subscribed both locally and on the server.
 */
package family;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.pelderen.familylocator.AppTest;
import com.pelderen.familylocator.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import InAppPackage.IabHelper;
import InAppPackage.Purchase;
import utils.ApplicationLoader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PremuimActivityTest extends AppTest {
    /**
     * Static so each test gets a new number and email; the counter is padded to five digits, so 3
     * gives +917030000003.
     */
    private static int accounts;
    private JSONObject me;
    private String email;

    /** A signed-in user whose phone has a Google account of its own. */
    @Before
    public void signedInWithAGoogleAccount() throws Exception {
        me = signIn("+9170300" + String.format("%05d", ++accounts));
        ApplicationLoader.editSharedString("uid", me.getString("uid"));
        ApplicationLoader.editSharedString("appId", me.getString("appId"));
        email = "premium" + accounts + "@gmail.com";
        shadowOf(AccountManager.get(app())).addAccount(new Account(email, "com.google"));
    }

    private boolean subscribedOnServer(JSONObject user) throws Exception {
        return new JSONObject(call("GET", "subscription/flag", null, user)).getBoolean("isSubscribed");
    }

    @Test
    public void buyingThroughTheStoreEndsUnpaidAndNothingUnlocks() throws Exception {
        PremuimActivity screen = Robolectric.buildActivity(PremuimActivity.class).setup().get();
        screen.findViewById(R.id.rl_secondPremuim).performClick();
        screen.findViewById(R.id.subscribe).performClick();
        // A real pause followed by idling the looper gives any asynchronous purchase result time
        // to land before checking that no dialog, flag, label or server subscription appeared.
        Thread.sleep(1000);
        shadowOf(screen.getMainLooper()).idle();

        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(prefs().getBoolean("isSubscribe", false));
        assertNotEquals("Subscribed", ((TextView) screen.findViewById(R.id.subscribe)).getText().toString());
        assertFalse(subscribedOnServer(me));
    }

    @Test
    public void aPurchaseTheStoreReportsIsMovedToThisNumberWhenAsked() throws Exception {
        // Uses the same counter as setup, so the earlier number differs only in its 70399 prefix,
        // and the server records the token, order and this test's email under that earlier user.
        String earlierPhone = "+9170399" + String.format("%05d", accounts);
        JSONObject earlier = signIn(earlierPhone);
        call("POST", "android/subscription/add", new JSONObject().put("purchaseToken", "token-" + email).put("orderId", "order-" + email)
                .put("isSubscribed", true).put("mType", "android").put("productIdentifier", "vind_plus_monthly_sub").put("email", email), earlier);
        // The store now reports the same product, order and token, so the screen can match it to
        // the record held by the earlier number.
        IabHelper.addPurchaseForTest(new Purchase("vind_plus_monthly_sub", "order-" + email, "token-" + email, ""));

        PremuimActivity screen = Robolectric.buildActivity(PremuimActivity.class).setup().get();
        screen.findViewById(R.id.subscribe).performClick();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog askSwitch = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(askSwitch).getMessage().toString().contains(earlierPhone));
        // The dialog must name the earlier number; its neutral button accepts moving the purchase
        // to this user.
        askSwitch.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();

        waitUntil(() -> ((TextView) screen.findViewById(R.id.subscribe)).getText().toString().equals("Subscribed"));
        assertTrue(prefs().getBoolean("isSubscribe", false));
        assertTrue(subscribedOnServer(me));
    }

    @Test
    public void planDetailsLeadToTheTerms() {
        PremuimActivity screen = Robolectric.buildActivity(PremuimActivity.class).setup().get();
        screen.findViewById(R.id.txt_viewDetails).performClick();
        Intent details = shadowOf(screen).getNextStartedActivity();
        PremuimViewDetailActivity detail = Robolectric.buildActivity(PremuimViewDetailActivity.class, details).setup().get();
        assertNull(screen.getSupportActionBar());
        assertNull(detail.getSupportActionBar());
        detail.findViewById(R.id.terms).performClick();
        assertEquals("https://app.example/terms", shadowOf(detail).getNextStartedActivity().getDataString());
    }
}
