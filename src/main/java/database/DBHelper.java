package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Process-wide SQLiteOpenHelper holding the column-name constants and small row helpers. Several
 * constants name the same column in different tables (b_id, bl_id, c_id, id, phone), so a query
 * joining those tables has to qualify each column with its table.
 */
public class DBHelper extends SQLiteOpenHelper {

    // use getInstance instead
    private static DBHelper mInstance;
    // basic db info
    private static final String DATABASE_NAME = "MyDBName.db";

    // query prefixes, completed by the caller
    private final String isDeletedPhoneQuery;
    private final String updateIsDeletedByPhoneQuery;

    //for latest enquiry
    public static final String ENQUI_ENQUIRYID = "enqui_enquiryId";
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
    public static final String REQUEST_URL = "request_url";
    public static final String REQUEST_IMAGE_FLAG = "request_image_flag";

    //Search
    public static final String SEARCH_UID = "search_uid";
    public static final String SEARCH_BUSINESS_ID = "search_business_id";
    public static final String SEARCH_PHONE_ID = "search_phone_id";
    public static final String SEARCH_TYPE = "search_type";
    public static final String SEARCH_BUSINESS_TIME = "time";


    // column names in user_details table
    public static final String USER_DETAILS_ID = "id";
    public static final String USER_DETAILS_LOCALCONTACTID = "localcontactid";
    public static final String USER_DETAILS_LOCALDISPLAYNAME = "localdisplayname";
    public static final String USER_DETAILS_COLOR = "contactcolor";

    //block colum name
    public static final String BLOCK_PHONE = "phone";
    public static final String BLOCK_NAME = "name";
    public static final String BLOCK_BLOCK = "block";
    public static final String BLOCK_ISSPAM = "isSpam";
    public static final String BLOCK_SPAM_OWN = "spamOwn";
    public static final String BLOCK_SPAMCOUNT = "spamCount";

    // checkIn column name
    public static final String CHECKIN_ID = "checkInId";
    public static final String CHECKIN_ADDRESS = "checkInAddress";
    public static final String CHECKIN_TIME = "checkInTime";
    public static final String CHECKIN_NAME = "checkInName";
    public static final String CHECKIN_LATITUDE = "checkInLatitude";
    public static final String CHECKIN_LONGITUDE = "checkInLongitude";
    public static final String CHECKIN_GID = "checkInGid";

    //places Alert column name
    public static final String PLACEALERT_ID = "alert_id";
    public static final String PLACEALERT_UID = "alert_uid";
    public static final String PLACEALERT_ARRIVE = "alert_arrive";
    public static final String PLACEALERT_LEAVE = "alert_leave";
    public static final String PLACEALERT_GID = "alert_gid";

    //reminder
    public static final String REMINDER_ID = "reminder_id";
    public static final String REMINDER_UID = "reminder_uid";
    public static final String REMINDER_TIME = "reminder_time";
    public static final String REMINDER_ACTIVE = "reminder_active";
    public static final String REMINDER_LATITUDE = "reminder_latitude";
    public static final String REMINDER_LONGITUDE = "reminder_longitude";
    public static final String REMINDER_LOCATION_NAME = "reminder_location_name";
    public static final String REMINDER_WHAT = "reminder_what";
    public static final String REMINDER_GID = "reminder_gid";
    public static final String REMINDER_MEMBER_ON = "reminder_member_on";

    //reminder_member
    public static final String REMINDER_MEMBER_ID = "reminder_member_id";
    public static final String REMINDER_MEMBER_GID = "reminder_member_gid";
    public static final String REMINDER_MEMBER_UID = "reminder_member_uid";

