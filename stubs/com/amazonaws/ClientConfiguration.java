// Stand-in for com.amazonaws.ClientConfiguration of the AWS Android SDK (not added: its Cognito
// service cannot be reached from these machines). The plain user pool in stubs/ ignores it.
package com.amazonaws;

public class ClientConfiguration {
}
