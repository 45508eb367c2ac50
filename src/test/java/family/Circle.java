package family;

import com.pelderen.familylocator.Phones;

import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;


import DataTypes.FetchMemberData;
import database.DBHelper;
import utils.ApplicationLoader;

/**
 * A circle on the backend stand-in: this phone's user (signed in, its prefs and DB rows as the app
 * keeps them after creating the circle) and another member who joined from a second phone.
 */
final class Circle {
    private static int phones;

    final String gid;
    final String[] me, other;

    private Circle(String gid, String[] me, String[] other) {
        this.gid = gid;
        this.me = me;
        this.other = other;
    }

    /** A user signed in by a phone number, as {uid, appId}. */
    static String[] signIn() throws Exception {
        return Phones.signIn("+9198765" + String.format("%05d", ++phones));
    }

    /** A request as the given user's phone sends it; the body (JSON or plain text) of a 200. */
    static String call(String method, String path, String[] user, JSONObject body) throws Exception {
        return Phones.call(method, path, user, body);
    }

    /** This phone's user makes a circle "Family" and another user joins it by its code. */
    static Circle withOtherMember(SharedPreferences prefs) throws Exception {
        return make(prefs, true);
    }

    /** Another user makes the circle (and is its only admin), this phone's user joins it. */
    static Circle joinedByMe(SharedPreferences prefs) throws Exception {
        return make(prefs, false);
    }

    private static Circle make(SharedPreferences prefs, boolean myCircle) throws Exception {
        String[] me = signIn(), other = signIn();
        call("POST", "user/update", other, new JSONObject().put("firstName", "Maya"));
        String[] admin = myCircle ? me : other, joiner = myCircle ? other : me;
        JSONObject made = new JSONObject(call("POST", "group/create", admin, new JSONObject().put("grpName", "Family").put("description", "")));
        String gid = made.getString("gid"), code = made.getString("code");
        call("POST", "group/join", joiner, new JSONObject().put("gid", gid).put("code", code));
        prefs.edit().putString("uid", me[0]).putString("appId", me[1]).putString("groupGid", gid).putString("groupName", "Family").commit();
        DBHelper db = DBHelper.getInstance(ApplicationLoader.applicationContext);
        db.insertGroupDetail("Family", "", gid, me[0], code, made.getLong("time"), 0, 100);
        db.insertAdmin(admin[0], gid);
        // The members as the home screen keeps them after GET group/member/all/info.
        JSONArray members = new JSONObject(call("GET", "group/member/all/info?gid=" + gid + "&memberReq=true&movingType=-1", me, null)).getJSONArray("members");
        FamilyHomeScreen.listDataTemp.clear();
        for (int i = 0; i < members.length(); i++) {
            JSONObject m = members.getJSONObject(i);
            db.insertMember(m.getString("uid"), gid);
            db.insertUserTable(m.getString("uid"), "", "", "", "", "", "", "", "", 0, 0, "", "", "", 0, 0, 0, m.getString("name"));
            db.insertJMember(m.getString("uid"), 0, 0, m.getString("name"), 0, 0, "", 1, -1, 0, 1, 0);
            FamilyHomeScreen.listDataTemp.add(new FetchMemberData(0, 0, m.getString("uid"), m.getString("name"), 0, 0, "", 1, "5fbed5", false, 0, 0, 0, false, true, 0, 0, -1, false));
        }
        return new Circle(gid, me, other);
    }
}
