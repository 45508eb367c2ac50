package database;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import utils.ApplicationLoader;

/**
 * Query helpers over the app's local SQLite tables. Methods that return a Cursor pass it to the
 * caller, who must close it. Methods that return an int, String or boolean close their own cursor
 * before returning.
 */
public class DBHelper extends SQLiteOpenHelper {

    public Cursor getMemberJoin(String gid) {
        // The LEFT OUTER JOIN keeps every member of the group. Members with no settingTable row
        // for that gid and uid still appear, with null setting columns.
        return this.getReadableDatabase().rawQuery("select mt.member_uid,st.setting_driving,st.setting_battery,st.setting_speed,st.setting_emergency from memberTable mt LEFT OUTER JOIN settingTable st ON mt.member_group_gid = st.setting_gid and mt.member_uid = st.setting_uid where mt.member_group_gid = ?", new String[]{String.valueOf(gid)});
    }


    public Cursor getMemberWithJoin(String gid) {
        // This is an inner join, so members with no JmemberTable row are left out of the result.
        return this.getReadableDatabase().rawQuery("select mt.member_uid,mt.member_group_gid,jmt.Jmember_latitude,jmt.Jmember_longitude,jmt.Jmember_name,jmt.Jmember_batteryLevel,jmt.Jmember_batteryState,jmt.Jmember_locationName,jmt.Jmember_circleOn,jmt.Jmember_movingType,jmt.Jmember_journeyOff,jmt.Jmember_locationPermission,jmt.Jmember_locationPermission,jmt.Jmember_locUpdateTime,jmt.Jmember_journeyData from memberTable mt,JmemberTable jmt ON mt.member_uid = jmt.Jmember_uid where mt.member_group_gid = ?", new String[]{String.valueOf(gid)});
    }


