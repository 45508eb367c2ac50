/*
 * Shows the device call history as a sticky-header list. Each log entry is enriched with a name,
 * colour, avatar, business name, area and provider, taken from the shared in-memory maps
 * (phoneMap, userDetailsMap, imageMap) and the local database. A full load runs off the UI thread
 * (LoadData, then callData) and hands the finished rows to the UI thread, which installs a new
 * adapter. The CallbacksForLog methods can rebuild the list, filter it by call type, or merge a
 * fresh batch into the current adapter. While the list scrolls, visible rows whose name was never
 * resolved are queued in ConstantProvider.logsWithoutName; when scrolling stops, the queue is
 * posted to the server. The reply updates those rows, the database and the shared maps, and
 * ConstantProvider.apiLogPhoneGetName keeps a second request from starting while one is in flight.
 * Arguments usrId, bussLocId and phoneId narrow the list to one person's phone or to a business's
 * numbers, and a long press opens an action dialog for the row.
 */
package com.pelderen.familylocator;

import DataTypes.BlockData;
import DataTypes.FetchLog;
import DataTypes.LogDetails;

import Interfaces.CallbacksForLog;

import adapters.LogAdapter;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.widget.PullRefreshLayout;

import velveVik.ContactLoader;
import velveVik.ContactsLoaderDB;
import velveVik.Phone;

import database.DBHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import enums.ContactColor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import utils.ApplicationLoader;
import utils.ConcurrentLinkedHashMap;
import utils.ConnectionDetector;
import utils.ConstantProvider;
import utils.PopupMenu;
import utils.SearchNumber;
import utils.TextDrawable;
import utils.UtilsFunctions;
import utils.UtilsMethod;

import static velveVik.ContactsLoaderDB.blockMap;
import static velveVik.ContactsLoaderDB.imageMap;
import static velveVik.ContactsLoaderDB.phoneMap;
import static velveVik.ContactsLoaderDB.userDetailsMap;

/**
 * The CallbacksForLog methods below each move their work onto the UI thread through the hosting
 * activity, and they do nothing at all when the fragment is no longer attached.
 */
public class CallFragment extends Fragment implements CallbacksForLog {
    /**
     * The adapter currently shown by the list, or null until the first load completes. callData
     * and callDataPro replace it with a new instance, while callDataRefresh and the name request
     * change its menuItems list in place and then notify it.
     */
    private LogAdapter adapterReply;
    /**
     * Rows from the last full load. callData swaps in a new list on the UI thread, callDataPro
     * clears and refills it, and onScroll uses its size to bound the rows it inspects.
     */
    private List<FetchLog> arrLog = new ArrayList<>();
    private ProgressBar progressBarLoad;
    private RelativeLayout rl_nodata;
    private StickyListHeadersListView listCallLogs;
    private SharedPreferences pref;
    private ProgressDialog pDialog;
    /**
     * True while an ApiAgain task is between doInBackground and onPostExecute; it stops the
     * end-of-list check from starting another one.
     */
    private boolean runningApi;
    private Dialog listDialog, descDialog;
    private DBHelper mydb;
    /**
     * Read from the fragment arguments. A nonzero userId selects single-phone mode, a nonzero
     * bussLocationId selects business mode, and both at 0 show every log.
     */
    private int userId = 0, bussLocationId = 0;
    /**
     * Phone id of the person whose calls are shown in single-phone mode; it is compared with each
     * log's integer phone id after Integer.valueOf, so it must hold decimal digits when userId is
     * nonzero.
     */
    private String userPhoneId = "";

    private void doBindService() {
    }

    /**
     * Orders log ids newest first by looking each id up in the source map and comparing the
     * entries' dateTime values. Every id compared must be a key of mapCall, because a missing key
     * gives a null entry. Equal timestamps return 1 instead of 0, because a TreeMap treats 0 as
     * the same key and would keep only one of two calls made at the same moment.
     */
    class SortByValue implements Comparator<Integer> {
        final Map<Integer, LogDetails> mapCall;

        private SortByValue(Map<Integer, LogDetails> mapCall) {
            this.mapCall = mapCall;
        }

        /**
         * Worked example: id 5 at time 1000 and id 9 at time 2000 give compare(5, 9) =
         * Long(2000).compareTo(1000), which is positive, so id 5 sorts after id 9 and the newer
         * call comes first.
         */
        public int compare(Integer logId1, Integer logId2) {
            LogDetails logA = mapCall.get(logId1);
            LogDetails logB = mapCall.get(logId2);
            Long timeStamp1 = logA.getDateTime();
            Long timeStamp2 = logB.getDateTime();
            int comparison = timeStamp2.compareTo(timeStamp1);
            if (comparison == 0) return 1;
            return comparison;
        }
    }

