/*
 * Base for deck screens backed by an ORMLite helper. It loads the deck whose id arrives in the
 * launching intent and offers helpers to expand card links into single copies, tally mana symbols,
 * spot lands and map mana letters to colors. The helpers keep no state of their own, since the
 * tally map is passed in.
 */
package com.valnedor.labs.mtgscanner.deck;

import android.graphics.Color;
import android.os.Bundle;

import com.valnedor.labs.mtg.store.library.DeckSaver;
import com.valnedor.labs.mtg.orm.DatabaseHelper;
import com.valnedor.labs.mtg.orm.data.CardTypes;
import com.valnedor.labs.mtg.orm.data.CardUtil;
import com.valnedor.labs.mtg.orm.data.Deck;
import com.valnedor.labs.mtg.orm.data.DeckCardLink;
import com.valnedor.labs.util.AppLog;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public abstract class DeckActivityBase extends com.j256.ormlite.android.apptools.OrmLiteBaseActivity<DatabaseHelper> {

    /**
     * The second array adds colorless 'C' in front; getColorValue has a distinct color for every
     * letter in both.
     */
    protected char[] manaColors = new char[]{'W', 'U', 'B', 'R', 'G'};
    protected char[] manaColorsWithColorless = new char[]{'C', 'W', 'U', 'B', 'R', 'G'};

    /**
     * Reads DECK_ID from the bundle extra and loads through DeckSaver; returns null if loading
     * throws SQLException.
     */
    protected Deck getDeck() {

        Deck deck = null;

        try {

            Bundle extra = getIntent().getBundleExtra("KEY_BUNDLE_TO_SEND_BACK");
            int deckId = extra.getInt("DECK_ID");

            deck = (new DeckSaver(getHelper(), deckId)).loadDeck();

        } catch (SQLException e) {
            AppLog.logException("Error init daos.", e);
        }

        return deck;
    }

    /**
     * Each link becomes getNrItems copies via the copy constructor, so a link with 3 items yields
     * 3 entries and one with 0 yields none.
     */
    protected Collection<DeckCardLink> expandLinks(Collection<DeckCardLink> cardLinks) {

        List<DeckCardLink> linkList = new ArrayList<DeckCardLink>(100);

        for (DeckCardLink d : cardLinks) {

            for (int i=0;i< d.getNrItems(); i++) {

                linkList.add(new DeckCardLink(d));
            }
        }

        return linkList;
    }

    /**
     * Adds to counts already in the map, so calling it per card builds a deck total. Only
     * characters CardUtil.isManaSymbol accepts are counted, and a null or empty cost changes
     * nothing.
     */
    protected void countManaSymbols(Map<Character, Integer> map, String cost) {

        if (cost != null && cost.length() > 0) {

            // count the mana colors
            for (int i = 0; i < cost.length(); i++) {

                Character c = cost.charAt(i);

                if (CardUtil.isManaSymbol(c)) {

                    Integer count = map.get(c);
                    if (count == null) {
                        count = new Integer(1);
                    } else {
                        count = new Integer(count.intValue() + 1);
                    }

                    map.put(c, count);
                }
            }
        }
    }

    protected boolean isLand(DeckCardLink dcl) {

        String rawType = dcl.getCard().getType();
        CardTypes t = CardUtil.getCardType(rawType);

        if (t == CardTypes.LAND) {

            return true;
        }

        return false;
    }

    /**
     * Any other character falls back to white, the same value 'W' gets.
     */
    protected int getColorValue(Character c) {

        int colorValue = Color.WHITE;
        switch (c) {

            case 'W':
                colorValue = Color.WHITE;
                break;
            case 'U':
                colorValue = Color.BLUE;
                break;
            case 'B':
                colorValue = Color.BLACK;
                break;
            case 'R':
                colorValue = Color.RED;
                break;
            case 'G':
                colorValue = Color.GREEN;
                break;
            case 'C':
                colorValue = Color.GRAY;
                break;
        }

        return colorValue;
    }
    
}
