/*
 * Names of the events passed between a banner and its presenter.
 */
package com.cyratro.sdk.core.events;

public enum PresenterEvent {
    OnPresenterReady,
    OnPresenterInterrupt,
    OnPresenterTracking,
    OnPresenterClose,
    OnPresenterClick,
    OnPresenterError
}
