/*
 * Collects a new address and phone number for a business, posts them to the server, and on success
 * stores them in local tables and in the shared business object before reopening the location
 * list. Country, state and city come from picker dialogs backed by local tables. When a table has
 * no rows for the chosen parent, a background task fetches them and, on a 200 reply, sets
 * countryId or stateId so the next picker unlocks; the user then taps again. The map point is read
 * in onResume from ConstantProvider.latitude and longitude after the map screen returns. Every
 * network task runs on the thread-pool executor, shows its progress through the single pDialog
 * field, and sends the user to login on a 401 reply.
 */
package com.pelderen.familylocator;

import DataTypes.City;
import DataTypes.Country;
import DataTypes.FetchDataAddress;
import DataTypes.FetchDataBusiness;
import DataTypes.FetchDataBussPhone;
import DataTypes.State;

import adapters.AdapterCity;
import adapters.AdapterCountry;
import adapters.AdapterState;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import database.DBHelper;

import enums.ContactColor;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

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
import utils.UtilsFunctions;
import utils.UtilsMethod;

public class AddLocationActivity extends AppCompatActivity {

    private EditText etAddress, etpinCode;
    /**
     * etCountry, etState and etCity are read-only TextViews that open pickers. The text of
     * etSetLatLon is passed as latLonText, and when it is non-empty the saved completeness value
     * becomes 60 instead of 50.
     */
    private TextView etSetLatLon, etFirstPhone, tv_bus_cc, tv_country_float, tv_city_float, tv_state_float, etCountry, etCity, etState, etLocationDetails;
    /**
     * The visibility of this button also marks whether a point was picked. onCreate hides it,
     * onResume shows it once both shared coordinates are non-zero, and the done handler refuses to
     * submit while it is GONE.
     */
    private ImageView mapButton;
    private CheckBox bus_entry_check_box;

    /**
     * Local business id from the "businessId" extra, or 0 when the extra is absent. It is written
     * into the new location and phone rows.
     */
    private int bussId;

    /**
     * Shared ConstantProvider.bussData object. On success the new address and phone are appended
     * to it in place, so any other holder of the same object sees them.
     */
    private FetchDataBusiness bussDetails;
    /**
     * busLat starts null and busLong starts empty. onResume sets both together, and addLocationApi
     * leaves either out of the request when it is null, empty, "0" or "0.0".
     */
    private String busLat;
    private String busLong = "";
    private DBHelper mydb;


    /**
     * One dialog field is shared by all four tasks. Each onPreExecute replaces it, so a task's
     * dismiss closes whichever dialog was created last.
     */
    private ProgressDialog pDialog;
    /**
     * Reused by the country, state and city pickers. Each item click dismisses the dialog stored
     * here at that moment.
     */
    private Dialog listDialog;

    /**
     * 0 means "not ready": the state picker refuses while countryId is 0, and the city picker
     * refuses while stateId is 0. Each becomes non-zero when the chosen parent already has child
     * rows locally, or when the fetch task for it gets a 200 reply.
     */
    private long countryId, stateId = 0;

    /**
     * The "TrackerConfiq" store supplies uid and appId for request headers, the user's own number
     * and country code, and the local id counters.
     */
    private SharedPreferences preferences;

