/*
 * Lets the user enter or edit a postal address, with country, state and city picked from lists,
 * and then either posts it to the server or hands it back through ConstantProvider. The pickers
 * read their lists from DBHelper tables. When a table has no rows for the chosen parent, an
 * AsyncTask fetches them over HTTP on a thread-pool thread and stores them. Only after that are
 * countryId or stateId recorded, and these ids gate the next picker. The three fetch methods and
 * updateAddress share one flow: an OkHttp request with uid and appId headers, optional gzip
 * decoding, and a status switch where 200 stores data, 401 opens the login screen and anything
 * else shows a toast on the UI thread. The done button validates the fields, copies them into
 * ConstantProvider, and then posts them or just closes the screen, depending on the intent flags.
 */
package com.pelderen.familylocator;

import DataTypes.City;
import DataTypes.Country;
import DataTypes.State;

import adapters.AdapterCity;
import adapters.AdapterCountry;
import adapters.AdapterState;

import android.annotation.TargetApi;
import android.app.Activity;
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import velveVik.ContactLoader;
import velveVik.ContactsLoaderDB;

import database.DBHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;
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

public class InsertAddressDetail extends AppCompatActivity {

    /**
     * Country, state and city are TextViews filled only by the pickers or in onCreate, while
     * address and pin code are typed in directly.
     */
    private TextView etCountry, etState, etCity;
    private EditText etAddress, etpinCode;
    private ImageView mapButton;
    /**
     * Database used by onCreate, the pickers and updateAddress; the fetch methods look up their
     * own DBHelper instance through the application context.
     */
    private DBHelper mydb;
    /**
     * Taken from the intent extra userInfo; when true the form is filled from the user table and
     * done posts the address to the server.
     */
    private boolean userInfo;
    /**
     * Taken from the intent extra profile; it matters only when userInfo is false, filling the
     * form from ConstantProvider and making done close the screen without a request.
     */
    private boolean isProfile;
    /**
     * Shared by all four AsyncTasks: each onPreExecute replaces it with a new dialog, and each
     * onPostExecute dismisses whichever dialog the field holds at that moment.
     */
    private ProgressDialog pDialog = null;

    private InsertAddressDetail insertAddressDetail = null;
    /**
     * The TrackerConfiq preferences read in onCreate; the uid in it decides whether any task is
     * started at all, and GetCountryApi sends its uid and appId as headers.
     */
    private SharedPreferences preferences;
    /**
     * The picker dialog most recently shown, kept so the item click handlers can dismiss it after
     * a choice.
     */
    private Dialog listDialog;
    /**
     * Caption labels above the three pickers; they show a heading only while the matching field
     * holds text.
     */
    private TextView tv_country_float;
    private TextView tv_city_float;
    private TextView tv_state_float;
    /**
     * Zero means no country whose states are known to be cached. It is set when a picked country
     * already has states in the database, or by getState after a 200 response. The state picker
     * refuses to open while it is zero.
     */
    private long countryId;
    /**
     * Zero means no state whose cities are known to be cached. It is set on pick when cities exist
     * locally, or by getCity after a 200 response. The city picker refuses to open while it is
     * zero.
     */
    private long stateId;

    public InsertAddressDetail getInstance() {
        if (insertAddressDetail == null) {
            synchronized (InsertAddressDetail.class) {
                if (insertAddressDetail == null) {
                    insertAddressDetail = new InsertAddressDetail();
                }
            }
        }

        return insertAddressDetail;
    }

    /**
     * Blocking GET that GetCity runs on a worker thread. On status 200 it reads the body, records
     * stateId and inserts each entry of the cities array into the city table. Failures never
     * change stateId, so the city picker stays locked after them.
     */
    private void getCity(String url, SharedPreferences preferences, long stateId)
    {
        // When offline nothing is sent and no toast appears, so the user sees only the progress
        // dialog close and the city picker still refuses.
        if (ConnectionDetector.isOnline()) {

            OkHttpClient.Builder httpClient = new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS);

            // Client with two-minute connect, write and read timeouts; a timeout surfaces as an
            // IOException from execute, leaving response null.
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS).build();

            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("uid",preferences.getString("uid",""))
                    .addHeader("appId",preferences.getString("appId","")).get()
                    .build();

