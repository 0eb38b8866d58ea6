package com.valnedor.labs.price;

/**
 * Base interface for any provider wishing to provide CardPrice information. providers should always
 * be either cache or persistent data layers, or online providers.
 *
 */
public interface CardPriceProvider {
    /**
     * Enqueues a request to get the price for a card. Prices, if available, will be returned
     * using the callback.
     *
     * @param id Card identifier
     * @param name Card name
     * @param setName Set name
     * @param callback to be called on success or failure
     */
    public void requestPrice(int id, String name, String setName, PriceCallback callback);
}
