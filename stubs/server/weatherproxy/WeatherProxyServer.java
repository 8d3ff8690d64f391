// Stand-in for the weather proxy the app calls (https://wtapi.weatherproxy.example/api.php?param=),
// which forwards a request to ipfind (type 1), forecast.io (type 2 forecast, type 5 time machine)
// or Google geocoding (type 4). This local server answers in the same shapes, computing every
// answer from the request: weather by plain formulas of latitude, longitude and time; places from
// the small tables in Places. Requests and answers use the app's encoding (URL-safe Base64, see
// WeatherFormatter.encodeRequest/decodeResponse). It also stands in for the country-code-by-IP
// service the setup screen calls (http://gsp1.apple.com/pep/gcc, the app's country.code.url
// setting), answering from the same caller-address table, and for the maker's more-apps address
// (the app's more.apps.url setting), answering {"app_path": ...} for the asking app's package
// from the small MORE_APPS table. Not part of the app.
package weatherproxy;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Runs a local HTTP server with three paths, and `start()` must run before the URL getters, since
 * they read the bound port. `/api.php` undoes the app's encoding of `param`, reads `type` and the
 * trailing `request` URL, and picks an answer: the caller's city for type 1, computed weather for
 * types 2 and 5, and table places for type 4. Each answer, errors included, goes back as Gson JSON
 * in unpadded URL-safe Base64. An unknown type or any runtime failure while parsing gives status
 * 400 with an `{"error": ...}` map. `/pep/gcc` and `/more_apps` answer plain text and plain JSON,
 * with 404 when the caller or package is not in a table.
 */
public class WeatherProxyServer {
    // App package -> the store path of the maker's app list it is shown.
    static final String[][] MORE_APPS = {
            {"com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps", "details?id=org.example.maker.apps"},
    };

    private final HttpServer server;

    private WeatherProxyServer(HttpServer server) {
        this.server = server;
    }

