package database;

import DataTypes.FetchUserData;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import velveVik.ContactsLoaderDB;

import utils.ApplicationLoader;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * Inserts only when getGroupAvailable(groupGid) returns 0. A repeat call for the same gid
     * keeps the first row's name, code and times instead of updating them.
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
    /**
     * The lookup takes gid first and uid second, which is the reverse of this method's own
     * parameter order. The row is added only when that pair is not yet present.
     */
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
     * Any exception, including one from getWritableDatabase, goes to
     * ApplicationLoader.trackException and is swallowed. The -1 that insert returns for a rejected
     * row is also discarded, so callers cannot tell whether the row was stored.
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
    /**
     * Same as insertSearchData but also sets search_uid. Rows from insertSearchData omit that key,
     * so that column takes whatever default the schema gives it.
     */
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
     * One request row per uid. Later calls for an existing uid do not change its URL or image
     * flag. Exceptions from the lookup are also caught, so the caller is never told that nothing
     * was stored.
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
    /**
     * No duplicate check. Every call adds a row, even for an activity id that is already stored.
     */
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
     * No duplicate check on reminder_id. Calling this twice for one reminder stores two rows.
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
    /**
     * No duplicate check. Each call adds a check-in row, even with the same checkInId.
     */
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
        // The enquiry is added without checking enquiryId, so repeated calls store repeated rows.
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
     * Keyed on JuserId only. When a row already exists, nothing is written, so its location,
     * battery and update time stay at the values from the first insert.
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
     * Duplicates are detected by place_id alone. A second call with the same id is skipped even
     * when place_gid, name or coordinates differ, so a place id cannot be stored twice under
     * different groups.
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
    /**
     * Duplicates are checked on the gid, member uid and reminder id together. The same member can
     * therefore have one row per reminder in a group.
     */
    public void insertReminderMemberTable(String reminderGid,
                                          long reminderId,
                                          String reminderMemberUid,
                                          int on){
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
     * Each call appends a feature row. Calling it again with an existing featureId adds another
     * row unless the schema rejects it, and a rejection shows only as the discarded -1 from
     * insert.
     */
    public void insertFeatureTable(int featureId,String featureName){
        SQLiteDatabase writableDatabase = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("fea_id",featureId);
        contentValues.put("fea_name",featureName);
        writableDatabase.insert("feature_table",null,contentValues);

    }
    /**
     * Each call appends a category row with no existence check.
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
     * The parent category id is stored in c_id, the same column name used by category_table.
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
    /**
     * Each call adds a link row. The same business and sub-category pair can be stored more than
     * once.
     */
    public void insertSelectSubTable(int bidLocalId,int catSubId){

        SQLiteDatabase writableDatabase = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("bidLocalId",bidLocalId);
        contentValues.put("catSubId",catSubId);
        writableDatabase.insert("select_sub_table",null,contentValues);
    }
    /**
     * Country, state and city inserts swallow exceptions through ApplicationLoader.trackException
     * and perform no duplicate check.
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
     * No duplicate check on photo_uid. Each call adds a row with both avatar values.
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
     * The local id is read from the SharedPreferences passed in, incremented, and then written
     * back through ApplicationLoader.editSharedLong. The sequence only advances correctly when
     * both refer to the same preferences file. For example, a stored 41 gives this row local_id
     * 42, saves 42 and returns 42; with no stored key the first row gets 1.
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
        // The counter is saved whatever insert returned. SQLiteDatabase.insert reports a failed
        // row as -1 instead of throwing, so the id advances and is returned even when no row was
        // written.
        ApplicationLoader.editSharedLong("local_id", localId);
        return localId;
    }
    /**
     * One settings row per gid and uid pair. Later calls with different flags for an existing pair
     * are ignored.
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
        // Rows with a businessId or blId of 0 are dropped without any signal, and the location
        // counter is then left unchanged.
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

            // A missing key reads as 1, so the first stored value is 2. The counter moves on after
            // every insert attempt that passes the zero checks, whatever insert returned. bl_id
            // itself comes from the caller, not from this counter.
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
        // A phone row needs a non-zero businessId and blId and a non-null, non-empty bpPhone.
        // Anything else is skipped and the phone counter is not touched. bpCC, bpType and
        // bpProvider may be null.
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

            // Same counter rule as for business locations, with its own key: it starts from 1 when
            // absent and is bumped after each insert attempt that passes the checks above.
            int localId = sharedPreferences.getInt("lastBusinessPhoneId", 1);
            localId = localId + 1 ;
            ApplicationLoader.editSharedInt("lastBusinessPhoneId", localId);
        }

    }

    /**
     * The table row is written only when getUserTable(uidServer) returns 0, but the in-memory
     * entry in ContactsLoaderDB.userDataMap is refreshed on every call. So for a uid that already
     * has a row, the cache ends up holding the new values while user_table keeps the ones from the
     * first insert. userLastSeen goes into the table row only; it is never copied into the cached
     * FetchUserData.
     */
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

        // An existing cached FetchUserData is changed in place rather than replaced. Any code
        // already holding that reference sees the new values without looking it up again.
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
            fetchUserData.setUserLongitude(userLastLongitude);
            fetchUserData.setUserBio(userBio);
            fetchUserData.setUserGender(userGender);
            fetchUserData.setUserTracking(userTracking);
            fetchUserData.setUserUpdatedTime(userUpdatedTime);
        }
        else{
            // A new cache entry is created only when the uid has no key in the map yet, so each
            // uid maps to one object.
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
            fetchUserData.setUserLongitude(userLastLongitude);
            fetchUserData.setUserBio(userBio);
            fetchUserData.setUserGender(userGender);
            fetchUserData.setUserTracking(userTracking);
            fetchUserData.setUserUpdatedTime(userUpdatedTime);
            ContactsLoaderDB.userDataMap.put(uidServer, fetchUserData);
        }
    }
    /**
     * No duplicate check. Every call adds a business photo row, including for a photo already
     * stored.
     */
    public void insertBusinessPhotosTable(String uid, int blId, int businessId, String photosPath, String photosTempPath, String photosName, long photosSize, String photosExtention, String photosKey, String photosMd, int photosFeatured, int sendToServer, String lowResPath, String highResPath) {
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
    /**
     * One pending row per uid. A failure in the lookup or the insert is reported to
     * ApplicationLoader.trackException and otherwise ignored.
     */
    public void insertPending(String uid) {
        try{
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
    /**
     * Rows with a null or empty phone are skipped. Null first and last names are stored as empty
     * strings, so those two columns never receive null from here, while email may still be null.
     */
    public void insertPhoneTable(int phoneBusinessId, int localId, String userPhone, String userPhoneType, String userUidServer, String userAppIdServer, int userIsDeleted, String userFirstName, String userLastName, String userEmail, int userEmailVerified){
        try{
            if(userPhone != null && !userPhone.isEmpty()) {
                SQLiteDatabase writableDatabase = this.getWritableDatabase();
                ContentValues contentValues = new ContentValues();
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
    /**
     * At most one row per uid and type pair. The same uid can be queued once for each type.
     */
    public void insertPhotoDownload(String uid, int type){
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
        // The cursor is closed after both branches. The insert's exceptions are caught inside, so
        // a failed insert still reaches this close.
        cursor.close();
    }
}
