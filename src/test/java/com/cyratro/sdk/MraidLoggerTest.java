/*
 * Checks that the log levels' values rise in declaration order, that the default level is verbose
 * and that setLevel changes it. The level is static, so the test sets it back to verbose at the
 * end.
 */
package com.cyratro.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyratro.sdk.core.features.mraid.logging.MraidLogger;
import com.cyratro.sdk.core.features.mraid.logging.MraidLogger.LogLevel;

import org.junit.Test;

public class MraidLoggerTest {
    @Test
    public void levelsRiseFromVerboseToNone() {
        LogLevel[] levels = LogLevel.values();
        for (int i = 1; i < levels.length; i++) {
            assertTrue(levels[i - 1].getValue() < levels[i].getValue());
        }
        assertEquals(LogLevel.verbose, MraidLogger.getLevel());
        MraidLogger.setLevel(LogLevel.error);
        assertEquals(LogLevel.error, MraidLogger.getLevel());
        MraidLogger.setLevel(LogLevel.verbose);
    }
}
