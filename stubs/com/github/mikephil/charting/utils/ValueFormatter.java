// Stand-in for MPAndroidChart v2.1 (PhilJay, Apache-2.0, not on Maven Central): turns a value into its label.
package com.github.mikephil.charting.utils;

public interface ValueFormatter
{
    String getFormattedValue(float value);
}
