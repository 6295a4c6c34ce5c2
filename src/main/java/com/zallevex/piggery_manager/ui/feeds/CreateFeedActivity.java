/*
 * Opens the feed form screen. It reads the optional feed uid from the launching intent and sets up
 * the toolbar with a back arrow. It then places a new CreateFeedFragment carrying that uid into
 * the container. The back arrow closes the screen with a cancelled result.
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

/**
 * Hosts CreateFeedFragment. It passes the intent extra "feedUid" (null when absent, meaning a new
 * feed purchase).
 */
public class CreateFeedActivity extends BiometricLockActivity {
    /**
     * Stays null until onCreate reads the extra, and remains null when the intent carries none.
     */
    String feedUid = null;

    private void openFeedFragment() {
        CreateFeedFragment fragment = CreateFeedFragment.newInstance();
        // Copied before the fragment is added, so it has the uid before its own lifecycle starts.
        fragment.feedUid = feedUid;
        replaceFragment(fragment);
    }

    private void replaceFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransition = fragmentManager.beginTransaction();
        // Uses replace rather than add because onCreate runs on every creation, including after
        // recreation. Any fragment the manager restored into the container is swapped for the new
        // one that holds the uid.
        fragmentTransition.replace(R.id.fragment_container, fragment);
        fragmentTransition.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_event);
        feedUid = getIntent().getStringExtra("feedUid");
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        openFeedFragment();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Reports RESULT_CANCELED to a caller that started this screen for a result, then
            // closes it.
            setResult(RESULT_CANCELED);
            this.finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

}
