/*
 * Exercises the owner's side of the business directory: adding businesses and a location from My
 * businesses, and opening then deleting a business. Each step clicks a view, takes the Intent the
 * activity started from its shadow and builds the next activity from it. The chain runs list, add
 * form, subcategory picker, country-code picker and back. Statics in ConstantProvider carry data
 * between these screens, which is why the first test clears them and sets the map point by hand.
 */
package com.pelderen.familylocator;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import utils.ConstantProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BusinessListActivityTest extends AppTest {

    /** The row at position of a list laid out on a phone-sized screen. */
    static View row(RecyclerView list, int position) {
        // Exact 1080 by 1920 specs give the list a real size, so layout binds rows for
        // findViewHolderForAdapterPosition. A position laid out off screen would still have no
        // holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Adds a business from My businesses as its owner does; returns the Intent it goes on with. */
    private static Intent addBusiness(BusinessListActivity list, String name, String subCategory) throws Exception {
        list.findViewById(R.id.done).performClick();
        ActivityController<AddBusinessActivity> add = Robolectric.buildActivity(AddBusinessActivity.class, shadowOf(list).getNextStartedActivity()).setup();
        ((EditText) add.get().findViewById(R.id.etBusinessName)).setText(name);
        add.get().findViewById(R.id.tv_subCategory).performClick();
        ShowSubCategoryActivity picker = Robolectric.buildActivity(ShowSubCategoryActivity.class, shadowOf(add.get()).getNextStartedActivity()).setup().get();
        ExpandableListView groups = picker.findViewById(R.id.simple_expandable_listview);
        // The picker's groups load after setup; waiting for all four shows the categories are in
        // before the filter text is typed.
        waitUntil(() -> groups.getExpandableListAdapter() != null && groups.getExpandableListAdapter().getGroupCount() == 4);
        ((EditText) picker.findViewById(R.id.et_search)).setText(subCategory);
        // After filtering, the first child of the first group is the matching subcategory. Its
        // flat position is computed because ExpandableListView counts group and child rows in one
        // sequence.
        groups.performItemClick(groups.getExpandableListAdapter().getChildView(0, 0, true, null, groups), groups.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
        picker.findViewById(R.id.done).performClick();
        add.get().findViewById(R.id.tv_bus_cc).performClick();
        SelectNumberActivity codes = Robolectric.buildActivity(SelectNumberActivity.class, shadowOf(add.get()).getNextStartedActivity()).setup().get();
        // The search field is reached through the action_search menu item first.
        shadowOf(codes).clickMenuItem(R.id.action_search);
        ((EditText) codes.findViewById(R.id.edtSearch)).setText("India");
        row((RecyclerView) codes.findViewById(R.id.rv), 0).performClick();
        // Pausing and resuming the add form runs its resume path after the pickers, before Done is
        // clicked.
        add.pause().resume();
        add.get().findViewById(R.id.done).performClick();
        // Saving goes through the server, so the next Intent is awaited; the caller builds the
        // next screen from it.
        waitUntil(() -> shadowOf(add.get()).peekNextStartedActivity() != null);
        return shadowOf(add.get()).getNextStartedActivity();
    }

    @Test
    public void aNewOwnerAddsTwoBusinessesAndALocationToTheFirst() throws Exception {
        Phones.signedInHere("Olga");
        // These static collections are emptied so the list starts with no businesses left over
        // from earlier runs.
        ConstantProvider.arrBuss.clear();
        ConstantProvider.bussinessMap.clear();
        ConstantProvider.addressMap.clear();
        ActivityController<BusinessListActivity> list = Robolectric.buildActivity(BusinessListActivity.class).setup();
        Intent next = addBusiness(list.get(), "Olga's Cafe", "cafe");
        // The map point, and the fields the country, state and city pickers fill, as they leave them (AddLocationActivityTest picks them).
        ConstantProvider.latitude = 18.52;
        ConstantProvider.longitude = 73.85;
        AddLocationActivity location = Robolectric.buildActivity(AddLocationActivity.class, next).setup().get();
        String[] values = {"1 MG Road", "India", "Maharashtra", "Pune", "411001", "+91", "9800012345"};
        // values and fields are paired by index, so both arrays must keep the same order and
        // length.
        int[] fields = {R.id.etAddress, R.id.etCountry, R.id.etState, R.id.etCity, R.id.etpinCode, R.id.tv_bus_cc, R.id.etFirstPhone};
        for (int i = 0; i < fields.length; i++) {
            ((TextView) location.findViewById(fields[i])).setText(values[i]);
        }
        location.findViewById(R.id.done).performClick();
        waitUntil(() -> shadowOf(location).peekNextStartedActivity() != null);
        // Saving a location leads to the location list of that business.
        assertEquals(BusinessListLocationActivity.class.getName(), shadowOf(location).getNextStartedActivity().getComponent().getClassName());
        // Pause and resume make the list reload, so the first business is in it before the second
        // is added.
        list.pause().resume();

        addBusiness(list.get(), "Olga's Plumbing", "plumb");
        list.pause().resume();
        RecyclerView rv = list.get().findViewById(R.id.rv);
        assertEquals(2, rv.getAdapter().getItemCount());
        // Row 0, the first business, shows its one location as address and city; row 1 has no
        // location, so its name is checked instead.
        assertEquals("1 MG Road, Pune", ((TextView) row(rv, 0).findViewById(R.id.tv_buss_location)).getText().toString());
        assertEquals("Olga's Plumbing", ((TextView) row(rv, 1).findViewById(R.id.tv_buss_name)).getText().toString());
    }

    @Test
    public void ownerOpensTheirBusinessAndDeletesIt() throws Exception {
        // The owner holds one business with one location, as the count below shows.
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
        // After the delete, the server holds no business for this owner.
        assertEquals(0, owner.onServer().length());
        BusinessListActivity after = Robolectric.buildActivity(BusinessListActivity.class, back).setup().get();
        // With nothing left, the list shows its no-data view.
        assertEquals(View.VISIBLE, after.findViewById(R.id.rl_nodata).getVisibility());
        assertTrue(locations.isFinishing());
    }
}
