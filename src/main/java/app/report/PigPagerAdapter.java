/*
 * Supplies a two-tab pager for a pig: position 0 shows a details fragment titled Details, and
 * position 1 shows an events fragment titled Events.
 */
package app.report;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.zallevex.piggery_manager.ui.pig.ShowDetailsFragment;
import com.zallevex.piggery_manager.ui.pig.ShowEventsFragment;

import java.util.Objects;

public class PigPagerAdapter extends FragmentPagerAdapter {

    public PigPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        // Must match the positions handled in getPageTitle and getItem.
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (position == 0) return "Details";
        else if (position == 1) return "Events";
        else return null;
    }

    /**
     * Creates a new fragment on each call. Any position other than 0 or 1 leaves fragment null, so
     * requireNonNull throws, while getPageTitle returns null for such positions.
     */
    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;

        if (position == 0) fragment = new ShowDetailsFragment();
        else if (position == 1) fragment = new ShowEventsFragment();

        return Objects.requireNonNull(fragment);
    }
}
