/*
 * Checks that a boot broadcast starts the tracker and activity recognition services, leaving the
 * tracker out when ActivityManager already lists it as running. The main looper is idled after
 * each broadcast so the receiver runs first. Started services are then read in order from the
 * shadow application.
 */
package services;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.pelderen.familylocator.AppTest;
import com.pelderen.familylocator.DetectedActivitiesIntentService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class MySceduleReceiverTest extends AppTest {

    private static String nextStartedService() {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Returns null once the queue of started services is drained, which the second test uses
        // to show nothing more was started.
        return started == null ? null : started.getComponent().getClassName();
    }

    /** Services the app start itself started are left out. */
    @Before
    public void appStarted() {
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
    }

    @Test
    public void afterABootTheTrackerAndActivityRecognitionAreStarted() {
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        // Order matters: the tracker is expected first, then activity recognition.
        assertEquals(TrackerService.class.getName(), nextStartedService());
        assertEquals(DetectedActivitiesIntentService.class.getName(), nextStartedService());
    }

    @Test
    public void aRunningTrackerIsNotStartedAgain() {
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app(), TrackerService.class);
        // The shadow ActivityManager now reports the tracker as running.
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));

        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(DetectedActivitiesIntentService.class.getName(), nextStartedService());
        assertNull(nextStartedService());
    }
}
