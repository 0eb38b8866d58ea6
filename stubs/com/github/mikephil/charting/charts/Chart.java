// Stand-in for MPAndroidChart v2.1 (PhilJay, Apache-2.0, not on Maven Central): keeps what the app hands a chart.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;

public abstract class Chart<T extends ChartData<?>> extends View
{
    protected T mData;
    protected String mDescription = "Description";
    protected final Paint mDescPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Legend mLegend = new Legend();

    public Chart(Context context) { this(context, null); }

    public Chart(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mDescPaint.setTextAlign(Paint.Align.RIGHT);
        mValuePaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(T data) { mData = data; }

    public T getData() { return mData; }

    public void setDescription(String desc) { mDescription = desc; }

    public String getDescription() { return mDescription; }

    public void setDescriptionColor(int color) { mDescPaint.setColor(color); }

    public void setDescriptionTextSize(float size) { mDescPaint.setTextSize(size); }

    public void setDescriptionTypeface(Typeface t) { mDescPaint.setTypeface(t); }

    /** No animation in the stand-in: the chart is simply redrawn. */
    public void animateY(int durationMillis, Easing.EasingOption easing) { invalidate(); }

    public Legend getLegend() { return mLegend; }

    /** Draws one value label with the data set's text style and formatter. */
    protected void drawValue(Canvas canvas, DataSet<?> set, float value, float x, float y)
    {
        if (!set.isDrawValuesEnabled())
            return;
        mValuePaint.setColor(set.getValueTextColor());
        mValuePaint.setTextSize(set.getValueTextSize());
        mValuePaint.setTypeface(set.getValueTypeface());
        String text = set.getValueFormatter() != null ? set.getValueFormatter().getFormattedValue(value) : String.valueOf(value);
        canvas.drawText(text, x, y, mValuePaint);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // With no data this stub draws only the description, while MPAndroidChart's Chart draws
        // its no-data message instead.
        if (mDescription != null && mDescription.length() > 0)
            canvas.drawText(mDescription, getWidth() - 10, getHeight() - 10, mDescPaint);
    }
}
