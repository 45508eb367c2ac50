/*
 * Fills a form from one address of the shared ConstantProvider.bussData and lets the user edit it,
 * with child screens reporting back through ConstantProvider statics. onCreate seeds the form and
 * the latitude, longitude and isChange statics. ShowSubCategoryActivity and MapFragment write into
 * those statics, and onResume reads them back to redraw the subcategory label, the point, the
 * phone, e-mail and photo views and the completeness. save() sends nothing unless a field differs
 * from the stored values; UpdateLocation then posts the change and, on a 200, writes the same
 * values to DBHelper and the shared objects. SendOtp asks for a code for an unverified phone
 * before BusinessOtpActivity opens, and both tasks pass their status through callApi and handle.
 */
package com.pelderen.familylocator;

import DataTypes.FetchDataAddress;
import DataTypes.FetchDataBusiness;
import DataTypes.FetchDataBussPhone;

import adapters.BusinessDetailsEmailAdapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import velveVik.ContactLoader;
import velveVik.ContactsLoaderDB;

import database.DBHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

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

/**
 * Edits one of the user's own locations (ConstantProvider.bussData, address_position): the
 * business name and subcategories, the address and map point, and from here its phones (added or
 * verified by OTP), e-mails and photos. Every saved change sets ConstantProvider.editBusinessApi,
 * so the location list reloads.
 */
public class EditBusinessLocationActivity extends AppCompatActivity {

    /**
     * The open instance; the e-mail and OTP screens finish it before starting a fresh one.
     */
    public static EditBusinessLocationActivity editBusinessActivity;

