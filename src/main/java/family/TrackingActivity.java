/*
 * Shows one stay or trip on a Google map, with summary text above it. The data takes one of three
 * paths. In place mode (the "upperView" extra) it comes only from intent extras. Otherwise a
 * journey is taken from ConstantProvider.fetchJourneyDetail or the UserHomeScreen.journeyMap
 * cache. Failing both, GetJourney fetches it over HTTP, stores it in that cache and calls loadData
 * and onMapReady on the UI thread. loadData fills the toolbar and text views, and onMapReady draws
 * the markers and polyline and fills four event-marker lists. Four row click handlers step through
 * those lists, gated by the "runningOffer" and "isSubscribe" preferences.
 */
package family;

import DataTypes.FetchJourneyDetail;
import DataTypes.FetchTravelDetail;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelderen.familylocator.R;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import velveVik.ContactLoader;
import velveVik.ContactsLoaderDB;

import database.DBHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.lang3.time.DateUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import utils.ApplicationLoader;
import utils.ConnectionDetector;
import utils.ConstantProvider;
import utils.UtilsFunctions;
import utils.UtilsMethod;

/**
 * As the OnMapReadyCallback, onMapReady runs once when the map fragment is ready. GetJourney also
 * calls it directly after journey data arrives, so its drawing code must tolerate running more
 * than once.
 */
public class TrackingActivity extends AppCompatActivity implements OnMapReadyCallback {

    private Toolbar toolbar;
    /**
     * Null until onMapReady runs. The row click handlers test it before moving the camera.
     */
    private GoogleMap mMap;
    /**
     * From the "upperView" extra. When true, the screen shows a single point taken from the intent
     * extras, and no journey is loaded or fetched.
     */
    private boolean isUpperView;
    /**
     * Stays null until it is taken from ConstantProvider, the journeyMap cache or the GetJourney
     * callback. While it is null, loadData and onMapReady skip everything journey-related.
     */
    private FetchJourneyDetail fetchJourneyDetail;
    /**
     * 12-hour clock with an AM/PM marker, for example "09:05 PM". It has no day part, so it is
     * used when start and end fall on the same day.
     */
    private final DateFormat formatter = new SimpleDateFormat("hh:mm aa");
    private ImageView iv_phone_lock, iv_highspeed_lock, iv_hardBraking_lock, iv_rapid_lock;
    private LinearLayout ll_hardBraking, ll_phone, ll_highspeed, ll_rapid;
    private TextView tv_addPlace;
    private TextView address, logName, endTxtTime, startTxtTime, speed, phoneCount, highspeed, hardBraking, rapid, endTxt, startTxt;
    private CircleImageView profilefile;
    private ImageView profilefileText;
    private RelativeLayout rl_top, rl_place, rl_detailsTravel;
    /**
     * The single place marker. It is removed before each re-add, so repeated onMapReady calls
     * leave only one of it.
     */
    private Marker marker;
    /**
     * Filled from the "latitude"/"longitude" extras, defaulting to 0.0. loadData overwrites both
     * with the journey's start point.
     */
    private double latitudeCurrent, longitudeCurrent;
    /**
     * Created and shown in GetJourney.onPreExecute and dismissed from onPostExecute once the fetch
     * returns.
     */
    private ProgressDialog pDialog;
    /**
     * The "time" extra, used in place mode as both the toolbar subtitle and the address text.
     */
    private String time;
    /**
     * Holds the most recently created retry dialog. Its button listeners dismiss it through this
     * field.
     */
    private AlertDialog alertDialog1;
    /**
     * Preferences file "TrackerConfiq". Keys read here include runningOffer, isSubscribe,
     * groupGid, uid, appId, interTime and locationPermissionNeeded. Writes go through
     * ApplicationLoader helpers rather than this object.
     */
    private SharedPreferences preferences;
    /**
     * From the "journeyId" extra, defaulting to 0. It becomes part of the fetch URL and is the key
     * into UserHomeScreen.journeyMap.
     */
    private long journeyId;
    /**
     * From the "tag" extra and may be null. Null or empty means all four event types are counted
     * and marked. "phoneUsage", "highSpeed", "hardBraking" or "rapidAccel" limits counting and
     * markers to that one type inside the startDate–endDate window.
     */
    private String tag = "";
    /**
     * Set from the "startDate"/"endDate" extras, where -1 becomes Date(-1), only on the cache and
     * network paths. On the ConstantProvider path both stay null. compareTwoDates then returns -1
     * for the end test, so no tagged event passes the window check.
     */
    private Date startDate;
    private Date endDate;
    /**
     * Adds the abbreviated weekday, for example "Mon 11:40 PM", for journeys whose start and end
     * fall on different days.
     */
    private final DateFormat formatterDay = new SimpleDateFormat("E hh:mm aa");
    /**
     * Shared DBHelper instance. It supplies the contact counts in onCreate and the place lookup on
     * info-window clicks, and it is handed to FamilyHomeScreen.showPlaceIcon.
     */
    private DBHelper mydb;
    /**
     * These four lists hold event markers in travel-list order. onMapReady clears and refills
     * them, and the row click handlers index into them.
     */
    private List<Marker> phoneUsageMap = new ArrayList<>();
    private List<Marker> highSpeedMap = new ArrayList<>();
    private List<Marker> hardBrakingMap = new ArrayList<>();
    private List<Marker> rapidAccelMap = new ArrayList<>();

    // variable to change marker info window
    private int currentPhoneUsage = -1;
    /**
     * This field and its three neighbours hold the index of the marker last shown in each list.
     * The value -1 means none yet, so the first click shows index 0.
     */
    private int currentHighSpeed = -1;
    private int currentHardBraking = -1;
    private int currentRapidAccel = -1;

    /**
     * The "locationName" extra. In place mode it takes priority over every looked-up name.
     */
    private String locationNameIntent;
    /**
     * At most one fractional digit, with trailing zeros dropped: 12.34 formats as "12.3" and 5.0
     * as "5".
     */
    private DecimalFormat distanceFormat = new DecimalFormat("##.#");

    /**
     * Called near the end of each onCreate, after the views are filled and before the map is
     * requested.
     */
    private void checkPermissionLocation() {
        // The flag becomes true only when permission is granted in onRequestPermissionsResult, or
        // when Done is pressed below API 23 or with the permission held. Skip stores false, so the
        // popup returns the next time this screen opens.
        boolean locationPermissionNeeded = preferences.getBoolean("locationPermissionNeeded", false);
        if (!locationPermissionNeeded) {
            showdialogPermissionPopup();
        }
    }

