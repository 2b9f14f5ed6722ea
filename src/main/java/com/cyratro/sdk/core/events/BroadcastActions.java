package com.cyratro.sdk.core.events;

import java.util.UUID;

public final class BroadcastActions {
    private static final String eventAction = "com.cyratro.sdk.EVENT";

    private BroadcastActions() {
    }

    /* A fresh action on which one banner and its presenter talk */
    public static String newBroadcastId() {
        return eventAction + "." + UUID.randomUUID();
    }

    /* The app-wide action on which Ads broadcasts the interrupt */
    public static String getEventAction() {
        return eventAction;
    }
}
