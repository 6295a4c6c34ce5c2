/*
 * Connects PigReportActivity's annotated view fields to the views in its layout, and clears them
 * again. The constructor looks up each field by its view id and casts it to the field's type.
 * unbind sets each field back to null and may run only once per binding.
 */
package com.zallevex.piggery_manager.ui.reports;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.piggery_manager.R;
import com.zallevex.piggery_manager.util.CustomSearchableSpinner;
import com.github.mikephil.charting.charts.PieChart;

public class PigReportActivity_ViewBinding implements Unbinder {
  private PigReportActivity target;

  /**
   * Each lookup searches source by id; a missing view, or one of the wrong type, makes ButterKnife
   * throw, and the message names the field.
   */
  public PigReportActivity_ViewBinding(PigReportActivity target, View source) {
    this.target = target;

    target.boarCount = Utils.findRequiredViewAsType(source, R.id.boar_count, "field 'boarCount'", TextView.class);
    target.sowsCount = Utils.findRequiredViewAsType(source, R.id.sow_count, "field 'sowsCount'", TextView.class);
    target.giltCount = Utils.findRequiredViewAsType(source, R.id.gilt_count, "field 'giltCount'", TextView.class);
    target.barrowCount = Utils.findRequiredViewAsType(source, R.id.barrow_count, "field 'barrowCount'", TextView.class);
    target.weanerCount = Utils.findRequiredViewAsType(source, R.id.weaner_count, "field 'weanerCount'", TextView.class);
    target.weaner_tv = Utils.findRequiredViewAsType(source, R.id.weaner_tv, "field 'weaner_tv'", TextView.class);
    target.calves_tv = Utils.findRequiredViewAsType(source, R.id.calves_tv, "field 'calves_tv'", TextView.class);
    target.pigletCount = Utils.findRequiredViewAsType(source, R.id.piglet_count, "field 'pigletCount'", TextView.class);
    target.pigTotal = Utils.findRequiredViewAsType(source, R.id.cattleTotal, "field 'pigTotal'", TextView.class);
    target.mChart = Utils.findRequiredViewAsType(source, R.id.pie_chart, "field 'mChart'", PieChart.class);
    target.genderChart = Utils.findRequiredViewAsType(source, R.id.gender_chart, "field 'genderChart'", PieChart.class);
    target.breedSpinner = Utils.findRequiredViewAsType(source, R.id.toolbar_spinner, "field 'breedSpinner'", CustomSearchableSpinner.class);
    target.groupSpinner = Utils.findRequiredViewAsType(source, R.id.groupSpinner, "field 'groupSpinner'", CustomSearchableSpinner.class);
  }

  @Override
  public void unbind() {
    PigReportActivity target = this.target;
    // A second call finds the target already cleared and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target reference is dropped before the fields are nulled, so any later unbind call fails
    // the check above.
    this.target = null;

    target.boarCount = null;
    target.sowsCount = null;
    target.giltCount = null;
    target.barrowCount = null;
    target.weanerCount = null;
    target.weaner_tv = null;
    target.calves_tv = null;
    target.pigletCount = null;
    target.pigTotal = null;
    target.mChart = null;
    target.genderChart = null;
    target.breedSpinner = null;
    target.groupSpinner = null;
  }
}
