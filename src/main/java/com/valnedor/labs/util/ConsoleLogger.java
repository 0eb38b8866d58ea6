package com.valnedor.labs.util;

public class ConsoleLogger implements LogSink {

	@Override
	public void debug(String tag, String msg) {
		printWithLevel("DEBUG", tag, msg);
	}

	@Override
	public void error(String tag, String msg) {
		printWithLevel("ERROR", tag, msg);
	}

	@Override
	public void error(String tag, String msg, Throwable exception) {
		printWithLevel("ERROR", tag,msg);
		// Stack traces go to standard output, not standard error.
		exception.printStackTrace(System.out);
	}

	@Override
	public void info(String tag, String msg) {
		printWithLevel("INFO",tag,msg);
	}

	private void printWithLevel(String level, String tag, String msg) {
		// No newline is printed, so consecutive messages run together unless msg ends with one.
		System.out.print(level+":"+tag+" - "+msg);
	}
	

}
