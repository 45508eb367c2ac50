/*
 * Shows the profile of one contact or looked-up number: name, phone numbers, spam and block state,
 * gender, birthday, address with a map thumbnail, and avatar. onCreate reads the intent extras,
 * brings the shared ContactsLoaderDB and ConstantProvider caches back in line with the database,
 * wires every button, and starts one background lookup, either by server uid or by phone number.
 * Both lookups write to the database and the shared maps and then call showData, which rebuilds
 * the number lists and every view from that state. Block, spam, unblock, suggest-name and
 * profile-request actions run through dialogs and AsyncTasks that post to the server, update
 * blockMap and the database, and usually call showData again. Fields such as uid, phoneId,
 * tempNumber and the address fields are written both on the UI thread and by the phone-search
 * lookup on its worker thread.
 */
package com.pelderen.familylocator;

import DataTypes.BlockData;
import DataTypes.FetchDataForCountryCode;
import DataTypes.FetchUserDetailBlock;

import Interfaces.CallbacksForUserDetails;

import adapters.AdapterPhoneCall;
import adapters.AdapterPopup;
import adapters.PopupAdapter;
import adapters.UserDetailsPhoneAdapter;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import velveVik.ContactLoader;
import velveVik.ContactsLoaderDB;
import velveVik.Phone;
import velveVik.Photo;
import velveVik.UidDataClass;
import velveVik.UserDetails;

import database.DBHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import enums.ContactColor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import okhttp3.ConnectionPool;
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
import utils.SearchNumber;
import utils.UtilsFunctions;
import utils.UtilsMethod;

public class UserDetailsActivity extends AppCompatActivity implements CallbacksForUserDetails, RewardedVideoAdListener {
    /**
     * Last known coordinates of the user. They are read from the user table in showData, or, when
     * there is no uid, filled by geocoding the area extra on a background thread.
     */
    private String userLastLat;
    private String userLastLong;
    private Bitmap userImage;
    /**
     * Intent extra. When true, lookups also record search-history rows, skip loadUserDataMap on a
     * cache reload, and publish any Phone they create through ConstantProvider.phoneTemp.
     */
    private boolean comeFrom = false;
    /**
     * phoneNumberApi is the number sent to the phone search when no uid is known. numberSearch
     * only takes part in choosing which number the phone list adapter highlights.
     */
    private String phoneNumberApi = "", numberSearch;
    private RelativeLayout bottom_layout;
    /**
     * Local contact id read from the intent or from the phone row found by uid. Zero means there
     * is no local contact, which hides the call-history button. isTrack is copied from the user
     * table's tracking column.
     */
    private int detailUsrId = 0, isTrack;
    /**
     * Profile fields filled from the user table in showData or from either server response.
     * tempNumber and tempName start from the intent, and both server parsers overwrite tempNumber
     * with the returned phone.
     */
    private String userAddress, userPincode, userCity, userState, userCountry, userLat, userLong, userBirthday, tempNumber = "", tempName;
    private ProgressDialog pDialog;
    /**
     * Numbers already added to arrFetchCall during the current showData pass. Every branch checks
     * it before adding a number, so the same number never gets two rows.
     */
    private Set<String> phoneSet = new HashSet<>();
    private UserDetails usrDetail;
    private String phoneId = "";
    /**
     * isShownSuggest works in reverse: false shows the suggest button and true hides it. afterCall
     * makes back and home return to MainActivity. singleNumber is true when arrFetchCall holds
     * exactly one entry.
     */
    private boolean isShownProvider, isShownSuggest = true, afterCall, singleNumber;
    /**
     * listDialog holds whichever list popup was opened last (rate-us, block, unblock, call or
     * suggest). Each popup assigns a new Dialog to it, so a button handler always dismisses the
     * newest one.
     */
    private Dialog listDialog, descDialog;
    private RelativeLayout rl_phone;
    private CircleImageView profilePic;
    private ImageView iv_location;
    private ImageView genderInage;
    private ListView lv_buss_phones;
    /**
     * Count of numbers in the current list that blockMap marks as blocked. showData recomputes it,
     * and block and unblock actions raise or lower it by one per number. The block button compares
     * it with phnArray.size() to choose a popup.
     */
    private int blockCount = 0;
    /**
     * genderType: 0 hides the gender views, 1 shows male, 2 shows female. isPrivate drives the
     * ask-for-details button: 0 hides it, 1 shows it, 2 shows it unclickable with a waiting text,
     * and 3 hides it.
     */
    private int genderType = 0, isPrivate = 0;
    /**
     * Intent flag. In showData it raises isPrivate to 1 when the stored value is below 2, so a
     * pending (2) or approved (3) state is kept.
     */
    private boolean isPrivateTemp = false;
    private TextView tv_spamValue, tv_user_gender, tv_provider, textSpamDefault, tv_user_birthday, tv_user_name;
    private RelativeLayout rl_btm_suggest, rl_btm_call_history, rl_btm_contact;
    private LinearLayout confirmDeclineView;
    private Button askForDetails;
    private View viewDobUp, spamDefault;
    private FrameLayout fl_location;
    private RelativeLayout rl_address;
    private TextView tv_location;
    private TrackerService trackerService;
    private boolean bound = false;
    /**
     * The same FetchUserDetailBlock objects are added to both lists, so setNumChk on an entry is
     * seen through either list. The positions that block, spam and unblock dialogs collect are
     * indexes into arrFetchBlock.
     */
    private ArrayList<FetchUserDetailBlock> arrFetchCall;
    private ArrayList<FetchUserDetailBlock> arrFetchBlock;
    /**
     * Distinct Phone objects shown for this profile, made unique through a HashSet that relies on
     * Phone's own equality. Its size is the total that blockCount is measured against.
     */
    private ArrayList<Phone> phnArray;
    /**
     * Phone id whose stored first and last name give the displayed name, if no other source set
     * one. It is also where user_number is read from.
     */
    private String phnIdMain = "";
    /**
     * Number handed to the add-to-contacts popup. The add-contact button does nothing while this
     * is empty.
     */
    private String user_number = "";
    private String user_name = "";
    private DBHelper myDb;
    private String uid = "";
    private ImageView googleImage;
    /**
     * confirmFlag shows the confirm and decline buttons for an incoming profile request. When
     * isViewProfileScreen is false, onCreate sends RequestViewProfileApproval once.
     */
    private boolean confirmFlag, isViewProfileScreen = true;
    private String area = "", provider = "";
    private SharedPreferences preferences;
    private ImageView register;
    /**
     * Times read from the user table in showData. onCreate calls showData before it starts
     * GetUserDetailsUid, so the stored times are the ones sent as the time and imgTime query
     * values.
     */
    private long updateTime = 0, updateImgTime = 0;
    /**
     * The AlertDialog built last by popupExisting or popupRewarded. Their button handlers dismiss
     * it through this field.
     */
    private AlertDialog alertDialog1;
    private UserDetailsActivity userDetailsActivity = null;
    /**
     * Request code used when callImageMethod asks for storage access. onRequestPermissionsResult
     * also handles the separate code 1001 used in onCreate.
     */
    private final int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 102;

    public UserDetailsActivity getInstance() {
        if (userDetailsActivity == null) {
            synchronized (UserDetailsActivity.class) {
                if (userDetailsActivity == null)
                    userDetailsActivity = new UserDetailsActivity();
            }
        }
        return userDetailsActivity;
    }

