package pt.talvenor.bravon.jobs

import android.app.Activity
import android.widget.EditText
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pt.talvenor.bravon.core.kit.domain.entity.AuthToken
import pt.talvenor.bravon.example.ExampleHost
import pt.talvenor.bravon.example.HostedKit
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.views.Injection
import pt.talvenor.bravon.kit.ui.views.main.MainActivity

/** J2: a logged-out user logs in on the login screen the launcher opens. */
@RunWith(RobolectricTestRunner::class)
class J02LoginTest {

    private val app = RuntimeEnvironment.getApplication()

    private fun loginScreen(): Activity {
        HostedKit.start("src/test/resources/seeds/j02.json")
        Injection.providePreferences(app).setLogged(false)
        // This is the activity the launcher starts, which is the login screen while the flag is
        // false.
        return HostedKit.follow(HostedKit.open(ExampleHost.launcherIntent(app)))!!
    }

    private fun logIn(login: Activity, email: String, password: String) {
        login.findViewById<EditText>(R.id.email).setText(email)
        login.findViewById<EditText>(R.id.password).setText(password)
        login.findViewById<android.view.View>(R.id.email_sign_in_button).performClick()
    }

    @Test
    fun seededUserReachesTheMainScreen() {
        val login = loginScreen()
        logIn(login, "ana@example.com", "secret1")
        // After sign-in, login starts the loader and the loader starts main, so two follows are
        // needed.
        val loader = HostedKit.follow(login)!!
        assertTrue(Injection.providePreferences(app).isLogged)
        assertEquals(MainActivity::class.java, HostedKit.follow(loader)!!.javaClass)
    }

    @Test
    fun wrongPasswordShowsTheServersError() {
        val login = loginScreen()
        logIn(login, "ana@example.com", "wrong12")
        val field = login.findViewById<TextInputLayout>(R.id.passwordInputLayout)
        // await idles the main looper for up to about 10 s while the background call answers.
        // error is a CharSequence, so it is compared as a string.
        assertTrue(HostedKit.await { field.error?.toString() == "Wrong email or password." })
        // A failed login must leave the logged flag false.
        assertFalse(Injection.providePreferences(app).isLogged)
    }

    /** The login screen the kit comes to when the server refuses the stored session [token]. */
    private fun refusedSession(token: String): Activity {
        HostedKit.start("src/test/resources/seeds/j02.json")
        // Only the access part is set on this token.
        Injection.provideAuthTokenManager(app).saveToken(AuthToken().also { it.token = token })
        Injection.providePreferences(app).setLogged(true)
        val loader = HostedKit.open(ExampleHost.launcherIntent(app))
        // The kit reacts to the refusal by clearing the logged flag, which is the signal to go on.
        assertTrue(HostedKit.await { !Injection.providePreferences(app).isLogged })
        // The kit restarts from its launcher; the test opens it, as the kit's singletons start
        // activities from the first test's context, which a later test does not see.
        HostedKit.settle()
        // Robolectric records started intents in one list shared by the application, so starts
        // left over from the refused loader are dropped before the new launcher is followed.
        shadowOf(loader).clearNextStartedActivities()
        return HostedKit.follow(HostedKit.open(ExampleHost.launcherIntent(app)))!!
    }

    @Test
    fun revokedUserLandsOnLoginWithTheServersMessage() {
        val login = refusedSession("t-eva")
        // texts includes shown text views and the hints of blank fields, so the message is found
        // wherever it appears.
        assertTrue(HostedKit.await { "Revoked token." in HostedKit.texts(login) })
    }

    @Test
    fun tokenLoggedOutOnTheServerLandsOnLogin() {
        val login = refusedSession("t-logged-out")
        // A token logged out on the server shows the same message as a revoked one.
        assertTrue(HostedKit.await { "Revoked token." in HostedKit.texts(login) })
    }

    @Test
    fun userOfAnExpiredLicenceLandsOnLoginWithTheServersMessage() {
        val login = refusedSession("t-leo")
        assertTrue(HostedKit.await { "License expired." in HostedKit.texts(login) })
    }
}
