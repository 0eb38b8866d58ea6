/*
 * Shows a deck as expandable groups of card links, with selection and filtering by card name.
 * Group rows are bound here. Child rows are created and bound through CardLinkRowHelper, with one
 * shared row click listener and one shared checkbox listener. An unfiltered copy of the groups is
 * kept in allGroups. GroupFilter builds reduced groups from that copy and swaps them into the
 * displayed groups, and the selection methods read only the displayed groups.
 */
package com.valnedor.labs.mtgscanner.deck.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.Filter;
import android.widget.Filterable;

import com.valnedor.font.FontManager;
import com.valnedor.labs.mtg.orm.data.CardLink;
import com.valnedor.labs.mtg.sets.SetLookup;
import com.valnedor.labs.mtgscanner.R;
import com.valnedor.labs.util.widget.adapter.ExpandableGroup;
import com.valnedor.labs.util.widget.adapter.ExpandableSelectableAdapter;
import com.valnedor.labs.util.widget.adapter.SelectionListeners;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * <p>
 * Extends the ExpandableSelectable adapter for rendering decks
 * </p>
 * 
 */
public class DeckGroupAdapter extends ExpandableSelectableAdapter<CardLink> implements Filterable {

	private SetLookup setLookup;

	private View.OnClickListener checkClickListener = null;
	private View.OnClickListener clickListener = null;

	private Filter filter = null;
	/**
	 * Unfiltered source for GroupFilter. It is a separate list, so clearing the displayed groups
	 * during filtering does not empty it.
	 */
	private List<ExpandableGroup<CardLink>> allGroups;

	public DeckGroupAdapter(Context context, List<ExpandableGroup<CardLink>> groups, SetLookup setLookup) {
		super(context, R.layout.deck_group_row, R.layout.card_list_row, groups);
		checkClickListener = CardLinkRowHelper.createCheckClickListener(context, this);
		clickListener = SelectionListeners.createClickListener(this);
		// The copy stays whole while filtering clears and refills the displayed list.
		allGroups = new ArrayList<ExpandableGroup<CardLink>>(groups);
		this.setLookup = setLookup;
	}

	@Override
	public void setGroups(List<ExpandableGroup<CardLink>> groups) {
		// The unfiltered copy must be refreshed as well, or clearing the filter would bring back
		// the previous groups.
		allGroups = new ArrayList<ExpandableGroup<CardLink>>(groups);
		super.setGroups(groups);
	}

	@Override
	protected void bindChild(int groupPosition, int childPosition, boolean isLastChild, Object tag,
			CardLink entity) {
		// Uses the same row binding as SelectableCardLinkAdapter, so card rows behave alike in
		// both lists.
		CardLinkRowHelper.bindRow(childPosition, tag, entity, clickListener, checkClickListener, setLookup);
	}

	@Override
	protected void bindGroup(int groupPosition, boolean isExpanded, Object tag, ExpandableGroup<CardLink> group) {
		// The tag is the GroupHolder that createGroupTag made for this row.
		GroupHolder holder = (GroupHolder) tag;
		holder.nameView.setText(group.getName());
		FontManager.applyFont(holder.nameView);
	}

	@Override
	protected Object createChildTag(View row) {
		return CardLinkRowHelper.createViewHolder(row);
	}

	@Override
	protected Object createGroupTag(View row) {
		final GroupHolder holder = new GroupHolder();
		holder.nameView = row.findViewById(R.id.deckGroupName);
		return holder;
	}

	@Override
	public int getSelectedCount() {
		// Counts only links in the groups now displayed, so a selected link hidden by an active
		// filter is not counted.
		int count = 0;
		for (ExpandableGroup<CardLink> group : groups) {
			for (CardLink link : group.getItems()) {
				if (link.isSelected()) {
					count++;
				}
			}
		}
		return count;
	}

	@Override
	public List<? extends CardLink> getSelectedItems() {
		ArrayList<CardLink> selected = new ArrayList<CardLink>();

		for (ExpandableGroup<CardLink> group : groups) {
			for (CardLink link : group.getItems()) {
				if (link.isSelected()) {
					selected.add(link);
				}
			}
		}

		return selected;
	}

	@Override
	public Filter getFilter() {
		// Created lazily and then reused, so all calls share one filter.
		if (filter == null) {
			filter = new GroupFilter();
		}
		return filter;
	}

	/**
	 * Filters the groups' card links by card name, dropping empty groups
	 */
	private class GroupFilter extends Filter {
		@SuppressLint("DefaultLocale")
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();

			// A null or empty constraint restores the full group list.
			if (constraint == null || constraint.length() == 0) {
				results.values = allGroups;
				results.count = allGroups.size();
			} else {
				final List<ExpandableGroup<CardLink>> filtered = new ArrayList<ExpandableGroup<CardLink>>(
						groups.size());
				Locale defaultLocale = Locale.getDefault();
				// The match is a case-insensitive substring test in the default locale; for
				// example, "bolt" matches a card named "Lightning Bolt".
				String find = ("" + constraint).toLowerCase(defaultLocale);

				for (ExpandableGroup<CardLink> g : allGroups) {
					final List<CardLink> links = new ArrayList<CardLink>();

					for (CardLink link : g.getItems()) {
						if (link instanceof CardLink) {
							// Compares against the card name in the link's own language.
							final String name = link.getCard().getName(link.getLanguage()).toLowerCase(defaultLocale);

							if (name.contains(find)) {
								links.add(link);
							}
						}
					}

					// A group with no matches is dropped rather than shown as an empty header. A
					// kept group reuses the original name, so any count in that name is not
					// recomputed.
					if (links.size() > 0) {
						filtered.add(new ExpandableGroup<CardLink>(g.getName(), links));
					}
				}

				results.values = filtered;
				results.count = filtered.size();
			}

			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// With no results the displayed list is emptied and the view is invalidated instead of
			// refreshed.
			if (results.count == 0) {
				groups.clear();
				notifyDataSetInvalidated();
			} else {
				groups.clear();
				groups.addAll((List<ExpandableGroup<CardLink>>) results.values);
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * View holder for a deck group row
	 */
	class GroupHolder {
		public CheckedTextView nameView;
	}
}
