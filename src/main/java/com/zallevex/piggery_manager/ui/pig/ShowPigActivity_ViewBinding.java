/*
 * Binds the view pager, the tab layout and the image at cattleHead of ShowPigActivity from the
 * given root view, throwing if any id is missing or of another class. unbind clears those three
 * fields and the target reference. A second call to unbind throws because the target is already
 * null.
 */
package com.zallevex.piggery_manager.ui.pig;

import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.piggery_manager.R;
import com.google.android.material.tabs.TabLayout;

public class ShowPigActivity_ViewBinding implements Unbinder {
  private ShowPigActivity target;

  public ShowPigActivity_ViewBinding(ShowPigActivity target, View source) {
    this.target = target;

    target.viewPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'viewPager'", ViewPager.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", TabLayout.class);
    target.cattleHead = Utils.findRequiredViewAsType(source, R.id.cattleHead, "field 'cattleHead'", ImageView.class);
  }

  @Override
  public void unbind() {
    ShowPigActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.tabLayout = null;
    target.cattleHead = null;
  }
}
