/*
 * Builds the banners endpoint URL for one ad type.
 */
package com.cyratro.sdk.core.request;

import android.content.Context;
import android.net.Uri;

import com.cyratro.sdk.core.types.AdType;
import com.cyratro.sdk.util.SdkInitializer;

/* The banner request of one ad type */
public final class AppOpenRequest {
    private final AdType adType;

    public AppOpenRequest(Context context, AdType adType) {
        this.adType = adType;
    }

    /**
     * Appends /banners to server and adds appId and the ad type constant's name, such as
     * adType=APPOPEN, as encoded query parameters.
     */
    public String getUrl(String server) {
        return Uri.parse(server + "/banners").buildUpon()
                .appendQueryParameter("appId", SdkInitializer.instance.getAppId())
                .appendQueryParameter("adType", adType.name())
                .build()
                .toString();
    }
}
