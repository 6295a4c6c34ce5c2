/*
 * Hosts the group list screen: onCreate sets up the toolbar and the add button and, on a fresh
 * start, puts a GroupListFragment into the fragment container. The fragment reports a chosen
 * group's uid through onText, which opens a rename dialog prefilled from GroupAdapter.getGroup.
 * The add button opens a name dialog that inserts a Group stamped with the active farm's id. After
 * an add, or a rename with a non-blank name, the activity finishes and starts a new copy of
 * itself, so a new fragment reloads the list from the database.
 */
package com.zallevex.piggery_manager.ui.setup.groups;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.report.TextListener;
import app.util.Utils2;

import model.ActiveFarm;
import model.Group;

import com.zallevex.piggery_manager.R;
import com.zallevex.piggery_manager.db.adapter.DatabaseAdapter;
import com.zallevex.piggery_manager.db.adapter.GroupAdapter;
import com.zallevex.piggery_manager.ui.passcode.BiometricLockActivity;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

public class GroupListActivity extends BiometricLockActivity  implements TextListener {

	ExtendedFloatingActionButton fabNewGroup;
	/**
	 * Singleton shared with GroupListFragment; used here for getGroup, insert and update.
	 */
	GroupAdapter groupAdapter = GroupAdapter.getInstance();

	/**
	 * Uses add rather than replace and records no back-stack entry, so each call stacks another
	 * fragment in the same container; onCreate calls this only when there is no saved state.
	 */
	private void showFragment(final Fragment fragment) {
		final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		final int containerId = R.id.fragment_container;
		ft.add(containerId, fragment);
		ft.commit();
	}

	private void showGroupList() {
		Fragment fragment = GroupListFragment.newInstance();
		showFragment(fragment);
	}

