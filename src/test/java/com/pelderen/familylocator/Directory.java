package com.pelderen.familylocator;

import android.content.Intent;
import android.telephony.TelephonyManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

import database.DBHelper;
import services.IncomingCallReceiver;
import utils.ApplicationLoader;
import utils.ConstantProvider;
import velveVik.ContactLoader;

/**
 * The business directory as other phones make it on the backend stand-in (sign-in, then
 * business/add and business/add/address as the owner's app sends them), and this phone's user
 * searching around Pune.
 */
final class Directory {
    private Directory() {
    }

    /** This phone's user, signed in, with the search location a fix in Pune leaves in the prefs. */
    static JSONObject searcherInPune() throws Exception {
        ConstantProvider.bussinessMap.clear();
        ConstantProvider.addressMap.clear();
        ConstantProvider.arrBuss.clear();
        ConstantProvider.scIdMap.clear();
        ConstantProvider.bussData = null;
        JSONObject me = AppTest.signIn("+918008000000");
        AppTest.call("POST", "user/update", new JSONObject().put("firstName", "Sam"), me);
        ApplicationLoader.editSharedString("uid", me.getString("uid"));
        ApplicationLoader.editSharedString("appId", me.getString("appId"));
        ApplicationLoader.editSharedString("searchLatitude", "18.52");
        ApplicationLoader.editSharedString("searchLongitude", "73.85");
        ApplicationLoader.editSharedString("searchCountryCode", "+91");
        ApplicationLoader.editSharedString("searchShortCountryName", "IN");
        ApplicationLoader.editSharedString("searchCity", "Pune");
        ApplicationLoader.editSharedString("countryCode", "+91");
        return me;
    }

    /** Another user (phone "+91" + number), named firstName, who adds a business in subcategory subId. */
    static JSONObject owner(String number, String firstName, String business, int subId) throws Exception {
        JSONObject owner = AppTest.signIn("+91" + number);
        AppTest.call("POST", "user/update", new JSONObject().put("firstName", firstName), owner);
        String bid = new JSONObject(AppTest.call("POST", "business/add", new JSONObject().put("name", business)
                .put("category", subId / 100).put("subCategory", subId).put("subCategoryIds", new JSONArray().put(subId)), owner)).getString("bid");
        return owner.put("bid", bid).put("phone", "+91" + number);
    }

    /** The owner's app adding a location reached at the owner's own number; returns its lid. */
    static String location(JSONObject owner, String address, double lat, double lng) throws Exception {
        return new JSONObject(AppTest.call("POST", "business/add/address", new JSONObject().put("bid", owner.getString("bid"))
                .put("countryCode", "+91").put("addressData", new JSONArray().put(new JSONObject().put("address", address)
                        .put("country", "India").put("state", "Maharashtra").put("city", "Pune").put("pincodeStr", "411001")
                        .put("latitude", lat).put("longitude", lng).put("phones", new JSONArray().put(owner.getString("phone"))))), owner)).getString("lid");
    }

    /**
     * The number rings this phone: caller ID (IncomingCallReceiver) stores the business it
     * belongs to, which the app's screens then load into the shared business lists.
     */
    static void ringsFrom(String phone) throws Exception {
        new IncomingCallReceiver().onReceive(AppTest.app(), new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, phone));
        AppTest.waitUntil(() -> !ConstantProvider.mapApiHold.containsKey(phone) && DBHelper.getInstance(AppTest.app()).getBussIdByphone(phone).getCount() > 0);
        ContactLoader.callDataForList();
    }

    /** Types text into the search screen (a new one when null) and presses the keyboard's search key. */
    static SearchFragActivity search(SearchFragActivity screen, String text) {
        if (screen == null) {
            screen = Robolectric.buildActivity(SearchFragActivity.class).setup().get();
        }
        EditText field = screen.findViewById(R.id.et_srch);
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return screen;
    }

    /** The view of the screen's tab (SearchFragActivity.BusinessFragment or PeopleFragment). */
    static View tab(SearchFragActivity screen, Class<?> type) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + type);
    }

    static ListView businesses(SearchFragActivity screen) {
        return tab(screen, SearchFragActivity.BusinessFragment.class).findViewById(R.id.list);
    }

    /** Searches for text, waits for the search to end with the one business it finds, taps it and returns the Intent that starts. */
    static Intent searchAndOpen(String text) throws Exception {
        SearchFragActivity screen = search(null, text);
        AppTest.waitUntil(() -> rows(businesses(screen)).size() == 1 && businesses(screen).getFooterViewsCount() == 0);
        businesses(screen).performItemClick(null, 0, 0);
        return Shadows.shadowOf(screen).getNextStartedActivity();
    }

    /** The names the list's rows show. */
    static List<String> rows(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItemViewType(i) >= 0) {
                names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.logName)).getText().toString());
            }
        }
        return names;
    }
}
