/*
 * Gives a plugin host plain methods to place a line banner on an activity and to request regular
 * or video ads. Banner creation is posted to a main-looper Handler, because views may only be
 * built and added on the UI thread. Ad requests go straight to Ads. requestOmeletAd also installs
 * a listener that forwards ad events to an OmeletPluginCallback.
 */
package com.cyratro.sdk.unityproxy;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cyratro.sdk.AdListener;
import com.cyratro.sdk.core.Ads;
import com.cyratro.sdk.LineBanner;

public class OmeletProxy
{
    private static final String TAG = "OmeletProxy";
    /**
     * Bound to the main looper at construction, so posted work runs on the UI thread whichever
     * thread calls in.
     */
    private Handler handler;
    
    public OmeletProxy() {
        this.handler = new Handler(Looper.getMainLooper());
    }
    
    public void createLineBanner(final Activity activity, final OmeletPluginCallback omeletPluginCallback, final String position) {
        // The view is added later on the main thread, so this method returns before the banner
        // exists.
        this.handler.post(new Runnable() {
            @Override
            public final void run() {
                final LineBanner view = new LineBanner(activity);
                final ViewGroup group = activity.findViewById(android.R.id.content);
                int gravity;
                // Any value other than "bottom", in any letter case, places the banner at the top;
                // for example, "Top" and "center" both do. A null position throws inside the
                // posted runnable.
                if (position.toLowerCase().equals("bottom")) {
                    gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                }
                else {
                    gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                }
                view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, gravity));
                // android.R.id.content is the activity's root content container, and the banner is
                // added to it as the last child with the gravity chosen above.
                group.addView(view);
            }
        });
    }
    
    public void requestOmeletAd(final Context context, final OmeletPluginCallback omeletPluginCallback) {
        // This replaces whatever listener Ads held. Both errors and no-fill reach onError, and
        // only the message, "Error" or "noAd", tells them apart.
        Ads.setAdListener(new AdListener() {
            @Override
            public final void onAdClose() {
                omeletPluginCallback.onClose();
            }
            
            @Override
            public final void onAdError() {
                omeletPluginCallback.onError("Error");
            }
            
            @Override
            public final void onAdReady() {
                omeletPluginCallback.onReady();
            }
            
            @Override
            public final void onAdStart() {
                omeletPluginCallback.onStart();
            }
            
            @Override
            public final void onBannerClick() {
                omeletPluginCallback.onClick();
            }
            
            @Override
            public final void onNoAd() {
                omeletPluginCallback.onError("noAd");
            }
        });
        Ads.requestAd(context);
    }
    
    /**
     * No listener is set here, so events go to whatever listener Ads already holds, such as one
     * installed by requestOmeletAd.
     */
    public void requestOmeletVideoAd(final Context context) {
        Ads.requestVideoAd(context);
    }
}
