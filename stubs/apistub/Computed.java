/*
 * Stand-in for the back-end server's computed answers: autocomplete search over the stored wines,
 * the recommender endpoints (lttt, flttt, wili, predictorder, predictpromote, recs, suggest,
 * imagerec, a customer's preference profile) as plain rules over the stored wines, ratings, styles
 * and foods, the metrics, and the generated files (collection CSV/XLSX/PDF, invoice PDF, campaign
 * export and email).
 */
package apistub;

import apistub.ApiServer.ApiError;
import apistub.ApiServer.FileBody;
import apistub.ApiServer.Req;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static apistub.Routes.idList;
import static apistub.Routes.list;
import static apistub.Routes.need;
import static apistub.Routes.nz;
import static apistub.Store.bool;
import static apistub.Store.dbl;
import static apistub.Store.num;
import static apistub.Store.str;

final class Computed {

    private Computed() {
    }

    static void register(ApiServer s) {
        s.route("GET", "search/brands", r -> autocomplete(r, "brand", false));
        s.route("GET", "search/grapes", r -> autocomplete(r, "grape", false));
        s.route("GET", "search/geographies", r -> autocomplete(r, "geography", true));

        s.route("GET", "lttt", Computed::lttt);
        s.route("GET", "flttt", Computed::flttt);
        s.route("GET", "wili", Computed::wili);
        s.route("GET", "predictorder", Computed::predictOrder);
        s.route("GET", "predictpromote", Computed::predictPromote);
        s.route("POST", "recs", Computed::recs);
        s.route("GET", "users/{id}/suggest", Computed::suggest);
        s.route("GET", "imagerec", Computed::imageRec);

        s.route("GET", "collections/{id}/{type}", Computed::downloadCollection);
        s.route("POST", "collections/{id}/pdfhtmls", Computed::createPdf);
        s.route("GET", "collections/{id}/pdfhtmls/{pdf}/download", Computed::downloadPdf);
    }

    // ================================================================ search

    /** Distinct values of a wine field containing the query; geographies carry a breadcrumb. */
    private static Object autocomplete(Req r, String field, boolean geography) {
        String q = nz(r.q("q")).trim().toLowerCase(Locale.ROOT);
        Map<String, String> found = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (JsonObject wine : r.store.all("wines")) {
            String value = str(wine, field);
            if (value == null || value.trim().isEmpty() || !value.toLowerCase(Locale.ROOT).contains(q)) continue;
            String crumb = geography ? geographyCrumb(r.store, value) : value;
            found.putIfAbsent(value.trim(), crumb);
        }
        if (geography) {
            for (JsonObject g : r.store.all("geographies")) {
                String name = str(g, "name");
                if (name != null && name.toLowerCase(Locale.ROOT).contains(q)) found.putIfAbsent(name, geographyCrumb(r.store, name));
            }
        }
        JsonArray out = new JsonArray();
        for (Map.Entry<String, String> e : found.entrySet()) {
            JsonObject row = new JsonObject();
            row.addProperty("name", e.getKey());
            row.addProperty("breadcrumb", e.getValue());
            row.addProperty("geography", geography);
            out.add(row);
        }
        return list(r, toList(out), d -> d);
    }

    /** "Napa Valley" -> "United States > California > Napa Valley" from the geographies table. */
    private static String geographyCrumb(Store store, String name) {
        for (JsonObject g : store.all("geographies")) {
            if (name.equalsIgnoreCase(str(g, "name"))) {
                JsonObject parent = store.get("geographies", num(g, "parent_id"));
                return parent == null ? str(g, "name") : geographyCrumb(store, str(parent, "name")) + " > " + str(g, "name");
            }
        }
        return name;
    }

