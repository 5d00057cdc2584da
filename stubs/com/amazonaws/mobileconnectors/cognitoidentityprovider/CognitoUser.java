// Stand-in for the AWS SDK's CognitoUser: signs in against the plain user pool (see CognitoUserPool),
// keeps the session of a signed-in user and resets a forgotten password with a six-digit code written
// to the log (tag "CognitoUserPool"). Callbacks run on the calling thread.
package com.amazonaws.mobileconnectors.cognitoidentityprovider;

import android.util.Log;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.ForgotPasswordContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.AuthenticationHandler;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.ForgotPasswordHandler;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.tokens.CognitoIdToken;

import java.security.SecureRandom;
import java.util.Locale;

public class CognitoUser {

    private final CognitoUserPool pool;
    private final String userId;

    CognitoUser(CognitoUserPool pool, String userId) {
        this.pool = pool;
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    /** The cached session when there is one; otherwise asks the handler for the password. */
    public void getSessionInBackground(AuthenticationHandler handler) {
        if (userId == null || userId.isEmpty()) {
            handler.onFailure(new Exception("Username cannot be empty"));
            return;
        }
        // Unlike the SDK, this stub returns the stored token however old it is, with no expiry
        // check or refresh. Every callback also runs before this method returns, where the SDK
        // works on a background thread.
        String jwt = pool.store.getString("session." + userId, null);
        if (jwt != null) {
            handler.onSuccess(new CognitoUserSession(new CognitoIdToken(jwt)), null);
        } else {
            handler.getAuthenticationDetails(new AuthenticationContinuation(this, handler), userId);
        }
    }

    public void authenticate(AuthenticationDetails details, AuthenticationHandler handler) {
        String password = details == null ? null : pool.password(details.getUserId());
        if (password == null) {
            handler.onFailure(new Exception("User does not exist."));
        } else if (!password.equals(details.getPassword())) {
            handler.onFailure(new Exception("Incorrect username or password."));
        } else {
            String jwt = CognitoIdToken.issue(details.getUserId());
            pool.store.edit().putString("session." + details.getUserId(), jwt).apply();
            handler.onSuccess(new CognitoUserSession(new CognitoIdToken(jwt)), null);
        }
    }

    public void forgotPasswordInBackground(ForgotPasswordHandler handler) {
        if (pool.password(userId) == null) {
            handler.onFailure(new Exception("User does not exist."));
            return;
        }
        String code = String.format(Locale.US, "%06d", new SecureRandom().nextInt(1000000));
        Log.i(CognitoUserPool.TAG, "Verification code for " + userId + ": " + code);
        handler.getResetCode(new ForgotPasswordContinuation(this, code, handler));
    }

    public void changePassword(String password) {
        pool.store.edit().putString("password." + userId, password).apply();
    }
}
