/*
 * Runs the login, account and subscription screens against a FarmServer started before each test
 * on a free port with a temporary folder. Its URL is written to ApiClient's base URL preference so
 * the app's requests reach it, and after each test purchases are cleared and the server stopped.
 * Accounts are created by calling the API's signup directly, and SignupFragment.saveSession stores
 * the result for screens that need a logged-in user. Replies arrive off the main thread, so
 * waitFor alternates idling the looper with short sleeps until a condition holds or 20 seconds
 * pass.
 */
package com.zallevex.piggery_manager.ui.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import org.robolectric.RuntimeEnvironment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.zallevex.piggery_manager.R;
import com.zallevex.piggery_manager.app.WalletApplication;
import com.zallevex.piggery_manager.ui.pig.ScreenDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import app.sync.ApiClient;
import farmserver.FarmServer;
import model.SignupResponse;

/**
 * Log-in form, log-out, avatar upload, account links and subscribing, against the farm server
 * stand-in started on a free local port and the Play Billing stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FarmAccountScreensTest {
    /**
     * Gives each test a fresh directory for the server's files and pictures, removed afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private FarmServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; getPort reports the one actually bound.
        server = FarmServer.start(0, folder.newFolder());
        // commit writes synchronously, so the address is stored before any screen builds a
        // request.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(ApiClient.BASE_URL_KEY, "http://127.0.0.1:" + server.getPort() + "/").commit();
    }

    @After
    public void stopServer() {
        // The test purchases are static on BillingClient, so they are cleared here to keep one
        // test's purchase out of the next.
        BillingClient.setTestPurchases(null);
        server.stop();
    }

    @Test
    public void wrongPasswordShowsServerErrorInForm() throws Exception {
        // The account exists, so the failure comes from the password alone. The form shows the
        // server's own message, and no token is stored.
        signUp("cara@farm.example", "right-pw");
        View form = loginForm("cara@farm.example", "wrong-pw");
        form.findViewById(R.id.btnLogin).performClick();
        TextView error = form.findViewById(R.id.tvError);
        waitFor(() -> error.getText().length() > 0);

        assertEquals("These credentials do not match our records.", error.getText().toString());
        assertNull(WalletApplication.getAuthToken());
    }

    @Test
    public void emptyEmailIsRefusedBeforeAnyCall() {
        View form = loginForm("", "some-pw");
        // The email check runs on the client: the error lands on the EditText and no progress
        // dialog appears.
        form.findViewById(R.id.btnLogin).performClick();

        assertEquals(context.getString(R.string.email_address_invalid_or_empty),
                ((EditText) form.findViewById(R.id.email)).getError().toString());
        assertNull(ShadowDialog.getLatestDialog()); // no "Logging in ...." progress: no request made
    }

    @Test
    public void logOutClearsTokenAndServerForgetsIt() throws Exception {
        SignupFragment.saveSession(signUp("dan@farm.example", "pw-dan"));
        // The token is kept so that, after log-out, it can be sent to the server again.
        String auth = WalletApplication.getAuthToken();

        FarmAccountActivity account = Robolectric.buildActivity(FarmAccountActivity.class).setup().get();
        // Log-out runs through the options item; the token is cleared once the reply comes back.
        account.onOptionsItemSelected(new RoboMenuItem(R.id.logout));
        waitFor(() -> WalletApplication.getAuthToken() == null);

        assertEquals(LoginActivity.class.getName(),
                shadowOf(account).getNextStartedActivity().getComponent().getClassName());
        // The server answers the old token with 401, showing that log-out also ended the session
        // on its side.
        assertEquals(401, ApiClient.getInstance().getService().getFarmInfo(auth).execute().code());
    }

    @Test
    public void avatarUploadStoresServerPath() throws Exception {
        SignupFragment.saveSession(signUp("eve@farm.example", "pw-eve"));
        File picture = folder.newFile("me.jpg");
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        // The shadow MimeTypeMap has no mappings until one is added, and the upload needs the
        // file's type to resolve to image/jpeg.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpeg");

        FarmAccountActivity account = Robolectric.buildActivity(FarmAccountActivity.class).setup().get();
        // Passes the picture back as if the picker returned it under request code 101.
        account.onActivityResult(101, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        waitFor(() -> WalletApplication.getUserAvatar() != null);

        // The stored avatar is the server's path under uploads/avatars/, not the local file.
        assertTrue(WalletApplication.getUserAvatar().startsWith("uploads/avatars/"));
    }

    @Test
    public void accountLinksOpenTheirWebPages() throws Exception {
        // The forgot-password link works even on an empty form.
        loginForm("", "").findViewById(R.id.tvForgot).performClick();
        assertEquals("https://farm-portal.example/password/reset", nextPageOpened());

        SignupFragment.saveSession(signUp("fred@farm.example", "pw-fred"));
        FarmAccountActivity account = Robolectric.buildActivity(FarmAccountActivity.class).setup().get();
        account.findViewById(R.id.btnGuide).performClick();
        assertEquals("https://www.vendor.example/apps/farm-manager/user-guide/farm-account", nextPageOpened());
        // Cancelling opens the store's subscription page for this package instead of cancelling in
        // the app.
        shadowOf(account).clickMenuItem(R.id.cancel_subscription);
        assertEquals("https://play.google.com/store/account/subscriptions?package=com.zallevex.piggery_manager",
                nextPageOpened());
    }

    @Test
    public void subscriptionNeedsAPurchaseSignedForTheApp() throws Exception {
        // the billing stand-in as shipped: no Play Store, nothing can be bought
        SubscriptionActivity screen = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        // With no purchases available, the button ends in the generic error toast.
        screen.findViewById(R.id.btnSubscribe).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Something went wrong. Please try again later!", ScreenDriver.toastText());

        // a purchase whose signature was not made with the app's key
        BillingClient.setTestPurchases(Collections.singletonList(new Purchase(
                "{\"productId\":\"com.zallevex.piggery_manager.subscribe\",\"purchaseToken\":\"t-1\",\"acknowledged\":false}",
                "bm90LXNpZ25lZA==")));
        // A new screen is built after the purchases are set so it sees them.
        screen = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        screen.findViewById(R.id.btnSubscribe).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The purchase is rejected: no web subscription flag, no token and no next screen.
        assertEquals("Error : Invalid purchase!", ScreenDriver.toastText());
        assertFalse(WalletApplication.isSubscriptionWebActive());
        assertNull(WalletApplication.getSubscriptionToken());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /** The web page the app last handed to a browser. */
    private String nextPageOpened() {
        // Read from the application's shadow, which records intents started through the
        // application; the intent must be ACTION_VIEW.
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        return view.getDataString();
    }

    private SignupResponse signUp(String email, String password) throws Exception {
        // Fixed name, farm and currency, with the remaining arguments passed as they stand. A
        // token longer than 20 characters shows that the server issued one.
        SignupResponse response = ApiClient.getInstance().getService().signup("Cara", email, "Vale Farm",
                password, password, "USD", false, null, true, 114, 21, 3).execute().body();
        assertTrue(response.getToken().length() > 20);
        return response;
    }

    private View loginForm(String email, String password) {
        // Uses the decor view so fields are found anywhere in the window, including inside
        // fragments.
        View form = Robolectric.buildActivity(LoginActivity.class).setup().get().getWindow().getDecorView();
        ((EditText) form.findViewById(R.id.email)).setText(email);
        ((EditText) form.findViewById(R.id.password)).setText(password);
        return form;
    }

    private static void waitFor(BooleanSupplier condition) {
        // A 20-second deadline, with 10 ms sleeps between checks; each pass idles the looper first
        // so main-thread callbacks can change the condition.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
