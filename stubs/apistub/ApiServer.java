/*
 * Stand-in for the app's back-end server (the REST API under /api/5.0/ that api/APIService.java
 * calls). It runs in-process on 127.0.0.1 with the JDK's HttpServer and answers from Store, an
 * in-memory set of JSON documents loaded from seed.json.
 */
package apistub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The HTTP side: start/stop, the route table, bearer-token checks and the JSON error shape
 * {"code": n, "message": "..."}. Handlers live in Routes; data lives in Store.
 */
public class ApiServer {

    public static final String API_PREFIX = "/api/5.0/";
    public static final String FILES_PREFIX = "/files/";

    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private static ApiServer shared;

    private final Store store;
    private final List<Route> routes = new ArrayList<>();
    private HttpServer server;
    private ExecutorService executor;

    public ApiServer() {
        this(Store.fromSeed());
    }

    public ApiServer(Store store) {
        this.store = store;
        Routes.register(this);
    }

    /**
     * One server per JVM, started on a free port on first use; it also points the app at itself
     * through the system property api.baseURL (read by APISingleton when it builds its service).
     */
    public static synchronized ApiServer shared() {
        if (shared == null) {
            shared = new ApiServer();
            shared.start(0);
            System.setProperty("api.baseURL", shared.baseUrl());
        }
        return shared;
    }

