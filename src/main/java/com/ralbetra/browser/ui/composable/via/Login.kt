/*
 * Shows either a login form or a profile view, depending on the state a LoginViewModel exposes.
 * ViaProfile asks the view model once whether a user is already logged in and collects its
 * uiState. It routes LoggedIn to ProfilePage and every other state to LoginPage. LoginPage keeps
 * the typed email and password in its own remembered state, validates them as they change and
 * hands them back through onLoginClicked, which ViaProfile forwards to login together with the
 * Context. Each new uiState recomposes the screen, switching to the profile on LoggedIn, a toast
 * on ErrorState or a spinner on LoadingState.
 */
package com.ralbetra.browser.ui.composable.via

import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AccountCircle
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ElevatedButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.ralbetra.browser.R
import com.ralbetra.browser.data.GetProfileResponse
import com.ralbetra.browser.ext.isValidEmailAddress
import com.ralbetra.browser.persist.LocalStorage
import com.ralbetra.browser.ui.composable.widget.TSAppBar
import com.ralbetra.browser.viewModels.LoginViewModel

/**
 * The default view model comes from viewModel(), so it is scoped to the current
 * ViewModelStoreOwner and outlives recompositions of this composable.
 */
@Composable
fun ViaProfile(
    loginViewModel: LoginViewModel = viewModel(),
) {
    val context = LocalContext.current

    // Because the key is Unit, the check runs once when this composable enters composition, not on
    // every recomposition. It runs again only if the composable leaves composition and comes back.
    LaunchedEffect(key1 = Unit) {
        loginViewModel.checkIfUserLoggedIn(context)
    }

    // Reading value inside the when subscribes this composable, so every state the view model
    // emits recomposes it and may swap pages.
    val loggedInState = loginViewModel.uiState.collectAsState()

    when (loggedInState.value) {
        is LoginViewModel.LoggedInUIState.LoggedIn -> {
            // The explicit cast is needed because value is read through a State getter, which
            // Kotlin cannot smart-cast after the is check.
            val state = loggedInState.value as LoginViewModel.LoggedInUIState.LoggedIn
            ProfilePage(state.profile)
        }

        else -> {
            // Loading, error and any other state that is not LoggedIn all land here, and LoginPage
            // itself tells them apart.
            LoginPage(loggedInState.value) { email, password ->
                loginViewModel.login(email, password, context)
            }
        }
    }
}

/**
 * Read-only profile view with an icon and three centered lines of text.
 */
@Composable
fun ProfilePage(profile: GetProfileResponse.Profile) {
    Scaffold { contentPadding ->
        Column(
            modifier = Modifier
                .padding(16.dp)
                .fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            TSAppBar(
                title = stringResource(id = R.string.via),
                actions = {},
            )

            Image(
                imageVector = Icons.Outlined.AccountCircle,
                contentDescription = null,
                modifier = Modifier
                    .padding(16.dp)
                    .size(100.dp),
                colorFilter = ColorFilter.tint(
                    MaterialTheme.colorScheme.primary
                )
            )

            // The email comes from LocalStorage rather than from the profile object. When nothing
            // is stored, an empty line is drawn, which keeps the spacing of the rows below.
            Text(
                text = LocalStorage.getUserEmail() ?: "",
                modifier = Modifier
                    .padding(start = 16.dp, end = 16.dp, bottom = 16.dp)
                    .fillMaxWidth(),
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.labelLarge,
            )

            Text(
                text = profile.name,
                modifier = Modifier
                    .padding(start = 16.dp, end = 16.dp, bottom = 16.dp)
                    .fillMaxWidth(),
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.labelLarge,
            )

            Text(
                text = profile.location,
                modifier = Modifier
                    .padding(start = 16.dp, end = 16.dp, bottom = 16.dp)
                    .fillMaxWidth(),
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.labelLarge,
            )
        }
    }
}

/**
 * Never touches the view model directly: it only reads uiState and reports the entered credentials
 * through onLoginClicked.
 */
