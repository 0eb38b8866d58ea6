/*
 * Implements LogSink by passing every call straight to android.util.Log at the matching level,
 * keeping the given tag, message and throwable.
 */
package com.valnedor.labs.util;

import android.util.Log;

public class AndroidLogger implements LogSink {
	@Override
	public void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	@Override
	public void error(String tag, String msg) {
		Log.e(tag, msg);
	}

	@Override
	public void error(String tag, String msg, Throwable exception) {
		Log.e(tag, msg, exception);
	}

	@Override
	public void info(String tag, String msg) {
		Log.i(tag, msg);

	}

}
