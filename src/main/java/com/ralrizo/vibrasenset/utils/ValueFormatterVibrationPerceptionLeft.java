/*
 * Labels the left axis of an MPAndroidChart chart by echoing each multiple of 4 from 0 to 24 as
 * its own number and marking 28 as not sensed.
 */
package com.ralrizo.vibrasenset.utils;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.ValueFormatter;

public class ValueFormatterVibrationPerceptionLeft extends ValueFormatter {
    @Override
    public String getAxisLabel(float value, AxisBase axis) {

        // The exact float comparisons give text only to those grid values, so 2 or 27.9 return
        // this empty string.
        String valReturn = "";

        if (value == 0) {
            valReturn = "0";
        } else if (value == 4) {
            valReturn = "4";
        } else if (value == 8) {
            valReturn = "8";
        } else if (value == 12) {
            valReturn = "12";
        } else if (value == 16) {
            valReturn = "16";
        } else if (value == 20) {
            valReturn = "20";
        } else if (value == 24) {
            valReturn = "24";
        } else if (value == 28) {
            valReturn = "Not Sensed";
        }

        return valReturn;
    }
}
