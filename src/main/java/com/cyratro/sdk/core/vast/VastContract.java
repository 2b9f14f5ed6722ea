/*
 * The view that shows a banner's VAST content: it takes banner data and view commands, answers
 * close requests, and can be reset or destroyed.
 */
package com.cyratro.sdk.core.vast;

import android.view.View;

import com.cyratro.sdk.core.command.ViewCommand;
import com.cyratro.sdk.core.data.BannerData;
import com.cyratro.sdk.core.types.CloseReason;

public interface VastContract {
    void removeBridge();

    void applyCommand(ViewCommand command);

    void loadVast(BannerData bannerData);

    void onCloseRequested(CloseReason reason);

    View getView();

    void reset();

    void destroy();
}
