/*
 * Lists notes and lets the user filter, open and create them. onCreate binds views, loads all
 * notes ordered by created_at descending into a NotesRecyclerAdapter, and gives that adapter a
 * reference to this activity for its dialogs and menus; the floating button opens
 * CreateNoteActivity. The SearchView feeds onQueryTextChange, which keeps the current filter in
 * queryText. onResume re-runs the same query so edits made in the editor show on return. Both
 * paths swap the adapter's cursor with changeCursor and then notify it.
 */
package com.zallevex.piggery_manager.ui.notes;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zallevex.piggery_manager.R;
import com.zallevex.piggery_manager.app.WalletApplication;
import com.zallevex.piggery_manager.db.adapter.TipAdapter;
import com.zallevex.piggery_manager.ui.passcode.BiometricLockActivity;
import com.zallevex.piggery_manager.ui.util.widget.EmptyRecyclerView;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

public class NoteListActivity extends BiometricLockActivity implements SearchView.OnQueryTextListener, SearchView.OnCloseListener {

    @BindView(R.id.name_recycler_view)
    EmptyRecyclerView mRecyclerView;
    @BindView(R.id.fab_create_expense_name)
    ExtendedFloatingActionButton floatingActionButton;
    @BindView(R.id.empty_view)
    TextView mEmptyTextView;
    public NotesRecyclerAdapter adapter;
    TipAdapter tipAdapter;
    private SearchView searchView;
    /**
     * Holds the current filter text, or null for the unfiltered list; it is never an empty string,
     * because onQueryTextChange maps empty input to null.
     */
    private String queryText;


    private void openCreateNote(View view) {
        Intent createNoteIntent = new Intent(this, CreateNoteActivity.class);
        createNoteIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(createNoteIntent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onClose() {
        // Clearing the text fires onQueryTextChange with empty text, which switches back to the
        // full list; returning true overrides SearchView's default close handling.
        if (!TextUtils.isEmpty(searchView.getQuery())) {
            searchView.setQuery(null, true);
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notes_list);
        ButterKnife.bind(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.title_farm_notes));
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setHomeButtonEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeAsUpIndicator(R.drawable.ic_arrow_back);

        tipAdapter = TipAdapter.getInstance();

        StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        gridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);

        Cursor cursor = tipAdapter.fetchAllRecords("created_at DESC");
        adapter = new NotesRecyclerAdapter(cursor);
        // The adapter uses this reference as the Context for its delete dialog and popup menus,
        // and recreates this activity after a delete.
        adapter.activity = this;
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setEmptyView(mEmptyTextView);

        floatingActionButton.setOnClickListener(this::openCreateNote);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu and configure searching for notes
        getMenuInflater().inflate(R.menu.global_actions, menu);

        SearchManager searchManager =
                (SearchManager) WalletApplication.getAppContext().getSystemService(Context.SEARCH_SERVICE);

        MenuItem searchMenuItem = menu.findItem(R.id.menu_search);
        searchView = (SearchView) searchMenuItem.getActionView();

        // If the search item has no action view, the menu still shows, but searching is not wired
        // up.
        if (null == searchView) {
            return true;
        }

        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(this);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            setResult(RESULT_CANCELED);
            finish();
            return true;

        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Triggered when the search text has changed, which updates the results.
     */
    @Override
    public boolean onQueryTextChange(String newTextValue) {
        String oldQueryText = queryText;
        // Empty input is stored as null, so a cleared box and an already-empty box compare equal.
        queryText = TextUtils.isEmpty(newTextValue) ? null : newTextValue;
        // Skips the re-query when nothing changed: null followed by empty text, or "sow" followed
        // by "sow", return early, while "sow" to "sows" or "sow" to empty text re-queries.
        if (oldQueryText == null && queryText == null) {
            return true;
        }
        if (oldQueryText != null && oldQueryText.equals(queryText)) {
            return true;
        }
        // The cursor is detached first, then the filtered query or the full newest-first query is
        // attached and the list is redrawn.
        adapter.changeCursor(null);
        Cursor notesFiltered = queryText != null ? tipAdapter.fetchNotesFilter(queryText) : tipAdapter.fetchAllRecords("created_at DESC");
        adapter.changeCursor(notesFiltered);
        adapter.notifyDataSetChanged();
        return true;
    }

    /**
     * Triggered when the user explicitly submits their query.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        // Filtering already happens on every text change, so submit only consumes the event.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-queries with the current filter, so notes created, edited or deleted in
        // CreateNoteActivity appear on return and an active search stays applied.
        adapter.changeCursor(null);
        Cursor cursor = queryText != null ? tipAdapter.fetchNotesFilter(queryText) : tipAdapter.fetchAllRecords("created_at DESC");
        adapter.changeCursor(cursor);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Redraws rows from the current cursor without re-querying.
        adapter.notifyDataSetChanged();
    }
}
