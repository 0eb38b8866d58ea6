/*
 * Extends ItemStyle with a public radio button view ID.
 */
package com.valnedor.progress;

public class ListOption extends ItemStyle
{
    public int radioButtonId;
    
    public ListOption() {
        super();
    }
}
