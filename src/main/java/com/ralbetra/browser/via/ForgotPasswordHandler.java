/*
 * Handles the Cognito forgot-password flow for one user. When Cognito asks for the reset code, the
 * continuation and user go to LoginActivity's verification-code dialog. Either outcome then
 * dismisses the activity's progress dialog and shows a long toast.
 */
package com.ralbetra.browser.via;

import android.widget.Toast;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUser;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.ForgotPasswordContinuation;
import com.ralbetra.browser.R;

/**
 * Runs LoginActivity's password reset: asks for the emailed code, then reports whether the new
 * password was set.
 */
class ForgotPasswordHandler implements com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.ForgotPasswordHandler {

    private final LoginActivity activity;
    private final CognitoUser user;

    ForgotPasswordHandler(LoginActivity activity, CognitoUser user) {
        this.activity = activity;
        this.user = user;
    }

    @Override
    public void getResetCode(ForgotPasswordContinuation continuation) {
        LoginActivity.showVerificationCodeDialog(activity, continuation, user);
    }

    @Override
    public void onSuccess() {
        // The progress dialog is dismissed in both onSuccess and onFailure, so neither outcome
        // leaves it on screen.
        activity.progressDialog.dismiss();
        Toast.makeText(activity, R.string.password_changed, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onFailure(Exception exception) {
        activity.progressDialog.dismiss();
        // The exception's own message is shown as the toast text.
        Toast.makeText(activity, exception.getMessage(), Toast.LENGTH_LONG).show();
    }
}
