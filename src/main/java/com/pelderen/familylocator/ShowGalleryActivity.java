/*
 * Lets a user view and add photos for one business location in a grid capped at ten images. Each
 * image is held in the shared ConstantProvider.bitmapMap, keyed by its MD5. onCreate fills that
 * map from the local photo table when the map is empty and ConstantProvider.isImageDataLoad is
 * set, then binds it to the grid. The add button offers gallery or camera, asking for runtime
 * permissions first on API 23 and up; both sources go through CropImageFram, whose bitmap
 * onActivityResult reads from ConstantProvider.mImage and hands to setimage. setimage saves,
 * hashes and adds the photo, and when online with a stored uid it starts UpdateImageApi, which
 * posts it as JSON and records it in the local database on an HTTP 200 reply.
 */
package com.pelderen.familylocator;

import DataTypes.FetchDataBusiness;
import DataTypes.FetchDataBussPhotos;
import DataTypes.FetchImage;

import adapters.ImageAdapter;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import velveVik.ContactLoader;
import velveVik.ContactsLoaderDB;

import crop.CropImageFram;

import database.DBHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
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

public class ShowGalleryActivity extends AppCompatActivity {
    private GridView gridView;
    private TextView done;
    /**
     * Recreated and set on the grid again each time setimage adds a photo, so the grid reflects
     * the map after the addition.
     */
    private ImageAdapter adapter;
    /**
     * Request code for the combined camera and storage permission request;
     * onRequestPermissionsResult matches it to start the camera.
     */
    private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
    /**
     * Request code for the storage-only permission request made from the Gallery menu item;
     * onRequestPermissionsResult matches it to open the gallery.
     */
    private final int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 102;
    /**
     * Result code for captureImage; onActivityResult copies fileUri into ConstantProvider.imageUri
     * before starting the cropper.
     */
    static final private int CAMERA_REQUEST_CODE = 133;
    /**
     * Read for "locationImageCount" and "uid"; the counter is written back through
     * ApplicationLoader.editSharedInt rather than through this object.
     */
    private SharedPreferences preferences;
    /**
     * Local ids taken from the launching intent, 0 when the extra is absent; used for the photo
     * table query, the photo name and the upload.
     */
    private int busId, busLocId;
    /**
     * Server ids from the intent, null when the extra is missing; sent as "bid" and "lid" in the
     * upload body, and businessServerId also starts each new photo name.
     */
    private String businessServerId, busLocServerId;
    /**
     * Index into bussDetails.arrBussAddrs that receives the photo record after a successful
     * upload.
     */
    private int address_position;
    /**
     * Set from ConstantProvider.bussData only when that is non-null; if it stays null, the
     * post-upload append in updateImage is skipped.
     */
    private FetchDataBusiness bussDetails;

    /**********  File Path *************/
    private static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
    /**
     * Request codes dispatched by the switch in onActivityResult; Java rejects duplicate case
     * labels, so they must differ from each other and from CAMERA_REQUEST_CODE.
     */
    private static final int REQUEST_CODE_GALLERY = 1;
    private static final int REQUEST_CODE_TAKE_PICTURE = 2;
    private static final int REQUEST_CODE_CROP_IMAGE = 3;
    /**
     * Created and shown by UpdateImageApi.onPreExecute and dismissed in onPostExecute; each upload
     * replaces the reference with a new dialog.
     */
    private ProgressDialog pDialog;

    /**
     * Camera output target; saved in onSaveInstanceState and restored in onCreate so it survives
     * the activity being recreated while the camera app is in front.
     */
    private Uri fileUri = null;

