/*
 * Keeps the app's local SQLite store behind one shared DBHelper, which onCreate fills with 38
 * tables covering contacts and phones, blocking and spam, businesses with their locations, phones,
 * websites, features, hours and photos, groups, places, reminders, journeys and location lists.
 * Callers reach it through getInstance and then call one method per query, insert, update or
 * delete. Scalar readers open a cursor, read its first row and close it, falling back to 0, an
 * empty string or a fixed default when nothing matches, while readers returning a Cursor leave
 * closing to the caller. Many inserts first call a count helper and write only when it returns 0,
 * and the upsert methods use the same count to choose between insert and update. Several inserts
 * also advance id counters kept in SharedPreferences through ApplicationLoader, and the user_table
 * writers keep ContactsLoaderDB.userDataMap in step with the rows they change.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import DataTypes.FetchUserData;
import android.content.SharedPreferences;
import velveVik.ContactsLoaderDB;
import utils.ApplicationLoader;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.util.Log;
import java.util.ArrayList;
import org.json.JSONObject;
import velveVik.Contact;
import velveVik.Phone;
import velveVik.UserDetails;
import java.util.HashMap;
import java.util.Map;
import utils.ConstantProvider;

/**
 * Methods open the database through getReadableDatabase or getWritableDatabase on every call;
 * SQLiteOpenHelper caches the opened database after the first call, so these calls are cheap, and
 * no method here closes it. Business rows are tied together by the local b_id and bl_id, contact
 * rows by user_details.id and user_phone.id, and journey points by journey_id plus the local_id
 * taken from a stored counter.
 */
public class DBHelper extends SQLiteOpenHelper {

    // use getInstance instead
    private static volatile DBHelper mInstance;
    // basic db info
    private static final String DATABASE_NAME = "MyDBName.db";

    // query prefixes, completed by the caller
    private final String isDeletedPhoneQuery;
    private final String updateIsDeletedByPhoneQuery;

    //for latest enquiry
    public static final String ENQUI_ENQUIRYID = "enqui_enquiryId";
    /**
     * The ENQUI_ names are the columns of enquiry_table as onCreate creates it. enqui_bid and
     * enqui_lid hold ids as text and are matched as strings by checkEnquiryId and getEnquiryId,
     * while enqui_local_bid and enqui_local_lid hold the local integer ids.
     */
    public static final String ENQUI_BID = "enqui_bid";
    public static final String ENQUI_NAME = "enqui_name";
    public static final String ENQUI_LID = "enqui_lid";
    public static final String ENQUI_TAG = "enqui_tag";
    public static final String ENQUI_FROM_UID = "enqui_fromUid";
    public static final String ENQUI_MSG = "enqui_msg";
    public static final String ENQUI_TIME = "enqui_time";
    public static final String ENQUI_CLOSE = "enqui_close";
    public static final String ENQUI_LOCALLID = "enqui_local_lid";
    public static final String ENQUI_LOCALBID = "enqui_local_bid";
    public static final String ENQUI_GOOGLE_ID = "enqui_googleId";

    // request table
    public static final String REQUEST_UID = "request_uid";
    /**
     * request_table columns. insertRequest adds a row only when getRequestTable finds no row with
     * that request_uid, so through that method each uid is stored once, and deleteRequest removes
     * it again by uid.
     */
    public static final String REQUEST_URL = "request_url";
    public static final String REQUEST_IMAGE_FLAG = "request_image_flag";

    //Search
    public static final String SEARCH_UID = "search_uid";
    /**
     * search_table has no key. The single-row lookups, updates and deletes below always pair
     * search_type with one of search_uid, search_phone_id or search_business_id to find a row.
     */
    public static final String SEARCH_BUSINESS_ID = "search_business_id";
    public static final String SEARCH_PHONE_ID = "search_phone_id";
    public static final String SEARCH_TYPE = "search_type";
    /**
     * The column is literally named time. The updateSearchData methods rewrite only this value,
     * leaving the type and the ids as stored.
     */
    public static final String SEARCH_BUSINESS_TIME = "time";


    // column names in user_details table
    public static final String USER_DETAILS_ID = "id";
    /**
     * localcontactid is stored as text. upsertDetailsData and getUserLocalId find rows by it, and
     * updateUserDetailIsDeleted blanks it to an empty string while keeping the row and its id.
     */
    public static final String USER_DETAILS_LOCALCONTACTID = "localcontactid";
    public static final String USER_DETAILS_LOCALDISPLAYNAME = "localdisplayname";
    public static final String USER_DETAILS_COLOR = "contactcolor";

    //block colum name
    public static final String BLOCK_PHONE = "phone";
    /**
     * blockTable has no key. It holds one row per phone only because every method here that
     * inserts into it first calls getBlockNumberExist and updates instead when the phone is
     * already present.
     */
    public static final String BLOCK_NAME = "name";
    public static final String BLOCK_BLOCK = "block";
    /**
     * block and isSpam both default to 0 in the schema. getBlockNumber treats block = 1 as
     * blocked, and treats isSpam = 1 as blocked only while the boolBlockSpam preference is on.
     */
    public static final String BLOCK_ISSPAM = "isSpam";
    public static final String BLOCK_SPAM_OWN = "spamOwn";
    /**
     * spamCount is a bigint column written from a long, so counts above the int range still fit.
     */
    public static final String BLOCK_SPAMCOUNT = "spamCount";

    // checkIn column name
    public static final String CHECKIN_ID = "checkInId";
    /**
     * checkIn_table columns. getCheckIn returns one group's rows ordered by checkInId with the
     * highest first, and insertCheckIn adds rows without any duplicate check.
     */
    public static final String CHECKIN_ADDRESS = "checkInAddress";
    public static final String CHECKIN_TIME = "checkInTime";
    public static final String CHECKIN_NAME = "checkInName";
    public static final String CHECKIN_LATITUDE = "checkInLatitude";
    public static final String CHECKIN_LONGITUDE = "checkInLongitude";
    public static final String CHECKIN_GID = "checkInGid";

    //places Alert column name
    public static final String PLACEALERT_ID = "alert_id";
    /**
     * alertTable rows are identified by alert_gid, alert_id and alert_uid together. insertAlert
     * checks that triple before writing, and updateAlert matches it to change the arrive and leave
     * flags.
     */
    public static final String PLACEALERT_UID = "alert_uid";
    public static final String PLACEALERT_ARRIVE = "alert_arrive";
    public static final String PLACEALERT_LEAVE = "alert_leave";
    public static final String PLACEALERT_GID = "alert_gid";

    //reminder
    public static final String REMINDER_ID = "reminder_id";
    /**
     * reminder_table columns. reminder_id is a bigint supplied by the caller rather than generated
     * by the table, and most reminder lookups pair it with reminder_gid.
     */
    public static final String REMINDER_UID = "reminder_uid";
    public static final String REMINDER_TIME = "reminder_time";
    public static final String REMINDER_ACTIVE = "reminder_active";
    public static final String REMINDER_LATITUDE = "reminder_latitude";
    public static final String REMINDER_LONGITUDE = "reminder_longitude";
    public static final String REMINDER_LOCATION_NAME = "reminder_location_name";
    public static final String REMINDER_WHAT = "reminder_what";
    public static final String REMINDER_GID = "reminder_gid";
    /**
     * reminder_member_on is a column of reminder_member_table, not reminder_table. It defaults to
     * 0 in the schema and updateReminderMemberOn changes it.
     */
    public static final String REMINDER_MEMBER_ON = "reminder_member_on";

    //reminder_member
    public static final String REMINDER_MEMBER_ID = "reminder_member_id";
    /**
     * reminder_member_table rows match on gid, uid and reminder_member_id.
     * insertReminderMemberTable fills reminder_member_id with the reminder's id.
     */
    public static final String REMINDER_MEMBER_GID = "reminder_member_gid";
    public static final String REMINDER_MEMBER_UID = "reminder_member_uid";

    // column names in user_phone table
    public static final String USER_PHONE_ID = "phone_id";
    /**
     * phone is declared unique in user_phone and phone_id is its integer primary key, so a number
     * already stored cannot be inserted a second time.
     */
    public static final String USER_PHONE_PHONE = "phone";
    public static final String USER_PHONE_UIDSERVER = "uidserver";
    public static final String USER_PHONE_APPIDSERVER = "appidserver";
    /**
     * The id column of user_phone holds the user_details.id of the owning contact. getUserByPhone
     * joins on it, updateIsDeletedPhone selects by it through a subquery, and upsertDetailsData
     * reads a contact's phones by it.
     */
    public static final String USER_PHONE_NAMETABLEID = "id";
    public static final String USER_PHONE_FIRSTNAME = "server_firstname";
    public static final String USER_PHONE_LASTNAME = "server_lastname";
    public static final String USER_PHONE_PHONETYPE = "phonetype";
    public static final String USER_PHONE_AREA = "phone_area";
    public static final String USER_PHONE_PROVIDER = "phone_provider";
    /**
     * isdeleted marks a soft delete. A row with 1 keeps its number and phone_id but is left out of
     * upsertDetailsData's live-phone query, which can later revive it for a contact.
     */
    public static final String USER_PHONE_ISDELETED = "isdeleted";
    public static final String USER_PHONE_EMAIL = "email";
    /**
     * email_verified is written as an int by the inserts and as a boolean value by
     * updatePhoneDetailsByPhoneId.
     */
    private static final String USER_PHONE_EMAILVERIFIED = "email_verified";


    // column names in photo download table
    public static final String DOWNLOAD_PHOTO_UID = "uid";
    /**
     * photoDownload queues downloads by uid and type. insertPhotoDownload writes a pair only when
     * getPhotoLoadFromUid finds none, and getPhotoLoad lists every uid queued for one type.
     */
    public static final String DOWNLOAD_PHOTO_TYPE = "type";


    // main user table
    public static final String USER_UID = "user_uid";
    /**
     * user_table columns. user_updated_img_time is written only by updateUserTableTimeImg; the
     * inserts and updateUserTable leave it as stored.
     */
    public static final String USER_NAME = "user_name";
    public static final String USER_TRACKING = "user_tracking";
    public static final String USER_LASTSEEN = "user_lastSeen";
    public static final String USER_PINCODE = "user_pincode";
    public static final String USER_UPDATEDTIME = "user_updated_time";
    public static final String USER_ADDRESS = "user_address";
    public static final String USER_LAT = "user_lat";
    public static final String USER_LON = "user_lon";
    public static final String USER_LAST_LAT = "user_last_lat";
    public static final String USER_LAST_LON = "user_last_lon";
    /**
     * user_private is an int flag. getSentRequestUser selects rows where it equals 2, and
     * getIsPrivate returns 0 when the uid has no row.
     */
    public static final String USER_ISPRIVATE = "user_private";
    public static final String USER_GENDER = "user_gender";
    public static final String USER_BIO = "user_bio";
    public static final String USER_BIRTHDAY = "user_birthday";
    public static final String USER_CITY = "user_city";
    public static final String USER_STATE = "user_state";
    public static final String USER_COUNTRY = "user_country";
    public static final String USER_UPDATED_IMG_TIME = "user_updated_img_time";


    //Feature
    public static final String FEATURE_ID = "fea_id";
    /**
     * feature_table maps fea_id to fea_name. getBussFeaturesByLids joins business_features.bf to
     * fea_id to add the feature name to each row.
     */
    public static final String FEATURE_NAME = "fea_name";

    // column names in LOG table
    public static final String LOGDATETIME = "l_datetime";
    /**
     * log_local_id is the integer primary key of logs_table. l_datetime is a bigint: getAllLogData
     * lists it newest first and getDateLatest reads its smallest value.
     */
    public static final String LOGID = "log_local_id";
    public static final String LOGDURATION = "l_duration";
    public static final String LOGGEOLOC = "l_geoloc";
    public static final String LOGUSERID = "l_phone_id";
    public static final String LOGTYPE = "l_type";
    /**
     * isBlock = 1 marks the log rows that deleteLogsIsBlock removes.
     */
    public static final String LOGISBLOCK = "isBlock";

    // column names in businessTable
    public static final String BUSINESS_ID = "b_id";
    /**
     * CID and BUS_CAT_ID name the same c_id column, which appears in category_table,
     * subCategory_table and business_table.
     */
    public static final String CID = "c_id";
    public static final String BUS_CAT_ID = "c_id";
    public static final String BUS_SUB_CAT_ID = "s_id";
    /**
     * p_id = 1 is the filter the queries use for own businesses, for example in
     * getAllSelfBusinessesOwn, getPercentOfBusiLocation and the verified phone and website
     * lookups.
     */
    public static final String BUS_USR_PHN_ID = "p_id";
    /**
     * b_server_id is text. It is the key used by updateBusinessTable, updateBusinessImage and the
     * ByServer lookups, while the deletes and updateBusinessDetails use the local b_id.
     */
    public static final String BUSINESS_SERVER_ID = "b_server_id";
    public static final String BUS_NAME = "b_name";
    public static final String BUS_DESC = "b_description";
    public static final String BUS_STATUS = "b_status";
    public static final String BUS_RATING = "b_rating";
    public static final String BUS_COLOR = "b_color";
    public static final String BUS_IMAGE_PATH = "b_image_path";
    /**
     * b_isDeleted = 1 is a soft delete set by updateIsDeletedBusiness. getBusinessesBySubCat and
     * getAllCateoryMine skip such rows; the other business_table reads here do not filter on it.
     */
    public static final String BUS_ISDELETED = "b_isDeleted";
    public static final String BUS_ADDED = "b_added_datetime";
    public static final String BUS_EDITED = "b_edited_datetime";
    public static final String BUS_UPDATEDTIME = "b_updated_time";
    public static final String BUS_UPDATEDIMGTIME = "b_updated_img_time";

    //BUSINESS PHONE NUMBER
    public static final String BUS_PHN_ID = "bp_id";
    /**
     * Phone, website, feature, hours and photo rows all carry both b_id and bl_id. The ById
     * deletes therefore remove one location's rows, and the ByBId deletes remove the rows of every
     * location of a business.
     */
    public static final String BUS_PHN_BID = "b_id";
    public static final String BUS_PHN_BLID = "bl_id";
    public static final String BUS_PHN_TYPE = "bp_type";
    /**
     * bp_cc is the country code text that getAllSelfBusinessesByName filters on and getCountryCode
     * returns for a number.
     */
    public static final String BUS_PHN_CC = "bp_cc";
    public static final String BUS_PHN_PHONE = "bp_phone";
    public static final String BUS_PHN_PROVIDER = "bp_provider";
    public static final String BUS_PHN_VERIFIED = "bp_verified";

    //BUSINESS WEBSITE
    public static final String BUS_WEB_ID = "bw_id";
    /**
     * business_website also holds e-mail entries. insertBusinessEmailTable, deleteEmlRow,
     * getJoinDataBusiAndBusiEmail and updateBussEmailVerified all read or write this table.
     */
    public static final String BUS_WEB_BID = "b_id";
    public static final String BUS_WEB_BLID = "bl_id";
    public static final String BUS_WEB_TYPE = "bw_type";
    public static final String BUS_WEB_WEBSITE = "bw_website";
    public static final String BUS_WEB_VERIFIED = "bw_verified";

    //BUSINESS LOCATION
    public static final String BUS_LOC_ID = "bl_id";
    public static final String BUS_LOC_BID = "b_id";
    /**
     * bl_rating is stored as text, while bl_rating_count and bl_rating_self are integers.
     * updateBusinessAddrsRatingSelf sets all three together, and updateBusinessAddrsRating changes
     * only the text.
     */
    public static final String BUS_LOC_RATING = "bl_rating";
    public static final String BUS_LOC_RATING_SELF = "bl_rating_self";
    public static final String BUS_LOC_RATING_COUNT = "bl_rating_count";
    public static final String BUS_LOC_LAT = "bl_latitude";
    public static final String BUS_LOC_LONG = "bl_longitude";
    public static final String BUS_LOC_ADDRESS = "bl_address";
    public static final String BUS_LOC_CITY = "bl_city";
    public static final String BUS_LOC_STATE = "bl_state";
    public static final String BUS_LOC_COUNTRY = "bl_country";
    public static final String BUS_LOC_PINCODE = "bl_pincode";
    public static final String BUS_LOC_UPDATEDTIME = "bl_updated_time";
    public static final String BUS_LOC_SERVER_ID = "bl_server_id";
    public static final String BUS_LOC_ISDELETED = "bl_isDeleted";
    public static final String BUS_LOC_WEBSITE = "bl_website";
    /**
     * bl_complete_value is compared with 100 in getPercentOfBusiLocation, which lists own
     * locations whose value is below 100.
     */
    public static final String BUS_LOC_COMPLETE_VALUE = "bl_complete_value";
    /**
     * bl_fav_self = 1 selects favourite locations in getAllSelfBusinessesFavarate and
     * getKnowLocationFavorite.
     */
    public static final String BUS_LOC_FAV = "bl_fav_self";

    //Business Photos
    public static final String BUS_PHOTOS_ID = "photo_uid";
    /**
     * business_photos has no key. A photo is addressed by photo_md together with bl_id and b_id in
     * the photo deletes and the two avatar updates.
     */
    public static final String BUS_PHOTOS_BID = "b_id";
    public static final String BUS_PHOTOS_BLID = "bl_id";
    public static final String BUS_PHOTOS_PATH = "photo_path";
    public static final String BUS_PHOTOS_SENDTOSERVER = "photo_sendToServer";
    public static final String BUS_PHOTOS_TEMP_PATH = "photo_temp_path";
    public static final String BUS_PHOTOS_NAME = "photo_name";
    public static final String BUS_PHOTOS_EXT = "photo_extention";
    public static final String BUS_PHOTOS_MD = "photo_md";
    public static final String BUS_PHOTOS_KEY = "photo_key";
    public static final String BUS_PHOTOS_SIZE = "photo_size";
    public static final String BUS_PHOTOS_LOW_AVATAR = "low_avatar";
    /**
     * updateBusinessPhotosTableLow clears high_avatar to an empty string whenever it sets
     * low_avatar, and updateBusinessPhotosTableHigh fills it in afterwards.
     */
    public static final String BUS_PHOTOS_HIGH_AVATAR = "high_avatar";
    public static final String BUS_PHOTOS_FETURED = "photo_featured";

    //photo Details Download
    public static final String PHOTO_DETAILS_PHOTO_UID = "photo_uid";
    /**
     * photo_details also has a highresavatar column with no constant. insertPhotoDetails writes
     * both avatars, and updateUserPhoto changes only the low-resolution one.
     */
    public static final String PHOTO_DETAILS_LOW_RES_AVATAR = "lowresavatar";



    // business feature columns
    public static final String BUS_FEATURE_ID = "bf_id";
    /**
     * bf holds a feature id from feature_table and bf_status its state. updateBussFeatureAsBussId
     * finds a row by bl_id, b_id and bf together.
     */
    public static final String BUS_FEATURE_BID = "b_id";
    public static final String BUS_FEATURE_BLID = "bl_id";
    public static final String BUS_FEATURE_NUMBER = "bf";
    public static final String BUS_FEATURE_STATUS = "bf_status";

    //BUSINESS HOURS
    public static final String BUS_HOURS_ID = "bh_id";
    /**
     * Rows with day_type 0 are the ones getSpclHoursByLids returns, ordered by specialDay; rows
     * with any other day_type are returned by getWorkingHoursByLids, ordered by day_type.
     */
    public static final String BUS_HOURS_BLID = "bl_id";
    public static final String BUS_HOURS_SPL_DAY = "specialDay";
    public static final String BUS_HOURS_IS_OPEN = "is_open";
    public static final String BUS_HOURS_DAYTYP = "day_type";
    public static final String BUS_HOURS_OPEN_TIME = "open_time";
    public static final String BUS_HOURS_CLOSE_TIME = "close_time";

    // subCategory Business table
    public static final String SUB_BID_LOCID = "bidLocalId";
    /**
     * select_sub_table has primary key (bidLocalId, catSubId). Adding the same business and
     * subcategory pair twice leaves one row, because insert returns -1 for the second attempt.
     */
    public static final String SUB_SUBCATID = "catSubId";

    // column names in journeyDetails table
    public static final String JOURNEYDATA_ID = "journey_id";
    /**
     * journey_object holds JSON text. getLastJourneySpeed parses it and reads its speed field.
     */
    public static final String JOURNEYDATA_OBJECT = "journey_object";

    // column name in Location Settings
    public static final String SETTING_UID = "setting_uid";
    /**
     * settingTable rows are per group and user. Columns left out of an insert take the schema
     * defaults: driving 1, battery 1, speed 0 and emergency 0.
     */
    public static final String SETTING_GID = "setting_gid";
    public static final String SETTING_SPEED = "setting_speed";
    public static final String SETTING_BATTERY = "setting_battery";
    public static final String SETTING_EMERGENCY = "setting_emergency";
    public static final String SETTING_DRIVING = "setting_driving";

    // column name in journeyMemberTable
    public static final String JMEMBER_UID = "Jmember_uid";
    /**
     * JmemberTable keeps one row per member uid across all groups, which insertJMember enforces
     * with its count check; memberTable is what links a uid to each of its groups.
     */
    public static final String JMEMBER_NAME = "Jmember_name";
    public static final String JMEMBER_LOCUPDATETIME = "Jmember_locUpdateTime"; // journey member updated time
    public static final String JMEMBER_LATITUDE = "Jmember_latitude";// journey member latitude
    public static final String JMEMBER_LONGITUDE = "Jmember_longitude";// journey member longitude
    public static final String JMEMBER_CIRCLEON = "Jmember_circleOn";
    public static final String JMEMBER_JOURNEYOFF = "Jmember_journeyOff";
    public static final String JMEMBER_MOVINGTYPE = "Jmember_movingType";
    public static final String JMEMBER_LOCATIONPERMISSION = "Jmember_locationPermission";
    public static final String JMEMBER_BATTERYLEVEL = "Jmember_batteryLevel";
    public static final String JMEMBER_BATTERYSTATE = "Jmember_batteryState";
    public static final String JMEMBER_LOCATIONNAME = "Jmember_locationName";
    /**
     * Jmember_journeyData is an integer that insertJMember does not set. getMemberByUid reads it
     * back and updateJMemberJourneyData changes it.
     */
    public static final String JMEMBER_JOURNEYDATA = "Jmember_journeyData";


    // column name in category table
    public static final String CNAME = "c_name"; //category name
    public static final String CSTATUS = "c_status"; //category status
    public static final String CSEARCHCOUNT = "c_searchCount";

    // column name in subcategory table
    public static final String SCID = "sc_id";//subcategory id
    public static final String SCSTATUS = "sc_status";
    public static final String SCSEARCHCOUNT = "sc_searchCount";
    public static final String SCNAME = "sc_name";//subcategory name
    public static final String SCCID = "c_id"; // cid

    //column in pending table
    public static final String MSGTIME = "msgTime";
    /**
     * msgTime and enquiryId are the two columns of latest_enquiry_table, kept one row per enquiry
     * by insertandUpdateLatestEnquiry. pending_uid is the single column of pending_table.
     */
    public static final String ENQUIRYID = "enquiryId";
    public static final String PENDING_UID = "pending_uid";

    // column name for HELP
    public static final String HELP_STATUS = "help_status";
    public static final String HELP_GID = "help_gid";
    public static final String HELP_NAME = "help_name";
    public static final String HELP_PHONENUMBER = "help_phonenumber";

