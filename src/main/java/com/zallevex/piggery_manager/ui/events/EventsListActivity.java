/*
 * Shows the events screen as two paged tabs with an extended action button that starts a new event
 * according to the selected tab. On the first tab the button builds a dialog with a searchable
 * spinner of active pigs, handing pigUids and pigNames to a Utils2 helper along with a database
 * cursor, and proceeding passes the chosen uid to CreateEventActivity. On the other tab it opens
 * CreateMassEventActivity directly. The map and list are shared between dialog setup and its
 * callbacks and are replaced with empty ones when the dialog ends.
 */
package com.zallevex.piggery_manager.ui.events;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import app.util.Utils2;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zallevex.piggery_manager.R;
import com.zallevex.piggery_manager.db.adapter.PigAdapter;
import com.zallevex.piggery_manager.ui.passcode.BiometricLockActivity;
import com.zallevex.piggery_manager.util.CustomSearchableSpinner;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import adapter.EventsPagerAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class EventsListActivity extends BiometricLockActivity {

    @BindView(R.id.pager)
    ViewPager viewPager;
    @BindView(R.id.tab_layout)
    TabLayout tabLayout;
    @BindView(R.id.fab_new)
    ExtendedFloatingActionButton fabNew;

    /**
     * Shared state for one pig dialog, filled through Utils2 when the dialog is built, read by the
     * proceed callback, and replaced with empty collections after proceed, cancel or dismissal;
     * LinkedHashMap keeps its entries in insertion order.
     */
    LinkedHashMap<String, String> pigUids = new LinkedHashMap<>();
    List<String> pigNames = new ArrayList<>();
    /**
     * Icon per tab position, index 0 for the first tab and index 1 for the second, applied by
     * setupTabIcons.
     */
    private int[] tabIcons = {
            R.drawable.ic_event,
            R.drawable.ic_mass_events
    };

    private void onFabClicked(View view) {
       openAddEvent();
    }

    /**
     * A blank key from the spinner only shows a warning and starts nothing; otherwise the uid
     * travels to CreateEventActivity as the "pigUid" extra and the shared collections are emptied
     * before the dialog is dismissed.
     */
    private void onProceedWithPig(CustomSearchableSpinner spinner, DialogInterface dialog, int which) {
        String selectedPigUid = Utils2.getSelectedKey(pigUids, spinner);
        if (Utils2.isBlank(selectedPigUid)) {
            Utils2.showWarningToast("Cannot proceed with selected pig!");
        } else {
            Intent myIntent = new Intent(this, CreateEventActivity.class);
            myIntent.setAction(Intent.ACTION_INSERT_OR_EDIT);
            myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            myIntent.putExtra("pigUid", selectedPigUid);
            startActivity(myIntent);
            pigNames = new ArrayList<>();
            pigUids = new LinkedHashMap<>();
            dialog.dismiss();
        }
    }

    private void onCancelAddEvent(DialogInterface dialog, int which) {
        pigNames = new ArrayList<>();
        pigUids = new LinkedHashMap<>();
        dialog.cancel();
    }

    /**
     * Resets the collections on every dismissal, which also covers closes where no button handler
     * has reset them.
     */
    private void onPigDialogDismissed(DialogInterface dialog) {
        pigNames = new ArrayList<>();
        pigUids = new LinkedHashMap<>();
    }

    /**
     * Called from the show listener because AlertDialog buttons exist only once the dialog is
     * shown, and getButton would return null earlier; the negative button gets the danger colour,
     * the positive the neutral one, both with white, non-capitalised text.
     */
    private void styleDialogButtons(DialogInterface dialog) {
        androidx.appcompat.app.AlertDialog alertDialog = (androidx.appcompat.app.AlertDialog) dialog;
        Button cancelButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        Button proceedButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);

        cancelButton.setBackgroundColor(getResources().getColor(R.color.danger_button_color));
        proceedButton.setBackgroundColor(getResources().getColor(R.color.neutral_button_color));
        cancelButton.setTextColor(getResources().getColor(R.color.bpWhite));
        proceedButton.setTextColor(getResources().getColor(R.color.bpWhite));

        cancelButton.setAllCaps(false);
        proceedButton.setAllCaps(false);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // Margins are in pixels, 20 left and right, and only the cancel button receives these
        // params.
        params.setMargins(20, 0, 20, 0);
        cancelButton.setLayoutParams(params);
    }

    private void styleTabLayout() {
        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(this, R.color.theme_accent));
        tabLayout.setTabTextColors(ContextCompat.getColor(this, R.color.bpLight_gray), ContextCompat.getColor(this, R.color.bpWhite));
    }

    /**
     * Expects at least two tabs, which setupWithViewPager creates from the pager adapter; getTabAt
     * returns null for a missing position and the chained calls would then throw. SRC_IN tints
     * each icon white while keeping its shape.
     */
    private void setupTabIcons() {
        tabLayout.getTabAt(0).setIcon(tabIcons[0]);
        tabLayout.getTabAt(1).setIcon(tabIcons[1]);

        tabLayout.getTabAt(1).getIcon().setColorFilter(getResources().getColor(R.color.bpWhite), PorterDuff.Mode.SRC_IN);
        tabLayout.getTabAt(0).getIcon().setColorFilter(getResources().getColor(R.color.bpWhite), PorterDuff.Mode.SRC_IN);
    }

    private void openAddEvent() {
        // Position 0 means an event for one pig, which needs a pig chosen first; the other
        // position opens the mass-event screen with no pig.
        if (tabLayout.getSelectedTabPosition() == 0) {
            // The selection limits the cursor to rows whose status is 'active', leaving out the
            // row whose uid is 'default'.
            Cursor cursor = PigAdapter.getInstance().fetchAllRecords("status = 'active' and uid <> 'default'");
            androidx.appcompat.app.AlertDialog.Builder pigDialog = new androidx.appcompat.app.AlertDialog.Builder(this);
            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.VERTICAL);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            );
            layoutParams.setMargins(50, 30, 50, 30);

            CustomSearchableSpinner pigSpinner = new CustomSearchableSpinner(this);
            pigSpinner.setLayoutParams(layoutParams);
            pigSpinner.setBackgroundResource(R.drawable.spinner_background);
            Utils2.populatePigSpinnerOptional(pigUids, pigNames, pigSpinner,
                    cursor, getString(R.string.search_for_record), this, false);
            layout.addView(pigSpinner);

            pigDialog.setView(layout);
            pigDialog.setTitle(getString(R.string.select_cattle_to_continue));
            // With cancelling disabled, back presses and outside touches do not close the dialog,
            // so it ends through one of its buttons.
            pigDialog.setCancelable(false);
            pigDialog.setPositiveButton(R.string.proceed, (dialog, which) -> onProceedWithPig(pigSpinner, dialog, which));
            pigDialog.setNegativeButton(R.string.cancel_add, (dialog, which) -> onCancelAddEvent(dialog, which));
            pigDialog.setOnDismissListener(this::onPigDialogDismissed);

            Dialog dialog = pigDialog.create();
            // Set on the created dialog, not the builder, so styling runs after show when the
            // buttons exist.
            dialog.setOnShowListener(this::styleDialogButtons);
            dialog.show();
        } else {
            Intent myIntent = new Intent(this, CreateMassEventActivity.class);
            myIntent.setAction(Intent.ACTION_INSERT_OR_EDIT);
            myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(myIntent);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_events_list);
        ButterKnife.bind(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        setSupportActionBar(toolbar);
        toolbar.setTitle("Events");

        EventsPagerAdapter eventsPagerAdapter = new EventsPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(eventsPagerAdapter);
        // Rebuilds the tabs from the adapter's pages, so setupTabIcons and styleTabLayout must
        // come after it or they would act on tabs that get replaced.
        tabLayout.setupWithViewPager(viewPager);
        setupTabIcons();
        styleTabLayout();
        fabNew.setOnClickListener(this::onFabClicked);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_events, menu);
        // These three items show only while the first page is current, judged by the page at the
        // moment the menu is built.
        menu.findItem(R.id.events_by_type).setVisible(viewPager.getCurrentItem() == 0);
        menu.findItem(R.id.print_pdf).setVisible(viewPager.getCurrentItem() == 0);
        menu.findItem(R.id.period).setVisible(viewPager.getCurrentItem() == 0);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // Up navigation reports a cancelled result to any caller and closes the screen; every
            // other item goes to the superclass.
            setResult(Activity.RESULT_CANCELED);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
