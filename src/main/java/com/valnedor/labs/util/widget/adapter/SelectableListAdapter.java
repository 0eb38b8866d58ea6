/*
 * Base adapter for a flat list of selectable items, held in its own copy of the given list.
 * getView inflates the row layout for new views, gives them a tag from createTag, then passes the
 * item and tag to bindView, which by default forwards to bindRow. Selection counts and selected
 * items are found by scanning that copy.
 */
package com.valnedor.labs.util.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.valnedor.labs.util.selection.Selectable;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public abstract class SelectableListAdapter<T extends Selectable> extends BaseAdapter implements SelectionAdapter<T> {

	/**
	 * Filled by copying in the constructor and in setItems, so later changes to the caller's list
	 * are not seen.
	 */
	protected final List<T> items = new ArrayList<T>();

	protected final int layoutRes;

	protected final Context context;

	private ItemSelectListener selectListener = null;
	private ItemClickListener clickListener = null;
	public SelectableListAdapter(Context context, int layoutRes,
			List<? extends T> items) {
		super();
		this.items.addAll(items);
		this.layoutRes = layoutRes;
		this.context = context;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		Object item = getItem(position);
		// Every item is a T, which is a Selectable, so only a null item falls back to its position
		// as its id.
		if (item instanceof Selectable) {
			Selectable selectible = (Selectable) item;
			return selectible.getId();
		} else {
			return position;
		}
	}

	public void setItems(List<? extends T> items) {
		// Clearing and refilling in place keeps the same list object that subclasses reach through
		// items.
		this.items.clear();
		this.items.addAll(items);
		notifyDataSetChanged();
	}
	
	/**
	 * Return the view associated with this adapter
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = inflateView(parent, context, layoutRes);			
		}
		
		Object item = getItem(position);
		if (item instanceof Selectable) {
			T selectible = (T) item;
			bindView(position, convertView.getTag(), selectible);
		}
		return convertView;

	}
	
	protected View inflateView(ViewGroup parent, Context context, int layoutRes) {
		View view= ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				layoutRes, parent, false);
		view.setTag(createTag(view));
		return view;
	}

	protected abstract Object createTag(View view);


	/** Raw subclasses override this; typed ones override bindRow, to which it hands the item. */
	protected void bindView(int position, Object tag, T item) {
		bindRow(position, tag, item);
	}

	protected void bindRow(int position, Object tag, T item) {
	}

	@Override
	public int getSelectedCount() {

		int count = 0;

		for (Selectable item : items) {
			// A full scan on each call, so the cost grows with the number of items.
			count = item.isSelected() ? count + 1 : count;
		}

		return count;

	}

	/**
	 * Return the items that are selected.
	 */
	@Override
	public List<T> getSelectedItems() {

		// A new list on each call; changing it does not change the adapter's items.
		List<T> result = new LinkedList<T>();

		for (T item : items) {

			if (item.isSelected()) {
				result.add(item);
			}
		}

		return result;

	}

	public void setSelectListener(ItemSelectListener listener) {
		this.selectListener = listener;
	}

	public void setClickListener(ItemClickListener listener) {
		this.clickListener = listener;
		
	}
	
	@Override
	public ItemClickListener getClickListener() {
		return clickListener;
	}

	@Override
	public ItemSelectListener getSelectListener() {
		return selectListener;
	}
}
