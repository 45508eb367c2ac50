/*
 * Shows one person's or place's photo full screen, opened from another screen with a
 * shared-element transition on the view named "image". The static launch method checks storage
 * permission and passes the id, title, source flag and photo reference as intent extras, which
 * onCreate reads back. A Google place photo is loaded from a built URL with Glide and cannot be
 * shared. Any other photo is read from the local image folder by chatId, and for the signed-in
 * user's own id a missing high-resolution avatar is first fetched on a background thread by
 * makeHttpRequest. The toolbar share button re-reads the stored bitmap and hands it to shareImage.
 */
package com.pelderen.familylocator;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import velveVik.ContactLoader;
import velveVik.ContactsLoaderDB;

import database.DBHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

import utils.ApplicationLoader;
import utils.ConstantProvider;
import utils.UtilsMethod;

public class ShowHighResImage extends AppCompatActivity {
    private SharedPreferences preferences;
    private ImageView image;
    /**
     * Empty until onCreate copies the "chatId" extra; the share click and callImageUserMethod both
     * look the stored bitmap up by this value.
     */
    private String chatId = "";
    private ShowHighResImage showHighResImage = null;
    /**
     * Share button inside the toolbar; it is made unclickable while a share is in progress.
     */
    private FrameLayout fl_share;

    /**
     * Leaves the image view unchanged when no bitmap is stored for chatId, so the screen stays
     * empty until makeHttpRequest sets one.
     */
    private void callImageUserMethod(){
        final Bitmap mBit = UtilsMethod.getImageFromFloder(chatId);
        if(mBit != null){
            image.setImageBitmap(mBit);
        }
    }

