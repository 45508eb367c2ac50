/*
 * Tests of the splash screen's routing. For a new user, the screen checks the server, stores
 * getResult, shows the start panel, and Get Started leads to login. Stored uid and profile prefs
 * decide between the home and profile screens. The terms and privacy links open their pages. When
 * the backend answers otpVersion 2, sign-in goes through Account Kit's number-and-code form, and
 * its result is passed back to the splash screen, which then opens the first-time profile screen.
 */
package com.pelderen.familylocator;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.facebook.accountkit.ui.AccountKitActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.ThreadPoolExecutor;

import utils.ApplicationLoader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashActivityTest extends AppTest {

    @Test
    public void newUserGetsStartedIntoLoginByTheServersOtpVersion() throws Exception {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        final SplashActivity splash = controller.get();
        // getResult marks that the server check has finished; the start panel is visible only
        // after it.
        waitUntil(() -> prefs().getBoolean("getResult", false));
        assertEquals(View.VISIBLE, splash.findViewById(R.id.rl_user).getVisibility());

        splash.findViewById(R.id.getStarted).performClick();

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The splash screen finishes as it hands over to login.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void signedInUserWithAProfileGoesHome() {
        ApplicationLoader.editSharedString("uid", "u1");
        ApplicationLoader.editSharedString("profileVerified", "profileverified");
        // With uid, the profileverified value and the inserted-data flag all set, the screen goes
        // home.
        ApplicationLoader.editSharedBoolen("user_data_successfully_inserted", true);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signedInUserWithoutAProfileIsAskedForOne() {
        // uid alone is not enough for home; the user is sent to the profile screen.
        ApplicationLoader.editSharedString("uid", "u1");

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        assertEquals(ProfileScreenActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void termsAndPrivacyLinksOpenTheirPages() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        splash.findViewById(R.id.tv_user).performClick();
        // Each link opens the URL held in its string resource as the intent's data.
        assertEquals(splash.getString(R.string.termsCondition), shadowOf(splash).getNextStartedActivity().getDataString());
        splash.findViewById(R.id.tv_privacy).performClick();
        assertEquals(splash.getString(R.string.privacyCondition), shadowOf(splash).getNextStartedActivity().getDataString());
    }

    @Test
    public void version2SignsInThroughAccountKitIntoTheProfileScreen() throws Exception {
        Phones.listen();
        // The backend reads this property to answer otpVersion 2; clearing it in finally keeps the
        // default for other tests even if this one fails.
        System.setProperty("backend.otpVersion", "2");
        try {
            ApplicationLoader.editSharedString("token", "push-token");
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            waitUntil(() -> prefs().getBoolean("getResult", false));
            // Lets the check's own result reach the screen before the tap, as it does for a person.
            waitUntil(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
            // Idling the main looper delivers the check's result to the screen.
            shadowOf(Looper.getMainLooper()).idle();
            splash.findViewById(R.id.getStarted).performClick();
            ShadowActivity.IntentForResult started = shadowOf(splash).getNextStartedActivityForResult();
            assertEquals(AccountKitActivity.class.getName(), started.intent.getComponent().getClassName());
            // Clearing the started list means the wait below sees only the start that follows
            // sign-in.
            shadowOf(splash).clearNextStartedActivities();

            // Account Kit's screen: the number, then the code it sent.
            AccountKitActivity accountKit = Robolectric.buildActivity(AccountKitActivity.class, started.intent).setup().get();
            // Account Kit's form holds the input at child 0 and the next button at child 1.
            LinearLayout form = (LinearLayout) ((ViewGroup) accountKit.findViewById(android.R.id.content)).getChildAt(0);
            EditText input = (EditText) form.getChildAt(0);
            View next = form.getChildAt(1);
            input.setText("+919812300001");
            next.performClick();
            // The same input takes the code Phones.sentCode reports for the number, and the second
            // tap submits it.
            input.setText(Phones.sentCode("+919812300001"));
            next.performClick();
            assertTrue(accountKit.isFinishing());
            // Account Kit's result code and intent are handed back to the splash screen as the
            // result of the started request.
            shadowOf(splash).receiveResult(started.intent, shadowOf(accountKit).getResultCode(), shadowOf(accountKit).getResultIntent());

            waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
            Intent next2 = shadowOf(splash).getNextStartedActivity();
            assertEquals(ProfileScreenActivity.class.getName(), next2.getComponent().getClassName());
            // The profile screen opens with isFirst, and the number and a new uid are saved in
            // prefs.
            assertTrue(next2.getBooleanExtra("isFirst", false));
            assertEquals("+919812300001", prefs().getString("user_phoneNum", ""));
            assertFalse(prefs().getString("uid", "").isEmpty());
        } finally {
            System.clearProperty("backend.otpVersion");
        }
    }
}
