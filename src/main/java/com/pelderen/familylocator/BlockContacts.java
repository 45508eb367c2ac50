/*
 * Shows the stored blocked numbers, or in spam mode the numbers marked as spam, and lets the user
 * search them, select several and remove the block or spam mark. onCreate reads the mode from the
 * "actAction" extra and wires the views. Then callDataForList loads rows from DBHelper, matches
 * each number to a cached Phone, sorts the rows by display name and hands the map to a
 * BlockContactAdapter. The selection lives in the static checkedPhnMap and in each Phone's checked
 * flag; the item, select-all and back handlers keep the two in step. The unblock button splits the
 * selection and runs SetUnSpam, while GetSpam pulls spam data from the server; both share pDialog
 * and end by reloading the list.
 */
package com.pelderen.familylocator;

import DataTypes.BlockData;

import adapters.BlockContactAdapter;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import velveVik.ContactLoader;
import velveVik.ContactsLoaderDB;
import velveVik.Phone;
import velveVik.UserDetails;

import database.DBHelper;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.ApplicationLoader;
import utils.ConnectionDetector;
import utils.ConstantProvider;
import utils.EditBoxSearch;
import utils.UtilsFunctions;
import utils.UtilsMethod;

public class BlockContacts extends AppCompatActivity
{
    /**
     * Full list for the current mode, keyed by phone id and ordered by display name.
     * callDataForList rebuilds and reassigns it, so it is not final. Select-all and the "all
     * selected" checks compare against its size, not against the filtered list.
     */
    private Map<Integer, Phone> copyBlkContactMap = new LinkedHashMap<>();
    /**
     * Selected phones keyed by phone id. It is static, so the selection outlives a single
     * instance; onCreate clears it on start, and a successful SetUnSpam clears it. Its entries are
     * the same Phone objects as the list, so their checked flags must agree with membership here.
     */
    public static final Map<Integer, Phone> checkedPhnMap = new LinkedHashMap<>();
    /**
     * Entries currently shown, in display order. onItemClick turns a list position into a Phone by
     * indexing its values, so it must always mirror the map the adapter was built from.
     */
    private final Map<Integer, Phone> tempBlkMap = new LinkedHashMap<>();
    private String strActivityAction;
    private RelativeLayout rl_nodata;
    private RelativeLayout rlBottomBar;
    private TextView txtSelectedCount;
    private EditBoxSearch srchBlkContact;
    private ListView list_blk_his;
    private CheckBox chkAll;
    private BlockContactAdapter blkContactAdapter;
    private DBHelper mydb;
    private ProgressDialog pDialog;
    private SharedPreferences pref;
    /**
     * Filled by callDataForList, and empty when it finds no rows. If the search text changes while it is null,
     * the exception is caught and tracked in afterTextChanged.
     */
    private Phone[] arr;
    private ImageView imageView;

    /**
     * Clears the checked flag on every selected Phone before emptying the selection. The flags
     * live on objects shared through ContactsLoaderDB.mapByPhone, so they would otherwise stay set
     * after this screen closes.
     */
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();

