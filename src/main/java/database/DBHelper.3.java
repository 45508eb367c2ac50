package database;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONObject;

import utils.ApplicationLoader;

public class DBHelper extends SQLiteOpenHelper {

	/**
	 * Reports whether any business_table row has this server id; several matches still give true.
	 */
	public boolean getBusinessesByServer(String b_server_id) {
	    SQLiteDatabase db = this.getReadableDatabase();
        String sql = "select count(*) from business_table where b_server_id = ?";
	    // String.valueOf on a String turns null into the text "null", so a null id is bound as
	    // that text and never matches SQL NULL.
	    Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(b_server_id)});

        int count = 0;
        // count(*) without GROUP BY always yields exactly one row, so this branch always runs.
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
	 * Same as getBusinessesByServer, but only rows with p_id = 1 are counted.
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
	 * Returns only rows with p_id = 1 that are not marked deleted.
	 */
	public Cursor getBusinessesBySubCat(int subCat_id) {
		SQLiteDatabase db = this.getReadableDatabase();
		return db.rawQuery("select * from business_table where p_id = 1 and b_isDeleted = 0"
                + " and b_id = (select bidLocalId from select_sub_table where catSubId=" + subCat_id + ")", null);
	}

    public Cursor getBusinessesDataByServer(String b_server_id) {
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "select * from business_table where b_server_id = ?";
        return db.rawQuery(sql, new String[]{String.valueOf(b_server_id)});
    }

    /**
     * Returns b_id of the first matching row, or 0 when no row matches.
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

    public Cursor getBusinessesLocation(String b_server_id) {
        SQLiteDatabase db = this.getReadableDatabase();
        return db.rawQuery("select * from business_locations where bl_server_id = ?",
                new String[]{String.valueOf(b_server_id)});
    }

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
     * Returns bl_id of the first matching location, or 0 when none matches.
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

    /**
     * Returns "" when no business has this server id.
     */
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

    public Cursor getBussFeaturesByLids(String blIdArray) {
        SQLiteDatabase db = this.getReadableDatabase();
        // The placeholder count is taken from the same array that is bound, so the two always line
        // up.
        String[] ids = splitIdList(blIdArray);
        // The outer join keeps feature rows whose bf has no feature_table entry; those rows have a
        // null fea_name.
        return db.rawQuery("select bft.bf_id, bft.bl_id, bft.b_id, bft.bf, bft.bf_status,f.fea_name"
                + " from business_features bft"
                + " LEFT OUTER JOIN feature_table f ON  bft.bf =  f.fea_id"
                + " where bft.bl_id IN (" + placeholders(ids.length) + ")", ids);
    }

    /**
     * Splits a comma-separated id list into bind arguments and trims spaces around each id, so "3,
     * 7 ,9" gives ["3","7","9"]. A null list gives no ids. String.split drops trailing empty
     * entries, so "3,7," gives two ids.
     */
    private static String[] splitIdList(String idList) {
        if (idList == null) {
            return new String[0];
        }
        String[] ids = idList.split(",");
        for (int i = 0; i < ids.length; i++) {
            ids[i] = ids[i].trim();
        }
        return ids;
    }

    /**
     * Builds one "?" per bind argument, comma-separated: 3 gives "?,?,?" and 0 gives no
     * placeholders. The count must equal the length of the array passed to rawQuery.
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
     * Returns "" when no subcategory has this id.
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
	    // Lists the newest check-ins first, by descending checkInId.
	    String sql = "select * from checkIn_table where checkInGid=?" +
				" ORDER BY checkInId desc";
	    return db.rawQuery(sql, new String[]{String.valueOf(groupGId)});
    }

    public Cursor getCityByStateId(long stateId) {
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "select * from city where city_state_id = " + stateId + " ORDER BY city_name";
        return db.rawQuery(sql, null);
    }

	public String getCountryCode(String phone) {
		SQLiteDatabase db = this.getReadableDatabase();
		String sql = "select bp_cc from business_phone where bp_phone = ?";
		Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(phone)});

		String cc = "";
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			// Reads bp_cc by column name. When one phone has several rows, only the first is used;
			// "" when none exist.
			cc = cursor.getString(cursor.getColumnIndex("bp_cc"));
		}

		cursor.close();
		return cc;
	}

	/**
	 * The code is compared as quoted text, so cc 5 produces country_phonecode ='5'.
	 */
	public Cursor getCountryNameByCode(int cc) {
		SQLiteDatabase db = this.getReadableDatabase();
		String sql = "select country_name from country where country_phonecode ='" + cc + "'";
		return db.rawQuery(sql, null);
	}

    /**
     * Always returns a two-element list. Slot 0 holds the result cursor only when the statement
     * produced at least one row; otherwise it stays null. Slot 1 always holds a one-column
     * "mesage" cursor carrying either "Success" or the exception text.
     */
    public ArrayList<Cursor> getData(String SQL) {
		// get writable database
		SQLiteDatabase db = this.getWritableDatabase();
		String[] columns = new String[] { "mesage" };
		ArrayList<Cursor> alc = new ArrayList<>(2);
		MatrixCursor Cursor2 = new MatrixCursor(columns);
		alc.add(null);
		alc.add(null);

		try {
			String maxQuery = SQL;
			// execute the query results will be save in Cursor c
			Cursor c = db.rawQuery(maxQuery, null);

			// add value to cursor2
			Cursor2.addRow(new Object[]{"Success"});

			// The success row is added before the row count is read, so an exception raised after
			// this point leaves "Success" followed by the error message in the same cursor.
			alc.set(1, Cursor2);
			if (c != null && c.getCount() > 0) {

				alc.set(0, c);
				c.moveToFirst();

				return alc;
			}
			return alc;
		} catch (SQLException sqlEx) {
			Log.d("printing exception", sqlEx.getMessage());
			// if any exceptions found add error message to cursor2
			Cursor2.addRow(new Object[]{"" + sqlEx.getMessage()});
			alc.set(1, Cursor2);
			return alc;
		}catch (Exception e) {
			ApplicationLoader.trackException(e);
			Log.d("printing exception", e.getMessage());
			// if any exceptions found add error message to cursor2
			Cursor2.addRow(new Object[]{"" + e.getMessage()});
			alc.set(1, Cursor2);
			return alc;
		}
	}

	/**
	 * Ascending order with limit 1 returns the smallest l_datetime in logs_table; 0 when the table
	 * is empty.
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
	 * Returns the earliest row of the journey by journey_time, with its position columns.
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

    /**
     * Returns "" when no group has this gid.
     */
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
     * Falls back to 100 when no group has this gid. Both branches close the cursor before
     * returning.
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
     * Returns user_private read as an int, or 0 when the user is absent.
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
	 * Same shape as getJoinDataBusiAndBusiPhone, matching on bw_website and bw_verified instead.
	 */
	public Cursor getJoinDataBusiAndBusiEmail(String business_website) {
		SQLiteDatabase db = this.getReadableDatabase();

		return db.rawQuery("select bp.bw_verified from business_table bt"
				+ " LEFT OUTER JOIN business_website bp ON  bt.b_id =  bp.b_id"
				+ " where bp.bw_website = ?"
				+ " and bt.p_id = 1 and bp.bw_verified =1 ", new String[]{String.valueOf(business_website)});
	}

    /**
     * Because the WHERE tests columns of bp, businesses with no phone row drop out. Only verified
     * phone matches on businesses with p_id 1 remain.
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
     * The comma join with ON keeps only users that have a matching pending_table row. A user with
     * several pending rows appears once per row.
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
     * Returns 0 when the journey has no rows.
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
	 * Counts rows with travel_type 2. getJourneyWalkingCount counts travel_type 1, so rows of any
	 * other type fall in neither count.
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
     * Returns the latest journey_time, or 0 for an empty journey.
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
	 * Returns the nearest row before lastId within the journey. With local_ids 45, 47 and 50 and
	 * lastId 50, row 47 comes back; the bound is strict, so lastId itself is excluded.
	 */
	public Cursor getJourneyModeChangeRow(long lastId, long journeyId) {
		SQLiteDatabase db = this.getReadableDatabase();
		String sql = "select journey_object, local_id, "
				+ "journey_distance  from send_journey_data_table where journey_id=" + journeyId
				+ " and local_id <" + lastId + " order by local_id desc limit 1";
		return db.rawQuery(sql, null);
	}

	/**
	 * Returns null, not "", when the journey has no rows, unlike the other String getters in this
	 * class.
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
	 * Returns the earliest journey_time, or 0 for an empty journey.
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
     * Returns the type of the earliest row by journey_time. An empty journey defaults to 1, the
     * same value getJourneyWalkingCount counts.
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

	/**
	 * Counts rows with travel_type 1, the default returned by getJourneyTravelType.
	 */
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

     public Cursor getKnowLocation(String b_server_id) {
	    SQLiteDatabase db = this.getReadableDatabase();
	    return db.rawQuery("select * from business_locations where bl_server_id =?", new String[]{String.valueOf(b_server_id)});
    }

    /**
     * Only locations with bl_fav_self = 1 are returned.
     */
    public Cursor getKnowLocationFavorite(String b_server_id) {
        SQLiteDatabase db = this.getReadableDatabase();
        return db.rawQuery("select * from business_locations where bl_fav_self = 1 and bl_server_id =?", new String[]{String.valueOf(b_server_id)});
    }

	/**
	 * Returns the latest row of the journey by journey_time, with the same columns as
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
	 * Unlike getJourneyModeChangeRow, the bound is inclusive. With local_ids 45, 47 and 50, lastId
	 * 47 returns 47 and 50 in ascending order.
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
	 * Reads "speed" from the JSON of the latest row by journey_time. An empty journey, unparsable
	 * JSON, or a missing or non-numeric key all give 0, which cannot be told apart from a recorded
	 * zero speed.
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
	 * Spans all journeys and returns the row with the highest local_id, whatever its journey_id.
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
	 * Returns 0 when the enquiry has no row in latest_enquiry_table.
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
     * max() over an empty table still returns one row, holding NULL.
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
     * Binds member_uid before group_gid, the reverse of the parameter order, to match the two
     * placeholders.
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
     * Returns Jmember_journeyData read as an int, or 0 when no member has this uid.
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
     * Members without a settingTable row still come back, with null setting columns. A member with
     * several settings rows appears once per row.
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
}
