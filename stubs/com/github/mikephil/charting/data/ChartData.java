// Stand-in for MPAndroidChart v2.1 (PhilJay, Apache-2.0, not on Maven Central): x-labels and data sets of a chart.
package com.github.mikephil.charting.data;

import java.util.Collections;
import java.util.List;

public abstract class ChartData<T extends DataSet<? extends Entry>>
{
    protected List<String> mXVals;
    protected List<T> mDataSets;

    public ChartData(List<String> xVals, T dataSet)
    {
        mXVals = xVals;
        mDataSets = Collections.singletonList(dataSet);
    }

    public List<String> getXVals() { return mXVals; }

    public int getXValCount() { return mXVals.size(); }

    public T getDataSetByIndex(int index) { return mDataSets.get(index); }
}
