/*
 * Drives the blocking screens end to end through Robolectric. Each test signs a user in, seeds the
 * phone's contacts or call log, and opens a screen through a MainActivity menu item. It then
 * clicks rows and buttons and checks the local DB, ContactsLoaderDB.blockMap or the spam count the
 * server reports to a second user. openFromMenu and selected turn a click into the next started
 * Intent and build the target activity from it, so each screen gets the same extras the app
 * passes. spamCount is also used by other tests to read what another phone sees.
 */
package com.pelderen.familylocator;

import android.content.Intent;
import android.os.Looper;
import android.provider.CallLog;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import database.DBHelper;
import velveVik.ContactLoader;
import velveVik.ContactsLoaderDB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Blocking numbers from the phone book and the call log, and the blocked and spam lists. */
public class BlockingTest extends AppTest {

    /** The screen the caller-ID home's menu item opens, started with the Intent MainActivity builds. */
    static <T extends android.app.Activity> T openFromMenu(int item, Class<T> screen) {
        // A fresh MainActivity is built and set up on every call, so each screen starts from the
        // home's current state rather than from a reused instance.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(item);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Fails early if the menu item opens a different screen than the caller asked for, instead
        // of building the wrong activity from the Intent.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Runs whatever setup posted to the main looper, so the caller reads views after that work
        // has run.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void aContactBlockedFromThePhoneBookIsUnblockedFromTheBlockedList() throws Exception {
        CallFragmentTest.signedIn();
        Device.install().contact(1, "Alice", CallFragmentTest.ALICE);
        ContactLoader.loadFromPhone(app());
        DBHelper db = DBHelper.getInstance(app());

        ContactActivity contacts = openFromMenu(1, ContactActivity.class);
        ListView people = contacts.findViewById(R.id.rv);
        // Checks the first phone-book row; Done then stores the block, which the DB reports
        // straight away.
        people.performItemClick(people.getChildAt(0), 0, 0);
        contacts.findViewById(R.id.done).performClick();
        assertTrue(db.getBlockNumber(CallFragmentTest.ALICE));

        // Item 2 opens the blocked list, where Alice is the only row.
        BlockContacts blocked = openFromMenu(2, BlockContacts.class);
        ListView rows = blocked.findViewById(R.id.lv_blk);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        blocked.findViewById(R.id.btn_unblock).performClick();
        // The unblock is awaited rather than asserted directly, so the DB write may finish after
        // the click returns.
        waitUntil(() -> !db.getBlockNumber(CallFragmentTest.ALICE));
    }

    @Test
    public void theSelectedContactsScreensListEveryCheckedContactEachTimeTheyOpen() throws Exception {
        CallFragmentTest.signedIn();
        // Two contacts share the name Ravi with different numbers, so the counts below show that
        // every checked number is kept, not one per name.
        Device.install().contact(1, "Ravi", "+919811100021").contact(2, "Ravi", "+919811100022").contact(3, "Alice", CallFragmentTest.ALICE);
        ContactLoader.loadFromPhone(app());

        ContactActivity contacts = openFromMenu(1, ContactActivity.class);
        ListView people = contacts.findViewById(R.id.rv);
        // Rows 1 and 2 go first, then row 0, so the count must go from 2 to 3 whatever order the
        // picks are made in.
        people.performItemClick(people.getChildAt(1), 1, 1);
        people.performItemClick(people.getChildAt(2), 2, 2);
        assertEquals(2, selected(contacts, SelectedForBlock.class));
        people.performItemClick(people.getChildAt(0), 0, 0);
        assertEquals(3, selected(contacts, SelectedForBlock.class));
        contacts.findViewById(R.id.done).performClick();

        // After Done, the blocked list holds the three picked numbers; checking two rows must give
        // two in the unblock selection.
        BlockContacts blocked = openFromMenu(2, BlockContacts.class);
        ListView rows = blocked.findViewById(R.id.lv_blk);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        assertEquals(1, selected(blocked, SelectedForUnBlock.class));
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        assertEquals(2, selected(blocked, SelectedForUnBlock.class));
    }

