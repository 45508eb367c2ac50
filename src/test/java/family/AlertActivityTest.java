/*
 * Drives the alert settings screen for a circle built by Circle, where this phone's user and one
 * other member, Maya, belong, and checks what reaches the local database. open builds the screen
 * with the circle's gid and an optional mode flag. toggleOther taps the other member's row, and
 * setting reads that member's stored value back from the member join query. After tapping done or
 * set, each test polls with waitUntil, because it expects the stored value to change later rather
 * than at once.
 */
package family;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelderen.familylocator.AppTest;
import com.pelderen.familylocator.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import database.DBHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AlertActivityTest extends AppTest {

    /**
     * The mode is the name of a boolean extra set to true. Null opens the screen with no mode
     * extra, which the battery half of the first test relies on.
     */
    static AlertActivity open(Circle circle, String mode) {
        Intent intent = new Intent().putExtra("gid", circle.gid);
        if (mode != null) {
            intent.putExtra(mode, true);
        }
        return Robolectric.buildActivity(AlertActivity.class, intent).setup().get();
    }

    /** Taps the other member's row, which flips its switch. */
    static void toggleOther(AlertActivity screen) {
        ListView list = screen.findViewById(R.id.listview);
        // getView with a null convert view builds a row for position 0, so the name can be checked
        // before performItemClick hands that row to the list's item listener.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Maya", ((TextView) row.findViewById(R.id.logName)).getText().toString());
        list.performItemClick(row, 0, 0);
    }

    /** The other member's stored setting in the given column; -1 while none is stored. */
    private static int setting(Circle circle, String column) {
        Cursor c = DBHelper.getInstance(app()).getMemberJoin(circle.gid);
        // Every joined row is scanned, so if the other member appears more than once the last
        // non-null value wins. -1 stays when no row matches or the column is null.
        int value = -1;
        while (c.moveToNext()) {
            if (c.getString(c.getColumnIndex("member_uid")).equals(circle.other[0]) && !c.isNull(c.getColumnIndex(column))) {
                value = c.getInt(c.getColumnIndex(column));
            }
        }
        c.close();
        return value;
    }

    @Test
    public void drivingThenBatteryAlertsForAMemberAreTurnedOff() throws Exception {
        Circle circle = Circle.withOtherMember(prefs());
        AlertActivity driving = open(circle, "isDriving");
        toggleOther(driving);
        driving.findViewById(R.id.tv_done).performClick();
        // Turning the driving alert off must leave the battery setting at 1, so this mode is
        // expected to write only its own column.
        waitUntil(() -> setting(circle, "setting_driving") == 0);
        assertEquals(1, setting(circle, "setting_battery"));

        // With no mode extra, the same toggle is expected to change the battery setting, which
        // then drops to 0.
        AlertActivity battery = open(circle, null);
        toggleOther(battery);
        battery.findViewById(R.id.tv_done).performClick();
        waitUntil(() -> setting(circle, "setting_battery") == 0);
    }

    @Test
    public void anAdminSetsTheSpeedLimitAndWhoIsWatched() throws Exception {
        Circle circle = Circle.withOtherMember(prefs());
        AlertActivity screen = open(circle, "isSpeed");
        EditText speed = screen.findViewById(R.id.et_speed);
        // An admin's speed field is focusable. In the last test joinedByMe makes the other user
        // the only admin, and there the field must refuse focus.
        assertTrue(speed.isFocusable());
        speed.setText("80");
        toggleOther(screen);
        screen.findViewById(R.id.tv_set).performClick();

        // The text "80" has to come back as the number 80 stored for this gid. The tapped member's
        // speed setting is expected to read 1.
        waitUntil(() -> DBHelper.getInstance(app()).getGroupSpeedLimit(circle.gid) == 80);
        assertEquals(1, setting(circle, "setting_speed"));
    }

    @Test
    public void onlyAnAdminMayChangeTheSpeedLimit() throws Exception {
        Circle circle = Circle.joinedByMe(prefs());
        EditText speed = open(circle, "isSpeed").findViewById(R.id.et_speed);
        assertFalse(speed.isFocusable());
    }
}
