// Stand-in for the app's own server, which can't be had: circles and their invite codes, members'
// locations, places, check-ins, alert settings, reminders, place feedback and SOS alerts.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static backend.BackendServer.Fail;
import static backend.BackendServer.Req;
import static backend.BackendServer.obj;
import static backend.BackendServer.pick;

final class Circles {

    private static final String CODE_LETTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    static final class Circle {
        String gid, name, desc, code;
        long time, placeTime;
        final Set<String> members = new LinkedHashSet<>(), admins = new LinkedHashSet<>(), journeyOff = new HashSet<>();
        final Map<Integer, JSONObject> places = new LinkedHashMap<>();
        /** The circle's step goal: activityId, goal, startTime, activityType, createdBy; null if none. */
        JSONObject activity;
    }

    private final BackendServer s;
    private final Map<String, Circle> circles = new LinkedHashMap<>();
    private final List<JSONObject> checkIns = new ArrayList<>(), feedback = new ArrayList<>(), emergencies = new ArrayList<>();
    /** Alert settings by "uid|gid|alertType|placeId", as update/alerts sent them. */
    private final Map<String, JSONObject> alerts = new LinkedHashMap<>();
    private final Map<Long, JSONObject> reminders = new LinkedHashMap<>();
    private int lastPlaceId;

