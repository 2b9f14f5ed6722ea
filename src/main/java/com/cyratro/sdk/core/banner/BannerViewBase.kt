/*
 * Base for banner presenters: builds a FrameLayout that stacks a skin web view, the VAST content
 * view, an info overlay and a close-template web view, and later tears them down. createLayout
 * must run before dismiss, because content and bannerData are set only there. Loading is chained:
 * the skin HTML goes into bannerWebView, its page-finished callback loads the close HTML into
 * contentWebView and sizes the info view, and that page's callback starts the VAST load. The same
 * three command objects are attached to both web views and the content view. Subclasses decide
 * what to do with each event through onEvent.
 */
package com.cyratro.sdk.core.banner

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import com.cyratro.sdk.core.command.BannerCommand
import com.cyratro.sdk.core.command.BorderCommand
import com.cyratro.sdk.core.command.CloseCommand
import com.cyratro.sdk.core.vast.VastContract
import com.cyratro.sdk.core.data.BannerData
import com.cyratro.sdk.core.events.PresenterEvent
import com.cyratro.sdk.core.types.BannerType
import com.cyratro.sdk.core.template.TemplateKeys
import com.cyratro.sdk.info.InfoPopup
import com.cyratro.sdk.info.InfoView
import com.cyratro.sdk.util.DisplayUtils
import com.cyratro.sdk.util.LocalStorage
import com.cyratro.sdk.view.BannerWebView
import kotlin.math.roundToInt

