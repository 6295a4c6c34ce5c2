/*
 * Backs an autocomplete field listing female pig tags, mirroring the male version apart from the
 * gender filter. Rows come from PigAdapter and show only tag_no, and convertToString returns that
 * tag for the text box. Background filtering defers to a FilterQueryProvider if one is set, else
 * matches typed text anywhere in tag_no.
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

public class MotherTagCursorAdapter extends SimpleCursorAdapter {

    PigAdapter goatAdapter = PigAdapter.getInstance();

    public MotherTagCursorAdapter(Context context, int layout, Cursor cursor) {
        // bindView overrides the column mapping, so only tag_no is displayed even though name is
        // listed.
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
        // Typed O'Neil becomes the pattern '%O''Neil%'. Null text instead sorts digit-led tags
        // first by numeric value, then the others case-insensitively.
        Cursor cursor = charSequence != null
                ? goatAdapter.fetchAllRecords("tag_no LIKE '%" + charSequence.toString().replaceAll("'", "''") + "%' AND gender = '" + Gender.FEMALE.name()+"'", null, null)
                : goatAdapter.fetchAllRecordsOrderByTag(" CASE\n    WHEN tag_no GLOB '[0-9]*' THEN 0\n    ELSE 1\nEND, CAST(tag_no AS INTEGER), tag_no COLLATE NOCASE ASC;",
                "gender = '" + Gender.FEMALE.name()+"'");
        return cursor;
    }
}