    private SharedPreferences pref;
    private DBHelper mydb;
    private ProgressDialog pDialog;
    private FetchDataBusiness bussDetails;
    /**
     * The address being edited, taken from bussDetails.arrBussAddrs at position; it stays null
     * when onCreate closes the screen early.
     */
    private FetchDataAddress address;
    /**
     * Index into bussDetails.arrBussAddrs, checked against that list's size before address is
     * read.
     */
    private int position;
    /**
     * Set once onResume sees isChange. From then on the category, subcategory, label and id set
     * come from ConstantProvider (cId, scId, scName, scIdMap) instead of bussDetails, both on
     * screen and in the update body.
     */
    private boolean subChanged;
    private EditText etName, etAddress, etCity, etState, etCountry, etPincode;
    private TextView tvSubCategory, tvSetLatLon, tvPercent;
    private ListView lvPhones, lvEmails;
    private TextView tvPhotos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_business_location);
        editBusinessActivity = this;
        Toolbar toolbar = findViewById(R.id.toolbar_transparent);
        toolbar.setNavigationIcon(R.drawable.back_btn);
        toolbar.setTitle(getString(R.string.addressDetail));
        setSupportActionBar(toolbar);
        pref = ApplicationLoader.applicationContext.getSharedPreferences("TrackerConfiq", Context.MODE_PRIVATE);
        mydb = DBHelper.getInstance(this);
        // The ContactsLoaderDB maps are reloaded when their sizes differ from the table row
        // counts, for example 12 user rows in the database against an empty map.
        if (mydb.getUserDetailsCount() != ContactsLoaderDB.userDetailsMap.size() || mydb.getUserPhoneCount() != ContactsLoaderDB.phoneMap.size()) {
            ContactLoader.loadFrmDB(this);
            ContactLoader.loadUserDataMap();
        }
        // If any one of the cached address, business, category or subcategory collections is
        // empty, ContactLoader.callDataForList is called before bussDetails is read.
        if (ConstantProvider.addressMap.isEmpty() || ConstantProvider.bussinessMap.isEmpty() || ConstantProvider.arrBuss.isEmpty()
                || ConstantProvider.categoryMap.isEmpty() || ConstantProvider.subCategoryMap.isEmpty()) {
            ContactLoader.callDataForList();
        }

        // The location comes by its index; a restart from the e-mail or OTP screen may name it by
        // its local id instead.
        bussDetails = ConstantProvider.bussData;
        position = getIntent().getIntExtra("address_position", 0);
        int lid = getIntent().getIntExtra("lastBusinessLocationId", 0);
        // When lid is non-zero, position is replaced by the index of the address whose local id
        // matches, so lid 57 at index 2 gives position 2. With no match, the index from the extra
        // is kept; if several addresses match, the last one wins.
        for (int i = 0; bussDetails != null && lid != 0 && i < bussDetails.arrBussAddrs.size(); i++) {
            if (bussDetails.arrBussAddrs.get(i).getLid() == lid) {
                position = i;
            }
        }
        // A missing business or a stale index (position 3 when there are only two addresses)
        // closes the screen before any view is bound.
        if (bussDetails == null || position >= bussDetails.arrBussAddrs.size()) {
            finish();
            return;
        }
        address = bussDetails.arrBussAddrs.get(position);

        etName = findViewById(R.id.et_name);
        tvSubCategory = findViewById(R.id.tv_subCategory);
        etAddress = findViewById(R.id.et_address);
        etCity = findViewById(R.id.et_city);
        etState = findViewById(R.id.et_state);
        etCountry = findViewById(R.id.et_country);
        etPincode = findViewById(R.id.et_pincode);
        tvSetLatLon = findViewById(R.id.tv_setLatLon);
        tvPercent = findViewById(R.id.tv_percent);
        lvPhones = findViewById(R.id.lv_phones);
        lvEmails = findViewById(R.id.lv_emails);
        tvPhotos = findViewById(R.id.tv_photos);
        etName.setText(bussDetails.getBussName());
        etAddress.setText(address.getBussAdd());
        etCity.setText(address.getCity());
        etState.setText(address.getState());
        etCountry.setText(address.getCountry());
        etPincode.setText(address.getPincode());
        // MapFragment starts from the stored point and leaves the new one in the same fields.
        ConstantProvider.latitude = number(address.getBussLat());
        ConstantProvider.longitude = number(address.getBussLong());
        // Cleared so that only a pick made after this screen opened sets subChanged.
        ConstantProvider.isChange = false;

        tvSubCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker starts from the business's current subcategory set; its own changes
                // to scIdMap are read back in onResume.
                ConstantProvider.scIdMap.clear();
                ConstantProvider.scIdMap.putAll(bussDetails.getScIdMap());
                startActivity(new Intent(EditBusinessLocationActivity.this, ShowSubCategoryActivity.class));
            }
        });
        tvSetLatLon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(EditBusinessLocationActivity.this, MapFragment.class));
            }
        });
        findViewById(R.id.tv_addPhone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new phone takes the country code of the location's first phone. When the
                // location has no phone, it takes the user's saved countryCode, or an empty string
                // if none is saved.
                String countryCode = address.arrBussPhn.isEmpty() ? pref.getString("countryCode", "") : address.arrBussPhn.get(0).getBussCC();
                // Add mode, with no number passed.
                startActivity(otpIntent(true, countryCode, null));
            }
        });
        findViewById(R.id.tv_addEmail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EditBusinessLocationActivity.this, BusinessEmailActivity.class);
                intent.putExtra("busId", bussDetails.getBussId());
                intent.putExtra("busLocId", address.getLid());
                startActivity(intent);
            }
        });
        tvPhotos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EditBusinessLocationActivity.this, ShowGalleryActivity.class);
                intent.putExtra("busLocId", address.getLid());
                intent.putExtra("busId", bussDetails.getBussId());
                intent.putExtra("busServerId", bussDetails.getBussServerId());
                intent.putExtra("busLocationServerId", address.getLocationServerid());
                intent.putExtra("address_position", position);
                startActivity(intent);
            }
        });
        // An unverified phone gets its code sent first; the OTP screen then only takes it.
        lvPhones.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                FetchDataBussPhone phone = address.arrBussPhn.get(pos);
                // A verified phone (flag 1) ignores taps.
                if (phone.getBussPhnVerified() == 1) {
                    return;
                }
                if (ConnectionDetector.isOnline()) {
                    // Without a stored uid the tap sends nothing.
                    if (!pref.getString("uid", "").isEmpty()) {
                        new SendOtp(phone).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                } else {
                    UtilsFunctions.popup(EditBusinessLocationActivity.this, getString(R.string.no_internet));
                }
            }
        });
        toolbar.findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Nothing is bound when onCreate closed the screen without taking an address.
        if (address == null) {
            return;
        }
        // ShowSubCategoryActivity reports a pick through isChange, scId, cId, scName and scIdMap.
        if (ConstantProvider.isChange) {
            ConstantProvider.isChange = false;
            subChanged = true;
        }
        // After a pick this is the picker's name. Otherwise it is the name looked up by the stored
        // subcategory id, and a null there gives an empty label.
        String sub = subChanged ? ConstantProvider.scName : ConstantProvider.subCategoryMap.get(bussDetails.getBussSubCat());
        // Counts the subcategories beyond the first: with 3 ids the label reads "Name & 2 more",
        // and with 1 id it is the name alone.
        int others = (subChanged ? ConstantProvider.scIdMap.size() : bussDetails.getScIdMap().size()) - 1;
        tvSubCategory.setText(sub == null ? "" : (others > 0 ? sub + " & " + others + " more" : sub));
        // A point counts as set only when both coordinates are non-zero. It is shown with five
        // decimals in the US locale, so 12.3456789 appears as 12.34568.
        tvSetLatLon.setText(ConstantProvider.latitude != 0 && ConstantProvider.longitude != 0
                ? String.format(Locale.US, "%.5f, %.5f", ConstantProvider.latitude, ConstantProvider.longitude)
                : getString(R.string.selectLocation));

        List<String> phones = new ArrayList<>();
        for (FetchDataBussPhone phone : address.arrBussPhn) {
            // Rows keep the order of arrBussPhn, so the pos a tap reports indexes that list
            // directly; unverified numbers get the verify marker.
            phones.add(phone.getBussPhn() + (phone.getBussPhnVerified() == 1 ? "" : "  (" + getString(R.string.verify) + ")"));
        }
        lvPhones.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, phones));
        UtilsMethod.setListViewHeightBasedOnItems(lvPhones);
        lvEmails.setAdapter(new BusinessDetailsEmailAdapter(this, address.arrBussWeb));
        UtilsMethod.setListViewHeightBasedOnItems(lvEmails);
        // The photo entry shows the photo count, for example "(3)".
        tvPhotos.setText(getString(R.string.addImages) + " (" + address.arrBussPhotos.size() + ")");
        updateCompleteValue();
    }

    /**
     * Completeness in percent: 50 for the address with its phone, and 10 each for a map point, an
     * e-mail, a photo, a verified phone and opening hours. A change is stored and makes the
     * location list reload.
     */
    private void updateCompleteValue() {
        boolean verified = false;
        for (FetchDataBussPhone phone : address.arrBussPhn) {
            verified |= phone.getBussPhnVerified() == 1;
        }
        // For example, a point and one e-mail, with no photo, verified phone or hours, gives
        // 50+10+10 = 70. The most possible is 100.
        int value = 50 + (number(address.getBussLat()) != 0 && number(address.getBussLong()) != 0 ? 10 : 0)
                + (address.arrBussWeb.isEmpty() ? 0 : 10) + (address.arrBussPhotos.isEmpty() ? 0 : 10)
                + (verified ? 10 : 0) + (address.arrBussHrs.isEmpty() ? 0 : 10);
        // Only a changed value is written and flags the list for reload, so repeated onResume
        // calls with the same data store nothing.
        if (value != address.getCompleteValue()) {
            mydb.updateBusinessAddrsValuePercent(address.getLid(), bussDetails.getBussId(), value);
            address.setCompleteValue(value);
            ConstantProvider.editBusinessApi = true;
        }
        // The #percentValue# token in the string resource becomes, for example, "70%".
        tvPercent.setText(getString(R.string.progressMsg).replaceAll("#percentValue#", value + "%"));
    }

    /**
     * Builds the BusinessOtpActivity intent for this location. isAddPhone true means a new number
     * with phone null; false means verifying the given phone after SendOtp has requested its code.
     */
    private Intent otpIntent(boolean isAddPhone, String countryCode, String phone) {
        Intent intent = new Intent(this, BusinessOtpActivity.class);
        intent.putExtra("isAddPhone", isAddPhone);
        intent.putExtra("busId", bussDetails.getBussId());
        intent.putExtra("busLocId", address.getLid());
        intent.putExtra("countryCode", countryCode);
        intent.putExtra("otpPhoneNumber", phone);
        return intent;
    }

    /**
     * Null, empty or non-numeric text throws inside parseDouble and yields 0, which every caller
     * reads as "no point".
     */
    private static double number(String value) {
        try {
            return Double.parseDouble(value);
        } catch (Exception e) {
            return 0;
        }
    }

    private static String text(EditText editText) {
        return editText.getText().toString().trim();
    }

    /**
     * A null stored value compares as "", so a null city equals an empty field. Every caller
     * passes trimmed field text as b.
     */
    private static boolean same(String a, String b) {
        return (a == null ? "" : a).equals(b);
    }

    private void save() {
        // The point MapFragment left in ConstantProvider. pointChanged compares it with the stored
        // strings as numbers, so "12.5" and "12.50" count as equal.
        String lat = String.valueOf(ConstantProvider.latitude), lon = String.valueOf(ConstantProvider.longitude);
        boolean pointChanged = number(lat) != number(address.getBussLat()) || number(lon) != number(address.getBussLong());
        // Name and address are required: the field shows an error and nothing is sent.
        if (text(etName).isEmpty()) {
            etName.setError("required");
            return;
        }
        if (text(etAddress).isEmpty()) {
            etAddress.setError("required");
            return;
        }
        // When the subcategory, the point and all six trimmed fields equal the stored values, the
        // user is asked to change something and no request is made.
        if (!subChanged && !pointChanged && same(bussDetails.getBussName(), text(etName)) && same(address.getBussAdd(), text(etAddress))
                && same(address.getCity(), text(etCity)) && same(address.getState(), text(etState))
                && same(address.getCountry(), text(etCountry)) && same(address.getPincode(), text(etPincode))) {
            Toast.makeText(this, getString(R.string.pleasechangesomething), Toast.LENGTH_SHORT).show();
            return;
        }
        if (!ConnectionDetector.isOnline()) {
            UtilsFunctions.popup(this, getString(R.string.no_internet));
            return;
        }
        if (!pref.getString("uid", "").isEmpty()) {
            // Values are read on the main thread and handed to the task. If either coordinate is
            // 0, both are sent as "0", and UpdateLocation then leaves the coordinates out of the
            // body.
            new UpdateLocation(text(etName), text(etAddress), text(etCity), text(etState), text(etCountry), text(etPincode),
                    ConstantProvider.latitude != 0 && ConstantProvider.longitude != 0 ? lat : "0",
                    ConstantProvider.latitude != 0 && ConstantProvider.longitude != 0 ? lon : "0").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Runs a request with the user's headers and returns its status code, -1 when it failed.
     */
    private int callApi(Request.Builder builder) {
        // A fresh client with 120-second timeouts is built for each call. The response is closed
        // at once, since only the status code is used.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .build();
        Request request = builder.addHeader("uid", pref.getString("uid", ""))
                .addHeader("appId", pref.getString("appId", ""))
                .addHeader("Content-Type", "application/json")
                .build();
        try {
            Response response = client.newCall(request).execute();
            int code = response.code();
            response.close();
            return code;
        } catch (IOException e) {
            e.printStackTrace();
            // A network failure gives -1, which handle treats like any other non-200 code.
            return -1;
        }
    }

    private void showProgress() {
        // Not cancelable, so the screen stays blocked until handle dismisses it.
        pDialog = new ProgressDialog(this, R.style.MyAppDialog);
        pDialog.setIndeterminate(true);
        pDialog.setCancelable(false);
        pDialog.setMessage(getString(R.string.pleaseWait));
        pDialog.show();
    }

    /**
     * Dismisses the progress and handles a failed reply; true when the reply was 200.
     */
    private boolean handle(int code) {
        // Dismissal is wrapped so that an exception from it does not stop the status from being
        // handled.
        try {
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A 401 opens the login screen. Any other non-200 code, including -1, shows a retry toast.
        if (code == 401) {
            UtilsMethod.goLoginScreen(this);
        } else if (code != 200) {
            Toast.makeText(this, getString(R.string.requestFailedPleaseTryAgain), Toast.LENGTH_SHORT).show();
        }
        return code == 200;
    }

    /**
     * GET business/otp for an unverified phone, then the OTP screen for it.
     */
    private class SendOtp extends AsyncTask<String, Void, Integer> {
        final FetchDataBussPhone phone;

        private SendOtp(FetchDataBussPhone phone) {
            this.phone = phone;
        }

        @Override
        protected void onPreExecute() {
            showProgress();
        }

        @Override
        protected Integer doInBackground(String... params) {
            // Each "+" is written as %2B so the query string does not turn it into a space; "+91"
            // is sent as "%2B91". A null country code is sent as an empty c.
            String countryCode = phone.getBussCC() == null ? "" : phone.getBussCC().replace("+", "%2B");
            String url = ApplicationLoader.getLink() + "business/otp?phoneNum=" + phone.getBussPhn().replace("+", "%2B")
                    + "&bid=" + bussDetails.getBussServerId() + "&c=" + countryCode;
            return callApi(new Request.Builder().url(url).get());
        }

        @Override
        protected void onPostExecute(Integer code) {
            if (handle(code)) {
                // Opens the OTP screen in verify mode for this phone's number and country code.
                startActivity(otpIntent(false, phone.getBussCC(), phone.getBussPhn()));
            }
        }
    }

    /**
     * POST business/update with the name, subcategories and the address of this location; on 200
     * the database and the shared objects take the new values.
     */
    private class UpdateLocation extends AsyncTask<String, Void, Integer> {
        /**
         * Values captured from the form on the main thread, so doInBackground reads no views.
         */
        final String name, street, city, state, country, pincode, latitude, longitude;

        private UpdateLocation(String name, String street, String city, String state, String country, String pincode,
                               String latitude, String longitude) {
            this.name = name;
            this.street = street;
            this.city = city;
            this.state = state;
            this.country = country;
            this.pincode = pincode;
            this.latitude = latitude;
            this.longitude = longitude;
        }

        @Override
        protected void onPreExecute() {
            showProgress();
        }

        @Override
        protected Integer doInBackground(String... params) {
            JSONObject body = new JSONObject();
            try {
                body.put("name", name);
                body.put("bid", bussDetails.getBussServerId());
                body.put("lid", address.getLocationServerid());
                // Category and subcategory come from the picker after a pick, otherwise from the
                // stored business. subCategoryIds, the keys of scIdMap, is sent only after a pick.
                body.put("category", subChanged ? ConstantProvider.cId : bussDetails.getBussCat());
                body.put("subCategory", subChanged ? ConstantProvider.scId : bussDetails.getBussSubCat());
                if (subChanged) {
                    body.put("subCategoryIds", new JSONArray(new ArrayList<>(ConstantProvider.scIdMap.keySet())));
                }
                JSONObject addressData = new JSONObject();
                addressData.put("address", street);
                addressData.put("country", country);
                addressData.put("state", state);
                addressData.put("city", city);
                addressData.put("pincodeStr", pincode);
                // "0" marks no point (see save), and then both coordinates are omitted.
                if (!"0".equals(latitude)) {
                    addressData.put("latitude", Double.parseDouble(latitude));
                    addressData.put("longitude", Double.parseDouble(longitude));
                }
                // The address goes as the only element of businessData.
                body.put("businessData", new JSONArray().put(addressData));
            } catch (Exception e) {
                e.printStackTrace();
            }
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body.toString());
            return callApi(new Request.Builder().url(ApplicationLoader.getLink() + "business/update").post(requestBody));
        }

        @Override
        protected void onPostExecute(Integer code) {
            // On failure nothing is stored, and the form stays open with its edits.
            if (!handle(code)) {
                return;
            }
            int bId = bussDetails.getBussId();
            // Database first, then the shared address object. The website is passed through
            // unchanged from the stored address.
            mydb.updateBusinessAddrs(address.getLid(), bId, street, city, state, pincode, latitude, longitude, address.getBussWebsite(), country);
            address.setBussAdd(street);
            address.setCity(city);
            address.setState(state);
            address.setCountry(country);
            address.setPincode(pincode);
            address.setBussLat(latitude);
            address.setBussLong(longitude);
            // After a pick, the business's id set is replaced in memory. Its select-subcategory
            // rows are deleted and then re-inserted, one row for each id in scIdMap.
            if (subChanged) {
                bussDetails.setBussCat(ConstantProvider.cId);
                bussDetails.setBussSubCat(ConstantProvider.scId);
                bussDetails.getScIdMap().clear();
                bussDetails.getScIdMap().putAll(ConstantProvider.scIdMap);
                mydb.deleteSelectSubCat(bId);
                for (Integer scId : ConstantProvider.scIdMap.keySet()) {
                    mydb.insertSelectSubTable(bId, scId);
                }
            }
            bussDetails.setBussName(name);
            // The business row is rewritten with its current fields, the new name and the current
            // time.
            mydb.updateBusinessDetails(bId, bussDetails.getBussCat(), bussDetails.getBussSubCat(), name, bussDetails.getBussDesc(),
                    bussDetails.getBussStatus(), System.currentTimeMillis(), bussDetails.getBussPath());
            // Recomputed because the point may have been set or cleared.
            updateCompleteValue();
            ConstantProvider.editBusinessApi = true;
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only when it still refers to this instance, so a newer instance that set it in
        // its onCreate is not wiped by an older one being destroyed later.
        if (editBusinessActivity == this) {
            editBusinessActivity = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's back arrow closes the screen without saving.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
