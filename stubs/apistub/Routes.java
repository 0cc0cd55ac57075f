/*
 * Stand-in for the back-end server's endpoints (api/APIService.java): the route table of the API
 * stand-in and the handlers for sessions, users, accounts, channels, venues, permissions, media,
 * config, customers, parties, campaigns, conditions and lookups. Collections, wines and imports are
 * in CollectionRoutes; computed answers (recommendations, search, downloads, metrics) in Computed.
 */
package apistub;

import apistub.ApiServer.ApiError;
import apistub.ApiServer.FileBody;
import apistub.ApiServer.Multipart;
import apistub.ApiServer.Req;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;
import java.util.function.Function;

import static apistub.Store.bool;
import static apistub.Store.num;
import static apistub.Store.str;

final class Routes {

    private Routes() {
    }

    static void register(ApiServer s) {
        // sessions, users, config
        s.openRoute("POST", "sessions", Routes::postSession);
        s.openRoute("GET", "resetpassword", Routes::resetPassword);
        s.openRoute("GET", "config", Routes::config);
        s.route("GET", "users/{id}", r -> user(r.store, need(r.store, "users", r.id("id"))));
        s.route("PUT", "users/{id}", Routes::putUser);
        s.route("GET", "users/{id}/accountpermissions", Routes::userAccountPermissions);

        // accounts
        s.route("GET", "accounts", Routes::getAccounts);
        s.route("PUT", "accounts/{id}", r -> update(r, "accounts", r.id("id"), r.obj()));
        s.route("GET", "accounts/{id}/subscriptions", r -> list(r, r.store.where("subscriptions", "account_id", account(r).get("id").getAsLong()), d -> d));
        s.route("GET", "accounts/{id}/invoices", r -> list(r, r.store.where("invoices", "account_id", account(r).get("id").getAsLong()), d -> d));
        s.route("GET", "accounts/{id}/invoices/{invoice}/pdf", Computed::invoicePdf);
        s.route("GET", "accounts/{id}/metrics", Computed::metrics);

        // permissions at the three levels
        for (String level : new String[]{"accounts", "channels", "collections"}) {
            s.route("GET", level + "/{id}/my_permissions", r -> myPermission(r.store, r.userId, level, r.id("id")));
            s.route("GET", level + "/{id}/permissions", r -> list(r, permissionsAt(r.store, level, r.id("id")), d -> permission(r.store, d)));
            s.route("POST", level + "/{id}/permissions", r -> postPermission(r, level));
            s.route("PUT", level + "/{id}/permissions/{permission}", r -> putPermission(r, level));
            s.route("DELETE", level + "/{id}/permissions/{permission}", r -> deletePermission(r, level));
        }

        // channels and venues
        s.route("GET", "channels", Routes::getChannels);
        s.route("GET", "channels/{id}", r -> channel(r.store, need(r.store, "channels", r.id("id"))));
        s.route("PUT", "channels/{id}", Routes::putChannel);
        s.route("POST", "channels/{id}/venues", Routes::addVenueToChannel);
        s.route("DELETE", "channels/{id}/venues/{venue}", Routes::removeVenue);
        s.route("POST", "venues", Routes::postVenue);

        // media
        s.route("POST", "media", Routes::postMedia);
        s.route("PUT", "media/{id}", Routes::putMedia);

        // customers
        s.route("GET", "channels/{id}/customers", Routes::getCustomers);
        s.route("POST", "channels/{id}/customers", Routes::postCustomer);
        s.route("PUT", "channels/{id}/customers/{customer}", r -> customer(update(r, "customers", customerOf(r).get("id").getAsLong(), r.obj())));
        s.route("GET", "channels/{id}/customers/{customer}/tags", r -> list(r, customerTags(r.store, customerOf(r).get("id").getAsLong()), d -> CollectionRoutes.tag(r.store, d)));
        s.route("POST", "channels/{id}/customers/{customer}/tags", Routes::postRating);
        s.route("PUT", "channels/{id}/customers/{customer}/tags/{tag}", Routes::putRating);
        s.route("GET", "channels/{id}/customers/{customer}/parameters", r -> list(r, r.store.where("customer_parameters", "customer_id", customerOf(r).get("id").getAsLong()), d -> d));
        s.route("POST", "channels/{id}/customers/{customer}/parameters", Routes::postCustomerParameter);
        s.route("PUT", "channels/{id}/customers/{customer}/parameters/{parameter}", Routes::putCustomerParameter);
        s.route("DELETE", "channels/{id}/customers/{customer}/parameters/{parameter}", r -> delete(r, "customer_parameters", customerParameterOf(r)));
        s.route("GET", "channels/{id}/customers/{customer}/profile", r -> Computed.profile(r.store, customerOf(r)));
        s.route("POST", "channels/{id}/customers/{customer}/sendcodes", Routes::sendCodes);
        s.route("GET", "channels/{id}/customerparameterkeys", r -> list(r, r.store.where("customer_parameter_keys", "channel_id", channelOf(r).get("id").getAsLong()), d -> d));
        s.route("POST", "channels/{id}/customerparameterkeys", Routes::postParameterKey);
        s.route("PUT", "channels/{id}/customerparameterkeys/{key}", r -> update(r, "customer_parameter_keys", parameterKeyOf(r).get("id").getAsLong(), r.obj()));
        s.route("DELETE", "channels/{id}/customerparameterkeys/{key}", Routes::deleteParameterKey);
        s.route("GET", "channels/{id}/customerparameterkeys/{key}/count", Routes::parameterKeyCount);

        // parties
        s.route("GET", "channels/{id}/parties", r -> list(r, r.store.where("parties", "channel_id", channelOf(r).get("id").getAsLong()), d -> party(r.store, d)));
        s.route("GET", "channels/{id}/parties/{party}", r -> party(r.store, partyOf(r)));
        s.route("POST", "channels/{id}/parties", Routes::postParty);
        s.route("PUT", "channels/{id}/parties/{party}", Routes::putParty);

        // campaigns and conditions
        s.route("GET", "channels/{id}/campaigns", r -> list(r, r.store.where("campaigns", "channel_id", channelOf(r).get("id").getAsLong()), d -> campaign(r.store, d)));
        s.route("GET", "channels/{id}/campaigns/{campaign}", r -> campaign(r.store, campaignOf(r)));
        s.route("POST", "channels/{id}/campaigns", Routes::postCampaign);
        s.route("PUT", "channels/{id}/campaigns/{campaign}", Routes::putCampaign);
        s.route("GET", "channels/{id}/campaigns/{campaign}/list_options", r -> list(r, r.store.where("email_marketing_lists", "channel_id", campaignOf(r).get("channel_id").getAsLong()), d -> d));
        s.route("GET", "channels/{id}/campaigns/{campaign}/customers", r -> list(r, campaignCustomers(r.store, campaignOf(r)), Routes::customer));
        s.route("POST", "channels/{id}/campaigns/{campaign}/customers", Routes::postCampaignCustomers);
        s.route("DELETE", "channels/{id}/campaigns/{campaign}/customers/delete-all", Routes::deleteCampaignCustomers);
        s.route("POST", "channels/{id}/campaigns/{campaign}/stage", r -> campaign(r.store, Computed.stageCampaign(r.store, campaignOf(r))));
        s.route("POST", "channels/{id}/campaigns/{campaign}/sendtestemails", Routes::sendTestEmails);
        s.route("GET", "channels/{id}/campaigns/{campaign}/excel", r -> Computed.campaignExcel(r.store, campaignOf(r)));
        s.route("GET", "channels/{id}/campaigntemplates", r -> list(r, r.store.all("campaign_templates"), d -> d));
        s.route("POST", "conditions", r -> condition(r.store, r.store.insert("conditions", r.obj()), true));
        s.route("PUT", "conditions/{id}", r -> condition(r.store, update(r, "conditions", r.id("id"), r.obj()), true));
        s.route("GET", "conditions/{id}/availableoperands", Routes::availableOperands);

        // merchant lookups (product mapping)
        s.route("GET", "channels/{id}/lookups", Routes::getLookups);
        s.route("PUT", "channels/{id}/lookups/{lookup}", r -> update(r, "lookups", lookupOf(r).get("id").getAsLong(), r.obj()));
        s.route("GET", "channels/{id}/lookups/{lookup}/refreshmerchantdata", r -> Computed.refreshLookup(r.store, lookupOf(r)));

        // foods and styles
        s.route("GET", "foods", r -> list(r, search(r.q("search"), r.store.all("foods"), "name", "description", "keywords"), d -> d));
        s.route("GET", "styles/{id}", r -> Computed.style(r.store, need(r.store, "styles", r.id("id"))));

        CollectionRoutes.register(s);
        Computed.register(s);
    }

