/*
 * Writes a deck list whose first line is // followed by the footer text. Each entry then gets its
 * own line with the count, the set code in brackets and the name in the entry's language, e.g. 2
 * [ABC] followed by the name. The price multiplier, currency and activity are not used.
 */
package com.valnedor.labs.mtg.export;

import android.app.Activity;

import com.valnedor.labs.mtg.model.CardEntry;
import com.valnedor.labs.mtg.orm.data.Card;

import java.util.List;

public class MwDeckExporter implements Exporter {

    @Override
    public String export(List<CardEntry> cards, Activity activity, double priceMultiplier, String currency, String footer) {
        StringBuffer buf = new StringBuffer();

        buf.append("//");
        buf.append(footer);
        buf.append("\n");

        for (CardEntry e : cards) {
            Card c = e.getCard();
            buf.append(e.getScore());
            buf.append(" [");
            buf.append(c.getSetCode());
            buf.append("] ");
            buf.append(c.getName(e.getLanguage()));
            buf.append("\n");
        }

        return buf.toString();
    }

    @Override
    public String getMimeType() {
        return "text/mwDeck";
    }

    @Override
    public String getFileName() {
        return "cards.mwDeck";
    }

}
