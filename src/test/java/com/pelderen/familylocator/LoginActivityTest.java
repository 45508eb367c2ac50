/*
 * Drives the sign-in screens end to end: SplashActivity, then LoginActivity, then
 * SelectNumberActivity for the country, then OtpScreenActivity for the code. The code to type is
 * read back through Phones.sentCode. Each test walks openLogin, pickIndia or pickCountry, and
 * requestCode, building every next screen from the Intent the last one started. nextStarted and
 * waitUntil cover the asynchronous server replies. The @Before clears static country state and
 * stores a push token. The @After clears the system properties that choose how the server sends
 * codes.
 */
package com.pelderen.familylocator;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.truecaller.android.sdk.TrueClient;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

import utils.ApplicationLoader;
import utils.ConstantProvider;
import utils.UtilsFunctions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in: by phone and SMS code, by Firebase's phone verification, with Truecaller, and the code read from the SMS. */
public class LoginActivityTest extends AppTest {

    @Before
    public void newPhone() {
        Phones.listen();
        // Static fields live for the whole JVM, so they are reset here to let each test pick its
        // country afresh.
        ConstantProvider.COUNTRYNAME = ConstantProvider.COUNTRYCODE = null;
        ConstantProvider.once = false;
        // These permissions let the app read the incoming code message in
        // theCodeIsReadFromTheIncomingSms.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS);
        // The push token FirebaseIDService stores on a real phone.
        ApplicationLoader.editSharedString("token", "push-token");
    }

    @After
    public void defaultServer() {
        // System properties are JVM-wide, so a version set by one test would reach the next test
        // without this.
        System.clearProperty("backend.otpVersion");
        System.clearProperty("backend.firebaseOnForOutside");
    }

    @Test
    public void newNumberSignsInBySmsCodeIntoTheProfileScreen() throws Exception {
        LoginActivity login = openLogin();
        assertNull(login.getSupportActionBar());
        // pickIndia returns a new LoginActivity with India chosen, so the number is typed without
        // +91.
        OtpScreenActivity otp = requestCode(pickIndia(login), "9812300001");

        ((EditText) otp.findViewById(R.id.etPinCode)).setText(Phones.sentCode("+919812300001"));

        Intent profile = nextStarted(otp);
        assertEquals(ProfileScreenActivity.class.getName(), profile.getComponent().getClassName());
        // A first-time number goes to the profile screen with isFirst true and with
        // profileVerified still empty.
        assertTrue(profile.getBooleanExtra("isFirst", false));
        assertFalse(prefs().getString("uid", "").isEmpty());
        assertEquals("", prefs().getString("profileVerified", ""));
    }

    @Test
    public void returningNumberGetsItsProfileBack() throws Exception {
        // Signing the number in and naming it beforehand makes it a returning user.
        Phones.call("POST", "user/update", Phones.signIn("+919812300002"), new JSONObject().put("firstName", "Ravi"));
        OtpScreenActivity otp = requestCode(pickIndia(openLogin()), "9812300002");

        ((EditText) otp.findViewById(R.id.etPinCode)).setText(Phones.sentCode("+919812300002"));

        assertFalse(nextStarted(otp).getBooleanExtra("isFirst", true));
        assertEquals("Ravi", prefs().getString("user_firstName", ""));
        // The stored profile comes back with the sign-in, so both the name and the verified flag
        // are set.
        assertEquals("profileverified", prefs().getString("profileVerified", ""));
    }

    @Test
    public void aNumberWithALeadingZeroOrWithoutACountryIsRefused() throws Exception {
        LoginActivity login = openLogin();
        ((EditText) login.findViewById(R.id.Newnumber)).setText("9812300003");
        // Until a country is picked, the number is refused with a popup.
        login.findViewById(R.id.btn_accept).performClick();
        assertEquals(login.getString(R.string.pleaseSelectCountryFirst), popupText());

        login = pickIndia(login);
        ((EditText) login.findViewById(R.id.Newnumber)).setText("09812300003");
        login.findViewById(R.id.btn_accept).performClick();
        assertEquals(login.getString(R.string.zeroContainInPhoneNumber), popupText());
        // Neither refusal reached the server: no code was sent to the number.
        assertEquals(0, Phones.codesSent("+919812300003"));
    }

    @Test
    public void aWrongCodeIsRefused() throws Exception {
        OtpScreenActivity otp = requestCode(pickIndia(openLogin()), "9812300004");
        // Picks a six-digit code that can never equal the one sent.
        String wrong = Phones.sentCode("+919812300004").equals("000000") ? "111111" : "000000";

        ((EditText) otp.findViewById(R.id.etPinCode)).setText(wrong);

        waitUntil(() -> otp.getString(R.string.requestFailedPleaseTryAgain).equals(ShadowToast.getTextOfLatestToast()));
        // Nothing was started and uid is still empty, so the wrong code stored no sign-in.
        assertNull(shadowOf(otp).getNextStartedActivity());
        assertEquals("", prefs().getString("uid", ""));
    }

