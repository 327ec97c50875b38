/*
 * Summary of one movie in a listing, built from loosely shaped JSON whose fields may arrive under
 * several alternative key names. meta turns the rating, year and duration into a one-line display
 * text.
 */
package com.ralmeria.nmplayer.model;

import com.ralmeria.nmplayer.util.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Movie implements Serializable {
    public String title = "Untitled";
    public String detailUrl = "";
    public String thumbnail = "";
    public String year = "";
    public String quality = "";
    public String duration = "";
    public int durationMinutes;
    public String imdbRating = "";
    public List<String> genres = new ArrayList<>();
    public String sourceId = "server-1";

    public static Movie fromJson(JSONObject json, String defaultSourceId) {
        Movie movie = new Movie();
        movie.title = JsonUtils.string(json, "title", "name");
        if (movie.title.isEmpty()) movie.title = "Untitled";
        movie.detailUrl = JsonUtils.string(json, "detailUrl", "detailsUrl", "url", "link");
        movie.thumbnail = JsonUtils.string(json, "thumbnail", "poster", "image", "cover");
        movie.year = JsonUtils.string(json, "year", "releaseYear");
        movie.quality = JsonUtils.string(json, "quality", "format");
        movie.duration = JsonUtils.string(json, "duration", "runtime");
        movie.durationMinutes = JsonUtils.integer(json, 0, "durationMinutes", "runtimeMinutes");
        movie.imdbRating = JsonUtils.string(json, "imdbRating", "rating", "imdb");
        // Genres are read from "genres" and, only when that yields nothing, from "genre". Either
        // result is copied into a new ArrayList held by this movie.
        movie.genres = new ArrayList<>(JsonUtils.stringList(json.opt("genres")));
        if (movie.genres.isEmpty()) {
            movie.genres = new ArrayList<>(JsonUtils.stringList(json.opt("genre")));
        }
        // A movie without its own "sourceId" inherits the caller's default, or "server-1" when
        // that default is null too.
        movie.sourceId = JsonUtils.string(json, "sourceId");
        if (movie.sourceId.isEmpty()) {
            movie.sourceId = defaultSourceId == null ? "server-1" : defaultSourceId;
        }
        return movie;
    }

    /**
     * Rating 7.5, year 2020, empty duration and durationMinutes 120 give "★ 7.5  •  2020  •  120
     * min". A non-empty duration text wins over the minutes, and empty fields are left out.
     */
    public String meta() {
        List<String> parts = new ArrayList<>();
        if (!imdbRating.isEmpty()) parts.add("★ " + imdbRating);
        if (!year.isEmpty()) parts.add(year);
        if (!duration.isEmpty()) parts.add(duration);
        else if (durationMinutes > 0) parts.add(durationMinutes + " min");
        return JsonUtils.join("  •  ", parts);
    }
}
