/*
 * Forwards banner presenter events from an ad activity to static Ads calls, and finishes the
 * activity once the banner opens, is clicked, closes or fails. Click, close and failure also
 * destroy the activity's banner renderer before finishing, but opening does not.
 */
package com.cyratro.sdk;

import com.cyratro.sdk.core.BannerData;
import com.cyratro.sdk.core.banner.BannerPresenter;

import java.util.List;

final class AdActivityClosure implements BannerPresenter.Listener
{
    /**
     * This is the activity that gets finished, and whose banner renderer is destroyed, when the
     * banner reaches an end event.
     */
    final AdActivity activity;
    
    AdActivityClosure(AdActivity paramAdActivity) {
        this.activity = paramAdActivity;
    }
    
    @Override
    public final void onLoad() {
        Ads.notifyLoad();
    }
    
    @Override
    public final void onOpen(final BannerData data) {
        Ads.openBanner(activity, data);
        activity.finish();
    }
    
    @Override
    public final void onClick(final BannerData data, final String s) {
        Ads.clickBanner(activity, data, s);
        activity.bannerRenderer.destroy();
        activity.finish();
    }
    
    @Override
    public final void onTrack(final List<String> list) {
        Ads.sendTrackingUrls(activity, list);
    }
    
    @Override
    public final void onShow() {
        Ads.notifyShow();
    }
    
    @Override
    public final void onClose() {
        Ads.notifyClose();
        activity.bannerRenderer.destroy();
        activity.finish();
    }
    
    @Override
    public final void onFail() {
        Ads.notifyFail();
        activity.bannerRenderer.destroy();
        activity.finish();
    }
    
    /**
     * Left empty because every event that ends the banner already finishes the activity.
     */
    @Override
    public final void onFinish() {
    }
}
