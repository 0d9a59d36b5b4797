package com.dordator.android.utility;

// Logging is disabled: every method is a no-op.
public class Log {
	public static void log(Class<?> c, String msg) {
	}

	public static void log(String tag, String msg) {
	}

	public static void log(String tag, Exception exception) {
	}
	public static void e(String tag, String msg) {
	}

	public static void i(String tag, String msg) {
	}
}
