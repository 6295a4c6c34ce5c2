/*
 * Fills the seven bound view fields of TransactionsReportActivity from a source view and clears
 * them again. The constructor looks up each id as a required view of the stated type. unbind nulls
 * target before clearing the fields, so a second call throws IllegalStateException.
 */
package com.zallevex.piggery_manager.ui.reports;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.piggery_manager.R;
import com.github.mikephil.charting.charts.PieChart;

public class TransactionsReportActivity_ViewBinding implements Unbinder {
    private TransactionsReportActivity target;

    public TransactionsReportActivity_ViewBinding(TransactionsReportActivity target, View source) {
        this.target = target;

        // Each lookup passes the field's name, so a missing or wrongly typed view reports which
        // binding failed.
        target.mTotalAssets = Utils.findRequiredViewAsType(source, R.id.total_assets, "field 'mTotalAssets'", TextView.class);
        target.mTotalLiabilities = Utils.findRequiredViewAsType(source, R.id.total_liabilities, "field 'mTotalLiabilities'", TextView.class);
        target.mNetWorth = Utils.findRequiredViewAsType(source, R.id.net_worth, "field 'mNetWorth'", TextView.class);
        target.mBalanceSheetButton = Utils.findRequiredViewAsType(source, R.id.btn_balance_sheet, "field 'mBalanceSheetButton'", Button.class);
        target.mLineChartButton = Utils.findRequiredViewAsType(source, R.id.btn_line_chart, "field 'mLineChartButton'", Button.class);
        target.reportTitle = Utils.findRequiredViewAsType(source, R.id.report_title, "field 'reportTitle'", TextView.class);
        target.mChart = Utils.findRequiredViewAsType(source, R.id.pie_chart, "field 'mChart'", PieChart.class);
    }

    @Override
    public void unbind() {
        TransactionsReportActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first means the check above rejects any later unbind call.
        this.target = null;

        target.mTotalAssets = null;
        target.mTotalLiabilities = null;
        target.mNetWorth = null;
        target.mBalanceSheetButton = null;
        target.mLineChartButton = null;
        target.reportTitle = null;
        target.mChart = null;
    }
}
