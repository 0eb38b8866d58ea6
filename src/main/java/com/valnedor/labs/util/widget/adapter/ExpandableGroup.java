/*
 * Holds a group name and its list of selectable items for the expandable adapter, keeping the list
 * reference exactly as passed in.
 */
package com.valnedor.labs.util.widget.adapter;

import com.valnedor.labs.util.selection.Selectable;

import java.util.List;

public class ExpandableGroup<T extends Selectable> {

	private String name;
	private List<? extends T> items;

	public ExpandableGroup(String name, List<? extends T> items) {
		this.name = name;
		this.items = items;

	}

	public String getName() {
		return name;
	}

	public List<? extends T> getItems() {
		return items;
	}

}
