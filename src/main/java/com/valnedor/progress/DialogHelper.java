/*
 * Static shortcuts that build common dialogs with DialogBuilder: messages with an OK button,
 * custom-layout dialogs, a confirm dialog, a bug-report prompt, a one-time dialog and a number
 * picker. The static block fills defaultConfig with the layout and view ids that DialogBuilder and
 * both choice adapters look up. Most methods show their dialog immediately. showLayoutDialog also
 * returns the shown dialog, while showNumberPicker returns it unshown, so its caller must call
 * show. showMessageOnce records a preference flag so that each history key is shown only once.
 */
package com.valnedor.progress;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import com.valnedor.labs.mtg.orm.R;
import com.valnedor.labs.util.AppLog;
import com.valnedor.labs.util.PreferenceStore;
import com.valnedor.labs.util.ShareHelper;

public class DialogHelper {

	public static DialogConfig defaultConfig = new DialogConfig();
	/**
	 * Refers to the same object as defaultConfig, so changing a field through either name changes
	 * both.
	 */
	public static DialogConfig currentConfig = defaultConfig;
	
	/**
	 * Recipients of the email that the bug-report dialog sends.
	 */
	public static final String[] SUPPORT_EMAILS = new String[] {"support@mail.example"};
	
	static{
		// These ids must match the default layouts, because DialogBuilder hides or fills views by
		// them and the choice adapters find their row views by them.
		defaultConfig.layoutId = R.layout.default_dialog_layout;
		defaultConfig.customContainerId = R.id.default_dialog_custom_layout_container;
		defaultConfig.messageId = R.id.default_dialog_message;
		defaultConfig.titleId = R.id.default_dialog_title;
		defaultConfig.positiveId = R.id.default_dialog_positive_btn;
		defaultConfig.negativeId = R.id.default_dialog_negative_btn;
		defaultConfig.neutralId = R.id.default_dialog_neutral_btn;
		defaultConfig.listId = R.id.default_dialog_listview;
		// Each style object is created before its fields are filled; otherwise the assignments
		// below would hit null.
		defaultConfig.multiChoiceStyle = new MultiChoiceStyle();
		defaultConfig.multiChoiceStyle.checkBoxId = R.id.default_dialog_multiple_choice_checkbox;
		defaultConfig.multiChoiceStyle.textId = R.id.default_dialog_multiple_choice_text;
		defaultConfig.multiChoiceStyle.layoutId = R.layout.default_mutliple_choice_item;
		defaultConfig.singleChoiceStyle = new ListOption();
		// SingleChoiceAdapter finds the radio button by radioButtonId.
		// textId uses the same id, so the label text is set on the radio button itself.
		defaultConfig.singleChoiceStyle.radioButtonId = R.id.default_dialog_single_choice_radio_button;
		defaultConfig.singleChoiceStyle.textId = R.id.default_dialog_single_choice_radio_button;
		defaultConfig.singleChoiceStyle.layoutId = R.layout.default_single_choice_item;
	}
	
	public static final void showMessage(final Context context, int titleId, int textId){
		showMessage(context, defaultConfig, titleId, textId);
	}
	
	public static final void showMessage(final Context context, DialogConfig config, int titleId, int textId){
		// A null listener means the OK button only dismisses the dialog.
		showMessage(context, config, titleId, textId, null);
	}
	
	public static final void showMessage(final Context context, int titleId, int textId, OnClickListener listener){
		showMessage(context, defaultConfig, titleId, textId, listener);
	}
	
	public static final void showMessage(final Context context, DialogConfig config, int titleId, int textId, OnClickListener listener){
		DialogBuilder builder = new DialogBuilder(context, config);
		builder.setTitle(titleId);
		builder.setMessage(textId);
		builder.setPositiveButton(R.string.ok, listener);
		builder.create().show();
	}
	
	public static final void showCustomViewDialog(Context context, DialogConfig config, int layoutId, int titleId, OnClickListener listener){
		DialogBuilder builder = new DialogBuilder(context, config);
		// Inflated without a parent; DialogBuilder later adds the view to the custom container.
		View v = LayoutInflater.from(context).inflate(layoutId, null);
		builder.setCustomView(v);
		builder.setTitle(titleId);
		builder.setPositiveButton(R.string.ok, listener);
		builder.create().show();
	}
	
