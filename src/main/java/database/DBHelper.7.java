package database;

import DataTypes.FetchUserData;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import velveVik.Contact;
import velveVik.ContactsLoaderDB;
import velveVik.Phone;
import velveVik.UserDetails;
import java.util.HashMap;
import java.util.Map;

import utils.ApplicationLoader;
import utils.ConstantProvider;

/**
 * SQLiteOpenHelper holding the app's per-table update helpers. Each method writes through
 * getWritableDatabase, which the helper caches, so repeated calls reuse one connection. Methods on
 * user_table also mirror the change into ContactsLoaderDB.userDataMap.
 */
public class DBHelper extends SQLiteOpenHelper {

    public void updateIsDeletedByPhone(String phone) {
        String mCountQuery = "update user_phone set isdeleted = 1 where phone = ?";
        // rawQuery only prepares the UPDATE; moveToFirst steps the cursor so the statement
        // actually runs, and without it no row changes. A null phone becomes the text "null"
        // through String.valueOf and matches only that literal. Every user_phone row with this
        // number is flagged, whatever user it belongs to.
        Cursor cCount = this.getWritableDatabase().rawQuery(mCountQuery, new String[]{String.valueOf(phone)});
        cCount.moveToFirst();
        cCount.close();
    }


    public void updateIsDeletedLocation(int id, int b_id) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("bl_isDeleted", 1);
        // A soft delete: the row stays and is flagged through bl_isDeleted. Both ids must match,
        // so a location id under another business is left alone.
        db.update("business_locations", values, "bl_id = ? AND b_id = ?",
                new String[]{String.valueOf(id), String.valueOf(b_id)});

    }


    public void updateIsDeletedPhone(String localId) {
        String mCountQuery = "update user_phone set isdeleted = 1 where id IN (select id from user_details where localcontactid = ?)";
        // The statement runs only when moveToFirst steps the cursor. It soft-deletes the phones of
        // every user_details row linked to this local contact id, so one call can flag several
        // phones.
        Cursor cCount = this.getWritableDatabase().rawQuery(mCountQuery, new String[]{String.valueOf(localId)});
        cCount.moveToFirst();
        cCount.close();
    }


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

    public void updateJourneyJsonObject(int id, String jsonString, float distance, long lJourneyId, int iTravalType) {
        // updating row
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("journey_object", jsonString);
        values.put("journey_distance", distance);
        values.put("journey_id", lJourneyId);
        values.put("travel_type", iTravalType);

        // Keyed by local_id. journey_id is overwritten too, so this call can attach a locally
        // queued row to a server journey id.
        db.update("send_journey_data_table", values, " local_id= ?",
                new String[]{String.valueOf(id)});
    }

    public void updateJourneyJsonObject(int id, String lastIndex, int check) {
        // updating row
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("journey_object", lastIndex);
        values.put("journey_flag", check);

        db.update("send_journey_data_table", values, " local_id= ?",
                new String[]{String.valueOf(id)});
    }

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

    public void updateJourneyTravelType(long journeyId, int travelavailable) {
        // updating row
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put("travel_type", travelavailable);


        // Keyed by journey_id, not local_id, so every queued row of that journey gets the new
        // travel type.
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

    public void updateNamePhone(int phoneId, String server_f_name, String server_l_name, String uidServer) {
        // updating row
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        // Null server names are stored as "", so later reads of these two columns never get null
        // from this path. uidServer is written as given.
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

    public void updatePhoneDetailsByPhoneId(int phoneId, String server_f_name, String server_l_name, String uidServer, String email, boolean emailVerified) {
        // updating row
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("server_firstname", server_f_name == null ? "" : server_f_name);
        values.put("server_lastname", server_l_name == null ? "" : server_l_name);
        values.put("uidserver", uidServer);
        // The boolean is stored through ContentValues, which SQLite keeps as 1 or 0.
        values.put("email_verified", emailVerified);
        values.put("email", email);

        // updating row
        db.update("user_phone", values, "phone_id = ?",
                new String[]{String.valueOf(phoneId)});

    }

    public void updatePhoneFirstName(String phone, String first_name) {
        // updating row
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("server_firstname", first_name);

        // updating row
        db.update("user_phone", values, "phone=?",
                new String[]{phone});
    }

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
     * Overwrites the phone number itself as well as the server fields, keyed by phone_id.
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


    public void updateReminderMemberOn(String gid, String uid, long reminder_id, int isOn) {
        // updating row
        String whereClause = "reminder_member_gid = ? and reminder_member_uid = ? and reminder_member_id= " + reminder_id;
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put("reminder_member_on", isOn);

        db.update("reminder_member_table", values, whereClause, new String[]{gid, uid});
    }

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
        String mCountQuery = "update user_details set localdisplayname = ? where id = ?";
        // The UPDATE runs only when moveToFirst steps the cursor. A null displayName is stored as
        // the text "null", not as SQL NULL.
        Cursor cCount = this.getWritableDatabase().rawQuery(mCountQuery,
                new String[]{String.valueOf(displayName), String.valueOf(id)});
        cCount.moveToFirst();
        cCount.close();
    }

    public void updateUserDetailIsDeleted(int id) {
        // updating row
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        // Unlinks the user from the device contact by blanking the link columns instead of
        // deleting the row. The user_details id stays valid for user_phone rows that point to it.
        values.put("localcontactid", "");
        values.put("localdisplayname", "");

        // updating row
        db.update("user_details", values, "id = ?",
                new String[]{String.valueOf(id)});

    }

    public void updateUserNameAndLocalId(int id, String displayName, String localId) {
        // updating row
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        // Relinks the user_details row to a device contact and its name in one write, so the two
        // columns always change together.
        values.put("localdisplayname", displayName);
        values.put("localcontactid", localId);


        // updating row
        db.update("user_details", values, "id = ?",
                new String[]{String.valueOf(id)});
    }

    public void updateUserPhoneTypeAndIsDel(int phoneId, String phoneType, int isDeleted) {
        // updating row
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("phonetype", phoneType);
        // Type and deleted flag are set together, so a phone can be restored and retyped in one
        // write.
        values.put("isdeleted", isDeleted);

        // updating row
        db.update("user_phone", values, "phone_id = ?",
                new String[]{String.valueOf(phoneId)});
    }


    public void updateUserPhoto(String uid, String lowResAvatar) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        // Only the low-resolution avatar is written. Other photo_details columns keep their
        // values.
        values.put("lowresavatar", lowResAvatar);


        // updating row
        db.update("photo_details", values, "photo_uid = ?",
                new String[]{uid});
    }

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
            data.setUserLongitude(user_last_lon);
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
            data.setUserLongitude(user_last_lon);
            data.setUserBio(user_bio);
            data.setUserGender(user_gender);

            ContactsLoaderDB.userDataMap.put(uid, data);
        }
    }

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
        // Looks up the stored user for this device contact. Only an existing match is handled:
        // when count is 0, nothing is inserted or queued.
        String mCountQuery = "select * from user_details where localcontactid='" + contact.getId() + "'";
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(mCountQuery, null);
        int count = cursor.getCount();
        // Mode 0 is Context.MODE_PRIVATE. "TrackerConfiq" holds the phone id counter read below.
        SharedPreferences sharedPreferences = ApplicationLoader.applicationContext.getSharedPreferences("TrackerConfiq",
                0);

        // One or more rows means the contact is already known. Only the first row's id is used for
        // the phone lookup and the inserts.
        if (count > 0) {
            // Update
            cursor.moveToFirst();
            // The display name is refreshed before the phones are compared, so it is written even
            // when no new number is found.
            updateDisplayNameBylocalContactId(contact.getId(), contact.getDisplayName());
            SQLiteDatabase db1 = this.getReadableDatabase();
            int userId = cursor.getInt(cursor.getColumnIndex("id"));
            cursor.close();

            UserDetails temp = new UserDetails();
            temp.setDisplayName(contact.getDisplayName());
            temp.setLocalContactId(String.valueOf(contact.getId()));
            temp.setId(userId);

            String mCountQuery1 = "select phone, phone_id from user_phone where id =" + userId + " and isdeleted = 0";

            Cursor cursor2 = db1.rawQuery(mCountQuery1, null);

            Map<String, Integer> userPhones = new HashMap<>();

            while (cursor2.moveToNext()) {
                userPhones.put(cursor2.getString(cursor2.getColumnIndex("phone")), cursor2.getInt(cursor2.getColumnIndex("phone_id")));
            }

            cursor2.close();

            int loopCount = 0;
            // loopCount advances for every number, including ones already stored, so phoneTypes
            // stays matched to phoneNums by position. For example, numbers [a, b, c] with types
            // [x, y] give c the type "".
            for (String ph : contact.phoneNums) {

                // userPhones holds only rows with isdeleted = 0, so a number that was soft-deleted
                // earlier is inserted again as a new row. The map is not updated after an insert,
                // so a number listed twice in the contact is inserted twice.
                if (!userPhones.containsKey(ph)) {
                    // Insert new phones' data
                    String pType = contact.phoneTypes.size() > loopCount ? contact.phoneTypes.get(loopCount) : "";

                    Phone tphone;
                    // Phone ids come from the "phoneCount" preference, not from SQLite. The
                    // counter is read before the insert and stored as phneid + 1 after it. For
                    // example, a count of 7 inserts phone_id 7 and leaves 8 for the next new
                    // number.
                    int phneid = sharedPreferences.getInt("phoneCount", 0);

                    insertPhoneTable(phneid, userId, ph, pType, "", "", 0, "", "", "", 0);

                    ApplicationLoader.editSharedInt("phoneCount", phneid + 1);

                    tphone = new Phone();

                    tphone.setPhoneType(pType);
                    tphone.setPhone(ph);
                    tphone.setId(String.valueOf(phneid));
                    tphone.setUserId(userId);


                    // temp.phones collects only the ids of numbers inserted in this call, not the
                    // ones already stored.
                    temp.phones.add(String.valueOf(phneid));

                    //Create phone object and save it temporary.

                    ConstantProvider.tempPhoneMap.put(String.valueOf(phneid), tphone);
                }
                loopCount++;
            }
            // The details are queued even when temp.phones is empty, i.e. when every number was
            // already stored.
            ConstantProvider.userDetailsList.add(temp);

        }

    }

}