    @Test
    public void theRightCodeTypedAfterAWrongOneStillSignsIn() throws Exception {
        OtpScreenActivity otp = requestCode(pickIndia(openLogin()), "9812300010");
        String right = Phones.sentCode("+919812300010");
        EditText pin = (EditText) otp.findViewById(R.id.etPinCode);
        pin.setText(right.equals("000000") ? "111111" : "000000");
        // The test waits for the toast and for the latest dialog to close, so that the next entry
        // is handled as a new attempt.
        waitUntil(() -> otp.getString(R.string.requestFailedPleaseTryAgain).equals(ShadowToast.getTextOfLatestToast()) && !ShadowDialog.getLatestDialog().isShowing());

        pin.setText(right);

        assertEquals(ProfileScreenActivity.class.getName(), nextStarted(otp).getComponent().getClassName());
    }

    @Test
    public void resendAfterTheTimerSendsTheSameNumberANewCode() throws Exception {
        OtpScreenActivity otp = requestCode(pickIndia(openLogin()), "9812300005");
        View resend = otp.findViewById(R.id.iv_Did);
        // Resend stays disabled while the countdown runs.
        assertFalse(resend.isEnabled());

        // Advancing the main looper by 61 seconds runs the countdown out; it has to end within
        // that time for resend to be enabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        resend.performClick();
        // A count of 2 means the first request plus the resend.
        waitUntil(() -> Phones.codesSent("+919812300005") == 2);
        ((EditText) otp.findViewById(R.id.etPinCode)).setText(Phones.sentCode("+919812300005"));

        assertEquals(ProfileScreenActivity.class.getName(), nextStarted(otp).getComponent().getClassName());
    }

    @Test
    public void withoutAPushTokenTheCodeGoesNowhereAndTheScreenStays() throws Exception {
        OtpScreenActivity otp = requestCode(pickIndia(openLogin()), "9812300006");
        // The token is cleared only after the code screen has opened, so only the verify step runs
        // without it.
        ApplicationLoader.editSharedString("token", "");

        ((EditText) otp.findViewById(R.id.etPinCode)).setText(Phones.sentCode("+919812300006"));
        // One second of main-looper time lets any pending reply land before the test asserts that
        // nothing started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertNull(shadowOf(otp).getNextStartedActivity());
        assertFalse(otp.isFinishing());
    }

    @Test
    public void version1SignsInThroughFirebasePhoneVerification() throws Exception {
        // With version 1 the code screen is expected to carry a verificationId, which marks the
        // Firebase path.
        System.setProperty("backend.otpVersion", "1");
        OtpScreenActivity otp = requestCode(pickIndia(openLogin()), "9812300007");
        assertTrue(otp.getIntent().hasExtra("verificationId"));

        ((EditText) otp.findViewById(R.id.etPinCode)).setText(Phones.sentCode("+919812300007"));

        assertEquals(ProfileScreenActivity.class.getName(), nextStarted(otp).getComponent().getClassName());
        assertFalse(prefs().getString("uid", "").isEmpty());
    }

    @Test
    public void version3SendsANumberOutsideIndiaThroughFirebaseWhenTheServerSaysSo() throws Exception {
        System.setProperty("backend.otpVersion", "3");
        System.setProperty("backend.firebaseOnForOutside", "true");
        // France is picked by searching "33", with a nine-digit local number, so the rule for
        // numbers outside India applies.
        OtpScreenActivity otp = requestCode(pickCountry(openLogin(), "33", "FR"), "612345678");
        assertTrue(otp.getIntent().hasExtra("verificationId"));

        ((EditText) otp.findViewById(R.id.etPinCode)).setText(Phones.sentCode("+33612345678"));

        assertEquals(ProfileScreenActivity.class.getName(), nextStarted(otp).getComponent().getClassName());
    }

    @Test
    public void truecallerHandsOverTheProfileAndSignsIn() throws Exception {
        // The Truecaller app is installed and answers the profile request.
        ResolveInfo truecaller = new ResolveInfo();
        truecaller.activityInfo = new ActivityInfo();
        truecaller.activityInfo.packageName = "com.truecaller";
        truecaller.activityInfo.name = "com.truecaller.Profile";
        // Registering an activity for TrueClient.ACTION lets the SDK's profile request resolve to
        // the Truecaller app.
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(TrueClient.ACTION), truecaller);
        LoginActivity login = openLogin();

