package com.valnedor.labs.util.widget.adapter;

import com.valnedor.labs.util.selection.Selectable;

import java.util.List;

/**
 * A named group of selectable items. The list reference is stored as given, not copied.
 */
public class ExpandableGroup {

	private String name;
	private List<? extends Selectable> items;

	public ExpandableGroup(String name, List<? extends Selectable> items) {
		this.name = name;
		this.items = items;

	}

	public String getName() {
		return name;
	}

	public List<? extends Selectable> getItems() {
		return items;
	}

}
