// Stand-in for MPAndroidChart v2.1 (PhilJay, Apache-2.0, not on Maven Central): the data set of a bar chart.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry>
{
    public BarDataSet(List<BarEntry> yVals, String label) { super(yVals, label); }
}
