/*
 * Parses the server's JSON answer to a banner request and reports either onSuccess with the parsed
 * banners or onError, never both. Templates are copied into LocalStorage first, each under its own
 * key, then every element of the banners array becomes a BannerData.
 */
package com.cyratro.sdk.core.request;

import android.content.Context;

import com.cyratro.sdk.core.data.BannerData;
import com.cyratro.sdk.core.types.BannerType;
import com.cyratro.sdk.util.LocalStorage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.List;

public abstract class BannerRequestCallback {
    private final Context context;

    public BannerRequestCallback(Context context) {
        this.context = context;
    }

    public abstract void onError();

    public abstract void onSuccess(BannerData[] banners);

    /* Stores the templates of the server's answer and hands its banners on */
    public final void onResponse(String body) {
        BannerData[] banners;
        try {
            JSONObject answer = new JSONObject(body);
            JSONObject templates = answer.optJSONObject("templates");
            if (templates != null) {
                for (Iterator<String> keys = templates.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    LocalStorage.putString(context, key, templates.getString(key));
                }
            }
            // A missing banners array throws JSONException and so ends in onError, though
            // templates written above stay stored; an empty array gives onSuccess with zero
            // banners.
            JSONArray list = answer.getJSONArray("banners");
            banners = new BannerData[list.length()];
            for (int i = 0; i < list.length(); i++) {
                banners[i] = parseBanner(list.getJSONObject(i));
            }
        } catch (JSONException | IllegalArgumentException e) {
            onError();
            return;
        }
        // Outside the try, so an exception thrown by onSuccess is not turned into onError.
        onSuccess(banners);
    }

    private static BannerData parseBanner(JSONObject json) throws JSONException {
        BannerData banner = new BannerData();
        banner.bannerType = BannerType.valueOf(json.getString("bannerType"));
        // Missing width and height read as 0, missing strings as empty.
        banner.width = json.optInt("width");
        banner.height = json.optInt("height");
        banner.content = json.optString("content");
        banner.clickThroughUrl = json.optString("clickThroughUrl");
        addAll(json.optJSONArray("clickUrls"), banner.clickUrls);
        addAll(json.optJSONArray("closeUrls"), banner.closeUrls);
        addAll(json.optJSONArray("trackingPixelsUrls"), banner.trackingPixelsUrls);
        return banner;
    }

    private static void addAll(JSONArray urls, List<String> into) throws JSONException {
        // A missing or null URL array adds nothing.
        for (int i = 0; urls != null && i < urls.length(); i++) {
            into.add(urls.getString(i));
        }
    }
}
