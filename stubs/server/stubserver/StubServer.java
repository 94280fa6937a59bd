/*
 * Stand-in for the app's servers, which can't be had here: one small HTTP server on 127.0.0.1:80
 * that does their work from the data files in stubs/data. stubs/hosts points the server names at
 * it. By host:
 *   api.player.example       check/<lang>/<version>/, search/?q=&pageToken=, related/<id>/,
 *                            featured/?offset=, ping/song/<id>/
 *   download.player.example  link/<id>/ (a ParseResult with the song's link), file/<id>.m4a
 *   log.player.example       ?v=<id>
 *   api.tunebox.example      new-ads/?language=&version=
 *   any                      picture/<name>.png
 * Each request is counted by its path, so that a test can read what reached the server.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StubServer {

    public static final int PAGE = 10;

    private static final File DATA = new File("stubs/data");
    private static final Gson GSON = new Gson();
    private static final Map<String, Integer> COUNTS = new ConcurrentHashMap<>();

    private static HttpServer server;

    /** Starts the server once; each start forgets the requests counted so far. */
    public static synchronized void start() throws IOException {
        COUNTS.clear();
        if (server != null) return;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/", StubServer::handle);
        server.start();
    }

    /** Stops the server, as when it can't be reached. */
    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    /** How many requests reached this path (host, then path, as "api.player.example/ping/song/x/"). */
    public static int count(String path) {
        return COUNTS.getOrDefault(path, 0);
    }

    public static List<JsonObject> songs() throws IOException {
        List<JsonObject> songs = new ArrayList<>();
        for (JsonElement song : read("songs.json").getAsJsonArray()) songs.add(song.getAsJsonObject());
        return songs;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "");
            String path = exchange.getRequestURI().getPath().substring(1);
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            COUNTS.merge(host + "/" + path, 1, Integer::sum);
            String[] parts = path.split("/");

            if (path.startsWith("picture/")) {
                send(exchange, 200, "image/png", Files.readAllBytes(new File(DATA, "picture.png").toPath()));
            } else if (host.equals("api.tunebox.example") && path.equals("new-ads/")) {
                json(exchange, ads(query.get("language")));
            } else if (host.equals("log.player.example")) {
                json(exchange, "{\"code\":200}");
            } else if (host.equals("download.player.example") && parts[0].equals("link")) {
                JsonObject song = song(parts[1]);
                JsonObject result = new JsonObject();
                result.addProperty("success", song != null);
                if (song != null) result.addProperty("result", "http://download.player.example/file/" + parts[1] + ".m4a");
                json(exchange, result.toString());
            } else if (host.equals("download.player.example") && parts[0].equals("file") && song(parts[1].replace(".m4a", "")) != null) {
                sendSlowly(exchange, Files.readAllBytes(new File(DATA, "song.m4a").toPath()));
            } else if (host.equals("api.player.example")) {
                api(exchange, parts, query);
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", new byte[0]);
        }
    }

    private static void api(HttpExchange exchange, String[] parts, Map<String, String> query) throws IOException {
        List<JsonObject> songs = songs();
        switch (parts[0]) {
            case "check":
                json(exchange, check(parts[1], parts[2]));
                return;
            case "featured":
                json(exchange, page(songs, Integer.parseInt(query.getOrDefault("offset", "0"))));
                return;
            case "search": {
                String key = query.getOrDefault("q", "").toLowerCase(Locale.ENGLISH);
                List<JsonObject> found = new ArrayList<>();
                for (JsonObject song : songs) {
                    if (text(song, "title").toLowerCase(Locale.ENGLISH).contains(key) || text(song, "channel").toLowerCase(Locale.ENGLISH).contains(key)) found.add(song);
                }
                String token = query.getOrDefault("pageToken", "");
                json(exchange, page(found, token.isEmpty() ? 0 : Integer.parseInt(token)));
                return;
            }
            case "related": {
                JsonObject song = song(parts[1]);
                if (song == null) break;
                List<JsonObject> related = new ArrayList<>();
                for (JsonObject other : songs) {
                    if (!other.equals(song) && text(other, "channel").equals(text(song, "channel"))) related.add(other);
                }
                for (JsonObject other : songs) {
                    if (!other.equals(song) && !related.contains(other)) related.add(other);
                }
                json(exchange, page(related, 0));
                return;
            }
            case "ping":
                if (parts.length > 2 && song(parts[2]) != null) {
                    json(exchange, "{\"code\":200}");
                    return;
                }
                break;
        }
        send(exchange, 404, "text/plain", new byte[0]);
    }

    private static String page(List<JsonObject> songs, int offset) {
        JsonObject page = new JsonObject();
        JsonArray items = new JsonArray();
        for (int i = offset; i < Math.min(songs.size(), offset + PAGE); i++) items.add(songs.get(i));
        page.add("items", items);
        page.addProperty("pageToken", String.valueOf(offset + items.size()));
        return page.toString();
    }

    private static String check(String language, String version) throws IOException {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 200);
        for (JsonElement message : read("check.json").getAsJsonObject().getAsJsonArray("messages")) {
            JsonObject m = message.getAsJsonObject();
            if (text(m, "language").equals(language) && text(m, "versionId").equals(version)) answer.add("message", m);
        }
        return answer.toString();
    }

    private static String ads(String language) throws IOException {
        JsonArray items = new JsonArray();
        for (JsonElement item : read("ads.json").getAsJsonObject().getAsJsonArray("items")) {
            String forLanguage = text(item.getAsJsonObject(), "language");
            if (forLanguage.equals("*") || forLanguage.equals(language)) items.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.add("items", items);
        return answer.toString();
    }

    private static JsonObject song(String id) throws IOException {
        for (JsonObject song : songs()) {
            if (text(song, "id").equals(id)) return song;
        }
        return null;
    }

    private static String text(JsonObject object, String name) {
        return object.has(name) ? object.get(name).getAsString() : "";
    }

    private static JsonElement read(String name) throws IOException {
        return GSON.fromJson(new String(Files.readAllBytes(new File(DATA, name).toPath()), StandardCharsets.UTF_8), JsonElement.class);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            int equals = pair.indexOf('=');
            if (equals < 0) query.put(URLDecoder.decode(pair, StandardCharsets.UTF_8), "");
            else query.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
        }
        return query;
    }

    /** Sends a file as a server far away would: a kilobyte at a time. */
    private static void sendSlowly(HttpExchange exchange, byte[] body) throws IOException, InterruptedException {
        exchange.getResponseHeaders().set("Content-Type", "audio/mp4");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            for (int offset = 0; offset < body.length; offset += 1024) {
                out.write(body, offset, Math.min(1024, body.length - offset));
                out.flush();
                Thread.sleep(40);
            }
        }
        exchange.close();
    }

    private static void json(HttpExchange exchange, String body) throws IOException {
        send(exchange, 200, "application/json", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }
}
