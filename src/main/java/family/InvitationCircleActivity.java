/*
 * Shows a group invitation and lets the user join that group. onCreate reads gid and code from the
 * launching intent and looks the group up in ConstantProvider.singleGrouInfoMap. It lays out that
 * group's members as centered rows of avatar tiles, and first reloads the static contact and list
 * caches when they look out of date. Tapping the bottom bar starts GroupJoinApi on the thread
 * pool: onPreExecute shows a blocking progress dialog, joinGroup posts the code and handles the
 * reply, and onPostExecute dismisses the dialog. The static invitationCircleActivity field holds
 * the live instance from onCreate to onDestroy, so the join success path can finish this screen.
 */
package family;

import DataTypes.FetchGroupData;
import DataTypes.FetchMember;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelderen.familylocator.R;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;

import velveVik.ContactLoader;
import velveVik.ContactsLoaderDB;
import velveVik.Photo;

import database.DBHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

import utils.ApplicationLoader;
import utils.ConnectionDetector;
import utils.ConstantProvider;
import utils.UtilsFunctions;
import utils.UtilsMethod;

public class InvitationCircleActivity extends AppCompatActivity {
    private RelativeLayout rl_bottom;
    private ProgressDialog pDialog;
    private SharedPreferences preferences;
    private DBHelper mydb;
    /**
     * Set in onCreate and cleared in onDestroy; the join success callback finishes the activity
     * through it only when it is non-null.
     */
    public static InvitationCircleActivity invitationCircleActivity;
    /**
     * gid and code start empty but are overwritten from the intent extras in onCreate, so either
     * can end up null.
     */
    private String gid = "";
    private String code = "";
    /**
     * Stays null when gid has no cached group info; the adapter then gets an empty list and no
     * tiles are shown.
     */
    private FetchGroupData fetchGroupData;

