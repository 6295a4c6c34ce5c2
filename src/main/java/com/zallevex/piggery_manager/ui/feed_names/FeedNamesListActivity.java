/*
 * Shows the active farm's feed names in a list, lets the user add one through a dialog, and
 * filters the list from a toolbar search box. Each run of onResume builds a fresh recycler adapter
 * over an unfiltered, case-insensitively sorted query, and saving a new name calls onResume
 * directly to rebuild it. Typing in the search box stores the text in query and restarts loader 0,
 * whose background cursor then replaces the adapter's cursor in onLoadFinished. The adapter holds
 * a back-reference to this activity so its own edit and delete dialogs can refresh or recreate the
 * screen.
 */
package com.zallevex.piggery_manager.ui.feed_names;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;

import model.ActiveFarm;
import model.FeedNameModel;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zallevex.piggery_manager.R;
import com.zallevex.piggery_manager.app.WalletApplication;
import com.zallevex.piggery_manager.db.DatabaseCursorLoader;
import com.zallevex.piggery_manager.db.adapter.DatabaseAdapter;
import com.zallevex.piggery_manager.db.adapter.FeedNameAdapter;
import com.zallevex.piggery_manager.ui.passcode.BiometricLockActivity;
import com.zallevex.piggery_manager.ui.util.widget.EmptyRecyclerView;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import static app.util.Utils2.isBlank;
import static app.util.Utils2.showSuccessToast;
import static app.util.Utils2.showWarningToast;

