/*
 * Shows each mass event row from a cursor of uids, and offers edit and delete from a popup menu on
 * each card. For every bound row the uid is looked up again through the shared MassEventAdapter to
 * build a full MassEvent, and rows whose record is gone are hidden. Edit opens
 * CreateMassEventActivity with the uid. Delete asks for confirmation, then either calls the server
 * first or removes the record locally at once. After a delete the row is removed and the listener
 * is told to reload.
 */
package com.zallevex.piggery_manager.ui.events;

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
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import adapter.CursorRecyclerAdapter;

import app.sync.ApiCallback;
import app.sync.ApiClient;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zallevex.piggery_manager.R;
import com.zallevex.piggery_manager.app.WalletApplication;
import com.zallevex.piggery_manager.db.adapter.MassEventAdapter;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import enums.EventType2;

import b2.MassEvent;

import response.ApiResponse;

import app.util.Utils2;

import java.util.Objects;

public class MassEventsRecyclerAdapter extends CursorRecyclerAdapter<MassEventsRecyclerAdapter.ItemViewHolder> {

    /**
     * Shared database access object used for every lookup, model build and delete in this adapter.
     */
    MassEventAdapter eventAdapter = MassEventAdapter.getInstance();


    /**
     * Set by the owning fragment after construction and used as the context for popups, dialogs,
     * intents and API callbacks, so it must be non-null before any card's menu opens.
     */
    public Activity activity;
    Context context = WalletApplication.getAppContext();
    private OnEventChangedListener listener;
    /**
     * Holds the progress dialog of the latest server delete so that its callback can dismiss it; a
     * new delete replaces it.
     */
    ProgressDialog progressDialog;

    /**
     * The cursor may be null; the fragment passes null here and supplies rows later through
     * swapCursor.
     */
    public MassEventsRecyclerAdapter(Cursor cursor, OnEventChangedListener listener) {
        super(cursor);
        this.listener = listener;

    }

    class ItemViewHolder
            extends RecyclerView.ViewHolder
            implements PopupMenu.OnMenuItemClickListener {

        @BindView(R.id.date)
        TextView date;
        @BindView(R.id.type)
        TextView type;
        @BindView(R.id.notes)
        TextView notes;
        @BindView(R.id.vaccination)
        TextView vaccination;
        @BindView(R.id.options_menu)
        ImageView optionsMenu;
        @BindView(R.id.vaccinationRow)
        TableRow vaccinationRow;
        @BindView(R.id.typeRow)
        TableRow typeRow;

        /**
         * Row id and adapter position captured in onBindViewHolder; the popup menu actions on this
         * card act on them.
         */
        long eventId;
        int position;

        public ItemViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            Objects.requireNonNull(optionsMenu).setOnClickListener(view1 -> showPopupMenu(view1));

        }

