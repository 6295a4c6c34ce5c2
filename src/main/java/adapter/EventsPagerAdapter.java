/*
 * Supplies two event tabs to a pager. getCount fixes the count at two, and getItem and
 * getPageTitle both map position 0 and position 1 to the same pair of pages.
 */
package adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.zallevex.piggery_manager.ui.events.GeneralEventsFragment;
import com.zallevex.piggery_manager.ui.events.MassEventsFragment;

import java.util.Objects;

/**
 * Tabs of the events list: individual pig events first, mass events second.
 */
public class EventsPagerAdapter extends FragmentPagerAdapter {

    public EventsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (position == 0) return "Events";
        else if (position == 1) return "Mass Events";
        else return null;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;

        if (position == 0) fragment = new GeneralEventsFragment();
        else if (position == 1) fragment = new MassEventsFragment();

        // Any position other than 0 or 1 leaves fragment null, so requireNonNull throws a
        // NullPointerException instead of handing the pager a null page.
        return Objects.requireNonNull(fragment);
    }
}
