package com.zallevex.piggery_manager.ui.setup;

import static com.zallevex.piggery_manager.ui.pig.ScreenDriver.clickPositive;
import static com.zallevex.piggery_manager.ui.pig.ScreenDriver.follow;
import static com.zallevex.piggery_manager.ui.pig.ScreenDriver.idle;
import static com.zallevex.piggery_manager.ui.pig.ScreenDriver.latestDialog;
import static com.zallevex.piggery_manager.ui.pig.ScreenDriver.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.Cursor;
import android.view.Menu;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zallevex.piggery_manager.R;
import com.zallevex.piggery_manager.db.adapter.BreedAdapter;
import com.zallevex.piggery_manager.ui.pig.CreatePigActivity;
import com.zallevex.piggery_manager.ui.pig.PigListActivity;
import com.zallevex.piggery_manager.ui.setup.groups.GroupListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FarmSetupScreensTest {

    static void addByDialog(android.app.Activity screen, String name) {
        screen.findViewById(R.id.fab_new).performClick();
        Dialog dialog = latestDialog();
        views(dialog, EditText.class).get(0).setText(name);
        clickPositive(dialog);
    }

    static List<String> labels(Spinner spinner) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) labels.add(spinner.getItemAtPosition(i).toString());
        return labels;
    }

    @Test
    public void breedAndGroupAddedInSetupAreOfferedInPigForm() {
        FarmSetupActivity setup = Robolectric.buildActivity(FarmSetupActivity.class).setup().get();
        addByDialog(setup, "Kenyan Hampshire");
        shadowOf(setup).clickMenuItem(Menu.FIRST);
        GroupListActivity groups = follow(setup, GroupListActivity.class);
        addByDialog(groups, "Weaners pen 2");

        PigListActivity pigs = Robolectric.buildActivity(PigListActivity.class).setup().get();
        pigs.findViewById(R.id.fab_new_farm_item).performClick();
        CreatePigActivity form = follow(pigs, CreatePigActivity.class);
        idle();
        Spinner breed = form.findViewById(R.id.breed);
        Spinner group = form.findViewById(R.id.group);
        assertTrue(labels(breed).toString(), labels(breed).contains("Kenyan Hampshire"));
        assertTrue(labels(group).toString(), labels(group).contains("Weaners pen 2"));
    }

    @Test
    public void breedIsRenamedFromItsRow() {
        FarmSetupActivity setup = Robolectric.buildActivity(FarmSetupActivity.class).setup().get();
        addByDialog(setup, "Kenyan Hampshire");
        RecyclerView rows = setup.findViewById(R.id.item_recycler_view);
        com.zallevex.piggery_manager.ui.feeds.FeedScreensTest.waitUntil(() -> rows.getAdapter().getItemCount() > 6);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 4000);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView name = rows.getChildAt(i).findViewById(R.id.primary_text);
            if ("Kenyan Hampshire".contentEquals(name.getText())) rows.getChildAt(i).performClick();
        }
        Dialog dialog = latestDialog();
        EditText name = views(dialog, EditText.class).get(0);
        assertEquals("Kenyan Hampshire", name.getText().toString());
        name.setText("Hampshire");
        clickPositive(dialog);

        Cursor breeds = BreedAdapter.getInstance().fetchAllRecords("name = ?", new String[]{"Hampshire"}, null);
        assertEquals(1, breeds.getCount());
        breeds.close();
    }
}
