/*
 * States a banner can be in, from creation through showing to destruction.
 */
package com.cyratro.sdk.banner

enum class BannerState {
    CREATED,
    LOADING,
    LOADED,
    SHOWN,
    DESTROYED
}
