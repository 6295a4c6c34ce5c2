/*
 * Locks the app's screens behind a biometric or device-credential prompt when they return to the
 * foreground after more than five seconds away. onPause stamps the static
 * WalletApplication.timestamp, and onResume compares the current time against it through
 * isSessionActive; when the passcode setting is on and 5000 ms or more have passed, it calls
 * showBiometricPrompt. A successful authentication writes a fresh timestamp. A cancel or timeout
 * re-shows the prompt after 100 ms, and any other error closes the task's screens with
 * finishAffinity. Because the timestamp is static, moving between two screens that extend this
 * class within five seconds does not prompt.
 */
package com.zallevex.piggery_manager.ui.passcode;

import static androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_WEAK;
import static androidx.biometric.BiometricManager.Authenticators.DEVICE_CREDENTIAL;

import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import com.zallevex.piggery_manager.R;
import com.zallevex.piggery_manager.app.WalletApplication;

import app.util.Utils2;

public class BiometricLockActivity extends AppCompatActivity {
    /**
     * True from the moment showBiometricPrompt runs until a cancel or timeout schedules a retry. A
     * second cancel callback that arrives before that retry runs finds it false and shows a toast
     * instead of posting another retry.
     */
    private boolean isBiometricPromptShown = false;
    /**
     * Created on the thread that constructs the activity, which is the main thread, and used only
     * to post the delayed retry.
     */
    private final Handler handler = new Handler();


    /**
     * Compares against WalletApplication.timestamp. For example, pausing at 10,000 ms and
     * resuming at 13,000 ms gives 3000, which is under 5000, so no prompt is shown.
     */
    private boolean isSessionActive() {
        long currentTime = System.currentTimeMillis();

        long lastSyncTime = WalletApplication.timestamp;
        return (currentTime - lastSyncTime) < 5000L;
    }

    private void showBiometricPrompt() {

        // Set before showing, so a cancel or timeout leads to a retry rather than a toast.
        isBiometricPromptShown = true;

        var biometricManager = BiometricManager.from(this);

        // The same authenticator set is passed to the prompt below. Any other status, such as no
        // hardware or nothing enrolled, goes to the else branch, where only a toast is shown and
        // no prompt appears.
        int status = biometricManager.canAuthenticate(BIOMETRIC_WEAK | DEVICE_CREDENTIAL);

        if (status == BiometricManager.BIOMETRIC_SUCCESS) {

            BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                    .setTitle(getString(R.string.unlock_app))
                    .setSubtitle(getString(R.string.unlock_app_description))
                    .setAllowedAuthenticators(BIOMETRIC_WEAK | DEVICE_CREDENTIAL)
                    .build();

            // Callbacks run on the main executor, so they can show toasts, post to the handler and
            // call finishAffinity directly.
            BiometricPrompt biometricPrompt = new BiometricPrompt(this, ContextCompat.getMainExecutor(this),
                    new BiometricPrompt.AuthenticationCallback() {
                        @Override
                        public void onAuthenticationError(final int errorCode, @NonNull final CharSequence errString) {
                            super.onAuthenticationError(errorCode, errString);
                            if (errorCode != BiometricPrompt.ERROR_USER_CANCELED
                                    && errorCode != BiometricPrompt.ERROR_CANCELED
                                    && errorCode != BiometricPrompt.ERROR_TIMEOUT) {
                                // Only a cancel or a timeout brings the prompt back. Any other
                                // error (such as a lockout) would fail again at once, so the app's
                                // screens are closed instead, which keeps the lock in force.
                                Utils2.showWarningToast(errString + "");
                                finishAffinity();
                            } else if (isBiometricPromptShown) {
                                isBiometricPromptShown = false; // Prevent multiple retries at once
                                handler.postDelayed(this::retryPrompt, 100); // Re-trigger prompt after a tiny delay
                            }
                            else {
                                Utils2.showWarningToast(errString + "");
                            }
                        }

                        private void retryPrompt() {
                            showBiometricPrompt(); // Re-trigger the biometric prompt
                        }
                        @Override
                        public void onAuthenticationSucceeded(
                                @NonNull BiometricPrompt.AuthenticationResult result) {
                            super.onAuthenticationSucceeded(result);
                            // Confirming a device credential can pause this activity, and onPause
                            // stamps the time when it does. If the user takes more than five
                            // seconds, this fresh stamp lets the following onResume find an active
                            // session instead of prompting again.
                            WalletApplication.timestamp = System.currentTimeMillis();
                        }


                        @Override
                        public void onAuthenticationFailed() {
                            super.onAuthenticationFailed();
                            // Called for a rejected attempt while the prompt stays open, so only a
                            // toast is shown here. Closing the prompt comes through
                            // onAuthenticationError instead.
                            Utils2.showWarningToast(getString(R.string.authentication_failed_try_again));
                        }
                    });

            biometricPrompt.authenticate(promptInfo);
        } else {

            Utils2.showWarningToast(getString(R.string.fingerprint_or_face_id_not_available_on_this_device));

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This stamp is the start of the gap that isSessionActive measures. For example, pausing
        // at t and resuming another locked screen at t + 300 ms shows no prompt.
        WalletApplication.timestamp = System.currentTimeMillis();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With the passcode setting off, no check is made at all, whatever time has passed.
        if (WalletApplication.isPasscodeEnabled() && !isSessionActive())
        {
            showBiometricPrompt();
        }
    }
}
