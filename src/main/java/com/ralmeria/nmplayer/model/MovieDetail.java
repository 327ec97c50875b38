/*
 * Parses a movie details response into one object holding text fields, people lists, playable
 * streams, subtitles, parts or episodes, and related movies. fromJson picks the payload object and
 * copies the simple fields. It then hands the payload to private helpers, each appending to one
 * list of the detail. Stream parsing runs in two stages: the append helpers flatten strings,
 * arrays and nested objects into candidate JSON objects, then parseStreams turns those into
 * StreamOption values. metaLine and infoLine format the parsed fields for display.
 */
package com.ralmeria.nmplayer.model;

import com.ralmeria.nmplayer.util.JsonUtils;
import com.ralmeria.nmplayer.util.TimeUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class MovieDetail implements Serializable {
    public String title = "Untitled";
    public String detailUrl = "";
    public String thumbnail = "";
    public String description = "";
    public String year = "";
    public String quality = "";
    public String duration = "";
    public int durationMinutes;
    public String imdbRating = "";
    public List<String> genres = new ArrayList<>();
    public List<String> directors = new ArrayList<>();
    public List<String> actors = new ArrayList<>();
    public List<String> cast = new ArrayList<>();
    public List<String> countries = new ArrayList<>();
    public List<String> audioTracks = new ArrayList<>();
    public List<StreamOption> streams = new ArrayList<>();
    public List<SubtitleTrack> subtitles = new ArrayList<>();
    public List<PartItem> parts = new ArrayList<>();
    public List<Movie> relatedMovies = new ArrayList<>();
    public String sourceId = "server-1";

    /**
     * sourceId and detailUrl are set before the null check, so even an empty detail keeps the
     * caller's source and URL. Null arguments become "server-1" and "".
     */
    public static MovieDetail fromJson(JSONObject root, String sourceId, String detailUrl) {
        MovieDetail detail = new MovieDetail();
        detail.sourceId = sourceId == null ? "server-1" : sourceId;
        detail.detailUrl = detailUrl == null ? "" : detailUrl;
        if (root == null) return detail;
        // The payload may sit under "movie" or "details"; otherwise the root itself is the
        // payload.
        JSONObject json = root.optJSONObject("movie");
        if (json == null) json = root.optJSONObject("details");
        if (json == null) json = root;
        detail.title = JsonUtils.string(json, "title", "name");
        if (detail.title.isEmpty()) detail.title = "Untitled";
        String resolvedDetailUrl = JsonUtils.string(json, "detailUrl", "detailsUrl", "pageUrl");
        // A URL found in the payload replaces the one passed in only when it is non-empty.
        if (!resolvedDetailUrl.isEmpty()) detail.detailUrl = resolvedDetailUrl;
        detail.thumbnail = JsonUtils.string(json, "thumbnail", "poster", "image", "cover");
        detail.description = JsonUtils.string(json, "description", "overview", "plot", "summary");
        detail.year = JsonUtils.string(json, "year", "releaseYear");
        detail.quality = JsonUtils.string(json, "quality");
        detail.duration = JsonUtils.string(json, "duration", "runtime");
        detail.durationMinutes = JsonUtils.integer(json, 0, "durationMinutes", "runtimeMinutes");
        detail.imdbRating = JsonUtils.string(json, "imdbRating", "rating", "imdb");
        detail.genres = new ArrayList<>(JsonUtils.stringList(json.opt("genres")));
        if (detail.genres.isEmpty()) detail.genres = new ArrayList<>(JsonUtils.stringList(json.opt("genre")));
        // For directors and countries, the plural key is used whenever it exists, even if its
        // value yields no names. The singular key is read only when the plural key is absent.
        detail.directors = new ArrayList<>(JsonUtils.stringList(json.opt(json.has("directors") ? "directors" : "director")));
        detail.actors = new ArrayList<>(JsonUtils.stringList(json.opt("actors")));
        detail.cast = new ArrayList<>(JsonUtils.stringList(json.opt("cast")));
        detail.countries = new ArrayList<>(JsonUtils.stringList(json.opt(json.has("countries") ? "countries" : "country")));
        detail.audioTracks = new ArrayList<>(JsonUtils.stringList(json.opt("audioTracks")));
        parseStreams(json, detail.streams);
        parseSubtitles(json, detail.subtitles);
        parseParts(json, detail.parts);
        // Related movies are looked up in the payload first, and in the root only when none were
        // found there. Each one inherits this detail's sourceId as its default.
        parseMovies(json.optJSONArray("relatedMovies"), detail.relatedMovies, detail.sourceId);
        if (detail.relatedMovies.isEmpty()) {
            parseMovies(root.optJSONArray("relatedMovies"), detail.relatedMovies, detail.sourceId);
        }
        return detail;
    }

    /**
     * Candidates are collected in the order of the calls below, so explicit option lists come
     * before m3u8 values and direct video URLs. When the same stream appears twice, the earliest
     * one is kept.
     */
    private static void parseStreams(JSONObject source, List<StreamOption> output) {
        List<JSONObject> candidates = new ArrayList<>();
        appendStreamValue(source.opt("streamOptions"), candidates, "Stream");
        appendStreamValue(source.opt("videoQualities"), candidates, "Video");
        appendStreamValue(source.opt("availableQualities"), candidates, "Quality");
        appendStreamValue(source.opt("sources"), candidates, "Source");
        appendM3u8(source.opt("m3u8"), candidates);
        appendDirect(source.opt("directVideoUrl"), candidates, "Direct Video", "mp4");
        appendDirect(source.opt("mp4"), candidates, "MP4", "mp4");
        appendDirect(source.opt("video"), candidates, "Video", "mp4");
        Set<String> seen = new HashSet<>();
        // The fallback label "Stream N" counts every candidate, including ones rejected below, so
        // kept labels can skip numbers.
        int index = 1;
        for (JSONObject item : candidates) {
            StreamOption option = StreamOption.fromJson(item, "Stream " + (index++));
            // Deduplicate by stream type and URL
            if (option.playable && !option.url.isEmpty() && isHttp(option.url)
                    && seen.add(option.type.toLowerCase() + "|" + option.url)) {
                // This line is reached only when seen.add returned true, meaning the lowercased
                // type and URL pair is new. So "HLS" and "hls" entries with the same URL collapse
                // to the first one.
                output.add(option);
            }
        }
    }

    /**
     * A string becomes one "Auto HLS" candidate of type hls, and arrays are walked element by
     * element.
     */
    private static void appendM3u8(Object value, List<JSONObject> output) {
        if (value == null || value == JSONObject.NULL) return;
        if (value instanceof String) {
            addCandidate(output, String.valueOf(value), "Auto HLS", "hls");
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int index = 0; index < array.length(); index++) {
                appendM3u8(array.opt(index), output);
            }
        } else if (value instanceof JSONObject) {
            JSONObject json = (JSONObject) value;
            // For an object, a master playlist URL is taken from any of several keys. An
            // "all_m3u8_urls" value is then added as further HLS variants.
            String master = JsonUtils.string(json, "master", "index", "url", "src", "file");
            if (!master.isEmpty()) addCandidate(output, master, "Auto HLS", "hls");
            Object map = json.opt("all_m3u8_urls");
            if (map != null && map != JSONObject.NULL) {
                appendStreamValue(map, output, "HLS");
            }
            // The object itself is read as a map of labels to URLs only when there is no master
            // URL and no "all_m3u8_urls" key at all.
            if (master.isEmpty() && map == null) {
                appendStreamValue(json, output, "HLS");
            }
        }
    }

    /**
     * Works like appendM3u8 but uses the caller's label and type. An object that already names a
     * URL is kept as is, so its own fields reach StreamOption.fromJson; otherwise it is walked as
     * a label-to-URL map.
     */
    private static void appendDirect(Object value, List<JSONObject> output, String label, String type) {
        if (value == null || value == JSONObject.NULL) return;
        if (value instanceof String) {
            addCandidate(output, String.valueOf(value), label, type);
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int index = 0; index < array.length(); index++) {
                appendDirect(array.opt(index), output, label, type);
            }
        } else if (value instanceof JSONObject) {
            JSONObject json = (JSONObject) value;
            String url = JsonUtils.string(json, "url", "src", "file", "directVideoUrl", "m3u8Url");
            if (!url.isEmpty()) output.add(json);
            else appendStreamValue(json, output, label);
        }
    }

    /**
     * Recursive walker that flattens any mix of arrays, URL strings and objects into candidate
     * objects. Labels grow with position, so an array under "Video" yields "Video 1", "Video 2"
     * and so on.
     */
    private static void appendStreamValue(Object value, List<JSONObject> output, String fallbackLabel) {
        if (value == null || value == JSONObject.NULL) return;
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int index = 0; index < array.length(); index++) {
                appendStreamValue(array.opt(index), output, fallbackLabel + " " + (index + 1));
            }
            return;
        }
        if (value instanceof String) {
            String url = String.valueOf(value);
            // The type is guessed from the URL: a URL containing ".m3u8" in any case is hls, and
            // anything else is mp4.
            addCandidate(output, url, fallbackLabel, url.toLowerCase().contains(".m3u8") ? "hls" : "mp4");
            return;
        }
        if (!(value instanceof JSONObject)) return;
        JSONObject json = (JSONObject) value;
        String direct = JsonUtils.string(json, "m3u8Url", "directVideoUrl", "url", "src", "file");
        // An object that names its own URL is a finished candidate and is added unchanged, without
        // looking at its other keys.
        if (!direct.isEmpty()) {
            output.add(json);
            return;
        }
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object child = json.opt(key);
            if (child instanceof String) {
                String url = String.valueOf(child);
                addCandidate(output, url, key, url.toLowerCase().contains(".m3u8") ? "hls" : "mp4");
            } else if (child instanceof JSONObject) {
                JSONObject childJson;
                try {
                    // The child is copied before its "quality" is replaced by the key, so the
                    // response object itself is not modified. If copying or putOpt fails, the
                    // original child is used without the label.
                    childJson = new JSONObject(child.toString());
                    childJson.putOpt("quality", key);
                } catch (Exception ignored) {
                    childJson = (JSONObject) child;
                }
                appendStreamValue(childJson, output, key);
            } else if (child instanceof JSONArray) {
                appendStreamValue(child, output, key);
            }
        }
    }

    /**
     * URLs that are not http or https are dropped here, so relative paths and other schemes never
     * become candidates.
     */
    private static void addCandidate(List<JSONObject> output, String url, String quality, String type) {
        if (!isHttp(url)) return;
        JSONObject json = new JSONObject();
        try {
            json.put("url", url);
            json.put("quality", quality);
            json.put("type", type);
            output.add(json);
        } catch (Exception ignored) {
        }
    }

    private static boolean isHttp(String value) {
        if (value == null) return false;
        String lower = value.trim().toLowerCase();
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    private static void parseSubtitles(JSONObject source, List<SubtitleTrack> output) {
        // "subtitleTracks" is used whenever that key exists, and "subtitles" otherwise. The value
        // may be an array or a map from language to a URL or track object.
        Object value = source.opt(source.has("subtitleTracks") ? "subtitleTracks" : "subtitles");
        if (value instanceof JSONObject) {
            JSONObject map = (JSONObject) value;
            JSONArray array = new JSONArray();
            Iterator<String> keys = map.keys();
            while (keys.hasNext()) {
                String language = keys.next();
                Object item = map.opt(language);
                // In a map, a URL string is labelled with its language key, a track object is kept
                // as is, and any other value is skipped.
                if (item instanceof String) {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("url", item);
                        json.put("label", language);
                        array.put(json);
                    } catch (Exception ignored) {
                    }
                } else if (item instanceof JSONObject) {
                    array.put(item);
                }
            }
            value = array;
        }
        if (!(value instanceof JSONArray)) return;
        JSONArray array = (JSONArray) value;
        for (int index = 0; index < array.length(); index++) {
            Object item = array.opt(index);
            SubtitleTrack track;
            if (item instanceof JSONObject) {
                // The index passed is the entry's 1-based position in the array.
                track = SubtitleTrack.fromJson((JSONObject) item, index + 1);
            } else {
                // A non-object entry is turned into text, used as the URL and given a "Subtitle N"
                // label.
                JSONObject json = new JSONObject();
                try {
                    json.put("url", String.valueOf(item));
                    json.put("label", "Subtitle " + (index + 1));
                } catch (Exception ignored) {
                }
                track = SubtitleTrack.fromJson(json, index + 1);
            }
            // Only tracks whose parsed URL is http or https are kept.
            if (isHttp(track.url)) output.add(track);
        }
    }

    /**
     * Reads "parts", or "episodes" when "parts" is not an array. Entries that are not objects, or
     * that have neither a detail URL nor a stream URL, are skipped.
     */
    private static void parseParts(JSONObject source, List<PartItem> output) {
        JSONArray array = source.optJSONArray("parts");
        if (array == null) array = source.optJSONArray("episodes");
        if (array == null) return;
        for (int index = 0; index < array.length(); index++) {
            JSONObject json = array.optJSONObject(index);
            if (json == null) continue;
            PartItem part = PartItem.fromJson(json, index + 1);
            if (!part.detailUrl.isEmpty() || !part.streamUrl.isEmpty()) output.add(part);
        }
    }

    /**
     * Non-object entries are skipped, and a missing array adds nothing.
     */
    private static void parseMovies(JSONArray array, List<Movie> output, String sourceId) {
        if (array == null) return;
        for (int index = 0; index < array.length(); index++) {
            JSONObject json = array.optJSONObject(index);
            if (json != null) output.add(Movie.fromJson(json, sourceId));
        }
    }

    /**
     * Works like Movie.meta, but minutes are formatted by TimeUtils.formatDurationMinutes and the
     * quality is appended last.
     */
    public String metaLine() {
        List<String> parts = new ArrayList<>();
        if (!imdbRating.isEmpty()) parts.add("★ " + imdbRating);
        if (!year.isEmpty()) parts.add(year);
        if (!duration.isEmpty()) parts.add(duration);
        else if (durationMinutes > 0) parts.add(TimeUtils.formatDurationMinutes(durationMinutes));
        if (!quality.isEmpty()) parts.add(quality);
        return JsonUtils.join("  •  ", parts);
    }

    /**
     * Actors are shown when present, and cast only otherwise. Empty lists are omitted, and
     * sections are separated by blank lines.
     */
    public String infoLine() {
        List<String> parts = new ArrayList<>();
        if (!genres.isEmpty()) parts.add("Genres: " + JsonUtils.join(", ", genres));
        if (!directors.isEmpty()) parts.add("Director: " + JsonUtils.join(", ", directors));
        if (!actors.isEmpty()) parts.add("Actors: " + JsonUtils.join(", ", actors));
        else if (!cast.isEmpty()) parts.add("Cast: " + JsonUtils.join(", ", cast));
        if (!audioTracks.isEmpty()) parts.add("Audio: " + JsonUtils.join(", ", audioTracks));
        if (!countries.isEmpty()) parts.add("Country: " + JsonUtils.join(", ", countries));
        return JsonUtils.join("\n\n", parts);
    }
}
