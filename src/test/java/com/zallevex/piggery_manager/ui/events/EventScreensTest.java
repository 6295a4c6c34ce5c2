/*
 * Drives the event screens as a user would under Robolectric. It covers the single-pig form opened
 * from a pig's profile, the events list with its general and mass tabs, the card menus for edit,
 * copy and delete, and the PDF report. Pigs are added through ScreenDriver.addPig, forms are
 * filled by setting the fragment's fields directly, and saves go through the save menu item.
 * Results are checked in the database through the adapters, or through the toast, the latest
 * dialog or the next started activity. Lists fill after their activity is set up, so counts are
 * awaited with waitFor before they are asserted.
 */
package com.zallevex.piggery_manager.ui.events;

import static com.zallevex.piggery_manager.ui.pig.ScreenDriver.addPig;
import static com.zallevex.piggery_manager.ui.pig.ScreenDriver.captureReport;
import static com.zallevex.piggery_manager.ui.pig.ScreenDriver.openedPdfText;
import static com.zallevex.piggery_manager.ui.pig.ScreenDriver.clickButton;
import static com.zallevex.piggery_manager.ui.pig.ScreenDriver.clickPositive;
import static com.zallevex.piggery_manager.ui.pig.ScreenDriver.follow;
import static com.zallevex.piggery_manager.ui.pig.ScreenDriver.idle;
import static com.zallevex.piggery_manager.ui.pig.ScreenDriver.latestDialog;
import static com.zallevex.piggery_manager.ui.pig.ScreenDriver.pigColumn;
import static com.zallevex.piggery_manager.ui.pig.ScreenDriver.select;
import static com.zallevex.piggery_manager.ui.pig.ScreenDriver.toastText;
import static com.zallevex.piggery_manager.ui.pig.ScreenDriver.views;
import static com.zallevex.piggery_manager.ui.pig.ScreenDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.zallevex.piggery_manager.R;
import com.zallevex.piggery_manager.app.WalletApplication;
import com.zallevex.piggery_manager.db.adapter.EventAdapter;
import com.zallevex.piggery_manager.db.adapter.MassEventAdapter;
import com.zallevex.piggery_manager.db.adapter.PigAdapter;
import com.zallevex.piggery_manager.ui.pig.ShowPigActivity;
import com.zallevex.piggery_manager.util.CustomSearchableSpinner;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;


@RunWith(RobolectricTestRunner.class)
public class EventScreensTest {

    /** Spinners call back on a change of selection only, as on a device (this class only). */
    @BeforeClass
    public static void realSpinnerSelection() {
        // The property is global to the JVM, so it is set before the first test and cleared after
        // the last, which keeps other test classes on the default behaviour.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @AfterClass
    public static void defaultSpinnerSelection() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /**
     * Built once when the class loads, in the yyyy-MM-dd form typed into the date fields;
     * Locale.US keeps the digits ASCII.
     */
    private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());

    /** Opens the event form for a pig the way its profile's "new event" menu does. */
    private static CreateEventActivity openEventForm(String pigUid) {
        // The profile reads its pig from the pigUid extra; its new-event menu item starts the
        // form, and follow returns that started CreateEventActivity.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowPigActivity.class).putExtra("pigUid", pigUid);
        ShowPigActivity profile = Robolectric.buildActivity(ShowPigActivity.class, intent).setup().get();
        shadowOf(profile).clickMenuItem(R.id.action_new_event);
        CreateEventActivity host = follow(profile, CreateEventActivity.class);
        // Drains queued main-thread work before the caller fills the form.
        idle();
        return host;
    }

