/*
 * Tests the enquiry screen's two tabs and the chat they open. NotificationSection lists customers
 * whose searches matched a business of the signed-in owner, and EnquirySection lists the enquiries
 * this user has sent. Each test seeds the backend through Phones.call and opens the activity,
 * either directly, with a position extra, or from the main menu. It then finds the tab's fragment
 * view with tab and polls until the lists fill. enquiries and messages read the server's records
 * back for the final assertions.
 */
package com.pelderen.familylocator;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import adapters.CustomAdapterEnquiry;
import database.DBHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ViewEnquiryActivityTest extends AppTest {

    /** The tab's fragment view (0 interested customers, 1 enquiries). */
    private static View tab(ViewEnquiryActivity screen, Class<? extends Fragment> type) {
        // Idling the main looper runs pending fragment transactions, so the tab's fragment and its
        // view exist before the fragment manager is searched.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        // Fails at once with the missing tab's class name instead of returning null and failing
        // later on a view lookup.
        throw new AssertionError("no tab " + type.getSimpleName());
    }

    private static JSONArray enquiries(String[] user) throws Exception {
        return new JSONObject(Phones.call("GET", "enquiry/all", user, null)).getJSONArray("enquiries");
    }

    private static JSONArray messages(String[] user, long enquiryId) throws Exception {
        return new JSONObject(Phones.call("GET", "enquiry/sent/message?enquiryId=" + enquiryId, user, null)).getJSONArray("messages");
    }

    @Test
    public void ownerConnectsWithACustomerWhoSearchedForTheirKindOfBusiness() throws Exception {
        Owner owner = Owner.signedIn();
        String[] customer = Phones.signIn();
        Phones.call("POST", "user/update", customer, new JSONObject().put("firstName", "Ravi"));
        // The customer's name search for "cafe" near the owner's area is what the first tab must
        // show as one interested customer.
        Phones.call("POST", "contact/search/name", customer, new JSONObject().put("name", "cafe").put("isUser", false)
                .put("latitude", 18.5).put("longitude", 73.8).put("countryCode", "+91").put("businessLastId", 0));

        ViewEnquiryActivity screen = Robolectric.buildActivity(ViewEnquiryActivity.class).setup().get();
        final ListView list = tab(screen, ViewEnquiryActivity.NotificationSection.class).findViewById(R.id.list_showCate);
        waitUntil(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Ravi", ((TextView) row.findViewById(R.id.name)).getText().toString());
        // Connect asks for confirmation first. Pressing its positive button must start the chat
        // and create an enquiry, so the test waits for the started activity before reading it.
        row.findViewById(R.id.tv_connect).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);

        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChatViewActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("Olga's Cafe", chat.getStringExtra("businessName"));
        JSONObject received = enquiries(customer).getJSONObject(0);
        assertEquals("Olga's Cafe", received.getString("businessName"));
        // The enquiry id carried to the chat must equal the one the customer received, which ties
        // the chat to that server record.
        assertEquals(chat.getLongExtra("enquiryId", 0), received.getLong("enquiryId"));
    }

    /** The owner's first business is the cafe; a customer of the second one is listed too. */
    @Test
    public void ownerOfTwoBusinessesSeesTheCustomersOfBoth() throws Exception {
        Owner.signedIn();
        long now = System.currentTimeMillis();
        // The second business exists only in the local database, and its subcategory row is stored
        // beside it. The list must still include a customer who searched for plumbing.
        DBHelper.getInstance(app()).insertAddBusinessTable(2, 1, 3, 301, "Olga's Plumbing", "", 1, now, now, "", "5fbed5", 0, "", "", now, now, 0, prefs());
        DBHelper.getInstance(app()).insertSelectSubTable(2, 301);
        String[] customer = Phones.signIn();
        Phones.call("POST", "user/update", customer, new JSONObject().put("firstName", "Sita"));
        Phones.call("POST", "contact/search/name", customer, new JSONObject().put("name", "plumber").put("isUser", false)
                .put("latitude", 18.5).put("longitude", 73.8).put("countryCode", "+91").put("businessLastId", 0));

        View tab = tab(Robolectric.buildActivity(ViewEnquiryActivity.class).setup().get(), ViewEnquiryActivity.NotificationSection.class);
        // The fetch indicator becoming GONE marks the end of loading. The test then gathers every
        // row's name and checks that the new customer is among them, so row order and other rows
        // do not matter.
        waitUntil(() -> tab.findViewById(R.id.fetchRl).getVisibility() == View.GONE);
        ListView list = tab.findViewById(R.id.list_showCate);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.name)).getText().toString());
        }
        assertTrue(names.toString(), names.contains("Sita"));
    }

    @Test
    public void customerFindsTheirEnquiryRepliesInTheChatAndClosesIt() throws Exception {
        Owner owner = Owner.onAnotherPhone();
        String[] me = Phones.signedInHere("Ravi");
        // The customer's enquiry is sent first, and the owner's reply reuses its enquiryId, so the
        // chat later holds two messages in one thread.
        long enquiryId = new JSONObject(Phones.call("POST", "business/enquiry", me, new JSONObject().put("msg", "Table for 4 tonight?")
                .put("bid", owner.bid).put("lid", owner.lid).put("localId", 1))).getLong("enquiryId");
        Phones.call("POST", "business/enquiry", owner.me, new JSONObject().put("msg", "Yes, at 8").put("enquiryId", enquiryId).put("localId", 1));

        // The position extra 1 opens the screen on the second tab, which holds this user's sent
        // enquiries.
        ViewEnquiryActivity screen = Robolectric.buildActivity(ViewEnquiryActivity.class, new Intent().putExtra("position", 1)).setup().get();
        View enquiriesTab = tab(screen, ViewEnquiryActivity.EnquirySection.class);
        final ListView list = enquiriesTab.findViewById(R.id.list_showCate);
        // Waits on menuItems, the adapter's loaded enquiries, before typing into the search box so
        // the filter has rows to work on.
        waitUntil(() -> ((CustomAdapterEnquiry) list.getAdapter()).menuItems.size() == 1);
        ((EditText) enquiriesTab.findViewById(R.id.et_search)).setText("bakery");
        // A search with no match empties the visible list; the lowercase search that follows
        // brings the single row back so that it can be clicked.
        assertEquals(0, list.getAdapter().getCount());
        ((EditText) enquiriesTab.findViewById(R.id.et_search)).setText("olga");
        list.performItemClick(null, 0, 0);

        final ChatViewActivity chat = Robolectric.buildActivity(ChatViewActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        final ListView messages = chat.findViewById(R.id.list);
        // Waits for both the original enquiry and the reply, and for the chat header's name to be
        // filled in, before checking it.
        waitUntil(() -> messages.getAdapter().getCount() == 2 && ((TextView) chat.findViewById(R.id.name)).length() > 0);
        assertEquals("Olga", ((TextView) chat.findViewById(R.id.name)).getText().toString());
        ((EditText) chat.findViewById(R.id.inputMsg)).setText("Great, see you");
        chat.findViewById(R.id.send).performClick();
        waitUntil(() -> messages.getAdapter().getCount() == 3);
        // The customer's new text must reach the server as part of the owner's message list for
        // the same enquiry.
        assertEquals("Great, see you", messages(owner.me, enquiryId).getJSONObject(0).getString("msg"));

        // Closing through the msg menu item and confirming must finish the chat, return to the
        // enquiry screen, and set the enquiry's state on the server to 1.
        shadowOf(chat).clickMenuItem(R.id.msg);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(chat::isFinishing);
        assertEquals(ViewEnquiryActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, enquiries(owner.me).getJSONObject(0).getInt("enquiryState"));
    }

    @Test
    public void mainMenuOpensEnquiriesWhereTheSecondTabHasYourEnquiries() throws Exception {
        Owner owner = Owner.onAnotherPhone();
        String[] me = Phones.signedInHere("Ravi");
        Phones.call("POST", "business/enquiry", me, new JSONObject().put("msg", "Open on Sunday?").put("bid", owner.bid)
                .put("lid", owner.lid).put("localId", 1));

        ViewEnquiryActivity screen = BlockingTest.openFromMenu(12, ViewEnquiryActivity.class);
        ((TabLayout) screen.findViewById(R.id.tabanim_tabs)).getTabAt(1).select();
        final ListView list = tab(screen, ViewEnquiryActivity.EnquirySection.class).findViewById(R.id.list_showCate);
        waitUntil(() -> ((CustomAdapterEnquiry) list.getAdapter()).menuItems.size() == 1);
        list.performItemClick(null, 0, 0);
        assertEquals(ChatViewActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ownersChatWithoutAnEnquiryKeepsTheOneItsFirstMessageOpened() throws Exception {
        Owner owner = Owner.signedIn();
        String[] customer = Phones.signIn();
        // The chat is opened with the business and the customer's uid but no enquiryId, so its
        // first message has to create the enquiry.
        Intent intent = new Intent().putExtra("businessName", "Olga's Cafe").putExtra("bid", owner.bid).putExtra("lid", owner.lid)
                .putExtra("userUid", customer[0]);
        ChatViewActivity chat = Robolectric.buildActivity(ChatViewActivity.class, intent).setup().get();
        final ListView messages = chat.findViewById(R.id.list);
        for (String text : new String[]{"We have a table free", "Shall I keep it?"}) {
            // The expected count is taken before each send, so every message must add exactly one
            // row before the loop moves on.
            final int count = messages.getAdapter().getCount() + 1;
            ((EditText) chat.findViewById(R.id.inputMsg)).setText(text);
            chat.findViewById(R.id.send).performClick();
            waitUntil(() -> messages.getAdapter().getCount() == count);
        }

        JSONArray received = enquiries(customer);
        // Both messages must land in one enquiry: the customer receives a single enquiry that
        // holds two messages.
        assertEquals(1, received.length());
        assertEquals(2, messages(customer, received.getJSONObject(0).getLong("enquiryId")).length());
    }
}
