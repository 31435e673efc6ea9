package stubs.backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the directions web service that GoogleApis calls
 * (maps/api/directions/json?origin=lat,lng&destination=lat,lng). Without a road map it routes
 * along the meridian of the origin to the destination's latitude, then along that parallel to the
 * destination: at most two steps, each carrying its points as an encoded polyline (the format
 * RouteDecode reads), with distances from the haversine formula and durations at 30 km/h.
 */
final class Directions {

    private static final double SPEED_METRES_PER_SECOND = 30000.0 / 3600.0;
    /** Distance between the points of a step's polyline. */
    private static final double POINT_SPACING_METRES = 100.0;

    private Directions() {
    }

    static JSONObject route(String origin, String destination) throws JSONException {
        double[] from = latLng(origin);
        double[] to = latLng(destination);
        JSONObject reply = new JSONObject();
        if (from == null || to == null) {
            // Only a pair of numbers such as "-6.2,106.8" is accepted here, so a place name or
            // street address ends in INVALID_REQUEST; the Directions API itself geocodes such text
            // into a route.
            return reply.put("status", "INVALID_REQUEST")
                    .put("error_message", "origin dan destination harus berupa lat,lng")
                    .put("geocoded_waypoints", new JSONArray())
                    .put("routes", new JSONArray());
        }

        double[] corner = {to[0], from[1]};
        JSONArray steps = new JSONArray();
        List<double[]> all = new ArrayList<>();
        int totalMetres = 0;
        int totalSeconds = 0;
        double[][][] legs = {{from, corner}, {corner, to}};
        for (double[][] part : legs) {
            int metres = (int) Math.round(distance(part[0], part[1]));
            if (metres == 0) continue;
            int seconds = (int) Math.round(metres / SPEED_METRES_PER_SECOND);
            List<double[]> points = points(part[0], part[1], metres);
            all.addAll(points);
            String heading = part[0][1] == part[1][1]
                    ? (part[1][0] > part[0][0] ? "utara" : "selatan")
                    : (part[1][1] > part[0][1] ? "timur" : "barat");
            steps.put(new JSONObject()
                    .put("travel_mode", "DRIVING")
                    .put("html_instructions", (steps.length() == 0 ? "Menuju ke <b>" : "Belok ke <b>") + heading + "</b>")
                    .put("distance", distance(metres))
                    .put("duration", duration(seconds))
                    .put("start_location", location(part[0]))
                    .put("end_location", location(part[1]))
                    .put("polyline", new JSONObject().put("points", encode(points))));
            totalMetres += metres;
            totalSeconds += seconds;
        }

        JSONObject leg = new JSONObject()
                .put("distance", distance(totalMetres))
                .put("duration", duration(totalSeconds))
                .put("start_address", origin)
                .put("end_address", destination)
                .put("start_location", location(from))
                .put("end_location", location(to))
                .put("steps", steps)
                .put("via_waypoint", new JSONArray())
                .put("traffic_speed_entry", new JSONArray());
        JSONObject bounds = new JSONObject()
                .put("southwest", location(new double[]{Math.min(from[0], to[0]), Math.min(from[1], to[1])}))
                .put("northeast", location(new double[]{Math.max(from[0], to[0]), Math.max(from[1], to[1])}));
        JSONObject route = new JSONObject()
                .put("summary", "Rute " + distance(totalMetres).getString("text"))
                .put("copyrights", "Rute perkiraan")
                .put("legs", new JSONArray().put(leg))
                .put("warnings", new JSONArray())
                .put("bounds", bounds)
                .put("overview_polyline", new JSONObject().put("points", encode(all)))
                .put("waypoint_order", new JSONArray());
        // Both waypoints get an empty place_id and the fixed type street_address, unlike the
        // Directions API, which gives each geocoded waypoint its own place ID and types.
        JSONObject waypoint = new JSONObject()
                .put("geocoder_status", "OK")
                .put("place_id", "")
                .put("types", new JSONArray().put("street_address"));
        return reply.put("status", "OK")
                .put("geocoded_waypoints", new JSONArray().put(waypoint).put(waypoint))
                .put("routes", new JSONArray().put(route));
    }

    /** "lat,lng" as two numbers, or null when it is not that. */
    private static double[] latLng(String text) {
        if (text == null) return null;
        String[] parts = text.split(",");
        if (parts.length != 2) return null;
        try {
            double lat = Double.parseDouble(parts[0].trim());
            double lng = Double.parseDouble(parts[1].trim());
            return Math.abs(lat) <= 90 && Math.abs(lng) <= 180 ? new double[]{lat, lng} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Points from start to end, both included, about POINT_SPACING_METRES apart. */
    private static List<double[]> points(double[] start, double[] end, int metres) {
        int pieces = Math.max(1, (int) Math.ceil(metres / POINT_SPACING_METRES));
        List<double[]> points = new ArrayList<>();
        for (int i = 0; i <= pieces; i++) {
            double f = (double) i / pieces;
            points.add(new double[]{start[0] + (end[0] - start[0]) * f, start[1] + (end[1] - start[1]) * f});
        }
        return points;
    }

    private static double distance(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]);
        double dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000.0 * Math.asin(Math.sqrt(h));
    }

    private static JSONObject distance(int metres) throws JSONException {
        String text = metres < 1000
                ? metres + " m"
                : String.format(new Locale("id", "ID"), "%.1f km", metres / 1000.0);
        return new JSONObject().put("text", text).put("value", metres);
    }

    private static JSONObject duration(int seconds) throws JSONException {
        int minutes = Math.max(1, (int) Math.round(seconds / 60.0));
        String text = minutes < 60 ? minutes + " menit" : (minutes / 60) + " jam " + (minutes % 60) + " menit";
        return new JSONObject().put("text", text).put("value", seconds);
    }

    private static JSONObject location(double[] point) throws JSONException {
        return new JSONObject().put("lat", point[0]).put("lng", point[1]);
    }

    /**
     * The encoded polyline format: each point as its offset from the previous one, in units of
     * 1e-5 degree, zig-zag signed, in 5-bit groups (low first, 0x20 marks a following group),
     * each group plus 63 as one character.
     */
    static String encode(List<double[]> points) {
        StringBuilder encoded = new StringBuilder();
        long lastLat = 0;
        long lastLng = 0;
        for (double[] point : points) {
            long lat = Math.round(point[0] * 1e5);
            long lng = Math.round(point[1] * 1e5);
            encodeValue(lat - lastLat, encoded);
            encodeValue(lng - lastLng, encoded);
            lastLat = lat;
            lastLng = lng;
        }
        return encoded.toString();
    }

    private static void encodeValue(long value, StringBuilder encoded) {
        long v = value < 0 ? ~(value << 1) : value << 1;
        while (v >= 0x20) {
            encoded.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        encoded.append((char) (v + 63));
    }
}
