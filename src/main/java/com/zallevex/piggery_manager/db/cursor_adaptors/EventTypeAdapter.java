/*
 * Supplies EventType values to a drop-down while hiding chosen positions. Each time the drop-down
 * asks for a row, getDropDownView checks the position list given at construction. A listed
 * position gets a collapsed placeholder, and any other position gets the normal inflated row.
 */
package com.zallevex.piggery_manager.db.cursor_adaptors;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

import enums.EventType;

public class EventTypeAdapter extends ArrayAdapter<EventType> {
    /**
     * Positions to hide in the events array; it must not be null, because every drop-down row
     * calls contains on it, so with [0] the first event never appears.
     */
    private ArrayList<Integer> hidingItemIndex;

    public EventTypeAdapter(Context context, int resource, EventType[] events, ArrayList<Integer> hidingItemIndex) {
        super(context, resource, events);
        this.hidingItemIndex=hidingItemIndex;
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View view;
        if(hidingItemIndex.contains(position)){
            // Hidden items are replaced by an invisible, zero-height view
            TextView textView = new TextView(getContext());
            view=textView;
            view.setVisibility(View.GONE);
            textView.setHeight(0);
        }else{
            // Passing null instead of convertView forces a fresh row, so a recycled zero-height
            // placeholder never stands in for a visible item.
            view = super.getDropDownView(position,null,parent);
        }
        return view;
    }

}
