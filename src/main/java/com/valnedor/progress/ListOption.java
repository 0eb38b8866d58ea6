package com.valnedor.progress;

public class ListOption extends ItemStyle
{
    public int position;
    
    public ListOption() {
        super();
    }
}
