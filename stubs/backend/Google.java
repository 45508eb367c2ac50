// Stand-in for the Google web APIs the app calls, which can't be had: Places nearby search (and its
// next page), place details and photos, the distance matrix and static maps, answered from the places this
// server holds (added by BackendServer.addGooglePlace) and the points each request names.
package backend;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import static backend.BackendServer.Fail;
import static backend.BackendServer.Req;
import static backend.BackendServer.obj;

final class Google {

    private static final int PAGE = 20;
    private static final String TOKEN_LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    /** Speeds (km/h) assumed for the distance matrix's modes; there is no road data. */
    private static final Map<String, Integer> SPEEDS = new HashMap<>();

    static {
        SPEEDS.put("driving", 40);
        SPEEDS.put("walking", 5);
        SPEEDS.put("bicycling", 15);
        SPEEDS.put("transit", 25);
    }

    private final BackendServer s;
    private final List<JSONObject> places = new ArrayList<>();
    private final Map<String, byte[]> photos = new HashMap<>();
    /** A place's phone ("+912025550101"), by place_id; Place Details gives it, nearby search does not. */
    private final Map<String, String> phones = new HashMap<>();
    /** The rest of a search's results, by its next_page_token. */
    private final Map<String, List<JSONObject>> pages = new HashMap<>();

    Google(BackendServer s) {
        this.s = s;
        s.openRoute("GET", "maps/api/place/nearbysearch/json", this::nearby);
        s.openRoute("GET", "maps/api/place/details/json", this::details);
        s.openRoute("GET", "maps/api/place/photo", this::photo);
        s.openRoute("GET", "maps/api/distancematrix/json", this::distanceMatrix);
        s.openRoute("GET", "maps/api/staticmap", this::staticMap);
    }

    String add(String name, double latitude, double longitude, String vicinity, double rating, byte[] photo, String... types) {
        String placeId = "P" + s.randomCode(26, TOKEN_LETTERS);
        JSONObject place = obj("place_id", placeId, "id", s.randomCode(40, "0123456789abcdef"), "reference", placeId,
                "name", name, "vicinity", vicinity, "rating", rating, "types", BackendServer.array(Arrays.asList(types)),
                "geometry", obj("location", obj("lat", latitude, "lng", longitude)));
        if (photo != null) {
            try {
                BufferedImage image = ImageIO.read(new ByteArrayInputStream(photo));
                String reference = s.randomCode(60, TOKEN_LETTERS);
                photos.put(reference, photo);
                place.put("photos", new JSONArray().put(obj("width", image.getWidth(), "height", image.getHeight(),
                        "photo_reference", reference, "html_attributions", new JSONArray())));
            } catch (Exception e) {
                throw new IllegalArgumentException("Not an image", e);
            }
        }
        places.add(place);
        return placeId;
    }

    void phone(String placeId, String phone) {
        if (place(placeId) == null) {
            throw new IllegalArgumentException("No such place " + placeId);
        }
        phones.put(placeId, phone);
    }

    private JSONObject place(String placeId) {
        for (JSONObject place : places) {
            if (place.optString("place_id").equals(placeId)) {
                return place;
            }
        }
        return null;
    }

    /** The place with its phone numbers, only the fields asked for (fields=a,b) when given. */
    private Object details(Req r) throws Exception {
        JSONObject place = place(r.q("place_id"));
        if (place == null) {
            return obj("html_attributions", new JSONArray(), "status", r.q("place_id").isEmpty() ? "INVALID_REQUEST" : "NOT_FOUND");
        }
        JSONObject result = new JSONObject(place.toString());
        String phone = phones.get(place.getString("place_id"));
        if (phone != null) {
            Phonenumber.PhoneNumber number = PhoneNumberUtil.getInstance().parse(phone, "ZZ");
            result.put("formatted_phone_number", PhoneNumberUtil.getInstance().format(number, PhoneNumberUtil.PhoneNumberFormat.NATIONAL));
            result.put("international_phone_number", PhoneNumberUtil.getInstance().format(number, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL));
        }
        if (!r.q("fields").isEmpty()) {
            JSONObject all = result;
            result = new JSONObject();
            for (String field : r.q("fields").split(",")) {
                // Only the part before a slash is kept, so geometry/location returns the whole
                // geometry here, unlike the Places API, which returns just that subfield.
                String name = field.split("/")[0].trim();
                if (all.has(name)) {
                    result.put(name, all.get(name));
                }
            }
        }
        return obj("html_attributions", new JSONArray(), "result", result, "status", "OK");
    }

