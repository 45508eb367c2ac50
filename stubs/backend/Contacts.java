// Stand-in for the app's own server, which can't be had: caller ID (who a number belongs to, by
// registered users, names others suggested and businesses), spam marks, and search by name.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import static backend.BackendServer.Fail;
import static backend.BackendServer.Req;
import static backend.BackendServer.obj;
import static backend.BackendServer.set;

final class Contacts {

    private final BackendServer s;
    /** By phone: the uids that marked it as spam, and the names users suggested (uid → name). */
    private final Map<String, Set<String>> spam = new HashMap<>();
    private final Map<String, Map<String, String>> suggestions = new LinkedHashMap<>();

    Contacts(BackendServer s) {
        this.s = s;
        s.route("POST", "contact/search/phone", this::searchPhone);
        s.route("GET", "contact/search/phone/data", r -> {
            String phone = BackendServer.phone(r.q("p"), r.q("c"));
            return obj("user", caller(phone, phone, r.uid), "bInfo", s.businesses.byPhone(phone));
        });
        s.route("POST", "contact/search/name", r -> r.body.optBoolean("isUser") ? people(r) : s.businesses.search(r));
        s.route("POST", "contact/code/details", this::codeDetails);
        s.route("POST", "contact/suggest", r -> {
            String name = r.body.optString("suggestName").trim();
            if (name.isEmpty()) {
                throw new Fail(400, "Please enter a name");
            }
            String phone = BackendServer.phone(r.body.getString("phone"), r.me.optString("countryCode"));
            suggestions.computeIfAbsent(phone, k -> new LinkedHashMap<String, String>()).put(r.uid, name);
            return new JSONObject();
        });
        s.route("POST", "user/spam", r -> mark(r, true));
        s.route("POST", "user/unspam", r -> mark(r, false));
        s.route("GET", "contact/spam", r -> {
            JSONArray list = new JSONArray();
            for (Map.Entry<String, Set<String>> e : spam.entrySet()) {
                if (!e.getValue().isEmpty()) {
                    list.put(obj("phone", e.getKey(), "spamCount", e.getValue().size()));
                }
            }
            return obj("contacts", list);
        });
    }

    int spamCount(String phone) {
        Set<String> marks = spam.get(phone);
        return marks == null ? 0 : marks.size();
    }

    private Object mark(Req r, boolean isSpam) throws Exception {
        JSONArray phones = r.body.getJSONArray("phones");
        for (int i = 0; i < phones.length(); i++) {
            String phone = BackendServer.phone(phones.getString(i), r.me.optString("countryCode"));
            if (isSpam) {
                spam.computeIfAbsent(phone, k -> new HashSet<String>()).add(r.uid);
            } else if (spam.containsKey(phone)) {
                spam.get(phone).remove(r.uid);
            }
        }
        return new JSONObject();
    }

    /**
     * Who the number is: the registered user's profile, else the name most users suggested (with
     * its spam count), else {}. shownPhone is the number as the request wrote it.
     */
    private JSONObject caller(String phone, String shownPhone, String viewer) {
        String uid = s.uidByPhone.get(phone);
        if (uid != null) {
            return s.usersArea.profile(s.users.get(uid), viewer);
        }
        String name = suggestedName(phone);
        if (name == null && spamCount(phone) == 0) {
            return new JSONObject();
        }
        String[] parts = name == null ? new String[]{""} : name.split(" ", 2);
        return obj("firstName", parts[0], "lastName", parts.length > 1 ? parts[1] : "", "phone", shownPhone, "spamCount", spamCount(phone));
    }

    private String suggestedName(String phone) {
        Map<String, Integer> votes = new HashMap<>();
        String best = null;
        for (String name : suggestions.getOrDefault(phone, new HashMap<String, String>()).values()) {
            votes.merge(name, 1, Integer::sum);
            if (best == null || votes.get(name) > votes.get(best)) {
                best = name;
            }
        }
        return best;
    }

    private Object searchPhone(Req r) throws Exception {
        String phone = BackendServer.phone(r.q("p"), r.q("c"));
        JSONObject result = obj("minAndroidVersion", BackendServer.MIN_ANDROID_VERSION, "user", caller(phone, phone, r.uid));
        String uid = r.body.optString("uid");
        if (!uid.isEmpty() && s.usersArea.deleted.contains(uid)) {
            set(result, "uDeleted", true);
        }
        String bid = r.body.optString("bid");
        if (!bid.isEmpty() && s.businesses.isDeleted(bid)) {
            set(result, "bDeleted", true);
        }
        // Here the locations come at the top level, beside the businesses.
        JSONArray bInfo = s.businesses.byPhone(phone);
        JSONArray lInfo = new JSONArray();
        for (int i = 0; i < bInfo.length(); i++) {
            JSONArray locations = (JSONArray) bInfo.optJSONObject(i).remove("lInfo");
            for (int j = 0; j < locations.length(); j++) {
                lInfo.put(locations.opt(j));
            }
        }
        return set(set(result, "bInfo", bInfo), "lInfo", lInfo);
    }

    private Object people(Req r) throws Exception {
        String text = r.body.optString("name").trim().toLowerCase();
        Set<Long> seen = new HashSet<>();
        JSONArray seenIds = r.body.optJSONArray("userIdSet");
        for (int i = 0; seenIds != null && i < seenIds.length(); i++) {
            seen.add(seenIds.getLong(i));
        }
        long lastId = r.body.optLong("lastId");
        JSONArray users = new JSONArray();
        for (JSONObject u : s.users.values()) {
            long id = u.optLong("id");
            if (users.length() < 50 && !u.optString("uid").equals(r.uid) && id > lastId && !seen.contains(id)
                    && BackendServer.name(u).toLowerCase().contains(text)) {
                JSONObject p = s.usersArea.profile(u, r.uid);
                Object region = p.has("city") || p.has("state") || p.has("country")
                        ? obj("country", p.optString("country"), "state", p.optString("state"), "city", p.optString("city")) : JSONObject.NULL;
                users.put(set(p, "region", region));
            }
        }
        // Numbers of people not signed up, by the names others suggested: only with the first page.
        JSONArray contacts = new JSONArray();
        if (lastId == 0 && seen.isEmpty()) {
            for (String phone : suggestions.keySet()) {
                String name = suggestedName(phone);
                if (!s.uidByPhone.containsKey(phone) && name.toLowerCase().contains(text)) {
                    contacts.put(caller(phone, phone, r.uid));
                }
            }
        }
        return obj("users", users, "contacts", contacts);
    }

    private Object codeDetails(Req r) throws Exception {
        JSONArray logs = r.body.getJSONArray("phoneLogs");
        JSONArray contacts = new JSONArray(), userArr = new JSONArray(), bInfo = new JSONArray();
        Set<String> bids = new HashSet<>();
        for (int i = 0; i < logs.length(); i++) {
            String shown = logs.getJSONObject(i).getString("phone");
            String phone = BackendServer.phone(shown, r.me.optString("countryCode"));
            JSONObject who = caller(phone, shown, r.uid);
            if (who.has("uid")) {
                userArr.put(set(who, "phone", shown));
            } else if (who.length() > 0) {
                contacts.put(who);
            }
            JSONArray businesses = s.businesses.byPhone(phone);
            for (int j = 0; j < businesses.length(); j++) {
                if (bids.add(businesses.getJSONObject(j).getString("bid"))) {
                    bInfo.put(businesses.get(j));
                }
            }
        }
        // No carrier data is held, so providerData stays empty.
        return obj("contacts", contacts, "userArr", userArr, "providerData", new JSONArray(), "bInfo", bInfo);
    }
}
