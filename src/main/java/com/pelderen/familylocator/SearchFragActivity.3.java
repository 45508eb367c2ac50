package com.pelderen.familylocator;

import DataTypes.BlockData;
import DataTypes.FetchUserData;
import adapters.SearchPeopleAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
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
import velveVik.ContactsLoaderDB;
import velveVik.Phone;
import velveVik.UidDataClass;

import database.DBHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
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
import utils.ConstantProvider;

/**
 * Hosts the search field and the no-data layout. The nested PeopleFragment reaches them through
 * the static searchFragActivity and checks it for null before every use.
 */
public class SearchFragActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,LocationListener {
    private EditText et_srch;
    private RelativeLayout rl_nodata;
    private boolean isShownAd;
    private SharedPreferences pref;
    private static SearchFragActivity searchFragActivity;
    private static AsyncTask<String, Void, String> apiAgainTask;

    /**
     * Lists people matched by name, one page per request. Paging state lives in lastId,
     * peopleLastIdSet and dataCompletePhone. webPhone backs the adapter and is only added to
     * inside runOnUiThread posts.
     */
    public static class PeopleFragment extends Fragment {
        private ListView list;
        private TextView noDataStrUser;
        private SearchPeopleAdapter searchPeopleAdapter;
        private List<Phone> webPhone;
        private DBHelper mydb;
        /**
         * Set to true once a page is short, missing, failed or unparsable. While it is true,
         * scrolling to the end starts no further request.
         */
        private boolean dataCompletePhone;
        /**
         * Largest server id seen so far. It only grows and is sent as lastId with every request.
         */
        private long lastId = 0;
        private boolean runningSearchApi;
        private SharedPreferences pref;
        /**
         * Every server id received is kept here and sent as userIdSet, but only when a location is
         * sent too.
         */
        private Set<Long> peopleLastIdSet=new HashSet<>();
        private View footer;
        private static PeopleFragment peopleFragment;
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // attachToRoot is false because the fragment's container attaches the returned view
            // itself.
            final View holder = inflater.inflate(R.layout.search_user_list_view, container, false);
            FragmentActivity localFragmentActivity = getActivity();
            // Without an activity, the view is returned before any field or listener is set up.
            if (localFragmentActivity == null) {
                return holder;
            }
            LayoutInflater layoutinflater=(LayoutInflater)localFragmentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (layoutinflater==null)return holder;

