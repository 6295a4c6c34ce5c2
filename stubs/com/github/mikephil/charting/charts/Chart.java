/*
 * Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, served by no registry reachable
 * here), with only the members the app calls. It holds the data, labels and values the screens set
 * and draws them plainly (no touch, zoom or animation): slices or lines in the data set colors, the
 * formatted values, the axis labels and a legend, so the numbers show on screen and in the image
 * that saveToGallery writes.
 */
package com.github.mikephil.charting.charts;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * A base chart view in which onDraw and getChartBitmap share one drawChart pass. Without entries
 * it centers a placeholder message. Otherwise it insets the area by the extra offsets plus 10 dp
 * per side. drawLegend then lays out wrapped legend rows upward from the bottom and returns the
 * new bottom edge. The rest, kept at least 1 px wide and tall, goes to the subclass's drawData,
 * and the description is drawn last at the bottom right. Legend colors are matched to labels by
 * index, so they need at least as many entries. saveToGallery uses MediaStore with a DCIM relative
 * path on Android 10 and later, and otherwise writes into the public DCIM folder and registers the
 * file. Any exception is logged and returns false.
 */
public abstract class Chart<T extends ChartData<?>> extends View {
    private static final String LOG_TAG = "MPAndroidChart";

    protected T mData;
    protected final Description mDescription = new Description();
    protected final Legend mLegend = new Legend();
    protected float mExtraLeftOffset, mExtraTopOffset, mExtraRightOffset, mExtraBottomOffset;
    protected final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mShapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setData(T data) {
        mData = data;
        invalidate();
    }

    public T getData() {
        return mData;
    }

    public void notifyDataSetChanged() {
        invalidate();
    }

    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    /** Extra offsets in dp around the drawing area. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        mExtraLeftOffset = left;
        mExtraTopOffset = top;
        mExtraRightOffset = right;
        mExtraBottomOffset = bottom;
        invalidate();
    }

    /** No animation here: the chart is drawn at once. */
    public void animateX(int durationMillis) {
        invalidate();
    }

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawChart(canvas, getWidth(), getHeight());
    }

    private void drawChart(Canvas canvas, int width, int height) {
        if (mData == null || mData.getEntryCount() == 0) {
            mTextPaint.setColor(Color.rgb(247, 189, 51));
            mTextPaint.setTextSize(dp(12f));
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", width / 2f, height / 2f, mTextPaint);
            return;
        }
        float left = dp(mExtraLeftOffset) + dp(10f);
        float top = dp(mExtraTopOffset) + dp(10f);
        float right = width - dp(mExtraRightOffset) - dp(10f);
        float bottom = height - dp(mExtraBottomOffset) - dp(10f);
        if (mLegend.isEnabled()) {
            bottom = drawLegend(canvas, left, right, bottom);
        }
        drawData(canvas, left, top, Math.max(left + 1, right), Math.max(top + 1, bottom));
        if (mDescription.isEnabled()) {
            mTextPaint.setColor(mDescription.getTextColor());
            mTextPaint.setTextSize(dp(mDescription.getTextSize()));
            mTextPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(mDescription.getText(), width - dp(mDescription.getXOffset()),
                    height - dp(mDescription.getYOffset()), mTextPaint);
        }
    }

    /** Draws the legend rows at the bottom and returns the y above them. */
    private float drawLegend(Canvas canvas, float left, float right, float bottom) {
        List<String> labels = getLegendLabels();
        List<Integer> colors = getLegendColors();
        float textSize = dp(mLegend.getTextSize());
        float formSize = textSize * 0.8f;
        mTextPaint.setTextSize(textSize);
        mTextPaint.setColor(mLegend.getTextColor());
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        float lineHeight = textSize * 1.4f;
        // lay out left to right, wrapping when the row is full
        float x = left;
        int rows = 1;
        for (String label : labels) {
            float w = formSize + dp(4f) + mTextPaint.measureText(label) + dp(12f);
            if (x + w > right && x > left) {
                rows++;
                x = left;
            }
            x += w;
        }
        float y = bottom - dp(mLegend.getYOffset()) - lineHeight * (rows - 1);
        float rowTop = y - lineHeight;
        x = left;
        for (int i = 0; i < labels.size(); i++) {
            String label = labels.get(i);
            float w = formSize + dp(4f) + mTextPaint.measureText(label) + dp(12f);
            if (x + w > right && x > left) {
                y += lineHeight;
                x = left;
            }
            mShapePaint.setStyle(Paint.Style.FILL);
            mShapePaint.setColor(colors.get(i));
            if (mLegend.getForm() == Legend.LegendForm.CIRCLE) {
                canvas.drawCircle(x + formSize / 2f, y - formSize / 2f, formSize / 2f, mShapePaint);
            } else if (mLegend.getForm() != Legend.LegendForm.NONE && mLegend.getForm() != Legend.LegendForm.EMPTY) {
                canvas.drawRect(x, y - formSize, x + formSize, y, mShapePaint);
            }
            canvas.drawText(label, x + formSize + dp(4f), y, mTextPaint);
            x += w;
        }
        return rowTop - dp(6f);
    }

    protected abstract List<String> getLegendLabels();

    protected abstract List<Integer> getLegendColors();

    protected abstract void drawData(Canvas canvas, float left, float top, float right, float bottom);

    /** The chart drawn on a white background; an unlaid-out chart is drawn at 1080 x 720. */
    public Bitmap getChartBitmap() {
        int width = getWidth() > 0 ? getWidth() : 1080;
        int height = getHeight() > 0 ? getHeight() : 720;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        drawChart(canvas, width, height);
        return bitmap;
    }

    /**
     * Saves the chart as a PNG image named after the title into the device gallery (the DCIM
     * folder; through MediaStore on Android 10 and later). Returns whether it was written.
     */
    public boolean saveToGallery(String title) {
        String fileName = title.endsWith(".png") ? title : title + ".png";
        Bitmap bitmap = getChartBitmap();
        ContentResolver resolver = getContext().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, fileName);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        values.put(MediaStore.Images.Media.DESCRIPTION, "MPAndroidChart-Library Save");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
                Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                if (uri == null) return false;
                try (OutputStream out = resolver.openOutputStream(uri)) {
                    if (out == null) return false;
                    return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
            }
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            if (!dir.exists() && !dir.mkdirs()) return false;
            File file = new File(dir, fileName);
            try (OutputStream out = new FileOutputStream(file)) {
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) return false;
            }
            values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
            return resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) != null;
        } catch (Exception e) {
            Log.e(LOG_TAG, "saveToGallery failed", e);
            return false;
        }
    }
}
