/*
 * Sets up the two-tab pager, shows a one-time info dialog and checks permissions. When online with
 * a uid, it also starts the background photo and spam-count syncs. The static download methods
 * read queued ids from photoDownload, fetch each avatar by GET with the user's uid and appId
 * headers, store it, and delete the queue row. A 401 at any point posts a move to the login screen
 * on the main thread. AtomicBoolean flags in ConstantProvider keep a second run from starting
 * while one is going, and a lock on MainActivity.class makes photo runs take turns.
 */
package com.pelderen.familylocator;

import DataTypes.BlockData;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import velveVik.ContactsLoaderDB;
import velveVik.Photo;

import database.DBHelper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.GZIPInputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.ApplicationLoader;
import utils.ConnectionDetector;
import utils.ConstantProvider;
import utils.UtilsMethod;

/**
 * The caller-ID and directory home: the call log (CallFragment) and the recent searches
 * (SearchFragment) as two tabs, and a menu to the blocking, caller-ID and business screens.
 * Its statics keep the photo download queue (table photoDownload) and the spam counts in step
 * with the server.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * True while the first-run info dialog is up; CallFragment ignores row taps meanwhile.
     */
    public static boolean showInfo;

    private ViewPager viewPager;
    /**
     * The "lastActivity" extra; only "homeActivity" lets Back finish without starting
     * HomeActivity.
     */
    private String lastActivity;
    private static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 10001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        final SharedPreferences pref = ApplicationLoader.applicationContext.getSharedPreferences("TrackerConfiq", 0);
        lastActivity = getIntent().getStringExtra("lastActivity");

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Index 0 is the call log and 1 the search. onBackPressed relies on index 1
                // holding SearchFragment.
                return position == 0 ? new CallFragment() : new SearchFragment();
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.logHistory : R.string.search);
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);

        // The dialog cannot be cancelled, and the flag is stored only when OK is pressed, so it
        // appears on each launch until acknowledged.
        if (!pref.getBoolean("mainInfoShown", false)) {
            showInfo = true;
            new AlertDialog.Builder(this, R.style.MyAppDialog)
                    .setTitle(R.string.heading2)
                    .setMessage(R.string.mess2)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showInfo = false;
                            ApplicationLoader.editSharedBoolen("mainInfoShown", true);
                        }
                    }).show();
        }

        // Photos queued by earlier lookups and the spam counts are brought up to date.
        if (ConnectionDetector.isOnline() && !pref.getString("uid", "").isEmpty()) {
            downloadPhotoUser(false);
            downloadPhotoBusines(false);
            // getSpamCount blocks on the network, so it gets its own thread; the photo methods
            // start their own threads.
            new Thread() {
                @Override
                public void run() {
                    getSpamCount(ApplicationLoader.getLink() + "contact/spam", pref);
                }
            }.start();
        }
        checkPermission();
    }

    /**
     * Caller ID reads the call log and the phone state and ends blocked calls: what is not granted
     * is asked for. Its caller card is drawn over other apps: the user is sent once to that setting.
     */
    private void checkPermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            List<String> lstPermissions = new ArrayList<>();
            // Any of these not yet granted is collected and requested in one call.
            for (String permission : new String[]{Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_PHONE_STATE, Manifest.permission.ANSWER_PHONE_CALLS}) {
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
                    lstPermissions.add(permission);
            }
            // The overlay setting is offered only once all three are granted; otherwise it waits
            // for onRequestPermissionsResult.
            if (lstPermissions.isEmpty())
                askOverlay();
            else
                requestPermissions(lstPermissions.toArray(new String[lstPermissions.size()]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
        }
    }

    private void askOverlay() {
        // The flag is stored before the settings screen opens, so the user is sent there at most
        // once, even if they refuse.
        if (!Settings.canDrawOverlays(this) && !ApplicationLoader.applicationContext.getSharedPreferences("TrackerConfiq", 0).getBoolean("overlayPermissionAsked", false)) {
            ApplicationLoader.editSharedBoolen("overlayPermissionAsked", true);
            startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS) {
            // The device's calls reach the log once it may be read.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED) {
                for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                    if (fragment instanceof CallFragment)
                        ((CallFragment) fragment).refreshLog();
                }
            }
            // Offered whatever the result of the request.
            askOverlay();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // These items get ids 1 to 11 in array order, which the cases in onOptionsItemSelected
        // match; "My businesses" is id 9.
        String[] titles = {getString(R.string.contacts), getString(R.string.blockedContacts), getString(R.string.manageSpam),
                getString(R.string.logHistory), getString(R.string.blockHistory), getString(R.string.callerIdSettings),
                getString(R.string.pendingRequest), getString(R.string.favoriteBusiness), "My businesses",
                getString(R.string.showBusinessCategory), getString(R.string.help)};
        for (int i = 0; i < titles.length; i++)
            menu.add(Menu.NONE, i + 1, i, titles[i]);
        // Interested customers and the user's enquiries, shown beside "My businesses".
        menu.add(Menu.NONE, 12, 8, getString(R.string.enquiries));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case 1:
                intent = new Intent(this, ContactActivity.class);
                break;
            case 2:
                intent = new Intent(this, BlockContacts.class).putExtra("actAction", "blockContacts");
                break;
            case 3:
                // Any value other than "blockContacts" opens the spam list.
                intent = new Intent(this, BlockContacts.class).putExtra("actAction", "spamContacts");
                break;
            case 4:
                intent = new Intent(this, LogBlockScreen.class);
                break;
            case 5:
                intent = new Intent(this, LogBlockScreen.class).putExtra("blockHistory", true);
                break;
            case 6:
                intent = new Intent(this, CallerSettingActivity.class);
                break;
            case 7:
                intent = new Intent(this, PendingRequestActivity.class);
                break;
            case 8:
                intent = new Intent(this, FavoriteBusinessActivity.class);
                break;
            case 9:
                intent = new Intent(this, BusinessListActivity.class);
                break;
            case 10:
                intent = new Intent(this, ShowCategoryActivity.class);
                break;
            case 11:
                intent = new Intent(this, HelpActivity.class);
                break;
            case 12:
                intent = new Intent(this, ViewEnquiryActivity.class);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        startActivity(intent);
        return true;
    }

    @Override
    public void onBackPressed() {
        // On the search tab, Back first clears a search that is shown.
        if (viewPager.getCurrentItem() == 1) {
            // clearData returning false stops Back here; true lets it continue.
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof SearchFragment && !((SearchFragment) fragment).clearData())
                    return;
            }
        }
        // Opened from a notification or after a call, there is no HomeActivity underneath.
        if (!"homeActivity".equals(lastActivity))
            startActivity(new Intent(this, HomeActivity.class));
        // Only reached when the search tab did not consume Back.
        finish();
    }

    public static void downloadPhotoUser(boolean force) {
        // Each type has its own idle flag, so a user run and a business run can both be requested;
        // the shared lock makes them run one after the other.
        downloadPhotos(0, force, ConstantProvider.downloadPhotoUserStart);
    }

    public static void downloadPhotoBusines(boolean force) {
        downloadPhotos(1, force, ConstantProvider.downloadPhotoBusinessStart);
    }

    /**
     * Works off the photoDownload rows of one type (0 = user uid, 1 = business server id) on a
     * worker thread. idle is true while no run is going; a busy queue starts no second run unless
     * forced (force, or a caller setting idle first). Runs take turns, and each reads the queue
     * afresh, so rows queued during a run are fetched by the next.
     */
    private static void downloadPhotos(final int type, final boolean force, final AtomicBoolean idle) {
        // compareAndSet claims the flag: when idle is true it becomes false and this call runs;
        // when it is false only force goes on. Offline, the call returns and the flag is left as
        // it was.
        if (!ConnectionDetector.isOnline() || (!idle.compareAndSet(true, false) && !force))
            return;
        new Thread() {
            @Override
            public void run() {
                try {
                    synchronized (MainActivity.class) {
                        SharedPreferences pref = ApplicationLoader.applicationContext.getSharedPreferences("TrackerConfiq", 0);
                        DBHelper db = DBHelper.getInstance(ApplicationLoader.getContext());
                        List<String> ids = new ArrayList<>();
                        // All ids are read and the cursor closed before any network call.
                        Cursor cursor = db.getPhotoLoad(type);
                        while (cursor.moveToNext())
                            ids.add(cursor.getString(cursor.getColumnIndex("uid")));
                        cursor.close();
                        for (String id : ids) {
                            String url = ApplicationLoader.getLink() + (type == 0 ? "user/avatar?id=" : "business/avatar?bid=") + id + "&quality=high";
                            // The first download that fails ends the run, and the remaining rows
                            // stay queued for the next one.
                            if (!downloadPhoto(url, id, type, pref, db))
                                break;
                        }
                    }
                } catch (Exception e) {
                    ApplicationLoader.trackException(e);
                } finally {
                    // Reset in finally, so an exception still lets the next call start a run.
                    idle.set(true);
                }
            }
        }.start();
    }

    /**
     * Stores the avatar as HomeActivity does: photo_details, imageMap and, for a user, the
     * "<uid>.nomedia" file. Returns false when the queue should stop (no answer, 401, server error).
     */
    private static boolean downloadPhoto(String url, String id, int type, SharedPreferences pref, DBHelper db) {
        Response response = null;
        try {
            response = request(url, pref);
            if (response.code() == 200) {
                InputStream is = response.body().byteStream();
                // A body that declares gzip encoding is unwrapped before the JSON is read.
                if ("gzip".equals(response.header("Content-Encoding")))
                    is = new GZIPInputStream(is);
                String avatar = new JSONObject(UtilsMethod.convertInputStreamToString(is)).optString("avatarHighRes");
                // An empty avatarHighRes stores no image, but the queue row is still removed.
                if (!avatar.isEmpty()) {
                    Bitmap bitmap = UtilsMethod.StringToBitMap(avatar);
                    // Updates the existing photo_details row for this id or inserts a new one.
                    if (db.IsUserPhotoExist(id))
                        db.updateUserPhoto(id, avatar);
                    else
                        db.insertPhotoDetails(id, avatar, "");
                    Photo photo = new Photo();
                    photo.setAvatarBitMap(bitmap);
                    ContactsLoaderDB.imageMap.put(id, photo);
                    if (type == 0) {
                        UtilsMethod.saveImageToExternalStorage(id, bitmap, 70);
                        // Saved to storage at quality 70, and the flag tells other screens a user
                        // image changed.
                        ConstantProvider.isUserImgChange = true;
                    }
                }
                db.deletePhotoLoad(id, type);
                return true;
            } else if (response.code() == 400) {
                // The server has no photo for this id; keeping the row would only repeat the call.
                db.deletePhotoLoad(id, type);
                return true;
            } else if (response.code() == 401) {
                // The queue stops, since further calls would get the same 401.
                goLogin();
            }
        } catch (Exception e) {
            ApplicationLoader.trackException(e);
        } finally {
            if (response != null)
                response.close();
        }
        // Any other status, or an exception, also stops the queue and keeps the row.
        return false;
    }

    /**
     * GET contact/spam (run off the main thread): the spam counts of numbers, written into the
     * block table and blockMap, which the spam list and the caller-ID views read.
     */
    public static void getSpamCount(String url, SharedPreferences pref) {
        // Uses the same claim-and-release pattern as the photo queue but has no force, so a call
        // made while one runs returns at once.
        if (!ConnectionDetector.isOnline() || !ConstantProvider.getSpamCountStart.compareAndSet(true, false))
            return;
        Response response = null;
        try {
            response = request(url, pref);
            if (response.code() == 200) {
                JSONArray contacts = new JSONObject(response.body().string()).getJSONArray("contacts");
                DBHelper db = DBHelper.getInstance(ApplicationLoader.getContext());
                for (int i = 0; i < contacts.length(); i++) {
                    JSONObject contact = contacts.getJSONObject(i);
                    String phone = contact.optString("phone");
                    long spamCount = contact.optLong("spamCount");
                    // Entries without a phone are skipped.
                    if (phone.isEmpty())
                        continue;
                    // A number not yet in blockMap gets a new BlockData holding only its phone, so
                    // the map ends up with every number the server counted.
                    BlockData blockData = ContactsLoaderDB.blockMap.get(phone);
                    if (blockData == null) {
                        blockData = new BlockData();
                        blockData.setPhone(phone);
                        ContactsLoaderDB.blockMap.put(phone, blockData);
                    }
                    blockData.setSpamCount(spamCount);
                    db.insertAndUpdateSpamCount(phone, spamCount);
                }
            } else if (response.code() == 401) {
                goLogin();
            }
        } catch (Exception e) {
            ApplicationLoader.trackException(e);
        } finally {
            if (response != null)
                response.close();
            // Released in finally, so an error does not block later calls.
            ConstantProvider.getSpamCountStart.set(true);
        }
    }

    /**
     * A GET with the user's headers and 120-second timeouts; the caller must close the response.
     */
    private static Response request(String url, SharedPreferences pref) throws java.io.IOException {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS).build();
        Request request = new Request.Builder().url(url)
                .addHeader("Content-Type", "application/json")
                .addHeader("uid", pref.getString("uid", ""))
                .addHeader("appId", pref.getString("appId", ""))
                .get().build();
        return client.newCall(request).execute();
    }

    private static void goLogin() {
        // These methods run on worker threads, so the login screen is started through the main
        // looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                UtilsMethod.goLoginScreen(ApplicationLoader.getContext());
            }
        });
    }
}
