/*
 * Shows a searchable list of countries for picking a dialing code, then hands the pick back in a
 * way that depends on the caller named in the "previousAct" extra. onCreate reads countries.txt
 * from the assets into items, filterArray and countryByName, sorts filterArray and binds it
 * through initializeAdapter. The search icon toggles a search field in the action bar, and that
 * field's watcher rebuilds filterArray and rebinds the adapter on every edit. A tapped row is read
 * from filterArray, its values go to ConstantProvider fields or shared strings, and the screen
 * finishes. onPrepareOptionsMenu must have stored mSearchAction before the search toggle runs.
 */
package com.pelderen.familylocator;

import DataTypes.FetchDataForCountryCode;

import adapters.SelectNumberAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import utils.ApplicationLoader;
import utils.ConstantProvider;

/**
 * Covers the one-argument Resources.getDrawable calls that swap the search icon.
 */
@SuppressWarnings("deprecation")
public class SelectNumberActivity extends AppCompatActivity {

    private RecyclerView rv;
    /**
     * Every country in file order; it is the source for each filter pass and is not changed after
     * loading.
     */
    private ArrayList<FetchDataForCountryCode> items;
    /**
     * Keyed by country name, so a repeated name keeps its first position but holds the entry from
     * the last such line.
     */
    private final Map<String, FetchDataForCountryCode> countryByName = new LinkedHashMap<>();
    /**
     * Filled by the search watcher, keyed by code for matches and by name when the query is empty.
     */
    private final Map<String, FetchDataForCountryCode> tempMap = new LinkedHashMap<>();
    private EditText edtSeach;
    /**
     * The list the adapter shows; click positions index into this field, so it must be the same
     * list that is bound to the adapter.
     */
    private ArrayList<FetchDataForCountryCode> filterArray;
    /**
     * Raw parsed rows, each a map with KEY_CODE, KEY_SHORTNAME and KEY_COUNTRY_NAME.
     */
    private final ArrayList<HashMap<String, String>> link = new ArrayList<>();
    /**
     * Set in onPrepareOptionsMenu; the search toggle and the home button dereference it.
     */
    private MenuItem mSearchAction;
    private boolean isSearchOpened = false;
    /**
     * Taken from the "previousAct" extra; it chooses what a row tap and the back key do.
     */
    private String previousClassName;
    private SelectNumberActivity selectNumberActivity = null;

    /**
     * Reads the file in two passes: first into raw row maps, then into FetchDataForCountryCode
     * objects. Each object is added to items, filterArray and countryByName, so all three share
     * the same instances. The second pass runs after the catch, so rows read before a failure are
     * still kept.
     */
    private void ReadCountriesfile() {

        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(
                    getResources().getAssets().open("countries.txt")));

            String str;

            while ((str = in.readLine()) != null) {
                HashMap<String, String> map = new HashMap<String, String>();
                // A line "X;Y;Z" gives code X, short name Y and name Z. Extra fields are ignored,
                // and a line with fewer than three fields throws, which ends the read at that
                // line.
                String[] strsplit = str.split(";");

                map.put("KEY_CODE", (strsplit[0]));
                map.put("KEY_SHORTNAME", (strsplit[1]));
                map.put("KEY_COUNTRY_NAME", (strsplit[2]));

                link.add(map);
            }

