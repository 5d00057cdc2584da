// Stand-in for the AWS SDK's ForgotPasswordContinuation: continueTask sets the new password when the
// verification code is the one issued; a code is accepted once.
package com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUser;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.ForgotPasswordHandler;

public class ForgotPasswordContinuation {

    private final CognitoUser user;
    private final ForgotPasswordHandler handler;
    private String issuedCode;
    private String password;
    private String verificationCode;

    public ForgotPasswordContinuation(CognitoUser user, String issuedCode, ForgotPasswordHandler handler) {
        this.user = user;
        this.issuedCode = issuedCode;
        this.handler = handler;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setVerificationCode(String verificationCode) {
        this.verificationCode = verificationCode;
    }

    public void continueTask() {
        if (issuedCode == null || !issuedCode.equals(verificationCode)) {
            handler.onFailure(new Exception("Invalid verification code provided, please try again."));
            return;
        }
        issuedCode = null;
        // Unlike Cognito, no password policy applies here; a null password removes the stored key,
        // so the cognito-users.json password applies again.
        user.changePassword(password);
        handler.onSuccess();
    }
}
