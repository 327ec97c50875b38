/*
 * Adds a focus highlight to a view: on gaining focus it animates to 5.5% larger and lifts in z,
 * and it animates back when focus leaves.
 */
package com.ralmeria.nmplayer.util;

import android.view.View;

import androidx.annotation.Nullable;

public final class FocusUtils {

    private FocusUtils() {
        // Utility class.
    }

    /**
     * A null view is ignored. Any focus listener already set on the view is replaced.
     */
    public static void apply(@Nullable View view) {
        if (view == null) {
            return;
        }
        view.setOnFocusChangeListener((target, hasFocus) -> {
            float scale = hasFocus ? 1.055f : 1f;
            target.animate()
                    .scaleX(scale)
                    .scaleY(scale)
                    .translationZ(hasFocus ? 12f : 0f)
                    .setDuration(150L)
                    .start();
        });
    }
}
