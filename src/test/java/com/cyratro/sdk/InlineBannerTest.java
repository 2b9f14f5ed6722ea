/*
 * Drives InlineBanner from a running host activity against the ad server. The first test covers a
 * load queued before init, then show, click and close, checking the request sent, the view intent
 * that opens the landing page and the tracking hits. The second builds the banner from an
 * attribute set, as layout inflation would, and checks the sizes the Border command reports in dp
 * and applies in pixels. The third walks the error paths: no network, a missing server property, a
 * failing request, a NONE answer and MRAID content.
 */
package com.cyratro.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cyratro.sdk.banner.InlineBanner;
import com.cyratro.sdk.core.banner.BannerViewBase;
import com.cyratro.sdk.core.command.BorderCommand;
import com.cyratro.sdk.core.command.CloseCommand;
import com.cyratro.sdk.info.InfoPopup;
import com.cyratro.sdk.info.InfoView;

import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

public class InlineBannerTest extends SdkTest {

    /**
     * Attaches the shared recorder, so the banner's listener calls land in events.
     */
    private InlineBanner listen(InlineBanner banner) {
        banner.setListener(recorder);
        return banner;
    }

    @Test
    public void loadsWhenTheAppStartsThenShowsClicksAndCloses() throws Exception {
        InlineBanner banner = listen(new InlineBanner(app));
        banner.load(); // before Ads.init: queued
        HostActivity activity = Robolectric.setupActivity(HostActivity.class);
        waitForEvent("loaded");
        // The logged request carries the host's app id, so the load went out only after init ran.
        assertTrue(server.log().contains("/banners?appId=test-app&adType=REFRESH"));

        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(banner);
        banner.show();
        // shown arrives only after the pages have reported themselves ready.
        pagesReady(banner);
        waitForEvent("shown");

        String landing = server.address() + "/landing/shoes";
        click(banner, landing);
        waitForEvent("click");
        // The click starts a view intent on the application for the exact landing URL.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(landing, opened.getDataString());
        waitForRequest("/track/click/shoes");

        ((CloseCommand) command(banner, "Close")).close("user");
        waitForEvent("close");
        waitForRequest("/track/close/shoes");
        // Once closed, the banner holds no child views.
        assertEquals(0, banner.getChildCount());
    }

    @Test
    public void madeFromXmlItLoadsAndShowsItselfAndTheTemplateCommandsPlaceItsViews() throws Exception {
        HostActivity activity = Robolectric.setupActivity(HostActivity.class);
        // Unlike the first test, neither load nor show is called: attaching the view is enough for
        // both.
        InlineBanner banner = listen(new InlineBanner(activity, Robolectric.buildAttributeSet().build()));
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(banner);
        waitForEvent("loaded");
        pagesReady(banner);
        waitForEvent("shown");

        float density = app.getResources().getDisplayMetrics().density;
        JSONObject info = new JSONObject(((BorderCommand) command(banner, "Border")).getInfo());
        assertEquals("ANDROID_STANDARD", info.getString("bannerType"));
        // Screen width is reported in dp, that is widthPixels divided by density.
        assertEquals(app.getResources().getDisplayMetrics().widthPixels / density, info.getDouble("screenWidth"), 0.01);
        // the banner's sizes, 320 by 50, reach the border in dp
        assertEquals(320 / density, info.getDouble("bannerWidth"), 0.01);
        assertEquals(50 / density, info.getDouble("bannerHeight"), 0.01);

        WebView skin = webViews(banner, "Border", new ArrayList<>()).get(0);
        ((BorderCommand) command(banner, "Border")).setFrame(10, 20, 30, 40);
        // The frame change is posted to the main looper, so waitFor idles the looper until the
        // skin has moved.
        waitFor(() -> skin.getX() == 10 * density);
        assertEquals(20 * density, skin.getY(), 0.01);
        // Width and height go into the layout params as whole pixels, truncated by the int cast.
        assertEquals((int) (30 * density), skin.getLayoutParams().width);
        assertEquals((int) (40 * density), skin.getLayoutParams().height);

        Object presenter = get(banner, "presenter");
        ((InfoView) field(BannerViewBase.class, "infoView").get(presenter)).getInfoIcon().performClick();
        assertTrue(((InfoPopup) field(BannerViewBase.class, "popup").get(presenter)).getPopupWindow().isShowing());
    }

    @Test
    public void errorPaths() throws Exception {
        HostActivity activity = Robolectric.setupActivity(HostActivity.class);
        ViewGroup content = activity.findViewById(android.R.id.content);

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the load fails at once: the error is already in events, with no
        // wait needed.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        listen(new InlineBanner(activity)).load();
        assertEquals("error: Network is not available", events.remove(0));
        // Restores the network so the later loads get past the check.
        shadowOf(connectivity).setActiveNetworkInfo(network);

        // With no server property, no request is made and the error is posted to the main looper,
        // hence the wait.
        System.clearProperty("cyratro.server");
        listen(new InlineBanner(activity)).load();
        waitForEvent("error: Banner request error");
        System.setProperty("cyratro.server", "http://127.0.0.1:1");
        listen(new InlineBanner(activity)).load();
        // Two events are expected: the error from the load without a server, then this load's
        // error, which is taken from index 1.
        waitFor(() -> events.size() == 2);
        assertEquals("error: Banner request error", events.remove(1));
        events.clear();
        // Restores the server address so the remaining loads reach the ad server.
        System.setProperty("cyratro.server", server.address());

        server.answerAs("REFRESH", "NONE");
        listen(new InlineBanner(activity)).load();
        // With REFRESH answered by NONE, the load ends in noAd instead of loaded.
        waitForEvent("noAd");

        server.answerAs("REFRESH", "MRAID");
        InlineBanner mraid = listen(new InlineBanner(activity));
        content.addView(mraid);
        mraid.load();
        waitForEvent("loaded");
        mraid.show();
        // An MRAID banner still loads; the error comes only at show, and the banner then holds no
        // children.
        assertEquals("error: MRAID is not currently supported", events.get(events.size() - 1));
        assertEquals(0, mraid.getChildCount());
    }
}
