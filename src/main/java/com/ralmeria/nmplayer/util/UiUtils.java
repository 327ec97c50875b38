/*
 * Picks grid column counts from screen width in density-independent pixels, and television devices
 * always get the widest layout for each grid.
 */
package com.ralmeria.nmplayer.util;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;

public final class UiUtils {

    private UiUtils() {}

    /**
     * Tests only the UI mode type bits, so the night-mode bits in uiMode don't affect the result.
     */
    public static boolean isTelevision(@NonNull Context context) {
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK)
                == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    /**
     * Width in dp is pixels divided by density. For example, 1920 px at density 2.0 is 960 dp,
     * which gives 6 columns, while a television always gets 7.
     */
    public static int movieSpanCount(@NonNull Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float widthDp = metrics.widthPixels / metrics.density;
        if (isTelevision(context) || widthDp >= 1200f) return 7;
        if (widthDp >= 900f) return 6;
        if (widthDp >= 650f) return 4;
        return 2;
    }

    public static int collectionSpanCount(@NonNull Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float widthDp = metrics.widthPixels / metrics.density;
        if (isTelevision(context) || widthDp >= 1100f) return 7;
        if (widthDp >= 700f) return 5;
        return 3;
    }

    public static int sourceSpanCount(@NonNull Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float widthDp = metrics.widthPixels / metrics.density;
        if (isTelevision(context) || widthDp >= 900f) return 4;
        return 2;
    }

    public static int channelSpanCount(@NonNull Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float widthDp = metrics.widthPixels / metrics.density;
        if (isTelevision(context) || widthDp >= 1100f) return 6;
        if (widthDp >= 700f) return 4;
        return 3;
    }
}