	@Override
	public void onText(String recordId) {
		showEditGroupDialog(recordId);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_expense_categories_list);


		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);

		fabNewGroup = findViewById(R.id.fab_new);
		fabNewGroup.setOnClickListener(this::onAddClicked);

		// The list fragment is added on every fresh onCreate, including the relaunch that follows a
		// create or a rename. A fragment restored from saved state is kept as is.
		if (savedInstanceState == null) {
			showGroupList();
		}

	}

	private void onAddClicked(View v){
		showAddGroupDialog();
	}

	private void showAddGroupDialog() {
		AlertDialog.Builder adr = new AlertDialog.Builder(this);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		// setMargins takes pixels, so the text field gets 30 px on every side whatever the screen
		// density.
		LinearLayout.MarginLayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.setMargins(30,30,30,30);

		final EditText inc = new EditText(this);
		inc.setLayoutParams(params);
		inc.setHint("Enter group name ...");
		layout.addView(inc);
		adr.setView(layout);

		adr.setTitle(getString(R.string.title_new_group));
		adr.setCancelable(true);
		// The activity itself is passed as the context for the relaunch intent built in
		// createGroup.
		adr.setPositiveButton(R.string.confirm_add, (dialog, id) -> createGroup(inc, this, dialog, id));
		adr.setNegativeButton(R.string.cancel_add, (dialog, id) -> cancelAddDialog(dialog,id));
		AlertDialog dialog = adr.create();
		// The dialog's buttons exist only once it is shown, so styling waits for the show
		// listener.
		dialog.setOnShowListener(dialogInterface -> styleAddDialogButtons(dialogInterface));
		dialog.show();
	}

	/**
	 * The negative (cancel) button gets the danger colour and the positive (submit) button the
	 * neutral colour, both with white, non-uppercased text; only the negative button receives the
	 * 20 px side margins.
	 */
	private void styleAddDialogButtons(DialogInterface dialogInterface){
		AlertDialog dialog = (AlertDialog)dialogInterface;

		Button buttonPos = dialog.getButton(AlertDialog.BUTTON_NEGATIVE); //CANCEL
		Button buttonNeg = dialog.getButton(AlertDialog.BUTTON_POSITIVE); //SUBMIT

		buttonPos.setBackgroundColor(getResources().getColor(R.color.danger_button_color));
		buttonNeg.setBackgroundColor(getResources().getColor(R.color.neutral_button_color));

		buttonPos.setTextColor(getResources().getColor(R.color.bpWhite));
		buttonNeg.setTextColor(getResources().getColor(R.color.bpWhite));

		buttonPos.setAllCaps(false);
		buttonNeg.setAllCaps(false);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(20, 0, 20, 0);

		buttonPos.setLayoutParams(params);
	}

	private void createGroup(EditText inc, Context context, DialogInterface dialog, int id) {
		// Reads the typed text; a name of only whitespace counts as blank if Utils2.isBlank treats
		// it so, and no group is written.
		String name = inc.getText().toString();

		if(Utils2.isBlank(name)){
			Utils2.showWarningToast("No name given. Group not created!");

		}else{
			Group group = new Group(name);
			// The new group is tied to whichever farm ActiveFarm reports at the moment of saving.
			group.setFarmId(ActiveFarm.getId());
			groupAdapter.addRecord(group, DatabaseAdapter.UpdateMethod.insert);
			Utils2.showSuccessToast(getString(R.string.title_created));
		}
		dialog.dismiss();

		// Runs whether or not a group was inserted, so even a blank name closes and relaunches the
		// screen.
		this.finish();
		Intent intent = new Intent(context, GroupListActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);

	}

	private static void cancelAddDialog(DialogInterface dialog, int id) {
		dialog.cancel();
	}

	/**
	 * The cursor from getGroup stays open while the dialog is up, and
	 * updateGroup closes it on both branches when Save is pressed.
	 */
	private void showEditGroupDialog(String groupUid) {
		Cursor groupCurs = groupAdapter.getGroup(groupUid);
		AlertDialog.Builder adr = new AlertDialog.Builder(this);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.MarginLayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.setMargins(30,30,30,30);

		final EditText inc = new EditText(this);
		inc.setLayoutParams(params);
		inc.setHint("Enter group name ...");
		// Reads the name at the cursor's current position; getColumnIndexOrThrow throws
		// IllegalArgumentException if the query has no name column.
		String name = groupCurs.getString(groupCurs.getColumnIndexOrThrow("name"));
		inc.setText(name);
		layout.addView(inc);
		adr.setView(layout);

		adr.setTitle(getString(R.string.title_group));
		adr.setCancelable(true);
		adr.setPositiveButton(R.string.save, (dialog, id) -> updateGroup(inc, groupCurs, groupUid, this, dialog, id));
		adr.setNegativeButton(R.string.cancel_add, (dialog, id) -> cancelEditDialog(dialog,id));
		// Cancel, the back key and a touch outside all go through dialog cancel, so this listener
		// closes the cursor on every path except Save.
		adr.setOnCancelListener(dialogInterface -> Utils2.closeCursor(groupCurs));
		AlertDialog dialog = adr.create();
		dialog.setOnShowListener(dialogInterface -> styleEditDialogButtons(dialogInterface));
		dialog.show();
	}

	private static void cancelEditDialog(DialogInterface dialog, int id) {
		dialog.cancel();
	}

	private void styleEditDialogButtons(DialogInterface dialogInterface){
		AlertDialog dialog = (AlertDialog)dialogInterface;

		Button buttonPos = dialog.getButton(AlertDialog.BUTTON_NEGATIVE); //CANCEL
		Button buttonNeg = dialog.getButton(AlertDialog.BUTTON_POSITIVE); //SUBMIT

		buttonPos.setBackgroundColor(getResources().getColor(R.color.danger_button_color));
		buttonNeg.setBackgroundColor(getResources().getColor(R.color.neutral_button_color));

		buttonPos.setTextColor(getResources().getColor(R.color.bpWhite));
		buttonNeg.setTextColor(getResources().getColor(R.color.bpWhite));

		buttonPos.setAllCaps(false);
		buttonNeg.setAllCaps(false);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(20, 0, 20, 0);

		buttonPos.setLayoutParams(params);
	}

	/**
	 * Blank text closes the cursor and dismisses the dialog with no write and no relaunch.
	 * Otherwise only the name column is updated for groupUid, and then the activity relaunches
	 * itself. For example, renaming to "Weaners" stores that name and the new list shows it.
	 */
	private void updateGroup(EditText inc, Cursor groupCurs, String groupUid, Context context, DialogInterface dialog, int id) {
		String name = inc.getText().toString();
		if(Utils2.isBlank(name)){
			Utils2.showWarningToast("No name given. Group not updated!");
			Utils2.closeCursor(groupCurs);
			dialog.dismiss();
		}else{
			ContentValues values = new ContentValues();
			values.put("name", name);
			// The cursor is closed before the update so it is not left open over the write.
			Utils2.closeCursor(groupCurs);
			groupAdapter.updateRecord(groupUid, values);
			dialog.dismiss();
			Utils2.showSuccessToast(getString(R.string.title_updated));
			this.finish();
			Intent intent = new Intent(context, GroupListActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The toolbar's up arrow ends the activity with RESULT_CANCELED rather than going back
			// through the fragment.
			case android.R.id.home:
				setResult(RESULT_CANCELED);
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
