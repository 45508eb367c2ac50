/*
 * Shows the device call log as a sticky-header list, newest call first, either for every number or
 * only for one person's phone. onCreate makes sure the shared contact and business caches are
 * loaded, reads the filter from the launching intent, sets up the toolbar and then calls callData.
 * A pull-to-refresh gesture calls callData again after a delay. callData orders the loaded logs
 * with SortByValue and looks up each log's phone id in the cached phone, user, business and image
 * maps to pick a name, colour and avatar. It then hands the resulting FetchLog list to a new
 * LogAdapter.
 */
package com.pelderen.familylocator;

import DataTypes.FetchLog;
import DataTypes.LogDetails;

import adapters.LogAdapter;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.baoyz.widget.PullRefreshLayout;

import velveVik.ContactLoader;
import velveVik.ContactsLoaderDB;
import velveVik.Phone;

import database.DBHelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import utils.ConstantProvider;

public class CallHistoryActivity extends AppCompatActivity {
    private StickyListHeadersListView listCallLogs;
    private DBHelper mydb;
    private List<FetchLog> arrLog;
    /**
     * Filter taken from the intent extra "usrId": 0 shows every log, and any other value limits
     * the list to userPhoneId and shows the toolbar.
     */
    private int userId = 0;
    private final int bussLocationId = 0;
    /**
     * Phone id from the intent extra "phoneId", compared as an integer with each log's phone id
     * when userId is non-zero.
     */
    private String userPhoneId = "";
    /**
     * Read from the "notWant" extra and passed straight to LogAdapter.
     */
    private boolean notWant = false;

    /**
     * get call logs data
     */
    private void callData() {
        // Rebuilt on every call, so a refresh replaces the list rather than appending to it.
        arrLog = new ArrayList<>();
        Map<Integer, LogDetails> logsById = ContactLoader.loadLogs(this);
        // The TreeMap built with this comparator iterates keys newest first; the comparator reads
        // dates from logsById, so the TreeMap must be filled from that same map.
        SortByValue bv = new SortByValue(logsById);
        Map<Integer, LogDetails> sorted_map = new TreeMap<>(bv);
        sorted_map.putAll(logsById);
        for (Map.Entry<Integer, LogDetails> entry : sorted_map.entrySet()) {
            LogDetails object = entry.getValue();
            String name = "";
            // Default colour, kept when no user details are cached for the phone's owner.
            String colorCode = "9ccc65";
            int dbId = object.getLogId();
            int phoneId = object.getPhoneId();
            int isBlock = object.getIsBlock();
            boolean dispName = true, isValidName = false;
            String area = "", provider = "";
            String phone = "";
            String logPhoneId = "";
            int isPrivateAddress = 0;
            int bussId = 0;
            Bitmap avatarBitMap = null;
            boolean imgFlag = true;
            // Logs whose phone id is not in the phone cache keep an empty name, phone and
            // logPhoneId, the default colour and no avatar.
            if (ContactsLoaderDB.phoneMap.containsKey(String.valueOf(phoneId))) {
                // This local userId shadows the field, which is why the filter further down uses
                // this.userId.
                int userId = ContactsLoaderDB.phoneMap.get(String.valueOf(phoneId)).getUserId();
                phone = ContactsLoaderDB.phoneMap.get(String.valueOf(phoneId)).getPhone();
                Cursor cursor = mydb.getBussIdByphone(phone);
                // A business row for this number takes precedence: its b_name becomes the name and
                // isValidName marks it as a business name. If the business id has no row, the name
                // stays empty.
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    bussId = cursor.getInt(cursor.getColumnIndex("b_id"));
                    isPrivateAddress = cursor.getInt(cursor.getColumnIndex("bl_id"));
                    Cursor cursorBuss = mydb.getBusinessesById(bussId);
                    if (cursorBuss.getCount() > 0) {
                        cursorBuss.moveToFirst();
                        if (ContactsLoaderDB.userDetailsMap.containsKey(userId)) {
                            final String clrCode = ContactsLoaderDB.userDetailsMap.get(userId).getColorCode();
                            colorCode = clrCode;
                        }
                        name = cursorBuss.getString(cursorBuss.getColumnIndex("b_name"));
                        isValidName = true;
                    }
                    cursorBuss.close();
                    cursor.close();
                    dispName = true;
                } else {
                    cursor.close();
                    isPrivateAddress = 0;
                    // Person lookup: the display name is used first, then first and last name,
                    // then the raw phone number with dispName false so the adapter can tell a
                    // number from a name. For example, an empty first and last name give " ",
                    // which trims to empty, so the number is shown.
                    if (ContactsLoaderDB.userDetailsMap.containsKey(userId)) {
                        final String clrCode = ContactsLoaderDB.userDetailsMap.get(userId).getColorCode();
                        name = ContactsLoaderDB.userDetailsMap.get(userId).getDisplayName();
                        colorCode = clrCode;
                        /**
                         * if display name is empty then use the first name and last name
                         */
                        if (name == null || name.trim().isEmpty()) {
                            name = ContactsLoaderDB.phoneMap.get(String.valueOf(phoneId)).getFirstName() + " " + ContactsLoaderDB.phoneMap.get(String.valueOf(phoneId)).getLastName();
                            name = name.trim();
                            /**
                             * if name is empty then show the phone number of that user
                             */
                            if (name == null || name.trim().isEmpty()) {
                                name = ContactsLoaderDB.phoneMap.get(String.valueOf(phoneId)).getPhone();
                                dispName = false;
                            } else {
                                isValidName = false;
                                dispName = true;
                            }

                        } else {
                            dispName = true;
                            isValidName = false;
                        }
                    }
                }

                String serverId = "";
                if (ContactsLoaderDB.phoneMap.containsKey(String.valueOf(phoneId))) {
                    Phone obj = ContactsLoaderDB.phoneMap.get(String.valueOf(phoneId));
                    serverId = obj.getServerId();
                    area = obj.getArea();
                    provider = obj.getProvider();
                }
                // Avatar and its flag come from the image cache only when the phone has a
                // non-empty server id with an entry there.
                if ((serverId != null && !serverId.isEmpty()) && ContactsLoaderDB.imageMap.containsKey(serverId)) {
                    avatarBitMap = ContactsLoaderDB.imageMap.get(serverId).getAvatarBitMap();
                    imgFlag = ContactsLoaderDB.imageMap.get(serverId).isImgFlag();
                }
                phone = ContactsLoaderDB.phoneMap.get(String.valueOf(phoneId)).getPhone();
                logPhoneId = String.valueOf(phoneId);
            }

            FetchLog fLog;
            if (this.userId != 0) {
                // With a user filter, only logs whose phone id equals userPhoneId are kept. A null
                // or empty userPhoneId skips every log and leaves the list empty, and a
                // non-numeric one makes Integer.valueOf throw.
                if (userPhoneId != null && !userPhoneId.isEmpty() && phoneId == Integer.valueOf(userPhoneId)) {
                    fLog = new FetchLog(name, avatarBitMap, object.getDuration(), object.getDateTime(), object.getLocation(), object.getType(), phone, logPhoneId, isBlock, dbId, dispName, isValidName, bussId, isPrivateAddress, colorCode, imgFlag, area, provider);
                } else {
                    continue;
                }
            } else {
                fLog = new FetchLog(name, avatarBitMap, object.getDuration(), object.getDateTime(), object.getLocation(), object.getType(), phone, logPhoneId, isBlock, dbId, dispName, isValidName, bussId, isPrivateAddress, colorCode, imgFlag, area, provider);
            }
            arrLog.add(fLog);
        }

