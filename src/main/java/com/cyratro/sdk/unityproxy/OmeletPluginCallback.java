/*
 * Plugin bridge callbacks for ready, start, click, close, and errors with messages.
 */
package com.cyratro.sdk.unityproxy;

public interface OmeletPluginCallback
{
    void onClick();
    
    void onClose();
    
    void onError(final String message);
    
    void onReady();
    
    void onStart();
}