    /**
     * Returns the static instance, creating one under the class lock when none is set; the second
     * null check inside the lock stops two threads from each creating one.
     */
    public InvitationCircleActivity getInstance() {
        if (invitationCircleActivity == null) {
            synchronized (InvitationCircleActivity.class) {
                if (invitationCircleActivity == null)
                    invitationCircleActivity = new InvitationCircleActivity();
            }
        }
        return invitationCircleActivity;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The private preferences hold the signed-in uid and appId, which are read by the join
        // click handler and by the request headers.
        preferences = ApplicationLoader.applicationContext.getSharedPreferences("TrackerConfiq", Context.MODE_PRIVATE);
        setContentView(R.layout.activity_invitation_circle);

        Toolbar toolbar_transparent = findViewById(R.id.toolbar_transparent);
        if (Build.VERSION.SDK_INT >= 21) {//draw the layout behind the status bar
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(uiOptions);
        }

        mydb = DBHelper.getInstance(this);
        invitationCircleActivity = this;

        // The caches are reloaded when either database row count differs from the size of its
        // static map. For example, 12 user-detail rows against 11 map entries reloads from the
        // database and rebuilds the user data map.
        if ((mydb.getUserDetailsCount() != ContactsLoaderDB.userDetailsMap.size()) || (mydb.getUserPhoneCount() != ContactsLoaderDB.phoneMap.size())) {
            ContactLoader.loadFrmDB(this);
            ContactLoader.loadUserDataMap();

        }

        // Any one of these five static maps or lists being empty is enough to trigger
        // callDataForList.
        if (ConstantProvider.addressMap.isEmpty() || ConstantProvider.bussinessMap.isEmpty() || ConstantProvider.arrBuss.isEmpty() || ConstantProvider.categoryMap.isEmpty() || ConstantProvider.subCategoryMap.isEmpty()) {
            ContactLoader.callDataForList();
        }

        TextView textView = toolbar_transparent.findViewById(R.id.done);
        // The toolbar layout has a done action that this screen hides.
        textView.setVisibility(View.GONE);

        toolbar_transparent.setNavigationIcon(R.drawable.back_btn);
        Intent intent = getIntent();
        // Both extras come from the launching intent and may be null. The title and action bar are
        // set only when the group info for gid is already cached; without it no member tiles show.
        gid = intent.getStringExtra("gid");
        code = intent.getStringExtra("code");
        if (ConstantProvider.singleGrouInfoMap.containsKey(gid)) {
            fetchGroupData = ConstantProvider.singleGrouInfoMap.get(gid);
            toolbar_transparent.setTitle(fetchGroupData.getGroupName());
            setSupportActionBar(toolbar_transparent);
        }
        // Tiles flow left to right and wrap into rows, and each row is centered; a row of three
        // members sits in the middle of the width.
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(InvitationCircleActivity.this,
                FlexDirection.ROW);
        layoutManager.setJustifyContent(JustifyContent.CENTER);

        RecyclerView recyclerView = findViewById(R.id.recycler);
        assert recyclerView != null;
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        // Passing a fresh empty list when the group is not cached gives the adapter a non-null
        // list with zero items.
        MyAdapter adapter = new MyAdapter(fetchGroupData == null ? new ArrayList<FetchMember>() : fetchGroupData.getMemberList(), this);
        recyclerView.setAdapter(adapter);

        rl_bottom = findViewById(R.id.rl_bottom);
        rl_bottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without an invite code there is nothing to send, so the tap does nothing.
                if (code == null || code.isEmpty()) {
                    return;
                }
                if (ConnectionDetector.isOnline()) {
                    String uid = preferences.getString("uid", "");
                    // When no uid is stored, the tap is ignored and no message is shown.
                    if (!uid.isEmpty()) {
                        // A result of 0 from getMemberAvailable is taken to mean the user is not
                        // yet in gid, and only then is the server called. Any other value shows
                        // the already-a-member toast.
                        if (mydb.getMemberAvailable(gid, uid) == 0) {
                            // The task runs on the thread-pool executor with an empty argument
                            // array; gid and code reach it through the constructor instead.
                            new GroupJoinApi(gid, code).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                        } else {
                            Toast.makeText(InvitationCircleActivity.this, getString(R.string.alreadyAMember), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    UtilsFunctions.popup(InvitationCircleActivity.this, getResources().getString(R.string.no_internet));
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
        // Clearing the static field keeps a destroyed activity from being finished or held by the
        // join callback.
        invitationCircleActivity = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar's home arrow is handled here, and it closes the screen just as the back
        // key does.
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        finish();
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Binds each FetchMember to a tile: the name, or the "you" string for the signed-in user, and
     * an avatar taken from the contact image cache.
     */
    private static class MyAdapter extends RecyclerView.Adapter<MyViewHolder> {
        List<FetchMember> items;
        Context context;
        SharedPreferences preferences;

        public MyAdapter(List<FetchMember> items, Context context) {
            this.items = items;
            this.context = context;
            // Reads the same preferences file as the activity, so the uid compared in
            // onBindViewHolder is the stored signed-in uid.
            preferences = ApplicationLoader.applicationContext.getSharedPreferences("TrackerConfiq", Context.MODE_PRIVATE);
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_member, parent, false);

            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {//setting values
            // A compareTo result of 0 means the member uid equals the stored uid exactly. With no
            // stored uid the comparison is made against the empty string.
            if (items.get(position).getUid().compareTo(preferences.getString("uid", "")) == 0) {
                holder.textView.setText(context.getString(R.string.you));
            } else
                holder.textView.setText(items.get(position).getName());
            InvitationCircleActivity.setImage(holder.profileImage, items.get(position).getUid());
        }


        @Override
        public int getItemCount() {//size
            return items.size();
        }


    }

    private static void setImage(CircleImageView imageView, String fetchedUid) {//show the cached avatar for fetchedUid, or the default picture


        // A null or empty uid cannot be looked up, so the default picture is set as the view
        // background.
        if (fetchedUid == null || fetchedUid.isEmpty()) {
            imageView.setBackgroundResource(R.drawable.defaut_pic);
            return;
        }
        // Avatars come only from the in-memory imageMap. A uid with no entry, or with an entry
        // that has no bitmap, falls back to the default picture.
        if (ContactsLoaderDB.imageMap.containsKey(fetchedUid)) {
            Photo photo = ContactsLoaderDB.imageMap.get(fetchedUid);
            if (photo.getAvatarBitMap() != null) {
                imageView.setImageBitmap(photo.getAvatarBitMap());
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setBackgroundResource(R.drawable.defaut_pic);
            }
        } else {
            imageView.setBackgroundResource(R.drawable.defaut_pic);
        }
    }




    /**
     * Holds the name label and avatar view of one grid_item_member tile, so onBindViewHolder
     * avoids repeated findViewById calls.
     */
    private static class MyViewHolder extends RecyclerView.ViewHolder { //Binding data in layout.
        private final TextView textView;
        private final CircleImageView profileImage;

        public MyViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.textname);
            profileImage = itemView.findViewById(R.id.profileImage);

        }
    }

    /**
     * Uses the raw AsyncTask type, so doInBackground casts its parameters and onPostExecute casts
     * the result. The result is null on every path.
     */
    private class GroupJoinApi extends AsyncTask {
        final String gid;
        final String code;

        public GroupJoinApi(String gid, String code) {
            this.gid = gid;
            this.code = code;
        }

        /**
         * Posts a JSON body with code and gid to the group/join path, sending uid and appId
         * headers and using 120-second connect, write and read timeouts. It then branches on the
         * status: 200 saves the group and opens the home screen, 401 goes to login, 400 shows the
         * server's error text, and any other status shows a retry toast.
         */
        protected String joinGroup(String... fetchedUid) {
            try {
                JSONObject jObjRequest = new JSONObject();
                // A failure while building the JSON is only printed, and the request is still sent
                // with whatever fields were put.
                try {
                    jObjRequest.put("code", code);
                    jObjRequest.put("gid", gid);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                String jsonObject = jObjRequest.toString();
                RequestBody formBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject);
                String url = ApplicationLoader.getLink() + "group/join";
                new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS);
                OkHttpClient client = new OkHttpClient.Builder().connectTimeout(120,
                        TimeUnit.SECONDS).writeTimeout(120, TimeUnit.SECONDS).readTimeout(120,
                        TimeUnit.SECONDS).build();

                Request request = new Request.Builder().url(url).addHeader("Content-Type",
                        "application/json").addHeader("uid", preferences.getString("uid", ""))
                        .addHeader("appId", preferences.getString("appId", "")).post(formBody)
                        .build();


                Response responses = null;
                // execute blocks this background thread until a response arrives or a timeout
                // fires. Network exceptions land in the outer catch and the method returns null,
                // so onPostExecute still dismisses the dialog.
                responses = client.newCall(request).execute();

                if (responses != null && responses.code() == 200) {
                    try {
                        // The group is written locally only if its info is still cached under gid.
                        // The saved groupName and groupGid preferences are later read elsewhere,
                        // for example by InviteCodeActivity to find the invite code.
                        if (ConstantProvider.singleGrouInfoMap.containsKey(gid)) {
                            FetchGroupData fetchGroupDatum = ConstantProvider.singleGrouInfoMap.get(gid);
                            ApplicationLoader.editSharedString("groupName", fetchGroupDatum.getGroupName());
                            ApplicationLoader.editSharedString("groupGid", gid);
                            ApplicationLoader.editSharedBoolen("apiCallFromCircle", true);
                            FetchGroupData data = fetchGroupDatum;
                            mydb.insertGroupDetail(data.getGroupName(), data.getGroupDesc(), gid, preferences.getString("uid", ""), code, data.getTime(), 0, 100);

                            // Each member uid and then each admin uid is inserted linked to gid,
                            // one row per list entry.
                            for (int j = 0; j < fetchGroupDatum.getMemberList().size(); j++) {
                                FetchMember fetchMember = ((data.getMemberList())).get(j);
                                mydb.insertMember(fetchMember.getUid(), gid);

                            }
                            for (int j = 0; j < data.getAdminList().size(); j++) {
                                FetchMember fetchMember = ((data.getAdminList())).get(j);
                                mydb.insertAdmin(fetchMember.getUid(), gid);

                            }
                        }

                        // This clears every cached group, not only gid, and runs even when gid had
                        // no cached entry.
                        ConstantProvider.singleGrouInfoMap.clear();
                        // Views and activities must be touched on the main thread. The runnable
                        // sets FamilyHomeScreen's static flags, finishes the join screen and this
                        // screen, then starts FamilyHomeScreen with CLEAR_TOP and SINGLE_TOP. With
                        // those flags an existing instance is brought forward and the activities
                        // above it are removed, rather than a new one being stacked.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                FamilyHomeScreen.apiCall = true;
                                FamilyHomeScreen.callLoading = true;
                                ApplicationLoader.editSharedBoolen("apiCallFromCircle", true);
                                if (JoinCircleActivity.joinCircleActivity != null) {
                                    JoinCircleActivity.joinCircleActivity.finish();
                                }
                                if (invitationCircleActivity != null) {
                                    invitationCircleActivity.finish();
                                }
                                Intent intent = new Intent(InvitationCircleActivity.this, FamilyHomeScreen.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(intent);
                                finish();

                            }
                        });
                    } catch (Exception e) {
                        ApplicationLoader.trackException(e);
                        e.printStackTrace();
                    }

                } else if (responses != null && responses.code() == 401) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            UtilsMethod.goLoginScreen(InvitationCircleActivity.this);
                        }
                    });
                } else if (responses != null && responses.code() == 400) {
                    // The body is read here on the background thread and parsed on the UI thread.
                    // A body that is not JSON or has no "error" key throws there, and the
                    // exception is only printed.
                    final String errorBody = responses.body().string();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jsonObject = new JSONObject(errorBody);
                                String error = jsonObject.getString("error");
                                UtilsFunctions.popup(InvitationCircleActivity.this, error);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(InvitationCircleActivity.this, getString(R.string.requestFailedPleaseTryAgain), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                // Closing the response releases its connection; on the 400 path the body has
                // already been read by this point.
                if (responses != null) {
                    responses.close();
                }
            } catch (Exception ex) {
                ex.getStackTrace();
            }
            return null;
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected void dismissProgress(String fetchedUid) {
            try {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The executor passes an empty String array, so the cast succeeds.
            return joinGroup((String[]) params);
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        @Override
        protected void onPostExecute(Object object) {
            dismissProgress((String) object);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // The dialog is indeterminate and cannot be cancelled, so the screen stays blocked
                // until onPostExecute dismisses it.
                pDialog = new ProgressDialog(InvitationCircleActivity.this, R.style.MyAppDialog);
                pDialog.setIndeterminate(true);
                pDialog.setCancelable(false);
                pDialog.setMessage(getString(R.string.pleaseWait));
                pDialog.show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
