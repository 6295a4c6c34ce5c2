/*
 * Passes the uid of the record to edit from the intent to CreateIncomeFragment's incomeId field. A
 * fresh fragment gets it before being added, and a fragment restored after recreation has the
 * field set again, because the restored instance lost it. Up finishes with RESULT_CANCELED.
 */
package com.zallevex.piggery_manager.ui.transactions;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zallevex.piggery_manager.R;
import com.zallevex.piggery_manager.ui.passcode.BiometricLockActivity;

/**
 * Hosts CreateIncomeFragment. The intent extra "expenseUid" carries the uid of the income to edit
 * (null when absent, meaning a new income).
 */
public class CreateIncomeActivity extends BiometricLockActivity {
    String incomeUid = null;

    private void openIncomeFragment() {
        CreateIncomeFragment fragment = CreateIncomeFragment.newInstance();
        // Copied before the fragment is added, so it has the uid before its own lifecycle starts.
        fragment.incomeId = incomeUid;
        replaceFragment(fragment);
    }

    /**
     * Adds rather than replaces, so it must run once per container; onCreate calls it only without
     * saved state.
     */
    private void replaceFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransition = fragmentManager.beginTransaction();
        fragmentTransition.add(R.id.fragment_container, fragment);
        fragmentTransition.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_event);
        // Read on every onCreate, including after recreation, so both branches below use the same
        // value.
        incomeUid = getIntent().getStringExtra("expenseUid");
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        if (savedInstanceState == null) {
            openIncomeFragment();
        } else {
            // After recreation this is the fragment instance the fragment manager rebuilt, which
            // no longer holds incomeId, so the uid is set on it again.
            Fragment existing = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if (existing instanceof CreateIncomeFragment) {
                ((CreateIncomeFragment) existing).incomeId = incomeUid;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Up finishes the screen as cancelled; other items go to the base class.
        if (item.getItemId() == android.R.id.home) {
            setResult(RESULT_CANCELED);
            this.finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

}
