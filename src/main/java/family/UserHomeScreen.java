/*
 * Shows one family member's detail screen: a map with that member's marker and the saved places,
 * and below it a sectioned list. The list holds a status row, an optional weekly report row and
 * the member's journeys grouped by day, loaded from the server one page at a time. GetUserInfo
 * fetches each page on a worker thread into journeyMap and journeysByDate, then rebuilds every
 * section of sectionAdapter on the main thread, and ContactsSection draws each kind of row. Live
 * positions arrive from TrackerService, which is bound in onResume and released in onStop, through
 * refreshOwn; it moves the current coordinates into the refresh pair and redraws the map, so the
 * marker slides from the old point to the new one. A scheduled tick every five seconds pulses a
 * circle around the marker while movingType is 2.
 */
package family;

import DataTypes.FetchJourneyDetail;
import DataTypes.FetchTravelDetail;

import Interfaces.CallbacksForUserHomeScreen;

import SectionViews.Section;
import SectionViews.SectionParameters;
import SectionViews.SectionedRecyclerViewAdapter;
import SectionViews.StatelessSection;

import adapters.FamilyAdapter;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.pelderen.familylocator.R;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import velveVik.ContactLoader;
import velveVik.ContactsLoaderDB;
import velveVik.Photo;

import database.DBHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.lang3.time.DateUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import services.TrackerService;

import utils.AppBarCollapseListener;
import utils.ApplicationLoader;
import utils.ConnectionDetector;
import utils.ConstantProvider;
import utils.TextDrawable;
import utils.UtilsFunctions;
import utils.UtilsMethod;

/**
 * Implements the service callback interface so TrackerService can push new positions and
 * location-setting changes, and OnMapReadyCallback so the map fragment can hand over its
 * GoogleMap. Both the first map delivery and every position update end in onMapReady, which
 * therefore has to redraw everything it puts on the map.
 */
public class UserHomeScreen extends AppCompatActivity implements CallbacksForUserHomeScreen, OnMapReadyCallback {

    /**
     * Static and insertion-ordered, so every instance shares it; onCreate and the refresh menu
     * item clear it. Keys are journey ids, and each page's travel points attach to the object
     * stored here, so the first object stored for an id is the one that collects points and event
     * counts.
     */
    public static Map<Long, FetchJourneyDetail> journeyMap = new LinkedHashMap<Long, FetchJourneyDetail>();
    /**
     * bindRequested records whether bindService succeeded, so onStop unbinds only a binding that
     * exists. bound becomes true only once onServiceConnected has delivered the service, and it
     * guards the callback removal in onStop.
     */
    private boolean bound = false;
    private boolean bindRequested = false;
    private TrackerService trackerService;
    private SharedPreferences preferences;
    /**
     * isFlag is set in onCreate when an offer is running or no subscription is stored.
     * locationPause comes from the intent, and when it is true onMapReady draws nothing.
     * journeyOff is read from the intent as well.
     */
    private boolean isFlag, locationPause, journeyOff;
    private RelativeLayout rl_turnOfLocation;
    private ProgressDialog pDialog;
    /**
     * name is the toolbar and marker title, which becomes the you string when the user views
     * themselves. address is the status row text and refreshOwn replaces it. colorCode is a hex
     * colour without the hash, used for letter avatars. viewTxt is the report row label with its
     * placeholder already filled in.
     */
    private String uid, name, address, colorCode, viewTxt, showingName;
    /**
     * The current pair holds the member's newest position. The refresh pair is where the marker is
     * first placed before it is animated to the current pair. refreshOwn copies current into
     * refresh before it stores a new fix, and onMapReady copies current back into refresh once the
     * animation has started.
     */
    private double latitudeCurrent, longitudeCurrent, latitudeRefresh, longitudeRefresh;
    /**
     * isExpand is true while the app bar is collapsed or between states; back and home then scroll
     * to the top instead of closing. isDistance is true while a GetDistance request runs, so
     * rebinding the status row does not start a second request.
     */
    private boolean isExpand, isDistance;
    /**
     * Epoch milliseconds of the member's last fix. A value of 0 means none is known, and the
     * status row then says no update was found. lastTimeValue holds the relative text shown for
     * it, such as 5 mins ago.
     */
    private long lastTime;
    private String lastTimeValue;
    private SectionedRecyclerViewAdapter sectionAdapter;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Builds the round, bold, upper-case letter avatars used on the map marker and in the status
     * row when no cached photo exists.
     */
    private TextDrawable.IBuilder mDrawableBuilder;
    /**
     * Paging cursor. A value of 0 fetches the first page; any other value is the id of the last
     * journey parsed, and it is sent as the id parameter of the next request.
     */
    private long journeyIdTemp = 0;
    /**
     * Becomes true once a page returns fewer than 10 journeys. It stops the scroll listener from
     * fetching more, and it replaces the trailing loading row with the end row, or with nothing
     * for subscribers.
     */
    private boolean dataComplete;
    /**
     * True while a GetUserInfo task runs. onPreExecute and the scroll listener set it, and
     * onPostExecute clears it, so scrolling and refresh do not start fetches that overlap.
     */
    private boolean isRunning = false;
    /**
     * Maps each day label to that day's journeys in the order they were first seen. Every
     * non-empty entry becomes one section with a header, and that section holds this same list
     * object.
     */
    Map<String, List<FetchJourneyDetail>> journeysByDate = new LinkedHashMap<>();
    /**
     * Motion state taken from the intent or from the latest refreshOwn, -1 when the intent lacks
     * it. The value 2 is shown as Moving in the status row and turns on the pulsing circle.
     */
    private int movingType = -1;

    private GoogleMap mMap;
    private Marker marker;
    private AppBarLayout appBarLayout;
    /**
     * At most one decimal place and no forced digits, so 12.34 formats as 12.3 and 750.0 as 750.
     */
    private DecimalFormat distanceFormat = new DecimalFormat("##.#");
    /**
     * Most recent GetUserInfo task; it is cancelled when back or home closes the screen.
     */
    private AsyncTask<String, Void, String> task;
    /**
     * Single-thread scheduler for the pulse tick started in onCreate; onDestroy shuts it down.
     */
    public ScheduledThreadPoolExecutor timer = new ScheduledThreadPoolExecutor(1);
    /**
     * Single worker that receives the pulse work on each tick; that work only posts to the UI
     * thread, where the map circle and the animator are touched.
     */
    private final ExecutorService pulseExecutor = Executors.newSingleThreadExecutor();
    private Toolbar toolbar;
    /**
     * Pulse animator, built once in onCreate. It grows circle's radius; the tick starts it while
     * the member is moving, and it is cancelled when motion stops or the marker starts sliding.
     */
    private ValueAnimator valueAnimator;
    /**
     * Pulse circle around the marker. It is created, hidden, when a marker animation ends while
     * the member is moving, and stays null until then.
     */
    private Circle circle;
    /**
     * Lets the first onMapReady jump the camera without animation; every later redraw animates the
     * camera to the new point.
     */
    private boolean isFirstTime = false;
    private DBHelper mydb;
    /**
     * Most recently built popup. Each popup's buttons dismiss through this field, so it must point
     * at the popup just shown.
     */
    private AlertDialog alertDialog1;
    /**
     * Scans the stored places of group gid and returns the id of the first place whose circular
     * zone contains the point. It returns 0 when no zone does or the group has none. The point is
     * inside when its distance is not greater than the radius, so a point exactly on the edge
     * matches. Example: a zone of radius 100 with the point 80 metres away returns that place's
     * id; at 120 metres the scan moves on to the next row.
     */
    public static int getPlaceId(double latitudeFirst, double longitudeFirst, String gid) {
        Context context = ApplicationLoader.getContext();
        DBHelper mydb = DBHelper.getInstance(context);
        Cursor cursor = mydb.getPlaces(gid);
        CircleOptions circleOptions = null;
        int placeId = 0;
        while (cursor.moveToNext()) {
            double latitude = cursor.getDouble(cursor.getColumnIndex("placeLatitude"));
            double longitude = cursor.getDouble(cursor.getColumnIndex("placeLongitude"));
            int placeZoneRadius = cursor.getInt(cursor.getColumnIndex("placeZoneRadius"));

            circleOptions = new CircleOptions().center(new com.google.android.gms.maps.model.LatLng(latitude, longitude)).radius(placeZoneRadius);

            float[] dis = new float[2];
            // Location.distanceBetween writes the distance in metres into dis[0] and the initial
            // bearing into dis[1]; only the distance is compared.
            Location.distanceBetween(latitudeFirst, longitudeFirst, circleOptions.getCenter().latitude, circleOptions.getCenter().longitude, dis);

            // inside the place zone
            if (!(dis[0] > circleOptions.getRadius())) {
                placeId = cursor.getInt(cursor.getColumnIndex("placeId"));
                break;
            }

        }
        // Reached both after the loop ends and after the break, so the cursor is closed whether or
        // not a place matched.
        cursor.close();

        return placeId;
    }
    private final int REQUEST_CODE_ASK_LOCATION = 1005;

    /**
     * Applies the same zone test as getPlaceId but returns the first matching place's name, or an
     * empty string when no zone contains the point. Callers treat empty as no match and fall back
     * to an address from elsewhere. GetUserInfo calls it on its worker thread and refreshOwn calls
     * it on the UI thread.
     */
    public static String getPlaceName(double latitudeFirst, double longitudeFirst, String gid) {
        Context context = ApplicationLoader.getContext();
        DBHelper mydb = DBHelper.getInstance(context);
        Cursor cursor = mydb.getPlaces(gid);
        CircleOptions circleOptions = null;
        String placeName = "";
        while (cursor.moveToNext()) {
            double latitude = cursor.getDouble(cursor.getColumnIndex("placeLatitude"));
            double longitude = cursor.getDouble(cursor.getColumnIndex("placeLongitude"));
            int placeZoneRadius = cursor.getInt(cursor.getColumnIndex("placeZoneRadius"));

            circleOptions = new CircleOptions().center(new com.google.android.gms.maps.model.LatLng(latitude, longitude)).radius(placeZoneRadius);
            float[] dis = new float[2];
            Location.distanceBetween(latitudeFirst, longitudeFirst, circleOptions.getCenter().latitude, circleOptions.getCenter().longitude, dis);
            // inside the place zone
            if (!(dis[0] > circleOptions.getRadius())) {
                placeName = cursor.getString(cursor.getColumnIndex("placeName"));

                break;
            }

        }
        cursor.close();
        return placeName;
    }

    /**
     * The stored flag becomes true only after the permission is granted, or directly on versions
     * that grant it at install. Until then every onCreate shows the explanation popup.
     */
    private void checkPermissionLocation() {
        boolean flag = preferences.getBoolean("locationPermissionNeeded", false);
        if (!flag) {
            showdialogPermissionPopup();
        }
    }

