package com.zallevex.piggery_manager.ui.common;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.ButterKnife;

import com.android.billingclient.api.Purchase;
import com.google.android.material.navigation.NavigationView;
import com.zallevex.piggery_manager.R;
import com.zallevex.piggery_manager.app.WalletApplication;
import com.zallevex.piggery_manager.ui.export.DriveExportActivity;
import com.zallevex.piggery_manager.ui.faqs.FaqsActivity;
import com.zallevex.piggery_manager.ui.home.HomeActivity;
import com.zallevex.piggery_manager.ui.notes.NoteListActivity;
import com.zallevex.piggery_manager.ui.passcode.BiometricLockActivity;
import com.zallevex.piggery_manager.ui.reminders.ReminderListActivity;
import com.zallevex.piggery_manager.ui.sync.FarmAccountActivity;
import com.zallevex.piggery_manager.ui.sync.LoginActivity;

import java.util.List;

/**
 * Base of the screens with the navigation drawer (Home, reminders, Drive backup). The subclass
 * layout is placed in the drawer's content area; the drawer leads to the screens that nothing else
 * reaches: Home, farm account, reminders, notes, Drive backup and FAQs.
 */
public abstract class BaseDrawerActivity extends BiometricLockActivity {

    DrawerLayout mDrawerLayout;
    NavigationView mNavigationView;
    ActionBarDrawerToggle mDrawerToggle;
    public ProgressDialog progressDialog;

    /**
     * Layout of the screen shown inside the drawer.
     */
    public abstract int getLayoutResource();

    /**
     * Title shown in the action bar.
     */
    public abstract int getTitleResource();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_drawer);
        ViewGroup content = findViewById(R.id.drawer_content);
        getLayoutInflater().inflate(getLayoutResource(), content, true);
        // Binds the subclass fields and, through the base binding, the drawer views.
        ButterKnife.bind(this);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getTitleResource());
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close);
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();
        mNavigationView.setNavigationItemSelectedListener(this::onDrawerItemSelected);

        progressDialog = new ProgressDialog(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                mDrawerLayout.closeDrawer(GravityCompat.START);
            } else {
                mDrawerLayout.openDrawer(GravityCompat.START);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Opens the screen of the chosen drawer entry; the entry of the current screen only closes
     * the drawer.
     */
    protected boolean onDrawerItemSelected(MenuItem item) {
        mDrawerLayout.closeDrawer(GravityCompat.START);
        Intent intent;
        int id = item.getItemId();
        if (id == R.id.nav_home) {
            intent = new Intent(this, HomeActivity.class);
        } else if (id == R.id.nav_farm_account) {
            intent = new Intent(this, FarmAccountActivity.class);
        } else if (id == R.id.nav_reminders) {
            intent = new Intent(this, ReminderListActivity.class);
        } else if (id == R.id.nav_notes) {
            intent = new Intent(this, NoteListActivity.class);
        } else if (id == R.id.nav_drive_backup) {
            intent = new Intent(this, DriveExportActivity.class);
        } else if (id == R.id.nav_faqs) {
            intent = new Intent(this, FaqsActivity.class);
        } else {
            return false;
        }
        if (!getClass().getName().equals(intent.getComponent().getClassName())) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        return true;
    }

    /**
     * The trial nag: offers the subscription (or sign-up) the same way the premium features do.
     */
    public void showPremiumDialog() {
        WalletApplication.showRenewDialog(this);
    }

    /**
     * Shown when a farm account is needed (sync without a signed-in user); leads to the login
     * screen, from where a new account can be created.
     */
    public void showAccountDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.farm_account);
        builder.setMessage(R.string.message_farm_account_needed);
        builder.setCancelable(true);
        builder.setNegativeButton(R.string.label_dismiss, (dialog, id) -> dialog.cancel());
        builder.setPositiveButton(R.string.title_login, (dialog, id) -> openLogin());
        builder.create().show();
    }

    private void openLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("MENU", "MENU");
        startActivity(intent);
    }

    /**
     * Of several subscription purchases, the purchased one bought last; null for an empty list.
     */
    public static Purchase getPreferredPurchase(List<Purchase> purchases) {
        Purchase preferred = null;
        for (Purchase purchase : purchases) {
            if (preferred == null
                    || (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                    && (preferred.getPurchaseState() != Purchase.PurchaseState.PURCHASED
                    || purchase.getPurchaseTime() > preferred.getPurchaseTime()))) {
                preferred = purchase;
            }
        }
        return preferred;
    }

    /**
     * Keeps the purchase token; the sync sends it to the farm server as the subscription token.
     */
    public static void savePurchase(Purchase purchase) {
        WalletApplication.setSubscriptionToken(purchase.getPurchaseToken());
    }
}
