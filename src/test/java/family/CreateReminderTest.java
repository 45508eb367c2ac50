/*
 * Exercises reminder creation on AlertActivity opened with the isReminder extra, in a circle where
 * Maya is the only other member. Setup types the reminder text. pickTime and pickPlace drive the
 * date, time and map pickers. setAndReceive selects Maya, sets the reminder and reads it back from
 * the server as her phone. The failure tests tap set at different stages to check which toast each
 * missing input yields and that nothing is sent.
 */
package family;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.pelderen.familylocator.AppTest;
import com.pelderen.familylocator.MapFragment;
import com.pelderen.familylocator.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CreateReminderTest extends AppTest {
    private Circle circle;
    /**
     * The controller is kept so pickPlace can pause and resume the screen, as happens when the map
     * screen is left.
     */
    private ActivityController<AlertActivity> controller;
    private AlertActivity screen;

    @Before
    public void openTheReminderScreen() throws Exception {
        circle = Circle.withOtherMember(prefs());
        controller = Robolectric.buildActivity(AlertActivity.class, new Intent().putExtra("gid", circle.gid).putExtra("isReminder", true)).setup();
        screen = controller.get();
        ((EditText) screen.findViewById(R.id.et_reminder)).setText("Buy milk");
    }

    /** Picks 9:30 on 15 January next year in the date and time pickers. */
    private void pickTime() {
        // The date dialog is confirmed first. Idling the main looper lets the time dialog open, so
        // the next getLatestDialog returns it.
        screen.findViewById(R.id.tv_setRemindThemWhen).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(Calendar.getInstance().get(Calendar.YEAR) + 1, 0, 15);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(9, 30);
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sets the reminder and returns it as the other member's phone gets it. */
    private JSONObject setAndReceive() throws Exception {
        AlertActivityTest.toggleOther(screen);
        screen.findViewById(R.id.tv_setReminder).performClick();
        // Success shows as the screen starting ShowReminderActivity. The wait ends as soon as any
        // activity is queued, and the next line checks which one it is.
        waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(ShowReminderActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Read from the other member's side, a single reminder flagged isAlert means one reminder
        // went to the chosen member.
        JSONArray received = new JSONObject(Circle.call("GET", "reminders/own?gid=" + circle.gid, circle.other, null)).getJSONArray("reminders");
        assertEquals(1, received.length());
        assertTrue(received.getJSONObject(0).getBoolean("isAlert"));
        return received.getJSONObject(0).getJSONObject("reminderData");
    }

    @Test
    public void aReminderAtATimeReachesTheChosenMember() throws Exception {
        pickTime();
        Calendar when = Calendar.getInstance();
        when.setTimeInMillis(setAndReceive().getLong("reminderTime"));
        // Calendar months count from 0, so 9:30 on 15 January reads "9:30 15/0". Hours and minutes
        // are not zero-padded.
        assertEquals("9:30 15/0", when.get(Calendar.HOUR_OF_DAY) + ":" + when.get(Calendar.MINUTE) + " " + when.get(Calendar.DAY_OF_MONTH) + "/" + when.get(Calendar.MONTH));
    }

    /** Picks the point 12.9, 77.6 on the map the place field opens. */
    private void pickPlace() {
        screen.findViewById(R.id.tv_setRemindThemWhere).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(MapFragment.class.getName(), pick.getComponent().getClassName());
        FragmentActivity map = Robolectric.buildActivity(MapFragment.class, pick).setup().get();
        ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> m.clickMap(new LatLng(12.9, 77.6)));
        // Idling the main looper lets the getMapAsync callback and its map click run before done
        // is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        map.findViewById(R.id.done).performClick();
        // Pausing and resuming stands in for returning from the map. Only after this must the
        // field show the point with five decimals.
        controller.pause().resume();
        assertEquals("12.90000, 77.60000", ((TextView) screen.findViewById(R.id.tv_setRemindThemWhere)).getText().toString());
    }

    @Test
    public void aReminderAtAPlacePickedOnTheMap() throws Exception {
        pickPlace();

        JSONObject reminder = setAndReceive();
        assertEquals("Buy milk", reminder.getString("msg"));
        assertEquals(12.9, reminder.getDouble("latitude"), 1e-9);
        assertEquals("12.90000, 77.60000", reminder.getString("locationName"));
    }

    @Test
    public void aReminderNeedsATimeOrPlaceAndAMember() throws Exception {
        // With no time, place or member, the fill-first toast comes first. Once a time is chosen
        // but no member, the toast changes to changeAtlestOn.
        screen.findViewById(R.id.tv_setReminder).performClick();
        assertEquals(screen.getString(R.string.pleaseFillFirst), ShadowToast.getTextOfLatestToast());
        pickTime();
        screen.findViewById(R.id.tv_setReminder).performClick();
        assertEquals(screen.getString(R.string.changeAtlestOn), ShadowToast.getTextOfLatestToast());
        // Reminders sent by me must still number 0, so neither refused tap reached the server.
        assertEquals(0, new JSONObject(Circle.call("GET", "reminders/to?gid=" + circle.gid, circle.me, null)).getJSONArray("reminders").length());
    }

    @Test
    public void aReminderAtAPlaceNeedsItsText() throws Exception {
        ((EditText) screen.findViewById(R.id.et_reminder)).setText("");
        pickPlace();
        AlertActivityTest.toggleOther(screen);
        screen.findViewById(R.id.tv_setReminder).performClick();
        assertEquals(screen.getString(R.string.pleaseFillFirst), ShadowToast.getTextOfLatestToast());
    }
}
