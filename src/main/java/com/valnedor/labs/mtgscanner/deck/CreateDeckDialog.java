/*
 * Shows a dialog where the user names a new deck, checks the name against the decks table and
 * inserts it through the ORMLite Deck DAO unless the deck-count gate refuses. An empty or taken
 * name shows a message and keeps the dialog open. Otherwise the dialog closes, the gate is
 * consulted, and only then is the row inserted and the listener given the new id.
 * createDeckLimitGate builds a gate from a deck count fixed when it is made and from the app's
 * billing helper.
 */
package com.valnedor.labs.mtgscanner.deck;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.valnedor.font.FontManager;
import com.valnedor.labs.billing.BillingHelper;
import com.valnedor.labs.mtg.camerasearch.MTGAppCore;
import com.valnedor.labs.mtg.orm.DatabaseHelper;
import com.valnedor.labs.mtg.orm.data.Deck;
import com.valnedor.labs.mtgscanner.R;
import com.valnedor.labs.util.AppLog;
import com.valnedor.progress.DialogHelper;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

public class CreateDeckDialog {

    public interface DeckLimitGate {
        boolean isLimitReached();

        void requestUnlimited();
    }

    /**
     * Product id looked up as a purchase in isLimitReached and handed to the purchase flow in
     * requestUnlimited.
     */
    static final String INAPP_ITEM_UNLIMITED = "unlimited_cards_decks_id";

    Context appContext;
    DatabaseHelper dbHelper;

    public CreateDeckDialog(Context appContext, DatabaseHelper dbHelper) {
        this.appContext = appContext;
        this.dbHelper = dbHelper;
    }

    /**
     * The listener may be null, but the gate is called unconditionally and must be non-null.
     */
    public void showCreateDeckDialog(final SelectDeckDialog.OnDeckSelectedListener onDeckSelectedListener, final DeckLimitGate deckLimitGate) {

        final Dialog dialog = new Dialog(appContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        final LayoutInflater layoutInflater = LayoutInflater.from(appContext);
        View view = layoutInflater.inflate(R.layout.new_deck_layout, null);
        dialog.setContentView(view);

        final EditText nameInput = view.findViewById(R.id.add_deck_name_input);
        nameInput.setTypeface(FontManager.getCurrentTypeface());

        Button b = view.findViewById(R.id.add_deck_create_btn);
        FontManager.applyFont(view, R.id.add_deck_title);
        FontManager.applyFont(view, R.id.add_deck_name_label);
        b.setTypeface(FontManager.getCurrentTypeface());
        b.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View button) {

                // An empty name shows an error message and leaves the dialog open for another try.
                String name = nameInput.getText().toString();

                // validate name
                if (name != null && name.length() > 0) {

                    // Covers the name lookup and the insert. The name lookup needs an exact match
                    // on the name column, and a taken name keeps the dialog open.
                    try {

                        // check if deck by this name exists
                        if (deckNameExists(name)) {

                            // deck name already taken
                            DialogHelper.showMessage(appContext, R.string.error, R.string.create_new_deck_error_exists);

                        } else {

                            // name ok create deck
                            dialog.dismiss();

                            // The dialog is already closed here, so a gate refusal or an insert
                            // failure leaves no dialog behind. When the gate refuses, nothing is
                            // saved and the listener is not called.
                            if (deckLimitGate.isLimitReached()) {
                                deckLimitGate.requestUnlimited();
                            } else {

                                int deckId = saveDeck(name);
                                if (onDeckSelectedListener != null) {
                                    // Reported as a main-deck target. saveDeck yields -1 when the
                                    // insert count was not 1, and that value is passed on
                                    // unchanged.
                                    onDeckSelectedListener.onDeckSelected(deckId, false);
                                }
                            }
                        }
                    } catch (SQLException e) {

                        AppLog.logException("error creating deck", e);
                        DialogHelper.showBugReportDialog(appContext, R.string.error, R.string.create_new_deck_error_occured);
                    }

                } else {

                    DialogHelper.showMessage(appContext, R.string.add_deck_name_error_title, R.string.add_deck_name_error_msg);
                }
            }
        });

        b = view.findViewById(R.id.add_deck_cancel_btn);
        b.setTypeface(FontManager.getCurrentTypeface());
        b.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View button) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    public static DeckLimitGate createDeckLimitGate(final Activity activity, final long userDeckCount) {

        return new DeckLimitGate() {

            @Override
            public boolean isLimitReached() {
                // check if user has maximum number of decks or not
                if (userDeckCount > 4) {
                    // The check starts at five decks. With 4 this returns false without touching
                    // billing. With 5 it returns true unless the helper exists, is not disposed,
                    // has loaded its inventory and holds the unlimited purchase.
                    BillingHelper billingHelper = MTGAppCore.getInstance().getLibsCore().getEngine();
                    if (billingHelper == null || billingHelper.isDisposed() || !billingHelper.isInventoryLoaded() || !billingHelper.hasPurchase(CreateDeckDialog.INAPP_ITEM_UNLIMITED)) {
                        return true;
                    }
                }
                return false;
            }

            @Override
            public void requestUnlimited() {
                BillingHelper billingHelper = MTGAppCore.getInstance().getLibsCore().getEngine();
                // If the inventory has not loaded, this only starts the query and no purchase flow
                // opens. A later call can then open it.
                if (billingHelper.isInventoryLoaded()) {
                    billingHelper.launchPurchaseFlow(activity, CreateDeckDialog.INAPP_ITEM_UNLIMITED, 102);
                } else {
                    billingHelper.queryInventory();
                }
            }
        };
    }

    /**
     * Inserts a deck with only its name set and returns the id the DAO filled in, or -1 when
     * create reports a row count other than 1.
     */
    private int saveDeck(String name) throws SQLException {

        com.j256.ormlite.dao.Dao<Deck, Integer> deckDao = dbHelper.getDao(Deck.class);

        Deck d = new Deck();
        d.name = name;

        int nr = deckDao.create(d);
        if (nr == 1) {
            return d.id;
        }

        return -1;
    }

    /**
     * True when one or more decks have a name column equal to the given string.
     */
    private boolean deckNameExists(String name) throws SQLException {

        com.j256.ormlite.dao.Dao<Deck, Integer> deckDao = dbHelper.getDao(Deck.class);

        HashMap<String, Object> params = new HashMap<String, Object>(1);
        params.put("name", name);

        List<Deck> decks = deckDao.queryForFieldValuesArgs(params);

        return decks.size() > 0;
    }
}
