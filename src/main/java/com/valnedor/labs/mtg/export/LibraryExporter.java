/*
 * Saves card entries into a named library and sums the card counts held in it, with each subclass
 * giving the library name.
 */
package com.valnedor.labs.mtg.export;

import android.content.Context;

import com.valnedor.labs.mtg.model.CardEntry;
import com.valnedor.labs.mtg.orm.DatabaseHelper;
import com.valnedor.labs.mtg.orm.data.CardLink;
import com.valnedor.labs.util.AppLog;

import java.sql.SQLException;
import java.util.List;

public abstract class LibraryExporter {

    private CardLibraryStore library;

    /**
     * getLibraryName is called here, inside the superclass constructor, so subclasses must return
     * the name without using their own fields. A failure is only logged.
     */
    public LibraryExporter(Context context, DatabaseHelper helper) {
        try {
            library = new CardLibraryStore(helper, getLibraryName());
        } catch (SQLException e) {
            AppLog.logException("Error init lib helper", e);
        }
    }

    public boolean saveCards(List<CardEntry> cards) {
        try {
            library.addCards(cards);
            library.saveLibrary();
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Adds up the count on every link, e.g. links holding 2 and 3 copies give 5.
     */
    public int getCardCount() {
        int result = 0;
        for (CardLink cl : library.getCards()) {
            result += cl.getNrItems();
        }
        return result;
    }

    protected abstract String getLibraryName();

}
