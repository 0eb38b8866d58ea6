package com.valnedor.labs.util;

import android.os.AsyncTask;

/**
 * Runs a Runnable on AsyncTask's background thread after an optional sleep. The result is always
 * null.
 */
public class DelayedRunnableTask extends AsyncTask<Void, Void, Void> {
	private long delayMillis;
	private Runnable task;

	/**
	 * Wraps `task' in an AsyncTask to be run asynchronously.
	 * 
	 * @param task
	 *            the Runnable (non-ui) task to invoke asynchronously.
	 * @param delayMillis
	 *            the time in milliseconds to wait before starting the task.
	 */
	public DelayedRunnableTask(final Runnable task, long delayMillis) {
		this.task = task;
		this.delayMillis = delayMillis;
	}

	@Override
	protected Void doInBackground(Void... params) {
		if (task != null) {
			try {
				// A zero or negative delay runs the task at once.
				if (delayMillis > 0) {
					// An interrupt during the sleep skips the task entirely.
					Thread.sleep(delayMillis);
				}
				task.run();
			} catch (InterruptedException e) {
			}
		}
		return null;
	}
}
