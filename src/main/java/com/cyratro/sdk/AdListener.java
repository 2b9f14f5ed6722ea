/*
 * Callbacks for ad readiness, start, banner clicks, closing, errors and no ad.
 */
package com.cyratro.sdk;

public interface AdListener
{
    void onAdClose();
    
    void onAdError();
    
    void onAdReady();
    
    void onAdStart();
    
    void onBannerClick();
    
    void onNoAd();
}
