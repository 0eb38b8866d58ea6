/*
 * Builds a plain text card list shaped by three preference flags: foil markers, prices and a
 * total. Each entry becomes one line, and the footer always ends the text after three line breaks.
 */
package com.valnedor.labs.mtg.export;

import android.app.Activity;

import com.valnedor.labs.mtg.model.CardEntry;
import com.valnedor.labs.mtg.orm.data.Card;
import com.valnedor.labs.util.PreferenceStore;

import java.util.List;

public class TextExporter implements Exporter {

    @Override
    public String export(List<CardEntry> cards, Activity activity, double factor, String currency, String footer) {
        return formatText(cards, activity, factor, currency, footer);
    }

    private String formatText(List<CardEntry> cards, Activity context, double factor, String currency, String footer) {

        boolean exportPrice = PreferenceStore.getBoolean(context, "EXPORT_TEXT_PRICE_FIELD");
        boolean exportMarkers = PreferenceStore.getBoolean(context, "EXPORT_TEXT_FOIL_MARKER_FIELD");
        boolean appendTotal = PreferenceStore.getBoolean(context, "EXPORT_APPENT_TOTAL");

        StringBuffer buf = new StringBuffer();
        float total = 0;

        for (CardEntry e : cards) {
            Card c = e.getCard();

            // A count is only written when it is above one, so a single copy shows just the name.
            if (e.getScore() > 1) {
                buf.append(e.getScore());
                buf.append(" ");
            }
            if (exportMarkers) {
                buf.append(e.getDisplayName());
            } else {
                buf.append(c.getName(e.getLanguage()));
            }

            if (exportPrice) {
                buf.append(" ");
                // The price on a line is the unit price times factor, not multiplied by the count.
                buf.append(String.format("%.2f ", e.getPrice() * factor));
                buf.append(currency);
            }

            buf.append("\n");
            // The total sums price times count without the factor, which is applied once below.
            // For example, price 1.25 and count 2 add 2.5, and a factor of 2 prints Total: 5.00
            // followed by the currency.
            total += e.getPrice() * e.getScore();
        }

        if (appendTotal) {
            buf.append("Total: ");
            buf.append(String.format("%.2f ", total * factor));
            buf.append(currency);
            buf.append("\n");
        }

        buf.append("\n\n\n").append(footer);
        return buf.toString();
    }

    @Override
    public String getMimeType() {
        return "text/plain";
    }

    @Override
    public String getFileName() {
        return "cards.txt";
    }

}
