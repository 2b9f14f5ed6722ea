/*
 * Callbacks an app receives about an inline banner's load, display, clicks, closing and errors.
 */
package com.cyratro.sdk.banner.listener

interface InlineBannerListener {
    fun onLoaded()
    fun onNoAd()
    fun onShown()
    fun onClick()
    fun onClose()
    fun onError(message: String)
}
