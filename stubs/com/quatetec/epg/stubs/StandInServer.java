/*
 * STAND-IN, not the real services: the programs API, the Migu service and the sign service that
 * the library calls can't be had here. One small JDK HTTP server, started in-process on a free
 * loopback port, computes every answer from the request and the table of daily line-ups below:
 *   programs API: GET /programs/{yyyyMMdd}/{channel} -> protobuf Programs of that day (UTC+8), or 404.
 *   Migu, reached under its own host names through the proxy setting (a proxied request arrives
 *   with its whole URL): Login -> epgurl; Authenticate -> a new session id, encrypted;
 *   tvChannelList.jsp -> the category's channels; programList.jsp -> the channel's programmes of
 *   every day from begintime to endtime. The last two answer only a session that it gave out.
 *   sign service: GET /sign/encrypt?reqParams=text, GET /sign/decrypt?reqParams=sign -> {"data"}.
 * Its cipher is AES/ECB/PKCS5Padding, Base64, with a key of its own: MG_KEY.
 */
package com.quatetec.epg.stubs;

import api.live.ProgramOuterClass.Program;
import api.live.ProgramOuterClass.Programs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public class StandInServer {
    public static final String MG_KEY = "stand-in-mg-key!";
    private static final ZoneOffset UTC8 = ZoneOffset.ofHours(8);
    private static final DateTimeFormatter MIGU_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    // Daily line-ups by channel (programs API) or contentId (Migu): "HH:mm name", the same every day.
    private static final Map<String, String[]> LINEUPS = Map.of(
            "cntv_cctv1", new String[]{"06:00 Morning News", "12:00 Noon Report", "19:00 Evening News"},
            "cntv_cctv13", new String[]{"00:00 Night Desk", "08:00 Live Report", "20:00 World Today"},
            "CCTV5", new String[]{"07:00 Match Replay", "18:00 Sports Hour"},
            "600001001", new String[]{"09:00 Migu Match Day", "21:00 Migu Highlights"},
            "600002001", new String[]{"10:00 Migu Matinee", "20:00 Migu Night Film"});

    // Migu's channels (contentIds) by category.
    private static final Map<String, String[]> CATEGORIES = Map.of(
            "catauto2000213759", new String[]{"600001001"},
            "catauto2000212604", new String[]{"600002001"},
            "catauto2000199668", new String[0]);

    /** One programme, start and end in epoch seconds. */
    private record Show(String name, long start, long end) {
    }

    private final HttpServer server;
    private final Set<String> sessions = ConcurrentHashMap.newKeySet();

    public StandInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        route("/programs/", this::programs);
        route("/EDS/JSON/Login", exchange -> sendJson(exchange,
                new JSONObject().put("epgurl", "http://" + exchange.getRequestHeaders().getFirst("Host"))));
        route("/EPG/VPE/PHONE/Authenticate", this::authenticate);
        route("/video/p/tvChannelList.jsp", this::channelList);
        route("/video/p/programList.jsp", this::programList);
        route("/sign/encrypt", exchange -> sendJson(exchange,
                new JSONObject().put("data", cipher(Cipher.ENCRYPT_MODE, query(exchange).get("reqParams")))));
        route("/sign/decrypt", exchange -> sendJson(exchange,
                new JSONObject().put("data", cipher(Cipher.DECRYPT_MODE, query(exchange).get("reqParams")))));
        server.start();
    }

    private interface Route {
        void answer(HttpExchange exchange) throws Exception;
    }

    // A request that a route can't answer (a bad sign, a bad day) gets 500.
    private void route(String path, Route route) {
        server.createContext(path, exchange -> {
            try {
                route.answer(exchange);
            } catch (Exception e) {
                send(exchange, 500, new byte[0]);
            }
        });
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
    }

    // The line-up's programmes of one day: each ends where the next starts, the last at midnight.
    private static List<Show> lineup(String key, LocalDate day) {
        String[] entries = LINEUPS.get(key);
        List<Show> shows = new ArrayList<>();
        for (int i = 0; i < entries.length; i++) {
            long end = i + 1 < entries.length ? startOf(day, entries[i + 1])
                    : day.plusDays(1).atStartOfDay().toEpochSecond(UTC8);
            shows.add(new Show(entries[i].substring(6), startOf(day, entries[i]), end));
        }
        return shows;
    }

    private static long startOf(LocalDate day, String entry) {
        return day.atTime(LocalTime.parse(entry.substring(0, 5))).toEpochSecond(UTC8);
    }

    private void programs(HttpExchange exchange) throws Exception {
        String[] parts = exchange.getRequestURI().getPath().split("/");
        if (parts.length != 4 || !LINEUPS.containsKey(parts[3])) {
            send(exchange, 404, new byte[0]);
            return;
        }
        Programs.Builder programs = Programs.newBuilder().setPid(parts[3]).setDate(parts[2]);
        for (Show show : lineup(parts[3], LocalDate.parse(parts[2], DateTimeFormatter.BASIC_ISO_DATE))) {
            programs.addPrograms(Program.newBuilder().setName(show.name())
                    .setStart((int) show.start()).setEnd((int) show.end()));
        }
        send(exchange, 200, programs.build().toByteArray());
    }

    private void authenticate(HttpExchange exchange) throws Exception {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String sign = URLDecoder.decode(new JSONObject(body).getString("sign"), StandardCharsets.UTF_8);
        new JSONObject(cipher(Cipher.DECRYPT_MODE, sign)); // a sign that isn't our JSON fails here
        String sessionId = UUID.randomUUID().toString();
        sessions.add(sessionId);
        String answer = cipher(Cipher.ENCRYPT_MODE, new JSONObject().put("sessionID", sessionId).toString());
        sendJson(exchange, new JSONObject().put("signResponse", URLEncoder.encode(answer, StandardCharsets.UTF_8)));
    }

    private void channelList(HttpExchange exchange) throws Exception {
        String[] contentIds = CATEGORIES.get(query(exchange).get("tvCategoryId"));
        if (!hasSession(exchange) || contentIds == null) {
            send(exchange, 403, new byte[0]);
            return;
        }
        JSONArray channels = new JSONArray();
        for (String contentId : contentIds) {
            channels.put(new JSONObject().put("contentId", contentId).put("programListUrl",
                    "http://" + exchange.getRequestHeaders().getFirst("Host") + "/video/p/programList.jsp"));
        }
        sendJson(exchange, new JSONObject().put("tvChannelList", channels));
    }

    private void programList(HttpExchange exchange) throws Exception {
        Map<String, String> query = query(exchange);
        if (!hasSession(exchange) || !LINEUPS.containsKey(query.get("channelId"))) {
            send(exchange, 403, new byte[0]);
            return;
        }
        DateTimeFormatter range = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
        LocalDate last = LocalDateTime.parse(query.get("endtime"), range).toLocalDate();
        JSONArray list = new JSONArray();
        for (LocalDate day = LocalDateTime.parse(query.get("begintime"), range).toLocalDate();
                !day.isAfter(last); day = day.plusDays(1)) {
            for (Show show : lineup(query.get("channelId"), day)) {
                list.put(new JSONObject().put("name", show.name())
                        .put("starttime", MIGU_TIME.format(LocalDateTime.ofEpochSecond(show.start(), 0, UTC8)))
                        .put("endtime", MIGU_TIME.format(LocalDateTime.ofEpochSecond(show.end(), 0, UTC8))));
            }
        }
        sendJson(exchange, new JSONObject().put("programmeList", list));
    }

    private boolean hasSession(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("EpgSession");
        return header != null && sessions.contains(header.replace("JSESSIONID=", ""));
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }

    private static String cipher(int mode, String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(MG_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
        if (mode == Cipher.ENCRYPT_MODE) {
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        }
        return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    private static void sendJson(HttpExchange exchange, JSONObject json) throws IOException {
        send(exchange, 200, json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
