/*
 * Drives the kit's launcher under Robolectric: it opens ExampleHost's launch intent and follows
 * the next activity started. The logged flag and the stored token live in the kit's preferences
 * and singletons, which outlive a test, so each test sets them itself. The tests cover a
 * logged-out user reaching login, a logged-in user reaching main with the menu built from the
 * loaded services, and a rejected access token being refreshed before main loads.
 */
package pt.talvenor.bravon.jobs

import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import pt.talvenor.bravon.core.kit.domain.entity.AuthToken
import pt.talvenor.bravon.example.ExampleHost
import pt.talvenor.bravon.example.HostedKit
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.views.Injection
import pt.talvenor.bravon.kit.ui.views.auth.login.AuthLoginActivity
import pt.talvenor.bravon.kit.ui.views.main.MainActivity

/** J1: the launcher checks the login and the organization's services, then opens login or the main screen. */
@RunWith(RobolectricTestRunner::class)
class J01StartTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun loggedOutUserGoesToLogin() {
        HostedKit.start("src/test/resources/seeds/j01.json")
        Injection.providePreferences(app).setLogged(false)
        // follow returns null if nothing starts within about 10 s; !! turns that into a test
        // failure.
        val next = HostedKit.follow(HostedKit.open(ExampleHost.launcherIntent(app)))!!
        assertEquals(AuthLoginActivity::class.java, next.javaClass)
        assertNotNull(next.findViewById<View>(R.id.email_sign_in_button))
    }

    @Test
    fun loggedInUserGoesToMainWithTheLoadedServices() {
        HostedKit.start("src/test/resources/seeds/j01.json")
        HostedKit.logIn()
        val loader = HostedKit.open(ExampleHost.launcherIntent(app))
        val main = HostedKit.follow(loader)!!
        assertEquals(MainActivity::class.java, main.javaClass)
        // Back from the main screen leaves: the loader is gone and does not reopen it.
        assertTrue(loader.isFinishing)
        assertNotNull(main.findViewById<View>(R.id.navigation_wall))
        assertNull(main.findViewById<View>(R.id.navigation_persons))
    }

    @Test
    fun expiredAccessTokenIsRefreshedAndTheMainScreenLoads() {
        HostedKit.start("src/test/resources/seeds/j01.json")
        val tokens = Injection.provideAuthTokenManager(app)
        // A hand-built token whose access part is expected to be refused and whose refresh part
        // renews it.
        tokens.saveToken(AuthToken().also { it.token = "t-ana"; it.refreshToken = "r-ana" })
        Injection.providePreferences(app).setLogged(true)
        val main = HostedKit.follow(HostedKit.open(ExampleHost.launcherIntent(app)))!!
        assertEquals(MainActivity::class.java, main.javaClass)
        assertTrue(Injection.providePreferences(app).isLogged)
        // The refreshed access token has replaced the stored one.
        assertNotEquals("t-ana", tokens.token!!.token)
    }
}
