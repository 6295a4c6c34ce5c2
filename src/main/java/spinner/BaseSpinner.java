/*
 * Replaces the Spinner's drop-down with a searchable dialog. Each constructor registers the view
 * as its own touch listener, and onTouch opens showSearchDialog when a finger lifts. The dialog
 * lists the adapter items' text, narrows the list as the user types, and maps the tapped row back
 * to its adapter position for setSelection. The title is read each time a dialog is built, so
 * setTitle must be called before the tap for the title to appear.
 */
package spinner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * A Spinner that opens a searchable list instead of its drop-down: a tap shows a dialog with the
 * title set by setTitle, a search box and the adapter's items; typing narrows the list to items
 * containing the text, and picking one selects it in the spinner.
 */
public class BaseSpinner extends Spinner implements View.OnTouchListener {
    /**
     * Dialog title. It stays null until setTitle is called.
     */
    private String title;

    public BaseSpinner(Context context) {
        super(context);
        setOnTouchListener(this);
    }

    public BaseSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnTouchListener(this);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only the lift of a touch opens the dialog, so one tap opens it once. A disabled spinner,
        // or one with no adapter, opens nothing.
        if (event.getAction() == MotionEvent.ACTION_UP && isEnabled() && getAdapter() != null) {
            showSearchDialog();
        }
        // Returning true for every event, including the down and move events, consumes the touch,
        // so the Spinner's own drop-down never opens.
        return true;
    }

    /** The dialog the spinner shows on a tap, with every adapter item (by its text). */
    protected void showSearchDialog() {
        Context context = getContext();
        SpinnerAdapter adapter = getAdapter();
        // Labels are taken once per dialog. A null item becomes an empty string, so the filter's
        // toLowerCase never runs on null.
        final List<String> labels = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            labels.add(item == null ? "" : item.toString());
        }
        // Maps each visible row to the adapter position it came from. With items Boar, Sow and
        // Gilt, the query "o" gives rows 0 and 1 holding positions 0 and 1, while the query "g"
        // gives row 0 holding position 2.
        final List<Integer> shown = new ArrayList<>();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText search = new EditText(context);
        search.setSingleLine(true);
        search.setHint(android.R.string.search_go);
        final ListView list = new ListView(context);
        layout.addView(search);
        layout.addView(list);

        // Rebuilds shown and the list's adapter together, so row indexes always match the recorded
        // positions. Both the query and the labels are lower-cased, so matching ignores case, and
        // a blank query shows every item.
        final Runnable refresh = () -> {
            String query = search.getText().toString().trim().toLowerCase();
            shown.clear();
            List<String> visible = new ArrayList<>();
            for (int i = 0; i < labels.size(); i++) {
                if (query.isEmpty() || labels.get(i).toLowerCase().contains(query)) {
                    shown.add(i);
                    visible.add(labels.get(i));
                }
            }
            list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, visible));
        };
        search.addTextChangedListener(new android.text.TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                refresh.run();
            }

            @Override
            public void afterTextChanged(android.text.Editable s) {
            }
        });
        // Fills the list with every item before the dialog opens, because the search box starts
        // empty.
        refresh.run();

        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(layout)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        // The row is translated through shown because a filtered row index differs from the
        // adapter position.
        list.setOnItemClickListener((parent, view, row, id) -> {
            setSelection(shown.get(row));
            dialog.dismiss();
        });
        dialog.show();
    }
}
