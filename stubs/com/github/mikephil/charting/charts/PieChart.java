/*
 * Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, served by no registry reachable
 * here): a pie chart with only the members the app calls, drawn plainly (see Chart.java).
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the one data set as slices, starting at the top (270 degrees) and going clockwise. Each
 * slice sweeps 360 times its value over the y sum, so 1, 1 and 2 give 90, 90 and 180 degrees, and
 * a zero or negative sweep is skipped. Values and labels sit halfway between the hole edge and the
 * rim, which is 0.75 of the radius with a 50 percent hole. The hole is painted white over the
 * slices, and the center text lines are stacked around the middle. With a slice space and more
 * than one entry, a white line marks each drawn slice's starting edge.
 */
public class PieChart extends Chart<PieData> {
    private CharSequence mCenterText = "";
    private float mCenterTextSize = 12f;
    private boolean mDrawEntryLabels = true;
    private float mHoleRadiusPercent = 50f;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setCenterText(CharSequence text) {
        mCenterText = text == null ? "" : text;
        invalidate();
    }

    /** Size in dp. */
    public void setCenterTextSize(float size) {
        mCenterTextSize = size;
    }

    /** Whether the entry labels are drawn on the slices. */
    public void setDrawSliceText(boolean enabled) {
        mDrawEntryLabels = enabled;
    }

    /** Hole radius in percent of the pie radius. */
    public void setHoleRadius(float percent) {
        mHoleRadiusPercent = percent;
        invalidate();
    }

    /** The slice value as the value formatter shows it (the value itself without a formatter). */
    public String getFormattedValue(PieEntry entry) {
        ValueFormatter formatter = mData.getDataSet().getValueFormatter();
        if (formatter != null) return formatter.getPieLabel(entry.getValue(), entry);
        float v = entry.getValue();
        return v == (long) v ? String.valueOf((long) v) : String.format("%.1f", v);
    }

    @Override
    protected List<String> getLegendLabels() {
        List<String> labels = new ArrayList<>();
        PieDataSet set = mData.getDataSet();
        for (int i = 0; i < set.getEntryCount(); i++) {
            String label = set.getEntryForIndex(i).getLabel();
            labels.add(label == null ? set.getLabel() : label);
        }
        return labels;
    }

    @Override
    protected List<Integer> getLegendColors() {
        List<Integer> colors = new ArrayList<>();
        PieDataSet set = mData.getDataSet();
        for (int i = 0; i < set.getEntryCount(); i++) colors.add(set.getColor(i));
        return colors;
    }

    @Override
    protected void drawData(Canvas canvas, float left, float top, float right, float bottom) {
        PieDataSet set = mData.getDataSet();
        float cx = (left + right) / 2f;
        float cy = (top + bottom) / 2f;
        float radius = Math.min(right - left, bottom - top) / 2f;
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        float total = mData.getYValueSum();
        float angle = 270f;
        mShapePaint.setStyle(Paint.Style.FILL);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < set.getEntryCount(); i++) {
            PieEntry entry = set.getEntryForIndex(i);
            float sweep = total == 0 ? 0 : 360f * entry.getValue() / total;
            if (sweep <= 0) continue;
            mShapePaint.setColor(set.getColor(i));
            canvas.drawArc(oval, angle, sweep, true, mShapePaint);
            if (set.getSliceSpace() > 0 && set.getEntryCount() > 1) {
                Paint gap = new Paint(Paint.ANTI_ALIAS_FLAG);
                gap.setColor(Color.WHITE);
                gap.setStrokeWidth(dp(set.getSliceSpace()));
                double a = Math.toRadians(angle);
                canvas.drawLine(cx, cy, cx + (float) (radius * Math.cos(a)), cy + (float) (radius * Math.sin(a)), gap);
            }
            double mid = Math.toRadians(angle + sweep / 2f);
            float labelRadius = radius * (0.5f + mHoleRadiusPercent / 200f);
            float lx = cx + (float) (labelRadius * Math.cos(mid));
            float ly = cy + (float) (labelRadius * Math.sin(mid));
            if (set.isDrawValuesEnabled()) {
                mTextPaint.setColor(set.getValueTextColor(i));
                mTextPaint.setTextSize(dp(set.getValueTextSize()));
                canvas.drawText(getFormattedValue(entry), lx, ly, mTextPaint);
                ly += mTextPaint.getTextSize();
            }
            if (mDrawEntryLabels && entry.getLabel() != null) {
                mTextPaint.setColor(Color.WHITE);
                mTextPaint.setTextSize(dp(10f));
                canvas.drawText(entry.getLabel(), lx, ly, mTextPaint);
            }
            angle += sweep;
        }
        if (mHoleRadiusPercent > 0) {
            mShapePaint.setColor(Color.WHITE);
            canvas.drawCircle(cx, cy, radius * mHoleRadiusPercent / 100f, mShapePaint);
        }
        String[] lines = mCenterText.toString().split("\n");
        mTextPaint.setColor(Color.BLACK);
        mTextPaint.setTextSize(dp(mCenterTextSize));
        float lineHeight = mTextPaint.getTextSize() * 1.2f;
        float y = cy - lineHeight * (lines.length - 1) / 2f + mTextPaint.getTextSize() / 3f;
        for (String line : lines) {
            canvas.drawText(line, cx, y, mTextPaint);
            y += lineHeight;
        }
    }
}
