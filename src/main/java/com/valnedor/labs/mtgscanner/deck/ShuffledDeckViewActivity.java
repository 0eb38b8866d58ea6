/*
 * Deck image carousel that shows the cards in random order; the shuffle button reorders the
 * parent's card list in place with Collections.shuffle and rebinds the carousel adapter.
 */
package com.valnedor.labs.mtgscanner.deck;

import android.view.View;

import com.valnedor.labs.mtg.orm.data.CardLink;

import java.util.Collections;
import java.util.List;

public class ShuffledDeckViewActivity extends DeckImageCardsActivity {

    @Override
    protected List<CardLink> getCards() {
        if (cardLinks == null) {
            shuffleCards();
        }
        return cardLinks;
    }

    public void shuffle(View view) {
        shuffleCards();
        bindCardAdapter();
    }

    private void shuffleCards() {
        Collections.shuffle(super.getCards());
    }
}
