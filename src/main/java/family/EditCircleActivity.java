/*
 * Lets the user rename a family circle and tick members to remove, then sends both changes to the
 * server and applies them to the local database. onCreate reloads the in-memory contact and list
 * caches when needed, binds the member list, and wires the Done button and row taps. Row taps add
 * or remove uids in the static removeUidSet. Done checks the name, connectivity and the stored
 * uid, then starts EditGroupApi with a copy of that set. EditGroupApi shows a progress dialog,
 * posts a JSON update, and on success updates the group's time, name and member tables before
 * returning to FamilyHomeScreen.
 */
package family;

import DataTypes.FetchMemberData;

import adapters.RemoveMemberAdapter;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelderen.familylocator.R;

import velveVik.ContactLoader;
import velveVik.ContactsLoaderDB;

import database.DBHelper;

import java.io.IOException;
import java.util.HashSet;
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
import utils.ConnectionDetector;
import utils.ConstantProvider;
import utils.UtilsFunctions;
import utils.UtilsMethod;

/**
 * Reads groupName, gid, uid and appId from the TrackerConfiq preferences.
 */
public class EditCircleActivity extends AppCompatActivity {
    private EditText et_circleName;
    private ListView listView;
    private ProgressDialog pDialog;
    private String circleName = "";
    private DBHelper mydb;
    private SharedPreferences preferences;
    private String gid = "";
    /**
     * Static, so a selection outlives any single instance. It is emptied on back press, on the
     * toolbar home button and in onDestroy, so a new editing session starts with nothing selected.
     */
    public static Set<String> removeUidSet = new HashSet<>();

