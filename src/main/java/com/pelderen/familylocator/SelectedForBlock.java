/*
 * Lists the contacts held in ContactActivity.checkedMap, with a search box that filters them by
 * name. onCreate reloads the shared contact caches when their sizes differ from the database
 * counts, then callDataForList prunes and sorts the contacts into the static copyContactMap and
 * binds them through SelectContactAdapter. Each edit in the search box rebuilds tempMap from
 * name-prefix matches and rebinds the list. The hidden Done action marks the first phone of each
 * checked contact as blocked, both in ContactsLoaderDB.blockMap and through DBHelper.
 */
package com.pelderen.familylocator;

import DataTypes.BlockData;

import adapters.SelectContactAdapter;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.widget.Toast;

import velveVik.ContactLoader;
import velveVik.ContactsLoaderDB;
import velveVik.Phone;
import velveVik.UserDetails;

import database.DBHelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import utils.ApplicationLoader;
import utils.ConstantProvider;
import utils.EditBoxSearch;

@SuppressLint("ValidFragment")
public class SelectedForBlock extends AppCompatActivity {
    private ListView list;
    private EditBoxSearch searchBox;
    private UserDetails[] arr;
    /**
     * Replaced by a new, name-sorted map on each callDataForList; the search reads whatever it
     * holds at that moment.
     */
    public static Map<Integer, UserDetails> copyContactMap = new LinkedHashMap<>();
    /**
     * Search results keyed by getId, in the order of arr.
     */
    private final Map<Integer, UserDetails> tempMap = new LinkedHashMap<>();

    @SuppressLint("ValidFragment")
    public SelectedForBlock() {
    }

    /**
     * Orders keys by trimmed display name, ignoring case, with null or empty names counting as ""
     * and sorting first. Ties fall back to the key, so two distinct keys never compare equal;
     * TreeMap treats a zero result as the same key and would otherwise drop a contact. For
     * example, "bob" under key 3 and "Bob " under key 1 compare equal by name, so key 1 comes
     * first. Every compared key must be in the given map, or the name lookup dereferences null.
     */
    class SortByValue implements Comparator<Integer> {
        final Map<Integer, UserDetails> userDetailsMap;

        private SortByValue(Map<Integer, UserDetails> userDetailsMap) {
            this.userDetailsMap = userDetailsMap;
        }

        @Override
        public int compare(Integer s1, Integer s2) {
            UserDetails a = userDetailsMap.get(s1);
            UserDetails b = userDetailsMap.get(s2);
            String aName = "";
            String bName = "";
            if ((a.getDisplayName() == null) || (a.getDisplayName().isEmpty())) {
                aName = "";
            } else {
                aName = a.getDisplayName().trim();
            }
            if ((b.getDisplayName() == null) || (b.getDisplayName().isEmpty())) {
                bName = "";
            } else {
                bName = b.getDisplayName().trim();
            }
            int cmp = aName.compareToIgnoreCase(bName);
            return cmp != 0 ? cmp : s1.compareTo(s2);
        }
    }

    /**
     * Keeps only contacts that are not deleted and have a non-empty local contact id, and strips
     * each one's phone ids down to phones found in phoneMap that are not deleted. It then sorts by
     * name, snapshots the values into arr, mirrors them into tempMap and binds the list.
     */
    private void callDataForList() {
        // A new map is made instead of clearing the old one, so anything still holding the
        // previous map keeps its contents.
        copyContactMap = new LinkedHashMap<>();
        tempMap.clear();
        for (Map.Entry<Integer, UserDetails> entry : ContactActivity.checkedMap.entrySet()) {
            Integer key = entry.getKey();
            UserDetails value = entry.getValue();
            if (value.getIsDeleted() == 0) {
                String lId = value.getLocalContactId();
                if (!lId.isEmpty()) {
                    List<String> lPhone = new ArrayList<>();
                    List<String> lPhones = value.phones;
                    for (String s : lPhones) {
                        Phone phn = ContactsLoaderDB.phoneMap.get(s);
                        if (phn != null && phn.getIsDeleted() == 0) {
                            lPhone.add(s);
                        }
                    }
                    // This replaces phones on the same UserDetails object that checkedMap holds,
                    // so the pruning is visible there too.
                    value.phones = lPhone;
                    copyContactMap.put(key, value);
                }
            }
        }
        SortByValue bvc = new SortByValue(copyContactMap);
        // Reinserting into a TreeMap with SortByValue puts the values in name order; arr and the
        // adapter follow that order.
        Map<Integer, UserDetails> sorted_map = new TreeMap<>(bvc);
        sorted_map.putAll(copyContactMap);
        copyContactMap = sorted_map;

        arr = new UserDetails[copyContactMap.values().size()];
        copyContactMap.values().toArray(arr);
        tempMap.putAll(copyContactMap);
        calllistdatashow_method(copyContactMap);
    }

    private void calllistdatashow_method(Map<Integer, UserDetails> contactMap) {
        SelectContactAdapter selCon = new SelectContactAdapter(this, contactMap);
        list.setAdapter(selCon);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fragment_addgroup);
        DBHelper db = DBHelper.getInstance(this);
        // The caches are reloaded when either the contact count or the phone count differs from
        // the sizes held in ContactsLoaderDB.
        if((db.getUserDetailsCount() != ContactsLoaderDB.userDetailsMap.size()) || (db.getUserPhoneCount() != ContactsLoaderDB.phoneMap.size())) {
            ContactLoader.loadFrmDB(this);
            ContactLoader.loadUserDataMap();
        }

