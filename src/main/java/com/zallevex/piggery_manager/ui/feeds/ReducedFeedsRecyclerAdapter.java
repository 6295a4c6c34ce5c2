/*
 * Shows reduced-feed records in a RecyclerView: each cursor row supplies only a uid, and every
 * bind fetches the full record again from the ReducedFeedsAdapter singleton and renders it into
 * the row's ItemViewHolder. Tapping a row, or choosing edit from its popup menu, opens
 * CreateReducedFeedsActivity for that uid. Choosing delete shows a confirmation dialog, then
 * removes the record locally, or through an API call first for records the server already has.
 * After a successful delete the row is removed by position and the DeleteCallback is notified.
 */
package com.zallevex.piggery_manager.ui.feeds;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import adapter.CursorRecyclerAdapter;

import model.ReducedFeedModel;

import app.util.Utils2;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.sync.ApiCallback;
import app.sync.ApiClient;

import com.zallevex.piggery_manager.R;
import com.zallevex.piggery_manager.app.WalletApplication;
import com.zallevex.piggery_manager.db.adapter.ReducedFeedsAdapter;

import response.ApiResponse;

import enums.DisposalStatus;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Objects;

public class ReducedFeedsRecyclerAdapter extends CursorRecyclerAdapter<ReducedFeedsRecyclerAdapter.ItemViewHolder> {

	ReducedFeedsAdapter feedsAdapter = ReducedFeedsAdapter.getInstance();
	/**
	 * Held as a field so the asynchronous API callbacks in deleteFeed can dismiss it; starting a
	 * second server delete before the first returns replaces it.
	 */
	ProgressDialog progressDialog;
	Context context = WalletApplication.getAppContext();
	/**
	 * Must be assigned by the owner before any row is bound, because colors, the popup menu, the
	 * delete dialog and its styling are all built from it.
	 */
	public Activity activity;
	/**
	 * Overwritten on every bind, so it holds the uid of whichever row was bound last, not a row
	 * the user picked.
	 */
	public String selectedUid;
	/**
	 * Notified once per successful deletion, on both the local and the server path.
	 */
	private final DeleteCallback deleteCallback;
	public ReducedFeedsRecyclerAdapter(@Nullable Cursor cursor, DeleteCallback callback) {
		super(cursor);
		deleteCallback = callback;
	}

	@Override
	public void onBindViewHolder(@NonNull ItemViewHolder itemViewHolder, @NonNull Cursor cursor) {

		// The cursor is read only for its uid column; getColumnIndexOrThrow throws if the query
		// did not select it.
		String uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
		selectedUid = uid;

		// The record is looked up again by uid; when the lookup returns null the row is hidden
		// with GONE rather than filled, though it still keeps its adapter position.
		Cursor record = feedsAdapter.getReducedFeed(uid);
		if (record != null) {
			itemViewHolder.itemView.setVisibility(View.VISIBLE);
			ReducedFeedModel model = feedsAdapter.buildModelInstance(record);
			// Stored for the popup menu, whose edit and delete actions work from this numeric id
			// and convert it back to a uid.
			itemViewHolder.recordId = feedsAdapter.getID(uid);
			itemViewHolder.name.setText(model.getFeedName().getName());
			itemViewHolder.remark.setText(Utils2.getDisposalReasonLabel(model.getRemark()));
			itemViewHolder.secondary.setText(Utils2.formatDateShort(model.getDate()));

			// Shown with a leading minus because each record is a reduction; for example, if
			// formatNumber returns "12" the row reads "- 12".
			itemViewHolder.quantity.setText("- " + Utils2.formatNumber(model.getQuantity()));
			itemViewHolder.quantity.setTextColor(activity.getResources().getColor(R.color.theme_accent));

			itemViewHolder.itemView.setOnClickListener(view -> handleItemClick(uid, view));
			// Captured at bind time and later handed to notifyItemRemoved on delete;
			// getAdapterPosition returns NO_POSITION (-1) while the adapter has pending updates.
			itemViewHolder.position = itemViewHolder.getAdapterPosition();
		} else {
			itemViewHolder.itemView.setVisibility(View.GONE);
		}

		// Closed on both branches, after the model has been built from it.
		Utils2.closeCursor(record);
	}

