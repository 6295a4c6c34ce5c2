/*
 * Shows income records from a cursor as cards and handles edit and delete from each card's popup
 * menu. onBindViewHolder reads only the uid from the list cursor, then reloads the full record
 * through IncomeAdapter. It builds an IncomeModel, fills the holder, and stores the record id and
 * position that the menu uses later. Delete runs confirmDelete, then showDeleteConfirmation, then
 * deleteIncome; records already known to the server are deleted there first, behind a permission
 * check, while new ones are removed locally at once. The public activity field must be set before
 * any dialog, popup or intent is shown, since all of them use it.
 */
package com.zallevex.piggery_manager.ui.transactions;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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

import model.IncomeModel;

import app.util.Utils2;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.sync.ApiCallback;
import app.sync.ApiClient;

import com.zallevex.piggery_manager.R;
import com.zallevex.piggery_manager.app.WalletApplication;
import com.zallevex.piggery_manager.db.adapter.IncomeAdapter;
import com.zallevex.piggery_manager.ui.pig.ShowPigActivity;

import response.ApiResponse;

import adapter.CursorRecyclerAdapter;

public class IncomeRecyclerAdapter extends CursorRecyclerAdapter<IncomeRecyclerAdapter.ItemViewHolder> {
    /**
     * A shared IncomeAdapter instance does every lookup and delete in this class.
     */
    IncomeAdapter incomeAdapter = IncomeAdapter.getInstance();
    Context context = WalletApplication.getAppContext();
    /**
     * The constructor does not set this field, so the code that owns the adapter has to assign it
     * before rows are clicked.
     */
    public Activity activity;
    /**
     * The dialog is kept in a field so the asynchronous callback can dismiss the one shown for its
     * request.
     */
    ProgressDialog progressDialog;
    /**
     * This listener is called after each successful delete, local or remote, so the owner can
     * react to the removal.
     */
    private OnDataChangedListener listener;

    // Interface for the listener
    public interface OnDataChangedListener {
        void onDataChanged();
    }