    /**
     * On API 23 and above without write permission, this only requests the permission and starts
     * nothing, so the caller has to call launch again once it is granted.
     */
    public static void launch(AppCompatActivity activity, View transitionView, String chatId, String title, boolean isGooglePlusImage, String photoReference) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
        } else {
            // The shared name "image" must match the name given to the image view in onCreate, or
            // the transition has no target.
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity,
                    transitionView,   // The view which starts the transition
                    "image"    // The transitionName of the view we’re transitioning to
            );
            Intent intent = new Intent(activity, ShowHighResImage.class);

            // These four keys are the ones onCreate reads, so a renamed key must change in both
            // places.
            intent.putExtra("chatId", chatId);
            intent.putExtra("displayName", title);
            intent.putExtra("isGoogle", isGooglePlusImage);
            intent.putExtra("imageRef", photoReference);
            ActivityCompat.startActivity(activity, intent, options.toBundle());
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= 21) {
            View decorView = getWindow().getDecorView();
            // Lets the layout draw behind the status bar on API 21 and above; it is set before
            // setContentView.
            int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(option);
        }
        setContentView(R.layout.activity_show_high_res_image);

        Toolbar toolbar = findViewById(R.id.toolbar_transparent);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.back_btn);

        fl_share = (FrameLayout) toolbar.findViewById(R.id.fl_share);

        DBHelper dbHelper = DBHelper.getInstance(this);

        // Reloads the contact caches whenever their sizes differ from the database row counts for
        // user details or phones.
        if(dbHelper.getUserDetailsCount() != ContactsLoaderDB.userDetailsMap.size() || dbHelper.getUserPhoneCount() != ContactsLoaderDB.phoneMap.size()){
            ContactLoader.loadFrmDB(this);
            ContactLoader.loadUserDataMap();
        }

        // Reloads the list data if any one of the five shared collections is empty.
        if(ConstantProvider.addressMap.isEmpty() || ConstantProvider.bussinessMap.isEmpty()|| ConstantProvider.arrBuss.isEmpty() || ConstantProvider.categoryMap.isEmpty() || ConstantProvider.subCategoryMap.isEmpty()){
            ContactLoader.callDataForList();
        }
        // These preferences supply the uid and appId used for the own-avatar check and for the
        // request headers.
        preferences = ApplicationLoader.applicationContext
                .getSharedPreferences("TrackerConfiq", 0);

        image = findViewById(R.id.image);

        ViewCompat.setTransitionName(image, "image");

        String title = getIntent().getStringExtra("displayName");
        // The value is dereferenced further down, so launch has to supply it.
        chatId = getIntent().getStringExtra("chatId");
        String photoReference = getIntent().getStringExtra("imageRef");
        boolean isGoogle = getIntent().getBooleanExtra("isGoogle", false);
        // For a place photo the share button is hidden, and Glide caches every decoded size on
        // disk.
        if (isGoogle) {
            fl_share.setVisibility(View.GONE);
            String baseUrl = ApplicationLoader.getGoogleLink() + "maps/api/place/photo?";
            String maxHeight = "maxheight=720";
            String maxWidth = "maxwidth=720";
            String sensor = "sensor=true";
            String key = "key=" + "YOUR_GOOGLE_API_KEY";
            String photo = "photoreference=" + photoReference;
            String mUrl = baseUrl + "&" + key + "&" + sensor + "&" + maxWidth + "&" + maxHeight + "&" + photo;
            Glide.with(this).load(mUrl).fitCenter().diskCacheStrategy(DiskCacheStrategy.ALL).into(image);
        } else {

            // Runs only when the shown id equals the stored uid, so the download applies to the
            // user's own avatar and nobody else's.
            if (chatId.compareTo(preferences.getString("uid", "")) == 0) {
                File sd = Environment.getExternalStorageDirectory();
                // Cached avatar path, for example "<external
                // storage>/Vind/File/BusinessPhotos/<uid>.nomedia".
                final File dest = new File(sd.getAbsolutePath() + "/" + "Vind/File/BusinessPhotos" + "/" + preferences.getString("uid", "") + ".nomedia");

                // Download the own high resolution avatar when it is not cached yet
                if (!dest.exists()) {
                    final String avatarUrl = ApplicationLoader.getLink() + "user/avatar?id=" + preferences.getString("uid", "") + "&quality=high";
                    // OkHttp's execute blocks, so the request runs off the main thread and posts
                    // its result back through runOnUiThread.
                    Thread thread = new Thread() {
                        public void run() {
                            makeHttpRequest(avatarUrl, preferences.getString("uid", ""));
                        }
                    };
                    thread.start();
                }
            }

            // Shows whatever copy is already stored; a download started above replaces it when it
            // finishes.
            callImageUserMethod();
            fl_share.setVisibility(View.VISIBLE);
        }
        setTitle(title);

        fl_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled so repeated taps can't open several share choosers. It is enabled again
                // when there is no bitmap to share, once the chooser has started, or when sharing fails.
                fl_share.setClickable(false);
                // Reads the folder again on each tap, so an avatar that was downloaded after the
                // screen opened is the one that gets shared.
                Bitmap mBit = UtilsMethod.getImageFromFloder(chatId);
                if(mBit != null){
                    shareImage(mBit, chatId);
                }else{
                    Toast.makeText(ShowHighResImage.this, getString(R.string.cantShare), Toast.LENGTH_SHORT).show();
                    fl_share.setClickable(true);
                }

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_plane, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the drawables under the root view homeMain when the activity goes away.
        ApplicationLoader.unbindDrawables(findViewById(R.id.homeMain));
        showHighResImage = null;
    }

    /**
     * Blocking GET with 120-second connect, write and read timeouts, sending uid and appId as
     * headers; it must be called off the main thread.
     */
    private void makeHttpRequest(String url, String usersName) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder = builder.connectTimeout(120, TimeUnit.SECONDS);
        OkHttpClient mClient = new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS).build();

        Request request = new Request.Builder()
                .url(url)
                .addHeader("Content-Type", "application/json")
                .addHeader("uid", preferences.getString("uid", ""))
                .addHeader("appId", preferences.getString("appId", ""))
                .get()
                .build();

        // Stays null when the request fails
        Response mResult = null;

        try {
            // On an IOException the response stays null and nothing further happens.
            mResult = mClient.newCall(request).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        String json = "";
        // Only a 200 response is parsed; for any other code the response is only closed.
        if (mResult != null && mResult.code() == 200) {


            try {
                InputStream responseStream = null;
                String responseEncoding = mResult.header("Content-Encoding");
                // Wraps the body in a GZIPInputStream when the server reports gzip in the
                // Content-Encoding header.
                if (responseEncoding != null && responseEncoding.equals("gzip")) {
                    responseStream = new GZIPInputStream(mResult.body().byteStream());
                } else {
                    responseStream = mResult.body().byteStream();
                }
                json = UtilsMethod.convertInputStreamToString(responseStream);
                JSONObject mJson = new JSONObject(json);

                // getString throws a JSONException if the key is absent; the catch below records
                // it and no image is shown.
                String test = mJson.getString("avatarHighRes");


                if ((test != null) && (!test.isEmpty())) {
                    final Bitmap avatarBmp = UtilsMethod.StringToBitMap(test);
                    //Storing an image using JPEG compression of value 70
                    UtilsMethod.saveImageToExternalStorage(usersName, avatarBmp, 70);
                    // The image view may only be changed on the UI thread.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            image.setImageBitmap(avatarBmp);

                        }
                    });
                }


            } catch (Exception ex) {
                ApplicationLoader.trackException(ex);
                ex.printStackTrace();
            }
        }
        // Closing here releases the connection after both successful and non-200 responses.
        if (mResult != null) {
            mResult.close();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home goes back through onBackPressed, so the shared-element transition plays in reverse.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                try {
                    onBackPressed();
                } catch (ActivityNotFoundException e) {
                    Log.i("exception", e.getMessage());
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Writes the bitmap as a quality-100 JPEG to name+".nomedia" in the photo folder, registers
     * the file with MediaStore, then opens a chooser with the file Uri and a recommendation text.
     */
    private void shareImage(Bitmap bitmap, String name) {
        Toast.makeText(this, getString(R.string.openSharePopup), Toast.LENGTH_SHORT).show();
        File dest= null;
        String sdPath = "";
        sdPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Vind/File/BusinessPhotos";

        FileOutputStream out = null;
        try {
            dest = new File(sdPath, name + ".nomedia");
            // Overwrites any file already stored under this name in the folder.
            out = new FileOutputStream(dest);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            String url = MediaStore.Images.Media.insertImage(getContentResolver(), dest.getAbsolutePath(), dest.getName(), dest.getName());
            Uri sharedUri = Uri.fromFile(dest);
            try {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.addCategory(Intent.CATEGORY_DEFAULT);
                share.setType("image/*");
                share.putExtra(Intent.EXTRA_TEXT, "\n" + "Let me recommend you this application" + "\n\n" + "https://play.google.com/store/apps/details?id=" + getPackageName() + "\n\n");
                share.putExtra(Intent.EXTRA_STREAM, sharedUri);
                share.putExtra(Intent.EXTRA_SUBJECT, dest.toString());
                startActivity(Intent.createChooser(share, "Share via"));
                // Clickable again as soon as the chooser has been started.
                fl_share.setClickable(true);
            } catch (Exception ex) {
                ApplicationLoader.trackException(ex);
                System.out.println("showHighResHigh Exception :: " + ex.getMessage());
                fl_share.setClickable(true);
            }

        } catch (Exception e) {
            ApplicationLoader.trackException(e);
            System.out.println("showHighResHigh Exception :: " + e.getMessage());
            fl_share.setClickable(true);
        }


    }

    /**
     * Creates a ShowHighResImage with new on the first call and returns the same object
     * afterwards, until onDestroy clears the field.
     */
    public ShowHighResImage getInstance(){
        if(showHighResImage == null){
            synchronized (ShowHighResImage.class){
                if(showHighResImage == null){
                    showHighResImage = new ShowHighResImage();
                }
            }
        }
        return showHighResImage;
    }
}
