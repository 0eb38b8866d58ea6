package com.valnedor.labs.mtg.store.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.valnedor.labs.AppTestSupport;
import com.valnedor.labs.mtg.export.CardLibraryStore;
import com.valnedor.labs.mtg.model.CardEntry;
import com.valnedor.labs.mtg.orm.DatabaseHelper;
import com.valnedor.labs.mtg.orm.ORMCardImporter;
import com.valnedor.labs.mtg.orm.data.Card;
import com.valnedor.labs.mtg.orm.data.CardImpl;
import com.valnedor.labs.mtg.orm.data.CardLink;
import com.valnedor.labs.mtg.orm.data.Deck;
import com.valnedor.labs.mtg.orm.data.DeckCardLink;
import com.valnedor.labs.mtg.orm.data.LibraryConstants;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The inventory and deck stores count the copies added to them; cards match by name and set. */
@RunWith(RobolectricTestRunner.class)
public class LibraryStoreTest {

    private DatabaseHelper helper;
    private CardImpl bolt;
    private CardImpl forest;

    @Before
    public void importCards() throws Exception {
        AppTestSupport.newProcess();
        Context context = RuntimeEnvironment.getApplication();
        helper = new DatabaseHelper(context);
        assertTrue(new ORMCardImporter(helper).importCards(context.getAssets().open("cards.db"), null));
        Dao<CardImpl, Integer> dao = helper.getDao(CardImpl.class);
        bolt = dao.queryForId(191089);
        forest = dao.queryForId(191392);
    }

    @After
    public void closeDatabase() {
        helper.close();
    }

    @Test
    public void inventoryCountsCardsAddedTwice() throws Exception {
        CardLibraryStore inventory = new CardLibraryStore(helper, LibraryConstants.INVENTORY);
        inventory.addCards(Arrays.asList(bolt, forest));
        inventory.addCards(Arrays.asList(bolt, new CardEntry(0, bolt, 0f, 3, false, "en")));
        inventory.reload();
        List<CardLink> links = inventory.getCards();
        assertEquals(5, copies(links, bolt, 0));
        assertEquals(1, copies(links, forest, 0));
        links.removeIf(link -> link.getCard().getMultiverseID() == bolt.getMultiverseID());
        inventory.removeCardLinks(links);
        inventory.reload();
        assertEquals(1, inventory.getCards().size());
    }

    @Test
    public void deckKeepsMainAndSide() throws Exception {
        Deck deck = new Deck();
        deck.name = "Red";
        helper.getDao(Deck.class).create(deck);
        DeckSaver saver = new DeckSaver(helper, deck.id);
        saver.addCardsToDeck(Arrays.<Card>asList(bolt, bolt, forest), false);
        saver.addCardsToDeck(Arrays.<Card>asList(bolt), true);
        saver.reload();
        List<CardLink> links = saver.getCardLinks();
        assertEquals(2, copies(links, bolt, DeckCardLink.TYPE_MAINBOARD));
        assertEquals(1, copies(links, forest, DeckCardLink.TYPE_MAINBOARD));
        assertEquals(1, copies(links, bolt, DeckCardLink.TYPE_SIDEBOARD));
        assertEquals("{R}", saver.getDeck().colors);
    }

    @Test
    public void cardsMatchByNameAndSet() {
        CardImpl reprint = new CardImpl(bolt);
        reprint.setMultiverseID(1);
        assertEquals(1, new HashSet<CardImpl>(Arrays.asList(bolt, reprint)).size());
        reprint.setSetCode(null);
        assertFalse(reprint.equals(bolt));
    }

    /** Copies of the card among the links; of deck links only those of the given deck type. */
    private static int copies(List<CardLink> links, Card card, int deckType) {
        int copies = 0;
        for (CardLink link : links) {
            boolean typeMatches = !(link instanceof DeckCardLink) || ((DeckCardLink) link).getCardTypeInDeck() == deckType;
            if (link.getCard().getMultiverseID() == card.getMultiverseID() && typeMatches) {
                copies += link.getNrItems();
            }
        }
        return copies;
    }
}
