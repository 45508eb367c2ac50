/*
 * Lists the device contacts held in the shared ContactsLoaderDB maps, lets the user pick some, and
 * on Done marks the first phone of each pick as blocked in both blockMap and the database.
 * onCreate first reloads those maps when their sizes differ from the database counts, then builds
 * a name-sorted list (copyContactMap, snapshot arr) and shows it. tempMap mirrors the rows
 * currently shown, so list taps resolve positions through it while the search box rewrites it.
 * Selections live in the static checkedMap, keyed by contact id, which drives the bottom bar count
 * and is cleared on back, navigation and Done.
 */
package com.pelderen.familylocator;

import DataTypes.BlockData;

import Interfaces.ServiceContact;

import adapters.ContactAdapter;
import adapters.PopupAdapter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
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
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import utils.ApplicationLoader;
import utils.ConstantProvider;
import utils.EditBoxSearch;

@SuppressLint("ValidFragment")
public class ContactActivity extends AppCompatActivity implements ServiceContact {

    /**
     * Selected contacts keyed by contact id, in the order picked; static and public, so it
     * outlives this activity instance. A contact picked through the popup is stored as a copy
     * holding just the chosen phone.
     */
    public static final Map<Integer, UserDetails> checkedMap = new LinkedHashMap<>();
    /**
     * Rows currently shown, in the same order as the adapter's map; onItemClick turns a list
     * position into a contact by indexing its values.
     */
    private final Map<Integer, UserDetails> tempMap = new LinkedHashMap<>();
    private ProgressDialog pDialog;
    private EditBoxSearch searchBox;
    private ListView list;
    /**
     * Sorted snapshot of all listed contacts; the search filter always scans this rather than the
     * filtered map.
     */
    private UserDetails[] arr;
    private ContactAdapter contactAdapter;
    private DBHelper mydb;
    /**
     * Full filtered, name-sorted contact list; handed back to the adapter when the search text is
     * blank.
     */
    private Map<Integer, UserDetails> copyContactMap;
    private RelativeLayout rl_bottom_bar;
    private TextView tv_select_count;
    private SharedPreferences preferences;

    public ContactActivity() {
        this.copyContactMap = new LinkedHashMap<>();
    }


    /**
     * Rebuilds the list from ContactsLoaderDB.userDetailsMap, keeping contacts not marked deleted
     * that have a local contact id, then sorts, snapshots and shows them. Any search filter is
     * dropped because tempMap is reset to the full list.
     */
    private void callDataForList() {
        copyContactMap = new LinkedHashMap<>();
        tempMap.clear();
        for (Map.Entry<Integer, UserDetails> user : ContactsLoaderDB.userDetailsMap.entrySet()) {
            Integer key = user.getKey();
            UserDetails userDetails = user.getValue();
            if (userDetails.getIsDeleted() == 0) {
                // Contacts with an empty local contact id are left out of the list entirely.
                if (!userDetails.getLocalContactId().isEmpty()) {
                    List<String> phone = new ArrayList<>();
                    for (String aPhone : userDetails.phones) {
                        if (ContactsLoaderDB.phoneMap.get(aPhone) != null) {
                            if (ContactsLoaderDB.phoneMap.get(aPhone).getIsDeleted() == 0) {
                                phone.add(aPhone);
                            }
                        }
                    }
                    // Replaces the phones list on the shared UserDetails object itself, so the
                    // change is seen wherever that object is used: keys missing from phoneMap or
                    // marked deleted are dropped, e.g. keys [a, b, c] with b deleted and c unknown
                    // leave [a].
                    userDetails.phones = phone;
                    copyContactMap.put(key, userDetails);
                }
            }
        }
        /*sort by Name*/
        SortByValue bvc = new SortByValue(copyContactMap);
        // Keys are ordered by trimmed display name, ignoring case. Two contacts whose names
        // compare equal this way are ordered by id, so both are kept.
        SortedMap<Integer, UserDetails> sortedMap = new TreeMap<>(bvc);
        // bvc keeps the unsorted map as its base, so the comparator can find a name for every key
        // being inserted; the sorted map then takes its place.
        sortedMap.putAll(copyContactMap);
        copyContactMap = sortedMap;

        // Snapshot for the search box, in sorted order.
        arr = new UserDetails[copyContactMap.values().size()];
        copyContactMap.values().toArray(arr);

        // tempMap starts as the full list so taps map to the right contact before any search.
        tempMap.putAll(copyContactMap);


        calllistdatashow_method(copyContactMap);
    }

    /**
     * Recreates the adapter on each call instead of updating it, so the list shows exactly the
     * given map.
     */
    private void calllistdatashow_method(Map<Integer, UserDetails> sortedMap) {
        contactAdapter = new ContactAdapter(this, sortedMap);
        list.setAdapter(contactAdapter);
    }

