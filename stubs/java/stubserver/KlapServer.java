/*
 * STAND-IN: this class replaces Klap's JSON backend, which cannot be had. It is a small HTTP server
 * (com.sun.net.httpserver) written from the app's callers: it answers every endpoint the app
 * calls, and those the README lists. Tests start one per test class (KlapServer.start(port)),
 * and the start command runs main(). State lives in memory and starts from stubs/seed.json
 * (relative to the working directory; -Dklap.seed=<file> overrides). Every answer is computed
 * from that state. It also makes and serves the JPEG files behind every image URL.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

public class KlapServer {

    static {
        System.setProperty("java.awt.headless", "true");
    }

    static final int PAGE = 20;
    static final int FAVORITES_PAGE = 21;
    static final long MINUTE = 60_000L, HOUR = 60 * MINUTE, DAY = 24 * HOUR, WEEK = 7 * DAY;
    static final String[] MEDALS = {"", "gold", "silver", "bronze"};

    // ---------------------------------------------------------------- state

    static class User {
        int id;
        String facebookId, email, token, username, instagram, gender;
        Integer birthYear;
        boolean confirmed, notifications;
        byte[] avatar;
        int avatarVersion;
    }

    static class Contest {
        int id;
        String name, price;
        long endsAt;
        boolean isNew;

        boolean ended(long now) {
            return endsAt <= now;
        }
    }

    static class Photo {
        int id, userId, contestId, views;
        String title;
        long createdAt;
        boolean boosted;
        byte[] jpeg;
        final Map<Integer, Long> claps = new LinkedHashMap<>(); // clapper id -> time
    }

    static class Note {
        int id, userId, claps;
        String kind, message;
        long at;
        Integer imageId;
        boolean viewed;
    }

    final Map<Integer, User> users = new TreeMap<>();
    final Map<Integer, Set<Integer>> follows = new HashMap<>(); // follower -> followed users
    final Map<Integer, Contest> contests = new TreeMap<>();
    final Map<Integer, Photo> photos = new TreeMap<>();
    final List<Note> notes = new ArrayList<>();
    final List<String> reports = new ArrayList<>();
    final List<String> contacts = new ArrayList<>();
    final List<String> searches = new ArrayList<>();
    final Map<String, byte[]> madeImages = new HashMap<>();
    int nextUserId, nextPhotoId, nextNoteId;
    volatile boolean boostPaid;
    long startedAt;
    int port;
    HttpServer http;
    ExecutorService pool;

    // ---------------------------------------------------------------- public API

    public static KlapServer start(int port) {
        KlapServer s = new KlapServer();
        try {
            s.load();
            s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (Exception e) {
            throw new IllegalStateException("KlapServer could not start: " + e, e);
        }
        s.port = s.http.getAddress().getPort();
        s.pool = Executors.newCachedThreadPool();
        s.http.setExecutor(s.pool);
        s.http.createContext("/", s::handle);
        s.http.start();
        return s;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public void setBoostPaid(boolean paid) {
        boostPaid = paid;
    }

    /** Stored reports, each "imageId:reporterId:message". */
    public synchronized List<String> reports() {
        return new ArrayList<>(reports);
    }

    /** Stored contact messages, each "userId:subject:message". */
    public synchronized List<String> contacts() {
        return new ArrayList<>(contacts);
    }

    /** The terms of the user searches received (users/by_term.json), in order. */
    public synchronized List<String> searches() {
        return new ArrayList<>(searches);
    }

    public static void main(String[] args) throws InterruptedException {
        KlapServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 3000);
        System.out.println("Klap stand-in server at http://127.0.0.1:" + s.port + "/");
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- seed

    void load() throws IOException, JSONException {
        startedAt = System.currentTimeMillis();
        Path file = Path.of(System.getProperty("klap.seed", "stubs/seed.json"));
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
        JSONArray a = seed.getJSONArray("users");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            User u = new User();
            u.id = o.getInt("id");
            u.facebookId = o.getString("facebook_id");
            u.email = o.getString("email");
            u.token = o.getString("token");
            u.username = o.getString("username");
            u.instagram = o.isNull("instagram") ? null : o.getString("instagram");
            u.birthYear = o.isNull("birthdate") ? null : o.getInt("birthdate");
            u.gender = o.optString("gender", "");
            u.confirmed = o.getBoolean("confirmed");
            u.notifications = o.getBoolean("notifications");
            if (o.optBoolean("avatar")) {
                u.avatar = solidJpeg(color(u.id, 0.37f), 200);
                u.avatarVersion = 1;
            }
            users.put(u.id, u);
        }
        a = seed.getJSONArray("follows");
        for (int i = 0; i < a.length(); i++) {
            following(a.getJSONArray(i).getInt(0)).add(a.getJSONArray(i).getInt(1));
        }
        a = seed.getJSONArray("contests");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Contest c = new Contest();
            c.id = o.getInt("id");
            c.name = o.getString("name");
            c.price = o.getString("price");
            c.endsAt = seedTime(o.getString("ends_at"));
            c.isNew = o.optBoolean("is_new");
            contests.put(c.id, c);
        }
        a = seed.getJSONArray("photos");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Photo p = new Photo();
            p.id = o.getInt("id");
            p.userId = o.getInt("user");
            p.contestId = o.getInt("contest");
            p.title = o.getString("title");
            p.createdAt = seedTime(o.getString("created_at"));
            p.views = o.optInt("views");
            p.boosted = o.optBoolean("boosted");
            JSONArray cl = o.getJSONArray("claps");
            for (int j = 0; j < cl.length(); j++) {
                p.claps.put(cl.getJSONArray(j).getInt(0), seedTime(cl.getJSONArray(j).getString(1)));
            }
            photos.put(p.id, p);
        }
        a = seed.getJSONArray("notifications");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Note n = new Note();
            n.id = o.getInt("id");
            n.userId = o.getInt("user");
            n.kind = o.getString("kind");
            n.message = o.getString("message");
            n.claps = o.optInt("claps");
            n.imageId = o.has("image") ? o.getInt("image") : null;
            n.at = seedTime(o.getString("created_at"));
            notes.add(n);
        }
        nextUserId = users.keySet().stream().max(Integer::compare).orElse(0) + 1;
        nextPhotoId = photos.keySet().stream().max(Integer::compare).orElse(0) + 1;
        nextNoteId = notes.stream().mapToInt(n -> n.id).max().orElse(0) + 1;
    }

    /** "+3d", "-5h", "-30m" relative to the start, or an ISO instant. */
    long seedTime(String s) {
        Matcher m = Pattern.compile("([+-]\\d+)([dhm])").matcher(s.trim());
        if (!m.matches()) {
            return Instant.parse(s.trim()).toEpochMilli();
        }
        long unit = m.group(2).equals("d") ? DAY : m.group(2).equals("h") ? HOUR : MINUTE;
        return startedAt + Long.parseLong(m.group(1).replace("+", "")) * unit;
    }

    // ---------------------------------------------------------------- HTTP plumbing

    static class ApiError extends RuntimeException {
        final int http;
        final String error;

        ApiError(int http, String error, String message) {
            super(message);
            this.http = http;
            this.error = error;
        }
    }

    static class Req {
        String method, path, base;
        final Map<String, String> p = new HashMap<>();
        Matcher m;
        User me;
        long now;

        int id() {
            return Integer.parseInt(m.group(1));
        }

        String get(String name) {
            String v = p.get(name);
            return v == null ? "" : v.trim();
        }
    }

    interface Handler {
        Object run(Req r) throws Exception;
    }

    static class Route {
        final String method;
        final Pattern pattern;
        final boolean auth;
        final Handler handler;

        Route(String method, String regex, boolean auth, Handler handler) {
            this.method = method;
            this.pattern = Pattern.compile(regex);
            this.auth = auth;
            this.handler = handler;
        }
    }

    // Literal paths come before users/{id}.json and images/{id}.json.
    final List<Route> routes = List.of(
            new Route("POST", "users/facebook\\.json", false, this::signIn),
            new Route("GET", "information\\.json", false, this::information),
            new Route("GET", "contests\\.json", true, this::contests),
            new Route("GET", "contests/winners\\.json", true, this::winners),
            new Route("GET", "images\\.json", true, this::contestImages),
            new Route("POST", "images\\.json", true, this::upload),
            new Route("GET", "images/(top|trending|news)\\.json", true, this::discover),
            new Route("GET", "images/boosts\\.json", true, this::boosts),
            new Route("GET", "images/favorites\\.json", true, this::favorites),
            new Route("GET", "images/uploads\\.json", true, this::uploads),
            new Route("POST", "images/(\\d+)/clapped\\.json", true, this::clap),
            new Route("POST", "images/(\\d+)/reported\\.json", true, this::report),
            new Route("POST", "images/(\\d+)/viewed\\.json", true, this::viewed),
            new Route("POST", "images/(\\d+)/boost\\.json", true, this::boost),
            new Route("PUT", "images/(\\d+)\\.json", true, this::renameImage),
            new Route("DELETE", "images/(\\d+)\\.json", true, this::deleteImage),
            new Route("POST", "images/(\\d+)\\.json", true, r -> item(r, photo(r.id()))),
            new Route("GET", "users/by_term\\.json", true, this::byTerm),
            new Route("GET", "users/(\\d+)\\.json", true, r -> profile(r, user(r.id()))),
            new Route("PUT", "users/(\\d+)\\.json", true, this::updateUser),
            new Route("POST", "users/(\\d+)/image\\.json", true, this::profilePhoto),
            new Route("POST", "users/(\\d+)/confirm_email\\.json", true, this::confirmEmail),
            new Route("POST", "users/(\\d+)/follow\\.json", true, this::follow),
            new Route("GET", "users/(\\d+)/followers\\.json", true, this::followers),
            new Route("GET", "users/(\\d+)/following\\.json", true, this::followingList),
            new Route("GET", "users/(\\d+)/suggestions\\.json", true, this::suggestions),
            new Route("GET", "users/(\\d+)/activity\\.json", true, this::activity),
            new Route("GET", "users/(\\d+)/notifications\\.json", true, this::notifications),
            new Route("PUT", "users/(\\d+)/notification_viewed\\.json", true, this::notificationViewed),
            new Route("POST", "users/(\\d+)/contact\\.json", true, this::contact),
            new Route("POST", "users/(\\d+)/update_notifications\\.json", true, this::updateNotifications));

    void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            if (path.startsWith("files/")) {
                byte[] jpeg;
                synchronized (this) {
                    jpeg = file(path);
                }
                if (jpeg == null) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "image/jpeg", jpeg);
                }
                return;
            }
            Req r = new Req();
            r.method = ex.getRequestMethod().toUpperCase();
            r.path = path;
            String host = ex.getRequestHeaders().getFirst("Host");
            r.base = "http://" + (host == null || host.isEmpty() ? "127.0.0.1:" + port : host) + "/";
            parseForm(ex.getRequestURI().getRawQuery(), r.p);
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            if (body.startsWith("{")) {
                JSONObject o = new JSONObject(body);
                for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                    String k = it.next();
                    if (!o.isNull(k)) {
                        r.p.put(k, o.getString(k));
                    }
                }
            } else {
                parseForm(body, r.p);
            }
            Object out;
            int status = 200;
            synchronized (this) {
                r.now = System.currentTimeMillis();
                try {
                    out = dispatch(r);
                } catch (ApiError e) {
                    status = e.http;
                    out = error(e.http, e.error, e.getMessage());
                }
            }
            send(ex, status, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8",
                    error(500, "server_error", String.valueOf(e)).toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    Object dispatch(Req r) throws Exception {
        for (Route route : routes) {
            Matcher m = route.pattern.matcher(r.path);
            if (route.method.equals(r.method) && m.matches()) {
                r.m = m;
                if (route.auth) {
                    r.me = auth(r);
                }
                return route.handler.run(r);
            }
        }
        throw new ApiError(404, "not_found", "No such endpoint: " + r.method + " " + r.path);
    }

    static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    static JSONObject error(int code, String error, String message) {
        return obj("status", String.valueOf(code), "error", error, "message", message);
    }

    /** Builds an object from name/value pairs; a Java null becomes JSON null. */
    static JSONObject obj(Object... kv) {
        return put(new JSONObject(), kv);
    }

    static JSONObject put(JSONObject o, Object... kv) {
        try {
            for (int i = 0; i < kv.length; i += 2) {
                o.put((String) kv[i], kv[i + 1] == null ? JSONObject.NULL : kv[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    static JSONObject copy(JSONObject o) {
        try {
            return new JSONObject(o.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static <T> List<T> page(List<T> all, Req r, int size) {
        int page;
        try {
            page = Math.max(1, Integer.parseInt(r.get("page")));
        } catch (NumberFormatException e) {
            page = 1;
        }
        int from = (page - 1) * size;
        return from >= all.size() ? List.of() : all.subList(from, Math.min(all.size(), from + size));
    }

    // ---------------------------------------------------------------- lookups

    User auth(Req r) {
        String token = r.get("user_token");
        for (User u : users.values()) {
            if (!token.isEmpty() && token.equals(u.token)) {
                return u;
            }
        }
        throw new ApiError(401, "unauthorized", "Your session is not valid, please sign in again");
    }

    User user(int id) {
        User u = users.get(id);
        if (u == null) {
            throw new ApiError(404, "not_found", "User not found");
        }
        return u;
    }

    Photo photo(int id) {
        Photo p = photos.get(id);
        if (p == null) {
            throw new ApiError(404, "not_found", "Photo not found");
        }
        return p;
    }

    Photo ownPhoto(Req r) {
        Photo p = photo(r.id());
        if (p.userId != r.me.id) {
            throw new ApiError(403, "forbidden", "This photo is not yours");
        }
        return p;
    }

    Set<Integer> following(int userId) {
        return follows.computeIfAbsent(userId, k -> new LinkedHashSet<>());
    }

    List<Integer> followersOf(int userId) {
        return users.keySet().stream().filter(id -> following(id).contains(userId)).collect(Collectors.toList());
    }

    Contest contestOf(Photo p) {
        return contests.get(p.contestId);
    }

    /** Photos of a contest by claps (most first), then older first, then id. */
    List<Photo> ranked(int contestId) {
        return photos.values().stream().filter(p -> p.contestId == contestId)
                .sorted(Comparator.comparingInt((Photo p) -> -p.claps.size())
                        .thenComparingLong(p -> p.createdAt).thenComparingInt(p -> p.id))
                .collect(Collectors.toList());
    }

    int rank(Photo p) {
        return ranked(p.contestId).indexOf(p) + 1;
    }

    int medal(Photo p, long now) {
        int rank = rank(p);
        return contestOf(p).ended(now) && rank <= 3 ? rank : 0;
    }

    int recentClaps(Photo p, long now) {
        return (int) p.claps.values().stream().filter(t -> t > now - WEEK).count();
    }

    List<Photo> runningPhotos(long now) {
        return photos.values().stream().filter(p -> !contestOf(p).ended(now)).collect(Collectors.toList());
    }

    static String plural(long n, String unit) {
        return n + " " + unit + (n == 1 ? "" : "s");
    }

    static String timeLeft(Contest c, long now) {
        long ms = c.endsAt - now;
        if (ms <= 0) {
            return "Ended";
        }
        return ms >= DAY ? plural(ms / DAY, "day") : ms >= HOUR ? plural(ms / HOUR, "hour")
                : plural(Math.max(1, ms / MINUTE), "minute");
    }

    static String date(long t) {
        return LocalDate.ofInstant(Instant.ofEpochMilli(t), ZoneId.systemDefault()).toString();
    }

    // ---------------------------------------------------------------- JSON shapes

    String avatarUrl(Req r, User u) {
        return u.avatar == null ? r.base + "files/avatars/default.jpg"
                : r.base + "files/avatars/" + u.id + ".jpg?v=" + u.avatarVersion;
    }

    JSONObject userLite(Req r, User u) {
        return obj("id", u.id, "username", u.username, "image", avatarUrl(r, u));
    }

    JSONObject contest(Req r, Contest c) {
        return obj("id", c.id, "name", c.name, "image", r.base + "files/contests/" + c.id + ".jpg",
                "time_left", timeLeft(c, r.now), "price", c.price, "is_new", c.isNew);
    }

    /** A photo as the photo lists read it, also usable as a Klap (is_clapped, contest_id, contest_name). */
    JSONObject item(Req r, Photo p) {
        Contest c = contestOf(p);
        boolean clapped = r.me != null && p.claps.containsKey(r.me.id);
        return obj("id", p.id, "rank", String.valueOf(rank(p)), "title", p.title, "rank_status", "same",
                "source", r.base + "files/photos/" + p.id + ".jpg", "views", p.views, "claps", p.claps.size(),
                "medal", medal(p, r.now), "user", userLite(r, users.get(p.userId)), "clapped", clapped,
                "is_clapped", clapped, "is_boosted", p.boosted, "contest_id", c.id, "contest_name", c.name);
    }

    JSONArray items(Req r, List<Photo> list) {
        JSONArray a = new JSONArray();
        for (Photo p : list) {
            a.put(item(r, p));
        }
        return a;
    }

    /** A user's profile with its counts and medals: the same fields at top level and under "user". */
    JSONObject profile(Req r, User u) {
        int received = 0, given = 0, count = 0;
        int[] medals = new int[4];
        for (Photo p : photos.values()) {
            if (p.claps.containsKey(u.id)) {
                given++;
            }
            if (p.userId == u.id) {
                count++;
                received += p.claps.size();
                medals[medal(p, r.now)]++;
            }
        }
        JSONObject o = obj("id", u.id, "username", u.username, "email", u.email, "image", avatarUrl(r, u),
                "instagram", u.instagram, "birthdate", u.birthYear == null ? null : String.format("%04d", u.birthYear),
                "gender", u.gender, "confirmed", u.confirmed, "notifications", u.notifications,
                "klap_received", received, "klap_given", given, "images_count", count,
                "followers", followersOf(u.id).size(), "follows", following(u.id).size(),
                "following", r.me != null && following(r.me.id).contains(u.id),
                "gold_images", medals[1], "silver_images", medals[2], "bronce_images", medals[3]);
        return put(copy(o), "user", o);
    }

    // ---------------------------------------------------------------- sign-in, information

    Object signIn(Req r) {
        String fb = r.get("facebook_id");
        if (fb.isEmpty()) {
            throw new ApiError(422, "invalid", "facebook_id is required");
        }
        User u = users.values().stream().filter(x -> fb.equals(x.facebookId)).findFirst().orElse(null);
        if (u == null) {
            u = new User();
            u.id = nextUserId++;
            u.facebookId = fb;
            u.email = r.get("email");
            String name = r.get("username");
            u.username = name.isEmpty() || usernameTaken(name, -1) ? "user" + u.id : name;
            u.gender = "";
            u.notifications = true;
            u.token = UUID.randomUUID().toString();
            users.put(u.id, u);
        }
        r.me = u;
        JSONObject out = profile(r, u);
        put(out, "token", u.token);
        try {
            put(out.getJSONObject("user"), "token", u.token);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    boolean usernameTaken(String name, int exceptId) {
        return users.values().stream().anyMatch(x -> x.id != exceptId && x.username.equalsIgnoreCase(name));
    }

    Object information(Req r) {
        return obj("terms", "<h1>Terms of use</h1><p>Klap is a photo contest app. Upload only photos you took"
                        + " yourself, be kind to other users, and do not upload offensive content. Prizes are paid to"
                        + " the owner of the photo with the most klaps when a contest ends.</p>",
                "policy", "<h1>Privacy policy</h1><p>Klap stores your Facebook id, email, username and the photos"
                        + " you upload. Your photos and username are public. We never sell your data.</p>");
    }

    // ---------------------------------------------------------------- contests and image lists

    Object contests(Req r) {
        JSONArray a = new JSONArray();
        for (Contest c : contests.values()) {
            if (!c.ended(r.now)) {
                a.put(contest(r, c));
            }
        }
        return a;
    }

    Object winners(Req r) {
        JSONArray a = new JSONArray();
        contests.values().stream().filter(c -> c.ended(r.now))
                .sorted(Comparator.comparingLong((Contest c) -> -c.endsAt))
                .forEach(c -> a.put(contest(r, c)));
        return a;
    }

    Object contestImages(Req r) {
        int id;
        try {
            id = Integer.parseInt(r.get("contest_id"));
        } catch (NumberFormatException e) {
            throw new ApiError(422, "invalid", "contest_id is required");
        }
        if (!contests.containsKey(id)) {
            throw new ApiError(404, "not_found", "Contest not found");
        }
        return items(r, page(ranked(id), r, PAGE));
    }

    Object discover(Req r) {
        List<Photo> list = runningPhotos(r.now);
        Comparator<Photo> byId = Comparator.comparingInt(p -> p.id);
        switch (r.m.group(1)) {
            case "top":
                list.sort(Comparator.comparingInt((Photo p) -> -p.claps.size()).thenComparing(byId));
                break;
            case "trending":
                list.sort(Comparator.comparingInt((Photo p) -> -recentClaps(p, r.now))
                        .thenComparingInt(p -> -p.claps.size()).thenComparing(byId));
                break;
            default:
                list.sort(Comparator.comparingLong((Photo p) -> -p.createdAt).thenComparing(byId.reversed()));
        }
        return items(r, page(list, r, PAGE));
    }

    Object boosts(Req r) {
        return items(r, runningPhotos(r.now).stream().filter(p -> p.boosted).collect(Collectors.toList()));
    }

    /** user_id if given, else the session user. */
    User subject(Req r) {
        return r.get("user_id").isEmpty() ? r.me : user(parseId(r.get("user_id")));
    }

    static int parseId(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            throw new ApiError(422, "invalid", "Not an id: " + s);
        }
    }

    Object favorites(Req r) {
        int uid = subject(r).id;
        List<Photo> list = photos.values().stream().filter(p -> p.claps.containsKey(uid))
                .sorted(Comparator.comparingLong((Photo p) -> -p.claps.get(uid)).thenComparingInt(p -> p.id))
                .collect(Collectors.toList());
        JSONArray a = new JSONArray();
        for (Photo p : page(list, r, FAVORITES_PAGE)) {
            Contest c = contestOf(p);
            JSONObject contest = put(contest(r, c), "is_winner", c.ended(r.now));
            contest.remove("is_new");
            a.put(put(item(r, p), "contest", contest));
        }
        return a;
    }

    Object uploads(Req r) {
        int uid = subject(r).id;
        List<Photo> list = photos.values().stream().filter(p -> p.userId == uid)
                .sorted(Comparator.comparingLong((Photo p) -> -p.createdAt).thenComparingInt(p -> -p.id))
                .collect(Collectors.toList());
        JSONArray a = new JSONArray();
        for (Photo p : page(list, r, PAGE)) {
            Contest c = contestOf(p);
            a.put(put(item(r, p), "ended", c.ended(r.now), "contest_name", c.name,
                    "time_left", timeLeft(c, r.now), "last_claps", recentClaps(p, r.now)));
        }
        return a;
    }

    // ---------------------------------------------------------------- image actions

    Object upload(Req r) {
        Contest c = contests.get(parseId(r.get("contest_id")));
        if (c == null) {
            throw new ApiError(404, "not_found", "Contest not found");
        }
        if (c.ended(r.now)) {
            throw new ApiError(422, "contest_ended", "This contest has ended");
        }
        String title = r.get("image[title]");
        if (title.isEmpty()) {
            throw new ApiError(422, "invalid", "The photo needs a title");
        }
        Photo p = new Photo();
        p.jpeg = jpegParam(r, "image[file]");
        p.id = nextPhotoId++;
        p.userId = r.me.id;
        p.contestId = c.id;
        p.title = title;
        p.createdAt = r.now;
        photos.put(p.id, p);
        return put(item(r, p), "message", "Your photo was uploaded to " + c.name);
    }

    static byte[] jpegParam(Req r, String name) {
        byte[] b;
        try {
            // A '+' sent unencoded arrives as a space.
            b = Base64.getMimeDecoder().decode(r.get(name).replace(' ', '+'));
        } catch (IllegalArgumentException e) {
            b = new byte[0];
        }
        if (b.length < 4 || (b[0] & 0xff) != 0xFF || (b[1] & 0xff) != 0xD8) {
            throw new ApiError(422, "invalid", "The photo must be a base64 JPEG");
        }
        return b;
    }

    Object clap(Req r) {
        Photo p = photo(r.id());
        if (contestOf(p).ended(r.now)) {
            throw new ApiError(422, "contest_ended", "This contest has ended");
        }
        boolean clapped = !p.claps.containsKey(r.me.id);
        if (clapped) {
            p.claps.put(r.me.id, r.now);
            if (p.userId != r.me.id) {
                notifyClap(p, r.now);
            }
        } else {
            p.claps.remove(r.me.id);
        }
        return obj("claps", p.claps.size(), "clapped", clapped);
    }

    void notifyClap(Photo p, long now) {
        Note n = notes.stream().filter(x -> !x.viewed && x.userId == p.userId && x.kind.equals("claps")
                && Integer.valueOf(p.id).equals(x.imageId)).findFirst().orElse(null);
        if (n == null) {
            n = new Note();
            n.id = nextNoteId++;
            n.userId = p.userId;
            n.kind = "claps";
            n.imageId = p.id;
            notes.add(n);
        }
        n.claps++;
        n.at = now;
        n.message = "Your photo \"" + p.title + "\" got " + plural(n.claps, "new klap");
    }

    Object report(Req r) {
        Photo p = photo(r.id());
        reports.add(p.id + ":" + r.me.id + ":" + r.get("message"));
        return obj("message", "Thanks, we will review this photo");
    }

    Object viewed(Req r) {
        photo(r.id()).views++;
        return obj("message", "ok");
    }

    Object boost(Req r) {
        Photo p = ownPhoto(r);
        if (contestOf(p).ended(r.now)) {
            throw new ApiError(422, "contest_ended", "This contest has ended");
        }
        if (!boostPaid) {
            throw new ApiError(402, "payment_required", "Boost not paid: purchases are not available");
        }
        p.boosted = true;
        return obj("message", "Photo boosted", "image_id", String.valueOf(p.id));
    }

    Object renameImage(Req r) {
        Photo p = ownPhoto(r);
        String title = r.get("image[title]");
        if (title.isEmpty()) {
            throw new ApiError(422, "invalid", "The title can't be blank");
        }
        p.title = title;
        return obj("message", "Title updated");
    }

    Object deleteImage(Req r) {
        Photo p = ownPhoto(r);
        photos.remove(p.id);
        notes.removeIf(n -> Integer.valueOf(p.id).equals(n.imageId));
        return obj("message", "Photo deleted");
    }

    // ---------------------------------------------------------------- users

    Object updateUser(Req r) {
        User u = r.me;
        if (r.id() != u.id) {
            throw new ApiError(403, "forbidden", "You can only edit your own profile");
        }
        String email = r.get("user[email]"), name = r.get("user[username]");
        if (r.p.containsKey("user[email]")) {
            if (email.isEmpty() || !email.contains("@")) {
                throw new ApiError(422, "invalid", "The email is not valid");
            }
            if (users.values().stream().anyMatch(x -> x.id != u.id && x.email.equalsIgnoreCase(email))) {
                throw new ApiError(422, "taken", "That email is already in use");
            }
        }
        if (r.p.containsKey("user[username]")) {
            if (name.isEmpty()) {
                throw new ApiError(422, "invalid", "The username can't be blank");
            }
            if (usernameTaken(name, u.id)) {
                throw new ApiError(422, "taken", "That username is already in use");
            }
        }
        Integer year = u.birthYear;
        if (r.p.containsKey("user[birthdate]")) {
            String b = r.get("user[birthdate]");
            try {
                year = b.isEmpty() ? null : Integer.valueOf(b.length() >= 4 ? b.substring(0, 4) : b);
            } catch (NumberFormatException e) {
                throw new ApiError(422, "invalid", "The birthdate is not valid");
            }
        }
        if (r.p.containsKey("user[email]")) {
            u.email = email;
        }
        if (r.p.containsKey("user[username]")) {
            u.username = name;
        }
        u.birthYear = year;
        if (r.p.containsKey("user[instagram]")) {
            u.instagram = r.get("user[instagram]").isEmpty() ? null : r.get("user[instagram]");
        }
        if (r.p.containsKey("user[gender]")) {
            u.gender = r.get("user[gender]");
        }
        return put(profile(r, u), "message", "Your profile was updated");
    }

    Object profilePhoto(Req r) {
        User u = r.me;
        u.avatar = jpegParam(r, "image");
        u.avatarVersion++;
        return put(profile(r, u), "message", "Your profile photo was updated");
    }

    Object confirmEmail(Req r) {
        if (r.me.confirmed) {
            throw new ApiError(411, "already_confirmed", "Your email is already confirmed");
        }
        r.me.confirmed = true;
        return obj("message", "Your email " + r.me.email + " is now confirmed");
    }

    Object follow(Req r) {
        User target = user(r.id());
        if (target.id == r.me.id) {
            throw new ApiError(422, "invalid", "You can't follow yourself");
        }
        Set<Integer> mine = following(r.me.id);
        boolean follow = mine.add(target.id);
        if (!follow) {
            mine.remove(target.id);
        }
        int claps = (int) photos.values().stream().filter(p -> p.userId == target.id)
                .mapToLong(p -> p.claps.size()).sum();
        return obj("case", follow ? "follow" : "unfollow", "claps", claps,
                "message", (follow ? "You now follow " : "You no longer follow ") + target.username);
    }

    JSONArray lites(Req r, List<Integer> ids) {
        JSONArray a = new JSONArray();
        for (int id : ids) {
            a.put(put(userLite(r, users.get(id)), "following", following(r.me.id).contains(id)));
        }
        return a;
    }

    Object followers(Req r) {
        return lites(r, followersOf(user(r.id()).id));
    }

    Object followingList(Req r) {
        return lites(r, following(user(r.id()).id).stream().sorted().collect(Collectors.toList()));
    }

    Object byTerm(Req r) {
        String term = r.get("term").toLowerCase();
        searches.add(term);
        JSONArray a = new JSONArray();
        for (User u : users.values()) {
            if (u.id != r.me.id && u.username.toLowerCase().contains(term)) {
                a.put(put(userLite(r, u), "following", following(r.me.id).contains(u.id)));
            }
        }
        return a;
    }

    Object suggestions(Req r) {
        JSONArray a = new JSONArray();
        for (User u : users.values()) {
            if (u.id == r.me.id || following(r.me.id).contains(u.id)) {
                continue;
            }
            // Up to 4 recent photos, all shown in the strip.
            List<Photo> recent = photos.values().stream().filter(p -> p.userId == u.id)
                    .sorted(Comparator.comparingLong((Photo p) -> -p.createdAt)).limit(4)
                    .collect(Collectors.toList());
            a.put(obj("id", u.id, "username", u.username, "image", avatarUrl(r, u), "following", false,
                    "last_klaps", items(r, recent)));
        }
        return a;
    }

    /**
     * Activity feed: kind "10" = klaps given by a followed user, or given by anyone to the session
     * user's photos; "11" = medals won by followed users or the session user; "12" = new photos of
     * followed users. Newest first.
     */
    Object activity(Req r) {
        User me = r.me;
        Set<Integer> fol = following(me.id);
        List<Object[]> rows = new ArrayList<>(); // {time, item}
        Map<Integer, List<long[]>> byActor = new TreeMap<>(); // actor -> {photo id, time}
        for (Photo p : photos.values()) {
            for (Map.Entry<Integer, Long> e : p.claps.entrySet()) {
                int actor = e.getKey();
                if (actor != me.id && (fol.contains(actor) || p.userId == me.id)) {
                    byActor.computeIfAbsent(actor, k -> new ArrayList<>()).add(new long[]{p.id, e.getValue()});
                }
            }
        }
        for (Map.Entry<Integer, List<long[]>> e : byActor.entrySet()) {
            User actor = users.get(e.getKey());
            List<long[]> list = e.getValue();
            list.sort(Comparator.comparingLong((long[] x) -> -x[1]));
            List<Photo> clapped = list.stream().limit(6).map(x -> photos.get((int) x[0])).collect(Collectors.toList());
            boolean allMine = list.stream().allMatch(x -> photos.get((int) x[0]).userId == me.id);
            String what = allMine ? (list.size() == 1 ? "your photo" : list.size() + " of your photos")
                    : plural(list.size(), "photo");
            rows.add(new Object[]{list.get(0)[1], obj("id", 1_000_000 + actor.id, "kind", "10",
                    "message", actor.username + " klapped " + what, "date", date(list.get(0)[1]),
                    "user", userLite(r, actor), "image", item(r, clapped.get(0)), "last_klaps", items(r, clapped))});
        }
        for (Photo p : photos.values()) {
            User owner = users.get(p.userId);
            Contest c = contestOf(p);
            boolean mineOrFollowed = p.userId == me.id || fol.contains(p.userId);
            int medal = medal(p, r.now);
            if (mineOrFollowed && medal > 0) {
                rows.add(new Object[]{c.endsAt, obj("id", 2_000_000 + p.id, "kind", "11",
                        "message", owner.username + " won a " + MEDALS[medal] + " medal in " + c.name,
                        "date", date(c.endsAt), "user", userLite(r, owner), "image", item(r, p),
                        "last_klaps", new JSONArray())});
            }
            if (fol.contains(p.userId)) {
                rows.add(new Object[]{p.createdAt, obj("id", 3_000_000 + p.id, "kind", "12",
                        "message", owner.username + " uploaded a new photo to " + c.name,
                        "date", date(p.createdAt), "user", userLite(r, owner), "image", item(r, p),
                        "last_klaps", new JSONArray())});
            }
        }
        rows.sort(Comparator.comparingLong((Object[] x) -> -(Long) x[0]));
        JSONArray a = new JSONArray();
        rows.stream().limit(50).forEach(x -> a.put(x[1]));
        return a;
    }

    Object notifications(Req r) {
        JSONArray a = new JSONArray();
        notes.stream().filter(n -> n.userId == r.me.id && !n.viewed)
                .sorted(Comparator.comparingLong((Note n) -> -n.at).thenComparingInt(n -> -n.id))
                .forEach(n -> {
                    JSONObject o = obj("id", String.valueOf(n.id), "kind", n.kind, "message", n.message,
                            "date", date(n.at), "claps", n.claps);
                    if (n.imageId != null && photos.containsKey(n.imageId)) {
                        put(o, "image", item(r, photos.get(n.imageId)));
                    }
                    a.put(o);
                });
        return a;
    }

    Object notificationViewed(Req r) {
        String id = r.get("notification_id");
        Note n = notes.stream().filter(x -> x.userId == r.me.id && String.valueOf(x.id).equals(id))
                .findFirst().orElse(null);
        if (n == null) {
            throw new ApiError(404, "not_found", "Notification not found");
        }
        n.viewed = true;
        return obj("message", "ok");
    }

    Object contact(Req r) {
        String message = r.get("contact[message]");
        if (message.isEmpty()) {
            throw new ApiError(422, "invalid", "The message can't be blank");
        }
        contacts.add(r.me.id + ":" + r.get("contact[subject]") + ":" + message);
        return obj("message", "Thanks for your message, we will get back to you soon");
    }

    Object updateNotifications(Req r) {
        String receive = r.get("receive");
        if (!receive.equals("1") && !receive.equals("0")) {
            throw new ApiError(422, "invalid", "receive must be 1 or 0");
        }
        r.me.notifications = receive.equals("1");
        return obj("notifications", r.me.notifications);
    }

    // ---------------------------------------------------------------- image files

    /** files/photos/{id}.jpg, files/avatars/{id}.jpg, files/avatars/default.jpg, files/contests/{id}.jpg */
    byte[] file(String path) throws IOException {
        Matcher m = Pattern.compile("files/(photos|avatars|contests)/(\\d+|default)\\.jpg").matcher(path);
        if (!m.matches()) {
            return null;
        }
        if (m.group(2).equals("default")) {
            return m.group(1).equals("avatars") ? made("default", Color.LIGHT_GRAY) : null;
        }
        int id = Integer.parseInt(m.group(2));
        switch (m.group(1)) {
            case "photos":
                Photo p = photos.get(id);
                return p == null ? null : p.jpeg != null ? p.jpeg : made("p" + id, color(id, 0f));
            case "avatars":
                User u = users.get(id);
                return u == null ? null : u.avatar;
            default:
                return contests.containsKey(id) ? made("c" + id, color(id, 0.71f)) : null;
        }
    }

    byte[] made(String key, Color c) throws IOException {
        byte[] b = madeImages.get(key);
        if (b == null) {
            b = solidJpeg(c, 320);
            madeImages.put(key, b);
        }
        return b;
    }

    static Color color(int id, float shift) {
        return Color.getHSBColor((id * 0.618034f + shift) % 1f, 0.55f, 0.9f);
    }

    static byte[] solidJpeg(Color c, int size) throws IOException {
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(c);
        g.fillRect(0, 0, size, size);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }
}
