/*
 * Holds app-wide static state that any class can read or change with no instance: preference key
 * names, location and journey timing values, AtomicBoolean start flags, scratch fields for
 * screens, and in-memory caches keyed by ids or strings. Several final fields call
 * ApplicationLoader.getContext() in their initializers, so loading this class before that context
 * exists fails at class initialization. The ConcurrentHashMap fields are built for access from
 * several threads. The LinkedHashMap, HashMap, HashSet and ArrayList fields have no locking of
 * their own, so code sharing them across threads has to coordinate itself.
 */
package utils;

import DataTypes.Country;
import DataTypes.FDForGroupid;
import DataTypes.FetchDataAddress;
import DataTypes.FetchDataBusiness;
import DataTypes.FetchDataForCountryCode;
import DataTypes.FetchDataSubCategory;
import DataTypes.FetchDataWorkingHours;
import DataTypes.FetchGroupData;
import DataTypes.FetchImage;
import DataTypes.FetchJourneyDetail;
import DataTypes.FetchLog;
import DataTypes.IncomingCallData;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.TypedValue;

import com.pelderen.familylocator.R;

import velveVik.Phone;
import velveVik.UserDetails;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class ConstantProvider {

    public static boolean incoming;
    public static boolean isAccurate=false;
    /**
     * 1000 * 60 * 5 = 300000 ms, which is five minutes, and the same value is used for both
     * intervals.
     */
    public static final int FASTEST_LOCATION_INTERVAL = 1000 * 60 * 5;
    public static final int LOCATION_INTERVAL = 1000 * 60 * 5;
    /**
     * Unlike most of the start flags below, this one begins false.
     */
    public static final AtomicBoolean locationPermissionService = new AtomicBoolean(false);
    public static final double distance = 500;
    /**
     * Being AtomicBoolean, the flag can be claimed with compareAndSet(true, false), so only one
     * thread wins when several try at once.
     */
    public static final AtomicBoolean locationApi = new AtomicBoolean(true);
    public static final AtomicBoolean subscribeApi = new AtomicBoolean(true);
    public static final long appVersion =2;
    public static final String supportUrl = "support@app.example";
    public static final AtomicBoolean downloadBusinessPhotoStart = new AtomicBoolean(true);
    public static final String APP_PATH_IMAGES_BUSINESS_PHOTOS ="File/BusinessPhotos";
    public static final String APP_PATH_SD_CARD = "/Vind/";



    /**
     * Readers and writers of each stored value must use the same constant. Changing a string here
     * makes new lookups miss anything already saved under the old name.
     */
    public static final String KEY_ISSUBSCRIBE = "isSubscribe";
    public static final String KEY_RUNNING_OFFER = "runningOffer";
    public static final String KEY_USER_LATITUDE = "userLatitude";
    public static final String KEY_USER_LONGITUDE = "userLongitude";
    public static final String KEY_PREVIOUS_SPEED = "previousSpeed";
    public static final String KEY_CURRENTLATITUDE = "currentLatitude";
    public static final String KEY_CURRENTLONGITUDE = "currentLongitude";

    public static final String KEY_RECENT_LATITUDE = "recentLatitude";
    public static final String KEY_RECENT_LONGITUDE = "recentLongitude";
    public static final String KEY_RECENT_MODE = "recentMode";
    public static final String KEY_RECENT_SPEED = "recentSpeed";
    public static final String KEY_RECENT_LOCATIONNAME = "recentLocationName";
    public static final String KEY_RECENT_STABLETIME = "recentStableTime";
    public static final String KEY_JOURNEY_ACTIVE = "journey_active";
    public static final String KEY_DIFF_TIME = "diffTime";
    public static final String KEY_JOURNEY_ID = "journeyId";
    /**
     * The stored name is "distance". It is a string key and has nothing to do with the numeric
     * distance field above.
     */
    public static final String KEY_JOURNEY_DIST = "distance";


    public static int positionTemp;
    public static String URI="";
    /**
     * These flags all start true, meaning the matching fetch has not yet been claimed. Whoever
     * takes one must set it back, or that fetch cannot start again.
     */
    public static final AtomicBoolean downloadPhotoUserStart = new AtomicBoolean(true);
    public static final AtomicBoolean downloadPhotoBusinessStart = new AtomicBoolean(true);
    public static final AtomicBoolean getGroupInfoDataStart = new AtomicBoolean(true);
    public static final AtomicBoolean getSpamCountStart = new AtomicBoolean(true);
    public static final AtomicBoolean getCategoryStart = new AtomicBoolean(true);
    public static boolean activityCount=false,once=false,changeSpecialHours;
    /**
     * Both maps are insertion-ordered, so iterating them follows the order in which entries were
     * put, not key order.
     */
    public static final Map<String, FetchDataForCountryCode> countryMapCode = new LinkedHashMap<>();
    public static final Map<String, FetchDataForCountryCode> countryCodeMap = new LinkedHashMap<>();
    public static Phone phoneTemp;
    public static String placeNameChange = "";
    public static boolean permanentNotification=false,editBusinessApi=false;
    public static double latitude,longitude;
    /**
     * Converts 20 sp to pixels once, at class load, using the display metrics of that moment. For
     * example, a scaled density of 2.625 gives 52.5f, and the int cast truncates that to 52.
     */
    public static final int circleFontSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, ApplicationLoader.getContext().getResources().getDisplayMetrics());
    public static int popupCount;
    public static int logsCount;
    public static String busDesc = "";
    public static String callerNumber = "", callerPlace = "",callerName = "";
    public static String address, addressName, city, state, country, pincode;
    public static File mFileTemp;
    public static Bitmap mImage;
    public static Uri imageUri;
    public static String callerBitmap = "";
    public static boolean isUserImgChange;
    public static int cId;
    public static int phoneId;
    public static int scId;
    public static String scName = "", ccAddBus = "";
    public static boolean isStart, isHoursChange, isSpecialHoursChange, closeEnquiry,mImageChange;
    public static boolean isImageDataLoad = true;
    public static boolean ccFromAddBus,onceOtpGet;
    /**
     * sliderIds, headersliderIds and detailssliderIds are parallel four-entry arrays: index i of
     * each belongs to the same slide, in the order five, six, one, two. Reordering one array
     * without the others mismatches images and text.
     */
    public static final int[] sliderIds = {R.drawable.slider_five, R.drawable.slider_six, R.drawable.slider_one,
            R.drawable.slider_two};
    /**
     * The strings are resolved once when the class loads, so a later locale change does not update
     * these arrays.
     */
    public static final String[] headersliderIds = {ApplicationLoader.getContext().getString(R.string.heading5), ApplicationLoader.getContext().getString(R.string.heading6),
            ApplicationLoader.getContext().getString(R.string.heading1), ApplicationLoader.getContext().getString(R.string.heading2)};
    public static final String[] detailssliderIds = {ApplicationLoader.getContext().getString(R.string.mess5), ApplicationLoader.getContext().getString(R.string.mess6),
            ApplicationLoader.getContext().getString(R.string.mess1), ApplicationLoader.getContext().getString(R.string.mess2)};
    public final static int scrollCount = 50;
    public final static int scrollTravelCount = 10;
    public final static int enquiryscrollCount = 100;
    public static final int msgscrollCount = 100;
    public static String mSearchText = "",mExpandText="";
    public static final AtomicBoolean properInApp = new AtomicBoolean(false);
    public static FetchJourneyDetail fetchJourneyDetail;
    /**
     * Unlike the other caches, this field is not final, so code can replace the whole map as well
     * as change its entries.
     */
    public static Map<Integer, FetchDataSubCategory> scIdMap = new LinkedHashMap<>();
    public static final Map<Long, Country> countryMap = new LinkedHashMap<>();
    public static final List<FetchDataBusiness> arrBuss = new ArrayList<>();
    /**
     * ConcurrentHashMap rejects null keys and null values with a NullPointerException, so callers
     * must not put null here.
     */
    public static final Map<Integer, FetchDataAddress> addressMap = new ConcurrentHashMap<>();
    public static final Map<Integer, FetchDataBusiness> bussinessMap = new ConcurrentHashMap<>();
    public static final Map<Integer, String> categoryMap = new ConcurrentHashMap<>();
    public static final Map<Integer, String> subCategoryMap = new ConcurrentHashMap<>();
    /**
     * LinkedHashSet drops duplicates but keeps first-insertion order. The two HashSets below drop
     * duplicates too but keep no order.
     */
    public static final Set<String> bidSearchSet = new LinkedHashSet<>();
    public static final Set<String> lidsSearchSet = new LinkedHashSet<>();
    public static final Set<String> contactSearchSet = new HashSet<>();
    public static final Set<String> usersSearchSet = new HashSet<>();
    public static ConcurrentLinkedHashMap<String, FetchLog> logsWithoutName = new ConcurrentLinkedHashMap<>();
    public static ConcurrentLinkedHashMap<String, FetchLog> logsWithoutNameNotClear = new ConcurrentLinkedHashMap<>();
    public static final AtomicBoolean detailsPopupShow = new AtomicBoolean(false);
    public static boolean isChange,addReminder,addContact,getRewarded,addBusiness,addPlace,
                          editReminder,currentLocationPopup,makeDefaultCircleApi,apiLogPhoneGetName,onCreated;
    /**
     * 3 * 60 * 1000 = 180000 ms, which is three minutes. It is not final, so code can change it at
     * runtime.
     */
    public static int CONSTANT_STOP_JOURNEY = 3 * 60 * 1000;
    public static JSONObject drivingReportJs;
    public static String COUNTRYCODE, COUNTRYNAME;
    public static final Map<String, Phone> tempPhoneMap = new HashMap<>();
    public static final Map<String, String> mapApiHold = new HashMap<>();
    public static final List<UserDetails> userDetailsList = new ArrayList<>();
    public static final List<String> ARRFORPHONES = new ArrayList<>();
    public static final Map<String, IncomingCallData> callMap = new HashMap<>();
    public static final List<FDForGroupid> ARRFORGROUPID = new ArrayList<>();
    public static final List<FetchDataWorkingHours> arrHoursTemp = new ArrayList<>();
    public static final List<FetchDataWorkingHours> arrSpecialHoursTemp = new ArrayList<>();
    public static FetchDataBusiness bussData;
    public static final List<String> arrBussPhnCallHistory = new ArrayList<>();
    public static final Map<String, FetchImage> bitmapMap = new LinkedHashMap<>();
    public static final Map<String, FetchGroupData> singleGrouInfoMap = new LinkedHashMap<>();
    public static boolean trackingApi;

    /**
     * Has no body, since all state lives in static fields.
     */
    public ConstantProvider() {
    }
}
