/*
 * Records how far playback of one title got and converts it to and from JSON for storage. toJson
 * writes the same keys that fromJson reads, and the defaults server-1 and Untitled come back
 * whenever a value is blank.
 */
package com.ralmeria.nmplayer.model;

import com.ralmeria.nmplayer.util.JsonUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class WatchHistoryItem implements Serializable {
    public String id = "";
    public String detailUrl = "";
    public String sourceId = "server-1";
    public String title = "Untitled";
    public String thumbnail = "";
    public String year = "";
    public String quality = "";
    public long currentTime;
    public long duration;
    public long updatedAt;

    public static WatchHistoryItem fromJson(JSONObject json) {
        WatchHistoryItem item = new WatchHistoryItem();
        // Null input returns the defaults: server-1, Untitled, and zero for all three times.
        if (json == null) return item;
        item.id = JsonUtils.string(json, "id");
        item.detailUrl = JsonUtils.string(json, "detailUrl");
        item.sourceId = JsonUtils.string(json, "sourceId");
        if (item.sourceId.isEmpty()) item.sourceId = "server-1";
        item.title = JsonUtils.string(json, "title");
        if (item.title.isEmpty()) item.title = "Untitled";
        // thumbnailUrl is accepted on input, but toJson writes only thumbnail.
        item.thumbnail = JsonUtils.string(json, "thumbnail", "thumbnailUrl");
        item.year = JsonUtils.string(json, "year");
        item.quality = JsonUtils.string(json, "quality");
        // Missing numbers read as 0, and progressPercent treats a zero duration as unknown.
        item.currentTime = JsonUtils.longValue(json, 0L, "currentTime");
        item.duration = JsonUtils.longValue(json, 0L, "duration");
        item.updatedAt = JsonUtils.longValue(json, 0L, "updatedAt");
        return item;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("detailUrl", detailUrl);
            json.put("sourceId", sourceId);
            json.put("title", title);
            json.put("thumbnail", thumbnail);
            json.put("year", year);
            json.put("quality", quality);
            json.put("currentTime", currentTime);
            json.put("duration", duration);
            json.put("updatedAt", updatedAt);
        } catch (JSONException ignored) {
        }
        return json;
    }

    public int progressPercent() {
        // A zero or negative duration gives 0 instead of dividing by zero. Otherwise the ratio is
        // clamped to 0..100: e.g. currentTime 450 and duration 1800 give 45000 / 1800 = 25, and a
        // currentTime past duration gives 100.
        if (duration <= 0) return 0;
        return (int) Math.max(0, Math.min(100, currentTime * 100 / duration));
    }
}
