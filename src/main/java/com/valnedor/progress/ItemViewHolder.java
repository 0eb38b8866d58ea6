/*
 * Holds a row's label view so recycled rows skip the lookup.
 */
package com.valnedor.progress;

import android.widget.TextView;

public class ItemViewHolder {

	public TextView label;
}
