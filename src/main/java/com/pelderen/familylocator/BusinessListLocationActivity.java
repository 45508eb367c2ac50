/*
 * Shows the addresses of one business, taken from ConstantProvider.bussData, as a list, and lets
 * the user open an address, add one, or delete the whole business. The list is ordered by distance
 * from a saved search point when one exists. onCreate sets up the toolbar, reloads the contact and
 * business caches when their sizes or emptiness show they are stale, then calls loadData to build
 * the adapter. onResume rebuilds the list only when ConstantProvider.editBusinessApi is set and
 * otherwise just redraws it. Deletion goes through a confirmation dialog, then DeleteBusiness
 * sends an HTTP DELETE off the main thread through deleteBusinessApi, which marks the business and
 * its addresses deleted locally on a 200 reply and returns to BusinessListActivity.
 */
package com.pelderen.familylocator;

import DataTypes.FetchDataAddress;
import DataTypes.FetchDataBusiness;

import Interfaces.CallbacksRefreshBusinessImages;

import adapters.BusinessLocationListAdapter;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import velveVik.ContactLoader;
import velveVik.ContactsLoaderDB;

import database.DBHelper;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import utils.ApplicationLoader;
import utils.ConnectionDetector;
import utils.ConstantProvider;
import utils.UtilsFunctions;
import utils.UtilsMethod;

public class BusinessListLocationActivity extends AppCompatActivity implements CallbacksRefreshBusinessImages {

    /**
     * Static reference that onCreate sets to the running activity; getInstance returns it.
     */
    public static BusinessListLocationActivity businessListLocationActivity;

    private SharedPreferences pref;
    private ProgressDialog pDialog;

