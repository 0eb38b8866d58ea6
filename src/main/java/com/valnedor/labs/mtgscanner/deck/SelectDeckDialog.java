/*
 * Lists saved decks in a single-choice dialog with a sideboard checkbox and reports the chosen
 * deck id, or offers to create a deck through CreateDeckDialog. selectedDeckId is shared by the
 * list's click handler and the select button. It is reset to the first deck on each show to match
 * the initially checked row 0.
 */
package com.valnedor.labs.mtgscanner.deck;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.valnedor.labs.mtg.orm.DatabaseHelper;
import com.valnedor.labs.mtg.orm.data.Deck;
import com.valnedor.labs.mtgscanner.R;
import com.valnedor.labs.util.AppLog;
import com.valnedor.progress.DialogBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SelectDeckDialog {

    public interface OnDeckSelectedListener {

        public void onDeckSelected(int deckId, boolean addToSideboard);
    }

    private Context context;
    private DatabaseHelper dbHelper;
    /**
     * Stays -1 only when there are no decks, and in that case no select button exists.
     */
    private int selectedDeckId = -1;
    /**
     * Fetched once in the constructor and reused by every loadDecks call.
     */
    private com.j256.ormlite.dao.Dao<Deck, Integer> deckDao;

    public SelectDeckDialog(Context appContext, DatabaseHelper dbHelper) {

        this.context = appContext;
        this.dbHelper = dbHelper;
        deckDao = dbHelper.getSimpleDao(Deck.class);
    }

    public void showSelectDeckDialog(final OnDeckSelectedListener onDeckSelectedListener, final CreateDeckDialog.DeckLimitGate deckLimitGate) {

        // load decks
        final List<Deck> decks = loadDecks();

        // pre-select the first deck
        selectedDeckId = -1;
        if (decks != null && decks.size() > 0) {

            selectedDeckId = decks.get(0).getId();
        }

        DialogBuilder b = new DialogBuilder(context);
        b.setTitle(R.string.select_deck_dialog_title);

        // With no decks the dialog holds only a message and the create button.
        if (decks.size() > 0) {

            // create deck selection dialog.
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.select_deck_layout, null);
            final CheckBox sideboardCheck = view.findViewById(R.id.select_deck_add_to_sideboard_check);

            b.setCustomView(view);

            // The names array shares indexes with decks, so the clicked position maps straight to
            // a deck id.
            b.setSingleChoiceItems(getDeckNames(decks), 0, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    selectedDeckId = decks.get(which).getId();
                }
            });

            b.setPositiveButton(R.string.select_deck_dialog_select, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // Sends the last clicked deck, or the first if none was clicked, with the
                    // checkbox state as the sideboard flag.
                    onDeckSelectedListener.onDeckSelected(selectedDeckId, sideboardCheck.isChecked());
                }
            });
        } else {

            b.setMessage(R.string.select_deck_no_decks);
        }

        // add create new option button
        b.setNegativeButton(R.string.select_deck_dialog_create_new, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The gate is checked before the name dialog opens, and CreateDeckDialog checks it
                // again when saving.
                if (deckLimitGate.isLimitReached()) {
                    deckLimitGate.requestUnlimited();
                } else {

                    // create deck create dialog
                    CreateDeckDialog c = new CreateDeckDialog(context, dbHelper);
                    c.showCreateDeckDialog(onDeckSelectedListener, deckLimitGate);
                }
            }
        });

        b.create().show();
    }

    /**
     * Returns an empty list, not null, when the query fails, so the size check above is always
     * possible.
     */
    private List<Deck> loadDecks() {

        List<Deck> list = new ArrayList<Deck>();

        try {

            list.addAll(deckDao.queryForAll());

        } catch (SQLException e) {
            AppLog.logException("error getting decks.", e);
        }

        return list;
    }

    private String[] getDeckNames(List<Deck> list) {
        String[] rez = new String[list.size()];

        int i = 0;
        for (Deck d : list) {

            rez[i++] = d.name;
        }

        return rez;
    }
}
