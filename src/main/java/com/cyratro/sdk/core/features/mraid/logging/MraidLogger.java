/*
 * Filters log calls by a shared static level. Each tagged method compares the current level's
 * number with its own and formats the tag and message only when the current level is at or below
 * it. The untagged overloads have empty bodies.
 */
package com.cyratro.sdk.core.features.mraid.logging;

public final class MraidLogger {

	/**
	 * Default verbose lets every tagged method pass its check until setLevel raises the level.
	 */
	static private LogLevel currentLevel = LogLevel.verbose;
	static private final String logTag = "MRAID";

	/**
	 * Numbers rise with severity from 1 to 6; the checks compare these numbers, so none (6) stops
	 * all five tagged methods, since error is 5.
	 */
	public enum LogLevel {
		verbose(1),
		debug(2),
		info(3),
		warning(4),
		error(5),
		none(6);

		LogLevel(int val) {
			value = val;
		}

		public final int getValue() {
			return value;
		}

		int value;
	}

	public static LogLevel getLevel() {
		return currentLevel;
	}

	public static void setLevel(LogLevel level) {
		new StringBuilder("Changing logging level from :").append(currentLevel).append(". To:").append(level);
		// Static, so the new level applies to every caller at once.
		currentLevel = level;
	}

	public static void debugLog(String tag, String message) {
		// Example: at info (3), debug checks 3 <= 2 and is skipped, while warning checks 3 <= 4
		// and passes.
		if (currentLevel.value <= LogLevel.debug.value) {
			new StringBuilder("[").append(tag).append("] ").append(message);
		}
	}

	public static void verboseLog(String tag, String message) {
		if (currentLevel.value <= LogLevel.verbose.value) {
			new StringBuilder("[").append(tag).append("] ").append(message);
		}
	}

	public static void infoLog(String tag, String message) {
		if (currentLevel.value <= LogLevel.info.value) {
			new StringBuilder("[").append(tag).append("] ").append(message);
		}
	}

	public static void warningLog(String tag, String message) {
		if (currentLevel.value <= LogLevel.warning.value) {
			new StringBuilder("[").append(tag).append("] ").append(message);
		}
	}

	public static void errorLog(String tag, String message) {
		if (currentLevel.value <= LogLevel.error.value) {
			new StringBuilder("[").append(tag).append("] ").append(message);
		}
	}

	// single-message logs produce no output
	public static void debugLog(String message) {
	}

	public static void verboseLog(String message) {
	}

	public static void infoLog(String message) {
	}

	public static void warningLog(String message) {
	}

	public static void errorLog(String message) {
	}
}
