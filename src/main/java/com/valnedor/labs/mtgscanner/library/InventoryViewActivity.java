/*
 * Inventory screen for the shared library list. Its send-all menu offers two targets: index 0
 * moves the selected cards to the wishlist, and index 1 opens the deck chooser.
 */
package com.valnedor.labs.mtgscanner.library;

import android.content.res.Resources;
import android.view.View;

import com.valnedor.labs.mtgscanner.R;

public class InventoryViewActivity extends LibraryBaseActivity {

	ChoiceDialog moveDialog = new ChoiceDialog(this);
	
	ChoiceDialog.OnChoiceListener moveListener = new ChoiceDialog.OnChoiceListener() {
		@Override
		public void onChoice(int index) {
			// These cases must follow the order of the choices array in itemMenuSendAll. Any other
			// index does nothing.
			switch (index) {
			case 0:
				moveSelectedToList("wishlist");
				break;

			case 1:
				showDeckChooser();
				break;
			}
		}
	};
	
	@Override
	protected String getLibraryName ()  {
		return "inventory";
	}

	
	@Override
	public void itemMenuSendAll(View view)  {
		Resources res = getResources();
		// Entry order defines the indexes that moveListener receives.
		String[] choices = new String[]{
			res.getString(R.string.library_wishlist),
			res.getString(R.string.library_decks)
		};
		moveDialog.showChoice(choices, moveListener, R.string.library_move_cards);		
	}

	
	
	@Override
	protected String getPreferenceKeySuffix()  {
		return "INVENTORY";
	}
	
}