    // ================================================================ shared helpers

    static JsonObject need(Store store, String kind, long id) {
        JsonObject doc = store.get(kind, id);
        if (doc == null) throw new ApiError(404, "No " + singular(kind) + " with id " + id);
        return doc;
    }

    static String singular(String kind) {
        return kind.endsWith("s") ? kind.substring(0, kind.length() - 1).replace('_', ' ') : kind;
    }

    /** The document of kind with the path variable var, checked to belong to parent (field = parent id). */
    static JsonObject child(Req r, String kind, String var, String field, long parentId) {
        JsonObject doc = need(r.store, kind, r.id(var));
        if (num(doc, field) != parentId) throw new ApiError(404, "No " + singular(kind) + " with id " + r.id(var) + " here");
        return doc;
    }

    static JsonObject update(Req r, String kind, long id, JsonObject patch) {
        need(r.store, kind, id);
        return r.store.update(kind, id, patch);
    }

    static JsonObject delete(Req r, String kind, JsonObject doc) {
        r.store.delete(kind, doc.get("id").getAsLong());
        return ok();
    }

    static JsonObject ok() {
        JsonObject ok = new JsonObject();
        ok.addProperty("success", true);
        return ok;
    }

    /** Applies offset and limit (when sent) and shapes every document. */
    static JsonArray list(Req r, List<JsonObject> docs, Function<JsonObject, JsonElement> shape) {
        Integer offset = r.qInt("offset");
        Integer limit = r.qInt("limit");
        int from = Math.min(Math.max(offset == null ? 0 : offset, 0), docs.size());
        int to = limit == null || limit < 0 ? docs.size() : (int) Math.min((long) from + limit, docs.size());
        JsonArray out = new JsonArray();
        for (JsonObject doc : docs.subList(from, to)) out.add(shape.apply(doc));
        return out;
    }

