// Stand-in for the app's own server, which can't be had: sign-in by OTP, users' profiles, private
// profiles and their access requests, profile views, and the subscription flag.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static backend.BackendServer.Fail;
import static backend.BackendServer.Req;
import static backend.BackendServer.name;
import static backend.BackendServer.obj;
import static backend.BackendServer.pick;
import static backend.BackendServer.set;

final class Users {

    /** What anyone sees of a user, and what only the user, or one the user approved, sees. */
    private static final String[] PUBLIC = {"uid", "id", "firstName", "lastName", "countryCode", "phone", "isPrivate",
            "time", "gender", "trackerOn", "updateTime", "updateImgTime", "country", "state", "city", "avatar"};
    private static final String[] PRIVATE = {"email", "emailVerified", "dob", "address", "pincodeStr",
            "latitude", "longitude", "lastLatitude", "lastLongitude"};
    private static final String HEX = "0123456789abcdef";

    private final BackendServer s;
    private final Map<String, String> otps = new HashMap<>();
    /** By the viewed user's uid: viewer uid → {uid, time, checked}. */
    private final Map<String, Map<String, JSONObject>> views = new HashMap<>();
    /** By a private user's uid: requester uid → time of the request, and the approved viewers. */
    private final Map<String, Map<String, Long>> requests = new HashMap<>();
    private final Map<String, Set<String>> approved = new HashMap<>();
    /** Subscriptions by uid, as the app reported the purchase. */
    private final Map<String, JSONObject> subscriptions = new HashMap<>();
    final Set<String> deleted = new HashSet<>();

    Users(BackendServer s) {
        this.s = s;
        // Version 3 (the default) sends every sign-in through this server's own OTP (otp,
        // verify/phone); the settings backend.otpVersion and backend.firebaseOnForOutside change it.
        s.openRoute("GET", "api/check/otp", r -> obj("otpVersion", Integer.getInteger("backend.otpVersion", 3),
                "firebaseOnForOutside", Boolean.getBoolean("backend.firebaseOnForOutside")));
        s.openRoute("GET", "otp", this::sendOtp);
        s.openRoute("GET", "verify/phone", this::verify);
        s.openRoute("GET", "verify/sdk/phone", r -> signIn(BackendServer.phone(r.q("a"), r.q("b")), r.q("b"), r.q("token")));
        s.route("GET", "user/detail", this::detail);
        s.route("GET", "user/avatar", r -> {
            JSONObject u = s.user(r.q("id"));
            if (!u.has("avatarHighRes")) {
                throw new Fail(404, "No photo");
            }
            return obj("avatarHighRes", u.getString("avatarHighRes"));
        });
        s.route("POST", "user/update", this::update);
        s.route("POST", "user/update/private", r -> changed(set(r.me, "isPrivate", r.body.getBoolean("isPrivate"))));
        s.route("POST", "user/tracker", r -> changed(set(r.me, r.body.has("circleOn") ? "circleOn" : "trackerOn",
                r.body.optBoolean("circleOn", r.body.optBoolean("trackerOn")))));
        s.route("POST", "user/location/data", r -> {
            for (String key : new String[]{"lastLatitude", "lastLongitude", "locationName", "locationPermission",
                    "batteryLevel", "batteryState", "movingType", "locUpdateTime"}) {
                if (r.body.has(key)) {
                    r.me.put(key, r.body.get(key));
                }
            }
            return new JSONObject();
        });
        s.route("DELETE", "user/logout", r -> {
            // Ends the session: the old appId gets 401 from now on.
            r.me.remove("appId");
            return new JSONObject();
        });
        s.route("DELETE", "user", r -> {
            s.users.remove(r.uid);
            s.uidByPhone.remove(r.me.getString("phone"));
            s.circles.removeUser(r.uid);
            deleted.add(r.uid);
            return new JSONObject();
        });
        s.route("POST", "user/profile/request", r -> {
            String uid = s.user(r.body.getString("uid")).getString("uid");
            requests.computeIfAbsent(uid, k -> new LinkedHashMap<String, Long>()).put(r.uid, s.tick());
            return new JSONObject();
        });
        s.route("GET", "user/pending/request", r -> {
            JSONArray list = new JSONArray();
            for (Map.Entry<String, Long> e : requests.getOrDefault(r.uid, new HashMap<String, Long>()).entrySet()) {
                if (s.users.containsKey(e.getKey())) {
                    list.put(set(profile(s.users.get(e.getKey()), r.uid), "time", e.getValue()));
                }
            }
            return obj("userInfos", list);
        });
        s.route("POST", "user/profile/approval/request", r -> {
            String uid = r.body.getString("uid");
            Map<String, Long> pending = requests.get(r.uid);
            if (pending == null || pending.remove(uid) == null) {
                throw new Fail(400, "No such request");
            }
            if (r.body.getBoolean("approval")) {
                approved.computeIfAbsent(r.uid, k -> new HashSet<String>()).add(uid);
            }
            return new JSONObject();
        });
        s.route("GET", "profile/viewed", this::viewed);
        s.route("POST", "profile/checked", r -> {
            JSONObject view = views.getOrDefault(r.uid, new HashMap<String, JSONObject>()).get(r.body.getString("uid"));
            if (view == null) {
                throw new Fail(400, "No such view");
            }
            view.put("checked", r.body.optBoolean("checked", true));
            return new JSONObject();
        });
        s.route("GET", "subscription/flag", r -> obj("isSubscribed", subscriptions.containsKey(r.uid), "runningOffer", false, "serverFlag", false));
        s.route("GET", "android/subscription/check", r -> {
            for (Map.Entry<String, JSONObject> e : subscriptions.entrySet()) {
                if (e.getValue().optString("email").equalsIgnoreCase(r.q("email")) && s.users.containsKey(e.getKey())) {
                    return s.users.get(e.getKey()).getString("phone").substring(1);
                }
            }
            return "";
        });
        s.route("POST", "android/subscription/add", r -> {
            subscriptions.put(r.uid, r.body);
            return new JSONObject();
        });
    }

