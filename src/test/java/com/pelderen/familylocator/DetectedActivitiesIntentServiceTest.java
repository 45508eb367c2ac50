/*
 * Feeds DetectedActivitiesIntentService a batch of two activity transitions, packed into an Intent
 * extra the way Play services delivers them. The test then checks the shared prefs: the later
 * event (entering) must be the one stored, together with a fetch time.
 */
package com.pelderen.familylocator;

import android.content.Intent;

import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.ActivityTransitionEvent;
import com.google.android.gms.location.ActivityTransitionResult;
import com.google.android.gms.location.DetectedActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DetectedActivitiesIntentServiceTest extends AppTest {

    @Test
    public void theLastTransitionOfABatchIsStored() {
        Intent intent = new Intent(app(), DetectedActivitiesIntentService.class);
        // As Play services' activity recognition hands a result to the PendingIntent it was given.
        SafeParcelableSerializer.serializeToIntentExtra(new ActivityTransitionResult(Arrays.asList(
                new ActivityTransitionEvent(DetectedActivity.STILL, ActivityTransition.ACTIVITY_TRANSITION_EXIT, 1),
                new ActivityTransitionEvent(DetectedActivity.IN_VEHICLE, ActivityTransition.ACTIVITY_TRANSITION_ENTER, 2))),
                intent, "com.google.android.location.internal.EXTRA_ACTIVITY_TRANSITION_RESULT");

        // handleIntent runs the service's work on the test thread, so the prefs are written before
        // the assertions read them.
        Robolectric.buildIntentService(DetectedActivitiesIntentService.class, intent).create().handleIntent();

        assertEquals(2, prefs().getInt("currentActivity", -1));
        // ENTER can only come from the second event, because the first one was an EXIT; this shows
        // the last event of the batch wins.
        assertEquals(ActivityTransition.ACTIVITY_TRANSITION_ENTER, prefs().getInt("currentActivityType", -1));
        // Any positive time passes; the default of 0 would mean the time was never written.
        assertTrue(prefs().getLong("activityFetchTime", 0) > 0);
    }
}
