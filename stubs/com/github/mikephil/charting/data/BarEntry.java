// Stand-in for MPAndroidChart v2.1 (PhilJay, Apache-2.0, not on Maven Central): a stacked bar entry; its value is the sum of the stack.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry
{
    private final float[] mVals;

    public BarEntry(float[] vals, int xIndex)
    {
        super(sum(vals), xIndex);
        mVals = vals;
    }

    private static float sum(float[] vals)
    {
        float sum = 0f;
        for (float v : vals)
            sum += v;
        return sum;
    }

    public float[] getVals() { return mVals; }
}
