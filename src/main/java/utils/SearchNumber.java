/*
 * Looks up a phone number on the server at ApplicationLoader.getLink() and folds the reply into
 * the database (through DBHelper), the ContactsLoaderDB caches and any on-screen call overlay.
 * searchNumberForCall first makes sure a local phone row exists through makeEntryPhoneNumber and
 * derives an area code with getAreaCode. It then POSTs a JSON body of known ids with a synchronous
 * OkHttp call. A 200 reply is applied in a fixed order: version and deletion flags, the matched
 * user, the business list, then each business location with its phones, emails, hours, features
 * and photos. View changes are posted to the main looper, and state is shared through
 * ConstantProvider maps keyed by the searched number and through id counters kept in shared
 * preferences.
 */
package utils;

import DataTypes.BlockData;
import DataTypes.IncomingCallData;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.pelderen.familylocator.R;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import velveVik.ContactsLoaderDB;
import velveVik.Phone;
import velveVik.Photo;
import velveVik.UserDetails;

import database.DBHelper;

import enums.ContactColor;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import services.TrackerService;

/**
 * Holds only static members and is used without instances; cached contact, phone, photo and block
 * data go to static maps in ContactsLoaderDB, and per-call state goes to ConstantProvider.
 */
public class SearchNumber {

    /**
     * Read once when the class is initialised, so ApplicationLoader.applicationContext must
     * already be set by then; mode 0 is Context.MODE_PRIVATE. It supplies the uid and appId
     * request headers.
     */
    private static final SharedPreferences pref = ApplicationLoader.applicationContext.getSharedPreferences("TrackerConfiq", 0);

    /**
     * Returns an area or prefix string for a number, or an empty string when none can be derived.
     * The number is formatted in libphonenumber's INTERNATIONAL style and split on spaces, and the
     * country calling code decides which piece is returned. Any country not in the switch, any
     * invalid number and any parse failure give an empty string. The caller sends a non-empty
     * result as the code query parameter.
     */
    public static String getAreaCode(String phneNo) {
        String countryCode;

        // The input must be non-empty, because charAt(0) throws StringIndexOutOfBoundsException on
        // an empty string; searchNumberForCall returns early on empty input before calling this.
        char first = phneNo.charAt(0);
        String first1 = "" + first;
        // A number that already starts with '+' is used as is; any other is first passed through
        // ApplicationLoader.validationcodeSearch.
        if (first1.compareTo("+") != 0) {
            phneNo = ApplicationLoader.validationcodeSearch(phneNo);
        }
        String numberForAPi = "", iso = "";
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        try {
            // Parsing with an empty default region only succeeds for numbers in international form
            // with a leading '+'; otherwise libphonenumber throws NumberParseException, which the
            // catch below turns into an empty result.
            Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(phneNo, "");
            iso = phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
            // An invalid number skips the switch entirely and ends with the empty result.
            if (phoneUtil.isValidNumber(phoneNumber)) {
                // The calling code is the text before the first space with the '+' removed, so "+1
                // 650-253-0000" gives "1".
                String code = iso.substring(0, iso.indexOf(' '));
                countryCode = code.replace('+', ' ').trim();
                switch (countryCode) {
                    // For calling code 1 the second space-separated group is split on '-' and its
                    // first two parts are joined. For "+1 650-253-0000" the groups are "+1" and
                    // "650-253-0000", the dash split gives 650, 253 and 0000, and "650253" is
                    // returned. Without a second group or without a dash the result is empty.
                    case "1":
                        String number="";
                        String[] num = iso.split(" ");
                        if(num.length>1) {
                            num[0] = num[0].trim();
                            num[1] = num[1].trim();
                            String[] split = num[1].split("-");
                            if(split.length>1) {
                                String code1 = split[0];
                                String numberp = split[1];
                                number = code1+numberp;
                                numberForAPi =  number;
                                return numberForAPi;
                            }
                        }
                        return "";
                    // Needs at least three space-separated groups and returns the second. For
                    // "+880 2 1234567" the split gives three parts and "2" is returned; fewer
                    // groups give an empty string. Cases 95, 62 and 66 use the same rule.
                    case "880":
                        String areacod1="";
                        String[] num1 = iso.split(" ");
                        if(num1.length>2) {
                            num1[0]=num1[0].trim();
                            num1[1]=num1[1].trim();
                            num1[2]=num1[2].trim();
                            areacod1=num1[1];
                        }else {
                            return "";
                        }
                        return areacod1;

                    // Same rule as case 880, written with an early return: fewer than three groups
                    // give an empty string, otherwise the second group is returned. Case 966 is
                    // written the same way.
                    case "92":
                        String[] num2 = iso.split(" ");
                        if (num2.length < 3) return "";
                        num2[0]=num2[0].trim();
                        num2[1]=num2[1].trim();
                        num2[2]=num2[2].trim();
                        return num2[1];

                    // With at least three groups, two two-digit groups are joined, so "+91 22 23
                    // 456789" returns "2223". Otherwise a second group longer than four characters
                    // loses its last character, so a group "12345" yields "1234". Any other shape,
                    // such as a second group of three or four characters, returns an empty string.
                    case "91":
                        String[] num3 = iso.split(" ");
                        if (num3.length > 2) {
                            num3[0] = num3[0].trim();
                            num3[1] = num3[1].trim();
                            num3[2] = num3[2].trim();
                            String area = num3[1];

                            String  s2= num3[2];

                            if(area.length()==2&& s2.length()==2) {
                                return area+s2;
                            } else {
                                if(area!=null){
                                    if(area.length()>4){
                                        String substring = area.substring(0, area.length()-1);
                                        return substring;
                                    }
                                }
                            }
                        }
                        return "";
                    case "95":
                        String areacod5="";
                        String[] num5 = iso.split(" ");
                        if(num5.length>2) {
                            num5[0]=num5[0].trim();
                            num5[1]=num5[1].trim();
                            num5[2]=num5[2].trim();
                            areacod5=num5[1];
                        }else {
                            return "";
                        }
                        return areacod5;

                    case "966":
                        String[] num6 = iso.split(" ");
                        if (num6.length < 3) return "";
                        num6[0]=num6[0].trim();
                        num6[1]=num6[1].trim();
                        num6[2]=num6[2].trim();
                        return num6[1];
                    case "62":
                        String areacod7="";
                        String[] num7 = iso.split(" ");
                        if(num7.length>2) {
                            num7[0]=num7[0].trim();
                            num7[1]=num7[1].trim();
                            num7[2]=num7[2].trim();
                            areacod7=num7[1];
                        }else {
                            return "";
                        }
                        return areacod7;
                    case "66":
                        String areacod8="";
                        String[] num8 = iso.split(" ");
                        if(num8.length>2) {
                            num8[0]=num8[0].trim();
                            num8[1]=num8[1].trim();
                            num8[2]=num8[2].trim();
                            areacod8=num8[1];
                        }else {
                            return "";
                        }
                        return areacod8;
                }

            }
        } catch (NumberParseException e) {
            e.printStackTrace();
        }

        return "";
    }


