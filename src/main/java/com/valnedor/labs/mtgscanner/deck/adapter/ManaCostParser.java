package com.valnedor.labs.mtgscanner.deck.adapter;

/**
 * <p>
 * Parses a mana cost string and delegates each symbol to the given mana
 * symbol renderer
 * </p>
 * 
 */
public class ManaCostParser {

	/**
	 * Does nothing for a null or empty cost.
	 */
	public void parse(ManaCostRenderer renderer, String rawCost) {
		if (rawCost != null && rawCost.length() > 0) {
			int splitCount = 0;

			for (int i = 0; i < rawCost.length(); i++) {
				char c = rawCost.charAt(i);
				String symbol;

				// Look for mana symbol
				if (c == '{') {
					int s = i;
					int e = i + 1;
					boolean done = false;
					boolean numeric = true;

					while (e < rawCost.length() && !done) {
						char next = rawCost.charAt(e++);
						done = next == '}';
						// Stays true only if every character before the closing brace is a digit.
						// That means "{}" counts as numeric and passes an empty symbol.
						numeric = (done || Character.isDigit(next)) && numeric;
					}

					// A brace with no closing brace emits nothing, and the scan carries on after
					// the brace.
					if (done) {
						symbol = rawCost.substring(s + 1, e - 1);
						// Moves past the closing brace so the symbol's characters are not scanned
						// again.
						i = e - 1;

						// Numeric values and X go to addSymbol, everything
						// else to addSymbolImage
						if (numeric || symbol.equals("X")) {
							renderer.addSymbol(symbol);
						} else {
							renderer.addSymbolImage(symbol);
						}
					}
				}

				// Check for split symbol
				if (c == '/') {
					splitCount++;
					if (splitCount == 2) {
						renderer.addSeparator();
						splitCount = 0;
					}
				}
			}
		}
	}
}
