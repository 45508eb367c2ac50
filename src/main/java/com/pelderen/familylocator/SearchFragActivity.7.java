package com.pelderen.familylocator;
import DataTypes.FetchDataAddress;
import DataTypes.FetchDataBusiness;
import DataTypes.FetchDataBussPhone;
import DataTypes.FetchDataBussWebsite;
import DataTypes.FetchDataSubCategory;
import DataTypes.FetchDataWorkingHours;

import Interfaces.ServiceCallBackSearchFragment;

import adapters.SearchBusinessAdapter;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;

import database.DBHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.ApplicationLoader;
import utils.ConstantProvider;

public class SearchFragActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,GoogleApiClient.OnConnectionFailedListener,LocationListener {

    public static class BusinessFragment extends Fragment implements ServiceCallBackSearchFragment {
        private long lastBusinessId = 0;
        private boolean runningSearchApi;
        private SearchBusinessAdapter businessSearchAdapter;
        private ListView list;
        private List<FetchDataBusiness> webBusiness;
        private Set<Long> busineLastIdSet = new HashSet<Long>();
        private boolean dataCompleteBusiness;
        private DBHelper mydb;

        /**
         * Runs one page of the business name search and merges it into webBusiness. call.execute()
         * blocks, so this must run off the main thread. Paging uses lastBusinessId and
         * busineLastIdSet. dataCompleteBusiness is set when the page is short, empty or fails.
         */
        private void httpSrchBusiness(final double lat, final double lng, String name, String countryCode,SharedPreferences sharedPreferences) {
                if (this.getActivity() != null)
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            runningSearchApi = true;
                        }
                    });
                final String loginurl = ApplicationLoader.getLink()+"contact/search/name";
                String rd = "";
                JSONObject jsonParam = new JSONObject();
                try {
                    // Coordinates and the ids already received go out only when lat is non-zero.
                    if (lat != 0.0 && lat != 0.0) {
                        jsonParam.put("latitude",lat);
                        jsonParam.put("longitude",lng);
                        if (busineLastIdSet.size() != 0) {
                            // The array follows HashSet iteration order, not the order the ids
                            // arrived.
                            JSONArray bidArray = new JSONArray(busineLastIdSet);
                            jsonParam.put("businessIdSet", bidArray);
                        }
                    }
                    if (ConstantProvider.scIdMap.size() != 0) {
                        JSONArray subIdArray = new JSONArray(ConstantProvider.scIdMap.keySet());
                        jsonParam.put("subCategoryIds",subIdArray);
                    }
                    boolean isUser = false;
                    jsonParam.put("isUser",isUser);
                    jsonParam.put("name",name);
                    // The highest business id received so far. It is 0 for the first page.
                    jsonParam.put("businessLastId",lastBusinessId);
                    jsonParam.put("countryCode",countryCode);
                    rd = jsonParam.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
                RequestBody body = RequestBody.create(mediaType, rd);
                new OkHttpClient.Builder()
                        .connectTimeout(120, TimeUnit.SECONDS);
                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(120, TimeUnit.SECONDS)
                        .writeTimeout(120, TimeUnit.SECONDS)
                        .readTimeout(120, TimeUnit.SECONDS)
                        .build();
                Request request = new Request.Builder().url(loginurl).addHeader("Content-Type", "application/json")
                        .addHeader("uid", sharedPreferences.getString("uid", "")).addHeader("appId", sharedPreferences.getString("appId", "")).addHeader("Accept-Encoding", " compress, gzip").post(body).build();
                Call call = client.newCall(request);
                Response response = null;

                try {
                    // On IOException, response stays null and the else branch below ends paging.
                    response = call.execute();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                // Any status other than 200 ends paging, the same as a network failure.
                if (response != null && response.code() == 200) {
                try {
                    // string() reads the whole body. It can be read only once.
                    String status = response.body().string();
                    JSONObject obj1 = new JSONObject(status);
                    int businessDataLen = 0;
                    if (!obj1.isNull("bInfo")) {
                        JSONArray bInfo = obj1.getJSONArray("bInfo");
                        businessDataLen = bInfo.length();
                        // The server pages in blocks of 50, so fewer rows means the last page. For
                        // example, 37 rows end paging, while exactly 50 leave it open for another
                        // call.
                        if (businessDataLen < 50) {
                            dataCompleteBusiness = true;
                        }
                        for (int k = 0; k < businessDataLen; k++) {
                            long bSubCategory;
                            JSONObject firstObj = bInfo.getJSONObject(k);
                            String bid = (firstObj.optString("bid"));
                            if (bid != null && !bid.isEmpty()) {
                                // Queues a photo download with flag 1 for every business that has
                                // a bid.
                                mydb.insertPhotoDownload(bid, 1);
                            }
                            String bName = (firstObj.optString("name"));
                            long bId = firstObj.optLong("id");
                            busineLastIdSet.add( bId);
                            // Keeps the maximum, not the last id. For ids 12, 40, 31,
                            // lastBusinessId ends at 40.
                            if (lastBusinessId < bId) {
                                lastBusinessId = bId;
                            }
                            int bCategory = -1;
                            bCategory = firstObj.optInt("category");
                            bSubCategory = firstObj.optInt("subCategory");
                            JSONArray subCatIds = firstObj.optJSONArray("subCategoryIds");
                            final FetchDataBusiness business = new FetchDataBusiness();
                            business.setBussName(bName);
                            business.setBussCat(bCategory);
                            business.setBussSubCat((int) bSubCategory);
                            business.setBussServerId(bid);
                            // When the row has no subCategoryIds, optJSONArray gives null and this
                            // loop throws. The outer catch then ends paging for the whole page.
                            for (int j = 0; j < subCatIds.length(); j++) {
                                int subCategoryId = subCatIds.getInt(j);
                                // Sub-category ids missing from subCategoryMap are skipped.
                                if (ConstantProvider.subCategoryMap.containsKey(subCategoryId)) {
                                    String subCategoryName = ConstantProvider.subCategoryMap.get(subCategoryId);
                                    FetchDataSubCategory fetchDataSubCategory = new FetchDataSubCategory(subCategoryId, subCategoryName, 0,0,0);
                                    business.getScIdMap().put(subCategoryId, fetchDataSubCategory);
                                }
                            }
                            // getJSONArray throws when lInfo is absent, which aborts the rest of
                            // the page through the outer catch.
                            JSONArray records = firstObj.getJSONArray("lInfo");

                            // bidSearchSet holds every business already shown, across pages. On
                            // first sighting, the same object is posted to webBusiness that the
                            // address loop below keeps filling. The adapter shows those addresses
                            // once it is notified at the end.
                            if (!ConstantProvider.bidSearchSet.contains(bid)) {
                                if (business != null) {
                                    ConstantProvider.bidSearchSet.add(bid);
                                    if (getActivity() != null)
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    webBusiness.add(business);
                                                    ApplicationLoader.editSharedBoolen("searchDataFound", true);
                                                } catch (Exception wew) {
                                                }
                                            }
                                        });
                                }
                            } else {
                                // A repeated bid is replaced only when it carries more than one
                                // location. Its position is bid's place in a copy of bidSearchSet,
                                // used as an index into webBusiness.
                                if (records.length() > 1) {
                                    List<String> list = new ArrayList<String>(ConstantProvider.bidSearchSet);
                                    int index = list.indexOf(bid);
                                    if (webBusiness.size() > 0 && index <= (webBusiness.size() - 1)) {
                                        final FetchDataBusiness obj = webBusiness.get(index);

                                        if (obj != null) {
                                            for (int lCnt = 0; lCnt < obj.getArrBussAddrs().size(); lCnt++) {
                                                FetchDataAddress mLData = obj.getArrBussAddrs().get(lCnt);
                                                // Frees the old entry's location ids so the loop
                                                // below can attach them again to the new object.
                                                ConstantProvider.lidsSearchSet.remove(mLData.getLocationServerid());
                                            }
                                        }
                                        {
                                            final int finalIndex = index;
                                            if (index < webBusiness.size())
                                                if (getActivity() != null)
                                                    getActivity().runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            try {
                                                                // The remove and the following add are both posted
                                                                // to the UI thread, so they run in posting order:
                                                                // remove first, then add.
                                                                webBusiness.remove(finalIndex);
                                                            } catch (Exception wew) {
                                                            }
                                                        }
                                                    });

                                        }
                                        ConstantProvider.bidSearchSet.remove(bid);
                                        if (!ConstantProvider.bidSearchSet.contains(bid)) {
                                            ConstantProvider.bidSearchSet.add(bid);
                                            if (getActivity() != null)
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            webBusiness.add(business);
                                                        } catch (Exception wew) {
                                                        }
                                                    }
                                                });
                                            // The flag records that the search found at least one
                                            // business.
                                            ApplicationLoader.editSharedBoolen("searchDataFound", true);
                                        }
                                    }
                                }
                            }

                            for (int i = 0; i < records.length(); i++) {
                                JSONObject obj = records.getJSONObject(i);
                                String bCity = obj.optString("city");
                                final String bCountry = obj.optString("country");
                                String bBussAdd = obj.optString("address");
                                String bState = obj.optString("state");
                                String bWeb = obj.optString("web");
                                String pincode = obj.optString("pincodeStr");
                                String lid = obj.optString("lid");

                                // getDouble throws when rating is absent, which aborts the rest of
                                // the page.
                                double rating = obj.getDouble("rating");

                                double bLat = 0, bLong = 0;
                                // A missing or null coordinate is stored as "0.0".
                                if (!obj.isNull("latitude")) {
                                    bLat = obj.optDouble("latitude");
                                }
                                if (!obj.isNull("longitude")) {
                                    bLong = obj.optDouble("longitude");
                                }

                                FetchDataAddress data = new FetchDataAddress();
                                data.setBussLat(String.valueOf(bLat));
                                data.setBussLong(String.valueOf(bLong));
                                data.setCity(bCity);
                                data.setState(bState);
                                data.setBussAdd(bBussAdd);
                                data.setRating(String.valueOf(rating));
                                data.setPincode(pincode);
                                data.setBussWebsite(bWeb);
                                data.setCountry(bCountry);
                                data.setLocationServerid(lid);
                                // lidsSearchSet stops a location from appearing twice across
                                // businesses and pages. A repeated lid still has its phones,
                                // emails and hours parsed into data, but data is not attached.
                                if (!ConstantProvider.lidsSearchSet.contains(lid)) {
                                    ConstantProvider.lidsSearchSet.add(lid);
                                    business.arrBussAddrs.add(data);
                                }
                                if (!obj.isNull("phoneInfo")) {
                                    JSONArray bPhones = obj.getJSONArray("phoneInfo");
                                    for (int t = 0; t < bPhones.length(); t++) {
                                        JSONObject pObj = bPhones.getJSONObject(t);
                                        String bphn = pObj.optString("phone");
                                        // The verified flag is kept as 1 or 0, not as a boolean.
                                        int b_eml_vrfy = pObj.optBoolean("phoneVerified") ? 1 : 0;
                                        FetchDataBussPhone phones = new FetchDataBussPhone();
                                        phones.setBussPhn(bphn);
                                        phones.setBussPhnVerified(b_eml_vrfy);
                                        data.arrBussPhn.add(phones);
                                    }
                                }
                                if (!obj.isNull("emails")) {
                                    JSONArray bemails = obj.getJSONArray("emails");
                                    for (int i2 = 0; i2 < bemails.length(); i2++) {
                                        JSONObject objw = bemails.getJSONObject(i2);
                                        String weba_eml = objw.optString("email");
                                        int b_eml_vrfy = objw.optBoolean("emailVerified") ? 1 : 0;
                                        FetchDataBussWebsite webs = new FetchDataBussWebsite();
                                        webs.setBussWeb(weba_eml);
                                        webs.setBussWebVerified(b_eml_vrfy);
                                        data.arrBussWeb.add(webs);
                                    }
                                }
                                if (!obj.isNull("timeInfo")) {
                                    JSONArray timeinfo = obj.getJSONArray("timeInfo");

                                    // Time rows are grouped per location, weekly ones by dayType
                                    // and dated ones by specialDay. Rows with the same key add
                                    // intervals to one entry. For example, two rows for dayType 2
                                    // with open 9 and 14 and close 13 and 18 give one entry with
                                    // two intervals. isOpen and dayType come from the first row
                                    // only.
                                    Map<Integer, FetchDataWorkingHours> dataScheduelsWeekly = new HashMap<Integer, FetchDataWorkingHours>();
                                    Map<Long, FetchDataWorkingHours> dataScheduelsDefinedDates = new HashMap<Long, FetchDataWorkingHours>();

                                    for (int i2 = 0; i2 < timeinfo.length(); i2++) {
                                        JSONObject datas = timeinfo.getJSONObject(i2);
                                        int dayType = datas.optInt("dayType");
                                        long specialDay = datas.optLong("specialDay");
                                        // openTime, closeTime and isOpen are required. A missing
                                        // one throws and aborts the rest of the page.
                                        long openTime = datas.getLong("openTime");
                                        long clsTime = datas.getLong("closeTime");
                                        int isOpen = datas.getInt("isOpen");
                                        FetchDataWorkingHours timesheduels;
                                        // A non-zero specialDay marks a dated exception. Zero
                                        // means a regular weekly day.
                                        if (specialDay != 0) {
                                            if (!dataScheduelsDefinedDates.containsKey(specialDay)) {
                                                timesheduels = new FetchDataWorkingHours();
                                                timesheduels.setSpecialDay(specialDay);
                                                timesheduels.setIsOpen(isOpen);
                                                timesheduels.setDayType(dayType);
                                                timesheduels.openTime.add(openTime);
                                                timesheduels.clsTime.add(clsTime);
                                                data.arrBussSpclHrs.add(timesheduels);
                                                dataScheduelsDefinedDates.put(specialDay, timesheduels);
                                            } else {
                                                timesheduels = dataScheduelsDefinedDates.get(specialDay);
                                                timesheduels.openTime.add(openTime);

                                                timesheduels.clsTime.add(clsTime);
                                            }
                                        } else {
                                            if (!dataScheduelsWeekly.containsKey(dayType)) {
                                                timesheduels = new FetchDataWorkingHours();
                                                timesheduels.setSpecialDay(specialDay);
                                                timesheduels.setIsOpen(isOpen);
                                                timesheduels.setDayType(dayType);
                                                timesheduels.openTime.add(openTime);

                                                timesheduels.clsTime.add(clsTime);

                                                data.arrBussHrs.add(timesheduels);
                                                dataScheduelsWeekly.put(dayType, timesheduels);
                                            } else {
                                                timesheduels = dataScheduelsWeekly.get(dayType);
                                                timesheduels.openTime.add(openTime);

                                                timesheduels.clsTime.add(clsTime);

                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // A missing or null bInfo means the server has nothing more.
                        dataCompleteBusiness = true;
                    }
                    // Posted after all earlier runnables, so the appends and replacements have run
                    // before the list is notified. The adapter is created only on the first page
                    // that reaches this point.
                    if (this.getActivity() != null)
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    runningSearchApi = false;
                                    if (businessSearchAdapter != null) {
                                        businessSearchAdapter.notifyDataSetChanged();
                                    } else {
                                        businessSearchAdapter = new SearchBusinessAdapter(getActivity(),R.layout.item_log, webBusiness);
                                        list.setAdapter(businessSearchAdapter);
                                    }
                                } catch (Exception wew) {
                                }
                            }
                        });
                } catch (Exception sdf) {
                    // Any parse error ends paging for this search and clears the running flag.
                    ApplicationLoader.trackException(sdf);
                    sdf.printStackTrace();
                    dataCompleteBusiness = true;
                    runningSearchApi = false;
                }
                } else {
                    runningSearchApi = false;
                    dataCompleteBusiness = true;
                }
                // Closing releases the connection, including after a non-200 reply whose body was
                // never read.
                if (response != null)
                    response.close();

        }

    }
}
