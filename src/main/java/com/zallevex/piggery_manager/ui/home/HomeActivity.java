/*
 * Home screen of the farm app: a grid of cards and a sync button that open the other screens or
 * start a sync, with some cards checked against the user's permissions first. On creation it may
 * fetch farm info, run a once-a-day sync, or offer the premium dialog. On resume it sends a
 * signed-in user who has no auth token to login. The views are bound by HomeActivity_ViewBinding
 * before onCreate attaches listeners, and progressDialog comes from the base class and is
 * dismissed on back, pause and destroy.
 */
package com.zallevex.piggery_manager.ui.home;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import startup.StartupHelper;
import app.sync.WalletSynchronizer;
import app.util.Utils2;

import butterknife.BindView;

import com.zallevex.piggery_manager.R;
import com.zallevex.piggery_manager.app.WalletApplication;
import com.zallevex.piggery_manager.ui.common.BaseDrawerActivity;
import com.zallevex.piggery_manager.ui.events.EventsListActivity;
import com.zallevex.piggery_manager.ui.feeds.TabularFeedsListActivity;
import com.zallevex.piggery_manager.ui.reports.InseminationInsightsActivity;
import com.zallevex.piggery_manager.ui.pig.PigListActivity;
import com.zallevex.piggery_manager.ui.reports.ReportActivity;
import com.zallevex.piggery_manager.ui.setup.FarmSetupActivity;
import com.zallevex.piggery_manager.ui.sync.LoginActivity;
import com.zallevex.piggery_manager.ui.transactions.TransactionsListActivity;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

public class HomeActivity extends BaseDrawerActivity {

    @BindView(R.id.pig)
    CardView cattleCardView;
    @BindView(R.id.events)
    CardView events;
    @BindView(R.id.cardMilk)
    CardView cardMilk;
    @BindView(R.id.cardFarmSetup)
    CardView cardFarmSetup;
    @BindView(R.id.cardTransactions)
    CardView cardTransactions;
    @BindView(R.id.cardReports)
    CardView cardReports;
    @BindView(R.id.fab_sync)
    ExtendedFloatingActionButton fabSync;

    /**
     * Registered as a field initializer, so it runs while the activity is constructed;
     * registerForActivityResult must be called before the activity is started.
     */
    private final ActivityResultLauncher<String> notificationPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), granted -> handleNotificationPermissionResult(granted));

    @Override
    public int getLayoutResource() {
        return R.layout.activity_home;
    }

    @Override
    public int getTitleResource() {
        return R.string.app_name;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The dialog is dismissed before finish so it is not left attached to a closing window.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        finish();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so it acts before the base class builds the drawer layout
        // from getLayoutResource.
        StartupHelper.prepare(this);
        super.onCreate(savedInstanceState);

        // Listeners are attached only after super.onCreate, because the bound card fields are null
        // until the base class has set up the layout.
        cattleCardView.setOnClickListener(this::openPigList);
        events.setOnClickListener(v -> onDrawerTitleClicked(v));
        cardMilk.setOnClickListener(this::openFeedsList);
        cardFarmSetup.setOnClickListener(this::openFarmSetup);
        cardTransactions.setOnClickListener(this::openTransactions);
        cardReports.setOnClickListener(this::openReports);
        fabSync.setOnClickListener(this::syncData);

        // Farm info is fetched for any signed-in user, whether or not today's sync has already
        // run.
        if (!Utils2.isBlank(WalletApplication.getUserEmail())) {
            WalletSynchronizer.fetchFarmInfo(this);
        }
        // Signed-in users get a daily sync; otherwise the premium dialog is offered after three days
        if (!WalletApplication.isSyncedToday() && !Utils2.isBlank(WalletApplication.getUserEmail())) {
            WalletSynchronizer walletSynchronizer = new WalletSynchronizer(this, progressDialog, true);
            // Set on this startup sync only; the manual sync in syncData leaves it at its default.
            walletSynchronizer.cancelled = true;
            walletSynchronizer.sync();
            // Marked as soon as sync() returns, so isSyncedToday skips this branch on later
            // launches the same day.
            WalletApplication.markSynced();
        } else if ((Utils2.daysSinceMillis(Long.parseLong(WalletApplication.getFirstOpenTime())) > 3)
                && !WalletApplication.isPremiumToday() && !WalletApplication.isSubscriptionWebActive()) {
            showPremiumDialog();
            // Recording the day stops the dialog from showing again on later launches that day.
            WalletApplication.markPremiumToday();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home, menu);
        MenuItem notificationsItem = menu.findItem(R.id.notifications);
        if (notificationsItem != null) {
            // Clicks on a custom action view do not reach onOptionsItemSelected, so the listener
            // is set on the view itself.
            notificationsItem.getActionView().setOnClickListener(this::onNotificationsClicked);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home/up item is passed to the base class; returning false for every other item
        // leaves it to normal menu handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                return super.onOptionsItemSelected(item);
            default:
                return false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A stored email with no auth token means the session is incomplete, so the user is sent
        // to login.
        if (!Utils2.isBlank(WalletApplication.getUserEmail())
                && Utils2.isBlank(WalletApplication.getAuthToken())) {
            Intent intent = new Intent(HomeActivity.this, LoginActivity.class);
            intent.putExtra("MENU", "");
            startActivity(intent);
            // Finishing keeps Home off the back stack, so Back from login does not return to it.
            finish();
        }

    }

    private void onDrawerTitleClicked(View view) {
        Intent intent = new Intent(HomeActivity.this, EventsListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void requestNotificationPermission() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33; on older versions nothing
        // is requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
        }
        // Called straight away, without waiting for the permission result, so Insights opens
        // whatever the user chooses.
        openInsights();
    }

    /**
     * Static, because it reads no instance state; a denial only shows a warning.
     */
    private static void handleNotificationPermissionResult(Boolean granted) {
        if (!granted) {
            Utils2.showWarningToast("Please allow this app to send notifications under device settings!");
        }
    }

    private void openPigList(View view) {
        Intent intent = new Intent(this, PigListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }


    private void openFeedsList(View view) {
        // Without the permission nothing opens, and the toast puts the permission's name between
        // the two message strings.
        if (WalletApplication.hasPermission(WalletApplication.viewFeedsPermission)) {
            Intent intent = new Intent(this, TabularFeedsListActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            Utils2.showWarningToast(getString(R.string.not_allowed) + WalletApplication.viewFeedsPermission + getString(R.string.ask_farm_owner));
        }

    }

    private void openFarmSetup(View view) {
        if (WalletApplication.hasPermission(WalletApplication.viewFarmSetupPermission)) {
            Intent intent = new Intent(this, FarmSetupActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            Utils2.showWarningToast(getString(R.string.not_allowed) + WalletApplication.viewFarmSetupPermission + getString(R.string.ask_farm_owner));
        }

    }

    private void openTransactions(View view) {
        Intent intent = new Intent(this, TransactionsListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void openReports(View view) {
        Intent intent = new Intent(this, ReportActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void syncData(View view) {
        // A user without a role gets the account dialog instead of a sync.
        if (WalletApplication.hasUserRole()) {
            new WalletSynchronizer(HomeActivity.this, progressDialog, true).sync();
        } else {
            showAccountDialog();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismissed here as well, so a dialog does not stay on screen while the activity is
        // paused.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Reached only from requestNotificationPermission, which the notifications action view
     * triggers.
     */
    void openInsights() {
        Intent intent = new Intent(this, InseminationInsightsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void onNotificationsClicked(View view) {
        requestNotificationPermission();
    }
}
