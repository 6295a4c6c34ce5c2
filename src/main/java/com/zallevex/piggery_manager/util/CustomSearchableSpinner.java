/*
 * Turns a searchable spinner into either a single-choice spinner with a tap guard or a
 * multi-select tick list. Until setItems is called, each ACTION_UP reaches the base spinner only
 * while a static lock is clear; other events schedule the lock to clear half a second later. After
 * setItems, the copied item list drives both the closed label from showSelection and the dialog
 * from showMultiSelectDialog, which edits a boolean copy of the ticks, writes it back on OK,
 * relabels and notifies the listener. The search, hint, empty text, select-all and clear settings
 * are read only when the dialog is built, so they take effect on the next open.
 */
package com.zallevex.piggery_manager.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import item.SelectableItem;
import spinner.BaseSpinner;

@SuppressLint("ParcelCreator")
public class CustomSearchableSpinner extends BaseSpinner implements Parcelable {

    /**
     * Static, so one lock is shared by every instance: a tap on one spinner can lock out the next
     * tap on another. Public, so other code can reset it.
     */
    public static boolean touchLocked = false;

    /**
     * Called with the ticked items each time the multi-select dialog is confirmed.
     */
    public interface OnItemsSelectedListener {
        void onItemsSelected(List<SelectableItem> selectedItems);
    }

    /**
     * Non-null once setItems has been called: the spinner then works as a multi-select list whose
     * closed view shows the ticked names.
     */
    private List<SelectableItem> multiItems;
    private OnItemsSelectedListener itemsSelectedListener;
    private boolean searchEnabled;
    private boolean showSelectAllButton;
    /**
     * Used as the dialog's settings; the defaults apply until their setters are called.
     */
    private String searchHint = "";
    private String emptyTitle = "";
    private String clearText = "Clear";

    public CustomSearchableSpinner(Context context) {
        super(context);
    }

    public CustomSearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    /**
     * Posted through a Handler by onTouch, so it runs on the looper thread half a second later.
     */
    private static void clearTouchLock() {
        touchLocked = false;
    }

    public void setItems(List<SelectableItem> items, OnItemsSelectedListener listener) {
        // The list is copied, so adding or removing entries in the caller's list leaves the rows
        // alone, but the item objects are shared and OK changes their selected state in place.
        multiItems = new ArrayList<>(items);
        itemsSelectedListener = listener;
        // Shows any ticks the items already carry straight away.
        showSelection();
    }

    /**
     * Builds a new list on every call, in item order; it is empty before setItems or when nothing
     * is ticked.
     */
    public List<SelectableItem> getSelectedItems() {
        List<SelectableItem> selected = new ArrayList<>();
        if (multiItems != null) {
            for (SelectableItem item : multiItems) {
                if (item.isSelected()) selected.add(item);
            }
        }
        return selected;
    }

    public void setSearchEnabled(boolean searchEnabled) {
        this.searchEnabled = searchEnabled;
    }

    public void setSearchHint(String searchHint) {
        this.searchHint = searchHint;
    }

    public void setEmptyTitle(String emptyTitle) {
        this.emptyTitle = emptyTitle;
    }

    public void setShowSelectAllButton(boolean showSelectAllButton) {
        this.showSelectAllButton = showSelectAllButton;
    }

    public void setClearText(String clearText) {
        this.clearText = clearText;
    }

