package com.cyratro.sdk.util;

import com.cyratro.sdk.common.AdClickHandler;

import java.util.List;

public final class SdkLogger {
    private SdkLogger() {
    }

    /* Fires each of the banner's URLs of one kind (clickUrls, closeUrls, ...) */
    public static void fireUrls(List<String> urls, String name) {
        for (String url : urls) {
            AdClickHandler.getInstance().track(url);
        }
    }
}
