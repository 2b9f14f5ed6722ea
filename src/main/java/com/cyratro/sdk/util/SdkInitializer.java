/*
 * Counts started activities through application lifecycle callbacks to tell the Ads listener when
 * the app enters the foreground and the background. register must run before callbacks can reach a
 * listener.
 */
package com.cyratro.sdk.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.cyratro.sdk.core.Ads;

/* Tells the SDK when the app comes to the foreground and goes to the background */
public final class SdkInitializer {
    public static final SdkInitializer instance = new SdkInitializer();

    private Ads.AppStateListener listener;
    private int startedActivities;

    private SdkInitializer() {
    }

    public String getAppId() {
        return Ads.getAppId();
    }

    public void register(Context context, Ads.AppStateListener listener) {
        this.listener = listener;
        this.startedActivities = 0;
        Application application = (Application) context.getApplicationContext();
        // Removing first keeps repeated register calls from adding the same callbacks twice;
        // removing callbacks never added does nothing.
        application.unregisterActivityLifecycleCallbacks(callbacks);
        application.registerActivityLifecycleCallbacks(callbacks);
    }

    private final Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityStarted(Activity activity) {
            // Example: A starts (0 to 1, foreground), B starts (1 to 2), A stops (2 to 1), B stops
            // (1 to 0, background).
            if (startedActivities++ == 0) {
                listener.onForeground();
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // The count resets to 0 on register, so an activity started earlier can stop without a
            // counted start; the guard keeps the count from going negative.
            if (startedActivities > 0 && --startedActivities == 0) {
                listener.onBackground();
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };
}
