/*
 * Shows card links as a flat list with checkboxes and filtering by card name. Rows are created and
 * bound through CardLinkRowHelper. A row tap goes to the shared selection click listener, while a
 * checkbox tap goes to checkClickListener, which records the selection and, for counted links, how
 * many copies are picked. allLinks keeps the unfiltered list, which CardLinkFilter searches before
 * putting its results into the displayed items.
 */
package com.valnedor.labs.mtgscanner.deck.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;

import com.valnedor.labs.mtg.orm.data.CardLink;
import com.valnedor.labs.mtg.sets.SetLookup;
import com.valnedor.labs.mtgscanner.R;
import com.valnedor.labs.util.selection.Selectable;
import com.valnedor.labs.util.selection.SelectionCount;
import com.valnedor.labs.util.widget.adapter.SelectableListAdapter;
import com.valnedor.labs.util.widget.adapter.SelectionListeners;
import com.valnedor.progress.DialogHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * <p>
 * Selectable, filterable list adapter for card links
 * </p>
 *
 */
public class SelectableCardLinkAdapter extends SelectableListAdapter<CardLink> implements Filterable {

	private SetLookup setLookup;
	private View.OnClickListener rowClickListener;

	private Filter filter = null;
	private List<CardLink> allLinks;

	public SelectableCardLinkAdapter(Context context, List<CardLink> links, SetLookup setLookup) {
		super(context, R.layout.card_list_row, links);
		this.setLookup = setLookup;
		// A separate copy, so filtering can clear the displayed items and still restore every
		// link.
		allLinks = new ArrayList<CardLink>(links);
		this.rowClickListener = SelectionListeners.createClickListener(this);
	}

	@Override
	public void setItems(List<? extends CardLink> items) {
		// Refreshed with the new items so that a later empty filter does not bring back old links.
		allLinks = new ArrayList<CardLink>(items);
		super.setItems(items);
	}

	@Override
	protected void bindRow(int position, Object tag, CardLink entity) {
		CardLinkRowHelper.bindRow(position, tag, entity, rowClickListener, checkClickListener, setLookup);
	}

	@Override
	protected Object createTag(View row) {
		return CardLinkRowHelper.createViewHolder(row);
	}

	protected final View.OnClickListener checkClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			final Selectable link = (Selectable) view.getTag();
			// The checkbox has already toggled when onClick runs, so its state is the new
			// selection.
			final boolean isChecked = ((CheckBox) view).isChecked();
			link.setSelected(isChecked);

			if (link instanceof SelectionCount) {
				final SelectionCount counted = (SelectionCount) link;

				if (isChecked) {
					// Pick the quantity for this link
					if (counted.getNrItems() > 1) {
						// With several copies the user picks a quantity from 1 to the copy count.
						// The picker is asynchronous, so the count is set only in this callback.
						// With a single copy no picker appears, and the selected count is left
						// unchanged here.
						final DialogHelper.NumberPickerListener listener = new DialogHelper.NumberPickerListener() {
							@Override
							public void onNumberPicked(int value) {
								counted.setNrSelectedItems(value);
								notifyDataSetChanged();
							}
						};

						final Dialog nrPicker = DialogHelper.showNumberPicker(context,
								R.string.selectPickerTitle, 1, counted.getNrItems(), listener);

						nrPicker.show();
					}
				} else {
					// Mark selected items as 0
					counted.setNrSelectedItems(0);
					// Resetting to 0 keeps an unchecked link from reporting picked copies, and the
					// refresh redraws the rows.
					notifyDataSetChanged();
				}
			}

			// Runs right after the picker is shown, before any quantity is chosen.
			if (getSelectListener() != null) {
				getSelectListener().onSelect(SelectableCardLinkAdapter.this, link);
			}
		}
	};

	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new CardLinkFilter();
		}
		return filter;
	}

	/**
	 * Filters the card links by card name
	 */
	private class CardLinkFilter extends Filter {
		@SuppressLint("DefaultLocale")
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();

			if (constraint == null || constraint.length() == 0) {
				results.values = allLinks;
				results.count = allLinks.size();
			} else {
				// The capacity is only a first guess; the list grows as needed.
				final List<CardLink> filtered = new ArrayList<CardLink>(items.size() / 4);
				Locale defaultLocale = Locale.getDefault();
				// Case-insensitive substring match in the default locale; for example, "bolt"
				// matches "Lightning Bolt". A null or empty constraint returns all links instead.
				String find = ("" + constraint).toLowerCase(defaultLocale);

				for (CardLink link : allLinks) {
					if (link instanceof CardLink) {
						final String name = link.getCard().getName(link.getLanguage()).toLowerCase(defaultLocale);

						if (name.contains(find)) {
							filtered.add(link);
						}
					}
				}

				results.values = filtered;
				results.count = filtered.size();
			}

			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// No matches empty the displayed list and invalidate the view instead of refreshing
			// it.
			if (results.count == 0) {
				items.clear();
				notifyDataSetInvalidated();
			} else {
				items.clear();
				items.addAll((List<CardLink>) results.values);
				notifyDataSetChanged();
			}
		}
	}
}
