/*
 * Multi-choice row holder, adding the row CheckBox to the inherited label.
 */
package com.valnedor.progress;

import android.widget.CheckBox;

public class CheckableItemViewHolder extends ItemViewHolder {

	public CheckBox checkBox;
}