    /**
     * The cursor given here must have a uid column, because onBindViewHolder reads that column
     * from every row.
     */
    public IncomeRecyclerAdapter(Cursor c, OnDataChangedListener listener) {
        super(c);
        this.listener = listener;
    }
    /**
     * The buttons are styled in the OnShowListener because an AlertDialog creates its buttons only
     * when it is shown; before that, getButton returns nothing to style.
     */
    private void showDeleteConfirmation(String uid, int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.title_new_delete_income));
        builder.setMessage(activity.getString(R.string.message_delete_income));
        builder.setCancelable(true);
        // This local copy lets the lambdas capture the activity rather than the
        // application-context field of the same name.
        Context context = activity;

        builder.setPositiveButton(R.string.delete, ((dialog, which) -> {
            deleteIncome(uid, context, position, dialog, which);
        }));
        builder.setNegativeButton(R.string.cancel_add, ((dialog, which) -> {
            onCancelDelete(dialog, which);
        }));

        Dialog dialog = builder.create();
        dialog.setOnShowListener(dialogInterface -> {
            styleDialogButtons(context, dialogInterface);
        });
        dialog.show();
    }

    /**
     * The uid picks the record, and the position is the row index to remove from the list. The
     * dialog and which arguments come from the button click and are not used.
     */
    private void deleteIncome(String uid, Context context, int position, DialogInterface dialog, int which) {
        // Records that are not new are deleted on the server before the local copy
        if (incomeAdapter.isNotNew(uid)) {
            if (WalletApplication.hasPermission(WalletApplication.deleteRecordsPermission)) {
                progressDialog = new ProgressDialog(activity);
                Utils2.showProgressDialog("Deleting record ...", progressDialog);
                // The request runs asynchronously, so the local delete, toast and list update
                // happen only in onSuccess, after the server answers. A failed request leaves the
                // local record in place.
                ApiClient.getInstance().getService().deleteIncome(WalletApplication.getAuthToken(), uid)
                        .enqueue(new ApiCallback<ApiResponse>(activity) {
                            @Override
                            public void onError(String msg) {
                                Utils2.dismissDialog(progressDialog);
                                Utils2.showWarningToast(msg);
                            }

                            @Override
                            public void onSuccess(ApiResponse response) {
                                try {
                                    incomeAdapter.deleteRecord(incomeAdapter.getID(uid));
                                    Utils2.showSuccessToast(context.getString(R.string.title_deleted));
                                    Utils2.dismissDialog(progressDialog);
                                    // The position is the one the holder stored when it was bound.
                                    // If rows have moved since then, a different index could be
                                    // animated away.
                                    notifyItemRemoved(position);
                                    listener.onDataChanged();
                                } catch (Exception e) {
                                    Utils2.dismissDialog(progressDialog);
                                    com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
                                }
                            }
                        });
            } else {
                // The warning joins the permission name between two string resources.
                Utils2.showWarningToast(activity.getString(R.string.not_allowed) + WalletApplication.deleteRecordsPermission + activity.getString(R.string.ask_farm_owner));
            }
        } else {
            // A new record was never sent to the server, so it is deleted locally with no
            // permission check and no network call.
            incomeAdapter.deleteRecord(incomeAdapter.getID(uid));
            notifyItemRemoved(position);
            Utils2.showSuccessToast(context.getString(R.string.title_deleted));
            listener.onDataChanged();
        }
    }
    private static void onCancelDelete(DialogInterface dialog, int which){
        dialog.cancel();
    }
    /**
     * The cast works because the dialog always comes from AlertDialog.Builder in
     * showDeleteConfirmation.
     */
    private static void styleDialogButtons(Context context, DialogInterface dialogInterface) {
        AlertDialog dialog = (AlertDialog) dialogInterface;

        Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);

        negativeButton.setBackgroundColor(context.getResources().getColor(R.color.danger_button_color));
        positiveButton.setBackgroundColor(context.getResources().getColor(R.color.delete_button_color));

        negativeButton.setTextColor(context.getResources().getColor(R.color.bpWhite));
        positiveButton.setTextColor(context.getResources().getColor(R.color.bpWhite));

        negativeButton.setAllCaps(false);
        positiveButton.setAllCaps(false);

        // Add margin between buttons
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        // setMargins takes pixels, so this sets 20 pixels on the left and right of the negative
        // button only.
        params.setMargins(20, 0, 20, 0);
        negativeButton.setLayoutParams(params);
    }
    /**
     * Maps the row id to a uid and reloads the record. A blank pig_id opens the income editor. Any
     * other pig_id opens that pig's screen instead, passing the pig_id value as pigUid.
     */
    public void editIncome(long id) {
        String uid = incomeAdapter.getUID(id);
        Cursor cursor = incomeAdapter.getIncome(uid);
        if(cursor != null) {
            String pigID = cursor.getString(cursor.getColumnIndexOrThrow("pig_id"));
            Intent intent;
            if (Utils2.isBlank(pigID)) {
                intent = new Intent(activity, CreateIncomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The income editor receives the uid under the key expenseUid.
                intent.putExtra("expenseUid", uid);
                activity.startActivity(intent);
            } else {
                intent = new Intent(activity, ShowPigActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("pigUid", pigID);
                activity.startActivity(intent);
            }
            // The cursor is closed only here, after both intents have been started.
            Utils2.closeCursor(cursor);
        }else{
            Utils2.showWarningToast(WalletApplication.getAppContext().getString(R.string.income_doesnt_exist));
        }

    }

    /**
     * If the record can no longer be loaded, the row is hidden with GONE but still keeps its slot
     * in the adapter.
     */
    @Override
    public void onBindViewHolder(final ItemViewHolder holder, Cursor cursor) {
        String IncomeUID = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
        Context parentContext = WalletApplication.getAppContext();
        Cursor incomeCursor = incomeAdapter.getIncome(IncomeUID);
        if (incomeCursor != null) {
            holder.itemView.setVisibility(View.VISIBLE);
            IncomeModel model = incomeAdapter.buildModelInstance(incomeCursor);
            String type = model.getType();
            Double amount = model.getAmount();
            String date = model.getDate();
            // If the type matches none of the three cases, source stays null and the text view is
            // shown empty.
            String source = null;
            switch (type) {
                case "CATEGORY":
                    source = model.getIncomeCategory().getName();
                    break;
                case "PIG":
                    // For example, a pig named Bella with tag 014 gives "Pig Sale (Bella, 014)".
                    source = "Pig Sale (" + model.getPig().getName() + ", " + model.getPig().getTagNo() + ")";
                    break;
                case "OTHER":
                    source = model.getName();
                    break;
            }
            holder.source.setText(source);
            holder.amount.setText(Utils2.formatCurrency(amount));
            holder.date.setText(Utils2.formatDateShort(date));
            holder.colorStripView.setBackgroundColor(parentContext.getResources().getColor(R.color.theme_primary));
            holder.amount.setTextColor(parentContext.getResources().getColor(R.color.theme_primary));
            // The id and position saved here are what the popup menu passes on to the edit and
            // delete actions.
            holder.recordId = incomeAdapter.getID(IncomeUID);
            holder.position = holder.getAdapterPosition();

            Utils2.closeCursor(incomeCursor);
        } else {
            holder.itemView.setVisibility(View.GONE);
        }
    }
    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cardview_income, parent, false);
        return new ItemViewHolder(view);
    }

    /**
     * Holds one card's views, bound by ButterKnife, plus the record id and position set during
     * binding, and handles clicks on the card's popup menu.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder implements PopupMenu.OnMenuItemClickListener {

        @BindView(R.id.primary_text)
        TextView source;

        @BindView(R.id.secondary_text)
        TextView date;

        @BindView(R.id.amount)
        TextView amount;

        @BindView(R.id.options_menu)
        ImageView optionsMenu;
        @BindView(R.id.account_color_strip)
        View colorStripView;
        long recordId;
        int position;

        public ItemViewHolder(View v) {
            super(v);
            // Binding must come before the listener is set, because optionsMenu is null until
            // ButterKnife fills it.
            ButterKnife.bind(this, v);
            optionsMenu.setOnClickListener(view -> showOptionsMenu(view));
        }

        private void showOptionsMenu(View view) {
            PopupMenu popupMenu = new PopupMenu(activity, view);
            popupMenu.setOnMenuItemClickListener(this);
            popupMenu.getMenuInflater().inflate(R.menu.income_context_menu, popupMenu.getMenu());
            popupMenu.show();
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Returning true marks the click as handled; any other menu item returns false and is
            // left to the default handling.
            switch (item.getItemId()) {
                case R.id.context_menu_edit_income:
                    editIncome(recordId);
                    return true;
                case R.id.context_menu_delete:
                    confirmDelete(recordId, position);
                    return true;
                default:
                    return false;
            }

        }
    }
    /**
     * Turns the row id into the uid that the delete flow and the server call use.
     */
    public void confirmDelete(long id, int position) {
        String IncomeUID = incomeAdapter.getUID(id);
        showDeleteConfirmation(IncomeUID, position);
    }
}
