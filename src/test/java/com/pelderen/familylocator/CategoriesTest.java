/*
 * Tests the category screens against a server whose categories the DB starts without: the
 * subcategory picker, its text filter, and how a pick narrows the business search. picker opens
 * ShowSubCategoryActivity in search mode and waits until the four groups are fetched into the DB.
 * Picks travel through statics in ConstantProvider, scName from the picker and scIdMap from the
 * category screen, which the search and assertions later read.
 */
package com.pelderen.familylocator;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import database.DBHelper;
import utils.ConstantProvider;

import static com.pelderen.familylocator.Directory.businesses;
import static com.pelderen.familylocator.Directory.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CategoriesTest extends AppTest {

    @Before
    public void searcher() throws Exception {
        Directory.searcherInPune();
    }

    /** The subcategory picker, once it has fetched the server's categories into the empty DB. */
    private static ShowSubCategoryActivity picker() throws Exception {
        ShowSubCategoryActivity picker = Robolectric.buildActivity(ShowSubCategoryActivity.class, new Intent().putExtra("search", true)).setup().get();
        ExpandableListView groups = picker.findViewById(R.id.simple_expandable_listview);
        // Four groups is the full server set; waiting for it avoids reading a half-loaded adapter.
        waitUntil(() -> groups.getExpandableListAdapter() != null && groups.getExpandableListAdapter().getGroupCount() == 4);
        return picker;
    }

    @Test
    public void aSubcategoryPickedWithTheFilterNarrowsTheBusinessSearch() throws Exception {
        // The two businesses carry subcategory ids 102 and 201; 102 is the bakery id that the
        // category screen test toggles, and the search below must keep only that business.
        Directory.location(Directory.owner("8008000501", "Pia", "Harbor Bakery", 102), "1 Dock Road", 18.52, 73.85);
        Directory.location(Directory.owner("8008000502", "Ravi", "Harbor Clinic", 201), "2 Dock Road", 18.52, 73.85);
        ShowSubCategoryActivity picker = picker();
        ExpandableListView groups = picker.findViewById(R.id.simple_expandable_listview);

        ((EditText) picker.findViewById(R.id.et_search)).setText("bak");
        // Typing bak leaves a single group in the filtered adapter.
        ExpandableListAdapter shown = groups.getExpandableListAdapter();
        assertEquals(1, shown.getGroupCount());
        groups.performItemClick(shown.getChildView(0, 0, true, null, groups), groups.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
        picker.findViewById(R.id.done).performClick();
        assertTrue(picker.isFinishing());
        assertEquals("Bakery", ConstantProvider.scName);

        SearchFragActivity search = Directory.search(null, "harbor");
        // The row count is awaited together with the footer being gone, so a list still loading
        // cannot pass early.
        waitUntil(() -> rows(businesses(search)).size() == 1 && businesses(search).getFooterViewsCount() == 0);
        assertEquals("Harbor Bakery", rows(businesses(search)).get(0));
    }

    @Test
    public void onAFreshInstallTheCategoryScreenListsTheGroupsHomeFetched() throws Exception {
        Robolectric.buildActivity(HomeActivity.class).setup();
        // The home fetches 12 subcategories, and the menu is opened only after they are stored.
        waitUntil(() -> DBHelper.getInstance(app()).getSubCategoryCount() == 12);
        ShowCategoryActivity categories = BlockingTest.openFromMenu(10, ShowCategoryActivity.class);
        assertEquals(4, ((ExpandableListView) categories.findViewById(R.id.simple_expandable_listview)).getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void doneWantsAtLeastOnePick() throws Exception {
        ShowSubCategoryActivity picker = picker();
        picker.findViewById(R.id.done).performClick();
        // Done with nothing picked keeps the screen open and shows a toast instead.
        assertFalse(picker.isFinishing());
        assertEquals("Please select at least one.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theCategoryScreenBrowsesAGroupAndTogglesAPick() throws Exception {
        // The picker is opened and closed once so its fetch fills the DB that the category screen
        // reads.
        picker().finish();
        ShowCategoryActivity categories = Robolectric.buildActivity(ShowCategoryActivity.class).setup().get();
        ExpandableListView groups = categories.findViewById(R.id.simple_expandable_listview);
        // Clicking group 0 shows its three subcategories in a separate list.
        groups.performItemClick(null, 0, 0);
        ListView subs = categories.findViewById(R.id.list_showCate);
        assertEquals(View.VISIBLE, subs.getVisibility());
        assertEquals(3, subs.getAdapter().getCount());

        View bakery = subs.getAdapter().getView(0, null, subs);
        subs.performItemClick(bakery, 0, 0);
        // The first click adds 102, the bakery id, and shows the card; the second click removes
        // it.
        assertTrue(ConstantProvider.scIdMap.containsKey(102));
        assertEquals(View.VISIBLE, categories.findViewById(R.id.cardView).getVisibility());
        subs.performItemClick(bakery, 0, 0);
        assertFalse(ConstantProvider.scIdMap.containsKey(102));
    }
}
