/*
 * Connects CreateReducedFeedsFragment's annotated fields to views in a layout and disconnects them
 * again. The constructor finds each of the ten views by id in the given source view, and
 * findRequiredViewAsType fails if one is missing or of another type. unbind clears the same ten
 * fields and the stored target.
 */
package com.zallevex.piggery_manager.ui.feeds;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.Spinner;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.piggery_manager.R;
import com.zallevex.piggery_manager.util.CustomSearchableSpinner;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public class CreateReducedFeedsFragment_ViewBinding implements Unbinder {
	/**
	 * The fragment whose fields are filled, kept only so unbind can reach them again.
	 */
	private CreateReducedFeedsFragment target;

	@UiThread
	public CreateReducedFeedsFragment_ViewBinding(CreateReducedFeedsFragment target, View source) {
		this.target = target;

		target.quantity = Utils.findRequiredViewAsType(source, R.id.quantity, "field 'quantity'", TextInputEditText.class);
		target.quantityLayout = Utils.findRequiredViewAsType(source, R.id.quantityLayout, "field 'quantityLayout'", TextInputLayout.class);
		target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", TextInputEditText.class);
		target.dateLayout = Utils.findRequiredViewAsType(source, R.id.dateLayout, "field 'dateLayout'", TextInputLayout.class);
		target.fedBy = Utils.findRequiredViewAsType(source, R.id.fedBy, "field 'fedBy'", AutoCompleteTextView.class);
		target.fedByLayout = Utils.findRequiredViewAsType(source, R.id.fedByLayout, "field 'fedByLayout'", TextInputLayout.class);
		target.description = Utils.findRequiredViewAsType(source, R.id.description, "field 'description'", TextInputEditText.class);
		target.feedNameSpinner = Utils.findRequiredViewAsType(source, R.id.feedNameSpinner, "field 'feedNameSpinner'", CustomSearchableSpinner.class);
		target.addFeedNameBtn = Utils.findRequiredViewAsType(source, R.id.addFeedNameBtn, "field 'addFeedNameBtn'", ImageButton.class);
		target.remarkSpinner = Utils.findRequiredViewAsType(source, R.id.remarkSpinner, "field 'remarkSpinner'", Spinner.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		CreateReducedFeedsFragment target = this.target;
		// Clearing target first makes any second unbind fail here instead of touching the fragment
		// again.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		// Nulling the fields drops the fragment's references to the view tree, so the views can be
		// collected even though the fragment lives on.
		target.quantity = null;
		target.quantityLayout = null;
		target.date = null;
		target.dateLayout = null;
		target.fedBy = null;
		target.fedByLayout = null;
		target.description = null;
		target.feedNameSpinner = null;
		target.addFeedNameBtn = null;
		target.remarkSpinner = null;

	}
}
