package com.pelderen.familylocator;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class BusinessDetailsActivityTest extends AppTest {

    @Before
    public void searcher() throws Exception {
        Directory.searcherInPune();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void aBusinessWithSeveralLocationsListsThemNearestFirstAndOpensOne() throws Exception {
        JSONObject owner = Directory.owner("8008000201", "Mira", "Pelican Dental", 203);
        Directory.location(owner, "40 Far Road", 18.60, 73.95);
        Directory.location(owner, "2 Near Lane", 18.521, 73.851);

        Intent list = Directory.searchAndOpen("pelican");
        assertEquals(BusinessListLocationActivity.class.getName(), list.getComponent().getClassName());
        BusinessListLocationActivity locations = Robolectric.buildActivity(BusinessListLocationActivity.class, list).setup().get();
        RecyclerView cards = locations.findViewById(R.id.rv);
        cards.measure(0, 0);
        cards.layout(0, 0, 480, 4000);
        View nearest = cards.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("2 Near Lane", ((TextView) nearest.findViewById(R.id.tv_buss_add)).getText().toString());

        nearest.performClick();
        Intent open = shadowOf(locations).getNextStartedActivity();
        BusinessDetailsActivity details = Robolectric.buildActivity(BusinessDetailsActivity.class, open).setup().get();
        assertEquals("Pelican Dental", text(details, R.id.tv_name));
        assertEquals("2 Near Lane, Pune, Maharashtra, 411001, India", text(details, R.id.tv_address));
        ListView phones = details.findViewById(R.id.lv_phones);
        assertEquals("+918008000201", ((TextView) phones.getAdapter().getView(0, null, phones).findViewById(R.id.tv_user_detail_title)).getText().toString());
    }

    @Test
    public void aGooglePlaceOpensWithItsAddressStateAndRating() throws Exception {
        server.addGooglePlace("Heron Diner", 18.5205, 73.8505, "12 JM Road, Pune", 4.2, null, "restaurant", "food");

        Intent open = Directory.searchAndOpen("heron");
        assertEquals(BusinessDetailsActivity.class.getName(), open.getComponent().getClassName());
        BusinessDetailsActivity details = Robolectric.buildActivity(BusinessDetailsActivity.class, open).setup().get();

        assertEquals("Heron Diner", text(details, R.id.tv_name));
        assertEquals("12 JM Road, Pune", text(details, R.id.tv_address));
        assertEquals("restaurant, food", text(details, R.id.tv_category));
        assertEquals("4.2 \u2605", text(details, R.id.tv_rating));
    }
}
