/*
 * Covers the farm setup screens end to end. Names typed into the add dialog, breeds on the setup
 * screen and groups on the list reached through its first menu item, show up in the pig form's
 * spinners. A breed is renamed by tapping its row, and deleting a group clears group_id on its
 * pigs. Dialog and navigation helpers come from ScreenDriver, and polling comes from
 * FeedScreensTest.waitUntil, because list rows arrive from a loader after the screen starts.
 */
package com.zallevex.piggery_manager.ui.setup;

import static com.zallevex.piggery_manager.ui.feeds.FeedScreensTest.waitUntil;
import static com.zallevex.piggery_manager.ui.pig.ScreenDriver.addPig;
import static com.zallevex.piggery_manager.ui.pig.ScreenDriver.clickPositive;
import static com.zallevex.piggery_manager.ui.pig.ScreenDriver.follow;
import static com.zallevex.piggery_manager.ui.pig.ScreenDriver.idle;
import static com.zallevex.piggery_manager.ui.pig.ScreenDriver.latestDialog;
import static com.zallevex.piggery_manager.ui.pig.ScreenDriver.pigColumn;
import static com.zallevex.piggery_manager.ui.pig.ScreenDriver.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.zallevex.piggery_manager.R;
import com.zallevex.piggery_manager.db.adapter.BreedAdapter;
import com.zallevex.piggery_manager.db.adapter.GroupAdapter;
import com.zallevex.piggery_manager.db.adapter.PigAdapter;
import com.zallevex.piggery_manager.ui.pig.CreatePigActivity;
import com.zallevex.piggery_manager.ui.pig.PigListActivity;
import com.zallevex.piggery_manager.ui.setup.groups.GroupListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FarmSetupScreensTest {

    /**
     * Clicks fab_new, types into the dialog's first EditText and confirms. It is package-visible
     * so other setup tests can reuse it.
     */
    static void addByDialog(android.app.Activity screen, String name) {
        screen.findViewById(R.id.fab_new).performClick();
        Dialog dialog = latestDialog();
        views(dialog, EditText.class).get(0).setText(name);
        clickPositive(dialog);
    }

    static List<String> labels(Spinner spinner) {
        List<String> labels = new ArrayList<>();
        // Reads every adapter item, including any placeholder entry, so callers check with
        // contains rather than comparing whole lists.
        for (int i = 0; i < spinner.getCount(); i++) labels.add(spinner.getItemAtPosition(i).toString());
        return labels;
    }

    @Test
    public void breedAndGroupAddedInSetupAreOfferedInPigForm() {
        FarmSetupActivity setup = Robolectric.buildActivity(FarmSetupActivity.class).setup().get();
        addByDialog(setup, "Kenyan Hampshire");
        // The first menu item opens the group list, and follow starts the intent it sent.
        shadowOf(setup).clickMenuItem(Menu.FIRST);
        GroupListActivity groups = follow(setup, GroupListActivity.class);
        addByDialog(groups, "Weaners pen 2");

        PigListActivity pigs = Robolectric.buildActivity(PigListActivity.class).setup().get();
        pigs.findViewById(R.id.fab_new_farm_item).performClick();
        CreatePigActivity form = follow(pigs, CreatePigActivity.class);
        // Idling lets the form fill its spinners from the database.
        idle();
        Spinner breed = form.findViewById(R.id.breed);
        Spinner group = form.findViewById(R.id.group);
        assertTrue(labels(breed).toString(), labels(breed).contains("Kenyan Hampshire"));
        assertTrue(labels(group).toString(), labels(group).contains("Weaners pen 2"));
    }

    /** The row showing the given name, once the list's loader has delivered it. */
    static View row(RecyclerView rows, String name) {
        // A one-element array, because the lambda cannot assign a local variable.
        View[] found = new View[1];
        waitUntil(() -> {
            // The RecyclerView is measured and laid out on each poll so rows delivered since the
            // last try are bound as children; without this, getChildCount stays 0.
            rows.measure(0, 0);
            rows.layout(0, 0, 1000, 4000);
            for (int i = 0; i < rows.getChildCount(); i++) {
                TextView primary = rows.getChildAt(i).findViewById(R.id.primary_text);
                // If several rows share the name, the last one wins.
                if (name.contentEquals(primary.getText())) found[0] = rows.getChildAt(i);
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void breedIsRenamedFromItsRow() {
        FarmSetupActivity setup = Robolectric.buildActivity(FarmSetupActivity.class).setup().get();
        addByDialog(setup, "Kenyan Hampshire");
        RecyclerView rows = setup.findViewById(R.id.item_recycler_view);
        row(rows, "Kenyan Hampshire").performClick();
        Dialog dialog = latestDialog();
        EditText name = views(dialog, EditText.class).get(0);
        assertEquals("Kenyan Hampshire", name.getText().toString());
        name.setText("Hampshire");
        clickPositive(dialog);

        // Waits for the new name to show, then checks that the old name is gone from the table, so
        // the rename updated the row instead of adding one.
        row(rows, "Hampshire");
        Cursor renamed = BreedAdapter.getInstance().fetchAllRecords("name = ?", new String[]{"Kenyan Hampshire"}, null);
        assertEquals(0, renamed.getCount());
        renamed.close();
    }

    @Test
    public void deletedGroupLeavesItsPigsWithoutAGroup() {
        // addPig returns the pig's id as a string, which updateRecord and pigColumn take.
        String pig = addPig("T1", "FEMALE", "Gilt");
        GroupListActivity groups = Robolectric.buildActivity(GroupListActivity.class).setup().get();
        addByDialog(groups, "Pen A");
        Cursor group = GroupAdapter.getInstance().fetchAllRecords("name = ?", new String[]{"Pen A"}, null);
        group.moveToFirst();
        ContentValues inGroup = new ContentValues();
        // The group's uid is looked up by name and written straight into the pig's group_id.
        inGroup.put("group_id", group.getString(group.getColumnIndexOrThrow("uid")));
        group.close();
        PigAdapter.getInstance().updateRecord(pig, inGroup);

        RecyclerView rows = follow(groups, GroupListActivity.class).findViewById(R.id.item_recycler_view);
        View penA = row(rows, "Pen A");
        // The secondary text counts the pigs in the group: here, one.
        assertEquals("(1) Pigs", ((TextView) penA.findViewById(R.id.secondary_text)).getText().toString());
        ((PopupMenu.OnMenuItemClickListener) rows.getChildViewHolder(penA))
                .onMenuItemClick(new RoboMenuItem(R.id.context_menu_delete));
        // The delete only happens after the confirm dialog's positive button.
        clickPositive(latestDialog());

        // Once the list is empty, the pig's group_id reads as an empty string, not as the old uid.
        waitUntil(() -> rows.getAdapter().getItemCount() == 0);
        assertEquals("", pigColumn(pig, "group_id"));
    }
}
