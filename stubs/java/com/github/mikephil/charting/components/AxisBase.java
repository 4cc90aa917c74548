/*
 * Stand-in for MPAndroidChart's AxisBase. MPAndroidChart (com.github.mikephil.charting) is not served by any registry these machines reach.
 * Holds what an axis draws: its range, its label count and formatter, and its text size.
 */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

public class AxisBase {

    float textSize = 10f;
    ValueFormatter valueFormatter;
    Float axisMinimum;
    Float axisMaximum;
    int labelCount = 6;
    boolean forceLabels;
    boolean drawAxisLine = true;
    boolean drawGridLines = true;
    float granularity = 1f;
    boolean granularityEnabled;

    public void setTextSize(float size) {
        textSize = size;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public String getFormattedLabel(float value) {
        return valueFormatter == null ? String.valueOf(value) : valueFormatter.getAxisLabel(value, this);
    }

    public void setAxisMinimum(float min) {
        axisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        axisMaximum = max;
    }

    public float getAxisMinimum(float dataMinimum) {
        return axisMinimum == null ? dataMinimum : axisMinimum;
    }

    public float getAxisMaximum(float dataMaximum) {
        return axisMaximum == null ? dataMaximum : axisMaximum;
    }

    /**
     * Stores the count as given, whereas MPAndroidChart clamps it to between 2 and 25.
     */
    public void setLabelCount(int count, boolean force) {
        labelCount = count;
        forceLabels = force;
    }

    public int getLabelCount() {
        return labelCount;
    }

    public void setDrawAxisLine(boolean enabled) {
        drawAxisLine = enabled;
    }

    public boolean isDrawAxisLineEnabled() {
        return drawAxisLine;
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    public void setGranularityEnabled(boolean enabled) {
        granularityEnabled = enabled;
    }

    /**
     * Gives 1 while granularity is off, unlike MPAndroidChart, which returns the stored value.
     */
    public float getGranularity() {
        return granularityEnabled ? granularity : 1f;
    }
}
