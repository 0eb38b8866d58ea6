/*
 * Holds a fixed id, name and description plus a changeable selected flag, so selection code can
 * look up and toggle each item by id.
 */
package com.valnedor.labs.mtg.model;

import com.valnedor.labs.util.selection.Selectable;

public class SelectableItem implements Selectable {

	private final int id;
	private final String name;
	private final String description;
	/**
	 * Starts false and changes only through setSelected.
	 */
	private boolean selected;
	
	public SelectableItem(int id, String name, String description) {
		super();
		this.id = id;
		this.name = name;
		this.description = description;
	}

	public String getName() {
		return name;
	}
	
	public String getDescription() {
		return description;
	}
	
	@Override
	public int getId() {
		return id;
	}

	@Override
	public boolean isSelected() {
		return selected;
	}

	@Override
	public void setSelected(boolean selected) {
		this.selected = selected;
		
	}

}