@Composable
fun LoginPage(
    uiState: LoginViewModel.LoggedInUIState,
    onLoginClicked: (email: String, password: String) -> Unit
) {
    val context = LocalContext.current
    Scaffold { contentPadding ->
        Surface {
            // remember keeps the typed text and the error flags across recompositions, so
            // switching between loading and error states does not clear the form.
            var emailTextFieldValue by remember { mutableStateOf(TextFieldValue("")) }
            var passwordTextFieldValue by remember { mutableStateOf(TextFieldValue("")) }
            // Both error flags start false, so no error message shows before the user has typed
            // anything.
            var emailError by remember { mutableStateOf(false) }
            var passwordError by remember { mutableStateOf(false) }

            Box(contentAlignment = Alignment.TopStart) {
                when (uiState) {
                    is LoginViewModel.LoggedInUIState.ErrorState -> {
                        // The toast fires when the error branch enters composition. Later
                        // recompositions that still carry the error state do not show it again.
                        LaunchedEffect(Unit) {
                            // A null message falls back to the generic error string.
                            val errorMessage = uiState.message ?: context.getString(R.string.generic_error)
                            Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show()
                        }
                    }

                    else -> {
                        // Do nothing
                    }
                }

                TSAppBar(
                    title = stringResource(id = R.string.via),
                    actions = {},
                )

                Column(
                    modifier = Modifier
                        .padding(16.dp)
                        .fillMaxSize(),
                    verticalArrangement = Arrangement.Bottom,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Image(
                        painter = painterResource(id = R.drawable.fre_mango_and_via),
                        contentDescription = null,
                        modifier = Modifier.padding(bottom = 50.dp),
                    )

                    // Validation runs on every keystroke, so the error text below appears and
                    // disappears as the user types.
                    OutlinedTextField(
                        value = emailTextFieldValue,
                        onValueChange = {
                            emailTextFieldValue = it
                            emailError = !it.text.isValidEmailAddress()
                        },
                        modifier = Modifier.fillMaxWidth(),
                        label = {
                            Text(text = stringResource(id = R.string.email))
                        },
                        isError = emailError,
                    )

                    if (emailError) {
                        Text(
                            text = stringResource(id = R.string.email_error),
                            modifier = Modifier
                                .padding(horizontal = 16.dp, vertical = 0.dp)
                                .fillMaxWidth(),
                            color = MaterialTheme.colorScheme.error,
                            textAlign = TextAlign.Start,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }

                    Spacer(modifier = Modifier.height(16.dp))

                    // The password is only checked for emptiness. Its error flag turns true once
                    // the user types something and then clears the field.
                    OutlinedTextField(
                        value = passwordTextFieldValue,
                        onValueChange = {
                            passwordTextFieldValue = it
                            passwordError = it.text.isEmpty()
                        },
                        modifier = Modifier.fillMaxWidth(),
                        label = {
                            Text(text = stringResource(id = R.string.password))
                        },
                        isError = passwordError,
                        visualTransformation = PasswordVisualTransformation(),
                    )

                    if (passwordError) {
                        Text(
                            text = stringResource(id = R.string.general_input_error),
                            modifier = Modifier
                                .padding(horizontal = 16.dp, vertical = 0.dp)
                                .fillMaxWidth(),
                            color = MaterialTheme.colorScheme.error,
                            textAlign = TextAlign.Start,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }

                    Spacer(modifier = Modifier.height(16.dp))

                    // While loading, the button is replaced by a spinner, so the user cannot
                    // submit again until the view model leaves LoadingState.
                    if (uiState == LoginViewModel.LoggedInUIState.LoadingState) {
                        CircularProgressIndicator()
                    } else {
                        ElevatedButton(
                            onClick = { onLoginClicked(emailTextFieldValue.text, passwordTextFieldValue.text) },
                            modifier = Modifier.padding(bottom = 16.dp),
                            enabled = !emailError && !passwordError && emailTextFieldValue.text.isNotEmpty() && passwordTextFieldValue.text.isNotEmpty(),
                        ) {
                            Text(text = stringResource(id = R.string.login))
                        }
                    }
                }
            }
        }
    }
}
