/*
 * Static entry point of the ad SDK. init stores the app id, registers with SdkInitializer an
 * app-state listener that reloads every queued banner on both foreground and background, and
 * registers one shared set of activity lifecycle callbacks. Banners queued through addBanner are
 * loaded once per state change and then dropped from the queue. requestAd and requestVideoAd
 * create a banner whose events a ListenerRelay forwards to the single static AdListener, showing
 * the banner as soon as it loads. The lifecycle callbacks broadcast a presenter interrupt once no
 * activity class is left started.
 */
package com.cyratro.sdk.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cyratro.sdk.AdListener;
import com.cyratro.sdk.banner.InlineBanner;
import com.cyratro.sdk.banner.InterstitialBanner;
import com.cyratro.sdk.banner.VideoBanner;
import com.cyratro.sdk.banner.listener.InterstitialBannerListener;
import com.cyratro.sdk.banner.listener.VideoBannerListener;
import com.cyratro.sdk.core.banner.BannerLinePresenter;
import com.cyratro.sdk.core.events.BroadcastActions;
import com.cyratro.sdk.core.events.EventBusHolder;
import com.cyratro.sdk.core.events.PresenterEvent;
import com.cyratro.sdk.util.SdkInitializer;
import com.cyratro.sdk.util.SdkLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Ads {
	/**
	 * Null until init runs; a later init overwrites it.
	 */
	private static volatile String appId;
	
	public static String getAppId() {
		return appId;
	}
	
	public static final String binderObjectKey = "binder_object";
	public static final String bundleObjectKey = "bundle_object";
	public static final String vastContentKey = "vast_content";
	
	public static final String bannerDataKey = "banner_data";
	public static final String bannerCloseKey = "banner_close";
	public static final String appOrientationKey = "app_orientation";
	public static final String broadcastIdKey = "broadcast_id";
	
	
	private Ads() {
		/*
		    Prevent initialization
		 */
	}
	
	/**
	 * Both methods are wired to the same reload in init, so either app-state change reloads the
	 * queue.
	 */
	public interface AppStateListener {
		void onForeground();
		void onBackground();
	}
	
	public static void init(Context context,String appId) {
		Ads.appId=appId;
		SdkInitializer.instance.register(context.getApplicationContext(), new AppStateListener() {
			@Override
			public void onForeground() {
				loadAllBanners();
			}
			
			@Override
			public void onBackground() {
				loadAllBanners();
			}
		});
		// The callbacks object is one static instance, so a repeated init can find and remove its
		// earlier registration.
		reRegisterCallbacks(context, activityCallbacks);
	}
	
	private static void reRegisterCallbacks(Context context, Application.ActivityLifecycleCallbacks callbacks) {
		Application application = (Application) context.getApplicationContext();
		// Unregistering first keeps a repeated init from adding the same callbacks twice, which
		// would record every state change twice and could send the interrupt broadcast twice.
		application.unregisterActivityLifecycleCallbacks(callbacks);
		application.registerActivityLifecycleCallbacks(callbacks);
	}
	
	/**
	 * Filled by addBanner and emptied at the end of loadAllBanners, so a banner is reloaded on one
	 * state change only unless it is added again.
	 */
	private static final List<Object> pendingBanners = new ArrayList<>();
	
	/* Keeps the banner so that loadAllBanners can load it again */
	public static void addBanner(Object ad) {
		// No duplicate check: a banner added twice is loaded twice on the next pass.
		pendingBanners.add(ad);
	}
	
	/* Loads every registered banner again */
	private static void loadAllBanners() {
		// Perform load action on all the ads
		for (Object pendingBanner : pendingBanners) {
			// An object of any other type is skipped, yet the clear below still removes it.
			if (pendingBanner instanceof InterstitialBanner) {
				((InterstitialBanner) pendingBanner).load();
			} else if (pendingBanner instanceof InlineBanner) {
				((InlineBanner) pendingBanner).load();
			} else if (pendingBanner instanceof VideoBanner) {
				((VideoBanner) pendingBanner).load();
			}
		}
		pendingBanners.clear();
	}
	
	/**
	 * One listener shared by every requested banner; setting a new one replaces the old for
	 * banners already in flight, and null makes the relay drop events.
	 */
	private static volatile AdListener adListener;
	
	public static void setAdListener(AdListener listener) {
		adListener = listener;
	}
	
	/* Loads an interstitial banner and shows it once it is loaded */
	public static void requestAd(Context context) {
		final InterstitialBanner banner = new InterstitialBanner(context);
		banner.setListener(new ListenerRelay(new Runnable() {
			@Override
			public void run() {
				banner.show();
			}
		}));
		// The listener is set before load, so any callback that load triggers already reaches the
		// relay.
		banner.load();
	}
	
	/* Loads a video banner and shows it once it is loaded */
	public static void requestVideoAd(Context context) {
		final VideoBanner banner = new VideoBanner(context);
		banner.setListener(new ListenerRelay(new Runnable() {
			@Override
			public void run() {
				banner.show();
			}
		}));
		banner.load();
	}
	
	/* Relays a requested banner's events to the AdListener, and shows the banner once loaded */
	private static final class ListenerRelay implements InterstitialBannerListener, VideoBannerListener {
		private final Runnable show;
		
		ListenerRelay(Runnable show) {
			this.show = show;
		}
		
		@Override
		public void onLoaded() {
			// The listener hears onAdReady before show runs; the later onShown becomes onAdStart.
			if (adListener != null) adListener.onAdReady();
			show.run();
		}
		
		@Override
		public void onNoAd() {
			// No show happens here, so a banner that found no ad is never displayed.
			if (adListener != null) adListener.onNoAd();
		}
		
		@Override
		public void onShown() {
			if (adListener != null) adListener.onAdStart();
		}
		
		@Override
		public void onClick() {
			if (adListener != null) adListener.onBannerClick();
		}
		
		@Override
		public void onClose() {
			if (adListener != null) adListener.onAdClose();
		}
		
		@Override
		public void onError(String message) {
			// The message is dropped; onAdError takes no arguments.
			if (adListener != null) adListener.onAdError();
		}
	}
	
	/* Hands the line banner's presenter a banner that loads and shows itself */
	public static void attachLineBanner(Context context, BannerLinePresenter presenter) {
		presenter.attach(new InlineBanner(context, null));
	}
	
	public static void sendTrackingUrls(Context context, List<String> urls) {
		// The whole list goes to SdkLogger under the label trackingUrls.
		SdkLogger.fireUrls(urls, "trackingUrls");
	}
	
	private static final Application.ActivityLifecycleCallbacks activityCallbacks = new Application.ActivityLifecycleCallbacks() {
		private static final String statusStarted = "status_started";
		private static final String statusStopped = "status_stopped";
		// Keyed by class name, so two instances of one activity share an entry, and entries are
		// never removed. Example: A and B start, both marked started; A stops, B is still started,
		// nothing is sent; B stops, no started entry remains and the interrupt is broadcast.
		Map<String, String> activityStates = new HashMap<>();
		
		@Override
		public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		}
		
		@Override
		public final void onActivityStarted(Activity activity) {
			activityStates.put(activity.getClass().getName(), statusStarted);
		}
		
		@Override
		public final void onActivityResumed(Activity activity) {
		}
		
		@Override
		public final void onActivityPaused(Activity activity) {
		}
		
		@Override
		public final void onActivityStopped(Activity activity) {
			activityStates.put(activity.getClass().getName(), statusStopped);
			for (String key : activityStates.keySet()) {
				// Returns at the first started entry; the broadcast below runs only when every
				// recorded class is stopped.
				if (activityStates.get(key).equals(statusStarted)) return;
			}
			
			// no activity is started any more: interrupt the presenters
			Context context=activity.getApplicationContext();
			
			// The event name travels as the string extra event.
			final Intent intent = new Intent(BroadcastActions.getEventAction());
			intent.putExtra(
					"event",
					PresenterEvent.OnPresenterInterrupt.toString()
			);
			EventBusHolder.getInstance(context).sendBroadcast(intent);
		}
		
		@Override
		public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}
		
		@Override
		public final void onActivityDestroyed(Activity activity) {
		}
	};
}
