package com.pelderen.familylocator;
import DataTypes.FetchDataBusiness;
import DataTypes.PhotoPlaces;

import Interfaces.ServiceCallBackSearchFragment;

import adapters.SearchBusinessAdapter;
import adapters.SearchPeopleAdapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import velveVik.ContactsLoaderDB;
import velveVik.Phone;
import velveVik.UserDetails;

import database.DBHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.ApplicationLoader;
import utils.ConstantProvider;
import utils.RateUsClass;
import utils.SearchNumber;
import utils.UtilsFunctions;

/**
 * The static searchFragActivity field lets the nested fragments reach rl_nodata and isShownAd on
 * the activity.
 */
public class SearchFragActivity extends AppCompatActivity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {
    private SharedPreferences pref;
    private boolean isShownAd;
    private static SearchFragActivity searchFragActivity;
    private RelativeLayout rl_nodata;

    /**
     * People results from local contacts and from the server accumulate in webPhone.
     * dataCompletePhone controls the footer and whether ApiAgain fetches more.
     */
    public static class PeopleFragment extends Fragment {

        private SharedPreferences pref;
        private SearchPeopleAdapter searchPeopleAdapter;
        private ListView list;
        private List<Phone> webPhone;
        private TextView noDataStrUser;
        private boolean dataCompletePhone;
        private View footer;
        // Numeric queries are searched as phone numbers, anything else by contact name.
        private class GetPeople extends AsyncTask<String, Void, String> {
           /**
            * Not final, because a numeric query is replaced by its normalized form before use.
            */
           String query;
           private GetPeople(String query, String region, String source) {
                this.query = query;
               this.region = region;
               this.source = source;
           }

           final String region;
           final String source;

