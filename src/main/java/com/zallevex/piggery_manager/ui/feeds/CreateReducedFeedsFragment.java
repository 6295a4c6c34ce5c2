/*
 * Lets the user record a quantity of feed taken out of stock, or edit such a record, then finishes
 * the host activity once it is saved. onCreateView binds the views and fills the feed-name
 * spinner, the remark spinner and the fed-by suggestions from the database adapters. When
 * reducedFeedId is set, it also loads that record into the form and locks the remark. The save
 * menu item runs saveReducedFeed, which validates the form and hands off to insertReducedFeed to
 * insert a new row or update the existing one. A feed name added from the dialog is stored, the
 * spinner is reloaded and the new name is selected.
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
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import model.ActiveFarm;
import model.FeedNameModel;
import model.ReducedFeedModel;

import app.util.Utils2;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zallevex.piggery_manager.R;
import com.zallevex.piggery_manager.app.WalletApplication;
import com.zallevex.piggery_manager.db.adapter.DatabaseAdapter;
import com.zallevex.piggery_manager.db.adapter.FeedNameAdapter;
import com.zallevex.piggery_manager.db.adapter.ReducedFeedsAdapter;
import com.zallevex.piggery_manager.util.CustomSearchableSpinner;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import enums.DisposalStatus;
import enums.FilterType;

/**
 * Set reducedFeedId before the view is created, because onCreateView, onActivityCreated and
 * insertReducedFeed all decide between edit and create by whether it is non-null.
 */
public class CreateReducedFeedsFragment extends Fragment {
	@BindView(R.id.dateLayout)
	TextInputLayout dateLayout;
	@BindView(R.id.quantityLayout)
	TextInputLayout quantityLayout;

	@BindView(R.id.quantity)
	TextInputEditText quantity;
	@BindView(R.id.description)
	TextInputEditText description;
	@BindView(R.id.date)
	TextInputEditText date;
	@BindView(R.id.fedByLayout)
	TextInputLayout fedByLayout;
	@BindView(R.id.feedNameSpinner)
	CustomSearchableSpinner feedNameSpinner;
	@BindView(R.id.addFeedNameBtn)
	ImageButton addFeedNameBtn;
	@BindView(R.id.remarkSpinner)
	Spinner remarkSpinner;
	@BindView(R.id.fedBy)
	AutoCompleteTextView fedBy;

	public String reducedFeedId;
	public boolean enabled;

	/**
	 * Holds the last date picked and starts at the current time, so the picker opens on today and
	 * later reopens on the previous choice.
	 */
	private final Calendar calendar = Calendar.getInstance();

	private ReducedFeedsAdapter reducedFeedsAdapter = ReducedFeedsAdapter.getInstance();
	FeedNameAdapter feedNameAdapter = FeedNameAdapter.getInstance();

	private Context appContext = WalletApplication.getAppContext();
	/**
	 * Maps each record uid to the feed name shown in the spinner. loadFeedNames replaces it, so
	 * look uids up only after a reload.
	 */
	LinkedHashMap<String, String> feedNameIds = new LinkedHashMap<>();
	/**
	 * Spinner labels, filled together with feedNameIds by loadFeedNames and replaced rather than
	 * cleared on each reload.
	 */
	List<String> feedNames = new ArrayList<>();

	/**
	 * Save passes the text field to saveNewFeedName. Styling waits for the show listener, because
	 * the dialog's buttons can be fetched only once it is shown.
	 */
	private void showAddFeedNameDialog() {
		Context context = getContext();
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
		);
		// These margins are plain pixels, not dp, so the gap looks smaller on denser screens.
		lp.setMargins(30, 30, 30, 30);
		final EditText input = new EditText(context);
		input.setLayoutParams(lp);
		input.setHint("Enter name ...");
		input.setInputType(InputType.TYPE_CLASS_TEXT);
		layout.addView(input);
		alert.setView(layout);
		alert.setTitle(context.getString(R.string.title_feed_type));

		alert.setCancelable(true);
		alert.setPositiveButton(R.string.save, (dialog, whichButton) -> {
			saveNewFeedName(input, context, dialog, whichButton);
		});

		alert.setNegativeButton(R.string.cancel_add, (dialog, whichButton) -> {
			cancelDialog(dialog, whichButton);
		});

