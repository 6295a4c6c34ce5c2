/*
 * Wires the reminder-creation fragment to its layout: the constructor looks up each required view
 * by id inside the source view, stores it in a fragment field, and attaches click listeners to
 * five rows. Each listener is built with this binding and the fragment, so clicks reach the
 * fragment only through those listener classes. The five clickable views are also kept here,
 * because unbind needs them to detach the listeners. The constructor runs once per view tree, then
 * unbind may run exactly once; a second unbind throws.
 */
package com.zallevex.piggery_manager.ui.reminders;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.piggery_manager.R;

public class CreateReminderFragment_ViewBinding implements Unbinder
{
    /**
     * Cleared by unbind and used as the flag that tells a repeated unbind the bindings are already
     * gone.
     */
    private CreateReminderFragment target;
    /**
     * This and the next four view fields exist only so unbind can remove the click listeners it
     * attached.
     */
    private View repeatTypeView;
    private View repeatNoView;
    private View repeatSwitchView;
    private View timeView;
    private View dateView;

    public CreateReminderFragment_ViewBinding(final CreateReminderFragment target, View source)
    {
        this.target = target;
        // Butter Knife's required lookups fail if the id is absent or the view has another type;
        // the quoted text is what that error message names.
        target.mTitleText = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitleText'", EditText.class);
        target.message = Utils.findRequiredViewAsType(source, R.id.message, "field 'message'", EditText.class);
        target.mDateText = Utils.findRequiredViewAsType(source, R.id.set_date, "field 'mDateText'", TextView.class);
        target.mTimeText = Utils.findRequiredViewAsType(source, R.id.set_time, "field 'mTimeText'", TextView.class);
        target.mRepeatText = Utils.findRequiredViewAsType(source, R.id.set_repeat, "field 'mRepeatText'", TextView.class);
        target.mRepeatNoText = Utils.findRequiredViewAsType(source, R.id.set_repeat_no, "field 'mRepeatNoText'", TextView.class);
        target.mRepeatTypeText = Utils.findRequiredViewAsType(source, R.id.set_repeat_type, "field 'mRepeatTypeText'", TextView.class);
        // For a view that is both a field and a click target, the raw View is found once, cast for
        // the fragment field, and kept for listener teardown.
        View view = Utils.findRequiredView(source, R.id.RepeatType, "field 'repeatType' and method 'selectRepeatType'");
        target.repeatType = Utils.castView(view, R.id.RepeatType, "field 'repeatType'", RelativeLayout.class);
        this.repeatTypeView = view;
        view.setOnClickListener(new RepeatTypeClickListener(this, target));
        view = Utils.findRequiredView(source, R.id.RepeatNo, "field 'repeatNo' and method 'setRepeatNo'");
        target.repeatNo = Utils.castView(view, R.id.RepeatNo, "field 'repeatNo'", RelativeLayout.class);
        this.repeatNoView = view;
        view.setOnClickListener(new RepeatNoClickListener(this, target));
        view = Utils.findRequiredView(source, R.id.repeat_switch, "field 'mRepeatSwitch' and method 'onSwitchRepeat'");
        target.mRepeatSwitch = Utils.castView(view, R.id.repeat_switch, "field 'mRepeatSwitch'", SwitchCompat.class);
        this.repeatSwitchView = view;
        view.setOnClickListener(new RepeatSwitchClickListener(this, target));
        // The time and date rows are bound only for clicks and get no fragment field, so unbind
        // has no field to clear for them.
        view = Utils.findRequiredView(source, R.id.time, "method 'setTime'");
        this.timeView = view;
        view.setOnClickListener(new TimeClickListener(this, target));
        view = Utils.findRequiredView(source, R.id.date, "method 'setDate'");
        this.dateView = view;
        view.setOnClickListener(new DateClickListener(this, target));
    }


    @Override
    public void unbind()
    {
        // Copied to a local so this.target can be nulled first; any later call then sees null and
        // throws.
        CreateReminderFragment target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.mTitleText = null;
        target.message = null;
        target.mDateText = null;
        target.mTimeText = null;
        target.mRepeatText = null;
        target.mRepeatNoText = null;
        target.mRepeatTypeText = null;
        target.repeatType = null;
        target.repeatNo = null;
        target.mRepeatSwitch = null;
        // Listeners are removed before the view references are dropped, so the views stop holding
        // listeners that point back at the binding and the fragment.
        this.repeatTypeView.setOnClickListener(null);
        this.repeatTypeView = null;
        this.repeatNoView.setOnClickListener(null);
        this.repeatNoView = null;
        this.repeatSwitchView.setOnClickListener(null);
        this.repeatSwitchView = null;
        this.timeView.setOnClickListener(null);
        this.timeView = null;
        this.dateView.setOnClickListener(null);
        this.dateView = null;
    }
}
