/*
 * Checks that the invite screen shows this user's circle code as stored in the local DB, and that
 * the send button starts an activity whose wrapped send intent carries a message with that code
 * and an invite link ending in the same code.
 */
package family;

import android.content.Intent;
import android.widget.TextView;

import com.pelderen.familylocator.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import database.DBHelper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class InviteCodeActivityTest extends SignedInTest {

    @Test
    public void sharesTheCircleCodeWithTheInviteLink() throws Exception {
        String code = DBHelper.getInstance(app()).getGroupCode(ownCircle("Family"));
        InviteCodeActivity screen = Robolectric.buildActivity(InviteCodeActivity.class).setup().get();
        assertEquals(code, ((TextView) screen.findViewById(R.id.tv_invitecode)).getText().toString());

        screen.findViewById(R.id.tv_sendCode).performClick();

        // The started activity wraps the real share intent, so the send intent is read from its
        // EXTRA_INTENT extra.
        Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Join my circle with code " + code + "\nhttps://invite.example/circle?code=" + code, share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
