/*
 * Labels the left axis of an MPAndroidChart chart by echoing each step of 3 from 32 to 47 as its
 * own number and marking 50 as not sensed.
 */
package com.ralrizo.vibrasenset.utils;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.ValueFormatter;

public class ValueFormatterWarmPerceptionLeft extends ValueFormatter {

    @Override
    public String getAxisLabel(float value, AxisBase axis) {
        // Values between steps, such as 33 or 48, fail every equality test and keep this empty
        // label.
        String valReturn = "";

        if (value == 32f) {
            valReturn = "32";
        } else if (value == 35f) {
            valReturn = "35";
        } else if (value == 38f) {
            valReturn = "38";
        } else if (value == 41f) {
            valReturn = "41";
        } else if (value == 44f) {
            valReturn = "44";
        } else if (value == 47f) {
            valReturn = "47";
        } else if (value == 50f) {
            valReturn = "Not Sensed";
        }

        return valReturn;
    }

}
