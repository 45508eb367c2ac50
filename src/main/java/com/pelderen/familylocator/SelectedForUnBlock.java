/*
 * Lists the contacts picked on the block screen (BlockContacts.checkedPhnMap), sorted by name,
 * with a search box that narrows the list by name prefix. onCreate first reloads the
 * ContactsLoaderDB caches when their sizes differ from the database counts. It then finds the list
 * view and builds the sorted map. callDataForList copies the picked contacts into the static
 * copyContactMap, reorders them through SortByValue and passes them to SelectInBlockAdapter. Each
 * search edit rebuilds arr from copyContactMap, fills tempMap with the matches and gives the list
 * a fresh adapter.
 */
package com.pelderen.familylocator;

import adapters.SelectInBlockAdapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import velveVik.ContactLoader;
import velveVik.ContactsLoaderDB;
import velveVik.Phone;
import velveVik.UserDetails;

import database.DBHelper;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import utils.ApplicationLoader;
import utils.ConstantProvider;
import utils.EditBoxSearch;

@SuppressLint("ValidFragment")
public class SelectedForUnBlock extends AppCompatActivity {

    private EditBoxSearch searchBox;
    /**
     * Entries currently offered to the list: the full sorted set after callDataForList or an empty
     * search, otherwise only the search matches.
     */
    private final Map<Integer, Phone> tempMap = new LinkedHashMap<Integer, Phone>();
    private ListView list;
    /**
     * Static, so other classes can read it; callDataForList replaces it with a name-sorted TreeMap
     * each time it runs.
     */
    public static Map<Integer, Phone> copyContactMap=new LinkedHashMap<Integer, Phone>();
    /**
     * Snapshot of copyContactMap's values in sorted order, rebuilt before each search pass.
     */
    private Phone arr[];


    @SuppressLint("ValidFragment")
    public SelectedForUnBlock(){

    }
    /**
     * Orders map keys by the name of the Phone each key maps to, looked up in the map given to the
     * constructor. A phone's name is the UserDetails display name when its userId is in
     * userDetailsMap and both localContactId and displayName are non-empty. Otherwise it is first
     * and last name joined by a space and trimmed, so first "Ann" and last "" give "Ann".
     */
    class SortByValue implements Comparator<Integer> {
        final Map<Integer, Phone> iPhn;
        private SortByValue(final Map<Integer, Phone> iPhn) {
            this.iPhn = iPhn;
        }

