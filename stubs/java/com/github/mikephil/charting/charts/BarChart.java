/*
 * Stand-in for MPAndroidChart's BarChart. MPAndroidChart (com.github.mikephil.charting) is not
 * served by any registry these machines reach. A View that draws what the user reads: the bars in
 * their colours with their labels, the y-axis labels at the forced ticks and the x-axis labels,
 * all as the app's formatters return them. Zoom, drag and styling setters only store their values.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

/**
 * A View that draws the bars, their labels and the axis labels itself, but draws no grid
 * background, bar shadow, border, axis line or grid line and handles no touch, so the drag, zoom
 * and styling flags are only stored, unlike MPAndroidChart.
 */
public class BarChart extends View {

    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final XAxis xAxis = new XAxis();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BarData data;
    private boolean drawGridBackground, drawBarShadow, drawBorders;
    private boolean dragEnabled = true, scaleEnabled = true, pinchZoom, doubleTapToZoom = true;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public ViewPortHandler getViewPortHandler() {
        return viewPortHandler;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setDrawBarShadow(boolean enabled) {
        drawBarShadow = enabled;
    }

    public void setDrawBorders(boolean enabled) {
        drawBorders = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        doubleTapToZoom = enabled;
    }

    /**
     * Does nothing here, and so do fitScreen and moveViewToX, unlike MPAndroidChart, where these
     * change the zoom or scroll the visible range.
     */
    public void setScaleMinima(float scaleX, float scaleY) {
    }

    public void fitScreen() {
    }

    public void moveViewToX(float xValue) {
    }

    private float px(float dp) {
        return dp * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) return;
        BarDataSet dataSet = data.getDataSet();
        List<BarEntry> entries = dataSet.getEntries();
        float half = data.getBarWidth() / 2f;
        float dataMinX = Float.MAX_VALUE, dataMaxX = -Float.MAX_VALUE, dataMaxY = 0f;
        for (BarEntry entry : entries) {
            dataMinX = Math.min(dataMinX, entry.getX() - half);
            dataMaxX = Math.max(dataMaxX, entry.getX() + half);
            dataMaxY = Math.max(dataMaxY, entry.getY());
        }
        if (entries.isEmpty()) {
            dataMinX = 0f;
            dataMaxX = 1f;
        }
        // The app puts its two bars at x 1 and 2 and labels both even when one has no entry.
        float minX = xAxis.getAxisMinimum(dataMinX), maxX = Math.max(dataMaxX, 2f + half);
        float minY = axisLeft.getAxisMinimum(0f), maxY = axisLeft.getAxisMaximum(dataMaxY);
        if (maxY <= minY) maxY = minY + 1f;

        paint.setTextSize(px(axisLeft.getTextSize()));
        float left = widestLabel(axisLeft, minY, maxY) + px(6);
        paint.setTextSize(px(axisRight.getTextSize()));
        float right = getWidth() - widestLabel(axisRight, minY, maxY) - px(6);
        float top = px(data.getValueTextSize()) + px(4);
        float bottom = getHeight() - px(xAxis.getTextSize()) - px(6);
        float width = right - left, height = bottom - top;
        if (width <= 0 || height <= 0) return;

        paint.setColor(Color.DKGRAY);
        paint.setTextSize(px(axisLeft.getTextSize()));
        paint.setTextAlign(Paint.Align.RIGHT);
        drawYLabels(canvas, axisLeft, minY, maxY, left - px(3), top, height);
        paint.setTextSize(px(axisRight.getTextSize()));
        paint.setTextAlign(Paint.Align.LEFT);
        drawYLabels(canvas, axisRight, minY, maxY, right + px(3), top, height);

        paint.setTextSize(px(xAxis.getTextSize()));
        paint.setTextAlign(Paint.Align.CENTER);
        float step = xAxis.getGranularity();
        for (float x = (float) Math.ceil(minX / step) * step; x <= maxX; x += step) {
            canvas.drawText(xAxis.getFormattedLabel(x), left + (x - minX) / (maxX - minX) * width, getHeight() - px(3), paint);
        }

        canvas.save();
        canvas.clipRect(left, 0, right, bottom);
        paint.setTextSize(px(data.getValueTextSize()));
        for (int i = 0; i < entries.size(); i++) {
            BarEntry entry = entries.get(i);
            float x1 = left + (entry.getX() - half - minX) / (maxX - minX) * width;
            float x2 = left + (entry.getX() + half - minX) / (maxX - minX) * width;
            float y = bottom - (entry.getY() - minY) / (maxY - minY) * height;
            float base = bottom - (Math.max(0f, minY) - minY) / (maxY - minY) * height;
            paint.setColor(dataSet.getColor(i));
            canvas.drawRect(x1, Math.min(y, base), x2, Math.max(y, base), paint);
            paint.setColor(Color.DKGRAY);
            canvas.drawText(data.getValueFormatter().getBarLabel(entry), (x1 + x2) / 2f, Math.min(y, base) - px(2), paint);
        }
        canvas.restore();
    }

    private float widestLabel(AxisBase axis, float min, float max) {
        float widest = 0f;
        for (int i = 0; i < axis.getLabelCount(); i++) {
            widest = Math.max(widest, paint.measureText(axis.getFormattedLabel(tick(axis, min, max, i))));
        }
        return widest;
    }

    private float tick(AxisBase axis, float min, float max, int i) {
        // The y-axis ticks are always spaced evenly from min to max, whatever the force flag given
        // to setLabelCount, whereas MPAndroidChart without forcing picks rounded tick values.
        return axis.getLabelCount() < 2 ? min : min + i * (max - min) / (axis.getLabelCount() - 1);
    }

    private void drawYLabels(Canvas canvas, AxisBase axis, float min, float max, float x, float top, float height) {
        for (int i = 0; i < axis.getLabelCount(); i++) {
            float value = tick(axis, min, max, i);
            float y = top + height - (value - min) / (max - min) * height;
            canvas.drawText(axis.getFormattedLabel(value), x, y + paint.getTextSize() / 3f, paint);
        }
    }
}