    Circles(BackendServer s) {
        this.s = s;
        s.route("POST", "group/create", this::create);
        s.route("GET", "group/member/all/info", this::info);
        s.route("GET", "group/search/code", r -> {
            Circle c = byCode(r.q("code"));
            JSONArray members = new JSONArray(), admins = new JSONArray();
            for (String uid : c.members) {
                JSONObject m = obj("uid", uid, "name", BackendServer.name(s.users.get(uid)));
                members.put(m);
                if (c.admins.contains(uid)) {
                    admins.put(m);
                }
            }
            return obj("groupData", obj("grpName", c.name, "desc", c.desc, "gid", c.gid, "time", c.time, "members", members, "admins", admins));
        });
        s.route("POST", "group/join", r -> {
            Circle c = circles.get(r.body.optString("gid"));
            if (c == null || !c.code.equalsIgnoreCase(r.body.optString("code"))) {
                throw new Fail(400, "Invalid code");
            }
            if (!c.members.add(r.uid)) {
                throw new Fail(400, "You are already in this circle");
            }
            c.time = s.tick();
            return obj("time", c.time);
        });
        s.route("POST", "group/update", r -> {
            Circle c = admin(r);
            String name = r.body.optString("grpName").trim();
            if (!name.isEmpty()) {
                c.name = name;
            }
            JSONArray removed = r.body.optJSONArray("removedMembers");
            for (int i = 0; removed != null && i < removed.length(); i++) {
                if (!removed.getString(i).equals(r.uid)) {
                    c.members.remove(removed.getString(i));
                    c.admins.remove(removed.getString(i));
                }
            }
            c.time = s.tick();
            return obj("time", c.time);
        });
        s.route("POST", "group/delete", r -> {
            circles.remove(admin(r).gid);
            return new JSONObject();
        });
        s.route("POST", "group/leave", r -> {
            leave(member(r, r.body.getString("gid")), r.uid);
            return new JSONObject();
        });
        s.route("POST", "journey/group/stop", r -> {
            Circle c = member(r, r.body.getString("gid"));
            if (r.body.getBoolean("journeyOff")) {
                c.journeyOff.add(r.uid);
            } else {
                c.journeyOff.remove(r.uid);
            }
            return new JSONObject();
        });
        s.route("GET", "group/places", r -> {
            Circle c = member(r, r.q("gid"));
            return obj("placeTime", c.placeTime, "places", places(c));
        });
        s.route("POST", "place/add", this::addPlace);
        s.route("POST", "place/update", r -> {
            Circle c = member(r, r.body.getString("gid"));
            JSONObject place = c.places.get(r.body.getInt("placeId"));
            if (place == null) {
                throw new Fail(400, "Place not found");
            }
            setPlace(place, r.body);
            c.placeTime = s.tick();
            // This path answers with the new place time alone, as plain text.
            return String.valueOf(c.placeTime);
        });
        s.route("DELETE", "place/remove", r -> {
            Circle c = member(r, r.q("gid"));
            if (c.places.remove((int) r.ql("placeId")) == null) {
                throw new Fail(400, "Place not found");
            }
            c.placeTime = s.tick();
            return String.valueOf(c.placeTime);
        });
        s.route("GET", "user/checkin", r -> {
            Circle c = member(r, r.q("gid"));
            JSONArray out = new JSONArray();
            for (int i = checkIns.size() - 1; i >= 0; i--) {
                JSONObject checkIn = checkIns.get(i);
                if (checkIn.getString("gid").equals(c.gid) && checkIn.getString("uid").equals(r.q("uid"))) {
                    out.put(pick(checkIn, "placeId", "checkInTime", "checkInId"));
                }
            }
            return obj("checkInData", out);
        });
        s.route("POST", "update/alerts", this::updateAlerts);
        s.route("GET", "reminders/own", this::remindersOwn);
        s.route("GET", "reminders/to", this::remindersTo);
        s.route("POST", "delete/reminder", r -> {
            JSONObject reminder = reminders.get(r.body.getLong("reminderId"));
            if (reminder == null || !reminder.getString("alertFrom").equals(r.uid)) {
                throw new Fail(400, "Reminder not found");
            }
            reminders.remove(r.body.getLong("reminderId"));
            return new JSONObject();
        });
        s.route("POST", "place/feedback", r -> {
            feedback.add(pick(r.body, "placeCategory", "severity", "latitude", "longitude").put("uid", r.uid).put("time", s.tick()));
            return new JSONObject();
        });
        s.route("POST", "emergency/alert", r -> {
            // It goes to the emergency contacts the sender chose (update/alerts type 6).
            JSONObject contacts = alerts.get(r.uid + "||6|0");
            JSONArray to = new JSONArray();
            JSONArray chosen = contacts == null ? new JSONArray() : contacts.optJSONArray("uidData");
            for (int i = 0; chosen != null && i < chosen.length(); i++) {
                if (chosen.getJSONObject(i).optBoolean("isEmergency")) {
                    to.put(chosen.getJSONObject(i).getString("uid"));
                }
            }
            emergencies.add(pick(r.body, "latitude", "longitude", "locationName").put("uid", r.uid).put("time", s.tick()).put("to", to));
            return new JSONObject();
        });
        s.route("GET", "emergency/received", r -> {
            JSONArray out = new JSONArray();
            for (int i = emergencies.size() - 1; i >= 0; i--) {
                JSONObject alert = emergencies.get(i);
                JSONArray to = alert.getJSONArray("to");
                for (int j = 0; j < to.length(); j++) {
                    if (to.getString(j).equals(r.uid)) {
                        out.put(pick(alert, "latitude", "longitude", "locationName", "uid", "time"));
                    }
                }
            }
            return obj("emergencyReceived", out);
        });
    }

    Circle member(Req r, String gid) {
        Circle c = circles.get(gid);
        if (c == null || !c.members.contains(r.uid)) {
            throw new Fail(400, "Circle not found");
        }
        return c;
    }

    private Circle admin(Req r) throws Exception {
        Circle c = member(r, r.body.getString("gid"));
        if (!c.admins.contains(r.uid)) {
            throw new Fail(400, "Only an admin of the circle can do this");
        }
        return c;
    }

    private Circle byCode(String code) {
        for (Circle c : circles.values()) {
            if (c.code.equalsIgnoreCase(code.trim())) {
                return c;
            }
        }
        throw new Fail(400, "Invalid code");
    }

    boolean sharesCircle(String a, String b) {
        for (Circle c : circles.values()) {
            if (c.members.contains(a) && c.members.contains(b)) {
                return true;
            }
        }
        return a.equals(b);
    }

