package com.valnedor.labs.mtgscanner.deck.adapter;

import com.valnedor.labs.mtg.orm.data.CardLink;

/**
 * <p>
 * Builds card image URLs on a Google drive host
 * </p>
 * 
 */
public class DriveImageUrlResolver implements ImageUrlResolver {

	String baseUrl;

	public DriveImageUrlResolver(String hostId) {
		baseUrl = "https://googledrive.com/host/" + hostId;
	}

	@Override
	public String getImageUrl(CardLink link) {
		// The language folder is always EN. Host "abc" with multiverse ID 123 gives
		// .../host/abc/EN/123.jpg.
		return baseUrl + "/" + "EN" + "/" + link.getCard().getMultiverseID() + ".jpg";
	}
}
