package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the weather server that the app asks for the weather at the phone's location
 * (R.string.weather_base_url, http://127.0.0.1:18086/). GET /report, /weather or /forecast with
 * ?lat=..&lon=.. answers the city nearest to that point from stubs/host/stubs/weather.csv as
 * {"city":"Paris","temp":18.4,"max":22.0,"min":12.0,"cloud":1}; a missing or unreadable lat/lon
 * gets 400, any other path 404. Each request and answer is printed.
 */
public class WeatherServer {
    public static final int PORT = 18086;
    private static HttpServer server;

    public static synchronized void start() throws IOException {
        if (server != null) return;
        final List<String[]> cities = load();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                String query = exchange.getRequestURI().getRawQuery();
                System.out.println("WeatherServer <- " + exchange.getRequestMethod() + " " + exchange.getRequestURI());
                int code;
                String body;
                if (!path.equals("/report") && !path.equals("/weather") && !path.equals("/forecast")) {
                    code = 404;
                    body = "{\"error\":\"no such path\"}";
                } else {
                    Double lat = param(query, "lat");
                    Double lon = param(query, "lon");
                    if (lat == null || lon == null) {
                        code = 400;
                        body = "{\"error\":\"lat and lon must be numbers\"}";
                    } else {
                        code = 200;
                        body = answer(nearest(cities, lat, lon));
                    }
                }
                System.out.println("WeatherServer -> " + code + " " + body);
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(code, bytes.length);
                OutputStream os = exchange.getResponseBody();
                os.write(bytes);
                os.close();
            }
        });
        server.start();
        System.out.println("WeatherServer listening on 127.0.0.1:" + PORT + " with " + cities.size() + " cities");
    }

    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        server = null;
    }

    // Rows of city, lat, lon, temp, max, min, cloud; '#' lines are comments.
    private static List<String[]> load() throws IOException {
        List<String[]> rows = new ArrayList<String[]>();
        for (String line : Files.readAllLines(new File("stubs/host/stubs/weather.csv").toPath(), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split(",");
            if (f.length != 7) throw new IOException("weather.csv: 7 fields expected: " + line);
            rows.add(f);
        }
        if (rows.isEmpty()) throw new IOException("weather.csv holds no city");
        return rows;
    }

    private static Double param(String query, String name) {
        if (query == null) return null;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                try {
                    return Double.valueOf(URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (Exception e) {
                    return null;
                }
            }
        }
        return null;
    }

    // Great-circle distance decides; the first of equally near cities wins.
    private static String[] nearest(List<String[]> cities, double lat, double lon) {
        String[] best = null;
        double bestDist = Double.MAX_VALUE;
        for (String[] c : cities) {
            double la1 = Math.toRadians(lat), la2 = Math.toRadians(Double.parseDouble(c[1]));
            double dLon = Math.toRadians(Double.parseDouble(c[2]) - lon);
            double cos = Math.sin(la1) * Math.sin(la2) + Math.cos(la1) * Math.cos(la2) * Math.cos(dLon);
            double dist = Math.acos(Math.max(-1, Math.min(1, cos)));
            if (dist < bestDist) {
                bestDist = dist;
                best = c;
            }
        }
        return best;
    }

    private static String answer(String[] c) {
        return "{\"city\":\"" + c[0].replace("\\", "\\\\").replace("\"", "\\\"") + "\""
                + ",\"temp\":" + Double.parseDouble(c[3])
                + ",\"max\":" + Double.parseDouble(c[4])
                + ",\"min\":" + Double.parseDouble(c[5])
                + ",\"cloud\":" + Integer.parseInt(c[6].trim()) + "}";
    }
}
