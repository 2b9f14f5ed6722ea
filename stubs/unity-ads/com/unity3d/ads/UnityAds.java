/*
 * Stand-in for the Unity Ads SDK, which cannot be had here. It plays the ad service:
 * initialize completes, load reports the placement loaded, show uses the loaded ad up and reports start then completion.
 */
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public final class UnityAds {
    public enum UnityAdsInitializationError { INTERNAL_ERROR, INVALID_ARGUMENT }

    public enum UnityAdsLoadError { INITIALIZE_FAILED, NO_FILL }

    public enum UnityAdsShowError { NOT_INITIALIZED, NOT_READY }

    public enum UnityAdsShowCompletionState { SKIPPED, COMPLETED }

    private static String gameId;
    private static final Set<String> loaded = new HashSet<>();

    private UnityAds() {
    }

    public static void initialize(Context context, String gameId, boolean testMode, IUnityAdsInitializationListener listener) {
        if (gameId == null || gameId.isEmpty()) {
            listener.onInitializationFailed(UnityAdsInitializationError.INVALID_ARGUMENT, "no game id");
            return;
        }
        UnityAds.gameId = gameId;
        listener.onInitializationComplete();
    }

    public static void load(String placementId, IUnityAdsLoadListener listener) {
        if (gameId == null) {
            listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.INITIALIZE_FAILED, "not initialized");
            return;
        }
        loaded.add(placementId);
        listener.onUnityAdsAdLoaded(placementId);
    }

    /**
     * Unlike Unity Ads, which plays the ad in its own activity, this stub calls start then
     * completion at once on the caller's thread, always COMPLETED and never with a click.
     */
    public static void show(Activity activity, String placementId, IUnityAdsShowListener listener) {
        if (gameId == null) {
            listener.onUnityAdsShowFailure(placementId, UnityAdsShowError.NOT_INITIALIZED, "not initialized");
            return;
        }
        if (!loaded.contains(placementId)) {
            listener.onUnityAdsShowFailure(placementId, UnityAdsShowError.NOT_READY, "not loaded");
            return;
        }
        loaded.remove(placementId);
        listener.onUnityAdsShowStart(placementId);
        listener.onUnityAdsShowComplete(placementId, UnityAdsShowCompletionState.COMPLETED);
    }
}
