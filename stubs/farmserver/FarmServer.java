// Stand-in for the farm server the app syncs with (the real one is not available). A small HTTP
// server on this machine that serves exactly the calls of app.sync.ApiService and keeps its data
// in its own SQLite file. A farm's subscription counts as active only when the Play Billing
// stand-in says the farm's subscription token is paid; run on its own, the answer is unpaid.
package farmserver;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class FarmServer {
    public static final int DEFAULT_PORT = 8765;
    /** Record types, as they appear in the paths /api/{type}. */
    static final List<String> TYPES = Arrays.asList("groups", "breeds", "feed-names", "feeds", "reduced-feeds", "pigs",
            "expense-categories", "income-categories", "incomes", "expenses", "events", "mass-events");

    /** Text fields the app reads without a null check on pull; sent as "" when never given. */
    static final Map<String, List<String>> REQUIRED = Map.ofEntries(
            Map.entry("groups", List.of("name")), Map.entry("breeds", List.of("name")),
            Map.entry("feed-names", List.of("name")), Map.entry("expense-categories", List.of("name")),
            Map.entry("income-categories", List.of("name")),
            Map.entry("pigs", List.of("tagNo", "litterNo", "dateOfBirth", "gender", "status", "stage")),
            Map.entry("events", List.of("pigId", "date", "type", "notes")),
            Map.entry("mass-events", List.of("date", "type", "notes")),
            Map.entry("feeds", List.of("date", "feedNameId", "description")),
            Map.entry("reduced-feeds", List.of("date", "feedNameId", "remark", "fedBy", "description")),
            Map.entry("incomes", List.of("type", "notes", "date", "receiptNo")),
            Map.entry("expenses", List.of("type", "notes", "date", "receiptNo")));

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final File dataDir;
    private final Connection db;
    private final HttpServer http;
    private final ExecutorService executor;

    private FarmServer(int port, File dataDir) throws IOException, SQLException {
        this.dataDir = dataDir;
        dataDir.mkdirs();
        db = DriverManager.getConnection("jdbc:sqlite:" + new File(dataDir, "farmserver.db").getAbsolutePath());
        try (Statement st = db.createStatement()) {
            st.execute("CREATE TABLE IF NOT EXISTS farms (id INTEGER PRIMARY KEY, name TEXT, contact TEXT, country TEXT, currency TEXT,"
                    + " stage_tracking INTEGER, gestation INTEGER, heat_cycle INTEGER, wean_months INTEGER, subscription_token TEXT)");
            st.execute("CREATE TABLE IF NOT EXISTS users (id INTEGER PRIMARY KEY, farm_id INTEGER, name TEXT, email TEXT UNIQUE,"
                    + " password_hash TEXT, salt TEXT, role TEXT, avatar TEXT)");
            st.execute("CREATE TABLE IF NOT EXISTS tokens (token_hash TEXT PRIMARY KEY, user_id INTEGER)");
            st.execute("CREATE TABLE IF NOT EXISTS records (farm_id INTEGER, type TEXT, uid TEXT, tag TEXT, data TEXT,"
                    + " seq INTEGER, deleted INTEGER DEFAULT 0, PRIMARY KEY (farm_id, type, uid))");
            st.execute("CREATE TABLE IF NOT EXISTS counter (value INTEGER)");
            st.execute("INSERT INTO counter SELECT 0 WHERE NOT EXISTS (SELECT 1 FROM counter)");
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/api/", this::handle);
        executor = Executors.newFixedThreadPool(4);
        http.setExecutor(executor);
        http.start();
    }

    /** Starts a server on localhost; port 0 picks a free port. */
    public static FarmServer start(int port, File dataDir) throws IOException, SQLException {
        return new FarmServer(port, dataDir);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
        synchronized (this) {
            try {
                db.close();
            } catch (SQLException ignored) {
            }
        }
    }

    /** Port: first argument, else -Dfarmserver.port, else 8765. Data: -Dfarmserver.dir, else ~/.piggery-farmserver. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("farmserver.port", DEFAULT_PORT);
        File dir = new File(System.getProperty("farmserver.dir", System.getProperty("user.home") + "/.piggery-farmserver"));
        FarmServer server = start(port, dir);
        System.out.println("Farm server on http://127.0.0.1:" + server.getPort() + "/ (data in " + dir + ")");
        Thread.currentThread().join();
    }

    // ---- subscription ----

    /**
     * Asks the Play Billing stand-in (same JVM) whether a subscription purchase with this token is
     * paid for. The stand-in reports none unless test code has set purchases, so run on its own
     * the answer is unpaid; anything missing or failing also answers unpaid.
     */
    static boolean isPaid(String token) {
        if (token == null || token.trim().isEmpty()) return false;
        try {
            boolean[] paid = {false};
            BillingClient client = BillingClient.newBuilder(null).setListener((result, purchases) -> { }).build();
            client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
                    (result, purchases) -> {
                        for (Purchase purchase : purchases) {
                            if (token.equals(purchase.getPurchaseToken()) && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
                                paid[0] = true;
                        }
                    });
            return paid[0];
        } catch (Throwable t) {
            return false;
        }
    }

    // ---- request handling ----

    static class ApiError extends Exception {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Object answer;
        int code = 200;
        try {
            byte[] body = readAll(ex.getRequestBody());
            synchronized (this) {
                answer = route(ex, body);
            }
        } catch (ApiError e) {
            code = e.code;
            answer = message(e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            answer = message("Server error.");
        }
        byte[] out = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private Object route(HttpExchange ex, byte[] body) throws Exception {
        String method = ex.getRequestMethod();
        String[] path = ex.getRequestURI().getPath().substring("/api/".length()).split("/");
        Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");

        if (method.equals("POST") && path[0].equals("login")) return login(parseForm(new String(body, StandardCharsets.UTF_8)));
        if (method.equals("POST") && path[0].equals("signup")) return signup(parseForm(new String(body, StandardCharsets.UTF_8)));

        long[] user = authenticate(ex.getRequestHeaders().getFirst("Authorization"));
        long userId = user[0], farmId = user[1];
        String first = path[0];
        if (method.equals("POST") && first.equals("logout")) {
            update("DELETE FROM tokens WHERE token_hash = ?", sha256(bearer(ex.getRequestHeaders().getFirst("Authorization"))));
            return message("Logged out.");
        }
        if (method.equals("GET") && first.equals("farm") && path.length == 1) return farmInfo(userId);
        if (method.equals("POST") && first.equals("farm") && path.length == 2 && (path[1].equals("settings") || path[1].equals("subscription"))) {
            JsonObject settings = gson.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class);
            String token = str(settings, "subscriptionToken");
            if (token != null && !token.trim().isEmpty()) update("UPDATE farms SET subscription_token = ? WHERE id = ?", token, farmId);
            if (path[1].equals("settings")) {
                update("UPDATE farms SET currency = ?, stage_tracking = ?, gestation = ?, heat_cycle = ?, wean_months = ? WHERE id = ?",
                        str(settings, "currencyCode"), bool(settings, "stageTrackingEnabled") ? 1 : 0,
                        num(settings, "gestationPeriod"), num(settings, "heatCycle"), num(settings, "weanMonths"), farmId);
            }
            return farmInfo(userId);
        }
        if (method.equals("GET") && first.equals("deletions")) return deletions(farmId, cursor(query.get("cursor")));
        if (method.equals("POST") && first.equals("picture")) return avatar(userId, multipart(contentType, body));
        if (method.equals("POST") && first.equals("pig-picture")) return pigPicture(farmId, multipart(contentType, body));
        if (TYPES.contains(first)) {
            if (method.equals("GET") && path.length == 1) return page(farmId, first, query);
            if (method.equals("POST") && path.length == 1) return upload(farmId, first, gson.fromJson(new String(body, StandardCharsets.UTF_8), JsonArray.class));
            if (method.equals("DELETE") && path.length == 2) {
                update("UPDATE records SET deleted = 1, seq = ? WHERE farm_id = ? AND type = ? AND uid = ?", nextSeq(), farmId, first, path[1]);
                return message("Deleted.");
            }
        }
        throw new ApiError(404, "Not found.");
    }

    // ---- accounts ----

    private Object login(Map<String, String> form) throws Exception {
        String email = form.getOrDefault("email", "").trim().toLowerCase();
        String password = form.getOrDefault("password", "");
        if (email.isEmpty() || password.isEmpty()) throw new ApiError(422, "The email and password fields are required.");
        long userId;
        try (ResultSet rs = query("SELECT id, password_hash, salt FROM users WHERE email = ?", email)) {
            if (!rs.next() || !hash(password, rs.getString("salt")).equals(rs.getString("password_hash")))
                throw new ApiError(422, "These credentials do not match our records.");
            userId = rs.getLong("id");
        }
        Map<String, Object> farm = farmInfo(userId);
        Map<String, Object> res = new LinkedHashMap<>();
        res.put("token", newToken(userId));
        res.put("farmName", farm.get("farmName"));
        res.put("email", farm.get("userEmail"));
        res.put("role", farm.get("userRole"));
        res.put("permissions", farm.get("userPermissions"));
        res.put("name", farm.get("userName"));
        res.put("defaultCurrency", farm.get("defaultCurrency"));
        res.put("superUser", true);
        res.put("subscriptionWebActive", farm.get("subscriptionActive"));
        res.put("stageTrackingEnabled", farm.get("stageTrackingEnabled"));
        res.put("subscriptionStatus", farm.get("subscriptionStatus"));
        return res;
    }

    private Object signup(Map<String, String> form) throws Exception {
        String name = form.getOrDefault("name", "").trim();
        String email = form.getOrDefault("email", "").trim().toLowerCase();
        String farmName = form.getOrDefault("farm_name", "").trim();
        String password = form.getOrDefault("password", "");
        StringBuilder errors = new StringBuilder();
        if (name.isEmpty()) errors.append("The name field is required.,");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) errors.append("The email must be a valid email address.,");
        if (farmName.isEmpty()) errors.append("The farm name field is required.,");
        if (password.isEmpty()) errors.append("The password field is required.,");
        else if (!password.equals(form.get("password_confirmation"))) errors.append("The password confirmation does not match.,");
        try (ResultSet rs = query("SELECT 1 FROM users WHERE email = ?", email)) {
            if (rs.next()) errors.append("The email has already been taken.,");
        }
        if (errors.length() > 0) throw new ApiError(422, errors.substring(0, errors.length() - 1));

        long farmId = insert("INSERT INTO farms (name, currency, stage_tracking, gestation, heat_cycle, wean_months, subscription_token) VALUES (?, ?, ?, ?, ?, ?, ?)",
                farmName, form.get("currency_code"), "true".equals(form.get("stage_tracking_enabled")) ? 1 : 0,
                intOf(form.get("gestation_period")), intOf(form.get("heat_cycle")), intOf(form.get("wean_months")), form.get("subscription_token"));
        String salt = hex(randomBytes(16));
        long userId = insert("INSERT INTO users (farm_id, name, email, password_hash, salt, role) VALUES (?, ?, ?, ?, ?, 'owner')",
                farmId, name, email, hash(password, salt), salt);
        Map<String, Object> res = new LinkedHashMap<>();
        res.put("token", newToken(userId));
        res.put("farmName", farmName);
        res.put("email", email);
        res.put("role", "owner");
        res.put("name", name);
        res.put("superUser", true);
        res.put("subscriptionWebActive", isPaid(form.get("subscription_token")));
        return res;
    }

    private long[] authenticate(String header) throws Exception {
        if (bearer(header) != null) {
            try (ResultSet rs = query("SELECT u.id, u.farm_id FROM tokens t JOIN users u ON u.id = t.user_id WHERE t.token_hash = ?",
                    sha256(bearer(header)))) {
                if (rs.next()) return new long[]{rs.getLong(1), rs.getLong(2)};
            }
        }
        throw new ApiError(401, "Unauthenticated.");
    }

    private static String bearer(String header) {
        return header != null && header.startsWith("Bearer ") ? header.substring(7).trim() : null;
    }

    private String newToken(long userId) throws Exception {
        String token = hex(randomBytes(32));
        update("INSERT INTO tokens (token_hash, user_id) VALUES (?, ?)", sha256(token), userId);
        return token;
    }

    private Map<String, Object> farmInfo(long userId) throws Exception {
        try (ResultSet rs = query("SELECT u.name AS user_name, u.email, u.role, u.avatar, f.* FROM users u JOIN farms f ON f.id = u.farm_id WHERE u.id = ?", userId)) {
            rs.next();
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("gestationPeriod", rs.getInt("gestation"));
            info.put("heatCycle", rs.getInt("heat_cycle"));
            info.put("weanMonths", rs.getInt("wean_months"));
            info.put("stageTrackingEnabled", rs.getInt("stage_tracking") == 1);
            info.put("farmName", rs.getString("name"));
            info.put("farmContact", rs.getString("contact"));
            info.put("farmCountry", rs.getString("country"));
            info.put("userName", rs.getString("user_name"));
            info.put("userStatus", "Active");
            info.put("userEmail", rs.getString("email"));
            info.put("userAvatar", rs.getString("avatar"));
            info.put("userRole", rs.getString("role"));
            info.put("userPermissions", "");
            info.put("subscriptionStatus", "");
            info.put("subscriptionActive", isPaid(rs.getString("subscription_token")));
            info.put("defaultCurrency", rs.getString("currency"));
            return info;
        }
    }

    // ---- records ----

    private Object upload(long farmId, String type, JsonArray records) throws Exception {
        JsonArray results = new JsonArray();
        for (JsonElement element : records) {
            JsonObject record = element.getAsJsonObject();
            String uid = str(record, "uid");
            String tag = type.equals("pigs") ? str(record, "tagNo") : null;
            JsonObject result = new JsonObject();
            result.addProperty("uid", uid);
            result.addProperty("tag", tag);
            result.addProperty("name", str(record, "name"));
            boolean duplicate = false;
            if (tag != null) {
                try (ResultSet rs = query("SELECT 1 FROM records WHERE farm_id = ? AND type = 'pigs' AND deleted = 0 AND tag = ? AND uid <> ?", farmId, tag, uid)) {
                    duplicate = rs.next();
                }
            }
            if (uid == null || duplicate) {
                result.addProperty("synced", false);
                result.addProperty("status", duplicate ? "Exists" : "Invalid");
            } else {
                store(farmId, type, uid, tag, record);
                result.addProperty("synced", true);
                result.addProperty("status", "Saved");
            }
            results.add(result);
        }
        return results;
    }

    /** Keeps stored fields the upload leaves out (e.g. a pig's image), overwrites the rest. */
    private void store(long farmId, String type, String uid, String tag, JsonObject record) throws Exception {
        JsonObject merged = new JsonObject();
        try (ResultSet rs = query("SELECT data FROM records WHERE farm_id = ? AND type = ? AND uid = ?", farmId, type, uid)) {
            if (rs.next()) merged = gson.fromJson(rs.getString(1), JsonObject.class);
        }
        for (Map.Entry<String, JsonElement> field : record.entrySet()) merged.add(field.getKey(), field.getValue());
        update("INSERT OR REPLACE INTO records (farm_id, type, uid, tag, data, seq, deleted) VALUES (?, ?, ?, ?, ?, ?, 0)",
                farmId, type, uid, tag, gson.toJson(merged), nextSeq());
    }

    /** Everything changed since the cursor, in one page. */
    private Object page(long farmId, String type, Map<String, String> query) throws Exception {
        Set<String> known = new HashSet<>();
        String syncedIds = query.get("synced_ids");
        if ("true".equals(query.get("first_sync")) && syncedIds != null) known.addAll(Arrays.asList(syncedIds.split(",")));
        JsonArray items = new JsonArray();
        try (ResultSet rs = query("SELECT uid, data FROM records WHERE farm_id = ? AND type = ? AND deleted = 0 AND seq > ? ORDER BY seq",
                farmId, type, cursor(query.get("cursor")))) {
            while (rs.next()) {
                if (known.contains(rs.getString(1))) continue;
                JsonObject item = gson.fromJson(rs.getString(2), JsonObject.class);
                for (String key : REQUIRED.get(type)) {
                    if (!item.has(key) || item.get(key).isJsonNull()) item.addProperty(key, "");
                }
                items.add(item);
            }
        }
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("items", items);
        page.put("cursor", String.valueOf(currentSeq()));
        page.put("lastPage", true);
        return page;
    }

    private Object deletions(long farmId, long cursor) throws Exception {
        Map<String, Object> res = new LinkedHashMap<>();
        Map<String, JsonArray> lists = new HashMap<>();
        for (String type : TYPES) {
            JsonArray list = new JsonArray();
            lists.put(type, list);
            res.put("deleted" + camel(type), list);
        }
        try (ResultSet rs = query("SELECT type, uid FROM records WHERE farm_id = ? AND deleted = 1 AND seq > ?", farmId, cursor)) {
            while (rs.next()) {
                JsonObject item = new JsonObject();
                item.addProperty("uid", rs.getString(2));
                lists.get(rs.getString(1)).add(item);
            }
        }
        res.put("cursor", String.valueOf(currentSeq()));
        return res;
    }

    // ---- pictures ----

    private Object avatar(long userId, Map<String, Part> parts) throws Exception {
        String path = savePicture("avatars", parts.get("picture"));
        update("UPDATE users SET avatar = ? WHERE id = ?", path, userId);
        return Map.of("avatar", path);
    }

    private Object pigPicture(long farmId, Map<String, Part> parts) throws Exception {
        Part owner = parts.get("owner_id");
        String uid = owner == null ? "" : new String(owner.data, StandardCharsets.UTF_8).trim();
        JsonObject pig;
        try (ResultSet rs = query("SELECT data FROM records WHERE farm_id = ? AND type = 'pigs' AND uid = ? AND deleted = 0", farmId, uid)) {
            if (!rs.next()) throw new ApiError(404, "Pig not found. Sync it first.");
            pig = gson.fromJson(rs.getString(1), JsonObject.class);
        }
        String path = savePicture("pigs", parts.get("picture"));
        pig.addProperty("image", path);
        store(farmId, "pigs", uid, str(pig, "tagNo"), pig);
        return Map.of("image", path);
    }

    private String savePicture(String folder, Part part) throws Exception {
        if (part == null || part.data.length == 0) throw new ApiError(422, "The picture field is required.");
        String name = part.filename == null ? "" : part.filename;
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.')).toLowerCase().replaceAll("[^.a-z0-9]", "") : "";
        String path = "uploads/" + folder + "/" + hex(randomBytes(12)) + ext;
        File file = new File(dataDir, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), part.data);
        return path;
    }

    static class Part {
        String filename;
        byte[] data;
    }

    /** Minimal multipart/form-data reader: name, filename and bytes of each part. */
    static Map<String, Part> multipart(String contentType, byte[] body) {
        Map<String, Part> parts = new HashMap<>();
        if (contentType == null || !contentType.contains("boundary=")) return parts;
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "").trim();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String chunk : text.split(java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = chunk.indexOf("\r\n\r\n");
            if (headerEnd < 0) continue;
            String headers = chunk.substring(0, headerEnd);
            String content = chunk.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) continue;
            Part part = new Part();
            java.util.regex.Matcher filename = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (filename.find()) part.filename = filename.group(1);
            part.data = content.getBytes(StandardCharsets.ISO_8859_1);
            parts.put(name.group(1), part);
        }
        return parts;
    }

    // ---- helpers ----

    private long nextSeq() throws SQLException {
        update("UPDATE counter SET value = value + 1");
        return currentSeq();
    }

    private long currentSeq() throws SQLException {
        try (ResultSet rs = query("SELECT value FROM counter")) {
            rs.next();
            return rs.getLong(1);
        }
    }

    private ResultSet query(String sql, Object... args) throws SQLException {
        PreparedStatement st = db.prepareStatement(sql);
        for (int i = 0; i < args.length; i++) st.setObject(i + 1, args[i]);
        st.closeOnCompletion();
        return st.executeQuery();
    }

    private void update(String sql, Object... args) throws SQLException {
        try (PreparedStatement st = db.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) st.setObject(i + 1, args[i]);
            st.executeUpdate();
        }
    }

    private long insert(String sql, Object... args) throws SQLException {
        update(sql, args);
        try (ResultSet rs = query("SELECT last_insert_rowid()")) {
            rs.next();
            return rs.getLong(1);
        }
    }

    private static Map<String, Object> message(String text) {
        return Map.of("message", text);
    }

    private static long cursor(String value) {
        try {
            return Long.parseLong(value);
        } catch (Exception e) {
            return 0;
        }
    }

    private static int intOf(String value) {
        return (int) cursor(value);
    }

    private static String camel(String type) {
        StringBuilder sb = new StringBuilder();
        for (String word : type.split("-")) sb.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        return sb.toString();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static boolean bool(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    private static int num(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    static Map<String, String> parseForm(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private byte[] randomBytes(int n) {
        byte[] b = new byte[n];
        random.nextBytes(b);
        return b;
    }

    private static String hash(String password, String salt) throws Exception {
        PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt.getBytes(StandardCharsets.UTF_8), 60000, 256);
        return hex(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded());
    }

    private static String sha256(String text) throws Exception {
        return hex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }
}
