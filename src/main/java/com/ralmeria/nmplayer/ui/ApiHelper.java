package com.ralmeria.nmplayer.ui;

import android.app.NotificationChannel;

/**
 * Thin wrappers for platform calls: runtime permission checks and requests, and creating
 * notification channels.
 */
public final class ApiHelper {
    public static int checkPermission(MainActivity activity, String permission) { return activity.checkSelfPermission(permission); }
    public static void requestPermissions(MainActivity activity, String[] permission, int request) { activity.requestPermissions(permission, request); }
    public static NotificationChannel createChannel(String id, CharSequence name, int imp) { return new NotificationChannel(id, name, imp); }
}
