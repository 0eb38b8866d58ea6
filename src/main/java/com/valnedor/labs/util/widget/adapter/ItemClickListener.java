/*
 * Callback told which view was clicked and which selectable item it shows.
 */
package com.valnedor.labs.util.widget.adapter;

import android.view.View;

import com.valnedor.labs.util.selection.Selectable;

public interface ItemClickListener {
	void onClick(View view, Selectable selectable);
}
