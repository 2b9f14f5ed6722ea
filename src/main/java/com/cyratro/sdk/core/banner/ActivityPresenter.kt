package com.cyratro.sdk.core.banner

import android.app.Activity
import android.view.ViewGroup

/* A banner shown in AdActivity, which calls it through its life */
interface ActivityPresenter {
    fun onCreate(activity: Activity): ViewGroup?
    fun onStart()
    fun onResume()
    fun onPause()
    fun onStop()
    fun onDestroy()
    fun onBackPressed()
    fun onTracking()
    fun onClose()
}
