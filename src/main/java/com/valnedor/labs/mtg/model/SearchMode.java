/*
 * Search kinds: FUZZY builds a fuzzy query; any other mode, a prefix wildcard.
 */
package com.valnedor.labs.mtg.model;

public enum SearchMode {
	
	FUZZY,
	CONTAINS;
}
