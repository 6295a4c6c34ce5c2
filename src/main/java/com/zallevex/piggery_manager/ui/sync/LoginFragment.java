/*
 * Shows a login form that, when WalletApplication already holds a user email, becomes a
 * welcome-back screen with only a password field. onCreateView binds the views through
 * ButterKnife, reads the stored email once and hands it to the login button's lambda. attemptLogin
 * validates the fields and calls the login service. On success, saveSession copies the response
 * into default SharedPreferences before the host activity is replaced by the next screen. Service
 * errors reach tvError through showError, while field errors are set directly on the EditText
 * views.
 */
package com.zallevex.piggery_manager.ui.sync;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import app.util.FieldTextWatcher;
import app.util.Utils2;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.sync.ApiCallback;
import app.sync.ApiClient;

import com.zallevex.piggery_manager.R;
import com.zallevex.piggery_manager.app.WalletApplication;
import com.zallevex.piggery_manager.ui.home.HomeActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import model.LoginResponse;

/**
 * The BindView fields stay null until ButterKnife.bind runs in onCreateView, so nothing may touch
 * them before that call.
 */
public class LoginFragment extends Fragment {
    @BindView(R.id.email)
    EditText email;
    @BindView(R.id.password)
    EditText password;
    @BindView(R.id.belowEmail)
    View belowEmail;
    /**
     * Made visible only in the stored-email layout, together with tvName.
     */
    @BindView(R.id.cardImage)
    View cardImage;
    @BindView(R.id.btnLogin)
    Button login;
    @BindView(R.id.btnSignup)
    Button signup;
    @BindView(R.id.tvError)
    TextView tvError;
    @BindView(R.id.tvForgot)
    TextView tvForgot;
    @BindView(R.id.tvName)
    TextView tvName;
    @BindView(R.id.tvMessage)
    TextView tvMessage;
    /**
     * Receives the stored avatar, loaded with Glide only when an avatar path is set.
     */
    @BindView(R.id.avatar)
    ImageView picture;
    /**
     * Hidden in the stored-email layout along with signup and tvMessage.
     */
    @BindView(R.id.farmAccountOnly)
    TextView farmAccountOnly;

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    /**
     * The watcher ignores the value passed to its callback, re-reads and trims the field, then
     * sets or clears the invalid-email error.
     */
    private void bindEmailValidation(EditText input) {
        input.addTextChangedListener(new FieldTextWatcher(input) {
            @Override
            public void onTextChanged(EditText input, String value) {
                boolean emailsMatch = isValidEmail(getTrimmedText(input));
                input.setError(emailsMatch ? null : getString(R.string.email_address_invalid_or_empty));
            }
        });
    }

    /**
     * Trims before testing, so a field holding only spaces still shows the required message.
     */
    private void bindRequiredValidation(EditText input) {
        input.addTextChangedListener(new FieldTextWatcher(input) {
            @Override
            public void onTextChanged(EditText input, String value) {
                String text = getTrimmedText(input);
                input.setError(isEmptyText(text) ? getString(R.string.required_message) : null);
            }
        });
    }

    private String getTrimmedText(EditText input) {
        return input.getText().toString().trim();
    }

    public boolean isEmptyText(String text) {
        return TextUtils.isEmpty(text);
    }

    /**
     * Static so it needs no instance. null and "" return false before the pattern runs, and the
     * whole text must match EMAIL_ADDRESS, so trailing words after an address make it fail.
     */
    public static boolean isValidEmail(CharSequence target) {
        return (!TextUtils.isEmpty(target) && android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches());
    }

    /**
     * Static, with an unused View parameter, so it fits a method reference for OnClickListener. It
     * hands a fixed reset address to Utils2.openUrl.
     */
    private static void onForgotPasswordClick(View v) {
        Utils2.openUrl("https://farm-portal.example/password/reset");
    }

