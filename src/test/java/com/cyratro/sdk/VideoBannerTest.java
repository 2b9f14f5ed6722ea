package com.cyratro.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;
import android.view.ViewGroup;

import com.cyratro.sdk.banner.VideoBanner;
import com.cyratro.sdk.core.command.CloseCommand;

import org.junit.Test;
import org.robolectric.Robolectric;

public class VideoBannerTest extends SdkTest {

    private VideoBanner load() throws Exception {
        VideoBanner banner = new VideoBanner(app);
        banner.setListener(recorder);
        banner.load();
        // Waits for the first event of any kind (loaded, noAd or an error), so callers must empty
        // events beforehand or this returns at once.
        waitFor(() -> !events.isEmpty());
        return banner;
    }

    /* Shows a loaded banner until it is in AdActivity; the layout its presenter made */
    private ViewGroup show(VideoBanner banner) throws Exception {
        banner.show();
        ViewGroup layout = readyLayout(banner, "shown");
        startAdActivity();
        return layout;
    }

    @Test
    public void queuedUntilInitThenShownInAdActivityWithItsImpressionAndClosed() throws Exception {
        VideoBanner banner = new VideoBanner(app);
        banner.setListener(recorder);
        banner.load();
        // Gives a request time to go out; the empty log shows none is sent before HostActivity is
        // set up.
        Thread.sleep(100);
        assertTrue(server.log().isEmpty());
        Robolectric.setupActivity(HostActivity.class);
        waitForEvent("loaded");
        // A video banner asks for ad type ORIENTATION.
        assertEquals("/banners?appId=test-app&adType=ORIENTATION", server.log().get(0));

        ViewGroup layout = show(banner);
        waitForRequest("/track/impression/car");
        ((CloseCommand) command(layout, "Close")).close("user");
        waitForEvent("close");
        waitForRequest("/track/close/car");
    }

    @Test
    public void aFollowedLinkIsAClick() throws Exception {
        Robolectric.setupActivity(HostActivity.class);
        ViewGroup layout = show(load());
        shadowOf(app).checkActivities(true); // no installed app opens the link
        click(layout, server.address() + "/landing/car");
        waitForEvent("click");
        waitForRequest("/track/click/car");
    }

    @Test
    public void nothingIsShownOnAScreenThatIsOffOrLockedNorABannerOfAnotherType() throws Exception {
        Robolectric.setupActivity(HostActivity.class);
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).turnScreenOn(false);
        VideoBanner dark = load();
        dark.show();
        // Index 1 because events[0] is the load's "loaded"; show is refused with the generic
        // "Error" and no presenter is made.
        assertEquals("error: Error", events.get(1));
        assertNull(get(dark, "presenter"));

        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).turnScreenOn(true);
        // The screen is back on, so only the lock can cause this refusal.
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
        events.clear();
        VideoBanner locked = load();
        locked.show();
        assertEquals("error: Error", events.get(1));
        assertNull(get(locked, "presenter"));

        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(false);
        // ORIENTATION requests now get the APPOPEN banners, so the banner loads but show rejects
        // its type.
        server.answerAs("ORIENTATION", "APPOPEN");
        events.clear();
        VideoBanner standard = load();
        standard.show();
        assertEquals("error: Wrong banner type", events.get(1));
        assertNull(get(standard, "presenter"));
    }

    @Test
    public void aFailedRequestIsAnErrorAndAnEmptyInventoryNoAd() throws Exception {
        Robolectric.setupActivity(HostActivity.class);
        System.clearProperty("cyratro.server");
        load();
        // remove(0) leaves events empty, since load() returns as soon as any event is present.
        assertEquals("error: Video banner request error", events.remove(0));

        System.setProperty("cyratro.server", server.address());
        // AdServer answers an empty banners array whether NONE is absent or empty in the
        // inventory, and the SDK reports that as noAd.
        server.answerAs("ORIENTATION", "NONE");
        load();
        assertEquals("noAd", events.get(0));
    }
}
