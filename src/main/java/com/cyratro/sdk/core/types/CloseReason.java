/*
 * Causes for which a banner's content can be asked to close.
 */
package com.cyratro.sdk.core.types;

public enum CloseReason {
    BACKKEY,
    ORIENTATION_CHANGE,
    CONTAINER_UPDATE
}
