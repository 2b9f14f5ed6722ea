package com.cyratro.sdk.info

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView

/* The popup that the info icon opens */
class InfoPopup(context: Context) {

    val content: View = TextView(context)

    val popupWindow = PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    /* A tap on the view closes the popup */
    fun bind(view: View) {
        view.setOnClickListener { popupWindow.dismiss() }
    }
}
