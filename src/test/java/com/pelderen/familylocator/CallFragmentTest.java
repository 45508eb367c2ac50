/*
 * Tests the call log tab of MainActivity: naming callers from the phone book and the server,
 * long-press actions, and the permission requests on first start. callsFromBobSpamAndAlice seeds a
 * server user, a number he reported and named, and a local contact, then writes three calls to the
 * device log. openCallLog marks the first-run note as read and waits for the list adapter. Server
 * names are awaited after scroll, which imitates a scroll coming to rest. The @Before method
 * empties the static lookup queues so no test inherits pending lookups.
 */
package com.pelderen.familylocator;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Arrays;

import adapters.LogAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import utils.ApplicationLoader;
import utils.ConstantProvider;
import velveVik.ContactLoader;
import velveVik.ContactsLoaderDB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CallFragmentTest extends AppTest {

    @org.junit.Before
    public void noLookupsPending() {
        ConstantProvider.logsWithoutName.clear();
        ConstantProvider.logsWithoutNameNotClear.clear();
        ConstantProvider.apiLogPhoneGetName = false;
    }

    /**
     * Fixed numbers that other tests use too: SPAM is the number Bob reports, and ALICE is the
     * phone-book contact.
     */
    static final String SPAM = "+919811100003", ALICE = "+919811100004";

    /** This phone's user, with the caller-ID home's first-run note already read. */
    static String[] signedIn() throws Exception {
        String[] me = Phones.signedInHere("Meera");
        // Stores +91 as countryCode, matching the numbers these tests use.
        ApplicationLoader.editSharedString("countryCode", "+91");
        return me;
    }

    static String phoneOf(String[] user) throws Exception {
        // Asks the server as the user itself and returns the phone number the server keeps for it.
        return new JSONObject(Phones.call("GET", "user/detail?id=" + user[0], user, null)).getJSONObject("userInfo").getString("phone");
    }

    /** Bob (a user), a number Bob marked as spam and named "Loan Offers", and Alice from the phone book each called. */
    static String[] callsFromBobSpamAndAlice() throws Exception {
        String[] bob = Phones.signIn();
        Phones.call("POST", "user/update", bob, new JSONObject().put("firstName", "Bob"));
        Phones.call("POST", "user/spam", bob, new JSONObject().put("phones", new JSONArray().put(SPAM)));
        Phones.call("POST", "contact/suggest", bob, new JSONObject().put("suggestName", "Loan Offers").put("phone", SPAM));
        // The log these calls produce lists Alice at row 0, Bob at row 1 and SPAM at row 2, as the
        // tests below read them.
        Device.install().contact(1, "Alice", ALICE).call(ALICE, CallLog.Calls.INCOMING_TYPE, 5)
                .call(phoneOf(bob), CallLog.Calls.MISSED_TYPE, 10).call(SPAM, CallLog.Calls.INCOMING_TYPE, 20);
        ContactLoader.loadFromPhone(app());
        return bob;
    }

    static StickyListHeadersListView openCallLog() throws Exception {
        // Both flags are set so the home opens straight to the log without its info note.
        prefs().edit().putBoolean("mainInfoShown", true).commit();
        MainActivity.showInfo = false;
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("lastActivity", "homeActivity")).setup().get();
        StickyListHeadersListView list = main.findViewById(R.id.listCallLog);
        waitUntil(() -> list.getAdapter() != null);
        return list;
    }

    /** Taps a button of the alert dialog shown last. */
    static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idling runs the work the button posts before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list comes to rest after a scroll, as a finger leaves it. */
    static void scroll(StickyListHeadersListView list) {
        for (int state : new int[]{AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL, AbsListView.OnScrollListener.SCROLL_STATE_IDLE}) {
            // reportScrollStateChange is reached by reflection because the test cannot call it
            // directly. Reporting touch-scroll then idle fires the scroll listener as a real
            // scroll ending would.
            ReflectionHelpers.callInstanceMethod(AbsListView.class, list.getWrappedList(), "reportScrollStateChange", ClassParameter.from(int.class, state));
        }
    }

    @Test
    public void callLogNamesCallersFromThePhoneBookAndTheServer() throws Exception {
        signedIn();
        String[] bob = callsFromBobSpamAndAlice();
        StickyListHeadersListView list = openCallLog();
        LogAdapter rows = (LogAdapter) list.getAdapter();
        // Before any lookup, Alice shows her phone-book name and Bob's row shows his bare number.
        assertEquals("Alice", rows.getItem(0).getlName());
        assertEquals(phoneOf(bob), rows.getItem(1).getlName());

        scroll(list);
        // SPAM's row shows Loan, the first word of the suggested name Loan Offers.
        waitUntil(() -> "Bob".equals(rows.getItem(1).getlName()) && "Loan".equals(rows.getItem(2).getlName()));
        assertTrue(ContactsLoaderDB.blockMap.get(SPAM).getSpamCount() > 0);

        // Clicking Bob's row opens his details, with his number in phoneNumberApi.
        list.getWrappedList().performItemClick(null, 1, 0);
        Intent next = shadowOf((MainActivity) list.getContext()).getNextStartedActivity();
        assertEquals(UserDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(phoneOf(bob), next.getStringExtra("phoneNumberApi"));
    }

    /** The long-press menu of the row at position. */
    static android.app.Dialog longPress(StickyListHeadersListView list, int position) {
        // The long-click listener is called directly with a null view; the menu it builds is then
        // the latest dialog.
        list.getWrappedList().getOnItemLongClickListener().onItemLongClick(list.getWrappedList(), null, position, 0);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void longPressSuggestsANameForAnUnknownNumberButNotAnEmptyOne() throws Exception {
        signedIn();
        String[] other = Phones.signIn();
        String unknown = "+919811100005";
        Device.install().call(unknown, CallLog.Calls.INCOMING_TYPE, 5);
        StickyListHeadersListView list = openCallLog();

        // A one-space name is sent before the real one; the checks below expect only Ravi Kumar to
        // take effect.
        for (String name : new String[]{" ", "Ravi Kumar"}) {
            longPress(list, 0).findViewById(R.id.ll_suggest).performClick();
            android.app.Dialog suggest = ShadowDialog.getLatestDialog();
            ((EditText) suggest.findViewById(R.id.etSuggestName)).setText(name);
            suggest.findViewById(R.id.tv_done).performClick();
        }

        waitUntil(() -> "Ravi Kumar".equals(ContactsLoaderDB.mapByPhone.get(unknown).getFirstName()));
        JSONObject seenByOthers = new JSONObject(Phones.call("POST", "contact/search/phone?p=%2B919811100005&c=%2B91", other, new JSONObject()));
        // Another user sees Ravi as the first name of the suggested Ravi Kumar.
        assertEquals("Ravi", seenByOthers.getJSONObject("user").getString("firstName"));
    }

    @Test
    public void longPressBlocksANumberAndClearsItsCalls() throws Exception {
        signedIn();
        callsFromBobSpamAndAlice();
        StickyListHeadersListView list = openCallLog();

        longPress(list, 0).findViewById(R.id.ll_block).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        // Row 0 is Alice; the positive answer sets her block flag to 1.
        assertEquals(1, ContactsLoaderDB.blockMap.get(ALICE).getBlock());

        longPress(list, 0).findViewById(R.id.ll_clearCalls).performClick();
        // The negative answer clears row 0's calls, leaving two of the three calls in the device
        // log.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, ContactLoader.loadLogs(app()).size());
    }

    @Test
    public void callerIdAsksForItsPermissionsAndListsTheCallsOnceTheyAreGranted() throws Exception {
        signedIn();
        Device.provide().call(ALICE, CallLog.Calls.INCOMING_TYPE, 5);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("lastActivity", "homeActivity")).setup().get();
        View log = main.getSupportFragmentManager().getFragments().get(0).getView();
        // The progress bar going away marks the tab's first pass as done, and the permission
        // request is read after it.
        waitUntil(() -> log.findViewById(R.id.progressBarLoad).getVisibility() == View.GONE);

        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // The three permissions are asked for together, in this order.
        assertEquals(Arrays.asList(Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_PHONE_STATE, Manifest.permission.ANSWER_PHONE_CALLS),
                Arrays.asList(request.requestedPermissions));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        // The grant is reported back to the activity by hand, because Robolectric does not answer
        // the request itself.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);

        StickyListHeadersListView list = log.findViewById(R.id.listCallLog);
        waitUntil(() -> list.getAdapter() != null);
        assertEquals(ALICE, ((LogAdapter) list.getAdapter()).getItem(0).getlName());
        // Once the permissions are granted, the home goes on to ask for the draw-over-other-apps
        // setting.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(main).getNextStartedActivity().getAction());
        shadowOf(main).clearNextStartedActivities();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
