package pt.talvenor.bravon.jobs

import android.app.Activity
import android.view.View
import android.widget.EditText
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pt.talvenor.bravon.example.HostedKit
import pt.talvenor.bravon.example.HostedKit.texts
import pt.talvenor.bravon.kit.BravonKitUI
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.views.Injection
import pt.talvenor.bravon.kit.ui.views._basic.BasicActivity
import pt.talvenor.bravon.kit.ui.views.auth.AuthWelcomeViewActivity
import pt.talvenor.bravon.kit.ui.views.auth.signUp.AuthSignUpViewActivity
import pt.talvenor.bravon.kit.ui.views.main.loader.MainLoaderActivity

/** J3: the welcome view's sign-up creates a new user, logs them in and restarts the app. */
@RunWith(RobolectricTestRunner::class)
class J03SignUpTest {

    private val app = RuntimeEnvironment.getApplication()

    private fun signUpScreen(): Pair<Activity, Activity> {
        HostedKit.start()
        Injection.providePreferences(app).setLogged(false)
        val welcome = HostedKit.open(AuthWelcomeViewActivity.initIntent(app))
        welcome.findViewById<View>(R.id.signUpButton).performClick()
        // Welcome is kept so the test can pass sign-up's result back to it later.
        return welcome to HostedKit.follow(welcome)!!
    }

    private fun fill(signUp: Activity, vararg fields: Pair<Int, String>) {
        // Each pair is a view id and its text; an id missing from the current layout fails on a
        // null view.
        fields.forEach { (id, text) -> signUp.findViewById<EditText>(id).setText(text) }
        signUp.findViewById<View>(R.id.signUpButton).performClick()
    }

    @Test
    fun newUserSignsUpFromTheWelcomeView() {
        val api = HostedKit.start()
        val (welcome, signUp) = signUpScreen()
        assertEquals(AuthSignUpViewActivity::class.java, signUp.javaClass)
        fill(signUp, R.id.firstName to "Eva", R.id.lastName to "Lopes", R.id.email to "eva@example.com",
            R.id.password to "secret9", R.id.passwordConfirm to "secret9")
        // Sign-up finishing is the sign that the server accepted the user.
        assertTrue(HostedKit.await { signUp.isFinishing })

        val request = shadowOf(welcome).nextStartedActivityForResult
        // Delivers sign-up's result code and intent to welcome as the answer to the request it
        // started.
        shadowOf(welcome).receiveResult(request.intent, shadowOf(signUp).resultCode, shadowOf(signUp).resultIntent)
        assertEquals(MainLoaderActivity::class.java, HostedKit.follow(welcome)!!.javaClass)
        assertTrue(Injection.providePreferences(app).isLogged)
        val stored = URL(api.url() + "/user/list?email=eva@example.com").readText()
        // The stored username is the first and last name joined by a space.
        assertTrue(stored, stored.contains("\"username\":\"Eva Lopes\""))
    }

    @Test
    fun signUpInTheHostsActivityGoesOnAsAfterALogin() {
        HostedKit.start()
        Injection.providePreferences(app).setLogged(false)
        // Without this, a token from an earlier login would still be stored and would go along
        // with the sign-up calls.
        Injection.provideAuthTokenManager(app).removeToken()
        val host = Robolectric.buildActivity(BasicActivity::class.java).setup().get()
        host.replaceFragment(BravonKitUI.instantiateSignUpView(app), "kit", "Host", 0)
        // Lets the fragment attach so its fields can be found through the host activity.
        HostedKit.settle(300)
        fill(host, R.id.firstName to "Ivo", R.id.lastName to "Reis", R.id.email to "ivo@example.com",
            R.id.password to "secret9", R.id.passwordConfirm to "secret9")
        // The host activity goes on to the loader, just as it would after a login.
        assertEquals(MainLoaderActivity::class.java, HostedKit.follow(host)!!.javaClass)
        assertTrue(Injection.providePreferences(app).isLogged)
    }

    @Test
    fun takenEmailShowsTheServersError() {
        val (_, signUp) = signUpScreen()
        fill(signUp, R.id.firstName to "Ana", R.id.lastName to "Silva", R.id.email to "ana@example.com",
            R.id.password to "secret9", R.id.passwordConfirm to "secret9")
        // The message may be part of a longer text, so it is matched with contains.
        assertTrue(HostedKit.await { texts(signUp.window.decorView).any { it.contains("User email already exists.") } })
    }
}
