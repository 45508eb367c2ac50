/*
 * Checks the received tab of the pending-requests screen. One user makes their profile private and
 * another asks to see it. The test then confirms the request from the asker's card and waits until
 * the asker can read the address.
 */
package com.pelderen.familylocator;

import android.support.v4.app.Fragment;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import DataTypes.FetchPending;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Requests to see this user's private profile, received and sent. */
public class PendingRequestActivityTest extends AppTest {

    /** The list of the tab that shows the given fragment. */
    static ListView tab(PendingRequestActivity screen, Class<? extends Fragment> fragment) {
        // Only fragments already added to the screen's manager are searched; if none matches,
        // AssertionError is thrown.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (fragment.isInstance(f)) {
                // The fragment must already have created its view, or getView returns null.
                return f.getView().findViewById(R.id.list_showCate);
            }
        }
        throw new AssertionError("no tab " + fragment.getSimpleName());
    }

    static String addressSeenBy(String[] viewer, String[] user) throws Exception {
        // optString gives "" when the field is absent, which is how a hidden address reads.
        return new JSONObject(Phones.call("GET", "user/detail?id=" + user[0], viewer, null)).getJSONObject("userInfo").optString("address");
    }

    @Test
    public void confirmingAReceivedRequestShowsTheAskerTheProfile() throws Exception {
        String[] me = CallFragmentTest.signedIn(), asha = Phones.signIn();
        Phones.call("POST", "user/update", me, new JSONObject().put("address", "4 Park Street"));
        Phones.call("POST", "user/update/private", me, new JSONObject().put("isPrivate", true));
        Phones.call("POST", "user/update", asha, new JSONObject().put("firstName", "Asha"));
        Phones.call("POST", "user/profile/request", asha, new JSONObject().put("uid", me[0]));
        // Before confirmation the private address is hidden from the asker.
        assertEquals("", addressSeenBy(asha, me));

        PendingRequestActivity requests = BlockingTest.openFromMenu(7, PendingRequestActivity.class);
        ListView received = tab(requests, PendingRequestActivity.PendingFragment.class);
        // The tab's list is filled after it loads, so the test waits for exactly one row.
        waitUntil(() -> received.getAdapter().getCount() == 1);
        assertEquals("Asha", ((FetchPending) received.getAdapter().getItem(0)).getFirstName());
        // A null view is enough to fire the item-click listener, which starts the asker's card.
        received.performItemClick(null, 0, 0);
        UserDetailsActivity card = Robolectric.buildActivity(UserDetailsActivity.class, shadowOf(requests).getNextStartedActivity()).setup().get();
        card.findViewById(R.id.confirm).performClick();

        // The server may apply the confirmation later, so the test polls until the asker sees the
        // address.
        waitUntil(() -> addressSeenBy(asha, me).equals("4 Park Street"));
    }
}
