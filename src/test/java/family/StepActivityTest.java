/*
 * Tests the step-goal screen and its day history against the server, with me as the circle's admin
 * and one other member. Setup registers a step-counter sensor and binds the app's TrackerService.
 * The helpers post goals and the other member's counts through the API, fire sensor events, and
 * read row texts straight from the list adapters. Tests set goals through StepActivity's popup,
 * open DailyStepActivity through the history link and step between days with its arrows, then
 * compare what the screen shows with what the other member reads back from the server. The
 * preferences stepCount and todayEndTime seed my own locally counted steps.
 */
package family;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelderen.familylocator.AppTest;
import com.pelderen.familylocator.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

import services.TrackerService;
import utils.UtilsMethod;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class StepActivityTest extends AppTest {
    Circle circle;

    /** I (the admin) and another member in a circle; the phone has a step counter; the step screens bind the app's TrackerService as the host binds it. */
    @Before
    public void circleAndService() throws Exception {
        circle = Circle.withOtherMember(prefs());
        // Without a step counter on the shadow SensorManager, getDefaultSensor in stepCounter
        // would have no sensor to report from.
        shadowOf(sensors()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER));
        TrackerService service = Robolectric.buildService(TrackerService.class).create().get();
        // Bind requests for TrackerService are answered with this instance's binder, so the step
        // screens connect to a running service.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(new ComponentName(app(), TrackerService.class), service.onBind(null));
    }

    static SensorManager sensors() {
        return (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
    }

    /** The step counter reports its total since the phone started, as the host's sensor service does. */
    static void stepCounter(float total) {
        Sensor sensor = sensors().getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        // The value sent is a running total since the phone started; the last test expects events
        // of 5000 then 5250 to show as 250 steps.
        shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[]{total}).setTimestamp(System.nanoTime()).build());
    }

    /** The admin's phone sets the circle's step goal from the day that starts at dayStart, as a new activity. */
    void goal(long dayStart, int goal) throws Exception {
        // Each goal is tied to the startTime of its day; twoDays uses this to give yesterday and
        // today different goals.
        Circle.call("POST", "group/activity/update", circle.me, new JSONObject().put("gid", circle.gid).put("activityType", 1)
                .put("startTime", dayStart).put("goal", goal).put("isNew", true));
    }

    /** The other member's phone reports the day's step count so far at the given time. */
    void othersSteps(int count, long time) throws Exception {
        Circle.call("POST", "activity/step", circle.other, new JSONObject().put("gid", circle.gid).put("stepCount", count).put("time", time));
    }

    /** The text of a view in the list's row for the other member (the second member in the DB). */
    static String otherRow(ListView list, int id) {
        return ((TextView) list.getAdapter().getView(1, null, list).findViewById(id)).getText().toString();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void adminSetsTheGoalAndTodaysStepsShowAgainstIt() throws Exception {
        // The other member's 4000 steps are on the server before the screen opens, so a later
        // screen can show them against the goal.
        othersSteps(4000, System.currentTimeMillis());
        StepActivity screen = Robolectric.buildActivity(StepActivity.class).setup().get();
        screen.findViewById(R.id.tv_setAGoal).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        ((EditText) popup.findViewById(R.id.etsetGoal)).setText("8000");
        popup.findViewById(R.id.tv_done).performClick();
        // The goal is saved asynchronously, so the test waits for the header text before reading
        // the server.
        waitUntil(() -> text(screen, R.id.txt_todayGoal).equals("Today's Goal: 8000"));
        // Reading as the other member, over today's start and end, shows that the goal is stored
        // for the circle and not only on the admin's phone.
        String seenByOther = Circle.call("GET", "activity/step?startTime=" + UtilsMethod.atStartOfDay(new Date())
                + "&endTime=" + UtilsMethod.atEndOfDay(new Date()) + "&t=1&gd=" + circle.gid, circle.other, null);
        assertEquals(8000, new JSONObject(seenByOther).getInt("goal"));

        // A fresh StepActivity loads the goal and the counts again from the server; 4000 of 8000
        // steps gives the 50% checked below.
        StepActivity later = Robolectric.buildActivity(StepActivity.class).setup().get();
        ListView list = later.findViewById(R.id.listview);
        waitUntil(() -> otherRow(list, R.id.stepCount).equals("4000 steps"));
        assertEquals("50%", otherRow(list, R.id.stepPercent));
    }

    /** The admin's phone sets the goal from the open step screen, as its "set a goal" popup does. */
    static void setGoal(StepActivity screen, String goal) throws Exception {
        screen.findViewById(R.id.tv_setAGoal).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        ((EditText) popup.findViewById(R.id.etsetGoal)).setText(goal);
        popup.findViewById(R.id.tv_done).performClick();
        waitUntil(() -> text(screen, R.id.txt_todayGoal).equals("Today's Goal: " + goal));
    }

    /** Today's step activity of the circle, as the other member's phone reads it. */
    JSONObject todaysActivity() throws Exception {
        return new JSONObject(Circle.call("GET", "activity/step?startTime=" + UtilsMethod.atStartOfDay(new Date())
                + "&endTime=" + UtilsMethod.atEndOfDay(new Date()) + "&t=1&gd=" + circle.gid, circle.other, null));
    }

    @Test
    public void aSecondGoalTheSameDayChangesTodaysActivityInsteadOfAddingOne() throws Exception {
        StepActivity screen = Robolectric.buildActivity(StepActivity.class).setup().get();
        setGoal(screen, "8000");
        // Keeps the id of the activity the first goal created, so it can be compared after the
        // second goal.
        long activityId = todaysActivity().getLong("activityId");

        setGoal(screen, "9000");
        // The same id after a second goal on the same day shows that the existing activity was
        // changed rather than a new one added.
        assertEquals(activityId, todaysActivity().getLong("activityId"));
        assertEquals(9000, todaysActivity().getInt("goal"));
    }

    @Test
    public void aGoalOfZeroOnTheServerIsReplacedSoTheScreenStopsAsking() throws Exception {
        // Posts a zero goal for today directly, without the popup; the screen is then expected to
        // show 10000 in its header.
        goal(UtilsMethod.atStartOfDay(new Date()), 0);
        StepActivity screen = Robolectric.buildActivity(StepActivity.class).setup().get();
        waitUntil(() -> text(screen, R.id.txt_todayGoal).equals("Today's Goal: 10000"));
    }

    /** Yesterday the goal was 5000 and the other member walked 6000; today the goal is 8000 and 4000 so far. */
    private void twoDays() throws Exception {
        // hours12 is 43,200,000 ms, so on a 24-hour day today - 2*hours12 is yesterday's start and
        // today - hours12 is noon yesterday, which puts the 6000 steps in yesterday.
        long today = UtilsMethod.atStartOfDay(new Date()), hours12 = 12 * 60 * 60 * 1000L;
        goal(today - 2 * hours12, 5000);
        othersSteps(6000, today - hours12);
        goal(today, 8000);
        othersSteps(4000, System.currentTimeMillis());
    }

    /** Opens the step history from the step screen, as its "previous history" does, and goes back a day. */
    private static DailyStepActivity yesterdayFrom(StepActivity steps) throws Exception {
        // The history screen is built from the intent the step screen started, so it opens with
        // whatever the step screen passes.
        steps.findViewById(R.id.tv_previousHistory).performClick();
        DailyStepActivity history = Robolectric.buildActivity(DailyStepActivity.class, shadowOf(steps).getNextStartedActivity()).setup().get();
        // The history opens on today (goal 8000), and one left arrow has to load yesterday with
        // its goal of 5000.
        waitUntil(() -> text(history, R.id.goalofday).equals("Goal of day: 8000 steps"));
        history.findViewById(R.id.arrorLeft).performClick();
        waitUntil(() -> text(history, R.id.goalofday).equals("Goal of day: 5000 steps"));
        return history;
    }

    @Test
    public void historyArrowsShowEachDaysStepsAgainstThatDaysGoal() throws Exception {
        twoDays();
        DailyStepActivity history = yesterdayFrom(Robolectric.buildActivity(StepActivity.class).setup().get());
        ListView list = history.findViewById(R.id.listview);
        assertEquals("6000 steps", otherRow(list, R.id.stepCount));
        // The trophy shows on yesterday's row because 6000 steps beat that day's goal of 5000.
        assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.iv_tropy).getVisibility());

        history.findViewById(R.id.arrorRight).performClick();
        // The right arrow returns to today, labelled "Today", where 4000 of 8000 gives 50%.
        waitUntil(() -> text(history, R.id.changeDate).equals("Today"));
        assertEquals("4000 steps", otherRow(list, R.id.stepCount));
        assertEquals("50%", otherRow(list, R.id.stepPercent));
    }

    @Test
    public void aDayThatFailsToLoadLeavesTheArrowsOnTheDayShown() throws Exception {
        twoDays();
        StepActivity steps = Robolectric.buildActivity(StepActivity.class).setup().get();
        steps.findViewById(R.id.tv_previousHistory).performClick();
        DailyStepActivity history = Robolectric.buildActivity(DailyStepActivity.class, shadowOf(steps).getNextStartedActivity()).setup().get();
        waitUntil(() -> text(history, R.id.goalofday).equals("Goal of day: 8000 steps"));
        // The current app.link is kept so the finally block can restore it for the rest of the
        // run.
        String link = System.getProperty("app.link");
        // Requests now go to a closed local port, so the left-arrow load fails and shows the
        // request-failed toast.
        System.setProperty("app.link", "http://127.0.0.1:1/"); // nothing listens there
        try {
            history.findViewById(R.id.arrorLeft).performClick();
            waitUntil(() -> history.getString(R.string.requestFailedPleaseTryAgain).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            System.setProperty("app.link", link);
        }

        // With the link restored, one more left arrow still lands on yesterday (5000), which shows
        // the failed load did not move the day being shown.
        history.findViewById(R.id.arrorLeft).performClick();
        waitUntil(() -> text(history, R.id.goalofday).equals("Goal of day: 5000 steps"));
    }

    @Test
    public void historyLeavesTodaysGoalAndCountsOnTheStepScreen() throws Exception {
        twoDays();
        StepActivity steps = Robolectric.buildActivity(StepActivity.class).setup().get();
        ListView list = steps.findViewById(R.id.listview);
        waitUntil(() -> otherRow(list, R.id.stepCount).equals("4000 steps"));
        // Going back from the history must not leave yesterday's figures on the step screen;
        // today's 4000 steps and 50% must still show.
        yesterdayFrom(steps).onBackPressed();

        assertEquals("4000 steps", otherRow(list, R.id.stepCount));
        assertEquals("50%", otherRow(list, R.id.stepPercent));
    }

    @Test
    public void historyShowsMyStepsCountedTodayBeforeTheServerHasThem() throws Exception {
        goal(UtilsMethod.atStartOfDay(new Date()), 8000);
        // Seeds 2000 locally counted steps for today (todayEndTime is the end of today) that the
        // server has not received.
        prefs().edit().putInt("stepCount", 2000).putLong("todayEndTime", UtilsMethod.atEndOfDay(new Date())).commit();
        StepActivity steps = Robolectric.buildActivity(StepActivity.class).setup().get();
        steps.findViewById(R.id.tv_previousHistory).performClick();
        DailyStepActivity history = Robolectric.buildActivity(DailyStepActivity.class, shadowOf(steps).getNextStartedActivity()).setup().get();
        ListView list = history.findViewById(R.id.listview);
        waitUntil(() -> text(history, R.id.goalofday).equals("Goal of day: 8000 steps") && list.getAdapter() != null);
        // Row 0 is my own row, and it shows the local 2000.
        assertEquals("2000 steps", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.stepCount)).getText().toString());
    }

    @Test
    public void myOwnStepsAreCountedFromTheNewDayAndReachTheCircle() throws Exception {
        goal(UtilsMethod.atStartOfDay(new Date()), 8000);
        // A todayEndTime one millisecond before today's start marks the stored 900 as yesterday's,
        // so the count has to start afresh.
        prefs().edit().putInt("stepCount", 900).putLong("todayEndTime", UtilsMethod.atStartOfDay(new Date()) - 1).commit(); // yesterday's
        StepActivity screen = Robolectric.buildActivity(StepActivity.class).setup().get();
        waitUntil(() -> text(screen, R.id.txt_todayGoal).equals("Today's Goal: 8000"));

        stepCounter(5000);
        stepCounter(5250);
        ListView list = screen.findViewById(R.id.listview);
        // 5250 - 5000 = 250, which means the stale 900 is not added.
        waitUntil(() -> ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.stepCount)).getText().toString().equals("250 steps"));
        // After counting, the screen has moved todayEndTime forward to the end of today.
        assertEquals(UtilsMethod.atEndOfDay(new Date()), prefs().getLong("todayEndTime", 0));
        // Polls the server as the other member until my 250 steps appear in today's activity.
        waitUntil(() -> Circle.call("GET", "activity/step?startTime=" + UtilsMethod.atStartOfDay(new Date()) + "&endTime=" + UtilsMethod.atEndOfDay(new Date())
                + "&t=1&gd=" + circle.gid, circle.other, null).contains("\"stepCount\":250"));
    }
}
