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
		// Each message ends its own line, so the next message or a stack trace starts a new one.
		System.out.println(level+":"+tag+" - "+msg);
	}
	

}
