package com.cyratro.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.cyratro.adserver.AdServer;
import com.cyratro.sdk.banner.listener.InlineBannerListener;
import com.cyratro.sdk.banner.listener.InterstitialBannerListener;
import com.cyratro.sdk.banner.listener.VideoBannerListener;
import com.cyratro.sdk.core.Ads;
import com.cyratro.sdk.core.events.EventBusHolder;
import com.cyratro.sdk.core.features.bridge.JsBridge;
import com.cyratro.sdk.view.AdActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/* Runs the SDK under Robolectric as an app hosts it, against the stand-in ad server of stubs/ */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTest {
    protected AdServer server;
    protected Application app;
    /* the events a banner's listener got, in order */
    protected final List<String> events = new ArrayList<>();

    /* Records what a banner's listener gets */
    protected final Recorder recorder = new Recorder();

    /**
     * One recorder serves all three listener types, since their methods match.
     */
    protected class Recorder implements InlineBannerListener, InterstitialBannerListener, VideoBannerListener {
        @Override public void onLoaded() { events.add("loaded"); }
        @Override public void onNoAd() { events.add("noAd"); }
        @Override public void onShown() { events.add("shown"); }
        @Override public void onClick() { events.add("click"); }
        @Override public void onClose() { events.add("close"); }
        @Override public void onError(String message) { events.add("error: " + message); }
    }

    /* The app's activity: it starts the SDK, as an app does */
    public static class HostActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // init runs before the content view is set, as an app would call it.
            Ads.init(this, "test-app");
            setContentView(new FrameLayout(this));
        }
    }

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Each test gets a fresh server, and the SDK finds it through the property.
        server = new AdServer(AdServer.INVENTORY);
        System.setProperty("cyratro.server", server.address());
        // the SDK's state is static, and outlives an app in this JVM
        field(Ads.class, "appId").set(null, null);
        field(Ads.class, "adListener").set(null, null);
        ((List<?>) field(Ads.class, "pendingBanners").get(null)).clear();
        // Forgets the activities recorded by earlier tests.
        Object callbacks = field(Ads.class, "activityCallbacks").get(null);
        ((Map<?, ?>) field(callbacks.getClass(), "activityStates").get(callbacks)).clear();
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("cyratro.server");
    }

    protected static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    protected static Object get(Object owner, String name) {
        try {
            // Finds only fields declared by the owner's own class, not its superclasses.
            return field(owner.getClass(), name).get(owner);
        } catch (Exception e) {
            // Reflection failures fail the test, so callers need no throws clause.
            throw new AssertionError(e);
        }
    }

    /* A banner that the SDK made itself: the one whose receiver registered last on the event bus */
    protected Object lastBanner() {
        List<?> registrations = (List<?>) get(EventBusHolder.getInstance(app), "registrations");
        // From the newest registration's receiver to the banner that holds it.
        return get(get(registrations.get(registrations.size() - 1), "receiver"), "this$0");
    }

    /* Runs the main looper until the condition holds, the background work of the SDK going on meanwhile */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 5 ms for up to 5 s; idling the looper runs the callbacks posted meanwhile.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(5)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
        }
        // One last check after the deadline, so a late success still passes.
        assertTrue("timed out", condition.getAsBoolean());
    }

    protected void waitForEvent(String event) throws InterruptedException {
        waitFor(() -> events.contains(event));
    }

    protected void waitForRequest(String request) throws InterruptedException {
        waitFor(() -> server.log().contains(request));
    }

    /* The web views in the tree that have a JavaScript interface of this name */
    protected static List<WebView> webViews(View view, String name, List<WebView> found) {
        // A matching WebView's children are not searched; other views are walked recursively.
        if (view instanceof WebView && shadowOf((WebView) view).getJavascriptInterface(name) != null) {
            found.add((WebView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                webViews(((ViewGroup) view).getChildAt(i), name, found);
            }
        }
        return found;
    }

    protected static Object command(View root, String name) {
        // The first matching view's interface; this throws if no view has it.
        return shadowOf(webViews(root, name, new ArrayList<>()).get(0)).getJavascriptInterface(name);
    }

    /*
     * Robolectric's WebView runs no script: play the pages' part. The skin and the close template
     * finish loading, then the banner's content reports itself ready through VastBridge.
     */
    protected static void pagesReady(View root) {
        for (WebView page : webViews(root, "Border", new ArrayList<>())) {
            shadowOf(page).getWebViewClient().onPageFinished(page, "about:blank");
        }
        ((JsBridge) command(root, "VastBridge")).onReady();
    }

    /* The layout that a shown banner's presenter made, once its pages are ready and the listener was told */
    protected ViewGroup readyLayout(Object banner, String shown) throws InterruptedException {
        // The presenter exists only after show.
        ViewGroup layout = (ViewGroup) get(get(banner, "presenter"), "layout");
        pagesReady(layout);
        waitForEvent(shown);
        return layout;
    }

    /* AdActivity, started from the intent that the banner sent */
    protected AdActivity startAdActivity() {
        // Takes the next started intent, so call this once per start.
        return Robolectric.buildActivity(AdActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    /* A link followed in the banner's content */
    protected static void click(View root, String url) {
        WebView vast = webViews(root, "VastBridge", new ArrayList<>()).get(0);
        // The link goes through the WebViewClient, as a tap on a link in the page would.
        shadowOf(vast).getWebViewClient().shouldOverrideUrlLoading(vast, url);
    }
}
