/*
 * Binds and clears the two views of LineChartActivity for ButterKnife: the constructor finds the
 * title text and the line chart by id in the source view and fails if either is missing or of the
 * wrong type, and unbind sets them to null.
 */
package com.zallevex.piggery_manager.ui.reports;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.piggery_manager.R;
import com.github.mikephil.charting.charts.LineChart;

public class LineChartActivity_ViewBinding implements Unbinder {
    private LineChartActivity activity;

    public LineChartActivity_ViewBinding(LineChartActivity activity, View source) {
        this.activity = activity;
        activity.reportTitle = Utils.findRequiredViewAsType(source, R.id.report_title, "field 'reportTitle'", TextView.class);
        activity.mChart = Utils.findRequiredViewAsType(source, R.id.line_chart, "field 'mChart'", LineChart.class);
    }

    @Override
    public void unbind() {
        LineChartActivity activity = this.activity;
        if (activity == null) {
            // A second unbind throws here, because the first one cleared the activity reference.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.activity = null;
        activity.reportTitle = null;
        activity.mChart = null;
    }
}
