package services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.telephony.TelephonyManager;

import database.DBHelper;
import utils.ApplicationLoader;
import utils.ConstantProvider;
import utils.SearchNumber;

/**
 * Starts caller ID. When a call rings, the ringing number and what the local DB knows of it (the
 * phonebook name, the caller's uid, and the business and location the number belongs to, each
 * with the update times the server compares) go to SearchNumber.searchNumberForCall. That looks
 * the number up on the server, stores the answer and fills the ConstantProvider.callMap overlay.
 */
public class IncomingCallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!TelephonyManager.EXTRA_STATE_RINGING.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE))) return;
        // The number is only sent to apps that may read the call log, so the second, bare
        // broadcast is skipped. A lookup already in flight for the number is not repeated.
        final String phone = ApplicationLoader.validationcode(intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER));
        if (phone == null || ConstantProvider.mapApiHold.containsKey(phone)) return;
        final SharedPreferences pref = context.getSharedPreferences("TrackerConfiq", 0);
        // Without a signed-in user the server answers 401, which would open the login screen.
        if (pref.getString("uid", "").isEmpty()) return;
        final DBHelper db = DBHelper.getInstance(context);

        // searchNumberForCall blocks on the network, so it runs on its own thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String name = "", uid = "", bid = "", lid = "";
                long uTime = 0, uImgTime = 0, bTime = 0, bImgTime = 0, lTime = 0;
                int businessId = 0;
                Cursor cursor = db.getPhoneDetailsByPhone(phone);
                if (cursor.moveToFirst()) {
                    uid = cursor.getString(cursor.getColumnIndex("uidserver"));
                    Cursor nameCursor = db.getUserDisplayNameById(cursor.getInt(cursor.getColumnIndex("id")));
                    if (nameCursor.moveToFirst()) name = nameCursor.getString(0);
                    nameCursor.close();
                }
                cursor.close();
                // The caller-ID settings: phonebook contacts and unknown callers, both on by default.
                if (!pref.getBoolean(name == null || name.isEmpty() ? "pref_CallIdUnknown" : "pref_CallIdPhonebook", true)) return;
                if (uid != null && !uid.isEmpty()) {
                    cursor = db.getUserTableData(uid);
                    if (cursor.moveToFirst()) {
                        uTime = cursor.getLong(cursor.getColumnIndex("user_updated_time"));
                        uImgTime = cursor.getLong(cursor.getColumnIndex("user_updated_img_time"));
                    }
                    cursor.close();
                }
                cursor = db.getBussIdByphone(phone);
                if (cursor.moveToFirst()) {
                    businessId = cursor.getInt(cursor.getColumnIndex("b_id"));
                    int locationId = cursor.getInt(cursor.getColumnIndex("bl_id"));
                    Cursor business = db.getBusinessesById(businessId);
                    if (business.moveToFirst()) {
                        bid = business.getString(business.getColumnIndex("b_server_id"));
                        bTime = business.getLong(business.getColumnIndex("b_updated_time"));
                        bImgTime = business.getLong(business.getColumnIndex("b_updated_img_time"));
                    }
                    business.close();
                    Cursor location = db.getBusLocId(locationId);
                    if (location.moveToFirst()) {
                        lid = location.getString(location.getColumnIndex("bl_server_id"));
                        lTime = location.getLong(location.getColumnIndex("bl_updated_time"));
                    }
                    location.close();
                }
                cursor.close();
                // A new call's name replaces the last one (searchNumberForCall only fills an empty one).
                ConstantProvider.callerName = "";
                SearchNumber.searchNumberForCall(name, phone, pref.getString("countryCode", ""), db, bid, lid, uid,
                        bTime, lTime, uTime, bImgTime, businessId, 0, false, uImgTime);
            }
        }).start();
    }
}
