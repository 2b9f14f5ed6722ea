/*
 * Places and sizes the close button view under the name "Close", and lets page script report a
 * close click. That click is forwarded to the banner as an OnPresenterClose event. Layout works as
 * in the other view commands: the runnable writes the inherited size and position onto the view.
 */
package com.cyratro.sdk.core.command;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import com.cyratro.sdk.core.events.PresenterEvent;
import com.cyratro.sdk.core.banner.BannerViewBase;

public final class CloseCommand extends ViewCommand {
    private final BannerViewBase listener;

    public CloseCommand(View closeView, BannerViewBase listener) {
        super(closeView.getContext().getResources().getDisplayMetrics().density);
        this.view = closeView;
        this.listener = listener;
    }

    final View view;


    private Runnable layoutUpdater = new Runnable() {
        @Override
        public void run() {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.width = (int) width;
            layoutParams.height = (int) height;
            view.setLayoutParams(layoutParams);
            view.setX(x);
            view.setY(y);
        }
    };

    @Override
    public String getName() {
        return "Close";
    }

    @Override
    public Runnable getLayoutUpdater() {
        return layoutUpdater;
    }

    /*
        Triggered when close button is clicked.
     */
    @JavascriptInterface
    public void close(String reason) {
        // Called from page script through the JavaScript bridge, and the listener given at
        // construction receives the event.
        this.listener.onEvent(PresenterEvent.OnPresenterClose);
    }
}
