/*
 * Binds the events list activity's pager, tab layout and extended action button to views found by
 * id under a root view, failing with an exception if any is absent or of another type. Unbind
 * nulls these three fields and the activity reference, and may run only once.
 */
package com.zallevex.piggery_manager.ui.events;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.piggery_manager.R;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.tabs.TabLayout;

public class EventsListActivity_ViewBinding implements Unbinder {
  private EventsListActivity target;

  public EventsListActivity_ViewBinding(EventsListActivity target, View source) {
    this.target = target;

    target.viewPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'viewPager'", ViewPager.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", TabLayout.class);
    target.fabNew = Utils.findRequiredViewAsType(source, R.id.fab_new, "field 'fabNew'", ExtendedFloatingActionButton.class);
  }

  @Override
  public void unbind() {
    EventsListActivity target = this.target;
    // Clearing the reference before the fields makes any second unbind call throw here rather than
    // touch the activity again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.tabLayout = null;
    target.fabNew = null;
  }
}
