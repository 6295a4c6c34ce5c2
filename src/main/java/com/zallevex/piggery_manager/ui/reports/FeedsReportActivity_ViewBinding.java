/*
 * Binds the report title, the toolbar feed picker and three record tables of a FeedsReportActivity
 * layout into its fields, and releases them again on unbind. The constructor must be given a
 * source view that already contains every id, or the required lookup throws; unbind works once and
 * throws IllegalStateException on a repeat call because the target is nulled first.
 */
package com.zallevex.piggery_manager.ui.reports;

import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.piggery_manager.R;
import com.zallevex.piggery_manager.util.CustomSearchableSpinner;

public class FeedsReportActivity_ViewBinding implements Unbinder {
  private FeedsReportActivity target;

  public FeedsReportActivity_ViewBinding(FeedsReportActivity target, View source) {
    this.target = target;

    target.reportTitle = Utils.findRequiredViewAsType(source, R.id.report_title, "field 'reportTitle'", TextView.class);
    // The picker comes from the toolbar_spinner id, not an id named after the field, and must be a
    // CustomSearchableSpinner or the typed lookup fails.
    target.feedNameSpinner = Utils.findRequiredViewAsType(source, R.id.toolbar_spinner, "field 'feedNameSpinner'", CustomSearchableSpinner.class);
    // Three separate tables are bound: the main records, additions and reductions, each from its
    // own table_records id.
    target.tableLayout = Utils.findRequiredViewAsType(source, R.id.table_records, "field 'tableLayout'", TableLayout.class);
    target.tableLayoutAdditions = Utils.findRequiredViewAsType(source, R.id.table_records_additions, "field 'tableLayoutAdditions'", TableLayout.class);
    target.tableLayoutReductions = Utils.findRequiredViewAsType(source, R.id.table_records_reductions, "field 'tableLayoutReductions'", TableLayout.class);
  }

  @Override
  public void unbind() {
    FeedsReportActivity target = this.target;
    // A null target means unbind already ran; the check stops a double release.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.reportTitle = null;
    target.feedNameSpinner = null;
    target.tableLayout = null;
    target.tableLayoutAdditions = null;
    target.tableLayoutReductions = null;
  }
}
