/*
 * Backs an autocomplete field listing male pig tags. Rows come from PigAdapter, each row shows
 * only its tag_no, and convertToString puts the chosen tag back into the text box. Filtering runs
 * on a background thread. A registered FilterQueryProvider wins; otherwise typed text becomes a
 * LIKE match on tag_no limited to males, and null text returns every male in tag order.
 */
package com.zallevex.piggery_manager.db.cursor_adaptors;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import com.zallevex.piggery_manager.db.adapter.PigAdapter;

import enums.Gender;

public class FatherTagCursorAdapter extends SimpleCursorAdapter {

    PigAdapter goatAdapter = PigAdapter.getInstance();

    public FatherTagCursorAdapter(Context context, int layout, Cursor cursor) {
        // Although the from-columns name both name and tag_no, bindView fills text1 itself with
        // the tag alone.
        super(context, layout, cursor, new String[]{"name", "tag_no"}, new int[]{android.R.id.text1}, 0);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView tv = view.findViewById(android.R.id.text1);
        tv.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        tv.setText(cursor.getString(cursor.getColumnIndexOrThrow("tag_no")));
    }

    @Override
    public String convertToString(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndexOrThrow("tag_no"));
    }

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence charSequence) {
        if (getFilterQueryProvider() != null) {
            return getFilterQueryProvider().runQuery(charSequence);
        }
        // Single quotes are doubled to keep the filter text inside the SQL literal
        Cursor cursor = charSequence != null
                ? goatAdapter.fetchAllRecords("tag_no LIKE '%" + charSequence.toString().replaceAll("'", "''") + "%' AND gender = '" + Gender.MALE.name()+"'", null, null)
                : goatAdapter.fetchAllRecordsOrderByTag(" CASE\n    WHEN tag_no GLOB '[0-9]*' THEN 0\n    ELSE 1\nEND, CAST(tag_no AS INTEGER), tag_no COLLATE NOCASE ASC;",
                "gender = '" + Gender.MALE.name()+"'");
        // In the null-text branch, tags starting with a digit come first, ordered by integer value
        // so 2 precedes 10, then the rest case-insensitively.
        return cursor;
    }
}
