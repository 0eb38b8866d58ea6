/*
 * Collects a title, a message, up to three buttons, an optional custom view and an optional choice
 * list. create then inflates the layout named by a DialogConfig and binds each part into the view
 * ids that config supplies. The setters only record values and return the builder, so they can be
 * chained in any order before create. Parts left null are hidden: their text views and buttons
 * become GONE, and the list is hidden when no adapter was set. Each button click calls its
 * listener with the matching Dialog button constant and then dismisses the dialog.
 */
package com.valnedor.progress;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnMultiChoiceClickListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.valnedor.labs.mtg.orm.R;
import com.valnedor.font.FontManager;

public class DialogBuilder {

	private String title;
	private String message;
	private String positiveText;
	private String negativeText;
	private String neutralText;
	private OnClickListener positiveListener;
	private OnClickListener negativeListener;
	private OnClickListener neutralListener;
	
	private View customView;
	private boolean cancelable = true;
	private ChoiceAdapter listAdapter = null;
	private OnCancelListener cancelListener = null;
	
	private boolean hasSingleChoice = false;

	private Context context;
	private DialogConfig style;

	public DialogBuilder(Context context) {
		this.context = context;
		// Uses the shared static default config, so any change made to that object affects every
		// builder created this way.
		this.style = DialogHelper.defaultConfig;
	}

	public DialogBuilder(Context context, DialogConfig style) {
		this.context = context;
		this.style = style;
	}

	public DialogBuilder setTitle(int titleId) {
		// The resource string is resolved immediately, while the context is at hand.
		this.title = context.getResources().getString(titleId);
		return this;
	}

	public DialogBuilder setTitle(String title) {
		this.title = title;
		return this;
	}
	
	public DialogBuilder setMessage(String message){
		this.message = message;
		return this;
	}
	
	public DialogBuilder setMessage(int textId){
		this.message = context.getResources().getString(textId);
		return this;
	}
	
	public DialogBuilder setPositiveButton(String positiveText, OnClickListener listener){
		this.positiveText = positiveText;
		positiveListener = listener;
		return this;
	}
	
	public DialogBuilder setPositiveButton(int textId, OnClickListener listener){
		return setPositiveButton( context.getResources().getString(textId), listener);
	}
	
	public DialogBuilder setNegativeButton(String text, OnClickListener listener){
		negativeText = text;
		negativeListener = listener;
		return this;
	}
	
	public DialogBuilder setNegativeButton(int textId, OnClickListener listener){
		return setNegativeButton(context.getResources().getString(textId), listener);
	}
	
	public DialogBuilder setNeutralButton(String text, OnClickListener listener){
		neutralText = text;
		neutralListener = listener;
		return this;
	}
	
	public DialogBuilder setNeutralButton(int textId, OnClickListener listener){
		return setNeutralButton(context.getResources().getString(textId), listener);
	}
	
	public DialogBuilder setCustomView(View view){
		return setCustomView(view, true);
	}
	
	public DialogBuilder setCustomView(View view, boolean applyFont){
		customView = view;
		// The typeface is applied when the view is set, and only to the descendants of a
		// ViewGroup; a bare TextView passed as the view is not styled.
		if (applyFont) applyTypeface(customView);
		
		return this;
	}
	
	public DialogBuilder setCancelable(boolean cancelable){
		this.cancelable = cancelable;
		return this;
	}
	
	public DialogBuilder setMultiChoiceItems(CharSequence [] items, boolean [] checkedItems, OnMultiChoiceClickListener listener){
		// The adapter writes each toggle into checkedItems, so after the dialog closes the
		// caller's array holds the final choices.
		listAdapter = new MultiChoiceAdapter(context, items, checkedItems, listener, style.multiChoiceStyle);
		return this;
	}
	
	public DialogBuilder setSingleChoiceItems(CharSequence[] items, int selected, OnClickListener listener){
		listAdapter = new SingleChoiceAdapter(context, items, selected, listener, style.singleChoiceStyle);
		hasSingleChoice = true;
		return this;
	}
	
