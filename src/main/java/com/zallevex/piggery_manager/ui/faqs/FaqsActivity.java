/*
 * Shows a FAQ screen with an expandable list of questions and answers and a button that opens an
 * email composer. loadFaqs must fill questions and answers before FaqsAdapter is built, because
 * the adapter receives both collections. Pressing home ends the screen with RESULT_CANCELED.
 */
package com.zallevex.piggery_manager.ui.faqs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import adapter.FaqsAdapter;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zallevex.piggery_manager.R;
import com.zallevex.piggery_manager.ui.passcode.BiometricLockActivity;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FaqsActivity extends BiometricLockActivity {

    @BindView(R.id.fab_create_email)
    ExtendedFloatingActionButton fabEmail;
    List<String> questions;
    HashMap<String, List<String>> answers;
    ExpandableListView faqsListView;
    FaqsAdapter faqsAdapter;

    /**
     * Builds a plain-text ACTION_SEND with a fixed recipient and the subject "email subject - app
     * version", then shows the chooser with an empty title.
     */
    private void sendEmail(View view) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@app.example"});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, String.format("%s - %s", getString(R.string.email_subject), getString(R.string.app_version_name)));
        startActivity(Intent.createChooser(emailIntent, ""));
    }

    /**
     * Answers are keyed by the question text itself, each mapping to a list of answer lines, so
     * two identical questions would share one entry in the map.
     */
    private void loadFaqs() {
        questions = new ArrayList<>();
        answers = new HashMap<>();

        //adding questions
        //one question so far
        questions.add(getString(R.string.question_8));

        //adding answers
        List<String> answer1 = new ArrayList<>();
        answer1.add(getString(R.string.answer_8));

        answers.put(questions.get(0), answer1);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_faqs);
        // Must run before fabEmail is used, because the field is null until it is bound.
        ButterKnife.bind(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.title_faqs));
        setSupportActionBar(toolbar);
        ActionBar actionbar = getSupportActionBar();
        actionbar.setHomeButtonEnabled(true);
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);

        faqsListView = findViewById(R.id.faqs_list_view);
        loadFaqs();
        faqsAdapter = new FaqsAdapter(this, questions, answers);
        faqsListView.setAdapter(faqsAdapter);
        // Group 0 exists only because loadFaqs always adds one question; with an empty list this
        // index would not exist.
        faqsListView.expandGroup(0, true);

        fabEmail.setOnClickListener(this::sendEmail);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //handle menu clicks here
        int id = item.getItemId();

        switch (id) {
            // The screen ends with RESULT_CANCELED, so a caller waiting for a result gets no data.
            case android.R.id.home:
                setResult(Activity.RESULT_CANCELED);
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
