/*
 * Runs the home screen that the user lands on after sign-in. onCreate refreshes cached contact
 * data, starts TrackerService, greets the user, checks permissions and, when online with a stored
 * uid, starts background tasks: one creates a default group, one syncs business categories and one
 * reads the subscription flag. Those tasks write preference keys such as updateVersion and
 * ServerDownStartTime/EndTime, which onCreate reads by the same names to decide its update and
 * maintenance popups. Each onResume calls loadData, which picks the avatar from a file, the
 * in-memory photo map or the server, then lists the profile fields still missing.
 */
package com.pelderen.familylocator;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import velveVik.ContactLoader;
import velveVik.ContactsLoaderDB;
import velveVik.Photo;

import database.DBHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import family.FamilyHomeScreen;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import services.TrackerService;

import utils.ApplicationLoader;
import utils.ConnectionDetector;
import utils.ConstantProvider;
import utils.UtilsFunctions;
import utils.UtilsMethod;

@SuppressWarnings("WeakerAccess")
public class HomeActivity extends AppCompatActivity {


    /**
     * Set from DBHelper.getInstance in onCreate, so it must be assigned before loadData, the
     * background tasks or getCategoryAPI run; all of them write through it.
     */
    private DBHelper mydb;

    /**
     * Guard for popupMinVersion. onCreate and getCategoryAPI can both ask for the update dialog in
     * one launch, and this flag keeps the second call from stacking another dialog while the first
     * is still up.
     */
    private boolean isUpdatePopupShown;
    /**
     * Holds whichever dialog popupMinVersion or popupServerShutDown built last; each call replaces
     * the reference.
     */
    private Dialog alertDialog1;

    /**
     * Avatar view, written by the Glide target and loadData on the UI thread, and by
     * makeHttpRequest through runOnUiThread.
     */
    private CircleImageView img_user;

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 1000;

    /**
     * The "TrackerConfiq" preferences, opened in onCreate; every later read of uid, appId and the
     * flags goes through this field.
     */
    private SharedPreferences preferences;

    /**
     * True when loadData found an avatar in the file, the cached map or (from the download thread)
     * the server; while false, loadData adds the profile-image entry to the edit prompt.
     */
    private boolean isImage;

    private int REQUEST_CODE_ASK_WRITE = 100;
    /**
     * The only request code that onRequestPermissionsResult reacts to; checkPermission and the
     * permission dialog both use it.
     */
    private int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 10001;

    /**
     * Copied from the launching intent's "main" extra (false when absent) and passed on unchanged
     * to MainActivity and FamilyHomeScreen.
     */
    private boolean main;

    /**
     * Shows the "edit your ..." prompt that loadData rebuilds on every resume; tapping it opens
     * MyAccountActivity.
     */
    private TextView tv_sub_title_edit;

    /**
     * "New" badge that onResume hides once newCount reaches 3.
     */
    private TextView textNew;


