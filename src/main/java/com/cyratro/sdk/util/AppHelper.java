package com.cyratro.sdk.util;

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

    /* Opens the URL in the app that handles it */
    public static void handleUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
