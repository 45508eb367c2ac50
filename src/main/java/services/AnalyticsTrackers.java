package services;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * Holds the app's one Google Analytics tracker. ApplicationLoader initialises it in onCreate and
 * sends its exception and event hits through get().
 */
public final class AnalyticsTrackers {

    /**
     * The app ships no tracking id, so the tracker is made with an empty one.
     */
    private static final String TRACKING_ID = "";

    private static AnalyticsTrackers sInstance;

    private final Context mContext;
    private Tracker mTracker;

    private AnalyticsTrackers(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Each call replaces the instance, so a new Application (as in tests) gets its own tracker.
     */
    public static synchronized void initialize(Context context) {
        sInstance = new AnalyticsTrackers(context);
    }

    public static synchronized AnalyticsTrackers getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("Call initialize() before getInstance()");
        }
        return sInstance;
    }

    /**
     * The tracker is made on the first call.
     */
    public synchronized Tracker get() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(mContext).newTracker(TRACKING_ID);
        }
        return mTracker;
    }
}
