/*
 * Builds the app's in-memory caches from the SQLite tables: the contact, phone, photo and block
 * maps, the call-log list, the stored user profiles and the business data. Each loader reads its
 * cursors into fresh local maps, links rows together by their ids (phones to users, child rows to
 * business locations by bl_id), and only then copies the results into the shared static maps of
 * ContactsLoaderDB and ConstantProvider through replace. loadFromPhone and loadLogs first write
 * new rows (device contacts, new calls) and then call loadFrmDB so the maps include them. New
 * local ids come from the "contactCount" and "phoneCount" counters in the "TrackerConfiq"
 * preferences, advanced after each insert. Every loader except loadFromPhone is static
 * synchronized, so on this class they run one at a time; loadFromPhone's closing loadFrmDB call is
 * synchronized too.
 */
package velveVik;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;

import DataTypes.BlockData;
import DataTypes.FetchDataAddress;
import DataTypes.FetchDataBusiness;
import DataTypes.FetchDataBussFeatures;
import DataTypes.FetchDataBussPhone;
import DataTypes.FetchDataBussPhotos;
import DataTypes.FetchDataBussWebsite;
import DataTypes.FetchDataSubCategory;
import DataTypes.FetchDataWorkingHours;
import DataTypes.FetchUserData;
import DataTypes.LogDetails;
import database.DBHelper;
import enums.ContactColor;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import utils.ApplicationLoader;
import utils.ConstantProvider;

/**
 * Fills the in-memory caches from the database. The contact maps get every row of their tables,
 * deleted phones included, so their sizes match getUserDetailsCount() and getUserPhoneCount().
 */
public class ContactLoader {