		Dialog d = alert.create();
		d.setOnShowListener(dialog -> {
			styleDialogButtons(dialog);
		});
		d.show();
	}

	public static CreateReducedFeedsFragment newInstance() {
		return new CreateReducedFeedsFragment();
	}

	/**
	 * Starts from a new map and list, so nothing from an earlier load survives. Records come
	 * sorted by name ignoring case, and Utils2 fills both collections and the spinner from the
	 * cursor with the searchable behaviour turned off.
	 */
	private void loadFeedNames() {
		feedNameIds = new LinkedHashMap<>();
		feedNames = new ArrayList<>();
		boolean useSearchableFunc = false;
		FeedNameAdapter adapter = FeedNameAdapter.getInstance();
		Cursor feedNameCursor = adapter.fetchAllRecords("name COLLATE NOCASE ASC", true);
		Utils2.populateSpinnerByType(feedNameIds, feedNames, feedNameSpinner,
				feedNameCursor, getString(R.string.search_for_record), requireContext(), FilterType.FEED_NAMES.name(), useSearchableFunc);
	}

	/**
	 * Fills the three choice widgets: feed names from the database, remarks from every
	 * DisposalStatus constant, and fed-by suggestions from the fed_by column of each row getFedBy
	 * returns.
	 */
	private void populateSpinners() {
		loadFeedNames();
		// Spinner positions match DisposalStatus ordinals, which getSelectedRemark relies on to
		// turn a position back into a constant.
		remarkSpinner.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.spinner_dropdown_item, DisposalStatus.values()));

		List<String> fedByList = new ArrayList<>();
		Cursor fedByRecords = reducedFeedsAdapter.getFedBy();
		while (fedByRecords.moveToNext()) {
			fedByList.add(fedByRecords.getString(fedByRecords.getColumnIndexOrThrow("fed_by")));
		}
		Utils2.closeCursor(fedByRecords);

		ArrayAdapter<String> fedByAdapter = new ArrayAdapter<>(appContext, R.layout.spinner_dropdown_item, fedByList);
		fedBy.setAdapter(fedByAdapter);
	}

	/**
	 * Every validator runs before any result is checked, so each bad field shows its own error at
	 * once instead of stopping at the first. A quantity Float.parseFloat rejects, such as "1,5",
	 * keeps the screen open and shows the same warning as a missing field.
	 */
	private void saveReducedFeed() {
		String quantityVal = Utils2.getTrimmedText(quantity);
		String dateVal = Utils2.getTrimmedText(date);
		String desc = Utils2.getTrimmedText(description);
		Context c = getContext();

		String feedNameId = getSelectedFeedName();
		// The enum name is compared with "DEFAULT" below, so a remark left on that entry fails
		// validation.
		String remarkVal = getSelectedRemark().name();
		String fedByVal = Utils2.getTrimmedText(fedBy);

		boolean dateValid = Utils2.validateRequiredText(date, dateLayout);
		boolean quantityValid = Utils2.validateRequiredText(quantity, quantityLayout);

		boolean feedNameValid = Utils2.validateSpinnerDefault(feedNameId, feedNameSpinner);
		boolean remarkValid = Utils2.validateSpinnerSelection(remarkVal, "DEFAULT", remarkSpinner);

		if (dateValid && quantityValid && feedNameValid && remarkValid) {
			try {
				insertReducedFeed(quantityVal, remarkVal, dateVal,desc, feedNameId, c, fedByVal);
			} catch (NumberFormatException e) {
				Utils2.showWarningToast(getString(R.string.title_fill_required));
				return;
			}
			closeScreen();
		} else {
			Utils2.showWarningToast(getString(R.string.title_fill_required));
		}
	}

	/**
	 * Updates the existing row when reducedFeedId is set and inserts a new one otherwise. The
	 * insert attaches the whole feed-name model and the active farm id, then finishes the
	 * activity.
	 */
	private void insertReducedFeed(String quantityVal, String remarkVal, String dateVal, String desc, String feedNameId, Context c, String fedByVal) {
		if (reducedFeedId != null) {
			updateReducedFeed(quantityVal, remarkVal, dateVal, desc, feedNameId, fedByVal);
		} else {
			ReducedFeedModel reducedFeed = new ReducedFeedModel();
			// Parsing comes first, so a bad quantity throws before anything is written and
			// saveReducedFeed can catch it.
			reducedFeed.setQuantity(Float.parseFloat(quantityVal));
			reducedFeed.setRemark(remarkVal);
			reducedFeed.setDate(dateVal);
			reducedFeed.setDescription(desc);
			reducedFeed.setFedBy(fedByVal);

			// The model carries the full feed-name record, so the row for the chosen id is read
			// and built into a model. Its cursor is closed only after addRecord has used the
			// model.
			Cursor feedNameCursor = feedNameAdapter.getFeedName(feedNameId);
			reducedFeed.setFarmId(ActiveFarm.getId());
			reducedFeed.setFeedName(feedNameAdapter.buildModelInstance(feedNameCursor));

			reducedFeedsAdapter.addRecord(reducedFeed, DatabaseAdapter.UpdateMethod.insert);

			Utils2.closeCursor(feedNameCursor);

			((Activity) c).finish();
			Utils2.showSuccessToast(getString(R.string.title_feed_created));
		}
	}

	/**
	 * Writes the picked date as a four-digit year with two-digit month and day. Locale.US keeps
	 * Western digits whatever the device locale, and clearing the error removes a required-field
	 * message left from a failed save.
	 */
	private void updateDateField() {
		String DATE_FORMAT = "yyyy-MM-dd";
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT, Locale.US);
		date.setText(sdf.format(calendar.getTime()));
		date.setError(null);
	}

	/**
	 * A synced record is changed only if the user holds the edit-records permission; an unsynced
	 * one is always updated. Unlike the insert path, this stores the feed name only as its id in
	 * feed_name_id.
	 */
	private void updateReducedFeed(String quantityVal, String remarkVal, String dateVal, String desc, String feedNameId, String fedBy) {
		Context c = getContext();
		if ((reducedFeedsAdapter.isSynced(reducedFeedId) && !WalletApplication.hasPermission(WalletApplication.editRecordsPermission))) {
			Utils2.showWarningToast(c.getString(R.string.not_allowed) + WalletApplication.editRecordsPermission + getString(R.string.ask_farm_owner));
		} else {
			ContentValues values = new ContentValues();
			// Parsed before updateRecord, so a bad quantity throws to saveReducedFeed with nothing
			// changed.
			values.put("quantity", Float.parseFloat(quantityVal));
			values.put("remark", remarkVal);
			values.put("date", dateVal);
			values.put("feed_name_id", feedNameId);
			values.put("fed_by", fedBy);
			values.put("description", desc);

			reducedFeedsAdapter.updateRecord(reducedFeedId, values);
			((Activity) c).finish();
			Utils2.showSuccessToast(getString(R.string.title_feed_updated));
		}
	}

	private void closeScreen() {
		requireActivity().finish();
	}

	/**
	 * Returns the feedNameIds key whose label is selected, so the map must match the spinner's
	 * current items.
	 */
	private String getSelectedFeedName() {
		return Utils2.getSelectedKey(feedNameIds,feedNameSpinner);
	}

	/**
	 * Position 2, for example, maps to the third DisposalStatus constant, which holds because
	 * populateSpinners fills the spinner with values() in order.
	 */
	private DisposalStatus getSelectedRemark() {
		int selectedIndex = remarkSpinner.getSelectedItemPosition();
		return DisposalStatus.values()[selectedIndex];
	}

	/**
	 * A blank name is not saved and only a warning is shown. Any other name is stored as typed,
	 * without trimming, under the active farm.
	 */
	private void saveNewFeedName(EditText input, Context context, DialogInterface dialogInterface, int which) {
		String feedName = input.getText().toString();
		if (Utils2.isBlank(feedName)) {
			Utils2.showWarningToast(context.getString(R.string.title_feed_name_required));
		} else {
			FeedNameModel feedNameModel = new FeedNameModel();
			feedNameModel.setName(feedName);
			feedNameModel.setFarmId(ActiveFarm.getId());
			feedNameAdapter.addRecord(feedNameModel, DatabaseAdapter.UpdateMethod.insert);
			feedNameSpinner.setAdapter(null);
			loadFeedNames();
			// The reloaded map is keyed by uid, so the new record's uid finds its label and is
			// selected.
			int position = Utils2.findSpinnerPosition(feedNameSpinner, feedNameIds.get(feedNameModel.getUid()));
			feedNameSpinner.setSelection(position);
			dialogInterface.dismiss();
		}
	}

	private static void cancelDialog(DialogInterface dialog, int whichButton) {
		dialog.cancel();
	}

	/**
	 * Only the negative button gets the 20-pixel side margins, which separate it from Save.
	 */
	private void styleDialogButtons(DialogInterface dialog) {
		Context c = getContext();

		AlertDialog alertDialog = (AlertDialog) dialog;

		Button cancelButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
		Button submitButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);

		cancelButton.setBackgroundColor(c.getResources().getColor(R.color.danger_button_color));
		submitButton.setBackgroundColor(c.getResources().getColor(R.color.neutral_button_color));

		cancelButton.setTextColor(c.getResources().getColor(R.color.bpWhite));
		submitButton.setTextColor(c.getResources().getColor(R.color.bpWhite));

		cancelButton.setAllCaps(false);
		submitButton.setAllCaps(false);

		LinearLayout.LayoutParams submitButtonLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		submitButtonLayoutParams.setMargins(20, 0, 20, 0);
		cancelButton.setLayoutParams(submitButtonLayoutParams);
	}

	/**
	 * monthOfYear is zero-based, like Calendar.MONTH, so it is stored without adjustment.
	 */
	private void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, monthOfYear);
		calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		updateDateField();
	}

	/**
	 * Opens on the calendar's current value and caps the selectable date at now, so a future date
	 * cannot be picked.
	 */
	private void showDatePicker(DatePickerDialog.OnDateSetListener currentDate, View v) {
		DatePickerDialog datePicker = new DatePickerDialog(requireContext(),
				AlertDialog.THEME_HOLO_LIGHT, currentDate, calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		datePicker.getDatePicker().setMaxDate(new Date().getTime());
		datePicker.show();
	}

	/**
	 * Adding feed names needs the farm-setup view permission; without it the warning names the
	 * missing permission.
	 */
	private void onAddFeedNameClicked(View view) {
		if (WalletApplication.hasPermission(WalletApplication.viewFarmSetupPermission)) {
			showAddFeedNameDialog();
		} else {
			Utils2.showWarningToast(getString(R.string.not_allowed) + WalletApplication.viewFarmSetupPermission + getString(R.string.ask_farm_owner));
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The action bar title reads as editing or creating, depending on whether reducedFeedId is
		// set.
		int titleResId = reducedFeedId != null ? R.string.edit_reduced_feeds : R.string.new_reduced_feeds;
		((AppCompatActivity) requireActivity()).getSupportActionBar().setTitle(titleResId);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed for onCreateOptionsMenu to be called, which adds the save action.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.default_save_actions, menu);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.fragment_create_reduced_feeds, container, false);
		ButterKnife.bind(this, v);
		// Spinners are filled before the record loads, because the feed-name label is found
		// through feedNameIds.
		populateSpinners();
		if (reducedFeedId != null) {
			Cursor cursor = reducedFeedsAdapter.getReducedFeed(reducedFeedId);
			// A null cursor means the record is gone; only a warning is shown and the form stays
			// empty.
			if (cursor == null) {
				Utils2.showWarningToast(getString(R.string.nolonger_exists));
			} else {
				ReducedFeedModel reducedFeedModel = reducedFeedsAdapter.buildModelInstance(cursor);
				// Concatenating with "" turns the float into text, so 12.5 shows as "12.5" and a
				// whole 12 as "12.0".
				quantity.setText("" + reducedFeedModel.getQuantity());
				description.setText(reducedFeedModel.getDescription());
				fedBy.setText(reducedFeedModel.getFedBy());
				date.setText(reducedFeedModel.getDate());

				int feedNamePosition = Utils2.findSpinnerPosition(feedNameSpinner, feedNameIds.get(reducedFeedModel.getFeedName().getUid()));
				feedNameSpinner.setSelection(feedNamePosition);

				int remarkPosition = Utils2.findDisposalPosition(remarkSpinner, reducedFeedModel.getRemark());
				remarkSpinner.setSelection(remarkPosition);
				// Locked while editing, so an edited record keeps its original remark.
				remarkSpinner.setEnabled(false);

			}
			Utils2.closeCursor(cursor);
		}

		DatePickerDialog.OnDateSetListener currentDate = this::onDateSet;
		date.setOnClickListener(v1 -> showDatePicker(currentDate, v1));

		feedNameSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Runs the same check saveReducedFeed uses on each selection, so the spinner's
				// state follows the current choice.
				String feedNameSelectedValue = Utils2.getSelectedKey(feedNameIds,feedNameSpinner);
				Utils2.validateSpinnerDefault(feedNameSelectedValue, feedNameSpinner);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		addFeedNameBtn.setOnClickListener(this::onAddFeedNameClicked);

		remarkSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				String remarkSelectedValue = getSelectedRemark().name();
				Utils2.validateSpinnerSelection(remarkSelectedValue, "DEFAULT", remarkSpinner);
				// The fed-by field is visible only for CONSUMED. When it is hidden, any text
				// already in it is still read and saved.
				if (DisposalStatus.CONSUMED.name().equals(remarkSelectedValue)) {
					Utils2.showLayout(fedByLayout);
				} else {
					Utils2.hideLayout(fedByLayout);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		Utils2.bindRequiredError(date, dateLayout);
		Utils2.bindRequiredError(quantity, quantityLayout);


		return v;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home leaves without saving, while save goes through validation and may keep the screen
		// open.
		switch (item.getItemId()) {
			case android.R.id.home:
				closeScreen();
				return true;

			case R.id.menu_save:
				saveReducedFeed();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}


}
