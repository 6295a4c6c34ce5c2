/*
 * Lists groups, leaving out the one whose uid is 'default', in a RecyclerView filled by a cursor
 * loader with id 0, and lets the user search, edit and delete them. loadGroups restarts that
 * loader on create, start, resume and on any activity result that is not cancelled; typing in the
 * search box restarts it with a name filter, and onLoadFinished swaps the new cursor into
 * GroupRecyclerAdapter. Each row looks its group up again by uid and shows the name and pig count.
 * Taps and Edit go to the host activity through TextListener, while Delete runs here and updates
 * the group's pigs before removing the group.
 */
package com.zallevex.piggery_manager.ui.setup.groups;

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

import app.report.TextListener;
import app.sync.ApiCallback;
import app.sync.ApiClient;
import app.util.Utils2;

import model.Group;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zallevex.piggery_manager.R;
import com.zallevex.piggery_manager.app.WalletApplication;
import com.zallevex.piggery_manager.db.DatabaseCursorLoader;
import com.zallevex.piggery_manager.db.adapter.GroupAdapter;
import com.zallevex.piggery_manager.db.adapter.PigAdapter;
import com.zallevex.piggery_manager.ui.util.widget.EmptyRecyclerView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import response.ApiResponse;

import adapter.CursorRecyclerAdapter;

import java.util.Objects;

