// Stand-in for MPAndroidChart v2.1 (PhilJay, Apache-2.0, not on Maven Central): common settings of legend and axes.
package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.Typeface;

public abstract class ComponentBase
{
    protected boolean mEnabled = true;
    protected int mTextColor = Color.BLACK;
    protected Typeface mTypeface;

    public void setEnabled(boolean enabled) { mEnabled = enabled; }

    public void setTextColor(int color) { mTextColor = color; }

    public void setTypeface(Typeface tf) { mTypeface = tf; }
}
