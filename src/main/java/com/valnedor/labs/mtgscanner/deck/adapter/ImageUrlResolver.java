package com.valnedor.labs.mtgscanner.deck.adapter;

import com.valnedor.labs.mtg.orm.data.CardLink;

/**
 * <p>
 * Get card image from hosted location
 * </p>
 * 
 */
public interface ImageUrlResolver {

	/**
	 * Returns the URL for the card
	 */
	public String getImageUrl(CardLink link);
}
