// Stand-in for CoverFlowCarousel (Martin Appl's CarouselWidget, Apache-2.0, not on Maven Central):
// a plain view group showing the adapter's view at the selected position, without the cover-flow effect.
package com.appl.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Adapter;
import android.widget.FrameLayout;

public class CoverFlowCarousel extends FrameLayout
{
    private Adapter mAdapter;
    private int mSelection;
    private int mChildWidth = LayoutParams.WRAP_CONTENT;
    private int mChildHeight = LayoutParams.WRAP_CONTENT;

    public CoverFlowCarousel(Context context) { super(context); }

    public CoverFlowCarousel(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setChildWidth(int width)
    {
        mChildWidth = width;
        resizeChild();
    }

    public void setChildHeight(int height)
    {
        mChildHeight = height;
        resizeChild();
    }

    public void setAdapter(Adapter adapter)
    {
        mAdapter = adapter;
        mSelection = 0;
        showSelection();
    }

    public Adapter getAdapter() { return mAdapter; }

    public void setSelection(int position)
    {
        if (mAdapter == null)
            throw new IllegalStateException("You are trying to set selection on widget without adapter");
        if (position < 0 || position > mAdapter.getCount() - 1)
            throw new IllegalArgumentException("Position index must be in range of adapter values (0 - getCount()-1)");
        mSelection = position;
        showSelection();
    }

    private void showSelection()
    {
        removeAllViews();
        if (mAdapter != null && mSelection < mAdapter.getCount())
            addView(mAdapter.getView(mSelection, null, this), new LayoutParams(mChildWidth, mChildHeight, Gravity.CENTER));
    }

    private void resizeChild()
    {
        if (getChildCount() > 0)
            getChildAt(0).setLayoutParams(new LayoutParams(mChildWidth, mChildHeight, Gravity.CENTER));
    }
}
