/*
 * Maps integer sort types to CardLink comparators that are created once in a static block and
 * shared by all callers.
 */
package com.valnedor.labs.mtgscanner.deck.adapter;

import com.valnedor.labs.mtg.orm.data.CardLink;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * Returns a comparator for sorting Card Links.
 * </p>
 * 
 */
public class ComparatorFactory {

	private static final Map<Integer, Comparator<CardLink>> comparators;

	static {
		comparators = new HashMap<Integer, Comparator<CardLink>>();
		comparators.put(0, new NameComparator());
		comparators.put(1, new SetCodeComparator());
		comparators.put(2, new ColorComparator());
		comparators.put(3, new ConvertedCostComparator());
	}

	/**
	 * Only keys 0 to 3 are registered, so any other type gets null from the map.
	 */
	public static Comparator<CardLink> getComparator(int type) {
		return comparators.get(type);
	}
}
