// Stand-in for MPAndroidChart v2.1 (PhilJay, Apache-2.0, not on Maven Central): a view drawing one plain slice per entry.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

public class PieChart extends Chart<PieData>
{
    private boolean mUsePercentValues;
    private boolean mRotationEnabled = true;
    private boolean mDrawHole = true;
    private float mHoleRadius = 50f;
    private int mHoleColor = Color.WHITE;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PieChart(Context context) { super(context); }

    public PieChart(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setUsePercentValues(boolean enabled) { mUsePercentValues = enabled; }

    /**
     * The flag is only stored: this stub has no touch handling, while MPAndroidChart's PieChart
     * lets the user spin the chart when rotation is enabled.
     */
    public void setRotationEnabled(boolean enabled) { mRotationEnabled = enabled; }

    public void setDrawHoleEnabled(boolean enabled) { mDrawHole = enabled; }

    public void setHoleRadius(float percent) { mHoleRadius = percent; }

    public void setHoleColor(int color) { mHoleColor = color; }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if (mData != null)
        {
            PieDataSet set = mData.getDataSet();
            float total = 0f;
            for (Entry e : set.getYVals())
                total += e.getVal();
            float r = Math.min(getWidth(), getHeight()) / 2f, cx = getWidth() / 2f, cy = getHeight() / 2f;
            RectF box = new RectF(cx - r, cy - r, cx + r, cy + r);
            float angle = 270f;
            for (int i = 0; i < set.getYVals().size(); i++)
            {
                Entry e = set.getYVals().get(i);
                float sweep = total > 0 ? 360f * e.getVal() / total : 0f;
                mPaint.setColor(set.getColor(i));
                canvas.drawArc(box, angle, sweep, true, mPaint);
                double mid = Math.toRadians(angle + sweep / 2);
                drawValue(canvas, set, mUsePercentValues ? 100f * e.getVal() / total : e.getVal(),
                        cx + (float) Math.cos(mid) * r * 0.7f, cy + (float) Math.sin(mid) * r * 0.7f);
                angle += sweep;
            }
            if (mDrawHole)
            {
                mPaint.setColor(mHoleColor);
                canvas.drawCircle(cx, cy, r * mHoleRadius / 100f, mPaint);
            }
        }
        super.onDraw(canvas);
    }
}