    /**
     * Resolves a display name in three steps. First the local user_details name when the phone row
     * links to an id > 0. Next the trimmed server first and last name. Last the user_table name.
     * Returns "" when no user_phone row has this uid.
     */
    public String getName(String userId) {
        String name = "";
        Cursor cur = this.getReadableDatabase().rawQuery("select * from user_phone where uidserver = ?", new String[]{String.valueOf(userId)});
        if (cur.getCount() > 0) {
            cur.moveToFirst();
            String server_first = cur.getString(cur.getColumnIndex("server_firstname"));
            String server_last = cur.getString(cur.getColumnIndex("server_lastname"));
            int id = cur.getInt(cur.getColumnIndex("id"));
            // The cursor is closed here, before getUserName and getUserTableName open their own
            // queries.
            cur.close();

            if (id > 0) {
                name = getUserName(id);
            }
            if (name == null || name.isEmpty()) {
                // Both parts are trimmed and then the joined text is trimmed. First "Ann " with
                // last "" gives "Ann  ", which becomes "Ann". Two empty parts give " ", which
                // becomes "", and that falls through to the user table.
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

    public Cursor getPercentOfBusiLocation() {
        // Only locations of businesses with p_id 1 whose bl_complete_value is still below 100.
        return this.getReadableDatabase().rawQuery("select bl.bl_id,bl.b_id from business_table b, business_locations bl where b.b_id = bl.b_id and b.p_id = 1 and bl.bl_complete_value < 100", null);
    }

    public Cursor getPhoneDataByUid(String uid) {
        return this.getReadableDatabase().rawQuery("select * from user_phone where uidserver = ?", new String[]{String.valueOf(uid)});
    }

    public Cursor getPhoneDetailByUid(String uid) {
        return this.getReadableDatabase().rawQuery("select * from user_phone where uidserver = ?", new String[]{String.valueOf(uid)});
    }

    public Cursor getPhoneDetailMaxId() {
        // MAX over an empty table still returns one row, with phone_id NULL.
        return this.getReadableDatabase().rawQuery("select MAX(phone_id) as phone_id from user_phone", null);
    }

    public Cursor getPhoneDetailsByPhone(String phone) {
        return this.getReadableDatabase().rawQuery("select * from user_phone where phone = ?", new String[]{String.valueOf(phone)});
    }

    /**
     * Returns the phone_id of the first matching row when several share the number, and 0 when
     * none match.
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
     * Same lookup as getName, but keyed by phone and with no user_table fallback. It can return ""
     * even when a row exists.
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

    public Cursor getPhotoLoad(int status) {
        return this.getWritableDatabase().rawQuery("select * from photoDownload where  type =" + status, null);
    }

    public int getPlaceAvailable(int placeId) {
        int idCount = 0;
        // count(*) always yields exactly one row, so the getCount check always passes. No match
        // gives 0.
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

    public Cursor getReminder(String gid, String uid) {
        // Reminders owned by uid, highest reminder_id first.
        return this.getReadableDatabase().rawQuery("select * from reminder_table where reminder_gid = ? and reminder_uid = ? ORDER BY reminder_id desc", new String[]{String.valueOf(gid), String.valueOf(uid)});
    }

    public Cursor getReminderById(String gid, long reminderID) {
        return this.getReadableDatabase().rawQuery("select * from reminder_table where reminder_gid = ? and reminder_id=" + reminderID, new String[]{String.valueOf(gid)});
    }

    public Cursor getReminderForYou(String gid, String uid) {
        // Reminders in the group owned by anyone except uid. It uses the same ordering as
        // getReminder.
        return this.getReadableDatabase().rawQuery("select * from reminder_table where reminder_gid = ? and reminder_uid != ? ORDER BY reminder_id desc", new String[]{String.valueOf(gid), String.valueOf(uid)});
    }

    public Cursor getReminderMemberById(String gid, long reminderMemberID) {
        return this.getReadableDatabase().rawQuery("select * from reminder_member_table where reminder_member_gid = ? and reminder_member_id=" + reminderMemberID, new String[]{String.valueOf(gid)});
    }

    public Cursor getReminderWithUid(String uid) {
        // Reminders in every group not owned by uid, limited to rows with reminder_active 0.
        return this.getReadableDatabase().rawQuery("select * from reminder_table where reminder_uid != ? and reminder_active = 0", new String[]{String.valueOf(uid)});
    }

    /**
     * True when at least one search_table row has this type and business id.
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

    /**
     * True when at least one row has this type and phone id.
     */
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



    /**
     * True when at least one row has this type and server uid.
     */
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

    public Cursor getSelectSubCat(String id) {
        String[] ids = splitIdList(id);
        // The ids array is both the placeholder count and the bind arguments, so the two always
        // match. Empty input gives "IN ()", which SQLite accepts and which matches no rows.
        return this.getReadableDatabase().rawQuery("select * from select_sub_table where bidLocalId IN (" + placeholders(ids.length) + ")", ids);
    }

    /**
     * Splits a comma list into trimmed ids for binding. Null or blank input gives an empty array.
     * For example, " 4, 7 ,9" gives ["4","7","9"]. Java's split drops trailing empty strings, so
     * "4,7," gives ["4","7"]. An inner gap such as "4,,7" keeps "" as an id.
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
     * Builds one "?" per bound id, comma separated. For example, 3 gives "?,?,?". The count must
     * equal the length of the array passed as bind args, or the query fails on a bind count
     * mismatch.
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

    public Cursor getSentRequestUser() {
        // Only users whose user_private value is 2.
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

    public int getSettingEmergency() {
        int emergencyCount = 0;
        // Counts emergency-enabled settings across all groups and users, not per group.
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

    public Cursor getSpclHoursByLids(String str) {
        String[] ids = splitIdList(str);
        // Rows with day_type = 0 are special days, ordered by date. getWorkingHoursByLids reads
        // the other rows.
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

    public Cursor getUserByPhone() {
        // Joins each user's details to their phones, skips user id 1, and sorts by local display
        // name. A user with several phones appears once per phone.
        return this.getReadableDatabase().rawQuery("select * from user_details u, user_phone p where u.id = p.id and u.id != 1 order by u.localdisplayname", null);
    }

    public Cursor getUserData() {
        return this.getReadableDatabase().rawQuery("select * from user_table", null);
    }

    /**
     * Returns 0 when no user_details row has this local contact id. With duplicates, it returns
     * the first row's id.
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
        // Returns one row even when user_details is empty, with id NULL.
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

    public Cursor getUserDisplayNameById(int id) {
        // The id is written inside quotes, so it is compared as text.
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

    public Cursor getWorkingHoursByLids(String str) {
        String[] ids = splitIdList(str);
        // Rows with day_type other than 0 are regular days, ordered by day_type. Rows with 0 are
        // left to getSpclHoursByLids.
        return this.getReadableDatabase().rawQuery("select * from business_hours where bl_id IN (" + placeholders(ids.length) + ") AND day_type != 0 ORDER BY day_type ASC", ids);
    }

    public int gettReminderMemberAvailable(String gid, String uid, long reminderMemberTime) {
        int idCount = 0;
        // The third argument is compared against reminder_member_id.
        Cursor cur = this.getReadableDatabase().rawQuery("select count(*) from reminder_member_table where reminder_member_gid = ? and reminder_member_uid = ? and reminder_member_id=" + reminderMemberTime, new String[]{String.valueOf(gid), String.valueOf(uid)});
        if (cur.getCount() > 0) {
            cur.moveToFirst();
            idCount = cur.getInt(0);
        }
        cur.close();
        return idCount;
    }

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

        // The counter advances once per call and starts from 1 when unset, so the first call
        // stores 2. It is read from the passed preferences but written through
        // ApplicationLoader.editSharedInt.
        int lastBusinessId = preferences.getInt("lastBusinessId", 1);
        ApplicationLoader.editSharedInt("lastBusinessId", lastBusinessId + 1);
    }
    public void insertAdmin(String uid, String gid) {
        // Inserts only when no row exists for this gid and uid, so repeated calls leave a single
        // admin row.
        if (getAdminAvailable(gid, uid) == 0) {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues value = new ContentValues();
            value.put("admin_uid", uid);
            value.put("admin_group_gid", gid);

            db.insert("adminTable", null, value);
        }


    }

    public void insertAlert(String gid, int id, String uid, int arrive, int leave) {
        // Deduplicated on gid, uid and alert id. A later call with different arrive and leave
        // values does not change an existing row.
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
        // This upsert is keyed by phone. The insert path sets only phone and block, so the other
        // blockTable columns keep their table defaults.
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

    public void insertAndUpdateSpamAndBlock(String blockPhone, int status, int isSpam, int spamOwn) {

        // Same upsert by phone, also writing the spam flags. spamCount is untouched on the insert
        // path.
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
        // Upsert by phone that writes only spamCount. The block and spam flags keep their defaults
        // on insert.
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

    public void insertAndUpdateSpamAndBlock(String blockPhone, int status, long spamCount, int isSpam, int spamOwn) {

        // Upsert by phone that writes block, count and both spam flags together.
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

    public void insertBusinessEmailTable(int bwId, int blId, int bId, String website, String websiteType, int verified, SharedPreferences preferences) {
        // Nothing is written when either id is 0 or the website is null or empty.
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

            // Sits inside the guard, so the counter moves only on calls that reach the insert. The
            // first call stores 2.
            int lastBusinessWebsiteId = preferences.getInt("lastBusinessWebsiteId", 1);
            ApplicationLoader.editSharedInt("lastBusinessWebsiteId", lastBusinessWebsiteId + 1);

        }
    }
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
     * isSpecial is stored as day_type. A value of 0 files the row under the special-day query and
     * any other value under working hours.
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
}
