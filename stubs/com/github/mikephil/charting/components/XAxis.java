// Stand-in for MPAndroidChart v2.1 (PhilJay, Apache-2.0, not on Maven Central): the x-axis and its position.
package com.github.mikephil.charting.components;

public class XAxis extends ComponentBase
{
    public enum XAxisPosition
    {
        TOP, BOTTOM
    }

    private XAxisPosition mPosition = XAxisPosition.TOP;

    public void setPosition(XAxisPosition pos) { mPosition = pos; }
}
