// Stand-in for MPAndroidChart v2.1 (PhilJay, Apache-2.0, not on Maven Central): the chart legend (not drawn by the stand-in).
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase
{
}
