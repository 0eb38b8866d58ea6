/*
 * Keeps one named card library in the database, using ORMLite DAOs for the library row and for its
 * card links. The constructor sets up the DAOs, then finds the library by name or creates it. That
 * library is the shared state every later call works on. Adding a card or card result finds the
 * matching link and raises its count, or else creates a link. getCards, deleteLinks, updateLink,
 * saveLibrary and reload then read, change or refresh that same library and its links.
 */
package com.valnedor.labs.mtg.export;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.ForeignCollection;
import com.valnedor.labs.mtg.model.CardEntry;
import com.valnedor.labs.mtg.model.CardResult;
import com.valnedor.labs.mtg.store.library.LibraryBase;
import com.valnedor.labs.mtg.orm.DatabaseHelper;
import com.valnedor.labs.mtg.orm.data.Card;
import com.valnedor.labs.mtg.orm.data.CardImpl;
import com.valnedor.labs.mtg.orm.data.CardLibrary;
import com.valnedor.labs.mtg.orm.data.CardLibraryLink;
import com.valnedor.labs.mtg.orm.data.CardLink;
import com.valnedor.labs.util.AppLog;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CardLibraryStore extends LibraryBase {

    protected Dao<CardLibrary, Integer> libraryDao;
    protected Dao<CardLibraryLink, Integer> linkDao;

    protected CardLibrary library;

    /**
     * The order matters: findOrCreateLibrary queries through libraryDao, so initDaos must run
     * first. An SQLException from either step is passed on to the caller.
     */
    public CardLibraryStore(DatabaseHelper helper, String libName) throws SQLException {
        super(helper);
        initDaos(helper);
        this.library = findOrCreateLibrary(libName);
    }

    @Override
    public void saveLibrary() throws SQLException {
        libraryDao.update(library);
    }

    protected void initDaos(DatabaseHelper helper) throws SQLException {
        this.libraryDao = helper.getDao(CardLibrary.class);
        this.linkDao = helper.getDao(CardLibraryLink.class);
    }

    /**
     * When several rows have the given name, only the first is used. When none match, a new
     * library row is created.
     */
    private CardLibrary findOrCreateLibrary(String libName) throws SQLException {
        CardLibrary result = null;
        List<CardLibrary> libs = libraryDao.queryForEq("name", libName);
        if (libs != null && libs.size() > 0) {
            result = libs.get(0);
        } else {
            result = createLibrary(libName);
        }
        return result;
    }

    /**
     * Inserts a library with only its name set and returns that same object.
     */
    protected CardLibrary createLibrary(String libName) throws SQLException {
        CardLibrary lib = new CardLibrary();
        lib.name = libName;
        this.libraryDao.create(lib);
        libraryDao.update(lib);
        // A new library's links are read through the collection, as for a library that is found.
        libraryDao.assignEmptyForeignCollection(lib, "cards");
        return lib;
    }

    /**
     * Counts one more copy of the card in this library. The example link holds the card and the
     * library, and queryForMatching looks for a stored link like it. A found link's count goes up
     * by one, e.g. 4 to 5; otherwise a link with count 1 is created. The -1 start value is always
     * replaced by the row count the DAO call returns.
     */
    @Override
    protected int addCard(Card card) throws SQLException {

        CardLibraryLink link = new CardLibraryLink();
        link.setCard((CardImpl) card);
        link.setCardLibrary(library);
        List<CardLibraryLink> links = linkDao.queryForMatching(link);
        int result = -1;
        if (links != null && links.size() > 0) {
            link = links.get(0);
            link.setNrItems(link.getNrItems() + 1);
            result = linkDao.update(link);
        } else {
            link.setNrItems(1);
            result = linkDao.create(link);
        }
        return result;
    }

    @Override
    protected int addCardResult(CardResult entry, Card card) throws SQLException {

        CardLibraryLink scard = new CardLibraryLink();
        scard.setCard((CardImpl) card);
        scard.setCardLibrary(library);
        // A link of the same card and foil flag is looked up. A found link's count grows by the
        // entry's score, e.g. 2 plus a score of 3 gives 5. A new link starts at the score.
        scard.setFoil(entry.isExact());
        // The language is only kept when a new link is created. The query below does not filter on
        // it, so a found link keeps its own language.
        scard.setLanguage(entry instanceof CardEntry ? ((CardEntry) entry).getLanguage() : null);
        List<CardLibraryLink> cards = linkDao.queryBuilder().where().eq("card_id", card).and()
                .eq("library_id", library).and().eq("foil", entry.isExact()).query();
        int result = -1;
        if (cards != null && cards.size() > 0) {
            scard = cards.get(0);
            scard.setNrItems(scard.getNrItems() + entry.getScore());
            result = linkDao.update(scard);
        } else {
            scard.setNrItems(entry.getScore());
            result = linkDao.create(scard);
        }
        return result;
    }

    /**
     * Returns a new list copied from the library's cards collection, so callers can change the
     * list without changing the collection. A library with no collection gives an empty list.
     */
    public List<CardLink> getCards() {
        ForeignCollection<CardLibraryLink> linkLibs = library.cards;

        if (linkLibs != null) {
            return new ArrayList(linkLibs);
        }

        return new ArrayList<CardLink>();
    }


    @Override
    public void deleteLinks(List<? extends CardLink> toDelete) throws SQLException {
        // Lists longer than batchSize are deleted part by part, with one call per part. Shorter
        // lists are deleted in a single call.
        if (toDelete.size() > batchSize) {
            List<? extends List<? extends CardLink>> parts = org.apache.commons.collections4.ListUtils.partition(toDelete, batchSize);

            for (List<? extends CardLink> part : parts) {
                linkDao.delete((Collection) part);
            }
            return;
        }

        linkDao.delete((Collection) toDelete);
    }

    @Override
    public void updateLink(CardLink cl) throws SQLException {
        if (cl instanceof CardLibraryLink) {
            linkDao.update((CardLibraryLink) cl);
        }
    }

    /**
     * Reads the library and its links again; a failure is only logged.
     */
    @Override
    public void reload() {
        try {
            libraryDao.refresh(library);
        } catch (SQLException e) {
            AppLog.logException("Error reloading library", e);
        }
    }

}
