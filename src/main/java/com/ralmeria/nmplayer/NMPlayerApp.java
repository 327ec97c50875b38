/*
 * Applies the saved theme through ThemeUtils once, when the app process starts.
 */
package com.ralmeria.nmplayer;

import android.app.Application;

import com.ralmeria.nmplayer.util.ThemeUtils;

public final class NMPlayerApp extends Application {
    @Override public void onCreate() {
        super.onCreate();
        // Runs before any activity is created, so screens open with this theme.
        ThemeUtils.applySaved(this);
    }
}
