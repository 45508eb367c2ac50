/*
 * Tests the safe-status screen against a location source: setup grants fine location, enables the
 * GPS provider in Robolectric's LocationManager shadow and sets a last known fix. The first test
 * checks that the screen copies that fix into the currentLatitude preference and finishes after an
 * answer is chosen and sent. The second shows the emergency button depends on an emergency contact
 * in the local settings table: without one it offers to pick contacts, with one it goes straight
 * to the SOS countdown.
 */
package family;

import android.Manifest;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.RadioGroup;

import com.pelderen.familylocator.AppTest;
import com.pelderen.familylocator.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import android.content.DialogInterface;

import database.DBHelper;
import utils.ApplicationLoader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SendSafeActivityTest extends AppTest {
    private Circle circle;

    /** Location is on, allowed, and Android's LocationManager has a GPS fix. */
    @Before
    public void gpsFix() throws Exception {
        circle = Circle.withOtherMember(prefs());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ApplicationLoader.editSharedBoolen("locationPermissionNeeded", true);
        LocationManager manager = (LocationManager) app().getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(28.6139);
        fix.setLongitude(77.2090);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    @Test
    public void chosenAnswerIsSentWithTheLocationManagersFix() throws Exception {
        SendSafeActivity screen = Robolectric.buildActivity(SendSafeActivity.class).setup().get();
        // 28.6139 is the fix's latitude as stored in preferences, so the screen read the manager's
        // last known location when it started.
        assertEquals("28.6139", prefs().getString("currentLatitude", ""));

        ((RadioGroup) screen.findViewById(R.id.radioGroup)).getChildAt(2).performClick();
        screen.findViewById(R.id.tv_done).performClick();
        waitUntil(screen::isFinishing);
    }

    @Test
    public void emergencyButtonAsksForContactsFirstThenSendsTheSos() throws Exception {
        SendSafeActivity screen = Robolectric.buildActivity(SendSafeActivity.class).setup().get();
        screen.findViewById(R.id.btn_emergency).performClick();
        // Accepting the dialog leads to EmergencyAlertActivity, where contacts are chosen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(screen.getMainLooper()).idle();
        assertEquals(EmergencyAlertActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // A settings row for the other member with last flag 1 counts as a contact, so the next
        // tap starts HelpSendingActivity with no dialog in between.
        DBHelper.getInstance(app()).insertSetting("", circle.other[0], 0, 0, 0, 1);
        screen.findViewById(R.id.btn_emergency).performClick();
        assertEquals(HelpSendingActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