    /**
     * Decides between the explanatory dialog and a direct request. locationPermissionNeeded reads
     * false until the dialog path or a granted location result stores true, so a first launch
     * always shows the dialog. Once it is true, this path requests only contacts and storage,
     * never location.
     */
    private void checkPermission() {
        if (!preferences.getBoolean("locationPermissionNeeded", false)) {
            showdialogPermissionPopup();
        } else {
            if (Build.VERSION.SDK_INT >= 23) {
                int per = 0;
                List<String> lstPermissions = new ArrayList<>();
                per = ContextCompat.checkSelfPermission(HomeActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (per != PackageManager.PERMISSION_GRANTED) {
                    // Clearing storagePermission makes onRequestPermissionsResult treat a later
                    // grant as a change and reload the avatar.
                    ApplicationLoader.editSharedBoolen("storagePermission", false);
                }
                if (ContextCompat.checkSelfPermission(HomeActivity.this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED)
                    lstPermissions.add(Manifest.permission.READ_CONTACTS);
                // checkSelfPermission returns either GRANTED or DENIED, so per == DENIED means
                // storage is missing. Example: contacts granted and storage denied requests
                // [WRITE_EXTERNAL_STORAGE]; contacts denied and storage granted requests
                // [READ_CONTACTS]; both granted requests nothing.
                if (per == PackageManager.PERMISSION_DENIED || !lstPermissions.isEmpty()) {
                    if (per != PackageManager.PERMISSION_GRANTED) {
                        lstPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                    requestPermissions(lstPermissions.toArray(new String[lstPermissions.size()]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Ends this screen explicitly before the default back handling runs.
        finish();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // Lets the layout draw under the status bar on Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        final Window window = getWindow();
        int color = Color.parseColor("#3d3d3d");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The translucent flag must be cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS added, or
            // setStatusBarColor has no visible effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }

        mydb = DBHelper.getInstance(this);
        // Mode 0 is MODE_PRIVATE. This must run before checkPermission and before onResume's
        // loadData, which both read the field.
        preferences = ApplicationLoader.applicationContext.getSharedPreferences("TrackerConfiq", 0);
        // The static contact maps are reloaded from the DB only when their sizes differ from the
        // table counts. For example, after a process restart the DB may hold 12 user rows while
        // userDetailsMap holds 0. The phone-book import on the next line runs on every create.
        if (mydb.getUserDetailsCount() != ContactsLoaderDB.userDetailsMap.size() ||
                mydb.getUserPhoneCount() != ContactsLoaderDB.phoneMap.size()) {
            ContactLoader.loadFrmDB(this);
            ContactLoader.loadUserDataMap();
        }
        ContactLoader.loadFromPhone(this);

        ConstantProvider.addReminder = true;

        // Defaults to false when the launcher did not set the extra.
        main = getIntent().getBooleanExtra("main", false);

        // The tracking service is started before any network work, and only if it is not already
        // running.
        startServices(this);

        // callDataForList runs when any one of the five static business collections is empty, not
        // only when all of them are.
        if (ConstantProvider.addressMap.isEmpty() || ConstantProvider.bussinessMap.isEmpty() ||
                ConstantProvider.arrBuss.isEmpty() || ConstantProvider.categoryMap.isEmpty() ||
                ConstantProvider.subCategoryMap.isEmpty()) {
            ContactLoader.callDataForList();
        }

        // A stored value of 0 means the key was never set, so this stamps the current time once
        // and later launches keep the first value.
        if (preferences.getLong("getbatteryStatusTime", 0) == 0) {
            ApplicationLoader.editSharedLong("getbatteryStatusTime", System.currentTimeMillis());
        }

        RelativeLayout rl1 = (RelativeLayout) findViewById(R.id.rl1);
        RelativeLayout rl2 = (RelativeLayout) findViewById(R.id.rl2);
        RelativeLayout rl3 = (RelativeLayout) findViewById(R.id.rl3);

        img_user = (CircleImageView) findViewById(R.id.img_user);
        final TextView tv_sub_title = (TextView) findViewById(R.id.tv_sub_title);
        tv_sub_title_edit = (TextView) findViewById(R.id.tv_sub_title_edit);

        img_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(HomeActivity.this, MyAccountActivity.class);
                startActivity(i);
            }
        });
        tv_sub_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(HomeActivity.this, MyAccountActivity.class);
                startActivity(i);
            }
        });
        tv_sub_title_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(HomeActivity.this, MyAccountActivity.class);
                startActivity(i);
            }
        });
        textNew = (TextView) findViewById(R.id.text);

        RelativeLayout rl_top = (RelativeLayout) findViewById(R.id.rl_top);

        // Each name is trimmed and then the pair is trimmed, so missing names leave no stray
        // space. Example: first "Ann", last "" gives "Ann " trimmed to "Ann", which shows as
        // welcome + " Ann!". With both names empty the result is welcome + " !".
        tv_sub_title.setText(getResources().getString(R.string.welcome) + " " +
                (preferences.getString("user_firstName", "").trim() + " " +
                preferences.getString("user_lastName", "").trim()).trim() + "!");

        checkPermission();

        // A default "Family" group is created only when no group exists locally, the device is
        // online and a uid is stored; otherwise the server call would lack its uid header value.
        if (mydb.getGroupCount() == 0 && ConnectionDetector.isOnline() && !preferences.getString("uid", "").isEmpty()) {
            new CrateGroupApi("Family").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        }

        ApplicationLoader.editSharedBoolen("homeScreen", true);

        // Both syncs need a network connection and a uid, because they send the uid as a request
        // header.
        if (ConnectionDetector.isOnline() && !preferences.getString("uid", "").isEmpty()) {
            new GetCategory().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            new GetSubscribeFlag().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        }

        // updateVersion is persisted by an earlier category sync, so a forced-update notice
        // already known from the last run appears at once, before the new sync finishes.
        if (preferences.getBoolean("updateVersion", false)) {
            popupMinVersion(HomeActivity.this, getString(R.string.updateMsg));
        }

        long startTime = preferences.getLong("ServerDownStartTime", 0);
        long endTime = preferences.getLong("ServerDownEndTime", 0);
        long currentTime = System.currentTimeMillis();

        // Both bounds must be nonzero, and the current time must lie strictly inside them.
        // Example: start 1000, end 5000 and now 3000 shows the popup; now 5000 does not.
        // GetSubscribeFlag writes 0 to both keys to switch this off.
        if (startTime != 0 && endTime != 0 && (startTime < currentTime && currentTime < endTime)) {
            // HH is a 24-hour clock, and E is the short weekday name.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy HH:mm E");
            popupServerShutDown(this, "Server is down due to maintenance from " + sdf.format(new Date(startTime)) + " to " + sdf.format(new Date(endTime)), "Server Maintainance");
        }