    /** Keeps the documents whose fields together contain every word of the query (case-insensitive). */
    static List<JsonObject> search(String query, List<JsonObject> docs, String... fields) {
        if (query == null || query.trim().isEmpty()) return docs;
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject doc : docs) {
            StringBuilder text = new StringBuilder();
            for (String f : fields) {
                String v = str(doc, f);
                if (v != null) text.append(' ').append(v.toLowerCase(Locale.ROOT));
            }
            if (containsWords(text.toString(), query)) found.add(doc);
        }
        return found;
    }

    static boolean containsWords(String text, String query) {
        for (String word : query.toLowerCase(Locale.ROOT).trim().split("\\s+")) {
            if (!text.contains(word)) return false;
        }
        return true;
    }

    static JsonArray idArray(List<Long> ids) {
        JsonArray a = new JsonArray();
        for (Long id : ids) a.add(id);
        return a;
    }

    static List<Long> idList(JsonElement e) {
        List<Long> ids = new ArrayList<>();
        if (e != null && e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                if (x.isJsonPrimitive()) ids.add(x.getAsLong());
                else if (x.isJsonObject() && x.getAsJsonObject().has("id")) ids.add(x.getAsJsonObject().get("id").getAsLong());
            }
        }
        return ids;
    }

    static JsonObject copy(JsonObject doc) {
        return doc.deepCopy();
    }

    /** Media document (id, user_id, path, position, ...) or JSON null. */
    static JsonElement media(Store store, long mediaId) {
        JsonObject m = mediaId <= 0 ? null : store.get("media", mediaId);
        return m == null ? JsonNull.INSTANCE : m;
    }

    static JsonObject channelOf(Req r) {
        return need(r.store, "channels", r.id("id"));
    }

    static JsonObject account(Req r) {
        return need(r.store, "accounts", r.id("id"));
    }

    // ================================================================ sessions and users

    private static Object postSession(Req r) {
        JsonObject body = r.obj();
        Store store = r.store;
        if (body.has("token_refresh")) {
            String refresh = str(body, "token_refresh");
            Long owner = refresh == null ? null : store.refreshTokens.get(refresh);
            if (owner == null || owner != num(body, "user_id")) {
                throw new ApiError(401, "The session can no longer be refreshed; please log in again");
            }
            store.refreshTokens.remove(refresh);
            return store.newSession(owner);
        }
        String email = str(body, "email");
        String password = str(body, "password");
        JsonObject user = userByEmail(store, email);
        if (user == null || password == null || !password.equals(str(user, "password"))) {
            throw new ApiError(401, "The email or password is incorrect");
        }
        return store.newSession(user.get("id").getAsLong());
    }

    private static Object resetPassword(Req r) {
        String email = r.q("email");
        JsonObject user = userByEmail(r.store, email);
        if (user == null) throw new ApiError(404, "There is no account with the email " + email);
        JsonObject reset = new JsonObject();
        reset.addProperty("user_id", user.get("id").getAsLong());
        reset.addProperty("email", str(user, "email"));
        r.store.insert("password_resets", reset);
        JsonObject answer = new JsonObject();
        answer.addProperty("message", "A password reset link was sent to " + str(user, "email"));
        return answer;
    }

    static JsonObject userByEmail(Store store, String email) {
        if (email == null) return null;
        for (JsonObject u : store.all("users")) {
            if (email.trim().equalsIgnoreCase(str(u, "email"))) return u;
        }
        return null;
    }

    /** The user as the app's User model reads it: no password, avatar as {id, path}. */
    static JsonObject user(Store store, JsonObject doc) {
        JsonObject out = copy(doc);
        out.remove("password");
        return out;
    }

    private static Object putUser(Req r) {
        long id = r.id("id");
        need(r.store, "users", id);
        if (id != r.userId && !isAdmin(r.store, r.userId)) throw new ApiError(403, "You can only change your own user");
        JsonObject body = r.obj();
        JsonObject patch = new JsonObject();
        for (String f : new String[]{"display_name", "first_name", "last_name", "country", "birth_year", "gender", "email", "zip_code", "subscribed"}) {
            if (body.has(f) && !body.get(f).isJsonNull()) patch.add(f, body.get(f));
        }
        if (body.has("password") && !body.get("password").isJsonNull() && !str(body, "password").isEmpty()) {
            patch.addProperty("password", str(body, "password"));
        }
        if (body.has("avatar") && body.get("avatar").isJsonObject()) {
            JsonObject avatar = body.getAsJsonObject("avatar");
            JsonElement m = media(r.store, num(avatar, "id"));
            if (m.isJsonObject()) {
                JsonObject a = new JsonObject();
                a.addProperty("id", m.getAsJsonObject().get("id").getAsLong());
                a.addProperty("path", str(m.getAsJsonObject(), "path"));
                patch.add("avatar", a);
            }
        }
        if (patch.has("email")) {
            JsonObject other = userByEmail(r.store, str(patch, "email"));
            if (other != null && other.get("id").getAsLong() != id) throw new ApiError(422, "That email is already in use");
        }
        return user(r.store, r.store.update("users", id, patch));
    }

    /** The stored config; should_update.display is set when the app's version is below minimum_version. */
    private static Object config(Req r) {
        JsonObject out = copy(r.store.config);
        long version = r.qLong("version", -1);
        long minimum = num(out, "minimum_version");
        if (version >= 0 && minimum > version && out.has("should_update") && out.get("should_update").isJsonObject()) {
            JsonObject update = out.getAsJsonObject("should_update");
            update.addProperty("display", true);
            update.addProperty("version", minimum);
        }
        return out;
    }

    static boolean isAdmin(Store store, long userId) {
        return bool(store.get("users", userId), "is_admin");
    }

    // ================================================================ accounts and permissions

    private static Object getAccounts(Req r) {
        List<JsonObject> accounts = new ArrayList<>();
        for (JsonObject a : r.store.all("accounts")) {
            long id = a.get("id").getAsLong();
            if (isAdmin(r.store, r.userId) || hasAnyPermissionInAccount(r.store, r.userId, id)) {
                accounts.add(a);
            }
        }
        return list(r, search(r.q("search"), accounts, "name"), d -> d);
    }

    private static boolean hasAnyPermissionInAccount(Store store, long userId, long accountId) {
        for (JsonObject p : store.where("permissions", "user_id", userId)) {
            if (accountOfPermission(store, p) == accountId) return true;
        }
        return false;
    }

    private static long accountOfPermission(Store store, JsonObject p) {
        if (num(p, "collection_id") > 0) {
            JsonObject col = store.get("collections", num(p, "collection_id"));
            JsonObject ch = col == null ? null : store.get("channels", num(col, "channel_id"));
            return num(ch, "account_id");
        }
        if (num(p, "channel_id") > 0) return num(store.get("channels", num(p, "channel_id")), "account_id");
        return num(p, "account_id");
    }

    private static Object userAccountPermissions(Req r) {
        long userId = need(r.store, "users", r.id("id")).get("id").getAsLong();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject p : r.store.where("permissions", "user_id", userId)) {
            if (num(p, "channel_id") == 0 && num(p, "collection_id") == 0) found.add(p);
        }
        return list(r, found, d -> permission(r.store, d));
    }

    /** Permissions stored exactly at that level (an account's own, a channel's own, a collection's own). */
    static List<JsonObject> permissionsAt(Store store, String level, long id) {
        need(store, level, id);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject p : store.all("permissions")) {
            boolean at;
            if (level.equals("collections")) at = num(p, "collection_id") == id;
            else if (level.equals("channels")) at = num(p, "channel_id") == id && num(p, "collection_id") == 0;
            else at = num(p, "account_id") == id && num(p, "channel_id") == 0 && num(p, "collection_id") == 0;
            if (at) found.add(p);
        }
        return found;
    }

    /** A permission with the user's email, name and avatar, as the Permission model reads it. */
    static JsonObject permission(Store store, JsonObject doc) {
        JsonObject out = copy(doc);
        JsonObject user = store.get("users", num(doc, "user_id"));
        if (user != null) {
            out.addProperty("email", str(user, "email"));
            String name = str(user, "display_name");
            if (name == null || name.isEmpty()) name = (nz(str(user, "first_name")) + " " + nz(str(user, "last_name"))).trim();
            out.addProperty("name", name);
            JsonObject avatar = user.has("avatar") && user.get("avatar").isJsonObject() ? user.getAsJsonObject("avatar") : null;
            out.addProperty("avatar_url", avatar == null ? null : str(avatar, "path"));
        }
        return out;
    }

    static String nz(String s) {
        return s == null ? "" : s;
    }

    /**
     * What the user may do at that level: the roles granted there or at any level above it (the
     * collection's channel, the channel's account), nested so admin implies editor implies viewer.
     */
    static JsonObject myPermission(Store store, long userId, String level, long id) {
        JsonObject target = need(store, level, id);
        long collectionId = level.equals("collections") ? id : 0;
        long channelId = level.equals("channels") ? id : level.equals("collections") ? num(target, "channel_id") : 0;
        long accountId = level.equals("accounts") ? id : num(store.get("channels", channelId), "account_id");
        boolean admin = isAdmin(store, userId), editor = admin, viewer = admin;
        for (JsonObject p : store.where("permissions", "user_id", userId)) {
            boolean applies = num(p, "collection_id") > 0 ? collectionId > 0 && num(p, "collection_id") == collectionId
                    : num(p, "channel_id") > 0 ? channelId > 0 && num(p, "channel_id") == channelId
                    : accountId > 0 && num(p, "account_id") == accountId;
            if (applies) {
                admin |= bool(p, "is_admin");
                editor |= bool(p, "is_admin") || bool(p, "is_editor");
                viewer |= bool(p, "is_admin") || bool(p, "is_editor") || bool(p, "is_viewer");
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("user_id", userId);
        out.addProperty("account_id", accountId);
        out.addProperty("channel_id", channelId);
        out.addProperty("collection_id", collectionId);
        out.addProperty("is_admin", admin);
        out.addProperty("is_editor", editor);
        out.addProperty("is_viewer", viewer);
        return out;
    }

    private static Object postPermission(Req r, String level) {
        long id = need(r.store, level, r.id("id")).get("id").getAsLong();
        JsonObject body = r.obj();
        String email = str(body, "email");
        if (email == null || email.trim().isEmpty()) throw new ApiError(422, "An email is required");
        JsonObject user = userByEmail(r.store, email);
        boolean invited = false;
        if (user == null) {
            // Someone without a login yet: the invitation creates the user, with no password.
            user = new JsonObject();
            user.addProperty("email", email.trim());
            user.addProperty("display_name", email.trim());
            user.addProperty("invited", true);
            r.store.insert("users", user);
            invited = true;
        }
        long userId = user.get("id").getAsLong();
        for (JsonObject p : permissionsAt(r.store, level, id)) {
            if (num(p, "user_id") == userId) throw new ApiError(422, email + " already has a permission here");
        }
        JsonObject p = new JsonObject();
        p.addProperty("user_id", userId);
        p.addProperty("account_id", level.equals("accounts") ? id : 0);
        p.addProperty("channel_id", level.equals("channels") ? id : 0);
        p.addProperty("collection_id", level.equals("collections") ? id : 0);
        p.addProperty("is_admin", bool(body, "is_admin"));
        p.addProperty("is_editor", bool(body, "is_editor"));
        p.addProperty("is_viewer", bool(body, "is_viewer"));
        p.addProperty("send_invite_notification", invited);
        return permission(r.store, r.store.insert("permissions", p));
    }

    private static JsonObject permissionOf(Req r, String level) {
        long id = need(r.store, level, r.id("id")).get("id").getAsLong();
        long pid = r.id("permission");
        for (JsonObject p : permissionsAt(r.store, level, id)) {
            if (p.get("id").getAsLong() == pid) return p;
        }
        throw new ApiError(404, "No permission with id " + pid + " here");
    }

    private static Object putPermission(Req r, String level) {
        JsonObject p = permissionOf(r, level);
        JsonObject body = r.obj();
        JsonObject patch = new JsonObject();
        for (String f : new String[]{"is_admin", "is_editor", "is_viewer"}) {
            if (body.has(f)) patch.addProperty(f, bool(body, f));
        }
        return permission(r.store, r.store.update("permissions", p.get("id").getAsLong(), patch));
    }

    private static Object deletePermission(Req r, String level) {
        return delete(r, "permissions", permissionOf(r, level));
    }

    // ================================================================ channels and venues

    private static Object getChannels(Req r) {
        long editableBy = r.qLong("filter_to_editable_by_user_id", 0);
        List<JsonObject> channels = new ArrayList<>();
        for (JsonObject ch : r.store.all("channels")) {
            if (editableBy > 0) {
                JsonObject perm = myPermission(r.store, editableBy, "channels", ch.get("id").getAsLong());
                boolean viaCollection = false;
                for (JsonObject col : r.store.where("collections", "channel_id", ch.get("id").getAsLong())) {
                    if (bool(myPermission(r.store, editableBy, "collections", col.get("id").getAsLong()), "is_editor")) viaCollection = true;
                }
                if (!bool(perm, "is_editor") && !viaCollection) continue;
            }
            channels.add(ch);
        }
        return list(r, search(r.q("search"), channels, "name"), d -> channel(r.store, d));
    }

    /** A channel with its account, venues, collections, traits and images nested. */
    static JsonObject channel(Store store, JsonObject doc) {
        JsonObject out = copy(doc);
        long id = doc.get("id").getAsLong();
        out.remove("venue_ids");
        out.remove("trait_ids");
        out.remove("available_collection_trait_ids");
        JsonObject account = store.get("accounts", num(doc, "account_id"));
        out.add("account", account == null ? JsonNull.INSTANCE : account);
        JsonArray venues = new JsonArray();
        for (long v : idList(doc.get("venue_ids"))) {
            JsonObject venue = store.get("venues", v);
            if (venue != null) venues.add(venue);
        }
        out.add("venues", venues);
        out.add("traits", traits(store, doc.get("trait_ids")));
        out.add("available_collection_traits", traits(store, doc.get("available_collection_trait_ids")));
        JsonArray collections = new JsonArray();
        for (JsonObject col : store.where("collections", "channel_id", id)) {
            collections.add(CollectionRoutes.collection(store, col));
        }
        out.add("collections", collections);
        JsonElement primary = media(store, num(doc, "primary_image_id"));
        out.add("primary_image", primary);
        JsonArray images = new JsonArray();
        if (primary.isJsonObject()) images.add(primary);
        out.add("images", images);
        return out;
    }

    static JsonArray traits(Store store, JsonElement ids) {
        JsonArray out = new JsonArray();
        for (long t : idList(ids)) {
            JsonObject trait = store.get("traits", t);
            if (trait != null) out.add(trait);
        }
        return out;
    }

    private static Object putChannel(Req r) {
        JsonObject ch = channelOf(r);
        JsonObject body = r.obj();
        body.remove("venues");
        body.remove("collections");
        body.remove("account");
        r.store.update("channels", ch.get("id").getAsLong(), body);
        return channel(r.store, ch);
    }

    private static Object postVenue(Req r) {
        JsonObject body = r.obj();
        if (str(body, "name") == null || str(body, "name").trim().isEmpty()) throw new ApiError(422, "A venue needs a name");
        if (!body.has("display_name")) body.addProperty("display_name", str(body, "name"));
        return r.store.insert("venues", body);
    }

    private static Object addVenueToChannel(Req r) {
        JsonObject ch = channelOf(r);
        JsonObject venue = need(r.store, "venues", num(r.obj(), "venue_id"));
        List<Long> ids = idList(ch.get("venue_ids"));
        long max = num(ch, "max_number_of_venues");
        if (max > 0 && ids.size() >= max && !ids.contains(venue.get("id").getAsLong())) {
            throw new ApiError(422, "This channel already has its maximum of " + max + " venues");
        }
        if (!ids.contains(venue.get("id").getAsLong())) ids.add(venue.get("id").getAsLong());
        JsonObject patch = new JsonObject();
        patch.add("venue_ids", idArray(ids));
        r.store.update("channels", ch.get("id").getAsLong(), patch);
        return venue;
    }

    private static Object removeVenue(Req r) {
        JsonObject ch = channelOf(r);
        List<Long> ids = idList(ch.get("venue_ids"));
        if (!ids.remove(Long.valueOf(r.id("venue")))) throw new ApiError(404, "The channel has no venue " + r.id("venue"));
        JsonObject patch = new JsonObject();
        patch.add("venue_ids", idArray(ids));
        r.store.update("channels", ch.get("id").getAsLong(), patch);
        return ok();
    }

    // ================================================================ media

    private static Object postMedia(Req r) {
        List<Multipart.Part> parts = Multipart.parse(r.contentType, r.body);
        Multipart.Part file = null;
        String position = null;
        for (Multipart.Part p : parts) {
            if (p.fileName != null || "file".equals(p.name)) file = p;
            else if ("position".equals(p.name)) position = new String(p.data, StandardCharsets.UTF_8).trim();
        }
        if (file == null) throw new ApiError(422, "No file was uploaded");
        return r.store.addFile(r.userId, file.fileName, file.contentType, file.data, position);
    }

    private static Object putMedia(Req r) {
        JsonObject m = need(r.store, "media", r.id("id"));
        JsonObject body = r.obj();
        r.store.update("media", m.get("id").getAsLong(), body);
        CollectionRoutes.linkMedia(r.store, m);
        return m;
    }

    /** Serves /files/media/{id}/{name}, the uploaded bytes, and /files/campaigns/{id}, a campaign's email. */
    static Object serveFile(Store store, String path) {
        String[] parts = path.split("/");
        if (parts.length >= 2 && parts[0].equals("media")) {
            try {
                long id = Long.parseLong(parts[1]);
                JsonObject m = store.get("media", id);
                byte[] bytes = store.files.get(id);
                if (m != null && bytes != null) {
                    String type = str(m, "content_type");
                    return new FileBody(bytes, type == null ? "application/octet-stream" : type, null);
                }
            } catch (NumberFormatException e) {
                // falls through to 404
            }
        }
        if (parts.length == 2 && parts[0].equals("campaigns")) {
            try {
                JsonObject c = store.get("campaigns", Long.parseLong(parts[1]));
                if (c != null) return new FileBody(Computed.campaignHtml(store, c).getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8", null);
            } catch (NumberFormatException e) {
                // falls through to 404
            }
        }
        throw new ApiError(404, "No file " + path);
    }

    // ================================================================ customers

    static JsonObject customerOf(Req r) {
        return child(r, "customers", "customer", "channel_id", channelOf(r).get("id").getAsLong());
    }

    static JsonObject customer(JsonObject doc) {
        JsonObject out = copy(doc);
        out.remove("channel_id");
        return out;
    }

    private static Object getCustomers(Req r) {
        long channelId = channelOf(r).get("id").getAsLong();
        List<JsonObject> customers = r.store.where("customers", "channel_id", channelId);
        List<Long> ids = r.ids("customer_ids");
        if (!ids.isEmpty()) {
            List<JsonObject> picked = new ArrayList<>();
            for (JsonObject c : customers) if (ids.contains(c.get("id").getAsLong())) picked.add(c);
            customers = picked;
        }
        customers = search(r.q("search"), customers, "merchant_user_display_name", "merchant_user_name", "merchant_user_email_address", "merchant_user_id", "claim_code");
        return list(r, customers, Routes::customer);
    }

    private static Object postCustomer(Req r) {
        JsonObject body = r.obj();
        body.addProperty("channel_id", channelOf(r).get("id").getAsLong());
        if (!body.has("role")) body.addProperty("role", "guest");
        body.addProperty("has_profile", false);
        body.addProperty("claim_code", claimCode(r.store));
        return customer(r.store.insert("customers", body));
    }

    private static String claimCode(Store store) {
        Random random = new Random(store.nextIds.getOrDefault("customers", 1L) * 7919L + store.all("customers").size());
        String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 6; i++) code.append(letters.charAt(random.nextInt(letters.length())));
        return code.toString();
    }

    /** Every tag naming the customer (ratings and purchases), newest first. */
    static List<JsonObject> customerTags(Store store, long customerId) {
        List<JsonObject> tags = store.where("tags", "customer_id", customerId);
        tags.sort((a, b) -> nz(str(b, "created_at")).compareTo(nz(str(a, "created_at"))));
        return tags;
    }

    private static Object postRating(Req r) {
        JsonObject c = customerOf(r);
        JsonObject tag = ratingFields(r.store, r.obj());
        tag.addProperty("customer_id", c.get("id").getAsLong());
        tag.addProperty("user_id", r.userId);
        if (str(tag, "type") == null) tag.addProperty("type", "rating");
        // One rating per customer and vintage: rating it again replaces the value.
        for (JsonObject old : r.store.where("tags", "customer_id", c.get("id").getAsLong())) {
            if ("rating".equals(str(old, "type")) && "rating".equals(str(tag, "type")) && num(old, "vintage_id") == num(tag, "vintage_id") && num(tag, "vintage_id") > 0) {
                return CollectionRoutes.tag(r.store, r.store.update("tags", old.get("id").getAsLong(), tag));
            }
        }
        JsonObject saved = r.store.insert("tags", tag);
        markHasProfile(r.store, c);
        return CollectionRoutes.tag(r.store, saved);
    }

    private static Object putRating(Req r) {
        JsonObject c = customerOf(r);
        JsonObject tag = child(r, "tags", "tag", "customer_id", c.get("id").getAsLong());
        JsonObject patch = ratingFields(r.store, r.obj());
        return CollectionRoutes.tag(r.store, r.store.update("tags", tag.get("id").getAsLong(), patch));
    }

    /** The fields of a posted Tag body worth keeping, with the vintage found from wine + year when missing. */
    private static JsonObject ratingFields(Store store, JsonObject body) {
        JsonObject tag = new JsonObject();
        for (String f : new String[]{"type", "value", "comment", "location", "vintage_id", "wine_id", "year", "collection_id", "tagged_in_collection_id", "tagged_in_collection_version_id", "sharing"}) {
            if (body.has(f) && !body.get(f).isJsonNull()) tag.add(f, body.get(f));
        }
        if (num(tag, "vintage_id") <= 0 && num(tag, "wine_id") > 0) {
            JsonObject v = CollectionRoutes.vintageOfYear(store, num(tag, "wine_id"), (int) num(tag, "year"));
            if (v != null) tag.addProperty("vintage_id", v.get("id").getAsLong());
        }
        if (num(tag, "wine_id") <= 0 && num(tag, "vintage_id") > 0) {
            tag.addProperty("wine_id", num(store.get("vintages", num(tag, "vintage_id")), "wine_id"));
        }
        return tag;
    }

    private static void markHasProfile(Store store, JsonObject customer) {
        if (!bool(customer, "has_profile")) {
            JsonObject patch = new JsonObject();
            patch.addProperty("has_profile", true);
            store.update("customers", customer.get("id").getAsLong(), patch);
        }
    }

    private static JsonObject customerParameterOf(Req r) {
        return child(r, "customer_parameters", "parameter", "customer_id", customerOf(r).get("id").getAsLong());
    }

    private static Object postCustomerParameter(Req r) {
        JsonObject c = customerOf(r);
        JsonObject body = r.obj();
        JsonObject key = keyFor(r, body);
        JsonObject p = new JsonObject();
        p.addProperty("customer_id", c.get("id").getAsLong());
        p.addProperty("key_id", key.get("id").getAsLong());
        p.addProperty("key_name", str(key, "name"));
        p.addProperty("value", str(body, "value"));
        return r.store.insert("customer_parameters", p);
    }

    private static Object putCustomerParameter(Req r) {
        JsonObject p = customerParameterOf(r);
        JsonObject body = r.obj();
        JsonObject patch = new JsonObject();
        if (body.has("key_id") || body.has("key_name")) {
            JsonObject key = keyFor(r, body);
            patch.addProperty("key_id", key.get("id").getAsLong());
            patch.addProperty("key_name", str(key, "name"));
        }
        if (body.has("value")) patch.addProperty("value", str(body, "value"));
        return r.store.update("customer_parameters", p.get("id").getAsLong(), patch);
    }

    /** The channel's parameter key named by key_id, or by key_name (created when new). */
    private static JsonObject keyFor(Req r, JsonObject body) {
        long channelId = channelOf(r).get("id").getAsLong();
        if (num(body, "key_id") > 0) {
            JsonObject key = r.store.get("customer_parameter_keys", num(body, "key_id"));
            if (key != null && num(key, "channel_id") == channelId) return key;
        }
        String name = str(body, "key_name");
        if (name == null || name.trim().isEmpty()) throw new ApiError(422, "A parameter needs a key");
        for (JsonObject key : r.store.where("customer_parameter_keys", "channel_id", channelId)) {
            if (name.trim().equalsIgnoreCase(str(key, "name"))) return key;
        }
        JsonObject key = new JsonObject();
        key.addProperty("channel_id", channelId);
        key.addProperty("name", name.trim());
        key.addProperty("description", "");
        return r.store.insert("customer_parameter_keys", key);
    }

    private static Object sendCodes(Req r) {
        JsonObject c = customerOf(r);
        JsonObject body = r.obj();
        String email = str(body, "email"), phone = str(body, "phone_number");
        if ((email == null || email.trim().isEmpty()) && (phone == null || phone.trim().isEmpty())) {
            throw new ApiError(422, "An email or a phone number is required");
        }
        JsonObject sent = new JsonObject();
        sent.addProperty("customer_id", c.get("id").getAsLong());
        sent.addProperty("claim_code", str(c, "claim_code"));
        if (email != null) sent.addProperty("email", email);
        if (phone != null) sent.addProperty("phone_number", phone);
        r.store.insert("sent_codes", sent);
        return ok();
    }

    private static JsonObject parameterKeyOf(Req r) {
        return child(r, "customer_parameter_keys", "key", "channel_id", channelOf(r).get("id").getAsLong());
    }

    private static Object postParameterKey(Req r) {
        JsonObject body = r.obj();
        String name = str(body, "name");
        if (name == null || name.trim().isEmpty()) throw new ApiError(422, "A tag needs a name");
        long channelId = channelOf(r).get("id").getAsLong();
        for (JsonObject key : r.store.where("customer_parameter_keys", "channel_id", channelId)) {
            if (name.trim().equalsIgnoreCase(str(key, "name"))) throw new ApiError(422, "A tag named " + name + " already exists");
        }
        body.addProperty("channel_id", channelId);
        return r.store.insert("customer_parameter_keys", body);
    }

    private static Object deleteParameterKey(Req r) {
        JsonObject key = parameterKeyOf(r);
        for (JsonObject p : r.store.where("customer_parameters", "key_id", key.get("id").getAsLong())) {
            r.store.delete("customer_parameters", p.get("id").getAsLong());
        }
        return delete(r, "customer_parameter_keys", key);
    }

    private static Object parameterKeyCount(Req r) {
        JsonObject key = parameterKeyOf(r);
        Set<Long> customers = new LinkedHashSet<>();
        for (JsonObject p : r.store.where("customer_parameters", "key_id", key.get("id").getAsLong())) {
            customers.add(num(p, "customer_id"));
        }
        JsonObject out = new JsonObject();
        out.addProperty("id", key.get("id").getAsLong());
        out.addProperty("count", customers.size());
        return out;
    }

    // ================================================================ parties

    private static JsonObject partyOf(Req r) {
        return child(r, "parties", "party", "channel_id", channelOf(r).get("id").getAsLong());
    }

    /** A party with its customers nested in the stored order. */
    static JsonObject party(Store store, JsonObject doc) {
        JsonObject out = copy(doc);
        out.remove("customer_ids");
        out.remove("channel_id");
        JsonArray customers = new JsonArray();
        int order = 0;
        for (long id : idList(doc.get("customer_ids"))) {
            JsonObject c = store.get("customers", id);
            if (c != null) {
                JsonObject shaped = customer(c);
                shaped.addProperty("order", order++);
                customers.add(shaped);
            }
        }
        out.add("customers", customers);
        return out;
    }

    private static JsonObject partyFields(Req r, JsonObject body) {
        long channelId = channelOf(r).get("id").getAsLong();
        if (body.has("customers")) {
            List<Long> ids = idList(body.remove("customers"));
            for (long id : ids) {
                JsonObject c = r.store.get("customers", id);
                if (c == null || num(c, "channel_id") != channelId) throw new ApiError(422, "No customer " + id + " in this channel");
            }
            body.add("customer_ids", idArray(ids));
        }
        if (body.has("archived_at") && "".equals(str(body, "archived_at"))) body.add("archived_at", JsonNull.INSTANCE);
        return body;
    }

    private static Object postParty(Req r) {
        JsonObject body = partyFields(r, r.obj());
        if (str(body, "name") == null || str(body, "name").trim().isEmpty()) throw new ApiError(422, "A party needs a name");
        body.addProperty("channel_id", channelOf(r).get("id").getAsLong());
        if (!body.has("customer_ids")) body.add("customer_ids", new JsonArray());
        return party(r.store, r.store.insert("parties", body));
    }

    private static Object putParty(Req r) {
        JsonObject party = partyOf(r);
        return party(r.store, r.store.update("parties", party.get("id").getAsLong(), partyFields(r, r.obj())));
    }

    // ================================================================ campaigns

    private static JsonObject campaignOf(Req r) {
        return child(r, "campaigns", "campaign", "channel_id", channelOf(r).get("id").getAsLong());
    }

    /** A campaign with its lists, template and condition nested. */
    static JsonObject campaign(Store store, JsonObject doc) {
        JsonObject out = copy(doc);
        out.remove("email_marketing_list_ids");
        out.remove("customer_ids");
        out.remove("recommendations");
        JsonArray lists = new JsonArray();
        for (long id : idList(doc.get("email_marketing_list_ids"))) {
            JsonObject l = store.get("email_marketing_lists", id);
            if (l != null) lists.add(l);
        }
        out.add("email_marketing_lists", lists);
        JsonObject template = store.get("campaign_templates", num(doc, "template_id"));
        out.add("template", template == null ? JsonNull.INSTANCE : template);
        JsonObject condition = store.get("conditions", num(doc, "condition_id"));
        out.add("condition", condition == null ? JsonNull.INSTANCE : condition(store, condition, true));
        out.addProperty("campaign_email_gui_url", store.baseFileUrl + "campaigns/" + doc.get("id").getAsLong());
        return out;
    }

    private static Object postCampaign(Req r) {
        JsonObject body = campaignFields(r.store, r.obj());
        if (str(body, "name") == null || str(body, "name").trim().isEmpty()) throw new ApiError(422, "A campaign needs a name");
        body.addProperty("channel_id", channelOf(r).get("id").getAsLong());
        body.addProperty("archived", false);
        if (!body.has("customer_ids")) body.add("customer_ids", new JsonArray());
        return campaign(r.store, r.store.insert("campaigns", body));
    }

    private static Object putCampaign(Req r) {
        JsonObject c = campaignOf(r);
        return campaign(r.store, r.store.update("campaigns", c.get("id").getAsLong(), campaignFields(r.store, r.obj())));
    }

    private static JsonObject campaignFields(Store store, JsonObject body) {
        if (body.has("email_marketing_lists")) body.add("email_marketing_list_ids", idArray(idList(body.remove("email_marketing_lists"))));
        for (String f : new String[]{"condition_id", "template_id", "inventory_collection_id"}) {
            if (body.has(f) && (body.get(f).isJsonNull() || "".equals(str(body, f)))) body.addProperty(f, 0);
        }
        body.remove("template");
        body.remove("condition");
        return body;
    }

    /**
     * The campaign's customers: all the channel's customers (those meeting the condition) when it
     * adds all available customers, else the ones added to it.
     */
    static List<JsonObject> campaignCustomers(Store store, JsonObject campaign) {
        List<JsonObject> found = new ArrayList<>();
        if (bool(campaign, "add_all_available_customers")) {
            JsonObject condition = store.get("conditions", num(campaign, "condition_id"));
            for (JsonObject c : store.where("customers", "channel_id", num(campaign, "channel_id"))) {
                if (condition == null || Computed.meetsCondition(store, c, condition)) found.add(c);
            }
        } else {
            for (long id : idList(campaign.get("customer_ids"))) {
                JsonObject c = store.get("customers", id);
                if (c != null) found.add(c);
            }
        }
        return found;
    }

    private static Object postCampaignCustomers(Req r) {
        JsonObject c = campaignOf(r);
        List<Long> ids = idList(c.get("customer_ids"));
        for (long id : idList(r.obj().get("customer_ids"))) {
            JsonObject customer = r.store.get("customers", id);
            if (customer == null || num(customer, "channel_id") != num(c, "channel_id")) throw new ApiError(422, "No customer " + id + " in this channel");
            if (!ids.contains(id)) ids.add(id);
        }
        JsonObject patch = new JsonObject();
        patch.add("customer_ids", idArray(ids));
        r.store.update("campaigns", c.get("id").getAsLong(), patch);
        return list(r, campaignCustomers(r.store, c), Routes::customer);
    }

    private static Object deleteCampaignCustomers(Req r) {
        JsonObject c = campaignOf(r);
        JsonObject patch = new JsonObject();
        patch.add("customer_ids", new JsonArray());
        r.store.update("campaigns", c.get("id").getAsLong(), patch);
        return ok();
    }

    private static Object sendTestEmails(Req r) {
        JsonObject c = campaignOf(r);
        String email = str(r.obj(), "email");
        if (email == null || !email.contains("@")) throw new ApiError(422, "A valid email is required");
        JsonObject sent = new JsonObject();
        sent.addProperty("campaign_id", c.get("id").getAsLong());
        sent.addProperty("to", email.trim());
        sent.addProperty("from_name", str(c, "from_name"));
        sent.addProperty("from_email", str(c, "from_email"));
        sent.addProperty("subject", str(c, "subject_line"));
        sent.addProperty("html", Computed.campaignHtml(r.store, c));
        r.store.insert("sent_emails", sent);
        return campaign(r.store, c);
    }

    /** A condition with its operand, category and child conditions nested. */
    static JsonObject condition(Store store, JsonObject doc, boolean withChildren) {
        JsonObject out = copy(doc);
        JsonObject operand = store.get("operands", num(doc, "operand_id"));
        out.add("operand", operand == null ? JsonNull.INSTANCE : operand);
        JsonObject category = store.get("condition_categories", num(doc, "condition_category_id"));
        out.add("condition_category", category == null ? JsonNull.INSTANCE : conditionCategory(store, category));
        JsonArray children = new JsonArray();
        if (withChildren) {
            for (JsonObject child : store.where("conditions", "parent_condition_id", doc.get("id").getAsLong())) {
                children.add(condition(store, child, true));
            }
        }
        out.add("condition_children", children);
        return out;
    }

    static JsonObject conditionCategory(Store store, JsonObject doc) {
        JsonObject out = copy(doc);
        out.remove("available_operand_ids");
        out.remove("available_sub_condition_category_ids");
        JsonArray operands = new JsonArray();
        for (long id : idList(doc.get("available_operand_ids"))) {
            JsonObject o = store.get("operands", id);
            if (o != null) operands.add(o);
        }
        out.add("available_operands", operands);
        JsonArray subs = new JsonArray();
        for (long id : idList(doc.get("available_sub_condition_category_ids"))) {
            JsonObject sub = store.get("condition_categories", id);
            if (sub != null && sub != doc) subs.add(conditionCategory(store, sub));
        }
        out.add("available_sub_condition_categories", subs);
        return out;
    }

    private static Object availableOperands(Req r) {
        JsonObject condition = need(r.store, "conditions", r.id("id"));
        JsonObject category = need(r.store, "condition_categories", num(condition, "condition_category_id"));
        return conditionCategory(r.store, category).get("available_operands");
    }

    // ================================================================ lookups

    private static JsonObject lookupOf(Req r) {
        return child(r, "lookups", "lookup", "channel_id", channelOf(r).get("id").getAsLong());
    }

    private static Object getLookups(Req r) {
        List<JsonObject> lookups = r.store.where("lookups", "channel_id", channelOf(r).get("id").getAsLong());
        return list(r, search(r.q("search"), lookups, "wine_name", "merchant_sku"), d -> d);
    }
}
