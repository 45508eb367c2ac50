/*
 * Drives the person card end to end against a test backend. Each test seeds server state through
 * Phones.call and opens UserDetailsActivity, either from the intent the launching screen started
 * or from one built by hand. It then polls until the card or the server shows the effect of each
 * click. spamShown and pickFirstNumber read and act on the card's first number, while privateBob
 * and subscribeOnThisPhone prepare a private profile and an active subscription that other test
 * classes reuse.
 */
package com.pelderen.familylocator;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import InAppPackage.IabHelper;
import InAppPackage.Purchase;
import DataTypes.FetchPending;
import adapters.LogAdapter;
import database.DBHelper;
import family.PremuimActivity;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import utils.UtilsMethod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The person card, opened from the call log by number or by a user's uid. */
public class UserDetailsActivityTest extends AppTest {

    /** The spam count shown beside the card's first number. */
    static String spamShown(UserDetailsActivity card) {
        // getView(0, null, ...) inflates a fresh row from the adapter instead of reading an
        // attached child, so the count can be read before the list has laid out.
        ListView numbers = card.findViewById(R.id.lv_buss_phones);
        return ((TextView) numbers.getAdapter().getView(0, null, numbers).findViewById(R.id.tv_spamCount)).getText().toString();
    }

    /** Opens the block button's list of numbers and ticks the first. */
    static Dialog pickFirstNumber(UserDetailsActivity card) {
        card.findViewById(R.id.rl_btm_block).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        ListView numbers = popup.findViewById(R.id.lv_usr_blk_popup);
        // Idling the main looper lets the popup's list lay out its rows, so getChildAt(0) has a
        // row to hand to performItemClick.
        shadowOf(Looper.getMainLooper()).idle();
        numbers.performItemClick(numbers.getChildAt(0), 0, 0);
        return popup;
    }

    @Test
    public void aCallersCardShowsTheirProfileTakesASpamReportAndListsTheirCalls() throws Exception {
        CallFragmentTest.signedIn();
        String[] bob = CallFragmentTest.callsFromBobSpamAndAlice(), other = Phones.signIn();
        String bobPhone = CallFragmentTest.phoneOf(bob);
        Phones.call("POST", "user/update", bob, new JSONObject().put("address", "12 MG Road").put("city", "Pune"));
        // A second user's report gives the number one spam report before this phone reports it,
        // which is the "1 spam reports" the card must show first.
        Phones.call("POST", "user/spam", other, new JSONObject().put("phones", new JSONArray().put(bobPhone)));
        StickyListHeadersListView log = CallFragmentTest.openCallLog();
        CallFragmentTest.scroll(log);
        // The log loads as it is scrolled, so the test waits until row 1 holds the spam caller
        // before clicking it; row 0 is the first imported contact, opened later.
        waitUntil(() -> "Bob".equals(((LogAdapter) log.getAdapter()).getItem(1).getlName()));
        log.getWrappedList().performItemClick(null, 1, 0);

        UserDetailsActivity card = Robolectric.buildActivity(UserDetailsActivity.class,
                shadowOf((MainActivity) log.getContext()).getNextStartedActivity()).setup().get();
        TextView address = card.findViewById(R.id.tv_location);
        waitUntil(() -> address.getText().toString().startsWith("12 MG Road, Pune"));
        assertEquals("Bob", ((TextView) card.findViewById(R.id.tv_user_name)).getText().toString());
        assertEquals("1 spam reports", spamShown(card));

        // Reporting spam must raise the count from 1 to 2 on both the server and the card; the
        // block option then has to bring both back to 1.
        pickFirstNumber(card).findViewById(R.id.tv_usr_detail_spam).performClick();
        waitUntil(() -> BlockingTest.spamCount(other, bobPhone) == 2 && "2 spam reports".equals(spamShown(card)));
        pickFirstNumber(card).findViewById(R.id.tv_usr_detail_block).performClick();
        waitUntil(() -> BlockingTest.spamCount(other, bobPhone) == 1 && "1 spam reports".equals(spamShown(card)));

        card.findViewById(R.id.rl_btm_call_history).performClick();
        CallHistoryActivity history = Robolectric.buildActivity(CallHistoryActivity.class, shadowOf(card).getNextStartedActivity()).setup().get();
        LogAdapter calls = (LogAdapter) ((StickyListHeadersListView) history.findViewById(R.id.listCallLog)).getAdapter();
        // The history screen opened from this card must hold exactly one call, and it must be from
        // the card's own number.
        assertEquals(1, calls.getCount());
        assertEquals(bobPhone, calls.getItem(0).getlPhnNum());

        // Alice, the first contact imported from the phone book, has a card of her own.
        log.getWrappedList().performItemClick(null, 0, 0);
        UserDetailsActivity alice = Robolectric.buildActivity(UserDetailsActivity.class,
                shadowOf((MainActivity) log.getContext()).getNextStartedActivity()).setup().get();
        assertEquals("Alice", ((TextView) alice.findViewById(R.id.tv_user_name)).getText().toString());
        assertEquals(View.VISIBLE, alice.findViewById(R.id.rl_btm_call_history).getVisibility());
        alice.findViewById(R.id.rl_top_sms).performClick();
        assertEquals("sms:" + CallFragmentTest.ALICE, shadowOf(alice).getNextStartedActivity().getDataString());
    }