    /**
     * The order matters here. The caches are reloaded before showData reads them, and showData
     * runs before the name and toolbar title are set because it computes user_name.
     * callImageMethod runs after showData because it needs the phoneId and uid that showData
     * resolves. The network lookup starts last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_detail);
        myDb = DBHelper.getInstance(this);
        Intent intent = getIntent();
        comeFrom = intent.getBooleanExtra("comeFrom", false);
        // If the database row counts differ from the in-memory map sizes, the contact caches are
        // reloaded from the database. The user data map is skipped when the screen was opened with
        // comeFrom.
        if (myDb.getUserDetailsCount() != ContactsLoaderDB.userDetailsMap.size()
                || myDb.getUserPhoneCount() != ContactsLoaderDB.phoneMap.size()) {
            ContactLoader.loadFrmDB(this);
            if (!comeFrom)
                ContactLoader.loadUserDataMap();
        }
        // If any shared lookup list is empty, the whole set is loaded again, so address and
        // business data are available to the rest of the app.
        if (ConstantProvider.addressMap.isEmpty()
                || ConstantProvider.bussinessMap.isEmpty()
                || ConstantProvider.arrBuss.isEmpty()
                || ConstantProvider.categoryMap.isEmpty()
                || ConstantProvider.subCategoryMap.isEmpty())
            ContactLoader.callDataForList();

        // Asks for storage access under code 1001 on API 23 and above. If it is granted,
        // onRequestPermissionsResult downloads the high-resolution avatar for the current uid.
        if (Build.VERSION.SDK_INT >= 23 && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1001);
        }
        // Private preferences file, mode 0. The logged-in uid and appId sent as request headers,
        // the reward credit, the rate-us flag and the local id counters are all read from it.
        preferences = ApplicationLoader.applicationContext.getSharedPreferences("TrackerConfiq", 0);
        bottom_layout = (RelativeLayout) findViewById(R.id.bottom_layout);
        profilePic = (CircleImageView) findViewById(R.id.profilePic);
        textSpamDefault = (TextView) findViewById(R.id.textSpamDefault);
        tv_user_name = (TextView) findViewById(R.id.tv_user_name);
        register = (ImageView) findViewById(R.id.register);
        tv_provider = (TextView) findViewById(R.id.tv_provider);

        tv_user_birthday = (TextView) findViewById(R.id.tv_user_birthday);
        viewDobUp = findViewById(R.id.viewDobUp);
        tv_spamValue = (TextView) findViewById(R.id.tv_spamValue);
        tv_user_gender = (TextView) findViewById(R.id.tv_user_gender);
        spamDefault = findViewById(R.id.spamDefault);

        lv_buss_phones = (ListView) findViewById(R.id.lv_buss_phones);
        RelativeLayout rl_top_call = (RelativeLayout) findViewById(R.id.rl_top_call);
        RelativeLayout rl_top_sms = (RelativeLayout) findViewById(R.id.rl_top_sms);
        RelativeLayout rl_top_share = (RelativeLayout) findViewById(R.id.rl_top_share);
        rl_phone = (RelativeLayout) findViewById(R.id.rl_phone);
        rl_address = (RelativeLayout) findViewById(R.id.rl_address);
        tv_location = (TextView) findViewById(R.id.tv_location);
        fl_location = (FrameLayout) findViewById(R.id.fl_location);
        iv_location = (ImageView) findViewById(R.id.iv_location);
        rl_btm_call_history = (RelativeLayout) findViewById(R.id.rl_btm_call_history);
        genderInage = (ImageView) findViewById(R.id.genderInage);
        rl_btm_suggest = (RelativeLayout) findViewById(R.id.rl_btm_suggest);
        RelativeLayout rl_btm_block = (RelativeLayout) findViewById(R.id.rl_btm_block);
        rl_btm_contact = (RelativeLayout) findViewById(R.id.rl_btm_contact);
        askForDetails = (Button) findViewById(R.id.askForDetails);
        confirmDeclineView = (LinearLayout) findViewById(R.id.confirmDeclineView);
        Button decline = (Button) findViewById(R.id.decline);
        Button confirm = (Button) findViewById(R.id.confirm);
        TextView txtMsg = (TextView) findViewById(R.id.txtMsg);
        googleImage = (ImageView) findViewById(R.id.googleImage);
        /* toolbar **************************************************************/
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_transparent);
        if (toolbar != null)
            toolbar.setNavigationIcon(R.drawable.back_btn);
        // Stable fullscreen layout flags let the content draw under the status bar, so the
        // transparent toolbar sits over the header.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        // Every string extra can be null. The code that follows checks each one for null and empty
        // before use.
        phoneNumberApi = intent.getStringExtra("phoneNumberApi");

        numberSearch = intent.getStringExtra("numberSearch");
        detailUsrId = intent.getIntExtra("userId", 0);
        phoneId = intent.getStringExtra("phoneId");
        tempName = intent.getStringExtra("name");
        afterCall = intent.getBooleanExtra("afterCall", false);
        tempNumber = intent.getStringExtra("number");
        isPrivateTemp = intent.getBooleanExtra("isPrivate", false);

        area = intent.getStringExtra("area");
        provider = intent.getStringExtra("provider");
        uid = intent.getStringExtra("uid");
        confirmFlag = intent.getBooleanExtra("confirmFlag", false);
        isViewProfileScreen = intent.getBooleanExtra("isViewProfileScreen", true);
        // The confirm and decline row shows only when the screen was opened to answer a profile
        // request.
        if (confirmFlag)
            confirmDeclineView.setVisibility(View.VISIBLE);
        else
            confirmDeclineView.setVisibility(View.GONE);

        // A view-profile notice is sent only when online and logged in, meaning the stored uid
        // preference is non-empty. It is sent once per onCreate.
        if (!isViewProfileScreen) {
            if (ConnectionDetector.isOnline()) {
                if (!preferences.getString("uid", "").isEmpty())
                    new RequestViewProfileApproval(uid, preferences).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }

        // A tap opens the full-size viewer only if an avatar file for the current uid is cached on
        // disk. Otherwise the tap does nothing.
        profilePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same folder path is built in callImageMethod and getJsonData. The cached
                // avatar file is named after the server uid with a ".nomedia" suffix.
                String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Vind/" +
                        "File" +
                        "/" + "BusinessPhotos";
                File mmfilePlay = new File(path + "/" + uid + ".nomedia");
                if (mmfilePlay.exists()) {
                    ShowHighResImage.launch(UserDetailsActivity.this, v.findViewById(R.id.profilePic), uid, tv_user_name.getText().toString().trim(), false, "");
                }
            }
        });

        // Decline sends approval false. On success RequestApprovalApi deletes the pending row and
        // hides this row of buttons.
        decline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ConnectionDetector.isOnline()) {
                    if (!preferences.getString("uid", "").isEmpty())
                        new RequestApprovalApi(uid, false, preferences).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else
                    UtilsFunctions.popup(UserDetailsActivity.this, getResources().getString(R.string.no_internet));
            }
        });

        // Confirm sends approval true through the same task as decline. Offline, only the
        // no-internet popup appears.
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ConnectionDetector.isOnline()) {
                    if (!preferences.getString("uid", "").isEmpty())
                        new RequestApprovalApi(uid, true, preferences).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else
                    UtilsFunctions.popup(UserDetailsActivity.this, getResources().getString(R.string.no_internet));
            }
        });

        // showData fills arrFetchCall and arrFetchBlock before any listener can fire. The
        // listeners read those fields at click time, so they always see the lists from the latest
        // showData.
        showData();
        rl_btm_suggest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With at least one number, the number picker opens for suggesting a name. With
                // none, a named profile gets a toast instead.
                if (arrFetchCall.size() > 0)
                    showSuggestPopup();
                else if (user_name != null && !user_name.isEmpty()) {

                    // isPrivate 2 picks the private-profile text. The "#username#" token becomes
                    // the name: with user_name "Ana", the toast names Ana.
                    String message = (isPrivate == 2 ?
                            getString(R.string.noNumberPrivateErrorMsg) :
                            getString(R.string.noNumberErrorMsg))
                            .replace("#username#", user_name);
                    Toast.makeText(UserDetailsActivity.this, message, Toast.LENGTH_LONG).show();
                }
            }
        });

        rl_btm_call_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Call history needs a local contact id. The phoneId from the intent or from
                // showData goes with it.
                if (detailUsrId != 0) {
                    Intent intent = new Intent(UserDetailsActivity.this, CallHistoryActivity.class);
                    intent.putExtra("usrId", detailUsrId);
                    intent.putExtra("phoneId", phoneId);
                    intent.putExtra("notWant", true);
                    startActivity(intent);
                } else {
                    Toast.makeText(UserDetailsActivity.this, getString(R.string.noCallLogs), Toast.LENGTH_SHORT).show();
                }
            }
        });

        rl_btm_block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If every number is blocked, the unblock popup opens. If none is blocked, the
                // block popup opens. With several numbers and a mixed state, a two-item chooser
                // opens. Example: three numbers with blockCount 1 shows the chooser. For a single
                // number, a count that is neither zero nor the total opens nothing.
                if (arrFetchBlock.size() > 0) {
                    if (singleNumber) {
                        if (blockCount == phnArray.size()) {
                            showUnBlockChkPop();
                        } else if (blockCount == 0) {
                            showBlockChkPop();
                        }
                    } else {
                        if (blockCount == phnArray.size()) {
                            showUnBlockChkPop();
                        } else if (blockCount == 0) {
                            showBlockChkPop();
                        } else {
                            showPopup(getString(R.string.block));
                        }
                    }
                } else if (user_name != null && !user_name.isEmpty()) {
                    String message = (isPrivate == 2 ?
                            getString(R.string.noNumberPrivateErrorMsg) :
                            getString(R.string.noNumberErrorMsg))
                            .replace("#username#", user_name);
                    Toast.makeText(UserDetailsActivity.this, message, Toast.LENGTH_LONG).show();
                }
            }
        });

        askForDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button acts only for isPrivate 1. With no reward credit, it shows the
                // rewarded popup while an offer runs or the user has no subscription, and
                // otherwise sends the request. With any credit, it sends the request straight
                // away. RequestApi spends one credit on success.
                if (isPrivate == 1) {
                    if (ConnectionDetector.isOnline()) {
                        long rewardamount = preferences.getLong("rewardamount", 0);
                        if (rewardamount == 0) {
                            boolean runningOffer = preferences.getBoolean("runningOffer", false);

                            if (runningOffer || !preferences.getBoolean("isSubscribe", false)) {
                                popupRewarded(UserDetailsActivity.this, getString(R.string.rewardedMsg));
                            } else if (!preferences.getString("uid", "").isEmpty())
                                new RequestApi(uid, preferences).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else
                        if (!preferences.getString("uid", "").isEmpty()) {
                            new RequestApi(uid, preferences).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    } else
                        UtilsFunctions.popup(UserDetailsActivity.this, getResources().getString(R.string.no_internet));

                }
            }
        });


        // The rate-us popup shows on every visit until the user taps rate, which sets allDismiss.
        if (!preferences.getBoolean("allDismiss", false)) {
            showRateUsPopup();
        }

        tv_user_name.setText(user_name);
        if (toolbar != null) {
            toolbar.setTitle(user_name);
            setSupportActionBar(toolbar);
        }

        // Text for the confirm and decline row, using the name showData has just resolved.
        txtMsg.setText(user_name + " " + getString(R.string.wantsToCheckYourDetails));
        // Loads the avatar from disk, from the cached bitmap, or from the placeholder, depending
        // on what is known for phoneId and uid.
        callImageMethod();

        rl_top_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // One number is called directly. More than one opens the picker. Without
                // CALL_PHONE, permission is requested under code 1234 and the method returns.
                // onRequestPermissionsResult does not act on 1234, so the user has to tap again
                // after granting.
                if (arrFetchCall.size() > 0) {
                    if (arrFetchCall.size() == 1) {
                        String number = "tel:" + arrFetchCall.get(0).getNum();

                        try {
                            Intent callIntent = new Intent(Intent.ACTION_CALL);
                            callIntent.setData(Uri.parse(number));

                            if (ActivityCompat.checkSelfPermission(UserDetailsActivity.this,
                                    Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                if (Build.VERSION.SDK_INT >= 23) {
                                    requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 1234);
                                }
                                return;
                            } else
                                startActivity(callIntent);
                        } catch (ActivityNotFoundException ex) {
                        }
                    } else
                        showCallPopup(true, false);
                } else if (user_name != null && !user_name.isEmpty()) {
                    String message = (isPrivate == 2 ?
                            getString(R.string.noNumberPrivateErrorMsg) :
                            getString(R.string.noNumberErrorMsg))
                            .replace("#username#", user_name);
                    Toast.makeText(UserDetailsActivity.this, message, Toast.LENGTH_LONG).show();
                }
            }
        });

        rl_top_sms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (arrFetchCall.size() > 0) {
                    if (arrFetchCall.size() == 1) {

                        // Opens the messaging app on an "sms:" URI for the only number. The call
                        // intent built here is never started.
                        FetchUserDetailBlock user = arrFetchCall.get(0);
                        String number = "tel:" + user.getNum();
                        try {
                            Intent callIntent = new Intent(Intent.ACTION_CALL);
                            callIntent.setData(Uri.parse(number));

                            Intent intentSMS = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("sms:" + user.getNum()));
                            startActivity(intentSMS);
                        } catch (ActivityNotFoundException ex) {
                        }
                    } else
                        showCallPopup(false, false);
                } else if (user_name != null && !user_name.isEmpty()) {
                    String message = (isPrivate == 2 ?
                            getString(R.string.noNumberPrivateErrorMsg) :
                            getString(R.string.noNumberErrorMsg))
                            .replace("#username#", user_name);
                    Toast.makeText(UserDetailsActivity.this, message, Toast.LENGTH_LONG).show();
                }
            }
        });

        rl_top_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // One number goes straight to a share chooser under request code 500, the same
                // value as SHARE_LOCATION_CODE. Any failure is logged and reported, and no toast
                // about it is shown.
                if (arrFetchCall.size() > 0) {
                    if (arrFetchCall.size() == 1) {
                        FetchUserDetailBlock user = arrFetchCall.get(0);
                        try {
                            Toast.makeText(UserDetailsActivity.this, getString(R.string.openSharePopup), Toast.LENGTH_SHORT).show();
                            Intent share = new Intent(android.content.Intent.ACTION_SEND);
                            share.setType("text/plain");
                            share.putExtra(Intent.EXTRA_TEXT, "" + user.getNum());
                            startActivityForResult(Intent.createChooser(share, "Share number"), 500);
                        } catch (Exception ex) {
                            ApplicationLoader.trackException(ex);
                            Log.i("exception29", ex.getMessage());
                        }
                    } else
                        showCallPopup(false, true);
                } else if (user_name != null && !user_name.isEmpty()) {
                    String message = (isPrivate == 2 ?
                            getString(R.string.noNumberPrivateErrorMsg) :
                            getString(R.string.noNumberErrorMsg))
                            .replace("#username#", user_name);
                    Toast.makeText(UserDetailsActivity.this, message, Toast.LENGTH_LONG).show();
                }
            }
        });

        // The list adapter was built on arrFetchCall, so the tapped position indexes that list.
        // The same CALL_PHONE check as the top call button applies.
        lv_buss_phones.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FetchUserDetailBlock user = arrFetchCall.get(position);
                String number = "tel:" + user.getNum();
                Intent callIntent = null;
                callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse(number));
                try {
                    if (ActivityCompat.checkSelfPermission(UserDetailsActivity.this,
                            Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        if (Build.VERSION.SDK_INT >= 23) {
                            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 1234);
                        }
                        return;
                    } else
                        startActivity(callIntent);

                } catch (ActivityNotFoundException ex) {
                }

            }
        });

        rl_btm_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Offers to add the one shown number to an existing or new device contact.
                if (user_number != null && !user_number.isEmpty()) {
                    ArrayList<String> phnEmail = new ArrayList<>();
                    phnEmail.add(user_number);
                    popupExisting(UserDetailsActivity.this, getString(R.string.newContactMsg), user_name, phnEmail);
                }
            }
        });

        // Chooses the lookup, all only when online. A known uid fetches user details. Otherwise a
        // number from the intent is searched. Otherwise, for a search result with a number, the
        // number is stored locally with no server call. The two server lookups also need a
        // logged-in uid preference.
        if (ConnectionDetector.isOnline()) {
            if (uid != null && !uid.isEmpty()) {
                if (!preferences.getString("uid", "").isEmpty())
                    new GetUserDetailsUid(uid, updateTime, updateImgTime, preferences).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else if (phoneNumberApi != null && !phoneNumberApi.isEmpty()) {
                // Encodes "+" as "%2B" so the plus survives as a query value. Example: "+4412345"
                // becomes "%2B4412345".
                String phoneNumberApiNew = phoneNumberApi.replace("+", "%2B");
                if (!preferences.getString("uid", "").isEmpty())
                    new GetUserDetailsPhone(phoneNumberApiNew, preferences).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else if (comeFrom && tempNumber != null && !tempNumber.isEmpty()) {
                // The number is already stored. Its name, uid, provider and area are updated in
                // the database and in both phone caches, which hold Phone objects keyed by id and
                // by number.
                int phoneId = myDb.getPhoneId(tempNumber);
                if (phoneId != 0) {
                    myDb.updatePhone(tempNumber, tempName, "", uid);
                    myDb.updateProvider(tempNumber, provider, area);
                    if (ContactsLoaderDB.phoneMap.containsKey(String.valueOf(phoneId))) {
                        Phone phone = ContactsLoaderDB.phoneMap.get(String.valueOf(phoneId));
                        phone.setFirstName(tempName);
                        phone.setLastName("");
                        phone.setServerId(uid);
                        phone.setPhone(tempNumber);
                        phone.setProvider(provider);
                        phone.setArea(area);
                        phone.setId(String.valueOf(phoneId));
                    }
                    if (ContactsLoaderDB.mapByPhone.containsKey(tempNumber)) {
                        Phone phone = ContactsLoaderDB.mapByPhone.get(tempNumber);
                        phone.setFirstName(tempName);
                        phone.setLastName("");
                        phone.setServerId(uid);
                        phone.setPhone(tempNumber);
                        phone.setProvider(provider);
                        phone.setArea(area);
                        phone.setId(String.valueOf(phoneId));
                    }
                } else {
                    // The new contact and phone ids come from preference counters that start at 1
                    // and are raised by one after the inserts. The color index is nextInt(7) + 1,
                    // so it falls in 1 to 7 and ContactColor must have at least eight values.
                    // Index 0 is never picked.
                    int contactCount = preferences.getInt("contactCount", 1);
                    phoneId = preferences.getInt("phoneCount", 1);
                    Random random = new Random();
                    int colorIndex = random.nextInt(7) + 1;
                    String colorCode = ContactColor.values()[colorIndex].toString();

                    myDb.insertuser_detailstable_data(contactCount, "", "", colorCode);
                    myDb.insertPhoneTable(phoneId, contactCount, tempNumber, "Other", uid, "", 1, tempName, "", "", 0);
                    myDb.updateProvider(tempNumber, provider, area);
                    UserDetails userDetail = new UserDetails();
                    userDetail.phones.add(String.valueOf(phoneId));
                    userDetail.setColorCode(colorCode);
                    userDetail.setId(contactCount);
                    ContactsLoaderDB.userDetailsMap.put(contactCount, userDetail);

                    Phone phn = new Phone();
                    phn.setId(String.valueOf(phoneId));
                    phn.setId(String.valueOf(phoneId));
                    phn.setUserId(contactCount);
                    phn.setPhone(tempNumber);
                    phn.setIsDeleted(1);
                    phn.setFirstName(tempName);
                    phn.setLastName("");
                    phn.setServerId(uid);
                    phn.setEmail("");
                    phn.setProvider(provider);
                    phn.setArea(area);
                    phn.setPrivate(false);
                    // The new Phone goes into both maps, by id and by number, so later lookups by
                    // either key find this same object.
                    ContactsLoaderDB.phoneMap.put(String.valueOf(phoneId), phn);
                    ContactsLoaderDB.mapByPhone.put(tempNumber, phn);
                    if (comeFrom)
                        ConstantProvider.phoneTemp = phn;
                    else
                        ConstantProvider.phoneTemp = null;

                    ApplicationLoader.editSharedInt("contactCount", contactCount + 1);
                    ApplicationLoader.editSharedInt("phoneCount", phoneId + 1);
                }

                // History rule: if the phone id has no search row yet, any uid-keyed row is
                // removed and a phone-keyed row is inserted. Otherwise the existing row's time is
                // refreshed.
                if (comeFrom) {
                    if (phoneId != 0 && !myDb.getSearchPhoneId("phone", phoneId)) {
                        myDb.deleteSearchById(uid, "uid");
                        myDb.insertSearchData("phone", phoneId, 0, System.currentTimeMillis());
                    } else
                        myDb.updateSearchDataByPhoneId("phone", phoneId, System.currentTimeMillis());
                }
            }
        }
    }

    /**
     * After a call, the screen returns to MainActivity. FLAG_ACTIVITY_CLEAR_TOP with SINGLE_TOP
     * reuses an existing MainActivity instead of stacking a new one. Otherwise a fragment back
     * stack entry is popped first, and the activity finishes only when none is left.
     */
    @Override
    public void onBackPressed() {
        if (afterCall) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
            // adTime is set to now only when at least 45 s have passed since the stored value.
            // Example: last set 30 s ago, no change. Last set 50 s ago, set to now.
            if (System.currentTimeMillis() - preferences.getLong("adTime", 0) >= 45 * 1000) {
                ApplicationLoader.editSharedLong("adTime", System.currentTimeMillis());
            }

        } else {
            int count = getSupportFragmentManager().getBackStackEntryCount();

            if (count > 0) {
                getSupportFragmentManager().popBackStack();

            } else {
                if (System.currentTimeMillis() - preferences.getLong("adTime", 0) >= 45 * 1000) {
                    ApplicationLoader.editSharedLong("adTime", System.currentTimeMillis());
                }
                finish();
            }


        }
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
    }

    /**
     * The toolbar home button repeats onBackPressed step for step, including the 45-second adTime
     * rule.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                if (afterCall) {
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    finish();
                    if (System.currentTimeMillis() - preferences.getLong("adTime", 0) >= 45 * 1000) {
                        ApplicationLoader.editSharedLong("adTime", System.currentTimeMillis());
                    }

                } else {
                    int count = getSupportFragmentManager().getBackStackEntryCount();

                    if (count > 0) {
                        getSupportFragmentManager().popBackStack();
                    } else {
                        if (System.currentTimeMillis() - preferences.getLong("adTime", 0) >= 45 * 1000) {
                            ApplicationLoader.editSharedLong("adTime", System.currentTimeMillis());
                        }
                        finish();
                    }
                }
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Storage was granted after callImageMethod asked for it. The high-resolution avatar is
        // fetched on a plain thread, because makeHttpRequest blocks on the network.
        if (requestCode == PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE) {
            if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (uid != null && !uid.isEmpty()) {
                    // Quality "high" asks for the full-size avatar. makeHttpRequest sends the same
                    // uid and appId headers as the other calls.
                    String url = ApplicationLoader.getLink() + "user/avatar?id=" + uid + "&quality=high";
                    Thread networkThread = new Thread() {
                        public void run() {
                            makeHttpRequest(url, uid);

                        }
                    };

                    networkThread.start();
                }
            }
        }

        // Code 1001 comes from onCreate. This path checks the grant through PackageManager instead
        // of grantResults and then starts the same download.
        PackageManager pm = getPackageManager();
        // Check for the storage permission
        if (requestCode == 1001
                && pm.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, getPackageName()) == PackageManager.PERMISSION_GRANTED) {
            if (uid != null && !uid.isEmpty()) {
                String url = ApplicationLoader.getLink() + "user/avatar?id=" + uid + "&quality=high";
                Thread networkThread = new Thread() {
                    public void run() {
                        makeHttpRequest(url, uid);

                    }
                };
                networkThread.start();
            }
        }
    }

    @Override
    protected void onResume() {
        // ConstantProvider.trackingApi is raised elsewhere. It causes one redraw here and is
        // cleared, so later resumes skip the rebuild. doBindService does nothing.
        super.onResume();
        doBindService();
        if (ConstantProvider.trackingApi) {
            showData();
            ConstantProvider.trackingApi = false;
        }
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        ConstantProvider.isUserImgChange = true;
        // Adds the reward amount to the stored credit. The toast shows the new total in place of
        // "#number#". Example: stored 2, reward 1 gives a credit of 3.
        long amount = preferences.getLong("rewardamount", 0) + rewardItem.getAmount();
        ApplicationLoader.editSharedLong("rewardamount", amount);
        Toast.makeText(this, (rewardItem.getAmount() + " " + getString(R.string.getRewardedMsg)).replaceAll("#number#", "" + amount), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRewardedVideoAdClosed() {
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
    }

    @Override
    public void onRewardedVideoAdLoaded() {
    }

    @Override
    public void onRewardedVideoAdOpened() {
    }

    @Override
    public void onRewardedVideoCompleted() {
    }

    @Override
    public void onRewardedVideoStarted() {
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void refreshAdView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    public void refreshPrivateTag(final int privateTag) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isPrivate = privateTag;
                showData();
            }
        });
    }

    /**
     * Rebuilds everything from the shared caches. The name is resolved in this order: the
     * contact's display name, then its first phone with a first name, then the tempName and
     * tempNumber extras, then the cached phone for phoneId, then the searched number, and last the
     * unknown label. Every number shown is added once to arrFetchCall, arrFetchBlock and phnArray.
     */
    private void showData() {
        arrFetchBlock = new ArrayList<>();
        arrFetchCall = new ArrayList<>();
        phoneSet.clear();
        phnArray = new ArrayList<>();
        Set<Phone> set = new HashSet();


        // A known uid overrides phoneId and detailUsrId with the first local phone row that has
        // that server id.
        if (uid != null && !uid.isEmpty()) {
            Cursor rsPhone = myDb.getPhoneDataByUid(uid);
            if (rsPhone.getCount() > 0) {
                rsPhone.moveToFirst();
                phoneId = String.valueOf(rsPhone.getInt(rsPhone.getColumnIndex("phone_id")));
                detailUsrId = rsPhone.getInt(rsPhone.getColumnIndex("id"));
            }
            rsPhone.close();
        }
        if (detailUsrId != 0) {
            rl_btm_call_history.setVisibility(View.VISIBLE);
        } else
            rl_btm_call_history.setVisibility(View.GONE);

        // The contact's first phone becomes the default source for the name and number.
        if (detailUsrId != 0 && ContactsLoaderDB.userDetailsMap.containsKey(detailUsrId)) {
            usrDetail = ContactsLoaderDB.userDetailsMap.get(detailUsrId);
            if (usrDetail.phones.size() > 0) {
                phnIdMain = usrDetail.phones.get(0);
            }
        }
        // A stored contact: the add-contact button is hidden, and uid comes from the server id on
        // the phone for phoneId.
        if (usrDetail != null && (usrDetail.getDisplayName() != null) && (!usrDetail.getDisplayName().isEmpty())) {
            user_name = usrDetail.getDisplayName();
            isShownProvider = false;
            rl_btm_contact.setVisibility(View.GONE);
            if (phoneId != null && ContactsLoaderDB.phoneMap.containsKey(phoneId)) {
                uid = ContactsLoaderDB.phoneMap.get(phoneId).getServerId();
            }
        } else {
            rl_btm_contact.setVisibility(View.VISIBLE);

            if (usrDetail != null) {
                // Walks the contact's phones, taking each one's number and server uid, until one
                // has a first name. That one gives the name and becomes phnIdMain. Example: [A
                // with no name, B "Jo"] gives user_number B and the name "Jo". If no phone has a
                // name, the last one examined wins.
                for (int i = 0; i < usrDetail.phones.size(); i++) {
                    Phone phn = ContactsLoaderDB.phoneMap.get(usrDetail.phones.get(i));
                    user_number = phn.getPhone();
                    isShownProvider = true;
                    uid = phn.getServerId();
                    if ((phn.getFirstName() != null) && (!phn.getFirstName().isEmpty())) {
                        user_name = (phn.getFirstName().trim() + " " + phn.getLastName().trim()).trim();
                        isShownProvider = false;
                        phnIdMain = usrDetail.phones.get(i);
                        break;
                    }
                }
            }

            // A name found above is first replaced by tempName when that is non-empty, then by
            // tempNumber when that is non-empty. The number from the intent is added as a row.
            if (user_name != null && !user_name.isEmpty()) {

                if (tempName != null)
                    tempName = tempName.trim();

                if (tempName != null && !tempName.isEmpty()) {
                    user_name = tempName;
                    isShownProvider = false;
                }

                isShownSuggest = true;
                if (tempNumber != null && !tempNumber.isEmpty()) {
                    user_name = tempNumber;
                    isShownProvider = true;
                    if (!phoneSet.contains(tempNumber)) {

                        phoneSet.add(tempNumber);
                        boolean blocked = false;
                        // A number counts as blocked only when its blockMap entry has block flag
                        // 1. A missing entry means not blocked.
                        if (ContactsLoaderDB.blockMap.containsKey(tempNumber) && ContactsLoaderDB.blockMap.get(tempNumber).getBlock() == 1)
                            blocked = true;
                        FetchUserDetailBlock fetchUserD = new FetchUserDetailBlock(tempNumber, blocked, 0);
                        arrFetchCall.add(fetchUserD);
                        Phone phone = new Phone();
                        phone.setPhone(tempNumber);


                        // The HashSet relies on Phone's equality. A fresh Phone that equals one
                        // already listed is not added to phnArray a second time.
                        if (!set.contains(phone)) {
                            set.add(phone);
                            phnArray.add(phone);
                        }
                        arrFetchBlock.add(fetchUserD);
                    }
                }
            } else if (phoneId != null && !phoneId.isEmpty()) {
                // No name yet and a local phone id: name, number and uid come from the cached
                // phone. A phone without a first name shows its number and reveals the suggest
                // button.
                if (ContactsLoaderDB.phoneMap.containsKey(phoneId)) {
                    Phone phone = ContactsLoaderDB.phoneMap.get(phoneId);
                    user_number = phone.getPhone();
                    uid = phone.getServerId();
                    if ((phone.getFirstName() != null) && (!phone.getFirstName().isEmpty())) {
                        user_name = (phone.getFirstName().trim() + " " + phone.getLastName().trim()).trim();
                        isShownProvider = false;
                    } else {
                        user_name = phone.getPhone();
                        isShownProvider = true;
                        isShownSuggest = false;
                    }

                    if ((phone.getPhone() != null) && (!phone.getPhone().isEmpty())) {
                        if (!set.contains(phone)) {
                            set.add(phone);
                            phnArray.add(phone);
                        }

                        if (!phoneSet.contains(phone.getPhone())) {
                            boolean blocked = false;
                            if (ContactsLoaderDB.blockMap.containsKey(phone.getPhone()) && ContactsLoaderDB.blockMap.get(phone.getPhone()).getBlock() == 1)
                                blocked = true;
                            FetchUserDetailBlock fetchUserD = new FetchUserDetailBlock(phone.getPhone(), blocked, 0);
                            phoneSet.add(phone.getPhone());
                            arrFetchCall.add(fetchUserD);
                            arrFetchBlock.add(fetchUserD);
                        }
                    }
                } else if (phoneNumberApi == null || phoneNumberApi.isEmpty()) {
                    user_name = getString(R.string.unknown);
                    isShownSuggest = false;
                } else {
                    user_name = phoneNumberApi;
                    isShownProvider = true;
                    if (!phoneSet.contains(phoneNumberApi)) {
                        phoneSet.add(phoneNumberApi);
                        boolean blocked = false;
                        if (ContactsLoaderDB.blockMap.containsKey(phoneNumberApi) && ContactsLoaderDB.blockMap.get(phoneNumberApi).getBlock() == 1)
                            blocked = true;
                        FetchUserDetailBlock fetchUserD = new FetchUserDetailBlock(phoneNumberApi, blocked, 0);
                        Phone phone = new Phone();
                        phone.setPhone(phoneNumberApi);

                        if (!set.contains(phone)) {
                            set.add(phone);
                            phnArray.add(phone);
                        }

                        arrFetchCall.add(fetchUserD);
                        arrFetchBlock.add(fetchUserD);
                    }
                }
            } else {

                // No phone id: tempName gives the name when present. tempNumber becomes
                // user_number, and the name when none was found, and is added as a row.
                if (tempName != null)
                    tempName = tempName.trim();
                if (tempName != null && !tempName.isEmpty()) {
                    user_name = tempName;
                    isShownProvider = false;
                }
                isShownSuggest = true;

                if (tempNumber != null && !tempNumber.isEmpty()) {
                    user_number = tempNumber;
                    if (user_name == null || user_name.isEmpty()) {
                        user_name = tempNumber;
                        isShownProvider = true;
                    }

                    if (!phoneSet.contains(tempNumber)) {
                        phoneSet.add(tempNumber);
                        boolean blocked = false;
                        if (ContactsLoaderDB.blockMap.containsKey(tempNumber) && ContactsLoaderDB.blockMap.get(tempNumber).getBlock() == 1)
                            blocked = true;
                        FetchUserDetailBlock fetchUserD = new FetchUserDetailBlock(tempNumber, blocked, 0);
                        Phone phone = new Phone();
                        phone.setPhone(tempNumber);

                        if (!set.contains(phone)) {
                            set.add(phone);
                            phnArray.add(phone);
                        }

                        arrFetchCall.add(fetchUserD);
                        arrFetchBlock.add(fetchUserD);
                    }
                }
            }
        }

        // Every phone of the contact gets a row, with duplicates dropped through phoneSet. The
        // phone matching phnIdMain fills an empty name and always sets user_number.
        if (usrDetail != null && usrDetail.phones.size() > 0) {
            for (int i = 0; i < usrDetail.phones.size(); i++) {

                if ((usrDetail.phones.get(i).compareTo(phnIdMain)) == 0) {
                    String fName = ContactsLoaderDB.phoneMap.get(usrDetail.phones.get(i)).getFirstName();
                    String lName = ContactsLoaderDB.phoneMap.get(usrDetail.phones.get(i)).getLastName();
                    if (user_name == null || user_name.isEmpty()) {
                        user_name = (fName.trim() + " " + lName.trim()).trim();
                        isShownProvider = false;
                    }
                    user_number = ContactsLoaderDB.phoneMap.get(usrDetail.phones.get(i)).getPhone();
                }
                Phone phone = ContactsLoaderDB.phoneMap.get(usrDetail.phones.get(i));
                if ((phone.getPhone() != null) && (!phone.getPhone().isEmpty())) {
                    if (!set.contains(phone)) {
                        set.add(phone);
                        phnArray.add(phone);
                    }

                    if (!phoneSet.contains(phone.getPhone())) {
                        boolean blocked = false;
                        if (ContactsLoaderDB.blockMap.containsKey(phone.getPhone()) && ContactsLoaderDB.blockMap.get(phone.getPhone()).getBlock() == 1)
                            blocked = true;
                        phoneSet.add(phone.getPhone());
                        FetchUserDetailBlock fetchUserD = new FetchUserDetailBlock(phone.getPhone(), blocked, 0);
                        arrFetchCall.add(fetchUserD);
                        arrFetchBlock.add(fetchUserD);
                    }
                }
            }
        }

        boolean spamP = false;
        blockCount = 0;

        // One pass over the numbers sets the spam flag if any number is spam and counts the
        // blocked ones. Example: three numbers, two blocked, one of them spam, gives blockCount 2
        // and a spam display.
        for (int count = 0; count < arrFetchCall.size(); count++) {
            FetchUserDetailBlock user = arrFetchCall.get(count);

            if (ContactsLoaderDB.blockMap.containsKey(user.getNum())) {
                BlockData blockData = ContactsLoaderDB.blockMap.get(user.getNum());
                if (!spamP && blockData.getIsSpam() == 1)
                    spamP = true;

                if (blockData.getBlock() == 1)
                    blockCount++;
            }
        }

        // A user-table row for uid fills the profile fields and shows the register icon. Without a
        // row, the fields keep earlier values and the icon is hidden.
        if (uid != null && !uid.isEmpty()) {
            Cursor cursor = myDb.getUserTableData(uid);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                register.setVisibility(View.VISIBLE);
                userAddress = cursor.getString(cursor.getColumnIndex("user_address"));
                userCountry = cursor.getString(cursor.getColumnIndex("user_country"));
                userState = cursor.getString(cursor.getColumnIndex("user_state"));
                userCity = cursor.getString(cursor.getColumnIndex("user_city"));
                userPincode = cursor.getString(cursor.getColumnIndex("user_pincode"));
                userLat = cursor.getString(cursor.getColumnIndex("user_lat"));
                userLong = cursor.getString(cursor.getColumnIndex("user_lon"));
                isPrivate = cursor.getInt(cursor.getColumnIndex("user_private"));
                userBirthday = cursor.getString(cursor.getColumnIndex("user_birthday"));
                genderType = cursor.getInt(cursor.getColumnIndex("user_gender"));
                updateTime = cursor.getLong(cursor.getColumnIndex("user_updated_time"));
                updateImgTime = cursor.getLong(cursor.getColumnIndex("user_updated_img_time"));
                userLastLat = cursor.getString(cursor.getColumnIndex("user_last_lat"));
                userLastLong = cursor.getString(cursor.getColumnIndex("user_last_lon"));
                isTrack = cursor.getInt(cursor.getColumnIndex("user_tracking"));
            } else
                register.setVisibility(View.GONE);
            cursor.close();
        } else {
            register.setVisibility(View.GONE);
            // No uid: the first Geocoder match for the area name is looked up off the UI thread.
            // Its coordinates are written on the UI thread, and an IOException leaves them unset.
            if (area != null && !area.isEmpty()) {
                final String areaName = area;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Geocoder coder = new Geocoder(UserDetailsActivity.this);
                        List<Address> address = null;
                        try {
                            address = coder.getFromLocationName(areaName, 1);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (address != null && address.size() > 0) {
                            final Address location = address.get(0);
                            if (location != null) {
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        userLastLat = String.valueOf(location.getLatitude());
                                        userLastLong = String.valueOf(location.getLongitude());
                                    }
                                });
                            }
                        }
                    }
                }).start();
            }

        }

        // Example: isPrivate 0 with the intent flag becomes 1. A pending 2 or approved 3 stays as
        // it is.
        if (isPrivateTemp && isPrivate < 2)
            isPrivate = 1;

        // A gender value outside 0 to 2 leaves the gender views as they were.
        if (genderType == 0) {
            tv_user_gender.setVisibility(View.GONE);
            genderInage.setVisibility(View.GONE);
        } else if (genderType == 1) {
            tv_user_gender.setVisibility(View.VISIBLE);
            tv_user_gender.setText(getString(R.string.male));
            genderInage.setVisibility(View.VISIBLE);
            genderInage.setBackgroundResource(R.drawable.male);
        } else if (genderType == 2) {
            tv_user_gender.setVisibility(View.VISIBLE);
            genderInage.setVisibility(View.VISIBLE);
            tv_user_gender.setText(getString(R.string.female));
            genderInage.setBackgroundResource(R.drawable.female);
        }

        if (userBirthday != null && !userBirthday.isEmpty()) {
            tv_user_birthday.setText(getString(R.string.dob) + " " + userBirthday);
            tv_user_birthday.setVisibility(View.VISIBLE);
            viewDobUp.setVisibility(View.VISIBLE);
        } else {
            tv_user_birthday.setVisibility(View.GONE);
            viewDobUp.setVisibility(View.GONE);
        }
        // Spam switches the avatar background to the red placeholder and shows the spam badge.
        // tv_spamValue is only hidden here.
        if (!spamP) {
            tv_spamValue.setVisibility(View.GONE);
            textSpamDefault.setVisibility(View.GONE);
            spamDefault.setVisibility((View.GONE));
            profilePic.setBackgroundResource(R.drawable.defaut_pic);
        } else {
            textSpamDefault.setVisibility(View.VISIBLE);
            spamDefault.setVisibility((View.VISIBLE));
            profilePic.setBackgroundResource(R.drawable.default_pic_red);
        }

        if (userAddress != null && !userAddress.isEmpty()) {

            rl_address.setVisibility(View.VISIBLE);
            // The address is formatted as "address, city, state-pincode country". Example: "1 Main
            // St, Leeds, West-LS1 UK".
            tv_location.setText(userAddress + ", " + userCity + ", " + userState + "-" + userPincode + " " + userCountry);
            rl_address.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A map opens only for non-zero coordinates. Both "0" and "0.0" count as
                    // missing, because the server parsers store a missing coordinate as
                    // String.valueOf(0.0), which is "0.0".
                    if ((userLat != null) && (!userLat.isEmpty()) && (userLong != null) && (!userLong.isEmpty())
                            && (!userLat.equals("0.0")) && (!userLat.equals("0")) && (!userLong.equals("0.0")) && (!userLong.equals("0"))) {

                        String userNamePop = user_name;
                        String label = userNamePop;
                        // The map query uses the loc: form with the displayed name as its label.
                        // Failure to start it is ignored.
                        String uriBegin = "http://maps.google.com/maps?q=loc:" + userLat + "," + userLong + " (" + label + ")";
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriBegin));
                            startActivity(intent);
                        } catch (Exception e) {

                        }
                    }
                }
            });

            if ((userLat != null) && (!userLat.isEmpty()) && (!userLat.equals("0.0")) && (!userLat.equals("0"))) {
                fl_location.setVisibility(View.VISIBLE);
                // The thumbnail is fetched and faded on a worker thread, and only the finished
                // bitmap is posted to the UI. A failed fetch leaves the image empty.
                Thread mapThumbnailThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap b = getGoogleMapThumbnail(userLat, userLong);
                        if (b == null) {
                            return;
                        }

                        final Bitmap reflectionBmp = addGradient(b);


                        runOnUiThread(new Runnable() {
                            public void run() {
                                iv_location.setImageBitmap(reflectionBmp);
                                googleImage.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                });
                mapThumbnailThread.start();
            } else {
                fl_location.setVisibility(View.GONE);
                googleImage.setVisibility(View.GONE);
            }
        } else {
            rl_address.setVisibility(View.GONE);
            googleImage.setVisibility(View.GONE);
        }

        // Reverse flag: false shows the suggest button and true hides it.
        if (!isShownSuggest) {
            rl_btm_suggest.setVisibility(View.VISIBLE);
        } else
            rl_btm_suggest.setVisibility(View.GONE);

        if (arrFetchCall.size() > 0) {
            bottom_layout.setVisibility(View.VISIBLE);
            if (arrFetchCall.size() == 1)
                singleNumber = true;
            else
                singleNumber = false;

            // The adapter highlights the searched API number first, then numberSearch, then
            // tempNumber, or nothing when all are empty.
            String phoneToSearch = "";
            if (phoneNumberApi != null && !phoneNumberApi.isEmpty())
                phoneToSearch = phoneNumberApi;
            else if (numberSearch != null && !numberSearch.isEmpty())
                phoneToSearch = numberSearch;
            else if (tempNumber != null && !tempNumber.isEmpty())
                phoneToSearch = tempNumber;

            UserDetailsPhoneAdapter userDetailsPhoneAdapter = new UserDetailsPhoneAdapter(this, R.layout.item_user_detail, arrFetchCall, phoneToSearch);
            lv_buss_phones.setAdapter(userDetailsPhoneAdapter);
            // The list height is set from its items, so every number shows without inner
            // scrolling.
            UtilsMethod.setListViewHeightBasedOnItems(lv_buss_phones);
            rl_phone.setVisibility(View.VISIBLE);
        } else {
            rl_phone.setVisibility(View.GONE);
            bottom_layout.setVisibility(View.GONE);
        }

        // The ask button shows only for a server user that is private in some way and not opened
        // to answer a request.
        if (uid != null && !uid.isEmpty() && !confirmFlag && isPrivate != 0) {
            if (isPrivate == 1) {
                askForDetails.setVisibility(View.VISIBLE);
            } else if (isPrivate == 2) {
                askForDetails.setVisibility(View.VISIBLE);
                askForDetails.setClickable(false);
                askForDetails.setText(getString(R.string.waitingForApproval));
            } else if (isPrivate == 3) {
                askForDetails.setVisibility(View.GONE);
            }
        } else
            askForDetails.setVisibility(View.GONE);

        // The provider text is set only when no name hides it. The view itself is hidden on the
        // next line in every case.
        if (provider != null && !provider.isEmpty() && !isShownProvider) {
            tv_provider.setText(provider);
        }
        tv_provider.setVisibility(View.GONE);
        DBHelper db = DBHelper.getInstance(ApplicationLoader.getContext());
        // The same history rule as onCreate, skipped for phone id "0". Integer.valueOf needs a
        // numeric phoneId.
        if (comeFrom && phoneId != null && !phoneId.isEmpty() && phoneId.compareTo("0") != 0) {
            if (!db.getSearchPhoneId("phone", Integer.valueOf(phoneId))) {
                db.deleteSearchById(uid, "uid");
                db.insertSearchData("phone", Integer.valueOf(phoneId), 0, System.currentTimeMillis());
            } else
                db.updateSearchDataByPhoneId("phone", Integer.valueOf(phoneId), System.currentTimeMillis());
        }

    }

    /**
     * Fades the map image by copying it and drawing a horizontal alpha gradient with DST_IN, which
     * keeps each pixel scaled by the gradient's alpha. The gradient runs from fully opaque at x =
     * 300 to fully transparent at x = 0 and is clamped past 300. Example: a pixel at x = 150 keeps
     * about half its alpha. The result is a new ARGB_8888 bitmap of the same size.
     */
    private Bitmap addGradient(Bitmap originalBitmap) {
        int width = originalBitmap.getWidth();
        int height = originalBitmap.getHeight();
        Bitmap updatedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(updatedBitmap);
        canvas.drawBitmap(originalBitmap, 0, 0, null);

        Paint paint = new Paint();
        LinearGradient shader = new LinearGradient(300, 0, 0, 0, 0XFFFFFFFF, 0X00FFFFFF, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawRect(0, 0, width, height, paint);

        return updatedBitmap;
    }

    /**
     * Fetches a 600×400 static map at zoom 18 centred on the coordinates. It returns null on a bad
     * URL, a failed connect, a failed stream or an undecodable body. It blocks, so it must run off
     * the UI thread. Each failure path disconnects first.
     */
    private static Bitmap getGoogleMapThumbnail(String lati, String lng) {

        URL googleMapUrl = null;
        try {
            googleMapUrl = new URL(ApplicationLoader.getGoogleLink() + "maps/api/staticmap?center=" + lati + "," + lng + "&zoom=18&size=600x400&sensor=false");
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) googleMapUrl.openConnection();
            connection.setDoInput(true);
            connection.connect();
        } catch (IOException e) {
            e.printStackTrace();
            if (connection != null)
                connection.disconnect();
            return null;
        }
        InputStream inputStream = null;
        try {
            inputStream = connection.getInputStream();
        } catch (IOException e) {
            e.printStackTrace();
            connection.disconnect();
            return null;
        }

        Bitmap bitmap;
        try {
            // decodeStream returns null for a body that is not an image. The stream is closed and
            // the connection dropped in finally either way.
            bitmap = BitmapFactory.decodeStream(inputStream);
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            connection.disconnect();
        }

        return bitmap;
    }

    /**
     * Avatar sources in priority order: the cached file on disk, then the in-memory bitmap from
     * imageMap plus a background high-resolution download, then the placeholder drawable. The
     * first branch uses the server id of the cached phone for phoneId. The second, used when that
     * phone is unknown, uses uid.
     */
    private void callImageMethod() {
        if (phoneId != null && !phoneId.isEmpty() && ContactsLoaderDB.phoneMap.containsKey(phoneId)) {
            Phone phone = ContactsLoaderDB.phoneMap.get(phoneId);
            if ((phone.getServerId() != null) && (!phone.getServerId().isEmpty())) {
                if (ContactsLoaderDB.imageMap.containsKey(phone.getServerId())) {
                    Photo photo = ContactsLoaderDB.imageMap.get(phone.getServerId());
                    userImage = photo.getAvatarBitMap();
                }
                String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Vind/" +
                        "File" +
                        "/" + "BusinessPhotos";
                File mmfilePlay = new File(path + "/" + phone.getServerId() + ".nomedia");
                if (mmfilePlay.exists()) {
                    try {
                        // Disk and memory caching are both off, so a file replaced under the same
                        // name is read fresh instead of from Glide's cache.
                        Glide.with(this).load("file://" + path + "/" + phone.getServerId() + ".nomedia").diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(profilePic);
                    } catch (Exception e) {
                        Log.d("Excep", e.getMessage());
                    }
                } else if (userImage != null) {
                    profilePic.setImageBitmap(userImage);
                    // Without storage access, it asks under code 102. The download then runs from
                    // onRequestPermissionsResult using the uid field, not this phone's server id.
                    if (Build.VERSION.SDK_INT >= 23 && (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                        String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        requestPermissions(PERMISSIONS, PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                    } else {
                        // With storage access, the download starts at once on its own thread.
                        // makeHttpRequest saves the file and swaps the bitmap in when it arrives.
                        String url = ApplicationLoader.getLink() + "user/avatar?id=" + phone.getServerId() + "&quality=high";

                        Thread networkThread = new Thread() {
                            public void run() {
                                makeHttpRequest(url, phone.getServerId());
                            }
                        };
                        networkThread.start();
                    }
                } else {
                    try {
                        Glide.with(this).load("drawable://2131231023").diskCacheStrategy(DiskCacheStrategy.NONE).into(profilePic);
                    } catch (Exception e) {
                        Log.d("Excep", e.getMessage());
                    }
                }
            }
        } else if (uid != null && !uid.isEmpty()) {
            if (ContactsLoaderDB.imageMap.containsKey(uid)) {
                Photo photo = ContactsLoaderDB.imageMap.get(uid);
                userImage = photo.getAvatarBitMap();
            }

            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Vind/" +
                    "File" +
                    "/" + "BusinessPhotos";
            File mmfilePlay = new File(path + "/" + uid + ".nomedia");
            if (mmfilePlay.exists()) {
                try {
                    Glide.with(this).load("file://" + path + "/" + uid + ".nomedia").diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(profilePic);
                } catch (Exception e) {
                    Log.d("Excep", e.getMessage());
                }
            } else if (userImage != null) {
                profilePic.setImageBitmap(userImage);
                if (Build.VERSION.SDK_INT >= 23 && (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                    String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    requestPermissions(PERMISSIONS, PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                } else {
                    String url = ApplicationLoader.getLink() + "user/avatar?id=" + uid + "&quality=high";

                    Thread networkThread = new Thread() {
                        public void run() {
                            makeHttpRequest(url, uid);
                        }
                    };
                    networkThread.start();
                }
            } else {
                try {
                    Glide.with(this).load("drawable://2131231023").diskCacheStrategy(DiskCacheStrategy.NONE).into(profilePic);
                } catch (Exception e) {
                    Log.d("Excep", e.getMessage());
                }
            }
        }
    }

    /**
     * Blocking call, only ever started on a worker thread. It fetches JSON whose "avatarHighRes"
     * holds a Base64 image, decodes it, saves it under uid at quality 70, and posts it to
     * profilePic. Any non-200 reply, or no reply, restores the smaller userImage instead.
     */
    private void makeHttpRequest(String url, String uid) {
        new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS);

        OkHttpClient client1 = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .build();

        Request request = new Request.Builder()
                .url(url)
                .addHeader("Content-Type", "application/json")
                .addHeader("uid", preferences.getString("uid", ""))
                .addHeader("appId", preferences.getString("appId", ""))
                .get()
                .build();
        Response response = null;
        try {
            response = client1.newCall(request).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (response != null && response.code() == 200) {
            try {

                String contentEncoding = response.header("Content-Encoding");
                String resp = "";
                // Only a gzip Content-Encoding is unzipped. Any other body is read as plain text.
                if (contentEncoding != null && contentEncoding.equals("gzip")) {
                    InputStream inputStream = new GZIPInputStream(response.body().byteStream());
                    resp = UtilsMethod.convertInputStreamToString(inputStream);
                } else {
                    InputStream inputStream = response.body().byteStream();
                    resp = UtilsMethod.convertInputStreamToString(inputStream);
                }
                JSONObject obj = new JSONObject(resp);

                // getString throws when the key is missing. The catch below reports it, and the
                // view is left as it is.
                String imageBase64 = obj.getString("avatarHighRes");
                if (imageBase64 != null && !imageBase64.isEmpty()) {
                    final Bitmap bitmap = UtilsMethod.StringToBitMap(imageBase64);
                    if (bitmap != null) {
                        UtilsMethod.saveImageToExternalStorage(uid, bitmap, 70);
                        UserDetailsActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                profilePic.setImageBitmap(bitmap);
                            }
                        });
                    }
                }
            } catch (final Exception ex) {
                ApplicationLoader.trackException(ex);
                ex.printStackTrace();
            }
        } else {
            UserDetailsActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    profilePic.setImageBitmap(userImage);
                }
            });
        }
        // The response is closed on every path that got one, which releases the connection.
        if (response != null) {
            response.close();
        }
    }

    /**
     * The dialog cannot be cancelled from outside. The cancel button only dismisses it, so it
     * comes back on the next visit. Only the rate button stops it.
     */
    private void showRateUsPopup() {
        listDialog = new Dialog(this, R.style.MyAppDialog);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            return;
        }
        View parentView = inflater.inflate(R.layout.popup_rateus, null, false);
        listDialog.setContentView(parentView);
        listDialog.setCancelable(false);
        Button btnRateUs = (Button) parentView.findViewById(R.id.rateus);
        Button btnCancel = (Button) parentView.findViewById(R.id.cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View vw) {
                try {
                    listDialog.dismiss();
                } catch (Exception e) {
                }
            }
        });

        btnRateUs.setOnClickListener(new View.OnClickListener() {
            public void onClick(View vw) {
                try {
                    // The flag is saved before the store is opened, so the popup stays off even if
                    // no store app exists and the intent fails.
                    ApplicationLoader.editSharedBoolen("allDismiss", true);
                    String url = "market://details?id=" + getPackageName();
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                    try {
                        listDialog.dismiss();
                    } catch (Exception e) {
                    }
                } catch (ActivityNotFoundException e) {

                }
            }
        });
        listDialog.show();
    }


    private void doBindService() {

    }

    /**
     * Applies a user/detail response: spam count, phone row and caches, user table and avatar,
     * then refreshes the UI. The AsyncTask posts it to the UI thread; showData and callImageMethod
     * go through runOnUiThread.
     */
    private void getJsonData(final JSONObject response, final DBHelper db) {
        // optJSONObject returns null when "userInfo" is missing, and the next line then throws.
        // GetUserDetailsUid catches and reports that.
        JSONObject jsonObject = response.optJSONObject("userInfo");

        // Profile fields are applied only when updateTime is non-null. Otherwise only the avatar
        // block at the end can run.
        if (!jsonObject.isNull("updateTime")) {
            long updateTime = jsonObject.optLong("updateTime");
            String fName = jsonObject.optString("firstName");
            String lName = jsonObject.optString("lastName");
            uid = jsonObject.optString("uid");
            String countryCode = jsonObject.optString("countryCode");
            String email = jsonObject.optString("email");
            int emailVerified = 0;
            if (jsonObject.optBoolean("emailVerified"))
                emailVerified = 1;
            String phone = jsonObject.optString("phone");
            tempNumber = phone;
            // This local isPrivate holds the server's flag as 0 or 1. The field of the same name
            // is changed only by showData afterwards.
            int isPrivate = 0;
            if (jsonObject.optBoolean("isPrivate"))
                isPrivate = 1;
            long createdTime = jsonObject.optLong("time");
            userBirthday = jsonObject.optString("dob");
            long spamCount = jsonObject.optLong("spamCount");

            // A spam count is stored only when it is non-zero and a phone is present. An existing
            // blockMap entry keeps its block and spam flags, and only the count changes.
            if (spamCount != 0 && (phone != null) && (!phone.isEmpty())) {
                if (ContactsLoaderDB.blockMap.containsKey(phone)) {
                    BlockData blockData = ContactsLoaderDB.blockMap.get(phone);
                    blockData.setSpamCount(spamCount);
                } else {
                    BlockData blockData = new BlockData();
                    blockData.setSpamCount(spamCount);
                    blockData.setPhone(phone);
                    ContactsLoaderDB.blockMap.put(phone, blockData);
                }
                db.insertAndUpdateSpamCount(phone, spamCount);
            }

            userAddress = jsonObject.optString("address");
            userState = jsonObject.optString("state");
            userCity = jsonObject.optString("city");
            String country = jsonObject.optString("country");
            userCountry = country;
            // A country code found in the lookup fills the country only when the server sent none.
            // userCountry keeps the raw server value, while the database gets the filled one.
            if (ConstantProvider.countryCodeMap.containsKey(countryCode)) {
                FetchDataForCountryCode dataCountry = ConstantProvider.countryCodeMap.get(countryCode);
                if (country == null || country.isEmpty())
                    country = dataCountry.getcountryname();
            }

            userPincode = jsonObject.optString("pincodeStr");
            // Coordinates default to 0 when the key is null. They are stored as "0.0", which
            // showData treats as missing.
            double lat = 0, lon = 0;
            double lLat = 0, lLon = 0;
            if (!jsonObject.isNull("latitude"))
                lat = jsonObject.optDouble("latitude");
            if (!jsonObject.isNull("longitude"))
                lon = jsonObject.optDouble("longitude");
            if (!jsonObject.isNull("lastLatitude"))
                lLat = jsonObject.optDouble("lastLatitude");
            if (!jsonObject.isNull("lastLongitude"))
                lLon = jsonObject.optDouble("lastLongitude");
            int gender = jsonObject.optInt("gender");
            int isTrack = 0;
            if (jsonObject.optBoolean("trackerOn"))
                isTrack = 1;
            boolean isApproved = jsonObject.optBoolean("isApproved");
            userLat = String.valueOf(lat);
            userLong = String.valueOf(lon);

            // A returned phone is matched to a local phone id. It updates that entry in the
            // database and both caches, or creates a new contact and phone with counter-based ids
            // as onCreate does. The counters advance only if the contact insert succeeds.
            if ((phone != null) && (!phone.isEmpty())) {

                int phId = db.getPhoneId(phone);
                if (phId != 0) {
                    phoneId = String.valueOf(phId);
                    db.updatePhone(phone, fName, lName, uid);
                    db.updateProvider(phone, provider, area);
                    if (ContactsLoaderDB.phoneMap.containsKey(String.valueOf(phId))) {
                        Phone phoneTemp = ContactsLoaderDB.phoneMap.get(String.valueOf(phId));
                        phoneTemp.setFirstName(fName);
                        phoneTemp.setLastName(lName);
                        phoneTemp.setServerId(uid);
                        phoneTemp.setPhone(phone);
                        phoneTemp.setProvider(provider);
                        phoneTemp.setArea(area);
                    }
                    if (ContactsLoaderDB.mapByPhone.containsKey(phone)) {
                        Phone phoneTemp = ContactsLoaderDB.mapByPhone.get(phone);
                        phoneTemp.setFirstName(fName);
                        phoneTemp.setLastName(lName);
                        phoneTemp.setServerId(uid);
                        phoneTemp.setProvider(provider);
                        phoneTemp.setArea(area);
                    }
                } else {
                    int contactCount = preferences.getInt("contactCount", 1);
                    phId = preferences.getInt("phoneCount", 1);
                    phoneId = String.valueOf(phId);
                    Random random = new Random();
                    int colorIndex = random.nextInt(7) + 1;
                    String colorCode = ContactColor.values()[colorIndex].toString();

                    boolean insUsrDetail = db.insertuser_detailstable_data(contactCount, "", "", colorCode);
                    if (insUsrDetail) {
                        db.insertPhoneTable(phId, contactCount, phone, "Other", uid, "", 1, fName, lName, email, emailVerified);
                        db.updateProvider(phone, provider, area);
                        UserDetails userDetail = new UserDetails();
                        userDetail.phones.add(String.valueOf(phId));
                        userDetail.setColorCode(colorCode);
                        userDetail.setId(contactCount);
                        ContactsLoaderDB.userDetailsMap.put(contactCount, userDetail);

                        Phone phn = new Phone();
                        phn.setId(String.valueOf(phId));
                        phn.setUserId(contactCount);
                        phn.setPhone(phone);
                        phn.setIsDeleted(1);
                        phn.setProvider(provider);
                        phn.setArea(area);
                        phn.setFirstName(fName);
                        phn.setLastName(lName);
                        phn.setServerId(uid);
                        phn.setEmail(email);
                        phn.setPrivate(isPrivate != 0);
                        ContactsLoaderDB.phoneMap.put(String.valueOf(phId), phn);
                        ContactsLoaderDB.mapByPhone.put(phone, phn);
                        if (comeFrom)
                            ConstantProvider.phoneTemp = phn;
                        else
                            ConstantProvider.phoneTemp = null;


                        ApplicationLoader.editSharedInt("contactCount", contactCount + 1);
                        ApplicationLoader.editSharedInt("phoneCount", phId + 1);
                    }
                }

                // For a search result, the history row is keyed by phone id, replacing any
                // uid-keyed row.
                if (comeFrom) {
                    if (phId != 0 && !db.getSearchPhoneId("phone", phId)) {
                        db.deleteSearchById(uid, "uid");
                        db.insertSearchData("phone", phId, 0, System.currentTimeMillis());
                    } else
                        db.updateSearchDataByPhoneId("phone", phId, System.currentTimeMillis());
                }
            } else if (comeFrom && uid != null && !uid.isEmpty() && !db.getSearchPhoneId("phone", (phoneId != null) && (!phoneId.isEmpty()) ? Integer.valueOf(phoneId) : 0)) {
                if (!db.getSearchUidId("uid", uid)) {
                    db.insertSearchDataUid("uid", 0, 0, System.currentTimeMillis(), uid);
                } else
                    db.updateSearchDataByUid("uid", uid, System.currentTimeMillis());
            }

            // A stored privacy state of 2 or more wins over the server's 0 or 1, and approval
            // turns 2 into 3. Example: server 1, stored 2, isApproved true gives 3. Server 1,
            // stored 0 gives 1.
            int uPrivate = isPrivate;
            int gPrivate = db.getIsPrivate(uid);
            if (gPrivate >= 2)
                uPrivate = gPrivate;
            if (isApproved && uPrivate == 2) {
                uPrivate = 3;
            }

            // A new uid gets a full insert. An existing one is updated field group by field group,
            // so birthday, privacy, time and tracking are each written.
            if (db.getUserTable(uid) == 0) {
                db.insertUserTable(uid, userAddress, country, userState, userCity, userPincode, String.valueOf(lat), String.valueOf(lon), userBirthday, createdTime, uPrivate, String.valueOf(lLat), String.valueOf(lLon), "", gender, isTrack, updateTime, fName);
            } else {
                db.updateUserTableNotBD(uid, userAddress, country, userState, userCity, userPincode, String.valueOf(lat), String.valueOf(lon), String.valueOf(lLat), String.valueOf(lLon), "", gender, fName);
                db.updateUserTableBirthday(uid, userBirthday);
                db.updateUserTablePrivate(uid, uPrivate);
                db.updateUserTableTime(uid, updateTime);
                db.updateUserTableTrack(uid, isTrack);
            }

            // showData reads back what was just stored, including the merged privacy value.
            runOnUiThread(new Runnable() {
                public void run() {
                    showData();
                }
            });
        }
        // A present avatar updates the image time and deletes the cached file, so callImageMethod
        // cannot show the old picture. The new avatar goes into the database and imageMap.
        if (!jsonObject.isNull("avatar")) {
            String avatar = jsonObject.optString("avatar");
            long imgUpdTime = jsonObject.optLong("updateImgTime");
            db.updateUserTableTimeImg(uid, imgUpdTime);
            if (avatar != null) {
                String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Vind/" +
                        "File" +
                        "/" + "BusinessPhotos";
                File mmfilePlay = new File(path + "/" + uid + ".nomedia");
                if (mmfilePlay.exists()) {
                    ApplicationLoader.deleteAudioFile(path + "/" + uid + ".nomedia");
                }
                if (db.IsUserPhotoExist(uid)) {
                    db.updateUserPhoto(uid, avatar);
                } else
                    db.insertPhotoDetails(uid, avatar, "");

                if (ContactsLoaderDB.imageMap.containsKey(uid)) {
                    ContactsLoaderDB.imageMap.get(uid).setAvatar(avatar);
                } else {
                    Photo photo = new Photo();
                    photo.setAvatar(avatar);
                    ContactsLoaderDB.imageMap.put(uid, photo);
                }
            }
            // With the file gone, callImageMethod shows the imageMap bitmap and starts the
            // high-resolution download.
            runOnUiThread(new Runnable() {
                public void run() {
                    callImageMethod();
                }
            });
        }
    }


    /**
     * Called from doInBackground, so its database and cache writes and its field updates run on
     * the worker thread. Only showData is posted to the UI. Any exception drops the whole response
     * without a message.
     */
    private void getJsonForContactSearchApi(final JSONObject response, final DBHelper db) {
        try {
            if (!response.isNull("user")) {
                JSONObject jsonObject = response.getJSONObject("user");

                // An empty user object means no match, so nothing is stored or shown again.
                if (jsonObject.length() != 0) {
                    double lat = 0, lon = 0;
                    double lLat = 0, lLon = 0;
                    String fName = jsonObject.optString("firstName");
                    String lName = jsonObject.optString("lastName");


                    int spamCount = jsonObject.optInt("spamCount");
                    String phone = jsonObject.optString("phone");
                    tempNumber = phone;

                    if (spamCount != 0 && (phone != null) && (!phone.isEmpty())) {
                        if (ContactsLoaderDB.blockMap.containsKey(phone)) {
                            BlockData blockData = ContactsLoaderDB.blockMap.get(phone);
                            blockData.setSpamCount(spamCount);
                        } else {
                            BlockData blockData = new BlockData();
                            blockData.setSpamCount(spamCount);
                            blockData.setPhone(phone);
                            ContactsLoaderDB.blockMap.put(phone, blockData);
                        }
                        db.insertAndUpdateSpamCount(phone, spamCount);
                    }

                    uid = jsonObject.optString("uid");
                    jsonObject.optLong("time");
                    int isPrivate = 0;
                    if (jsonObject.optBoolean("isPrivate"))
                        isPrivate = 1;
                    userBirthday = jsonObject.optString("dob");
                    userCountry = jsonObject.optString("country");
                    userState = jsonObject.optString("state");
                    userCity = jsonObject.optString("city");
                    userAddress = jsonObject.optString("address");
                    userPincode = jsonObject.optString("pincodeStr");
                    int isTrack = 0;
                    if (jsonObject.optBoolean("trackerOn"))
                        isTrack = 1;
                    long upadteTime = jsonObject.optLong("updateTime");
                    long imgUpdTime = jsonObject.optLong("updateImgTime");
                    int gender = jsonObject.optInt("gender");
                    if (!jsonObject.isNull("lastLatitude"))
                        lLat = jsonObject.optDouble("lastLatitude");
                    if (!jsonObject.isNull("lastLongitude"))
                        lLon = jsonObject.optDouble("lastLongitude");
                    if (!jsonObject.isNull("latitude"))
                        lat = jsonObject.optDouble("latitude");
                    if (!jsonObject.isNull("longitude"))
                        lon = jsonObject.optDouble("longitude");
                    userLat = String.valueOf(lat);
                    userLong = String.valueOf(lon);

                    boolean isApproved = jsonObject.optBoolean("isApproved");

                    if (!jsonObject.isNull("avatar")) {
                        jsonObject.getString("avatar");
                    }



                    String email = "";
                    boolean emailVerified = false;

                    // Email and its verified flag are read only when email is non-null. getBoolean
                    // throws if emailVerified is then missing, which drops the response.
                    if (!jsonObject.isNull("email")) {
                        email = jsonObject.getString("email");
                        emailVerified = jsonObject.getBoolean("emailVerified");
                    }

                    // Same local phone update or creation as getJsonData, with the verified flag
                    // stored as 1 or 0.
                    if ((phone != null) && (!phone.isEmpty())) {
                        int phId = db.getPhoneId(phone);
                        if (phId != 0) {
                            phoneId = String.valueOf(phId);
                            db.updatePhone(phone, fName, lName, uid);
                            db.updateProvider(phone, provider, area);

                            if (ContactsLoaderDB.phoneMap.containsKey(String.valueOf(phId))) {
                                Phone phoneTemp = ContactsLoaderDB.phoneMap.get(String.valueOf(phId));
                                phoneTemp.setFirstName(fName);
                                phoneTemp.setLastName(lName);
                                phoneTemp.setServerId(uid);
                                phoneTemp.setPhone(phone);
                                phoneTemp.setProvider(provider);
                                phoneTemp.setArea(area);
                            }
                            if (ContactsLoaderDB.mapByPhone.containsKey(phone)) {
                                Phone phoneTemp = ContactsLoaderDB.mapByPhone.get(phone);
                                phoneTemp.setFirstName(fName);
                                phoneTemp.setLastName(lName);
                                phoneTemp.setServerId(uid);
                                phoneTemp.setProvider(provider);
                                phoneTemp.setArea(area);
                            }
                        } else {
                            int contactCount = preferences.getInt("contactCount", 1);
                            phId = preferences.getInt("phoneCount", 1);
                            phoneId = String.valueOf(phId);
                            Random random = new Random();
                            int colorIndex = random.nextInt(7) + 1;
                            String colorCode = ContactColor.values()[colorIndex].toString();

                            boolean insUsrDetail = db.insertuser_detailstable_data(contactCount, "", "", colorCode);
                            if (insUsrDetail) {
                                db.insertPhoneTable(phId, contactCount, phone, "Other", uid, "", 1, fName, lName, email, emailVerified ? 1 : 0);
                                db.updateProvider(phone, provider, area);
                                UserDetails userDetail = new UserDetails();
                                userDetail.phones.add(String.valueOf(phId));
                                userDetail.setColorCode(colorCode);
                                userDetail.setId(contactCount);
                                ContactsLoaderDB.userDetailsMap.put(contactCount, userDetail);

                                Phone phn = new Phone();
                                phn.setId(String.valueOf(phId));
                                phn.setUserId(contactCount);
                                phn.setPhone(phone);
                                phn.setIsDeleted(1);
                                phn.setFirstName(fName);
                                phn.setLastName(lName);
                                phn.setServerId(uid);
                                phn.setEmail(email);
                                phn.setProvider(provider);
                                phn.setArea(area);
                                phn.setPrivate(isPrivate != 0);
                                ContactsLoaderDB.phoneMap.put(String.valueOf(phId), phn);
                                ContactsLoaderDB.mapByPhone.put(phone, phn);
                                if (comeFrom)
                                    ConstantProvider.phoneTemp = phn;
                                else
                                    ConstantProvider.phoneTemp = null;

                                ApplicationLoader.editSharedInt("contactCount", contactCount + 1);
                                ApplicationLoader.editSharedInt("phoneCount", phId + 1);
                            }
                        }

                        if (comeFrom) {
                            if (phId != 0 && !db.getSearchPhoneId("phone", phId)) {
                                db.deleteSearchById(uid, "uid");
                                db.insertSearchData("phone", phId, 0, System.currentTimeMillis());
                            } else
                                db.updateSearchDataByPhoneId("phone", phId, System.currentTimeMillis());
                        }
                    } else if (comeFrom && uid != null && !uid.isEmpty() && !db.getSearchPhoneId("phone", (phoneId != null) && (!phoneId.isEmpty()) ? Integer.valueOf(phoneId) : 0)) {
                        if (!db.getSearchUidId("uid", uid)) {
                            db.insertSearchDataUid("uid", 0, 0, System.currentTimeMillis(), uid);
                        } else
                            db.updateSearchDataByUid("uid", uid, System.currentTimeMillis());
                    }

                    // Same privacy merge as getJsonData: a stored 2 or 3 wins, and approval
                    // upgrades 2 to 3.
                    int uPrivate = isPrivate;
                    int gPrivate = db.getIsPrivate(uid);
                    if (gPrivate >= 2)
                        uPrivate = gPrivate;

                    if (isApproved && uPrivate == 2) {
                        uPrivate = 3;
                    }

                    if (db.getUserTable(uid) == 0) {
                        db.insertUserTable(uid, userAddress, userCountry, userState, userCity, userPincode, String.valueOf(lat), String.valueOf(lon), userBirthday, upadteTime, uPrivate, String.valueOf(lLat), String.valueOf(lLon), "", gender, isTrack, imgUpdTime, fName);
                    } else {
                        db.updateUserTableNotBD(uid, userAddress, userCountry, userState, userCity, userPincode, String.valueOf(lat), String.valueOf(lon), String.valueOf(lLat), String.valueOf(lLon), "", gender, fName);
                        db.updateUserTableBirthday(uid, userBirthday);
                        db.updateUserTablePrivate(uid, uPrivate);
                        db.updateUserTableTime(uid, upadteTime);
                        db.updateUserTableTrack(uid, isTrack);
                    }
                    // The image time is written after both the insert and the update paths.
                    db.updateUserTableTimeImg(uid, imgUpdTime);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            showData();
                        }
                    });
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Loads a server user by uid, sending the stored update times. A 200 reply is parsed here and
     * applied on the UI thread by getJsonData. A 401 opens the login screen. Other codes are
     * ignored.
     */
    private class GetUserDetailsUid extends AsyncTask<String, String, String> {
        String uid;
        long updateTime, updateImgTime;
        SharedPreferences preferences;

        private GetUserDetailsUid(String uid, long updTime, long updImgTime, SharedPreferences preferences) {
            this.uid = uid;
            updateTime = updTime;
            updateImgTime = updImgTime;
            this.preferences = preferences;
        }

        @Override
        protected String doInBackground(String... paramses) {
            // The time, imgTime and detailFlag values go in the query string of a GET request.
            String fullUrl = ApplicationLoader.getLink() + "user/detail?id=" + uid + "&time=" + updateTime + "&imgTime=" + updateImgTime + "&detailFlag=true";
            new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS);

            OkHttpClient client1 = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();

            Request request = new Request.Builder()
                    .url(fullUrl)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("uid", preferences.getString("uid", ""))
                    .addHeader("appId", preferences.getString("appId", ""))
                    .addHeader("Accept-Encoding", " compress, gzip")
                    .get()
                    .build();
            Response response = null;
            try {
                response = client1.newCall(request).execute();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (response != null && response.code() == 200) {
                try {
                    // A body can be read only once. A gzip body is unzipped before it is read as
                    // text.
                    String contentEncoding = response.header("Content-Encoding");
                    String resp;
                    if (contentEncoding != null && contentEncoding.equals("gzip"))
                        resp = UtilsMethod.convertInputStreamToString(new GZIPInputStream(response.body().byteStream()));
                    else
                        resp = response.body().string();
                    // Only the parsing happens on this thread. All database and view work inside
                    // getJsonData runs in the UI runnable.
                    final DBHelper db = DBHelper.getInstance(ApplicationLoader.getContext());
                    final JSONObject jsonObject = new JSONObject(resp);

                    runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                getJsonData(jsonObject, db);
                            } catch (final Exception ex) {
                                ApplicationLoader.trackException(ex);
                                ex.printStackTrace();
                            }
                        }
                    });
                } catch (final Exception ex) {
                    ApplicationLoader.trackException(ex);
                    ex.printStackTrace();
                }
            } else if (response != null && response.code() == 401) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        UtilsMethod.goLoginScreen(UserDetailsActivity.this);
                    }
                });
            }

            // The response is closed on every path, including 401 and other codes.
            if (response != null) {
                response.close();
            }

            return null;
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected void onUserDetailsLoaded(final String s) {

        }

        @Override
        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected void onPostExecute(final String s) {
            // onPostExecute only calls an empty hook. Results are already applied from
            // doInBackground.
            onUserDetailsLoaded(s);
        }
    }

    /**
     * Searches a number on the server. Its database updates happen directly in doInBackground
     * through getJsonForContactSearchApi.
     */
    private class GetUserDetailsPhone extends AsyncTask<String, String, String> {
        final String phoneNumber;
        final SharedPreferences preferences;

        private GetUserDetailsPhone(String phNumber, SharedPreferences preferences) {
            phoneNumber = phNumber;
            this.preferences = preferences;
        }

        @Override
        protected String doInBackground(String... paramses) {
            // The request is a POST with an empty JSON object as its body. The search terms travel
            // in the query string.
            JSONObject obj = new JSONObject();
            String jsonString = obj.toString();
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonString);
            // The area code is sent as an integer, which drops leading zeros: "044" becomes 44. A
            // non-numeric code makes Integer.valueOf throw.
            String code = SearchNumber.getAreaCode(phoneNumber);
            String countryCode = preferences.getString("searchCountryCode", "");
            String fullUrl = ApplicationLoader.getLink() + "contact/search/phone?p=" + phoneNumber + "&c=" + countryCode;
            if (code != null && !code.isEmpty()) {
                int codeInt = Integer.valueOf(code);
                fullUrl = ApplicationLoader.getLink() + "contact/search/phone?p=" + phoneNumber + "&c=" + countryCode+"&code="+ codeInt;
            }
            // Every "+" left anywhere in the URL, including in the stored country code, is sent as
            // "%2B".
            fullUrl = fullUrl.replace("+","%2B");

            new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS);

            OkHttpClient client1 = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();

            Request request = new Request.Builder()
                    .url(fullUrl)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("uid", preferences.getString("uid", ""))
                    .addHeader("appId", preferences.getString("appId", ""))
                    .addHeader("Accept-Encoding", " compress, gzip")
                    .post(body)
                    .build();
            Response response = null;
            try {
                response = client1.newCall(request).execute();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (response != null && response.code() == 200) {
                try {
                    String contentEncoding = response.header("Content-Encoding");
                    String resp;
                    if (contentEncoding != null && contentEncoding.equals("gzip"))
                        resp = UtilsMethod.convertInputStreamToString(new GZIPInputStream(response.body().byteStream()));
                    else
                        resp = response.body().string();

                    DBHelper db = DBHelper.getInstance(ApplicationLoader.getContext());
                    JSONObject jsonObject = new JSONObject(resp);

                    getJsonForContactSearchApi(jsonObject, db);
                } catch (final Exception ex) {
                    ApplicationLoader.trackException(ex);
                    ex.printStackTrace();
                }
            } else if (response != null && response.code() == 401) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        UtilsMethod.goLoginScreen(UserDetailsActivity.this);
                    }
                });
            }

            if (response != null) {
                response.close();
            }
            return null;
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected void onDetailsLoaded(final String s) {

        }

        @Override
        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected void onPostExecute(final String s) {
            onDetailsLoaded(s);
        }
    }

    /**
     * Answers an incoming profile request with approval true or false. On 200 it deletes the local
     * pending row, sets phoneTemp to an empty Phone, and hides the confirm row. The progress
     * dialog shows in onPreExecute and is dismissed in onPostExecute.
     */
    private class RequestApprovalApi extends AsyncTask<String, String, String> {
        final String uid;
        final boolean approval;
        final SharedPreferences preferences;

        private RequestApprovalApi(String uid, boolean approval, SharedPreferences preferences) {
            this.uid = uid;
            this.approval = approval;
            this.preferences = preferences;
        }

        @Override
        protected String doInBackground(String... paramses) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("uid", uid);
                obj.put("approval", approval);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String jsonString = obj.toString();
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonString);
            String fullUrl = ApplicationLoader.getLink() + "user/profile/approval/request";


            new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS);

            OkHttpClient client1 = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();

            Request request = new Request.Builder()
                    .url(fullUrl)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("uid", preferences.getString("uid", ""))
                    .addHeader("appId", preferences.getString("appId", ""))
                    .addHeader("Accept-Encoding", " compress, gzip")
                    .post(body)
                    .build();
            Response response = null;
            try {
                response = client1.newCall(request).execute();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (response != null && response.code() == 200) {
                try {
                    DBHelper db = DBHelper.getInstance(ApplicationLoader.getContext());
                    ConstantProvider.phoneTemp = new Phone();
                    db.deletePending(uid);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            confirmDeclineView.setVisibility(View.GONE);
                        }
                    });
                } catch (final Exception ex) {
                    ApplicationLoader.trackException(ex);
                    ex.printStackTrace();
                }
            } else if (response != null && response.code() == 401) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        UtilsMethod.goLoginScreen(UserDetailsActivity.this);
                    }
                });
            }

            if (response != null) {
                response.close();
            }
            return null;
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected void dismissProgress(final String s) {
            try {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected void onPostExecute(final String s) {
            dismissProgress(s);
        }

        @Override
        protected void onPreExecute() {
            try {
                pDialog = new ProgressDialog(UserDetailsActivity.this, R.style.MyAppDialog);
                pDialog.setIndeterminate(true);
                pDialog.setCancelable(false);
                pDialog.setMessage(getString(R.string.pleaseWait));
                pDialog.show();
            } catch (final Exception e) {
                e.printStackTrace();
            }
            super.onPreExecute();
        }
    }

    /**
     * Tells the server the profile was viewed. On 200 it spends one reward credit if any is left
     * and raises the two ConstantProvider flags.
     */
    private class RequestViewProfileApproval extends AsyncTask<String, String, String> {
        final String uid;
        final SharedPreferences preferences;

        public RequestViewProfileApproval(String uid, SharedPreferences preferences) {
            this.uid = uid;
            this.preferences = preferences;
        }

        @Override
        protected String doInBackground(String... paramses) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("checked", true);
                obj.put("uid", uid);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String jsonString = obj.toString();
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonString);
            String fullUrl = ApplicationLoader.getLink() + "profile/checked";


            new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS);

            OkHttpClient client1 = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();

            Request request = new Request.Builder()
                    .url(fullUrl)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("uid", preferences.getString("uid", ""))
                    .addHeader("appId", preferences.getString("appId", ""))
                    .addHeader("Accept-Encoding", " compress, gzip")
                    .post(body)
                    .build();
            Response response = null;
            try {
                response = client1.newCall(request).execute();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (response != null && response.code() == 200) {
                // Example: credit 3 becomes 2. A credit of 0 stays 0, and the flags stay unset.
                long amount = preferences.getLong("rewardamount", 0);
                if (amount > 0) {
                    ApplicationLoader.editSharedLong("rewardamount", amount - 1);
                    ConstantProvider.isUserImgChange = true;
                    ConstantProvider.getRewarded = true;
                }
            } else if (response != null && response.code() == 401) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        UtilsMethod.goLoginScreen(UserDetailsActivity.this);
                    }
                });
            }

            if (response != null) {
                response.close();
            }
            return null;
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected void dismissProgress(final String s) {
            try {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected void onPostExecute(final String s) {
            dismissProgress(s);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Asks the profile owner for access. On 200 it spends one credit if any is left, stores
     * privacy 2 for the uid, and redraws, so the button changes to its waiting state.
     */
    private class RequestApi extends AsyncTask<String, String, String> {
        final String uid;
        final SharedPreferences preferences;

        private RequestApi(String uid, SharedPreferences preferences) {
            this.uid = uid;
            this.preferences = preferences;
        }

        @Override
        protected String doInBackground(String... paramses) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("uid", uid);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String jsonString = obj.toString();
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonString);
            String fullUrl = ApplicationLoader.getLink() + "user/profile/request";


            new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS);

            OkHttpClient client1 = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();

            Request request = new Request.Builder()
                    .url(fullUrl)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("uid", preferences.getString("uid", ""))
                    .addHeader("appId", preferences.getString("appId", ""))
                    .addHeader("Accept-Encoding", " compress, gzip")
                    .post(body)
                    .build();
            Response response = null;
            try {
                response = client1.newCall(request).execute();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (response != null && response.code() == 200) {
                try {
                    long amount = preferences.getLong("rewardamount", 0);
                    if (amount > 0) {
                        ApplicationLoader.editSharedLong("rewardamount", amount - 1);
                        ConstantProvider.isUserImgChange = true;
                    }

                    runOnUiThread(new Runnable() {
                        public void run() {
                            String message = getString(R.string.requestSendSuccessMsg)
                                    .replace("#username#", user_name);
                            Toast.makeText(UserDetailsActivity.this, message, Toast.LENGTH_LONG).show();
                            // The database write comes before showData, because showData reloads
                            // user_private and would otherwise restore the old value.
                            myDb.updateUserTablePrivate(uid, 2);
                            isPrivate = 2;
                            showData();
                        }
                    });

                } catch (final Exception ex) {
                    ApplicationLoader.trackException(ex);
                    ex.printStackTrace();
                }
            } else if (response != null && response.code() == 401) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        UtilsMethod.goLoginScreen(UserDetailsActivity.this);
                    }
                });
            }

            if (response != null) {
                response.close();
            }
            return null;
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected void dismissProgress(final String s) {
            try {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected void onPostExecute(final String s) {
            dismissProgress(s);
        }

        @Override
        protected void onPreExecute() {
            try {
                pDialog = new ProgressDialog(UserDetailsActivity.this, R.style.MyAppDialog);
                pDialog.setIndeterminate(true);
                pDialog.setCancelable(false);
                pDialog.setMessage(getString(R.string.pleaseWait));
                pDialog.show();
            } catch (final Exception e) {
                e.printStackTrace();
            }
            super.onPreExecute();
        }
    }

    /**
     * Blocking POST on SetSpam's worker thread that reports the chosen numbers as spam. On 200
     * each selected position is marked blocked, spam and own-reported. Its spam count starts at 1
     * for a new entry or goes up by one. Example: an existing count of 4 becomes 5.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private String postHandler(final String posturl, final Set<Integer> listPos, final Set<String> phoneSet) {
        try {
            JSONObject obj = new JSONObject();
            // The body lists the numbers from phoneSet. The positions in listPos are used only
            // after success, to update the rows.
            JSONArray array = new JSONArray(phoneSet);
            obj.put("phones", array);
            String jsonString = obj.toString();
            new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS);

            OkHttpClient client1 = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();

            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonString);
            Request request = new Request.Builder()
                    .url(posturl)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("appId", preferences.getString("appId", ""))
                    .addHeader("uid", preferences.getString("uid", ""))
                    .post(body).build();
            Response response = client1.newCall(request).execute();

            if (response != null && response.code() == 200) {
                // The positions index arrFetchBlock, so the list must still be the one the
                // selection was made on.
                Integer[] positions = new Integer[listPos.size()];
                listPos.toArray(positions);

                for (int i = 0; i < listPos.size(); i++) {
                    FetchUserDetailBlock detailBlock = arrFetchBlock.get(positions[i]);
                    long spamCount = 1;
                    if(!ContactsLoaderDB.blockMap.containsKey(detailBlock.getNum())) {
                        BlockData blockData = new BlockData();
                        blockData.setPhone(detailBlock.getNum());
                        blockData.setBlock(1);
                        blockData.setSpamCount(spamCount);
                        blockData.setIsSpam(1);
                        blockData.setSpamOwn(1);
                        ContactsLoaderDB.blockMap.put(detailBlock.getNum(), blockData);
                    } else {
                        BlockData blockData = ContactsLoaderDB.blockMap.get(detailBlock.getNum());
                        spamCount = blockData.getSpamCount();
                        spamCount++;
                        blockData.setBlock(1);
                        blockData.setSpamCount(spamCount);
                        blockData.setIsSpam(1);
                        blockData.setSpamOwn(1);
                    }
                    // Stores the number with flags 1 and the new count, matching the blockMap
                    // entry above.
                    myDb.insertAndUpdateSpamAndBlock(detailBlock.getNum(),1,spamCount,1,1);
                    blockCount++;
                    detailBlock.setNumChk(true);
                }
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(UserDetailsActivity.this, getString(R.string.blockSucc), Toast.LENGTH_SHORT).show();
                        showData();
                    }
                });
            } else if (response != null && response.code() == 401) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        UtilsMethod.goLoginScreen(UserDetailsActivity.this);
                    }
                });
            } else {

                if (response != null && response.code() == 400) {
                    try {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(UserDetailsActivity.this, getString(R.string.requestFailedPleaseTryAgain), Toast.LENGTH_SHORT).show();
                            }
                        });

                    } catch (Exception e) {
                        ApplicationLoader.trackException(e);
                        e.printStackTrace();
                    }
                } else {
                    try {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(UserDetailsActivity.this, getString(R.string.requestFailedPleaseTryAgain), Toast.LENGTH_SHORT).show();
                            }
                        });
                    } catch (Exception e) {
                        ApplicationLoader.trackException(e);
                        e.printStackTrace();
                    }
                }
            }
            if (response != null) {
                response.close();
                response = null;
            }

        } catch (Exception e) {
            ApplicationLoader.trackException(e);
            System.out.println("exception" + e.getMessage());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(UserDetailsActivity.this, getString(R.string.requestFailedPleaseTryAgain), Toast.LENGTH_SHORT).show();
                }
            });
        }
        return "";
    }

    /**
     * Runs postHandler with the URL passed to execute. The progress dialog is dismissed only while
     * the activity is alive.
     */
    private class SetSpam extends AsyncTask<String, Void, String> {
        private final Set<Integer> listPos;
        private final Set<String> phoneSet;

        SetSpam(Set<Integer> listPos, Set<String> phoneSet) {
            this.listPos = listPos;
            this.phoneSet = phoneSet;
        }

        @Override
        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected String doInBackground(String... strings) {
            return postHandler(strings[0], listPos, phoneSet);
        }

        @Override
        protected void onPreExecute() {
            try {
                pDialog = new ProgressDialog(UserDetailsActivity.this, R.style.MyAppDialog);
                pDialog.setIndeterminate(true);
                pDialog.setCancelable(false);
                pDialog.setMessage(getString(R.string.pleaseWait));
                pDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onPreExecute();
        }


        protected void dismissProgress(String jsonString) {
            try {
                // isDestroyed exists from API 17, so older versions skip the check and just
                // dismiss.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed())
                    return;
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(String jsonString) {
            dismissProgress(jsonString);
        }
    }

    /**
     * Lists every number with a checkbox. Rows already blocked cannot be selected. The block
     * button only blocks locally, and the spam button reports to the server or blocks locally.
     */
    private void showBlockChkPop() {

        listDialog = new Dialog(UserDetailsActivity.this, R.style.MyAppDialog);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            return;
        }
        View parentView = inflater.inflate(R.layout.popup_list_user_detail, null, false);
        listDialog.setContentView(parentView);
        listDialog.setCancelable(true);

        ListView listView = (ListView) listDialog.findViewById(R.id.lv_usr_blk_popup);
        TextView tv_groupwith = (TextView) listDialog.findViewById(R.id.tv_groupwith);
        final TextView tv_usr_detail_block = (TextView) listDialog.findViewById(R.id.tv_usr_detail_block);
        final TextView tv_usr_detail_spam = (TextView) listDialog.findViewById(R.id.tv_usr_detail_spam);
        final Set<Integer> listPos = new HashSet<>();

        tv_groupwith.setText(getString(R.string.selectphoneToBlock));

        tv_usr_detail_block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Local block: a blockMap entry is created or its flag set, the database is
                // updated, and blockCount and the row's checked state follow. showData is not
                // called here.
                if (listPos.size() > 0) {
                    Integer[] array = new Integer[listPos.size()];
                    listPos.toArray(array);
                    for (int i = 0; i < listPos.size(); i++) {
                        FetchUserDetailBlock user = arrFetchBlock.get(array[i]);
                        if(!ContactsLoaderDB.blockMap.containsKey(user.getNum())) {
                            BlockData blockData = new BlockData();
                            blockData.setPhone(user.getNum());
                            blockData.setBlock(1);
                            ContactsLoaderDB.blockMap.put(user.getNum(), blockData);
                        } else
                            ContactsLoaderDB.blockMap.get(user.getNum()).setBlock(1);
                        myDb.insertAndUpdateBlock(user.getNum(), 1);
                        blockCount++;
                        user.setNumChk(true);
                    }

                    Toast.makeText(UserDetailsActivity.this, getString(R.string.blockSucc), Toast.LENGTH_SHORT).show();
                    try {
                        listDialog.dismiss();
                    } catch (Exception e) {

                    }

                } else
                    Toast.makeText(UserDetailsActivity.this, getString(R.string.pleaseAtleastMsg), Toast.LENGTH_SHORT).show();
            }
        });

        tv_usr_detail_spam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (listPos.size() == 0)
                    Toast.makeText(UserDetailsActivity.this, getString(R.string.pleaseAtleastMsg), Toast.LENGTH_SHORT).show();
                else {
                    if (ConnectionDetector.isOnline()) {
                        Set<String> listPhn = new HashSet<>();
                        // true when at least one selected number is not yet reported as spam by this user
                        boolean blockOnly = false;
                        Integer[] array = new Integer[listPos.size()];
                        listPos.toArray(array);
                        for (int i = 0; i < listPos.size(); i++) {
                            FetchUserDetailBlock user = arrFetchBlock.get(array[i]);
                            if (user.getNum() != null && !user.getNum().isEmpty()) {
                                listPhn.add(user.getNum());
                            }
                            // The flag stays false only when every selected number is already
                            // own-reported spam. Example: two selected, both own-reported, gives a
                            // local block only. If one is not, SetSpam reports all selected
                            // numbers.
                            if(!ContactsLoaderDB.blockMap.containsKey(user.getNum()) || ContactsLoaderDB.blockMap.get(user.getNum()).getSpamOwn() == 0) {
                                blockOnly = true;
                            }
                        }

                        if(!blockOnly) {
                            blockOnly(listPos);
                        } else {
                            if (!preferences.getString("uid", "").isEmpty())
                                new SetSpam(listPos, listPhn).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ApplicationLoader.getLink() + "user/spam");
                        }

                    } else {
                        UtilsFunctions.popup(UserDetailsActivity.this, getResources().getString(R.string.no_internet));
                    }
                    // The dialog closes whichever path ran, including offline.
                    try {
                        listDialog.dismiss();
                    } catch (Exception e) {

                    }

                }
            }
        });

        // The true flag is passed to AdapterPopup for this block list.
        AdapterPopup usrDetailBlkAdapter = new AdapterPopup(UserDetailsActivity.this, arrFetchBlock, true);
        listView.setAdapter(usrDetailBlkAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FetchUserDetailBlock user = arrFetchBlock.get(position);
                CheckBox check = (CheckBox) view.findViewById(R.id.check_usr_detail);
                // Positions are boxed as Integer in a HashSet, so remove(position) removes that
                // value. Each tap toggles membership.
                if (!user.isNumChk()) {
                    check.setChecked(!check.isChecked());
                    if (listPos.contains(position))
                        listPos.remove(position);
                    else
                        listPos.add(position);
                }
            }
        });
        listDialog.show();
    }

    /**
     * Sends a suggested name through postRequestSugg with a blocking progress dialog. The URL
     * comes from execute.
     */
    private class postRequestSuggestName extends AsyncTask<String, String, String> {
        private final String newText, phoneNumber;
        private final SharedPreferences pref;

        private postRequestSuggestName(String newTxt, String phnNumber, SharedPreferences preferences) {
            newText = newTxt;
            phoneNumber = phnNumber;
            pref = preferences;
        }

        @Override
        protected String doInBackground(String... params) {

            return postRequestSugg(params[0], newText, phoneNumber, pref);
        }


        protected void dismissProgress(final String s) {
            try {

                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(final String s) {
            dismissProgress(s);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                pDialog = new ProgressDialog(UserDetailsActivity.this, R.style.MyAppDialog);
                pDialog.setIndeterminate(true);
                pDialog.setCancelable(false);
                pDialog.setMessage(getString(R.string.pleaseWait));
                pDialog.show();

            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Blocking POST of a suggested name for a number. On 200 it writes the first name to the
     * database and both phone caches and points the uidMap entry at that phone id. A 400 shows the
     * server's "error" text. Other failures show a generic toast.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private String postRequestSugg(final String posturl, final String newText, final String phoneNumber, final SharedPreferences pref) {
        try {

            JSONObject obj = new JSONObject();
            obj.put("suggestName", newText);
            obj.put("phone", phoneNumber);

            String jsonString = obj.toString();
            new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS);

            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonString);

            OkHttpClient client1 = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .connectionPool(new ConnectionPool(1, 120, TimeUnit.SECONDS))
                    .build();

            Request request = new Request.Builder()
                    .url(posturl)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("uid", pref.getString("uid", ""))
                    .addHeader("appId", pref.getString("appId", ""))
                    .addHeader("Accept-Encoding", " compress, gzip")
                    .post(body).build();
            Response response = null;

            try {
                response = client1.newCall(request).execute();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (response != null && response.code() == 200) {
                try {
                    DBHelper db = DBHelper.getInstance(ApplicationLoader.getContext());
                    db.updatePhoneFirstName(phoneNumber, newText);
                    if(ContactsLoaderDB.mapByPhone.containsKey(phoneNumber)) {
                        Phone phnTemp = ContactsLoaderDB.mapByPhone.get(phoneNumber);
                        phnTemp.setFirstName(newText);

                        if(ContactsLoaderDB.phoneMap.containsKey(phnTemp.getId())) {
                            Phone phone = ContactsLoaderDB.phoneMap.get(phnTemp.getId());
                            phone.setFirstName(newText);
                            String serverId = phone.getServerId();
                            // A null server id throws here, and the catch reports it, so the UI
                            // update below is skipped.
                            if(!serverId.isEmpty() && ContactsLoaderDB.uidMap.containsKey(serverId)) {
                                UidDataClass data = ContactsLoaderDB.uidMap.get(serverId);
                                if(phnTemp.getId() != null && !phnTemp.getId().isEmpty())
                                    data.setPhoneId(Integer.valueOf(phnTemp.getId()));
                            }
                        }
                    }

                    runOnUiThread(new Runnable() {
                        public void run() {
                            tv_user_name.setText(newText);
                            showData();
                        }
                    });
                } catch (Exception e) {
                    ApplicationLoader.trackException(e);
                    e.printStackTrace();
                }
            } else if (response != null && response.code() == 401) {
                UserDetailsActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        UtilsMethod.goLoginScreen(UserDetailsActivity.this);
                    }
                });
            } else if (response != null && response.code() == 400) {
                try {
                    String contentEncoding = response.header("Content-Encoding");
                    String resp;
                    if (contentEncoding != null && contentEncoding.equals("gzip"))
                        resp = UtilsMethod.convertInputStreamToString(new GZIPInputStream(response.body().byteStream()));
                    else
                        resp = response.body().string();
                    // An empty 400 body shows the generic toast. Parsing it as JSON then throws,
                    // and the catch reports it.
                    if (resp == null || resp.isEmpty()) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(UserDetailsActivity.this, getString(R.string.requestFailedPleaseTryAgain), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    final String error = new JSONObject(resp).optString("error");
                    runOnUiThread(new Runnable() {
                        public void run() {
                            String message = (error != null && !error.isEmpty()) ? error : getString(R.string.requestFailedPleaseTryAgain);
                            Toast.makeText(UserDetailsActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (Exception e) {
                    ApplicationLoader.trackException(e);
                    e.printStackTrace();
                }
            } else {

                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(UserDetailsActivity.this, getString(R.string.requestFailedPleaseTryAgain), Toast.LENGTH_SHORT).show();
                    }
                });

            }
            if (response != null) {
                response.close();
                response = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";

    }

    /**
     * The number row shows only when a number is given. The Done key and the Done button both send
     * the trimmed name when it is non-empty, and the dialog closes in both cases.
     */
    private void showdialogSuggestName(final String number) {
        descDialog = new Dialog(this, R.style.MyAppDialog);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            return;
        }
        View parentView = inflater.inflate(R.layout.popup_suggest_name, null, false);
        final RelativeLayout rl_suggest_number = (RelativeLayout) parentView.findViewById(R.id.rl_suggest_number);
        TextView etSuggestNumber = (TextView) parentView.findViewById(R.id.etSuggestNumber);
        if (number != null && !number.isEmpty()) {
            etSuggestNumber.setText(number);
            rl_suggest_number.setVisibility(View.VISIBLE);
        } else {
            rl_suggest_number.setVisibility(View.GONE);
        }

        descDialog.setContentView(parentView);
        descDialog.setCancelable(true);
        TextView tv_cancel = (TextView) descDialog.findViewById(R.id.tv_cancel);
        TextView tv_done = (TextView) descDialog.findViewById(R.id.tv_done);

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    descDialog.dismiss();
                } catch (Exception e) {

                }

            }
        });

        final EditText et_name = (EditText) descDialog.findViewById(R.id.etSuggestName);
        et_name.setImeOptions(EditorInfo.IME_ACTION_DONE);
        et_name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String text = et_name.getText().toString().trim();
                    if (text.length() > 0) {
                        if (ConnectionDetector.isOnline()) {
                            if (!preferences.getString("uid", "").isEmpty())
                                new postRequestSuggestName(text, number, preferences).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ApplicationLoader.getLink() + "contact/suggest");
                        } else {
                            UtilsFunctions.popup(UserDetailsActivity.this, getResources().getString(R.string.no_internet));
                        }
                    }
                    descDialog.cancel();
                    return true;
                }
                return false;
            }
        });

        tv_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = et_name.getText().toString().trim();
                if (text.length() > 0) {
                    if (ConnectionDetector.isOnline()) {
                        if (!preferences.getString("uid", "").isEmpty())
                            new postRequestSuggestName(text, number, preferences).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ApplicationLoader.getLink() + "contact/suggest");
                    } else
                        UtilsFunctions.popup(UserDetailsActivity.this, getResources().getString(R.string.no_internet));
                }
                descDialog.cancel();
            }
        });
        descDialog.show();
    }


    private void callIntentShare(final ArrayList<String> listnum, final String name, boolean check) {


        Intent intent;
        try {
            if (check)
                intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
            else
                intent = new Intent(Intent.ACTION_INSERT);

            if (check)
                intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
            else
                intent.setType(ContactsContract.Contacts.CONTENT_TYPE);

            ArrayList<ContentValues> data = new ArrayList<ContentValues>();

            for (int i = 0; i < listnum.size(); i++) {
                ContentValues values;
                if (listnum.get(i).contains("com")) {
                    values = new ContentValues();
                    values.put(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
                    values.put(ContactsContract.CommonDataKinds.Email.DATA, listnum.get(i));
                    values.put(ContactsContract.CommonDataKinds.Email.TYPE,
                            ContactsContract.CommonDataKinds.Email.TYPE_WORK);
                } else {
                    values = new ContentValues();
                    values.put(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                    values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, listnum.get(i));
                    values.put(ContactsContract.CommonDataKinds.Phone.TYPE,
                            ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
                }

                data.add(values);
            }

            intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
            intent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA,
                    data);

            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }


    }

    /**
     * The positive button adds to an existing contact and the negative one creates a new contact.
     * Both dismiss through alertDialog1.
     */
    private void popupExisting(Context context, String message, final String name, final ArrayList<String> listnum) {
        if (context == null) {
            return;
        }

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyAppDialog);
            builder.setMessage(message);
            builder.setCancelable(true);

            builder.setPositiveButton(getString(R.string.existing),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            alertDialog1.dismiss();
                            callIntentShare(listnum, name, true);
                        }
                    });

            builder.setNegativeButton(getString(R.string.newPop),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            alertDialog1.dismiss();
                            callIntentShare(listnum, name, false);
                        }
                    });

            alertDialog1 = builder.create();

            alertDialog1.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A two-item chooser: index 0 opens the block list and index 1 the unblock list. It is used
     * when some but not all numbers are blocked.
     */
    private void showPopup(String blockTitle) {
        try {
            String[] titles = new String[2];
            Integer[] icons = new Integer[2];
            String[] checked = new String[2];
            Arrays.fill(titles, null);
            Arrays.fill(icons, null);
            Arrays.fill(checked, null);
            titles[0] = blockTitle;
            titles[1] = getString(R.string.unBlock);
            icons[0] = R.drawable.block_d;
            icons[1] = R.drawable.unblock;
            checked[0] = "false";
            checked[1] = "false";
            PopupAdapter popupAdapter = new PopupAdapter(this, titles, icons, checked);
            new AlertDialog.Builder(this, R.style.MyAppDialog)
                    .setAdapter(popupAdapter, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 1) {
                                showUnBlockChkPop();
                            } else if (which == 0) {
                                showBlockChkPop();
                            }
                        }
                    }).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists the numbers, and only blocked rows can be selected. If any listed number is
     * own-reported spam, the button sends the own-reported selected numbers to the unspam
     * endpoint. Otherwise it clears the block flag locally.
     */
    private void showUnBlockChkPop() {

        listDialog = new Dialog(UserDetailsActivity.this, R.style.MyAppDialog);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            return;
        }
        View parentView = inflater.inflate(R.layout.popup_list_user_detail, null, false);
        listDialog.setContentView(parentView);
        listDialog.setCancelable(true);

        ListView listView = (ListView) listDialog.findViewById(R.id.lv_usr_blk_popup);
        TextView tv_groupwith = (TextView) listDialog.findViewById(R.id.tv_groupwith);
        final TextView tv_usr_detail_block = (TextView) listDialog.findViewById(R.id.tv_usr_detail_block);
        final TextView tv_detail_block_sub = (TextView) listDialog.findViewById(R.id.tv_detail_block_sub);
        final TextView tv_usr_detail_spam = (TextView) listDialog.findViewById(R.id.tv_usr_detail_spam);
        tv_detail_block_sub.setVisibility(View.GONE);
        tv_usr_detail_spam.setVisibility(View.GONE);

        boolean spamOwn = false;
        for (int i = 0; i < arrFetchBlock.size(); i++) {
            FetchUserDetailBlock user = arrFetchBlock.get(i);
            if (ContactsLoaderDB.blockMap.containsKey(user.getNum())) {
                BlockData blockData = ContactsLoaderDB.blockMap.get(user.getNum());
                if (blockData.getSpamOwn() == 1) {
                    spamOwn = true;
                }
            }
        }

        tv_usr_detail_block.setText(spamOwn ? getString(R.string.btnUnBlockUnSpam) : getString(R.string.unBlock));
        final boolean isSpamMode = spamOwn;

        final Set<Integer> listPos = new HashSet<>();
        tv_groupwith.setText(getString(R.string.selectPhoneToUnblock));
        tv_usr_detail_block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSpamMode) {
                    if (listPos.size() == 0) {
                        Toast.makeText(UserDetailsActivity.this, getString(R.string.pleaseAtleastMsg), Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        if (ConnectionDetector.isOnline()) {
                            Set<String> listPhn = new HashSet<>();
                            Integer[] array = new Integer[listPos.size()];
                            listPos.toArray(array);
                            for (int i = 0; i < listPos.size(); i++) {
                                FetchUserDetailBlock user = arrFetchBlock.get(array[i]);

                                if (ContactsLoaderDB.blockMap.containsKey(user.getNum())) {
                                    BlockData blockData = ContactsLoaderDB.blockMap.get(user.getNum());
                                    if (blockData.getSpamOwn() == 1 && user.getNum() != null && !user.getNum().isEmpty()) {
                                        listPhn.add(user.getNum());
                                    }
                                }
                            }

                            // Nothing is sent when no selected number is own-reported spam, but
                            // the dialog still closes.
                            if (listPhn.size() > 0)
                                if (!preferences.getString("uid", "").isEmpty())
                                    new SetUnSpam(listPos, listPhn, ApplicationLoader.getLink() + "user/unspam").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ApplicationLoader.getLink() + "user/unspam");

                        } else {
                            UtilsFunctions.popup(UserDetailsActivity.this, getResources().getString(R.string.no_internet));
                        }
                        try {
                            listDialog.dismiss();
                        } catch (Exception e) {
                        }
                    }

                } else {

                    if (listPos.size() > 0) {
                        Integer[] array = new Integer[listPos.size()];
                        listPos.toArray(array);
                        for (int i = 0; i < listPos.size(); i++) {
                            FetchUserDetailBlock user = arrFetchBlock.get(array[i]);
                            if (ContactsLoaderDB.blockMap.containsKey(user.getNum()))
                                ContactsLoaderDB.blockMap.get(user.getNum()).setBlock(0);
                            myDb.insertAndUpdateBlock(user.getNum(), 0);
                            user.setNumChk(false);
                            // blockCount never goes below zero.
                            if (blockCount != 0)
                                blockCount--;
                        }
                        Toast.makeText(UserDetailsActivity.this, getString(R.string.unblockSucc), Toast.LENGTH_SHORT).show();
                        try {
                            listDialog.dismiss();
                        } catch (Exception e) {

                        }
                    } else
                        Toast.makeText(UserDetailsActivity.this, getString(R.string.pleaseAtleastMsg), Toast.LENGTH_SHORT).show();


                }

            }
        });

        AdapterPopup usrDetailBlkAdapter = new AdapterPopup(UserDetailsActivity.this, arrFetchBlock, false);
        listView.setAdapter(usrDetailBlkAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FetchUserDetailBlock user = arrFetchBlock.get(position);
                CheckBox check = (CheckBox) view.findViewById(R.id.check_usr_detail);
                // Only rows marked blocked, with numChk true, can be toggled.
                if (user.isNumChk()) {
                    check.setChecked(!check.isChecked());

                    if (listPos.contains(position))
                        listPos.remove(position);
                    else
                        listPos.add(position);
                }

            }
        });
        listDialog.show();
    }

    /**
     * Number picker whose action is chosen by the flags. Share wins over call, and call wins over
     * SMS. Both footer buttons only close the dialog.
     */
    private void showCallPopup(final boolean isCall, final boolean isshare) {
        listDialog = new Dialog(UserDetailsActivity.this, R.style.MyAppDialog);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            return;
        }
        View parentView = inflater.inflate(R.layout.popup_list_user_detail, null, false);
        listDialog.setContentView(parentView);
        listDialog.setCancelable(true);

        ListView listView = (ListView) listDialog.findViewById(R.id.lv_usr_blk_popup);
        TextView tv_groupwith = (TextView) listDialog.findViewById(R.id.tv_groupwith);
        final TextView tv_usr_detail_block = (TextView) listDialog.findViewById(R.id.tv_usr_detail_block);
        final TextView tv_detail_block_sub = (TextView) listDialog.findViewById(R.id.tv_detail_block_sub);
        final TextView tv_usr_detail_spam = (TextView) listDialog.findViewById(R.id.tv_usr_detail_spam);
        tv_detail_block_sub.setVisibility(View.GONE);
        tv_usr_detail_spam.setVisibility(View.GONE);
        tv_usr_detail_block.setText(getString(R.string.cancel));

        tv_groupwith.setText(getString(isshare ? R.string.selectPhoneToShare : isCall ? R.string.selectPhoneToCall : R.string.selectPhoneToSMS));

        tv_usr_detail_block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    listDialog.dismiss();
                } catch (Exception e) {

                }
            }
        });

        tv_usr_detail_spam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    listDialog.dismiss();
                } catch (Exception e) {

                }
            }
        });

        AdapterPhoneCall phoneCallAdapterAdapter = new AdapterPhoneCall(UserDetailsActivity.this, arrFetchCall);
        listView.setAdapter(phoneCallAdapterAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FetchUserDetailBlock user = arrFetchCall.get(position);
                if (isshare) {
                    try {

                        Toast.makeText(UserDetailsActivity.this, getString(R.string.openSharePopup), Toast.LENGTH_SHORT).show();
                        Intent share = new Intent(android.content.Intent.ACTION_SEND);
                        share.setType("text/plain");
                        share.putExtra(Intent.EXTRA_TEXT, "" + user.getNum());

                        // SHARE_LOCATION_CODE is 500, the same request code as the single-number
                        // share.
                        startActivityForResult(Intent.createChooser(share, "Share number"), SHARE_LOCATION_CODE);

                    } catch (Exception ex) {
                        ApplicationLoader.trackException(ex);
                        Log.i("exception29", ex.getMessage());
                    }
                } else {
                    try {
                        Intent intent = null;
                        if (isCall) {
                            String number = "tel:" + user.getNum();
                            intent = new Intent(Intent.ACTION_CALL);
                            intent.setData(Uri.parse(number));
                            if (ActivityCompat.checkSelfPermission(UserDetailsActivity.this,
                                    Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                if (Build.VERSION.SDK_INT >= 23) {
                                    requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 1234);
                                }
                                return;
                            } else
                                startActivity(intent);
                        } else {
                            intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("sms:" + user.getNum()));
                            startActivity(intent);
                        }

                    } catch (Exception ex) {
                    }
                }
                try {
                    listDialog.dismiss();
                } catch (Exception e) {
                }
            }
        });
        listDialog.show();
    }

    /**
     * Number picker for suggesting a name. The chosen number opens the suggest dialog and this
     * picker closes.
     */
    private void showSuggestPopup() {
        listDialog = new Dialog(UserDetailsActivity.this, R.style.MyAppDialog);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            return;
        }
        View parentView = inflater.inflate(R.layout.popup_list_user_detail, null, false);
        listDialog.setContentView(parentView);
        listDialog.setCancelable(true);

        ListView listView = (ListView) listDialog.findViewById(R.id.lv_usr_blk_popup);
        TextView tv_groupwith = (TextView) listDialog.findViewById(R.id.tv_groupwith);
        final TextView tv_usr_detail_block = (TextView) listDialog.findViewById(R.id.tv_usr_detail_block);
        final TextView tv_detail_block_sub = (TextView) listDialog.findViewById(R.id.tv_detail_block_sub);
        final TextView tv_usr_detail_spam = (TextView) listDialog.findViewById(R.id.tv_usr_detail_spam);
        tv_detail_block_sub.setVisibility(View.GONE);
        tv_usr_detail_spam.setVisibility(View.GONE);
        tv_usr_detail_block.setText(getString(R.string.cancel));

        tv_groupwith.setText(getString(R.string.selectPhoneToSuggestName));

        tv_usr_detail_block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    listDialog.dismiss();
                } catch (Exception e) {

                }
            }
        });

        tv_usr_detail_spam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    listDialog.dismiss();
                } catch (Exception e) {

                }
            }
        });

        AdapterPhoneCall phoneCallAdapterAdapter = new AdapterPhoneCall(UserDetailsActivity.this, arrFetchCall);
        listView.setAdapter(phoneCallAdapterAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FetchUserDetailBlock user = arrFetchCall.get(position);

                showdialogSuggestName(user.getNum());
                try {
                    listDialog.dismiss();
                } catch (Exception e) {

                }
            }
        });
        listDialog.show();
    }

    /**
     * Marks every selected position as blocked in blockMap and the database with no server call.
     * It is used when all selected numbers are already own-reported spam.
     */
    private void blockOnly(Set<Integer> listPos) {
        Integer[] array = new Integer[listPos.size()];
        listPos.toArray(array);
        for (int i = 0; i < listPos.size(); i++) {
            FetchUserDetailBlock users = arrFetchBlock.get(array[i]);
            if(!ContactsLoaderDB.blockMap.containsKey(users.getNum())) {
                BlockData blockData = new BlockData();
                blockData.setPhone(users.getNum());
                blockData.setBlock(1);
                ContactsLoaderDB.blockMap.put(users.getNum(), blockData);
            } else
                ContactsLoaderDB.blockMap.get(users.getNum()).setBlock(1);
            myDb.insertAndUpdateBlock(users.getNum(), 1);
            blockCount++;
            users.setNumChk(true);
        }

        Toast.makeText(UserDetailsActivity.this, getString(R.string.blockSucc), Toast.LENGTH_SHORT).show();
    }

    /**
     * Posts the numbers to the URL given to the constructor. The execute argument is not read.
     */
    private class SetUnSpam extends AsyncTask<String, Void, String> {
        private final Set<String> listPhn;
        private final Set<Integer> listPos;
        private String url;

        SetUnSpam(Set<Integer> listPos, Set<String> listPhn, String url) {
            this.listPos = listPos;
            this.listPhn = listPhn;
            this.url = url;
        }

        @Override
        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected String doInBackground(String... strings) {
            try {

                JSONObject obj = new JSONObject();
                JSONArray array = new JSONArray(listPhn);
                obj.put("phones", array);
                String jsonString = obj.toString();
                new OkHttpClient.Builder()
                        .connectTimeout(120, TimeUnit.SECONDS);

                OkHttpClient client1 = new OkHttpClient.Builder()
                        .connectTimeout(120, TimeUnit.SECONDS)
                        .writeTimeout(120, TimeUnit.SECONDS)
                        .readTimeout(120, TimeUnit.SECONDS)
                        .build();

                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonString);
                Request request = new Request.Builder()
                        .url(url)
                        .addHeader("Content-Type", "application/json")
                        .addHeader("appId", preferences.getString("appId", ""))
                        .addHeader("uid", preferences.getString("uid", ""))
                        .post(body).build();
                Response response = null;

                response = client1.newCall(request).execute();

                if (response != null && response.code() == 200) {
                    Integer[] array1 = new Integer[listPos.size()];
                    listPos.toArray(array1);

                    for (int i = 0; i < listPos.size(); i++) {
                        FetchUserDetailBlock user = arrFetchBlock.get(array1[i]);
                        // Each selected position must have a blockMap entry. A missing one throws,
                        // and the outer catch ends the task after reporting it.
                        BlockData blockData = ContactsLoaderDB.blockMap.get(user.getNum());
                        long spamCount = 0;

                        // The spam count drops by one only for own-reported numbers with a
                        // non-zero count. Example: an own count of 5 becomes 4, and 0 stays 0.
                        if (blockData.getSpamOwn() == 1 && blockData.getSpamCount() != 0) {
                            spamCount = blockData.getSpamCount();
                            spamCount--;
                        } else
                            spamCount = blockData.getSpamCount();
                        // Block, spam and own flags are all cleared in the map and the database,
                        // so the number leaves both lists.
                        blockData.setBlock(0);
                        blockData.setSpamCount(spamCount);
                        blockData.setIsSpam(0);
                        blockData.setSpamOwn(0);
                        myDb.insertAndUpdateSpamAndBlock(user.getNum(), 0, spamCount, 0, 0);

                        if (blockCount != 0) {
                            blockCount--;
                        }
                        user.setNumChk(false);
                    }
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(UserDetailsActivity.this, getString(R.string.unblockSucc), Toast.LENGTH_SHORT).show();
                            showData();
                        }
                    });
                } else if (response != null && response.code() == 401) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            UtilsMethod.goLoginScreen(UserDetailsActivity.this);
                        }
                    });
                } else {

                    if (response != null && response.code() == 400) {
                        try {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(UserDetailsActivity.this, getString(R.string.requestFailedPleaseTryAgain), Toast.LENGTH_SHORT).show();
                                }
                            });

                        } catch (Exception e) {
                            ApplicationLoader.trackException(e);
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(UserDetailsActivity.this, getString(R.string.requestFailedPleaseTryAgain), Toast.LENGTH_SHORT).show();
                                }
                            });
                        } catch (Exception e) {
                            ApplicationLoader.trackException(e);
                            e.printStackTrace();
                        }
                    }
                }
                if (response != null) {
                    response.close();
                    response = null;
                }

            } catch (Exception e) {
                ApplicationLoader.trackException(e);
            }

            return null;
        }

        protected void dismissProgress(final String s) {
            try {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed())
                    return;
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(final String s) {
            dismissProgress(s);
        }

        @Override
        protected void onPreExecute() {
            try {
                pDialog = new ProgressDialog(UserDetailsActivity.this, R.style.MyAppDialog);
                pDialog.setIndeterminate(true);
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
     * Both buttons only dismiss the dialog through alertDialog1.
     */
    private void popupRewarded(Context context, String message) {
        if (context == null) {
            return;
        }

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyAppDialog);
            builder.setMessage(message);
            builder.setCancelable(true);

            builder.setPositiveButton(getString(R.string.earnCredit),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            alertDialog1.dismiss();
                        }
                    });

            builder.setNegativeButton(getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            alertDialog1.dismiss();
                        }
                    });

            alertDialog1 = builder.create();

            alertDialog1.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Request code for share choosers, equal to the literal 500 used by the single-number share.
     */
    private final static int SHARE_LOCATION_CODE = 500;
}
