/*
 * Links WeightReportActivity's view fields to views found by id in a source view, and clears them
 * again on unbind. Each lookup uses ButterKnife's required-view helper, which fails when an id is
 * missing or the view has another type. The name string passed with each lookup is used in that
 * failure message.
 */
package com.zallevex.piggery_manager.ui.reports;

import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.piggery_manager.R;
import com.zallevex.piggery_manager.util.CustomSearchableSpinner;

public class WeightReportActivity_ViewBinding implements Unbinder {
    /**
     * Also serves as the bound flag: it is non-null from construction until unbind clears it.
     */
    private WeightReportActivity target;

    /**
     * Assigns every annotated view field of the activity at construction, using source as the root
     * for the id lookups.
     */
    public WeightReportActivity_ViewBinding(WeightReportActivity target, View source) {
        this.target = target;

        target.reportTitle = Utils.findRequiredViewAsType(source, R.id.report_title, "field 'reportTitle'", TextView.class);
        target.number_of_active_cattle = Utils.findRequiredViewAsType(source, R.id.number_of_active_cattle, "field 'number_of_active_cattle'", TextView.class);
        target.btn_export_weight_report = Utils.findRequiredViewAsType(source, R.id.btn_export_weight_report, "field 'btn_export_weight_report'", TextView.class);
        target.number_of_active_cattle_with_weight_records = Utils.findRequiredViewAsType(source, R.id.number_of_active_cattle_with_weight_records, "field 'number_of_active_cattle_with_weight_records'", TextView.class);
        target.number_of_active_cattle_with_no_weight_records = Utils.findRequiredViewAsType(source, R.id.number_of_active_cattle_with_no_weight_records, "field 'number_of_active_cattle_with_no_weight_records'", TextView.class);
        target.cattleSpinner = Utils.findRequiredViewAsType(source, R.id.toolbar_spinner, "field 'cattleSpinner'", CustomSearchableSpinner.class);
        target.tableLayout = target.tableLayout = Utils.findRequiredViewAsType(source, R.id.table_records, "field 'tableLayout'", TableLayout.class);
    }

    @Override
    public void unbind() {
        WeightReportActivity target = this.target;
        // A second unbind throws, because target was already cleared by the first one.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The reference is dropped before the fields are nulled, so a repeated call fails at the
        // check above.
        this.target = null;

        target.reportTitle = null;
        target.number_of_active_cattle = null;
        target.btn_export_weight_report = null;
        target.number_of_active_cattle_with_weight_records = null;
        target.number_of_active_cattle_with_no_weight_records = null;
        target.cattleSpinner = null;
        target.tableLayout = null;
    }
}
