/*
 * Hosts the note editor. onCreate reads the optional "reminderUid" extra, sets up the toolbar with
 * a back arrow, then places a CreateNoteFragment in R.id.fragment_container and hands it that uid.
 * A null uid means a new note, and a non-null one means the fragment loads and updates that note.
 * The uid travels only through the fragment's public noteUid field, so the activity assigns it
 * both to a fresh fragment and to one the framework restores.
 */
package com.zallevex.piggery_manager.ui.notes;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.zallevex.piggery_manager.R;
import com.zallevex.piggery_manager.ui.passcode.BiometricLockActivity;

public class CreateNoteActivity extends BiometricLockActivity {
    String noteUid = null;

    private void showNoteFragment() {
        Fragment restored = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (restored instanceof CreateNoteFragment) {
            // A recreated activity keeps its restored fragment; give it the uid again.
            ((CreateNoteFragment) restored).noteUid = this.noteUid;
            return;
        }
        CreateNoteFragment createNoteFragment = CreateNoteFragment.newInstance();

        // Left null for a new note, which the fragment treats as create mode.
        if (noteUid != null) {
            createNoteFragment.noteUid = this.noteUid;
        }
        replaceFragment(createNoteFragment);
    }

    private void replaceFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.fragment_container, fragment);
        fragmentTransaction.commit();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_event);

        // Reads the same extra key that NotesRecyclerAdapter puts when opening a note; if the
        // extra is absent, the value is null.
        this.noteUid = getIntent().getStringExtra("reminderUid");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setHomeButtonEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeAsUpIndicator(R.drawable.ic_arrow_back);

        showNoteFragment();


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar back arrow is handled here with RESULT_CANCELED, and returning true stops
        // further dispatch of that item.
        if (item.getItemId() == android.R.id.home) {
            setResult(RESULT_CANCELED);
            finish();
            return true;

        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
