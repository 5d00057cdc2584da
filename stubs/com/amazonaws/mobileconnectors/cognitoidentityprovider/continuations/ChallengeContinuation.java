// Stand-in for the AWS SDK's ChallengeContinuation: the plain user pool sets no challenges.
package com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations;

public class ChallengeContinuation {

    public void continueTask() {
    }
}
