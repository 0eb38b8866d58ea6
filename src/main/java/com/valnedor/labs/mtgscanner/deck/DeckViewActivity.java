/*
 * Deck screen built on CardListActivity. It shows one deck's cards in an expandable list grouped
 * by DeckGroupFactory, loaded through a DeckSaver for the id stored under DECK_ID in the bundle
 * the launching intent sends. The presenter is created after the base onCreate has read that
 * bundle, and every resume reloads the presenter, refreshes the title and rebuilds the grouped
 * adapter. The move menu sends the selection to the inventory, the wishlist or another deck, or
 * switches it between mainboard and sideboard. The shuffle and chart buttons open other screens
 * with the same deck id.
 */
package com.valnedor.labs.mtgscanner.deck;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;

import com.valnedor.labs.mtg.camerasearch.MTGAppCore;
import com.valnedor.labs.mtg.sets.SetLookup;
import com.valnedor.labs.mtg.orm.data.CardLink;
import com.valnedor.labs.mtg.orm.data.Deck;
import com.valnedor.labs.mtg.orm.data.DeckCardLink;
import com.valnedor.labs.mtg.store.library.DeckSaver;
import com.valnedor.labs.mtg.store.library.LibraryBase;
import com.valnedor.labs.mtgscanner.R;
import com.valnedor.labs.mtgscanner.deck.adapter.DeckGroupAdapter;
import com.valnedor.labs.mtgscanner.deck.adapter.DeckGroupFactory;
import com.valnedor.labs.mtgscanner.library.ChoiceDialog;
import com.valnedor.labs.util.AppLog;
import com.valnedor.labs.util.widget.adapter.ExpandableGroup;
import com.valnedor.labs.util.widget.adapter.SelectionAdapter;
import com.valnedor.progress.DialogBuilder;
import com.valnedor.progress.DialogHelper;

import java.sql.SQLException;
import java.util.List;

public class DeckViewActivity extends CardListActivity {

    /**
     * Loaded in onCreate; it stays null if loading fails, and the title is then not set.
     */
    private Deck deck;

    /**
     * Store for this deck's links; getPresenter hands it to the base class for its add, update and
     * delete calls.
     */
    private DeckSaver presenter;

