/*
 * Read-only view of one card match: its card, score and exactness.
 */
package com.valnedor.labs.mtg.model;

import com.valnedor.labs.mtg.orm.data.Card;

public interface CardResult {
	
	int getScore();
	Card getCard();
	boolean isExact();
	
}
