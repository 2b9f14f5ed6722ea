/*
 * Resizes and moves a banner view under the name "Banner", applying the size and position kept in
 * the ViewCommand base, which receives the screen density.
 */
package com.cyratro.sdk.core.command;

import android.view.View;
import android.view.ViewGroup;

public final class BannerCommand extends ViewCommand {
    final View view;

    public BannerCommand(View bannerView) {
        super(bannerView.getContext().getResources().getDisplayMetrics().density);
        this.view = bannerView;
    }

    private Runnable layoutUpdater = new Runnable() {
        @Override
        public void run() {
            // The view must already carry layout params, and the int casts truncate width and
            // height to whole pixels.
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
        return "Banner";
    }

    @Override
    public Runnable getLayoutUpdater() {
        return layoutUpdater;
    }
}