        // An empty listener still makes the top bar clickable, so taps on it are consumed there
        // and do nothing.
        rl_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        rl1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(HomeActivity.this, getString(R.string.openMainActivity), Toast.LENGTH_SHORT).show();
                Intent i = new Intent(HomeActivity.this, MainActivity.class);
                i.putExtra("lastActivity", "homeActivity");
                i.putExtra("main", main);
                startActivity(i);
            }
        });
        rl2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap on this tile adds one to newCount. Example: at 2, a tap stores 3, and
                // the next onResume hides the badge.
                ApplicationLoader.editSharedLong("newCount", preferences.getLong("newCount", 0) + 1);
                Toast.makeText(HomeActivity.this, getString(R.string.openCircleActivity), Toast.LENGTH_SHORT).show();
                Intent i1 = new Intent(HomeActivity.this, FamilyHomeScreen.class);
                i1.putExtra("lastActivity", "homeActivity");
                i1.putExtra("main", main);
                startActivity(i1);
            }
        });
        rl3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tries the store app's market: scheme first. The flags open it as a separate task
                // entry that is not kept in history.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    // Used only when no installed activity handles the market: URI; it opens the
                    // same details page in a browser.
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        PackageManager pm1 = getPackageManager();
        int hasPerm1 = pm1.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, getPackageName());

        PackageManager pm2 = getPackageManager();
        int hasPerm2 = pm2.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, getPackageName());

        if (requestCode == REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS) {
            // The phone book reaches the DB once contacts may be read.
            ContactLoader.loadFromPhone(this);
            // Storing true makes later checkPermission calls skip the explanatory dialog. When
            // location is missing, the error popup is shown instead and the flag stays as it was.
            if (hasPerm2 == PackageManager.PERMISSION_GRANTED) {
                ApplicationLoader.editSharedBoolen("locationPermissionNeeded", true);
            } else {
                UtilsMethod.popup(HomeActivity.this, getString(R.string.errorWhenLocationPermissionNotGiven));
            }

            if (hasPerm2 == PackageManager.PERMISSION_GRANTED && !preferences.getBoolean("locationPermission", false)) {
                ApplicationLoader.editSharedBoolen("locationPermission", true);
            }

            // Storage is reported missing every time it is not granted. A reload happens only on a
            // change from denied to granted, because checkPermission and the dialog clear
            // storagePermission whenever storage is missing.
            if (hasPerm1 != PackageManager.PERMISSION_GRANTED) {
                UtilsFunctions.popup(HomeActivity.this, getString(R.string.imageShowPermission));
            } else if (hasPerm1 == PackageManager.PERMISSION_GRANTED && !preferences.getBoolean("storagePermission", false)) {
                ApplicationLoader.editSharedBoolen("storagePermission", true);
                loadData();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Threshold paired with the counter kept by the rl2 tile.
        if (preferences.getLong("newCount", 0) >= 3) {
            textNew.setVisibility(View.GONE);
        }

        // Runs on every resume, so a photo or profile changed in MyAccountActivity shows up when
        // the user comes back.
        loadData();
    }

    /**
     * Picks the avatar source in order: the uid-named file under the external BusinessPhotos
     * folder, then the cached Photo in ContactsLoaderDB.imageMap, then the server. Afterwards it
     * checks gender, dob, email, address and the image flag to build the edit prompt.
     */
    private void loadData() {
        String ImageFolderPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Vind/File/BusinessPhotos";
        if ((new File(ImageFolderPath + "/" + preferences.getString("uid", "") + ".nomedia")).exists()) {
            try {
                // Memory and disk caching are both off, so a replaced file is decoded fresh on
                // each resume instead of being served from Glide's cache.
                Glide.with(this).load("file://" + ImageFolderPath + "/" + preferences.getString("uid", "") + ".nomedia").
                        asBitmap().
                        skipMemoryCache(true).
                        diskCacheStrategy(DiskCacheStrategy.NONE).
                        centerCrop().
                        into(new BitmapImageViewTarget(img_user) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                // The decoded bitmap is re-encoded at quality 50 and inserted or
                                // updated as the user's photo row, so the DB copy follows the
                                // file.
                                String pic = UtilsFunctions.bitmapToString(resource, 50);

                                DBHelper db = DBHelper.getInstance(ApplicationLoader.getContext());
                                if (db.IsUserPhotoExist(preferences.getString("uid", ""))) {
                                    db.updateUserPhoto(preferences.getString("uid", ""), pic);
                                } else {
                                    db.insertPhotoDetails(preferences.getString("uid", ""), pic, "");
                                }
                                // An existing map entry is left untouched; only a missing one is
                                // filled from this bitmap.
                                if (!ContactsLoaderDB.imageMap.containsKey(preferences.getString("uid", ""))) {
                                    Photo photo = new Photo();
                                    photo.setAvatarBitMap(resource);
                                    ContactsLoaderDB.imageMap.put(preferences.getString("uid", ""), photo);
                                }
                                RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), resource);
                                circularBitmapDrawable.setCircular(true);
                                img_user.setImageDrawable(circularBitmapDrawable);
                            }
                        });
                // Set right after the request is queued, before Glide delivers the bitmap, because
                // the prompt below is built in this same call.
                isImage = true;
            } catch (Exception e) {
                Log.d("Excep", e.getMessage());
            }
        } else {
            // No file, but a cached photo exists: it is shown at once and then refreshed from the
            // server on a plain thread, since makeHttpRequest blocks on network I/O.
            if (ContactsLoaderDB.imageMap.containsKey(preferences.getString("uid", ""))) {
                Photo photo;
                photo = ContactsLoaderDB.imageMap.get(preferences.getString("uid", ""));

                if (photo.getAvatarBitMap() != null) {
                    img_user.setImageBitmap(photo.getAvatarBitMap());
                    // The avatar URL carries the uid as id and asks for the high-quality image.
                    final String url = ApplicationLoader.getLink() + "user/avatar?id=" + preferences.getString("uid", "") + "&quality=high";
                    Thread t1 = new Thread() {
                        @SuppressWarnings("Duplicates")
                        @Override
                        public void run() {
                            makeHttpRequest(url, preferences.getString("uid", ""));
                        }
                    };
                    t1.start();
                    isImage = true;
                } else {
                    img_user.setImageResource(R.drawable.user_pic);
                    isImage = false;
                }
            } else {
                // Neither a file nor a cached entry exists: the placeholder is shown, and isImage
                // stays false for this prompt even if the download later succeeds.
                img_user.setImageResource(R.drawable.user_pic);
                isImage = false;
                final String url = ApplicationLoader.getLink() + "user/avatar?id=" + preferences.getString("uid", "") + "&quality=high";
                Thread t1 = new Thread() {
                    @Override
                    public void run() {
                        makeHttpRequest(url, preferences.getString("uid", ""));
                    }
                };
                t1.start();
            }
        }

        // Gender 0 counts as not set; dob, email and address count as missing when they are empty,
        // and the address also when the column is null.
        int gender = preferences.getInt("gender", 0);
        String dob = preferences.getString("dob", "");
        String email = preferences.getString("user_email", "");
        String add = "";
        // Only the first row's user_address is read; the cursor is closed whether or not it had
        // rows.
        Cursor rs = mydb.getUserTableData(preferences.getString("uid", ""));
        if (rs.getCount() > 0) {
            rs.moveToFirst();
            add = rs.getString(rs.getColumnIndex("user_address"));
        }

        rs.close();

        // Every entry after the first check is prefixed with ", ", so a message that starts with a
        // comma has it stripped below. Example: gender set, dob and email empty, the rest present
        // gives ", DOB, email", which becomes " DOB, email"; the prompt is then first + " DOB,
        // email" + " >>".
        String message = "";
        String first = getString(R.string.editYour) + " ";
        if (gender == 0) {
            message += getString(R.string.gender);
        }
        if (dob.isEmpty()) {
            message += ", " + getString(R.string.DOB);
        }
        if (email.isEmpty()) {
            message += ", " + getString(R.string.email);
        }
        if (add == null || add.isEmpty()) {
            message += ", " + getString(R.string.address);
        }

        if (!isImage) {
            message += ", " + getString(R.string.profileImage);
        }

        String msg1 = "";
        if (!message.isEmpty()) {
            // Equivalent to testing whether the first character is a comma; this happens only when
            // gender was already set.
            if (("" + message.charAt(0)).contains(",")) {
                msg1 = message.substring(1, message.length());
            } else {
                msg1 = message;
            }

            tv_sub_title_edit.setText(first + msg1 + " >>");
        } else {
            // Every field is filled, so the prompt is cleared.
            tv_sub_title_edit.setText("");
        }
    }

    /**
     * Creates the default group on the server and stores it locally. onPreExecute raises
     * ConstantProvider.makeDefaultCircleApi while the request is in flight, and onGroupCreated
     * lowers it again.
     */
    private class CrateGroupApi extends AsyncTask {
        final String groupName;

        public CrateGroupApi(String groupName) {
            this.groupName = groupName;
        }

        @SuppressWarnings("Duplicates")
        protected String createGroup(String... args) {
            String code;
            JSONObject tmp = new JSONObject();
            try {
                // Body fields: the group name, an empty description, and the start of today from
                // UtilsMethod.atStartOfDay.
                tmp.put("grpName", groupName);
                tmp.put("description", "");
                tmp.put("startTime", UtilsMethod.atStartOfDay(new Date(System.currentTimeMillis())));
            } catch (Exception e) {
                e.printStackTrace();
            }
            String data = tmp.toString();
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), data);

            String url = ApplicationLoader.getLink() + "group/create";

            OkHttpClient.Builder httpClient = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS);

            // 120-second connect, write and read timeouts; the task blocks its pool thread for the
            // whole call.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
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

            Response response = null;
            try {
                // On an IOException, response stays null, so neither branch below runs and nothing
                // is stored.
                response = client.newCall(request).execute();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // gid, code and time are required, and a missing one throws into the catch before
            // anything is written. Step data is optional: when activityId is present, the step row
            // for that activity and gid is replaced with a fresh one whose progress is 0.
            if (response != null && response.code() == 200) {
                try {
                    String responseBack = response.body().string();
                    JSONObject jbGroup = new JSONObject(responseBack);
                    String serverGid = jbGroup.getString("gid");
                    code = jbGroup.getString("code");
                    long createdTime = jbGroup.getLong("time");

                    if (!jbGroup.isNull("activityId")) {
                        long activityId = jbGroup.getLong("activityId");
                        int goal = jbGroup.getInt("goal");
                        long startTime = jbGroup.getLong("startTime");
                        int activityType = jbGroup.getInt("activityType");

                        mydb.deleteStepWithActivityIdAndGid(activityId, serverGid);
                        mydb.insertStep(activityId, serverGid, activityType, startTime, 0L, goal);
                    }

                    // The new gid becomes both the current and the default group in preferences;
                    // the creator is then stored as the group's member and its admin.
                    ApplicationLoader.editSharedString("groupName", groupName);
                    ApplicationLoader.editSharedString("groupGid", serverGid);
                    ApplicationLoader.editSharedString("DefaultGid", serverGid);
                    ApplicationLoader.editSharedBoolen("apiCallFromCircle", true);

                    mydb.insertGroupDetail(groupName, "", serverGid, preferences.getString("uid", ""), code, createdTime, 0L, 100L);

                    mydb.insertMember(preferences.getString("uid", ""), serverGid);

                    mydb.insertAdmin(preferences.getString("uid", ""), serverGid);

                    ConstantProvider.makeDefaultCircleApi = false;
                    // The tracking service reloads its member list so that it includes the new
                    // group.
                    TrackerService.refreshMember();
                } catch (Exception e) {
                    ApplicationLoader.trackException(e);
                    e.printStackTrace();
                }
            } else if (response != null && response.code() == 401) {
                // A 401 sends the user to the login screen; it is posted to the UI thread because
                // this code runs in doInBackground.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UtilsMethod.goLoginScreen(HomeActivity.this);
                    }
                });
            }
            // Closes the response on every outcome where one was received, including non-200 codes
            // whose body was never read.
            if (response != null) {
                response.close();
            }
            return null;
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected void onGroupCreated(String response) {
            ConstantProvider.makeDefaultCircleApi = false;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The cast succeeds because callers pass a String[] as the whole params array; passing
            // objects one by one would make an Object[] and fail here.
            return createGroup((String[]) params);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected void onPostExecute(Object result) {
            onGroupCreated((String) result);
        }

        @Override
        protected void onPreExecute() {
            ConstantProvider.makeDefaultCircleApi = true;
            super.onPreExecute();
        }
    }

    @SuppressWarnings("Duplicates")
    private void makeHttpRequest(final String url, final String fileName) {

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder()
                .connectTimeout(2 * 60, TimeUnit.SECONDS);

        // 2 * 60 = 120-second timeouts, matching the other calls in this class.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(2 * 60, TimeUnit.SECONDS)
                .writeTimeout(2 * 60, TimeUnit.SECONDS)
                .readTimeout(2 * 60, TimeUnit.SECONDS)
                .build();

        Request request = new Request.Builder().url(url)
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
                String compressType = response.header("Content-Encoding");

                InputStream is;

                // The body is wrapped in a GZIP reader only when the response says it is
                // gzip-encoded; otherwise the raw stream is read.
                if (compressType != null && compressType.equals("gzip")) {
                    is = new GZIPInputStream(response.body().byteStream());
                } else {
                    is = response.body().byteStream();
                }
                String responseBack = UtilsMethod.convertInputStreamToString(is);
                JSONObject jbGroup = new JSONObject(responseBack);
                // getString throws when avatarHighRes is absent, which lands in the catch without
                // changing anything; an empty value is skipped.
                String avatar = jbGroup.getString("avatarHighRes");
                if (avatar != null && !avatar.isEmpty()) {
                    final Bitmap imageBitmap = UtilsMethod.StringToBitMap(avatar);
                    String uid = preferences.getString("uid", "");

                    DBHelper db = DBHelper.getInstance(ApplicationLoader.getContext());
                    if (db.IsUserPhotoExist(uid)) {
                        // The DB keeps the string exactly as the server sent it, while the file
                        // path in loadData stores a quality-50 re-encode.
                        db.updateUserPhoto(uid, avatar);
                    } else {
                        db.insertPhotoDetails(uid, avatar, "");
                    }
                    // As in loadData, an existing map entry keeps its old bitmap; only an absent
                    // uid gets this one.
                    if (!ContactsLoaderDB.imageMap.containsKey(preferences.getString("uid", ""))) {
                        Photo photo = new Photo();
                        photo.setAvatarBitMap(imageBitmap);
                        ContactsLoaderDB.imageMap.put(preferences.getString("uid", ""), photo);
                    }

                    // Writes the bitmap at quality 70 under the uid name. The image-changed flag
                    // is then raised for other screens, and the view update is posted to the UI
                    // thread.
                    UtilsMethod.saveImageToExternalStorage(fileName, imageBitmap, 70);

                    ConstantProvider.isUserImgChange = true;
                    isImage = true;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            img_user.setImageBitmap(imageBitmap);
                        }
                    });
                }
            } catch (Exception e) {
                ApplicationLoader.trackException(e);
                e.printStackTrace();
            }
        }
        if (response != null) {
            response.close();
        }
    }


    @SuppressWarnings("Duplicates")
    private class GetSubscribeFlag extends AsyncTask {

        protected String fetchSubscribeFlag(String... args) {
            String url = ApplicationLoader.getLink() + "subscription/flag";

            OkHttpClient.Builder httpClient = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS);

            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();

            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("uid", preferences.getString("uid", ""))
                    .addHeader("appId", preferences.getString("appId", ""))
                    .get()
                    .build();

            Response response = null;
            try {
                response = client.newCall(request).execute();
            } catch (IOException e) {
                // A failed call leaves response null, so the else branch below sets the same flag
                // again; any network failure or non-200 reply ends with subscribeApi set to true.
                ConstantProvider.subscribeApi.set(true);
                e.printStackTrace();
            }

            if (response != null && response.code() == 200) {
                try {
                    String responseBack = response.body().string();
                    JSONObject jsonObject = new JSONObject(responseBack);
                    // Both booleans are read before anything is written, so a reply missing either
                    // one changes no preference.
                    boolean isSubscribed = jsonObject.getBoolean("isSubscribed");
                    boolean runningOffer = jsonObject.getBoolean("runningOffer");
                    // A maintenance window is stored only when serverFlag is present and true; a
                    // false or null flag zeroes both bounds, which turns off the popup in
                    // onCreate.
                    if (!jsonObject.isNull("serverFlag")) {
                        boolean serverFlag = jsonObject.getBoolean("serverFlag");
                        if (serverFlag) {
                            long startTime = jsonObject.getLong("startTime");
                            long endTime = jsonObject.getLong("endTime");
                            ApplicationLoader.editSharedLong("ServerDownStartTime", startTime);
                            ApplicationLoader.editSharedLong("ServerDownEndTime", endTime);
                        } else {
                            ApplicationLoader.editSharedLong("ServerDownStartTime", 0);
                            ApplicationLoader.editSharedLong("ServerDownEndTime", 0);
                        }
                    } else {
                        ApplicationLoader.editSharedLong("ServerDownStartTime", 0);
                        ApplicationLoader.editSharedLong("ServerDownEndTime", 0);
                    }
                    ApplicationLoader.editSharedBoolen("isSubscribe", isSubscribed);
                    ApplicationLoader.editSharedBoolen("runningOffer", runningOffer);
                } catch (Exception e) {
                    ApplicationLoader.trackException(e);
                    e.printStackTrace();
                }
            } else {
                ConstantProvider.subscribeApi.set(true);
            }
            if (response != null) {
                response.close();
            }
            return null;
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected void onSubscribeFlagResult(String s) {
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return fetchSubscribeFlag((String[]) objects);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected void onPostExecute(Object obj) {
            onSubscribeFlagResult((String) obj);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

    }


    /**
     * Shows the forced-update dialog. It cannot be cancelled, and both buttons finish this
     * activity, so the home screen stays usable only if the dialog fails to show.
     */
    private void popupMinVersion(Context context, String msg) {
        if (isUpdatePopupShown) {
            return;
        }
        isUpdatePopupShown = true;
        if (context == null) {
            return;
        }
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.MyAppDialog);
            alertDialogBuilder.setTitle(getString(R.string.app_name));
            alertDialogBuilder.setMessage(msg);
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setPositiveButton(getString(R.string.update), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    // Finishes before launching the store; if the market: URI has no handler, the
                    // exception is ignored and only the finish takes effect.
                    finish();
                    try {
                        Uri uri = Uri.parse("market://details?id=" + getPackageName());
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(goToMarket);
                    } catch (Exception e) {
                    }
                    isUpdatePopupShown = false;
                }
            });
            alertDialogBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                    isUpdatePopupShown = false;
                }
            });
            alertDialog1 = alertDialogBuilder.create();

            alertDialog1.show();
        } catch (Exception e) {
            e.printStackTrace();
            // Resets the guard after a failed show so that a later call can try again.
            isUpdatePopupShown = false;
        }
    }

    private class GetCategory extends AsyncTask {
        /**
         * Sends the highest id and the row count of the local category and subcategory tables.
         * Example: cMaxId 40, cTotal 38, sMaxId 210, sTotal 205 builds
         * "business/category?cMaxId=40&cTotal=38&sMaxId=210&sTotal=205".
         */
        protected String fetchCategories(String... args) {
            DBHelper db = DBHelper.getInstance(ApplicationLoader.getContext());
            int sMaxId;
            int sTotal;
            int cMaxId = db.getMaxCategoryId();
            int cTotal = db.getCategoryCount();
            sMaxId = db.getMaxSubCategoryId();
            sTotal = db.getSubCategoryCount();

            // Opens the same "TrackerConfiq" file as the activity field, for the uid and appId
            // headers.
            SharedPreferences preferences = ApplicationLoader.applicationContext.getSharedPreferences("TrackerConfiq", 0);

            String url = ApplicationLoader.getLink() + "business/category?cMaxId=" + cMaxId + "&cTotal=" + cTotal + "&sMaxId=" + sMaxId + "&sTotal=" + sTotal;

            getCategoryAPI(url, preferences);
            return null;
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected void onCategoriesFetched(String s) {
            // Raised after the fetch ends whatever its result, because getCategoryAPI always
            // returns and fetchCategories returns null.
            ConstantProvider.getCategoryStart.set(true);
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return fetchCategories((String[]) objects);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected void onPostExecute(Object obj) {
            onCategoriesFetched((String) obj);
        }

    }

    @SuppressWarnings("Duplicates")
    private void getCategoryAPI(String url, SharedPreferences preferences) {
        if (ConnectionDetector.isOnline()) {
            OkHttpClient.Builder httpClient = new OkHttpClient.Builder()
                    .connectTimeout(1200, TimeUnit.SECONDS);

            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(1200, TimeUnit.SECONDS)
                    .writeTimeout(1200, TimeUnit.SECONDS)
                    .readTimeout(1200, TimeUnit.SECONDS)
                    .build();

            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("uid", preferences.getString("uid", ""))
                    .addHeader("appId", preferences.getString("appId", ""))
                    .addHeader("Accept-Encoding", " compress, gzip")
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
                    String compressType = response.header("Content-Encoding");

                    InputStream is;

                    if (compressType != null && compressType.equals("gzip")) {
                        is = new GZIPInputStream(response.body().byteStream());
                    } else {
                        is = response.body().byteStream();
                    }
                    String responseBack = UtilsMethod.convertInputStreamToString(is);
                    JSONObject jbroot = new JSONObject(responseBack);
                    // The categories of this answer fill the tables the category screens and the
                    // business details read. Only rows above the local max ids come back, so they
                    // are added to the rows kept (the primary keys keep a row from being stored twice).
                    JSONArray categoryArray = jbroot.optJSONArray("category");
                    // A missing array gives null from optJSONArray and skips its loop; optInt and
                    // optString fall back to 0 and "" for missing fields.
                    for (int i = 0; categoryArray != null && i < categoryArray.length(); i++) {
                        JSONObject obj = categoryArray.getJSONObject(i);
                        mydb.insertCategories(obj.optInt("categoryId"), obj.optString("name"), 0, 0);
                    }
                    JSONArray subCategoryArray = jbroot.optJSONArray("subCategory");
                    for (int i = 0; subCategoryArray != null && i < subCategoryArray.length(); i++) {
                        JSONObject obj = subCategoryArray.getJSONObject(i);
                        mydb.insertSubCategories(obj.optInt("subId"), obj.optInt("categoryId"), obj.optString("name"), 0, 0);
                    }
                    // getLong throws when minAndroidVersion is absent, leaving updateVersion as it
                    // was. Example: 3 stores true and shows the dialog now; 2 or lower stores
                    // false, so the next launch shows no popup.
                    long version = jbroot.getLong("minAndroidVersion");
                    if (version > 2L) {
                        ApplicationLoader.editSharedBoolen("updateVersion", true);
                        // Posted to the UI thread because a dialog cannot be built from this
                        // background thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                popupMinVersion(HomeActivity.this, getString(R.string.updateMsg));
                            }
                        });
                    } else {
                        ApplicationLoader.editSharedBoolen("updateVersion", false);
                    }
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
     * Shows the maintenance notice. It cannot be cancelled, so the user must tap OK, which only
     * dismisses it and leaves the activity running.
     */
    public void popupServerShutDown(Context context, String msg, String title) {
        if (context == null) {
            return;
        }
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.MyAppDialog);
            alertDialogBuilder.setTitle(title);
            alertDialogBuilder.setMessage(msg);
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    arg0.dismiss();
                }
            });
            alertDialog1 = alertDialogBuilder.create();
            alertDialog1.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Explains why location is needed before asking. Done requests every missing permission at
     * once under the shared request code, so onRequestPermissionsResult handles the answer. Cancel
     * stores false, so checkPermission shows this dialog again on the next launch.
     */
    public void showdialogPermissionPopup() {
        final Dialog dialog = new Dialog((HomeActivity.this), R.style.MyAppDialog);

        // set up the custom dialog view and its buttons
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View dialogView = inflater.inflate(R.layout.popup_location_permission, null, false);

        dialog.setContentView(dialogView);
        dialog.setCancelable(false);

        TextView tv_cancel = (TextView) dialog.findViewById(R.id.tv_cancel);
        TextView tv_done = (TextView) dialog.findViewById(R.id.tv_done);

        tv_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                // Below API 23 permissions are granted at install time, so the flag is stored
                // without asking.
                if (Build.VERSION.SDK_INT >= 23) {
                    int per1 = 0;
                    int per2 = 0;
                    List<String> lstPermissions = new ArrayList<>();
                    per1 = ContextCompat.checkSelfPermission(HomeActivity.this, Manifest.permission.ACCESS_FINE_LOCATION);
                    per2 = ContextCompat.checkSelfPermission(HomeActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    // Missing permissions clear their stored flags, so onRequestPermissionsResult
                    // can detect a later grant.
                    if (per2 != PackageManager.PERMISSION_GRANTED) {
                        ApplicationLoader.editSharedBoolen("storagePermission", false);
                    }
                    if (per1 != PackageManager.PERMISSION_GRANTED) {
                        ApplicationLoader.editSharedBoolen("locationPermission", false);
                    }
                    if (ContextCompat.checkSelfPermission(HomeActivity.this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED)
                        lstPermissions.add(Manifest.permission.READ_CONTACTS);
                    // The list is built in the order contacts, location, storage. Example:
                    // location denied, storage and contacts granted requests only
                    // [ACCESS_FINE_LOCATION]. When all three are granted, no request is made and
                    // the flag is stored directly.
                    if ((per2 == PackageManager.PERMISSION_DENIED) || (per1 == PackageManager.PERMISSION_DENIED) || !lstPermissions.isEmpty()) {
                        if (per1 != PackageManager.PERMISSION_GRANTED) {
                            lstPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
                        }
                        if (per2 != PackageManager.PERMISSION_GRANTED) {
                            lstPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        }
                        HomeActivity.this.requestPermissions(lstPermissions.toArray(new String[lstPermissions.size()]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                    } else {
                        ApplicationLoader.editSharedBoolen("locationPermissionNeeded", true);
                    }
                } else {
                    ApplicationLoader.editSharedBoolen("locationPermissionNeeded", true);
                }
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    dialog.dismiss();
                    ApplicationLoader.editSharedBoolen("locationPermissionNeeded", false);
                    UtilsMethod.popup(HomeActivity.this, getString(R.string.errorWhenLocationPermissionNotGiven));
                } catch (Exception e) {
                }
            }
        });

        dialog.show();
    }

    /**
     * Static so other screens can call it with any Context. It starts TrackerService only when
     * DetectedActivitiesIntentService.isMyServiceRunning reports it stopped, so repeated calls do
     * not start a second one.
     */
    public static void startServices(Context context) {
        if (!DetectedActivitiesIntentService.isMyServiceRunning(TrackerService.class, context)) {
            Intent serviceIntent = new Intent(ApplicationLoader.applicationContext, TrackerService.class);
            // From Android O on, a background start must go through startForegroundService, and
            // any exception from it is swallowed. Older versions use a plain startService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    ContextCompat.startForegroundService(context, serviceIntent);
                } catch (Exception e) {

                }
            } else {
                context.startService(serviceIntent);
            }
        }
    }
}
