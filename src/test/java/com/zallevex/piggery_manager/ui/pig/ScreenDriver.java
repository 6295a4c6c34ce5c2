/*
 * Static helpers that let tests act through the real screens instead of writing rows. addPig taps
 * the list's add button and fills the form, and follow turns an intent an activity recorded into a
 * built activity. select, latestDialog, views and clickButton work spinners and dialogs. Helpers
 * that trigger posted work idle the main looper before returning, so callers can read the screen
 * or the database next. captureReport and openedPdfText work as a pair: the first must run before
 * a report is written, the second reads back what was written.
 */
package com.zallevex.piggery_manager.ui.pig;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zallevex.piggery_manager.R;
import com.zallevex.piggery_manager.db.adapter.PigAdapter;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Test support: drives the pig and event screens the way a user taps them. */
public class ScreenDriver {

    /**
     * Runs the tasks queued on the main looper; the other helpers call it after each action that
     * posts work.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets loaders deliver: idles the main thread until the condition holds (or about 2 s pass). */
    public static void waitFor(java.util.function.BooleanSupplier condition) {
        // At most 100 rounds of idling and a 20 ms sleep, about two seconds; it returns quietly on
        // timeout, leaving callers to assert the value themselves.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag instead of dropping it, then keeps polling.
                Thread.currentThread().interrupt();
            }
        }
        // A last idle so work posted by the final change has also run.
        idle();
    }

    /** Starts the activity an earlier screen asked for, with that intent. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        // Takes the next recorded start off the queue, so a second call for the same start fails
        // the not-null check.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", next);
        org.junit.Assert.assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Adds a pig through the pig list's add button and the pig form. */
    public static String addPig(String tag, String gender, String stage) {
        PigListActivity list = Robolectric.buildActivity(PigListActivity.class).setup().get();
        list.findViewById(R.id.fab_new_farm_item).performClick();
        CreatePigActivity host = follow(list, CreatePigActivity.class);
        CreatePigFragment form = (CreatePigFragment) host.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        form.tagNo.setText(tag);
        // Gender and add case are set by position: MALE picks 1 and any other value picks 2, while
        // add case 2 is PURCHASED; the idle runs their listeners before the stage is picked by
        // label.
        form.gender.setSelection("MALE".equals(gender) ? 1 : 2);
        form.addCase.setSelection(2); // PURCHASED
        idle();
        select(form.stage, stage);
        shadowOf(host).clickMenuItem(R.id.menu_save);
        idle();
        // The pig is looked up by tag after saving; a refused form leaves no row, so a null cursor
        // gives a null uid, while a returned cursor is read without moving, so it is relied on to
        // be on the row.
        Cursor pig = PigAdapter.getInstance().getCattleByTag(tag);
        if (pig == null) return null;
        String uid = pig.getString(pig.getColumnIndexOrThrow("uid"));
        pig.close();
        return uid;
    }

    public static String pigColumn(String uid, String column) {
        Cursor pig = PigAdapter.getInstance().getPig(uid);
        // Read without moveToFirst, so getPig is relied on to return a cursor already on the row;
        // an unknown uid fails here.
        String value = pig.getString(pig.getColumnIndexOrThrow(column));
        pig.close();
        return value;
    }

    public static void select(Spinner spinner, String label) {
        for (int i = 0; i < spinner.getCount(); i++) {
            // Matches item text ignoring case, so "Sow" finds a "SOW" entry; an absent label fails
            // the test instead of leaving the old selection.
            if (label.equalsIgnoreCase(spinner.getItemAtPosition(i).toString())) {
                spinner.setSelection(i);
                idle();
                return;
            }
        }
        throw new AssertionError("no " + label + " in spinner");
    }

    public static Dialog latestDialog() {
        idle(); // lets the dialog's show listener run
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        return dialog;
    }

    public static void clickButton(Dialog dialog, int which) {
        // Handles both the platform AlertDialog and the AndroidX one, whose getButton methods are
        // unrelated; any other Dialog fails the cast.
        Button button = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which)
                : ((androidx.appcompat.app.AlertDialog) dialog).getButton(which);
        button.performClick();
        idle();
    }

    public static void clickPositive(Dialog dialog) {
        clickButton(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    /** Views of a type inside a dialog, in layout order. */
    public static <V extends View> List<V> views(Dialog dialog, Class<V> type) {
        List<V> found = new ArrayList<>();
        // Searches from the window's decor view, depth first, so a matching parent comes before
        // its children and index-based callers follow the layout.
        collect(dialog.getWindow().getDecorView(), type, found);
        return found;
    }

    private static <V extends View> void collect(View view, Class<V> type, List<V> found) {
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), type, found);
        }
    }

    /**
     * Routes the reports' MediaStore downloads to memory (through the PDF test's fake provider)
     * and returns the stream the next report is written to.
     */
    public static java.io.ByteArrayOutputStream captureReport() {
        // The fake provider is registered under the MediaStore authority and also created directly
        // to get the URI it hands out; that URI is then bound to an in-memory stream on the shadow
        // resolver.
        Robolectric.setupContentProvider(app.report2.PdfReportsTest.FakeMediaStore.class, android.provider.MediaStore.AUTHORITY);
        android.net.Uri reportUri = new app.report2.PdfReportsTest.FakeMediaStore()
                .insert(android.provider.MediaStore.Downloads.EXTERNAL_CONTENT_URI, new android.content.ContentValues());
        java.io.ByteArrayOutputStream written = new java.io.ByteArrayOutputStream();
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver()).registerOutputStream(reportUri, written);
        return written;
    }

    /** Text of the PDF an activity just wrote and handed to a viewer. */
    public static String openedPdfText(Activity activity, java.io.ByteArrayOutputStream written) throws java.io.IOException {
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no PDF opened", view);
        // The viewer intent must carry the PDF type; the bytes are then parsed with iText, whose
        // pages are numbered from 1, and each page's text is appended with no separator.
        org.junit.Assert.assertEquals("application/pdf", view.getType());
        com.itextpdf.text.pdf.PdfReader reader = new com.itextpdf.text.pdf.PdfReader(written.toByteArray());
        StringBuilder text = new StringBuilder();
        for (int page = 1; page <= reader.getNumberOfPages(); page++) {
            text.append(com.itextpdf.text.pdf.parser.PdfTextExtractor.getTextFromPage(reader, page));
        }
        return text.toString();
    }

    public static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        assertNotNull("no toast", toast);
        View view = toast.getView();
        // A toast's view is either the TextView or a layout holding it under android.R.id.message;
        // a missing toast fails the assert above.
        TextView message = view instanceof TextView ? (TextView) view : view.findViewById(android.R.id.message);
        return message.getText().toString();
    }
}
