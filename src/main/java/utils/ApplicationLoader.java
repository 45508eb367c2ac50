/*
 * Serves as the app's Application class and as a set of static helpers that share the static
 * applicationContext assigned in onCreate. Most helpers read the "TrackerConfiq" preferences or
 * string resources through that context, so they must run only after onCreate has set it. Failures
 * in country loading, bitmap decoding and checksumming are caught and sent as non-fatal analytics
 * exceptions through trackException, which does nothing when no tracker can be obtained. Phone
 * normalisation reads a country prefix from the same preferences file that the editShared helpers
 * write.
 */
package utils;

import DataTypes.FetchDataForCountryCode;
import DataTypes.FetchDataWorkingHours;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.support.multidex.MultiDex;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.pelderen.familylocator.HomeActivity;
import com.pelderen.familylocator.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;

import io.fabric.sdk.android.Fabric;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import services.AnalyticsTrackers;

@SuppressLint("NewApi")
public class ApplicationLoader extends Application {
    private static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
    /**
     * Null until onCreate runs; the static helpers that use it assume it is set.
     */
    public static Context applicationContext;

    /**
     * Glide allows clearMemory only on the main thread and clearDiskCache only off it, so the two
     * are dispatched to different threads.
     */
    public static void Clear_GlideCaches() {
        try {
            // A Handler built without arguments binds to the calling thread's Looper, so a caller
            // on a thread without one gets a RuntimeException, which the catch below swallows.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Glide.get(getContext()).clearMemory();
                }
            }, 0);


            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    Glide.get(getContext()).clearDiskCache();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the two country lookup tables once, skipping all work when countryMapCode already has
     * entries. Each asset line is "code;shortName;name": a line "44;GB;United Kingdom" becomes
     * countryMapCode["GB"] and countryCodeMap["+44"], both pointing to the same instance.
     */
    public static void ReadCountriesfile(Context _context) {

        try {

            if (ConstantProvider.countryMapCode.size() == 0) {
                List<HashMap<String, String>> listOfMaps = new ArrayList<HashMap<String, String>>();
                BufferedReader reader = null;
                try {
                    reader = new BufferedReader(new InputStreamReader(
                            _context.getResources().getAssets().open("countries.txt")));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        // A line with fewer than three fields throws here and stops reading, but
                        // the rows read before it are still registered by the loop below.
                        String[] tokens = line.split(";");
                        map.put("KEY_CODE", tokens[0]);
                        map.put("KEY_SHORTNAME", tokens[1]);
                        map.put("KEY_COUNTRY_NAME", tokens[2]);
                        listOfMaps.add(map);
                    }
                    reader.close();
                } catch (Exception ex) {
                    trackException((ex));
                    String adebug = ex.getMessage();
                    Log.i("exception" , adebug);

                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            trackException(e);
                        }
                    }
                }
                // A repeated short name or code overwrites the earlier entry, so the last line in
                // the file wins.
                for (int i = 0; i < listOfMaps.size(); i++) {
                    HashMap<String, String> hashMap = listOfMaps.get(i);
                    String code = hashMap.get("KEY_CODE");
                    String countryName = hashMap.get("KEY_COUNTRY_NAME");
                    String shortName = hashMap.get("KEY_SHORTNAME");
                    FetchDataForCountryCode countryCodeInstance = new FetchDataForCountryCode(code, shortName, countryName);
                    ConstantProvider.countryMapCode.put(shortName, countryCodeInstance);
                    ConstantProvider.countryCodeMap.put("+" + code, countryCodeInstance);
                }
            }
        }
        catch (Exception ex){
            trackException((ex));
        }

    }


    /**
     * Returns null for null or empty input, for Base64 that fails to decode (reported through
     * trackException), and for bytes that BitmapFactory cannot read as an image.
     */
    public static Bitmap StringToBitMap(String encodedString) {
        if (encodedString != null && !encodedString.isEmpty()) {
            try {
                byte[] encodeByte = Base64.decode(encodedString, Base64.DEFAULT);
                Bitmap bitmap = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
                return bitmap;
            } catch (Exception e) {
                trackException((e));
                return null;
            }
        }
        return null;
    }

    /**
     * Streams the file through MD5 in 1 MiB chunks so large files never sit whole in memory.
     * Returns null if the file cannot be opened or read.
     */
    private static byte[] createChecksum(String filename) {
        InputStream fis = null;

        byte[] checksdata = null;

        try {
            fis = new FileInputStream(filename);

            byte[] buffer = new byte[1024 * 1024];
            MessageDigest complete = MessageDigest.getInstance("MD5");
            int numRead = 0;

            // Stops when read reports -1 at end of stream; zero-length reads add nothing to the
            // digest.
            while (numRead != -1) {
                numRead = fis.read(buffer);
                if (numRead > 0)
                    complete.update(buffer, 0, numRead);
            }

            checksdata = complete.digest();

        } catch (Exception e) {
            trackException((e));
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    trackException((e));
                    System.out.println("exception" + e.getMessage());
                }

            }
        }

        return checksdata;
    }

    /**
     * Tries three deletions in turn, each only if the file still exists: the path as given, its
     * canonical path, and finally a file of the same name in the app's private files directory.
     */
    public static void deleteAudioFile(String audiopath) {
        String fileName = audiopath;
        File file = new File(fileName);
        file.delete();

        if (file.exists()) {
            try {
                file.getCanonicalFile().delete();
            } catch (IOException e) {
                String adebug = e.getMessage();
                Log.i("exception" , adebug);
            }
            if (file.exists()) {
                applicationContext.deleteFile(file.getName());
            }
        }
    }

    /**
     * Deletes depth-first, so children go before their directory. Returns false on the first child
     * that fails, leaving the remaining siblings in place; a null argument also returns false.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null) {
            if (dir.isDirectory()) {
                String[] children = dir.list();
                if (children != null) {
                    for (String child : children) {
                        boolean success = deleteDir(new File(dir, child));
                        if (!success)
                            return false;
                    }
                }
            }
            return dir.delete();
        } else {
            return false;
        }
    }

    /**
     * Uses the same three-step deletion as deleteAudioFile on temp_photo.jpg at the root of
     * external storage.
     */
    public static void deleteFile() {
        String fileName = "temp_photo.jpg";
        File file = new File(Environment.getExternalStorageDirectory(), fileName);
        file.delete();

        if (file.exists()) {
            try {
                file.getCanonicalFile().delete();
            } catch (IOException e) {
                String adebug = e.getMessage();
                Log.i("exception" , adebug);
            }
            if (file.exists()) {
                applicationContext.deleteFile(file.getName());
            }
        }
    }


    /**
     * Empties the Vind folder under external storage with deleteDir and then removes the folder
     * itself. If the folder is absent, isDirectory is false and the final delete returns false. An
     * unreadable listing also returns false.
     */
    public static boolean deleteVindFolder() {
        String path = Environment.getExternalStorageDirectory() + "/Vind";
        File dir = new File(path);
        boolean success;
        if (dir.isDirectory()) {
            String[] children = dir.list();
            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    success = deleteDir(new File(dir, children[i]));
                    if (!success) {
                        return false;
                    }
                }
            } else {
                return false;
            }
        }
        return dir.delete();
    }

    /**
     * Each editShared helper writes one typed value to the "TrackerConfiq" file in private mode
     * (0). apply updates the in-memory preferences at once and writes to disk in the background.
     */
    public static void editSharedBoolen(String header, Boolean value){
        SharedPreferences pref = applicationContext.getSharedPreferences("TrackerConfiq", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(header, value);
        editor.apply();
    }


    public static void editSharedFloat(String header, float value){
        SharedPreferences pref = applicationContext.getSharedPreferences("TrackerConfiq", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putFloat(header, value);
        editor.apply();
    }

    public static void editSharedInt(String header, int value){
        SharedPreferences pref = applicationContext.getSharedPreferences("TrackerConfiq", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(header, value);
        editor.apply();
    }

    public static void editSharedLong(String header,long value){
        SharedPreferences pref = applicationContext.getSharedPreferences("TrackerConfiq", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong(header, value);
        editor.apply();
    }

    public static void editSharedSet(String header, Set<String> value){
        SharedPreferences pref = applicationContext.getSharedPreferences("TrackerConfiq", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putStringSet(header, value);
        editor.apply();
    }

    public static void editSharedString(String header,String value){
        SharedPreferences pref = applicationContext.getSharedPreferences("TrackerConfiq", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(header, value);
        editor.apply();
    }

    /**
     * Appends "?" whenever parameters is non-null, even if the bundle is empty. Pairs are joined
     * with "&" in the bundle's key order, and every key and value is form-encoded: base "x" with
     * {a: "b c"} gives "x?a=b+c". Each value must be a String readable through getString.
     */
    public static String encodeUrl(String baseUrl , android.os.Bundle parameters) {
        String url;
        StringBuilder sb = new StringBuilder();

        if (baseUrl != null) {
            sb.append(baseUrl);
        }
        if (parameters != null){
            sb.append("?");

            boolean firstParameter = true;

            for (String key : parameters.keySet()) {
                if (firstParameter) {
                    firstParameter = false;
                } else {
                    sb.append("&");
                }
                sb.append(URLEncoder.encode(key) + "=" + URLEncoder.encode(parameters.getString(key)));
            }
        }

        url = sb.toString();

        return url;
    }

    /**
     * Hex-encodes the MD5 digest, or returns "" when createChecksum gave null.
     */
    public static String fileToMD5(String filePath) {
        byte[] bytess = createChecksum(filePath);
        String result = "";
        if (bytess == null)
            bytess = new byte[0];
        for (byte b : bytess) {
            // Adding 0x100 makes every byte three hex digits, and dropping the first keeps a
            // zero-padded pair: byte 0x0A becomes 266, which is "10a", then "0a".
            result += Integer.toString((b & 0xff) + 0x100, 16).substring(1);
        }
        return result;
    }

    public static Context getContext() {
        return applicationContext;
    }

    /**
     * Returns null rather than throwing when AnalyticsTrackers cannot provide a tracker, for
     * example before it has been initialized.
     */
    private static synchronized Tracker getGoogleAnalyticsTracker() {
        Tracker tracker = null;
        try {
            AnalyticsTrackers analyticsTrackers = AnalyticsTrackers.getInstance();
            tracker = analyticsTrackers.get();

        } catch (Exception ignored) {

        }
        return tracker;
    }

    /**
     * A system property overrides the built-in default base address.
     */
    public static String getLink() {
        String link = System.getProperty("app.link", "https://app.example/");
        return link;
    }

    public static String getGoogleLink() {
        return System.getProperty("google.link", "https://maps.googleapis.com/");
    }

    /**
     * Looks up the platform's status_bar_height dimension by name; returns 0 when the platform has
     * no such resource.
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Builds the open, closed or closed-today text for the current moment. Regular hours are
     * checked first; a special-day entry for today then overrides that result. The result is ""
     * when no entry matches today, or when today is marked open but has no time ranges.
     */
    public static String getWorkingHours(List<FetchDataWorkingHours> workingHoursList,
                                         List<FetchDataWorkingHours> workingHoursSpecialList) {
        String currentHour = "";
        Calendar c = Calendar.getInstance();
        int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
        // Calendar numbers Sunday 1 through Saturday 7; this remaps to Monday 1 through Sunday 7,
        // so Wednesday (4) becomes 3 and Sunday becomes 7.
        switch (dayOfWeek) {
            case Calendar.SUNDAY:
                dayOfWeek = 7; // Index from Sunday on 7
                break;
            default:
                dayOfWeek -= 1; // Index from Monday on 1
                break;
        }
        Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        if (workingHoursList.size() != 0) {
            for (int counterDay = 0; counterDay < workingHoursList.size(); counterDay++) {
                if (workingHoursList.get(counterDay).getDayType() == dayOfWeek) {
                    if (workingHoursList.get(counterDay).getIsOpen() == 1) {
                        currentHour = "";
                        // openTime and clsTime are paired by index, so clsTime needs at least as
                        // many entries as openTime.
                        for (int j = 0; j < workingHoursList.get(counterDay).openTime.size(); j++) {
                            long openTime = workingHoursList.get(counterDay).openTime.get(j);
                            long closeTime = workingHoursList.get(counterDay).clsTime.get(j);
                            // Minutes since midnight: 14:30 gives 870. Each range is half-open, so
                            // 870 is inside [540, 1020) but not inside [480, 870).
                            long todayHour = (hour * 60) + minute;
                            if (todayHour >= openTime && todayHour < closeTime) {
                                currentHour = getContext().getString(R.string.openNow) + " ";
                            }
                            // Once any range has matched, the text stays "open now" for the later
                            // ranges; otherwise it becomes "close now".
                            if (currentHour.compareTo((getContext().getString(R.string.openNow) + " ")) != 0) {
                                currentHour = getContext().getString(R.string.closeNow) + " ";
                            }
                        }
                    } else {
                        currentHour = getContext().getString(R.string.closeToday);
                    }
                    break;
                }
            }
        }
        if (workingHoursSpecialList.size() != 0) {
            for (int counterDay = 0; counterDay < workingHoursSpecialList.size(); counterDay++) {
                // This loop has no break, so if several special entries match today, the last one
                // decides the text.
                if (UtilsMethod.getDate(workingHoursSpecialList.get(counterDay).getSpecialDay()).trim().compareToIgnoreCase("today") == 0) {
                    if (workingHoursSpecialList.get(counterDay).getIsOpen() == 1) {
                        currentHour = "";
                        for (int j = 0; j < workingHoursSpecialList.get(counterDay).openTime.size(); j++) {
                            long openTime = workingHoursSpecialList.get(counterDay).openTime.get(j);
                            long closeTime = workingHoursSpecialList.get(counterDay).clsTime.get(j);
                            long todayHour = (hour * 60) + minute;
                            if (todayHour >= openTime && todayHour < closeTime) {
                                currentHour = getContext().getString(R.string.openNow) + " ";
                            }
                            if (currentHour.compareTo((getContext().getString(R.string.openNow) + " ")) != 0) {
                                currentHour = getContext().getString(R.string.closeNow) + " ";
                            }
                        }

                    } else {
                        currentHour = getContext().getString(R.string.closeToday);
                    }
                }
            }
        }
        return currentHour;
    }

    /**
     * Rebuilds the map from the JSON string stored under "My_map"; a missing key parses as "{}"
     * and yields an empty map.
     */
    public static Map<String, Integer> loadMap() {
        SharedPreferences pref = applicationContext.getSharedPreferences("TrackerConfiq", 0);
        Map<String, Integer> outputMap = new HashMap<>();
        if (pref != null) {
            try {
                String jsonString = pref.getString("My_map", (new JSONObject()).toString());
                JSONObject jsonObject = new JSONObject(jsonString);

                Iterator<String> keysItr = jsonObject.keys();
                while (keysItr.hasNext()) {
                    String key = keysItr.next();
                    // A value that JSON parses as anything but Integer throws here. The catch then
                    // returns only the entries read so far.
                    Integer value = (Integer) jsonObject.get(key);
                    outputMap.put(key, value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return outputMap;
    }

    /**
     * The remove is applied first, then the new JSON is put and committed through the same editor.
     * "My_map" ends up holding inputMap, and commit writes it synchronously on the calling thread.
     */
    public static void saveMap(Map<String, Integer> inputMap) {
        SharedPreferences pref = applicationContext.getSharedPreferences("TrackerConfiq", 0);
        if (pref != null) {
            JSONObject jsonObject = new JSONObject(inputMap);
            String jsonString = jsonObject.toString();
            SharedPreferences.Editor editor = pref.edit();
            editor.remove("My_map").apply();
            editor.putString("My_map", jsonString);
            editor.commit();
        }
    }

    /**
     * Sends a non-fatal exception hit described with the current thread's name. Does nothing when
     * e is null or no tracker is available.
     */
    public static void trackException(Exception e) {
        if (e != null) {
            Tracker tracker = getGoogleAnalyticsTracker();
            if (tracker == null) {
                return;
            }
            tracker.send(new HitBuilders.ExceptionBuilder().setDescription((new StandardExceptionParser(applicationContext, null)).getDescription(Thread.currentThread().getName(), e)).setFatal(false).build());
        }
    }

    /**
     * Recursively detaches background drawables from their views and empties every ViewGroup in
     * the tree.
     */
    public static void unbindDrawables(View view)
    {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup)view).getChildAt(i));
            }
            // AdapterView throws UnsupportedOperationException from removeAllViews, so its
            // children are only unbound, never removed.
            if (!(view instanceof android.widget.AdapterView)) {
                ((ViewGroup)view).removeAllViews();

            }
        }
    }

    /**
     * Normalises a phone number to international form using the stored "countryCode" prefix. It
     * returns null for null or empty input, for any letter, for a disallowed symbol, or when one
     * character or fewer remains. With countryCode "+31": "06 12" becomes "+31612", "0031612"
     * becomes "+31612", "+31612" is kept, and "612" becomes "+31612".
     */
    public static String validationcode(String faContactPhone){
        if (faContactPhone != null && !faContactPhone.isEmpty()) {
            SharedPreferences pref = applicationContext.getSharedPreferences("TrackerConfiq", 0);
            String codeNumberCountry = pref.getString("countryCode", "");
            String space = "\\s+";
            faContactPhone = faContactPhone.replaceAll(space, "");
            faContactPhone = faContactPhone.trim();
            faContactPhone = faContactPhone.replaceAll("\u202A", "");
            faContactPhone = faContactPhone.replaceAll("\u202B", "");
            faContactPhone = faContactPhone.replaceAll("\u202C", "");
            faContactPhone = faContactPhone.replaceAll("\u202D", "");
            // Removes NUL characters; the four replacements above strip the Unicode directional
            // embedding and override marks U+202A to U+202D.
            faContactPhone = faContactPhone.replaceAll("\0", "");
            if (faContactPhone.matches(".*[a-zA-Z].*")) {
                return null;
            } else {
                faContactPhone = faContactPhone.replaceAll("[-.^:,()]", "");
                faContactPhone = faContactPhone.trim();
                // Any remaining symbol from this set rejects the number. '+' is not in the set, so
                // a leading plus passes.
                java.util.regex.Pattern p = java.util.regex.Pattern.compile("[\\\\!\"#$%&*,./:;<=>?@\\[\\]^_{|}~]+");
                java.util.regex.Matcher m = p.matcher(faContactPhone);
                boolean b = m.find();
                if (b) {
                    return null;
                }
                int length = faContactPhone.length();
                if (length > 1) {
                    String value = faContactPhone.charAt(0) + "";
                    int valueCompare = value.compareTo("0");
                    if (valueCompare == 0) {
                        // Safe because the length is at least 2 here. A double zero is turned into
                        // "+"; a single leading zero is replaced by the stored prefix, which may
                        // be "" if none was saved.
                        if (faContactPhone.substring(0, 2).compareTo("00") == 0) {
                            faContactPhone = "+" + faContactPhone.substring(2);
                        } else {
                            faContactPhone = codeNumberCountry + faContactPhone.substring(1);
                        }
                    } else if (value.compareTo("+") == 0) {

                    } else {
                        faContactPhone = codeNumberCountry + faContactPhone;
                    }
                } else {
                    return null;
                }
            }
        } else {
            return null;
        }
        return faContactPhone;
    }

    /**
     * Identical rules to validationcode, except that the prefix comes from the "searchCountryCode"
     * preference.
     */
    public static String validationcodeSearch(String faContactPhone){
        if (faContactPhone != null && !faContactPhone.isEmpty()) {
            SharedPreferences pref = applicationContext.getSharedPreferences("TrackerConfiq", 0);
            String codeNumberCountry = pref.getString("searchCountryCode", "");
            String space = "\\s+";
            faContactPhone = faContactPhone.replaceAll(space, "");
            faContactPhone = faContactPhone.trim();
            faContactPhone = faContactPhone.replaceAll("\u202A", "");
            faContactPhone = faContactPhone.replaceAll("\u202B", "");
            faContactPhone = faContactPhone.replaceAll("\u202C", "");
            faContactPhone = faContactPhone.replaceAll("\u202D", "");
            faContactPhone = faContactPhone.replaceAll("\0", "");
            if (faContactPhone.matches(".*[a-zA-Z].*")) {
                return null;
            } else {
                faContactPhone = faContactPhone.replaceAll("[-.^:,()]", "");
                faContactPhone = faContactPhone.trim();
                java.util.regex.Pattern p = java.util.regex.Pattern.compile("[\\\\!\"#$%&*,./:;<=>?@\\[\\]^_{|}~]+");
                java.util.regex.Matcher m = p.matcher(faContactPhone);
                boolean b = m.find();
                if (b) {
                    return null;
                }
                int length = faContactPhone.length();
                if (length > 1) {
                    String value = faContactPhone.charAt(0) + "";
                    int valueCompare = value.compareTo("0");
                    if (valueCompare == 0) {
                        if (faContactPhone.substring(0, 2).compareTo("00") == 0) {
                            faContactPhone = "+" + faContactPhone.substring(2);
                        } else {
                            faContactPhone = codeNumberCountry + faContactPhone.substring(1);
                        }
                    } else if (value.compareTo("+") == 0) {

                    } else {
                        faContactPhone = codeNumberCountry + faContactPhone;
                    }
                } else {
                    return null;
                }
            }
        } else {
            return null;
        }
        return faContactPhone;
    }


    /**
     * MultiDex must be installed here, before onCreate, so that classes in secondary dex files can
     * be loaded by the code that follows.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }


    /**
     * applicationContext is assigned first because the helpers and the services started afterwards
     * rely on it. Analytics is initialized before activity callbacks and services are registered,
     * so trackException can find a tracker from then on.
     */
    @SuppressLint("NewApi")
    @Override
    public void onCreate() {
        super.onCreate();
        applicationContext = getApplicationContext();
        if (Build.VERSION.SDK_INT >= 21) {
            // Installs a VM policy with no detections enabled, replacing any policy set earlier.
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                    .build());
        }
        Fabric.with(this, new Crashlytics());

        AnalyticsTrackers.initialize(ApplicationLoader.this);
        AnalyticsTrackers.getInstance().get();
        registerActivityLifecycleCallbacks(new Foreground());
        HomeActivity.startServices(this);
    }


    /**
     * Sends an analytics event with the given category, action and label; does nothing when no
     * tracker is available.
     */
    public void trackEvent(String category, String action, String label) {
        Tracker tracker = getGoogleAnalyticsTracker();
        if (tracker == null) {
            return;
        }
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build());
    }
}
