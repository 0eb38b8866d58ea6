/*
 * Wishlist screen for the shared library list. Its send-all menu offers two targets: index 0 moves
 * the selected cards to the inventory, and index 1 opens the deck chooser.
 */
package com.valnedor.labs.mtgscanner.library;

import android.content.res.Resources;
import android.view.View;

import com.valnedor.labs.mtgscanner.R;

public class WishlistViewActivity extends LibraryBaseActivity {

	ChoiceDialog.OnChoiceListener moveListener = new ChoiceDialog.OnChoiceListener() {
		@Override
		public void onChoice(int index) {
			// These cases must follow the order of the choices array in itemMenuSendAll. Any other
			// index does nothing.
			switch (index) {
			case 0:
				moveSelectedToList("inventory");
				break;

			case 1:
				showDeckChooser();
				break;
			}
		}
	};
	
	
	@Override
	protected String getLibraryName ()  {
		// Passed to CardLibraryStore in onCreate, so this name selects which library's cards are
		// loaded.
		return "wishlist";
	}


	@Override
	public void itemMenuSendAll(View view)  {
		Resources res = getResources();
		String[] choices = new String[]{
			res.getString(R.string.library_inventory),
			res.getString(R.string.library_decks)
		};
		libraryMenu.showChoice(choices, moveListener, R.string.library_move_cards);		
	}
	
	
	@Override
	protected String getPreferenceKeySuffix()  {
		return "WHISHLIST";
	}
	
}
