/*
 * Base screen for a list of card links from one library store. Subclasses supply the store
 * (getPresenter), the list view, the adapter and the cards, and this class handles loading,
 * sorting, selection menus, search filtering, and moving or exporting cards. Each onResume runs
 * onDataChanged, refreshCards and updateAdapter in that order, so the store is reloaded, cardLinks
 * is refilled in sorted order, and a fresh adapter is bound. The links' selected flags and
 * nrSelectedItems drive the bottom bar: the item menu shows when nothing is selected and the
 * selected-item menu otherwise. Moves first add the selected copies to the target store, then
 * shrink or delete the source links through removeMovedCards.
 */
package com.valnedor.labs.mtgscanner.deck;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OrmLiteBaseActivity;
import com.j256.ormlite.dao.Dao;
import com.valnedor.font.FontManager;
import com.valnedor.labs.mtg.camerasearch.MTGAppCore;
import com.valnedor.labs.mtg.orm.DatabaseHelper;
import com.valnedor.labs.mtg.orm.data.Card;
import com.valnedor.labs.mtg.orm.data.CardImpl;
import com.valnedor.labs.mtg.orm.data.CardLink;
import com.valnedor.labs.mtg.orm.data.Deck;
import com.valnedor.labs.mtg.model.CardEntry;
import com.valnedor.labs.mtg.store.library.DeckSaver;
import com.valnedor.labs.mtg.store.library.LibraryBase;
import com.valnedor.labs.mtg.export.CardLibraryStore;
import com.valnedor.labs.mtgscanner.ExportActivity;
import com.valnedor.labs.mtgscanner.R;
import com.valnedor.labs.mtgscanner.ScanCardActivity;
import com.valnedor.labs.mtgscanner.cardview.CardViewActivity;
import com.valnedor.labs.mtgscanner.deck.adapter.ComparatorFactory;
import com.valnedor.labs.mtgscanner.library.ChoiceDialog;
import com.valnedor.labs.util.AppLog;
import com.valnedor.labs.util.PreferenceStore;
import com.valnedor.labs.util.selection.Selectable;
import com.valnedor.labs.util.widget.adapter.ItemClickListener;
import com.valnedor.labs.util.widget.adapter.ItemSelectListener;
import com.valnedor.labs.util.widget.adapter.SelectionAdapter;
import com.valnedor.progress.DialogBuilder;
import com.valnedor.progress.DialogHelper;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Listens to the search view's query so it can filter the list, and to the adapter's selection so
 * a selection change switches the bottom menu.
 */
public abstract class CardListActivity extends OrmLiteBaseActivity<DatabaseHelper> implements SearchView.OnQueryTextListener, ItemSelectListener {

    /**
     * Layout resource applied in onCreate; a searchViewId of 0 means the layout has no search view
     * and no query listener is attached.
     */
    private final int layoutId;
    private final int searchViewId;

    protected TextView emptyMessage;

    protected View itemMenuLayout;

    protected View selectedItemMenuLayout;

    protected CheckBox selectAllCheckBox;

    /**
     * Choice dialog that subclasses use to offer move targets, built with this activity.
     */
    protected ChoiceDialog libraryMenu = new ChoiceDialog(this);

    protected com.google.gson.Gson gson = new com.google.gson.Gson();

    protected SelectionAdapter adapter;

    /**
     * Prefix of the preference key for the sort order. getPreferenceKeySuffix is appended so each
     * subclass keeps its own order; for example, DeckViewActivity's suffix gives
     * KEY_CURRENT_CARD_OPTION_KEYDECK.
     */
    private String cardOptionKey = "KEY_CURRENT_CARD_OPTION_KEY";

    /**
     * Current sorted links on screen. refreshCards clears and refills this same instance and this
     * class never reassigns it, so exportSelected, onSelectAll and updateAdapter all work on the
     * same list.
     */
    protected List<CardLink> cardLinks = new ArrayList<>();

    /**
     * Bundle the launching intent passes under KEY_BUNDLE_TO_SEND_BACK. getBundleExtra gives null
     * when the extra is absent, so subclasses that read values from it need the caller to supply
     * it.
     */
    protected Bundle bundleToSendBack;

    /**
     * Index handed to ComparatorFactory. openConfigMenu only stores 0 to 3, and the value is
     * loaded from preferences in onCreate before the first refresh.
     */
    private int sortOrder = 0;

    protected ListView listView;

