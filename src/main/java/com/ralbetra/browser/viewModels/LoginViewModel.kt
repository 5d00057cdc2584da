/*
 * Drives the login screen by publishing Idle, Loading, Error or LoggedIn states through uiState. A
 * saved-session check and a credential login both end in getProfileDetails. That method fetches
 * the profile with a token and stores the email and profile locally before reporting LoggedIn.
 * Credential login results arrive asynchronously through the LoginListener callbacks, which this
 * view model registers on the AuthenticationManager before calling loginUser.
 */
package com.ralbetra.browser.viewModels

import android.content.Context

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserSession
import com.ralbetra.browser.authentication.AuthenticationManager
import com.ralbetra.browser.data.GetProfileResponse
import com.ralbetra.browser.persist.LocalStorage
import com.ralbetra.browser.repositories.ProfileRepository

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class LoginViewModel: ViewModel(), AuthenticationManager.LoginListener {

    /**
     * Starts Idle, and both public entry points emit Loading before any result state.
     */
    val uiState: MutableStateFlow<LoggedInUIState> = MutableStateFlow(LoggedInUIState.IdleState)

    fun checkIfUserLoggedIn(context: Context) {
        viewModelScope.launch {
            uiState.emit(LoggedInUIState.LoadingState)
            val lastUser: String? = LocalStorage.getUserEmail()
            // When no email is stored, the token lookup is skipped, so token stays null and the
            // state falls back to Idle.
            val token = lastUser?.let { AuthenticationManager.getInstance(context).getAuthToken(userEmail = it) }
            if (token != null && lastUser != null) {
                getProfileDetails(
                    token = token,
                    email = lastUser
                )
            } else {
                uiState.emit(LoggedInUIState.IdleState)
            }
        }
    }

    fun login(email: String, password: String, context: Context) {
        viewModelScope.launch {
            uiState.emit(LoggedInUIState.LoadingState)
            val authManager = AuthenticationManager.getInstance(context)
            // The listener is set before loginUser so the sign-in outcome reaches onSignInSuccess
            // or onSignInFailed.
            authManager.loginListener = this@LoginViewModel
            authManager.loginUser(userEmail = email, userPassword = password)

        }
    }

    private fun getProfileDetails(token: String, email: String) {
        viewModelScope.launch {
            val response = ProfileRepository().getProfile(token = token)
            // Email and profile are saved only on a successful response with a body; any other
            // response produces an ErrorState whose message is null.
            if (response.isSuccessful && response.body() != null){
                LocalStorage.setUserEmail(email = email)
                LocalStorage.setUserProfile(profileResponse = response.body()!!)
                uiState.emit(LoggedInUIState.LoggedIn(profile = response.body()!!.account.profile))
            } else {
                uiState.emit(LoggedInUIState.ErrorState(message = null))
            }
        }
    }


    ///LOGIN LISTENER METHODS

    override fun onSignInFailed(exception: Exception?) {
        viewModelScope.launch {
            // A null exception gives an ErrorState with a null message.
            uiState.emit(LoggedInUIState.ErrorState(message = exception?.message))
        }
    }

    override fun onSignInSuccess(session: CognitoUserSession, email: String) {
        viewModelScope.launch {
            // The session's ID token, not its access token, is what the profile request receives.
            val token = session.idToken.jwtToken
            getProfileDetails(token = token, email = email)
        }
    }

    sealed class LoggedInUIState {
        data object IdleState: LoggedInUIState()
        data object LoadingState: LoggedInUIState()
        data class ErrorState(val message: String?): LoggedInUIState()
        data class LoggedIn(val profile: GetProfileResponse.Profile): LoggedInUIState()
    }
}
