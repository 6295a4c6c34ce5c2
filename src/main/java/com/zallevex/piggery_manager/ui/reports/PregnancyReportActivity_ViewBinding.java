/*
 * Looks up the spinner and the records table in the given view by id and assigns them to the
 * activity's fields. Utils.findRequiredViewAsType fails when a view is absent or of another type.
 * unbind nulls both fields and the target.
 */
package com.zallevex.piggery_manager.ui.reports;

import android.view.View;
import android.widget.TableLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.piggery_manager.R;
import com.zallevex.piggery_manager.util.CustomSearchableSpinner;

public class PregnancyReportActivity_ViewBinding implements Unbinder {
  private PregnancyReportActivity target;

  @UiThread
  public PregnancyReportActivity_ViewBinding(PregnancyReportActivity target, View source) {
    this.target = target;

    target.cattleSpinner = Utils.findRequiredViewAsType(source, R.id.toolbar_spinner, "field 'cattleSpinner'", CustomSearchableSpinner.class);
    target.tableRecordsContainer = Utils.findRequiredViewAsType(source, R.id.table_records, "field 'tableRecordsContainer'", TableLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PregnancyReportActivity target = this.target;
    // A second unbind throws, since the target reference was already cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cattleSpinner = null;
    target.tableRecordsContainer = null;
  }
}
