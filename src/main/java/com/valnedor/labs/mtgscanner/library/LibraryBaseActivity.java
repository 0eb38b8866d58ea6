/*
 * Base screen for a named card library backed by a CardLibraryStore. Each subclass supplies the
 * library name, and onCreate opens the store for that name. The presenter, the card list and
 * reloads all delegate to that one store. Delete asks for confirmation before removing the
 * selected cards. The adapter is a SelectableCardLinkAdapter that reports selections and clicks
 * back to this activity.
 */
package com.valnedor.labs.mtgscanner.library;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.valnedor.labs.mtg.store.library.LibraryBase;
import com.valnedor.labs.mtg.export.CardLibraryStore;
import com.valnedor.labs.mtg.camerasearch.MTGAppCore;
import com.valnedor.labs.mtg.orm.data.CardLink;
import com.valnedor.labs.mtg.sets.SetLookup;
import com.valnedor.labs.mtgscanner.R;
import com.valnedor.labs.mtgscanner.deck.CardListActivity;
import com.valnedor.labs.mtgscanner.deck.adapter.SelectableCardLinkAdapter;
import com.valnedor.labs.util.AppLog;
import com.valnedor.labs.util.widget.adapter.SelectionAdapter;
import com.valnedor.progress.DialogHelper;

import java.sql.SQLException;
import java.util.List;

public abstract class LibraryBaseActivity extends CardListActivity {


	public LibraryBaseActivity() {
		// Passes the library layout and the id of its search view to CardListActivity.
		super(R.layout.library_view, R.id.library_search_view);
		
	}

	
	protected CardLibraryStore libraryHelper;
    
    @Override
    public void onCreate(Bundle savedInstanceState)  {
        super.onCreate(savedInstanceState);
        try {
            // The subclass name is read here, during onCreate. If the store throws SQLException,
            // the error is logged and libraryHelper stays null.
            libraryHelper = new CardLibraryStore(getHelper(), getLibraryName());
        } catch (SQLException e) {
            AppLog.logException("Error init lib helper", e);
        }
    }


    // Name of the card library shown by this activity, e.g. "inventory" or "wishlist"
    protected abstract String getLibraryName ();
    
    @Override
    protected int getCardListViewId() {
    	return R.id.library_view_card_list;
    }

    
    @Override
    protected int getEmptyMessageId() {
    	return R.id.library_no_cards_message;
    }


    // Not used for libraries; subclasses move cards through itemMenuSendAll instead
    @Override
    public void selectedItemSend(View view) {    	
    }
    
    

    
    // Asks for confirmation, then removes the selected cards
	@Override
	public void selectedItemMenuDelete(View view) {
		DialogHelper.showConfirmDialog(this, R.string.delete_confirmation_msg, R.string.yes, R.string.no,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							// Deletion runs only when the user confirms with Yes. An SQLException
							// is printed to the stack trace and no message is shown to the user.
							List<CardLink> selectedItems = adapter.getSelectedItems();
							removeMovedCards(selectedItems);
						} catch (SQLException e) {
							e.printStackTrace();
						}
					}
				});

	}

	
	
	@Override //  nothing to do
	public void itemMenuAdd(View view)  {
	}
	@Override  // will start the scanner
	public void itemMenuSearch(View view)  {
		startScanActivity();
	}
	
	
	
	@Override
	protected LibraryBase getPresenter() {
		return libraryHelper;
	}
	@Override
	protected List<CardLink> getCards() {
		// Returns the store's current cards. onDataChanged refreshes them through reload.
		return libraryHelper.getCards();
	}
	@Override
	protected void onDataChanged() {
		libraryHelper.reload();
	}

	
	@Override
	protected void setListAdapter(View cardListView, Object adapter) {
		// The view passed in must be a ListView and the adapter a ListAdapter; otherwise the casts
		// throw ClassCastException.
		ListView listView = (ListView)cardListView;
		listView.setAdapter((ListAdapter) adapter);
	}
	/**
	 * Only a SelectableCardLinkAdapter receives the new cards. Any other adapter is left unchanged.
	 */
	@Override
	public void onCardsLoaded(List<CardLink> cards) {
		if (adapter instanceof SelectableCardLinkAdapter) {
			((SelectableCardLinkAdapter)adapter).setItems(cards);
		}
	}
	@Override
	protected SelectionAdapter createAdapter(List<CardLink> cardLinks) {
		// Set data comes from the app-wide card index and is passed to the adapter together with
		// the cards.
		MTGAppCore app = MTGAppCore.getInstance();		
		SetLookup lookup = app.getLibsCore().getCardIndex().getSetLookup();
		SelectableCardLinkAdapter adapter = new SelectableCardLinkAdapter(this, cardLinks, lookup);
		// This activity receives selection changes, and cardClickListener receives taps on items.
		adapter.setSelectListener(this);
		adapter.setClickListener(cardClickListener);
		return adapter;
	}

	
} // class
