// Stands in for the account server that the app's account SDK (com.renvaria.coveaccess, CoveApiService) talks to.
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A small HTTP server on 127.0.0.1 (port 18085 by default, the app's resource cove_base_url).
 * <pre>
 *   AccountServer server = new AccountServer().start();   // or new AccountServer(port).start()
 *   ... server.getUsers(), getUser(id), getOtp(number), getFitnessConfigs(), getFitnessLogs(), getRequests()
 *   server.failNext(500);                                   // the next request is answered with 500
 *   server.stop();
 *   java stubs.AccountServer [port]                         // runs it on its own
 * </pre>
 * Endpoints: GET app/remote/config issues a session (authToken, sessionId); every other endpoint
 * of CoveApiService needs that session in x-clove-auth-token / x-clove-session-id (else 401).
 * GET phoneNoVerification/{n} issues a random 4-digit OTP, prints it as the SMS it stands for and
 * returns it; GET userbymobile/{n}; POST users (multipart "registration" + file part);
 * POST user/{id}/register/returning and PUT users/{id} (multipart "updation"); POST fitness/config;
 * POST fitness/log. GET users/{id}/photo serves the photo that dpUrl names. User replies carry the
 * HTTP status also as "code". Every request is printed with its values.
 */
public class AccountServer {

    public static final int DEFAULT_PORT = 18085;

    /** A registered user, as kept by the server. */
    public static class User {
        public int id;
        public String name, mobileNumber, emailId, birthDate, gender;
        public String bleId, deviceId, cloveDeviceBleId;
        public byte[] photo;
        public String photoType;
        public int returningRegistrations;
    }

    private static final Pattern NUMBER = Pattern.compile("\\+?[0-9]{6,15}");

    private final int port;
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;
    private int failNextStatus;

    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, String> otps = new HashMap<>();
    private final List<User> users = new ArrayList<>();
    private final List<JsonObject> fitnessConfigs = new ArrayList<>();
    private final List<JsonObject> fitnessLogs = new ArrayList<>();
    private final List<String> requests = new ArrayList<>();

    public AccountServer() {
        this(DEFAULT_PORT);
    }

    public AccountServer(int port) {
        this.port = port;
    }

    public static void main(String[] args) {
        new AccountServer(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT).start();
    }

    public AccountServer start() {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", this::handle);
        server.start();
        System.out.println("[account] listening on http://127.0.0.1:" + port + "/");
        return this;
    }

    public void stop() {
        if (server != null)
            server.stop(0);
        server = null;
    }

    /** The next request, whatever it is, is answered with this status and no work done. */
    public synchronized void failNext(int status) {
        failNextStatus = status;
    }

    public synchronized List<User> getUsers() {
        return new ArrayList<>(users);
    }

    public synchronized User getUser(int id) {
        return id >= 1 && id <= users.size() ? users.get(id - 1) : null;
    }

    /** The last OTP sent to this number, or null. */
    public synchronized String getOtp(String mobileNumber) {
        return otps.get(mobileNumber);
    }

    public synchronized List<JsonObject> getFitnessConfigs() {
        return new ArrayList<>(fitnessConfigs);
    }

    public synchronized List<JsonObject> getFitnessLogs() {
        return new ArrayList<>(fitnessLogs);
    }

    /** "METHOD /path" of every request received, in order. */
    public synchronized List<String> getRequests() {
        return new ArrayList<>(requests);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getRawPath(); // encoded, so a "/" in a number stays in its segment
            byte[] body = readAll(ex.getRequestBody());
            requests.add(method + " " + path);
            System.out.println("[account] " + method + " " + path);
            if (failNextStatus != 0) {
                int status = failNextStatus;
                failNextStatus = 0;
                reply(ex, status, error("failure requested"));
                return;
            }
            if (method.equals("GET") && path.equals("/app/remote/config")) {
                String token = UUID.randomUUID().toString(), sessionId = UUID.randomUUID().toString();
                sessions.put(token, sessionId);
                System.out.println("[account]   session for " + ex.getRequestHeaders().getFirst("x-clove-app-id") + ": token " + token);
                JsonObject res = new JsonObject();
                res.addProperty("code", 200);
                res.addProperty("authToken", token);
                res.addProperty("sessionId", sessionId);
                reply(ex, 200, res);
                return;
            }
            Matcher photo = Pattern.compile("/users/(\\d+)/photo").matcher(path);
            if (method.equals("GET") && photo.matches()) {
                User user = getUser(Integer.parseInt(photo.group(1)));
                if (user == null || user.photo == null) {
                    reply(ex, 404, error("no photo"));
                } else {
                    ex.getResponseHeaders().set("Content-Type", user.photoType);
                    send(ex, 200, user.photo);
                }
                return;
            }
            String token = ex.getRequestHeaders().getFirst("x-clove-auth-token");
            String sessionId = ex.getRequestHeaders().getFirst("x-clove-session-id");
            if (token == null || sessionId == null || !sessionId.equals(sessions.get(token))) {
                System.out.println("[account]   refused: no valid session");
                reply(ex, 401, error("invalid session"));
                return;
            }
            route(ex, method, path, body);
        } catch (RuntimeException e) {
            System.out.println("[account]   bad request: " + e);
            reply(ex, 400, error(String.valueOf(e.getMessage())));
        }
    }

    private void route(HttpExchange ex, String method, String path, byte[] body) throws IOException {
        String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
        Matcher m;
        if (method.equals("GET") && (m = Pattern.compile("/phoneNoVerification/([^/]+)").matcher(path)).matches()) {
            // "+" is literal in a path (URLDecoder would make it a space)
            String number = URLDecoder.decode(m.group(1).replace("+", "%2B"), StandardCharsets.UTF_8);
            if (!NUMBER.matcher(number).matches()) {
                System.out.println("[account]   not a phone number: " + number);
                reply(ex, 400, error("invalid phone number"));
                return;
            }
            String otp = String.format("%04d", random.nextInt(10000));
            otps.put(number, otp);
            System.out.println("SMS to " + number + ": your OTP is " + otp);
            JsonObject res = new JsonObject();
            res.addProperty("code", 200);
            res.addProperty("message", "OTP sent");
            res.addProperty("otp", otp);
            reply(ex, 200, res);
        } else if (method.equals("GET") && (m = Pattern.compile("/userbymobile/([^/]+)").matcher(path)).matches()) {
            String number = URLDecoder.decode(m.group(1).replace("+", "%2B"), StandardCharsets.UTF_8);
            User user = findByMobile(number);
            System.out.println("[account]   " + number + (user == null ? ": new user" : ": existing user " + user.id));
            JsonObject res = userReply(200, user, base);
            res.addProperty("existingUser", user != null);
            if (user == null) {
                JsonObject data = new JsonObject();
                data.addProperty("mobileNumber", number);
                res.add("data", data);
            }
            reply(ex, 200, res);
        } else if (method.equals("POST") && path.equals("/users")) {
            Map<String, Part> parts = multipart(ex, body);
            JsonObject req = json(parts, "registration");
            String mobile = str(req, "mobileNumber");
            if (str(req, "name") == null || mobile == null) {
                reply(ex, 400, error("name and mobileNumber are required"));
            } else if (findByMobile(mobile) != null) {
                reply(ex, 409, userReply(409, null, base));
            } else {
                User user = new User();
                user.id = users.size() + 1;
                users.add(user);
                apply(user, req, parts.get("photo"));
                reply(ex, 200, userReply(200, user, base));
            }
        } else if ((m = Pattern.compile("/users/(\\d+)").matcher(path)).matches() && method.equals("PUT")
                || (m = Pattern.compile("/user/(\\d+)/register/returning").matcher(path)).matches() && method.equals("POST")) {
            Map<String, Part> parts = multipart(ex, body);
            JsonObject req = json(parts, "updation");
            User user = getUser(Integer.parseInt(m.group(1)));
            if (user == null) {
                reply(ex, 404, userReply(404, null, base));
                return;
            }
            if (method.equals("POST"))
                user.returningRegistrations++;
            apply(user, req, parts.get("photo"));
            reply(ex, 200, userReply(200, user, base));
        } else if (method.equals("POST") && path.equals("/fitness/config")) {
            JsonObject req = new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            System.out.println("[account]   fitness config " + req);
            if (str(req, "height") == null || str(req, "weight") == null) {
                reply(ex, 400, error("height and weight are required"));
                return;
            }
            fitnessConfigs.add(req);
            JsonObject res = new JsonObject();
            res.addProperty("status", "success");
            res.addProperty("message", "height " + str(req, "height") + " weight " + str(req, "weight") + " saved");
            reply(ex, 200, res);
        } else if (method.equals("POST") && path.equals("/fitness/log")) {
            JsonObject req = new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            if (!req.has("activityData") || !req.get("activityData").isJsonArray()) {
                reply(ex, 400, error("activityData is required"));
                return;
            }
            int records = req.getAsJsonArray("activityData").size();
            if (records > 0) { // the records of one post repeat the day's totals; one line shows them
                JsonObject r = req.getAsJsonArray("activityData").get(0).getAsJsonObject();
                System.out.println("[account]   activity " + str(r, "date") + " " + str(r, "activityType") + " " + str(r, "value")
                        + " " + str(r, "activityBaseUnit") + ", calories " + str(r, "calories") + ", meters " + str(r, "meters"));
            }
            fitnessLogs.add(req);
            JsonObject res = new JsonObject();
            res.addProperty("status", "success");
            res.addProperty("message", records + " records saved");
            reply(ex, 200, res);
        } else {
            reply(ex, 404, error("no such endpoint"));
        }
    }

    private User findByMobile(String mobile) {
        for (User user : users)
            if (mobile.equals(user.mobileNumber))
                return user;
        return null;
    }

    /** Copies the fields the request carries (absent ones stay) and the photo if one came. */
    private void apply(User user, JsonObject req, Part photo) {
        if (str(req, "name") != null) user.name = str(req, "name");
        if (str(req, "mobileNumber") != null) user.mobileNumber = str(req, "mobileNumber");
        if (str(req, "emailId") != null) user.emailId = str(req, "emailId");
        if (str(req, "birthDate") != null) user.birthDate = str(req, "birthDate");
        if (str(req, "gender") != null) user.gender = str(req, "gender");
        if (str(req, "bleId") != null) user.bleId = str(req, "bleId");
        if (str(req, "deviceId") != null) user.deviceId = str(req, "deviceId");
        if (str(req, "cloveDeviceBleId") != null) user.cloveDeviceBleId = str(req, "cloveDeviceBleId");
        if (photo != null && photo.data.length > 0) {
            user.photo = photo.data;
            user.photoType = photo.type == null ? "application/octet-stream" : photo.type;
        }
        System.out.println("[account]   user " + user.id + ": " + user.name + ", " + user.mobileNumber + ", " + user.emailId + ", "
                + user.birthDate + ", " + user.gender + (user.bleId == null ? "" : ", ble " + user.bleId)
                + (photo == null ? ", no photo" : ", photo " + photo.fileName + " " + photo.data.length + " bytes"));
    }

    private JsonObject userReply(int code, User user, String base) {
        JsonObject res = new JsonObject();
        res.addProperty("code", code);
        res.addProperty("message", code == 200 ? "ok" : code == 409 ? "mobile number already registered" : "no such user");
        if (user != null) {
            JsonObject data = new JsonObject();
            data.addProperty("id", user.id);
            data.addProperty("name", user.name);
            data.addProperty("mobileNumber", user.mobileNumber);
            data.addProperty("emailId", user.emailId);
            data.addProperty("birthDate", user.birthDate);
            data.addProperty("gender", user.gender);
            data.addProperty("dpUrl", user.photo == null ? null : base + "users/" + user.id + "/photo");
            res.add("data", data);
        }
        return res;
    }

    private static class Part {
        String fileName, type;
        byte[] data;
    }

    /** Splits a multipart/form-data body on its boundary; parts by name. */
    private static Map<String, Part> multipart(HttpExchange ex, byte[] body) {
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType == null ? "" : contentType);
        if (!b.find())
            throw new IllegalArgumentException("not multipart: " + contentType);
        // ISO-8859-1 maps bytes to chars one to one, so file parts survive the split.
        String all = new String(body, StandardCharsets.ISO_8859_1);
        Map<String, Part> parts = new HashMap<>();
        for (String chunk : all.split("--" + Pattern.quote(b.group(1)))) {
            int end = chunk.indexOf("\r\n\r\n");
            if (end < 0)
                continue;
            String headers = chunk.substring(0, end);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (!name.find())
                continue;
            Part part = new Part();
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            part.fileName = file.find() ? file.group(1) : null;
            Matcher type = Pattern.compile("(?i)Content-Type: *([^\r\n]+)").matcher(headers);
            part.type = type.find() ? type.group(1).trim() : null;
            String content = chunk.substring(end + 4);
            if (content.endsWith("\r\n"))
                content = content.substring(0, content.length() - 2);
            part.data = content.getBytes(StandardCharsets.ISO_8859_1);
            parts.put(name.group(1), part);
        }
        return parts;
    }

    private static JsonObject json(Map<String, Part> parts, String name) {
        Part part = parts.get(name);
        if (part == null)
            throw new IllegalArgumentException("missing part \"" + name + "\"");
        return new JsonParser().parse(new String(part.data, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static JsonObject error(String message) {
        JsonObject res = new JsonObject();
        res.addProperty("message", message);
        return res;
    }

    private void reply(HttpExchange ex, int status, JsonObject res) throws IOException {
        System.out.println("[account]   -> " + status + " " + res);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(ex, status, gson.toJson(res).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, byte[] data) throws IOException {
        ex.sendResponseHeaders(status, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; )
            out.write(buf, 0, n);
        return out.toByteArray();
    }
}
