/*
 * Covers three ways into joining a circle: an invite link resolved by the package manager, an
 * invitation screen reopened from gid and code extras, and a code typed into the pin view. For the
 * link, JoinCircleActivity hands off to InvitationCircleActivity, which lists the circle's creator
 * and joins on its bottom button, then opens the home screen while the join screen finishes.
 * Success is judged both locally, by the stored group name and code, and on the server, by the
 * circle's member list containing this user's uid.
 */
package family;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.goodiebag.pinview.Pinview;
import com.pelderen.familylocator.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import database.DBHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class JoinCircleActivityTest extends SignedInTest {

    @Test
    public void theInviteLinkJoinsTheCircle() throws Exception {
        JSONObject ravi = newUser("Ravi");
        JSONObject made = new JSONObject(call("POST", "group/create", new JSONObject().put("grpName", "Office"), ravi));
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://invite.example/circle?code=" + made.getString("code")));
        // Proves the manifest routes this link to JoinCircleActivity, not just that the activity
        // can read it when started directly.
        assertEquals(JoinCircleActivity.class.getName(), app().getPackageManager().resolveActivity(link, 0).activityInfo.name);

        JoinCircleActivity join = Robolectric.buildActivity(JoinCircleActivity.class, link).setup().get();
        // The hand-off happens asynchronously, so the test waits for the next activity instead of
        // taking it at once.
        waitUntil(() -> shadowOf(join).peekNextStartedActivity() != null);
        InvitationCircleActivity invitation = Robolectric.buildActivity(InvitationCircleActivity.class, shadowOf(join).getNextStartedActivity()).setup().get();
        assertTrue(texts(invitation.findViewById(R.id.recycler)).contains("Ravi"));
        invitation.findViewById(R.id.rl_bottom).performClick();
        waitUntil(() -> shadowOf(invitation).peekNextStartedActivity() != null);

        assertEquals(FamilyHomeScreen.class.getName(), shadowOf(invitation).getNextStartedActivity().getComponent().getClassName());
        assertTrue(join.isFinishing());
        assertEquals("Office", prefs().getString("groupName", ""));
        assertEquals(made.getString("code"), DBHelper.getInstance(app()).getGroupCode(made.getString("gid")));
        String members = call("GET", "group/member/all/info?gid=" + made.getString("gid") + "&memberReq=true&movingType=-1", null, ravi);
        assertTrue(members.contains(me.getString("uid")));
    }

    @Test
    public void anInvitationReopenedAfterTheAppRestartedStillJoins() throws Exception {
        JSONObject ravi = newUser("Ravi");
        JSONObject made = new JSONObject(call("POST", "group/create", new JSONObject().put("grpName", "Office"), ravi));
        // Only the gid and code extras are passed, as after a restart, with no earlier link or
        // join screen.
        Intent reopened = new Intent(app(), InvitationCircleActivity.class).putExtra("gid", made.getString("gid")).putExtra("code", made.getString("code"));
        InvitationCircleActivity invitation = Robolectric.buildActivity(InvitationCircleActivity.class, reopened).setup().get();
        invitation.findViewById(R.id.rl_bottom).performClick();
        waitUntil(() -> shadowOf(invitation).peekNextStartedActivity() != null);

        assertEquals(FamilyHomeScreen.class.getName(), shadowOf(invitation).getNextStartedActivity().getComponent().getClassName());
        String members = call("GET", "group/member/all/info?gid=" + made.getString("gid") + "&memberReq=true&movingType=-1", null, ravi);
        assertTrue(members.contains(me.getString("uid")));
    }

    @Test
    public void aCodeOfWrongLengthOrUnknownToTheServerIsRefused() throws Exception {
        JoinCircleActivity join = Robolectric.buildActivity(JoinCircleActivity.class).setup().get();
        Pinview pin = join.findViewById(R.id.pinview1);
        // Four characters are refused with a toast before anything is sent; ZZZZZZ has the right
        // length but matches no circle, so its refusal comes back as a dialog with the server's
        // message.
        pin.setText("AB12");
        join.findViewById(R.id.tv_sendCode).performClick();
        assertEquals(join.getString(R.string.pleaseEnterValidCode), ShadowToast.getTextOfLatestToast());

        pin.setText("ZZZZZZ");
        // Setting six characters submits on its own, without another button press.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);

        assertEquals("Invalid code", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(join).getNextStartedActivity());
    }
}
