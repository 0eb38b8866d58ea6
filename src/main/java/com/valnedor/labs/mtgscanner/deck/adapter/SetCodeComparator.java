/*
 * Orders card links by their cards' set codes in natural order; both arguments must be CardLink,
 * and a null on either side counts as equal.
 */
package com.valnedor.labs.mtgscanner.deck.adapter;

import com.valnedor.labs.mtg.orm.data.CardLink;

import java.util.Comparator;

public class SetCodeComparator implements Comparator {

    @Override
    public int compare(Object lhs, Object rhs) {

        return compareSetCode((CardLink)lhs, (CardLink)rhs);
    }

    public int compareSetCode(CardLink cl1, CardLink cl2) {

        if (cl1 != null && cl2 != null) {

            return cl1.getCard().getSetCode().compareTo(cl2.getCard().getSetCode());
        }

        return 0;
    }

}
