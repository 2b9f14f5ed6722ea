package com.cyratro.sdk.core.features.bridge;

import android.webkit.JavascriptInterface;

/* Lets the banner's page tell the SDK that it is ready */
public final class JsBridge {
    public interface JsBridgeCallback {
        void onReady();
    }

    private final JsBridgeCallback callback;

    public JsBridge(JsBridgeCallback callback) {
        this.callback = callback;
    }

    @JavascriptInterface
    public void onReady() {
        callback.onReady();
    }
}