    // column name for Places Check in
    public static final String PLACE_ID = "placeId";
    /**
     * insertPlace deduplicates placesTable rows on placeId alone, and updatePlace also matches
     * placeId only, while the place deletes can narrow the match by placeGid and place_uid.
     */
    public static final String PLACE_GID = "placeGid";
    public static final String PLACE_NAME = "placeName";
    public static final String PLACE_ADDRESS = "placeAddress";
    public static final String PLACE_LATITUDE = "placeLatitude";
    public static final String PLACE_LONGITUDE = "placeLongitude";
    public static final String PLACE_ZONE_RADIUS = "placeZoneRadius";
    public static final String PLACE_LOW_RES = "placeLowRes";
    public static final String PLACE_HIGH_RES = "placeHighRes";
    public static final String PLACE_PHOTO_ID = "place_photo_id";
    public static final String PLACE_UID = "place_uid";


    // column name for Group details
    public static final String GROUP_UID = "group_uid";
    /**
     * group_speed defaults to 100 in the schema, the same value getGroupSpeedLimit returns when
     * the group has no row.
     */
    public static final String GROUP_NAME = "group_name";
    public static final String GROUP_DESC = "group_desc";
    public static final String GROUP_GID = "group_gid";
    public static final String GROUP_CODE = "group_code";
    public static final String GROUP_SPEED = "group_speed";
    public static final String GROUP_TIME = "group_time";
    public static final String GROUP_PLACE_TIME = "group_place_time";

    // column name for admin group details
    public static final String ADMIN_UID= "admin_uid";
    /**
     * adminTable and memberTable are plain uid and gid link tables without keys. insertAdmin and
     * insertMember skip a pair that is already stored.
     */
    public static final String ADMIN_GROUP_GID = "admin_group_gid";

    // column name for member group details
    public static final String MEMBER_UID = "member_uid";
    public static final String MEMBER_GROUP_GID = "member_group_gid";

    //column name for Steps Journey
    public static final String STEP_GID = "step_gid";
    /**
     * step_table rows are addressed by step_gid alone, or by step_gid together with
     * step_activity_id.
     */
    public static final String STEP_GOAL = "step_goal";
    public static final String STEP_STARTTIME = "step_startTime";
    public static final String STEP_ENDTIME = "step_endTime";
    public static final String STEP_ACTIVITYTYPE = "step_activity_type";
    public static final String STEP_ACTIVITYID = "step_activity_id";

    // column name for Country Table
    public static final String COUNTRY_ID = "country_id";
    /**
     * country, state and city chain through state_country_id and city_state_id.
     * getStateByCountryId and getCityByStateId follow the chain and return rows in name order.
     */
    public static final String COUNTRY_SHORT_NAME = "country_shortname";
    public static final String COUNTRY_NAME = "country_name";
    public static final String COUNTRY_PHONECODE = "country_phonecode";

    // column name for country id join in state table
    public static final String STATE_COUNTRY_ID  = "state_country_id";
    // column name for State Table
    public static final String STATE_ID = "state_id";
    public static final String STATE_NAME = "state_name";

    // column name for state id join in city table
    public static final String CITY_STATE_ID  = "city_state_id";
    // column name for city table

    public static final String CITY_ID = "city_id";
    public static final String CITY_NAME = "city_name";


    /**
     * Passes version 1 to SQLiteOpenHelper. The database file is opened lazily on the first
     * getReadableDatabase or getWritableDatabase call, and onCreate runs then if the file does not
     * exist yet.
     */
    private DBHelper(Context context) {
        super(context, DATABASE_NAME, null, 1);
        isDeletedPhoneQuery = "update user_phone set isdeleted = 1 where id IN (select id from user_details where localcontactid =";
        updateIsDeletedByPhoneQuery = "update user_phone set isdeleted = 1 where phone =";
    }


    /**
     * Double-checked locking: the unsynchronised null test keeps later calls free of the lock, and
     * the second test inside the lock stops two threads that both saw null from building two
     * helpers.
     */
    public static DBHelper getInstance(Context context) {
        if (mInstance == null) {
            synchronized (DBHelper.class) {
                if (mInstance == null) {
                    // Stores the application context rather than the caller's, so a short-lived
                    // context such as an Activity passed in here is not kept alive by the
                    // singleton.
                    mInstance = new DBHelper(context.getApplicationContext());
                }

            }
        }
        return mInstance;
    }

    // number of blockTable rows for the phone
    private int getBlockNumberExist(String phone) {
        // count(*) always returns exactly one row, so the getCount test is only a guard. A result
        // of 0 means the phone has no row yet, which the insertAndUpdate methods use to choose
        // insert over update.
        Cursor cursor = getReadableDatabase().rawQuery("select count(*) from blockTable where phone= ?",
                new String[]{String.valueOf(phone)});
        int count = cursor.getCount();
        int result = 0;
        if (count > 0) {
            cursor.moveToFirst();
            result = cursor.getInt(0);
        }
        cursor.close();
        return result;
    }

    // number of latest_enquiry_table rows for the enquiry
    private int getLatestEnquiry(long enquiryId) {
        // insertandUpdateLatestEnquiry inserts a new row when this returns 0 and otherwise updates
        // msgTime through updateEnquiryMsgId.
        Cursor cursor = getReadableDatabase()
                .rawQuery("select count(*) from latest_enquiry_table where enquiryId=" + enquiryId, null);
        int count = cursor.getCount();
        int result = 0;
        if (count > 0) {
            cursor.moveToFirst();
            result = cursor.getInt(0);
        }
        cursor.close();
        return result;
    }

    // number of pending_table rows for the uid
    private int getPending(String pendingUid) {
        // insertPending adds the uid only when this returns 0, so through that method each uid
        // appears once in pending_table.
        Cursor cursor = getReadableDatabase()
                .rawQuery("select count(*) from pending_table where pending_uid= ?",
                        new String[]{String.valueOf(pendingUid)});
        int count = cursor.getCount();
        int result = 0;
        if (count > 0) {
            cursor.moveToFirst();
            result = cursor.getInt(0);
        }
        cursor.close();
        return result;
    }

    /**
     * Returns an open cursor over the photoDownload rows for the uid and type. The caller must
     * close it, as insertPhotoDownload does after checking the row count.
     */
    private Cursor getPhotoLoadFromUid(String uid, int type) {
        return getReadableDatabase()
                .rawQuery("select * from photoDownload where uid = ? and type =" + type,
                        new String[]{String.valueOf(uid)});
    }

    // number of request_table rows for the uid
    private int getRequestTable(String requestUid) {
        // insertRequest writes a new request only when this returns 0.
        Cursor cursor = getReadableDatabase()
                .rawQuery("select count(*) from request_table where request_uid= ?",
                        new String[]{String.valueOf(requestUid)});
        int count = cursor.getCount();
        int result = 0;
        if (count > 0) {
            cursor.moveToFirst();
            result = cursor.getInt(0);
        }
        cursor.close();
        return result;
    }

    // number of user_details rows for the local contact id
    private int getUserLocalId(String localContactId) {
        // insertuser_detailstable_data calls this to choose between updating an existing display
        // name and inserting a new user_details row.
        Cursor cursor = getReadableDatabase()
                .rawQuery("select count(*) from user_details where localcontactid=?",
                        new String[]{String.valueOf(localContactId)});
        int count = cursor.getCount();
        int result = 0;
        if (count > 0) {
            cursor.moveToFirst();
            result = cursor.getInt(0);
        }
        cursor.close();
        return result;
    }

