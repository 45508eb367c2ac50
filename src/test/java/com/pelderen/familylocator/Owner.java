/*
 * Sets up an account that owns one business with one location, for tests. register creates the
 * business and its address on the backend through Phones.call and keeps the ids the server
 * returns. signedIn also signs the user in on this phone, copies the categories, business,
 * location and phone into the local database, and rebuilds the app's static maps from them.
 * business and location read key 1 of those maps, so they return data only after signedIn has run.
 * onServer looks the business up the way a newly signed-in user on another phone would.
 */
package com.pelderen.familylocator;

import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

import DataTypes.FetchDataAddress;
import DataTypes.FetchDataBusiness;
import database.DBHelper;
import utils.ApplicationLoader;
import utils.ConstantProvider;
import velveVik.ContactLoader;

/**
 * This phone's user, owner of "Olga's Cafe" (a restaurant and cafe) with one location in Pune, on
 * the backend stand-in and in the DB rows, prefs and shared lists the app keeps for an owner.
 */
final class Owner {
    /**
     * me is {uid, appId} as Phones.signIn returns it; phone is the number the server holds; bid
     * and lid are the server ids of the business and its location.
     */
    final String[] me;
    final String phone, bid, lid;

    private Owner(String[] me, String phone, String bid, String lid) {
        this.me = me;
        this.phone = phone;
        this.bid = bid;
        this.lid = lid;
    }

    /** The owner signed in on another phone, with the business on the stand-in only. */
    static Owner onAnotherPhone() throws Exception {
        String[] me = Phones.signIn();
        Phones.call("POST", "user/update", me, new JSONObject().put("firstName", "Olga"));
        return register(me);
    }

    private static Owner register(String[] me) throws Exception {
        // The number is read back from the server because signIn chooses it.
        String phone = new JSONObject(Phones.call("GET", "user/detail?id=" + me[0], me, null)).getJSONObject("userInfo").getString("phone");
        String bid = new JSONObject(Phones.call("POST", "business/add", me, new JSONObject().put("name", "Olga's Cafe")
                .put("category", 1).put("subCategory", 101).put("subCategoryIds", new JSONArray().put(101).put(103)))).getString("bid");
        // The location lists the owner's own number as its phone, and the returned lid is what
        // ties the local location row to the server.
        String lid = new JSONObject(Phones.call("POST", "business/add/address", me, new JSONObject().put("bid", bid).put("countryCode", "+91")
                .put("addressData", new JSONArray().put(new JSONObject().put("address", "1 MG Road").put("country", "India")
                        .put("state", "Maharashtra").put("city", "Pune").put("pincodeStr", "411001").put("latitude", 18.52)
                        .put("longitude", 73.85).put("phones", new JSONArray().put(phone)))))).getString("lid");
        return new Owner(me, phone, bid, lid);
    }

    static Owner signedIn() throws Exception {
        Owner owner = register(Phones.signedInHere("Olga"));
        String phone = owner.phone, bid = owner.bid, lid = owner.lid;
        ApplicationLoader.editSharedString("countryCode", "+91");
        ApplicationLoader.editSharedString("user_phoneNum", phone);
        // substring(3) drops the three-character "+91" prefix; a number such as "+917000000001"
        // from Phones.signIn leaves "7000000001".
        ApplicationLoader.editSharedString("numberWithoutCC", phone.substring(3));

        DBHelper db = DBHelper.getInstance(ApplicationLoader.applicationContext);
        SharedPreferences prefs = ApplicationLoader.applicationContext.getSharedPreferences("TrackerConfiq", 0);
        // Every category and subcategory the server returns is copied into the local tables before
        // the business rows that refer to them.
        JSONObject categories = new JSONObject(Phones.call("GET", "business/category?cMaxId=0&cTotal=0&sMaxId=0&sTotal=0", owner.me, null));
        for (int i = 0; i < categories.getJSONArray("category").length(); i++) {
            JSONObject c = categories.getJSONArray("category").getJSONObject(i);
            db.insertCategories(c.getInt("categoryId"), c.getString("name"), 0, 1);
        }
        for (int i = 0; i < categories.getJSONArray("subCategory").length(); i++) {
            JSONObject c = categories.getJSONArray("subCategory").getJSONObject(i);
            db.insertSubCategories(c.getInt("subId"), c.getInt("categoryId"), c.getString("name"), 0, 1);
        }
        long now = System.currentTimeMillis();
        // The local business row gets id 1 and carries the server bid; the location and phone rows
        // refer to local id 1, which is why business() and location() read key 1.
        db.insertAddBusinessTable(1, 1, 1, 101, "Olga's Cafe", "", 1, now, now, "", "5fbed5", 0, bid, "", now, now, 0, prefs);
        db.insertSelectSubTable(1, 101);
        db.insertSelectSubTable(1, 103);
        db.insertBusinessLocTable(1, 1, "1 MG Road", "Pune", "Maharashtra", "411001", "18.52", "73.85", "", "", 0, 0, 0, 60, "India", lid, now, 0, prefs);
        db.insertBusinessPhoneTable(1, 1, 1, "+91", phone, "Primary", 1, prefs, "");

        // The static lists and maps are emptied first, so after callDataForList they hold nothing
        // left over from an earlier test.
        ConstantProvider.arrBuss.clear();
        ConstantProvider.bussinessMap.clear();
        ConstantProvider.addressMap.clear();
        ConstantProvider.categoryMap.clear();
        ConstantProvider.subCategoryMap.clear();
        ConstantProvider.bitmapMap.clear();
        ConstantProvider.isImageDataLoad = true;
        ConstantProvider.latitude = ConstantProvider.longitude = 0;
        ContactLoader.callDataForList();
        // bussData is null if the load put no business at key 1.
        ConstantProvider.bussData = ConstantProvider.bussinessMap.get(1);
        return owner;
    }

    FetchDataBusiness business() {
        return ConstantProvider.bussinessMap.get(1);
    }

    FetchDataAddress location() {
        return ConstantProvider.addressMap.get(1);
    }

    /** The businesses reached at the owner's number as another phone finds them (GET contact/search/phone/data). */
    JSONArray onServer() throws Exception {
        // '+' is sent as %2B so the query does not decode it as a space, and a fresh signIn acts
        // as the other phone.
        return new JSONObject(Phones.call("GET", "contact/search/phone/data?p=" + phone.replace("+", "%2B") + "&c=IN", Phones.signIn(), null))
                .getJSONArray("bInfo");
    }
}
