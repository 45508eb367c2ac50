/*
 * Shows a member's avatar and name over a translucent background, opened through launch with a
 * shared-element transition on the avatar. onCreate reloads the static contact and business caches
 * when they look out of step with the database. It then picks an avatar source: a high-resolution
 * file on external storage first, else the cached low-resolution bitmap. In that second case a
 * background thread fetches the high-resolution image, and makeHttpRequest saves it and swaps it
 * in on the UI thread. The info and chat icons route to other screens, and touching the background
 * closes this one.
 */
package family;

import DataTypes.FetchMemberData;

import adapters.FamilyAdapter;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.pelderen.familylocator.MyAccountActivity;
import com.pelderen.familylocator.R;
import com.pelderen.familylocator.ShowHighResImage;
import com.pelderen.familylocator.UserDetailsActivity;

import velveVik.ContactLoader;
import velveVik.ContactsLoaderDB;
import velveVik.UidDataClass;

import database.DBHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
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

/**
 * The activity is its own touch listener, attached to the root layout, so a tap anywhere on the
 * background is handled by onTouch.
 */
public class ImageViewActivity extends AppCompatActivity implements View.OnTouchListener {

    /**
     * Used as the transition name on both the launching view and the avatar view, which is how the
     * scene transition pairs the two.
     */
    public static final String EXTRA_IMAGE = "DetailActivity:image";
    public static final String EXTRA_NAME = "DetailActivity:name";
    public static final String EXTRA_UID = "DetailActivity:uid";

    DBHelper dbHelper;
    RelativeLayout rootLayout;
    private CircleImageView image;
    private SharedPreferences preferences;
    private Bitmap userImage;
    /**
     * Copied from the "isFlag" extra. When true, the chat icon just finishes this screen instead
     * of opening the home screen.
     */
    private boolean isFlag;
    private String name = "";