    // column names in user_phone table
    public static final String USER_PHONE_ID = "phone_id";
    public static final String USER_PHONE_PHONE = "phone";
    public static final String USER_PHONE_UIDSERVER = "uidserver";
    public static final String USER_PHONE_APPIDSERVER = "appidserver";
    /**
     * Same column name as USER_DETAILS_ID, and isDeletedPhoneQuery relies on it: user_phone rows
     * are matched to user_details rows through id.
     */
    public static final String USER_PHONE_NAMETABLEID = "id";
    public static final String USER_PHONE_FIRSTNAME = "server_firstname";
    public static final String USER_PHONE_LASTNAME = "server_lastname";
    public static final String USER_PHONE_PHONETYPE = "phonetype";
    public static final String USER_PHONE_AREA = "phone_area";
    public static final String USER_PHONE_PROVIDER = "phone_provider";
    public static final String USER_PHONE_ISDELETED = "isdeleted";
    public static final String USER_PHONE_EMAIL = "email";
    private static final String USER_PHONE_EMAILVERIFIED = "email_verified";


    // column names in photo download table
    public static final String DOWNLOAD_PHOTO_UID = "uid";
    public static final String DOWNLOAD_PHOTO_TYPE = "type";


    // main user table
    public static final String USER_UID = "user_uid";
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
    public static final String FEATURE_NAME = "fea_name";

    // column names in LOG table
    public static final String LOGDATETIME = "l_datetime";
    public static final String LOGID = "log_local_id";
    public static final String LOGDURATION = "l_duration";
    public static final String LOGGEOLOC = "l_geoloc";
    public static final String LOGUSERID = "l_phone_id";
    public static final String LOGTYPE = "l_type";
    public static final String LOGISBLOCK = "isBlock";

    // column names in businessTable
    public static final String BUSINESS_ID = "b_id";
    public static final String CID = "c_id";
    /**
     * Same column as CID and SCCID ("c_id"), so the business, category and subcategory tables
     * share one column name for the category id.
     */
    public static final String BUS_CAT_ID = "c_id";
    public static final String BUS_SUB_CAT_ID = "s_id";
    public static final String BUS_USR_PHN_ID = "p_id";
    public static final String BUSINESS_SERVER_ID = "b_server_id";
    public static final String BUS_NAME = "b_name";
    public static final String BUS_DESC = "b_description";
    public static final String BUS_STATUS = "b_status";
    public static final String BUS_RATING = "b_rating";
    public static final String BUS_COLOR = "b_color";
    public static final String BUS_IMAGE_PATH = "b_image_path";
    public static final String BUS_ISDELETED = "b_isDeleted";
    public static final String BUS_ADDED = "b_added_datetime";
    public static final String BUS_EDITED = "b_edited_datetime";
    public static final String BUS_UPDATEDTIME = "b_updated_time";
    public static final String BUS_UPDATEDIMGTIME = "b_updated_img_time";

    //BUSINESS PHONE NUMBER
    public static final String BUS_PHN_ID = "bp_id";
    public static final String BUS_PHN_BID = "b_id";
    public static final String BUS_PHN_BLID = "bl_id";
    public static final String BUS_PHN_TYPE = "bp_type";
    public static final String BUS_PHN_CC = "bp_cc";
    public static final String BUS_PHN_PHONE = "bp_phone";
    public static final String BUS_PHN_PROVIDER = "bp_provider";
    public static final String BUS_PHN_VERIFIED = "bp_verified";

    //BUSINESS WEBSITE
    public static final String BUS_WEB_ID = "bw_id";
    public static final String BUS_WEB_BID = "b_id";
    public static final String BUS_WEB_BLID = "bl_id";
    public static final String BUS_WEB_TYPE = "bw_type";
    public static final String BUS_WEB_WEBSITE = "bw_website";
    public static final String BUS_WEB_VERIFIED = "bw_verified";

    //BUSINESS LOCATION
    public static final String BUS_LOC_ID = "bl_id";
    public static final String BUS_LOC_BID = "b_id";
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
    public static final String BUS_LOC_COMPLETE_VALUE = "bl_complete_value";
    public static final String BUS_LOC_FAV = "bl_fav_self";

    //Business Photos
    public static final String BUS_PHOTOS_ID = "photo_uid";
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
    public static final String BUS_PHOTOS_HIGH_AVATAR = "high_avatar";
    public static final String BUS_PHOTOS_FETURED = "photo_featured";

