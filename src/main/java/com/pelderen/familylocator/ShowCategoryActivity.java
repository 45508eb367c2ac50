/*
 * Lets the user browse business categories and tick sub-categories, keeping the chosen ones in the
 * shared ConstantProvider.scIdMap keyed by sub-category id. Categories and their sub-categories
 * are read from the database into a category-to-children map that feeds an expandable list.
 * Tapping a category switches to a flat list of just its sub-categories, and the search box
 * filters whichever of the two lists is visible. The ticked sub-categories are mirrored in
 * selectArrayList, which is shown as a horizontal strip of chips that can be tapped to untick
 * them.
 */
package com.pelderen.familylocator;

import DataTypes.FetchDataCategory;
import DataTypes.FetchDataSubCategory;

import adapters.CustomAdapterSubCategory;
import adapters.ExpandableListAdapter;
import adapters.SelectCategoryAdapter;

import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import database.DBHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import utils.ConstantProvider;

/**
 * Screen state is the visibility of the views: the expandable list is shown by default, and the
 * flat list, its heading text and the back arrow are shown together only after a category tap.
 */
public class ShowCategoryActivity extends AppCompatActivity {
    private ImageView arror;
    private EditText et_search;
    private DBHelper mydb;
    private ExpandableListView expandableListView;
    private ExpandableListAdapter adapter;
    private TextView categoryText;
    private ListView list_showCate;
    /**
     * Categories in the order the category cursor returned them; group positions in the expandable
     * list index into this list.
     */
    private ArrayList<FetchDataCategory> header = new ArrayList<>();
    /**
     * The child list of the category currently open in the flat list; its positions are used to
     * resolve flat-list item taps.
     */
    private List<FetchDataSubCategory> fetchDataCategoryForClick = new ArrayList<FetchDataSubCategory>();
    /**
     * Every category read is a key here, even one with no sub-categories, in which case its value
     * is an empty list.
     */
    private HashMap<FetchDataCategory, List<FetchDataSubCategory>> hashMap = new HashMap<>();
    private CustomAdapterSubCategory customAdapterSubCategory;
    /**
     * Mirror of the values in ConstantProvider.scIdMap, used as the data for the selection strip.
     */
    private List<FetchDataSubCategory> selectArrayList;
    private RecyclerView MyRecyclerView;
    private SelectCategoryAdapter selectCategoryAdapter;

