/*
 * Binds the records table of an InseminationInsightsActivity layout into its tableLayout field and
 * clears it on unbind. The lookup throws if table_records is missing or is not a TableLayout, and
 * a second unbind throws IllegalStateException because the target is already null.
 */
package com.zallevex.piggery_manager.ui.reports;

import android.view.View;
import android.widget.TableLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.piggery_manager.R;

public class InseminationInsightsActivity_ViewBinding implements Unbinder {
  private InseminationInsightsActivity target;

  public InseminationInsightsActivity_ViewBinding(InseminationInsightsActivity target,
      View source) {
    this.target = target;

    // The activity's populateTable writes its rows into this table, so the binding must happen
    // before records are loaded.
    target.tableLayout = Utils.findRequiredViewAsType(source, R.id.table_records, "field 'tableLayout'", TableLayout.class);
  }

  @Override
  public void unbind() {
    InseminationInsightsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tableLayout = null;
  }
}
