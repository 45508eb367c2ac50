package com.pelderen.familylocator;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import utils.ApplicationLoader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashActivityTest extends AppTest {

    @Test
    public void newUserGetsStartedIntoLoginByTheServersOtpVersion() throws Exception {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        final SplashActivity splash = controller.get();
        waitUntil(() -> prefs().getBoolean("getResult", false));
        assertEquals(View.VISIBLE, splash.findViewById(R.id.rl_user).getVisibility());

        splash.findViewById(R.id.getStarted).performClick();

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void signedInUserWithAProfileGoesHome() {
        ApplicationLoader.editSharedString("uid", "u1");
        ApplicationLoader.editSharedString("profileVerified", "profileverified");
        ApplicationLoader.editSharedBoolen("user_data_successfully_inserted", true);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signedInUserWithoutAProfileIsAskedForOne() {
        ApplicationLoader.editSharedString("uid", "u1");

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        assertEquals(ProfileScreenActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
