/*
 * Holds one bus for the application context, with receivers matched by IntentFilter action.
 * sendBroadcast posts one main-thread task per matching registration, and each task rechecks that
 * registration when it runs, so receivers run after send returns, never inline. All list access is
 * synchronized on the bus.
 */
package com.cyratro.sdk.core.events;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/* A local broadcast: intents reach the receivers of this app only, on the main thread */
public final class EventBusHolder {
    private static EventBusHolder instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Registration> registrations = new ArrayList<>();

    private static final class Registration {
        final BroadcastReceiver receiver;
        final IntentFilter filter;

        Registration(BroadcastReceiver receiver, IntentFilter filter) {
            this.receiver = receiver;
            this.filter = filter;
        }
    }

    private EventBusHolder(Context context) {
        this.context = context;
    }

    public static synchronized EventBusHolder getInstance(Context context) {
        Context application = context.getApplicationContext();
        // A different application context replaces the bus, dropping every earlier registration.
        if (instance == null || instance.context != application) {
            instance = new EventBusHolder(application);
        }
        return instance;
    }

    public synchronized void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // Registering the same receiver twice adds two entries, so it gets each matching intent
        // twice.
        registrations.add(new Registration(receiver, filter));
    }

    public synchronized void unregisterReceiver(BroadcastReceiver receiver) {
        // Walks backwards so a removal does not shift entries still to check; every entry for the
        // receiver goes.
        for (int i = registrations.size() - 1; i >= 0; i--) {
            if (registrations.get(i).receiver == receiver) {
                registrations.remove(i);
            }
        }
    }

    public synchronized void sendBroadcast(final Intent intent) {
        for (final Registration registration : registrations) {
            if (registration.filter.matchAction(intent.getAction())) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // a receiver unregistered since the send gets nothing
                        if (isRegistered(registration)) {
                            registration.receiver.onReceive(context, intent);
                        }
                    }
                });
            }
        }
    }

    private synchronized boolean isRegistered(Registration registration) {
        // Registration has no equals, so this is identity: a receiver unregistered and registered
        // again gets a new entry, and tasks posted for the old one are dropped.
        return registrations.contains(registration);
    }
}