    /**
     * storedEmail is the stored email captured in onCreateView. When it is non-null, the email
     * field is hidden and storedEmail is sent instead of the field's text.
     */
    private void attemptLogin(String storedEmail, View v) {
        // A remembered email hides the email field, so it counts as valid
        boolean isEmailValid = isEmailValid(email) || storedEmail != null;
        // Computed apart from the email check, so both fields get their error marks from a single
        // tap.
        boolean isPasswordValid = isPasswordFilled(password);
        if (isEmailValid && isPasswordValid) {
            // The typed email is trimmed; the stored email is sent exactly as it was saved.
            String emailStr = (storedEmail == null) ? getTrimmedText(email) : storedEmail;
            String passwordStr = getTrimmedText(password);
            // The value from WalletApplication.getFirstOpenTime is passed as the third login
            // argument.
            String deviceId = WalletApplication.getFirstOpenTime();
            // A new ProgressDialog is created for each attempt and handed to ApiCallback with the
            // message text.
            ApiClient.getInstance().getService().login(emailStr, passwordStr, deviceId).enqueue(new ApiCallback<LoginResponse>(getActivity(), new ProgressDialog(getActivity()), "Logging in ....") {
                @Override
                public void onError(String s) {
                    // showError turns commas in the service message into line breaks.
                    showError(false, s);
                }

                @Override
                public void onSuccess(LoginResponse loginResponse) {
                    showError(true, "");
                    // Saved before navigation, so the next screen can read the token and profile
                    // from preferences.
                    saveSession(loginResponse);
                    Intent intent = getActivity().getIntent();
                    if (intent != null) {
                        // The MENU extra set by SignupFragment.onLoginClick leads to
                        // FarmAccountActivity; any other start leads to HomeActivity. A null host
                        // intent means nothing is started and this screen stays.
                        Intent homeActivityIntent = "MENU".equals(intent.getStringExtra("MENU")) ? new Intent(getActivity(), FarmAccountActivity.class) : new Intent(getActivity(), HomeActivity.class);
                        startActivity(homeActivityIntent);
                        // Finishing the host keeps the login screen off the back stack.
                        requireActivity().finish();
                    }
                }

            });
        } else {
            // Reached when either check failed; each failing field already carries its own error
            // mark.
            Utils2.showWarningToast(getString(R.string.title_clear_errors));
        }

    }

    /**
     * Picks SignupActivity when WalletApplication.isSubscriptionWebActive is true, and
     * SubscriptionActivity otherwise.
     */
    private void onSignupClick(View v) {
        Intent intent = WalletApplication.isSubscriptionWebActive() ?
                new Intent(getActivity(), SignupActivity.class) :
                new Intent(getActivity(), SubscriptionActivity.class);
        startActivity(intent);
    }

    /**
     * Static and based on the application context, so it needs no fragment. It sets the
     * subscription flag on WalletApplication first, then writes ten session and profile values
     * through one editor. apply updates memory at once and writes to disk in the background.
     */
    public static void saveSession(LoginResponse res) {
        Context ctx = WalletApplication.getAppContext();
        WalletApplication.setSubscriptionWebActive(res.isSubscriptionWebActive());
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(ctx.getString(R.string.key_enable_stage_tracking), res.isStageTrackingEnabled());
        editor.putString(ctx.getString(R.string.key_subscription_status), res.getSubscriptionStatus());
        editor.putString(ctx.getString(R.string.key_token), res.getToken());
        editor.putString(ctx.getString(R.string.key_farm_name), res.getFarmName());
        editor.putString(ctx.getString(R.string.key_user_email), res.getEmail());
        editor.putString(ctx.getString(R.string.key_user_role), res.getRole());
        editor.putString(ctx.getString(R.string.key_user_permissions), res.getPermissions());
        editor.putString(ctx.getString(R.string.key_user_name), res.getName());
        editor.putString(ctx.getString(R.string.key_default_currency), res.getDefaultCurrency());
        editor.putBoolean(ctx.getString(R.string.key_is_super_user), res.isSuperUser());
        editor.apply();
    }

