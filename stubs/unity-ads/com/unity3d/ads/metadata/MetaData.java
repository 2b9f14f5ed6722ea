/* Stand-in for the Unity Ads SDK, which cannot be had here: the members UnityAdsAdapter calls. */
package com.unity3d.ads.metadata;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MetaData {
    /* What the app has committed, as the ad service would read it */
    public static final Map<String, Object> committed = new HashMap<>();

    private final Map<String, Object> entries = new HashMap<>();

    public MetaData(Context context) {
    }

    public boolean set(String key, Object value) {
        entries.put(key, value);
        return true;
    }

    public void commit() {
        committed.putAll(entries);
    }
}
