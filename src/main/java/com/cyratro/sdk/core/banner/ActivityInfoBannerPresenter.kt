/*
 * Builds the banner layout at construction and hands it to a host activity in onCreate, after
 * storing a weak reference to that activity and locking its orientation to the current screen
 * shape. Every event goes out as a broadcast under broadcastId with the event's toString() in the
 * "event" extra. Error, close and click events first finish the stored activity, and onClose
 * additionally dismisses, tearing down the web views after broadcasting. finishActivity lets
 * callers end the host activity directly.
 */
package com.cyratro.sdk.core.banner

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.view.ViewGroup
import android.widget.FrameLayout
import com.cyratro.sdk.core.vast.VastPresenter
import com.cyratro.sdk.core.data.BannerData
import com.cyratro.sdk.core.events.EventBusHolder
import com.cyratro.sdk.core.events.PresenterEvent
import com.cyratro.sdk.util.DisplayUtils
import java.lang.ref.WeakReference

internal class ActivityInfoBannerPresenter(
    context: Context,
    private val bannerData: BannerData,
    private val broadcastId: String,
) : BannerViewBase(context.applicationContext), ActivityPresenter {
    private var layout: FrameLayout? = null
    /**
     * Weak, so the activity can still be collected; every use goes through get() and does nothing
     * once it is cleared.
     */
    private var activityRef: WeakReference<Activity>? = null

    /**
     * Does nothing before onCreate has stored an activity or after it has been collected.
     */
    fun finishActivity() {
        activityRef?.get()?.finish()
    }

    init {
        layout = createLayout(VastPresenter(this, bannerData), bannerData)
        // No activity is stored yet at this point, so the error is broadcast but nothing is
        // finished.
        layout ?: onEvent(PresenterEvent.OnPresenterError)
    }

    /**
     * Width >= height locks landscape, otherwise portrait; e.g. 2340x1080 gives landscape.
     */
    private fun lockOrientation(activity: Activity) {
        val metrics = DisplayUtils.getDisplayMetrics(context)
        activity.requestedOrientation =
            if (metrics.widthPixels >= metrics.heightPixels) {
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            } else {
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
    }

    override fun onStart() {}

    override fun onResume() {}

    override fun onPause() {}

    override fun onStop() {}

    override fun onDestroy() {}

    override fun onBackPressed() {}

    override fun onCreate(activity: Activity): ViewGroup? {
        activityRef = WeakReference(activity)
        lockOrientation(activity)
        return layout
    }

    override fun onTracking() {
        onEvent(PresenterEvent.OnPresenterTracking)
    }

    /**
     * The close event finishes the activity inside onEvent, then dismiss posts the web view
     * teardown to the main thread.
     */
    override fun onClose() {
        onEvent(PresenterEvent.OnPresenterClose)
        dismiss()
    }

    override fun onEvent(event: PresenterEvent) {
        if (event == PresenterEvent.OnPresenterError ||
            event == PresenterEvent.OnPresenterClose ||
            event == PresenterEvent.OnPresenterClick
        ) {
            activityRef?.get()?.finish()
        }
        Intent(broadcastId).apply {
            putExtra("event", event.toString())
        }
            .let { intent -> EventBusHolder.getInstance(context).sendBroadcast(intent) }
    }
}
