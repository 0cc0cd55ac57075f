/*
 * Stand-in for the back-end server's collection, wine and import endpoints (api/APIService.java):
 * collections with their versions, groups, orderings and collection tags; wines and vintages;
 * spreadsheet imports (CSV upload -> columns and rows -> matches -> publish into the collection).
 */
package apistub;

import apistub.ApiServer.ApiError;
import apistub.ApiServer.Handler;
import apistub.ApiServer.Req;
import apistub.ApiServer.WithHeaders;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static apistub.Routes.channelOf;
import static apistub.Routes.child;
import static apistub.Routes.copy;
import static apistub.Routes.idArray;
import static apistub.Routes.idList;
import static apistub.Routes.list;
import static apistub.Routes.media;
import static apistub.Routes.need;
import static apistub.Routes.nz;
import static apistub.Routes.ok;
import static apistub.Routes.search;
import static apistub.Store.bool;
import static apistub.Store.num;
import static apistub.Store.str;

final class CollectionRoutes {

    private CollectionRoutes() {
    }

    private static final String V = "collections/{id}/versions/{version}";

    static void register(ApiServer s) {
        s.route("POST", "collections", CollectionRoutes::postCollection);
        s.route("GET", "collections/{id}", etag(r -> collection(r.store, collectionOf(r))));
        s.route("PUT", "collections/{id}", etag(CollectionRoutes::putCollection));
        s.route("GET", "channels/{id}/collections", CollectionRoutes::channelCollections);
        s.route("POST", "channels/{id}/collections", CollectionRoutes::addToChannel);
        s.route("DELETE", "channels/{id}/collections/{collection}", CollectionRoutes::deleteCollection);
        s.route("GET", "collections/{id}/wines", etag(r -> list(r, collectionWines(r.store, collectionOf(r).get("id").getAsLong()), d -> wine(r.store, d))));

        s.route("POST", V + "/groups", etag(CollectionRoutes::postGroup));
        s.route("PUT", V + "/groups/{group}", etag(r -> group(r.store, r.store.update("groups", groupOf(r).get("id").getAsLong(), groupFields(r.obj())))));
        s.route("DELETE", V + "/groups/{group}", etag(CollectionRoutes::deleteGroup));
        s.route("PUT", V + "/groupsreorder", etag(CollectionRoutes::groupsReorder));
        s.route("GET", V + "/groups/{group}/orderings", etag(CollectionRoutes::getOrderings));
        s.route("POST", V + "/groups/{group}/orderings", etag(CollectionRoutes::postOrdering));
        s.route("PUT", V + "/groups/{group}/orderings/{ordering}", etag(CollectionRoutes::putOrdering));
        s.route("DELETE", V + "/groups/{group}/orderings/{ordering}", etag(CollectionRoutes::deleteOrdering));
        s.route("PUT", V + "/reorder", etag(CollectionRoutes::reorder));

        s.route("GET", "collections/{id}/tags", etag(CollectionRoutes::getTags));
        s.route("POST", "collections/{id}/tags", etag(CollectionRoutes::postTag));
        s.route("PUT", "collections/{id}/tags/{tag}", etag(CollectionRoutes::putTag));
        s.route("POST", "collections/{id}/tags/{tag}/parameters", etag(CollectionRoutes::postParameters));

        s.route("GET", "wines", CollectionRoutes::getWines);
        s.route("GET", "wines/{id}", r -> wine(r.store, need(r.store, "wines", r.id("id"))));
        s.route("POST", "wines", CollectionRoutes::postWine);
        s.route("POST", "wines/{id}/vintages", CollectionRoutes::postVintage);

        s.route("GET", "collections/{id}/imports", r -> list(r, r.store.where("imports", "collection_id", collectionOf(r).get("id").getAsLong()), d -> importOut(r.store, d)));
        s.route("GET", "channels/{id}/imports", r -> list(r, r.store.where("imports", "channel_id", channelOf(r).get("id").getAsLong()), d -> importOut(r.store, d)));
        s.route("POST", "collections/{id}/imports", CollectionRoutes::postImport);
        s.route("GET", "imports/{import}", importEtag(r -> importOut(r.store, importOf(r))));
        s.route("PUT", "imports/{import}", importEtag(CollectionRoutes::putImport));
        s.route("GET", "imports/{import}/columns", importEtag(r -> list(r, r.store.where("import_columns", "import_id", importOf(r).get("id").getAsLong()), d -> column(r.store, d))));
        s.route("PUT", "imports/{import}/columns/{column}", importEtag(CollectionRoutes::putColumn));
        s.route("GET", "imports/{import}/columnmappingoptions", importEtag(r -> list(r, mappingOptions(r.store, importOf(r)), d -> d)));
        s.route("GET", "imports/{import}/rows", importEtag(r -> list(r, r.store.where("import_rows", "import_id", importOf(r).get("id").getAsLong()), d -> row(r.store, d))));
        s.route("PUT", "imports/{import}/rows/{row}", importEtag(CollectionRoutes::putRow));
        s.route("POST", "imports/{import}/rows/{row}/parameters", importEtag(CollectionRoutes::postRowParameters));
        s.route("GET", "imports/{import}/rows/{row}/suggestedwinematches", CollectionRoutes::suggestedMatches);
        s.route("PUT", "imports/{import}/publish", importEtag(CollectionRoutes::publish));
    }

    // ================================================================ etags

    /** Adds the collection_etag header: a hash of the collection and everything placed in it, taken after the handler ran. */
    private static Handler etag(Handler handler) {
        return r -> {
            Object body = handler.handle(r);
            JsonObject collection = r.store.get("collections", r.id("id"));
            return collection == null ? body : new WithHeaders(body).header("collection_etag", collectionEtag(r.store, collection));
        };
    }

    static String collectionEtag(Store store, JsonObject collection) {
        JsonArray parts = new JsonArray();
        parts.add(collection);
        long id = collection.get("id").getAsLong();
        for (JsonObject v : store.where("versions", "collection_id", id)) {
            for (JsonObject g : store.where("groups", "version_id", v.get("id").getAsLong())) {
                parts.add(g);
                for (JsonObject o : store.where("orderings", "group_id", g.get("id").getAsLong())) parts.add(o);
            }
        }
        for (JsonObject t : store.where("tags", "collection_id", id)) {
            if ("collection".equals(str(t, "type"))) parts.add(t);
        }
        return hash(parts.toString());
    }

