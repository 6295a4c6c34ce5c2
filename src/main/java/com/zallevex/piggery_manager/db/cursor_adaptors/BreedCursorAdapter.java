/*
 * Feeds breed names from a database cursor into a list, showing each row's "name" column in the
 * standard text1 view and replacing the stored name "ZZZZZ" with the localized other-specify
 * label; filtering runs through runQueryOnBackgroundThread, and convertToString returns the raw
 * column value.
 */
package com.zallevex.piggery_manager.db.cursor_adaptors;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import com.zallevex.piggery_manager.R;
import com.zallevex.piggery_manager.db.adapter.BreedAdapter;

public class BreedCursorAdapter extends SimpleCursorAdapter {

    BreedAdapter breedAdapter = BreedAdapter.getInstance();

    public BreedCursorAdapter(Context context, int layout, Cursor c) {
        super(context, layout, c, new String[]{"name"}, new int[] {android.R.id.text1}, 0);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView textView = view.findViewById(android.R.id.text1);
        // Middle ellipsizing keeps both the start and the end of a long breed name visible.
        textView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        String breed_name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
        textView.setText(breed_name.equals("ZZZZZ") ? context.getString(R.string.other_specify_breed) : breed_name);
    }

    @Override
    public String convertToString(Cursor cursor) {
        // Unlike bindView, this returns the stored name unchanged, so "ZZZZZ" is not swapped for
        // the label here.
        return  cursor.getString(cursor.getColumnIndexOrThrow("name"));
    }

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence name) {
        if (getFilterQueryProvider() != null) {
            return getFilterQueryProvider().runQuery(name);
        }
        // Single quotes are doubled before the text goes into the LIKE pattern, so typing O'Neil
        // yields name LIKE '%O''Neil%'; a null constraint falls back to the one-argument fetch.
        return name != null ? breedAdapter.fetchAllRecords("name LIKE '%" + name.toString().replaceAll("'", "''") + "%' ", null, null)
             : breedAdapter.fetchAllRecords("name");
    }
}
