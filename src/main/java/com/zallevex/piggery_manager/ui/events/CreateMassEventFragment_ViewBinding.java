/*
 * Binds the ten view fields of a CreateMassEventFragment to views looked up by id under a given
 * root view, and clears them again on unbind. The constructor fills every field at once, so the
 * root must contain each id, while unbind drops the fragment reference and sets each field back to
 * null and may run only once per binding.
 */
package com.zallevex.piggery_manager.ui.events;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.piggery_manager.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public class CreateMassEventFragment_ViewBinding implements Unbinder {
  private CreateMassEventFragment target;

  /**
   * Each lookup fails with an exception naming the field when its id is absent from source or the
   * view found is not of the requested type, so a layout lacking any of these views cannot be
   * bound at all.
   */
  public CreateMassEventFragment_ViewBinding(CreateMassEventFragment target, View source) {
    this.target = target;

    target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", TextInputEditText.class);
    target.dateLayout = Utils.findRequiredViewAsType(source, R.id.dateLayout, "field 'dateLayout'", TextInputLayout.class);
    target.notes = Utils.findRequiredViewAsType(source, R.id.notes, "field 'notes'", TextInputEditText.class);
    target.eventType = Utils.findRequiredViewAsType(source, R.id.eventType, "field 'eventType'", Spinner.class);
    target.vaccinatedLayout = Utils.findRequiredViewAsType(source, R.id.vaccinatedLayout, "field 'vaccinatedLayout'", LinearLayout.class);
    target.vaccinationLayout = Utils.findRequiredViewAsType(source, R.id.vaccinationLayout, "field 'vaccinationLayout'", TextInputLayout.class);
    target.vaccination = Utils.findRequiredViewAsType(source, R.id.vaccination, "field 'vaccination'", AutoCompleteTextView.class);
    target.otherLayout = Utils.findRequiredViewAsType(source, R.id.otherLayout, "field 'otherLayout'", LinearLayout.class);
    target.nameLayout = Utils.findRequiredViewAsType(source, R.id.nameLayout, "field 'nameLayout'", TextInputLayout.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", AutoCompleteTextView.class);
  }

  @Override
  public void unbind() {
    CreateMassEventFragment target = this.target;
    // Clearing this.target before the fields makes a second unbind call throw here instead of
    // silently repeating the work.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.date = null;
    target.dateLayout = null;
    target.notes = null;
    target.eventType = null;
    target.vaccinatedLayout = null;
    target.vaccinationLayout = null;
    target.vaccination = null;
    target.otherLayout = null;
    target.nameLayout = null;
    target.name = null;
  }
}
