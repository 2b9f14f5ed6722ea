/*
 * Checks how Ads.init, called from the host activity's onCreate, drives a banner queued before it.
 * Before init the app id is null; once the host is created it holds the id given to init, and
 * after the host starts the queued banner loads. When the host pauses and stops, an
 * OnPresenterInterrupt broadcast goes out on the app-wide event action and the loaded banner ends
 * up DESTROYED.
 */
package com.cyratro.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.cyratro.sdk.banner.InterstitialBanner;
import com.cyratro.sdk.core.events.BroadcastActions;
import com.cyratro.sdk.core.events.EventBusHolder;
import com.cyratro.sdk.util.SdkInitializer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class AdsTest extends SdkTest {
    @Test
    public void initSetsTheAppIdLoadsQueuedBannersInTheForegroundAndInterruptsInTheBackground() throws Exception {
        InterstitialBanner banner = new InterstitialBanner(app);
        banner.setListener(recorder);
        banner.load();
        assertNull(SdkInitializer.instance.getAppId());

        ActivityController<HostActivity> host = Robolectric.buildActivity(HostActivity.class).create();
        assertEquals("test-app", SdkInitializer.instance.getAppId());
        host.start();
        waitForEvent("loaded");

        // Registered on the app-wide action, this receiver adds each broadcast's event extra to
        // events, alongside the listener's entries.
        EventBusHolder.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                events.add(intent.getStringExtra("event"));
            }
        }, new IntentFilter(BroadcastActions.getEventAction()));
        host.pause().stop();
        waitForEvent("OnPresenterInterrupt");
        assertEquals("DESTROYED", String.valueOf(get(banner, "state")));

        host.start(); // in the foreground again: the queued banner was loaded once, and is not loaded anew
        assertEquals("DESTROYED", String.valueOf(get(banner, "state")));
    }
}