    private static double[] point(String text) {
        String[] parts = text.split(",");
        try {
            return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static double[] at(JSONObject place) {
        JSONObject location = place.optJSONObject("geometry").optJSONObject("location");
        return new double[]{location.optDouble("lat"), location.optDouble("lng")};
    }

    private Object nearby(Req r) throws Exception {
        JSONObject out = obj("html_attributions", new JSONArray(), "results", new JSONArray(), "status", "INVALID_REQUEST");
        List<JSONObject> found = pages.remove(r.q("pagetoken"));
        final double[] center = point(r.q("location"));
        if (found == null && !r.q("pagetoken").isEmpty() || found == null && center == null) {
            return out;
        }
        if (found == null) {
            found = new ArrayList<>();
            // With no radius, 5000 m is used here; the Places API rejects a nearby search that has
            // neither radius nor rankby=distance.
            long radius = Math.min(r.ql("radius") > 0 ? r.ql("radius") : 5000, 50000);
            String keyword = r.q("keyword").toLowerCase(), type = "\"" + r.q("type") + "\"";
            for (JSONObject place : places) {
                double[] p = at(place);
                String types = place.getJSONArray("types").toString();
                if (BackendServer.distance(center[0], center[1], p[0], p[1]) <= radius
                        && (place.getString("name") + " " + place.getString("vicinity") + " " + types).toLowerCase().contains(keyword)
                        && (r.q("type").isEmpty() || types.contains(type))) {
                    found.add(place);
                }
            }
            // Results are sorted by distance, and rankby is not read; the Places API ranks nearby
            // results by prominence unless rankby=distance is asked for.
            found.sort((a, b) -> Double.compare(BackendServer.distance(center[0], center[1], at(a)[0], at(a)[1]),
                    BackendServer.distance(center[0], center[1], at(b)[0], at(b)[1])));
        }
        out.put("results", BackendServer.array(found.subList(0, Math.min(PAGE, found.size()))));
        if (found.size() > PAGE) {
            String token = s.randomCode(80, TOKEN_LETTERS);
            // Every later match stays pageable and the token works at once, whereas the Places API
            // stops at 60 results and its token becomes valid only after a short delay.
            pages.put(token, new ArrayList<>(found.subList(PAGE, found.size())));
            out.put("next_page_token", token);
        }
        return out.put("status", found.isEmpty() ? "ZERO_RESULTS" : "OK");
    }

    /** The photo as PNG, scaled down to fit maxwidth and maxheight. */
    private Object photo(Req r) throws Exception {
        byte[] bytes = photos.get(r.q("photoreference"));
        if (bytes == null) {
            throw new Fail(400, "INVALID_REQUEST");
        }
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
        // Both default to 1600 here; the Place Photo API requires at least one of maxwidth and
        // maxheight.
        long maxWidth = r.ql("maxwidth") > 0 ? r.ql("maxwidth") : 1600, maxHeight = r.ql("maxheight") > 0 ? r.ql("maxheight") : 1600;
        double scale = Math.min(1, Math.min((double) maxWidth / image.getWidth(), (double) maxHeight / image.getHeight()));
        BufferedImage out = new BufferedImage(Math.max(1, (int) (image.getWidth() * scale)), Math.max(1, (int) (image.getHeight() * scale)), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(image, 0, 0, out.getWidth(), out.getHeight(), null);
        g.dispose();
        return png(out);
    }

    private static byte[] png(BufferedImage image) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        return bytes.toByteArray();
    }

    /** Straight-line distances, and durations at the mode's assumed speed. */
    private Object distanceMatrix(Req r) {
        int speed = SPEEDS.containsKey(r.q("mode")) ? SPEEDS.get(r.q("mode")) : SPEEDS.get("driving");
        JSONArray rows = new JSONArray();
        for (String origin : r.q("origins").split("\\|")) {
            JSONArray elements = new JSONArray();
            for (String destination : r.q("destinations").split("\\|")) {
                // Only lat,lng pairs are read, so an address gives NOT_FOUND here, where the
                // Distance Matrix API would geocode it.
                double[] a = point(origin), b = point(destination);
                if (a == null || b == null) {
                    elements.put(obj("status", "NOT_FOUND"));
                    continue;
                }
                long metres = Math.round(BackendServer.distance(a[0], a[1], b[0], b[1]));
                long minutes = Math.round(metres / 1000.0 / speed * 60);
                String distance = metres < 1000 ? metres + " m" : String.format(Locale.US, "%.1f km", metres / 1000.0);
                String duration = minutes < 60 ? Math.max(1, minutes) + (minutes > 1 ? " mins" : " min")
                        : minutes / 60 + (minutes < 120 ? " hour " : " hours ") + minutes % 60 + " mins";
                elements.put(obj("status", "OK", "distance", obj("text", distance, "value", metres),
                        "duration", obj("text", duration, "value", minutes * 60)));
            }
            rows.put(obj("elements", elements));
        }
        // Both address lists stay empty here, unlike the Distance Matrix API, which names each
        // origin and destination.
        return obj("origin_addresses", new JSONArray(), "destination_addresses", new JSONArray(), "rows", rows, "status", "OK");
    }

    private static Color color(String value, Color fallback) {
        String hex = value.startsWith("0x") ? value.substring(2) : "";
        if (hex.length() == 6 || hex.length() == 8) {
            long v = Long.parseLong(hex, 16);
            return hex.length() == 6 ? new Color((int) v) : new Color((int) (v >> 24) & 255, (int) (v >> 16) & 255, (int) (v >> 8) & 255, (int) v & 255);
        }
        // Gray, brown, purple, orange and white, which the Static Maps API accepts, are unknown
        // here and get the fallback.
        Map<String, Color> named = new HashMap<>();
        named.put("red", Color.RED);
        named.put("green", Color.GREEN);
        named.put("blue", Color.BLUE);
        named.put("black", Color.BLACK);
        named.put("yellow", Color.YELLOW);
        return named.containsKey(value) ? named.get(value) : fallback;
    }

    /** Web Mercator x and y of a point, each from 0 to 1. */
    private static double[] mercator(double[] p) {
        double sin = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, p[0]))));
        return new double[]{(p[1] + 180) / 360, 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)};
    }

    /**
     * The map drawn from the request: its paths and markers (styles such as color:0xRRGGBB,
     * weight:5, label:S, then lat,lng points) and the held places in view, at the given center
     * and zoom, or fitted to the points.
     */
    private Object staticMap(Req r) throws Exception {
        String[] size = r.q("size").split("x");
        // Without size the image is 400x250 here, though the Static Maps API requires size; scale
        // and maptype are not read.
        int width = 400, height = 250;
        if (size.length == 2) {
            width = Math.max(1, Math.min(640, Integer.parseInt(size[0])));
            height = Math.max(1, Math.min(640, Integer.parseInt(size[1])));
        }
        List<Map<String, String>> styles = new ArrayList<>();
        List<List<double[]>> shapes = new ArrayList<>();
        List<double[]> all = new ArrayList<>();
        for (String kind : new String[]{"path", "markers"}) {
            for (String spec : r.all(kind)) {
                Map<String, String> style = new HashMap<>();
                List<double[]> points = new ArrayList<>();
                style.put("kind", kind);
                for (String part : spec.split("\\|")) {
                    double[] p = point(part);
                    if (p != null) {
                        points.add(mercator(p));
                    } else if (part.contains(":")) {
                        // An encoded path (enc:) or an address location becomes a style entry here
                        // and is not drawn, unlike the Static Maps API, which decodes or geocodes
                        // it.
                        style.put(part.substring(0, part.indexOf(':')), part.substring(part.indexOf(':') + 1));
                    }
                }
                styles.add(style);
                shapes.add(points);
                all.addAll(points);
            }
        }
        double[] center = point(r.q("center"));
        double scale;
        double[] origin;
        if (center != null && !r.q("zoom").isEmpty()) {
            origin = mercator(center);
            scale = 256 * Math.pow(2, r.ql("zoom"));
        } else {
            if (center != null) {
                all.add(mercator(center));
            }
            double minX = 1, minY = 1, maxX = 0, maxY = 0;
            for (double[] p : all) {
                minX = Math.min(minX, p[0]);
                maxX = Math.max(maxX, p[0]);
                minY = Math.min(minY, p[1]);
                maxY = Math.max(maxY, p[1]);
            }
            origin = all.isEmpty() ? new double[]{0.5, 0.5} : new double[]{(minX + maxX) / 2, (minY + maxY) / 2};
            double span = Math.max((maxX - minX) / (width - 40), (maxY - minY) / (height - 40));
            scale = all.isEmpty() ? width : span > 0 ? 1 / span : 256 * Math.pow(2, 15);
        }
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // The map is a flat colour with a grey dot for each held place, with no roads or other map
        // imagery.
        g.setColor(new Color(0xE8E4DA));
        g.fillRect(0, 0, width, height);
        g.setColor(Color.GRAY);
        for (JSONObject place : places) {
            double[] p = mercator(at(place));
            g.fillOval((int) (width / 2 + (p[0] - origin[0]) * scale) - 3, (int) (height / 2 + (p[1] - origin[1]) * scale) - 3, 6, 6);
        }
        for (int i = 0; i < shapes.size(); i++) {
            Map<String, String> style = styles.get(i);
            boolean isPath = style.get("kind").equals("path");
            g.setColor(color(String.valueOf(style.get("color")), isPath ? new Color(0, 0, 255, 128) : Color.RED));
            g.setStroke(new BasicStroke(style.containsKey("weight") ? Float.parseFloat(style.get("weight")) : 5));
            int[] xs = new int[shapes.get(i).size()], ys = new int[xs.length];
            for (int j = 0; j < xs.length; j++) {
                xs[j] = (int) Math.round(width / 2 + (shapes.get(i).get(j)[0] - origin[0]) * scale);
                ys[j] = (int) Math.round(height / 2 + (shapes.get(i).get(j)[1] - origin[1]) * scale);
                if (!isPath) {
                    g.fillOval(xs[j] - 8, ys[j] - 8, 16, 16);
                }
            }
            if (isPath) {
                g.drawPolyline(xs, ys, xs.length);
            } else if (style.containsKey("label")) {
                g.setColor(Color.WHITE);
                for (int j = 0; j < xs.length; j++) {
                    g.drawString(style.get("label"), xs[j] - 4, ys[j] + 5);
                }
            }
        }
        g.dispose();
        return png(image);
    }
}
