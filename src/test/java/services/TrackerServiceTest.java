package services;

import android.content.Intent;
import android.os.BatteryManager;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TrackerServiceTest extends ServiceTest {

    @Test
    public void theOwnLocationAndBatteryReachThePrefsTheCircleAndTheOpenScreens() throws Exception {
        String gid = new JSONObject(call("POST", "group/create", new JSONObject().put("grpName", "Family"), me)).getString("gid");
        List<String> screens = openScreens();
        tracker();
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 42)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));

        fix(12.97, 77.59, 12);

        waitUntil(() -> screens.size() == 2);
        assertEquals("12.97|77.59|42|2", prefs().getString("currentLatitude", "") + "|" + prefs().getString("currentLongitude", "")
                + "|" + prefs().getInt("BatteryLevelOwn", 0) + "|" + prefs().getInt("BatteryStateOwn", 0));
        JSONObject seen = asMembersSeeMe(gid);
        assertEquals("12.97|77.59|42|2", seen.getDouble("lastLatitude") + "|" + seen.getDouble("lastLongitude") + "|" + seen.getInt("batteryLevel") + "|" + seen.getInt("movingType"));
        assertEquals("refreshOwn[12.97, 77.59, , false, false, 2]", screens.get(0));
        assertTrue(screens.get(1), screens.get(1).matches("refreshOwn\\[12.97, 77.59, \\d+, , " + me.getString("uid") + ", true, true, true, 2]"));
    }
}
