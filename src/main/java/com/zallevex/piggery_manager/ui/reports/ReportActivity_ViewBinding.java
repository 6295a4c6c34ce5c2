/*
 * Finds the seven report buttons in the given view by id and assigns them to ReportActivity's
 * fields. Utils.findRequiredViewAsType fails, citing the quoted field name, when a view is missing
 * or not an AppCompatButton. unbind clears the target and every button field. A second call throws
 * IllegalStateException because the target is already null.
 */
package com.zallevex.piggery_manager.ui.reports;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.piggery_manager.R;

public class ReportActivity_ViewBinding implements Unbinder {
  /**
   * Null once unbind has run; that null is what marks the bindings as cleared.
   */
  private ReportActivity target;

  @UiThread
  public ReportActivity_ViewBinding(ReportActivity target, View source) {
    this.target = target;

    target.btnCattle = Utils.findRequiredViewAsType(source, R.id.btn_cattle, "field 'btnCattle'", AppCompatButton.class);
    target.btnEvents = Utils.findRequiredViewAsType(source, R.id.btn_events, "field 'btnEvents'", AppCompatButton.class);
    target.btnTransactions = Utils.findRequiredViewAsType(source, R.id.btn_transactions, "field 'btnTransactions'", AppCompatButton.class);
    // btn_milk is bound to the btnMilk field, which ReportActivity wires to the feeds report.
    target.btnMilk = Utils.findRequiredViewAsType(source, R.id.btn_milk, "field 'btnMilk'", AppCompatButton.class);
    target.btnInsemination = Utils.findRequiredViewAsType(source, R.id.btn_inseminations, "field 'btnInsemination'", AppCompatButton.class);
    target.btnPregnancies = Utils.findRequiredViewAsType(source, R.id.btn_pregnancies, "field 'btnPregnancies'", AppCompatButton.class);
    target.btnWeight = Utils.findRequiredViewAsType(source, R.id.btn_weight, "field 'btnWeight'", AppCompatButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ReportActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnCattle = null;
    target.btnEvents = null;
    target.btnTransactions = null;
    target.btnMilk = null;
    target.btnInsemination = null;
    target.btnPregnancies = null;
    target.btnWeight = null;
  }
}