    /**
     * This method is used to set data
     */
    private void loadData() {
        // Everything is inside one try, so any exception is printed and leaves the remaining views
        // as they were. An example is get(0) on an empty travel list in the trip branch. It must
        // run after onCreate has looked up the views, because it writes to them directly.
        try {
            if (fetchJourneyDetail != null) {
                // Travel type 0 gets the place-detail title. Every other type gets a trip title
                // chosen by distance and duration.
                if (fetchJourneyDetail.getTravelType() == 0) {
                    String dateStatus = UtilsMethod.getDateStatus(fetchJourneyDetail.getTimeStart());
                    toolbar.setSubtitle(dateStatus);
                    toolbar.setTitle(getString(R.string.placeDetail));
                } else {
                    long timeDiff = fetchJourneyDetail.getTimeEnd() - fetchJourneyDetail.getTimeStart();
                    // "Short Trip" is used when the distance is 1 or less or the duration is under
                    // 180,000 ms. For example, 12.34 over 20 minutes gives "12.3 km Trip". A NaN
                    // distance fails the "<= 1" test, so it counts as long enough.
                    if (!(fetchJourneyDetail.getDistanceJourneyTotal() <= 1) && timeDiff >= 3 * 60 * 1000) {
                        String dateStatus = UtilsMethod.getDateStatus(fetchJourneyDetail.getTimeStart());
                        toolbar.setTitle(distanceFormat.format(fetchJourneyDetail.getDistanceJourneyTotal()) + " km Trip");
                        toolbar.setSubtitle(dateStatus);
                    } else {
                        toolbar.setTitle("Short Trip");
                        String dateStatus = UtilsMethod.getDateStatus(fetchJourneyDetail.getTimeStart());
                        toolbar.setSubtitle(dateStatus);
                    }
                }
                // The journey's start point replaces the intent coordinates. onMapReady centres on
                // these for type 0.
                latitudeCurrent = fetchJourneyDetail.getLatitudeStart();
                longitudeCurrent = fetchJourneyDetail.getLongitudeStart();
            }

            if (toolbar != null) {
                toolbar.setNavigationIcon(R.drawable.back_btn);
                setSupportActionBar(toolbar);
            }

            if (fetchJourneyDetail != null) {
                // The place layout needs type 0 and a non-empty list. The else branch therefore
                // runs for every other type and also for type 0 with a null or empty list.
                if (fetchJourneyDetail.getTravelType() == 0 && fetchJourneyDetail.getmTravelList() != null && fetchJourneyDetail.getmTravelList().size() > 0) {
                    if (rl_top != null)
                        rl_top.setVisibility(View.VISIBLE);
                    if (rl_place != null)
                        rl_place.setVisibility(View.GONE);
                    // The first travel point supplies the name and the coordinates used for the
                    // place.
                    final FetchTravelDetail travelDetails = fetchJourneyDetail.getmTravelList().get(0);
                    if (logName != null) {
                        // Name priority: the point's stored location name, then
                        // UtilsMethod.getLocationName for its coordinates, then the unknownAddress
                        // string.
                        if (travelDetails.getLocationName() != null && !travelDetails.getLocationName().isEmpty())
                            logName.setText(travelDetails.getLocationName());
                        else {
                            String locationName = UtilsMethod.getLocationName(TrackingActivity.this, travelDetails.getLatitude(), travelDetails.getLongitude());
                            if (locationName != null && !locationName.isEmpty()) {
                                logName.setText(locationName);
                            } else {
                                logName.setText(getString(R.string.unknownAddress));
                            }
                        }
                    }
                    //<!=============Place Name===========>
                    String placeName = UserHomeScreen.getPlaceName(travelDetails.getLatitude(), travelDetails.getLongitude(), preferences.getString("groupGid", ""));
                    // The add-place link shows only when UserHomeScreen.getPlaceName finds no
                    // saved place for these coordinates in the current group gid.
                    if (placeName == null || placeName.isEmpty()) {
                        tv_addPlace.setVisibility(View.VISIBLE);
                    } else {
                        tv_addPlace.setVisibility(View.GONE);
                    }
                    // logName's text is read when the link is clicked, not when the listener is
                    // set, so the "type" extra carries whatever name is displayed then.
                    tv_addPlace.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(TrackingActivity.this, AddPlaceMapActivity.class);
                            intent.putExtra("gid", preferences.getString("groupGid", ""));
                            intent.putExtra("type", logName.getText().toString());
                            intent.putExtra("latitude", travelDetails.getLatitude());
                            intent.putExtra("longitude", travelDetails.getLongitude());
                            startActivity(intent);
                        }
                    });
                    Date dateStart = new Date(fetchJourneyDetail.getTimeStart());
                    Date dateEnd = new Date(fetchJourneyDetail.getTimeEnd());
                    // DateUtils.isSameDay compares calendar days in the default time zone and
                    // selects formatter or formatterDay for the range text.
                    boolean isSame = DateUtils.isSameDay(dateStart, dateEnd);
                    if (isSame) {
                        // An end time of -1 shows only the start time, with no range or duration.
                        if (fetchJourneyDetail.getTimeEnd() != -1) {
                            String startTime = formatter.format(new Date(fetchJourneyDetail.getTimeStart()));
                            String endTime = formatter.format(new Date(fetchJourneyDetail.getTimeEnd()));
                            try {
                                // Example: 09:00 AM to 10:30 AM is 5,400,000 ms, so the text reads
                                // "09:00 AM - 10:30 AM (1 hr 30 min)". A negative difference makes
                                // msToString return "", and the parentheses are then left out.
                                String msToString = msToString(fetchJourneyDetail.getTimeEnd() - fetchJourneyDetail.getTimeStart());
                                //$=============>Add Address<==================//
                                if (msToString == null || msToString.isEmpty())
                                    address.setText(startTime + " - " + endTime);
                                else
                                    address.setText(startTime + " - " + endTime + " (" + msToString + ")");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            String startTime = formatter.format(new Date(fetchJourneyDetail.getTimeStart()));
                            address.setText(startTime);
                        }
                    } else {
                        if (fetchJourneyDetail.getTimeEnd() != -1) {
                            // Example across midnight: "Mon 11:00 PM - Tue 01:15 AM (2 hr 15
                            // min)".
                            String startTime = formatterDay.format(new Date(fetchJourneyDetail.getTimeStart()));
                            String endTime = formatterDay.format(new Date(fetchJourneyDetail.getTimeEnd()));
                            try {
                                String msToString = msToString(fetchJourneyDetail.getTimeEnd() - fetchJourneyDetail.getTimeStart());
                                //$=============>Add Address<==================//
                                if (msToString == null || msToString.isEmpty())
                                    address.setText(startTime + " - " + endTime);
                                else
                                    address.setText(startTime + " - " + endTime + " (" + msToString + ")");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // For an open-ended journey the start is formatted without a weekday,
                            // even on this different-day branch.
                            String startTime = formatter.format(new Date(fetchJourneyDetail.getTimeStart()));
                            address.setText(startTime);
                        }
                    }
                } else {
                    if (rl_top != null)
                        rl_top.setVisibility(View.GONE);
                    if (rl_place != null)
                        rl_place.setVisibility(View.VISIBLE);
                    // Counters for the four event types. They feed the detail panel only; the map
                    // markers are built separately in onMapReady.
                    int phoneUsageCount = 0, highSpeedCount = 0, hardBreakCount = 0, rapidCount = 0;
                    for (int i = 0; i < fetchJourneyDetail.getmTravelList().size(); i++) {
                        FetchTravelDetail fetchTravelDetail = fetchJourneyDetail.getmTravelList().get(i);
                        // With a tag, only that event type is counted, and only for points
                        // strictly after startDate and strictly before endDate.
                        // compareTwoDates(startDate, t) == -1 means start < t, and
                        // compareTwoDates(endDate, t) > 0 means end > t.
                        if (tag != null && !tag.isEmpty()) {
                            Date timeTravel = new Date(fetchTravelDetail.getTimeTravel());
                            int value1 = compareTwoDates(startDate, timeTravel);
                            int value2 = compareTwoDates(endDate, timeTravel);
                            if (value1 == -1 && value2 > 0) {
                                if (tag.compareTo("phoneUsage") == 0) {
                                    if (fetchTravelDetail.isPhoneUsed()) {
                                        phoneUsageCount++;
                                    }
                                } else if (tag.compareTo("highSpeed") == 0) {
                                    if (fetchTravelDetail.isHighSpeed()) {
                                        highSpeedCount++;
                                    }
                                } else if (tag.compareTo("hardBraking") == 0) {
                                    if (fetchTravelDetail.isHardBreaking()) {
                                        hardBreakCount++;
                                    }
                                } else if (tag.compareTo("rapidAccel") == 0) {
                                    if (fetchTravelDetail.isRapidAccelerate()) {
                                        rapidCount++;
                                    }
                                }
                            }
                        } else {
                            // Without a tag, one point can add to several counters at once.
                            if (fetchTravelDetail.isPhoneUsed()) {
                                phoneUsageCount++;
                            }
                            if (fetchTravelDetail.isHighSpeed()) {
                                highSpeedCount++;
                            }
                            if (fetchTravelDetail.isHardBreaking()) {
                                hardBreakCount++;
                            }
                            if (fetchTravelDetail.isRapidAccelerate()) {
                                rapidCount++;
                            }
                        }
                    }
                    long timeDiff = fetchJourneyDetail.getTimeEnd() - fetchJourneyDetail.getTimeStart();
                    // Type 1 never shows the detail panel. Other types show it only for trips over
                    // 1 in distance lasting at least 3 minutes.
                    if (fetchJourneyDetail.getTravelType() == 1) {
                        rl_detailsTravel.setVisibility(View.GONE);
                    } else if (!(fetchJourneyDetail.getDistanceJourneyTotal() <= 1) && timeDiff >= 3 * 60 * 1000) {
                        rl_detailsTravel.setVisibility(View.VISIBLE);
                        // "runningOffer" shows the counts whatever "isSubscribe" holds. Otherwise
                        // "isSubscribe" chooses between the counts and the four lock icons.
                        if (preferences.getBoolean("runningOffer", false)) {
                            phoneCount.setText("" + phoneUsageCount);
                            highspeed.setText("" + highSpeedCount);
                            hardBraking.setText("" + hardBreakCount);
                            rapid.setText("" + rapidCount);
                            phoneCount.setVisibility(View.VISIBLE);
                            highspeed.setVisibility(View.VISIBLE);
                            hardBraking.setVisibility(View.VISIBLE);
                            rapid.setVisibility(View.VISIBLE);
                            iv_phone_lock.setVisibility(View.GONE);
                            iv_highspeed_lock.setVisibility(View.GONE);
                            iv_hardBraking_lock.setVisibility(View.GONE);
                            iv_rapid_lock.setVisibility(View.GONE);
                        } else {
                            if (!preferences.getBoolean("isSubscribe", false)) {
                                phoneCount.setVisibility(View.GONE);
                                highspeed.setVisibility(View.GONE);
                                hardBraking.setVisibility(View.GONE);
                                rapid.setVisibility(View.GONE);
                                iv_phone_lock.setVisibility(View.VISIBLE);
                                iv_highspeed_lock.setVisibility(View.VISIBLE);
                                iv_hardBraking_lock.setVisibility(View.VISIBLE);
                                iv_rapid_lock.setVisibility(View.VISIBLE);
                            } else {
                                phoneCount.setText("" + phoneUsageCount);
                                highspeed.setText("" + highSpeedCount);
                                hardBraking.setText("" + hardBreakCount);
                                rapid.setText("" + rapidCount);
                                phoneCount.setVisibility(View.VISIBLE);
                                highspeed.setVisibility(View.VISIBLE);
                                hardBraking.setVisibility(View.VISIBLE);
                                rapid.setVisibility(View.VISIBLE);
                                iv_phone_lock.setVisibility(View.GONE);
                                iv_highspeed_lock.setVisibility(View.GONE);
                                iv_hardBraking_lock.setVisibility(View.GONE);
                                iv_rapid_lock.setVisibility(View.GONE);
                            }
                        }
                        // Max speed is shown as an integer. A value of 0 hides the whole panel
                        // again, even after the counts were filled in.
                        speed.setText("" + fetchJourneyDetail.getMaxSpeed());
                        if (fetchJourneyDetail.getMaxSpeed() == 0) {
                            rl_detailsTravel.setVisibility(View.GONE);
                        }
                    } else {
                        rl_detailsTravel.setVisibility(View.GONE);
                    }

                    // The first point's name goes into endTxt and the last point's into startTxt.
                    // Each name follows the same priority chain as logName.
                    FetchTravelDetail travelStartPoint = fetchJourneyDetail.getmTravelList().get(0);
                    FetchTravelDetail travelEndPoint = fetchJourneyDetail.getmTravelList().get(fetchJourneyDetail.getmTravelList().size() - 1);
                    if (travelStartPoint.getLocationName() != null && !travelStartPoint.getLocationName().isEmpty())
                        endTxt.setText(travelStartPoint.getLocationName());
                    else {
                        String locationName = UtilsMethod.getLocationName(TrackingActivity.this, travelStartPoint.getLatitude(), travelStartPoint.getLongitude());
                        if (locationName != null && !locationName.isEmpty()) {
                            endTxt.setText(locationName);
                        } else {
                            endTxt.setText(getString(R.string.unknownAddress));
                        }
                    }
                    if (travelEndPoint.getLocationName() != null && !travelEndPoint.getLocationName().isEmpty())
                        startTxt.setText(travelEndPoint.getLocationName());
                    else {
                        String locationName = UtilsMethod.getLocationName(TrackingActivity.this, travelEndPoint.getLatitude(), travelEndPoint.getLongitude());
                        if (locationName != null && !locationName.isEmpty()) {
                            startTxt.setText(locationName);
                        } else {
                            startTxt.setText(getString(R.string.unknownAddress));
                        }
                    }
                    // These times come from the journey's timeEnd and timeStart, not from the
                    // travel points. endTxtTime gets the end and startTxtTime the start.
                    String endTime = formatter.format(new Date(fetchJourneyDetail.getTimeEnd()));
                    endTxtTime.setText(endTime);
                    String startTime = formatter.format(new Date(fetchJourneyDetail.getTimeStart()));
                    startTxtTime.setText(startTime);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a non-cancelable dialog after a failed fetch, and does nothing when context is null.
     * Retry starts a new GetJourney for the same journeyId, but only when online and a uid is
     * stored. Cancel just closes the dialog.
     */
    private void popupRequestFailed(Context context, String message) {
        if (context == null) return;
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.MyAppDialog);
            alertDialogBuilder.setTitle(getString(R.string.app_name));
            alertDialogBuilder.setMessage(message).setCancelable(false).setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // The field was assigned before show(), so this listener dismisses the dialog
                    // it belongs to.
                    alertDialog1.dismiss();
                    if (ConnectionDetector.isOnline()) {
                        final String uid = preferences.getString("uid", "");
                        if (uid != null && !uid.isEmpty()) {
                            // A new task object is needed on each retry, because an AsyncTask
                            // instance can be executed only once.
                            new GetJourney(journeyId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                        }
                    } else {
                        UtilsFunctions.popup(TrackingActivity.this, getResources().getString(R.string.no_internet));
                    }
                }
            });
            alertDialogBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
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
     * Returns 1 when oldDate is after newDate and 0 when they are equal. It returns -1 when
     * oldDate is earlier or when either date is null. Example: start 10:00, point 10:05 gives -1,
     * and end 11:00, point 10:05 gives 1.
     */
    public int compareTwoDates(Date oldDate, Date newDate) {
        if (oldDate != null && newDate != null) {
            int result = oldDate.compareTo(newDate);
            if (result > 0) {
                return 1;
            } else if (result == 0) {
                return 0;
            }
        }
        return -1;
    }

    /**
     * This method is used to convert milliseconds to hour,day......
     *
     * @param milliseconds duration in milliseconds
     * @return readable duration text
     */
    public String msToString(long milliseconds) {
        // Days and hours are whole units, and minutes are the remainder within the hour. For
        // example, 90,061,000 ms is 90,061 s, which gives 1 day, 25 hours in total (1 remaining)
        // and 1 min: "1 day 1 hr 1 min". Exactly 86,400,000 ms gives "1 day".
        long seconds = milliseconds / 1000;
        // Seconds under a full minute are dropped, so 59,999 ms gives minutes 0 and the result "<
        // 1 min".
        long minutes = (seconds / 60) % 60;
        long hours = seconds / 3600;
        long days = hours / 24;
        if (days > 0) {
            long remainingHours = hours - (days * 24);
            if (remainingHours != 0 || minutes != 0) {
                // Zero remaining hours are still printed when minutes are present: 86,700,000 ms
                // (1 day and 5 minutes) gives "1 day 0 hr 5 min".
                if (minutes != 0)
                    return days + " day " + remainingHours + " hr " + minutes + " min";
                else
                    return days + " day " + remainingHours + " hr";
            } else {
                return days + " day";
            }
        } else {
            // Under a day: 3,600,000 ms gives "1 hr" and 5,400,000 ms gives "1 hr 30 min".
            if (hours > 0) {
                if (minutes > 0)
                    return hours + " hr " + minutes + " min";
                else {
                    return hours + " hr";
                }
            } else {
                if (minutes > 0)
                    return minutes + " min";
                else if (minutes == 0) return "< 1 min";
            }
        }
        // Only negative input reaches this line. For -300,000 ms, minutes is -5 and hours is 0, so
        // neither branch returns and the result is "".
        return "";
    }

    @Override
    public void onBackPressed() {
        // Stores the current time under "interTime" only when at least 45,000 ms have passed since
        // the stored value. The home button does the same before finishing.
        long lastAdShown = preferences.getLong("interTime", 0);
        if ((System.currentTimeMillis() - lastAdShown) >= 45 * 1000) {
            ApplicationLoader.editSharedLong("interTime", System.currentTimeMillis());
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: preferences and views must be set up before the mode branch, because
        // loadData and the place-mode code write to them. The map is requested after the data. If
        // the journey arrives later, GetJourney calls onMapReady again.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_tracking_activity);
        // Mode 0 is Context.MODE_PRIVATE.
        this.preferences = ApplicationLoader.applicationContext.getSharedPreferences("TrackerConfiq", 0);
        toolbar = findViewById(R.id.toolbar);
        mydb = DBHelper.getInstance(this);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Reload contacts when the cached maps differ from the database
        if (mydb.getUserDetailsCount() != ContactsLoaderDB.userDetailsMap.size() || mydb.getUserPhoneCount() != ContactsLoaderDB.phoneMap.size()) {
            ContactLoader.loadFrmDB(this);
            ContactLoader.loadUserDataMap();
        }
        // Load list data when any cached map is empty
        if (ConstantProvider.addressMap.isEmpty() || ConstantProvider.bussinessMap.isEmpty() || ConstantProvider.arrBuss.isEmpty() || ConstantProvider.categoryMap.isEmpty() || ConstantProvider.subCategoryMap.isEmpty()) {
            ContactLoader.callDataForList();
        }

        Intent intent = getIntent();
        // Each extra falls back to its default when absent: id 0, coordinates 0.0, upperView
        // false. tag, locationName and time become null.
        this.journeyId = intent.getLongExtra("journeyId", 0);
        this.tag = intent.getStringExtra("tag");
        this.isUpperView = intent.getBooleanExtra("upperView", false);
        this.latitudeCurrent = intent.getDoubleExtra("latitude", 0.0);
        this.longitudeCurrent = intent.getDoubleExtra("longitude", 0.0);
        this.locationNameIntent = intent.getStringExtra("locationName");
        this.time = intent.getStringExtra("time");

        ll_hardBraking = (LinearLayout) findViewById(R.id.ll_hardBraking);
        ll_phone = (LinearLayout) findViewById(R.id.ll_phone);
        ll_highspeed = (LinearLayout) findViewById(R.id.ll_highspeed);
        ll_rapid = (LinearLayout) findViewById(R.id.ll_rapid);
        profilefile = findViewById(R.id.profilefile);
        profilefileText = findViewById(R.id.profilefileText);
        logName = findViewById(R.id.logName);
        address = findViewById(R.id.address);
        rl_top = findViewById(R.id.rl_top);
        rl_place = findViewById(R.id.rl_place);
        endTxt = findViewById(R.id.endTxt);
        endTxtTime = findViewById(R.id.endTxtTime);
        startTxt = findViewById(R.id.startTxt);
        startTxtTime = findViewById(R.id.startTxtTime);
        speed = findViewById(R.id.speed);
        phoneCount = findViewById(R.id.phoneCount);
        highspeed = findViewById(R.id.highspeed);
        hardBraking = findViewById(R.id.hardBraking);
        rapid = findViewById(R.id.rapid);
        iv_phone_lock = (ImageView) findViewById(R.id.iv_phone_lock);
        iv_highspeed_lock = (ImageView) findViewById(R.id.iv_highspeed_lock);
        iv_hardBraking_lock = (ImageView) findViewById(R.id.iv_hardBraking_lock);
        iv_rapid_lock = (ImageView) findViewById(R.id.iv_rapid_lock);
        tv_addPlace = findViewById(R.id.addPlace);
        rl_detailsTravel = findViewById(R.id.rl_detailsTravel);

        if (isUpperView) {
            toolbar.setTitle(getString(R.string.placeDetail));
            toolbar.setSubtitle(time);
            if (toolbar != null) {
                toolbar.setNavigationIcon(R.drawable.back_btn);
                setSupportActionBar(toolbar);
            }
            address.setText(time);

            // With a saved place, the intent name wins, then the saved place name, and the
            // add-place link is hidden. With none, the order is intent name, then looked-up name,
            // then unknownAddress, and the link is shown.
            String placeName = UserHomeScreen.getPlaceName(latitudeCurrent, longitudeCurrent, preferences.getString("groupGid", ""));
            if (placeName == null || placeName.isEmpty()) {
                if (locationNameIntent != null && !locationNameIntent.isEmpty())
                    logName.setText(locationNameIntent);
                else {
                    String locationName = UtilsMethod.getLocationName(TrackingActivity.this, latitudeCurrent, longitudeCurrent);
                    if (locationName != null && !locationName.isEmpty()) {
                        logName.setText(locationName);
                    } else {
                        logName.setText(getString(R.string.unknownAddress));
                    }
                }
                tv_addPlace.setVisibility(View.VISIBLE);
            } else {
                tv_addPlace.setVisibility(View.GONE);
                if (locationNameIntent != null && !locationNameIntent.isEmpty()) {
                    logName.setText(locationNameIntent);
                } else {
                    logName.setText(placeName);
                }
            }
            if (rl_top != null)
                rl_top.setVisibility(View.VISIBLE);
            if (rl_place != null)
                rl_place.setVisibility(View.GONE);

            tv_addPlace.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(TrackingActivity.this, AddPlaceMapActivity.class);
                    intent.putExtra("gid", preferences.getString("groupGid", ""));
                    intent.putExtra("type", logName.getText().toString());
                    intent.putExtra("latitude", latitudeCurrent);
                    intent.putExtra("longitude", longitudeCurrent);
                    startActivity(intent);
                }
            });
        } else {
            // Source order: ConstantProvider first, which leaves startDate and endDate null. Next
            // comes the journeyMap cache, and last a network fetch.
            if (ConstantProvider.fetchJourneyDetail != null) {
                this.fetchJourneyDetail = ConstantProvider.fetchJourneyDetail;
                loadData();
            } else {
                if (!UserHomeScreen.journeyMap.containsKey(journeyId)) {
                    // Dates are set before the fetch starts, because the fetch callback's loadData
                    // and onMapReady use them for the tag window.
                    startDate = (new Date(intent.getLongExtra("startDate", -1)));
                    endDate = (new Date(intent.getLongExtra("endDate", -1)));
                    if (ConnectionDetector.isOnline()) {
                        final String uid = preferences.getString("uid", "");
                        if (uid != null && !uid.isEmpty()) {
                            // Runs on the thread-pool executor with an empty argument array.
                            // Without a stored uid nothing is fetched, and the journey views stay
                            // as laid out.
                            new GetJourney(journeyId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                        }
                    } else {
                        UtilsFunctions.popup(TrackingActivity.this, getResources().getString(R.string.no_internet));
                    }
                } else {
                    this.fetchJourneyDetail = UserHomeScreen.journeyMap.get(journeyId);
                    startDate = (new Date(intent.getLongExtra("startDate", -1)));
                    endDate = (new Date(intent.getLongExtra("endDate", -1)));
                    loadData();
                }
            }
        }
        checkPermissionLocation();
        // A getGoogleServices result of 0 counts as installed. Otherwise onMapReady never runs,
        // the event lists stay empty, and the row clicks show their "none" messages.
        boolean isGooglePlayServicesInstalled = UtilsMethod.getGoogleServices(this) == 0;
        if (isGooglePlayServicesInstalled) {
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            // getMapAsync delivers onMapReady on the main thread once the map is ready.
            mapFragment.getMapAsync(this);
            try {
                MapsInitializer.initialize(this);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // The four row handlers share one pattern. "runningOffer", or "isSubscribe" without it,
        // steps to the next marker. Having neither opens the subscribe popup. An empty list shows
        // the row's message.
        ll_hardBraking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (preferences.getBoolean("runningOffer", false)) {
                    if (hardBrakingMap.size() > 0) {
                        // Wrap-around step: with 3 markers, clicks show 0, 1, 2, 0 and so on. An
                        // index left from before a redraw that is now past the end also wraps to
                        // 0.
                        int j = currentHardBraking < 0 ? 0 : (currentHardBraking + 1) < hardBrakingMap.size() ? (currentHardBraking + 1) : 0;
                        currentHardBraking = j;
                        // The info window opens before the mMap check. Markers exist only after
                        // onMapReady has set mMap, so a non-empty list implies a map.
                        hardBrakingMap.get(j).showInfoWindow();
                        if (mMap == null) return;
                        mMap.animateCamera(CameraUpdateFactory.newLatLng(hardBrakingMap.get(j).getPosition()));
                    } else UtilsFunctions.popup(TrackingActivity.this, getResources().getString(R.string.hardBrakingMsg));
                } else if (!preferences.getBoolean("isSubscribe", false)) {
                    UtilsMethod.popupShowSubscribe(TrackingActivity.this, getString(R.string.upgradeMsg), getString(R.string.inAppPurchase));
                } else {
                    if (hardBrakingMap.size() > 0) {
                        int j = currentHardBraking < 0 ? 0 : (currentHardBraking + 1) < hardBrakingMap.size() ? (currentHardBraking + 1) : 0;
                        currentHardBraking = j;
                        hardBrakingMap.get(j).showInfoWindow();
                        if (mMap == null) return;
                        mMap.animateCamera(CameraUpdateFactory.newLatLng(hardBrakingMap.get(j).getPosition()));
                    } else UtilsFunctions.popup(TrackingActivity.this, getResources().getString(R.string.hardBrakingMsg));
                }
            }
        });

