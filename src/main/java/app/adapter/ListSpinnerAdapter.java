package app.adapter;

import android.content.Context;

import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Spinner adapter over a list of labels; the closed spinner and its drop-down rows both use the
 * given layout (a TextView).
 */
public class ListSpinnerAdapter extends ArrayAdapter<String> {

    public ListSpinnerAdapter(Context context, int layoutRes, List<String> labels) {
        super(context, layoutRes, labels);
        setDropDownViewResource(layoutRes);
    }
}
