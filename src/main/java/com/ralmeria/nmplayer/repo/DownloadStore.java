/*
 * Persists download records as one JSON array string in a private SharedPreferences file and reads
 * them back as DownloadItem objects. Each mutating method reads the full list through all(),
 * changes it in memory and rewrites the whole array through write(). The public methods are
 * synchronized on the store instance, so read-modify-write cycles on one instance do not
 * interleave.
 */
package com.ralmeria.nmplayer.repo;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralmeria.nmplayer.model.DownloadItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DownloadStore {
    private static final String PREFS = "nm_downloads_native";
    private static final String KEY = "items";

    private final SharedPreferences preferences;

    public DownloadStore(Context context) {
        preferences = context.getApplicationContext()
                .getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Unparseable stored data yields an empty or partial list rather than an error, and non-object
     * entries are skipped. Results are sorted newest updatedAt first.
     */
    public synchronized List<DownloadItem> all() {
        List<DownloadItem> items = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(preferences.getString(KEY, "[]"));
            for (int index = 0; index < array.length(); index++) {
                JSONObject json = array.optJSONObject(index);
                if (json != null) items.add(DownloadItem.fromJson(json));
            }
        } catch (Exception ignored) {
        }
        Collections.sort(items, (left, right) ->
                Long.compare(right.updatedAt, left.updatedAt));
        return items;
    }

    public synchronized void upsert(DownloadItem item) {
        if (item == null) return;
        // Items without a token get one built from the current time.
        if (item.token.isEmpty()) item.token = "download-" + System.currentTimeMillis();
        item.updatedAt = System.currentTimeMillis();
        List<DownloadItem> items = all();
        // Any existing entry with the same token is replaced and the item goes to the front; all()
        // re-sorts by updatedAt on the next read anyway.
        items.removeIf(existing -> existing.token.equals(item.token));
        items.add(0, item);
        write(items);
    }

    public synchronized DownloadItem find(String token) {
        for (DownloadItem item : all()) {
            if (item.token.equals(token)) return item;
        }
        return null;
    }

    /**
     * The file is deleted only when deleteFile is set and a path is stored. Delete failures are
     * ignored, and the record is removed either way.
     */
    public synchronized void remove(String token, boolean deleteFile) {
        List<DownloadItem> items = all();
        for (DownloadItem item : items) {
            if (item.token.equals(token) && deleteFile && !item.localPath.isEmpty()) {
                try {
                    new File(item.localPath).delete();
                } catch (Exception ignored) {
                }
            }
        }
        items.removeIf(item -> item.token.equals(token));
        write(items);
    }

    public synchronized void clearCompleted() {
        List<DownloadItem> items = all();
        items.removeIf(DownloadItem::isComplete);
        write(items);
    }

    private void write(List<DownloadItem> items) {
        JSONArray array = new JSONArray();
        for (DownloadItem item : items) array.put(item.toJson());
        // apply() writes to disk asynchronously, but the in-memory preferences change at once, so
        // the next all() sees the new list.
        preferences.edit().putString(KEY, array.toString()).apply();
    }
}
