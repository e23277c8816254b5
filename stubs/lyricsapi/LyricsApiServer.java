// Stand-in for the lyrics web API (/search and /lyric), used by tests and the start command.
package lyricsapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Serves the songs from a small text file (format described at the top of songs.txt). */
public final class LyricsApiServer {

    /** One song with its three LRC texts; each lyric is a list of lines. */
    private static final class Song {
        final long id;
        final String title;
        final String artist;
        final Map<String, List<String>> lyrics = new HashMap<>();

        Song(long id, String title, String artist) { this.id = id; this.title = title; this.artist = artist; }

        String lyric(String kind) {
            return String.join("\n", lyrics.getOrDefault(kind, List.of()));
        }
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private final List<Song> songs;

    private LyricsApiServer(HttpServer server, ExecutorService executor, List<Song> songs) {
        this.server = server;
        this.executor = executor;
        this.songs = songs;
    }

    /** Reads the song file, binds 127.0.0.1 on a free port and starts serving. */
    public static LyricsApiServer start() throws IOException {
        List<Song> songs = readSongs(Path.of(System.getProperty("lyricsapi.songs", "stubs/lyricsapi/songs.txt")));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        ExecutorService executor = Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "lyricsapi");
            thread.setDaemon(true);
            return thread;
        });
        LyricsApiServer api = new LyricsApiServer(server, executor, songs);
        server.createContext("/", api::handle);
        server.setExecutor(executor);
        server.start();
        return api;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Starts the server by hand and prints its base URL; it runs until the process is killed. */
    public static void main(String[] args) throws IOException {
        System.out.println(start().baseUrl());
    }

    private static List<Song> readSongs(Path file) throws IOException {
        List<Song> songs = new ArrayList<>();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            int space = line.indexOf(' ');
            String key = space < 0 ? line : line.substring(0, space);
            String rest = space < 0 ? "" : line.substring(space + 1);
            if (key.equals("song")) {
                String[] parts = rest.split("\\|", 3);
                songs.add(new Song(Long.parseLong(parts[0].trim()), parts[1].trim(), parts.length > 2 ? parts[2].trim() : ""));
            } else if (!songs.isEmpty()) {
                songs.get(songs.size() - 1).lyrics.computeIfAbsent(key, k -> new ArrayList<>()).add(rest);
            }
        }
        return songs;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String body = null;
        if (exchange.getRequestMethod().equals("GET") && path.equals("/search")) {
            body = search(query.getOrDefault("keywords", ""));
        } else if (exchange.getRequestMethod().equals("GET") && path.equals("/lyric")) {
            body = lyric(query.getOrDefault("id", ""));
        }
        byte[] bytes = (body == null ? "{\"code\":404}" : body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String search(String title) {
        if (title.isBlank()) return "{\"code\":400}";
        Song found = null;
        for (Song song : songs) if (song.title.equals(title)) { found = song; break; }
        if (found == null) for (Song song : songs) if (song.title.equalsIgnoreCase(title)) { found = song; break; }
        if (found == null) return "{\"code\":200,\"result\":{\"songs\":[],\"songCount\":0}}";
        return "{\"code\":200,\"result\":{\"songs\":[{\"id\":" + found.id + ",\"name\":" + JSONObject.quote(found.title)
                + ",\"artists\":[{\"name\":" + JSONObject.quote(found.artist) + "}]}],\"songCount\":1}}";
    }

    private String lyric(String id) {
        for (Song song : songs) {
            if (String.valueOf(song.id).equals(id)) {
                return "{\"code\":200,\"lrc\":{\"lyric\":" + JSONObject.quote(song.lyric("lrc")) + "},\"tlyric\":{\"lyric\":"
                        + JSONObject.quote(song.lyric("tlyric")) + "},\"romalrc\":{\"lyric\":" + JSONObject.quote(song.lyric("romalrc")) + "}}";
            }
        }
        return "{\"code\":404}";
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw == null) return query;
        for (String part : raw.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? part : part.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8);
            query.putIfAbsent(key, value);
        }
        return query;
    }
}
