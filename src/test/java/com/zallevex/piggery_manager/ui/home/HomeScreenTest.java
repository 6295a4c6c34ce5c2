/*
 * Launches HomeActivity through the package's launch intent and drives its cards, drawer, sync
 * button and notifications menu. Each click's target is read from the activity shadow and then
 * built, to show that screen comes up. The sync test starts a FarmServer on a local port, points
 * ApiClient's base URL at it, signs up through SignupActivity, and polls the main looper while the
 * server's answers arrive. The trial nag test seeds the first-open time four days back.
 */
package com.zallevex.piggery_manager.ui.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.material.navigation.NavigationView;
import com.zallevex.piggery_manager.R;
import com.zallevex.piggery_manager.app.WalletApplication;
import com.zallevex.piggery_manager.db.adapter.DatabaseAdapter;
import com.zallevex.piggery_manager.db.adapter.GroupAdapter;
import com.zallevex.piggery_manager.ui.events.EventsListActivity;
import com.zallevex.piggery_manager.ui.export.DriveExportActivity;
import com.zallevex.piggery_manager.ui.faqs.FaqsActivity;
import com.zallevex.piggery_manager.ui.feeds.TabularFeedsListActivity;
import com.zallevex.piggery_manager.ui.notes.NoteListActivity;
import com.zallevex.piggery_manager.ui.pig.PigListActivity;
import com.zallevex.piggery_manager.ui.reminders.ReminderListActivity;
import com.zallevex.piggery_manager.ui.reports.InseminationInsightsActivity;
import com.zallevex.piggery_manager.ui.reports.ReportActivity;
import com.zallevex.piggery_manager.ui.setup.FarmSetupActivity;
import com.zallevex.piggery_manager.ui.sync.FarmAccountActivity;
import com.zallevex.piggery_manager.ui.sync.LoginActivity;
import com.zallevex.piggery_manager.ui.sync.SignupActivity;
import com.zallevex.piggery_manager.ui.transactions.TransactionsListActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import app.sync.ApiClient;
import farmserver.FarmServer;
import model.Group;