	public DialogBuilder setSingleChoiceItems(int arrayId, int selected, OnClickListener listener){
		// Loads the labels from a string array resource and builds the same adapter as the
		// overload above.
		String [] items = context.getResources().getStringArray(arrayId);
		listAdapter = new SingleChoiceAdapter(context, items, selected, listener, style.singleChoiceStyle);
		return this;
	}
	
	public DialogBuilder setOnCancelListener(OnCancelListener listener){
		cancelListener = listener;
		return this;
	}

	public Dialog create() {

		// The no-title feature must be requested before setContentView, which is why it comes
		// first here.
		final Dialog dialog = new Dialog(context,
				R.style.ThemeDialogNoBackground);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		View dialogLayout = LayoutInflater.from(context).inflate(
				style.layoutId, null);

		//bind title
		bindText(title, style.titleId, dialogLayout);
		//bind custom view
		if (customView != null){
			// When a custom view is set, the config's layout must contain this container.
			ViewGroup customViewContainer = dialogLayout.findViewById(style.customContainerId);
			customViewContainer.addView(customView);
		}
		
		//bind message
		bindText(message, style.messageId, dialogLayout);
		//bind positive
		bindButton(positiveText, style.positiveId, dialogLayout, dialog, positiveListener, Dialog.BUTTON_POSITIVE);
		//bind negative
		bindButton(negativeText, style.negativeId, dialogLayout, dialog, negativeListener, Dialog.BUTTON_NEGATIVE);
		//bind neutral
		bindButton(neutralText, style.neutralId, dialogLayout, dialog, neutralListener, Dialog.BUTTON_NEUTRAL);
		
		// The list view is optional in the layout; when it is absent, any adapter is simply not
		// shown.
		ListView list = dialogLayout.findViewById(style.listId);
		if (list != null){
			if (listAdapter != null){
				// The adapter receives the dialog before it is attached, so row listeners can
				// report it.
				listAdapter.setDialog(dialog);
				list.setVisibility(View.VISIBLE);
				list.setAdapter(listAdapter);
			}else{
				list.setVisibility(View.GONE);
			}
		}
		
		dialog.setContentView(dialogLayout);
		dialog.setCancelable(cancelable);
		if (cancelListener != null) dialog.setOnCancelListener(cancelListener);

		return dialog;
	}

	private void bindText(String text, int viewId, View parent) {
		// Unlike buttons, the title and message views must exist in the layout, because there is
		// no null check here.
		TextView textView = parent.findViewById(viewId);
		if (text != null) {
			FontManager.applyTypeface(textView,
					style.typeface);
			textView.setVisibility(View.VISIBLE);
			textView.setText(text);
		} else textView.setVisibility(View.GONE);
			
	}

	private void bindButton(String text, int viewId, View parent,
			final Dialog dialog, final OnClickListener listener, final int which) {
		Button button = parent.findViewById(viewId);
		// A button id missing from the layout is skipped, so layouts may provide fewer than three
		// buttons.
		if (button == null) return;
		if (text != null) {
			button.setVisibility(View.VISIBLE);
			button.setText(text);
			FontManager.applyTypeface(button, style.typeface );
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// which is BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL, so one listener
					// can tell the buttons apart.
					if (listener != null)
						listener.onClick(dialog, which);
					// The dialog is dismissed after the listener runs, even when no listener was
					// given.
					dialog.dismiss();
				}
			});
		} else button.setVisibility(View.GONE);
		
	}
	
	private void applyTypeface(View view){
		if (view instanceof ViewGroup){
			applyTypefaceToChildren((ViewGroup) view);
		}
	}
	
	/**
	 * Recurses depth-first through nested groups, so every TextView at any depth gets the
	 * typeface, including subclasses such as Button.
	 */
	private void applyTypefaceToChildren(ViewGroup group){
		if (group == null) return;
		
		for(int i = 0; i < group.getChildCount(); i++){
			View child = group.getChildAt(i);
			if (child instanceof TextView ){
				FontManager.applyTypeface((TextView) child, style.typeface);
			}
			
			if (child instanceof ViewGroup){
				applyTypefaceToChildren((ViewGroup) child);
			}
		}
	}
}
