/*
 * Hides the axis text by giving an empty label for every value the chart asks about.
 */
package com.ralrizo.vibrasenset.utils;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.ValueFormatter;

public class ValueFormatterWarmPerceptionRight extends ValueFormatter {
    @Override
    public String getAxisLabel(float value, AxisBase axis) {
        return "";
    }
}