        // The address, business and category caches are rebuilt when any one of them is empty.
        if (ConstantProvider.addressMap.isEmpty() || ConstantProvider.bussinessMap.isEmpty()
                || ConstantProvider.arrBuss.isEmpty() || ConstantProvider.categoryMap.isEmpty() || ConstantProvider.subCategoryMap.isEmpty()) {
            ContactLoader.callDataForList();
        }
        RelativeLayout relativeLayout1 = (RelativeLayout) findViewById(R.id.rl_bottom_bar);
        relativeLayout1.setVisibility(View.GONE);
        list = (ListView) findViewById(R.id.rv);
        searchBox = (EditBoxSearch) findViewById(R.id.search);
        ((FrameLayout) findViewById(R.id.fl_Did)).setVisibility(View.GONE);
        Toolbar mActionBarToolbar = (Toolbar) findViewById(R.id.toolbar_transparent);
        // Runs after list is found, because it binds the adapter to it.
        callDataForList();
        TextView tvDone = (TextView) mActionBarToolbar.findViewById(R.id.done);
        // The Done action is hidden, so the blocking below runs only if it is shown and tapped.
        tvDone.setVisibility(View.GONE);
        tvDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConstantProvider.ARRFORGROUPID.clear();
                View view1 = getCurrentFocus();
                if (view1 != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    if (imm != null)
                        imm.hideSoftInputFromWindow(view1.getWindowToken(), 0);
                }
                // Walks checkedMap rather than the pruned copy and uses only each contact's first
                // phone id.
                for (Map.Entry<Integer, UserDetails> entry : ContactActivity.checkedMap.entrySet()) {
                    UserDetails dt = entry.getValue();
                    Phone pass = null;
                    if (dt.phones.size() > 0) {
                        Phone phone = ContactsLoaderDB.phoneMap.get(dt.phones.get(0));
                        String id = phone.getId();
                        // The phone is looked up a second time under its own getId value, and
                        // blocking happens only when that key exists.
                        if (ContactsLoaderDB.phoneMap.containsKey(String.valueOf(id))) {
                            Phone ph = ContactsLoaderDB.phoneMap.get(String.valueOf(id));
                            pass = ph;
                            // Creates a blocked entry for a new number, or sets the block flag on
                            // an existing entry, and then saves the flag through DBHelper.
                            if (!ContactsLoaderDB.blockMap.containsKey(pass.getPhone())) {
                                BlockData blockD = new BlockData();
                                blockD.setPhone(pass.getPhone());
                                blockD.setBlock(1);
                                ContactsLoaderDB.blockMap.put(pass.getPhone(), blockD); // mark the number as blocked in ContactsLoaderDB.blockMap
                            } else {
                                BlockData blk = ContactsLoaderDB.blockMap.get(pass.getPhone());
                                blk.setBlock(1);
                            }
                            db.insertAndUpdateBlock(pass.getPhone(), 1);
                        }
                    }
                }
                Toast.makeText(SelectedForBlock.this, getString(R.string.blockSucc), Toast.LENGTH_SHORT).show();
                // Closes the screen after the toast.
                onBackPressed();
            }
        });
        mActionBarToolbar.setNavigationIcon(R.drawable.back_btn);
        mActionBarToolbar.setTitle(getString(R.string.contacts));
        mActionBarToolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                View view1 = getCurrentFocus();
                if (view1 != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    if (imm != null)
                        imm.hideSoftInputFromWindow(view1.getWindowToken(), 0);
                }
                finish();

            }
        });
        searchBox.addTextChangedListener(new TextWatcher() {
            String searchString;

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Callback after text has been entered in edit box
            public void afterTextChanged(Editable s) {

                tempMap.clear();
                // arr is rebuilt from copyContactMap on every edit, so it reflects the latest
                // sorted list.
                arr = new UserDetails[copyContactMap.values().size()];
                copyContactMap.values().toArray(arr);

                searchString = searchBox.getText().toString().trim();
                try {
                    UserDetails[] arrSearch = arr;
                    if (arrSearch.length > 0 && searchString.length() > 0) {
                        for (UserDetails str : arrSearch) {
                            // Prefix match on the display name, ignoring case; contacts with null
                            // or empty names never match. For example, "jo" matches both "John"
                            // and "joan".
                            if ((str.getDisplayName() != null && !str.getDisplayName().isEmpty()) && str.getDisplayName().toLowerCase().startsWith(searchString.toLowerCase())) {
                                tempMap.put(str.getId(), str);
                            }
                        }
                        // tempMap keeps insertion order, so the matches appear in the same name
                        // order as arr.
                        calllistdatashow_method(tempMap);
                    } else {
                        // An empty query shows the full list again.
                        tempMap.putAll(copyContactMap);
                        calllistdatashow_method(copyContactMap);
                    }
                } catch (Exception e) {
                    ApplicationLoader.trackException(e);
                    Log.d("contactActi search", e.getMessage());
                }
            }
        });

        relativeLayout1.setVisibility(View.GONE);
        // The bar is hidden; if it is tapped, it opens another instance of this screen, and only
        // when at least one contact is checked.
        relativeLayout1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (ContactActivity.checkedMap.size() > 0) {
                    Intent intent = new Intent(SelectedForBlock.this, SelectedForBlock.class);
                    startActivity(intent);
                }
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onResume() {
        super.onResume();
    }
}
