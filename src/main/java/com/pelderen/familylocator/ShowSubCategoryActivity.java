/*
 * Shows business categories as an expandable list whose children are sub-categories, and lets the
 * user pick sub-categories into a shared selection. The selection lives in
 * ConstantProvider.scIdMap, keyed by sub-category id, and is mirrored in selectArrayList, which
 * feeds a horizontal strip of chips. Every toggle updates the map, the list, the checkbox, the
 * strip visibility and the counter together. Categories come from the local database through
 * setItems. When the database holds none, GetCategory fetches them from the server on a background
 * thread, rewrites the tables and rebuilds the list. Confirming copies the first selected item
 * into ConstantProvider fields and closes the screen.
 */
package com.pelderen.familylocator;

import DataTypes.FetchDataCategory;
import DataTypes.FetchDataSubCategory;

import adapters.CustomAdapterSubCategory;
import adapters.ExpandableListAdapter;
import adapters.SelectCategoryAdapter;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import database.DBHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.ApplicationLoader;
import utils.ConnectionDetector;
import utils.ConstantProvider;
import utils.UtilsMethod;

public class ShowSubCategoryActivity extends AppCompatActivity {

    private ExpandableListAdapter adapter;
    private CustomAdapterSubCategory customAdapterSubCategory;
    private TextView categoryText;
    private ImageView croosss;
    private ImageView arror;
    private DBHelper mydb;
    private ExpandableListView expandableListView;
    private ListView list_showCate;
    /**
     * Group rows built by setItems, in cursor order; group positions index into this list.
     */
    private ArrayList<FetchDataCategory> header = new ArrayList<>();
    /**
     * Children of the group opened in the flat list, indexed by that list's row position in
     * list_showCate's item click handler.
     */
    private List<FetchDataSubCategory> fetchDataCategoryForClick = new ArrayList<>();
    /**
     * Maps each header entry to its sub-categories; setItems adds each key here as the same
     * instance it adds to header.
     */
    private HashMap<FetchDataCategory, List<FetchDataSubCategory>> hashMap = new HashMap<>();
    private EditText et_search;
    private ProgressDialog pDialog;

    private TextView selectCount;
    private RecyclerView MyRecyclerView;

    private SelectCategoryAdapter selectCategoryAdapter;
    /**
     * Selected sub-categories shown in the chip strip; built from ConstantProvider.scIdMap in
     * loadSelect and changed alongside that map on each toggle.
     */
    private List<FetchDataSubCategory> selectArrayList;
    private RelativeLayout rl_cardview;
    private ShowSubCategoryActivity showSubCategoryActivity = null;