    /**
     * Reloads userDetailsMap, phoneMap, mapByPhone, uidMap, imageMap and blockMap from
     * user_details, user_phone, photo_details and blockTable.
     */
    public static synchronized void loadFrmDB(Context context) {
        DBHelper dbHelper = DBHelper.getInstance(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // Users are keyed by their local id so that the phone loop below can find each phone's
        // owner through the phone's "id" column.
        Map<Integer, UserDetails> users = new HashMap<>();
        Cursor c = db.rawQuery("select * from user_details", null);
        while (c.moveToNext()) {
            UserDetails user = new UserDetails();
            user.setId(c.getInt(c.getColumnIndex("id")));
            user.setDisplayName(text(c, "localdisplayname"));
            user.setLocalContactId(text(c, "localcontactid"));
            user.setColorCode(text(c, "contactcolor"));
            // Every user starts as deleted; the phone loop clears the flag as soon as one of its
            // phones has isdeleted 0. A user whose phones are all deleted, or who has no phones,
            // stays at 1.
            user.setIsDeleted(1);
            users.put(user.getId(), user);
        }
        c.close();

        // All three maps are built from a single pass over user_phone: phones by phone_id as a
        // string, byPhone by number, and uids by server uid.
        Map<String, Phone> phones = new HashMap<>();
        Map<String, Phone> byPhone = new HashMap<>();
        Map<String, UidDataClass> uids = new HashMap<>();
        c = db.rawQuery("select * from user_phone", null);
        while (c.moveToNext()) {
            int phoneId = c.getInt(c.getColumnIndex("phone_id"));
            Phone phone = new Phone();
            phone.setId(String.valueOf(phoneId));
            phone.setUserId(c.getInt(c.getColumnIndex("id")));
            phone.setPhone(text(c, "phone"));
            phone.setPhoneType(text(c, "phonetype"));
            phone.setServerId(text(c, "uidserver"));
            // text turns a NULL uidserver into "", so isAppId is true exactly when the row carries
            // a non-empty server uid.
            phone.setIsAppId(!phone.getServerId().isEmpty());
            phone.setIsDeleted(c.getInt(c.getColumnIndex("isdeleted")));
            phone.setFirstName(text(c, "server_firstname"));
            phone.setLastName(text(c, "server_lastname"));
            phone.setEmail(text(c, "email"));
            phone.setProvider(text(c, "phone_provider"));
            phone.setArea(text(c, "phone_area"));
            phones.put(phone.getId(), phone);
            // When two rows share a number, the row the cursor returns later replaces the earlier
            // one in byPhone, while phoneMap keeps both under their own phone_ids.
            byPhone.put(phone.getPhone(), phone);
            // Only phones with a server uid get a uidMap entry, which maps that uid back to the
            // numeric phone_id.
            if (!phone.getServerId().isEmpty()) {
                UidDataClass uid = new UidDataClass();
                uid.setPhoneId(phoneId);
                uids.put(phone.getServerId(), uid);
            }
            // A phone whose owning user row is missing is still kept in phoneMap and byPhone but
            // is attached to no user. Example: a user with phones flagged 1 and 0 ends with both
            // ids in its list and isDeleted 0.
            UserDetails user = users.get(phone.getUserId());
            if (user != null) {
                user.phones.add(phone.getId());
                if (phone.getIsDeleted() == 0) {
                    user.setIsDeleted(0);
                }
            }
        }
        c.close();

        Map<String, Photo> photos = new HashMap<>();
        // Photos without a photo_uid are skipped, since the uid is the map key; for a repeated uid
        // the later row wins.
        c = dbHelper.getPhotoDetails();
        while (c.moveToNext()) {
            String uid = text(c, "photo_uid");
            if (!uid.isEmpty()) {
                Photo photo = new Photo();
                photo.setAvatar(text(c, "lowresavatar"));
                photos.put(uid, photo);
            }
        }
        c.close();

        // Block rows are keyed by phone number, so callers look them up by the number itself.
        Map<String, BlockData> blocks = new HashMap<>();
        c = dbHelper.getBlockData();
        while (c.moveToNext()) {
            BlockData block = new BlockData();
            block.setName(text(c, "name"));
            block.setPhone(text(c, "phone"));
            block.setBlock(c.getInt(c.getColumnIndex("block")));
            block.setSpamCount(c.getLong(c.getColumnIndex("spamCount")));
            block.setIsSpam(c.getInt(c.getColumnIndex("isSpam")));
            block.setSpamOwn(c.getInt(c.getColumnIndex("spamOwn")));
            blocks.put(block.getPhone(), block);
        }
        c.close();

        // The shared maps are touched only after every cursor has been read, so an exception
        // thrown by any query above leaves all six maps with their previous contents.
        replace(ContactsLoaderDB.userDetailsMap, users);
        replace(ContactsLoaderDB.phoneMap, phones);
        replace(ContactsLoaderDB.mapByPhone, byPhone);
        replace(ContactsLoaderDB.uidMap, uids);
        replace(ContactsLoaderDB.imageMap, photos);
        replace(ContactsLoaderDB.blockMap, blocks);
    }

    /**
     * Imports the device's phone book, then reloads the maps with loadFrmDB. Each contact with a
     * valid number (normalised by ApplicationLoader.validationcode) gets a user_details row if its
     * CONTACT_ID is new, with its id from "contactCount", and is then handed to
     * DBHelper.upsertDetailsData, which renames it and adds its new numbers. Does nothing without
     * READ_CONTACTS.
     */
    public static void loadFromPhone(Context context) {
        // Without READ_CONTACTS the method returns before touching the database, and the maps are
        // not reloaded either.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // The Phone table returns one row per number, so a contact with three numbers arrives as
        // three rows; grouping them by CONTACT_ID merges them, and the LinkedHashMap keeps the
        // order in which each contact first appears.
        Map<Integer, Contact> contacts = new LinkedHashMap<>();
        Cursor c = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.TYPE}, null, null, null);
        // A null cursor from the resolver ends the import here, also without the final reload.
        if (c == null) {
            return;
        }
        while (c.moveToNext()) {
            // A null result from validationcode means the number is rejected; the whole row is
            // skipped, so a contact none of whose numbers pass never becomes a Contact.
            String number = ApplicationLoader.validationcode(c.getString(2));
            if (number == null) {
                continue;
            }
            Contact contact = contacts.get(c.getInt(0));
            if (contact == null) {
                contact = new Contact(c.getInt(0), c.getString(1));
                contacts.put(contact.getId(), contact);
            }
            // A number is added at most once per contact, and its type is added alongside it,
            // which keeps phoneNums and phoneTypes index-aligned; a number listed both as Mobile
            // and as Work keeps only the type of the first row.
            if (!contact.phoneNums.contains(number)) {
                contact.phoneNums.add(number);
                // With a null custom label, getTypeLabel yields the platform's label for the
                // numeric TYPE value.
                contact.phoneTypes.add(ContactsContract.CommonDataKinds.Phone.getTypeLabel(context.getResources(), c.getInt(3), null).toString());
            }
        }
        c.close();

