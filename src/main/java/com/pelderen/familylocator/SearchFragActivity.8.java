package com.pelderen.familylocator;
import DataTypes.FetchDataAddress;
import DataTypes.FetchDataBusiness;
import DataTypes.FetchDataBussPhone;
import DataTypes.FetchDataBussWebsite;
import DataTypes.FetchDataSubCategory;
import DataTypes.FetchDataWorkingHours;

import Interfaces.ServiceCallBackSearchFragment;

import adapters.SearchBusinessAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;

import database.DBHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.ApplicationLoader;
import utils.ConstantProvider;

@SuppressWarnings("all")
public class SearchFragActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    private EditText et_srch;
    private RelativeLayout rl_nodata;
    private SharedPreferences pref;
    /**
     * This is static, so it is shared by every instance and holds only the most recently started
     * ApiAgain.
     */
    private static AsyncTask<String, Void, String> apiAgainTask = null;

    /**
     * BusinessFragment reaches et_srch, rl_nodata and showSearch through this field and checks it
     * for null before each use.
     */
    private static SearchFragActivity searchFragActivity = null;

    public static class BusinessFragment extends Fragment implements ServiceCallBackSearchFragment {
        private ListView list;
        private TextView noDataStrBusiness;
        private SearchBusinessAdapter businessSearchAdapter;
        private List<FetchDataBusiness> webBusiness,webBusinessTemp;
        private DBHelper mydb;
        private SharedPreferences pref;
        private boolean googleDtaPresent, googlelastApi, runningSearchApi;
        private RelativeLayout googlePoweredImg;
        private View footer;
        private boolean dataCompleteBusiness;
        private static BusinessFragment businessFragment;

        /**
         * Makes a blocking OkHttp call with 120 s connect, write and read timeouts, so it must run
         * off the main thread. All changes to webBusiness and the adapter are posted to the UI
         * thread.
         */
        private void httpSrchNumberForBusiness(final String phoneNumber, String countrycode, SharedPreferences pref, String numberLength) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dataCompleteBusiness = true;
                    }
                });
            }

            int codeLength = 0;
            if (numberLength != null && !numberLength.isEmpty())
                codeLength = Integer.valueOf(numberLength);
            String urlSearch = ApplicationLoader.getLink() + "contact/search/phone/data?p=" + phoneNumber + "&c=" + countrycode;
            // The code parameter is sent only when it is non-zero. For example, numberLength "10"
            // appends "&code=10", while null, "" or "0" leaves it out.
            if (codeLength != 0)
                urlSearch += "&code=" + codeLength;

            // A literal '+' in a query string is read as a space, so it is sent as %2B. For
            // example, c=+1 becomes c=%2B1. No other character is escaped here.
            urlSearch = urlSearch.replace("+", "%2B");
            OkHttpClient.Builder builder = new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS);

            OkHttpClient client = new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS).build();
            Request request = new Request.Builder()
                    .url(urlSearch)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("uid", pref.getString("uid", ""))
                    .addHeader("appId", pref.getString("appId", ""))
                    .addHeader("Accept-Encoding", " compress, gzip")
                    .get()
                    .build();

            Response httpResponse = null;
            // On IOException httpResponse stays null and the method returns without touching the
            // list or the adapter.
            try {
                httpResponse = client.newCall(request).execute();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (httpResponse != null) {
                // Only status 200 is parsed; any other status leaves the UI as it was.
                if (httpResponse.code() == 200) {
                    try {
                        String result = httpResponse.body().string();
                        JSONObject responseObj = new JSONObject(result);
                        FetchDataBusiness dataBusiness = null;
                        // A one-element array lets the UI-thread Runnable below swap in the
                        // already-listed entry, because an anonymous class can only capture
                        // effectively final locals. It starts as an empty FetchDataBusiness, so
                        // the adds made to it from the worker thread never hit null.
                        final FetchDataBusiness[] preExcap = {new FetchDataBusiness()};
                        if (!responseObj.isNull("bInfo")) {
                            JSONArray jsonArray = responseObj.getJSONArray("bInfo");

                            for (int p = 0; p < jsonArray.length(); p++) {
                                JSONObject obj = jsonArray.getJSONObject(p);
                                String bServerId = obj.optString("bid");
                                // optString returns "" for a missing key, so a business without a
                                // bid gets no photo-download row.
                                if (bServerId != null && !bServerId.isEmpty()) {
                                    mydb.insertPhotoDownload(bServerId, 1);
                                }
                                String bName = obj.optString("name");
                                int category = obj.optInt("category");
                                int subCategory = obj.optInt("subCategory");

                                JSONArray subCatIdsArray = obj.optJSONArray("subCategoryIds");

                                dataBusiness = new FetchDataBusiness();
                                dataBusiness.setBussCat(category);
                                dataBusiness.setBussSubCat(subCategory);
                                dataBusiness.setBussName(bName);
                                dataBusiness.setBussServerId(bServerId);
                                for (int subCat = 0; subCat < subCatIdsArray.length(); subCat++) {
                                    int scId = subCatIdsArray.getInt(subCat);
                                    // Sub-category ids that are not in subCategoryMap are dropped
                                    // rather than stored without a name.
                                    if (ConstantProvider.subCategoryMap.containsKey(scId)) {
                                        String scName = ConstantProvider.subCategoryMap.get(scId);
                                        FetchDataSubCategory dataSubCategory =
                                                new FetchDataSubCategory(scId, scName, 0, 0, 0);
                                        dataBusiness.getScIdMap().put(scId, dataSubCategory);
                                    }
                                }

                                // lInfo, rating, phoneInfo, emailInfo, openTime, closeTime and
                                // isOpen are read with get* and must be present. A missing one
                                // throws and ends parsing of all remaining businesses, but rows
                                // already queued for the UI stay.
                                JSONArray locArray = obj.getJSONArray("lInfo");

                                // bidSearchSet is shared with searchBusinessByPhone and holds
                                // every business already listed. A new bid is recorded here on the
                                // worker thread, but the row itself is added later on the UI
                                // thread. A bid that is already present is not listed a second
                                // time.
                                if (!ConstantProvider.bidSearchSet.contains(bServerId)) {
                                    if (dataBusiness != null) {
                                        if (dataBusiness != null) {
                                            ConstantProvider.bidSearchSet.add(bServerId);
                                            if (getActivity() != null) {
                                                final FetchDataBusiness finalBusiness = dataBusiness;
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        ApplicationLoader.editSharedBoolen("searchDataFound", true);
                                                        try {
                                                            webBusiness.add(finalBusiness);
                                                        } catch (Exception ignored) {
                                                        }

                                                    }
                                                });
                                            }
                                        }
                                    }
                                } else {
                                    if (locArray.length() > 1) {
                                        if (getActivity() != null) {
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        // The index taken from this copy of bidSearchSet is
                                                        // used as an index into webBusiness, so this relies
                                                        // on the set iterating in the same order in which
                                                        // businesses were appended to webBusiness.
                                                        ArrayList<String> arrayList = new ArrayList<String>(ConstantProvider.bidSearchSet);

                                                        int pos = arrayList.indexOf(bServerId);
                                                        if (webBusiness.size() > 0 && pos <= webBusiness.size() - 1) {
                                                            preExcap[0] = webBusiness.get(pos);
                                                        }
                                                    } catch (Exception ignored) {
                                                    }
                                                }
                                            });
                                        }
                                    }
                                }

                                for (int loc = 0; loc < locArray.length(); loc++) {
                                    JSONObject locObj = locArray.getJSONObject(loc);
                                    String locServerId = locObj.optString("lid");
                                    String city = locObj.optString("city");
                                    String country = locObj.optString("country");
                                    String bAdd = locObj.optString("address");
                                    String state = locObj.optString("state");
                                    String web = locObj.optString("web");
                                    String pincode = locObj.optString("pincodeStr");
                                    double rating = locObj.getDouble("rating");

                                    if (!ConstantProvider.lidsSearchSet.contains(locServerId))
                                        ConstantProvider.lidsSearchSet.add(locServerId);

                                    // Null or missing coordinates are stored as the string "0.0".
                                    double lat = 0.0, longi = 0.0;
                                    if (!locObj.isNull("latitude")) {
                                        lat = locObj.optDouble("latitude");
                                    }
                                    if (!locObj.isNull("longitude")) {
                                        longi = locObj.optDouble("longitude");
                                    }
                                    FetchDataAddress addressObj = new FetchDataAddress();
                                    addressObj.setBussLat(String.valueOf(lat));
                                    addressObj.setBussLong(String.valueOf(longi));
                                    addressObj.setCity(city);
                                    addressObj.setState(state);
                                    addressObj.setBussAdd(bAdd);
                                    addressObj.setRating(String.valueOf(rating));
                                    addressObj.setPincode(pincode);
                                    addressObj.setBussWebsite(web);
                                    addressObj.setCountry(country);
                                    addressObj.setLocationServerid(locServerId);


                                    if (!ConstantProvider.lidsSearchSet.contains(locServerId)) {
                                        ConstantProvider.lidsSearchSet.add(locServerId);
                                        preExcap[0].arrBussAddrs.add(addressObj);
                                    }

                                    // Every location is attached to this freshly built object,
                                    // even when the bid was already listed. In that case this
                                    // object is never shown.
                                    dataBusiness.arrBussAddrs.add(addressObj);

                                    JSONArray phoneArray = locObj.getJSONArray("phoneInfo");
                                    for (int phn = 0; phn < phoneArray.length(); phn++) {
                                        JSONObject phObj = phoneArray.getJSONObject(phn);

                                        String phone = phObj.optString("phone");
                                        String countryCode = phObj.optString("countryCode");
                                        boolean phoneVerified = phObj.optBoolean("phoneVerified");
                                        int isPhoneVerified = 0;
                                        if (phoneVerified)
                                            isPhoneVerified = 1;

                                        FetchDataBussPhone fetchDataBussPhone = new FetchDataBussPhone();
                                        fetchDataBussPhone.setBussPhn(phone);
                                        fetchDataBussPhone.setBussPhnVerified(isPhoneVerified);
                                        fetchDataBussPhone.setBussCC(countryCode);
                                        addressObj.arrBussPhn.add(fetchDataBussPhone);

                                    }
                                    JSONArray emailArray = locObj.getJSONArray("emailInfo");
                                    for (int emils = 0; emils < emailArray.length(); emils++) {
                                        JSONObject emailObj = emailArray.getJSONObject(emils);
                                        String email = emailObj.optString("email");
                                        boolean emailVerified = emailObj.optBoolean("emailVerified");
                                        int isEmailVerified = 0;
                                        if (emailVerified)
                                            isEmailVerified = 1;

                                        FetchDataBussWebsite fetchDataBussWebsite = new FetchDataBussWebsite();
                                        // Email entries are stored through setBussWeb in
                                        // arrBussWeb, so readers of arrBussWeb receive email
                                        // addresses.
                                        fetchDataBussWebsite.setBussWeb(email);
                                        fetchDataBussWebsite.setBussWebVerified(isEmailVerified);
                                        addressObj.arrBussWeb.add(fetchDataBussWebsite);
                                    }
                                    // timeInfo is optional. Without it the location has no regular
                                    // or special hours.
                                    if (!locObj.isNull("timeInfo")) {
                                        // These maps exist per location and merge several time
                                        // ranges for the same day into one entry. For example, two
                                        // rows with dayType 1 give a single FetchDataWorkingHours
                                        // holding two open/close pairs, and isOpen is taken from
                                        // the first row.
                                        Map<Integer, FetchDataWorkingHours> workingHoursMap = new HashMap<>();
                                        Map<Long, FetchDataWorkingHours> specialHoursMap = new HashMap<>();

                                        JSONArray timeArray = locObj.getJSONArray("timeInfo");
                                        for (int times = 0; times < timeArray.length(); times++) {
                                            JSONObject timeObj = timeArray.getJSONObject(times);
                                            int dayType = timeObj.optInt("dayType");
                                            long specialDay = timeObj.optLong("specialDay");
                                            long openTime = timeObj.getLong("openTime");
                                            long closeTime = timeObj.getLong("closeTime");
                                            int isOpen = timeObj.getInt("isOpen");

                                            // A non-zero specialDay is keyed by its own value into
                                            // arrBussSpclHrs. Zero, including an absent value, is
                                            // treated as regular weekly hours keyed by dayType.
                                            if (specialDay != 0) {
                                                if (!specialHoursMap.containsKey(specialDay)) {
                                                    FetchDataWorkingHours dataWorkingHours = new FetchDataWorkingHours();
                                                    dataWorkingHours.setSpecialDay(specialDay);
                                                    dataWorkingHours.setIsOpen(isOpen);
                                                    dataWorkingHours.setDayType(dayType);
                                                    dataWorkingHours.openTime.add(openTime);
                                                    dataWorkingHours.clsTime.add(closeTime);
                                                    addressObj.arrBussSpclHrs.add(dataWorkingHours);
                                                    specialHoursMap.put(specialDay, dataWorkingHours);
                                                } else {
                                                    FetchDataWorkingHours dataWorkingHours = specialHoursMap.get(specialDay);
                                                    dataWorkingHours.openTime.add(openTime);
                                                    dataWorkingHours.clsTime.add(closeTime);
                                                }

                                            } else {
                                                if (!workingHoursMap.containsKey(dayType)) {
                                                    FetchDataWorkingHours dataWorkingHours = new FetchDataWorkingHours();
                                                    dataWorkingHours.setSpecialDay(specialDay);
                                                    dataWorkingHours.setIsOpen(isOpen);
                                                    dataWorkingHours.setDayType(dayType);
                                                    dataWorkingHours.openTime.add(openTime);
                                                    dataWorkingHours.clsTime.add(closeTime);
                                                    addressObj.arrBussHrs.add(dataWorkingHours);
                                                    workingHoursMap.put(dayType, dataWorkingHours);
                                                } else {
                                                    FetchDataWorkingHours dataWorkingHours = workingHoursMap.get(dayType);
                                                    dataWorkingHours.openTime.add(openTime);
                                                    dataWorkingHours.clsTime.add(closeTime);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // runOnUiThread from a worker thread queues in FIFO order, so every
                        // webBusiness.add posted above runs before this refresh. The refresh is
                        // posted even when bInfo was missing or empty.
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (businessSearchAdapter != null)
                                            businessSearchAdapter.notifyDataSetChanged();
                                        else {
                                            // The adapter is built once, on the first result, and
                                            // keeps webBusiness itself as its backing list. Later
                                            // adds only become visible through
                                            // notifyDataSetChanged, and replacing webBusiness with
                                            // a new list would detach it from the adapter.
                                            businessSearchAdapter = new SearchBusinessAdapter(getActivity(), R.layout.item_log, webBusiness);
                                            list.setAdapter(businessSearchAdapter);
                                        }
                                    } catch (Exception ignored) {
                                    }
                                }
                            });
                        }
                        if (httpResponse != null)
                            httpResponse.close();

                    } catch (Exception e) {
                        ApplicationLoader.trackException(e);
                        e.printStackTrace();
                        Log.i("result exception", e.getMessage());
                    }
                }

            }
        }

        /**
         * Looks up the local database for businesses matching the number. It lists only those
         * already cached in bussinessMap, and each bid is listed at most once across both search
         * paths.
         */
        private void searchBusinessByPhone(String enterNo, DBHelper mydb) {
            Cursor b_ID = mydb.getBussIdByphone(enterNo);
            while (b_ID.moveToNext()) {
                int _id = b_ID.getInt(b_ID.getColumnIndex("b_id"));
                if (ConstantProvider.bussinessMap.containsKey(_id)) {
                    ConstantProvider.bussData = ConstantProvider.bussinessMap.get(_id);
                    if (ConstantProvider.bussData != null) {
                        if (!ConstantProvider.bidSearchSet.contains(ConstantProvider.bussData.getBussServerId())) {
                            ConstantProvider.bidSearchSet.add(ConstantProvider.bussData.getBussServerId());
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        webBusiness.add(ConstantProvider.bussData);
                                    }
                                });
                            }
                        }
                    }
                    // Location ids of a matched business are marked as seen even when the business
                    // itself was already listed.
                    for (int p = 0; p < ConstantProvider.bussData.arrBussAddrs.size(); p++) {
                        if (!ConstantProvider.lidsSearchSet.contains(ConstantProvider.bussData.arrBussAddrs.get(p).getLocationServerid()))
                            ConstantProvider.lidsSearchSet.add(ConstantProvider.bussData.arrBussAddrs.get(p).getLocationServerid());
                    }
                }
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.search_list_view, container, false);
            if (getActivity() == null) {
                return view;
            }
            LayoutInflater inflater1 = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater1 == null) {
                return view;
            }
            list = (ListView) view.findViewById(R.id.list);
            list.requestLayout();
            noDataStrBusiness = (TextView) view.findViewById(R.id.noDataStrBusi);
            footer = inflater1.inflate(R.layout.progress_bar_view, null, false);

            googlePoweredImg = (RelativeLayout) view.findViewById(R.id.googlePoweredImg);
            webBusiness = new ArrayList<>();
            webBusinessTemp = new ArrayList<>();
            // The static field points at the most recently created instance.
            businessFragment = this;
            mydb = DBHelper.getInstance(getActivity());
            // Mode 0 is Context.MODE_PRIVATE.
            pref = ApplicationLoader.applicationContext.getSharedPreferences("TrackerConfiq", 0);


            // The activity's no-data layout is made visible whenever this view is created.
            if (searchFragActivity != null) {
                searchFragActivity.rl_nodata.setVisibility(View.VISIBLE);
            }
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
                    if (searchFragActivity != null) {
                        searchFragActivity.showSearch();
                    }
                    try {
                        Intent in;
                        Cursor cursor;

                        // Clicks on positions past the data, such as a footer row, are ignored.
                        if (position < webBusiness.size()) {
                            FetchDataBusiness data = webBusiness.get(position);

                            if (data == null) return;
                            // Non-Google entries set the static cId and scId from the local
                            // category tables. Ids that are not found reset them to 0, and an
                            // unknown sub-category also clears scIdMap.
                            if (!data.isGoogle()) {
                                cursor = mydb.getBussCatNameByCatId(data.getBussCat());
                                if (cursor != null && cursor.getCount() > 0) {
                                    cursor.moveToFirst();
                                    ConstantProvider.cId = data.getBussCat();
                                } else {
                                    ConstantProvider.cId = 0;
                                }
                                if (cursor != null) {
                                    cursor.close();
                                }
                                cursor = mydb.getBussSubCatNameByCatId(data.getBussSubCat());
                                if (cursor != null && cursor.getCount() > 0) {
                                    cursor.moveToFirst();
                                    ConstantProvider.scId = data.getBussSubCat();
                                    ConstantProvider.scName = cursor.getString(cursor.getColumnIndex("sc_name"));
                                } else {
                                    ConstantProvider.scName = "";
                                    ConstantProvider.scId = 0;
                                    ConstantProvider.scIdMap.clear();
                                }
                                if (cursor != null) {
                                    cursor.close();
                                }


                                // A non-zero bussId marks a business stored locally. More than one
                                // address opens the location list, with the business passed
                                // through the static ConstantProvider.bussData instead of the
                                // intent.
                                if (data.getBussId() != 0) {
                                    if (data.arrBussAddrs.size() > 1) {
                                        ConstantProvider.bussData = data;
                                        in = new Intent(getActivity(), BusinessListLocationActivity.class);
                                        in.putExtra("editShow", false);
                                        in.putExtra("comeFrom", true);
                                        startActivity(in);
                                    } else {
                                        in = new Intent(getActivity(), BusinessDetailsActivity.class);
                                        in.putExtra("isBuss", true);
                                        in.putExtra("comeFrom", true);
                                        in.putExtra("business", data.getBussId());
                                        // An entry with no addresses throws here. The catch below
                                        // swallows it, so the click does nothing.
                                        in.putExtra("busLocationId", data.arrBussAddrs.get(0).getLid());
                                        startActivity(in);
                                    }
                                } else {
                                    // With bussId 0, an entry that has zero addresses matches
                                    // neither branch and opens nothing.
                                    if (data.arrBussAddrs.size() > 1) {
                                        ConstantProvider.bussData = data;
                                        in = new Intent(getActivity(), BusinessListLocationActivity.class);
                                        in.putExtra("isFlag", true);
                                        in.putExtra("editShow", false);
                                        in.putExtra("comeFrom", true);
                                        startActivity(in);
                                    } else if (data != null && data.arrBussAddrs != null && data.arrBussAddrs.size() == 1) {
                                        in = new Intent(getActivity(), BusinessDetailsActivity.class);
                                        in.putExtra("position", 0);
                                        in.putExtra("comeFrom", true);
                                        // If the single location is not in the local database, the
                                        // business goes through the static bussData with isFlag
                                        // set. Otherwise the local row ids are passed.
                                        if (!mydb.getBusinessesLocationByServer(data.arrBussAddrs.get(0).getLocationServerid())) {
                                            in.putExtra("isFlag", true);
                                            ConstantProvider.bussData = data;

                                        } else {
                                            in.putExtra("business", mydb.getBusinessesId(data.getBussServerId()));
                                            in.putExtra("busLocationId", mydb.getBusinessesLocationLid(data.arrBussAddrs.get(0).getLocationServerid()));
                                            in.putExtra("isBuss", true);
                                        }
                                        startActivity(in);
                                    }
                                }


                            } else {
                                // Google results are opened by placeId, with the full object
                                // passed through the static bussData.
                                ConstantProvider.bussData = data;

                                in = new Intent(getActivity(), BusinessDetailsActivity.class);
                                in.putExtra("isGoogle", true);
                                in.putExtra("placeId", data.getPlaceId());
                                startActivity(in);
                            }


                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            });

            list.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    try {
                        if (businessSearchAdapter != null) {
                            // Touch-scrolling clears focus from the current view, for example the
                            // search box.
                            if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) {
                                if (getActivity() != null) {
                                    View currentFocus = getActivity().getCurrentFocus();
                                    if (currentFocus != null) {
                                        currentFocus.clearFocus();
                                    }
                                }
                            }
                            // This detects that the last row is visible. For example, with 20
                            // items and no header or footer, a last visible position of 19
                            // satisfies 19 >= 19.
                            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                                    && (list.getLastVisiblePosition() - list.getHeaderViewsCount() -
                                    list.getFooterViewsCount()) >= (businessSearchAdapter.getCount() - 1)) {
                                // The Google attribution shows only at the bottom and only when
                                // the last API call was Google's and returned data. Any other
                                // scroll state hides it.
                                if (googlelastApi && googleDtaPresent)
                                    googlePoweredImg.setVisibility(View.VISIBLE);
                                else
                                    googlePoweredImg.setVisibility(View.GONE);

                                // runningSearchApi keeps a second page request from starting while
                                // one is running. All-digit text such as "12345" never triggers
                                // paging, and a missing uid blocks it too.
                                if (!runningSearchApi) {
                                    if (searchFragActivity != null) {
                                        String searchText = searchFragActivity.et_srch.getText().toString().trim();
                                        if (searchText != null && !searchText.isEmpty() && !searchText.matches("[0-9]+")) {
                                            String uid = pref.getString("uid", "");
                                            if (uid != null && !uid.isEmpty()) {
                                                // THREAD_POOL_EXECUTOR runs this alongside other
                                                // AsyncTasks rather than on the default serial
                                                // executor. The static field keeps only the latest
                                                // task.
                                                apiAgainTask = new ApiAgain(searchText).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                            }
                                        }
                                    }
                                }
                            } else {
                                googlePoweredImg.setVisibility(View.GONE);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onScroll(AbsListView absListView, int i, int i1, int i2) {


                }
            });
            return view;
        }
    }

}
