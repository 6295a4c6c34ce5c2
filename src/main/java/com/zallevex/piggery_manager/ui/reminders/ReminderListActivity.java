/*
 * Drawer screen that lists reminders newest first and filters them from a search box in the
 * options menu. onCreate queries every reminder, hands the cursor to a ReminderRecyclerAdapter
 * that keeps a back reference to this activity, and wires the empty view and the create button.
 * onResume throws away the current cursor and queries again, so the list shows changes made on
 * other screens. Search text changes swap in either a filtered cursor or the full list, and
 * currentQuery remembers the last applied query so an identical one does not run again.
 */
package com.zallevex.piggery_manager.ui.reminders;

import android.app.SearchManager;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;

import com.zallevex.piggery_manager.R;
import com.zallevex.piggery_manager.app.WalletApplication;
import com.zallevex.piggery_manager.db.adapter.ReminderAdapter;
import com.zallevex.piggery_manager.ui.common.BaseDrawerActivity;
import com.zallevex.piggery_manager.ui.util.widget.EmptyRecyclerView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class ReminderListActivity extends BaseDrawerActivity implements SearchView.OnQueryTextListener, SearchView.OnCloseListener
{
    /**
     * Set in onCreateOptionsMenu and read by onClose; it stays null if the menu item has no action
     * view.
     */
    private SearchView searchView;
    /**
     * Null means no filter; onQueryTextChange turns empty text into null so both cases match.
     */
    private String currentQuery;
    ReminderAdapter reminderStore = ReminderAdapter.getInstance();
    public ReminderRecyclerAdapter recyclerAdapter;
    @BindView(R.id.name_recycler_view) EmptyRecyclerView mRecyclerView;
    @BindView(R.id.fab_create_expense_name) FloatingActionButton floatingActionButton;
    @BindView(R.id.empty_view) TextView mEmptyTextView;

    public ReminderListActivity() {}

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The bound fields are used right after super.onCreate, so they must already be bound once
        // it returns, or these calls throw a NullPointerException.
        Cursor reminderCursor = reminderStore.fetchAllRecords("created_at DESC");
        recyclerAdapter = new ReminderRecyclerAdapter(reminderCursor);
        // The adapter uses this reference as the Context for its delete dialog, so it has to be
        // set before any delete is offered.
        recyclerAdapter.activity = this;
        mRecyclerView.setAdapter(recyclerAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setEmptyView(mEmptyTextView);
        floatingActionButton.setOnClickListener(new CreateFabClickListener(this));
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        recyclerAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The old cursor is swapped out before the new query; this reload uses the full
        // newest-first list, not currentQuery.
        recyclerAdapter.swapCursor(null);
        Cursor reminderCursor = reminderStore.fetchAllRecords("created_at DESC");
        recyclerAdapter.swapCursor(reminderCursor);
        recyclerAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.global_actions, menu);
        // "search" is the standard name of the search system service.
        SearchManager searchManager = (SearchManager)WalletApplication.getAppContext()
                .getSystemService("search");
        MenuItem searchItem = menu.findItem(R.id.menu_search);
        searchView = (SearchView)searchItem.getActionView();
        // Without an action view the menu is still shown but search is not wired up.
        if (searchView == null) {
            return true;
        } else {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setOnQueryTextListener(this);
            searchView.setOnCloseListener(this);
            return true;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        // Only one item id goes to the base class; every other item returns false, leaving it
        // unhandled here.
        return id != 16908332 ? false : super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextChange(String newText)
    {
        if (TextUtils.isEmpty(newText))
            newText = null;

        // Example: typing "sow" with no filter runs the filtered query; the same "sow" delivered
        // again returns here without querying; clearing the box gives null and reloads the full
        // list.
        if (currentQuery == null && newText == null)
        {
            return true;
        }
        else if (currentQuery != null && currentQuery.equals(newText))
        {
            return true;
        }
        else
        {
            currentQuery = newText;
            // The old cursor is detached before the new one is fetched and swapped in.
            recyclerAdapter.swapCursor((Cursor)null);
            // No query falls back to the full newest-first list.
            Cursor cursor = currentQuery != null ?
                    reminderStore.fetchRemindersFilter(currentQuery) :
                    reminderStore.fetchAllRecords("created_at DESC");
            recyclerAdapter.swapCursor(cursor);
            recyclerAdapter.notifyDataSetChanged();
            return true;
        }
    }

    @Override
    public int getLayoutResource()
    {
        return R.layout.activity_reminders_list;
    }

    @Override
    public int getTitleResource()
    {
        return R.string.nav_menu_reminders;
    }

    @Override
    public boolean onQueryTextSubmit(String query)
    {
        // Submitting does nothing extra, since filtering already runs on every text change.
        return true;
    }

    @Override
    public boolean onClose()
    {
        // Clearing the text also reaches onQueryTextChange, which sees null and restores the full
        // list.
        if (!TextUtils.isEmpty(searchView.getQuery()))
            searchView.setQuery((CharSequence)null, true);

        return true;
    }
}
