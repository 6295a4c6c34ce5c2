/*
 * Shows expense records from a cursor as cards and handles editing and deleting them from each
 * card's popup menu. For every row the adapter reads the uid, queries the full expense again and
 * fills the card with a label, amount and date, which come from the linked feed when the type is
 * neither OTHER nor CATEGORY. The holder keeps the row id and position from binding, and its menu
 * calls editExpense or requestDelete. Deletion asks for confirmation in a dialog. It then either
 * calls the remote API first (records that are not new) or deletes locally at once, removes the
 * linked feed and the expense from the local database, and tells the OnDeleteListener. The public
 * activity field must be set before any menu is used, since popups, dialogs and the expense form
 * all start from it.
 */
package com.zallevex.piggery_manager.ui.transactions;

import android.app.Activity;
import android.app.AlertDialog;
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

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import app.sync.ApiCallback;
import app.sync.ApiClient;
import app.util.Utils2;

import model.Expense;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zallevex.piggery_manager.R;
import com.zallevex.piggery_manager.app.WalletApplication;
import com.zallevex.piggery_manager.db.adapter.ExpenseAdapter;
import com.zallevex.piggery_manager.db.adapter.FeedAdapter;
import com.zallevex.piggery_manager.ui.feeds.CreateFeedActivity;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import response.ApiResponse;

import adapter.CursorRecyclerAdapter;

public class ExpenseRecyclerAdapter extends CursorRecyclerAdapter<ExpenseRecyclerAdapter.ItemViewHolder> {

    /**
     * Called after each successful deletion, on both the remote and the local path.
     */
    private OnDeleteListener listener;

    ExpenseAdapter expenseAdapter;
    Context context;
    ProgressDialog progressDialog;
    /**
     * Not set by the constructor; the owner must assign it before the popup menu, delete dialog or
     * expense form is opened, or those calls get a null activity.
     */
    public Activity activity;

