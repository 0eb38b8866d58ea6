/*
 * Base adapter for a two-level list of named groups of selectable items. getGroupView and
 * getChildView inflate a layout only for new views, store a tag made by the subclass on it, then
 * pass that tag and the data to the abstract bind methods. Subclasses must also supply
 * getSelectedCount and getSelectedItems from SelectionAdapter, since this class leaves them out.
 * The stored click and select listeners are read back through that interface when views are
 * clicked.
 */
package com.valnedor.labs.util.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.valnedor.labs.util.selection.Selectable;

import java.util.List;

public abstract class ExpandableSelectableAdapter<T extends Selectable> extends BaseExpandableListAdapter implements SelectionAdapter<T> {

	/**
	 * Held by reference; after changing it, call setGroups or notifyDataSetChanged so the list
	 * redraws.
	 */
	protected List<ExpandableGroup<T>> groups;

	private int groupLayout;
	private int childLayout;

	protected Context context;

	private ItemSelectListener selectListener = null;
	private ItemClickListener clickListener = null;
	
	public ExpandableSelectableAdapter(

	Context context,

	int grouplayout,

	int childlayout,

	List<ExpandableGroup<T>> groups)

	{

		this.groups = groups;
		this.groupLayout = grouplayout;
		this.childLayout = childlayout;
		this.context = context;

	}

	public int getGroupCount() {
		return groups.size();
	}

	public int getChildrenCount(int groupPosition) {

		return groups.get(groupPosition).getItems().size();

	}

	public Object getGroup(int groupPosition) {

		return groups.get(groupPosition);

	}

	public void setGroups(List<ExpandableGroup<T>> groups) {

		this.groups = groups;

		notifyDataSetChanged();

	}

	public Object getChild(int groupPosition, int childPosition) {

		return groups.get(groupPosition).getItems().get(childPosition);

	}

	public long getGroupId(int groupPosition) {

		return groupPosition;

	}

	public long getChildId(int groupPosition, int childPosition) {

		// Packs the group into the high 32 bits and the child into the low bits: group 2, child 5
		// gives 8589934592 + 5 = 8589934597.
		return ((long) groupPosition << 32) + childPosition;

	}

	public boolean hasStableIds() {

		// Ids come from positions, so they change whenever groups or items move.
		return false;

	}

	
	public View getGroupView(
			int groupPosition, 
			boolean isExpanded, 
			View convertView,
			ViewGroup parent) {

		if (convertView == null) {
			// The tag is created only for a newly inflated view; a recycled convertView keeps the
			// tag it was given here, and bindGroup fills it again.
			convertView = inflateView(parent, context,groupLayout);	
			convertView.setTag(createGroupTag(convertView));
		}
		ExpandableGroup<T> expandableGroup = groups.get(groupPosition);
		
		bindGroup(groupPosition, isExpanded, convertView.getTag(), expandableGroup);

		return convertView;
	}
	
	protected abstract void bindGroup(
			int groupPosition, 
			boolean isExpanded, 
			Object tag,
			ExpandableGroup<T> group);

	
	/* Inflate a view from the given layout into the parent, without attaching it */
	protected View inflateView(ViewGroup parent, Context context, int layoutId) {
		return ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				layoutId, parent, false);
	}

	protected abstract Object createGroupTag(View convertView);

	
	/**
	 * Return the convert view, binding the child item when it is selectable.
	 */
	public View getChildView(
			int groupPosition, 
			int childPosition,
			boolean isLastChild,
			View convertView,
			ViewGroup parent) {

		if (convertView == null) {
			convertView = inflateView(parent, context,childLayout);	
			convertView.setTag(createChildTag(convertView));
		}
		Object item = groups.get(groupPosition)
				.getItems().get(childPosition);
		
		// T extends Selectable, so this check fails only for a null item, which leaves the view as
		// it was.
		if (item instanceof Selectable) {
			T selectable = (T) item;
			bindChild(groupPosition, childPosition, isLastChild, convertView.getTag(), selectable);
		}

		return convertView;

	}

	/**
	 * Create a tag for a child view with the view as a parameter
	 */
	protected abstract Object createChildTag(View view);

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every child reports itself selectable so that clicks reach it.
		return true;
	}

	protected abstract void bindChild(
			int groupPosition, 
			int childPosition,
			boolean isLastChild, 
			Object tag, 
			T item);

	/**
	 * Listeners are only stored here; the SelectionListeners factory reads them through the
	 * getters when a view is clicked.
	 */
	public void setClickListener(ItemClickListener listener) {
		this.clickListener = listener;
		
	}
	
	@Override
	public ItemClickListener getClickListener() {
		return clickListener;
	}

	public void setSelectListener(ItemSelectListener listener) {
		this.selectListener = listener;
	}

	public ItemSelectListener getSelectListener() {
		return selectListener;
	}
}
