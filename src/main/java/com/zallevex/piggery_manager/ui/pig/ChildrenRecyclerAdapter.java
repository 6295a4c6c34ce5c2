/*
 * Lists a pig's children from a cursor that supplies only uids. For each row it loads the full pig
 * record through PigAdapter when the row is bound, fills in the tag and name, and tints the button
 * by gender. Tapping the row or its button opens ShowPigActivity for that pig. The activity field
 * must be set before rows are bound or clicked, since binding reads colors through it and clicks
 * start screens with it.
 */
package com.zallevex.piggery_manager.ui.pig;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import model.PigModel;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zallevex.piggery_manager.R;
import com.zallevex.piggery_manager.db.adapter.PigAdapter;

import adapter.CursorRecyclerAdapter;
import app.util.Utils2;

public class ChildrenRecyclerAdapter extends CursorRecyclerAdapter<ChildrenRecyclerAdapter.ItemViewHolder>
{
    /**
     * Needs to be non-null before the first bind, because onBindViewHolder passes it to
     * ContextCompat.getColor and openPigScreen starts the activity with it.
     */
    public Activity activity;
    PigAdapter pigAdapter = PigAdapter.getInstance();

    public boolean isSelectable = false;

    public ChildrenRecyclerAdapter(Cursor cursor)
    {
        super(cursor);
    }

    private void onRowClicked(PigModel pig, View v)
    {
        openPigScreen(pig.getUid());
    }

    private void onGoToAnimalClicked(PigModel pig, View v) {
        openPigScreen(pig.getUid());
    }

    private void openPigScreen(String pigUid)
    {
        Intent intent;
        intent = new Intent(activity, ShowPigActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("pigUid", pigUid);
        activity.startActivity(intent);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder viewHolder, final Cursor cursor)
    {
        // The outer cursor supplies only the uid; getColumnIndexOrThrow throws if it has no "uid"
        // column.
        String pigUid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
        Cursor pigCursor = pigAdapter.getPig(pigUid);
        // A uid with no matching record hides the row. The visible branch resets visibility to
        // VISIBLE, because a recycled holder may have been hidden for an earlier row.
        if (pigCursor != null) {
            viewHolder.itemView.setVisibility(View.VISIBLE);
            PigModel pig = pigAdapter.buildModelInstance(pigCursor);

            viewHolder.tag.setText(pig.getTagNo());
            viewHolder.name.setText(pig.getName());
            // The listeners are set again on every bind, so a recycled holder opens the pig it now
            // shows and not the one it showed before.
            viewHolder.itemView.setOnClickListener((v) -> onRowClicked(pig, v));
            viewHolder.goToAnimal.setOnClickListener((v) -> onGoToAnimalClicked(pig, v));

            // A null gender or any value other than "MALE" falls to the gold tint.
            if ("MALE".equals(pig.getGender())) {
                viewHolder.goToAnimal.setColorFilter(ContextCompat.getColor(activity, R.color.theme_primary_dark), PorterDuff.Mode.SRC_IN);
            }
            else
            {
                viewHolder.goToAnimal.setColorFilter(ContextCompat.getColor(activity, R.color.account_gold), PorterDuff.Mode.SRC_IN);
            }
            // The per-row cursor is closed once the model has been built from it; every shown view
            // is filled from the model, not the cursor.
            Utils2.closeCursor(pigCursor);
        }
        else
        {
            viewHolder.itemView.setVisibility(View.GONE);
        }
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cardview_child, parent, false);

        return new ItemViewHolder(itemView);
    }

    class ItemViewHolder extends RecyclerView.ViewHolder
    {
        @BindView(R.id.primary_text)
        TextView tag;

        @BindView(R.id.secondary_text)
        TextView name;

        @BindView(R.id.goToAnimal)
        ImageButton goToAnimal;

        public ItemViewHolder(View view)
        {
            super(view);
            // ButterKnife fills the three @BindView fields through the ViewBinding class for
            // ItemViewHolder, which throws if the inflated cardview_child layout lacks any of
            // those ids.
            ButterKnife.bind(this, view);
        }
    }
}