    /**
     * Opens the card detail screen for a tapped row. The cast assumes the adapter's items are
     * CardLinks, and the link travels as the KEY_CARD_LINK extra.
     */
    protected ItemClickListener cardClickListener = new ItemClickListener() {
        @Override
        public void onClick(View view, Selectable selectable) {
            final CardLink cardLink = (CardLink) selectable;
            final Intent intent = new Intent(CardListActivity.this, CardViewActivity.class);
            intent.putExtra("KEY_CARD_LINK", cardLink);
            startActivity(intent);
        }
    };

    public CardListActivity(int layoutId, int searchViewId) {
        this.layoutId = layoutId;
        this.searchViewId = searchViewId;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerWithCore();
        // setContentView must come before the findViewById calls below, otherwise they find no
        // views.
        setContentView(layoutId);

        itemMenuLayout = findViewById(R.id.item_menu_layout);
        selectedItemMenuLayout = findViewById(R.id.selected_item_menu_layout);
        selectAllCheckBox = findViewById(R.id.cards_menu_select_all);
        bundleToSendBack = getIntent().getBundleExtra("KEY_BUNDLE_TO_SEND_BACK");

        listView = findViewById(getCardListViewId());

        emptyMessage = findViewById(getEmptyMessageId());

        // Loaded here so that the first reloadCards in onResume already sorts by the saved order.
        loadSortOrder();

        if (searchViewId != 0) {
            final SearchView searchView = findViewById(searchViewId);
            searchView.setOnQueryTextListener(this);
        }
    }

    private void loadSortOrder() {
        // Falls back to order 0 when nothing has been saved under this suffix.
        sortOrder = PreferenceStore.getInt(this, cardOptionKey + getPreferenceKeySuffix(), 0);
    }

