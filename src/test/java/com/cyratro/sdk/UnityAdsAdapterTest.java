/*
 * Calls UnityAdsAdapter's static init and request methods with a callback that turns each event
 * into a string in events, waits for an expected count, then compares the whole sequence. Static
 * state in the adapter and the Unity Ads stub outlives a test, so it is reset before each one.
 */
package com.cyratro.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyratro.sdk.unityproxy.MediatorRewardedAdapterCallback;
import com.cyratro.sdk.unityproxy.adapters.UnityAdsAdapter;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.MetaData;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

/* UnityAdsAdapter called as its mediator calls it, through the Unity Ads stand-in of stubs/ */
public class UnityAdsAdapterTest extends SdkTest {
    private HostActivity activity;

    /**
     * One string per callback lets a whole ad be checked as a list: "shown" then "close" for an
     * interstitial, with "reward" between them for a rewarded ad.
     */
    private final MediatorRewardedAdapterCallback callback = new MediatorRewardedAdapterCallback() {
        @Override public void onReward() { events.add("reward"); }
        @Override public void onError(String message) { events.add("error: " + message); }
        @Override public void onShown() { events.add("shown"); }
        @Override public void onClick() { events.add("click"); }
        @Override public void onClose() { events.add("close"); }
    };

    @Before
    public void newAdapter() throws Exception {
        for (String flag : new String[] {"initialized", "interstitialLoaded", "rewardedLoaded"}) {
            // The fields are static, hence set(null, …); without this reset one test's init or
            // loads would carry into the next.
            field(UnityAdsAdapter.class, flag).set(null, false);
        }
        // With gameId null the stub acts as never initialised, so its load and show fail.
        field(UnityAds.class, "gameId").set(null, null);
        activity = Robolectric.setupActivity(HostActivity.class);
    }

    @Test
    public void showsInterstitialsAndRewardedAds() throws Exception {
        UnityAdsAdapter.init(activity, "game-1");
        UnityAdsAdapter.requestInterstitial(activity, callback);
        waitFor(() -> events.size() == 2);
        UnityAdsAdapter.requestInterstitial(activity, callback); // a shown ad is used up: loaded anew
        UnityAdsAdapter.requestRewarded(activity, callback);
        UnityAdsAdapter.requestRewarded(activity, callback);
        // An interstitial gives 2 events and a rewarded ad 3, so the four requests give 2 + 2 + 3
        // + 3 = 10.
        waitFor(() -> events.size() == 10);
        assertEquals(Arrays.asList("shown", "close", "shown", "close", "shown", "reward", "close", "shown", "reward", "close"), events);
    }

    @Test
    public void aFailedInitCanBeCalledAgainAndAFailedLoadIsAnError() throws Exception {
        // The stub's initialize fails on an empty game id, so the adapter stays uninitialised and
        // the next request reports it.
        UnityAdsAdapter.init(activity, "");
        UnityAdsAdapter.requestInterstitial(activity, callback);
        waitFor(() -> events.size() == 1);
        // Removed so that the wait for 2 below counts only the second attempt's events.
        assertEquals("error: Mediator is not initialised", events.remove(0));
        UnityAdsAdapter.init(activity, "game-1");
        UnityAdsAdapter.requestInterstitial(activity, callback);
        waitFor(() -> events.size() == 2);
        assertEquals(Arrays.asList("shown", "close"), events);

        // the adapter initialised, the Unity Ads SDK not (yet): loads fail
        field(UnityAds.class, "gameId").set(null, null);
        events.clear();
        UnityAdsAdapter.requestInterstitial(activity, callback);
        // Both loads get past the adapter and fail in the stub, each giving one error that names
        // its placement, interstitial first.
        UnityAdsAdapter.requestRewarded(activity, callback);
        waitFor(() -> events.size() == 2);
        assertEquals(Arrays.asList(
                "error: onUnityAdsFailedToLoad for placement Android_Interstitial; INITIALIZE_FAILED: not initialized",
                "error: onUnityAdsFailedToLoad for placement Android_Rewarded; INITIALIZE_FAILED: not initialized"), events);
    }

    @Test
    public void itMustBeInitialisedOnce() throws Exception {
        UnityAdsAdapter.requestInterstitial(activity, callback);
        UnityAdsAdapter.requestRewarded(activity, callback);
        waitFor(() -> events.size() == 2);
        assertEquals(Arrays.asList("error: Mediator is not initialised", "error: Mediator is not initialised"), events);

        UnityAdsAdapter.init(activity, "game-1");
        // Cleared so the check below sees only what the second init commits, which is nothing
        // because the adapter is already initialised.
        MetaData.committed.clear();
        UnityAdsAdapter.init(activity, "game-1");
        assertTrue(MetaData.committed.isEmpty());
    }
}