    //photo Details Download
    public static final String PHOTO_DETAILS_PHOTO_UID = "photo_uid";
    public static final String PHOTO_DETAILS_LOW_RES_AVATAR = "lowresavatar";



    // business feature columns
    public static final String BUS_FEATURE_ID = "bf_id";
    public static final String BUS_FEATURE_BID = "b_id";
    public static final String BUS_FEATURE_BLID = "bl_id";
    public static final String BUS_FEATURE_NUMBER = "bf";
    public static final String BUS_FEATURE_STATUS = "bf_status";

    //BUSINESS HOURS
    public static final String BUS_HOURS_ID = "bh_id";
    public static final String BUS_HOURS_BLID = "bl_id";
    public static final String BUS_HOURS_SPL_DAY = "specialDay";
    public static final String BUS_HOURS_IS_OPEN = "is_open";
    public static final String BUS_HOURS_DAYTYP = "day_type";
    public static final String BUS_HOURS_OPEN_TIME = "open_time";
    public static final String BUS_HOURS_CLOSE_TIME = "close_time";

    // subCategory Business table
    public static final String SUB_BID_LOCID = "bidLocalId";
    public static final String SUB_SUBCATID = "catSubId";

    // column names in journeyDetails table
    public static final String JOURNEYDATA_ID = "journey_id";
    public static final String JOURNEYDATA_OBJECT = "journey_object";

    // column name in Location Settings
    public static final String SETTING_UID = "setting_uid";
    public static final String SETTING_GID = "setting_gid";
    public static final String SETTING_SPEED = "setting_speed";
    public static final String SETTING_BATTERY = "setting_battery";
    public static final String SETTING_EMERGENCY = "setting_emergency";
    public static final String SETTING_DRIVING = "setting_driving";

    // column name in journeyMemberTable
    public static final String JMEMBER_UID = "Jmember_uid";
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
    public static final String ENQUIRYID = "enquiryId";
    public static final String PENDING_UID = "pending_uid";

    // column name for HELP
    public static final String HELP_STATUS = "help_status";
    public static final String HELP_GID = "help_gid";
    public static final String HELP_NAME = "help_name";
    public static final String HELP_PHONENUMBER = "help_phonenumber";

    // column name for Places Check in
    public static final String PLACE_ID = "placeId";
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
    public static final String GROUP_NAME = "group_name";
    public static final String GROUP_DESC = "group_desc";
    public static final String GROUP_GID = "group_gid";
    public static final String GROUP_CODE = "group_code";
    public static final String GROUP_SPEED = "group_speed";
    public static final String GROUP_TIME = "group_time";
    public static final String GROUP_PLACE_TIME = "group_place_time";

    // column name for admin group details
    public static final String ADMIN_UID= "admin_uid";
    public static final String ADMIN_GROUP_GID = "admin_group_gid";

    // column name for member group details
    public static final String MEMBER_UID = "member_uid";
    public static final String MEMBER_GROUP_GID = "member_group_gid";

    //column name for Steps Journey
    public static final String STEP_GID = "step_gid";
    public static final String STEP_GOAL = "step_goal";
    public static final String STEP_STARTTIME = "step_startTime";
    public static final String STEP_ENDTIME = "step_endTime";
    public static final String STEP_ACTIVITYTYPE = "step_activity_type";
    public static final String STEP_ACTIVITYID = "step_activity_id";

    // column name for Country Table
    public static final String COUNTRY_ID = "country_id";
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
     * Private so that getInstance stays the only way to build the helper.
     */
    private DBHelper(Context context) {
        // SQLiteOpenHelper compares this version with the one stored in the file. Raising it makes
        // onUpgrade run on existing installs, and a schema change made without raising it never
        // reaches them.
        super(context, DATABASE_NAME, null, 1);
        // Opens an IN subquery, so the caller must append both the local contact id and the
        // closing parenthesis. For example, appending "42)" gives "... where localcontactid =42)".
        isDeletedPhoneQuery = "update user_phone set isdeleted = 1 where id IN (select id from user_details where localcontactid =";
        // The appended value becomes part of the SQL text, so a text phone needs its own quotes,
        // as in appending "'12345'".
        updateIsDeletedByPhoneQuery = "update user_phone set isdeleted = 1 where phone =";
    }


