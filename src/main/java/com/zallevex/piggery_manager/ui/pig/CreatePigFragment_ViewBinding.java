/*
 * Connects CreatePigFragment's form fields to views in its inflated layout by id, and nulls them
 * again on unbind. The bound views are text inputs with their TextInputLayout wrappers, plain
 * spinners for gender, stage and addCase, searchable spinners for breed and group, and
 * autocomplete fields for the mother and father tags. The constructor must run on a view that
 * contains every listed id. unbind may be called only once after that, and it clears exactly the
 * fields the constructor set.
 */
package com.zallevex.piggery_manager.ui.pig;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.piggery_manager.R;
import com.zallevex.piggery_manager.util.CustomSearchableSpinner;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public class CreatePigFragment_ViewBinding implements Unbinder {
    private CreatePigFragment target;

    /**
     * Every lookup is required, so a missing id or a view of a different type throws at that line.
     * In that case the fields after it are never assigned.
     */
    public CreatePigFragment_ViewBinding(CreatePigFragment target, View source) {
        this.target = target;

        target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextInputEditText.class);
        target.nameLayout = Utils.findRequiredViewAsType(source, R.id.nameLayout, "field 'nameLayout'", TextInputLayout.class);
        target.tagNo = Utils.findRequiredViewAsType(source, R.id.tagNo, "field 'tagNo'", TextInputEditText.class);
        target.tagNoLayout = Utils.findRequiredViewAsType(source, R.id.tagNoLayout, "field 'tagNoLayout'", TextInputLayout.class);
        target.litterNo = Utils.findRequiredViewAsType(source, R.id.litterNo, "field 'litterNo'", TextInputEditText.class);
        target.litterNoLayout = Utils.findRequiredViewAsType(source, R.id.litterNoLayout, "field 'litterNoLayout'", TextInputLayout.class);
        target.weight = Utils.findRequiredViewAsType(source, R.id.weight, "field 'weight'", TextInputEditText.class);
        target.weightLayout = Utils.findRequiredViewAsType(source, R.id.weightLayout, "field 'weightLayout'", TextInputLayout.class);
        target.dob = Utils.findRequiredViewAsType(source, R.id.dob, "field 'dob'", TextInputEditText.class);
        target.dobLayout = Utils.findRequiredViewAsType(source, R.id.dobLayout, "field 'dobLayout'", TextInputLayout.class);
        target.farmEntryDate = Utils.findRequiredViewAsType(source, R.id.farmEntryDate, "field 'farmEntryDate'", TextInputEditText.class);
        target.farmEntryDateLayout = Utils.findRequiredViewAsType(source, R.id.farmEntryDateLayout, "field 'farmEntryDateLayout'", TextInputLayout.class);
        // notes is the only text input here without a TextInputLayout bound for it, so any error
        // or hint on it has to be set on the field itself.
        target.otherCattleSource = Utils.findRequiredViewAsType(source, R.id.otherCattleSource, "field 'otherCattleSource'", TextInputEditText.class);
        target.notes = Utils.findRequiredViewAsType(source, R.id.notes, "field 'notes'", TextInputEditText.class);
        target.otherCattleSourceLayout = Utils.findRequiredViewAsType(source, R.id.otherCattleSourceLayout, "field 'otherCattleSourceLayout'", TextInputLayout.class);
        // gender, stage and addCase are bound as plain Spinner, while breed and group below are
        // bound as CustomSearchableSpinner. Each cast must match the view type the layout
        // declares.
        target.gender = Utils.findRequiredViewAsType(source, R.id.gender, "field 'gender'", Spinner.class);
        target.stage = Utils.findRequiredViewAsType(source, R.id.stage, "field 'stage'", Spinner.class);
        target.addCase = Utils.findRequiredViewAsType(source, R.id.addCase, "field 'addCase'", Spinner.class);
        target.breed = Utils.findRequiredViewAsType(source, R.id.breed, "field 'breed'", CustomSearchableSpinner.class);
        target.motherTagLayout = Utils.findRequiredViewAsType(source, R.id.motherTagLayout, "field 'motherTagLayout'", TextInputLayout.class);
        // The parent tags are AutoCompleteTextView fields inside TextInputLayouts, not
        // TextInputEditText like the other inputs.
        target.motherTag = Utils.findRequiredViewAsType(source, R.id.motherTag, "field 'motherTag'", AutoCompleteTextView.class);
        target.fatherTagLayout = Utils.findRequiredViewAsType(source, R.id.fatherTagLayout, "field 'fatherTagLayout'", TextInputLayout.class);
        target.fatherTag = Utils.findRequiredViewAsType(source, R.id.fatherTag, "field 'fatherTag'", AutoCompleteTextView.class);
        target.group = Utils.findRequiredViewAsType(source, R.id.group, "field 'group'", CustomSearchableSpinner.class);
    }

    @Override
    public void unbind() {
        CreatePigFragment target = this.target;
        // target is nulled before the fields are cleared, so a repeated call fails here rather
        // than running over a fragment that was already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling every field drops the fragment's references to views from a layout that is being
        // torn down.
        target.name = null;
        target.nameLayout = null;
        target.tagNo = null;
        target.tagNoLayout = null;
        target.litterNo = null;
        target.litterNoLayout = null;
        target.weight = null;
        target.weightLayout = null;
        target.dob = null;
        target.dobLayout = null;
        target.farmEntryDate = null;
        target.farmEntryDateLayout = null;
        target.otherCattleSource = null;
        target.notes = null;
        target.otherCattleSourceLayout = null;
        target.gender = null;
        target.stage = null;
        target.addCase = null;
        target.breed = null;
        target.motherTagLayout = null;
        target.motherTag = null;
        target.fatherTagLayout = null;
        target.fatherTag = null;
        target.group = null;
    }
}
