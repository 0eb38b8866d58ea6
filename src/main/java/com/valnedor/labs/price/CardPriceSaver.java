package com.valnedor.labs.price;

import com.valnedor.labs.mtg.orm.data.CardPrice;

/**
 * simple interface for implementations of cache's or persistence layers, used by a
 * CachedCardPriceProvider after it has received a price from onlineProvider field
 *
 */
public interface CardPriceSaver {

    /**
     * push a price so it can be saved in cache/persistence
     */
    public void save(CardPrice price);
}
