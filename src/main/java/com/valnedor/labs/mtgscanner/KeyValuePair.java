package com.valnedor.labs.mtgscanner;

/**
 * Quick class to store key-value pairs
 *
 */
public class KeyValuePair {
	
	/** Key */
	public String key;
	
	/** Data */
	public String value;

}
