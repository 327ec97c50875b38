/*
 * Wraps each backend call the app makes for browsing, search, details, quality lookup and download
 * creation in a typed, callback-based method. Every method builds a JSON body, POSTs it through
 * the shared ApiClient and turns the JSON reply into model objects handed to the caller's
 * Callback. Browsing, paging and search reuse parseMoviePage through jsonCallback, which turns
 * parse exceptions into error messages. Details, qualities and downloads use their own reply
 * handlers. Quality and download requests also send the playback headers stored in AppPreferences.
 */
package com.ralmeria.nmplayer.repo;

import android.content.Context;

import com.ralmeria.nmplayer.data.AppPreferences;
import com.ralmeria.nmplayer.model.CollectionItem;
import com.ralmeria.nmplayer.model.DownloadItem;
import com.ralmeria.nmplayer.model.Movie;
import com.ralmeria.nmplayer.model.MovieDetail;
import com.ralmeria.nmplayer.model.MoviePage;
import com.ralmeria.nmplayer.model.Pagination;
import com.ralmeria.nmplayer.model.PlaybackHeaders;
import com.ralmeria.nmplayer.model.QualityOption;
import com.ralmeria.nmplayer.network.ApiClient;
import com.ralmeria.nmplayer.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MovieRepository {
    private final ApiClient api;
    private final Context context;

    /**
     * Errors reach callers only as message strings; ApiClient exceptions are reduced to their
     * getMessage().
     */
    public interface Callback<T> { void onSuccess(T value); void onError(String message); }

    public MovieRepository(Context context) {
        // The application context is kept rather than the caller's, so the repository does not
        // hold a reference to a short-lived Activity.
        this.context = context.getApplicationContext();
        api = ApiClient.get(context);
    }

    public void overview(String sourceId, Callback<MoviePage> callback) {
        JSONObject body = sourceBody(sourceId);
        api.post("/api/source/overview", body, jsonCallback(root -> {
            JSONObject home = root.optJSONObject("home");
            // When a "home" object exists, its movies and pagination are used; otherwise both are
            // read from the root.
            MoviePage page = parseMoviePage(home == null ? root : home, sourceId);
            JSONArray categories = root.optJSONArray("categories");
            if (categories != null) {
                for (int i = 0; i < categories.length(); i++) {
                    JSONObject item = categories.optJSONObject(i);
                    if (item == null) continue;
                    String name = JsonUtils.string(item, "name", "title");
                    String path = JsonUtils.string(item, "path", "url");
                    if (!name.isEmpty() && !path.isEmpty() && !hiddenCategory(sourceId, name, path)) {
                        // Each category gets a badge label: names of three characters or fewer are
                        // uppercased whole, and longer names use their first three, so "Action"
                        // gives "ACT" and "tv" gives "TV". All badges share one fixed colour.
                        page.categories.add(new CollectionItem(name, path, name.length() <= 3 ? name.toUpperCase() : name.substring(0, Math.min(3, name.length())).toUpperCase(), "#334155"));
                    }
                }
            }
            return page;
        }, callback));
    }

    public void page(String sourceId, String path, int page, Callback<MoviePage> callback) {
        JSONObject body = sourceBody(sourceId);
        // A null or empty path is sent as "/", the start of the source.
        try { body.put("startPath", path == null || path.isEmpty() ? "/" : path); } catch (Exception ignored) {}
        // The page number goes into the URL and is clamped to at least 1, so 0 or -3 both request
        // page 1.
        api.post("/api/movies/page/" + Math.max(1, page), body, jsonCallback(response -> parseMoviePage(response, sourceId), callback));
    }

    public void search(String sourceId, String query, int page, Callback<MoviePage> callback) {
        JSONObject body = sourceBody(sourceId);
        // Search sends the trimmed query and the clamped page in the body, not the URL; a null
        // query becomes an empty string.
        try { body.put("q", query == null ? "" : query.trim()); body.put("page", Math.max(1, page)); } catch (Exception ignored) {}
        api.post("/api/search", body, jsonCallback(response -> parseMoviePage(response, sourceId), callback));
    }

    public void details(String sourceId, String url, Callback<MovieDetail> callback) {
        JSONObject body = sourceBody(sourceId);
        try { body.put("url", url); } catch (Exception ignored) {}
        api.post("/api/movie/details", body, new ApiClient.Callback<JSONObject>() {
            public void onSuccess(JSONObject root) {
                // The reply counts as a failure only when a "success" key is present and false, so
                // replies without that key succeed. For example, {"success":false} with no
                // "message" reports "Video details unavailable."
                if (root.has("success") && !root.optBoolean("success", true)) callback.onError(root.optString("message", "Video details unavailable."));
                else callback.onSuccess(MovieDetail.fromJson(root, sourceId, url));
            }
            public void onError(ApiClient.ApiException error) { callback.onError(error.getMessage()); }
        });
    }

    public void qualities(String url, Callback<List<QualityOption>> callback) {
        PlaybackHeaders headers = AppPreferences.get(context).getPlaybackHeaders();
        JSONObject body = new JSONObject();
        try { body.put("url", url); body.put("referer", headers.referer); body.put("origin", headers.origin); body.put("userAgent", headers.userAgent); body.put("transcode", headers.transcode); } catch (Exception ignored) {}
        api.post("/api/quality", body, new ApiClient.Callback<JSONObject>() {
            public void onSuccess(JSONObject root) {
                // "qualities" is preferred, and "formats" is read only when "qualities" is missing
                // or not an array.
                JSONArray array = root.optJSONArray("qualities");
                if (array == null) array = root.optJSONArray("formats");
                List<QualityOption> values = new ArrayList<>();
                if (array != null) for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    if (item != null) values.add(QualityOption.fromJson(item));
                }
                // If no usable entries were parsed, a single default option is added, so the list
                // passed to onSuccess always has at least one element.
                if (values.isEmpty()) values.add(new QualityOption());
                callback.onSuccess(values);
            }
            public void onError(ApiClient.ApiException error) { callback.onError(error.getMessage()); }
        });
    }

    public void createDownload(String url, String quality, String name, String thumbnail, Callback<DownloadItem> callback) {
        PlaybackHeaders headers = AppPreferences.get(context).getPlaybackHeaders();
        JSONObject body = new JSONObject();
        try { body.put("url", url); body.put("quality", quality); body.put("name", name); body.put("referer", headers.referer); body.put("origin", headers.origin); body.put("userAgent", headers.userAgent); body.put("transcode", headers.transcode); } catch (Exception ignored) {}
        api.post("/api/download", body, new ApiClient.Callback<JSONObject>() {
            public void onSuccess(JSONObject root) {
                JSONObject payload = root.optJSONObject("download");
                // The download may arrive nested under "download" or as the root object itself.
                DownloadItem item = DownloadItem.fromJson(payload == null ? root : payload);
                // A non-blank caller-supplied name overrides the server's title. The thumbnail
                // always comes from the caller, with null stored as "".
                item.title = name == null || name.trim().isEmpty() ? item.title : name;
                item.thumbnail = thumbnail == null ? "" : thumbnail;
                // URLs not starting with "http" (which also covers "https") are passed through
                // ApiClient.absolute; empty values are left empty.
                if (!item.downloadUrl.startsWith("http") && !item.downloadUrl.isEmpty()) item.downloadUrl = ApiClient.absolute(item.downloadUrl);
                if (!item.progressUrl.startsWith("http") && !item.progressUrl.isEmpty()) item.progressUrl = ApiClient.absolute(item.progressUrl);
                // An empty download URL after resolution is reported as an error instead of a
                // usable item.
                if (item.downloadUrl.isEmpty()) callback.onError("The server could not start this download.");
                else callback.onSuccess(item);
            }
            public void onError(ApiClient.ApiException error) { callback.onError(error.getMessage()); }
        });
    }

    private interface Parser<T> { T parse(JSONObject root); }

    /**
     * Movies are read from root "movies", or from root "home.movies" when the first is absent.
     * Null array entries are skipped, and pagination always comes from the root object passed in.
     */
    private MoviePage parseMoviePage(JSONObject root, String sourceId) {
        MoviePage page = new MoviePage();
        JSONArray movies = root.optJSONArray("movies");
        if (movies == null) {
            JSONObject home = root.optJSONObject("home");
            if (home != null) movies = home.optJSONArray("movies");
        }
        if (movies != null) {
            for (int i = 0; i < movies.length(); i++) {
                JSONObject item = movies.optJSONObject(i);
                if (item != null) page.movies.add(Movie.fromJson(item, sourceId));
            }
        }
        page.pagination = Pagination.fromJson(root.optJSONObject("pagination"));
        return page;
    }

    private JSONObject sourceBody(String sourceId) {
        JSONObject body = new JSONObject();
        // A null or empty source id falls back to "server-1", the same default
        // WatchHistoryStore.id uses.
        try { body.put("sourceId", sourceId == null || sourceId.isEmpty() ? "server-1" : sourceId); } catch (Exception ignored) {}
        return body;
    }

    private <T> ApiClient.Callback<JSONObject> jsonCallback(Parser<T> parser, Callback<T> callback) {
        return new ApiClient.Callback<JSONObject>() {
            public void onSuccess(JSONObject json) {
                // The catch also covers callback.onSuccess, so an exception thrown by the caller's
                // handler is reported to its onError as well. A null exception message is replaced
                // with a generic one.
                try { callback.onSuccess(parser.parse(json)); }
                catch (Exception error) { callback.onError(error.getMessage() == null ? "Invalid server response." : error.getMessage()); }
            }
            public void onError(ApiClient.ApiException error) { callback.onError(error.getMessage()); }
        };
    }

    // Filters out non-movie categories (app downloads, games) listed by server-2.
    private boolean hiddenCategory(String sourceId, String name, String path) {
        // Only "server-2" has categories hidden; every other source keeps all of them.
        if (!"server-2".equalsIgnoreCase(sourceId)) return false;
        // Trailing slashes are stripped and case is ignored, so "/Games/" matches "/games".
        String p = (path == null ? "" : path.toLowerCase().replaceAll("/+$", ""));
        String n = name == null ? "" : name.toLowerCase();
        return p.equals("/downloadapp") || p.equals("/moviebox-tv-apk") || p.equals("/fm-download") || p.equals("/games") || p.equals("/old-moviebox") || n.equals("downloadapp") || n.equals("games");
    }
}
