/*
 * Stores the app's settings in one private SharedPreferences file behind a lazily created
 * process-wide instance. The settings are a theme flag, an auth session and playback headers (both
 * as JSON text), and a comma-joined list of search sources. Reads never throw: a missing or
 * unparsable value falls back to a default. Writes go through apply(), so the new value is visible
 * to later reads at once while the disk write happens in the background.
 */
package com.ralmeria.nmplayer.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralmeria.nmplayer.model.AuthSession;
import com.ralmeria.nmplayer.model.PlaybackHeaders;
import com.ralmeria.nmplayer.util.JsonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public final class AppPreferences {
    private static final String PREFS = "nm_player_native";
    private static final String KEY_DARK = "dark_theme";
    private static final String KEY_AUTH = "auth_session";
    private static final String KEY_HEADERS = "playback_headers";
    private static final String KEY_SEARCH_SOURCES = "search_sources";

    private static AppPreferences instance;
    private final SharedPreferences prefs;

    private AppPreferences(Context context) {
        // Keeps only the application context, so the static instance does not hold on to whichever
        // activity first called get().
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that concurrent first calls cannot build two instances. After the first
     * call, the context argument is ignored.
     */
    public static synchronized AppPreferences get(Context context) {
        if (instance == null) instance = new AppPreferences(context);
        return instance;
    }

    public boolean isDarkTheme() {
        // Defaults to true, so the theme is dark until setDarkTheme(false) is saved.
        return prefs.getBoolean(KEY_DARK, true);
    }

    public void setDarkTheme(boolean dark) {
        prefs.edit().putBoolean(KEY_DARK, dark).apply();
    }

    public AuthSession getSession() {
        String raw = prefs.getString(KEY_AUTH, "");
        if (raw == null || raw.isEmpty()) return null;
        try {
            return AuthSession.fromJson(new JSONObject(raw));
        } catch (Exception ignored) {
            return null;
        }
    }

    public void saveSession(AuthSession session) {
        if (session == null) {
            clearSession();
            return;
        }
        prefs.edit().putString(KEY_AUTH, session.toJson().toString()).apply();
    }

    public void clearSession() {
        prefs.edit().remove(KEY_AUTH).apply();
    }

    public PlaybackHeaders getPlaybackHeaders() {
        String raw = prefs.getString(KEY_HEADERS, "");
        // Never returns null; callers get an empty PlaybackHeaders when nothing usable is stored.
        if (raw == null || raw.isEmpty()) return new PlaybackHeaders();
        try {
            return PlaybackHeaders.fromJson(new JSONObject(raw));
        } catch (Exception ignored) {
            return new PlaybackHeaders();
        }
    }

    public void savePlaybackHeaders(PlaybackHeaders headers) {
        // A null argument leaves the stored headers untouched, unlike saveSession(null), which
        // deletes the session.
        if (headers == null) return;
        prefs.edit().putString(KEY_HEADERS, headers.toJson().toString()).apply();
    }

    public List<String> getSearchSources() {
        String raw = prefs.getString(KEY_SEARCH_SOURCES, "all");
        if (raw == null || raw.trim().isEmpty()) return new ArrayList<>(Arrays.asList("all"));
        // For example, "server-1,server-3" becomes [server-1, server-3]. Parts are not trimmed,
        // and split drops trailing empty parts. The returned ArrayList is a fresh mutable copy.
        String[] parts = raw.split(",");
        return new ArrayList<>(Arrays.asList(parts));
    }

    public void saveSearchSources(List<String> values) {
        // A null or empty list is stored as "all", matching the read-side default, so a read after
        // this call never yields an empty list.
        List<String> toSave = values == null || values.isEmpty() ? Arrays.asList("all") : values;
        prefs.edit().putString(KEY_SEARCH_SOURCES, JsonUtils.join(",", toSave)).apply();
    }
}
