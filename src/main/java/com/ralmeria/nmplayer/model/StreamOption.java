/*
 * Turns a JSON stream description into a URL, type, label and playable flag, with defaults for
 * blank fields.
 */
package com.ralmeria.nmplayer.model;

import com.ralmeria.nmplayer.util.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class StreamOption implements Serializable {
    public String url = "";
    public String type = "mp4";
    public String label = "Video Stream";
    public boolean playable = true;

    public static StreamOption fromJson(JSONObject json, String fallbackLabel) {
        StreamOption item = new StreamOption();
        item.url = JsonUtils.string(json, "m3u8Url", "directVideoUrl", "url", "src", "file");
        item.type = JsonUtils.string(json, "streamType", "type", "format");
        // Without an explicit type, a URL containing .m3u8 in any letter case, e.g.
        // .../Index.M3U8, counts as hls; anything else, including an empty URL, counts as mp4.
        if (item.type.isEmpty()) item.type = item.url.toLowerCase().contains(".m3u8") ? "hls" : "mp4";
        item.label = JsonUtils.string(json, "quality", "label", "format_note", "resolution", "title", "name");
        if (item.label.isEmpty()) item.label = fallbackLabel == null ? "Video Stream" : fallbackLabel;
        // A stream marked locked is unplayable even when "playable" reads true.
        item.playable = JsonUtils.bool(json, true, "playable") && !JsonUtils.bool(json, false, "vipLocked", "locked");
        return item;
    }
}