    /**
     * BIND_AUTO_CREATE starts the service if it is not running. The boolean result is kept so
     * onStop unbinds only a binding that was made, and the service object arrives later through
     * serviceConnection.
     */
    private void doBindService() {
        Intent intent = new Intent(this, TrackerService.class);
        bindRequested = bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Informational popup opened from the info icon on a drive row. Its OK button dismisses
     * through alertDialog1, which this method has just assigned. A null context shows nothing, and
     * any failure while building is printed and swallowed.
     */
    private void popupDriveDetailsUnavailable(Context mContext) {
        try {
            if (mContext == null) return;
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext, R.style.MyAppDialog);
            alertDialogBuilder.setTitle("Drive Details Unavailable");
            alertDialogBuilder.setMessage("When battery is low, drive detection is automatically paused, which may lead to less accurate trip details.");
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setPositiveButton(getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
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
     * loc picks the title: true means the location permission is off, false means the wrong
     * location mode. Change opens the system location source settings. The cancel listener is
     * empty because an AlertDialog button already closes its dialog after its listener runs.
     */
    private void popupLocationClosed(Context mContext, String msg, final boolean loc) {
        try {
            if (mContext == null) return;

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext, R.style.MyAppDialog);

            alertDialogBuilder.setTitle(loc ? getString(R.string.locationPermissionAreOff) : getString(R.string.wrongLocationMode));
            alertDialogBuilder.setMessage(msg);
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setPositiveButton(getString(R.string.change),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            alertDialog1.dismiss();
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(intent);
                        }
                    });

            alertDialogBuilder.setNegativeButton(getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

            alertDialog1 = alertDialogBuilder.create();
            alertDialog1.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shown after a failed page fetch. Retry starts a new GetUserInfo without resetting
     * journeyIdTemp, journeyMap or journeysByDate, so it asks for the same page again and merges
     * into what is already shown. When offline, retry shows the no-internet popup instead.
     */
    private void popupRequestFailed(Context mContext, String msg) {
        try {
            if (mContext == null) return;

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext, R.style.MyAppDialog);
            alertDialogBuilder.setTitle(getString(com.lid.lib.R.string.app_name));
            alertDialogBuilder.setMessage(msg);
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setPositiveButton(getString(R.string.retry),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            alertDialog1.dismiss();

                            if (ConnectionDetector.isOnline()) {
                                String token = preferences.getString("uid", "");
                                if (token != null && !token.isEmpty()) {
                                    task = new GetUserInfo(uid)
                                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                }
                            } else {
                                UtilsFunctions.popup(UserHomeScreen.this,getResources().getString(R.string.no_internet));
                            }
                        }
                    });

            alertDialogBuilder.setNegativeButton(getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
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
     * Slides marker from its present position to location over 2000 ms at constant speed and keeps
     * its rotation. While the member is moving, the start listener hides the pulse circle and
     * stops its animator. The end listener then adds a fresh hidden circle of radius 50 at the new
     * position for the next tick to reveal. A null marker does nothing.
     */
    public void animateMarkerNew(Location location, final Marker marker, GoogleMap mMap) {

        if (marker != null) {
            final LatLng startPosition = marker.getPosition();
            final LatLng endPosition = new LatLng(location.getLatitude(), location.getLongitude());

            final float startRotation = marker.getRotation();
            final LatLngInterpolatorNew interpolator = new LatLngInterpolatorNew.LinearFixed();

            ValueAnimator positionAnimator = ValueAnimator.ofFloat(0, 1);
            positionAnimator.setDuration(2000);
            positionAnimator.setInterpolator(new LinearInterpolator());
            positionAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    try {
                        // Example: halfway through the 2000 ms, v is 0.5 and the marker sits at
                        // the midpoint LinearFixed computes between the start and end positions.
                        float v = animation.getAnimatedFraction();
                        LatLng newPosition = interpolator.interpolate(v, startPosition, endPosition);
                        marker.setPosition(newPosition);
                        marker.setRotation(startRotation);
                    } catch (Exception ex) {

                    }
                }
            });
            positionAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (movingType == 2) {
                        circle = null;
                        circle = UserHomeScreen.this.mMap.addCircle(new CircleOptions()
                                .center(marker.getPosition())
                                .radius(50)
                                .fillColor(0x5500FF00)
                                .strokeWidth(0f));
                        circle.setVisible(false);
                    }
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    if (movingType == 2) {
                        if (circle != null) {
                            circle.setVisible(false);
                            valueAnimator.cancel();
                        }
                    }
                }
            });
            positionAnimator.start();

        }

    }

    /**
     * Turns an epoch-millisecond timestamp into text such as 2 days ago, 1 hr ago, 5 mins ago or
     * 30 secs ago, using only the largest unit above zero. Both instants are formatted and
     * reparsed with seconds precision, so the difference is in whole seconds. It returns null when
     * the timestamp is not at least one second in the past, or when parsing fails, and callers
     * then show their own text.
     */
    public String getlongtoago(long uid) {

        String longtoago = null;
        DateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy HH:MM:SS");
        Date date = new Date(uid);
        simpleDateFormat.format(date);

        Date futureDate = null, currentDate = null;

        DateFormat fromFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        String strFutureDate = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(date);

        String strCurrentDate = fromFormat.format(Calendar.getInstance().getTime());
        try {
            futureDate = fromFormat.parse(strFutureDate);
            currentDate = fromFormat.parse(strCurrentDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }


        if (currentDate != null) {
            // Example: a difference of 3,900,000 ms gives 3900 seconds, 5 minutes, 1 hour and 0
            // days, so the result is 1 hr ago. Minutes and hours are taken modulo the next larger
            // unit, and only the largest nonzero one is printed.
            long diff = currentDate.getTime() - futureDate.getTime();

            long seconds = diff / 1000;
            long minutes = (diff / (60 * 1000)) % 60;
            long hours = (diff / (60 * 60 * 1000)) % 24;
            long days = diff / (24 * 60 * 60 * 1000);


            if (days > 0) {
                if (days == 1) {
                    longtoago = days + " day ago ";
                } else {
                    longtoago = days + " days ago ";
                }
            } else if (hours > 0) {
                if (hours == 1) {
                    longtoago = hours + " hr ago";
                } else {
                    longtoago = hours + " hrs ago";
                }
            } else if (minutes > 0) {
                if (minutes == 1) {
                    longtoago = minutes + " min ago";
                } else {
                    longtoago = minutes + " mins ago";
                }
            } else if (seconds > 0) {
                longtoago = seconds + " secs ago";
            }
        }
        return longtoago;

    }

    /**
     * When the app bar is not fully expanded, the first back press expands it and scrolls the list
     * to the top instead of leaving. Otherwise interTime is refreshed only if at least 45 seconds
     * have passed since its stored value, the running fetch is cancelled and the activity
     * finishes.
     */
    @Override
    public void onBackPressed() {
        if (isExpand) {
            appBarLayout.setExpanded(true, true);
            LinearLayoutManager layoutManager
                    = ((LinearLayoutManager) mRecyclerView.getLayoutManager());
            layoutManager.scrollToPosition(0);
        } else {
            long timeDiff = System.currentTimeMillis() - preferences.getLong("interTime", 0);
            if (timeDiff >= 45 * 1000) {
                ApplicationLoader.editSharedLong("interTime", System.currentTimeMillis());
            }
            if (task != null)
                task.cancel(true);
            finish();
        }
    }

    /**
     * Registers this activity with TrackerService once bound, so the service can call refreshOwn
     * and refreshLocationOff. onStop removes that registration before dropping the reference.
     * onServiceDisconnected only clears local state, because the system calls it when the
     * connection to the service is lost.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {

            try {
                // The cast requires the binder to be TrackerService's LocalBinder, which holds
                // only for a service in the same process.
                trackerService = ((TrackerService.LocalBinder) binder).getService();
                bound = true;
                trackerService.setCallbacksForUserHomeScreen(UserHomeScreen.this);

            } catch (RemoteException e) {

                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            trackerService = null;
            bound = false;
        }
    };

    /**
     * Reads the member's data from the intent, sets up the map, the pulse tick and the list, and
     * starts the first page fetch. The list begins with placeholder sections so something is
     * visible before the network answers. These are the status row, the report row when the
     * member's stored value is 1, and a loading row.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_user_home_screen);

        // Mode 0 is the private mode. Every preference key on this screen is read from this one
        // file: own uid, appId, group id, subscription and offer flags, own position and the
        // permission flag.
        preferences = ApplicationLoader.applicationContext.getSharedPreferences("TrackerConfiq", 0);

        toolbar = (Toolbar) findViewById(com.facebook.accountkit.R.id.toolbar);
        mydb = DBHelper.getInstance(this);

        // journeyMap is static, so journeys left over from a screen for another member are dropped
        // before this member's pages arrive.
        journeyMap.clear();
        isFirstTime = true;
        mDrawableBuilder = TextDrawable.builder().beginConfig()
                .fontSize(ConstantProvider.circleFontSize)
                .bold()
                .toUpperCase()
                .endConfig()
                .round();

        // The update listener reads only the animated fraction, so over 3000 ms the circle radius
        // grows from 0 to 100 and eases in and out. Example: at fraction 0.5 the radius is 50.
        valueAnimator = new ValueAnimator();
        valueAnimator.setRepeatCount(0);
        valueAnimator.setIntValues(0, 10000000);
        valueAnimator.setDuration(3000);
        valueAnimator.setEvaluator(new IntEvaluator());
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float animatedFraction = valueAnimator.getAnimatedFraction();
                if (circle != null) {
                    circle.setRadius(animatedFraction * 100);
                }
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // When one pulse ends, the circle is hidden until the next tick shows it and
                // starts the animator again.
                if (circle != null) {
                    circle.setVisible(false);
                    valueAnimator.cancel();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // Set the ActionBar
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

       // The contact caches are reloaded from the database when their sizes differ from the stored
       // row counts, so the avatars and names used below match the database.
       if (mydb.getUserDetailsCount() != ContactsLoaderDB.userDetailsMap.size()||mydb.getUserPhoneCount() != ContactsLoaderDB.phoneMap.size()) {
            ContactLoader.loadFrmDB(this);
            ContactLoader.loadUserDataMap();

        }

        // The shared lookup maps are refilled when any one of them is empty.
        if (ConstantProvider.addressMap.isEmpty() || ConstantProvider.bussinessMap.isEmpty()||ConstantProvider.arrBuss.isEmpty() ||ConstantProvider.categoryMap.isEmpty() ||ConstantProvider.subCategoryMap.isEmpty()) {

            ContactLoader.callDataForList();
        }
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        // isExpand is false only in the fully expanded state. Both the collapsed and the
        // in-between states count as not expanded for back and home.
        appBarLayout.addOnOffsetChangedListener(new AppBarCollapseListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
                if (state == State.EXPANDED) {
                    isExpand = false;
                } else if (state == State.COLLAPSED || state == State.IDLE) {
                    isExpand = true;
                }
            }
        });

        // Replaces the app bar behaviour with one whose drag callback always refuses, so touching
        // the bar itself cannot drag it open or shut.
        if (appBarLayout.getLayoutParams() != null) {
            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();

            AppBarLayout.Behavior behavior = new AppBarLayout.Behavior();
            behavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
                @Override
                public boolean canDrag(@NonNull AppBarLayout appBarLayout) {
                    return false;
                }
            });
            layoutParams.setBehavior(behavior);
        }
        rl_turnOfLocation = (RelativeLayout) findViewById(R.id.rl_turnOfLocation);

        Intent intent = getIntent();
        locationPause = intent.getBooleanExtra("locationPause", false);
        uid = intent.getStringExtra("uid");
        viewTxt = getString(R.string.viewWeeklyDriverReport);
        // lastTime defaults to 0 when the extra is missing, and the status row reads that as no
        // known update.
        lastTime = intent.getLongExtra("lastTime", 0);
        lastTimeValue = UtilsFunctions.getlongtoago(lastTime);
        journeyOff = intent.getBooleanExtra("journeyOff", false);
        // The intent must carry a uid extra, because compareTo is called on it directly. When the
        // user views themselves, every #userName# becomes Your and the title becomes the you
        // string. For another member, every #userName# becomes that member's name with 's
        // appended, so a name X gives X's.
        if (uid.compareTo(preferences.getString("uid", "")) == 0) {
            viewTxt = viewTxt.replaceAll("#userName#", "Your");
            name = getString(R.string.you);
        } else {
            name = intent.getStringExtra("name");
            viewTxt = viewTxt.replace("#userName#", name + "'s");
        }
        // showingName keeps the intent's name even when name has been replaced by the you string;
        // the end row uses it.
        showingName = intent.getStringExtra("name");
        address = intent.getStringExtra("address");
        colorCode = intent.getStringExtra("colorcode");
        // Zero means no position was passed. onMapReady and the status row treat a zero latitude
        // or longitude as unknown.
        latitudeCurrent = intent.getDoubleExtra("latitude", 0);
        longitudeCurrent = intent.getDoubleExtra("longitude", 0);
        movingType = intent.getIntExtra("movingType", -1);
        // Because refresh starts equal to current, the first onMapReady animates the marker over
        // zero distance.
        latitudeRefresh = latitudeCurrent;
        longitudeRefresh = longitudeCurrent;

        // The stored value for this member; 1 adds the weekly report row before any journeys load.
        int online = mydb.getMemberByUid(uid);
        toolbar.setTitle(name);
        toolbar.setNavigationIcon(R.drawable.back_btn);
        setSupportActionBar(toolbar);

        checkPermissionLocation();

        // Every 5 seconds, starting at once, the tick hands its work to pulseExecutor, which posts
        // to the UI thread. While movingType is 2, an existing circle is shown and its pulse
        // restarted; otherwise it is hidden and the pulse cancelled. scheduleWithFixedDelay waits
        // 5 seconds after each tick returns, and a tick only submits work, so ticks stay about 5
        // seconds apart.
        if (timer != null) {
            timer.scheduleWithFixedDelay(new Runnable() {
                private Future<?> lastEx;
                private final ExecutorService ex = pulseExecutor;

                @Override
                public void run() {
                    if (lastEx == null || lastEx.isDone()) {
                        ex.submit(uiUpdate);
                    }
                }

                Runnable uiUpdate = new Runnable() {
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (movingType == 2) {
                                    if (circle != null) {
                                        circle.setVisible(true);
                                        valueAnimator.start();
                                    }
                                } else {
                                    if (circle != null) {
                                        circle.setVisible(false);
                                        valueAnimator.cancel();
                                    }
                                }
                            }
                        });
                    }
                };
            }, 0, 5, TimeUnit.SECONDS);
        }


        // isFlag becomes true when an offer is running or the user has no stored subscription.
        if (preferences.getBoolean("runningOffer", false) || !preferences.getBoolean("isSubscribe", false)) {
            isFlag = true;
        }


        // onResume and refreshLocationOff keep the banner visible only while location services are
        // off. Tapping it explains the problem and offers the settings screen.
        rl_turnOfLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupLocationClosed(UserHomeScreen.this, getString(R.string.lookesLikeLocationMsg), true);
            }
        });

        // The map fragment is asked for its map only when UtilsMethod.getGoogleServices returns 0.
        // onMapReady then arrives on the main thread once the map exists.
        if (UtilsMethod.getGoogleServices(this) == 0) {
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map);
            mapFragment.getMapAsync(this);

            try {
                MapsInitializer.initialize(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Each placeholder section holds one item and has its header turned off. That makes
        // adapter position N fall in the Nth section, which the getSectionForPosition calls here
        // depend on.
        sectionAdapter = new SectionedRecyclerViewAdapter();
        mLinearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.setAdapter(sectionAdapter);
        sectionAdapter.removeAllSections();
        FetchJourneyDetail fetchJourneyDetail = new FetchJourneyDetail(0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                null, true, false, false, 0, false, false, 0);
        List<FetchJourneyDetail> journeyList = new ArrayList<>();
        journeyList.add(fetchJourneyDetail);
        sectionAdapter.addSection(new ContactsSection("Own", journeyList, UserHomeScreen.this));
        sectionAdapter.getSectionForPosition(0).setHasHeader(false);

        // journeyDataIndex is 1 when the report row exists, so the loading section sits at
        // position 1 or 2.
        int journeyDataIndex = 0;
        if (online == 1) {
            journeyDataIndex = 1;
            FetchJourneyDetail fetchJourneyDetail1 = new FetchJourneyDetail(0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                    null, false, true, false, 0, false, false, 0);
            List<FetchJourneyDetail> journeyList1 = new ArrayList<>();
            journeyList1.add(fetchJourneyDetail1);
            sectionAdapter.addSection(new ContactsSection("Driving", journeyList1, UserHomeScreen.this));
            sectionAdapter.getSectionForPosition(1).setHasHeader(false);
        }
        FetchJourneyDetail fetchJourneyDetail2 = new FetchJourneyDetail(0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                null, false, false, false, 0, false, true, 0);
        List<FetchJourneyDetail> journeyList2 = new ArrayList<>();
        journeyList2.add(fetchJourneyDetail2);
        sectionAdapter.addSection(new ContactsSection("Loading", journeyList2, UserHomeScreen.this));
        sectionAdapter.getSectionForPosition(journeyDataIndex + 1).setHasHeader(false);
        if (sectionAdapter != null) {
            sectionAdapter.notifyDataSetChanged();
        }
        // The first page is fetched only when the device is online and an own uid is stored;
        // otherwise the no-internet popup appears and the loading row stays.
        if (ConnectionDetector.isOnline()) {
            String token = preferences.getString("uid", "");
            if (token != null && !token.isEmpty()) {
                    task = new GetUserInfo(uid)
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            }
        } else {
            UtilsFunctions.popup(this,getResources().getString(R.string.no_internet));
        }

        // Loads more as the list scrolls. When the last item is on screen, the next page is
        // fetched unless every page is already in or a fetch is running. Example: with 12 items,
        // the first visible at 8 and 4 on screen, 8 + 4 reaches 12 and a fetch starts. When
        // offline, each such scroll event shows the no-internet popup.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager mLinearLayoutManager;

                mLinearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int visibleItemCount = mLinearLayoutManager.getChildCount();
                int totalItemCount = mLinearLayoutManager.getItemCount();
                int pastVisiblesItems = mLinearLayoutManager.findFirstVisibleItemPosition();
                if (pastVisiblesItems + visibleItemCount >= totalItemCount) {
                    if (ConnectionDetector.isOnline()) {
                        String token = preferences.getString("uid", "");
                        if (token != null && !token.isEmpty() && !dataComplete && !isRunning) {
                            isRunning = true;
                                task = new GetUserInfo(uid)
                                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    } else {
                        UtilsFunctions.popup(UserHomeScreen.this, getResources().getString(R.string.no_internet));
                    }
                }
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.user_info, menu);
        return true;
    }

    /**
     * shutdownNow stops the pulse tick and its worker, so no further pulse work is scheduled once
     * the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.shutdownNow();
        }
        pulseExecutor.shutdownNow();
    }


    /**
     * Draws the member on the map. refreshOwn also calls it after mMap.clear(), so it rebuilds
     * everything it adds each time: the camera position, the saved place icons, the marker and the
     * info window listener. The marker is placed at the refresh pair and, when the current pair is
     * nonzero, animated to it; then the refresh pair catches up. Nothing is drawn while
     * locationPause is true.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        if (googleMap == null) {
            return;
        }
        mMap = googleMap;
        if (!locationPause) {

            com.google.android.gms.maps.model.LatLng googleLocation = new com.google.android.gms.maps.model.LatLng(latitudeRefresh, longitudeRefresh);
            if (googleLocation != null) {
                if (isFirstTime) {
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(googleLocation, 16));
                    isFirstTime = false;
                } else {
                    CameraUpdate center = CameraUpdateFactory.newLatLngZoom(googleLocation, 16);
                    mMap.animateCamera(center);
                }
                // The saved place icons are drawn again on every call because refreshOwn clears
                // the map before calling here.
                FamilyHomeScreen.showPlaceIcon(preferences, mydb, mMap);

                // The marker icon is a layout rendered to a bitmap. It shows the member's avatar
                // when the contact cache holds one, otherwise a round letter drawable in
                // colorCode, which receives a default when missing. Only one of the two image
                // views is left visible.
                View v = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_marker_layout, null);
                CircleImageView imageView = (CircleImageView) v.findViewById(R.id.num_txt);
                ImageView num_text = (ImageView) v.findViewById(R.id.num_text);
                if (uid != null && !uid.isEmpty()) {
                    if (ContactsLoaderDB.imageMap.containsKey(uid)) {
                        Photo photo = ContactsLoaderDB.imageMap.get(uid);
                        if (photo.getAvatarBitMap() != null) {
                            imageView.setImageBitmap(photo.getAvatarBitMap());
                            num_text.setVisibility(View.GONE);
                            imageView.setVisibility(View.VISIBLE);
                        } else {
                            String letter = UtilsMethod.getSplitStringForImage(name);
                            if (colorCode == null || colorCode.isEmpty()) {
                                colorCode = "5fbed5";
                            }
                            num_text.setImageDrawable(mDrawableBuilder.build(letter, Color.parseColor("#" + colorCode)));
                            num_text.setVisibility(View.VISIBLE);
                            imageView.setVisibility(View.GONE);
                        }
                    } else {
                        String letter = UtilsMethod.getSplitStringForImage(name);
                        if (colorCode == null || colorCode.isEmpty()) {
                            colorCode = "5fbed5";
                        }
                        num_text.setImageDrawable(mDrawableBuilder.build(letter, Color.parseColor("#" + colorCode)));
                        num_text.setVisibility(View.VISIBLE);
                        imageView.setVisibility(View.GONE);
                    }
                } else {
                    String letter = UtilsMethod.getSplitStringForImage(name);
                    if (colorCode == null || colorCode.isEmpty()) {
                        colorCode = "5fbed5";
                    }
                    num_text.setImageDrawable(mDrawableBuilder.build(letter, Color.parseColor("#" + colorCode)));
                    num_text.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.GONE);
                }

                // A null bitmap skips the marker entirely, and with it the slide animation.
                Bitmap bitmap = UtilsFunctions.createDrawableFromView(this, v);

                if (bitmap != null) {
                    Marker marker = mMap.addMarker(new MarkerOptions().position(new com.google.android.gms.maps.model.LatLng(latitudeRefresh, longitudeRefresh)).title(name).draggable(true)
                            .icon(BitmapDescriptorFactory.fromBitmap(bitmap)));

                    // Example: with refresh at the previous fix and current at the new one, the
                    // marker slides between them. Afterwards refresh equals current, so a redraw
                    // without a new fix animates over zero distance.
                    if (latitudeCurrent != 0 && longitudeCurrent != 0) {
                        Location location = new Location(LocationManager.GPS_PROVIDER);
                        location.setLatitude(latitudeCurrent);
                        location.setLongitude(longitudeCurrent);
                        animateMarkerNew(location, marker, mMap);
                        latitudeRefresh = latitudeCurrent;
                        longitudeRefresh = longitudeCurrent;
                    }
                }
                if (mMap != null) {
                    // A marker whose tag is a nonzero place id opens the place editor for that
                    // place in the user's group, prefilled from the stored row. Tags must be
                    // Integer values because they are cast to int. Markers without a tag, with id
                    // 0, or with no matching row do nothing.
                    mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                        @Override
                        public void onInfoWindowClick(Marker marker) {
                            if (marker != null && marker.getTag() != null) {
                                int placeId = (int) marker.getTag();
                                if (placeId != 0) {
                                    Cursor cursor = mydb.getPlacesWithGidAndPlaceId(preferences.getString("groupGid", ""), placeId);
                                    if (cursor.getCount() > 0) {
                                        cursor.moveToFirst();
                                        String placeName = cursor.getString(cursor.getColumnIndex("placeName"));
                                        double latitude = cursor.getDouble(cursor.getColumnIndex("placeLatitude"));
                                        double longitude = cursor.getDouble(cursor.getColumnIndex("placeLongitude"));
                                        Intent intent1 = new Intent(UserHomeScreen.this, AddPlaceMapActivity.class);
                                        intent1.putExtra("gid", preferences.getString("groupGid", ""));
                                        intent1.putExtra("type", placeName);
                                        intent1.putExtra("latitude", latitude);
                                        intent1.putExtra("longitude", longitude);
                                        intent1.putExtra("placeId", placeId);
                                        intent1.putExtra("edit", true);
                                        startActivity(intent1);
                                    }
                                    cursor.close();
                                }
                            }
                        }
                    });
                }
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }
        }
    }

    /**
     * Fetches one page of the member's journeys and travel points over HTTP on the thread pool,
     * merges them into journeyMap and journeysByDate, and rebuilds the list on the main thread. A
     * 401 status opens the login screen. Any other failure shows a toast and the retry popup.
     * isRunning is held from onPreExecute to onPostExecute.
     */
    private class GetUserInfo extends AsyncTask<String, Void, String> {

        /**
         * The member whose journeys are requested; it goes into the query string and into the
         * database update of the member's stored flag.
         */
        final String userId;

        public GetUserInfo(String userId) {
            this.userId = userId;
        }

        /**
         * Runs on the worker thread, so every UI change goes through runOnUiThread. The request
         * carries the stored own uid and appId as headers and allows two minutes each for connect,
         * write and read. It always returns null, and the result is used only to clear isRunning.
         */
        protected String fetchJourneys(String... params) {
            String fetchUrl;
            // Example: after a page whose last journey id was 57, the next URL ends with the
            // member's uid followed by &id=57.
            if (journeyIdTemp != 0) {
                fetchUrl = ApplicationLoader.getLink() + "journey/all/detail?uid=" + userId + "&id=" + journeyIdTemp;
            } else {
                fetchUrl = ApplicationLoader.getLink() + "journey/all/detail?uid=" + userId;
            }
            OkHttpClient.Builder b = new OkHttpClient.Builder().connectTimeout(2, TimeUnit.MINUTES);

            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(2, TimeUnit.MINUTES)
                    .writeTimeout(2, TimeUnit.MINUTES)
                    .readTimeout(2, TimeUnit.MINUTES)
                    .build();
            Request request = new Request.Builder()
                    .url(fetchUrl)
                    .addHeader("uid", preferences.getString("uid", ""))
                    .addHeader("appId", preferences.getString("appId", ""))
                    .get()
                    .build();

            Response responses = null;

            try {
                responses = client.newCall(request).execute();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // An IOException leaves responses null, which falls through to the failure branch
            // below.
            if (responses != null && responses.code() == 200) {
                try {
                    // body().string() reads the whole body into memory. Malformed JSON or a
                    // missing journeys array throws into the catch below and leaves the current
                    // sections in place.
                    String jsonData = responses.body().string();
                    JSONObject jObject = new JSONObject(jsonData);
                    JSONArray aArray = jObject.getJSONArray("journeys");
                    // A short page marks the end. With 7 journeys returned, dataComplete becomes
                    // true and no loading row follows. A page of exactly 10 still allows one more
                    // request, which may return nothing.
                    if (aArray.length() < 10) {
                        dataComplete = true;
                    }
                    String gid = preferences.getString("groupGid", "");
                    for (int i = 0; i < aArray.length(); i++) {
                        JSONObject o = aArray.getJSONObject(i);
                        long id = o.getLong("id");
                        // After the loop this holds the last journey's id, which becomes the
                        // cursor for the next page; an empty page leaves it unchanged.
                        journeyIdTemp = id;
                        double latitudeStart = o.getDouble("latitudeStart");
                        double longitudeStart = o.getDouble("longitudeStart");
                        double latitudeEnd = o.getDouble("latitudeEnd");
                        double longitudeEnd = o.getDouble("longitudeEnd");
                        long timeStart = o.getLong("timeStart");
                        // getDateStatus turns the start time into the day label that groups
                        // journeys into sections. Journeys with the same label share a section, in
                        // arrival order.
                        String timeStartName = UtilsMethod.getDateStatus(timeStart);
                        long timeEnd = o.getLong("timeEnd");
                        int maxSpeed = o.getInt("maxSpeed");
                        int avgSpeed = o.getInt("avgSpeed");
                        int travelType = o.getInt("travelType");
                        // distance uses optDouble, so a missing value becomes NaN and the page
                        // still loads. The other journey fields are read with getters that throw,
                        // so a missing one fails the whole page.
                        double distance = o.optDouble("distance");
                        ArrayList<FetchTravelDetail> mTravelList = new ArrayList<>();
                        FetchJourneyDetail fetchJourneyDetail = new FetchJourneyDetail(id, latitudeStart, longitudeStart, latitudeEnd,
                                longitudeEnd, timeStart, timeEnd, maxSpeed, avgSpeed, travelType, mTravelList,
                                false, false, false, distance, false, false, 0);
                        // A journey id already in journeyMap keeps its stored object, and the
                        // travel points below attach to that stored object.
                        if (!journeyMap.containsKey(id)) {
                            journeyMap.put(id, fetchJourneyDetail);
                        }
                        if (!journeysByDate.containsKey(timeStartName)) {
                            List<FetchJourneyDetail> avengersList = new ArrayList<>();
                            avengersList.add(fetchJourneyDetail);
                            journeysByDate.put(timeStartName, avengersList);
                        } else {
                            journeysByDate.get(timeStartName).add(fetchJourneyDetail);
                        }
                    }
                    // The member's stored flag is set to 1 when this response carries travel
                    // points and to 0 when it carries none.
                    JSONArray aArrayTravel = jObject.optJSONArray("travelData");
                    if(aArrayTravel.length() == 0) {
                        mydb.updateJMemberJourneyData(userId, 0);
                    } else {
                        mydb.updateJMemberJourneyData(userId, 1);
                    }
                    for (int i1 = 0; i1 < aArrayTravel.length(); i1++) {
                        JSONObject oA = aArrayTravel.getJSONObject(i1);
                        int travelId = oA.optInt("travelId");
                        long journeyId = oA.optLong("journeyId");
                        double latitude = oA.optDouble("latitude");
                        double longitude = oA.optDouble("longitude");
                        // A saved place that contains the point supplies its name. The server's
                        // locationName is used only when no place matches and that field is not
                        // JSON null.
                        String locationName = getPlaceName(latitude, longitude, gid);
                        if (locationName == null || locationName.isEmpty()) {
                            if (!oA.isNull("locationName")) {
                                locationName = oA.optString("locationName");
                            }
                        }
                        // This local uid belongs to the travel point as sent by the server, and
                        // inside the loop it hides the activity's uid field.
                        String uid = oA.optString("uid");
                        boolean hardBreaking = oA.optBoolean("hardBreaking");
                        boolean rapidAccelerate = oA.optBoolean("rapidAccelerate");
                        boolean highSpeed = oA.optBoolean("highSpeed");
                        int speed = oA.optInt("speed");
                        boolean phoneUsed = oA.optBoolean("phoneUsed");
                        long time = oA.optLong("time");
                        int travelType = oA.optInt("travelType");
                        long stopTime = oA.optLong("stopTime");
                        double distance = oA.optDouble("distance");
                        FetchTravelDetail fetchTravelDetail = new FetchTravelDetail(locationName, travelId, uid, latitude, longitude,
                                hardBreaking, rapidAccelerate, speed, phoneUsed, time, travelType, stopTime, highSpeed, distance);
                        // Points whose journey is not in journeyMap are dropped. Each point with
                        // any of the four event flags adds one to its journey's event count, so a
                        // point with both hard braking and high speed counts once.
                        if (journeyMap.containsKey(journeyId)) {
                            FetchJourneyDetail fetchJourneyDetail1 = journeyMap.get(journeyId);
                            if (hardBreaking || rapidAccelerate || phoneUsed || highSpeed) {
                                fetchJourneyDetail1.setTotalEvent(fetchJourneyDetail1.getTotalEvent() + 1);
                            }
                            fetchJourneyDetail1.getmTravelList().add(fetchTravelDetail);
                        }
                    }
                    // Rebuilt on the main thread, so the list never lays out half-rebuilt sections.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                                // After each page every section is rebuilt from scratch, in this
                                // order: the Own row, the report row when any journeys exist, one
                                // section with a header per non-empty day, then a loading row
                                // while more pages remain, or the end row when complete and
                                // unsubscribed.
                                sectionAdapter.removeAllSections();
                                FetchJourneyDetail fetchJourneyDetail = new FetchJourneyDetail(0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                                        null, true, false, false, 0, false, false, 0);
                                List<FetchJourneyDetail> journeyList1 = new ArrayList<>();
                                journeyList1.add(fetchJourneyDetail);
                                sectionAdapter.addSection(new ContactsSection("Own", journeyList1, UserHomeScreen.this));
                                sectionAdapter.getSectionForPosition(0).setHasHeader(false);

                                if(journeysByDate.size()>0) {
                                    FetchJourneyDetail fetchJourneyDetail1 = new FetchJourneyDetail(0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                                            null, false, true, false, 0, false, false, 0);
                                    List<FetchJourneyDetail> journeyList2 = new ArrayList<>();
                                    journeyList2.add(fetchJourneyDetail1);
                                    sectionAdapter.addSection(new ContactsSection("Driving", journeyList2, UserHomeScreen.this));
                                    sectionAdapter.getSectionForPosition(1).setHasHeader(false);
                                }


                                for (Map.Entry<String, List<FetchJourneyDetail>> entry : journeysByDate.entrySet()) {
                                    List<FetchJourneyDetail> journeyDetails = entry.getValue();
                                    if (journeyDetails.size() > 0) {
                                        sectionAdapter.addSection(new ContactsSection(entry.getKey(), journeyDetails, UserHomeScreen.this));
                                    }
                                }
                                if (dataComplete) {
                                    if (!preferences.getBoolean("isSubscribe", false)) {
                                        FetchJourneyDetail fetchJourneyDetail1 = new FetchJourneyDetail(0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                                                null, false, false, true, 0, false, false, 0);
                                        List<FetchJourneyDetail> journeyList2 = new ArrayList<>();
                                        journeyList2.add(fetchJourneyDetail1);
                                        sectionAdapter.addSection(new ContactsSection("Driving", journeyList2, UserHomeScreen.this));
                                        // getItemCount() - 1 is the last adapter position, which
                                        // belongs to the section just added, so that section is
                                        // the one whose header is turned off.
                                        Section section = sectionAdapter.getSectionForPosition(sectionAdapter.getItemCount() - 1);
                                        section.setHasHeader(false);
                                    }
                                } else {
                                    FetchJourneyDetail fetchJourneyDetail1 = new FetchJourneyDetail(0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                                            null, false, false, false, 0, false, true, 0);
                                    List<FetchJourneyDetail> journeyList2 = new ArrayList<>();
                                    journeyList2.add(fetchJourneyDetail1);
                                    sectionAdapter.addSection(new ContactsSection("Loading", journeyList2, UserHomeScreen.this));
                                    Section section = sectionAdapter.getSectionForPosition(sectionAdapter.getItemCount() - 1);
                                    section.setHasHeader(false);
                                }
                            mRecyclerView.setVisibility(View.VISIBLE);
                            if (sectionAdapter != null) {
                                sectionAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                } catch (Exception ex) {
                    // Parse and database failures are reported and printed. The list keeps its
                    // previous sections, and onPostExecute still clears isRunning.
                    ApplicationLoader.trackException(ex);
                    ex.printStackTrace();
                }
            } else if (responses != null && responses.code() == 401) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UtilsMethod.goLoginScreen(UserHomeScreen.this);
                    }
                });

            } else {
                // Any status other than 200 or 401, or no response at all, shows a toast and the
                // retry popup.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(UserHomeScreen.this, getString(R.string.requestFailedPleaseTryAgain), Toast.LENGTH_SHORT).show();
                        popupRequestFailed(UserHomeScreen.this, getString(R.string.requestFailedPleaseTryAgain));
                    }
                });

            }
            // Closed on every path to release the connection; on success body().string() has
            // already read it fully.
            if (responses != null) {
                responses.close();
            }
            return null;
        }

        /**
         * Clears isRunning so the scroll listener and refresh can start the next fetch. It runs on
         * the main thread through onPostExecute.
         */
        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected void finishFetch(String message) {
            isRunning = false;
        }

        @Override
        protected String doInBackground(String... params) {
            return fetchJourneys(params);
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        @Override
        protected void onPostExecute(String message) {
            finishFetch(message);
        }

        /**
         * Runs on the thread that called executeOnExecutor before the background work begins, so
         * isRunning is already true when the call returns.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isRunning = true;

        }
    }



    /**
     * checkIn shows check-ins for the viewed member, or for the user when viewing themselves. Home
     * behaves exactly like back and consumes the event, and other items go to the default
     * handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.checkIn) {
            Intent intent2 = new Intent(this, ShowCheckInActivity.class);
            String uidTemp = preferences.getString("uid", "");
            if (uid != null && uid.compareTo(preferences.getString("uid", "")) != 0) {
                uidTemp = uid;
            }
            intent2.putExtra("uid", uidTemp);
            intent2.putExtra("name", name);
            startActivity(intent2);
        } else if (id == R.id.refresh) {
            if (ConnectionDetector.isOnline()) {
                String token = preferences.getString("uid", "");
                // A refresh is refused while a page is loading, so the reset below cannot mix with
                // a response still in flight.
                if (token != null && !token.isEmpty() && !isRunning) {
                    // Clearing the cursor, the completion flag and both maps makes the next
                    // response rebuild the list from the first page. The old sections stay on
                    // screen until it arrives.
                    journeyIdTemp = 0;
                    dataComplete = false;
                    journeyMap.clear();
                    journeysByDate.clear();

                    task = new GetUserInfo(uid).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                }
            } else {
                UtilsFunctions.popup(this,getResources().getString(R.string.no_internet));
            }
        } else if (id == android.R.id.home) {
            if (isExpand) {
                appBarLayout.setExpanded(true, true);
                LinearLayoutManager layoutManager
                        = ((LinearLayoutManager) mRecyclerView.getLayoutManager());
                layoutManager.scrollToPosition(0);
            } else {
                long timeDiff = System.currentTimeMillis() - preferences.getLong("interTime", 0);
                if (timeDiff >= 45 * 1000) {
                    ApplicationLoader.editSharedLong("interTime", System.currentTimeMillis());
                }
                if (task != null)
                    task.cancel(true);
                finish();
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Reads the permission's actual state from PackageManager rather than from grantResults; 0 is
     * PERMISSION_GRANTED. Only a grant stores the flag, so after a refusal the error shows and the
     * popup returns on the next onCreate. Other request codes are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] grantpermissions, @NonNull int[] grantResults) {
        PackageManager pm = getPackageManager();
        int grantLocation = pm.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, getPackageName());

        if (requestCode == REQUEST_CODE_ASK_LOCATION) {
            if (grantLocation == 0) {
                ApplicationLoader.editSharedBoolen("locationPermissionNeeded", true);
            } else {
                UtilsMethod.popup(this, getString(R.string.errorWhenLocationPermissionNotGiven));
            }
            return;
        }

    }

    /**
     * Binds the tracker service on each resume and refreshes the location-off banner, since the
     * user may have changed location settings while away.
     */
    @Override
    protected void onResume() {
        super.onResume();
        doBindService();
        rl_turnOfLocation.setVisibility(UtilsMethod.isLocationServicesAvailable(this) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    /**
     * Undoes what onResume set up. It unbinds only when bindService succeeded, and detaches this
     * activity from the service so no callbacks arrive while it is stopped.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (bindRequested) {
            unbindService(serviceConnection);
            bindRequested = false;
        }
        if (bound) {
            trackerService.setCallbacksForUserHomeScreen(null);
            trackerService = null;
            bound = false;
        }
    }

    /**
     * Service callback that may come from a background thread, so the banner update is posted to
     * the UI thread.
     */
    @Override
    public void refreshLocationOff() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rl_turnOfLocation.setVisibility(UtilsMethod.isLocationServicesAvailable(UserHomeScreen.this) ? View.GONE : View.VISIBLE);
            }
        });
    }

    /**
     * Service callback for a new position; updates for any other member are ignored. update and
     * updateLng move each coordinate separately: the old current value becomes the refresh value
     * and the new value becomes current, so the redraw animates from the previous fix to the new
     * one. When locationChanged is set, a saved place containing the point names the address;
     * otherwise address1 is used. Then the list rebinds and the map is cleared and redrawn through
     * onMapReady.
     */
    @Override
    public void refreshOwn(final double latitudeNew, final double longitudeNew, final long time, final String address1, final String uidUpdated, final boolean update, final boolean updateLng, final boolean locationChanged, final int type) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (uid.compareTo(uidUpdated) == 0) {
                    if (update) {
                        latitudeRefresh = latitudeCurrent;
                        latitudeCurrent = latitudeNew;
                    }
                    if (updateLng) {
                        longitudeRefresh = longitudeCurrent;
                        longitudeCurrent = longitudeNew;
                    }
                    lastTime = time;
                    // Example: a time 90 seconds in the past gives 90 seconds and 1 minute, so
                    // lastTimeValue becomes 1 min ago.
                    lastTimeValue = getlongtoago(lastTime);
                    if (locationChanged) {
                        String addressName = getPlaceName(latitudeNew, longitudeNew, preferences.getString("groupGid", ""));
                        if (addressName == null || addressName.isEmpty()) {
                           address = address1;
                        } else {
                           address = addressName;
                        }
                    }
                   // With 2, the next tick shows the pulse circle; any other value makes it hide
                   // the circle.
                   movingType = type;
                    if (sectionAdapter != null) {
                        sectionAdapter.notifyDataSetChanged();
                        if (mMap != null) {
                            mMap.clear();
                            onMapReady(mMap);
                        }
                    }
                }
            }
        });
    }

    /**
     * Computes the point between a and b at a fraction from 0 to 1; animateMarkerNew uses the
     * LinearFixed implementation.
     */
    private interface LatLngInterpolatorNew {

        LatLng interpolate(float fraction, LatLng a, LatLng b);

        class LinearFixed implements LatLngInterpolatorNew {

            /**
             * Latitude is interpolated directly, and longitude goes the shorter way round.
             * Example: from 170 to -170 the raw difference is -340, which is adjusted to 20, so
             * halfway the point lies on the 180th meridian instead of on the prime meridian.
             */
            @Override
            public LatLng interpolate(float fraction, LatLng a, LatLng b) {
                double lat = (b.latitude - a.latitude) * fraction + a.latitude;
                double lngDelta = b.longitude - a.longitude;
                // Take the shortest path across the 180th meridian.
                if (Math.abs(lngDelta) > 180) {
                    lngDelta -= Math.signum(lngDelta) * 360;
                }
                double lng = lngDelta * fraction + a.longitude;
                return new LatLng(lat, lng);
            }
        }

    }

    /**
     * One row layout serves every kind of row. onBindItemViewHolder shows or hides the status,
     * report, loading, end and journey panels, and because views are recycled between kinds each
     * branch has to set the panels it does not use. rl_progrees is the loading row's panel, while
     * rl_progress covers the map image until it loads.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {

        private final View rootView;
        private final ImageView imgItem;
        private final TextView tvItem;
        private final RelativeLayout rl_progrees;
        private final RelativeLayout rl_progress;
        private final RelativeLayout rl_real;
        private final TextView lite_listrow_sub_title;
        private final RelativeLayout rl_imagePart;
        private final ImageView imageView;
        private final TextView txtName;
        private final View view2;
        private final TextView txtAddress;
        private final CircleImageView profilefile;
        private final ImageView profilefileText;
        private final RelativeLayout rl_top;
        private TextView lite_listrow_textEnd;
        private RelativeLayout rl_upgrade, rl_driving_report_summary;
        private TextView tv_learnMore, viewWeeklyDriverReport;
        private TextView txt_distance, txt_directionValue, topSpeedValue, eventValue;
        private RelativeLayout rl_directions, rl_driveNotFound;
        private LinearLayout ll_eventsView;
        private ImageView infoImage;

        ItemViewHolder(View view) {
            super(view);

            rootView = view;
            imgItem = (ImageView) view.findViewById(R.id.lite_listrow_map);
            tvItem = (TextView) view.findViewById(R.id.lite_listrow_text);
            lite_listrow_sub_title = (TextView) view.findViewById(R.id.lite_listrow_sub_title);
            rl_imagePart = (RelativeLayout) view.findViewById(R.id.rl_imagePart);
            rl_progrees = (RelativeLayout) view.findViewById(R.id.rl_progrees);
            rl_progress = (RelativeLayout) view.findViewById(R.id.rl_progress);
            rl_real = (RelativeLayout) view.findViewById(R.id.rl_real);
            imageView = (ImageView) view.findViewById(R.id.imageView);
            lite_listrow_textEnd = (TextView) view.findViewById(R.id.lite_listrow_textEnd);
            rl_upgrade = (RelativeLayout) view.findViewById(R.id.rl_upgrade);
            txtName = (TextView) view.findViewById(R.id.logName);
            txtAddress = (TextView) view.findViewById(R.id.address);
            profilefileText = (ImageView) view.findViewById(R.id.profilefileText);
            profilefile = (CircleImageView) view.findViewById(R.id.profilefile);
            rl_top = (RelativeLayout) view.findViewById(R.id.rl_top);
            rl_driving_report_summary = (RelativeLayout) view.findViewById(R.id.rl_driving_report_summary);
            tv_learnMore = (TextView) view.findViewById(R.id.tv_learnMore);
            viewWeeklyDriverReport = (TextView) view.findViewById(R.id.viewWeeklyDriverReport);
            rl_directions = (RelativeLayout) view.findViewById(R.id.rl_directions);
            txt_directionValue = (TextView) view.findViewById(R.id.txt_directionValue);
            txt_distance = (TextView) view.findViewById(R.id.distance);
            view2 = view.findViewById(R.id.view2);
            topSpeedValue = (TextView) view.findViewById(R.id.topSpeedValue);
            eventValue = (TextView) view.findViewById(R.id.eventValue);
            ll_eventsView = (LinearLayout) view.findViewById(R.id.ll_eventsView);
            rl_driveNotFound = (RelativeLayout) view.findViewById(R.id.rl_driveNotFound);
            infoImage = (ImageView) view.findViewById(R.id.infoImage);
        }
    }

    /**
     * Header of a day section. headerMain is hidden for the Own and Driving sections, so only day
     * labels show a header.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        private final TextView tvTitle;
        private final RelativeLayout headerMain;

        HeaderViewHolder(View view) {
            super(view);

            tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            headerMain = (RelativeLayout) view.findViewById(R.id.headerMain);
        }
    }

    /**
     * Asks the Google Distance Matrix service for the driving distance and time between the two
     * points and writes distance away (duration) into the given TextView. isDistance is held true
     * from onPreExecute to onPostExecute, so rebinding the status row does not start another
     * request. A missing or empty rows or elements array leaves the view hidden.
     */
    private class GetDistance extends AsyncTask {

        final double originLat;
        final double originLng;
        final double destLat;
        final double destLng;
        final TextView distance;

        public GetDistance(double latitude1, double longitude1, double latitude, double longitude, TextView distance) {
            this.originLat = latitude1;
            this.originLng = longitude1;
            this.destLat = latitude;
            this.destLng = longitude;
            this.distance = distance;
        }

        /**
         * Reads only rows[0].elements[0], since the request has one origin and one destination.
         * The distance and duration texts arrive already formatted from the service and are shown
         * as they are.
         */
        protected String requestDistance(String... params) {
            String url = ApplicationLoader.getGoogleLink() + "maps/api/distancematrix/json?&origins=" + originLat + "," + originLng + "&destinations=" + destLat + "," + destLng + "&mode=driving";
            OkHttpClient.Builder b = new OkHttpClient.Builder().connectTimeout(2, TimeUnit.MINUTES);

            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(2, TimeUnit.MINUTES)
                    .writeTimeout(2, TimeUnit.MINUTES)
                    .readTimeout(2, TimeUnit.MINUTES)
                    .build();
            Request request = new Request.Builder()
                    .url(url)
                    .get()
                    .build();

            Response responses = null;

            try {
                responses = client.newCall(request).execute();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (responses != null && responses.code() == 200) {

                try {
                    String jsonData = responses.body().string();
                    JSONObject jObject = new JSONObject(jsonData);
                    if (!jObject.isNull("rows")) {
                        JSONArray aArray = jObject.optJSONArray("rows");
                        if (aArray.length() != 0) {
                            JSONObject o = aArray.getJSONObject(0);
                            if (!o.isNull("elements")) {
                                JSONArray eArray = o.getJSONArray("elements");
                                if (eArray.length() != 0) {
                                    JSONObject elements = eArray.getJSONObject(0);
                                    JSONObject distanceJson = elements.getJSONObject("distance");
                                    final String distanceText = distanceJson.getString("text");
                                    JSONObject durationJson = elements.getJSONObject("duration");
                                    final String duration = durationJson.getString("text");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            distance.setVisibility(View.VISIBLE);
                                            distance.setText(distanceText + " away (" + duration + ")");
                                        }
                                    });

                                    Log.d("js", "" + elements);
                                }
                            }
                        }
                    }
                    isDistance = false;

                } catch (Exception ex) {
                    ApplicationLoader.trackException(ex);
                    ex.printStackTrace();
                }
            }
            if (responses != null) {
                responses.close();
            }
            return null;
        }

        @TargetApi(9)
        protected void finishDistance(String message) {
            isDistance = false;
        }

        @Override
        protected String doInBackground(Object... params) {
            // The String[] passed at the call site becomes the varargs array itself, so the cast
            // to String[] holds.
            return requestDistance((String[]) params);
        }

        @TargetApi(9)
        @Override
        protected void onPostExecute(Object message) {
            finishDistance((String) message);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isDistance = true;
        }
    }

    /**
     * One section of the list: a title plus a list of FetchJourneyDetail rows whose flags decide
     * how each row is drawn. It reads the activity's fields directly (uid, name, position,
     * address, movingType), so a notifyDataSetChanged after refreshOwn redraws the status row with
     * the new values.
     */
    private class ContactsSection extends StatelessSection {

        /**
         * Journeys within one day show clock times only. A span over two days adds the weekday to
         * both ends, for example Mon 11:50 PM - Tue 12:10 AM.
         */
        final DateFormat formatter = new SimpleDateFormat("hh:mm aa");
        final DateFormat formatterDay = new SimpleDateFormat("E hh:mm aa");
        String title;
        UserHomeScreen activity;
        List<FetchJourneyDetail> journeys;

        ContactsSection(String title, List<FetchJourneyDetail> list, UserHomeScreen activity) {
            super(new SectionParameters.Builder(R.layout.lite_list_demo_row)
                    .headerResourceId(R.layout.section_ex1_header)
                    .build());

            this.title = title;
            this.journeys = list;
            this.activity = activity;
        }

        /**
         * Follows the same avatar rule as the map marker: the cached avatar bitmap when present,
         * otherwise a letter drawable. Color.parseColor needs colorCode to be a hex colour here;
         * onMapReady substitutes a default when the intent gave none.
         */
        private void setImage(CircleImageView profilefile, ImageView profilefileText, String name) {
            String letter;
            if (uid != null && !uid.isEmpty()) {
                if (ContactsLoaderDB.imageMap.containsKey(uid)) {
                    Photo photo = ContactsLoaderDB.imageMap.get(uid);
                    if (photo.getAvatarBitMap() != null) {
                        profilefile.setImageBitmap(photo.getAvatarBitMap());
                        profilefile.setVisibility(View.VISIBLE);
                        profilefileText.setVisibility(View.GONE);
                    } else {
                        letter = UtilsMethod.getSplitStringForImage(name);
                        profilefileText.setImageDrawable(mDrawableBuilder.build(letter, Color.parseColor("#" + colorCode)));
                        profilefile.setVisibility(View.GONE);
                        profilefileText.setVisibility(View.VISIBLE);
                    }
                } else {
                    letter = UtilsMethod.getSplitStringForImage(name);
                    profilefileText.setImageDrawable(mDrawableBuilder.build(letter, Color.parseColor("#" + colorCode)));
                    profilefile.setVisibility(View.GONE);
                    profilefileText.setVisibility(View.VISIBLE);
                }
            } else {
                letter = UtilsMethod.getSplitStringForImage(name);
                profilefileText.setImageDrawable(mDrawableBuilder.build(letter, Color.parseColor("#" + colorCode)));
                profilefile.setVisibility(View.GONE);
                profilefileText.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public int getContentItemsTotal() {
            return journeys.size();
        }

        @Override
        public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
            return new HeaderViewHolder(view);
        }

        @Override
        public RecyclerView.ViewHolder getItemViewHolder(View view) {
            return new ItemViewHolder(view);
        }

        /**
         * Formats a duration for the subtitle in whole days, hours and minutes and leaves out zero
         * parts. Example: 90,061,000 ms gives 25 hours and 1 minute, so 1 day with 1 hour left and
         * the text 1 day 1 hr 1 min. Under a minute gives < 1 min. When the minutes come out
         * negative no case matches and the result is empty, which callers treat as no duration.
         */
        public String msToString(long ms) {

            String msString = "";

            long seconds = ms / 1000;
            long hours = seconds / 3600;

            long minutes = seconds / 60 % 60;


            long days = hours / 24;

            if (days > 0) {
                long remainingHours = hours - (days * 24);
                if (remainingHours != 0) {
                    if (minutes != 0) {
                        msString = days + " day " + remainingHours + " hr " + minutes + " min";
                    } else {
                        msString = days + " day " + remainingHours + " hr ";
                    }
                } else {
                    msString = days + " day";
                }
            } else {
                if (hours > 0) {
                    if (minutes > 0) {
                        msString = hours + " hr " + minutes + " min";
                    } else {
                        msString = hours + " hr";
                    }
                } else {
                    if (minutes > 0) {
                        msString = minutes + " min";
                    } else if (minutes == 0) {
                        msString = "< 1 min";
                    }
                }
            }

            return msString;
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder) {
            final HeaderViewHolder headerViewHolder = (HeaderViewHolder) viewHolder;
            if (title.compareTo("Own") == 0 || title.compareTo("Driving") == 0) {
                headerViewHolder.headerMain.setVisibility(View.GONE);
            } else {
                headerViewHolder.headerMain.setVisibility(View.VISIBLE);
                headerViewHolder.tvTitle.setText(title);
            }
        }

        /**
         * Picks the row kind from the item's flags in this order: status (Own), report (Driving),
         * loading, end, and otherwise a journey. The first three return early, while the end and
         * journey rows reach the learn-more listener at the bottom.
         */
        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            final ItemViewHolder itemViewHolder = (ItemViewHolder) viewHolder;
            final FetchJourneyDetail fetchJourneyDetail = journeys.get(position);
            if (fetchJourneyDetail.isOwn()) {
                itemViewHolder.rl_top.setVisibility(View.VISIBLE);
                // Directions apply only when viewing someone else and only when both positions are
                // known and more than 200 apart by TrackerService.getDistanceBetweenTwoLocation.
                // The user's own position comes from the stored myLat and myLng strings, where 0
                // means unknown.
                if (uid.compareTo(preferences.getString("uid", "")) != 0) {
                    final String latitudeString = preferences.getString("myLat", "0");
                    final String longitudeString = preferences.getString("myLng", "0");
                    boolean isShowLocation = false;
                    if (latitudeCurrent != 0 && longitudeCurrent != 0 && !latitudeString.equals("0") && !longitudeString.equals("0")) {
                        double latitude = latitudeCurrent;
                        double longitude = longitudeCurrent;
                        double myLatitude = Double.valueOf(latitudeString);
                        double myLongitude = Double.valueOf(longitudeString);

                        float distanceBetween = TrackerService.getDistanceBetweenTwoLocation(latitude, longitude, myLatitude, myLongitude);
                        if (distanceBetween > 200) {
                            isShowLocation = true;
                        }

                    }

                    if (isShowLocation) {
                        itemViewHolder.rl_directions.setVisibility(View.VISIBLE);
                        itemViewHolder.txt_distance.setVisibility(View.GONE);
                        // Only one distance request runs at a time. Its result reveals
                        // txt_distance, which stays hidden until then.
                        if (!isDistance) {
                            new GetDistance(latitudeCurrent, longitudeCurrent, Double.valueOf(latitudeString), Double.valueOf(longitudeString),
                                    itemViewHolder.txt_distance).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                        }
                        itemViewHolder.txt_directionValue.setText("Click here to see path details from your current location");
                        itemViewHolder.rl_directions.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // Opens a directions link with the user's position as the
                                    // start and the member's position as the destination. If no
                                    // app can open it, the tap does nothing.
                                    Intent intent = new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("http://maps.google.com/maps?saddr=" + latitudeString + "," + longitudeString + "&daddr=" + latitudeCurrent + "," + longitudeCurrent));
                                    startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                }
                            }
                        });
                    } else {
                        itemViewHolder.rl_directions.setVisibility(View.GONE);
                        itemViewHolder.txt_distance.setVisibility(View.GONE);
                    }
                } else {
                    itemViewHolder.rl_directions.setVisibility(View.GONE);
                    itemViewHolder.txt_distance.setVisibility(View.GONE);
                }
                itemViewHolder.rl_real.setVisibility(View.GONE);
                itemViewHolder.rl_progrees.setVisibility(View.GONE);
                itemViewHolder.rl_driving_report_summary.setVisibility(View.GONE);
                itemViewHolder.rl_upgrade.setVisibility(View.GONE);
                // With a known last update, the first line shows the stored address, else a
                // geocoded one, else unknown. The second line shows the last-updated text,
                // prefixed with Moving when movingType is 2. When lastTimeValue is null or empty,
                // the fixed 3 secs ago text is shown.
                if (lastTime != 0) {
                    if (address != null && !address.isEmpty()) {
                        itemViewHolder.txtName.setText(address);
                    } else {
                        if (latitudeCurrent != 0 && longitudeCurrent != 0) {
                            String address1 = UtilsMethod.getLocationName(activity, latitudeCurrent, longitudeCurrent);
                            if (address1 != null && !address1.isEmpty()) {
                                itemViewHolder.txtName.setText(address1);
                            } else {
                                itemViewHolder.txtName.setText(activity.getString(R.string.unknownAddress));
                            }
                        } else {
                            itemViewHolder.txtName.setText(activity.getString(R.string.unknownAddress));
                        }
                    }
                    if (lastTimeValue != null && !lastTimeValue.isEmpty()) {
                        if (movingType == 2) {
                            itemViewHolder.txtAddress.setText("Moving - " + activity.getString(R.string.lastUpdated) + " " + lastTimeValue);
                        } else {
                            itemViewHolder.txtAddress.setText(activity.getString(R.string.lastUpdated) + " " + lastTimeValue);
                        }
                    } else {
                        if (movingType == 2) {
                            itemViewHolder.txtAddress.setText("Moving - " + activity.getString(R.string.lastUpdated) + " 3 secs ago");
                        } else {
                            itemViewHolder.txtAddress.setText(activity.getString(R.string.lastUpdated) + " 3 secs ago");
                        }
                    }
                } else {
                    // With no known update, the address still replaces the name whenever one can
                    // be found, and the second line says no update was found.
                    itemViewHolder.txtName.setText(name);
                    if (address != null && !address.isEmpty()) {
                        itemViewHolder.txtName.setText(address);
                    } else {
                        if (latitudeCurrent != 0 && longitudeCurrent != 0) {
                            String address1 = UtilsMethod.getLocationName(activity, latitudeCurrent, longitudeCurrent);
                            if (address1 != null && !address1.isEmpty()) {
                                itemViewHolder.txtName.setText(address1);
                            } else {
                                itemViewHolder.txtName.setText(activity.getString(R.string.unknownAddress));
                            }
                        } else {
                            itemViewHolder.txtName.setText(activity.getString(R.string.unknownAddress));
                        }
                    }
                    itemViewHolder.txtAddress.setText(activity.getString(R.string.lastUpdatednotfound));
                }

                setImage(itemViewHolder.profilefile, itemViewHolder.profilefileText, name);
                // The avatar opens full screen only when a cached bitmap exists and
                // FamilyAdapter.tempMember is set.
                itemViewHolder.profilefile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (uid != null && !uid.isEmpty()) {
                            if (ContactsLoaderDB.imageMap.containsKey(uid)) {
                                Photo photo = ContactsLoaderDB.imageMap.get(uid);
                                if (photo.getAvatarBitMap() != null) {
                                    if (FamilyAdapter.tempMember != null) {
                                        ImageViewActivity.launch(activity, itemViewHolder.profilefile, uid, name, true);
                                    }
                                }
                            }
                        }
                    }
                });
                // Opens TrackingActivity on the member's current point and passes along the two
                // texts shown in this row. With an unknown position the tap does nothing.
                itemViewHolder.rl_top.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (latitudeCurrent != 0 && longitudeCurrent != 0) {
                            Intent intent = new Intent(activity, TrackingActivity.class);
                            intent.putExtra("upperView", true);
                            intent.putExtra("latitude", latitudeCurrent);
                            intent.putExtra("longitude", longitudeCurrent);
                            intent.putExtra("time", itemViewHolder.txtAddress.getText().toString());
                            intent.putExtra("locationName", itemViewHolder.txtName.getText().toString());
                            startActivity(intent);
                        }
                    }
                });
                return;

            } else if (fetchJourneyDetail.isDriving()) {
                itemViewHolder.rl_directions.setVisibility(View.GONE);
                itemViewHolder.rl_top.setVisibility(View.GONE);
                itemViewHolder.rl_real.setVisibility(View.GONE);
                itemViewHolder.rl_progrees.setVisibility(View.GONE);
                itemViewHolder.rl_driving_report_summary.setVisibility(View.VISIBLE);
                itemViewHolder.rl_upgrade.setVisibility(View.GONE);
                // The weekly report opens during a running offer or for subscribers; anyone else
                // gets the subscribe popup.
                itemViewHolder.rl_driving_report_summary.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                            Intent intent;
                        if (preferences.getBoolean("runningOffer", false)) {
                            intent = new Intent(UserHomeScreen.this, DriverReportActivity.class);
                        } else {
                            if (!preferences.getBoolean("isSubscribe", false)) {
                                UtilsMethod.popupShowSubscribe(activity, activity.getString(R.string.upgradeMsg), activity.getString(R.string.inAppPurchase));
                                return;
                            }
                            intent = new Intent(UserHomeScreen.this, DriverReportActivity.class);
                       }

                            intent.putExtra("uid", uid);
                            intent.putExtra("name", name);
                            startActivity(intent);

                    }
                });
                itemViewHolder.viewWeeklyDriverReport.setText(viewTxt);
                return;
            } else if (fetchJourneyDetail.isLoading()) {
                itemViewHolder.rl_directions.setVisibility(View.GONE);
                itemViewHolder.rl_progrees.setVisibility(View.VISIBLE);
                itemViewHolder.rl_top.setVisibility(View.GONE);
                itemViewHolder.rl_real.setVisibility(View.GONE);
                itemViewHolder.rl_driving_report_summary.setVisibility(View.GONE);
                itemViewHolder.rl_upgrade.setVisibility(View.GONE);
                return;

            } else if (fetchJourneyDetail.isShowEndRow()) {
                itemViewHolder.rl_directions.setVisibility(View.GONE);
                itemViewHolder.rl_progrees.setVisibility(View.GONE);
                itemViewHolder.rl_top.setVisibility(View.GONE);
                itemViewHolder.rl_real.setVisibility(View.VISIBLE);
                itemViewHolder.rl_driving_report_summary.setVisibility(View.GONE);
                itemViewHolder.rl_imagePart.setVisibility(View.GONE);
                itemViewHolder.lite_listrow_sub_title.setVisibility(View.GONE);
                // showingName gives the member's own name here even when the toolbar says you.
                itemViewHolder.lite_listrow_textEnd.setText("You have reached the end of " + showingName + "'s journey");
                itemViewHolder.rl_progress.setVisibility(View.GONE);
                itemViewHolder.view2.setVisibility(View.GONE);
                itemViewHolder.imageView.setBackgroundResource(R.drawable.end_icon);
                itemViewHolder.rl_upgrade.setVisibility(View.VISIBLE);
            } else {
                itemViewHolder.rl_directions.setVisibility(View.GONE);
                itemViewHolder.rl_progrees.setVisibility(View.GONE);
                itemViewHolder.lite_listrow_sub_title.setVisibility(View.VISIBLE);
                itemViewHolder.rl_top.setVisibility(View.GONE);
                itemViewHolder.rl_real.setVisibility(View.VISIBLE);
                itemViewHolder.view2.setVisibility(View.VISIBLE);
                itemViewHolder.rl_upgrade.setVisibility(View.GONE);
                itemViewHolder.rl_driving_report_summary.setVisibility(View.GONE);
                String location = "";

                // Joins the journey's travel points in order into a pipe-separated path of lat,lng
                // pairs for the static map, and takes the first non-empty place name as the stay
                // location.
                StringBuilder url = new StringBuilder();
                if (fetchJourneyDetail.getmTravelList() != null) {
                    for (int j = 0; j < fetchJourneyDetail.getmTravelList().size(); j++) {
                        FetchTravelDetail fetchTravelDetail = fetchJourneyDetail.getmTravelList().get(j);
                        if (location.isEmpty()) {
                            location = fetchTravelDetail.getLocationName();
                        }
                        if (url.length() != 0) {
                            url.append("|");
                        }
                        url.append(fetchTravelDetail.getLatitude() + "," + fetchTravelDetail.getLongitude());
                    }
                }
                // travelType 0 is a stay, drawn with no map image: At followed by the place, else
                // a geocoded start address, else unknown.
                if (fetchJourneyDetail.getTravelType() == 0) {
                    itemViewHolder.rl_imagePart.setVisibility(View.GONE);
                    if (location != null && !location.isEmpty()) {
                        itemViewHolder.tvItem.setText("At " + location);
                    } else {
                        String address1 = UtilsMethod.getLocationName(activity, fetchJourneyDetail.getLatitudeStart(),
                                fetchJourneyDetail.getLongitudeStart());
                        if (address1 != null && !address1.isEmpty()) {
                            itemViewHolder.tvItem.setText(address1);
                        } else {
                            itemViewHolder.tvItem.setText(activity.getString(R.string.unknownAddress));
                        }
                    }
                    itemViewHolder.rl_progress.setVisibility(View.GONE);
                    itemViewHolder.imageView.setBackgroundResource(R.drawable.stay_icon);
                } else {
                    itemViewHolder.rl_imagePart.setVisibility(View.VISIBLE);
                    itemViewHolder.imgItem.setVisibility(View.VISIBLE);
                    itemViewHolder.rl_progress.setVisibility(View.VISIBLE);

                    // The stored distance is in km; anything under 1 km is shown in metres.
                    // Example: 0.75 becomes 750 m and 12.34 becomes 12.3 km.
                    long time = fetchJourneyDetail.getTimeEnd() - fetchJourneyDetail.getTimeStart();
                    double dic = fetchJourneyDetail.getDistanceJourneyTotal();
                    String timeinmin = "";
                    if (dic < 1.0) {
                        timeinmin = " m";
                        dic = dic * 1000;
                    } else {
                        timeinmin = " km";
                    }
                    // travelType 1 is drawn as walking, or as Short Trip when the distance is 0,
                    // and the driving event panels are hidden.
                    if (fetchJourneyDetail.getTravelType() == 1) {
                        if (dic == 0) {
                            itemViewHolder.tvItem.setText("Short Trip");
                            itemViewHolder.imageView.setBackgroundResource(R.drawable.short_icon);
                        } else {
                            itemViewHolder.imageView.setBackgroundResource(R.drawable.walking_icon);
                            itemViewHolder.tvItem.setText("Walked " + distanceFormat.format(dic) + timeinmin);
                        }
                        itemViewHolder.ll_eventsView.setVisibility(View.GONE);
                        itemViewHolder.rl_driveNotFound.setVisibility(View.GONE);
                    } else {
                        // Other types are drives. A drive of at most 1 km or under 180000 ms (3
                        // minutes) counts as a Short Trip, so 5 km in 2 minutes is still one. A
                        // max speed of 0 shows the drive-not-found panel instead of the events
                        // panel.
                        if (fetchJourneyDetail.getDistanceJourneyTotal() <= 1 || time < 180000) {
                            itemViewHolder.tvItem.setText("Short Trip");
                            itemViewHolder.imageView.setBackgroundResource(R.drawable.short_icon);
                        } else {
                            itemViewHolder.imageView.setBackgroundResource(R.drawable.drive_icon);
                            itemViewHolder.tvItem.setText(distanceFormat.format(dic) + timeinmin + " Trip");
                        }
                        if(fetchJourneyDetail.getMaxSpeed()==0){
                            itemViewHolder.ll_eventsView.setVisibility(View.GONE);
                            itemViewHolder.rl_driveNotFound.setVisibility(View.VISIBLE);
                        } else {
                            itemViewHolder.ll_eventsView.setVisibility(View.VISIBLE);
                            itemViewHolder.rl_driveNotFound.setVisibility(View.GONE);
                        }
                    }
                    itemViewHolder.infoImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            popupDriveDetailsUnavailable(activity);
                        }
                    });
                    // The event count is the total that GetUserInfo built from the journey's
                    // flagged travel points.
                    itemViewHolder.topSpeedValue.setText(String.valueOf(fetchJourneyDetail.getMaxSpeed()+" km/h"));
                    itemViewHolder.eventValue.setText(String.valueOf(fetchJourneyDetail.getTotalEvent()));
                    String sLatLng;
                    String eLatLng ;
                    sLatLng = fetchJourneyDetail.getLatitudeStart() + "," + fetchJourneyDetail.getLongitudeStart();
                    eLatLng = fetchJourneyDetail.getLatitudeEnd() + "," + fetchJourneyDetail.getLongitudeEnd();
                    // The static map request marks the start with S and the end with E and draws
                    // the travel path. With no travel points the path parameter is empty.
                    String startmarker="markers=color:0x00C853FF|label:S|";
                    String endmarker="&markers=color:0xF44336FF|label:E|";
                    String url_fullreport = ApplicationLoader.getGoogleLink() + "maps/api/staticmap?"+startmarker+sLatLng+ endmarker+eLatLng+"&path=color:0x000c11|weight:5|" + url.toString() + "&size=400x250";


                    // Nothing is written to the disk cache. When the image is ready the progress
                    // overlay is hidden; on failure it stays visible.
                    try {
                        Glide.with(activity)
                                .load(url_fullreport)
                                .listener(new RequestListener<String, GlideDrawable>() {
                                    @Override
                                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                        return false;
                                    }
                                })
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .dontAnimate()
                                .into(new GlideDrawableImageViewTarget(itemViewHolder.imgItem) {

                                    @Override
                                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                    }

                                    @Override
                                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                                        super.onResourceReady(resource, animation);
                                        itemViewHolder.rl_progress.setVisibility(View.GONE);
                                    }
                                });

                    } catch (Exception ex) {
                        ApplicationLoader.trackException(ex);
                    }
                }

                // Builds the subtitle from the start and end times, plus the duration in brackets
                // when msToString returns text. A timeEnd of -1 shows only the start time.
                // Example: 9:00 to 9:45 on one day gives 09:00 AM - 09:45 AM (45 min).
                try {
                    Date firstADate = new Date(fetchJourneyDetail.getTimeStart());
                    Date secondADate = new Date(fetchJourneyDetail.getTimeEnd());

                    if (DateUtils.isSameDay(firstADate, secondADate)) {
                        String startTime = formatter.format(firstADate);
                        String endTime = formatter.format(secondADate);
                        String sub = startTime + " - " + endTime;
                        if (fetchJourneyDetail.getTimeEnd() == -1) {
                            itemViewHolder.lite_listrow_sub_title.setText(startTime);
                        } else {
                            String timeFormat = msToString(fetchJourneyDetail.getTimeEnd() - fetchJourneyDetail.getTimeStart());
                            if (timeFormat != null && !timeFormat.isEmpty()) {
                                itemViewHolder.lite_listrow_sub_title.setText(sub + " (" + timeFormat + ")");

                            } else {
                                itemViewHolder.lite_listrow_sub_title.setText(sub);
                            }

                        }
                    } else {
                        String startTime = formatterDay.format(firstADate);
                        String endTime = formatterDay.format(secondADate);
                        String sub = startTime + " - " + endTime;
                        if (fetchJourneyDetail.getTimeEnd() == -1) {
                            itemViewHolder.lite_listrow_sub_title.setText(startTime);
                        } else {
                            String timeFormat = msToString(fetchJourneyDetail.getTimeEnd() - fetchJourneyDetail.getTimeStart());
                            if (timeFormat != null && !timeFormat.isEmpty()) {
                                itemViewHolder.lite_listrow_sub_title.setText(sub + " (" + timeFormat + ")");

                            } else {
                                itemViewHolder.lite_listrow_sub_title.setText(sub);
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                itemViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The chosen journey is passed to TrackingActivity through the static
                        // ConstantProvider.fetchJourneyDetail rather than intent extras, so it
                        // must be set before the activity starts.
                        ConstantProvider.fetchJourneyDetail = fetchJourneyDetail;
                        Intent intent = new Intent(activity, TrackingActivity.class);
                        startActivity(intent);
                    }
                });
            }
            // Only the end and journey rows reach this point; it opens the premium screen.
            itemViewHolder.tv_learnMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, PremuimActivity.class);
                    startActivity(intent);
                }
            });


        }
    }


    /**
     * Explains why location is needed before asking for it, and back or an outside tap cannot
     * close it. Done closes it and goes down the grant path, with any system answer arriving in
     * onRequestPermissionsResult. Cancel stores false and shows the error, so the popup comes back
     * on the next onCreate.
     */
    public void showdialogPermissionPopup() {
        final Dialog dialog = new Dialog(this, R.style.MyAppDialog);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.popup_location_permission, null, false);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        final TextView tv_cancel = (TextView) dialog.findViewById(R.id.tv_cancel);
        final TextView tv_done = (TextView) dialog.findViewById(R.id.tv_done);
        tv_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Before Android 6.0 location is granted at install time, so the flag is set
                // without asking. On newer versions, if the permission is already granted no
                // request is made and the flag is set directly.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(UserHomeScreen.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE_ASK_LOCATION);
                    } else {
                        ApplicationLoader.editSharedBoolen("locationPermissionNeeded", true);
                    }
                } else {
                    ApplicationLoader.editSharedBoolen("locationPermissionNeeded", true);
                }
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    try {
                        dialog.dismiss();
                        ApplicationLoader.editSharedBoolen("locationPermissionNeeded", false);
                        UtilsMethod.popup(UserHomeScreen.this, getString(R.string.errorWhenLocationPermissionNotGiven));
                    } catch (Exception ignored) {
                    }
                }
        });
        dialog.show();
    }
}
