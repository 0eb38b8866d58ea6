/*
 * Renders single-choice dialog rows, each with a radio button, and tracks one selected index
 * across all rows. Each bind checks only the row at selectedIndex, with its change listener
 * removed in the meantime so restoring the state fires nothing. Checking a row stores its
 * position, reports it with the dialog, and redraws the list so the previously selected row is
 * unchecked.
 */
package com.valnedor.progress;

import android.content.Context;
import android.content.DialogInterface.OnClickListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valnedor.font.FontManager;

public class SingleChoiceAdapter extends ChoiceAdapter {

	private int selectedIndex;
	private OnClickListener listener;
	private ListOption style;

	public SingleChoiceAdapter(Context context, CharSequence[] items,
			int selectedIndex, OnClickListener listener, ListOption style) {
		super(context, items);
		this.selectedIndex = selectedIndex;
		this.listener = listener;
		this.style = style;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		RadioOption holder;
		if (convertView == null) {
			convertView = inflater.inflate(style.layoutId, parent, false);
			holder = new RadioOption();
			holder.label = convertView.findViewById(style.textId);
			holder.radioButton = (RadioButton) convertView
					.findViewById(style.radioButtonId);
			convertView.setTag(holder);
		} else {
			holder = (RadioOption) convertView.getTag();
		}

		OnCheckedChangeListener checkListener = createCheckedListener(position);

		FontManager.applyTypeface(holder.label, style.typeface);
		holder.label.setText(items[position]);
		
		holder.radioButton.setOnCheckedChangeListener(null);
		// With selectedIndex 2, for example, row 2 is checked and every other row is unchecked.
		holder.radioButton.setChecked(selectedIndex == position);
		holder.radioButton.setOnCheckedChangeListener(checkListener);

		return convertView;
	}
	
	public OnCheckedChangeListener createCheckedListener(final int position){
		return new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// An uncheck leaves selectedIndex unchanged, yet the listener below still runs for
				// it.
				if (isChecked) selectedIndex = position;
				
				if (listener != null) listener.onClick(dialog, position);
				
				// Rebinding every visible row clears the previously checked radio button.
				notifyDataSetChanged();
			}
		};
	}

}
