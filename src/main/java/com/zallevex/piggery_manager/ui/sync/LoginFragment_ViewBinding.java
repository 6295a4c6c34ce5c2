/*
 * Connects LoginFragment's twelve view fields to the inflated login layout and clears them again
 * later. ButterKnife.bind in LoginFragment.onCreateView returns an instance of this class. The
 * constructor fills every field from the source view, and unbind nulls the same fields and drops
 * its fragment reference, so it can run only once.
 */
package com.zallevex.piggery_manager.ui.sync;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.piggery_manager.R;

public class LoginFragment_ViewBinding implements Unbinder {
  private LoginFragment fragment;

  /**
   * Each lookup searches source by id. A missing view, or one of the wrong type, makes the call
   * throw, and the quoted field name appears in that error. belowEmail and cardImage are fetched
   * as plain View, so no type check applies to them.
   */
  public LoginFragment_ViewBinding(LoginFragment fragment, View source) {
    this.fragment = fragment;

    fragment.email = Utils.findRequiredViewAsType(source, R.id.email, "field 'email'", EditText.class);
    fragment.password = Utils.findRequiredViewAsType(source, R.id.password, "field 'password'", EditText.class);
    fragment.tvError = Utils.findRequiredViewAsType(source, R.id.tvError, "field 'tvError'", TextView.class);
    fragment.tvForgot = Utils.findRequiredViewAsType(source, R.id.tvForgot, "field 'tvForgot'", TextView.class);
    fragment.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    fragment.tvMessage = Utils.findRequiredViewAsType(source, R.id.tvMessage, "field 'tvMessage'", TextView.class);
    fragment.belowEmail = Utils.findRequiredView(source, R.id.belowEmail, "field 'belowEmail'");
    fragment.cardImage = Utils.findRequiredView(source, R.id.cardImage, "field 'cardImage'");
    fragment.login = Utils.findRequiredViewAsType(source, R.id.btnLogin, "field 'login'", Button.class);
    fragment.signup = Utils.findRequiredViewAsType(source, R.id.btnSignup, "field 'signup'", Button.class);
    fragment.picture = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'picture'", ImageView.class);
    fragment.farmAccountOnly = Utils.findRequiredViewAsType(source, R.id.farmAccountOnly, "field 'farmAccountOnly'", TextView.class);
  }

  /**
   * The fragment reference is cleared before the fields, so a second call finds null and throws
   * IllegalStateException instead of clearing again. After this the fragment's view fields are
   * null and must not be used.
   */
  @Override
  public void unbind() {
    LoginFragment fragment = this.fragment;
    if (fragment == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.fragment = null;

    fragment.email = null;
    fragment.password = null;
    fragment.tvError = null;
    fragment.tvForgot = null;
    fragment.tvName = null;
    fragment.tvMessage = null;
    fragment.belowEmail = null;
    fragment.cardImage = null;
    fragment.login = null;
    fragment.signup = null;
    fragment.picture = null;
    fragment.farmAccountOnly = null;
  }
}
