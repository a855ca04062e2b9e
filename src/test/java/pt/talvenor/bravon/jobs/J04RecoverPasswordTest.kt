/*
 * Tests password recovery. recover opens login directly, taps "forgot password", follows to the
 * recovery screen, enters an email and submits it. A known email closes the screen; an unknown one
 * shows the server's error on the email field and keeps the screen open.
 */
package pt.talvenor.bravon.jobs

import android.app.Activity
import android.view.View
import android.widget.EditText
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import pt.talvenor.bravon.example.HostedKit
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.views.auth.login.AuthLoginActivity
import pt.talvenor.bravon.kit.ui.views.auth.recoverPassword.RecoverPasswordActivity

/** J4: "forgot password" on the login screen sends the recovery request for an email. */
@RunWith(RobolectricTestRunner::class)
class J04RecoverPasswordTest {

    private fun recover(email: String): Activity {
        HostedKit.start()
        val login = HostedKit.open(AuthLoginActivity.initIntent(RuntimeEnvironment.getApplication(), false))
        login.findViewById<View>(R.id.forgotPassword).performClick()
        val screen = HostedKit.follow(login)!!
        // The recovery screen must be the next activity that login starts.
        assertEquals(RecoverPasswordActivity::class.java, screen.javaClass)
        screen.findViewById<EditText>(R.id.emailForgotPassword).setText(email)
        // Lets main-thread work posted after typing run before the button is tapped.
        HostedKit.settle(500)
        screen.findViewById<View>(R.id.forgotPasswordButton).performClick()
        return screen
    }

    @Test
    fun knownEmailIsSentAndTheScreenCloses() {
        val screen = recover("ana@example.com")
        // The screen finishing is the only sign that the request succeeded.
        assertTrue(HostedKit.await { screen.isFinishing })
    }

    @Test
    fun unknownEmailShowsTheServersErrorOnTheField() {
        val screen = recover("nobody@example.com")
        val field = screen.findViewById<TextInputLayout>(R.id.emailForgotPasswordInput)
        assertTrue(HostedKit.await { field.error?.toString() == "No account with this login." })
        // On an error the screen stays open, so the user can correct the email.
        assertFalse(screen.isFinishing)
    }
}
