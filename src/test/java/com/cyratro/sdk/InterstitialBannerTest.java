/*
 * Drives InterstitialBanner from a host activity that setup has created, started and resumed
 * before each test. Showing a loaded banner starts AdActivity by intent; the tests build that
 * activity from the intent and check that the presenter's layout became its content, that the
 * impression was tracked and counted, and that closing or following a link finishes it. They also
 * cover show before load, AdActivity started without a banner, MRAID content, and the background
 * interrupt, which ends a banner still waiting but leaves a shown one as it is.
 */
package com.cyratro.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.ViewGroup;

import com.cyratro.sdk.banner.InterstitialBanner;
import com.cyratro.sdk.common.ImpressionCounter;
import com.cyratro.sdk.core.command.CloseCommand;
import com.cyratro.sdk.view.AdActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class InterstitialBannerTest extends SdkTest {
    private ActivityController<HostActivity> host;

    @Before
    public void startApp() {
        // setup runs create, start and resume, so Ads.init has run and the app is in the
        // foreground when each test starts.
        host = Robolectric.buildActivity(HostActivity.class).setup();
    }

    private InterstitialBanner load() throws Exception {
        InterstitialBanner banner = new InterstitialBanner(app);
        banner.setListener(recorder);
        banner.load();
        // Waits for the single listener event that ends a load, whichever one it is.
        waitFor(() -> events.size() == 1);
        return banner;
    }

    /* Shows a loaded banner until its page is ready; the layout its presenter made */
    private ViewGroup show(InterstitialBanner banner) throws Exception {
        banner.show();
        return readyLayout(banner, "shown");
    }

    @Test
    public void showsInAdActivityCountsTheImpressionAndCloses() throws Exception {
        ViewGroup layout = show(load());
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric only records started intents, so AdActivity is built here from the one the
        // banner sent.
        AdActivity activity = Robolectric.buildActivity(AdActivity.class, intent).setup().get();
        // The content's first child is the very layout the presenter made, not a copy.
        assertSame(layout, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        waitForRequest("/track/impression/travel");
        assertEquals(1, ImpressionCounter.getCount(app));

        ((CloseCommand) command(layout, "Close")).close("user");
        waitForEvent("close");
        waitForRequest("/track/close/travel");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFollowedLinkOpensItFiresTheClickUrlsAndTheClickThroughAndEndsTheBanner() throws Exception {
        ViewGroup layout = show(load());
        AdActivity activity = startAdActivity();
        click(layout, server.address() + "/landing/travel/more");
        waitForEvent("click");
        assertEquals(server.address() + "/landing/travel/more", shadowOf(app).getNextStartedActivity().getDataString());
        waitForRequest("/track/click/travel");
        // Besides the intent, the server log must show a request for the landing path.
        waitForRequest("/landing/travel");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void whatIsNotShown() throws Exception {
        InterstitialBanner early = new InterstitialBanner(app);
        early.show();
        assertNull(get(early, "presenter"));

        // AdActivity started without a banner's intent finishes itself at once.
        assertTrue(Robolectric.buildActivity(AdActivity.class).setup().get().isFinishing());

        server.answerAs("APPOPEN", "MRAID");
        InterstitialBanner mraid = load();
        mraid.show();
        // The load's own event is first in events, so the error from show is at index 1.
        assertEquals("error: MRAID and ANDROID_VIDEO_STANDARD are not currently supported", events.get(1));
        assertNull(get(mraid, "presenter"));
    }

    @Test
    public void theInterruptEndsABannerNotYetShownAndSparesAShownOne() throws Exception {
        InterstitialBanner shown = load();
        show(shown);
        InterstitialBanner waiting = new InterstitialBanner(app);
        waiting.setListener(recorder);
        waiting.load();
        // Three events by now: the first banner's load and shown, then the second banner's load.
        waitFor(() -> events.size() == 3);

        host.pause().stop(); // the app's last activity stops
        waitFor(() -> "DESTROYED".equals(String.valueOf(get(waiting, "state"))));
        assertEquals("SHOWN", String.valueOf(get(shown, "state")));
    }
}
