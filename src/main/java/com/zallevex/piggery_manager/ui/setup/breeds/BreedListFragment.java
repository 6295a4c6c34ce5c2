/*
 * Shows the breeds in a searchable list, loading them through a LoaderManager cursor loader and
 * drawing each row with a cursor-backed RecyclerView adapter. loadBreeds and search-text changes
 * both restart loader 0, and onCreateLoader picks a filtered or unfiltered BreedCursorLoader from
 * searchQuery; onLoadFinished hands the resulting cursor to the adapter. Each row's popup menu
 * leads either to openBreed, which passes the uid to the host activity as a TextListener, or to a
 * confirmed delete. That delete goes through the server when isNotNew holds for the breed and
 * stays local otherwise, and the list reloads once it is done.
 */
package com.zallevex.piggery_manager.ui.setup.breeds;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.Utils2;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zallevex.piggery_manager.R;
import com.zallevex.piggery_manager.app.WalletApplication;
import com.zallevex.piggery_manager.db.DatabaseCursorLoader;
import com.zallevex.piggery_manager.db.adapter.BreedAdapter;
import com.zallevex.piggery_manager.db.adapter.PigAdapter;
import com.zallevex.piggery_manager.ui.util.widget.EmptyRecyclerView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import adapter.CursorRecyclerAdapter;
import app.sync.ApiCallback;
import app.sync.ApiClient;
import app.report.TextListener;
import models.Breed;
import response.ApiResponse;

import java.util.Objects;

public class BreedListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, SearchView.OnQueryTextListener, SearchView.OnCloseListener {

    /**
     * Created with no cursor in onActivityCreated and fed cursors by onLoadFinished; it is null
     * before then, which onDestroy checks.
     */
    BreedRecyclerAdapter adapter;

    @BindView(R.id.item_recycler_view)
    EmptyRecyclerView mRecyclerView;

    @BindView(R.id.empty_view)
    TextView mEmptyTextView;
    /**
     * Uid of the most recently bound row, overwritten on every onBindViewHolder call.
     */
    String selectedUid;
    /**
     * Shared between deleteBreed and its server callback so either callback branch can dismiss the
     * dialog opened before the request.
     */
    ProgressDialog progressDialog;

    /**
     * The host activity, cast in onAttach; openBreed sends selected uids through it.
     */
    private TextListener listener;
    private SearchView searchView;
    /**
     * Current search text, or null for no filter; onQueryTextChange maps empty text to null, so an
     * empty box never filters.
     */
    private String searchQuery;
    private BreedAdapter breedAdapter = BreedAdapter.getInstance();
    private PigAdapter pigAdapter = PigAdapter.getInstance();
    Context context = WalletApplication.getAppContext();

    /**
     * When the activity was started for ACTION_INSERT_OR_EDIT it finishes with RESULT_OK so its
     * caller sees a result; otherwise only the back stack is popped.
     */
    private void navigateBack() {
        String action = requireActivity().getIntent().getAction();
        if (action != null && action.equals(Intent.ACTION_INSERT_OR_EDIT)) {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        } else getActivity().getSupportFragmentManager().popBackStack();
    }

    public static BreedListFragment newInstance() {
        return new BreedListFragment();
    }