        private void showPopupMenu(View view) {
            // Uses the adapter's activity as the popup context rather than the view's own context.
            PopupMenu popup = new PopupMenu(activity, view);
            popup.setOnMenuItemClickListener(this);
            popup.getMenuInflater().inflate(R.menu.mass_events_context_menu, popup.getMenu());
            popup.show();
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            // Items other than edit and delete return false, so the popup treats them as not
            // handled.
            switch (menuItem.getItemId()) {
                case R.id.edit:
                    editEvent(eventId);
                    return true;
                case R.id.delete:
                    confirmDelete(eventId, position);
                    return true;
                default:
            }
            return false;
        }
    }


    public void editEvent(long eventId) {
        // Turns the row id back into a uid, then probes for the record so that a deleted event
        // shows a warning instead of opening the editor.
        String uid = eventAdapter.getUID(eventId);

        Cursor eventCursor = eventAdapter.getMassEvent(uid);
        if (eventCursor != null) {
            Intent intent = new Intent(activity, CreateMassEventActivity.class);
            intent.setAction(Intent.ACTION_INSERT_OR_EDIT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("eventUid", uid);
            activity.startActivity(intent);
            Utils2.closeCursor(eventCursor);
        } else {
            Utils2.showWarningToast(WalletApplication.getAppContext().getString(R.string.event_nolonger_exists));
        }
    }

    public void hideRow(TableRow row) {
        row.setVisibility(View.GONE);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, Cursor cursor) {
        // The bound cursor must have a uid column; getColumnIndexOrThrow throws otherwise.
        String pigEventUid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));

        // Re-reads the full record by uid instead of taking it from the list cursor's columns.
        Cursor eventCursor = eventAdapter.getMassEvent(pigEventUid);
        if (eventCursor != null) {
            // Reset to visible because a recycled holder may have been hidden for a missing record
            // earlier.
            holder.itemView.setVisibility(View.VISIBLE);

            MassEvent event = eventAdapter.buildModelInstance(eventCursor);
            holder.date.setText(Utils2.formatDateShort(event.getDate()));

            // OTHER events show their free-text name. Every other type goes through
            // EventType2.valueOf, which throws IllegalArgumentException for a string that matches
            // none of its constants.
            if ("OTHER".equals(event.getType())) {
                holder.type.setText(event.getName());
            } else {
                holder.type.setText(EventType2.valueOf(event.getType()).toString());
            }

            holder.notes.setText(event.getNotes());

            // Only vaccination, deworming and treatment events show the vaccination row. Setting
            // it visible or gone on each bind keeps a recycled holder from carrying over the
            // previous row's state.
            if ("VACCINATION".equals(event.getType()) || "DEWORMING".equals(event.getType()) || "TREATMENT".equals(event.getType())) {
                showVaccinationRow(holder.vaccinationRow, holder.vaccination, event.getVaccination());
            } else {
                hideRow(holder.vaccinationRow);
            }

            holder.eventId = eventAdapter.getID(pigEventUid);
            // Captured at bind time so that a later delete can call notifyItemRemoved with this
            // row's position.
            holder.position = holder.getAdapterPosition();

            Utils2.closeCursor(eventCursor);

        } else {
            holder.itemView.setVisibility(View.GONE);
        }
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cardview_mass_event, parent, false);
        return new ItemViewHolder(view);
    }

    public void showVaccinationRow(TableRow row, TextView view, String vaccination) {
        row.setVisibility(View.VISIBLE);
        view.setText(vaccination);
    }

    public interface OnEventChangedListener {
        void onDataChanged();
    }

    public void confirmDelete(long eventId, int position) {
        // Deletion works by uid, so the row id is converted before the confirmation opens.
        String uid = eventAdapter.getUID(eventId);
        showDeleteConfirmation(uid, position);
    }

    private void showDeleteConfirmation(final String uid, final int position) {
        // The dialog uses the activity as its context, because an AlertDialog needs an activity
        // window to show in.
        Context context = this.activity;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.title_delete_event));
        builder.setMessage(context.getString(R.string.message_delete_mass_event));
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.delete, (di, which) -> deleteEvent(uid, context, position, di, which));
        builder.setNegativeButton(R.string.cancel_add, (di, which) -> cancelDialog(di, which));
        Dialog dialog = builder.create();
        // Styling waits for the show event because the dialog's buttons are only available once it
        // has been shown.
        dialog.setOnShowListener(di -> styleDialogButtons(context, di));
        dialog.show();
    }

    // Synced records are deleted on the server first; local-only records are removed directly
    private void deleteEvent(String uid, Context context, int position, DialogInterface dialog, int which) {

        // On the server path the local record is removed only in onSuccess, so a failed call
        // leaves both the record and the row in place.
        if (eventAdapter.isNotNew(uid)) {
            // Without the delete permission nothing is removed, and the warning puts the
            // permission name between two string resources.
            if (WalletApplication.hasPermission(WalletApplication.deleteRecordsPermission)) {
                progressDialog = new ProgressDialog(activity);
                Utils2.showProgressDialog("Deleting record ...", progressDialog);
                ApiClient.getInstance().getService().deleteMassEvent(WalletApplication.getAuthToken(), uid)
                        .enqueue(new ApiCallback<ApiResponse>(activity) {
                            @Override
                            public void onError(String message) {
                                Utils2.dismissDialog(MassEventsRecyclerAdapter.this.progressDialog);
                                Utils2.showWarningToast(message);
                            }

                            @Override
                            public void onSuccess(ApiResponse response) {
                                try {
                                    // This path deletes by uid, while the local-only path below
                                    // deletes by numeric id.
                                    eventAdapter.deleteRecord(uid);
                                    Utils2.showSuccessToast(context.getString(R.string.title_deleted));
                                    Utils2.dismissDialog(MassEventsRecyclerAdapter.this.progressDialog);
                                    MassEventsRecyclerAdapter.this.notifyItemRemoved(position);
                                    listener.onDataChanged();
                                } catch (Exception e) {
                                    Utils2.dismissDialog(MassEventsRecyclerAdapter.this.progressDialog);
                                    FirebaseCrashlytics.getInstance().recordException(e);
                                }
                            }
                        });
            } else {
                Utils2.showWarningToast(activity.getString(R.string.not_allowed) + WalletApplication.deleteRecordsPermission + activity.getString(R.string.ask_farm_owner));
            }
        } else {
            // Records still marked new are removed straight away, with no permission check and no
            // network call.
            eventAdapter.deleteRecord(eventAdapter.getID(uid));
            Utils2.showSuccessToast(context.getString(R.string.title_deleted));
            notifyItemRemoved(position);
            listener.onDataChanged();
        }
    }

    // Private functions
    private static void cancelDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    private static void styleDialogButtons(Context context, DialogInterface dialogInterface) {
        // The cast holds because this is wired only to the dialog that AlertDialog.Builder creates
        // in showDeleteConfirmation.
        AlertDialog dialog = (AlertDialog) dialogInterface;
        Button negButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        Button posButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        negButton.setBackgroundColor(context.getResources().getColor(R.color.danger_button_color));
        posButton.setBackgroundColor(context.getResources().getColor(R.color.delete_button_color));
        negButton.setTextColor(context.getResources().getColor(R.color.bpWhite));
        posButton.setTextColor(context.getResources().getColor(R.color.bpWhite));
        negButton.setAllCaps(false);
        posButton.setAllCaps(false);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // Margins of 20 pixels left and right, applied to the negative button only.
        layoutParams.setMargins(20, 0, 20, 0);
        negButton.setLayoutParams(layoutParams);
    }


}
