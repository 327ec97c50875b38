/*
 * Static wrappers that pass permission checks, permission requests and notification channel
 * creation straight to the platform calls. Callers can therefore reach these calls through one
 * class.
 */
package com.ralmeria.nmplayer.ui;

import android.app.NotificationChannel;

public final class ApiHelper {
    public static int checkPermission(MainActivity activity, String permission) { return activity.checkSelfPermission(permission); }
    public static void requestPermissions(MainActivity activity, String[] permissions, int requestCode) { activity.requestPermissions(permissions, requestCode); }
    public static NotificationChannel createChannel(String id, CharSequence name, int importance) { return new NotificationChannel(id, name, importance); }
}
