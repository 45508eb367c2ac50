/*
 * Collects a name, a set of subcategories and a country code, checks them, then posts them through
 * AddBusinessApi; on success it stores the business locally and moves on to adding a location. The
 * pickers it opens hand back their results through static ConstantProvider fields, flagged by
 * isChange and ccFromAddBus. onCreate clears both flags, and onResume reads and clears them again,
 * so each result is applied once. The category and main subcategory are copied from
 * ConstantProvider into cId and scId at the same point and sent with the request.
 */
package com.pelderen.familylocator;

import DataTypes.FetchDataBusiness;
import DataTypes.FetchDataSubCategory;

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
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import database.DBHelper;

import enums.ContactColor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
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
 * Adds one of the user's own businesses: its name, its subcategories (ShowSubCategoryActivity)
 * and its phones' country code (SelectNumberActivity, previousAct "actAddBusiness"). On a 200
 * reply of business/add it is stored as the user's own (p_id 1), ConstantProvider.addBusiness
 * makes My businesses reload, and its first location is added (AddLocationActivity).
 */
public class AddBusinessActivity extends AppCompatActivity {

    private SharedPreferences pref;
    private ProgressDialog pDialog;
    private EditText etBusinessName;
    private TextView tvSubCategory, tvBusCc;
    /** The picks of the subcategory screen; the first one is the business's main subcategory. */
    private final Map<Integer, FetchDataSubCategory> subCategories = new LinkedHashMap<>();
    /**
     * Category and main subcategory ids; 0 until a subcategory pick is applied in onResume.
     */
    private int cId, scId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_business_activity);
        Toolbar toolbar = findViewById(R.id.toolbar_transparent);
        toolbar.setNavigationIcon(R.drawable.back_btn);
        toolbar.setTitle(getString(R.string.addBusiness));
        setSupportActionBar(toolbar);
        pref = ApplicationLoader.applicationContext.getSharedPreferences("TrackerConfiq", Context.MODE_PRIVATE);
        etBusinessName = findViewById(R.id.etBusinessName);
        tvSubCategory = findViewById(R.id.tv_subCategory);
        tvBusCc = findViewById(R.id.tv_bus_cc);
        // Starts from the user's saved country code; an empty value blocks Done until a code is
        // picked.
        tvBusCc.setText(pref.getString("countryCode", ""));
        // Flags left set by an earlier screen are cleared so that onResume does not apply stale
        // picks.
        ConstantProvider.isChange = false;
        ConstantProvider.ccFromAddBus = false;

        // Both pickers report through ConstantProvider, read back in onResume.
        tvSubCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the current picks into the shared scIdMap before opening the picker;
                // onResume reads the map back.
                ConstantProvider.scIdMap.clear();
                ConstantProvider.scIdMap.putAll(subCategories);
                startActivity(new Intent(AddBusinessActivity.this, ShowSubCategoryActivity.class));
            }
        });
        tvBusCc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AddBusinessActivity.this, SelectNumberActivity.class).putExtra("previousAct", "actAddBusiness"));
            }
        });
        toolbar.findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure, so only one field shows an
                // error at a time; with no uid saved, nothing is sent and no message is shown.
                String name = etBusinessName.getText().toString().trim();
                if (name.isEmpty()) {
                    etBusinessName.setError("required");
                } else if (subCategories.isEmpty()) {
                    tvSubCategory.setError("required");
                } else if (tvBusCc.getText().toString().isEmpty()) {
                    tvBusCc.setError("required");
                } else if (!ConnectionDetector.isOnline()) {
                    UtilsFunctions.popup(AddBusinessActivity.this, getString(R.string.no_internet));
                } else if (!pref.getString("uid", "").isEmpty()) {
                    new AddBusinessApi(name, tvBusCc.getText().toString()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ConstantProvider.isChange) {
            ConstantProvider.isChange = false;
            subCategories.clear();
            subCategories.putAll(ConstantProvider.scIdMap);
            cId = ConstantProvider.cId;
            scId = ConstantProvider.scId;
            // The label shows the main pick's name plus a count of the rest: with three picks and
            // scName "X" it reads "X & 2 more", and with one pick just "X".
            int others = subCategories.size() - 1;
            tvSubCategory.setText(others > 0 ? ConstantProvider.scName + " & " + others + " more" : ConstantProvider.scName);
            tvSubCategory.setError(null);
        }
        // A country code is taken only when the picker reported one for this screen.
        if (ConstantProvider.ccFromAddBus) {
            ConstantProvider.ccFromAddBus = false;
            tvBusCc.setText(ConstantProvider.ccAddBus);
            tvBusCc.setError(null);
        }
    }

    /**
     * POST business/add {name, category, subCategory, subCategoryIds, countryCode}; on 200 the
     * business row (local id from "lastBusinessId") and its subcategory rows are stored.
     */
    private class AddBusinessApi extends AsyncTask<String, Void, Integer> {
        final String name, countryCode;
        /**
         * Filled only on a 200 reply and handed on as ConstantProvider.bussData in onPostExecute.
         */
        final FetchDataBusiness business = new FetchDataBusiness();

        private AddBusinessApi(String name, String countryCode) {
            this.name = name;
            this.countryCode = countryCode;
        }

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(AddBusinessActivity.this, R.style.MyAppDialog);
            pDialog.setIndeterminate(true);
            // Not cancelable, so Done cannot be pressed again while the request runs.
            pDialog.setCancelable(false);
            pDialog.setMessage(getString(R.string.pleaseWait));
            pDialog.show();
        }

        @Override
        protected Integer doInBackground(String... params) {
            try {
                // subCategoryIds lists the keys in the order they were put into the LinkedHashMap.
                JSONObject body = new JSONObject().put("name", name).put("category", cId).put("subCategory", scId)
                        .put("subCategoryIds", new JSONArray(new ArrayList<>(subCategories.keySet()))).put("countryCode", countryCode);
                // Connect, write and read each wait up to 120 seconds.
                OkHttpClient client = new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS).writeTimeout(120, TimeUnit.SECONDS)
                        .readTimeout(120, TimeUnit.SECONDS).build();
                Request request = new Request.Builder().url(ApplicationLoader.getLink() + "business/add")
                        .addHeader("uid", pref.getString("uid", ""))
                        .addHeader("appId", pref.getString("appId", ""))
                        .addHeader("Content-Type", "application/json")
                        .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body.toString()))
                        .build();
                Response response = client.newCall(request).execute();
                int code = response.code();
                if (code == 200) {
                    String bid = new JSONObject(response.body().string()).getString("bid");
                    // The local id comes from lastBusinessId, or 1 when it was never saved; the
                    // prefs are also passed to the insert below.
                    int businessId = pref.getInt("lastBusinessId", 1);
                    long now = System.currentTimeMillis();
                    DBHelper mydb = DBHelper.getInstance(ApplicationLoader.getContext());
                    // The colour is a random ContactColor at index 1 to 7, never index 0:
                    // nextInt(7) gives 0 to 6, and one is added.
                    mydb.insertAddBusinessTable(businessId, 1, cId, scId, name, "", 1, now, now, "", ContactColor.values()[new Random().nextInt(7) + 1].toString(),
                            0, bid, "", 0, 0, 0, pref);
                    // One subcategory row per pick, all under the new local business id.
                    for (Integer id : subCategories.keySet()) {
                        mydb.insertSelectSubTable(businessId, id);
                    }
                    // Mirrors the stored row into business, so the copy handed on in onPostExecute
                    // matches what was saved.
                    business.setBussId(businessId);
                    business.setBussServerId(bid);
                    business.setOwn(1);
                    business.setBussName(name);
                    business.setBussCat(cId);
                    business.setBussSubCat(scId);
                    business.setBussStatus(1);
                    business.getScIdMap().putAll(subCategories);
                }
                // Closed for every returned code; only a 200 body is read.
                response.close();
                return code;
            } catch (Exception e) {
                ApplicationLoader.trackException(e);
                e.printStackTrace();
                return -1;
            }
        }

        @Override
        protected void onPostExecute(Integer code) {
            // The try keeps a dismissal error from stopping the result handling below.
            try {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A 200 sets addBusiness and bussData, opens AddLocationActivity for the new local id
            // and closes this screen; a 401 sends the user to login; any other code, or -1, shows
            // a retry toast.
            if (code == 200) {
                ConstantProvider.addBusiness = true;
                ConstantProvider.bussData = business;
                startActivity(new Intent(AddBusinessActivity.this, AddLocationActivity.class).putExtra("businessId", business.getBussId()));
                finish();
            } else if (code == 401) {
                UtilsMethod.goLoginScreen(AddBusinessActivity.this);
            } else {
                Toast.makeText(AddBusinessActivity.this, getString(R.string.requestFailedPleaseTryAgain), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's back icon arrives as android.R.id.home and only closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
