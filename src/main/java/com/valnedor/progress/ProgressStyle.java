/*
 * Holds the layout resource and the bar and cancel button IDs that ProgressHelper.show looks up in
 * it.
 */
package com.valnedor.progress;

public class ProgressStyle
{
    public int barId;
    public int cancelButtonId;
    public int layoutRes;
}
