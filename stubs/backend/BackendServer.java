// Stand-in for the app's own server (ApplicationLoader.getLink()), which can't be had, and for the
// Google web APIs the app calls. A small HTTP server on 127.0.0.1 that keeps its state in memory
// and does the work itself: users made by sign-in, circles, places, businesses, enquiries, spam
// marks and journeys sent by one user are what another user's request gets back.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class BackendServer {

    /** The lowest app version the server still serves; the app (version 2) asks to update above 2. */
    static final long MIN_ANDROID_VERSION = 2;

    interface Route {
        /** Returns a JSONObject (sent as JSON), a String (plain text) or byte[] (PNG). */
        Object run(Req r) throws Exception;
    }

    /** Ends a request with this status and {"error": message}. */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static final class Req {
        String method, path, uid;
        JSONObject me, body = new JSONObject();
        final Map<String, List<String>> query = new HashMap<>();

        String q(String key) {
            List<String> values = query.get(key);
            return values == null ? "" : values.get(values.size() - 1);
        }

        List<String> all(String key) {
            List<String> values = query.get(key);
            return values == null ? new ArrayList<String>() : values;
        }

        long ql(String key) {
            try {
                return Long.parseLong(q(key).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    private final HttpServer server;
    private final Map<String, Route> routes = new HashMap<>();
    private final Set<String> openRoutes = new HashSet<>();
    private boolean verbose;
    private long lastTick, lastId = 1000;
    final Random random = new Random();

    /** Users by uid, and uid by phone number ("+919876543210"). */
    final Map<String, JSONObject> users = new LinkedHashMap<>();
    final Map<String, String> uidByPhone = new HashMap<>();

    final Users usersArea;
    final Contacts contacts;
    final Businesses businesses;
    final Circles circles;
    final Journeys journeys;
    final Google google;

    private BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
        usersArea = new Users(this);
        contacts = new Contacts(this);
        businesses = new Businesses(this);
        circles = new Circles(this);
        journeys = new Journeys(this);
        google = new Google(this);
        server.start();
    }

    /** Starts the server on 127.0.0.1; port 0 takes a free port. */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Adds a place that the Google Places stand-in finds by nearby search; photo (PNG or JPEG
     * bytes) may be null. Returns its place_id.
     */
    public synchronized String addGooglePlace(String name, double latitude, double longitude, String vicinity, double rating, byte[] photo, String... types) {
        return google.add(name, latitude, longitude, vicinity, rating, photo, types);
    }

    /** Gives a place added by addGooglePlace its phone ("+912025550101"), which Place Details answers. */
    public synchronized void setGooglePlacePhone(String placeId, String phone) {
        google.phone(placeId, phone);
    }

    public static void main(String[] args) {
        BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        backend.verbose = true;
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + backend.port() + "/");
    }

    void route(String method, String path, Route route) {
        routes.put(method + " " + path, route);
    }

    /** A route answered without the uid and appId headers. */
    void openRoute(String method, String path, Route route) {
        route(method, path, route);
        openRoutes.add(method + " " + path);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Req r = new Req();
        r.method = exchange.getRequestMethod();
        r.path = exchange.getRequestURI().getRawPath().substring(1);
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    // The app writes a phone's "+" either as %2B or bare, so a bare "+" is a plus.
                    String value = URLDecoder.decode(pair.substring(eq + 1).replace("+", "%2B"), "UTF-8");
                    r.query.computeIfAbsent(pair.substring(0, eq), k -> new ArrayList<String>()).add(value);
                }
            }
        }
        String text = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8).trim();
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        synchronized (this) {
            try {
                if (text.startsWith("{")) {
                    r.body = new JSONObject(text);
                }
                String key = r.method + " " + r.path;
                Route route = routes.get(key);
                if (route == null) {
                    throw new Fail(404, "No such path");
                }
                if (!openRoutes.contains(key)) {
                    r.uid = exchange.getRequestHeaders().getFirst("uid");
                    r.me = r.uid == null ? null : users.get(r.uid);
                    if (r.me == null || !r.me.optString("appId").equals(exchange.getRequestHeaders().getFirst("appId"))) {
                        throw new Fail(401, "Please sign in again");
                    }
                }
                Object result = route.run(r);
                if (result instanceof byte[]) {
                    out = (byte[]) result;
                    type = "image/png";
                } else if (result instanceof String) {
                    out = ((String) result).getBytes(StandardCharsets.UTF_8);
                    type = "text/plain; charset=utf-8";
                } else {
                    out = String.valueOf(result).getBytes(StandardCharsets.UTF_8);
                }
            } catch (Fail f) {
                code = f.code;
                out = obj("error", f.getMessage()).toString().getBytes(StandardCharsets.UTF_8);
            } catch (Exception e) {
                // A required field missing from the request, or one of the wrong type.
                if (!(e instanceof JSONException)) {
                    e.printStackTrace();
                }
                code = 400;
                out = obj("error", String.valueOf(e.getMessage())).toString().getBytes(StandardCharsets.UTF_8);
            }
        }
        if (verbose) {
            System.out.println(r.method + " /" + r.path + " -> " + code);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    /** A time in ms that is later than every one handed out before, so it can serve as a cursor. */
    long tick() {
        lastTick = Math.max(lastTick + 1, System.currentTimeMillis());
        return lastTick;
    }

    long nextId() {
        return ++lastId;
    }

    String randomCode(int length, String alphabet) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        return sb.toString();
    }

    String otp() {
        return randomCode(6, "0123456789");
    }

    /**
     * The number in international form: "+919876543210" stays, "009198..." and a local
     * "09876543210" or "9876543210" with country code "+91" become "+919876543210".
     */
    static String phone(String raw, String countryCode) {
        String digits = raw.replaceAll("[^0-9]", "");
        if (raw.trim().startsWith("+")) {
            return "+" + digits;
        }
        if (digits.startsWith("00")) {
            return "+" + digits.substring(2);
        }
        return "+" + countryCode.replaceAll("[^0-9]", "") + digits.replaceFirst("^0+", "");
    }

    JSONObject user(String uid) {
        JSONObject u = users.get(uid);
        if (u == null) {
            throw new Fail(400, "User not found");
        }
        return u;
    }

    static String name(JSONObject u) {
        String name = (u.optString("firstName") + " " + u.optString("lastName")).trim();
        return name.isEmpty() ? u.optString("phone") : name;
    }

    /** A JSONObject of key, value pairs; a null value leaves the key out. */
    static JSONObject obj(Object... pairs) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                o.put((String) pairs[i], pairs[i + 1]);
            }
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }

    /** A copy of the given keys that o holds. */
    static JSONObject pick(JSONObject o, String... keys) {
        JSONObject copy = new JSONObject();
        for (String key : keys) {
            if (o.has(key)) {
                try {
                    copy.put(key, o.get(key));
                } catch (Exception e) {
                    throw new IllegalArgumentException(e);
                }
            }
        }
        return copy;
    }

    /** Sets key to value on o (a checked exception in org.json becomes an unchecked one). */
    static JSONObject set(JSONObject o, String key, Object value) {
        try {
            return o.put(key, value);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    static JSONArray array(Iterable<?> items) {
        JSONArray array = new JSONArray();
        for (Object item : items) {
            array.put(item);
        }
        return array;
    }

    /** Distance in metres between two points. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
