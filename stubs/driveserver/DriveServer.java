// Stand-in for Google's Drive server (the real one is not available). A small HTTP server on this
// machine that serves the Drive v3 files calls the app's DriveService makes, in the wire format of
// the real Drive client: list by name query, create with content (multipart upload), update content
// (multipart upload, PATCH or POST with X-HTTP-Method-Override), metadata get and download
// (alt=media, on the files path or the download path). Each bearer token is one account (the
// sign-in stand-in, googlesignin.GoogleSignInStandIn, gives them out) and sees only its own files.
// The files are kept in a folder on this machine.
package driveserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public class DriveServer {
    public static final int DEFAULT_PORT = 8766;
    private static final String FILES_PATH = "/drive/v3/files";
    private static final String UPLOAD_PATH = "/upload/drive/v3/files";
    private static final String DOWNLOAD_PATH = "/download/drive/v3/files";
    private static final Pattern NAME_QUERY = Pattern.compile("^\\s*name\\s*=\\s*'((?:[^'\\\\]|\\\\.)*)'\\s*$");
    private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final File dataDir;
    /** Metadata of every stored file by id: id, name, mimeType, modifiedTime, size, owner. */
    private final Map<String, JsonObject> files = new LinkedHashMap<>();
    private final HttpServer http;
    private final ExecutorService executor;

    private DriveServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        dataDir.mkdirs();
        File[] metadataFiles = dataDir.listFiles((dir, name) -> name.endsWith(".json"));
        if (metadataFiles != null) {
            for (File metadataFile : metadataFiles) {
                try (Reader reader = Files.newBufferedReader(metadataFile.toPath(), StandardCharsets.UTF_8)) {
                    JsonObject metadata = gson.fromJson(reader, JsonObject.class);
                    files.put(metadata.get("id").getAsString(), metadata);
                }
            }
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        executor = Executors.newFixedThreadPool(4);
        http.setExecutor(executor);
        http.start();
    }

    /** Starts a server on localhost keeping its files in dataDir; port 0 picks a free port. */
    public static DriveServer start(int port, File dataDir) throws IOException {
        return new DriveServer(port, dataDir);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Port: first argument, else -Ddriveserver.port, else 8766. Files: -Ddriveserver.dir, else ~/.piggery-driveserver. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("driveserver.port", DEFAULT_PORT);
        File dir = new File(System.getProperty("driveserver.dir", System.getProperty("user.home") + "/.piggery-driveserver"));
        DriveServer server = start(port, dir);
        System.out.println("Drive server on http://127.0.0.1:" + server.getPort() + "/ (files in " + dir + ")");
        Thread.currentThread().join();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String override = exchange.getRequestHeaders().getFirst("X-HTTP-Method-Override");
            if ("POST".equals(method) && override != null) method = override.toUpperCase();
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            String owner = owner(exchange);
            if (owner == null) {
                sendError(exchange, 401, "Request is missing required authentication credential.", "authError");
                return;
            }
            if (path.equals(FILES_PATH) && method.equals("GET")) {
                list(exchange, owner, query);
            } else if (path.equals(UPLOAD_PATH) && method.equals("POST")) {
                upload(exchange, owner, null, query);
            } else if (path.startsWith(UPLOAD_PATH + "/") && method.equals("PATCH")) {
                upload(exchange, owner, path.substring(UPLOAD_PATH.length() + 1), query);
            } else if (path.startsWith(FILES_PATH + "/") && method.equals("GET")) {
                get(exchange, owner, path.substring(FILES_PATH.length() + 1), query);
            } else if (path.startsWith(DOWNLOAD_PATH + "/") && method.equals("GET") && "media".equals(query.get("alt"))) {
                get(exchange, owner, path.substring(DOWNLOAD_PATH.length() + 1), query);
            } else {
                sendError(exchange, 404, "Not Found", "notFound");
            }
        } catch (RuntimeException e) {
            sendError(exchange, 400, "Bad Request: " + e.getMessage(), "badRequest");
        } finally {
            exchange.close();
        }
    }

    /** The account a request belongs to: its bearer token. */
    private static String owner(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("Bearer ")) return null;
        String token = header.substring(7).trim();
        return token.isEmpty() ? null : token;
    }

    private void list(HttpExchange exchange, String owner, Map<String, String> query) throws IOException {
        String name = null;
        String q = query.get("q");
        if (q != null) {
            // Only a single name = '...' clause is accepted. Drive v3 also takes other terms
            // joined with and/or, and this server answers those with 400 Invalid Value.
            Matcher matcher = NAME_QUERY.matcher(q);
            if (!matcher.matches()) {
                sendError(exchange, 400, "Invalid Value", "invalid");
                return;
            }
            name = matcher.group(1).replaceAll("\\\\(.)", "$1");
        }
        JsonArray found = new JsonArray();
        synchronized (this) {
            for (JsonObject metadata : files.values()) {
                if (!owner.equals(metadata.get("owner").getAsString())) continue;
                if (name != null && !name.equals(metadata.get("name").getAsString())) continue;
                found.add(publicMetadata(metadata));
            }
        }
        // Every match goes out in one response with no nextPageToken, and pageSize, pageToken and
        // fields are ignored, whereas Drive v3 pages its results.
        JsonObject body = new JsonObject();
        body.addProperty("kind", "drive#fileList");
        body.addProperty("incompleteSearch", false);
        body.add("files", found);
        sendJson(exchange, 200, body);
    }

    /** Creates (fileId null) or updates a file from a multipart/related body: JSON metadata, then content. */
    private void upload(HttpExchange exchange, String owner, String fileId, Map<String, String> query) throws IOException {
        // Media and resumable uploads, which Drive v3 also serves, get a 400 here.
        if (!"multipart".equals(query.get("uploadType"))) {
            sendError(exchange, 400, "Only uploadType=multipart is served", "badRequest");
            return;
        }
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        Matcher boundary = contentType == null ? null
                : Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (boundary == null || !contentType.startsWith("multipart/related") || !boundary.find()) {
            sendError(exchange, 400, "Expected a multipart/related body", "badRequest");
            return;
        }
        List<byte[]> parts = multipartBodies(readBody(exchange), boundary.group(1));
        if (parts.size() != 2) {
            sendError(exchange, 400, "Expected metadata and content parts", "badRequest");
            return;
        }
        JsonObject given = gson.fromJson(new String(parts.get(0), StandardCharsets.UTF_8), JsonObject.class);
        byte[] content = parts.get(1);
        JsonObject metadata;
        synchronized (this) {
            if (fileId == null) {
                metadata = new JsonObject();
                metadata.addProperty("id", newId());
                metadata.addProperty("name", given != null && given.has("name") ? given.get("name").getAsString() : "Untitled");
                metadata.addProperty("mimeType", "application/octet-stream");
                metadata.addProperty("owner", owner);
            } else {
                metadata = files.get(fileId);
                if (metadata == null || !owner.equals(metadata.get("owner").getAsString())) {
                    sendError(exchange, 404, "File not found: " + fileId + ".", "notFound");
                    return;
                }
                if (given != null && given.has("name")) metadata.addProperty("name", given.get("name").getAsString());
            }
            if (given != null && given.has("mimeType")) metadata.addProperty("mimeType", given.get("mimeType").getAsString());
            metadata.addProperty("modifiedTime", Instant.now().toString());
            metadata.addProperty("size", String.valueOf(content.length));
            String id = metadata.get("id").getAsString();
            Files.write(new File(dataDir, id).toPath(), content);
            Files.write(new File(dataDir, id + ".json").toPath(), gson.toJson(metadata).getBytes(StandardCharsets.UTF_8));
            files.put(id, metadata);
        }
        sendJson(exchange, 200, publicMetadata(metadata));
    }

    private void get(HttpExchange exchange, String owner, String fileId, Map<String, String> query) throws IOException {
        JsonObject metadata;
        synchronized (this) {
            metadata = files.get(fileId);
        }
        if (metadata == null || !owner.equals(metadata.get("owner").getAsString())) {
            sendError(exchange, 404, "File not found: " + fileId + ".", "notFound");
            return;
        }
        if (!"media".equals(query.get("alt"))) {
            // The fields parameter is ignored, so kind and the five stored keys are always sent.
            // Drive v3 returns only the fields asked for, or a short default set.
            sendJson(exchange, 200, publicMetadata(metadata));
            return;
        }
        byte[] content;
        synchronized (this) {
            content = Files.readAllBytes(new File(dataDir, fileId).toPath());
        }
        exchange.getResponseHeaders().set("Content-Type", metadata.get("mimeType").getAsString());
        exchange.sendResponseHeaders(200, content.length == 0 ? -1 : content.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(content);
        }
    }

    private static JsonObject publicMetadata(JsonObject metadata) {
        JsonObject file = new JsonObject();
        file.addProperty("kind", "drive#file");
        for (String key : new String[]{"id", "name", "mimeType", "modifiedTime", "size"}) {
            file.add(key, metadata.get(key));
        }
        return file;
    }

    private String newId() {
        StringBuilder id = new StringBuilder();
        do {
            id.setLength(0);
            for (int i = 0; i < 33; i++) id.append(ID_CHARS.charAt(random.nextInt(ID_CHARS.length())));
        } while (files.containsKey(id.toString()));
        return id.toString();
    }

    /** The bodies of the parts of a multipart body, without their headers. */
    static List<byte[]> multipartBodies(byte[] body, String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        List<byte[]> parts = new ArrayList<>();
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int partStart = at + delimiter.length;
            if (partStart + 1 < body.length && body[partStart] == '-' && body[partStart + 1] == '-') break;
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), partStart);
            if (next < 0) throw new IllegalArgumentException("unterminated multipart body");
            int contentStart = indexOf(body, headerEnd, partStart);
            if (contentStart < 0 || contentStart > next) throw new IllegalArgumentException("part without headers");
            contentStart += headerEnd.length;
            byte[] part = new byte[next - contentStart];
            System.arraycopy(body, contentStart, part, 0, part.length);
            parts.add(part);
            at = next + 2;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static byte[] readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) return query;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            query.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return query;
    }

    private void sendError(HttpExchange exchange, int code, String message, String reason) throws IOException {
        JsonObject detail = new JsonObject();
        detail.addProperty("domain", "global");
        detail.addProperty("reason", reason);
        detail.addProperty("message", message);
        JsonArray errors = new JsonArray();
        errors.add(detail);
        JsonObject error = new JsonObject();
        error.add("errors", errors);
        error.addProperty("code", code);
        error.addProperty("message", message);
        JsonObject body = new JsonObject();
        body.add("error", error);
        sendJson(exchange, code, body);
    }

    private void sendJson(HttpExchange exchange, int code, JsonObject body) throws IOException {
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
