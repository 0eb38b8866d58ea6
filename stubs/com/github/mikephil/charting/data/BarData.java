// Stand-in for MPAndroidChart v2.1 (PhilJay, Apache-2.0, not on Maven Central): the data of a bar chart.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarData extends ChartData<BarDataSet>
{
    public BarData(List<String> xVals, BarDataSet dataSet) { super(xVals, dataSet); }
}
