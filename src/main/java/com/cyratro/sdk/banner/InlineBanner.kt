/*
 * A FrameLayout ad view that requests a banner, hands the first result to a FrameBannerPresenter
 * drawn inside itself, and reports progress to an InlineBannerListener. State runs CREATED,
 * LOADING, LOADED, SHOWN, and any step can end in DESTROYED, from which load may start again.
 * Presenter events come back over the local event bus on a per-load broadcastId and drive
 * tracking, listener callbacks and teardown. The attrs constructors load on their own and show as
 * soon as data arrives; a view built in code needs load and then show.
 */
package com.cyratro.sdk.banner

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import com.cyratro.sdk.common.AdClickHandler
import com.cyratro.sdk.common.ImpressionCounter
import com.cyratro.sdk.banner.listener.InlineBannerListener
import com.cyratro.sdk.core.Ads
import com.cyratro.sdk.core.events.BroadcastActions
import com.cyratro.sdk.core.events.EventBusHolder
import com.cyratro.sdk.core.events.PresenterEvent
import com.cyratro.sdk.core.request.BannerRequestCallback
import com.cyratro.sdk.core.request.AppOpenRequest
import com.cyratro.sdk.core.banner.FrameBannerPresenter
import com.cyratro.sdk.core.data.BannerData
import com.cyratro.sdk.core.types.AdType
import com.cyratro.sdk.core.types.BannerType
import com.cyratro.sdk.util.NetworkUtils
import com.cyratro.sdk.util.SdkInitializer
import com.cyratro.sdk.util.SdkLogger

class InlineBanner : FrameLayout {

    private var listener: InlineBannerListener? = null
    /**
     * Only element 0 is ever shown or tracked; an empty array makes every tracking method return
     * early.
     */
    private var banners: Array<BannerData> = emptyArray()
    /**
     * Intent action the receiver listens on, also handed to the presenter so its events reach this
     * instance.
     */
    private var broadcastId: String? = null
    private var presenter: FrameBannerPresenter? = null
    /**
     * Set only through the attrs constructors; makes onSuccess call show before onLoaded is
     * reported.
     */
    private var autoShow: Boolean = false
    private var state: BannerState = BannerState.CREATED

    /**
     * Does not load; the caller must call load and, once loaded, show.
     */
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        this.automatedBanner()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        this.automatedBanner()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) :
            super(context, attrs, defStyleAttr, defStyleRes) {
        this.automatedBanner()
    }

    private fun automatedBanner() {
        this.autoShow = true
        this.load()
    }

    /**
     * Leaves the presenter reference and banner data in place, but without the receiver no further
     * presenter event is handled.
     */
    private fun destroy() {
        state = BannerState.DESTROYED
        EventBusHolder.getInstance(context).unregisterReceiver(messageReceiver)
        presenter?.let {
            it.bannerFrame.removeAllViews()
            it.dismiss()
        }
    }

    private fun interrupt() {
        destroy()
    }

    private fun onClickTracking() {
        if (banners.isEmpty()) return
        SdkLogger.fireUrls(banners[0].clickUrls, "clickUrls")
    }

    private fun onCloseTracking() {
        if (banners.isEmpty()) return
        SdkLogger.fireUrls(banners[0].closeUrls, "closeUrls")
    }

    /**
     * Adds one to the shared ImpressionCounter for each OnPresenterTracking event, then fires the
     * first banner's tracking pixels.
     */
    private fun onReadyTrackingPixels() {
        if (banners.isEmpty()) return
        ImpressionCounter.setCount(context, ImpressionCounter.getCount(context) + 1)
        SdkLogger.fireUrls(banners[0].trackingPixelsUrls, "trackingPixelsUrls")
    }

    /**
     * A null parent is ignored and the view stays unattached.
     */
    fun attachTo(viewGroup: ViewGroup?) {
        if (viewGroup == null) {
            return
        }
        viewGroup.addView(this)
    }

    fun load() {
        // The SDK is not initialized yet: queue this banner until it is
        if (SdkInitializer.instance.appId == null) {
            Ads.addBanner(this)
            return
        }

        // Repeated calls while LOADING, LOADED or SHOWN return without a second request.
        if (state != BannerState.CREATED && state != BannerState.DESTROYED) {
            return
        }

        // A new id per load means a reloaded banner listens only on the new action.
        broadcastId = BroadcastActions.newBroadcastId()
        state = BannerState.LOADING

        // Registered before the network check so the destroy on that path has a registration to
        // remove.
        EventBusHolder.getInstance(context).registerReceiver(messageReceiver, IntentFilter(broadcastId))

        if (!NetworkUtils.isNetworkAvailable(context)) {
            listener?.onError("Network is not available")
            destroy()

            return
        }

        AdClickHandler.getInstance().submit(
            AppOpenRequest(context, AdType.REFRESH),
            object : BannerRequestCallback(context) {
                override fun onError() {
                    listener?.onError("Banner request error")
                    destroy()
                }

                override fun onSuccess(banners: Array<BannerData>) {
                    // Results that arrive after a teardown are dropped without any callback.
                    if (state != BannerState.LOADING) {
                        return
                    }
                    if (banners.isNotEmpty()) {
                        state = BannerState.LOADED
                        this@InlineBanner.banners = banners
                        if (autoShow) show()
                        listener?.onLoaded()
                    } else {
                        listener?.onNoAd()
                        destroy()
                    }
                }
            }
        )
    }

    /**
     * Leaving the window ends the banner; it needs a new load to appear again.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        destroy()
    }

    fun setListener(listener: InlineBannerListener) {
        this.listener = listener
    }

    /**
     * Does nothing unless LOADED; SHOWN is only set later, when OnPresenterReady arrives.
     */
    fun show() {
        if (state != BannerState.LOADED) {
            return
        }
        if (banners[0].bannerType == BannerType.ANDROID_MRAID) {
            listener?.onError("MRAID is not currently supported")
            destroy()
            return
        }
        if (broadcastId == null) {
            return
        }
        presenter = FrameBannerPresenter(this, banners[0], broadcastId!!)
    }

    private val messageReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A missing event extra ends handling; a name that matches no PresenterEvent makes
            // valueOf throw IllegalArgumentException.
            val event = PresenterEvent.valueOf(
                intent.getStringExtra("event") ?: return
            )
            when (event) {
                PresenterEvent.OnPresenterReady -> {
                    // A second OnPresenterReady after the banner is already SHOWN tears it down.
                    if (state == BannerState.LOADED) {
                        state = BannerState.SHOWN
                        listener?.onShown()
                    } else {
                        destroy()
                        return
                    }
                }
                PresenterEvent.OnPresenterInterrupt -> interrupt()
                PresenterEvent.OnPresenterTracking -> onReadyTrackingPixels()
                PresenterEvent.OnPresenterClose -> {
                    onCloseTracking()
                    listener?.onClose()
                    destroy()
                }
                // Clicks leave the inline banner in place; only close, interrupt or error end it.
                PresenterEvent.OnPresenterClick -> {
                    onClickTracking()
                    listener?.onClick()
                }
                PresenterEvent.OnPresenterError -> {
                    listener?.onError("Inline Banner error")
                    destroy()
                }
            }
        }
    }

}
