/*
 * Connects CreateIncomeFragment's view fields to the views in the inflated layout and disconnects
 * them again. The constructor runs when the fragment calls ButterKnife.bind(this, root) in
 * onCreateView; it looks up every view by id and assigns it straight to the fragment's
 * package-private fields. unbind later nulls those same fields and can succeed only once per
 * binding.
 */
package com.zallevex.piggery_manager.ui.transactions;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.piggery_manager.R;
import com.zallevex.piggery_manager.util.CustomSearchableSpinner;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public class CreateIncomeFragment_ViewBinding implements Unbinder {
    /**
     * The bound fragment; setting it to null marks this binding as cleared.
     */
    private CreateIncomeFragment target;

    /**
     * Each lookup uses ButterKnife's required variant, which throws IllegalStateException if the
     * id is absent from the layout or the view has a different type. The quoted field name appears
     * in that error message.
     */
    public CreateIncomeFragment_ViewBinding(CreateIncomeFragment target, View source) {
        this.target = target;

        target.date = Utils.findRequiredViewAsType(source,
                                                   R.id.date,
                                                   "field 'date'",
                                                   TextInputEditText.class);
        target.dateLayout = Utils.findRequiredViewAsType(source,
                                                         R.id.dateLayout,
                                                         "field 'dateLayout'",
                                                         TextInputLayout.class);
        target.incomeType = Utils.findRequiredViewAsType(source,
                                                         R.id.incomeType,
                                                         "field 'incomeType'",
                                                         Spinner.class);
        // Requested as CustomSearchableSpinner, so the layout must declare that type. The fragment
        // also passes it to Spinner parameters, so it is a Spinner subtype.
        target.categorySpinner = Utils.findRequiredViewAsType(source,
                                                              R.id.categorySpinner,
                                                              "field 'categorySpinner'",
                                                              CustomSearchableSpinner.class);
        target.nameLayout = Utils.findRequiredViewAsType(source,
                                                         R.id.nameLayout,
                                                         "field 'nameLayout'",
                                                         TextInputLayout.class);
        target.name = Utils.findRequiredViewAsType(source,
                                                   R.id.name,
                                                   "field 'name'",
                                                   TextInputEditText.class);
        target.amountLayout = Utils.findRequiredViewAsType(source,
                                                           R.id.amountLayout,
                                                           "field 'amountLayout'",
                                                           TextInputLayout.class);
        target.amount = Utils.findRequiredViewAsType(source,
                                                     R.id.amount,
                                                     "field 'amount'",
                                                     TextInputEditText.class);
        target.receiptLayout = Utils.findRequiredViewAsType(source,
                                                            R.id.receiptLayout,
                                                            "field 'receiptLayout'",
                                                            TextInputLayout.class);
        target.receipt = Utils.findRequiredViewAsType(source,
                                                      R.id.receipt,
                                                      "field 'receipt'",
                                                      TextInputEditText.class);
        target.notes = Utils.findRequiredViewAsType(source,
                                                    R.id.notes,
                                                    "field 'notes'",
                                                    TextInputEditText.class);
        target.categoryLayout = Utils.findRequiredViewAsType(source,
                                                             R.id.categoryLayout,
                                                             "field 'categoryLayout'",
                                                             RelativeLayout.class);
        target.addCategoryBtn = Utils.findRequiredViewAsType(source,
                                                             R.id.addCategoryBtn,
                                                             "field 'addCategoryBtn'",
                                                             ImageButton.class);
        target.archive_message_view = Utils.findRequiredViewAsType(source,
                                                                   R.id.archive_message_view,
                                                                   "field 'archive_message_view'",
                                                                   TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        CreateIncomeFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulls the same fourteen fields assigned in the constructor, so after unbinding the
        // fragment keeps no references to these views.
        target.date = null;
        target.dateLayout = null;
        target.incomeType = null;
        target.categorySpinner = null;
        target.nameLayout = null;
        target.name = null;
        target.amountLayout = null;
        target.amount = null;
        target.receiptLayout = null;
        target.receipt = null;
        target.notes = null;
        target.categoryLayout = null;
        target.addCategoryBtn = null;
        target.archive_message_view = null;
    }
}
