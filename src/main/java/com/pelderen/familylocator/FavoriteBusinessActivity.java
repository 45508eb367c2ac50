/*
 * Lists the user's favorite businesses from the local database in a vertical RecyclerView and
 * opens a business's details when one is tapped. onCreate sets up the toolbar and layout and
 * refills the shared contact and business maps when they look stale or empty. Each onResume calls
 * loadData, which filters database rows against the in-memory ConstantProvider maps and builds two
 * parallel lists for the adapter. A tap writes the business's category values into
 * ConstantProvider before starting BusinessDetailsActivity. refreshImagePart lets another thread
 * ask for a redraw of the list.
 */
package com.pelderen.familylocator;

import DataTypes.FetchDataAddress;
import DataTypes.FetchDataBusiness;

import Interfaces.CallbacksRefreshBusinessImages;

import adapters.FavoriteLocationListAdapter;

import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import velveVik.ContactLoader;
import velveVik.ContactsLoaderDB;

import database.DBHelper;

import java.util.ArrayList;
import java.util.List;

import utils.ConstantProvider;

public class FavoriteBusinessActivity extends AppCompatActivity implements CallbacksRefreshBusinessImages {
    private RecyclerView rv;

    private RelativeLayout rl_nodata;

    private FavoriteLocationListAdapter adapter;
    /**
     * Parallel to bussnisses: entry i here is the location of business i, so both lists must grow
     * together and keep the same size.
     */
    private List<FetchDataAddress> bussnissesLocation;
    private List<FetchDataBusiness> bussnisses;

    private FavoriteBusinessActivity favoriteBusinessActivity = null;

    private void doBindService() {
    }


    /**
     * Rebuilds both lists and a fresh adapter from the database each time it runs, so favorites
     * changed on another screen show up when this one resumes.
     */
    private void loadData() {

        bussnisses = new ArrayList<>();
        bussnissesLocation = new ArrayList<>();


        // The cursor rows give a business location id in bl_id and a business id in b_id.
        Cursor rs = DBHelper.getInstance(this).getAllSelfBusinessesFavarate();

        while (rs.moveToNext()) {

            int busslid = rs.getInt(rs.getColumnIndex("bl_id"));
            int bussid = rs.getInt(rs.getColumnIndex("b_id"));
            FetchDataAddress fetchDataAddress;
            // A row is kept only if both ids exist in the in-memory maps. For example, bl_id 7
            // present but b_id 3 absent drops the row from both lists, which keeps their indexes
            // aligned.
            if (ConstantProvider.addressMap.containsKey(busslid) && ConstantProvider.bussinessMap.containsKey(bussid)) {

                fetchDataAddress = ConstantProvider.addressMap.get(busslid);
                bussnissesLocation.add(fetchDataAddress);
            }

            if (ConstantProvider.addressMap.containsKey(busslid) && ConstantProvider.bussinessMap.containsKey(bussid)) {

                FetchDataBusiness business = ConstantProvider.bussinessMap.get(bussid);
                bussnisses.add(business);
            }
        }
        rs.close();
        // The adapter gets both parallel lists; a new adapter replaces the previous one on every
        // call.
        adapter = new FavoriteLocationListAdapter(bussnissesLocation, this, bussnisses, false);

        rv.setAdapter(adapter);

        // The empty-state layout shows when no row survived the filter, which includes an empty
        // cursor or empty shared maps.
        if (bussnisses.size() == 0) {

            rl_nodata.setVisibility(View.VISIBLE);
        } else {
            rl_nodata.setVisibility(View.GONE);
        }


        adapter.SetOnItemClickListener(new FavoriteLocationListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, final int position) {

                // The same position indexes both lists, which relies on them having been filled in
                // step.
                FetchDataBusiness business = bussnisses.get(position);

                Intent i = new Intent(FavoriteBusinessActivity.this, BusinessDetailsActivity.class);
                i.putExtra("isBuss", true);
                i.putExtra("business", business.getBussId());
                i.putExtra("busLocationId", bussnissesLocation.get(position).getLid());

                // Shared static fields are set for the next screen to read. scName is reset to
                // empty first so a name from an earlier tap is not kept when this subcategory has
                // no entry.
                ConstantProvider.cId = business.getBussCat();
                ConstantProvider.scId = business.getBussSubCat();
                ConstantProvider.scName = "";
                if (ConstantProvider.subCategoryMap.containsKey(business.getBussSubCat())) {
                    ConstantProvider.scName = ConstantProvider.subCategoryMap.get(business.getBussSubCat());
                }

                startActivity(i);
            }
        });


    }

    public FavoriteBusinessActivity getInstance() {
        if (favoriteBusinessActivity == null) {
            synchronized (FavoriteBusinessActivity.class) {
                if (favoriteBusinessActivity == null) {
                    favoriteBusinessActivity = new FavoriteBusinessActivity();
                }
            }
        }
        return favoriteBusinessActivity;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_location_list);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_transparent);
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        favoriteBusinessActivity = this;
        toolbar.setVisibility(View.VISIBLE);
        toolbar.setNavigationIcon(R.drawable.back_btn);
        toolbar.setTitle(getString(R.string.favoriteBusiness));
        setSupportActionBar(toolbar);

        DBHelper dbHelper = DBHelper.getInstance(this);
        // The contact maps are reloaded from the database when either stored count differs from
        // the size of its in-memory map.
        if (dbHelper.getUserDetailsCount() != ContactsLoaderDB.userDetailsMap.size()
                || dbHelper.getUserPhoneCount() != ContactsLoaderDB.phoneMap.size()) {

            ContactLoader.loadFrmDB(this);
            ContactLoader.loadUserDataMap();
        }

        // Shared data is requested again if any one of the five maps is empty. loadData in
        // onResume reads these maps, so any still empty at that point leave the list empty.
        if (ConstantProvider.addressMap.isEmpty()
                || ConstantProvider.bussinessMap.isEmpty()
                || ConstantProvider.arrBuss.isEmpty()
                || ConstantProvider.categoryMap.isEmpty()
                || ConstantProvider.subCategoryMap.isEmpty()) {

            ContactLoader.callDataForList();
        }

        TextView done = (TextView) toolbar.findViewById(R.id.done);
        done.setVisibility(View.GONE);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        rv = (RecyclerView) findViewById(R.id.rv);
        rl_nodata = (RelativeLayout) findViewById(R.id.rl_nodata);


        assert rv != null;
        // Fixed size tells the RecyclerView that item changes do not alter its own dimensions.
        rv.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);

        rv.setLayoutManager(llm);


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_plane, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Called before loadData on every resume.
        doBindService();

        loadData();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void refreshImagePart() {

        // Callers may be off the main thread, so the redraw is posted to the UI thread. The
        // adapter is null until the first loadData has run.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

            }
        });

    }
}
