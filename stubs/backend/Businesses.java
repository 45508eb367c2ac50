// Stand-in for the app's own server, which can't be had: the business directory (categories,
// countries, businesses with their locations, phones, e-mails and photos), search, the customers
// interested in a kind of business, and enquiries between customers and owners.
package backend;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static backend.BackendServer.Fail;
import static backend.BackendServer.Req;
import static backend.BackendServer.obj;
import static backend.BackendServer.pick;

final class Businesses {

    /** Category: its subcategories. Category n has id n, its subcategories n*100+1, n*100+2, ... */
    private static final String[] CATEGORIES = {
            "Food:Restaurant,Bakery,Cafe", "Health:Doctor,Pharmacy,Dentist",
            "Home services:Plumber,Electrician,Carpenter", "Shopping:Grocery,Clothing,Electronics"};
    /** Country: state=cities; ...  States and cities are numbered in this order. */
    private static final String[] REGIONS = {
            "IN:Maharashtra=Mumbai,Pune,Nagpur;Karnataka=Bengaluru,Mysuru;Delhi=New Delhi;Tamil Nadu=Chennai,Coimbatore",
            "US:California=Los Angeles,San Francisco;New York=New York City,Buffalo",
            "GB:England=London,Manchester;Scotland=Edinburgh,Glasgow"};
    private static final String[] BUSINESS = {"bid", "id", "uid", "name", "desc", "category", "subCategory",
            "subCategoryIds", "isActive", "isDeleted", "updateTime", "updateImgTime"};

    private final BackendServer s;
    private final JSONArray categories = new JSONArray(), subCategories = new JSONArray();
    private final JSONArray countries = new JSONArray(), states = new JSONArray(), cities = new JSONArray();
    private final Map<String, JSONObject> businesses = new LinkedHashMap<>();
    /** Who searched for which subcategory, by "uid|subCategoryId". */
    private final Map<String, JSONObject> interests = new LinkedHashMap<>();
    private final Map<Long, JSONObject> enquiries = new LinkedHashMap<>();
    private final Map<String, String> otps = new HashMap<>();

