/*
 * Events a mediation adapter reports back: errors, display, clicks and closing.
 */
package com.cyratro.sdk.unityproxy;

public interface MediatorAdapterCallback
{
    void onError(final String message);
    
    void onShown();
    
    void onClick();
    
    void onClose();
}
