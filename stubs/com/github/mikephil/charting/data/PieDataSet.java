// Stand-in for MPAndroidChart v2.1 (PhilJay, Apache-2.0, not on Maven Central): the data set of a pie chart.
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet extends DataSet<Entry>
{
    public PieDataSet(List<Entry> yVals, String label) { super(yVals, label); }
}