    private void doBindService() {
    }

    /**
     * Shows a dialog listing each phone number of a contact with several numbers; picking one
     * flips the contact's checked flag and stores in checkedMap a copy of the contact holding only
     * that phone, under the contact's id, replacing any earlier entry for it. Every phone key must
     * be present in phoneMap, as getPhone is called on each lookup.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void showPopup(final UserDetails userDetails, final View view) {
        // The three arrays are parallel: index i describes userDetails.phones[i], and each row
        // starts unchecked.
        String[] items = new String[userDetails.phones.size()];
        String[] checkedItems = new String[userDetails.phones.size()];
        Integer[] images = new Integer[userDetails.phones.size()];
        Arrays.fill(items, null);
        Arrays.fill(images, null);
        Arrays.fill(checkedItems, null);
        for (int i = 0; i < userDetails.phones.size(); i++) {
            if (i < userDetails.phones.size()) {
                items[i] = ContactsLoaderDB.phoneMap.get(userDetails.phones.get(i)).getPhone();
                checkedItems[i] = "false";
                if (ContactsLoaderDB.phoneMap.get(userDetails.phones.get(i)).getServerId().isEmpty()) {
                    images[i] = R.drawable.back_btn;
                } else {
                    images[i] = R.drawable.back_btn;
                }
            }
        }
        PopupAdapter adapter = new PopupAdapter(this, items, images, checkedItems);


        new AlertDialog.Builder(this, R.style.MyAppDialog)
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // A fresh object rather than the shared contact, so narrowing it to one
                        // phone leaves the full phones list intact.
                        UserDetails user = new UserDetails();
                        user.setId(userDetails.getId());
                        user.setFirstName(userDetails.getFirstName());
                        user.setLastName(userDetails.getLastName());
                        user.setDisplayName(userDetails.getDisplayName());
                        user.setColorCode(userDetails.getColorCode());
                        user.setLocalContactId(userDetails.getLocalContactId());

                        if (i < userDetails.phones.size()) {
                            user.phones.add(userDetails.phones.get(i));
                        }
                        // The flag toggles on the shared contact and the copy takes the new value.
                        userDetails.setChecked(!userDetails.isChecked());
                        user.setChecked(userDetails.isChecked());
                        checkedMap.put(user.getId(), user);
                        // The tapped row's holder comes from the view passed in, so its checkbox
                        // updates without rebuilding the adapter.
                        ContactAdapter.ViewHolder mHolder = (ContactAdapter.ViewHolder) view.getTag();
                        mHolder.getCheckBox().setChecked(userDetails.isChecked());
                        if (userDetails.isChecked())
                            mHolder.getCheckBox().setVisibility(View.VISIBLE);
                        else
                            mHolder.getCheckBox().setVisibility(View.GONE);
                        if (checkedMap.size() == 0) {
                            rl_bottom_bar.setVisibility(View.GONE);
                        } else {
                            rl_bottom_bar.setVisibility(View.VISIBLE);
                            tv_select_count.setText(checkedMap.size() + " " + getString(R.string.selected));
                        }
                    }
                }).show();
    }

    @Override
    public void onActivityResult(int req, int res, Intent data) {
        super.onActivityResult(req, res, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Checked flags are reset on both the stored entry and the contact in userDetailsMap,
        // because a popup pick stores a separate copy whose flag would not reach the listed
        // contact.
        for (Map.Entry<Integer, UserDetails> entry1 : checkedMap.entrySet()) {
            UserDetails user = entry1.getValue();
            user.setChecked(false);
            UserDetails original = ContactsLoaderDB.userDetailsMap.get(entry1.getKey());
            if (original != null) {
                original.setChecked(false);
            }
        }
        checkedMap.clear();
        finish();
    }

    /**
     * Clears any selection left in the static checkedMap, refreshes the shared contact data if it
     * looks stale, and wires the list, search, toolbar and bottom bar.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.fragment_addgroup);
        checkedMap.clear();
        mydb = DBHelper.getInstance(this);
        preferences = ApplicationLoader.applicationContext.getSharedPreferences("TrackerConfiq", Context.MODE_PRIVATE);
        // A size mismatch between the database and the in-memory maps is taken as stale data; e.g.
        // 120 rows in the database against 118 cached entries triggers a reload of both maps.
        if (mydb.getUserDetailsCount() != ContactsLoaderDB.userDetailsMap.size() || mydb.getUserPhoneCount() != ContactsLoaderDB.phoneMap.size()) {
            ContactLoader.loadFrmDB(this);
            ContactLoader.loadUserDataMap();
        }
        if (ConstantProvider.addressMap.isEmpty() || ConstantProvider.bussinessMap.isEmpty() || ConstantProvider.arrBuss.isEmpty()
                || ConstantProvider.categoryMap.isEmpty() || ConstantProvider.subCategoryMap.isEmpty()) {
            ContactLoader.callDataForList();
        }


        tv_select_count = (TextView) findViewById(R.id.tv_select_count);
        rl_bottom_bar = (RelativeLayout) findViewById(R.id.rl_bottom_bar);
        list = (ListView) findViewById(R.id.rv);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The tapped position indexes tempMap's values, which match the adapter's rows
                // whether or not a search filter is active.
                final UserDetails userDetails = (UserDetails) tempMap.values().toArray()[i];
                // The flag is flipped first; its new value decides whether this tap selects or
                // deselects.
                userDetails.setChecked(!userDetails.isChecked());
                if (userDetails.isChecked()) {
                    // With more than one phone the flip is undone and the choice moves to the
                    // popup, whose handler flips it again once a number is picked.
                    if (userDetails.phones.size() > 1) {
                        userDetails.setChecked(!userDetails.isChecked());
                        showPopup(userDetails, view);
                    } else {
                        // A contact with zero or one phone is stored as it is, with its whole
                        // phones list.
                        checkedMap.put(userDetails.getId(), userDetails);
                        ContactAdapter.ViewHolder mHolder = (ContactAdapter.ViewHolder) view.getTag();
                        mHolder.getCheckBox().setVisibility(View.VISIBLE);
                        mHolder.getCheckBox().setChecked(userDetails.isChecked());
                    }
                } else {
                    // Deselecting removes the entry by id, including one stored by the popup.
                    checkedMap.remove(userDetails.getId());
                    ContactAdapter.ViewHolder mHolder = (ContactAdapter.ViewHolder) view.getTag();
                    mHolder.getCheckBox().setVisibility(View.GONE);
                    mHolder.getCheckBox().setChecked(userDetails.isChecked());

                }
                // The bottom bar shows only while something is selected; e.g. 3 entries give "3 "
                // followed by the selected string.
                if (checkedMap.size() == 0) {
                    rl_bottom_bar.setVisibility(View.GONE);
                } else {
                    rl_bottom_bar.setVisibility(View.VISIBLE);
                    tv_select_count.setText(checkedMap.size() + " " + getString(R.string.selected));
                }
            }
        });

        searchBox = (EditBoxSearch) findViewById(R.id.search);


        FrameLayout fl_addMember = (FrameLayout) findViewById(R.id.fl_Did);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar_transparent);
        // Runs only after list has been looked up, because it installs the adapter on it.
        callDataForList();

        TextView doneCheckbox = (TextView) mToolbar.findViewById(R.id.done);
        doneCheckbox.setVisibility(View.VISIBLE);
        doneCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Done with nothing picked only shows a prompt.
                if (checkedMap.size() > 0) {
                    ConstantProvider.ARRFORGROUPID.clear();

                    View view1 = getCurrentFocus();
                    if (view1 != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(view1.getWindowToken(), 0);
                        }
                    }
                    // Only the first phone of each picked contact is blocked, and contacts with no
                    // phones are skipped; for a popup pick that first phone is the chosen number.
                    for (Map.Entry<Integer, UserDetails> entry1 : checkedMap.entrySet()) {
                        UserDetails user = entry1.getValue();

                        if (user.phones.size() > 0) {
                            String phoneId = user.phones.get(0);
                            // The phone's own id is read back and looked up again in phoneMap;
                            // blocking goes ahead only if that id is also a key there.
                            String id = ContactsLoaderDB.phoneMap.get(phoneId).getId();
                            if (ContactsLoaderDB.phoneMap.containsKey(String.valueOf(id))) {
                                Phone phone = ContactsLoaderDB.phoneMap.get(String.valueOf(id));

                                // blockMap is keyed by the phone number text; an existing entry is
                                // updated rather than replaced.
                                if (!ContactsLoaderDB.blockMap.containsKey(phone.getPhone())) {
                                    BlockData blockData = new BlockData();
                                    blockData.setPhone(phone.getPhone());
                                    blockData.setBlock(1);
                                    ContactsLoaderDB.blockMap.put(phone.getPhone(), blockData);
                                } else {
                                    ContactsLoaderDB.blockMap.get(phone.getPhone()).setBlock(1);
                                }
                                // Each block is also written to the database, so it persists
                                // beyond the in-memory map.
                                mydb.insertAndUpdateBlock(phone.getPhone(), 1);
                            }
                        }
                    }
                    Toast.makeText(ContactActivity.this, getString(R.string.blockSucc), Toast.LENGTH_SHORT).show();
                    // onBackPressed also clears checkedMap and the checked flags before finishing.
                    onBackPressed();
                } else {
                    Toast.makeText(ContactActivity.this, getString(R.string.pleaseAtleastMsg), Toast.LENGTH_SHORT).show();
                }

            }
        });
        mToolbar.setNavigationIcon(R.drawable.back_btn);
        mToolbar.setTitle(getString(R.string.contacts));
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View view1 = ContactActivity.this.getCurrentFocus();
                if (view1 != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(view1.getWindowToken(), 0);
                    }
                }
                // The navigation button resets the checked flag on every contact in
                // userDetailsMap, not only on the entries in checkedMap.
                if (ContactsLoaderDB.userDetailsMap != null) {
                    for (Map.Entry<Integer, UserDetails> entry1 : ContactsLoaderDB.userDetailsMap.entrySet()) {
                        UserDetails user = entry1.getValue();
                        user.setChecked(false);
                    }
                }
                ContactActivity.checkedMap.clear();
                finish();
            }
        });

        if (fl_addMember != null) {
            fl_addMember.setOnClickListener(new View.OnClickListener() {
                @Override

                public void onClick(View v) {
                    try {
                        // Opens the system screen for creating a contact;
                        // ActivityNotFoundException is logged when no app handles it.
                        Intent contactAccess = new Intent(android.content.Intent.ACTION_INSERT);
                        contactAccess.setType(ContactsContract.Contacts.CONTENT_TYPE);
                        startActivityForResult(contactAccess, 2);
                    } catch (ActivityNotFoundException e) {
                        Log.i("exception", e.getMessage());
                    }
                }
            });
        }

        searchBox.addTextChangedListener(new TextWatcher() {
            private String searchString;

            // Filters by case-insensitive prefix of the display name, e.g. "jo" keeps "John" and
            // "joan" but not "Ajo"; blank or whitespace-only text restores the full list. Results
            // go into tempMap so taps still resolve to the right contact.
            public void afterTextChanged(Editable editable) {


                tempMap.clear();
                this.searchString = searchBox.getText().toString().trim();
                // Scans the sorted snapshot, so the filtered rows keep name order.
                UserDetails[] arrayForTemp = arr;
                try {
                    if (arrayForTemp.length > 0 && searchString.length() > 0) {
                        for (UserDetails userDetails : arrayForTemp) {
                            if (userDetails.getDisplayName().toLowerCase().startsWith(this.searchString.toLowerCase())) {
                                tempMap.put(userDetails.getId(), userDetails);
                            }
                        }
                        calllistdatashow_method(tempMap);
                    } else {
                        tempMap.putAll(copyContactMap);
                        calllistdatashow_method(copyContactMap);
                    }
                } catch (Exception e) {
                    // A failure while filtering is reported and logged, and the adapter is left as
                    // it was.
                    ApplicationLoader.trackException(e);
                    Log.d("contactActi search", e.getMessage());
                }
            }

            public void beforeTextChanged(CharSequence charSequence, int n, int n2, int n3) {
            }

            public void onTextChanged(CharSequence charSequence, int n, int n2, int n3) {
            }
        });

        if (checkedMap.size() == 0) {
            rl_bottom_bar.setVisibility(View.GONE);
        } else {
            rl_bottom_bar.setVisibility(View.VISIBLE);

        }
        // Tapping the bar opens SelectedForBlock, only while at least one contact is selected.
        rl_bottom_bar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkedMap.size() > 0) {
                    Intent intent = new Intent(ContactActivity.this, SelectedForBlock.class);
                    startActivity(intent);
                }
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Re-syncs the bottom bar and rows with checkedMap, which is static and can change while
     * another screen is on top; does nothing until the adapter exists.
     */
    @Override
    public void onResume() {
        super.onResume();
        doBindService();
        if (contactAdapter != null) {
            if (checkedMap.size() == 0) {
                rl_bottom_bar.setVisibility(View.GONE);
            } else {
                rl_bottom_bar.setVisibility(View.VISIBLE);
                tv_select_count.setText(checkedMap.size() + " " + getString(R.string.selected));
            }
            contactAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Callback from ServiceContact; the rebuild is posted to the UI thread because it replaces the
     * list's adapter, and it drops any active search filter.
     */
    @Override
    public void refreshContact() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ContactActivity.this.callDataForList();
            }
        });

    }

    /**
     * Orders contact ids by their names in base; every id compared must be a key of base, since
     * the looked-up contact is dereferenced.
     */
    class SortByValue implements Comparator<Integer> {
        final Map<Integer, UserDetails> base;


        private SortByValue(Map<Integer, UserDetails> base) {
            this.base = base;
        }

        public int compare(Integer a, Integer b) {
            UserDetails modelA = base.get(a);
            UserDetails modelB = base.get(b);
            int byName = modelA.getDisplayName().trim().compareToIgnoreCase(modelB.getDisplayName().trim());
            // Example: ids 3 and 7 named " Ann" and "ann" compare equal by name, so 3 comes before
            // 7.
            return byName != 0 ? byName : a.compareTo(b);
        }
    }
}
