/*
 * A full-screen ad that uses the same request path as the inline view but shows its banner in
 * AdActivity. The caller calls load, waits for onLoaded, then calls show, which builds an
 * ActivityBannerPresenter. Its OnPresenterReady event marks the banner SHOWN and launches
 * AdActivity, passing the presenter inside a parcelable bundle. The receiver listens both on a
 * per-load broadcastId and on the shared action from BroadcastActions.getEventAction. Close, click
 * and error all call destroy, which also finishes the activity if the presenter still holds one.
 */
package com.cyratro.sdk.banner

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import com.cyratro.sdk.common.AdClickHandler
import com.cyratro.sdk.common.ImpressionCounter
import com.cyratro.sdk.banner.listener.InterstitialBannerListener
import com.cyratro.sdk.core.Ads
import com.cyratro.sdk.core.events.BroadcastActions
import com.cyratro.sdk.core.events.EventBusHolder
import com.cyratro.sdk.core.events.PresenterEvent
import com.cyratro.sdk.core.request.AppOpenRequest
import com.cyratro.sdk.core.request.BannerRequestCallback
import com.cyratro.sdk.core.banner.ActivityBannerPresenter
import com.cyratro.sdk.core.data.BannerData
import com.cyratro.sdk.core.data.ObjectParcelable
import com.cyratro.sdk.core.types.AdType
import com.cyratro.sdk.core.types.BannerType
import com.cyratro.sdk.util.NetworkUtils
import com.cyratro.sdk.util.SdkInitializer
import com.cyratro.sdk.util.SdkLogger
import com.cyratro.sdk.view.AdActivity

class InterstitialBanner {

    /**
     * Application context, so the banner can outlive the caller's activity; starting an activity
     * from it needs FLAG_ACTIVITY_NEW_TASK.
     */
    private val context: Context
    private var listener: InterstitialBannerListener? = null
    private var state: BannerState
    private var broadcastId: String? = null
    private var banners: Array<BannerData>
    private var presenter: ActivityBannerPresenter? = null

    constructor(context: Context) {
        this.context = context.applicationContext
        this.state = BannerState.CREATED
        this.banners = emptyArray()
    }

    /**
     * Also clears banners and broadcastId, so later tracking calls return early and show cannot
     * reuse old data.
     */
    private fun destroy() {
        this.state = BannerState.DESTROYED;
        EventBusHolder.getInstance(context).unregisterReceiver(messageReceiver)
        this.banners = emptyArray()
        presenter?.let {
            it.dismiss()
            val activity = it.activityRef?.get()
            activity?.finish()
            // Drops the presenter's layout once the activity is finished.
            it.layout = null
        }
        this.broadcastId = null;
    }

    /**
     * Needs the presenter built by show; without one the banner is torn down instead of launched.
     */
    private fun display() {
        if (this.presenter == null) {
            destroy()
            return
        }
        val intent = Intent(context, AdActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
        }

        // The presenter travels as an ObjectParcelable under Ads.binderObjectKey, inside a Bundle
        // stored under Ads.bundleObjectKey.
        val parcelable = ObjectParcelable(presenter!!)
        val bundle = Bundle().apply {
            putParcelable(Ads.binderObjectKey, parcelable)
        }
        intent.putExtra(Ads.bundleObjectKey, bundle)
        context.startActivity(intent)
    }

    /**
     * Once SHOWN the ad is on screen and an interrupt is ignored; before that, it ends the banner.
     */
    private fun interrupt() {
        if (this.state != BannerState.SHOWN) {
            destroy()
        }
    }

    private fun onClickTracking() {
        if (this.banners.isEmpty()) {
            return
        }
        SdkLogger.fireUrls(banners[0].clickUrls, "clickUrls")
    }

    private fun onCloseTracking() {
        if (this.banners.isEmpty()) {
            return
        }
        SdkLogger.fireUrls(banners[0].closeUrls , "closeUrls")
    }

