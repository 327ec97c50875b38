/*
 * Maps the saved dark-theme preference onto AppCompat's app-wide night mode, either applying it as
 * stored or flipping and saving it first.
 */
package com.ralmeria.nmplayer.util;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;

import com.ralmeria.nmplayer.data.AppPreferences;

public final class ThemeUtils {

    private ThemeUtils() {}

    public static void applySaved(@NonNull Context context) {
        AppCompatDelegate.setDefaultNightMode(AppPreferences.get(context).isDarkTheme()
                ? AppCompatDelegate.MODE_NIGHT_YES
                : AppCompatDelegate.MODE_NIGHT_NO);
    }

    /**
     * Saves the new value before switching the mode, so a later applySaved gives the same result.
     */
    public static void toggle(@NonNull Context context) {
        boolean nextDark = !AppPreferences.get(context).isDarkTheme();
        AppPreferences.get(context).setDarkTheme(nextDark);
        AppCompatDelegate.setDefaultNightMode(nextDark ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
    }
}
