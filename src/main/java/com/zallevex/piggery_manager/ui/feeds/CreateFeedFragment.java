/*
 * Fragment form that records a feed purchase, either as a new entry or as an edit of the feed
 * whose uid is in feedUid. onCreateView binds the views, fills the feed name spinner and, in edit
 * mode, copies the stored feed into the fields. The Save menu item runs saveFeed, which validates
 * the inputs and then either inserts a Feed with a linked Expense or updates the feed's columns
 * and the linked expense's date. feedNameMap and feedNameList are rebuilt together by
 * loadFeedNames and read whenever a spinner position or selected ID is needed. calendar holds the
 * picked date between the date picker and the date field.
 */
package com.zallevex.piggery_manager.ui.feeds;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.util.Utils2;

import model.ActiveFarm;
import model.Expense;
import model.Feed;
import model.FeedNameModel;

import enums.FilterType;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zallevex.piggery_manager.R;
import com.zallevex.piggery_manager.app.WalletApplication;
import com.zallevex.piggery_manager.db.adapter.DatabaseAdapter;
import com.zallevex.piggery_manager.db.adapter.ExpenseAdapter;
import com.zallevex.piggery_manager.db.adapter.FeedAdapter;
import com.zallevex.piggery_manager.db.adapter.FeedNameAdapter;
import com.zallevex.piggery_manager.util.CustomSearchableSpinner;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public class CreateFeedFragment extends Fragment {
    /**
     * Null means create mode and any other value means edit mode; onCreateView, onActivityCreated,
     * onResume and saveNewFeed all read it, so it must be assigned before the view is created for
     * edit mode to take effect.
     */
    public String feedUid;

    @BindView(R.id.quantity)
    TextInputEditText quantity;

    @BindView(R.id.quantityLayout)
    TextInputLayout quantityLayout;

    @BindView(R.id.price)
    TextInputEditText price;

    @BindView(R.id.priceLayout)
    TextInputLayout priceLayout;

    @BindView(R.id.date)
    TextInputEditText date;

    @BindView(R.id.dateLayout)
    TextInputLayout dateLayout;

    @BindView(R.id.description)
    TextInputEditText description;

    @BindView(R.id.feedNameSpinner)
    CustomSearchableSpinner feedNameSpinner;

    @BindView(R.id.addFeedNameBtn)
    ImageButton addFeedNameBtn;

    /**
     * Starts at the current time, seeds the picker's initial date and holds each picked date until
     * setTodayDate formats it.
     */
    private final Calendar calendar = Calendar.getInstance();
    private FeedAdapter feedAdapter = FeedAdapter.getInstance();
    FeedNameAdapter feedNameAdapter = FeedNameAdapter.getInstance();
    //Entries backing the feed name spinner
    LinkedHashMap<String, String> feedNameMap = new LinkedHashMap<>();
    /**
     * Always replaced together with feedNameMap, so the two describe the same spinner contents.
     */
    List<String> feedNameList = new ArrayList<>();

    public static CreateFeedFragment newInstance() {
        return new CreateFeedFragment();
    }

    /**
     * Rebuilds the spinner entries from scratch, sorted by name ignoring case. feedNameMap is then
     * used both to look up a uid's label position and, through getSelectedKey, to get the selected ID.
     */
    private void loadFeedNames() {
        // New collections are passed in so nothing from an earlier load is carried into this one.
        feedNameMap = new LinkedHashMap<>();
        feedNameList = new ArrayList<>();
        Cursor cursor = FeedNameAdapter.getInstance().fetchAllRecords("name COLLATE NOCASE ASC",true);
        CustomSearchableSpinner spinner = feedNameSpinner;
        Utils2.populateSpinnerByType(feedNameMap, feedNameList, spinner, cursor, getString(R.string.search_for_record), requireContext(), FilterType.FEED_NAMES.name(), false);
    }


    /**
     * Description is the only optional field; quantity, price, date and a real spinner choice are
     * all required before anything is written.
     */
    private void saveFeed() {
        String quantityStr = Utils2.getTrimmedText(quantity);
        String priceStr = Utils2.getTrimmedText(price);
        String dateStr = Utils2.getTrimmedText(date);
        String descriptionStr = Utils2.getTrimmedText(description);
        Context context = getContext();
        String feedNameId = getSelectedFeedNameId();

        // Each check is stored in its own variable before being combined, so every validator runs
        // and can mark its field instead of stopping at the first failure.
        boolean priceValid = Utils2.validateRequiredText(price, priceLayout);

        boolean dateValid = Utils2.validateRequiredText(date, dateLayout);

        boolean quantityValid = Utils2.validateRequiredText(quantity, quantityLayout);

        boolean feedNameValid = Utils2.validateSpinnerDefault(feedNameId, feedNameSpinner);
        boolean areAllValid = priceValid && dateValid && quantityValid && feedNameValid;
        if (areAllValid) {
            try {
                // Quantity and price are parsed inside saveNewFeed, so input such as "1.2.3"
                // throws before any insert or update call and lands in the catch below, leaving
                // the form open.
                saveNewFeed(quantityStr, priceStr, dateStr, descriptionStr, feedNameId, context);
            } catch (NumberFormatException e) {
                Utils2.showWarningToast(getString(R.string.title_fill_required));
                return;
            }
            finishActivity();
        } else {
            Utils2.showWarningToast(getString(R.string.title_fill_required));
        }
    }

    /**
     * Chooses the path from feedUid alone: non-null goes to updateFeed, null builds and inserts a
     * new Feed.
     */
    private void saveNewFeed(String quantity, String price, String date, String description, String feedNameId, Context context) {
        if (feedUid != null) {
            updateFeed(quantity, price, date, description, feedNameId);
        } else {
            Feed feed = new Feed();
            // Quantity is kept as a float and price as a double; for example "12.5" becomes 12.5f
            // and "300" becomes 300.0.
            feed.setQuantity(Float.parseFloat(quantity));
            feed.setPrice(Double.parseDouble(price));
            feed.setDate(date);
            feed.setDescription(description);
            // The selected ID is resolved to a full FeedNameModel here, unlike the update path,
            // which stores only the ID in feed_name_id.
            Cursor feedNameCursor =  feedNameAdapter.getFeedName(feedNameId);
            feed.setFarmId(ActiveFarm.getId());
            feed.setFeedName(feedNameAdapter.buildModelInstance(feedNameCursor));

            feedAdapter.addRecord(feed, DatabaseAdapter.UpdateMethod.insert );
            // The expense is added only after the feed's insert call and receives the same Feed
            // instance, so it can reference that feed.
            createExpense(feed);
            // The feed name cursor is closed only after buildModelInstance has read it.
            Utils2.closeCursor(feedNameCursor);
            ((Activity) context).finish();
            Utils2.showSuccessToast(getString(R.string.title_created));
        }
    }

    /**
     * Writes nothing when the feed is already synced and the user lacks the edit permission; it
     * only shows a warning in that case. Otherwise it updates five feed columns and copies the new
     * date onto the linked expense.
     */
    private void updateFeed(String quantity, String price, String date, String description, String feedNameId) {
        Context context = getContext();
        if(feedAdapter.isSynced(feedUid) && !WalletApplication.hasPermission(WalletApplication.editRecordsPermission)) {
            // The message joins the not_allowed text, the permission's name and the ask_farm_owner
            // text.
            Utils2.showWarningToast(context.getString(R.string.not_allowed) +
                    WalletApplication.editRecordsPermission + getString(R.string.ask_farm_owner));
        }else {
            ContentValues values = new ContentValues();
            values.put("quantity", Float.parseFloat(quantity));
            values.put("price", Double.parseDouble(price));
            values.put("date", date);
            values.put("feed_name_id", feedNameId);
            values.put("description", description);
            feedAdapter.updateRecord(feedUid, values);

            ExpenseAdapter expenseAdapter = ExpenseAdapter.getInstance();
            final Cursor cursor = expenseAdapter.getForFeed(feedUid);
            // A null cursor means no linked expense, so only the feed is changed; otherwise the
            // uid is read from the cursor's current row without moving it.
            if(cursor != null) {
                final String expenseUid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
                final ContentValues dateValue = new ContentValues();
                dateValue.put("date", date);
                // Only the expense's date is updated; its amount, name and notes keep their stored
                // values.
                expenseAdapter.updateRecord(expenseUid, dateValue);
            }
            Utils2.closeCursor(cursor);
            ((Activity) context).finish();
            Utils2.showSuccessToast(context.getString(R.string.title_updated));
        }
    }

    /**
     * Despite the name, formats whatever calendar holds, which onDateSet has set to the picked
     * day. The output is a four-digit year, two-digit month and two-digit day joined by hyphens,
     * and Locale.US keeps the digits ASCII on every device locale. Clearing the error removes a
     * required-field mark left on the date.
     */
    private void setTodayDate() {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        date.setText(dateFormat.format(calendar.getTime()));
        date.setError(null);
    }

    /**
     * When a feed is created a corresponding expense is created also.
     */
    private void createExpense( Feed feed){
        // The expense starts with amount 0 and empty notes, takes its date from the feed and its
        // name from the feed's description.
        Expense expense = new Expense();
        expense.setFeed(feed);
        expense.setType("FEEDS");
        expense.setAmount(0);
        expense.setNotes("");
        expense.setDate(feed.getDate());
        expense.setName(feed.getDescription());
        expense.setFarmId(ActiveFarm.getId());
        ExpenseAdapter.getInstance().addRecord(expense, DatabaseAdapter.UpdateMethod.insert);
    }

    private void finishActivity() {
        requireActivity().finish();
    }

    /**
     * Maps the spinner's current selection back to its key in feedNameMap.
     */
    private String getSelectedFeedNameId() {
        return Utils2.getSelectedKey(feedNameMap, feedNameSpinner);
    }

    /**
     * A blank name only shows a warning. Otherwise the name is inserted for the active farm, the
     * spinner is rebuilt, and the new entry is selected by looking up the model's uid in the
     * reloaded map.
     */
    private void addFeedName(EditText input, Context context, DialogInterface dialog, int whichButton) {
        String feedNameVal = input.getText().toString();
        if (Utils2.isBlank(feedNameVal)) {
            Utils2.showWarningToast(context.getString(R.string.title_feed_name_required));
        } else {

            FeedNameModel feedNameModel = new FeedNameModel();
            feedNameModel.setName(feedNameVal);
            feedNameModel.setFarmId(ActiveFarm.getId());
            feedNameAdapter.addRecord(feedNameModel, DatabaseAdapter.UpdateMethod.insert );
            //Reset adapter
            feedNameSpinner.setAdapter(null);

            loadFeedNames();
            // Selects the new entry by looking up its uid in the reloaded map.
            int position = Utils2.findSpinnerPosition(feedNameSpinner, feedNameMap.get((feedNameModel.getUid())));
            feedNameSpinner.setSelection(position);
            dialog.dismiss();
        }
    }

    private static void cancelDialog(DialogInterface dialog, int whichButton) {
        dialog.cancel();
    }

    /**
     * Runs from the dialog's show listener because AlertDialog buttons are not created until the
     * dialog is shown, so getButton would return null earlier.
     */
    private void styleDialogButtons(DialogInterface dialogInterface) {
        Context context = getContext();
        AlertDialog alertDialog = (AlertDialog) dialogInterface;
        Button negative = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        Button positive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        negative.setBackgroundColor(context.getResources().getColor(R.color.danger_button_color));
        positive.setBackgroundColor(context.getResources().getColor(R.color.neutral_button_color));
        negative.setTextColor(context.getResources().getColor(R.color.bpWhite));
        positive.setTextColor(context.getResources().getColor(R.color.bpWhite));
        negative.setAllCaps(false);
        positive.setAllCaps(false);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        // The 20-pixel side margins are raw pixels, not density-independent units, and are given
        // only to the negative button.
        buttonParams.setMargins(20, 0, 20, 0);
        negative.setLayoutParams(buttonParams);
    }

    /**
     * DatePicker months are zero-based like Calendar.MONTH, so month is stored unchanged.
     */
    private void onDateSet(DatePicker datePicker, int year, int month, int day) {
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        setTodayDate();
    }

    /**
     * Opens at the date held in calendar, so reopening shows the last pick.
     */
    private void showDatePicker(DatePickerDialog.OnDateSetListener date, View v) {
        DatePickerDialog datePickerDialog = new DatePickerDialog(requireContext(), DatePickerDialog.THEME_HOLO_LIGHT, date, calendar
                .get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));

        DatePicker datePicker =  datePickerDialog.getDatePicker();
        // The maximum is the current time, so future dates cannot be picked.
        datePicker.setMaxDate(new Date().getTime());
        datePickerDialog.show();
    }

    private void onAddFeedNameClicked(View v) {

        // Adding a feed name requires the farm setup permission; without it only a warning with
        // the permission's name appears.
        if (WalletApplication.hasPermission(WalletApplication.viewFarmSetupPermission)) {
            showAddFeedNameDialog();
        }else {
            Utils2.showWarningToast(getString(R.string.not_allowed) +
                    WalletApplication.viewFarmSetupPermission + getString(R.string.ask_farm_owner));
        }


    }

    /**
     * Builds the dialog in code: a single text field with 30-pixel margins, a Save button that
     * calls addFeedName and a Cancel button that cancels.
     */
    private void showAddFeedNameDialog() {
        Context context = getContext();
        AlertDialog.Builder alert = new AlertDialog.Builder(context);

        //Setup input fields and align them
        LinearLayout linearLayoutMain = new LinearLayout(context);
        linearLayoutMain.setOrientation(LinearLayout.VERTICAL);

        final LinearLayout.LayoutParams lprams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lprams.setMargins(30, 30, 30, 30);

        final EditText input = new EditText(context);
        input.setLayoutParams(lprams);
        input.setHint("Enter name ...");
        input.setInputType(android.text.InputType.TYPE_CLASS_TEXT);
        linearLayoutMain.addView(input);
        alert.setView(linearLayoutMain);

        alert.setTitle(context.getString(R.string.title_feed_type));

        alert.setCancelable(true);
        alert.setPositiveButton(R.string.save, (dialog, whichButton) -> addFeedName(input, context, dialog, whichButton));
        alert.setNegativeButton(R.string.cancel_add, (dialog, whichButton) -> cancelDialog(dialog, whichButton));

        final Dialog dialog = alert.create();

        // Button styling waits for the show event because the buttons exist only then.
        dialog.setOnShowListener(this::styleDialogButtons);

        dialog.show();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AppCompatActivity activity = (AppCompatActivity) requireActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        // The title follows the mode chosen by feedUid.
        int title = feedUid != null ? R.string.title_activity_edit_feed : R.string.title_activity_create_feed_entry;
        actionBar.setTitle(title);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the Save action never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.default_save_actions, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_create_feed, container, false);
        // Binding has to come first, since loadFeedNames and the edit-mode code below use the
        // bound views.
        ButterKnife.bind(this, v);
        loadFeedNames();
        // When editing, load the existing feed into the form
        if (feedUid != null ) {
            Cursor cursor = feedAdapter.getFeed(feedUid);
            // A missing feed shows a warning and leaves the form empty.
            if(cursor == null){
                Utils2.showWarningToast(getString(R.string.nolonger_exists));
            }else {
                Feed feed = feedAdapter.buildModelInstance(cursor);
                price.setText(Utils2.doubleToString(feed.getPrice()));
                // The float is turned into text by string concatenation, so 12f is shown as
                // "12.0".
                quantity.setText(feed.getQuantity() + "");
                description.setText(feed.getDescription());
                date.setText(feed.getDate());
                // Relies on loadFeedNames having run above, so the feed name's uid can be found in
                // feedNameMap.
                int feedNameItemPosition = Utils2.findSpinnerPosition(feedNameSpinner, feedNameMap.get(feed.getFeedName().getUid()));
                feedNameSpinner.setSelection(feedNameItemPosition);
            }
            Utils2.closeCursor(cursor);
        }
        // This local variable shadows the date field, which is why the field is reached through
        // this.date below.
        DatePickerDialog.OnDateSetListener date = this::onDateSet;

        //Set up event listeners
        this.date.setOnClickListener((v1) -> showDatePicker(date, v1));
        feedNameSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    String selectedFeedNameId = Utils2.getSelectedKey(feedNameMap,feedNameSpinner);
                    // Runs the same spinner check as saveFeed on each selection, so the field's
                    // state follows the current choice.
                    Utils2.validateSpinnerDefault(selectedFeedNameId, feedNameSpinner);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) { }
        });
        addFeedNameBtn.setOnClickListener(this::onAddFeedNameClicked);

        //Setup validations
        Utils2.bindRequiredError(this.price, priceLayout);
        Utils2.bindRequiredError(this.date, dateLayout);
        Utils2.bindRequiredError(this.quantity, quantityLayout);
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        // Home finishes the activity without saving; Save runs validation and the save path.
        switch (item.getItemId()) {
            case android.R.id.home:
                finishActivity();
                return true;
            case R.id.menu_save:
                saveFeed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only create mode reloads the names, so names added elsewhere appear on return; edit mode
        // skips it, leaving the spinner selection set in onCreateView as it is.
        if (feedUid == null) {
            feedNameMap = new LinkedHashMap<>();
            feedNameList = new ArrayList<>();
            loadFeedNames();
        }
    }
}