    private void registerWithCore() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result code of 10 adds cards. The list itself is reloaded in onResume, which
        // Android calls after onActivityResult when the activity comes back to the foreground.
        if (resultCode == 10) {
            try {
                addCardsFromIntent(data);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            reloadCards();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Order matters here. onDataChanged reloads the subclass's source first, refreshCards then
     * sorts that data into cardLinks, and updateAdapter binds a new adapter over the refreshed
     * list.
     */
    protected void reloadCards() throws SQLException {
        onDataChanged();
        refreshCards();
        updateAdapter(cardLinks);
    }

    protected void updateAdapter(List<CardLink> cards) {
        // A new adapter is created on each call and bound through the subclass, which knows the
        // concrete list view type.
        adapter = createAdapter(cards);
        setListAdapter(listView, adapter);

        // Type-to-filter is only turned on when the adapter can filter; the search callbacks make
        // the same check.
        if (adapter instanceof Filterable) {
            listView.setTextFilterEnabled(true);
        }
        // The bar is reset to the unselected menu after rebinding.
        showItemMenu();
    }

    private void showItemMenu() {
        itemMenuLayout.setVisibility(View.VISIBLE);
        selectedItemMenuLayout.setVisibility(View.GONE);
    }

    private void showSelectedItemMenu() {
        itemMenuLayout.setVisibility(View.GONE);
        selectedItemMenuLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSelect(SelectionAdapter selectionAdapter, Selectable selectable) {
        updateMenuVisibility(selectionAdapter);
    }

    /**
     * Show or hide item menu or selected item menu based on the number of selected items
     * @param selectionAdapter the adapter that provides the items
     */
    protected void updateMenuVisibility(SelectionAdapter selectionAdapter) {
        if (selectionAdapter.getSelectedCount() > 0) {
            showSelectedItemMenu();
        } else {
            showItemMenu();
        }
    }

    /**
     * Get the array of Card objects from the intent and add them to the list in the database
     * @param data the intent holding the scanned cards
     */
    protected void addCardsFromIntent(Intent data) throws SQLException {
        // Expected to hold an array. Elements that are not Card are skipped, and a missing extra
        // adds nothing.
        final Serializable array = data.getSerializableExtra("KEY_CARD_LIST");

        if (array != null) {
            final Object[] objArray = (Object[]) array;
            try {
                final List<Card> cards = new ArrayList<>(objArray.length);
                for (Object obj : objArray) {
                    if (obj instanceof Card) {
                        cards.add((Card) obj);
                    }
                }
                // Cards are added through the subclass's store; cardLinks is not touched here, so
                // the next reload picks them up. Failures are only printed.
                getPresenter().addCards(cards);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Click handler for the bottom bar buttons, dispatching on the view id. The share buttons of
     * both menus open the export screen, and both send buttons call itemMenuSendAll, which
     * subclasses implement.
     */
    public void onListMenu(View view) {
        final int id = view.getId();
        if (id == R.id.item_menu_add) {
            showMultiplyDialog();
        }
        if (id == R.id.selected_item_menu_delete) {
            selectedItemMenuDelete(view);
        }
        if (id == R.id.selected_item_menu_share) {
            exportSelected();
        }
        if (id == R.id.item_menu_share) {
            exportSelected();
        }
        if (id == R.id.item_menu_send) {
            itemMenuSendAll(view);
        }
        if (id == R.id.selected_item_menu_send) {
            itemMenuSendAll(view);
        }
        if (id == R.id.item_menu_config) {
            openConfigMenu(view);
        }
    }

    /**
     * Open the export screen with the selected cards, or with all cards if none is selected
     */
    protected void exportSelected() {
        List<CardEntry> cardList = new ArrayList<>(cardLinks.size());
        List<CardLink> selectedItems = new ArrayList<>(cardLinks.size());

        for (CardLink item : cardLinks) {
            if (item.isSelected()) {
                selectedItems.add(item);
            }
        }

        // With nothing selected the whole list is exported; selectedItems then refers to cardLinks
        // itself but is only read.
        if (selectedItems.size() == 0) {
            //nothing selected, export all
            selectedItems = cardLinks;
        }
        // n numbers the entries 0, 1, 2 and so on in list order. Each entry gets the link's total
        // copy count, not its selected count, and 0f as the float argument.
        int n = 0;
        for (CardLink item : selectedItems) {
            cardList.add(new CardEntry(n, (CardImpl)item.getCard(), 0f, item.getNrItems(), item.isFoil(), item.getLanguage()));
            n++;
        }
        final Intent intent = new Intent(this, ExportActivity.class);
        // The list reaches the export screen through MTGAppCore's shared store under
        // KEY_CARD_WITH_PRICE_LIST rather than as an intent extra, so it is stored before
        // startActivity.
        MTGAppCore.getInstance().put("KEY_CARD_WITH_PRICE_LIST", cardList);
        startActivity(intent);
    }

    /**
     * Select-all check box handler. Checking marks every link selected with all its copies
     * (nrSelectedItems equals nrItems), so a following move or delete takes every copy; unchecking
     * clears both. The adapter must already be bound, which happens in onResume.
     */
    public void onSelectAll(View view) {
        if (view instanceof CheckBox) {
            final boolean isChecked = ((CheckBox) view).isChecked();
            for (CardLink cardLink : cardLinks) {
                cardLink.setSelected(isChecked);
                if (isChecked) {
                    cardLink.setNrSelectedItems(cardLink.getNrItems());
                } else {
                    cardLink.setNrSelectedItems(0);
                }
            }
            if (isChecked) {
                showSelectedItemMenu();
            } else {
                showItemMenu();
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * getCards is sorted in place by sortCards and then copied into cardLinks. An empty result
     * shows the empty message instead.
     */
    protected void refreshCards() {
        //get cards from library and refresh view
        final List<CardLink> cards = sortCards(getCards());

        cardLinks.clear();
        if (cards != null && cards.size() > 0) {
            hideEmptyMessage();
            cardLinks.addAll(cards);
        } else {
            showEmptyMessage();
        }
        // On a resume this runs before updateAdapter, so subclasses may see a null or previous
        // adapter here.
        onCardsLoaded(cardLinks);
        // Select-all is unticked on every refresh so it does not stay checked over a newly loaded
        // list.
        uncheckSelectAll();
    }

    /**
     * Sorts the given list in place with the comparator for sortOrder and returns that same list.
     */
    protected List<CardLink> sortCards(List<CardLink> cards) {
        Collections.sort(cards, ComparatorFactory.getComparator(sortOrder));
        return cards;
    }

    protected void showEmptyMessage() {
        // The font is applied each time the message is shown.
        FontManager.applyFont(emptyMessage);
        emptyMessage.setVisibility(View.VISIBLE);
    }

    protected void hideEmptyMessage() {
        emptyMessage.setVisibility(View.GONE);
    }

    protected void uncheckSelectAll() {
        if (selectAllCheckBox != null) {
            selectAllCheckBox.setChecked(false);
        }
    }

    /**
     * Start scanning for new cards to add
     */
    protected void startScanActivity() {
        final Intent intent = new Intent(this, ScanCardActivity.class);
        startActivity(intent);
    }

    /**
     * Empty text removes the filter; other text filters the list only when the current adapter is
     * Filterable. Returning true marks the query as handled.
     */
    @Override
    public boolean onQueryTextSubmit(String s) {
        if (TextUtils.isEmpty(s)) {
            listView.clearTextFilter();
        } else {
            if (listView.getAdapter() instanceof Filterable) {
                listView.setFilterText(s.toString());
            }
        }
        return true;
    }

    /**
     * Same handling as onQueryTextSubmit, applied on each text change so the list filters as the
     * user types.
     */
    @Override
    public boolean onQueryTextChange(String s) {
        if (TextUtils.isEmpty(s)) {
            listView.clearTextFilter();
        } else {
            if (listView.getAdapter() instanceof Filterable) {
                listView.setFilterText(s.toString());
            }
        }
        return true;
    }

    /**
     * Expands links into one Card entry per selected copy. A link with 3 of its 4 copies selected
     * adds its card three times, and a link with 0 selected adds nothing.
     */
    protected List<Card> toCardList(List<? extends CardLink> items) {
        List<Card> cards = new ArrayList<>(items.size());
        for (CardLink item : items) {
            for (int n = 0; n < item.getNrSelectedItems(); n++) {
                cards.add(item.getCard());
            }
        }
        return cards;
    }

    /**
     * Copies the selected copies into another store, then shrinks or removes them here. If
     * addCards throws, the exception propagates before removeMovedCards runs, so the source list
     * is left unchanged.
     */
    protected void transferSelected(LibraryBase store) throws SQLException {

        List<CardLink> selectedItems = adapter.getSelectedItems();

        final List<Card> cards = toCardList(selectedItems);
        store.addCards(cards);

        removeMovedCards(selectedItems);
        refreshCards();
    }

    /**
     * Same add-then-remove sequence as transferSelected, targeting a deck through DeckSaver.
     */
    protected void transferSelectedToDeck(DeckSaver store, boolean addToSideboard) throws SQLException {
        List<CardLink> selectedItems = adapter.getSelectedItems();

        final List<Card> cards = toCardList(selectedItems);
        // addToSideboard comes from the deck chooser's sideboard check box.
        store.addCardsToDeck(cards, addToSideboard);

        removeMovedCards(selectedItems);
        refreshCards();
    }

    /**
     * libraryType names the target store, for example "inventory" or "wishlist" from
     * DeckViewActivity. A database failure is logged rather than propagated.
     */
    protected void moveSelectedToList(final String libraryType) {
        try {
            LibraryBase libraryStore = new CardLibraryStore(getHelper(), libraryType);
            transferSelected(libraryStore);
            refreshCards();
        } catch (SQLException e) {
            AppLog.logException("Error moving cards to inventory", e);
        }
    }

    /**
     * The listener comes from createDeckMoveListener so subclasses can refuse a target, and the
     * current deck count feeds CreateDeckDialog's limit gate.
     */
    protected void showDeckChooser() {
        final SelectDeckDialog.OnDeckSelectedListener onDeckSelectedListener = createDeckMoveListener();

        final SelectDeckDialog dialog = new SelectDeckDialog(this, getHelper());

        CreateDeckDialog.DeckLimitGate deckLimitGate = CreateDeckDialog.createDeckLimitGate(this, getDeckCount());

        dialog.showSelectDeckDialog(onDeckSelectedListener, deckLimitGate);
    }

    /**
     * Returns 0 when counting fails, after logging the failure.
     */
    protected long getDeckCount() {
        final Dao<Deck, Integer> deckDao = getHelper().getSimpleDao(Deck.class);
        long deckCount = 0;
        try {
            deckCount = deckDao.countOf();
        } catch (SQLException e) {
            AppLog.logException("Error in CardListActivity.getNrOfDecks", e);
            e.printStackTrace();
        }
        return deckCount;
    }

    /**
     * Builds a DeckSaver for the chosen deck and moves the selection into it; an SQLException from
     * either step is logged.
     */
    protected void transferSelectedToDeckId(int deckId, boolean addToSideboard) {
        DeckSaver deckSaver;
        try {
            deckSaver = new DeckSaver(getHelper(), deckId);
            transferSelectedToDeck(deckSaver, addToSideboard);
        } catch (SQLException e) {
            AppLog.logException("Error moving cards to inventory", e);
        }
    }

    protected abstract LibraryBase getPresenter();

    /**
     * A deck id of -1 is skipped and nothing moves.
     */
    protected SelectDeckDialog.OnDeckSelectedListener createDeckMoveListener() {
        return new SelectDeckDialog.OnDeckSelectedListener() {
            @Override
            public void onDeckSelected(int deckId, boolean addToSideboard) {
                if (deckId != -1) {
                    transferSelectedToDeckId(deckId, addToSideboard);
                }
            }
        };
    }

    /**
     * For each selected link, read from the adapter: when every copy is selected the link is
     * queued for deletion, otherwise its count drops by the selected number and is saved at once
     * (4 copies with 1 selected leaves 3). Deletions go to the store in a single removeCardLinks
     * call, and the list is then refreshed.
     */
    protected void removeMovedCards(List<? extends CardLink> selectedItems) throws SQLException {
        final List<CardLink> selectedCards = adapter.getSelectedItems();
        List<CardLink> toRemove = new ArrayList<>(selectedCards.size());
        LibraryBase store = getPresenter();

        for (CardLink item : selectedCards) {
            final int nrItems = item.getNrItems();
            final int nrSelectedItems = item.getNrSelectedItems();
            if (nrSelectedItems == nrItems) {
                toRemove.add(item);
            } else {
                item.setNrItems(nrItems - nrSelectedItems);
                store.updateCardLink(item);
            }
        }

        if (toRemove.size() > 0) {
            getPresenter().removeCardLinks(toRemove);
        }
        refreshCards();
    }

    /**
     * Expands the tapped search view so its query field opens.
     */
    public void onSearch(View view) {
        SearchView searchView = (SearchView) view;
        searchView.setIconified(false);
    }

    /**
     * Asks for a number and adds it to the copy count of each selected link; for example, 2 copies
     * and a pick of 3 give 5.
     */
    public void showMultiplyDialog() {
        final DialogHelper.NumberPickerListener listener = new DialogHelper.NumberPickerListener() {
            @Override
            public void onNumberPicked(int val) {
                List<Selectable> selectedItems = adapter.getSelectedItems();
                LibraryBase store = getPresenter();

                for (Selectable item : selectedItems) {
                    if (item instanceof CardLink) {
                        final CardLink cardLink = (CardLink) item;
                        final int nrItems = cardLink.getNrItems() + val;
                        cardLink.setNrItems(nrItems);
                        try {
                            // A failed update is printed and the loop continues with the next
                            // link.
                            store.updateCardLink(cardLink);
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                }
                try {
                    // The store is reloaded before refreshCards so the refreshed list is read from
                    // the updated store.
                    store.reload();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                refreshCards();

                // The selection menus are recomputed from the adapter after the refresh.
                updateMenuVisibility(adapter);
            }
        };

        DialogHelper.showNumberPicker(this, R.string.multiply_cards_title, 1, 10, 1, listener).show();
    }

    /**
     * The subclass casts both arguments to its concrete list view and adapter types.
     */
    protected abstract void setListAdapter(View view, Object adapter);

    protected abstract SelectionAdapter createAdapter(List<CardLink> cards);

    protected abstract String getPreferenceKeySuffix();

    public abstract void onCardsLoaded(List<CardLink> cards);

    public abstract void itemMenuAdd(View view);

    public abstract void itemMenuSearch(View view);

    public abstract void itemMenuSendAll(View view);

    protected abstract int getCardListViewId();

    protected abstract int getEmptyMessageId();

    public abstract void selectedItemMenuDelete(View view);

    public abstract void selectedItemSend(View view);

    protected abstract List<CardLink> getCards();

    /**
     * Called first in reloadCards to reload the subclass's data source; an exception here aborts
     * the reload and is printed by onResume.
     */
    protected abstract void onDataChanged() throws SQLException;

    /**
     * Saved under the same key that loadSortOrder reads, so the next onCreate picks it up.
     */
    protected void setSortOrder(int i) {
        sortOrder = i;
        PreferenceStore.putInt(this, cardOptionKey + getPreferenceKeySuffix(), i);
    }

    protected int getSortOrder() {
        return sortOrder;
    }

    public void openConfigMenu(View view) {
        final DialogBuilder builder = new DialogBuilder(this);
        // Single-choice list with the current order pre-checked. Positions 1 to 3 keep their value
        // and any other position becomes 0, so position 4 would fall back to the default order.
        builder.setSingleChoiceItems(getResources().getStringArray(R.array.card_order_options), getSortOrder(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int position) {
                final int order;
                switch (position) {
                    case 1:
                        order = 1;
                        break;
                    case 2:
                        order = 2;
                        break;
                    case 3:
                        order = 3;
                        break;
                    default:
                        order = 0;
                }

                // The new order is saved before refreshCards re-sorts the list with it.
                setSortOrder(order);
                refreshCards();
                dialog.dismiss();
            }
        });
        builder.setTitle(getString(R.string.order_cards_by_title));
        final Dialog alert = builder.create();
        alert.show();
    }
}
