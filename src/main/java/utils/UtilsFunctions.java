package utils;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.pelderen.familylocator.R;

import java.io.InputStream;
import java.util.Date;

/**
 * Dialog and formatting helpers. The last dialog shown is kept in currentDialog so its buttons
 * can dismiss it.
 */
public class UtilsFunctions {

    public static AlertDialog currentDialog;

    /**
     * A message with one OK button. A null context shows nothing.
     */
    public static void popup(Context context, String msg) {
        if (context == null)
            return;
        try {
            AlertDialog.Builder dialog = new AlertDialog.Builder(context, R.style.MyAppDialog);
            dialog.setMessage(msg);
            dialog.setCancelable(true);
            dialog.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface d, int id) {
                    d.dismiss();
                }
            });
            currentDialog = dialog.create();
            currentDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * How long ago the time was, in its largest whole unit: "2 days ago ", "1 hr ago",
     * "5 mins ago", "12 secs ago". "" for a time less than a second old or in the future.
     */
    public static String getlongtoago(long timeMillis) {
        long diff = System.currentTimeMillis() - timeMillis;
        long seconds = diff / 1000;
        long minutes = seconds / 60 % 60;
        long hours = seconds / 3600 % 24;
        long days = seconds / 86400;
        if (days > 0)
            return days + (days == 1 ? " day ago " : " days ago ");
        if (hours > 0)
            return hours + (hours == 1 ? " hr ago" : " hrs ago");
        if (minutes > 0)
            return minutes + (minutes == 1 ? " min ago" : " mins ago");
        if (seconds > 0)
            return seconds + " secs ago";
        return "";
    }

    public static String getDateStatus(long timeMillis) {
        return UtilsMethod.getDateStatus(timeMillis);
    }

    /**
     * The same id for every time on one day: the start of that day.
     */
    public static long getDateHeader(long timeMillis) {
        return UtilsMethod.atStartOfDay(new Date(timeMillis));
    }

    /**
     * Draws a detached view (such as an inflated map marker) at its wrapped size; null when it
     * has no size or cannot be drawn.
     */
    public static Bitmap createDrawableFromView(Context context, View view) {
        try {
            int widthSpec = View.MeasureSpec.makeMeasureSpec(context.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.AT_MOST);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(context.getResources().getDisplayMetrics().heightPixels, View.MeasureSpec.AT_MOST);
            view.measure(widthSpec, heightSpec);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            if (view.getMeasuredWidth() <= 0 || view.getMeasuredHeight() <= 0)
                return null;
            Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            return bitmap;
        } catch (Exception e) {
            ApplicationLoader.trackException(e);
            return null;
        }
    }

    public static String bitmapToString(Bitmap bitmap, int quality) {
        return UtilsMethod.bitmapToString(bitmap, quality);
    }

    public static Bitmap StringToBitMap(String encodedString) {
        return ApplicationLoader.StringToBitMap(encodedString);
    }

    public static String convertInputStreamToString(InputStream inputStream) {
        return UtilsMethod.convertInputStreamToString(inputStream);
    }
}
