// Stand-in for the AWS SDK's CognitoDevice: the plain user pool remembers no devices, so it passes null.
package com.amazonaws.mobileconnectors.cognitoidentityprovider;

public class CognitoDevice {
}
