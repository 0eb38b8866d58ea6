package com.valnedor.labs.mtg.export;

import com.c.a.b.f;
import com.c.a.b.i;
import com.valnedor.labs.mtg.model.CardResult;
import com.valnedor.labs.mtg.model.storage.LibraryBase;
import com.valnedor.labs.mtg.orm.DatabaseHelper;
import com.valnedor.labs.mtg.orm.data.Card;
import com.valnedor.labs.mtg.orm.data.CardImpl;
import com.valnedor.labs.mtg.orm.data.CardLibrary;
import com.valnedor.labs.mtg.orm.data.CardLibraryLink;
import com.valnedor.labs.mtg.orm.data.CardLink;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Stores cards as links between one named CardLibrary and its cards, with each link holding an
 * item count.
 */
public class CardLibraryStore extends LibraryBase {

    protected f<CardLibrary, Integer> libraryDao;
    protected f<CardLibraryLink, Integer> linkDao;

    protected CardLibrary library;

    public CardLibraryStore(DatabaseHelper helper, String libName) throws SQLException {
        super(helper);
        initDaos(helper);
        // The library is resolved once here, and every link this store writes points to it.
        this.library = findOrCreateLibrary(libName);
    }

    @Override
    public void saveLibrary() {
        libraryDao.e(library);
    }

    protected void initDaos(DatabaseHelper helper) throws SQLException {
        this.libraryDao = helper.getDao(CardLibrary.class);
        this.linkDao = helper.getDao(CardLibraryLink.class);
    }

    private CardLibrary findOrCreateLibrary(String libName) throws SQLException {
        CardLibrary result = null;
        List<CardLibrary> libs = libraryDao.a("name", libName);
        // When several libraries share the name, the first one returned is used.
        if (libs != null && libs.size() > 0) {
            result = libs.get(0);
        } else {
            result = createLibrary(libName);
        }
        return result;
    }

    protected CardLibrary createLibrary(String libName) {
        CardLibrary lib = new CardLibrary();
        lib.name = libName;
        this.libraryDao.c(lib);
        libraryDao.e(lib);
        return lib;
    }

    @Override
    protected int addCard(Card card) {

        // A link that is found has its count raised by one; otherwise the new link starts at 1.
        CardLibraryLink link = new CardLibraryLink();
        link.setCard((CardImpl) card);
        link.setCardLibrary(library);
        List<CardLibraryLink> links = linkDao.b(link);
        int result = -1;
        if (links != null && links.size() > 0) {
            link = links.get(0);
            link.setNrItems(link.getNrItems() + 1);
            result = linkDao.e(link);
        } else {
            link.setNrItems(1);
            result = linkDao.c(link);
        }
        return result;
    }

    @Override
    protected int addCardResult(CardResult entry, Card card) {

        CardLibraryLink scard = new CardLibraryLink();
        scard.setCard((CardImpl) card);
        scard.setCardLibrary(library);
        // The foil flag is set on the link before the lookup. A found link's count grows by the
        // entry's score, e.g. 2 plus a score of 3 gives 5. A new link starts at the score.
        scard.setFoil(entry.isExact());
        List<CardLibraryLink> cards = linkDao.b(scard);
        int result = -1;
        if (cards != null && cards.size() > 0) {
            scard = cards.get(0);
            scard.setNrItems(scard.getNrItems() + entry.getScore());
            result = linkDao.e(scard);
        } else {
            scard.setNrItems(entry.getScore());
            result = linkDao.c(scard);
        }
        return result;
    }

    public List<CardLink> getCards() {
        // Returns a new list and never null. An unset collection gives an empty list.
        i<CardLibraryLink> linkLibs = library.cards;

        if (linkLibs != null) {
            return new ArrayList(linkLibs);
        }

        return new ArrayList<CardLink>();
    }


    @Override
    public void writeLinks(List<? extends CardLink> toWrite) {
        // Lists longer than batchSize are written part by part, with one call per part. Shorter
        // lists are written in a single call.
        if (toWrite.size() > batchSize) {
            List<? extends List<? extends CardLink>> parts = org.apache.a.a.a.a(toWrite, batchSize);

            for (List<? extends CardLink> part : parts) {
                linkDao.a((Collection) part);
            }
            return;
        }

        linkDao.a((Collection) toWrite);
    }

    @Override
    public void updateLink(CardLink cl) {
        // Links of any other type are ignored.
        if (cl instanceof CardLibraryLink) {
            linkDao.e((CardLibraryLink) cl);
        }
    }

}
