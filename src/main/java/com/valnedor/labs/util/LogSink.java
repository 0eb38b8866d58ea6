/*
 * Receives tagged messages at debug, info and error levels.
 */
package com.valnedor.labs.util;

public interface LogSink {
	void debug(String tag, String msg);
	void error(String tag, String msg);
	void error(String tag, String msg,Throwable exception);
	void info(String tag, String msg);
	
}