    /**
     * The boolean goes under the literal key "isFlag", which onCreate reads back. The uid and name
     * go under the EXTRA_ keys.
     */
    public static void launch(AppCompatActivity activity, View transitionView, String uid, String name, boolean userLoggedIn) {
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                activity, transitionView, EXTRA_IMAGE);
        Intent intent = new Intent(activity, ImageViewActivity.class);
        intent.putExtra(EXTRA_NAME, name);
        intent.putExtra(EXTRA_UID, uid);
        intent.putExtra("isFlag", userLoggedIn);
        ActivityCompat.startActivity(activity, intent, options.toBundle());
    }


    /**
     * Runs a blocking GET, so it must be called off the main thread, as onCreate does with its own
     * Thread. fName is the uid, passed as the name for the saved image.
     */
    private void makeHttpRequest(String strUrl, final String fName) {


        OkHttpClient.Builder mClient = new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS);
        OkHttpClient okClient = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .build();

        // Reads from the preferences field assigned in onCreate, which must run before this
        // method. Both values are sent as request headers.
        String uid = preferences.getString("uid", "");
        String appI = preferences.getString("appId", "");

        Request request = new Request.Builder()
                .url(strUrl)
                .addHeader("Content-Type", "application/json")
                .addHeader("uid", uid)
                .addHeader("appId", appI)
                .get()
                .build();

        // response stays null when execute throws, which routes control to the fallback branch
        // that redisplays the low-resolution bitmap.
        Response response = null;
        try {
            response = okClient.newCall(request).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Only status 200 is parsed. Any other status, or no response, puts userImage back on the
        // view.
        if (response != null && response.code() == 200) {

            try {
                String contEnc = response.header("Content-Encoding");
                String result;

                // The body is decompressed by hand only when the header equals "gzip" exactly.
                // Otherwise the raw stream is read.
                if (contEnc != null && contEnc.equals("gzip")) {
                    InputStream content = new GZIPInputStream(response.body().byteStream());
                    result = UtilsMethod.convertInputStreamToString(content);
                } else {
                    InputStream content = response.body().byteStream();
                    result = UtilsMethod.convertInputStreamToString(content);
                }

                JSONObject jsonObject = new JSONObject(result);
                // getString throws if "avatarHighRes" is absent, and the catch below swallows it,
                // leaving whatever image is already shown. An empty value is skipped the same way.
                String avatarURLStatus = jsonObject.getString("avatarHighRes");
                if (avatarURLStatus != null && !avatarURLStatus.isEmpty()) {
                    final Bitmap bitmap = UtilsMethod.StringToBitMap(avatarURLStatus);
                    if (bitmap != null) {

                        // The bitmap is written to external storage at quality 70 before it is
                        // shown.
                        UtilsMethod.saveImageToExternalStorage(fName, bitmap, 70);
                        // Views may only be changed on the UI thread, while this code runs on the
                        // download thread, so the update is posted.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                image.setImageBitmap(bitmap);
                            }
                        });

                    }

                }
            } catch (Exception ex) {
                ApplicationLoader.trackException(ex);
                ex.printStackTrace();
            }

        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    image.setImageBitmap(userImage);
                }
            });
        }

        // Closed on every path where a response exists, including the non-200 branch, to release
        // the connection.
        if (response != null)
            response.close();


    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_imageview);

        dbHelper = DBHelper.getInstance(this);

        preferences = ApplicationLoader.applicationContext.getSharedPreferences("TrackerConfiq", Context.MODE_PRIVATE);

        // The caches are static maps that can drift from the database. A count mismatch on either
        // table triggers a reload; for example, 5 user rows against 4 map entries forces loadFrmDB
        // and loadUserDataMap.
        if (dbHelper.getUserDetailsCount() != ContactsLoaderDB.userDetailsMap.size() || dbHelper.getUserPhoneCount() != ContactsLoaderDB.phoneMap.size()) {
            ContactLoader.loadFrmDB(ImageViewActivity.this);
            ContactLoader.loadUserDataMap();
        }
        // If any one of these five lookup collections is empty, callDataForList refills them.
        if (ConstantProvider.addressMap.isEmpty()
                || ConstantProvider.bussinessMap.isEmpty() || ConstantProvider.arrBuss.isEmpty()
                || ConstantProvider.categoryMap.isEmpty() || ConstantProvider.subCategoryMap.isEmpty()) {
            ContactLoader.callDataForList();
        }

        rootLayout = (RelativeLayout) findViewById(R.id.rl);
        // Drawable alpha runs from 0 to 255, so 200 leaves the background about 78% opaque and the
        // previous screen shows through.
        rootLayout.getBackground().setAlpha(200);
        rootLayout.setOnTouchListener(this);

        final TextView tvName = (TextView) findViewById(R.id.tv_name);
        image = (CircleImageView) findViewById(R.id.profilefile);

        // Must equal the name given to makeSceneTransitionAnimation in launch, or the avatar will
        // not animate from the launching view.
        ViewCompat.setTransitionName(image, EXTRA_IMAGE);
        name = getIntent().getStringExtra(EXTRA_NAME);

        isFlag = getIntent().getBooleanExtra("isFlag", false);
        final String uid = getIntent().getStringExtra(EXTRA_UID);

        tvName.setText(name);

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The high-resolution viewer opens only once the file for this uid exists. Before
                // that, a tap on the avatar does nothing.
                String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Vind/File/BusinessPhotos";

                if (new File(rootPath + "/" + uid + ".nomedia").exists()) {

                    ShowHighResImage.launch(ImageViewActivity.this, image, uid, ImageViewActivity.this.name, false, "");

                }
            }
        });
        ImageView info = (ImageView) findViewById(R.id.info);
        ImageView chat = (ImageView) findViewById(R.id.chat);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (uid != null && !uid.isEmpty()) {
                    // The signed-in user's own uid opens MyAccountActivity. Any other uid needs a
                    // uidMap entry with a nonzero phoneId, otherwise the tap does nothing.
                    if (uid.compareTo(preferences.getString("uid", "")) != 0) {
                        if (ContactsLoaderDB.uidMap.containsKey(uid)) {
                            UidDataClass data = ContactsLoaderDB.uidMap.get(uid);
                            if (data.getPhoneId() != 0) {
                                String phoneId = String.valueOf(data.getPhoneId());

                                int userId = 0;
                                String phoneNumber = "";
                                // If phoneMap has no entry for the phoneId, the details screen
                                // still opens, with userId 0 and an empty phone number.
                                if (ContactsLoaderDB.phoneMap.containsKey(String.valueOf(phoneId))) {
                                    userId = ContactsLoaderDB.phoneMap.get(String.valueOf(phoneId)).getUserId();
                                    phoneNumber = ContactsLoaderDB.phoneMap.get(String.valueOf(phoneId)).getPhone();
                                }
                                Intent intent = new Intent(ImageViewActivity.this, UserDetailsActivity.class);
                                intent.putExtra("userId", userId);
                                intent.putExtra("phoneId", phoneId);
                                intent.putExtra("phoneNumberApi", phoneNumber);
                                intent.putExtra("uid", uid);
                                startActivity(intent);
                            }
                        }
                    } else {
                        Intent intent = new Intent(ImageViewActivity.this, MyAccountActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });
        chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A true flag means the caller is already the right screen, so finishing returns
                // there.
                if (isFlag) {
                    finish();
                } else {
                    // This relies on the static member that FamilyAdapter holds. If it is null,
                    // the tap does nothing.
                    if (FamilyAdapter.tempMember != null) {
                        FetchMemberData data = FamilyAdapter.tempMember;
                        Intent intent = new Intent(ImageViewActivity.this, UserHomeScreen.class);
                        intent.putExtra("uid", data.getUid());
                        intent.putExtra("name", data.getName());
                        intent.putExtra("movingType", data.getMovingType());

                        // When location sharing is off, the address becomes the "paused" string
                        // and locationPause is set. When it is on, a null or empty location name
                        // is sent as "".
                        if (data.isCircleOn()) {
                            String loc_name = "";
                            if (data.getLocationName() != null && !data.getLocationName().isEmpty()) {
                                loc_name = data.getLocationName();
                            }
                            intent.putExtra("address", loc_name);
                        } else {
                            intent.putExtra("address", getString(R.string.locationPaused));
                            intent.putExtra("locationPause", true);
                        }
                        intent.putExtra("colorcode", data.getColorCode());
                        intent.putExtra("latitude", data.getLastLatitude());
                        intent.putExtra("longitude", data.getLastLongitude());
                        intent.putExtra("lastTime", data.getLocUpdateTime());
                        startActivity(intent);
                    }


                }
            }
        });
        // Avatar priority is: the saved high-resolution file, then the cached bitmap plus a
        // download, then a built-in drawable. A null or empty uid shows nothing.
        if (uid != null && !uid.isEmpty()) {
            if (ContactsLoaderDB.imageMap.containsKey(uid)) {
                userImage = ContactsLoaderDB.imageMap.get(uid).getAvatarBitMap();
            }

            String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Vind/File/BusinessPhotos";

            if (new File(rootPath + "/" + uid + ".nomedia").exists()) {
                try {
                    // Glide's disk and memory caches are skipped so a file rewritten by a later
                    // download is read fresh rather than from a stale cache.
                    Glide.with(this)
                            .load("file://" + rootPath + "/" + uid + ".nomedia")
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true)
                            .into(image);
                } catch (Exception ex) {
                    Log.d("Excep", ex.getMessage());
                }
            } else if (userImage != null) {
                image.setImageBitmap(userImage);
                // On API 23 and later, writing to external storage needs a runtime grant. Without
                // it the request is raised with code 100 and onCreate returns, so no download
                // starts and the low-resolution image stays.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                100);
                        return;
                    }
                }

                // For uid "abc" the path appended to getLink() is
                // "user/avatar?id=abc&quality=high".
                final String url = ApplicationLoader.getLink() + "user/avatar?id=" + uid + "&quality=high";

                // The download runs on a plain thread because makeHttpRequest blocks on network
                // I/O. Its result reaches the view through runOnUiThread.
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        makeHttpRequest(url, uid);
                    }
                };
                thread.start();

            } else {
                try {
                    // With no file and no cached bitmap, a fixed drawable resource is loaded, and
                    // any load error is only logged.
                    Glide.with(this)
                            .load("drawable://2131231023")
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(image);
                } catch (Exception ex) {
                    Log.d("Excep", ex.getMessage());
                }
            }
        }


    }

    /**
     * Any touch on the background acts like Back. Returning false leaves the event unconsumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        onBackPressed();
        return false;
    }
}