            @Override
            protected String doInBackground(String... params) {
                return searchPeople(params);
            }
            /**
             * Runs on the background thread. Every change to webPhone and to views is posted with
             * runOnUiThread, so the adapter only sees the list change on the main thread.
             * searchDataFound is reset to false first, and showResults reads it after the search.
             */
            protected String searchPeople(String[] parameters) {
                ApplicationLoader.editSharedBoolen("searchDataFound", false);
                if (query.matches("[0-9]+")) {
                    String firstChar = query.charAt(0) + "";
                    if (firstChar.compareTo("+") != 0)
                        query = ApplicationLoader.validationcodeSearch(query);

                    String areaCode = SearchNumber.getAreaCode(query);
                    // mapByPhone is keyed by the normalized number. A local hit is shown only if
                    // its phone entry is not deleted and either the user has a local contact id or
                    // the phone has a first name.
                    if (ContactsLoaderDB.mapByPhone.containsKey(query)) {
                        int userID = ContactsLoaderDB.mapByPhone.get(query).getUserId();
                        String phoneId = ContactsLoaderDB.mapByPhone.get(query).getId();

                        if (ContactsLoaderDB.phoneMap.get(phoneId).getIsDeleted() == 0) {
                            if (!ContactsLoaderDB.userDetailsMap.get(userID).getLocalContactId().isEmpty() || !ContactsLoaderDB.phoneMap.get(phoneId).getFirstName().isEmpty()) {
                                final Phone phone = ContactsLoaderDB.phoneMap.get(phoneId);
                                if (phone != null) {
                                    if (phone.getServerId() != null && phone.getServerId() != null && !ConstantProvider.usersSearchSet.contains(phone.getServerId())) {
                                        // These shared static sets collect server ids and numbers
                                        // across the whole search. Being sets, repeated values are
                                        // stored once.
                                        ConstantProvider.usersSearchSet.add(phone.getServerId());
                                    }
                                    if (phone.getPhone() != null && !phone.getPhone().isEmpty() && !ConstantProvider.contactSearchSet.contains(phone.getPhone())) {
                                        ConstantProvider.contactSearchSet.add(phone.getPhone());
                                    }
                                    if (getActivity() != null) {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try{
                                                    // Exceptions here are swallowed, so a failed add
                                                    // silently leaves the phone out.
                                                    webPhone.add(phone);
                                                }catch (Exception ex){

                                                }
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    }
                    // Called directly on this worker thread after the local match is posted. The
                    // empty check below is posted later, so on the UI queue it runs after the
                    // earlier webPhone.add.
                    httpSrchNumber(query, region, pref, areaCode);
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (webPhone.size() == 0) {
                                    String noUserFound = getString(R.string.noPeopleFoundMsg);
                                    // replaceAll treats "#username#" as a regex, which matches
                                    // literally since it has no special characters. The query here
                                    // is digits only, so the replacement holds no $ or backslash.
                                    // For example, "#username# not found" with query 5551234
                                    // becomes "5551234 not found".
                                    noUserFound = noUserFound.replaceAll("#username#", query);
                                    noDataStrUser.setText(noUserFound);
                                    noDataStrUser.setVisibility(View.VISIBLE);
                                } else {
                                    noDataStrUser.setVisibility(View.GONE);
                                    if (SearchFragActivity.searchFragActivity != null) {
                                        boolean isShownAd = SearchFragActivity.searchFragActivity.isShownAd;
                                    }
                                }
                            }
                        });
                    }
                } else {
                    // Name search covers every user. Users with neither a local contact id nor a
                    // display name are matched by a case-insensitive substring of the phone's
                    // first and last name. All others are matched by a case-insensitive prefix of
                    // the display name.
                    for (Map.Entry<Integer, UserDetails> entry : ContactsLoaderDB.userDetailsMap.entrySet()) {
                        UserDetails details = entry.getValue();
                        if (details.getLocalContactId().isEmpty() && details.getDisplayName().isEmpty()) {
                            if (details.phones.size() > 0) {
                                for (int i = 0; i < details.phones.size(); i++) {
                                    // Trimming removes the joining space when a part is empty:
                                    // first "Ann" and last "" give "Ann".
                                    String name = (ContactsLoaderDB.phoneMap.get(details.phones.get(i)).getFirstName() + " " + ContactsLoaderDB.phoneMap.get(details.phones.get(i)).getLastName()).trim();
                                    if (name != null && !name.isEmpty() && name.toLowerCase().contains(query.toLowerCase())) {
                                        final Phone phone = ContactsLoaderDB.phoneMap.get(details.phones.get(i));
                                        if (phone != null) {
                                            if (phone.getServerId() != null && !phone.getServerId().isEmpty()) {
                                                ConstantProvider.usersSearchSet.add(phone.getServerId());
                                            }
                                            if (phone.getPhone() != null && !phone.getPhone().isEmpty()) {
                                                ConstantProvider.contactSearchSet.add(phone.getPhone());
                                            }
                                            if (getActivity() != null) {
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try{
                                                            webPhone.add(phone);
                                                        }catch (Exception ex){

                                                        }
                                                    }
                                                });
                                            }
                                        }
                                        // Only the first matching phone of such a user is added,
                                        // so that user appears at most once.
                                        break;
                                    }
                                }
                            }
                        } else {
                            if (details.getDisplayName().toLowerCase().startsWith(query.toLowerCase())) {
                                // A display-name match adds every phone of the user, so one user
                                // can yield several rows.
                                for (int i = 0; i < details.phones.size(); i++) {
                                    final Phone phone = ContactsLoaderDB.phoneMap.get(details.phones.get(i));
                                    if (phone != null) {
                                        if (phone.getServerId() != null && !phone.getServerId().isEmpty()) {
                                            ConstantProvider.usersSearchSet.add(phone.getServerId());
                                        }
                                        if (phone.getPhone() != null && !phone.getPhone().isEmpty()) {
                                            ConstantProvider.contactSearchSet.add(phone.getPhone());
                                        }
                                        if (getActivity() != null) {
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try{
                                                        webPhone.add(phone);
                                                    }catch (Exception ex){

                                                    }
                                                }
                                            });
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // The adapter is created on the first completed search and only notified
                    // afterwards. The adds posted above run first on the UI queue, so it sees all
                    // local matches.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (searchPeopleAdapter != null) {
                                        searchPeopleAdapter.notifyDataSetChanged();
                                    } else {
                                        searchPeopleAdapter = new SearchPeopleAdapter(getActivity(), webPhone);
                                        list.setAdapter(searchPeopleAdapter);
                                    }
                                } catch (Exception ex) {

                                }
                            }
                        });
                    }
                    String lat = pref.getString("searchLatitude", "0");
                    String lon = pref.getString("searchLongitude", "0");
                    String countryCode = pref.getString("searchCountryCode", "");
                    // Double.valueOf("") throws NumberFormatException, so an empty stored value is
                    // mapped to "0", the same as a missing key.
                    if (lat.isEmpty()) {
                        lat = "0";
                    }
                    if (lon.isEmpty()) {
                        lon = "0";
                    }
                    // Only the server search gets the trimmed query. Local name matching above
                    // used it untrimmed.
                    httpSrchPeople(Double.valueOf(lat), Double.valueOf(lon), query.trim(), countryCode, pref);
                }
                return null;
            }

            @TargetApi(Build.VERSION_CODES.GINGERBREAD)
            protected void showResults(String returned) {
                if (getActivity() != null) {
                    {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    list.removeFooterView(footer);
                                    if (!dataCompletePhone) {
                                        if (list.getFooterViewsCount() == 0) {
                                            list.addFooterView(footer);
                                        }
                                    }
                                    // searchPeople sets searchDataFound to false before searching.
                                    // The dialog appears only if something sets it true afterwards
                                    // and the user has not set allDismiss. The default true
                                    // matters only when the key is absent.
                                    if (pref.getBoolean("searchDataFound", true) && !pref.getBoolean("allDismiss", false)) {
                                        RateUsClass.showRateDialog(getActivity(), getString(R.string.rate_message_search));
                                    }
                                } catch (Exception ex) {

                                }
                            }
                        });
                    }
                }
                // Runs even when the fragment has no activity.
                MainActivity.downloadPhotoUser(false);
            }

            @TargetApi(Build.VERSION_CODES.GINGERBREAD)
            @Override
            protected void onPostExecute(String result) {
                showResults(result);
            }
        }
        /**
         * Repeats the people search for the same query, using the stored search location and
         * country.
         */
        private class ApiAgain extends AsyncTask<String, Void, String> {
            final String query;

            private ApiAgain(String query) {
                this.query = query;
            }

            @Override
            protected String doInBackground(String... params) {
                return retryPeopleSearch(params);
            }

            protected String retryPeopleSearch(String[] parameters) {
                String lat = pref.getString("searchLatitude", "0");
                String lon = pref.getString("searchLongitude", "0");
                String countryCode = pref.getString("searchCountryCode", "");
                if (lat.isEmpty())
                    lat = "0";
                if (lon.isEmpty())
                    lon = "0";
                // No request is made once dataCompletePhone is true. The footer is still refreshed
                // in onPostExecute.
                if (!dataCompletePhone) {
                    httpSrchPeople(Double.valueOf(lat), Double.valueOf(lon), query.trim(), countryCode, pref);
                }
                return null;
            }

            @TargetApi(Build.VERSION_CODES.GINGERBREAD)
            protected void updateFooter(String returned) {
                if (getActivity() != null) {
                    {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    list.removeFooterView(footer);
                                    if (!dataCompletePhone) {
                                        if (list.getFooterViewsCount() == 0) {
                                            list.addFooterView(footer);
                                        }
                                    }
                                } catch (Exception ex) {

                                }
                            }
                        });
                    }
                }
            }
            @TargetApi(Build.VERSION_CODES.GINGERBREAD)
            @Override
            protected void onPostExecute(String result) {
                updateFooter(result);
            }
        }
    }

    /**
     * Business results are collected in webBusiness. next_page_token and googlelastApi track
     * paging of the Places nearby search.
     */
    public static class BusinessFragment extends Fragment implements ServiceCallBackSearchFragment {
        private SharedPreferences pref;
        private SearchBusinessAdapter businessSearchAdapter;
        private ListView list;
        private List<FetchDataBusiness> webBusiness, webBusinessTemp;
        private TextView noDataStrBusiness;
        private RelativeLayout googlePoweredImg;
        private boolean dataCompleteBusiness, googleDtaPresent, googlelastApi, runningSearchApi;
        private long lastBusinessId = 0;
        private View footer;
        private static BusinessFragment businessFragment;
        private Set<Long> busineLastIdSet = new HashSet<>();
        private String next_page_token;
        private DBHelper mydb;

        // Loads the next page of Google Places nearby results into the business list.
        private void apiAgain() {
            String GoogleAutocompleteURL = "https://maps.googleapis.com/maps/api/place/nearbysearch/json?pagetoken=" + next_page_token + "&key=YOUR_PLACES_API_KEY";
            // The token is cleared before the request. If the call throws or returns a non-200
            // code, no stale token is left to request the same page again, and googlelastApi keeps
            // its old value.
            next_page_token = "";
            new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS);
            OkHttpClient client = new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS).readTimeout(120, TimeUnit.SECONDS).build();
            // Because Accept-Encoding is set by hand, OkHttp does not decompress the body itself,
            // so the Content-Encoding check below must unwrap gzip with GZIPInputStream.
            Request request = new Request.Builder().url(GoogleAutocompleteURL).addHeader("Content-Type", "application/json").addHeader("Accept-Encoding", " compress, gzip").get().build();
            try {
                Response response = client.newCall(request).execute();
                if (response != null && response.code() == 200) {
                    String responseFromString;
                    GZIPInputStream inputStream = null;
                    String contentencoding = response.header("Content-Encoding");
                    // The match is exact and case-sensitive, so any other Content-Encoding value
                    // is read as plain text.
                    if (contentencoding != null && contentencoding.equals("gzip")) {
                        inputStream = new GZIPInputStream(response.body().byteStream());
                        responseFromString = UtilsFunctions.convertInputStreamToString(inputStream);
                    } else {
                        responseFromString = UtilsFunctions.convertInputStreamToString(response.body().byteStream());
                    }
                    try {
                        FetchDataBusiness data;
                        JSONObject jsonObj;
                        JSONObject jsonObjResult;
                        JSONObject jsonObjgeometry;
                        JSONObject jsonObjLocation;
                        String id, name, placeId, reference, vicinity;
                        double rating, lat, lng;
                        JSONObject finalResult = new JSONObject(responseFromString);
                        // isNull is true for both a missing key and a JSON null. Any other value
                        // means another page exists, so googlelastApi stays false.
                        if (!finalResult.isNull("next_page_token")) {
                            next_page_token = finalResult.optString("next_page_token");
                            googlelastApi = false;
                        } else {
                            next_page_token = "";
                            googlelastApi = true;
                        }
                        JSONArray jobject = finalResult.getJSONArray("results");
                        for (int i = 0; i < jobject.length(); i++) {
                            jsonObjResult = jobject.getJSONObject(i);
                            data = new FetchDataBusiness();
                            id = jsonObjResult.optString("id");
                            name = jsonObjResult.optString("name");
                            placeId = jsonObjResult.optString("place_id");
                            // optDouble returns NaN when a place has no rating, so a business
                            // without one is stored with rating NaN, not 0.
                            rating = jsonObjResult.optDouble("rating");
                            reference = jsonObjResult.optString("reference");
                            vicinity = jsonObjResult.optString("vicinity");
                            jsonObj = jsonObjResult.optJSONObject("opening_hours");
                            jsonObjgeometry = jsonObjResult.optJSONObject("geometry");
                            jsonObjLocation = jsonObjgeometry.optJSONObject("location");
                            lat = jsonObjLocation.optDouble("lat");
                            lng = jsonObjLocation.optDouble("lng");
                            // open_now is set only when present. Otherwise FetchDataBusiness keeps
                            // its own default.
                            if (jsonObj != null && !jsonObj.isNull("open_now")) {
                                boolean openNow = jsonObj.getBoolean("open_now");
                                data.setOpen(openNow);
                            }
                            data.setId(id);
                            data.setGoogle(true);
                            data.setName(name);
                            data.setLat(lat);
                            data.setLng(lng);
                            data.setPlaceId(placeId);
                            data.setRating(rating);
                            data.setReference(reference);
                            data.setVicinity(vicinity);
                            // Types and photos are optional. Their lists are set only when the
                            // keys are present and not null.
                            if (!jsonObjResult.isNull("types")) {
                                JSONArray typearray = jsonObjResult.getJSONArray("types");
                                List<String> typeList = new ArrayList<>();
                                for (int k = 0; k < typearray.length(); k++) {
                                    String type = typearray.getString(k);
                                    typeList.add(type);
                                }
                                data.setTypes(typeList);
                            }
                            if (!jsonObjResult.isNull("photos")) {
                                JSONArray photosArray = jsonObjResult.getJSONArray("photos");
                                List<PhotoPlaces> photolist = new ArrayList<>();
                                for (int p = 0; p < photosArray.length(); p++) {
                                    PhotoPlaces photoPlaces = new PhotoPlaces();
                                    int width = ((JSONObject) photosArray.get(p)).getInt("width");
                                    int height = ((JSONObject) photosArray.get(p)).getInt("height");
                                    String photo_reference = ((JSONObject) photosArray.get(p)).getString("photo_reference");
                                    photoPlaces.setmWidth(width);
                                    photoPlaces.setmHeight(height);
                                    photoPlaces.setmPhotoReference(photo_reference);
                                    // getJSONArray throws when a photo lacks html_attributions.
                                    // The outer catch then drops the rest of the page, but
                                    // businesses already posted to webBusiness stay.
                                    JSONArray attributionArray = ((JSONObject) photosArray.get(p)).getJSONArray("html_attributions");
                                    List<String> attributionList = new ArrayList<>();
                                    for (int k = 0; k < attributionArray.length(); k++) {
                                        String htmlattr = attributionArray.getString(k);
                                        // Empty attribution strings are dropped, so a photo may
                                        // end up with an empty list.
                                        if (htmlattr != null && !htmlattr.isEmpty())
                                            attributionList.add(htmlattr);
                                    }
                                    photoPlaces.setmHtmlAttribution(attributionList);
                                    photolist.add(photoPlaces);

                                }
                                data.setPhotolist(photolist);
                            }
                            if (data != null) {
                                final FetchDataBusiness dataBiz = data;
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                webBusiness.add(dataBiz);
                                            } catch (Exception e) {

                                            }
                                        }

                                    });
                                }
                            }
                        }
                        // Posted after all the per-item adds, so notifyDataSetChanged runs after
                        // every business of this page is in webBusiness.
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // The footer is added only when no further page token
                                        // exists. While a token remains, nothing is added here.
                                        if (next_page_token != null && !next_page_token.isEmpty()) {

                                        } else {
                                            list.addFooterView(footer);
                                        }
                                        if (businessSearchAdapter != null)
                                            businessSearchAdapter.notifyDataSetChanged();
                                    } catch (Exception ex) {

                                    }
                                }
                            });
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        /**
         * Hides the keyboard, then resets all paging state, lists and shared id sets before a
         * fresh business search. Without a stored non-empty uid nothing is reset and no search
         * starts.
         */
        private void apiCallForBusiness(String businessvar) {
            if (getActivity() != null) {
                View view = getActivity().getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }
            }
            String currentId = pref.getString("uid", "");
            if (currentId != null && !currentId.isEmpty()) {
                String businessCountryCode = pref.getString("searchCountryCode", "");
                // The footer is added before the search starts, only if the list has none yet.
                if (list.getFooterViewsCount() == 0) {
                    list.addFooterView(footer);
                }
                googleDtaPresent = false;
                googlelastApi = false;
                webBusiness.clear();
                webBusinessTemp.clear();
                busineLastIdSet.clear();
                ConstantProvider.bidSearchSet.clear();
                ConstantProvider.lidsSearchSet.clear();
                googlePoweredImg.setVisibility(View.GONE);
                noDataStrBusiness.setVisibility(View.GONE);
                if (searchFragActivity != null) {
                    searchFragActivity.rl_nodata.setVisibility(View.GONE);
                }
                // The old adapter is dropped together with the cleared lists.
                businessSearchAdapter = null;
                runningSearchApi = false;
                lastBusinessId = 0;
                dataCompleteBusiness = false;
                // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of
                // queueing behind them on the default serial executor.
                getBusinessTask = new GetBusiness(businessvar, businessCountryCode).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            }
        }
    }
    /**
     * Static, so one business task reference is shared across all fragment instances and outlives
     * any single one.
     */
    private static AsyncTask<String, Void, String> getBusinessTask;
}
