/*
 * Shows feed records from a cursor as cards in a RecyclerView and lets the user edit or delete
 * each one from a popup menu. On each bind the row reads its uid from the list cursor and re-reads
 * the full feed from FeedAdapter. Deletion goes through a confirmation dialog. Feeds already
 * synced are deleted on the server first and then locally. New feeds are deleted locally only.
 * Either path removes the feed's expenses, removes the row and notifies the listener. The public
 * activity field must be set before binding, because colours, dialogs and the popup menu all use
 * it.
 */
package com.zallevex.piggery_manager.ui.feeds;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import model.Feed;

import app.util.Utils2;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.sync.ApiCallback;
import app.sync.ApiClient;

import com.zallevex.piggery_manager.R;
import com.zallevex.piggery_manager.app.WalletApplication;
import com.zallevex.piggery_manager.db.adapter.ExpenseAdapter;
import com.zallevex.piggery_manager.db.adapter.FeedAdapter;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import response.ApiResponse;

import java.util.Objects;

import adapter.CursorRecyclerAdapter;

public class FeedsRecyclerAdapter extends CursorRecyclerAdapter<FeedsRecyclerAdapter.ItemViewHolder> {

    FeedAdapter feedAdapter = FeedAdapter.getInstance();
    Context context = WalletApplication.getAppContext();
    /**
     * Holds the uid of whichever row was bound last and is overwritten on every bind.
     */
    public String currentUid;
    /**
     * Must be assigned by the owner after construction. The constructor does not set it, and
     * showOptionsMenu rejects null explicitly.
     */
    public Activity activity;
    /**
     * Notified after a deletion has updated the local database and the list, whether or not the
     * server was involved.
     */
    private final OnFeedDeleteListener listener;
    /**
     * Kept as a field so the asynchronous callbacks can dismiss it. It is replaced on each
     * server-backed delete.
     */
    ProgressDialog progressDialog;

    public interface OnFeedDeleteListener {
        void onDeleted();
    }

    public FeedsRecyclerAdapter(Cursor cursor, OnFeedDeleteListener listener) {
        super(cursor);
        this.listener = listener;
    }

    /**
     * The positive button runs deleteFeed with the row position and the negative button only
     * cancels. Styling waits for the show listener because an AlertDialog's buttons do not exist
     * until it is shown.
     */
    private void showDeleteConfirmation(String uid, int position) {
        final Context context = activity;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(activity.getString(R.string.title_new_delete_feed));
        builder.setMessage(activity.getString(R.string.message_delete_feed));
        builder.setCancelable(true);
        builder.setPositiveButton(
                R.string.confirm_delete,
                (dialog, which) -> deleteFeed(uid, context, position, dialog, which));
        builder.setNegativeButton(
                R.string.cancel,
                (dialog, which) -> dismissDialog(dialog, which));

        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(dialogInterface -> styleDialogButtons(context, dialogInterface));
        dialog.show();
    }

    /**
     * The dialog and which parameters exist so the method can serve as the positive-button lambda,
     * and dialog is only cancelled in the local-only branch.
     */
    private void deleteFeed(String uid, Context context, int rowPosition, DialogInterface dialog, int which) {
        // Records already synced must also be deleted on the server
        if (feedAdapter.isNotNew(uid)) {
            // Without the delete permission nothing is deleted, locally or remotely, and only a
            // warning toast naming the permission is shown.
            if (WalletApplication.hasPermission(WalletApplication.deleteRecordsPermission)) {
                // Prepare the UI
                progressDialog = new ProgressDialog(activity);
                Utils2.showProgressDialog("Deleting record ...", progressDialog);

                // The request is asynchronous. Local state changes only inside onSuccess, after
                // the server has confirmed the delete.
                ApiClient.getInstance().getService()
                        .deleteFeed(WalletApplication.getAuthToken(), uid)
                        .enqueue(new ApiCallback<ApiResponse>(activity) {
                            @Override
                            public void onSuccess(ApiResponse response) {
                                try
                                {
                                    feedAdapter.deleteRecord(uid);
                                    // Expenses tied to the feed uid are removed together with the
                                    // feed.
                                    ExpenseAdapter.getInstance().deleteAllForFeed(uid);
                                    Utils2.showSuccessToast(context.getString(R.string.title_deleted));
                                    Utils2.dismissDialog(progressDialog);
                                    // Uses the position captured when the row was bound, not a
                                    // fresh lookup.
                                    notifyItemRemoved(rowPosition);
                                    listener.onDeleted();
                                }
                                catch (Exception e)
                                {
                                    // A failure during local cleanup closes the progress dialog
                                    // and is reported to Crashlytics. No toast is shown and the
                                    // list is not updated.
                                    Utils2.dismissDialog(progressDialog);
                                    FirebaseCrashlytics.getInstance().recordException(e);
                                }

                            }

                            @Override
                            public void onError(String msg) {
                                // A server error leaves the local record and its expenses in
                                // place.
                                Utils2.dismissDialog(progressDialog);
                                Utils2.showWarningToast(msg);
                            }
                        });
            } else {
                Utils2.showWarningToast(
                        activity.getString(R.string.not_allowed) + WalletApplication.deleteRecordsPermission + activity.getString(R.string.ask_farm_owner));
            }
        } else {
            // A record that is still new has never reached the server, so it is deleted locally
            // only, with the same cleanup as the synced path.
            feedAdapter.deleteRecord(uid);
            ExpenseAdapter.getInstance().deleteAllForFeed(uid);
            dialog.cancel();
            Utils2.showSuccessToast(context.getString(R.string.title_deleted));
            notifyItemRemoved(rowPosition);
            listener.onDeleted();
        }
    }


    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * Receives the same activity as both context and activityContext, so the two are
     * interchangeable here.
     */
    private void styleDialogButtons(Context context, DialogInterface dialog) {

        Context activityContext = activity;
        AlertDialog customDialog = (AlertDialog) dialog;
        Button negButton = customDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        negButton.setTextColor(activityContext.getResources().getColor(R.color.bpWhite));
        Button positiveButton = customDialog.getButton(DialogInterface.BUTTON_POSITIVE);

        negButton.setBackgroundColor(context.getResources().getColor(R.color.danger_button_color));
        positiveButton.setBackgroundColor(context.getResources().getColor(R.color.delete_button_color));
        positiveButton.setTextColor(activityContext.getResources().getColor(R.color.bpWhite));

        // Turn off all capping
        negButton.setAllCaps(false);
        positiveButton.setAllCaps(false);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // These margins are in pixels. Because only the negative button gets them, it has 20 px on
        // each side.
        layoutParams.setMargins(20, 0, 20, 0);    // Controls the spaces between buttons

        negButton.setLayoutParams(layoutParams);
    }

