/*
 * Holds one store's price quote for a card as an OrmLite row: low, average, high and foil average
 * prices, a store id, a buy link and a creation time, set once through the full constructor and
 * read back through the CardPrice getters.
 */
package com.valnedor.labs.mtg.orm.data;

import com.j256.ormlite.field.DatabaseField;

public class CardPriceImpl implements CardPrice {

    /**
     * Primary key supplied by the caller, not generated, so two quotes saved with the same id map
     * to the same row.
     */
    @DatabaseField(id = true, index = true)
    protected int id;

    @DatabaseField
    protected float lowPrice;

    @DatabaseField
    protected float avgPrice;

    @DatabaseField
    protected float hiPrice;

    @DatabaseField
    protected float foilAvgPrice;

    @DatabaseField
    protected String storeID;

    @DatabaseField
    protected String buyLink;

    @DatabaseField
    protected long creationTime;

    /**
     * No-argument constructor that OrmLite uses to create an instance before filling the fields.
     */
    public CardPriceImpl() {
    }

    /**
     * Takes the store id before the row id, which differs from the field order, so callers must
     * keep this parameter order.
     */
    public CardPriceImpl(final String storeId, final int id, final float lowPrice, final float avgPrice, final float hiPrice, final float foilAvgPrice, final String buyLink, final long creationTime) {
        this.id = id;
        this.lowPrice = lowPrice;
        this.avgPrice = avgPrice;
        this.hiPrice = hiPrice;
        this.foilAvgPrice = foilAvgPrice;
        this.storeID = storeId;
        this.buyLink = buyLink;
        this.creationTime = creationTime;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public float getLowPrice() {
        return lowPrice;
    }

    @Override
    public float getAvgPrice() {
        return avgPrice;
    }

    @Override
    public float getHiPrice() {
        return hiPrice;
    }

    @Override
    public float getFoilAvgPrice() {
        return foilAvgPrice;
    }

    @Override
    public String getStoreID() {
        return storeID;
    }

    @Override
    public String getBuyLink() {
        return buyLink;
    }

    @Override
    public long getCreationTime() {
        return creationTime;
    }
}
