// Stand-in for MPAndroidChart v2.1 (PhilJay, Apache-2.0, not on Maven Central): a y-axis and its label formatter.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.utils.ValueFormatter;

public class YAxis extends ComponentBase
{
    private ValueFormatter mValueFormatter;

    public void setValueFormatter(ValueFormatter f) { mValueFormatter = f; }

    public ValueFormatter getValueFormatter() { return mValueFormatter; }
}
