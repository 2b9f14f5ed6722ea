/*
 * A FrameLayout that hosts a line-banner ad and reacts to the events of a BannerLinePresenter,
 * which each constructor builds through init(). When the presenter reports a frame ready, the
 * frame is added as a child, wrapped to its content and centered horizontally. Opens and clicks
 * pass URLs on through this view's context. Close or failure clears the children and destroys the
 * presenter. Attaching to a window hands the presenter to Ads.attachLineBanner, and detaching
 * destroys it.
 */
package com.cyratro.sdk;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.cyratro.sdk.common.AdClickHandler;
import com.cyratro.sdk.core.Ads;
import com.cyratro.sdk.core.data.BannerData;
import com.cyratro.sdk.core.banner.BannerLinePresenter;
import com.cyratro.sdk.util.AppHelper;

import java.util.List;

public class LineBanner extends FrameLayout
{
    /**
     * Set by init() from every constructor, then shared by the attach, detach, close and fail
     * paths.
     */
    private BannerLinePresenter bannerLinePresenter;
    
    public LineBanner(@NonNull final Context context) {
        super(context);
        this.init();
    }
    
    public LineBanner(@NonNull final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }
    
    public LineBanner(@NonNull final Context context, @Nullable final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init();
    }
    
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LineBanner(@NonNull final Context context, @Nullable final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.init();
    }
    
    /**
     * Each constructor calls this after super, so the field is set before the view can be attached
     * to a window.
     */
    private void init() {
        this.bannerLinePresenter = new BannerLinePresenter(new BannerLinePresenter.Listener() {
            @Override
            public final void onLoad() {
            }
            
            @Override
            public final void onFrameReady(final FrameLayout frameLayout) {
                LineBanner.this.addView(frameLayout);
                LineBanner.this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                // addView has already given the child FrameLayout.LayoutParams, either defaults or
                // converted from what it carried, so the cast holds; the values are then
                // overwritten to wrap-content with horizontal centering.
                final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)frameLayout.getLayoutParams();
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                layoutParams.width = FrameLayout.LayoutParams.WRAP_CONTENT;
                layoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
                frameLayout.setLayoutParams(layoutParams);
            }
            
            @Override
            public final void onOpen(final BannerData bannerData) {
                // Opening only forwards the banner's tracking URL, with this view's context, to
                // AppHelper.handleUrl.
                AppHelper.handleUrl(LineBanner.this.getContext(), bannerData.trackingUrl);
            }
            
            @Override
            public final void onClick(final BannerData bannerData, final String uri) {
                // The tracking call happens only for a non-empty tracking URL; any exception from
                // tracking, URI parsing or startActivity, such as no app handling ACTION_VIEW, is
                // swallowed so a failing click does not propagate to the caller.
                try {
                    if (!TextUtils.isEmpty(bannerData.trackingUrl)) {
                        AdClickHandler.getInstance().track(bannerData.trackingUrl);
                    }
                    LineBanner.this.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
                }
                catch (Exception ex) {}
            }
            
            @Override
            public final void onTrack(final List<String> list) {
                Ads.sendTrackingUrls(LineBanner.this.getContext(), list);
            }
            
            @Override
            public final void onShow() {
            }
            
            @Override
            public final void onClose() {
                // Close and failure share the same teardown: children go first, then the presenter
                // is destroyed, but the field keeps that destroyed instance.
                LineBanner.this.removeAllViews();
                LineBanner.this.bannerLinePresenter.destroy();
            }
            
            @Override
            public final void onFail() {
                LineBanner.this.removeAllViews();
                LineBanner.this.bannerLinePresenter.destroy();
            }
            
            @Override
            public final void onFinish() {
            }
        });
    }
    
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration with Ads happens on every attach rather than at construction, so a view
        // that is created but never attached is not registered.
        if (this.bannerLinePresenter != null) {
            Ads.attachLineBanner(this.getContext(), this.bannerLinePresenter);
        }
    }
    
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.bannerLinePresenter != null) {
            // The presenter is not rebuilt, so a view that is detached and then re-attached passes
            // the same destroyed instance to Ads.attachLineBanner.
            this.bannerLinePresenter.destroy();
        }
    }
}
