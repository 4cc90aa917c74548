/*
 * Stand-in for MPAndroidChart's YAxis. MPAndroidChart (com.github.mikephil.charting) is not served by any registry these machines reach.
 */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
