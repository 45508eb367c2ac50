package com.pelderen.familylocator;

import DataTypes.BlockData;
import DataTypes.FetchUserData;
import adapters.SearchPeopleAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import velveVik.ContactsLoaderDB;
import velveVik.Phone;
import velveVik.Photo;
import velveVik.UidDataClass;

import database.DBHelper;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.json.JSONObject;

import utils.ApplicationLoader;
import utils.ConstantProvider;

/**
 * Search screen activity. The static searchFragActivity field lets PeopleFragment reach rl_nodata
 * and tabLayout on it. It is only dereferenced after a null check.
 */
public class SearchFragActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    private ImageView imageMap;
    private TabLayout tabLayout;
    private RelativeLayout rl_nodata;
    private static SearchFragActivity searchFragActivity;

    public static class PeopleFragment extends Fragment {

        private DBHelper mydb;
        private long lastId = 0;
        private ListView list;
        private TextView noDataStrUser;
        private SearchPeopleAdapter searchPeopleAdapter;
        private boolean runningSearchApi, dataCompletePhone;
        private Set<Long> peopleLastIdSet = new HashSet<>();
        private static PeopleFragment peopleFragment;
        private List<Phone> webPhone;

        /**
         * Resets all search state so the next search starts empty. It hides the keyboard, clears
         * the results and both shared dedupe sets, and shows the no-data layout instead of the
         * tabs. webPhone and noDataStrUser must be non-null here because they are used without a
         * check.
         */
        private void closePeople() {
            if (getActivity() != null) {
                View view = getActivity().getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }
            }

            webPhone.clear();
            peopleLastIdSet.clear();
            lastId = 0;
            runningSearchApi = false;
            dataCompletePhone = false;
            ConstantProvider.usersSearchSet.clear();
            ConstantProvider.contactSearchSet.clear();
            if (searchFragActivity != null) {
                searchFragActivity.rl_nodata.setVisibility(View.VISIBLE);
                searchFragActivity.tabLayout.setVisibility(View.GONE);
            }
            noDataStrUser.setVisibility(View.GONE);
            // Dropping the adapter makes the next result build a fresh SearchPeopleAdapter bound
            // to webPhone instead of only notifying the old one.
            searchPeopleAdapter = null;
        }

        /**
         * The first call creates the fragment. Every later call returns that same instance.
         */
        public static PeopleFragment getInstance() {
            if (peopleFragment == null) {
                synchronized (PeopleFragment.class) {
                    if (peopleFragment == null) {
                        peopleFragment = new PeopleFragment();
                    }
                }
            }
            return peopleFragment;
        }

        /**
         * Looks up one phone number on the server and adds at most one entry per uid or per number
         * to webPhone. execute() blocks, so this must run off the main thread. Every touch of the
         * list or adapter is posted with runOnUiThread, and those posts run in the order they were
         * made.
         */
        private void httpSrchNumber(String contactPhoneStr, String code, SharedPreferences sp, String countryCode) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // This is posted to the UI thread, so the flag may flip only after the
                        // request below has started.
                        dataCompletePhone = true;
                    }
                });
            }
            // countryCode must be numeric or empty. A value such as "+91" throws
            // NumberFormatException before the try blocks, which ends the call. "0" and empty both
            // leave the code parameter out.
            int codePhone = 0;
            if (countryCode != null && !countryCode.isEmpty()) {
                codePhone = Integer.valueOf(countryCode);
            }
            String searchUrl;
            if (codePhone != 0) {
                searchUrl = ApplicationLoader.getLink() + "contact/search/phone/data?p=" + contactPhoneStr + "&c=" + code + "&code=" + codePhone;
            } else {
                searchUrl = ApplicationLoader.getLink() + "contact/search/phone/data?p=" + contactPhoneStr + "&c=" + code;
            }

            // Escapes plus signs so query decoding does not turn them into spaces. For example,
            // p=+15550100 becomes p=%2B15550100. This applies to the whole URL, including the base
            // link and code.
            searchUrl = searchUrl.replace("+", "%2B");
            new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS);
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();

            // uid and appId fall back to empty strings when they are missing from preferences.
            Request request = new Request.Builder()
                    .url(searchUrl)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("uid", sp.getString("uid", ""))
                    .addHeader("appId", sp.getString("appId", ""))
                    .addHeader("Accept-Encoding", " compress, gzip")
                    .get()
                    .build();
            Response response = null;
            try {
                response = client.newCall(request).execute();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Only a 200 response is parsed. An IOException or any other status leaves the list
            // and UI untouched.
            if (response != null && response.code() == 200) {
                try {
                    String json = response.body().string();
                    String uid = null;
                    String firstName = "";
                    String lastName = "";
                    int isPrivate = 0;
                    int spamCount = 0;
                    String ph = "";
                    JSONObject object = new JSONObject(json);
                    // set only when the result was added as a new user entry
                    boolean userDataFound = false;
                    // A missing, null or empty "user" object skips straight to the fallback entry
                    // for the searched number.
                    if (!object.isNull("user")) {
                        JSONObject jsonObject = object.getJSONObject("user");
                        if (jsonObject.length() != 0) {
                            firstName = jsonObject.optString("firstName");
                            lastName = jsonObject.optString("lastName");
                            uid = jsonObject.optString("uid");
                            // Privacy is kept as 0/1 for FetchUserData and as a boolean on Phone
                            // further down.
                            if (jsonObject.optBoolean("isPrivate")) {
                                isPrivate = 1;
                            } else {
                                isPrivate = 0;
                            }
                            spamCount = jsonObject.optInt("spamCount");
                            ph = jsonObject.optString("phone");
                            // A spam count is recorded only when it is nonzero and the result
                            // carries a phone. Both blockMap and the database are updated so they
                            // stay in step.
                            if (spamCount != 0 && ph != null && !ph.isEmpty()) {
                                if (ContactsLoaderDB.blockMap.containsKey(ph)) {
                                    ContactsLoaderDB.blockMap.get(ph).setSpamCount(spamCount);
                                } else {
                                    BlockData blockData = new BlockData();
                                    blockData.setSpamCount(spamCount);
                                    blockData.setPhone(ph);
                                    ContactsLoaderDB.blockMap.put(ph, blockData);
                                }
                                mydb.insertAndUpdateSpamCount(ph, spamCount);
                            }
                            int gender = jsonObject.optInt("gender");
                            String country = jsonObject.optString("country");
                            String state = jsonObject.optString("state");
                            String city = jsonObject.optString("city");
                            // The avatar is upserted by uid in both the database and imageMap.
                            if (!jsonObject.isNull("avatar")) {
                                String userPic = jsonObject.optString("avatar");
                                boolean imageExist = mydb.IsUserPhotoExist(uid);
                                if (imageExist) {
                                    mydb.updateUserPhoto(uid, userPic);
                                } else {
                                    mydb.insertPhotoDetails(uid, userPic, "");
                                }
                                if (ContactsLoaderDB.imageMap.containsKey(uid)) {
                                    ContactsLoaderDB.imageMap.get(uid).setAvatar(userPic);
                                } else {
                                    Photo photo = new Photo();
                                    photo.setAvatar(userPic);
                                    ContactsLoaderDB.imageMap.put(uid, photo);
                                }
                            }
                            FetchUserData userData;
                            if (ContactsLoaderDB.userDataMap.containsKey(uid)) {
                                userData = ContactsLoaderDB.userDataMap.get(uid);
                                userData.setUserCountry(country);
                                userData.setUserState(state);
                                userData.setUserCity(city);
                                userData.setUserPrivate(isPrivate);
                                userData.setUserGender(gender);
                            } else {
                                userData = new FetchUserData();
                                userData.setUserCountry(country);
                                userData.setUserState(state);
                                userData.setUserCity(city);
                                userData.setUserPrivate(isPrivate);
                                userData.setUserGender(gender);
                                ContactsLoaderDB.userDataMap.put(uid, userData);
                            }

                            // This reuses the Phone already linked to this uid's phone id when
                            // phoneMap has it. Otherwise it starts a blank Phone.
                            Phone phone;
                            if (ContactsLoaderDB.uidMap.containsKey(uid)) {
                                UidDataClass udc = ContactsLoaderDB.uidMap.get(uid);
                                if (ContactsLoaderDB.phoneMap.containsKey(String.valueOf(udc.getPhoneId()))) {
                                    phone = ContactsLoaderDB.phoneMap.get(String.valueOf(udc.getPhoneId()));
                                } else {
                                    phone = new Phone();
                                }
                            } else {
                                phone = new Phone();
                            }

                            if (ph != null && !ph.isEmpty()) {
                                phone.setPhone(ph);
                            }
                            phone.setFirstName(firstName);
                            phone.setLastName(lastName);
                            phone.setServerId(uid);
                            phone.setPrivate(isPrivate != 0);
                            if (!object.isNull("area")) {
                                String area = object.optString("area");
                                String provider = object.optString("provider");
                                phone.setArea(area);
                                phone.setProvider(provider);
                                try {
                                    // Also copies area and provider onto the first listed entry
                                    // when its number matches the searched string exactly. Any
                                    // exception is swallowed, for example a first entry with no
                                    // phone.
                                    if (webPhone.size() > 0) {
                                        Phone phone1 = webPhone.get(0);
                                        if (phone1.getPhone().compareTo(contactPhoneStr) == 0) {
                                            phone1.setArea(area);
                                            phone1.setProvider(provider);
                                        }
                                    }
                                } catch (Exception e) {

                                }
                            }
                            if (phone != null) {
                                boolean uidAlreadyExist = false;
                                // Uid takes priority. Once a uid is listed, the same result is not
                                // added again by phone, and the fallback entry below is
                                // suppressed.
                                if (uid != null && !uid.isEmpty() && !ConstantProvider.usersSearchSet.contains(uid)) {
                                    if (getActivity() != null) {
                                        final Phone tempPhone = phone;
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    webPhone.add(tempPhone);
                                                    ApplicationLoader.editSharedBoolen("searchDataFound", true);
                                                } catch (Exception ignore) {
                                                }
                                            }
                                        });
                                    }
                                    // When true, this flag means the entry was just added by uid,
                                    // so the phone-keyed add below is skipped.
                                    uidAlreadyExist = true;
                                    userDataFound = true;
                                    ConstantProvider.usersSearchSet.add(uid);
                                }
                                // Adds by phone only when the result has no new uid and this
                                // number is not listed yet.
                                if (ph != null && !ph.isEmpty() && !ConstantProvider.contactSearchSet.contains(ph) && !uidAlreadyExist) {
                                    ConstantProvider.contactSearchSet.add(ph);
                                    if (getActivity() != null) {
                                        final Phone tempPhone = phone;
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    webPhone.add(tempPhone);
                                                    ApplicationLoader.editSharedBoolen("searchDataFound", true);
                                                } catch (Exception ignore) {
                                                }
                                            }
                                        });
                                    }
                                }

                                // On the first result the adapter is created and bound to
                                // webPhone. Later results only notify it. This is posted after the
                                // add above, so the add lands first.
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
                                            } catch (Exception ignore) {
                                            }
                                        }
                                    });

                                }
                            }

                        }
                    }
                    // Fallback entry: when no user entry was added, the searched number itself is
                    // listed once. The number is marked in contactSearchSet here even if no area
                    // follows.
                    if (contactPhoneStr != null && !contactPhoneStr.isEmpty() && !ConstantProvider.contactSearchSet.contains(contactPhoneStr) && !userDataFound) {
                        ConstantProvider.contactSearchSet.add(contactPhoneStr);
                        final Phone phone = new Phone();
                        if (contactPhoneStr != null && !contactPhoneStr.isEmpty()) {
                            phone.setPhone(contactPhoneStr);
                        }
                        // The fallback entry is only shown when the response carries an "area".
                        if (!object.isNull("area")) {
                            String area = object.optString("area");
                            String provider = object.optString("provider");
                            phone.setArea(area);
                            phone.setProvider(provider);
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (phone != null) {
                                            try {
                                                webPhone.add(phone);
                                                // The new entry may itself be the first one, and in
                                                // that case the number comparison matches. Area and
                                                // provider are already set on it in that case.
                                                if (webPhone.size() > 0) {
                                                    Phone phone1 = webPhone.get(0);
                                                    if (phone1.getPhone().compareTo(contactPhoneStr) == 0) {
                                                        phone1.setArea(area);
                                                        phone1.setProvider(provider);
                                                    }
                                                }
                                                ApplicationLoader.editSharedBoolen("searchDataFound", true);
                                                if (getActivity() != null) {
                                                    // This code already runs on the UI thread, so
                                                    // runOnUiThread executes this immediately rather
                                                    // than queueing it.
                                                    getActivity().runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (searchPeopleAdapter != null) {
                                                                searchPeopleAdapter.notifyDataSetChanged();
                                                            } else {
                                                                searchPeopleAdapter = new SearchPeopleAdapter(getActivity(), webPhone);
                                                                list.setAdapter(searchPeopleAdapter);
                                                            }
                                                        }
                                                    });
                                                }
                                            } catch (Exception ignore) {
                                            }
                                        }
                                    }
                                });
                            }

                        }
                    }

                    if (response != null) {
                        response.close();
                    }
                } catch (Exception e) {
                    ApplicationLoader.trackException(e);
                    e.printStackTrace();
                    Log.i("result exception", e.getMessage());
                }
            }
        }
    }
}