    private Object sendOtp(Req r) {
        String phone = BackendServer.phone(r.q("phoneNum"), r.q("c"));
        if (phone.length() < 8) {
            throw new Fail(400, "Please enter a valid phone number");
        }
        String code = s.otp();
        otps.put(phone, code);
        System.out.println("[backend] OTP for " + phone + ": " + code);
        return new JSONObject();
    }

    private Object verify(Req r) {
        String phone = BackendServer.phone(r.q("a"), r.q("b"));
        if (!r.q("otp").equals(otps.get(phone))) {
            throw new Fail(400, "Invalid OTP");
        }
        otps.remove(phone);
        return signIn(phone, r.q("b"), r.q("token"));
    }

    /** Finds the user by phone, or makes one, and opens a session (appId) if none is open. */
    private JSONObject signIn(String phone, String countryCode, String token) {
        String uid = s.uidByPhone.get(phone);
        if (uid == null) {
            uid = s.randomCode(16, HEX);
            long now = s.tick();
            s.users.put(uid, obj("uid", uid, "id", s.nextId(), "phone", phone, "countryCode", "+" + countryCode.replaceAll("[^0-9]", ""),
                    "time", now, "updateTime", now, "updateImgTime", 0L, "firstName", "", "lastName", "", "gender", 0,
                    "isPrivate", false, "circleOn", true, "trackerOn", true, "emailVerified", false));
            s.uidByPhone.put(phone, uid);
        }
        JSONObject u = s.users.get(uid);
        if (!u.has("appId")) {
            set(u, "appId", s.randomCode(16, HEX));
        }
        set(u, "token", token);
        boolean isFirst = u.optString("firstName").isEmpty();
        return set(pick(u, "uid", "appId", "firstName", "lastName", "email", "avatar"), "isFirst", isFirst);
    }

    private Object detail(Req r) {
        JSONObject u = s.user(r.q("id"));
        // detailFlag marks a person opening the profile: the owner sees it in profile/viewed.
        if ("true".equals(r.q("detailFlag")) && !r.uid.equals(u.optString("uid"))) {
            views.computeIfAbsent(u.optString("uid"), k -> new LinkedHashMap<String, JSONObject>())
                    .put(r.uid, obj("uid", r.uid, "time", s.tick(), "checked", false));
        }
        return obj("userInfo", profile(u, r.uid));
    }

    private Object update(Req r) throws Exception {
        JSONObject u = r.me;
        JSONObject address = r.body.optJSONObject("addressData");
        for (JSONObject from : new JSONObject[]{r.body, address == null ? new JSONObject() : address}) {
            Iterator<String> keys = from.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (key.matches("firstName|lastName|email|dob|gender|address|country|state|city|pincodeStr|latitude|longitude")) {
                    u.put(key, from.get(key));
                }
            }
        }
        if (r.body.has("email")) {
            u.put("emailVerified", false);
        }
        if (r.body.has("avatar")) {
            u.put("avatar", r.body.getString("avatar"));
            u.put("avatarHighRes", r.body.optString("avatarHighRes", r.body.getString("avatar")));
            u.put("updateImgTime", s.tick());
        }
        changed(u);
        return pick(u, "updateTime", "updateImgTime");
    }

    private JSONObject changed(JSONObject u) {
        set(u, "updateTime", s.tick());
        return new JSONObject();
    }

    private Object viewed(Req r) {
        List<JSONObject> list = new ArrayList<>(views.getOrDefault(r.uid, new HashMap<String, JSONObject>()).values());
        list.sort((a, b) -> Long.compare(b.optLong("time"), a.optLong("time")));
        long before = r.ql("t");
        JSONArray data = new JSONArray();
        for (JSONObject view : list) {
            JSONObject viewer = s.users.get(view.optString("uid"));
            if (viewer != null && (before == 0 || view.optLong("time") < before) && data.length() < 50) {
                JSONObject row = pick(view, "uid", "time", "checked");
                data.put(set(row, "userData", obj("name", name(viewer), "gender", viewer.optInt("gender"))));
            }
        }
        return obj("data", data);
    }

    /** The user as viewer sees it; a private profile hides its details from those not approved. */
    JSONObject profile(JSONObject u, String viewer) {
        String uid = u.optString("uid");
        boolean isApproved = approved.getOrDefault(uid, new HashSet<String>()).contains(viewer);
        JSONObject p = pick(u, PUBLIC);
        if (!u.optBoolean("isPrivate") || isApproved || uid.equals(viewer)) {
            JSONObject hidden = pick(u, PRIVATE);
            for (String key : PRIVATE) {
                if (hidden.has(key)) {
                    set(p, key, hidden.opt(key));
                }
            }
        }
        set(p, "isApproved", isApproved);
        return set(p, "spamCount", s.contacts.spamCount(u.optString("phone")));
    }
}
