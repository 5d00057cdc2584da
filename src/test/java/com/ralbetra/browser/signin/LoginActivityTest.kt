/*
 * Drives the view-based LoginActivity against the local backend. Fields are filled and buttons
 * clicked directly on views built by Robolectric. Results show up as field errors, toasts, the
 * stored user_email, dialog state and the next started activity. The forgotten-password test walks
 * three dialogs in order (email, six-digit code, new password), reading the code from a log line.
 * It then checks that only the new password signs in.
 */
package com.ralbetra.browser.signin

import android.app.Dialog
import android.content.DialogInterface
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.ralbetra.browser.MainActivity
import com.ralbetra.browser.R
import com.ralbetra.browser.via.LoginActivity
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(AndroidJUnit4::class)
class LoginActivityTest {
    @get:Rule val backend = BackendRule()
    /**
     * Lazy, so the activity is built inside the test, after BackendRule has set the backend URL.
     * The view properties below depend on it.
     */
    private val activity by lazy { Robolectric.buildActivity(LoginActivity::class.java).setup().get() }
    private val email by lazy { activity.requireViewById<EditText>(R.id.input_email) }
    private val password by lazy { activity.requireViewById<EditText>(R.id.input_password) }
    private val button by lazy { activity.requireViewById<Button>(R.id.btn_login) }

    private fun signIn(mail: String, pass: String) {
        email.setText(mail)
        password.setText(pass)
        button.performClick()
    }

    @Test
    fun signInChecksFieldsThenOpensBrowser() {
        // An address without a top-level domain is rejected before any request, with an error on
        // the email field.
        signIn("ann@example", "Mango2024")
        assertNotNull(email.error)
        // A wrong password reaches the backend. Its toast appears and the button is enabled again
        // for another try.
        signIn("ann@example.com", "Mango2025")
        assertEquals("Incorrect username or password.", ShadowToast.getTextOfLatestToast())
        assertTrue(button.isEnabled)
        signIn("ann@example.com", "Mango2024")
        assertEquals("ann@example.com", backend.prefs.getString("user_email", null))
        // After a successful sign-in the latest dialog is no longer showing and the browser
        // activity is started.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun signInPasswordRule() {
        // Each is refused: too short, no upper case, no lower case, no letters. The accepted
        // mAngo202 has eight characters with both cases and digits.
        listOf("Mango20", "mango2024", "MANGO2024", "12345678").forEach {
            signIn("ann@example.com", it)
            // The password itself is the assertion message, so a failure names the case.
            assertNotNull(it, password.error)
        }
        signIn("ann@example.com", "mAngo202")
        assertNull(password.error)
    }

    @Test
    fun forgotPasswordChangesPassword() {
        activity.requireViewById<android.view.View>(R.id.forgot_pass).performClick()
        val mailDialog = ShadowDialog.getLatestDialog() as AlertDialog
        mailDialog.findViewById<EditText>(R.id.input_email)!!.setText("ann@example.com")
        mailDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        // The confirmation code is the last six characters of the latest log message under that
        // tag.
        val code = ShadowLog.getLogsForTag("CognitoUserPool").last().msg.takeLast(6)
        val codeDialog: Dialog = ShadowDialog.getLatestDialog()
        val digits = listOf(R.id.num_1, R.id.num_2, R.id.num_3, R.id.num_4, R.id.num_5, R.id.num_6)
            .map { codeDialog.requireViewById<EditText>(it) }
        // Focus starts on the first box. Each typed digit must find focus already on its own box,
        // so entering one digit moves focus to the next.
        digits[0].requestFocus()
        code.forEachIndexed { i, c ->
            assertTrue(digits[i].isFocused)
            digits[i].setText(c.toString())
        }
        codeDialog.requireViewById<android.view.View>(R.id.btn_confirm).performClick()

        val passDialog = ShadowDialog.getLatestDialog() as AlertDialog
        val newPass = passDialog.findViewById<EditText>(R.id.input_password)!!
        val again = passDialog.findViewById<EditText>(R.id.input_confirm_password)!!
        fun submit(pass: String, confirm: String) {
            newPass.setText(pass)
            again.setText(confirm)
            passDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        submit("Password1", "Password1")  // no symbol
        assertNotNull(newPass.error)
        // The confirmation differs by its last character, so the error lands on the confirm field.
        submit("N3w!Passw0rd", "N3w!Passw0r")
        assertNotNull(again.error)
        submit("N3w!Passw0rd", "N3w!Passw0rd")  // over 10 characters
        assertEquals(activity.getString(R.string.password_changed), ShadowToast.getTextOfLatestToast())

        // After the change, the old password must fail and store no email, while the new one signs
        // in.
        signIn("ann@example.com", "Mango2024")
        assertNull(backend.prefs.getString("user_email", null))
        signIn("ann@example.com", "N3w!Passw0rd")
        assertEquals("ann@example.com", backend.prefs.getString("user_email", null))
    }
}
