/*
 * Opens the reminder form. It sets up the toolbar with a back arrow. On first creation only, it
 * adds a CreateReminderFragment built from the intent's optional reminder uid.
 */
package com.zallevex.piggery_manager.ui.reminders;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.zallevex.piggery_manager.R;
import com.zallevex.piggery_manager.ui.passcode.BiometricLockActivity;

/**
 * Hosts CreateReminderFragment. With a "reminderUid" extra the fragment edits that reminder;
 * without it, it creates a new one.
 */
public class CreateReminderActivity extends BiometricLockActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_event);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setHomeButtonEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeAsUpIndicator(R.drawable.ic_arrow_back);

        // This runs only on a fresh start. After recreation, the fragment manager restores the
        // existing fragment with its arguments, so adding another would stack a second form in the
        // container.
        if (savedInstanceState == null) {
            CreateReminderFragment fragment = CreateReminderFragment.newInstance(getIntent().getStringExtra("reminderUid"));
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fragment_container, fragment);
            transaction.commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The back arrow closes the form with RESULT_CANCELED and saves nothing.
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
