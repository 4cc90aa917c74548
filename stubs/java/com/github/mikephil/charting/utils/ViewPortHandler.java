/*
 * Stand-in for MPAndroidChart's ViewPortHandler. MPAndroidChart (com.github.mikephil.charting) is not served by any registry these machines reach.
 * The stand-in chart does not zoom: the scale limits are stored and refresh leaves the matrix as
 * it is.
 */
package com.github.mikephil.charting.utils;

import android.graphics.Matrix;
import android.view.View;

public class ViewPortHandler {

    private final Matrix matrixTouch = new Matrix();
    private float minScaleX = 1f, maxScaleX = Float.MAX_VALUE, minScaleY = 1f, maxScaleY = Float.MAX_VALUE;

    public void setMinimumScaleX(float scale) {
        minScaleX = scale;
    }

    public void setMaximumScaleX(float scale) {
        maxScaleX = scale;
    }

    public void setMinimumScaleY(float scale) {
        minScaleY = scale;
    }

    public void setMaximumScaleY(float scale) {
        maxScaleY = scale;
    }

    public Matrix getMatrixTouch() {
        return matrixTouch;
    }

    public Matrix refresh(Matrix newMatrix, View chart, boolean invalidate) {
        // Scale limits are not applied, unlike MPAndroidChart.
        matrixTouch.set(newMatrix);
        if (invalidate) chart.invalidate();
        return matrixTouch;
    }
}
