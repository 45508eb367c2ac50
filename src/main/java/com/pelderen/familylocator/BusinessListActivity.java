/*
 * Lists the user's own businesses that are not deleted, taken from ConstantProvider.arrBuss and
 * shown in a RecyclerView. onCreate builds the views and one adapter over the businesses list.
 * onResume refills that same list on every return, reloading the shared caches first when
 * addBusiness is set or any cache is empty. A tap passes the chosen business to the location list
 * through ConstantProvider.bussData and cId instead of intent extras.
 */
package com.pelderen.familylocator;

import DataTypes.FetchDataBusiness;

import adapters.BusinessListAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import velveVik.ContactLoader;
import velveVik.ContactsLoaderDB;

import database.DBHelper;

import java.util.ArrayList;
import java.util.List;

import utils.ConstantProvider;

/**
 * The user's own businesses (p_id 1, not deleted). A tap opens that business's locations in owner
 * mode; "Add" adds a business (AddBusinessActivity).
 */
public class BusinessListActivity extends AppCompatActivity {

    /**
     * The adapter holds this same list object, so clearing it, refilling it and calling
     * notifyDataSetChanged is how the screen refreshes.
     */
    private final List<FetchDataBusiness> businesses = new ArrayList<>();
    private BusinessListAdapter adapter;
    private View rl_nodata;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_location_list);
        Toolbar toolbar = findViewById(R.id.toolbar_transparent);
        toolbar.setNavigationIcon(R.drawable.back_btn);
        toolbar.setTitle(getString(R.string.business));
        setSupportActionBar(toolbar);
        toolbar.findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(BusinessListActivity.this, AddBusinessActivity.class));
            }
        });
        rl_nodata = findViewById(R.id.rl_nodata);

        DBHelper mydb = DBHelper.getInstance(this);
        // Uses the same staleness check as the details screen: a mismatch between database row
        // counts and map sizes reloads the contact caches.
        if (mydb.getUserDetailsCount() != ContactsLoaderDB.userDetailsMap.size() || mydb.getUserPhoneCount() != ContactsLoaderDB.phoneMap.size()) {
            ContactLoader.loadFrmDB(this);
            ContactLoader.loadUserDataMap();
        }

        RecyclerView rv = findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BusinessListAdapter(businesses, this);
        rv.setAdapter(adapter);
        adapter.SetOnItemClickListener(new BusinessListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                FetchDataBusiness business = businesses.get(position);
                // The location list reads the business from bussData and its subcategory itself.
                ConstantProvider.bussData = business;
                // cId is changed only when the category is known, otherwise the previous selection
                // stays.
                if (ConstantProvider.categoryMap.containsKey(business.getBussCat())) {
                    ConstantProvider.cId = business.getBussCat();
                }
                Intent intent = new Intent(BusinessListActivity.this, BusinessListLocationActivity.class);
                // editShow asks the location list for owner mode.
                intent.putExtra("editShow", true);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilt on every return, so a business deleted or changed on the next screens shows
        // here at once; one added there is read from the DB again.
        if (ConstantProvider.addBusiness || ConstantProvider.addressMap.isEmpty() || ConstantProvider.bussinessMap.isEmpty() || ConstantProvider.arrBuss.isEmpty()
                || ConstantProvider.categoryMap.isEmpty() || ConstantProvider.subCategoryMap.isEmpty()) {
            // The flag is cleared before reloading, so the next resume reloads only if the flag is
            // set again or a cache is empty.
            ConstantProvider.addBusiness = false;
            ContactLoader.callDataForList();
        }
        businesses.clear();
        for (FetchDataBusiness business : ConstantProvider.arrBuss) {
            // Keeps only businesses with own equal to 1 and the deleted flag equal to 0.
            if (business.getOwn() == 1 && business.getIsDeleted() == 0) {
                businesses.add(business);
            }
        }
        adapter.notifyDataSetChanged();
        // The no-data view shows exactly when the filtered list is empty.
        rl_nodata.setVisibility(businesses.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