    /**
     * The outer check skips the lock once the instance exists. The inner check stops a thread that
     * was waiting on the lock from building a second helper. Only the first caller's context is
     * used, and later contexts are ignored.
     */
    public static DBHelper getInstance(Context context) {
        if (mInstance == null) {
            synchronized (DBHelper.class) {
                if (mInstance == null) {
                    // The application context keeps this long-lived instance from holding the
                    // caller's Activity or Service.
                    mInstance = new DBHelper(context.getApplicationContext());
                }

            }
        }
        return mInstance;
    }

    // number of blockTable rows for the phone
    private int getBlockNumberExist(String phone) {
        // String.valueOf on a null phone yields the text "null" rather than throwing, so a null
        // argument counts rows whose phone is literally "null".
        Cursor cursor = getReadableDatabase().rawQuery("select count(*) from blockTable where phone= ?",
                new String[]{String.valueOf(phone)});
        // getCount is the number of cursor rows, not the number of matches. count(*) always
        // returns one row, so the match count is read from column 0 and is 0 when nothing matches.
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
        // Returns the number of rows with this pending_uid, not a flag, so duplicates give a value
        // above 1.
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
     * Returns the cursor still open, and the caller owns it and must close it. uid is bound as an
     * argument, while type is appended as a number, for example "type =2".
     */
    private Cursor getPhotoLoadFromUid(String uid, int type) {
        return getReadableDatabase()
                .rawQuery("select * from photoDownload where uid = ? and type =" + type,
                        new String[]{String.valueOf(uid)});
    }

    // number of request_table rows for the uid
    private int getRequestTable(String requestUid) {
        // Same pattern as getPending. The result is 0 when the uid is absent.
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
        // localContactId is bound as text, so the comparison uses the column's affinity rather
        // than Java equality.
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
     * Returns "" when no row has this id. If several rows match, only the first cursor row is
     * read. A NULL display name comes back as null, not "".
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
     * Returns "" when the uid is absent. A NULL user_name yields null, so callers cannot treat the
     * result as always non-null.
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
     * Changes block, isSpam and spamOwn on every row with this phone and leaves spamCount as it
     * is. No row is inserted when the phone is absent, and the updated-row count from db.update is
     * dropped, so the caller cannot tell whether anything changed.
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
     * Like the four-argument overload, but also writes spamCount. Note that spamCount sits second
     * here, before isSpam and spamOwn. An int passed for spamCount widens to long.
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
     * Writes only the block flag. Rows that do not exist are not created.
     */
    private void updateBlockPhone(String phone, int block) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(BLOCK_BLOCK, Integer.valueOf(block));
        db.update("blockTable", values, "phone=?", new String[]{phone});
    }

    /**
     * The int id is turned into a string so it can be bound as a selection argument. Every
     * user_details row sharing this local contact id gets the same display name.
     */
    private void updateDisplayNameBylocalContactId(int localContactId, String displayName) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(USER_DETAILS_LOCALDISPLAYNAME, displayName);
        db.update("user_details", values, "localcontactid = ?", new String[]{String.valueOf(localContactId)});
    }

    /**
     * Writes the msgTime column of the latest_enquiry_table rows matched by enquiryId. Nothing is
     * written when no row matches.
     */
    private void updateEnquiryMsgId(long enquiryId, long msgTime) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(MSGTIME, Long.valueOf(msgTime));
        db.update("latest_enquiry_table", values, "enquiryId=?", new String[]{String.valueOf(enquiryId)});
    }

    /**
     * Replaces spamCount with the given value rather than adding to it. The other block columns
     * are untouched.
     */
    private void updateSpamCountPhone(String phone, long spamCount) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(BLOCK_SPAMCOUNT, Long.valueOf(spamCount));
        db.update("blockTable", values, "phone=?", new String[]{phone});
    }

}
