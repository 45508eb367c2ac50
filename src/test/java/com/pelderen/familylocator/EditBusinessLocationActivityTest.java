/*
 * Walks a signed-in owner through EditBusinessLocationActivity for the first address. It covers
 * three cases: adding an email through BusinessEmailActivity, adding and verifying a phone through
 * BusinessOtpActivity, and changing the subcategories and the address. Each case checks both the
 * screens and what owner.onServer() reports afterwards. Robolectric only records started
 * activities, so every next screen is built by hand from the Intent the previous one started.
 * waitUntil covers the server calls, which finish asynchronously.
 */
package com.pelderen.familylocator;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import database.DBHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EditBusinessLocationActivityTest extends AppTest {

    /**
     * address_position 0 selects the first location of the owner's business.
     */
    private static EditBusinessLocationActivity edit() {
        return Robolectric.buildActivity(EditBusinessLocationActivity.class, new Intent().putExtra("address_position", 0)).setup().get();
    }

    @Test
    public void ownerAddsAnEmailOnceInAValidForm() throws Exception {
        Owner owner = Owner.signedIn();
        EditBusinessLocationActivity edit = edit();
        edit.findViewById(R.id.tv_addEmail).performClick();
        Intent addEmail = shadowOf(edit).getNextStartedActivity();
        BusinessEmailActivity email = Robolectric.buildActivity(BusinessEmailActivity.class, addEmail).setup().get();
        EditText field = email.findViewById(R.id.etFirstEmail);
        // The text has no @, so done must set the field's error and start nothing.
        field.setText("olga-at-cafe");
        email.findViewById(R.id.done).performClick();
        assertEquals("invalid email", field.getError());

        field.setText("olga@cafe.example");
        email.findViewById(R.id.done).performClick();
        // The save reaches the server asynchronously, and the next screen is started only after
        // the reply.
        waitUntil(() -> shadowOf(email).peekNextStartedActivity() != null);
        Intent back = shadowOf(email).getNextStartedActivity();
        // lastBusinessLocationId carries the edited location's id, which is 1 for this owner's
        // only location.
        assertEquals(1, back.getIntExtra("lastBusinessLocationId", 0));
        assertEquals("olga@cafe.example", owner.onServer().getJSONObject(0).getJSONArray("lInfo").getJSONObject(0)
                .getJSONArray("emailInfo").getJSONObject(0).getString("email"));

        // This screen is rebuilt from the same addEmail Intent. It must see the email already
        // stored and refuse the duplicate with a toast.
        BusinessEmailActivity again = Robolectric.buildActivity(BusinessEmailActivity.class, addEmail).setup().get();
        ((EditText) again.findViewById(R.id.etFirstEmail)).setText("olga@cafe.example");
        again.findViewById(R.id.done).performClick();
        assertEquals(again.getString(R.string.putOtherEmail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ownerAddsAPhoneAndVerifiesItWithTheCodeSentToIt() throws Exception {
        Owner owner = Owner.signedIn();
        EditBusinessLocationActivity edit = edit();
        edit.findViewById(R.id.tv_addPhone).performClick();
        BusinessOtpActivity otp = Robolectric.buildActivity(BusinessOtpActivity.class, shadowOf(edit).getNextStartedActivity()).setup().get();
        ((EditText) otp.findViewById(R.id.etFirstPhone)).setText("9822012345");
        otp.findViewById(R.id.done).performClick();
        waitUntil(() -> otp.findViewById(R.id.otp_view).getVisibility() == View.VISIBLE);
        String code = Phones.sentCode("+919822012345");

        EditText pin = otp.findViewById(R.id.etPinCode);
        // Only the first digit is changed (1 becomes 2, anything else becomes 1), so the wrong
        // code keeps its length but never matches. For example, 482913 becomes 182913.
        pin.setText((code.charAt(0) == '1' ? "2" : "1") + code.substring(1));
        waitUntil(() -> otp.getString(R.string.requestFailedPleaseTryAgain).equals(ShadowToast.getTextOfLatestToast()));
        // A rejected code must leave the owner on this screen.
        assertTrue(shadowOf(otp).peekNextStartedActivity() == null);
        pin.setText(code);
        waitUntil(() -> shadowOf(otp).peekNextStartedActivity() != null);

        assertEquals(1, shadowOf(otp).getNextStartedActivity().getIntExtra("lastBusinessLocationId", 0));
        // Index 1 is used because the new phone is appended after the one already at index 0.
        JSONObject phone = owner.onServer().getJSONObject(0).getJSONArray("lInfo").getJSONObject(0).getJSONArray("phoneInfo").getJSONObject(1);
        assertEquals("+919822012345", phone.getString("phone"));
        assertTrue(phone.getBoolean("phoneVerified"));
        // The local cached location must agree and mark the same second phone as verified (1).
        assertEquals(1, owner.location().arrBussPhn.get(1).getBussPhnVerified());
    }

    @Test
    public void ownerChangesTheSubcategoriesAndTheAddress() throws Exception {
        Owner owner = Owner.signedIn();
        BusinessListLocationActivity locations = Robolectric.buildActivity(BusinessListLocationActivity.class, new Intent().putExtra("editShow", true)).setup().get();
        // With editShow set, tapping rl_progress on row 0 starts EditBusinessLocationActivity for
        // that location.
        BusinessListActivityTest.row((RecyclerView) locations.findViewById(R.id.rv), 0).findViewById(R.id.rl_progress).performClick();
        ActivityController<EditBusinessLocationActivity> controller = Robolectric.buildActivity(EditBusinessLocationActivity.class,
                shadowOf(locations).getNextStartedActivity()).setup();
        EditBusinessLocationActivity edit = controller.get();
        // Nothing has been changed yet, so saving is refused with a toast.
        edit.findViewById(R.id.done).performClick();
        assertEquals(edit.getString(R.string.pleasechangesomething), ShadowToast.getTextOfLatestToast());

        edit.findViewById(R.id.tv_subCategory).performClick();
        ShowSubCategoryActivity subs = Robolectric.buildActivity(ShowSubCategoryActivity.class, shadowOf(edit).getNextStartedActivity()).setup().get();
        // The chips are the business's subcategories, restaurant and cafe; a tap on one drops it.
        BusinessListActivityTest.row((RecyclerView) subs.findViewById(R.id.cardView), 0).performClick();
        subs.findViewById(R.id.done).performClick();
        // Pausing and resuming the editor makes it re-read the subcategory choice, as it would
        // when the user returns from the chips screen.
        controller.pause().resume();
        // Only Cafe is left once the restaurant chip has been dropped.
        assertEquals("Cafe", ((TextView) edit.findViewById(R.id.tv_subCategory)).getText().toString());

        ((EditText) edit.findViewById(R.id.et_address)).setText("1 MG Road, Shop 4");
        edit.findViewById(R.id.done).performClick();
        waitUntil(edit::isFinishing);

        JSONObject business = owner.onServer().getJSONObject(0);
        // After restaurant (101) is dropped, cafe (103) is both the only subcategory and the main
        // one. 101 must also leave the cached scIdMap.
        assertEquals(103, business.getInt("subCategory"));
        assertEquals("[103]", business.getJSONArray("subCategoryIds").toString());
        assertEquals("1 MG Road, Shop 4", business.getJSONArray("lInfo").getJSONObject(0).getString("address"));
        // The local table keeps one subcategory row for business "1".
        assertEquals(1, DBHelper.getInstance(app()).getSelectSubCat("1").getCount());
        assertFalse(owner.business().getScIdMap().containsKey(101));
    }
}
