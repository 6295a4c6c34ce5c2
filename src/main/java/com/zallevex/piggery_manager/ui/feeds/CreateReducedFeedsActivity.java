/*
 * Activity that hosts CreateReducedFeedsFragment in its fragment container. onCreate reads the
 * reducedFeedUid and isFeeding extras, sets up the toolbar with a back arrow, and then calls
 * openFeedFragment. That method reuses a fragment already in the container or creates a new one,
 * and passes the two values into it. The toolbar's home button ends the activity with
 * RESULT_CANCELED.
 */
package com.zallevex.piggery_manager.ui.feeds;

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

public class CreateReducedFeedsActivity extends BiometricLockActivity {
    /**
     * Stays null when the intent carries no reducedFeedUid extra.
     */
    String reducedFeedUid = null;
    boolean isFeeding;

    private void openFeedFragment( ) {
        Fragment existing = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        CreateReducedFeedsFragment fragment = existing instanceof CreateReducedFeedsFragment
                ? (CreateReducedFeedsFragment) existing : CreateReducedFeedsFragment.newInstance();
        // Both fields are copied before replaceFragment, so a new fragment has them before its own
        // lifecycle starts; a fragment restored by the system gets them again here.
        fragment.reducedFeedId = reducedFeedUid;
        fragment.enabled = isFeeding;
        // A fragment found in the container is already attached, so only a newly created one is
        // added.
        if (fragment != existing) {
            replaceFragment(fragment);
        }
    }

    private void replaceFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransition = fragmentManager.beginTransaction();
        // The fragment is added, not swapped in, so the guard above is what keeps a second copy
        // out of the container.
        fragmentTransition.add(R.id.fragment_container, fragment);
        fragmentTransition.commit();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_event);
        reducedFeedUid = getIntent().getStringExtra("reducedFeedUid");
        // Defaults to false when the intent has no isFeeding extra.
        isFeeding = getIntent().getBooleanExtra("isFeeding", false);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Turn on the Toolbar's Back button
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        openFeedFragment();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Going back with the toolbar arrow reports RESULT_CANCELED to the caller.
            setResult(RESULT_CANCELED);
            this.finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

}
