/*
 * Tests the first-profile screen. A valid name and email are saved to the backend, the screen
 * starts home, and a newly built splash screen then also goes home. A missing name or a bad email
 * sets field errors, nothing is started, and the profile is not marked verified.
 */
package com.pelderen.familylocator;

import android.content.Intent;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import utils.ApplicationLoader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class ProfileScreenActivityTest extends AppTest {

    @Test
    public void theFirstProfileIsSavedAndTheNextLaunchGoesHome() throws Exception {
        String[] me = signedInWithoutProfile();
        ProfileScreenActivity profile = Robolectric.buildActivity(ProfileScreenActivity.class, new Intent().putExtra("isFirst", true)).setup().get();

        ((EditText) profile.findViewById(R.id.et_first_name)).setText("Meera");
        ((EditText) profile.findViewById(R.id.et_last_name)).setText("Iyer");
        ((EditText) profile.findViewById(R.id.et_email)).setText("meera@example.com");
        profile.findViewById(R.id.btn_save).performClick();

        // The save finishes off the main thread, so the test waits until the screen has started an
        // activity.
        waitUntil(() -> shadowOf(profile).peekNextStartedActivity() != null);
        // getNextStartedActivity consumes the intent that peekNextStartedActivity only looked at.
        assertEquals(HomeActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        JSONObject user = new JSONObject(Phones.call("GET", "user/detail?id=" + me[0], me, null)).getJSONObject("userInfo");
        assertEquals("Meera", user.getString("firstName"));
        assertEquals("meera@example.com", user.getString("email"));
        // A newly built splash screen reads the prefs the save left, so reaching home shows the
        // profile state persisted.
        SplashActivity next = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(HomeActivity.class.getName(), shadowOf(next).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aMissingNameOrABadEmailIsRefused() throws Exception {
        signedInWithoutProfile();
        ProfileScreenActivity profile = Robolectric.buildActivity(ProfileScreenActivity.class, new Intent().putExtra("isFirst", true)).setup().get();
        EditText name = (EditText) profile.findViewById(R.id.et_first_name), email = (EditText) profile.findViewById(R.id.et_email);

        profile.findViewById(R.id.btn_save).performClick();
        // String.valueOf turns a null error into "null", so the assert fails instead of throwing.
        assertEquals("required", String.valueOf(name.getError()));
        name.setText("Meera");
        // An address with nothing after the @ must be rejected.
        email.setText("meera@");
        profile.findViewById(R.id.btn_save).performClick();
        assertEquals("invalid", String.valueOf(email.getError()));

        // The pause gives any wrongly started save time to show before the test checks that
        // nothing happened.
        Thread.sleep(200);
        assertNull(shadowOf(profile).getNextStartedActivity());
        // profileVerified stays empty, unlike the value signedInHere writes for a finished
        // profile.
        assertEquals("", prefs().getString("profileVerified", ""));
    }

    /** What sign-in leaves for a new user. */
    private static String[] signedInWithoutProfile() throws Exception {
        // Only the ids and the isFirst flag are written to the prefs, not the name or profile
        // flags that signedInHere adds.
        String[] me = Phones.signIn();
        ApplicationLoader.editSharedString("uid", me[0]);
        ApplicationLoader.editSharedString("appId", me[1]);
        ApplicationLoader.editSharedBoolen("isFirst", true);
        return me;
    }
}
