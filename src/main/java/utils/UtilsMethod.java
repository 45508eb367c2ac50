package utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.facebook.accountkit.AccountKit;
import com.google.android.gms.common.GoogleApiAvailability;
import com.pelderen.familylocator.R;
import com.pelderen.familylocator.SettingActivity;
import com.pelderen.familylocator.SplashActivity;

import family.PremuimActivity;

import velveVik.ContactsLoaderDB;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers shared by the screens: session reset, dialogs, dates, images and location.
 */
public class UtilsMethod {

    /**
     * The 401 handler. Drops the session the same way SettingActivity does after deleting the
     * account (maps, preferences except "token", cache, tables, Account Kit), then restarts at the
     * splash screen in a new task, so an application context works too.
     */
    public static void goLoginScreen(Context context) {
        ContactsLoaderDB.userDetailsMap.clear();
        ContactsLoaderDB.phoneMap.clear();
        ContactsLoaderDB.uidMap.clear();
        ContactsLoaderDB.imageMap.clear();
        ContactsLoaderDB.mapByPhone.clear();
        SharedPreferences sp = ApplicationLoader.applicationContext.getSharedPreferences("TrackerConfiq", Context.MODE_PRIVATE);
        // Both are read before the clear, which would reset them to their defaults.
        String token = sp.getString("token", "");
        int otpVersion = sp.getInt("otpVersion", 1);
        sp.edit().clear().apply();
        ApplicationLoader.editSharedString("token", token);

        trimCache(context);
        SettingActivity.functionToDeleteDatabase();
        if (otpVersion == 2) {
            AccountKit.logOut();
        }
        Intent intent = new Intent(context, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * True when a signed-in user is stored: verified profile, user data sent and a uid.
     */
    public static boolean checkUserOn() {
        SharedPreferences pref = ApplicationLoader.applicationContext.getSharedPreferences("TrackerConfiq", 0);
        return pref.getString("profileVerified", "").equals("profileverified")
                && pref.getBoolean("user_data_successfully_inserted", false)
                && !pref.getString("uid", "").isEmpty();
    }

    /**
     * Initials for a letter avatar: the first letter or digit of the first and of the last word,
     * e.g. "John Ronald Smith" gives "JS". The drawable upper-cases them.
     */
    public static String getSplitStringForImage(String name) {
        if (name == null || name.trim().isEmpty())
            return "";
        String[] words = name.trim().split("\\s+");
        String letters = firstSign(words[0]);
        if (words.length > 1)
            letters += firstSign(words[words.length - 1]);
        return letters;
    }

    private static String firstSign(String word) {
        for (int i = 0; i < word.length(); i++) {
            if (Character.isLetterOrDigit(word.charAt(i)))
                return String.valueOf(word.charAt(i));
        }
        return word.substring(0, 1);
    }

    public static void popup(Context context, String msg) {
        UtilsFunctions.popup(context, msg);
    }

    /**
     * Offers the in-app purchase screen; Cancel only closes the dialog.
     */
    public static void popupShowSubscribe(final Context context, String msg, String title) {
        if (context == null)
            return;
        try {
            AlertDialog.Builder dialog = new AlertDialog.Builder(context, R.style.MyAppDialog);
            dialog.setTitle(title);
            dialog.setMessage(msg);
            dialog.setCancelable(false);
            dialog.setPositiveButton(context.getString(R.string.subscribe), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface d, int which) {
                    d.dismiss();
                    context.startActivity(new Intent(context, PremuimActivity.class));
                }
            });
            dialog.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface d, int which) {
                    d.dismiss();
                }
            });
            UtilsFunctions.currentDialog = dialog.create();
            UtilsFunctions.currentDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the whole stream as UTF-8 and closes it. A read error ends the text where it stopped.
     */
    public static String convertInputStreamToString(InputStream inputStream) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try {
            int n;
            while ((n = inputStream.read(buffer)) != -1)
                out.write(buffer, 0, n);
        } catch (IOException e) {
            ApplicationLoader.trackException(e);
        } finally {
            try {
                inputStream.close();
            } catch (IOException ignored) {
            }
        }
        try {
            return out.toString("UTF-8");
        } catch (IOException e) {
            return out.toString();
        }
    }

    public static boolean isLocationServicesAvailable(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /**
     * Reverse geocodes to the address lines joined with ", ", or "" when nothing is found.
     */
    public static String getLocationName(Context context, double latitude, double longitude) {
        try {
            List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
            if (addresses == null || addresses.isEmpty())
                return "";
            Address address = addresses.get(0);
            StringBuilder name = new StringBuilder(address.getAddressLine(0) == null ? "" : address.getAddressLine(0));
            for (int i = 1; i <= address.getMaxAddressLineIndex(); i++) {
                if (address.getAddressLine(i) != null)
                    name.append(", ").append(address.getAddressLine(i));
            }
            return name.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Google Play services status; 0 (ConnectionResult.SUCCESS) when usable.
     */
    public static int getGoogleServices(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
    }

    /**
     * "Today", "Yesterday" or the date, e.g. "Mon, Mar 4 2019".
     */
    public static String getDateStatus(long timeMillis) {
        long day = atStartOfDay(new Date(timeMillis));
        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(atStartOfDay(new Date()));
        if (day == today.getTimeInMillis())
            return "Today";
        today.add(Calendar.DAY_OF_YEAR, -1);
        if (day == today.getTimeInMillis())
            return "Yesterday";
        return new SimpleDateFormat("E, MMM d yyyy", Locale.getDefault()).format(new Date(timeMillis));
    }

    public static String getDate(long timeMillis) {
        return getDateStatus(timeMillis);
    }

    /**
     * Epoch ms of 00:00:00.000 on the date's day, local time.
     */
    public static long atStartOfDay(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * Epoch ms of 23:59:59.999 on the date's day, local time.
     */
    public static long atEndOfDay(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(atStartOfDay(date));
        c.add(Calendar.DAY_OF_YEAR, 1);
        return c.getTimeInMillis() - 1;
    }

    /**
     * Sizes a ListView to show all its rows, for lists placed inside a scrolling parent.
     */
    public static void setListViewHeightBasedOnItems(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null)
            return;
        int width = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(width, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1)
                + listView.getPaddingTop() + listView.getPaddingBottom();
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    public static Bitmap StringToBitMap(String encodedString) {
        return ApplicationLoader.StringToBitMap(encodedString);
    }

    /**
     * JPEG at the given quality, Base64 encoded; "" for no bitmap.
     */
    public static String bitmapToString(Bitmap bitmap, int quality) {
        if (bitmap == null)
            return "";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }

    /**
     * Shrinks the bitmap, keeping its aspect ratio, to fit maxWidth x maxHeight. A bitmap that
     * already fits is returned as it is.
     */
    public static Bitmap getScaledBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        float ratio = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        if (ratio >= 1)
            return bitmap;
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * ratio)),
                Math.max(1, Math.round(bitmap.getHeight() * ratio)), true);
    }

    /**
     * The shared photo folder, e.g. /sdcard/Vind/File/BusinessPhotos, where user avatars and
     * business photos are kept as "<name>.nomedia".
     */
    private static File getImageFolder() {
        return new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + ConstantProvider.APP_PATH_SD_CARD + ConstantProvider.APP_PATH_IMAGES_BUSINESS_PHOTOS);
    }

    private static boolean writeImage(File file, Bitmap bitmap, int quality) {
        if (bitmap == null)
            return false;
        File folder = file.getParentFile();
        if (!folder.exists() && !folder.mkdirs())
            return false;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.flush();
            return true;
        } catch (IOException e) {
            ApplicationLoader.trackException(e);
            return false;
        } finally {
            try {
                if (out != null)
                    out.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static boolean saveImageToExternalStorage(String name, Bitmap bitmap, int quality) {
        return writeImage(new File(getImageFolder(), name + ".nomedia"), bitmap, quality);
    }

    public static boolean saveBusinessImageToExternalStorage(String name, Bitmap bitmap, int quality) {
        return saveImageToExternalStorage(name, bitmap, quality);
    }

    /**
     * fileName already carries its extension (the name of a stored photo path).
     */
    public static void saveBusinessLocaImage(String fileName, Bitmap bitmap) {
        writeImage(new File(getImageFolder(), fileName), bitmap, 100);
    }

    /**
     * The stored "<name>.nomedia" image, or null when there is none.
     */
    public static Bitmap getImageFromFloder(String name) {
        File file = new File(getImageFolder(), name + ".nomedia");
        return file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
    }

    /**
     * Where the camera writes its picture: ConstantProvider.mFileTemp, which the callers set just
     * before, else temp_photo.jpg in the app's external pictures folder.
     */
    public static Uri getOutputMediaFileUri(Context context) {
        File file = ConstantProvider.mFileTemp;
        if (file == null)
            file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "temp_photo.jpg");
        return Uri.fromFile(file);
    }

    public static boolean isDeviceSupportCamera(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    /**
     * Distance in km between two points.
     */
    public static double distance(double lat1, double lon1, double lat2, double lon2) {
        float[] results = new float[1];
        Location.distanceBetween(lat1, lon1, lat2, lon2, results);
        return results[0] / 1000.0;
    }

    /**
     * Deletes the app's cache folder.
     */
    public static void trimCache(Context context) {
        File dir = context.getCacheDir();
        if (dir != null && dir.isDirectory())
            ApplicationLoader.deleteDir(dir);
    }

    /**
     * Trims a built address and drops the separator left at its end, e.g. "A, B, " gives "A, B".
     */
    public static String method(String str) {
        str = str.trim();
        if (str.endsWith(","))
            str = str.substring(0, str.length() - 1).trim();
        return str;
    }
}
