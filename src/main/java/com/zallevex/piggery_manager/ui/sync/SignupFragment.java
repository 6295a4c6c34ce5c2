/*
 * Collects a name, email, farm name and two passwords, validates them and sends a signup request
 * together with farm defaults read from WalletApplication. onCreateView binds the views, creates
 * one ProgressDialog shared by all attempts and adds live validation to all five fields.
 * attemptSignup checks every field again and calls the service. On success, saveSession writes the
 * returned account to default SharedPreferences before FarmAccountActivity replaces the host.
 * Service errors go to tvError through showError.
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

import model.SignupResponse;

import java.util.Objects;

public class SignupFragment extends Fragment {
    @BindView(R.id.name)
    EditText name;
    @BindView(R.id.email)
    EditText email;
    @BindView(R.id.farmName)
    EditText farmName;
    @BindView(R.id.password)
    EditText password;
    @BindView(R.id.confirmPassword)
    EditText confirmPassword;
    @BindView(R.id.btnLogin)
    Button login;
    @BindView(R.id.btnSignup)
    Button signup;
    @BindView(R.id.tvError)
    TextView tvError;

    public static SignupFragment newInstance() {
        return new SignupFragment();
    }

    /**
     * Ignores the callback's own value argument, re-reads and trims the field, then sets or clears
     * the invalid-email error.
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
     * Marks the field required when its trimmed text is empty, so spaces alone count as blank.
     */
    private void bindRequiredValidation(EditText input) {
        input.addTextChangedListener(new FieldTextWatcher(input) {
            @Override
            public void onTextChanged(EditText input, String input1) {
                String name = getTrimmedText(input);
                input.setError(isEmptyText(name) ? getString(R.string.required_message) : null);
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
     * null or "" return false; otherwise the whole text must match Patterns.EMAIL_ADDRESS.
     */
    public static boolean isValidEmail(CharSequence target) {
        return (!TextUtils.isEmpty(target) && android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches());
    }

    /**
     * The MENU extra makes a successful login from LoginFragment continue to FarmAccountActivity
     * instead of HomeActivity.
     */
    private void onLoginClick(View v) {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        intent.putExtra("MENU", "MENU");
        startActivity(intent);
    }

    private void attemptSignup(ProgressDialog pd, View v) {
        // All five checks run into separate booleans before they are combined, so every invalid
        // field is marked in one tap instead of stopping at the first.
        boolean isNameValid = isFilled(name);
        boolean isEmailValid = isEmailValid(email);
        boolean isFarmNameValid = isFilled(farmName);
        boolean isPasswordFilled = isFilled(password);
        boolean isConfirmPasswordValid = isFilled(confirmPassword);
        if (isNameValid && isEmailValid && isFarmNameValid && isPasswordFilled && isConfirmPasswordValid) {
            String nameStr = getTrimmedText(name);
            String emailStr = getTrimmedText(email);
            String farmNameStr = getTrimmedText(farmName);
            String passwordStr = getTrimmedText(password);
            String confirmPasswordStr = getTrimmedText(confirmPassword);
            // Both passwords are only checked for being filled; each is sent trimmed. The three
            // Integer.parseInt calls throw NumberFormatException if a stored value is not a whole
            // number, and this happens before enqueue, so no request is sent. The same
            // ProgressDialog from onCreateView serves every attempt.
            ApiClient.getInstance().getService().signup(
                    nameStr,
                    emailStr,
                    farmNameStr,
                    passwordStr,
                    confirmPasswordStr,
                    WalletApplication.getDefaultCurrency(),
                    WalletApplication.isSubscriptionWebActive(),
                    WalletApplication.getSubscriptionToken(),
                    WalletApplication.isStageTrackingEnabled(),
                    Integer.parseInt(WalletApplication.getGestationPeriod()),
                    Integer.parseInt(WalletApplication.getHeatCycle()),
                    Integer.parseInt(WalletApplication.getWeanAge())
            ).enqueue(new ApiCallback<SignupResponse>(getActivity(), pd, "Creating your farm account..") {
                @Override
                public void onError(String s) {
                    // showError turns commas in the service message into line breaks.
                    showError(false, s);
                }

                @Override
                public void onSuccess(SignupResponse signupResponse) {
                    showError(true, "");
                    // A null response throws NullPointerException here, after the error view is
                    // cleared and before anything is saved.
                    Objects.requireNonNull(signupResponse);
                    saveSession(signupResponse);
                    // Success always leads to FarmAccountActivity, and finishing the host keeps
                    // the signup screen off the back stack.
                    Intent intent = new Intent(getActivity(), FarmAccountActivity.class);
                    startActivity(intent);
                    requireActivity().finish();
                }



            });
        } else {
            // Reached when any check failed; each failing field already carries its own mark.
            Utils2.showWarningToast(getString(R.string.title_clear_errors));
        }

    }

    /**
     * Sets the subscription flag on WalletApplication, then writes six values in one editor:
     * token, farm name, email, role, name and super-user flag. Keys written only by
     * LoginFragment.saveSession, such as permissions and default currency, keep their previous
     * values.
     */
    public static void saveSession(SignupResponse res) {
        Context ctx = WalletApplication.getAppContext();
        WalletApplication.setSubscriptionWebActive(res.isSubscriptionWebActive());
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(ctx.getString(R.string.key_token), res.getToken());
        editor.putString(ctx.getString(R.string.key_farm_name), res.getFarmName());
        editor.putString(ctx.getString(R.string.key_user_email), res.getEmail());
        editor.putString(ctx.getString(R.string.key_user_role), res.getRole());
        editor.putString(ctx.getString(R.string.key_user_name), res.getName());
        editor.putBoolean(ctx.getString(R.string.key_is_super_user), res.isSuperUser());
        editor.apply();
    }

    /**
     * A hidden field counts as unfilled and gets no error mark.
     */
    private boolean isFilled(EditText editText) {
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
     * A hidden email field counts as invalid without being marked.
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

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((AppCompatActivity) requireActivity()).getSupportActionBar().setTitle(R.string.title_signup);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_signup, container, false);
        ButterKnife.bind(this, view);
        // One dialog per view creation; the signup lambda captures it for every attempt.
        ProgressDialog pd = new ProgressDialog(getContext());
        login.setOnClickListener(this::onLoginClick);
        signup.setOnClickListener(v -> attemptSignup(pd, v));
        // The watchers mirror the checks in attemptSignup, so errors appear while the user types
        // and again on submit.
        bindRequiredValidation(name);
        bindEmailValidation(email);
        bindRequiredValidation(farmName);
        bindRequiredValidation(password);
        bindRequiredValidation(confirmPassword);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            navigateUp();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Finishes with RESULT_OK when the host was started with ACTION_INSERT_OR_EDIT; otherwise the
     * fragment back stack is popped.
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
     * Failure needs a non-null error for replaceAll and turns "a,b" into two lines; success
     * empties and hides tvError.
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
