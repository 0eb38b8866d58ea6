/*
 * Lists saved decks, each row with a name, a selection checkbox and the deck's color symbols.
 * Tapping a list item or a deck name starts DeckViewActivity with the deck id. Each row's views
 * carry the Deck in their tags so the shared static listeners can find it. Colors are parsed by
 * ManaCostParser into the row's color container through one ManaSymbolRenderer that is reused
 * across rows.
 */
package com.valnedor.labs.mtgscanner.deck.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valnedor.font.FontManager;
import com.valnedor.labs.mtg.orm.data.Deck;
import com.valnedor.labs.mtgscanner.R;
import com.valnedor.labs.mtgscanner.deck.DeckViewActivity;
import com.valnedor.labs.util.widget.adapter.SelectableListAdapter;
import com.valnedor.labs.util.widget.adapter.SelectionListeners;

import java.util.List;

/**
 * <p>
 * Handles displaying selection of decks
 * </p>
 * 
 */
public class DeckListAdapter extends SelectableListAdapter<Deck> {

	/**
	 * Reads the deck from the list's adapter by position. The id goes into a bundle under
	 * "DECK_ID", and that bundle is put under the extra "KEY_BUNDLE_TO_SEND_BACK".
	 */
	protected static final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			final Deck deck = (Deck) ((BaseAdapter) parent.getAdapter()).getItem(position);
			final Intent i = new Intent(parent.getContext(), DeckViewActivity.class);
			final Bundle b = new Bundle();

			b.putInt("DECK_ID", deck.id);
			i.putExtra("KEY_BUNDLE_TO_SEND_BACK", b);

			parent.getContext().startActivity(i);
		}
	};

	protected static final View.OnClickListener openDeckClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Depends on bindRow having set the Deck as this view's tag.
			final Deck deck = (Deck) view.getTag();
			final Intent i = new Intent(view.getContext(), DeckViewActivity.class);
			final Bundle b = new Bundle();

			b.putInt("DECK_ID", deck.id);
			i.putExtra("KEY_BUNDLE_TO_SEND_BACK", b);

			view.getContext().startActivity(i);
		}
	};

	private ManaCostParser manaCostParser = new ManaCostParser();
	private ManaSymbolRenderer symbolRenderer = new ManaSymbolRenderer();
	private View.OnClickListener checkListener = SelectionListeners.createCheckListener(this);

	public DeckListAdapter(Context context, List<Deck> items) {
		super(context, R.layout.deck_list_row, items);
	}

	@Override
	protected void bindRow(int position, Object tag, Deck entity) {
		final DeckRowHolder holder = (DeckRowHolder) tag;

		holder.nameView.setText(entity.name);
		// openDeckClickListener reads this tag, and the check listener reads the checkbox tag set
		// below.
		holder.nameView.setTag(entity);
		holder.nameView.setOnClickListener(openDeckClickListener);
		FontManager.applyFont(holder.nameView);

		holder.selectBox.setOnClickListener(checkListener);
		holder.selectBox.setTag(entity);
		holder.selectBox.setChecked(entity.isSelected());

		// Cleared first so a reused row does not keep another deck's symbols.
		holder.colorsContainer.removeAllViews();
		// The renderer is shared across rows, so it is pointed at this row's container before each
		// parse.
		symbolRenderer.setContainer(holder.colorsContainer);
		manaCostParser.parse(symbolRenderer, entity.colors);
	}

	@Override
	protected Object createTag(View row) {
		final DeckRowHolder holder = new DeckRowHolder();

		holder.nameView = row.findViewById(R.id.deck_list_row_name);
		holder.selectBox = row.findViewById(R.id.deck_list_row_select_checkbox);
		holder.colorsContainer = row.findViewById(R.id.deck_list_row_colors);
		return holder;
	}

	/**
	 * View holder for a deck row
	 */
	class DeckRowHolder {
		public TextView nameView;
		public CheckBox selectBox;
		public ViewGroup colorsContainer;
	}

}