            in.close();

        } catch (Exception ex) {
            // Reports the failure and keeps whatever rows were parsed before it.
            ApplicationLoader.trackException(ex);
            Log.i("exception", ex.getMessage());
        }

        String currentcountryname;
        for (int i = 0; i < link.size(); i++) {
            HashMap<String, String> map = new HashMap<String, String>();
            map = link.get(i);

            String countrycode = map.get("KEY_CODE");
            currentcountryname = map.get("KEY_COUNTRY_NAME");
            String shortname = map.get("KEY_SHORTNAME");

            FetchDataForCountryCode contact = new FetchDataForCountryCode(
                    countrycode, shortname, currentcountryname);
            items.add(contact);
            filterArray.add(contact);
            countryByName.put(currentcountryname, contact);
        }
    }

    /**
     * Toggles the search field. Closing restores the title, hides the keyboard and shows the open
     * icon, but leaves the last filter on the list. Opening sets a newly inflated search layout as
     * the action bar's custom view, focuses it, shows the keyboard and attaches a new watcher to
     * the new field.
     */
    private void handleMenuSearch() {
        if (isSearchOpened) { // test if the search is open

            if (getSupportActionBar() != null) { // hide the search action bar
                getSupportActionBar().setDisplayShowCustomEnabled(false);
                getSupportActionBar().setDisplayShowTitleEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(false);
            }

            // Hiding the keyboard needs a window token from the focused view; with nothing
            // focused, this step is skipped.
            View view = SelectNumberActivity.this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) SelectNumberActivity.this
                        .getSystemService(Activity.INPUT_METHOD_SERVICE);
                if (imm != null)
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            mSearchAction.setIcon(getResources().getDrawable(
                            R.drawable.ic_open_search));
            isSearchOpened = false;
        } else { // open the search entry

            if (getSupportActionBar() != null) {
                // display a custom view (the search bar) in the action bar instead of the title
                getSupportActionBar().setDisplayShowCustomEnabled(true);
                getSupportActionBar().setCustomView(R.layout.item_search_bar);
                getSupportActionBar().setDisplayShowTitleEnabled(false);

                // Each opening inflates a fresh layout, so edtSeach is re-pointed to the new
                // field.
                edtSeach = (EditText) getSupportActionBar().getCustomView().findViewById(R.id.edtSearch); // the text editor

                edtSeach.requestFocus();
                edtSeach.setCursorVisible(true);
                final InputMethodManager imm = (InputMethodManager) SelectNumberActivity.this
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null)
                    imm.showSoftInput(edtSeach, InputMethodManager.SHOW_IMPLICIT);

                mSearchAction.setIcon(getResources().getDrawable(
                                R.drawable.ic_close_search));
                isSearchOpened = true;

                // filters the country list while the user types
                edtSeach.addTextChangedListener(new TextWatcher() {

                    String searchString;

                    // Callback after text has been entered in edit box
                    public void afterTextChanged(Editable s) {

                        // Cleared first so that each edit rebuilds the shown list from items.
                        filterArray.clear();

                        // Whitespace anywhere in the query is removed, so " 4 4 " becomes "44".
                        searchString = edtSeach.getText().toString().trim()
                                .replaceAll("\\s", "");
                        if (items.size() > 0 && searchString.length() > 0) {

                            for (FetchDataForCountryCode text : items) {
                                // A country matches when its name or its code starts with the
                                // query, ignoring case.
                                if (text.getcountryname().toLowerCase().startsWith(searchString.toLowerCase()) || text.getcode().toLowerCase().startsWith(searchString.toLowerCase())) {
                                    filterArray.add(text);
                                    tempMap.put(text.getcode(), text);
                                }
                            }

                            Collections.sort(filterArray, FetchDataForCountryCode.contactNameComparator);

                            // The adapter receives countryByName here, not the tempMap entries
                            // built above.
                            initializeAdapter(filterArray, countryByName);

                        } else {
                            filterArray.clear();
                            filterArray.addAll(items);
                            tempMap.putAll(countryByName);
                            Collections.sort(filterArray, FetchDataForCountryCode.contactNameComparator);
                            initializeAdapter(filterArray, tempMap);
                        }
                    }

                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }
                });
            }
        }
    }

    /**
     * Builds a new adapter on each call and replaces the old one on rv. The click handler reads
     * the filterArray field rather than the parameter; every call in this class passes that same
     * field, so positions line up.
     */
    private void initializeAdapter(ArrayList<FetchDataForCountryCode> filterArray, Map<String, FetchDataForCountryCode> countryByName) {
        SelectNumberAdapter adapter = new SelectNumberAdapter(SelectNumberActivity.this, filterArray, countryByName);
        rv.setAdapter(adapter);

        adapter.SetOnItemClickListener(new SelectNumberAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                FetchDataForCountryCode item = SelectNumberActivity.this.filterArray.get(position);
                // previousClassName must be non-null here, since compareTo on null throws a
                // NullPointerException.
                if (previousClassName.compareTo("blockFragment") == 0) {
                    ConstantProvider.COUNTRYNAME = item.getshortname();
                    ConstantProvider.COUNTRYCODE = item.getcode();
                    ConstantProvider.once = true;
                } else if (previousClassName.compareTo("frgSearch") == 0) {
                    // A search caller gets the code with a "+" prefix, the short name, and the
                    // country name as the city, while locality is cleared and both coordinates are
                    // reset to "0".
                    ApplicationLoader.editSharedString("searchCountryCode", "+" + item.getcode().trim());
                    ApplicationLoader.editSharedString("searchShortCountryName", item.getshortname().trim());
                    ApplicationLoader.editSharedString("searchCity", item.getcountryname());
                    ApplicationLoader.editSharedString("searchLocality", "");
                    ApplicationLoader.editSharedString("searchLatitude", "0");
                    ApplicationLoader.editSharedString("searchLongitude", "0");
                } else if (previousClassName.compareTo("actLogin") == 0) {
                    ConstantProvider.COUNTRYNAME = item.getshortname();
                    ConstantProvider.COUNTRYCODE = item.getcode();
                    ConstantProvider.once = true;
                    // CLEAR_TOP brings an existing LoginActivity forward and removes the
                    // activities above it.
                    Intent i = new Intent(SelectNumberActivity.this, LoginActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                } else if (previousClassName.compareTo("actAddBusiness") == 0) {
                    ConstantProvider.ccFromAddBus = true;
                    ConstantProvider.ccAddBus = "+" + item.getcode().trim();
                } else {
                    // For an unknown caller, the handler returns before finish(), so the screen
                    // stays open.
                    return;
                }

                finish();
            }
        });
    }

    /**
     * Stores this on the first call and returns the stored value. Because the field belongs to
     * each instance, the result is this activity.
     */
    public SelectNumberActivity getInstance() {
        if (selectNumberActivity == null) {
            synchronized (SelectNumberActivity.class) {
                if (selectNumberActivity == null) {
                    selectNumberActivity = this;
                }
            }
        }
        return selectNumberActivity;
    }

    /**
     * Hides the keyboard, sets ConstantProvider.once unless the caller is blockFragment or
     * frgSearch, and finishes without calling super.
     */
    @Override
    public void onBackPressed() {
        View view = SelectNumberActivity.this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) SelectNumberActivity.this
                    .getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        if (!previousClassName.equals("blockFragment") && !previousClassName.equals("frgSearch")) {
            ConstantProvider.once = true;
        }
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_selectnumber);
        Toolbar mActionBarToolbar = (Toolbar) findViewById(R.id.toolbar_transparent);
        // Makes the toolbar the action bar, so getSupportActionBar returns it for the search
        // field.
        setSupportActionBar(mActionBarToolbar);
        mActionBarToolbar.setNavigationIcon(R.drawable.back_btn);
        mActionBarToolbar.setTitle(getString(R.string.selectCountry));
        final Intent intent = getIntent();
        previousClassName = intent.getStringExtra("previousAct");
        rv = (RecyclerView) findViewById(R.id.rv);
        rv.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        rv.setLayoutManager(llm);
        rv.setItemAnimator(new DefaultItemAnimator());
        // The lists must exist before ReadCountriesfile, which appends to them.
        items = new ArrayList<FetchDataForCountryCode>();
        filterArray = new ArrayList<FetchDataForCountryCode>();
        try {
            ReadCountriesfile();
        } catch (Exception e) {
            Log.i("exception", e.getMessage());
        }
        Collections.sort(filterArray, FetchDataForCountryCode.contactNameComparator);
        initializeAdapter(filterArray, countryByName);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_selectnumber, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the reference set by getInstance.
        selectNumberActivity = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_search:
                handleMenuSearch();
                // Returning false still counts as handled here, because this case comes before the
                // super call.
                return false;
            case android.R.id.home:
                View view1 = SelectNumberActivity.this.getCurrentFocus();
                if (view1 != null) {
                    InputMethodManager imm = (InputMethodManager) SelectNumberActivity.this
                            .getSystemService(Activity.INPUT_METHOD_SERVICE);
                    if (imm != null)
                        imm.hideSoftInputFromWindow(view1.getWindowToken(), 0);
                }
                // While search is open, home only closes the search field and the screen stays
                // open.
                if (isSearchOpened) {
                    if (getSupportActionBar() != null) { // hide the search action bar
                        getSupportActionBar().setDisplayShowCustomEnabled(false);
                        getSupportActionBar().setDisplayShowTitleEnabled(true);
                        getSupportActionBar().setHomeButtonEnabled(false);
                    }
                    mSearchAction.setIcon(getResources().getDrawable(
                                    R.drawable.ic_open_search));
                    isSearchOpened = false;

                    return true;
                }
                // Unlike onBackPressed, this path finishes without setting ConstantProvider.once.
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Captured each time the menu is prepared, so the search toggle and the home button can
        // change its icon.
        mSearchAction = menu.findItem(R.id.action_search);
        return super.onPrepareOptionsMenu(menu);
    }
}
