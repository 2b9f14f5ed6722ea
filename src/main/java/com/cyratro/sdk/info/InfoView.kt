/*
 * A frame holding a tappable icon pinned to the top-end corner and a text view pinned to the
 * bottom-end corner; the listener given to setInfoListener runs when the icon is tapped.
 */
package com.cyratro.sdk.info

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.cyratro.sdk.R
import com.cyratro.sdk.core.types.BannerType

/* The info icon and text laid over a banner */
class InfoView(context: Context) : FrameLayout(context) {

    fun interface InfoListener {
        fun onInfo()
    }

    var bannerWidth: Int = 0
    var bannerType: BannerType? = null
    val infoIcon: View = TextView(context).apply {
        text = "Info"
        setTextColor(Color.WHITE)
        setBackgroundResource(R.drawable.cyratro_info_icon)
    }
    val infoText: TextView = TextView(context)

    init {
        // Both children wrap their content, so the frame doesn't stretch them; their gravities
        // place them at opposite corners of the end edge.
        addView(infoIcon, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END))
        addView(infoText, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.END))
    }

    fun setInfoListener(listener: InfoListener) {
        // The icon holds one click listener, so a second call replaces the first listener.
        infoIcon.setOnClickListener { listener.onInfo() }
    }
}