    /**
     * The closed spinner shows the ticked names joined by commas.
     */
    private void showSelection() {
        // Example: A ticked, B not, C ticked gives "A, C"; no ticks gives one empty row.
        StringBuilder label = new StringBuilder();
        for (SelectableItem item : getSelectedItems()) {
            if (label.length() > 0) label.append(", ");
            label.append(item.getName());
        }
        // A one-row adapter replaces any earlier one, so the closed spinner always displays just
        // this label.
        setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item,
                Collections.singletonList(label.toString())));
    }

    /**
     * Ticks are made on a copy of the states and kept only when the dialog is confirmed. The
     * search box narrows the rows shown; select-all and clear act on the shown rows.
     */
    void showMultiSelectDialog() {
        Context context = getContext();
        // Indexed like multiItems; closing the dialog any way other than OK drops these edits.
        final boolean[] checked = new boolean[multiItems.size()];
        for (int i = 0; i < checked.length; i++) checked[i] = multiItems.get(i).isSelected();
        // Maps each visible row to its index in multiItems, rebuilt by every refresh.
        final List<Integer> shown = new ArrayList<>();

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText search = new EditText(context);
        search.setHint(searchHint);
        search.setSingleLine(true);
        // The box is still created when search is off; its text stays empty, so refresh then shows
        // every item.
        if (searchEnabled) layout.addView(search);
        final ListView list = new ListView(context);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        TextView empty = new TextView(context);
        empty.setText(emptyTitle);
        empty.setPadding(40, 40, 40, 40);
        layout.addView(empty);
        layout.addView(list);
        list.setEmptyView(empty);

        final Runnable refresh = () -> {
            // Matching is a case-insensitive substring test: " pi " becomes "pi" and matches
            // "Piglet". Items with a null name appear only while the query is empty.
            String query = search.getText().toString().trim().toLowerCase();
            shown.clear();
            List<String> labels = new ArrayList<>();
            for (int i = 0; i < multiItems.size(); i++) {
                String name = multiItems.get(i).getName();
                if (query.isEmpty() || (name != null && name.toLowerCase().contains(query))) {
                    shown.add(i);
                    labels.add(name);
                }
            }
            // A new adapter clears the ListView's checks, so the next line restores them from
            // checked. Example: item 3 ticked and rows [1, 3] shown puts a check on row 1.
            list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_multiple_choice, labels));
            for (int row = 0; row < shown.size(); row++) list.setItemChecked(row, checked[shown.get(row)]);
        };
        search.addTextChangedListener(new android.text.TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering runs on every keystroke; ticks survive it because they live in
                // checked, not in the ListView.
                refresh.run();
            }

            @Override
            public void afterTextChanged(android.text.Editable s) {
            }
        });
        // In multiple-choice mode the ListView toggles the row before calling this listener, so
        // the new state is copied through shown into checked.
        list.setOnItemClickListener((parent, view, row, id) -> checked[shown.get(row)] = list.isItemChecked(row));
        refresh.run();

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // Every item is written back, including ones hidden by the current filter.
                    for (int i = 0; i < checked.length; i++) multiItems.get(i).setSelected(checked[i]);
                    showSelection();
                    if (itemsSelectedListener != null) itemsSelectedListener.onItemsSelected(getSelectedItems());
                })
                .setNegativeButton(clearText, null);
        AlertDialog dialog = builder.create();
        // Dialog buttons exist only once it is shown, so their click listeners are replaced here;
        // a replaced listener no longer dismisses the dialog.
        dialog.setOnShowListener(d -> {
            // Clear unticks the shown rows without closing the dialog.
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(b -> setShownChecked(list, shown, checked, false));
            if (showSelectAllButton) {
                dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(b -> setShownChecked(list, shown, checked, true));
            }
        });
        if (showSelectAllButton) {
            // The button has to be added before show so that onShow can find it; this empty
            // handler is overridden there.
            dialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Select all", (d, w) -> { });
        }
        dialog.show();
    }

    /**
     * Changes only visible rows. Example: with a filter showing items 0 and 2, select-all ticks
     * those two and leaves item 1 as it was.
     */
    private static void setShownChecked(ListView list, List<Integer> shown, boolean[] checked, boolean value) {
        for (int row = 0; row < shown.size(); row++) {
            checked[shown.get(row)] = value;
            list.setItemChecked(row, value);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // In multi-select mode a tap opens the tick list instead of the single-choice search.
        if (multiItems != null) {
            // Every event is consumed, so the base spinner never opens its own list; the dialog
            // opens on release.
            if (event.getAction() == MotionEvent.ACTION_UP) showMultiSelectDialog();
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // An unlocked release locks and falls through to the base behaviour, without
            // scheduling an unlock.
            if (!touchLocked) {
                touchLocked = true;
                // do selection as usual
                return super.onTouch(v, event);
            } else {
                // A release while locked only unlocks and is swallowed. Example: a second tap
                // within half a second of the first is ignored.
                touchLocked = false;
            }
        }
        // The unlock is scheduled after every event that reaches here, such as the ACTION_DOWN of
        // a tap.
        new Handler().postDelayed(() ->
                clearTouchLock(), 500);  // 0.5 second
        return true;
    }
}
