package com.zallevex.piggery_manager.ui.pig;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.zallevex.piggery_manager.R;
import com.zallevex.piggery_manager.ui.passcode.BiometricLockActivity;

/**
 * Hosts CreatePigFragment. With a "pigUid" extra the fragment edits that pig; without it, it
 * registers a new one.
 */
public class CreatePigActivity extends BiometricLockActivity {
    String pigUid = null;

    private void showPigFragment() {
        CreatePigFragment createPigFragment = CreatePigFragment.newInstance();

        if (pigUid != null) {
            // Set before the transaction, so the fragment has it from onCreate on.
            createPigFragment.pigUid = this.pigUid;
        }
        replaceFragment(createPigFragment);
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

        this.pigUid = getIntent().getStringExtra("pigUid");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setHomeButtonEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeAsUpIndicator(R.drawable.ic_arrow_back);

        showPigFragment();
    }
}
