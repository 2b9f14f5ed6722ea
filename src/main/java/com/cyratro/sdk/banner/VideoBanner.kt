/*
 * Loads one fullscreen video ad and shows it through AdActivity, moving a state field from CREATED
 * through LOADING, LOADED and SHOWN to DESTROYED. load() registers a broadcast receiver and
 * submits a request whose callback stores the returned banners. show() then builds a presenter for
 * the first banner, and the presenter's OnPresenterReady event launches the activity. Later
 * presenter events fire the click, close and tracking URLs of banners[0] and notify the listener.
 * destroy() unregisters the receiver and clears the banners and broadcast id, so every terminal
 * event ends this instance.
 */
package com.cyratro.sdk.banner

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import com.cyratro.sdk.common.AdClickHandler
import com.cyratro.sdk.common.ImpressionCounter
import com.cyratro.sdk.banner.listener.VideoBannerListener
import com.cyratro.sdk.core.Ads
import com.cyratro.sdk.core.events.BroadcastActions
import com.cyratro.sdk.core.events.EventBusHolder
import com.cyratro.sdk.core.events.PresenterEvent
import com.cyratro.sdk.core.request.AppOpenRequest
import com.cyratro.sdk.core.request.BannerRequestCallback
import com.cyratro.sdk.core.banner.ActivityInfoBannerPresenter
import com.cyratro.sdk.core.data.BannerData
import com.cyratro.sdk.core.data.ObjectParcelable
import com.cyratro.sdk.core.types.AdType
import com.cyratro.sdk.core.types.BannerType
import com.cyratro.sdk.util.DeviceUtils
import com.cyratro.sdk.util.NetworkUtils
import com.cyratro.sdk.util.SdkInitializer
import com.cyratro.sdk.util.SdkLogger
import com.cyratro.sdk.view.AdActivity

class VideoBanner(context: Context) {

    /**
     * Holds the application context, which has no activity task, so display() must add
     * FLAG_ACTIVITY_NEW_TASK to start AdActivity.
     */
    private var context: Context = context.applicationContext
    private var listener: VideoBannerListener? = null
    private var state: BannerState = BannerState.CREATED
    /**
     * Only index 0 is ever read; destroy() resets this to empty, which is why the tracking helpers
     * check isEmpty first.
     */
    private var banners: Array<BannerData> = arrayOf()

