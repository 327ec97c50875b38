/*
 * Builds a quality choice from a JSON object, replacing a blank id with "best" and a blank label
 * with "Best Quality (Auto)" so neither comes out empty.
 */
package com.ralmeria.nmplayer.model;

import com.ralmeria.nmplayer.util.JsonUtils;

import org.json.JSONObject;

public class QualityOption {
    public String id = "best";
    public String label = "Best Quality (Auto)";
    public String sizeText = "";

    public static QualityOption fromJson(JSONObject json) {
        QualityOption item = new QualityOption();
        item.id = JsonUtils.string(json, "bestFormatId", "format_id", "id");
        if (item.id.isEmpty()) item.id = "best";
        item.label = JsonUtils.string(json, "quality", "format_note", "resolution", "format_id");
        if (item.label.isEmpty()) item.label = "Best Quality (Auto)";
        item.sizeText = JsonUtils.string(json, "estimatedSizeText", "filesizeText");
        // Size falls back to a number plus unit, e.g. estimatedMB 850 gives "850 MB"; with neither
        // key present, sizeText stays empty.
        if (item.sizeText.isEmpty()) {
            String mb = JsonUtils.string(json, "estimatedMB", "filesizeMB");
            if (!mb.isEmpty()) item.sizeText = mb + " MB";
        }
        return item;
    }
}
