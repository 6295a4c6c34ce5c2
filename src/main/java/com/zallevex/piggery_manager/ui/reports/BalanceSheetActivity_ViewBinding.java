/*
 * Attaches four views found under a source view to fields of a BalanceSheetActivity, and unbind
 * later clears them through Butter Knife's Unbinder contract. The constructor fills the fields;
 * unbind nulls the same four and works only once.
 */
package com.zallevex.piggery_manager.ui.reports;

import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.piggery_manager.R;

public class BalanceSheetActivity_ViewBinding implements Unbinder {
    private BalanceSheetActivity target;

    public BalanceSheetActivity_ViewBinding(BalanceSheetActivity target, View source) {
        this.target = target;

        // Throws if the id is absent or the view has another type. The income field takes the
        // assets table, and the expenses field takes the liabilities table.
        target.mIncomeTabLayout = Utils.findRequiredViewAsType(source, R.id.table_assets, "field 'mIncomeTabLayout'", TableLayout.class);
        target.mExpensesTabLayout = Utils.findRequiredViewAsType(source, R.id.table_liabilities, "field 'mExpensesTabLayout'", TableLayout.class);
        target.mNetWorth = Utils.findRequiredViewAsType(source, R.id.total_liability_and_equity, "field 'mNetWorth'", TextView.class);
        target.reportTitle = Utils.findRequiredViewAsType(source, R.id.report_title, "field 'reportTitle'", TextView.class);
    }

    @Override
    public void unbind() {
        BalanceSheetActivity t = this.target;
        // A second call finds target already null, so it throws here.
        if (t == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        t.mIncomeTabLayout = null;
        t.mExpensesTabLayout = null;
        t.mNetWorth = null;
        t.reportTitle = null;
    }
}
