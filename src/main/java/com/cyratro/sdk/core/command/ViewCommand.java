package com.cyratro.sdk.core.command;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

/* A JavaScript interface through which a template's script places one view */
public abstract class ViewCommand {
    protected final float ratio;
    protected float x;
    protected float y;
    protected float width;
    protected float height;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public ViewCommand(float ratio) {
        this.ratio = ratio;
    }

    public abstract String getName();

    public abstract Runnable getLayoutUpdater();

    /*
        Sets the view's frame, given in density independent units.
     */
    @JavascriptInterface
    public void setFrame(float x, float y, float width, float height) {
        this.x = x * ratio;
        this.y = y * ratio;
        this.width = width * ratio;
        this.height = height * ratio;
        handler.post(getLayoutUpdater());
    }
}
