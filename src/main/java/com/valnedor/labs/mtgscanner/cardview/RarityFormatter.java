/*
 * Maps a one-letter rarity code, C, U, R or M, to its localized name from string resources; any
 * other code is returned unchanged, and the code must be non-null.
 */
package com.valnedor.labs.mtgscanner.cardview;

import android.content.res.Resources;

import com.valnedor.labs.mtgscanner.R;

public class RarityFormatter {

	public static String getRarityName(String rarityCode, Resources r) {
		String rarity = rarityCode;
		if (rarityCode.equals("C")) {
			rarity = r.getString(R.string.common);
		} else if (rarityCode.equals("U")) {
			rarity = r.getString(R.string.uncommon);
		} else if (rarityCode.equals("R")) {
			rarity = r.getString(R.string.rare);
		} else if (rarityCode.equals("M")) {
			rarity = r.getString(R.string.mythicRare);
		}
		return rarity;
	}

}
