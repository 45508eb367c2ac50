// Stand-in for the app's own server, which can't be had: journeys sent by a member's phone, with
// their driving events and weekly statistics, and circles' step goals and members' step counts.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static backend.BackendServer.Fail;
import static backend.BackendServer.Req;
import static backend.BackendServer.obj;
import static backend.BackendServer.pick;

final class Journeys {

    /** Above this speed (km/h) a point is high speed; a change of speed faster than these (km/h each second) is hard braking or rapid acceleration. */
    private static final double HIGH_SPEED = 80, HARD_BRAKING = 12, RAPID_ACCELERATION = 10;
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private static final String[] SUMMARY = {"id", "timeStart", "timeEnd", "latitudeStart", "longitudeStart", "latitudeEnd",
            "longitudeEnd", "maxSpeed", "avgSpeed", "travelType", "distance"};

    private final BackendServer s;
    /** Journeys by id, each with uid, clientId and its points in "travelData", newest first as the app reads them. */
    private final Map<Long, JSONObject> journeys = new HashMap<>();
    /** Step counts by uid: {time, stepCount}, a day's count growing through the day. */
    private final Map<String, List<JSONObject>> steps = new HashMap<>();
    /** Each circle's step goals by gid, oldest first: a goal holds from its startTime until a newer one; the last is the circle's activity. */
    private final Map<String, List<JSONObject>> goals = new HashMap<>();

    Journeys(BackendServer s) {
        this.s = s;
        s.route("POST", "journey/add", this::add);
        s.route("GET", "journey/all/detail", r -> {
            String uid = visible(r, r.q("uid"));
            JSONArray list = new JSONArray(), travelData = new JSONArray();
            long before = r.ql("id");
            for (JSONObject j : of(uid)) {
                if ((before == 0 || j.getLong("id") < before) && list.length() < 10) {
                    list.put(pick(j, SUMMARY));
                    JSONArray points = j.getJSONArray("travelData");
                    for (int i = 0; i < points.length(); i++) {
                        travelData.put(points.get(i));
                    }
                }
            }
            return obj("journeys", list, "travelData", travelData);
        });
        s.route("GET", "journey/by/id", r -> {
            JSONObject j = journeys.get(r.ql("id"));
            if (j == null) {
                throw new Fail(400, "Journey not found");
            }
            visible(r, j.getString("uid"));
            return obj("journey", pick(j, SUMMARY).put("travelData", j.getJSONArray("travelData")));
        });
        s.route("GET", "journey/stats", this::stats);
        s.route("POST", "activity/step", r -> {
            steps.computeIfAbsent(r.uid, k -> new ArrayList<JSONObject>())
                    .add(obj("time", r.body.optLong("time", s.tick()), "stepCount", r.body.getInt("stepCount")));
            return new JSONObject();
        });
        s.route("GET", "activity/step", this::stepCounts);
        s.route("POST", "group/activity/update", r -> {
            Circles.Circle c = s.circles.member(r, r.body.getString("gid"));
            if (c.activity == null || r.body.optBoolean("isNew")) {
                c.activity = obj("activityId", s.nextId(), "createdBy", r.uid);
                goals.computeIfAbsent(c.gid, k -> new ArrayList<JSONObject>()).add(c.activity);
            }
            c.activity.put("goal", r.body.getInt("goal")).put("startTime", r.body.getLong("startTime"))
                    .put("activityType", r.body.optInt("activityType", 1));
            return pick(c.activity, "activityId", "goal", "startTime", "activityType");
        });
    }

    /** The user whose journeys are asked for, if the caller shares a circle with them. */
    private String visible(Req r, String uid) {
        if (!s.circles.sharesCircle(r.uid, uid)) {
            throw new Fail(400, "Not in your circles");
        }
        return uid;
    }

