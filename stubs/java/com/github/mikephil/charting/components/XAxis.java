/*
 * Stand-in for MPAndroidChart's XAxis. MPAndroidChart (com.github.mikephil.charting) is not served by any registry these machines reach.
 * Its labels are drawn below the bars.
 */
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    private XAxisPosition position = XAxisPosition.BOTTOM;
    private boolean centerAxisLabels;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public void setCenterAxisLabels(boolean enabled) {
        centerAxisLabels = enabled;
    }

    public enum XAxisPosition {
        /**
         * MPAndroidChart has more positions.
         */
        BOTTOM
    }
}
