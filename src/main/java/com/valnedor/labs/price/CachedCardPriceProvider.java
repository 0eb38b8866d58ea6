package com.valnedor.labs.price;

import android.util.Log;

import com.valnedor.labs.mtg.orm.data.CardPrice;

import java.util.HashMap;

/**
 * This class implementes a {@link CardPriceProvider} which uses 3 subsequent layers to retrieve
 * {@link CardPrice}s.
 *
 * 1. In-memory caching 2. Persitent database layer 3. Online provider
 *
 */
public class CachedCardPriceProvider implements CardPriceProvider {
    /**
     * static in-memory cached of prices. This allows many different instances to share the same
     * cache. If memory will be a problem, or there is a need to use different caches per some other
     * scope, make this non-static and manually {@link #clearCache()} in implementing apps when need
     * be.
     */
    private static final HashMap<Integer, CardPrice> priceCache = new HashMap<Integer, CardPrice>();

    /**
     * CardPriceProvider which is used to get non-cached/persisted prices from online store(s)
     */
    private CardPriceProvider onlineProvider;

    /**
     * CardPriceProvider which is used to get non cached prices from persistent database, or other
     * persistent data layer
     */
    private CardPriceProvider persistentProvider;

    /**
     * when a new CardPrice is retrieved from onlineProvider, it is pushed to this saver.
     */
    private CardPriceSaver saver;

    /**
     * Time that a CardPrice is valid in cache and persistence layer. After this time, a new price
     * is loaded online.
     */
    private long cacheDurationMillis;

    /**
     * Class contructor.
     *
     * @param persistTimeHours Time, in hours, that a CardPrice is valid in cache and persistence
     *            layer. After this time, a new price is loaded online.
     * @param onlineProvider implementation of a CardPriceProvider, which can be a store-specific
     *            implementation, or a "fanout" for multiple online providers to route requests
     *            parallel to.
     * @param persistentProvider implementation of a CardPriceProvider which can find persisted
     *            prices
     * @param cardPriceSaver implementation of a CardPriceSaver which provides persistentProvider
     *            with persisted prices
     */
    public CachedCardPriceProvider(long persistTimeHours, CardPriceProvider onlineProvider,
            CardPriceProvider persistentProvider, CardPriceSaver cardPriceSaver) {
        // All three collaborators are used without null checks, so each must be non-null.
        this.onlineProvider = onlineProvider;
        this.persistentProvider = persistentProvider;
        this.saver = cardPriceSaver;
        // 60 * 60 * 1000 = 3,600,000 fits in an int. The multiplication on the next line is done
        // in long because persistTimeHours is long. Example: 24 hours gives 86,400,000 ms.
        long millisInHour = 60 * 60 * 1000;
        this.cacheDurationMillis = persistTimeHours * millisInHour;
    }

    /**
     * Flushes the complete in-memory cache.
     */
    public static void clearCache() {
        // The cache is static, so this empties it for every instance at once.
        priceCache.clear();
    }

    /**
     * requests price for a card identifier from this layered provider. If price is cahced in memory
     * (and not expired), it is returned. Otherwise the persistence layer is asked.
     */
    @Override
    public void requestPrice(final int id, final String name, final String setName,
            final PriceCallback callback) {
        Log.d("CachedCardPriceProvider", "request price cached for " + name);
        // The cache is keyed by card id, but entries are stored under price.getId(). A hit
        // therefore needs the stored price to carry the requested id.
        CardPrice cachedPrice = priceCache.get(id);

        // Expired entries are not removed here, only bypassed. They are overwritten once an online
        // fetch succeeds.
        if (cachedPrice != null && !this.isExpired(cachedPrice)) {
            // cached price not expired, return it
            Log.d("CachedCardPriceProvider", "card price found in mem cache for " + name);
            callback.onSuccess(cachedPrice);
        } else {
            // Now look in persistent storage
            requestFromPersistence(id, name, setName, callback);
        }
    }

    /**
     * First route retrieval request for a card price over to persistence layer. If this layer does
     * not contain a non-expired price, requestOnline will be called
     */
    private void requestFromPersistence(final int id, final String name, final String setName,
            final PriceCallback callback) {
        Log.d("CachedCardPriceProvider", "requestFromLocalPersistence");
        this.persistentProvider.requestPrice(id, name, setName, new PriceCallback() {

            @Override
            public void onSuccess(CardPrice price) {
                // Null means the persistence layer had no price; DatabaseCardPriceProvider also
                // passes null when its query fails. A persisted price found here is returned but
                // not added to the memory cache, so the next request goes to persistence again.
                if (price != null && !CachedCardPriceProvider.this.isExpired(price)) {
                    Log.d("CachedCardPriceProvider", "card price found in persistence");
                    // found a persisted price, return it.
                    callback.onSuccess(price);
                } else {
                    // Not found or expired, load new one online.
                    requestOnline(id, name, setName, callback);
                }
            }

            // A persistence failure is treated like a miss and falls through to the online
            // provider.
            @Override
            public void onFailure(String message) {
                // failed to fetch from persitence provider, retrieve online.
                requestOnline(id, name, setName, callback);
            }
        });
    }

    /***
     * Last in the layered fetching stance, retrieve the price from the onlineProvider.
     */
    private void requestOnline(final int id, final String name, final String setName,
            final PriceCallback callback) {
        Log.d("CachedCardPriceProvider", "requestPriceOnline");
        this.onlineProvider.requestPrice(id, name, setName, new PriceCallback() {

            @Override
            public void onSuccess(CardPrice price) {
                if (price != null) {
                    // put prices in cache and persistence
                    CachedCardPriceProvider.priceCache.put(price.getId(), price);
                    // Only online results are written to the cache and the saver; prices read back
                    // from persistence are never saved again.
                    CachedCardPriceProvider.this.saver.save(price);
                    callback.onSuccess(price);
                } else {
                    callback.onFailure("ResultNotFound");
                }
            }

            @Override
            public void onFailure(String message) {
                // Pass failure through, nothing needs to be changed here
                callback.onFailure(message);
            }
        });
    }

    /**
     * simple boolean expression to determine if a CardPrice is expired
     */
    private boolean isExpired(CardPrice price) {
        // The comparison is strict, so a price exactly cacheDurationMillis old is still valid.
        // Example: with a 24-hour duration, a price created 25 hours ago is expired. With 0 hours,
        // only a price created in the same millisecond counts as valid.
        return (System.currentTimeMillis() - price.getCreationTime()) > this.cacheDurationMillis;
    }
}
