/*
 * Wraps one InlineBanner. attach installs a listener on it that forwards its load, show and close
 * events to the Listener and turns both no-ad and error into onFail, then offers the banner itself
 * as the frame to display. destroy detaches the banner and drops the reference, so a second
 * destroy does nothing.
 */
package com.cyratro.sdk.core.banner

import android.widget.FrameLayout
import com.cyratro.sdk.banner.InlineBanner
import com.cyratro.sdk.banner.listener.InlineBannerListener
import com.cyratro.sdk.core.data.BannerData

/* Hands a self-loading inline banner to a LineBanner and relays its events */
class BannerLinePresenter(private val listener: Listener) {

    interface Listener {
        fun onLoad()
        fun onFrameReady(frameLayout: FrameLayout)
        fun onOpen(bannerData: BannerData)
        fun onClick(bannerData: BannerData, uri: String)
        fun onTrack(list: List<String>)
        fun onShow()
        fun onClose()
        fun onFail()
        fun onFinish()
    }

    private var banner: InlineBanner? = null

    fun attach(banner: InlineBanner) {
        this.banner = banner
        banner.setListener(object : InlineBannerListener {
            override fun onLoaded() = listener.onLoad()
            override fun onNoAd() = listener.onFail()
            override fun onShown() = listener.onShow()
            override fun onClick() {}
            override fun onClose() = listener.onClose()
            override fun onError(message: String) = listener.onFail()
        })
        listener.onFrameReady(banner)
    }

    fun destroy() {
        // A banner whose parent is not a FrameLayout stays in that parent.
        banner?.let { (it.parent as? FrameLayout)?.removeView(it) }
        banner = null
    }
}
