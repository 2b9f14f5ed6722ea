/* Stand-in for the Unity Ads SDK, which cannot be had here: the members UnityAdsAdapter calls. */
package com.unity3d.ads;

public interface IUnityAdsInitializationListener {
    void onInitializationComplete();

    void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message);
}
