/*
 * Contract for items that have an integer id and a selection flag that can be read and set.
 */
package com.valnedor.labs.util.selection;

public interface Selectable {
	int getId();

	boolean isSelected();

	void setSelected(boolean isSelected);
}
