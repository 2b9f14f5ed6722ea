package com.cyratro.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cyratro.sdk.SdkTest;
import com.cyratro.sdk.banner.InlineBanner;
import com.cyratro.sdk.banner.InterstitialBanner;
import com.cyratro.sdk.banner.VideoBanner;
import com.cyratro.sdk.banner.listener.InlineBannerListener;
import com.cyratro.sdk.banner.listener.InterstitialBannerListener;
import com.cyratro.sdk.banner.listener.VideoBannerListener;
import com.cyratro.sdk.core.Ads;
import com.cyratro.sdk.core.command.CloseCommand;
import com.cyratro.sdk.unityproxy.OmeletPluginCallback;
import com.cyratro.sdk.unityproxy.OmeletProxy;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/*
 * The example: an app that hosts the SDK, and a Unity game's calls to OmeletProxy, run under
 * Robolectric against the stand-in ad server of stubs/ (SdkTest starts it). Run it with
 *   mvn -q test -Dtest=ExampleApp -Dsurefire.failIfNoSpecifiedTests=false
 * Robolectric's WebView runs no script, so the example also plays the pages' part: each page
 * finishes loading, the banner's content calls VastBridge.onReady(), the user follows a link
 * or taps the close button (Close.close).
 */
public class ExampleApp extends SdkTest {

    /**
     * Shared by all Printers and read by playPages. Two Printers with the same name cannot be told
     * apart here, so it is cleared between the two unity ads.
     */
    static final List<String> seen = new ArrayList<>();

    /* Prints each event of one banner, and shows the banner once it is loaded */
    static final class Printer implements InlineBannerListener, InterstitialBannerListener, VideoBannerListener, OmeletPluginCallback {
        final String name;
        final Runnable show;

        Printer(String name, Runnable show) {
            this.name = name;
            this.show = show;
        }

        void print(String event) {
            System.out.println("[" + name + "] " + event);
            seen.add(name + " " + event);
        }

        /**
         * Showing at once on load is what makes playPages find a presenter. The game's Printer
         * shows nothing.
         */
        @Override public void onLoaded() { print("loaded"); show.run(); }
        @Override public void onNoAd() { print("no ad"); }
        @Override public void onShown() { print("shown"); }
        @Override public void onClick() { print("click"); }
        @Override public void onClose() { print("close"); }
        @Override public void onError(String message) { print("error: " + message); }
        @Override public void onReady() { print("ready"); }
        @Override public void onStart() { print("start"); }
    }

    /* The app's activity: it starts the SDK and holds an inline banner in its layout */
    public static class ExampleActivity extends Activity {
        InlineBanner inline;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Ads.init(this, "example-app");
            inline = new InlineBanner(this);
            inline.setListener(new Printer("inline", () -> inline.show()));
            FrameLayout layout = new FrameLayout(this);
            layout.addView(inline);
            setContentView(layout);
            inline.load();
        }
    }

    /* The pages of a shown banner: ready, a link followed if one is given, then the close button tapped */
    private void playPages(String name, Object banner, String link) throws Exception {
        // The presenter exists only once the banner is shown.
        waitFor(() -> get(banner, "presenter") != null);
        Object presenter = get(banner, "presenter");
        // An inline banner is itself the view holding its pages. The others' pages sit in their
        // presenter's layout.
        ViewGroup layout = banner instanceof ViewGroup ? (ViewGroup) banner : (ViewGroup) get(presenter, "layout");
        pagesReady(layout);
        // Some banners report start rather than shown.
        waitFor(() -> seen.contains(name + " shown") || seen.contains(name + " start"));
        // Robolectric only records a started activity, so AdActivity is created by hand, and only
        // when the banner asked for it.
        if (shadowOf(app).peekNextStartedActivity() != null) {
            startAdActivity();
        }
        if (link != null) {
            click(layout, server.address() + link);
            // Taking the browser's intent off the queue keeps the next playPages from mistaking it
            // for AdActivity.
            shadowOf(app).getNextStartedActivity(); // the browser, opened on the link
        }
        ((CloseCommand) command(layout, "Close")).close("user");
        // The banner is done once it reports close or click.
        waitFor(() -> seen.contains(name + " close") || seen.contains(name + " click"));
    }

    @Test
    public void run() throws Exception {
        ExampleActivity activity = Robolectric.setupActivity(ExampleActivity.class);
        playPages("inline", activity.inline, "/landing/shoes");

        InterstitialBanner interstitial = new InterstitialBanner(activity);
        interstitial.setListener(new Printer("interstitial", () -> interstitial.show()));
        interstitial.load();
        playPages("interstitial", interstitial, null);

        VideoBanner video = new VideoBanner(activity);
        video.setListener(new Printer("video", () -> video.show()));
        video.load();
        playPages("video", video, "/landing/car");

        // the Unity game's calls
        OmeletProxy proxy = new OmeletProxy();
        Printer game = new Printer("unity", () -> { });
        proxy.createLineBanner(activity, game, "bottom");
        proxy.requestOmeletAd(activity, game);
        playPages("unity", lastBanner(), null);
        // Both ads use the name "unity". Without this, the waits for the second ad would pass at
        // once on the first ad's events.
        seen.clear();
        proxy.requestOmeletVideoAd(activity);
        playPages("unity", lastBanner(), "/landing/car");

        Thread.sleep(500); // the last tracking URLs reach the server
        System.out.println("[ad server] " + server.log().size() + " requests");
    }
}