    /**
     * The cursor only needs a "uid" column; every other value is loaded again per row through the
     * expense adapter.
     */
    public ExpenseRecyclerAdapter(Cursor c, OnDeleteListener listener) {
        super(c);
        expenseAdapter = ExpenseAdapter.getInstance();
        context = WalletApplication.getAppContext();
        this.listener = listener;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_income, parent, false);
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, Cursor cursor) {
        // The list cursor provides only the key; the expense itself is read from a separate
        // cursor, which is closed at the end of the visible branch.
        String uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));

        // Access App Context
        Context context = WalletApplication.getAppContext();
        Cursor exp = expenseAdapter.getExpense(uid);

        // A uid that no longer resolves hides the card with GONE instead of removing the row, so
        // adapter positions stay aligned with the list cursor.
        if (exp != null) {
            holder.itemView.setVisibility(View.VISIBLE);
            String expenseType;
            String expenseSource;
            String expenseDate;
            Double amount;
            Expense expense = expenseAdapter.buildModelInstance(exp);
            // expense type
            expenseType = expense.getType();
            // amount
            amount = expense.getAmount();
            expenseDate = expense.getDate();
            // get expense source name
            switch (expenseType) {
                // OTHER expenses show their own name and CATEGORY expenses show their category
                // name; any other type is treated as a feed purchase.
                case "OTHER":
                    expenseSource = expense.getName();
                    break;
                case "CATEGORY":
                    expenseSource = expense.getExpenseCategory().getName();
                    break;
                default:
                    // Shows the feed name with the quantity in brackets, for example "Maize (50)".
                    expenseSource = expense.getFeed().getFeedName().getName() + " (" + Utils2.formatNumber(expense.getFeed().getQuantity()) + ")";
                    // For feed purchases the feed's price and date replace the expense's own
                    // amount and date on the card.
                    amount = expense.getFeed().getPrice();
                    expenseDate = expense.getFeed().getDate();
                    break;
            }

            // Populate the data into the template view using the expense object
            holder.source.setText(expenseSource);
            holder.amount.setText(Utils2.formatCurrency(amount));
            holder.date.setText(Utils2.formatDateShort(expenseDate));

            holder.colorStripView.setBackgroundColor(context.getResources().getColor(R.color.theme_accent));
            holder.amount.setTextColor(context.getResources().getColor(R.color.theme_accent));

            // The menu actions read the stored row id and position later, so both are refreshed on
            // every bind.
            holder.expenseId = expenseAdapter.getID(uid);
            holder.position = holder.getAdapterPosition();
            Utils2.closeCursor(exp);
        } else {
            holder.itemView.setVisibility(View.GONE);
        }
    }

    /**
     * Converts the row id back to a uid and opens the feed form when the expense has a non-empty
     * feed_id, or the expense form otherwise; an unknown id only shows a warning toast.
     */
    public void editExpense(long id) {
        String expenseUid = expenseAdapter.getUID(id);
        Cursor expenseCursor = expenseAdapter.getExpense(expenseUid);
        if (expenseCursor != null) {
            String feedId;
            feedId = expenseCursor.getString(expenseCursor.getColumnIndexOrThrow("feed_id"));
            // Load Expense or Feed Form
            if (feedId != null && !feedId.equals("")) {
                // This is a feed record
                // Launch the feed screen instead
                Context context = WalletApplication.getAppContext();
                Intent i = new Intent(context, CreateFeedActivity.class);
                i.putExtra("feedUid", feedId);
                // The application context is not an activity, so starting an activity from it
                // needs the new-task flag.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            } else {
                Intent i = new Intent(activity, CreateExpenseActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("expenseUid", expenseUid);
                activity.startActivity(i);
            }
            Utils2.closeCursor(expenseCursor);
        } else {
            Utils2.showWarningToast(WalletApplication.getAppContext().getString(R.string.expense_doesnt_exist));
        }
    }

    /**
     * Does nothing when the expense can no longer be loaded. Otherwise the open cursor is handed
     * to the dialog, which becomes responsible for closing it.
     */
    public void requestDelete(long id, int position) {
        String expenseUid = expenseAdapter.getUID(id);
        Cursor expenseCursor = expenseAdapter.getExpense(expenseUid);
        if (expenseCursor != null) {
            showDeleteConfirmation(expenseUid, position, expenseCursor);
        }
    }

    /**
     * The cursor is closed on every exit: the cancel listener covers the back key, outside taps
     * and the negative button (which calls cancel), and deleteExpense covers the positive button.
     */
    private void showDeleteConfirmation(String expenseUid, int position, Cursor expenseCursor) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.title_new_delete_expense));
        builder.setMessage(activity.getString(R.string.message_delete_expense));
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.delete, ((dialog, which) -> deleteExpense(expenseUid, expenseCursor, activity, position, dialog, which)));
        builder.setNegativeButton(R.string.cancel_add, ((dialog, which) -> cancelDialog(dialog, which)));
        builder.setOnCancelListener(dialog -> Utils2.closeCursor(expenseCursor));
        // Create the alert dialog
        AlertDialog alertDialog = builder.create();
        // Set the button styling after the dialog is shown
        alertDialog.setOnShowListener(dialog -> styleDialogButtons(activity, dialog));
        // Display the alert dialog
        alertDialog.show();
    }

    /**
     * The feed_id is read from the still-open expense cursor, so each branch must close it only
     * after that read; on the remote path this happens inside the callback.
     */
    private void deleteExpense(String expenseUid, Cursor expenseCursor, Context context, int position, DialogInterface dialog, int which) {
        // Only delete from cloud if existing not new
        if (expenseAdapter.isNotNew(expenseUid)) {
            // Without the delete permission nothing is removed and the warning names the missing
            // permission between two message strings.
            if (WalletApplication.hasPermission(WalletApplication.deleteRecordsPermission)) {
                progressDialog = new ProgressDialog(activity);
                Utils2.showProgressDialog("Deleting record ...", progressDialog);

                // The request runs asynchronously, so the local rows are deleted and the card
                // removed only once the server reports success.
                ApiClient.getInstance()
                        .getService()
                        .deleteExpense(WalletApplication.getAuthToken(), expenseUid)
                        .enqueue(
                                new ApiCallback<ApiResponse>(activity){
                                    @Override public void onSuccess(ApiResponse response) {
                                        try {
                                            String feedId = expenseCursor.getString(expenseCursor.getColumnIndexOrThrow("feed_id"));
                                            // Check for null of linked feed expense item
                                            if (feedId != null && !"".equals(feedId)) {
                                                // Now delete the feed item from the local db
                                                // Delete the feed item
                                                FeedAdapter.getInstance().deleteRecord(feedId);
                                            }
                                            // Finally Delete the expense permanently
                                            if (!"".equals(expenseUid)) {
                                                expenseAdapter.deleteRecord(expenseUid);
                                            }
                                            // Notify the user
                                            Utils2.showSuccessToast(context.getString(R.string.title_deleted));
                                            Utils2.dismissDialog(progressDialog);
                                            // Now remove the item on the screen
                                            notifyItemRemoved(position);
                                            listener.onDeleted();
                                        }
                                        catch (Exception e) {
                                            Utils2.dismissDialog(progressDialog);
                                            FirebaseCrashlytics.getInstance().recordException(e);
                                        }
                                        finally {
                                            Utils2.closeCursor(expenseCursor);
                                        }
                                    }

                                    // On a server error nothing is deleted locally, and the
                                    // message is shown as given.
                                    @Override public void onError(String err) {
                                        Utils2.dismissDialog(progressDialog);
                                        Utils2.showWarningToast(err);
                                        Utils2.closeCursor(expenseCursor);
                                    }
                                }
                        );
            } else {
                Utils2.showWarningToast(activity.getString(R.string.not_allowed) + WalletApplication.deleteRecordsPermission + activity.getString(R.string.ask_farm_owner));
                Utils2.closeCursor(expenseCursor);
            }
        } else {
            // Records that are not yet on the server skip the API call and are deleted
            // immediately; the feed id is read before the cursor is closed because it is
            // unreadable afterwards.
            String linkedFeedId = expenseCursor.getString(expenseCursor.getColumnIndexOrThrow("feed_id"));
            Utils2.closeCursor(expenseCursor);
            // Check for null of linked feed expense item
            if (linkedFeedId != null && !"".equals(linkedFeedId)) {
                // Now delete the feed item from the local db
                // Delete the feed item
                FeedAdapter.getInstance().deleteRecord(linkedFeedId);
            }
            // Finally Delete the expense permanently
            if (!"".equals(expenseUid)) {
                expenseAdapter.deleteRecord(expenseUid);
            }
            // Now remove the item on the screen
            notifyItemRemoved(position);
            // Notify the user
            Utils2.showSuccessToast(context.getString(R.string.title_deleted));
            // The listener runs after notifyItemRemoved, the same order as the remote path.
            listener.onDeleted();
        }
    }

    /**
     * cancel rather than dismiss, so the dialog's cancel listener runs and closes the expense
     * cursor.
     */
    private static void cancelDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * Casts to AlertDialog, so it only works as a show listener on the delete dialog; both buttons
     * get white text, but with different background colours.
     */
    private static void styleDialogButtons(Context context, DialogInterface dialog) {
        AlertDialog alertDialog = (AlertDialog) dialog;
        // Style the buttons
        Button cancelButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        Button okButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // Set background colors
        cancelButton.setBackgroundColor(context.getResources().getColor(R.color.danger_button_color));
        okButton.setBackgroundColor(context.getResources().getColor(R.color.delete_button_color));
        // Set text colors
        cancelButton.setTextColor(context.getResources().getColor(R.color.bpWhite));
        okButton.setTextColor(context.getResources().getColor(R.color.bpWhite));
        // Disable all caps
        cancelButton.setAllCaps(false);
        okButton.setAllCaps(false);
        // Add margins
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        // Margin values are in pixels and are applied only to the cancel button, so that it is
        // spaced from its neighbour.
        layoutParams.setMargins(20, 0, 20, 0);
        cancelButton.setLayoutParams(layoutParams);
    }

    /**
     * Item view holder for the recyclerView
     */
    class ItemViewHolder extends RecyclerView.ViewHolder implements PopupMenu.OnMenuItemClickListener {

        @BindView(R.id.primary_text) TextView source;
        @BindView(R.id.secondary_text) TextView date;
        @BindView(R.id.amount) TextView amount;
        @BindView(R.id.options_menu) ImageView optionsMenu;
        @BindView(R.id.account_color_strip) View colorStripView;

        /**
         * Set by onBindViewHolder and read by the menu; until the first bind both are zero.
         */
        long expenseId;
        int position;

        public ItemViewHolder(View itemView) {
            super(itemView);
            // Bind the views using ButterKnife
            ButterKnife.bind(this, itemView);

            // Use a method reference for the click listener
            optionsMenu.setOnClickListener(this::showOptionsMenu);
        }

        private void showOptionsMenu(View v) {
            // Show the options menu
            PopupMenu popupMenu = new PopupMenu(activity, v);
            // This holder handles the menu clicks, so it can pass on the expenseId and position
            // stored for its own row.
            popupMenu.setOnMenuItemClickListener(this);
            MenuInflater inflater = popupMenu.getMenuInflater();
            // Reuses the income context menu, so the item ids checked below are the income ones.
            inflater.inflate(R.menu.income_context_menu, popupMenu.getMenu());
            popupMenu.show();
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            int itemId = menuItem.getItemId();
            if (itemId == R.id.context_menu_edit_income) {
                // Handle the edit income menu item click
                editExpense(expenseId);
                return true;
            } else if (itemId == R.id.context_menu_delete) {
                // Handle the delete menu item click
                requestDelete(expenseId, position);
                return true;
            }
            // Any other menu item is left unhandled, so the popup treats the click as not
            // consumed.
            return false;
        }

    }

    /**
     * Lets the screen react after a record is removed, for example to refresh totals or the list
     * cursor.
     */
    public interface OnDeleteListener {
        void onDeleted();
    }
}
