/*
 * Hosts a two-tab ViewPager of feed lists under a toolbar, plus one floating button whose label,
 * icon and target follow the selected tab. Tab 0 shows add and opens CreateFeedActivity; any other
 * tab shows reduce and opens CreateReducedFeedsActivity. onCreate must bind views before touching
 * them, and it attaches the tabs to the pager before setting their icons. The toolbar menu links
 * to the feed names list, and the up button finishes with RESULT_CANCELED.
 */
package com.zallevex.piggery_manager.ui.feeds;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import pager.FeedsPagerAdapter;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zallevex.piggery_manager.R;
import com.zallevex.piggery_manager.ui.feed_names.FeedNamesListActivity;
import com.zallevex.piggery_manager.ui.passcode.BiometricLockActivity;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.tabs.TabLayout;

public class TabularFeedsListActivity extends BiometricLockActivity {
	@BindView(R.id.pager)
	ViewPager viewPager;

	@BindView(R.id.tab_layout)
	TabLayout tabLayout;

	@BindView(R.id.fab_new)
	ExtendedFloatingActionButton fabNew;

	/**
	 * Indexed by tab position; setTabIcons reads tabs 0 and 1, so the pager must supply at least
	 * two pages.
	 */
	private final int[] tabIcons = {
		R.drawable.ic_add_circle,
		R.drawable.ic_remove_circle
	};

	private void onFabClick(View view) {
		Intent intent;
		// Decides by the selected tab, so any position other than 0 opens the reduction editor.
		if (tabLayout.getSelectedTabPosition() == 0) { //its in feed tab
			 intent = new Intent(TabularFeedsListActivity.this, CreateFeedActivity.class);
		}else{
			 intent = new Intent(TabularFeedsListActivity.this, CreateReducedFeedsActivity.class);
		}

		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		TabularFeedsListActivity.this.startActivity(intent);
	}

	private void styleTabIndicator() {
		tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(this, R.color.theme_accent));
		tabLayout.setTabTextColors(ContextCompat.getColor(this, R.color.bpLight_gray), ContextCompat.getColor(this, R.color.bpWhite));
	}

	private void setTabIcons() {
		tabLayout.getTabAt(0).setIcon(tabIcons[0]);
		tabLayout.getTabAt(1).setIcon(tabIcons[1]);
		// SRC_IN tinting recolors each icon white while keeping its shape.
		tabLayout.getTabAt(1).getIcon().setColorFilter(getResources().getColor(R.color.bpWhite), PorterDuff.Mode.SRC_IN);
		tabLayout.getTabAt(0).getIcon().setColorFilter(getResources().getColor(R.color.bpWhite), PorterDuff.Mode.SRC_IN);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tabular_feeds);

		ButterKnife.bind(this);

		Toolbar toolbar = findViewById(R.id.toolbar);

		setSupportActionBar(toolbar);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);

		setSupportActionBar(toolbar);

		toolbar.setTitle("Feeds");


		// set the adapter to the viewPager
		FeedsPagerAdapter adapter = new FeedsPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(adapter);

		// put the viewPager and tabLayout together
		tabLayout.setupWithViewPager(viewPager);
		setTabIcons();

		styleTabIndicator();


		// Adding the listener does not fire it for the tab already selected, so at startup the
		// button keeps the label and icon it already had.
		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				viewPager.setCurrentItem(tab.getPosition());
				if (tab.getPosition() == 0) {
					fabNew.setText(getString(R.string.add));
					fabNew.setIcon(getResources().getDrawable(R.drawable.ic_add_circle));
				}else {
					fabNew.setText(getString(R.string.reduce));
					fabNew.setIcon(getResources().getDrawable(R.drawable.ic_remove_circle));
				}
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {

			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {

			}
		});

		fabNew.setOnClickListener(this::onFabClick);
	}


	// update options menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.feeds_list, menu);
		MenuItem item = menu.findItem(R.id.remark);
		// Evaluated when the menu is created, so the remark item shows only if the second page is
		// current at that moment.
		item.setVisible(viewPager.getCurrentItem() == 1);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home: {
				setResult(RESULT_CANCELED);
				finish();
				return true;
			}
			case R.id.feed_names_list: {
				// Handle the "Feed Names" action here
				Intent intent = new Intent(TabularFeedsListActivity.this, FeedNamesListActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				TabularFeedsListActivity.this.startActivity(intent);
				return true;
			}
		}

		// Other items, including remark, fall through to the default handling.
		return super.onOptionsItemSelected(item);
	}
}
