/*
 * Orders card links by the natural ordering of their cards' colors; both arguments must be
 * CardLink, and a null on either side counts as equal.
 */
package com.valnedor.labs.mtgscanner.deck.adapter;

import com.valnedor.labs.mtg.orm.data.CardLink;

import java.util.Comparator;

public class ColorComparator implements Comparator {

    @Override
    public int compare(Object lhs, Object rhs) {

        return compareColor((CardLink)lhs, (CardLink)rhs);
    }

    public int compareColor(CardLink cl1, CardLink cl2) {

        if (cl1 != null && cl2 != null) {

            return cl1.getCard().getColor().compareTo(cl2.getCard().getColor());
        }

        return 0;
    }

}
