/*
 * Adapts a fixed array of key/value pairs into spinner rows that show a price label and a value,
 * reusing inflated rows through a view holder kept in each row's tag.
 */
package com.valnedor.labs.mtgscanner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valnedor.font.FontManager;

public class PriceSpinnerAdapter extends BaseAdapter {

	/**
	 * Holds the two text views of a row so that reused rows skip findViewById.
	 */
	class PriceViewHolder {
		public TextView priceLabel;
		public TextView priceValue;
	}

	protected Context context;
	protected KeyValuePair[] items;
	protected int layoutResId;
	
	public PriceSpinnerAdapter(Context context, int layoutResId,
			KeyValuePair[] items) {
		this.context = context;
		this.layoutResId = layoutResId;
		this.items = items;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		KeyValuePair item = (KeyValuePair)getItem(position);

		// Only a new row is inflated and given a holder; a recycled convertView already carries
		// one in its tag.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(layoutResId, parent, false);
			
			PriceViewHolder viewHolder = new PriceViewHolder();
			viewHolder.priceLabel = convertView.findViewById(R.id.spinner_price_label);
			viewHolder.priceValue = convertView.findViewById(R.id.spinner_price_value);
			convertView.setTag(viewHolder);
		}
		
		PriceViewHolder viewHolder = (PriceViewHolder)convertView.getTag();
		// The font is applied on every bind, recycled rows included.
		FontManager.applyFont(viewHolder.priceLabel);
		FontManager.applyFont(viewHolder.priceValue);
		viewHolder.priceLabel.setText(item.key);
		viewHolder.priceValue.setText(item.value);
		
	    return convertView;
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
		// Positions serve as ids, so ids follow the array order.
		return position;
	}
}
