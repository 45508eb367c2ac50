/*
 * Checks how a pushed step message changes the step row stored for circle g1 and which
 * notification it raises, one push per test.
 */
package services;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Step goals of the circle "g1" ("Family"). */
public class StepPushTest extends ServiceTest {

    /**
     * Runs before each test so that circle g1 exists under the name Family, which every expected
     * notification text ends with.
     */
    @Before
    public void circle() {
        db.insertGroupDetail("Family", "", "g1", "u1", "ABC123", 1, 1, 100);
    }

    private String step() {
        // The expected strings join the four selected columns with "|" in this order: activity id,
        // type, start time, goal.
        return row("select step_activity_id, step_activity_type, step_startTime, step_goal from step_table where step_gid = 'g1'");
    }

    @Test
    public void anUpdatedGoalReplacesTheStepActivity() {
        // Seeds activity 5 before the update. The push carries no activityType, so the expected
        // type 1 must survive, while the start time and goal come from the push.
        db.insertStep(5, "g1", 1, 100, 0, 6000);

        // The arguments are alternating key and value pairs.
        push("type", "activityUpdated", "activityId", "5", "goal", "8000", "startTime", "200", "gid", "g1", "userName", "Ravi", "msg", "updated");

        assertEquals("5|1|200|8000", step());
        assertEquals("New Steps Goal: 8000 is new goal for Family", text(notification()));
    }

    @Test
    public void aNewActivityIsKeptWithItsType() {
        push("type", "newActivity", "activityId", "6", "goal", "9000", "startTime", "300", "activityType", "2", "createdBy", "u2", "isNew", "true",
                "gid", "g1", "userName", "Ravi", "msg", "new");

        assertEquals("6|2|300|9000", step());
        assertEquals("New Steps Goal: 9000 is new goal for Family", text(notification()));
    }

    @Test
    public void anAchievedGoalIsShown() {
        // This message has no activityId, so only its notification is checked.
        push("type", "goalAchieved", "goal", "10000", "gid", "g1", "userName", "Ravi");

        assertEquals("Ravi achieved today's goal: Steps count: 10000", text(notification()));
    }
}