        login.findViewById(R.id.com_truecaller_android_sdk_truebutton).performClick();
        ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
        // The request is answered directly through receiveResult, so it is cleared to leave
        // nextStarted seeing only what the result starts.
        shadowOf(login).clearNextStartedActivities();
        shadowOf(login).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("firstName", "Asha")
                .putExtra("lastName", "Rao").putExtra("phoneNumber", "+919812300008").putExtra("countryCode", "in").putExtra("email", "asha@example.com"));

        Intent profile = nextStarted(login);
        assertEquals(ProfileScreenActivity.class.getName(), profile.getComponent().getClassName());
        // First and last name are expected to be joined with a space for the profile screen.
        assertEquals("Asha Rao", profile.getStringExtra("name"));
        assertEquals("asha@example.com", profile.getStringExtra("email"));
        assertFalse(prefs().getString("uid", "").isEmpty());
    }

    @Test
    public void theCodeIsReadFromTheIncomingSms() throws Exception {
        OtpScreenActivity otp = requestCode(pickIndia(openLogin()), "9812300009");

        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{deliverPdu("15550100", Phones.sentCode("+919812300009") + " is your verification code")})
                .putExtra("format", "3gpp");
        app().sendBroadcast(sms);

        assertEquals(ProfileScreenActivity.class.getName(), nextStarted(otp).getComponent().getClassName());
    }

    /** The app as launched: the splash screen asks the server how to sign in, then Get Started. */
    private LoginActivity openLogin() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // getResult marks the splash screen's check with the server as done.
        waitUntil(() -> prefs().getBoolean("getResult", false));
        // Lets the check's own result reach the screen before the tap, as it does for a person.
        waitUntil(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        // An empty pool alone does not run the task's result; idling the main looper does, before
        // Get Started is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        splash.findViewById(R.id.getStarted).performClick();
        return Robolectric.buildActivity(LoginActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
    }

    /** Picks India in SelectNumberActivity by its search; it reopens the login screen. */
    private LoginActivity pickIndia(LoginActivity login) {
        return pickCountry(login, "India", "IN");
    }

    private LoginActivity pickCountry(LoginActivity login, String search, String shortName) {
        // rl_code opens the country picker, SelectNumberActivity.
        login.findViewById(R.id.rl_code).performClick();
        SelectNumberActivity select = Robolectric.buildActivity(SelectNumberActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        shadowOf(select).clickMenuItem(R.id.action_search);
        ((EditText) select.findViewById(R.id.edtSearch)).setText(search);
        RecyclerView list = (RecyclerView) select.findViewById(R.id.rv);
        // EXACTLY specs of 480 by 800 give the list a real size, so it binds rows and
        // getChildAt(0) has a view.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // The search text leaves the matching country as the first row.
        list.getChildAt(0).performClick();
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, shadowOf(select).getNextStartedActivity()).setup().get();
        // The short name shown on the new login screen proves that the pick reached it.
        assertEquals(shortName, ((TextView) again.findViewById(R.id.tv_CountryName)).getText().toString());
        return again;
    }

    /** Types the number, confirms it and waits for the code screen. */
    private OtpScreenActivity requestCode(LoginActivity login, String number) throws Exception {
        ((EditText) login.findViewById(R.id.Newnumber)).setText(number);
        login.findViewById(R.id.btn_accept).performClick();
        // Confirms the number in the alert that btn_accept opens.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return Robolectric.buildActivity(OtpScreenActivity.class, nextStarted(login)).setup().get();
    }

    private static String popupText() {
        // Reads the message of the dialog UtilsFunctions last showed, which is where these
        // refusals appear rather than in a toast.
        return ((TextView) UtilsFunctions.currentDialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static Intent nextStarted(Activity activity) throws Exception {
        // peek leaves the Intent queued, so the get that follows returns the same one.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** A GSM SMS-DELIVER PDU from a numeric sender, with the text in the 7-bit alphabet. */
    private static byte[] deliverPdu(String sender, String text) {
        java.io.ByteArrayOutputStream pdu = new java.io.ByteArrayOutputStream();
        pdu.write(0x00);
        pdu.write(0x04);
        // The sender length counts digits, not bytes: 8 digits fill 4 bytes.
        pdu.write(sender.length());
        pdu.write(0x91);
        // Digits are stored two per byte, so an odd count is padded with F; for example, 123
        // becomes 123F.
        String digits = sender.length() % 2 == 0 ? sender : sender + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            // Each pair is written low digit first: 15550100 gives 0x51, 0x55, 0x10, 0x00.
            pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        pdu.write(0x00);
        pdu.write(0x00);
        pdu.write(new byte[]{0x52, 0x10, 0x10, 0x21, 0x00, 0x00, 0x00}, 0, 7);
        // The user-data length counts characters, not packed bytes.
        pdu.write(text.length());
        // Gives room for 7 bits per character, rounded up: 8 characters need 7 bytes and 9 need 8.
        byte[] packed = new byte[(text.length() * 7 + 7) / 8];
        for (int i = 0; i < text.length(); i++) {
            // Keeps the low seven bits; bit is where the character starts in the packed stream.
            int c = text.charAt(i) & 0x7f, bit = i * 7;
            // The low part goes into byte bit/8, shifted up by bit%8, and the (byte) cast drops
            // the bits that do not fit.
            packed[bit / 8] |= (byte) (c << (bit % 8));
            // At offsets 0 and 1 all seven bits fit in one byte; from offset 2 on, the rest spill
            // into the next byte. For example, character 1 starts at bit 7, so its lowest bit ends
            // byte 0 and c>>1 fills byte 1.
            if (bit % 8 > 1) {
                packed[bit / 8 + 1] |= (byte) (c >> (8 - bit % 8));
            }
        }
        pdu.write(packed, 0, packed.length);
        return pdu.toByteArray();
    }
}
