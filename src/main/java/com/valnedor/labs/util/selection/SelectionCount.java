/*
 * Adds counts of all items and of selected items, each readable and settable, to the selection
 * contract.
 */
package com.valnedor.labs.util.selection;

public interface SelectionCount extends Selectable {
	int getNrSelectedItems();

	void setNrSelectedItems(int nrSelectedItems);

	int getNrItems();

	void setNrItems(int nrItems);
}
