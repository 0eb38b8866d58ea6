package com.valnedor.labs.mtg.model;

import java.io.Serializable;

/**
 * Holds information relative to a search query
 */
public class SearchHit implements Serializable {
	/** Multiverse ids */
	private String multiverseIds;
	/** Name of the card */
	private String name;
	/** Set codes */
	private String setCodes;
	
	/**
	 * Multiverse ids for that search hit
	 * 
	 * @return multiverse ids
	 */
	public String getMultiverseIds() {
		return multiverseIds;
	}
	
	/**
	 * Multiverse ids for that search hit
	 * 
	 * @param multiverseIds
	 */
	public void setMultiverseIds(String multiverseIds) {
		this.multiverseIds = multiverseIds;
	}
	/**
	 * Localized name of the card
	 * @return localized name of the card
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Localized name of the card
	 * 
	 * @param name
	 */
	public void setName(String name) {
		// DocumentResultFactory stores the search language here, not a name read from the index.
		this.name = name;
	}
	/**
	 * All information relative to the set codes for
	 * the search hit
	 * 
	 * @return set codes
	 */
	public String getSetCodes() {
		// Comma-separated and in the same order as the multiverse ids, so position i in one list
		// pairs with position i in the other.
		return setCodes;
	}
	
	/**
	 * All information relative to the set codes for
	 * the search hit
	 * 
	 * @param setCodes
	 */
	public void setSetCodes(String setCodes) {
		this.setCodes = setCodes;
	}
}
