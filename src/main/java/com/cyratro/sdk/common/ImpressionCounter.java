/*
 * Keeps one banner count in LocalStorage as a decimal string under a single key, reading it back
 * as an int that is 0 until setCount first runs.
 */
package com.cyratro.sdk.common;

import android.content.Context;

import com.cyratro.sdk.util.LocalStorage;

/* How many banners this app has shown */
public final class ImpressionCounter {
    private static final String countKey = "impression_count";

    private ImpressionCounter() {
    }

    public static int getCount(Context context) {
        // A stored value that is not a decimal int makes parseInt throw.
        return Integer.parseInt(LocalStorage.getString(context, countKey, "0"));
    }

    public static void setCount(Context context, int count) {
        LocalStorage.putString(context, countKey, String.valueOf(count));
    }
}
