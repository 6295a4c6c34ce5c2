/*
 * The constructor fills CreateEventFragment's view fields from an inflated source view and hooks
 * one click listener. unbind reverses this by nulling every field and detaching the listener. The
 * binding keeps the target and the button view in its own fields until unbind, which may run only
 * once. The constructor stops at the first missing or mistyped id, so a partly bound fragment
 * leaves the remaining fields untouched.
 */
package com.zallevex.piggery_manager.ui.events;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zallevex.piggery_manager.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Copies CreateEventFragment's views from the inflated layout into its fields and wires the
 * "add piglet" button to onAddField. Each lookup throws if the id is absent or of another type.
 */
public class CreateEventFragment_ViewBinding implements Unbinder {
    /**
     * Kept until unbind, which uses its null value to detect a second call.
     */
    private CreateEventFragment target;

    /**
     * Kept apart from target.addFieldButton because unbind nulls that field before it detaches the
     * listener, and still needs the view to do so.
     */
    private View addFieldButtonView;

    public CreateEventFragment_ViewBinding(final CreateEventFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredView followed by castView is used instead of findRequiredViewAsType because
        // the same view serves as both the Button field and the click target. The description
        // names both uses, so a failed lookup reports each.
        view = Utils.findRequiredView(source, R.id.add_field_button, "field 'addFieldButton' and method 'onAddField'");
        target.addFieldButton = Utils.castView(view, R.id.add_field_button, "field 'addFieldButton'", Button.class);
        addFieldButtonView = view;
        // The debouncing listener drops a click that arrives while an earlier debounced click is
        // still being handled, so a quick double tap calls onAddField once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // p0 is the clicked button itself.
                target.onAddField(p0);
            }
        });
        // The field and id names differ here: textView is bound to empty_view.
        target.textView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'textView'", TextView.class);
        target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", TextInputEditText.class);
        // name, vaccination, nameOfTechnician, semen, treatedBy and fatherTag are bound as
        // AutoCompleteTextView, so the type check fails if the layout declares any of them as a
        // plain edit text.
        target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", AutoCompleteTextView.class);
        target.notes = Utils.findRequiredViewAsType(source, R.id.notes, "field 'notes'", TextInputEditText.class);
        target.symptoms = Utils.findRequiredViewAsType(source, R.id.symptoms, "field 'symptoms'", TextInputEditText.class);
        target.diagnosis = Utils.findRequiredViewAsType(source, R.id.diagnosis, "field 'diagnosis'", TextInputEditText.class);
        target.vaccination = Utils.findRequiredViewAsType(source, R.id.vaccination, "field 'vaccination'", AutoCompleteTextView.class);
        target.kidsTotal = Utils.findRequiredViewAsType(source, R.id.kidsTotal, "field 'kidsTotal'", TextInputEditText.class);
        // The groups bound as LinearLayout here and below must be that class or a subclass in the
        // layout, or the lookup throws.
        target.vaccinatedLayout = Utils.findRequiredViewAsType(source, R.id.vaccinatedLayout, "field 'vaccinatedLayout'", LinearLayout.class);
        target.treatedLayout = Utils.findRequiredViewAsType(source, R.id.treatedLayout, "field 'treatedLayout'", LinearLayout.class);
        target.givesBirthLayout = Utils.findRequiredViewAsType(source, R.id.givesBirthLayout, "field 'givesBirthLayout'", LinearLayout.class);
        target.otherLayout = Utils.findRequiredViewAsType(source, R.id.otherLayout, "field 'otherLayout'", LinearLayout.class);
        target.weighedLayout = Utils.findRequiredViewAsType(source, R.id.weighedLayout, "field 'weighedLayout'", LinearLayout.class);
        target.nameOfTechnician = Utils.findRequiredViewAsType(source, R.id.nameOfTechnician, "field 'nameOfTechnician'", AutoCompleteTextView.class);
        target.semen = Utils.findRequiredViewAsType(source, R.id.semen, "field 'semen'", AutoCompleteTextView.class);
        target.treatedBy = Utils.findRequiredViewAsType(source, R.id.treatedBy, "field 'treatedBy'", AutoCompleteTextView.class);
        target.inserminatedLayout = Utils.findRequiredViewAsType(source, R.id.inserminatedLayout, "field 'inserminatedLayout'", LinearLayout.class);
        // Each TextInputLayout is bound on its own line, separately from the edit text it is named
        // after. An id present for one but not the other fails at that line only.
        target.dateLayout = Utils.findRequiredViewAsType(source, R.id.dateLayout, "field 'dateLayout'", TextInputLayout.class);
        target.calfTagNo = Utils.findRequiredViewAsType(source, R.id.calfTagNo, "field 'calfTagNo'", TextInputEditText.class);
        target.weighedResult = Utils.findRequiredViewAsType(source, R.id.weighedResult, "field 'weighedResult'", TextInputEditText.class);
        target.serviceDate = Utils.findRequiredViewAsType(source, R.id.serviceDate, "field 'serviceDate'", TextInputEditText.class);
        target.deliveryDate = Utils.findRequiredViewAsType(source, R.id.deliveryDate, "field 'deliveryDate'", TextInputEditText.class);
        target.pregnantLayout = Utils.findRequiredViewAsType(source, R.id.pregnantLayout, "field 'pregnantLayout'", LinearLayout.class);
        target.tvStage = Utils.findRequiredViewAsType(source, R.id.tvStage, "field 'tvStage'", TextView.class);
        target.litterNo = Utils.findRequiredViewAsType(source, R.id.litterNo, "field 'litterNo'", TextInputEditText.class);
        target.litterNoLayout = Utils.findRequiredViewAsType(source, R.id.litterNoLayout, "field 'litterNoLayout'", TextInputLayout.class);
        target.fatherTag = Utils.findRequiredViewAsType(source, R.id.fatherTag, "field 'fatherTag'", AutoCompleteTextView.class);
        target.fatherTagLayout = Utils.findRequiredViewAsType(source, R.id.fatherTagLayout, "field 'fatherTagLayout'", TextInputLayout.class);
        target.kidsTotalLayout = Utils.findRequiredViewAsType(source, R.id.kidsTotalLayout, "field 'kidsTotalLayout'", TextInputLayout.class);
        // eventType is the only Spinner in this binding.
        target.eventType = Utils.findRequiredViewAsType(source, R.id.eventType, "field 'eventType'", Spinner.class);
        target.diagnosisLayout = Utils.findRequiredViewAsType(source, R.id.diagnosisLayout, "field 'diagnosisLayout'", TextInputLayout.class);
        target.treatedByLayout = Utils.findRequiredViewAsType(source, R.id.treatedByLayout, "field 'treatedByLayout'", TextInputLayout.class);
        target.vaccinationLayout = Utils.findRequiredViewAsType(source, R.id.vaccinationLayout, "field 'vaccinationLayout'", TextInputLayout.class);
        target.calfTagNoLayout = Utils.findRequiredViewAsType(source, R.id.calfTagNoLayout, "field 'calfTagNoLayout'", TextInputLayout.class);
        target.weighedResultLayout = Utils.findRequiredViewAsType(source, R.id.weighedResultLayout, "field 'weighedResultLayout'", TextInputLayout.class);
        target.serviceDateLayout = Utils.findRequiredViewAsType(source, R.id.serviceDateLayout, "field 'serviceDateLayout'", TextInputLayout.class);
        target.deliveryDateLayout = Utils.findRequiredViewAsType(source, R.id.deliveryDateLayout, "field 'deliveryDateLayout'", TextInputLayout.class);
        target.nameLayout = Utils.findRequiredViewAsType(source, R.id.nameLayout, "field 'nameLayout'", TextInputLayout.class);
        target.piglet_warning = Utils.findRequiredViewAsType(source, R.id.piglet_warning, "field 'piglet_warning'", TextView.class);
        // Another name mismatch: parentLinearLayout is bound to child_linear_layout.
        target.parentLinearLayout = Utils.findRequiredViewAsType(source, R.id.child_linear_layout, "field 'parentLinearLayout'", LinearLayout.class);
        // tvRow must be a TableRow; any other row class makes the type check throw.
        target.tvRow = Utils.findRequiredViewAsType(source, R.id.tvRow, "field 'tvRow'", TableRow.class);
        target.symptomsLayout = Utils.findRequiredViewAsType(source, R.id.symptomsLayout, "field 'symptomsLayout'", TextInputLayout.class);
        target.nameOfTechnicianLayout = Utils.findRequiredViewAsType(source, R.id.nameOfTechnicianLayout, "field 'nameOfTechnicianLayout'", TextInputLayout.class);
        target.semenLayout = Utils.findRequiredViewAsType(source, R.id.semenLayout, "field 'semenLayout'", TextInputLayout.class);
        target.returnDate = Utils.findRequiredViewAsType(source, R.id.returnDate, "field 'returnDate'", TextInputEditText.class);
        // The lookup order only decides which missing id is reported, since the constructor stops
        // at the first failure.
        target.returnDateLayout = Utils.findRequiredViewAsType(source, R.id.returnDateLayout, "field 'returnDateLayout'", TextInputLayout.class);
    }

    @Override
    public void unbind() {
        // The local copy lets the method clear this.target before touching any field, so a
        // repeated call hits the null check and throws.
        CreateEventFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Each of the 47 fields the constructor set, the button included, is nulled here, so the
        // fragment keeps no views after unbind.
        target.addFieldButton = null;
        target.textView = null;
        target.date = null;
        target.name = null;
        target.notes = null;
        target.symptoms = null;
        target.diagnosis = null;
        target.vaccination = null;
        target.kidsTotal = null;
        target.vaccinatedLayout = null;
        target.treatedLayout = null;
        target.givesBirthLayout = null;
        target.otherLayout = null;
        target.weighedLayout = null;
        target.nameOfTechnician = null;
        target.semen = null;
        target.treatedBy = null;
        target.inserminatedLayout = null;
        target.dateLayout = null;
        target.calfTagNo = null;
        target.weighedResult = null;
        target.serviceDate = null;
        target.deliveryDate = null;
        target.pregnantLayout = null;
        target.tvStage = null;
        target.litterNo = null;
        target.litterNoLayout = null;
        target.fatherTag = null;
        target.fatherTagLayout = null;
        target.kidsTotalLayout = null;
        target.eventType = null;
        target.diagnosisLayout = null;
        target.treatedByLayout = null;
        target.vaccinationLayout = null;
        target.calfTagNoLayout = null;
        target.weighedResultLayout = null;
        target.serviceDateLayout = null;
        target.deliveryDateLayout = null;
        target.nameLayout = null;
        target.piglet_warning = null;
        target.parentLinearLayout = null;
        target.tvRow = null;
        target.symptomsLayout = null;
        target.nameOfTechnicianLayout = null;
        target.semenLayout = null;
        target.returnDate = null;
        target.returnDateLayout = null;

        // The listener is detached through the kept view because addFieldButton is already null at
        // this point. Afterwards the button no longer reaches the fragment through its listener.
        addFieldButtonView.setOnClickListener(null);
        addFieldButtonView = null;
    }
}
