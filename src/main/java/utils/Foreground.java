/*
 * Tracks whether the app has a started activity. It counts onActivityStarted and onActivityStopped
 * calls in one int and copies whether that count is above zero into a shared flag. The other
 * callbacks do nothing.
 */
package utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Registered by ApplicationLoader. Counts the started activities and keeps
 * ConstantProvider.activityCount true while at least one of them is on screen.
 */
public class Foreground implements Application.ActivityLifecycleCallbacks {

    private int started;

    @Override
    public void onActivityStarted(Activity activity) {
        started++;
        ConstantProvider.activityCount = true;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The guard stops a stop with no matching start from pushing the count below zero.
        if (started > 0)
            started--;
        ConstantProvider.activityCount = started > 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
