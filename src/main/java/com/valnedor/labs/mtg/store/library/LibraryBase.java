package com.valnedor.labs.mtg.store.library;

import com.valnedor.labs.mtg.model.CardResult;
import com.valnedor.labs.mtg.orm.DatabaseHelper;
import com.valnedor.labs.mtg.orm.data.Card;
import com.valnedor.labs.mtg.orm.data.CardLink;

import java.sql.SQLException;
import java.util.List;

/**
 * Base of the stores behind a card list (inventory, wishlist, deck): subclasses keep the links.
 */
public abstract class LibraryBase {

    /**
     * Largest number of links deleted in one statement; SQLite takes at most 999 parameters.
     */
    protected int batchSize = 500;

    /**
     * Subclasses take their DAOs from the helper.
     */
    public LibraryBase(DatabaseHelper helper) {
    }

    public abstract void saveLibrary() throws SQLException;

    protected abstract int addCard(Card card) throws SQLException;

    protected abstract int addCardResult(CardResult entry, Card card) throws SQLException;

    /**
     * Deletes the given links.
     */
    public abstract void deleteLinks(List<? extends CardLink> toDelete) throws SQLException;

    public abstract void updateLink(CardLink cl) throws SQLException;

    public abstract void reload() throws SQLException;

    /**
     * Adds Card items one copy each and CardResult items (CardEntry) with their count.
     */
    public void addCards(List<?> items) throws SQLException {
        for (Object item : items) {
            if (item instanceof CardResult) {
                addCardResult((CardResult) item, ((CardResult) item).getCard());
            } else if (item instanceof Card) {
                addCard((Card) item);
            }
        }
    }

    public void updateCardLink(CardLink link) throws SQLException {
        updateLink(link);
    }

    public void removeCardLinks(List<CardLink> links) throws SQLException {
        deleteLinks(links);
    }
}
