/*
 * Stand-in server for the three hosts the app talks to and that can't be had here: the photo
 * network's private API (paths under /api/v1/), its public API (/v1/..., /oauth/authorize/) and
 * the app's backend (the paths globalshoutout.ApiUrls builds, config at /). One loopback port,
 * state in memory, seeded from stubs/server-data.json; every answer is computed from that state
 * and the request. The app is pointed at it by the system property talismans.server.
 */
package com.dalnera.talismans.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class StandInServer {

    private static final String DATA_FILE = "stubs/server-data.json";
    private static final String ANONYMOUS_PIC = "https://img.example/anonymous.jpg";
    private static final Gson GSON = new Gson();
    private static StandInServer sRunning;

    private final HttpServer server;
    private final JsonObject data;
    private final Map<Long, JsonObject> users = new LinkedHashMap<>();
    private final List<long[]> follows = new ArrayList<>();
    private final Map<String, Long> sessions = new HashMap<>();
    private final Map<Long, List<Long>> actions = new HashMap<>();
    private final Map<String, JsonObject> media = new LinkedHashMap<>();
    private final List<JsonObject> slots = new ArrayList<>();
    private final List<JsonObject> mediaSlots = new ArrayList<>();
    private final Set<String> slotLikes = new HashSet<>();
    private final Map<Long, JsonObject> mega = new LinkedHashMap<>();
    private final Set<String> megaFollows = new HashSet<>();
    /** Per asking user, whom the live feed put first last time: the next answer starts after that user. */
    private final Map<Long, Long> feedFirst = new HashMap<>();
    private final Set<String> usedTokens = new HashSet<>();
    private final Map<Long, String> devices = new HashMap<>();
    private long nextId = 100;

    /** Starts a freshly seeded server on a free loopback port and returns its base URL. */
    public static synchronized String start() throws IOException {
        stop();
        sRunning = new StandInServer();
        return sRunning.baseUrl();
    }

    public static synchronized void stop() {
        if (sRunning != null) {
            sRunning.server.stop(0);
            sRunning = null;
        }
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start());
    }

    private StandInServer() throws IOException {
        data = new JsonParser().parse(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : data.getAsJsonArray("users")) users.put(e.getAsJsonObject().get("pk").getAsLong(), e.getAsJsonObject());
        for (JsonElement e : data.getAsJsonArray("follows")) follows.add(new long[]{e.getAsJsonArray().get(0).getAsLong(), e.getAsJsonArray().get(1).getAsLong()});
        for (JsonElement e : data.getAsJsonArray("media")) {
            for (JsonElement c : e.getAsJsonObject().getAsJsonArray("comments")) c.getAsJsonObject().addProperty("id", nextId++);
            media.put(e.getAsJsonObject().get("id").getAsString(), e.getAsJsonObject());
        }
        for (JsonElement e : data.getAsJsonArray("slots")) slots.add(e.getAsJsonObject());
        for (JsonElement e : data.getAsJsonArray("media_slots")) {
            JsonObject slot = e.getAsJsonObject();
            for (JsonElement by : slot.remove("liked_by").getAsJsonArray()) slotLikes.add(slot.get("id").getAsLong() + ":" + by.getAsLong());
            mediaSlots.add(slot);
        }
        for (JsonElement e : data.getAsJsonArray("mega")) mega.put(e.getAsJsonObject().get("user_id").getAsLong(), e.getAsJsonObject());

        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/v1/", handler(this::privateApi));
        server.createContext("/v1/", handler(this::publicApi));
        server.createContext("/oauth/", handler(this::publicApi));
        server.createContext("/", handler(this::backend));
        server.start();
    }

    private String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private interface Route {
        void handle(HttpExchange ex, String route, String id, Map<String, String> query, String body) throws IOException;
    }

    /** Routes look like "POST friendships/create/*": the numeric segment becomes * and is passed as id. */
    private HttpHandler handler(Route route) {
        return ex -> {
            synchronized (this) {
                try {
                    String path = ex.getRequestURI().getPath().replaceFirst("^/(api/)?(v1/)?", "");
                    StringBuilder key = new StringBuilder(ex.getRequestMethod()).append(' ');
                    String id = null;
                    for (String segment : path.split("/")) {
                        if (segment.isEmpty()) continue;
                        boolean isId = segment.matches("\\d[\\d_]*");
                        if (isId) id = segment;
                        key.append(key.charAt(key.length() - 1) == ' ' ? "" : "/").append(isId ? "*" : segment);
                    }
                    route.handle(ex, key.toString(), id, params(ex.getRequestURI().getRawQuery()), readBody(ex.getRequestBody()));
                } catch (RuntimeException e) {
                    send(ex, 500, obj("message", e.toString(), "status", "fail"));
                }
            }
        };
    }

    // ---- the network's private API (/api/v1/) ----

    private void privateApi(HttpExchange ex, String route, String id, Map<String, String> query, String body) throws IOException {
        if (route.equals("POST accounts/login")) {
            login(ex, body);
            return;
        }
        Long me = sessionUser(ex);
        if (me == null) {
            send(ex, 400, obj("message", "login_required", "status", "fail"));
            return;
        }
        long target = id == null || id.contains("_") ? -1 : Long.parseLong(id);
        switch (route) {
            case "GET friendships/*/followers":
            case "GET friendships/*/following":
                if (!users.containsKey(target)) break;
                List<JsonElement> list = new ArrayList<>();
                for (long pk : route.endsWith("followers") ? followers(target) : following(target)) list.add(userJson(pk));
                JsonObject page = page(list, query.get("max_id"), "users");
                page.addProperty("big_list", page.has("next_max_id"));
                send(ex, 200, page);
                return;
            case "POST friendships/create/*":
            case "POST friendships/destroy/*":
                if (!users.containsKey(target)) break;
                if (limited(me)) {
                    send(ex, 429, obj("message", "Please wait a few minutes before you try again.", "status", "fail"));
                    return;
                }
                if (route.contains("create") && target != me && !isFollowing(me, target)) follows.add(new long[]{me, target});
                if (route.contains("destroy")) follows.removeIf(f -> f[0] == me && f[1] == target);
                send(ex, 200, obj("friendship_status", obj("following", isFollowing(me, target), "followed_by", isFollowing(target, me),
                        "is_private", users.get(target).has("is_private") && users.get(target).get("is_private").getAsBoolean()), "status", "ok"));
                return;
            case "GET users/*/info":
                if (!users.containsKey(target)) break;
                JsonObject user = userJson(target);
                user.addProperty("follower_count", followers(target).size());
                user.addProperty("following_count", following(target).size());
                user.addProperty("media_count", mediaOf(target).size());
                user.addProperty("biography", str(users.get(target), "biography", ""));
                send(ex, 200, obj("user", user, "status", "ok"));
                return;
            case "GET feed/user/*":
                if (!users.containsKey(target)) break;
                List<JsonElement> items = new ArrayList<>();
                for (JsonObject m : mediaOf(target)) {
                    items.add(obj("id", m.get("id").getAsString(), "like_count", m.getAsJsonArray("likes").size(),
                            "comment_count", m.getAsJsonArray("comments").size(), "image_url", m.get("image_url").getAsString()));
                }
                JsonObject feed = page(items, query.get("max_id"), "items");
                feed.addProperty("more_available", feed.has("next_max_id"));
                send(ex, 200, feed);
                return;
            case "POST media/*/like":
                JsonObject m = media.get(id);
                if (m == null) break;
                if (limited(me)) {
                    send(ex, 429, obj("message", "Please wait a few minutes before you try again.", "status", "fail"));
                    return;
                }
                if (!m.getAsJsonArray("likes").contains(GSON.toJsonTree(me))) m.getAsJsonArray("likes").add(me);
                send(ex, 200, obj("status", "ok"));
                return;
            default:
        }
        send(ex, 404, obj("message", "Page not found", "status", "fail"));
    }

    /** Form body ig_sig_key_version=4&signed_body=<hmac>.<url-encoded json>; the json holds username and password. */
    private void login(HttpExchange ex, String body) throws IOException {
        String signed = params(body).get("signed_body");
        JsonObject args = json(signed == null ? "" : signed.substring(signed.indexOf('.') + 1));
        JsonObject account = null;
        for (JsonObject u : users.values()) {
            if (u.has("password") && u.get("username").getAsString().equals(str(args, "username", ""))) account = u;
        }
        if (account == null) {
            send(ex, 400, obj("message", "The username you entered doesn't belong to an account.", "status", "fail"));
        } else if (!account.get("password").getAsString().equals(str(args, "password", ""))) {
            send(ex, 400, obj("message", "The password you entered is incorrect.", "status", "fail"));
        } else {
            long pk = account.get("pk").getAsLong();
            String session = UUID.randomUUID().toString().replace("-", "");
            sessions.put(session, pk);
            ex.getResponseHeaders().add("Set-Cookie", "csrftoken=" + UUID.randomUUID().toString().replace("-", "") + "; Path=/");
            ex.getResponseHeaders().add("Set-Cookie", "sessionid=" + session + "; Path=/");
            ex.getResponseHeaders().add("Set-Cookie", "ds_user_id=" + pk + "; Path=/");
            send(ex, 200, obj("logged_in_user", userJson(pk), "status", "ok"));
        }
    }

    private Long sessionUser(HttpExchange ex) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", new ArrayList<String>())) {
            for (String cookie : header.split("[;,]")) {
                String[] kv = cookie.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals("sessionid")) return sessions.get(kv[1].replace("\"", ""));
            }
        }
        return null;
    }

    /** Allows actions_per_hour follows, unfollows and likes per user in any hour, then answers 429. */
    private boolean limited(long me) {
        List<Long> times = actions.computeIfAbsent(me, k -> new ArrayList<>());
        long now = System.currentTimeMillis();
        times.removeIf(t -> t < now - 3600_000L);
        if (times.size() >= data.get("actions_per_hour").getAsInt()) return true;
        times.add(now);
        return false;
    }

    // ---- the network's public API (/v1/, /oauth/) ----

    private void publicApi(HttpExchange ex, String route, String id, Map<String, String> query, String body) throws IOException {
        if (route.equals("GET oauth/authorize")) {
            authorize(ex, query);
            return;
        }
        Long me = null;
        for (JsonObject u : users.values()) {
            if (u.has("access_token") && u.get("access_token").getAsString().equals(query.get("access_token"))) me = u.get("pk").getAsLong();
        }
        if (me == null) {
            send(ex, 400, obj("meta", obj("code", 400, "error_type", "OAuthAccessTokenException", "error_message", "The access_token provided is invalid.")));
            return;
        }
        JsonArray out = new JsonArray();
        JsonObject m = id == null ? null : media.get(id);
        switch (route) {
            case "GET users/self/media/recent":
                int count = query.containsKey("count") ? Integer.parseInt(query.get("count")) : 20;
                for (JsonObject item : mediaOf(me)) {
                    if (out.size() < count) out.add(obj("id", item.get("id").getAsString()));
                }
                break;
            case "GET media/*/likes":
                if (m == null) break;
                for (JsonElement pk : m.getAsJsonArray("likes")) out.add(publicUser(pk.getAsLong()));
                break;
            case "GET media/*/comments":
                if (m == null) break;
                for (JsonElement c : m.getAsJsonArray("comments")) {
                    JsonObject comment = c.getAsJsonObject();
                    out.add(obj("id", comment.get("id").getAsString(), "text", comment.get("text").getAsString(), "from", publicUser(comment.get("from").getAsLong())));
                }
                break;
            default:
                send(ex, 404, obj("meta", obj("code", 404, "error_message", "Not found")));
                return;
        }
        if (id != null && m == null) {
            send(ex, 400, obj("meta", obj("code", 400, "error_type", "APINotFoundError", "error_message", "invalid media id")));
        } else {
            send(ex, 200, obj("data", out, "meta", obj("code", 200)));
        }
    }

    /**
     * A login form; with the right username and password it redirects to redirect_uri?code=TOKEN.
     * No code exchange is called by the app, so the code is the account's access token itself.
     */
    private void authorize(HttpExchange ex, Map<String, String> query) throws IOException {
        String note = "";
        if (query.containsKey("username")) {
            for (JsonObject u : users.values()) {
                if (u.has("password") && u.get("username").getAsString().equals(query.get("username"))
                        && u.get("password").getAsString().equals(query.get("password"))) {
                    // Only code is added to redirect_uri, and client_id and response_type go
                    // unread; an OAuth 2.0 server requires those two and returns the request's
                    // state parameter with the code.
                    ex.getResponseHeaders().set("Location", query.get("redirect_uri") + "?code=" + u.get("access_token").getAsString());
                    ex.sendResponseHeaders(302, -1);
                    ex.close();
                    return;
                }
            }
            note = "<p>Wrong username or password.</p>";
        }
        StringBuilder html = new StringBuilder("<html><body><form method=\"get\" action=\"/oauth/authorize/\">").append(note);
        for (Map.Entry<String, String> e : query.entrySet()) {
            if (!e.getKey().equals("username") && !e.getKey().equals("password")) {
                html.append("<input type=\"hidden\" name=\"").append(escape(e.getKey())).append("\" value=\"").append(escape(e.getValue())).append("\">");
            }
        }
        html.append("<input name=\"username\"><input name=\"password\" type=\"password\"><button>Log in</button></form></body></html>");
        byte[] bytes = html.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    // ---- the app's backend ----

    private void backend(HttpExchange ex, String route, String id, Map<String, String> query, String body) throws IOException {
        JsonObject in = json(body);
        long userId = in.has("user_id") ? in.get("user_id").getAsLong() : query.containsKey("user_id") ? Long.parseLong(query.get("user_id")) : -1;
        JsonArray list = new JsonArray();
        switch (route) {
            case "GET ":
                send(ex, 200, data.getAsJsonObject("config"));
                return;
            case "GET SubscribedUsers":
                for (JsonObject slot : slots) list.add(slot);
                send(ex, 200, obj("users", list));
                return;
            case "GET CheckAvailability":
                int free = data.get("slot_capacity").getAsInt() - slots.size();
                send(ex, 200, obj("Status", free > 0 ? "Success" : "Full", "available", Math.max(free, 0)));
                return;
            case "POST BookSlot":
            case "POST BookMediaSlot":
                boolean isMedia = route.endsWith("BookMediaSlot");
                List<JsonObject> target = isMedia ? mediaSlots : slots;
                String purchase = str(in, "purchase_id", "");
                for (JsonObject slot : target) {
                    if (!purchase.isEmpty() && str(slot, "purchase_id", "").equals(purchase)) {
                        send(ex, 403, obj("Status", "Failure", "message", "purchase already used"));
                        return;
                    }
                }
                if (!isMedia && slots.size() >= data.get("slot_capacity").getAsInt()) {
                    send(ex, 200, obj("Status", "Full"));
                    return;
                }
                in.addProperty("id", nextId++);
                in.addProperty(isMedia ? "booking_time" : "time_of_purchase", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                if (!isMedia) {
                    in.addProperty("view_count", 0);
                    in.addProperty("follow_count", 0);
                }
                target.add(in);
                send(ex, 200, obj("Status", "Success", "id", in.get("id").getAsLong()));
                return;
            case "POST UpdateViewCount":
            case "POST UpdateFollowCount":
                String counter = route.endsWith("UpdateViewCount") ? "view_count" : "follow_count";
                for (JsonObject slot : slots) {
                    if (slot.get("id").getAsLong() == in.get("slot_id").getAsLong()) {
                        slot.addProperty(counter, slot.get(counter).getAsInt() + 1);
                        send(ex, 200, obj("Status", "Success", counter, slot.get(counter).getAsInt()));
                        return;
                    }
                }
                send(ex, 404, obj("Status", "Failure", "message", "no such slot"));
                return;
            case "GET SubscribedMedia":
                for (JsonObject slot : mediaSlots) {
                    JsonObject copy = slot.deepCopy();
                    copy.addProperty("likes_via_follow_cop", slotLikeCount(slot.get("id").getAsLong()));
                    list.add(copy);
                }
                send(ex, 200, obj("MediaList", list));
                return;
            case "POST SaveMediaLikedByUserDetails":
                long slotId = in.get("media_id").getAsLong();
                for (JsonObject slot : mediaSlots) {
                    if (slot.get("id").getAsLong() == slotId) {
                        slotLikes.add(slotId + ":" + userId);
                        send(ex, 200, obj("Status", "Success", "likes_via_follow_cop", slotLikeCount(slotId)));
                        return;
                    }
                }
                send(ex, 404, obj("Status", "Failure", "message", "no such media slot"));
                return;
            case "GET GetMediaLikedByUser":
                for (JsonObject slot : mediaSlots) {
                    if (slotLikes.contains(slot.get("id").getAsLong() + ":" + userId)) list.add(slot.get("id"));
                }
                send(ex, 200, obj("media_ids", list));
                return;
            case "GET UserMediaLikesStats":
                int views = 0, followers = 0, likes = 0, lastLikes = 0;
                for (JsonObject slot : slots) {
                    if (slot.get("user_id").getAsLong() == userId) {
                        views += slot.get("view_count").getAsInt();
                        followers += slot.get("follow_count").getAsInt();
                    }
                }
                for (JsonObject slot : mediaSlots) {
                    if (slot.get("user_id").getAsLong() == userId) {
                        lastLikes = slotLikeCount(slot.get("id").getAsLong());
                        likes += lastLikes;
                    }
                }
                send(ex, 200, obj("user_id", userId, "follow_cop_total_likes", likes, "last_slot_likes", lastLikes,
                        "total_view_count", views, "total_followers_count", followers));
                return;
            case "POST RegisterDevice":
                devices.put(userId, str(in, "device_id", ""));
                send(ex, 200, obj("Status", "Success", "user_id", userId, "device_id", devices.get(userId)));
                return;
            case "POST megaaccount":
                JsonObject account = mega.get(userId);
                if (account == null) {
                    account = obj("user_id", userId, "coins", 0, "followers_purchased", 0, "followers_remaining", 0);
                    mega.put(userId, account);
                }
                account.addProperty("username", str(in, "username", ""));
                account.addProperty("profile_pic_url", str(in, "profile_pic_url", ""));
                send(ex, 200, account);
                return;
            case "GET livefeed":
                List<JsonObject> accounts = new ArrayList<>(mega.values());
                int start = new ArrayList<>(mega.keySet()).indexOf(feedFirst.get(userId)) + 1;
                for (int i = 0; i < accounts.size(); i++) {
                    JsonObject other = accounts.get((start + i) % accounts.size());
                    long otherId = other.get("user_id").getAsLong();
                    if (otherId != userId && other.get("followers_remaining").getAsInt() > 0
                            && !megaFollows.contains(userId + ":" + otherId) && !isFollowing(userId, otherId)) list.add(other);
                }
                if (list.size() > 0) feedFirst.put(userId, list.get(0).getAsJsonObject().get("user_id").getAsLong());
                send(ex, 200, obj("users", list));
                return;
            case "POST megafollowed":
                JsonObject from = mega.get(in.get("from").getAsLong());
                JsonObject to = mega.get(in.get("to").getAsLong());
                if (from == null || to == null) {
                    send(ex, 404, obj("message", "no such account"));
                    return;
                }
                if (megaFollows.add(in.get("from").getAsLong() + ":" + in.get("to").getAsLong())) {
                    from.addProperty("coins", from.get("coins").getAsInt() + 5);
                    to.addProperty("followers_remaining", Math.max(0, to.get("followers_remaining").getAsInt() - 1));
                }
                send(ex, 200, obj("coins", from.get("coins").getAsInt()));
                return;
            case "POST megapurchased":
                JsonObject buyer = mega.get(userId);
                int amount = in.get("followers_purchased").getAsInt();
                if (buyer == null) {
                    send(ex, 404, obj("message", "no such account"));
                } else if (buyer.get("followers_remaining").getAsInt() > 0) {
                    send(ex, 403, obj("message", "an order is already running"));
                } else if (buyer.get("coins").getAsInt() < amount * 10) {
                    send(ex, 401, obj("message", "not enough coins"));
                } else {
                    buyer.addProperty("coins", buyer.get("coins").getAsInt() - amount * 10);
                    buyer.addProperty("followers_purchased", amount);
                    buyer.addProperty("followers_remaining", amount);
                    send(ex, 200, buyer);
                }
                return;
            case "POST updateCoins":
                JsonObject owner = mega.get(userId);
                String token = str(in, "token", "");
                if (owner == null || token.isEmpty() || !usedTokens.add(token)) {
                    send(ex, 403, obj("message", "invalid or used purchase token"));
                    return;
                }
                owner.addProperty("coins", owner.get("coins").getAsInt() + in.get("coins").getAsInt());
                send(ex, 200, owner);
                return;
            case "GET orderstatus":
                JsonObject order = mega.get(userId);
                send(ex, 200, obj("user_id", userId, "followers_remaining", order == null ? 0 : order.get("followers_remaining").getAsInt()));
                return;
            default:
                send(ex, 404, obj("message", "not found"));
        }
    }

    // ---- state helpers ----

    private boolean isFollowing(long from, long to) {
        for (long[] f : follows) if (f[0] == from && f[1] == to) return true;
        return false;
    }

    /** Newest first. */
    private List<Long> followers(long pk) {
        List<Long> out = new ArrayList<>();
        for (long[] f : follows) if (f[1] == pk) out.add(0, f[0]);
        return out;
    }

    private List<Long> following(long pk) {
        List<Long> out = new ArrayList<>();
        for (long[] f : follows) if (f[0] == pk) out.add(0, f[1]);
        return out;
    }

    private List<JsonObject> mediaOf(long pk) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : media.values()) if (m.get("owner").getAsLong() == pk) out.add(m);
        return out;
    }

    private int slotLikeCount(long slotId) {
        int count = 0;
        for (String like : slotLikes) if (like.startsWith(slotId + ":")) count++;
        return count;
    }

    /** A private API user: no picture means has_anonymous_profile_picture. */
    private JsonObject userJson(long pk) {
        JsonObject u = users.get(pk);
        // is_verified is always false in this stub, while the network reports each account's own
        // status.
        return obj("pk", pk, "username", u.get("username").getAsString(), "full_name", str(u, "full_name", ""),
                "profile_pic_url", str(u, "profile_pic_url", ANONYMOUS_PIC), "has_anonymous_profile_picture", !u.has("profile_pic_url"),
                "is_private", u.has("is_private") && u.get("is_private").getAsBoolean(), "is_verified", false);
    }

    /** A public API user: keys follow the getters its callers use (getId, getUsername, getFullname, getProfile_picture). */
    private JsonObject publicUser(long pk) {
        JsonObject u = users.get(pk);
        return obj("id", String.valueOf(pk), "username", u.get("username").getAsString(), "fullname", str(u, "full_name", ""),
                "profile_picture", str(u, "profile_pic_url", ANONYMOUS_PIC));
    }

    /** Pages of page_size; max_id is the offset of the next page, absent on the last page. */
    private JsonObject page(List<JsonElement> all, String maxId, String key) {
        int from = maxId == null ? 0 : Integer.parseInt(maxId);
        int to = Math.min(all.size(), from + data.get("page_size").getAsInt());
        JsonArray items = new JsonArray();
        for (JsonElement e : all.subList(Math.min(from, to), to)) items.add(e);
        JsonObject out = obj(key, items, "status", "ok");
        if (to < all.size()) out.addProperty("next_max_id", String.valueOf(to));
        return out;
    }

    // ---- http helpers ----

    private static JsonObject obj(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            Object value = keyValues[i + 1];
            o.add((String) keyValues[i], value instanceof JsonElement ? (JsonElement) value : GSON.toJsonTree(value));
        }
        return o;
    }

    private static String str(JsonObject o, String key, String fallback) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : fallback;
    }

    private static JsonObject json(String text) {
        return text == null || text.trim().isEmpty() ? new JsonObject() : new JsonParser().parse(text).getAsJsonObject();
    }

    private static Map<String, String> params(String raw) throws IOException {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return out;
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            out.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return out;
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void send(HttpExchange ex, int status, JsonElement body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }
}
