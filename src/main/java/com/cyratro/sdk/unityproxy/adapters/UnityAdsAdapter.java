/*
 * Wraps the Unity Ads SDK in static calls that load an interstitial or rewarded ad and show it
 * right away, passing SDK events on to a mediator callback. init must run first, because both
 * request methods check the shared initialized flag and otherwise only report an error. A request
 * either shows a placement already flagged as loaded or calls UnityAds.load, whose listener sets
 * the flag and then shows. Each show method clears its loaded flag before UnityAds.show, and every
 * callback call is posted to the main-thread handler.
 */
package com.cyratro.sdk.unityproxy.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cyratro.sdk.unityproxy.MediatorAdapterCallback;
import com.cyratro.sdk.unityproxy.MediatorRewardedAdapterCallback;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.MetaData;

public class UnityAdsAdapter {

    private static final String ANDROID_INTERSTITIAL = "Android_Interstitial";
    private static final String ANDROID_REWARDED = "Android_Rewarded";

    /**
     * Bound to the main looper, so callback methods run on the UI thread whichever thread the SDK
     * listener fires on.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Shared by all requests; once set, later init calls return early, and it goes back to false
     * only when initialization fails.
     */
    private static volatile boolean initialized = false;

    /**
     * True means the interstitial placement reported loaded and has not been shown since; either
     * request's load listener can set it.
     */
    private static volatile boolean interstitialLoaded = false;

    private static volatile boolean rewardedLoaded = false;

    public static void init(final Context context, final String appKey) {

        if (initialized) {
            return;
        }

        // Metadata is written and committed only on a call that passes the guard above, before
        // initialization starts.
        MetaData metaData = new MetaData(context);
        metaData.set("privacy.mode", "none");
        metaData.set("user.nonbehavioral", false);
        metaData.set("privacy.consent", false);
        metaData.commit();

        // Set before the asynchronous result arrives, so an init call made during initialization
        // returns early and requests made then pass their check.
        initialized = true;
        // The third argument turns test mode off.
        UnityAds.initialize(context, appKey, false, new IUnityAdsInitializationListener() {
            // Success needs no action because the flag is already set.
            @Override
            public void onInitializationComplete() {

            }

            @Override
            public void onInitializationFailed(UnityAds.UnityAdsInitializationError unityAdsInitializationError, String errorMsg) {
                // Clearing the flag makes requests fail fast and lets a later init call try again.
                initialized = false;
            }
        });
    }

    public static void requestInterstitial(final Activity activity, final MediatorAdapterCallback callback) {

        if (!initialized) {
            if (callback != null) {
                handler.post(() -> callback.onError("Mediator is not initialised"));
            }
            return;
        }

        // Built for each request and captures this activity and callback, so the ad shown after
        // loading reports to the caller that started the load.
        final IUnityAdsLoadListener unityAdsLoadListener = new IUnityAdsLoadListener() {
            @Override
            public void onUnityAdsAdLoaded(String placementId) {
                // Ids are compared without case; only the interstitial placement leads to a show
                // here, while a rewarded id just sets its own flag.
                if (placementId.equalsIgnoreCase(ANDROID_INTERSTITIAL)) {
                    interstitialLoaded = true;
                    showInterstitial(activity, callback);
                }
                if (placementId.equalsIgnoreCase(ANDROID_REWARDED)) {
                    rewardedLoaded = true;
                }
            }

            @Override
            public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError unityAdsLoadError, String errorMsg) {
                // For example, a failed interstitial load yields "onUnityAdsFailedToLoad for
                // placement Android_Interstitial; " followed by the error name, a colon and the
                // SDK message.
                String message = "onUnityAdsFailedToLoad for placement " + placementId + "; " + unityAdsLoadError.name() + ": " + errorMsg;
                if (callback != null) {
                    handler.post(() -> callback.onError(message));
                }
            }
        };

        // A loaded interstitial that was never shown is shown at once with no new load, and the
        // listener built above goes unused.
        if (interstitialLoaded) {
            showInterstitial(activity, callback);
            return;
        }

