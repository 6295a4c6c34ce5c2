/*
 * Connects SignupFragment's eight view fields to the inflated signup layout when ButterKnife.bind
 * runs, and nulls them again in unbind. The constructor must run before the fragment touches any
 * of those fields.
 */
package com.zallevex.piggery_manager.ui.sync;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.piggery_manager.R;

public class SignupFragment_ViewBinding implements Unbinder {
  private SignupFragment fragment;

  /**
   * Each lookup throws if its id is missing from source or the view has the wrong type, and the
   * quoted string names the field in that error.
   */
  public SignupFragment_ViewBinding(SignupFragment fragment, View source) {
    this.fragment = fragment;

    fragment.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", EditText.class);
    fragment.email = Utils.findRequiredViewAsType(source, R.id.email, "field 'email'", EditText.class);
    fragment.farmName = Utils.findRequiredViewAsType(source, R.id.farmName, "field 'farmName'", EditText.class);
    fragment.password = Utils.findRequiredViewAsType(source, R.id.password, "field 'password'", EditText.class);
    fragment.tvError = Utils.findRequiredViewAsType(source, R.id.tvError, "field 'tvError'", TextView.class);
    fragment.confirmPassword = Utils.findRequiredViewAsType(source, R.id.confirmPassword, "field 'confirmPassword'", EditText.class);
    fragment.login = Utils.findRequiredViewAsType(source, R.id.btnLogin, "field 'login'", Button.class);
    fragment.signup = Utils.findRequiredViewAsType(source, R.id.btnSignup, "field 'signup'", Button.class);
  }

  /**
   * Clearing the stored fragment first makes a second unbind throw IllegalStateException;
   * afterwards every view field of the fragment is null.
   */
  @Override
  public void unbind() {
    SignupFragment fragment = this.fragment;
    if (fragment == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.fragment = null;

    fragment.name = null;
    fragment.email = null;
    fragment.farmName = null;
    fragment.password = null;
    fragment.tvError = null;
    fragment.confirmPassword = null;
    fragment.login = null;
    fragment.signup = null;
  }
}