/**
 * Home, the launcher screen: its cards, sync button, drawer and notifications menu each open their
 * screen; a signed-in user's records sync once a day on start; the trial nag and the account check
 * before sync stay in force.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    /**
     * A fresh folder per test holds the FarmServer's data.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();

    private HomeActivity launchHome() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Checking the launch intent's class proves HomeActivity is the package's launcher.
        assertEquals(HomeActivity.class.getName(), launch.getComponent().getClassName());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
        // Idling runs whatever Home posted while starting, such as dialogs or the daily sync.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** Runs the main looper (where the server's answers arrive) until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 20-second limit; each pass sleeps 10 ms, then idles so results posted from worker
        // threads are handled.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The screen Home started last is the given one, and it comes up. */
    private void assertOpened(HomeActivity home, Class<?> screen) {
        // getNextStartedActivity consumes the intent, so each call checks the screen started by
        // the click just before it.
        Intent started = shadowOf(home).getNextStartedActivity();
        assertNotNull("nothing started for " + screen.getSimpleName(), started);
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // Building the screen with the started intent fails the test if that screen cannot start.
        Robolectric.buildActivity(screen.asSubclass(android.app.Activity.class), started).setup();
    }

    @Test
    public void cardsOpenTheirScreens() {
        HomeActivity home = launchHome();
        home.cattleCardView.performClick();
        assertOpened(home, PigListActivity.class);
        home.events.performClick();
        assertOpened(home, EventsListActivity.class);
        home.cardMilk.performClick();
        // cardMilk opens TabularFeedsListActivity, the feeds list.
        assertOpened(home, TabularFeedsListActivity.class);
        home.cardFarmSetup.performClick();
        assertOpened(home, FarmSetupActivity.class);
        home.cardTransactions.performClick();
        assertOpened(home, TransactionsListActivity.class);
        home.cardReports.performClick();
        assertOpened(home, ReportActivity.class);
    }

    @Test
    public void drawerEntriesOpenTheirScreens() {
        HomeActivity home = launchHome();
        Menu drawer = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        // performIdentifierAction runs the drawer item as if it were tapped.
        drawer.performIdentifierAction(R.id.nav_farm_account, 0);
        assertOpened(home, FarmAccountActivity.class);
        drawer.performIdentifierAction(R.id.nav_reminders, 0);
        assertOpened(home, ReminderListActivity.class);
        drawer.performIdentifierAction(R.id.nav_notes, 0);
        assertOpened(home, NoteListActivity.class);
        drawer.performIdentifierAction(R.id.nav_faqs, 0);
        assertOpened(home, FaqsActivity.class);
        drawer.performIdentifierAction(R.id.nav_drive_backup, 0);
        assertOpened(home, DriveExportActivity.class);
        drawer.performIdentifierAction(R.id.nav_home, 0);
        // Choosing Home while on Home starts nothing.
        assertEquals(null, shadowOf(home).getNextStartedActivity()); // already there
    }

    @Test
    public void syncWithoutFarmAccountOffersLogin() {
        HomeActivity home = launchHome();
        // With no farm account, the sync button shows a dialog; confirming it must open
        // LoginActivity with the "MENU" extra.
        home.fabSync.performClick();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent login = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("MENU", login.getStringExtra("MENU"));
    }

    @Test
    public void notificationsMenuAsksPermissionAndOpensInsights() {
        HomeActivity home = launchHome();
        // The notifications item has an action view, so the click goes to that view and not to the
        // menu item.
        shadowOf(home).getOptionsMenu().findItem(R.id.notifications).getActionView().performClick();
        assertOpened(home, InseminationInsightsActivity.class);

        // Home asks only for POST_NOTIFICATIONS; a denied answer must produce the settings toast.
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS}, asked.requestedPermissions);
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        View toast = ShadowToast.getLatestToast().getView();
        // The toast's view may be the TextView itself or contain android.R.id.message.
        TextView text = toast instanceof TextView ? (TextView) toast : toast.findViewById(android.R.id.message);
        assertEquals("Please allow this app to send notifications under device settings!", text.getText().toString());
    }

    @Test
    public void signedInHomeRunsTheDailySync() throws Exception {
        FarmServer server = FarmServer.start(0, folder.newFolder());
        try {
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putString(ApiClient.BASE_URL_KEY, "http://127.0.0.1:" + server.getPort() + "/").commit();
            // paid by test code: the billing stand-in reports this token's subscription as bought
            WalletApplication.setSubscriptionToken("paid-token");
            BillingClient.setTestPurchases(Collections.singletonList(new Purchase(
                    "{\"productId\":\"com.zallevex.piggery_manager.subscribe\",\"purchaseToken\":\"paid-token\"}", "sig")));
            View form = Robolectric.buildActivity(SignupActivity.class).setup().get().getWindow().getDecorView();
            ((EditText) form.findViewById(R.id.name)).setText("Ann");
            ((EditText) form.findViewById(R.id.email)).setText("ann@farm.example");
            ((EditText) form.findViewById(R.id.farmName)).setText("Hill Farm");
            ((EditText) form.findViewById(R.id.password)).setText("secret1");
            ((EditText) form.findViewById(R.id.confirmPassword)).setText("secret1");
            form.findViewById(R.id.btnSignup).performClick();
            // Signup has finished once an auth token is stored.
            waitFor(() -> WalletApplication.getAuthToken() != null);
            Group group = new Group("Weaners");
            // A group added after signup is not yet synced, so its later synced state shows the
            // daily sync ran.
            GroupAdapter.getInstance().addRecord(group, DatabaseAdapter.UpdateMethod.insert);

            launchHome();
            // isSyncedToday is already true right after launch, so the sync started during Home's
            // start.
            assertTrue(WalletApplication.isSyncedToday());
            // the whole silent sync ends before the server stops
            waitFor(() -> WalletApplication.getLastRefreshDate() != null);
            assertTrue(GroupAdapter.getInstance().isSynced(group.getUid()));
        } finally {
            // Clearing the test purchases keeps later tests from seeing a paid subscription.
            BillingClient.setTestPurchases(null);
            server.stop();
        }
    }

    @Test
    public void trialNagShowsOnceADayAfterThreeDays() {
        // 4L keeps the product in long: 4 × 24 × 60 × 60 × 1000 = 345,600,000 ms, four days, past
        // the three-day trial.
        long fourDaysAgo = System.currentTimeMillis() - 4L * 24 * 60 * 60 * 1000;
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.key_first_open_time), String.valueOf(fourDaysAgo)).commit();

        launchHome();
        AlertDialog nag = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(nag.isShowing());
        assertEquals(app.getString(R.string.title_premium_feature), shadowOf(nag).getTitle().toString());
        nag.dismiss();

        // A second launch the same day shows no new nag, so the latest dialog is still the
        // dismissed one.
        launchHome();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
