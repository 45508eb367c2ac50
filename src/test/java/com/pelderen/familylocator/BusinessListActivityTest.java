package com.pelderen.familylocator;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BusinessListActivityTest extends AppTest {

    /** The row at position of a list laid out on a phone-sized screen. */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void ownerOpensTheirBusinessAndDeletesIt() throws Exception {
        Owner owner = Owner.signedIn();
        BusinessListActivity businesses = Robolectric.buildActivity(BusinessListActivity.class).setup().get();
        row((RecyclerView) businesses.findViewById(R.id.rv), 0).performClick();
        Intent open = shadowOf(businesses).getNextStartedActivity();
        assertEquals(BusinessListLocationActivity.class.getName(), open.getComponent().getClassName());

        final BusinessListLocationActivity locations = Robolectric.buildActivity(BusinessListLocationActivity.class, open).setup().get();
        assertEquals(1, ((RecyclerView) locations.findViewById(R.id.rv)).getAdapter().getItemCount());
        shadowOf(locations).clickMenuItem(R.id.deleteBusiness);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> shadowOf(locations).peekNextStartedActivity() != null);

        Intent back = shadowOf(locations).getNextStartedActivity();
        assertEquals(BusinessListActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(0, owner.onServer().length());
        BusinessListActivity after = Robolectric.buildActivity(BusinessListActivity.class, back).setup().get();
        assertEquals(View.VISIBLE, after.findViewById(R.id.rl_nodata).getVisibility());
        assertTrue(locations.isFinishing());
    }
}
