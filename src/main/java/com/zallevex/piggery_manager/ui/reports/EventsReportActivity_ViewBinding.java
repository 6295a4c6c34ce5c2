/*
 * Copies each required view of an EventsReportActivity layout into the matching field of the
 * target, and clears those same fields on unbind. The constructor runs against an already inflated
 * source view; Utils.findRequiredViewAsType throws if an id is missing or the view has another
 * type, naming the field through its description string. The target field ties the two methods
 * together: it is set once on construction and nulled on the first unbind, so a second unbind
 * throws IllegalStateException instead of silently doing nothing.
 */
package com.zallevex.piggery_manager.ui.reports;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.piggery_manager.R;

public class EventsReportActivity_ViewBinding implements Unbinder {
    /**
     * Holds the activity whose fields were filled; null means the bindings are already cleared,
     * which is the state unbind checks before touching anything.
     */
    private EventsReportActivity target;

    /**
     * Each lookup below pairs a layout id with a field of the same name and the TextView type, so
     * renaming an id or changing a view type in the layout breaks the binding at runtime.
     */
    public EventsReportActivity_ViewBinding(EventsReportActivity target, View source) {
        this.target = target;

        // The quoted text is only used in the error message when the lookup fails, so it must name
        // the field it fills.
        target.reportTitle = Utils.findRequiredViewAsType(source, R.id.report_title, "field 'reportTitle'", TextView.class);
        target.treated_count = Utils.findRequiredViewAsType(source, R.id.treated_count, "field 'treated_count'", TextView.class);
        target.weaned_count = Utils.findRequiredViewAsType(source, R.id.weaned_count, "field 'weaned_count'", TextView.class);
        target.gave_birth_count = Utils.findRequiredViewAsType(source, R.id.gave_birth_count, "field 'gave_birth_count'", TextView.class);
        target.dry_off_count = Utils.findRequiredViewAsType(source, R.id.dry_off_count, "field 'dry_off_count'", TextView.class);
        target.inseminated_count = Utils.findRequiredViewAsType(source, R.id.inseminated_count, "field 'inseminated_count'", TextView.class);
        target.pregnant_count = Utils.findRequiredViewAsType(source, R.id.pregnant_count, "field 'pregnant_count'", TextView.class);
        target.abortions_count = Utils.findRequiredViewAsType(source, R.id.abortions_count, "field 'abortions_count'", TextView.class);
        target.castrated_count = Utils.findRequiredViewAsType(source, R.id.castrated_count, "field 'castrated_count'", TextView.class);
        // vaccinated_count and vaccination_count below are distinct ids and fields; both are
        // needed and neither stands in for the other.
        target.vaccinated_count = Utils.findRequiredViewAsType(source, R.id.vaccinated_count, "field 'vaccinated_count'", TextView.class);
        target.weighed_count = Utils.findRequiredViewAsType(source, R.id.weighed_count, "field 'weighed_count'", TextView.class);
        target.others_count = Utils.findRequiredViewAsType(source, R.id.others_count, "field 'others_count'", TextView.class);
        target.vaccination_count = Utils.findRequiredViewAsType(source, R.id.vaccination_count, "field 'vaccination_count'", TextView.class);
        target.herd_spraying_count = Utils.findRequiredViewAsType(source, R.id.herd_spraying_count, "field 'herd_spraying_count'", TextView.class);
        target.deworming_count = Utils.findRequiredViewAsType(source, R.id.deworming_count, "field 'deworming_count'", TextView.class);
        target.treatment_count = Utils.findRequiredViewAsType(source, R.id.treatment_count, "field 'treatment_count'", TextView.class);
        target.hoof_trimming_count = Utils.findRequiredViewAsType(source, R.id.hoof_trimming_count, "field 'hoof_trimming_count'", TextView.class);
        target.dewormed_count = Utils.findRequiredViewAsType(source, R.id.dewormed_count, "field 'dewormed_count'", TextView.class);
        target.hoof_trimmed_count = Utils.findRequiredViewAsType(source, R.id.hoof_trimmed_count, "field 'hoof_trimmed_count'", TextView.class);
        target.tagging_count = Utils.findRequiredViewAsType(source, R.id.tagging_count, "field 'tagging_count'", TextView.class);
        // mass_events_others_count and archive_others_count are separate from others_count; each
        // bucket has its own view.
        target.mass_events_others_count = Utils.findRequiredViewAsType(source, R.id.mass_events_others_count, "field 'mass_events_others_count'", TextView.class);
        target.sold_cattle_count = Utils.findRequiredViewAsType(source, R.id.sold_cattle_count, "field 'sold_cattle_count'", TextView.class);
        target.dead_cattle_count = Utils.findRequiredViewAsType(source, R.id.dead_cattle_count, "field 'dead_cattle_count'", TextView.class);
        target.lost_cattle_count = Utils.findRequiredViewAsType(source, R.id.lost_cattle_count, "field 'lost_cattle_count'", TextView.class);
        target.archive_others_count = Utils.findRequiredViewAsType(source, R.id.archive_others_count, "field 'archive_others_count'", TextView.class);
    }

    @Override
    public void unbind() {
        // The activity is read into a local before the field is nulled, so the lines below can
        // still clear its views after this binding marks itself cleared.
        EventsReportActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling every view field drops the activity's references to the views of the layout
        // being torn down.
        target.reportTitle = null;
        target.treated_count = null;
        target.weaned_count = null;
        target.gave_birth_count = null;
        target.dry_off_count = null;
        target.inseminated_count = null;
        target.pregnant_count = null;
        target.abortions_count = null;
        target.castrated_count = null;
        target.vaccinated_count = null;
        target.weighed_count = null;
        target.others_count = null;
        target.vaccination_count = null;
        target.herd_spraying_count = null;
        target.deworming_count = null;
        target.treatment_count = null;
        target.hoof_trimming_count = null;
        target.dewormed_count = null;
        target.hoof_trimmed_count = null;
        target.tagging_count = null;
        target.mass_events_others_count = null;
        target.sold_cattle_count = null;
        target.dead_cattle_count = null;
        target.lost_cattle_count = null;
        target.archive_others_count = null;
    }
}
