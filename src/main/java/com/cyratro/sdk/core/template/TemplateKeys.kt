package com.cyratro.sdk.core.template

import com.cyratro.sdk.core.types.BannerType

/**
 * Template lookup keys, given as BannerType constant names.
 */
object TemplateKeys {
    /* The standard banner's templates serve a type that has none of its own */
    fun fallbackKey(type: BannerType): String = BannerType.ANDROID_STANDARD.name
}
