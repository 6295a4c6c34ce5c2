/*
 * Shows mass events in a recycler list that is fed by a cursor loader, with a search box that
 * filters the list. Creation, start, a data change reported by the list adapter and a changed
 * query each restart loader 0. That loader reads either all records or the matching ones on a
 * background thread. The finished cursor is swapped into the adapter, which is built in
 * onActivityCreated after onCreateView has bound the views. The adapter's cursor is released on
 * reset and on destroy.
 */
package com.zallevex.piggery_manager.ui.events;

import android.app.SearchManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zallevex.piggery_manager.R;
import com.zallevex.piggery_manager.app.WalletApplication;
import com.zallevex.piggery_manager.db.DatabaseCursorLoader;
import com.zallevex.piggery_manager.db.adapter.MassEventAdapter;
import com.zallevex.piggery_manager.ui.util.widget.EmptyRecyclerView;

public class MassEventsFragment extends Fragment
        implements LoaderManager.LoaderCallbacks<Cursor>,
        SearchView.OnQueryTextListener,
        SearchView.OnCloseListener, MassEventsRecyclerAdapter.OnEventChangedListener {

    @BindView(R.id.item_recycler_view)
    EmptyRecyclerView mRecyclerView;
    @BindView(R.id.empty_view)
    TextView mEmptyTextView;

    /**
     * Null until onActivityCreated runs, which is why onDestroy checks it before use.
     */
    public MassEventsRecyclerAdapter adapter;
    private SearchView searchView;
    /**
     * Current search text, or null when no filter applies; an empty query is stored as null so
     * that "no text" and "empty text" count as the same state.
     */
    private String filter;

    @Override
    public void onDataChanged() {
        restartLoader();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // restartLoader passes no bundle, so the filter field read here at restart time is the
        // loader's only input.
        return this.filter != null ? new MassEventCursorLoader(getActivity(),
                this.filter) : new MassEventCursorLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        adapter.swapCursor(cursor);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        adapter.swapCursor(null);
    }

    public void restartLoader() {
        // Always uses id 0, so a new restart replaces any earlier load for the same id and reads
        // the filter as it is now.
        LoaderManager.getInstance(this).restartLoader(0, null, this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        // Built with no cursor, so rows appear only once onLoadFinished swaps one in. The activity
        // field is set right away because the adapter uses it as the context for its popups,
        // dialogs and intents.
        adapter = new MassEventsRecyclerAdapter(null, this);
        adapter.activity = getActivity();
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setEmptyView(mEmptyTextView);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemViewCacheSize(20);
    }


    @Override
    public boolean onClose() {
        // Setting the query to null with submit true goes through onQueryTextChange, which resets
        // the filter and reloads every record. Returning true tells the SearchView that this
        // listener handled the close.
        if (!TextUtils.isEmpty(this.searchView.getQuery())) {
            this.searchView.setQuery(null, true);
        }
        return true;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        restartLoader();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        SearchManager searchManager = (SearchManager) WalletApplication.getAppContext().getSystemService(Context.SEARCH_SERVICE);
        this.searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.menu_search));
        // If the menu has no search action view, no listeners are attached and super is not
        // called.
        if (this.searchView != null) {
            this.searchView.setSearchableInfo(
                    searchManager.getSearchableInfo(requireActivity().getComponentName()));
            this.searchView.setOnQueryTextListener(this);
            this.searchView.setOnCloseListener(this);
            super.onCreateOptionsMenu(menu, menuInflater);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_show_pig_events, container, false);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.swapCursor(null);
        }
    }

    @Override
    public boolean onQueryTextChange(String str) {
        String queryText = str;
        // Example: with filter "ab", clearing the box gives null, the check below fails, filter
        // becomes null and the full list reloads. Typing "ab" again while filter is already "ab"
        // returns early without a reload.
        if (TextUtils.isEmpty(queryText)) {
            queryText = null;
        }
        if ((this.filter == null && queryText == null)
                || (this.filter != null && this.filter.equals(queryText))) {
            return true;
        }
        this.filter = queryText;
        LoaderManager.getInstance(this).restartLoader(0, null, this);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Filtering already follows each keystroke, so submitting does nothing more than mark the
        // event handled.
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        restartLoader();
    }

    private static final class MassEventCursorLoader extends DatabaseCursorLoader {
        /**
         * Stays null when the loader is built with a context only, which selects the unfiltered
         * query.
         */
        private String filterText;

        public MassEventCursorLoader(Context context) {
            super(context);
        }

        public MassEventCursorLoader(Context context, String str) {
            super(context);
            this.filterText = str;
        }

        @Override
        public Cursor loadInBackground() {
            MassEventAdapter instance = MassEventAdapter.getInstance();
            // Stores the adapter in the field inherited from DatabaseCursorLoader before querying.
            mDatabaseAdapter = instance;
            Cursor cursor;
            if (this.filterText != null) {
                cursor = instance.fetchByFilter(this.filterText);
            } else {
                cursor = instance.fetchAllRecords();
            }
            if (cursor != null) {
                // An observer is registered only for a non-null cursor; a null result is passed on
                // to onLoadFinished as is.
                registerContentObserver(cursor);
            }
            return cursor;
        }
    }
}