    private static Handler importEtag(Handler handler) {
        return r -> {
            Object body = handler.handle(r);
            JsonObject imp = r.store.get("imports", r.id("import"));
            if (imp == null) return body;
            JsonArray parts = new JsonArray();
            parts.add(imp);
            for (String kind : new String[]{"import_columns", "import_rows"}) {
                for (JsonObject d : r.store.where(kind, "import_id", imp.get("id").getAsLong())) parts.add(d);
            }
            return new WithHeaders(body).header("import_etag", hash(parts.toString()));
        };
    }

    private static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ================================================================ collections

    static JsonObject collectionOf(Req r) {
        return need(r.store, "collections", r.id("id"));
    }

    /** A collection with its channel name, traits, image, venue, wine count and versions -> groups. */
    static JsonObject collection(Store store, JsonObject doc) {
        JsonObject out = copy(doc);
        long id = doc.get("id").getAsLong();
        out.remove("trait_ids");
        out.addProperty("channel_name", str(store.get("channels", num(doc, "channel_id")), "name"));
        out.add("traits", Routes.traits(store, doc.get("trait_ids")));
        out.add("primary_image", media(store, num(doc, "primary_image_id")));
        JsonObject venue = store.get("venues", num(doc, "venue_id"));
        out.add("venue", venue == null ? JsonNull.INSTANCE : venue);
        out.addProperty("wine_count", placedTags(store, id).size());
        JsonArray versions = new JsonArray();
        for (JsonObject v : store.where("versions", "collection_id", id)) {
            versions.add(version(store, v));
        }
        out.add("versions", versions);
        return out;
    }

    static JsonObject version(Store store, JsonObject v) {
        JsonObject out = new JsonObject();
        out.addProperty("id", v.get("id").getAsLong());
        JsonArray groups = new JsonArray();
        for (JsonObject g : groupsOf(store, v.get("id").getAsLong())) groups.add(group(store, g));
        out.add("groups", groups);
        return out;
    }

    static JsonObject group(Store store, JsonObject g) {
        JsonObject out = copy(g);
        out.addProperty("orderings_count", store.where("orderings", "group_id", g.get("id").getAsLong()).size());
        return out;
    }

    static JsonObject ordering(Store store, JsonObject o) {
        return copy(o);
    }

    static JsonObject firstVersion(Store store, long collectionId) {
        List<JsonObject> versions = store.where("versions", "collection_id", collectionId);
        if (versions.isEmpty()) throw new ApiError(409, "Collection " + collectionId + " has no version");
        return versions.get(0);
    }

    static List<JsonObject> groupsOf(Store store, long versionId) {
        List<JsonObject> groups = store.where("groups", "version_id", versionId);
        groups.sort(Comparator.comparingLong(g -> num(g, "order")));
        return groups;
    }

    static List<JsonObject> orderingsOf(Store store, long groupId) {
        List<JsonObject> orderings = store.where("orderings", "group_id", groupId);
        orderings.sort(Comparator.comparingLong(o -> num(o, "order")));
        return orderings;
    }

    /** The collection tags that have an ordering, i.e. the wines shown in the collection. */
    static List<JsonObject> placedTags(Store store, long collectionId) {
        Set<Long> placed = new HashSet<>();
        for (JsonObject v : store.where("versions", "collection_id", collectionId)) {
            for (JsonObject g : store.where("groups", "version_id", v.get("id").getAsLong())) {
                for (JsonObject o : store.where("orderings", "group_id", g.get("id").getAsLong())) placed.add(num(o, "collection_vintage_tag_id"));
            }
        }
        List<JsonObject> tags = new ArrayList<>();
        for (JsonObject t : store.where("tags", "collection_id", collectionId)) {
            if ("collection".equals(str(t, "type")) && placed.contains(t.get("id").getAsLong())) tags.add(t);
        }
        return tags;
    }

    /** Fields of an APICollection / JSON edit body, with traits (ids) kept as trait_ids. */
    private static JsonObject collectionFields(Store store, JsonObject body) {
        if (body.has("traits")) {
            List<Long> ids = idList(body.remove("traits"));
            for (long t : ids) need(store, "traits", t);
            body.add("trait_ids", idArray(ids));
        }
        if (body.has("venue_id") && !body.get("venue_id").isJsonNull()) need(store, "venues", num(body, "venue_id"));
        if (body.has("primary_image_id") && !body.get("primary_image_id").isJsonNull()) need(store, "media", num(body, "primary_image_id"));
        for (String nested : new String[]{"versions", "venue", "primary_image", "channel_name", "wine_count", "code"}) body.remove(nested);
        return body;
    }

    private static Object postCollection(Req r) {
        JsonObject body = collectionFields(r.store, r.obj());
        if (str(body, "name") == null || str(body, "name").trim().isEmpty()) throw new ApiError(422, "A collection needs a name");
        if (!body.has("channel_id")) body.addProperty("channel_id", 0);
        body.addProperty("archived", false);
        body.addProperty("code", code(r.store));
        JsonObject col = r.store.insert("collections", body);
        JsonObject version = new JsonObject();
        version.addProperty("collection_id", col.get("id").getAsLong());
        r.store.insert("versions", version);
        JsonObject group = new JsonObject();
        group.addProperty("version_id", version.get("id").getAsLong());
        group.addProperty("name", "Wines");
        group.addProperty("order", 1);
        r.store.insert("groups", group);
        return new WithHeaders(collection(r.store, col)).header("collection_etag", collectionEtag(r.store, col));
    }

    /** A guest code for private collections: four letters and digits not used by another collection. */
    private static String code(Store store) {
        Set<String> used = new HashSet<>();
        for (JsonObject c : store.all("collections")) used.add(str(c, "code"));
        String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        long seed = store.nextIds.getOrDefault("collections", 1L);
        String code;
        do {
            StringBuilder b = new StringBuilder();
            long x = seed * 2654435761L;
            for (int i = 0; i < 5; i++) {
                b.append(letters.charAt((int) Math.floorMod(x >> (i * 5), (long) letters.length())));
            }
            code = b.toString();
            seed++;
        } while (used.contains(code));
        return code;
    }

    private static Object putCollection(Req r) {
        JsonObject col = collectionOf(r);
        r.store.update("collections", col.get("id").getAsLong(), collectionFields(r.store, r.obj()));
        return collection(r.store, col);
    }

