package services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.provider.Settings;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelderen.familylocator.R;

import DataTypes.IncomingCallData;
import de.hdodenhof.circleimageview.CircleImageView;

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
        // Blocked numbers, and spam ones while "boolBlockSpam" is on, are rejected (callBlockType 0)
        // or silenced (1), and not looked up.
        if (db.getBlockNumber(phone)) {
            TelecomManager telecom = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            try {
                if (pref.getInt("callBlockType", 0) == 0) telecom.endCall();
                else telecom.silenceRinger();
            } catch (SecurityException e) {
                ApplicationLoader.trackException(e);
            }
            return;
        }
        String foundName = "", foundUid = "";
        Cursor found = db.getPhoneDetailsByPhone(phone);
        if (found.moveToFirst()) {
            foundUid = found.getString(found.getColumnIndex("uidserver"));
            Cursor nameCursor = db.getUserDisplayNameById(found.getInt(found.getColumnIndex("id")));
            if (nameCursor.moveToFirst()) foundName = nameCursor.getString(0);
            nameCursor.close();
        }
        found.close();
        // The caller-ID settings: phonebook contacts and unknown callers, both on by default.
        if (!pref.getBoolean(foundName == null || foundName.isEmpty() ? "pref_CallIdUnknown" : "pref_CallIdPhonebook", true)) return;
        final String name = foundName, uid = foundUid;
        if (Settings.canDrawOverlays(context)) showOverlay(context, phone, name);

        // searchNumberForCall blocks on the network, so it runs on its own thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String bid = "", lid = "";
                long uTime = 0, uImgTime = 0, bTime = 0, bImgTime = 0, lTime = 0;
                int businessId = 0;
                Cursor cursor;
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

    /**
     * The caller-ID card over the ringing screen, kept in ConstantProvider.callMap for
     * searchNumberForCall to fill with the caller's name, spam count and photo and to remove.
     */
    private static void showOverlay(Context context, String phone, String name) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        View view = LayoutInflater.from(context).inflate(R.layout.incoming_call_view, null);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        IncomingCallData callData = new IncomingCallData();
        callData.setWindowManager(windowManager);
        callData.setParams(params);
        callData.setView(view);
        callData.setNameTxt((TextView) view.findViewById(R.id.name));
        callData.setSpamCount((TextView) view.findViewById(R.id.tv_spam));
        callData.setProgress((ProgressBar) view.findViewById(R.id.progressBarLoad));
        callData.setProfilePic((CircleImageView) view.findViewById(R.id.profilePic));
        callData.getNameTxt().setText(name == null || name.isEmpty() ? phone : name);
        windowManager.addView(view, params);
        ConstantProvider.callMap.put(phone, callData);
    }
}
