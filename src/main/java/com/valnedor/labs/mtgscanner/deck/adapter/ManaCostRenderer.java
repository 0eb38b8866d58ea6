package com.valnedor.labs.mtgscanner.deck.adapter;

/**
 * <p>
 * Declares a mana symbol rendering callback
 * </p>
 * 
 */
public interface ManaCostRenderer {
	/**
	 * Receives numeric symbols and X.
	 */
	public void addSymbol(String rawSymbol);

	public void addSeparator();

	/**
	 * Receives every other braced symbol, such as "W".
	 */
	public void addSymbolImage(String rawSymbol);
}
