/*
 * Shows the farm's pigs in a recycler list. The list reloads through a cursor loader when the
 * screen resumes, when either filter spinner changes, and when the search text changes. The
 * current breed key, group key and search text live in fields. Each reload restarts loader 0,
 * whose PigCursorLoader takes those three values and turns them into a where clause. The finished
 * cursor is swapped into PigRecyclerAdapter, which fills tag, name, stage and status for each row
 * and colours the row's button by gender.
 */
package com.zallevex.piggery_manager.ui.pig;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallevex.piggery_manager.R;
import com.zallevex.piggery_manager.db.DatabaseCursorLoader;
import com.zallevex.piggery_manager.db.adapter.BreedAdapter;
import com.zallevex.piggery_manager.db.adapter.GroupAdapter;
import com.zallevex.piggery_manager.db.adapter.PigAdapter;
import com.zallevex.piggery_manager.ui.util.widget.EmptyRecyclerView;
import com.zallevex.piggery_manager.util.CustomSearchableSpinner;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import adapter.CursorRecyclerAdapter;
import app.report.TextListener;
import app.util.Utils2;
import butterknife.BindView;
import butterknife.ButterKnife;
import enums.FilterType;

/**
 * Lists the farm's pigs (all statuses, the 'default' placeholder left out), narrowed by the breed
 * and group spinners and by the search box of the host's menu. A row tap hands the pig's uid to
 * the host, which must implement TextListener.
 */
public class PigListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, SearchView.OnQueryTextListener {

    @BindView(R.id.item_recycler_view)
    EmptyRecyclerView mRecyclerView;
    @BindView(R.id.empty_view)
    TextView mEmptyTextView;
    @BindView(R.id.breedSpinner)
    CustomSearchableSpinner breedSpinner;
    @BindView(R.id.groupSpinner)
    CustomSearchableSpinner groupSpinner;

    /**
     * Created with no cursor in onCreateView; rows appear only after onLoadFinished swaps a cursor
     * in.
     */
    PigRecyclerAdapter adapter;
    /**
     * The host activity, set in onAttach; each row tap calls its onText with the pig's uid.
     */
    private TextListener listener;
    /**
     * Null means no text filter; onQueryTextChange turns an empty query into null, so both cases
     * build the same where clause.
     */
    private String searchQuery;
    /**
     * "default" stands for no filter, as in the pig report's spinners.
     */
    String selectedBreed = "default";
    String selectedGroup = "default";
    /**
     * Keys for the breed spinner's entries, handed to Utils2 when the spinner is filled and read
     * back through getSelectedKey; LinkedHashMap keeps them in insertion order.
     */
    LinkedHashMap<String, String> breedIds = new LinkedHashMap<>();
    List<String> breedNames = new ArrayList<>();
    LinkedHashMap<String, String> groupIds = new LinkedHashMap<>();
    List<String> groupNames = new ArrayList<>();

    public static PigListFragment newInstance() {
        return new PigListFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails at attach time, rather than at the first row tap, when the host does not
            // implement TextListener; the rethrown message starts with the activity's toString.
            listener = (TextListener) activity;
        } catch (ClassCastException exception) {
            throw new ClassCastException(activity.toString() + exception.getMessage());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the host's search box is never wired
        // to this list.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pig_list, container, false);
        ButterKnife.bind(this, view);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setEmptyView(mEmptyTextView);
        mEmptyTextView.setText(R.string.label_no_pigs);
        RecyclerView.LayoutManager layoutManager;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            layoutManager = new GridLayoutManager(getActivity(), 2);
        else layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);

        adapter = new PigRecyclerAdapter(null);
        mRecyclerView.setAdapter(adapter);

        Context context = requireContext();
        // All breeds except the one with uid 'other', sorted by name without regard to case.
        Cursor breedCursor = BreedAdapter.getInstance().fetchAllRecords("uid <> 'other'", null, "name COLLATE NOCASE ASC");
        Utils2.populateSpinnerByType(breedIds, breedNames, breedSpinner, breedCursor,
                getString(R.string.select_breed_report), context, FilterType.BREEDS.name(), true);
        // Starts the spinner on the entry keyed 'default' in breedIds, the no-filter value
        // selectedBreed begins with; the listener is attached only after this.
        breedSpinner.setSelection(Utils2.findSpinnerPosition(breedSpinner, breedIds.get("default")));
        breedSpinner.setOnItemSelectedListener(new FilterListener());

        Cursor groupCursor = GroupAdapter.getInstance().fetchAllRecords("uid <> 'other'", null, "name COLLATE NOCASE ASC");
        Utils2.populateSpinnerByType(groupIds, groupNames, groupSpinner, groupCursor,
                getString(R.string.select_group_report), context, FilterType.GROUPS.name(), true);
        groupSpinner.setSelection(Utils2.findSpinnerPosition(groupSpinner, groupIds.get("default")));
        groupSpinner.setOnItemSelectedListener(new FilterListener());
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The host has already inflated global_actions; only its search item is wired here.
        MenuItem searchItem = menu.findItem(R.id.menu_search);
        // Skips the wiring when the host's menu has no search item or its action view is not the
        // appcompat SearchView.
        if (searchItem != null && searchItem.getActionView() instanceof SearchView) {
            ((SearchView) searchItem.getActionView()).setOnQueryTextListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, not only the first, so the list shows the current filters and
        // data whenever the screen comes back.
        loadPigs();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a fragment whose view, and so its adapter, was never created.
        if (adapter != null) adapter.swapCursor(null);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        if (TextUtils.isEmpty(newText)) newText = null;
        // If the query equals the last one (null equals null), it returns early and no loader
        // restart happens.
        if (TextUtils.equals(searchQuery, newText)) return true;
        searchQuery = newText;
        loadPigs();
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting adds nothing, because each text change has already reloaded the list;
        // returning true marks the event as handled.
        return true;
    }

