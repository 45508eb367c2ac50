/*
 * Checks profile pushes: a contact joining, an updated profile, a verified email, and profile
 * requests, approvals, declines and views. Tests that need a contact save one through contact with
 * id 4, so the tapped Intent's phoneId must read "4". Tests that fetch a profile poll with
 * waitUntil, because the fetch completes after push returns.
 */
package services;

import android.content.Intent;

import com.pelderen.familylocator.MainActivity;
import com.pelderen.familylocator.PendingRequestActivity;
import com.pelderen.familylocator.R;
import com.pelderen.familylocator.UserDetailsActivity;
import com.pelderen.familylocator.ViewProfileActivity;

import org.json.JSONObject;
import org.junit.Test;

import velveVik.ContactsLoaderDB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ProfilePushTest extends ServiceTest {

    @Test
    public void aContactWhoJoinsIsShownAndOpensTheirDetails() throws Exception {
        JSONObject ravi = newUser("Ravi");
        // Saved under a name that differs from the profile's, so the notice must show the
        // contact's saved name.
        contact(4, "Ravi Kumar", ravi.getString("phone"));

        push("type", "joined", "uid", ravi.getString("uid"), "phone", ravi.getString("phone"));

        assertTrue(text(notification()), text(notification()).contains("Ravi Kumar"));
        Intent tap = tap(notification());
        assertEquals(UserDetailsActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(ravi.getString("uid"), tap.getStringExtra("uid"));
        assertEquals("4", tap.getStringExtra("phoneId"));
        // The user row is written after the notice, so it is polled for.
        waitUntil(() -> db.getUserTable(ravi.getString("uid")) != 0);
    }

    @Test
    public void anUpdatedProfileIsFetchedIntoTheContacts() throws Exception {
        JSONObject ravi = newUser("Ravi");
        // The last name is set only on the server, and the push carries just uid and phone, so the
        // app must fetch it.
        call("POST", "user/update", new JSONObject().put("firstName", "Ravi").put("lastName", "Rao"), ravi);

        push("type", "profileUpdated", "uid", ravi.getString("uid"), "phone", ravi.getString("phone"), "imageFlag", "false");

        // mapByPhone is a static map; once the phone appears, its entry holds the fetched last
        // name, and the local name joins first and last names.
        waitUntil(() -> ContactsLoaderDB.mapByPhone.containsKey(ravi.getString("phone")));
        assertEquals("Rao", ContactsLoaderDB.mapByPhone.get(ravi.getString("phone")).getLastName());
        assertEquals("Ravi Rao", db.getName(ravi.getString("uid")));
    }

    @Test
    public void aVerifiedEmailIsMarked() {
        // A payload with nothing but its type still sets the emailVerify pref.
        push("type", "emailProfile");

        assertTrue(prefs().getBoolean("emailVerify", false));
    }

    @Test
    public void aProfileRequestOpensThePendingRequests() {
        push("type", "profileRequest", "name", "Ravi");

        assertTrue(text(notification()).contains("Ravi"));
        assertTrue(tap(notification()).getBooleanExtra("isNotification", false));
        assertEquals(PendingRequestActivity.class.getName(), tap(notification()).getComponent().getClassName());
    }

    @Test
    public void anApprovedRequestOpensThePrivateProfile() throws Exception {
        JSONObject ravi = newUser("Ravi");
        contact(4, "Ravi Kumar", ravi.getString("phone"));
        // Links the saved contact to the uid so the approval can resolve phoneId "4".
        db.updatePhoneUid(ravi.getString("phone"), ravi.getString("uid"));

        push("type", "profileApproval", "uid", ravi.getString("uid"), "name", "Ravi", "phone", ravi.getString("phone"));

        Intent tap = tap(notification());
        assertEquals(UserDetailsActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(ravi.getString("uid"), tap.getStringExtra("uid"));
        assertEquals("4", tap.getStringExtra("phoneId"));
        assertTrue(tap.getBooleanExtra("isPrivate", false));
    }

    @Test
    public void aDeclinedRequestIsShown() {
        push("type", "profileDecline", "name", "Ravi");

        assertTrue(text(notification()).contains("Ravi"));
        assertEquals(MainActivity.class.getName(), tap(notification()).getComponent().getClassName());
    }

    @Test
    public void aProfileViewIsCountedAndOpensTheViewers() {
        push("type", "profileViewed", "msg", "Ravi viewed your profile");

        // A single view push raises viewProfileCount from its default of 0 to 1.
        assertEquals(1, prefs().getInt("viewProfileCount", 0));
        assertTrue(text(notification()).contains("Ravi viewed your profile"));
        assertEquals(ViewProfileActivity.class.getName(), tap(notification()).getComponent().getClassName());
        // The notice is posted on the default channel id taken from the app's resources.
        assertEquals(app().getString(R.string.default_notification_channel_id), notification().getChannelId());
    }
}
