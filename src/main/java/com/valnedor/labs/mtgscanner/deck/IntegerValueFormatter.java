package com.valnedor.labs.mtgscanner.deck;

import com.github.mikephil.charting.h.i;

public class IntegerValueFormatter implements i {

    @Override
    public String a(float val) {
        // The cast truncates toward zero: 2.9f gives "2" and -1.5f gives "-1".
        return String.valueOf((int)val);
    }

}
