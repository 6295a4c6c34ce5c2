/*
 * Opens FaqsActivity, checks that the first group of its expandable list is question_8 with
 * answer_8 as its first child, then clicks the email button and checks the intent it sends.
 */
package com.zallevex.piggery_manager.ui.faqs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.zallevex.piggery_manager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * FAQs: the question with its answer, and the button that writes to support.
 */
@RunWith(RobolectricTestRunner.class)
public class FaqsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void showsAnswerAndEmailsSupport() {
        FaqsActivity faqs = Robolectric.buildActivity(FaqsActivity.class).setup().get();
        ExpandableListAdapter list = ((ExpandableListView) faqs.findViewById(R.id.faqs_list_view)).getExpandableListAdapter();
        assertEquals(app.getString(R.string.question_8), list.getGroup(0));
        assertEquals(app.getString(R.string.answer_8), list.getChild(0, 0));

        faqs.fabEmail.performClick();
        // The started intent wraps the email intent in EXTRA_INTENT, so it is unwrapped before its
        // action, type and recipient are checked.
        Intent email = shadowOf(faqs).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("text/plain", email.getType());
        // The recipient must be exactly one address, given as a String array.
        assertArrayEquals(new String[]{"support@app.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }
}