    /**
     * Blocking GET, called only from GetCategory.doInBackground, so it runs off the UI thread.
     * With no connection it returns at once and leaves the database and the lists unchanged.
     */
    private void getBusinessAPI(String httpUrl, SharedPreferences sharedPref) {

        if (!ConnectionDetector.isOnline()) {
            return;
        }

        String responseBody = "";

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(1200, TimeUnit.SECONDS);

        // Connect, write and read timeouts are each 1200 seconds, so a stalled server can keep the
        // progress dialog up for a long time.
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(1200, TimeUnit.SECONDS).writeTimeout(1200, TimeUnit.SECONDS)
                .readTimeout(1200, TimeUnit.SECONDS).build();

        // Identifies the caller through the uid and appId values saved in shared preferences.
        // Setting Accept-Encoding by hand stops OkHttp from decompressing on its own, which is why
        // gzip is handled below.
        Request.Builder builder1 = new Request.Builder()
                .url(httpUrl)
                .addHeader("Content-Type", "application/json")
                .addHeader("uid", sharedPref.getString("uid", ""))
                .addHeader("appId", sharedPref.getString("appId", ""))
                .addHeader("Accept-Encoding", " compress, gzip")
                .get();

        Request request = builder1.build();

        // If execute throws, response stays null, and the code below does nothing but skip the
        // close.
        Response response = null;
        try {
            response = client.newCall(request).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Only a 200 response is parsed. Any other status changes nothing, and the response is
        // still closed below.
        if (response != null && response.code() == 200) {
            try {
                String contentEncoding = response.header("Content-Encoding");
                InputStream inputStream;
                // Only an exact "gzip" value is unwrapped; any other encoding is read as raw
                // bytes.
                if (contentEncoding != null && contentEncoding.equals("gzip")) {
                    inputStream = new GZIPInputStream(response.body().byteStream());
                } else {
                    inputStream = response.body().byteStream();
                }
                responseBody = UtilsMethod.convertInputStreamToString(inputStream);
                DBHelper mydb = DBHelper.getInstance(ApplicationLoader.getContext());

                JSONObject mainObject = new JSONObject(responseBody);
                // Each table is cleared and refilled only when its key is present and not null in
                // the JSON. For example, a reply carrying only "subCategory" leaves the category
                // table untouched.
                if (!mainObject.isNull("category")) {
                    mydb.deleteCategoryTable();
                    JSONArray categoryArray = mainObject.getJSONArray("category");
                    for (int i = 0; i < categoryArray.length(); i++) {
                        JSONObject obj = categoryArray.getJSONObject(i);
                        // Search count and status are stored as 0 for every row fetched from the
                        // server.
                        mydb.insertCategories(obj.optInt("categoryId"), obj.optString("name"), 0, 0);
                    }
                }
                if (!mainObject.isNull("subCategory")) {
                    mydb.deleteUserSubCategoryTable();
                    JSONArray subCategoryArray = mainObject.getJSONArray("subCategory");
                    for (int i = 0; i < subCategoryArray.length(); i++) {
                        JSONObject obj = subCategoryArray.getJSONObject(i);
                        int categoryID = obj.optInt("categoryId");

                        mydb.insertSubCategories(obj.optInt("subId"), categoryID,
                                obj.optString("name"), 0, 0);
                    }
                }

                // setItems touches views, so it is posted to the UI thread. Because it is posted
                // before doInBackground returns, it is queued ahead of onPostExecute on the main
                // looper.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setItems();
                    }
                });


            } catch (Exception e) {
                ApplicationLoader.trackException(e);
                e.printStackTrace();
            }
        }

        if (response != null) {
            response.close();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_showcategory);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_transparent);

        // On Lollipop and later, content is laid out under the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = getWindow();
            View view = w.getDecorView();
            view.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        mydb = DBHelper.getInstance(this);
        showSubCategoryActivity = this;


        // Clears both filter texts kept in ConstantProvider, so each opening of the screen starts
        // unfiltered.
        ConstantProvider.mSearchText = "";
        ConstantProvider.mExpandText = "";

        toolbar.setNavigationIcon(R.drawable.back_btn);
        // The "search" intent extra only picks the toolbar title.
        boolean isSearch = getIntent().getBooleanExtra("search", false);
        toolbar.setTitle(isSearch ? getString(R.string.businessSearchType) : getString(R.string.showBusinessSubCategory));

        setSupportActionBar(toolbar);

        TextView done = (TextView) toolbar.findViewById(R.id.done);
        categoryText = (TextView) findViewById(R.id.categoryText);
        arror = (ImageView) findViewById(R.id.arror);
        list_showCate = (ListView) findViewById(R.id.list_showCate);

        et_search = (EditText) findViewById(R.id.et_search);
        selectCount = (TextView) findViewById(R.id.selectCount);
        croosss = (ImageView) findViewById(R.id.croosss);
        mydb = DBHelper.getInstance(this);
        expandableListView = (ExpandableListView) findViewById(R.id.simple_expandable_listview);
        expandableListView.setGroupIndicator(null);

        // The screen opens in grouped mode; the flat child list, its heading and the back arrow
        // appear only after a group is tapped.
        list_showCate.setVisibility(View.GONE);
        categoryText.setVisibility(View.GONE);
        arror.setVisibility(View.GONE);

        MyRecyclerView = (RecyclerView) findViewById(R.id.cardView);
        MyRecyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager2 = new LinearLayoutManager(this);
        mLayoutManager2.setOrientation(LinearLayoutManager.HORIZONTAL);
        MyRecyclerView.setLayoutManager(mLayoutManager2);
        rl_cardview = (RelativeLayout) findViewById(R.id.rl_cardview);
        // Runs before any listener that reads selectArrayList, because those handlers add to and
        // remove from it.
        loadSelect();

        // The clear icon mirrors back navigation without ever finishing. In the flat list it
        // clears the text first, or, if the text is already empty, returns to groups. In grouped
        // mode it clears the filter, and collapses all groups if text had been typed.
        croosss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mText = et_search.getText().toString().toLowerCase(Locale.getDefault());
                if (list_showCate.getVisibility() == View.VISIBLE) {
                    if (mText.length() != 0) {
                        ConstantProvider.mSearchText = "";
                        et_search.setText("");
                        customAdapterSubCategory.filter("");

                    } else {
                        expandableListView.setVisibility(View.VISIBLE);
                        list_showCate.setVisibility(View.GONE);
                        categoryText.setVisibility(View.GONE);
                        arror.setVisibility(View.GONE);

                    }
                } else {
                    ConstantProvider.mExpandText = "";
                    adapter.filter("");
                    et_search.setText("");
                    int count = adapter.getGroupCount();
                    if (mText.length() != 0) {
                        for (int x = 0; x < count; x++) {
                            expandableListView.collapseGroup(x);
                        }
                        // Returns before the hide below, but setText("") has already fired the
                        // text watcher, which hides the icon because the text is now empty.
                        return;
                    }

                }
                croosss.setVisibility(View.GONE);
            }
        });
        // The arrow and the heading text both leave the flat child list and go back to the grouped
        // view, clearing the search text.
        arror.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandableListView.setVisibility(View.VISIBLE);
                list_showCate.setVisibility(View.GONE);
                categoryText.setVisibility(View.GONE);
                arror.setVisibility(View.GONE);

                et_search.setText("");
            }
        });
        categoryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandableListView.setVisibility(View.VISIBLE);
                list_showCate.setVisibility(View.GONE);
                categoryText.setVisibility(View.GONE);
                arror.setVisibility(View.GONE);

                et_search.setText("");
            }
        });
        // Toggles one sub-category. If its id is not in the shared map, it is added to the map and
        // the chip list and its box is checked; otherwise it is removed from both. For example,
        // tapping id 12 twice moves the counter from 0 to 1 and back to 0, and hides the strip
        // again.
        list_showCate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                FetchDataSubCategory objects = fetchDataCategoryForClick.get(position);
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.check_box);

                if (!ConstantProvider.scIdMap.containsKey(objects.getscId())) {
                    ConstantProvider.scIdMap.put(objects.getscId(), objects);
                    checkBox.setChecked(true);
                    selectArrayList.add(objects);
                    if (selectCategoryAdapter != null) {
                        selectCategoryAdapter.notifyDataSetChanged();
                    }
                } else {
                    ConstantProvider.scIdMap.remove(objects.getscId());
                    checkBox.setChecked(false);
                    removeSelect(objects.getscId());

                }

                // The strip stays visible only while at least one item is selected.
                if (selectArrayList.size() == 0) {
                    rl_cardview.setVisibility(View.GONE);
                } else {
                    rl_cardview.setVisibility(View.VISIBLE);
                }

                selectCount.setText("" + selectArrayList.size());
            }
        });

        // Same toggle as the flat list, but the child is looked up from header and hashMap by
        // group and child position. Returning false leaves the list's default child-click handling
        // in place.
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
                FetchDataCategory fetchDataCategory = header.get(groupPosition);
                if (hashMap.containsKey(fetchDataCategory)) {
                    FetchDataSubCategory objects = (hashMap.get(fetchDataCategory)).get(childPosition);
                    CheckBox checkBox = (CheckBox) view.findViewById(R.id.check_box);

                    if (!ConstantProvider.scIdMap.containsKey(objects.getscId())) {
                        ConstantProvider.scIdMap.put(objects.getscId(), objects);
                        checkBox.setChecked(true);
                        selectArrayList.add(objects);
                        if (selectCategoryAdapter != null) {
                            selectCategoryAdapter.notifyDataSetChanged();
                        }
                    } else {
                        ConstantProvider.scIdMap.remove(objects.getscId());
                        checkBox.setChecked(false);
                        removeSelect(objects.getscId());

                    }

                    if (selectArrayList.size() == 0) {
                        rl_cardview.setVisibility(View.GONE);
                    } else {
                        rl_cardview.setVisibility(View.VISIBLE);
                    }

                    selectCount.setText("" + selectArrayList.size());
                }
                return false;
            }
        });

        // Tapping a group opens its children in the flat list instead of expanding it, but only
        // while the search box is empty; during a search it does nothing. Returning true in every
        // case stops the list's own expand/collapse.
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

                if (et_search.getText().toString().isEmpty()) {
                    FetchDataCategory datacategory = header.get(groupPosition);
                    categoryText.setText(datacategory.getcName());

                    if (hashMap.containsKey(datacategory)) {
                        List<FetchDataSubCategory> listSub = hashMap.get(datacategory);
                        // fetchDataCategoryForClick now refers to the same list the new adapter
                        // shows, so the flat list's item click handler resolves row positions
                        // against these children.
                        fetchDataCategoryForClick = null;
                        fetchDataCategoryForClick = listSub;

                        customAdapterSubCategory = new CustomAdapterSubCategory(ShowSubCategoryActivity.this, R.layout.item_categry, listSub);

                        list_showCate.setAdapter(customAdapterSubCategory);
                        expandableListView.setVisibility(View.GONE);
                        list_showCate.setVisibility(View.VISIBLE);
                        categoryText.setVisibility(View.VISIBLE);
                        arror.setVisibility(View.VISIBLE);
                    }
                }
                return true;
            }
        });

        // Filters whichever list is visible, storing the text in the ConstantProvider field for
        // that mode. In grouped mode, any typed text expands every group to show matches, and
        // empty text collapses them all.
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String mText = et_search.getText().toString().toLowerCase(Locale.getDefault());

                // The clear icon is visible only while the box holds text.
                if (et_search.getText().toString().length() == 0) {
                    croosss.setVisibility(View.GONE);
                } else {
                    croosss.setVisibility(View.VISIBLE);
                }
                if (list_showCate.getVisibility() == View.VISIBLE) {

                    ConstantProvider.mSearchText = mText;
                    customAdapterSubCategory.filter(mText);
                } else {

                    ConstantProvider.mExpandText = mText;
                    adapter.filter(mText);

                    int count1 = adapter.getGroupCount();
                    if (mText.length() == 0) {
                        for (int x = 0; x < count1; x++) {
                            expandableListView.collapseGroup(x);
                        }
                    } else {
                        for (int x = 0; x < count1; x++) {
                            expandableListView.expandGroup(x);
                        }
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Loads whatever the database already holds. The server is asked only when this produced
        // no categories at all.
        setItems();

        if (header.size() == 0 && hashMap.size() == 0) {
            GetCategory getCategory = new GetCategory();
            getCategory.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        et_search.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Returning true for DONE marks the action as handled, so TextView skips its default
        // handling of the done key.
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    return true;
                }
                return false;
            }
        });

        // Confirms the selection. It needs at least one item, otherwise it shows a toast and stays
        // open. Only the first value in the map's iteration order is published, as name, id and
        // parent category id.
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ConstantProvider.scIdMap.size() != 0) {

                    List<FetchDataSubCategory> lists = new ArrayList<>(ConstantProvider.scIdMap.values());
                    FetchDataSubCategory category = lists.get(0);
                    ConstantProvider.isChange = true;
                    ConstantProvider.scName = category.getscName();
                    ConstantProvider.scId = category.getscId();

                    // A parent id of 0 means the item doesn't carry its category, so c_id is read
                    // from the first database row found for the sub-category id. If no row is
                    // found, ConstantProvider.cId keeps its previous value.
                    if (category.getSccid() == 0) {
                        Cursor cursor = mydb.getBussSubCatNameByCatId(category.getscId());
                        if (cursor != null && cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            ConstantProvider.cId = cursor.getInt(cursor.getColumnIndex("c_id"));
                        }
                        if (cursor != null) {
                            cursor.close();
                        }
                    } else {
                        ConstantProvider.cId = category.getSccid();
                    }

                    finish();
                } else {
                    Toast.makeText(ShowSubCategoryActivity.this, getString(R.string.pleaseAtleastMsg), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // A second watcher registered on the same field. It runs on each change after the one
        // above, with the same filter and expand/collapse steps but no clear-icon handling.
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String mText = et_search.getText().toString().toLowerCase(Locale.getDefault());

                if (list_showCate.getVisibility() == View.VISIBLE) {

                    ConstantProvider.mSearchText = mText;
                    customAdapterSubCategory.filter(mText);
                } else {

                    ConstantProvider.mExpandText = mText;
                    adapter.filter(mText);

                    int count1 = adapter.getGroupCount();
                    if (mText.length() == 0) {
                        for (int x = 0; x < count1; x++) {
                            expandableListView.collapseGroup(x);
                        }
                    } else {
                        for (int x = 0; x < count1; x++) {
                            expandableListView.expandGroup(x);
                        }
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_plane, menu);
        return true;
    }

    /**
     * The toolbar home button follows the same steps as onBackPressed and consumes the event.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                String mText = et_search.getText().toString().toLowerCase(Locale.getDefault());
                if (list_showCate.getVisibility() == View.VISIBLE) {
                    if (mText.length() != 0) {
                        ConstantProvider.mSearchText = "";
                        et_search.setText("");
                        customAdapterSubCategory.filter("");

                    } else {
                        expandableListView.setVisibility(View.VISIBLE);
                        list_showCate.setVisibility(View.GONE);
                        categoryText.setVisibility(View.GONE);
                        arror.setVisibility(View.GONE);

                    }
                } else {
                    ConstantProvider.mExpandText = "";
                    adapter.filter("");
                    et_search.setText("");
                    int count = adapter.getGroupCount();
                    if (mText.length() == 0) {
                        finish();
                    } else {
                        for (int x = 0; x < count; x++) {
                            expandableListView.collapseGroup(x);
                        }

                    }
                }
                return true;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Back unwinds one step at a time. In the flat list, a non-empty search is cleared first, and
     * a second press returns to the groups. In grouped mode, text is cleared and groups collapsed,
     * and the screen closes only when the text was already empty.
     */
    @Override
    public void onBackPressed() {
        String mText = et_search.getText().toString().toLowerCase(Locale.getDefault());
        if (list_showCate.getVisibility() == View.VISIBLE) {
            if (mText.length() != 0) {
                ConstantProvider.mSearchText = "";
                et_search.setText("");
                customAdapterSubCategory.filter("");
            } else {
                expandableListView.setVisibility(View.VISIBLE);
                list_showCate.setVisibility(View.GONE);
                categoryText.setVisibility(View.GONE);
                arror.setVisibility(View.GONE);

            }
        } else {
            ConstantProvider.mExpandText = "";
            adapter.filter("");
            et_search.setText("");
            int count = adapter.getGroupCount();
            if (mText.length() == 0) {
                finish();
            } else {
                for (int x = 0; x < count; x++) {
                    expandableListView.collapseGroup(x);
                }

            }
        }
    }

    /**
     * Builds the chip list from the shared map, so selections made before this screen opened show
     * up and can be removed here. It must run after rl_cardview and selectCount are found, because
     * it sets both.
     */
    private void loadSelect() {

        selectArrayList = new ArrayList<FetchDataSubCategory>();

        for (Map.Entry<Integer, FetchDataSubCategory> entry : ConstantProvider.scIdMap.entrySet()) {
            selectArrayList.add(entry.getValue());
        }

        selectCategoryAdapter = new SelectCategoryAdapter(selectArrayList);

        MyRecyclerView.setAdapter(selectCategoryAdapter);

        if (selectArrayList.size() == 0) {
            rl_cardview.setVisibility(View.GONE);
        } else {
            rl_cardview.setVisibility(View.VISIBLE);
        }

        selectCount.setText("" + selectArrayList.size());

        // Tapping a chip deselects that item. It is removed from the shared map and from the
        // adapter's list. Both list adapters are refreshed so their checkboxes, drawn elsewhere,
        // can follow the map.
        selectCategoryAdapter.SetOnItemClickListener(new SelectCategoryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                FetchDataSubCategory objects = selectArrayList.get(position);

                ConstantProvider.scIdMap.remove(objects.getscId());

                selectCategoryAdapter.list.remove(position);
                selectCategoryAdapter.notifyItemRemoved(position);
                // Rebinds the items after the removed position so the positions they report on
                // later clicks stay current.
                selectCategoryAdapter.notifyItemRangeChanged(position, selectCategoryAdapter.list.size());

                if (customAdapterSubCategory != null)
                    customAdapterSubCategory.notifyDataSetChanged();

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

                if (selectArrayList.size() == 0) {
                    rl_cardview.setVisibility(View.GONE);
                } else {
                    rl_cardview.setVisibility(View.VISIBLE);
                }

                selectCount.setText("" + selectArrayList.size());
            }
        });
    }

    /**
     * Removes the chip whose id matches, after the flat or grouped list has already dropped it
     * from the shared map. It then resyncs the strip visibility and the counter from
     * selectArrayList.
     */
    private void removeSelect(int scId) {

        for (int i = 0; i < selectArrayList.size(); i++) {
            FetchDataSubCategory category = selectArrayList.get(i);
            if (scId == category.getscId()) {
                selectCategoryAdapter.list.remove(i);
                selectCategoryAdapter.notifyItemRemoved(i);
                selectCategoryAdapter.notifyItemRangeChanged(i, selectCategoryAdapter.list.size());
            }

        }

        if (selectArrayList.size() == 0) {
            rl_cardview.setVisibility(View.GONE);
        } else {
            rl_cardview.setVisibility(View.VISIBLE);
        }

        selectCount.setText("" + selectArrayList.size());
    }

    /**
     * Shows a blocking progress dialog, fetches categories in the background, then dismisses the
     * dialog; the list rebuild itself is posted from getBusinessAPI.
     */
    private class GetCategory extends AsyncTask<String, Void, String> {

        protected String fetchCategories(String... arrays) {
            DBHelper dbHelper = DBHelper.getInstance(ApplicationLoader.getContext());
            // Sends the local max ids and row counts as query parameters, e.g. cMaxId=0&cTotal=0
            // for an empty table.
            int cMaxId = dbHelper.getMaxCategoryId();
            int cTotal = dbHelper.getCategoryCount();
            int sMaxId = dbHelper.getMaxSubCategoryId();
            int sTotal = dbHelper.getSubCategoryCount();
            SharedPreferences sharedPref = ApplicationLoader.applicationContext.getSharedPreferences("TrackerConfiq", Context.MODE_PRIVATE);
            getBusinessAPI(ApplicationLoader.getLink() + "business/category?cMaxId=" + cMaxId + "&cTotal=" + cTotal
                    + "&sMaxId=" + sMaxId + "&sTotal=" + sTotal, sharedPref);
            return null;
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected void dismissProgress(String result) {
            try {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        @Override
        protected String doInBackground(String... arrays) {

            return fetchCategories(arrays);
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        @Override
        protected void onPostExecute(String result) {
            dismissProgress(result);
        }

        @Override
        protected void onPreExecute() {
            try {
                // The dialog cannot be cancelled, so the screen stays blocked until onPostExecute
                // runs.
                pDialog = new ProgressDialog(ShowSubCategoryActivity.this, R.style.MyAppDialog);
                pDialog.setIndeterminate(true);
                pDialog.setCancelable(false);
                pDialog.setMessage(getString(R.string.pleaseWait));
                pDialog.show();

            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onPreExecute();
        }
    }

    /**
     * Reads every category into header with an empty child list, then attaches each sub-category
     * to every header entry with the same c_id. For example, category 3 with sub-categories 10 and
     * 11 gives header [3] and hashMap {3: [10, 11]}. Sub-categories whose c_id matches no category
     * are dropped. It appends to the existing header and hashMap rather than starting from empty
     * ones, then installs a new adapter.
     */
    private void setItems() {

        Cursor res = mydb.getCategoryData();
        while (res.moveToNext()) {

            int cId = res.getInt(res.getColumnIndex("c_id"));
            String cName = res.getString(res.getColumnIndex("c_name"));
            int cSearchCount = res.getInt(res.getColumnIndex("c_searchCount"));
            int cStatus = res.getInt(res.getColumnIndex("c_status"));


            FetchDataCategory obj = new FetchDataCategory(cId, cName, cSearchCount, cStatus);
            header.add(obj);
            List<FetchDataSubCategory> childList = new ArrayList<>();
            hashMap.put(obj, childList);
        }
        res.close();
        res = mydb.getSubCategoryData();
        while (res.moveToNext()) {

            int sId = res.getInt(res.getColumnIndex("sc_id"));
            String sName = res.getString(res.getColumnIndex("sc_name"));
            int sSearchCount = res.getInt(res.getColumnIndex("sc_searchCount"));
            int sStatus = res.getInt(res.getColumnIndex("sc_status"));
            int cId = res.getInt(res.getColumnIndex("c_id"));

            for (int i = 0; i < header.size(); i++) {

                FetchDataCategory category = header.get(i);

                if (category.getcId() == cId) {

                    if (hashMap.containsKey(category)) {
                        hashMap.get(category).add(new FetchDataSubCategory(sId, sName, sSearchCount, sStatus, cId));
                    }
                }
            }
        }
        res.close();
        adapter = new ExpandableListAdapter(this, header, hashMap);
        expandableListView.setAdapter(adapter);
    }

    /**
     * Returns the instance stored in onCreate. If that field is null, it builds one with the
     * constructor.
     */
    public ShowSubCategoryActivity getInstance() {
        if (showSubCategoryActivity == null) {
            synchronized (ShowSubCategoryActivity.class) {
                if (showSubCategoryActivity == null) {
                    showSubCategoryActivity = new ShowSubCategoryActivity();
                }
            }
        }
        return showSubCategoryActivity;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the stored instance so getInstance no longer returns this destroyed activity.
        showSubCategoryActivity = null;
    }
}