    private static CreateEventFragment form(CreateEventActivity host) {
        // The form fragment sits in fragment_container; the tests read and set its fields
        // directly.
        return (CreateEventFragment) host.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static void recordVaccination(String pigUid) {
        CreateEventActivity host = openEventForm(pigUid);
        CreateEventFragment form = form(host);
        select(form.eventType, "VACCINATED");
        form.date.setText(TODAY);
        form.vaccination.setText("Parvo");
        // Saves one vaccination named Parvo dated today; the list, edit, copy, delete and PDF
        // tests look for that name or that single event.
        shadowOf(host).clickMenuItem(R.id.menu_save);
    }

    private static EventsListActivity openEventsList() {
        EventsListActivity list = Robolectric.buildActivity(EventsListActivity.class).setup().get();
        idle();
        return list;
    }

    private static GeneralEventsFragment eventsTab(EventsListActivity list) {
        // Fragment 0 is the general events tab; the mass-event test reads the mass tab as fragment
        // 1.
        return (GeneralEventsFragment) list.getSupportFragmentManager().getFragments().get(0);
    }

    /** The first card's holder of a list, laid out as on screen. */
    private static <H extends RecyclerView.ViewHolder> H firstCard(RecyclerView rows) {
        waitFor(() -> rows.getAdapter().getItemCount() > 0);
        // Holders exist only after layout, so the list is measured and laid out at 1000 by 3000
        // pixels before position 0 is asked for; without this the lookup returns null.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1000, 3000);
        @SuppressWarnings("unchecked") H holder = (H) rows.findViewHolderForAdapterPosition(0);
        return holder;
    }

    private static String firstEventUid(String pigUid) {
        Cursor events = EventAdapter.getInstance().getAllByPig(pigUid);
        // Fails the test when the pig has no event, instead of returning null.
        assertTrue(events.moveToFirst());
        String uid = events.getString(events.getColumnIndexOrThrow("uid"));
        events.close();
        return uid;
    }

    @Test
    public void inseminationAndBirthFollowTheStageRules() {
        String gilt = addPig("G1", "FEMALE", "Weaner");
        CreateEventActivity host = openEventForm(gilt);
        CreateEventFragment form = form(host);
        select(form.eventType, "INSEMINATED");
        form.date.setText(TODAY);
        form.semen.setText("Duroc-7");
        form.nameOfTechnician.setText("Ann");
        shadowOf(host).clickMenuItem(R.id.menu_save);
        // Inseminating a female added at the Weaner stage moves her to gilt.
        assertEquals("gilt", pigColumn(gilt, "stage"));

        host = openEventForm(gilt);
        form = form(host);
        select(form.eventType, "GIVES_BIRTH");
        form.date.setText(TODAY);
        form.addFieldButton.performClick();
        idle(); // the button ignores a second tap until the first is handled
        form.addFieldButton.performClick();
        // Both rows get K1 on purpose, so that the first save is refused.
        String[] tags = {"K1", "K1"};
        for (int row = 0; row < 2; row++) {
            View piglet = form.parentLinearLayout.getChildAt(row);
            ((EditText) piglet.findViewById(R.id.name)).setText(tags[row]);
            select((Spinner) piglet.findViewById(R.id.gender), row == 0 ? "Female" : "Male");
        }
        // kidsTotal follows the number of piglet rows: two rows give "2".
        assertEquals("2", form.kidsTotal.getText().toString());
        // the same tag twice in one birth is refused like a tag already in the herd
        shadowOf(host).clickMenuItem(R.id.menu_save);
        // The error lands on the second row, the later of the two equal tags.
        EditText secondTag = form.parentLinearLayout.getChildAt(1).findViewById(R.id.name);
        assertEquals("Already registered!", String.valueOf(secondTag.getError()));
        assertFalse(host.isFinishing());
        // No piglet is stored and the form stays open, so the refusal comes before any insert.
        assertNull(PigAdapter.getInstance().getCattleByTag("K1"));
        secondTag.setText("K2");
        shadowOf(host).clickMenuItem(R.id.menu_save);

        // After the corrected save the mother is a sow in the lactating second stage, and each
        // piglet is stored at the piglet stage, added as BORN, with her tag as mother_tag.
        assertEquals("sow", pigColumn(gilt, "stage"));
        assertEquals("lactating", pigColumn(gilt, "second_stage"));
        Cursor kid = PigAdapter.getInstance().getCattleByTag("K1");
        assertNotNull(kid);
        assertEquals("G1", kid.getString(kid.getColumnIndexOrThrow("mother_tag")));
        assertEquals("piglet", kid.getString(kid.getColumnIndexOrThrow("stage")));
        assertEquals("BORN", kid.getString(kid.getColumnIndexOrThrow("add_case")));
        kid.close();
        assertNotNull(PigAdapter.getInstance().getCattleByTag("K2"));
    }

    @Test
    public void eventWithoutItsRequiredFieldIsRefused() {
        CreateEventActivity host = openEventForm(addPig("T1", "FEMALE", "Sow"));
        CreateEventFragment form = form(host);
        select(form.eventType, "TREATED");
        form.date.setText(TODAY);
        // A treatment with only a date is refused with the fill-required toast, and the form stays
        // open.
        shadowOf(host).clickMenuItem(R.id.menu_save);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.title_fill_required), toastText());
        assertFalse(host.isFinishing());
    }

    @Test
    public void pigletRowsStopAtTheFreeTierCap() {
        // Twenty-five pigs are in the herd before the form opens for the first of them.
        for (int i = 0; i < 25; i++) addPig("P" + i, "FEMALE", "Sow");
        CreateEventActivity host = openEventForm(uidOf("P0"));
        CreateEventFragment form = form(host);
        select(form.eventType, "GIVES_BIRTH");
        form.addFieldButton.performClick();
        // After one tap the layout holds a single row and a dialog is showing.
        assertEquals(1, form.parentLinearLayout.getChildCount());
        assertTrue(latestDialog().isShowing());
    }

    private static String uidOf(String tag) {
        // getCattleByTag returns null for an unknown tag, so an unknown tag throws here on
        // getString.
        Cursor pig = PigAdapter.getInstance().getCattleByTag(tag);
        String uid = pig.getString(pig.getColumnIndexOrThrow("uid"));
        pig.close();
        return uid;
    }

    @Test
    public void eventsListFiltersByTypeAndSearch() {
        String sow = addPig("S1", "FEMALE", "Sow");
        recordVaccination(sow);
        CreateEventActivity host = openEventForm(sow);
        CreateEventFragment form = form(host);
        select(form.eventType, "WEIGHED");
        form.date.setText(TODAY);
        form.weighedResult.setText("80");
        shadowOf(host).clickMenuItem(R.id.menu_save);
        // A weighing also writes its result into the pig's weight column.
        assertEquals(80f, Float.parseFloat(pigColumn(sow, "weight")), 0.001f);

        EventsListActivity list = openEventsList();
        GeneralEventsFragment tab = eventsTab(list);
        // With two events the count goes from 2, to 1 under the vaccinated filter, to 0 under a
        // search that matches nothing.
        waitFor(() -> tab.adapter.getItemCount() == 2);
        assertEquals(2, tab.adapter.getItemCount());
        shadowOf(list).clickMenuItem(R.id.vaccinated);
        waitFor(() -> tab.adapter.getItemCount() == 1);
        assertEquals(1, tab.adapter.getItemCount());
        // The search text goes straight into the tab's query listener, as typing in the search
        // view would.
        tab.onQueryTextChange("nothing-like-this");
        waitFor(() -> tab.adapter.getItemCount() == 0);
        assertEquals(0, tab.adapter.getItemCount());
    }

    @Test
    public void eventIsRecordedFromTheListsPigPicker() {
        String sow = addPig("S2", "FEMALE", "Sow");
        EventsListActivity list = openEventsList();
        // The list's add button opens a dialog with a pig picker; picking entry 0 and confirming
        // starts the form with that pig's uid in the pigUid extra.
        list.fabNew.performClick();
        Dialog picker = latestDialog();
        CustomSearchableSpinner pigs = views(picker, CustomSearchableSpinner.class).get(0);
        pigs.setSelection(0);
        clickPositive(picker);
        CreateEventActivity host = follow(list, CreateEventActivity.class);
        assertEquals(sow, host.getIntent().getStringExtra("pigUid"));
    }

    @Test
    public void eventIsEditedFromItsCard() {
        String sow = addPig("S3", "FEMALE", "Sow");
        recordVaccination(sow);
        EventsListActivity list = openEventsList();
        EventsRecyclerAdapter.ItemViewHolder card = firstCard(eventsTab(list).mRecyclerView);
        // The card's menu handler is called directly with a menu item carrying the edit id.
        card.onMenuItemClick(new RoboMenuItem(R.id.edit));
        CreateEventActivity host = follow(list, CreateEventActivity.class);
        idle();
        CreateEventFragment form = form(host);
        // The edit form is filled from the stored event; saving updates that event, and the pig's
        // first event then reads Erysipelas.
        assertEquals("Parvo", form.vaccination.getText().toString());
        form.vaccination.setText("Erysipelas");
        shadowOf(host).clickMenuItem(R.id.menu_save);
        Cursor event = EventAdapter.getInstance().getEvent(firstEventUid(sow));
        assertEquals("Erysipelas", event.getString(event.getColumnIndexOrThrow("vaccination")));
        event.close();
    }

    @Test
    public void vaccinationIsCopiedToTheOtherPig() {
        String first = addPig("C1", "FEMALE", "Sow");
        String second = addPig("C2", "MALE", "Boar");
        recordVaccination(first);
        EventsListActivity list = openEventsList();
        EventsRecyclerAdapter.ItemViewHolder card = firstCard(eventsTab(list).mRecyclerView);
        // Copy opens a dialog whose multi-select pig spinner starts with the card's own pig
        // ticked.
        card.onMenuItemClick(new RoboMenuItem(R.id.copy_event));
        Dialog dialog = latestDialog();
        CustomSearchableSpinner pigs = views(dialog, CustomSearchableSpinner.class).get(0);
        // An ACTION_UP touch opens the spinner's tick list, as a tap would.
        pigs.onTouch(pigs, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        Dialog ticks = latestDialog();
        clickButton(ticks, DialogInterface.BUTTON_NEGATIVE); // "Clear" unticks the pre-selected pig
        ListView rows = views(ticks, ListView.class).get(0);
        for (int i = 0; i < rows.getCount(); i++) {
            // Rows are matched by a label that starts with the tag, so only C2 is ticked and the
            // selection count is 1.
            if (rows.getItemAtPosition(i).toString().startsWith("C2")) rows.performItemClick(null, i, i);
        }
        clickPositive(ticks);
        assertEquals(1, pigs.getSelectedItems().size());
        // Confirming copies the event to the selected pig; the second pig's first event then
        // carries Parvo.
        clickPositive(dialog);
        assertEquals("Event successfully copied!", toastText());
        Cursor copy = EventAdapter.getInstance().getEvent(firstEventUid(second));
        assertEquals("Parvo", copy.getString(copy.getColumnIndexOrThrow("vaccination")));
        copy.close();
    }

    @Test
    public void newEventIsDeletedFromItsCard() {
        String sow = addPig("S4", "FEMALE", "Sow");
        recordVaccination(sow);
        EventsListActivity list = openEventsList();
        EventsRecyclerAdapter.ItemViewHolder card = firstCard(eventsTab(list).mRecyclerView);
        // Delete asks for confirmation first; once confirmed, the pig has no events left.
        card.onMenuItemClick(new RoboMenuItem(R.id.delete));
        clickPositive(latestDialog());
        Cursor events = EventAdapter.getInstance().getAllByPig(sow);
        assertEquals(0, events.getCount());
        events.close();
    }

    @Test
    public void eventsPdfNeedsPremiumThenListsTheEvents() throws Exception {
        recordVaccination(addPig("S5", "FEMALE", "Sow"));
        EventsListActivity list = openEventsList();
        // Before the purchase flag is set, the PDF menu only shows a dialog and starts no
        // activity.
        shadowOf(list).clickMenuItem(R.id.print_pdf);
        assertTrue(latestDialog().isShowing());
        assertNull(shadowOf(list).getNextStartedActivity());

        WalletApplication.setOnetimePurchase(true);
        // The capture is set up before the menu click that writes the report, so openedPdfText can
        // read that report back.
        java.io.ByteArrayOutputStream pdf = captureReport();
        shadowOf(list).clickMenuItem(R.id.print_pdf);
        idle();
        String text = openedPdfText(list, pdf);
        // The extracted text serves as the assertion message, so a failure shows what the PDF
        // held.
        assertTrue(text, text.contains("Vaccinated") && text.contains("Parvo"));
    }

    @Test
    public void massEventIsRecordedEditedAndDeleted() {
        EventsListActivity list = openEventsList();
        // Page 1 is the mass events tab; the add button there starts the mass-event form.
        list.viewPager.setCurrentItem(1);
        idle();
        list.fabNew.performClick();
        CreateMassEventActivity host = follow(list, CreateMassEventActivity.class);
        CreateMassEventFragment form = (CreateMassEventFragment) host.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // An empty mass form is refused with the same fill-required toast as the single-pig form.
        shadowOf(host).clickMenuItem(R.id.menu_save);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.title_fill_required), toastText());
        select(form.eventType, "VACCINATION");
        form.date.setText(TODAY);
        form.vaccination.setText("Swine flu");
        shadowOf(host).clickMenuItem(R.id.menu_save);
        // A successful save closes the form.
        assertTrue(host.isFinishing());

        // The list is opened again so that it loads the new mass event from the database.
        list = openEventsList();
        list.viewPager.setCurrentItem(1);
        idle();
        MassEventsFragment tab = (MassEventsFragment) list.getSupportFragmentManager().getFragments().get(1);
        waitFor(() -> tab.adapter.getItemCount() == 1);
        assertEquals(1, tab.adapter.getItemCount());
        MassEventsRecyclerAdapter.ItemViewHolder card = firstCard(tab.mRecyclerView);
        card.onMenuItemClick(new RoboMenuItem(R.id.edit));
        host = follow(list, CreateMassEventActivity.class);
        form = (CreateMassEventFragment) host.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertEquals("Swine flu", form.vaccination.getText().toString());
        select(form.eventType, "OTHER");
        form.name.setText("Fence check");
        shadowOf(host).clickMenuItem(R.id.menu_save);
        // The first stored mass event now carries the OTHER type and the new name, so the save
        // edited it.
        Cursor all = MassEventAdapter.getInstance().fetchAllRecords();
        assertTrue(all.moveToFirst());
        assertEquals("OTHER", all.getString(all.getColumnIndexOrThrow("type")));
        assertEquals("Fence check", all.getString(all.getColumnIndexOrThrow("name")));
        all.close();

        // The holder taken before the edit still serves for delete; once it is confirmed, no mass
        // events remain.
        card.onMenuItemClick(new RoboMenuItem(R.id.delete));
        clickPositive(latestDialog());
        all = MassEventAdapter.getInstance().fetchAllRecords();
        assertEquals(0, all.getCount());
        all.close();
    }
}
