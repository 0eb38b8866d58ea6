/*
 * Shows a single-choice list dialog with OK and Cancel buttons and reports the chosen index to a
 * listener. The current selection is kept in an instance field that each tap updates. Only OK
 * passes that field to the listener; Cancel just dismisses.
 */
package com.valnedor.labs.mtgscanner.library;

import android.content.Context;
import android.content.DialogInterface;

import com.valnedor.labs.mtgscanner.R;
import com.valnedor.progress.DialogBuilder;

public class ChoiceDialog {

	private Context context;
	private int selectedIndex;
	
	public ChoiceDialog(Context context) {
		this.context = context;
	}


	public void showChoice (String[] items, final OnChoiceListener listener, int titleId)  {

		DialogBuilder builder = new DialogBuilder(context);
		
		// Reset on every call so a choice from an earlier dialog does not carry over. Pressing OK
		// without tapping an item reports 0.
		selectedIndex = 0;
		builder.setTitle(titleId);
		builder.setSingleChoiceItems(
				items, 
				selectedIndex, 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only records the tap. The listener is not called until OK is pressed.
						selectedIndex = which;
					}
				});
		
		builder.setPositiveButton(R.string.library_move_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) {
					listener.onChoice(selectedIndex);
				}
			}
		});

		builder.setNegativeButton(R.string.library_move_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.create().show();
		
	}
	
	/**
	 * Receives the zero-based index of the item that was selected when OK was pressed.
	 */
	public static interface OnChoiceListener {
		public void onChoice(int index);
	}
	
	
}
