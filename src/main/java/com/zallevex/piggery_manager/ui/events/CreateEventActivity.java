package com.zallevex.piggery_manager.ui.events;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.zallevex.piggery_manager.R;
import com.zallevex.piggery_manager.ui.passcode.BiometricLockActivity;

/**
 * Hosts CreateEventFragment for the pig in the "pigUid" extra (read by the fragment itself). With
 * an "eventUid" extra the fragment edits that event; without it, it records a new one.
 */
public class CreateEventActivity extends BiometricLockActivity {
    String eventUid = null;

    private void showEventFragment() {
        CreateEventFragment createEventFragment = CreateEventFragment.newInstance();

        if (eventUid != null) {
            // Set before the transaction, so the fragment has it in onCreateView.
            createEventFragment.eventUid = this.eventUid;
        }
        replaceFragment(createEventFragment);
    }

    private void replaceFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // replace, so a fragment restored after recreation (without its uid) is swapped out.
        fragmentTransaction.replace(R.id.fragment_container, fragment);
        fragmentTransaction.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_event);

        this.eventUid = getIntent().getStringExtra("eventUid");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setHomeButtonEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeAsUpIndicator(R.drawable.ic_arrow_back);

        showEventFragment();
    }
}
