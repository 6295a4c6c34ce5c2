/*
 * Connects DriveExportActivity's annotated fields to views in a layout: the constructor lets the
 * superclass bind the drawer views, then looks up each id in source, checks its type and assigns
 * it, and unbind clears those fields again.
 */
package com.zallevex.piggery_manager.ui.export;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.zallevex.piggery_manager.R;
import com.zallevex.piggery_manager.ui.common.BaseDrawerActivity_ViewBinding;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

public class DriveExportActivity_ViewBinding extends BaseDrawerActivity_ViewBinding {
  /**
   * Set to null by unbind, which is how a second unbind call is detected.
   */
  private DriveExportActivity target;

  public DriveExportActivity_ViewBinding(DriveExportActivity target, View source) {
    super(target, source);

    this.target = target;

    target.fabEmail = Utils.findRequiredViewAsType(source, R.id.fab_create_email, "field 'fabEmail'", ExtendedFloatingActionButton.class);
    target.tvDriveResult = Utils.findRequiredViewAsType(source, R.id.driveMessage, "field 'tvDriveResult'", TextView.class);
    target.driveEmail = Utils.findRequiredViewAsType(source, R.id.driveEmail, "field 'driveEmail'", TextView.class);
    target.lastBackup = Utils.findRequiredViewAsType(source, R.id.lastBackup, "field 'lastBackup'", TextView.class);
    target.btnBackup = Utils.findRequiredViewAsType(source, R.id.button_backup, "field 'btnBackup'", TextView.class);
    target.btnRestore = Utils.findRequiredViewAsType(source, R.id.button_restore, "field 'btnRestore'", TextView.class);
  }

  @Override
  public void unbind() {
    DriveExportActivity target = this.target;
    // A second unbind call throws here instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fabEmail = null;
    target.tvDriveResult = null;
    target.driveEmail = null;
    target.lastBackup = null;
    target.btnBackup = null;
    target.btnRestore = null;

    // These fields are cleared before the superclass releases the drawer bindings.
    super.unbind();
  }
}
