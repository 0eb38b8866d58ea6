/*
 * Orders card links by converted cost, highest first, comparing the cost strings by length and
 * then by text; a null link counts as equal.
 */
package com.valnedor.labs.mtgscanner.deck.adapter;

import com.valnedor.labs.mtg.orm.data.CardLink;

import java.util.Comparator;

public class ConvertedCostComparator implements Comparator {

    @Override
    public int compare(Object lhs, Object rhs) {

        return compareConvertedCost((CardLink)lhs, (CardLink)rhs);
    }

    public int compareConvertedCost(CardLink cl1, CardLink cl2) {

        if (cl1 != null && cl2 != null) {

            // reversed order: higher converted cost comes first; of two numbers the longer is higher
            String cost1 = cl1.getCard().getConvertedCost(), cost2 = cl2.getCard().getConvertedCost();
            // "10" vs "9": lengths 2 and 1 give -1, so 10 comes first. "3" vs "5": same length,
            // and the negated compareTo is positive, so 5 comes first.
            return cost1.length() != cost2.length() ? cost2.length() - cost1.length() : -cost1.compareTo(cost2);
        }

        return 0;
    }

}
