/*
 * Manages the breeds of the active farm. onCreate reuses a BreedListFragment already in the
 * container or adds a new one. The add and edit dialogs write through the shared BreedAdapter
 * singleton and then call the fragment's loadBreeds to refresh the list. Both dialogs share the
 * name field, the wrapper layout and the button styling, and differ only in their positive action:
 * createBreed inserts a row, updateBreed writes an existing one.
 */
package com.zallevex.piggery_manager.ui.setup;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import app.report.TextListener;
import app.util.Utils2;

import model.ActiveFarm;
import models.Breed;

import com.zallevex.piggery_manager.R;
import com.zallevex.piggery_manager.db.adapter.BreedAdapter;
import com.zallevex.piggery_manager.db.adapter.DatabaseAdapter;
import com.zallevex.piggery_manager.ui.passcode.BiometricLockActivity;
import com.zallevex.piggery_manager.ui.setup.breeds.BreedListFragment;
import com.zallevex.piggery_manager.ui.setup.groups.GroupListActivity;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

/**
 * Farm setup hub, opened from Home. It shows the breeds through BreedListFragment, adds a breed from
 * the FAB and renames one when the fragment hands over a breed uid through TextListener. Its menu
 * leads to the groups.
 */
public class FarmSetupActivity extends BiometricLockActivity implements TextListener {

	/**
	 * Menu.FIRST serves as the id of the groups item; android.R.id.home has its own id, so the
	 * switch in onOptionsItemSelected can tell the two apart.
	 */
	private static final int MENU_GROUPS = Menu.FIRST;

