/*
 * STAND-IN, not the real service: the programs API that the library calls can't be had here.
 * One small JDK HTTP server, started in-process on a free loopback port, computes every answer
 * from the request and the table of daily line-ups below:
 *   GET /programs/{yyyyMMdd}/{channel} -> protobuf Programs of that channel's day (UTC+8), or 404.
 */
package com.quatetec.epg.stubs;

import api.live.ProgramOuterClass.Program;
import api.live.ProgramOuterClass.Programs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StandInServer {
    private static final ZoneOffset UTC8 = ZoneOffset.ofHours(8);

    // Daily line-ups by channel: "HH:mm name", the same every day.
    private static final Map<String, String[]> LINEUPS = Map.of(
            "cntv_cctv1", new String[]{"06:00 Morning News", "12:00 Noon Report", "19:00 Evening News"},
            "cntv_cctv13", new String[]{"00:00 Night Desk", "08:00 Live Report", "20:00 World Today"},
            "CCTV5", new String[]{"07:00 Match Replay", "18:00 Sports Hour"});

    /** One programme, start and end in epoch seconds. */
    private record Show(String name, long start, long end) {
    }

    private final HttpServer server;

    public StandInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/programs/", this::programs);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    // The channel's programmes of one day: each ends where the next starts, the last at midnight.
    private static List<Show> lineup(String channel, LocalDate day) {
        String[] entries = LINEUPS.get(channel);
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

    private void programs(HttpExchange exchange) throws IOException {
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

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
