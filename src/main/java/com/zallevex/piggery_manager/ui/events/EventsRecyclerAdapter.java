/*
 * Shows a cursor of farm events as cards and runs the per-card actions: copy, edit, delete and
 * open the animal. For each list row, binding reads the event's uid and pig id, re-reads both
 * records, and shows only the detail rows that fit the event type. A popup menu on each card
 * routes to the edit and pig-screen activities, to a delete confirmation, or to a copy dialog. The
 * copy dialog inserts one new event per selected pig and then moves that pig's stage. `activity`
 * must be assigned before any card is bound or clicked. `changeListener` is told after each
 * successful delete or copy. `pigUidToTag` and `pigTagList` are filled by the picker and read when
 * a copy is confirmed, and they are reset whenever the dialog ends.
 */
package com.zallevex.piggery_manager.ui.events;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import adapter.CursorRecyclerAdapter;
import app.sync.ApiCallback;
import app.sync.ApiClient;
import enums.EventType;
import enums.SyncStatus;
import item.SelectableItem;
import model.ActiveFarm;
import model.EventModel;
import model.PigModel;
import response.ApiResponse;
import app.util.Utils2;
import com.zallevex.piggery_manager.util.CustomSearchableSpinner;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zallevex.piggery_manager.R;
import com.zallevex.piggery_manager.app.WalletApplication;
import com.zallevex.piggery_manager.db.adapter.DatabaseAdapter;
import com.zallevex.piggery_manager.db.adapter.EventAdapter;
import com.zallevex.piggery_manager.db.adapter.PigAdapter;
import com.zallevex.piggery_manager.ui.pig.ShowPigActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class EventsRecyclerAdapter extends CursorRecyclerAdapter<EventsRecyclerAdapter.ItemViewHolder> {

    /**
     * Not set by the constructor; the owner must assign it. It supplies the colors, dialogs, popup
     * menus and `startActivity` calls used below.
     */
    public Activity activity;
    public String selectedUid;
    /**
     * Holds the dialog shown during a server delete, so the asynchronous callbacks can dismiss the
     * same instance.
     */
    ProgressDialog progressDialog;
    EventAdapter eventAdapter = EventAdapter.getInstance();
    PigAdapter pigAdapter = PigAdapter.getInstance();
    /**
     * When true, binding hides each card's go-to-animal button and the options menu drops its
     * view-animal item.
     */
    public boolean hideViewCattle = false;
    /**
     * Shared by the copy dialog's date picker and `resetDateField`. The picker opens on its
     * current date, the date listener writes the chosen day into it, and `resetDateField` then
     * sets it back to now.
     */
    private final Calendar calendar = Calendar.getInstance();
    /**
     * Maps pig uid to display label, in the same insertion order as `pigTagList`. Both are filled
     * by `loadPigPicker` and used to turn a spinner selection back into a uid. They are replaced
     * with empty collections on every way out of the copy dialog.
     */
    LinkedHashMap<String, String> pigUidToTag = new LinkedHashMap<>();
    List<String> pigTagList = new ArrayList<>();
    public EventsRecyclerAdapter(Cursor c, ChangeListener changeListener) {
        super(c);
        this.changeListener = changeListener;
    }


    Context context = WalletApplication.getAppContext();

    @Override
    public void onBindViewHolder(ItemViewHolder holder, Cursor cursor) {
        String uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
        Cursor eventRow = eventAdapter.getEvent(uid);
        Cursor pigRow = pigAdapter.getPig(cursor.getString(cursor.getColumnIndexOrThrow("pig_id")));
        String gender = pigRow.getString(pigRow.getColumnIndexOrThrow("gender"));
        Utils2.closeCursor(pigRow);
        // If no event row comes back for the uid, the card stays in the list but is hidden with
        // GONE.
        if (eventRow != null) {
            holder.itemView.setVisibility(View.VISIBLE);
            EventModel eventModel = eventAdapter.buildModelInstance(eventRow);
            holder.tagNo.setText(Utils2.formatWithDetail(eventModel.getPig().getTagNo(), eventModel.getPig().getName()));
            holder.date.setText(Utils2.formatDateShort(eventModel.getDate()));
            holder.event = eventModel;
            // Events of type OTHER show their free-text name. Any other type string is turned into
            // an `EventType` constant with `valueOf`, which throws for a string that matches no
            // constant.
            if ("OTHER".equals(eventModel.getType())) {
                holder.type.setText(eventModel.getName());
            } else {
                holder.type.setText(EventType.valueOf(eventModel.getType()).toString());
            }

            // Gender only changes colors: MALE uses the primary theme colors, and any other value,
            // null included, uses the accent and gold colors.
            if ("MALE".equals(gender)) {
                holder.typeRow.setBackgroundColor(activity.getResources().getColor(R.color.theme_primary));
                holder.goToAnimal.setColorFilter(ContextCompat.getColor(activity, R.color.theme_primary_dark), PorterDuff.Mode.SRC_IN);
            } else {
                holder.typeRow.setBackgroundColor(activity.getResources().getColor(R.color.theme_accent));
                holder.goToAnimal.setColorFilter(ContextCompat.getColor(activity, R.color.account_gold), PorterDuff.Mode.SRC_IN);
            }

            if (!hideViewCattle) {
                holder.goToAnimal.setVisibility(View.VISIBLE);
            } else {
                holder.goToAnimal.setVisibility(View.GONE);
            }

            // The listener is set again on every bind, so a recycled card always opens the pig of
            // the event it now shows.
            holder.goToAnimal.setOnClickListener(v -> openPigProfile(eventModel, v));
            holder.notes.setText(eventModel.getNotes());
            // Holders are recycled, so each branch hides every row it does not show. Otherwise a
            // row left visible by an earlier event would show on this one. Types with no case
            // here, such as OTHER, go to the default branch and show only the shared fields.
            switch (eventModel.getType()) {
                case "INSEMINATED":
                    showRow(holder.semenRow, holder.semen, eventModel.getSemen());
                    showRow(holder.technicianRow, holder.technician, eventModel.getTechnicianName());
                    // If no return date is stored, one is derived from the event date with
                    // `getDateAfterDefaultDays` and shown formatted. The stored record is not
                    // changed.
                    showRow(holder.returnDateRow, holder.returnDate, Utils2.formatDateShort(Utils2.isBlank(eventModel.getReturnDate()) ? Utils2.getDateAfterDefaultDays(eventModel.getDate()) : eventModel.getReturnDate()));
                    hideRow(holder.vaccinationRow);
                    hideRow(holder.diagnosisRow);
                    hideRow(holder.symptomsRow);
                    hideRow(holder.treatedByRow);
                    hideRow(holder.calfTagNoRow);
                    hideRow(holder.weighedResultRow);
                    hideRow(holder.kidsTotalRow);
                    hideRow(holder.serviceDateRow);
                    hideRow(holder.deliveryDateRow);
                    hideRow(holder.fatherTagRow);
                    hideRow(holder.litterNoRow);

                    break;
                case "PREGNANT":
                    showRow(holder.serviceDateRow, holder.serviceDate,
                            Utils2.isBlank(eventModel.getServiceDate()) ? "" : Utils2.formatDateShort(eventModel.getServiceDate()));
                    showRow(holder.deliveryDateRow, holder.deliveryDate,
                            !Utils2.isBlank(eventModel.getDeliveryDate()) ? Utils2.formatDateShort(eventModel.getDeliveryDate()) : "");
                    showRow(holder.fatherTagRow, holder.fatherTag, eventModel.getFatherTag());
                    hideRow(holder.returnDateRow);
                    hideRow(holder.vaccinationRow);
                    hideRow(holder.diagnosisRow);
                    hideRow(holder.symptomsRow);
                    hideRow(holder.treatedByRow);
                    hideRow(holder.calfTagNoRow);
                    hideRow(holder.weighedResultRow);
                    hideRow(holder.kidsTotalRow);
                    hideRow(holder.litterNoRow);
                    hideRow(holder.semenRow);
                    hideRow(holder.technicianRow);

                    break;
                case "GIVES_BIRTH":
                    showRow(holder.calfTagNoRow, holder.calfTagNo, eventModel.getCalfTagNo());
                    // The count is joined with an empty string to turn it into text for `showRow`.
                    showRow(holder.kidsTotalRow, holder.kidsTotal, eventModel.getKidsTotal() + "");
                    showRow(holder.fatherTagRow, holder.fatherTag, eventModel.getFatherTag());
                    showRow(holder.litterNoRow, holder.litterNo, eventModel.getLitterNo());
                    hideRow(holder.returnDateRow);
                    hideRow(holder.vaccinationRow);
                    hideRow(holder.diagnosisRow);
                    hideRow(holder.symptomsRow);
                    hideRow(holder.treatedByRow);
                    hideRow(holder.weighedResultRow);
                    hideRow(holder.serviceDateRow);
                    hideRow(holder.deliveryDateRow);
                    hideRow(holder.technicianRow);
                    hideRow(holder.semenRow);
                    break;
                case "TREATED":
                    showRow(holder.symptomsRow, holder.symptoms, eventModel.getSymptoms());
                    showRow(holder.diagnosisRow, holder.diagnosis, eventModel.getDiagnosis());
                    showRow(holder.treatedByRow, holder.treatedBy, eventModel.getTreatedBy());
                    hideRow(holder.vaccinationRow);
                    hideRow(holder.returnDateRow);
                    hideRow(holder.calfTagNoRow);
                    hideRow(holder.weighedResultRow);
                    hideRow(holder.kidsTotalRow);
                    hideRow(holder.serviceDateRow);
                    hideRow(holder.deliveryDateRow);
                    hideRow(holder.fatherTagRow);
                    hideRow(holder.litterNoRow);
                    hideRow(holder.semenRow);
                    hideRow(holder.technicianRow);
                    break;
                case "VACCINATED":
                // Deworming shares the vaccination row, the same way it shares the vaccination
                // field when an event is copied.
                case "DEWORMING":
                    showRow(holder.vaccinationRow, holder.vaccination, eventModel.getVaccination());
                    hideRow(holder.calfTagNoRow);
                    hideRow(holder.returnDateRow);
                    hideRow(holder.diagnosisRow);
                    hideRow(holder.symptomsRow);
                    hideRow(holder.treatedByRow);
                    hideRow(holder.weighedResultRow);
                    hideRow(holder.kidsTotalRow);
                    hideRow(holder.serviceDateRow);
                    hideRow(holder.deliveryDateRow);
                    hideRow(holder.fatherTagRow);
                    hideRow(holder.litterNoRow);
                    hideRow(holder.semenRow);
                    hideRow(holder.technicianRow);
                    break;
                case "WEIGHED":
                    showRow(holder.weighedResultRow, holder.weighedResult, Utils2.formatNumber(eventModel.getWeighedResult()));
                    hideRow(holder.vaccinationRow);
                    hideRow(holder.returnDateRow);
                    hideRow(holder.diagnosisRow);
                    hideRow(holder.symptomsRow);
                    hideRow(holder.treatedByRow);
                    hideRow(holder.calfTagNoRow);
                    hideRow(holder.kidsTotalRow);
                    hideRow(holder.serviceDateRow);
                    hideRow(holder.deliveryDateRow);
                    hideRow(holder.fatherTagRow);
                    hideRow(holder.litterNoRow);
                    hideRow(holder.semenRow);
                    hideRow(holder.technicianRow);
                    break;
                default:
                    hideRow(holder.vaccinationRow);
                    hideRow(holder.returnDateRow);
                    hideRow(holder.calfTagNoRow);
                    hideRow(holder.diagnosisRow);
                    hideRow(holder.symptomsRow);
                    hideRow(holder.treatedByRow);
                    hideRow(holder.weighedResultRow);
                    hideRow(holder.kidsTotalRow);
                    hideRow(holder.serviceDateRow);
                    hideRow(holder.deliveryDateRow);
                    hideRow(holder.fatherTagRow);
                    hideRow(holder.litterNoRow);
                    hideRow(holder.semenRow);
                    hideRow(holder.technicianRow);
                    break;
            }

            // `eventId` and `position` are captured at bind time, and the options menu uses them
            // later. `position` is what delete passes to `notifyItemRemoved`.
            holder.eventId = eventAdapter.getID(uid);
            holder.position = holder.getAdapterPosition();
            Utils2.closeCursor(eventRow);
        } else {
            holder.itemView.setVisibility(View.GONE);
        }
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_event, parent, false);
        return new ItemViewHolder(itemView);
    }


    /**
     * Makes the row visible and sets its value text. Its partner `hideRow` uses GONE, so a hidden
     * row takes no space on the card.
     */
    public void showRow(TableRow tableRow, TextView textView, String value) {
        tableRow.setVisibility(View.VISIBLE);
        textView.setText(value);
    }

    public void hideRow(TableRow tableRow) {
        tableRow.setVisibility(View.GONE);

    }

    /**
     * Notified after a successful delete or copy, so the owner can reload the data behind this
     * adapter.
     */
    private ChangeListener changeListener;


    // Interface for the callback.
    public interface ChangeListener {
        void onDataChanged();
    }


    /**
     * Turns the local numeric id back into the event uid before asking to confirm the delete.
     */
    public void onDeleteClick(long id, int position) {
        showDeleteDialog(eventAdapter.getUID(id), position);
    }


    private void showDeleteDialog(final String eventUID, final int position) {
        Context context = activity;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.title_delete_event));
        builder.setMessage(context.getString(R.string.message_delete_event));
        builder.setCancelable(true);
        // Confirm runs the delete; cancel only cancels the dialog.
        builder.setPositiveButton(R.string.delete, (dialog, id) -> deleteEvent(eventUID, context, position, dialog, id));
        builder.setNegativeButton(R.string.cancel_add, (dialog, id) -> cancelDialog(dialog, id));

        Dialog dialog = builder.create();
        // The buttons are styled in the show listener, because an AlertDialog's buttons can only
        // be fetched once the dialog is shown.
        dialog.setOnShowListener(dialogInterface -> styleDeleteDialog(context, dialogInterface));
        dialog.show();
    }

    // Events already stored on the server are deleted there first; local-only events are removed directly.
    private void deleteEvent(String eventUID, Context context, int position, DialogInterface dialog, int id) {
        if (eventAdapter.isNotNew(eventUID)) {
            // Deleting an event that is already on the server needs the delete-records permission.
            // Without it, only a warning toast naming the permission is shown and nothing is
            // removed.
            if (WalletApplication.hasPermission(WalletApplication.deleteRecordsPermission)) {
                // Kept in the field so both `onError` and `onSuccess` can dismiss it.
                Utils2.showProgressDialog("Deleting record ...", progressDialog = new ProgressDialog(activity));
                ApiClient.getInstance().getService().deleteEvent(WalletApplication.getAuthToken(), eventUID).enqueue(new ApiCallback<ApiResponse>(activity) {
                    @Override
                    public void onError(String message) {
                        Utils2.dismissDialog(progressDialog);
                        Utils2.showWarningToast(message);
                    }

                    @Override
                    public void onSuccess(ApiResponse response) {
                        // The local record is removed only after the server confirms. This branch
                        // passes the uid to `deleteRecord`, while the local-only branch passes the
                        // numeric id. Any exception dismisses the progress dialog and is reported
                        // to Crashlytics.
                        try {
                            eventAdapter.deleteRecord(eventUID);
                            Utils2.showSuccessToast(context.getString(R.string.title_deleted));
                            Utils2.dismissDialog(progressDialog);
                            EventsRecyclerAdapter.this.notifyItemRemoved(position);
                            changeListener.onDataChanged();
                        } catch (Exception e) {
                            Utils2.dismissDialog(progressDialog);
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    }
                });
            } else {
                Utils2.showWarningToast("" + activity.getString(R.string.not_allowed) +
                        WalletApplication.deleteRecordsPermission + activity.getString(R.string.ask_farm_owner));
            }
        } else {
            // A local-only event is deleted at once, with no server call and no permission check.
            eventAdapter.deleteRecord(eventAdapter.getID(eventUID));
            Utils2.showSuccessToast(context.getString(R.string.title_deleted));
            notifyItemRemoved(position);
            changeListener.onDataChanged();
        }

    }


    private static void cancelDialog(DialogInterface dialog, int id) {
        dialog.cancel();
    }

    /**
     * Both buttons get white, mixed-case text. Only the cancel button gets the 20 px side margins.
     */
    private static void styleDeleteDialog(Context context, DialogInterface dialogInterface) {
        AlertDialog alertDialog = (AlertDialog) dialogInterface;
        Button cancelButton = (alertDialog).getButton(AlertDialog.BUTTON_NEGATIVE);
        Button deleteButton = (alertDialog).getButton(AlertDialog.BUTTON_POSITIVE);
        cancelButton.setBackgroundColor(context.getResources().getColor(R.color.danger_button_color));
        deleteButton.setBackgroundColor(context.getResources().getColor(R.color.delete_button_color));
        cancelButton.setTextColor(context.getResources().getColor(R.color.bpWhite));
        deleteButton.setTextColor(context.getResources().getColor(R.color.bpWhite));
        cancelButton.setAllCaps(false);
        deleteButton.setAllCaps(false);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        params.setMargins(20, 0, 20, 0);
        cancelButton.setLayoutParams(params);
    }


    /**
     * Opens the pig screen for the event's pig, passing its uid as the "pigUid" extra.
     */
    private void openPigProfile(EventModel eventModel, View view) {
        Intent pigIntent = new Intent(activity, ShowPigActivity.class);
        pigIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        pigIntent.putExtra("pigUid", eventModel.getPig().getUid());
        activity.startActivity(pigIntent);
    }


    /**
     * `eventId`, `event` and `position` are set on each bind and read by the popup actions. The
     * bound views are filled by `ButterKnife.bind` in the constructor.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder implements PopupMenu.OnMenuItemClickListener {
        long eventId;
        EventModel event;
        int position;
        @BindView(R.id.goToAnimal)
        ImageButton goToAnimal;
        @BindView(R.id.date)
        TextView date;
        @BindView(R.id.type)
        TextView type;
        @BindView(R.id.tagNo)
        TextView tagNo;
        @BindView(R.id.kidsTotal)
        TextView kidsTotal;
        @BindView(R.id.kidsTotalRow)
        TableRow kidsTotalRow;
        @BindView(R.id.fatherTag)
        TextView fatherTag;
        @BindView(R.id.fatherTagRow)
        TableRow fatherTagRow;
        @BindView(R.id.notes)
        TextView notes;
        @BindView(R.id.diagnosis)
        TextView diagnosis;
        @BindView(R.id.diagnosisRow)
        TableRow diagnosisRow;
        @BindView(R.id.symptoms)
        TextView symptoms;
        @BindView(R.id.symptomsRow)
        TableRow symptomsRow;
        @BindView(R.id.treatedBy)
        TextView treatedBy;
        @BindView(R.id.treatedByRow)
        TableRow treatedByRow;
        @BindView(R.id.calfTagNo)
        TextView calfTagNo;
        @BindView(R.id.calfTagNoRow)
        TableRow calfTagNoRow;
        @BindView(R.id.litterNo)
        TextView litterNo;
        @BindView(R.id.litterNoRow)
        TableRow litterNoRow;
        @BindView(R.id.weighedResult)
        TextView weighedResult;
        @BindView(R.id.weighedResultRow)
        TableRow weighedResultRow;
        @BindView(R.id.options_menu)
        ImageView optionsMenu;
        @BindView(R.id.serviceDate)
        TextView serviceDate;
        @BindView(R.id.serviceDateRow)
        TableRow serviceDateRow;
        @BindView(R.id.deliveryDate)
        TextView deliveryDate;
        @BindView(R.id.deliveryDateRow)
        TableRow deliveryDateRow;
        @BindView(R.id.vaccination)
        TextView vaccination;
        @BindView(R.id.vaccinationRow)
        TableRow vaccinationRow;
        @BindView(R.id.semen)
        TextView semen;
        @BindView(R.id.semenRow)
        TableRow semenRow;
        @BindView(R.id.technician)
        TextView technician;
        @BindView(R.id.technicianRow)
        TableRow technicianRow;
        @BindView(R.id.typeRow)
        TableRow typeRow;
        @BindView(R.id.returnDate)
        TextView returnDate;
        @BindView(R.id.returnDateRow)
        TableRow returnDateRow;

        public ItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // The options click listener is attached once, when the holder is created. It reads
            // the holder's current `event` when clicked, so it stays correct after recycling.
            Objects.requireNonNull(optionsMenu).setOnClickListener(this::showOptionsMenu);
        }

        @Override
        public boolean onMenuItemClick(@SuppressWarnings("NullableProblems") MenuItem item) {
            switch (item.getItemId()) {
                case R.id.copy_event:
                    showCopyDialog(event);
                    return true;
                case R.id.edit:
                    editEvent(eventId);
                    return true;
                case R.id.delete:
                    onDeleteClick(eventId, position);
                    return true;
                case R.id.view_cattle:
                    showPigForEvent(eventId);
                    return true;
                default:
                    return false;
            }

        }

        /**
         * The menu is built fresh on every click, so both visibility rules below use the current
         * event and flag.
         */
        private void showOptionsMenu(View view) {
            //Creating the instance of PopupMenu
            PopupMenu popup = new PopupMenu(activity, view);
            popup.setOnMenuItemClickListener(this); // registering popup with OnMenuItemClickListener
            popup.getMenuInflater().inflate(R.menu.event_context_menu, popup.getMenu());

            Menu menu = popup.getMenu();
            if (hideViewCattle) {
                menu.findItem(R.id.view_cattle).setVisible(false);
            }


            MenuItem copy = menu.findItem(R.id.copy_event);

            // Copy is hidden for birth, pregnancy, aborted pregnancy and weighing events. It is
            // shown for every other type.
            switch (event.getType()) {
                case "GIVES_BIRTH":
                case "PREGNANT":
                case "ABORTED_PREGNANCY":
                case "WEIGHED":
                    copy.setVisible(false);
                    break;
                default:
                    copy.setVisible(true);
                    break;
            }

            popup.show();

        }

    }

    /**
     * Re-reads the event by uid, because it may have been removed since the card was bound. It
     * opens the create/edit screen with the pig id and event uid; if the event is gone, it only
     * shows a toast.
     */
    public void editEvent(long eventId) {
        String eventUID = eventAdapter.getUID(eventId);
        Cursor eventRow = eventAdapter.getEvent(eventUID);
        if (eventRow != null) {
            Intent intent = new Intent(activity, CreateEventActivity.class);
            intent.setAction(Intent.ACTION_INSERT_OR_EDIT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("pigUid", eventRow.getString(eventRow.getColumnIndexOrThrow("pig_id")));
            intent.putExtra("eventUid", eventUID);
            activity.startActivity(intent);
            Utils2.closeCursor(eventRow);
        } else {
            Utils2.showWarningToast(WalletApplication.getAppContext().getString(R.string.event_nolonger_exists));
        }

    }


    /**
     * Looks up the pig through the stored event row, not the bound model. A missing event gives a
     * toast instead.
     */
    public void showPigForEvent(long eventId) {
        String eventUID = eventAdapter.getUID(eventId);
        Cursor eventRow = eventAdapter.getEvent(eventUID);
        if (eventRow != null) {
            Intent pigIntent = new Intent(activity, ShowPigActivity.class);
            pigIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            pigIntent.putExtra("pigUid", eventRow.getString(eventRow.getColumnIndexOrThrow("pig_id")));
            activity.startActivity(pigIntent);
            Utils2.closeCursor(eventRow);
        } else {
            Utils2.showWarningToast(WalletApplication.getAppContext().getString(R.string.event_nolonger_exists));
        }

    }


    private void showCopyDialog(EventModel event) {

        // Starts each dialog with empty collections, so labels from an earlier dialog are never
        // mixed into the new picker.
        pigTagList = new ArrayList<>();
        pigUidToTag = new LinkedHashMap<>();

        Cursor pigCursor = queryPigsForStage(event.getType());

        Context context = activity;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams inputParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 150);
        inputParams.setMargins(50, 30, 50, 30);

        EditText dateInput = new EditText(context);
        dateInput.setPadding(20, 20, 20, 20);
        dateInput.setLayoutParams(inputParams);
        dateInput.setBackgroundResource(R.drawable.my_edit_text);
        // Not focusable, so no keyboard opens; a date is set only through the picker. It starts
        // with the source event's date.
        dateInput.setFocusable(false);
        dateInput.setHint("Date of event ... *");
        dateInput.setText(event.getDate());

        // Writes the picked day into the shared calendar, then `resetDateField` writes it into the
        // input.
        DatePickerDialog.OnDateSetListener d = (view, year, monthOfYear, dayOfMonth) -> {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            resetDateField(dateInput);
        };
        dateInput.setOnClickListener((view) -> showDatePicker(context, d, view));

        CustomSearchableSpinner pigInput = new CustomSearchableSpinner(context);
        pigInput.setLayoutParams(inputParams);
        pigInput.setBackgroundResource(R.drawable.spinner_background);


        // Fills the uid-to-label map and label list from the eligible pigs and sets the spinner's
        // items.
        loadPigPicker(pigUidToTag, pigTagList, pigInput, pigCursor, context);


        layout.setMinimumHeight(50);
        layout.addView(dateInput);
        layout.addView(pigInput);
        builder.setView(layout);
        builder.setTitle(context.getString(R.string.select_cattle_to_copy));
        // Outside taps don't close the dialog. Both buttons dismiss it, and the dismiss listener
        // clears the shared collections either way.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.copy_to_selected, (dialog, id) -> copyEventToSelected(pigInput, dateInput, event, dialog, id));
        builder.setNegativeButton(R.string.cancel_add, (dialog, id) -> cancelCopy(dialog, id));
        builder.setOnDismissListener(dialog -> onCopyDismiss(dialog));

        Dialog dialog = builder.create();
        dialog.setOnShowListener(dialogInterface -> styleCopyDialog(dialogInterface));
        dialog.show();
    }

    /**
     * For each selected pig: map its label back to a uid, load the pig, and build a new event with
     * the dialog date, the source notes and type, weight 0 and NOT_SYNCED status, plus
     * type-specific fields. Then insert the event and update the pig's stage. For example, two
     * pigs selected for an INSEMINATED event give two inserts carrying the semen, technician and
     * return date, and each pig becomes a gilt or a sow. With nothing selected, only a warning
     * shows, and the dialog still closes.
     */
    private void copyEventToSelected(CustomSearchableSpinner pigInput, EditText dateInput, EventModel event, DialogInterface dialog, int id) {
        List<SelectableItem> selected = pigInput.getSelectedItems();

        if (selected.isEmpty()) {
            Utils2.showWarningToast("Please select the pig you want to copy this event to!");
        } else {
            for (int i = 0; i < selected.size(); i++) {

                SelectableItem selectable = selected.get(i);
                // Finds the uid whose label matches the selected item, using the map and list that
                // `loadPigPicker` filled.
                String selectedValue = Utils2.getKeyForItem(pigUidToTag, pigTagList, selectable);
                Cursor pigRow = pigAdapter.getPig(selectedValue);
                EventModel copy = new EventModel();

                copy.setPig(pigAdapter.buildModelInstance(pigRow));
                Utils2.closeCursor(pigRow);
                copy.setDate(Utils2.getTrimmedText(dateInput));
                copy.setNotes(event.getNotes());
                copy.setType(event.getType());
                copy.setWeighedResult(0f);
                copy.setSyncStatus(SyncStatus.NOT_SYNCED.name());
                // Types with no case here copy only the common fields set above.
                switch (event.getType()) {
                    case "TREATED":
                        copy.setSymptoms(event.getSymptoms());
                        copy.setDiagnosis(event.getDiagnosis());
                        copy.setTreatedBy(event.getTreatedBy());
                        break;
                    case "VACCINATED":
                    case "DEWORMING":
                        copy.setVaccination(event.getVaccination());
                        break;
                    case "OTHER":
                        copy.setName(event.getName());
                        break;
                    case "INSEMINATED":
                        copy.setSemen(event.getSemen());
                        copy.setTechnicianName(event.getTechnicianName());
                        copy.setReturnDate(event.getReturnDate());
                        break;
                }
                copy.setFarmId(ActiveFarm.getId());
                eventAdapter.addRecord(copy, DatabaseAdapter.UpdateMethod.insert);
                // Runs once per inserted copy and re-reads the pig by uid before changing its
                // stage.
                updatePigStage(selectedValue, event.getType());
            }
            Utils2.showSuccessToast("Event successfully copied!");
            changeListener.onDataChanged();

        }
        // Reset whatever the outcome, so the next copy dialog starts with empty collections.
        pigTagList = new ArrayList<>();
        pigUidToTag = new LinkedHashMap<>();
        dialog.dismiss();

    }

    private void cancelCopy(DialogInterface dialog, int id) {
        pigTagList = new ArrayList<>();
        pigUidToTag = new LinkedHashMap<>();
        dialog.cancel();
    }

    /**
     * Also runs after either button closes the dialog, so the collections are cleared whichever
     * way the dialog ends.
     */
    private void onCopyDismiss(DialogInterface dialog) {
        pigTagList = new ArrayList<>();
        pigUidToTag = new LinkedHashMap<>();
    }


    /**
     * Same styling as the delete dialog, except the confirm button uses the neutral color.
     */
    private void styleCopyDialog(DialogInterface dialogInterface) {
        Context context = activity;
        AlertDialog alertDialog = (AlertDialog) dialogInterface;
        Button cancelButton = (alertDialog).getButton(AlertDialog.BUTTON_NEGATIVE);
        Button deleteButton = (alertDialog).getButton(AlertDialog.BUTTON_POSITIVE);
        cancelButton.setBackgroundColor(context.getResources().getColor(R.color.danger_button_color));
        deleteButton.setBackgroundColor(context.getResources().getColor(R.color.neutral_button_color));
        cancelButton.setTextColor(context.getResources().getColor(R.color.bpWhite));
        deleteButton.setTextColor(context.getResources().getColor(R.color.bpWhite));
        cancelButton.setAllCaps(false);
        deleteButton.setAllCaps(false);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        params.setMargins(20, 0, 20, 0);
        cancelButton.setLayoutParams(params);
    }

    // The selection is read when the copy dialog is confirmed.
    private static void doNothing(List selected) {

    }

    /**
     * Only rows with a non-null cursor do anything; with a null cursor the spinner is left unset.
     * Each row's tag, name and uid give one label, added to both the list and the map. After
     * reading, the cursor is closed and one item is built per label, with ids 1 to n. For example,
     * three pigs give ids 1, 2 and 3, and item 1 starts selected.
     */
    public static void loadPigPicker(LinkedHashMap<String, String> pigUidToTag, List<String> pigTagList, CustomSearchableSpinner pigInput, Cursor pigCursor, Context context) {
        if (pigCursor != null) {

            while (pigCursor.moveToNext()) {
                String tagNo = pigCursor.getString(pigCursor.getColumnIndexOrThrow("tag_no"));
                String name = pigCursor.getString(pigCursor.getColumnIndexOrThrow("name"));
                String uid = pigCursor.getString(pigCursor.getColumnIndexOrThrow("uid"));
                String tagNoName = Utils2.formatPigLabelOptional(tagNo, name, true);
                pigTagList.add(tagNoName);
                pigUidToTag.put(uid, tagNoName);
            }


            Utils2.closeCursor(pigCursor);
            List<SelectableItem> selectableItems = new ArrayList<>();
            for (int i = 0; i < pigTagList.size(); i++) {
                SelectableItem selectableItem = new SelectableItem();
                selectableItem.setId(i + 1);
                selectableItem.setName(pigTagList.get(i));
                // The first pig is preselected, so confirming without touching the picker copies
                // the event to that pig.
                selectableItem.setSelected(i == 0);
                selectableItems.add(selectableItem);
            }
            pigInput.setItems(selectableItems, EventsRecyclerAdapter::doNothing);
            pigInput.setSearchEnabled(true);
            pigInput.setSearchHint("Search for pig ..");
            pigInput.setEmptyTitle("Not Data Found!");
            pigInput.setShowSelectAllButton(true);
            pigInput.setClearText("Clear");

        }
    }

    // Active pigs to which an event of the given type can be copied.
    Cursor queryPigsForStage(String eventType) {
        Cursor cursor;
        String whereClause = "";
        switch (eventType) {
            case "INSEMINATED":
                whereClause = "status = 'active' and uid <> 'default' AND gender = 'FEMALE' AND stage in ('sow','gilt')";
                break;
            case "CASTRATED":
                whereClause = "status = 'active' and uid <> 'default' AND gender = 'MALE' and stage <> 'barrow/stag'";
                break;
            case "WEANED":
                whereClause = "status = 'active' and uid <> 'default' AND stage = 'piglet'";
                break;
            case "DRY_OFF":
                whereClause = "status = 'active' and uid <> 'default' AND gender = 'FEMALE' AND stage in ('sow','gilt')";
                break;
            default:
                whereClause = "status = 'active' and uid <> 'default'";
        }
        cursor = pigAdapter.fetchAllRecords(whereClause);
        return cursor;
    }

    /**
     * The picker opens on the shared calendar's date. Its maximum is the current time, so a future
     * date cannot be chosen.
     */
    private void showDatePicker(Context context, DatePickerDialog.OnDateSetListener listener, View view) {
        DatePickerDialog datePickerDialog = new DatePickerDialog(context, AlertDialog.THEME_HOLO_LIGHT, listener,
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
        datePickerDialog.show();
    }

    /**
     * Writes the calendar date as yyyy-MM-dd with a US locale and clears any error on the field.
     * It then sets the calendar back to now, so the next picker opens on today.
     */
    private void resetDateField(EditText dateInput) {
        String myFormat = "yyyy-MM-dd";
        SimpleDateFormat dateFormat = new SimpleDateFormat(myFormat, Locale.US);
        dateInput.setText(dateFormat.format(calendar.getTime()));
        dateInput.setError(null);
        calendar.setTime(new Date());
    }

    /**
     * DRY_OFF sets the stage to sow. A lactating or non_lactating second stage becomes
     * non_lactating, any other non-blank one becomes pregnant, and a blank one is left as is.
     * CASTRATED sets barrow/stag. INSEMINATED makes a weaner a gilt and anything else a sow.
     * WEANED sets weaner.
     */
    private void updatePigStage(String selectedValue, String eventType) {
        Cursor pigRow = pigAdapter.getPig(selectedValue);
        PigModel pig = pigAdapter.buildModelInstance(pigRow);
        ContentValues updateValues = new ContentValues();
        switch (eventType) {
            case "DRY_OFF":
                updateValues.put("stage", "sow");
                if (!Utils2.isBlank(pig.getSecondStage())) {
                    if ("lactating".equals(pig.getSecondStage()) || "non_lactating".equals(pig.getSecondStage())) {
                        updateValues.put("second_stage", "non_lactating");
                    } else {
                        updateValues.put("second_stage", "pregnant");
                    }
                }
                break;
            case "CASTRATED":
                updateValues.put("stage", "barrow/stag");
                break;
            case "INSEMINATED":
                if ("weaner".equals(pig.getStage())) {
                    updateValues.put("stage", "gilt");
                } else {
                    updateValues.put("stage", "sow");
                }
                break;
            case "WEANED":
                updateValues.put("stage", "weaner");
                break;
        }
        // Other event types add no values, so no update is written for them.
        if (updateValues.size() > 0) pigAdapter.updateRecord(selectedValue, updateValues);
        Utils2.closeCursor(pigRow);
    }
}
