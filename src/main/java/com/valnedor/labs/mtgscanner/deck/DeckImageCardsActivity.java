/*
 * Shows every card copy of the intent's deck in a carousel, loading the list once from the
 * database and carrying it through recreation in the saved instance state. getCards fills
 * cardLinks lazily, while onCreate and onRestoreInstanceState refill it from saved state first so
 * the database load is skipped.
 */
package com.valnedor.labs.mtgscanner.deck;

import android.os.Bundle;

import com.valnedor.labs.mtg.orm.data.CardLink;
import com.valnedor.labs.mtg.orm.data.Deck;
import com.valnedor.labs.mtgscanner.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DeckImageCardsActivity extends ImageCardsViewActivity {

    protected ArrayList<CardLink> cardLinks = null;
    protected Bundle sendBackBundle;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Runs before super.onCreate so a saved list is already in place if the base class asks
        // for cards during creation.
        restoreCardLinks(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected List<CardLink> getCards() {

        // Null only until the first load or restore; once set, the deck is not read again.
        if (cardLinks == null) {
            sendBackBundle = getIntent().getBundleExtra("KEY_BUNDLE_TO_SEND_BACK");
            Deck deck = getDeck();
            // one entry per card copy
            cardLinks = new ArrayList<CardLink>(expandLinks(deck.cards));
        }

        return cardLinks;
    }

    @Override
    protected int getCarouselId() {

        return R.id.image_cards_coverflow;
    }

    @Override
    protected float getWidthRatio() {

        return 0.721f;
    }

    @Override
    protected float getHeightRatio() {

        return 0.6f;
    }

    @Override
    protected int getLayoutId() {

        return R.layout.image_cards_view_layout;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        saveCardLinks(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        restoreCardLinks(savedInstanceState);
    }

    /**
     * Leaves the current list alone when the state holds no ArrayList under the key.
     */
    private void restoreCardLinks(Bundle savedInstanceState) {
        // set card list
        if (savedInstanceState != null) {
            Serializable ser = savedInstanceState.getSerializable("KEY_CARD_LIST");
            if (ser != null && ser instanceof ArrayList) {
                cardLinks = (ArrayList<CardLink>) ser;
            }
        }
    }

    private void saveCardLinks(Bundle outState) {
        outState.putSerializable("KEY_CARD_LIST", cardLinks);
    }
}