    /**
     * Returns localdisplayname of the first user_details row with this id, or an empty string when
     * none exists. A NULL display name comes back as null, which getName and getPhoneName test
     * for.
     */
    private String getUserName(int id) {
        Cursor cursor = getReadableDatabase().rawQuery("select * from user_details where id =" + id, null);
        String name = "";
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            name = cursor.getString(cursor.getColumnIndex(USER_DETAILS_LOCALDISPLAYNAME));
        }
        cursor.close();
        return name;
    }

    /**
     * Last fallback of getName: user_name from user_table for the uid, or an empty string when the
     * uid has no row.
     */
    private String getUserTableName(String userUid) {
        Cursor cursor = getReadableDatabase().rawQuery("select * from user_table where user_uid = ?",
                new String[]{String.valueOf(userUid)});
        String name = "";
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            name = cursor.getString(cursor.getColumnIndex(USER_NAME));
        }
        cursor.close();
        return name;
    }

    /**
     * Update path of the four-argument insertAndUpdateSpamAndBlock. Overwrites block, isSpam and
     * spamOwn on every row with this phone, and leaves spamCount and name as they were.
     */
    private void updateBlockAndSpam(String phone, int block, int isSpam, int spamOwn) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(BLOCK_BLOCK, Integer.valueOf(block));
        values.put(BLOCK_ISSPAM, Integer.valueOf(isSpam));
        values.put(BLOCK_SPAM_OWN, Integer.valueOf(spamOwn));
        db.update("blockTable", values, "phone=?", new String[]{phone});
    }

    /**
     * Same as the four-value form, but also overwrites spamCount with the given value.
     */
    private void updateBlockAndSpam(String phone, int block, long spamCount, int isSpam, int spamOwn) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(BLOCK_BLOCK, Integer.valueOf(block));
        values.put(BLOCK_SPAMCOUNT, Long.valueOf(spamCount));
        values.put(BLOCK_ISSPAM, Integer.valueOf(isSpam));
        values.put(BLOCK_SPAM_OWN, Integer.valueOf(spamOwn));
        db.update("blockTable", values, "phone=?", new String[]{phone});
    }

    /**
     * Update path of insertAndUpdateBlock. Changes only block, leaving the spam fields and the
     * stored name untouched.
     */
    private void updateBlockPhone(String phone, int block) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(BLOCK_BLOCK, Integer.valueOf(block));
        db.update("blockTable", values, "phone=?", new String[]{phone});
    }

    /**
     * Renames every user_details row with this local contact id. upsertDetailsData calls it before
     * reading that row's id from its own earlier cursor.
     */
    private void updateDisplayNameBylocalContactId(int localContactId, String displayName) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(USER_DETAILS_LOCALDISPLAYNAME, displayName);
        db.update("user_details", values, "localcontactid = ?", new String[]{String.valueOf(localContactId)});
    }

    /**
     * Update path of insertandUpdateLatestEnquiry: replaces msgTime for the enquiry and keeps the
     * row's enquiryId.
     */
    private void updateEnquiryMsgId(long enquiryId, long msgTime) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(MSGTIME, Long.valueOf(msgTime));
        db.update("latest_enquiry_table", values, "enquiryId=?", new String[]{String.valueOf(enquiryId)});
    }

    /**
     * Update path of insertAndUpdateSpamCount: replaces spamCount and keeps the block and spam
     * flags as stored.
     */
    private void updateSpamCountPhone(String phone, long spamCount) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(BLOCK_SPAMCOUNT, Long.valueOf(spamCount));
        db.update("blockTable", values, "phone=?", new String[]{phone});
    }


	// Updates the user's row and mirrors the values into the in-memory user cache.
	private void updateUserTable(String uid, String address, String country, String state, String city, String pincode, String lat, String lon,
			String birthday, long lastSeen, int isPrivate, String lastLat, String lastLon, String bio, int gender, int tracking, long updatedTime, String name) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("user_address", address);
		values.put("user_name", name);
		values.put("user_country", country);
		values.put("user_state", state);
		values.put("user_city", city);
		values.put("user_pincode", pincode);
		values.put("user_lat", lat);
		values.put("user_lon", lon);
		values.put("user_birthday", birthday);
		values.put("user_lastSeen", lastSeen);
		values.put("user_private", isPrivate);
		values.put("user_last_lat", lastLat);
		values.put("user_last_lon", lastLon);
		values.put("user_bio", bio);
		values.put("user_gender", gender);
		values.put("user_tracking", tracking);
		values.put("user_updated_time", updatedTime);
		// Writes every profile column except user_updated_img_time, which stays as stored. If the
		// uid has no row, nothing in the table changes, but the map below is still written.
		db.update("user_table", values, "user_uid=?", new String[]{uid});
		// An existing map entry is changed in place, so code holding that FetchUserData sees the
		// new values without a fresh lookup. The early return keeps a second object from being
		// created.
		if (ContactsLoaderDB.userDataMap.containsKey(uid)) {
			FetchUserData data = ContactsLoaderDB.userDataMap.get(uid);
			data.setUserName(name);
			data.setUserAddress(address);
			data.setUserCountry(country);
			data.setUserState(state);
			data.setUserCity(city);
			data.setUserPincode(pincode);
			data.setUserLatitude(lat);
			data.setUserLongitude(lon);
			data.setUserBirthday(birthday);
			data.setUserPrivate(isPrivate);
			data.setUserLastLatitude(lastLat);
			data.setUserLastLongitude(lastLon);
			data.setUserBio(bio);
			data.setUserGender(gender);
			data.setUserTracking(tracking);
			data.setUserUpdatedTime(updatedTime);
			return;
		}
		// No cached entry yet for the uid: a new FetchUserData is filled with the same values and
		// stored under the uid.
		FetchUserData data = new FetchUserData();
		data.setUserName(name);
		data.setUserAddress(address);
		data.setUserCountry(country);
		data.setUserState(state);
		data.setUserCity(city);
		data.setUserPincode(pincode);
		data.setUserLatitude(lat);
		data.setUserLongitude(lon);
		data.setUserBirthday(birthday);
		data.setUserPrivate(isPrivate);
		data.setUserLastLatitude(lastLat);
		data.setUserLastLongitude(lastLon);
		data.setUserBio(bio);
		data.setUserGender(gender);
		data.setUserTracking(tracking);
		data.setUserUpdatedTime(updatedTime);
		ContactsLoaderDB.userDataMap.put(uid, data);
	}

	/**
	 * Returns true when photo_details has at least one row for the uid; several rows for the same
	 * uid still give true.
	 */
	public boolean IsUserPhotoExist(String uid){
		String selectQuery = "select count(*) from photo_details where photo_uid = ?";
		Cursor curCount = this.getReadableDatabase().rawQuery(selectQuery, new String[]{String.valueOf(uid)});
		int reccount = 0;
		if (curCount.getCount() > 0) {
			curCount.moveToFirst();
			reccount = curCount.getInt(0);
		}
		curCount.close();

		if(reccount==0){
			return false;
		}else{
			return true;
		}
	}


	/**
	 * Counts the matching rows by opening a select * cursor rather than using count(*). The
	 * enquiry id is concatenated into the SQL, while the business and location ids are bound.
	 */
	public int checkEnquiryId(String bid, String lid, long enquiry_id){
		int id=0;
		String selectQuery = "select * from enquiry_table where enqui_bid = ? and enqui_lid = ? and enqui_enquiryId =" + enquiry_id;
		Cursor curCount = this.getReadableDatabase().rawQuery(selectQuery, new String[]{String.valueOf(bid), String.valueOf(lid)});
		// The number of matching rows; 0 when the enquiry is not stored yet.
		id = curCount.getCount();
		curCount.close();
		return id;
	}

	/**
	 * Returns true when any row of the journey has a non-zero speed, and false when the journey
	 * has no rows or every speed is 0. For example, speeds 0, 0 and 3.5 give a count of 1 and
	 * true. Each branch closes the cursor before it returns.
	 */
	public boolean checkJourneySpeed(long journey_id) {
		String selectQuery = "select count(*) from send_journey_data_table where journey_id =" + journey_id + " and speed != 0";
		Cursor curCount = this.getReadableDatabase().rawQuery(selectQuery, null);
		int reccount = 0;
		if (curCount.getCount() > 0) {
			if (curCount.moveToFirst()) {
				reccount = curCount.getInt(0);
				curCount.close();
				if (reccount != 0) {
					return true;
				} else {
					return false;
				}
			} else {
				curCount.close();
				return false;
			}
		} else {
			curCount.close();
			return false;
		}
	}

	/**
	 * Removes one admin link: the row for this uid in this group. deleteAdminMemberTableByAdmin
	 * removes all of a group's admins.
	 */
	public void deleteAdminMemberTable(String group_id, String user_id) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("adminTable", "admin_group_gid = ? and admin_uid = ?", new String[]{group_id, user_id});
	}

	public void deleteAdminMemberTableByAdmin(String group_id) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("adminTable", "admin_group_gid = ? ", new String[]{group_id});
	}

	/**
	 * Passing null as the where clause deletes every row, which is how the table-wide clears in
	 * this class empty their tables.
	 */
	public void deleteAdminTable() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("adminTable", null, null);
	}

	public void deleteAlertTable() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("alertTable", null, null);
	}
	
	public void deleteBlockTable() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("blockTable", null, null);
	}
	
	/**
	 * Deletes only the business_table row. Locations, phones, websites, features, hours and photos
	 * with this b_id stay until their own ByBId deletes run.
	 */
	public void deleteBusinessById(int b_id) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("business_table", "b_id = ?", new String[]{String.valueOf(b_id)});
	}

	public void deleteBusinessFeatures() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("business_features", null, null);
	}

	public void deleteBusinessHours() {
		this.getWritableDatabase().delete("business_hours", null, null);
	}

	public void deleteBusinessLocations() {
		this.getWritableDatabase().delete("business_locations", null, null);
	}
	
	public void deleteBusinessPhone() {
		this.getWritableDatabase().delete("business_phone", null, null);
	}
	
	public void deleteBusinessPhotos() {
		this.getWritableDatabase().delete("business_photos", null, null);
	}

	/**
	 * Removes the photos of every location of the business.
	 */
	public void deleteBusinessPhotosByBId(int b_id) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("business_photos", "b_id = ?", new String[] {String.valueOf(b_id)});
	}
	
	/**
	 * Removes the photos of one location of the business; both ids must match.
	 */
	public void deleteBusinessPhotosById(int l_id, int b_id) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("business_photos", "bl_id = ? AND b_id = ?", new String[] {String.valueOf(l_id), String.valueOf(b_id)});
	}
	
	public void deleteBusinessPhotosByIdMD5(int l_id, int b_id, String photo_md) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("business_photos", "bl_id = ? AND b_id = ? AND photo_md = ?", new String[] {String.valueOf(l_id), String.valueOf(b_id), photo_md});
	}
	
	public void deleteBusinessTable() {
		this.getWritableDatabase().delete("business_table", null, null);
	}

	public void deleteBusinessWebsite() {
		this.getWritableDatabase().delete("business_website", null, null);
	}

	public void deleteCategoryTable() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("category_table", null, null);
	}
	public void deleteCheckInTable() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("checkIn_table", null, null);
	}
	
	public void deleteCity() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("city", null, null);
	}
	
	public void deleteCountry() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("country", null, null);
	}
	
	/**
	 * Deletes one business_website row by its bw_id primary key. E-mail rows live in this table as
	 * well, see insertBusinessEmailTable.
	 */
	public void deleteEmlRow(int id) {
		this.getWritableDatabase().delete("business_website", "bw_id = ?", new String[] {String.valueOf(id)});
	}

	public void deleteEnquiryTable() {
		this.getWritableDatabase().delete("enquiry_table", null, null);
	}
	
	public void deleteFeatureTable() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("feature_table", null, null);
	}

	public void deleteFeaturesByBId(int b_id) {
		this.getWritableDatabase().delete("business_features", "b_id = ?", new String[] {String.valueOf(b_id)});
	}

	public void deleteFeaturesById(int l_id, int b_id) {
		this.getWritableDatabase().delete("business_features", "bl_id = ? AND b_id = ?", new String[] {String.valueOf(l_id), String.valueOf(b_id)});
	}
	
	public void deleteGroupTable() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("groupTable", null, null);
	}
	/**
	 * This overload removes one group's row; the form without arguments clears the whole table.
	 */
	public void deleteGroupTable(String groupGid) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("groupTable", "group_gid = ?", new String[]{groupGid});
	}
	
	public void deleteJMemberTable() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("JmemberTable", null, null);
	}
	
	public void deleteJourneyData() {
		this.getWritableDatabase().delete("send_journey_data_table", null, null);
	}
	
	/**
	 * Removes every stored point of one journey, whatever its local_id or flag.
	 */
	public void deleteJourneyDataTable(long journey_id) {
		this.getWritableDatabase().delete("send_journey_data_table", "journey_id = ?", new String[] {String.valueOf(journey_id)});
	}
	/**
	 * Removes one journey point by its local_id primary key, whichever journey it belongs to.
	 */
	public void deleteJourneyDataTableByRowId(int rowID) {
		this.getWritableDatabase().delete("send_journey_data_table", "local_id = ?", new String[]{String.valueOf(rowID)});
	}

	/**
	 * Removes the journey's rows whose local_id is rowID or lower. For example, journey 5 with
	 * rowID 10 deletes local_id 10 and below for journey 5 and keeps 11.
	 */
	public void deleteJourneyDataTableByRowId(long journey_id, int rowID) {
		this.getWritableDatabase().delete("send_journey_data_table", "journey_id = ? and local_id <=?", new String[]{String.valueOf(journey_id), String.valueOf(rowID)});
	}

	/**
	 * Strict form: only local_id below rowID goes, so rowID 10 keeps row 10. Here the row id comes
	 * first, so a call with (10L, 5L) clears journey 5. Java picks the overload by argument types:
	 * (long, int) reaches the inclusive delete above and (long, long) reaches this one.
	 */
	public void deleteJourneyDataTableByRowId(long rowID, long journey_id) {
		this.getWritableDatabase().delete("send_journey_data_table", "local_id < ? and journey_id = ?", new String[]{String.valueOf(rowID), String.valueOf(journey_id)});
	}
	
	public void deleteLatestEnquiryTable() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("latest_enquiry_table", null, null);
	}

	public void deleteLocationByBId(int b_id) {
		this.getWritableDatabase().delete("business_locations", "b_id = ?", new String[] {String.valueOf(b_id)});
	}

	public void deleteLocationById(int l_id, int b_id) {
		this.getWritableDatabase().delete("business_locations", "bl_id = ? AND b_id = ?", new String[] {String.valueOf(l_id), String.valueOf(b_id)});
	}

	public void deleteLogsByLogId(int log_local_id) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("logs_table", "log_local_id = ?", new String[]{String.valueOf(log_local_id)});
	}

	public void deleteLogsByPhoneId(int l_phone_id) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("logs_table", "l_phone_id = ?", new String[]{String.valueOf(l_phone_id)});
	}

	/**
	 * Removes the log rows flagged isBlock = 1 and keeps all the others.
	 */
	public void deleteLogsIsBlock() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("logs_table", "isBlock = ?", new String[]{String.valueOf(1)});
	}
	
	public void deleteMemberTable() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("memberTable", null, null);
	}

	/**
	 * Removes one member from one group. The other overloads clear every member or every member of
	 * a group.
	 */
	public void deleteMemberTable(String groupGid, String uid) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("memberTable", "member_group_gid = ? and member_uid = ?", new String[]{groupGid, uid});
	}

	public void deleteMemberTableByAdmin(String gid) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("memberTable", "member_group_gid = ?", new String[]{gid});
	}

	public void deletePending(String user_id) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("pending_table", "pending_uid = ?", new String[]{user_id});
	}

	public void deletePendingTable() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("pending_table", null, null);
	}
	
	public void deletePhnRow(int id) {
		this.getWritableDatabase().delete("business_phone", "bp_id = ?", new String[] {String.valueOf(id)});
	}

	public void deletePhoneByBId(int b_id) {
		this.getWritableDatabase().delete("business_phone", "b_id = ?", new String[] {String.valueOf(b_id)});
	}

	public void deletePhoneById(int l_id, int b_id) {
		this.getWritableDatabase().delete("business_phone", "bl_id = ? AND b_id = ?", new String[] {String.valueOf(l_id), String.valueOf(b_id)});
	}

	public void deletePhotoDownloadTable() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("photoDownload", null, null);
	}
	
	/**
	 * Removes the queued download for one uid and type. type is an int concatenated into the where
	 * clause, and uid is bound.
	 */
	public void deletePhotoLoad(String uid, int type) {
		this.getWritableDatabase().delete("photoDownload", "uid = ? and type= " + type, new String[]{uid});
	}
	
	/**
	 * Runs the same delete as deleteBusinessPhotosByIdMD5, with photo_md taken as the first
	 * argument.
	 */
	public void deletePhotosByIds(String photo_md, int l_id, int b_id) {
		this.getWritableDatabase().delete("business_photos", "bl_id = ? and b_id = ? and photo_md = ?", new String[] {String.valueOf(l_id), String.valueOf(b_id), photo_md});
	}

	public void deletePlace() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("placesTable", null, null);
	}
	
	public void deletePlaceGid(String placeGid) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("placesTable", "placeGid = ?", new String[]{placeGid});
	}

	public void deletePlaceGidWithPlaceId(String p_place_gid, int p_placeId) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("placesTable", "placeGid = ? and placeId = ?", new String[]{p_place_gid, String.valueOf(p_placeId)});
	}
	/**
	 * The narrowest place delete: group, place id and uid must all match.
	 */
	public void deletePlaceGidWithPlaceIdAndUid(String p_place_gid, int p_placeId, String uid) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("placesTable", "placeGid = ? and placeId = ? and place_uid = ?", new String[]{p_place_gid, String.valueOf(p_placeId), uid});
	}
	/**
	 * Deletes by reminder id across every group; the two-argument form limits the delete to one
	 * group.
	 */
	public void deleteReminderById(long reminder_id) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("reminder_table", "reminder_id =" + reminder_id, null);
	}
	
	public void deleteReminderById(String group_gid, long reminder_id) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("reminder_table", "reminder_gid = ? and reminder_id = ?", new String[]{group_gid, String.valueOf(reminder_id)});
	}
	
	public void deleteReminderMemberTable() {
		this.getWritableDatabase().delete("reminder_member_table", null, null);
	}
	
	public void deleteReminderTable() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("reminder_table", null, null);
	}

	public void deleteRequest(String user_id) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("request_table", "request_uid = ?", new String[]{user_id});
	}

	public void deleteRequestTable() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("request_table", null, null);
	}

	/**
	 * The arguments come in the order (uid, type), and the SQL binds search_uid first and
	 * search_type second.
	 */
	public void deleteSearchById(String id, String type) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("search_table", "search_uid = ? and search_type= ?", new String[] { id, type });
	}

	public void deleteSearchTableBusinessId(String type, int busId) {
		this.getWritableDatabase().delete("search_table", "search_type = ? AND search_business_id = ?", new String[] {type, String.valueOf(busId)});
	}
	
	public void deleteSearchTablePhoneId(String type, int phoneId) {
		this.getWritableDatabase().delete("search_table", "search_type = ? AND search_phone_id = ?", new String[] {type, String.valueOf(phoneId)});
	}
	
	public void deleteSearch_table() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("search_table", null, null);
	}
	
	/**
	 * Removes every subcategory link of one local business id in select_sub_table.
	 */
	public void deleteSelectSubCat(int localId) {
		this.getWritableDatabase().delete("select_sub_table", "bidLocalId = ?", new String[] {String.valueOf(localId)});
	}

	public void deleteSelectSubCatAndScId(int localId, int sc_id) {
		this.getWritableDatabase().delete("select_sub_table", "bidLocalId = ? and catSubId = ?", new String[] {String.valueOf(localId), String.valueOf(sc_id)});
	}

	public void deleteSelectSubTable() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("select_sub_table", null, null);
	}
	
	public void deleteSettingTable() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("settingTable", null, null);
	}

	/**
	 * Removes only the day_type 0 rows of the business and leaves its regular hours.
	 */
	public void deleteSpclWrkHrsRowByBId(int b_id) {
		this.getWritableDatabase().delete("business_hours", "b_id = ? AND day_type == 0", new String[] {String.valueOf(b_id)});
	}
	
	public void deleteSpclWrkHrsRowById(int l_id, int b_id) {
		this.getWritableDatabase().delete("business_hours", "bl_id = ? AND b_id = ? AND day_type == 0", new String[] {String.valueOf(l_id), String.valueOf(b_id)});
	}
	
	public void deleteState() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("state", null, null);
	}
	
	public void deleteStepTable() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("step_table", null, null);
	}
	
	/**
	 * Removes one activity of a group: step_gid and step_activity_id must both match.
	 */
	public void deleteStepWithActivityIdAndGid(long act_id, String gid) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("step_table", "step_gid = ? and step_activity_id = ?", new String[]{gid, String.valueOf(act_id)});
	}
	
	public void deleteStepWithGid(String gid) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("step_table", "step_gid = ?", new String[]{gid});
	}
	
	public void deleteUserByUid(String uid) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("user_table", "user_uid = ?", new String[]{uid});
	}

	public void deleteUserPhone() {
		this.getWritableDatabase().delete("user_phone", null, null);
	}
	
	public void deleteUserSubCategoryTable() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("subCategory_table", null, null);
	}
	
	public void deleteUserTable() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("user_table", null, null);
	}

	public void deleteWebsiteByBId(int b_id) {
		this.getWritableDatabase().delete("business_website", "b_id = ?", new String[] {String.valueOf(b_id)});
	}

	public void deleteWebsiteById(int l_id, int b_id) {
		this.getWritableDatabase().delete("business_website", "bl_id = ? AND b_id = ?", new String[] {String.valueOf(l_id), String.valueOf(b_id)});
	}

	/**
	 * Removes every hours row of the location, the regular ones and the day_type 0 ones alike.
	 */
	public void deleteWrkHrsRow(int l_id, int b_id) {
		this.getWritableDatabase().delete("business_hours", "bl_id = ? AND b_id = ?", new String[] {String.valueOf(l_id), String.valueOf(b_id)});
	}
	
	/**
	 * Removes the regular hours, those with day_type other than 0, of every location of the
	 * business.
	 */
	public void deleteWrkHrsRowByBId(int b_id) {
		this.getWritableDatabase().delete("business_hours", "b_id = ? AND day_type != 0", new String[] {String.valueOf(b_id)});
	}
	
	public void deleteWrkHrsRowById(int l_id, int b_id) {
		this.getWritableDatabase().delete("business_hours", "bl_id = ? AND b_id = ? AND day_type != 0", new String[] {String.valueOf(l_id), String.valueOf(b_id)});
	}

	public void deletelogs_table() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("logs_table", null, null);
	}
	
	public void deletephoto_detailstable() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("photo_details", null, null);
	}
	
	public void deleteuser_detailstable() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("user_details", null, null);
	}
	
	/**
	 * BIdList is placed inside IN ( ) exactly as given, so it must already be a comma-separated id
	 * list such as 3,7. The other ById readers split their list into bound parameters instead.
	 */
	public Cursor getAddrssByBids(String BIdList) {
		SQLiteDatabase db = this.getReadableDatabase();
		String query = "select * from business_locations where b_id IN (" + BIdList + ")";
		return db.rawQuery(query, null);
	}

	/**
	 * Note the bind order: user_id fills admin_uid and group_id fills admin_group_gid, the reverse
	 * of the parameter order. insertAdmin uses this count to avoid storing a link twice.
	 */
	public int getAdminAvailable(String group_id, String user_id) {
		int adminCount = 0;
        String query = "select count(*) from adminTable where admin_uid = ? and admin_group_gid = ?";
		Cursor cursor = this.getReadableDatabase().rawQuery(query, new String[]{String.valueOf(user_id), String.valueOf(group_id)});
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            adminCount = cursor.getInt(0);
        }
        cursor.close();
        return adminCount;
    }

	/**
	 * Returns every alert row for the group and alert id, one per uid that has one.
	 */
	public Cursor getAlert(String group_id, int alert_id) {
		SQLiteDatabase db = this.getReadableDatabase();
		String query = "select * from alertTable where alert_gid = ? and alert_id = " + alert_id;
		return db.rawQuery(query, new String[]{String.valueOf(group_id)});
	}

	/**
	 * insertAlert skips the insert when this count is not 0.
	 */
	public int getAlertAvailable(String group_id, String user_id, int alert_id){
		int alertCount = 0;
		String query = "select count(*) from alertTable where alert_gid = ? and alert_uid = ? and alert_id = " + alert_id;
		Cursor cursor = this.getReadableDatabase().rawQuery(query, new String[]{String.valueOf(group_id), String.valueOf(user_id)});
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			alertCount = cursor.getInt(0);
		}
		cursor.close();
		return alertCount;
	}

	public Cursor getAllCateoryMine() {
		SQLiteDatabase db = this.getReadableDatabase();
		// The subcategories of every undeleted business of the user's own (p_id 1). With none,
		// no rows come back.
		String query = "select distinct catSubId from select_sub_table where bidLocalId IN (select b_id from business_table where p_id = 1 and b_isDeleted = 0)";
		return db.rawQuery(query, null);
	}

	public Cursor getAllCountry() {
		SQLiteDatabase db = this.getReadableDatabase();
		String query = "select * from country ORDER BY country_name";
		return db.rawQuery(query, null);
	}

	/**
	 * Lists the journey ids that still have rows with journey_flag 0. The updateJourneyJsonObject
	 * overloads that set journey_flag decide which journeys remain in this list.
	 */
	public Cursor getAllJourneyIds() {
		SQLiteDatabase db = this.getReadableDatabase();
		String query = "select distinct(journey_id) from send_journey_data_table where journey_flag = 0 order by journey_time";
		return db.rawQuery(query, null);
	}

	public Cursor getAllLogData() {
		SQLiteDatabase db = this.getReadableDatabase();
		String query = "select * from logs_table ORDER BY l_datetime desc";
		return db.rawQuery(query, null);
	}
	
	public Cursor getAllSelfBusinesses() {
		SQLiteDatabase db = this.getReadableDatabase();
		String query = "select * from business_table";
		return db.rawQuery(query, null);
	}
	
	/**
	 * Matches businesses with a phone in the given country code whose name, description or
	 * subcategory name starts with the search text. GLOB is case-sensitive, so both sides are
	 * uppercased: name abc becomes pattern ABC*, which matches a b_name of Abcd because
	 * upper(b_name) is ABCD. A * or ? typed in name acts as a wildcard.
	 */
	public Cursor getAllSelfBusinessesByName(String name, String countryCode) {
		SQLiteDatabase db = this.getReadableDatabase();
		String query = "select * from business_table where b_id IN ("
					 + "select distinct b_id from business_phone where bp_cc = ?" + ")"
					 + " and (upper(b_name) glob ? or upper(b_description) glob ?"
					 + " or s_id IN (select sc_id from subCategory_table where upper(sc_name) glob ?" + "))";
		return db.rawQuery(query, new String[] {countryCode, name.toUpperCase()+"*", name.toUpperCase()+"*", name.toUpperCase()+"*"});
	}
	
	public Cursor getAllSelfBusinessesFavarate() {
		SQLiteDatabase db = this.getReadableDatabase();
		String query = "select * from business_locations where bl_fav_self = 1";
		return db.rawQuery(query, null);
	}
	
	/**
	 * p_id = 1 selects own businesses; rows soft-deleted through b_isDeleted are included.
	 */
	public Cursor getAllSelfBusinessesOwn() {
		SQLiteDatabase db = this.getReadableDatabase();
		String query = "select * from business_table where p_id = 1";
		return db.rawQuery(query, null);
	}
	
	public Cursor getBlockData() {
		SQLiteDatabase db = this.getReadableDatabase();
		String query = "select * from blockTable";
		return db.rawQuery(query, null);
	}

	public Cursor getBlockData(String block_number) {
		SQLiteDatabase db = this.getReadableDatabase();
		String query = "select * from blockTable where phone = ?";
		return db.rawQuery(query, new String[]{String.valueOf(block_number)});
	}

	/**
	 * A phone counts as blocked when block = 1, or when isSpam = 1 while the boolBlockSpam
	 * preference, default true, is on. For example, block 0 and isSpam 1 give true until
	 * boolBlockSpam is turned off. A phone with no row gives false.
	 */
	public boolean getBlockNumber(String phone_number) {
		boolean ret = false;
		SQLiteDatabase db = this.getReadableDatabase();
		// Reads preferences through ApplicationLoader.applicationContext, so that must be set
		// before this method runs.
		Context context = ApplicationLoader.applicationContext;
		SharedPreferences sharePre = context.getSharedPreferences("TrackerConfiq", Context.MODE_PRIVATE);
		String query = "select * from blockTable where phone = ?";
		Cursor cur = db.rawQuery(query, new String[]{String.valueOf(phone_number)});
		if (cur.getCount() > 0) {
			cur.moveToFirst();
			int blockVal = cur.getInt(cur.getColumnIndex("block"));
			int blockSpamVal = cur.getInt(cur.getColumnIndex("isSpam"));
			if (blockVal == 1) {
				ret = true;
			} else if (blockSpamVal == 1 && sharePre.getBoolean("boolBlockSpam", true)) {
				ret = true;
			}
		}
		cur.close();
		return ret;
	}

	public Cursor getBlockedContacts() {
		SQLiteDatabase db = this.getReadableDatabase();
		String query = "select * from blockTable where block = 1";
		return db.rawQuery(query, null);
	}

	public Cursor getBusLocId(int bl_id) {
		SQLiteDatabase db = this.getReadableDatabase();
		String query = "select * from business_locations where bl_id =" + bl_id;
		return db.rawQuery(query, null);
	}
	
	/**
	 * Column 0 of business_locations is bl_id, so this returns the bl_id of a location of the
	 * business, or 0 when it has none. With several locations, which one comes first is not fixed,
	 * since the query has no ORDER BY.
	 */
	public int getBusLocIdBus(int b_id) {
		int busLocId = 0;
		SQLiteDatabase db = this.getReadableDatabase();
		String query = "select * from business_locations where b_id =" + b_id;
		Cursor cursor = db.rawQuery(query, null);
		if(cursor.getCount() >0){
			cursor.moveToFirst();
			busLocId = cursor.getInt(0);
		}
		cursor.close();
		return busLocId;
	}

	public Cursor getBusinessPhotosTable(int locId, int busId) {
		SQLiteDatabase db = this.getReadableDatabase();
		String query = "select * from business_photos where bl_id = " + locId + " and b_id = " + busId;
		return db.rawQuery(query, null);
	}
	
	public Cursor getBusinessPhotosTableWithMD5(int locId, int busId, String photo_md) {
		SQLiteDatabase db = this.getReadableDatabase();
		String query = "select * from business_photos where photo_md = ? and bl_id = " + locId + " and b_id = " + busId;
		return db.rawQuery(query, new String[]{String.valueOf(photo_md)});
	}
	
	/**
	 * Returns bl_server_id of the location, an empty string when no row matches, and null when the
	 * column is NULL.
	 */
	public String getBusinessesByBusiLocationServerId(int bl_Id) {
		SQLiteDatabase db = this.getReadableDatabase();
		String selectQuery ="select * from business_locations where bl_id =" + bl_Id;
		Cursor cursor = db.rawQuery(selectQuery, null);
		String res = "";
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			res = cursor.getString(cursor.getColumnIndex("bl_server_id"));
		}
		cursor.close();
		return res;
	}
	
	/**
	 * Returns b_server_id of the business, an empty string when no row matches, and null when the
	 * column is NULL.
	 */
	public String getBusinessesByBusiServerId(int b_id) {
		SQLiteDatabase db = this.getReadableDatabase();
		
		String selectQuery ="select * from business_table where b_id =" + b_id;
		Cursor cursor = db.rawQuery(selectQuery, null);
		String res = "";
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			res = cursor.getString(cursor.getColumnIndex("b_server_id"));
		}
		cursor.close();
		return res;
	}
	
	public Cursor getBusinessesById(int b_id) {
		SQLiteDatabase db = this.getReadableDatabase();
		
		String selectQuery ="select * from business_table where b_id =" + b_id;
		return db.rawQuery(selectQuery, null);
	}


	/**
	 * Returns true when at least one business row carries this server id, own or not, deleted or
	 * not.
	 */
	public boolean getBusinessesByServer(String b_server_id) {
	    SQLiteDatabase db = this.getReadableDatabase();
        String sql = "select count(*) from business_table where b_server_id = ?";
	    Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(b_server_id)});

        int count = 0;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            count = cursor.getInt(0);
        }

	    cursor.close();

        boolean value = false;

        if (count != 0) {
            value = true;
        }

	    return value;
    }

	/**
	 * Like getBusinessesByServer, but only rows with p_id = 1 count.
	 */
	public boolean getBusinessesByServerOwn(String b_server_id) {
	    SQLiteDatabase db = this.getReadableDatabase();
        String sql = "select count(*) from business_table where b_server_id = ?"
                + " and p_id = 1";
	    Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(b_server_id)});

        int count = 0;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            count = cursor.getInt(0);
        }

	    cursor.close();

        boolean value = false;

        if (count != 0) {
            value = true;
        }

	    return value;
    }

	/**
	 * Returns own, undeleted businesses linked to the subcategory through select_sub_table, whose
	 * bidLocalId holds business_table.b_id.
	 */
	public Cursor getBusinessesBySubCat(int subCat_id) {
		SQLiteDatabase db = this.getReadableDatabase();
		return db.rawQuery("select * from business_table where p_id = 1 and b_isDeleted = 0"
                + " and b_id IN (select bidLocalId from select_sub_table where catSubId=" + subCat_id + ")", null);
	}

    public Cursor getBusinessesDataByServer(String b_server_id) {
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "select * from business_table where b_server_id = ?";
        return db.rawQuery(sql, new String[]{String.valueOf(b_server_id)});
    }

    /**
     * Returns the local b_id for a server id, or 0 when unknown. The location, phone and website
     * inserts write nothing when given 0 as the business id.
     */
    public int getBusinessesId(String b_server_id) {
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "select b_id from business_table where b_server_id = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(b_server_id)});

        int businessId = 0;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            businessId = cursor.getInt(0);
        }

        cursor.close();
        return businessId;
    }

    public boolean getBusinessesLocByServer(String bl_server_id) {
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "select count(*) from business_locations where bl_server_id = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(bl_server_id)});

        int count = 0;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            count = cursor.getInt(0);
        }

        cursor.close();

        boolean value = false;

        if (count != 0) {
            value = true;
        }

        return value;
    }

    /**
     * The parameter is named b_server_id, but it is compared with bl_server_id, so callers pass a
     * location server id.
     */
    public Cursor getBusinessesLocation(String b_server_id) {
        SQLiteDatabase db = this.getReadableDatabase();
        return db.rawQuery("select * from business_locations where bl_server_id = ?",
                new String[]{String.valueOf(b_server_id)});
    }

    /**
     * Runs the same count as getBusinessesLocByServer.
     */
    public boolean getBusinessesLocationByServer(String bl_server_id) {
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "select count(*) from business_locations where bl_server_id = ?";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(bl_server_id)});

        int count = 0;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            count = cursor.getInt(0);
        }

        cursor.close();

        boolean value = false;

        if (count != 0) {
            value = true;
        }

        return value;
    }

    /**
     * Returns the local bl_id for a location server id, or 0 when unknown, which
     * insertBusinessLocTable and the phone insert treat as no location.
     */
    public int getBusinessesLocationLid(String bl_server_id) {
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "select bl_id from business_locations where bl_server_id = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(bl_server_id)});

        int blId = 0;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            blId = cursor.getInt(0);
        }

        cursor.close();
        return blId;
    }

    public String getBusinessesName(String b_server_id) {
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "select b_name from business_table where b_server_id = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(b_server_id)});

        String name = "";
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            name = cursor.getString(0);
        }

        cursor.close();
        return name;
    }

    public Cursor getBussCatNameByCatId(int cat_id) {
        SQLiteDatabase db = this.getReadableDatabase();
        return db.rawQuery("select * from category_table where c_id = " + cat_id, null);
    }

    /**
     * The left join keeps features whose bf has no feature_table row, and their fea_name comes
     * back null. blIdArray is a comma list such as 4, 9: splitIdList turns it into 4 and 9,
     * placeholders(2) gives ?,? and the two values are bound.
     */
    public Cursor getBussFeaturesByLids(String blIdArray) {
        SQLiteDatabase db = this.getReadableDatabase();
        String[] ids = splitIdList(blIdArray);
        return db.rawQuery("select bft.bf_id, bft.bl_id, bft.b_id, bft.bf, bft.bf_status,f.fea_name"
                + " from business_features bft"
                + " LEFT OUTER JOIN feature_table f ON  bft.bf =  f.fea_id"
                + " where bft.bl_id IN (" + placeholders(ids.length) + ")", ids);
    }

    /**
     * Splits a comma-separated id list and trims each part. Null or blank input gives an empty
     * array, and " 4, 9 " gives 4 and 9. An empty piece in the middle, as in 4,,9, stays as an
     * empty string, while trailing empty pieces are dropped by String.split.
     */
    private static String[] splitIdList(String ids) {
        if (ids == null || ids.trim().isEmpty()) {
            return new String[0];
        }
        String[] parts = ids.split(",");
        for (int i = 0; i < parts.length; i++) {
            parts[i] = parts[i].trim();
        }
        return parts;
    }

    /**
     * Builds an IN list of question marks for count values: 3 gives ?,?,? and 0 gives an empty
     * string. An empty id list therefore produces IN (), which SQLite accepts and which matches no
     * rows.
     */
    private static String placeholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append('?');
        }
        return sb.toString();
    }

    public Cursor getBussIdByphone(String phone) {
        SQLiteDatabase db = this.getReadableDatabase();
        return db.rawQuery("select b_id,bl_id from business_phone"
                + " where bp_phone = ?", new String[]{String.valueOf(phone)});
    }

	/**
	 * Despite its name, this filters on bl_id, so callers pass a location id.
	 */
	public Cursor getBussPhoneByBid(int blId) {
		SQLiteDatabase db = this.getReadableDatabase();
		return db.rawQuery("select * from business_phone" +
				" where bl_id =" + blId, null);
	}

    public Cursor getBussPhoneByLids(String blIdArray) {
        SQLiteDatabase db = this.getReadableDatabase();
        String[] ids = splitIdList(blIdArray);
        return db.rawQuery("select * from business_phone" +
                " where bl_id IN (" + placeholders(ids.length) + ")", ids);
    }

    public Cursor getBussPhotos() {
        SQLiteDatabase db = this.getReadableDatabase();
        return db.rawQuery("select * from business_photos", null);
    }

    public Cursor getBussPhotosByLids(String blIdArray) {
        SQLiteDatabase db = this.getReadableDatabase();
        String[] ids = splitIdList(blIdArray);
        return db.rawQuery("select * from business_photos where bl_id IN (" + placeholders(ids.length) + ")"
                , ids);
    }

    public Cursor getBussSubCatNameByCatId(int sc_id) {
        SQLiteDatabase db = this.getReadableDatabase();
        return db.rawQuery("select * from subCategory_table where sc_id = " + sc_id, null);
    }

    /**
     * Returns sc_name for the subcategory, or an empty string when the id is unknown.
     */
    public String getBussSubCatNameByCatIdOnlyName(int sc_id) {
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "select sc_name from "
                + "subCategory_table where sc_id = " + sc_id;
        Cursor cursor = db.rawQuery(selectQuery, null);

        String subCatName = "";
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            subCatName = cursor.getString(0);
        }

        cursor.close();

        return subCatName;
    }

    public Cursor getBussWebsitesByLids(String blIdArray) {
        SQLiteDatabase db = this.getReadableDatabase();
        String[] ids = splitIdList(blIdArray);
        return db.rawQuery("select * from business_website"
                + " where bl_id IN (" + placeholders(ids.length) + ")", ids);
    }

    public int getCategoryCount() {
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "select count(*) from category_table";
        Cursor cursor = db.rawQuery(sql, null);

        int count = 0;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            count = cursor.getInt(0);
        }

        cursor.close();

        return count;
    }

    public Cursor getCategoryData() {
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "select * from category_table ORDER BY c_name ASC";
        return db.rawQuery(sql, null);
    }

    public Cursor getCheckIn(String groupGId) {
	    SQLiteDatabase db = this.getReadableDatabase();
	    String sql = "select * from checkIn_table where checkInGid=?" +
				" ORDER BY checkInId desc";
	    return db.rawQuery(sql, new String[]{String.valueOf(groupGId)});
    }

    public Cursor getCityByStateId(long stateId) {
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "select * from city where city_state_id = " + stateId + " ORDER BY city_name";
        return db.rawQuery(sql, null);
    }

	/**
	 * Returns bp_cc of the first business_phone row with this number, or an empty string when
	 * there is none.
	 */
	public String getCountryCode(String phone) {
		SQLiteDatabase db = this.getReadableDatabase();
		String sql = "select bp_cc from business_phone where bp_phone = ?";
		Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(phone)});

		String cc = "";
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			cc = cursor.getString(cursor.getColumnIndex("bp_cc"));
		}

		cursor.close();
		return cc;
	}

	/**
	 * The int code is wrapped in quotes inside the SQL text before being compared with
	 * country_phonecode.
	 */
	public Cursor getCountryNameByCode(int cc) {
		SQLiteDatabase db = this.getReadableDatabase();
		String sql = "select country_name from country where country_phonecode ='" + cc + "'";
		return db.rawQuery(sql, null);
	}

    /**
     * Runs any SQL text and returns a list with two slots. Slot 0 holds the result cursor, moved
     * to its first row, only when the query returned rows, and is null otherwise. Slot 1 holds a
     * MatrixCursor with the single column mesage and one row, Success or the exception message.
     * For example, a select matching 3 rows gives the cursor and Success, and one matching none
     * gives null and Success.
     */
    public ArrayList<Cursor> getData(String SQL) {
		// get writable database
		SQLiteDatabase db = this.getWritableDatabase();
		String[] columns = new String[] { "mesage" };
		ArrayList<Cursor> alc = new ArrayList<>(2);
		MatrixCursor Cursor2 = new MatrixCursor(columns);
		// Both slots start as null so that the set calls below have positions to replace.
		alc.add(null);
		alc.add(null);

		try {
			String maxQuery = SQL;
			// execute the query results will be save in Cursor c
			Cursor c = db.rawQuery(maxQuery, null);

			// add value to cursor2
			Cursor2.addRow(new Object[]{"Success"});

			// Slot 1 is filled before the row check, so the Success row is also returned for an
			// empty result.
			alc.set(1, Cursor2);
			if (c != null && c.getCount() > 0) {

				// The caller now owns this cursor and must close it.
				alc.set(0, c);
				c.moveToFirst();

				return alc;
			}
			if (c != null) {
				// An empty result cursor is closed here because it is not handed out.
				c.close();
			}
			return alc;
		} catch (SQLException sqlEx) {
			// rawQuery runs the statement lazily, so an error can also surface at getCount, which
			// is still inside the try. SQLException is handled first: its message becomes the only
			// row of Cursor2, and the result slot stays null.
			Log.d("printing exception", sqlEx.getMessage());
			// if any exceptions found add error message to cursor2
			Cursor2.addRow(new Object[]{"" + sqlEx.getMessage()});
			alc.set(1, Cursor2);
			return alc;
		}catch (Exception e) {
			// Any other exception is reported through ApplicationLoader.trackException before its
			// message is returned in the same way.
			ApplicationLoader.trackException(e);
			Log.d("printing exception", e.getMessage());
			// if any exceptions found add error message to cursor2
			Cursor2.addRow(new Object[]{"" + e.getMessage()});
			alc.set(1, Cursor2);
			return alc;
		}
	}

	/**
	 * The ascending order with limit 1 makes this return the smallest l_datetime, the oldest log
	 * time, or 0 when logs_table is empty.
	 */
	public long getDateLatest(){
		SQLiteDatabase db = this.getReadableDatabase();
		String Query = "select l_datetime from logs_table ORDER BY l_datetime asc limit 1";
		Cursor c = db.rawQuery(Query, null);

		long datetime = 0;

		if (c.getCount() > 0) {
			c.moveToFirst();
			datetime = c.getLong(0);
		}
		c.close();
		return datetime;
	}

    /**
     * Returns every enquiry row for the business and location ids, which are compared as text.
     */
    public Cursor getEnquiryId(String businessId, String locationId) {
	    SQLiteDatabase db = this.getReadableDatabase();
	    String query = "select * from enquiry_table where enqui_bid =?" +
				" and enqui_lid = ?";
	    return db.rawQuery(query, new String[]{String.valueOf(businessId), String.valueOf(locationId)});
    }

    public Cursor getFeature() {
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "select * from feature_table";
        return (db.rawQuery(sql, null));
    }

	public Cursor getFeature(int feature_id) {
		SQLiteDatabase db = this.getReadableDatabase();
		String sql = "select fea_name from feature_table where fea_id=" + feature_id;
		return (db.rawQuery(sql, null));
	}

    public int getFeatureCount() {
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "select count(*) from feature_table";
        Cursor cursor = db.rawQuery(sql, null);

        int count = 0;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            count = cursor.getInt(0);
        }

        cursor.close();

        return count;
    }

	/**
	 * Returns the journey's earliest point by journey_time, with its distance, JSON object,
	 * local_id and position.
	 */
	public Cursor getFirstJourneyData(long journeyId) {
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "select journey_distance, journey_time, journey_object, local_id"
                + ", latitude, longitude"
				+ " from send_journey_data_table where journey_id =" + journeyId + " order by journey_time limit 1";
        return db.rawQuery(sql, null);
    }

    public Cursor getGroup(){
        SQLiteDatabase db=this.getReadableDatabase();
        String sql="select * from groupTable ORDER BY group_name";

        Cursor cursor=db.rawQuery(sql, null);
        return cursor;
    }

    public int getGroupAvailable() {
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "select count(*) from groupTable";
        Cursor cursor = db.rawQuery(sql, null);

        int count = 0;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            count = cursor.getInt(0);
        }

        cursor.close();

        return count;
    }

    /**
     * insertGroupDetail inserts a group only when this count is 0, so through that method each
     * group_gid is stored once.
     */
    public int getGroupAvailable(String group_gid) {
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "select count(*) from groupTable where group_gid=?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(group_gid)});

        int count = 0;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            count = cursor.getInt(0);
        }

        cursor.close();

        return count;
    }

    public Cursor getGroupByGid(String groupId) {
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "select * from groupTable where group_gid =?";
        return db.rawQuery(sql, new String[]{String.valueOf(groupId)});
    }

    public String getGroupCode(String groupId) {
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "select group_code from groupTable where group_gid =?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(groupId)});

        String groupCode = "";
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            groupCode = cursor.getString(0);
        }

        cursor.close();
        return groupCode;
    }

    /**
     * Runs the same count as getGroupAvailable without arguments.
     */
    public int getGroupCount() {
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "select count(*) from groupTable";
        Cursor cursor = db.rawQuery(sql, null);

        int count = 0;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            count = cursor.getInt(0);
        }

        cursor.close();

        return count;
    }

	public String getGroupName(String groupId) {
		SQLiteDatabase db = this.getReadableDatabase();
		String sql = "select group_name from groupTable where group_gid =?";
		Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(groupId)});

		String groupName = "";
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			groupName = cursor.getString(0);
		}

		cursor.close();
		return groupName;
	}

	/**
	 * Returns group_place_time for the group, or 0 when the group has no row.
	 */
	public long getGroupPlaceTime(String groupId) {
		SQLiteDatabase db = this.getReadableDatabase();
		String sql = "select group_place_time from groupTable where group_gid =?";
		Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(groupId)});

		long time = 0;
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			time = cursor.getLong(0);
		}

		cursor.close();
		return time;
	}

    /**
     * Returns group_speed for the group. A missing group gives 100, matching the column default,
     * and a stored NULL reads back as 0 through getLong.
     */
    public long getGroupSpeedLimit(String group_gid) {
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "select group_speed from groupTable where group_gid =?";

        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(group_gid)});

        long speed_limit;
        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
             speed_limit = cursor.getLong(0);
			cursor.close();
        } else {
			cursor.close();
            speed_limit = 100;
        }

        return speed_limit;
    }

	public Cursor getIdByCountryName(String CountryName) {
		SQLiteDatabase db = this.getReadableDatabase();
		String sql = "select country_id,country_phonecode from country where country_name =?";
		return db.rawQuery(sql, new String[]{String.valueOf(CountryName)});
	}

    /**
     * Returns the value of user_private, not a count despite the variable's name, or 0 when the
     * uid has no row.
     */
    public int getIsPrivate(String uid) {
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "select user_private from user_table where user_uid = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(uid)});

        int count = 0;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            count = cursor.getInt(0);
        }

        cursor.close();
        return count;
    }

    /**
     * insertJMember adds a member only when this count is 0.
     */
    public int getJMemberAvailable(String Juid) {
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "select count(*) from JmemberTable where Jmember_uid=?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(Juid)});

        int count = 0;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            count = cursor.getInt(0);
        }

        cursor.close();

        return count;
    }

	/**
	 * Returns one bw_verified value for each own website row that matches the address and is
	 * verified. The where clause on bp columns drops the unmatched rows the left join would keep,
	 * so an empty cursor means no own business has this address verified.
	 */
	public Cursor getJoinDataBusiAndBusiEmail(String business_website) {
		SQLiteDatabase db = this.getReadableDatabase();

		return db.rawQuery("select bp.bw_verified from business_table bt"
				+ " LEFT OUTER JOIN business_website bp ON  bt.b_id =  bp.b_id"
				+ " where bp.bw_website = ?"
				+ " and bt.p_id = 1 and bp.bw_verified =1 ", new String[]{String.valueOf(business_website)});
	}

    /**
     * Returns one bp_verified value for each own business phone row with this number that is
     * verified; an empty cursor means none is.
     */
    public Cursor getJoinDataBusiAndBusiPhone(String phone) {
        SQLiteDatabase db = this.getReadableDatabase();

        return db.rawQuery("select bp.bp_verified from business_table bt"
                        + " LEFT OUTER JOIN business_phone bp ON  bt.b_id =  bp.b_id"
                        + " where bp.bp_phone = ?"
                        + " and bt.p_id = 1 and bp.bp_verified =1 "
                , new String[]{String.valueOf(phone)});
    }

    /**
     * The comma join with ON acts as an inner join, so only users whose uid also appears in
     * pending_table come back.
     */
    public Cursor getJoinDataForUser() {
        SQLiteDatabase db = this.getReadableDatabase();
        return db.rawQuery("select ut.user_uid, ut.user_address, ut.user_country, ut.user_state, ut.user_city, ut.user_pincode, "
                + "ut.user_lat, ut.user_lon, "
                + "ut.user_birthday, "
                + "ut.user_lastSeen, ut.user_private, ut.user_gender"
                + " from user_table ut ,pending_table pt"
                + " ON "
                + " ut.user_uid ="
                + "  pt.pending_uid"
                , null);
    }

	public Cursor getJourneyData(long journeyId) {
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "select journey_object, local_id, "
				+ "travel_type from send_journey_data_table where journey_id =" + journeyId;
        return db.rawQuery(sql, null);
    }

    /**
     * Returns the number of stored points for the journey, or 0 for an unknown journey.
     */
    public int getJourneyDataRowCount(long journeyId) {
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "select count(*) from send_journey_data_table where journey_id =" + journeyId;
        Cursor cursor = db.rawQuery(sql, null);

        int count;
        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            count = cursor.getInt(0);
            cursor.close();
        } else {
            cursor.close();
            count = 0;
        }

        return count;
    }

	/**
	 * Counts the journey's rows with travel_type 2; getJourneyWalkingCount counts those with type
	 * 1.
	 */
	public int getJourneyDrivingCount(long journeyId) {
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "select count(*) from send_journey_data_table where journey_id =" + journeyId + " and "
				+ "travel_type=2";
        Cursor cursor = db.rawQuery(sql, null);

        int count;
        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            count = cursor.getInt(0);
            cursor.close();
        } else {
            cursor.close();
            count = 0;
        }

        return count;
    }

	public Cursor getJourneyJsonData(long journeyId) {
		SQLiteDatabase db = this.getReadableDatabase();
		String sql = "select * from send_journey_data_table where journey_id =" + journeyId;
		return db.rawQuery(sql, null);
	}

    /**
     * Returns the latest journey_time of the journey, or 0 when it has no rows.
     */
    public long getJourneyLastTime(long journeyId) {
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "select journey_time from "
                + "send_journey_data_table where journey_id =" + journeyId + " order by journey_time desc limit 1";

        Cursor cursor = db.rawQuery(selectQuery,null);

        long jTime;

        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            jTime = cursor.getLong(0);
            cursor.close();
        } else {
            cursor.close();
            jTime = 0;
        }

        return jTime;
    }

	/**
	 * Returns the journey's row immediately before lastId by local_id. For example, with rows 7, 8
	 * and 9, lastId 9 returns row 8 and lastId 7 returns nothing.
	 */
	public Cursor getJourneyModeChangeRow(long lastId, long journeyId) {
		SQLiteDatabase db = this.getReadableDatabase();
		String sql = "select journey_object, local_id, "
				+ "journey_distance  from send_journey_data_table where journey_id=" + journeyId
				+ " and local_id <" + lastId + " order by local_id desc limit 1";
		return db.rawQuery(sql, null);
	}

	/**
	 * Returns null, not an empty string, when the journey has no rows, so callers must test for
	 * null before parsing.
	 */
	public String getJourneyStartJsonObject(long journeyId) {
		SQLiteDatabase db = this.getReadableDatabase();
        String query = "select journey_object from send_journey_data_table"
                + " where journey_id =" + journeyId + " order by journey_time limit 1";
        Cursor cursor = db.rawQuery(query, null);

		String json = null;
        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            json = cursor.getString(0);
        }

        cursor.close();

        return json;
	}

	/**
	 * Returns the journey_time of the journey's earliest row, or 0 when it has no rows.
	 */
	public long getJourneyStartTime(long journeyId) {
		SQLiteDatabase db = this.getReadableDatabase();
        String query = "select journey_time from send_journey_data_table"
                + " where journey_id =" + journeyId + " order by journey_time limit 1";
        Cursor cursor = db.rawQuery(query, null);

		long journeyStartTime;
        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
			journeyStartTime = cursor.getLong(0);
            cursor.close();
        } else {
			cursor.close();
			journeyStartTime = 0;
		}

		return journeyStartTime;
	}

    /**
     * Returns travel_type of the journey's earliest row, or 1 when the journey has no rows.
     */
    public int getJourneyTravelType(long journeyId) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select travel_type from send_journey_data_table"
                + " where journey_id =" + journeyId + " order by journey_time limit 1";
        Cursor cursor = db.rawQuery(query, null);

        int travel_type;
        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            travel_type = cursor.getInt(0);
            cursor.close();
        } else {
            cursor.close();
            travel_type = 1;
        }

        return travel_type;
    }

	public int getJourneyWalkingCount(long journeyId) {
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "select count(*) from send_journey_data_table where journey_id"
				+ " =" + journeyId + " and travel_type=1";
        Cursor cursor = db.rawQuery(sql, null);

        int count;
        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            count = cursor.getInt(0);
            cursor.close();
        } else {
            cursor.close();
            count =  0;
        }

        return count;
    }

     /**
      * Runs the same query as getBusinessesLocation: the argument is compared with bl_server_id.
      */
     public Cursor getKnowLocation(String b_server_id) {
	    SQLiteDatabase db = this.getReadableDatabase();
	    return db.rawQuery("select * from business_locations where bl_server_id =?", new String[]{String.valueOf(b_server_id)});
    }

    public Cursor getKnowLocationFavorite(String b_server_id) {
        SQLiteDatabase db = this.getReadableDatabase();
        return db.rawQuery("select * from business_locations where bl_fav_self = 1 and bl_server_id =?", new String[]{String.valueOf(b_server_id)});
    }

	/**
	 * Returns the journey's latest point by journey_time, with the same columns as
	 * getFirstJourneyData.
	 */
	public Cursor getLastJourneyData(long journeyId) {
		SQLiteDatabase db = this.getReadableDatabase();
		String sql = "select journey_distance, journey_time, journey_object, local_id"
                + ", latitude, longitude"
				+ " from send_journey_data_table where journey_id =" + journeyId + " order by journey_time desc limit 1";
		Cursor cursor = db.rawQuery(sql, null);
		return cursor;
	}

	/**
	 * Returns the journey's rows from lastId onward in local_id order, lastId itself included. For
	 * example, with rows 7 to 9, lastId 8 gives rows 8 and 9.
	 */
	public Cursor getLastJourneyDataByRowId(long lastId, long journeyId) {
		SQLiteDatabase db = this.getReadableDatabase();
		String sql = "select journey_object, local_id, "
                + "journey_distance from send_journey_data_table where local_id >=" + lastId
                + " and journey_id=" + journeyId + " order by local_id";
		Cursor cursor = db.rawQuery(sql, null);
		return cursor;
	}

	/**
	 * Parses journey_object of the latest row as JSON and returns its speed field. A missing field
	 * or text that is not JSON is caught and gives 0, as does a journey with no rows.
	 */
	public float getLastJourneySpeed(long journeyId) {
		SQLiteDatabase db = this.getReadableDatabase();
		String sql = "select journey_object from send_journey_data_table where journey_id =" + journeyId + " order by journey_time desc limit 1";
		Cursor cursor = db.rawQuery(sql, null);

		float speed;
		if (cursor.getCount() > 0 && cursor.moveToFirst()) {
			try {
				JSONObject object = new JSONObject(cursor.getString(0));
				speed = (float) object.getDouble("speed");
			} catch (Exception e) {
				e.printStackTrace();
				speed = 0;
			}
			cursor.close();
		} else {
			speed = 0;
			cursor.close();
		}

		return speed;
	}

	/**
	 * Returns the row with the highest local_id across all journeys. Since
	 * insertSendJourneyDataTable takes local_id from an increasing counter, that is the most
	 * recently inserted point.
	 */
	public Cursor getLastRowFromJourneys() {
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "select journey_distance, journey_time, journey_object, local_id"
                + ", travel_type, latitude, longitude, journey_flag"
                + ", journey_id "
                + " from send_journey_data_table"
                + " order by local_id desc limit 1";
        Cursor cursor = db.rawQuery(sql, null);
        return cursor;
    }

	/**
	 * Returns msgTime for the enquiry, or 0 when latest_enquiry_table has no row for it.
	 */
	public long getLatestEnquiryTime(long enquiryId) {
		SQLiteDatabase db = this.getReadableDatabase();
		String sql = "select msgTime from latest_enquiry_table where enquiryId=" + enquiryId;
		Cursor cursor = db.rawQuery(sql, null);

		long time = 0;
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			time = cursor.getLong(0);
		}
		cursor.close();
		return time;
	}

    public int getLogCount() {
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "select count(*) from logs_table";
        Cursor cursor = db.rawQuery(sql, null);

        int count = 0;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            count = cursor.getInt(0);
        }

        cursor.close();

        return count;
    }

    /**
     * max() over an empty table yields NULL, which getInt reads as 0, so an empty table and a
     * missing row both give 0.
     */
    public int getMaxCategoryId() {
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "select max(c_id) from category_table";
        Cursor cursor = db.rawQuery(sql, null);

        int maxid = 0;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            maxid = cursor.getInt(0);
        }

        cursor.close();
        return maxid;
    }

    public int getMaxFeatureId() {
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "select max(fea_id) from feature_table";
        Cursor cursor = db.rawQuery(sql, null);

        int maxid = 0;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            maxid = cursor.getInt(0);
        }

        cursor.close();
        return maxid;
    }

    public int getMaxSubCategoryId() {
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "select max(sc_id) from subCategory_table";
        Cursor cursor = db.rawQuery(sql, null);

        int maxid = 0;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            maxid = cursor.getInt(0);
        }

        cursor.close();
        return maxid;
    }

	/**
	 * Returns the highest user_details.id, or 0 when the table is empty.
	 */
	public int getMaxUserId() {
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "select max(id) from user_details";
        Cursor cursor = db.rawQuery(sql, null);

        int maxid = 0;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            maxid = cursor.getInt(0);
        }

        cursor.close();
        return maxid;
    }

    public Cursor getMember(String groupId) {
	    SQLiteDatabase db = this.getReadableDatabase();
	    return db.rawQuery("select * from memberTable where member_group_gid = ?", new String[]{String.valueOf(groupId)});
    }

    /**
     * The bind order is uid then gid, matching the SQL rather than the parameter order.
     * insertMember uses this count to skip pairs already stored.
     */
    public int getMemberAvailable(String group_gid, String member_uid) {
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "select count(*) from memberTable where member_uid=?" + " and member_group_gid = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(member_uid), String.valueOf(group_gid)});

        int count = 0;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            count = cursor.getInt(0);
        }

        cursor.close();
        return count;
    }

    /**
     * Returns Jmember_journeyData of the member, or 0 when the member has no row.
     */
    public int getMemberByUid(String Juid) {
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "select Jmember_journeyData from JmemberTable where Jmember_uid = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(Juid)});

        int count = 0;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            count = cursor.getInt(0);
        }

        cursor.close();

        return count;
    }

    /**
     * Joins on uid only, so a member in several groups matches its settings rows from every group.
     * Members without settings come back with NULL setting columns.
     */
    public Cursor getMemberJoin() {
        SQLiteDatabase db = this.getReadableDatabase();
        return db.rawQuery("select mt.member_uid,"
                + "st.setting_driving,"
                + "st.setting_battery,"
                + "st.setting_speed,"
                + "st.setting_emergency"
                + " from memberTable mt"
                + " LEFT OUTER JOIN settingTable st ON mt.member_uid = st.setting_uid", null);
    }

    /**
     * Joins on both gid and uid, so each member of the group gets only its settings for this
     * group, or NULL setting columns when it has none there.
     */
    public Cursor getMemberJoin(String gid) {
        return this.getReadableDatabase().rawQuery("select mt.member_uid,st.setting_driving,st.setting_battery,st.setting_speed,st.setting_emergency from memberTable mt LEFT OUTER JOIN settingTable st ON mt.member_group_gid = st.setting_gid and mt.member_uid = st.setting_uid where mt.member_group_gid = ?", new String[]{String.valueOf(gid)});
    }


    /**
     * An inner join, so members of the group that have no JmemberTable row are left out.
     */
    public Cursor getMemberWithJoin(String gid) {
        return this.getReadableDatabase().rawQuery("select mt.member_uid,mt.member_group_gid,jmt.Jmember_latitude,jmt.Jmember_longitude,jmt.Jmember_name,jmt.Jmember_batteryLevel,jmt.Jmember_batteryState,jmt.Jmember_locationName,jmt.Jmember_circleOn,jmt.Jmember_movingType,jmt.Jmember_journeyOff,jmt.Jmember_locationPermission,jmt.Jmember_locationPermission,jmt.Jmember_locUpdateTime,jmt.Jmember_journeyData from memberTable mt,JmemberTable jmt ON mt.member_uid = jmt.Jmember_uid where mt.member_group_gid = ?", new String[]{String.valueOf(gid)});
    }


    /**
     * Looks up a name for a server uid, tried in this order: the linked contact's local display
     * name, then the server first and last name joined by a space, then user_table.user_name. For
     * example, id 12 with local name Mom gives Mom, and id 0 with first name Ana and an empty last
     * name gives Ana. A uid with no user_phone row gives an empty string.
     */
    public String getName(String userId) {
        String name = "";
        Cursor cur = this.getReadableDatabase().rawQuery("select * from user_phone where uidserver = ?", new String[]{String.valueOf(userId)});
        if (cur.getCount() > 0) {
            cur.moveToFirst();
            String server_first = cur.getString(cur.getColumnIndex("server_firstname"));
            String server_last = cur.getString(cur.getColumnIndex("server_lastname"));
            int id = cur.getInt(cur.getColumnIndex("id"));
            // The cursor is closed before getUserName and getUserTableName open their own cursors.
            cur.close();

            // id 0 means the phone row has no linked contact, so the local display name is
            // skipped.
            if (id > 0) {
                name = getUserName(id);
            }
            if (name == null || name.isEmpty()) {
                // The outer trim drops the joining space when either part is empty.
                String server_name = (server_first.trim() + " " + server_last.trim()).trim();
                if (server_name.isEmpty()) {
                    name = getUserTableName(userId);
                } else {
                    name = server_name;
                }
            }
        } else {
            cur.close();
        }
        return name;
    }

    /**
     * Returns bl_id and b_id of own locations whose bl_complete_value is below 100.
     */
    public Cursor getPercentOfBusiLocation() {
        return this.getReadableDatabase().rawQuery("select bl.bl_id,bl.b_id from business_table b, business_locations bl where b.b_id = bl.b_id and b.p_id = 1 and bl.bl_complete_value < 100", null);
    }

    public Cursor getPhoneDataByUid(String uid) {
        return this.getReadableDatabase().rawQuery("select * from user_phone where uidserver = ?", new String[]{String.valueOf(uid)});
    }

    /**
     * Runs the same query as getPhoneDataByUid.
     */
    public Cursor getPhoneDetailByUid(String uid) {
        return this.getReadableDatabase().rawQuery("select * from user_phone where uidserver = ?", new String[]{String.valueOf(uid)});
    }

    /**
     * The MAX is aliased so callers can read the column by the name phone_id; it is NULL when
     * user_phone is empty.
     */
    public Cursor getPhoneDetailMaxId() {
        return this.getReadableDatabase().rawQuery("select MAX(phone_id) as phone_id from user_phone", null);
    }

    public Cursor getPhoneDetailsByPhone(String phone) {
        return this.getReadableDatabase().rawQuery("select * from user_phone where phone = ?", new String[]{String.valueOf(phone)});
    }

    /**
     * Returns phone_id for the number, or 0 when the number is not stored.
     */
    public int getPhoneId(String number) {
        int id = 0;
        Cursor cur = this.getReadableDatabase().rawQuery("select phone_id from user_phone where phone = ?", new String[]{String.valueOf(number)});
        if (cur.getCount() > 0) {
            cur.moveToFirst();
            id = cur.getInt(0);
        }
        cur.close();
        return id;
    }

    public Cursor getPhoneIds(String number) {
        return this.getReadableDatabase().rawQuery("select * from user_phone where phone = ?", new String[]{String.valueOf(number)});
    }

    /**
     * Uses the same fallback as getName, without the user_table step: the local display name, then
     * the server first and last name. The result is an empty string when the number is unknown or
     * both names are empty.
     */
    public String getPhoneName(String number) {
        String userName = "";
        Cursor countCursor = this.getReadableDatabase().rawQuery("select * from user_phone where phone = ?", new String[]{String.valueOf(number)});
        if (countCursor.getCount() > 0) {
            countCursor.moveToFirst();
            String server_first = countCursor.getString(countCursor.getColumnIndex("server_firstname"));
            String server_last = countCursor.getString(countCursor.getColumnIndex("server_lastname"));

            int id = countCursor.getInt(countCursor.getColumnIndex("id"));
            countCursor.close();

            if (id > 0) {
                userName = getUserName(id);
            }
            if (userName == null || userName.isEmpty()) {
                String serverName = (server_first.trim() + " " + server_last.trim()).trim();
                userName = serverName;
            }

        } else {
            countCursor.close();

        }

        return userName;
    }

    public Cursor getPhotoDetails() {
        return this.getReadableDatabase().rawQuery("select * from photo_details", null);
    }

    public Cursor getPhotoDetailsByPhotoId(String photouid) {
        return this.getReadableDatabase().rawQuery("select * from photo_details where photo_uid = ?", new String[]{String.valueOf(photouid)});
    }

    /**
     * Returns every queued download of one type; this reader opens the writable database.
     */
    public Cursor getPhotoLoad(int status) {
        return this.getWritableDatabase().rawQuery("select * from photoDownload where  type =" + status, null);
    }

    /**
     * insertPlace uses this count. Since only placeId decides, the same id stored under another
     * group already counts as present.
     */
    public int getPlaceAvailable(int placeId) {
        int idCount = 0;
        Cursor cur = this.getReadableDatabase().rawQuery("select count(*) from placesTable where placeId=" + placeId, null);
        if (cur.getCount() > 0) {
            cur.moveToFirst();
            idCount = cur.getInt(0);
        }
        cur.close();
        return idCount;
    }

    public int getPlaceAvailableWithUid(String placeUid) {
        int idCount = 0;
        Cursor cur = this.getReadableDatabase().rawQuery("select count(*) from placesTable where place_uid = ?", new String[]{String.valueOf(placeUid)});
        if (cur.getCount() > 0) {
            cur.moveToFirst();
            idCount = cur.getInt(0);
        }
        cur.close();
        return idCount;

    }

    public int getPlaceCount() {
        int placeCount = 0;
        Cursor cur = this.getReadableDatabase().rawQuery("select count(*) from placesTable", null);
        if (cur.getCount() > 0) {
            cur.moveToFirst();
            placeCount = cur.getInt(0);
        }
        cur.close();
        return placeCount;
    }

    public Cursor getPlaceGid(int placeId) {
        return this.getReadableDatabase().rawQuery("select * from placesTable where placeId=" + placeId, null);
    }

    public Cursor getPlaces() {
        return this.getReadableDatabase().rawQuery("select * from placesTable", null);
    }

    public Cursor getPlaces(String groupId) {
        return this.getReadableDatabase().rawQuery("select * from placesTable where placeGid = ?", new String[]{String.valueOf(groupId)});
    }

    public Cursor getPlacesWithGidAndPlaceId(String groupId, int placeId) {
        return this.getReadableDatabase().rawQuery("select * from placesTable where placeGid = ? and placeId=" + placeId, new String[]{String.valueOf(groupId)});
    }

    /**
     * Returns the uid's own reminders in the group, highest reminder_id first; getReminderForYou
     * lists the other users' reminders.
     */
    public Cursor getReminder(String gid, String uid) {
        return this.getReadableDatabase().rawQuery("select * from reminder_table where reminder_gid = ? and reminder_uid = ? ORDER BY reminder_id desc", new String[]{String.valueOf(gid), String.valueOf(uid)});
    }

    public Cursor getReminderById(String gid, long reminderID) {
        return this.getReadableDatabase().rawQuery("select * from reminder_table where reminder_gid = ? and reminder_id=" + reminderID, new String[]{String.valueOf(gid)});
    }

    public Cursor getReminderForYou(String gid, String uid) {
        return this.getReadableDatabase().rawQuery("select * from reminder_table where reminder_gid = ? and reminder_uid != ? ORDER BY reminder_id desc", new String[]{String.valueOf(gid), String.valueOf(uid)});
    }

    public Cursor getReminderMemberById(String gid, long reminderMemberID) {
        return this.getReadableDatabase().rawQuery("select * from reminder_member_table where reminder_member_gid = ? and reminder_member_id=" + reminderMemberID, new String[]{String.valueOf(gid)});
    }

    /**
     * Returns reminders by other users with reminder_active 0, across all groups.
     */
    public Cursor getReminderWithUid(String uid) {
        return this.getReadableDatabase().rawQuery("select * from reminder_table where reminder_uid != ? and reminder_active = 0", new String[]{String.valueOf(uid)});
    }

    /**
     * Returns true when search_table has a row of this type for the business id.
     */
    public boolean getSearchBusinessId(String searchType, int businessId) {
        int idCount = 0;
        Cursor cur = this.getReadableDatabase().rawQuery("select count(*) from search_table where search_type = ? and search_business_id=" + businessId, new String[]{String.valueOf(searchType)});
        if (cur.getCount() > 0) {
            cur.moveToFirst();
            idCount = cur.getInt(0);
        }
        cur.close();
        return idCount != 0;
    }

    public Cursor getSearchData() {
        return this.getReadableDatabase().rawQuery("select * from search_table", null);
    }

    public boolean getSearchPhoneId(String searchType, int phoneId) {
        int idCount = 0;
        Cursor cur = this.getReadableDatabase().rawQuery("select count(*) from search_table where search_type = ? and search_phone_id=" + phoneId, new String[]{String.valueOf(searchType)});
        if (cur.getCount() > 0) {
            cur.moveToFirst();
            idCount = cur.getInt(0);
        }
        cur.close();
        return idCount != 0;
    }



    public boolean getSearchUidId(String searchType, String searchServerUid) {
        int idCount = 0;
        Cursor cur = this.getReadableDatabase().rawQuery("select count(*) from search_table where search_type = ? and search_uid = ?", new String[]{String.valueOf(searchType), String.valueOf(searchServerUid)});
        if (cur.getCount() > 0) {
            cur.moveToFirst();
            idCount = cur.getInt(0);
        }
        cur.close();
        return idCount != 0;
    }

    /**
     * Takes a comma-separated list of local business ids and returns every subcategory link of
     * those businesses.
     */
    public Cursor getSelectSubCat(String id) {
        String[] ids = splitIdList(id);
        return this.getReadableDatabase().rawQuery("select * from select_sub_table where bidLocalId IN (" + placeholders(ids.length) + ")", ids);
    }

    /**
     * user_private = 2 selects the users this method returns.
     */
    public Cursor getSentRequestUser() {
        return this.getReadableDatabase().rawQuery("select * from user_table where user_private = 2", null);
    }

    public int getSettingAvailable(String uid) {
        int idCount = 0;
        Cursor cur = this.getReadableDatabase().rawQuery("select count(*) from settingTable where setting_uid = ?", new String[]{String.valueOf(uid)});
        if (cur.getCount() > 0) {
            cur.moveToFirst();
            idCount = cur.getInt(0);
        }
        cur.close();
        return idCount;
    }

    /**
     * insertSetting writes a row only when this group and user count is 0.
     */
    public int getSettingAvailable(String gid, String uid) {
        int idCount = 0;
        Cursor cur = this.getReadableDatabase().rawQuery("select count(*) from settingTable where setting_gid = ? and setting_uid = ?", new String[]{String.valueOf(gid), String.valueOf(uid)});
        if (cur.getCount() > 0) {
            cur.moveToFirst();
            idCount = cur.getInt(0);
        }
        cur.close();
        return idCount;
    }

    /**
     * Counts the settings rows with emergency on, across all groups and users.
     */
    public int getSettingEmergency() {
        int emergencyCount = 0;
        Cursor cur = this.getReadableDatabase().rawQuery("select count(*) from settingTable where setting_emergency = 1", null);
        if (cur.getCount() > 0) {
            cur.moveToFirst();
            emergencyCount = cur.getInt(0);
        }
        cur.close();
        return emergencyCount;
    }

    public Cursor getSpamedContacts() {
        String searchSpam = "select * from blockTable where isSpam = 1";
        SQLiteDatabase db = this.getReadableDatabase();
        return db.rawQuery(searchSpam, null);
    }

    /**
     * Returns the day_type 0 rows of the listed locations, ordered by specialDay.
     */
    public Cursor getSpclHoursByLids(String str) {
        String[] ids = splitIdList(str);
        return this.getReadableDatabase().rawQuery("select * from business_hours where bl_id IN (" + placeholders(ids.length) + ") AND day_type = 0 ORDER BY specialDay ASC", ids);
    }

    public Cursor getStateByCountryId(long countryId) {
        return this.getReadableDatabase().rawQuery("select * from state where state_country_id = " + countryId + " ORDER BY state_name", null);
    }

    public Cursor getStateIdByStateName(String stateName) {
        return this.getReadableDatabase().rawQuery("select state_id from state where state_name = ?", new String[]{String.valueOf(stateName)});
    }



    public Cursor getStep() {
        return this.getReadableDatabase().rawQuery("select * from step_table", null);
    }

    public Cursor getStep(String gid) {
        return this.getReadableDatabase().rawQuery("select * from step_table where step_gid = ?", new String[]{String.valueOf(gid)});
    }
    public int getSubCategoryCount() {
        int userCount = 0;
        Cursor countCursor = this.getReadableDatabase().rawQuery("select count(*) from subCategory_table", null);
        if (countCursor.getCount() > 0) {
            countCursor.moveToFirst();
            userCount = countCursor.getInt(0);
        }

        countCursor.close();
        return userCount;
    }


    public Cursor getSubCategoryData() {

        return this.getReadableDatabase().rawQuery("select * from subCategory_table ORDER BY sc_name ASC", null);

    }

    public Cursor getUidByPhone(String phone) {
        return this.getReadableDatabase().rawQuery("select * from user_phone where phone = ?", new String[]{String.valueOf(phone)});
    }

    /**
     * Returns one row per phone for every contact other than id 1, joining user_details.id to
     * user_phone.id and ordering by local display name. Both tables have an id column, so select *
     * returns it twice.
     */
    public Cursor getUserByPhone() {
        return this.getReadableDatabase().rawQuery("select * from user_details u, user_phone p where u.id = p.id and u.id != 1 order by u.localdisplayname", null);
    }

    public Cursor getUserData() {
        return this.getReadableDatabase().rawQuery("select * from user_table", null);
    }

    /**
     * Returns the user_details id for the local contact id, or 0 when there is no row.
     */
    public int getUserDetailId(String id) {
        int local_id = 0;
        Cursor cur1 = this.getReadableDatabase().rawQuery("select id from user_details where localcontactid = ?", new String[]{String.valueOf(id)});
        if (cur1.getCount() > 0) {
            cur1.moveToFirst();
            local_id = cur1.getInt(cur1.getColumnIndex("id"));
        }
        cur1.close();
        return local_id;
    }

    public Cursor getUserDetailIdContact(String id) {
        return this.getReadableDatabase().rawQuery("select * from user_details where localcontactid = ?", new String[]{String.valueOf(id)});
    }

    public Cursor getUserDetailMaxId() {
        return this.getReadableDatabase().rawQuery("select MAX(id) as id from user_details", null);
    }

    public int getUserDetailsCount() {
        int userCount = 0;
        Cursor countCursor = this.getReadableDatabase().rawQuery("select count(*) from user_details", null);
        if (countCursor.getCount() > 0) {
            countCursor.moveToFirst();
            userCount = countCursor.getInt(0);
        }

        countCursor.close();
        return userCount;
    }

    /**
     * The int id is wrapped in quotes inside the SQL text.
     */
    public Cursor getUserDisplayNameById(int id) {
        return this.getReadableDatabase().rawQuery("select localdisplayname from user_details where id = '" + id + "'", null);
    }

    public int getUserPhoneCount() {
        int userCount = 0;
        Cursor countCursor = this.getReadableDatabase().rawQuery("select count(*) from user_phone", null);
        if (countCursor.getCount() > 0) {
            countCursor.moveToFirst();
            userCount = countCursor.getInt(0);
        }

        countCursor.close();
        return userCount;
    }

    /**
     * Returns the count of user_table rows for the uid; insertUserTable and insertOnlyUserTable
     * insert only when it is 0.
     */
    public int getUserTable(String userId) {
        int userCount = 0;
        Cursor countCursor = this.getReadableDatabase().rawQuery("select count(*) from user_table where user_uid = ?", new String[]{String.valueOf(userId)});
        if (countCursor.getCount() > 0) {
            countCursor.moveToFirst();
            userCount = countCursor.getInt(0);
        }

        countCursor.close();
        return userCount;
    }

    public Cursor getUserTableData(String uid) {
        String selectQuery = "select * from user_table where user_uid = ?";
        SQLiteDatabase db = this.getReadableDatabase();
        return db.rawQuery(selectQuery, new String[]{String.valueOf(uid)});
    }

    public int getUserUidCount() {
        int userCount = 0;
        Cursor countCursor = this.getReadableDatabase().rawQuery("select count(*) from user_table", null);
        if (countCursor.getCount() > 0) {
            countCursor.moveToFirst();
            userCount = countCursor.getInt(0);
        }

        countCursor.close();
        return userCount;
    }

    /**
     * Returns the listed locations' rows whose day_type is not 0, ordered by day_type.
     */
    public Cursor getWorkingHoursByLids(String str) {
        String[] ids = splitIdList(str);
        return this.getReadableDatabase().rawQuery("select * from business_hours where bl_id IN (" + placeholders(ids.length) + ") AND day_type != 0 ORDER BY day_type ASC", ids);
    }

    /**
     * The third argument is compared with reminder_member_id, which insertReminderMemberTable
     * fills with the reminder id.
     */
    public int gettReminderMemberAvailable(String gid, String uid, long reminderMemberTime) {
        int idCount = 0;
        Cursor cur = this.getReadableDatabase().rawQuery("select count(*) from reminder_member_table where reminder_member_gid = ? and reminder_member_uid = ? and reminder_member_id=" + reminderMemberTime, new String[]{String.valueOf(gid), String.valueOf(uid)});
        if (cur.getCount() > 0) {
            cur.moveToFirst();
            idCount = cur.getInt(0);
        }
        cur.close();
        return idCount;
    }

    /**
     * Values go into columns by position in the code, not by parameter name: dateTime fills
     * b_rating, offerStatus fills b_rating_count, successTwo fills b_name, str fills b_server_id,
     * str2 fills b_image_path, blUpdateTime fills b_updated_time and bUpdateTimeServer fills
     * b_updated_img_time.
     */
    public void insertAddBusinessTable(int bId, int pId, int cId, int sId, String successTwo, String addDescription, int bStatus, long bAddDate, long bEddDate, String dateTime, String color, int offerStatus, String str, String str2, long blUpdateTime, long bUpdateTimeServer, int isDelete, SharedPreferences preferences) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues value = new ContentValues();
        value.put("b_id", bId);
        value.put("p_id", pId);
        value.put("c_id", cId);
        value.put("s_id", sId);
        value.put("b_name", successTwo);
        value.put("b_description", addDescription);
        value.put("b_status", bStatus);
        value.put("b_added_datetime", bAddDate);
        value.put("b_edited_datetime", bEddDate);
        value.put("b_rating", dateTime);
        value.put("b_rating_count", offerStatus);
        value.put("b_color", color);
        value.put("b_server_id", str);
        value.put("b_image_path", str2);
        value.put("b_updated_time", blUpdateTime);
        value.put("b_updated_img_time", bUpdateTimeServer);
        value.put("b_isDeleted", isDelete);


        db.insert("business_table", null, value);

        // Advances the lastBusinessId counter by one after the insert, reading 1 when it is unset.
        // The counter moves even if insert returned -1.
        int lastBusinessId = preferences.getInt("lastBusinessId", 1);
        ApplicationLoader.editSharedInt("lastBusinessId", lastBusinessId + 1);
    }
    /**
     * Adds the link only when getAdminAvailable finds none for this group and uid.
     */
    public void insertAdmin(String uid, String gid) {
        if (getAdminAvailable(gid, uid) == 0) {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues value = new ContentValues();
            value.put("admin_uid", uid);
            value.put("admin_group_gid", gid);

            db.insert("adminTable", null, value);
        }


    }

    public void insertAlert(String gid, int id, String uid, int arrive, int leave) {
        if (getAlertAvailable(gid, uid, id) == 0) {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues value = new ContentValues();
            value.put("alert_gid", gid);
            value.put("alert_id", id);
            value.put("alert_uid", uid);
            value.put("alert_arrive", arrive);
            value.put("alert_leave", leave);

            db.insert("alertTable", null, value);
        }
    }


    // insert and update block phone
    public void insertAndUpdateBlock(String phone, int status) {
        // A new row gets block = status and the schema defaults for the rest, so spamCount, isSpam
        // and spamOwn are 0 and name is NULL. An existing row changes only its block value.
        int isExist = getBlockNumberExist(phone);
        if (isExist == 0) {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues value = new ContentValues();
            value.put("phone", phone);
            value.put("block", status);

            db.insert("blockTable", null, value);


        } else {
            //update
            updateBlockPhone(phone, status);
        }
    }

    /**
     * Upserts block, isSpam and spamOwn. spamCount defaults to 0 on a new row and is left
     * unchanged on an existing one.
     */
    public void insertAndUpdateSpamAndBlock(String blockPhone, int status, int isSpam, int spamOwn) {

        int isExist = getBlockNumberExist(blockPhone);
        if (isExist == 0) {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues value = new ContentValues();
            value.put("phone", blockPhone);
            value.put("block", status);
            value.put("isSpam", isSpam);
            value.put("spamOwn", spamOwn);

            db.insert("blockTable", null, value);


        } else {
            // update
            updateBlockAndSpam(blockPhone, status, isSpam, spamOwn);
        }

    }

    // insert and update spam count
    public void insertAndUpdateSpamCount(String spamPhoneNumber, long spamCount) {
        // Upserts spamCount. A new row gets block and isSpam 0 from the schema defaults.
        int isExist = getBlockNumberExist(spamPhoneNumber);
        if (isExist == 0) {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues value = new ContentValues();
            value.put("phone", spamPhoneNumber);
            value.put("spamCount", spamCount);

            db.insert("blockTable", null, value);


        } else {
            //update
            updateSpamCountPhone(spamPhoneNumber, spamCount);
        }
    }

    /**
     * The five-value overload writes block, spamCount, isSpam and spamOwn on both the insert and
     * the update path.
     */
    public void insertAndUpdateSpamAndBlock(String blockPhone, int status, long spamCount, int isSpam, int spamOwn) {

        int isExist = getBlockNumberExist(blockPhone);
        if (isExist == 0) {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues value = new ContentValues();
            value.put("phone", blockPhone);
            value.put("block", status);
            value.put("spamCount", spamCount);
            value.put("isSpam", isSpam);
            value.put("spamOwn", spamOwn);

            db.insert("blockTable", null, value);


        } else {
            // update
            updateBlockAndSpam(blockPhone, status, spamCount, isSpam, spamOwn);
        }

    }

    /**
     * Skips the insert, and the counter bump with it, when bId or blId is 0 or the address is null
     * or empty.
     */
    public void insertBusinessEmailTable(int bwId, int blId, int bId, String website, String websiteType, int verified, SharedPreferences preferences) {
        if (bId != 0 && blId != 0 && website != null && !website.isEmpty()) {

            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues value = new ContentValues();


            value.put("bw_id", bwId);
            value.put("bl_id", blId);
            value.put("b_id", bId);
            value.put("bw_website", website);
            value.put("bw_type", websiteType);
            value.put("bw_verified", verified);

            db.insert("business_website", null, value);

            // Advances lastBusinessWebsiteId by one after the insert, reading 1 when it is unset.
            int lastBusinessWebsiteId = preferences.getInt("lastBusinessWebsiteId", 1);
            ApplicationLoader.editSharedInt("lastBusinessWebsiteId", lastBusinessWebsiteId + 1);

        }
    }
    /**
     * bf_id is the integer primary key and is not supplied, so SQLite assigns it. bc is stored in
     * bf and step in bf_status.
     */
    public void insertBusinessFeaturesTable(int blId, int bId, int bc, int step, SharedPreferences preferences) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues value = new ContentValues();
        value.put("bl_id", blId);
        value.put("b_id", bId);
        value.put("bf", bc);
        value.put("bf_status", step);

        db.insert("business_features", null, value);
    }


    /**
     * bh_id is left for SQLite to assign, and isSpecial is stored as day_type, so passing 0 writes
     * a row that getSpclHoursByLids returns.
     */
    public void insertBusinessHoursTable( int blId, int bId, int isSpecial, long special_day, int is_open, long open_time, long close_time) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues value = new ContentValues();

        value.put("bl_id", blId);
        value.put("b_id", bId);
        value.put("day_type", isSpecial);
        value.put("specialDay", special_day);
        value.put("is_open", is_open);
        value.put("open_time", open_time);
        value.put("close_time", close_time);

        db.insert("business_hours", null, value);
    }

    /**
     * Inserts the group only when no row with this group_gid exists, and leaves an existing group
     * unchanged.
     */
    public void insertGroupDetail(String groupName, String groupDesc, String groupGid, String groupUid, String group_code, long groupTime, long groupPlaceTime, long groupSpeed) {
        int result = getGroupAvailable(groupGid);
        if(result == 0) {
            SQLiteDatabase writableDatabase = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("group_name", groupName);
            contentValues.put("group_desc", groupDesc);
            contentValues.put("group_gid", groupGid);
            contentValues.put("group_uid", groupUid);
            contentValues.put("group_code", group_code);
            contentValues.put("group_time", groupTime);
            contentValues.put("group_place_time", groupPlaceTime);
            contentValues.put("group_speed", groupSpeed);
            writableDatabase.insert("groupTable", null, contentValues);
        }
    }
    public void insertMember(String uid, String gid) {
        int result = getMemberAvailable(gid, uid);
        if(result == 0) {
            SQLiteDatabase writableDatabase = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("member_uid", uid);
            contentValues.put("member_group_gid", gid);
            writableDatabase.insert("memberTable", null, contentValues);
        }
    }

    /**
     * search_uid stays NULL in this form, while insertSearchDataUid sets it. Failures are caught
     * and reported through trackException, not thrown.
     */
    public void insertSearchData(String searchType, int phoneId, int businessId, long timestamp) {
        try {
            SQLiteDatabase writableDatabase = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("search_type", searchType);
            contentValues.put("search_phone_id", phoneId);
            contentValues.put("search_business_id", businessId);
            contentValues.put("time", timestamp);
            writableDatabase.insert("search_table", null, contentValues);
        } catch (Exception e) {
            ApplicationLoader.trackException(e);
        }
    }
    public void insertSearchDataUid(String searchType, int phoneId, int businessId, long timestamp, String uid) {
        try {
            SQLiteDatabase writableDatabase = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("search_type", searchType);
            contentValues.put("search_phone_id", phoneId);
            contentValues.put("search_business_id", businessId);
            contentValues.put("time", timestamp);
            contentValues.put("search_uid", uid);
            writableDatabase.insert("search_table", null, contentValues);
        } catch (Exception e) {
            ApplicationLoader.trackException(e);
        }
    }
    /**
     * Inserts only for a new uid, and reports any failure through trackException.
     */
    public void insertRequest(String uid, String requestUrl, int requestImageFlag) {
        try {
            int result = getRequestTable(uid);
            if (result == 0) {
                SQLiteDatabase writableDatabase = this.getWritableDatabase();
                ContentValues contentValues = new ContentValues();
                contentValues.put("request_uid", uid);
                contentValues.put("request_url", requestUrl);
                contentValues.put("request_image_flag", requestImageFlag);
                writableDatabase.insert("request_table", null, contentValues);
            }
        } catch (Exception e) {
            ApplicationLoader.trackException(e);
        }
    }
    public void insertStep(long activity_id, String gid, int activityType, long startTime, long endTime, int goal) {
        SQLiteDatabase writableDatabase = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("step_activity_id", activity_id);
        contentValues.put("step_gid", gid);
        contentValues.put("step_activity_type", activityType);
        contentValues.put("step_startTime", startTime);
        contentValues.put("step_endTime", endTime);
        contentValues.put("step_goal", goal);
        writableDatabase.insert("step_table", null, contentValues);
    }
    /**
     * Every column is written as given; the table has no key, so repeated calls store repeated
     * rows.
     */
    public void insertReminder(String reminderGid, String reminderWhat, long reminderTime, double latitude, double longitude, String location_name, long reminderId, String reminderUid, int reminderActive) {
        SQLiteDatabase writableDatabase = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("reminder_gid", reminderGid);
        contentValues.put("reminder_what", reminderWhat);
        contentValues.put("reminder_time", reminderTime);
        contentValues.put("reminder_latitude", latitude);
        contentValues.put("reminder_longitude", longitude);
        contentValues.put("reminder_location_name", location_name);
        contentValues.put("reminder_id", reminderId);
        contentValues.put("reminder_uid", reminderUid);
        contentValues.put("reminder_active", reminderActive);
        writableDatabase.insert("reminder_table", null, contentValues);
    }
    public void insertCheckIn(String checkInName, String checkInAddress, double latitude, double longitude, long checkInId, String checkInGid, long checkInTime) {
        SQLiteDatabase writableDatabase = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("checkInName", checkInName);
        contentValues.put("checkInAddress", checkInAddress);
        contentValues.put("checkInLatitude", latitude);
        contentValues.put("checkInLongitude", longitude);
        contentValues.put("checkInId", checkInId);
        contentValues.put("checkInGid", checkInGid);
        contentValues.put("checkInTime", checkInTime);
        writableDatabase.insert("checkIn_table", null, contentValues);
    }
    // The second time value is accepted but not stored.
    public void insertEnquiry(String businessId, int localBusinessId, String locationId, int localLocationId, String tag, String googleId, String name, String message, long time, long ignoredTime, long enquiryId, String fromUid, int close) {
        SQLiteDatabase writableDatabase = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("enqui_bid", businessId);
        contentValues.put("enqui_local_bid", localBusinessId);
        contentValues.put("enqui_lid", locationId);
        contentValues.put("enqui_local_lid", localLocationId);
        contentValues.put("enqui_tag", tag);
        contentValues.put("enqui_googleId", googleId);
        contentValues.put("enqui_name", name);
        contentValues.put("enqui_msg", message);
        contentValues.put("enqui_time", time);
        contentValues.put("enqui_enquiryId", enquiryId);
        contentValues.put("enqui_fromUid", fromUid);
        contentValues.put("enqui_close", close);
        writableDatabase.insert("enquiry_table", null, contentValues);
    }

    /**
     * Only the first call for a uid writes anything; later calls with new values are ignored, and
     * the updateJMember methods change single fields afterwards. Jmember_journeyData is not set
     * here.
     */
    public void insertJMember(String JuserId, double JuserLatitude, double JuserLongitude, String Jname, int batteryLevel, int batteryState, String locationName, int circleOn, int movingType, int journeyOff, int locationPermission, long locUpdateTime) {
        int result = getJMemberAvailable(JuserId);
        if(result == 0) {
            SQLiteDatabase writableDatabase = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("Jmember_uid", JuserId);
            contentValues.put("Jmember_latitude", JuserLatitude);
            contentValues.put("Jmember_longitude", JuserLongitude);
            contentValues.put("Jmember_name", Jname);
            contentValues.put("Jmember_batteryLevel", batteryLevel);
            contentValues.put("Jmember_batteryState", batteryState);
            contentValues.put("Jmember_locationName", locationName);
            contentValues.put("Jmember_circleOn", circleOn);
            contentValues.put("Jmember_movingType", movingType);
            contentValues.put("Jmember_journeyOff", journeyOff);
            contentValues.put("Jmember_locationPermission", locationPermission);
            contentValues.put("Jmember_locUpdateTime", locUpdateTime);
            writableDatabase.insert("JmemberTable", null, contentValues);
        }
    }
    /**
     * Inserts only when getPlaceAvailable finds no row with this place_id in any group.
     */
    public void insertPlace(String name, double latitude, double longitude, String lowRes, String highRes, int zoneRadius, int place_id, String place_gid, String placeAddress, String place_uid) {
        int result = getPlaceAvailable(place_id);
        if(result == 0) {
            SQLiteDatabase writableDatabase = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("placeName", name);
            contentValues.put("placeLatitude", latitude);
            contentValues.put("placeLongitude", longitude);
            contentValues.put("placeAddress", placeAddress);
            contentValues.put("placeLowRes", lowRes);
            contentValues.put("placeHighRes", highRes);
            contentValues.put("placeZoneRadius", zoneRadius);
            contentValues.put("placeId", place_id);
            contentValues.put("placeGid", place_gid);
            contentValues.put("place_uid", place_uid);
            writableDatabase.insert("placesTable", null, contentValues);
        }
    }
    public void insertReminderMemberTable(String reminderGid,
                                          long reminderId,
                                          String reminderMemberUid,
                                          int on){
        // Skips the insert when the gid, uid and reminder id triple is already stored.
        int memberAvailable = gettReminderMemberAvailable(reminderGid, reminderMemberUid, reminderId);
        if (memberAvailable == 0){
            SQLiteDatabase writableDatabase = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("reminder_member_gid", reminderGid);
            contentValues.put("reminder_member_id", reminderId);
            contentValues.put("reminder_member_uid", reminderMemberUid);
            contentValues.put("reminder_member_on", on);
            writableDatabase.insert("reminder_member_table", null, contentValues);
        }
    }


    /**
     * feature_table has no key, so calling this twice with the same id stores two rows.
     */
    public void insertFeatureTable(int featureId,String featureName){
        SQLiteDatabase writableDatabase = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("fea_id",featureId);
        contentValues.put("fea_name",featureName);
        writableDatabase.insert("feature_table",null,contentValues);

    }
    /**
     * No duplicate check is made: c_id is the primary key, so a repeated catId makes insert return
     * -1 and keeps the first row.
     */
    public void insertCategories(int catId, String catName,int catSearch,int catStatus){
        SQLiteDatabase writableDatabase = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("c_id",catId);
        contentValues.put("c_name",catName);
        contentValues.put("c_searchCount",catSearch);
        contentValues.put("c_status",catStatus);
        writableDatabase.insert("category_table",null,contentValues);
    }
    /**
     * sc_id is the primary key, so a repeated subCatId is not added a second time.
     */
    public void insertSubCategories(int subCatId,int catId,String subCatName,int subSearchCount,int subCatStatus){
        SQLiteDatabase writableDatabase = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("sc_id",subCatId);
        contentValues.put("c_id",catId);
        contentValues.put("sc_name",subCatName);
        contentValues.put("sc_searchCount",subSearchCount);
        contentValues.put("sc_status",subCatStatus);
        writableDatabase.insert("subCategory_table",null,contentValues);
    }
    public void insertSelectSubTable(int bidLocalId,int catSubId){

        SQLiteDatabase writableDatabase = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("bidLocalId",bidLocalId);
        contentValues.put("catSubId",catSubId);
        writableDatabase.insert("select_sub_table",null,contentValues);
    }
    /**
     * country has no key, so repeated calls add repeated rows; errors are reported through
     * trackException.
     */
    public void insertCountry(long countryId, String countryShortname, String countryName, long countryPhoneCode) {
        try {
            SQLiteDatabase writableDatabase = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("country_id", countryId);
            contentValues.put("country_shortname", countryShortname);
            contentValues.put("country_name", countryName);
            contentValues.put("country_phonecode", countryPhoneCode);
            writableDatabase.insert("country", null, contentValues);
        } catch (Exception e) {
            ApplicationLoader.trackException(e);
        }
    }
    public void insertState(long stellId, String stateName, long stateCountryId) {
        try{
            SQLiteDatabase writableDatabase = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("state_id", stellId);
            contentValues.put("state_name", stateName);
            contentValues.put("state_country_id", stateCountryId);
            writableDatabase.insert("state", null, contentValues);
        }
        catch (Exception e){
            ApplicationLoader.trackException(e);
        }
    }
    public void insertCity(long cityId, String cityName, long cityStateId) {
        try{
            SQLiteDatabase writableDatabase = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("city_id", cityId);
            contentValues.put("city_name", cityName);
            contentValues.put("city_state_id", cityStateId);
            writableDatabase.insert("city", null, contentValues);
        }
        catch(Exception e){
            ApplicationLoader.trackException(e);
        }
    }
    /**
     * photo_details has no key, and no check is made before the insert; IsUserPhotoExist can tell
     * whether a uid is already stored.
     */
    public void insertPhotoDetails(String photoUid, String photoLowResAvatar, String photoHighResAvatar){
        SQLiteDatabase writableDatabase = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("photo_uid",photoUid);
        contentValues.put("lowresavatar",photoLowResAvatar);
        contentValues.put("highresavatar",photoHighResAvatar);
        writableDatabase.insert("photo_details",null,contentValues);
    }
    /**
     * local_id is the stored local_id counter plus one, starting at 1 when unset. It is written as
     * the primary key, saved back and returned. For example, a stored 41 gives row 42 and then
     * stores 42.
     */
    public long insertSendJourneyDataTable(long journeyId, String journeyObject, long journeyTime, int journeyFlag, float journeyDistance, double latitude, double longitude, int travelType, SharedPreferences sharedPreferences, float speed) {
        long localId = sharedPreferences.getLong("local_id", 0) + 1;
        SQLiteDatabase writableDatabase = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("local_id", localId);
        contentValues.put("journey_id", journeyId);
        contentValues.put("journey_object", journeyObject);
        contentValues.put("journey_time", journeyTime);
        contentValues.put("journey_flag", journeyFlag);
        contentValues.put("journey_distance", journeyDistance);
        contentValues.put("latitude", latitude);
        contentValues.put("longitude", longitude);
        contentValues.put("travel_type", travelType);
        contentValues.put("speed", speed);
        writableDatabase.insert("send_journey_data_table", null, contentValues);
        // The counter is saved after the insert whether or not the insert succeeded.
        ApplicationLoader.editSharedLong("local_id", localId);
        return localId;
    }
    /**
     * Inserts only when the group and user pair has no settings row yet.
     */
    public void insertSetting(String gid, String settingUid, int driving, int Battery, int Speed, int EmergencyContact) {
        int result = getSettingAvailable(gid, settingUid);
        if (result == 0) {
            SQLiteDatabase writableDatabase = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("setting_gid", gid);
            contentValues.put("setting_uid", settingUid);
            contentValues.put("setting_driving", driving);
            contentValues.put("setting_battery", Battery);
            contentValues.put("setting_speed", Speed);
            contentValues.put("setting_emergency", EmergencyContact);
            writableDatabase.insert("settingTable", null, contentValues);
        }
    }
    public void insertBusinessLocTable(int blId,
                                       int businessId,
                                       String blAddress,
                                       String blCity,
                                       String blState,
                                       String blPincode,
                                       String blLatitude,
                                       String blLongitude,
                                       String blWebsite,
                                       String blRating,
                                       int blRatingCount,
                                       int blRatingSelf,
                                       int blFavSelf,
                                       int blCompleteValue,
                                       String blCountry,
                                       String blServerId,
                                       long blUpdateTime,
                                       int blDeleted,
                                       SharedPreferences sharedPreferences){
        // Writes nothing when businessId or blId is 0.
        if(businessId != 0 && blId != 0){
            SQLiteDatabase writableDatabase = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("bl_id",blId);
            contentValues.put("b_id",businessId);
            contentValues.put("bl_address",blAddress);
            contentValues.put("bl_city",blCity);
            contentValues.put("bl_state",blState);
            contentValues.put("bl_pincode",blPincode);
            contentValues.put("bl_latitude",blLatitude);
            contentValues.put("bl_longitude",blLongitude);
            contentValues.put("bl_website",blWebsite);
            contentValues.put("bl_rating",blRating);
            contentValues.put("bl_rating_count",blRatingCount);
            contentValues.put("bl_rating_self",blRatingSelf);
            contentValues.put("bl_fav_self",blFavSelf);
            contentValues.put("bl_complete_value",blCompleteValue);
            contentValues.put("bl_country",blCountry);
            contentValues.put("bl_server_id",blServerId);
            contentValues.put("bl_updated_time",blUpdateTime);
            contentValues.put("bl_isDeleted",blDeleted);
            writableDatabase.insert("business_locations", null, contentValues);

            // Advances lastBusinessLocationId by one after the insert, reading 1 when it is unset.
            int localId = sharedPreferences.getInt("lastBusinessLocationId", 1);
            localId = localId + 1 ;
            ApplicationLoader.editSharedInt("lastBusinessLocationId", localId);

        }
    }

    public void insertBusinessPhoneTable(int phoneId,
                                         int blId,
                                         int businessId,
                                         String bpCC,
                                         String bpPhone,
                                         String bpType,
                                         int bpVerified,
                                         SharedPreferences sharedPreferences,
                                         String bpProvider){
        // Writes nothing when either id is 0 or the number is null or empty.
        if(businessId != 0 && blId != 0 && bpPhone != null && !bpPhone.isEmpty()){
            SQLiteDatabase writableDatabase = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("bp_id",phoneId);
            contentValues.put("b_id",businessId);
            contentValues.put("bl_id",blId);
            contentValues.put("bp_cc",bpCC);
            contentValues.put("bp_phone",bpPhone);
            contentValues.put("bp_type",bpType);
            contentValues.put("bp_verified",bpVerified);
            contentValues.put("bp_provider",bpProvider);
            writableDatabase.insert("business_phone", null, contentValues);

            // Advances lastBusinessPhoneId by one after the insert, reading 1 when it is unset.
            int localId = sharedPreferences.getInt("lastBusinessPhoneId", 1);
            localId = localId + 1 ;
            ApplicationLoader.editSharedInt("lastBusinessPhoneId", localId);
        }

    }

    public void insertOnlyUserTable(String uidServer,
                                String userAddress,
                                String userCountry,
                                String userState,
                                String userCity,
                                String userPincode,
                                String userLatitude,
                                String userLongitude,
                                String userBirthday,
                                final long userLastSeen,
                                final int userPrivate,
                                String userLastLatitude,
                                String userLastLongitude,
                                String userBio,
                                final int userGender,
                                final int userTracking,
                                final long userUpdatedTime,
                                final String userName) {
        // Inserts only when the uid is new and never updates an existing row. The map below is
        // written on both paths, so for a known uid the cached values follow the arguments while
        // the stored row keeps its old ones.
        int result = getUserTable(uidServer);
        if(result == 0) {
            SQLiteDatabase writableDatabase = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("user_uid", uidServer);
            contentValues.put("user_name", userName);
            contentValues.put("user_address", userAddress);
            contentValues.put("user_country", userCountry);
            contentValues.put("user_state", userState);
            contentValues.put("user_city", userCity);
            contentValues.put("user_pincode", userPincode);
            contentValues.put("user_lat", userLatitude);
            contentValues.put("user_lon", userLongitude);
            contentValues.put("user_birthday", userBirthday);
            contentValues.put("user_lastSeen", userLastSeen);
            contentValues.put("user_private", userPrivate);
            contentValues.put("user_last_lat", userLastLatitude);
            contentValues.put("user_last_lon", userLastLongitude);
            contentValues.put("user_bio", userBio);
            contentValues.put("user_gender", userGender);
            contentValues.put("user_tracking", userTracking);
            contentValues.put("user_updated_time", userUpdatedTime);

            writableDatabase.insert("user_table", null, contentValues);
        }

        // Refreshes the cached FetchUserData in place when one exists, otherwise adds a new one
        // under the uid.
        if(ContactsLoaderDB.userDataMap.containsKey(uidServer)){
            FetchUserData fetchUserData = ContactsLoaderDB.userDataMap.get(uidServer);
            fetchUserData.setUserName(userName);
            fetchUserData.setUserAddress(userAddress);
            fetchUserData.setUserCountry(userCountry);
            fetchUserData.setUserState(userState);
            fetchUserData.setUserCity(userCity);
            fetchUserData.setUserPincode(userPincode);
            fetchUserData.setUserLatitude(userLatitude);
            fetchUserData.setUserLongitude(userLongitude);
            fetchUserData.setUserBirthday(userBirthday);
            fetchUserData.setUserPrivate(userPrivate);
            fetchUserData.setUserLastLatitude(userLastLatitude);
            fetchUserData.setUserLastLongitude(userLastLongitude);
            fetchUserData.setUserBio(userBio);
            fetchUserData.setUserGender(userGender);
            fetchUserData.setUserTracking(userTracking);
            fetchUserData.setUserUpdatedTime(userUpdatedTime);
        }
        else{
            FetchUserData fetchUserData = new FetchUserData();
            fetchUserData.setUserName(userName);
            fetchUserData.setUserAddress(userAddress);
            fetchUserData.setUserCountry(userCountry);
            fetchUserData.setUserState(userState);
            fetchUserData.setUserCity(userCity);
            fetchUserData.setUserPincode(userPincode);
            fetchUserData.setUserLatitude(userLatitude);
            fetchUserData.setUserLongitude(userLongitude);
            fetchUserData.setUserBirthday(userBirthday);
            fetchUserData.setUserPrivate(userPrivate);
            fetchUserData.setUserLastLatitude(userLastLatitude);
            fetchUserData.setUserLastLongitude(userLastLongitude);
            fetchUserData.setUserBio(userBio);
            fetchUserData.setUserGender(userGender);
            fetchUserData.setUserTracking(userTracking);
            fetchUserData.setUserUpdatedTime(userUpdatedTime);
            ContactsLoaderDB.userDataMap.put(uidServer, fetchUserData);
        }
    }
    public void insertBusinessPhotosTable(String uid, int blId, int businessId, String photosPath, String photosTempPath, String photosName, long photosSize, String photosExtention, String photosKey, String photosMd, int photosFeatured, int sendToServer, String lowResPath, String highResPath) {
        // business_photos has no key, so this insert adds a new row even when the same photo_md is
        // already stored for the location.
        SQLiteDatabase writableDatabase = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("photo_uid", uid);
        contentValues.put("bl_id", blId);
        contentValues.put("b_id", businessId);
        contentValues.put("photo_path", photosPath);
        contentValues.put("photo_temp_path", photosTempPath);
        contentValues.put("photo_name", photosName);
        contentValues.put("photo_size", photosSize);
        contentValues.put("photo_extention", photosExtention);
        contentValues.put("photo_key", photosKey);
        contentValues.put("photo_md", photosMd);
        contentValues.put("photo_featured", photosFeatured);
        contentValues.put("photo_sendToServer", sendToServer);
        contentValues.put("low_avatar", lowResPath);
        contentValues.put("high_avatar", highResPath);
        writableDatabase.insert("business_photos", null, contentValues);
    }
    public void insertPending(String uid) {
        try{
            // Adds the uid only when pending_table does not hold it yet; failures go to
            // trackException.
            int val=getPending(uid);
            if(val==0){
            SQLiteDatabase writableDatabase = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("pending_uid", uid);
            writableDatabase.insert("pending_table", null, contentValues);
            }
        }
        catch(Exception e){
            ApplicationLoader.trackException(e);
        }
    }
    public void insertPhoneTable(int phoneBusinessId, int localId, String userPhone, String userPhoneType, String userUidServer, String userAppIdServer, int userIsDeleted, String userFirstName, String userLastName, String userEmail, int userEmailVerified){
        try{
            // Writes nothing for a null or empty number. Because phone is unique, a number already
            // stored is not added again.
            if(userPhone != null && !userPhone.isEmpty()) {
                SQLiteDatabase writableDatabase = this.getWritableDatabase();
                ContentValues contentValues = new ContentValues();
                // Null names become empty strings, so getName and getPhoneName can trim them.
                if (userFirstName == null) {
                    userFirstName = "";
                }
                if (userLastName == null) {
                    userLastName = "";
                }
                contentValues.put("phone_id", phoneBusinessId);
                contentValues.put("id", localId);
                contentValues.put("phone", userPhone);
                contentValues.put("phonetype", userPhoneType);
                contentValues.put("uidserver", userUidServer);
                contentValues.put("appidserver", userAppIdServer);
                contentValues.put("isdeleted", userIsDeleted);
                contentValues.put("server_firstname", userFirstName);
                contentValues.put("server_lastname", userLastName);
                contentValues.put("email", userEmail);
                contentValues.put("email_verified", userEmailVerified);
                writableDatabase.insert("user_phone", null, contentValues);
            }
        }
        catch(Exception e){
            ApplicationLoader.trackException(e);
        }
    }
    public void insertPhotoDownload(String uid, int type){
        // The insert happens only when no row for this uid and type exists, and the cursor is
        // closed afterwards on both paths.
        Cursor cursor = getPhotoLoadFromUid(uid, type);
        if(cursor.getCount() == 0) {
            try {
                SQLiteDatabase writableDatabase = this.getWritableDatabase();
                ContentValues contentValues = new ContentValues();
                contentValues.put("uid", uid);
                contentValues.put("type", type);
                writableDatabase.insert("photoDownload", null, contentValues);
            } catch (Exception e) {
                ApplicationLoader.trackException(e);
            }
        }
        cursor.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first created. user_details has no key, and its id
        // column is indexed below.
        db.execSQL("create table user_details(id integer, localdisplayname text, localcontactid text, contactcolor text)");
        db.execSQL("create table pending_table(pending_uid text)");
        db.execSQL("create index idx_user_detail_id on user_details (id)");
        db.execSQL("create table photoDownload(id integer, uid text, type integer)");
        // The defaults here give new block rows 0 for block, spamCount, isSpam and spamOwn unless
        // an insert sets them.
        db.execSQL("create table blockTable(name text, phone text, block integer default 0,  spamCount bigint default 0, isSpam integer default 0, spamOwn integer default 0)");
        db.execSQL("create table feature_table(fea_id integer, fea_name text, localcontactid text)");
        db.execSQL("create index idx_feature_table_id on feature_table (fea_id)");
        db.execSQL("create table logs_table(log_local_id integer primary key, l_phone_id integer, l_datetime bigint, l_type text, l_geoloc text, l_duration text,isBlock integer)");
        // phone is unique and phone_id is the integer primary key, so inserting a stored number
        // fails.
        db.execSQL("create table user_phone(phone_id integer primary key, id integer, phone text unique, phonetype text, uidserver text, appidserver text, isdeleted integer, server_firstname text, server_lastname text,email text, email_verified integer, phone_provider text,phone_area text)");
        db.execSQL("create index idx_user_phone on user_phone (phone_id)");
        db.execSQL("create table photo_details(photo_uid text , lowresavatar text, highresavatar text)");


        db.execSQL("create table category_table(c_id integer primary key, c_name text, c_searchCount integer, c_status integer)");
        db.execSQL("create table subCategory_table(sc_id integer primary key, c_id integer, sc_name text, sc_searchCount integer, sc_status integer)");
        // business_table and business_locations have no primary key. b_id and bl_id come from
        // callers, with id counters kept in preferences by the insert methods.
        db.execSQL("create table business_table(b_id integer , b_server_id text, p_id integer, c_id integer, s_id integer, b_name text, b_description text, b_status integer, b_added_datetime bigint, b_edited_datetime bigint, b_rating text,b_rating_count integer, b_color text,b_image_path text,b_updated_time bigint,b_updated_img_time bigint, b_isDeleted integer)");
        db.execSQL("create table business_locations(bl_id integer , bl_server_id text, b_id integer, bl_address text, bl_city text, bl_state text, bl_pincode text, bl_latitude text, bl_longitude text, bl_website text, bl_rating text,bl_rating_count integer,bl_rating_self integer,bl_fav_self integer,bl_complete_value integer,bl_country text, bl_updated_time bigint, bl_isDeleted integer)");
        db.execSQL("create table business_phone(bp_id integer primary key, bl_id integer, b_id integer, bp_cc text, bp_phone text, bp_type text, bp_verified integer, bp_provider text)");
        db.execSQL("create table business_website(bw_id integer primary key, bl_id integer, b_id integer, bw_website text, bw_type text, bw_verified integer)");
        db.execSQL("create table business_features(bf_id integer primary key, bl_id integer, b_id integer, bf integer, bf_status integer)");
        db.execSQL("create table business_hours(bh_id integer primary key, bl_id integer, b_id integer, day_type integer, specialDay bigint, is_open integer, open_time bigint, close_time bigint)");
        db.execSQL("create table business_photos(photo_uid text , bl_id integer, b_id integer, photo_path text, photo_temp_path text, photo_name text, photo_size bigint, photo_extention text, photo_key text, photo_md text, photo_featured integer,photo_sendToServer integer,low_avatar text, high_avatar text)");
        db.execSQL("create table user_table(user_uid text , user_address text, user_country text, user_state text, user_city text, user_pincode text, user_lat text, user_lon text, user_birthday text, user_lastSeen bigint, user_private integer, user_last_lat text, user_last_lon text, user_bio text, user_gender integer, user_tracking integer, user_updated_time bigint, user_updated_img_time bigint,user_name text)");
        db.execSQL("create table country(country_id bigint , country_shortname text, country_name text, country_phonecode bigint)");
        db.execSQL("create table state(state_id bigint , state_name text, state_country_id bigint)");
        db.execSQL("create table city(city_id bigint , city_name text, city_state_id bigint)");
        db.execSQL("create table search_table(search_type text, search_phone_id integer, search_business_id integer,time bigint,search_uid text)");
        db.execSQL("create table request_table(request_uid text, request_url text, request_image_flag integer)");
        db.execSQL("create table enquiry_table(enqui_bid text, enqui_local_bid integer, enqui_lid text,enqui_local_lid integer,enqui_tag text, enqui_googleId text, enqui_name text,enqui_msg text,enqui_time bigint, enqui_enquiryId bigint,enqui_fromUid text,enqui_close integer)");
        db.execSQL("create table latest_enquiry_table(enquiryId bigint, msgTime bigint)");
        // The composite primary key stops the same business and subcategory pair from being stored
        // twice.
        db.execSQL("create table select_sub_table(bidLocalId integer, catSubId integer, primary key(bidLocalId,catSubId))");

        // table for Group Feature
        db.execSQL("create table placesTable(placeName text, placeLatitude real, placeLongitude real,placeLowRes text, placeHighRes text, placeZoneRadius integer, placeId integer,placeGid text, place_photo_id integer,placeAddress text,place_uid text)");
        db.execSQL("create table groupTable(group_name text, group_desc text, group_gid text, group_uid text,group_code text, group_time bigint, group_place_time bigint,group_speed bigint default 100)");
        db.execSQL("create table memberTable(member_uid text, member_group_gid text)");
        db.execSQL("create table adminTable(admin_uid text, admin_group_gid text)");
        db.execSQL("create table alertTable(alert_gid text, alert_id integer, alert_uid text,alert_arrive integer, alert_leave integer)");
        db.execSQL("create table settingTable(setting_gid text, setting_uid text,setting_driving integer default 1, setting_battery integer default 1, setting_speed integer default 0, setting_emergency integer default 0)");
        // local_id is the integer primary key and is supplied by insertSendJourneyDataTable from
        // its counter.
        db.execSQL("create table send_journey_data_table(local_id integer primary key, journey_id bigint, journey_object text,journey_time bigint, journey_flag integer, journey_distance real, latitude real, longitude real, travel_type int, speed real)");
        db.execSQL("create table reminder_table(reminder_id bigint, reminder_gid text, reminder_what text, reminder_time bigint,reminder_latitude real, reminder_longitude real,reminder_location_name text, reminder_uid text,reminder_active integer)");
        db.execSQL("create table reminder_member_table(reminder_member_gid text, reminder_member_id bigint, reminder_member_uid text,reminder_member_on integer default 0)");
        db.execSQL("create table checkIn_table(checkInName text, checkInAddress text, checkInLatitude real,checkInLongitude real,checkInId bigint,checkInGid text,checkInTime bigint)");
        db.execSQL("create table step_table(step_activity_id bigint, step_gid text,step_activity_type integer,step_startTime bigint,step_endTime bigint,step_goal integer)");

        // Create JMember Table
        db.execSQL("create table JmemberTable(Jmember_uid text, Jmember_latitude real, Jmember_longitude real,Jmember_name text, Jmember_batteryLevel integer, Jmember_batteryState integer,Jmember_locationName text,Jmember_circleOn integer, " +
                "Jmember_movingType integer, Jmember_journeyOff integer,Jmember_locationPermission integer,Jmember_locUpdateTime bigint, Jmember_journeyData integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }


    public void insertUserTable(String user_uid, String user_address, String user_country,
                                String user_state, String user_city, String user_pincode,
                                String user_lat, String user_lon, String user_birthday,
                                long user_lastSeen, int user_private, String user_last_lat,
                                String user_last_lon, String user_bio,int user_gender,int user_tracking,long user_updated_time,String user_name) {
        // A full upsert of the user_table row by uid: insert when new, otherwise rewrite through
        // updateUserTable.
        if(getUserTable(user_uid)==0) {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("user_uid", user_uid);
            cv.put("user_name", user_name);
            cv.put("user_address", user_address);
            cv.put("user_country", user_country);
            cv.put("user_state", user_state);
            cv.put("user_city", user_city);
            cv.put("user_pincode", user_pincode);
            cv.put("user_lat", user_lat);
            cv.put("user_lon", user_lon);
            cv.put("user_birthday", user_birthday);
            cv.put("user_lastSeen", user_lastSeen);
            cv.put("user_private", user_private);
            cv.put("user_last_lat", user_last_lat);
            cv.put("user_last_lon", user_last_lon);
            cv.put("user_bio", user_bio);
            cv.put("user_gender",user_gender);
            cv.put("user_tracking",user_tracking);
            cv.put("user_updated_time",user_updated_time);
            db.insert("user_table", null, cv);
        }
        else
        {
            updateUserTable(user_uid,user_address,user_country,user_state,user_city,user_pincode,user_lat,user_lon,user_birthday,user_lastSeen,user_private,user_last_lat,user_last_lon,user_bio,user_gender,user_tracking,user_updated_time,user_name);
        }
        // Mirrors the same values into userDataMap, changing the fields of a cached entry in place
        // or adding a new FetchUserData under the uid.
        if (ContactsLoaderDB.userDataMap.containsKey(user_uid)) {

            FetchUserData fetchUserData = ContactsLoaderDB.userDataMap.get(user_uid);
            fetchUserData.setUserName(user_name);
            fetchUserData.setUserAddress(user_address);
            fetchUserData.setUserCountry(user_country);
            fetchUserData.setUserState(user_state);
            fetchUserData.setUserCity(user_city);
            fetchUserData.setUserPincode(user_pincode);
            fetchUserData.setUserLatitude(user_lat);
            fetchUserData.setUserLongitude(user_lon);
            fetchUserData.setUserBirthday(user_birthday);
            fetchUserData.setUserPrivate(user_private);
            fetchUserData.setUserLastLatitude(user_last_lat);
            fetchUserData.setUserLastLongitude(user_last_lon);
            fetchUserData.setUserBio(user_bio);
            fetchUserData.setUserGender(user_gender);
            fetchUserData.setUserTracking(user_tracking);
            fetchUserData.setUserUpdatedTime(user_updated_time);

        } else {

            FetchUserData fetchUserData = new FetchUserData();
            fetchUserData.setUserName(user_name);
            fetchUserData.setUserAddress(user_address);
            fetchUserData.setUserCountry(user_country);
            fetchUserData.setUserState(user_state);
            fetchUserData.setUserCity(user_city);
            fetchUserData.setUserPincode(user_pincode);
            fetchUserData.setUserLatitude(user_lat);
            fetchUserData.setUserLongitude(user_lon);
            fetchUserData.setUserBirthday(user_birthday);
            fetchUserData.setUserPrivate(user_private);
            fetchUserData.setUserLastLatitude(user_last_lat);
            fetchUserData.setUserLastLongitude(user_last_lon);
            fetchUserData.setUserBio(user_bio);
            fetchUserData.setUserGender(user_gender);
            fetchUserData.setUserTracking(user_tracking);
            fetchUserData.setUserUpdatedTime(user_updated_time);

            ContactsLoaderDB.userDataMap.put(user_uid, fetchUserData);
        }
    }



    public void insertandUpdateLatestEnquiry(long enquiryId,long msgTime)
    {
        // Upserts the enquiry's msgTime: insert when getLatestEnquiry finds no row, update
        // otherwise.
        if(getLatestEnquiry(enquiryId)==0)
        {
            SQLiteDatabase db=this.getWritableDatabase();
            ContentValues cv=new ContentValues();
            cv.put("enquiryId",enquiryId);
            cv.put("msgTime",msgTime);
            db.insert("latest_enquiry_table",null,cv);
        }
        else
        {
            updateEnquiryMsgId(enquiryId,msgTime);
        }

    }

    public boolean insertuser_detailstable_data(int id,String localdisplayname,String localcontactid,String color) {
        SQLiteDatabase db;
        ContentValues cv;
        // A null or empty local contact id always inserts and returns true, with no duplicate
        // check.
        if(localcontactid==null || localcontactid.isEmpty()) {
            db = this.getWritableDatabase();
            cv = new ContentValues();

        }
        else if(getUserLocalId(localcontactid)!=0)
        {
            db=this.getWritableDatabase();
            ContentValues cv1=new ContentValues();
            cv1.put("localdisplayname",localdisplayname);
            // Updates only the row whose id and local contact id both match, and returns false
            // either way; when the local id belongs to another id, no row changes.
            db.update("user_details",cv1,"id = ? AND localcontactid = ?",new String[]{String.valueOf(id),localcontactid});
            return false;
        }
        else {
            db=this.getWritableDatabase();
            cv=new ContentValues();
        }

        cv.put("id",id);
        cv.put("localdisplayname",localdisplayname);
        cv.put("localcontactid",localcontactid);
        cv.put("contactcolor",color);
        db.insert("user_details", null, cv);
        return  true;
    }

    public void updateAlert(int alertArrive, int alertLeave, String alertGid, int alertId, String alertUid) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("alert_arrive", alertArrive);
        cv.put("alert_leave", alertLeave);
        // Changes only the arrive and leave flags of the alert row for the group, alert id and
        // uid.
        db.update("alertTable", cv, "alert_gid = ? and alert_id = ? and alert_uid = ?",
                new String[]{alertGid, String.valueOf(alertId), alertUid});
    }

    public void updateBattery(String settingGid, String settingUid, int battery) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("setting_battery", battery);
        db.update("settingTable", cv, "setting_gid = ? and setting_uid = ?", new String[]{settingGid, settingUid});
    }

    public void updateBlockName(String phone, String name) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("name", name);
        db.update("blockTable", cv, "phone=?", new String[]{phone});
    }

    public void updateBusinessAddrs(int blId, int bId, String address, String city, String state, String pincode,
                                    String latitude, String longitude, String website, String country) {
        // Rewrites the address fields of one location; the rating, favourite and completeness
        // values stay as stored.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("bl_address", address);
        cv.put("bl_city", city);
        cv.put("bl_state", state);
        cv.put("bl_pincode", pincode);
        cv.put("bl_latitude", latitude);
        cv.put("bl_longitude", longitude);
        cv.put("bl_website", website);
        cv.put("bl_country", country);
        db.update("business_locations", cv, "bl_id = ? AND b_id = ?",
                new String[]{String.valueOf(blId), String.valueOf(bId)});
    }

    public void updateBusinessAddrsFav(int blId, int bId, int favSelf) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("bl_fav_self", favSelf);
        db.update("business_locations", cv, "bl_id = ? AND b_id = ?",
                new String[]{String.valueOf(blId), String.valueOf(bId)});
    }

    public void updateBusinessAddrsRating(int blId, int bId, String rating) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("bl_rating", rating);
        db.update("business_locations", cv, "bl_id = ? AND b_id = ?",
                new String[]{String.valueOf(blId), String.valueOf(bId)});
    }

    public void updateBusinessAddrsRatingSelf(int blId, int bId, int ratingCount, int ratingSelf, String rating) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("bl_rating_count", ratingCount);
        cv.put("bl_rating_self", ratingSelf);
        cv.put("bl_rating", rating);
        db.update("business_locations", cv, "bl_id = ? AND b_id = ?",
                new String[]{String.valueOf(blId), String.valueOf(bId)});
    }

    public void updateBusinessAddrsValuePercent(int blId, int bId, int completeValue) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("bl_complete_value", completeValue);
        db.update("business_locations", cv, "bl_id = ? AND b_id = ?",
                new String[]{String.valueOf(blId), String.valueOf(bId)});
    }

    /**
     * Matches the local b_id. The server id, rating, color and the time columns other than
     * b_edited_datetime stay unchanged.
     */
    public void updateBusinessDetails(int bId, int cId, int sId, String name, String description, int status,
                                      long editedDatetime, String imagePath) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("c_id", cId);
        cv.put("s_id", sId);
        cv.put("b_name", name);
        cv.put("b_description", description);
        cv.put("b_status", status);
        cv.put("b_edited_datetime", editedDatetime);
        cv.put("b_image_path", imagePath);
        db.update("business_table", cv, "b_id = ?", new String[]{String.valueOf(bId)});
    }

    public void updateBusinessImage(String serverId, String imagePath) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("b_image_path", imagePath);
        db.update("business_table", cv, "b_server_id = ?", new String[]{serverId});
    }

    /**
     * Matches on bl_server_id and writes the same value back, so the key itself stays the same;
     * bl_id and b_id are not changed.
     */
    public void updateBusinessLocTable(String address, String city, String state, String pincode, String latitude,
                                       String longitude, String website, String rating, int ratingCount,
                                       int ratingSelf, int favSelf, int completeValue, String country,
                                       String serverId, long updatedTime, int isDeleted) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("bl_address", address);
        cv.put("bl_city", city);
        cv.put("bl_state", state);
        cv.put("bl_pincode", pincode);
        cv.put("bl_latitude", latitude);
        cv.put("bl_longitude", longitude);
        cv.put("bl_website", website);
        cv.put("bl_rating", rating);
        cv.put("bl_rating_count", ratingCount);
        cv.put("bl_rating_self", ratingSelf);
        cv.put("bl_fav_self", favSelf);
        cv.put("bl_complete_value", completeValue);
        cv.put("bl_country", country);
        cv.put("bl_server_id", serverId);
        cv.put("bl_updated_time", updatedTime);
        cv.put("bl_isDeleted", isDeleted);
        db.update("business_locations", cv, "bl_server_id = ?", new String[]{serverId});
    }

    public void updateBusinessPhotosTableHigh(int blId, int bId, String photoMd, String highAvatar) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("high_avatar", highAvatar);
        db.update("business_photos", cv, "photo_md = ? AND bl_id = ? AND b_id = ?",
                new String[]{photoMd, String.valueOf(blId), String.valueOf(bId)});
    }

    /**
     * Replaces the low avatar and also clears high_avatar to an empty string for the matching
     * photo.
     */
    public void updateBusinessPhotosTableLow(int blId, int bId, String photoMd, String lowAvatar) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("low_avatar", lowAvatar);
        cv.put("high_avatar", "");
        db.update("business_photos", cv, "photo_md = ? AND bl_id = ? AND b_id = ?",
                new String[]{photoMd, String.valueOf(blId), String.valueOf(bId)});
    }

    /**
     * Matches on b_server_id and rewrites every column except b_id and p_id.
     */
    public void updateBusinessTable(int cId, int sId, String name, String description, int status,
                                    long addedDatetime, long editedDatetime, String rating, String color,
                                    int ratingCount, String serverId, String imagePath, long updatedTime,
                                    long updatedImgTime, int isDeleted) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("c_id", cId);
        cv.put("s_id", sId);
        cv.put("b_name", name);
        cv.put("b_description", description);
        cv.put("b_status", status);
        cv.put("b_added_datetime", addedDatetime);
        cv.put("b_edited_datetime", editedDatetime);
        cv.put("b_rating", rating);
        cv.put("b_rating_count", ratingCount);
        cv.put("b_color", color);
        cv.put("b_server_id", serverId);
        cv.put("b_image_path", imagePath);
        cv.put("b_updated_time", updatedTime);
        cv.put("b_updated_img_time", updatedImgTime);
        cv.put("b_isDeleted", isDeleted);
        db.update("business_table", cv, "b_server_id=?", new String[]{serverId});
    }

    public void updateBusinessTableImgTime(String serverId, long updatedImgTime) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("b_updated_img_time", updatedImgTime);
        db.update("business_table", cv, "b_server_id=?", new String[]{serverId});
    }

    /**
     * Only website rows of own businesses, those with p_id 1, change; the same address under
     * another business keeps its flag.
     */
    public void updateBussEmailVerified(String website, int verified) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("bw_verified", verified);
        db.update("business_website", cv,
                "bw_website=? and b_id IN (select b_id from business_table where p_id = 1)", new String[]{website});
    }

    public void updateBussFeatureAsBussId(int blId, int bId, int feature, int featureStatus) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("bf_status", featureStatus);
        db.update("business_features", cv, "bl_id = ? AND b_id = ? AND bf = ?",
                new String[]{String.valueOf(blId), String.valueOf(bId), String.valueOf(feature)});
    }

    /**
     * Only phone rows of own businesses change; the same number under another business keeps its
     * flag.
     */
    public void updateBussPhoneVerified(String phone, int verified) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("bp_verified", verified);
        db.update("business_phone", cv,
                "bp_phone=? and b_id IN (select b_id from business_table where p_id = 1)", new String[]{phone});
    }

    /**
     * Sets the close flag by enquiry id alone, across all businesses; the four-argument form also
     * requires bid and lid.
     */
    public void updateCloseEnquiry(long enquiryId, int close) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("enqui_close", close);
        db.update("enquiry_table", cv, "enqui_enquiryId=?", new String[]{String.valueOf(enquiryId)});
    }

    public void updateCloseEnquiry(String bid, String lid, long enquiryId, int close) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("enqui_close", close);
        db.update("enquiry_table", cv, "enqui_bid=? and enqui_lid=? and enqui_enquiryId=?",
                new String[]{bid, lid, String.valueOf(enquiryId)});
    }

    public void updateDriving(String settingGid, String settingUid, int driving) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("setting_driving", driving);
        db.update("settingTable", cv, "setting_gid = ? and setting_uid = ?", new String[]{settingGid, settingUid});
    }

    public void updateGroupName(String groupGid, String groupName) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("group_name", groupName);
        db.update("groupTable", cv, "group_gid = ?", new String[]{groupGid});
    }

    public void updateGroupPlaceTime(String groupGid, long placeTime) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("group_place_time", placeTime);
        db.update("groupTable", cv, "group_gid = ?", new String[]{groupGid});
    }

    public void updateGroupSpeed(String groupGid, long speed) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("group_speed", speed);
        db.update("groupTable", cv, "group_gid = ?", new String[]{groupGid});
    }

    public void updateGroupTime(String groupGid, long groupTime) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("group_time", groupTime);
        db.update("groupTable", cv, "group_gid = ?", new String[]{groupGid});
    }

    /**
     * A soft delete: the row stays, and getBusinessesBySubCat and getAllCateoryMine skip it from
     * then on.
     */
    public void updateIsDeletedBusiness(int bId) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("b_isDeleted", 1);
        db.update("business_table", cv, "b_id = ?", new String[]{String.valueOf(bId)});
    }



    public void updateIsDeletedByPhone(String phone) {
        // Marks the user_phone row of this number as soft-deleted.
        String mCountQuery = "update user_phone set isdeleted = 1 where phone = ?";
        Cursor cCount = this.getWritableDatabase().rawQuery(mCountQuery, new String[]{String.valueOf(phone)});
        // The UPDATE goes through rawQuery, which runs the statement only when the cursor is
        // stepped, so moveToFirst is what applies it; without it the row stays unchanged.
        cCount.moveToFirst();
        cCount.close();
    }


    public void updateIsDeletedLocation(int id, int b_id) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("bl_isDeleted", 1);
        db.update("business_locations", values, "bl_id = ? AND b_id = ?",
                new String[]{String.valueOf(id), String.valueOf(b_id)});

    }


    /**
     * Soft-deletes every phone linked, through user_details.id, to the given local contact id.
     */
    public void updateIsDeletedPhone(String localId) {
        String mCountQuery = "update user_phone set isdeleted = 1 where id IN (select id from user_details where localcontactid = ?)";
        Cursor cCount = this.getWritableDatabase().rawQuery(mCountQuery, new String[]{String.valueOf(localId)});
        // moveToFirst executes the lazily run rawQuery update.
        cCount.moveToFirst();
        cCount.close();
    }


    /**
     * Each updateJMember method changes one column of the member's JmemberTable row and changes
     * nothing when insertJMember has not yet added the uid.
     */
    public void updateJMemberBatteryLevel(String uid, int value) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("Jmember_batteryLevel", value);
        db.update("JmemberTable", values, "Jmember_uid = ?", new String[]{uid});
    }

    public void updateJMemberBatteryState(String uid, int value) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("Jmember_batteryState", value);
        db.update("JmemberTable", values, "Jmember_uid = ?", new String[]{uid});
    }

    public void updateJMemberJourneyData(String uid, int value) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("Jmember_journeyData", value);
        db.update("JmemberTable", values, "Jmember_uid = ?", new String[]{uid});
    }

    public void updateJMemberJourneyOff(String uid, int value) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("Jmember_journeyOff", value);
        db.update("JmemberTable", values, "Jmember_uid = ?", new String[]{uid});
    }

    public void updateJMemberLatitude(String uid, double value) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("Jmember_latitude", value);
        db.update("JmemberTable", values, "Jmember_uid = ?", new String[]{uid});
    }

    public void updateJMemberLocUpdateTime(String uid, long value) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("Jmember_locUpdateTime", value);
        db.update("JmemberTable", values, "Jmember_uid = ?", new String[]{uid});
    }

    public void updateJMemberLocationName(String uid, String value) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("Jmember_locationName", value);
        db.update("JmemberTable", values, "Jmember_uid = ?", new String[]{uid});
    }

    public void updateJMemberLongitude(String uid, double value) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("Jmember_longitude", value);
        db.update("JmemberTable", values, "Jmember_uid = ?", new String[]{uid});
    }

    public void updateJMemberMovingType(String uid, int value) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("Jmember_movingType", value);
        db.update("JmemberTable", values, "Jmember_uid = ?", new String[]{uid});
    }

    /**
     * Rewrites a point's JSON, distance, journey id and travel type, matched by local_id; the flag
     * and time stay as stored.
     */
    public void updateJourneyJsonObject(int id, String jsonString, float distance, long lJourneyId, int iTravalType) {
        // updating row
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("journey_object", jsonString);
        values.put("journey_distance", distance);
        values.put("journey_id", lJourneyId);
        values.put("travel_type", iTravalType);

        db.update("send_journey_data_table", values, " local_id= ?",
                new String[]{String.valueOf(id)});
    }

    /**
     * This overload sets journey_flag along with the JSON. getAllJourneyIds lists only journeys
     * that still have rows with flag 0.
     */
    public void updateJourneyJsonObject(int id, String lastIndex, int check) {
        // updating row
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("journey_object", lastIndex);
        values.put("journey_flag", check);

        db.update("send_journey_data_table", values, " local_id= ?",
                new String[]{String.valueOf(id)});
    }

    /**
     * Changes the JSON and travel type of one point by local_id and keeps its flag.
     */
    public void updateJourneyJsonObjectAndTravelType(int id, String jsonString, int travelType) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("travel_type", travelType);
        values.put("journey_object", jsonString);


        db.update("send_journey_data_table", values, " local_id= ?",
                new String[]{String.valueOf(id)});
    }

    public void updateJourneyJsonObjectAndTravelType(int id, String jsonString, int travelType, int check) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("travel_type", travelType);
        values.put("journey_object", jsonString);
        values.put("journey_flag", check);


        db.update("send_journey_data_table", values, " local_id= ?",
                new String[]{String.valueOf(id)});
    }

    /**
     * Sets travel_type on every row of the journey, which changes what getJourneyDrivingCount and
     * getJourneyWalkingCount return.
     */
    public void updateJourneyTravelType(long journeyId, int travelavailable) {
        // updating row
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put("travel_type", travelavailable);


        db.update("send_journey_data_table", values, " journey_id= ?",
                new String[]{String.valueOf(journeyId)});
    }

    public void updateMemberCircleOn(String uid, int value) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("Jmember_circleOn", value);
        db.update("JmemberTable", values, "Jmember_uid = ?", new String[]{uid});
    }


    public void updateMemberLocPermission(String uid, int value) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("Jmember_locationPermission", value);
        db.update("JmemberTable", values, "Jmember_uid = ?", new String[]{uid});
    }

    /**
     * Null names are stored as empty strings so that the name readers can trim them.
     */
    public void updateNamePhone(int phoneId, String server_f_name, String server_l_name, String uidServer) {
        // updating row
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("server_firstname", server_f_name == null ? "" : server_f_name);
        values.put("server_lastname", server_l_name == null ? "" : server_l_name);
        values.put("uidserver", uidServer);

        // updating row
        db.update("user_phone", values, "phone_id = ?",
                new String[]{String.valueOf(phoneId)});

    }


    public void updatePhone(String phone, String server_f_name, String server_l_name, String uidServer) {
        // updating row
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("server_firstname", server_f_name == null ? "" : server_f_name);
        values.put("server_lastname", server_l_name == null ? "" : server_l_name);
        values.put("uidserver", uidServer);

        // updating row
        db.update("user_phone", values, "phone=?",
                new String[]{phone});

    }

    /**
     * emailVerified is stored from a boolean here, while the inserts write an int.
     */
    public void updatePhoneDetailsByPhoneId(int phoneId, String server_f_name, String server_l_name, String uidServer, String email, boolean emailVerified) {
        // updating row
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("server_firstname", server_f_name == null ? "" : server_f_name);
        values.put("server_lastname", server_l_name == null ? "" : server_l_name);
        values.put("uidserver", uidServer);
        values.put("email_verified", emailVerified);
        values.put("email", email);

        // updating row
        db.update("user_phone", values, "phone_id = ?",
                new String[]{String.valueOf(phoneId)});

    }

    /**
     * first_name is stored exactly as given, null included.
     */
    public void updatePhoneFirstName(String phone, String first_name) {
        // updating row
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("server_firstname", first_name);

        // updating row
        db.update("user_phone", values, "phone=?",
                new String[]{phone});
    }

    /**
     * Runs the same update as updatePhone.
     */
    public void updatePhoneTable(String phone, String server_f_name, String server_l_name, String uidServer) {
        // updating row
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("server_firstname", server_f_name == null ? "" : server_f_name);
        values.put("server_lastname", server_l_name == null ? "" : server_l_name);
        values.put("uidserver", uidServer);

        // updating row
        db.update("user_phone", values, "phone=?",new String[]{phone});
    }

    /**
     * Rewrites a user_phone row by phone_id, the number included. A null or empty number returns
     * before any write.
     */
    public void updatePhoneTableCall(int phoneId, String phone, String phoneType, String uid, String appId, String server_f_name, String server_l_name, String email, int email_verified) {
        // updating row
        if (phone == null || phone.isEmpty()) {
            return;
        }

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("phone", phone);
        values.put("phonetype", phoneType);
        values.put("uidserver", uid);
        values.put("appidserver", appId);
        values.put("server_firstname", server_f_name == null ? "" : server_f_name);
        values.put("server_lastname", server_l_name == null ? "" : server_l_name);
        values.put("email", email);
        values.put("email_verified", email_verified);

        // updating row
        db.update("user_phone", values, "phone_id = ?",
                new String[]{String.valueOf(phoneId)});

    }

    public void updatePhoneUid(String phone, String uid) {
        // updating row
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("uidserver", uid);

        // updating row
        db.update("user_phone", values, "phone=?",
                new String[]{phone});

    }

    /**
     * Matches placeId only and rewrites gid and uid as well, so it can move a place to another
     * group or user.
     */
    public void updatePlace(String pName, double pLati, double pLongi, String pLow, String pHigh, int radius, int pid, String pgid, String address, String uid) {
        // updating row
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("placeName", pName);
        values.put("placeLatitude", pLati);
        values.put("placeLongitude", pLongi);
        values.put("placeLowRes", pLow);
        values.put("placeHighRes", pHigh);
        values.put("placeZoneRadius", radius);
        values.put("placeId", pid);
        values.put("placeGid", pgid);
        values.put("placeAddress", address);
        values.put("place_uid", uid);

        // updating row
        db.update("placesTable", values, "placeId = ?",
                new String[]{String.valueOf(pid)});

    }

    /**
     * Sets the provider and area of every row with this number.
     */
    public void updateProvider(String phone, String providerName, String areaCode) {
        // updating row
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("phone_provider", providerName);
        values.put("phone_area", areaCode);

        // updating row
        db.update("user_phone", values, "phone=?",
                new String[]{phone});

    }

    /**
     * reminder_uid and reminder_active stay as stored.
     */
    public void updateReminder(String gid, long id, String what, long time, double lat, double lon, String locationName) {
        // updating row
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("reminder_what", what);
        values.put("reminder_time", time);
        values.put("reminder_latitude", lat);
        values.put("reminder_longitude", lon);
        values.put("reminder_location_name", locationName);

        // updating row
        db.update("reminder_table", values, "reminder_gid = ? and reminder_id = ?",
                new String[]{gid, String.valueOf(id)});
    }


    /**
     * reminder_id is concatenated into the clause, while gid and uid are bound.
     */
    public void updateReminderMemberOn(String gid, String uid, long reminder_id, int isOn) {
        // updating row
        String whereClause = "reminder_member_gid = ? and reminder_member_uid = ? and reminder_member_id= " + reminder_id;
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put("reminder_member_on", isOn);

        db.update("reminder_member_table", values, whereClause, new String[]{gid, uid});
    }

    /**
     * Refreshes the time of the search row for this type and business id and keeps its ids.
     */
    public void updateSearchDataByBussinessId(String searchableFrom, int bid, long timeCreated) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("time", timeCreated);

        // updating row
        db.update("search_table", values, "search_type = ? AND search_business_id = ?",
                new String[]{searchableFrom, String.valueOf(bid)});
    }


    public void updateSearchDataByPhoneId(String searchableFrom, int phone_id, long timeCreated) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("time", timeCreated);

        // updating row
        db.update("search_table", values, "search_type = ? AND search_phone_id = ?",
                new String[]{searchableFrom, String.valueOf(phone_id)});
    }

    public void updateSearchDataByUid(String searchableFrom, String uid, long timeCreated) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("time", timeCreated);

        // updating row
        db.update("search_table", values, "search_type = ? AND search_uid = ?",
                new String[]{searchableFrom, uid});
    }

    /**
     * Sets the emergency flag for the uid in every group; the three-argument form limits it to one
     * group.
     */
    public void updateSettingEmergency(String uid, int iSwitch) {
        // updating row
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("setting_emergency", iSwitch);


        // updating row
        db.update("settingTable", values, "setting_uid = ?",
                new String[]{uid});
    }

    public void updateSettingEmergency(String gid, String uid, int iSwitch) {
        // updating row
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("setting_emergency", iSwitch);


        // updating row
        db.update("settingTable", values, "setting_gid = ? and setting_uid = ?",
                new String[]{gid, uid});
    }

    /**
     * iSeekBarProgress is stored unchanged in setting_speed.
     */
    public void updateSpeed(String gid, String uid, int iSeekBarProgress) {
        // updating row
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("setting_speed", iSeekBarProgress);

        // updating row
        db.update("settingTable", values, "setting_gid = ? and setting_uid = ?",
                new String[]{gid, uid});

    }

    public void updateSuggestedName(int id, final String displayName) {
        // Sets the display name by id through rawQuery.
        String mCountQuery = "update user_details set localdisplayname = ? where id = ?";
        Cursor cCount = this.getWritableDatabase().rawQuery(mCountQuery,
                new String[]{String.valueOf(displayName), String.valueOf(id)});
        // moveToFirst makes the lazily run rawQuery update execute.
        cCount.moveToFirst();
        cCount.close();
    }

    /**
     * Keeps the row and its id but clears the local contact id and display name, so getUserLocalId
     * no longer finds it by the old local id.
     */
    public void updateUserDetailIsDeleted(int id) {
        // updating row
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("localcontactid", "");
        values.put("localdisplayname", "");

        // updating row
        db.update("user_details", values, "id = ?",
                new String[]{String.valueOf(id)});

    }

    /**
     * Relinks a user_details row, matched by id, to a new local contact id and name.
     */
    public void updateUserNameAndLocalId(int id, String displayName, String localId) {
        // updating row
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("localdisplayname", displayName);
        values.put("localcontactid", localId);


        // updating row
        db.update("user_details", values, "id = ?",
                new String[]{String.valueOf(id)});
    }

    /**
     * upsertDetailsData uses this to revive a soft-deleted phone, setting isdeleted to 0 together
     * with the contact's type.
     */
    public void updateUserPhoneTypeAndIsDel(int phoneId, String phoneType, int isDeleted) {
        // updating row
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("phonetype", phoneType);
        values.put("isdeleted", isDeleted);

        // updating row
        db.update("user_phone", values, "phone_id = ?",
                new String[]{String.valueOf(phoneId)});
    }


    public void updateUserPhoto(String uid, String lowResAvatar) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("lowresavatar", lowResAvatar);


        // updating row
        db.update("photo_details", values, "photo_uid = ?",
                new String[]{uid});
    }

    /**
     * Refreshes the cached FetchUserData only when one exists; unlike updateUserTableName, no map
     * entry is created.
     */
    public void updateUserTableBirthday(String uid, String value) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("user_birthday", value);
        db.update("user_table", values, "user_uid=?", new String[]{uid});

        //Update map.

        if (ContactsLoaderDB.userDataMap.containsKey(uid)) {
            FetchUserData data = ContactsLoaderDB.userDataMap.get(uid);
            data.setUserBirthday(value);
        }
    }

    /**
     * When the uid is not cached, a map entry holding only the name is created.
     */
    public void updateUserTableName(String uid, String value) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("user_name", value);
        db.update("user_table", values, "user_uid=?", new String[]{uid});

        //Update map.
        if (ContactsLoaderDB.userDataMap.containsKey(uid)) {

            FetchUserData data = ContactsLoaderDB.userDataMap.get(uid);
            data.setUserName(value);
        } else {
            FetchUserData data = new FetchUserData();
            data.setUserName(value);

            ContactsLoaderDB.userDataMap.put(uid, data);
        }
    }


    /**
     * Updates every profile column except birthday, last seen, private, tracking and the times,
     * mirrors the same set into the map, and creates a map entry when the uid is missing.
     */
    public void updateUserTableNotBD(String uid, String user_address, String user_country,
                                     String user_state, String user_city, String user_pincode, String user_lat,
                                     String user_lon, String user_last_lat, String user_last_lon, String user_bio, int user_gender, String user_name) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("user_address", user_address);
        values.put("user_country", user_country);
        values.put("user_state", user_state);
        values.put("user_city", user_city);
        values.put("user_pincode", user_pincode);
        values.put("user_lat", user_lat);
        values.put("user_lon", user_lon);
        values.put("user_last_lat", user_last_lat);
        values.put("user_last_lon", user_last_lon);
        values.put("user_bio", user_bio);
        values.put("user_gender", user_gender);
        values.put("user_name", user_name);
        db.update("user_table", values, "user_uid=?", new String[]{uid});

        //Update map.

        if (ContactsLoaderDB.userDataMap.containsKey(uid)) {
            FetchUserData data = ContactsLoaderDB.userDataMap.get(uid);

            data.setUserAddress(user_address);
            data.setUserName(user_name);
            data.setUserCountry(user_country);

            data.setUserState(user_state);
            data.setUserCity(user_city);
            data.setUserPincode(user_pincode);
            data.setUserLatitude(user_lat);
            data.setUserLongitude(user_lon);
            data.setUserLastLatitude(user_last_lat);
            data.setUserLastLongitude(user_last_lon);
            data.setUserBio(user_bio);
            data.setUserGender(user_gender);
        } else {
            FetchUserData data = new FetchUserData();

            data.setUserAddress(user_address);
            data.setUserName(user_name);
            data.setUserCountry(user_country);

            data.setUserState(user_state);
            data.setUserCity(user_city);
            data.setUserPincode(user_pincode);
            data.setUserLatitude(user_lat);
            data.setUserLongitude(user_lon);
            data.setUserLastLatitude(user_last_lat);
            data.setUserLastLongitude(user_last_lon);
            data.setUserBio(user_bio);
            data.setUserGender(user_gender);

            ContactsLoaderDB.userDataMap.put(uid, data);
        }
    }

    /**
     * Refreshes the cached privacy value only when the uid is already in the map.
     */
    public void updateUserTablePrivate(String uid, int user_private) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("user_private", user_private);
        db.update("user_table", values, "user_uid=?", new String[]{uid});

        //Update map.

        if (ContactsLoaderDB.userDataMap.containsKey(uid)) {
            FetchUserData data = ContactsLoaderDB.userDataMap.get(uid);
            data.setUserPrivate(user_private);
        }
    }

    public void updateUserTableTime(String uid, long value) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("user_updated_time", value);
        db.update("user_table", values, "user_uid=?", new String[]{uid});

        //Update map.

        if (ContactsLoaderDB.userDataMap.containsKey(uid)) {
            FetchUserData data = ContactsLoaderDB.userDataMap.get(uid);
            data.setUserUpdatedTime(value);
        }
    }

    /**
     * The only writer of user_updated_img_time; the cache is refreshed only when the uid is
     * already there.
     */
    public void updateUserTableTimeImg(String uid, long value) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("user_updated_img_time", value);
        db.update("user_table", values, "user_uid=?", new String[]{uid});

        //Update map.

        if (ContactsLoaderDB.userDataMap.containsKey(uid)) {
            FetchUserData data = ContactsLoaderDB.userDataMap.get(uid);
            data.setUserUpdatedImgTime(value);
        }
    }

    public void updateUserTableTrack(String uid, int value) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("user_tracking", value);
        db.update("user_table", values, "user_uid=?", new String[]{uid});

        //Update map.

        if (ContactsLoaderDB.userDataMap.containsKey(uid)) {

            FetchUserData data = ContactsLoaderDB.userDataMap.get(uid);
            data.setUserTracking(value);
        }
    }


    /**
     * @param contact Contact object
     */
    public void upsertDetailsData(Contact contact) {
        // Looks the contact up by its local contact id, concatenated in quotes to match the text
        // column.
        String mCountQuery = "select * from user_details where localcontactid='" + contact.getId() + "'";
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(mCountQuery, null);
        int count = cursor.getCount();
        // The phoneCount preference supplies phone_id values for new user_phone rows.
        SharedPreferences sharedPreferences = ApplicationLoader.applicationContext.getSharedPreferences("TrackerConfiq",
                0);

        // A contact with no user_details row gets no changes; the else branch only closes the
        // cursor.
        if (count > 0) {
            // Update
            cursor.moveToFirst();
            // Renames all rows for the contact, then reads id from the first row of the cursor
            // opened earlier.
            updateDisplayNameBylocalContactId(contact.getId(), contact.getDisplayName());
            SQLiteDatabase db1 = this.getReadableDatabase();
            int userId = cursor.getInt(cursor.getColumnIndex("id"));
            cursor.close();

            UserDetails temp = new UserDetails();
            temp.setDisplayName(contact.getDisplayName());
            temp.setLocalContactId(String.valueOf(contact.getId()));
            temp.setId(userId);

            // Reads the contact's live phones as a map from number to phone_id, used below to skip
            // numbers that are already stored.
            String mCountQuery1 = "select phone, phone_id from user_phone where id =" + userId + " and isdeleted = 0";

            Cursor cursor2 = db1.rawQuery(mCountQuery1, null);

            Map<String, Integer> userPhones = new HashMap<>();

            while (cursor2.moveToNext()) {
                userPhones.put(cursor2.getString(cursor2.getColumnIndex("phone")), cursor2.getInt(cursor2.getColumnIndex("phone_id")));
            }

            cursor2.close();

            int loopCount = 0;
            for (String ph : contact.phoneNums) {

                // userPhones holds only rows with isdeleted = 0. A number that was soft-deleted
                // earlier, such as an unknown caller's, keeps its row and phone id and moves to this
                // contact. The map is not updated after an insert, so a number listed twice in the
                // contact is inserted twice.
                if (!userPhones.containsKey(ph)) {
                    // Insert new phones' data
                    String pType = contact.phoneTypes.size() > loopCount ? contact.phoneTypes.get(loopCount) : "";

                    Phone tphone;
                    // The default id for a brand-new number is the stored phoneCount, starting at
                    // 1.
                    int phneid = sharedPreferences.getInt("phoneCount", 1);

                    // A soft-deleted row for the same number is reused: it keeps its phone_id, is
                    // relinked to this contact and set live with the new type. For example, a
                    // number deleted with phone_id 7 comes back as phone 7 of this contact, and
                    // phoneCount does not move.
                    Cursor deleted = db1.rawQuery("select phone_id from user_phone where phone = ? and isdeleted = 1", new String[]{ph});
                    if (deleted.moveToFirst()) {
                        phneid = deleted.getInt(0);
                        ContentValues values = new ContentValues();
                        values.put("id", userId);
                        getWritableDatabase().update("user_phone", values, "phone_id = ?", new String[]{String.valueOf(phneid)});
                        updateUserPhoneTypeAndIsDel(phneid, pType, 0);
                    } else {
                        // A new number is inserted with empty server fields, and phoneCount then
                        // advances by one.
                        insertPhoneTable(phneid, userId, ph, pType, "", "", 0, "", "", "", 0);

                        ApplicationLoader.editSharedInt("phoneCount", phneid + 1);
                    }
                    deleted.close();

                    // Each added or revived number is recorded as a Phone in
                    // ConstantProvider.tempPhoneMap under its phone id, and its id is added to
                    // temp.phones.
                    tphone = new Phone();

                    tphone.setPhoneType(pType);
                    tphone.setPhone(ph);
                    tphone.setId(String.valueOf(phneid));
                    tphone.setUserId(userId);


                    temp.phones.add(String.valueOf(phneid));

                    //Create phone object and save it temporary.

                    ConstantProvider.tempPhoneMap.put(String.valueOf(phneid), tphone);
                }
                // loopCount pairs each number with the phone type at the same index, and a number
                // without a type gets an empty string.
                loopCount++;
            }
            // Only contacts that already had a row end up in userDetailsList, even when no phone
            // was added for them.
            ConstantProvider.userDetailsList.add(temp);

        } else {
            cursor.close();
        }

    }

}
