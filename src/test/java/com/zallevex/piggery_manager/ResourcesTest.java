/*
 * Checks the app's resources under Robolectric. Resource names come from the file names in
 * src/main/res/layout and src/main/res/menu, and each name is looked up as a resource id. Every
 * layout is then inflated under AppTheme, and every menu is inflated into a PopupMenu. A second
 * test checks that two report drawables load as BitmapDrawable.
 */
package com.zallevex.piggery_manager;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.PopupMenu;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    /**
     * Every layout and menu of the app builds under the app theme: view classes, attributes,
     * drawables and the menus' action views.
     */
    @Test
    public void everyLayoutAndMenuOfTheAppInflates() {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(context);
        for (String name : resourceNames("layout")) {
            // Passing a parent without attaching lets the root's layout attributes resolve.
            View view = inflater.inflate(resourceId(context, name, "layout"), new FrameLayout(context), false);
            assertNotNull(name, view);
        }
        for (String name : resourceNames("menu")) {
            PopupMenu popup = new PopupMenu(context, new View(context));
            popup.inflate(resourceId(context, name, "menu"));
            // A menu that inflates with no items fails, labelled with its name.
            assertTrue(name, popup.getMenu().size() > 0);
        }
    }

    /** The report builders cast these drawables to BitmapDrawable. */
    @Test
    public void reportImagesAreBitmaps() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(context.getDrawable(R.drawable.ic_logo_report) instanceof BitmapDrawable);
        assertTrue(context.getDrawable(R.drawable.no_internet) instanceof BitmapDrawable);
    }

    private static String[] resourceNames(String type) {
        // The path is relative to the working directory, so the test must run from the module
        // folder. A missing folder fails the next check.
        String[] files = new File("src/main/res/" + type).list();
        assertNotNull(type, files);
        // Turns file names into resource names, e.g. "report.xml" into "report".
        for (int i = 0; i < files.length; i++) files[i] = files[i].replace(".xml", "");
        return files;
    }

    private static int resourceId(Context context, String name, String type) {
        int id = context.getResources().getIdentifier(name, type, context.getPackageName());
        // getIdentifier returns 0 for a name with no resource, so a file without a matching
        // resource fails here.
        assertTrue(type + "/" + name, id != 0);
        return id;
    }
}