    /**
     * Loader id 0 is the only one used here; every restart re-runs this with the current
     * searchQuery, so a query changed just before the restart applies to the new load.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        if (searchQuery != null) return new BreedCursorLoader(getActivity(), searchQuery);
        return new BreedCursorLoader(getActivity());
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        // The loader's data is being reset, so the adapter must stop reading that cursor.
        adapter.swapCursor(null);
    }

    public void openBreed(String uid) {
        listener.onText(uid);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AppCompatActivity activity = (AppCompatActivity) requireActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setTitle(R.string.title_activity_breeds);
        actionBar.setDisplayHomeAsUpEnabled(true);
        setHasOptionsMenu(true);
        // Rows appear only once onLoadFinished swaps in a loaded cursor.
        adapter = new BreedRecyclerAdapter(null);
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled child screen triggers no reload; any other result refreshes the list.
        if (resultCode == Activity.RESULT_CANCELED) return;
        loadBreeds();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement TextListener; otherwise the rethrown ClassCastException names
        // the activity.
        try {
            listener = (TextListener) activity;
        } catch (ClassCastException exception) {
            throw new ClassCastException(
                    activity.toString() + exception.getMessage());
        }
    }

    @Override
    public boolean onClose() {
        // Clearing a non-empty query fires onQueryTextChange with empty text, which resets
        // searchQuery to null and reloads the full list; returning true replaces SearchView's
        // default close handling.
        if (!TextUtils.isEmpty(this.searchView.getQuery())) {
            this.searchView.setQuery(null, true);
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate, onStart and onResume all call loadBreeds, so first entry restarts loader 0
        // three times, each restart replacing the previous load.
        loadBreeds();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.global_actions, menu);

        SearchManager searchManager = (SearchManager) WalletApplication.getAppContext().getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchItem = menu.findItem(R.id.menu_search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        // Without an action view for menu_search the listeners are never attached and the list
        // stays unfiltered.
        if (searchView == null) return;
        searchView.setSearchableInfo(searchManager.getSearchableInfo(requireActivity().getComponentName()));
        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_expense_category_list, container, false);
        ButterKnife.bind(this, view);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setEmptyView(mEmptyTextView);
        mEmptyTextView.setText(R.string.label_no_breeds);
        RecyclerView.LayoutManager layoutManager;
        // Landscape gets a two-column grid and portrait a single-column list; the check runs on
        // every view creation, so a rotation that recreates the view picks the matching layout.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            layoutManager = new GridLayoutManager(getActivity(), 2);
        else layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guarded because adapter is only assigned in onActivityCreated.
        if (adapter != null) adapter.swapCursor(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            navigateBack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Empty text is turned into null so that empty and no query compare equal: typing "la"
        // then "lan" restarts the loader twice, while clearing an already empty box returns early
        // with no reload.
        if (TextUtils.isEmpty(newText)) newText = null;
        if (searchQuery == null && newText == null) return true;
        if (searchQuery != null && searchQuery.equals(newText)) return true;
        searchQuery = newText;
        LoaderManager.getInstance(this).restartLoader(0, null, this);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Nothing happens on submit because filtering already follows every text change.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadBreeds();
    }

    @Override
    public void onStart() {
        super.onStart();
        loadBreeds();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        adapter.swapCursor(data);
        // The full refresh after the swap redraws every row, including pig counts that are read
        // outside the cursor.
        adapter.notifyDataSetChanged();
    }

    public void loadBreeds() {
        // restartLoader, unlike initLoader, always discards loader 0's old data and runs a fresh
        // query.
        LoaderManager.getInstance(this).restartLoader(0, null, this);
    }

    /**
     * Rows come from the loader cursor, but each bind looks the breed up again by uid for its
     * model and pig count; the delete and edit flows reached from a row's popup menu also live
     * here.
     */
    class BreedRecyclerAdapter extends CursorRecyclerAdapter<BreedRecyclerAdapter.ItemViewHolder> {

        public BreedRecyclerAdapter(Cursor cursor) {
            super(cursor);
        }

        private static void cancelDialog(DialogInterface dialog, int id) {
            dialog.cancel();
        }

        /**
         * Runs from the dialog's OnShowListener because AlertDialog.getButton only returns buttons
         * once the dialog is shown. The BUTTON_NEGATIVE button gets the danger colour and 20 px
         * side margins, and the BUTTON_POSITIVE button gets the delete colour; both get white text
         * without forced capitals.
         */
        private void styleDialogButtons(DialogInterface dialogInterface) {
            Context context = getActivity();

            AlertDialog alertDialog = (AlertDialog) dialogInterface;
            Button btnPositive = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            Button btnNegative = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);

            btnPositive.setBackgroundColor(context.getResources().getColor(R.color.danger_button_color));
            btnNegative.setBackgroundColor(context.getResources().getColor(R.color.delete_button_color));

            btnPositive.setTextColor(context.getResources().getColor(R.color.bpWhite));
            btnNegative.setTextColor(context.getResources().getColor(R.color.bpWhite));
            btnPositive.setAllCaps(false);
            btnNegative.setAllCaps(false);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            layoutParams.setMargins(20, 0, 20, 0);

