/*
 * Wraps a Cognito user pool for two flows: reading the signed-in user's ID token and signing in
 * with a password. Both flows build a CognitoUser from the trimmed email and call
 * getSessionInBackground with an AuthenticationHandler, and the pool answers through that
 * handler's callbacks. getAuthToken turns those callbacks into a suspending return value.
 * loginUser reports through the mutable loginListener, so the listener must be set before a
 * callback fires or the result is dropped. In both flows the MFA and challenge callbacks only call
 * continueTask.
 */
package com.ralbetra.browser.authentication

import android.content.Context
import android.util.Log
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoDevice
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserPool
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserSession
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationContinuation
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationDetails
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.ChallengeContinuation
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.MultiFactorAuthenticationContinuation
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.AuthenticationHandler
import com.amazonaws.regions.Regions
import com.ralbetra.browser.persist.LocalStorage
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class AuthenticationManager(
    private val context: Context,
    var loginListener: LoginListener? = null
) {


    /**
     * The pool is created per instance, so each manager holds its own pool object with the same
     * settings.
     */
    private val userPool: CognitoUserPool = CognitoUserPool(
        context,
        "YOUR_USER_POOL_ID",
        "YOUR_APP_CLIENT_ID",
        "YOUR_APP_CLIENT_SECRET",
        Regions.EU_WEST_1
    )

    /**
     * Try to retrieve authentication token for logged in user
     *
     * @param userEmail user email or user id
     * @return authentication token if user is logged in
     */
    suspend fun getAuthToken(userEmail: String): String? {
        val cleanUserEmail = userEmail.trim().replace("\"", "")
        val cognitoUser = userPool.getUser(cleanUserEmail)

        // Suspends the caller until a handler callback calls resume on the continuation.
        return suspendCoroutine { continuation ->
            cognitoUser.getSessionInBackground(object : AuthenticationHandler {
                override fun onSuccess(userSession: CognitoUserSession, newDevice: CognitoDevice?) {
                    val token = userSession.idToken.jwtToken
                    continuation.resume(token)
                }

                // The SDK asking for credentials means no usable session exists, so the stored
                // email is cleared and null is returned instead of prompting for a password.
                override fun getAuthenticationDetails(authenticationContinuation: AuthenticationContinuation, userId: String) {
                    LocalStorage.setUserEmail(null)
                    continuation.resume(null)
                }

                override fun getMFACode(continuation: MultiFactorAuthenticationContinuation?) {
                    continuation?.continueTask()
                }

                override fun authenticationChallenge(continuation: ChallengeContinuation?) {
                    continuation?.continueTask()
                }

                override fun onFailure(exception: Exception) {
                    exception.printStackTrace()
                    // Failures are printed and mapped to null, so a caller sees the same result as
                    // for a logged-out user.
                    continuation.resume(null)
                }
            })
        }
    }

    /**
     * Login user
     *
     * @param userEmail user email
     * @param userPassword user password
     */
    fun loginUser(userEmail: String, userPassword: String) {
        val cleanUserEmail = userEmail.trim()
        val cognitoUser = userPool.getUser(cleanUserEmail)
        cognitoUser.getSessionInBackground(object : AuthenticationHandler {
            override fun onSuccess(userSession: CognitoUserSession, newDevice: CognitoDevice?) {
                Log.i(TAG, "onSuccess")
                // The listener gets userEmail exactly as passed in, not the trimmed
                // cleanUserEmail.
                loginListener?.onSignInSuccess(userSession, userEmail)
            }

            override fun getAuthenticationDetails(authenticationContinuation: AuthenticationContinuation, userId: String) {
                // The userId comes from the SDK and the password from the enclosing call; the null
                // third argument passes no validation data.
                val authenticationDetails = AuthenticationDetails(userId, userPassword, null)
                authenticationContinuation.setAuthenticationDetails(authenticationDetails)
                authenticationContinuation.continueTask()
            }

            override fun getMFACode(continuation: MultiFactorAuthenticationContinuation?) {
                continuation?.continueTask()
            }

            override fun authenticationChallenge(continuation: ChallengeContinuation?) {
                continuation?.continueTask()
            }

            override fun onFailure(exception: Exception?) {
                // This override takes a nullable exception, so the listener must accept null.
                loginListener?.onSignInFailed(exception)
            }
        })

    }

    companion object {
        const val TAG = "AuthManager"

        /**
         * Returns a new manager on each call with no listener set; no instance is cached.
         */
        fun getInstance(context: Context): AuthenticationManager {
            return AuthenticationManager(context)
        }
    }

    interface LoginListener {
        fun onSignInSuccess(session: CognitoUserSession, email: String)
        fun onSignInFailed(exception: Exception?)
    }
}
