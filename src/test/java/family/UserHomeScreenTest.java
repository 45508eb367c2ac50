/*
 * Tests a member's page for one other circle member. Both users report their locations, and the
 * other member uploads one drive yesterday and ten today. The test waits for the journey list to
 * end and for a distance to show, then matches the page text against the location, the distance
 * and the trips grouped by day.
 */
package family;

import android.support.v7.widget.RecyclerView;

import com.pelderen.familylocator.R;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Date;

import utils.UtilsMethod;

import static org.junit.Assert.assertTrue;

public class UserHomeScreenTest extends SignedInTest {

    @Test
    public void showsWhereAMemberIsHowFarAwayAndTheirJourneysByDay() throws Exception {
        JSONObject ravi = newUser("Ravi");
        joinedCircle(ravi, "Office");
        locate(me, 12.9716, 77.5946, "MG Road");
        locate(ravi, 12.9352, 77.6245, "Koramangala");
        long today = UtilsMethod.atStartOfDay(new Date());
        // On a 24-hour day, 12 hours before today's start falls in yesterday; the ten drives that
        // follow start one second apart from today's start.
        drive(ravi, today - 12 * 3600000L);
        for (int i = 0; i < 10; i++) {
            drive(ravi, today + i * 1000);
        }

        UserHomeScreen screen = memberPage("Ravi");
        RecyclerView rows = screen.findViewById(R.id.recyclerView);
        waitUntil(() -> texts(rows).contains("end of Ravi's journey"));
        // A row bound while a distance request is in flight keeps its distance hidden (isDistance);
        // bind it again, as scrolling back to it does, until a request lands on the shown row.
        long[] bound = {System.currentTimeMillis()};
        waitUntil(() -> {
            boolean shown = texts(rows).contains(" away (");
            // Rebinds the rows at most once every 2000 ms while the distance text is still
            // missing.
            if (!shown && System.currentTimeMillis() - bound[0] > 2000) {
                rows.getAdapter().notifyDataSetChanged();
                bound[0] = System.currentTimeMillis();
            }
            return shown;
        });

        String page = texts(rows);
        assertTrue(page, page.matches("Koramangala Last updated .* away \\(.*"));
        // texts separates rows with "| ", so this pattern needs ten trips under Today and one
        // under Yesterday.
        assertTrue(page, page.matches(".*\\| Today \\|( 8 km Trip .*){10}\\| Yesterday \\| 8 km Trip .*"));
    }
}
