/*
 * Reads one subtitle entry from JSON; the index argument is used only for the fallback id and
 * label.
 */
package com.ralmeria.nmplayer.model;

import com.ralmeria.nmplayer.util.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class SubtitleTrack implements Serializable {
    public String id = "";
    public String label = "Subtitle";
    public String language = "und";
    public String url = "";
    public String format = "";

    public static SubtitleTrack fromJson(JSONObject json, int index) {
        SubtitleTrack item = new SubtitleTrack();
        // The language keys feed id, label and language alike, so an entry with only lang "en"
        // gets "en" for all three; with no keys at all, index 2 gives id subtitle-2 and label
        // Subtitle 2.
        item.id = JsonUtils.string(json, "id", "language", "lang");
        if (item.id.isEmpty()) item.id = "subtitle-" + index;
        item.label = JsonUtils.string(json, "label", "name", "title", "language", "lang");
        if (item.label.isEmpty()) item.label = "Subtitle " + index;
        item.language = JsonUtils.string(json, "language", "lang");
        if (item.language.isEmpty()) item.language = "und";
        item.url = JsonUtils.string(json, "url", "src", "file");
        item.format = JsonUtils.string(json, "format", "type").toLowerCase();
        return item;
    }
}