            Response response = null;
            try {
                // execute blocks the calling thread until the response or a timeout, which is why
                // this runs inside doInBackground rather than on the UI thread.
                response = okHttpClient.newCall(request).execute();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Only 200 counts as success; 401, 400, every other status and a null response after
            // an IOException fall through to the branches below.
            if (response != null && response.code() == 200) {

                try {

                    InputStream inputStream;
                    String response1 = null;
                    String encoding = response.header("Content-Encoding");

                    // The body is decompressed here only when the server labels it gzip; any other
                    // or missing Content-Encoding is read as it is.
                    if (encoding != null && encoding.equals("gzip"))
                        inputStream = new GZIPInputStream(response.body().byteStream());
                    else
                        inputStream = response.body().byteStream();

                    response1 = UtilsMethod.convertInputStreamToString(inputStream);
                    // Assigned before the JSON is parsed, so a 200 body without a valid cities
                    // array still unlocks the city picker, which then finds no rows and shows
                    // noCityFound.
                    this.stateId = stateId;

                    DBHelper mydb = DBHelper.getInstance(ApplicationLoader.getContext());
                    JSONObject resp = new JSONObject(response1);
                    JSONArray cities = resp.getJSONArray("cities");

                    // Each object needs id, name and stateId; a missing key throws and ends the
                    // loop, keeping rows inserted so far and skipping the rest.
                    for (int i = 0; i < cities.length(); i++) {
                        JSONObject cityObj = cities.getJSONObject(i);
                        long id = cityObj.getLong("id");
                        String name = cityObj.getString("name");
                        long cityStateId = cityObj.getLong("stateId");
                        mydb.insertCity(id, name, cityStateId);
                    }

                } catch (Exception e) {
                    // Parse and database failures are reported and swallowed; unlike the status
                    // branches below, no toast appears here.
                    ApplicationLoader.trackException(e);
                    e.printStackTrace();
                }
            } else if (response != null && response.code() == 401) {
                // Posted to the UI thread because this method runs inside doInBackground.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UtilsMethod.goLoginScreen(InsertAddressDetail.this);
                    }
                });
            } else if (response != null && response.code() == 400) {
                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(InsertAddressDetail.this, getString(R.string.requestFailedPleaseTryAgain), Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (Exception e) {
                    ApplicationLoader.trackException(e);
                    e.printStackTrace();
                }
            } else {
                // Reached for any status other than 200, 401 and 400, and also when execute threw
                // and response stayed null.
                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(InsertAddressDetail.this, getString(R.string.requestFailedPleaseTryAgain), Toast.LENGTH_SHORT).show();

                        }
                    });
                } catch (Exception e) {
                    ApplicationLoader.trackException(e);
                    e.printStackTrace();
                }
            }
            // Closing releases the connection; response is null only when execute threw.
            if (response != null) {
                response.close();
            }

        }
    }

    /** Also fills AddLocationActivity's country list; the given screen shows the errors. */
    static void getCountry(final Activity screen, String url, SharedPreferences preferences)
    {
        // Static, so the passed Activity supplies runOnUiThread, the login redirect and the toast
        // context. When offline it returns without any feedback, and countryMap stays as it was.
        if (ConnectionDetector.isOnline()) {

            OkHttpClient.Builder httpClient = new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS);

            // Same two-minute timeouts as the other requests; the request carries the uid and
            // appId headers from the preferences passed in.
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS).build();

            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("uid",preferences.getString("uid",""))
                    .addHeader("appId",preferences.getString("appId","")).get()
                    .build();

            Response response = null;
            try {
                response = okHttpClient.newCall(request).execute();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // On 200 the country table and countryMap are rebuilt from the response; all other
            // outcomes leave both untouched.
            if (response != null && response.code() == 200) {

                try {

                    InputStream inputStream;
                    String response1 = null;
                    String encoding = response.header("Content-Encoding");
                    // Decompresses the body by hand only when the server marks it gzip.
                    if (encoding != null && encoding.equals("gzip"))
                        inputStream = new GZIPInputStream(response.body().byteStream());
                    else
                        inputStream = response.body().byteStream();

                    response1 = UtilsMethod.convertInputStreamToString(inputStream);

                    DBHelper mydb = DBHelper.getInstance(ApplicationLoader.getContext());
                    JSONObject resp = new JSONObject(response1);
                    // The old countries are deleted only after the body parsed as a JSON object,
                    // so a malformed body keeps the table intact, while a parsed body lacking
                    // countries still leaves it empty.
                    mydb.deleteCountry();
                    JSONArray countries = resp.getJSONArray("countries");

                    // Each country is written both to the table and to ConstantProvider.countryMap
                    // keyed by id, which showCountry reads; a repeated id replaces the earlier map
                    // entry.
                    for (int i = 0; i < countries.length(); i++) {
                        JSONObject cityObj = countries.getJSONObject(i);
                        long id = cityObj.getLong("id");
                        String shortName = cityObj.getString("shortName");
                        String name = cityObj.getString("name");
                        long phoneCode = cityObj.getLong("phoneCode");
                        mydb.insertCountry(id, shortName, name, phoneCode);
                        Country country = new Country();
                        country.setId(id);
                        country.setName(name);
                        country.setShortName(shortName);
                        country.setPhoneCode(phoneCode);
                        ConstantProvider.countryMap.put(id, country);
                    }
                    // Reached only when every entry was stored without throwing, so a partial
                    // download does not set this flag.
                    ApplicationLoader.editSharedBoolen("countryApi", true);

                } catch (Exception e) {
                    ApplicationLoader.trackException(e);
                    e.printStackTrace();
                }
            } else if (response != null && response.code() == 401) {
                // Runs the redirect on the UI thread of the given screen, since this method is
                // called from doInBackground.
                screen.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UtilsMethod.goLoginScreen(screen);
                    }
                });
            } else if (response != null && response.code() == 400) {
                try {
                    screen.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(screen, screen.getString(R.string.requestFailedPleaseTryAgain), Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (Exception e) {
                    ApplicationLoader.trackException(e);
                    e.printStackTrace();
                }
            } else {
                // Catches every other status and a null response after an IOException, showing the
                // same retry toast as 400.
                try {
                    screen.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(screen, screen.getString(R.string.requestFailedPleaseTryAgain), Toast.LENGTH_SHORT).show();

                        }
                    });
                } catch (Exception e) {
                    ApplicationLoader.trackException(e);
                    e.printStackTrace();
                }
            }
            if (response != null) {
                response.close();
            }

        }
    }

    /**
     * Same request flow as getCity, but for the states of one country. On 200 it records countryId
     * before parsing, then inserts each entry of states with the countryId field taken from that
     * entry.
     */
    private void getState(String url, SharedPreferences preferences, long countryId)
    {
        // Offline means no request and no message; countryId stays zero and the state picker keeps
        // refusing.
        if (ConnectionDetector.isOnline()) {

            OkHttpClient.Builder httpClient = new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS);

            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS).build();

            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("uid",preferences.getString("uid",""))
                    .addHeader("appId",preferences.getString("appId","")).get()
                    .build();

            Response response = null;
            try {
                response = okHttpClient.newCall(request).execute();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Status 200 is the only path that ever sets countryId from the network side.
            if (response != null && response.code() == 200) {

                try {

                    InputStream inputStream;
                    String response1 = null;
                    String encoding = response.header("Content-Encoding");
                    if (encoding != null && encoding.equals("gzip"))
                        inputStream = new GZIPInputStream(response.body().byteStream());
                    else
                        inputStream = response.body().byteStream();

                    response1 = UtilsMethod.convertInputStreamToString(inputStream);
                    // Set before parsing, so the state picker opens even if the array is missing;
                    // it then finds no rows and shows noStateFound.
                    this.countryId = countryId;

                    DBHelper mydb = DBHelper.getInstance(ApplicationLoader.getContext());
                    JSONObject resp = new JSONObject(response1);
                    JSONArray states = resp.getJSONArray("states");

                    // A missing id, name or countryId key throws and stops the loop, keeping rows
                    // already inserted.
                    for (int i = 0; i < states.length(); i++) {
                        JSONObject stateObj = states.getJSONObject(i);
                        long id = stateObj.getLong("id");
                        String name = stateObj.getString("name");
                        long stateCountryId = stateObj.getLong("countryId");
                        mydb.insertState(id, name, stateCountryId);
                    }

                } catch (Exception e) {
                    ApplicationLoader.trackException(e);
                    e.printStackTrace();
                }
            } else if (response != null && response.code() == 401) {
                // The login redirect is posted to the UI thread because this code runs on the
                // AsyncTask's worker thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UtilsMethod.goLoginScreen(InsertAddressDetail.this);
                    }
                });
            } else if (response != null && response.code() == 400) {
                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(InsertAddressDetail.this, getString(R.string.requestFailedPleaseTryAgain), Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (Exception e) {
                    ApplicationLoader.trackException(e);
                    e.printStackTrace();
                }
            } else {
                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(InsertAddressDetail.this, getString(R.string.requestFailedPleaseTryAgain), Toast.LENGTH_SHORT).show();

                        }
                    });
                } catch (Exception e) {
                    ApplicationLoader.trackException(e);
                    e.printStackTrace();
                }
            }
            // Releases the connection whenever a response object exists.
            if (response != null) {
                response.close();
            }

        }
    }


    /**
     * Runs getCity on the executor given at start and holds the progress dialog around it.
     */
    private class GetCity extends AsyncTask {

        /**
         * Shadows the activity's stateId; the activity field is written only inside getCity after
         * a 200 response.
         */
        final long stateId;

        private GetCity(long stateId) {
            this.stateId = stateId;
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected String fetchCities(String... type) {
            // Reads the same TrackerConfiq file that onCreate stored in the preferences field.
            SharedPreferences preferences = ApplicationLoader.applicationContext.getSharedPreferences("TrackerConfiq", Context.MODE_PRIVATE);
            // Example: for state id 42 the URL is the base link followed by state/city?id=42.
            String url = ApplicationLoader.getLink()+"state/city?id="+stateId;
            getCity(url, preferences, stateId);
            // Always null: results go to the database and stateId, not back through onPostExecute.
            return null;
        }

        /**
         * result is ignored; the dialog is dismissed whatever the outcome, and failures while
         * dismissing are only printed.
         */
        protected void dismissProgress(String result) {

            try {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        @Override
        protected Object doInBackground(Object[] objects) {
            // Callers pass new String[0], so the Object[] here is really a String[] and the cast
            // succeeds.
            return fetchCities((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            // o is always null here, because fetchCities returns null.
            dismissProgress((String) o);
        }

        @Override
        protected void onPreExecute() {
            try {
                // Not cancelable, so the spinner stays until the request finishes, which can take
                // up to the client timeouts.
                pDialog = new ProgressDialog(InsertAddressDetail.this,R.style.MyAppDialog);
                pDialog.setIndeterminate(true);
                pDialog.setCancelable(false);
                pDialog.setMessage(getString(R.string.pleaseWait));
                pDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onPreExecute();
        }
    }

    /**
     * Unlike the other tasks it uses the activity's preferences field and passes the activity as
     * the screen for getCountry's messages.
     */
    private class GetCountryApi extends AsyncTask {

        protected String fetchCountries(String... type) {
            // The base link followed by countries; the request carries no query.
            String url = ApplicationLoader.getLink()+"countries";
            getCountry(InsertAddressDetail.this, url, preferences);
            return null;
        }

        /**
         * Runs on the UI thread after the download; a later tap on the country field then finds
         * countryMap filled.
         */
        protected void dismissProgress(String result) {

            try {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // The cast holds because execution is started with new String[0].
            return fetchCountries((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            dismissProgress((String) o);
        }

        @Override
        protected void onPreExecute() {
            try {
                pDialog = new ProgressDialog(InsertAddressDetail.this,R.style.MyAppDialog);
                pDialog.setIndeterminate(true);
                pDialog.setCancelable(false);
                pDialog.setMessage(getString(R.string.pleaseWait));
                pDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onPreExecute();
        }
    }

    /**
     * Runs getState for the country id fixed at construction, holding the progress dialog around
     * it.
     */
    private class GetState extends AsyncTask {

        /**
         * Shadows the activity's countryId, which only getState updates after a 200 response.
         */
        final long countryId;

        private GetState(long countryId) {
            this.countryId = countryId;
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected String fetchStates(String... type) {
            SharedPreferences preferences = ApplicationLoader.applicationContext.getSharedPreferences("TrackerConfiq", Context.MODE_PRIVATE);
            // Example: for country id 7 the URL is the base link followed by countries/state?id=7.
            String url = ApplicationLoader.getLink()+"countries/state?id="+countryId;
            getState(url, preferences, countryId);
            return null;
        }

        protected void dismissProgress(String result) {

            try {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        @Override
        protected Object doInBackground(Object[] objects) {
            // The String[] cast matches the new String[0] passed at start.
            return fetchStates((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            dismissProgress((String) o);
        }

        @Override
        protected void onPreExecute() {
            try {
                pDialog = new ProgressDialog(InsertAddressDetail.this,R.style.MyAppDialog);
                pDialog.setIndeterminate(true);
                pDialog.setCancelable(false);
                pDialog.setMessage(getString(R.string.pleaseWait));
                pDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onPreExecute();
        }
    }

    /**
     * Carries the form values captured when done is pressed, so the request does not read the
     * fields again later.
     */
    private class UpdateAddress extends AsyncTask {

        final String address;
        final String country;
        final String state;
        final String city;
        final String pincode;
        final double latitude;
        final double longitude;

        private UpdateAddress(String address, String country, String state, String city, String pincode, double latitude, double longitude) {
            this.address = address;
            this.country = country;
            this.state = state;
            this.city = city;
            this.pincode = pincode;
            this.latitude = latitude;
            this.longitude = longitude;
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected String sendUpdate(String... type) {
            SharedPreferences preferences = ApplicationLoader.applicationContext.getSharedPreferences("TrackerConfiq", Context.MODE_PRIVATE);
            String url = ApplicationLoader.getLink()+"user/update";
            // On 200 updateAddress also finishes the activity; onPostExecute still dismisses the
            // dialog afterwards.
            updateAddress(url, preferences, address, country, state, city, pincode, latitude, longitude);
            return null;
        }

        protected void dismissProgress(String result) {

            try {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        @Override
        protected Object doInBackground(Object[] objects) {
            // The array passed at start is a String[], so this cast holds.
            return sendUpdate((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            dismissProgress((String) o);
        }

        @Override
        protected void onPreExecute() {
            try {
                pDialog = new ProgressDialog(InsertAddressDetail.this,R.style.MyAppDialog);
                pDialog.setIndeterminate(true);
                pDialog.setCancelable(false);
                pDialog.setMessage(getString(R.string.pleaseWait));
                pDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onPreExecute();
        }
    }

    /**
     * Closes without saving; the address text in ConstantProvider is written only by the done
     * button.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_detail);


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_transparent);

        // From API 21 the content is laid out behind the status bar, using stable and fullscreen
        // layout flags.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            View decor = window.getDecorView();
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        preferences = ApplicationLoader.applicationContext.getSharedPreferences("TrackerConfiq", MODE_PRIVATE);

        setSupportActionBar(toolbar);

        mydb = DBHelper.getInstance(this);

        // Reloads the contact caches whenever their sizes differ from the database row counts, for
        // instance when the static maps are empty but the tables are not.
        if (mydb.getUserDetailsCount() != ContactsLoaderDB.userDetailsMap.size() || mydb.getUserPhoneCount() != ContactsLoaderDB.phoneMap.size()) {
            ContactLoader.loadFrmDB(this);
            ContactLoader.loadUserDataMap();
        }
        // Any one of these caches being empty triggers the reload of all list data.
        if (ConstantProvider.addressMap.isEmpty() || ConstantProvider.bussinessMap.isEmpty() || ConstantProvider.arrBuss.isEmpty() || ConstantProvider.categoryMap.isEmpty() || ConstantProvider.subCategoryMap.isEmpty()) {
            ContactLoader.callDataForList();
        }

        RelativeLayout rl_SetLatLon = (RelativeLayout) findViewById(R.id.rl_SetLatLon);
        etAddress = (EditText) findViewById(R.id.etAddress);
        etCity = (TextView) findViewById(R.id.etCity);
        etState = (TextView) findViewById(R.id.etState);
        etpinCode = (EditText) findViewById(R.id.etpinCode);
        etCountry = (TextView) findViewById(R.id.etCountry);
        mapButton = (ImageView) findViewById(R.id.mapButton);
        // Hidden until usable coordinates are found in the user row or in ConstantProvider on
        // resume.
        mapButton.setVisibility(View.GONE);

        tv_country_float = (TextView) findViewById(R.id.tv_contry_float);
        tv_city_float = (TextView) findViewById(R.id.tv_city_float);
        tv_state_float = (TextView) findViewById(R.id.tv_state_float);
        Intent intent = getIntent();
        userInfo = intent.getBooleanExtra("userInfo", false);
        isProfile =  intent.getBooleanExtra("profile", false);


        if (userInfo) {
            // Looks up the row by the uid stored in preferences; with no row the fields stay empty
            // and the ConstantProvider coordinates keep their previous values.
            Cursor res = mydb.getUserTableData(preferences.getString("uid", ""));
            if (res.getCount() > 0) {
                res.moveToFirst();
                String address = res.getString(res.getColumnIndex("user_address"));
                String country = res.getString(res.getColumnIndex("user_country"));
                String state = res.getString(res.getColumnIndex("user_state"));
                String city = res.getString(res.getColumnIndex("user_city"));
                String pincode = res.getString(res.getColumnIndex("user_pincode"));
                String latIn = res.getString(res.getColumnIndex("user_lat"));
                String lonIn = res.getString(res.getColumnIndex("user_lon"));
                etAddress.setText(address);
                etCity.setText(city);
                etState.setText(state);
                if (pincode != null && !pincode.isEmpty()) {
                    etpinCode.setText(pincode);
                } else {
                    etpinCode.setText("");
                }
                etCountry.setText(country);

                double lat = 0.0, lon = 0.0;
                // Stored coordinates count only when both strings are non-empty and neither is "0"
                // or "0.0". Example: lat "12.9" with lon "0.0" hides the button and sets both
                // ConstantProvider values to 0.0.
                if (latIn != null && !latIn.isEmpty() && lonIn != null && !lonIn.isEmpty() && !latIn.equals("0.0") && !latIn.equals("0") && !lonIn.equals("0.0") && !lonIn.equals("0")) {
                    mapButton.setVisibility(View.VISIBLE);
                    lat = Double.parseDouble(latIn);
                    lon = Double.parseDouble(lonIn);
                } else {
                    mapButton.setVisibility(View.GONE);
                }
                ConstantProvider.latitude = lat;
                ConstantProvider.longitude = lon;
            }
            res.close();
        } else {
            // With neither flag set the form starts empty.
            if(isProfile) {
                etAddress.setText(ConstantProvider.address);
                etCity.setText(ConstantProvider.city);
                etState.setText(ConstantProvider.state);
                if (ConstantProvider.pincode != null && !ConstantProvider.pincode.isEmpty()) {
                    etpinCode.setText(ConstantProvider.pincode);
                } else {
                    etpinCode.setText("");
                }
                etCountry.setText(ConstantProvider.country);
            }

        }

        etCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCountry();
            }
        });
        etState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // countryId is still zero right after picking a country whose states are being
                // fetched, until getState stores it. It is also zero after reopening the screen,
                // because onCreate fills the country text but never sets the id.
                if (countryId == 0) {
                    Toast.makeText(InsertAddressDetail.this, getString(R.string.pleaseSelectCountryFirst), Toast.LENGTH_SHORT).show();
                    return;
                }
                showState();
            }
        });
        etCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same gate for cities: stateId stays zero until a state with cached or freshly
                // fetched cities is picked in this session.
                if (stateId == 0) {
                    Toast.makeText(InsertAddressDetail.this, getString(R.string.pleaseSelectStateFirst), Toast.LENGTH_SHORT).show();
                    return;
                }
                showCity();
            }
        });

        // Opens MapFragment as an activity; this screen reads coordinates back only from
        // ConstantProvider in onResume.
        rl_SetLatLon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(InsertAddressDetail.this, MapFragment.class);
                startActivity(i);
            }
        });


        TextView done = (TextView) toolbar.findViewById(R.id.done);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Address, country, state and pin code are required, checked in that order, and
                // only the first empty one gets the error; city may be left empty.
                if (!etAddress.getText().toString().trim().isEmpty()) {
                    if (etCountry.getText().toString().trim().isEmpty()) {
                        etCountry.setError("required");
                        return;
                    }

                    if (etState.getText().toString().trim().isEmpty()) {
                        etState.setError("required");
                        return;
                    }

                    if (etpinCode.getText().toString().trim().isEmpty()) {
                        etpinCode.setError("required");
                        return;
                    }

                    // The trimmed values are published through ConstantProvider before any
                    // request, so they remain there even if the later post fails.
                    ConstantProvider.address = etAddress.getText().toString().trim();
                    ConstantProvider.country = etCountry.getText().toString().trim();
                    ConstantProvider.state = etState.getText().toString().trim();
                    ConstantProvider.city = etCity.getText().toString().trim();
                    ConstantProvider.pincode = etpinCode.getText().toString().trim();
                    ConstantProvider.isChange = true;

                    // A hidden map button means no usable coordinates, so both are zeroed, which
                    // also keeps them out of the posted JSON.
                    if(mapButton.getVisibility() == View.GONE) {
                        ConstantProvider.longitude = 0.0;
                        ConstantProvider.latitude = 0.0;
                    }


                    // userInfo takes precedence: the address is posted and the screen closes only
                    // on a 200 response, while offline only a popup appears. With neither flag the
                    // screen simply stays open.
                    if (userInfo) {
                        if (!ConnectionDetector.isOnline()) {
                            UtilsFunctions.popup(InsertAddressDetail.this, getResources().getString(R.string.no_internet));
                        } else {
                            String user_id = preferences.getString("uid", "");
                            if (user_id != null && !user_id.isEmpty()) {
                                // An empty or missing uid means nothing is posted and no message
                                // is shown.
                                new UpdateAddress(ConstantProvider.address, ConstantProvider.country, ConstantProvider.state, ConstantProvider.city, ConstantProvider.pincode, ConstantProvider.latitude, ConstantProvider.longitude).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                            }
                        }
                    }
                    else if(isProfile) {
                        finish();
                    }
                } else {

                    etAddress.setError("required");
                }
            }
        });
        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(R.drawable.back_btn);

        toolbar.setTitle(getString(R.string.addressDetail));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_plane, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's navigation icon reports android.R.id.home, so it closes the screen the
        // same way the back button does.
        if (id == android.R.id.home) {

            finish();

            return true;

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both coordinates must be nonzero, so a location with exactly 0.0 latitude or longitude
        // does not show the button; this method only ever shows it.
        if(ConstantProvider.longitude != 0.0 && ConstantProvider.latitude != 0.0) {
            mapButton.setVisibility(View.VISIBLE);
        }

        // The captions follow text set in onCreate as well as by the pickers.
        tv_country_float.setText(!etCountry.getText().toString().isEmpty() ? getString(R.string.country) : "");
        tv_state_float.setText(!etState.getText().toString().isEmpty() ? getString(R.string.state) : "");
        tv_city_float.setText(!etCity.getText().toString().isEmpty() ? getString(R.string.city) : "");
    }

    /**
     * Builds the country picker from ConstantProvider.countryMap. When the map is empty it starts
     * GetCountryApi and returns, so the list appears only on a later tap after the download.
     * Without a uid nothing happens at all.
     */
    private void showCountry() {
        ArrayList<Country> countryList = new ArrayList<>();
        if(ConstantProvider.countryMap.size() == 0) {
            String user_id = preferences.getString("uid", "");
            if (user_id != null && !user_id.isEmpty()) {
                new GetCountryApi().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            }
            return;
        }
        // Copies each map entry into a new Country, so the adapter's list is separate from the
        // shared map; the order is the map's iteration order.
        for(Map.Entry<Long, Country> item : ConstantProvider.countryMap.entrySet()) {
            long id = item.getKey();
            Country country = item.getValue();
            Country country1 = new Country();
            country1.setName(country.getName());
            country1.setId(id);
            country1.setPhoneCode(country.getPhoneCode());
            country1.setShortName(country.getShortName());
            countryList.add(country1);
        }

        // Each call builds a new dialog and stores it in listDialog, which the click handler below
        // dismisses.
        listDialog = new Dialog(this,R.style.MyAppDialog);
        LayoutInflater inflater1 = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View vi = inflater1.inflate(R.layout.popup_list_country, null, false);
        listDialog.setContentView(vi);
        listDialog.setCancelable(true);
        final AdapterCountry adapter = new AdapterCountry(InsertAddressDetail.this, countryList);
        ListView lv_usr_blk_popup = (ListView) listDialog.findViewById(R.id.lv_usr_blk_popup);
        TextView tv_groupwith = (TextView) listDialog.findViewById(R.id.tv_groupwith);
        EditText et_search = (EditText) listDialog.findViewById(R.id.et_search);

        tv_groupwith.setText(getString(R.string.selectCountry));
        // Each text change re-filters the adapter with the trimmed query; the other two callbacks
        // are left empty.
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString().trim();
                adapter.filter(str);
            }
        });

        lv_usr_blk_popup.setAdapter(adapter);
        lv_usr_blk_popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a country clears state, city and pin code and resets both ids, so
                // choices from an earlier country cannot be combined with the new one.
                Country country = countryList.get(position);
                String name = country.getName();
                etCountry.setText(name);
                tv_country_float.setText(getString(R.string.country));
                etCity.setText("");
                etState.setText("");
                tv_city_float.setText("");
                tv_state_float.setText("");
                etpinCode.setText("");
                countryId = 0;
                stateId = 0;
                // If states for this country are cached, countryId is set at once; otherwise
                // GetState downloads them and getState sets countryId on success. When offline or
                // without a uid, countryId stays zero.
                Cursor stateCur = mydb.getStateByCountryId(country.getId());
                if (stateCur.getCount() == 0) {
                    if (ConnectionDetector.isOnline()) {
                        String user_id = preferences.getString("uid", "");
                        if (user_id != null && !user_id.isEmpty()) {
                            new GetState(country.getId()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                        }
                    } else {
                        UtilsFunctions.popup(InsertAddressDetail.this, getResources().getString(R.string.no_internet));
                    }
                }
                else {
                    countryId = country.getId();
                }
                stateCur.close();
                // Dismiss failures are ignored, so the selection already applied is kept.
                try {
                    listDialog.dismiss();
                } catch (Exception ignored) {

                }
            }


        });

        listDialog.show();
    }

    /**
     * Lists the states of countryId from the database; an empty result only shows noStateFound and
     * opens no dialog.
     */
    private void showState() {
        ArrayList<State> stateList = new ArrayList<>();
        Cursor stateCur = mydb.getStateByCountryId(countryId);
        while (stateCur.moveToNext()) {
                // The column names state_id, state_name and state_country_id must match DBHelper's
                // state table.
                long id = stateCur.getLong(stateCur.getColumnIndex("state_id"));
                String name = stateCur.getString(stateCur.getColumnIndex("state_name"));
                long country_id = stateCur.getLong(stateCur.getColumnIndex("state_country_id"));

                State state = new State();
                state.setId(id);
                state.setName(name);
                state.setCountryId(country_id);

                stateList.add(state);
        }
        stateCur.close();

        if(stateList.size() == 0) {
            Toast.makeText(InsertAddressDetail.this, getString(R.string.noStateFound), Toast.LENGTH_SHORT).show();
            return;
        }
        listDialog = new Dialog(this,R.style.MyAppDialog);
        LayoutInflater inflater1 = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View vi = inflater1.inflate(R.layout.popup_list_country, null, false);
        listDialog.setContentView(vi);
        listDialog.setCancelable(true);

        final AdapterState adapter = new AdapterState(InsertAddressDetail.this, stateList);
        ListView lv_usr_blk_popup = (ListView) listDialog.findViewById(R.id.lv_usr_blk_popup);
        TextView tv_groupwith = (TextView) listDialog.findViewById(R.id.tv_groupwith);
        EditText et_search = (EditText) listDialog.findViewById(R.id.et_search);

        tv_groupwith.setText(getString(R.string.selectState));
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString().trim();
                adapter.filter(str);
            }
        });

        lv_usr_blk_popup.setAdapter(adapter);
        lv_usr_blk_popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a state clears city and pin code and resets stateId, while countryId is
                // kept.
                State state = stateList.get(position);
                String name = state.getName();
                etState.setText(name);
                tv_state_float.setText(getString(R.string.state));
                etCity.setText("");
                tv_city_float.setText("");
                etpinCode.setText("");
                stateId = 0;
                // If cities for this state are cached, stateId is set at once; otherwise GetCity
                // downloads them and getCity sets stateId after a 200 response.
                Cursor cityCur = mydb.getCityByStateId(state.getId());
                if (cityCur.getCount() == 0) {
                    if (ConnectionDetector.isOnline()) {
                        String user_id = preferences.getString("uid", "");
                        if (user_id != null && !user_id.isEmpty()) {
                            new GetCity(state.getId()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                        }
                    } else {
                        UtilsFunctions.popup(InsertAddressDetail.this, getResources().getString(R.string.no_internet));
                    }
                }
                else {
                    stateId = state.getId();
                }
                cityCur.close();
                try {
                    listDialog.dismiss();
                } catch (Exception ignored) {

                }
            }


        });

        listDialog.show();
    }

    /**
     * Lists the cities of stateId; picking one sets only the city text and clears the pin code,
     * leaving both ids unchanged.
     */
    private void showCity() {
        ArrayList<City> cityList = new ArrayList<>();
        Cursor cityCur = mydb.getCityByStateId(stateId);
        while (cityCur.moveToNext()) {
                // The column names city_id, city_name and city_state_id must match DBHelper's city
                // table.
                long id = cityCur.getLong(cityCur.getColumnIndex("city_id"));
                String name = cityCur.getString(cityCur.getColumnIndex("city_name"));
                long state_id = cityCur.getLong(cityCur.getColumnIndex("city_state_id"));

                City city = new City();
                city.setId(id);
                city.setName(name);
                city.setStateId(state_id);

                cityList.add(city);
        }
        cityCur.close();

        if(cityList.size() == 0) {
            Toast.makeText(InsertAddressDetail.this, getString(R.string.noCityFound), Toast.LENGTH_SHORT).show();
            return;
        }

        listDialog = new Dialog(this,R.style.MyAppDialog);
        LayoutInflater inflater1 = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View vi = inflater1.inflate(R.layout.popup_list_country, null, false);
        listDialog.setContentView(vi);
        listDialog.setCancelable(true);
        final AdapterCity adapter = new AdapterCity(InsertAddressDetail.this, cityList);
        ListView lv_usr_blk_popup = (ListView) listDialog.findViewById(R.id.lv_usr_blk_popup);
        TextView tv_groupwith = (TextView) listDialog.findViewById(R.id.tv_groupwith);
        EditText et_search = (EditText) listDialog.findViewById(R.id.et_search);

        tv_groupwith.setText(getString(R.string.selectCity));
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString().trim();
                adapter.filter(str);
            }
        });

        lv_usr_blk_popup.setAdapter(adapter);
        lv_usr_blk_popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                City city = cityList.get(position);
                String name = city.getName();
                etCity.setText(name);
                // This overload takes the resource id directly and shows the same caption string
                // that getString would give.
                tv_city_float.setText(R.string.city);
                etpinCode.setText("");
                try {
                    listDialog.dismiss();
                } catch (Exception ignored) {

                }
            }


        });

        listDialog.show();
    }

    /**
     * Blocking POST that UpdateAddress runs. The body wraps the fields in an addressData object,
     * leaving out any coordinate equal to 0.0.
     */
    private void updateAddress(String url, SharedPreferences preferences, String address, String country, String state, String city, String pincode, double latitude, double longitude)
    {
        if (ConnectionDetector.isOnline()) {

            JSONObject mainObj = new JSONObject();
            try {
                JSONObject requestObj = new JSONObject();
                requestObj.put("address", address);
                requestObj.put("country", country);
                requestObj.put("state", state);
                requestObj.put("city", city);
                requestObj.put("pincodeStr", pincode);
                // Example: latitude 12.5 with longitude 0.0 yields addressData with latitude 12.5
                // and no longitude key.
                if(latitude != 0.0)
                    requestObj.put("latitude", latitude);
                if(longitude != 0.0)
                    requestObj.put("longitude", longitude);
                mainObj.put("addressData", requestObj);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            String requestAuthenticate = mainObj.toString();
            // Sent as UTF-8 JSON; the request also sets the uid and appId headers from the
            // preferences passed in.
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestAuthenticate);

            OkHttpClient.Builder httpClient = new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS);

            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS).build();
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("uid",preferences.getString("uid",""))
                    .addHeader("appId",preferences.getString("appId",""))
                    .addHeader("Content-Type", "application/json")
                    .post(body)
                    .build();

            Response response = null;
            try {
                response = okHttpClient.newCall(request).execute();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // On success the local user row gets the same values, with the coordinates stored as
            // text such as "0.0", which onCreate later treats as no location. The remaining
            // arguments are passed as empty strings and 0.
            if (response != null && response.code() == 200) {

                mydb.updateUserTableNotBD(preferences.getString("uid",""),address, country, state, city, pincode, String.valueOf(latitude), String.valueOf(longitude), "", "", "", 0, "");
                // Only success closes the screen; every other outcome leaves the form open for
                // another attempt.
                finish();

            } else if (response != null && response.code() == 401) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UtilsMethod.goLoginScreen(InsertAddressDetail.this);
                    }
                });
            }  else {
                // 400, any other status, and a null response after an IOException all show the
                // same retry toast.
                if(response != null && response.code() == 400) {
                    try {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(InsertAddressDetail.this, getString(R.string.requestFailedPleaseTryAgain), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    catch (Exception e) {
                        ApplicationLoader.trackException(e);
                        e.printStackTrace();
                    }
                } else {
                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(InsertAddressDetail.this, getString(R.string.requestFailedPleaseTryAgain), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                catch (Exception e) {
                    ApplicationLoader.trackException(e);
                    e.printStackTrace();
                }
                }
            }
            // Closes the response whenever one was received, whatever its status.
            if (response != null) {
                response.close();
            }
        }
    }
}
