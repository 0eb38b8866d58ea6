/*
 * Renders multi-choice dialog rows, each made of a label and a CheckBox, and keeps the caller's
 * checked array in step with the boxes. Rows are recycled through a CheckableItemViewHolder stored
 * as the view tag. Each getView rebinds the label, a row click that toggles the box, and a fresh
 * change listener for that position. A change writes the new state into the array and then reports
 * it together with the dialog set by DialogBuilder.
 */
package com.valnedor.progress;

import android.content.Context;
import android.content.DialogInterface.OnMultiChoiceClickListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;

import com.valnedor.font.FontManager;

public class MultiChoiceAdapter extends ChoiceAdapter {

	private final boolean[] checked;
	private final OnMultiChoiceClickListener listener;
	private MultiChoiceStyle style;
	
	/**
	 * Holds only the most recently created listener, which is overwritten on every bind.
	 */
	private OnCheckedChangeListener checkedListener;

	public MultiChoiceAdapter(Context context, CharSequence[] items,
			boolean[] checked, OnMultiChoiceClickListener listener, MultiChoiceStyle style) {
		super(context, items);
		this.checked = checked;
		this.listener = listener;
		this.style = style;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		CheckableItemViewHolder holder;
		if (convertView == null){
			// Inflated against the parent for layout params but not attached, as the ListView
			// attaches the rows itself.
			convertView = inflater.inflate(style.layoutId, parent, false);
			holder = new CheckableItemViewHolder();
			holder.label = convertView.findViewById(style.textId);
			holder.checkBox = convertView.findViewById(style.checkBoxId);
			convertView.setTag(holder);
		}else{
			holder = (CheckableItemViewHolder) convertView.getTag();
		}
		
		FontManager.applyTypeface(holder.label, style.typeface);
		holder.label.setText(items[position]);
		// A click anywhere on the row flips the box, which fires the checked listener below.
		convertView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				holder.checkBox.setChecked(!holder.checkBox.isChecked());
			}
		});
		//remove listener to avoid triggering it while restoring the checked state
		holder.checkBox.setOnCheckedChangeListener(null);
		// The checked array must have at least as many entries as there are items.
		holder.checkBox.setChecked(checked[position]);
		// A new listener is bound for this position because a recycled view may have shown a
		// different row before.
		holder.checkBox.setOnCheckedChangeListener(createCheckedListener(position));
		
		return convertView;
	}
	
	public OnCheckedChangeListener createCheckedListener(final int position){
		checkedListener = new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				checked[position] = isChecked;
				if (listener != null){
					listener.onClick(dialog, position, isChecked);
				}
			}
		};
		
		return checkedListener;
	}

}
