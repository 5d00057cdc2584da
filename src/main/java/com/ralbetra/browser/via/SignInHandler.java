/*
 * Serves a Cognito sign-in for one name and password pair. When Cognito asks for credentials,
 * getAuthenticationDetails supplies the pair and continues. MFA and other challenges are continued
 * with nothing set on them. The result callbacks work on LoginActivity's prefs, progress dialog
 * and login button, so the activity has to have these set up before sign-in starts.
 */
package com.ralbetra.browser.via;

import android.content.Intent;
import android.widget.Toast;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoDevice;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserSession;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.ChallengeContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.MultiFactorAuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.AuthenticationHandler;
import com.ralbetra.browser.MainActivity;

/**
 * Signs LoginActivity's user in with the entered password. On success the email is stored under
 * "user_email" and the browser opens; on failure the error shows and the button works again.
 */
class SignInHandler implements AuthenticationHandler {

    private final LoginActivity activity;
    private final String userName;
    private final String password;

    SignInHandler(LoginActivity activity, String userName, String password) {
        this.activity = activity;
        this.userName = userName;
        this.password = password;
    }

    @Override
    public void onSuccess(CognitoUserSession userSession, CognitoDevice newDevice) {
        // apply writes the preference asynchronously, so starting MainActivity does not wait for
        // the disk write.
        activity.prefs.edit().putString("user_email", userName).apply();
        activity.progressDialog.dismiss();
        Intent intent = new Intent(activity, MainActivity.class);
        // With CLEAR_TOP, if a MainActivity is already in the task, the activities above it are
        // cleared. Together with finish, this keeps back from returning to the login screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    @Override
    public void getAuthenticationDetails(AuthenticationContinuation authenticationContinuation, String userId) {
        // The userId handed in by Cognito is not used; the name given to the constructor is. The
        // null third argument passes no validation data.
        authenticationContinuation.setAuthenticationDetails(new AuthenticationDetails(userName, password, null));
        authenticationContinuation.continueTask();
    }

    @Override
    public void getMFACode(MultiFactorAuthenticationContinuation continuation) {
        continuation.continueTask();
    }

    @Override
    public void authenticationChallenge(ChallengeContinuation continuation) {
        continuation.continueTask();
    }

    @Override
    public void onFailure(Exception exception) {
        activity.progressDialog.dismiss();
        // Only failure re-enables the button. On success it stays disabled because the activity
        // finishes.
        activity._loginButton.setEnabled(true);
        Toast.makeText(activity, exception.getMessage(), Toast.LENGTH_LONG).show();
    }
}