        ll_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (preferences.getBoolean("runningOffer", false)) {
                    if (phoneUsageMap.size() > 0) {
                        // Same stepping rule as the hard-braking row, applied to phoneUsageMap.
                        int j = currentPhoneUsage < 0 ? 0 : (currentPhoneUsage + 1) < phoneUsageMap.size() ? (currentPhoneUsage + 1) : 0;
                        currentPhoneUsage = j;
                        phoneUsageMap.get(j).showInfoWindow();
                        if (mMap == null) return;
                        mMap.animateCamera(CameraUpdateFactory.newLatLng(phoneUsageMap.get(j).getPosition()));
                    } else UtilsFunctions.popup(TrackingActivity.this, getResources().getString(R.string.phoneUsageMsg));
                } else if (!preferences.getBoolean("isSubscribe", false)) {
                    UtilsMethod.popupShowSubscribe(TrackingActivity.this, getString(R.string.upgradeMsg), getString(R.string.inAppPurchase));
                } else {
                    if (phoneUsageMap.size() > 0) {
                        int j = currentPhoneUsage < 0 ? 0 : (currentPhoneUsage + 1) < phoneUsageMap.size() ? (currentPhoneUsage + 1) : 0;
                        currentPhoneUsage = j;
                        phoneUsageMap.get(j).showInfoWindow();
                        if (mMap == null) return;
                        mMap.animateCamera(CameraUpdateFactory.newLatLng(phoneUsageMap.get(j).getPosition()));
                    } else UtilsFunctions.popup(TrackingActivity.this, getResources().getString(R.string.phoneUsageMsg));
                }
            }
        });

        ll_highspeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (preferences.getBoolean("runningOffer", false)) {
                    if (highSpeedMap.size() > 0) {
                        // Same stepping rule, applied to highSpeedMap.
                        int j = currentHighSpeed < 0 ? 0 : (currentHighSpeed + 1) < highSpeedMap.size() ? (currentHighSpeed + 1) : 0;
                        currentHighSpeed = j;
                        highSpeedMap.get(j).showInfoWindow();
                        if (mMap == null) return;
                        mMap.animateCamera(CameraUpdateFactory.newLatLng(highSpeedMap.get(j).getPosition()));
                    } else {
                        String msgHighSpeed = getResources().getString(R.string.highSpeedMsg);
                        UtilsFunctions.popup(TrackingActivity.this, msgHighSpeed);
                    }
                } else if (!preferences.getBoolean("isSubscribe", false)) {
                    UtilsMethod.popupShowSubscribe(TrackingActivity.this, getString(R.string.upgradeMsg), getString(R.string.inAppPurchase));
                } else {
                    if (highSpeedMap.size() > 0) {
                        int j = currentHighSpeed < 0 ? 0 : (currentHighSpeed + 1) < highSpeedMap.size() ? (currentHighSpeed + 1) : 0;
                        currentHighSpeed = j;
                        highSpeedMap.get(j).showInfoWindow();
                        if (mMap == null) return;
                        mMap.animateCamera(CameraUpdateFactory.newLatLng(highSpeedMap.get(j).getPosition()));
                    } else {
                        String msgHighSpeed = getResources().getString(R.string.highSpeedMsg);
                        UtilsFunctions.popup(TrackingActivity.this, msgHighSpeed);
                    }
                }
            }
        });

        ll_rapid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (preferences.getBoolean("runningOffer", false)) {
                    if (rapidAccelMap.size() > 0) {
                        // Same stepping rule, applied to rapidAccelMap.
                        int j = currentRapidAccel < 0 ? 0 : (currentRapidAccel + 1) < rapidAccelMap.size() ? (currentRapidAccel + 1) : 0;
                        currentRapidAccel = j;
                        rapidAccelMap.get(j).showInfoWindow();
                        if (mMap == null) return;
                        mMap.animateCamera(CameraUpdateFactory.newLatLng(rapidAccelMap.get(j).getPosition()));
                    } else UtilsFunctions.popup(TrackingActivity.this, getResources().getString(R.string.rapidAccelerationMsg));
                } else if (!preferences.getBoolean("isSubscribe", false)) {
                    UtilsMethod.popupShowSubscribe(TrackingActivity.this, getString(R.string.upgradeMsg), getString(R.string.inAppPurchase));
                } else {
                    if (rapidAccelMap.size() > 0) {
                        int j = currentRapidAccel < 0 ? 0 : (currentRapidAccel + 1) < rapidAccelMap.size() ? (currentRapidAccel + 1) : 0;
                        currentRapidAccel = j;
                        rapidAccelMap.get(j).showInfoWindow();
                        if (mMap == null) return;
                        mMap.animateCamera(CameraUpdateFactory.newLatLng(rapidAccelMap.get(j).getPosition()));
                    } else UtilsFunctions.popup(TrackingActivity.this, getResources().getString(R.string.rapidAccelerationMsg));
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates menu_plane. onOptionsItemSelected itself handles only the home button and
        // passes every other item to the superclass.
        getMenuInflater().inflate(R.menu.menu_plane, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        if (googleMap == null) return;
        mMap = googleMap;
        // Without fine or coarse location permission nothing is drawn. mMap is still kept, so the journey
        // fetch can call this method again later.
        if (ActivityCompat.checkSelfPermission(TrackingActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(TrackingActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Place mode zooms to level 16 only when both coordinates are non-zero. If either is 0.0,
        // the camera recentres at its current zoom.
        if (isUpperView) {
            final LatLng latLng = new LatLng(latitudeCurrent, longitudeCurrent);
            if (latLng == null) return;
            if (latitudeCurrent == 0.0 || longitudeCurrent == 0.0)
                mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
            else
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));

            if (marker != null)
                marker.remove();
            // Uses the end_point drawable at full size. The map is then passed to
            // FamilyHomeScreen.showPlaceIcon.
            marker = mMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.end_point)));
            FamilyHomeScreen.showPlaceIcon(preferences, mydb, mMap);
        } else {
            // While the journey is still null nothing is drawn here. GetJourney's callback calls
            // this method again once the data is set.
            if (fetchJourneyDetail != null) {
                if (fetchJourneyDetail.getTravelType() == 0) {
                    final LatLng latLng = new LatLng(latitudeCurrent, longitudeCurrent);
                    if (latLng == null) return;
                    if (latitudeCurrent == 0.0 || longitudeCurrent == 0.0)
                        mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                    else
                        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));

                    if (marker != null)
                        marker.remove();
                    marker = mMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.end_point)));
                    FamilyHomeScreen.showPlaceIcon(preferences, mydb, mMap);
                } else {
                    // A 30-pixel geodesic line in "#88000000", ARGB black with 0x88 alpha, so
                    // partly transparent.
                    PolylineOptions polylineOptions = new PolylineOptions().width(30).color(Color.parseColor("#88000000")).geodesic(true);
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();//build latlng bounds for zoom map
                    // The lists are cleared so their indices match only the markers added in this
                    // pass.
                    phoneUsageMap.clear();
                    highSpeedMap.clear();
                    hardBrakingMap.clear();
                    rapidAccelMap.clear();
                    if (marker != null)
                        marker.remove();
                    // Each point is added to the polyline and the bounds. Event points are added
                    // again at the same position when their marker is created.
                    for (int i = 0; i < fetchJourneyDetail.getmTravelList().size(); i++) {
                        boolean moveToNextLevel = false;
                        FetchTravelDetail fetchTravelDetail = fetchJourneyDetail.getmTravelList().get(i);
                        String address = fetchTravelDetail.getLocationName();
                        // The title falls back to a fixed English text when the point has no
                        // stored name.
                        if (address == null || address.isEmpty()) address = "Address not available";
                        // The first point gets end_point scaled to 70×70 and the last gets
                        // start_point at 50×50. A one-point list runs both branches at i == 0 and
                        // gets two markers at the same spot.
                        if (i == 0) {
                            moveToNextLevel = true;
                            final LatLng latLng = new LatLng(fetchTravelDetail.getLatitude(), fetchTravelDetail.getLongitude());
                            polylineOptions.add(latLng);//add latlng in polyline options
                            builder.include(latLng);
                            MarkerOptions mp = new MarkerOptions();
                            mp.position(latLng).anchor(0.5f, 0.5f).title(address).icon(BitmapDescriptorFactory.fromBitmap(resizeMapIcons("end_point", 70, 70)));
                            mMap.addMarker(mp);
                        }
                        if (i == fetchJourneyDetail.getmTravelList().size() - 1) {
                            moveToNextLevel = true;
                            final LatLng latLng = new LatLng(fetchTravelDetail.getLatitude(), fetchTravelDetail.getLongitude());
                            polylineOptions.add(latLng);//add latlng in polyline options
                            builder.include(latLng);
                            MarkerOptions mp = new MarkerOptions();
                            mp.position(latLng).anchor(0.5f, 0.5f).title(address).icon(BitmapDescriptorFactory.fromBitmap(resizeMapIcons("start_point", 50, 50)));
                            mMap.addMarker(mp);
                        }
                        if (!moveToNextLevel) {
                            final LatLng latLng = new LatLng(fetchTravelDetail.getLatitude(), fetchTravelDetail.getLongitude());
                            polylineOptions.add(latLng);//add latlng in polyline options
                            builder.include(latLng);
                        }

                        // Either preference gives event markers their own icons. Without both, the
                        // markers are still created and listed, but use blue_circle.
                        boolean isSubscribe = preferences.getBoolean("runningOffer", false) || preferences.getBoolean("isSubscribe", false);
                        // The first and last points never get event markers; only middle points
                        // are checked for events.
                        if (i != 0 && i != (fetchJourneyDetail.getmTravelList().size() - 1)) {
                            // Same window rule as in loadData: strictly after startDate and
                            // strictly before endDate, and only the tagged type.
                            if (tag != null && !tag.isEmpty()) {
                                final Date timeTravel = new Date(fetchJourneyDetail.getmTravelList().get(i).getTimeTravel());
                                int value1 = compareTwoDates(startDate, timeTravel);
                                int value2 = compareTwoDates(endDate, timeTravel);
                                if (value1 == -1 && value2 > 0) {
                                    if (tag.compareTo("phoneUsage") == 0) {
                                        if (fetchTravelDetail.isPhoneUsed()) {

                                            final LatLng latLngPhoneUsage = new LatLng(fetchTravelDetail.getLatitude(), fetchTravelDetail.getLongitude());
                                            polylineOptions.add(latLngPhoneUsage);//add latlng in polyline options
                                            builder.include(latLngPhoneUsage);
                                            MarkerOptions mp = new MarkerOptions();
                                            if (isSubscribe)
                                                mp.position(latLngPhoneUsage).anchor(0.5f, 0.5f).title(address).icon(BitmapDescriptorFactory.fromResource(R.drawable.phone_usage));
                                            else
                                                mp.position(latLngPhoneUsage).anchor(0.5f, 0.5f).title(address).icon(BitmapDescriptorFactory.fromResource(R.drawable.blue_circle));

                                            Marker m = mMap.addMarker(mp);
                                            phoneUsageMap.add(m);
                                        }
                                    } else if (tag.compareTo("highSpeed") == 0) {
                                        if (fetchTravelDetail.isHighSpeed()) {


                                            final LatLng latLngHighSpeed = new LatLng(fetchTravelDetail.getLatitude(), fetchTravelDetail.getLongitude());
                                            polylineOptions.add(latLngHighSpeed);//add latlng in polyline options
                                            builder.include(latLngHighSpeed);
                                            MarkerOptions mp = new MarkerOptions();
                                            if (isSubscribe)
                                                mp.position(latLngHighSpeed).anchor(0.5f, 0.5f).title(address).icon(BitmapDescriptorFactory.fromResource(R.drawable.high_speed));
                                            else
                                                mp.position(latLngHighSpeed).anchor(0.5f, 0.5f).title(address).icon(BitmapDescriptorFactory.fromResource(R.drawable.blue_circle));

                                            Marker m = mMap.addMarker(mp);
                                            highSpeedMap.add(m);
                                        }
                                    } else if (tag.compareTo("hardBraking") == 0) {
                                        if (fetchTravelDetail.isHardBreaking()) {
                                            final LatLng latLngHardBreak = new LatLng(fetchTravelDetail.getLatitude(), fetchTravelDetail.getLongitude());
                                            polylineOptions.add(latLngHardBreak);//add latlng in polyline options
                                            builder.include(latLngHardBreak);
                                            MarkerOptions mp = new MarkerOptions();
                                            if (isSubscribe)
                                                mp.position(latLngHardBreak).anchor(0.5f, 0.5f).title(address).icon(BitmapDescriptorFactory.fromResource(R.drawable.hard_braking));
                                            else
                                                mp.position(latLngHardBreak).anchor(0.5f, 0.5f).title(address).icon(BitmapDescriptorFactory.fromResource(R.drawable.blue_circle));

                                            Marker m = mMap.addMarker(mp);
                                            hardBrakingMap.add(m);

                                        }
                                    } else if (tag.compareTo("rapidAccel") == 0) {
                                        if (fetchTravelDetail.isRapidAccelerate()) {
                                            final LatLng latLngRapidStart = new LatLng(fetchTravelDetail.getLatitude(), fetchTravelDetail.getLongitude());
                                            polylineOptions.add(latLngRapidStart);//add latlng in polyline options
                                            builder.include(latLngRapidStart);
                                            MarkerOptions mp = new MarkerOptions();
                                            if (isSubscribe)
                                                mp.position(latLngRapidStart).anchor(0.5f, 0.5f).title(address).icon(BitmapDescriptorFactory.fromResource(R.drawable.rapid_accel));
                                            else
                                                mp.position(latLngRapidStart).anchor(0.5f, 0.5f).title(address).icon(BitmapDescriptorFactory.fromResource(R.drawable.blue_circle));

                                            Marker m = mMap.addMarker(mp);
                                            rapidAccelMap.add(m);
                                        }
                                    }
                                }
                            } else {
                                // Without a tag, one point can get up to four stacked markers,
                                // added in the order hard braking, rapid acceleration, phone use,
                                // high speed.
                                if (fetchTravelDetail.isHardBreaking()) {
                                    final LatLng latLngHardBreaking = new LatLng(fetchTravelDetail.getLatitude(), fetchTravelDetail.getLongitude());
                                    polylineOptions.add(latLngHardBreaking);//add latlng in polyline options
                                    builder.include(latLngHardBreaking);
                                    MarkerOptions mp = new MarkerOptions();
                                    if (isSubscribe)
                                        mp.position(latLngHardBreaking).anchor(0.5f, 0.5f).title(address).icon(BitmapDescriptorFactory.fromResource(R.drawable.hard_braking));
                                    else
                                        mp.position(latLngHardBreaking).anchor(0.5f, 0.5f).title(address).icon(BitmapDescriptorFactory.fromResource(R.drawable.blue_circle));

                                    Marker m = mMap.addMarker(mp);
                                    hardBrakingMap.add(m);

                                }
                                if (fetchTravelDetail.isRapidAccelerate()) {
                                    final LatLng latLngRapidAccel = new LatLng(fetchTravelDetail.getLatitude(), fetchTravelDetail.getLongitude());
                                    polylineOptions.add(latLngRapidAccel);//add latlng in polyline options
                                    builder.include(latLngRapidAccel);
                                    MarkerOptions mp = new MarkerOptions();
                                    if (isSubscribe)
                                        mp.position(latLngRapidAccel).anchor(0.5f, 0.5f).title(address).icon(BitmapDescriptorFactory.fromResource(R.drawable.rapid_accel));
                                    else
                                        mp.position(latLngRapidAccel).anchor(0.5f, 0.5f).title(address).icon(BitmapDescriptorFactory.fromResource(R.drawable.blue_circle));

                                    Marker m = mMap.addMarker(mp);
                                    rapidAccelMap.add(m);
                                }
                                if (fetchTravelDetail.isPhoneUsed()) {
                                    final LatLng latLngPhoneUsage = new LatLng(fetchTravelDetail.getLatitude(), fetchTravelDetail.getLongitude());
                                    polylineOptions.add(latLngPhoneUsage);//add latlng in polyline options
                                    builder.include(latLngPhoneUsage);
                                    MarkerOptions mp = new MarkerOptions();
                                    if (isSubscribe)
                                        mp.position(latLngPhoneUsage).anchor(0.5f, 0.5f).title(address).icon(BitmapDescriptorFactory.fromResource(R.drawable.phone_usage));
                                    else
                                        mp.position(latLngPhoneUsage).anchor(0.5f, 0.5f).title(address).icon(BitmapDescriptorFactory.fromResource(R.drawable.blue_circle));

                                    Marker m = mMap.addMarker(mp);
                                    phoneUsageMap.add(m);
                                }
                                if (fetchTravelDetail.isHighSpeed()) {
                                    final LatLng latLngHighSpeed = new LatLng(fetchTravelDetail.getLatitude(), fetchTravelDetail.getLongitude());
                                    polylineOptions.add(latLngHighSpeed);//add latlng in polyline options
                                    builder.include(latLngHighSpeed);
                                    MarkerOptions mp = new MarkerOptions();
                                    if (isSubscribe)
                                        mp.position(latLngHighSpeed).anchor(0.5f, 0.5f).title(address).icon(BitmapDescriptorFactory.fromResource(R.drawable.high_speed));
                                    else
                                        mp.position(latLngHighSpeed).anchor(0.5f, 0.5f).title(address).icon(BitmapDescriptorFactory.fromResource(R.drawable.blue_circle));

                                    Marker m = mMap.addMarker(mp);
                                    highSpeedMap.add(m);
                                }
                            }
                        }
                    }
                    if (polylineOptions != null) {
                        mMap.addPolyline(polylineOptions);//add polyline
                        // builder.build() needs at least one included point and throws
                        // IllegalStateException otherwise. Each loop entry includes one, so the
                        // camera move is skipped for an empty travel list.
                        if (builder != null && !fetchJourneyDetail.getmTravelList().isEmpty()) {
                            // Bounds are padded by 100 px. newLatLngBounds without explicit
                            // dimensions needs the map's laid-out size, so the animation waits for
                            // the map-loaded callback.
                            final CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), 100); //zoom the marker after load map
                            mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                                @Override
                                public void onMapLoaded() {
                                    mMap.animateCamera(cameraUpdate);
                                }
                            });
                        }
                        FamilyHomeScreen.showPlaceIcon(preferences, mydb, mMap);
                    }
                }
            }
        }

        if (mMap != null) {
            // Markers created in this class carry no tag and return at once. A tagged marker must
            // hold an Integer, or the cast throws. A tag of 0 is ignored.
            mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    if (marker == null || marker.getTag() == null) return;
                    int placeId = (int) marker.getTag();
                    if (placeId == 0) return;
                    Cursor rs = mydb.getPlacesWithGidAndPlaceId(preferences.getString("groupGid", ""), placeId);
                    String placeName;
                    double placeLatitude, placeLongitude;
                    // An unknown place id opens nothing, but the cursor is still closed.
                    if (rs.getCount() > 0) {
                        rs.moveToFirst();
                        placeName = rs.getString(rs.getColumnIndex("placeName"));
                        placeLatitude = rs.getDouble(rs.getColumnIndex("placeLatitude"));
                        placeLongitude = rs.getDouble(rs.getColumnIndex("placeLongitude"));

                        Intent intent = new Intent(TrackingActivity.this, AddPlaceMapActivity.class);
                        intent.putExtra("gid", preferences.getString("groupGid", ""));
                        intent.putExtra("type", placeName);
                        intent.putExtra("latitude", placeLatitude);
                        intent.putExtra("longitude", placeLongitude);
                        intent.putExtra("placeId", placeId);
                        // "edit" and "placeId" open AddPlaceMapActivity on the stored place
                        // instead of a new one.
                        intent.putExtra("edit", true);
                        startActivity(intent);
                    }
                    rs.close();
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The home arrow repeats onBackPressed's "interTime" update and then finishes.
        if (id == android.R.id.home) {
            long lastAdShown = preferences.getLong("interTime", 0);
            if ((System.currentTimeMillis() - lastAdShown) >= 45 * 1000) {
                ApplicationLoader.editSharedLong("interTime", System.currentTimeMillis());
            }
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Used both when requesting the permission and when matching the result, so the two must stay
     * equal.
     */
    private final int REQUEST_CODE_ASK_LOCATION = 1005;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The outcome comes from the package manager's current fine-location state, not from
        // grantResults. Any other request code is ignored.
        final int res = getPackageManager().checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, getPackageName());
        switch (requestCode) {
            case REQUEST_CODE_ASK_LOCATION:
                if (res == PackageManager.PERMISSION_GRANTED) {
                    ApplicationLoader.editSharedBoolen("locationPermissionNeeded", true);
                } else {
                    UtilsMethod.popup(TrackingActivity.this, getString(R.string.errorWhenLocationPermissionNotGiven));
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * doInBackground runs fetchJourney off the main thread, and every UI change inside it is
     * posted with runOnUiThread. onPreExecute shows the progress dialog and onPostExecute
     * dismisses it on every outcome.
     */
    private class GetJourney extends AsyncTask {
        final long journeyId;

        public GetJourney(long journeyId) {
            this.journeyId = journeyId;
        }

        protected String fetchJourney(String... a) {
            // The id is appended to the base from ApplicationLoader.getLink as a query parameter.
            final String link = ApplicationLoader.getLink() + "journey/by/id?id=" + journeyId;
            new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS);
            // Connect, write and read each time out after 120 seconds.
            OkHttpClient httpClient = new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS).build();
            // Missing uid or appId preferences are sent as empty header values.
            Request request = new Request.Builder()
                    .url(link)
                    .addHeader("uid", preferences.getString("uid", ""))
                    .addHeader("appId", preferences.getString("appId", ""))
                    .get()
                    .build();
            Response response = null;
            try {
                // On an IOException the response stays null, which leads to the toast and retry
                // dialog below.
                response = httpClient.newCall(request).execute();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // A 200 status is parsed and a 401 opens the login screen. Any other status, or no
            // response, shows a toast and the retry dialog.
            if (response != null && response.code() == 200) {
                try {
                    String data = response.body().string();
                    // getDouble, getLong and getInt throw when a field is missing. The exception
                    // is reported and printed, no UI update happens, and the progress dialog is
                    // still dismissed in onPostExecute. A missing "distance" yields NaN through
                    // optDouble.
                    JSONObject jsonObject = new JSONObject(data).getJSONObject("journey");
                    final double latitudeStart = jsonObject.getDouble("latitudeStart");
                    final double longitudeStart = jsonObject.getDouble("longitudeStart");
                    final double latitudeEnd = jsonObject.getDouble("latitudeEnd");
                    final double longitudeEnd = jsonObject.getDouble("longitudeEnd");
                    final long timeStart = jsonObject.getLong("timeStart");
                    final long timeEnd = jsonObject.getLong("timeEnd");
                    final int maxSpeed = jsonObject.getInt("maxSpeed");
                    final int avgSpeed = jsonObject.getInt("avgSpeed");
                    final int travelType = jsonObject.getInt("travelType");
                    //read to json array
                    double distanceJourneyTotal = jsonObject.optDouble("distance");
                    // Null when "travelData" is absent, so the length call throws and the catch
                    // below handles it.
                    JSONArray jsonArray = jsonObject.optJSONArray("travelData");
                    List<FetchTravelDetail> travelList = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jObj = jsonArray.getJSONObject(i);
                        int travelId = jObj.optInt("travelId");
                        double latitude = jObj.optDouble("latitude");
                        double longitude = jObj.optDouble("longitude");
                        // A saved place name is preferred over the server's name. The isNull test
                        // keeps a JSON null from becoming the text "null" through optString.
                        String placeName = UserHomeScreen.getPlaceName(latitude, longitude, preferences.getString("groupGid", ""));
                        if (placeName == null || placeName.isEmpty()) {
                            if (!jObj.isNull("locationName"))
                                placeName = jObj.optString("locationName");
                        }
                        String uid = jObj.optString("uid");
                        boolean hardBreaking = jObj.optBoolean("hardBreaking");
                        boolean rapidAccelerate = jObj.optBoolean("rapidAccelerate");
                        int speed = jObj.optInt("speed");
                        boolean highSpeed = false;
                        // High speed stays false when the field is null or absent.
                        if (!jObj.isNull("highSpeed"))
                            highSpeed = jObj.optBoolean("highSpeed");
                        boolean phoneUsed = jObj.optBoolean("phoneUsed");
                        long time = jObj.optLong("time");
                        int travel = jObj.optInt("travelType");
                        long stopTime = jObj.optLong("stopTime");
                        double distance = jObj.optDouble("distance");
                        travelList.add(new FetchTravelDetail(placeName, travelId, uid, latitude, longitude, hardBreaking, rapidAccelerate, speed, phoneUsed, time, travel, stopTime, highSpeed, distance));
                    }
                    final FetchJourneyDetail journeyDetail = new FetchJourneyDetail(journeyId, latitudeStart, longitudeStart, latitudeEnd, longitudeEnd, timeStart, timeEnd, maxSpeed, avgSpeed, travelType, travelList, false, false, false, distanceJourneyTotal, false, false, 0);
                    // An entry already cached for this id is kept, and the UI thread reads from
                    // the map, so that older entry wins over the fresh one.
                    if (!UserHomeScreen.journeyMap.containsKey(journeyId))
                        UserHomeScreen.journeyMap.put(journeyId, journeyDetail);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (UserHomeScreen.journeyMap.containsKey(journeyId)) {
                                fetchJourneyDetail = UserHomeScreen.journeyMap.get(journeyId);
                                loadData();
                                // If the map is not ready yet, the data is already set and the
                                // later onMapReady call draws it.
                                if (mMap != null)
                                    onMapReady(mMap);
                            }
                        }
                    });
                } catch (Exception e) {
                    ApplicationLoader.trackException(e);
                    e.printStackTrace();
                }
            } else if (response != null && response.code() == 401) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UtilsMethod.goLoginScreen(TrackingActivity.this);
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(TrackingActivity.this, getString(R.string.requestFailedPleaseTryAgain), Toast.LENGTH_SHORT).show();
                        popupRequestFailed(TrackingActivity.this, getString(R.string.requestFailedPleaseTryAgain));
                    }
                });
            }
            // The response is closed on every path after its body has been read.
            if (response != null)
                response.close();
            // Always null, so dismissProgressDialog receives null and does not use it.
            return null;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchJourney((String[]) params);
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected void dismissProgressDialog(String responseString) {
            try {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected void onPostExecute(Object object) {
            dismissProgressDialog((String) object);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Non-cancelable and indeterminate, so the screen is blocked until onPostExecute
                // dismisses it.
                pDialog = new ProgressDialog(TrackingActivity.this, R.style.MyAppDialog);
                pDialog.setIndeterminate(true);
                pDialog.setCancelable(false);
                pDialog.setMessage(getString(R.string.pleaseWait));
                pDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public Bitmap resizeMapIcons(String iconName, int width, int height) {
        // The drawable is found by name with getIdentifier. If the name is not found,
        // decodeResource returns null and createScaledBitmap throws. The false flag turns off
        // filtering while scaling.
        Bitmap imageBitmap = BitmapFactory.decodeResource(getResources(),
                getResources().getIdentifier(iconName, "drawable", getPackageName()));
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(imageBitmap, width, height, false);
        return resizedBitmap;
    }

    public void showdialogPermissionPopup() {
        // Non-cancelable, so only Done or Skip closes it.
        final Dialog dialog = new Dialog(this, R.style.MyAppDialog);
        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dialog.setContentView(inflater.inflate(R.layout.popup_location_permission, null, false));
        dialog.setCancelable(false);
        TextView skip = (TextView) dialog.findViewById(R.id.tv_cancel);
        TextView done = (TextView) dialog.findViewById(R.id.tv_done);

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Runtime permission requests exist from API 23. Below that the permission is
                // granted at install, so the flag is stored straight away. On API 23+ with
                // permission already granted, it is stored here too.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (ContextCompat.checkSelfPermission(TrackingActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE_ASK_LOCATION);
                    } else {
                        ApplicationLoader.editSharedBoolen("locationPermissionNeeded", true);
                    }
                } else {
                    ApplicationLoader.editSharedBoolen("locationPermissionNeeded", true);
                }
            }
        });
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dialog.dismiss();
                    // Stores false so the popup returns on the next visit, then explains why the
                    // permission matters. Any exception here is swallowed.
                    ApplicationLoader.editSharedBoolen("locationPermissionNeeded", false);
                    UtilsMethod.popup(TrackingActivity.this, getString(R.string.errorWhenLocationPermissionNotGiven));
                } catch (Exception e) {
                }

            }
        });
        dialog.show();
    }
}
