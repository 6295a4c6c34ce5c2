/*
 * Adapts a cursor of feed-name rows to cards, each with a popup menu for editing or deleting that
 * name. Binding re-reads every record by uid and keeps the row's local id in its holder, so menu
 * actions turn that id back into a uid before opening a dialog. Edits update the name and call the
 * activity's onResume to rebuild the list. Deleting a record for which isNotNew holds needs a
 * permission and a successful API call before the local cascade runs; other records are removed
 * locally at once, and the activity is recreated after either kind of delete.
 */
package com.zallevex.piggery_manager.ui.feed_names;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import app.sync.ApiCallback;
import app.sync.ApiClient;

import model.FeedNameModel;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zallevex.piggery_manager.R;
import com.zallevex.piggery_manager.app.WalletApplication;
import com.zallevex.piggery_manager.db.adapter.ExpenseAdapter;
import com.zallevex.piggery_manager.db.adapter.FeedAdapter;
import com.zallevex.piggery_manager.db.adapter.FeedNameAdapter;
import com.zallevex.piggery_manager.db.adapter.ReducedFeedsAdapter;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import response.ApiResponse;

import java.util.Objects;

import adapter.CursorRecyclerAdapter;

import static com.zallevex.piggery_manager.app.WalletApplication.deleteRecordsPermission;
import static com.zallevex.piggery_manager.app.WalletApplication.hasPermission;
import static app.util.Utils2.closeCursor;
import static app.util.Utils2.dismissDialog;
import static app.util.Utils2.isBlank;
import static app.util.Utils2.showProgressDialog;
import static app.util.Utils2.showSuccessToast;
import static app.util.Utils2.showWarningToast;

public class FeedNamesRecyclerAdapter extends CursorRecyclerAdapter<FeedNamesRecyclerAdapter.ItemViewHolder> {

    /**
     * Set by FeedNamesListActivity right after construction. All dialogs and screen refreshes go
     * through it, and showOptionsMenu throws NullPointerException if it is still null.
     */
    public FeedNamesListActivity activity;

    /**
     * Shared between confirmDeleteFeedName and its API callbacks, which dismiss it on error, on
     * success and after a failed local delete.
     */
    ProgressDialog progressDialog;
    FeedNameAdapter feedNameAdapter = FeedNameAdapter.getInstance();
    Context appContext = WalletApplication.getAppContext();

    public FeedNamesRecyclerAdapter(Cursor cursor) {
        super(cursor);
    }