        UnityAds.load(ANDROID_INTERSTITIAL, unityAdsLoadListener);
    }

    public static void requestRewarded(final Activity activity, final MediatorRewardedAdapterCallback callback) {

        if (!initialized) {
            if (callback != null) {
                handler.post(() -> callback.onError("Mediator is not initialised"));
            }
            return;
        }

        final IUnityAdsLoadListener unityAdsLoadListener = new IUnityAdsLoadListener() {
            @Override
            public void onUnityAdsAdLoaded(String placementId) {
                // Mirrors the interstitial listener with roles swapped: only the rewarded
                // placement leads to a show.
                if (placementId.equalsIgnoreCase(ANDROID_INTERSTITIAL)) {
                    interstitialLoaded = true;
                }
                if (placementId.equalsIgnoreCase(ANDROID_REWARDED)) {
                    rewardedLoaded = true;
                    showRewarded(activity, callback);
                }
            }

            @Override
            public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError unityAdsLoadError, String errorMsg) {
                String message = "onUnityAdsFailedToLoad for placement " + placementId + "; " + unityAdsLoadError.name() + ": " + errorMsg;
                if (callback != null) {
                    handler.post(() -> callback.onError(message));
                }
            }
        };

        // Same shortcut as for interstitials: an unshown loaded rewarded ad is shown without
        // loading again.
        if (rewardedLoaded) {
            showRewarded(activity, callback);
            return;
        }

        UnityAds.load(ANDROID_REWARDED, unityAdsLoadListener);
    }
    
    private static void showInterstitial(final Activity activity, final MediatorAdapterCallback callback) {

        IUnityAdsShowListener unityAdsShowListener = new IUnityAdsShowListener() {
            @Override
            public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError unityAdsShowError, String errorMsg) {
                if (callback != null) {
                    // Only the error enum name reaches the callback; the SDK message is dropped.
                    handler.post(() -> callback.onError(unityAdsShowError.name()));
                }
            }

            @Override
            public void onUnityAdsShowStart(String placementId) {
                if (callback != null) {
                    handler.post(callback::onShown);
                }
            }

            @Override
            public void onUnityAdsShowClick(String placementId) {
                if (callback != null) {
                    handler.post(callback::onClick);
                }
            }

            @Override
            public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState unityAdsShowCompletionState) {
                // onClose is sent for every completion state, skipped or completed alike.
                if (callback != null) {
                    handler.post(callback::onClose);
                }
            }
        };

        // Cleared before show, so the next request loads a fresh ad even if this show fails.
        interstitialLoaded = false;
        UnityAds.show(activity, ANDROID_INTERSTITIAL, unityAdsShowListener);
    }

    private static void showRewarded(final Activity activity, final MediatorRewardedAdapterCallback callback) {

        IUnityAdsShowListener unityAdsShowListener = new IUnityAdsShowListener() {
            @Override
            public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError unityAdsShowError, String errorMsg) {
                if (callback != null) {
                    handler.post(() -> callback.onError(unityAdsShowError.name()));
                }
            }

            @Override
            public void onUnityAdsShowStart(String placementId) {
                if (callback != null) {
                    handler.post(callback::onShown);
                }
            }

            @Override
            public void onUnityAdsShowClick(String placementId) {
                if (callback != null) {
                    handler.post(callback::onClick);
                }
            }

            @Override
            public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState unityAdsShowCompletionState) {
                // The reward is posted only for COMPLETED; because it is posted before onClose on
                // the same handler, onReward runs first.
                if (unityAdsShowCompletionState == UnityAds.UnityAdsShowCompletionState.COMPLETED) {
                    if (callback != null) {
                        handler.post(callback::onReward);
                    }
                }
                if (callback != null) {
                    handler.post(callback::onClose);
                }
            }
        };

        // Cleared before show, so a later request always loads again rather than reusing this ad.
        rewardedLoaded = false;
        UnityAds.show(activity, ANDROID_REWARDED, unityAdsShowListener);
    }
}
