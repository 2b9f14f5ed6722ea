/*
 * Shows an ad view supplied by an ActivityPresenter that arrives inside the launch intent.
 * onCreate unpacks the presenter, asks it for a view, detaches that view from any earlier parent
 * and displays it, closing the activity on any failure along the way. Later lifecycle callbacks
 * are forwarded to the same presenter.
 */
package com.cyratro.sdk.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.cyratro.sdk.core.Ads
import com.cyratro.sdk.core.banner.ActivityPresenter
import com.cyratro.sdk.core.data.ObjectParcelable

class AdActivity: Activity() {

    private var presenter: ActivityPresenter? = null

    /**
     * The presenter is told first, and the activity then closes whatever the presenter does.
     */
    override fun onBackPressed() {
        presenter?.onBackPressed()
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view: View?

        try {
            // The presenter is handed over inside the intent's bundle; a missing one fails the cast and closes the activity.
            presenter = (intent?.getBundleExtra(Ads.bundleObjectKey)?.getParcelable<ObjectParcelable>(Ads.binderObjectKey)?.obj as ActivityPresenter)
            view = presenter?.onCreate(this)
        } catch (e: Exception) {
            finish()
            return
        }

        if (view == null) {
            finish()
            return
        }

        // A view still attached to another parent makes setContentView throw
        // IllegalStateException, so it is detached first.
        val parent = view.parent as ViewGroup?
        if (parent != null) {
            parent.removeView(view)
        }

        try {
            setContentView(view)
            // Tracking runs only after the view has been set.
            presenter?.onTracking()
        } catch (e: IllegalStateException) {
            finish()
            return
        } catch (e: Exception) {
            finish()
            return
        }


    }

    override fun onDestroy() {
        presenter?.onDestroy()
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
    }

    override fun onPause() {
        super.onPause()
        presenter?.onPause()
    }

    override fun onRestart() {
        super.onRestart()
        // Only a return from the stopped state reaches the presenter's onStart, since onRestart is
        // not called on the first start.
        presenter?.onStart()
    }

    override fun onResume() {
        super.onResume()
        presenter?.onResume()
    }
}
