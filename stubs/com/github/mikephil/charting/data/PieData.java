// Stand-in for MPAndroidChart v2.1 (PhilJay, Apache-2.0, not on Maven Central): the data of a pie chart.
package com.github.mikephil.charting.data;

import java.util.List;

public class PieData extends ChartData<PieDataSet>
{
    public PieData(List<String> xVals, PieDataSet dataSet) { super(xVals, dataSet); }

    public PieDataSet getDataSet() { return mDataSets.get(0); }
}