    /** Starts on 127.0.0.1 at a free port. */
    public static WeatherProxyServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        WeatherProxyServer proxy = new WeatherProxyServer(server);
        server.createContext("/api.php", proxy::handle);
        server.createContext("/pep/gcc", proxy::countryCode);
        server.createContext("/more_apps", proxy::moreApps);
        server.start();
        return proxy;
    }

    /** The value for the app's weather.proxy.url setting. */
    public String baseUrl() {
        return root() + "/api.php?param=";
    }

    /** The value for the app's country.code.url setting (the country-code-by-IP service). */
    public String countryCodeUrl() {
        return root() + "/pep/gcc";
    }

    /** The value for the app's more.apps.url setting (the app's package follows it). */
    public String moreAppsUrl() {
        return root() + "/more_apps?app_id=";
    }

    private String root() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Object answer;
        try {
            String query = exchange.getRequestURI().getRawQuery();
            String param = URLDecoder.decode(query.substring(query.indexOf("param=") + 6), "UTF-8");
            String request = new String(Base64.getUrlDecoder().decode(param), StandardCharsets.UTF_8);
            String type = field(request, "type");
            String target = request.substring(request.indexOf("&request=") + 9);
            if (type.equals("1")) {
                Places.City city = Places.byIp(callerAddress(exchange));
                answer = city == null ? error("unknown address") : ipLocation(city);
                status = city == null ? 404 : 200;
            } else if (type.equals("2") || type.equals("5")) {
                String[] point = target.substring(target.lastIndexOf('/') + 1).split(",");
                long time = point.length > 2 ? Long.parseLong(point[2]) : System.currentTimeMillis() / 1000;
                answer = Forecast.answer(Double.parseDouble(point[0]), Double.parseDouble(point[1]), time, point.length > 2);
            } else if (type.equals("4")) {
                answer = geocode(target);
            } else {
                answer = error("unknown type");
                status = 400;
            }
        } catch (RuntimeException e) {
            answer = error("bad request");
            status = 400;
        }
        send(exchange, status, "text/plain", Base64.getUrlEncoder().withoutPadding()
                .encode(new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8)));
    }

    // The country-code-by-IP service answers the caller's two-letter code as plain text.
    private void countryCode(HttpExchange exchange) throws IOException {
        Places.City city = Places.byIp(callerAddress(exchange));
        send(exchange, city == null ? 404 : 200, "text/plain", (city == null ? "" : city.countryCode).getBytes(StandardCharsets.UTF_8));
    }

    // An empty body is sent with no length (-1), as the HTTP server takes it.
    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    // The caller's public address: the weatherproxy.caller.ip setting, else the socket's (127.0.0.1).
    private static String callerAddress(HttpExchange exchange) {
        return System.getProperty("weatherproxy.caller.ip", exchange.getRemoteAddress().getAddress().getHostAddress());
    }

    // The more-apps address answers the asking app's entry of MORE_APPS as JSON.
    private void moreApps(HttpExchange exchange) throws IOException {
        String appId = String.valueOf(exchange.getRequestURI().getQuery()).replaceFirst(".*app_id=", "");
        Map<String, Object> answer = error("unknown app");
        for (String[] entry : MORE_APPS) {
            if (entry[0].equals(appId)) {
                answer = new LinkedHashMap<>();
                answer.put("app_path", entry[1]);
            }
        }
        send(exchange, answer.containsKey("error") ? 404 : 200, "application/json", new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    // The plain request text is "version=1&type=N&app_id=...&request=<URL>"; request comes last.
    private static String field(String request, String name) {
        for (String part : request.substring(0, request.indexOf("&request=")).split("&")) {
            if (part.startsWith(name + "=")) {
                return part.substring(name.length() + 1);
            }
        }
        return "";
    }

    private static Map<String, Object> error(String message) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("error", message);
        return map;
    }

    private static Map<String, Object> ipLocation(Places.City city) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("city", city.name);
        map.put("country", city.country);
        map.put("country_code", city.countryCode);
        map.put("latitude", city.lat);
        map.put("longitude", city.lng);
        return map;
    }

    // Google geocoding by "address=<text>" or "latlng=<lat>,<lng>".
    private static Map<String, Object> geocode(String target) {
        String query = target.substring(target.indexOf('?') + 1);
        List<Places.City> found = new ArrayList<>();
        for (String part : query.split("&")) {
            try {
                if (part.startsWith("address=")) {
                    found.addAll(Places.byName(URLDecoder.decode(part.substring(8), "UTF-8")));
                } else if (part.startsWith("latlng=")) {
                    String[] point = part.substring(7).split(",");
                    Places.City city = Places.near(Double.parseDouble(point[0]), Double.parseDouble(point[1]));
                    if (city != null) {
                        found.add(city);
                    }
                }
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        List<Object> results = new ArrayList<>();
        for (Places.City city : found) {
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("formatted_address", city.name + ", " + city.region + ", " + city.country);
            List<Object> components = new ArrayList<>();
            components.add(component(city.name, city.name, "locality"));
            components.add(component(city.region, city.region, "administrative_area_level_1"));
            components.add(component(city.country, city.countryCode, "country"));
            result.put("address_components", components);
            Map<String, Object> location = new LinkedHashMap<>();
            location.put("lat", city.lat);
            location.put("lng", city.lng);
            Map<String, Object> geometry = new LinkedHashMap<>();
            geometry.put("location", location);
            result.put("geometry", geometry);
            results.add(result);
        }
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("results", results);
        map.put("status", results.isEmpty() ? "ZERO_RESULTS" : "OK");
        return map;
    }

    private static Map<String, Object> component(String longName, String shortName, String type) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("long_name", longName);
        map.put("short_name", shortName);
        map.put("types", new String[]{type, "political"});
        return map;
    }

    /** forecast.io answers computed from latitude, longitude and time (Unix seconds). */
    static class Forecast {
        private static final double YEAR = 365.2422;

        static Map<String, Object> answer(double lat, double lng, long time, boolean timeMachine) {
            // Unlike forecast.io, which reports the place's own IANA zone and an offset that can
            // be fractional and follows daylight saving, this stub takes whole hours from
            // longitude, clamped to -12..14, and names the zone Etc/GMT with the sign inverted, as
            // the tz database defines it; for example, longitude 105.85 gives 105.85 / 15 ≈ 7.06,
            // which rounds to offset 7 and "Etc/GMT-7".
            int offset = (int) Math.max(-12, Math.min(14, Math.round(lng / 15)));
            long dayStart = Math.floorDiv(time + offset * 3600L, 86400) * 86400 - offset * 3600L;
            List<Object> hours = new ArrayList<>();
            long firstHour = timeMachine ? dayStart : time / 3600 * 3600;
            for (int i = 0; i < (timeMachine ? 24 : 49); i++) {
                Map<String, Object> hour = sample(lat, lng, firstHour + i * 3600L);
                hour.put("ozone", ozone(lat, firstHour + i * 3600L));
                hours.add(hour);
            }
            List<Object> days = new ArrayList<>();
            for (int d = 0; d < (timeMachine ? 1 : 8); d++) {
                days.add(day(lat, lng, dayStart + d * 86400L));
            }
            Map<String, Object> map = new LinkedHashMap<>();
            map.put("latitude", lat);
            map.put("longitude", lng);
            map.put("timezone", offset == 0 ? "Etc/GMT" : "Etc/GMT" + (offset > 0 ? "-" : "+") + Math.abs(offset));
            map.put("offset", offset);
            map.put("currently", sample(lat, lng, time));
            map.put("hourly", data(hours));
            map.put("daily", data(days));
            return map;
        }

        private static Map<String, Object> data(List<Object> entries) {
            Map<String, Object> map = new LinkedHashMap<>();
            map.put("data", entries);
            return map;
        }

        private static double dayOfYear(long time) {
            return ((time - 946684800L) / 86400.0) % YEAR;
        }

        private static double solarHour(double lng, long time) {
            return ((time / 3600.0 + lng / 15) % 24 + 24) % 24;
        }

        private static double declination(long time) {
            return Math.toRadians(23.44 * Math.sin(2 * Math.PI * (284 + dayOfYear(time)) / YEAR));
        }

        private static double sunElevationSine(double lat, double lng, long time) {
            double solarHour = solarHour(lng, time);
            double latRad = Math.toRadians(lat), decl = declination(time);
            return Math.sin(latRad) * Math.sin(decl)
                    + Math.cos(latRad) * Math.cos(decl) * Math.cos(Math.toRadians(15 * (solarHour - 12)));
        }

        private static double celsius(double lat, double lng, long time) {
            double season = Math.cos(2 * Math.PI * (dayOfYear(time) - 197) / YEAR) * Math.signum(lat);
            return 30 - 0.4 * Math.abs(lat) + 0.2 * Math.abs(lat) * season
                    + 4 * Math.cos(2 * Math.PI * (solarHour(lng, time) - 15) / 24) + 2 * Math.sin(Math.toRadians(lng));
        }

        private static double ozone(double lat, long time) {
            return round(290 + 30 * Math.cos(Math.toRadians(lat)) + 10 * Math.sin(time / 200000.0), 1);
        }

        /** The "currently" fields at one moment (US units: °F, mph, in/h, hPa). */
        static Map<String, Object> sample(double lat, double lng, long time) {
            double celsius = celsius(lat, lng, time);
            double fahrenheit = celsius * 9 / 5 + 32;
            double cloud = 0.5 + 0.45 * Math.sin(lat * 0.7 + lng * 0.3 + time / 40000.0);
            double probability = Math.max(0, (cloud - 0.55) / 0.45);
            double humidity = 0.4 + 0.5 * cloud;
            double wind = 3 + 9 * (0.5 + 0.5 * Math.sin(lat * 0.3 + time / 30000.0));
            double sun = sunElevationSine(lat, lng, time);
            String precipType = fahrenheit <= 34 ? "snow" : "rain";
            String daytime = sun > 0 ? "day" : "night";
            String icon = probability >= 0.4 ? precipType : cloud >= 0.75 ? "cloudy"
                    : cloud >= 0.4 ? "partly-cloudy-" + daytime : "clear-" + daytime;
            Map<String, Object> map = new LinkedHashMap<>();
            map.put("time", time);
            map.put("summary", icon.startsWith("clear") ? "Clear" : icon.startsWith("partly") ? "Partly Cloudy"
                    : icon.equals("cloudy") ? "Overcast" : icon.equals("snow") ? "Snow" : "Rain");
            map.put("icon", icon);
            map.put("precipIntensity", round(probability * 0.12, 4));
            map.put("precipProbability", round(probability, 2));
            map.put("precipType", precipType);
            map.put("temperature", round(fahrenheit, 2));
            map.put("apparentTemperature", round(fahrenheit - 0.3 * wind, 2));
            map.put("dewPoint", round((celsius - (100 - humidity * 100) / 5) * 9 / 5 + 32, 2));
            map.put("humidity", round(humidity, 2));
            map.put("pressure", round(1013 + 10 * Math.sin(lng * 0.05 + time / 90000.0), 1));
            map.put("windSpeed", round(wind, 2));
            map.put("windBearing", (int) (((lat * 13 + lng * 7 + time / 3600.0 * 5) % 360 + 360) % 360));
            map.put("cloudCover", round(cloud, 2));
            map.put("uvIndex", sun > 0 ? (int) Math.round(12 * sun * (1 - 0.6 * cloud)) : 0);
            return map;
        }

        /** A daily.data entry for the local day starting at dayStart. */
        static Map<String, Object> day(double lat, double lng, long dayStart) {
            double min = Double.MAX_VALUE, max = -Double.MAX_VALUE, apparentMax = -Double.MAX_VALUE;
            for (int h = 0; h < 24; h++) {
                Map<String, Object> hour = sample(lat, lng, dayStart + h * 3600L);
                min = Math.min(min, (Double) hour.get("temperature"));
                max = Math.max(max, (Double) hour.get("temperature"));
                apparentMax = Math.max(apparentMax, (Double) hour.get("apparentTemperature"));
            }
            long noon = dayStart + 12 * 3600L;
            // Half the day length from latitude and the sun's declination; solar noon from longitude.
            double cosH = -Math.tan(Math.toRadians(lat)) * Math.tan(declination(noon));
            double halfDay = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cosH)))) / 15;
            long utcMidnight = Math.floorDiv(noon, 86400) * 86400;
            double solarNoonUtc = 12 - lng / 15;
            Map<String, Object> map = sample(lat, lng, noon);
            map.put("time", dayStart);
            map.remove("temperature");
            map.remove("apparentTemperature");
            map.put("sunriseTime", utcMidnight + Math.round((solarNoonUtc - halfDay) * 3600));
            map.put("sunsetTime", utcMidnight + Math.round((solarNoonUtc + halfDay) * 3600));
            // Fraction of the lunation since the new moon of 6 January 2000, 18:14 UTC.
            map.put("moonPhase", round((((noon - 947182440L) / 86400.0) / 29.530588853 % 1 + 1) % 1, 2));
            map.put("temperatureMin", round(min, 2));
            map.put("temperatureMax", round(max, 2));
            map.put("apparentTemperatureMax", round(apparentMax, 2));
            map.put("ozone", ozone(lat, noon));
            return map;
        }

        private static double round(double value, int decimals) {
            return Double.parseDouble(String.format(Locale.US, "%." + decimals + "f", value));
        }
    }
}
