/*
 * Opens a URL as a view intent from any context; when no app handles it, nothing happens and the
 * caller gets no error.
 */
package com.cyratro.sdk.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class AppHelper {
    public enum Status {
        ACTIVE,
        INACTIVE
    }

    private AppHelper() {
    }

    /* Opens the URL in the app that handles it, if one does */
    public static void handleUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Android requires this flag to start an activity from a context that isn't an activity,
        // such as the application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }
}