    @Override
    public void onBackPressed() {
        // Without this, uids ticked here would still be marked for removal the next time the
        // screen opens.
        removeUidSet.clear();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = ApplicationLoader.applicationContext.getSharedPreferences("TrackerConfiq",
                Context.MODE_PRIVATE);
        setContentView(R.layout.activity_edit_circle);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_transparent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        mydb = DBHelper.getInstance(this);
        // The contact caches are reloaded only when the database row counts differ from the cached
        // map sizes. For example, 10 user rows against 9 cached entries triggers a reload; equal
        // counts skip it.
        if (mydb.getUserDetailsCount() !=
                ContactsLoaderDB.userDetailsMap.size() ||
                mydb.getUserPhoneCount() !=
                        ContactsLoaderDB.phoneMap.size()) {
            ContactLoader.loadFrmDB(this);
            ContactLoader.loadUserDataMap();
        }
        // The list data is fetched when any one of the five shared collections is empty, not only
        // when all are.
        if (ConstantProvider.addressMap.isEmpty() || ConstantProvider.bussinessMap.isEmpty() ||
                ConstantProvider.arrBuss.isEmpty() ||
                ConstantProvider.categoryMap.isEmpty() ||
                ConstantProvider.subCategoryMap.isEmpty())

            ContactLoader.callDataForList();
        TextView save = (TextView) toolbar.findViewById(R.id.done);
        toolbar.setNavigationIcon(R.drawable.back_btn);
        toolbar.setTitle(getString(R.string.editCircle));
        setSupportActionBar(toolbar);
        // Fills the name field with the stored circle name so the user edits the current value.
        circleName = preferences.getString("groupName", "");
        gid = preferences.getString("gid", "");

        listView = (ListView) findViewById(R.id.cardView);
        et_circleName = (EditText) findViewById(R.id.et_circleName);
        et_circleName.setText(circleName);
        // The adapter and the click handler below both index FamilyHomeScreen.listDataTemp, so
        // list positions map directly to entries in that list.
        RemoveMemberAdapter adapter = new RemoveMemberAdapter(this, FamilyHomeScreen.listDataTemp);
        listView.setAdapter(adapter);

        // Done button: rename the circle and remove the selected members
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming means a name of only spaces counts as empty and shows the toast instead
                // of sending a request.
                circleName = et_circleName.getText().toString().trim();
                if (circleName != null && !circleName.isEmpty()) {

                    if (ConnectionDetector.isOnline()) {
                        String uid = preferences.getString("uid", "");
                        // When no uid is stored, nothing is sent and no message is shown.
                        if (uid != null && !uid.isEmpty()) {
                            // The circle id for the request comes from the groupGid preference key
                            // and is used by EditGroupApi, both for the request body and for the
                            // database updates.
                            String gid = preferences.getString("groupGid", "");
                            // The task runs on the shared thread pool rather than AsyncTask's
                            // default serial executor, and takes no parameters. EditGroupApi gets
                            // a copy of removeUidSet, not the set itself.
                            new EditGroupApi(gid, circleName, new HashSet<>(removeUidSet)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                        }
                    } else {
                        UtilsFunctions.popup(EditCircleActivity.this, getResources().getString(R.string.no_internet));
                    }

                } else {
                    Toast.makeText(EditCircleActivity.this, getString(R.string.pleaseEnterCircleName), Toast.LENGTH_SHORT).show();
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox);
                FetchMemberData detailItems = FamilyHomeScreen.listDataTemp.get(position);
                // compareTo returns 0 only when the two uid strings are equal.
                int i = preferences.getString("uid", "").compareTo(detailItems.getUid());

                // the current user cannot be selected for removal
                if (i != 0) {
                    // Each tap toggles the uid: a first tap adds it and ticks the box, and a
                    // second tap removes it and clears the box.
                    boolean isContain = removeUidSet.contains(detailItems.getUid());
                    if (isContain) {
                        checkBox.setChecked(false);
                        removeUidSet.remove(detailItems.getUid());
                    } else {
                        checkBox.setChecked(true);
                        removeUidSet.add(detailItems.getUid());
                    }
                }

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_plane, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also runs after a successful update, because the success path calls finish().
        removeUidSet.clear();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar back arrow behaves the same as the hardware back button.
                removeUidSet.clear();
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The fields are fixed at construction, so later taps in the list do not change a request that
     * is already running.
     */
    private class EditGroupApi extends AsyncTask {
        final String gid;
        final String groupName;
        final Set<String> removedUids;

        public EditGroupApi(String gid, String groupName, Set<String> removedUids) {
            this.gid = gid;
            this.groupName = groupName;
            this.removedUids = removedUids;
        }

        /**
         * Runs on a worker thread. UI work is posted back with runOnUiThread, and the method
         * always returns null.
         */
        protected String updateGroup(String... strings) {
            Response response = null;
            JSONObject tdCart = new JSONObject();
            try {
                tdCart.put("gid", gid);
                tdCart.put("grpName", groupName);
                // The removedMembers key is added only when the set is non-empty. For example, a
                // set of two uids produces a two-element JSON array, while an empty set sends just
                // gid and grpName.
                if (removedUids.size() != 0) {
                    tdCart.put("removedMembers", new JSONArray(removedUids));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            String jsonStr = tdCart.toString();
            MediaType type = MediaType.parse("application/json; charset=utf-8");
            RequestBody body = RequestBody.create(type, jsonStr);
            String link = ApplicationLoader.getLink();
            String url = link + "group/update";
            new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS);
            // Connect, write and read are each limited to 120 seconds on this client.
            OkHttpClient client = new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("uid", preferences.getString("uid", ""))
                    .addHeader("appId", preferences.getString("appId", ""))
                    .post(body)
                    .build();
            try {
                // On an IOException, response stays null and control falls through to the failure
                // toast.
                response = client.newCall(request).execute();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Only 200 counts as success. 401 sends the user to login, and every other code, or no
            // response, shows the retry toast.
            if (response != null && response.code() == 200) {
                try {
                    String responseStr = response.body().string();
                    JSONObject jsonObjResponse = new JSONObject(responseStr);

                    // If the body has no time field, getLong throws. The catch below then skips
                    // every database update and the navigation, and shows no toast.
                    long time = jsonObjResponse.getLong("time");
                    //update group time stamp
                    mydb.updateGroupTime(gid, time);
                    ApplicationLoader.editSharedString("groupName", groupName);
                    mydb.updateGroupName(gid, groupName);
                    // Each removed uid is deleted from both the member table and the admin member
                    // table for this group.
                    for (String uid : removedUids) {
                        mydb.deleteMemberTable(gid, uid);
                        mydb.deleteAdminMemberTable(gid, uid);
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The static apiCall flag is set before FamilyHomeScreen is started.
                            FamilyHomeScreen.apiCall = true;
                            Intent homeIntent = new Intent(EditCircleActivity.this, FamilyHomeScreen.class);
                            // With CLEAR_TOP and SINGLE_TOP, an existing FamilyHomeScreen below in
                            // the stack is reused and the activities above it are closed.
                            homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(homeIntent);
                            finish();

                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (response != null && response.code() == 401) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UtilsMethod.goLoginScreen(EditCircleActivity.this);
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(EditCircleActivity.this, getString(R.string.requestFailedPleaseTryAgain), Toast.LENGTH_SHORT).show();
                    }
                });
            }
            // This is reached after the caught parsing exceptions too, so any received response is
            // closed on every path.
            if (response != null) {
                response.close();
            }
            return null;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The Object array from executeOnExecutor is cast to String[], which matches the empty
            // String array passed in.
            return updateGroup((String[]) params);
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        @Override
        protected void onPostExecute(Object o) {

            // The result is always null, so this only closes the dialog.
            dismissProgress((String) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                pDialog = new ProgressDialog(EditCircleActivity.this, R.style.MyAppDialog);
                pDialog.setIndeterminate(true);
                // Non-cancellable, so the user cannot dismiss it while the request is running. It
                // stays up until onPostExecute.
                pDialog.setCancelable(false);
                pDialog.setMessage(getString(R.string.pleaseWait));
                pDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected void dismissProgress(String strings) {
            try {
                // The isShowing check avoids dismissing a dialog that failed to show in
                // onPreExecute.
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
