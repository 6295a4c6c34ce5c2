/*
 * Exercises the pig screens through ScreenDriver, which adds pigs by tapping the real list and
 * form, then checks both the screens and the rows PigAdapter stores. Tests cover the list's search
 * and breed filter, the free-tier limit, editing and breed quick-add on the form, and the profile.
 * On the profile they cover details and children, the stage and breeding-status dialogs, archiving
 * with income, deletion and the two PDF reports. Lists and the events tab fill in later, so their
 * counts are awaited with waitFor. Menu clicks and dialogs are driven directly and their results
 * read back from the database.
 */
package com.zallevex.piggery_manager.ui.pig;

import static com.zallevex.piggery_manager.ui.pig.ScreenDriver.addPig;
import static com.zallevex.piggery_manager.ui.pig.ScreenDriver.captureReport;
import static com.zallevex.piggery_manager.ui.pig.ScreenDriver.openedPdfText;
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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.zallevex.piggery_manager.R;
import com.zallevex.piggery_manager.app.WalletApplication;
import com.zallevex.piggery_manager.db.adapter.IncomeAdapter;
import com.zallevex.piggery_manager.db.adapter.PigAdapter;
import com.zallevex.piggery_manager.ui.events.CreateEventActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PigScreensTest {

    /** Spinners call back on a change of selection only, as on a device (this class only). */
    @BeforeClass
    public static void realSpinnerSelection() {
        // A system property that Robolectric's spinner shadow reads, so it has to be set before
        // any test here builds a screen.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @AfterClass
    public static void defaultSpinnerSelection() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /**
     * Opens a profile the way a tapped row does, by the pigUid extra, and idles so the details
     * have loaded before callers read them.
     */
    private static ShowPigActivity openPig(String uid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowPigActivity.class).putExtra("pigUid", uid);
        ShowPigActivity activity = Robolectric.buildActivity(ShowPigActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Relies on the details tab being the first fragment the activity holds; the events tab is at
     * index 1.
     */
    private static ShowDetailsFragment details(ShowPigActivity activity) {
        return (ShowDetailsFragment) activity.getSupportFragmentManager().getFragments().get(0);
    }

    @Test
    public void addedPigsAreListedFilteredAndOpened() {
        // A female added at the Sow stage is stored as active, with stage "sow" and second stage
        // "non_lactating", the lower-case keys behind the form's labels.
        String sow = addPig("S1", "FEMALE", "Sow");
        String boar = addPig("B1", "MALE", "Boar");
        assertEquals("active", pigColumn(sow, "status"));
        assertEquals("sow", pigColumn(sow, "stage"));
        assertEquals("non_lactating", pigColumn(sow, "second_stage"));

        PigListActivity list = Robolectric.buildActivity(PigListActivity.class).setup().get();
        idle();
        PigListFragment fragment = (PigListFragment) list.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        RecyclerView rows = fragment.mRecyclerView;
        // The count is awaited before it is asserted; if two seconds pass without reaching it, the
        // assert that follows fails.
        waitFor(() -> rows.getAdapter().getItemCount() == 2);
        assertEquals(2, rows.getAdapter().getItemCount());
        fragment.onQueryTextChange("S1");
        waitFor(() -> rows.getAdapter().getItemCount() == 1);
        assertEquals(1, rows.getAdapter().getItemCount());
        // The RecyclerView has no parent to size it, so measuring and laying it out by hand in a
        // 1000-pixel square creates the row view that gets clicked.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 1000);
        rows.getChildAt(0).performClick();
        // The row opens the profile with the pig's uid in the pigUid extra.
        assertEquals(sow, shadowOf(list).getNextStartedActivity().getStringExtra("pigUid"));

        fragment.onQueryTextChange("");
        waitFor(() -> rows.getAdapter().getItemCount() == 2);
        // The boar's breed is written straight to the table, then the breed spinner is moved to
        // landrace by its id from breedIds, so the filter must keep one of the two pigs.
        android.content.ContentValues landrace = new android.content.ContentValues();
        landrace.put("breed_id", "landrace");
        PigAdapter.getInstance().updateRecord(boar, landrace);
        select(fragment.breedSpinner, fragment.breedIds.get("landrace"));
        waitFor(() -> rows.getAdapter().getItemCount() == 1);
        assertEquals(1, rows.getAdapter().getItemCount());
    }

    @Test
    public void pigWithoutTagIsRefused() {
        // With an empty tag, no row with that tag exists and addPig returns null; the form shows
        // the required-field toast and nothing is saved.
        assertNull(addPig("", "FEMALE", "Gilt"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.title_fill_required), toastText());
        assertEquals(0, PigAdapter.getInstance().getTotalCount());
    }

    @Test
    public void twentySixthPigOnFreeTierBringsSubscriptionDialog() {
        // Twenty-five pigs fill the free tier, so the next tap on add opens the premium dialog
        // instead of starting the form.
        for (int i = 0; i < 25; i++) addPig("P" + i, "FEMALE", "Gilt");
        PigListActivity list = Robolectric.buildActivity(PigListActivity.class).setup().get();
        list.findViewById(R.id.fab_new_farm_item).performClick();
        assertNull(shadowOf(list).getNextStartedActivity());
        Dialog dialog = latestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.title_premium_feature),
                shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void editingPigFromProfileUpdatesIt() {
        String uid = addPig("E1", "FEMALE", "Gilt");
        ShowPigActivity profile = openPig(uid);
        // The edit item starts the form for this pig; follow builds it from the recorded intent,
        // and after an idle the tag field is pre-filled.
        shadowOf(profile).clickMenuItem(R.id.action_edit);
        CreatePigActivity host = follow(profile, CreatePigActivity.class);
        CreatePigFragment form = (CreatePigFragment) host.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        idle();
        assertEquals("E1", form.tagNo.getText().toString());
        form.name.setText("Bella");
        // Saving writes the new name to the same uid and closes the form.
        shadowOf(host).clickMenuItem(R.id.menu_save);
        assertEquals("Bella", pigColumn(uid, "name"));
        assertTrue(host.isFinishing());
    }

    @Test
    public void quickAddedBreedIsStored() {
        PigListActivity list = Robolectric.buildActivity(PigListActivity.class).setup().get();
        list.findViewById(R.id.fab_new_farm_item).performClick();
        CreatePigActivity host = follow(list, CreatePigActivity.class);
        CreatePigFragment form = (CreatePigFragment) host.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Picking the "other" breed label opens a dialog whose first text field takes the name;
        // confirming must store exactly one breed row called Hampshire.
        select(form.breed, RuntimeEnvironment.getApplication().getString(R.string.other_specify_breed));
        Dialog dialog = latestDialog();
        views(dialog, EditText.class).get(0).setText("Hampshire");
        clickPositive(dialog);
        Cursor breed = com.zallevex.piggery_manager.db.adapter.BreedAdapter.getInstance()
                .fetchAllRecords("name = ?", new String[]{"Hampshire"}, null);
        assertEquals(1, breed.getCount());
        breed.close();
    }

    @Test
    public void profileShowsDetailsAndChildren() {
        String sow = addPig("M1", "FEMALE", "Sow");
        String piglet = addPig("K1", "FEMALE", "Piglet");
        android.content.ContentValues values = new android.content.ContentValues();
        // The piglet is linked by the mother's tag, not her uid, and that link makes the mother's
        // profile list one child.
        values.put("mother_tag", "M1");
        PigAdapter.getInstance().updateRecord(piglet, values);
        ShowPigActivity profile = openPig(sow);
        ShowDetailsFragment details = details(profile);
        assertEquals("M1", details.tvTagNo.getText().toString());
        assertEquals(1, details.childrenAdapter.getItemCount());

        ShowPigActivity kid = openPig(piglet);
        // On the piglet's profile tvSire shows the parent tag, and goToAnimal opens the mother by
        // uid.
        assertEquals("M1", details(kid).tvSire.getText().toString());
        details(kid).goToAnimal.performClick();
        assertEquals(sow, shadowOf(kid).getNextStartedActivity().getStringExtra("pigUid"));
    }

    @Test
    public void pictureNeedsFarmAccount() {
        ShowPigActivity profile = openPig(addPig("F1", "FEMALE", "Sow"));
        // Without a farm account the picture button only shows a toast.
        details(profile).buttonPicture.performClick();
        assertEquals("You need to have a farm account to upload pictures!", toastText());
    }

    @Test
    public void stageIsChanged() {
        String uid = addPig("G1", "FEMALE", "Gilt");
        ShowPigActivity profile = openPig(uid);
        // The stage dialog's first spinner is set by its label, and the stage is stored as the
        // lower-case key.
        shadowOf(profile).clickMenuItem(R.id.action_change_stage);
        Dialog dialog = latestDialog();
        select(views(dialog, Spinner.class).get(0), "Sow");
        clickPositive(dialog);
        assertEquals("sow", pigColumn(uid, "stage"));
    }

    @Test
    public void breedingStatusIsChanged() {
        String uid = addPig("L1", "FEMALE", "Sow");
        ShowPigActivity profile = openPig(uid);
        shadowOf(profile).clickMenuItem(R.id.action_change_status);
        // Choosing the status the sow already has and confirming starts no screen; a different
        // status is then saved as "lactating".
        Dialog same = latestDialog();
        select(views(same, Spinner.class).get(0), "Non Lactating");
        clickPositive(same);
        assertNull(shadowOf(profile).getNextStartedActivity());

        shadowOf(profile).clickMenuItem(R.id.action_change_status);
        Dialog dialog = latestDialog();
        select(views(dialog, Spinner.class).get(0), "Lactating");
        clickPositive(dialog);
        assertEquals("lactating", pigColumn(uid, "second_stage"));
    }

    @Test
    public void soldPigIsArchivedWithIncomeThenEditedAndUnarchived() {
        String uid = addPig("A1", "MALE", "Boar");
        ShowPigActivity profile = openPig(uid);
        // The remove item opens the archive dialog; with Sold chosen, its text fields in layout
        // order are reason, date, amount and notes.
        shadowOf(profile).clickMenuItem(R.id.action_remove_from_dairy);
        Dialog dialog = latestDialog();
        select(views(dialog, Spinner.class).get(0), "Sold");
        java.util.List<EditText> fields = views(dialog, EditText.class); // reason, date, amount, notes
        fields.get(1).setText("2024-03-01");
        fields.get(2).setText("150");
        // Confirming archives the pig with delete case "sold" and records an income of 150 for it.
        clickPositive(dialog);
        assertEquals("archived", pigColumn(uid, "status"));
        assertEquals("sold", pigColumn(uid, "delete_case"));
        // The cursor is read without moveToFirst, so getIncomeForPig is relied on to return it
        // already on the row.
        Cursor income = IncomeAdapter.getInstance().getIncomeForPig(uid);
        assertNotNull(income);
        assertEquals(150.0, income.getDouble(income.getColumnIndexOrThrow("amount")), 0.001);
        income.close();

        // Archiving starts a fresh profile for the pig; its editArchive button reopens the dialog,
        // where the third text field is the amount, and saving makes the pig's income read 175.
        ShowPigActivity archived = follow(profile, ShowPigActivity.class);
        idle();
        details(archived).editArchive.performClick();
        Dialog edit = latestDialog();
        views(edit, EditText.class).get(2).setText("175");
        clickPositive(edit);
        income = IncomeAdapter.getInstance().getIncomeForPig(uid);
        assertEquals(175.0, income.getDouble(income.getColumnIndexOrThrow("amount")), 0.001);
        income.close();

        // Unarchiving asks for confirmation and sets the status back to active.
        shadowOf(archived).clickMenuItem(R.id.action_unarchive);
        clickPositive(latestDialog());
        assertEquals("active", pigColumn(uid, "status"));
    }

    @Test
    public void archiveWithoutDateIsRefused() {
        String uid = addPig("A2", "FEMALE", "Sow");
        ShowPigActivity profile = openPig(uid);
        shadowOf(profile).clickMenuItem(R.id.action_remove_from_dairy);
        Dialog dialog = latestDialog();
        // Dead chosen with the date left empty is refused with a toast, and the pig stays active.
        select(views(dialog, Spinner.class).get(0), "Dead");
        clickPositive(dialog);
        assertEquals("Please fill date and reason!", toastText());
        assertEquals("active", pigColumn(uid, "status"));
    }

    @Test
    public void newPigIsDeletedLocally() {
        String uid = addPig("D1", "FEMALE", "Sow");
        ShowPigActivity profile = openPig(uid);
        // Confirming removes the newly added pig from the local table and closes the profile.
        shadowOf(profile).clickMenuItem(R.id.action_delete_cattle);
        clickPositive(latestDialog());
        assertNull(PigAdapter.getInstance().getPig(uid));
        assertTrue(profile.isFinishing());
    }

    @Test
    public void detailsPdfNeedsPremiumThenListsThePig() throws Exception {
        ShowPigActivity profile = openPig(addPig("R1", "FEMALE", "Sow"));
        // Without premium the PDF item only shows a dialog and opens no viewer.
        shadowOf(profile).clickMenuItem(R.id.print_pdf);
        assertTrue(latestDialog().isShowing());
        assertNull(shadowOf(profile).getNextStartedActivity());

        // The one-time purchase flag unlocks the report; captureReport runs before the click so
        // the report's bytes go to the returned stream.
        WalletApplication.setOnetimePurchase(true);
        java.io.ByteArrayOutputStream pdf = captureReport();
        shadowOf(profile).clickMenuItem(R.id.print_pdf);
        idle();
        // openedPdfText checks the viewer intent and joins the text of every page for the asserts.
        String text = openedPdfText(profile, pdf);
        assertTrue(text, text.contains("General Details") && text.contains("R1"));
    }

    @Test
    public void weightPdfNeedsExportPermissionThenListsWeighings() throws Exception {
        String uid = addPig("W1", "FEMALE", "Sow");
        // Two weighings: weight 80 on 2024-01-02 through the short overload, then 85.3 on
        // 2024-01-12.
        addEvent(uid, "WEIGHED");
        addEvent(uid, "WEIGHED", "2024-01-12", 85.3f);
        ShowPigActivity profile = openPig(uid);
        android.content.Context app = RuntimeEnvironment.getApplication();
        // A Worker holding only Edit Records is refused the weight report by a toast naming the
        // Export Reports permission.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.key_user_role), "Worker")
                .putString(app.getString(R.string.key_user_permissions), "Edit Records").commit();
        shadowOf(profile).clickMenuItem(R.id.weight_tracker);
        assertTrue(toastText().contains("Export Reports"));

        // Adding Export Reports to the comma-separated permissions lets the report through.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.key_user_permissions), "Edit Records, Export Reports").commit();
        java.io.ByteArrayOutputStream pdf = captureReport();
        shadowOf(profile).clickMenuItem(R.id.weight_tracker);
        idle();
        String text = openedPdfText(profile, pdf);
        // Rows read date then weight; the later row holds 85.3 and a gain of 5.30, which is 85.3
        // minus 80.
        assertTrue(text, text.contains("Growth Table") && text.contains("Jan 02, 2024 80"));
        // The gain is rounded like the other columns, not 5.300003.
        assertTrue(text, text.contains("85.3 5.30 10"));
    }

    /**
     * The short form writes the first weighing: dated 2024-01-02 with weight 80.
     */
    private static void addEvent(String pigUid, String type) {
        addEvent(pigUid, type, "2024-01-02", 80f);
    }

    /**
     * Writes an event straight through EventAdapter, skipping the event form. The pig is attached
     * as a model built from its stored row. Every event gets the same vaccination, empty notes and
     * NOT_SYNCED status whatever its type.
     */
    private static void addEvent(String pigUid, String type, String date, float weight) {
        model.EventModel event = new model.EventModel();
        event.setPig(PigAdapter.getInstance().buildModelInstance(PigAdapter.getInstance().getPig(pigUid)));
        event.setDate(date);
        event.setType(type);
        event.setVaccination("Parvo");
        event.setWeighedResult(weight);
        event.setNotes("");
        event.setSyncStatus("NOT_SYNCED");
        com.zallevex.piggery_manager.db.adapter.EventAdapter.getInstance()
                .addRecord(event, com.zallevex.piggery_manager.db.adapter.DatabaseAdapter.UpdateMethod.insert);
    }

    @Test
    public void eventsTabListsThePigsEventsAndMenuOpensNewEvent() {
        String uid = addPig("V1", "FEMALE", "Sow");
        addEvent(uid, "VACCINATED");
        ShowPigActivity profile = openPig(uid);
        // The events tab is the second fragment and fills in later, so its count is awaited.
        ShowEventsFragment tab = (ShowEventsFragment) profile.getSupportFragmentManager().getFragments().get(1);
        waitFor(() -> tab.adapter.getItemCount() == 1);
        assertEquals(1, tab.adapter.getItemCount());

        // The new-event item starts CreateEventActivity for this pig by the pigUid extra and
        // ACTION_INSERT_OR_EDIT.
        shadowOf(profile).clickMenuItem(R.id.action_new_event);
        Intent next = shadowOf(profile).getNextStartedActivity();
        assertEquals(CreateEventActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(uid, next.getStringExtra("pigUid"));
        assertEquals(Intent.ACTION_INSERT_OR_EDIT, next.getAction());
    }
}
