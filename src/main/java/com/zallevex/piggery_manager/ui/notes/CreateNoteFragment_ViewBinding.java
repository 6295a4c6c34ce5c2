/*
 * Binds CreateNoteFragment's title and message EditText fields to views by id on construction,
 * failing if either view is missing or of another type. unbind clears both fields and throws if
 * called a second time.
 */
package com.zallevex.piggery_manager.ui.notes;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.piggery_manager.R;

public class CreateNoteFragment_ViewBinding implements Unbinder {
  private CreateNoteFragment target;

  public CreateNoteFragment_ViewBinding(CreateNoteFragment target, View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", EditText.class);
    target.message = Utils.findRequiredViewAsType(source, R.id.message, "field 'message'", EditText.class);
  }

  @Override
  public void unbind() {
    CreateNoteFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.message = null;
  }
}
