/*
 * Shows the events of one pig in a list, reading the pig's uid from the host activity's intent. A
 * background loader queries EventAdapter for that uid and hands the cursor to an
 * EventsRecyclerAdapter. The fragment builds that adapter in onActivityCreated, after ButterKnife
 * has bound the list and empty-text views in onCreateView. The loader with id 0 is restarted in
 * onCreate, in onStart and whenever the adapter reports a data change, so each of these triggers a
 * fresh query.
 */
package com.zallevex.piggery_manager.ui.pig;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.util.Utils2;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zallevex.piggery_manager.R;
import com.zallevex.piggery_manager.db.DatabaseCursorLoader;
import com.zallevex.piggery_manager.db.adapter.EventAdapter;
import com.zallevex.piggery_manager.db.adapter.PigAdapter;
import com.zallevex.piggery_manager.ui.events.EventsRecyclerAdapter;
import com.zallevex.piggery_manager.ui.util.widget.EmptyRecyclerView;

import java.util.Objects;

public class ShowEventsFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, EventsRecyclerAdapter.ChangeListener{
    String pigUid;
    @BindView(R.id.item_recycler_view)
    EmptyRecyclerView mRecyclerView;
    @BindView(R.id.empty_view)
    TextView mEmptyTextView;
    public EventsRecyclerAdapter adapter;
    PigAdapter pigAdapter = PigAdapter.getInstance();


    public ShowEventsFragment() {
    }

    @Override
    public void onDataChanged() {
        initLoader();
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new EventsByPigLoader(getActivity(), pigUid);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The new cursor replaces the old one, and notifyDataSetChanged makes the list redraw
        // every row from it.
        adapter.swapCursor(data);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Passing null detaches the adapter from the cursor the loader is giving up, so rows are
        // no longer read from it.
        adapter.swapCursor(null);
    }

    private static final class EventsByPigLoader extends DatabaseCursorLoader {
        String pigUid;

        public EventsByPigLoader(Context context, String pigUid) {
            super(context);
            this.pigUid = pigUid;
        }

        @Override
        public Cursor loadInBackground() {
            mDatabaseAdapter = EventAdapter.getInstance();

            Cursor data = ((EventAdapter)mDatabaseAdapter).getAllByPig(pigUid);

            // Only a non-null cursor is handed to registerContentObserver; a null result is
            // returned as is.
            if (data != null) {
                registerContentObserver(data);
            }
            return data;
        }
    }

    public void initLoader() {
        // restartLoader drops any running load for id 0 and calls onCreateLoader again, so the new
        // loader uses whatever pigUid holds at that moment.
        LoaderManager.getInstance(this).restartLoader(0, null, this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Activity activity = Objects.requireNonNull(getActivity());
        pigUid = activity.getIntent().getStringExtra("pigUid");
        Cursor pig = pigAdapter.getPig(pigUid);
        if (pig != null) {
            // Comparing with the literal first means a null gender falls to the else branch; only
            // the exact text MALE picks the primary color.
            if ("MALE".equals(pig.getString(pig.getColumnIndexOrThrow("gender")))) {
                mEmptyTextView.setTextColor(ContextCompat.getColor(requireContext(), R.color.theme_primary));
            } else {
                mEmptyTextView.setTextColor(ContextCompat.getColor(requireContext(), R.color.theme_accent));
            }
        }
        Utils2.closeCursor(pig);
        // The adapter starts with no cursor and shows nothing until onLoadFinished swaps one in.
        adapter = new EventsRecyclerAdapter(null, this);
        adapter.activity = getActivity();
        adapter.selectedUid = pigUid;
        adapter.hideViewCattle = true;
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setEmptyView(mEmptyTextView);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemViewCacheSize(20);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initLoader();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_show_pig_events, container, false);
        ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        initLoader();
    }
}