public class FeedNamesListActivity extends BiometricLockActivity implements
        LoaderManager.LoaderCallbacks<Cursor>,
        SearchView.OnQueryTextListener,
        SearchView.OnCloseListener {

    @BindView(R.id.fab_create)
    ExtendedFloatingActionButton floatingActionButton;

    @BindView(R.id.empty_view)
    TextView mEmptyTextView;

    @BindView(R.id.recycler_view)
    EmptyRecyclerView mRecyclerView;

    /**
     * Current search filter: null when there is none, never an empty string, because
     * onQueryTextChange maps empty text to null.
     */
    private String query;

    /**
     * Replaced on every onResume, so it is null until the first resume; onLoadFinished and
     * onLoaderReset rely on it having been set by then.
     */
    public FeedNamesRecyclerAdapter adapter;

    private FeedNameAdapter feedNameAdapter = FeedNameAdapter.getInstance();

    private void onFabClicked(View view) {
        showAddFeedNameDialog();
    }

    /**
     * Blank input only shows a warning and inserts nothing. Either way the dialog closes and
     * onResume is called to rebuild the adapter from the database, so a new row shows up without
     * going through the search loader.
     */
    private void saveNewFeedName(EditText editText, DialogInterface dialog, int which) {
        String name = editText.getText().toString();
        if (isBlank(name)) {
            showWarningToast("No name given. Feed type not created!");
        } else {
            FeedNameModel feedName = new FeedNameModel();
            feedName.setName(name);
            feedName.setFarmId(ActiveFarm.getId());
            feedNameAdapter.addRecord(feedName, DatabaseAdapter.UpdateMethod.insert);
            showSuccessToast("Feed type successfully created!");
        }
        dialog.dismiss();
        onResume();
    }

    private static void cancelDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * Runs from the show listener because an AlertDialog's buttons exist only once it has been
     * shown, and getButton would return null before that. Only the cancel button gets the 20-pixel
     * side margins.
     */
    private void styleDialogButtons(DialogInterface dialogInterface) {
        AlertDialog dialog = (AlertDialog) dialogInterface;
        Button cancelButton = dialog.getButton(Dialog.BUTTON_NEGATIVE);
        Button saveButton = dialog.getButton(Dialog.BUTTON_POSITIVE);
        cancelButton.setBackgroundColor(getResources().getColor(R.color.danger_button_color));
        saveButton.setBackgroundColor(getResources().getColor(R.color.neutral_button_color));
        cancelButton.setTextColor(getResources().getColor(R.color.bpWhite));
        saveButton.setTextColor(getResources().getColor(R.color.bpWhite));
        cancelButton.setAllCaps(false);
        saveButton.setAllCaps(false);
        LinearLayout.MarginLayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(20, 0, 20, 0);
        cancelButton.setLayoutParams(params);
    }

    /**
     * The content is a single EditText inside a vertical LinearLayout with 30-pixel margins. The
     * save lambda captures that EditText, so saveNewFeedName reads whatever was typed when the
     * positive button is pressed.
     */
    private void showAddFeedNameDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        LinearLayout mainView = new LinearLayout(this);
        mainView.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(30, 30, 30, 30);

        EditText nameEditText = new EditText(this);
        nameEditText.setLayoutParams(layoutParams);
        nameEditText.setHint("Enter name ...");
        mainView.addView(nameEditText);

        builder.setView(mainView);
        builder.setTitle(getString(R.string.title_feed_name_name));
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.confirm_add, (dialog, which) -> saveNewFeedName(nameEditText, dialog, which));
        builder.setNegativeButton(R.string.cancel_add, (dialog, which) -> cancelDialog(dialog, which));
        Dialog dialog = builder.create();
        dialog.setOnShowListener(dialogInterface -> styleDialogButtons(dialogInterface));
        dialog.show();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (query != null) {
            return new FeedNameCursorLoader(this, query);
        }
        return new FeedNameCursorLoader(this);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Takes the loader's cursor out of the adapter before the loader releases it.
        adapter.changeCursor(null);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onClose() {
        if (!TextUtils.isEmpty(searchView.getQuery())) {
            searchView.setQuery(null, true);
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_feed_names_list);

        // ButterKnife.bind must come after setContentView, because it looks the bound views up in
        // the inflated layout.
        ButterKnife.bind(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.feed_names));

        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);

        floatingActionButton.setOnClickListener(view -> onFabClicked(view));
    }

    private SearchView searchView;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.setup_actions, menu);
        SearchManager searchManager
                = (SearchManager) WalletApplication.getAppContext()
                .getSystemService(Context.SEARCH_SERVICE);
        searchView
                = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.menu_search));

        if (searchView == null)
            return false;
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(this);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null)
            adapter.changeCursor(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow ends the screen with RESULT_CANCELED rather than navigating up.
        if (item.getItemId() == android.R.id.home) {
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextChange(String s) {
        String newFilter = !TextUtils.isEmpty(s) ? s : null;
        if (this.query == null && newFilter == null) {
            return true;
        }
        if (this.query != null && this.query.equals(newFilter)) {
            return true;
        }
        this.query = newFilter;
        getSupportLoaderManager().restartLoader(0, null, this);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Submitting does nothing more, because filtering already follows every keystroke.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Cursor cursor = feedNameAdapter.fetchAllRecords("name COLLATE NOCASE ASC");
        if (adapter != null)
            adapter.changeCursor(null);
        adapter = new FeedNamesRecyclerAdapter(cursor);
        adapter.activity = this;

        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setEmptyView(mEmptyTextView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        adapter.changeCursor(data);
        adapter.notifyDataSetChanged();
    }

    /**
     * Loads feed-name cursors off the main thread; a null filterText means the full list, sorted
     * by name without regard to case.
     */
    private static final class FeedNameCursorLoader extends DatabaseCursorLoader {

        private String filterText;

        public FeedNameCursorLoader(Context context) {
            super(context);
        }

        public FeedNameCursorLoader(Context context, String filterText) {
            super(context);
            this.filterText = filterText;
        }

        @Override
        public Cursor loadInBackground() {
            Cursor cursor = null;
            mDatabaseAdapter = FeedNameAdapter.getInstance();
            if (filterText != null) {
                // Single quotes are doubled so the filter stays inside the SQL string literal
                String sql = "name LIKE '%" + filterText.replaceAll("'", "''") + "%' AND uid <> 'default'";
                cursor = ((FeedNameAdapter) mDatabaseAdapter).fetchFeedNames(sql, null, null);
            } else
                cursor = ((FeedNameAdapter) mDatabaseAdapter).fetchAllRecords("name COLLATE NOCASE ASC");
            if (cursor != null) {
                registerContentObserver(cursor);
            }
            return cursor;
        }

    }


}
