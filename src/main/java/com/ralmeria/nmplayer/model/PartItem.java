/*
 * One part or episode of a title, with a detail page URL, a direct stream URL or both, parsed from
 * JSON.
 */
package com.ralmeria.nmplayer.model;

import com.ralmeria.nmplayer.util.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class PartItem implements Serializable {
    public String title = "Part";
    public String detailUrl = "";
    public String streamUrl = "";
    public String type = "";

    public static PartItem fromJson(JSONObject json, int index) {
        PartItem item = new PartItem();
        item.title = JsonUtils.string(json, "title", "name", "label");
        // Untitled entries are named by their 1-based position, for example "Part 2".
        if (item.title.isEmpty()) item.title = "Part " + index;
        item.detailUrl = JsonUtils.string(json, "detailUrl", "detailsUrl");
        item.streamUrl = JsonUtils.string(json, "m3u8Url", "directVideoUrl", "url", "src");
        item.type = JsonUtils.string(json, "type", "streamType");
        // Without an explicit type, a stream URL containing ".m3u8" in any case is hls and
        // anything else is mp4. With no stream URL, the type stays empty.
        if (item.type.isEmpty() && !item.streamUrl.isEmpty()) {
            item.type = item.streamUrl.toLowerCase().contains(".m3u8") ? "hls" : "mp4";
        }
        return item;
    }
}
