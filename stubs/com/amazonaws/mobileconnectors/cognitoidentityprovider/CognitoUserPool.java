// Stand-in for the AWS SDK's CognitoUserPool (the Cognito sign-in service cannot be reached from these
// machines). Plain: users and passwords come from stubs/cognito-users.json (a classpath resource, else
// that file from the working directory); sessions and changed passwords are kept on the device in the
// SharedPreferences file "CognitoIdentityProviderCache", so they survive a restart. Pool and client ids
// are not checked: there is one pool on this machine.
package com.amazonaws.mobileconnectors.cognitoidentityprovider;

import android.content.Context;
import android.content.SharedPreferences;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.regions.Regions;

import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Scanner;

public class CognitoUserPool {

    static final String TAG = "CognitoUserPool";

    final SharedPreferences store;

    public CognitoUserPool(Context context, String userPoolId, String clientId, String clientSecret, ClientConfiguration clientConfiguration) {
        store = context.getSharedPreferences("CognitoIdentityProviderCache", Context.MODE_PRIVATE);
    }

    public CognitoUserPool(Context context, String userPoolId, String clientId, String clientSecret, Regions region) {
        this(context, userPoolId, clientId, clientSecret, (ClientConfiguration) null);
    }

    public CognitoUser getUser(String userId) {
        return new CognitoUser(this, userId);
    }

    /** The user's current password, or null for an unknown user. */
    String password(String userId) {
        String changed = store.getString("password." + userId, null);
        if (changed != null) {
            return changed;
        }
        try (InputStream in = openUsers(); Scanner text = new Scanner(in, "UTF-8")) {
            return new JSONObject(text.useDelimiter("\\A").next()).optString(userId, null);
        } catch (Exception e) {
            throw new IllegalStateException("cannot read cognito-users.json", e);
        }
    }

    private static InputStream openUsers() throws Exception {
        InputStream in = CognitoUserPool.class.getClassLoader().getResourceAsStream("cognito-users.json");
        return in != null ? in : new FileInputStream("stubs/cognito-users.json");
    }
}
