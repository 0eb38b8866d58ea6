package com.valnedor.labs.util.widget.adapter;

import android.view.View;
import android.widget.CheckBox;

import com.valnedor.labs.util.selection.Selectable;

public class SelectionListeners {

	/**
	 * Selection listener for check boxes. The view's tag is taken as the
	 * Selectable; its selection is set from the checked state of the check
	 * box and the adapter's select listener, if any, is notified.
	 */
	public final static View.OnClickListener createCheckListener(
			final SelectionAdapter adapter) {
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// The view must be a CheckBox whose own tag is the Selectable, or a
				// ClassCastException is thrown. This tag differs from the row tag made by
				// createTag.
				Selectable item = (Selectable) view.getTag();
				// The state is set before notifying, so the listener sees the new value.
				item.setSelected(((CheckBox) view).isChecked());
				if(adapter.getSelectListener()!=null) {
					adapter.getSelectListener().onSelect(adapter,item);
				}
			}
		};
		return listener;
	}
	
	/**
	 * Create a click listener for any view, it will set the view as parameter and uses the ViewTag to get the Selectable.
	 */
	public final static View.OnClickListener createClickListener(final SelectionAdapter adapter) {
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// Without a click listener the tag is never read and the click does nothing.
				if(adapter.getClickListener()!=null) {
					Selectable item = (Selectable) view.getTag();
					adapter.getClickListener().onClick(view,item);
				}
			}
		};
		return listener;
	}
}
