/*
 * Orders card links by card name, each read in its own link's language, in natural order; a null
 * on either side counts as equal.
 */
package com.valnedor.labs.mtgscanner.deck.adapter;

import com.valnedor.labs.mtg.orm.data.CardLink;

import java.util.Comparator;

public class NameComparator implements Comparator {

    @Override
    public int compare(Object lhs, Object rhs) {

        return compareName((CardLink)lhs, (CardLink)rhs);
    }

    public int compareName(CardLink cl1, CardLink cl2) {

        if (cl1 != null && cl2 != null) {

            return cl1.getCard().getName(cl1.getLanguage()).compareTo(cl2.getCard().getName(cl2.getLanguage()));
        }

        return 0;
    }
}