    private void leave(Circle c, String uid) {
        c.members.remove(uid);
        c.admins.remove(uid);
        c.journeyOff.remove(uid);
        if (c.members.isEmpty()) {
            circles.remove(c.gid);
        } else if (c.admins.isEmpty()) {
            c.admins.add(c.members.iterator().next());
        }
        c.time = s.tick();
    }

    /** A deleted account leaves all its circles. */
    void removeUser(String uid) {
        for (Circle c : new ArrayList<>(circles.values())) {
            if (c.members.contains(uid)) {
                leave(c, uid);
            }
        }
    }

    private Object create(Req r) {
        String name = r.body.optString("grpName").trim();
        if (name.isEmpty()) {
            throw new Fail(400, "Please enter the circle's name");
        }
        Circle c = new Circle();
        c.gid = "g" + s.nextId();
        c.name = name;
        c.desc = r.body.optString("description");
        do {
            c.code = s.randomCode(6, CODE_LETTERS);
        } while (codeTaken(c.code));
        c.time = s.tick();
        c.members.add(r.uid);
        c.admins.add(r.uid);
        circles.put(c.gid, c);
        return obj("gid", c.gid, "code", c.code, "time", c.time);
    }

    private boolean codeTaken(String code) {
        for (Circle c : circles.values()) {
            if (c.code.equals(code)) {
                return true;
            }
        }
        return false;
    }

    private Object info(Req r) {
        Circle c = circles.get(r.q("gid"));
        if (c == null || !c.members.contains(r.uid)) {
            // The circle is gone for this user: deleted, left, or removed from it.
            throw new Fail(410, "This circle no longer exists");
        }
        if (!r.q("movingType").isEmpty()) {
            BackendServer.set(r.me, "movingType", (int) r.ql("movingType"));
        }
        JSONArray members = new JSONArray();
        for (String uid : c.members) {
            JSONObject u = s.users.get(uid);
            members.put(obj("uid", uid, "name", BackendServer.name(u), "lastLatitude", u.optDouble("lastLatitude", 0),
                    "lastLongitude", u.optDouble("lastLongitude", 0), "locationName", u.optString("locationName"),
                    "batteryLevel", u.optInt("batteryLevel"), "batteryState", u.optInt("batteryState"),
                    "locationPermission", u.optInt("locationPermission"), "circleOn", u.optBoolean("circleOn", true),
                    "movingType", u.optInt("movingType", -1), "journeyOff", c.journeyOff.contains(uid), "locUpdateTime", u.optLong("locUpdateTime")));
        }
        JSONObject out = obj("time", c.time, "placeTime", c.placeTime, "members", members);
        // Places are sent when the caller's copy is older than the circle's last place change.
        return r.ql("placeTime") < c.placeTime ? BackendServer.set(out, "places", places(c)) : out;
    }

    private JSONArray places(Circle c) {
        return BackendServer.array(c.places.values());
    }

    private void setPlace(JSONObject place, JSONObject body) throws Exception {
        place.put("name", body.getString("placeName")).put("address", body.optString("address"))
                .put("latitude", body.getDouble("latitude")).put("longitude", body.getDouble("longitude"))
                .put("zoneRadius", body.optInt("zoneRadius", 100));
    }

    /** A place; with isCheckIn, a check-in at the given place, or at a new one. */
    private Object addPlace(Req r) throws Exception {
        Circle c = member(r, r.body.getString("gid"));
        JSONObject place = c.places.get(r.body.optInt("placeId"));
        boolean isCheckIn = r.body.optBoolean("isCheckIn");
        if (place == null || !isCheckIn) {
            place = new JSONObject().put("id", ++lastPlaceId).put("uid", r.uid);
            setPlace(place, r.body);
            c.places.put(lastPlaceId, place);
            c.placeTime = s.tick();
        }
        JSONObject out = obj("placeTime", c.placeTime, "placeId", place.getInt("id"));
        if (isCheckIn) {
            long checkInId = s.nextId();
            checkIns.add(obj("checkInId", checkInId, "gid", c.gid, "uid", r.uid, "placeId", place.getInt("id"),
                    "checkInTime", r.body.optLong("checkInTime", s.tick())));
            out.put("checkInId", checkInId);
        }
        return out;
    }

