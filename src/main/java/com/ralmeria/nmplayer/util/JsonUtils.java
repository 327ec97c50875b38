/*
 * Reads loosely typed JSON fields. Each getter takes alias keys, tries them in order and returns
 * the first usable value; otherwise it returns the fallback, an empty string or null, and a null
 * source gives that same default. The numeric and boolean readers accept both native JSON types
 * and their string forms, so "42" and 42 both read as 42. The list and display helpers turn
 * arrays, objects or comma-separated text into trimmed, non-empty strings.
 */
package com.ralmeria.nmplayer.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtils {

    private JsonUtils() {
        // Utility class.
    }

    /**
     * Skips keys that are missing, JSON null, blank, or hold the text "null". For example, keys
     * ("title", "name") with title "  " and name "Alpha" return "Alpha". Non-string values are
     * converted with String.valueOf.
     */
    @NonNull
    public static String string(@Nullable JSONObject source, @NonNull String... keys) {
        if (source == null) {
            return "";
        }
        for (String key : keys) {
            Object value = source.opt(key);
            if (value == null || value == JSONObject.NULL) {
                continue;
            }
            String text = String.valueOf(value).trim();
            if (!text.isEmpty() && !"null".equalsIgnoreCase(text)) {
                return text;
            }
        }
        return "";
    }

    /**
     * A JSON number is truncated by intValue, so 3.9 gives 3. A string is trimmed and parsed, and
     * one that can't be parsed, including JSON null, moves on to the next alias.
     */
    public static int integer(@Nullable JSONObject source, int fallback, @NonNull String... keys) {
        if (source == null) {
            return fallback;
        }
        for (String key : keys) {
            Object value = source.opt(key);
            if (value instanceof Number) {
                return ((Number) value).intValue();
            }
            if (value != null) {
                try {
                    return Integer.parseInt(String.valueOf(value).trim());
                } catch (Exception ignored) {
                    // Continue through aliases.
                }
            }
        }
        return fallback;
    }

    /**
     * Same alias walk as integer, over the long range.
     */
    public static long longValue(@Nullable JSONObject source, long fallback, @NonNull String... keys) {
        if (source == null) {
            return fallback;
        }
        for (String key : keys) {
            Object value = source.opt(key);
            if (value instanceof Number) {
                return ((Number) value).longValue();
            }
            if (value != null) {
                try {
                    return Long.parseLong(String.valueOf(value).trim());
                } catch (Exception ignored) {
                    // Continue through aliases.
                }
            }
        }
        return fallback;
    }

    /**
     * Same alias walk as integer; string forms go through Double.parseDouble.
     */
    public static double doubleValue(@Nullable JSONObject source, double fallback, @NonNull String... keys) {
        if (source == null) {
            return fallback;
        }
        for (String key : keys) {
            Object value = source.opt(key);
            if (value instanceof Number) {
                return ((Number) value).doubleValue();
            }
            if (value != null) {
                try {
                    return Double.parseDouble(String.valueOf(value).trim());
                } catch (Exception ignored) {
                    // Continue through aliases.
                }
            }
        }
        return fallback;
    }

    /**
     * Accepts booleans, the text true or false in any case, and 1 or 0. Any other text, such as
     * "yes", is skipped and the next alias is tried.
     */
    public static boolean bool(@Nullable JSONObject source, boolean fallback, @NonNull String... keys) {
        if (source == null) {
            return fallback;
        }
        for (String key : keys) {
            if (!source.has(key)) {
                continue;
            }
            Object value = source.opt(key);
            if (value instanceof Boolean) {
                return (Boolean) value;
            }
            if (value != null) {
                String text = String.valueOf(value).trim();
                if ("true".equalsIgnoreCase(text) || "1".equals(text)) {
                    return true;
                }
                if ("false".equalsIgnoreCase(text) || "0".equals(text)) {
                    return false;
                }
            }
        }
        return fallback;
    }

    /**
     * Returns the first alias that holds a JSON object; keys holding any other type are passed
     * over.
     */
    @Nullable
    public static JSONObject object(@Nullable JSONObject source, @NonNull String... keys) {
        if (source == null) {
            return null;
        }
        for (String key : keys) {
            JSONObject value = source.optJSONObject(key);
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    /**
     * Returns the first alias that holds a JSON array; keys holding any other type are passed
     * over.
     */
    @Nullable
    public static JSONArray array(@Nullable JSONObject source, @NonNull String... keys) {
        if (source == null) {
            return null;
        }
        for (String key : keys) {
            JSONArray value = source.optJSONArray(key);
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    /**
     * Handles three shapes. An array maps each element through displayValue, a single object
     * becomes one entry, and anything else is split on commas, so "Action, Drama" gives [Action,
     * Drama]. Empty entries are dropped, and null returns the immutable empty list.
     */
    @NonNull
    public static List<String> stringList(@Nullable Object value) {
        if (value == null || value == JSONObject.NULL) {
            return Collections.emptyList();
        }
        List<String> out = new ArrayList<>();
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                String item = displayValue(array.opt(i));
                if (!item.isEmpty()) {
                    out.add(item);
                }
            }
        } else if (value instanceof JSONObject) {
            String item = displayValue(value);
            if (!item.isEmpty()) {
                out.add(item);
            }
        } else {
            for (String item : String.valueOf(value).split(",")) {
                if (!item.trim().isEmpty()) {
                    out.add(item.trim());
                }
            }
        }
        return out;
    }

    /**
     * For objects, uses the first non-blank of quality, label, name, title, language, lang and
     * url, in that order.
     */
    @NonNull
    public static String displayValue(@Nullable Object value) {
        if (value == null || value == JSONObject.NULL) {
            return "";
        }
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            return string(object, "quality", "label", "name", "title", "language", "lang", "url");
        }
        return String.valueOf(value).trim();
    }

    /**
     * Skips null and empty entries so no doubled separators appear: ["a", "", "b"] joined with ",
     * " gives "a, b".
     */
    @NonNull
    public static String join(@NonNull String separator, @Nullable List<String> values) {
        if (values == null || values.isEmpty()) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        for (String value : values) {
            if (value == null || value.isEmpty()) {
                continue;
            }
            if (out.length() > 0) {
                out.append(separator);
            }
            out.append(value);
        }
        return out.toString();
    }

    /**
     * Deep-copies by serializing and reparsing, so nested arrays and objects are not shared with
     * the source. Null or a failed reparse gives a new empty array.
     */
    @NonNull
    public static JSONArray copyArray(@Nullable JSONArray source) {
        if (source == null) {
            return new JSONArray();
        }
        try {
            return new JSONArray(source.toString());
        } catch (JSONException ignored) {
            return new JSONArray();
        }
    }
}
