package com.valnedor.labs.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Static logger that sends to `sink` and keeps a ring of ten StringBuffers of recent messages for
 * buildReport.
 */
public class AppLog {
	public static String TAG = "com.unimtrix.labs.mtgscanner";
	public static String enabledPrefKey = "DEBUG";
	public static boolean enabled = false;
	public static boolean enabledByDefault = false;
	/**
	 * A buffer rotates once it exceeds bufferSize - 100 characters, i.e. 9,900 with the defaults.
	 * Capacity is allocated once in initBuffers.
	 */
	public static int bufferSize = 10000;
	public static StringBuffer buffers[] = new StringBuffer[10];
	public static int currentBuffer = 0;
	
	public static LogSink sink= new ConsoleLogger();

	static {
		initBuffers();
	}

	/**
	 * logs into info logger if logging is enabled
	 * 
	 * @param msg
	 *            the string to send to the logger
	 */

	public final static void logInfo(final String msg) {
		// Info and debug output need `enabled`. logError and logException always write.
		if (enabled) {
			sink.info(TAG, msg);
			// Info messages are appended without a trailing newline.
			getActiveBuffer().append(msg);
		}
	}

	/**
	 * logs into error logger
	 * 
	 * @param msg
	 *            the string to log
	 */
	public final static void logError(final String msg) {
		sink.error(TAG, msg);
		getActiveBuffer().append(msg).append("\n");
	}

	/**
	 * logs into error logger
	 * 
	 * @param message
	 *            the string to loge
	 * @param exception
	 *            the exception to append.
	 */
	public final static void logException(final String message, final Throwable exception) {
		StringBuffer buf = getActiveBuffer();
		sink.error(TAG, message, exception);
		buf.append(message);
		getActiveBuffer().append("\n");
		final StringWriter writer = new StringWriter();
		final PrintWriter printWriter = new PrintWriter(writer);
		exception.printStackTrace(printWriter);
		buf.append(writer.toString()).append("\n");
	}

	/**
	 * logs into debug logger if logging is enabled
	 * 
	 * @param msg
	 *            the string to send to the logger
	 */
	public final static void logDebug(final String msg) {
		if (enabled) {
			StringBuffer buf = getActiveBuffer();
			sink.debug(TAG, msg);
			buf.append(msg).append("\n");

		}
	}

	/**
	 * Returns null if the logcat process cannot be started or read.
	 */
	public static String readLogcat() {
		Process process = null;
		String result = null;
		try {
			process = Runtime.getRuntime().exec("logcat -d -v time ");
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			StringBuilder log = new StringBuilder();
			String line = "";
			while ((line = bufferedReader.readLine()) != null) {
				log.append(line).append("\n");
			}
			result = log.toString();
		} catch (IOException e) {
			logException("getCatLog error", e);
		} finally {
			// Also closes the process's streams, the reader's included.
			if (process != null) {
				process.destroy();
			}
		}
		return result;
	}

	/**
	 * Buffered logs appear oldest first, followed by logcat output. A null logcat result appears
	 * as "null".
	 */
	public static String buildReport() {
		StringBuffer sb = new StringBuffer();
		sb.append(" Build info: \n");
		sb.append("\n Logs from buffers: \n");
		sb.append(joinBuffers());
		sb.append("\n Catlog: \n");
		sb.append(readLogcat());
		return sb.toString();

	}

	public static StringBuffer getActiveBuffer() {
		StringBuffer buf = buffers[currentBuffer];
		// The index advances with wraparound and the next buffer is cleared, dropping its old
		// content. About ten buffers of text are retained.
		if (buf.length() > bufferSize - 100) {
			currentBuffer++;
			if (currentBuffer >= buffers.length) {
				currentBuffer = 0;
			}
			buf = buffers[currentBuffer];
			buf.setLength(0);
		}
		return buf;
	}

	private static void initBuffers() {
		currentBuffer = 0;
		for (int i = 0; i < buffers.length; i++) {
			buffers[i] = new StringBuffer(bufferSize);
		}
	}

	private static String joinBuffers() {
		StringBuffer sb = new StringBuffer();
		// Starts at the buffer after the active one, the oldest, and visits each buffer once. With
		// currentBuffer 3 the order is 4..9, then 0..3.
		for (int i = currentBuffer + 1, j = 0; j < buffers.length; i++, j++) {
			if (i >= buffers.length) {
				i = 0;
			}
			sb.append(buffers[i].toString());
		}
		return sb.toString();
	}

}
