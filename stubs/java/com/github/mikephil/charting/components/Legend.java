/*
 * Stand-in for MPAndroidChart's Legend. MPAndroidChart (com.github.mikephil.charting) is not served by any registry these machines reach.
 * The app turns it off; the stand-in draws no legend.
 */
package com.github.mikephil.charting.components;

public class Legend {

    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