    /** hide_expired / hide_private / hide_unpublished (and archived) filters over the channel's collections. */
    private static Object channelCollections(Req r) {
        long channelId = channelOf(r).get("id").getAsLong();
        String today = Store.now();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject c : r.store.where("collections", "channel_id", channelId)) {
            if ("true".equals(r.q("hide_unpublished")) && !bool(c, "published")) continue;
            if ("true".equals(r.q("hide_private")) && !bool(c, "public")) continue;
            if ("true".equals(r.q("hide_expired")) && str(c, "end_date") != null && !str(c, "end_date").isEmpty() && str(c, "end_date").compareTo(today) < 0) continue;
            if ("true".equals(r.q("hide_archived")) && bool(c, "archived")) continue;
            found.add(c);
        }
        return list(r, search(r.q("search"), found, "name", "display_name", "description"), d -> collection(r.store, d));
    }

    private static Object addToChannel(Req r) {
        JsonObject ch = channelOf(r);
        JsonObject col = need(r.store, "collections", num(r.obj(), "collection_id"));
        JsonObject patch = new JsonObject();
        patch.addProperty("channel_id", ch.get("id").getAsLong());
        r.store.update("collections", col.get("id").getAsLong(), patch);
        return collection(r.store, col);
    }

    private static Object deleteCollection(Req r) {
        long channelId = channelOf(r).get("id").getAsLong();
        JsonObject col = child(r, "collections", "collection", "channel_id", channelId);
        long id = col.get("id").getAsLong();
        for (JsonObject v : r.store.where("versions", "collection_id", id)) {
            for (JsonObject g : r.store.where("groups", "version_id", v.get("id").getAsLong())) {
                for (JsonObject o : r.store.where("orderings", "group_id", g.get("id").getAsLong())) r.store.delete("orderings", o.get("id").getAsLong());
                r.store.delete("groups", g.get("id").getAsLong());
            }
            r.store.delete("versions", v.get("id").getAsLong());
        }
        for (JsonObject t : r.store.where("tags", "collection_id", id)) {
            if ("collection".equals(str(t, "type"))) r.store.delete("tags", t.get("id").getAsLong());
        }
        for (JsonObject p : r.store.where("permissions", "collection_id", id)) r.store.delete("permissions", p.get("id").getAsLong());
        r.store.delete("collections", id);
        return ok();
    }

    /** The distinct wines placed in the collection, in group and ordering order. */
    private static List<JsonObject> collectionWines(Store store, long collectionId) {
        LinkedHashMap<Long, JsonObject> wines = new LinkedHashMap<>();
        JsonObject version = firstVersion(store, collectionId);
        for (JsonObject g : groupsOf(store, version.get("id").getAsLong())) {
            for (JsonObject o : orderingsOf(store, g.get("id").getAsLong())) {
                JsonObject t = store.get("tags", num(o, "collection_vintage_tag_id"));
                JsonObject w = t == null ? null : Computed.wineOfVintage(store, num(t, "vintage_id"));
                if (w != null) wines.putIfAbsent(w.get("id").getAsLong(), w);
            }
        }
        return new ArrayList<>(wines.values());
    }

    // ================================================================ versions, groups, orderings

    private static JsonObject versionOf(Req r) {
        return child(r, "versions", "version", "collection_id", collectionOf(r).get("id").getAsLong());
    }

    private static JsonObject groupOf(Req r) {
        return child(r, "groups", "group", "version_id", versionOf(r).get("id").getAsLong());
    }

    private static JsonObject orderingOf(Req r) {
        return child(r, "orderings", "ordering", "group_id", groupOf(r).get("id").getAsLong());
    }

    private static JsonObject groupFields(JsonObject body) {
        JsonObject patch = new JsonObject();
        if (body.has("name")) {
            if (str(body, "name") == null || str(body, "name").trim().isEmpty()) throw new ApiError(422, "A group needs a name");
            patch.addProperty("name", str(body, "name").trim());
        }
        if (body.has("order")) patch.addProperty("order", num(body, "order"));
        return patch;
    }

    private static Object postGroup(Req r) {
        JsonObject version = versionOf(r);
        JsonObject g = groupFields(r.obj());
        if (!g.has("name")) throw new ApiError(422, "A group needs a name");
        long max = 0;
        for (JsonObject other : groupsOf(r.store, version.get("id").getAsLong())) {
            if (str(other, "name").equalsIgnoreCase(str(g, "name"))) throw new ApiError(422, "There is already a group named " + str(g, "name"));
            max = Math.max(max, num(other, "order"));
        }
        if (!g.has("order")) g.addProperty("order", max + 1);
        g.addProperty("version_id", version.get("id").getAsLong());
        return group(r.store, r.store.insert("groups", g));
    }

    private static Object deleteGroup(Req r) {
        JsonObject g = groupOf(r);
        if (groupsOf(r.store, num(g, "version_id")).size() <= 1) throw new ApiError(422, "A collection needs at least one group");
        for (JsonObject o : r.store.where("orderings", "group_id", g.get("id").getAsLong())) removeOrdering(r.store, o);
        r.store.delete("groups", g.get("id").getAsLong());
        return ok();
    }

    private static Object groupsReorder(Req r) {
        JsonObject version = versionOf(r);
        JsonElement pairs = r.obj().get("group_order_pairs");
        if (pairs == null || !pairs.isJsonArray()) throw new ApiError(422, "group_order_pairs is required");
        for (JsonElement e : pairs.getAsJsonArray()) {
            JsonObject pair = e.getAsJsonObject();
            JsonObject g = r.store.get("groups", num(pair, "group_id"));
            if (g == null || num(g, "version_id") != version.get("id").getAsLong()) throw new ApiError(422, "No group " + num(pair, "group_id") + " in this version");
            JsonObject patch = new JsonObject();
            patch.addProperty("order", num(pair, "order"));
            r.store.update("groups", g.get("id").getAsLong(), patch);
        }
        return version(r.store, version);
    }

    private static Object getOrderings(Req r) {
        List<JsonObject> orderings = orderingsOf(r.store, groupOf(r).get("id").getAsLong());
        List<Long> ids = r.ids("ordering_ids");
        if (!ids.isEmpty()) orderings.removeIf(o -> !ids.contains(o.get("id").getAsLong()));
        return list(r, orderings, d -> ordering(r.store, d));
    }

    private static Object postOrdering(Req r) {
        JsonObject g = groupOf(r);
        JsonObject body = r.obj();
        JsonObject tag = r.store.get("tags", num(body, "collection_vintage_tag_id"));
        if (tag == null || num(tag, "collection_id") != collectionOf(r).get("id").getAsLong()) {
            throw new ApiError(422, "collection_vintage_tag_id must name a tag of this collection");
        }
        JsonObject o = new JsonObject();
        o.addProperty("collection_vintage_tag_id", tag.get("id").getAsLong());
        o.addProperty("group_id", g.get("id").getAsLong());
        o.addProperty("order", body.has("order") ? num(body, "order") : nextOrder(r.store, g.get("id").getAsLong()));
        return ordering(r.store, r.store.insert("orderings", o));
    }

    private static long nextOrder(Store store, long groupId) {
        long next = 1;
        for (JsonObject o : store.where("orderings", "group_id", groupId)) next = Math.max(next, num(o, "order") + 1);
        return next;
    }

    /** Moves an ordering to body.group_id (a group of the same version) and/or body.order. */
    private static JsonObject move(Store store, JsonObject version, JsonObject ordering, JsonObject body) {
        JsonObject patch = new JsonObject();
        if (body.has("group_id") && num(body, "group_id") != num(ordering, "group_id")) {
            JsonObject g = store.get("groups", num(body, "group_id"));
            if (g == null || num(g, "version_id") != version.get("id").getAsLong()) throw new ApiError(422, "No group " + num(body, "group_id") + " in this version");
            patch.addProperty("group_id", g.get("id").getAsLong());
            if (!body.has("order")) patch.addProperty("order", nextOrder(store, g.get("id").getAsLong()));
        }
        if (body.has("order")) patch.addProperty("order", num(body, "order"));
        return store.update("orderings", ordering.get("id").getAsLong(), patch);
    }

    private static Object putOrdering(Req r) {
        return ordering(r.store, move(r.store, versionOf(r), orderingOf(r), r.obj()));
    }

    private static Object deleteOrdering(Req r) {
        removeOrdering(r.store, orderingOf(r));
        return ok();
    }

    /** Removes the ordering, and its collection tag when nothing else places it. */
    private static void removeOrdering(Store store, JsonObject o) {
        store.delete("orderings", o.get("id").getAsLong());
        long tagId = num(o, "collection_vintage_tag_id");
        if (store.where("orderings", "collection_vintage_tag_id", tagId).isEmpty()) store.delete("tags", tagId);
    }

    private static Object reorder(Req r) {
        JsonObject version = versionOf(r);
        JsonArray out = new JsonArray();
        for (JsonElement e : r.arr()) {
            JsonObject item = e.getAsJsonObject();
            JsonObject o = r.store.get("orderings", num(item, "ordering_id"));
            JsonObject g = o == null ? null : r.store.get("groups", num(o, "group_id"));
            if (g == null || num(g, "version_id") != version.get("id").getAsLong()) throw new ApiError(422, "No ordering " + num(item, "ordering_id") + " in this version");
            out.add(ordering(r.store, move(r.store, version, o, item)));
        }
        return out;
    }

    // ================================================================ collection tags

    /** A tag as the Tag model reads it (ids, type, value, year, parameters...). */
    static JsonObject tag(Store store, JsonObject doc) {
        JsonObject out = copy(doc);
        JsonObject v = store.get("vintages", num(doc, "vintage_id"));
        if (v != null) {
            out.addProperty("wine_id", num(v, "wine_id"));
            out.addProperty("year", num(v, "year"));
        }
        if (!out.has("parameters")) out.add("parameters", new JsonArray());
        return out;
    }

    static String parameter(JsonObject tag, String key) {
        JsonElement params = tag == null ? null : tag.get("parameters");
        if (params == null || !params.isJsonArray()) return null;
        for (JsonElement e : params.getAsJsonArray()) {
            JsonObject p = e.getAsJsonObject();
            if (key.equalsIgnoreCase(str(p, "key"))) {
                String v = str(p, "value");
                return v == null || v.trim().isEmpty() ? null : v;
            }
        }
        return null;
    }

    private static JsonObject collectionTagOf(Req r) {
        JsonObject t = child(r, "tags", "tag", "collection_id", collectionOf(r).get("id").getAsLong());
        if (!"collection".equals(str(t, "type"))) throw new ApiError(404, "No collection tag with id " + r.id("tag"));
        return t;
    }

    private static Object getTags(Req r) {
        List<JsonObject> tags = new ArrayList<>();
        for (JsonObject t : r.store.where("tags", "collection_id", collectionOf(r).get("id").getAsLong())) {
            if ("collection".equals(str(t, "type"))) tags.add(t);
        }
        List<Long> ids = r.ids("tag_ids");
        if (!ids.isEmpty()) tags.removeIf(t -> !ids.contains(t.get("id").getAsLong()));
        return list(r, tags, d -> tag(r.store, d));
    }

    private static Object postTag(Req r) {
        long collectionId = collectionOf(r).get("id").getAsLong();
        JsonObject body = r.obj();
        JsonObject vintage = need(r.store, "vintages", num(body, "vintage_id"));
        JsonObject t = new JsonObject();
        t.addProperty("type", "collection");
        t.addProperty("collection_id", collectionId);
        t.addProperty("vintage_id", vintage.get("id").getAsLong());
        t.addProperty("wine_id", num(vintage, "wine_id"));
        t.addProperty("user_id", r.userId);
        t.add("parameters", body.has("parameters") && body.get("parameters").isJsonArray() ? cleanParameters(body.getAsJsonArray("parameters")) : new JsonArray());
        if (body.has("badge")) t.add("badge", body.get("badge"));
        return tag(r.store, r.store.insert("tags", t));
    }

    private static Object putTag(Req r) {
        JsonObject t = collectionTagOf(r);
        JsonObject body = r.obj();
        JsonObject patch = new JsonObject();
        if (num(body, "vintage_id") > 0 && num(body, "vintage_id") != num(t, "vintage_id")) {
            JsonObject vintage = need(r.store, "vintages", num(body, "vintage_id"));
            if (num(vintage, "wine_id") != num(t, "wine_id") && num(t, "wine_id") > 0) throw new ApiError(422, "The vintage belongs to another wine");
            patch.addProperty("vintage_id", vintage.get("id").getAsLong());
        }
        for (String f : new String[]{"badge", "value", "comment"}) {
            if (body.has(f)) patch.add(f, body.get(f));
        }
        if (body.has("parameters") && body.get("parameters").isJsonArray()) patch.add("parameters", cleanParameters(body.getAsJsonArray("parameters")));
        return tag(r.store, r.store.update("tags", t.get("id").getAsLong(), patch));
    }

    /** Merges {key, value} pairs into the tag's parameters (an empty value removes the key) and returns them all. */
    private static Object postParameters(Req r) {
        JsonObject t = collectionTagOf(r);
        JsonArray merged = mergeParameters(t.get("parameters"), r.arr());
        JsonObject patch = new JsonObject();
        patch.add("parameters", merged);
        r.store.update("tags", t.get("id").getAsLong(), patch);
        return merged;
    }

    static JsonArray mergeParameters(JsonElement current, JsonArray changes) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        if (current != null && current.isJsonArray()) {
            for (JsonElement e : current.getAsJsonArray()) params.put(str(e.getAsJsonObject(), "key"), str(e.getAsJsonObject(), "value"));
        }
        for (JsonElement e : changes) {
            JsonObject p = e.getAsJsonObject();
            String key = str(p, "key"), value = str(p, "value");
            if (key == null || key.trim().isEmpty()) throw new ApiError(422, "Every parameter needs a key");
            if (value == null || value.trim().isEmpty()) params.remove(key);
            else params.put(key, value.trim());
        }
        JsonArray out = new JsonArray();
        for (Map.Entry<String, String> e : params.entrySet()) {
            JsonObject p = new JsonObject();
            p.addProperty("key", e.getKey());
            p.addProperty("value", e.getValue());
            out.add(p);
        }
        return out;
    }

    private static JsonArray cleanParameters(JsonArray params) {
        return mergeParameters(null, params);
    }

    // ================================================================ wines and vintages

    /** A wine with its vintages (each with its images) and front/back label images nested. */
    static JsonObject wine(Store store, JsonObject doc) {
        JsonObject out = copy(doc);
        long id = doc.get("id").getAsLong();
        JsonArray vintages = new JsonArray();
        for (JsonObject v : vintagesOf(store, id)) vintages.add(vintage(store, v));
        out.add("vintages", vintages);
        out.add("primary_image", media(store, num(doc, "primary_image_id")));
        out.add("back_image", media(store, num(doc, "back_image_id")));
        return out;
    }

    static JsonObject vintage(Store store, JsonObject v) {
        JsonObject out = copy(v);
        out.remove("image_ids");
        JsonArray images = new JsonArray();
        for (long id : idList(v.get("image_ids"))) {
            JsonElement m = media(store, id);
            if (m.isJsonObject()) images.add(m);
        }
        out.add("images", images);
        return out;
    }

    /** Vintages of the wine, latest year first, non-vintage last. */
    static List<JsonObject> vintagesOf(Store store, long wineId) {
        List<JsonObject> vintages = store.where("vintages", "wine_id", wineId);
        vintages.sort((a, b) -> Long.compare(num(b, "year"), num(a, "year")));
        return vintages;
    }

    static JsonObject vintageOfYear(Store store, long wineId, int year) {
        for (JsonObject v : store.where("vintages", "wine_id", wineId)) {
            if (num(v, "year") == Math.max(year, 0)) return v;
        }
        return null;
    }

    /** The vintage of that year, created when the wine has none yet (year <= 0 is non-vintage). */
    static JsonObject vintageFor(Store store, JsonObject wine, int year) {
        JsonObject v = vintageOfYear(store, wine.get("id").getAsLong(), year);
        if (v != null) return v;
        v = new JsonObject();
        v.addProperty("wine_id", wine.get("id").getAsLong());
        v.addProperty("year", Math.max(year, 0));
        v.addProperty("fresh", true);
        v.addProperty("recommendable", true);
        v.add("image_ids", new JsonArray());
        return store.insert("vintages", v);
    }

    /**
     * wines?search= (every word in name, brand, region, grape or type), brand=, vintage_ids[],
     * wine_ids[], offset, limit. Sorted by name; a search puts names starting with it first.
     */
    private static Object getWines(Req r) {
        List<JsonObject> wines = r.store.all("wines");
        List<Long> vintageIds = r.ids("vintage_ids");
        if (!vintageIds.isEmpty() || r.has("vintage_ids[]")) {
            Set<Long> wanted = new LinkedHashSet<>();
            for (long vid : vintageIds) {
                JsonObject v = r.store.get("vintages", vid);
                if (v != null) wanted.add(num(v, "wine_id"));
            }
            wines.removeIf(w -> !wanted.contains(w.get("id").getAsLong()));
        }
        List<Long> wineIds = r.ids("wine_ids");
        if (!wineIds.isEmpty() || r.has("wine_ids[]")) wines.removeIf(w -> !wineIds.contains(w.get("id").getAsLong()));
        String brand = r.q("brand");
        if (brand != null && !brand.trim().isEmpty()) wines.removeIf(w -> !brand.trim().equalsIgnoreCase(nz(str(w, "brand")).trim()));
        String q = r.q("search");
        wines = search(q, wines, "name", "brand", "geography", "grape", "type");
        Comparator<JsonObject> byName = Comparator.comparing(w -> nz(str(w, "name")).toLowerCase(Locale.ROOT));
        if (q != null && !q.trim().isEmpty()) {
            String start = q.trim().toLowerCase(Locale.ROOT);
            wines.sort(Comparator.<JsonObject, Boolean>comparing(w -> !nz(str(w, "name")).toLowerCase(Locale.ROOT).startsWith(start)).thenComparing(byName));
        } else if (vintageIds.isEmpty() && wineIds.isEmpty()) {
            wines.sort(byName);
        }
        return list(r, wines, d -> wine(r.store, d));
    }

    private static Object postWine(Req r) {
        JsonObject body = r.obj();
        String name = str(body, "name");
        if (name == null || name.trim().isEmpty()) throw new ApiError(422, "A wine needs a name");
        JsonObject w = new JsonObject();
        w.addProperty("name", name.trim());
        for (String f : new String[]{"brand", "geography", "grape", "type"}) {
            String v = str(body, f);
            w.addProperty(f, v == null ? "" : v.trim());
        }
        if (str(body, "region") != null && str(w, "geography").isEmpty()) w.addProperty("geography", str(body, "region").trim());
        w.addProperty("non_vintage", false);
        w.addProperty("decant", false);
        w.addProperty("style_id", styleFor(r.store, w));
        return wine(r.store, r.store.insert("wines", w));
    }

    /** The style of a new wine: the style of the stored wine most like it, if any. */
    private static long styleFor(Store store, JsonObject wine) {
        double best = 0;
        long style = 0;
        for (JsonObject other : store.all("wines")) {
            double s = Computed.similarity(wine, other);
            if (num(other, "style_id") > 0 && s > best && s >= 2) {
                best = s;
                style = num(other, "style_id");
            }
        }
        return style;
    }

    private static Object postVintage(Req r) {
        JsonObject wine = need(r.store, "wines", r.id("id"));
        JsonObject body = r.obj();
        if (!body.has("year")) throw new ApiError(422, "A vintage needs a year");
        JsonObject v = vintageFor(r.store, wine, (int) num(body, "year"));
        for (long mediaId : idList(body.get("image_ids"))) {
            need(r.store, "media", mediaId);
            JsonObject link = new JsonObject();
            link.addProperty("wine_id", wine.get("id").getAsLong());
            link.addProperty("vintage_id", v.get("id").getAsLong());
            linkMedia(r.store, r.store.update("media", mediaId, link));
        }
        return vintage(r.store, v);
    }

    /**
     * After media was linked (PUT media/{id} {wine_id, vintage_id}): the image joins the vintage's
     * images and becomes the wine's back label (position "back") or, when it has none, its front label.
     */
    static void linkMedia(Store store, JsonObject media) {
        long mediaId = media.get("id").getAsLong();
        JsonObject vintage = store.get("vintages", num(media, "vintage_id"));
        if (vintage != null) {
            List<Long> ids = idList(vintage.get("image_ids"));
            if (!ids.contains(mediaId)) {
                ids.add(mediaId);
                JsonObject patch = new JsonObject();
                patch.add("image_ids", idArray(ids));
                store.update("vintages", vintage.get("id").getAsLong(), patch);
            }
        }
        JsonObject wine = store.get("wines", num(media, "wine_id") > 0 ? num(media, "wine_id") : num(vintage, "wine_id"));
        if (wine != null) {
            JsonObject patch = new JsonObject();
            if ("back".equalsIgnoreCase(str(media, "position"))) patch.addProperty("back_image_id", mediaId);
            else if (num(wine, "primary_image_id") <= 0) patch.addProperty("primary_image_id", mediaId);
            if (patch.size() > 0) store.update("wines", wine.get("id").getAsLong(), patch);
        }
    }

    // ================================================================ imports

    private static JsonObject importOf(Req r) {
        return need(r.store, "imports", r.id("import"));
    }

    static JsonObject importOut(Store store, JsonObject doc) {
        JsonObject out = copy(doc);
        out.remove("cells");
        out.addProperty("channel_name", str(store.get("channels", num(doc, "channel_id")), "name"));
        out.addProperty("collection_name", str(store.get("collections", num(doc, "collection_id")), "name"));
        int rows = store.where("import_rows", "import_id", doc.get("id").getAsLong()).size();
        out.addProperty("row_count", rows > 0 ? rows : num(doc, "row_count"));
        return out;
    }

    /** The mapping options offered for an import's columns (the same for every import). */
    private static List<JsonObject> mappingOptions(Store store, JsonObject imp) {
        List<JsonObject> options = store.all("column_mapping_options");
        options.sort(Comparator.comparingLong(o -> num(o, "order")));
        return options;
    }

    static JsonObject column(Store store, JsonObject c) {
        JsonObject out = copy(c);
        JsonObject mapping = store.get("column_mapping_options", num(c, "mapping_id"));
        out.add("mapping", mapping == null ? JsonNull.INSTANCE : mapping);
        return out;
    }

    /** An import row with its wine nested when matched, and its status from its flags. */
    static JsonObject row(Store store, JsonObject doc) {
        JsonObject out = copy(doc);
        JsonObject wine = store.get("wines", num(doc, "wine_id"));
        out.add("wine", wine == null ? JsonNull.INSTANCE : wine(store, wine));
        out.addProperty("status", bool(doc, "archived") ? "ignored" : bool(doc, "imported") ? "added" : bool(doc, "confirmed") ? "confirmed" : "unconfirmed");
        return out;
    }

    /** Reads an uploaded CSV (comma, semicolon or tab separated; quotes allowed) into rows of cells. */
    static List<List<String>> parseCsv(byte[] bytes) {
        String text = new String(bytes, StandardCharsets.UTF_8).replace("\uFEFF", "");
        String firstLine = text.contains("\n") ? text.substring(0, text.indexOf('\n')) : text;
        char sep = ',';
        int commas = firstLine.length() - firstLine.replace(",", "").length();
        if (firstLine.length() - firstLine.replace(";", "").length() > commas) sep = ';';
        if (firstLine.length() - firstLine.replace("\t", "").length() > Math.max(commas, firstLine.length() - firstLine.replace(";", "").length())) sep = '\t';
        List<List<String>> rows = new ArrayList<>();
        List<String> row = new ArrayList<>();
        StringBuilder cell = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (quoted) {
                if (c == '"' && i + 1 < text.length() && text.charAt(i + 1) == '"') {
                    cell.append('"');
                    i++;
                } else if (c == '"') {
                    quoted = false;
                } else {
                    cell.append(c);
                }
            } else if (c == '"') {
                quoted = true;
            } else if (c == sep) {
                row.add(cell.toString().trim());
                cell.setLength(0);
            } else if (c == '\n' || c == '\r') {
                if (c == '\r' && i + 1 < text.length() && text.charAt(i + 1) == '\n') i++;
                row.add(cell.toString().trim());
                cell.setLength(0);
                if (!(row.size() == 1 && row.get(0).isEmpty())) rows.add(row);
                row = new ArrayList<>();
            } else {
                cell.append(c);
            }
        }
        row.add(cell.toString().trim());
        if (!(row.size() == 1 && row.get(0).isEmpty())) rows.add(row);
        return rows;
    }

    /**
     * POST collections/{id}/imports {media_id, name, ignore_first_row, use_latest_vintage, ...}:
     * the uploaded spreadsheet becomes the import's columns (named by the first row when it holds
     * headings, and mapped when a heading names a mapping option) and its cells.
     */
    private static Object postImport(Req r) {
        JsonObject col = collectionOf(r);
        JsonObject body = r.obj();
        JsonObject media = need(r.store, "media", num(body, "media_id"));
        byte[] bytes = r.store.files.get(media.get("id").getAsLong());
        if (bytes == null || bytes.length == 0) throw new ApiError(422, "The uploaded file is empty");
        List<List<String>> cells = parseCsv(bytes);
        if (cells.isEmpty()) throw new ApiError(422, "The uploaded file has no rows");
        boolean headings = bool(body, "ignore_first_row");
        JsonObject imp = new JsonObject();
        imp.addProperty("collection_id", col.get("id").getAsLong());
        imp.addProperty("channel_id", num(col, "channel_id"));
        imp.addProperty("media_id", media.get("id").getAsLong());
        imp.addProperty("user_id", r.userId);
        imp.addProperty("name", str(body, "name") == null ? str(media, "file_name") : str(body, "name"));
        imp.addProperty("description", str(body, "description"));
        imp.addProperty("ignore_first_row", headings);
        imp.addProperty("use_latest_vintage", bool(body, "use_latest_vintage"));
        imp.addProperty("replace_collection", bool(body, "replace_collection"));
        imp.addProperty("status", "uploaded");
        imp.addProperty("headers_digitalized", true);
        imp.addProperty("headers_mapped", false);
        imp.addProperty("all_rows_digitalized", false);
        imp.addProperty("all_rows_match_attempted", false);
        imp.addProperty("row_count", cells.size() - (headings ? 1 : 0));
        JsonArray stored = new JsonArray();
        for (List<String> row : cells.subList(headings ? 1 : 0, cells.size())) {
            JsonArray a = new JsonArray();
            for (String cell : row) a.add(cell);
            stored.add(a);
        }
        imp.add("cells", stored);
        r.store.insert("imports", imp);
        int width = 0;
        for (List<String> row : cells) width = Math.max(width, row.size());
        for (int i = 0; i < width; i++) {
            String heading = headings && i < cells.get(0).size() && !cells.get(0).get(i).isEmpty() ? cells.get(0).get(i) : "Column " + (i + 1);
            JsonObject c = new JsonObject();
            c.addProperty("import_id", imp.get("id").getAsLong());
            c.addProperty("number", i + 1);
            c.addProperty("name", heading);
            c.addProperty("mapping_id", headings ? guessMapping(r.store, heading) : 0);
            r.store.insert("import_columns", c);
        }
        return importOut(r.store, imp);
    }

    private static long guessMapping(Store store, String heading) {
        for (JsonObject o : store.all("column_mapping_options")) {
            if (heading.trim().equalsIgnoreCase(str(o, "name")) || heading.trim().equalsIgnoreCase(str(o, "description"))) return o.get("id").getAsLong();
        }
        return 0;
    }

    private static Object putColumn(Req r) {
        JsonObject c = child(r, "import_columns", "column", "import_id", importOf(r).get("id").getAsLong());
        JsonObject body = r.obj();
        long mapping = "".equals(str(body, "mapping_id")) || body.get("mapping_id") == null || body.get("mapping_id").isJsonNull() ? 0 : num(body, "mapping_id");
        if (mapping > 0) need(r.store, "column_mapping_options", mapping);
        JsonObject patch = new JsonObject();
        patch.addProperty("mapping_id", mapping);
        return column(r.store, r.store.update("import_columns", c.get("id").getAsLong(), patch));
    }

    /** Edits the import; setting status "queued" processes it: the cells become rows carrying the column mappings. */
    private static Object putImport(Req r) {
        JsonObject imp = importOf(r);
        JsonObject body = r.obj();
        boolean queue = "queued".equals(str(body, "status")) && !bool(imp, "all_rows_digitalized");
        for (String f : new String[]{"cells", "id", "collection_id", "channel_id"}) body.remove(f);
        r.store.update("imports", imp.get("id").getAsLong(), body);
        if (queue) {
            List<JsonObject> columns = r.store.where("import_columns", "import_id", imp.get("id").getAsLong());
            columns.sort(Comparator.comparingLong(c -> num(c, "number")));
            int number = 1;
            for (JsonElement rowCells : imp.getAsJsonArray("cells")) {
                JsonArray cells = rowCells.getAsJsonArray();
                JsonObject row = new JsonObject();
                row.addProperty("import_id", imp.get("id").getAsLong());
                row.addProperty("number", number++);
                row.addProperty("confirmed", false);
                row.addProperty("imported", false);
                row.addProperty("archived", false);
                row.addProperty("queried_for_suggestions", true);
                row.addProperty("wine_id", 0);
                row.addProperty("tag_id", 0);
                row.add("parameters", new JsonArray());
                JsonArray data = new JsonArray();
                String year = null;
                for (int i = 0; i < columns.size(); i++) {
                    JsonObject d = new JsonObject();
                    d.addProperty("id", imp.get("id").getAsLong() * 100000 + number * 100L + i);
                    d.addProperty("column_id", columns.get(i).get("id").getAsLong());
                    d.addProperty("mapping_id", num(columns.get(i), "mapping_id"));
                    d.addProperty("value", i < cells.size() ? cells.get(i).getAsString() : "");
                    d.addProperty("created_at", Store.now());
                    d.addProperty("updated_at", Store.now());
                    data.add(d);
                    if (num(columns.get(i), "mapping_id") == 41 && i < cells.size() && cells.get(i).getAsString().matches("\\d{4}")) year = cells.get(i).getAsString();
                }
                row.add("data", data);
                if (year != null) row.addProperty("year", year);
                r.store.insert("import_rows", row);
            }
            JsonObject done = new JsonObject();
            done.addProperty("status", "processed");
            done.addProperty("headers_mapped", true);
            done.addProperty("all_rows_digitalized", true);
            done.addProperty("all_rows_match_attempted", true);
            r.store.update("imports", imp.get("id").getAsLong(), done);
        }
        return importOut(r.store, imp);
    }

    private static JsonObject rowOf(Req r) {
        return child(r, "import_rows", "row", "import_id", importOf(r).get("id").getAsLong());
    }

    private static Object putRow(Req r) {
        JsonObject row = rowOf(r);
        JsonObject body = r.obj();
        JsonObject patch = new JsonObject();
        if (body.has("wine_id")) {
            long wineId = "".equals(str(body, "wine_id")) || body.get("wine_id").isJsonNull() ? 0 : num(body, "wine_id");
            if (wineId > 0) need(r.store, "wines", wineId);
            patch.addProperty("wine_id", wineId);
        }
        for (String f : new String[]{"confirmed", "archived"}) {
            if (body.has(f)) patch.addProperty(f, bool(body, f));
        }
        if (body.has("year")) patch.addProperty("year", String.valueOf(num(body, "year")));
        long wineId = patch.has("wine_id") ? num(patch, "wine_id") : num(row, "wine_id");
        if ((patch.has("confirmed") ? bool(patch, "confirmed") : bool(row, "confirmed")) && wineId <= 0) {
            throw new ApiError(422, "Pick a matching wine before confirming the row");
        }
        if (bool(row, "imported") && (patch.has("archived") || patch.has("wine_id"))) throw new ApiError(422, "This row was already added to the collection");
        return row(r.store, r.store.update("import_rows", row.get("id").getAsLong(), patch));
    }

    private static Object postRowParameters(Req r) {
        JsonObject row = rowOf(r);
        JsonObject patch = new JsonObject();
        patch.add("parameters", mergeParameters(row.get("parameters"), r.arr()));
        r.store.update("import_rows", row.get("id").getAsLong(), patch);
        return patch.get("parameters");
    }

    private static String rowValue(JsonObject row, long... mappings) {
        for (long m : mappings) {
            for (JsonElement e : row.getAsJsonArray("data")) {
                JsonObject d = e.getAsJsonObject();
                if (num(d, "mapping_id") == m && str(d, "value") != null && !str(d, "value").isEmpty()) return str(d, "value");
            }
        }
        return null;
    }

    private static Set<String> words(String text) {
        Set<String> words = new LinkedHashSet<>();
        for (String w : nz(text).toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
            if (w.length() >= 2) words.add(w);
        }
        return words;
    }

    /** Wines whose name (or brand) shares words with the row's name and brand, most shared words first. */
    private static Object suggestedMatches(Req r) {
        JsonObject row = rowOf(r);
        String name = rowValue(row, 11, 12, 106);
        if (name == null) {
            StringBuilder all = new StringBuilder();
            for (JsonElement e : row.getAsJsonArray("data")) all.append(' ').append(nz(str(e.getAsJsonObject(), "value")));
            name = all.toString();
        }
        Set<String> rowWords = words(name + " " + nz(rowValue(row, 15)));
        List<Object[]> scored = new ArrayList<>();
        for (JsonObject w : r.store.all("wines")) {
            Set<String> shared = words(str(w, "name") + " " + str(w, "brand"));
            shared.retainAll(rowWords);
            if (!shared.isEmpty()) scored.add(new Object[]{w, shared.size()});
        }
        scored.sort((a, b) -> (int) b[1] - (int) a[1]);
        List<JsonObject> wines = new ArrayList<>();
        for (Object[] s : scored) wines.add((JsonObject) s[0]);
        return list(r, wines, d -> wine(r.store, d));
    }

    private static final Map<Long, String> MAPPED_PARAMETERS = new LinkedHashMap<>();

    static {
        long[] ids = {100, 101, 102, 103, 104, 105, 22, 23, 24, 25, 26, 27};
        String[] keys = {"price_taste", "price_glass", "price_bottle", "price_carafe", "price_half_bottle", "price_large_format",
                "count_bottle", "bin_bottle", "count_half_bottle", "count_large_format", "bin_half_bottle", "bin_large_format"};
        for (int i = 0; i < ids.length; i++) MAPPED_PARAMETERS.put(ids[i], keys[i]);
    }

    /**
     * Adds every confirmed, not yet added, not ignored row's wine to the collection: the row's
     * vintage (its year, else the latest one when the import asks for it, else non-vintage) gets a
     * collection tag with the row's prices, counts and bins, placed at the end of the group the row
     * names (created when new) or of the first group. replace_collection first empties the collection.
     */
    private static Object publish(Req r) {
        JsonObject imp = importOf(r);
        Store store = r.store;
        long collectionId = num(imp, "collection_id");
        JsonObject col = need(store, "collections", collectionId);
        JsonObject version = firstVersion(store, collectionId);
        if (bool(imp, "replace_collection")) {
            for (JsonObject g : groupsOf(store, version.get("id").getAsLong())) {
                for (JsonObject o : store.where("orderings", "group_id", g.get("id").getAsLong())) removeOrdering(store, o);
            }
        }
        int added = 0;
        for (JsonObject row : store.where("import_rows", "import_id", imp.get("id").getAsLong())) {
            if (!bool(row, "confirmed") || bool(row, "imported") || bool(row, "archived") || num(row, "wine_id") <= 0) continue;
            JsonObject wine = need(store, "wines", num(row, "wine_id"));
            String yearText = str(row, "year") != null ? str(row, "year") : rowValue(row, 41);
            int year = 0;
            if (yearText != null && yearText.trim().matches("-?\\d+")) {
                year = Integer.parseInt(yearText.trim());
            } else if (bool(imp, "use_latest_vintage") && !vintagesOf(store, wine.get("id").getAsLong()).isEmpty()) {
                year = (int) num(vintagesOf(store, wine.get("id").getAsLong()).get(0), "year");
            }
            JsonObject vintage = vintageFor(store, wine, year);
            JsonArray changes = new JsonArray();
            for (Map.Entry<Long, String> e : MAPPED_PARAMETERS.entrySet()) {
                String v = rowValue(row, e.getKey());
                if (v != null) {
                    JsonObject p = new JsonObject();
                    p.addProperty("key", e.getValue());
                    p.addProperty("value", v.replace("$", "").trim());
                    changes.add(p);
                }
            }
            String groupName = null;
            for (JsonElement e : row.getAsJsonArray("parameters")) {
                JsonObject p = e.getAsJsonObject();
                if ("group_name".equalsIgnoreCase(str(p, "key"))) groupName = str(p, "value");
                else changes.add(p);
            }
            JsonObject tag = new JsonObject();
            tag.addProperty("type", "collection");
            tag.addProperty("collection_id", collectionId);
            tag.addProperty("vintage_id", vintage.get("id").getAsLong());
            tag.addProperty("wine_id", wine.get("id").getAsLong());
            tag.addProperty("user_id", r.userId);
            tag.add("parameters", mergeParameters(null, changes));
            store.insert("tags", tag);
            JsonObject group = groupNamed(store, version, groupName);
            JsonObject ordering = new JsonObject();
            ordering.addProperty("collection_vintage_tag_id", tag.get("id").getAsLong());
            ordering.addProperty("group_id", group.get("id").getAsLong());
            ordering.addProperty("order", nextOrder(store, group.get("id").getAsLong()));
            store.insert("orderings", ordering);
            JsonObject patch = new JsonObject();
            patch.addProperty("imported", true);
            patch.addProperty("tag_id", tag.get("id").getAsLong());
            store.update("import_rows", row.get("id").getAsLong(), patch);
            added++;
        }
        JsonObject patch = new JsonObject();
        patch.addProperty("status", "published");
        patch.addProperty("published_count", added);
        store.update("imports", imp.get("id").getAsLong(), patch);
        return new WithHeaders(importOut(store, imp)).header("collection_etag", collectionEtag(store, col));
    }

    private static JsonObject groupNamed(Store store, JsonObject version, String name) {
        List<JsonObject> groups = groupsOf(store, version.get("id").getAsLong());
        if (name == null || name.trim().isEmpty()) return groups.get(0);
        long max = 0;
        for (JsonObject g : groups) {
            if (name.trim().equalsIgnoreCase(str(g, "name"))) return g;
            max = Math.max(max, num(g, "order"));
        }
        JsonObject g = new JsonObject();
        g.addProperty("version_id", version.get("id").getAsLong());
        g.addProperty("name", name.trim());
        g.addProperty("order", max + 1);
        return store.insert("groups", g);
    }
}
