/*
 * Each logger keeps just its tag and checks the one shared flag on every call, so setLoggable also
 * switches loggers that were already handed out.
 */
package com.obsavio.litb.log;

import android.util.Log;

/**
 * Hands out loggers that write through android.util.Log only while logging is turned on.
 */
public class LoggerFactory {

	private static volatile boolean sLoggable = false;

	public static void setLoggable(boolean loggable) {
		sLoggable = loggable;
	}

	public static ILogger getLogger(final String tag) {
		return new ILogger() {
			@Override
			public void d(String msg) {
				if (sLoggable) {
					// String.valueOf logs a null message as the text null.
					Log.d(tag, String.valueOf(msg));
				}
			}

			@Override
			public void v(String msg) {
				if (sLoggable) {
					Log.v(tag, String.valueOf(msg));
				}
			}

			@Override
			public void w(String msg) {
				if (sLoggable) {
					Log.w(tag, String.valueOf(msg));
				}
			}
		};
	}
}
