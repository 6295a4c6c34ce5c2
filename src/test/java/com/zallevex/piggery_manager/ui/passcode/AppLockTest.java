package com.zallevex.piggery_manager.ui.passcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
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
import org.robolectric.shadows.ShadowToast;

/**
 * The app lock: with the passcode on, a screen asks for the unlock when resumed more than five
 * seconds after the app was last left or unlocked (here the device has no biometrics or
 * credential, so the lock says so).
 */
@RunWith(RobolectricTestRunner.class)
public class AppLockTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void lockAsksOnlyAfterFiveSecondsAway() {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.key_enable_passcode), true).commit();
        WalletApplication.timestamp = System.currentTimeMillis();
        ActivityController<FaqsActivity> screen = Robolectric.buildActivity(FaqsActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());
        System.out.println("DBG frag1=" + screen.get().getSupportFragmentManager().getFragments());

        screen.pause();
        WalletApplication.timestamp -= 6000;
        screen.resume();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("DBG frag2=" + screen.get().getSupportFragmentManager().getFragments() + " can=" + androidx.biometric.BiometricManager.from(app).canAuthenticate(androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_WEAK | androidx.biometric.BiometricManager.Authenticators.DEVICE_CREDENTIAL));
        View toast = ShadowToast.getLatestToast().getView();
        TextView text = toast instanceof TextView ? (TextView) toast : toast.findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.fingerprint_or_face_id_not_available_on_this_device), text.getText().toString());
    }
}
