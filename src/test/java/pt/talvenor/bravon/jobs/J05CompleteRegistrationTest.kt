/*
 * Runs two Robolectric tests of the invitation screen. open starts HostedKit with the j05 seed and
 * opens CompleteRegistrationActivity with a VIEW intent whose data URI ends in the invitation
 * token. With the token invite1, the screen fills in the invited email, the test types the
 * remaining fields, and it expects the next screen and the stored user. With the token nope, it
 * expects the server's error text in place of the form.
 */
package pt.talvenor.bravon.jobs

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pt.talvenor.bravon.example.HostedKit
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.views.Injection
import pt.talvenor.bravon.kit.ui.views.auth.completeRegistration.CompleteRegistrationActivity
import pt.talvenor.bravon.kit.ui.views.startFillProfile.StartFillProfileActivity

/** J5: an invitation link opens the form, which completes the registration and logs the user in. */
@RunWith(RobolectricTestRunner::class)
class J05CompleteRegistrationTest {

    private fun open(token: String): Activity {
        HostedKit.start("src/test/resources/seeds/j05.json")
        val app = RuntimeEnvironment.getApplication()
        // The intent names the activity class explicitly, so the https invitation URI reaches it
        // without any intent filter.
        return HostedKit.open(Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/invite/$token"), app,
            CompleteRegistrationActivity::class.java))
    }

    @Test
    fun invitedUserCompletesTheRegistration() {
        val screen = open("invite1")
        // The test never types the email; it has to arrive from the server for token invite1
        // before the other fields are filled.
        assertTrue(HostedKit.await { screen.findViewById<EditText>(R.id.email).text.toString() == "nuno@example.com" })
        screen.findViewById<EditText>(R.id.username).setText("Nuno Reis")
        screen.findViewById<EditText>(R.id.password).setText("secret3")
        screen.findViewById<EditText>(R.id.confirmPassword).setText("secret3")
        screen.findViewById<View>(R.id.completeRegistrationButton).performClick()

        assertTrue(HostedKit.await { shadowOf(screen).peekNextStartedActivity() != null })
        assertEquals(StartFillProfileActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        // userMe returns the single username "Nuno Reis" split at the space, into first name Nuno
        // and last name Reis.
        val me = Injection.provideUserManager(RuntimeEnvironment.getApplication()).userMe().blockingFirst().data!!
        assertEquals(listOf("Nuno", "Reis"), listOf(me.firstName, me.lastName))
    }

    @Test
    fun unknownInvitationShowsTheServersError() {
        val screen = open("nope")
        // Only the visibility change is awaited; the message text and the hidden form are then
        // checked without waiting.
        assertTrue(HostedKit.await { screen.findViewById<View>(R.id.errorMessageLayout).visibility == View.VISIBLE })
        assertEquals("User not found.", screen.findViewById<TextView>(R.id.errorMessage).text.toString())
        assertEquals(View.GONE, screen.findViewById<View>(R.id.formLayout).visibility)
    }
}
