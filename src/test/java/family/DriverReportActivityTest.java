/*
 * Walks the driving report path from a member's page in SignedInTest's setup: Ravi joins a circle,
 * his drives are recorded, and this phone opens his page. openReport waits for the weekly report
 * card, taps it and returns whatever intent that queued. One test checks that without a
 * subscription nothing opens and an upgrade dialog appears. The other subscribes, opens the
 * report, steps a week back and forward, then follows the high speed events into one journey's
 * tracking screen.
 */
package family;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.pelderen.familylocator.R;
import com.pelderen.familylocator.UserDetailsActivityTest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import utils.UtilsFunctions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DriverReportActivityTest extends SignedInTest {

    /** The driving-report card on the member's page, tapped. */
    private static Intent openReport(UserHomeScreen page) throws Exception {
        RecyclerView rows = page.findViewById(R.id.recyclerView);
        waitUntil(() -> texts(rows).contains("weekly driver report"));
        // Every row carrying the report text is tapped. getNextStartedActivity then returns the
        // queued intent, or null when the tap started nothing.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (texts(rows.getChildAt(i)).contains("weekly driver report")) {
                rows.getChildAt(i).findViewById(R.id.rl_driving_report_summary).performClick();
            }
        }
        return shadowOf(page).getNextStartedActivity();
    }

    private static String shown(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void theReportIsForSubscribersOnly() throws Exception {
        JSONObject ravi = newUser("Ravi");
        joinedCircle(ravi, "Office");
        drive(ravi, System.currentTimeMillis() - 60000);

        // A null intent means the report did not open. The dialog held in
        // UtilsFunctions.currentDialog must carry the upgrade message instead.
        assertNull(openReport(memberPage("Ravi")));
        assertEquals(app().getString(R.string.upgradeMsg), ((TextView) UtilsFunctions.currentDialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void aWeekOfDrivesLeadsToTheJourneysWithAKindOfEvent() throws Exception {
        JSONObject ravi = newUser("Ravi");
        joinedCircle(ravi, "Office");
        drive(ravi, System.currentTimeMillis() - 60000);
        // Two drives half a minute apart. The second one's id is kept so the journey opened at the
        // end can be matched to it.
        long second = drive(ravi, System.currentTimeMillis() - 30000);
        UserDetailsActivityTest.subscribeOnThisPhone();

        DriverReportActivity report = Robolectric.buildActivity(DriverReportActivity.class, openReport(memberPage("Ravi"))).setup().get();
        waitUntil(() -> shown(report, R.id.total_drive_value).equals("2"));
        // Two drives give 16 km in total, consistent with the 8 km per drive that the event rows
        // and the tracking title show.
        assertEquals("16", shown(report, R.id.total_km_value));
        assertEquals(report.getString(R.string.thisWeek), shown(report, R.id.changeDate));
        // The left arrow moves to the previous week, which has no drives. The right arrow comes
        // back to this week's count of 2.
        report.findViewById(R.id.arrorLeft).performClick();
        waitUntil(() -> shown(report, R.id.total_drive_value).equals("0"));
        report.findViewById(R.id.arrorRight).performClick();
        waitUntil(() -> shown(report, R.id.total_drive_value).equals("2"));

        report.findViewById(R.id.rl_highSpeed).performClick();
        DrivingEventActivity events = Robolectric.buildActivity(DrivingEventActivity.class, shadowOf(report).getNextStartedActivity()).setup().get();
        RecyclerView rows = events.findViewById(R.id.recyclerView);
        // Expected rows: a header counting 2 for Today, then one row per 8 km drive, each with 1
        // event. The list text is the failure message, so a mismatch shows what was rendered.
        assertTrue(texts(rows), texts(rows).matches(".*2 \\| Today \\| 8km Drive .* 1 \\| 8km Drive .* 1 \\| "));
        // Child 2 is the second drive's row, as the journeyId check confirms.
        rows.getChildAt(2).performClick();
        Intent journey = shadowOf(events).getNextStartedActivity();
        assertEquals(second, journey.getLongExtra("journeyId", 0));
        // The static journeyMap is cleared so nothing left over from the member page carries into
        // TrackingActivity.
        UserHomeScreen.journeyMap.clear();
        TrackingActivity tracking = Robolectric.buildActivity(TrackingActivity.class, journey).setup().get();
        waitUntil(() -> "8 km Trip".equals(String.valueOf(((Toolbar) tracking.findViewById(R.id.toolbar)).getTitle())));
        assertEquals("1", shown(tracking, R.id.highspeed));
    }
}
