/*
 * Stand-in for the remote API server the app talks to. It is written from the app's callers only:
 * the Retrofit interface and interceptors in api/network, the deserializers and element classes in
 * base/parse and the centers in api/center/impl. It keeps its own small data (accounts, groups,
 * channels, generated programmes, settings) and state (sessions, favourites, PINs, trial use), and
 * computes every answer from the request. JDK only; binds to 127.0.0.1.
 *
 * Run:   java stubs/server/ApiServer.java 8080
 * Tests: ApiServer server = ApiServer.start(0); server.url(); ...; server.stop();
 *
 * Every answer is HTTP 200 with a JSON body. An error is the header "error_code: N" plus the body
 * {"error":{"code":N,"message":"..."}}; only get_test's refusal (81) is the body alone.
 */
package com.symevio.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ApiServer {

    private static final String PREFIX = "/v2.3/json/";
    private static final String SID_NAME = "MWARE_SSID";
    private static final int FAVORITES_ID = 100;
    private static final long DAY = 86400L;
    /** Length of a trial account, in seconds (get_test_time). */
    private static final long TRIAL_SECONDS = 3 * DAY;
    /** How far back an archive channel keeps its finished programmes. */
    private static final long ARCHIVE_DEPTH = 7 * DAY;

    /** Answered without a session. */
    private static final Set<String> OPEN = new HashSet<>(Arrays.asList("login", "get_test_time", "get_test"));
    /** Answered with a session even when the account has no active service. */
    private static final Set<String> ACCOUNT = new HashSet<>(Arrays.asList("account", "logout", "settings2", "settings_set"));
    private static final Set<String> CONTENT = new HashSet<>(Arrays.asList("group_list", "channel_list3", "get_channel",
            "channel_query", "channel_list", "favorites_set", "epg", "epg4", "live_date", "get_url", "archive_next"));

    private static final String[] GROUPS = {"News", "Movies", "Kids", "Music"}; // ids 1..4
    private static final String[][] TITLES = {
            {"Morning News", "World Report", "Business Hour", "Weather and Traffic", "Evening News", "Interview"},
            {"Classic Film", "Comedy Night", "Detective Story", "Western", "Premiere", "Documentary"},
            {"Cartoons", "Science for Kids", "Puppet Show", "Fairy Tales", "Animal World"},
            {"Top Chart", "Live Concert", "Music Videos", "Jazz Hour", "Retro Hits"}};
    /** id, group id, name, flags: v = video, p = protected, a = archive, e = has EPG. */
    private static final Channel[] CHANNELS = {
            new Channel(1, 1, "News One", "vae"),
            new Channel(2, 1, "World News", "vae"),
            new Channel(3, 2, "Cinema", "vae"),
            new Channel(4, 2, "Late Cinema", "vpae"),
            new Channel(5, 3, "Cartoon Time", "ve"),
            new Channel(6, 3, "Kids Club", "vae"),
            new Channel(7, 4, "Music Hits", "ve"),
            new Channel(8, 4, "Jazz Radio", "")};
    private static final List<String> TIME_ZONES = new ArrayList<>();
    private static final List<String> STREAMERS = Arrays.asList("Main", "Reserve"); // ids "1", "2"
    private static final List<String> DEINTERLACE = Arrays.asList("0", "blend", "bob", "discard", "linear", "mean", "x", "yadif", "yadif2x");

    static {
        for (int i = -12; i < 15; i++) {
            TIME_ZONES.add((i < 0 ? "-" : "+") + String.format("%02d:00", Math.abs(i)));
        }
    }

    private static final List<ApiServer> RUNNING = new CopyOnWriteArrayList<>();
    private static volatile long sessionTtlSeconds = 30 * DAY;

    private final HttpServer http;
    private final ExecutorService executor;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Set<String> trialDevices = new HashSet<>();

    private ApiServer(int port) throws IOException {
        long now = now();
        addAccount("demo", "demo123", 1, 12.5, "demo@example.com", "Demo", "User", "1980-05-17", "Springfield", "Freedonia")
                .service(101, 1, "Basic package", now + 365 * DAY).service(102, 5, "Server access", now + 365 * DAY)
                .favorites.addAll(Arrays.asList(1, 3));
        addAccount("viewer", "viewer123", 1, 0.0, "viewer@example.com", "Anna", "Viewer", "1992-11-03", "Riverside", "Freedonia")
                .service(101, 1, "Basic package", now + 30 * DAY);
        // no service at all: content answers 18 (access denied)
        addAccount("blocked", "blocked123", 1, 0.0, "blocked@example.com", "Bob", "Blocked", "1975-01-20", "Lakeside", "Freedonia");
        // every service has run out: content answers 13 (packages expired)
        addAccount("expired", "expired123", 1, 0.0, "expired@example.com", "Eve", "Expired", "1988-07-09", "Hillside", "Freedonia")
                .service(101, 1, "Basic package", now - 10 * DAY);

        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
    }

    /** Starts a server on 127.0.0.1; port 0 picks a free one. */
    public static ApiServer start(int port) {
        try {
            ApiServer server = new ApiServer(port);
            server.http.start();
            RUNNING.add(server);
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        RUNNING.remove(this);
        http.stop(0);
        executor.shutdownNow();
    }

    /** Ends every open session of every running server; their next request answers 12. */
    public static void expireSessions() {
        for (ApiServer server : RUNNING) {
            synchronized (server) {
                server.sessions.clear();
            }
        }
    }

    /** Sessions older than this many seconds answer 12 (default 30 days). */
    public static void setSessionTtl(long seconds) {
        sessionTtlSeconds = seconds;
    }

    public static void main(String[] args) {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("API server listening on " + server.url());
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            synchronized (this) {
                reply = route(exchange);
            }
        } catch (RuntimeException e) {
            // a missing or malformed parameter, an unknown channel or group
            reply = error(2, "bad parameter: " + e.getMessage());
        }
        byte[] body = reply.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        if (reply.code > 0) {
            exchange.getResponseHeaders().set("error_code", String.valueOf(reply.code));
        }
        if (reply.cookie != null) {
            // the client's pattern needs the ';' right after the sid
            exchange.getResponseHeaders().add("Set-Cookie", SID_NAME + "=" + reply.cookie + "; path=/");
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Reply route(HttpExchange exchange) {
        String path = exchange.getRequestURI().getPath();
        String method = path.startsWith(PREFIX) ? path.substring(PREFIX.length()) : "";
        Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
        if (OPEN.contains(method)) {
            return "login".equals(method) ? login(q)
                    : "get_test".equals(method) ? trial(q) : ok("{\"test_time\":" + TRIAL_SECONDS + "}");
        }
        if (!ACCOUNT.contains(method) && !CONTENT.contains(method)) {
            return error(1, "unknown method " + path);
        }
        String sid = sessionId(exchange);
        Session session = sid == null ? null : sessions.get(sid);
        if (session != null && now() - session.created >= sessionTtlSeconds) {
            sessions.remove(sid);
            session = null;
        }
        if (session == null) {
            return error(12, "you are not logged");
        }
        Account a = session.account;
        switch (method) {
            case "account": return ok(auth(sid, a));
            case "logout":
                sessions.remove(sid);
                return ok("{\"message\":\"M_LOGOUT_OK\"}");
            case "settings2": return ok(settings(a));
            case "settings_set": return settingsSet(a, q);
        }

        long now = now();
        if (a.services.isEmpty()) {
            return error(18, "access denied");
        }
        if (a.services.stream().noneMatch(s -> s.expire > now)) {
            return error(13, "packages expired");
        }
        switch (method) {
            case "group_list": {
                List<String> groups = new ArrayList<>();
                for (int gid = 1; gid <= GROUPS.length; gid++) {
                    groups.add("{\"id\":" + gid + ",\"title\":" + str(GROUPS[gid - 1]) + "}");
                }
                groups.add("{\"id\":" + FAVORITES_ID + ",\"title\":\"Favourites\"}"); // last: the client moves it first
                return ok("{\"groups\":" + array(groups) + "}");
            }
            case "channel_list3": return ok("{\"channels\":" + channels(a, group(q.get("gid")), now) + "}");
            case "get_channel": return ok("{\"channels\":[" + channelJson(channel(q), a, now) + "]}");
            case "channel_query": {
                String filter = q.containsKey("name_filter") ? q.get("name_filter").toLowerCase() : "";
                List<String> found = new ArrayList<>();
                for (Channel c : CHANNELS) {
                    if (c.name.toLowerCase().contains(filter)) {
                        found.add(channelJson(c, a, now));
                    }
                }
                return ok("{\"channels\":" + array(found) + "}");
            }
            case "channel_list": {
                List<String> groups = new ArrayList<>();
                for (int gid = 1; gid <= GROUPS.length; gid++) {
                    groups.add(groupJson(gid, GROUPS[gid - 1], a, now));
                }
                if ("1".equals(q.get("show_favorites"))) {
                    groups.add(groupJson(FAVORITES_ID, "Favourites", a, now));
                }
                return ok("{\"groups\":" + array(groups) + "}");
            }
            case "favorites_set": {
                int cid = channel(q).id;
                boolean added = a.favorites.add(cid);
                if (!added) {
                    a.favorites.remove(cid);
                }
                // 2: the channel is now a favourite; 3: it was removed
                return ok("{\"message\":{\"code\":" + (added ? 2 : 3) + "}}");
            }
            case "epg": return epg(a, q, now);
            case "epg4": {
                Channel c = channel(q);
                if (!c.epg) {
                    return error(51, "no EPG for this channel");
                }
                long time = Long.parseLong(q.get("time"));
                List<Programme> days = day(c, time - Math.floorMod(time, DAY));
                days.addAll(day(c, time - Math.floorMod(time, DAY) + DAY));
                List<String> list = new ArrayList<>();
                for (Programme p : days) {
                    if (p.end > time && list.size() < 10) {
                        list.add(programmeJson(c, p, a, now));
                    }
                }
                return ok("{\"epg4\":" + array(list) + "}");
            }
            case "live_date":
                channel(q);
                return ok("{\"start_time\":" + now + "}");
            case "get_url": {
                Channel c = channel(q);
                String url = c.prot && !a.pin.equals(q.get("protect_code")) ? "protected"
                        : url() + "/stream/" + c.id + ".m3u8 :http-caching=" + a.settings.get("buffer");
                return ok("{\"url\":" + str(url) + "}");
            }
            default: return archive(a, q, now); // archive_next
        }
    }

    // ---------------------------------------------------------------- account, trial, settings

    private Reply login(Map<String, String> q) {
        Account a = accounts.get(q.get("login"));
        if (a == null || !a.pass.equals(q.get("pass"))) {
            return error(4, "login incorrect");
        }
        StringBuilder sid = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            sid.append(String.format("%08x", random.nextInt()));
        }
        sessions.put(sid.toString(), new Session(a, now()));
        Reply reply = ok(auth(sid.toString(), a));
        reply.cookie = sid.toString();
        return reply;
    }

    /** A fresh trial account once per device uuid. */
    private Reply trial(Map<String, String> q) {
        String uuid = q.get("uuid");
        if (uuid == null || uuid.isEmpty()) {
            return error(2, "uuid required");
        }
        if (!trialDevices.add(uuid)) {
            // the caller reads this refusal from the body (AccessElement.isPass), not from a header
            return new Reply(0, "{\"error\":{\"code\":81,\"message\":\"test access expired\"}}");
        }
        String login = "trial" + trialDevices.size();
        String pass = String.format("%06d", random.nextInt(1000000));
        addAccount(login, pass, 6, 0.0, "", "Trial", "User", "2000-01-01", "", "")
                .service(900, 1, "Trial package", now() + TRIAL_SECONDS);
        return ok("{\"test_data\":{\"login\":" + str(login) + ",\"pass\":" + str(pass) + "}}");
    }

    private static String auth(String sid, Account a) {
        List<String> services = new ArrayList<>();
        for (Service s : a.services) {
            services.add("{\"id\":" + s.id + ",\"type\":" + s.type + ",\"name\":" + str(s.name) + ",\"expire\":" + s.expire + "}");
        }
        return "{\"sid\":" + str(sid) + ",\"sid_name\":" + str(SID_NAME) + ",\"account\":{\"login\":" + str(a.login)
                + ",\"type\":" + a.type + ",\"balance\":" + a.balance + ",\"mail\":" + str(a.profile[0])
                + ",\"reg_date\":" + a.regDate + ",\"first_name\":" + str(a.profile[1]) + ",\"last_name\":" + str(a.profile[2])
                + ",\"birth_date\":" + str(a.profile[3]) + ",\"city\":" + str(a.profile[4]) + ",\"country\":" + str(a.profile[5])
                + ",\"services\":" + array(services) + "}}";
    }

    private static String settings(Account a) {
        List<String> values = new ArrayList<>();
        for (Map.Entry<String, String> e : a.settings.entrySet()) {
            values.add(str(e.getKey()) + ":" + str(e.getValue()));
        }
        List<String> zones = new ArrayList<>();
        for (String tz : TIME_ZONES) {
            zones.add(str(tz));
        }
        List<String> streamers = new ArrayList<>();
        for (int i = 0; i < STREAMERS.size(); i++) {
            streamers.add("{\"id\":" + str(String.valueOf(i + 1)) + ",\"name\":" + str(STREAMERS.get(i)) + "}");
        }
        return "{\"settings\":{" + String.join(",", values) + "},\"lists\":{\"time_zones\":" + array(zones)
                + ",\"streamers\":" + array(streamers) + "}}";
    }

    /** Checks every value given, then applies them all and lists them, pin1 first (PinDialog reads item 0). */
    private static Reply settingsSet(Account a, Map<String, String> q) {
        Map<String, String> changed = new LinkedHashMap<>();
        if (q.containsKey("pin1") || q.containsKey("pin2")) {
            // pin1 is the current PIN, pin2 the new one (SettingsCenter.sendPin1Code(oldCode, newCode))
            if (!a.pin.equals(q.get("pin1"))) {
                return error(54, "wrong pin");
            }
            changed.put("pin1", q.get("pin2"));
        }
        if (q.containsKey("timezone")) {
            changed.put("timezone", check(TIME_ZONES, q.get("timezone")));
        }
        if (q.containsKey("buffer")) {
            changed.put("buffer", String.valueOf(Integer.parseInt(q.get("buffer"))));
        }
        if (q.containsKey("streamer")) {
            int id = Integer.parseInt(q.get("streamer"));
            if (id < 1 || id > STREAMERS.size()) {
                throw new IllegalArgumentException("unknown streamer " + id);
            }
            changed.put("streamer", String.valueOf(id));
        }
        if (q.containsKey("deinterlace")) {
            changed.put("deinterlace", check(DEINTERLACE, q.get("deinterlace")));
        }
        if (changed.containsValue(null) || "".equals(changed.get("pin1"))) {
            return error(2, "value missing");
        }
        List<String> items = new ArrayList<>();
        for (Map.Entry<String, String> e : changed.entrySet()) {
            if ("pin1".equals(e.getKey())) {
                a.pin = e.getValue();
            } else {
                a.settings.put(e.getKey(), e.getValue());
            }
            items.add("{\"name\":" + str(e.getKey()) + ",\"value\":" + str(e.getValue()) + "}");
        }
        return ok("{\"settings\":" + array(items) + "}");
    }

    // ---------------------------------------------------------------- channels and programmes

    private static String channels(Account a, int gid, long now) {
        List<String> list = new ArrayList<>();
        for (Channel c : CHANNELS) {
            if (gid == FAVORITES_ID ? a.favorites.contains(c.id) : c.gid == gid) {
                list.add(channelJson(c, a, now));
            }
        }
        return array(list);
    }

    private static String groupJson(int id, String title, Account a, long now) {
        return "{\"id\":" + id + ",\"title\":" + str(title) + ",\"channels\":" + channels(a, id, now) + "}";
    }

    /** epg_progname, epg_start, epg_end: the programme running now ("" when the channel has no EPG). */
    private static String channelJson(Channel c, Account a, long now) {
        Programme p = c.epg ? programmeAt(c, now) : null;
        return "{\"id\":" + c.id + ",\"name\":" + str(c.name) + ",\"is_video\":" + (c.video ? 1 : 0)
                + ",\"protected\":" + (c.prot ? 1 : 0) + ",\"have_archive\":" + (c.archive ? 1 : 0)
                + ",\"icon\":" + str("/img/ico/" + c.id + ".png") + ",\"epg_progname\":" + str(p == null ? "" : p.name)
                + ",\"is_favorite\":" + (a.favorites.contains(c.id) ? 1 : 0)
                + ",\"epg_start\":" + (p == null ? "\"\"" : String.valueOf(p.start))
                + ",\"epg_end\":" + (p == null ? "\"\"" : String.valueOf(p.end)) + "}";
    }

    /** The programmes of the day "day" (ddMMyy), taken as a UTC day like every programme boundary here. */
    private static Reply epg(Account a, Map<String, String> q, long now) {
        Channel c = channel(q);
        LocalDate date;
        try {
            date = LocalDate.parse(q.get("day"), DateTimeFormatter.ofPattern("ddMMyy"));
        } catch (RuntimeException e) {
            return error(9, "need day ddMMyy");
        }
        if (!c.epg) {
            return error(7, "no EPG for this channel");
        }
        List<String> list = new ArrayList<>();
        for (Programme p : day(c, date.toEpochDay() * DAY)) {
            list.add(programmeJson(c, p, a, now));
        }
        return ok("{\"epg\":" + array(list) + "}");
    }

    /** The archived programme running at "time"; the URL starts at that time. */
    private Reply archive(Account a, Map<String, String> q, long now) {
        Channel c = channel(q);
        long time = Long.parseLong(q.get("time"));
        Programme p = c.epg ? programmeAt(c, time) : null;
        if (p == null || !hasArchive(c, p, now)) {
            return error(58, "archive not found");
        }
        String url = c.prot && !a.pin.equals(q.get("protect_code")) ? "protected"
                : url() + "/archive/" + c.id + "/" + time + ".m3u8 :http-caching=" + a.settings.get("buffer")
                + " :run-time=" + (p.end - time); // the recording ends with its programme
        return ok("{\"archive\":{\"start\":" + p.start + ",\"end\":" + p.end + ",\"progname\":" + str(p.name)
                + ",\"url\":" + str(url) + "}}");
    }

    /** t_start is the start as HH:mm in the account's time zone setting. */
    private static String programmeJson(Channel c, Programme p, Account a, long now) {
        String time = Instant.ofEpochSecond(p.start).atOffset(ZoneOffset.of(a.settings.get("timezone")))
                .format(DateTimeFormatter.ofPattern("HH:mm"));
        return "{\"ut_start\":" + p.start + ",\"ut_end\":" + p.end + ",\"progname\":" + str(p.name)
                + ",\"t_start\":" + str(time) + ",\"have_archive\":" + (hasArchive(c, p, now) ? 1 : 0)
                + ",\"is_live\":" + (p.start <= now && now < p.end ? 1 : 0) + "}";
    }

    /** Finished programmes of an archive channel, back to ARCHIVE_DEPTH. */
    private static boolean hasArchive(Channel c, Programme p, long now) {
        return c.archive && p.end <= now && p.start >= now - ARCHIVE_DEPTH;
    }

    /** One UTC day (dayStart = midnight) of 1, 1.5 or 2 hour slots; always the same for a channel and day. */
    private static List<Programme> day(Channel c, long dayStart) {
        List<Programme> list = new ArrayList<>();
        Random r = new Random(c.id * 1000003L + dayStart / DAY);
        String[] titles = TITLES[c.gid - 1];
        for (long t = dayStart; t < dayStart + DAY; t = list.get(list.size() - 1).end) {
            long end = Math.min(t + (2 + r.nextInt(3)) * 1800L, dayStart + DAY);
            list.add(new Programme(t, end, titles[r.nextInt(titles.length)]));
        }
        return list;
    }

    private static Programme programmeAt(Channel c, long time) {
        for (Programme p : day(c, time - Math.floorMod(time, DAY))) {
            if (p.start <= time && time < p.end) {
                return p;
            }
        }
        return null;
    }

    private static Channel channel(Map<String, String> q) {
        int cid = Integer.parseInt(q.get("cid"));
        for (Channel c : CHANNELS) {
            if (c.id == cid) {
                return c;
            }
        }
        throw new IllegalArgumentException("unknown channel " + cid);
    }

    private static int group(String gid) {
        int id = Integer.parseInt(gid);
        if (id != FAVORITES_ID && (id < 1 || id > GROUPS.length)) {
            throw new IllegalArgumentException("unknown group " + id);
        }
        return id;
    }

    // ---------------------------------------------------------------- helpers

    private Account addAccount(String login, String pass, int type, double balance, String... profile) {
        Account a = new Account(login, pass, type, balance, profile);
        accounts.put(login, a);
        return a;
    }

    private static String check(List<String> allowed, String value) {
        if (!allowed.contains(value)) {
            throw new IllegalArgumentException("unknown value " + value);
        }
        return value;
    }

    private static String sessionId(HttpExchange exchange) {
        for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", new ArrayList<>())) {
            for (String part : header.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && SID_NAME.equals(kv[0])) {
                    return kv[1];
                }
            }
        }
        return null;
    }

    /** Percent-decodes the query; a literal '+' stays '+' (a time zone such as +03:00 may arrive unencoded). */
    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            try {
                map.put(URLDecoder.decode(kv[0].replace("+", "%2B"), "UTF-8"),
                        kv.length > 1 ? URLDecoder.decode(kv[1].replace("+", "%2B"), "UTF-8") : "");
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return map;
    }

    private static String array(List<String> items) {
        return "[" + String.join(",", items) + "]";
    }

    private static String str(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
    }

    private static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    private static Reply ok(String body) {
        return new Reply(0, body);
    }

    private static Reply error(int code, String message) {
        return new Reply(code, "{\"error\":{\"code\":" + code + ",\"message\":" + str(message) + "}}");
    }

    private static final class Reply {
        final int code;
        final String body;
        String cookie;

        Reply(int code, String body) { this.code = code; this.body = body; }
    }

    private static final class Channel {
        final int id, gid;
        final String name;
        final boolean video, prot, archive, epg;

        Channel(int id, int gid, String name, String flags) {
            this.id = id;
            this.gid = gid;
            this.name = name;
            video = flags.contains("v");
            prot = flags.contains("p");
            archive = flags.contains("a");
            epg = flags.contains("e");
        }
    }

    private static final class Programme {
        final long start, end;
        final String name;

        Programme(long start, long end, String name) { this.start = start; this.end = end; this.name = name; }
    }

    private static final class Service {
        final int id, type;
        final String name;
        final long expire;

        Service(int id, int type, String name, long expire) { this.id = id; this.type = type; this.name = name; this.expire = expire; }
    }

    private static final class Session {
        final Account account;
        final long created;

        Session(Account account, long created) { this.account = account; this.created = created; }
    }

    private static final class Account {
        final String login, pass;
        final int type;
        final double balance;
        final long regDate = 1400000000L;
        /** mail, first name, last name, birth date (yyyy-MM-dd), city, country */
        final String[] profile;
        final List<Service> services = new ArrayList<>();
        final Set<Integer> favorites = new LinkedHashSet<>();
        final Map<String, String> settings = new LinkedHashMap<>();
        String pin = "0000";

        Account(String login, String pass, int type, double balance, String[] profile) {
            this.login = login;
            this.pass = pass;
            this.type = type;
            this.balance = balance;
            this.profile = profile;
            settings.put("buffer", "3000");
            settings.put("timezone", "+03:00");
            settings.put("deinterlace", "0");
            settings.put("streamer", "1");
        }

        Account service(int id, int type, String name, long expire) {
            services.add(new Service(id, type, name, expire));
            return this;
        }
    }
}
