/*
 * Callbacks an app receives about a video banner's load, display, clicks, closing and errors.
 */
package com.cyratro.sdk.banner.listener

interface VideoBannerListener {
    fun onLoaded()
    fun onNoAd()
    fun onShown()
    fun onClick()
    fun onClose()
    fun onError(message: String)
}