    public void loadPigs() {
        // Uses restartLoader rather than initLoader because the loader keeps the filter values it
        // was built with, so each change needs a new one; the previous loader for id 0 is dropped.
        LoaderManager.getInstance(this).restartLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Built from the field values at this moment; later changes to the fields reach the query
        // only through another loadPigs.
        return new PigCursorLoader(getActivity(), selectedBreed, selectedGroup, searchQuery);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        adapter.swapCursor(data);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the cursor on reset so the adapter stops reading from the old one.
        adapter.swapCursor(null);
    }

    private class FilterListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // A change on either spinner re-reads both; a null key from getSelectedKey is treated
            // as 'default', meaning no filter.
            String breed = Utils2.getSelectedKey(breedIds, breedSpinner);
            String group = Utils2.getSelectedKey(groupIds, groupSpinner);
            selectedBreed = breed == null ? "default" : breed;
            selectedGroup = group == null ? "default" : group;
            loadPigs();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    class PigRecyclerAdapter extends CursorRecyclerAdapter<PigRecyclerAdapter.ItemViewHolder> {

        PigRecyclerAdapter(Cursor cursor) {
            super(cursor);
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, Cursor cursor) {
            // Read into a local so each click lambda keeps the uid of the row it was bound to,
            // even after the cursor moves.
            String uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
            String gender = cursor.getString(cursor.getColumnIndexOrThrow("gender"));
            String status = cursor.getString(cursor.getColumnIndexOrThrow("status"));
            // e.g. "12 (Bella)" over "sow", or "sow (archived)" for a pig no longer active.
            holder.tag.setText(Utils2.formatWithDetail(cursor.getString(cursor.getColumnIndexOrThrow("tag_no")),
                    cursor.getString(cursor.getColumnIndexOrThrow("name"))));
            // An 'active' pig shows only its stage; any other status is added as the detail.
            holder.name.setText(Utils2.formatWithDetail(cursor.getString(cursor.getColumnIndexOrThrow("stage")),
                    "active".equals(status) ? null : status));
            // Only the exact value 'MALE' gets the primary dark colour; every other gender value,
            // including null, gets the gold one.
            int color = "MALE".equals(gender) ? R.color.theme_primary_dark : R.color.account_gold;
            holder.goToAnimal.setColorFilter(ContextCompat.getColor(requireContext(), color), PorterDuff.Mode.SRC_IN);
            // The card and its button report the same uid to the host.
            holder.itemView.setOnClickListener(v -> listener.onText(uid));
            holder.goToAnimal.setOnClickListener(v -> listener.onText(uid));
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_child, parent, false);
            return new ItemViewHolder(view);
        }

        class ItemViewHolder extends RecyclerView.ViewHolder {
            final TextView tag;
            final TextView name;
            final ImageButton goToAnimal;

            ItemViewHolder(View view) {
                super(view);
                tag = view.findViewById(R.id.primary_text);
                name = view.findViewById(R.id.secondary_text);
                goToAnimal = view.findViewById(R.id.goToAnimal);
            }
        }
    }

    /**
     * Static, so it keeps no reference to the fragment and sees only the three filter values
     * passed to its constructor.
     */
    private static final class PigCursorLoader extends DatabaseCursorLoader {
        private final String breedId;
        private final String groupId;
        private final String searchQuery;

        PigCursorLoader(Context context, String breedId, String groupId, String searchQuery) {
            super(context);
            this.breedId = breedId;
            this.groupId = groupId;
            this.searchQuery = searchQuery;
        }

        @Override
        public Cursor loadInBackground() {
            PigAdapter pigAdapter = PigAdapter.getInstance();
            mDatabaseAdapter = pigAdapter;
            // The 'default' pig row is always excluded. Example: breed 'b1', group 'default' and
            // search '12' give uid <> 'default' AND breed_id = ? AND (tag_no LIKE ? OR name LIKE
            // ?), with arguments b1, %12%, %12%.
            StringBuilder where = new StringBuilder("uid <> 'default'");
            List<String> args = new ArrayList<>();
            if (!"default".equals(breedId)) {
                where.append(" AND breed_id = ?");
                args.add(breedId);
            }
            if (!"default".equals(groupId)) {
                where.append(" AND group_id = ?");
                args.add(groupId);
            }
            if (searchQuery != null) {
                where.append(" AND (tag_no LIKE ? OR name LIKE ?)");
                args.add("%" + searchQuery + "%");
                args.add("%" + searchQuery + "%");
            }
            Cursor c = pigAdapter.fetchAllRecords(where.toString(), args.toArray(new String[0]), PigAdapter.CATTLE_DEFAULT_ORDER);
            // A null cursor is returned as it is, and no observer is registered for it.
            if (c != null) {
                registerContentObserver(c);
            }
            return c;
        }
    }
}
