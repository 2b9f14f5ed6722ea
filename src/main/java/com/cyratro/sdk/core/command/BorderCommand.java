/*
 * Resizes and moves a border view under the name "Border", and reports the banner and screen
 * geometry to page script through a JavaScript interface. The banner size, screen size and banner
 * type name are fixed at construction. getInfo divides the sizes by the inherited ratio so script
 * sees them on one scale.
 */
package com.cyratro.sdk.core.command;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import com.cyratro.sdk.core.types.BannerType;

import org.json.JSONException;
import org.json.JSONObject;

public final class BorderCommand extends ViewCommand {

    private final float bannerWidth;
    private final float bannerHeight;
    private final float screenWidth;
    private final float screenHeight;
    private final String bannerType;

    final View view;

    public BorderCommand(
            View bannerView,
            BannerType bannerType,
            int width,
            int height,
            int screenWidth,
            int screenHeight) {

        super(bannerView.getContext().getResources().getDisplayMetrics().density);
        this.view = bannerView;
        // Only the enum constant's name is kept, so getInfo can put it into the JSON as a plain
        // string.
        this.bannerType = bannerType.name();
        this.bannerWidth = width;
        this.bannerHeight = height;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
    }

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
        return "Border";
    }

    @Override
    public Runnable getLayoutUpdater() {
        return layoutUpdater;
    }

    /*
            Border needs information about the banner.
            Sizes are given in density independent units.
         */
    @JavascriptInterface
    public String getInfo() throws JSONException {

        JSONObject info = new JSONObject();
        info.put("bannerWidth", bannerWidth / ratio);
        info.put("bannerHeight", bannerHeight / ratio);
        info.put("screenWidth", screenWidth / ratio);
        info.put("screenHeight", screenHeight / ratio);
        // Top and left are the offsets that centre the banner on the screen; a 1920 high screen, a
        // 1000 high banner and ratio 2 give (920 / 2) / 2 = 230.
        info.put("top", ((screenHeight - bannerHeight) / 2f) / ratio);
        info.put("left", ((screenWidth - bannerWidth) / 2f) / ratio);
        info.put("ratio", ratio);
        info.put("bannerType", bannerType);
        info.put("ver", 130);

        // The page receives this as a string and has to parse it itself.
        return info.toString();
    }

    /*
        Javascript command
    */
    @Deprecated
    @JavascriptInterface
    public void setAnimationId(int animationId) {
    }

}
