package com.valnedor.labs.mtg.export;

import android.app.Activity;

import com.valnedor.labs.mtg.model.CardEntry;

import java.util.List;

/**
 * An interface for different implementions for exporting cards into different formats
 */
public interface Exporter {

    /**
     * Returns the mime type of the resulting export
     *
     * @return the mime type of the resulting export
     */
    String getMimeType();

    /**
     * Returns the filename of the resulting export
     *
     * @return the filename of the resulting export
     */
    String getFileName();

    /**
     * Converts the given card list into a formatted string representation of the cards.
     *
     * @param cards the list of cards to export
     * @param activity activity used to read the export preferences
     * @param priceMultiplier price multiplier to apply to the local values
     * @param currencyAppension the appension for the selected currency
     * @param footer    additional text that the format may include
     * @return the formatted cards
     */
    String export(List<CardEntry> cards, Activity activity, double priceMultiplier, String currencyAppension, String footer);
}
