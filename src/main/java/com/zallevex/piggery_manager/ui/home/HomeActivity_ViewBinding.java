/*
 * Binds the home screen's seven views into HomeActivity's fields, after the base class has bound
 * the drawer views in its own constructor. Each lookup takes a view id, a field description and
 * the expected type. unbind nulls those fields, then lets the base class clear its bindings, and
 * it can run only once per binding.
 */
package com.zallevex.piggery_manager.ui.home;

import android.view.View;

import androidx.cardview.widget.CardView;

import butterknife.internal.Utils;

import com.zallevex.piggery_manager.R;
import com.zallevex.piggery_manager.ui.common.BaseDrawerActivity_ViewBinding;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

public class HomeActivity_ViewBinding extends BaseDrawerActivity_ViewBinding {
  private HomeActivity activity;

  public HomeActivity_ViewBinding(HomeActivity activity, View source) {
    // Runs first, so the base class fields are bound before HomeActivity's own fields.
    super(activity, source);

    this.activity = activity;

    // Throws if the id is missing or the view is not the expected type; the quoted field name is
    // used in that error message.
    activity.cattleCardView = Utils.findRequiredViewAsType(source, R.id.pig, "field 'cattleCardView'", CardView.class);
    activity.events = Utils.findRequiredViewAsType(source, R.id.events, "field 'events'", CardView.class);
    activity.cardMilk = Utils.findRequiredViewAsType(source, R.id.cardMilk, "field 'cardMilk'", CardView.class);
    activity.cardFarmSetup = Utils.findRequiredViewAsType(source, R.id.cardFarmSetup, "field 'cardFarmSetup'", CardView.class);
    activity.cardTransactions = Utils.findRequiredViewAsType(source, R.id.cardTransactions, "field 'cardTransactions'", CardView.class);
    activity.cardReports = Utils.findRequiredViewAsType(source, R.id.cardReports, "field 'cardReports'", CardView.class);
    activity.fabSync = Utils.findRequiredViewAsType(source, R.id.fab_sync, "field 'fabSync'", ExtendedFloatingActionButton.class);
  }

  @Override
  public void unbind() {
    HomeActivity activity = this.activity;
    // The reference is nulled on the first call, so a second unbind fails here.
    if (activity == null) throw new IllegalStateException("Bindings already cleared.");
    this.activity = null;

    activity.cattleCardView = null;
    activity.events = null;
    activity.cardMilk = null;
    activity.cardFarmSetup = null;
    activity.cardTransactions = null;
    activity.cardReports = null;
    activity.fabSync = null;

    // Called last, so this class's fields are cleared before the base class's.
    super.unbind();
  }
}