    private BusinessLocationListAdapter adapter;
    private RecyclerView listView;
    /**
     * Business whose addresses are listed. loadData copies it from ConstantProvider.bussData, and
     * it stays null until that field is set; the done button, item clicks and deletion all read
     * it.
     */
    private FetchDataBusiness bussDetails;
    private DBHelper mydb;
    /**
     * Passed on to BusinessDetailsActivity as isFlagMulti.
     */
    private boolean isFlag = false;
    /**
     * Defaults to true when the intent has no extra; false hides the done button and the delete
     * menu.
     */
    private boolean editShow = true;
    /**
     * When true, the contact reload skips loadUserDataMap; the value is also forwarded to the
     * detail screen.
     */
    private boolean comeFrom = false;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_location_list);

        Toolbar toolbar = findViewById(R.id.toolbar_transparent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BusinessListLocationActivity.this.getWindow().getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        businessListLocationActivity = this;
        toolbar.setVisibility(View.VISIBLE);
        toolbar.setNavigationIcon(R.drawable.back_btn);
        toolbar.setTitle(getString(R.string.locationDetails));
        setSupportActionBar(toolbar);
        pref = ApplicationLoader.applicationContext.getSharedPreferences("TrackerConfiq", 0);
        TextView done = toolbar.findViewById(R.id.done);

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are ignored until loadData has found a business; the local id, not the
                // server id, goes to AddLocationActivity.
                if(bussDetails!=null){
                    Intent locationIntent = new Intent(BusinessListLocationActivity.this, AddLocationActivity.class);
                    locationIntent.putExtra("businessId", bussDetails.getBussId());
                    startActivity(locationIntent);
                }
            }
        });

        mydb = DBHelper.getInstance(this);
        comeFrom = getIntent().getBooleanExtra("comeFrom", false);
        // The in-memory contact maps are reloaded only when their sizes differ from the database
        // row counts.
        if (mydb.getUserDetailsCount() != ContactsLoaderDB.userDetailsMap.size() ||
                mydb.getUserPhoneCount() != ContactsLoaderDB.phoneMap.size()) {
            ContactLoader.loadFrmDB(this);
            if (!comeFrom) {
                ContactLoader.loadUserDataMap();
            }
        }
        // If any one of these five shared maps is empty, callDataForList is asked to refill them.
        if (ConstantProvider.addressMap.isEmpty() || ConstantProvider.bussinessMap.isEmpty() ||
                ConstantProvider.arrBuss.isEmpty() || ConstantProvider.categoryMap.isEmpty() ||
                ConstantProvider.subCategoryMap.isEmpty()) {
            ContactLoader.callDataForList();
        }
        listView = findViewById(R.id.rv);
        isFlag = getIntent().getBooleanExtra("isFlag", false);
        editShow = getIntent().getBooleanExtra("editShow", true);
        done.setVisibility(editShow ? View.VISIBLE : View.GONE);
        assert listView != null;
        listView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        listView.setLayoutManager(llm);
        // Runs after the layout manager is attached, so the adapter set in loadData has a layout
        // to use.
        loadData();
    }

    /**
     * Builds the adapter from ConstantProvider.bussData. When that field is null, it is first set
     * to the current bussDetails, so a reload from onResume keeps the business already shown. On
     * the first call both are null and nothing is listed.
     */
    private void loadData() {
        if (ConstantProvider.bussData == null) {
            ConstantProvider.bussData = bussDetails;
        }
        bussDetails = ConstantProvider.bussData;
        if (bussDetails != null) {
            Cursor cursorSubCat = mydb.getBussSubCatNameByCatId(bussDetails.getBussSubCat());
            // Publishes the sub-category id and name through ConstantProvider; scName is also
            // handed to the adapter.
            ConstantProvider.scId = bussDetails.getBussSubCat();
            ConstantProvider.scName = "";
            // scName stays empty when the sub-category has no row.
            if (cursorSubCat != null && cursorSubCat.getCount() > 0) {
                cursorSubCat.moveToFirst();
                ConstantProvider.scName = cursorSubCat.getString(cursorSubCat.getColumnIndex("sc_name"));
            }
            if (cursorSubCat != null) {
                cursorSubCat.close();
            }

            // Missing coordinates default to "0". Only the latitude is tested: empty, "0" or "0.0"
            // means no search point, and the addresses keep their stored order. For example,
            // "12.97" with "77.59" sorts the list, while "0.0" does not.
            final String last = pref.getString("searchLatitude", "0");
            final String lon = pref.getString("searchLongitude", "0");

            List<FetchDataAddress> list;

            if (!last.isEmpty() && !last.equals("0") && !last.equals("0.0")) {
                // sortLocations sorts arrBussAddrs in place and returns the same list, so the
                // business's own address order changes too.
                list = sortLocations(bussDetails.arrBussAddrs, Double.valueOf(last), Double.valueOf(lon));
            } else {
                list = bussDetails.arrBussAddrs;
            }

            adapter = new BusinessLocationListAdapter(list, this, bussDetails, ConstantProvider.scName, editShow);
            listView.setAdapter(adapter);
            adapter.SetOnItemClickListener(new BusinessLocationListAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    Intent intent = new Intent(BusinessListLocationActivity.this, BusinessDetailsActivity.class);
                    // Re-publishes this business so the detail screen reads the same object,
                    // together with the clicked position.
                    ConstantProvider.bussData = bussDetails;
                    intent.putExtra("position", position);
                    intent.putExtra("isFlagMulti", isFlag);
                    intent.putExtra("comeFrom", comeFrom);
                    // cId and scId are always set from this business; scName is empty when no
                    // matching sub-category row exists.
                    Cursor cursor = mydb.getBussCatNameByCatId(bussDetails.getBussCat());
                    ConstantProvider.cId = bussDetails.getBussCat();
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    // Repeats the sub-category lookup from loadData, so ConstantProvider.scName
                    // holds this business's value when the detail screen starts.
                    Cursor subCatCursor = mydb.getBussSubCatNameByCatId(bussDetails.getBussSubCat());
                    ConstantProvider.scId = bussDetails.getBussSubCat();
                    ConstantProvider.scName = "";
                    if (subCatCursor != null && subCatCursor.getCount() > 0) {
                        subCatCursor.moveToFirst();
                        ConstantProvider.scName = subCatCursor.getString(subCatCursor.getColumnIndex("sc_name"));
                    }
                    if (subCatCursor != null) {
                        subCatCursor.close();
                    }
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Orders addresses nearest first by straight-line distance in metres from the given point,
     * calling Location.distanceBetween twice per comparison. An address with no longitude counts
     * as lying at 0,0 and usually sorts last. For example, with the point at 12.97,77.59, an
     * address at 12.98,77.60 (about 1.5 km) comes before one at 13.05,77.59 (about 8.9 km).
     */
    private List<FetchDataAddress> sortLocations(List<FetchDataAddress> list, final double latitude,
                                                 final double longitude) {
        Collections.sort(list, new Comparator<FetchDataAddress>() {
            @Override
            public int compare(FetchDataAddress o1, FetchDataAddress o2) {
                double lon1;
                double lat1;
                // Only the longitude is checked for null or empty; the latitude is parsed whenever
                // a longitude exists.
                if (o1.getBussLong() != null && !o1.getBussLong().isEmpty()) {
                    lon1 = Double.valueOf(o1.getBussLong());
                    lat1 = Double.valueOf(o1.getBussLat());
                } else {
                    lon1 = 0.0;
                    lat1 = 0.0;
                }

                double lon2;
                double lat2;
                if (o2.getBussLong() != null && !o2.getBussLong().isEmpty()) {
                    lon2 = Double.valueOf(o2.getBussLong());
                    lat2 = Double.valueOf(o2.getBussLat());
                } else {
                    lon2 = 0.0;
                    lat2 = 0.0;
                }

                // distanceBetween writes the distance in metres to slot 0; the remaining slots
                // hold bearings that are not used.
                float[] results1 = new float[3];
                Location.distanceBetween(latitude, longitude, lat1, lon1, results1);
                Float dist1 = results1[0];
                float[] results2 = new float[3];
                Location.distanceBetween(latitude, longitude, lat2, lon2, results2);
                Float dist2 = results2[0];
                // Ascending comparison. Collections.sort is stable, so addresses at equal distance
                // keep their relative order.
                return Float.compare(dist1, dist2);
            }
        });
        return list;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The delete menu is inflated only in edit mode; returning true still lets the menu be
        // shown, even when it is empty.
        if(editShow) {
            getMenuInflater().inflate(R.menu.menu_location, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's back arrow arrives as android.R.id.home.
            case android.R.id.home:
                finish();
                return true;
            // Nothing is deleted yet; the user must confirm in the popup.
            case R.id.deleteBusiness:
                String messagegetActiveAndRoaming = getString(R.string.deleteBusinessConfirmationMsg);
                popup(this, messagegetActiveAndRoaming);

                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the delete confirmation. OK starts DeleteBusiness only when a connection is available
     * and a uid is stored; offline, it shows the no-internet message instead. Errors while
     * building the dialog are printed and not rethrown.
     */
    private void popup(Context activity, String messagegetActiveAndRoaming) {
        if (activity == null) {
            return;
        }
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyAppDialog);
            builder.setTitle(activity.getString(R.string.app_name));
            builder.setMessage(messagegetActiveAndRoaming);
            builder.setPositiveButton(ApplicationLoader.getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (ConnectionDetector.isOnline()) {
                        if (!pref.getString("uid", "").isEmpty()) {
                            // THREAD_POOL_EXECUTOR runs the task in parallel rather than on
                            // AsyncTask's default serial queue. The server id builds the URL, and
                            // the local id is stored on the task.
                            new DeleteBusiness(bussDetails.getBussServerId(), bussDetails.getBussId()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                        }
                    } else {
                        UtilsFunctions.popup(BusinessListLocationActivity.this, getResources().getString(R.string.no_internet));
                    }
                }
            });
            // Cancel only closes the dialog.
            builder.setNegativeButton(ApplicationLoader.getContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });

            AlertDialog alert11 = builder.create();
            alert11.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    @Override
    protected void onResume() {
        super.onResume();
        doBindService();
        // The shared bitmap cache is emptied each time the screen comes to the front.
        ConstantProvider.bitmapMap.clear();
        // The flag is reset before loadData, so one edit causes one rebuild; without it, the
        // existing adapter is only told to redraw.
        if (ConstantProvider.editBusinessApi) {
            ConstantProvider.editBusinessApi = false;
            loadData();
        } else if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void doBindService() {
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Double-checked locking on the class. If no activity has run onCreate, it returns a newly
     * constructed instance that has no views or adapter.
     */
    public static BusinessListLocationActivity getInstance() {
        if (businessListLocationActivity == null) {
            synchronized (BusinessListLocationActivity.class) {
                if (businessListLocationActivity == null) {
                    businessListLocationActivity = new BusinessListLocationActivity();
                }
            }
        }
        return businessListLocationActivity;
    }

    @Override
    public void refreshImagePart() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Raw AsyncTask: onPreExecute shows a blocking progress dialog, doInBackground makes the
     * DELETE call synchronously through runDeleteRequest, and onPostExecute dismisses the dialog.
     */
    private class DeleteBusiness extends AsyncTask {
        final String serverId;
        final int bussId;

        private DeleteBusiness(String serverId, int bussId) {
            this.serverId = serverId;
            this.bussId = bussId;
        }

        @TargetApi(value = 9)
        protected String runDeleteRequest(String... params) {
            SharedPreferences pref = ApplicationLoader.applicationContext.getSharedPreferences("TrackerConfiq", 0);
            // The request URL is the app's base link plus "business?bid=" and the business's
            // server id.
            String url = ApplicationLoader.getLink() + "business?bid=" + this.serverId;
            deleteBusinessApi(url, pref);
            // Always returns null, so onPostExecute passes null to dismissProgress.
            return null;
        }

        protected void dismissProgress(String strFromDoInBg) {
            try {
                // Dismissal errors are printed rather than thrown, so the task finishes even if
                // the dialog can no longer be dismissed.
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @TargetApi(value = 9)
        @Override
        protected Object doInBackground(Object[] objects) {
            // Casts the raw varargs to String[] for runDeleteRequest; the executor passes an empty
            // array.
            return runDeleteRequest((String[])objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            dismissProgress((String)o);
        }

        @Override
        protected void onPreExecute() {
            try {
                pDialog = new ProgressDialog(BusinessListLocationActivity.this, R.style.MyAppDialog);
                pDialog.setIndeterminate(true);
                // The dialog cannot be cancelled, so it stays up until onPostExecute dismisses it.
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
     * Runs on the background thread. It sends a DELETE carrying the stored uid and appId headers,
     * with 120-second connect, write and read timeouts, and chooses the outcome by status code:
     * 200 marks the business and its addresses deleted and opens BusinessListActivity; 401 sends
     * the user to login; 400, any other code, or no response shows a retry toast. All UI work is
     * posted with runOnUiThread, and unexpected exceptions go to trackException.
     */
    private void deleteBusinessApi(String url, SharedPreferences pref) {
        try {
            new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS);
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();

            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("uid", pref.getString("uid", ""))
                    .addHeader("appId", pref.getString("appId", ""))
                    .addHeader("Content-Type", "application/json")
                    .delete()
                    .build();
            // Stays null when execute throws an IOException, which falls through to the final
            // branch and shows the retry toast.
            Response response = null;
            try {
                response = client.newCall(request).execute();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (response != null && response.code() == 200) {
                try {
                    // The business row is updated first, then each address by its lid and bid. The
                    // in-memory models also get isDeleted set to 1, so any other holder of these
                    // objects sees the change.
                    mydb.updateIsDeletedBusiness(bussDetails.getBussId());
                    if (bussDetails != null) {
                        for (int j = 0; j < bussDetails.arrBussAddrs.size(); j++) {
                            FetchDataAddress model = bussDetails.arrBussAddrs.get(j);
                            model.setIsDeleted(1);
                            mydb.updateIsDeletedLocation(model.getLid(), model.getBid());
                        }
                    }
                    bussDetails.setIsDeleted(1);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent i = new Intent(BusinessListLocationActivity.this, BusinessListActivity.class);
                            // CLEAR_TOP removes the activities above an existing
                            // BusinessListActivity, and finish closes this screen in any case, so
                            // the deleted business is not shown again on back.
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                            finish();
                        }
                    });
                } catch (Exception e) {
                    ApplicationLoader.trackException(e);
                    e.printStackTrace();
                }
            } else if (response != null && response.code() == 401) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UtilsMethod.goLoginScreen(BusinessListLocationActivity.this);
                    }
                });
            } else if (response != null && response.code() == 400) {
                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(BusinessListLocationActivity.this, getString(R.string.requestFailedPleaseTryAgain), Toast.LENGTH_SHORT).show();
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
                            Toast.makeText(BusinessListLocationActivity.this, getString(R.string.requestFailedPleaseTryAgain), Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (Exception e) {
                    ApplicationLoader.trackException(e);
                    e.printStackTrace();
                }
            }
            // The response is closed on every status code to release its connection.
            if (response != null) {
                response.close();
            }

        } catch (Exception e) {
            // Any other failure while building or sending the request is reported to
            // trackException, and the screen stays as it was.
            ApplicationLoader.trackException(e);
            e.printStackTrace();
        }
    }
}
