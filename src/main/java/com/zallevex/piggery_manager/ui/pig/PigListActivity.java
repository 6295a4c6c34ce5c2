/*
 * Hosts the pig list: it sets up the toolbar with a back arrow, puts a fresh PigListFragment into
 * the container, and wires the add button. Before that button opens a screen, it checks
 * WalletApplication state to choose between a sync warning, the subscription dialog, signup and
 * the create screen. As a TextListener, it looks up the received text with PigAdapter and opens
 * ShowPigActivity if a pig is found. The biometric lock is inherited from BiometricLockActivity.
 */
package com.zallevex.piggery_manager.ui.pig;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zallevex.piggery_manager.R;
import com.zallevex.piggery_manager.app.WalletApplication;
import com.zallevex.piggery_manager.db.adapter.PigAdapter;
import com.zallevex.piggery_manager.ui.passcode.BiometricLockActivity;
import com.zallevex.piggery_manager.ui.sync.SignupActivity;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import app.report.TextListener;
import app.util.Utils2;

public class PigListActivity extends BiometricLockActivity implements TextListener
{
    ExtendedFloatingActionButton addButton;

    private void onAddPigClicked(View view)
    {
        Intent intent;
        // A user with an email but no last refresh date is told to sync first; nothing is opened.
        if(!Utils2.isBlank(WalletApplication.getUserEmail()) && Utils2.isBlank(WalletApplication.getLastRefreshDate()))
        {
            Utils2.showWarningToast(getString(R.string.sync_before_adding_animals));
        }
        else if (WalletApplication.getTotalPigCount() >= 25 && !WalletApplication.isSubscriptionWebActive())
        {
            // Reached at 25 or more pigs without an active subscription. For example, 25 pigs
            // shows the dialog, while 24 go on to the branch below.
            WalletApplication.showSubscriptionDialog(this);
        }
        else
        {
            // An active subscription without a user email sends the user to signup instead of the
            // create screen.
            if (WalletApplication.isSubscriptionWebActive() && Utils2.isBlank(WalletApplication.getUserEmail()))
            {
                intent = new Intent(this, SignupActivity.class);
            }
            else
            {
                intent = new Intent(this, CreatePigActivity.class);
                intent.setAction(Intent.ACTION_INSERT_OR_EDIT);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            startActivity(intent);
        }
    }

    private void showPigListFragment()
    {
        replaceFragment(PigListFragment.newInstance());
    }

    private void replaceFragment(Fragment fragment)
    {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, fragment);
        // The commit runs later on the main thread, not before this method returns. Since onCreate
        // calls this every time, a recreated activity replaces any restored fragment with a new
        // instance.
        fragmentTransaction.commit();
    }

    @Override
    public void onText(final String tag)
    {
        // The received text is used as the uid both for this lookup and for the pigUid extra. A
        // null cursor means no such pig, so only a toast is shown.
        Cursor pigCursor = PigAdapter.getInstance().getPig(tag);
        if (pigCursor == null) {
            Utils2.showWarningToast(this.getString(R.string.pig_doesnt_exist));
        } else {
            Intent intent;
            intent = new Intent(this, ShowPigActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("pigUid", tag);
            // The cursor only confirmed that the pig exists, so it is closed before the next
            // screen starts.
            Utils2.closeCursor(pigCursor);
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        PigListActivity.this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_farm_item_list);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar is non-null here because setSupportActionBar was called with the
        // toolbar just before.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);

        addButton = findViewById(R.id.fab_new_farm_item);
        addButton.setOnClickListener(view -> onAddPigClicked(view));

        showPigListFragment();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.global_actions, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home arrow finishes this screen with RESULT_CANCELED.
                setResult(RESULT_CANCELED);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
