/*
 * Builds HomeActivity for a user signed in on this phone as Meera and checks the first-run work it
 * does. That work is the welcome line, starting TrackerService, a default group named Family whose
 * gid becomes DefaultGid, and the subscription and update flags in prefs. It also checks that the
 * two tiles open MainActivity and FamilyHomeScreen. A second test accepts the contacts dialog and
 * checks that the phone book then reaches the database.
 */
package com.pelderen.familylocator;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import database.DBHelper;
import family.FamilyHomeScreen;
import services.TrackerService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeActivityTest extends AppTest {

    @Test
    public void homeWelcomesTheUserMakesTheFamilyCircleAndOpensItsParts() throws Exception {
        Phones.signedInHere("Meera");

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        assertNull(home.getSupportActionBar());
        assertEquals(home.getString(R.string.welcome) + " Meera!", ((TextView) home.findViewById(R.id.tv_sub_title)).getText().toString());
        assertEquals(TrackerService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        DBHelper db = DBHelper.getInstance(app());
        // The group and the two flags arrive from server replies, so the test waits for all three
        // before reading the prefs.
        waitUntil(() -> db.getGroupCount() == 1 && prefs().contains("isSubscribe") && prefs().contains("updateVersion"));
        assertEquals("Family", prefs().getString("groupName", ""));
        assertEquals(prefs().getString("groupGid", ""), prefs().getString("DefaultGid", "-"));
        // The defaults passed here are true, so reading false proves the values were written and
        // are not just absent.
        assertFalse(prefs().getBoolean("isSubscribe", true));
        assertFalse(prefs().getBoolean("updateVersion", true));

        home.findViewById(R.id.rl1).performClick();
        Intent main = shadowOf(home).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("homeActivity", main.getStringExtra("lastActivity"));
        home.findViewById(R.id.rl2).performClick();
        assertEquals(FamilyHomeScreen.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void grantingContactsBringsThePhoneBookIntoTheDb() throws Exception {
        Phones.signedInHere("Meera");
        // provide, unlike install, leaves READ_CONTACTS ungranted, so the app has to ask for it.
        Device.provide().contact(7, "Kiran Shah", "+919812300077");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        // Accepting this dialog is what makes the activity request the permissions.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_done).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.READ_CONTACTS));
        // The request is only recorded, so granting here and then calling
        // onRequestPermissionsResult plays the user tapping allow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);

        assertEquals(1, DBHelper.getInstance(app()).getUserDetailsCount());
        // The default passed is false, so true shows the flag was set during the grant.
        assertTrue(prefs().getBoolean("locationPermissionNeeded", false));
    }
}