    /**
     * Creates a placeholder contact for a number: a new user row and a new phone row whose ids are
     * one above the current maximum ids in those tables, plus matching entries in the
     * ContactsLoaderDB caches. A null or empty number is ignored. The last-seen time, coordinates,
     * place and email are set on the cached Phone only when server_id is non-empty. Any exception
     * is passed to ApplicationLoader.trackException and the method returns without rethrowing.
     */
    private static void makeEntryPhoneNumber(String phoneNumber,String server_id,long time,double lat,double lng,String place,
                                             String email,String fisrtName,String lastName,int emailVerified,boolean delete,String avatar){
        if (phoneNumber != null && phoneNumber.isEmpty())
            return;
        if (phoneNumber != null ){
            try{
                DBHelper dbHelper = DBHelper.getInstance(ApplicationLoader.getContext());
                // The next ids come from the current maximums: with a maximum user id of 41 and a
                // maximum phone id of 57, the new user gets 42 and its phone 58. An empty result
                // leaves the maximum at 0, so the first ids are 1.
                Cursor cursor=dbHelper.getUserDetailMaxId();
                int maxIdUser = 0;
                if(cursor.getCount()>0){
                    cursor.moveToFirst();
                    maxIdUser = cursor.getInt(0);
                }

                cursor.close();
                Cursor phoneMax_id=dbHelper.getPhoneDetailMaxId();
                int maxIdPhone = 0;
                if(phoneMax_id.getCount()>0){
                    phoneMax_id.moveToFirst();
                    maxIdPhone = phoneMax_id.getInt(0);
                }

                phoneMax_id.close();
                UserDetails newContact = new UserDetails();
                // nextInt(7) + 1 yields 1 to 7, so ContactColor must have at least eight
                // constants, and index 0 is never picked. The same index gives both the cached
                // color and the one written to the database.
                int nextRandom = new Random().nextInt(7) + 1;
                newContact.setDisplayName("");
                newContact.setColorCode(ContactColor.values()[nextRandom].toString());

                maxIdUser = maxIdUser + 1;
                newContact.setId(maxIdUser);
                newContact.setLocalContactId("");

                // The user refers to its phone by id string, and the Phone is cached under that
                // same id in phoneMap and under the raw number in mapByPhone, so later lookups by
                // number find this entry.
                newContact.phones.add(String.valueOf(maxIdPhone + 1));
                Phone phone = new Phone();
                phone.setId(String.valueOf(maxIdPhone + 1));
                phone.setPhone(phoneNumber);
                if(server_id!=null && !server_id.isEmpty()){
                    phone.setServerId(server_id);
                    phone.setIsAppId(true);
                    phone.setLastSeenTime(time);
                    phone.setLastSeenLat(String.valueOf(lat));
                    phone.setLastSeenLong(String.valueOf(lng));
                    phone.setLastSeenPlace(place);
                    phone.setEmail(email);
                }
                phone.setUserId(maxIdUser);
                phone.setPhoneType("Other");
                phone.setFirstName(fisrtName);
                phone.setLastName(lastName);
                phone.setIsDeleted(1);

                String colorCode = ContactColor.values()[nextRandom].toString();

                ContactsLoaderDB.userDetailsMap.put(maxIdUser, newContact);
                ContactsLoaderDB.phoneMap.put(String.valueOf(maxIdPhone + 1), phone);
                ContactsLoaderDB.mapByPhone.put(phoneNumber, phone);

                // The caches above are filled first; the phone row is inserted only when
                // insertuser_detailstable_data reports success.
                boolean i = dbHelper.insertuser_detailstable_data(maxIdUser, "", "", colorCode);
                if (i)
                    dbHelper.insertPhoneTable(maxIdPhone + 1, maxIdUser, phoneNumber, "Other", server_id, "", 1,fisrtName,lastName,email,delete ? 1 : 0);

                Photo photo = new Photo();
                // An avatar counts only when it is non-empty and not the text "null" in any letter
                // case, and it is cached and stored only under a non-empty server_id; otherwise
                // nothing is cached or stored for it.
                if (avatar != null && !avatar.isEmpty() && avatar.compareToIgnoreCase("null") != 0) {
                    photo.setAvatar(avatar);
                    if (server_id != null && !server_id.isEmpty()) {
                        ContactsLoaderDB.imageMap.put(server_id, photo);
                        dbHelper.insertPhotoDetails(server_id, avatar, "");
                    }
                }
            }catch (Exception e){

                ApplicationLoader.trackException(e);
            }
        }

    }
    /*
    searchNumber for-> call_reocrds
     */
    public static void searchNumberForCall(final String customName, final String phoneNumber, String country, final DBHelper dbHelper1, String businessIdParam, String idParam2, String idParam3, final long bTimeParam, final long lTimeParam, final long uTimeParam, final long bImgTimeParam, final int position, int days, boolean keepview,final long uImgTimeParam) {
        // Makes a blocking network call with OkHttp's execute(), so it must run off the main
        // thread; for that reason every view change below is posted to the main looper. A null
        // number does nothing and an empty one returns at once. The country string is sent
        // unchanged as the c query parameter.
        if (phoneNumber != null && phoneNumber.isEmpty())
            return;
        if (phoneNumber!=null) {

            // Computed before any network work; an empty result only leaves the code parameter off
            // the URL.
            String areaCode = getAreaCode(phoneNumber);

            // Makes sure the searched number has a local phone row before the request, so that the
            // reply handling below can find a row for it by number.
            Cursor phoneCursor=dbHelper1.getPhoneDetailsByPhone(phoneNumber);
            int phoneCount = phoneCursor.getCount();
            phoneCursor.close();
            if(phoneCount==0){

             makeEntryPhoneNumber(phoneNumber, "", System.currentTimeMillis(), 0.0, 0.0, "", "","","",0,false,"");
            }

            // One-element holder for the privacy value later passed to insertUserTable; it starts
            // at 0 and is set from the reply's isPrivate flag or from a stored value.
            final int[] notificationId = {0};

            JSONObject jsonObject = new JSONObject();

            // Each id is sent with its timestamps only when it is non-empty, so with no ids the
            // body is "{}". For example, a business id "b7" alone gives the keys bid, bTime and
            // bImgTime.
            try {
                if (businessIdParam == null || businessIdParam.isEmpty()) {

                } else {
                    jsonObject.put("bid", businessIdParam);
                    jsonObject.put("bTime", bTimeParam);
                    jsonObject.put("bImgTime", bImgTimeParam);
                }

                if (idParam2 == null || idParam2.isEmpty()) {

                } else {
                    jsonObject.put("lid", idParam2);
                    jsonObject.put("lTime", lTimeParam);
                }
                if (idParam3 == null || idParam3.isEmpty()) {

                } else {
                    jsonObject.put("uid", idParam3);
                    jsonObject.put("uTime", uTimeParam);
                    jsonObject.put("uImgTime", uImgTimeParam);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            final String requestBody = jsonObject.toString();
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestBody);

            String Link = ApplicationLoader.getLink() + "contact/search/phone?p=" + phoneNumber + "&c=" + country;
            String codeUrl = "";
            // Integer.valueOf drops leading zeros, so an area code "021" is sent as code=21. A
            // value that does not fit an int, such as one with more than ten digits, throws
            // NumberFormatException, which is not caught in this method.
            if (areaCode != null && !areaCode.isEmpty())
                codeUrl = ApplicationLoader.getLink() + "contact/search/phone?p=" + phoneNumber + "&c=" + country + "&code=" + Integer.valueOf(areaCode);
             Link = codeUrl.isEmpty() ? Link : codeUrl;
            // Only '+' is percent-encoded, because a literal '+' in a query string is commonly
            // decoded as a space; "p=+15551234" becomes "p=%2B15551234". Other characters in the
            // number or the country are left as they are.
            Link = Link.replace("+", "%2B");

            // Records the in-flight URL under the searched number. It is removed after a 200 reply
            // has been fully processed and on any status other than 200 and 401, including a
            // failed call.
            ConstantProvider.mapApiHold.put(phoneNumber, Link);

            new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS);

            // Connect, write and read timeouts are each 120 seconds, so a slow server can hold the
            // calling thread for up to that long per phase.
            OkHttpClient googleRequest2 = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();


            final Request request = new Request.Builder()
                    .url(Link)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("uid", pref.getString("uid", ""))
                    .addHeader("appId", pref.getString("appId", ""))
                    .post(body)
                    .build();

            Response response = null;
            // An IOException leaves response null, which falls through to the final else branch.
            try {
                response = googleRequest2.newCall(request).execute();
            } catch (IOException e) {
                e.printStackTrace();
            }


            if (response != null && response.code() == 200) {

                try {
                    // Same preferences file as pref; it supplies the user's own uid, the user's
                    // own number and the id counters used below.
                    SharedPreferences getTime_pref = ApplicationLoader.applicationContext.getSharedPreferences("TrackerConfiq", 0);

                    ApplicationLoader.editSharedBoolen("afterCallApi",false);

                    // string() reads the whole body and closes it, so this path needs no separate
                    // close of the response.
                    String response2 = response.body().string();
                    String location = "";
                    String provider = "";

                    // One color index, 1 to 7, is drawn per reply and reused for every contact and
                    // business created from it.
                    final int nextRandom =  new Random().nextInt(7) + 1;
                    JSONObject resObject = new JSONObject(response2);

                    // A minimum version above 2 raises the update flag and posts an update
                    // notification; a value of 2 or less clears the flag, and a missing or null
                    // key leaves it as it was.
                    if(!resObject.isNull("minAndroidVersion")) {

                        long version = resObject.getLong("minAndroidVersion");

                        if(version > 2L) {
                            ApplicationLoader.editSharedBoolen("updateVersion",true);
                            TrackerService.makeNotificationUpadte();

                        } else {
                            ApplicationLoader.editSharedBoolen("updateVersion", false);
                        }
                    }

                    // The mere presence of uDeleted or bDeleted is enough, whatever its value: the
                    // first deletes the user given by idParam3 from the database and from
                    // userDataMap, the second deletes the business search row at position.
                    if(!resObject.isNull("uDeleted")) {

                        dbHelper1.deleteUserByUid(idParam3);
                        if (ContactsLoaderDB.userDataMap.containsKey(idParam3)) {
                            ContactsLoaderDB.userDataMap.remove(idParam3);
                        }

                    }

                    if(!resObject.isNull("bDeleted")) {

                        dbHelper1.deleteSearchTableBusinessId("business", position);

                    }
                    // location and provider stay empty unless the reply has an area; they are
                    // later written to the phone row and to the cached Phone.
                    if (!resObject.isNull("area")) {
                          location = resObject.optString("area");
                          provider = resObject.optString("provider");
                    }

                   if (!resObject.isNull("user")) {
                       JSONObject jsonObject1 = resObject.getJSONObject("user");

                       if (jsonObject1.length() != 0) {

                           String firstName = jsonObject1.optString("firstName");
                           String lastName = jsonObject1.optString("lastName");
                           // Both parts are trimmed and joined, then the result is trimmed again,
                           // so firstName " Ann" with an empty lastName gives "Ann".
                           String name = (firstName.trim() + " " + lastName.trim()).trim();
                           int spamCount = jsonObject1.optInt("spamCount");

                           boolean callerNameSet = false;
                           // The caller name is taken from the first reply that finds it unset;
                           // later replies leave ConstantProvider.callerName alone and skip the
                           // overlay's name and spam-count update.
                           if (ConstantProvider.callerName != null && !ConstantProvider.callerName.isEmpty()) {
                               callerNameSet = false;
                           } else {
                               ConstantProvider.callerName = name;
                               callerNameSet = true;
                           }
                           if(callerNameSet) {
                               if(phoneNumber != null && ConstantProvider.callMap.containsKey(phoneNumber)) {
                                   IncomingCallData callData = ConstantProvider.callMap.get(phoneNumber);
                                   if (callData.getNameTxt() != null) {
                                           // The overlay TextViews are touched only on the main
                                           // thread. A non-empty customName wins over the server
                                           // name, and the spam line joins the SPAMBIG string, the
                                           // count and the peopleSmall string with spaces, so a
                                           // count of 4 puts " 4 " between the two strings.
                                           new Handler(Looper.getMainLooper()).post(new Runnable() {
                                               @Override
                                               public void run () {
                                                   if (callData != null && callData.getNameTxt() != null) {
                                                       if(customName != null && !customName.isEmpty()) {
                                                           callData.getNameTxt().setText(customName);
                                                       } else {
                                                           callData.getNameTxt().setText(name);
                                                       }
                                                   }
                                                   if (callData != null && callData.getSpamCount() != null) {
                                                       callData.getSpamCount().setText(ApplicationLoader.getContext().getString(R.string.SPAMBIG) + " " + spamCount + " " + ApplicationLoader.getContext().getString(R.string.peopleSmall));
                                                   }
                                               }
                                           });
                                   }
                               }
                           }

                           String uid = jsonObject1.optString("uid");
                           String phone = jsonObject1.optString("phone");

                           //add SpamCount
                           if (spamCount != 0) {
                               if (phone != null && !phone.isEmpty()) {
                                   if (ContactsLoaderDB.blockMap.containsKey(phone)) {
                                       BlockData blockData = ContactsLoaderDB.blockMap.get(phone);
                                       blockData.setSpamCount(spamCount);
                                   } else {
                                       BlockData blockData = new BlockData();
                                       blockData.setSpamCount(spamCount);
                                       blockData.setPhone(phone);
                                       ContactsLoaderDB.blockMap.put(phone, blockData);
                                   }
                                   dbHelper1.insertAndUpdateSpamCount(phone, spamCount);
                               }
                           }
                           long updateTime = jsonObject1.optLong("time");
                           // The server flag maps to 1 or 0, but a stored value of 2 or more for
                           // this uid takes its place; for example, a stored 3 with isPrivate true
                           // still writes 3.
                           notificationId[0] = jsonObject1.optBoolean("isPrivate") ? 1 : 0;
                           String dob = jsonObject1.optString("dob");
                           String userCountry = jsonObject1.optString("country");
                           String state = jsonObject1.optString("state");
                           String city = jsonObject1.optString("city");
                           String pin = jsonObject1.optString("pincodeStr");
                           String address = jsonObject1.optString("address");
                           int sharedLocation = jsonObject1.optBoolean("trackerOn") ? 1 : 0;
                           long bTime = jsonObject1.optLong("updateTime");
                           long bImage = jsonObject1.optLong("updateImgTime");
                           int gender = jsonObject1.optInt("gender");
                           // Missing or null coordinates are stored as "0.0"; both the current
                           // pair and the last-seen pair follow this rule.
                           double lastLatUser = 0.0;
                           double lastLongUser = 0.0;
                           if(!jsonObject1.isNull("lastLatitude")) {
                               lastLatUser = jsonObject1.optDouble("lastLatitude");
                           }
                           if (!jsonObject1.isNull("lastLongitude")) {
                               lastLongUser = jsonObject1.optDouble("lastLongitude");
                           }
                           double long1 = 0.0;
                           double lati = 0.0;
                           if (!jsonObject1.isNull("latitude")) {
                               lati = jsonObject1.optDouble("latitude");
                           }
                           if (!jsonObject1.isNull("longitude")) {
                               long1 = jsonObject1.optDouble("longitude");
                           }
                           int isPrivate= dbHelper1.getIsPrivate(uid);
                           if(isPrivate >= 2)
                               notificationId[0] = isPrivate;

                           // User rows and their image time are written only for a non-empty uid.
                           if (uid != null && !uid.isEmpty()) {
                               dbHelper1.insertUserTable(uid, address, userCountry, state, city, pin, String.valueOf(lati), String.valueOf(long1), dob, updateTime, notificationId[0], String.valueOf(lastLatUser), String.valueOf(lastLongUser), "", gender, sharedLocation, bTime, firstName);
                               dbHelper1.updateUserTableTimeImg(uid,bImage);
                           }
                           String avatar = "";
                           // A non-null avatar string is also kept in
                           // ConstantProvider.callerBitmap. When the overlay has both its picture
                           // and progress views, the progress view is hidden on the main thread,
                           // and a non-empty avatar is decoded there with
                           // UtilsMethod.StringToBitMap.
                           if (!jsonObject1.isNull("avatar")) {
                                avatar = jsonObject1.getString("avatar");
                               ConstantProvider.callerBitmap = avatar;
                           }
                           if(phoneNumber != null && ConstantProvider.callMap.containsKey(phoneNumber)) {
                               IncomingCallData callData = ConstantProvider.callMap.get(phoneNumber);
                               if (callData != null && callData.getProfilePic() != null && callData.getProgress() != null) {
                                   if (avatar != null && !avatar.isEmpty()) {
                                       String finalAvatar = avatar;
                                       new Handler(Looper.getMainLooper()).post(new Runnable() {
                                           @Override
                                           public void run() {
                                               if (callData != null && callData.getProgress() != null) {
                                                   callData.getProgress().setVisibility(View.GONE);
                                               }
                                               if (callData != null && callData.getProfilePic() != null) {
                                                   callData.getProfilePic().setImageBitmap(UtilsMethod.StringToBitMap(finalAvatar));
                                               }
                                           }
                                       });
                                   } else {
                                       new Handler(Looper.getMainLooper()).post(new Runnable() {
                                           @Override
                                           public void run() {
                                               if (callData != null && callData.getProgress() != null) {
                                                   callData.getProgress().setVisibility(View.GONE);
                                               }
                                           }
                                       });
                                   }
                               }
                           }

                           String email="";
                           boolean emailVerified=false;
                           // When email is present, emailVerified must be too: getBoolean throws
                           // JSONException otherwise, and the catch at the end abandons the rest
                           // of the reply, including the business data.
                           if (!jsonObject1.isNull("email")) {
                                email = jsonObject1.getString("email");
                                emailVerified = jsonObject1.getBoolean("emailVerified");
                           }
                           /*
                           EXIST ENTRY FOR PHONE
                            */
                           Cursor phoneIds1=dbHelper1.getPhoneDetailsByPhone(phoneNumber);
                           // The row is found by the searched number but updated with the number
                           // returned by the server. The cached Phone under the same id gets the
                           // same fields, with server id, last-seen time and email only for a
                           // non-empty uid.
                           if(phoneIds1.getCount()>0){
                               phoneIds1.moveToFirst();
                               int phoneIdText = phoneIds1.getInt(phoneIds1.getColumnIndex("phone_id"));
                               phoneIds1.close();
                               dbHelper1.updatePhoneTableCall(phoneIdText,phone,"Other",uid,"",firstName,lastName,email,emailVerified ? 1 : 0);

                               if(location!=null && !location.isEmpty()) {
                                   dbHelper1.updateProvider(phone, provider, location);
                               }
                               if (ContactsLoaderDB.phoneMap.containsKey(String.valueOf(phoneIdText))) {
                                   Phone phoneDetails = ContactsLoaderDB.phoneMap.get(String.valueOf(phoneIdText));
                                   phoneDetails.setId(String.valueOf(phoneIdText));
                                   phoneDetails.setPhone(phone);
                                   phoneDetails.setArea(location);
                                   phoneDetails.setProvider(provider);

                                   if(uid!=null && !uid.isEmpty()){
                                       phoneDetails.setServerId(uid);
                                       phoneDetails.setIsAppId(true);
                                       phoneDetails.setLastSeenTime(updateTime);
                                       phoneDetails.setEmail(email);

                                   }
                                   phoneDetails.setPhoneType("Other");
                                   phoneDetails.setFirstName(firstName);
                                   phoneDetails.setLastName(lastName);

                               }

                           }
                           else{
                               // With no row for the searched number, a new user and phone are
                               // created as in makeEntryPhoneNumber, with ids one above the table
                               // maximums, but keyed by the returned number and marked as not
                               // deleted. The provider is stored only when the user insert
                               // succeeds, while the photo details are stored for any usable
                               // avatar even when uid is empty.
                               phoneIds1.close();
                               Cursor cursor = dbHelper1.getUserDetailMaxId();
                               int maxIdUser = 0;
                               if(cursor.getCount()>0){
                                   cursor.moveToFirst();
                                   maxIdUser = cursor.getInt(0);

                               }

                               cursor.close();
                               Cursor phoneMax_id= dbHelper1.getPhoneDetailMaxId();
                               int maxIdPhone = 0;
                               if(phoneMax_id.getCount()>0){
                                   phoneMax_id.moveToFirst();
                                   maxIdPhone = phoneMax_id.getInt(0);

                               }

                               phoneMax_id.close();
                               UserDetails newContact = new UserDetails();
                               newContact.setDisplayName("");
                               newContact.setColorCode(ContactColor.values()[nextRandom].toString());

                               maxIdUser = maxIdUser + 1;
                               newContact.setId(maxIdUser);
                               newContact.setLocalContactId("");

                               newContact.phones.add(String.valueOf(maxIdPhone + 1));
                               Phone phone1 = new Phone();
                               phone1.setId(String.valueOf(maxIdPhone + 1));
                               phone1.setPhone(phone);
                               phone1.setArea(location);
                               phone1.setProvider(provider);
                               if(uid!=null && !uid.isEmpty()){
                                   phone1.setServerId(uid);
                                   phone1.setIsAppId(true);
                                   phone1.setLastSeenTime(updateTime);
                                   phone1.setEmail(email);
                               }

                               phone1.setUserId(maxIdUser);
                               phone1.setPhoneType("Other");
                               phone1.setFirstName(firstName);
                               phone1.setLastName(lastName);
                               phone1.setIsDeleted(0);

                               int emailVerify = emailVerified ? 1 : 0;
                               String colorCode = ContactColor.values()[nextRandom].toString();

                               ContactsLoaderDB.userDetailsMap.put(maxIdUser, newContact);
                               ContactsLoaderDB.phoneMap.put(String.valueOf(maxIdPhone + 1), phone1);
                               ContactsLoaderDB.mapByPhone.put(phone, phone1);

                               boolean i = dbHelper1.insertuser_detailstable_data(maxIdUser, "", "", colorCode);
                               if (i) {
                                   dbHelper1.insertPhoneTable(maxIdPhone + 1, maxIdUser, phone, "Other", uid, "", 0, firstName, lastName, email, emailVerify);
                                   dbHelper1.updateProvider(phone, provider, location);
                               }
                               Photo photo = new Photo();
                               if (avatar != null && !avatar.isEmpty() && avatar.compareToIgnoreCase("null") != 0) {
                                   photo.setAvatar(avatar);
                                   if (uid != null && !uid.isEmpty()) {
                                       ContactsLoaderDB.imageMap.put(uid, photo);
                                   }
                                   dbHelper1.insertPhotoDetails(uid, avatar, "");
                               }
                           }
                       }
                   }

               // busines_Id ends up holding the id of the last business handled in the loop, or 0
               // when none is handled, and every location in lInfo below is attached to that id.
               // uid starts as businessIdParam and is replaced by each entry's bid, skipped
               // entries included; the photo names below use its last value.
               int busines_Id = 0;
               String uid = businessIdParam;
               if (!resObject.isNull("bInfo")) {

                   JSONArray jsonArray = resObject.getJSONArray("bInfo");

                   for (int i = 0; i < jsonArray.length(); i++) {
                       JSONObject bInfoObj = jsonArray.getJSONObject(i);

                       String bName = bInfoObj.optString("name");
                       uid = bInfoObj.optString("bid");
                       int mainCatId = bInfoObj.optInt("category");
                       int subCatId = bInfoObj.optInt("subCategory");
                       long bTime = bInfoObj.optLong("updateTime");
                       long bImage = bInfoObj.optLong("updateImgTime");
                       String appId = bInfoObj.optString("uid");
                       String desc = bInfoObj.optString("desc");
                       int isDateleted = bInfoObj.optInt("isDeleted");
                       boolean isActive = bInfoObj.optBoolean("isActive");
                       String files = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Vind/File/BusinessPhotos";
                       String vindInnerPath = files + "/" + uid + ".nomedia";
                       SharedPreferences userPref = getTime_pref;
                       int active = isActive ? 1 : 0;

                       // A business whose owner uid equals the user's own uid is skipped and
                       // leaves busines_Id unchanged.
                       if(appId.compareTo(userPref.getString("uid", ""))!=0){

                           String colorCode = ContactColor.values()[nextRandom].toString();
                           // A business not yet stored under its bid gets the lastBusinessId
                           // counter from preferences, default 1, and the preferences object is
                           // passed to insertAddBusinessTable along with it. An existing business
                           // keeps its id and has its fields overwritten.
                           if (!(dbHelper1.getBusinessesByServer(uid))) {
                               int business_id = userPref.getInt("lastBusinessId", 1);
                               dbHelper1.insertAddBusinessTable(business_id, 0, mainCatId, subCatId, bName, desc, active, System.currentTimeMillis(), System.currentTimeMillis(), "", colorCode, 0, uid, vindInnerPath, bTime, bImage, isDateleted, userPref);

                               busines_Id = business_id;

                           } else {
                               busines_Id = dbHelper1.getBusinessesId(uid);

                               dbHelper1.updateBusinessTable(mainCatId, subCatId, bName, desc, active, System.currentTimeMillis(), System.currentTimeMillis(), "", colorCode, 0, uid, vindInnerPath, bTime, bImage, isDateleted);
                           }
                           // Stored subcategories are replaced only when the reply lists at least
                           // one; an empty list leaves the old rows.
                           JSONArray jsonSubCatIds = bInfoObj.optJSONArray("subCategoryIds");
                           if (jsonSubCatIds.length() > 0) {
                               dbHelper1.deleteSelectSubCat(busines_Id);
                           }
                           for (int s = 0; s < jsonSubCatIds.length(); s++) {
                               dbHelper1.insertSelectSubTable(busines_Id, jsonSubCatIds.getInt(s));
                           }
                       }
                   }
               }

                   if (!resObject.isNull("lInfo")) {

                       JSONArray jsonArray3 = resObject.getJSONArray("lInfo");
                       int location_Id = 0;
                       for (int j = 0; j < jsonArray3.length(); j++) {

                           JSONObject jsonLocationObj = jsonArray3.getJSONObject(j);
                           String lid = jsonLocationObj.optString("lid");
                           String address1 = jsonLocationObj.optString("address");
                           String city1 = jsonLocationObj.optString("city");
                           String country1 = jsonLocationObj.optString("country");
                           String state1 = jsonLocationObj.optString("state");
                           String website = jsonLocationObj.optString("web");
                           // Missing or null coordinates become 0.0, and a missing ratingByUser
                           // becomes 0.
                           double lat1 = !jsonLocationObj.isNull("latitude") ? jsonLocationObj.optDouble("latitude") : 0.0;
                           double long1 = !jsonLocationObj.isNull("longitude") ? jsonLocationObj.optDouble("longitude") : 0.0;
                           String pincode = jsonLocationObj.optString("pincodeStr");
                           double avgratings = jsonLocationObj.optDouble("rating");
                           long locaTime = jsonLocationObj.optLong("updateTime");
                           int isDelete = jsonLocationObj.optInt("isDeleted");
                           int ratingsByUser;
                           if(!jsonLocationObj.isNull("ratingByUser")){
                               JSONObject ratingUser = jsonLocationObj.optJSONObject("ratingByUser");
                                ratingsByUser = ratingUser.getInt("rating");
                           }else{
                                ratingsByUser = 0;
                           }
                           // A new location takes the lastBusinessLocationId counter from
                           // preferences, default 1. An existing one keeps the rating count,
                           // own-favourite and complete values read from its row, which are
                           // written back unchanged along with the new fields.
                           if (!(dbHelper1.getBusinessesLocByServer(lid))) {

                               location_Id = getTime_pref.getInt("lastBusinessLocationId", 1);

                               dbHelper1.insertBusinessLocTable(location_Id, busines_Id, address1, city1, state1, pincode, String.valueOf(lat1), String.valueOf(long1), website, String.valueOf(avgratings), 0, ratingsByUser, 0, 0, country1, lid, locaTime, isDelete, getTime_pref);

                           } else {
                               int ratingCount = 0;
                               int favSelf = 0;
                               int completeValue = 0;
                               Cursor businessesLocation = dbHelper1.getBusinessesLocation(lid);
                               if (businessesLocation.getCount() > 0) {
                                   businessesLocation.moveToFirst();
                                   location_Id = businessesLocation.getInt(businessesLocation.getColumnIndex("bl_id"));
                                   ratingCount = businessesLocation.getInt(businessesLocation.getColumnIndex("bl_rating_count"));
                                   favSelf = businessesLocation.getInt(businessesLocation.getColumnIndex("bl_fav_self"));
                                   completeValue = businessesLocation.getInt(businessesLocation.getColumnIndex("bl_complete_value"));
                               }
                               businessesLocation.close();

                               dbHelper1.updateBusinessLocTable(address1, city1, state1, pincode, String.valueOf(lat1), String.valueOf(long1), website, String.valueOf(avgratings), ratingCount, ratingsByUser, favSelf, completeValue, country1, lid, locaTime, isDelete);

                           }
                           //Phone
                           JSONArray jsonArray1 = jsonLocationObj.getJSONArray("phoneInfo");
                           // phoneInfo, emailInfo, timeInfo, featureInfo and photoInfo are read
                           // with getJSONArray, so each must be present or the outer catch ends
                           // processing. For phones, emails, hours and features, a non-empty list
                           // replaces the stored rows for this location and business, while an
                           // empty list keeps them.
                           if (jsonArray1.length() > 0) {
                               dbHelper1.deletePhoneById(location_Id, busines_Id);
                           }
                           for (int a = 0; a < jsonArray1.length(); a++) {
                               JSONObject jsonPhoneObj = jsonArray1.getJSONObject(a);
                               String phoneNumber1 = jsonPhoneObj.optString("phone");
                               String countryCode = jsonPhoneObj.optString("countryCode");

                               SharedPreferences userPref = getTime_pref;
                               int business_phone_id = userPref.getInt("lastBusinessPhoneId", 1);
                               String phoneNo = userPref.getString("user_phoneNum", "");

                               // A number other than the user's own gets a placeholder contact
                               // when no phone row exists for it yet, using the contactCount and
                               // phoneCount counters, default 1, which are bumped only after the
                               // user row insert succeeds. Every number, the user's own included,
                               // gets a business phone row with the lastBusinessPhoneId counter.
                               if (phoneNo.compareTo(phoneNumber1) != 0) {
                                   Cursor phoneIds = dbHelper1.getPhoneIds(phoneNumber1);
                                   if (phoneIds.getCount() == 0) {

                                       int contactId = userPref.getInt("contactCount", 1);
                                       int phoneId = userPref.getInt("phoneCount", 1);
                                       String color = ContactColor.values()[nextRandom].toString();

                                       boolean insertDone = dbHelper1.insertuser_detailstable_data(contactId, "", "", color);
                                       if (insertDone) {
                                           dbHelper1.insertPhoneTable(phoneId, contactId, phoneNumber1, "Other", "", "", 1, "", "", "", 0);
                                           ApplicationLoader.editSharedInt("contactCount", contactId + 1);
                                           ApplicationLoader.editSharedInt("phoneCount", phoneId + 1);
                                       }

                                   }
                                   phoneIds.close();
                               }
                               dbHelper1.insertBusinessPhoneTable(business_phone_id, location_Id, busines_Id, countryCode, phoneNumber1, "Primary", 1, userPref, "");
                           }

                           //email
                           JSONArray emailArray = jsonLocationObj.getJSONArray("emailInfo");
                           if (emailArray.length() > 0) {
                               dbHelper1.deleteWebsiteById(location_Id, busines_Id);
                           }
                           for (int a = 0; a < emailArray.length(); a++) {
                               JSONObject jsonWebObj = emailArray.getJSONObject(a);
                               String web = jsonWebObj.optString("email");
                               SharedPreferences userPref = getTime_pref;
                               // Each email is stored as not primary with the
                               // lastBusinessWebsiteId counter, default 1, passed along with the
                               // preferences.
                               int business_email_id = userPref.getInt("lastBusinessWebsiteId", 1);
                               dbHelper1.insertBusinessEmailTable(business_email_id, location_Id, busines_Id, web, "Not Primary", 1, userPref);
                           }

                           //Business Hours
                           JSONArray jsonArraytime = jsonLocationObj.getJSONArray("timeInfo");
                           if (jsonArraytime.length() > 0) {
                               dbHelper1.deleteWrkHrsRow(location_Id, busines_Id);
                           }
                           for (int a = 0; a < jsonArraytime.length(); a++) {
                               JSONObject jsonTimeObj = jsonArraytime.getJSONObject(a);
                               int dayType = jsonTimeObj.optInt("dayType");
                               long special = jsonTimeObj.optLong("specialDay");
                               // openTime, closeTime and isOpen are required, since getLong and
                               // getInt throw when they are missing; dayType and specialDay
                               // default to 0.
                               long openTime = jsonTimeObj.getLong("openTime");
                               long closeTime = jsonTimeObj.getLong("closeTime");
                               int isOpen = jsonTimeObj.getInt("isOpen");
                               dbHelper1.insertBusinessHoursTable(location_Id, busines_Id, dayType, special, isOpen, openTime, closeTime);
                           }

                           //Features
                           JSONArray jsonArrayfeatures = jsonLocationObj.getJSONArray("featureInfo");
                           if (jsonArrayfeatures.length() > 0) {
                               dbHelper1.deleteFeaturesById(location_Id, busines_Id);
                           }
                           for (int fi = 0; fi < jsonArrayfeatures.length(); fi++) {
                               dbHelper1.insertBusinessFeaturesTable(location_Id, busines_Id, jsonArrayfeatures.getInt(fi), 0, getTime_pref);
                           }

                           //Photos
                           JSONArray jsonArrayphotos = jsonLocationObj.getJSONArray("photoInfo");
                           // Photos are synced by MD5: the set starts with every stored hash,
                           // hashes present in the reply are taken out and inserted if not yet
                           // stored, and whatever is left is deleted. With stored {a, b} and a
                           // reply [b, c], c is inserted and a is deleted.
                           Set<String> photoHashset = new HashSet<>();

                           Cursor businessPhotosTable = dbHelper1.getBusinessPhotosTable(location_Id, busines_Id);
                           while (businessPhotosTable.moveToNext()) {
                               String photoMd5 = businessPhotosTable.getString(businessPhotosTable.getColumnIndex("photo_md"));
                               photoHashset.add(photoMd5);
                           }
                           businessPhotosTable.close();
                           for (int z = 0; z < jsonArrayphotos.length(); z++) {
                               String md5 = jsonArrayphotos.getString(z);
                               if (photoHashset.contains(md5)) {
                                   photoHashset.remove(md5);
                               }
                               Cursor businesphoto = dbHelper1.getBusinessPhotosTableWithMD5(location_Id, busines_Id, md5);
                               int businesphotoCount = businesphoto.getCount();
                               businesphoto.close();
                               if (businesphotoCount == 0) {
                                   // The counter defaults to 0 when never stored, so the first new
                                   // photo name ends in "_0".
                                   int imageCount = getTime_pref.getInt("locationImageCount", 0);
                                   // Photo names join the current uid, the location id and a
                                   // counter, with separators. For example, bid "b7", location 3 and
                                   // count 12 give "b7_3_12". The counter is bumped after each insert
                                   // so later names stay distinct.
                                   String imageName = uid + "_" + location_Id + "_" + imageCount;
                                   // The path is the photo name with a .nomedia suffix under the
                                   // BusinessPhotos folder on external storage; the row records
                                   // the path, name, MD5 and a "png" type.
                                   String files = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Vind/File/BusinessPhotos";
                                   String vindInnerPath = files + "/" + imageName + ".nomedia";
                                   dbHelper1.insertBusinessPhotosTable("", location_Id, busines_Id, vindInnerPath, "", imageName, 0L, "png", "", md5, 0, 1, "", "");
                                   ApplicationLoader.editSharedInt("locationImageCount", imageCount + 1);
                               }
                           }
                           for (String md5 : photoHashset) {
                               dbHelper1.deleteBusinessPhotosByIdMD5(location_Id, busines_Id, md5);
                           }

                       }
                   }

                // Unless keepview is set, the overlay view for this number is removed from its
                // window manager 10000 ms later on the main thread and its callMap entry is
                // dropped; if the entry or its view is gone by then, nothing happens.
                if (!keepview) {
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                                if (phoneNumber != null && ConstantProvider.callMap.containsKey(phoneNumber)) {
                                    IncomingCallData callData = ConstantProvider.callMap.get(phoneNumber);
                                    if(callData != null && callData.getWindowManager() != null && callData.getView() != null) {
                                        callData.getWindowManager().removeView(callData.getView());
                                        ConstantProvider.callMap.remove(phoneNumber);
                                    }
                                }
                        }
                    }, 10000);
                }

                    ConstantProvider.mapApiHold.remove(phoneNumber);
              } catch (Exception e) {

                    // Any failure while handling a 200 reply is reported and logged. Database
                    // writes made before the failure stay in place, and the mapApiHold entry is
                    // not removed.
                    ApplicationLoader.trackException(e);
                    e.printStackTrace();
                }


            } else if(response !=null && response.code() == 401) {
                // A 401 closes the response and opens the login screen on the main thread; the
                // mapApiHold entry is left unchanged.
                response.close();

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        UtilsMethod.goLoginScreen(ApplicationLoader.getContext());
                    }
                });
            } else {
                // Any other status, or no response after an IOException, closes what there is and
                // clears the in-flight entry.
                if (response != null) response.close();
                ConstantProvider.mapApiHold.remove(phoneNumber);
            }

            // Whatever the outcome, the overlay's progress view for this number is hidden on the
            // main thread if the number is still registered in callMap.
            if(phoneNumber != null && ConstantProvider.callMap.containsKey(phoneNumber)) {
                IncomingCallData callData = ConstantProvider.callMap.get(phoneNumber);
                if (callData.getProgress() != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run () {
                            callData.getProgress().setVisibility(View.GONE);

                        }
                    });
                }
            }

        }
    }

}