    /**
     * Alert settings: 1 place arrive/leave, 2 driving, 3 battery, 4 speed (with speedLimit),
     * 5 a reminder (created, or edited by reminderId), 6 emergency contacts (no circle).
     */
    private Object updateAlerts(Req r) throws Exception {
        int type = r.body.getInt("alertType");
        String gid = type == 6 ? "" : member(r, r.body.getString("gid")).gid;
        JSONArray uidData = r.body.optJSONArray("uidData");
        if (type != 5) {
            // The app sends only the members whose switch changed: the others keep theirs.
            String key = r.uid + "|" + gid + "|" + type + "|" + r.body.optInt("placeId");
            JSONArray held = alerts.containsKey(key) ? alerts.get(key).optJSONArray("uidData") : null;
            alerts.put(key, r.body.put("uidData", merge(held == null ? new JSONArray() : held, uidData)));
            return new JSONObject();
        }
        long id = r.body.optLong("reminderId");
        if (id != 0 && (!reminders.containsKey(id) || !reminders.get(id).getString("alertFrom").equals(r.uid))) {
            throw new Fail(400, "Reminder not found");
        }
        // An edit sends only the members whose switch changed: the others keep theirs.
        JSONArray members = merge(id != 0 ? reminders.get(id).getJSONArray("uidData") : new JSONArray(), uidData);
        id = id != 0 ? id : s.nextId();
        reminders.put(id, obj("id", id, "gid", gid, "alertFrom", r.uid, "msg", r.body.getString("msg"),
                "reminderTime", r.body.optLong("time"), "latitude", r.body.optDouble("latitude", 0),
                "longitude", r.body.optDouble("longitude", 0), "locationName", r.body.optString("locationName"),
                "uidData", members));
        return obj("reminderId", id);
    }

    /** The members' settings with the sent ones (by uid) put in place of theirs. */
    private static JSONArray merge(JSONArray members, JSONArray uidData) throws Exception {
        for (int i = 0; uidData != null && i < uidData.length(); i++) {
            for (int j = members.length() - 1; j >= 0; j--) {
                if (members.getJSONObject(j).optString("uid").equals(uidData.getJSONObject(i).optString("uid"))) {
                    members.remove(j);
                }
            }
            members.put(uidData.getJSONObject(i));
        }
        return members;
    }

    /** Reminders others set for the caller in the circle. */
    private Object remindersOwn(Req r) throws Exception {
        String gid = member(r, r.q("gid")).gid;
        JSONArray out = new JSONArray();
        for (JSONObject reminder : reminders.values()) {
            JSONArray uidData = reminder.getJSONArray("uidData");
            for (int i = 0; i < uidData.length(); i++) {
                if (reminder.getString("gid").equals(gid) && uidData.getJSONObject(i).optString("uid").equals(r.uid)) {
                    out.put(pick(reminder, "alertFrom", "gid").put("reminderId", reminder.getLong("id"))
                            .put("isAlert", uidData.getJSONObject(i).optBoolean("isReminder"))
                            .put("reminderData", pick(reminder, "latitude", "longitude", "locationName", "reminderTime", "msg")));
                }
            }
        }
        return obj("reminders", out);
    }

    /** Reminders the caller set for others in the circle. */
    private Object remindersTo(Req r) throws Exception {
        String gid = member(r, r.q("gid")).gid;
        JSONArray out = new JSONArray();
        for (JSONObject reminder : reminders.values()) {
            if (reminder.getString("gid").equals(gid) && reminder.getString("alertFrom").equals(r.uid)) {
                JSONArray members = new JSONArray(), uidData = reminder.getJSONArray("uidData");
                for (int i = 0; i < uidData.length(); i++) {
                    members.put(obj("alertUid", uidData.getJSONObject(i).optString("uid"), "isAlert", uidData.getJSONObject(i).optBoolean("isReminder")));
                }
                out.put(pick(reminder, "id", "reminderTime", "latitude", "longitude", "locationName", "msg", "gid").put("alertMembers", members));
            }
        }
        return obj("reminders", out);
    }
}