public class GroupListFragment extends Fragment implements
		LoaderManager.LoaderCallbacks<Cursor>,
		SearchView.OnQueryTextListener,
		SearchView.OnCloseListener {

	@BindView(R.id.item_recycler_view)
	EmptyRecyclerView mRecyclerView;
	@BindView(R.id.empty_view)
	TextView mEmptyTextView;

	GroupRecyclerAdapter recyclerAdapter;
	private SearchView searchView;
	/**
	 * Current filter text; null means no filter, and an empty query is never stored.
	 */
	private String searchQuery;
	/**
	 * The host activity, cast in onAttach; receives the uid of a group to edit.
	 */
	private TextListener callbacks;
	private GroupAdapter groupAdapter = GroupAdapter.getInstance();
	private PigAdapter pigAdapter = PigAdapter.getInstance();
	String selectedUid;
	Context context = WalletApplication.getAppContext();
	/**
	 * Shared with the delete callback, which dismisses it once the server replies.
	 */
	ProgressDialog progressDialog;

	private void finishOrPopBack(){
		final String action = requireActivity().getIntent().getAction();
		// When launched with ACTION_INSERT_OR_EDIT, the whole activity closes with RESULT_OK.
		// Otherwise the activity stays and the fragment manager's popBackStack() is called.
		if(action!=null && action.equals(Intent.ACTION_INSERT_OR_EDIT)) {
			requireActivity().setResult(Activity.RESULT_OK);
			requireActivity().finish();
		}else {
			requireActivity().getSupportFragmentManager().popBackStack();
		}
	}
	public static GroupListFragment newInstance() {
		return new GroupListFragment();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int i, Bundle args) {

		if (searchQuery != null) {
			return new GroupCursorLoader(getActivity(), searchQuery);
		}
		return new GroupCursorLoader(getActivity());
	}

	@Override
	public void onLoaderReset(Loader<Cursor> cursorLoader) {
		recyclerAdapter.swapCursor(null);
	}

	/**
	 * Forwards to the host, which opens its rename dialog for this uid.
	 */
	public void onGroupSelected(String groupUid) {
		callbacks.onText(groupUid);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ActionBar actionBar = ((AppCompatActivity) requireActivity()).getSupportActionBar();
		actionBar.setTitle(R.string.title_activity_groups);
		actionBar.setDisplayHomeAsUpEnabled(true);
		setHasOptionsMenu(true);
		// The adapter starts with no cursor; rows appear once onLoadFinished supplies one.
		recyclerAdapter = new GroupRecyclerAdapter(null);
		mRecyclerView.setAdapter(recyclerAdapter);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled result leaves the list as it is; any other result reloads it.
		if (resultCode == Activity.RESULT_CANCELED) {
			return;
		}

		loadGroups();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			this.callbacks = (TextListener) activity;
		} catch (final ClassCastException e) {
			throw new ClassCastException(activity.toString() + e.getMessage());
		}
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
		loadGroups();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.global_actions, menu);
		final SearchManager searchManager =
				(SearchManager) WalletApplication.getAppContext().getSystemService(Context.SEARCH_SERVICE);
		final MenuItem searchItem = menu.findItem(R.id.menu_search);
		searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
		// With no action view, the menu still shows, but search never filters the list.
		if (searchView == null) {
			return;
		}
		searchView.setSearchableInfo(
				searchManager.getSearchableInfo(requireActivity().getComponentName()));
		searchView.setOnQueryTextListener(this);
		searchView.setOnCloseListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_expense_category_list, container, false);
		ButterKnife.bind(this, rootView);
		mRecyclerView.setHasFixedSize(true);
		mRecyclerView.setEmptyView(mEmptyTextView);
		mEmptyTextView.setText(R.string.label_no_groups);
		LinearLayoutManager layoutManager;
		// In landscape the rows are laid out in a two-column grid; GridLayoutManager is a
		// LinearLayoutManager, so one variable holds either.
		if (getResources().getConfiguration().orientation== Configuration.ORIENTATION_LANDSCAPE)
			layoutManager = new GridLayoutManager(getActivity(), 2);
		else
			layoutManager = new LinearLayoutManager(getActivity());
		mRecyclerView.setLayoutManager(layoutManager);

		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (recyclerAdapter != null) {
			recyclerAdapter.swapCursor(null);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finishOrPopBack();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		if (TextUtils.isEmpty(newText)) {
			newText = null;
		}
		if (searchQuery == null && newText == null) {
			return true;
		}
		if (searchQuery != null && searchQuery.equals(newText)) {
			return true;
		}

		searchQuery = newText;
		getLoaderManager().restartLoader(0, null, this);

		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		loadGroups();
	}

	@Override
	public void onStart() {
		super.onStart();
		loadGroups();
	}

	@Override
	public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
		recyclerAdapter.swapCursor(cursor);
		recyclerAdapter.notifyDataSetChanged();
	}

	public void loadGroups() {
		getLoaderManager().restartLoader(0, null, this);
	}

	/**
	 * Cursor-backed adapter that also owns the row actions: tap to edit, and the popup menu for
	 * edit and delete.
	 */
	class GroupRecyclerAdapter extends CursorRecyclerAdapter<GroupRecyclerAdapter.ItemViewHolder> {

		public GroupRecyclerAdapter(Cursor cursor) {
			super(cursor);
		}

		private void onItemClick(final String groupUid, View v) {
			onGroupSelected(groupUid);
		}
		private void showDeleteDialog(String groupUid) {
			final Context context = getContext();
			AlertDialog.Builder adr = new AlertDialog.Builder(context);

			adr.setTitle(context.getString(R.string.title_new_delete_group));
			adr.setMessage(context.getString(R.string.message_delete_group));
			adr.setCancelable(true);
			adr.setPositiveButton(R.string.delete, (dialog, id) -> deleteGroup(groupUid, context, dialog, id));
			adr.setNegativeButton(R.string.cancel_add, (dialog, id) -> cancelDeleteDialog(dialog,id));
			AlertDialog dialog = adr.create();
			dialog.setOnShowListener(dialogInterface -> styleDeleteDialogButtons(dialogInterface));
			dialog.show();
		}

		/**
		 * A group that isNotNew reports as stored elsewhere is deleted on the server first, and
		 * only after a successful reply are its pigs updated and the local row removed. That path
		 * needs the delete-records permission; without it, only a warning is shown. Any other
		 * group is updated and removed locally at once.
		 */
		private void deleteGroup(String groupUid, Context context, DialogInterface dialog, int id) {
			if(groupAdapter.isNotNew(groupUid)){
				// a synced group is deleted on the server first
				if(WalletApplication.hasPermission(WalletApplication.deleteRecordsPermission)) {
					progressDialog  = new ProgressDialog(requireContext());
					Utils2.showProgressDialog("Deleting record ...", progressDialog);
					ApiClient.getInstance().getService().deleteGroup(WalletApplication.getAuthToken(), groupUid).enqueue(new ApiCallback<ApiResponse>(requireContext()) {
						@Override
						public void onError(String message) {
							Utils2.dismissDialog(progressDialog);
							Utils2.showWarningToast(message);
						}

						@Override
						public void onSuccess(ApiResponse response) {
							try {
								ContentValues values = new ContentValues();
								// The pigs of this group get group_id set to an empty string
								// before the group row itself is deleted.
								values.put("group_id", "");
								PigAdapter.getInstance().resetPigGroup(groupUid, values);
								groupAdapter.deleteRecord(groupUid);
								Utils2.showSuccessToast(context.getString(R.string.title_deleted));
								Utils2.dismissDialog(progressDialog);
								loadGroups();
							}catch (Exception ex){
								Utils2.dismissDialog(progressDialog);
								FirebaseCrashlytics.getInstance().recordException(ex);
							}
						}
					});
				}else{
					Utils2.showWarningToast(getString(R.string.not_allowed)+ WalletApplication.deleteRecordsPermission + getString(R.string.ask_farm_owner));
				}
			}else{
				ContentValues values = new ContentValues();
				values.put("group_id", "");
				PigAdapter.getInstance().resetPigGroup(groupUid, values);
				groupAdapter.deleteRecord(groupUid);
				Utils2.showSuccessToast(context.getString(R.string.title_deleted));
				loadGroups();

				dialog.cancel();
			}

		}

		private static void cancelDeleteDialog(DialogInterface dialog, int id) {
			dialog.cancel();
		}

		private void styleDeleteDialogButtons(DialogInterface dialogInterface){
			final Context context = requireContext();
			AlertDialog dialog = (AlertDialog)dialogInterface;

			Button buttonPos = dialog.getButton(AlertDialog.BUTTON_NEGATIVE); //CANCEL
			Button buttonNeg = dialog.getButton(AlertDialog.BUTTON_POSITIVE); //DELETE

			buttonPos.setBackgroundColor(context.getResources().getColor(R.color.danger_button_color));
			buttonNeg.setBackgroundColor(context.getResources().getColor(R.color.delete_button_color));

			buttonPos.setTextColor(context.getResources().getColor(R.color.bpWhite));
			buttonNeg.setTextColor(context.getResources().getColor(R.color.bpWhite));

			buttonPos.setAllCaps(false);
			buttonNeg.setAllCaps(false);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(20, 0, 20, 0);

			buttonPos.setLayoutParams(params);
		}

		@Override
		public void onBindViewHolder(ItemViewHolder holder, Cursor cursor) {
			// Each bind queries the group again by the row's uid, builds the model from that
			// cursor and counts its pigs, so every visible row costs extra database reads. If
			// getGroup returns null, the row is hidden instead of filled.
			final String groupUid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
			selectedUid = groupUid;
			Cursor groupCur = groupAdapter.getGroup(groupUid);
			if(groupCur != null){
				holder.itemView.setVisibility(View.VISIBLE);
				Group g = groupAdapter.buildModelInstance(groupCur);
				holder.name.setText(g.getName());
				int pigCount = pigAdapter.getCountByGroup(groupUid);
				// The count is shown in the form "(3) Pigs".
				holder.cattleCount.setText("("+pigCount+") Pigs");
				// The numeric record id is kept for the popup menu; onDeleteRequested and
				// onEditRequested turn it back into a uid with getUID.
				holder.recordId = groupAdapter.getID(groupUid);
				holder.itemView.setOnClickListener(view -> onItemClick(groupUid, view));
				Utils2.closeCursor(groupCur);

			}else{
				holder.itemView.setVisibility(View.GONE);
			}
		}



		@Override
		public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
			final View vhView = LayoutInflater.from(viewGroup.getContext())
					.inflate(R.layout.cardview_breed, viewGroup, false);
			return new ItemViewHolder(vhView);
		}

		public void onDeleteRequested(final long id) {
			showDeleteDialog(groupAdapter.getUID(id));

		}

		/**
		 * Edit goes ahead only if the group can still be fetched; the probe cursor is closed
		 * before the host opens its dialog, which fetches the group again.
		 */
		public void onEditRequested(final long id) {
			final String groupUid = groupAdapter.getUID(id);
			Cursor c = groupAdapter.getGroup(groupUid);
			if (c != null) {
				Utils2.closeCursor(c);
				onGroupSelected(groupUid);
			}
		}

		class ItemViewHolder extends RecyclerView.ViewHolder implements PopupMenu.OnMenuItemClickListener {

			@BindView(R.id.primary_text)
			TextView name;
			@BindView(R.id.secondary_text)
			TextView cattleCount;
			long recordId;
			@BindView(R.id.options_menu)
			ImageView optionsMenu;

			public ItemViewHolder(View view) {
				super(view);
				// ButterKnife.bind fills the annotated fields through the matching _ViewBinding
				// class, so optionsMenu is set before the listener is attached.
				ButterKnife.bind(this, view);
				Objects.requireNonNull(optionsMenu).setOnClickListener(this::showOptionsMenu);
			}

			private void showOptionsMenu(View anchorView) {
				final PopupMenu menu =
						new PopupMenu(requireActivity(), anchorView);
				menu.setOnMenuItemClickListener(this);
				menu.getMenuInflater().inflate(R.menu.income_context_menu, menu.getMenu());
				menu.show();
			}

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
					case R.id.context_menu_delete:
						onDeleteRequested(recordId);
						return true;
					case R.id.context_menu_edit_income:
						onEditRequested(recordId);
						return true;
				}
				return false;
			}

		}
	}

	/**
	 * Background query for the list; it is rebuilt for each loader restart, so searchFilter stays
	 * fixed for its lifetime.
	 */
	private static final class GroupCursorLoader extends DatabaseCursorLoader {
		private String searchFilter;

		public GroupCursorLoader(Context context) {
			super(context);
		}

		public GroupCursorLoader(Context context, String searchFilter) {
			super(context);
			this.searchFilter = searchFilter;
		}

		@Override
		public Cursor loadInBackground() {
			GroupAdapter groupAdapter = GroupAdapter.getInstance();
			// Sets the database adapter field of DatabaseCursorLoader before the query runs.
			mDatabaseAdapter = groupAdapter;
			Cursor cursor = null;
			if (searchFilter != null) {
				// the default group is left out of the results
				String selection = "name LIKE '%" + searchFilter.replaceAll("'", "''") + "%' and uid<> 'default'";
				cursor = groupAdapter.fetchAllRecords(selection, null, null);
			}else{
				cursor = groupAdapter.fetchAllRecordsNoDefault();
			}
			if (cursor != null) {
				// The cursor is registered with DatabaseCursorLoader's content observer before it
				// is returned; a null cursor is returned as is.
				registerContentObserver(cursor);
			}
			return cursor;
		}
	}

}
