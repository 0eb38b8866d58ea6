/*
 * Getters for one stored price record: store id, low, average, high and foil average prices, buy
 * link, creation time and row id.
 */
package com.valnedor.labs.mtg.orm.data;

/**
 * Holds the price of a card
 *
 */
public interface CardPrice {

	public abstract String getStoreID();

	public abstract float getLowPrice();

	public abstract float getAvgPrice();

	public abstract float getHiPrice();

	public abstract int getId();

	public abstract String getBuyLink();

	public abstract long getCreationTime();

	public abstract float getFoilAvgPrice();
}
