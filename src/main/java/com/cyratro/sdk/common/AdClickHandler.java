/*
 * One shared instance runs HTTP GET requests on a cached thread pool and hands results back
 * through a Handler on the main looper. submit builds the request URL from the server base held in
 * a system property, fetches it in the background and posts either onResponse with the body or
 * onError. track fetches a URL and ignores both its body and any failure. Both paths go through
 * get, which accepts only a 200 reply and reads the whole body as UTF-8.
 */
package com.cyratro.sdk.common;

import android.os.Handler;
import android.os.Looper;

import com.cyratro.sdk.core.request.AppOpenRequest;
import com.cyratro.sdk.core.request.BannerRequestCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/* Talks to the ad server off the main thread: banner requests and tracking URLs */
public final class AdClickHandler {
    private static final AdClickHandler instance = new AdClickHandler();
    private static final String serverProperty = "cyratro.server";

    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private AdClickHandler() {
    }

    public static AdClickHandler getInstance() {
        return instance;
    }

    /* Asks the ad server for banners; the callback answers on the main thread */
    public void submit(final AppOpenRequest request, final BannerRequestCallback callback) {
        // The property is read on the calling thread when submit runs, so a later change doesn't
        // affect this request; if it is unset no request is made and the callback gets onError.
        final String server = System.getProperty(serverProperty);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String body = null;
                try {
                    if (server != null) {
                        body = get(request.getUrl(server));
                    }
                } catch (IOException e) {
                    // A non-200 status, a failed connection or a failed read all end as a null
                    // body, which the callback sees as onError.
                    body = null;
                }
                final String answer = body;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only null counts as failure; an empty body from a 200 reply still goes
                        // to onResponse.
                        if (answer == null) {
                            callback.onError();
                        } else {
                            callback.onResponse(answer);
                        }
                    }
                });
            }
        });
    }

    /* Fires one tracking URL */
    public void track(final String url) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    get(url);
                } catch (IOException e) {
                }
            }
        });
    }

    private static String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Any status other than 200, even another 2xx code, becomes an IOException.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                return out.toString("UTF-8");
            }
        } finally {
            // Runs on success and on failure alike, so the connection is released either way.
            connection.disconnect();
        }
    }
}