    /**
     * To initialize the widgets for the views.
     *
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_location_activity);
        // The same singleton helper is used on the UI thread by the pickers and on a worker thread
        // by addLocationApi.
        mydb = DBHelper.getInstance(ApplicationLoader.getContext());


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_transparent);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later the content is laid out under the status bar, which suits the
            // transparent toolbar.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN); // lay out behind the status bar
        }
        toolbar.setVisibility(View.VISIBLE);
        toolbar.setNavigationIcon(R.drawable.back_btn);
        toolbar.setTitle(getString(R.string.addLocation));
        setSupportActionBar(toolbar);

        // A missing extra leaves 0, and that 0 is stored as the business id of the new rows.
        bussId = getIntent().getIntExtra("businessId", 0);
        bussDetails = ConstantProvider.bussData;

        etLocationDetails = (TextView) findViewById(R.id.etLocationDetails);
        TextView et_done = (TextView) toolbar.findViewById(R.id.done);
        // Checks fields in a fixed order and stops at the first empty one, putting the error on
        // that field: address, phone, state, pin code, country, then the map point (error on
        // etLocationDetails). A submit starts only when all pass, the device is online and a uid
        // is stored; an empty uid does nothing and shows no message.
        et_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The shared coordinates are cleared on every tap, even when validation fails.
                // busLat and busLong already hold the copies taken in onResume, so this request
                // still carries them, and a later onResume changes them only if non-zero values
                // are written again.
                ConstantProvider.latitude = 0.0;
                ConstantProvider.longitude = 0.0;
                if (etAddress.getText().toString().trim().isEmpty()) {
                    etAddress.setError("required");
                } else {
                    if (etFirstPhone.getText().toString().trim().isEmpty()) {
                        etFirstPhone.setError("required");

                    } else {
                        if (etState.getText().toString().trim().isEmpty()) {
                            etState.setError("required");

                        } else {
                            if (etpinCode.getText().toString().trim().isEmpty()) {
                                etpinCode.setError("required");

                            } else {
                                if (etCountry.getText().toString().trim().isEmpty()) {
                                    etCountry.setError("required");

                                } else {

                                    // A GONE map button means onResume never saw a non-zero point,
                                    // so submission waits for a map pick.
                                    if (mapButton.getVisibility() == View.GONE) {
                                        etLocationDetails.setError("required");
                                    } else {
                                        if (ConnectionDetector.isOnline()) {
                                            // preferences is assigned further down in onCreate,
                                            // but this click can only run after onCreate returns,
                                            // so it is set by then.
                                            if (!preferences.getString("uid", "").isEmpty()) {
                                                // Every value is read from the views here, on the UI
                                                // thread, and handed to the task, so the worker
                                                // thread never touches a view. bussDetails must be
                                                // set before this screen opens, because its server
                                                // id is read here and its lists are appended to on
                                                // success.
                                                new AddLocationApi(etFirstPhone.getText().toString().trim(), tv_bus_cc.getText().toString().trim(), bussId, etAddress.getText().toString().trim(),
                                                        etCity.getText().toString().trim(), etState.getText().toString().trim(), etpinCode.getText().toString().trim(), busLat, busLong, etSetLatLon.getText().toString().trim(), etCountry.getText().toString().trim(), bussDetails.getBussServerId())
                                                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                            }
                                        } else {
                                            // Offline: a popup is shown and no task starts.
                                            UtilsFunctions.popup(AddLocationActivity.this, getResources().getString(R.string.no_internet));
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });

        preferences = ApplicationLoader.applicationContext.getSharedPreferences("TrackerConfiq", Context.MODE_PRIVATE);

        etAddress = (EditText) findViewById(R.id.etAddress);
        RelativeLayout rl_SetLatLon = (RelativeLayout) findViewById(R.id.rl_SetLatLon);

        mapButton = (ImageView) findViewById(R.id.mapButton);
        // Hidden until onResume sees a picked point; the done check reads this visibility.
        mapButton.setVisibility(View.GONE);
        etSetLatLon = (TextView) findViewById(R.id.etSetLatLon);
        etFirstPhone = (TextView) findViewById(R.id.etFirstPhone);
        tv_bus_cc = (TextView) findViewById(R.id.tv_bus_cc);

        tv_country_float = (TextView) findViewById(R.id.tv_contry_float);
        tv_city_float = (TextView) findViewById(R.id.tv_city_float);
        tv_state_float = (TextView) findViewById(R.id.tv_state_float);

        RelativeLayout rl_business_chk = (RelativeLayout) findViewById(R.id.rl_business_chk);
        bus_entry_check_box = (CheckBox) findViewById(R.id.bus_entry_check_box);
        etCity = (TextView) findViewById(R.id.etCity);
        etState = (TextView) findViewById(R.id.etState);
        etpinCode = (EditText) findViewById(R.id.etpinCode);
        etCountry = (TextView) findViewById(R.id.etCountry);
        // The country picker is always available; the state and city pickers below depend on it.
        etCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCountry();
            }
        });

        etState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // countryId stays 0 until the chosen country has state rows locally or its state
                // fetch succeeded.
                if (countryId == 0) {

                    Toast.makeText(AddLocationActivity.this, getString(R.string.pleaseSelectCountryFirst), Toast.LENGTH_SHORT).show();
                } else {
                    showState();
                }
            }
        });
        etCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // stateId stays 0 until the chosen state has city rows locally or its city fetch
                // succeeded.
                if (stateId == 0) {

                    Toast.makeText(AddLocationActivity.this, getString(R.string.pleaseSelectStateFirst), Toast.LENGTH_SHORT).show();
                } else {
                    showCity();
                }
            }
        });
        // The number is filled in before the watcher is attached, so this first fill leaves the
        // checkbox in its layout state.
        etFirstPhone.setText(preferences.getString("numberWithoutCC", ""));
        etFirstPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Example: code "+1" and number "5550100" give "+15550100". The box is checked
                // only when this equals the stored "user_phoneNum" exactly, which is what
                // compareTo returning 0 means.
                String address = tv_bus_cc.getText().toString().trim() + etFirstPhone.getText().toString().trim();
                if (0 == address.compareTo(preferences.getString("user_phoneNum", ""))) {
                    bus_entry_check_box.setChecked(true);
                } else {
                    bus_entry_check_box.setChecked(false);
                }

            }
        });
        rl_business_chk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle works only when no country code is chosen yet or the chosen code
                // equals the user's stored "countryCode"; otherwise a toast is shown and nothing
                // changes.
                if (tv_bus_cc.getText().toString().isEmpty() || 0 == tv_bus_cc.getText().toString().compareTo(preferences.getString("countryCode", ""))) {

                    if (bus_entry_check_box.isChecked()) {
                        // setText fires the phone watcher after setChecked, so the box ends in
                        // whatever state the watcher's full-number comparison gives.
                        bus_entry_check_box.setChecked(false);
                        etFirstPhone.setText("");
                    } else {
                        bus_entry_check_box.setChecked(true);
                        // Turning the box on refills the user's own number without its code.
                        // Turning it off clears the field.
                        etFirstPhone.setText(preferences.getString("numberWithoutCC", ""));
                    }
                } else {
                    Toast.makeText(AddLocationActivity.this, getString(R.string.countryCodeMsg), Toast.LENGTH_SHORT).show();
                }
            }
        });
        rl_SetLatLon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // MapFragment is started as an activity. Its pick is read back in onResume through
                // the ConstantProvider coordinates.
                Intent i = new Intent(AddLocationActivity.this, MapFragment.class);
                startActivity(i);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both coordinates must be non-zero. A point with exactly 0 in either one counts as not
        // picked and leaves busLat, busLong and the button as they were; for example, lat 12.5
        // with long 0.0 changes nothing.
        if (ConstantProvider.longitude != 0 && ConstantProvider.latitude != 0) {
            busLat = String.valueOf(ConstantProvider.latitude);
            busLong = String.valueOf(ConstantProvider.longitude);
            mapButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs the add-address request off the UI thread behind a modal dialog. doInBackground always
     * returns null, so onPostExecute only dismisses the dialog; every outcome is handled inside
     * addLocationApi through runOnUiThread.
     */
    private class AddLocationApi extends AsyncTask<String, Void, String> {
        final String phone;
        final String countryCode;
        final int businessId;
        final String address;
        final String city;
        final String state;
        final String pinCode;
        final String latitude;
        final String longitude;
        final String latLonText;
        final String country;
        final String businessServerId;

