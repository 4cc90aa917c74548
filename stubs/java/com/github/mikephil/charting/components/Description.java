/*
 * Stand-in for MPAndroidChart's Description. MPAndroidChart (com.github.mikephil.charting) is not served by any registry these machines reach.
 * The app turns it off; the stand-in draws no description.
 */
package com.github.mikephil.charting.components;

public class Description {

    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