    /** The number of rows the selection screen shows when opened from the bottom bar of the list screen. */
    private static int selected(android.app.Activity list, Class<? extends android.app.Activity> screen) {
        // Each call builds a new selection activity from the Intent the bottom bar starts, so the
        // count reflects the picks as they are now.
        list.findViewById(R.id.rl_bottom_bar).performClick();
        android.app.Activity selection = Robolectric.buildActivity(screen, shadowOf(list).getNextStartedActivity()).setup().get();
        return ((ListView) selection.findViewById(R.id.rv)).getAdapter().getCount();
    }

    @Test
    public void blockingFromTheLogReportsTheNumberAsSpamAndUnspamTakesItBack() throws Exception {
        CallFragmentTest.signedIn();
        String number = "+919811100008";
        Device.install().call(number, CallLog.Calls.INCOMING_TYPE, 5);
        String[] other = Phones.signIn();

        LogBlockScreen log = openFromMenu(4, LogBlockScreen.class);
        // Clicks go to the plain ListView the sticky-header list wraps; a null view is enough for
        // the row click that opens the popup.
        ListView rows = ((se.emilsjolander.stickylistheaders.StickyListHeadersListView) log.findViewById(R.id.listCallLog)).getWrappedList();
        rows.performItemClick(null, 0, 0);
        android.app.Dialog popup = ShadowDialog.getLatestDialog();
        ListView numbers = popup.findViewById(R.id.lv_usr_blk_popup);
        // Idles the looper so the popup's number list has its rows before the first one is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        numbers.performItemClick(numbers.getChildAt(0), 0, 0);
        popup.findViewById(R.id.tv_usr_detail_spam).performClick();
        // Waits for both effects: the spam count the other user gets from the server, and the
        // own-spam flag of 1 in blockMap.
        waitUntil(() -> spamCount(other, number) == 1 && ContactsLoaderDB.blockMap.get(number).getSpamOwn() == 1);

        // Item 3 opens BlockContacts as the spam list; unblocking there must undo the server
        // report and the local block.
        BlockContacts spamList = openFromMenu(3, BlockContacts.class);
        ListView spam = spamList.findViewById(R.id.lv_blk);
        spam.performItemClick(spam.getChildAt(0), 0, 0);
        spamList.findViewById(R.id.btn_unblock).performClick();
        waitUntil(() -> spamCount(other, number) == 0 && !DBHelper.getInstance(app()).getBlockNumber(number));
    }

    @Test
    public void theCallerIdHomeBringsSpamCountsFromTheServer() throws Exception {
        CallFragmentTest.signedIn();
        String number = "+919811100009";
        for (int i = 0; i < 2; i++) {
            // Each pass signs in a new user, and each reports the number once, so the server count
            // becomes 2.
            Phones.call("POST", "user/spam", Phones.signIn(), new JSONObject().put("phones", new JSONArray().put(number)));
        }

        // Only setting up the home is needed; the wait below checks that this alone brings the
        // count into blockMap.
        Robolectric.buildActivity(MainActivity.class).setup();

        waitUntil(() -> ContactsLoaderDB.blockMap.containsKey(number) && ContactsLoaderDB.blockMap.get(number).getSpamCount() == 2);
    }

    @Test
    public void theSpamListsUpdateLinkRunsAndItsDialogCloses() throws Exception {
        CallFragmentTest.signedIn();
        BlockContacts spamList = openFromMenu(3, BlockContacts.class);
        spamList.findViewById(R.id.update).performClick();
        // Passes once the latest dialog, the one the update link shows, is no longer showing.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** The spam count another phone sees for the number. */
    static int spamCount(String[] viewer, String number) throws Exception {
        // The + in the number and in the country code is sent as %2B, because a bare + reads as a
        // space in a query string. optInt gives 0 when the response has no spamCount.
        return new JSONObject(Phones.call("POST", "contact/search/phone?p=" + number.replace("+", "%2B") + "&c=%2B91", viewer, new JSONObject()))
                .getJSONObject("user").optInt("spamCount");
    }
}