        /**
         * Captures all form values at construction, so later edits to the views do not affect a
         * request already started.
         */
        private AddLocationApi(String phone, String countryCode, int businessId, String address, String city, String state, String pinCode, String latitude, String longitude, String latLonText, String country, String businessServerId) {
            this.phone = phone;
            this.countryCode = countryCode;
            this.businessId = businessId;
            this.address = address;
            this.city = city;
            this.state = state;
            this.pinCode = pinCode;
            this.latitude = latitude;
            this.longitude = longitude;
            this.latLonText = latLonText;
            this.country = country;
            this.businessServerId = businessServerId;
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        @Override
        protected String doInBackground(String... params) {
            SharedPreferences sharPrefs = ApplicationLoader.applicationContext.getSharedPreferences("TrackerConfiq", Context.MODE_PRIVATE);
            // Endpoint path is appended to the base link from ApplicationLoader.
            String URL = ApplicationLoader.getLink() + "business/add/address";
            addLocationApi(URL, sharPrefs, phone, countryCode, businessId, address, city, state, pinCode, latitude, longitude, latLonText, country, businessServerId);
            return null;
        }

        protected void onPostExecute(String result) {
            hideProgressDialog(result);
        }

        @Override
        protected void onPreExecute() {
            // Showing progress dialog before sending http request
            try {
                // The dialog cannot be cancelled, so the user cannot edit or resubmit while the
                // request runs. If showing it throws, the error is printed and the task still
                // proceeds.
                pDialog = new ProgressDialog(AddLocationActivity.this, R.style.MyAppDialog);
                pDialog.setIndeterminate(true);
                pDialog.setCancelable(false);
                pDialog.setMessage(getString(R.string.pleaseWait));
                pDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onPreExecute();
        }

        /**
         * Dismisses only when the current dialog is showing. Any error is printed and not
         * rethrown, so onPostExecute cannot crash here.
         */
        protected void hideProgressDialog(String result) {
            try {
                // take care of progress dialog if still showing
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Blocks on the network, so it must run on a worker thread; here only AddLocationApi calls it.
     * When offline it does nothing at all, and the caller's dialog is still dismissed.
     */
    private void addLocationApi(String url, SharedPreferences preferences, String phone, String countryCode, int businessId, String address, String city, String state, String pinCode, String latitude, String longitude, String latLonText, String country, String businessServerId) {
        if (ConnectionDetector.isOnline()) {
            // Builds a body like {"bid":…, "countryCode":"+1", "addressData":[{"address":…,
            // "country":…, "state":…, "city":…, "pincodeStr":…, "latitude":…, "longitude":…,
            // "phones":["+15550100"]}]}, with exactly one address holding one phone.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("bid", businessServerId);
                jsonObject.put("countryCode", countryCode);
                ArrayList<JSONObject> listSend = new ArrayList<>();
                JSONObject jsonObjectPut = new JSONObject();
                jsonObjectPut.put("address", address);
                jsonObjectPut.put("country", country);
                jsonObjectPut.put("state", state);
                jsonObjectPut.put("city", city);
                jsonObjectPut.put("pincodeStr", pinCode);
                // Coordinates go out as numbers only when present and not a zero string; for
                // example, busLong "" leaves "longitude" out. Double.valueOf throws on non-numeric
                // text; the catch below prints the error and the body is sent with whatever was
                // put before it.
                if (latitude != null && !latitude.isEmpty() && !latitude.equals("0.0") && !latitude.equals("0")) {
                    jsonObjectPut.put("latitude", Double.valueOf(latitude));
                }
                if (longitude != null && !longitude.isEmpty() && !longitude.equals("0.0") && !longitude.equals("0")) {
                    jsonObjectPut.put("longitude", Double.valueOf(longitude));
                }

                List<String> listPhone = new ArrayList<>();
                // The phone is sent with its code in front. This joined form is also the one
                // compared to "user_phoneNum" and stored in the phone tables.
                listPhone.add(countryCode + phone);
                JSONArray jsonArray = new JSONArray(listPhone);
                jsonObjectPut.put("phones", jsonArray);
                listSend.add(jsonObjectPut);
                JSONArray jsonArraySend = new JSONArray(listSend);
                jsonObject.put("addressData", jsonArraySend);

            } catch (Exception e) {
                e.printStackTrace();
            }

            String text = jsonObject.toString();
            final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody body = RequestBody.create(MEDIA_TYPE_JSON, text);
            OkHttpClient.Builder clientSend = new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS);

            // Connect, write and read each wait up to 120 seconds.
            OkHttpClient client = new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS).writeTimeout(120, TimeUnit.SECONDS).readTimeout(120, TimeUnit.SECONDS).build();
            String completeUrl = url;

            // Because Accept-Encoding is set by hand, OkHttp leaves the body compressed; that is
            // why the reply is unzipped manually when Content-Encoding is gzip.
            Request request = new Request.Builder().url(completeUrl)
                    .addHeader("uid", preferences.getString("uid", ""))
                    .addHeader("appId", preferences.getString("appId", ""))
                    .addHeader("Content-Type", "application/json")
                    .addHeader("Accept-Encoding", " compress, gzip")
                    .post(body)
                    .build();
            Response response = null;
            try {
                // An IOException leaves response null. That falls into the last branch below and
                // shows the generic failure toast.
                response = client.newCall(request).execute();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (response != null && response.code() == 200) {
                try {
                    InputStream is;
                    String contentEncoding = null;

                    contentEncoding = response.header("Content-Encoding");


                    // Only the exact header value "gzip" is unzipped; any other value is read as
                    // plain text.
                    if (contentEncoding != null && contentEncoding.equals("gzip")) {
                        is = new GZIPInputStream(response.body().byteStream());
                    } else {
                        is = response.body().byteStream();
                    }
                    String genResponse = null;

                    genResponse = UtilsMethod.convertInputStreamToString(is);
                    JSONObject jsonRES = new JSONObject(genResponse);

                    // The server's location id "lid" is stored with the local row. getString
                    // throws when it is absent, which ends in the catch with nothing saved and no
                    // message.
                    String locationServerId = jsonRES.getString("lid");
                    // Local ids come from preference counters that default to 1. They are read
                    // here but not advanced by this method.
                    int nextLocationId = preferences.getInt("lastBusinessLocationId", 1);
                    int nextPhoneId = preferences.getInt("lastBusinessPhoneId", 1);
                    boolean isUser = false;
                    // The phone is marked verified (1) when the number is the user's own, or when
                    // the business-phone join query finds rows for it. For any other number, a
                    // contact is also created when getPhoneIds finds no row for it.
                    if (0 != preferences.getString("user_phoneNum", "").compareTo(countryCode + phone)) {
                        Cursor cu = mydb.getJoinDataBusiAndBusiPhone(countryCode + phone);
                        if (cu.getCount() > 0) {
                            isUser = true;
                        }
                        // The first cursor is closed before cu is reused for the phone-id lookup;
                        // that second cursor is closed after the block.
                        cu.close();
                        cu = mydb.getPhoneIds(countryCode + phone);

                        if (cu.getCount() == 0) {
                            int nextContactId = preferences.getInt("contactCount", 1);
                            int nextPhoneIdContactList = preferences.getInt("phoneCount", 1);
                            // nextInt(7)+1 gives 1 to 7, so the first ContactColor is never picked
                            // and the enum must have at least eight constants.
                            int index = new Random().nextInt(7) + 1;
                            if (
                                    mydb.insertuser_detailstable_data(

                                            nextContactId, "", "",
                                            ContactColor.values()[index].toString())) {

                                // Adds the number as an "Other" phone of the new contact. The two
                                // counters advance only when the contact insert returned true, so
                                // a failed insert reuses the same ids next time.
                                mydb.insertPhoneTable(nextPhoneIdContactList,
                                        nextContactId,
                                        countryCode + phone,
                                        "Other",
                                        "",
                                        "",
                                        1,
                                        "",
                                        "",
                                        "",
                                        0);
                                ApplicationLoader.editSharedInt("contactCount", nextContactId + 1);
                                ApplicationLoader.editSharedInt("phoneCount", nextPhoneIdContactList + 1);

                            }
                        }

                        cu.close();
                    } else {
                        isUser = true;
                    }

                    // The completeness value is 50 by default and 60 when etSetLatLon had text. It
                    // is stored in the table and in the in-memory address alike.
                    int completeValue = 50;
                    if (latLonText != null && !latLonText.isEmpty()) {
                        completeValue = 60;
                    }
                    // Inserts the location row under the local id read above, together with the
                    // server's "lid".
                    mydb.insertBusinessLocTable(nextLocationId,
                            businessId,
                            address,
                            city,
                            state,
                            pinCode,
                            latitude,
                            longitude,
                            "",
                            "",
                            0,
                            0,
                            0,
                            completeValue,
                            country,
                            locationServerId,
                            0,
                            0,
                            preferences);
                    // The phone row is linked to the new local location id, with the type
                    // "Primary" and the verified flag taken from isUser.
                    mydb.insertBusinessPhoneTable(nextPhoneId,
                            nextLocationId,
                            businessId,
                            countryCode,
                            countryCode + phone,
                            "Primary",
                            isUser == true ? 1 : 0,
                            preferences,
                            "");
                    // Mirrors the inserted rows in the shared business object, using the same
                    // local ids, server id and completeness value.
                    FetchDataAddress fetchDataAddress = new FetchDataAddress();
                    fetchDataAddress.setLid(nextLocationId);
                    fetchDataAddress.setBid(businessId);
                    fetchDataAddress.setCountry(country);
                    fetchDataAddress.setBussAdd(address);
                    fetchDataAddress.setBussLat(latitude);
                    fetchDataAddress.setBussLong(longitude);
                    fetchDataAddress.setBussWebsite("");
                    fetchDataAddress.setPincode(pinCode);
                    fetchDataAddress.setState(state);
                    fetchDataAddress.setUpdatedTime(0);
                    fetchDataAddress.setCity(city);
                    fetchDataAddress.setCompleteValue(completeValue);
                    fetchDataAddress.setLocationServerid(locationServerId);
                    bussDetails.arrBussAddrs.add(fetchDataAddress);


                    FetchDataBussPhone fetchDataBussPhone = new FetchDataBussPhone();
                    fetchDataBussPhone.setlId(nextLocationId);
                    fetchDataBussPhone.setBussPhn(countryCode + phone);
                    fetchDataBussPhone.setpId(nextPhoneId);
                    fetchDataBussPhone.setBussCC(countryCode);
                    fetchDataBussPhone.setBussPhnTyp("Primary");

                    fetchDataBussPhone.setBussPhnVerified(isUser == true ? 1 : 0);
                    // The address added just above is the last element, so the phone attaches to
                    // it.
                    bussDetails.arrBussAddrs.get(bussDetails.arrBussAddrs.size() - 1).arrBussPhn.add(fetchDataBussPhone);
                    // addressMap is keyed by local location id. An existing entry for the same id
                    // is kept, not replaced.
                    if (!ConstantProvider.addressMap.containsKey(nextLocationId)) {
                        ConstantProvider.addressMap.put(nextLocationId, fetchDataAddress);
                    }

                    // On the UI thread, opens a new list screen, then finishes this screen and the
                    // list instance held in the static field, if any.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Intent intent = new Intent(AddLocationActivity.this, BusinessListLocationActivity.class);
                            startActivity(intent);
                            AddLocationActivity.this.finish();
                            if (BusinessListLocationActivity.businessListLocationActivity != null) {
                                BusinessListLocationActivity.businessListLocationActivity.finish();
                            }
                        }

                    });


                } catch (Exception e) {
                    // Any failure after a 200 reply, such as bad JSON, a missing "lid" or a
                    // database error, is reported to trackException. No toast appears, and the
                    // user stays on the form once the dialog closes.
                    ApplicationLoader.trackException(e);
                    e.printStackTrace();
                }
            } else if (response != null && response.code() == 401) {
                // A 401 means the stored uid was refused, so the user is sent to the login screen.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UtilsMethod.goLoginScreen(AddLocationActivity.this);
                    }
                });
            } else {

                try {
                    // 400 and every other outcome, including no response at all, show the same
                    // failure toast.
                    if (response != null && response.code() == 400) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(AddLocationActivity.this, getString(R.string.requestFailedPleaseTryAgain), Toast.LENGTH_SHORT).show();

                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(AddLocationActivity.this, getString(R.string.requestFailedPleaseTryAgain), Toast.LENGTH_SHORT).show();

                            }
                        });
                    }
                } catch (Exception e) {
                    ApplicationLoader.trackException(e);
                    e.printStackTrace();
                }

            }
            // Closing releases the connection whether or not the body was read.
            if (response != null) {

                response.close();

            }
        }
    }

    /**
     * Fetches a state's cities into the city table behind a modal dialog. Nothing reopens the
     * picker afterwards, so the user taps the city field again.
     */
    private class GetCity extends AsyncTask<String, Void, String> {
        final long stateId;

        private GetCity(long stateId) {
            this.stateId = stateId;

        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        @Override
        protected String doInBackground(String... params) {
            SharedPreferences sharPrefs = ApplicationLoader.applicationContext.getSharedPreferences("TrackerConfiq", Context.MODE_PRIVATE);
            // The state id is sent as the "id" query parameter.
            String URL = ApplicationLoader.getLink() + "state/city?id=" + stateId;
            getCity(URL, sharPrefs, stateId);
            return null;
        }

        protected void onPostExecute(String result) {
            hideProgressDialog(result);
        }

        @Override
        protected void onPreExecute() {
            // Showing progress dialog before sending http request
            try {
                pDialog = new ProgressDialog(AddLocationActivity.this, R.style.MyAppDialog);
                pDialog.setIndeterminate(true);
                pDialog.setCancelable(false);
                pDialog.setMessage(getString(R.string.pleaseWait));
                pDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onPreExecute();
        }

        protected void hideProgressDialog(String result) {
            try {
                // take care of progress dialog if still showing
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Blocks on the network and must run on a worker thread. Only a 200 reply changes state; when
     * offline nothing happens.
     */
    private void getCity(String url, SharedPreferences preferences, long stateId) {
        if (ConnectionDetector.isOnline()) {

            OkHttpClient.Builder clientF = new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS);
            OkHttpClient client = new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS).writeTimeout(120, TimeUnit.SECONDS).readTimeout(120, TimeUnit.SECONDS).build();
            String completeUrl = url;

            Request request = new Request.Builder().url(completeUrl)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("uid", preferences.getString("uid", ""))
                    .addHeader("appId", preferences.getString("appId", ""))
                    .get()
                    .build();
            Response response = null;
            try {
                response = client.newCall(request).execute();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (response != null && response.code() == 200) {
                try {
                    InputStream is;
                    String contentEncoding = null;

                    contentEncoding = response.header("Content-Encoding");


                    if (contentEncoding != null && contentEncoding.equals("gzip")) {
                        is = new GZIPInputStream(response.body().byteStream());
                    } else {
                        is = response.body().byteStream();
                    }
                    String genResponse = null;

                    genResponse = UtilsMethod.convertInputStreamToString(is);

                    // Here this is the activity, so the argument is copied into the activity's
                    // stateId field, which unlocks the city picker. It happens before parsing, so
                    // a 200 reply whose body fails to parse still unlocks it, and showCity then
                    // reports that no city was found.
                    this.stateId = stateId;
                    // This local helper shadows the field but is the same singleton.
                    DBHelper mydb = DBHelper.getInstance(ApplicationLoader.getContext());

                    JSONObject jsonRES = new JSONObject(genResponse);
                    // Expects {"cities":[{"id":…,"name":…,"stateId":…},…]}. Each city is stored
                    // with the stateId from its own entry, not the one requested, and a bad entry
                    // stops the loop while keeping the cities inserted before it.
                    JSONArray jsonArray = jsonRES.getJSONArray("cities");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject j = jsonArray.getJSONObject(i);
                        long id = j.getLong("id");
                        String name = j.getString("name");
                        long stateId1 = j.getLong("stateId");
                        mydb.insertCity(id, name, stateId1);
                    }
                } catch (Exception e) {
                    ApplicationLoader.trackException(e);
                    e.printStackTrace();
                }
            } else if (response != null && response.code() == 401) {

                // As in addLocationApi, a 401 leads to the login screen and every other non-200
                // outcome to the generic toast.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UtilsMethod.goLoginScreen(AddLocationActivity.this);
                    }
                });
            } else {

                try {
                    if (response != null && response.code() == 400) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(AddLocationActivity.this, getString(R.string.requestFailedPleaseTryAgain), Toast.LENGTH_SHORT).show();

                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(AddLocationActivity.this, getString(R.string.requestFailedPleaseTryAgain), Toast.LENGTH_SHORT).show();

                            }
                        });
                    }
                } catch (Exception e) {
                    ApplicationLoader.trackException(e);
                    e.printStackTrace();
                }

            }
            // Closing releases the connection in every branch that got a response.
            if (response != null) {

                response.close();

            }
        }
    }


    /**
     * Lists the cities stored for the current stateId field, whether they were cached earlier or
     * just inserted by getCity.
     */
    private void showCity() {
        final ArrayList<City> arrCity = new ArrayList<>();
        City c;

        Cursor crs = mydb.getCityByStateId(stateId);
        while (crs.moveToNext()) {
            long id = crs.getLong(crs
                    .getColumnIndex("city_id"));

            String name = crs.getString(crs
                    .getColumnIndex("city_name"));

            // This local shadows the stateId field inside the loop only; the query above already
            // used the field.
            long stateId = crs.getLong(crs
                    .getColumnIndex("city_state_id"));
            c = new City();
            c.setId(id);
            c.setName(name);
            c.setStateId(stateId);
            arrCity.add(c);

        }
        crs.close();

        // With no rows a toast is shown and no dialog opens.
        if (arrCity.size() == 0) {

            Toast.makeText(this, getString(R.string.noCityFound), Toast.LENGTH_SHORT).show();
        } else {
            // All three pickers share the popup_list_country layout with the same list, title and
            // search ids; only the adapter and title differ.
            listDialog = new Dialog(this, R.style.MyAppDialog);
            LayoutInflater li = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            if (li == null) return;
            View popUpView = li.inflate(R.layout.popup_list_country, null, false);
            listDialog.setContentView(popUpView);
            listDialog.setCancelable(true);
            //Show list in the dialog for selection
            final AdapterCity adapter = new AdapterCity(this, arrCity);
            ListView lvGroup = (ListView) listDialog.findViewById(R.id.lv_usr_blk_popup);
            TextView tv_groupWith = (TextView) listDialog.findViewById(R.id.tv_groupwith);
            EditText et_search = (EditText) listDialog.findViewById(R.id.et_search);
            tv_groupWith.setText(getString(R.string.selectCity));
            et_search.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // The trimmed search text is passed to the adapter on every change.
                    adapter.filter(editable.toString().trim());
                }
            });
            lvGroup.setAdapter(adapter);
            lvGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // Only the city name is kept, with no city id. The pin code is cleared so a
                    // pin typed for an earlier city is not kept.
                    City city = arrCity.get(position);

                    etCity.setText(city.getName());
                    tv_city_float.setText(R.string.city);


                    etpinCode.setText("");
                    // Any exception from dismiss is ignored, so a selection never fails here.
                    try {
                        listDialog.dismiss();
                    } catch (Exception e) {
                    }
                }
            });

            listDialog.show();
        }
    }


    /**
     * Lists every country in ConstantProvider.countryMap, copying each one with its map key as the
     * id. An empty map is filled from the country table, else fetched as the address screen does
     * (GET countries); like GetState, the fetch only fills it, and the user taps again.
     */
    private void showCountry() {
        final ArrayList<Country> arrCountries = new ArrayList<>();
        Country crny;
        // Only an empty shared map triggers a table read. Once it is filled, later calls use the
        // map alone.
        if (ConstantProvider.countryMap.isEmpty()) {
            Cursor crs = mydb.getAllCountry();
            while (crs.moveToNext()) {
                crny = new Country();
                crny.setId(crs.getLong(crs.getColumnIndex("country_id")));
                crny.setName(crs.getString(crs.getColumnIndex("country_name")));
                crny.setShortName(crs.getString(crs.getColumnIndex("country_shortname")));
                crny.setPhoneCode(crs.getLong(crs.getColumnIndex("country_phonecode")));
                ConstantProvider.countryMap.put(crny.getId(), crny);
            }
            crs.close();
            // Still empty after the table read: a fetch starts, or a popup shows when offline.
            // Either way no dialog opens on this tap.
            if (ConstantProvider.countryMap.isEmpty()) {
                if (ConnectionDetector.isOnline()) {
                    if (!preferences.getString("uid", "").isEmpty()) {
                        new GetCountry().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                } else {
                    UtilsFunctions.popup(AddLocationActivity.this, getResources().getString(R.string.no_internet));
                }
                return;
            }
        }
        // The list follows the map's iteration order, and each copy takes the map key as its id.
        for (Map.Entry<Long, Country> entry : ConstantProvider.countryMap.entrySet()) {
            long key = (long) entry.getKey();
            Country originalCountry = entry.getValue();
            crny = new Country();
            crny.setName(originalCountry.getName());
            crny.setId(key);
            crny.setPhoneCode(originalCountry.getPhoneCode());
            crny.setShortName(originalCountry.getShortName());
            arrCountries.add(crny);
        }
        listDialog = new Dialog(this, R.style.MyAppDialog);
        LayoutInflater li = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        // Without an inflater the method returns without showing a dialog.
        if (li == null) return;
        View popUpView = li.inflate(R.layout.popup_list_country, null, false);
        listDialog.setContentView(popUpView);
        listDialog.setCancelable(true);
        //Show list in the dialog for selection
        final AdapterCountry adapter = new AdapterCountry(this, arrCountries);
        ListView lvGroup = (ListView) listDialog.findViewById(R.id.lv_usr_blk_popup);
        TextView tv_groupWith = (TextView) listDialog.findViewById(R.id.tv_groupwith);
        EditText et_search = (EditText) listDialog.findViewById(R.id.et_search);
        tv_groupWith.setText(getString(R.string.selectCountry));

        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                adapter.filter(editable.toString().trim());
            }
        });

        lvGroup.setAdapter(adapter);
        lvGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the country from arrCountries by the clicked position.
                Country c = arrCountries.get(position);

                etCountry.setText(c.getName());
                tv_country_float.setText(getString(R.string.country));


                // The phone code is shown with a plus sign; for example, phoneCode 1 becomes "+1".
                String countryCode = "+" + c.getPhoneCode();
                tv_bus_cc.setText(countryCode);
                // The phone is cleared and the box unchecked, then the user's own number is
                // refilled when the new code equals the stored "countryCode". Each setText also
                // runs the phone watcher, which sets the box again from the full-number match.
                etFirstPhone.setText("");
                bus_entry_check_box.setChecked(false);
                if (0 == tv_bus_cc.getText().toString().compareTo(preferences.getString("countryCode", ""))) {
                    etFirstPhone.setText(preferences.getString("numberWithoutCC", ""));
                }
                // A new country clears everything below it: state, city, their labels, pin code
                // and both ids. The state and city pickers stay locked until the lookup below
                // succeeds.
                etCity.setText("");
                etState.setText("");
                tv_city_float.setText("");
                tv_state_float.setText("");
                etpinCode.setText("");
                countryId = 0;
                stateId = 0;
                // Cached states set countryId at once. Otherwise GetState fetches them and
                // getState sets countryId on a 200 reply. Offline or with no uid, it stays 0, and
                // tapping state asks for a country first.
                Cursor crs = mydb.getStateByCountryId(c.getId());
                if (crs.getCount() == 0) {
                    if (ConnectionDetector.isOnline()) {
                        if (!preferences.getString("uid", "").isEmpty()) {
                            new GetState(c.getId())
                                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    } else {
                        UtilsFunctions.popup(AddLocationActivity.this, getResources().getString(R.string.no_internet));

                    }
                } else {

                    countryId = c.getId();

                }
                crs.close();
                try {
                    listDialog.dismiss();
                } catch (Exception e) {
                }
            }
        });
        listDialog.show();
    }


    /**
     * Lists the states stored for the current countryId field and lets the user pick one, in the
     * same way as showCity.
     */
    private void showState() {

        final ArrayList<State> arrState = new ArrayList<>();
        State s;

        Cursor crs = mydb.getStateByCountryId(countryId);
        while (crs.moveToNext()) {
            long id = crs.getLong(crs
                    .getColumnIndex("state_id"));

            String name = crs.getString(crs
                    .getColumnIndex("state_name"));

            // This local shadows the countryId field inside the loop only.
            long countryId = crs.getLong(crs
                    .getColumnIndex("state_country_id"));
            s = new State();
            s.setId(id);
            s.setName(name);
            s.setCountryId(countryId);
            arrState.add(s);

        }
        crs.close();

        // With no rows a toast is shown and no dialog opens.
        if (arrState.size() == 0) {

            Toast.makeText(this, getString(R.string.noStateFound), Toast.LENGTH_SHORT).show();
        } else {
            listDialog = new Dialog(this, R.style.MyAppDialog);
            LayoutInflater li = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            if (li == null) return;
            View popUpView = li.inflate(R.layout.popup_list_country, null, false);
            listDialog.setContentView(popUpView);
            listDialog.setCancelable(true);
            //Show list in the dialog for selection
            final AdapterState adapter = new AdapterState(this, arrState);
            ListView lvGroup = (ListView) listDialog.findViewById(R.id.lv_usr_blk_popup);
            TextView tv_groupWith = (TextView) listDialog.findViewById(R.id.tv_groupwith);
            EditText et_search = (EditText) listDialog.findViewById(R.id.et_search);
            tv_groupWith.setText(getString(R.string.selectState));
            et_search.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    adapter.filter(editable.toString().trim());
                }
            });
            lvGroup.setAdapter(adapter);
            lvGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Reads the state from arrState by the clicked position.
                    State state = arrState.get(position);

                    etState.setText(state.getName());
                    tv_state_float.setText(R.string.state);


                    // A new state clears the city, its label, the pin code and stateId. Then the
                    // same cache-or-fetch pattern as the country picker runs, keyed by the chosen
                    // state's id.
                    etCity.setText("");
                    tv_city_float.setText("");
                    etpinCode.setText("");
                    stateId = 0;
                    Cursor crs = mydb.getCityByStateId(state.getId());
                    // Cached cities set stateId at once; otherwise getCity sets it after a 200
                    // reply, and offline or with no uid it stays 0.
                    if (crs.getCount() == 0) {
                        if (ConnectionDetector.isOnline()) {
                            if (!preferences.getString("uid", "").isEmpty()) {
                                new GetCity(state.getId())
                                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        } else {
                            UtilsFunctions.popup(AddLocationActivity.this, getResources().getString(R.string.no_internet));

                        }
                    } else {

                        stateId = state.getId();
                    }
                    crs.close();
                    try {
                        listDialog.dismiss();
                    } catch (Exception e) {
                    }
                }
            });

            listDialog.show();
        }
    }

    /** Fetches the countries into the country table and ConstantProvider.countryMap. */
    private class GetCountry extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // Runs on the worker thread with this activity, the "countries" URL and the shared
            // preferences.
            InsertAddressDetail.getCountry(AddLocationActivity.this, ApplicationLoader.getLink() + "countries", preferences);
            return null;
        }

        protected void onPostExecute(String result) {
            // Dismisses whichever dialog pDialog holds at the end.
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
        }

        @Override
        protected void onPreExecute() {
            // Same non-cancellable wait dialog as the other tasks, stored in the shared field.
            pDialog = new ProgressDialog(AddLocationActivity.this, R.style.MyAppDialog);
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.setMessage(getString(R.string.pleaseWait));
            pDialog.show();
        }
    }

    /**
     * Fetches a country's states into the state table behind a modal dialog. The user taps the
     * state field again afterwards.
     */
    private class GetState extends AsyncTask<String, Void, String> {
        final long countryId;

        private GetState(long countryId) {
            this.countryId = countryId;

        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        @Override
        protected String doInBackground(String... params) {
            SharedPreferences sharPrefs = ApplicationLoader.applicationContext.getSharedPreferences("TrackerConfiq", Context.MODE_PRIVATE);
            // The country id is sent as the "id" query parameter.
            String URL = ApplicationLoader.getLink() + "countries/state?id=" + countryId;
            getState(URL, sharPrefs, countryId);
            return null;
        }

        protected void onPostExecute(String result) {
            hideProgressDialog(result);
        }

        @Override
        protected void onPreExecute() {
            // Showing progress dialog before sending http request
            try {
                pDialog = new ProgressDialog(AddLocationActivity.this, R.style.MyAppDialog);
                pDialog.setIndeterminate(true);
                pDialog.setCancelable(false);
                pDialog.setMessage(getString(R.string.pleaseWait));
                pDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onPreExecute();
        }

        protected void hideProgressDialog(String result) {
            try {
                // take care of progress dialog if still showing
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Blocks on the network and must run on a worker thread. Only a 200 reply changes state; when
     * offline nothing happens.
     */
    private void getState(String url, SharedPreferences preferences, long countryId) {
        if (ConnectionDetector.isOnline()) {

            OkHttpClient.Builder clientF = new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS);
            OkHttpClient client = new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS).writeTimeout(120, TimeUnit.SECONDS).readTimeout(120, TimeUnit.SECONDS).build();
            String completeUrl = url;

            final Request request = new Request.Builder().url(completeUrl)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("uid", preferences.getString("uid", ""))
                    .addHeader("appId", preferences.getString("appId", ""))
                    .get()
                    .build();
            Response response = null;
            try {
                response = client.newCall(request).execute();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (response != null && response.code() == 200) {
                try {
                    InputStream is;
                    String contentEncoding = null;

                    contentEncoding = response.header("Content-Encoding");


                    if (contentEncoding != null && contentEncoding.equals("gzip")) {
                        is = new GZIPInputStream(response.body().byteStream());
                    } else {
                        is = response.body().byteStream();
                    }
                    String genResponse = null;

                    genResponse = UtilsMethod.convertInputStreamToString(is);

                    // Here this is the activity, so the argument is copied into its countryId
                    // field, which unlocks the state picker. It is set before parsing, so a 200
                    // reply with an unreadable body still unlocks it, and showState then reports
                    // no state found.
                    this.countryId = countryId;
                    DBHelper mydb = DBHelper.getInstance(ApplicationLoader.getContext());

                    JSONObject jsonRES = new JSONObject(genResponse);
                    // Expects {"states":[{"id":…,"name":…,"countryId":…},…]}. Each state is stored
                    // with the countryId from its own entry, and a bad entry stops the loop while
                    // keeping earlier inserts.
                    JSONArray jsonArray = jsonRES.getJSONArray("states");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject j = jsonArray.getJSONObject(i);
                        long id = j.getLong("id");
                        String stateName = j.getString("name");
                        long countryId1 = j.getLong("countryId");
                        mydb.insertState(id, stateName, countryId1);
                    }
                } catch (Exception e) {
                    ApplicationLoader.trackException(e);
                    e.printStackTrace();
                }
            } else if (response != null && response.code() == 401) {

                // A 401 leads to the login screen, and every other non-200 outcome to the generic
                // toast.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UtilsMethod.goLoginScreen(AddLocationActivity.this);
                    }
                });
            } else {

                try {
                    if (response != null && response.code() == 400) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(AddLocationActivity.this, getString(R.string.requestFailedPleaseTryAgain), Toast.LENGTH_SHORT).show();

                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(AddLocationActivity.this, getString(R.string.requestFailedPleaseTryAgain), Toast.LENGTH_SHORT).show();

                            }
                        });
                    }
                } catch (Exception e) {
                    ApplicationLoader.trackException(e);
                    e.printStackTrace();
                }

            }
            // Closing releases the connection in every branch that got a response.
            if (response != null) {

                response.close();

            }
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Clears the shared coordinates so a later screen that reads them does not pick up this
        // unsaved point.
        ConstantProvider.latitude = 0.0d;
        ConstantProvider.longitude = 0.0d;
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's back arrow clears the shared coordinates the same way and
                // finishes. Returning true marks the item as handled.
                ConstantProvider.latitude = 0.0d;
                ConstantProvider.longitude = 0.0d;
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);

        }
    }
}
