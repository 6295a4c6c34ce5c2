package app.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * A TextWatcher for one EditText: after each change it reports the field and its new text.
 */
public abstract class FieldTextWatcher implements TextWatcher {
    private final EditText editText;

    public FieldTextWatcher(EditText editText) {
        this.editText = editText;
    }

    /** Called after the text of the field changed, with the field and its new text. */
    public abstract void onTextChanged(EditText editText, String text);

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        onTextChanged(editText, s.toString());
    }
}
