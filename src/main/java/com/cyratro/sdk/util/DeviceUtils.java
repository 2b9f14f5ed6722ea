/*
 * Reads device state from system services: whether the device is interactive, with its screen on,
 * and whether the keyguard is currently locked.
 */
package com.cyratro.sdk.util;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;

public final class DeviceUtils {
    private DeviceUtils() {
    }

    public static boolean isScreenOn(Context context) {
        return ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isInteractive();
    }

    public static boolean isDeviceLocked(Context context) {
        return ((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked();
    }
}