        /**
         * Both keys must be present in iPhn, since each looked-up Phone is used without a null
         * check. Names compare ignoring case, so "bob" and "Bob" tie and fall back to key order:
         * keys 7 and 3 put 3 first.
         */
        public int compare(final Integer al, final Integer a2) {
            String name1,name2;
            Phone p1 = iPhn.get(al);
            Phone p2 = iPhn.get(a2);

            if(ContactsLoaderDB.userDetailsMap.containsKey(p1.getUserId())) {
                UserDetails usr = ContactsLoaderDB.userDetailsMap.get(p1.getUserId());

                if (!usr.getLocalContactId().isEmpty() && !usr.getDisplayName().isEmpty()) {
                    name1 = usr.getDisplayName();
                } else {
                    name1 = p1.getFirstName()
                            .trim() + " " + p1.getLastName().trim();
                    name1 = name1.trim();
                }
            }
            else {
                name1 = p1.getFirstName().trim() + " "
                        + p1.getLastName().trim()
                        ;

                name1 = name1.trim();
            }

            if(ContactsLoaderDB.userDetailsMap.containsKey(p2.getUserId())) {
                UserDetails usr = ContactsLoaderDB.userDetailsMap.get(p2.getUserId());

                if (!usr.getLocalContactId().isEmpty() && !usr.getDisplayName().isEmpty()) {
                    name2 = usr.getDisplayName();
                } else {
                    name2 = p2.getFirstName()
                            .trim() + " " + p2.getLastName().trim();

                    name2 = name2.trim();
                }
            }
            else {
                name2 = p2.getFirstName().trim() + " "
                        + p2.getLastName().trim()
                        ;

                name2 = name2.trim();
            }

            int result = name1.trim().compareToIgnoreCase(name2.trim());
            // Equal names must not collapse distinct contacts in the sorted map
            return result != 0 ? result : al.compareTo(a2);
        }
    }
    /**
     * Builds a fresh copy rather than clearing the old map, because copyContactMap may still be
     * the sorted TreeMap from an earlier call.
     */
    private void callDataForList() {
        copyContactMap = new LinkedHashMap<Integer, Phone>();
        tempMap.clear();

        for (Map.Entry<Integer, Phone> entry : BlockContacts.checkedPhnMap.entrySet()) {
            Integer key = entry.getKey();
            Phone val = entry.getValue();
            copyContactMap.put(key,val);
        }



        // The comparator keeps a reference to this unsorted copy, so any key later put into the
        // sorted map must also exist there.
        SortByValue bvc = new SortByValue(copyContactMap);
        SortedMap<Integer, Phone> sorted_map = new TreeMap<Integer, Phone>(bvc);
        sorted_map.putAll(copyContactMap);

        copyContactMap = sorted_map;

        // arr and tempMap take the sorted order, because TreeMap.values() iterates in comparator
        // order.
        arr=new Phone[copyContactMap.values().size()];
        copyContactMap.values().toArray(arr);
        tempMap.putAll(copyContactMap);

        calllistdatashow_method(copyContactMap);
    }
    /**
     * Each call creates a new adapter over the given map instead of updating the existing one.
     */
    private void calllistdatashow_method( Map<Integer, Phone> map) {

        SelectInBlockAdapter adapter = new SelectInBlockAdapter(SelectedForUnBlock.this, map);
        list.setAdapter(adapter);

    }
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.fragment_addgroup);
        DBHelper db = DBHelper.getInstance(SelectedForUnBlock.this);

        // Only counts are compared. For example, 12 user rows against 11 cached entries triggers
        // the reload, but equal counts with different content do not.
        if(db.getUserDetailsCount() != ContactsLoaderDB.userDetailsMap.size() || db.getUserPhoneCount() != ContactsLoaderDB.phoneMap.size()) {

            ContactLoader.loadFrmDB(SelectedForUnBlock.this);
            ContactLoader.loadUserDataMap();
        }

        // If any one of the ConstantProvider maps or arrBuss is empty, ContactLoader's static
        // callDataForList runs; it is a separate method from this activity's own.
        if (ConstantProvider.addressMap.isEmpty() || ConstantProvider.bussinessMap.isEmpty() || ConstantProvider.arrBuss.isEmpty() || ConstantProvider.categoryMap.isEmpty() || ConstantProvider.subCategoryMap.isEmpty() )
            ContactLoader.callDataForList();

        final RelativeLayout rlBottomBar = (RelativeLayout) findViewById(R.id.rl_bottom_bar);
        rlBottomBar.setVisibility(View.GONE);

        list = (ListView) findViewById(R.id.rv);
        searchBox = (EditBoxSearch) findViewById(R.id.search);

        FrameLayout fl_FrameBottom = (FrameLayout) findViewById(R.id.fl_Did);
        fl_FrameBottom.setVisibility(View.GONE);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_transparent);
        // Must run after list is assigned, because calllistdatashow_method sets the adapter on it.
        callDataForList();
        TextView tvContact = (TextView)toolbar.findViewById(R.id.done);
        tvContact.setVisibility(View.GONE);
        toolbar.setNavigationIcon(R.drawable.back_btn);
        toolbar.setTitle(getString(R.string.blockedContacts));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // Hides the soft keyboard for whichever view has focus, if any, before closing, so
                // it does not stay open after the activity finishes.
                View view = SelectedForUnBlock.this.getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager)SelectedForUnBlock.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }
                SelectedForUnBlock.this.finish();
            }
        });

        searchBox.addTextChangedListener(new TextWatcher() {
            private String searchString;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit starts tempMap over and rescans the full sorted set, so deleting
                // characters widens the results again.
                tempMap.clear();

                arr=new Phone[copyContactMap.values().size()];
                copyContactMap.values().toArray(arr);
                searchString = searchBox.getText().toString().trim();
                Phone[] arrTemp;
                arrTemp = arr;
                try
                {

                    // An empty or whitespace-only query (after trim) restores the full list.
                    if (arrTemp != null && arrTemp.length > 0 && searchString.length() > 0) {

                        for (Phone phone : arrTemp) {
                            String name;

                            // Same name rule as SortByValue, so the text searched matches the text
                            // the list is sorted by.
                            if(ContactsLoaderDB.userDetailsMap.containsKey(phone.getUserId())) {
                                UserDetails usr = ContactsLoaderDB.userDetailsMap.get(phone.getUserId());

                                if (!usr.getLocalContactId().isEmpty() && !usr.getDisplayName().isEmpty()) {
                                    name = usr.getDisplayName();
                                } else {
                                    name = phone.getFirstName()
                                            .trim() + " " + phone.getLastName().trim();
                                    name = name.trim();
                                }
                            }
                            else {
                                name = phone.getFirstName().trim() + " "
                                        + phone.getLastName().trim()
                                        ;

                                name = name.trim();
                            }

                            // Case-insensitive prefix match on the whole name: "jo" matches "John
                            // Smith" but not "Mary Jones". Matches keep arr's sorted order because
                            // tempMap is a LinkedHashMap. Keys come from phone.getId(), not from
                            // the original map keys.
                            if (name.toLowerCase().startsWith(searchString.toLowerCase()))
                                tempMap.put(Integer.valueOf(phone.getId()),phone);
                        }

                        calllistdatashow_method(tempMap);
                    } else {
                        tempMap.putAll(copyContactMap);

                        calllistdatashow_method(copyContactMap);
                    }


                }catch (Exception e)
                {
                    // On any exception during filtering, the error is tracked and logged, and the
                    // list keeps whatever adapter it had before.
                    ApplicationLoader.trackException(e);
                    Log.d("contactActi search", e.getMessage());
                }
            }
        });


        rlBottomBar.setVisibility(View.GONE);

        // The bar is hidden above, so this listener only fires if something makes it visible. It
        // then reopens this same activity when ContactActivity.checkedMap is non-empty.
        rlBottomBar.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                if (ContactActivity.checkedMap.size() > 0) {
                    final Intent intent = new Intent(SelectedForUnBlock.this, SelectedForUnBlock.class);
                    startActivity(intent);
                }
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
    }
}
