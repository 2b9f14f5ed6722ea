/*
 * Reads the display metrics, such as density and pixel sizes, from a context's resources.
 */
package com.cyratro.sdk.util;

import android.content.Context;
import android.util.DisplayMetrics;

public final class DisplayUtils {
    private DisplayUtils() {
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }
}
