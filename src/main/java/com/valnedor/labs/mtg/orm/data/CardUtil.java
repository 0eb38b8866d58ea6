/*
 * Maps free-text card type lines to CardTypes values and tests single characters against the five
 * colour letters.
 */
package com.valnedor.labs.mtg.orm.data;

import java.util.Locale;

public class CardUtil {

    /**
     * Substrings are checked in a fixed order and the first match wins, so "Artifact Creature"
     * lowercases to contain "creature" and returns CREATURE. Text matching no keyword falls back
     * to SORCERY, and a null type throws on toLowerCase.
     */
    public static CardTypes getCardType(final String type) {

        // defaults to sorcery
        CardTypes toReturn = CardTypes.SORCERY;
        String unifiedType = type.toLowerCase(Locale.ENGLISH);

        if (unifiedType.contains("creature")) {
            toReturn = CardTypes.CREATURE;
        } else if (unifiedType.contains("planeswalker")) {
            toReturn = CardTypes.PLANESWALKER;
        } else if (unifiedType.contains("enchantment")) {
            toReturn = CardTypes.ENCHANTMENT;
        } else if (unifiedType.contains("land")) {
            toReturn = CardTypes.LAND;
        } else if (unifiedType.contains("instant")) {
            toReturn = CardTypes.INSTANT;
        } else if (unifiedType.contains("artifact")) {
            toReturn = CardTypes.ARTIFACT;
        } else if (unifiedType.contains("sorcery")) {
            toReturn = CardTypes.SORCERY;
        }
        return toReturn;
    }

    /**
     * Matches only uppercase B, G, R, U and W, and a null argument throws when it is unboxed for
     * the switch.
     */
    public static boolean isManaSymbol(final Character c) {

        switch (c) {
            case 'B':
            case 'G':
            case 'R':
            case 'U':
            case 'W':
                return true;
            default:
                return false;
        }
    }

}
