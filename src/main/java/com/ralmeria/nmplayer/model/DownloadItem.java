/*
 * Tracks one download's metadata, progress texts and status, and converts it to and from JSON.
 * isComplete and isActive classify the item from its status and percent.
 */
package com.ralmeria.nmplayer.model;

import com.ralmeria.nmplayer.util.JsonUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadItem implements Serializable {
    public String token = "";
    public String title = "Download";
    public String thumbnail = "";
    public String downloadUrl = "";
    public String progressUrl = "";
    public String localPath = "";
    public String status = "ready";
    public String error = "";
    public String speedText = "";
    public String downloadedText = "";
    public String totalText = "";
    public int percent;
    public long updatedAt;

    /**
     * A null input yields a default item, not null. The title may come from "localTitle", "title"
     * or "name" and falls back to "Download" when empty; status falls back to "ready" the same
     * way.
     */
    public static DownloadItem fromJson(JSONObject json) {
        DownloadItem item = new DownloadItem();
        if (json == null) return item;
        item.token = JsonUtils.string(json, "token");
        item.title = JsonUtils.string(json, "localTitle", "title", "name");
        if (item.title.isEmpty()) item.title = "Download";
        item.thumbnail = JsonUtils.string(json, "thumbnail", "poster");
        item.downloadUrl = JsonUtils.string(json, "downloadUrl", "url");
        item.progressUrl = JsonUtils.string(json, "progressUrl");
        item.localPath = JsonUtils.string(json, "localPath");
        item.status = JsonUtils.string(json, "status");
        if (item.status.isEmpty()) item.status = "ready";
        item.error = JsonUtils.string(json, "error");
        item.speedText = JsonUtils.string(json, "speedText");
        item.downloadedText = JsonUtils.string(json, "downloadedText");
        // toJson stores totalText under "estimatedSizeText", which is one of the keys read here,
        // so the value survives a round trip.
        item.totalText = JsonUtils.string(json, "estimatedSizeText", "totalText");
        item.percent = JsonUtils.integer(json, 0, "percent");
        // When no timestamp is stored, the fallback passed is the current time, so a freshly
        // parsed item looks just updated.
        item.updatedAt = JsonUtils.longValue(json, System.currentTimeMillis(), "updatedAt");
        return item;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("token", token);
            json.put("title", title);
            json.put("thumbnail", thumbnail);
            json.put("downloadUrl", downloadUrl);
            json.put("progressUrl", progressUrl);
            json.put("localPath", localPath);
            json.put("status", status);
            json.put("error", error);
            json.put("speedText", speedText);
            json.put("downloadedText", downloadedText);
            json.put("estimatedSizeText", totalText);
            json.put("percent", percent);
            json.put("updatedAt", updatedAt);
        } catch (JSONException ignored) {
        }
        return json;
    }

    /**
     * Either a finished status word in any case or a percent of 100 or more counts. For example,
     * status "downloading" with percent 100 is complete.
     */
    public boolean isComplete() {
        return "complete".equalsIgnoreCase(status)
                || "completed".equalsIgnoreCase(status)
                || percent >= 100;
    }

    /**
     * Only "ready" and "downloading" (any case) are active, so an item can be both active and
     * complete, as in the example above.
     */
    public boolean isActive() {
        return "ready".equalsIgnoreCase(status) || "downloading".equalsIgnoreCase(status);
    }
}
