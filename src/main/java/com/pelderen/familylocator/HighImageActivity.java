/*
 * Shows every image held in ConstantProvider.bitmapMap in a full-screen pager and starts on the
 * one whose md5 was passed in the intent. In onCreate, any image without a high-resolution string
 * or local file gets its own background thread that downloads it, saves the file, updates the
 * cached entry and the database, and then calls TrackerService.refreshHighImage. The activity
 * binds to TrackerService on each resume and registers itself as the service's high-image
 * callback; refreshHighImage then redraws the pager on the UI thread. imageDownloadSet is shared
 * static state holding the file paths whose download is still pending. changeHeder slides the
 * toolbar and footer in or out, and changeZomm turns paging off while an image is zoomed.
 */
package com.pelderen.familylocator;

import DataTypes.FetchImage;

import Interfaces.CallbacksForHigh;

import adapters.FullScreenImageAdapter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import database.DBHelper;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

import services.TrackerService;

import utils.ApplicationLoader;
import utils.ConnectionDetector;
import utils.ConstantProvider;
import utils.CustomViewPager;
import utils.DepthPageTransformer;
import utils.UtilsFunctions;
import utils.UtilsMethod;

public class HighImageActivity extends AppCompatActivity implements CallbacksForHigh, Animation.AnimationListener {

    private Toolbar toolbar;

    /**
     * Used as the distance in pixels the toolbar slides up when hidden; onCreate sets it to 200.
     */
    private int toolbarHeight;

    private RelativeLayout footer;

    private CustomViewPager viewPager;
    private FullScreenImageAdapter adapter;

    /**
     * Index of the image being shown. onCreate sets it from the md5 extra, and each page selection
     * updates it.
     */
    private int filePosition = 0;

    /**
     * Synchronized because worker threads remove paths while the UI thread adds them. A path is
     * added before its download thread starts and is removed only after the image has been saved.
     */
    public static Set<String> imageDownloadSet = Collections.synchronizedSet(new HashSet<String>());

    private TrackerService trackerService;
    /**
     * True from onServiceConnected until a disconnect or onDestroy. trackerService is usable only
     * while this is true.
     */
    private boolean bound = false;
    /**
     * Records that some bindService call succeeded, so onDestroy knows to unbind even if the
     * connection never completed.
     */
    private boolean bindRequested = false;
    private SharedPreferences preferences;

    private HighImageActivity highImageActivity = null;