	public static final void showBugReportDialog(final Context context, int titleId, int textId){
		DialogBuilder builder = new DialogBuilder(context, defaultConfig);
		builder
			.setTitle(titleId)
			.setMessage(textId)
			.setPositiveButton(R.string.ok, null);
		// Sends the email from the negative button, after which the dialog is dismissed as with
		// any other button.
		builder.setNegativeButton(R.string.send_bug_report_btn, new OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ShareHelper.sendEmail(context, SUPPORT_EMAILS, "Bug report!", "Please describe the bug, also the steps to reproduce the bug, " +
						"it will help a lot! Thank you! ", AppLog.buildReport());
			}
		});
		
		builder.create().show();
	}
	
	public static final void showMessage(Context context, int titleId, String text){
		showMessage(context, titleId, text, null);
	}
	
	public static final void showMessage(Context context, int titleId, String text, OnClickListener listener){
		DialogBuilder builder = new DialogBuilder(context, defaultConfig);
		builder
			.setTitle(titleId)
			.setMessage(text)
			.setPositiveButton(R.string.ok, listener);
		builder.create().show();
	}
	
	public static final boolean showMessageOnce(Activity context, String historyKey, int viewId, int titleId, OnClickListener listener){
		return  showMessageOnce(context, defaultConfig, historyKey, viewId, titleId, listener);
	}
	
	public static final boolean showMessageOnce(Activity context, DialogConfig config, String historyKey, int viewId, int titleId, OnClickListener listener){
		boolean result = false;
		// The dialog is shown only while the flag stored under historyKey reads false.
		boolean shouldDisplay = !PreferenceStore.getBoolean(context, historyKey);
		if (shouldDisplay){
			result = true;
			showCustomViewDialog(context, config, viewId, titleId, listener);
			// The flag is set after showing, so every later call with the same key returns false
			// and shows nothing.
			PreferenceStore.putBoolean(context, historyKey, true);
		}
		return result;
		
	}
	
	public static final void showConfirmDialog(Context context, int titleId, int positiveTitle, int negativeTitle, OnClickListener listener){
		DialogBuilder builder = new DialogBuilder(context, defaultConfig);
		builder.setTitle(titleId);
		// The negative button has no listener and only closes the dialog.
		builder.setNegativeButton(negativeTitle, null);
		builder.setPositiveButton(positiveTitle, listener);
		builder.create().show();
	}
	
	public static final Dialog showLayoutDialog(Context context, int titleId, int layoutId){
		DialogBuilder builder = new DialogBuilder(context, defaultConfig);
		builder.setTitle(titleId);
		View v = LayoutInflater.from(context).inflate(layoutId, null);
		builder.setCustomView(v);
		// This dialog has no buttons and cannot be cancelled, so the caller must dismiss the
		// returned dialog.
		builder.setCancelable(false);
		Dialog dialog = builder.create();
		dialog.show();
		return dialog;
	}
	
	public static final Dialog showNumberPicker(Context context, int title, int minValue, int maxValue, final NumberPickerListener listener){
		// Starts the picker at maxValue.
		return showNumberPicker(context, title, minValue, maxValue, maxValue, listener);
	}
	
	public static final Dialog showNumberPicker(Context context, int title, int minValue, int maxValue, int currentValue, final NumberPickerListener listener){
		DialogBuilder builder = new DialogBuilder(context, defaultConfig);
		builder.setTitle(title);
		
		View numberPickerLayout = LayoutInflater.from(context).inflate(R.layout.number_picker_layout, null);
		
		final NumberPicker picker = numberPickerLayout.findViewById(R.id.countSelectorNumberPicker);
	    picker.setMinValue(minValue);
        picker.setMaxValue(maxValue);
        // Scrolling stops at minValue and maxValue instead of wrapping around.
        picker.setWrapSelectorWheel(false);
        picker.setValue(currentValue);
        builder.setCustomView(numberPickerLayout);
        // With cancel disabled, only OK closes the picker.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.ok, new OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The value is read at the moment OK is clicked, and the dialog is dismissed
				// afterwards.
				if (listener != null) listener.onNumberPicked(picker.getValue());
				
			}
		});
        
        // The dialog is returned without being shown, so the caller must call show.
        return builder.create();
	}
	
	/**
	 * Receives the value chosen when OK is pressed.
	 */
	public interface NumberPickerListener{
		void onNumberPicked(int number);
	}
}
