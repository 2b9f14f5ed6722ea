/*
 * Banner formats, matched by exact name to the server's bannerType field.
 */
package com.cyratro.sdk.core.types;

public enum BannerType {
    ANDROID_STANDARD,
    ANDROID_MRAID,
    ANDROID_VIDEO_STANDARD,
    ANDROID_VIDEO_FULLSCREEN
}
