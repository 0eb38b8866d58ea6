/*
 * Lazily creates one shared AssetCopier and one Tracker; synchronized getters give concurrent
 * first callers the same instance.
 */
package com.valnedor.labs.util;

public class Providers {
	private static AssetCopier assetCopier = null;
	public final static synchronized AssetCopier getAssetCopier() {
		if (assetCopier == null) {
			assetCopier = new DefaultAssetCopier();
		}
		return assetCopier;
	}

	private static Tracker tracker = null;
	public final static synchronized Tracker getTracker() {
		if (tracker == null) {
			tracker = new NoOpTracker();
		}
		return tracker;
	}
}
