/*
 * Lists selectable card sets, each with a name, a description and a checkbox, and filters them by
 * name. The constructor copies the full list into allItems, while the superclass's items list
 * holds what is shown. The filter searches allItems and replaces items with the matches. Row and
 * checkbox clicks go to listeners that SelectionListeners builds for this adapter, and each
 * clickable view carries its item in its tag.
 */
package com.valnedor.labs.mtgscanner;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.valnedor.font.FontManager;
import com.valnedor.labs.mtg.model.SelectableItem;
import com.valnedor.labs.util.selection.Selectable;
import com.valnedor.labs.util.widget.adapter.SelectableListAdapter;
import com.valnedor.labs.util.widget.adapter.SelectionListeners;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SetSelectAdapter extends SelectableListAdapter implements Filterable {

	class SetViewHolder {
		public TextView setName;
		public TextView setCode;
		public CheckBox selectCheckbox;
	}

	private View.OnClickListener rowClickListener;
	private View.OnClickListener checkboxClickListener;
	private Filter filter = null;
	/**
	 * Unfiltered copy of the items taken at construction; filtering never changes it.
	 */
	protected final List<Selectable> allItems;
	
	public SetSelectAdapter(Context context, int layoutId, List<? extends Selectable> items) {
		super(context, layoutId, items);
		allItems = new ArrayList<Selectable>(items);
		rowClickListener = SelectionListeners.createClickListener(this);
		checkboxClickListener = SelectionListeners.createCheckListener(this);
	}

	@Override
	protected void bindView(int position, Object tag, Selectable item) {
		// Rows with another holder type, or items that aren't SelectableItem, are left unbound.
		if (tag instanceof SetViewHolder && item instanceof SelectableItem) {
			SetViewHolder holder = (SetViewHolder)tag;
			SelectableItem selectable = (SelectableItem)item;
			holder.setName.setText(selectable.getName());
			holder.setName.setTag(item);
			holder.setName.setOnClickListener(rowClickListener);
			holder.setCode.setText(selectable.getDescription());
			holder.setCode.setTag(item);
			holder.setCode.setOnClickListener(rowClickListener);
			holder.selectCheckbox.setTag(item);
			holder.selectCheckbox.setOnClickListener(checkboxClickListener);
			// The checkbox state is set from the item on every bind, so recycled rows don't keep
			// an old check.
			holder.selectCheckbox.setChecked(selectable.isSelected());
		}
	}
	
	@Override
	protected Object createTag(View view) {
		SetViewHolder holder = new SetViewHolder();
		holder.selectCheckbox = view.findViewById(R.id.select_set_checkbox);
		holder.setName = view.findViewById(R.id.select_set_name);
		// Typefaces are set once when the holder is made, not on each bind.
		holder.setName.setTypeface(FontManager.getCurrentTypeface());
		holder.setCode = view.findViewById(R.id.select_set_code);
		holder.setCode.setTypeface(FontManager.getCurrentTypeface());
		return holder;
	}

	@Override
	public Filter getFilter() {
		// Created lazily and reused on later calls.
		if (filter == null) {
			filter =  new SetNameFilter();
		}
		return filter;
	}
	
	private class SetNameFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults filterResults = new FilterResults();
		    // A null or empty constraint restores the full list.
		    if (constraint != null && constraint.length() != 0) {
		    	// Initial capacity is a quarter of the shown list's size: 200 shown sets start
		    	// with room for 50.
		    	List<Selectable> tempList = new ArrayList<Selectable>(items.size() / 4);
		    	String nameToSearch = "" + constraint;
		    	// Both sides are lowercased with the English locale, which makes the substring
		    	// match case-insensitive: "zen" matches "Zendikar".
		    	nameToSearch = nameToSearch.toLowerCase(Locale.ENGLISH);
		        for (Selectable item : allItems) {
		        	if (item instanceof SelectableItem) {
		        		SelectableItem cardSet = (SelectableItem) item;
		        		String setName = cardSet.getName();
		        		setName = setName.toLowerCase(Locale.ENGLISH);
		        		if (setName.contains(nameToSearch)) {
		        			tempList.add(cardSet);
		        		}
		        	}
		        }
		        
		        filterResults.values = tempList;
		        filterResults.count = tempList.size();
		    } else {
		    	filterResults.values = allItems;
		    	filterResults.count = allItems.size();
		    }
		    
		    return filterResults;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults filterResults) {
			// No matches empties the shown list and invalidates the data set; otherwise the shown
			// list is replaced and observers are notified.
			if (filterResults.count == 0) {
				items.clear();
				notifyDataSetInvalidated();
			} else {
				items.clear();
				items.addAll((List<Selectable>)filterResults.values);
				notifyDataSetChanged();
			}
		}
	}
}
