/*
 * Puts the banner into a FrameLayout supplied by the caller rather than into an activity. The
 * constructor adds the built layout, switches the frame to software rendering and sizes the frame
 * to wrap its content. Each event is broadcast under broadcastId with the event's toString() in
 * the "event" extra, and nothing is finished. close empties the frame and then tears down the web
 * views.
 */
package com.cyratro.sdk.core.banner

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.cyratro.sdk.core.vast.VastPresenter
import com.cyratro.sdk.core.data.BannerData
import com.cyratro.sdk.core.events.EventBusHolder
import com.cyratro.sdk.core.events.PresenterEvent

internal class FrameBannerPresenter(
    val bannerFrame: FrameLayout,
    private val bannerData: BannerData,
    private val broadcastId: String,
) : BannerViewBase(bannerFrame.context.applicationContext) {

    init {
        bannerFrame.addView(createLayout(VastPresenter(this, bannerData), bannerData)
        )
        bannerFrame.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        // bannerFrame must already have layout params, for example from being in a parent, because
        // they are changed here and set back on the frame.
        val layoutParams = bannerFrame.layoutParams
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        bannerFrame.setLayoutParams(layoutParams)
    }

    /**
     * Views are removed from the frame at once, while dismiss posts the web view teardown to the
     * main thread.
     */
    fun close() {
        bannerFrame.removeAllViews()
        dismiss()
    }

    override fun onEvent(event: PresenterEvent) {
        Intent(broadcastId).apply {
            putExtra("event", event.toString())
        }
            .let { intent -> EventBusHolder.getInstance(context).sendBroadcast(intent) }
    }
}
