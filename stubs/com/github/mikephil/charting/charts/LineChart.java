/*
 * Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, served by no registry reachable
 * here): a line chart with only the members the app calls, drawn plainly (see Chart.java).
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws all data sets in one plot. The x and y bounds span every entry, the left axis's custom
 * minimum replaces the lowest y, and an empty range is widened by one (all y at 5 gives 5 to 6).
 * The y labels are spread evenly, at least two of them. The x labels start at the lowest x, step
 * by the granularity and are rotated in a 40 dp band. Each set becomes one polyline in its first
 * color, with values above the points. The right axis and pinch zoom are only stored here, while
 * the library draws an enabled right axis and applies pinch zoom to gestures.
 */
public class LineChart extends Chart<LineData> {
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private boolean mPinchZoomEnabled = false;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void setPinchZoom(boolean enabled) {
        mPinchZoomEnabled = enabled;
    }

    @Override
    protected List<String> getLegendLabels() {
        List<String> labels = new ArrayList<>();
        for (LineDataSet set : mData.getDataSets()) labels.add(set.getLabel());
        return labels;
    }

    @Override
    protected List<Integer> getLegendColors() {
        List<Integer> colors = new ArrayList<>();
        for (LineDataSet set : mData.getDataSets()) colors.add(set.getColor(0));
        return colors;
    }

    private static String plain(float v) {
        return v == (long) v ? String.valueOf((long) v) : String.format("%.1f", v);
    }

    @Override
    protected void drawData(Canvas canvas, float left, float top, float right, float bottom) {
        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE, yMin = Float.MAX_VALUE, yMax = -Float.MAX_VALUE;
        for (LineDataSet set : mData.getDataSets()) {
            for (Entry e : set.getEntries()) {
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
                yMin = Math.min(yMin, e.getY());
                yMax = Math.max(yMax, e.getY());
            }
        }
        if (mAxisLeft.isAxisMinCustom()) yMin = mAxisLeft.getAxisMinimum();
        if (yMax <= yMin) yMax = yMin + 1f;
        if (xMax <= xMin) xMax = xMin + 1f;

        mTextPaint.setTextSize(dp(10f));
        mTextPaint.setColor(Color.DKGRAY);
        float yLabelWidth = mAxisLeft.isEnabled()
                ? Math.max(mTextPaint.measureText(plain(yMax)), mTextPaint.measureText(plain(yMin))) + dp(6f) : 0f;
        float xLabelHeight = mXAxis.isEnabled() ? dp(40f) : 0f;
        float plotLeft = left + yLabelWidth;
        float plotBottom = bottom - xLabelHeight;
        float plotTop = top + dp(12f);
        float plotRight = right - dp(8f);

        Paint axis = new Paint(Paint.ANTI_ALIAS_FLAG);
        axis.setColor(Color.GRAY);
        axis.setStrokeWidth(dp(1f));
        canvas.drawLine(plotLeft, plotBottom, plotRight, plotBottom, axis);
        canvas.drawLine(plotLeft, plotTop, plotLeft, plotBottom, axis);

        if (mAxisLeft.isEnabled()) {
            int count = Math.max(2, mAxisLeft.getLabelCount());
            mTextPaint.setTextAlign(Paint.Align.RIGHT);
            for (int i = 0; i < count; i++) {
                float v = yMin + (yMax - yMin) * i / (count - 1);
                float y = plotBottom - (plotBottom - plotTop) * i / (count - 1);
                canvas.drawText(mAxisLeft.getFormattedLabel(v), plotLeft - dp(3f), y + dp(3f), mTextPaint);
            }
        }
        float step = Math.max(mXAxis.getGranularity(), 1e-6f);
        if (mXAxis.isEnabled()) {
            mTextPaint.setTextAlign(Paint.Align.RIGHT);
            for (float v = xMin; v <= xMax + step / 2f; v += step) {
                float x = plotLeft + (plotRight - plotLeft) * (v - xMin) / (xMax - xMin);
                float y = plotBottom + dp(12f);
                canvas.save();
                canvas.rotate(mXAxis.getLabelRotationAngle(), x, y);
                canvas.drawText(mXAxis.getFormattedLabel(v), x, y, mTextPaint);
                canvas.restore();
            }
        }

        for (LineDataSet set : mData.getDataSets()) {
            Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
            line.setStyle(Paint.Style.STROKE);
            line.setColor(set.getColor(0));
            line.setStrokeWidth(dp(set.getLineWidth()));
            Path path = new Path();
            ValueFormatter formatter = set.getValueFormatter();
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            mTextPaint.setTextSize(dp(set.getValueTextSize()));
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float x = plotLeft + (plotRight - plotLeft) * (e.getX() - xMin) / (xMax - xMin);
                float y = plotBottom - (plotBottom - plotTop) * (e.getY() - yMin) / (yMax - yMin);
                if (i == 0) path.moveTo(x, y); else path.lineTo(x, y);
                if (set.isDrawValuesEnabled()) {
                    mTextPaint.setColor(set.getValueTextColor(i));
                    canvas.drawText(formatter != null ? formatter.getPointLabel(e) : plain(e.getY()), x, y - dp(5f), mTextPaint);
                }
            }
            canvas.drawPath(path, line);
        }
    }
}