    @Test
    public void openedByUidTheCardFetchesTheFullSizePhoto() throws Exception {
        // Storage permission is granted because the final wait looks for the photo saved on the
        // device under the user's uid.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CallFragmentTest.signedIn();
        String[] bob = Phones.signIn();
        Bitmap square = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        square.eraseColor(Color.BLUE);
        String photo = UtilsMethod.bitmapToString(square, 90);
        // The same encoded 40×40 bitmap is sent as both avatar and avatarHighRes. The test
        // therefore checks only that a full-size image gets saved, not its content.
        Phones.call("POST", "user/update", bob, new JSONObject().put("firstName", "Bob").put("avatar", photo).put("avatarHighRes", photo));

        // As ViewProfileActivity opens the card of a viewer not in the phone book.
        Robolectric.buildActivity(UserDetailsActivity.class, new Intent().putExtra("uid", bob[0])).setup();

        // The card is opened with nothing but a uid, so it must fetch the profile itself; the test
        // passes once getImageFromFloder finds an image for that uid.
        waitUntil(() -> UtilsMethod.getImageFromFloder(bob[0]) != null);
    }

    /** Bob, whose profile only those he approves may see. */
    static String[] privateBob() throws Exception {
        String[] bob = Phones.signIn();
        Phones.call("POST", "user/update", bob, new JSONObject().put("firstName", "Bob").put("address", "12 MG Road").put("city", "Pune"));
        // Setting the profile private after filling in the address is what later keeps the card's
        // location blank for a user who has not been approved.
        Phones.call("POST", "user/update/private", bob, new JSONObject().put("isPrivate", true));
        return bob;
    }

    /** This phone's user moves the store purchase made on an earlier number of theirs here, through PremuimActivity's "Switch". */
    public static void subscribeOnThisPhone() throws Exception {
        // Building the email from this phone's uid makes it unique per user. The same string then
        // keys the token and order id in both the server record and the local store purchase, so
        // the two match.
        String email = "meera" + prefs().getString("uid", "") + "@gmail.com";
        shadowOf(AccountManager.get(app())).addAccount(new Account(email, "com.google"));
        Phones.call("POST", "android/subscription/add", Phones.signIn(), new JSONObject().put("purchaseToken", "token-" + email)
                .put("orderId", "order-" + email).put("isSubscribed", true).put("mType", "android").put("productIdentifier", "vind_plus_monthly_sub").put("email", email));
        IabHelper.addPurchaseForTest(new Purchase("vind_plus_monthly_sub", "order-" + email, "token-" + email, ""));
        PremuimActivity premium = Robolectric.buildActivity(PremuimActivity.class).setup().get();
        premium.findViewById(R.id.subscribe).performClick();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The neutral button of the alert is the "Switch" choice; the wait that follows ends once
        // the isSubscribe preference turns true.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        waitUntil(() -> prefs().getBoolean("isSubscribe", false));
    }

    @Test
    public void askingToSeeAPrivateProfileNeedsASubscription() throws Exception {
        CallFragmentTest.signedIn();
        String[] bob = privateBob();
        // As a search result (SearchFragment) opens the card of a user not in the phone book.
        UserDetailsActivity card = Robolectric.buildActivity(UserDetailsActivity.class, new Intent().putExtra("name", "Bob ")
                .putExtra("number", CallFragmentTest.phoneOf(bob)).putExtra("uid", bob[0]).putExtra("getDetails", true)
                .putExtra("isPrivate", true).putExtra("comeFrom", true).putExtra("area", "").putExtra("provider", "")).setup().get();
        Button ask = card.findViewById(R.id.askForDetails);
        // Waits until the user's row is in the local database, so the blank-location check runs
        // after the card has loaded the private profile.
        waitUntil(() -> DBHelper.getInstance(app()).getUserTable(bob[0]) != 0);
        assertEquals("", ((TextView) card.findViewById(R.id.tv_location)).getText().toString());

        ask.performClick();
        // Without a subscription, the ask button only raises an AlertDialog and sends no request.
        assertTrue(ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        subscribeOnThisPhone();
        ask.performClick();

        // After subscribing, the same click sends the request. The button text changes to
        // waiting-for-approval, the server holds one pending request for the profile owner, and
        // the sent tab lists it.
        waitUntil(() -> ask.getText().toString().equals(app().getString(R.string.waitingForApproval)));
        assertEquals(1, new JSONObject(Phones.call("GET", "user/pending/request", bob, null)).getJSONArray("userInfos").length());
        PendingRequestActivity requests = BlockingTest.openFromMenu(7, PendingRequestActivity.class);
        ListView sent = PendingRequestActivityTest.tab(requests, PendingRequestActivity.SentFragment.class);
        assertEquals("Bob", ((FetchPending) sent.getAdapter().getItem(0)).getFirstName());
    }
}
