package com.valnedor.labs.price;

import com.valnedor.labs.mtg.model.CardEntry;

import java.util.List;

/**
 * Implementations of this interface ought to supply an url for certain Pricing providers
 *
 */
public interface PriceUrlBuilder {
    /**
     * Build an url for a single card
     *
     * @param cardName
     * @param setName
     */
    public String buildUrl(String cardName, String setName);


    /**
     * Build an url given a list of entries
     *
     * @param someEntries
     */
    public String buildBatchUrl(List<CardEntry> someEntries);
}
