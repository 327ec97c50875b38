/*
 * Stand-in for the media backend and the public IPTV playlists that NM Player talks to; neither can
 * be reached here. One JDK-only file: `java stubs/MediaBackend.java <port>` serves it on
 * 127.0.0.1:<port>, and the tests compile it and start it on a free loopback port.
 *
 * It answers from the data files in stubs/data (catalog.json, media/, iptv/) and from the accounts
 * registered through POST /stub/accounts. POST /stub/iptv {"down": true} makes the playlists answer
 * 503 until {"down": false}. It has no account of its own, gives none a status and
 * never grants a subscription: the status and expireDate of an account are what its registration
 * said. The sign-in service is a plain stand-in, not a rebuild of the real one.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class MediaBackend {
    private static final long TOKEN_SECONDS = 3600;

    private final Path data;
    private final HttpServer server;
    private final Map<String, Map<String, Object>> accounts = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Object>> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Object>> downloads = new ConcurrentHashMap<>();
    private final Map<String, Object> playbackHeadersSeen = new ConcurrentHashMap<>();
    private final AtomicInteger ids = new AtomicInteger();
    private final SecureRandom random = new SecureRandom();
    private Instant lastLogin = Instant.EPOCH;
    private volatile boolean playlistsDown;

    public MediaBackend(Path data, int port) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        MediaBackend backend = new MediaBackend(Paths.get("stubs", "data"), args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        backend.start();
        System.out.println("Stand-in backend on " + backend.base() + " (IPTV base " + backend.base() + "/iptv)");
    }

    public void start() { server.start(); }

    public String base() { return "http://127.0.0.1:" + server.getAddress().getPort(); }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        try {
            if ("GET".equals(method)) {
                playbackHeadersSeen.put(exchange.getRequestURI().toString(), requestHeaders(exchange));
                if (path.startsWith("/media/")) { file(exchange, path.substring(1), false); return; }
                if (path.startsWith("/iptv/") && playlistsDown) { send(exchange, 503, error("Playlists are down.")); return; }
                if (path.startsWith("/iptv/")) { file(exchange, path.substring(1), true); return; }
                if (path.equals("/proxy")) { proxy(exchange); return; }
                if (path.startsWith("/api/download/file/")) { downloadFile(exchange, path.substring(19)); return; }
            } else if ("POST".equals(method)) {
                Map<String, Object> body = object(Json.parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
                if (path.equals("/stub/accounts")) { register(exchange, body); return; }
                if (path.equals("/stub/requests")) { send(exchange, 200, playbackHeadersSeen); return; }
                if (path.equals("/stub/iptv")) { playlistsDown = Boolean.TRUE.equals(body.get("down")); send(exchange, 200, Map.of("down", playlistsDown)); return; }
                if (path.equals("/api/auth/login")) { login(exchange, body); return; }
                if (path.startsWith("/api/auth/device-session/")) { deviceSession(exchange, decode(path.substring(25)), body); return; }
                if (path.equals("/api/auth/refresh-token")) { refresh(exchange, body); return; }
                if (path.equals("/api/source/overview")) { overview(exchange, body); return; }
                if (path.startsWith("/api/movies/page/")) { page(exchange, body, Integer.parseInt(path.substring(17))); return; }
                if (path.equals("/api/search")) { search(exchange, body); return; }
                if (path.equals("/api/movie/details")) { details(exchange, body); return; }
                if (path.equals("/api/quality")) { quality(exchange, body); return; }
                if (path.equals("/api/download")) { download(exchange, body); return; }
            }
            send(exchange, 404, error("No route for " + method + " " + path + "."));
        } catch (RuntimeException failure) {
            send(exchange, 400, error(failure.getMessage() == null ? "Bad request." : failure.getMessage()));
        }
    }

    // ----- Sign-in ---------------------------------------------------------------------------

    private void register(HttpExchange exchange, Map<String, Object> body) throws IOException {
        if (text(body, "emailOrPhone").isEmpty() || text(body, "password").isEmpty()) {
            send(exchange, 400, error("emailOrPhone and password are required."));
            return;
        }
        Map<String, Object> account = new LinkedHashMap<>();
        account.put("id", "user-" + ids.incrementAndGet());
        for (String key : new String[]{"emailOrPhone", "password", "name", "email", "phone", "referenceId", "status", "expireDate"}) {
            account.put(key, text(body, key));
        }
        account.put("lastLogin", "");
        accounts.put((String) account.get("id"), account);
        send(exchange, 201, user(account));
    }

    private void login(HttpExchange exchange, Map<String, Object> body) throws IOException {
        String identity = text(body, "emailOrPhone");
        Map<String, Object> account = accounts.values().stream()
                .filter(candidate -> identity.equalsIgnoreCase((String) candidate.get("emailOrPhone"))
                        || identity.equalsIgnoreCase((String) candidate.get("email"))
                        || identity.equals(candidate.get("phone")))
                .filter(candidate -> candidate.get("password").equals(text(body, "password")))
                .findFirst().orElse(null);
        if (identity.isEmpty() || account == null) {
            send(exchange, 401, error("Invalid email, phone or password."));
            return;
        }
        account.put("lastLogin", nextLoginTime());
        String refreshToken = token();
        refreshTokens.put(refreshToken, (String) account.get("id"));
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("accessToken", accessToken((String) account.get("id")));
        answer.put("refreshToken", refreshToken);
        answer.put("authHost", text(body, "hostname"));
        answer.put("user", user(account));
        send(exchange, 200, answer);
    }

    private void deviceSession(HttpExchange exchange, String id, Map<String, Object> body) throws IOException {
        Map<String, Object> grant = accessTokens.get(text(body, "accessToken"));
        Map<String, Object> account = accounts.get(id);
        if (grant == null || account == null || !id.equals(grant.get("id"))
                || (long) grant.get("exp") <= Instant.now().getEpochSecond()) {
            send(exchange, 401, error("Your login session has expired."));
            return;
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        boolean latest = account.get("lastLogin").equals(text(body, "lastLogin"));
        answer.put("sessionValid", latest);
        if (latest) answer.put("user", user(account));
        else answer.put("message", "This account was signed in on another device.");
        send(exchange, 200, answer);
    }

    private void refresh(HttpExchange exchange, Map<String, Object> body) throws IOException {
        String refreshToken = text(body, "refreshToken");
        String id = refreshTokens.get(refreshToken);
        if (id == null || !accounts.containsKey(id)) {
            send(exchange, 401, error("Your login session has expired."));
            return;
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("accessToken", accessToken(id));
        answer.put("refreshToken", refreshToken);
        answer.put("authHost", text(body, "hostname"));
        send(exchange, 200, answer);
    }

    private Map<String, Object> user(Map<String, Object> account) {
        Map<String, Object> user = new LinkedHashMap<>();
        for (String key : new String[]{"id", "name", "email", "phone", "referenceId", "status", "expireDate", "lastLogin"}) {
            user.put(key, account.get(key));
        }
        return user;
    }

    /** Every login gets a later time than the one before, so two logins never share a lastLogin. */
    private synchronized String nextLoginTime() {
        Instant now = Instant.now();
        lastLogin = now.isAfter(lastLogin) ? now : lastLogin.plusMillis(1);
        return lastLogin.toString();
    }

    /** A JWT-shaped token whose payload carries the account id and an exp claim. */
    private String accessToken(String id) {
        long exp = Instant.now().getEpochSecond() + TOKEN_SECONDS;
        Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
        // The third segment is random bytes, not an HS256 signature of the first two as a JWT
        // would carry, so only this server's accessTokens map can vouch for the token.
        String token = encoder.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8))
                + "." + encoder.encodeToString(Json.write(Map.of("sub", id, "exp", exp)).getBytes(StandardCharsets.UTF_8))
                + "." + token();
        accessTokens.put(token, Map.of("id", id, "exp", exp));
        return token;
    }

    private String token() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    // ----- Catalog ---------------------------------------------------------------------------

    private Map<String, Object> catalog() throws IOException {
        return object(Json.parse(new String(Files.readAllBytes(data.resolve("catalog.json")), StandardCharsets.UTF_8)));
    }

    /** The source's part of the catalog, or null after answering 404 for a source it doesn't list. */
    private Map<String, Object> source(HttpExchange exchange, Map<String, Object> catalog, Map<String, Object> body) throws IOException {
        Object source = object(catalog.get("sources")).get(text(body, "sourceId"));
        if (source == null) send(exchange, 404, error("Source " + text(body, "sourceId") + " is not available."));
        return source == null ? null : object(source);
    }

    private void overview(HttpExchange exchange, Map<String, Object> body) throws IOException {
        Map<String, Object> catalog = catalog();
        Map<String, Object> source = source(exchange, catalog, body);
        if (source == null) return;
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("home", paged(catalog, list(source.get("movies")), 1, exchange, body));
        answer.put("categories", source.get("categories"));
        answer.put("playbackHeaders", catalog.get("playbackHeaders"));
        send(exchange, 200, answer);
    }

    private void page(HttpExchange exchange, Map<String, Object> body, int page) throws IOException {
        Map<String, Object> catalog = catalog();
        Map<String, Object> source = source(exchange, catalog, body);
        if (source == null) return;
        String start = trimSlashes(text(body, "startPath"));
        List<Object> movies = new ArrayList<>();
        for (Object movie : list(source.get("movies"))) {
            boolean listed = start.isEmpty() || list(object(movie).get("paths")).stream().anyMatch(path -> trimSlashes(String.valueOf(path)).equals(start));
            if (listed) movies.add(movie);
        }
        send(exchange, 200, paged(catalog, movies, page, exchange, body));
    }

    private void search(HttpExchange exchange, Map<String, Object> body) throws IOException {
        Map<String, Object> catalog = catalog();
        Map<String, Object> source = source(exchange, catalog, body);
        if (source == null) return;
        String query = text(body, "q").toLowerCase(Locale.ROOT);
        List<Object> movies = new ArrayList<>();
        for (Object movie : list(source.get("movies"))) {
            if (text(object(movie), "title").toLowerCase(Locale.ROOT).contains(query)) movies.add(movie);
        }
        int page = text(body, "page").isEmpty() ? 1 : Integer.parseInt(text(body, "page"));
        send(exchange, 200, paged(catalog, movies, page, exchange, body));
    }

    private Map<String, Object> paged(Map<String, Object> catalog, List<Object> movies, int page, HttpExchange exchange, Map<String, Object> body) {
        int size = Integer.parseInt(text(catalog, "pageSize"));
        int total = Math.max(1, (movies.size() + size - 1) / size);
        List<Object> summaries = new ArrayList<>();
        for (int index = (page - 1) * size; index >= 0 && index < Math.min(movies.size(), page * size); index++) {
            summaries.add(summary(object(movies.get(index)), text(body, "sourceId")));
        }
        Map<String, Object> pagination = new LinkedHashMap<>();
        pagination.put("currentPage", page);
        pagination.put("totalPages", total);
        pagination.put("hasNextPage", page < total);
        pagination.put("hasPreviousPage", page > 1);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("movies", summaries);
        answer.put("pagination", pagination);
        return answer;
    }

    private static Map<String, Object> summary(Map<String, Object> movie, String sourceId) {
        Map<String, Object> summary = new LinkedHashMap<>();
        for (String key : new String[]{"title", "year", "quality", "duration", "rating", "genres"}) {
            if (movie.containsKey(key)) summary.put(key, movie.get(key));
        }
        summary.put("detailUrl", movie.get("url"));
        summary.put("sourceId", sourceId);
        return summary;
    }

    private void details(HttpExchange exchange, Map<String, Object> body) throws IOException {
        Map<String, Object> catalog = catalog();
        Map<String, Object> source = source(exchange, catalog, body);
        if (source == null) return;
        Map<String, Object> movie = find(source, text(body, "url"));
        if (movie == null) {
            send(exchange, 404, error("This title could not be found."));
            return;
        }
        String base = base(exchange);
        Map<String, Object> detail = summary(movie, text(body, "sourceId"));
        for (String key : new String[]{"description", "directors", "actors", "cast", "countries", "audioTracks"}) {
            if (movie.containsKey(key)) detail.put(key, movie.get(key));
        }
        List<Object> streams = new ArrayList<>();
        for (Object stream : streams(catalog, movie)) {
            Map<String, Object> option = new LinkedHashMap<>(object(stream));
            option.put("url", base + option.remove("file"));
            streams.add(option);
        }
        detail.put("streamOptions", streams);
        List<Object> subtitles = new ArrayList<>();
        for (Object subtitle : list(movie.get("subtitles"))) {
            Map<String, Object> track = new LinkedHashMap<>(object(subtitle));
            track.put("url", base + track.remove("file"));
            track.put("format", "vtt");
            subtitles.add(track);
        }
        detail.put("subtitles", subtitles);
        List<Object> parts = new ArrayList<>();
        for (Object part : list(movie.get("parts"))) {
            Map<String, Object> item = new LinkedHashMap<>(object(part));
            if (item.containsKey("file")) item.put("url", base + item.remove("file"));
            parts.add(item);
        }
        detail.put("parts", parts);
        List<Object> related = new ArrayList<>();
        for (Object url : list(movie.get("related"))) {
            Map<String, Object> other = find(source, String.valueOf(url));
            if (other != null) related.add(summary(other, text(body, "sourceId")));
        }
        detail.put("relatedMovies", related);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("success", true);
        answer.put("movie", detail);
        send(exchange, 200, answer);
    }

    private static Map<String, Object> find(Map<String, Object> source, String url) {
        for (Object movie : list(source.get("movies"))) {
            if (trimSlashes(text(object(movie), "url")).equals(trimSlashes(url))) return object(movie);
        }
        return null;
    }

    private static List<Object> streams(Map<String, Object> catalog, Map<String, Object> movie) {
        return movie.containsKey("streams") ? list(movie.get("streams")) : list(object(catalog.get("defaults")).get("streams"));
    }

    // ----- Qualities and downloads -----------------------------------------------------------

    /** The formats of the title that streams this url (a stream of ours, by its path), or null. */
    private List<Object> formats(Map<String, Object> catalog, String url) {
        String path;
        try {
            path = URI.create(url).getPath();
        } catch (IllegalArgumentException malformed) {
            return null;
        }
        Map<String, Object> defaults = object(catalog.get("defaults"));
        for (Object source : object(catalog.get("sources")).values()) {
            for (Object item : list(object(source).get("movies"))) {
                Map<String, Object> movie = object(item);
                for (Object stream : streams(catalog, movie)) {
                    if (text(object(stream), "file").equals(path)) {
                        return list(movie.containsKey("formats") ? movie.get("formats") : defaults.get("formats"));
                    }
                }
            }
        }
        return null;
    }

    private void quality(HttpExchange exchange, Map<String, Object> body) throws IOException {
        List<Object> formats = formats(catalog(), text(body, "url"));
        if (formats == null || formats.isEmpty()) {
            send(exchange, 404, error("No formats were found for this stream."));
            return;
        }
        List<Object> answers = new ArrayList<>();
        for (Object format : formats) {
            Map<String, Object> item = new LinkedHashMap<>(object(format));
            item.put("estimatedSizeText", humanBytes(Long.parseLong(text(item, "size"))));
            item.remove("size");
            answers.add(item);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("success", true);
        answer.put("formats", answers);
        send(exchange, 200, answer);
    }

    private void download(HttpExchange exchange, Map<String, Object> body) throws IOException {
        String url = text(body, "url");
        List<Object> formats = formats(catalog(), url);
        if (formats == null || formats.isEmpty()) {
            send(exchange, 404, error("This stream can't be downloaded."));
            return;
        }
        String quality = text(body, "quality");
        boolean best = quality.isEmpty() || "best".equals(quality);
        Map<String, Object> format = null;
        for (Object item : formats) {
            if (best ? format == null : text(object(item), "format_id").equals(quality)) format = object(item);
        }
        if (format == null) {
            send(exchange, 400, error("Quality " + quality + " is not offered for this stream."));
            return;
        }
        String token = "download-" + ids.incrementAndGet();
        Map<String, Object> job = new LinkedHashMap<>();
        job.put("file", URI.create(url).getPath());
        job.put("size", Long.parseLong(text(format, "size")));
        downloads.put(token, job);
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("token", token);
        item.put("title", text(body, "name"));
        item.put("downloadUrl", "/api/download/file/" + token);
        item.put("progressUrl", "/api/download/progress/" + token);
        item.put("status", "ready");
        item.put("estimatedSizeText", humanBytes((long) job.get("size")));
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("success", true);
        answer.put("download", item);
        send(exchange, 200, answer);
    }

    /** The prepared file: the stream's own bytes, repeated to the size of the chosen quality. */
    private void downloadFile(HttpExchange exchange, String token) throws IOException {
        Map<String, Object> job = downloads.get(token);
        Path media = job == null ? null : data.resolve(String.valueOf(job.get("file")).substring(1)).normalize();
        if (media == null || !media.startsWith(data) || !Files.isRegularFile(media)) {
            send(exchange, 404, error("Unknown download."));
            return;
        }
        byte[] source = Files.readAllBytes(media);
        long size = (long) job.get("size");
        exchange.getResponseHeaders().set("Content-Type", contentType(media.toString()));
        exchange.sendResponseHeaders(200, size);
        try (OutputStream out = exchange.getResponseBody()) {
            for (long sent = 0; sent < size; ) {
                int chunk = (int) Math.min(source.length, size - sent);
                out.write(source, 0, chunk);
                sent += chunk;
            }
        }
    }

    private static String humanBytes(long bytes) {
        if (bytes < 1024 * 1024) return String.format(Locale.US, "%.1f KB", bytes / 1024.0);
        return String.format(Locale.US, "%.1f MB", bytes / (1024.0 * 1024.0));
    }

    private static String trimSlashes(String path) { return path.replaceAll("^/+|/+$", ""); }

    // ----- Files and the proxy ---------------------------------------------------------------

    /** Serves a data file; playlists get this server's address in place of ${base}. */
    private void file(HttpExchange exchange, String relative, boolean playlist) throws IOException {
        Path file = data.resolve(relative).normalize();
        if (!file.startsWith(data) || !Files.isRegularFile(file)) {
            send(exchange, 404, error("Not found: /" + relative));
            return;
        }
        byte[] bytes = Files.readAllBytes(file);
        if (playlist) bytes = new String(bytes, StandardCharsets.UTF_8).replace("${base}", base(exchange)).getBytes(StandardCharsets.UTF_8);
        send(exchange, 200, contentType(relative), bytes);
    }

    /** Fetches url with the given playback headers and returns its status and body. */
    private void proxy(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String target = query.getOrDefault("url", "");
        if (!target.startsWith("http://") && !target.startsWith("https://")) {
            send(exchange, 400, error("url must be an http or https address."));
            return;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(20000);
        if (!query.getOrDefault("referer", "").isEmpty()) connection.setRequestProperty("Referer", query.get("referer"));
        if (!query.getOrDefault("origin", "").isEmpty()) connection.setRequestProperty("Origin", query.get("origin"));
        if (!query.getOrDefault("userAgent", "").isEmpty()) connection.setRequestProperty("User-Agent", query.get("userAgent"));
        int status;
        byte[] body;
        try {
            status = connection.getResponseCode();
            InputStream stream = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            body = stream == null ? new byte[0] : stream.readAllBytes();
        } catch (IOException failure) {
            send(exchange, 502, error("Could not reach " + target + ": " + failure.getMessage()));
            return;
        }
        String type = Optional.ofNullable(connection.getContentType()).orElse("application/octet-stream");
        if (status < 400 && (type.contains("mpegurl") || URI.create(target).getPath().endsWith(".m3u8"))) {
            body = proxiedPlaylist(new String(body, StandardCharsets.UTF_8), target, query, base(exchange)).getBytes(StandardCharsets.UTF_8);
        }
        send(exchange, status, type, body);
    }

    /** Points each URI line of an HLS playlist back through the proxy, resolved against the playlist. */
    private static String proxiedPlaylist(String playlist, String target, Map<String, String> query, String base) {
        StringBuilder out = new StringBuilder();
        for (String line : playlist.split("\n")) {
            String trimmed = line.trim();
            if (trimmed.isEmpty() || trimmed.startsWith("#")) {
                out.append(line).append('\n');
                continue;
            }
            StringBuilder proxied = new StringBuilder(base).append("/proxy?url=").append(encode(URI.create(target).resolve(trimmed).toString()));
            for (String key : new String[]{"referer", "origin", "userAgent", "transcode"}) {
                if (!query.getOrDefault(key, "").isEmpty()) proxied.append('&').append(key).append('=').append(encode(query.get(key)));
            }
            out.append(proxied).append('\n');
        }
        return out.toString();
    }

    /** The playback headers of a request, as the last GET of each address sent them (see POST /stub/requests). */
    private static Map<String, Object> requestHeaders(HttpExchange exchange) {
        Map<String, Object> headers = new LinkedHashMap<>();
        for (String name : new String[]{"Referer", "Origin", "User-Agent"}) {
            headers.put(name, Optional.ofNullable(exchange.getRequestHeaders().getFirst(name)).orElse(""));
        }
        return headers;
    }

    // ----- Plumbing --------------------------------------------------------------------------

    private static String base(HttpExchange exchange) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        return "http://" + (host == null ? "127.0.0.1:" + exchange.getLocalAddress().getPort() : host);
    }

    private static String contentType(String name) {
        if (name.endsWith(".m3u8")) return "application/vnd.apple.mpegurl";
        if (name.endsWith(".m3u")) return "audio/x-mpegurl";
        if (name.endsWith(".ts")) return "video/mp2t";
        if (name.endsWith(".mp4")) return "video/mp4";
        if (name.endsWith(".vtt")) return "text/vtt";
        if (name.endsWith(".png")) return "image/png";
        return "application/octet-stream";
    }

    private static void send(HttpExchange exchange, int status, Object json) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", Json.write(json).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, Object> error(String message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("success", false);
        answer.put("message", message);
        return answer;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> values = new LinkedHashMap<>();
        if (raw == null) return values;
        for (String pair : raw.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) values.put(decode(pair.substring(0, equals)), decode(pair.substring(equals + 1)));
        }
        return values;
    }

    private static String decode(String value) { return URLDecoder.decode(value, StandardCharsets.UTF_8); }

    private static String encode(String value) { return URLEncoder.encode(value, StandardCharsets.UTF_8); }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> object(Object value) {
        return value instanceof Map ? (Map<String, Object>) value : new LinkedHashMap<>();
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Object value) {
        return value instanceof List ? (List<Object>) value : Collections.emptyList();
    }

    private static String text(Map<String, Object> json, String key) {
        Object value = json.get(key);
        if (value instanceof Double && (Double) value == Math.rint((Double) value)) return String.valueOf(((Double) value).longValue());
        return value == null ? "" : String.valueOf(value).trim();
    }

    /** Just enough JSON for the app's requests and the catalog: objects, arrays, strings, numbers, booleans, null. */
    static final class Json {
        private final String text;
        private int at;

        private Json(String text) { this.text = text; }

        static Object parse(String text) {
            if (text == null || text.trim().isEmpty()) return new LinkedHashMap<String, Object>();
            Json json = new Json(text);
            Object value = json.value();
            json.space();
            if (json.at != text.length()) throw new IllegalArgumentException("Malformed JSON at " + json.at + ".");
            return value;
        }

        private Object value() {
            space();
            if (at >= text.length()) throw new IllegalArgumentException("Malformed JSON: unexpected end.");
            char c = text.charAt(at);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                at++;
                space();
                if (peek('}')) return map;
                do {
                    space();
                    String key = string();
                    space();
                    expect(':');
                    map.put(key, value());
                    space();
                } while (peek(','));
                expect('}');
                return map;
            }
            if (c == '[') {
                List<Object> array = new ArrayList<>();
                at++;
                space();
                if (peek(']')) return array;
                do {
                    array.add(value());
                    space();
                } while (peek(','));
                expect(']');
                return array;
            }
            if (c == '"') return string();
            for (String word : new String[]{"true", "false", "null"}) {
                if (text.startsWith(word, at)) {
                    at += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = at;
            while (at < text.length() && "+-0123456789.eE".indexOf(text.charAt(at)) >= 0) at++;
            if (start == at) throw new IllegalArgumentException("Malformed JSON at " + at + ".");
            return Double.valueOf(text.substring(start, at));
        }

        private String string() {
            expect('"');
            StringBuilder out = new StringBuilder();
            while (text.charAt(at) != '"') {
                char c = text.charAt(at++);
                if (c != '\\') {
                    out.append(c);
                    continue;
                }
                char escaped = text.charAt(at++);
                switch (escaped) {
                    case 'n': out.append('\n'); break;
                    case 't': out.append('\t'); break;
                    case 'r': out.append('\r'); break;
                    case 'b': out.append('\b'); break;
                    case 'f': out.append('\f'); break;
                    case 'u': out.append((char) Integer.parseInt(text.substring(at, at + 4), 16)); at += 4; break;
                    default: out.append(escaped);
                }
            }
            at++;
            return out.toString();
        }

        private void space() { while (at < text.length() && Character.isWhitespace(text.charAt(at))) at++; }

        private boolean peek(char c) {
            if (at < text.length() && text.charAt(at) == c) { at++; return true; }
            return false;
        }

        private void expect(char c) {
            if (!peek(c)) throw new IllegalArgumentException("Malformed JSON: expected '" + c + "' at " + at + ".");
        }

        static String write(Object value) {
            if (value == null) return "null";
            if (value instanceof String) {
                StringBuilder out = new StringBuilder("\"");
                for (char c : ((String) value).toCharArray()) {
                    if (c == '"' || c == '\\') out.append('\\').append(c);
                    else if (c < 0x20) out.append(String.format(Locale.US, "\\u%04x", (int) c));
                    else out.append(c);
                }
                return out.append('"').toString();
            }
            if (value instanceof Double && (Double) value == Math.rint((Double) value)) return String.valueOf(((Double) value).longValue());
            if (value instanceof Number || value instanceof Boolean) return String.valueOf(value);
            List<String> parts = new ArrayList<>();
            if (value instanceof Map) {
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) parts.add(write(String.valueOf(entry.getKey())) + ":" + write(entry.getValue()));
                return "{" + String.join(",", parts) + "}";
            }
            for (Object item : list(value)) parts.add(write(item));
            return "[" + String.join(",", parts) + "]";
        }
    }
}