    /**
     * Builds the selection strip from whatever is already in scIdMap, so choices made on an
     * earlier visit reappear; the strip's order follows the map's iteration order.
     */
    private void loadSelect() {
        selectArrayList = new ArrayList<FetchDataSubCategory>();

        for (Map.Entry<Integer, FetchDataSubCategory> entry : ConstantProvider.scIdMap.entrySet()) {
            selectArrayList.add(entry.getValue());
        }
        selectCategoryAdapter = new SelectCategoryAdapter(selectArrayList);
        MyRecyclerView.setAdapter(selectCategoryAdapter);
        // The strip is hidden whenever nothing is selected.
        MyRecyclerView.setVisibility(selectArrayList.size() == 0 ? View.GONE : View.VISIBLE);

        selectCategoryAdapter.SetOnItemClickListener(new SelectCategoryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                FetchDataSubCategory dataSubCategory = selectArrayList.get(position);
                // Removing the id from the shared map is what untick means; the two list adapters
                // are refreshed below so their checkboxes redraw from that map.
                ConstantProvider.scIdMap.remove(dataSubCategory.getscId());
                selectCategoryAdapter.list.remove(position);
                selectCategoryAdapter.notifyItemRemoved(position);
                // The range update makes the positions of the chips after the removed one refresh,
                // so later taps pass correct positions.
                selectCategoryAdapter.notifyItemRangeChanged(position, selectCategoryAdapter.list.size());

                if (customAdapterSubCategory != null)
                    customAdapterSubCategory.notifyDataSetChanged();

                if (adapter != null)
                    adapter.notifyDataSetChanged();

               MyRecyclerView.setVisibility(selectArrayList.size() == 0 ? View.GONE : View.VISIBLE);
            }
        });
    }

    /**
     * Removes the chip whose sub-category id matches, used when an item is unticked from one of
     * the lists rather than from the strip.
     */
    private void removeSelect(int id) {
        for (int i = 0; i < selectArrayList.size(); i++) {
            if (id == selectArrayList.get(i).getscId()) {
                selectCategoryAdapter.list.remove(i);
                selectCategoryAdapter.notifyItemRemoved(i);
                selectCategoryAdapter.notifyItemRangeChanged(i, selectCategoryAdapter.list.size());
            }
        }
       MyRecyclerView.setVisibility(selectArrayList.size() == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Builds the category tree in two passes: first every category with an empty child list, then
     * each sub-category appended to the category whose c_id matches its own c_id.
     */
    private void setItems() {
        Cursor cursor = mydb.getCategoryData();

        while (cursor.moveToNext()) {
            int cId = cursor.getInt(cursor.getColumnIndex("c_id"));
            String cName = cursor.getString(cursor.getColumnIndex("c_name"));
            int cSearchCount = cursor.getInt(cursor.getColumnIndex("c_searchCount"));
            int cStatus = cursor.getInt(cursor.getColumnIndex("c_status"));
            FetchDataCategory dataCategory = new FetchDataCategory(cId, cName, cSearchCount, cStatus);
            header.add(dataCategory);
            List<FetchDataSubCategory> child = new ArrayList<FetchDataSubCategory>();
            // Putting an empty list in first lets categories without sub-categories still appear
            // as groups and keeps the get() below from returning null.
            hashMap.put(dataCategory, child);
        }
        cursor.close();
        Cursor cur = mydb.getSubCategoryData();
        while (cur.moveToNext()) {
            int scId = cur.getInt(cur.getColumnIndex("sc_id"));
            String scName = cur.getString(cur.getColumnIndex("sc_name"));
            int scSearchCount = cur.getInt(cur.getColumnIndex("sc_searchCount"));
            int scStatus = cur.getInt(cur.getColumnIndex("sc_status"));
            int cId = cur.getInt(cur.getColumnIndex("c_id"));

            // attach the sub category to its parent category
            for (int i = 0; i < header.size(); i++) {
                FetchDataCategory category = header.get(i);

                if (category.getcId() == cId && hashMap.containsKey(category)) {
                    hashMap.get(category).add(new FetchDataSubCategory(scId, scName, scSearchCount, scStatus, cId));
                }
            }
        }
        cur.close();
        // The adapter is created only after both cursors are read and closed, so it sees the
        // complete tree.
        adapter = new ExpandableListAdapter(this, header, hashMap);
        expandableListView.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        // Back works in stages: in the flat list it first clears a non-empty search, then returns
        // to the expandable list, and only from the expandable list does it close the screen.
        if (list_showCate.getVisibility() == View.VISIBLE) {
            if (et_search.getText().toString().length() != 0) {
                et_search.setText("");
                // The expandable adapter's filter is reset as well, because the text watcher only
                // filters the flat list while that list is visible.
                adapter.filter("");
            } else {
                expandableListView.setVisibility(View.VISIBLE);
                list_showCate.setVisibility(View.GONE);
                categoryText.setVisibility(View.GONE);
                arror.setVisibility(View.GONE);
            }
        } else {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_showcategory);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_transparent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets the layout draw under the status bar so the transparent toolbar sits over the
            // content; the flags are applied only on Lollipop and later.
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }

        setSupportActionBar(toolbar);
        toolbar.setTitle(getString(R.string.showBusinessCategory));
        toolbar.setNavigationIcon(R.drawable.back_btn);

        categoryText = (TextView) findViewById(R.id.categoryText);
        arror = (ImageView) findViewById(R.id.arror);
        list_showCate = (ListView) findViewById(R.id.list_showCate);
        et_search = (EditText) findViewById(R.id.et_search);

        mydb = DBHelper.getInstance(this);
        expandableListView = (ExpandableListView) findViewById(R.id.simple_expandable_listview);
        expandableListView.setGroupIndicator(null);
        list_showCate.setVisibility(View.GONE);
        categoryText.setVisibility(View.GONE);
        arror.setVisibility(View.GONE);
        MyRecyclerView = (RecyclerView) findViewById(R.id.cardView);
        MyRecyclerView.setHasFixedSize(true);
        LinearLayoutManager horizontalLayoutManagaer = new LinearLayoutManager(this);
        // The strip scrolls sideways, one chip after another.
        horizontalLayoutManagaer.setOrientation(LinearLayoutManager.HORIZONTAL);
        MyRecyclerView.setLayoutManager(horizontalLayoutManagaer);

        // Runs before setItems, so the list adapters are still null here; the strip's tap handler
        // checks them for null.
        loadSelect();

        arror.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Visibility is switched before the text is cleared, so the watcher triggered by
                // setText("") takes the expandable-list branch, resets its filter and collapses
                // all groups.
                expandableListView.setVisibility(View.VISIBLE);
                list_showCate.setVisibility(View.GONE);
                categoryText.setVisibility(View.GONE);
                arror.setVisibility(View.GONE);
                et_search.setText("");
            }
        });

        list_showCate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes the open category's child list, the same list that was given to
                // the flat adapter.
                FetchDataSubCategory subCategory = fetchDataCategoryForClick.get(position);
                CheckBox cbn = (CheckBox) view.findViewById(R.id.check_box);

                // Tapping toggles the item: an id that is absent from scIdMap is added and ticked,
                // and one that is present is removed and unticked.
                if (!ConstantProvider.scIdMap.containsKey(subCategory.getscId())) {
                    ConstantProvider.scIdMap.put(subCategory.getscId(), subCategory);
                    cbn.setChecked(true);
                    selectArrayList.add(subCategory);

                    if (selectCategoryAdapter != null) {
                        selectCategoryAdapter.notifyDataSetChanged();
                    }
                } else {
                    ConstantProvider.scIdMap.remove(subCategory.getscId());
                    cbn.setChecked(false);
                    removeSelect(subCategory.getscId());
                }

                if (selectArrayList.size() == 0) {
                    MyRecyclerView.setVisibility(View.GONE);
                } else {
                    MyRecyclerView.setVisibility(View.VISIBLE);
                }
            }
        });

        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
                // Child taps use the same toggle as the flat list, looking the sub-category up
                // through its group's entry in hashMap.
                FetchDataCategory category = header.get(groupPosition);

                if (hashMap.containsKey(category)) {
                    FetchDataSubCategory subCategory = hashMap.get(category).get(childPosition);
                    CheckBox cbn = (CheckBox) view.findViewById(R.id.check_box);

                    if (!ConstantProvider.scIdMap.containsKey(subCategory.getscId())) {
                        ConstantProvider.scIdMap.put(subCategory.getscId(), subCategory);
                        cbn.setChecked(true);
                        selectArrayList.add(subCategory);

                        if (selectCategoryAdapter != null) {
                            selectCategoryAdapter.notifyDataSetChanged();
                        }
                    } else {
                        ConstantProvider.scIdMap.remove(subCategory.getscId());
                        cbn.setChecked(false);
                        removeSelect(subCategory.getscId());
                    }

                    if (selectArrayList.size() == 0) {
                        MyRecyclerView.setVisibility(View.GONE);
                    } else {
                        MyRecyclerView.setVisibility(View.VISIBLE);
                    }
                }
                // Returning false leaves the click unconsumed, so the list's default child-click
                // handling still runs.
                return false;
            }
        });

        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // While a search is active a group tap does nothing, because search expands every
                // group and the flat view would ignore the filter.
                if (et_search.getText().toString().isEmpty()) {
                    FetchDataCategory c = header.get(groupPosition);
                    categoryText.setText(c.getcName());

                    if (hashMap.containsKey(c)) {
                        List<FetchDataSubCategory> al = hashMap.get(c);
                        fetchDataCategoryForClick = null;
                        // The flat adapter gets the same list object that is stored in hashMap, so
                        // ticks and refreshes in either view act on the same sub-category items.
                        fetchDataCategoryForClick = al;
                        customAdapterSubCategory = new CustomAdapterSubCategory(ShowCategoryActivity.this, R.layout.item_categry, al);
                        list_showCate.setAdapter(customAdapterSubCategory);
                        expandableListView.setVisibility(View.GONE);
                        list_showCate.setVisibility(View.VISIBLE);
                        categoryText.setVisibility(View.VISIBLE);
                        arror.setVisibility(View.VISIBLE);
                    }
                }
                // Returning true consumes the tap, so groups never expand or collapse from a tap;
                // only searching opens them.
                return true;
            }
        });

        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text is lowercased with the device locale before filtering, so the adapters'
                // filter calls receive lowercase text.
                String mText = et_search.getText().toString().toLowerCase(Locale.getDefault());

                if (list_showCate.getVisibility() == View.VISIBLE) {
                    // The query is saved in a separate shared field for each view, mSearchText for
                    // the flat list and mExpandText for the expandable list.
                    ConstantProvider.mSearchText = mText;
                    customAdapterSubCategory.filter(mText);
                } else {
                    ConstantProvider.mExpandText = mText;
                    adapter.filter(mText);
                    // The group count is read after filtering, so only the groups left by the
                    // filter are expanded or collapsed.
                    int count2 = adapter.getGroupCount();

                    // An empty query collapses every group back to the plain category list, and
                    // any other query expands all matching groups so their children are visible.
                    if (mText.length() == 0) {
                        for (int i = 0; i < count2; i++) {
                            expandableListView.collapseGroup(i);
                        }
                    } else {
                        for (int i = 0; i < count2; i++) {
                            expandableListView.expandGroup(i);
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The tree is loaded last, after all listeners are attached.
        setItems();
    }
}
