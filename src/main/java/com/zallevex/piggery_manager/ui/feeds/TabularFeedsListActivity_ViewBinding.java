/*
 * Fills the activity's pager, tab layout and floating-button fields from its view tree by id, and
 * nulls them on unbind. A lookup fails with an exception naming the field if the view is absent or
 * has another type. unbind works once; a second call throws IllegalStateException because the
 * target has already been cleared.
 */
package com.zallevex.piggery_manager.ui.feeds;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.piggery_manager.R;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.tabs.TabLayout;

public class TabularFeedsListActivity_ViewBinding implements Unbinder {
  private TabularFeedsListActivity target;

  public TabularFeedsListActivity_ViewBinding(TabularFeedsListActivity target, View source) {
    this.target = target;

    target.viewPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'viewPager'", ViewPager.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", TabLayout.class);
    target.fabNew = Utils.findRequiredViewAsType(source, R.id.fab_new, "field 'fabNew'", ExtendedFloatingActionButton.class);
  }

  @Override
  public void unbind() {
    TabularFeedsListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.tabLayout = null;
    target.fabNew = null;
  }
}
