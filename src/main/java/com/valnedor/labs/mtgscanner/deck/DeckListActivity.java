/*
 * Lists the stored decks and lets the user add new ones or delete a selection. Decks are reread
 * from the Deck DAO on each resume and after every create or delete, and a fresh adapter is
 * attached each time. Selection changes reported through onSelect swap between the plain menu and
 * the selection menu. Adding goes through a gate built from the current deck count, which can
 * redirect to an unlimited-decks request, and onActivityResult forwards results to the billing
 * engine first.
 */
package com.valnedor.labs.mtgscanner.deck;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.valnedor.labs.billing.BillingHelper;
import com.valnedor.labs.mtg.camerasearch.MTGAppCore;
import com.valnedor.labs.mtg.orm.DatabaseHelper;
import com.valnedor.labs.mtg.orm.data.Deck;
import com.valnedor.labs.mtg.orm.data.DeckCardLink;
import com.valnedor.labs.mtgscanner.R;
import com.valnedor.labs.mtgscanner.deck.adapter.DeckListAdapter;
import com.valnedor.labs.util.AppLog;
import com.valnedor.labs.util.selection.Selectable;
import com.valnedor.labs.util.widget.adapter.ItemSelectListener;
import com.valnedor.labs.util.widget.adapter.SelectionAdapter;
import com.valnedor.progress.DialogBuilder;

import java.sql.SQLException;
import java.util.List;

public class DeckListActivity extends com.j256.ormlite.android.apptools.OrmLiteBaseActivity<DatabaseHelper> implements ItemSelectListener {

  private MTGAppCore appCore = MTGAppCore.getInstance();
  private DeckListAdapter adapter;
  private com.j256.ormlite.dao.Dao<Deck, Integer> deckDao;

  private View itemMenuLayout;
  private View selectedItemMenuLayout;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The DAO is fetched here because the reload in onResume and countDecks both depend on it, and
    // onResume runs after onCreate.
    deckDao = getHelper().getSimpleDao(Deck.class);
    setContentView(R.layout.deck_list);

    itemMenuLayout = findViewById(R.id.deck_item_menu_layout);
    selectedItemMenuLayout = findViewById(R.id.deck_selected_item_menu_layout);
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

  @Override public void onResume() {
    super.onResume();
    reloadDecks();
  }

  private void reloadDecks() {
    try {
      List<Deck> decks = deckDao.queryForAll();
      // A new adapter drops any previous selection, which is why the plain menu is shown again
      // below.
      adapter = new DeckListAdapter(this, decks);
      ListView deckList = findViewById(R.id.deck_list);
      adapter.setSelectListener(this);
      deckList.setAdapter(adapter);
      showItemMenu();
    } catch (SQLException e) {
      e.printStackTrace();
    }
  }

  public void addDeck(View view) {
    // The gate decides from the current count whether another deck may be made; when the limit is
    // reached, the unlimited request is shown instead of the create dialog.
    CreateDeckDialog.DeckLimitGate gate = CreateDeckDialog.createDeckLimitGate(this, countDecks());
    if (gate.isLimitReached()) {
      gate.requestUnlimited();
    } else {
      SelectDeckDialog.OnDeckSelectedListener onDeckSelectedListener = new SelectDeckDialog.OnDeckSelectedListener() {

        @Override public void onDeckSelected(int deckId, boolean addToSideboard) {
          // The new deck's id and the sideboard flag are not needed; the list is reloaded.
          reloadDecks();
        }
      };
      new CreateDeckDialog(this, getHelper()).showCreateDeckDialog(onDeckSelectedListener, gate);
    }
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        /*
         * Pass on the activity result to the helper for handling
		 */
    AppLog.logDebug("onActivityResult");
    // Results go to the billing engine first; if there is no engine or it is disposed, the result
    // is dropped and super is not called.
    BillingHelper bH = appCore.getLibsCore().getEngine();
    if (bH != null && !bH.isDisposed()) {
      if (!bH.handleActivityResult(requestCode, resultCode, data)) {
        // not handled, so handle it ourselves
        AppLog.logDebug("not handled, so handle it ourselves");
        super.onActivityResult(requestCode, resultCode, data);
      }
    }
  }

  protected long countDecks() {
    long nrOfDecks = 0;
    try {
      // When the count fails it is logged and reported as 0 decks, and the gate in addDeck then
      // sees that 0.
      nrOfDecks = deckDao.countOf();
    } catch (SQLException e) {
      AppLog.logException("Error in CardListActivity.getNrOfDecks", e);
      e.printStackTrace();
    }
    return nrOfDecks;
  }

  @Override public void onSelect(SelectionAdapter selectionAdapter, Selectable item) {
    // The menus follow the adapter's total selection, not the tapped item, so any selection at all
    // shows the selection menu.
    if (selectionAdapter.getSelectedCount() > 0) {
      showSelectedItemMenu();
    } else {
      showItemMenu();
    }
  }

  /**
   * Both menus share this click handler, which dispatches on the clicked view's id; ids other than
   * add and delete do nothing.
   */
  public void onListMenu(View view) {
    int itemId = view.getId();

    if (itemId == R.id.item_menu_add) {
      addDeck(view);
    }

    if (itemId == R.id.selected_item_menu_delete) {
      confirmDelete();
    }
  }

  private void confirmDelete() {
    // Declared final so the yes handler deletes exactly the decks that were selected when the
    // dialog opened.
    final List<Deck> selectedItems = adapter.getSelectedItems();
    int nrOfSelectedDecks = selectedItems.size();
    if (nrOfSelectedDecks > 0) {
      DialogBuilder builder = new DialogBuilder(this);
      builder.setTitle(R.string.deck_view_delete_dialog_title);
      String message;
      // For a single deck, the message fills {deck_name} with that deck's name; for several, it
      // fills {nr_decks} with the count, for example 3.
      if (nrOfSelectedDecks == 1) {
        message = getString(R.string.deck_view_delete_single_dialog_message).replace("{deck_name}",
            selectedItems.get(0).name);
      } else {
        message = getString(R.string.deck_view_delete_multiple_dialog_message).replace("{nr_decks}",
            nrOfSelectedDecks + "");
      }
      builder.setMessage(message);
      builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
        @Override public void onClick(DialogInterface dialog, int which) {
          deleteDecks(selectedItems);
          reloadDecks();
        }
      });
      // No listener is set for no, so the dialog just closes and the selection stays.
      builder.setNegativeButton(R.string.no, null);
      builder.create().show();
    }
  }

  // removes the card links of the decks before the decks themselves
  private void deleteDecks(List<Deck> decksToDelete) {
    try {
      com.j256.ormlite.dao.Dao<DeckCardLink, Integer> linkDao = getHelper()
          .getSimpleDao(DeckCardLink.class);
      for (Deck deck : decksToDelete) {
        // An exception stops the loop, so later decks are not deleted; because it is only printed,
        // the yes handler's reload still runs.
        linkDao.delete(deck.cards);
      }
      deckDao.delete(decksToDelete);
    } catch (SQLException e) {
      e.printStackTrace();
    }
  }

}
