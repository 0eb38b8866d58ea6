/*
 * Base adapter for dialog choice rows, backed by a fixed label array whose positions also serve as
 * item ids. Subclasses supply getView, and DialogBuilder.create sets the dialog so row listeners
 * can pass it on.
 */
package com.valnedor.progress;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

public abstract class ChoiceAdapter extends BaseAdapter{

	
	protected final CharSequence[] items;
	protected LayoutInflater inflater;
	/**
	 * Stays null until setDialog is called.
	 */
	protected Dialog dialog;
	
	public ChoiceAdapter(Context context, CharSequence[] items) {
		this.items = items;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void setDialog(Dialog dialog){
		this.dialog = dialog;
	}

}