        // A fresh adapter is set on each call, so the list always reflects the latest build of
        // arrLog.
        LogAdapter adaper = new LogAdapter(this, arrLog, userId, 0, notWant, false);
        listCallLogs.setAdapter(adaper);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.call_fragment);
        mydb = DBHelper.getInstance(this);
        mydb = DBHelper.getInstance(this);
        // callData's phone, user and business lookups read these caches, so they are reloaded
        // whenever their sizes differ from the database row counts, and this must happen before
        // callData runs.
        if ((mydb.getUserDetailsCount() != ContactsLoaderDB.userDetailsMap.size()) || (mydb.getUserPhoneCount() != ContactsLoaderDB.phoneMap.size())) {
            ContactLoader.loadFrmDB(this);
            ContactLoader.loadUserDataMap();
        }
        if (ConstantProvider.addressMap.isEmpty() || ConstantProvider.bussinessMap.isEmpty() ||
                ConstantProvider.arrBuss.isEmpty() || ConstantProvider.categoryMap.isEmpty() ||
                ConstantProvider.subCategoryMap.isEmpty()) ContactLoader.callDataForList();
        // Extras are read before callData because both the log filter and the toolbar setup depend
        // on userId.
        Intent intent = getIntent();
        userId = intent.getIntExtra("usrId", 0);
        userPhoneId = intent.getStringExtra("phoneId");
        notWant = intent.getBooleanExtra("notWant", false);
        Toolbar toolbarTransparent = (Toolbar) findViewById(R.id.toolbar_transparent);
        // The full log hides the toolbar. The per-user view draws under the status bar and shows a
        // back icon, which onOptionsItemSelected handles.
        if (userId == 0) {
            toolbarTransparent.setVisibility(View.GONE);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                View decor = getWindow().getDecorView();
                decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
            toolbarTransparent.setVisibility(View.VISIBLE);
            toolbarTransparent.setNavigationIcon(R.drawable.back_btn);
            toolbarTransparent.setTitle(getString(R.string.btmCallHistory));
        }
        setSupportActionBar(toolbarTransparent);
        listCallLogs = (StickyListHeadersListView) findViewById(R.id.listCallLog);
        callData();

        final PullRefreshLayout layout = (PullRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        layout.setRefreshStyle(PullRefreshLayout.STYLE_CIRCLES);
//listen refresh event
        layout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // start refresh
                layout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // refresh complete
                        layout.setRefreshing(false);
                        callData();
                    }
                }, 3000);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar navigation icon arrives as android.R.id.home and closes the screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Orders log ids by their log's date-time, latest first. For times 200 and 100, comparing with
     * o1 at 200 gives 100.compareTo(200), which is negative, so 200 sorts first. Equal times
     * return 1 instead of 0, so the TreeMap keeps both entries rather than treating them as one
     * key.
     */
    class SortByValue implements Comparator<Integer> {
        final Map<Integer, LogDetails> logsById;

        private SortByValue(Map<Integer, LogDetails> logsById) {
            this.logsById = logsById;
        }

        @Override
        public int compare(Integer o1, Integer o2) {
            LogDetails object1 = logsById.get(o1);
            LogDetails object2 = logsById.get(o2);
            Long dateTime1 = object1.getDateTime();
            Long dateTime2 = object2.getDateTime();
            int sComp = dateTime2.compareTo(dateTime1);

            if (sComp == 0) {
                return 1;
            } else {
                return sComp;
            }
        }
    }

}
