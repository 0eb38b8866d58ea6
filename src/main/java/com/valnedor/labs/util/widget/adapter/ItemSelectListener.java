/*
 * Callback told which adapter and which item changed selection; the adapter type is used raw.
 */
package com.valnedor.labs.util.widget.adapter;

import com.valnedor.labs.util.selection.Selectable;

public interface ItemSelectListener {
	void onSelect(SelectionAdapter adapter, Selectable selectable);
}
