package family;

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
        drive(ravi, today - 12 * 3600000L);
        for (int i = 0; i < 10; i++) {
            drive(ravi, today + i * 1000);
        }

        UserHomeScreen screen = memberPage("Ravi");
        waitUntil(() -> texts(screen.findViewById(R.id.recyclerView)).contains("end of Ravi's journey"));

        String page = texts(screen.findViewById(R.id.recyclerView));
        assertTrue(page, page.matches("Koramangala Last updated .* away \\(.*"));
        assertTrue(page, page.matches(".*\\| Today \\|( 8 km Trip .*){10}\\| Yesterday \\| 8 km Trip .*"));
    }
}
