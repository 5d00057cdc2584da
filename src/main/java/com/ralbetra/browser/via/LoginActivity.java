/*
 * Signs a user in by email and password against a Cognito user pool, and drives the
 * forgot-password flow. The login button checks both fields locally, then shows a progress dialog
 * and hands the credentials to a SignInHandler for a background session request. The
 * forgot-password link asks for an email and starts a reset with a ForgotPasswordHandler.
 * showVerificationCodeDialog collects six code digits, and showPasswordDialog reads them, asks for
 * a new password and passes both to the reset continuation. Back clears "WantsToLogIn", and the
 * screen closes on resume once a non-empty "user_email" is stored.
 */
package com.ralbetra.browser.via;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUser;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserPool;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.ForgotPasswordContinuation;
import com.amazonaws.util.StringUtils;
import com.google.android.material.textfield.TextInputEditText;
import com.ralbetra.browser.R;
import com.ralbetra.browser.via.services.ApiClient;

import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginActivity extends AppCompatActivity {

    static final String logTag = LoginActivity.class.getName();

    @BindView(R.id.input_email)
    EditText _emailText;
    @BindView(R.id.input_password)
    EditText _passwordText;
    @BindView(R.id.btn_login)
    Button _loginButton;
    @BindView(R.id.forgot_pass)
    TextView forgotPassword;

    /**
     * The code dialog, kept so showPasswordDialog can dismiss it and set this back to null.
     */
    AlertDialog activeDialog;

    /**
     * Created once in onCreate and shared by the sign-in, reset and update steps, which only
     * change its message and show or dismiss it.
     */
    ProgressDialog progressDialog;

    SharedPreferences prefs;

    /**
     * Built in onCreate from the pool id, client id and client secret string resources plus
     * ApiClient's shared client configuration. Every lookup of a user by email goes through it.
     */
    private CognitoUserPool userPool;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        prefs.edit().putBoolean("WantsToLogIn", false).apply();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_in);
        ButterKnife.bind(this);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        userPool = new CognitoUserPool(this, getString(R.string.user_pool_id), getString(R.string.client_id), getString(R.string.client_secret), ApiClient.clientConfiguration);

        progressDialog = new ProgressDialog(this, R.style.AppTheme_Dark_Dialog);
        progressDialog.setIndeterminate(true);

        _loginButton.setOnClickListener((View view) -> {
            String uname = _emailText.getText().toString();
            String upass = _passwordText.getText().toString();
            boolean valid = true;

            // The email must be non-empty and match Android's email pattern. A failure marks the
            // field, but the password is still checked, so both errors can show at once.
            if (uname.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(uname).matches()) {
                _emailText.setError(getString(R.string.email_error));
                valid = false;
            } else {
                _emailText.setError(null);
            }

            // Requires at least 8 characters and both letter cases. If lowercasing changes nothing
            // the text has no capitals, and if uppercasing changes nothing it has no lowercase
            // letters. For example, "password1" fails the first test and "Password1" passes both.
            if (StringUtils.isBlank(upass) || upass.length() < 8 ||
                    upass.toLowerCase().equals(upass) || upass.toUpperCase().equals(upass)) {
                _passwordText.setError(getString(R.string.password_error));
                valid = false;
            } else {
                _passwordText.setError(null);
            }
            if (valid) {
                // Stops a second tap from starting another sign-in while this one is pending.
                _loginButton.setEnabled(false);
                progressDialog.setMessage(getString(R.string.authenticating_dots));
                progressDialog.show();
                String userName = _emailText.getText().toString();
                String password = _passwordText.getText().toString();
                SignInHandler handler = new SignInHandler(this, userName, password);
                // The pool returns the user for this email, and the session request runs in the
                // background, reporting to a handler built with this activity, the email and the
                // password.
                userPool.getUser(userName).getSessionInBackground(handler);
            }
        });

        forgotPassword.setOnClickListener(view -> {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
            LayoutInflater inflater = getLayoutInflater();
            @SuppressLint("InflateParams") View layout = inflater.inflate(R.layout.dialog_change_email, null);
            TextInputEditText email = layout.findViewById(R.id.input_email);
            email.requestFocus();
            builder.setView(layout);
            builder.setCancelable(true);
            // Passing null here and attaching the real listener after show() keeps the dialog open
            // when the email is invalid, because a listener set on the builder dismisses the
            // dialog on any tap.
            builder.setPositiveButton("OK", null);
            builder.setNegativeButton(getString(R.string.cancel), null);

            androidx.appcompat.app.AlertDialog dialog = builder.create();
            dialog.show();
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(dialogView -> {
                boolean valid = true;
                String mail = email.getText().toString();
                // An invalid address leaves the dialog up and marks the field. A valid one starts
                // the reset for that pool user and closes the dialog.
                if (mail.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(mail).matches()) {
                    valid = false;
                } else {
                    email.setError(null);
                }
                if (valid) {
                    CognitoUser user = userPool.getUser(mail);
                    progressDialog.dismiss();
                    // The handler receives this activity and the user whose reset it follows.
                    user.forgotPasswordInBackground(new ForgotPasswordHandler(this, user));
                    dialog.dismiss();
                } else {
                    email.setError(getString(R.string.email_error));
                }
            });
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Any non-empty stored email finishes the screen, and an empty or absent one keeps it
        // open.
        String uEmail = prefs.getString("user_email", "");
        if (!TextUtils.isEmpty(uEmail)) {
            finish();
        }
    }

    // Asks for the six-digit verification code sent for a password reset.
    static void showVerificationCodeDialog(LoginActivity activity, ForgotPasswordContinuation continuation, CognitoUser user) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        @SuppressLint("InflateParams") View layout = activity.getLayoutInflater().inflate(R.layout.confirmation_code, null);
        // The list order is the digit order of the code, because showPasswordDialog concatenates
        // the fields in this same sequence.
        LinkedList<Integer> codeFieldIds = new LinkedList<>();
        codeFieldIds.add(R.id.num_1);
        codeFieldIds.add(R.id.num_2);
        codeFieldIds.add(R.id.num_3);
        codeFieldIds.add(R.id.num_4);
        codeFieldIds.add(R.id.num_5);
        codeFieldIds.add(R.id.num_6);
        for (int fieldId : codeFieldIds) {
            EditText digit = layout.findViewById(fieldId);
            // Each digit field gets its own watcher, which is given the full id list, its own id
            // and the layout holding all six fields.
            digit.addTextChangedListener(new CodeDigitWatcher(codeFieldIds, fieldId, layout));
        }
        layout.findViewById(R.id.btn_confirm)
                .setOnClickListener(clicked -> activity.showPasswordDialog(codeFieldIds, layout, continuation, clicked));
        builder.setView(layout);
        builder.setCancelable(true);
        // Stored before show() so that showPasswordDialog can close this dialog later.
        activity.activeDialog = builder.create();
        activity.activeDialog.show();
    }

    /**
     * Builds the code by concatenating the digit fields, then opens a new-password dialog whose OK
     * button validates the input and submits it through the continuation. It closes the code
     * dialog at the end, so activeDialog must be set before this call.
     */
    public void showPasswordDialog(final List<Integer> verificationCodeOrder, final View dialogLayout, final ForgotPasswordContinuation forgotPasswordContinuation, final View confirmButton) {
        StringBuilder codeBuilder = new StringBuilder();
        // Fields are read in list order, so digits 4, 7, 1, 0, 9, 2 give "471092". An empty field
        // adds nothing and yields a shorter code.
        for (Integer codePos: verificationCodeOrder)
        {
            EditText ev = dialogLayout
                    .findViewById(codePos);
            codeBuilder.append(ev.getText().toString());
        }
        final String verification_code = codeBuilder.toString();

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        @SuppressLint("InflateParams") View layout = inflater.inflate(R.layout.dialog_change_password, null);
        TextInputEditText oldPassword = layout.findViewById(R.id.input_old_password);
        // A reset has no current password, so the old-password field of the shared layout is
        // hidden.
        oldPassword.setVisibility(View.GONE);
        TextInputEditText newPassword = layout.findViewById(R.id.input_password);
        TextInputEditText reenterPassword = layout.findViewById(R.id.input_confirm_password);
        builder.setView(layout);
        builder.setCancelable(true);
        builder.setPositiveButton("OK", null);
        builder.setNegativeButton(getString(R.string.cancel), null);

        androidx.appcompat.app.AlertDialog dialog = builder.create();
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(dialogview -> {
            boolean valid = true;
            String pass = newPassword.getText().toString();
            // The new password needs a digit, a lowercase letter, an uppercase letter, one of
            // @#$%^&+=?!_<>, no whitespace and at least 8 characters. For example, "Passw0rd!"
            // matches, while "Password1" fails because it has no symbol.
            Pattern pattern = Pattern.compile("^(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z])(?=.*[@#$%^&+=?!_<>])(?=\\S+$).{8,}$");
            Matcher matcher = pattern.matcher(pass);
            if (!matcher.matches()) {
                newPassword.setError(getString(R.string.password_error));
                valid = false;
            } else {
                newPassword.setError(null);
            }
            String reenterPass = reenterPassword.getText().toString();
            // The confirmation must equal the new password and be at least 4 characters long.
            if (reenterPass.isEmpty() || reenterPass.length() < 4 || !reenterPass.equals(pass)) {
                reenterPassword.setError(getString(R.string.passwords_no_match));
                valid = false;
            } else {
                reenterPassword.setError(null);
            }
            // The dialog closes only when both fields pass; otherwise it stays open showing the
            // errors. The password and code are set on the continuation before continueTask, which
            // sends them.
            if (valid) {
                dialog.dismiss();
                progressDialog.setMessage(getString(R.string.updating));
                progressDialog.show();
                forgotPasswordContinuation.setPassword(pass);
                forgotPasswordContinuation.setVerificationCode(verification_code);
                forgotPasswordContinuation.continueTask();
            }
        });
        // Runs right after the password dialog is shown, so it replaces the code dialog, and
        // clearing the field drops the reference to it.
        activeDialog.dismiss();
        activeDialog = null;
    }

}
