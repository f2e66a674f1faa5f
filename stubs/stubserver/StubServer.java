/*
 * Stand-in for the web services the app calls, on localhost (strings.xml points its request URLs
 * here): the weather service (current weather, 3-hourly and daily forecast), the places
 * autocomplete service and the app's push server (token and location registration). Written from
 * the app's callers (CurrentWeatherTask, ForecastTask, DailyForecastTask, PlacesAutocompleteTask,
 * GCMIntentService, LocationSenderTask); answers are worked out from each request, using the
 * table of places below. JDK only.
 *
 * Run: java -cp target/classes stubserver.StubServer [port]   (default 8765, runs until killed)
 * From tests: StubServer.start(8765) ... StubServer.stop()
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {

    public static final int DEFAULT_PORT = 8765;

    /**
     * A place of the table: the weather of any coordinates is that of the nearest one.
     */
    static final class Place {
        final String name, region, country;
        final double lat, lon, baseTemp, seasonSwing;
        final int weatherId;

        Place(String name, String region, String country, double lat, double lon, double baseTemp, double seasonSwing, int weatherId) {
            this.name = name;
            this.region = region;
            this.country = country;
            this.lat = lat;
            this.lon = lon;
            this.baseTemp = baseTemp;
            this.seasonSwing = seasonSwing;
            this.weatherId = weatherId;
        }
    }

    /**
     * Name, region, country, latitude, longitude, yearly mean temperature (C), how far summer and
     * winter stray from it (C), typical weather id.
     */
    static final Place[] PLACES = {
        new Place("Pune", "Maharashtra", "India", 18.5204, 73.8567, 25, 3, 802),
        new Place("Mumbai", "Maharashtra", "India", 19.0760, 72.8777, 27, 2, 721),
        new Place("New Delhi", "Delhi", "India", 28.6139, 77.2090, 25, 9, 721),
        new Place("London", "England", "United Kingdom", 51.5074, -0.1278, 11, 7, 803),
        new Place("Paris", "Ile-de-France", "France", 48.8566, 2.3522, 12, 8, 801),
        new Place("New York", "New York", "United States", 40.7128, -74.0060, 13, 12, 800),
        new Place("Tokyo", "Tokyo", "Japan", 35.6762, 139.6503, 16, 10, 801),
        new Place("Sydney", "New South Wales", "Australia", -33.8688, 151.2093, 18, 4.5, 800),
        new Place("Cairo", "Cairo Governorate", "Egypt", 30.0444, 31.2357, 22, 7, 800),
        new Place("Moscow", "Moscow", "Russia", 55.7558, 37.6173, 6, 13, 804),
        new Place("Sao Paulo", "Sao Paulo", "Brazil", -23.5505, -46.6333, 20, 3, 500),
        new Place("Cape Town", "Western Cape", "South Africa", -33.9249, 18.4241, 17, 4, 801),
        new Place("Singapore", "Singapore", "Singapore", 1.3521, 103.8198, 28, 0.5, 501),
        new Place("Reykjavik", "Capital Region", "Iceland", 64.1466, -21.9426, 2, 5, 600),
    };

    /** Weather id, main term, description, and the id a changing day turns it into. */
    static final Object[][] CONDITIONS = {
        {200, "Thunderstorm", "thunderstorm", 500},
        {300, "Drizzle", "light intensity drizzle", 803},
        {500, "Rain", "light rain", 501},
        {501, "Rain", "moderate rain", 200},
        {600, "Snow", "light snow", 804},
        {721, "Haze", "haze", 801},
        {800, "Clear", "clear sky", 801},
        {801, "Clouds", "few clouds", 802},
        {802, "Clouds", "scattered clouds", 803},
        {803, "Clouds", "broken clouds", 500},
        {804, "Clouds", "overcast clouds", 300},
    };

    private static final DateTimeFormatter DT_TXT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Map<Integer, StubServer> RUNNING = new HashMap<>();

    private final HttpServer server;
    private final ExecutorService executor;
    /** Push server records: token to registration date, and token to last location. */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, String> locations = new ConcurrentHashMap<>();

    private StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Starts a server on the port (0 picks a free one), or returns the one already running there.
     */
    public static synchronized StubServer start(int port) throws IOException {
        StubServer running = RUNNING.get(port);
        if (running != null)
            return running;
        StubServer started = new StubServer(port);
        RUNNING.put(started.getPort(), started);
        return started;
    }

    /** Stops every server started here. */
    public static synchronized void stop() {
        for (StubServer s : RUNNING.values()) {
            s.server.stop(0);
            s.executor.shutdownNow();
        }
        RUNNING.clear();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** Whether the push server holds this token. */
    public boolean isRegistered(String token) {
        return tokens.containsKey(token);
    }

    /** The last location registered for the token as "locality, admin_area, country", or null. */
    public String locationOf(String token) {
        return locations.get(token);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        System.out.println("Stub server listening on http://localhost:" + start(port).getPort());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = parseForm(ex.getRequestURI().getRawQuery());
            if (path.equals("/gcm/register") || path.equals("/gcm/location")) {
                Map<String, String> form = parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                if (path.equals("/gcm/register"))
                    register(ex, form);
                else
                    registerLocation(ex, form);
            } else if (path.equals("/place/autocomplete")) {
                reply(ex, 200, "application/json", autocomplete(q));
            } else if (path.equals("/weather") || path.equals("/forecast") || path.equals("/forecast/daily")) {
                weather(ex, path, q);
            } else {
                reply(ex, 404, "text/plain", "Not Found");
            }
        } catch (RuntimeException e) {
            reply(ex, 500, "text/plain", "Internal Error: " + e);
        }
    }

    private void weather(HttpExchange ex, String path, Map<String, String> q) throws IOException {
        // Any appid and units parameters are ignored: no key is checked and temperatures are
        // always Celsius, where the real weather service wants a key and defaults to kelvin.
        Double lat = number(q.get("lat"));
        Double lon = number(q.get("lon"));
        if (lat == null || lon == null || Math.abs(lat) > 90 || Math.abs(lon) > 180) {
            reply(ex, 400, "application/json", "{\"cod\":\"400\",\"message\":\"wrong or missing lat/lon\"}");
            return;
        }
        int p = nearest(lat, lon);
        long now = System.currentTimeMillis() / 1000;
        String body;
        if (path.equals("/weather")) {
            // The current weather carries only weather, temperature, wind, sunrise, sunset and
            // time; the real answer also has the place's name, coordinates, pressure, humidity and
            // more.
            body = "{\"weather\":[" + condition(p, localDay(p, now)) + "],"
                    + "\"main\":{\"temp\":" + num(tempAt(p, now)) + "},"
                    + wind(p, now) + ",\"sys\":{" + sun(p, localDay(p, now)) + "},\"dt\":" + now + "}";
        } else if (path.equals("/forecast")) {
            StringBuilder list = new StringBuilder();
            long first = (now / 10800 + 1) * 10800;
            for (int i = 0; i < 40; i++) {
                long t = first + i * 10800L;
                double c = tempAt(p, t);
                if (i > 0)
                    list.append(',');
                // Each entry gives only the low and high, weather, wind and times; the real
                // entries also carry temp, pressure and humidity under main.
                list.append("{\"dt\":").append(t)
                        .append(",\"main\":{\"temp_min\":").append(num(c - 0.5))
                        .append(",\"temp_max\":").append(num(c + 0.5))
                        .append("},\"weather\":[").append(condition(p, localDay(p, t))).append("],")
                        .append(wind(p, t))
                        .append(",\"dt_txt\":\"").append(LocalDateTime.ofEpochSecond(t, 0, ZoneOffset.UTC).format(DT_TXT)).append("\"}");
            }
            body = "{\"list\":[" + list + "]}";
        } else {
            Double cntValue = number(q.get("cnt"));
            int cnt = cntValue == null ? 7 : (int) Math.max(1, Math.min(16, cntValue));
            StringBuilder list = new StringBuilder();
            long today = localDay(p, now);
            for (int i = 0; i < cnt; i++) {
                long day = today + i;
                long noon = dayStart(p, day) + 12 * 3600;
                if (i > 0)
                    list.append(',');
                // Each day gives only min and max, where the real daily forecast also gives day,
                // night, evening and morning temperatures, humidity and pressure.
                list.append("{\"dt\":").append(noon)
                        .append(",\"temp\":{\"min\":").append(num(tempAt(p, noon - 9 * 3600)))
                        .append(",\"max\":").append(num(tempAt(p, noon + 3 * 3600)))
                        .append("},\"weather\":[").append(condition(p, day)).append("],")
                        .append(wind(p, noon)).append('}');
            }
            body = "{\"list\":[" + list + "]}";
        }
        reply(ex, 200, "application/json", body);
    }

    /** Index of the table's place nearest to the coordinates (great-circle distance). */
    static int nearest(double lat, double lon) {
        int best = 0;
        double bestDistance = Double.MAX_VALUE;
        for (int i = 0; i < PLACES.length; i++) {
            double dLat = Math.toRadians(PLACES[i].lat - lat);
            double dLon = Math.toRadians(PLACES[i].lon - lon);
            double a = Math.pow(Math.sin(dLat / 2), 2)
                    + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(PLACES[i].lat)) * Math.pow(Math.sin(dLon / 2), 2);
            if (a < bestDistance) {
                bestDistance = a;
                best = i;
            }
        }
        return best;
    }

    /** Day number (days since 1970-01-01) of the place's local solar date at time t (seconds). */
    private static long localDay(int p, long t) {
        return Math.floorDiv(t + Math.round(PLACES[p].lon / 15 * 3600), 86400L);
    }

    /** Start of the place's local solar day, in epoch seconds. */
    private static long dayStart(int p, long day) {
        return day * 86400L - Math.round(PLACES[p].lon / 15 * 3600);
    }

    /** Temperature (C) at time t: yearly mean, season (by hemisphere), hour of day, and a day-to-day swing. */
    static double tempAt(int p, long t) {
        Place pl = PLACES[p];
        double localHours = t / 3600.0 + pl.lon / 15;
        long day = (long) Math.floor(localHours / 24);
        double hour = localHours - day * 24;
        int dayOfYear = LocalDate.ofEpochDay(day).getDayOfYear();
        double season = pl.seasonSwing * Math.signum(pl.lat) * Math.cos(2 * Math.PI * (dayOfYear - 196) / 365.25);
        double daily = 4 * Math.cos(2 * Math.PI * (hour - 15) / 24);
        double swing = 2 * Math.sin(day * 1.3 + p);
        return pl.baseTemp + season + daily + swing;
    }

    /** The weather entry of the place for a local day: its typical weather, changing on some days. */
    private static String condition(int p, long day) {
        int id = PLACES[p].weatherId;
        long h = Math.floorMod(day * 31 + p * 17, 6);
        for (int step = (h == 4 ? 1 : h == 5 ? 2 : 0); step > 0; step--)
            id = (Integer) conditionRow(id)[3];
        Object[] row = conditionRow(id);
        // The icon is always the fixed text stub, not the real service's icon code, so no icon
        // image can be looked up from it.
        return "{\"id\":" + id + ",\"main\":\"" + row[1] + "\",\"description\":\"" + row[2] + "\",\"icon\":\"stub\"}";
    }

    private static Object[] conditionRow(int id) {
        for (Object[] row : CONDITIONS)
            if ((Integer) row[0] == id)
                return row;
        return CONDITIONS[6];
    }

    private static String wind(int p, long t) {
        double speed = 1.5 + 4 * Math.abs(Math.sin(t / 21600.0 + p));
        long deg = Math.floorMod(t / 10800 * 37 + p * 60, 360);
        return "\"wind\":{\"speed\":" + num(speed) + ",\"deg\":" + deg + "}";
    }

    /** Sunrise and sunset (epoch seconds) of the place on a local day, by a simple solar formula. */
    static String sun(int p, long day) {
        Place pl = PLACES[p];
        int n = LocalDate.ofEpochDay(day).getDayOfYear();
        double decl = Math.toRadians(23.44) * Math.sin(2 * Math.PI * (284 + n) / 365);
        double b = 2 * Math.PI * (n - 81) / 364;
        double eotMinutes = 9.87 * Math.sin(2 * b) - 7.53 * Math.cos(b) - 1.5 * Math.sin(b);
        double phi = Math.toRadians(pl.lat);
        double cosW = (Math.sin(Math.toRadians(-0.833)) - Math.sin(phi) * Math.sin(decl)) / (Math.cos(phi) * Math.cos(decl));
        double halfDayHours = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cosW)))) / 15;
        double noon = dayStart(p, day) + 12 * 3600 - eotMinutes * 60;
        long sunrise = Math.round(noon - halfDayHours * 3600);
        long sunset = Math.round(noon + halfDayHours * 3600);
        return "\"sunrise\":" + sunrise + ",\"sunset\":" + sunset;
    }

    /**
     * No key is asked for; the real autocomplete service refuses a request without one with
     * REQUEST_DENIED.
     */
    private static String autocomplete(Map<String, String> q) {
        String input = q.getOrDefault("input", "").trim().toLowerCase(Locale.ROOT);
        if (input.isEmpty())
            return "{\"status\":\"INVALID_REQUEST\",\"predictions\":[]}";
        StringBuilder predictions = new StringBuilder();
        // Only a description that begins with the input matches, and every match is returned; the
        // real service also matches later words and caps the list at five.
        for (Place pl : PLACES) {
            String description = pl.name + ", " + pl.region + ", " + pl.country;
            // The name starts with the input, or the input goes on into the region and country.
            if (!description.toLowerCase(Locale.ROOT).startsWith(input))
                continue;
            if (predictions.length() > 0)
                predictions.append(',');
            // A prediction carries only description and terms; the real service also gives a place
            // id, matched substrings and types.
            predictions.append("{\"description\":\"").append(esc(description)).append("\",\"terms\":[")
                    .append("{\"offset\":0,\"value\":\"").append(esc(pl.name)).append("\"},")
                    .append("{\"offset\":").append(pl.name.length() + 2).append(",\"value\":\"").append(esc(pl.region)).append("\"},")
                    .append("{\"offset\":").append(pl.name.length() + pl.region.length() + 4).append(",\"value\":\"").append(esc(pl.country)).append("\"}]}");
        }
        if (predictions.length() == 0)
            return "{\"status\":\"ZERO_RESULTS\",\"predictions\":[]}";
        return "{\"status\":\"OK\",\"predictions\":[" + predictions + "]}";
    }

    private void register(HttpExchange ex, Map<String, String> form) throws IOException {
        String token = form.getOrDefault("gcmID", "");
        boolean known = tokens.put(token, form.getOrDefault("date", "")) != null;
        reply(ex, 200, "text/plain", known ? "Record Updated" : "Record Created");
    }

    private void registerLocation(HttpExchange ex, Map<String, String> form) throws IOException {
        String token = form.get("gcmID");
        if (token == null || !tokens.containsKey(token)) {
            reply(ex, 200, "text/plain", "Unknown Token");
            return;
        }
        locations.put(token, form.getOrDefault("locality", "n/a") + ", " + form.getOrDefault("admin_area", "n/a")
                + ", " + form.getOrDefault("country", "n/a"));
        reply(ex, 200, "text/plain", "Location Registered");
    }

    /** Decodes a query string or form body of name=value pairs joined by &. */
    static Map<String, String> parseForm(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty())
            return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            map.putIfAbsent(name, value);
        }
        return map;
    }

    /** The finite number in the text, or null when there is none. */
    private static Double number(String text) {
        try {
            double d = Double.parseDouble(text.trim());
            return Double.isFinite(d) ? d : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String num(double d) {
        return String.format(Locale.ROOT, "%.2f", d);
    }

    private static String esc(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\')
                b.append('\\').append(c);
            else if (c < 0x20)
                b.append(String.format("\\u%04x", (int) c));
            else
                b.append(c);
        }
        return b.toString();
    }

    private static void reply(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] bytes = (body + "\n").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
