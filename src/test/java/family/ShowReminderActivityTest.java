/*
 * Drives the reminder screen against the server API. Setup builds a two-member circle in which
 * each member sets a reminder for the other, then opens ShowReminderActivity and waits until each
 * of its two tabs lists one row. The tests read the first row of each tab, tap the for-others row
 * to edit or delete it through its popup, and check the outcome both on screen and in the other
 * member's reminders from the server. The last test pauses the screen, posts a new reminder,
 * delivers a push message to the messaging service and then resumes.
 */
package family;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.pelderen.familylocator.AppTest;
import com.pelderen.familylocator.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import services.MyInstanceIDListenerService;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ShowReminderActivityTest extends AppTest {
    private Circle circle;
    private ActivityController<ShowReminderActivity> controller;
    private ShowReminderActivity screen;

    /** A reminder "from" sets for "to" on its phone. */
    private void remind(String[] from, String[] to, String msg) throws Exception {
        // The reminder is due one day (86400000 ms) after now, and uidData names only the first
        // entry of "to" as the member it is for.
        Circle.call("POST", "update/alerts", from, new JSONObject().put("gid", circle.gid).put("alertType", 5).put("msg", msg)
                .put("time", System.currentTimeMillis() + 86400000L).put("uidData", new JSONArray().put(new JSONObject().put("uid", to[0]).put("isReminder", true))));
    }

    @Before
    public void remindersBothWays() throws Exception {
        circle = Circle.withOtherMember(prefs());
        remind(circle.me, circle.other, "Buy milk");
        remind(circle.other, circle.me, "Call grandma");
        // setup() runs the activity through create, start and resume, so its fragments and lists
        // exist before the wait below.
        controller = Robolectric.buildActivity(ShowReminderActivity.class).setup();
        screen = controller.get();
        // The lists fill asynchronously from the server; waiting for one row in each tab keeps
        // every test from reading an empty adapter.
        waitUntil(() -> list(0).getCount() == 1 && list(1).getCount() == 1);
    }

    /** The list of tab 0 ("for others") or tab 1 ("for you"). */
    private ListView list(int tab) {
        // Relies on the fragment manager returning the tab fragments in tab order, index 0 then 1.
        Fragment fragment = screen.getSupportFragmentManager().getFragments().get(tab);
        return fragment.getView().findViewById(R.id.list_showCate);
    }

    private String what(int tab) {
        ListView list = list(tab);
        // Row 0 is built straight from the adapter instead of read from a laid-out child, so the
        // list need not be measured, but it must not be empty.
        return ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_what)).getText().toString();
    }

    /** Taps the reminder for others and picks Edit (0) or Delete (1) in its popup. */
    private void choose(int which) {
        // The item click must open a support AlertDialog whose list rows are Edit and Delete,
        // since the next line casts the latest dialog to that type.
        list(0).performItemClick(null, 0, 0);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, which, which);
        // Idling the main looper runs what the popup choice posted, such as starting the edit
        // screen or showing the delete confirmation.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private JSONArray remindersOf(String[] user) throws Exception {
        return new JSONObject(Circle.call("GET", "reminders/own?gid=" + circle.gid, user, null)).getJSONArray("reminders");
    }

    @Test
    public void showsTheRemindersForOthersAndForYou() {
        assertEquals("Buy milk", what(0));
        assertEquals("Call grandma", what(1));
    }

    @Test
    public void editsAReminderForOthers() throws Exception {
        choose(0);
        Intent edit = shadowOf(screen).getNextStartedActivity();
        assertEquals(AlertActivity.class.getName(), edit.getComponent().getClassName());
        AlertActivity alert = Robolectric.buildActivity(AlertActivity.class, edit).setup().get();
        EditText text = alert.findViewById(R.id.et_reminder);
        assertEquals("Buy milk", text.getText().toString());
        text.setText("Buy bread");
        alert.findViewById(R.id.tv_setReminder).performClick();
        // Waits until saving finishes the edit screen; the pause and resume that follow make the
        // reminder screen reload, so row 0 shows the new text.
        waitUntil(alert::isFinishing);
        controller.pause().resume();

        assertEquals("Buy bread", what(0));
        // The other member's own reminders hold the edited text, so the edit reached the server
        // and not just the list.
        assertEquals("Buy bread", remindersOf(circle.other).getJSONObject(0).getJSONObject("reminderData").getString("msg"));
    }

    @Test
    public void deletesAReminderForOthers() throws Exception {
        choose(1);
        // The delete choice asks for confirmation first; pressing the positive button carries the
        // delete out.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> list(0).getAdapter().getCount() == 0);

        assertEquals(0, remindersOf(circle.other).length());
    }

    @Test
    public void aReminderSetForMeWhileAwayShowsWhenIComeBack() throws Exception {
        // Pausing first means the push message arrives while the screen is in the background, so
        // resuming must reload tab 1.
        controller.pause();
        remind(circle.other, circle.me, "Water plants");
        Robolectric.buildService(MyInstanceIDListenerService.class).create().get().onMessageReceived(new RemoteMessage.Builder("app@fcm.googleapis.com")
                .addData("type", "reminder").addData("msg", "Water plants").addData("name", "Maya").build());
        controller.resume();

        // Tab 1 then holds two rows, and the new reminder is the first one.
        waitUntil(() -> list(1).getCount() == 2);
        assertEquals("Water plants", what(1));
    }
}
