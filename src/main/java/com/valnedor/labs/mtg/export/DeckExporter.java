/*
 * Copies card entries into a stored deck and counts the stored decks. Database errors are logged
 * and turned into a false or zero result.
 */
package com.valnedor.labs.mtg.export;

import android.content.Context;

import com.valnedor.labs.mtg.model.CardEntry;
import com.valnedor.labs.mtg.store.library.DeckSaver;
import com.valnedor.labs.mtg.orm.DatabaseHelper;
import com.valnedor.labs.mtg.orm.data.Deck;
import com.valnedor.labs.util.AppLog;

import java.sql.SQLException;
import java.util.List;

public class DeckExporter {

    private DeckSaver deckWriter;
    private DatabaseHelper dbHelper;

    public DeckExporter(Context context, DatabaseHelper helper) {
        this.dbHelper = helper;
    }

    /**
     * A new DeckSaver bound to deckId is made for each call. The cards go to the sideboard when
     * addToSideboard is true, and then the deck is saved. An SQLException from any of these steps
     * makes the method return false.
     */
    public boolean exportToDeck(List<CardEntry> cards, int deckId, boolean addToSideboard) {
        boolean result = true;
        try {
            deckWriter = new DeckSaver(dbHelper, deckId);
            deckWriter.writeCards(cards, addToSideboard);
            deckWriter.saveLibrary();
        } catch (SQLException e) {
            AppLog.logException("export to deck exception", e);
            result = false;
        }

        return result;
    }

    /**
     * Counts the rows of the Deck table; 0 is returned both when there are no decks and when the
     * query fails.
     */
    public long getDeckCount() {
        long result = 0;
        try {
            result = dbHelper.getDao(Deck.class).countOf();
        } catch (SQLException e) {
            AppLog.logException("Error in DeckExporter.getNrOfDecks ", e);
            e.printStackTrace();
        }
        return result;
    }

}
