package com.pelderen.familylocator;
import DataTypes.FetchDataAddress;
import DataTypes.FetchDataBusiness;
import DataTypes.FetchDataBussFeatures;
import DataTypes.FetchDataBussPhone;
import DataTypes.FetchDataBussPhotos;
import DataTypes.FetchDataBussWebsite;
import DataTypes.FetchDataSubCategory;
import DataTypes.FetchDataWorkingHours;

import Interfaces.ServiceCallBackSearchFragment;

import adapters.SearchBusinessAdapter;
import android.content.Context;
import android.database.Cursor;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;

import database.DBHelper;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import utils.ConstantProvider;

public class SearchFragActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
    private RelativeLayout rl_nodata;
    private TabLayout tabLayout;


    /**
     * A static reference to the activity. BusinessFragment uses it to switch rl_nodata and
     * tabLayout from closeBusiness.
     */
    private static SearchFragActivity searchFragActivity;

    /**
     * Fragment that shows business search results. It builds them from the local database and
     * keeps its paging state in the fields below.
     */
    public static class BusinessFragment extends Fragment implements ServiceCallBackSearchFragment {
        private ListView list;
        private List<FetchDataBusiness> webBusiness;
        private List<FetchDataBusiness> webBusinessTemp;
        private SearchBusinessAdapter businessSearchAdapter;
        private long lastBusinessId = 0;
        private TextView noDataStrBusiness;
        private boolean runningSearchApi;

        private boolean dataCompleteBusiness;
        private boolean googlelastApi;
        private RelativeLayout googlePoweredImg;
        private DBHelper mydb;
        /**
         * Cleared together with the result lists in closeBusiness.
         */
        private Set<Long> busineLastIdSet = new HashSet<Long>();
        private boolean googleDtaPresent;

        private void doBindService(){

        }

        /**
         * Resets the fragment's search state and the shared search sets so the next search starts
         * empty. googlePoweredImg, noDataStrBusiness and both business lists must already be set,
         * since they are used without null checks.
         */
        private void closeBusiness(boolean delete) {
            // getActivity() is null while the fragment is detached; hiding the keyboard is then
            // skipped, but the reset below still runs.
            if (getActivity() != null) {
                View view = getActivity().getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }
            }
            googleDtaPresent = false;
            googlelastApi = false;
            this.webBusiness.clear();
            this.webBusinessTemp.clear();
            busineLastIdSet.clear();
            // These shared sets are filled by getBusinessData, so clearing them here keeps one
            // search's ids out of the next.
            ConstantProvider.bidSearchSet.clear();
            ConstantProvider.lidsSearchSet.clear();
            // The static activity reference can be null; in that case only the fragment's own
            // views are reset.
            if (searchFragActivity != null) {
                searchFragActivity.rl_nodata.setVisibility(View.VISIBLE);
                searchFragActivity.tabLayout.setVisibility(View.GONE);
            }
            googlePoweredImg.setVisibility(View.GONE);
            noDataStrBusiness.setVisibility(View.GONE);
            businessSearchAdapter = null;
            runningSearchApi = false;
            // Resets the paging marker, the flag that marks the results complete, and the flag for
            // a search in progress. A new search then starts from the beginning.
            lastBusinessId = 0;
            dataCompleteBusiness = false;
        }

        /**
         * Builds the search result from the local database for the given filter and sort, passed
         * through to DBHelper unchanged. It returns businesses in cursor order with their
         * subcategories, addresses and each address's phones, websites, features, photos, regular
         * hours and special hours attached. Along the way it fills the shared ConstantProvider
         * caches and search sets. If there are no matching rows it returns an empty list.
         */
        private List<FetchDataBusiness> getBusinessData(String fillter, String sorting) {
            Cursor cur1 = null;
            cur1 = mydb.getAllSelfBusinessesByName(fillter, sorting);
            List<FetchDataBusiness> fetchDataBusinessesList = new ArrayList<>();
            Set<Integer> businesIds = new HashSet<>();
            Map<Integer,FetchDataBusiness> fetchDataBusinessesMap = new LinkedHashMap<>();
            // A null or empty cursor leaves the list, map and id set empty.
            if (cur1 != null && cur1.getCount() > 0) {
                while (cur1.moveToNext()) {
                    int bId = cur1.getInt(cur1.getColumnIndex("b_id"));
                    int cCategory = cur1.getInt(cur1.getColumnIndex("c_id"));
                    int pId = cur1.getInt(cur1.getColumnIndex("p_id"));
                    int subCatId = cur1.getInt(cur1.getColumnIndex("s_id"));
                    String bName = cur1.getString(cur1.getColumnIndex("b_name"));
                    String bDesc = cur1.getString(cur1.getColumnIndex("b_description"));
                    int bStatus = cur1.getInt(cur1.getColumnIndex("b_status"));
                    String bRating = cur1.getString(cur1.getColumnIndex("b_rating"));
                    String bColor = cur1.getString(cur1.getColumnIndex("b_color"));
                    String bImagePath = cur1.getString(cur1.getColumnIndex("b_image_path"));
                    String bserverId = cur1.getString(cur1.getColumnIndex("b_server_id"));
                    long updatedTime = cur1.getLong(cur1.getColumnIndex("b_updated_time"));
                    int isDeleted = cur1.getInt(cur1.getColumnIndex("b_isDeleted"));

                    FetchDataBusiness businessFetchData = new FetchDataBusiness();
                    businessFetchData.setBussCat(cCategory);
                    businessFetchData.setOwn(pId);
                    businessFetchData.setBussPath(bImagePath);
                    businessFetchData.setBussSubCat(subCatId);
                    businessFetchData.setBussColor(bColor);
                    businessFetchData.setBussDesc(bDesc);
                    businessFetchData.setBussName(bName);
                    businessFetchData.setBussStatus(bStatus);
                    businessFetchData.setBussRating(bRating);
                    businessFetchData.setBussId(bId);
                    businessFetchData.setBussServerId(bserverId);
                    businessFetchData.setUpdatedTime(updatedTime);
                    businessFetchData.setIsDeleted(isDeleted);
                    // Only the first object stored for a local id is kept. A later search builds a
                    // fresh object for the list but leaves the older one in bussinessMap.
                    if (!ConstantProvider.bussinessMap.containsKey(bId)) ConstantProvider.bussinessMap.put(bId, businessFetchData);
                    // Collects the server id of every business shown in this search; closeBusiness
                    // empties the set again.
                    if(!ConstantProvider.bidSearchSet.contains(bserverId))
                        ConstantProvider.bidSearchSet.add(bserverId);
                    fetchDataBusinessesList.add(businessFetchData);
                    // The list and this map hold the same objects, so attaching subcategories and
                    // addresses through the map also changes the entries in the returned list.
                    // LinkedHashMap keeps the cursor's order.
                    fetchDataBusinessesMap.put(bId, businessFetchData);
                    businesIds.add(bId);
                }
            }
            // Each cursor is closed before the next query is opened.
            if (cur1 != null) {
                cur1.close();
            }

            //Attaching subcategories; the brackets are stripped to get a comma-separated id list
            String dr = businesIds.toString();
            // Example: a set holding 3 and 7 prints as "[3, 7]" and becomes "3, 7". HashSet gives
            // no fixed id order, which does not matter for an id list.
            dr = dr.substring(1, dr.length() - 1);
            Cursor cursor = mydb.getSelectSubCat(dr);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {

                    int cate_id = cursor.getInt(cursor.getColumnIndex("bidLocalId"));
                    int subCatId = cursor.getInt(cursor.getColumnIndex("catSubId"));

                    // Subcategory rows for a business outside this result are skipped.
                    if (fetchDataBusinessesMap.containsKey(cate_id)) {
                        FetchDataBusiness dt = fetchDataBusinessesMap.get(cate_id);
                        // Only subcategories with a name in subCategoryMap are attached; the rest
                        // are dropped.
                        if (ConstantProvider.subCategoryMap.containsKey(subCatId)) {
                            String subCatName = ConstantProvider.subCategoryMap.get(subCatId);
                            FetchDataSubCategory categoryObj = new FetchDataSubCategory(subCatId, subCatName, 0, 0, 0);
                            // Keyed by subcategory id, so a repeated row for the same pair
                            // replaces the earlier entry.
                            dt.getScIdMap().put(subCatId, categoryObj);
                        }
                    }
                }
            }
            if (cursor != null) cursor.close();
            Cursor cursorAddress = mydb.getAddrssByBids(dr);
            Set<Integer> addrId = new HashSet<>();
            // Keyed by local location id so the phone, website, feature, photo and hours passes
            // below can find their address.
            Map<Integer,FetchDataAddress> fetchDataAdd = new LinkedHashMap<>();
            if(cursorAddress!= null && cursorAddress.getCount()>0) {
                while (cursorAddress.moveToNext()) {
                    int lId = cursorAddress.getInt(cursorAddress.getColumnIndex("bl_id"));
                    int bId = cursorAddress.getInt(cursorAddress.getColumnIndex("b_id"));
                    String bLocation = cursorAddress.getString(cursorAddress.getColumnIndex("bl_address"));
                    String bLat = cursorAddress.getString(cursorAddress.getColumnIndex("bl_latitude"));
                    String bLong = cursorAddress.getString(cursorAddress.getColumnIndex("bl_longitude"));
                    String bWebsite = cursorAddress.getString(cursorAddress.getColumnIndex("bl_website"));
                    int ratingSelf = cursorAddress.getInt(cursorAddress.getColumnIndex("bl_rating_self"));
                    int ratingCount = cursorAddress.getInt(cursorAddress.getColumnIndex("bl_rating_count"));
                    String locRating = cursorAddress.getString(cursorAddress.getColumnIndex("bl_rating"));
                    String locCity = cursorAddress.getString(cursorAddress.getColumnIndex("bl_city"));
                    String locCountry = cursorAddress.getString(cursorAddress.getColumnIndex("bl_country"));
                    String locState = cursorAddress.getString(cursorAddress.getColumnIndex("bl_state"));
                    int locFavSelf = cursorAddress.getInt(cursorAddress.getColumnIndex("bl_fav_self"));
                    String locPinCode = cursorAddress.getString(cursorAddress.getColumnIndex("bl_pincode"));
                    int completeValue = cursorAddress.getInt(cursorAddress.getColumnIndex("bl_complete_value"));
                    String locationServer_id = cursorAddress.getString(cursorAddress.getColumnIndex("bl_server_id"));
                    long updatedTime = cursorAddress.getLong(cursorAddress.getColumnIndex("bl_updated_time"));
                    int isDeleted = cursorAddress.getInt(cursorAddress.getColumnIndex("bl_isDeleted"));
                    if(!ConstantProvider.lidsSearchSet.contains(locationServer_id))
                        ConstantProvider.lidsSearchSet.add(locationServer_id);
                    FetchDataAddress fetchAddress = new FetchDataAddress();
                    fetchAddress.setLid(lId);
                    fetchAddress.setBid(bId);
                    fetchAddress.setBussAdd(bLocation);
                    fetchAddress.setBussLat(bLat);
                    fetchAddress.setBussLong(bLong);
                    fetchAddress.setBussWebsite(bWebsite);
                    fetchAddress.setRatingOwn(ratingSelf);
                    fetchAddress.setRating(locRating);
                    fetchAddress.setLocFav(locFavSelf);
                    fetchAddress.setCity(locCity);
                    fetchAddress.setState(locState);
                    fetchAddress.setCountry(locCountry);
                    fetchAddress.setPincode(locPinCode);
                    fetchAddress.setRatingCount(ratingCount);
                    fetchAddress.setCompleteValue(completeValue);
                    fetchAddress.setLocationServerid(locationServer_id);
                    fetchAddress.setUpdatedTime(updatedTime);
                    fetchAddress.setIsDeleted(isDeleted);
                    // The address is attached only when its business is in this result. It still
                    // goes into addressMap and fetchDataAdd either way.
                    if (fetchDataBusinessesMap.containsKey(bId)) {
                        FetchDataBusiness fbs = fetchDataBusinessesMap.get(bId);
                        fbs.arrBussAddrs.add(fetchAddress);
                    }
                    // As with bussinessMap, the first object stored for a location id stays in the
                    // shared cache.
                    if(!ConstantProvider.addressMap.containsKey(lId)) ConstantProvider.addressMap.put(lId,fetchAddress);
                    fetchDataAdd.put(lId,fetchAddress);
                    addrId.add(lId);
                }
            }
            if (cursorAddress != null) cursorAddress.close();

            String lds = addrId.toString();
            // Same bracket stripping as for the business ids, giving a comma-separated list of
            // location ids for the detail queries.
            lds = lds.substring(1, lds.length() - 1);
            Cursor cursorPhone = mydb.getBussPhoneByLids(lds);
            if(cursorPhone!= null && cursorPhone.getCount()>0) {
                while (cursorPhone.moveToNext()) {
                    int lId = cursorPhone.getInt(cursorPhone.getColumnIndex("bl_id"));
                    String bPhone = cursorPhone.getString(cursorPhone.getColumnIndex("bp_phone"));
                    String bCC = cursorPhone.getString(cursorPhone.getColumnIndex("bp_cc"));
                    String bType = cursorPhone.getString(cursorPhone.getColumnIndex("bp_type"));
                    int bpId = cursorPhone.getInt(cursorPhone.getColumnIndex("bp_id"));
                    int bpVerified = cursorPhone.getInt(cursorPhone.getColumnIndex("bp_verified"));
                    FetchDataBussPhone fetchDataBusinessPhn = new FetchDataBussPhone();
                    fetchDataBusinessPhn.setlId(lId);
                    fetchDataBusinessPhn.setBussPhn(bPhone);
                    fetchDataBusinessPhn.setpId(bpId);
                    fetchDataBusinessPhn.setBussCC(bCC);
                    fetchDataBusinessPhn.setBussPhnTyp(bType);
                    fetchDataBusinessPhn.setBussPhnVerified(bpVerified);

                    // Rows whose location is not among this result's addresses are dropped. The
                    // same rule holds for websites, features and photos below.
                    if (fetchDataAdd.containsKey(lId)) {
                        FetchDataAddress fbs = fetchDataAdd.get(lId);
                        fbs.arrBussPhn.add(fetchDataBusinessPhn);
                    }
                }
            }
            if (cursorPhone != null) cursorPhone.close();

            //Attaching BussWebsites
            Cursor cursorWebsites = mydb.getBussWebsitesByLids(lds);
            if(cursorWebsites!= null && cursorWebsites.getCount()>0) {
                while (cursorWebsites.moveToNext()) {
                    int lId = cursorWebsites.getInt(cursorWebsites.getColumnIndex("bl_id"));
                    String bWeb = cursorWebsites.getString(cursorWebsites.getColumnIndex("bw_website"));
                    String bType = cursorWebsites.getString(cursorWebsites.getColumnIndex("bw_type"));
                    int bwId = cursorWebsites.getInt(cursorWebsites.getColumnIndex("bw_id"));
                    int bwVerified = cursorWebsites.getInt(cursorWebsites.getColumnIndex("bw_verified"));
                    FetchDataBussWebsite fetchDataBusinessWeb = new FetchDataBussWebsite();
                    fetchDataBusinessWeb.setlId(lId);
                    fetchDataBusinessWeb.setBussWeb(bWeb);
                    fetchDataBusinessWeb.setwId(bwId);
                    fetchDataBusinessWeb.setBussWebTyp(bType);
                    fetchDataBusinessWeb.setBussWebVerified(bwVerified);

                    if (fetchDataAdd.containsKey(lId)) {
                        FetchDataAddress fbs = fetchDataAdd.get(lId);
                        fbs.arrBussWeb.add(fetchDataBusinessWeb);
                    }
                }
            }
            if (cursorWebsites != null) cursorWebsites.close();

            //Attaching BussFeatures
            Cursor cursorFeatures = mydb.getBussFeaturesByLids(lds);
            if(cursorFeatures!= null && cursorFeatures.getCount()>0) {
                while (cursorFeatures.moveToNext()) {

                    int lId = cursorFeatures.getInt(cursorFeatures.getColumnIndex("bl_id"));
                    int fId = cursorFeatures.getInt(cursorFeatures.getColumnIndex("bf_id"));
                    int feafor = cursorFeatures.getInt(cursorFeatures.getColumnIndex("bf"));
                    int feaStatus = cursorFeatures.getInt(cursorFeatures.getColumnIndex("bf_status"));
                    String feaName = cursorFeatures.getString(cursorFeatures.getColumnIndex("fea_name"));
                    FetchDataBussFeatures fetchDataBussFeatures = new FetchDataBussFeatures();
                    fetchDataBussFeatures.setlId(lId);
                    fetchDataBussFeatures.setfId(fId);
                    fetchDataBussFeatures.setFeaNum(feafor);
                    fetchDataBussFeatures.setFeaStatus(feaStatus);
                    fetchDataBussFeatures.setFeatureName(feaName);

                    if (fetchDataAdd.containsKey(lId)) {
                        FetchDataAddress fbs = fetchDataAdd.get(lId);
                        fbs.arrBussFeatures.add(fetchDataBussFeatures);
                    }
                }
            }
            if (cursorFeatures != null) cursorFeatures.close();

            //Attaching BussPhotos
            Cursor cursorPhotos = mydb.getBussPhotosByLids(lds);
            if(cursorPhotos!= null && cursorPhotos.getCount()>0) {
                while (cursorPhotos.moveToNext()) {
                    int photoId = cursorPhotos.getInt(cursorPhotos.getColumnIndex("photo_uid"));
                    int lId = cursorPhotos.getInt(cursorPhotos.getColumnIndex("bl_id"));
                    String photoPath = cursorPhotos.getString(cursorPhotos.getColumnIndex("photo_path"));
                    String photoTempPath = cursorPhotos.getString(cursorPhotos.getColumnIndex("photo_temp_path"));
                    String photoName = cursorPhotos.getString(cursorPhotos.getColumnIndex("photo_name"));
                    long photoSize = cursorPhotos.getLong(cursorPhotos.getColumnIndex("photo_size"));
                    String photoExtension = cursorPhotos.getString(cursorPhotos.getColumnIndex("photo_extention"));
                    String photoKey = cursorPhotos.getString(cursorPhotos.getColumnIndex("photo_key"));
                    String photoMd = cursorPhotos.getString(cursorPhotos.getColumnIndex("photo_md"));
                    String lowAvatar = cursorPhotos.getString(cursorPhotos.getColumnIndex("low_avatar"));
                    String highAvatar = cursorPhotos.getString(cursorPhotos.getColumnIndex("high_avatar"));
                    int photoFeatured = cursorPhotos.getInt(cursorPhotos.getColumnIndex("photo_featured"));


                    FetchDataBussPhotos fetchDataBussPhotos = new FetchDataBussPhotos();
                    fetchDataBussPhotos.setPhotoId(photoId);
                    fetchDataBussPhotos.setlId(lId);
                    fetchDataBussPhotos.setPhoPath(photoPath);
                    fetchDataBussPhotos.setPhoTmpPath(photoTempPath);
                    fetchDataBussPhotos.setPhoName(photoName);
                    fetchDataBussPhotos.setPhoSize(photoSize);
                    fetchDataBussPhotos.setPhoExtension(photoExtension);
                    fetchDataBussPhotos.setPhoKey(photoKey);
                    fetchDataBussPhotos.setPhoMd(photoMd);
                    fetchDataBussPhotos.setPhoFeatured(photoFeatured);
                    fetchDataBussPhotos.setLowAvatar(lowAvatar);
                    fetchDataBussPhotos.setHighAvatar(highAvatar);

                    if (fetchDataAdd.containsKey(lId)) {
                        FetchDataAddress fbs = fetchDataAdd.get(lId);
                        fbs.arrBussPhotos.add(fetchDataBussPhotos);
                    }
                }
            }

            if (cursorPhotos != null) cursorPhotos.close();

            Cursor cursorWorkingHrsHandle = mydb.getWorkingHoursByLids(lds);
            // Groups regular hours by location id, then by day type. Several rows for one day
            // merge into one object. Example: rows for location 5, day 2, with 9–12 and 14–18 give
            // a single object with openTime [9, 14] and clsTime [12, 18].
            Map<Integer,Map<Integer,FetchDataWorkingHours>> workHoursHandleData = new LinkedHashMap<>();
            if(cursorWorkingHrsHandle!= null && cursorWorkingHrsHandle.getCount()>0) {
                while (cursorWorkingHrsHandle.moveToNext()) {
                    int lId = cursorWorkingHrsHandle.getInt(cursorWorkingHrsHandle.getColumnIndex("bl_id"));
                    int bhId = cursorWorkingHrsHandle.getInt(cursorWorkingHrsHandle.getColumnIndex("bh_id"));
                    int dayType = cursorWorkingHrsHandle.getInt(cursorWorkingHrsHandle.getColumnIndex("day_type"));
                    int isOpen = cursorWorkingHrsHandle.getInt(cursorWorkingHrsHandle.getColumnIndex("is_open"));
                    long specialDay = cursorWorkingHrsHandle.getLong(cursorWorkingHrsHandle.getColumnIndex("specialDay"));
                    long openTime = cursorWorkingHrsHandle.getLong(cursorWorkingHrsHandle.getColumnIndex("open_time"));
                    long closeTime = cursorWorkingHrsHandle.getLong(cursorWorkingHrsHandle.getColumnIndex("close_time"));
                    if (workHoursHandleData.containsKey(lId)) {
                        Map<Integer,FetchDataWorkingHours> tempDay = workHoursHandleData.get(lId);
                        // Another row for a day already seen only adds its open and close pair.
                        // The id, open flag and special day keep the values from that day's first
                        // row.
                        if (tempDay.containsKey(dayType)) {
                            FetchDataWorkingHours workingHourhs = tempDay.get(dayType);
                            workingHourhs.openTime.add(openTime);
                            workingHourhs.clsTime.add(closeTime);
                        } else {
                            FetchDataWorkingHours workingHourhs = new FetchDataWorkingHours();
                            workingHourhs.openTime.add(openTime);
                            workingHourhs.clsTime.add(closeTime);
                            workingHourhs.setlId(lId);
                            workingHourhs.setwId(bhId);
                            workingHourhs.setDayType(dayType);
                            workingHourhs.setIsOpen(isOpen);
                            workingHourhs.setSpecialDay(specialDay);
                            tempDay.put(dayType, workingHourhs);
                        }
                    } else {
                        FetchDataWorkingHours workingHourhs = new FetchDataWorkingHours();
                        workingHourhs.openTime.add(openTime);
                        workingHourhs.clsTime.add(closeTime);
                        workingHourhs.setlId(lId);
                        workingHourhs.setwId(bhId);
                        workingHourhs.setDayType(dayType);
                        workingHourhs.setIsOpen(isOpen);
                        workingHourhs.setSpecialDay(specialDay);
                        Map<Integer,FetchDataWorkingHours> tempDay = new LinkedHashMap<>();
                        tempDay.put(dayType, workingHourhs);
                        workHoursHandleData.put(lId, tempDay);
                    }
                }
            }
            if (cursorWorkingHrsHandle != null) cursorWorkingHrsHandle.close();

            // Flattens the grouping onto each address. Days appear in the order they were first
            // seen in the cursor, because both map levels are LinkedHashMaps.
            for(Map.Entry<Integer,Map<Integer, FetchDataWorkingHours>> entr : workHoursHandleData.entrySet()){
                Map<Integer, FetchDataWorkingHours> mp = entr.getValue();
                int lId = entr.getKey();
                if(fetchDataAdd.containsKey(lId)) {
                    FetchDataAddress addr = fetchDataAdd.get(lId);
                    for(Map.Entry<Integer, FetchDataWorkingHours> entry : mp.entrySet()){
                        FetchDataWorkingHours dayVal = entry.getValue();
                        addr.arrBussHrs.add(dayVal);
                    }
                }
            }

            Cursor cursorSpclHoursHandle = mydb.getSpclHoursByLids(lds);
            // Special hours use the same merging as regular hours, but within a location they are
            // keyed by the specialDay value rather than the day type.
            Map<Integer,Map<Long,FetchDataWorkingHours>> globalHShandle = new LinkedHashMap<>();
            if(cursorSpclHoursHandle!= null && cursorSpclHoursHandle.getCount()>0) {
                while (cursorSpclHoursHandle.moveToNext()) {
                    int lId = cursorSpclHoursHandle.getInt(cursorSpclHoursHandle.getColumnIndex("bl_id"));
                    int bhId = cursorSpclHoursHandle.getInt(cursorSpclHoursHandle.getColumnIndex("bh_id"));
                    int dayType = cursorSpclHoursHandle.getInt(cursorSpclHoursHandle.getColumnIndex("day_type"));
                    int isOpen = cursorSpclHoursHandle.getInt(cursorSpclHoursHandle.getColumnIndex("is_open"));
                    long specialDay = cursorSpclHoursHandle.getLong(cursorSpclHoursHandle.getColumnIndex("specialDay"));
                    long openTime = cursorSpclHoursHandle.getLong(cursorSpclHoursHandle.getColumnIndex("open_time"));
                    long closeTime = cursorSpclHoursHandle.getLong(cursorSpclHoursHandle.getColumnIndex("close_time"));
                    if (globalHShandle.containsKey(lId)) {
                        Map<Long,FetchDataWorkingHours> tempDay = globalHShandle.get(lId);
                        // A repeated specialDay for the same location adds another open and close
                        // pair to the first row's object.
                        if (tempDay.containsKey(specialDay)) {
                            FetchDataWorkingHours workingHourhs = tempDay.get(specialDay);
                            workingHourhs.openTime.add(openTime);
                            workingHourhs.clsTime.add(closeTime);
                        } else {
                            FetchDataWorkingHours workingHourhs = new FetchDataWorkingHours();
                            workingHourhs.openTime.add(openTime);
                            workingHourhs.clsTime.add(closeTime);
                            workingHourhs.setlId(lId);
                            workingHourhs.setwId(bhId);
                            workingHourhs.setDayType(dayType);
                            workingHourhs.setIsOpen(isOpen);
                            workingHourhs.setSpecialDay(specialDay);
                            tempDay.put(specialDay, workingHourhs);
                        }
                    } else {
                        FetchDataWorkingHours workingHourhs = new FetchDataWorkingHours();
                        workingHourhs.openTime.add(openTime);
                        workingHourhs.clsTime.add(closeTime);
                        workingHourhs.setlId(lId);
                        workingHourhs.setwId(bhId);
                        workingHourhs.setDayType(dayType);
                        workingHourhs.setIsOpen(isOpen);
                        workingHourhs.setSpecialDay(specialDay);
                        Map<Long,FetchDataWorkingHours> tempDay = new LinkedHashMap<>();
                        tempDay.put(specialDay, workingHourhs);
                        globalHShandle.put(lId, tempDay);
                    }
                }
            }
            if (cursorSpclHoursHandle != null) cursorSpclHoursHandle.close();

            // Attaches special hours to their address in first-seen order; locations outside this
            // result are ignored.
            for(Map.Entry<Integer,Map<Long, FetchDataWorkingHours>> entr : globalHShandle.entrySet()){
                Map<Long, FetchDataWorkingHours> mp = entr.getValue();
                int lId = entr.getKey();
                if(fetchDataAdd.containsKey(lId)) {
                    FetchDataAddress addr = fetchDataAdd.get(lId);
                    for(Map.Entry<Long, FetchDataWorkingHours> entry : mp.entrySet()){
                        FetchDataWorkingHours dayVal = entry.getValue();
                        addr.arrBussSpclHrs.add(dayVal);
                    }
                }
            }
            return fetchDataBusinessesList;
        }

    }
}