    /**
     * The buttons reuse the income-deletion labels. The positive one leads to
     * confirmDeleteFeedName with the same uid, passing the activity as context.
     */
    private void showDeleteConfirmation(String uid) {
        Context context = activity;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.title_delete_feed_name));
        builder.setMessage(context.getString(R.string.message_delete_feed_name));
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.confirm_delete_income, (dialog, which) -> confirmDeleteFeedName(uid, context, dialog, which));
        builder.setNegativeButton(R.string.cancel_delete_income, (dialog, which) -> cancelDelete(dialog, which));
        Dialog dialog = builder.create();
        dialog.setOnShowListener(dialogInterface -> styleDeleteDialog(context, dialogInterface));
        dialog.show();
    }

    /**
     * The feed uids are read from the feed rows themselves, so those rows must still exist while
     * their expenses are deleted; reversing the steps would leave expenses whose feed can no
     * longer be found. The cursor is closed before the bulk deletes run.
     */
    private void deleteFeedNameRecords(String uid) {
        ExpenseAdapter expenseAdapter = ExpenseAdapter.getInstance();
        FeedAdapter feedAdapter = FeedAdapter.getInstance();
        // Expenses of every feed with this name go first, then the feeds and the name itself
        Cursor cursor = feedAdapter.getAllByFeedName(uid);
        while (cursor.moveToNext()) {
            String feedUid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
            expenseAdapter.deleteAllForFeed(feedUid);
        }
        closeCursor(cursor);
        feedAdapter.deleteAllForFeedName(uid);
        ReducedFeedsAdapter.getInstance().deleteAllForFeedName(uid);
        feedNameAdapter.deleteRecord(uid);
    }

    /**
     * When isNotNew holds, nothing local is removed until the permission check passes and the API
     * call succeeds; an API error leaves local data intact and shows the returned message.
     * Otherwise the local delete runs at once, with no permission check or API call.
     */
    private void confirmDeleteFeedName(String uid, Context context, DialogInterface dialog, int which) {
        if (feedNameAdapter.isNotNew(uid)) {
            if (hasPermission(deleteRecordsPermission)) {
                progressDialog = new ProgressDialog(activity);
                showProgressDialog("Deleting record ...", progressDialog);
                ApiClient.getInstance().getService().deleteFeedName(WalletApplication.getAuthToken(), uid)
                        .enqueue(new ApiCallback<ApiResponse>(activity) {
                            @Override
                            public void onError(final String errorMessage) {
                                dismissDialog(progressDialog);
                                showWarningToast(errorMessage);
                            }

                            @Override
                            public void onSuccess(ApiResponse response) {
                                // If the local cascade throws, the progress dialog is closed and
                                // the exception is sent to Crashlytics; no success toast is shown
                                // and the screen is not recreated, although the API delete has
                                // already succeeded.
                                try {
                                    deleteFeedNameRecords(uid);
                                    showSuccessToast(context.getString(R.string.title_deleted));
                                    dismissDialog(progressDialog);
                                    // recreate rebuilds the activity, so the list reloads without
                                    // the deleted name.
                                    activity.recreate();
                                } catch (Exception e) {
                                    dismissDialog(progressDialog);
                                    FirebaseCrashlytics.getInstance().recordException(e);
                                }
                            }
                        });
            } else {
                // The warning joins the not_allowed string, the permission name and the
                // ask_farm_owner string with no separators.
                showWarningToast(activity.getString(R.string.not_allowed) + deleteRecordsPermission + activity.getString(R.string.ask_farm_owner));
            }

        } else {
            deleteFeedNameRecords(uid);
            showSuccessToast(context.getString(R.string.title_deleted));
            activity.recreate();
            dialog.cancel();
        }
    }

    private static void cancelDelete(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * When called from showDeleteConfirmation, context and the activity field are the same object,
     * and both supply button colors. Styling waits for the dialog to show, because the buttons do
     * not exist before that.
     */
    private void styleDeleteDialog(Context context, DialogInterface dialogInterface) {
        Context appContext = activity;
        AlertDialog dialog = (AlertDialog) dialogInterface;
        Button cancelButton = dialog.getButton(Dialog.BUTTON_NEGATIVE);
        cancelButton.setTextColor(appContext.getResources().getColor(R.color.bpWhite));
        Button deleteButton = dialog.getButton(Dialog.BUTTON_POSITIVE);
        cancelButton.setBackgroundColor(context.getResources().getColor(R.color.danger_button_color));
        deleteButton.setBackgroundColor(context.getResources().getColor(R.color.delete_button_color));
        deleteButton.setTextColor(appContext.getResources().getColor(R.color.bpWhite));
        cancelButton.setAllCaps(false);
        deleteButton.setAllCaps(false);
        LinearLayout.MarginLayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(20, 0, 20, 0);
        cancelButton.setLayoutParams(params);
    }

    /**
     * A blank name leaves the record unchanged. The cursor opened by showEditDialog is closed on
     * both paths, and only a successful update refreshes the list through the activity field's
     * onResume.
     */
    private void saveFeedNameEdit(EditText editText, Cursor cursor, String uid, Activity activity, DialogInterface dialog, int which) {
        String name = editText.getText().toString();
        if (isBlank(name)) {
            showWarningToast("No name given. Feed type not updated!");
            closeCursor(cursor);
            dialog.dismiss();
        } else {
            ContentValues values = new ContentValues();
            values.put("name", name);
            // Only the name column is written; the record is found by its uid.
            feedNameAdapter.updateRecord(uid, values);
            showSuccessToast(activity.getString(R.string.title_updated));
            closeCursor(cursor);
            dialog.dismiss();
            this.activity.onResume();
        }
    }

    private static void cancelEdit(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    private void styleEditDialog(DialogInterface dialogInterface) {
        Context context = activity;
        AlertDialog dialog = (AlertDialog) dialogInterface;
        Button cancelButton = dialog.getButton(Dialog.BUTTON_NEGATIVE);
        cancelButton.setBackgroundColor(context.getResources().getColor(R.color.danger_button_color));
        cancelButton.setTextColor(context.getResources().getColor(R.color.bpWhite));
        Button saveButton = dialog.getButton(Dialog.BUTTON_POSITIVE);
        saveButton.setBackgroundColor(context.getResources().getColor(R.color.neutral_button_color));
        saveButton.setTextColor(context.getResources().getColor(R.color.bpWhite));
        cancelButton.setAllCaps(false);
        saveButton.setAllCaps(false);
        LinearLayout.MarginLayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(20, 0, 20, 0);
        cancelButton.setLayoutParams(params);
    }

    /**
     * Prefills the field with the stored name. The cursor stays open until the dialog is dismissed.
     */
    private void showEditDialog(String uid) {
        Cursor cursor = feedNameAdapter.getFeedName(uid);
        Activity activity = this.activity;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        LinearLayout mainView = new LinearLayout(activity);
        mainView.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(30, 30, 30, 30);

        EditText nameEditText = new EditText(activity);
        nameEditText.setLayoutParams(layoutParams);
        nameEditText.setHint("Enter name ...");
        // Reading the name here requires getFeedName to return a cursor already positioned on the
        // record's row, since the code never moves it.
        nameEditText.setText(cursor.getString(cursor.getColumnIndexOrThrow("name")));
        mainView.addView(nameEditText);

        builder.setView(mainView);
        builder.setTitle(activity.getString(R.string.title_feed_name_name));
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.save, (dialog, which) -> saveFeedNameEdit(nameEditText, cursor, uid, activity, dialog, which));
        builder.setNegativeButton(R.string.cancel_add, (dialog, which) -> cancelEdit(dialog, which));
        Dialog dialog = builder.create();
        dialog.setOnShowListener(dialogInterface -> styleEditDialog(dialogInterface));
        dialog.setOnDismissListener(dialogInterface -> closeCursor(cursor));
        dialog.show();
    }

    @Override
    public void onBindViewHolder(ItemViewHolder itemViewHolder, Cursor cursor) {
        String uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
        Cursor feed_name = feedNameAdapter.getFeedName(uid);
        if (feed_name != null) {
            FeedNameModel model = feedNameAdapter.buildModelInstance(feed_name);
            itemViewHolder.itemView.setVisibility(View.VISIBLE);
            // recordId is the local numeric id; editFeedName and deleteFeedName turn it back into
            // a uid.
            itemViewHolder.recordId = feedNameAdapter.getID(uid);
            itemViewHolder.name.setText(model.getName());
        } else {
            itemViewHolder.itemView.setVisibility(View.GONE);
        }
        closeCursor(feed_name);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cardview_feed_name, parent, false);
        return new ItemViewHolder(view);
    }

    /**
     * The existence check opens its own cursor and closes it afterwards, and showEditDialog opens
     * a second one for the prefill. A record that has vanished since binding only produces the
     * nolonger_exists warning.
     */
    public void editFeedName(long id) {
        String uid = feedNameAdapter.getUID(id);
        Cursor cursor = feedNameAdapter.getFeedName(uid);
        if (cursor == null) {
            showWarningToast(activity.getString(R.string.nolonger_exists));
        } else {
            showEditDialog(uid);
        }
        closeCursor(cursor);
    }

    /**
     * There is no existence check here; the uid goes straight to the confirmation dialog.
     */
    public void deleteFeedName(long id) {
        String uid = feedNameAdapter.getUID(id);
        showDeleteConfirmation(uid);
    }

    /**
     * A non-static inner class, so its menu handlers can reach the adapter's activity and its edit
     * and delete methods.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder implements PopupMenu.OnMenuItemClickListener {

        @BindView(R.id.primary_text)
        TextView name;

        @BindView(R.id.options_menu)
        ImageView optionsMenu;

        long recordId;

        public ItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // The listener is attached once per holder but reads recordId at click time, so it
            // acts on whichever row the holder is currently bound to.
            optionsMenu.setOnClickListener(view -> showOptionsMenu(view));
        }

        private void showOptionsMenu(View view) {
            // requireNonNull fails at once if the adapter's activity was never set.
            Context context = Objects.requireNonNull(activity);
            PopupMenu popupMenu = new PopupMenu(context, view);
            popupMenu.setOnMenuItemClickListener(this);
            popupMenu.getMenuInflater().inflate(R.menu.expense_category_context_menu, popupMenu.getMenu());
            popupMenu.show();
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Only the delete and edit items are handled; any other item returns false, which
            // leaves the click unconsumed.
            switch (item.getItemId()) {
                case R.id.context_menu_delete:
                    deleteFeedName(recordId);
                    return true;

                case R.id.context_menu_edit_income:
                    editFeedName(recordId);
                    return true;

            }
            return false;
        }

    }
}