    /**
     * Runs on a LoadData worker thread. It builds a complete new row list from every stored log,
     * resolving names in this order: display name, first name, business name from the database,
     * trimmed first name, and finally the raw number. It then filters the rows by mode and posts
     * the result to the UI thread. It returns immediately when the fragment is detached, since the
     * UI hand-off needs the activity.
     */
    private void callData() {

        if (getActivity() == null)
            return;

        // Rows are collected in a local list so that arrLog and the adapter are never touched from
        // this worker thread; the swap happens in the UI runnable below.
        final List<FetchLog> loadedLog = new ArrayList<>();
        LogDetails logDetails;

        // The raw map returned by the loader is used as log id to LogDetails, which is how the
        // comparator and the loop below read it.
        Map callSort = ContactLoader.loadLogs(ApplicationLoader.getContext());
        SortByValue compVal = new SortByValue(callSort);
        // The comparator reads timestamps from callSort itself, so every key that putAll inserts
        // can be found during sorting; iterating mapCall then yields the logs newest first.
        Map<Integer, LogDetails> mapCall = new TreeMap<Integer, LogDetails>(compVal);
        mapCall.putAll(callSort);

        for (Map.Entry<Integer, LogDetails> entry : mapCall.entrySet()) {

            logDetails = entry.getValue();
            String userName = "";
            String userPhone = "";
            String phoneId = "";
            // Default avatar colour used when the phone has no user-details entry.
            String colorCode = "9ccc65";
            int lId = logDetails.getLogId();
            int phnId = logDetails.getPhoneId();
            int isBlock = logDetails.getIsBlock();
            boolean isNameValid = true;
            int business = 0;
            boolean isbuss = false;
            Bitmap avatar = null;
            boolean imgFlag = true;
            String provider = "";
            String area = "";
            int bLocationId = 0;

            // Only phones known to phoneMap, keyed by the phone id as a string, get a name,
            // number, area, provider and avatar. For any other log all of these stay empty, so the
            // row is dropped in all-logs mode.
            if (phoneMap.containsKey(String.valueOf(phnId))) {
                int userId = phoneMap.get(String.valueOf(phnId)).getUserId();
                String phone = phoneMap.get(String.valueOf(phnId)).getPhone();

                // The user entry supplies the colour and the first name candidate. When the user
                // id has no entry, userName stays empty and no fallback is tried.
                if (userDetailsMap.containsKey(userId)) {
                    colorCode = userDetailsMap.get(userId).getColorCode();

                    userName = userDetailsMap.get(userId).getDisplayName();
                    if ((userName == null || userName.isEmpty()) && phoneMap.containsKey(String.valueOf(phnId)))
                        userName = phoneMap.get(String.valueOf(phnId)).getFirstName();

                    // Worked example: a display name of "" and a first name of "  " trim to empty,
                    // so the number is looked up as a business before any other fallback is tried.
                    if (userName == null || userName.trim().isEmpty()) {
                        // look up the business name and business location id for this number
                        Cursor res = mydb.getBussIdByphone(phone);
                        // A business match fills the business id and location id. The business
                        // name becomes the row name only if the second query finds the business
                        // row; the colour read again there is the same value already taken above.
                        if (res.getCount() > 0) {
                            res.moveToFirst();
                            business = res.getInt(res.getColumnIndex("b_id"));
                            bLocationId = res.getInt(res.getColumnIndex("bl_id"));
                            // When the business row is missing, the name stays empty while the
                            // business and location ids stay set; in all-logs mode such a row is
                            // then skipped by the empty-name check further down.
                            Cursor res1 = mydb.getBusinessesById(business);
                            if (res1.getCount() > 0) {
                                res1.moveToFirst();
                                if (userDetailsMap.containsKey(userId))
                                    colorCode = userDetailsMap.get(userId).getColorCode();
                                userName = res1.getString(res1.getColumnIndex("b_name"));
                                isbuss = true;
                            }
                            if (res1 != null)
                                res1.close();
                            if (res != null)
                                res.close();
                        } else {
                            if (res != null) {
                                res.close();
                            }


                            // Without a business, the trimmed first name is tried and then the
                            // bare number. Falling back to the number sets isNameValid to false,
                            // and that is later copied into flagApi so the row can be queued for a
                            // server lookup.
                            if (phoneMap.containsKey((String.valueOf(phnId))))
                                userName = phoneMap.get(String.valueOf(phnId)).getFirstName().trim();
                            if (userName == null || userName.trim().isEmpty()) {
                                if (phoneMap.containsKey(String.valueOf(phnId)))
                                    userName = phoneMap.get(String.valueOf(phnId)).getPhone();
                                isNameValid = false;
                            }
                        }
                    }
                }

                // The number, area and provider, along with phoneId, are filled only from
                // phoneMap. phoneId therefore stays empty for unknown phones, which is what the
                // all-logs filter tests.
                String serverId = "";

                if (phoneMap.containsKey((String.valueOf(phnId)))) {
                    serverId = phoneMap.get(String.valueOf(phnId)).getServerId();
                    area = phoneMap.get(String.valueOf(phnId)).getArea();
                    provider = phoneMap.get(String.valueOf(phnId)).getProvider();
                    userPhone = phoneMap.get(String.valueOf(phnId)).getPhone();
                    phoneId = String.valueOf(phnId);
                }

                // Business rows never take a personal avatar. For other rows the avatar and its
                // imgFlag come from imageMap, keyed by the server id stored on the phone.
                if (!isbuss && serverId != null && !serverId.isEmpty() && imageMap.containsKey(serverId)) {
                    avatar = imageMap.get(serverId).getAvatarBitMap();
                    imgFlag = imageMap.get(serverId).isImgFlag();
                }
            }

            FetchLog data;
            // Single-phone mode keeps only logs whose phone id equals userPhoneId. For example,
            // userPhoneId "42" passes only logs with phnId 42. A null or empty userPhoneId drops
            // every log.
            if (this.userId != 0) {
                if (this.userPhoneId != null && !this.userPhoneId.isEmpty() && phnId == Integer.valueOf(this.userPhoneId))
                    data = new FetchLog(userName, avatar, logDetails.getDuration(), logDetails.getDateTime(), logDetails.getLocation(), logDetails.getType(), userPhone, phoneId, isBlock, lId, isNameValid, isbuss, business, bLocationId, colorCode, imgFlag, area, provider);
                else
                    continue;

            } else if (bussLocationId != 0) {
                // Business mode keeps logs whose phone id, as a string, is in
                // ConstantProvider.arrBussPhnCallHistory. onCreateView empties that list when the
                // fragment has no arguments.
                if (ConstantProvider.arrBussPhnCallHistory.contains(String.valueOf(logDetails.getPhoneId()))) {
                    data = new FetchLog(userName, avatar, logDetails.getDuration(), logDetails.getDateTime(), logDetails.getLocation(), logDetails.getType(), userPhone, phoneId, isBlock, lId, isNameValid, isbuss, business, bLocationId, colorCode, imgFlag, area, provider);

                } else
                    continue;
            } else {
                // All-logs mode drops rows that have no phone id (the phone is not in phoneMap) or
                // no name.
                if (phoneId == null || phoneId.isEmpty() || userName == null || userName.isEmpty())
                    continue;
                data = new FetchLog(userName, avatar, logDetails.getDuration(), logDetails.getDateTime(), logDetails.getLocation(), logDetails.getType(), userPhone, phoneId, isBlock, lId, isNameValid, isbuss, business, bLocationId, colorCode, imgFlag, area, provider);
            }

            // flagApi mirrors isNameValid: a false value marks a row whose name was never resolved
            // locally, and onScroll queues only such rows for the server.
            data.setFlagApi(isNameValid);
            loadedLog.add(data);
        }


        // The activity is checked again because the fragment may have detached while the logs were
        // loading; views and arrLog are touched only inside this UI runnable.
        if (getActivity() != null)
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // From here on, arrLog and the new adapter share one list instance.
                    arrLog = loadedLog;
                    try {
                        // With no rows, only the no-data view is shown; the list's visibility is
                        // left as it was.
                        if (arrLog.size() == 0) {
                            rl_nodata.setVisibility(View.VISIBLE);
                        } else {
                            rl_nodata.setVisibility(View.GONE);

                            if (getActivity() != null) {
                                listCallLogs.setVisibility(View.VISIBLE);
                                // A new adapter is built on every full load, so any rows merged
                                // into the previous adapter by callDataRefresh are replaced.
                                adapterReply = new LogAdapter(getActivity(), arrLog, userId, bussLocationId, false, false);
                                listCallLogs.setAdapter(adapterReply);
                            }

                        }

                        // The progress bar is hidden here and again in LoadData.onPostExecute, so
                        // it ends hidden whichever runs last; the catch also hides it so a failed
                        // bind does not leave it showing.
                        progressBarLoad.setVisibility(View.GONE);

                    } catch (Exception e) {
                        e.printStackTrace();
                        progressBarLoad.setVisibility(View.GONE);
                    }
                }
            });
    }

    /**
     * Runs on the UI thread through refreshSort. It keeps only logs whose type matches sort,
     * ignoring case; for example, sort "missed" matches type "Missed". The name resolution is the
     * same as in callData, but arrLog is cleared and refilled in place rather than replaced. In
     * all-logs mode every matching row is kept, even one with an empty name or phone id.
     */
    private void callDataPro(String sort) {
        // Clearing arrLog also empties the list held by the adapter installed by callData, since
        // both refer to the same instance; a new adapter is bound at the end.
        arrLog.clear();
        LogDetails logDetails;
        Map callSort = ContactLoader.loadLogs(ApplicationLoader.getContext());
        SortByValue compVal = new SortByValue(callSort);
        Map<Integer, LogDetails> mapCall = new TreeMap<Integer, LogDetails>(compVal);
        mapCall.putAll(callSort);
        for (Map.Entry<Integer, LogDetails> entry : mapCall.entrySet()) {
            logDetails = entry.getValue();
            String userName = "";
            String userPhone = "";
            String phoneId = "";
            String colorCode = "9ccc65";
            int lId = logDetails.getLogId();
            int phnId = logDetails.getPhoneId();
            int isBlock = logDetails.getIsBlock();
            boolean isNameValid = true;
            int business = 0;
            int bLocationId = 0;
            Bitmap avatar = null;
            boolean isbuss = false;
            boolean imgFlag = true;
            String provider = "";
            String area = "";

            // Logs of any other type are skipped entirely, so they never reach the mode filters
            // below.
            if (sort.compareToIgnoreCase(logDetails.getType()) == 0) {

                if (phoneMap.containsKey(String.valueOf(phnId))) {
                    int userId = phoneMap.get(String.valueOf(phnId)).getUserId();
                    String phone = phoneMap.get(String.valueOf(phnId)).getPhone();


                    if (userDetailsMap.containsKey(userId)) {
                        colorCode = userDetailsMap.get(userId).getColorCode();

                        userName = userDetailsMap.get(userId).getDisplayName();

                        if ((userName == null || userName.isEmpty()) && phoneMap.containsKey(String.valueOf(phnId)))
                            userName = phoneMap.get(String.valueOf(phnId)).getFirstName();

                        if (userName == null || userName.trim().isEmpty()) {
                            // look up the business name and business location id for this number
                            Cursor res = mydb.getBussIdByphone(phone);
                            if (res.getCount() > 0) {


                                res.moveToFirst();
                                business = res.getInt(res.getColumnIndex("b_id"));
                                bLocationId = res.getInt(res.getColumnIndex("bl_id"));
                                Cursor res1 = mydb.getBusinessesById(business);
                                if (res1.getCount() > 0) {
                                    res1.moveToFirst();
                                    if (userDetailsMap.containsKey(userId))
                                        colorCode = userDetailsMap.get(userId).getColorCode();
                                    userName = res1.getString(res1.getColumnIndex("b_name"));
                                    isbuss = true;
                                }
                                if (res1 != null)
                                    res1.close();
                                if (res != null)
                                    res.close();
                            } else {
                                if (res != null) {
                                    res.close();
                                }
                                if (phoneMap.containsKey((String.valueOf(phnId))))
                                    userName = phoneMap.get(String.valueOf(phnId)).getFirstName().trim();
                                if (userName == null || userName.trim().isEmpty()) {
                                    if (phoneMap.containsKey(String.valueOf(phnId)))
                                        userName = phoneMap.get(String.valueOf(phnId)).getPhone();
                                    isNameValid = false;
                                }
                            }
                        }
                    }

                    String serverId = "";
                    if (phoneMap.containsKey((String.valueOf(phnId)))) {
                        serverId = phoneMap.get(String.valueOf(phnId)).getServerId();
                        area = phoneMap.get(String.valueOf(phnId)).getArea();
                        provider = phoneMap.get(String.valueOf(phnId)).getProvider();
                        userPhone = phoneMap.get(String.valueOf(phnId)).getPhone();
                        phoneId = String.valueOf(phnId);
                    }
                    // Unlike callData and callDataRefresh, there is no isbuss check here, so a
                    // business row can also receive an avatar from imageMap.
                    if (serverId != null && !serverId.isEmpty() && imageMap.containsKey(serverId)) {
                        avatar = imageMap.get(serverId).getAvatarBitMap();
                        imgFlag = imageMap.get(serverId).isImgFlag();
                    }

                }

                FetchLog data;

                if (this.userId != 0) {
                    if (this.userPhoneId != null && !this.userPhoneId.isEmpty() && phnId == Integer.valueOf(this.userPhoneId))
                        data = new FetchLog(userName, avatar, logDetails.getDuration(), logDetails.getDateTime(), logDetails.getLocation(), logDetails.getType(), userPhone, phoneId, isBlock, lId, isNameValid, isbuss, business, bLocationId, colorCode, imgFlag, area, provider);
                    else
                        continue;
                } else if (bussLocationId != 0) {
                    if (ConstantProvider.arrBussPhnCallHistory.contains(String.valueOf(logDetails.getPhoneId()))) {
                        data = new FetchLog(userName, avatar, logDetails.getDuration(), logDetails.getDateTime(), logDetails.getLocation(), logDetails.getType(), userPhone, phoneId, isBlock, lId, isNameValid, isbuss, business, bLocationId, colorCode, imgFlag, area, provider);
                    } else
                        continue;
                } else
                    data = new FetchLog(userName, avatar, logDetails.getDuration(), logDetails.getDateTime(), logDetails.getLocation(), logDetails.getType(), userPhone, phoneId, isBlock, lId, isNameValid, isbuss, business, bLocationId, colorCode, imgFlag, area, provider);

                arrLog.add(data);

            }
        }

        // The no-data view follows the row count, while the list itself is made visible in both
        // cases.
        if (arrLog.size() == 0)
            rl_nodata.setVisibility(View.VISIBLE);
        else
            rl_nodata.setVisibility(View.GONE);

        try {
            listCallLogs.setVisibility(View.VISIBLE);
            adapterReply = new LogAdapter(getActivity(), arrLog, userId, bussLocationId, false, false);
            listCallLogs.setAdapter(adapterReply);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a fresh batch of rows and merges it into the existing adapter list instead of
     * replacing the adapter. arrLog is left unchanged.
     */
    private void callDataRefresh(boolean isPullToRefresh) {

        List<FetchLog> arrLogTemp = new ArrayList<>();
        LogDetails logDetails;

        Map callSort = ContactLoader.loadLogs(ApplicationLoader.getContext());
        SortByValue compVal = new SortByValue(callSort);
        Map<Integer, LogDetails> mapCall = new TreeMap<Integer, LogDetails>(compVal);
        mapCall.putAll(callSort);

        for (Map.Entry<Integer, LogDetails> entry : mapCall.entrySet()) {
            logDetails = entry.getValue();

            String userName = "";
            String userPhone = "";
            String phoneId = "";
            int lId = logDetails.getLogId();
            int phnId = logDetails.getPhoneId();
            int isBlock = logDetails.getIsBlock();
            boolean isNameValid = true;
            int business = 0;
            int bLocationId = 0;
            Bitmap avatar = null;
            boolean isbuss = false;
            boolean imgFlag = true;
            String provider = "";
            String area = "";

            // Blocked logs (isBlock 1) never enter a refresh batch, whereas callData and
            // callDataPro keep them and pass the flag into the row.
            if (isBlock == 1)
                continue;

            String colorCode = "9ccc65";
            if (phoneMap.containsKey(String.valueOf(phnId))) {
                int userId = phoneMap.get(String.valueOf(phnId)).getUserId();
                String phone = phoneMap.get(String.valueOf(phnId)).getPhone();

                if (userDetailsMap.containsKey(userId)) {

                    colorCode = userDetailsMap.get(userId).getColorCode();
                    userName = userDetailsMap.get(userId).getDisplayName();

                    if ((userName == null || userName.isEmpty()) && phoneMap.containsKey(String.valueOf(phnId)))
                        userName = phoneMap.get(String.valueOf(phnId)).getFirstName();

                    if (userName == null || userName.trim().isEmpty()) {
                        // look up the business name and business location id for this number
                        Cursor res = mydb.getBussIdByphone(phone);
                        if (res.getCount() > 0) {
                            res.moveToFirst();
                            business = res.getInt(res.getColumnIndex("b_id"));
                            bLocationId = res.getInt(res.getColumnIndex("bl_id"));
                            Cursor res1 = mydb.getBusinessesById(business);
                            if (res1.getCount() > 0) {
                                res1.moveToFirst();
                                if (userDetailsMap.containsKey(userId))
                                    colorCode = userDetailsMap.get(userId).getColorCode();
                                userName = res1.getString(res1.getColumnIndex("b_name"));
                                isbuss = true;
                            }
                            // Here both cursors are closed without null checks, and only after the
                            // business query has run.
                            res1.close();
                            res.close();
                        } else {
                            res.close();
                            if (phoneMap.containsKey(String.valueOf(phnId)))
                                userName = phoneMap.get(String.valueOf(phnId)).getFirstName().trim();
                            if (userName == null || userName.trim().isEmpty()) {
                                if (phoneMap.containsKey(String.valueOf(phnId)))
                                    userName = phoneMap.get(String.valueOf(phnId)).getPhone();
                                isNameValid = false;
                            }
                        }
                    }
                }

                String serverId = "";

                if (phoneMap.containsKey((String.valueOf(phnId)))) {
                    serverId = phoneMap.get(String.valueOf(phnId)).getServerId();
                    area = phoneMap.get(String.valueOf(phnId)).getArea();
                    provider = phoneMap.get(String.valueOf(phnId)).getProvider();
                    userPhone = phoneMap.get(String.valueOf(phnId)).getPhone();
                    phoneId = String.valueOf(phnId);
                }

                if (!isbuss && serverId != null && !serverId.isEmpty() && imageMap.containsKey(serverId)) {
                    avatar = imageMap.get(serverId).getAvatarBitMap();
                    imgFlag = imageMap.get(serverId).isImgFlag();
                }

            }

            FetchLog data;

            if (this.userId != 0) {
                if (this.userPhoneId != null && !this.userPhoneId.isEmpty() && phnId == Integer.valueOf(this.userPhoneId))
                    data = new FetchLog(userName, avatar, logDetails.getDuration(), logDetails.getDateTime(), logDetails.getLocation(), logDetails.getType(), userPhone, phoneId, isBlock, lId, isNameValid, isbuss, business, bLocationId, colorCode, imgFlag, area, provider);
                else
                    continue;
            } else if (bussLocationId != 0) {
                if (ConstantProvider.arrBussPhnCallHistory.contains(String.valueOf(logDetails.getPhoneId()))) {
                    data = new FetchLog(userName, avatar, logDetails.getDuration(), logDetails.getDateTime(), logDetails.getLocation(), logDetails.getType(), userPhone, phoneId, isBlock, lId, isNameValid, isbuss, business, bLocationId, colorCode, imgFlag, area, provider);
                } else
                    continue;
            } else {
                if (phoneId == null || phoneId.isEmpty() || userName == null || userName.isEmpty())
                    continue;
                data = new FetchLog(userName, avatar, logDetails.getDuration(), logDetails.getDateTime(), logDetails.getLocation(), logDetails.getType(), userPhone, phoneId, isBlock, lId, isNameValid, isbuss, business, bLocationId, colorCode, imgFlag, area, provider);
            }

            arrLogTemp.add(data);
        }

        try {

            // Merging needs an adapter from an earlier full load; without one, the batch is
            // discarded.
            if (adapterReply != null) {

                int pos = 0;
                // On pull-to-refresh, the new rows come first and the combined list becomes the
                // adapter's list. For example, 3 old items and a batch of 2 give 5 items with the
                // new 2 on top, and pos stays 0 so no scrolling is done.
                if (isPullToRefresh) {
                    arrLogTemp.addAll(adapterReply.menuItems);
                    adapterReply.menuItems = arrLogTemp;
                    pos = 0;
                } else {
                    // pos is the last index before the append. For example, 10 old items give pos
                    // 9, and after 4 more are added the list jumps to row 9 so the first new row
                    // sits just below it. One old item gives 0, so no scroll happens; an empty
                    // list gives -1, which is nonzero and is posted.
                    pos = adapterReply.menuItems.size() - 1;
                    adapterReply.menuItems.addAll(arrLogTemp);
                }

                try {
                    adapterReply.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (pos != 0) {
                    final int scrollPosition = pos;
                    // The selection is posted to the wrapped list so that it runs after the layout
                    // pass triggered by notifyDataSetChanged.
                    listCallLogs.getWrappedList().post(new Runnable() {
                        @Override
                        public void run() {
                            listCallLogs.getWrappedList().setSelection(scrollPosition);
                        }
                    });
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets up the whole screen in order: database and preferences, the arguments that choose the
     * mode, the toolbar, pull-to-refresh, the first background load, and the scroll, click and
     * long-click listeners.
     */
    @Nullable
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.call_fragment, container, false);

        mydb = DBHelper.getInstance(getActivity());
        // These preferences supply the uid and appId that gate and authorise every server request
        // in this class.
        pref = ApplicationLoader.applicationContext.getSharedPreferences("TrackerConfiq", Context.MODE_PRIVATE);

        // With arguments, the mode fields are read; getInt gives 0 for a missing key, leaving that
        // mode off. Without arguments, the business phone list is emptied so that business
        // filtering starts clean.
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.userId = bundle.getInt("usrId");
            this.bussLocationId = bundle.getInt("bussLocId");
            this.userPhoneId = bundle.getString("phoneId");
        } else
            ConstantProvider.arrBussPhnCallHistory.clear();

        rl_nodata = (RelativeLayout) view.findViewById(R.id.rl_nodata);

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar_transparent);

        // Both filtered modes show their own toolbar, whose back icon finishes the activity. On
        // API 21 and above the status bar becomes translucent, and the toolbar is padded down by
        // its height so the two do not overlap.
        if (userId != 0 || bussLocationId != 0) {
            if (Build.VERSION.SDK_INT >= 21 && getActivity() != null) {
                getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                toolbar.setPadding(0, ApplicationLoader.getStatusBarHeight(getActivity()), 0, 0);
            }
            toolbar.setVisibility(View.VISIBLE);
            toolbar.setNavigationIcon(R.drawable.back_btn);
            toolbar.setTitle(getString(R.string.btmCallHistory));
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() != null)
                        getActivity().finish();
                }
            });
        } else
            toolbar.setVisibility(View.GONE);

        final PullRefreshLayout swipeRefresh = (PullRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        progressBarLoad = (ProgressBar) view.findViewById(R.id.progressBarLoad);

        swipeRefresh.setRefreshStyle(1);
        swipeRefresh.requestLayout();
        swipeRefresh.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // The visible progress bar doubles as the busy flag: a pull during a load just
                // stops the spinner. Otherwise the bar is shown at once, and LoadData starts 3000
                // ms later when the spinner is stopped.
                if (progressBarLoad.getVisibility() == View.GONE) {
                    progressBarLoad.setVisibility(View.VISIBLE);
                    swipeRefresh.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefresh.setRefreshing(false);
                            new LoadData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }, 3000);
                } else
                    swipeRefresh.setRefreshing(false);

            }
        });

        listCallLogs = (StickyListHeadersListView) view.findViewById(R.id.listCallLog);
        listCallLogs.requestLayout();
        // The first load runs on the thread pool executor, so it does not wait behind other
        // AsyncTasks on the default serial executor.
        new LoadData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        listCallLogs.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {


                // For each visible position below arrLog's size, a row with flagApi false and a
                // non-empty number is queued once. logsWithoutName is the batch that is cleared
                // after each request; logsWithoutNameNotClear is not cleared anywhere in this
                // class, so a number it holds is not queued again.
                if (listCallLogs != null) {
                    int start = listCallLogs.getFirstVisiblePosition();
                    for (int j = start, k = listCallLogs.getLastVisiblePosition(); j <= k; j++) {
                        if (arrLog != null && j < arrLog.size()) {
                            FetchLog logDetails = (FetchLog) listCallLogs.getItemAtPosition(j);
                            // A null item ends the whole scan for this callback, not just the
                            // current position.
                            if (logDetails == null)
                                return;

                            // queue visible numbers whose name has not been fetched from the server yet
                            if (!logDetails.isFlagApi() && !logDetails.getlPhnNum().isEmpty() &&
                                    (!ConstantProvider.logsWithoutName.containsKey(logDetails.getlPhnNum()) &&
                                            !ConstantProvider.logsWithoutNameNotClear.containsKey(logDetails.getlPhnNum()))) {
                                ConstantProvider.logsWithoutName.put(logDetails.getlPhnNum(), logDetails);
                                ConstantProvider.logsWithoutNameNotClear.put(logDetails.getlPhnNum(), logDetails);

                            }
                        }
                    }

                }

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Both checks run only once scrolling stops and an adapter exists.
                if (adapterReply != null) {

                    if (scrollState == SCROLL_STATE_IDLE) {
                        // End-of-list check: the last visible position, minus header and footer
                        // counts, reaching the last adapter index. For example, 20 items with no
                        // headers or footers trigger at position 19, provided no ApiAgain is
                        // running and a uid is stored.
                        if (listCallLogs.getLastVisiblePosition() - listCallLogs.getHeaderViewsCount() - listCallLogs.getFooterViewsCount() >= (adapterReply.getCount() - 1) && !runningApi) {
                            String uid = pref.getString("uid", "");

                            if (uid != null && !uid.isEmpty())
                                new ApiAgain().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }

                    if (scrollState == SCROLL_STATE_IDLE) {
                        if (ConstantProvider.logsWithoutName.size() > 0) {
                            // A snapshot of the queue is sent, so the request works on a fixed set
                            // while onScroll keeps adding numbers to the live map;
                            // callLogApiMethod then refuses to start while another request is in
                            // flight.
                            ConcurrentLinkedHashMap<String, FetchLog> numbersRequestValue = new ConcurrentLinkedHashMap<>(ConstantProvider.logsWithoutName);
                            callLogApiMethod(numbersRequestValue);
                        }
                    }
                }

            }
        });

        listCallLogs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // position indexes the adapter's list, and rows past its end are ignored.
                if (adapterReply != null && position < adapterReply.menuItems.size()) {
                    // Business rows open business details with the business id, location id and
                    // number. Person rows open user details only in all-logs mode and when
                    // MainActivity.showInfo is false; otherwise the tap is ignored.
                    FetchLog itemLog = adapterReply.menuItems.get(position);

                    if (itemLog != null) {

                        if (itemLog.isBuss()) {
                            Intent intent = new Intent(getActivity(), BusinessDetailsActivity.class);
                            intent.putExtra("isBuss", true);
                            intent.putExtra("business", itemLog.getBussinessId());
                            intent.putExtra("busLocationId", itemLog.getBussLocationId());
                            intent.putExtra("phone", itemLog.getlPhnNum());
                            startActivity(intent);
                        } else if (!MainActivity.showInfo && userId == 0 && bussLocationId == 0) {
                            String phoneId = itemLog.getlPhnId();
                            // This local userId shadows the field; it is the owner of the row's
                            // phone from phoneMap, or 0 when the phone id is unknown.
                            int userId = phoneMap.containsKey(String.valueOf(phoneId)) ? phoneMap.get(String.valueOf(phoneId)).getUserId() : 0;
                            Intent intent = new Intent(getActivity(), UserDetailsActivity.class);
                            intent.putExtra("userId", userId);
                            intent.putExtra("phoneId",phoneId);
                            intent.putExtra("phoneNumberApi", itemLog.getlPhnNum());
                            intent.putExtra("area", itemLog.getArea());
                            intent.putExtra("provider", itemLog.getProvider());
                            startActivity(intent);
                        }
                    }
                }

            }
        });

        listCallLogs.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                // While MainActivity.showInfo is true, long presses are consumed without effect.
                // Returning true in every case keeps a normal click from firing after the long
                // press.
                if (!MainActivity.showInfo) {

                    if (adapterReply != null && position < adapterReply.menuItems.size()) {
                        FetchLog itemLog = adapterReply.menuItems.get(position);

                        if (getActivity() != null && itemLog != null) {
                            showPopupLongPress(getActivity(), itemLog.getlAvatar(), itemLog.getlName(), itemLog.getlPhnNum(), itemLog);
                        }
                    }

                }
                return true;
            }

        });

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home item is routed to the activity's back handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                if (getActivity() != null)
                    getActivity().onBackPressed();

                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        doBindService();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * The progress bar is shown before callData runs on a worker thread and hidden afterwards;
     * refreshLog, refreshLogTemp and pull-to-refresh read that visibility to tell whether a load
     * is running.
     */
    private class LoadData extends AsyncTask {
        @Override
        protected void onPreExecute() {
            progressBarLoad.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Object[] objects) {
            callData();
            return null;
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        @Override
        protected void onPostExecute(Object result) {
            progressBarLoad.setVisibility(View.GONE);
        }

    }

    /**
     * callDataPro touches views and runs database queries, and this callback runs it on the UI
     * thread.
     */
    @Override
    public void refreshSort(final String sort) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callDataPro(sort);
                }
            });
        }

    }

    /**
     * A full reload starts only when no load is running, judged by the progress bar.
     */
    @Override
    public void refreshLog() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressBarLoad.getVisibility() == View.GONE) {
                        new LoadData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            });
        }
    }

    /**
     * A merge also waits for any running load, so it cannot interleave with callData installing a
     * new adapter.
     */
    @Override
    public void refreshLogTemp(final boolean isPullToRefresh) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressBarLoad.getVisibility() == View.GONE) {
                        callDataRefresh(isPullToRefresh);
                    }
                }
            });
        }
    }

    /**
     * Shows a non-cancellable progress dialog, calls getDateLatest on a worker thread while
     * runningApi is true, then clears the flag and dismisses the dialog. The result of
     * getDateLatest is discarded here.
     */
    private class ApiAgain extends AsyncTask {

        @Override
        protected String doInBackground(Object[] objects) {
            runningApi = true;
            DBHelper dbHelper = DBHelper.getInstance(getContext());
            dbHelper.getDateLatest();
            getActivity();
            return null;
        }


        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        @Override
        protected void onPostExecute(Object result) {
            runningApi = false;

            try {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            } catch (Exception exe) {
                exe.printStackTrace();
            }


        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {
                // pDialog is shared with postRequestSuggestName, so whichever task starts last
                // owns the reference. The try block means that a failure such as getString on a
                // detached fragment skips only the dialog.
                pDialog = new ProgressDialog(getActivity(), R.style.MyAppDialog);
                pDialog.setIndeterminate(true);
                pDialog.setCancelable(false);
                pDialog.setMessage(getString(R.string.pleaseWait));
                pDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * Builds the action dialog for one row. listDialog holds it so that every action can dismiss
     * it before acting. The header shows the avatar, or a round drawable of initials on the row
     * colour when there is none.
     */
    private void showPopupLongPress(Context context, final Bitmap bitmap, final String name, final String number, final FetchLog fetchLog) {
        final boolean isNameValid = fetchLog.isNameValid();
        listDialog = new Dialog(context, R.style.MyAppDialog);
        TextDrawable.IBuilder builder1 = TextDrawable.builder().beginConfig().fontSize(ConstantProvider.circleFontSize).bold().toUpperCase().endConfig().round();

        final LayoutInflater layoutInflaterAndroid = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (layoutInflaterAndroid == null) {
            return;
        }
        View deleteUserComment = layoutInflaterAndroid.inflate(R.layout.popup_menu, null, false);


        listDialog.setContentView(deleteUserComment);
        listDialog.setCancelable(true);

        final CircleImageView profilePic = (CircleImageView) listDialog.findViewById(R.id.profilePic);
        ImageView profilefileText = (ImageView) listDialog.findViewById(R.id.profilefileText);
        TextView userName = (TextView) listDialog.findViewById(R.id.name);
        userName.setText(name);
        // Rows without a resolved name show the "unknown" text instead of the number that was
        // stored as the name.
        if (!fetchLog.isNameValid())
            userName.setText(getActivity().getString(R.string.unknown));

        if (bitmap != null) {
            profilePic.setImageBitmap(bitmap);
            profilefileText.setVisibility(View.GONE);
            profilePic.setVisibility(View.VISIBLE);
        } else {
            profilefileText.setVisibility(View.VISIBLE);
            profilePic.setVisibility(View.GONE);

            // When the row has no colour, a fixed fallback is used. Color.parseColor needs a "#"
            // followed by six or eight hex digits, so the stored code must use that form.
            String colorCode = fetchLog.getColorCode() != null && !fetchLog.getColorCode().isEmpty() ? fetchLog.getColorCode() : "5fbed5";
            int col = Color.parseColor("#" + colorCode);

            // Initials come from the text actually shown, so an unresolved row gets initials of
            // the "unknown" string.
            profilefileText.setImageDrawable(builder1.build(UtilsMethod.getSplitStringForImage(userName.getText().toString()), col));
        }
        TextView userNumber = (TextView) listDialog.findViewById(R.id.number);
        userNumber.setText(number);

        ImageView userInfo = (ImageView) listDialog.findViewById(R.id.info);
        userInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The info button works only in all-logs mode; in either filtered mode a tap does
                // nothing and the dialog stays open.
                if (userId == 0 && bussLocationId == 0) {
                    try {
                        listDialog.dismiss();
                    } catch (Exception e) {

                    }
                    if (fetchLog != null) {
                        String phoneId = fetchLog.getlPhnId();
                        int userId = phoneMap.containsKey(String.valueOf(phoneId)) ? phoneMap.get(String.valueOf(phoneId)).getUserId() : 0;
                        Intent intent = new Intent(context, UserDetailsActivity.class);
                        intent.putExtra("userId", userId);
                        intent.putExtra("phoneId",phoneId);
                        intent.putExtra("phoneNumberApi", fetchLog.getlPhnNum());
                        intent.putExtra("area", fetchLog.getArea());
                        intent.putExtra("provider", fetchLog.getProvider());
                        context.startActivity(intent);
                    }
                }
            }
        });

        LinearLayout call = (LinearLayout) listDialog.findViewById(R.id.ll_call);
        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    listDialog.dismiss();
                } catch (Exception e) {

                }
                if (number != null && !number.isEmpty()) {
                    try {
                        String uri = "tel:" + number;
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        intent.setData(Uri.parse(uri));
                        // ACTION_CALL dials at once and needs CALL_PHONE. Without that permission,
                        // API 23 and above request it with code 1234 and return, so the user must
                        // tap again after granting; below API 23 the call is skipped.
                        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {

                            if (Build.VERSION.SDK_INT >= 23) {
                                CallFragment.this.requestPermissions(
                                        new String[]{Manifest.permission.CALL_PHONE}, 1234);
                            }
                            return;
                        }
                        context.startActivity(intent);
                    } catch (Exception e) {

                    }
                }
            }
        });

        LinearLayout sms = (LinearLayout) listDialog.findViewById(R.id.ll_sms);
        sms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    listDialog.dismiss();
                } catch (Exception e) {

                }
                if (number != null && !number.isEmpty()) {
                    try {
                        // Opens a messaging app addressed to the number with an empty body.
                        Uri smsUri = Uri.parse("smsto:" + number);
                        Intent intent = new Intent(Intent.ACTION_SENDTO, smsUri);
                        intent.putExtra("sms_body", "");
                        context.startActivity(intent);
                    } catch (Exception e) {

                    }
                }
            }
        });

        LinearLayout editContactName = (LinearLayout) listDialog.findViewById(R.id.ll_editContact);
        editContactName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    listDialog.dismiss();
                } catch (Exception e) {

                }
                if (number != null && !number.isEmpty()) {
                    ArrayList<String> arrNumber = new ArrayList<>();
                    arrNumber.add(number);
                    // The number is passed as a one-element list together with the row name.
                    PopupMenu.callIntentShare(arrNumber, name, context);
                }
            }
        });

        LinearLayout blockContact = (LinearLayout) listDialog.findViewById(R.id.ll_block);
        blockContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    listDialog.dismiss();
                } catch (Exception e) {

                }
                if (number != null && !number.isEmpty()) {
                    // The confirmation text and the database helper are handed to PopupMenu, which
                    // decides the blocking.
                    PopupMenu.popupBlock(context, getString(R.string.blockThisNumber), number, DBHelper.getInstance(context));
                }
            }
        });

        LinearLayout copyNumber = (LinearLayout) listDialog.findViewById(R.id.ll_copyNumber);
        copyNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    listDialog.dismiss();
                } catch (Exception e) {

                }
                if (number != null && !number.isEmpty()) {
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("text", number);

                    if (clipboard != null) {
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(context, "copied", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        LinearLayout shareContact = (LinearLayout) listDialog.findViewById(R.id.ll_shareContact);
        shareContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    listDialog.dismiss();
                } catch (Exception e) {

                }
                if (number != null && !number.isEmpty()) {
                    try {
                        Toast.makeText(getActivity(), getString(R.string.openSharePopup), Toast.LENGTH_SHORT).show();
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        // The shared text is the name, a space, the number, a space and the app
                        // string. For example, name "Ana" and number "555" give "Ana 555 "
                        // followed by that string; an empty name leaves a leading space.
                        sendIntent.putExtra(Intent.EXTRA_TEXT, (name != null && !name.isEmpty() ? name + "" : "") + " " + number + " " + getString(R.string.sentByVind));
                        sendIntent.setType("text/plain");
                        context.startActivity(Intent.createChooser(sendIntent, "Share using"));
                    } catch (Exception e) {

                    }
                }
            }
        });

        LinearLayout editNumber = (LinearLayout) listDialog.findViewById(R.id.ll_editNumber);
        editNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    listDialog.dismiss();
                } catch (Exception e) {

                }

                if (number != null && !number.isEmpty()) {
                    Uri dialUri = Uri.parse("tel:" + number);
                    // Unlike the call action, ACTION_DIAL only opens the dialer with the number
                    // filled in, so it needs no permission check.
                    Intent intent = new Intent(Intent.ACTION_DIAL, dialUri);
                    context.startActivity(intent);
                }
            }
        });


        LinearLayout suggestName = (LinearLayout) listDialog.findViewById(R.id.ll_suggest);

        // Suggesting a name is offered only for rows whose name was never resolved.
        if (!isNameValid) {
            suggestName.setVisibility(View.VISIBLE);
        } else
            suggestName.setVisibility(View.GONE);

        suggestName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    listDialog.dismiss();
                } catch (Exception e) {

                }

                if (number != null && !number.isEmpty()) {

                    DBHelper dbHelper = DBHelper.getInstance(getActivity());
                    showdialogSuggestName(dbHelper, getActivity(), number);
                }
            }
        });

        LinearLayout callLog = (LinearLayout) listDialog.findViewById(R.id.ll_clearCalls);
        callLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    listDialog.dismiss();
                } catch (Exception e) {

                }

                if (number != null && !number.isEmpty()) {

                    String msg = getString(R.string.clearAllCallsFrom) + " '" + number + "' ?";
                    // The row itself is passed along with the number, so the clear-calls popup can
                    // act on this entry.
                    PopupMenu.popupClearCall(context, msg, number, DBHelper.getInstance(context), fetchLog);
                }
            }
        });

        listDialog.show();
    }

    /**
     * Starts at most one name request at a time. apiLogPhoneGetName is set before anything else,
     * and each path resets it: no uid resets it at once, offline resets it and drops the pending
     * queue, and a started request resets it when postRequest finishes. Numbers dropped while
     * offline stay in logsWithoutNameNotClear, so onScroll will not queue them again.
     */
    private void callLogApiMethod(ConcurrentLinkedHashMap<String, FetchLog> numbersRequestValue) {
        if (ConstantProvider.logsWithoutName.size() > 0 && !ConstantProvider.apiLogPhoneGetName) {
            ConstantProvider.apiLogPhoneGetName = true;
            if (ConnectionDetector.isOnline()) {
                String uid = pref.getString("uid", "");
                if (uid != null && !uid.isEmpty()) {

                    ApplicationLoader.editSharedBoolen("logChange", false);

                    try {
                        Log.d("inthis method", "in this method");
                        // The adapter is redrawn as the request starts; the name updates arrive
                        // later through another notify from postRequest.
                        if (adapterReply != null)
                            adapterReply.notifyDataSetChanged();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // The endpoint is the application's base link plus this path, passed as the
                    // first execute parameter and read back as lists[0].
                    new postRequestGetName(numbersRequestValue).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ApplicationLoader.getLink() + "contact/code/details");
                } else
                    ConstantProvider.apiLogPhoneGetName = false;
            } else {
                ConstantProvider.apiLogPhoneGetName = false;
                ConstantProvider.logsWithoutName.clear();
            }
        }
    }

    /**
     * Collects a suggested name for a number in a dialog. Done sends it only when the trimmed name
     * is non-empty, the device is online and a uid is stored. Offline shows a no-internet popup.
     * The dialog is cancelled in every case, including an empty name.
     */
    private void showdialogSuggestName(final DBHelper mydb, final Context context, final String number) {

        descDialog = new Dialog(context, R.style.MyAppDialog);

        final LayoutInflater layoutInflaterAndroid = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (layoutInflaterAndroid == null) {
            return;
        }
        final View deleteUserComment = layoutInflaterAndroid.inflate(R.layout.popup_suggest_name, null, false);

        RelativeLayout rl_suggest_number = (RelativeLayout) deleteUserComment.findViewById(R.id.rl_suggest_number);

        if (number != null && !number.isEmpty()) {
            TextView et_Number = (TextView) deleteUserComment.findViewById(R.id.etSuggestNumber);
            et_Number.setText(number);
        } else {
            rl_suggest_number.setVisibility(View.GONE);
        }

        descDialog.setContentView(deleteUserComment);

        descDialog.setCancelable(true);

        TextView cancel = (TextView) descDialog.findViewById(R.id.tv_cancel);
        TextView done = (TextView) descDialog.findViewById(R.id.tv_done);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    descDialog.dismiss();
                } catch (Exception e) {

                }
            }
        });

        final EditText suggestName = (EditText) descDialog.findViewById(R.id.etSuggestName);

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming means a name of only spaces counts as empty and is not sent.
                String name = suggestName.getText().toString().trim();
                if (name.length() > 0) {
                    if (ConnectionDetector.isOnline()) {
                        String uid = pref.getString("uid", "");
                        if (uid != null && !uid.isEmpty()) {
                            new postRequestSuggestName(name, number).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ApplicationLoader.getLink() + "contact/suggest");
                        }
                    } else {
                        UtilsFunctions.popup(getActivity(), getResources().getString(R.string.no_internet));
                    }
                }
                descDialog.cancel();
            }
        });


        descDialog.show();
    }


    /**
     * Sends one name suggestion on a worker thread, showing the shared pDialog before and
     * dismissing it after.
     */
    private class postRequestSuggestName extends AsyncTask {


        private final String newText;
        private final String phoneNumber;

        private postRequestSuggestName(String newText, String phoneNumber) {
            this.newText = newText;
            this.phoneNumber = phoneNumber;
        }

        @Override
        protected String doInBackground(Object[] lists) {
            return postRequestSugg((String) lists[0], newText, phoneNumber, getContext());
        }

        @Override
        protected void onPostExecute(Object result) {
            try {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            } catch (Exception exe) {
                exe.printStackTrace();
            }


        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                pDialog = new ProgressDialog(getActivity(), R.style.MyAppDialog);
                pDialog.setIndeterminate(true);
                pDialog.setCancelable(false);
                pDialog.setMessage(getString(R.string.pleaseWait));
                pDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Posts one snapshot of queued numbers on a worker thread. postRequest writes the results into
     * the FetchLog values of this map and refreshes the adapter itself, so onPostExecute has
     * nothing left to do.
     */
    private class postRequestGetName extends AsyncTask {


        private final ConcurrentLinkedHashMap<String, FetchLog> numberList;

        public postRequestGetName(ConcurrentLinkedHashMap<String, FetchLog> contactList) {
            this.numberList = contactList;
        }

        @Override
        protected String doInBackground(Object[] lists) {
            return postRequest((String) lists[0], numberList);
        }

        @Override
        protected void onPostExecute(Object result) {

        }

    }

    /**
     * Runs on a worker thread. It sends {"phoneLogs":[{"phone":number,"code":areaId}, ...]} and,
     * on HTTP 200, applies four optional reply arrays in turn: contacts, userArr, providerData and
     * bInfo. On 401 it opens the login screen. Afterwards it clears the queue, resets the
     * in-flight flag, redraws the adapter and closes the response. It returns null for an empty
     * map and "" otherwise.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private String postRequest(String url, ConcurrentLinkedHashMap<String, FetchLog> numberRequestList) {

        String bodyStr = "";
        try {
            JSONObject finalData = new JSONObject();
            JSONArray jArray = new JSONArray();
            JSONObject data;
            // An empty map returns before any network call, and the in-flight flag is not reset.
            if (numberRequestList.size() == 0)
                return null;

            for (Map.Entry<String, FetchLog> entry : numberRequestList.entrySet()) {
                String key = entry.getKey();
                String areaCode = SearchNumber.getAreaCode(key);
                int areaId = 0;
                // The area code text is parsed as an integer and 0 is sent when there is none;
                // text that is not a number throws, which the outer catch handles by clearing the
                // queue.
                if (areaCode != null && !areaCode.isEmpty())
                    areaId = Integer.valueOf(areaCode);

                data = new JSONObject();
                data.put("phone", key);
                data.put("code", areaId);
                jArray.put(data);
            }

            finalData.put("phoneLogs", jArray);

            final OkHttpClient client;
            Request request;
            String paramStr = finalData.toString();
            Response response = null;

            new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS);

            RequestBody body = RequestBody.create(
                    MediaType.parse("application/json; charset=utf-8"),
                    paramStr);

            // A new client is built for each request, with 120-second connect, write and read
            // timeouts and a pool that keeps at most one idle connection for 120 seconds.
            client = new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS).writeTimeout(120, TimeUnit.SECONDS).readTimeout(120, TimeUnit.SECONDS).connectionPool(new ConnectionPool(1, 120, TimeUnit.SECONDS)).build();

            String token = pref.getString("uid", "");
            String appId = pref.getString("appId", "");

            // The uid and appId headers come from preferences and are empty strings when missing.
            request = new Request.Builder()
                    .url(url)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("uid", token)
                    .addHeader("appId", appId)
                    .post(body)
                    .build();

            try {

                // A blocking execute is acceptable because this runs off the UI thread. An
                // IOException leaves response null, so the reply handling below is skipped and
                // only the cleanup runs.
                response = client.newCall(request).execute();

            } catch (IOException e) {
                e.printStackTrace();
                ConstantProvider.logsWithoutName.clear();
                ConstantProvider.apiLogPhoneGetName = false;
            }
            if (response != null && response.code() == 200) {

                try {
                    SharedPreferences coordsPref = ApplicationLoader.applicationContext.getSharedPreferences("TrackerConfiq", Context.MODE_PRIVATE);
                    String responseStr = response.body().string();
                    JSONObject mainJson = new JSONObject(responseStr);

                    // Each contacts entry carries a plain name. A matching queued row gets the
                    // first name and is marked valid and fetched. A nonzero spamCount updates or
                    // creates the number's BlockData in blockMap and persists it. The phone table
                    // and both in-memory phone caches then receive the names, with an empty uid.
                    if (!mainJson.isNull("contacts")) {
                        JSONArray arrContactsJson = mainJson.getJSONArray("contacts");
                        for (int q = 0; q < arrContactsJson.length(); q++) {

                            JSONObject contactsJson = arrContactsJson.getJSONObject(q);

                            if (contactsJson != null && contactsJson.length() != 0) {
                                String firstName = contactsJson.optString("firstName");
                                String lastName = contactsJson.optString("lastName");
                                String phone = contactsJson.optString("phone");
                                int spamCount = contactsJson.optInt("spamCount");

                                // Matching uses the exact phone string as sent, which is the row
                                // number used as the queue key in onScroll.
                                if (numberRequestList.containsKey(phone)) {
                                    FetchLog fetchLog = numberRequestList.get(phone);
                                    fetchLog.setlName(firstName);
                                    fetchLog.setNameValid(true);
                                    fetchLog.setFlagApi(true);
                                }

                                if (spamCount != 0 && phone != null && !phone.isEmpty()) {
                                    if (blockMap.containsKey(phone)) {
                                        BlockData blockData = blockMap.get(phone);
                                        blockData.setSpamCount(spamCount);
                                    } else {
                                        BlockData blockData1 = new BlockData();
                                        blockData1.setSpamCount(spamCount);
                                        blockData1.setPhone(phone);
                                        blockMap.put(phone, blockData1);
                                    }

                                    mydb.insertAndUpdateSpamCount(phone, spamCount);
                                }


                                mydb.updatePhoneTable(phone, firstName, lastName, "");

                                if (ContactsLoaderDB.mapByPhone.containsKey(phone)) {
                                    Phone phoneData = ContactsLoaderDB.mapByPhone.get(phone);
                                    phoneData.setFirstName(firstName);
                                    phoneData.setLastName(lastName);

                                    if (ContactsLoaderDB.phoneMap.containsKey(phoneData.getId())) {
                                        ContactsLoaderDB.phoneMap.get(phoneData.getId()).setFirstName(firstName);
                                        ContactsLoaderDB.phoneMap.get(phoneData.getId()).setLastName(lastName);
                                    }
                                }

                            }
                        }
                    }

                    // userArr entries are registered users: the same spam and name handling as
                    // contacts, plus their profile. Missing coordinates stay 0 and are stored as
                    // the text "0.0", since String.valueOf(0.0) gives "0.0".
                    if (!mainJson.isNull("userArr")) {
                        JSONArray arrUserJson = mainJson.getJSONArray("userArr");
                        for (int q = 0; q < arrUserJson.length(); q++) {

                            JSONObject userJson = arrUserJson.getJSONObject(q);

                            String firstName = userJson.optString("firstName");
                            String lastName = userJson.optString("lastName");
                            String phone = userJson.optString("phone");
                            int spamCount = userJson.optInt("spamCount");

                            if (spamCount != 0 && phone != null && !phone.isEmpty()) {
                                if (blockMap.containsKey(phone)) {
                                    BlockData blockData = blockMap.get(phone);
                                    blockData.setSpamCount(spamCount);
                                    blockData.setPhone(phone);
                                } else {
                                    BlockData blockData = new BlockData();
                                    blockData.setSpamCount(spamCount);
                                    blockData.setPhone(phone);
                                    blockMap.put(phone, blockData);
                                }

                                mydb.insertAndUpdateSpamCount(phone, spamCount);
                            }

                            String uid = userJson.optString("uid");
                            String dob = userJson.optString("dob");
                            String country = userJson.optString("country");
                            String state = userJson.optString("state");
                            String city = userJson.optString("city");
                            String address = userJson.optString("address");
                            String pinCode = userJson.optString("pincodeStr");
                            long updateTime = userJson.optLong("updateTime");
                            long updateImgTime = userJson.optLong("updateImgTime");
                            boolean trackerOn = userJson.optBoolean("trackerOn");

                            double latitude = 0;
                            if (!userJson.isNull("latitude"))
                                latitude = userJson.optDouble("latitude");


                            double longitude = 0;
                            if (!userJson.isNull("longitude"))
                                longitude = userJson.optDouble("longitude");

                            double lastLat = 0;
                            if (!userJson.isNull("lastLatitude"))
                                lastLat = userJson.optDouble("lastLatitude");

                            double lastLong = 0;
                            if (!userJson.isNull("lastLongitude"))
                                lastLong = userJson.optDouble("lastLongitude");


                            int genderCode = userJson.optInt("gender");
                            long lastTimeSid = userJson.optLong("time");

                            boolean isPrivateServer = userJson.optBoolean("isPrivate");
                            // The server flag becomes 1 or 0. For example, a stored value of 1
                            // with server false becomes 0, while a stored value of 3 keeps 3
                            // whatever the server says.
                            int isPrivateInt = isPrivateServer ? 1 : 0;

                            int isPrivate = mydb.getIsPrivate(uid);

                            // a stored value of 2 or more overrides the server's privacy flag
                            if (isPrivate < 2)
                                isPrivate = isPrivateInt;

                            // The user row and its image time are written only when a uid is
                            // present; the photo download entry is queued with flag 0, whereas
                            // business ids use 1.
                            if (uid != null && !uid.isEmpty()) {
                                mydb.insertUserTable(uid, address, country, state, city, pinCode,
                                        String.valueOf(latitude), String.valueOf(longitude), dob, lastTimeSid, isPrivate, String.valueOf(lastLat), String.valueOf(lastLong), "", genderCode, trackerOn ? 1 : 0, updateTime, firstName);
                                mydb.updateUserTableTimeImg(uid, updateImgTime);
                            }

                            if (uid != null && !uid.isEmpty())
                                mydb.insertPhotoDownload(uid, 0);

                            // The phone table is updated even when uid is empty, which stores an
                            // empty server id for the number.
                            mydb.updatePhoneTable(phone, firstName, lastName, uid);

                            // Both caches receive the server id and last-seen data. callData looks
                            // avatars up in imageMap by this server id on its next run.
                            if (ContactsLoaderDB.mapByPhone.containsKey(phone)) {
                                Phone phoneData = ContactsLoaderDB.mapByPhone.get(phone);
                                phoneData.setFirstName(firstName);
                                phoneData.setLastName(lastName);
                                phoneData.setLastSeenLat(String.valueOf(latitude));
                                phoneData.setLastSeenLong(String.valueOf(longitude));
                                phoneData.setServerId(uid);
                                phoneData.setLastSeenTime(lastTimeSid);


                                if (ContactsLoaderDB.phoneMap.containsKey(phoneData.getId())) {
                                    ContactsLoaderDB.phoneMap.get(phoneData.getId()).setFirstName(firstName);
                                    ContactsLoaderDB.phoneMap.get(phoneData.getId()).setLastName(lastName);
                                    ContactsLoaderDB.phoneMap.get(phoneData.getId()).setLastSeenLat(String.valueOf(latitude));
                                    ContactsLoaderDB.phoneMap.get(phoneData.getId()).setLastSeenLong(String.valueOf(longitude));
                                    ContactsLoaderDB.phoneMap.get(phoneData.getId()).setServerId(uid);
                                    ContactsLoaderDB.phoneMap.get(phoneData.getId()).setLastSeenTime(lastTimeSid);
                                }
                            }

                            if (numberRequestList.containsKey(phone)) {
                                FetchLog fetchLog = numberRequestList.get(phone);
                                fetchLog.setlName(firstName);
                                fetchLog.setNameValid(true);
                                fetchLog.setFlagApi(true);

                            }
                        }
                    }
                    // providerData sets the area and provider on the matching row and marks it
                    // fetched without touching its name validity. It also updates the database and
                    // both phone caches.
                    if (!mainJson.isNull("providerData")) {
                        JSONArray arrUserJson = mainJson.getJSONArray("providerData");
                        for (int q = 0; q < arrUserJson.length(); q++) {

                            JSONObject userJson = arrUserJson.getJSONObject(q);
                            if (userJson != null && userJson.length() != 0) {
                                String locArea = userJson.optString("area");
                                String locProvider = userJson.optString("provider");
                                String phone = userJson.optString("phone");

                                if (numberRequestList.containsKey(phone)) {
                                    FetchLog fetchLog = numberRequestList.get(phone);
                                    fetchLog.setProvider(locProvider);
                                    fetchLog.setArea(locArea);
                                    fetchLog.setFlagApi(true);
                                }

                                mydb.updateProvider(phone, locProvider, locArea);

                                if (ContactsLoaderDB.mapByPhone.containsKey(phone)) {
                                    Phone phoneData = ContactsLoaderDB.mapByPhone.get(phone);
                                    phoneData.setProvider(locProvider);
                                    phoneData.setArea(locArea);

                                    if (ContactsLoaderDB.phoneMap.containsKey(phoneData.getId())) {
                                        ContactsLoaderDB.phoneMap.get(phoneData.getId()).setProvider(locProvider);
                                        ContactsLoaderDB.phoneMap.get(phoneData.getId()).setArea(locArea);
                                    }
                                }
                            }
                        }
                    }

                    // One random colour is used for the whole bInfo batch. nextInt(7) + 1 yields 1
                    // to 7, which indexes ContactColor.values(), so the enum needs at least 8
                    // constants.
                    if (!mainJson.isNull("bInfo")) {
                        JSONArray arrUserJson = mainJson.getJSONArray("bInfo");
                        Random random = new Random();
                        int colorId = random.nextInt(7) + 1;
                        // businessId and bLocationId persist across loop passes; bLocationId is
                        // reset for each business before its locations are read.
                        int bLocationId = 0;
                        int businessId = 0;

                        for (int q = 0; q < arrUserJson.length(); q++) {

                            JSONObject userJson = arrUserJson.getJSONObject(q);
                            String bId = userJson.optString("bid");
                            if (bId != null && !bId.isEmpty())
                                mydb.insertPhotoDownload(bId, 1);

                            String bName = userJson.optString("name");
                            int category = userJson.optInt("category");
                            int subCategory = userJson.optInt("subCategory");
                            String description = userJson.optString("desc");
                            long updateTime = userJson.optLong("updateTime");
                            long updateImgTime = userJson.optLong("updateImgTime");

                            boolean isActiveBool = userJson.optBoolean("isActive");
                            int isActive = isActiveBool ? 1 : 0;

                            int isDeleted = userJson.optInt("isDeleted");

                            // The image path points into the external storage BusinessPhotos
                            // folder. It is written only when an existing business is updated; a
                            // new insert passes an empty path.
                            String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Vind/File/BusinessPhotos";
                            String imagePath = rootPath + "/" + bId + ".nomedia";

                            String colorVal = ContactColor.values()[colorId].toString();


                            // A new business takes its local id from the lastBusinessId preference
                            // (default 1), and the preferences object is passed to the insert. An
                            // existing one keeps its stored local id.
                            if (!mydb.getBusinessesByServer(bId)) {
                                businessId = coordsPref.getInt("lastBusinessId", 1);
                                mydb.insertAddBusinessTable(businessId, 0, category, subCategory, bName, description, isActive, System.currentTimeMillis(), System.currentTimeMillis(), "", colorVal, 0, bId, "", updateTime, updateImgTime, isDeleted, coordsPref);
                            } else {

                                businessId = mydb.getBusinessesId(bId);

                                mydb.updateBusinessTable(category, subCategory, bName, description, isActive, System.currentTimeMillis(), System.currentTimeMillis(), "", colorVal, 0, bId, imagePath, updateTime, updateImgTime, isDeleted);
                            }

                            // subCategoryIds must be present: optJSONArray gives null when it is
                            // missing, and the resulting exception ends processing of the whole
                            // reply through the outer catch.
                            JSONArray arrSubCatId = userJson.optJSONArray("subCategoryIds");

                            // A non-empty list replaces the stored subcategories; an empty list
                            // leaves the old ones in place.
                            if (arrSubCatId.length() > 0)
                                mydb.deleteSelectSubCat(businessId);

                            for (int j = 0; j < arrSubCatId.length(); j++) {

                                int subCatId = arrSubCatId.getInt(j);
                                mydb.insertSelectSubTable(businessId, subCatId);
                            }

                            // lInfo and the per-location arrays below are read with getJSONArray,
                            // so a missing key likewise ends processing of the reply in the outer
                            // catch.
                            JSONArray arrLoc = userJson.getJSONArray("lInfo");
                            bLocationId = 0;
                            // set once a location of this business was newly inserted; its details are only stored then
                            boolean locInserted = false;
                            for (int s = 0; s < arrLoc.length(); s++) {

                                JSONObject locObject = arrLoc.getJSONObject(s);
                                String lId = locObject.optString("lid");
                                String blocAddress = locObject.optString("address");
                                String blocCity = locObject.optString("city");
                                String blocCountry = locObject.optString("country");
                                String blocState = locObject.optString("state");
                                String blocWeb = locObject.optString("web");
                                long locUpdateTime = locObject.optLong("updateTime");

                                int locIsDeleted = locObject.getInt("isDeleted");

                                int locRatingByUser = 0;
                                if (!locObject.isNull("ratingByUser")) {
                                    JSONObject ratingByUserJson = locObject.optJSONObject("ratingByUser");
                                    locRatingByUser = ratingByUserJson.getInt("rating");

                                }

                                double latLoc = 0;
                                if (!locObject.isNull("latitude")) {
                                    latLoc = locObject.optDouble("latitude");
                                }

                                double longiLoc = 0;
                                if (!locObject.isNull("longitude")) {
                                    longiLoc = locObject.optDouble("longitude");
                                }

                                String blocZipCode = locObject.optString("pincodeStr");
                                double rating = locObject.optDouble("rating");

                                boolean getLocFromServer = mydb.getBusinessesLocationByServer(lId);

                                // A new location takes its local id from the
                                // lastBusinessLocationId preference. An existing one re-reads its
                                // id and its local rating count, favourite and completion values
                                // and writes them back, so the update does not reset them; an
                                // empty cursor leaves them at 0.
                                if (!getLocFromServer) {
                                    bLocationId = coordsPref.getInt("lastBusinessLocationId", 1);

                                    mydb.insertBusinessLocTable(bLocationId, businessId, blocAddress, blocCity,
                                            blocState, blocZipCode, String.valueOf(latLoc), String.valueOf(longiLoc), blocWeb, String.valueOf(rating), 0, locRatingByUser, 0, 0, blocCountry, lId, locUpdateTime, locIsDeleted, coordsPref);

                                    // Once set, locInserted stays true for the remaining locations
                                    // of the same business, so their phones, emails, hours,
                                    // features and photos are stored too.
                                    locInserted = true;
                                } else {
                                    Cursor res = mydb.getBusinessesLocation(lId);
                                    int rating_count = 0;
                                    int favSelf = 0;
                                    int complete_value = 0;
                                    if (res.getCount() > 0) {
                                        res.moveToFirst();
                                        bLocationId = res.getInt(res.getColumnIndex("bl_id"));
                                        rating_count = res.getInt(res.getColumnIndex("bl_rating_count"));
                                        favSelf = res.getInt(res.getColumnIndex("bl_fav_self"));
                                        complete_value = res.getInt(res.getColumnIndex("bl_complete_value"));
                                    }

                                    res.close();

                                    mydb.updateBusinessLocTable(blocAddress, blocCity,
                                            blocState, blocZipCode, String.valueOf(latLoc), String.valueOf(longiLoc), blocWeb, String.valueOf(rating), rating_count, locRatingByUser, favSelf, complete_value, blocCountry, lId, locUpdateTime, locIsDeleted);
                                }

                                JSONArray arrPhoneInfo = locObject.getJSONArray("phoneInfo");
                                for (int num = 0; num < arrPhoneInfo.length(); num++) {

                                    JSONObject phoneJson = arrPhoneInfo.getJSONObject(num);
                                    String phnNumber = phoneJson.optString("phone");
                                    String countryCode = phoneJson.optString("countryCode");
                                    boolean phoneVerifiedBool = phoneJson.optBoolean("phoneVerified");
                                    int phoneVerified = phoneVerifiedBool ? 1 : 0;

                                    int lastBusinessPhoneId = coordsPref.getInt("lastBusinessPhoneId", 1);

                                    String phone = coordsPref.getString("user_phoneNum", "");
                                    // The user's own number is never added as a contact. Any other
                                    // business number without a phone row gets a new contact and
                                    // phone row, with ids from contactCount and phoneCount. For
                                    // example, 40 and 55 create contact 40 and phone 55 and move
                                    // the counters to 41 and 56, but only when the contact insert
                                    // succeeds.
                                    if (phone.compareTo(phnNumber) != 0) {
                                        Cursor phoneNumbers = mydb.getPhoneIds(phnNumber);

                                        if (phoneNumbers.getCount() == 0) {
                                            int lastContactId = coordsPref.getInt("contactCount", 1);
                                            int lastPhoneId = coordsPref.getInt("phoneCount", 1);

                                            boolean isInserted = mydb.insertuser_detailstable_data(lastContactId, "", "", ContactColor.values()[colorId].toString());
                                            if (isInserted) {

                                                mydb.insertPhoneTable(lastPhoneId, lastContactId, phnNumber, "Other", "", "", 1, "", "", "", 0);
                                                ApplicationLoader.editSharedInt("contactCount", lastContactId + 1);
                                                ApplicationLoader.editSharedInt("phoneCount", lastPhoneId + 1);
                                            }
                                        }
                                        phoneNumbers.close();
                                    }

                                    if (locInserted)
                                        mydb.insertBusinessPhoneTable(lastBusinessPhoneId, bLocationId, businessId, countryCode, phnNumber, "Primary", phoneVerified, coordsPref, "");
                                }

                                JSONArray arrEmailInfo = locObject.getJSONArray("emailInfo");
                                for (int email = 0; email < arrEmailInfo.length(); email++) {

                                    JSONObject emailJson = arrEmailInfo.getJSONObject(email);
                                    String emailId = emailJson.optString("email");
                                    boolean emailVerifiedBool = emailJson.optBoolean("emailVerified");
                                    int emailVerified = emailVerifiedBool ? 1 : 0;

                                    int lastBusinessEmailId = coordsPref.getInt("lastBusinessWebsiteId", 1);

                                    if (locInserted)
                                        mydb.insertBusinessEmailTable(lastBusinessEmailId, bLocationId, businessId, emailId, "Not Primary", emailVerified, coordsPref);
                                }

                                JSONArray arrTimeInfo = locObject.getJSONArray("timeInfo");
                                new HashMap<>();
                                for (int slot = 0; slot < arrTimeInfo.length(); slot++) {

                                    JSONObject slotObject = arrTimeInfo.getJSONObject(slot);
                                    int day = slotObject.optInt("dayType");
                                    long specialDay = slotObject.optLong("specialDay");
                                    // openTime, closeTime and isOpen use getters that throw when
                                    // the key is missing, unlike dayType and specialDay, which
                                    // default to 0.
                                    long openTime = slotObject.getLong("openTime");
                                    long closeTime = slotObject.getLong("closeTime");
                                    int isOpen = slotObject.getInt("isOpen");

                                    if (locInserted)
                                        mydb.insertBusinessHoursTable(bLocationId, businessId, day, specialDay, isOpen, openTime, closeTime);

                                }

                                JSONArray arrFeatureInfo = locObject.getJSONArray("featureInfo");
                                for (int feature = 0; feature < arrFeatureInfo.length(); feature++) {

                                    int featureId = arrFeatureInfo.getInt(feature);

                                    if (locInserted)
                                        mydb.insertBusinessFeaturesTable(bLocationId, businessId, featureId, 0, coordsPref);

                                }

                                JSONArray arrPhotosInfo = locObject.getJSONArray("photoInfo");
                                for (int photo = 0; photo < arrPhotosInfo.length(); photo++) {

                                    String phnPhoto = arrPhotosInfo.getString(photo);

                                    int lastBusinessImageCount = coordsPref.getInt("locationImageCount", 0);
                                    // The photo name joins the server id, the local location id
                                    // and a running counter as text, with separators. For example,
                                    // bId "b7", location 12 and counter 3 give "b7_12_3", stored as
                                    // ".../BusinessPhotos/b7_12_3.nomedia".
                                    String imageNamePhoto = bId + "_" + bLocationId + "_" + lastBusinessImageCount;

                                    String imagePathPhoto = "";

                                    String rootPathNew = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Vind/File/BusinessPhotos";

                                    imagePathPhoto = rootPathNew + "/" + imageNamePhoto + ".nomedia";

                                    // Photos are stored and counted only for inserted locations,
                                    // so the locationImageCount counter advances once per stored
                                    // photo.
                                    if (locInserted) {
                                        mydb.insertBusinessPhotosTable("", bLocationId, businessId, imagePathPhoto, "", imageNamePhoto, 0l, "png", "", phnPhoto, 0, 1, "", "");
                                        ApplicationLoader.editSharedInt("locationImageCount", lastBusinessImageCount + 1);
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any parse or database error is reported and the queue and flag are reset;
                    // rows and tables already updated before the failure keep their changes.
                    ApplicationLoader.trackException(e);
                    e.printStackTrace();
                    ConstantProvider.logsWithoutName.clear();
                    ConstantProvider.apiLogPhoneGetName = false;
                }

            }


            // A 401 sends the user to the login screen on the UI thread, then falls through to the
            // same cleanup.
            if (response != null && response.code() == 401) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            UtilsMethod.goLoginScreen(getActivity());
                        }
                    });

                }
            }

            // This cleanup runs after every reply or IOException. It empties the queue and clears
            // the flag so the next idle scroll can send a new batch, and it redraws the adapter on
            // the UI thread so updated names appear.
            try {
                ConstantProvider.logsWithoutName.clear();
                ConstantProvider.apiLogPhoneGetName = false;
                if (getActivity() != null)
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (adapterReply != null)
                                    adapterReply.notifyDataSetChanged();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                // Closing the response releases its connection; bodyStr stays empty, so callers
                // never receive the reply text.
                if (response != null) {
                    bodyStr = "";
                    response.close();
                }

            } catch (Exception e1) {
                e1.printStackTrace();
                ConstantProvider.logsWithoutName.clear();
                ConstantProvider.apiLogPhoneGetName = false;
            }


        } catch (Exception e) {
            e.printStackTrace();
            ConstantProvider.logsWithoutName.clear();
            ConstantProvider.apiLogPhoneGetName = false;
        }


        return bodyStr;
    }

    /**
     * Sends {"suggestName":name,"phone":number}. On 200 the first name is stored locally in the
     * database and both phone caches. On 401 the login screen opens. On 400 the server's "error"
     * text is shown, or a generic message when it is empty. Any other status, or no response at
     * all, shows the generic failure toast.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private String postRequestSugg(String url, String name, String number, Context context) {

        String bodyStr = "";
        try {
            JSONObject data;

            data = new JSONObject();
            data.put("suggestName", name);
            data.put("phone", number);

            final OkHttpClient client;
            Request request;
            String paramStr = data.toString();
            Response response = null;

            new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS);

            RequestBody body = RequestBody.create(
                    MediaType.parse("application/json; charset=utf-8"),
                    paramStr);

            client = new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS).writeTimeout(120, TimeUnit.SECONDS).readTimeout(120, TimeUnit.SECONDS).connectionPool(new ConnectionPool(1, 120, TimeUnit.SECONDS)).build();

            String token = pref.getString("uid", "");
            String appId = pref.getString("appId", "");

            request = new Request.Builder()
                    .url(url)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("uid", token)
                    .addHeader("appId", appId)
                    .post(body)
                    .build();

            try {

                // An IOException leaves response null, which falls through to the generic failure
                // toast in the last branch.
                response = client.newCall(request).execute();


            } catch (IOException e) {
                e.printStackTrace();
            }


            if (response != null && response.code() == 200) {
                try {
                    DBHelper mydb = DBHelper.getInstance(getContext());
                    mydb.updatePhoneFirstName(number, name);

                    if (ContactsLoaderDB.mapByPhone.containsKey(number)) {
                        Phone phoneData = ContactsLoaderDB.mapByPhone.get(number);
                        phoneData.setFirstName(name);

                        if (phoneMap.containsKey(phoneData.getId()))
                            phoneMap.get(phoneData.getId()).setFirstName(name);
                    }
                } catch (Exception e) {
                    ApplicationLoader.trackException(e);
                    e.printStackTrace();
                }
            } else if (response != null && response.code() == 401) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            UtilsMethod.goLoginScreen(getActivity());
                        }
                    });

                }
            } else if (response != null && response.code() == 400) {
                try {
                    String responseStr = response.body().string();

                    // An empty 400 body shows the generic toast; parsing "" as JSON then throws
                    // into the catch below, so only that one toast appears.
                    if (responseStr == null || responseStr.isEmpty())
                        if (getActivity() != null)
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    Toast.makeText(getActivity(), getString(R.string.requestFailedPleaseTryAgain), Toast.LENGTH_SHORT).show();

                                }
                            });
                    String errorMessageApi;

                    JSONObject mainJson = new JSONObject(responseStr);
                    // optString returns "" when the field is absent, which the toast below treats
                    // as a generic failure.
                    errorMessageApi = mainJson.optString("error");
                    String finalErrorMessageApi = errorMessageApi;
                    if (getActivity() != null)
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                if (finalErrorMessageApi == null || finalErrorMessageApi.isEmpty())
                                    Toast.makeText(getActivity(), getString(R.string.requestFailedPleaseTryAgain), Toast.LENGTH_SHORT).show();
                                else
                                    Toast.makeText(getActivity(), finalErrorMessageApi, Toast.LENGTH_SHORT).show();
                            }
                        });
                } catch (Exception e) {

                    ApplicationLoader.trackException(e);
                    e.printStackTrace();
                }

            } else {
                if (getActivity() != null)
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Toast.makeText(getActivity(), getString(R.string.requestFailedPleaseTryAgain), Toast.LENGTH_SHORT).show();

                        }
                    });
            }

            try {
                // The response is closed whatever its status, and the method returns the empty
                // bodyStr in every case.
                if (response != null) {
                    bodyStr = "";
                    response.close();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }


        return bodyStr;
    }

}