    /**
     * Adds one to the shared ImpressionCounter per tracking event, then fires the first banner's
     * pixels.
     */
    private fun onReadyTrackingPixels() {
        if (this.banners.isEmpty()) {
            return
        }
        ImpressionCounter.setCount(
            context,
            (ImpressionCounter.getCount(context)) + 1
        )
        SdkLogger.fireUrls(this.banners[0].trackingPixelsUrls, "trackingPixelsUrls")
    }

    fun load() {
        // The SDK is not initialized yet: queue this banner until it is
        if (SdkInitializer.instance.appId == null) {
            Ads.addBanner(this);
            return
        }
        // Calls during LOADING, LOADED or SHOWN return with no new request.
        if (state != BannerState.CREATED && state != BannerState.DESTROYED){
            return
        }
        broadcastId = BroadcastActions.newBroadcastId();
        state = BannerState.LOADING;

        EventBusHolder.getInstance(context).registerReceiver(messageReceiver, IntentFilter(broadcastId));
        // A second registration, so events sent under the shared action also reach this receiver,
        // not only those for this load's id.
        EventBusHolder.getInstance(context).registerReceiver(messageReceiver, IntentFilter(BroadcastActions.getEventAction()))
        if (!NetworkUtils.isNetworkAvailable(context)) {
            listener?.onError("Network is not available")
            destroy()
            return
        }
        AdClickHandler.getInstance().submit(AppOpenRequest(
                context,
                AdType.APPOPEN
        ), object : BannerRequestCallback(context) {
            override fun onError() {
                listener?.onError("Banner request error");
                destroy();
            }
            // Only a non-empty result in LOADING returns early as LOADED; an empty result reports
            // onNoAd and a wrong state reports onError, and both fall through to destroy.
            override fun onSuccess(banners: Array<BannerData>) {
                if (state == BannerState.LOADING) {
                    if (banners.isNotEmpty()) {
                        state = BannerState.LOADED
                        this@InterstitialBanner.banners = banners
                        listener?.onLoaded();
                        return
                    } else {
                        listener?.onNoAd();
                    }
                } else {
                    listener?.onError("Wrong banner state: It's : $state should be LOADING")
                }
                destroy();
            }
        })
    }

    fun setListener(listener: InterstitialBannerListener){
        this.listener = listener
    }

    /**
     * Video standard and MRAID banners are rejected and end the banner.
     */
    fun show() {
        if (this.state != BannerState.LOADED) {
            return
        }
        if (this.banners[0].bannerType == BannerType.ANDROID_VIDEO_STANDARD
                || this.banners[0].bannerType == BannerType.ANDROID_MRAID) {
            this.listener?.onError("MRAID and ANDROID_VIDEO_STANDARD are not currently supported")
            this.destroy()
            return
        }
        // broadcastId is set by load and cleared only by destroy, which also leaves the state
        // DESTROYED, so in LOADED it is not null.
        this.presenter = ActivityBannerPresenter(
                context,
                this.banners[0],
                this.broadcastId!!
        )
    }

    private val messageReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val event = PresenterEvent.valueOf(
                    intent.getStringExtra("event") ?: return
            )
            when (event) {
                PresenterEvent.OnPresenterReady -> {
                    if (this@InterstitialBanner.state == BannerState.LOADED) {
                        // SHOWN is set before the activity launches, so interrupt events that
                        // follow are ignored.
                        this@InterstitialBanner.state = BannerState.SHOWN
                        this@InterstitialBanner.display()
                        listener?.onShown();
                    } else {
                        destroy()
                        return
                    }
                }
                PresenterEvent.OnPresenterInterrupt -> interrupt()
                PresenterEvent.OnPresenterTracking -> onReadyTrackingPixels()
                PresenterEvent.OnPresenterClose -> {
                    onCloseTracking();
                    listener?.onClose();
                    destroy();
                }
                // Unlike the inline banner, a click ends the ad and finishes its activity.
                PresenterEvent.OnPresenterClick -> {
                    onClickTracking();
                    listener?.onClick();
                    destroy();
                }
                PresenterEvent.OnPresenterError -> {
                    listener?.onError("Interstitial banner error");
                    destroy();
                }
            }
        }
    }

}
