/*
 * Keeps a per-device watch history as one JSON array string in SharedPreferences. Every public
 * method is synchronized and does a full read-modify-write through all() and write(). Entries are
 * keyed by source id plus detail URL, ordered newest first and capped at 100.
 */
package com.ralmeria.nmplayer.repo;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralmeria.nmplayer.model.WatchHistoryItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class WatchHistoryStore {
    private static final String PREFS = "nm_watch_history_native";
    private static final String KEY = "items";
    private final SharedPreferences preferences;

    public WatchHistoryStore(Context context) { preferences = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE); }

    public synchronized List<WatchHistoryItem> all() {
        List<WatchHistoryItem> out = new ArrayList<>();
        try {
            // A missing key reads as "[]", and any parse failure yields an empty list.
            JSONArray array = new JSONArray(preferences.getString(KEY, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) out.add(WatchHistoryItem.fromJson(item));
            }
        } catch (Exception ignored) {}
        // Sorted by updatedAt descending, so the most recently saved entry comes first.
        Collections.sort(out, (a, b) -> Long.compare(b.updatedAt, a.updatedAt));
        return out;
    }

    public synchronized void save(WatchHistoryItem item) {
        // Only keep entries watched for at least 10s; drop ones within 20s of the end.
        if (item == null || item.detailUrl.isEmpty() || item.currentTime < 10_000L) return;
        // Times are in milliseconds. For example, a duration of 600000 with currentTime 585000
        // leaves 15000, which is under 20000, so the entry is removed as finished.
        if (item.duration > 0 && item.duration - item.currentTime < 20_000L) { remove(id(item.sourceId, item.detailUrl)); return; }
        item.id = id(item.sourceId, item.detailUrl);
        item.updatedAt = System.currentTimeMillis();
        List<WatchHistoryItem> values = all();
        // Any older entry with the same id is replaced by the new one at the front, and the list
        // is then cut to the 100 newest.
        values.removeIf(existing -> existing.id.equals(item.id));
        values.add(0, item);
        write(values.size() > 100 ? new ArrayList<>(values.subList(0, 100)) : values);
    }

    public synchronized WatchHistoryItem find(String sourceId, String detailUrl) {
        String target = id(sourceId, detailUrl);
        for (WatchHistoryItem item : all()) if (item.id.equals(target)) return item;
        return null;
    }

    public synchronized void remove(String id) { List<WatchHistoryItem> values = all(); values.removeIf(item -> item.id.equals(id)); write(values); }
    public synchronized void clear() { preferences.edit().remove(KEY).apply(); }

    private void write(List<WatchHistoryItem> values) {
        JSONArray array = new JSONArray();
        for (WatchHistoryItem item : values) array.put(item.toJson());
        preferences.edit().putString(KEY, array.toString()).apply();
    }

    /**
     * For example, id(null, "/m/1") gives "server-1|/m/1".
     */
    public static String id(String sourceId, String url) { return (sourceId == null || sourceId.isEmpty() ? "server-1" : sourceId) + "|" + (url == null ? "" : url); }
}
