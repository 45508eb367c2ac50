package com.pelderen.familylocator;

import android.widget.ListView;

import com.google.android.gms.ads.reward.RewardItem;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import DataTypes.FetchViewProfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class ViewProfileActivityTest extends AppTest {

    @Test
    public void whoOpenedMyProfileIsListedButAnUncheckedViewerStaysBehindTheGate() throws Exception {
        String[] me = CallFragmentTest.signedIn();
        String[] viewer = Phones.signIn();
        Phones.call("POST", "user/update", viewer, new JSONObject().put("firstName", "Kiran"));
        Phones.call("GET", "user/detail?id=" + me[0] + "&time=0&imgTime=0&detailFlag=true", viewer, null);

        ViewProfileActivity screen = Robolectric.buildActivity(ViewProfileActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.list_showCate);
        waitUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals("Kiran", ((FetchViewProfile) list.getAdapter().getItem(0)).getName());

        // Not subscribed and no reward credit: the row does not open the viewer's card.
        list.performItemClick(null, 0, 0);
        assertNull(shadowOf(screen).getNextStartedActivity());

        // A reward credit (as the ad SDK grants it) opens the card of a viewer outside the phone book, which marks the view checked.
        screen.onRewarded(new RewardItem() {
            public String getType() {
                return "view";
            }

            public int getAmount() {
                return 1;
            }
        });
        list.performItemClick(null, 0, 0);
        Robolectric.buildActivity(UserDetailsActivity.class, shadowOf(screen).getNextStartedActivity()).setup();
        waitUntil(() -> Phones.call("GET", "profile/viewed", me, null).contains("\"checked\":true"));
    }
}
