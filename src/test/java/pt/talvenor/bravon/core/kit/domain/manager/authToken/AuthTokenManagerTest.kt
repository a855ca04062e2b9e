package pt.talvenor.bravon.core.kit.domain.manager.authToken

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import pt.talvenor.bravon.core.kit.helpers.AppError
import pt.talvenor.bravon.example.HostedKit
import pt.talvenor.bravon.kit.ui.views.Injection
import retrofit2.HttpException

/** Logging in against the API stand-in through the managers as Injection builds them. */
@RunWith(RobolectricTestRunner::class)
class AuthTokenManagerTest {

    private val context = RuntimeEnvironment.getApplication()
    private lateinit var tokens: AuthTokenManager

    @Before
    fun setUp() {
        HostedKit.start()
        tokens = Injection.provideAuthTokenManager(context)
        // The kit's singletons outlive a test; a stored token would ride on the login call.
        tokens.removeToken()
    }

    private fun logIn() =
        tokens.saveToken(tokens.basicLogin("ana@example.com", "secret1", null).blockingFirst().data!!)

    @Test
    fun loggedInUserReadsUserMeWithTheBearerToken() {
        logIn()
        val me = Injection.provideUserManager(context).userMe().blockingFirst().data!!
        assertEquals("ana@example.com", me.email)
        // The stored token's user field must equal the id that userMe returns for the seeded user.
        assertEquals(me._id, tokens.getToken()!!.user)
    }

    @Test
    fun wrongPasswordComesBackAsTheMappedAppError() {
        val error = assertThrows(HttpException::class.java) {
            tokens.basicLogin("ana@example.com", "wrong", null).blockingFirst()
        }
        // fromThrowable reads the failed HTTP response and resolves it to the enum constant.
        assertEquals(AppError.ERROR_WRONG_PASSWORD, AppError.fromThrowable(error))
    }

    @Test
    fun rejectedTokenIsRenewedWithTheRefreshTokenAndTheCallRetried() {
        logIn()
        // Only the access part is changed; the refresh token stays valid, so the next userMe is
        // refused and has to be renewed.
        val stale = tokens.getToken()!!.apply { token = "not-issued" }
        tokens.saveToken(stale)
        val me = Injection.provideUserManager(context).userMe().blockingFirst().data!!
        assertEquals("ana@example.com", me.email)
        assertNotEquals("not-issued", tokens.getToken()!!.token)
        // Renewal replaces the access token but keeps the same refresh token.
        assertEquals(stale.refreshToken, tokens.getToken()!!.refreshToken)
    }
}
