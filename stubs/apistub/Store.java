/*
 * Stand-in for the back-end server's database: the in-process data of the API stand-in
 * (ApiServer). Every resource kind is a table of JSON documents with integer ids and a next-id
 * counter, first filled from the seed data file (stubs/apistub/seed.json, or the file named by
 * the system property apistub.seed).
 */
package apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Public so that test code can read and change the data directly (for example
 * {@link #makeAccountPaid(long)}). Callers outside the server should hold the store's monitor
 * ({@code synchronized (store)}) while they change it, as the server does for every request.
 */
public class Store {

    public static final String SEED_PROPERTY = "apistub.seed";
    public static final String DEFAULT_SEED = "stubs/apistub/seed.json";

    /** kind (for example "wines") -> id -> document, in insertion order. */
    public final Map<String, LinkedHashMap<Long, JsonObject>> tables = new LinkedHashMap<>();
    /** kind -> the id the next insert gets. */
    public final Map<String, Long> nextIds = new HashMap<>();
    /** The answer of GET config. */
    public JsonObject config = new JsonObject();
    /** access token -> user id, refresh token -> user id. */
    public final Map<String, Long> accessTokens = new HashMap<>();
    public final Map<String, Long> refreshTokens = new HashMap<>();
    /** Uploaded and generated file contents by media id. */
    public final Map<Long, byte[]> files = new HashMap<>();
    /** "http://127.0.0.1:PORT/files/", set when the server starts; file URLs start with it. */
    public volatile String baseFileUrl = "http://127.0.0.1/files/";

    private final Path seedPath;

    public Store(Path seedPath) {
        this.seedPath = seedPath;
        reset();
    }

    /** The store of the seed file named by -Dapistub.seed, else stubs/apistub/seed.json. */
    public static Store fromSeed() {
        return new Store(Paths.get(System.getProperty(SEED_PROPERTY, DEFAULT_SEED)));
    }

    /** Empties everything and loads the seed file again. */
    public synchronized void reset() {
        tables.clear();
        nextIds.clear();
        accessTokens.clear();
        refreshTokens.clear();
        files.clear();
        JsonObject seed;
        try {
            seed = JsonParser.parseString(new String(Files.readAllBytes(seedPath), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read the API seed file " + seedPath.toAbsolutePath()
                    + " (set -D" + SEED_PROPERTY + "=path)", e);
        }
        for (Map.Entry<String, JsonElement> entry : seed.entrySet()) {
            if (entry.getKey().equals("config")) {
                config = entry.getValue().getAsJsonObject();
            } else if (entry.getValue().isJsonArray()) {
                LinkedHashMap<Long, JsonObject> table = table(entry.getKey());
                for (JsonElement e : entry.getValue().getAsJsonArray()) {
                    JsonObject doc = e.getAsJsonObject();
                    table.put(doc.get("id").getAsLong(), doc);
                }
            }
        }
        for (Map.Entry<String, LinkedHashMap<Long, JsonObject>> t : tables.entrySet()) {
            long max = 0;
            for (long id : t.getValue().keySet()) max = Math.max(max, id);
            nextIds.put(t.getKey(), max + 1);
        }
    }

    // ---------------------------------------------------------------- tables

    public synchronized LinkedHashMap<Long, JsonObject> table(String kind) {
        return tables.computeIfAbsent(kind, k -> new LinkedHashMap<>());
    }

    public synchronized JsonObject get(String kind, long id) {
        return table(kind).get(id);
    }

    public synchronized List<JsonObject> all(String kind) {
        return new ArrayList<>(table(kind).values());
    }

    /** Documents of kind whose numeric field equals value. */
    public synchronized List<JsonObject> where(String kind, String field, long value) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject doc : table(kind).values()) {
            if (num(doc, field) == value) found.add(doc);
        }
        return found;
    }

    public synchronized JsonObject first(String kind, String field, long value) {
        for (JsonObject doc : table(kind).values()) {
            if (num(doc, field) == value) return doc;
        }
        return null;
    }

    public synchronized long nextId(String kind) {
        long id = nextIds.getOrDefault(kind, 1L);
        nextIds.put(kind, id + 1);
        return id;
    }

    /** Stores doc under a new id, stamps created_at/updated_at and returns it. */
    public synchronized JsonObject insert(String kind, JsonObject doc) {
        long id = nextId(kind);
        doc.addProperty("id", id);
        String now = now();
        if (!doc.has("created_at")) doc.addProperty("created_at", now);
        doc.addProperty("updated_at", now);
        table(kind).put(id, doc);
        return doc;
    }

    /** Copies every field of patch onto the stored document and stamps updated_at. */
    public synchronized JsonObject update(String kind, long id, JsonObject patch) {
        JsonObject doc = get(kind, id);
        if (doc == null) return null;
        for (Map.Entry<String, JsonElement> e : patch.entrySet()) {
            if (!e.getKey().equals("id")) doc.add(e.getKey(), e.getValue());
        }
        doc.addProperty("updated_at", now());
        return doc;
    }

    public synchronized boolean delete(String kind, long id) {
        return table(kind).remove(id) != null;
    }

    // ---------------------------------------------------------------- sessions

    /** A new access/refresh token pair for the user, recorded as a "sessions" document. */
    public synchronized JsonObject newSession(long userId) {
        String access = UUID.randomUUID().toString().replace("-", "");
        String refresh = UUID.randomUUID().toString().replace("-", "");
        accessTokens.put(access, userId);
        refreshTokens.put(refresh, userId);
        JsonObject session = new JsonObject();
        session.addProperty("user_id", userId);
        session.addProperty("token_access", access);
        session.addProperty("token_refresh", refresh);
        session.addProperty("expires_at", stamp(new Date(System.currentTimeMillis() + 3600_000L)));
        session.addProperty("intercom_hmac", Integer.toHexString((userId + access).hashCode()));
        return insert("sessions", session);
    }

    // ---------------------------------------------------------------- files

    /** Keeps bytes as a "media" document and returns it; its path is the URL that serves them. */
    public synchronized JsonObject addFile(long userId, String fileName, String contentType, byte[] bytes, String position) {
        JsonObject media = new JsonObject();
        media.addProperty("user_id", userId);
        media.addProperty("file_name", fileName);
        media.addProperty("content_type", contentType);
        if (position != null) media.addProperty("position", position);
        insert("media", media);
        long id = media.get("id").getAsLong();
        media.addProperty("path", baseFileUrl + "media/" + id + "/" + (fileName == null || fileName.isEmpty() ? "file" : fileName));
        files.put(id, bytes);
        return media;
    }

    // ---------------------------------------------------------------- JSON helpers

    static long num(JsonObject doc, String field) {
        JsonElement e = doc == null ? null : doc.get(field);
        if (e == null || e.isJsonNull() || !e.isJsonPrimitive()) return 0;
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isNumber()) return p.getAsLong();
        if (p.isString()) {
            try {
                return (long) Double.parseDouble(p.getAsString().trim());
            } catch (NumberFormatException ex) {
                return 0;
            }
        }
        return 0;
    }

    static String str(JsonObject doc, String field) {
        JsonElement e = doc == null ? null : doc.get(field);
        if (e == null || e.isJsonNull()) return null;
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static boolean bool(JsonObject doc, String field) {
        JsonElement e = doc == null ? null : doc.get(field);
        if (e == null || e.isJsonNull() || !e.isJsonPrimitive()) return false;
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) return p.getAsBoolean();
        if (p.isNumber()) return p.getAsInt() != 0;
        return p.getAsString().equalsIgnoreCase("true") || p.getAsString().equals("1");
    }

    static double dbl(JsonObject doc, String field) {
        JsonElement e = doc == null ? null : doc.get(field);
        if (e == null || e.isJsonNull() || !e.isJsonPrimitive()) return Double.NaN;
        try {
            return Double.parseDouble(e.getAsString().trim());
        } catch (NumberFormatException ex) {
            return Double.NaN;
        }
    }

    static String now() {
        return stamp(new Date());
    }

    /** The API's timestamp format, yyyy-MM-dd'T'HH:mm:ssZ in UTC. */
    static String stamp(Date date) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(date);
    }
}