    Businesses(BackendServer s) {
        this.s = s;
        for (int i = 0; i < CATEGORIES.length; i++) {
            String[] parts = CATEGORIES[i].split(":");
            categories.put(obj("categoryId", i + 1, "name", parts[0]));
            String[] subs = parts[1].split(",");
            for (int j = 0; j < subs.length; j++) {
                subCategories.put(obj("subId", (i + 1) * 100 + j + 1, "categoryId", i + 1, "name", subs[j]));
            }
        }
        List<String> regions = Arrays.asList(Locale.getISOCountries());
        for (int i = 0; i < regions.size(); i++) {
            if (PhoneNumberUtil.getInstance().getSupportedRegions().contains(regions.get(i))) {
                int phoneCode = PhoneNumberUtil.getInstance().getCountryCodeForRegion(regions.get(i));
                countries.put(obj("id", i + 1, "shortName", regions.get(i), "name",
                        new Locale("", regions.get(i)).getDisplayCountry(Locale.ENGLISH), "phoneCode", phoneCode));
            }
        }
        for (String region : REGIONS) {
            int countryId = regions.indexOf(region.substring(0, 2)) + 1;
            for (String state : region.substring(3).split(";")) {
                int stateId = states.length() + 1;
                states.put(obj("id", stateId, "name", state.split("=")[0], "countryId", countryId));
                for (String city : state.split("=")[1].split(",")) {
                    cities.put(obj("id", cities.length() + 1, "name", city, "stateId", stateId));
                }
            }
        }
        s.route("GET", "business/category", r -> obj("minAndroidVersion", BackendServer.MIN_ANDROID_VERSION,
                "category", above(categories, "categoryId", r.ql("cMaxId")), "subCategory", above(subCategories, "subId", r.ql("sMaxId"))));
        s.route("GET", "countries", r -> obj("countries", countries));
        s.route("GET", "countries/state", r -> obj("states", where(states, "countryId", r.ql("id"))));
        s.route("GET", "state/city", r -> obj("cities", where(cities, "stateId", r.ql("id"))));
        s.route("POST", "business/add", this::add);
        s.route("POST", "business/add/address", this::addAddress);
        s.route("POST", "business/update", this::update);
        s.route("DELETE", "business", r -> {
            JSONObject b = own(r, r.q("bid"));
            b.put("isDeleted", 1);
            b.put("isActive", false);
            b.put("updateTime", s.tick());
            return new JSONObject();
        });
        s.route("GET", "business/otp", r -> {
            String phone = BackendServer.phone(r.q("phoneNum"), r.q("c"));
            if (findPhones(own(r, r.q("bid")), phone).isEmpty()) {
                throw new Fail(400, "This number is not on the business");
            }
            String code = s.otp();
            otps.put(phone, code);
            System.out.println("[backend] Business OTP for " + phone + ": " + code);
            return new JSONObject();
        });
        s.route("GET", "business/verify/phone", r -> {
            String phone = BackendServer.phone(r.q("p"), r.me.optString("countryCode"));
            if (!r.q("otp").equals(otps.get(phone))) {
                throw new Fail(400, "Invalid OTP");
            }
            otps.remove(phone);
            for (JSONObject b : businesses.values()) {
                if (b.optString("uid").equals(r.uid)) {
                    for (JSONObject p : findPhones(b, phone)) {
                        p.put("phoneVerified", true);
                    }
                }
            }
            return new JSONObject();
        });
        s.route("POST", "business/location/image", this::images);
        s.route("GET", "business/avatar", r -> {
            JSONObject b = businesses.get(r.q("bid"));
            JSONObject location = b == null ? null : find(b.getJSONArray("locations"), "lid", r.q("lid"));
            JSONObject photo = location == null ? null : find(location.getJSONArray("photos"), "pid", r.q("pid"));
            if (photo == null) {
                throw new Fail(404, "No such photo");
            }
            return obj("avatarHighRes", photo.getString("highImg"));
        });
        s.route("POST", "business/category/search", this::interested);
        s.route("POST", "business/enquiry", this::enquire);
        s.route("GET", "enquiry/all", this::enquiryList);
        s.route("GET", "enquiry/sent/message", this::messages);
        s.route("GET", "enquiry/closed", r -> {
            JSONObject e = enquiry(r, r.ql("enquiryId"));
            if (e.optInt("enquiryState") == 1) {
                throw new Fail(400, "This enquiry is already closed");
            }
            e.put("enquiryState", 1);
            return new JSONObject();
        });
    }

