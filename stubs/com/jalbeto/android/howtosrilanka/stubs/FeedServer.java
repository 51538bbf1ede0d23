package com.jalbeto.android.howtosrilanka.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the album feed server that the app reads (AppDetails), which can't be reached
 * here. It serves the albums of a data file (feed-albums.json beside it) on 127.0.0.1:
 * {@code /?page=N&c=C&pagingmode=next} answers the albums of category C (0 = All, as
 * AlbumCategories' ordinals), newest first, five a page, with absolute paging links;
 * {@code /photos/<name>.png} answers a placeholder PNG (photo.png beside it).
 */
public class FeedServer {

    public static final Path StubsFolder = Path.of("stubs");
    public static final String FeedUrlFormatProperty = "howtosrilanka.feedUrlFormat";
    private static final int PageSize = 5;
    private static final String EndOfFeed = "{\"data\":\"\",\"paging\":{}}";
    private static final String NoAlbums = "{\"data\":\"\",\"paging\":{\"next\":\"\"}}";

    private final Path dataFile;
    private final int requestedPort;
    private HttpServer server;

    /** port 0 takes a free one. */
    public FeedServer(Path dataFile, int port) {
        this.dataFile = dataFile;
        this.requestedPort = port;
    }

    public FeedServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", requestedPort), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** The value for FeedUrlFormatProperty: AppDetails fills the category into %s. */
    public String getFeedUrlFormat() {
        return getBaseUrl() + "/?page=1&c=%s&pagingmode=next";
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        try {
            if (uri.getPath().startsWith("/photos/") && uri.getPath().endsWith(".png")) {
                send(exchange, 200, "image/png", Files.readAllBytes(StubsFolder.resolve("photo.png")));
            } else if (uri.getPath().equals("/")) {
                Map<String, String> query = parseQuery(uri.getRawQuery());
                int page = Integer.parseInt(query.get("page"));
                int category = Integer.parseInt(query.get("c"));
                send(exchange, 200, "application/json", feedPage(page, category).getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException | JSONException e) {
            send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    String feedPage(int page, int category) throws IOException, JSONException {
        String text = new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8).replace("{base}", getBaseUrl());
        JSONArray all = new JSONArray(text);
        List<JSONObject> albums = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            JSONObject album = all.getJSONObject(i);
            if (category == 0 || album.getInt("category") == category) {
                albums.add(album);
            }
        }
        if (albums.isEmpty()) {
            return NoAlbums;
        }
        albums.sort((first, second) -> second.optString("created_time").compareTo(first.optString("created_time")));
        int from = (page - 1) * PageSize;
        if (page < 1 || from >= albums.size()) {
            return EndOfFeed;
        }
        JSONArray data = new JSONArray();
        for (JSONObject album : albums.subList(from, Math.min(from + PageSize, albums.size()))) {
            data.put(album);
        }
        JSONObject paging = new JSONObject();
        if (page > 1) {
            paging.put("previous", pageUrl(page - 1, category));
        }
        paging.put("next", pageUrl(page + 1, category));
        return new JSONObject().put("data", data).put("paging", paging).toString();
    }

    private String pageUrl(int page, int category) {
        return getBaseUrl() + "/?page=" + page + "&c=" + category + "&pagingmode=next";
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                query.put(pair.substring(0, equals), pair.substring(equals + 1));
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream output = exchange.getResponseBody()) {
            output.write(body);
        }
    }
}
