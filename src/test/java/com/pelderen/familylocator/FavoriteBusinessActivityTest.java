/*
 * Marks a business location as a favourite from BusinessDetailsActivity, then checks that
 * FavoriteBusinessActivity lists it and reopens the same location. The business is created by
 * another owner through Directory and rung in so that caller ID stores it. It is then found by
 * search, the way a user would reach it.
 */
package com.pelderen.familylocator;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class FavoriteBusinessActivityTest extends AppTest {

    @Test
    public void aLocationMarkedFavouriteIsListedAndOpensFromTheList() throws Exception {
        Directory.searcherInPune();
        JSONObject owner = Directory.owner("8008000401", "Omar", "Robin Florists", 403);
        Directory.location(owner, "11 Garden Road", 18.52, 73.85);
        // Ringing first puts the business into the local lists that the search then reads.
        Directory.ringsFrom(owner.getString("phone"));
        Intent opened = Directory.searchAndOpen("robin");
        BusinessDetailsActivity details = Robolectric.buildActivity(BusinessDetailsActivity.class, opened).setup().get();
        details.findViewById(R.id.cb_fav).performClick();

        FavoriteBusinessActivity favourites = Robolectric.buildActivity(FavoriteBusinessActivity.class).setup().get();
        RecyclerView cards = favourites.findViewById(R.id.rv);
        // The RecyclerView is measured and laid out by hand so that its first view holder exists
        // for findViewHolderForAdapterPosition.
        cards.measure(0, 0);
        cards.layout(0, 0, 480, 4000);
        assertEquals(1, cards.getAdapter().getItemCount());
        View card = cards.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Robin Florists", ((TextView) card.findViewById(R.id.tv_buss_name)).getText().toString());

        card.performClick();
        Intent again = shadowOf(favourites).getNextStartedActivity();
        assertEquals(BusinessDetailsActivity.class.getName(), again.getComponent().getClassName());
        // The two defaults differ (-1 and 0), so the assertion cannot pass just because the extra
        // is missing from both Intents.
        assertEquals(opened.getIntExtra("busLocationId", -1), again.getIntExtra("busLocationId", 0));
    }
}