    /** The user's journeys, newest first. */
    private List<JSONObject> of(String uid) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject j : journeys.values()) {
            if (j.optString("uid").equals(uid)) {
                list.add(j);
            }
        }
        list.sort((a, b) -> Long.compare(b.optLong("id"), a.optLong("id")));
        return list;
    }

    /**
     * A journey from its points (latitude, longitude, locationName, speed in km/h, time,
     * travelType, distance in metres so far; the last may carry endTime). The events are found
     * here from the speeds. The same journeyId sent again replaces the journey.
     */
    private Object add(Req r) throws Exception {
        JSONArray points = r.body.getJSONArray("travelData");
        if (points.length() == 0) {
            throw new Fail(400, "A journey needs its points");
        }
        long id = s.nextId();
        long clientId = r.body.optLong("journeyId");
        for (JSONObject j : new ArrayList<>(journeys.values())) {
            if (j.getString("uid").equals(r.uid) && j.getLong("clientId") == clientId) {
                journeys.remove(j.getLong("id"));
            }
        }
        JSONArray travelData = new JSONArray();
        double maxSpeed = 0, speedSum = 0;
        int moving = 0, travelType = 0;
        JSONObject previous = null;
        for (int i = 0; i < points.length(); i++) {
            JSONObject p = points.getJSONObject(i);
            double speed = p.optDouble("speed", 0);
            double change = 0;
            if (previous != null && p.optLong("time") > previous.optLong("time")) {
                change = (speed - previous.optDouble("speed", 0)) * 1000 / (p.optLong("time") - previous.optLong("time"));
            }
            travelData.put(pick(p, "latitude", "longitude", "locationName", "time", "travelType", "distance", "stopTime")
                    .put("travelId", s.nextId()).put("journeyId", id).put("uid", r.uid).put("speed", (int) Math.round(speed))
                    .put("highSpeed", speed > HIGH_SPEED).put("hardBreaking", change < -HARD_BRAKING)
                    .put("rapidAccelerate", change > RAPID_ACCELERATION).put("phoneUsed", p.optBoolean("phoneUsed")));
            maxSpeed = Math.max(maxSpeed, speed);
            if (speed > 0) {
                speedSum += speed;
                moving++;
            }
            travelType = Math.max(travelType, p.optInt("travelType"));
            previous = p;
        }
        JSONObject first = points.getJSONObject(0), last = points.getJSONObject(points.length() - 1);
        journeys.put(id, obj("id", id, "clientId", clientId, "uid", r.uid, "timeStart", first.getLong("time"),
                "timeEnd", last.optLong("endTime", last.getLong("time")), "latitudeStart", first.getDouble("latitude"),
                "longitudeStart", first.getDouble("longitude"), "latitudeEnd", last.getDouble("latitude"),
                "longitudeEnd", last.getDouble("longitude"), "maxSpeed", (int) Math.round(maxSpeed),
                "avgSpeed", moving == 0 ? 0 : (int) Math.round(speedSum / moving), "travelType", travelType,
                "distance", last.optDouble("distance", 0) / 1000, "travelData", newestFirst(travelData)));
        return obj("id", id);
    }

    private static JSONArray newestFirst(JSONArray points) throws Exception {
        JSONArray out = new JSONArray();
        for (int i = points.length() - 1; i >= 0; i--) {
            out.put(points.get(i));
        }
        return out;
    }

    private static long count(JSONArray points, String event) {
        long n = 0;
        for (int i = 0; i < points.length(); i++) {
            n += points.optJSONObject(i).optBoolean(event) ? 1 : 0;
        }
        return n;
    }

    /** The drives (travel type 2) that started between startTime and endTime, with totals. */
    private Object stats(Req r) throws Exception {
        String uid = visible(r, r.q("u"));
        JSONArray weekly = new JSONArray();
        long phone = 0, high = 0, braking = 0, rapid = 0;
        double distance = 0, top = 0;
        for (JSONObject j : of(uid)) {
            long start = j.getLong("timeStart");
            if (j.getInt("travelType") == 2 && start >= r.ql("startTime") && start <= r.ql("endTime")) {
                JSONArray points = j.getJSONArray("travelData");
                JSONObject row = obj("journeyId", j.getLong("id"), "startTime", start, "endTime", j.getLong("timeEnd"),
                        "hardBreakingCount", count(points, "hardBreaking"), "highSpeedCount", count(points, "highSpeed"),
                        "phoneUsedCount", count(points, "phoneUsed"), "rapidAccelerateCount", count(points, "rapidAccelerate"),
                        "topSpeed", j.getDouble("maxSpeed"), "distance", j.getDouble("distance"), "avgSpeed", j.getDouble("avgSpeed"));
                weekly.put(row);
                phone += row.getLong("phoneUsedCount");
                high += row.getLong("highSpeedCount");
                braking += row.getLong("hardBreakingCount");
                rapid += row.getLong("rapidAccelerateCount");
                distance += j.getDouble("distance");
                top = Math.max(top, j.getDouble("maxSpeed"));
            }
        }
        return obj("totalDrives", (long) weekly.length(), "totalPhoneUsedCount", phone, "totalHighSpeedCount", high,
                "totalHardBreakingCount", braking, "totalRapidCount", rapid, "totalDistance", distance, "topSpeed", top, "weeklyData", weekly);
    }

    /** Each member's latest step count between startTime and endTime, and the circle's goal on that day. */
    private Object stepCounts(Req r) throws Exception {
        Circles.Circle c = s.circles.member(r, r.q("gd"));
        JSONArray data = new JSONArray();
        for (String uid : c.members) {
            JSONObject latest = null;
            for (JSONObject count : steps.getOrDefault(uid, new ArrayList<JSONObject>())) {
                long time = count.getLong("time");
                if (time >= r.ql("startTime") && time <= r.ql("endTime") && (latest == null || time >= latest.getLong("time"))) {
                    latest = count;
                }
            }
            if (latest != null) {
                data.put(obj("uid", uid, "stepCount", latest.getInt("stepCount")));
            }
        }
        JSONObject out = obj("activityData", data), activity = null;
        for (JSONObject goal : goals.getOrDefault(c.gid, new ArrayList<JSONObject>())) {
            if (goal.getLong("startTime") <= r.ql("endTime")) {
                activity = goal;
            }
        }
        if (activity != null) {
            long start = activity.getLong("startTime");
            out.put("activityId", activity.getLong("activityId")).put("goal", activity.getInt("goal"))
                    .put("createdBy", activity.getString("createdBy")).put("startTime", start).put("endTime", start + DAY - 1);
        }
        return out;
    }
}
