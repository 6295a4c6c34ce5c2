package pager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.zallevex.piggery_manager.ui.feeds.FeedsFragment;
import com.zallevex.piggery_manager.ui.feeds.ReducedFeedsFragment;

import java.util.Objects;

/**
 * Pages of TabularFeedsListActivity: the feed purchases at 0 and the reductions at 1. The activity's
 * FAB, tab icons and remark menu item rely on this order.
 */
public class FeedsPagerAdapter extends FragmentPagerAdapter {

    public FeedsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (position == 0) return "Feeds";
        else if (position == 1) return "Reductions";
        else return null;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;

        if (position == 0) fragment = new FeedsFragment();
        else if (position == 1) fragment = new ReducedFeedsFragment();

        return Objects.requireNonNull(fragment);
    }
}