	@NonNull
	@Override
	public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

		// Inflated with attachToRoot false because RecyclerView attaches the row itself.
		View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.cardview_reduced_feeds, parent, false);
		ItemViewHolder viewHolder = new ItemViewHolder(view);
		return viewHolder;
	}

	/**
	 * Non-static so its menu handlers can reach the adapter's activity, editById and deleteById.
	 */
	class ItemViewHolder extends RecyclerView.ViewHolder implements PopupMenu.OnMenuItemClickListener {

		long recordId;
		int position;

		public ItemViewHolder(View itemView) {
			super(itemView);
			// Must come before the listener below, since optionsMenu stays null until ButterKnife
			// fills it.
			ButterKnife.bind(this, itemView);
			optionsMenu.setOnClickListener(this::showOptionsMenu);
		}

		private void showOptionsMenu(View view) {
			// requireNonNull makes an unset activity fail here with a NullPointerException rather
			// than inside PopupMenu.
			@NonNull Context wrapper = Objects.requireNonNull(activity);
			PopupMenu popup = new PopupMenu(wrapper, view);
			popup.setOnMenuItemClickListener(this);
			MenuInflater inflater = popup.getMenuInflater();
			inflater.inflate(R.menu.expense_category_context_menu, popup.getMenu());
			popup.show();
		}

		@Override
		public boolean onMenuItemClick(MenuItem item) {

			// Only the edit and delete item ids are handled; any other item returns false so the
			// click is passed on.
			switch (item.getItemId()) {
				case R.id.context_menu_edit_income:
					editById(recordId);
					return true;
				case R.id.context_menu_delete:
					deleteById(recordId, position);
					return true;
				default:
					return false;
			}
		}

		@BindView(R.id.primary_text)
		TextView name;

		@BindView(R.id.secondary_text)
		TextView secondary;

		@BindView(R.id.quantity)
		TextView quantity;

		@BindView(R.id.remark)
		TextView remark;

		@BindView(R.id.options_menu)
		ImageView optionsMenu;

	}
	/**
	 * Builds a cancellable confirm dialog whose positive button runs deleteFeed with the uid and
	 * the bind-time position. Button styling is done in the show listener because AlertDialog
	 * exposes its buttons through getButton only once it is shown.
	 */
	private void  showDeleteDialog(String uid, int position) {
		Context mContext = this.activity;
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
		alertDialogBuilder.setTitle(activity.getString(R.string.title_new_delete_reduced_feed));
		alertDialogBuilder.setMessage(activity.getString(R.string.message_delete_reduced_feed));
		alertDialogBuilder.setCancelable(true);

		alertDialogBuilder.setPositiveButton(R.string.confirm_delete, (di, which) -> {
			deleteFeed(uid, mContext, position, di, which);
		});
		alertDialogBuilder.setNegativeButton(R.string.cancel, (di, which) -> cancelDialog(di, which));

		Dialog dialog = alertDialogBuilder.create();
		dialog.setOnShowListener(di -> styleDialogButtons(mContext, di));
		dialog.show();
	}
	/**
	 * Chooses a path by isNotNew. A record the server already has needs the delete permission and
	 * is removed locally only in onSuccess. An unsynced record is deleted locally at once, with no
	 * network call.
	 */
	private void deleteFeed(String uid, Context mContext, int position, DialogInterface di, int which) {


		// records that are not new are deleted on the server first
		if (feedsAdapter.isNotNew(uid)) {
			// Without the permission nothing is deleted; the warning joins the not_allowed string,
			// the permission name and the ask_farm_owner string.
			if (WalletApplication.hasPermission(WalletApplication.deleteRecordsPermission)) {
				// Show a progress dialog
				progressDialog = new ProgressDialog(activity);
				Utils2.showProgressDialog("Deleting record ...", progressDialog);

				ApiClient.getInstance().getService()
						.deleteReducedFeed(WalletApplication.getAuthToken(), uid)
						.enqueue(new ApiCallback<ApiResponse>(activity) {
							@Override
							public void onSuccess(ApiResponse response) {
								// If any step throws, the progress dialog is still dismissed and
								// the exception is sent to Crashlytics, but the remaining steps,
								// such as row removal and the callback, are skipped.
								try {
									feedsAdapter.deleteRecord(uid);
									Utils2.showSuccessToast(mContext.getString(R.string.title_deleted));
									Utils2.dismissDialog(progressDialog);
									notifyItemRemoved(position);
									deleteCallback.onFeedDeleted();

								} catch (Exception e) {
									Utils2.dismissDialog(progressDialog);
									FirebaseCrashlytics.getInstance().recordException(e);
								}

							}

							@Override
							public void onError(final String message) {
								Utils2.dismissDialog(progressDialog);
								Utils2.showWarningToast(message);
							}
						});
			} else {
				Utils2.showWarningToast(activity.getString(R.string.not_allowed) +
						WalletApplication.deleteRecordsPermission +
						activity.getString(R.string.ask_farm_owner));
			}

		} else {
			feedsAdapter.deleteRecord(uid);
			di.cancel();
			Utils2.showSuccessToast(mContext.getString(R.string.title_deleted));
			notifyItemRemoved(position);
			deleteCallback.onFeedDeleted();
		}

	}

	private static void cancelDialog(DialogInterface dialog, int which) {
		dialog.cancel();
	}

	/**
	 * Colors both buttons with white text on their own backgrounds, turns off all-caps, and gives
	 * only the negative button 20-pixel side margins. It casts di to android.app.AlertDialog,
	 * which matches the dialog built by showDeleteDialog.
	 */
	private void styleDialogButtons(Context mContext, DialogInterface di) {
		Context context = this.activity;
		AlertDialog dialog = (AlertDialog) di;
		Button negative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
		negative.setTextColor(context.getResources().getColor(R.color.bpWhite));
		Button positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		negative.setBackgroundColor(mContext.getResources().getColor(R.color.danger_button_color));
		positive.setBackgroundColor(mContext.getResources().getColor(R.color.delete_button_color));
		positive.setTextColor(context.getResources().getColor(R.color.bpWhite));
		negative.setAllCaps(false);
		positive.setAllCaps(false);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.setMargins(20, 0, 20, 0);
		negative.setLayoutParams(params);
	}

	private void handleItemClick(String uid, View view) {
		openEditor(uid);
	}

	/**
	 * The isFeeding extra is added only when the stored remark equals the CONSUMED enum name, so
	 * any other disposal reason opens the editor without it.
	 */
	private void openEditor(String uid) {
		Cursor record = feedsAdapter.getReducedFeed(uid);
		if (record == null) {
			Utils2.showWarningToast(activity.getString(R.string.nolonger_exists));
		}else{
			Context context = WalletApplication.getAppContext();
			Intent intent = new Intent(context, CreateReducedFeedsActivity.class);

			String remark = record.getString(record.getColumnIndexOrThrow("remark"));
			if (DisposalStatus.CONSUMED.name().equals(remark)) {
				intent.putExtra("isFeeding", true);
			}

			intent.putExtra("reducedFeedUid", uid);
			// NEW_TASK is required because the activity is started from the application context
			// rather than from an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
		Utils2.closeCursor(record);
	}

	/**
	 * Same flow as openEditor, but it first converts the numeric row id to a uid; if the record no
	 * longer exists, only a warning toast is shown.
	 */
	public void editById(long id) {
		String uid = feedsAdapter.getUID(id);
		Cursor record = feedsAdapter.getReducedFeed(uid);
		if (record == null) {
			Utils2.showWarningToast(activity.getString(R.string.nolonger_exists));
		} else {
			Context context = WalletApplication.getAppContext();
			Intent intent = new Intent(context, CreateReducedFeedsActivity.class);
			intent.putExtra("reducedFeedUid", uid);
			String remark = record.getString(record.getColumnIndexOrThrow("remark"));
			if (DisposalStatus.CONSUMED.name().equals(remark)) {
				intent.putExtra("isFeeding", true);
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}

		Utils2.closeCursor(record);
	}

	/**
	 * Only opens the confirmation dialog; nothing is deleted until the user confirms.
	 */
	public void deleteById(long id, int position) {
		showDeleteDialog(feedsAdapter.getUID(id), position);
	}

	/**
	 * Implemented by the list's owner to react after a record has been removed and its row
	 * notified.
	 */
	public interface DeleteCallback {
		void onFeedDeleted();
	}
}
