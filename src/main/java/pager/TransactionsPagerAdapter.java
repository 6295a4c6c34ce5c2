/*
 * Supplies the two tabs of the transactions screen: a fixed count of two, a title for each
 * position, and a freshly built fragment for each position.
 */
package pager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.zallevex.piggery_manager.ui.transactions.ExpenseFragment;
import com.zallevex.piggery_manager.ui.transactions.IncomeFragment;

import java.util.Objects;

/**
 * Pages of TransactionsListActivity: incomes at 0 and expenses at 1. The activity's FAB and type
 * filters rely on this order.
 */
public class TransactionsPagerAdapter extends FragmentPagerAdapter {

    public TransactionsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Any position outside 0 and 1 gets a null title.
        if (position == 0) return "Income";
        else if (position == 1) return "Expenses";
        else return null;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;

        if (position == 0) fragment = new IncomeFragment();
        else if (position == 1) fragment = new ExpenseFragment();

        // Any position other than 0 or 1 leaves fragment null, and requireNonNull then throws a
        // NullPointerException instead of handing the pager a null page.
        return Objects.requireNonNull(fragment);
    }
}
