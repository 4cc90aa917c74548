/*
 * Labels the left axis of an MPAndroidChart chart with a reversed scale, where each step of 4 up
 * the axis shows a number 4 lower, so 8 shows 32 and 28 shows 12.
 */
package com.ralrizo.vibrasenset.utils;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.ValueFormatter;

public class ValueFormatterColdPerceptionLeft extends ValueFormatter {

    @Override
    public String getAxisLabel(float value, AxisBase axis) {

        // Values off the exact grid, such as 10 or 8.5, match no branch and keep this empty label.
        String valReturn = "";

        if (value == 8f) {
            valReturn = "32";
        } else if (value == 12f) {
            valReturn = "28";
        } else if (value == 16f) {
            valReturn = "24";
        } else if (value == 20f) {
            valReturn = "20";
        } else if (value == 24f) {
            valReturn = "16";
        } else if (value == 28f) {
            valReturn = "12";
        } else if (value == 32f) {
            valReturn = "Not Sensed";
        }

        return valReturn;
    }

}
