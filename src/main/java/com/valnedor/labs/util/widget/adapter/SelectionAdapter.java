/*
 * Shared view of the flat and expandable adapters, covering selection counts, selected items,
 * redraw requests and their listeners.
 */
package com.valnedor.labs.util.widget.adapter;

import com.valnedor.labs.util.selection.Selectable;

import java.util.List;

public interface SelectionAdapter<T extends Selectable> {

	int getSelectedCount();

	List<? extends T> getSelectedItems();

	void notifyDataSetChanged();

	ItemClickListener getClickListener();

	ItemSelectListener getSelectListener();

}
