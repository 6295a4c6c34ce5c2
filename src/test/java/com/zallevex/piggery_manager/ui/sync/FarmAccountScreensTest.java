package com.zallevex.piggery_manager.ui.sync;

import static org.junit.Assert.assertEquals;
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

import com.zallevex.piggery_manager.R;
import com.zallevex.piggery_manager.app.WalletApplication;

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
import java.util.function.BooleanSupplier;

import app.sync.ApiClient;
import farmserver.FarmServer;
import model.SignupResponse;

/**
 * Log-in form, log-out and avatar upload against the farm server stand-in started on a free local port.
 */
@RunWith(RobolectricTestRunner.class)
public class FarmAccountScreensTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private FarmServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        server = FarmServer.start(0, folder.newFolder());
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(ApiClient.BASE_URL_KEY, "http://127.0.0.1:" + server.getPort() + "/").commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void wrongPasswordShowsServerErrorInForm() throws Exception {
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
        form.findViewById(R.id.btnLogin).performClick();

        assertEquals(context.getString(R.string.email_address_invalid_or_empty),
                ((EditText) form.findViewById(R.id.email)).getError().toString());
        assertNull(ShadowDialog.getLatestDialog()); // no "Logging in ...." progress: no request made
    }

    @Test
    public void logOutClearsTokenAndServerForgetsIt() throws Exception {
        SignupFragment.saveSession(signUp("dan@farm.example", "pw-dan"));
        String auth = WalletApplication.getAuthToken();

        FarmAccountActivity account = Robolectric.buildActivity(FarmAccountActivity.class).setup().get();
        account.onOptionsItemSelected(new RoboMenuItem(R.id.logout));
        waitFor(() -> WalletApplication.getAuthToken() == null);

        assertEquals(LoginActivity.class.getName(),
                shadowOf(account).getNextStartedActivity().getComponent().getClassName());
        assertEquals(401, ApiClient.getInstance().getService().getFarmInfo(auth).execute().code());
    }

    @Test
    public void avatarUploadStoresServerPath() throws Exception {
        SignupFragment.saveSession(signUp("eve@farm.example", "pw-eve"));
        File picture = folder.newFile("me.jpg");
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpeg");

        FarmAccountActivity account = Robolectric.buildActivity(FarmAccountActivity.class).setup().get();
        account.onActivityResult(101, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        waitFor(() -> WalletApplication.getUserAvatar() != null);

        assertTrue(WalletApplication.getUserAvatar().startsWith("uploads/avatars/"));
    }

    private SignupResponse signUp(String email, String password) throws Exception {
        SignupResponse response = ApiClient.getInstance().getService().signup("Cara", email, "Vale Farm",
                password, password, "USD", false, null, true, 114, 21, 3).execute().body();
        assertTrue(response.getToken().length() > 20);
        return response;
    }

    private View loginForm(String email, String password) {
        View form = Robolectric.buildActivity(LoginActivity.class).setup().get().getWindow().getDecorView();
        ((EditText) form.findViewById(R.id.email)).setText(email);
        ((EditText) form.findViewById(R.id.password)).setText(password);
        return form;
    }

    private static void waitFor(BooleanSupplier condition) {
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