    private static List<JsonObject> toList(JsonArray a) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : a) out.add(e.getAsJsonObject());
        return out;
    }

    // ================================================================ recommender rules

    /** A customer's ratings: vintage id -> value 1 (dislike) .. 4 (love). */
    static Map<Long, Integer> ratings(Store store, long customerId) {
        Map<Long, Integer> out = new LinkedHashMap<>();
        for (JsonObject tag : store.where("tags", "customer_id", customerId)) {
            if ("rating".equals(str(tag, "type")) && num(tag, "value") >= 1 && num(tag, "value") <= 4) {
                out.put(num(tag, "vintage_id"), (int) num(tag, "value"));
            }
        }
        return out;
    }

    static JsonObject wineOfVintage(Store store, long vintageId) {
        JsonObject v = store.get("vintages", vintageId);
        return v == null ? null : store.get("wines", num(v, "wine_id"));
    }

    /** How alike two wines are: style 3, type 2, grape 2, region 1, brand 1. */
    static double similarity(JsonObject a, JsonObject b) {
        double s = 0;
        if (num(a, "style_id") > 0 && num(a, "style_id") == num(b, "style_id")) s += 3;
        if (same(a, b, "type")) s += 2;
        if (same(a, b, "grape")) s += 2;
        if (same(a, b, "geography")) s += 1;
        if (same(a, b, "brand")) s += 1;
        return s;
    }

    private static boolean same(JsonObject a, JsonObject b, String field) {
        String x = str(a, field), y = str(b, field);
        return x != null && !x.isEmpty() && x.equalsIgnoreCase(y);
    }

    /**
     * Predicted liking of a wine from the customer's ratings: the similarity-weighted mean of the
     * ratings (1..4), or NaN when nothing rated resembles it. A rating of the very wine counts most.
     */
    static double predict(Store store, Map<Long, Integer> ratings, JsonObject wine) {
        double sum = 0, weight = 0;
        for (Map.Entry<Long, Integer> e : ratings.entrySet()) {
            JsonObject rated = wineOfVintage(store, e.getKey());
            if (rated == null) continue;
            double w = rated.get("id").getAsLong() == wine.get("id").getAsLong() ? 10 : similarity(rated, wine);
            sum += w * e.getValue();
            weight += w;
        }
        return weight == 0 ? Double.NaN : sum / weight;
    }

    /** The collection's placed wines as (tag, vintage, wine) rows. */
    static List<JsonObject[]> inventory(Store store, long collectionId) {
        List<JsonObject[]> rows = new ArrayList<>();
        for (JsonObject tag : store.where("tags", "collection_id", collectionId)) {
            if (!"collection".equals(str(tag, "type"))) continue;
            JsonObject v = store.get("vintages", num(tag, "vintage_id"));
            JsonObject w = v == null ? null : store.get("wines", num(v, "wine_id"));
            if (w != null) rows.add(new JsonObject[]{tag, v, w});
        }
        return rows;
    }

    /** The price a guest pays: the tag's bottle price, else its glass price, else the vintage's price. */
    static double price(JsonObject tag, JsonObject vintage) {
        for (String key : new String[]{"price_bottle", "price_glass", "price_half_bottle", "price_magnum"}) {
            String v = CollectionRoutes.parameter(tag, key);
            if (v != null) {
                try {
                    return Double.parseDouble(v.trim());
                } catch (NumberFormatException e) {
                    // try the next size
                }
            }
        }
        return dbl(vintage, "price");
    }

    private static boolean inPriceRange(double price, Double min, Double max) {
        if (min == null && max == null) return true;
        if (Double.isNaN(price)) return false;
        return (min == null || price >= min) && (max == null || price <= max);
    }

    private static Double optDouble(String s) {
        if (s == null || s.trim().isEmpty()) return null;
        try {
            return Double.parseDouble(s.trim().replace("$", ""));
        } catch (NumberFormatException e) {
            throw new ApiError(400, "Not a price: " + s);
        }
    }

    /** "Like this, try that": collection wines most like the given wine, within the price range. */
    private static Object lttt(Req r) {
        JsonObject collection = need(r.store, "collections", r.qLong("collection_id", 0));
        JsonObject liked = need(r.store, "wines", r.qLong("wine_id", 0));
        Double min = optDouble(r.q("price_min")), max = optDouble(r.q("price_max"));
        List<Object[]> scored = new ArrayList<>();
        Set<Long> seen = new LinkedHashSet<>();
        for (JsonObject[] row : inventory(r.store, collection.get("id").getAsLong())) {
            JsonObject w = row[2];
            if (w.get("id").getAsLong() == liked.get("id").getAsLong() || !seen.add(w.get("id").getAsLong())) continue;
            if (!same(w, liked, "type") || !inPriceRange(price(row[0], row[1]), min, max)) continue;
            scored.add(new Object[]{w, similarity(w, liked)});
        }
        scored.sort((a, b) -> Double.compare((double) b[1], (double) a[1]));
        JsonObject out = new JsonObject();
        JsonArray wines = new JsonArray();
        for (Object[] s : scored.subList(0, Math.min(5, scored.size()))) wines.add(CollectionRoutes.wine(r.store, (JsonObject) s[0]));
        out.add("wines", wines);
        if (wines.size() == 0) {
            out.addProperty("title", "No match in " + str(collection, "name"));
            out.addProperty("details", "Nothing in this collection is a " + nz(str(liked, "type")) + " wine like " + str(liked, "name")
                    + (min != null || max != null ? " in that price range." : "."));
        } else {
            out.addProperty("title", "If you like " + str(liked, "name"));
            out.addProperty("details", "Try these " + nz(str(liked, "type")) + " wines from " + str(collection, "name") + ".");
        }
        return out;
    }

    /** "Food: like this, try that": collection wines whose style pairs with the food. */
    private static Object flttt(Req r) {
        JsonObject collection = need(r.store, "collections", r.qLong("collection_id", 0));
        JsonObject food = need(r.store, "foods", r.qLong("food_id", 0));
        Double min = optDouble(r.q("price_min")), max = optDouble(r.q("price_max"));
        long foodId = food.get("id").getAsLong();
        JsonArray wines = new JsonArray();
        Set<Long> seen = new LinkedHashSet<>();
        for (JsonObject[] row : inventory(r.store, collection.get("id").getAsLong())) {
            JsonObject style = r.store.get("styles", num(row[2], "style_id"));
            if (style == null || !idList(style.get("food_ids")).contains(foodId)) continue;
            if (!inPriceRange(price(row[0], row[1]), min, max) || !seen.add(row[2].get("id").getAsLong())) continue;
            wines.add(CollectionRoutes.wine(r.store, row[2]));
        }
        JsonObject out = new JsonObject();
        out.add("wines", wines);
        out.addProperty("title", wines.size() == 0 ? "No pairing in " + str(collection, "name") : "With " + str(food, "name"));
        out.addProperty("details", wines.size() == 0 ? "No wine in this collection has a style that goes with " + str(food, "name") + "."
                : "These wines have styles that go with " + str(food, "name") + ".");
        return out;
    }

    /** "Will they like it?" from the customer's ratings of similar wines. */
    private static Object wili(Req r) {
        JsonObject customer = need(r.store, "customers", r.qLong("channel_customer_id", 0));
        JsonObject wine = need(r.store, "wines", r.qLong("wine_id", 0));
        Map<Long, Integer> ratings = ratings(r.store, customer.get("id").getAsLong());
        double p = predict(r.store, ratings, wine);
        String who = r.qLong("third_person_response", 0) == 1 ? nz(displayName(customer)) : "You";
        String verb = who.equals("You") ? "" : "s";
        JsonObject out = new JsonObject();
        if (Double.isNaN(p)) {
            out.addProperty("title", "Not enough ratings");
            out.addProperty("details", who + " ha" + (verb.isEmpty() ? "ve" : "s") + " not rated any wine like " + str(wine, "name") + " yet.");
        } else {
            String title = p >= 3.5 ? "Loves it" : p >= 2.75 ? "Likes it" : p >= 2 ? "So-so" : "Dislikes it";
            out.addProperty("title", title);
            out.addProperty("details", String.format(Locale.US, "Based on %d rating%s, %s would probably rate %s %.1f out of 4.",
                    ratings.size(), ratings.size() == 1 ? "" : "s", who, str(wine, "name"), p));
        }
        return out;
    }

    static String displayName(JsonObject customer) {
        String name = str(customer, "merchant_user_display_name");
        return name == null || name.isEmpty() ? str(customer, "merchant_user_name") : name;
    }

    /**
     * The collection's first version with each group's orderings that the customers are predicted
     * to like (mean predicted rating 2.5 or better), best first.
     */
    private static Object predictOrder(Req r) {
        JsonObject collection = need(r.store, "collections", r.qLong("collection_id", 0));
        List<Map<Long, Integer>> all = new ArrayList<>();
        for (long id : r.ids("channel_customer_ids")) all.add(ratings(r.store, need(r.store, "customers", id).get("id").getAsLong()));
        JsonObject version = CollectionRoutes.firstVersion(r.store, collection.get("id").getAsLong());
        JsonObject out = new JsonObject();
        out.addProperty("id", version.get("id").getAsLong());
        JsonArray groups = new JsonArray();
        for (JsonObject g : CollectionRoutes.groupsOf(r.store, version.get("id").getAsLong())) {
            JsonObject group = CollectionRoutes.group(r.store, g);
            List<Object[]> scored = new ArrayList<>();
            for (JsonObject o : CollectionRoutes.orderingsOf(r.store, g.get("id").getAsLong())) {
                JsonObject tag = r.store.get("tags", num(o, "collection_vintage_tag_id"));
                JsonObject wine = tag == null ? null : wineOfVintage(r.store, num(tag, "vintage_id"));
                double total = 0;
                int n = 0;
                for (Map<Long, Integer> ratings : all) {
                    double p = wine == null ? Double.NaN : predict(r.store, ratings, wine);
                    if (!Double.isNaN(p)) {
                        total += p;
                        n++;
                    }
                }
                scored.add(new Object[]{o, n == 0 ? 0 : total / n});
            }
            scored.sort((a, b) -> Double.compare((double) b[1], (double) a[1]));
            JsonArray orderings = new JsonArray();
            int order = 1;
            for (Object[] s : scored) {
                if ((double) s[1] < 2.5) continue; // not predicted to be liked
                JsonObject o = CollectionRoutes.ordering(r.store, (JsonObject) s[0]);
                o.addProperty("order", order++);
                orderings.add(o);
            }
            group.add("orderings", orderings);
            group.addProperty("orderings_count", orderings.size());
            groups.add(group);
        }
        out.add("groups", groups);
        return out;
    }

    /** For each vintage, the customers predicted to like it (rating 2.75 or better), best first. */
    private static Object predictPromote(Req r) {
        List<JsonObject> customers = new ArrayList<>();
        if (r.has("channel_id")) {
            customers = r.store.where("customers", "channel_id", need(r.store, "channels", r.qLong("channel_id", 0)).get("id").getAsLong());
        } else {
            for (long id : r.ids("channel_customer_ids")) customers.add(need(r.store, "customers", id));
        }
        JsonArray out = new JsonArray();
        for (long vintageId : r.ids("vintage_ids")) {
            JsonObject wine = wineOfVintage(r.store, vintageId);
            if (wine == null) throw new ApiError(404, "No vintage with id " + vintageId);
            List<Object[]> scored = new ArrayList<>();
            for (JsonObject c : customers) {
                double p = predict(r.store, ratings(r.store, c.get("id").getAsLong()), wine);
                if (!Double.isNaN(p) && p >= 2.75) scored.add(new Object[]{c, p});
            }
            scored.sort((a, b) -> Double.compare((double) b[1], (double) a[1]));
            JsonArray ids = new JsonArray(), userIds = new JsonArray();
            for (Object[] s : scored) {
                ids.add(((JsonObject) s[0]).get("id").getAsLong());
                if (num((JsonObject) s[0], "user_id") > 0) userIds.add(num((JsonObject) s[0], "user_id"));
            }
            JsonObject row = new JsonObject();
            row.addProperty("vintage_id", vintageId);
            row.add("customer_ids", ids);
            row.add("user_ids", userIds);
            out.add(row);
        }
        return out;
    }

    /** POST recs {constraints: [{type, values}]} -> {message, results: [{vintage_id, style_id}]}. */
    private static Object recs(Req r) {
        List<Long> customerIds = new ArrayList<>(), collectionIds = new ArrayList<>(), styleIds = new ArrayList<>(), foodIds = new ArrayList<>();
        List<String> types = new ArrayList<>();
        boolean singleStyle = false;
        Double min = null, max = null;
        JsonElement constraints = r.obj().get("constraints");
        if (constraints != null && constraints.isJsonArray()) {
            for (JsonElement e : constraints.getAsJsonArray()) {
                JsonObject c = e.getAsJsonObject();
                String type = nz(str(c, "type"));
                JsonElement values = c.get("values");
                switch (type) {
                    case "channel_customer_ids": customerIds.addAll(idList(values)); break;
                    case "collection_ids": collectionIds.addAll(idList(values)); break;
                    case "style_ids": styleIds.addAll(idList(values)); break;
                    case "food_ids": foodIds.addAll(idList(values)); break;
                    case "single_style": singleStyle = values != null && values.isJsonPrimitive() && values.getAsBoolean(); break;
                    case "price_min": min = optDouble(values == null || values.isJsonNull() ? null : values.getAsString()); break;
                    case "price_max": max = optDouble(values == null || values.isJsonNull() ? null : values.getAsString()); break;
                    case "types":
                        if (values != null && values.isJsonArray()) for (JsonElement t : values.getAsJsonArray()) types.add(t.getAsString());
                        break;
                    default: break;
                }
            }
        }
        Map<Long, Integer> ratings = new LinkedHashMap<>();
        for (long id : customerIds) ratings.putAll(ratings(r.store, need(r.store, "customers", id).get("id").getAsLong()));
        // Candidates: the chosen inventories' wines, else every vintage on record.
        List<JsonObject[]> candidates = new ArrayList<>();
        if (collectionIds.isEmpty()) {
            for (JsonObject v : r.store.all("vintages")) {
                JsonObject w = r.store.get("wines", num(v, "wine_id"));
                if (w != null) candidates.add(new JsonObject[]{null, v, w});
            }
        } else {
            for (long id : collectionIds) candidates.addAll(inventory(r.store, id));
        }
        List<Object[]> scored = new ArrayList<>();
        Set<Long> seen = new LinkedHashSet<>();
        for (JsonObject[] c : candidates) {
            JsonObject wine = c[2];
            long styleId = num(wine, "style_id");
            if (!types.isEmpty() && !containsIgnoreCase(types, str(wine, "type"))) continue;
            if (!styleIds.isEmpty() && !styleIds.contains(styleId)) continue;
            if (!foodIds.isEmpty()) {
                JsonObject style = r.store.get("styles", styleId);
                boolean pairs = false;
                for (long f : foodIds) pairs |= style != null && idList(style.get("food_ids")).contains(f);
                if (!pairs) continue;
            }
            if (!inPriceRange(c[0] == null ? dbl(c[1], "price") : price(c[0], c[1]), min, max)) continue;
            if (ratings.containsKey(c[1].get("id").getAsLong()) || !seen.add(c[1].get("id").getAsLong())) continue;
            double p = predict(r.store, ratings, wine);
            if (Double.isNaN(p) || p < 2.5) continue;
            scored.add(new Object[]{c[1], styleId, p});
        }
        scored.sort((a, b) -> Double.compare((double) b[2], (double) a[2]));
        if (singleStyle && !scored.isEmpty()) {
            long top = (long) scored.get(0)[1];
            scored.removeIf(s -> (long) s[1] != top);
        }
        JsonArray results = new JsonArray();
        for (Object[] s : scored.subList(0, Math.min(10, scored.size()))) {
            JsonObject row = new JsonObject();
            row.addProperty("vintage_id", ((JsonObject) s[0]).get("id").getAsLong());
            row.addProperty("style_id", (long) s[1]);
            row.addProperty("score", Math.round((double) s[2] * 100) / 100.0);
            results.add(row);
        }
        JsonObject out = new JsonObject();
        if (ratings.isEmpty()) out.addProperty("message", "Rate some wines first: there are no ratings to base recommendations on.");
        else if (results.size() == 0) out.addProperty("message", "Nothing matches these filters yet.");
        else out.add("message", JsonNull.INSTANCE);
        out.add("results", results);
        return out;
    }

    private static boolean containsIgnoreCase(List<String> list, String value) {
        for (String s : list) if (s.equalsIgnoreCase(value)) return true;
        return false;
    }

    /**
     * users/{channel_customer_id}/suggest?style_id&type&mode: unrated wines of the style to try.
     * "low_experience" picks the most typical ones; "ambiguous" (a conflict) picks wines of the
     * style most like the customer's best- and worst-rated wines, to tell them apart.
     */
    private static Object suggest(Req r) {
        JsonObject customer = need(r.store, "customers", r.id("id"));
        JsonObject style = need(r.store, "styles", r.qLong("style_id", 0));
        String type = r.q("type");
        String mode = nz(r.q("mode"));
        Map<Long, Integer> ratings = ratings(r.store, customer.get("id").getAsLong());
        List<JsonObject> wines = new ArrayList<>();
        for (JsonObject w : r.store.all("wines")) {
            if (num(w, "style_id") != style.get("id").getAsLong()) continue;
            if (type != null && !type.isEmpty() && str(w, "type") != null && !type.equalsIgnoreCase(str(w, "type"))) continue;
            boolean rated = false;
            for (JsonObject v : r.store.where("vintages", "wine_id", w.get("id").getAsLong())) rated |= ratings.containsKey(v.get("id").getAsLong());
            if (!rated) wines.add(w);
        }
        if (mode.equals("ambiguous")) {
            wines.sort(Comparator.comparingDouble(w -> -Math.abs(predict(r.store, ratings, w) - 2.5)));
        } else {
            wines.sort(Comparator.comparing(w -> nz(str(w, "name"))));
        }
        JsonObject rec = new JsonObject();
        rec.addProperty("style_id", style.get("id").getAsLong());
        rec.addProperty("order", 1);
        rec.addProperty("message", wines.isEmpty() ? "No other " + str(style, "name") + " wines to suggest."
                : mode.equals("ambiguous") ? "Ratings of " + str(style, "name") + " disagree; these would settle it."
                : "Try these to get to know " + str(style, "name") + ".");
        JsonArray list = new JsonArray();
        for (JsonObject w : wines.subList(0, Math.min(5, wines.size()))) list.add(CollectionRoutes.wine(r.store, w));
        rec.add("wines", list);
        rec.add("style", style(r.store, style));
        JsonArray out = new JsonArray();
        out.add(rec);
        return out;
    }

    /**
     * Label recognition stand-in. The score is a distance, lower is closer (the app lists matches
     * ascending): a stored wine image with the same bytes is a certain match at 0; the rest are
     * ranked by how many collections hold the wine, as guesses further away.
     */
    private static Object imageRec(Req r) {
        JsonObject media = need(r.store, "media", r.qLong("media_id", 0));
        byte[] bytes = r.store.files.get(media.get("id").getAsLong());
        Map<Long, Double> scores = new LinkedHashMap<>();
        for (JsonObject m : r.store.all("media")) {
            long wineId = num(m, "wine_id");
            if (wineId > 0 && m != media && bytes != null && Arrays.equals(bytes, r.store.files.get(m.get("id").getAsLong()))) {
                scores.put(wineId, 0.0);
            }
        }
        Map<Long, Integer> placements = new HashMap<>();
        for (JsonObject tag : r.store.all("tags")) {
            if ("collection".equals(str(tag, "type"))) {
                JsonObject w = wineOfVintage(r.store, num(tag, "vintage_id"));
                if (w != null) placements.merge(w.get("id").getAsLong(), 1, Integer::sum);
            }
        }
        List<Map.Entry<Long, Integer>> popular = new ArrayList<>(placements.entrySet());
        popular.sort((a, b) -> b.getValue() - a.getValue());
        double guess = 0.4;
        for (Map.Entry<Long, Integer> e : popular) {
            if (scores.size() >= 5) break;
            if (!scores.containsKey(e.getKey())) {
                scores.put(e.getKey(), guess);
                guess = Math.min(0.9, guess + 0.1);
            }
        }
        JsonArray out = new JsonArray();
        for (Map.Entry<Long, Double> e : scores.entrySet()) {
            JsonObject match = new JsonObject();
            match.addProperty("wine_id", e.getKey());
            match.addProperty("score", Math.round(e.getValue() * 100) / 100.0);
            match.add("wine", CollectionRoutes.wine(r.store, r.store.get("wines", e.getKey())));
            out.add(match);
        }
        return out;
    }

    /** A style with its foods nested. */
    static JsonObject style(Store store, JsonObject doc) {
        JsonObject out = doc.deepCopy();
        out.remove("food_ids");
        JsonArray foods = new JsonArray();
        for (long id : idList(doc.get("food_ids"))) {
            JsonObject f = store.get("foods", id);
            if (f != null) foods.add(f);
        }
        out.add("foods", foods);
        return out;
    }

    /**
     * A customer's preference profile: one entry per style the customer rated, with the mean
     * rating; "refine" when there is only one rating (low experience), "conflict" when the ratings
     * of the style range from dislike to like or love.
     */
    static JsonObject profile(Store store, JsonObject customer) {
        Map<Long, List<Integer>> byStyle = new LinkedHashMap<>();
        Map<Long, String> updated = new HashMap<>();
        for (JsonObject tag : store.where("tags", "customer_id", customer.get("id").getAsLong())) {
            if (!"rating".equals(str(tag, "type")) || num(tag, "value") < 1 || num(tag, "value") > 4) continue;
            JsonObject wine = wineOfVintage(store, num(tag, "vintage_id"));
            if (wine == null || store.get("styles", num(wine, "style_id")) == null) continue;
            byStyle.computeIfAbsent(num(wine, "style_id"), k -> new ArrayList<>()).add((int) num(tag, "value"));
            updated.merge(num(wine, "style_id"), nz(str(tag, "updated_at")), (a, b) -> a.compareTo(b) > 0 ? a : b);
        }
        List<Object[]> rows = new ArrayList<>();
        for (Map.Entry<Long, List<Integer>> e : byStyle.entrySet()) {
            double mean = e.getValue().stream().mapToInt(Integer::intValue).average().orElse(0);
            int lo = e.getValue().stream().mapToInt(Integer::intValue).min().orElse(0);
            int hi = e.getValue().stream().mapToInt(Integer::intValue).max().orElse(0);
            rows.add(new Object[]{e.getKey(), mean, e.getValue().size(), lo <= 1 && hi >= 3});
        }
        List<Object[]> byRating = new ArrayList<>(rows);
        byRating.sort((a, b) -> Double.compare((double) b[1], (double) a[1]));
        List<Object[]> byCount = new ArrayList<>(rows);
        byCount.sort((a, b) -> (int) b[2] - (int) a[2]);
        JsonArray styles = new JsonArray();
        for (Object[] row : rows) {
            long styleId = (long) row[0];
            JsonObject p = new JsonObject();
            p.addProperty("id", customer.get("id").getAsLong() * 1000 + styleId);
            p.addProperty("rating", (int) Math.round((double) row[1]));
            p.addProperty("refine", (int) row[2] == 1);
            p.addProperty("conflict", (boolean) row[3]);
            p.addProperty("order_recommend", byRating.indexOf(row) + 1);
            p.addProperty("order_profile", byCount.indexOf(row) + 1);
            p.addProperty("created_at", updated.get(styleId));
            p.addProperty("updated_at", updated.get(styleId));
            p.add("style", style(store, store.get("styles", styleId)));
            styles.add(p);
        }
        JsonObject out = new JsonObject();
        out.add("styles", styles);
        return out;
    }

    // ================================================================ campaigns

    /** Whether a customer meets a campaign condition: its parameter (argument = key id) compared by the child's operand. */
    static boolean meetsCondition(Store store, JsonObject customer, JsonObject condition) {
        long keyId = num(condition, "argument");
        if (keyId <= 0) return true;
        String value = null;
        for (JsonObject p : store.where("customer_parameters", "customer_id", customer.get("id").getAsLong())) {
            if (num(p, "key_id") == keyId) value = str(p, "value");
        }
        List<JsonObject> children = store.where("conditions", "parent_condition_id", condition.get("id").getAsLong());
        if (children.isEmpty()) return value != null;
        JsonObject child = children.get(0);
        String wanted = nz(str(child, "argument")).trim();
        String slug = nz(str(store.get("operands", num(child, "operand_id")), "slug"));
        if (value == null) return slug.equals("not_equal") || slug.equals("not_contains");
        String have = value.trim();
        double a = Double.NaN, b = Double.NaN;
        try {
            a = Double.parseDouble(have);
            b = Double.parseDouble(wanted);
        } catch (NumberFormatException e) {
            // compared as text below
        }
        switch (slug) {
            case "not_equal": return !have.equalsIgnoreCase(wanted);
            case "contains": return have.toLowerCase(Locale.ROOT).contains(wanted.toLowerCase(Locale.ROOT));
            case "not_contains": return !have.toLowerCase(Locale.ROOT).contains(wanted.toLowerCase(Locale.ROOT));
            case "greater_than": return !Double.isNaN(a) && !Double.isNaN(b) ? a > b : have.compareToIgnoreCase(wanted) > 0;
            case "less_than": return !Double.isNaN(a) && !Double.isNaN(b) ? a < b : have.compareToIgnoreCase(wanted) < 0;
            default: return have.equalsIgnoreCase(wanted);
        }
    }

    /**
     * Staging: works out each customer's recommendations from the inventory collection (within the
     * price range, without wines they bought when asked) and stamps the staging times.
     */
    static JsonObject stageCampaign(Store store, JsonObject campaign) {
        if (bool(campaign, "archived")) throw new ApiError(422, "An archived campaign cannot be staged");
        long collectionId = num(campaign, "inventory_collection_id");
        if (store.get("collections", collectionId) == null) throw new ApiError(422, "The campaign has no inventory collection");
        JsonObject recs = new JsonObject();
        int perCustomer = num(campaign, "max_number_of_recs_per_customer") > 0 ? (int) num(campaign, "max_number_of_recs_per_customer") : 5;
        for (JsonObject c : Routes.campaignCustomers(store, campaign)) {
            Map<Long, Integer> ratings = ratings(store, c.get("id").getAsLong());
            Set<Long> bought = new LinkedHashSet<>();
            if (bool(campaign, "exclude_previous_purchases")) {
                for (JsonObject t : store.where("tags", "customer_id", c.get("id").getAsLong())) bought.add(num(t, "vintage_id"));
            }
            List<Object[]> scored = new ArrayList<>();
            for (JsonObject[] row : inventory(store, collectionId)) {
                double price = price(row[0], row[1]);
                Double min = num(campaign, "price_min") > 0 ? (double) num(campaign, "price_min") : null;
                Double max = num(campaign, "price_max") > 0 ? (double) num(campaign, "price_max") : null;
                if (bought.contains(row[1].get("id").getAsLong()) || !inPriceRange(price, min, max)) continue;
                double p = predict(store, ratings, row[2]);
                scored.add(new Object[]{row[1].get("id").getAsLong(), Double.isNaN(p) ? 2.5 : p});
            }
            scored.sort((a, b) -> Double.compare((double) b[1], (double) a[1]));
            JsonArray ids = new JsonArray();
            for (Object[] s : scored.subList(0, Math.min(perCustomer, scored.size()))) ids.add((long) s[0]);
            recs.add(String.valueOf(c.get("id").getAsLong()), ids);
        }
        JsonObject patch = new JsonObject();
        patch.add("recommendations", recs);
        patch.addProperty("staging_started_at", Store.now());
        patch.addProperty("staging_finished_at", Store.now());
        return store.update("campaigns", campaign.get("id").getAsLong(), patch);
    }

    private static List<List<String>> campaignRows(Store store, JsonObject campaign) {
        List<List<String>> rows = new ArrayList<>();
        rows.add(Arrays.asList("Customer", "Email", "Merchant user id", "Claim code", "Recommended wine", "Vintage", "Price"));
        JsonObject recs = campaign.has("recommendations") && campaign.get("recommendations").isJsonObject() ? campaign.getAsJsonObject("recommendations") : new JsonObject();
        for (JsonObject c : Routes.campaignCustomers(store, campaign)) {
            List<Long> vintages = idList(recs.get(String.valueOf(c.get("id").getAsLong())));
            if (vintages.isEmpty()) vintages.add(0L);
            for (long vid : vintages) {
                JsonObject v = store.get("vintages", vid);
                JsonObject w = v == null ? null : store.get("wines", num(v, "wine_id"));
                double price = Double.NaN;
                for (JsonObject[] row : inventory(store, num(campaign, "inventory_collection_id"))) {
                    if (v != null && row[1].get("id").getAsLong() == vid) price = price(row[0], row[1]);
                }
                rows.add(Arrays.asList(nz(displayName(c)), nz(str(c, "merchant_user_email_address")), nz(str(c, "merchant_user_id")),
                        nz(str(c, "claim_code")), w == null ? "" : nz(str(w, "name")), v == null ? "" : yearText(v),
                        Double.isNaN(price) ? "" : String.format(Locale.US, "%.2f", price)));
            }
        }
        return rows;
    }

    static Object campaignExcel(Store store, JsonObject campaign) {
        if (str(campaign, "staging_finished_at") == null) throw new ApiError(422, "The campaign has not been staged yet");
        return new FileBody(xlsx(campaignRows(store, campaign)), "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
                "campaign-" + campaign.get("id").getAsLong() + ".xlsx");
    }

    /** The campaign's email as HTML: template name, subject and the staged recommendations. */
    static String campaignHtml(Store store, JsonObject campaign) {
        StringBuilder html = new StringBuilder("<html><head><title>").append(esc(str(campaign, "subject_line"))).append("</title></head><body>");
        JsonObject template = store.get("campaign_templates", num(campaign, "template_id"));
        html.append("<p>From: ").append(esc(str(campaign, "from_name"))).append(" &lt;").append(esc(str(campaign, "from_email"))).append("&gt;</p>");
        html.append("<h1>").append(esc(str(campaign, "subject_line"))).append("</h1>");
        html.append("<p>Template: ").append(esc(template == null ? "none" : str(template, "name"))).append("</p><table>");
        for (List<String> row : campaignRows(store, campaign)) {
            html.append("<tr>");
            for (String cell : row) html.append("<td>").append(esc(cell)).append("</td>");
            html.append("</tr>");
        }
        return html.append("</table></body></html>").toString();
    }

    private static String esc(String s) {
        return nz(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ================================================================ lookups, metrics

    /** Re-reads the merchant data from the channel's collections: bottle price and label image of the mapped vintage. */
    static Object refreshLookup(Store store, JsonObject lookup) {
        JsonObject patch = new JsonObject();
        JsonObject vintage = store.get("vintages", num(lookup, "vintage_id"));
        if (vintage != null) {
            for (JsonObject col : store.where("collections", "channel_id", num(lookup, "channel_id"))) {
                for (JsonObject[] row : inventory(store, col.get("id").getAsLong())) {
                    if (row[1] == vintage && !Double.isNaN(price(row[0], row[1]))) {
                        patch.addProperty("bottle_price", String.format(Locale.US, "%.2f", price(row[0], row[1])));
                    }
                }
            }
            JsonElement image = CollectionRoutes.wine(store, store.get("wines", num(vintage, "wine_id"))).get("primary_image");
            if (image != null && image.isJsonObject()) patch.addProperty("image_url", str(image.getAsJsonObject(), "path"));
        }
        patch.addProperty("refreshed_at", Store.now());
        return store.update("lookups", lookup.get("id").getAsLong(), patch);
    }

    /** Counts over the account's channels. */
    static Object metrics(Req r) {
        long accountId = Routes.account(r).get("id").getAsLong();
        Set<Long> users = new LinkedHashSet<>(), venues = new LinkedHashSet<>(), vintages = new LinkedHashSet<>();
        int channels = 0, collections = 0, customers = 0;
        for (JsonObject ch : r.store.where("channels", "account_id", accountId)) {
            channels++;
            venues.addAll(idList(ch.get("venue_ids")));
            customers += r.store.where("customers", "channel_id", ch.get("id").getAsLong()).size();
            for (JsonObject col : r.store.where("collections", "channel_id", ch.get("id").getAsLong())) {
                collections++;
                for (JsonObject[] row : inventory(r.store, col.get("id").getAsLong())) vintages.add(row[1].get("id").getAsLong());
                for (JsonObject p : r.store.where("permissions", "collection_id", col.get("id").getAsLong())) users.add(num(p, "user_id"));
            }
            for (JsonObject p : r.store.where("permissions", "channel_id", ch.get("id").getAsLong())) users.add(num(p, "user_id"));
        }
        for (JsonObject p : r.store.where("permissions", "account_id", accountId)) users.add(num(p, "user_id"));
        JsonObject out = new JsonObject();
        out.addProperty("channels", channels);
        out.addProperty("collections", collections);
        out.addProperty("customers", customers);
        out.addProperty("users", users.size());
        out.addProperty("venues", venues.size());
        out.addProperty("vintages", vintages.size());
        return out;
    }

    // ================================================================ downloads

    static String yearText(JsonObject vintage) {
        long year = num(vintage, "year");
        return year <= 0 ? "NV" : String.valueOf(year);
    }

    /** The collection as rows: group, wine, brand, region, grape, type, vintage, then every size's price/count/bin. */
    private static List<List<String>> collectionRows(Store store, JsonObject collection) {
        String[] keys = {"price_taste", "price_glass", "price_carafe", "price_half_bottle", "price_bottle", "price_magnum", "price_large_format",
                "count_half_bottle", "count_bottle", "count_magnum", "count_large_format", "bin_half_bottle", "bin_bottle", "bin_magnum", "bin_large_format"};
        List<List<String>> rows = new ArrayList<>();
        List<String> header = new ArrayList<>(Arrays.asList("Group", "Wine", "Brand", "Region", "Grape", "Type", "Vintage"));
        header.addAll(Arrays.asList(keys));
        rows.add(header);
        JsonObject version = CollectionRoutes.firstVersion(store, collection.get("id").getAsLong());
        for (JsonObject g : CollectionRoutes.groupsOf(store, version.get("id").getAsLong())) {
            for (JsonObject o : CollectionRoutes.orderingsOf(store, g.get("id").getAsLong())) {
                JsonObject tag = store.get("tags", num(o, "collection_vintage_tag_id"));
                JsonObject v = tag == null ? null : store.get("vintages", num(tag, "vintage_id"));
                JsonObject w = v == null ? null : store.get("wines", num(v, "wine_id"));
                if (w == null) continue;
                List<String> row = new ArrayList<>(Arrays.asList(nz(str(g, "name")), nz(str(w, "name")), nz(str(w, "brand")), nz(str(w, "geography")),
                        nz(str(w, "grape")), nz(str(w, "type")), yearText(v)));
                for (String k : keys) row.add(nz(CollectionRoutes.parameter(tag, k)));
                rows.add(row);
            }
        }
        return rows;
    }

    private static Object downloadCollection(Req r) {
        JsonObject collection = need(r.store, "collections", r.id("id"));
        String type = r.vars.get("type");
        String base = nz(str(collection, "name")).replaceAll("[^A-Za-z0-9]+", "-");
        if (type.equals("csv")) {
            StringBuilder csv = new StringBuilder();
            for (List<String> row : collectionRows(r.store, collection)) {
                for (int i = 0; i < row.size(); i++) {
                    if (i > 0) csv.append(',');
                    String cell = row.get(i);
                    csv.append(cell.contains(",") || cell.contains("\"") || cell.contains("\n") ? "\"" + cell.replace("\"", "\"\"") + "\"" : cell);
                }
                csv.append("\r\n");
            }
            return new FileBody(csv.toString().getBytes(StandardCharsets.UTF_8), "text/csv; charset=utf-8", base + ".csv");
        }
        if (type.equals("excel") || type.equals("xlsx")) {
            return new FileBody(xlsx(collectionRows(r.store, collection)), "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", base + ".xlsx");
        }
        throw new ApiError(404, "Unknown download type " + type);
    }

    private static Object createPdf(Req r) {
        JsonObject collection = need(r.store, "collections", r.id("id"));
        JsonObject pdf = new JsonObject();
        pdf.addProperty("collection_id", collection.get("id").getAsLong());
        pdf.add("format", r.obj());
        r.store.insert("pdfhtmls", pdf);
        JsonObject out = new JsonObject();
        out.addProperty("id", pdf.get("id").getAsLong());
        return out;
    }

    private static Object downloadPdf(Req r) {
        JsonObject collection = need(r.store, "collections", r.id("id"));
        JsonObject pdf = Routes.child(r, "pdfhtmls", "pdf", "collection_id", collection.get("id").getAsLong());
        JsonObject format = pdf.getAsJsonObject("format");
        String title = str(format, "title") == null || str(format, "title").isEmpty() ? str(collection, "name") : str(format, "title");
        List<String> lines = new ArrayList<>();
        if (str(format, "sub_title") != null && !str(format, "sub_title").isEmpty()) lines.add(str(format, "sub_title"));
        String group = null;
        List<List<String>> rows = collectionRows(r.store, collection);
        for (List<String> row : rows.subList(1, rows.size())) {
            if (!row.get(0).equals(group)) {
                group = row.get(0);
                lines.add("");
                lines.add(group.toUpperCase(Locale.ROOT));
            }
            String price = row.get(11).isEmpty() ? row.get(8) : row.get(11);
            lines.add(row.get(6) + "  " + (bool(format, "wine_name_all_caps") ? row.get(1).toUpperCase(Locale.ROOT) : row.get(1))
                    + "  -  " + row.get(3) + (price.isEmpty() ? "" : "   " + price));
        }
        return new FileBody(pdf(title, lines), "application/pdf", nz(str(collection, "name")).replaceAll("[^A-Za-z0-9]+", "-") + ".pdf");
    }

    static Object invoicePdf(Req r) {
        long accountId = Routes.account(r).get("id").getAsLong();
        JsonObject invoice = Routes.child(r, "invoices", "invoice", "account_id", accountId);
        JsonObject account = r.store.get("accounts", accountId);
        List<String> lines = new ArrayList<>();
        lines.add("Invoice " + invoice.get("id").getAsLong());
        lines.add("Billed to: " + nz(str(account, "name")));
        lines.add(nz(str(account, "address_l1")) + " " + nz(str(account, "city")) + " " + nz(str(account, "state")) + " " + nz(str(account, "zip_code")));
        lines.add("Date: " + nz(str(invoice, "invoiced_at")));
        lines.add("Plan: " + nz(str(invoice, "description")));
        lines.add("Total: $" + num(invoice, "total"));
        lines.add("Status: " + nz(str(invoice, "status")));
        return new FileBody(pdf("Invoice", lines), "application/pdf", "invoice-" + invoice.get("id").getAsLong() + ".pdf");
    }

    /** A plain text PDF (Helvetica, US letter, 48 lines a page). */
    static byte[] pdf(String title, List<String> lines) {
        List<String> all = new ArrayList<>();
        all.add(title);
        all.add("");
        all.addAll(lines);
        List<List<String>> pages = new ArrayList<>();
        for (int i = 0; i < all.size(); i += 48) pages.add(all.subList(i, Math.min(all.size(), i + 48)));
        List<String> objects = new ArrayList<>();
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        StringBuilder kids = new StringBuilder();
        for (int p = 0; p < pages.size(); p++) kids.append(4 + 2 * p).append(" 0 R ");
        objects.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pages.size() + " >>");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>");
        for (int p = 0; p < pages.size(); p++) {
            StringBuilder text = new StringBuilder("BT /F1 11 Tf 14 TL 54 738 Td\n");
            for (String line : pages.get(p)) {
                text.append('(').append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)").replaceAll("[^\\x20-\\x7E]", "?")).append(") Tj T*\n");
            }
            text.append("ET");
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 3 0 R >> >> /Contents " + (5 + 2 * p) + " 0 R >>");
            objects.add("<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream");
        }
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.size(); i++) {
            offsets.add(out.length());
            out.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
        }
        int xref = out.length();
        out.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
        for (int o : offsets) out.append(String.format(Locale.US, "%010d 00000 n \n", o));
        out.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return out.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /** A one-sheet XLSX workbook holding the rows as inline strings. */
    static byte[] xlsx(List<List<String>> rows) {
        StringBuilder sheet = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n"
                + "<worksheet xmlns=\"http://schemas.openxmlformats.org/spreadsheetml/2006/main\"><sheetData>");
        for (int r = 0; r < rows.size(); r++) {
            sheet.append("<row r=\"").append(r + 1).append("\">");
            for (int c = 0; c < rows.get(r).size(); c++) {
                sheet.append("<c r=\"").append(column(c)).append(r + 1).append("\" t=\"inlineStr\"><is><t>")
                        .append(esc(rows.get(r).get(c))).append("</t></is></c>");
            }
            sheet.append("</row>");
        }
        sheet.append("</sheetData></worksheet>");
        Map<String, String> entries = new LinkedHashMap<>();
        entries.put("[Content_Types].xml", "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n"
                + "<Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\">"
                + "<Default Extension=\"rels\" ContentType=\"application/vnd.openxmlformats-package.relationships+xml\"/>"
                + "<Default Extension=\"xml\" ContentType=\"application/xml\"/>"
                + "<Override PartName=\"/xl/workbook.xml\" ContentType=\"application/vnd.openxmlformats-officedocument.spreadsheetml.sheet.main+xml\"/>"
                + "<Override PartName=\"/xl/worksheets/sheet1.xml\" ContentType=\"application/vnd.openxmlformats-officedocument.spreadsheetml.worksheet+xml\"/>"
                + "</Types>");
        entries.put("_rels/.rels", "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n"
                + "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">"
                + "<Relationship Id=\"rId1\" Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument\" Target=\"xl/workbook.xml\"/>"
                + "</Relationships>");
        entries.put("xl/workbook.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n"
                + "<workbook xmlns=\"http://schemas.openxmlformats.org/spreadsheetml/2006/main\" xmlns:r=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships\">"
                + "<sheets><sheet name=\"Sheet1\" sheetId=\"1\" r:id=\"rId1\"/></sheets></workbook>");
        entries.put("xl/_rels/workbook.xml.rels", "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n"
                + "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">"
                + "<Relationship Id=\"rId1\" Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/worksheet\" Target=\"worksheets/sheet1.xml\"/>"
                + "</Relationships>");
        entries.put("xl/worksheets/sheet1.xml", sheet.toString());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, String> e : entries.entrySet()) {
                zip.putNextEntry(new ZipEntry(e.getKey()));
                zip.write(e.getValue().getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    private static String column(int index) {
        StringBuilder s = new StringBuilder();
        for (int i = index + 1; i > 0; i = (i - 1) / 26) s.insert(0, (char) ('A' + (i - 1) % 26));
        return s.toString();
    }
}
