/*
 * Stores SDK strings in one app-private SharedPreferences file. putString uses apply, which
 * updates the in-memory values at once and writes to disk in the background, so a following
 * getString already sees the new value.
 */
package com.cyratro.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class LocalStorage {
    private static final String preferencesName = "cyratro_sdk";

    private LocalStorage() {
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return preferences(context).getString(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }
}
