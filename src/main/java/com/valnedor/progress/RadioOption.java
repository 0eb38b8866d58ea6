/*
 * Extends ItemViewHolder with a public reference to a RadioButton.
 */
package com.valnedor.progress;

import android.widget.RadioButton;

public class RadioOption extends ItemViewHolder
{
    public RadioButton radioButton;
    
    public RadioOption() {
        super();
    }
}
