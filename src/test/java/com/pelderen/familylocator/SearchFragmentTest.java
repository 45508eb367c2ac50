/*
 * A single test in which a business opened from a search becomes a recent search in MainActivity's
 * SearchFragment. Tapping the entry reopens the same business, and a long press confirmed with the
 * positive button removes it from both the list and the database.
 */
package com.pelderen.familylocator;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import database.DBHelper;
import utils.ApplicationLoader;

import static com.pelderen.familylocator.Directory.rows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SearchFragmentTest extends AppTest {

    @Test
    public void aBusinessOpenedFromASearchIsARecentSearchThatOpensAgainAndCanBeRemoved() throws Exception {
        Directory.searcherInPune();
        JSONObject owner = Directory.owner("8008000301", "Nadia", "Puffin Opticians", 403);
        Directory.location(owner, "6 Canal Road", 18.52, 73.85);
        Directory.ringsFrom(owner.getString("phone"));
        Intent opened = Directory.searchAndOpen("puffin");
        // The details screen is built from the opened intent before MainActivity exists, so the
        // recent list has an entry to show.
        Robolectric.buildActivity(BusinessDetailsActivity.class, opened).setup();

        ApplicationLoader.editSharedBoolen("mainInfoShown", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView recent = null;
        // If no SearchFragment is attached, recent stays null and the waits below fail.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof SearchFragment) {
                recent = f.getView().findViewById(R.id.list_business);
            }
        }
        // A final copy is needed because recent is reassigned in the loop and the lambda can only
        // capture an effectively final variable.
        final ListView list = recent;
        waitUntil(() -> rows(list).size() == 1);
        assertEquals("Puffin Opticians", rows(list).get(0));

        list.performItemClick(null, 0, 0);
        Intent again = shadowOf(main).getNextStartedActivity();
        assertEquals(BusinessDetailsActivity.class.getName(), again.getComponent().getClassName());
        // The two reads use different defaults, -1 and 0, so the check cannot pass merely because
        // the extra is missing from both intents.
        assertEquals(opened.getIntExtra("business", -1), again.getIntExtra("business", 0));

        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the removal reach the list before it is counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, rows(list).size());
        assertEquals(0, DBHelper.getInstance(app()).getSearchData().getCount());
    }
}