internal abstract class BannerViewBase(
    @JvmField val context: Context,
) {
    /**
     * Fallback pixel size used when the banner data gives zero for width or height.
     */
    private val defaultWidth: Int
    private val defaultHeight: Int

    /**
     * Stays null until createLayout, so showPopup does nothing before then.
     */
    private var popup: InfoPopup?

    private var infoView: InfoView

    /**
     * Set only by createLayout; reading it earlier throws.
     */
    private lateinit var bannerData: BannerData

    /**
     * Holds the close template; added last with 0x0 params, so it sits on top of the stack, and
     * its page-finished callback starts the VAST load.
     */
    private val contentWebView = BannerWebView(context)

    /**
     * Holds the skin template, sized to the banner's width and height at the bottom of the stack;
     * loading it starts the whole chain.
     */
    private val bannerWebView = BannerWebView(context)

    /**
     * Set by createLayout; dismiss and destroyViews use it and throw if it was never set.
     */
    private lateinit var content: VastContract

    abstract fun onEvent(event: PresenterEvent)

    /**
     * CookieManager is process-wide, so enabling cookies here affects every WebView in the app;
     * before LOLLIPOP, CookieSyncManager must be created before it can be used.
     */
    init {
        defaultWidth = DEFAULT_WIDTH
        defaultHeight = DEFAULT_HEIGHT
        popup = null
        infoView = InfoView(context)
        val cookieManager = CookieManager.getInstance()
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(context)
        }
        cookieManager.setAcceptCookie(true)
        cookieManager.getCookie("http://cookie.com")
    }

    /**
     * Shows the popup only when the info view is in a window and the popup is not already open, so
     * repeated taps do not open it twice.
     */
    private fun showPopup() {
        if (infoView.isAttachedToWindow) {
            popup?.let { popup ->
                if (!popup.popupWindow.isShowing) {
                    val view: View = infoView.rootView
                    popup.popupWindow.showAtLocation(view, Gravity.CENTER_VERTICAL, 0, 0)
                    popup.bind(popup.content)
                }
            }
        }
    }

    /**
     * The bridge is removed at once, while the view teardown is posted to the main looper so that
     * it runs on the UI thread whichever thread calls this.
     */
    fun dismiss() {
        content.removeBridge()
        Handler(Looper.getMainLooper()).post {
            destroyViews()
        }
    }

    /**
     * Each teardown step has its own try, so a failure in one step is swallowed and does not skip
     * the ones after it.
     */
    private fun destroyViews() {
        try {
            content.reset()
        } catch (e: Throwable) {
        }
        // Cookies are persisted before the web views are destroyed, using the sync manager before
        // LOLLIPOP and flush from then on.
        val cookieManager = CookieManager.getInstance()
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().sync()
        } else {
            cookieManager.flush()
        }

        try {
            contentWebView.setWebChromeClient(null)
            contentWebView.setOnTouchListener(null)
            contentWebView.setOnKeyListener(null)
            // Blanking the page and stopping loads before destroy ends any running content before
            // the view is released.
            contentWebView.loadUrl("about:blank")
            contentWebView.stopLoading()
            contentWebView.destroy()
        } catch (e: Throwable) {
        }

        try {
            bannerWebView.setWebChromeClient(null)
            bannerWebView.setOnTouchListener(null)
            bannerWebView.setOnKeyListener(null)
            bannerWebView.loadUrl("about:blank")
            bannerWebView.stopLoading()
            bannerWebView.destroy()
        } catch (e: Throwable) {
        }

        try {
            content.destroy()
        } catch (e: Throwable) {
        }
    }

    /**
     * Returns null if bannerData is null or either template cannot be read; otherwise returns a
     * layout whose web views start loading right away.
     */
    fun createLayout(contentView: VastContract, bannerData: BannerData?): FrameLayout? {
        if (bannerData == null) return null
        this.bannerData = bannerData
        content = contentView

        val metrics = DisplayUtils.getDisplayMetrics(context)
        val screenWidth = metrics.widthPixels
        val screenHeight = metrics.heightPixels
        // A zero size falls back to the default, e.g. width 0 and height 250 give a 480x250
        // banner.
        val height: Int = bannerData.height.takeIf { it != 0 } ?: defaultHeight
        val width: Int = bannerData.width.takeIf { it != 0 } ?: defaultWidth
        val type: BannerType = bannerData.bannerType

        // Type-specific template first, then the fallback key
        var html: String? = LocalStorage.getString(context, "close$type", null)
            ?: LocalStorage.getString(context, "close${TemplateKeys.fallbackKey(type)}", "")

        // The skin is looked up the same way, by type key first and then the fallback key.
        var skin: String? = LocalStorage.getString(context, "border$type", null)
            ?: LocalStorage.getString(context, "border${TemplateKeys.fallbackKey(type)}", "")
        // Because the fallback lookups default to "", these returns happen only if LocalStorage
        // yields null even then.
        html ?: return null
        skin ?: return null

        // A single instance of each command is shared by both web views and the content view, so
        // all three act on the same state.
        val closeCommand = CloseCommand(contentWebView, this)
        val borderCommand = BorderCommand(bannerWebView, type, width, height, screenWidth, screenHeight)
        val bannerCommand = BannerCommand(contentView.getView())

        contentWebView.addCommands(borderCommand, closeCommand, bannerCommand)
        // The VAST load starts only after the close template has finished loading into this view.
        contentWebView.setWebViewClient(object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                content.loadVast(bannerData)
            }
        })

        val contentParams = FrameLayout.LayoutParams(0, 0)
        contentParams.setMargins(0, 0, 0, 0)

        bannerWebView.addCommands(borderCommand, closeCommand, bannerCommand)

        bannerWebView.setWebViewClient(object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                // The close template loads only after the skin page has finished, so the skin is
                // always loaded first.
                contentWebView.loadDataWithBaseURL(
                    null,
                    html,
                    "text/html",
                    "UTF-8",
                    null
                )
                val info = infoView
                val ctx = view.context
                val type: BannerType = bannerData.bannerType
                val contentWidth = bannerWebView.width
                val contentHeight = bannerWebView.height
                // The horizontal offset of the content view from the skin view, e.g. content at
                // x=40 and skin at x=0 give 40.
                val cornerSize: Int = (contentWebView.x - bannerWebView.x).roundToInt()
                info.bannerWidth = contentWidth
                info.bannerType = type
                // Only ANDROID_STANDARD banners resize the info view and its text; e.g. cornerSize
                // 40 and an icon 10 wide give 30, then 30/15 = 2 by integer division, and at
                // scaledDensity 2.0 the text size is 1.0.
                if (type == BannerType.ANDROID_STANDARD) {
                    info.invalidate()
                    val iconOffset = cornerSize - info.infoIcon.width
                    info.layoutParams.width = contentWidth
                    info.layoutParams.height = contentHeight
                    info.infoText.setTextSize(
                        iconOffset / 15 / ctx.resources.displayMetrics.scaledDensity
                    )
                }
            }
        })

        val bannerParams = FrameLayout.LayoutParams(width, height)
        bannerParams.setMargins(0, 0, 0, 0)

        // Replaces the InfoView made in init; that earlier one is never added to a layout.
        infoView = InfoView(context)

        popup = InfoPopup(context)

        val infoViewParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

        infoView.setInfoListener {
            showPopup()
        }

        contentView.applyCommand(borderCommand)
        contentView.applyCommand(closeCommand)
        contentView.applyCommand(bannerCommand)

        val vastViewParams = FrameLayout.LayoutParams(width, height)
        vastViewParams.setMargins(0, 0, 0, 0)

        // resumeTimers applies to every WebView in the process, not just this one.
        bannerWebView.resumeTimers()
        bannerWebView.onResume()
        contentWebView.onResume()
        // The order of the addView calls sets the stacking from bottom to top: skin, VAST view,
        // info overlay, close web view.
        val bannerLayout = FrameLayout(context)
        bannerLayout.addView(bannerWebView, bannerParams)
        bannerLayout.addView(content.getView(), vastViewParams)
        bannerLayout.addView(
            infoView,
            infoViewParams
        )
        bannerLayout.addView(contentWebView, contentParams)
        // Loaded last, after all views and listeners are in place, because its page-finished
        // callback drives the rest of the loading.
        bannerWebView.loadDataWithBaseURL(null, skin, "text/html", "UTF-8", null)
        return bannerLayout
    }

    companion object {

        private const val DEFAULT_WIDTH = 480

        private const val DEFAULT_HEIGHT = 320
    }
}