    public DeckViewActivity() {
        // Passes the deck layout and its search view id, so search filtering is active on this
        // screen.
        super(R.layout.deck_view1, R.id.deck_view_search_view);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // getDeckId reads bundleToSendBack, which the base onCreate above fills, so this must
            // come after it.
            final int deckId = getDeckId();
            presenter = new DeckSaver(getHelper(), deckId);
            deck = presenter.getDeck();
        } catch (SQLException e) {
            AppLog.logException("Error init daos.", e);
        }
        updateTitle();
    }

    private void updateTitle() {
        if (deck != null) {
            // The title is the deck name followed by the card total in parentheses; a deck named
            // Elves with 60 cards shows Elves(60).
            String title = new StringBuilder(deck.name)
                    .append('(').append(deck.getTotalNrOfCards()).append(')')
                    .toString();
            getActionBar().setTitle(title);
        }
    }

    private int getDeckId() {
        // A missing DECK_ID key yields 0 from Bundle.getInt.
        return bundleToSendBack.getInt("DECK_ID");
    }

    @Override
    public void itemMenuAdd(View view) {
    }

    @Override
    public void selectedItemMenuDelete(View view) {
        // After confirmation, fully selected links are deleted from the deck and partly selected
        // ones lose the selected copies, through the base removeMovedCards.
        DialogHelper.showConfirmDialog(this, R.string.delete_confirmation_msg, R.string.yes, R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                try {
                    List<CardLink> selectedItems = adapter.getSelectedItems();
                    removeMovedCards(selectedItems);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected int getCardListViewId() {
        return R.id.deck_view_card_list;
    }

    @Override
    protected int getEmptyMessageId() {
        return R.id.deck_no_cards_message;
    }

    @Override
    public void selectedItemSend(View view) {
    }

    @Override
    protected LibraryBase getPresenter() {
        return presenter;
    }

    @Override
    protected void onDataChanged() throws SQLException {
        // Runs first in every reloadCards, so the card total in the title is refreshed from the
        // reloaded deck.
        presenter.reload();
        updateTitle();
    }

    @Override
    protected List<CardLink> getCards() {
        return presenter.getCardLinks();
    }

    @Override
    public void itemMenuSendAll(View view) {
        final Resources resources = getResources();
        // The order of these labels must match the indices handled by moveListener: 0 inventory, 1
        // wishlist, 2 another deck, 3 mainboard, 4 sideboard.
        final String[] items = new String[]{resources.getString(R.string.library_inventory),
                resources.getString(R.string.library_wishlist),
                resources.getString(R.string.library_decks),
                resources.getString(R.string.library_mainboard),
                resources.getString(R.string.library_sideboard)
        };

        libraryMenu.showChoice(items, moveListener, R.string.library_move_cards);
    }

    /**
     * Indices 0 and 1 move the selection into the named library stores, and 2 opens the deck
     * chooser. Indices 3 and 4 only change the in-deck type of the selection within this deck;
     * other indices do nothing.
     */
    ChoiceDialog.OnChoiceListener moveListener = new ChoiceDialog.OnChoiceListener() {
        @Override
        public void onChoice(int i) {
            switch (i) {
                case 0:
                    moveSelectedToList("inventory");
                    break;
                case 1:
                    moveSelectedToList("wishlist");
                    break;
                case 2:
                    showDeckChooser();
                    break;
                case 3:
                    setNewInDeckType(DeckCardLink.TYPE_MAINBOARD);
                    break;
                case 4:
                    setNewInDeckType(DeckCardLink.TYPE_SIDEBOARD);
                    break;
            }
        }
    };

    @Override
    protected SelectDeckDialog.OnDeckSelectedListener createDeckMoveListener() {
        return new SelectDeckDialog.OnDeckSelectedListener() {
            @Override
            public void onDeckSelected(int deckId, boolean addToSideboard) {
                // Moving is only allowed into a different deck; a -1 id and this deck's own id
                // both show the same-deck error.
                if (deckId != -1 && (presenter.getDeck().getId() != deckId)) {
                    transferSelectedToDeckId(deckId, addToSideboard);
                } else {
                    DialogHelper.showMessage(DeckViewActivity.this, R.string.error, R.string.library_move_same_deck_error);
                }
            }
        };
    }

    @Override
    protected SelectionAdapter createAdapter(List<CardLink> cards) {
        // Groups are rebuilt from the card list on each call, and the set lookup comes from the
        // app core's card index. Registering this activity as select listener makes selection
        // changes switch the bottom menus.
        final List<ExpandableGroup<CardLink>> groups = DeckGroupFactory.buildGroups(this, cards);
        final SetLookup setLookup = MTGAppCore.getInstance().getLibsCore().getCardIndex().getSetLookup();
        final DeckGroupAdapter adapter = new DeckGroupAdapter(this, groups, setLookup);
        adapter.setSelectListener(this);
        adapter.setClickListener(cardClickListener);
        return adapter;
    }

    /**
     * Requires the list view to be an ExpandableListView and the adapter a
     * BaseExpandableListAdapter.
     */
    @Override
    protected void setListAdapter(View view, Object adapter) {
        ((ExpandableListView) view).setAdapter((BaseExpandableListAdapter) adapter);
    }

    /**
     * For each of the selected cards set their new inDeck property
     *
     * @param newInDeck the new deck type
     */
    protected void setNewInDeckType(final int newInDeck) {
        // Links that are not DeckCardLink are skipped. A failed update is logged and the loop
        // continues, and the list is refreshed once at the end.
        List<CardLink> selectedItems = adapter.getSelectedItems();
        for (CardLink item : selectedItems) {
            if (item instanceof DeckCardLink) {
                final DeckCardLink deckCardLink = (DeckCardLink) item;
                try {
                    presenter.setInDeckType(deckCardLink, newInDeck);
                } catch (SQLException e) {
                    AppLog.logException("Error changing newInDeckType ", e);
                }
            }
        }
        refreshCards();
    }

    /**
     * On the first load the adapter is still null, because refreshCards runs before updateAdapter,
     * so only the title updates. Later refreshes, such as after a move, regroup the existing
     * adapter in place.
     */
    @Override
    public void onCardsLoaded(List<CardLink> cards) {
        //recreate deck groups
        if (adapter instanceof DeckGroupAdapter) {
            final List<ExpandableGroup<CardLink>> groups = DeckGroupFactory.buildGroups(this, cards);
            final DeckGroupAdapter deckGroupAdapter = (DeckGroupAdapter) adapter;
            deckGroupAdapter.setGroups(groups);
        }
        updateTitle();
    }

    @Override
    public void itemMenuSearch(View view) {
        startScanActivity();
    }

    @Override
    public void onListMenu(View v) {
        final int id = v.getId();
        if (id == R.id.item_menu_shuffle) {
            showShuffledDeck();
        } else if (id == R.id.item_menu_charts) {
            showChartMenu();
        } else {
            super.onListMenu(v);
        }
    }

    /**
     * Builds a dialog with three chart buttons; each one dismisses the dialog before starting its
     * chart screen with this deck's id.
     */
    private void showChartMenu() {
        final DialogBuilder builder = new DialogBuilder(this);

        final View itemMenu = getLayoutInflater().inflate(R.layout.deck_chart_menu, null);
        final Button cardTypeButton = itemMenu.findViewById(R.id.deck_chart_menu_card_type_button);
        final Button manaCostButton = itemMenu.findViewById(R.id.deck_chart_menu_mana_cost_button);
        final Button manaCurveButton = itemMenu.findViewById(R.id.deck_chart_menu_mana_curve_button);

        builder.setCustomView(itemMenu);

        final Dialog dialog = builder.create();

        cardTypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent intent = createIntent(DeckCardTypePieChart.class);
                startActivity(intent);
            }
        });

        manaCostButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = createIntent(DeckManaCostsPieCharts.class);
                startActivity(intent);
            }
        });

        manaCurveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = createIntent(DeckManaCurveChartActivity.class);
                startActivity(intent);
            }
        });

        dialog.show();
    }

    private void showShuffledDeck() {
        final Intent i = createIntent(ShuffledDeckViewActivity.class);
        startActivity(i);
    }

    /**
     * Wraps the deck id in a bundle under the same KEY_BUNDLE_TO_SEND_BACK and DECK_ID keys that
     * getDeckId reads, so the opened screens can load this deck. deck must already be loaded.
     */
    private Intent createIntent(Class cls) {
        final Intent intent = new Intent(this, cls);
        final Bundle bundle = new Bundle();
        bundle.putInt("DECK_ID", deck.id);
        intent.putExtra("KEY_BUNDLE_TO_SEND_BACK", bundle);
        return intent;
    }

    @Override
    protected void updateAdapter(List<CardLink> cards) {
        // Groups are expanded after each rebind so all cards are visible without tapping the
        // headers.
        super.updateAdapter(cards);
        expandAllGroups((ExpandableListView) listView, (DeckGroupAdapter) adapter);
    }

    private void expandAllGroups(ExpandableListView elv, DeckGroupAdapter adapter) {
        final int nrGroups = adapter.getGroupCount();
        // Loops from 1 to n and expands i - 1, so indices 0 to n - 1 open; with 3 groups, 0, 1 and
        // 2 are expanded.
        for (int i = 1; i <= nrGroups; i++) {
            elv.expandGroup(i - 1);
        }
    }

    @Override
    protected String getPreferenceKeySuffix() {
        // Appended to the base sort key, so the deck screen keeps its own sort order.
        return "DECK";
    }
}
