package com.valnedor.labs.price;

import android.os.AsyncTask;
import android.util.Log;

import com.valnedor.labs.mtg.orm.DatabaseHelper;
import com.valnedor.labs.mtg.orm.data.CardPrice;
import com.valnedor.labs.mtg.orm.data.CardPriceImpl;

import java.sql.SQLException;

/**
 * Implementation of a {@link CardPriceProvider} that reads {@link CardPrice prices} from and writes
 * them to a {@link DatabaseHelper}.
 *
 */
public class DatabaseCardPriceProvider implements CardPriceSaver, CardPriceProvider {

    private DatabaseHelper databaseHelper;
    /**
     * Typed to CardPriceImpl keyed by Integer, so only CardPriceImpl instances can go through it.
     */
    private com.j256.ormlite.dao.Dao<CardPriceImpl, Integer> dao;

    public DatabaseCardPriceProvider(DatabaseHelper helper) {
        this.databaseHelper = helper;
        this.dao = helper.getSimpleDao(CardPriceImpl.class);
    }

    /*
     * attempts to fetch a CardPrice by card id from the database and passes it to the callback.
     * If no CardPrice is found or the query fails, null is passed.
     */
    @Override
    public void requestPrice(int id, String name, String setName, PriceCallback callback) {
        // Runs synchronously on the caller's thread. Both "not found" and a query failure reach
        // the callback as onSuccess(null); onFailure is never called.
        CardPrice found = null;
        try {
            found = this.dao.queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        callback.onSuccess(found);
    }

    @Override
    public void save(final CardPrice price) {
        // The write runs in an AsyncTask, so save returns before the row is stored. A read issued
        // right after may not see it yet.
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object... params) {
                try {
                    // The price must be a CardPriceImpl, or this cast throws on the background
                    // thread.
                    DatabaseCardPriceProvider.this.dao.createOrUpdate((CardPriceImpl) price);
                    Log.d(DatabaseCardPriceProvider.class.getName(),
                            "CardPrice saved. Card id: " + price.getId());
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                return null;
            };
        }.execute();
    }

    /**
     * Errors are printed, not thrown, so callers cannot tell whether the table was cleared.
     */
    public void clearTable() {
        try {
            com.j256.ormlite.table.TableUtils.clearTable(this.databaseHelper.getConnectionSource(), CardPriceImpl.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