    private static JSONArray above(JSONArray items, String key, long min) {
        JSONArray out = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            if (items.optJSONObject(i).optLong(key) > min) {
                out.put(items.opt(i));
            }
        }
        return out;
    }

    private static JSONArray where(JSONArray items, String key, long value) {
        JSONArray out = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            if (items.optJSONObject(i).optLong(key) == value) {
                out.put(items.opt(i));
            }
        }
        return out;
    }

    private static JSONObject find(JSONArray items, String key, String value) {
        for (int i = 0; i < items.length(); i++) {
            if (items.optJSONObject(i).optString(key).equals(value)) {
                return items.optJSONObject(i);
            }
        }
        return null;
    }

    boolean isDeleted(String bid) {
        JSONObject b = businesses.get(bid);
        return b == null || b.optInt("isDeleted") == 1;
    }

    private JSONObject own(Req r, String bid) {
        JSONObject b = businesses.get(bid);
        if (b == null || b.optInt("isDeleted") == 1 || !b.optString("uid").equals(r.uid)) {
            throw new Fail(400, "Business not found");
        }
        return b;
    }

    private Object add(Req r) throws Exception {
        String name = r.body.optString("name").trim();
        if (name.isEmpty()) {
            throw new Fail(400, "Please enter the business name");
        }
        JSONArray subIds = r.body.optJSONArray("subCategoryIds");
        if (subIds == null) {
            subIds = new JSONArray().put(r.body.getInt("subCategory"));
        }
        String bid = "b" + s.nextId();
        long now = s.tick();
        businesses.put(bid, obj("bid", bid, "id", s.nextId(), "uid", r.uid, "name", name, "desc", r.body.optString("desc"),
                "category", r.body.getInt("category"), "subCategory", r.body.getInt("subCategory"), "subCategoryIds", subIds,
                "countryCode", r.body.optString("countryCode", r.me.optString("countryCode")), "isActive", true, "isDeleted", 0,
                "updateTime", now, "updateImgTime", now, "locations", new JSONArray()));
        return obj("bid", bid, "id", businesses.get(bid).getLong("id"));
    }

    private JSONObject phoneInfo(Req r, String raw, String countryCode) {
        String phone = BackendServer.phone(raw, countryCode);
        // The owner's own number was verified at sign-in.
        return obj("phone", phone, "countryCode", countryCode, "phoneVerified", phone.equals(r.me.optString("phone")));
    }

    private Object addAddress(Req r) throws Exception {
        JSONObject b = own(r, r.body.getString("bid"));
        String countryCode = r.body.optString("countryCode", r.me.optString("countryCode"));
        JSONArray addresses = r.body.getJSONArray("addressData");
        String firstLid = null;
        for (int i = 0; i < addresses.length(); i++) {
            JSONObject a = addresses.getJSONObject(i);
            JSONObject location = pick(a, "address", "country", "state", "city", "pincodeStr", "latitude", "longitude");
            String lid = "l" + s.nextId();
            firstLid = firstLid == null ? lid : firstLid;
            JSONArray phones = new JSONArray();
            JSONArray given = a.optJSONArray("phones");
            for (int j = 0; given != null && j < given.length(); j++) {
                phones.put(phoneInfo(r, given.getString(j), countryCode));
            }
            location.put("lid", lid).put("web", "").put("rating", 0.0).put("updateTime", s.tick()).put("isDeleted", 0)
                    .put("phoneInfo", phones).put("emailInfo", new JSONArray()).put("timeInfo", new JSONArray())
                    .put("featureInfo", new JSONArray()).put("photos", new JSONArray());
            b.getJSONArray("locations").put(location);
        }
        if (firstLid == null) {
            throw new Fail(400, "Please enter the address");
        }
        return obj("lid", firstLid);
    }

    private Object update(Req r) throws Exception {
        JSONObject b = own(r, r.body.getString("bid"));
        for (String key : new String[]{"name", "category", "subCategory", "subCategoryIds"}) {
            if (r.body.has(key)) {
                b.put(key, r.body.get(key));
            }
        }
        b.put("updateTime", s.tick());
        JSONArray data = r.body.optJSONArray("businessData");
        if (data == null || data.length() == 0) {
            return new JSONObject();
        }
        JSONObject location = find(b.getJSONArray("locations"), "lid", r.body.optString("lid"));
        if (location == null) {
            throw new Fail(400, "Location not found");
        }
        String countryCode = r.body.optString("countryCode", r.me.optString("countryCode"));
        for (int i = 0; i < data.length(); i++) {
            // The edit screen sends the location's address fields; the e-mail and OTP screens don't.
            for (String key : new String[]{"address", "country", "state", "city", "pincodeStr", "latitude", "longitude"}) {
                if (data.getJSONObject(i).has(key)) {
                    location.put(key, data.getJSONObject(i).get(key));
                }
            }
            JSONArray emails = data.getJSONObject(i).optJSONArray("emails");
            for (int j = 0; emails != null && j < emails.length(); j++) {
                if (find(location.getJSONArray("emailInfo"), "email", emails.getString(j)) == null) {
                    location.getJSONArray("emailInfo").put(obj("email", emails.getString(j), "emailVerified", false));
                }
            }
            JSONArray phones = data.getJSONObject(i).optJSONArray("phones");
            for (int j = 0; phones != null && j < phones.length(); j++) {
                JSONObject phone = phoneInfo(r, phones.getString(j), countryCode);
                if (find(location.getJSONArray("phoneInfo"), "phone", phone.getString("phone")) == null) {
                    location.getJSONArray("phoneInfo").put(phone);
                }
            }
        }
        location.put("updateTime", s.tick());
        return new JSONObject();
    }

    private static List<JSONObject> findPhones(JSONObject b, String phone) {
        List<JSONObject> found = new ArrayList<>();
        JSONArray locations = b.optJSONArray("locations");
        for (int i = 0; i < locations.length(); i++) {
            JSONObject p = find(locations.optJSONObject(i).optJSONArray("phoneInfo"), "phone", phone);
            if (p != null) {
                found.add(p);
            }
        }
        return found;
    }

    private Object images(Req r) throws Exception {
        JSONObject b = own(r, r.body.getString("bid"));
        JSONObject location = find(b.getJSONArray("locations"), "lid", r.body.optString("lid"));
        if (location == null) {
            throw new Fail(400, "Location not found");
        }
        JSONArray photos = location.getJSONArray("photos");
        JSONArray added = r.body.optJSONArray("images"), removed = r.body.optJSONArray("deletedImg");
        if (added != null && photos.length() + added.length() > 10) {
            throw new Fail(400, "A location can hold at most 10 photos");
        }
        for (int i = 0; added != null && i < added.length(); i++) {
            photos.put(pick(added.getJSONObject(i), "pid", "lowImg", "highImg"));
        }
        JSONArray kept = new JSONArray();
        for (int i = 0; i < photos.length(); i++) {
            String pid = photos.getJSONObject(i).getString("pid");
            boolean drop = false;
            for (int j = 0; removed != null && j < removed.length(); j++) {
                drop |= removed.getString(j).equals(pid);
            }
            if (!drop) {
                kept.put(photos.get(i));
            }
        }
        location.put("photos", kept);
        b.put("updateImgTime", s.tick());
        return new JSONObject();
    }

    /** The business as the app reads it, with the given locations in "lInfo". */
    private JSONObject business(JSONObject b, List<JSONObject> locations) throws Exception {
        JSONArray lInfo = new JSONArray();
        for (JSONObject location : locations) {
            JSONObject l = new JSONObject(location.toString());
            JSONArray photos = (JSONArray) l.remove("photos");
            JSONArray md5s = new JSONArray();
            for (int i = 0; i < photos.length(); i++) {
                md5s.put(photos.getJSONObject(i).getString("pid"));
            }
            // Search by name reads the e-mails as "emails", the other paths as "emailInfo".
            lInfo.put(l.put("photoInfo", md5s).put("emails", l.getJSONArray("emailInfo")));
        }
        return pick(b, BUSINESS).put("lInfo", lInfo);
    }

    private static List<JSONObject> locations(JSONObject b) {
        List<JSONObject> list = new ArrayList<>();
        JSONArray locations = b.optJSONArray("locations");
        for (int i = 0; i < locations.length(); i++) {
            list.add(locations.optJSONObject(i));
        }
        return list;
    }

    /** The businesses with a location reached at this number, each with those locations only. */
    JSONArray byPhone(String phone) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject b : businesses.values()) {
            List<JSONObject> matching = new ArrayList<>();
            for (JSONObject l : locations(b)) {
                if (find(l.getJSONArray("phoneInfo"), "phone", phone) != null) {
                    matching.add(l);
                }
            }
            if (b.optInt("isDeleted") == 0 && !matching.isEmpty()) {
                out.put(business(b, matching));
            }
        }
        return out;
    }

    private static Set<Long> longs(JSONArray array) {
        Set<Long> set = new HashSet<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            set.add(array.optLong(i));
        }
        return set;
    }

    private String subName(long subId) {
        JSONArray match = where(subCategories, "subId", subId);
        return match.length() == 0 ? "" : match.optJSONObject(0).optString("name").toLowerCase();
    }

    private double nearest(JSONObject b, double lat, double lng) {
        double best = Double.MAX_VALUE;
        for (JSONObject l : locations(b)) {
            if (l.has("latitude") && l.has("longitude")) {
                best = Math.min(best, BackendServer.distance(lat, lng, l.optDouble("latitude"), l.optDouble("longitude")));
            }
        }
        return best;
    }

    /** Search by name (contact/search/name with isUser false); it also records the searcher's interest. */
    JSONObject search(Req r) throws Exception {
        final String text = r.body.optString("name").trim().toLowerCase();
        Set<Long> wanted = longs(r.body.optJSONArray("subCategoryIds")), seen = longs(r.body.optJSONArray("businessIdSet"));
        final double lat = r.body.optDouble("latitude", 0), lng = r.body.optDouble("longitude", 0);
        long lastId = r.body.optLong("businessLastId");
        String countryCode = r.body.optString("countryCode");
        for (int i = 0; i < subCategories.length(); i++) {
            long subId = subCategories.getJSONObject(i).getLong("subId");
            if (wanted.contains(subId) || (!text.isEmpty() && subName(subId).contains(text))) {
                interests.put(r.uid + "|" + subId, obj("uid", r.uid, "subCategoryId", subId, "time", s.tick(), "latitude", lat, "longitude", lng));
            }
        }
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject b : businesses.values()) {
            Set<Long> subs = longs(b.getJSONArray("subCategoryIds"));
            subs.add(b.getLong("subCategory"));
            boolean named = b.getString("name").toLowerCase().contains(text);
            for (long subId : subs) {
                named |= subName(subId).contains(text);
            }
            Set<Long> common = new HashSet<>(subs);
            common.retainAll(wanted);
            long id = b.getLong("id");
            if (b.optInt("isDeleted") == 0 && !b.getString("uid").equals(r.uid) && named && (wanted.isEmpty() || !common.isEmpty())
                    && (countryCode.isEmpty() || countryCode.equals(b.optString("countryCode")))
                    && !seen.contains(id) && (lat != 0 || id > lastId)) {
                found.add(b);
            }
        }
        if (lat != 0) {
            found.sort((a, b) -> Double.compare(nearest(a, lat, lng), nearest(b, lat, lng)));
        }
        JSONArray bInfo = new JSONArray();
        for (JSONObject b : found.subList(0, Math.min(50, found.size()))) {
            bInfo.put(business(b, locations(b)));
        }
        return obj("bInfo", bInfo);
    }

    /** The people who searched for the given subcategories, newest first, 50 a page. */
    private Object interested(Req r) throws Exception {
        Set<Long> wanted = longs(r.body.optJSONArray("subCategoryIds"));
        long before = r.ql("time");
        List<JSONObject> list = new ArrayList<>(interests.values());
        list.sort((a, b) -> Long.compare(b.optLong("time"), a.optLong("time")));
        JSONArray data = new JSONArray();
        for (JSONObject i : list) {
            JSONObject u = s.users.get(i.getString("uid"));
            if (u != null && !u.getString("uid").equals(r.uid) && wanted.contains(i.getLong("subCategoryId"))
                    && (before == 0 || i.getLong("time") < before) && data.length() < 50) {
                JSONObject p = s.usersArea.profile(u, r.uid);
                data.put(pick(p, "uid", "countryCode", "lastLatitude", "lastLongitude", "country", "city", "state", "avatar")
                        .put("name", BackendServer.name(u)).put("subCategoryId", i.getLong("subCategoryId"))
                        .put("latitude", i.getDouble("latitude")).put("longitude", i.getDouble("longitude")).put("time", i.getLong("time")));
            }
        }
        return obj("data", data);
    }

    private JSONObject enquiry(Req r, long enquiryId) {
        JSONObject e = enquiries.get(enquiryId);
        if (e == null || !(e.optString("customer").equals(r.uid) || e.optString("owner").equals(r.uid))) {
            throw new Fail(400, "Enquiry not found");
        }
        return e;
    }

    /**
     * A message: to an enquiry (enquiryId), or a new enquiry, from a customer to a business, or
     * from the owner to a customer (toUid).
     */
    private Object enquire(Req r) throws Exception {
        String msg = r.body.optString("msg").trim();
        if (msg.isEmpty()) {
            throw new Fail(400, "Please enter a message");
        }
        JSONObject e;
        if (r.body.optLong("enquiryId") != 0) {
            e = enquiry(r, r.body.getLong("enquiryId"));
            if (e.optInt("enquiryState") == 1) {
                throw new Fail(400, "This enquiry is closed");
            }
        } else {
            JSONObject b = businesses.get(r.body.getString("bid"));
            if (b == null || b.optInt("isDeleted") == 1 || find(b.getJSONArray("locations"), "lid", r.body.optString("lid")) == null) {
                throw new Fail(400, "Business not found");
            }
            String to = r.body.optString("toUid");
            String customer = to.isEmpty() ? r.uid : to;
            if (!to.isEmpty() && !b.getString("uid").equals(r.uid) || customer.equals(b.getString("uid")) || !s.users.containsKey(customer)) {
                throw new Fail(400, "This enquiry can't be sent");
            }
            long id = s.nextId();
            e = obj("enquiryId", id, "bid", b.getString("bid"), "lid", r.body.getString("lid"), "customer", customer,
                    "owner", b.getString("uid"), "fromUid", r.uid, "enquiryState", 0, "messages", new JSONArray());
            enquiries.put(id, e);
        }
        long time = s.tick(), msgId = s.nextId();
        e.getJSONArray("messages").put(obj("msgId", msgId, "msg", msg, "localId", r.body.optLong("localId"), "time", time, "fromUid", r.uid));
        e.put("time", time).put("latestMsg", msg);
        return obj("enquiryId", e.getLong("enquiryId"), "msgId", msgId, "time", time);
    }

    private Object enquiryList(Req r) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject e : enquiries.values()) {
            if (e.getString("customer").equals(r.uid) || e.getString("owner").equals(r.uid)) {
                list.add(e);
            }
        }
        list.sort((a, b) -> Long.compare(b.optLong("time"), a.optLong("time")));
        long before = r.ql("time");
        JSONArray out = new JSONArray();
        for (JSONObject e : list) {
            if ((before == 0 || e.getLong("time") < before) && out.length() < 100) {
                JSONObject b = businesses.get(e.getString("bid"));
                out.put(pick(e, "bid", "lid", "enquiryId", "fromUid", "latestMsg", "time", "enquiryState")
                        .put("businessName", b.getString("name")).put("isDeleted", b.optInt("isDeleted")));
            }
        }
        return obj("enquiries", out);
    }

    /** An enquiry's messages, newest first, 100 a page before msgId; the first carries the other party. */
    private Object messages(Req r) throws Exception {
        JSONArray out = new JSONArray();
        if (r.ql("enquiryId") == 0) {
            return obj("messages", out);
        }
        JSONObject e = enquiry(r, r.ql("enquiryId"));
        JSONArray messages = e.getJSONArray("messages");
        long before = r.ql("msgId");
        for (int i = messages.length() - 1; i >= 0 && out.length() < 100; i--) {
            if (before == 0 || messages.getJSONObject(i).getLong("msgId") < before) {
                out.put(new JSONObject(messages.getJSONObject(i).toString()));
            }
        }
        String other = e.getString("customer").equals(r.uid) ? e.getString("owner") : e.getString("customer");
        if (out.length() > 0 && s.users.containsKey(other)) {
            JSONObject p = s.usersArea.profile(s.users.get(other), r.uid);
            out.getJSONObject(0).put("toUserData", pick(p, "firstName", "uid", "countryCode", "phone", "isPrivate", "avatar",
                    "address", "city", "state", "country"));
        }
        return obj("messages", out);
    }
}
