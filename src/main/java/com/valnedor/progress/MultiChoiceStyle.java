/*
 * Adds the row CheckBox id to the multi-choice row style.
 */
package com.valnedor.progress;

public class MultiChoiceStyle extends ItemStyle {
	
	public int checkBoxId;
}