    public synchronized ApiServer start(int port) {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot bind 127.0.0.1:" + port, e);
        }
        executor = Executors.newFixedThreadPool(8);
        server.setExecutor(executor);
        server.createContext("/", this::exchange);
        server.start();
        store.baseFileUrl = "http://127.0.0.1:" + port() + FILES_PREFIX;
        return this;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** For example "http://127.0.0.1:41234/api/5.0/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + API_PREFIX;
    }

    public Store store() {
        return store;
    }

    /** Reloads the seed data and forgets every session, upload and counter. */
    public void reset() {
        store.reset();
    }

    // ---------------------------------------------------------------- routing

    interface Handler {
        Object handle(Req req);
    }

    private static final class Route {
        final String method;
        final String[] parts;
        final Handler handler;
        final boolean open;
        final int literals;

        Route(String method, String pattern, Handler handler, boolean open) {
            this.method = method;
            this.parts = pattern.split("/");
            this.handler = handler;
            this.open = open;
            int n = 0;
            for (String p : parts) {
                if (!p.startsWith("{")) n++;
            }
            this.literals = n;
        }

        Map<String, String> match(String method, String[] segs) {
            if (!this.method.equals(method) || segs.length != parts.length) return null;
            Map<String, String> vars = new LinkedHashMap<>();
            for (int i = 0; i < parts.length; i++) {
                if (parts[i].startsWith("{")) {
                    vars.put(parts[i].substring(1, parts[i].length() - 1), segs[i]);
                } else if (!parts[i].equals(segs[i])) {
                    return null;
                }
            }
            return vars;
        }
    }

    /** Adds a route that needs a valid bearer token. */
    void route(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, handler, false));
    }

    /** Adds a route that answers without a token (sessions, resetpassword, config). */
    void openRoute(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, handler, true));
    }

    // ---------------------------------------------------------------- request / response

    /** One request as the handlers see it: path variables, query, body and the caller's user id. */
    static final class Req {
        final String method;
        final String path;
        final Map<String, List<String>> query;
        final byte[] body;
        final String contentType;
        Map<String, String> vars = new LinkedHashMap<>();
        long userId;
        Store store;

        Req(String method, String path, Map<String, List<String>> query, byte[] body, String contentType) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
            this.contentType = contentType;
        }

        long id(String var) {
            try {
                return Long.parseLong(vars.get(var));
            } catch (NumberFormatException e) {
                throw new ApiError(404, "Not found: " + path);
            }
        }

        String q(String name) {
            List<String> values = query.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        Integer qInt(String name) {
            String v = q(name);
            if (v == null || v.isEmpty()) return null;
            try {
                return Integer.parseInt(v);
            } catch (NumberFormatException e) {
                throw new ApiError(400, name + " must be a number");
            }
        }

        long qLong(String name, long fallback) {
            String v = q(name);
            if (v == null || v.isEmpty()) return fallback;
            try {
                return Long.parseLong(v);
            } catch (NumberFormatException e) {
                throw new ApiError(400, name + " must be a number");
            }
        }

        boolean has(String name) {
            return query.containsKey(name);
        }

        /** Values of a repeated "name[]" parameter as ids; empty when absent. */
        List<Long> ids(String name) {
            List<Long> ids = new ArrayList<>();
            List<String> values = query.get(name);
            if (values == null) values = query.get(name + "[]");
            if (values == null) return ids;
            for (String v : values) {
                for (String part : v.split(",")) {
                    if (!part.trim().isEmpty()) {
                        try {
                            ids.add(Long.parseLong(part.trim()));
                        } catch (NumberFormatException e) {
                            throw new ApiError(400, name + " must hold ids");
                        }
                    }
                }
            }
            return ids;
        }

        JsonElement json() {
            if (body == null || body.length == 0) return new JsonObject();
            try {
                return JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            } catch (RuntimeException e) {
                throw new ApiError(400, "Body is not valid JSON");
            }
        }

        JsonObject obj() {
            JsonElement e = json();
            if (!e.isJsonObject()) throw new ApiError(400, "Body must be a JSON object");
            return e.getAsJsonObject();
        }

        JsonArray arr() {
            JsonElement e = json();
            if (!e.isJsonArray()) throw new ApiError(400, "Body must be a JSON array");
            return e.getAsJsonArray();
        }
    }

    /** An error answered as {"code": code, "message": message} with HTTP status = code. */
    static final class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** A non-JSON answer (downloads, uploaded files). */
    static final class FileBody {
        final byte[] bytes;
        final String contentType;
        final String fileName;

        FileBody(byte[] bytes, String contentType, String fileName) {
            this.bytes = bytes;
            this.contentType = contentType;
            this.fileName = fileName;
        }
    }

    /** A JSON answer with extra response headers (the collection_etag / import_etag headers). */
    static final class WithHeaders {
        final Object body;
        final Map<String, String> headers = new LinkedHashMap<>();

        WithHeaders(Object body) {
            this.body = body;
        }

        WithHeaders header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    /** A multipart/form-data body split into its parts (what Retrofit's @Multipart sends). */
    static final class Multipart {
        static final class Part {
            String name;
            String fileName;
            String contentType;
            byte[] data;
        }

        static List<Part> parse(String contentType, byte[] body) {
            List<Part> parts = new ArrayList<>();
            if (contentType == null || !contentType.toLowerCase().startsWith("multipart/")) {
                throw new ApiError(400, "Expected a multipart body");
            }
            String boundary = null;
            for (String p : contentType.split(";")) {
                p = p.trim();
                if (p.toLowerCase().startsWith("boundary=")) boundary = p.substring(9).replace("\"", "");
            }
            if (boundary == null) throw new ApiError(400, "The multipart body has no boundary");
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delimiter, 0);
            while (pos >= 0) {
                int start = pos + delimiter.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
                start += 2; // CRLF after the delimiter
                int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                int next = indexOf(body, delimiter, start);
                if (headerEnd < 0 || next < 0) break;
                Part part = new Part();
                for (String line : new String(body, start, headerEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                    String lower = line.toLowerCase();
                    if (lower.startsWith("content-disposition:")) {
                        part.name = attribute(line, "name");
                        part.fileName = attribute(line, "filename");
                    } else if (lower.startsWith("content-type:")) {
                        part.contentType = line.substring(line.indexOf(':') + 1).trim();
                    }
                }
                int dataStart = headerEnd + 4;
                int dataEnd = next - 2; // CRLF before the next delimiter
                part.data = java.util.Arrays.copyOfRange(body, dataStart, Math.max(dataStart, dataEnd));
                parts.add(part);
                pos = next;
            }
            return parts;
        }

        private static String attribute(String header, String name) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?i)(?:^|[;\\s])" + name + "=\"([^\"]*)\"").matcher(header);
            return m.find() ? m.group(1) : null;
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) continue outer;
                }
                return i;
            }
            return -1;
        }
    }

    // ---------------------------------------------------------------- dispatch

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String rawPath = ex.getRequestURI().getRawPath();
            Map<String, List<String>> query = parseQuery(ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            String contentType = ex.getRequestHeaders().getFirst("Content-Type");
            Object result;
            Map<String, String> extraHeaders = new LinkedHashMap<>();
            if (rawPath.startsWith(FILES_PREFIX)) {
                synchronized (store) {
                    result = Routes.serveFile(store, decode(rawPath.substring(FILES_PREFIX.length())));
                }
            } else if (rawPath.startsWith(API_PREFIX)) {
                String path = decode(rawPath.substring(API_PREFIX.length()));
                while (path.endsWith("/")) path = path.substring(0, path.length() - 1);
                Req req = new Req(ex.getRequestMethod().toUpperCase(), path, query, body, contentType);
                req.store = store;
                result = dispatch(req, ex.getRequestHeaders().getFirst("Authorization"));
            } else {
                throw new ApiError(404, "Not found: " + rawPath);
            }
            if (result instanceof WithHeaders) {
                extraHeaders.putAll(((WithHeaders) result).headers);
                result = ((WithHeaders) result).body;
            }
            if (result instanceof FileBody) {
                FileBody file = (FileBody) result;
                if (file.fileName != null) {
                    extraHeaders.put("Content-Disposition", "attachment; filename=\"" + file.fileName + "\"");
                }
                send(ex, 200, file.contentType, file.bytes, extraHeaders);
            } else {
                JsonElement json = result instanceof JsonElement ? (JsonElement) result : new JsonObject();
                send(ex, 200, "application/json; charset=utf-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8), extraHeaders);
            }
        } catch (ApiError e) {
            sendError(ex, e.code, e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            sendError(ex, 500, "Server error: " + e);
        } finally {
            ex.close();
        }
    }

    private Object dispatch(Req req, String authorization) {
        String[] segs = req.path.split("/");
        Route best = null;
        Map<String, String> bestVars = null;
        boolean pathKnown = false;
        for (Route route : routes) {
            if (route.parts.length == segs.length && route.match(route.method, segs) != null) {
                pathKnown = true;
            }
            Map<String, String> vars = route.match(req.method, segs);
            if (vars != null && (best == null || route.literals > best.literals)) {
                best = route;
                bestVars = vars;
            }
        }
        if (best == null) {
            throw new ApiError(pathKnown ? 405 : 404, (pathKnown ? "Method not allowed: " : "Not found: ") + req.method + " " + req.path);
        }
        req.vars = bestVars;
        synchronized (store) {
            if (!best.open) {
                String token = authorization == null ? "" : authorization.replaceFirst("(?i)^Bearer\\s*", "").trim();
                Long userId = store.accessTokens.get(token);
                if (userId == null) throw new ApiError(401, "Unauthorized: the access token is missing, unknown or expired");
                req.userId = userId;
            }
            return best.handler.handle(req);
        }
    }

    private static void sendError(HttpExchange ex, int code, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        send(ex, code, "application/json; charset=utf-8", GSON.toJson(error).getBytes(StandardCharsets.UTF_8), new LinkedHashMap<>());
    }

    private static void send(HttpExchange ex, int status, String contentType, byte[] bytes, Map<String, String> headers) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        for (Map.Entry<String, String> h : headers.entrySet()) {
            ex.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private static Map<String, List<String>> parseQuery(String raw) {
        Map<String, List<String>> query = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return query;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = decodeQuery(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decodeQuery(pair.substring(eq + 1));
            query.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
        return query;
    }

    private static String decodeQuery(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static String decode(String path) {
        return URLDecoder.decode(path.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
