/*
 * Writes a plain deck list. The first line is //NAME: followed by the file name cards.dec. Then
 * each entry gets one line with its count and its name in the entry's language, e.g. 3 followed by
 * the name. The price multiplier, currency, footer and activity are not used.
 */
package com.valnedor.labs.mtg.export;

import android.app.Activity;

import com.valnedor.labs.mtg.model.CardEntry;
import com.valnedor.labs.mtg.orm.data.Card;

import java.util.List;

public class DecExporter implements Exporter {

    @Override
    public String export(List<CardEntry> cards, Activity activity, double priceMultiplier, String currency, String footer) {
        StringBuffer buf = new StringBuffer();
        buf.append("//NAME: ");
        buf.append(getFileName());
        buf.append("\n");

        for (CardEntry e : cards) {
            Card c = e.getCard();
            buf.append(e.getScore());
            buf.append(" ");
            buf.append(c.getName(e.getLanguage()));
            buf.append("\n");
        }

        return buf.toString();
    }

    @Override
    public String getMimeType() {
        return "text/dec";
    }

    @Override
    public String getFileName() {
        return "cards.dec";
    }

}
