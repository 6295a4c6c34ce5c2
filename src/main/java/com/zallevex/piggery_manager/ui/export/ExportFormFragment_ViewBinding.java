/*
 * Fills the export fragment's five view fields by looking up each id in the inflated view, and
 * clears them again on unbind. findRequiredViewAsType fails when a view is missing or has the
 * wrong type, so the layout must hold all five ids. A second unbind throws, because the first one
 * drops the target reference.
 */
package com.zallevex.piggery_manager.ui.export;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.piggery_manager.R;

public class ExportFormFragment_ViewBinding implements Unbinder {
  private ExportFormFragment target;

  /**
   * The string argument names the field in the failure message when a lookup fails.
   */
  public ExportFormFragment_ViewBinding(ExportFormFragment target, View source) {
    this.target = target;

    target.mDeleteAllCheckBox = Utils.findRequiredViewAsType(source, R.id.delete_records, "field 'mDeleteAllCheckBox'", CheckBox.class);
    target.exportType = Utils.findRequiredViewAsType(source, R.id.radio_export_type, "field 'exportType'", RadioGroup.class);
    target.dateRangeLayout = Utils.findRequiredViewAsType(source, R.id.date_range_layout, "field 'dateRangeLayout'", LinearLayout.class);
    target.fromDate = Utils.findRequiredViewAsType(source, R.id.from_date, "field 'fromDate'", EditText.class);
    target.toDate = Utils.findRequiredViewAsType(source, R.id.to_date, "field 'toDate'", EditText.class);
  }

  @Override
  public void unbind() {
    ExportFormFragment target = this.target;
    // Setting target to null below makes any later unbind call land here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDeleteAllCheckBox = null;
    target.exportType = null;
    target.dateRangeLayout = null;
    target.fromDate = null;
    target.toDate = null;
  }
}
