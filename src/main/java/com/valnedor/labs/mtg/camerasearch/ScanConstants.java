package com.valnedor.labs.mtg.camerasearch;

public interface ScanConstants {
	/**
	 * A String array of size 1.
	 */
	static final String[] reportArgs = new String[] {""};
}
