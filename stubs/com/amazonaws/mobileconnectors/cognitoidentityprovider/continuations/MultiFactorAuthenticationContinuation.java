// Stand-in for the AWS SDK's MultiFactorAuthenticationContinuation: the plain user pool asks for no MFA code.
package com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations;

public class MultiFactorAuthenticationContinuation {

    public void continueTask() {
    }
}