    /**
     * A hidden field always counts as unfilled and gets no error mark.
     */
    private boolean isPasswordFilled(EditText editText) {
        if (editText.getVisibility() == View.VISIBLE) {
            if (!isEmptyText(editText.getText().toString())) {
                editText.setError(null);
                return true;
            } else {
                editText.setError(getString(R.string.required_message));
                return false;
            }
        }
        return false;
    }

    /**
     * Returns false for a hidden field without marking it. attemptLogin covers that case with its
     * storedEmail != null test.
     */
    private boolean isEmailValid(EditText editText) {
        if (editText.getVisibility() == View.VISIBLE) {
            if (isValidEmail(editText.getText().toString())) {
                editText.setError(null);
                return true;
            } else {
                editText.setError(getString(R.string.email_address_invalid_or_empty));
                return false;
            }
        }
        return false;
    }

    /**
     * The cast requires the host to be an AppCompatActivity.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((AppCompatActivity) requireActivity()).getSupportActionBar().setTitle(R.string.title_login);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        ButterKnife.bind(this, view);
        // Read once per view creation. The click lambda captures storedEmail, so a later change
        // to the stored email does not reach this view.
        String storedEmail = WalletApplication.getUserEmail();
        String name = WalletApplication.getUserName();
        // Listeners are set again on each view creation, so a recreated view's lambda holds the
        // stored email current at that time.
        tvForgot.setOnClickListener(LoginFragment::onForgotPasswordClick);
        login.setOnClickListener(v -> attemptLogin(storedEmail, v));
        signup.setOnClickListener(this::onSignupClick);
        // The stored email is placed in the hidden field, so the field keeps that text while the
        // user types only a password.
        if (storedEmail != null) {
            email.setText(storedEmail);
            email.setVisibility(View.GONE);
            tvName.setVisibility(View.VISIBLE);
            cardImage.setVisibility(View.VISIBLE);
            // For a name N and an email E, the title reads as the welcome string, a space, N, a
            // line break, then E in parentheses. A null name prints as "null".
            String userText = name + "\n(" + storedEmail + ")";
            tvName.setText(String.format("%s %s", getString(R.string.welcome), userText));
            signup.setVisibility(View.GONE);
            tvMessage.setVisibility(View.GONE);
            String userAvatar = WalletApplication.getUserAvatar();
            if (!Utils2.isBlank(userAvatar)) {
                String baseUrl = "https://farm-portal.example/";
                ((RequestBuilder) Glide.with(this).load(baseUrl + userAvatar).skipMemoryCache(true)).into(picture);
            }
            farmAccountOnly.setVisibility(View.GONE);
        } else {
            // Only a visible email field gets live validation.
            bindEmailValidation(email);
        }
        // The password watcher is bound in both layouts.
        bindRequiredValidation(password);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Returning true consumes the Up press, so the activity does not handle it as well.
        if (id == android.R.id.home) {
            navigateUp();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * When the host activity was started with ACTION_INSERT_OR_EDIT, it finishes with RESULT_OK
     * for its caller; otherwise the fragment back stack is popped.
     */
    private void navigateUp() {
        String action = requireActivity().getIntent().getAction();
        if (action != null && action.equals(Intent.ACTION_INSERT_OR_EDIT)) {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        } else {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Success empties and hides tvError. Failure shows it with each comma replaced by a line
     * break, so "a,b" shows as two lines; error must be non-null on that path because replaceAll
     * is called on it.
     */
    public void showError(boolean success, String error) {
        if (success) {
            tvError.setText("");
            tvError.setVisibility(View.GONE);
        } else {
            tvError.setText("");
            tvError.setVisibility(View.VISIBLE);
            String err = error.replaceAll(",", "\n");
            tvError.setText(err);
        }
    }
}
