/*
 * Holds referer, origin, user agent and transcode strings and converts them to and from JSON.
 */
package com.ralmeria.nmplayer.model;

import com.ralmeria.nmplayer.util.JsonUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaybackHeaders implements Serializable {
    public String referer = "";
    public String origin = "";
    public String userAgent = "";
    public String transcode = "";

    /**
     * A null input gives all-empty headers. Both spellings are accepted for "referer"/"referrer"
     * and for "userAgent"/"user-agent".
     */
    public static PlaybackHeaders fromJson(JSONObject json) {
        PlaybackHeaders headers = new PlaybackHeaders();
        if (json == null) return headers;
        headers.referer = JsonUtils.string(json, "referer", "referrer");
        headers.origin = JsonUtils.string(json, "origin");
        headers.userAgent = JsonUtils.string(json, "userAgent", "user-agent");
        headers.transcode = JsonUtils.string(json, "transcode");
        return headers;
    }

    /**
     * Only the first spelling of each key is written, and fromJson reads that spelling back.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("referer", referer);
            json.put("origin", origin);
            json.put("userAgent", userAgent);
            json.put("transcode", transcode);
        } catch (JSONException ignored) {
        }
        return json;
    }
}