    private void doBindService() {
        Intent intent = new Intent(getApplicationContext(), TrackerService.class);
        // The result is ORed with the old value so a later failed call in onResume does not clear
        // an earlier successful bind request.
        bindRequested = getApplicationContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE) || bindRequested;
    }

    /**
     * Runs on a worker thread, because the HTTP call below blocks. The uid and appId headers come
     * from preferences and are empty strings when unset.
     */
    private void getLowAvatarBusiness(final String url, final String fpath, final String md5, final int bid, final int lid, SharedPreferences preferences) {

        // Returns without doing anything when the device is offline.
        if (ConnectionDetector.isOnline()) {

            OkHttpClient.Builder builder = new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS);
            // Connect, write and read timeouts are each 120 seconds.
            final OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();

            Request request;

            request = new Request.Builder()
                    .url(url)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("uid", preferences.getString("uid", ""))
                    .addHeader("appId", preferences.getString("appId", ""))
                    .get()
                    .build();

            Response response = null;
            // An IOException leaves response null, so neither branch below runs and nothing is
            // closed.
            try {
                response = client.newCall(request).execute();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (response != null && response.code() == 200) {

                try {

                    String responseStrEncode;

                    // The body is unzipped only when the server marks it as gzip; any other
                    // encoding, or none, is read as is.
                    if (response.header("Content-Encoding") != null && response.header("Content-Encoding").equals("gzip")) {
                        responseStrEncode = UtilsMethod.convertInputStreamToString(new GZIPInputStream(response.body().byteStream()));
                    } else {
                        responseStrEncode = UtilsMethod.convertInputStreamToString(response.body().byteStream());
                    }

                    DBHelper dbHelper = DBHelper.getInstance(ApplicationLoader.getContext());

                    // getString throws if the key is missing. The catch below logs that, and the
                    // path stays in imageDownloadSet.
                    String avatarlow = new JSONObject(responseStrEncode).getString("avatarHighRes");

                    if (avatarlow != null && !avatarlow.isEmpty()) {
                        // The image string is turned into a bitmap and saved under just the
                        // file-name part of fpath; for example, a path ending in abc.jpg is saved
                        // as abc.jpg.
                        Bitmap btmp = UtilsFunctions.StringToBitMap(avatarlow);
                        String fileName = new File(fpath).getName();
                        UtilsMethod.saveBusinessLocaImage(fileName, btmp);


                        // The cached entry, which the pager adapter shares, is updated so a redraw
                        // shows the high-resolution image.
                        if (ConstantProvider.bitmapMap.containsKey(md5)) {
                            ConstantProvider.bitmapMap.get(md5).setStrImgHigh(avatarlow);

                        }

                        imageDownloadSet.remove(fpath);

                        // The database copy is updated so the image does not have to be downloaded
                        // again when the screen is next opened.
                        dbHelper.updateBusinessPhotosTableHigh(lid, bid, md5, avatarlow);

                        // The activity registers itself with the service as its high-image
                        // callback when the service connects.
                        TrackerService.refreshHighImage();

                    }
                } catch (Exception e) {
                    ApplicationLoader.trackException(e);
                    e.printStackTrace();

                }

            } else if (response != null && response.code() == 401) {

                // A 401 response sends the user to the login screen; this is posted to the UI
                // thread because this method runs on a worker thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        UtilsMethod.goLoginScreen(HighImageActivity.this);

                    }
                });

            }

            //close response
            if (response != null) {
                // The response is closed for every status code to release the connection.
                response.close();
            }

        }

    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void changeHeder(Boolean show) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int height = displayMetrics.heightPixels;
        if (show) {

            toolbar.animate()
                    .translationY(-toolbarHeight)
                    .setInterpolator(new AccelerateInterpolator(2))
                    .start();

            footer.animate()
                    .translationY(height + 50)
                    .setInterpolator(new AccelerateInterpolator(2))
                    .start();


        } else {
            toolbar.animate()
                    .translationY(0)
                    .setInterpolator(new DecelerateInterpolator(2))
                    .start();

            footer.animate()
                    .translationY(0)
                    .setInterpolator(new DecelerateInterpolator(2))
                    .start();

        }

    }

    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public void changeZomm(Boolean show) {


        if (show) {

            viewPager.setPagingEnabled(false);
        } else {
            viewPager.setPagingEnabled(true);
        }


    }

    /**
     * Returns the field set in onCreate, or creates one under a class lock if the field is null.
     */
    public HighImageActivity getInstance() {

        if (highImageActivity == null) {
            synchronized (HighImageActivity.class) {
                if (highImageActivity == null) {

                    highImageActivity = new HighImageActivity();
                }
            }
        }
        return highImageActivity;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        setContentView(R.layout.activity_high_image);

        toolbar = (Toolbar) findViewById(R.id.toolbar_transparent);
        setSupportActionBar(toolbar);


        toolbar.setNavigationIcon(R.drawable.back_btn);


        // Cleared again in onDestroy.
        highImageActivity = this;

        toolbarHeight = 200;
        viewPager = (CustomViewPager) findViewById(R.id.pager);
        viewPager.setPageTransformer(true, new DepthPageTransformer());

        footer = (RelativeLayout) findViewById(R.id.footer);



        // These preferences supply the uid and appId headers for the downloads.
        preferences = ApplicationLoader.applicationContext.getSharedPreferences("TrackerConfiq", Context.MODE_PRIVATE);


        // getting intent data

        final String md5;
        final String imgBusinessId;
        final String bussLocId;
        final int imageBusiness1;
        final int imageBusiness2;


        Intent i = getIntent();

        // The integer extras default to 0 when absent. The two server ids are strings and are null
        // when absent.
        md5 = i.getStringExtra("md5");

        imgBusinessId = i.getStringExtra("bussServerId");
        bussLocId = i.getStringExtra("bussLocServerId");

        imageBusiness1 = i.getIntExtra("bussId", 0);

        imageBusiness2 = i.getIntExtra("bussLocId", 0);

        int tempIndex = 0;

        // The map's iteration order is also the pager's page order, so tempIndex counts entries to
        // turn a matching md5 into a page index. For example, a match on the third entry gives
        // filePosition 2.
        for (Map.Entry<String, FetchImage> entry : ConstantProvider.bitmapMap.entrySet()) {
            final FetchImage fetchImage = entry.getValue();
            // A download is started when the high-resolution string is null or empty, or when the
            // image file is missing from disk.
            if (fetchImage.getStrImgHigh() == null || fetchImage.getStrImgHigh().isEmpty() || !new File(fetchImage.getPath()).exists()) {

                // A missing server-id extra is concatenated as the text null.
                final String imageUrl = ApplicationLoader.getLink() + "business/avatar?pid=" + fetchImage.getMd5()
                        + "&lid=" + bussLocId
                        + "&bid=" + imgBusinessId
                        + "&quality=high";


                // The path is added before the thread starts, so it is marked as pending before
                // the worker can finish and remove it.
                imageDownloadSet.add(fetchImage.getPath());
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {


                        getLowAvatarBusiness(imageUrl, fetchImage.getPath(), fetchImage.getMd5(), imageBusiness1, imageBusiness2, preferences);
                    }
                };

                // One thread is started for each image that needs downloading.
                Thread thread = new Thread(runnable);
                thread.start();


            }
            // If md5 is null or matches nothing, filePosition stays 0 and the first image is
            // shown.
            if (md5 != null &&
                    fetchImage.getMd5().compareTo(md5) == 0) {
                filePosition = tempIndex;
            }

            tempIndex++;

        }
        Map<String, FetchImage> fetchImages = ConstantProvider.bitmapMap;

        // The adapter receives the shared map itself, so entry updates from the download threads
        // appear after notifyDataSetChanged.
        adapter = new FullScreenImageAdapter(HighImageActivity.this,
                fetchImages);

        viewPager.setAdapter(adapter);

        // displaying selected image first
        viewPager.setCurrentItem(filePosition);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


                // The title shows the 1-based page over the map size; for example, position 0 with
                // 5 images gives 1 of 5.
                toolbar.setTitle((position + 1) + " " + getString(R.string.of) + " " + ConstantProvider.bitmapMap.values().size());

            }

            @Override
            public void onPageSelected(int position) {
                filePosition = position;

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any menu items.
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        highImageActivity = null;

        // Unbinds whenever a bind was requested, even if the connection never completed. The
        // service callback is cleared so it no longer points at this screen.
        if (bound && trackerService != null) {
            // The callback is cleared only while connected, because trackerService is null
            // otherwise.
            trackerService.setCallbacksHighImage(null);
        }
        if (bindRequested) {
            getApplicationContext().unbindService(serviceConnection);
            bindRequested = false;
        }
        bound = false;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {

            try {
                finish();
            } catch (ActivityNotFoundException e) {
                Log.i("exception45", e.getMessage());
            }


            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Called on every resume; see doBindService for how repeated results are combined.
        doBindService();
    }




    @Override
    public void refreshHighImage() {

        // This may be called from a non-UI thread, so the redraw is posted to the UI thread;
        // adapter is null until onCreate has set it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

            }
        });

    }


    private final ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            try {
                // bound is set and this activity is registered as the service's high-image
                // callback, so service refreshes reach refreshHighImage.
                trackerService = ((TrackerService.LocalBinder) service).getService();
                bound = true;
                trackerService.setCallbacksHighImage(HighImageActivity.this);


            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // bindRequested is left as it is, so onDestroy still unbinds.
            trackerService = null;
            bound = false;
        }
    };

}
