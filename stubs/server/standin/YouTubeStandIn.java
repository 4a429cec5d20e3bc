/*
 * Stand-in for the YouTube Data API v3 and the search suggest service, which can't be had here: a
 * small HTTP server on loopback over the video catalog in stubs/catalog.tsv. It serves
 * youtube/v3/search, youtube/v3/videos, complete/search (suggestions) and thumb/ID.png (a plain
 * placeholder thumbnail). Run it as its own process with a port (java standin.YouTubeStandIn 8089)
 * or in-process on a free port with start(0).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

public class YouTubeStandIn {

    /** One catalog row: id, title, channel, age in days, ISO 8601 duration, view count. */
    private final Map<String, String[]> catalog = new LinkedHashMap<>();
    private final HttpServer server;

    private YouTubeStandIn(int port) throws IOException {
        for (String line : Files.readAllLines(Paths.get("stubs/catalog.tsv"), StandardCharsets.UTF_8)) {
            if (!line.startsWith("#") && !line.isEmpty()) {
                String[] row = line.split("\t");
                catalog.put(row[0], row);
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // Every path answers with status 200, and the part and key parameters that the YouTube
        // Data API requires are never read here.
        server.createContext("/youtube/v3/search", exchange -> send(exchange, "application/json", search(query(exchange))));
        server.createContext("/youtube/v3/videos", exchange -> send(exchange, "application/json", videos(query(exchange))));
        server.createContext("/complete/search", exchange -> send(exchange, "text/javascript", suggest(query(exchange))));
        server.createContext("/thumb/", exchange -> send(exchange, "image/png", thumbnail(exchange.getRequestURI().getPath())));
        server.start();
    }

    public static YouTubeStandIn start(int port) throws IOException {
        return new YouTubeStandIn(port);
    }

    public static void main(String[] args) throws IOException {
        System.out.println("YouTube stand-in at " + start(Integer.parseInt(args[0])).root());
    }

    public String root() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Points the app's API root and suggest service settings at this server. */
    public void pointSettings() {
        System.setProperty("youtube.api.root", root());
        System.setProperty("suggest.url", root() + "complete/search");
    }

    public void stop() {
        server.stop(0);
    }

    private static Map<String, String> query(HttpExchange exchange) throws UnsupportedEncodingException {
        Map<String, String> parameters = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                parameters.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return parameters;
    }

    private static Set<String> words(String text) {
        Set<String> words = new HashSet<>(Arrays.asList(text.toLowerCase().split("[^\\p{L}\\p{N}]+")));
        words.remove("");
        return words;
    }

    private String search(Map<String, String> parameters) {
        Set<String> queryWords = words(parameters.getOrDefault("q", ""));
        String related = parameters.get("relatedToVideoId");
        Set<String> relatedWords = related == null || !catalog.containsKey(related)
                ? null : words(catalog.get(related)[1]);
        List<String> found = new ArrayList<>();
        for (String[] video : catalog.values()) {
            // A video matches only if every query word appears in its title or channel. With
            // relatedToVideoId, a match must also share a title word with that video and must not
            // be the video itself. Results stay in catalog order, not the API's relevance order.
            boolean matches = words(video[1] + " " + video[2]).containsAll(queryWords);
            if (relatedWords != null) {
                Set<String> shared = words(video[1]);
                shared.retainAll(relatedWords);
                matches &= !video[0].equals(related) && !shared.isEmpty();
            }
            if ("short".equals(parameters.get("videoDuration"))) {
                matches &= Duration.parse(video[4]).getSeconds() < 240;
            }
            if (matches) {
                found.add(video[0]);
            }
        }
        // pageToken is read as a plain offset into the matches, and nextPageToken is that offset
        // as text, unlike the API's opaque tokens. With 12 matches and maxResults 5, page 0
        // returns matches 0 to 4 and token "5".
        int start = Integer.parseInt(parameters.getOrDefault("pageToken", "0"));
        int end = Math.min(found.size(), start + Integer.parseInt(parameters.getOrDefault("maxResults", "5")));
        StringBuilder json = new StringBuilder("{\"kind\":\"youtube#searchListResponse\",");
        if (end < found.size()) {
            json.append("\"nextPageToken\":\"").append(end).append("\",");
        }
        json.append("\"items\":[");
        for (int i = start; i < end; i++) {
            json.append(i > start ? "," : "").append("{\"kind\":\"youtube#searchResult\",\"id\":{\"kind\":\"youtube#video\",\"videoId\":\"")
                    .append(found.get(i)).append("\"}}");
        }
        return json.append("]}").toString();
    }

    private String videos(Map<String, String> parameters) {
        // Each known id gets snippet, contentDetails and statistics whatever part asks for.
        // publishedAt is set that many days before now, and the only thumbnail is a default one
        // served by this server.
        StringBuilder json = new StringBuilder("{\"kind\":\"youtube#videoListResponse\",\"items\":[");
        String separator = "";
        for (String id : parameters.getOrDefault("id", "").split(",")) {
            String[] video = catalog.get(id);
            if (video == null) {
                continue;
            }
            Instant published = Instant.now().truncatedTo(ChronoUnit.SECONDS).minus(Long.parseLong(video[3]), ChronoUnit.DAYS);
            json.append(separator).append("{\"kind\":\"youtube#video\",\"id\":").append(quote(id))
                    .append(",\"snippet\":{\"publishedAt\":\"").append(published).append("\",\"title\":").append(quote(video[1]))
                    .append(",\"channelTitle\":").append(quote(video[2]))
                    .append(",\"thumbnails\":{\"default\":{\"url\":").append(quote(root() + "thumb/" + id + ".png")).append("}}}")
                    .append(",\"contentDetails\":{\"duration\":").append(quote(video[4]))
                    .append("},\"statistics\":{\"viewCount\":").append(quote(video[5])).append("}}");
            separator = ",";
        }
        return json.append("]}").toString();
    }

    private String suggest(Map<String, String> parameters) {
        String query = parameters.getOrDefault("q", "");
        StringBuilder json = new StringBuilder("[").append(quote(query)).append(",[");
        String separator = "";
        for (String[] video : catalog.values()) {
            if (video[1].toLowerCase().contains(query.toLowerCase())) {
                json.append(separator).append(quote(video[1]));
                separator = ",";
            }
        }
        return json.append("]]").toString();
    }

    /** A plain 120x90 placeholder in a colour of its own for each video. */
    private byte[] thumbnail(String path) throws IOException {
        BufferedImage image = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
        int colour = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.5f, 0.8f);
        for (int y = 0; y < 90; y++) {
            for (int x = 0; x < 120; x++) {
                image.setRGB(x, y, colour);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange exchange, String type, Object body) throws IOException {
        byte[] bytes = body instanceof byte[] ? (byte[]) body : ((String) body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + (body instanceof String ? "; charset=UTF-8" : ""));
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
