/*
 * Assigns each @BindView field of FarmAccountActivity from the view tree and sets them back to
 * null on unbind. The constructor looks up every id as a required view of the stated type, so a
 * view that is missing or of the wrong type fails at bind time with a message naming the field.
 * unbind clears the same twenty fields and can succeed only once, because it empties the stored
 * target before returning.
 */
package com.zallevex.piggery_manager.ui.sync;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.piggery_manager.R;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

/**
 * Holds the activity only between construction and unbind; a null target marks the bindings as
 * already cleared.
 */
public class FarmAccountActivity_ViewBinding implements Unbinder {
  private FarmAccountActivity target;

  /**
   * Some ids differ from their field names (emailTV to tvEmail, avatar to picture, camera to
   * buttonAddPicture, fab_create_expense_name to fabSync), so renaming a layout id or field means
   * changing the matching line here.
   */
  public FarmAccountActivity_ViewBinding(FarmAccountActivity target, View source) {
    this.target = target;

    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    target.tvRole = Utils.findRequiredViewAsType(source, R.id.tvRole, "field 'tvRole'", TextView.class);
    target.tvEmail = Utils.findRequiredViewAsType(source, R.id.emailTV, "field 'tvEmail'", TextView.class);
    target.tvFarmName = Utils.findRequiredViewAsType(source, R.id.tvFarmName, "field 'tvFarmName'", TextView.class);
    target.tvContact = Utils.findRequiredViewAsType(source, R.id.tvContact, "field 'tvContact'", TextView.class);
    target.tvCountry = Utils.findRequiredViewAsType(source, R.id.tvCountry, "field 'tvCountry'", TextView.class);
    target.numberNotUploaded = Utils.findRequiredViewAsType(source, R.id.numberNotUploaded, "field 'numberNotUploaded'", TextView.class);
    target.lastRefreshDate = Utils.findRequiredViewAsType(source, R.id.lastRefreshDate, "field 'lastRefreshDate'", TextView.class);
    target.syncErrorTv = Utils.findRequiredViewAsType(source, R.id.syncErrorTv, "field 'syncErrorTv'", TextView.class);
    target.syncErrorDesc = Utils.findRequiredViewAsType(source, R.id.syncErrorDesc, "field 'syncErrorDesc'", TextView.class);
    target.syncError = Utils.findRequiredViewAsType(source, R.id.syncError, "field 'syncError'", LinearLayout.class);
    target.expiryDate = Utils.findRequiredViewAsType(source, R.id.expiryDate, "field 'expiryDate'", TextView.class);
    target.btnRenew = Utils.findRequiredViewAsType(source, R.id.btnRenew, "field 'btnRenew'", Button.class);
    target.btnGuide = Utils.findRequiredViewAsType(source, R.id.btnGuide, "field 'btnGuide'", Button.class);
    target.picture = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'picture'", ImageView.class);
    target.buttonAddPicture = Utils.findRequiredViewAsType(source, R.id.camera, "field 'buttonAddPicture'", ImageView.class);
    target.expiredRow = Utils.findRequiredViewAsType(source, R.id.expiredRow, "field 'expiredRow'", TableRow.class);
    target.expired_time = Utils.findRequiredViewAsType(source, R.id.expired_time, "field 'expired_time'", TextView.class);
    target.fabSync = Utils.findRequiredViewAsType(source, R.id.fab_create_expense_name, "field 'fabSync'", ExtendedFloatingActionButton.class);
    target.subscriptionError = Utils.findRequiredViewAsType(source, R.id.subscriptionError, "field 'subscriptionError'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    FarmAccountActivity target = this.target;
    // A second call finds the target already nulled and throws instead of clearing the fields
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every view reference lets the views be collected even if the activity object is
    // still reachable.
    target.tvName = null;
    target.tvRole = null;
    target.tvEmail = null;
    target.tvFarmName = null;
    target.tvContact = null;
    target.tvCountry = null;
    target.numberNotUploaded = null;
    target.lastRefreshDate = null;
    target.syncErrorTv = null;
    target.syncErrorDesc = null;
    target.syncError = null;
    target.expiryDate = null;
    target.btnRenew = null;
    target.btnGuide = null;
    target.picture = null;
    target.buttonAddPicture = null;
    target.expiredRow = null;
    target.expired_time = null;
    target.fabSync = null;
    target.subscriptionError = null;
  }
}
