/*
 * Checks how alert pushes about another circle member become notifications. Each test builds an
 * FCM data message through push and hands it to the messaging service. It then reads the last
 * posted notification as title and text joined by ": ", along with the Intent its tap starts. The
 * @Before step registers the member under a notification id through member, as the family screen
 * would.
 */
package services;

import android.app.Notification;

import org.junit.Before;
import org.junit.Test;

import family.FamilyHomeScreen;
import utils.ConstantProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Alerts about Ravi, a member of this phone user's circle. */
public class AlertPushTest extends ServiceTest {
    private String ravi;

    @Before
    public void circle() throws Exception {
        ravi = member(newUser("Ravi"));
    }

    @Test
    public void aCompletedDriveIsReported() {
        // text joins title and body with ": ", so the ".: " in the expected string is a title
        // ending in a full stop, "… completed a trip.", followed by the joiner.
        push("type", "completedDrive", "alertUid", ravi, "userName", "Ravi", "topSpeed", "80", "distance", "12.5");

        assertEquals("Ravi completed a trip.: Distance: 12.5 km | Top speed: 80 km/h", text(notification()));
        assertEquals(FamilyHomeScreen.class.getName(), tap(notification()).getComponent().getClassName());
    }

    @Test
    public void aStartedJourneyIsReported() {
        push("type", "journeyStarted", "alertUid", ravi, "userName", "Ravi", "msg", "started");

        assertEquals("Ravi: Started a trip", text(notification()));
    }

    @Test
    public void aLowBatteryIsReported() {
        push("type", "batteryAlert", "uid", ravi, "userName", "Ravi", "batteryLevel", "15");

        assertEquals("Ravi has low battery: Only 15% remaining, ask them to charge", text(notification()));
        assertEquals(FamilyHomeScreen.class.getName(), tap(notification()).getComponent().getClassName());
    }

    @Test
    public void aShutdownNoticeIsShown() {
        push("type", "shutdown", "msg", "Service pauses tonight");

        // Only the body is pinned; whatever title precedes ": " is not checked.
        assertTrue(text(notification()).endsWith(": Service pauses tonight"));
    }

    @Test
    public void aReminderAsksForTheRemindersToBeReloaded() {
        // ConstantProvider.addReminder is a static flag that can survive earlier tests, so it is
        // reset first; the assertion then shows this push set it.
        ConstantProvider.addReminder = false;

        push("type", "reminder", "msg", "Buy milk", "name", "Ravi");

        assertTrue(ConstantProvider.addReminder);
    }

    @Test
    public void anEmergencyOffersHelpAndDirections() {
        // Contact id 4 is linked to the member's uid so the third action can dial the number saved
        // on this phone.
        contact(4, "Ravi", "+919000000001");
        db.updatePhoneUid("+919000000001", ravi);

        push("type", "emergencyAlert", "latitude", "12.97", "longitude", "77.59", "uid", ravi, "locationName", "MG Road", "msg", "help", "userName", "Ravi");

        Notification alert = notification();
        assertEquals("Emergency Alert: Ravi asked for your help", text(alert));
        // Action order is fixed: index 0 calls 100, index 1 gives directions and index 2 calls the
        // member's saved contact.
        assertEquals("Call 100|Direction|Call", alert.actions[0].title + "|" + alert.actions[1].title + "|" + alert.actions[2].title);
        // The directions Intent's data ends with the pushed latitude and longitude as its daddr.
        assertTrue(shadowOf(alert.actions[1].actionIntent).getSavedIntent().getDataString().endsWith("&daddr=12.97,77.59"));
        assertEquals("tel:+919000000001", shadowOf(alert.actions[2].actionIntent).getSavedIntent().getDataString());
    }

    @Test
    public void anEmergencyWithoutItsPlaceIsNotShown() {
        // Same payload as the previous test minus locationName; the message must then post no
        // notification at all.
        push("type", "emergencyAlert", "latitude", "12.97", "longitude", "77.59", "uid", ravi, "msg", "help", "userName", "Ravi");

        assertTrue(shadowNotifications().isEmpty());
    }

    @Test
    public void aSpeedAlertIsShown() {
        push("type", "speedAlert", "speed", "95", "gid", "g1", "userName", "Ravi");

        assertEquals("Speed Alert: Ravi crossed high speed mark. Current speed: 95km/h", text(notification()));
        // A speed alert carries no content intent, so tapping it starts nothing.
        assertNull(notification().contentIntent);
    }
}