    /**
     * Returns true only on API 23 and up when the permission is already granted; below M it
     * returns false and adds nothing. When the permission is not granted, it is appended to
     * permissionsList, and false is returned whether or not a rationale should be shown, because
     * both paths leave isGrant false. Example: camera granted and storage denied gives a list
     * holding only storage, with false returned for storage and true for camera.
     */
    private boolean addPermission(List<String> permissionsList, String permission) {
        Boolean isGrant = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(permission);
                // Check for Rationale Option
                if (!shouldShowRequestPermissionRationale(permission))
                    return isGrant;
            } else
                isGrant = true;
        }
        return isGrant;
    }

    /**
     * Asks the camera app to write the full-size image to a Uri from
     * UtilsMethod.getOutputMediaFileUri. That Uri is kept in fileUri so the CAMERA_REQUEST_CODE
     * result can pass it to the cropper.
     */
    private void captureImage() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        fileUri = UtilsMethod.getOutputMediaFileUri(this);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

        startActivityForResult(intent, CAMERA_REQUEST_CODE);
    }

    private void openGallery() {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(intent, REQUEST_CODE_GALLERY);
        } catch (ActivityNotFoundException ex) {
            Log.i("exception35", ex.getMessage());
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_gallery_activity);
        // Restores the camera target before anything else, so a CAMERA_REQUEST_CODE result that
        // arrives after recreation still finds fileUri.
        if (savedInstanceState != null) {
            fileUri = savedInstanceState.getParcelable("fileUri");
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_transparent);
        // On Lollipop and later, the layout is laid out stable and full-screen, so content extends
        // behind the status bar under the transparent toolbar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        toolbar.setVisibility(View.VISIBLE);
        toolbar.setNavigationIcon(R.drawable.back_btn);
        toolbar.setTitle(this.getString(R.string.addImages));
        setSupportActionBar(toolbar);

        DBHelper dbHelper = DBHelper.getInstance(this);
        // Reloads the contact maps when the row counts in the database differ from the sizes of
        // the static ContactsLoaderDB maps, for example when those maps start empty in a new
        // process.
        if (dbHelper.getUserDetailsCount() != ContactsLoaderDB.userDetailsMap.size() || dbHelper.getUserPhoneCount() != ContactsLoaderDB.phoneMap.size()) {
            ContactLoader.loadFrmDB(this);
            ContactLoader.loadUserDataMap();
        }

        // Refills the shared lists if any one of the five is empty, so the adapter and upload code
        // find their data.
        if (ConstantProvider.addressMap.isEmpty() || ConstantProvider.bussinessMap.isEmpty() || ConstantProvider.arrBuss.isEmpty()
                || ConstantProvider.categoryMap.isEmpty() || ConstantProvider.subCategoryMap.isEmpty()) {
            ContactLoader.callDataForList();
        }
        gridView = (GridView) findViewById(R.id.gridview);
        done = (TextView) toolbar.findViewById(R.id.done);
        Intent intent = getIntent();
        // Integer extras fall back to 0 and string extras to null when the caller did not supply
        // them.
        busLocId = intent.getIntExtra("busLocId", 0);
        busId = intent.getIntExtra("busId", 0);
        businessServerId = intent.getStringExtra("busServerId");
        busLocServerId = intent.getStringExtra("busLocationServerId");
        address_position = intent.getIntExtra("address_position", 0);

        if (ConstantProvider.bussData != null) {
            bussDetails = ConstantProvider.bussData;
        }

        // The map is rebuilt from the photo table only when it is empty and isImageDataLoad is
        // true; setimage clears that flag once it adds a photo.
        if (ConstantProvider.bitmapMap.size() == 0 && ConstantProvider.isImageDataLoad) {
            Cursor mCursor = dbHelper.getBusinessPhotosTable(busLocId, busId);
            while (mCursor.moveToNext()) {
                String phoPath = mCursor.getString(mCursor.getColumnIndex("photo_path"));
                File f = new File(phoPath);
                // Rows whose file no longer exists on disk are skipped, so the grid can show fewer
                // photos than the table holds for this location.
                if (f.exists()) {
                    // A stored value of 1 means sent; any other value is treated as not sent.
                    int  sendToServerInt = mCursor.getInt(mCursor.getColumnIndex("photo_sendToServer"));
                    boolean sendToServer=false;
                    if(sendToServerInt == 1){
                        sendToServer=true;
                    }
                    String phoMd = mCursor.getString(mCursor.getColumnIndex("photo_md"));
                    String strImgLow = mCursor.getString(mCursor.getColumnIndex("low_avatar"));
                    String strImgHigh = mCursor.getString(mCursor.getColumnIndex("high_avatar"));
                    String pName = mCursor.getString(mCursor.getColumnIndex("photo_name"));
                    FetchImage fetchImage = new FetchImage();
                    fetchImage.setSendToServer(sendToServer);
                    fetchImage.setPath(phoPath);
                    fetchImage.setMd5(phoMd);
                    fetchImage.setpName(pName);
                    fetchImage.setStrImgLow(strImgLow);
                    fetchImage.setStrImgHigh(strImgHigh);

                    // The map is keyed by photo_md, so if two rows share a hash, the first one
                    // read is kept.
                    if (!ConstantProvider.bitmapMap.containsKey(phoMd)) {
                        ConstantProvider.bitmapMap.put(phoMd, fetchImage);
                    }
                }
            }
            mCursor.close();
        }
        adapter = new ImageAdapter(this, ConstantProvider.bitmapMap, done, businessServerId, busLocServerId, busId, busLocId, address_position, bussDetails);
        gridView.setAdapter(adapter);
        // Counter label in the form count/limit; for example, three photos show "3/10", and ten
        // matches the limit the add button enforces.
        done.setText(ConstantProvider.bitmapMap.size() + "/10");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The grid position is mapped to a photo by indexing the map's values in iteration
                // order, so this lookup assumes the adapter lists items in that same order.
                FetchImage fetchImage = (FetchImage) ConstantProvider.bitmapMap.values().toArray()[position];
                // Without storage permission on API 23 and up, permission is requested under code
                // 10000 and this tap is dropped; a later tap after granting opens the image.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                10000);
                        return;
                    }
                }
                // The extra keys here ("bussId", "bussLocId", and so on) differ from the ones this
                // activity reads from its own intent, so they must match what HighImageActivity
                // expects.
                Intent i = new Intent(ShowGalleryActivity.this, HighImageActivity.class);
                i.putExtra("md5", fetchImage.getMd5());
                i.putExtra("bussServerId", businessServerId);
                i.putExtra("bussLocServerId", busLocServerId);
                i.putExtra("bussId", busId);
                i.putExtra("bussLocId", busLocId);
                startActivity(i);
            }
        });
        Button addImages = (Button) findViewById(R.id.addImages);
        // Same "TrackerConfiq" file that UpdateImageApi reads the uid and appId from.
        preferences = ApplicationLoader.applicationContext.getSharedPreferences("TrackerConfiq", 0);

        addImages.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // At ten photos, a warning is shown instead of the menu, which keeps the map at or
                // below the "/10" limit shown in the counter.
                if (ConstantProvider.bitmapMap.size() == 10) {
                    Toast.makeText(ShowGalleryActivity.this,
                            ShowGalleryActivity.this.getString(R.string.imageWarning), Toast.LENGTH_SHORT)
                            .show();
                } else {
                    PopupMenu popupMenu = new PopupMenu(ShowGalleryActivity.this, v);
                    MenuInflater inflater = popupMenu.getMenuInflater();
                    inflater.inflate(R.menu.showpopup, popupMenu.getMenu());
                    // The shared popup menu also has a remove entry, which is hidden here because
                    // this button only adds photos.
                    popupMenu.getMenu().findItem(R.id.remove).setVisible(false);
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.Gallery:
                                    // Clears state shared with the cropper from any earlier pick
                                    // before a new temp file is chosen.
                                    ConstantProvider.URI = "";
                                    ConstantProvider.mFileTemp = null;
                                    int currentapiVersion = Build.VERSION.SDK_INT;
                                    // Below API 23 there are no runtime permissions, so the temp
                                    // file is set and the gallery opens at once.
                                    if (currentapiVersion < 23) {
                                        // The temp file goes on external storage when it is
                                        // mounted, otherwise into the app's private files
                                        // directory; the same choice is repeated in every branch
                                        // that starts a pick.
                                        ConstantProvider.mFileTemp = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ? new File(
                                                Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME) : new File(ShowGalleryActivity.this.getFilesDir(), TEMP_PHOTO_FILE_NAME);
                                        openGallery();
                                    } else {
                                        // Without storage permission, only the request is made;
                                        // onRequestPermissionsResult opens the gallery if it is
                                        // granted, so the user does not have to tap again.
                                        if (!(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
                                            ShowGalleryActivity.this.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                                        } else {
                                            ConstantProvider.mFileTemp = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ? new File(
                                                    Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME) : new File(ShowGalleryActivity.this.getFilesDir(), TEMP_PHOTO_FILE_NAME);
                                            openGallery();

                                        }
                                    }
                                    break;

                                case R.id.camera:

                                    int currentapiVersion1 = Build.VERSION.SDK_INT;
                                    if (currentapiVersion1 < 23) {
                                        ConstantProvider.URI = "";
                                        ConstantProvider.mFileTemp = null;
                                        ConstantProvider.mFileTemp = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ? new File(
                                                Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME) : new File(ShowGalleryActivity.this.getFilesDir(), TEMP_PHOTO_FILE_NAME);
                                        // The camera starts only if
                                        // UtilsMethod.isDeviceSupportCamera returns true;
                                        // otherwise the tap has no visible effect.
                                        if (UtilsMethod.isDeviceSupportCamera(ShowGalleryActivity.this)) {
                                            captureImage();
                                        }

                                    } else {
                                        List<String> permissionsList = new ArrayList<String>();
                                        List<String> permissionsNeeded = new ArrayList<String>();
                                        // Each missing permission is appended to permissionsList
                                        // and also noted in permissionsNeeded, because
                                        // addPermission returns false whenever it appends.
                                        if (!addPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                                            permissionsNeeded.add("WriteFile");
                                        if (!addPermission(permissionsList, Manifest.permission.CAMERA))
                                            permissionsNeeded.add("Camera");
                                        // Requests only the missing permissions; for example, with
                                        // storage granted and camera denied, only CAMERA is
                                        // requested, and onRequestPermissionsResult starts the
                                        // camera once both are granted.
                                        if (permissionsList.size() > 0) {
                                            if (permissionsNeeded.size() > 0) {
                                                ShowGalleryActivity.this.requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                                                        REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                                            }
                                        } else {
                                            // Both permissions are already held, so the temp file
                                            // is prepared and the camera starts directly.
                                            ConstantProvider.URI = "";
                                            ConstantProvider.mFileTemp = null;
                                            ConstantProvider.mFileTemp = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ? new File(
                                                    Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME) : new File(ShowGalleryActivity.this.getFilesDir(), TEMP_PHOTO_FILE_NAME);
                                            if (UtilsMethod.isDeviceSupportCamera(ShowGalleryActivity.this)) {

                                                captureImage();
                                            }

                                        }
                                    }
                                    break;
                            }

                            // Returns true for every item, marking the click as handled even for
                            // ids the switch does not match.
                            return true;
                        }
                    });

                    popupMenu.show();
                }
            }

        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate; without it, a camera result after recreation would
        // have a null fileUri.
        outState.putParcelable("fileUri", fileUri);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar back arrow closes this screen; any other item is passed to the
                // superclass.
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Checks the actual state of both permissions through PackageManager instead of
        // grantResults, so a permission granted earlier and left out of this request still counts.
        if (requestCode == REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS) {
            PackageManager pm = getPackageManager();
            int hasPerm = pm.checkPermission(
                    Manifest.permission.CAMERA,
                    getPackageName());
            int hasPerm1 = pm.checkPermission(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    getPackageName());
            if (hasPerm == PackageManager.PERMISSION_GRANTED && hasPerm1 == PackageManager.PERMISSION_GRANTED) {
                ConstantProvider.URI = "";
                ConstantProvider.mFileTemp = null;
                ConstantProvider.mFileTemp = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ? new File(
                        Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME) : new File(getFilesDir(), TEMP_PHOTO_FILE_NAME);

                if (UtilsMethod.isDeviceSupportCamera(this)) {
                    captureImage();
                }

            } else {
                // Permission Denied
                UtilsMethod.popup(this, this.getString(R.string.cameraPermissionMsg));
            }
        }
        if (requestCode == PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE) {
            // This request carried a single permission, so only the first result is checked; on
            // success, "writeFile" is recorded as true before the gallery opens.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ApplicationLoader.editSharedBoolen("writeFile", true);
                ConstantProvider.URI = "";
                ConstantProvider.mFileTemp = null;
                ConstantProvider.mFileTemp = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ? new File(
                        Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME) : new File(getFilesDir(), TEMP_PHOTO_FILE_NAME);

                openGallery();
            } else {
                UtilsMethod.popup(this, this.getString(R.string.galleryPermissionMsg));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results, including a cancelled crop, return here, so no photo is
        // added.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case REQUEST_CODE_GALLERY:
                try {
                    if (data != null && data.getData() != null) {
                        // The picked content Uri is handed to the cropper as a string through
                        // ConstantProvider.URI.
                        ConstantProvider.URI = data.getData().toString();
                        startCropImage();
                    }
                } catch (Exception e) {
                    ApplicationLoader.trackException(e);
                    Log.i("exception34", e.getMessage());
                }

                break;
            case REQUEST_CODE_TAKE_PICTURE:
                startCropImage();
                break;
            case REQUEST_CODE_CROP_IMAGE:
                // The cropped bitmap is read from ConstantProvider.mImage, not from the result
                // intent; setimage ignores a null bitmap.
                Bitmap b = ConstantProvider.mImage;
                setimage(b);

                break;

            case CAMERA_REQUEST_CODE:
                try {
                    // The camera's output Uri reaches the cropper through
                    // ConstantProvider.imageUri, while URI was reset to an empty string before the
                    // capture.
                    ConstantProvider.imageUri = fileUri;
                    startCropImage();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Saves a cropped bitmap as a numbered file, hashes it, and adds it to the shared map unless a
     * photo with the same hash is already there. Otherwise it deletes the file it just wrote. A
     * new photo also advances the name counter, rebuilds the grid and may start an upload.
     */
    private void setimage(Bitmap b) {
        if (b != null) {
            FetchImage fetchImage = new FetchImage();
            ConstantProvider.mImageChange = true;
            fetchImage.setSendToServer(false);
            // Running counter shared across adds, read before saving and advanced only when a new
            // photo is kept.
            final int pos = preferences.getInt("locationImageCount", 0);
            // The name is plain string concatenation with separators, not a sum: businessServerId
            // "B9", busLocId 4 and pos 0 give "B9_4_0".
            String pName = businessServerId + "_" + busLocId + "_" + (pos);
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Vind/File/BusinessPhotos";
            // Example: pName "B9_4_0" gives <external
            // storage>/Vind/File/BusinessPhotos/B9_4_0.nomedia.
            path = path + "/" + pName + ".nomedia";
            String md5 = "";
            fetchImage.setPath(path);
            // Saves at quality 50; the hash is read from this path only when the save reports
            // success.
            if (UtilsMethod.saveBusinessImageToExternalStorage(pName, b, 50)) {
                md5 = ApplicationLoader.fileToMD5(path);
                fetchImage.setMd5(md5);
            }

            // An identical image already in the map leaves the map and counter unchanged, and the
            // newly written file is deleted.
            if (!ConstantProvider.bitmapMap.containsKey(md5)) {
                // Two encodings are kept: a 200x200 thumbnail at quality 30 and a 1200x1200
                // version at quality 70, stored on the photo and sent as lowImg and highImg.
                Bitmap smallImg = UtilsMethod.getScaledBitmap(b, 200, 200);
                Bitmap bigImg = UtilsMethod.getScaledBitmap(b, 1200, 1200);
                String strImgLow = UtilsMethod.bitmapToString(smallImg, 30);
                String strImgHigh = UtilsMethod.bitmapToString(bigImg, 70);
                fetchImage.setStrImgLow(strImgLow);
                fetchImage.setpName(pName);
                fetchImage.setStrImgHigh(strImgHigh);
                ConstantProvider.bitmapMap.put(md5, fetchImage);
                ConstantProvider.isImageDataLoad = false;
                // Advances the counter; for example, pos 0 becomes 1, so the next new photo is
                // named with "_1".
                ApplicationLoader.editSharedInt("locationImageCount", pos + 1);

                adapter = new ImageAdapter(ShowGalleryActivity.this, ConstantProvider.bitmapMap, done, businessServerId, busLocServerId, busId, busLocId, address_position, bussDetails);
                gridView.setAdapter(adapter);
                done.setText(ConstantProvider.bitmapMap.size() + "/10");
                // When offline, the photo stays in the map and on disk, but it is neither uploaded
                // nor written to the photo table here; when online with an empty uid, nothing is
                // sent.
                if (!ConnectionDetector.isOnline()) {
                    UtilsFunctions.popup(this, this.getString(R.string.no_internet));
                } else if (!preferences.getString("uid", "").isEmpty()) {
                    // THREAD_POOL_EXECUTOR lets uploads run in parallel instead of queuing on the
                    // default serial AsyncTask executor.
                    new UpdateImageApi(md5, strImgLow, strImgHigh, businessServerId, busLocServerId, busId, busLocId, pName, path).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            } else {
                ApplicationLoader.deleteDir(new File(path));
            }
        }
    }

    private void startCropImage() {
        Intent intent = new Intent(this, CropImageFram.class);
        startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
    }

    /**
     * Carries one photo's data into a background upload: the constructor copies the values,
     * doInBackground calls sendImageUpdate, which calls updateImage on the worker thread, and a
     * non-cancelable progress dialog covers the request.
     */
    private class UpdateImageApi extends AsyncTask<String, Void, String> {
        String md5;
        String strImgLow;
        String strImgHigh;
        String businessServerId;
        String busLocServerId;
        int busId, busLocId;
        String pName;
        String path;

        private UpdateImageApi(String md5, String strImgLow, String strImgHigh, String businessServerId, String busLocServerId, int busId, int busLocId, String pName, String path) {
            this.md5 = md5;
            this.strImgLow = strImgLow;
            this.strImgHigh = strImgHigh;
            this.businessServerId = businessServerId;
            this.busLocServerId = busLocServerId;
            this.busId = busId;
            this.busLocId = busLocId;
            this.pName = pName;
            this.path = path;

        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected String sendImageUpdate(String... args) {
            SharedPreferences preferences = ApplicationLoader.applicationContext.getSharedPreferences("TrackerConfiq", 0);
            // The endpoint is the base link from ApplicationLoader followed by
            // "business/location/image".
            String url = ApplicationLoader.getLink() + "business/location/image";
            updateImage(url, preferences, md5, strImgLow, strImgHigh, businessServerId, busLocServerId, busId, busLocId, pName, path);

            // The result is always null; onPostExecute only uses it to dismiss the dialog.
            return null;

        }


        protected void dismissProgressDialog(String s) {
            try {
                // Dismisses only a dialog that is still showing; any exception from dismissing is
                // printed and ignored.
                if (pDialog != null && pDialog.isShowing())
                    pDialog.dismiss();
                else
                    return;
            } catch (Exception e) {
                e.printStackTrace();
            }


        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        @Override
        protected String doInBackground(String... arg0) {
            // Runs off the main thread, which is why updateImage posts every toast and screen
            // change through runOnUiThread.
            return sendImageUpdate(arg0);
        }

        @Override
        protected void onPostExecute(String r) {
            dismissProgressDialog(r);

        }

        @Override
        protected void onPreExecute() {
            try {
                // Non-cancelable, so the user waits until onPostExecute dismisses it after the
                // request finishes.
                pDialog = new ProgressDialog(ShowGalleryActivity.this, R.style.MyAppDialog);
                pDialog.setIndeterminate(true);
                pDialog.setCancelable(false);
                pDialog.setMessage(ShowGalleryActivity.this.getString(R.string.pleaseWait));
                pDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

            super.onPreExecute();
        }
    }

    /**
     * Does nothing if the connection check fails at call time. Otherwise it posts {"bid", "lid",
     * "images":[{"pid": md5, "lowImg", "highImg"}]} synchronously and handles the reply by status:
     * 200 stores the photo locally, 401 sends the user to login, 400 shows the server's error, and
     * anything else, including no response, shows a generic failure.
     */
    private void updateImage(String url, SharedPreferences preference, String md5, String strImgLow, String strImgHigh, String businessServerId, String busLocServerId, int busId, int busLocId, String pName, String path) {
        if (ConnectionDetector.isOnline()) {
            JSONArray jsonArray = null;
            JSONObject object = new JSONObject();
            try {
                object.put("bid", businessServerId);
                object.put("lid", busLocServerId);
                ArrayList<JSONObject> list = new ArrayList<>();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("pid", md5);
                jsonObject.put("lowImg", strImgLow);
                jsonObject.put("highImg", strImgHigh);
                list.add(jsonObject);
                if (list.size() > 0) {
                    jsonArray = new JSONArray(list);
                    object.put("images", jsonArray);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            String body = object.toString();

            RequestBody requestBody = RequestBody.create(
                    MediaType.parse("application/json; charset=utf-8"), body);
            // Sent as headers and read from preferences, falling back to an empty string when
            // missing.
            String uid = preference.getString("uid", "");
            String appId = preference.getString("appId", "");
            new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS);
            // Connect, write and read each allow 120 seconds, which leaves room for the large
            // image string in the body.
            OkHttpClient client2 = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("uid", uid)
                    .addHeader("appId", appId)
                    .addHeader("Content-Type", "application/json")
                    .post(requestBody)
                    .build();
            Response response = null;
            try {
                // A synchronous call, acceptable here because this runs on the AsyncTask worker;
                // an IOException leaves response null, which leads to the generic failure branch.
                response = client2.newCall(request).execute();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (response != null && response.code() == 200) {
                try {
                    DBHelper db = DBHelper.getInstance(ApplicationLoader.getContext());
                    // Records the uploaded photo in the local photo table under the stored uid and
                    // both local ids, with the same path, name, hash and image strings used in the
                    // upload.
                    db.insertBusinessPhotosTable(preference.getString("uid", ""), busLocId, busId, path, "", pName, 0, "png", "", md5, 0, 1, strImgLow, strImgHigh);
                    FetchDataBussPhotos fetchDataBussPhotos=new FetchDataBussPhotos();
                    fetchDataBussPhotos.setlId(busLocId);
                    fetchDataBussPhotos.setbId(busId);
                    fetchDataBussPhotos.setPhoName(pName);
                    fetchDataBussPhotos.setPhoPath(path);
                    fetchDataBussPhotos.setPhoMd(md5);
                    fetchDataBussPhotos.setLowAvatar(strImgLow);
                    fetchDataBussPhotos.setHighAvatar(strImgHigh);
                    // Also appends the photo to the address at address_position in the cached
                    // business data; an exception such as a bad index is reported through
                    // trackException.
                    if (bussDetails!=null)
                        bussDetails.arrBussAddrs.get(address_position).arrBussPhotos.add(fetchDataBussPhotos);



                } catch (Exception e) {
                    ApplicationLoader.trackException(e);
                    e.printStackTrace();
                }

            } else if (response != null && response.code() == 401) {
                // 401 is handled by sending the user to the login screen, posted to the UI thread
                // because this code runs in the background.
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        UtilsMethod.goLoginScreen(ShowGalleryActivity.this);

                    }
                };
                runOnUiThread(r);

            } else if (response != null && response.code() == 400) {
                try {
                    // For 400, the body is read as text and its "error" field, if present, is
                    // shown; otherwise a generic retry message is shown.
                    String mMessage = response.body().string();
                    if (mMessage == null || mMessage.isEmpty()) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(ShowGalleryActivity.this, ShowGalleryActivity.this.getString(R.string.requestFailedPleaseTryAgain), Toast.LENGTH_SHORT)
                                        .show();


                            }
                        });
                    }
                    JSONObject object1 = new JSONObject(mMessage);
                    final String errorMessage = object1.optString("error");
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(ShowGalleryActivity.this, errorMessage != null && !errorMessage.isEmpty() ? errorMessage : ShowGalleryActivity.this.getString(R.string.requestFailedPleaseTryAgain), Toast.LENGTH_SHORT)
                                    .show();

                        }
                    });
                } catch (Exception e) {
                    ApplicationLoader.trackException(e);
                    e.printStackTrace();
                }
            } else {
                // Any other status, or a failed call, shows the generic retry toast on the UI
                // thread.
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ShowGalleryActivity.this, ShowGalleryActivity.this.getString(R.string.requestFailedPleaseTryAgain), Toast.LENGTH_SHORT)
                                .show();
                    }
                };
                runOnUiThread(r);

            }
            if (response != null) {
                // Closes the response to release its connection.
                response.close();
            }
        }
    }
}
