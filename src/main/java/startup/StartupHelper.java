package startup;

import com.zallevex.piggery_manager.app.WalletApplication;
import com.zallevex.piggery_manager.ui.home.HomeActivity;

/**
 * Start-up step of the launcher screen, run before its super.onCreate.
 */
public class StartupHelper {

    private StartupHelper() {
    }

    /**
     * Stamps the app's first start (kept once), from which the trial days are counted and which
     * serves as the device id when logging in.
     */
    public static void prepare(HomeActivity activity) {
        WalletApplication.getFirstOpenTime();
    }
}