            list = (ListView)holder.findViewById(R.id.list);
            list.requestLayout();
            noDataStrUser = (TextView)holder.findViewById(R.id.noDataStrUser);
            // The footer is inflated with no parent, so the root layout params from its XML are
            // not applied.
            footer = layoutinflater.inflate(R.layout.progress_bar_view, null, false);
            webPhone = new ArrayList<>();
            mydb = DBHelper.getInstance(getActivity());
            pref = ApplicationLoader.applicationContext.getSharedPreferences("TrackerConfiq", Context.MODE_PRIVATE);
            if (searchFragActivity != null) {
                searchFragActivity.rl_nodata.setVisibility(View.VISIBLE);
            }
            // The static field keeps the most recently created instance.
            peopleFragment=this;
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(final AdapterView<?> pp, final View lt, final int positionTemp, final long arg3) {
                    try {
                        if (searchFragActivity != null) {
                            searchFragActivity.showSearch();
                        }
                        // Positions beyond webPhone, such as a footer row, are ignored.
                        if (positionTemp < webPhone.size()) {
                            Phone phone = webPhone.get(positionTemp);
                            if (phone == null) return;
                            int id = phone.getUserId();
                            // A non-zero userId means the row maps to a known user, so details
                            // open by id. Otherwise the details screen opens with getDetails true,
                            // passing name and number. In that case the row position is also
                            // stored in ConstantProvider.positionTemp.
                            if (id != 0) {
                                Intent i = new Intent(getActivity(), UserDetailsActivity.class);
                                i.putExtra("userId", id);
                                i.putExtra("phoneId", phone.getId());
                                i.putExtra("uid", phone.getServerId());
                                i.putExtra("isPrivate", phone.isPrivate());
                                i.putExtra("comeFrom", true);
                                i.putExtra("area", phone.getArea());
                                i.putExtra("provider", phone.getProvider());
                                i.putExtra("numberSearch", phone.getPhone());
                                startActivity(i);
                            } else {
                                ConstantProvider.positionTemp = positionTemp;
                                Intent intent = new Intent(getActivity(), UserDetailsActivity.class);
                                intent.putExtra("name", phone.getFirstName() + " " + phone.getLastName());
                                intent.putExtra("number", phone.getPhone());
                                intent.putExtra("uid", phone.getServerId());
                                intent.putExtra("getDetails", true);
                                intent.putExtra("isPrivate", phone.isPrivate());
                                intent.putExtra("comeFrom", true);
                                intent.putExtra("area", phone.getArea());
                                intent.putExtra("provider", phone.getProvider());
                                startActivity(intent);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            list.setOnScrollListener(new AbsListView.OnScrollListener() {
                public void onScroll(final AbsListView view, final int firstVisibleItem,
                                     final int visibleItemCount, final int totalItemCount) {
                }
                public void onScrollStateChanged(final AbsListView view, final int scrollState) {
                    try {
                        if (searchPeopleAdapter != null) {
                            // State 1 is SCROLL_STATE_TOUCH_SCROLL. Focus is cleared from the
                            // focused view, for example the search field, as soon as a drag
                            // starts.
                            if (1 == scrollState) {
                                if (getActivity() != null) {
                                    View vh = getActivity().getCurrentFocus();
                                    if (vh != null) vh.clearFocus();
                                }
                            }
                            // Load the next page once the list is scrolled to its end
                            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                                // Header and footer counts are subtracted so pos compares against
                                // adapter data. For example, last visible 50 with 0 headers and 1
                                // footer gives 49. With 50 rows, count is 49, so the next page
                                // loads.
                                int pos = list.getLastVisiblePosition() - list.getHeaderViewsCount()
                                        - list.getFooterViewsCount();
                                int count = searchPeopleAdapter.getCount() - 1;
                                if (pos >= count && !runningSearchApi && searchFragActivity != null) {
                                    String name = searchFragActivity.et_srch.getText().toString().trim();
                                    // Only non-numeric name queries page. Numeric text never
                                    // triggers a follow-up request.
                                    if (name != null && !name.isEmpty() && !name.matches("[0-9]+") && !dataCompletePhone) {

                                        String uid = pref.getString("uid", "");
                                        // The uid is sent as a request header, so no request is
                                        // made without one.
                                        if (uid == null || uid.isEmpty()) return;
                                        apiAgainTask = new ApiAgain(name).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            return holder;
        }
        /**
         * Makes a blocking OkHttp execute() call, so it must run off the main thread. Android
         * rejects network calls on the main thread. All view and webPhone changes are posted back
         * with runOnUiThread.
         */
        private void httpSrchPeople(final double latitude, final double longitude, final String name,
                                    String countryCode, final SharedPreferences pref) {
            // runningSearchApi is set through a UI-thread post, not directly on this thread.
            if (getActivity() != null)
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        runningSearchApi = true;
                    }
                });
            String httpUrl = ApplicationLoader.getLink() + "contact/search/name";
            String json = "";
            JSONObject jsonObject = new JSONObject();
            try {
                // A latitude of exactly 0 counts as no location. Longitude and userIdSet are then
                // left out of the body.
                if (latitude != 0 && latitude != 0) {
                    jsonObject.put("latitude", latitude);
                    jsonObject.put("longitude", longitude);
                    if (peopleLastIdSet.size()!=0){
                        jsonObject.put("userIdSet", new JSONArray(peopleLastIdSet));
                    }
                }
                jsonObject.put("isUser", true);
                jsonObject.put("name", name);
                jsonObject.put("lastId", lastId);
                jsonObject.put("countryCode", countryCode);
                // If building the JSON throws, json stays "" and that text is posted as the body.
                json = jsonObject.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody body = RequestBody.create(JSON, json);
            // Connect, write and read each allow up to 120 seconds.
            OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS);
            OkHttpClient okClient = okHttpClientBuilder
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();
            Request request = new Request.Builder().url(httpUrl)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("uid", pref.getString("uid", ""))
                    .addHeader("appId", pref.getString("appId", ""))
                    .addHeader("Accept-Encoding", " compress, gzip").post(body).build();
            Response response = null;
            try {
                response = okClient.newCall(request).execute();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // A failed call or any non-200 code ends paging. A non-null response is closed to
            // release its connection.
            if (response == null || response.code() != 200) {
                runningSearchApi = false;
                dataCompletePhone = true;
                if (response != null) response.close();
                return;
            }
            try {
                String jsonResponse = response.body().string();
                JSONObject jsonObj = new JSONObject(jsonResponse);
                if (!jsonObj.isNull("users")) {
                    JSONArray userArray = jsonObj.getJSONArray("users");
                    // A page smaller than 50 means there is nothing more to load
                    if (userArray.length() < 50) dataCompletePhone = true;
                    for (int i = 0; i < userArray.length(); i++) {
                        JSONObject userObject = userArray.getJSONObject(i);
                        String firstName = userObject.optString("firstName");
                        String lastName = userObject.optString("lastName");
                        String uid = userObject.optString("uid");
                        String phoneCountryCode = userObject.optString("countryCode");
                        // Skip the current user
                        if (uid.compareTo(pref.getString("uid", "")) == 0) {
                            continue;
                        }
                        int spamCount = userObject.optInt("spamCount");
                        long userServerId = userObject.optLong("id");
                        // The id is recorded before the empty-uid and duplicate checks below. Rows
                        // that are later skipped still advance lastId.
                        peopleLastIdSet.add(userServerId);
                        if (userServerId > lastId) lastId = userServerId;

                        int isPrivate = userObject.optBoolean("isPrivate") ? 1 : 0;
                        int gender = userObject.optInt("gender");
                        String phone = userObject.optString("phone");
                        // A non-zero spamCount is mirrored into the in-memory blockMap and the
                        // database. A zero count writes nothing, so an earlier stored count is
                        // left as it was.
                        if (spamCount != 0 && phone != null && !phone.isEmpty()) {
                            if (ContactsLoaderDB.blockMap.containsKey(phone)) {
                                ContactsLoaderDB.blockMap.get(phone).setSpamCount(spamCount);
                            } else {
                                BlockData blockData = new BlockData();
                                blockData.setSpamCount(spamCount);
                                blockData.setPhone(phone);
                                ContactsLoaderDB.blockMap.put(phone, blockData);
                            }
                            mydb.insertAndUpdateSpamCount(phone, spamCount);
                        }
                        String address = "";
                        // With no region, the country comes from countryCodeMap via the phone's
                        // country code, and address stays empty. The user cache gets the real
                        // gender, but the listed Phone gets gender 0.
                        if (userObject.isNull("region")) {
                            if (ConstantProvider.countryCodeMap.containsKey(phoneCountryCode)) {
                                String country = ConstantProvider.countryCodeMap.get(phoneCountryCode).getcountryname();
                                if(uid != null && !uid.isEmpty()){
                                    if (ContactsLoaderDB.userDataMap.containsKey(uid)) {
                                        FetchUserData fetchUserData = ContactsLoaderDB.userDataMap.get(uid);
                                        fetchUserData.setUserPrivate(isPrivate);
                                        fetchUserData.setUserGender(gender);
                                        fetchUserData.setUserCountry(country);
                                    } else {
                                        FetchUserData fetchUserData = new FetchUserData();
                                        fetchUserData.setUserPrivate(isPrivate);
                                        fetchUserData.setUserGender(gender);
                                        fetchUserData.setUserCountry(country);
                                        ContactsLoaderDB.userDataMap.put(uid, fetchUserData);
                                    }
                                }
                            }
                            gender = 0;
                        } else {
                            JSONObject addressObj = userObject.getJSONObject("region");
                            String country = addressObj.optString("country");
                            String state = addressObj.optString("state");
                            String city = addressObj.optString("city");
                            if ((country == null || country.isEmpty()) && ConstantProvider.countryCodeMap.containsKey(phoneCountryCode)) {
                                country = ConstantProvider.countryCodeMap.get(phoneCountryCode).getcountryname();
                            }
                            // Country must be non-empty for any address. For example, city
                            // "Springfield", state "Ohio", country "US" gives "Springfield, Ohio".
                            // With no city it gives "Ohio", and with only a country it gives "US".
                            if (city != null && !city.isEmpty() && state != null && !state.isEmpty() &&
                                    country != null && !country.isEmpty()) {
                                address = city + ", " + state;
                            } else if (state != null && !state.isEmpty() && country != null && !country.isEmpty()) {
                                address = state;
                            } else if (country != null && !country.isEmpty()) {
                                address = country;
                            }
                            // The cache entry for this uid is updated in place, or a new one is
                            // created.
                            if (ContactsLoaderDB.userDataMap.containsKey(uid)) {
                                FetchUserData fetchUserData = ContactsLoaderDB.userDataMap.get(uid);
                                fetchUserData.setUserCountry(country);
                                fetchUserData.setUserState(state);
                                fetchUserData.setUserCity(city);
                                fetchUserData.setUserPrivate(isPrivate);
                                fetchUserData.setUserGender(gender);
                            } else {
                                FetchUserData fetchUserData = new FetchUserData();
                                fetchUserData.setUserCountry(country);
                                fetchUserData.setUserState(state);
                                fetchUserData.setUserCity(city);
                                fetchUserData.setUserPrivate(isPrivate);
                                fetchUserData.setUserGender(gender);
                                ContactsLoaderDB.userDataMap.put(uid, fetchUserData);
                            }
                        }
                        // usersSearchSet lives in ConstantProvider and drops a uid already listed
                        // by an earlier row or page.
                        if (uid == null || uid.isEmpty() || ConstantProvider.usersSearchSet.contains(uid)) continue;
                        Phone phone1;
                        // When the uid maps to a cached phone, that shared Phone object is reused.
                        // The setters below then change the cached object itself, not a copy.
                        if (ContactsLoaderDB.uidMap.containsKey(uid)) {
                            UidDataClass uidDataClass = ContactsLoaderDB.uidMap.get(uid);
                            if (ContactsLoaderDB.phoneMap.containsKey(String.valueOf(uidDataClass.getPhoneId()))) {
                                phone1 = ContactsLoaderDB.phoneMap.get(String.valueOf(uidDataClass.getPhoneId()));
                            } else {
                                phone1 = new Phone();
                            }
                        } else {
                            phone1 = new Phone();
                        }
                        if (phone != null && !phone.isEmpty()) phone1.setPhone(phone);
                        phone1.setFirstName(firstName);
                        phone1.setLastName(lastName);
                        phone1.setServerId(uid);
                        phone1.setFullAddress(address);
                        phone1.setGender(gender);
                        // The uid is added to usersSearchSet right away on this thread. Later rows
                        // in the same page see it before the UI post that adds the row has run.
                        if (phone1 != null && getActivity() != null) {
                            final Phone phone2 = phone1;
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    try {
                                        webPhone.add(phone2);
                                        ApplicationLoader.editSharedBoolen("searchDataFound", true);
                                    } catch (Exception e) {
                                    }
                                }
                            });
                            ConstantProvider.usersSearchSet.add(uid);
                        }
                    }
                }else {
                    dataCompletePhone = true;
                }
                // Contacts carry no paging data. They do not touch lastId, peopleLastIdSet or
                // dataCompletePhone.
                if (!jsonObj.isNull("contacts")) {
                    JSONArray contactsArray = jsonObj.getJSONArray("contacts");
                    for (int i = 0; i < contactsArray.length(); i++) {
                        JSONObject contactObject = contactsArray.getJSONObject(i);
                        String firstName = contactObject.optString("firstName");
                        String lastName = contactObject.optString("lastName");
                        String phone = contactObject.optString("phone");
                        int spamCount = contactObject.optInt("spamCount");
                        contactObject.optLong("id");
                        if (spamCount != 0 && phone != null && !phone.isEmpty()) {
                            if (ContactsLoaderDB.blockMap.containsKey(phone)) {
                                ContactsLoaderDB.blockMap.get(phone).setSpamCount(spamCount);
                            } else {
                                BlockData blockData = new BlockData();
                                blockData.setSpamCount(spamCount);
                                blockData.setPhone(phone);
                                ContactsLoaderDB.blockMap.put(phone, blockData);
                            }
                            mydb.insertAndUpdateSpamCount(phone, spamCount);
                        }

                        if (phone == null || phone.isEmpty()) continue;
                        Phone phone2 = new Phone();
                        phone2.setPhone(phone);
                        phone2.setFirstName(firstName);
                        phone2.setLastName(lastName);
                        // Contacts are de-duplicated by phone number through contactSearchSet,
                        // which is separate from the uid set used for users.
                        if(phone == null || phone.isEmpty() || ConstantProvider.contactSearchSet.contains(phone)) continue;
                        if (phone2 != null && getActivity() != null) {
                            final Phone phone3 = phone2;
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    try {
                                        webPhone.add(phone3);
                                        ApplicationLoader.editSharedBoolen("searchDataFound", true);
                                    } catch (Exception e) {
                                    }
                                }
                            });
                        }

                        ConstantProvider.contactSearchSet.add(phone);
                    }
                }
                // This final post clears runningSearchApi. It creates the adapter on the first
                // result and only notifies it afterwards.
                if(getActivity()!=null){
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            runningSearchApi = false;
                            try {
                                if (searchPeopleAdapter != null)
                                    searchPeopleAdapter.notifyDataSetChanged();
                                else {
                                    searchPeopleAdapter = new SearchPeopleAdapter(getActivity(), webPhone);
                                    list.setAdapter(searchPeopleAdapter);
                                }
                            } catch (Exception e) {
                            }
                            if (webPhone.size() == 0) {
                                String userName = getString(R.string.noPeopleFoundMsg);
                                // The #username# placeholder in the message is replaced by the
                                // query text.
                                final String uname = userName.replaceAll("#username#", name);
                                noDataStrUser.setText(uname);
                                noDataStrUser.setVisibility(View.VISIBLE);
                            } else {
                                noDataStrUser.setVisibility(View.GONE);
                                if (searchFragActivity != null && searchFragActivity.isShownAd) {
                                }
                            }
                            MainActivity.downloadPhotoUser(false);
                        }
                    });
                }
            } catch (Exception e) {
                // A parse error ends paging and clears runningSearchApi directly on this thread.
                ApplicationLoader.trackException(e);
                e.printStackTrace();
                dataCompletePhone = true;
                runningSearchApi = false;
            }

            // Runs on the success path too, so the connection is released once the body has been
            // read.
            if (response != null) {
                response.close();
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            try {
                // Redraws the rows on return, since the listed Phone objects can be shared with
                // the cached maps.
                if (searchPeopleAdapter != null) searchPeopleAdapter.notifyDataSetChanged();
            } catch (Exception e) {
            }
        }
    }

}
