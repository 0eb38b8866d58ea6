// Stand-in for MPAndroidChart v2.1 (PhilJay, Apache-2.0, not on Maven Central): easing options for chart animations.
package com.github.mikephil.charting.animation;

public class Easing
{
    public enum EasingOption
    {
        EaseInOutQuad
    }
}
