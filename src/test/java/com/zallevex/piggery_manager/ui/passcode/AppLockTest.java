/*
 * Tests the app lock on FaqsActivity with the passcode preference switched on and the shadow
 * biometric manager set to refuse or allow authentication. WalletApplication.timestamp is a static
 * that the tests set to 0 for a cold start and shift back to fake time away. When authentication
 * is refused, each unlock attempt shows one toast, so the helper counts toasts. When it is
 * allowed, the shadow prompt lets a test end the session with a chosen error and watch what the
 * screen does next.
 */
package com.zallevex.piggery_manager.ui.passcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.zallevex.piggery_manager.R;
import com.zallevex.piggery_manager.app.WalletApplication;
import com.zallevex.piggery_manager.ui.faqs.FaqsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The app lock: with the passcode on, a screen asks for the unlock when it opens and when resumed
 * more than five seconds after the app was left, not when resumed sooner. (The device here has no
 * biometrics or credential, so each unlock attempt ends in the lock's "not available" message.)
 */
@RunWith(RobolectricTestRunner.class)
public class AppLockTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Idles first so an attempt posted by the screen has run; the toast count covers the whole
     * test, so it must equal every attempt so far, and the latest toast must be the lock's
     * not-available text.
     */
    private void assertUnlockAttempts(int attempts) {
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(attempts, ShadowToast.shownToastCount());
        View toast = ShadowToast.getLatestToast().getView();
        TextView text = toast instanceof TextView ? (TextView) toast : toast.findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.fingerprint_or_face_id_not_available_on_this_device), text.getText().toString());
    }

    @Test
    public void lockAsksOnOpenAndAfterFiveSecondsAway() {
        // commit writes the preference synchronously, so it is in place before the screen reads it
        // on open.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.key_enable_passcode), true).commit();
        ((ShadowBiometricManager) Shadow.extract(app.getSystemService(BiometricManager.class))).setCanAuthenticate(false);

        WalletApplication.timestamp = 0; // a cold start: the app was never left
        ActivityController<FaqsActivity> screen = Robolectric.buildActivity(FaqsActivity.class).setup();
        assertUnlockAttempts(1);

        // Resuming straight after the pause is well within five seconds, so no new attempt is made
        // and the count stays at 1.
        screen.pause().resume();
        assertUnlockAttempts(1);

        screen.pause();
        // The shift is applied after the pause, which the comment here treats as the moment the
        // app was left, so 6000 ms pushes the time away past the five-second limit.
        WalletApplication.timestamp -= 6000; // left six seconds ago
        screen.resume();
        assertUnlockAttempts(2);
    }

    @Test
    public void cancelAsksAgainButLockoutClosesTheScreen() {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.key_enable_passcode), true).commit();
        ((ShadowBiometricManager) Shadow.extract(app.getSystemService(BiometricManager.class))).setCanAuthenticate(true);
        WalletApplication.timestamp = 0;
        FaqsActivity screen = Robolectric.buildActivity(FaqsActivity.class).setup().get();
        // Idles so the prompt shown on open is the current session before errors are delivered to
        // it.
        shadowOf(Looper.getMainLooper()).idle();

        for (int i = 0; i < 2; i++) { // each dismissal brings the prompt back
            // A user cancel ends the session, and 100 ms of looper time lets the screen show the
            // prompt again; the prompt must exist and the screen stay open.
            ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "Cancelled");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            assertNotNull(ShadowBiometricPrompt.getCurrentPrompt());
            assertFalse(screen.isFinishing());
        }

        // Lockout differs from cancel: no new prompt appears and the screen finishes.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT, "Too many attempts");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertNull(ShadowBiometricPrompt.getCurrentPrompt());
        assertTrue(screen.isFinishing());
    }
}
