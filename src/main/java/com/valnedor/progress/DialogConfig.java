package com.valnedor.progress;

import android.graphics.Typeface;

/**
 * Layout and view ids, row styles and typeface that DialogBuilder builds a dialog from.
 */
public class DialogConfig {

	public int layoutId;
	public int customContainerId;
	public int messageId;
	public int titleId;
	public int positiveId;
	public int negativeId;
	public int neutralId;
	public int listId;

	public MultiChoiceStyle multiChoiceStyle;
	public ListOption singleChoiceStyle;

	public Typeface typeface;
}