	ExtendedFloatingActionButton fabNewBreed;
	/**
	 * Shared singleton; every breed read and write in this activity goes through it.
	 */
	BreedAdapter breedAdapter = BreedAdapter.getInstance();
	BreedListFragment breedListFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This layout must provide the toolbar, fab_new and fragment_container ids that are looked
		// up below.
		setContentView(R.layout.activity_expense_categories_list);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		// Not null here, because setSupportActionBar was just called with the toolbar.
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);

		fabNewBreed = findViewById(R.id.fab_new);
		fabNewBreed.setOnClickListener(this::onAddClicked);

		// After a configuration change the fragment manager restores the fragment, so it is found
		// here and not added a second time; only a first start adds a new one.
		breedListFragment = (BreedListFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		if (breedListFragment == null) {
			breedListFragment = BreedListFragment.newInstance();
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.add(R.id.fragment_container, breedListFragment);
			ft.commit();
		}
	}

	/**
	 * Called by BreedListFragment with the uid of the breed tapped or chosen for editing.
	 */
	@Override
	public void onText(String breedUid) {
		showEditBreedDialog(breedUid);
	}

	private void onAddClicked(View v) {
		EditText input = newNameField();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(wrap(input));
		builder.setTitle(getString(R.string.title_new_breed));
		builder.setCancelable(true);
		// An AlertDialog button dismisses the dialog after its listener runs, so with a blank name
		// the user sees the warning and the dialog closes anyway.
		builder.setPositiveButton(R.string.confirm_add, (dialog, id) -> createBreed(input, dialog));
		builder.setNegativeButton(R.string.cancel_add, (dialog, id) -> dialog.cancel());
		AlertDialog dialog = builder.create();
		dialog.setOnShowListener(this::styleDialogButtons);
		dialog.show();
	}

	/**
	 * A blank name only warns. A new breed belongs to the active farm.
	 */
	private void createBreed(EditText input, DialogInterface dialog) {
		String name = input.getText().toString();
		if (Utils2.isBlank(name)) {
			Utils2.showWarningToast(getString(R.string.title_breed_name_required));
		} else {
			Breed breed = new Breed(name);
			// The farm id is read when the breed is created, so the breed belongs to whichever
			// farm is active at that moment.
			breed.setFarmId(ActiveFarm.getId());
			breedAdapter.addRecord(breed, DatabaseAdapter.UpdateMethod.insert);
			Utils2.showSuccessToast(getString(R.string.title_created));
			// Refreshes the list so the new row shows without leaving the screen.
			breedListFragment.loadBreeds();
		}
		dialog.dismiss();
	}

	private void showEditBreedDialog(String breedUid) {
		// A null cursor is taken to mean the breed is gone, for example deleted elsewhere; the
		// user is warned and no dialog opens.
		Cursor cursor = breedAdapter.getBreed(breedUid);
		if (cursor == null) {
			Utils2.showWarningToast(getString(R.string.nolonger_exists));
			return;
		}
		EditText input = newNameField();
		// The cursor is read without being moved, so getBreed must return it already positioned on
		// the row; getColumnIndexOrThrow throws if there is no name column.
		input.setText(cursor.getString(cursor.getColumnIndexOrThrow("name")));
		// Closed at once, since only the name is needed to fill the field.
		Utils2.closeCursor(cursor);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(wrap(input));
		builder.setTitle(getString(R.string.label_breed));
		builder.setCancelable(true);
		// The lambda captures breedUid, so Save updates the breed that opened the dialog.
		builder.setPositiveButton(R.string.save, (dialog, id) -> updateBreed(input, breedUid, dialog));
		builder.setNegativeButton(R.string.cancel_add, (dialog, id) -> dialog.cancel());
		AlertDialog dialog = builder.create();
		dialog.setOnShowListener(this::styleDialogButtons);
		dialog.show();
	}

	/**
	 * Only the name column is written; a blank name only warns.
	 */
	private void updateBreed(EditText input, String breedUid, DialogInterface dialog) {
		String name = input.getText().toString();
		if (Utils2.isBlank(name)) {
			Utils2.showWarningToast(getString(R.string.title_breed_name_required));
		} else {
			ContentValues values = new ContentValues();
			values.put("name", name);
			// The row is matched by its uid.
			breedAdapter.updateRecord(breedUid, values);
			Utils2.showSuccessToast(getString(R.string.title_updated));
			breedListFragment.loadBreeds();
		}
		dialog.dismiss();
	}

	private EditText newNameField() {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Margins of 30 pixels on each side of the field inside its wrapper.
		params.setMargins(30, 30, 30, 30);
		EditText input = new EditText(this);
		input.setLayoutParams(params);
		input.setHint(getString(R.string.type_breed_name));
		return input;
	}

	/**
	 * The vertical LinearLayout is the parent that applies the field's LinearLayout.LayoutParams,
	 * margins included.
	 */
	private LinearLayout wrap(EditText input) {
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(input);
		return layout;
	}

	/**
	 * Run from the show listener because the dialog's buttons exist only once it is shown.
	 */
	private void styleDialogButtons(DialogInterface dialogInterface) {
		AlertDialog dialog = (AlertDialog) dialogInterface;
		Button cancelButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
		Button saveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		cancelButton.setBackgroundColor(getResources().getColor(R.color.danger_button_color));
		// The positive button gets the neutral colour and cancel gets the danger colour; both
		// labels are white and keep their written case.
		saveButton.setBackgroundColor(getResources().getColor(R.color.neutral_button_color));
		cancelButton.setTextColor(getResources().getColor(R.color.bpWhite));
		saveButton.setTextColor(getResources().getColor(R.color.bpWhite));
		cancelButton.setAllCaps(false);
		saveButton.setAllCaps(false);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(20, 0, 20, 0);
		// Only cancel takes the 20-pixel side margins, which spaces it apart from the save button.
		cancelButton.setLayoutParams(params);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The single groups item is added in code with id MENU_GROUPS, which onOptionsItemSelected
		// matches.
		menu.add(Menu.NONE, MENU_GROUPS, Menu.NONE, R.string.title_activity_groups);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// Up closes the screen with RESULT_CANCELED for any caller that started it for a
				// result.
				setResult(RESULT_CANCELED);
				finish();
				return true;
			case MENU_GROUPS:
				// Opens the groups list on top of this screen, which stays on the back stack.
				startActivity(new Intent(this, GroupListActivity.class));
				return true;
		}
		// All other items go to the base class.
		return super.onOptionsItemSelected(item);
	}
}
