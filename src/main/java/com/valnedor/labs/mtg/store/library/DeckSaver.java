package com.valnedor.labs.mtg.store.library;

import com.j256.ormlite.dao.Dao;
import com.valnedor.labs.mtg.model.CardEntry;
import com.valnedor.labs.mtg.model.CardResult;
import com.valnedor.labs.mtg.orm.DatabaseHelper;
import com.valnedor.labs.mtg.orm.data.Card;
import com.valnedor.labs.mtg.orm.data.CardImpl;
import com.valnedor.labs.mtg.orm.data.CardLink;
import com.valnedor.labs.mtg.orm.data.Deck;
import com.valnedor.labs.mtg.orm.data.DeckCardLink;

import org.apache.commons.collections4.ListUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Store of one deck: its links carry cardTypeInDeck 1 (main) or 2 (side), and Deck.colors the
 * deck's mana colours in braced notation, e.g. "{W}{U}".
 */
public class DeckSaver extends LibraryBase {

    protected Dao<Deck, Integer> deckDao;
    protected Dao<DeckCardLink, Integer> linkDao;

    protected final int deckId;
    protected Deck deck;

    /**
     * Deck type given to the links that addCard and addCardResult write.
     */
    private int inDeckType = DeckCardLink.TYPE_MAINBOARD;

    public DeckSaver(DatabaseHelper helper, int deckId) throws SQLException {
        super(helper);
        this.deckDao = helper.getDao(Deck.class);
        this.linkDao = helper.getDao(DeckCardLink.class);
        this.deckId = deckId;
        loadDeck();
    }

    /**
     * Reads the deck again; null when no deck has this id.
     */
    public Deck loadDeck() throws SQLException {
        deck = deckDao.queryForId(deckId);
        return deck;
    }

    public Deck getDeck() {
        return deck;
    }

    public List<CardLink> getCardLinks() {
        if (deck == null || deck.cards == null) {
            return new ArrayList<CardLink>();
        }
        return new ArrayList<CardLink>(deck.cards);
    }

    @Override
    public void reload() throws SQLException {
        loadDeck();
    }

    public void setInDeckType(DeckCardLink link, int type) throws SQLException {
        link.setCardTypeInDeck(type);
        linkDao.update(link);
    }

    public void addCardsToDeck(List<Card> cards, boolean addToSideboard) throws SQLException {
        inDeckType = addToSideboard ? DeckCardLink.TYPE_SIDEBOARD : DeckCardLink.TYPE_MAINBOARD;
        addCards(cards);
        saveLibrary();
    }

    public void writeCards(List<CardEntry> cards, boolean addToSideboard) throws SQLException {
        inDeckType = addToSideboard ? DeckCardLink.TYPE_SIDEBOARD : DeckCardLink.TYPE_MAINBOARD;
        addCards(cards);
    }

    /**
     * Stores the deck with its colours worked out from the costs of its cards.
     */
    @Override
    public void saveLibrary() throws SQLException {
        if (deck == null) {
            return;
        }
        StringBuilder costs = new StringBuilder();
        for (CardLink link : getCardLinks()) {
            costs.append(link.getCard().getCost());
        }
        StringBuilder colors = new StringBuilder();
        for (char symbol : "WUBRG".toCharArray()) {
            if (costs.indexOf(String.valueOf(symbol)) >= 0) {
                colors.append('{').append(symbol).append('}');
            }
        }
        deck.colors = colors.toString();
        deckDao.update(deck);
    }

    @Override
    protected int addCard(Card card) throws SQLException {
        return addLink(card, 1, false, null);
    }

    @Override
    protected int addCardResult(CardResult entry, Card card) throws SQLException {
        String language = entry instanceof CardEntry ? ((CardEntry) entry).getLanguage() : null;
        return addLink(card, entry.getScore(), entry.isExact(), language);
    }

    /**
     * Raises the count of the deck's link with the same card, deck type and foil flag, or
     * creates one.
     */
    private int addLink(Card card, int count, boolean foil, String language) throws SQLException {
        Map<String, Object> match = new HashMap<String, Object>();
        match.put("deck_id", deck);
        match.put("card_id", card);
        match.put("cardTypeInDeck", inDeckType);
        match.put("foil", foil);
        List<DeckCardLink> links = linkDao.queryForFieldValuesArgs(match);
        if (links.size() > 0) {
            DeckCardLink link = links.get(0);
            link.setNrItems(link.getNrItems() + count);
            return linkDao.update(link);
        }
        DeckCardLink link = new DeckCardLink();
        link.setDeck(deck);
        link.setCard((CardImpl) card);
        link.setCardTypeInDeck(inDeckType);
        link.setNrItems(count);
        link.setFoil(foil);
        link.setLanguage(language);
        return linkDao.create(link);
    }

    /**
     * Deletes the given links, batchSize at a time, and stores the deck's new colours.
     */
    @Override
    public void deleteLinks(List<? extends CardLink> toDelete) throws SQLException {
        for (List<? extends CardLink> part : ListUtils.partition(toDelete, batchSize)) {
            linkDao.delete((List) part);
        }
        saveLibrary();
    }

    @Override
    public void updateLink(CardLink cl) throws SQLException {
        if (cl instanceof DeckCardLink) {
            linkDao.update((DeckCardLink) cl);
        }
    }
}
