/*
 * Tests circle creation for a signed-in user through SignedInTest's helpers. One test picks the
 * first suggested name and checks that the new circle becomes current in prefs and can be found on
 * the server by its code. The other checks that a blank name is refused with a toast and no stored
 * group.
 */
package family;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.pelderen.familylocator.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import database.DBHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CreateGroupActivityTest extends SignedInTest {

    @Test
    public void aSuggestedNameBecomesTheNewCurrentCircle() throws Exception {
        CreateGroupActivity screen = Robolectric.buildActivity(CreateGroupActivity.class).setup().get();
        RecyclerView suggestions = screen.findViewById(R.id.cardView);
        texts(suggestions);
        // The first suggestion is expected to fill in the name "Friends", which the groupName
        // check below confirms.
        suggestions.getChildAt(0).performClick();
        screen.findViewById(R.id.tv_done).performClick();
        waitUntil(screen::isFinishing);

        String gid = prefs().getString("groupGid", "");
        assertEquals("Friends", prefs().getString("groupName", ""));
        // The creation must raise the static apiCall flag on FamilyHomeScreen.
        assertTrue(FamilyHomeScreen.apiCall);
        // A fresh user, Ravi, searches by the code stored locally, so the server must hold the
        // same code for the gid saved in prefs.
        String found = call("GET", "group/search/code?code=" + DBHelper.getInstance(app()).getGroupCode(gid), null, newUser("Ravi"));
        assertEquals(gid, new JSONObject(found).getJSONObject("groupData").getString("gid"));
    }

    @Test
    public void anEmptyNameIsRefused() {
        CreateGroupActivity screen = Robolectric.buildActivity(CreateGroupActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.et_circleName)).setText("   ");
        screen.findViewById(R.id.tv_done).performClick();

        assertEquals(screen.getString(R.string.pleaseEnterCircleName), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        // Whitespace-only text counts as no name, and no group row may be written.
        assertEquals(0, DBHelper.getInstance(app()).getGroupCount());
    }
}
