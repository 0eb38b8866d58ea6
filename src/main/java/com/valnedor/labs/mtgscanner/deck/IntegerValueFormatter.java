/*
 * Formats chart values by casting to int, so 3.9 shows as "3".
 */
package com.valnedor.labs.mtgscanner.deck;

import com.github.mikephil.charting.utils.ValueFormatter;

public class IntegerValueFormatter implements ValueFormatter {

    @Override
    public String getFormattedValue(float val) {
        return String.valueOf((int)val);
    }

}