            btnPositive.setLayoutParams(layoutParams);
        }

        private void onBreedClick(String uid, View v) {
            openBreed(uid);
        }

        /**
         * The positive button runs deleteBreed for this uid and the negative one only cancels;
         * setCancelable(true) also lets back or an outside touch dismiss it without deleting.
         */
        private void confirmDelete(final String uid) {
            Context context = getContext();

            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            // Set a title for alert dialog
            builder.setTitle(context.getString(R.string.title_new_delete_breed));
            // Ask the final question
            builder.setMessage(context.getString(R.string.message_delete_breed));
            builder.setCancelable(true);
            // Set the alert dialog yes button click listener
            builder.setPositiveButton(R.string.delete, (dialog, which) -> deleteBreed(uid, context, dialog, which));
            builder.setNegativeButton(R.string.cancel_add, BreedListFragment.BreedRecyclerAdapter::cancelDialog);

            // Create the alert dialog
            AlertDialog dialog = builder.create();
            dialog.setOnShowListener(this::styleDialogButtons);
            // Show the alert dialog
            dialog.show();
        }

        /**
         * A breed for which isNotNew holds needs the delete permission and a successful server
         * call before anything changes locally; any other breed is removed locally at once. Both
         * paths update the breed's pigs through resetPigBreed before deleting the breed row, then
         * reload the list.
         */
        private void deleteBreed(String uid, Context context, DialogInterface dialog, int which) {
            if (breedAdapter.isNotNew(uid)) {
                if (WalletApplication.hasPermission(WalletApplication.deleteRecordsPermission)) {
                    progressDialog = new ProgressDialog(requireContext());
                    Utils2.showProgressDialog("Deleting record ...", progressDialog);
                    // The progress dialog stays up until one of the two callbacks dismisses it.
                    ApiClient.getInstance().getService().deleteBreed(WalletApplication.getAuthToken(), uid)
                            .enqueue(new ApiCallback<ApiResponse>(requireContext()) {
                        @Override
                        public void onSuccess(ApiResponse apiResponse) {
                            try {
                                ContentValues values = new ContentValues();
                                values.put("breed_id", "");
                                // Local changes start only after the server reports success, so a
                                // failed request leaves the breed and its pigs untouched.
                                PigAdapter.getInstance().resetPigBreed(uid, values);
                                breedAdapter.deleteRecord(breedAdapter.getID(uid));
                                Utils2.showSuccessToast(context.getString(R.string.title_deleted));
                                Utils2.dismissDialog(progressDialog);
                                loadBreeds();
                            } catch (Exception exception) {
                                // A local failure dismisses the dialog and is recorded in
                                // Crashlytics, but the list is not reloaded.
                                Utils2.dismissDialog(progressDialog);
                                FirebaseCrashlytics.getInstance().recordException(exception);
                            }
                        }

                        @Override
                        public void onError(String message) {
                            Utils2.dismissDialog(progressDialog);
                            Utils2.showWarningToast(message);
                        }

                    });
                } else {
                    // The warning names the missing permission between the two resource strings.
                    Utils2.showWarningToast(getString(R.string.not_allowed) + WalletApplication.deleteRecordsPermission + getString(R.string.ask_farm_owner));
                }
            } else {
                // Local-only path: no network call, so no progress dialog is shown.
                ContentValues values = new ContentValues();
                values.put("breed_id", "");
                PigAdapter.getInstance().resetPigBreed(uid, values);
                breedAdapter.deleteRecord(breedAdapter.getID(uid));
                Utils2.showSuccessToast(context.getString(R.string.title_deleted));
                loadBreeds();
                dialog.cancel();
            }
        }

