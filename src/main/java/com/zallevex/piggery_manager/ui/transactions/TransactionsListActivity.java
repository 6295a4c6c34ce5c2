/*
 * Shows transactions in two tabs, income at position 0 and expenses at position 1, paged by a
 * ViewPager with TransactionsPagerAdapter. onCreate binds the views, sets up the toolbar, links
 * the tabs to the pager, and then applies icons and colors. The selected tab sets the floating
 * button's label and chooses which create screen the button opens, after a permission check. The
 * options menu shows only the filter item that matches the current page.
 */
package com.zallevex.piggery_manager.ui.transactions;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import app.util.Utils2;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zallevex.piggery_manager.R;
import com.zallevex.piggery_manager.app.WalletApplication;
import com.zallevex.piggery_manager.ui.passcode.BiometricLockActivity;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import pager.TransactionsPagerAdapter;

public class TransactionsListActivity extends BiometricLockActivity {
    @BindView(R.id.fab_new)
    ExtendedFloatingActionButton fabNew;
    @BindView(R.id.pager)
    ViewPager viewPager;
    @BindView(R.id.tab_layout)
    TabLayout tabLayout;
    /**
     * Each index matches a tab position: 0 is income and 1 is expense.
     */
    private int[] tabIcons = {
            R.drawable.ic_income,
            R.drawable.ic_expense_tinted
    };

    /**
     * Position 0 opens the income editor and any other position opens the expense editor. Each
     * requires the matching view permission, and otherwise shows a toast that ends with the
     * permission name.
     */
    private void onFabClick(View v) {
        Intent intent;
        int position = tabLayout.getSelectedTabPosition();
        if (position == 0) {
            if (WalletApplication.hasPermission(WalletApplication.viewIncomePermission)) {
                intent = new Intent(TransactionsListActivity.this, CreateIncomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else {
                Utils2.showWarningToast(getString(R.string.not_allowed) + WalletApplication.viewIncomePermission);
            }
        } else {
            if (WalletApplication.hasPermission(WalletApplication.viewExpensesPermission)) {
                intent = new Intent(TransactionsListActivity.this, CreateExpenseActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else {
                Utils2.showWarningToast(getString(R.string.not_allowed) + WalletApplication.viewExpensesPermission);
            }
        }
    }

    private void styleTabIndicator() {
        int indicatorColor = ContextCompat.getColor(this, R.color.theme_accent);
        tabLayout.setSelectedTabIndicatorColor(indicatorColor);
        tabLayout.setTabTextColors(
                ContextCompat.getColor(this, R.color.bpLight_gray),
                ContextCompat.getColor(this, R.color.bpWhite)
        );
    }

    /**
     * This must run after setupWithViewPager, because getTabAt returns null until the tabs exist.
     * Both icons are tinted white with SRC_IN.
     */
    private void setTabIcons() {
        tabLayout.getTabAt(0).setIcon(tabIcons[0]);
        tabLayout.getTabAt(1).setIcon(tabIcons[1]);
        tabLayout.getTabAt(1).getIcon().setColorFilter(getResources().getColor((R.color.bpWhite)), PorterDuff.Mode.SRC_IN);
        tabLayout.getTabAt(0).getIcon().setColorFilter(getResources().getColor((R.color.bpWhite)), PorterDuff.Mode.SRC_IN);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transactions);
        ButterKnife.bind(this);
        androidx.appcompat.widget.Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        setSupportActionBar(toolbar);
        toolbar.setTitle("Transactions");
        TransactionsPagerAdapter transactionsPagerAdapter = new TransactionsPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(transactionsPagerAdapter);
        // Creates one tab per page of the pager adapter, so the adapter must be set first.
        tabLayout.setupWithViewPager(viewPager);
        setTabIcons();
        styleTabIndicator();
        // The floating button's label starts with whatever the layout gives it. It changes only
        // when a tab is selected, so it can differ from the page until the first selection.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                if (tab.getPosition() == 0) {
                    fabNew.setText(getString(R.string.income));
                } else {
                    fabNew.setText(getString(R.string.Expense));
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });
        fabNew.setOnClickListener(view -> onFabClick(view));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.transactions_list, menu);
        // Visibility follows the page that is current when the menu is built. For example, on page
        // 1 only expense_type shows and income_type stays hidden.
        int position = viewPager.getCurrentItem();
        MenuItem expenseTypeFilter = menu.findItem(R.id.expense_type);
        MenuItem incomeTypeFilter = menu.findItem(R.id.income_type);
        expenseTypeFilter.setVisible(position == 1);
        incomeTypeFilter.setVisible(position == 0);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow ends the screen with RESULT_CANCELED instead of going to a parent screen.
        if (item.getItemId() == android.R.id.home) {
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
