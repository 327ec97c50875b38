/*
 * Runs the app's HTTP requests on a five-thread pool and hands results back on the main thread
 * through Callback. JSON calls go through requestJson, open, the body write, readText and parsing.
 * A non-2xx status or any thrown error becomes an ApiException. Successful JSON replies also pass
 * through rememberPlaybackHeaders, which saves headers in AppPreferences. proxyUrl and
 * playbackRequestHeaders read those saved headers back, so they reflect the latest reply that
 * carried them. getBytesBlocking is the one call that runs on the caller's thread.
 */
package com.ralmeria.nmplayer.network;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.ralmeria.nmplayer.data.AppConfig;
import com.ralmeria.nmplayer.data.AppPreferences;
import com.ralmeria.nmplayer.model.PlaybackHeaders;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public final class ApiClient {
    /**
     * Single shared instance, created lazily by get; get is synchronized so concurrent first calls
     * can't build two clients.
     */
    private static ApiClient instance;

    /**
     * The application context is kept instead of the caller's, so the long-lived singleton doesn't
     * hold an Activity.
     */
    private final Context context;
    /**
     * Up to five requests run at once and further ones queue; nothing here shuts the pool down.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(5);
    /**
     * Callbacks are posted to the main looper, so Callback methods run on the UI thread.
     */
    private final Handler main = new Handler(Looper.getMainLooper());

    private ApiClient(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Later calls ignore their context argument and return the first instance.
     */
    public static synchronized ApiClient get(Context context) {
        if (instance == null) instance = new ApiClient(context);
        return instance;
    }

    /**
     * absolute resolves a relative path against AppConfig.API_BASE before the request is queued.
     */
    public void post(String path, JSONObject body, Callback<JSONObject> callback) {
        requestJson("POST", absolute(path), body, null, callback);
    }

    public void postAbsolute(String url, JSONObject body, Callback<JSONObject> callback) {
        requestJson("POST", url, body, null, callback);
    }

    /**
     * Takes a full URL as given, without resolving it through absolute.
     */
    public void get(String url, Callback<JSONObject> callback) {
        requestJson("GET", url, null, null, callback);
    }

    /**
     * Fetches raw text asynchronously. Unlike requestJson, it neither parses the reply nor stores
     * playback headers. A non-2xx reply becomes an ApiException that carries the body as
     * responseBody.
     */
    public void getText(String url, Callback<String> callback) {
        executor.execute(() -> {
            HttpURLConnection connection = null;
            try {
                connection = open(url, "GET", null);
                int status = connection.getResponseCode();
                String text = readText(status >= 200 && status < 300 ? connection.getInputStream() : connection.getErrorStream());
                if (status < 200 || status >= 300) {
                    throw new ApiException("HTTP " + status, status, text, null);
                }
                deliverSuccess(callback, text);
            } catch (ApiException error) {
                deliverError(callback, error);
            } catch (Exception error) {
                deliverError(callback, new ApiException(message(error), -1, "", error));
            } finally {
                if (connection != null) connection.disconnect();
            }
        });
    }

    /**
     * Runs on the calling thread and returns the whole body in memory, so call it off the main
     * thread. A non-2xx status throws with the error body as text; any other failure throws with
     * status -1.
     */
    public byte[] getBytesBlocking(String url, Map<String, String> headers) throws ApiException {
        HttpURLConnection connection = null;
        try {
            connection = open(url, "GET", headers);
            int status = connection.getResponseCode();
            InputStream stream = status >= 200 && status < 300 ? connection.getInputStream() : connection.getErrorStream();
            if (status < 200 || status >= 300) {
                throw new ApiException("HTTP " + status, status, readText(stream), null);
            }
            BufferedInputStream input = new BufferedInputStream(stream);
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            // Copies in 16 KB chunks until read returns -1 at the end of the stream.
            byte[] chunk = new byte[16 * 1024];
            int read;
            while ((read = input.read(chunk)) != -1) {
                output.write(chunk, 0, read);
            }
            return output.toByteArray();
        } catch (ApiException error) {
            // Rethrown as is, so the HTTP status isn't lost to the generic wrapping below.
            throw error;
        } catch (Exception error) {
            throw new ApiException(message(error), -1, "", error);
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    /**
     * Every JSON call ends up here. The public methods always pass null headers, so only open's
     * defaults are sent.
     */
    private void requestJson(String method, String url, JSONObject body, Map<String, String> headers, Callback<JSONObject> callback) {
        executor.execute(() -> {
            HttpURLConnection connection = null;
            try {
                connection = open(url, method, headers);
                if (body != null) {
                    // The body is sent whole rather than in fixed-length streaming mode: a streamed
                    // request's 401 answer loses its body (and so the server's message) on the JVM.
                    byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
                    // setDoOutput must come before getOutputStream, and try-with-resources closes
                    // the stream before the status is read.
                    connection.setDoOutput(true);
                    try (OutputStream output = connection.getOutputStream()) {
                        output.write(bytes);
                    }
                }
                // getResponseCode sends the request if it hasn't gone yet, then blocks for the
                // reply.
                int status = connection.getResponseCode();
                JSONObject json;
                // 2xx bodies come from the input stream and others from the error stream; readText
                // turns a null error stream into "".
                String text = readText(status >= 200 && status < 300 ? connection.getInputStream() : connection.getErrorStream());
                // An empty or whitespace body is treated as an empty object. Malformed JSON throws
                // and is reported with status -1 on success; on an HTTP error, such as an HTML
                // error page, it is read as an empty object so the status is kept.
                try {
                    json = text.trim().isEmpty() ? new JSONObject() : new JSONObject(text);
                } catch (JSONException malformed) {
                    if (status >= 200 && status < 300) throw malformed;
                    json = new JSONObject();
                }
                if (status < 200 || status >= 300) {
                    // Uses the server's "message" field, falling back to e.g. "HTTP 404" when it
                    // is absent.
                    String message = json.optString("message", "HTTP " + status);
                    throw new ApiException(message, status, text, null);
                }
                // Only successful replies update the stored playback headers.
                rememberPlaybackHeaders(json);
                deliverSuccess(callback, json);
            } catch (ApiException error) {
                deliverError(callback, error);
            } catch (Exception error) {
                deliverError(callback, new ApiException(message(error), -1, "", error));
            } finally {
                if (connection != null) connection.disconnect();
            }
        });
    }

    /**
     * Connect timeout is 20 s and read timeout 45 s, and Content-Type is set only for POST. Caller
     * headers are applied last, so a non-empty one replaces a default of the same name, such as
     * User-Agent. Null or empty values are skipped, so they can't blank out a default.
     */
    private HttpURLConnection open(String url, String method, Map<String, String> headers) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(20000);
        connection.setReadTimeout(45000);
        connection.setUseCaches(false);
        connection.setInstanceFollowRedirects(true);
        connection.setRequestProperty("Accept", "application/json, text/plain, */*");
        connection.setRequestProperty("User-Agent", "NMPlayerNative/2.0 (Android)");
        if ("POST".equals(method)) {
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        }
        if (headers != null) {
            for (Map.Entry<String, String> item : headers.entrySet()) {
                if (item.getValue() != null && !item.getValue().isEmpty()) {
                    connection.setRequestProperty(item.getKey(), item.getValue());
                }
            }
        }
        return connection;
    }

    // Stores playback headers sent either at the top level or inside "home".
    private void rememberPlaybackHeaders(JSONObject json) {
        // A top-level playbackHeaders object wins over the one inside home; a reply with neither
        // leaves the stored headers untouched.
        JSONObject headers = json.optJSONObject("playbackHeaders");
        if (headers == null) {
            JSONObject home = json.optJSONObject("home");
            if (home != null) headers = home.optJSONObject("playbackHeaders");
        }
        if (headers != null) {
            AppPreferences.get(context).savePlaybackHeaders(PlaybackHeaders.fromJson(headers));
        }
    }

    public String proxyUrl(String rawUrl) {
        if (rawUrl == null || rawUrl.trim().isEmpty()) return "";
        PlaybackHeaders headers = AppPreferences.get(context).getPlaybackHeaders();
        Uri.Builder builder = Uri.parse(AppConfig.PROXY_BASE).buildUpon()
                .appendQueryParameter("url", rawUrl);
        if (!headers.referer.isEmpty()) builder.appendQueryParameter("referer", headers.referer);
        if (!headers.origin.isEmpty()) builder.appendQueryParameter("origin", headers.origin);
        if (!headers.userAgent.isEmpty()) builder.appendQueryParameter("userAgent", headers.userAgent);
        if (!headers.transcode.isEmpty()) builder.appendQueryParameter("transcode", headers.transcode);
        return builder.build().toString();
    }

    /**
     * Maps the same stored values to request header names for direct fetches such as
     * getBytesBlocking; unlike proxyUrl, it leaves out transcode.
     */
    public Map<String, String> playbackRequestHeaders() {
        PlaybackHeaders headers = AppPreferences.get(context).getPlaybackHeaders();
        Map<String, String> result = new HashMap<>();
        if (!headers.referer.isEmpty()) result.put("Referer", headers.referer);
        if (!headers.origin.isEmpty()) result.put("Origin", headers.origin);
        if (!headers.userAgent.isEmpty()) result.put("User-Agent", headers.userAgent);
        return result;
    }

    /**
     * Full http(s) URLs pass through unchanged, and a missing slash is added: "videos" and
     * "/videos" both give API_BASE + "/videos". Null gives API_BASE itself.
     */
    public static String absolute(String pathOrUrl) {
        if (pathOrUrl == null) return AppConfig.API_BASE;
        if (pathOrUrl.startsWith("http://") || pathOrUrl.startsWith("https://")) return pathOrUrl;
        return AppConfig.API_BASE + (pathOrUrl.startsWith("/") ? pathOrUrl : "/" + pathOrUrl);
    }

    /**
     * Decodes UTF-8 line by line and appends '\n' after each line, so CRLF becomes LF and a
     * non-empty body always ends in a newline.
     */
    private static String readText(InputStream stream) throws Exception {
        if (stream == null) return "";
        StringBuilder builder = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) builder.append(line).append('\n');
        }
        return builder.toString();
    }

    /**
     * A null callback drops the result. The value is already fully read, so the worker's later
     * disconnect in finally can't affect it.
     */
    private <T> void deliverSuccess(Callback<T> callback, T result) {
        if (callback == null) return;
        main.post(() -> callback.onSuccess(result));
    }

    private <T> void deliverError(Callback<T> callback, ApiException error) {
        if (callback == null) return;
        main.post(() -> callback.onError(error));
    }

    /**
     * A null or blank exception message becomes "Network request failed".
     */
    private static String message(Throwable error) {
        String value = error == null ? null : error.getMessage();
        return value == null || value.trim().isEmpty() ? "Network request failed" : value;
    }

    /**
     * For each request with a non-null callback, exactly one of these methods runs, on the main
     * thread.
     */
    public interface Callback<T> {
        void onSuccess(T value);
        void onError(ApiException error);
    }

    /**
     * statusCode holds the HTTP status, or -1 when none was received or when a 2xx body failed to
     * parse; responseBody is never null.
     */
    public static final class ApiException extends Exception {
        public final int statusCode;
        public final String responseBody;

        public ApiException(String message, int statusCode, String responseBody, Throwable cause) {
            super(message, cause);
            this.statusCode = statusCode;
            this.responseBody = responseBody == null ? "" : responseBody;
        }
    }
}
