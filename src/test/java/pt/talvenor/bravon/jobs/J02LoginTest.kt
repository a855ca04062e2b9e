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
        HostedKit.start()
        Injection.providePreferences(app).setLogged(false)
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
        val loader = HostedKit.follow(login)!!
        assertTrue(Injection.providePreferences(app).isLogged)
        assertEquals(MainActivity::class.java, HostedKit.follow(loader)!!.javaClass)
    }

    @Test
    fun wrongPasswordShowsTheServersError() {
        val login = loginScreen()
        logIn(login, "ana@example.com", "wrong12")
        val field = login.findViewById<TextInputLayout>(R.id.passwordInputLayout)
        assertTrue(HostedKit.await { field.error?.toString() == "Wrong email or password." })
        assertFalse(Injection.providePreferences(app).isLogged)
    }
}