        DBHelper db = DBHelper.getInstance(context);
        SharedPreferences preferences = ApplicationLoader.applicationContext.getSharedPreferences("TrackerConfiq", 0);
        Random random = new Random();
        for (Contact contact : contacts.values()) {
            // As on the other insert paths: colour index 1..7, and the counter advances only when
            // the row is inserted (false means the CONTACT_ID is already stored).
            int contactCount = preferences.getInt("contactCount", 1);
            String colorCode = ContactColor.values()[random.nextInt(7) + 1].toString();
            if (db.insertuser_detailstable_data(contactCount, contact.getDisplayName(), String.valueOf(contact.getId()), colorCode)) {
                ApplicationLoader.editSharedInt("contactCount", contactCount + 1);
            }
            // The upsert runs for every contact, whether or not the insert above created its row.
            db.upsertDetailsData(contact);
        }
        // The reload makes the maps show the rows just inserted or updated.
        loadFrmDB(context);
    }

    /**
     * Copies the device's calls made since the last copy (pref "logLastTime") into logs_table, then
     * returns logs_table by log_local_id. A number not stored yet gets a nameless contact and phone
     * row, as CallFragment gives a business's numbers, so the call log can name it later. Without
     * READ_CALL_LOG only the stored rows come back.
     */
    public static synchronized Map<Integer, LogDetails> loadLogs(Context context) {
        DBHelper db = DBHelper.getInstance(context);
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED) {
            SharedPreferences pref = ApplicationLoader.applicationContext.getSharedPreferences("TrackerConfiq", 0);
            // last is the newest call date already copied; newest starts there and grows. Example:
            // last 1000 and calls dated 900, 1200 and 1100 copy the 1200 and 1100 calls, skip 900,
            // and leave newest at 1200.
            long last = pref.getLong("logLastTime", 0), newest = last;
            boolean newPhone = false;
            // The query has no selection, so every call comes back and the date filter below does
            // the skipping.
            Cursor c = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, null);
            while (c != null && c.moveToNext()) {
                long date = c.getLong(c.getColumnIndex(CallLog.Calls.DATE));
                String number = ApplicationLoader.validationcode(text(c, CallLog.Calls.NUMBER));
                if (date <= last || number == null) {
                    continue;
                }
                newest = Math.max(newest, date);
                // A stored number reuses its first phone_id; otherwise the next "phoneCount" value
                // becomes the id of the phone row inserted just below.
                Cursor p = db.getPhoneIds(number);
                int phoneId = p.moveToFirst() ? p.getInt(p.getColumnIndex("phone_id")) : pref.getInt("phoneCount", 1);
                // An unknown number gets a nameless user row with the current "contactCount" and a
                // phone row of type "Other"; both counters then advance by one so later inserts do
                // not reuse the ids.
                if (p.getCount() == 0) {
                    int contactId = pref.getInt("contactCount", 1);
                    db.insertuser_detailstable_data(contactId, "", "", ContactColor.values()[new Random().nextInt(7) + 1].toString());
                    db.insertPhoneTable(phoneId, contactId, number, "Other", "", "", 1, "", "", "", 0);
                    ApplicationLoader.editSharedInt("contactCount", contactId + 1);
                    ApplicationLoader.editSharedInt("phoneCount", phoneId + 1);
                    newPhone = true;
                }
                // The lookup cursor is closed only after its count has been read above.
                p.close();
                int type = c.getInt(c.getColumnIndex(CallLog.Calls.TYPE));
                ContentValues values = new ContentValues();
                values.put("l_phone_id", phoneId);
                values.put("l_datetime", date);
                // Only the incoming and outgoing types keep their names; every other call type,
                // blocked and rejected included, is stored as "MISSED".
                values.put("l_type", type == CallLog.Calls.INCOMING_TYPE ? "INCOMING" : type == CallLog.Calls.OUTGOING_TYPE ? "OUTGOING" : "MISSED");
                // When the provider has no GEOCODED_LOCATION column, getColumnIndex returns -1 and
                // an empty string is stored instead of reading it.
                values.put("l_geoloc", c.getColumnIndex(CallLog.Calls.GEOCODED_LOCATION) < 0 ? "" : text(c, CallLog.Calls.GEOCODED_LOCATION));
                values.put("l_duration", text(c, CallLog.Calls.DURATION));
                // && binds tighter than ||, so a blocked call is always marked 1, while a rejected
                // call is marked 1 only when getBlockNumber holds for its number; every other type
                // gets 0.
                values.put("isBlock", type == CallLog.Calls.BLOCKED_TYPE || type == CallLog.Calls.REJECTED_TYPE && db.getBlockNumber(number) ? 1 : 0);
                db.getWritableDatabase().insert("logs_table", null, values);
            }
            if (c != null) {
                c.close();
            }
            // The high-water mark is saved even when nothing new was copied, in which case it
            // keeps its old value.
            ApplicationLoader.editSharedLong("logLastTime", newest);
            // The contact maps are reloaded only when this pass inserted user or phone rows, since
            // only then did those tables change.
            if (newPhone) {
                loadFrmDB(context);
            }
        }
        // The result is read back from logs_table whether or not the permission was granted, and
        // the LinkedHashMap keeps the order getAllLogData returns.
        Map<Integer, LogDetails> logs = new LinkedHashMap<>();
        Cursor c = db.getAllLogData();
        while (c.moveToNext()) {
            LogDetails log = new LogDetails();
            log.setLogId(c.getInt(c.getColumnIndex("log_local_id")));
            log.setPhoneId(c.getInt(c.getColumnIndex("l_phone_id")));
            log.setDateTime(c.getLong(c.getColumnIndex("l_datetime")));
            log.setType(text(c, "l_type"));
            log.setLocation(text(c, "l_geoloc"));
            log.setDuration(text(c, "l_duration"));
            log.setIsBlock(c.getInt(c.getColumnIndex("isBlock")));
            logs.put(log.getLogId(), log);
        }
        c.close();
        return logs;
    }

    /**
     * Reloads userDataMap from user_table, keyed by user_uid.
     */
    public static synchronized void loadUserDataMap() {
        // Rows with an empty user_uid are skipped because the uid is the key; for a repeated uid
        // the later row overwrites the earlier one.
        Map<String, FetchUserData> users = new HashMap<>();
        Cursor c = DBHelper.getInstance(ApplicationLoader.getContext()).getUserData();
        while (c.moveToNext()) {
            String uid = text(c, "user_uid");
            if (uid.isEmpty()) {
                continue;
            }
            FetchUserData data = new FetchUserData();
            data.setUserName(text(c, "user_name"));
            data.setUserAddress(text(c, "user_address"));
            data.setUserCountry(text(c, "user_country"));
            data.setUserState(text(c, "user_state"));
            data.setUserCity(text(c, "user_city"));
            data.setUserPincode(text(c, "user_pincode"));
            data.setUserLatitude(text(c, "user_lat"));
            data.setUserLongitude(text(c, "user_lon"));
            data.setUserLastLatitude(text(c, "user_last_lat"));
            data.setUserLastLongitude(text(c, "user_last_lon"));
            data.setUserBirthday(text(c, "user_birthday"));
            data.setUserBio(text(c, "user_bio"));
            data.setUserPrivate(c.getInt(c.getColumnIndex("user_private")));
            data.setUserGender(c.getInt(c.getColumnIndex("user_gender")));
            data.setUserTracking(c.getInt(c.getColumnIndex("user_tracking")));
            data.setUserUpdatedTime(c.getLong(c.getColumnIndex("user_updated_time")));
            data.setUserUpdatedImgTime(c.getLong(c.getColumnIndex("user_updated_img_time")));
            users.put(uid, data);
        }
        c.close();
        // userDataMap is updated through replace, like the contact maps.
        replace(ContactsLoaderDB.userDataMap, users);
    }

    /**
     * Fills ConstantProvider's business caches: categoryMap and subCategoryMap (id -> name),
     * arrBuss and bussinessMap (every business_table row, by b_id) and addressMap (their
     * locations, by bl_id, with phones, e-mails, features, photos and opening hours attached).
     */
    public static synchronized void callDataForList() {
        DBHelper db = DBHelper.getInstance(ApplicationLoader.getContext());

        Map<Integer, String> categories = new HashMap<>();
        Cursor c = db.getCategoryData();
        while (c.moveToNext()) {
            categories.put(c.getInt(c.getColumnIndex("c_id")), text(c, "c_name"));
        }
        c.close();
        // categoryMap is refreshed before anything reads it.
        replace(ConstantProvider.categoryMap, categories);
        Map<Integer, String> subCategories = new HashMap<>();
        c = db.getSubCategoryData();
        while (c.moveToNext()) {
            subCategories.put(c.getInt(c.getColumnIndex("sc_id")), text(c, "sc_name"));
        }
        c.close();
        // subCategoryMap has to be refreshed here, before the sub-category links below, because
        // that loop checks ids against the shared map rather than the local one.
        replace(ConstantProvider.subCategoryMap, subCategories);

        // The LinkedHashMap keeps the cursor's order, which is also the order arrBuss ends up in.
        Map<Integer, FetchDataBusiness> businesses = new LinkedHashMap<>();
        c = db.getAllSelfBusinesses();
        while (c.moveToNext()) {
            FetchDataBusiness b = new FetchDataBusiness();
            b.setBussId(c.getInt(c.getColumnIndex("b_id")));
            b.setBussServerId(c.getString(c.getColumnIndex("b_server_id")));
            b.setOwn(c.getInt(c.getColumnIndex("p_id")));
            b.setBussCat(c.getInt(c.getColumnIndex("c_id")));
            b.setBussSubCat(c.getInt(c.getColumnIndex("s_id")));
            b.setBussName(c.getString(c.getColumnIndex("b_name")));
            b.setBussDesc(c.getString(c.getColumnIndex("b_description")));
            b.setBussStatus(c.getInt(c.getColumnIndex("b_status")));
            b.setBussRating(c.getString(c.getColumnIndex("b_rating")));
            b.setBussColor(c.getString(c.getColumnIndex("b_color")));
            b.setBussPath(c.getString(c.getColumnIndex("b_image_path")));
            b.setUpdatedTime(c.getLong(c.getColumnIndex("b_updated_time")));
            b.setIsDeleted(c.getInt(c.getColumnIndex("b_isDeleted")));
            businesses.put(b.getBussId(), b);
        }
        c.close();
        // The business ids, joined as "3,7,9", are passed to the sub-category and address queries
        // so they return rows for exactly the businesses just loaded.
        String bids = idList(businesses.keySet());

        c = db.getSelectSubCat(bids);
        while (c.moveToNext()) {
            // A link is attached only when both its business and its sub-category are known;
            // others are dropped.
            FetchDataBusiness b = businesses.get(c.getInt(c.getColumnIndex("bidLocalId")));
            int scId = c.getInt(c.getColumnIndex("catSubId"));
            if (b != null && ConstantProvider.subCategoryMap.containsKey(scId)) {
                b.getScIdMap().put(scId, new FetchDataSubCategory(scId, ConstantProvider.subCategoryMap.get(scId), 0, 0, 0));
            }
        }
        c.close();

        Map<Integer, FetchDataAddress> addresses = new LinkedHashMap<>();
        c = db.getAddrssByBids(bids);
        while (c.moveToNext()) {
            FetchDataAddress a = new FetchDataAddress();
            a.setLid(c.getInt(c.getColumnIndex("bl_id")));
            a.setBid(c.getInt(c.getColumnIndex("b_id")));
            a.setBussAdd(c.getString(c.getColumnIndex("bl_address")));
            a.setBussLat(c.getString(c.getColumnIndex("bl_latitude")));
            a.setBussLong(c.getString(c.getColumnIndex("bl_longitude")));
            a.setBussWebsite(c.getString(c.getColumnIndex("bl_website")));
            a.setRatingOwn(c.getInt(c.getColumnIndex("bl_rating_self")));
            a.setRating(c.getString(c.getColumnIndex("bl_rating")));
            a.setRatingCount(c.getInt(c.getColumnIndex("bl_rating_count")));
            a.setLocFav(c.getInt(c.getColumnIndex("bl_fav_self")));
            a.setCity(c.getString(c.getColumnIndex("bl_city")));
            a.setState(c.getString(c.getColumnIndex("bl_state")));
            a.setCountry(c.getString(c.getColumnIndex("bl_country")));
            a.setPincode(c.getString(c.getColumnIndex("bl_pincode")));
            a.setCompleteValue(c.getInt(c.getColumnIndex("bl_complete_value")));
            a.setLocationServerid(c.getString(c.getColumnIndex("bl_server_id")));
            a.setUpdatedTime(c.getLong(c.getColumnIndex("bl_updated_time")));
            a.setIsDeleted(c.getInt(c.getColumnIndex("bl_isDeleted")));
            // A location whose business was not loaded still enters addressMap but is attached to
            // no business.
            if (businesses.containsKey(a.getBid())) {
                businesses.get(a.getBid()).arrBussAddrs.add(a);
            }
            addresses.put(a.getLid(), a);
        }
        c.close();
        // The location ids of every address loaded feed the child queries for phones, websites,
        // features, photos and hours.
        String lids = idList(addresses.keySet());

        c = db.getBussPhoneByLids(lids);
        while (c.moveToNext()) {
            FetchDataBussPhone p = new FetchDataBussPhone();
            p.setlId(c.getInt(c.getColumnIndex("bl_id")));
            p.setpId(c.getInt(c.getColumnIndex("bp_id")));
            p.setBussPhn(c.getString(c.getColumnIndex("bp_phone")));
            p.setBussCC(c.getString(c.getColumnIndex("bp_cc")));
            p.setBussPhnTyp(c.getString(c.getColumnIndex("bp_type")));
            p.setBussPhnVerified(c.getInt(c.getColumnIndex("bp_verified")));
            // Each child row is attached to its location by bl_id; a row for a location not in
            // addresses is read and dropped.
            if (addresses.containsKey(p.getlId())) {
                addresses.get(p.getlId()).arrBussPhn.add(p);
            }
        }
        c.close();

        c = db.getBussWebsitesByLids(lids);
        while (c.moveToNext()) {
            FetchDataBussWebsite w = new FetchDataBussWebsite();
            w.setlId(c.getInt(c.getColumnIndex("bl_id")));
            w.setwId(c.getInt(c.getColumnIndex("bw_id")));
            w.setBussWeb(c.getString(c.getColumnIndex("bw_website")));
            w.setBussWebTyp(c.getString(c.getColumnIndex("bw_type")));
            w.setBussWebVerified(c.getInt(c.getColumnIndex("bw_verified")));
            if (addresses.containsKey(w.getlId())) {
                addresses.get(w.getlId()).arrBussWeb.add(w);
            }
        }
        c.close();

        c = db.getBussFeaturesByLids(lids);
        while (c.moveToNext()) {
            FetchDataBussFeatures f = new FetchDataBussFeatures();
            f.setlId(c.getInt(c.getColumnIndex("bl_id")));
            f.setfId(c.getInt(c.getColumnIndex("bf_id")));
            f.setFeaNum(c.getInt(c.getColumnIndex("bf")));
            f.setFeaStatus(c.getInt(c.getColumnIndex("bf_status")));
            f.setFeatureName(c.getString(c.getColumnIndex("fea_name")));
            if (addresses.containsKey(f.getlId())) {
                addresses.get(f.getlId()).arrBussFeatures.add(f);
            }
        }
        c.close();

        c = db.getBussPhotosByLids(lids);
        while (c.moveToNext()) {
            FetchDataBussPhotos p = new FetchDataBussPhotos();
            p.setPhotoId(c.getInt(c.getColumnIndex("photo_uid")));
            p.setlId(c.getInt(c.getColumnIndex("bl_id")));
            p.setPhoPath(c.getString(c.getColumnIndex("photo_path")));
            p.setPhoTmpPath(c.getString(c.getColumnIndex("photo_temp_path")));
            p.setPhoName(c.getString(c.getColumnIndex("photo_name")));
            p.setPhoSize(c.getLong(c.getColumnIndex("photo_size")));
            p.setPhoExtension(c.getString(c.getColumnIndex("photo_extention")));
            p.setPhoKey(c.getString(c.getColumnIndex("photo_key")));
            p.setPhoMd(c.getString(c.getColumnIndex("photo_md")));
            p.setPhoFeatured(c.getInt(c.getColumnIndex("photo_featured")));
            p.setLowAvatar(c.getString(c.getColumnIndex("low_avatar")));
            p.setHighAvatar(c.getString(c.getColumnIndex("high_avatar")));
            if (addresses.containsKey(p.getlId())) {
                addresses.get(p.getlId()).arrBussPhotos.add(p);
            }
        }
        c.close();

        // Weekly hours fill arrBussHrs and special-day hours fill arrBussSpclHrs; addHours closes
        // each cursor itself.
        addHours(db.getWorkingHoursByLids(lids), addresses, false);
        addHours(db.getSpclHoursByLids(lids), addresses, true);

        // The business and address maps are published only after all their children are attached.
        replace(ConstantProvider.bussinessMap, businesses);
        replace(ConstantProvider.addressMap, addresses);
        // arrBuss is a list, so it is cleared and refilled with the businesses in bussinessMap's
        // order.
        ConstantProvider.arrBuss.clear();
        ConstantProvider.arrBuss.addAll(businesses.values());
    }

    /**
     * Rows of the same location and day (day_type for weekly hours, specialDay for special days)
     * become one entry holding each row's open and close time, in cursor order.
     */
    private static void addHours(Cursor c, Map<Integer, FetchDataAddress> addresses, boolean special) {
        // Example keys: location 12 with day_type 3 gives "12:3" for weekly hours, while special
        // hours use specialDay instead, such as "12:1546300800000".
        Map<String, FetchDataWorkingHours> days = new LinkedHashMap<>();
        while (c.moveToNext()) {
            int lId = c.getInt(c.getColumnIndex("bl_id"));
            int dayType = c.getInt(c.getColumnIndex("day_type"));
            long specialDay = c.getLong(c.getColumnIndex("specialDay"));
            String key = lId + ":" + (special ? specialDay : dayType);
            FetchDataWorkingHours hours = days.get(key);
            // The first row of a location and day creates the entry and supplies its bh_id,
            // day_type, is_open and specialDay; later rows of the same key add only their times.
            if (hours == null) {
                hours = new FetchDataWorkingHours();
                hours.setlId(lId);
                hours.setwId(c.getInt(c.getColumnIndex("bh_id")));
                hours.setDayType(dayType);
                hours.setIsOpen(c.getInt(c.getColumnIndex("is_open")));
                hours.setSpecialDay(specialDay);
                days.put(key, hours);
                // The entry is added to its location's list once, when created, so later rows of
                // the same day reach it through the map.
                FetchDataAddress address = addresses.get(lId);
                if (address != null) {
                    List<FetchDataWorkingHours> list = special ? address.arrBussSpclHrs : address.arrBussHrs;
                    list.add(hours);
                }
            }
            // Times are appended in pairs, so openTime[i] and clsTime[i] come from the same row.
            hours.openTime.add(c.getLong(c.getColumnIndex("open_time")));
            hours.clsTime.add(c.getLong(c.getColumnIndex("close_time")));
        }
        // This method closes the cursor it was given, so callers must not use it afterwards.
        c.close();
    }

    // "3,7,9" for the ids {3, 7, 9}; "" when there are none.
    private static String idList(Iterable<Integer> ids) {
        StringBuilder sb = new StringBuilder();
        for (Integer id : ids) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(id);
        }
        return sb.toString();
    }

    private static String text(Cursor c, String column) {
        // A SQL NULL becomes "", so callers can test isEmpty or compare the result without a null
        // check.
        String value = c.getString(c.getColumnIndex(column));
        return value == null ? "" : value;
    }

    // Drops the keys that are gone, then puts the fresh values, so readers never see an empty map.
    private static <K, V> void replace(Map<K, V> target, Map<K, V> fresh) {
        // retainAll on the key-set view removes those entries from target itself. Example: target
        // keys {1, 2} and fresh keys {2, 3} drop 1, then replace 2's value and add 3.
        target.keySet().retainAll(fresh.keySet());
        target.putAll(fresh);
    }
}
