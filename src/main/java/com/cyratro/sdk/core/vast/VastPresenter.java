/*
 * Shows VAST ad HTML in a BannerWebView and turns what happens there into PresenterEvents on the
 * owning BannerViewBase. The constructor builds and wires the web view: a JavaScript bridge
 * reports readiness as OnPresenterReady, and a WebViewClient intercepts every navigation as a
 * click that opens the URL, raises OnPresenterClick and may track the click-through URL. loadVast
 * puts the content in, onCloseRequested filters close reasons, and reset and destroy tear the web
 * view down.
 */
package com.cyratro.sdk.core.vast;

import android.annotation.TargetApi;
import android.os.Build;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyratro.sdk.common.AdClickHandler;
import com.cyratro.sdk.core.events.PresenterEvent;
import com.cyratro.sdk.core.banner.BannerViewBase;
import com.cyratro.sdk.core.command.ViewCommand;
import com.cyratro.sdk.core.data.BannerData;
import com.cyratro.sdk.core.types.CloseReason;
import com.cyratro.sdk.core.features.bridge.JsBridge;
import com.cyratro.sdk.util.AppHelper;
import com.cyratro.sdk.view.BannerWebView;

public final class VastPresenter implements VastContract {
    /**
     * The same name is used to add the bridge and to remove it in removeBridge, so the two calls
     * must agree.
     */
    private static final String bridgeName = "VastBridge";
    private final BannerWebView webView;
    private final BannerData bannerData;
    /**
     * The banner view receives every event, and its context also builds the web view and opens
     * clicked URLs.
     */
    private final BannerViewBase listener;

    public VastPresenter(BannerViewBase baseBannerView, BannerData bannerData) {
        this.bannerData = bannerData;
        listener = baseBannerView;

        webView = new BannerWebView(listener.context);
        webView.setWebChromeClient(new WebChromeClient());
        webView.addJavascriptInterface(new JsBridge(
                new JsBridge.JsBridgeCallback() {
                    @Override
                    public void onReady() {
                        baseBannerView.onEvent(PresenterEvent.OnPresenterReady);
                    }
                }),
                bridgeName);

        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        if (!v.hasFocus()) {
                            v.requestFocus();
                        }
                        break;
                }
                // Returning false lets the web view still handle the touch; the listener only
                // moves focus to it.
                return false;
            }
        });

        // Both clients are field initializers, which run before this constructor body, so neither
        // is null here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            webView.setWebViewClient(modernWebClient);
        else
            webView.setWebViewClient(legacyWebClient);
    }

    /**
     * The URL is opened and the click reported first; clickThroughUrl is tracked only when it is
     * non-empty and differs, ignoring case, from the URL just opened.
     */
    private void handleClickUrl(String reqUrl) {
        AppHelper.handleUrl(this.listener.context, reqUrl);
        this.listener.onEvent(PresenterEvent.OnPresenterClick);
        // track a vast click
        if (TextUtils.isEmpty(bannerData.clickThroughUrl) || reqUrl.equalsIgnoreCase(bannerData.clickThroughUrl))
            return;
        AdClickHandler.getInstance().track(bannerData.clickThroughUrl);
    }

    private WebViewClient modernWebClient = new WebViewClient() {
        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            handleClickUrl(url);
            // Returning true stops the web view from navigating itself, so every link becomes an
            // ad click.
            return true;
        }
    };

    /**
     * Same steps as handleClickUrl, returning true on every path for the legacy client.
     */
    private boolean handleLegacyClickUrl(String reqUrl) {
        AppHelper.handleUrl(this.listener.context, reqUrl);
        this.listener.onEvent(PresenterEvent.OnPresenterClick);
        // track a vast click
        if (TextUtils.isEmpty(bannerData.clickThroughUrl) || reqUrl.equalsIgnoreCase(bannerData.clickThroughUrl))
            return true;
        AdClickHandler.getInstance().track(bannerData.clickThroughUrl);
        return true;
    }

    private WebViewClient legacyWebClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return handleLegacyClickUrl(url);
        }
    };

    @Override
    public void removeBridge() {
        webView.removeJavascriptInterface(bridgeName);
    }

    @Override
    public void applyCommand(final ViewCommand command) {
        webView.applyCommand(command);
    }

    @Override
    public void loadVast(BannerData bannerData) {
        // Loads the content of the argument, not the BannerData given to the constructor, as UTF-8
        // HTML under a fixed base URL.
        webView.loadDataWithBaseURL("https://ads.example", bannerData.content, "text/html", "UTF-8", null);
    }

    @Override
    public void onCloseRequested(CloseReason reason) {
        /*
            Back key, orientation change and container update
            don't close the video
         */
        if (reason != CloseReason.BACKKEY &&
                reason != CloseReason.ORIENTATION_CHANGE &&
                reason != CloseReason.CONTAINER_UPDATE) {
            // Any other reason, null included, raises the close event.
            this.listener.onEvent(PresenterEvent.OnPresenterClose);
        }
    }


    @Override
    public View getView() {
        return webView;
    }


    @Override
    public void reset() {
        // Detaching the chrome client and loading a blank page clears the ad content from the
        // reused view.
        webView.setWebChromeClient(null);
        webView.loadUrl("about:blank");
        webView.stopLoading();
    }

    @Override
    public void destroy() {
        // After this the web view can no longer be used, though getView and getWebView still
        // return it.
        webView.destroy();
    }

    /**
     * The same object as getView, typed as WebView.
     */
    public WebView getWebView() {
        return webView;
    }
}