    private void onRowClick(String uid, View v) {
        openFeedEditor(uid);
    }

    /**
     * Opens the editor only if the feed can still be loaded by uid. The application context is not
     * an activity, which is why FLAG_ACTIVITY_NEW_TASK is required.
     */
    private void openFeedEditor(String uid) {

        Cursor feed = feedAdapter.getFeed(uid);
        if (null == feed)
            Utils2.showWarningToast(activity.getString(R.string.nolonger_exists));
        else {
            Context context = WalletApplication.getAppContext();
            Intent intent = new Intent(context, CreateFeedActivity.class);
            intent.putExtra("feedUid", uid);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        // Runs in both branches, so the lookup cursor is released whether or not the editor
        // opened.
        Utils2.closeCursor(feed);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, Cursor cursor) {
        // getColumnIndexOrThrow throws IllegalArgumentException if the list cursor has no uid
        // column.
        final String uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
        currentUid = uid;
        Cursor feedCursor = feedAdapter.getFeed(uid);
        // A uid that no longer resolves to a feed hides its row with GONE. The row stays in the
        // adapter, so positions keep matching the list cursor.
        if (feedCursor != null) {
            holder.itemView.setVisibility(View.VISIBLE);
            Feed feed = feedAdapter.buildModelInstance(feedCursor);
            // The row id is what the popup menu actions use, and they map it back to a uid through
            // getUID.
            holder.rowId = feedAdapter.getID(uid);
            holder.name.setText(feed.getFeedName().getName());
            holder.remark.setText(Utils2.formatCurrency(feed.getPrice()));
            holder.remark.setTextColor(activity.getResources().getColor(R.color.theme_accent));
            holder.secondary.setText(Utils2.formatDateShort(feed.getDate()));
            holder.quantity.setText(Utils2.formatNumber(feed.getQuantity()));
            holder.quantity.setTextColor(activity.getResources().getColor(R.color.theme_primary));
            holder.itemView.setOnClickListener(v -> onRowClick(uid, v));
            // Stored for the delete action, which passes it to notifyItemRemoved.
            holder.position = holder.getAdapterPosition();
        } else {
            holder.itemView.setVisibility(View.GONE);
        }
        Utils2.closeCursor(feedCursor);
    }

    /**
     * The row views are filled by the generated binding class via ButterKnife.bind. rowId and
     * position are set on each bind for the menu actions.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder implements PopupMenu.OnMenuItemClickListener {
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
        long rowId;
        int position;

        public ItemViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            View optionsMenu = this.optionsMenu;
            Objects.requireNonNull(optionsMenu);
            // The options icon is wired once per holder, not per bind. The menu therefore reads
            // rowId and position as they stand when it is clicked.
            optionsMenu.setOnClickListener(this::showOptionsMenu);
        }

        private void showOptionsMenu(View v) {
            Activity activity = FeedsRecyclerAdapter.this.activity;
            Objects.requireNonNull(activity);
            // The popup needs the activity as its context so it attaches to the visible window.
            Context context = (Context) activity;
            PopupMenu popup = new PopupMenu(context, v);
            popup.setOnMenuItemClickListener(this);
            popup.getMenuInflater().inflate(
                    R.menu.expense_category_context_menu,
                    popup.getMenu()
            );
            popup.show();
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Only the edit and delete ids are handled. Any other item returns false so it is not
            // treated as consumed.
            switch (item.getItemId()) {
                case R.id.context_menu_edit_income:
                    onEditClick(rowId);
                    return true;
                case R.id.context_menu_delete:
                    onDeleteClick(rowId, position);
                    return true;
            }
            return false;
        }
    }


    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflated with attachToRoot false because RecyclerView attaches row views itself.
        View view = inflater.inflate(R.layout.cardview_reduced_feeds, parent, false);
        return new ItemViewHolder(view);
    }

    /**
     * Resolves the row id to a uid and repeats the existence check and editor launch done by
     * openFeedEditor.
     */
    public void onEditClick(long rowId) {
        String uid = feedAdapter.getUID(rowId);
        Cursor feedCursor = feedAdapter.getFeed(uid);
        if (null == feedCursor)
            Utils2.showWarningToast(activity.getString(R.string.nolonger_exists));
        else {
            Context context = WalletApplication.getAppContext();
            Intent intent = new Intent(context, CreateFeedActivity.class);
            intent.putExtra("feedUid", uid);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        Utils2.closeCursor(feedCursor);
    }

    /**
     * Only shows the confirmation. The actual deletion happens if the user confirms.
     */
    public void onDeleteClick(long rowId, int position) {
        String uid = feedAdapter.getUID(rowId);
        showDeleteConfirmation(uid, position);
    }
}
