package startup;

import com.zallevex.piggery_manager.R;
import com.zallevex.piggery_manager.app.WalletApplication;
import com.zallevex.piggery_manager.ui.home.HomeActivity;

/**
 * Start-up steps of the launcher screen that must run before its super.onCreate.
 */
public class StartupHelper {

    private StartupHelper() {
    }

    /**
     * Swaps the launch theme of the manifest (shown while the app starts) for the app theme, and
     * records the first start, from which the trial days are counted.
     */
    public static void prepare(HomeActivity activity) {
        activity.setTheme(R.style.AppTheme);
        WalletApplication.getFirstOpenTime();
    }
}