    /**
     * Set by load() as this banner's own broadcast action and handed to the presenter in show().
     */
    private var broadcastId: String? = null
    private var presenter: ActivityInfoBannerPresenter? = null
    private val messageReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            // Intents without an "event" extra are ignored, while a name that PresenterEvent lacks
            // makes valueOf throw IllegalArgumentException.
            val eventStr = intent.getStringExtra("event") ?: return
            val event = PresenterEvent.valueOf(eventStr)
            when (event) {
                PresenterEvent.OnPresenterReady -> {
                    // Display happens only while LOADED, so a second ready event after SHOWN, or
                    // one arriving after destroy(), tears the banner down instead.
                    if (state == BannerState.LOADED) {
                        state = BannerState.SHOWN
                        display()
                        listener?.onShown()
                    } else {
                        destroy()
                    }
                }
                PresenterEvent.OnPresenterClick -> {
                    onClickTracking()
                    listener?.onClick()
                    destroy()
                }
                PresenterEvent.OnPresenterTracking -> onReadyTrackingPixels()
                PresenterEvent.OnPresenterClose -> {
                    onCloseTracking()
                    listener?.onClose()
                    destroy()
                }
                PresenterEvent.OnPresenterError -> {
                    listener?.onError("Video banner error")
                    destroy()
                }
                PresenterEvent.OnPresenterInterrupt -> interrupt()
            }
        }
    }

    private fun display() {
        if (presenter == null) {
            destroy()
            return
        }
        val intentToStart = Intent(context, AdActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
        }
        // The presenter is handed to the activity as a binder object
        val binderObject = ObjectParcelable(presenter!!)
        // The presenter travels to AdActivity as an ObjectParcelable inside a Bundle stored under
        // bundleObjectKey, nested in the intent under binderObjectKey.
        val bundle = Bundle().apply { putParcelable(Ads.binderObjectKey, binderObject) }
        intentToStart.putExtra(Ads.bundleObjectKey, bundle)
        context.startActivity(intentToStart)
    }

    private fun interrupt() {
        // An interruption destroys the banner only before it is shown; once SHOWN, the close,
        // click or error events end it.
        if (state != BannerState.SHOWN) destroy()
    }

    private fun onClickTracking() {
        if (banners.isEmpty()) return
        SdkLogger.fireUrls(banners[0].clickUrls, "clickUrls")
    }

    private fun onCloseTracking() {
        if (banners.isEmpty()) return
        SdkLogger.fireUrls(banners[0].closeUrls, "closeUrls")
    }

    private fun onReadyTrackingPixels() {
        if (banners.isEmpty()) return
        // Increase imp counter.
        ImpressionCounter.setCount(context, ImpressionCounter.getCount(context) + 1)
        // Each OnPresenterTracking event adds one to the stored impression count before the pixels
        // fire, so repeated events count repeatedly.
        SdkLogger.fireUrls(banners[0].trackingPixelsUrls, "trackingPixelsUrls")
    }

    fun destroy() {
        state = BannerState.DESTROYED
        // One unregister call removes the receiver for both filters registered in load().
        EventBusHolder.getInstance(context).unregisterReceiver(messageReceiver)
        banners = arrayOf()
        broadcastId = null
    }

    fun load() {
        // Without an app id the banner is passed to Ads.addBanner and state stays CREATED; nothing
        // is registered or requested.
        if (SdkInitializer.instance.appId == null) {
            Ads.addBanner(this)
            return
        }

        broadcastId = BroadcastActions.newBroadcastId()
        state = BannerState.LOADING

        // The receiver listens both on this banner's unique action and on the shared event action.
        EventBusHolder.getInstance(context).registerReceiver(messageReceiver, IntentFilter(broadcastId))
        EventBusHolder.getInstance(context).registerReceiver(messageReceiver, IntentFilter(BroadcastActions.getEventAction()))

        if (NetworkUtils.isNetworkAvailable(context)) {
            AdClickHandler.getInstance().submit(AppOpenRequest(context, AdType.ORIENTATION),
                object : BannerRequestCallback(context) {
                    override fun onError() {
                        listener?.onError("Video banner request error")
                        destroy()
                    }

                    override fun onSuccess(banners: Array<BannerData>) {
                        // A response arriving after destroy() finds state DESTROYED and is
                        // reported as a wrong-state error, then destroy() runs again.
                        if (state == BannerState.LOADING) {
                            // An empty array reports onNoAd and falls through to destroy().
                            if (banners.isNotEmpty()) {
                                state = BannerState.LOADED
                                this@VideoBanner.banners = banners
                                listener?.onLoaded()
                                return
                            } else listener?.onNoAd()
                        } else {
                            listener?.onError(
                                "Wrong banner state: It's : $state should be LOADING")
                        }
                        destroy()
                    }
                })
        } else {
            listener?.onError("Network is not available")
            destroy()
        }
    }

    fun setListener(listener: VideoBannerListener) {
        this.listener = listener
    }

    fun show() {
        // Calls in any state but LOADED return silently without notifying the listener.
        if (state != BannerState.LOADED) return
        if (banners[0].bannerType != BannerType.ANDROID_VIDEO_FULLSCREEN) {
            listener?.onError("Wrong banner type")
            return
        }
        // The presenter is created only while the screen is on and the device unlocked; otherwise
        // the error is reported but state stays LOADED, so show() can be called again.
        if (DeviceUtils.isScreenOn(context) && !DeviceUtils.isDeviceLocked(context)) {
            presenter =
                ActivityInfoBannerPresenter(context, banners[0], broadcastId!!)
        } else {
            listener?.onError("Error")
        }
    }
}
