/*
 * Shared string keys naming the inventory, wishlist and decks collections of the library.
 */
package com.valnedor.labs.mtg.orm.data;

/**
 * Library constants
 */
public interface LibraryConstants {

    public static final String INVENTORY = "inventory";
    public static final String WISHLIST = "wishlist";
    public static final String DECKS = "decks";
}
