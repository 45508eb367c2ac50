/*
 * Shows one person's driving report for a Monday-to-Sunday week: trip totals in a header and one
 * bar per weekday for each of four event kinds. onCreate takes the person's uid from the intent
 * and starts GetDrivingReport for the current week. The task reuses a week already in mapOfServer,
 * or fetches it from journey/stats, stores it and sums its trips per day with
 * calculateWeeklyInformationFrom. Both paths set currentDate to the week start and post loadData,
 * which draws everything from mapOfServer. currentDate and mapOfServer are written on the worker
 * thread and read on the UI thread.
 */
package family;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelderen.familylocator.R;

import velveVik.ContactLoader;
import velveVik.ContactsLoaderDB;
import velveVik.Photo;

import database.DBHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.ApplicationLoader;
import utils.ConnectionDetector;
import utils.ConstantProvider;
import utils.UtilsFunctions;
import utils.UtilsMethod;

public class DriverReportActivity extends AppCompatActivity {
    /**
     * name is the toolbar title and uid the person whose report is shown; both come from the
     * launching intent, and uid is also used for the avatar lookup, the u query parameter of the
     * request and the extras passed to DrivingEventActivity.
     */
    private String name, uid;
    private CircleImageView circleImageView;

    /**
     * These are all views of header section
     * total drive, total km travelled, top speed
     */
    private TextView txt_total_drive_value, txt_total_km_value, txt_top_speed_value;
    /**
     * Set by loadData to either the this-week label or a start - end range in MMM dd form.
     */
    private TextView changeDate;
    /**
     * Step the shown week back or forward; loadData hides the right arrow until the week after the
     * shown one has begun.
     */
    private ImageView arrorLeft, arrorRight;

    /**
     * These are all activity and views for header section
     */
    private RelativeLayout rl_phoneUsage, rl_highSpeed, rl_hardBraking, rl_rapid_accel;
    /**
     * Week totals per event kind, taken from the server's total...Count fields; the surrounding
     * tile opens the event list only when its total is not zero.
     */
    private TextView txt_phoneCount, txt_highspeed, txt_hardBraking, txt_rapid;

    /**
     * These are all progress bars for weekly information
     */
    private ProgressBar pb_monday, pb_tue, pb_wed, pb_thu, pb_fri, pb_sat, pb_sun;
    /**
     * Per-day count labels for phone use; Monday is index 0 and Sunday index 6, matching the day
     * offsets computed in calculateWeeklyInformationFrom.
     */
    private TextView mon_value, tue_value, wed_value, thu_value, fri_value, sat_value, sun_value;

    /**
     * The same seven bars and labels for the event kind stored under the highSpeed key of the
     * weekly report.
     */
    private ProgressBar highSpeed_pb_monday, highSpeed_pb_tue, highSpeed_pb_wed, highSpeed_pb_thu, highSpeed_pb_fri, highSpeed_pb_sat, highSpeed_pb_sun;
    private TextView highSpeed_mon_value, highSpeed_tue_value, highSpeed_wed_value, highSpeed_thu_value, highSpeed_fri_value, highSpeed_sat_value, highSpeed_sun_value;

    /**
     * The same seven bars and labels for the hardBraking key of the weekly report.
     */
    private ProgressBar hardBraking_pb_monday, hardBraking_pb_tue, hardBraking_pb_wed, hardBraking_pb_thu, hardBraking_pb_fri, hardBraking_pb_sat, hardBraking_pb_sun;
    private TextView hardBraking_mon_value, hardBraking_tue_value, hardBraking_wed_value, hardBraking_thu_value, hardBraking_fri_value, hardBraking_sat_value, hardBraking_sun_value;

    /**
     * The same seven bars and labels for the rapidAccel key of the weekly report.
     */
    private ProgressBar rapid_accel_pb_monday, rapid_accel_pb_tue, rapid_accel_pb_wed, rapid_accel_pb_thu, rapid_accel_pb_fri, rapid_accel_pb_sat, rapid_accel_pb_sun;
    private TextView rapid_accel_mon_value, rapid_accel_tue_value, rapid_accel_wed_value, rapid_accel_thu_value, rapid_accel_fri_value, rapid_accel_sat_value, rapid_accel_sun_value;

    /**
     * Templates loaded once in onCreate; each bar receives its own copy through
     * getConstantState().newDrawable().mutate(), so changing one bar's drawable does not change
     * the others that share the template.
     */
    private Drawable progressGray, progressPhoneUsage, progressHighSpeed, progressHardBraking, progressRapidAccel;

    /**
     * Localised weekday labels in Monday-to-Sunday order, filled in onCreate from the same string
     * resources that getDay returns, so the two can be matched by string comparison.
     */
    private List<String> dayArray = new ArrayList<String>();
    /**
     * Rebuilt on each loadData call: days in previousDaySet are drawn from the data, days in
     * nextDaySet (those after today in the current week) are greyed out.
     */
    private Set<String> previousDaySet = new HashSet<String>();
    private Set<String> nextDaySet = new HashSet<String>();

    /**
     * Formats the week bounds for the range label shown for weeks that are already over, using the
     * device's default locale.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd");

    /**
     * Holds the launch time until the first report loads; after that it is the Monday 00:00:00
     * start of the shown week and serves as the key into mapOfServer.
     */
    private Date currentDate;
    /**
     * Used in onCreate to compare the stored user and phone counts with the in-memory contact
     * maps.
     */
    private DBHelper mydb;
    /**
     * Colours for the four event kinds, parsed with Color.parseColor for labels and bar
     * backgrounds; the tiles pass the same hex digits without the leading # as the colorcode
     * extra.
     */
    private String phoneUsageColor = "#31BFBA";
    private String highSpeedColor = "#F8A700";
    private String hardBrakingColor = "#EA5591";
    private String rapidAccelColor = "#2CBE4C";

    /**
     * Bar height in layout pixels for counts of defaultValue or more; smaller counts get 30 pixels
     * each, so 10 * 30 equals this cap and heights grow evenly up to it.
     */
    private long maxHeight = 300;
    private long defaultValue = 10;


    /**
     * Server responses keyed by week start, each later given a weeklyReport entry; nothing here
     * removes entries, so going back to a week reuses the first response without a new request.
     */
    private Map<Date, JSONObject> mapOfServer = new HashMap<Date, JSONObject>();
    /**
     * The TrackerConfiq preferences, read for the signed-in uid and appId that go into each
     * request and gate getDataFromServer.
     */
    private SharedPreferences preferences;
    /**
     * Created anew by each GetDrivingReport in onPreExecute and dismissed in onPostExecute.
     */
    private ProgressDialog pDialog;
    /**
     * Kept in a field so the dialog's own button listeners can dismiss it; it is assigned before
     * show, so it is set by the time a button is pressed.
     */
    private AlertDialog alertDialog1;

