package database;

import DataTypes.FetchUserData;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import velveVik.ContactsLoaderDB;

/**
 * Owns the local SQLite schema and the write helpers for it. Every update helper changes only rows
 * that already match its where clause; if nothing matches, no row is inserted and no error is
 * raised.
 */
public class DBHelper extends SQLiteOpenHelper {

    /**
     * Runs only when the database file does not exist yet. Existing installs keep their schema,
     * since onUpgrade leaves tables untouched.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table user_details(id integer, localdisplayname text, localcontactid text, contactcolor text)");
        db.execSQL("create table pending_table(pending_uid text)");
        db.execSQL("create index idx_user_detail_id on user_details (id)");
        db.execSQL("create table photoDownload(id integer, uid text, type integer)");
        // block, spamCount, isSpam and spamOwn all start at 0 unless an insert sets them.
        db.execSQL("create table blockTable(name text, phone text, block integer default 0,  spamCount bigint default 0, isSpam integer default 0, spamOwn integer default 0)");
        db.execSQL("create table feature_table(fea_id integer, fea_name text, localcontactid text)");
        db.execSQL("create index idx_feature_table_id on feature_table (fea_id)");
        // log_local_id is an integer primary key, so SQLite assigns it as the rowid when it is
        // left out of an insert.
        db.execSQL("create table logs_table(log_local_id integer primary key, l_phone_id integer, l_datetime bigint, l_type text, l_geoloc text, l_duration text,isBlock integer)");
        // phone is unique, so inserting a second row with the same phone fails and
        // SQLiteDatabase.insert returns -1 instead of adding it.
        db.execSQL("create table user_phone(phone_id integer primary key, id integer, phone text unique, phonetype text, uidserver text, appidserver text, isdeleted integer, server_firstname text, server_lastname text,email text, email_verified integer, phone_provider text,phone_area text)");
        db.execSQL("create index idx_user_phone on user_phone (phone_id)");
        db.execSQL("create table photo_details(photo_uid text , lowresavatar text, highresavatar text)");


        db.execSQL("create table category_table(c_id integer primary key, c_name text, c_searchCount integer, c_status integer)");
        db.execSQL("create table subCategory_table(sc_id integer primary key, c_id integer, sc_name text, sc_searchCount integer, sc_status integer)");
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
        // The composite key rejects a repeated (bidLocalId, catSubId) pair.
        db.execSQL("create table select_sub_table(bidLocalId integer, catSubId integer, primary key(bidLocalId,catSubId))");

        // table for Group Feature
        db.execSQL("create table placesTable(placeName text, placeLatitude real, placeLongitude real,placeLowRes text, placeHighRes text, placeZoneRadius integer, placeId integer,placeGid text, place_photo_id integer,placeAddress text,place_uid text)");
        // group_speed starts at 100 when an insert leaves it out; updateGroupSpeed overwrites it.
        db.execSQL("create table groupTable(group_name text, group_desc text, group_gid text, group_uid text,group_code text, group_time bigint, group_place_time bigint,group_speed bigint default 100)");
        db.execSQL("create table memberTable(member_uid text, member_group_gid text)");
        db.execSQL("create table adminTable(admin_uid text, admin_group_gid text)");
        db.execSQL("create table alertTable(alert_gid text, alert_id integer, alert_uid text,alert_arrive integer, alert_leave integer)");
        // Driving and battery settings default to on (1), speed and emergency to off (0), for any
        // insert that omits them.
        db.execSQL("create table settingTable(setting_gid text, setting_uid text,setting_driving integer default 1, setting_battery integer default 1, setting_speed integer default 0, setting_emergency integer default 0)");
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
        // Check-then-insert keeps one row per user_uid only while calls are not interleaved;
        // nothing in the schema enforces uniqueness of user_uid.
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
        // The in-memory cache is refreshed on both the insert and update paths, so readers of
        // userDataMap see the new values without querying the table.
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
            fetchUserData.setUserLongitude(user_last_lon);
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
            fetchUserData.setUserLongitude(user_last_lon);
            fetchUserData.setUserBio(user_bio);
            fetchUserData.setUserGender(user_gender);
            fetchUserData.setUserTracking(user_tracking);
            fetchUserData.setUserUpdatedTime(user_updated_time);

            // A uid first seen here is added to the shared map, so later calls take the update
            // branch above.
            ContactsLoaderDB.userDataMap.put(user_uid, fetchUserData);
        }
    }



    public void insertandUpdateLatestEnquiry(long enquiryId,long msgTime)
    {
        // Keeps a single latest_enquiry_table row per enquiryId; a repeat call only moves msgTime.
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

    /**
     * An empty or null localcontactid always inserts a new row, so such contacts can appear
     * several times. A known localcontactid only renames the row that matches both id and
     * localcontactid and returns false. An unknown one inserts and returns true.
     */
    public boolean insertuser_detailstable_data(int id,String localdisplayname,String localcontactid,String color) {
        SQLiteDatabase db;
        ContentValues cv;
        if(localcontactid==null || localcontactid.isEmpty()) {
            db = this.getWritableDatabase();
            cv = new ContentValues();

        }
        else if(getUserLocalId(localcontactid)!=0)
        {
            db=this.getWritableDatabase();
            ContentValues cv1=new ContentValues();
            cv1.put("localdisplayname",localdisplayname);
            // If the stored row has the same localcontactid under another id, nothing is renamed,
            // yet the method still returns false.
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
        // All three keys must match; the same alert_id under another group or user is not changed.
        db.update("alertTable", cv, "alert_gid = ? and alert_id = ? and alert_uid = ?",
                new String[]{alertGid, String.valueOf(alertId), alertUid});
    }

    /**
     * Changes one member's setting within one group; other groups of the same user keep their own
     * value.
     */
    public void updateBattery(String settingGid, String settingUid, int battery) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("setting_battery", battery);
        db.update("settingTable", cv, "setting_gid = ? and setting_uid = ?", new String[]{settingGid, settingUid});
    }

