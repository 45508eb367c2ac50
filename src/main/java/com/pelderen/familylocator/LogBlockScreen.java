/*
 * Shows the device call log, or only blocked log entries when started with the "blockHistory"
 * extra set to true, and lets the user block a caller or report it as spam. onCreate refreshes the
 * shared contact caches in ContactLoader and ContactsLoaderDB when they are out of step with the
 * database, then builds the list with callDataForList. In log mode, tapping a row puts that number
 * into arrFetchBlock and opens showBlockChkPop. The popup's Block button writes the block straight
 * to ContactsLoaderDB.blockMap and DBHelper. Its Spam button either reports the numbers to the
 * server through SetSpam and postHandler or falls back to blockOnly, and each path updates the
 * in-memory map and the database together.
 */
package com.pelderen.familylocator;

import DataTypes.BlockData;
import DataTypes.FetchLog;
import DataTypes.FetchUserDetailBlock;
import DataTypes.LogDetails;

import adapters.AdapterPopup;
import adapters.LogAdapter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import velveVik.ContactLoader;
import velveVik.ContactsLoaderDB;

import database.DBHelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import utils.ApplicationLoader;
import utils.ConnectionDetector;
import utils.ConstantProvider;
import utils.UtilsFunctions;
import utils.UtilsMethod;

@SuppressLint("ValidFragment")
public class LogBlockScreen extends AppCompatActivity {

    /**
     * Singleton database helper fetched in onCreate; callDataForList uses it for the business-name
     * lookups.
     */
    private DBHelper mydb;
    /**
     * Rows in the order the adapter shows them, so a tapped row position indexes straight into
     * this list.
     */
    private ArrayList<FetchLog> arrLog;
    private StickyListHeadersListView listCallLogs;
    private SharedPreferences preferences;
    /**
     * Candidates listed in the block popup; the positions in the popup's selection set index into
     * this list, and it is cleared and refilled with one number on each row tap.
     */
    private ArrayList<FetchUserDetailBlock> arrFetchBlock;
    private Dialog listDialog;
    /**
     * Comes from the intent extra; when true, only log entries with a nonzero block flag are
     * listed and row taps do nothing.
     */
    private boolean isBlockHistory = false;
    /**
     * Empty-state view, shown only when arrLog has no rows after a rebuild.
     */
    private RelativeLayout rl_nodata;
    /**
     * Shared between SetSpam's onPreExecute, which creates it, and onPostExecute, which dismisses
     * it.
     */
    private ProgressDialog progressDialog;

