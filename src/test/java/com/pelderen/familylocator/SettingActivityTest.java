/*
 * Tests of the settings screen, each starting from a user signed in through Phones.signedInHere
 * and checking the result in shared preferences, on the server, or in the next activity started.
 * Profile visibility and circle sharing are read back from prefs and from the server's user/detail
 * reply. The block and licence screens are built from the intents the settings screen starts.
 * Logout and deactivation both route to SplashActivity, and each is then checked by calling the
 * server with the old credentials and expecting a failure status in the exception message.
 */
package com.pelderen.familylocator;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.accountkit.Account;
import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.AccountKitCallback;
import com.facebook.accountkit.AccountKitError;
import com.facebook.accountkit.PhoneNumber;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import database.DBHelper;
import utils.ApplicationLoader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class SettingActivityTest extends AppTest {

    @Test
    public void profileVisibilityAndCircleSharingGoToTheServer() throws Exception {
        // me[0] is used below as the user id in user/detail queries, with me as the caller's
        // session.
        String[] me = Phones.signedInHere("Meera");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();

        settings.findViewById(R.id.rl_who_see).performClick();
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 is chosen and then confirmed with the neutral button.
        shadowOf(choice).clickOnItem(1);
        choice.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        settings.findViewById(R.id.rl_setting_familySetting).performClick();

        SwitchCompat circleOn = (SwitchCompat) settings.findViewById(R.id.sc_family);
        // The label, the switch and both prefs are written after the taps return, so all four are
        // awaited together.
        waitUntil(() -> ((TextView) settings.findViewById(R.id.sub_tv_who_see)).length() > 0 && !circleOn.isChecked() && prefs().contains("pref_circleOn")
                && prefs().contains("pref_whoSeeProfile"));
        // Choice index 1 is stored as 1, shown with the requestOnly label, and sent to the server
        // as isPrivate true.
        assertEquals(1, prefs().getInt("pref_whoSeeProfile", -1));
        assertEquals(settings.getString(R.string.requestOnly), ((TextView) settings.findViewById(R.id.sub_tv_who_see)).getText().toString());
        assertFalse(prefs().getBoolean("pref_circleOn", true));
        JSONObject user = new JSONObject(Phones.call("GET", "user/detail?id=" + me[0], me, null)).getJSONObject("userInfo");
        assertTrue(user.getBoolean("isPrivate"));

        // Reopened later, Done without a new tap sends the preselected choice again.
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TextView whoSee = again.findViewById(R.id.sub_tv_who_see);
        again.findViewById(R.id.rl_who_see).performClick();
        // Clearing the label means the wait below passes only once pressing Done writes it again.
        whoSee.setText("");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        waitUntil(() -> whoSee.length() > 0);
        // The resent choice keeps the account private.
        assertTrue(new JSONObject(Phones.call("GET", "user/detail?id=" + me[0], me, null)).getJSONObject("userInfo").getBoolean("isPrivate"));
    }

    @Test
    public void blockSettingsAreKept() throws Exception {
        Phones.signedInHere("Meera");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();

        settings.findViewById(R.id.rl_blockSetting).performClick();
        // The block screen is built from the intent the settings screen started.
        BlockSettingActivity block = Robolectric.buildActivity(BlockSettingActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        ListView rows = (ListView) block.findViewById(R.id.lv_blk_setting);
        // One tap on row 0 leaves boolBlockSpam false; the default of true passed to getBoolean
        // would have hidden a missing write.
        shadowOf(rows).performItemClick(0);
        shadowOf(rows).performItemClick(1);
        // Row 1 opens a dialog; item 1 is saved as callBlockType 1.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertFalse(prefs().getBoolean("boolBlockSpam", true));
        assertEquals(1, prefs().getInt("callBlockType", 0));
    }

    @Test
    public void licencesListTheLibrariesTheAppUses() throws Exception {
        Phones.signedInHere("Meera");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();

        settings.findViewById(R.id.rl_licence).performClick();
        LicenceActivity licences = Robolectric.buildActivity(LicenceActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();

        RecyclerView list = (RecyclerView) licences.findViewById(R.id.list);
        // A name row and a licence row for each of the 11 libraries.
        assertEquals(22, list.getAdapter().getItemCount());
    }

    @Test
    public void logoutEndsTheSessionAndWipesTheDeviceButTheToken() throws Exception {
        String[] me = Phones.signedInHere("Meera");
        // A stored group gives the wipe something to remove; the count must reach 0 afterwards.
        DBHelper.getInstance(app()).insertGroupDetail("Family", "", "g1", me[0], "ABC123", 1L, 0L, 100L);
        // Signed in through Account Kit (otpVersion 2, as the splash screen stored it).
        ApplicationLoader.editSharedInt("otpVersion", 2);
        // Account Kit holds a signed-in account, so logout must end it too.
        AccountKit.logIn(new Account("+919812300010", new PhoneNumber("91", "9812300010")));
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();

        settings.findViewById(R.id.rl_logout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The restart comes after the logout completes, so the test waits for it before asserting.
        waitUntil(() -> shadowOf(settings).peekNextStartedActivity() != null);
        assertEquals(SplashActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", prefs().getString("uid", ""));
        // The push token survives the wipe, while uid is cleared.
        assertEquals("push-token", prefs().getString("token", ""));
        assertEquals(0, DBHelper.getInstance(app()).getGroupCount());
        // Only onSuccess fails the test; once signed out, Account Kit is expected to answer
        // through onError.
        AccountKit.getCurrentAccount(new AccountKitCallback<Account>() {
            @Override
            public void onSuccess(Account account) {
                fail("Account Kit is still signed in");
            }

            @Override
            public void onError(AccountKitError error) {
            }
        });
        try {
            // The old session now gets 401, which Phones.call reports as an IllegalStateException
            // that includes the status.
            Phones.call("GET", "user/detail?id=" + me[0], me, null);
            fail("the old session still works");
        } catch (IllegalStateException expected) {
            assertTrue(expected.getMessage().contains("401"));
        }
    }

    @Test
    public void deactivateDeletesTheAccount() throws Exception {
        String[] me = Phones.signedInHere("Meera");
        // A second signed-in user makes the lookup, because the deleted user's own session cannot
        // query it.
        String[] other = Phones.signIn();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();

        settings.findViewById(R.id.rl_deactivate).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitUntil(() -> shadowOf(settings).peekNextStartedActivity() != null);
        assertEquals(SplashActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", prefs().getString("uid", ""));
        try {
            // The deleted account's id is answered with 400.
            Phones.call("GET", "user/detail?id=" + me[0], other, null);
            fail("the account is still there");
        } catch (IllegalStateException expected) {
            assertTrue(expected.getMessage().contains("400"));
        }
    }
}
