/*
 * Request ad types; AppOpenRequest sends the constant's name as adType.
 */
package com.cyratro.sdk.core.types;

public enum AdType {
    REFRESH,
    APPOPEN,
    ORIENTATION
}