    @SuppressLint("ValidFragment")
    public LogBlockScreen() {
        // Required empty public constructor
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
        setContentView(R.layout.fragment_log_block_screen);
        mydb = DBHelper.getInstance(LogBlockScreen.this);
        // This preferences file supplies appId and uid for the spam request headers, the uid check
        // before sending, and user_phoneNum for the self-number check in the popup.
        preferences = ApplicationLoader.applicationContext.getSharedPreferences("TrackerConfiq", 0);
        arrFetchBlock = new ArrayList<FetchUserDetailBlock>();
        isBlockHistory = getIntent().getBooleanExtra("blockHistory", false);
        rl_nodata = (RelativeLayout) this.findViewById(R.id.rl_nodata);
        {
            // The caches are reloaded when either count differs from the database, so the name and
            // phone lookups in callDataForList read current contacts.
            if (mydb.getUserDetailsCount() != ContactsLoaderDB.userDetailsMap.
                    size() || mydb.getUserPhoneCount() != ContactsLoaderDB.phoneMap.size()) {
                ContactLoader.loadFrmDB(LogBlockScreen.this);
                ContactLoader.loadUserDataMap();
            }
            // The empty branch means nothing is done when all five shared collections already hold
            // data; if any one of them is empty, they are fetched again.
            if (!ConstantProvider.addressMap.isEmpty()
                    && !ConstantProvider.bussinessMap.isEmpty()
                    && !ConstantProvider.arrBuss.isEmpty()
                    && !ConstantProvider.categoryMap.isEmpty()
                    && !ConstantProvider.subCategoryMap.isEmpty()) {

            } else {
                ContactLoader.callDataForList();
            }
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_transparent);
        toolbar.setNavigationIcon(R.drawable.back_btn);
        // The toolbar title follows the mode: block history or call log.
        toolbar.setTitle(getString(isBlockHistory ? R.string.blockHistory : R.string.logHistory));

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The soft keyboard is hidden before finishing so it does not stay on screen after
                // the activity closes.
                View view = LogBlockScreen.this.getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }
                finish();
            }
        });
        TextView tvDone = (TextView) toolbar.findViewById(R.id.done);
        tvDone.setVisibility(View.GONE);

        listCallLogs = (StickyListHeadersListView) findViewById(R.id.listCallLog);
        // The list is built before the click listener is attached, so arrLog exists before any tap
        // can index into it.
        callDataForList();
        listCallLogs.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int id, long position) {
                // Row taps only start a block in log mode; in block-history mode they are ignored.
                if (!isBlockHistory) {
                    String numToBlock = arrLog.get(id).getlPhnNum();

                    boolean canGoNext = true;
                    // A number already in blockMap with a nonzero block flag stops here with a
                    // toast; a number that is absent, or present with block 0, goes on to the
                    // popup.
                    if (ContactsLoaderDB.blockMap.containsKey(numToBlock) && ContactsLoaderDB.blockMap.get(numToBlock).
                            getBlock() != 0) {
                        Toast.makeText(LogBlockScreen.this, getString(R.string.alreadyBlocked), Toast.LENGTH_SHORT).show();
                        canGoNext = false;
                    }
                    if (canGoNext) {
                        // The popup therefore lists exactly one row, at position 0, starting
                        // unchecked.
                        arrFetchBlock.clear();
                        FetchUserDetailBlock objFetchUserDetail = new FetchUserDetailBlock(numToBlock, false, 0);
                        arrFetchBlock.add(objFetchUserDetail);

                        showBlockChkPop();
                    }
                }
            }
        });

    }

    /**
     * Blocks the selected numbers locally without a server call; the Spam button uses this when
     * every selected number is already spam-reported by this user. Each position in sll indexes
     * arrFetchBlock. A number missing from blockMap gets a new entry with block 1, and an existing
     * entry has its flag set to 1. The row is then written to the database, and setNumChk(true)
     * stops the popup from toggling it again.
     */
    private void blockOnly(Set<Integer> sll) {
        DBHelper mydb = DBHelper.getInstance(ApplicationLoader.getContext());
        // The set is copied to an array so it can be walked by index; HashSet order is
        // unspecified, but each position is visited exactly once.
        Integer[] arrPosition = new Integer[sll.size()];
        sll.toArray(arrPosition);
        for (int k = 0; k < sll.size(); k++) {
            int position = arrPosition[k];
            FetchUserDetailBlock fetchUserDetailBlock = arrFetchBlock.get(position);
            if (!ContactsLoaderDB.blockMap.containsKey(fetchUserDetailBlock.getNum())) {
                BlockData objBlock = new BlockData();
                objBlock.setPhone(fetchUserDetailBlock.getNum());
                objBlock.setBlock(1);
                ContactsLoaderDB.blockMap.put(fetchUserDetailBlock.getNum(), objBlock);
            } else {
                BlockData objBlock = ContactsLoaderDB.blockMap.get(fetchUserDetailBlock.getNum());
                objBlock.setBlock(1);
            }
            mydb.insertAndUpdateBlock(fetchUserDetailBlock.getNum(), 1);//num,block
            fetchUserDetailBlock.setNumChk(true);
        }
        // A single success toast is shown after the whole loop, not one per number.
        Toast.makeText(LogBlockScreen.this, getString(R.string.blockSucc), Toast.LENGTH_SHORT).show();

    }

    /**
     * Rebuilds arrLog from ContactLoader.loadLogs, newest first, fills in each entry's display
     * data from the cached phone, user and image maps, and attaches a new LogAdapter.
     */
    private void callDataForList() {
        arrLog = new ArrayList<FetchLog>();
        Map<Integer, LogDetails> mapLog = ContactLoader.loadLogs(this);
        SortByValue bvc = new SortByValue(mapLog);
        // SortByValue looks up each key in mapLog, so mapLog must already hold every key before
        // putAll runs.
        Map<Integer, LogDetails> sorted_map = new TreeMap<Integer, LogDetails>(bvc);

        sorted_map.putAll(mapLog);
        for (Map.Entry<Integer, LogDetails> entry : sorted_map.entrySet()) {
            FetchLog objFetchLog;
            String lName = "";
            // This default colour code is kept when the phone ID or its user is not in the caches.
            String lcolor = "9ccc65";
            LogDetails objLog = entry.getValue();
            int logId = objLog.getLogId();
            int phoneId = objLog.getPhoneId();
            // History mode drops every entry whose block flag is 0.
            if (isBlockHistory && objLog.getIsBlock() == 0) {
                continue;
            }
            String lPhnNum = "", lphoneID = "";
            int isBlock = objLog.getIsBlock();
            boolean isNumOnly = true;
            boolean isBusiness = false;
            boolean imgFlag = true;
            int bId = 0, clId = 0;
            String area = "";
            String provider = "";
            int userId = 0;
            Bitmap avtar = null;
            // phoneMap is keyed by the phone ID as a string; a log whose ID is missing keeps an
            // empty name and number.
            if (ContactsLoaderDB.phoneMap.containsKey(String.valueOf(phoneId))) {
                userId = ContactsLoaderDB.phoneMap.get(String.valueOf(phoneId)).getUserId();
                String phone = ContactsLoaderDB.phoneMap.get(String.valueOf(phoneId)).getPhone();
                if (ContactsLoaderDB.userDetailsMap.containsKey(userId)) {
                    lcolor = ContactsLoaderDB.userDetailsMap.get(userId).getColorCode();
                    lName = ContactsLoaderDB.userDetailsMap.get(userId).getDisplayName();
                    // Names are tried in order: the user's display name, then the phone record's
                    // first and last name joined and trimmed (for example "Ann" and "" give
                    // "Ann"), then a business name from the database, and finally the raw number.
                    if (lName == null || lName.trim().isEmpty()) {
                        lName = (ContactsLoaderDB.phoneMap.get(String.valueOf(phoneId)).getFirstName() + " " +
                                ContactsLoaderDB.phoneMap.get(String.valueOf(phoneId)).getLastName()).trim();
                        if (lName == null || lName.trim().isEmpty()) {
                            // fall back to a business name registered for this phone
                            Cursor c = mydb.getBussIdByphone(phone);
                            // Only the first matching row is used; its b_id picks the business
                            // whose b_name becomes the label.
                            int requestCount = c.getCount();
                            if (requestCount > 0) {
                                c.moveToFirst();
                                bId = c.getInt(c.getColumnIndex("b_id"));
                                clId = c.getInt(c.getColumnIndex("bl_id"));
                                Cursor cvn = mydb.getBusinessesById(bId);
                                if (cvn.getCount() > 0) {
                                    cvn.moveToFirst();
                                    if (ContactsLoaderDB.userDetailsMap.containsKey(userId)) {
                                        lcolor = ContactsLoaderDB.userDetailsMap.get(userId).getColorCode();
                                    }
                                    lName = cvn.getString(cvn.getColumnIndex("b_name"));
                                    // isBusiness becomes true only when the business row itself is
                                    // found, not just the phone-to-business link.
                                    isBusiness = true;
                                }
                                // Both cursors are closed on this branch; the else branch closes
                                // the only one it opened.
                                cvn.close();
                                c.close();
                            } else {
                                c.close();
                                lName = ContactsLoaderDB.phoneMap.get(String.valueOf(phoneId)).getPhone();
                                // When the raw number is used as the name, isNumOnly is set to
                                // false.
                                isNumOnly = false;
                            }
                        }
                    }
                }
                String serverID = "";
                // The server ID is the key into imageMap for the avatar, and provider and area are
                // copied for the row.
                if (ContactsLoaderDB.phoneMap.containsKey(String.valueOf(phoneId))) {
                    serverID = ContactsLoaderDB.phoneMap.get(String.valueOf(phoneId)).getServerId();
                    provider = ContactsLoaderDB.phoneMap.get(String.valueOf(phoneId)).getProvider();
                    area = ContactsLoaderDB.phoneMap.get(String.valueOf(phoneId)).getArea();

                }

                // An avatar is set only when the server ID is non-empty and has an image entry;
                // otherwise avtar stays null and imgFlag stays true.
                if (serverID != null && !serverID.isEmpty() && ContactsLoaderDB.imageMap.containsKey(serverID)) {
                    avtar = ContactsLoaderDB.imageMap.get(serverID).getAvatarBitMap();
                    imgFlag = ContactsLoaderDB.imageMap.get(serverID).isImgFlag();
                }
                lPhnNum = ContactsLoaderDB.phoneMap.get(String.valueOf(phoneId)).getPhone();
                lphoneID = String.valueOf(phoneId);

            }
            objFetchLog = new FetchLog(lName, avtar, objLog.getDuration(), objLog.getDateTime(), objLog.getLocation(),
                    objLog.getType(), lPhnNum, lphoneID, isBlock, logId,
                    isNumOnly, isBusiness, bId, clId, lcolor, imgFlag,
                    area, provider);
            arrLog.add(objFetchLog);
        }
        // The empty-state view follows the final row count, which in history mode counts blocked
        // entries only.
        if (arrLog.size() == 0) {
            rl_nodata.setVisibility(View.VISIBLE);
        } else {
            rl_nodata.setVisibility(View.GONE);
        }
        // A new adapter is created on each rebuild rather than refreshing the old one.
        LogAdapter adapterLog = new LogAdapter(this, arrLog, 0, 0, isBlockHistory);
        listCallLogs.setAdapter(adapterLog);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Background task for a spam report: onPreExecute shows a modal progress dialog,
     * doInBackground runs postHandler with the first URL, and onPostExecute dismisses the dialog.
     * phoneSet holds popup positions into arrFetchBlock; phoneNumberSet holds the numbers sent to
     * the server.
     */
    private class SetSpam extends AsyncTask<String, String, String> {
        private final Set<Integer> phoneSet;
        private final Set<String> phoneNumberSet;

        SetSpam(Set<Integer> phoneSet, Set<String> phoneNumberSet) {
            this.phoneSet = phoneSet;
            this.phoneNumberSet = phoneNumberSet;
        }

        @TargetApi(9)
        protected String postSpam(String... urls) {
            // Only the first URL argument is used.
            return postHandler(urls[0], phoneSet, phoneNumberSet);
        }

        protected void dismissProgress(String result) {
            // Exceptions from dismissing are caught and printed, so a failed dismiss does not
            // crash the post-execute step.
            try {

                if ((progressDialog != null) && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @TargetApi(9)
        @Override
        protected String doInBackground(String... urls) {
            // This runs off the UI thread, which is why postHandler sends every UI update through
            // runOnUiThread.
            return postSpam(urls);


        }

        @Override
        protected void onPostExecute(String result) {
            dismissProgress(result);
        }

        @Override
        protected void onPreExecute() {
            try {
                // The dialog cannot be cancelled, so the user stays blocked until onPostExecute
                // dismisses it.
                progressDialog = new ProgressDialog(LogBlockScreen.this, R.style.MyAppDialog);
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
                progressDialog.setMessage(getString(R.string.pleaseWait));
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onPreExecute();

        }
    }

    /**
     * Posts {"phones":[...]} with appId and uid headers, waiting up to 120 seconds each to
     * connect, write and read. On 200 it marks every selected position as blocked and
     * spam-reported by this user, both in blockMap and in the database. On 401 it opens the login
     * screen, and any other code or exception shows a retry toast. It returns an empty string,
     * which the task ignores apart from dismissing its dialog.
     */
    @TargetApi(9)
    private String postHandler(String url, Set<Integer> tresh, Set<String> finalNumberSet) {

        try {
            JSONObject objToSend = new JSONObject();
            // The JSON array is built from a HashSet, so the order of the numbers in the payload
            // is unspecified.
            JSONArray jsonArray = new JSONArray(finalNumberSet);
            objToSend.put("phones", jsonArray);
            String jsonToSend = objToSend.toString();
            new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS);
            OkHttpClient client = new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS).build();
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody body = RequestBody.create(JSON, jsonToSend);
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("appId", preferences.getString("appId", ""))
                    .addHeader("uid", preferences.getString("uid", ""))
                    .post(body)
                    .build();
            // A synchronous call, allowed here because postHandler only runs from SetSpam's
            // background thread.
            Response response = client.newCall(request).execute();
            if (response != null && response.code() == 200) {
                DBHelper mydb = DBHelper.getInstance(ApplicationLoader.getContext());
                Integer[] arrPosition = new Integer[tresh.size()];
                tresh.toArray(arrPosition);
                for (int k = 0; k < tresh.size(); k++) {
                    int position = arrPosition[k];
                    FetchUserDetailBlock fetchUserDetailBlock = arrFetchBlock.get(position);
                    long spamCnt = 0;
                    // A new entry starts at spam count 1 with block, spam and own-spam flags all
                    // set to 1; an existing entry's count goes up by one, so 3 becomes 4, and the
                    // same flags are set.
                    if (!ContactsLoaderDB.blockMap.containsKey(fetchUserDetailBlock.getNum())) {
                        BlockData objBlock = new BlockData();
                        objBlock.setPhone(fetchUserDetailBlock.getNum());
                        objBlock.setBlock(1);
                        objBlock.setSpamCount(1);
                        objBlock.setIsSpam(1);
                        objBlock.setSpamOwn(1);
                        ContactsLoaderDB.blockMap.put(fetchUserDetailBlock.getNum(), objBlock);
                        spamCnt = 1;
                    } else {
                        BlockData objBlock = ContactsLoaderDB.blockMap.get(fetchUserDetailBlock.getNum());
                        spamCnt = objBlock.getSpamCount() + 1;
                        objBlock.setBlock(1);
                        objBlock.setSpamCount(spamCnt);
                        objBlock.setIsSpam(1);
                        objBlock.setSpamOwn(1);
                    }
                    // The same block and spam values, including the new count, are persisted for
                    // the number.
                    mydb.insertAndUpdateSpamAndBlock(fetchUserDetailBlock.getNum(), 1, spamCnt, 1, 1);
                    // Marked rows can no longer be toggled in the popup's item listener.
                    fetchUserDetailBlock.setNumChk(true);
                }
                // Toasts must be posted to the UI thread because this method runs in the
                // background.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        Toast.makeText(LogBlockScreen.this, getString(R.string.blockSucc), Toast.LENGTH_SHORT).show();
                    }
                });
            } else if (response != null && response.code() == 401) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A 401 response sends the user to the login screen instead of showing a
                        // toast.
                        UtilsMethod.goLoginScreen(LogBlockScreen.this);
                    }
                });
            } else if (response != null && response.code() == 400) {
                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(LogBlockScreen.this, getString(R.string.requestFailedPleaseTryAgain), Toast.LENGTH_SHORT).show();
                        }
                    });


                } catch (Exception e) {
                    ApplicationLoader.trackException(e);
                    e.printStackTrace();

                }
            } else {
                {
                    try {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(LogBlockScreen.this, getString(R.string.requestFailedPleaseTryAgain), Toast.LENGTH_SHORT).show();
                            }
                        });


                    } catch (Exception e) {
                        ApplicationLoader.trackException(e);
                        e.printStackTrace();

                    }
                }
            }
            // The response is closed once its status code has been handled.
            if (response != null)
                response.close();
        } catch (Exception e) {
            // Network and JSON errors end here; they are reported to the tracker and shown as a
            // retry toast on the UI thread.
            ApplicationLoader.trackException(e);

            System.out.println("exception" + e.getMessage());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(LogBlockScreen.this, getString(R.string.requestFailedPleaseTryAgain), Toast.LENGTH_SHORT).show();
                }
            });
        }

        return "";

    }

    /**
     * this method shows dailog popup
     */
    private void showBlockChkPop() {
        // Builds the selection dialog over arrFetchBlock; the item listener and both buttons share
        // the sll set of checked positions.
        listDialog = new Dialog(this, R.style.MyAppDialog);
        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView = mInflater.inflate(R.layout.popup_list_user_detail, null, false);

        listDialog.setContentView(convertView);
        listDialog.setCancelable(true);

        ListView lv_usr_detail_popup = (ListView) listDialog.findViewById(R.id.lv_usr_blk_popup);
        TextView tvIdentify = (TextView) listDialog.findViewById(R.id.tv_groupwith);
        TextView tvBlock = (TextView) listDialog.findViewById(R.id.tv_usr_detail_block);
        TextView tv_usr_detail_spam = (TextView) listDialog.findViewById(R.id.tv_usr_detail_spam);

        // Holds list positions, not numbers; it starts empty each time the popup opens.
        final Set<Integer> sll = new HashSet<Integer>();
        tvIdentify.setText(getString(R.string.selectphoneToBlock));
        tvBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DBHelper mydb = DBHelper.getInstance(ApplicationLoader.getContext());
                // With nothing checked, the user gets a toast and the dialog stays open.
                if (sll.size() > 0) {
                    Integer[] arrPosition = new Integer[sll.size()];
                    sll.toArray(arrPosition);
                    for (int k = 0; k < sll.size(); k++) {
                        int position = arrPosition[k];
                        FetchUserDetailBlock fetchUserDetailBlock = arrFetchBlock.get(position);
                        if (!ContactsLoaderDB.blockMap.containsKey(fetchUserDetailBlock.getNum())) {
                            BlockData objBlock = new BlockData();
                            objBlock.setPhone(fetchUserDetailBlock.getNum());
                            objBlock.setBlock(1);
                            ContactsLoaderDB.blockMap.put(fetchUserDetailBlock.getNum(), objBlock);
                        } else {
                            BlockData objBlock = ContactsLoaderDB.blockMap.get(fetchUserDetailBlock.getNum());
                            // The first already-blocked number ends the loop: numbers processed
                            // before it stay saved, the rest are skipped, and the dialog closes.
                            if (objBlock.getBlock() == 1) {
                                Toast.makeText(LogBlockScreen.this, getString(R.string.alreadyBlocked), Toast.LENGTH_SHORT).show();
                                try {
                                    listDialog.dismiss();
                                } catch (Exception e) {
                                }
                                return;
                            }
                            objBlock.setBlock(1);
                        }
                        mydb.insertAndUpdateBlock(fetchUserDetailBlock.getNum(), 1);//num,block
                        fetchUserDetailBlock.setNumChk(true);
                        // This success toast is shown once for each number blocked.
                        Toast.makeText(LogBlockScreen.this, getString(R.string.blockSucc), Toast.LENGTH_SHORT).show();
                    }
                    try {
                        listDialog.dismiss();
                    } catch (Exception e) {
                    }
                } else {
                    Toast.makeText(LogBlockScreen.this, getString(R.string.pleaseAtleastMsg), Toast.LENGTH_SHORT).show();
                }
            }
        });
        tv_usr_detail_spam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sll.size() == 0) {
                    Toast.makeText(LogBlockScreen.this, getString(R.string.pleaseAtleastMsg), Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    // The spam path needs connectivity; offline, a popup message is shown instead.
                    if (ConnectionDetector.isOnline()) {
                        Integer[] arrPosition = new Integer[sll.size()];
                        sll.toArray(arrPosition);
                        Set<String> finalNumberSet = new HashSet<String>();
                        // isFirstTime becomes true if any selected number has no blockMap entry or
                        // has spamOwn 0. For example, with one number already own-reported and one
                        // absent, the server is called for both. Only when every number is
                        // own-reported does it block locally.
                        boolean isFirstTime = false;
                        for (int k = 0; k < sll.size(); k++) {
                            int position = arrPosition[k];
                            FetchUserDetailBlock fetchUserDetailBlock = arrFetchBlock.get(position);
                            // Null or empty numbers are left out of the payload, but their
                            // positions stay in sll, so postHandler still marks them.
                            if (fetchUserDetailBlock.getNum() != null && !fetchUserDetailBlock.getNum().isEmpty()) {
                                finalNumberSet.add(fetchUserDetailBlock.getNum());
                            }
                            if (ContactsLoaderDB.blockMap.containsKey(fetchUserDetailBlock.getNum())) {
                                BlockData objBlock = ContactsLoaderDB.blockMap.get(fetchUserDetailBlock.getNum());
                                if (objBlock.getSpamOwn() == 0) {
                                    isFirstTime = true;
                                }
                            } else {
                                isFirstTime = true;
                            }
                        }
                        if (isFirstTime) {
                            // The server request goes out only when a uid is stored; otherwise
                            // nothing is sent and the dialog just closes.
                            if (!preferences.getString("uid", "").isEmpty()) {
                                SetSpam task = new SetSpam(sll, finalNumberSet);
                                // The thread-pool executor lets this task run alongside other
                                // AsyncTasks; the endpoint is the app link plus "user/spam".
                                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ApplicationLoader.getLink() + "user/spam");
                            }
                        } else {
                            blockOnly(sll);
                        }
                    } else {
                        UtilsFunctions.popup(LogBlockScreen.this, getResources().getString(R.string.no_internet));
                    }
                }

                try {
                    // The dialog closes on every path past the empty-selection check, including
                    // while the request is still running, since progress is shown by SetSpam's own
                    // dialog.
                    listDialog.dismiss();
                } catch (Exception e) {
                }
            }
        });
        AdapterPopup adapterUserDetail = new AdapterPopup(LogBlockScreen.this, arrFetchBlock, true);
        lv_usr_detail_popup.setAdapter(adapterUserDetail);
        lv_usr_detail_popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int id, long position) {
                FetchUserDetailBlock cls = arrFetchBlock.get(id);
                // The user's own registered number cannot be selected.
                if (cls.getNum().compareTo(preferences.getString("user_phoneNum", "")) == 0) {
                    Toast.makeText(LogBlockScreen.this, getString(R.string.thisisyourregistedNumber), Toast.LENGTH_SHORT).show();
                    return;
                }
                CheckBox chk = (CheckBox) view.findViewById(R.id.check_usr_detail);
                // Rows already marked as handled cannot be toggled; for the others, the checkbox
                // and set membership flip together so they stay in step.
                if (!cls.isNumChk()) {
                    chk.setChecked(!chk.isChecked());
                    if (sll.contains(id)) {
                        // id is boxed to an Integer here, so this removes that value from the set.
                        sll.remove(id);
                    } else {
                        sll.add(id);
                    }
                }

            }
        });
        listDialog.show();

    }

    /**
     * this class sort by datetime descending
     */
    class SortByValue implements Comparator<Integer> {
        /**
         * The map the comparator looks keys up in; it must hold every key the TreeMap compares.
         */
        final Map<Integer, LogDetails> base;

        private SortByValue(Map<Integer, LogDetails> base) {
            this.base = base;
        }

        // Note: this comparator imposes orderings that are inconsistent with equals.
        @Override
        public int compare(Integer a, Integer b) {
            LogDetails objA = base.get(a);
            LogDetails objB = base.get(b);
            Long dateTime = objA.getDateTime();
            // B's time is compared against A's, so later times sort first: A at 200 and B at 100
            // gives -1, putting A before B.
            int i = Long.valueOf(objB.getDateTime()).compareTo(dateTime);
            // returning 0 would merge keys
            if (i == 0) {
                return 1;
            } else {
                return i;
            }
        }
    }
}
