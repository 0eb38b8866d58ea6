// Stand-in for MPAndroidChart v2.1 (PhilJay, Apache-2.0, not on Maven Central): a view drawing each (stacked) bar as plain rectangles.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

public class BarChart extends Chart<BarData>
{
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final XAxis mXAxis = new XAxis();
    private boolean mDrawBorders;
    private boolean mDrawGridBackground = true;
    private final Paint mBorderPaint = new Paint();
    private final Paint mPaint = new Paint();

    public BarChart(Context context) { super(context); }

    public BarChart(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mBorderPaint.setStyle(Paint.Style.STROKE);
    }

    public YAxis getAxisLeft() { return mAxisLeft; }

    public YAxis getAxisRight() { return mAxisRight; }

    public XAxis getXAxis() { return mXAxis; }

    public void setBorderColor(int color) { mBorderPaint.setColor(color); }

    public void setDrawBorders(boolean enabled) { mDrawBorders = enabled; }

    public void setDrawGridBackground(boolean enabled) { mDrawGridBackground = enabled; }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // No axis labels or grid lines are drawn from mAxisLeft, mAxisRight or mXAxis, unlike
        // MPAndroidChart's BarChart, which draws them.
        int w = getWidth(), h = getHeight();
        if (mDrawGridBackground)
            canvas.drawColor(Color.rgb(240, 240, 240));
        if (mData != null && mData.getXValCount() > 0)
        {
            // Only the first data set is drawn here, while MPAndroidChart's BarChart draws every
            // data set.
            BarDataSet set = mData.getDataSetByIndex(0);
            float max = 0f;
            for (BarEntry e : set.getYVals())
                max = Math.max(max, e.getVal());
            float slot = (float) w / mData.getXValCount();
            for (BarEntry e : set.getYVals())
            {
                float left = e.getXIndex() * slot + slot * 0.1f, right = left + slot * 0.8f, bottom = h;
                for (int k = 0; k < e.getVals().length && max > 0; k++)
                {
                    float top = bottom - e.getVals()[k] / max * h;
                    mPaint.setColor(set.getColor(k));
                    canvas.drawRect(left, top, right, bottom, mPaint);
                    drawValue(canvas, set, e.getVals()[k], (left + right) / 2, (top + bottom) / 2);
                    bottom = top;
                }
            }
        }
        if (mDrawBorders)
            canvas.drawRect(0, 0, w - 1, h - 1, mBorderPaint);
        super.onDraw(canvas);
    }
}
