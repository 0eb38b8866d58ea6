/*
 * Array adapter whose row views and drop-down views use the same layout resource. Each view gets
 * FontManager's current typeface applied after the base class builds or recycles it.
 */
package com.valnedor.labs.util.widget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.valnedor.font.FontManager;

import java.util.List;

public class SelectableArrayAdapter<T> extends ArrayAdapter<T> {

	public SelectableArrayAdapter(Context context, int textViewResourceId, T[] objects) {
		super(context, textViewResourceId, objects);
		setDropDownViewResource(textViewResourceId);
	}
	
	public SelectableArrayAdapter(Context context, int textViewResourceId, List<T> objects) {
		super(context, textViewResourceId, objects);
		setDropDownViewResource(textViewResourceId);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View res = super.getView(position,convertView,parent);
		// Applied on every call, because the view returned by super.getView may be a recycled one.
		FontManager.applyTypeface(res, FontManager.getCurrentTypeface());
		return res;
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		View res = super.getDropDownView(position, convertView, parent);
		FontManager.applyTypeface(res, FontManager.getCurrentTypeface());
		return res;
	}
}