        @Override
        public void onBindViewHolder(ItemViewHolder viewHolder, Cursor cursor) {
            String uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
            selectedUid = uid;

            // A null lookup hides the row with GONE rather than removing it, so the item count
            // still includes that row.
            Cursor breed = breedAdapter.getBreed(uid);

            if (breed == null) {
                viewHolder.itemView.setVisibility(View.GONE);
                return;
            }

            // A recycled holder may have been hidden by an earlier bind, so visibility is reset on
            // every successful bind.
            viewHolder.itemView.setVisibility(View.VISIBLE);
            Breed model = breedAdapter.buildModelInstance(breed);

            viewHolder.name.setText(model.getName());
            // For example, three pigs of this breed give the label "(3) Pigs".
            String pigCount = "(" + pigAdapter.getCountByBreed(uid) + ") Pigs";
            viewHolder.cattleCount.setText(pigCount);

            // The popup menu identifies the breed by this row id, which onEditRequested and
            // onDeleteRequested map back to a uid.
            viewHolder.breedId = breedAdapter.getID(uid);

            viewHolder.itemView.setOnClickListener(view -> onBreedClick(uid, view));
            // Closed only after the model and every value needed from it have been read.
            Utils2.closeCursor(breed);
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_breed, parent, false);
            return new ItemViewHolder(view);
        }

        public void onDeleteRequested(long breedId) {
            // The row id is translated back to a uid because the confirm and delete steps work by
            // uid.
            String uid = breedAdapter.getUID(breedId);
            confirmDelete(uid);
        }


        /**
         * Opens the breed only if it can still be fetched; the cursor only serves as an existence
         * check and is closed at once.
         */
        public void onEditRequested(long breedId) {
            String uid = breedAdapter.getUID(breedId);

            Cursor c = breedAdapter.getBreed(uid);
            if (c != null) {
                Utils2.closeCursor(c);

                openBreed(uid);
            }
        }

        /**
         * Holds one row's views plus the row id set at bind time, and turns the options button
         * into a popup with edit and delete entries.
         */
        class ItemViewHolder extends RecyclerView.ViewHolder implements PopupMenu.OnMenuItemClickListener {
            @BindView(R.id.primary_text)
            TextView name;

            @BindView(R.id.secondary_text)
            TextView cattleCount;

            @BindView(R.id.options_menu)
            ImageView optionsMenu;

            long breedId;

            public ItemViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
                // requireNonNull fails at construction if options_menu was not bound, rather than
                // on the first tap.
                Objects.requireNonNull(optionsMenu).setOnClickListener(this::showContextMenu);
            }

            private void showContextMenu(View v) {
                PopupMenu popupMenu = new PopupMenu(requireActivity(), v);
                popupMenu.setOnMenuItemClickListener(this);
                popupMenu.getMenuInflater().inflate(R.menu.income_context_menu, popupMenu.getMenu());
                popupMenu.show();
            }

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Only the edit and delete entries are handled; any other item returns false, so
                // it is not consumed.
                switch (item.getItemId()) {
                    case R.id.context_menu_edit_income:
                        onEditRequested(breedId);
                        return true;
                    case R.id.context_menu_delete:
                        onDeleteRequested(breedId);
                        return true;
                }

                return false;
            }
        }
    }

    /**
     * Runs the breed query off the main thread, either for all breeds or for names matching
     * searchQuery.
     */
    private static final class BreedCursorLoader extends DatabaseCursorLoader {

        private String searchQuery;

        public BreedCursorLoader(Context context) {
            super(context);
        }

        public BreedCursorLoader(Context context, String searchQuery) {
            super(context);
            this.searchQuery = searchQuery;
        }

        /**
         * With a query, single quotes are doubled and the text is wrapped in % wildcards; for
         * example it's becomes name LIKE '%it''s%'. That branch also leaves out the row whose uid
         * is 'default'.
         */
        @Override
        public Cursor loadInBackground() {
            BreedAdapter databaseAdapter = BreedAdapter.getInstance();
            mDatabaseAdapter = databaseAdapter;
            Cursor c = null;
            if (searchQuery != null) {
                String searchPat = "%" + searchQuery.replaceAll("'", "''") + "%";
                String whereQuery = "name LIKE '" + searchPat + "' and uid<> 'default'";
                c = databaseAdapter.fetchAllRecords(whereQuery, null, null);
            } else {
                c = databaseAdapter.fetchAllRecordsNoDefault();
            }

            // The content observer is registered only when a cursor came back; a null result is
            // returned as is.
            if (c != null) {
                registerContentObserver(c);
            }

            return c;
        }

    }
}
