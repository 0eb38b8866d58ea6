package com.valnedor.labs.mtg.camerasearch;

/**
 * Simple callback to notify that a mask reccognition frame processing has been finished.
 * 
 */
public interface MaskCallback {
	
	/**
	 * Finished processing frame.
	 */
	void onFinished();
}
