/*
 * Covers an admin editing a circle from the home screen menu. This user owns "Family" with Ravi in
 * it, opens the edit screen from the started intent, removes Ravi, renames the circle to Work and
 * saves. The checks cover the return to FamilyHomeScreen, the new name in prefs, Ravi's local
 * membership and the member list held on the server.
 */
package family;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.pelderen.familylocator.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import database.DBHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EditCircleActivityTest extends SignedInTest {

    @Test
    public void theAdminRenamesTheCircleAndRemovesAMember() throws Exception {
        JSONObject ravi = newUser("Ravi");
        String gid = ownCircle("Family", ravi);
        FamilyHomeScreen home = Robolectric.buildActivity(FamilyHomeScreen.class).setup().get();
        // The menu is used only after both members, me and Ravi, are in the static member list.
        waitUntil(() -> FamilyHomeScreen.listDataTemp.size() == 2);
        shadowOf(home).clickMenuItem(R.id.edit);
        EditCircleActivity edit = Robolectric.buildActivity(EditCircleActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();

        ListView members = edit.findViewById(R.id.cardView);
        assertTrue(texts(members).contains("Ravi"));
        // Clicking row 1 is expected to select Ravi, whom the later checks find removed both
        // locally and on the server.
        members.performItemClick(members.getChildAt(1), 1, 1);
        ((EditText) edit.findViewById(R.id.et_circleName)).setText("Work");
        edit.findViewById(R.id.done).performClick();
        waitUntil(edit::isFinishing);

        Intent back = shadowOf(edit).getNextStartedActivity();
        assertEquals(FamilyHomeScreen.class.getName(), back.getComponent().getClassName());
        assertEquals("Work", prefs().getString("groupName", ""));
        // 0 means Ravi is no longer an available member of this gid in the local database.
        assertEquals(0, DBHelper.getInstance(app()).getMemberAvailable(gid, ravi.getString("uid")));
        // Fetched from the server as me, the member info must not contain Ravi's uid anywhere.
        String info = call("GET", "group/member/all/info?gid=" + gid + "&memberReq=true&movingType=-1", null, me);
        assertFalse(info.contains(ravi.getString("uid")));
    }
}
