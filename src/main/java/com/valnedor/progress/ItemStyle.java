/*
 * Typeface, row layout id and label view id shared by row styles.
 */
package com.valnedor.progress;

import android.graphics.Typeface;

public class ItemStyle {

	public Typeface typeface;
	public int layoutId;
	public int textId;
}