    /**
     * Renames every blocked entry with this phone, not just one.
     */
    public void updateBlockName(String phone, String name) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("name", name);
        db.update("blockTable", cv, "phone=?", new String[]{phone});
    }

    public void updateBusinessAddrs(int blId, int bId, String address, String city, String state, String pincode,
                                    String latitude, String longitude, String website, String country) {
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
        // Location rows are addressed by local bl_id together with b_id, so a bl_id belonging to a
        // different business is not changed.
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
        // Matched by local b_id. b_server_id, ratings and timestamps other than b_edited_datetime
        // stay as they were.
        db.update("business_table", cv, "b_id = ?", new String[]{String.valueOf(bId)});
    }

    public void updateBusinessImage(String serverId, String imagePath) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("b_image_path", imagePath);
        // Matched by server id, unlike updateBusinessDetails; no row changes for a business not
        // yet synced.
        db.update("business_table", cv, "b_server_id = ?", new String[]{serverId});
    }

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
        // Rows are matched by bl_server_id, which is written back unchanged; bl_id and b_id are
        // never touched, so local links to the business stay intact.
        db.update("business_locations", cv, "bl_server_id = ?", new String[]{serverId});
    }

    public void updateBusinessPhotosTableHigh(int blId, int bId, String photoMd, String highAvatar) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("high_avatar", highAvatar);
        // The photo is found by photo_md together with bl_id and b_id, so the same photo_md under
        // another location stays untouched.
        db.update("business_photos", cv, "photo_md = ? AND bl_id = ? AND b_id = ?",
                new String[]{photoMd, String.valueOf(blId), String.valueOf(bId)});
    }

    /**
     * A new low-res avatar blanks the high-res one, so updateBusinessPhotosTableHigh must run
     * after this call, never before, or its value is lost.
     */
    public void updateBusinessPhotosTableLow(int blId, int bId, String photoMd, String lowAvatar) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("low_avatar", lowAvatar);
        cv.put("high_avatar", "");
        db.update("business_photos", cv, "photo_md = ? AND bl_id = ? AND b_id = ?",
                new String[]{photoMd, String.valueOf(blId), String.valueOf(bId)});
    }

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
        // Matched by server id, not local b_id. A business with no server id yet (null) matches
        // nothing here, because "= NULL" is never true in SQL.
        db.update("business_table", cv, "b_server_id=?", new String[]{serverId});
    }

    public void updateBusinessTableImgTime(String serverId, long updatedImgTime) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("b_updated_img_time", updatedImgTime);
        db.update("business_table", cv, "b_server_id=?", new String[]{serverId});
    }

    public void updateBussEmailVerified(String website, int verified) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("bw_verified", verified);
        db.update("business_website", cv,
                "bw_website=? and b_id IN (select b_id from business_table where p_id = 1)", new String[]{website});
    }

    /**
     * Changes only the status of one feature on one location; if that feature has no row yet,
     * nothing is added.
     */
    public void updateBussFeatureAsBussId(int blId, int bId, int feature, int featureStatus) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("bf_status", featureStatus);
        db.update("business_features", cv, "bl_id = ? AND b_id = ? AND bf = ?",
                new String[]{String.valueOf(blId), String.valueOf(bId), String.valueOf(feature)});
    }

    public void updateBussPhoneVerified(String phone, int verified) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("bp_verified", verified);
        // Same p_id = 1 restriction as the website flag: matching phones of other businesses are
        // left as they are.
        db.update("business_phone", cv,
                "bp_phone=? and b_id IN (select b_id from business_table where p_id = 1)", new String[]{phone});
    }

    /**
     * Closes every row with this enquiry id, whatever business or location it belongs to.
     */
    public void updateCloseEnquiry(long enquiryId, int close) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("enqui_close", close);
        db.update("enquiry_table", cv, "enqui_enquiryId=?", new String[]{String.valueOf(enquiryId)});
    }

    /**
     * Narrower form: business id, location id and enquiry id must all match.
     */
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

    /**
     * group_place_time and group_time are separate columns; each update touches only its own.
     */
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
     * Soft delete: the row stays and only b_isDeleted becomes 1, so readers must filter on it.
     * Locations, phones and photos of the business are not marked.
     */
    public void updateIsDeletedBusiness(int bId) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("b_isDeleted", 1);
        db.update("business_table", cv, "b_id = ?", new String[]{String.valueOf(bId)});
    }


}