    /**
     * Starts a report request for the week bounds in weekDates, start at index 0 and end at index
     * 1. Without a connection it shows a no-internet popup; with an empty stored uid it does
     * nothing, leaving the current view as it is.
     */
    private void getDataFromServer(final List<Date> weekDates) {
        if (ConnectionDetector.isOnline()) {
            String appId = preferences.getString("uid", "");
            if (!appId.isEmpty()) {
                // THREAD_POOL_EXECUTOR runs the task without queuing behind other AsyncTasks on
                // the default serial executor; onPreExecute runs right here on the calling thread
                // before the work is handed off.
                new GetDrivingReport(weekDates).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else {
            UtilsFunctions.popup(DriverReportActivity.this, getResources().getString(R.string.no_internet));
        }

    }

    /**
     * Shows a non-cancellable dialog after a failed request. Retry repeats the connectivity and
     * stored-uid checks of getDataFromServer and starts a new GetDrivingReport for the same
     * weekDates; Cancel only dismisses, leaving the previously shown week on screen. A null
     * context returns at once, and an exception while building or showing is printed, so no dialog
     * appears.
     */
    private void popupRequestFailed(Context context, String msg, final List<Date> weekDates) {
        if (context == null) return;


        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.MyAppDialog);
            // set title
            alertDialogBuilder.setTitle(getString(com.lid.lib.R.string.app_name));
            // set dialog message
            alertDialogBuilder
                    .setMessage(msg)
                    .setCancelable(false)

                    .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            alertDialog1.dismiss();

                            if (ConnectionDetector.isOnline()) {
                                String appId = preferences.getString("uid", "");
                                if (!appId.isEmpty()) {
                                    new GetDrivingReport(weekDates).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                }
                            } else {
                                UtilsFunctions.popup(DriverReportActivity.this, getResources().getString(R.string.no_internet));
                            }
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            alertDialog1.dismiss();

                        }
                    });

            alertDialog1 = alertDialogBuilder.create();
            alertDialog1.show();
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Shows the cached avatar for uid from ContactsLoaderDB.imageMap when an entry exists and has
     * a bitmap; with a null or empty uid, no entry or no bitmap the view keeps the state set in
     * the layout.
     */
    private void setImage(CircleImageView circleImageView, String uid) {
        if (uid != null && !uid.isEmpty()) {
            if (ContactsLoaderDB.imageMap.containsKey(uid)) {
                Photo photo = ContactsLoaderDB.imageMap.get(uid);
                if (photo.getAvatarBitMap() != null) {
                    circleImageView.setImageBitmap(photo.getAvatarBitMap());
                    circleImageView.setVisibility(View.VISIBLE);

                }
            }
        }
    }

    /**
     * Sums the trip list of one week into per-day totals for each event kind. The four maps are
     * stored as a plain Java Map under weeklyReport in the week's cached JSONObject, and loadData
     * casts that value back. This only happens when mapOfServer already holds weekDate, which
     * fetchDrivingReport ensures by storing the response before calling here.
     */
    public void calculateWeeklyInformationFrom(Date weekDate, JSONArray weeklyData) {
        try {
            long startTime;
            long hardBreakingCount;
            long highSpeedCount;
            long phoneUsedCount;
            long rapidAccelerateCount;
            long daysbetweenTwoDates;
            Map<Long, Long> phoneUsageMap = new HashMap<Long, Long>();
            Map<Long, Long> highSpeedMap = new HashMap<Long, Long>();
            Map<Long, Long> hardBreakingMap = new HashMap<Long, Long>();
            Map<Long, Long> rapidAccelerateMap = new HashMap<Long, Long>();


            for (int i = 0; i < weeklyData.length(); i++) {

                JSONObject jSONObject = weeklyData.getJSONObject(i);
                // getLong throws when a field is missing or not numeric; that ends the whole loop
                // through the outer catch, so the week gets no weeklyReport at all.
                startTime = jSONObject.getLong("startTime");
                hardBreakingCount = jSONObject.getLong("hardBreakingCount");
                highSpeedCount = jSONObject.getLong("highSpeedCount");
                phoneUsedCount = jSONObject.getLong("phoneUsedCount");
                rapidAccelerateCount = jSONObject.getLong("rapidAccelerateCount");
                // The key is the whole number of days from weekDate to the trip start: with
                // weekDate Monday 00:00:00, a trip on Wednesday at 14:00 is 2 days 14 hours away
                // and lands on key 2. Days without trips get no key, which showProgressData reads
                // as 0.
                daysbetweenTwoDates = dayDifferenceBetweenDates(weekDate, new Date(startTime));
                // Trips on the same day add up: two Tuesday trips with 2 and 3 phone uses leave
                // phoneUsageMap holding {1=5}.
                if (phoneUsageMap.containsKey(daysbetweenTwoDates)) {
                    //  Getting number of event present with index
                    long totalTimes = phoneUsageMap.get(daysbetweenTwoDates);
                    // Add this trip's count to the day's total
                    phoneUsageMap.put(daysbetweenTwoDates, totalTimes + phoneUsedCount);

                } else {
                    phoneUsageMap.put(daysbetweenTwoDates, phoneUsedCount);
                }
                if (highSpeedMap.containsKey(daysbetweenTwoDates)) {

                    long totalTimes = highSpeedMap.get(daysbetweenTwoDates);
                    highSpeedMap.put(daysbetweenTwoDates, totalTimes + highSpeedCount);

                } else {
                    highSpeedMap.put(daysbetweenTwoDates, highSpeedCount);
                }
                if (hardBreakingMap.containsKey(daysbetweenTwoDates)) {

                    long totalTimes = hardBreakingMap.get(daysbetweenTwoDates);
                    hardBreakingMap.put(daysbetweenTwoDates, totalTimes + hardBreakingCount);
                } else {
                    hardBreakingMap.put(daysbetweenTwoDates, hardBreakingCount);
                }
                if (rapidAccelerateMap.containsKey(daysbetweenTwoDates)) {

                    long totalTimes = rapidAccelerateMap.get(daysbetweenTwoDates);
                    rapidAccelerateMap.put(daysbetweenTwoDates, totalTimes + rapidAccelerateCount);
                } else {
                    rapidAccelerateMap.put(daysbetweenTwoDates, rapidAccelerateCount);
                }


            }
            if (mapOfServer.containsKey(weekDate)) {
                JSONObject thisWeek = mapOfServer.get(weekDate);
                Map<String, Map<Long, Long>> weeklyReportMap = new HashMap<>();
                weeklyReportMap.put("phoneUsage", phoneUsageMap);
                weeklyReportMap.put("highSpeed", highSpeedMap);
                weeklyReportMap.put("hardBraking", hardBreakingMap);
                weeklyReportMap.put("rapidAccel", rapidAccelerateMap);
                thisWeek.put("weeklyReport", weeklyReportMap);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 1 when the first date is later, 0 when both are equal and -1 when the first is
     * earlier; a null on either side also gives -1, so callers testing for > 0 treat a missing
     * date as not later.
     */
    public int compareTwoDates(Date greaterChnageDate, Date lesserChangeDate) {
        //greaterChnageDate is bigger then return 1
        if (greaterChnageDate != null && lesserChangeDate != null) {

            int compare = greaterChnageDate.compareTo(lesserChangeDate);
            if (compare > 0) {

                return 1;
            } else if (compare == 0) return 0;
        }
        return -1;
    }

    /**
     * Whole days from startDt to endDt; TimeUnit.toDays divides and truncates toward zero, so 2
     * days 14 hours gives 2 and minus 5 hours gives 0. Both dates must be non-null.
     */
    public long dayDifferenceBetweenDates(Date startDt, Date endDt) {
        long diff = endDt.getTime() - startDt.getTime();
        return TimeUnit.MILLISECONDS.toDays(diff);
    }

    /**
     * Turns today's Calendar.DAY_OF_WEEK (Sunday 1 to Saturday 7) into a Monday-based index,
     * Sunday becoming 6 and Monday 2 - 2 = 0, and returns the matching localised label so loadData
     * can find today in dayArray. Today is taken in the device's default time zone.
     */
    public String getDay() {
        String day = "";
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        int i = calendar.get(Calendar.DAY_OF_WEEK);
        if (i == 1) {
            i = 6;
        } else {
            i = i - 2;
        }
        switch (i) {
            case 0:
                day = getString(R.string.mon);
                break;
            case 1:
                day = getString(R.string.tue);
                break;
            case 2:
                day = getString(R.string.wed);
                break;
            case 3:
                day = getString(R.string.thu);
                break;
            case 4:
                day = getString(R.string.fri);
                break;
            case 5:
                day = getString(R.string.sat);
                break;
            case 6:
                day = getString(R.string.sun);
                break;
            default:
                break;
        }
        return day;
    }

    /**
     * Moves seven calendar days forward keeping the wall-clock time, so across a daylight-saving
     * change the gap is not exactly 7 * 24 hours.
     */
    public Date getNextWeekDate(Date date) {
        Calendar c = GregorianCalendar.getInstance();
        c.setTime(date);
        c.add(Calendar.DAY_OF_YEAR, 7);
        return c.getTime();
    }

    /**
     * Moves seven calendar days back, keeping the wall-clock time in the same way as
     * getNextWeekDate.
     */
    public Date getPreviousWeekDate(Date date) {
        Calendar c = GregorianCalendar.getInstance();
        c.setTime(date);
        c.add(Calendar.DAY_OF_YEAR, -7);
        return c.getTime();
    }

    /**
     * Redraws the screen for the week starting at currentDate from mapOfServer; it touches views,
     * so it must run on the UI thread, where fetchDrivingReport posts it. It sets the arrow and
     * week label, splits the weekdays around today, fills the header totals and then draws or
     * greys each bar. With no entry for currentDate only the arrow, the label and the greyed
     * future days change.
     */
    public void loadData() {

        Date newDate = new Date();
        // With currentDate at the shown Monday 00:00:00, the right arrow appears only once the
        // following Monday 00:00:00 has passed, that is once the next week has started.
        Date nextWeek = getNextWeekDate(currentDate);
        int compare = compareTwoDates(newDate, nextWeek);
        if (compare > 0) {
            arrorRight.setVisibility(View.VISIBLE);
        } else {
            arrorRight.setVisibility(View.GONE);

        }
        List<Date> startAndEndWeekDate = setStartAndEndDateOfWeek(currentDate);
        // The week counts as the current one while its Sunday 23:59:59 end lies after now;
        // otherwise the week is over and all seven days are drawn from data.
        int compare2 = compareTwoDates(startAndEndWeekDate.get(1), newDate);
        previousDaySet.clear();
        nextDaySet.clear();
        if (compare2 > 0) {
            changeDate.setText(getString(R.string.thisWeek));
            String day = getDay();
            boolean isPreviousDay = true;
            // Walks Monday to Sunday: days up to and including today go to previousDaySet, and
            // once today's label is met the flag flips so the rest go to nextDaySet. On a
            // Wednesday this draws Monday to Wednesday and greys Thursday to Sunday.
            for (int i = 0; i < dayArray.size(); i++) {
                String currentDay = dayArray.get(i);
                if (day.compareTo(currentDay) == 0) {
                    previousDaySet.add(currentDay);
                    isPreviousDay = false;
                } else if (isPreviousDay == false) {
                    nextDaySet.add(currentDay);
                } else {
                    previousDaySet.add(currentDay);
                }
            }
        } else {
            String firstDate = dateFormat.format(startAndEndWeekDate.get(0).getTime());
            String secDate = dateFormat.format(startAndEndWeekDate.get(1).getTime());
            changeDate.setText(firstDate + " - " + secDate);
            previousDaySet.addAll(dayArray);
        }
        // Header totals come straight from the server JSON; distance and top speed keep at most
        // one decimal, so 12.34 shows as 12.3 and 12.0 as 12. A missing field throws and skips the
        // remaining header updates.
        if (mapOfServer.containsKey(currentDate)) {
            JSONObject firstWeek = mapOfServer.get(currentDate);
            try {
                txt_total_drive_value.setText("" + firstWeek.getLong("totalDrives"));
                txt_total_km_value.setText("" + new DecimalFormat("##.#").format(firstWeek.getDouble("totalDistance")));
                txt_top_speed_value.setText(new DecimalFormat("##.#").format(firstWeek.getDouble("topSpeed")));
                txt_phoneCount.setText("" + firstWeek.getLong("totalPhoneUsedCount"));
                txt_highspeed.setText("" + firstWeek.getLong("totalHighSpeedCount"));
                txt_hardBraking.setText("" + firstWeek.getLong("totalHardBreakingCount"));
                txt_rapid.setText("" + firstWeek.getLong("totalRapidCount"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // Each day with data is matched to its index, Monday 0 to Sunday 6, and its four event
        // bars are drawn; every label drives its own views, so the HashSet's iteration order does
        // not matter.
        for (String string : previousDaySet) {
            if (string.compareTo(getString(R.string.mon)) == 0) {
                if (mapOfServer.containsKey(currentDate)) {
                    JSONObject firstWeek = mapOfServer.get(currentDate);
                    try {
                        // Reads back the Java Map that calculateWeeklyInformationFrom put into the
                        // JSONObject; when that step failed, get throws, the exception is printed
                        // and this day's bars keep their previous state. The other six branches
                        // below work the same way.
                        Map<String, Map<Long, Long>> weeklyReport = (Map<String, Map<Long, Long>>) firstWeek.get("weeklyReport");
                        showProgressData(weeklyReport, "phoneUsage", 0, mon_value, pb_monday, progressPhoneUsage, phoneUsageColor);
                        showProgressData(weeklyReport, "highSpeed", 0, highSpeed_mon_value, highSpeed_pb_monday, progressHighSpeed, highSpeedColor);
                        showProgressData(weeklyReport, "hardBraking", 0, hardBraking_mon_value, hardBraking_pb_monday, progressHardBraking, hardBrakingColor);
                        showProgressData(weeklyReport, "rapidAccel", 0, rapid_accel_mon_value, rapid_accel_pb_monday, progressRapidAccel, rapidAccelColor);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }

            } else if (string.compareTo(getString(R.string.tue)) == 0) {
                if (mapOfServer.containsKey(currentDate)) {
                    JSONObject firstWeek = mapOfServer.get(currentDate);
                    try {
                        Map<String, Map<Long, Long>> weeklyReport = (Map<String, Map<Long, Long>>) firstWeek.get("weeklyReport");
                        showProgressData(weeklyReport, "phoneUsage", 1, tue_value, pb_tue, progressPhoneUsage, phoneUsageColor);
                        showProgressData(weeklyReport, "highSpeed", 1, highSpeed_tue_value, highSpeed_pb_tue, progressHighSpeed, highSpeedColor);
                        showProgressData(weeklyReport, "hardBraking", 1, hardBraking_tue_value, hardBraking_pb_tue, progressHardBraking, hardBrakingColor);
                        showProgressData(weeklyReport, "rapidAccel", 1, rapid_accel_tue_value, rapid_accel_pb_tue, progressRapidAccel, rapidAccelColor);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }

            } else if (string.compareTo(getString(R.string.wed)) == 0) {
                if (mapOfServer.containsKey(currentDate)) {
                    JSONObject firstWeek = mapOfServer.get(currentDate);
                    try {
                        Map<String, Map<Long, Long>> weeklyReport = (Map<String, Map<Long, Long>>) firstWeek.get("weeklyReport");
                        showProgressData(weeklyReport, "phoneUsage", 2, wed_value, pb_wed, progressPhoneUsage, phoneUsageColor);
                        showProgressData(weeklyReport, "highSpeed", 2, highSpeed_wed_value, highSpeed_pb_wed, progressHighSpeed, highSpeedColor);
                        showProgressData(weeklyReport, "hardBraking", 2, hardBraking_wed_value, hardBraking_pb_wed, progressHardBraking, hardBrakingColor);
                        showProgressData(weeklyReport, "rapidAccel", 2, rapid_accel_wed_value, rapid_accel_pb_wed, progressRapidAccel, rapidAccelColor);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }

            } else if (string.compareTo(getString(R.string.thu)) == 0) {
                if (mapOfServer.containsKey(currentDate)) {
                    JSONObject firstWeek = mapOfServer.get(currentDate);
                    try {
                        Map<String, Map<Long, Long>> weeklyReport = (Map<String, Map<Long, Long>>) firstWeek.get("weeklyReport");
                        showProgressData(weeklyReport, "phoneUsage", 3, thu_value, pb_thu, progressPhoneUsage, phoneUsageColor);
                        showProgressData(weeklyReport, "highSpeed", 3, highSpeed_thu_value, highSpeed_pb_thu, progressHighSpeed, highSpeedColor);
                        showProgressData(weeklyReport, "hardBraking", 3, hardBraking_thu_value, hardBraking_pb_thu, progressHardBraking, hardBrakingColor);
                        showProgressData(weeklyReport, "rapidAccel", 3, rapid_accel_thu_value, rapid_accel_pb_thu, progressRapidAccel, rapidAccelColor);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }

            } else if (string.compareTo(getString(R.string.fri)) == 0) {
                if (mapOfServer.containsKey(currentDate)) {
                    JSONObject firstWeek = mapOfServer.get(currentDate);
                    try {
                        Map<String, Map<Long, Long>> weeklyReport = (Map<String, Map<Long, Long>>) firstWeek.get("weeklyReport");
                        showProgressData(weeklyReport, "phoneUsage", 4, fri_value, pb_fri, progressPhoneUsage, phoneUsageColor);
                        showProgressData(weeklyReport, "highSpeed", 4, highSpeed_fri_value, highSpeed_pb_fri, progressHighSpeed, highSpeedColor);
                        showProgressData(weeklyReport, "hardBraking", 4, hardBraking_fri_value, hardBraking_pb_fri, progressHardBraking, hardBrakingColor);
                        showProgressData(weeklyReport, "rapidAccel", 4, rapid_accel_fri_value, rapid_accel_pb_fri, progressRapidAccel, rapidAccelColor);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }

            } else if (string.compareTo(getString(R.string.sat)) == 0) {
                if (mapOfServer.containsKey(currentDate)) {
                    JSONObject firstWeek = mapOfServer.get(currentDate);
                    try {

                        Map<String, Map<Long, Long>> weeklyReport = (Map<String, Map<Long, Long>>) firstWeek.get("weeklyReport");
                        showProgressData(weeklyReport, "phoneUsage", 5, sat_value, pb_sat, progressPhoneUsage, phoneUsageColor);
                        showProgressData(weeklyReport, "highSpeed", 5, highSpeed_sat_value, highSpeed_pb_sat, progressHighSpeed, highSpeedColor);
                        showProgressData(weeklyReport, "hardBraking", 5, hardBraking_sat_value, hardBraking_pb_sat, progressHardBraking, hardBrakingColor);
                        showProgressData(weeklyReport, "rapidAccel", 5, rapid_accel_sat_value, rapid_accel_pb_sat, progressRapidAccel, rapidAccelColor);


                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }

            } else if (string.compareTo(getString(R.string.sun)) == 0) {
                if (mapOfServer.containsKey(currentDate)) {
                    JSONObject firstWeek = mapOfServer.get(currentDate);
                    try {

                        Map<String, Map<Long, Long>> weeklyReport = (Map<String, Map<Long, Long>>) firstWeek.get("weeklyReport");
                        showProgressData(weeklyReport, "phoneUsage", 6, sun_value, pb_sun, progressPhoneUsage, phoneUsageColor);
                        showProgressData(weeklyReport, "highSpeed", 6, highSpeed_sun_value, highSpeed_pb_sun, progressHighSpeed, highSpeedColor);
                        showProgressData(weeklyReport, "hardBraking", 6, hardBraking_sun_value, hardBraking_pb_sun, progressHardBraking, hardBrakingColor);
                        showProgressData(weeklyReport, "rapidAccel", 6, rapid_accel_sun_value, rapid_accel_pb_sun, progressRapidAccel, rapidAccelColor);


                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            }
        }
        // Days after today in the current week are greyed out and their counts hidden, whatever
        // the data holds for them.
        for (String string : nextDaySet) {
            if (string.compareTo(getString(R.string.mon)) == 0) {
                showNextData(pb_monday, mon_value);
                showNextData(highSpeed_pb_monday, highSpeed_mon_value);
                showNextData(hardBraking_pb_monday, hardBraking_mon_value);
                showNextData(rapid_accel_pb_monday, rapid_accel_mon_value);

            } else if (string.compareTo(getString(R.string.tue)) == 0) {
                showNextData(pb_tue, tue_value);
                showNextData(highSpeed_pb_tue, highSpeed_tue_value);
                showNextData(hardBraking_pb_tue, hardBraking_tue_value);
                showNextData(rapid_accel_pb_tue, rapid_accel_tue_value);

            } else if (string.compareTo(getString(R.string.wed)) == 0) {
                showNextData(pb_wed, wed_value);
                showNextData(highSpeed_pb_wed, highSpeed_wed_value);
                showNextData(hardBraking_pb_wed, hardBraking_wed_value);
                showNextData(rapid_accel_pb_wed, rapid_accel_wed_value);

            } else if (string.compareTo(getString(R.string.thu)) == 0) {
                showNextData(pb_thu, thu_value);
                showNextData(highSpeed_pb_thu, highSpeed_thu_value);
                showNextData(hardBraking_pb_thu, hardBraking_thu_value);
                showNextData(rapid_accel_pb_thu, rapid_accel_thu_value);

            } else if (string.compareTo(getString(R.string.fri)) == 0) {
                showNextData(pb_fri, fri_value);
                showNextData(highSpeed_pb_fri, highSpeed_fri_value);
                showNextData(hardBraking_pb_fri, hardBraking_fri_value);
                showNextData(rapid_accel_pb_fri, rapid_accel_fri_value);

            } else if (string.compareTo(getString(R.string.sat)) == 0) {

                showNextData(pb_sat, sat_value);
                showNextData(highSpeed_pb_sat, highSpeed_sat_value);
                showNextData(hardBraking_pb_sat, hardBraking_sat_value);
                showNextData(rapid_accel_pb_sat, rapid_accel_sat_value);
            } else if (string.compareTo(getString(R.string.sun)) == 0) {
                showNextData(pb_sun, sun_value);
                showNextData(highSpeed_pb_sun, highSpeed_sun_value);
                showNextData(hardBraking_pb_sun, hardBraking_sun_value);
                showNextData(rapid_accel_pb_sun, rapid_accel_sun_value);
            }

        }

    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Preferences are read before the first request, and the request starts before the views below
     * are bound. The task reaches the views only through runOnUiThread from its worker thread,
     * which queues loadData behind this onCreate call, so the views and dayArray are ready when it
     * runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = ApplicationLoader.applicationContext.getSharedPreferences("TrackerConfiq", 0);

        setContentView(R.layout.activity_driver_report);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbarAbtDetail);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        }
        mydb = DBHelper.getInstance(this);
        // Reloads the contact caches when the in-memory maps no longer match the database row
        // counts.
        if (mydb.getUserDetailsCount() != ContactsLoaderDB.userDetailsMap.size() || mydb.getUserPhoneCount() != ContactsLoaderDB.phoneMap.size()) {
            ContactLoader.loadFrmDB(this);
            ContactLoader.loadUserDataMap();
        }
        // Requests the list data again when any one of these static maps is empty.
        if (ConstantProvider.addressMap.isEmpty() || ConstantProvider.bussinessMap.isEmpty() || ConstantProvider.arrBuss.isEmpty() || ConstantProvider.categoryMap.isEmpty() || ConstantProvider.subCategoryMap.isEmpty()) {
            ContactLoader.callDataForList();
        }


        progressGray = getResources().getDrawable(R.drawable.progressbar_states_gray);
        progressPhoneUsage = getResources().getDrawable(R.drawable.progressbar_states);
        progressHighSpeed = getResources().getDrawable(R.drawable.progressbar_states_hs);
        progressHardBraking = getResources().getDrawable(R.drawable.progressbar_states_hb);
        progressRapidAccel = getResources().getDrawable(R.drawable.progressbar_states_ra);


        mToolbar.setNavigationIcon(R.drawable.back_btn);
        circleImageView = (CircleImageView) findViewById(R.id.profilePic);
        Intent intent = getIntent();
        // A missing uid extra leaves the avatar as laid out, since setImage skips null ids.
        uid = intent.getStringExtra("uid");
        setImage(circleImageView, uid);
        name = intent.getStringExtra("name");
        mToolbar.setTitle(name);

        setSupportActionBar(mToolbar);

        // currentDate starts as the launch time, not the week start; it becomes the week start
        // only when the first report loads, so until then the tiles find no entry in mapOfServer
        // and do nothing.
        currentDate = new Date();
        List<Date> startAndEndWeekDate = setStartAndEndDateOfWeek(currentDate);
        getDataFromServer(startAndEndWeekDate);


        // Filled in Monday-to-Sunday order, which loadData relies on when it splits the week
        // around today.
        dayArray.add(getString(R.string.mon));
        dayArray.add(getString(R.string.tue));
        dayArray.add(getString(R.string.wed));
        dayArray.add(getString(R.string.thu));
        dayArray.add(getString(R.string.fri));
        dayArray.add(getString(R.string.sat));
        dayArray.add(getString(R.string.sun));

        changeDate = (TextView) findViewById(R.id.changeDate);
        arrorLeft = (ImageView) findViewById(R.id.arrorLeft);
        arrorRight = (ImageView) findViewById(R.id.arrorRight);

        //These are all activity views
        rl_phoneUsage = (RelativeLayout) findViewById(R.id.rl_phoneUsage);
        rl_highSpeed = (RelativeLayout) findViewById(R.id.rl_highSpeed);
        rl_hardBraking = (RelativeLayout) findViewById(R.id.rl_hardBraking);
        rl_rapid_accel = (RelativeLayout) findViewById(R.id.rl_rapid_accel);

        //All views in header section
        txt_total_drive_value = (TextView) findViewById(R.id.total_drive_value);
        txt_total_km_value = (TextView) findViewById(R.id.total_km_value);
        txt_top_speed_value = (TextView) findViewById(R.id.top_speed_value);

        //All views for header of activities
        txt_phoneCount = (TextView) findViewById(R.id.phoneCount);
        txt_highspeed = (TextView) findViewById(R.id.highspeed);
        txt_hardBraking = (TextView) findViewById(R.id.hardBraking);
        txt_rapid = (TextView) findViewById(R.id.rapid);

        //All progressbar from monday to sunday for phoneUsage
        pb_monday = (ProgressBar) findViewById(R.id.pb_monday);
        pb_tue = (ProgressBar) findViewById(R.id.pb_tue);
        pb_wed = (ProgressBar) findViewById(R.id.pb_wed);
        pb_thu = (ProgressBar) findViewById(R.id.pb_thu);
        pb_fri = (ProgressBar) findViewById(R.id.pb_fri);
        pb_sat = (ProgressBar) findViewById(R.id.pb_sat);
        pb_sun = (ProgressBar) findViewById(R.id.pb_sun);

        //Events value from monday to sunday
        mon_value = (TextView) findViewById(R.id.mon_value);
        tue_value = (TextView) findViewById(R.id.tue_value);
        wed_value = (TextView) findViewById(R.id.wed_value);
        thu_value = (TextView) findViewById(R.id.thu_value);
        fri_value = (TextView) findViewById(R.id.fri_value);
        sat_value = (TextView) findViewById(R.id.sat_value);
        sun_value = (TextView) findViewById(R.id.sun_value);


        //All progressbar from monday to sunday for highSpeed
        highSpeed_pb_monday = (ProgressBar) findViewById(R.id.highSpeed_pb_monday);
        highSpeed_pb_tue = (ProgressBar) findViewById(R.id.highSpeed_pb_tue);
        highSpeed_pb_wed = (ProgressBar) findViewById(R.id.highSpeed_pb_wed);
        highSpeed_pb_thu = (ProgressBar) findViewById(R.id.highSpeed_pb_thu);
        highSpeed_pb_fri = (ProgressBar) findViewById(R.id.highSpeed_pb_fri);
        highSpeed_pb_sat = (ProgressBar) findViewById(R.id.highSpeed_pb_sat);
        highSpeed_pb_sun = (ProgressBar) findViewById(R.id.highSpeed_pb_sun);

        //Events value from monday to sunday
        highSpeed_mon_value = (TextView) findViewById(R.id.highSpeed_mon_value);
        highSpeed_tue_value = (TextView) findViewById(R.id.highSpeed_tue_value);
        highSpeed_wed_value = (TextView) findViewById(R.id.highSpeed_wed_value);
        highSpeed_thu_value = (TextView) findViewById(R.id.highSpeed_thu_value);
        highSpeed_fri_value = (TextView) findViewById(R.id.highSpeed_fri_value);
        highSpeed_sat_value = (TextView) findViewById(R.id.highSpeed_sat_value);
        highSpeed_sun_value = (TextView) findViewById(R.id.highSpeed_sun_value);

        //All progressbar from monday to sunday for hardBraking
        hardBraking_pb_monday = (ProgressBar) findViewById(R.id.hardBraking_pb_monday);
        hardBraking_pb_tue = (ProgressBar) findViewById(R.id.hardBraking_pb_tue);
        hardBraking_pb_wed = (ProgressBar) findViewById(R.id.hardBraking_pb_wed);
        hardBraking_pb_thu = (ProgressBar) findViewById(R.id.hardBraking_pb_thu);
        hardBraking_pb_fri = (ProgressBar) findViewById(R.id.hardBraking_pb_fri);
        hardBraking_pb_sat = (ProgressBar) findViewById(R.id.hardBraking_pb_sat);
        hardBraking_pb_sun = (ProgressBar) findViewById(R.id.hardBraking_pb_sun);

        //Events value from monday to sunday
        hardBraking_mon_value = (TextView) findViewById(R.id.hardBraking_mon_value);
        hardBraking_tue_value = (TextView) findViewById(R.id.hardBraking_tue_value);
        hardBraking_wed_value = (TextView) findViewById(R.id.hardBraking_wed_value);
        hardBraking_thu_value = (TextView) findViewById(R.id.hardBraking_thu_value);
        hardBraking_fri_value = (TextView) findViewById(R.id.hardBraking_fri_value);
        hardBraking_sat_value = (TextView) findViewById(R.id.hardBraking_sat_value);
        hardBraking_sun_value = (TextView) findViewById(R.id.hardBraking_sun_value);


        //All progressbar from monday to sunday for rapidAccel
        rapid_accel_pb_monday = (ProgressBar) findViewById(R.id.rapid_accel_pb_monday);
        rapid_accel_pb_tue = (ProgressBar) findViewById(R.id.rapid_accel_pb_tue);
        rapid_accel_pb_wed = (ProgressBar) findViewById(R.id.rapid_accel_pb_wed);
        rapid_accel_pb_thu = (ProgressBar) findViewById(R.id.rapid_accel_pb_thu);
        rapid_accel_pb_fri = (ProgressBar) findViewById(R.id.rapid_accel_pb_fri);
        rapid_accel_pb_sat = (ProgressBar) findViewById(R.id.rapid_accel_pb_sat);
        rapid_accel_pb_sun = (ProgressBar) findViewById(R.id.rapid_accel_pb_sun);

        //Events value from monday to sunday
        rapid_accel_mon_value = (TextView) findViewById(R.id.rapid_accel_mon_value);
        rapid_accel_tue_value = (TextView) findViewById(R.id.rapid_accel_tue_value);
        rapid_accel_wed_value = (TextView) findViewById(R.id.rapid_accel_wed_value);
        rapid_accel_thu_value = (TextView) findViewById(R.id.rapid_accel_thu_value);
        rapid_accel_fri_value = (TextView) findViewById(R.id.rapid_accel_fri_value);
        rapid_accel_sat_value = (TextView) findViewById(R.id.rapid_accel_sat_value);
        rapid_accel_sun_value = (TextView) findViewById(R.id.rapid_accel_sun_value);

        //listeners
        arrorLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrows fetch relative to currentDate but do not change it; currentDate moves
                // only when fetchDrivingReport succeeds or finds the week cached, so after a
                // failed request a second tap targets the same week again.
                Date previousWeekDate = getPreviousWeekDate(currentDate);
                List<Date> startAndEndWeekDate = setStartAndEndDateOfWeek(previousWeekDate);
                getDataFromServer(startAndEndWeekDate);
            }
        });
        // Mirrors the left arrow one week forward; loadData keeps this arrow hidden until that
        // week has started.
        arrorRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Date nextWeekDate = getNextWeekDate(currentDate);
                List<Date> startAndEndWeekDate = setStartAndEndDateOfWeek(nextWeekDate);
                getDataFromServer(startAndEndWeekDate);
            }
        });
        // Each event tile publishes the shown week's JSON through the static
        // ConstantProvider.drivingReportJs for DrivingEventActivity, then opens it only when the
        // week's total for that event is not zero. The tag matches the weeklyReport key, and
        // startDate and endDate are the week bounds in milliseconds.
        rl_phoneUsage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mapOfServer.containsKey(currentDate)) {
                    JSONObject firstWeek = ConstantProvider.drivingReportJs = mapOfServer.get(currentDate);
                    try {
                        long totalDriveCount = firstWeek.getLong("totalPhoneUsedCount");

                        if (totalDriveCount != 0 && ConstantProvider.drivingReportJs != null) {
                            Intent Activity = new Intent(DriverReportActivity.this, DrivingEventActivity.class);
                            Activity.putExtra("name", name);
                            Activity.putExtra("uid", uid);
                            Activity.putExtra("colorcode", "31BFBA");
                            Activity.putExtra("tag", "phoneUsage");
                            List<Date> startAndEndWeekDate = setStartAndEndDateOfWeek(currentDate);
                            Activity.putExtra("startDate", startAndEndWeekDate.get(0).getTime());
                            Activity.putExtra("endDate", startAndEndWeekDate.get(1).getTime());
                            startActivity(Activity);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }


            }
        });
        // Same as the phone tile, for the highSpeed tag, the totalHighSpeedCount total and colour
        // F8A700.
        rl_highSpeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mapOfServer.containsKey(currentDate)) {
                    JSONObject firstWeek = ConstantProvider.drivingReportJs = mapOfServer.get(currentDate);
                    try {
                        long totalHighSpeedCount = firstWeek.getLong("totalHighSpeedCount");
                        if (totalHighSpeedCount != 0 && ConstantProvider.drivingReportJs != null) {

                            Intent Activity = new Intent(DriverReportActivity.this, DrivingEventActivity.class);
                            Activity.putExtra("name", name);
                            Activity.putExtra("uid", uid);
                            Activity.putExtra("colorcode", "F8A700");
                            Activity.putExtra("tag", "highSpeed");
                            List<Date> startAndEndWeekDate = setStartAndEndDateOfWeek(currentDate);
                            Activity.putExtra("startDate", startAndEndWeekDate.get(0).getTime());
                            Activity.putExtra("endDate", startAndEndWeekDate.get(1).getTime());
                            startActivity(Activity);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }

            }
        });
        // Same as the phone tile, for the hardBraking tag, the totalHardBreakingCount total and
        // colour EA5591.
        rl_hardBraking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mapOfServer.containsKey(currentDate)) {
                    JSONObject firstWeek = ConstantProvider.drivingReportJs = mapOfServer.get(currentDate);
                    try {

                        long totalHardBreakingCount = firstWeek.getLong("totalHardBreakingCount");
                        if (totalHardBreakingCount != 0 && ConstantProvider.drivingReportJs != null) {
                            Intent Activity = new Intent(DriverReportActivity.this, DrivingEventActivity.class);
                            Activity.putExtra("name", name);
                            Activity.putExtra("uid", uid);
                            Activity.putExtra("colorcode", "EA5591");
                            Activity.putExtra("tag", "hardBraking");
                            List<Date> startAndEndWeekDate = setStartAndEndDateOfWeek(currentDate);
                            Activity.putExtra("startDate", startAndEndWeekDate.get(0).getTime());
                            Activity.putExtra("endDate", startAndEndWeekDate.get(1).getTime());
                            startActivity(Activity);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }

            }
        });
        // Same as the phone tile, for the rapidAccel tag, the totalRapidCount total and colour
        // 2CBE4C.
        rl_rapid_accel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mapOfServer.containsKey(currentDate)) {
                    JSONObject firstWeek = ConstantProvider.drivingReportJs = mapOfServer.get(currentDate);
                    try {

                        long totalRapidCount = firstWeek.getLong("totalRapidCount");
                        if (totalRapidCount != 0 && ConstantProvider.drivingReportJs != null) {
                            Intent Activity = new Intent(DriverReportActivity.this, DrivingEventActivity.class);
                            Activity.putExtra("name", name);
                            Activity.putExtra("uid", uid);
                            Activity.putExtra("colorcode", "2CBE4C");
                            Activity.putExtra("tag", "rapidAccel");
                            List<Date> startAndEndWeekDate = setStartAndEndDateOfWeek(currentDate);
                            Activity.putExtra("startDate", startAndEndWeekDate.get(0).getTime());
                            Activity.putExtra("endDate", startAndEndWeekDate.get(1).getTime());
                            startActivity(Activity);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }


            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_plane, menu);
        return true;
    }

    /**
     * The toolbar's back icon arrives as android.R.id.home and closes the screen; other items go
     * to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Returns Monday 00:00:00 and Sunday 23:59:59 of the week containing date. Calendar.SUNDAY is
     * 1 and MONDAY is 2, so Sunday steps back 6 days and other days add MONDAY - day: a Wednesday
     * (4) moves by -2. Milliseconds are not reset and carry over from date; mapOfServer keys
     * compare by full millisecond value, so week starts derived from the same original date stay
     * equal.
     */
    public List<Date> setStartAndEndDateOfWeek(Date date) {
        List<Date> startAndEndWeekDate = new ArrayList<>();
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int day = cal.get(Calendar.DAY_OF_WEEK);
        if (day == Calendar.SUNDAY) {
            cal.add(Calendar.DAY_OF_YEAR, -6);
        } else {
            cal.add(Calendar.DAY_OF_YEAR, Calendar.MONDAY - day);
        }
        Date mdate = cal.getTime();
        // setHours and the other setters work in the default time zone, matching
        // Calendar.getInstance above.
        mdate.setHours(0);
        mdate.setMinutes(0);
        mdate.setSeconds(0);
        startAndEndWeekDate.add(mdate);
        // Six days on from Monday reaches Sunday; the Calendar still holds the original time of
        // day, because the setters above changed only the copied Date, and the setters below
        // replace it.
        cal.add(Calendar.DAY_OF_YEAR, 6);
        Date sDate = cal.getTime();
        sDate.setHours(23);
        sDate.setMinutes(59);
        sDate.setSeconds(59);
        startAndEndWeekDate.add(sDate);
        return startAndEndWeekDate;
    }

    /**
     * Greys out a day that has not happened yet: a grey drawable copy, a grey background, a hidden
     * label and a flat bar of 90 by 15 pixels.
     */
    public void showNextData(ProgressBar pb, TextView textView) {
        pb.setProgressDrawable(progressGray.getConstantState().newDrawable().mutate());
        pb.setBackgroundColor(getResources().getColor(android.R.color.darker_gray));
        textView.setVisibility(View.GONE);
        textView.setTextColor(getResources().getColor(android.R.color.darker_gray));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(90, 15);
        pb.setLayoutParams(params);
    }

    /**
     * Draws one bar for one event kind and day index. The count is weeklyReport[event][day], or 0
     * when either key is absent. The height is 30 pixels per event below defaultValue and
     * maxHeight (300) from there on: 4 events give 120 and 0 gives 0. The label shows the count,
     * or 10+ above 10, so exactly 10 reads 10. A zero count uses the grey drawable and colour, any
     * other the event's own; the width is always 90 pixels.
     */
    public void showProgressData(Map<String, Map<Long, Long>> weeklyReport, String event, long day, TextView mon_value, ProgressBar pb_mon, Drawable progressEvent, String color) {
        long progressValue = 0;
        long calMaxHeight = maxHeight;
        if (weeklyReport.containsKey(event)) {
            Map<Long, Long> data = weeklyReport.get(event);
            if (data.containsKey(day)) {
                progressValue = (long) data.get(day);
            }

        }
        if (progressValue < defaultValue) {
            calMaxHeight = progressValue * 30;
        }
        mon_value.setText(progressValue > 10 ? "10+" : "" + progressValue);
        if (progressValue == 0) {
            mon_value.setTextColor(getResources().getColor(android.R.color.darker_gray));
            pb_mon.setProgressDrawable(progressGray.getConstantState().newDrawable().mutate());
            pb_mon.setBackgroundColor(getResources().getColor(android.R.color.darker_gray));
        } else {
            mon_value.setTextColor(Color.parseColor(color));
            pb_mon.setProgressDrawable(progressEvent.getConstantState().newDrawable().mutate());
            pb_mon.setBackgroundColor(Color.parseColor(color));
        }
        mon_value.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(90, (int) calMaxHeight);
        pb_mon.setLayoutParams(params);
    }

    /**
     * Loads one week's report off the UI thread and hands the drawing back to loadData through
     * runOnUiThread; weekDates holds the week start and end, and the start doubles as the cache
     * key in mapOfServer.
     */
    private class GetDrivingReport extends AsyncTask<String, String, String> {
        final List<Date> weekDates;

        public GetDrivingReport(List<Date> weekDates) {
            this.weekDates = weekDates;
        }

        @Override
        protected String doInBackground(String... args) {

            return fetchDrivingReport(args);
        }


        /**
         * Shows a non-cancellable progress dialog on the calling thread before the work starts; an
         * exception while showing it is printed and the request still runs.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                pDialog = new ProgressDialog(DriverReportActivity.this, R.style.MyAppDialog);
                pDialog.setIndeterminate(true);
                pDialog.setCancelable(false);
                pDialog.setMessage(getString(R.string.pleaseWait));
                pDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * Runs on the worker thread and returns null on every path. Status 200 caches and
         * aggregates the JSON and redraws; 401 sends the user to the login screen; any other
         * status, or no response after an IOException, shows a toast and the retry dialog. A body
         * that fails to parse is passed to ApplicationLoader.trackException and nothing is shown
         * on screen.
         */
        protected String fetchDrivingReport(String... paramsUrl) {
            long stTime = weekDates.get(0).getTime();
            long endTime = weekDates.get(1).getTime();
            // Week already fetched: show the cached report
            if (mapOfServer.containsKey(weekDates.get(0))) {
                // currentDate is set here, before loadData is posted, so loadData draws the cached
                // week.
                currentDate = weekDates.get(0);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        loadData();
                    }
                });
                return null;
            }

            // The week bounds go in as epoch milliseconds and u is the viewed person's uid, while
            // the headers below carry the signed-in uid and appId from preferences.
            String url = ApplicationLoader.getLink() + "journey/stats?startTime=" + stTime + "&endTime=" + endTime + "&u=" + uid;
            OkHttpClient.Builder builder = new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS);

            // Connect, write and read may each take up to 120 seconds, and the non-cancellable
            // progress dialog stays up until the call ends.
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();

            Request request = null;
            request = new Request.Builder().url(url)
                    .addHeader("uid", preferences.getString("uid", ""))
                    .addHeader("appId", preferences.getString("appId", ""))
                    .get()
                    .build();

            Response response = null;
            try {
                // An IOException leaves response null, which falls through to the request-failed
                // branch below.
                response = okHttpClient.newCall(request).execute();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (response != null && response.code() == 200) {
                try {
                    String data = response.body().string();
                    JSONObject jsonObject = new JSONObject(data);
                    // The response is cached before aggregation because
                    // calculateWeeklyInformationFrom only attaches weeklyReport to a week already
                    // present in mapOfServer.
                    currentDate = weekDates.get(0);
                    mapOfServer.put(weekDates.get(0), jsonObject);
                    calculateWeeklyInformationFrom(weekDates.get(0), jsonObject.getJSONArray("weeklyData"));
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            loadData();
                        }
                    });

                } catch (Exception e) {
                    ApplicationLoader.trackException(e);

                    e.printStackTrace();
                }
            } else if (response != null && response.code() == 401) {
                // A 401 status hands over to UtilsMethod.goLoginScreen on the UI thread; the cache
                // and the shown week stay unchanged.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        UtilsMethod.goLoginScreen(DriverReportActivity.this);
                    }
                });

            } else {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        Toast.makeText(DriverReportActivity.this, getString(R.string.requestFailedPleaseTryAgain), Toast.LENGTH_SHORT).show();
                        popupRequestFailed(DriverReportActivity.this, getString(R.string.requestFailedPleaseTryAgain), weekDates);
                    }
                });
            }

            // Closes the response on every path that received one; the 200 branch has already read
            // the body by this point.
            if (response != null) response.close();
            return null;

        }

        /**
         * Runs on the UI thread once fetchDrivingReport returns and dismisses the progress dialog
         * whatever the outcome.
         */
        @Override
        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected void onPostExecute(String file_url) {

            dismissProgressDialog(file_url);
        }

        /**
         * Dismisses only a dialog that is still showing; an exception during dismissal is printed
         * and ignored.
         */
        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        private void dismissProgressDialog(String file_url) {
            try {
                if (pDialog != null && pDialog.isShowing()) pDialog.dismiss();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