        for (Map.Entry<Integer, Phone> entry : checkedPhnMap.entrySet())
        {
            entry.getValue().setPhnChecked(false);
        }
        checkedPhnMap.clear();
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blockcontacts);

        mydb = DBHelper.getInstance(this);
        pref = ApplicationLoader.applicationContext.getSharedPreferences("TrackerConfiq", 0);

        // Reloads the contact caches from the database when the row counts differ from the sizes
        // of the in-memory maps. callDataForList and the search both read those maps.
        if (mydb.getUserDetailsCount() != ContactsLoaderDB.userDetailsMap.size() ||
                mydb.getUserPhoneCount() != ContactsLoaderDB.phoneMap.size())
        {
            ContactLoader.loadFrmDB(this);
            ContactLoader.loadUserDataMap();
        }
        // Reloads the shared list data if any one of these collections is empty.
        if (ConstantProvider.addressMap.isEmpty() ||
                ConstantProvider.bussinessMap.isEmpty() ||
                ConstantProvider.arrBuss.isEmpty() ||
                ConstantProvider.categoryMap.isEmpty() ||
                ConstantProvider.subCategoryMap.isEmpty())
        {
            ContactLoader.callDataForList();
        }
        // Drops any selection left in the static map by an earlier instance of this screen.
        checkedPhnMap.clear();
        // The intent must carry this extra. "blockContacts" selects block mode; any other value
        // selects spam mode, for the title, the button text, the database query and the update
        // link.
        strActivityAction = getIntent().getStringExtra("actAction");

        rl_nodata = (RelativeLayout) findViewById(R.id.rl_nodata);
        srchBlkContact = (EditBoxSearch) findViewById(R.id.ed_search);
        list_blk_his = (ListView) findViewById(R.id.lv_blk);
        chkAll = (CheckBox) findViewById(R.id.check_box);
        rlBottomBar = (RelativeLayout) findViewById(R.id.rl_bottom_bar);
        txtSelectedCount = (TextView) findViewById(R.id.tv_select_count);
        Button btnUnBlock = (Button) findViewById(R.id.btn_unblock);
        imageView = (ImageView) findViewById(R.id.imageView);

        // Hides the soft keyboard if a view already has focus when the screen is built.
        View view = this.getCurrentFocus();
        if (view != null)
        {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null)
            {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }

        if (checkedPhnMap.size() == 0)
            rlBottomBar.setVisibility(View.GONE);

        btnUnBlock.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Numbers the user marked as spam themselves (spamOwn == 1) go to spamSet and need
                // a server call; the rest go to blockSet and are only changed locally. A selected
                // number with no blockMap entry is skipped, so SetUnSpam can rely on finding every
                // number it gets in blockMap.
                Set<String> spamSet = new HashSet<>();
                Set<String> blockSet = new HashSet<>();
                for (Map.Entry<Integer, Phone> entry : checkedPhnMap.entrySet())
                {
                    Phone ph = entry.getValue();
                    if (ContactsLoaderDB.blockMap.containsKey(ph.getPhone()))
                    {
                        if (ContactsLoaderDB.blockMap.get(ph.getPhone()).getSpamOwn() == 1)
                        {
                            spamSet.add(ph.getPhone());
                        }
                        else
                        {
                            blockSet.add(ph.getPhone());
                        }
                    }
                }

                // Nothing is sent unless a user id is stored in preferences; with no uid the tap
                // does nothing.
                if (!pref.getString("uid", "").isEmpty())
                {
                    new SetUnSpam(blockSet, spamSet, ApplicationLoader.getLink() + "user/unspam").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }

            }
        });

        chkAll.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Select-all works on the full list, not only the filtered rows. Checking it puts
                // every phone into checkedPhnMap; unchecking empties it. In both cases the flag is
                // also set on the matching entry in tempBlkMap so the visible rows agree.
                if (chkAll.isChecked())
                {
                    checkedPhnMap.putAll(copyBlkContactMap);
                    for (Map.Entry<Integer, Phone> entry : copyBlkContactMap.entrySet())
                    {
                        entry.getValue().setPhnChecked(true);
                        Phone shown = tempBlkMap.get(entry.getKey());
                        if (shown != null)
                            shown.setPhnChecked(true);
                    }
                }
                else
                {
                    checkedPhnMap.clear();
                    for (Map.Entry<Integer, Phone> entry : copyBlkContactMap.entrySet())
                    {
                        entry.getValue().setPhnChecked(false);
                        Phone shown = tempBlkMap.get(entry.getKey());
                        if (shown != null)
                            shown.setPhnChecked(false);
                    }
                }

                // The bottom bar shows only while something is selected and displays the count,
                // for example "3 selected".
                if (checkedPhnMap.size() == 0)
                    rlBottomBar.setVisibility(View.GONE);
                else
                {
                    rlBottomBar.setVisibility(View.VISIBLE);
                    txtSelectedCount.setText(checkedPhnMap.size() + " " + getString(R.string.selected));
                }
                if (blkContactAdapter != null)
                    blkContactAdapter.notifyDataSetChanged();

            }
        });


        list_blk_his.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
            {
                // Position i indexes the values of tempBlkMap in insertion order. This matches the
                // adapter's order because the adapter is always built from a map with the same
                // content and order as tempBlkMap.
                Phone phone = (Phone) tempBlkMap.values().toArray()[i];

                phone.setPhnChecked(!phone.isChecked());

                BlockContactAdapter.ViewHolder viewHolder;

                // The row's checkbox is made visible only while the row is selected, so unselected
                // rows show no box at all.
                if (phone.isChecked())
                {
                    checkedPhnMap.put(Integer.valueOf(phone.getId()), phone);
                    viewHolder = ((BlockContactAdapter.ViewHolder) view.getTag());
                    viewHolder.getCheckBox().setVisibility(View.VISIBLE);
                }
                else
                {
                    checkedPhnMap.remove(Integer.valueOf(phone.getId()));
                    viewHolder = ((BlockContactAdapter.ViewHolder) view.getTag());
                    viewHolder.getCheckBox().setVisibility(View.GONE);
                }
                viewHolder.getCheckBox().setChecked(phone.isChecked());

                if (checkedPhnMap.size() == 0)
                    rlBottomBar.setVisibility(View.GONE);
                else
                {
                    rlBottomBar.setVisibility(View.VISIBLE);
                    txtSelectedCount.setText(checkedPhnMap.size() + " " + getString(R.string.selected));
                }
                // Select-all is ticked only when every phone in the full list is selected. With a
                // filter active, selecting every visible row leaves it unticked unless the filter
                // shows the whole list.
                if (checkedPhnMap.size() == copyBlkContactMap.size())
                {
                    chkAll.setChecked(true);
                }
                else
                {
                    chkAll.setChecked(false);
                }
            }
        });

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_transparent);
        toolbar.setNavigationIcon(R.drawable.back_btn);
        TextView txtUpdate = (TextView) toolbar.findViewById(R.id.update);

        // Only spam mode shows the update action that runs GetSpam.
        if (strActivityAction.equals("blockContacts"))
        {
            toolbar.setTitle(getString(R.string.blockedContacts));
            btnUnBlock.setText(getString(R.string.unBlock));
            txtUpdate.setVisibility(View.GONE);
        }
        else
        {
            toolbar.setTitle(getString(R.string.manageSpam));
            btnUnBlock.setText(getString(R.string.removeSpam));
            txtUpdate.setVisibility(View.VISIBLE);
        }

        txtUpdate.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // GetSpam needs both a connection and a stored uid. Offline, a popup explains why;
                // with no uid, the tap does nothing.
                if (ConnectionDetector.isOnline())
                {
                    if (!pref.getString("uid", "").isEmpty())
                    {
                        new GetSpam().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
                else
                {
                    UtilsFunctions.popup(BlockContacts.this, getResources().getString(R.string.no_internet));
                }

            }
        });

        // On API 21 and up, content is laid out behind the status bar.
        if (Build.VERSION.SDK_INT >= 21)
        {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        setSupportActionBar(toolbar);

        srchBlkContact.addTextChangedListener(new TextWatcher()
        {
            private String searchString;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Each keystroke rebuilds tempBlkMap from arr and replaces the adapter. Checked
                // flags survive because they are stored on the Phone objects themselves.
                tempBlkMap.clear();

                searchString = srchBlkContact.getText().toString().trim();
                try
                {
                    if (arr.length > 0 && searchString.length() > 0)
                    {
                        for (Phone phone : arr)
                        {
                            // Matches by prefix of "first last", ignoring case. For example, "jo"
                            // matches "John Smith" but not "Mary Jones", because the surname is
                            // never matched alone.
                            if ((phone.getFirstName() + " " + phone.getLastName()).toLowerCase().startsWith(searchString.toLowerCase()))
                            {
                                tempBlkMap.put(Integer.valueOf(phone.getId()), phone);
                            }
                            else if (ContactsLoaderDB.userDetailsMap.containsKey(phone.getUserId()))
                            {
                                UserDetails userDetails = ContactsLoaderDB.userDetailsMap.get(phone.getUserId());
                                if (!userDetails.getLocalContactId().isEmpty() && !userDetails.getDisplayName().isEmpty() && userDetails.getDisplayName().toLowerCase().startsWith(searchString.toLowerCase()))
                                {
                                    tempBlkMap.put(Integer.valueOf(phone.getId()), phone);
                                }
                            }
                        }
                        calllistshow_method(tempBlkMap);
                    }
                    else
                    {
                        // An empty search, or an empty list, restores the full list in sorted
                        // order.
                        tempBlkMap.putAll(copyBlkContactMap);
                        calllistshow_method(copyBlkContactMap);
                    }
                }
                catch (Exception e)
                {
                    ApplicationLoader.trackException(e);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }
        });


        // This must run after strActivityAction is read and the views are found, because
        // callDataForList reads the mode and writes to list_blk_his, rl_nodata and imageView.
        callDataForList();
        // The empty-state view is hidden here only when rows were loaded; callDataForList shows it
        // itself when the query returns nothing.
        if (copyBlkContactMap.size() == 0)
        {
            rl_nodata.setVisibility(View.VISIBLE);
            imageView.setBackgroundResource(R.drawable.no_blocked_calls);
        }
        else
            rl_nodata.setVisibility(View.GONE);


        // Tapping the bar opens SelectedForUnBlock only in block mode and only when something is
        // selected. In spam mode a tap on the bar does nothing.
        rlBottomBar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (strActivityAction.equals("blockContacts") && checkedPhnMap.size() > 0)
                {
                    Intent intentUnBlock = new Intent(BlockContacts.this, SelectedForUnBlock.class);
                    startActivity(intentUnBlock);
                }
            }
        });
    }

    /**
     * Rebuilds copyBlkContactMap, tempBlkMap and arr from the database for the current mode, then
     * attaches a new adapter. Each row's phone number is looked up in ContactsLoaderDB.mapByPhone;
     * a number with no cached Phone is skipped, so the list can hold fewer items than the cursor.
     */
    private void callDataForList()
    {
        copyBlkContactMap.clear();
        tempBlkMap.clear();

        // Holds phone id to display name for the rows kept so far; it is used only as the sort
        // key.
        Map<Integer, String> sortMap = new LinkedHashMap<>();
        Cursor cursor;

        if (strActivityAction.equals("blockContacts"))
        {
            cursor = mydb.getBlockedContacts();
        }
        else
        {
            cursor = mydb.getSpamedContacts();
        }

        if (cursor != null && cursor.getCount() > 0)
        {
            while (cursor.moveToNext())
            {
                String number = cursor.getString(cursor.getColumnIndex("phone"));
                String fullName = cursor.getString(cursor.getColumnIndex("name"));
                Phone phone = ContactsLoaderDB.mapByPhone.get(number);
                if (phone == null)
                    continue;

                // Resets the shared Phone's checked flag, so a selection left over from elsewhere
                // does not show as selected.
                phone.setPhnChecked(false);
                String name;
                // The name is chosen in this order: the linked user's display name, if it has a
                // local contact id and a non-empty display name; otherwise the trimmed "first
                // last"; if that is empty, the cursor's name column; and failing that, the raw
                // number.
                if (ContactsLoaderDB.userDetailsMap.containsKey(phone.getUserId()))
                {
                    UserDetails userDetails = ContactsLoaderDB.userDetailsMap.get(phone.getUserId());
                    if (!userDetails.getLocalContactId().isEmpty() && !userDetails.getDisplayName().isEmpty())
                        name = userDetails.getDisplayName();
                    else
                        name = (phone.getFirstName().trim() + " " + phone.getLastName().trim()).trim();
                }
                else
                {
                    name = (phone.getFirstName().trim() + " " + phone.getLastName().trim()).trim();
                }
                if (name == null || name.isEmpty())
                {
                    if (fullName != null && !fullName.isEmpty())
                        name = fullName;
                    else
                        name = phone.getPhone();
                }
                copyBlkContactMap.put(Integer.valueOf(phone.getId()), phone);
                sortMap.put(Integer.valueOf(phone.getId()), name);
            }

            // Orders rows by name with String.compareTo, which is case-sensitive: "bob", "Alice"
            // and "Carl" sort as "Alice", "Carl", "bob".
            Map<Integer, String> map = sortByValue(sortMap);
            Map<Integer, Phone> tempMap = new LinkedHashMap<>();
            for (Map.Entry<Integer, String> entry : map.entrySet())
            {
                tempMap.put(entry.getKey(), copyBlkContactMap.get(entry.getKey()));
            }
            // Reassigned rather than refilled, so the sorted order becomes the map's insertion
            // order that tempBlkMap and the adapter copy.
            copyBlkContactMap = tempMap;

            // arr is the snapshot that the search filters, so it must be rebuilt after every
            // reload.
            arr = new Phone[copyBlkContactMap.values().size()];
            copyBlkContactMap.values().toArray(arr);

            tempBlkMap.putAll(copyBlkContactMap);

            calllistshow_method(copyBlkContactMap);
        }
        else
        {
            rl_nodata.setVisibility(View.VISIBLE);
            imageView.setBackgroundResource(R.drawable.no_blocked_calls);
            // An empty array rather than null, so a later search takes the show-everything branch
            // instead of throwing.
            arr = new Phone[0];
            calllistshow_method(copyBlkContactMap);
        }
        if (cursor != null)
            cursor.close();
    }

    /**
     * Builds a fresh adapter for the given map each time, rather than updating the old one.
     */
    private void calllistshow_method(Map<Integer, Phone> map)
    {
        blkContactAdapter = new BlockContactAdapter(this, map);
        list_blk_his.setAdapter(blkContactAdapter);
    }

    /**
     * Returns a LinkedHashMap whose iteration order is the entries sorted by value in ascending
     * natural order. Values must be Comparable. Collections.sort is stable, so equal names keep
     * the order in which the cursor returned them.
     */
    private static <K, V> Map<K, V> sortByValue(Map<K, V> map)
    {
        List<Map.Entry<K, V>> list = new LinkedList<>(map.entrySet());
        Collections.sort(list, new Comparator<Object>()
        {
            @SuppressWarnings("unchecked")
            @Override
            public int compare(Object o1, Object o2)
            {
                return ((Comparable<V>) ((Map.Entry<K, V>) (o1)).getValue()).compareTo(((Map.Entry<K, V>) (o2)).getValue());
            }
        });

        Map<K, V> result = new LinkedHashMap<>();
        for (Map.Entry<K, V> entry : list)
        {
            result.put(entry.getKey(), entry.getValue());
        }
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        int id = item.getItemId();
        // The toolbar back arrow only finishes the screen. Unlike onBackPressed it leaves flags
        // and selection alone; onCreate and callDataForList reset them the next time the screen
        // opens.
        if (id == android.R.id.home)
        {
            finish();
        }

        return super.onOptionsItemSelected(item);

    }

    @Override
    protected void onResume()
    {
        super.onResume();

        if (blkContactAdapter != null)
        {
            if (checkedPhnMap.size() == 0) 
            {
                chkAll.setChecked(false);
                rlBottomBar.setVisibility(View.GONE);
            }
            else
            {
                rlBottomBar.setVisibility(View.VISIBLE);
                txtSelectedCount.setText(checkedPhnMap.size() + " " + getString(R.string.selected));
            }
            chkAll.setChecked((checkedPhnMap.size() == copyBlkContactMap.size()));
            blkContactAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Spam-mode refresh. It shows a blocking progress dialog, asks MainActivity.getSpamCount to
     * fetch spam data on a worker thread, and then reloads the list from the database on the main
     * thread.
     */
    private class GetSpam extends AsyncTask
    {
        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        @Override
        protected Object doInBackground(Object[] optionalParam)
        {
            return fetchSpamCount();
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected String fetchSpamCount(String... params)
        {
            SharedPreferences pref = ApplicationLoader.applicationContext.getSharedPreferences("TrackerConfiq", 0);

            // The stored preferences are passed along with the "contact/spam" link; this method
            // always returns null, so onPostExecute gets no response text.
            MainActivity.getSpamCount(ApplicationLoader.getLink() + "contact/spam", pref);
            return null;
        }

        @Override
        protected void onPostExecute(Object res)
        {
            refreshAfterSpamFetch((String) res);
        }

        /**
         * The argument is not read; the refresh reloads everything from the database.
         * onPostExecute already runs on the main thread, so runOnUiThread runs the block at once.
         */
        protected void refreshAfterSpamFetch(String JsonResponse)
        {
            try
            {
                if (pDialog != null && pDialog.isShowing())
                {
                    pDialog.dismiss();
                }

                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The search is cleared before callDataForList so that the next text
                        // change does not filter against the old arr.
                        srchBlkContact.setText("");
                        rlBottomBar.setVisibility(View.GONE);
                        if (chkAll.isChecked())
                            chkAll.setChecked(false);
                        srchBlkContact.setText("");
                        callDataForList();
                    }
                });

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute()
        {
            try
            {
                // pDialog is shared with SetUnSpam; whichever task starts last owns the field, and
                // each dismisses whatever dialog it holds.
                pDialog = new ProgressDialog(BlockContacts.this, R.style.MyAppDialog);
                pDialog.setIndeterminate(true);
                pDialog.setCancelable(false);
                pDialog.setMessage(BlockContacts.this.getString(R.string.updateSpamList));
                pDialog.show();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            super.onPreExecute();
        }
    }

    /**
     * Removes the block or spam mark from the selected numbers. Own-spam numbers need a successful
     * POST before anything local changes. When there are none, block-only numbers are changed
     * locally with no network call.
     */
    private class SetUnSpam extends AsyncTask
    {
        private final Set<String> phoneSetSpam;
        private final String url;
        private final Set<String> phoneSetBlock;

        /**
         * phoneSetBlock holds block-only numbers and phoneSetSpam holds own-spam numbers. Every
         * number was in ContactsLoaderDB.blockMap when the sets were built.
         */
        private SetUnSpam(Set<String> phoneSetBlock,Set<String> phoneSetSpam, String url)
        {
            this.phoneSetBlock = phoneSetBlock;
            this.phoneSetSpam = phoneSetSpam;
            this.url = url;
        }

        @TargetApi(9)
        @Override
        protected Object doInBackground(Object[] params)
        {
            return submitUnSpam();
        }

        @TargetApi(9)
        protected String submitUnSpam(String... params)
        {
            try
            {
                SharedPreferences pref = ApplicationLoader.applicationContext.getSharedPreferences("TrackerConfiq", 0);

                // With spam numbers present, block numbers are changed only after the server
                // returns 200. If the request fails, neither set is changed locally.
                if (phoneSetSpam.size() > 0)
                {
                    // The request body is {"phones": [...]}, with the user's appId and uid sent as
                    // headers for the server to identify the caller.
                    JSONObject obj = new JSONObject();
                    obj.put("phones", new JSONArray(phoneSetSpam));
                    String jsonString = obj.toString();
                    new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS);
                    OkHttpClient client = new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS).writeTimeout(120, TimeUnit.SECONDS).readTimeout(120, TimeUnit.SECONDS).build();

                    RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonString);
                    Request request = new Request.Builder()
                            .url(url)
                            .addHeader("Content-Type", "application/json")
                            .addHeader("appId", pref.getString("appId", ""))
                            .addHeader("uid", pref.getString("uid", ""))
                            .post(body)
                            .build();
                    Response response = client.newCall(request).execute();

                    if (response != null && response.code() == 200)
                    {
                        for (String phone : phoneSetSpam)
                        {
                            if (ContactsLoaderDB.mapByPhone.containsKey(phone))
                            {
                                Phone phone1 = ContactsLoaderDB.mapByPhone.get(phone);
                                // Clears the checked flag on the linked user details, when the
                                // number belongs to a known user.
                                if (ContactsLoaderDB.userDetailsMap.containsKey(phone1.getUserId()))
                                {
                                    UserDetails userDetails = ContactsLoaderDB.userDetailsMap.get(phone1.getUserId());
                                    userDetails.setChecked(false);
                                }
                            }
                            BlockData blockData = ContactsLoaderDB.blockMap.get(phone);
                            // Lowers the spam count by one without going below zero: 3 becomes 2,
                            // while 0 stays 0. Block, isSpam and spamOwn are all reset, and the
                            // same values are written to the database so cache and storage agree.
                            long cnt = 0;

                            if (blockData.getSpamCount() != 0)
                                cnt = blockData.getSpamCount() - 1;

                            blockData.setBlock(0);
                            blockData.setSpamCount(cnt);
                            blockData.setIsSpam(0);
                            blockData.setSpamOwn(0);

                            mydb.insertAndUpdateSpamAndBlock(phone, 0, cnt, 0, 0);
                        }

                        for (String phone : phoneSetBlock)
                        {
                            if (ContactsLoaderDB.mapByPhone.containsKey(phone))
                            {
                                Phone phone1 = ContactsLoaderDB.mapByPhone.get(phone);
                                if (ContactsLoaderDB.userDetailsMap.containsKey(phone1.getUserId()))
                                {
                                    UserDetails userDetails = ContactsLoaderDB.userDetailsMap.get(phone1.getUserId());
                                    userDetails.setChecked(false);
                                }
                            }

                            BlockData blockData = ContactsLoaderDB.blockMap.get(phone);
                            // A block-only number only loses its block flag; its spam count and
                            // flags are left unchanged.
                            blockData.setBlock(0);

                            mydb.insertAndUpdateBlock(phone, 0);
                        }

                        // The selection is emptied on this worker thread, before the main-thread
                        // reload below rebuilds the list.
                        checkedPhnMap.clear();

                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                Toast.makeText(BlockContacts.this, getString(R.string.unblockSucc), Toast.LENGTH_SHORT).show();
                                // The search is cleared before reloading so the new list is not
                                // filtered against the old arr.
                                srchBlkContact.setText("");
                                callDataForList();
                                rlBottomBar.setVisibility(View.GONE);
                                if (chkAll.isChecked())
                                    chkAll.setChecked(false);
                            }
                        });
                    }
                    else if
                            (response != null && response.code() == 401)
                    {
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                UtilsMethod.goLoginScreen(BlockContacts.this);
                            }
                        });
                    }
                    else if
                            (response != null && response.code() == 400)
                    {
                        try
                        {
                            runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    Toast.makeText(BlockContacts.this, getString(R.string.requestFailedPleaseTryAgain), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        catch (Exception e)
                        {
                            ApplicationLoader.trackException(e);
                            e.printStackTrace();
                        }
                    }
                    else
                    {
                        try
                        {
                            runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    Toast.makeText(BlockContacts.this, getString(R.string.requestFailedPleaseTryAgain), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        catch (Exception e)
                        {
                            ApplicationLoader.trackException(e);
                            e.printStackTrace();
                        }
                    }

                    // The response is closed on every status code; an exception thrown before this
                    // point is only tracked by the outer catch.
                    if (response != null)
                        response.close();
                }
                else
                {
                    // No own-spam numbers, so no request is needed; the block-only numbers are
                    // cleared in the cache and the database right away.
                    for (String phone : phoneSetBlock)
                    {
                        if (ContactsLoaderDB.mapByPhone.containsKey(phone))
                        {
                            Phone phone1 = ContactsLoaderDB.mapByPhone.get(phone);
                            if (ContactsLoaderDB.userDetailsMap.containsKey(phone1.getUserId()))
                            {
                                UserDetails userDetails = ContactsLoaderDB.userDetailsMap.get(phone1.getUserId());
                                userDetails.setChecked(false);
                            }
                        }

                        BlockData blockData = ContactsLoaderDB.blockMap.get(phone);
                        blockData.setBlock(0);

                        mydb.insertAndUpdateBlock(phone, 0);
                    }

                    checkedPhnMap.clear();

                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            Toast.makeText(BlockContacts.this, getString(R.string.unblockSucc), Toast.LENGTH_SHORT).show();
                            srchBlkContact.setText("");
                            callDataForList();
                            rlBottomBar.setVisibility(View.GONE);
                            if (chkAll.isChecked())
                                chkAll.setChecked(false);
                        }
                    });
                }
            }
            catch (Exception e)
            {
                // Any failure, including a network error or a missing blockMap entry, is tracked
                // and ends the task with no local changes beyond those already made.
                ApplicationLoader.trackException(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object res)
        {
            hideProgressDialog((String) res);
        }

        /**
         * Called from onPostExecute on the main thread. It only dismisses the shared progress
         * dialog; the list reload is posted separately from the background work.
         */
        protected void hideProgressDialog(String message)
        {
            try
            {
                if (pDialog != null && pDialog.isShowing())
                {
                    pDialog.dismiss();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute()
        {
            try
            {
                // Shows the "please wait" dialog before the background work starts; it is not
                // cancelable, so the user cannot start a second request until it is dismissed.
                pDialog = new ProgressDialog(BlockContacts.this, R.style.MyAppDialog);
                pDialog.setIndeterminate(true);
                pDialog.setCancelable(false);
                pDialog.setMessage(BlockContacts.this.getString(R.string.pleaseWait));
                pDialog.show();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            super.onPreExecute();
        }
    }

}
