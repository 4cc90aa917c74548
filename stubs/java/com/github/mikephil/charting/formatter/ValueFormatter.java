/*
 * Stand-in for MPAndroidChart's ValueFormatter. MPAndroidChart (com.github.mikephil.charting) is not served by any registry these machines reach.
 * Turns axis values and bar entries into the texts the chart draws.
 */
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.BarEntry;

public class ValueFormatter {

    public String getAxisLabel(float value, AxisBase axis) {
        return String.valueOf(value);
    }

    public String getBarLabel(BarEntry barEntry) {
        return String.valueOf(barEntry.getY());
    }
}
