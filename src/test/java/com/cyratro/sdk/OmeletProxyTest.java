/*
 * Calls OmeletProxy with the host activity and a callback that records into events, then plays
 * each ad through. createLineBanner adds a LineBanner to the activity's content, and the banner
 * view inside it loads and shows itself with no further calls. requestOmeletAd creates an
 * interstitial that reports ready, then reports start once its pages are ready; close, click and a
 * missing server each reach the callback. The last test covers a NONE answer and a video ad
 * requested without a callback of its own.
 */
package com.cyratro.sdk;

import static org.junit.Assert.assertEquals;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cyratro.sdk.core.command.CloseCommand;
import com.cyratro.sdk.unityproxy.OmeletPluginCallback;
import com.cyratro.sdk.unityproxy.OmeletProxy;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/* OmeletProxy called as the Unity game calls it */
public class OmeletProxyTest extends SdkTest {
    private HostActivity activity;
    private final OmeletProxy proxy = new OmeletProxy();

    private final OmeletPluginCallback callback = new OmeletPluginCallback() {
        @Override public void onClick() { events.add("click"); }
        @Override public void onClose() { events.add("close"); }
        @Override public void onError(String message) { events.add("error: " + message); }
        @Override public void onReady() { events.add("ready"); }
        @Override public void onStart() { events.add("start"); }
    };

    @Before
    public void startGame() {
        activity = Robolectric.setupActivity(HostActivity.class);
    }

    /* The page of the banner that the SDK loaded is ready; the layout its presenter made */
    private ViewGroup started() throws Exception {
        waitForEvent("ready");
        // The proxy creates the banner itself and the test holds no reference to it, so lastBanner
        // finds it through the event bus.
        ViewGroup layout = readyLayout(lastBanner(), "start");
        // AdActivity is built from the intent the banner sent, so the ad has its activity.
        startAdActivity();
        return layout;
    }

    @Test
    public void createLineBannerPutsASelfLoadingBannerAtTheBottomOrTop() throws Exception {
        ViewGroup content = activity.findViewById(android.R.id.content);
        proxy.createLineBanner(activity, callback, "bottom");
        proxy.createLineBanner(activity, callback, "top");
        // Three children: the host's own content frame, then the two line banners in the order
        // they were added.
        waitFor(() -> content.getChildCount() == 3);
        LineBanner bottom = (LineBanner) content.getChildAt(1);
        assertEquals(81, ((FrameLayout.LayoutParams) bottom.getLayoutParams()).gravity);
        assertEquals(49, ((FrameLayout.LayoutParams) content.getChildAt(2).getLayoutParams()).gravity);

        ViewGroup inline = (ViewGroup) bottom.getChildAt(0);
        // Waits until the inner view has its one child before playing its pages' part.
        waitFor(() -> inline.getChildCount() == 1);
        pagesReady(inline);
        waitFor(() -> "SHOWN".equals(String.valueOf(get(inline, "state"))));
    }

    @Test
    public void requestOmeletAdShowsAnInterstitialThatCloses() throws Exception {
        proxy.requestOmeletAd(activity, callback);
        ((CloseCommand) command(started(), "Close")).close("user");
        waitForEvent("close");
    }

    @Test
    public void requestOmeletAdReportsClicksAndErrors() throws Exception {
        proxy.requestOmeletAd(activity, callback);
        click(started(), server.address() + "/landing/travel");
        waitForEvent("click");

        System.clearProperty("cyratro.server");
        proxy.requestOmeletAd(activity, callback);
        // With no server property the request fails, and the callback gets onError with the
        // message Error.
        waitForEvent("error: Error");
    }

    @Test
    public void requestOmeletVideoAdReportsToTheSameCallback() throws Exception {
        server.answerAs("APPOPEN", "NONE");
        proxy.requestOmeletAd(activity, callback);
        // The callback has no onNoAd, so a NONE answer arrives as an error with the message noAd.
        waitForEvent("error: noAd");

        // This call takes no callback, yet the video ad's ready and start events still land in
        // events through the callback given earlier.
        proxy.requestOmeletVideoAd(activity);
        started();
        waitForRequest("/track/impression/car");
    }
}
