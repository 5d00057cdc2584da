// Stand-in for the AWS SDK's CognitoIdToken: an unsigned JWT whose payload carries the user's email,
// which the backend stand-in in stubs/ reads to find the user's profile.
package com.amazonaws.mobileconnectors.cognitoidentityprovider.tokens;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class CognitoIdToken {

    private final String jwtToken;

    public CognitoIdToken(String jwtToken) {
        this.jwtToken = jwtToken;
    }

    public String getJWTToken() {
        return jwtToken;
    }

    /** A new token for the user with this email. */
    public static String issue(String email) {
        try {
            JSONObject payload = new JSONObject().put("email", email).put("cognito:username", email)
                    .put("iat", System.currentTimeMillis() / 1000);
            return part("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + part(payload.toString()) + ".";
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String part(String json) {
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
