package database;

import DataTypes.FetchUserData;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import velveVik.ContactsLoaderDB;

import utils.ApplicationLoader;

/**
 * Every method opens its database through getWritableDatabase or getReadableDatabase on each call.
 * Methods that return a Cursor leave closing it to the caller.
 */
public class DBHelper extends SQLiteOpenHelper {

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
		// lastSeen is written only to the table; neither cache branch below copies it into the
		// FetchUserData object.
		values.put("user_lastSeen", lastSeen);
		values.put("user_private", isPrivate);
		values.put("user_last_lat", lastLat);
		values.put("user_last_lon", lastLon);
		values.put("user_bio", bio);
		values.put("user_gender", gender);
		values.put("user_tracking", tracking);
		values.put("user_updated_time", updatedTime);
		db.update("user_table", values, "user_uid=?", new String[]{uid});
		// An existing cache entry is changed in place, so any code already holding this
		// FetchUserData object sees the new values.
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
			data.setUserLongitude(lastLon);
			data.setUserBio(bio);
			data.setUserGender(gender);
			data.setUserTracking(tracking);
			data.setUserUpdatedTime(updatedTime);
			return;
		}
		// A new cache entry is made here even when db.update matched no row, because its returned
		// count is never checked.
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
		data.setUserLongitude(lastLon);
		data.setUserBio(bio);
		data.setUserGender(gender);
		data.setUserTracking(tracking);
		data.setUserUpdatedTime(updatedTime);
		ContactsLoaderDB.userDataMap.put(uid, data);
	}

	public boolean IsUserPhotoExist(String uid){
		String selectQuery = "select count(*) from photo_details where photo_uid = ?";
		// count(*) always yields one row, so the result is true exactly when photo_details holds
		// at least one row for uid.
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


	public int checkEnquiryId(String bid, String lid, long enquiry_id){
		int id=0;
		// enquiry_id is a long joined into the SQL as a number; only bid and lid are bound as
		// parameters.
		String selectQuery = "select * from enquiry_table where enqui_bid = ? and enqui_lid = ? and enqui_enquiryId =" + enquiry_id;
		Cursor curCount = this.getReadableDatabase().rawQuery(selectQuery, new String[]{String.valueOf(bid), String.valueOf(lid)});
		if(curCount.getCount()>0){
			curCount.moveToFirst();
			// This takes column 0 of the first matching row, or 0 when no row matches. Callers
			// therefore cannot tell a missing row from one whose first column is 0.
			id = curCount.getInt(0);
		}
		curCount.close();
		return id;
	}

	public boolean checkJourneySpeed(long journey_id) {
		// The result is true once any stored point of the journey has a non-zero speed. The cursor
		// is closed on every return path.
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

	public void deleteAdminMemberTable(String group_id, String user_id) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("adminTable", "admin_group_gid = ? and admin_uid = ?", new String[]{group_id, user_id});
	}

	public void deleteAdminMemberTableByAdmin(String group_id) {
		SQLiteDatabase db = this.getWritableDatabase();
		// This removes every admin row of the group, whichever user it belongs to.
		db.delete("adminTable", "admin_group_gid = ? ", new String[]{group_id});
	}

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

	public void deleteBusinessPhotosByBId(int b_id) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("business_photos", "b_id = ?", new String[] {String.valueOf(b_id)});
	}
	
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
	
	public void deleteEmlRow(int id) {
		// The id is matched against bw_id in business_website.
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
	
	public void deleteJourneyDataTable(long journey_id) {
		this.getWritableDatabase().delete("send_journey_data_table", "journey_id = ?", new String[] {String.valueOf(journey_id)});
	}
	/**
	 * This deletes the single row with this local_id, whatever journey it belongs to.
	 */
	public void deleteJourneyDataTableByRowId(int rowID) {
		this.getWritableDatabase().delete("send_journey_data_table", "local_id = ?", new String[]{String.valueOf(rowID)});
	}

	/**
	 * With two int arguments, Java picks this (long, int) overload over the (long, long) one. So
	 * deleteJourneyDataTableByRowId(5, 40) removes rows of journey 5 with local_id up to and
	 * including 40.
	 */
	public void deleteJourneyDataTableByRowId(long journey_id, int rowID) {
		this.getWritableDatabase().delete("send_journey_data_table", "journey_id = ? and local_id <=?", new String[]{String.valueOf(journey_id), String.valueOf(rowID)});
	}

	/**
	 * The argument order is the reverse of the overload above, and the bound is exclusive.
	 * deleteJourneyDataTableByRowId(40L, 5L) removes rows of journey 5 with local_id below 40,
	 * keeping row 40.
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

	public void deleteLogsIsBlock() {
		SQLiteDatabase db = this.getWritableDatabase();
		// Blocked log rows are the ones stored with isBlock equal to 1.
		db.delete("logs_table", "isBlock = ?", new String[]{String.valueOf(1)});
	}
	
	public void deleteMemberTable() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("memberTable", null, null);
	}

	public void deleteMemberTable(String groupGid, String uid) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("memberTable", "member_group_gid = ? and member_uid = ?", new String[]{groupGid, uid});
	}

	public void deleteMemberTableByAdmin(String gid) {
		SQLiteDatabase db = this.getWritableDatabase();
		// This removes every member row of the group.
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
	
	public void deletePhotoLoad(String uid, int type) {
		// type is joined into the where clause as a number, while uid is bound.
		this.getWritableDatabase().delete("photoDownload", "uid = ? and type= " + type, new String[]{uid});
	}
	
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
	public void deletePlaceGidWithPlaceIdAndUid(String p_place_gid, int p_placeId, String uid) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("placesTable", "placeGid = ? and placeId = ? and place_uid = ?", new String[]{p_place_gid, String.valueOf(p_placeId), uid});
	}
	public void deleteReminderById(long reminder_id) {
		SQLiteDatabase db = this.getWritableDatabase();
		// This deletes reminders with this id in every group; the overload below limits the delete
		// to one group.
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
	 * Rows with day_type 0 are the only ones removed here. deleteWrkHrsRowByBId removes the rest,
	 * so calling both clears the business's hours.
	 */
	public void deleteSpclWrkHrsRowByBId(int b_id) {
		this.getWritableDatabase().delete("business_hours", "b_id = ? AND day_type == 0", new String[] {String.valueOf(b_id)});
	}
	
	/**
	 * This is the same day_type 0 filter, limited to one location of the business.
	 */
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
	 * Unlike the ById variants, this has no day_type filter, so both kinds of hours rows for the
	 * location are removed.
	 */
	public void deleteWrkHrsRow(int l_id, int b_id) {
		this.getWritableDatabase().delete("business_hours", "bl_id = ? AND b_id = ?", new String[] {String.valueOf(l_id), String.valueOf(b_id)});
	}
	
	public void deleteWrkHrsRowByBId(int b_id) {
		// This removes every hours row except those with day_type 0, which are left for
		// deleteSpclWrkHrsRowByBId.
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
	 * BIdList is placed into the SQL text as it is, so it must be a ready comma-separated list of
	 * ids, such as "3,7,9".
	 */
	public Cursor getAddrssByBids(String BIdList) {
		SQLiteDatabase db = this.getReadableDatabase();
		String query = "select * from business_locations where b_id IN (" + BIdList + ")";
		return db.rawQuery(query, null);
	}

	public int getAdminAvailable(String group_id, String user_id) {
		int adminCount = 0;
        // The bound values follow the order of the placeholders, which is user first and then
        // group. This is the reverse of the method's parameter order.
        String query = "select count(*) from adminTable where admin_uid = ? and admin_group_gid = ?";
		Cursor cursor = this.getReadableDatabase().rawQuery(query, new String[]{String.valueOf(user_id), String.valueOf(group_id)});
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            adminCount = cursor.getInt(0);
        }
        cursor.close();
        // This returns the number of matching admin rows, so 0 means none. It is not limited to 1.
        return adminCount;
    }

	public Cursor getAlert(String group_id, int alert_id) {
		SQLiteDatabase db = this.getReadableDatabase();
		String query = "select * from alertTable where alert_gid = ? and alert_id = " + alert_id;
		return db.rawQuery(query, new String[]{String.valueOf(group_id)});
	}

	public int getAlertAvailable(String group_id, String user_id, int alert_id){
		int alertCount = 0;
		// alert_id is joined into the SQL, while group and user are bound in that order.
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
		// The subquery is scalar. If several undeleted businesses have p_id 1, SQLite uses the
		// first row it yields. If there are none, the result is NULL and no rows come back.
		String query = "select distinct catSubId from select_sub_table where bidLocalId = (select b_id from business_table where p_id = 1 and b_isDeleted = 0)";
		return db.rawQuery(query, null);
	}

	public Cursor getAllCountry() {
		SQLiteDatabase db = this.getReadableDatabase();
		// Countries are sorted by name.
		String query = "select * from country ORDER BY country_name";
		return db.rawQuery(query, null);
	}

	public Cursor getAllJourneyIds() {
		SQLiteDatabase db = this.getReadableDatabase();
		// Each journey with journey_flag 0 appears once, and the list is ordered by journey_time.
		String query = "select distinct(journey_id) from send_journey_data_table where journey_flag = 0 order by journey_time";
		return db.rawQuery(query, null);
	}

	public Cursor getAllLogData() {
		SQLiteDatabase db = this.getReadableDatabase();
		// Logs are sorted newest first by l_datetime.
		String query = "select * from logs_table ORDER BY l_datetime desc";
		return db.rawQuery(query, null);
	}
	
	public Cursor getAllSelfBusinesses() {
		SQLiteDatabase db = this.getReadableDatabase();
		String query = "select * from business_table";
		return db.rawQuery(query, null);
	}
	
	public Cursor getAllSelfBusinessesByName(String name, String countryCode) {
		SQLiteDatabase db = this.getReadableDatabase();
		String query = "select * from business_table where b_id IN ("
					 + "select distinct b_id from business_phone where bp_cc = ?" + ")"
					 + " and (upper(b_name) glob ? or upper(b_description) glob ?"
					 + " or s_id IN (select sc_id from subCategory_table where upper(sc_name) glob ?" + "))";
		// Both sides are upper-cased, so the glob prefix match ignores case. For example, "caf"
		// becomes "CAF*" and matches "Cafe Nord". Any *, ? or [ in name act as glob wildcards. A
		// business is returned only if it also has a business_phone row whose bp_cc equals
		// countryCode.
		return db.rawQuery(query, new String[] {countryCode, name.toUpperCase()+"*", name.toUpperCase()+"*", name.toUpperCase()+"*"});
	}
	
	public Cursor getAllSelfBusinessesFavarate() {
		SQLiteDatabase db = this.getReadableDatabase();
		// This returns only locations with bl_fav_self set to 1.
		String query = "select * from business_locations where bl_fav_self = 1";
		return db.rawQuery(query, null);
	}
	
	public Cursor getAllSelfBusinessesOwn() {
		SQLiteDatabase db = this.getReadableDatabase();
		// This returns only businesses with p_id equal to 1.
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

	public boolean getBlockNumber(String phone_number) {
		boolean ret = false;
		SQLiteDatabase db = this.getReadableDatabase();
		Context context = ApplicationLoader.applicationContext;
		SharedPreferences sharePre = context.getSharedPreferences("TrackerConfiq", Context.MODE_PRIVATE);
		String query = "select * from blockTable where phone = ?";
		Cursor cur = db.rawQuery(query, new String[]{String.valueOf(phone_number)});
		// Only the first row for this phone is checked; any other rows for the same number are
		// ignored.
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
		// This returns only contacts whose block flag is 1, not those marked only as spam.
		String query = "select * from blockTable where block = 1";
		return db.rawQuery(query, null);
	}

	public Cursor getBusLocId(int bl_id) {
		SQLiteDatabase db = this.getReadableDatabase();
		String query = "select * from business_locations where bl_id =" + bl_id;
		return db.rawQuery(query, null);
	}
	
	public int getBusLocIdBus(int b_id) {
		int busLocId = 0;
		SQLiteDatabase db = this.getReadableDatabase();
		String query = "select * from business_locations where b_id =" + b_id;
		Cursor cursor = db.rawQuery(query, null);
		if(cursor.getCount() >0){
			cursor.moveToFirst();
			// Column 0 of the first location row found is returned. No ORDER BY is given, so with
			// several locations the chosen row is not fixed. The result is 0 when the business has
			// no location.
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
	
	public String getBusinessesByBusiLocationServerId(int bl_Id) {
		SQLiteDatabase db = this.getReadableDatabase();
		String selectQuery ="select * from business_locations where bl_id =" + bl_Id;
		Cursor cursor = db.rawQuery(selectQuery, null);
		// An empty string is returned when no row has this bl_id.
		String res = "";
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			res = cursor.getString(cursor.getColumnIndex("bl_server_id"));
		}
		cursor.close();
		return res;
	}
	
	public String getBusinessesByBusiServerId(int b_id) {
		SQLiteDatabase db = this.getReadableDatabase();
		
		String selectQuery ="select * from business_table where b_id =" + b_id;
		Cursor cursor = db.rawQuery(selectQuery, null);
		// An empty string is returned when no business has this b_id.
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

}
