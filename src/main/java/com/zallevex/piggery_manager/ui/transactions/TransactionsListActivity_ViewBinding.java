/*
 * Binds the transactions screen's pager, tab layout and floating button by id into the activity,
 * and clears them on unbind. The required lookups throw if a view is missing or has another type,
 * so the activity can use these fields without null checks.
 */
package com.zallevex.piggery_manager.ui.transactions;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.piggery_manager.R;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.tabs.TabLayout;

public class TransactionsListActivity_ViewBinding implements Unbinder {
  private TransactionsListActivity target;

  public TransactionsListActivity_ViewBinding(TransactionsListActivity target, View source) {
    this.target = target;

    target.viewPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'viewPager'", ViewPager.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", TabLayout.class);
    target.fabNew = Utils.findRequiredViewAsType(source, R.id.fab_new, "field 'fabNew'", ExtendedFloatingActionButton.class);
  }

  @Override
  public void unbind() {
    TransactionsListActivity target = this.target;
    // A second unbind call throws, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.tabLayout = null;
    target.fabNew = null;
  }
}
