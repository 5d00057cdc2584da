/*
 * Tests the Compose ViaProfile screen and AuthenticationManager against the local backend. Fields
 * and buttons are found by resource text. Backend replies arrive asynchronously, so results are
 * awaited for up to 10 seconds. A stored email opens a profile only if loginUser created a session
 * for it; otherwise the email is cleared and the login form shows. getAuthToken's null results and
 * the email validator are checked on their own.
 */
package com.ralbetra.browser.signin

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ralbetra.browser.R
import com.ralbetra.browser.authentication.AuthenticationManager
import com.ralbetra.browser.ext.isValidEmailAddress
import com.ralbetra.browser.persist.LocalStorage
import com.ralbetra.browser.ui.composable.via.ViaProfile
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowToast

@RunWith(AndroidJUnit4::class)
class ViaProfileTest {
    @get:Rule val backend = BackendRule()
    @get:Rule val compose = createComposeRule()
    private val context = ApplicationProvider.getApplicationContext<android.app.Application>()
    private fun text(id: Int) = context.getString(id)

    /**
     * Counts matching nodes instead of asserting on one, so an empty result keeps polling rather
     * than failing.
     */
    private fun awaitText(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun signInShowsProfileFromBackend() {
        compose.setContent { ViaProfile() }
        compose.onNodeWithText(text(R.string.email)).performTextInput("ann@example.com")
        compose.onNodeWithText(text(R.string.password)).performTextInput("Mango2024")
        compose.onNodeWithText(text(R.string.login)).performClick()
        awaitText("Ann Example")
        compose.onNodeWithText("Lisbon, Portugal").assertExists()
        compose.onNodeWithText("ann@example.com").assertExists()
    }

    @Test
    fun invalidEmailDisablesLoginAndWrongPasswordShowsToast() {
        compose.setContent { ViaProfile() }
        compose.onNodeWithText(text(R.string.email)).performTextInput("ann@example")
        compose.onNodeWithText(text(R.string.email_error)).assertExists()
        compose.onNodeWithText(text(R.string.login)).assertIsNotEnabled()
        compose.onNodeWithText(text(R.string.email)).performTextReplacement("ann@example.com")
        compose.onNodeWithText(text(R.string.password)).performTextInput("Mango2025")
        // The typed password must not show as plain text in the tree.
        compose.onNodeWithText("Mango2025").assertDoesNotExist()
        compose.onNodeWithText(text(R.string.login)).performClick()
        // The toast appears only after the backend replies, so it is polled.
        compose.waitUntil(10_000) { ShadowToast.getTextOfLatestToast() == "Incorrect username or password." }
    }

    @Test
    fun nextOpenRestoresUserFromStandInSession() {
        // loginUser creates the session, and setUserEmail names the user the screen restores when
        // it opens.
        AuthenticationManager.getInstance(context).loginUser("ann@example.com", "Mango2024")
        LocalStorage.setUserEmail("ann@example.com")
        compose.setContent { ViaProfile() }
        awaitText("Ann Example")
    }

    @Test
    fun storedUserWithoutSessionIsCleared() {
        LocalStorage.setUserEmail("bob@example.com")
        compose.setContent { ViaProfile() }
        // The login label shows the screen fell back to signing in, and the stored email must then
        // be gone.
        awaitText(text(R.string.login))
        assertNull(LocalStorage.getUserEmail())
    }

    @Test
    fun getAuthTokenNullPaths() = runBlocking {
        // getAuthToken suspends, hence runBlocking around the test.
        val manager = AuthenticationManager(context)
        LocalStorage.setUserEmail("bob@example.com")
        assertNull(manager.getAuthToken("bob@example.com"))  // no session: stored email cleared
        assertNull(LocalStorage.getUserEmail())
        assertNull(manager.getAuthToken(" \"\" "))  // nothing left after cleaning: onFailure
    }

    @Test
    fun emailCheck() {
        assertTrue("ann.b+c@mail.example.com".isValidEmailAddress())
        // Rejected in order: no top-level domain, a one-letter one, a space, nothing before the @.
        listOf("ann@example", "ann@example.c", "ann example@x.com", "@example.com").forEach {
            assertFalse(it, it.isValidEmailAddress())
        }
    }
}
