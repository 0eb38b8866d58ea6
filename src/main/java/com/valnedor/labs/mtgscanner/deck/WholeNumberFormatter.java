package com.valnedor.labs.mtgscanner.deck;

import com.github.mikephil.charting.h.i;

//removes decimals
public class WholeNumberFormatter implements i {

    @Override
    public String a(float value) {
        // Truncates toward zero, e.g. 3.7 gives "3" and 0.5 gives "0". Zero and negative values
        // give empty text.
        return value > 0 ?  String.valueOf((int) value) : "";
    }
}
