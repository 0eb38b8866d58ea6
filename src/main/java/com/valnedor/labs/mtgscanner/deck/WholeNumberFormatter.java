/*
 * Chart labels: positive values lose their fraction through an int cast (3.7 shows 3), while zero
 * and negative values show nothing.
 */
package com.valnedor.labs.mtgscanner.deck;

import com.github.mikephil.charting.utils.ValueFormatter;

//removes decimals
public class WholeNumberFormatter implements ValueFormatter {

    @Override
    public String getFormattedValue(float value) {
        return value > 0 ?  String.valueOf((int) value) : "";
    }
}
