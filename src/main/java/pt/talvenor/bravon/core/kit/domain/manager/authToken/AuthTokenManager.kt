/*
 * Sends authorization requests and stores the resulting token. Each remote call builds a
 * String-to-String argument map and passes it to an AuthTokenAPIService proxy obtained from
 * BaseApiManager. That proxy comes from basicAuth when user credentials are involved, from oAuth
 * for logout, and from request for the other calls. The token is stored in PreferencesHelper as a
 * Gson JSON string and is read back the same way. The companion keeps one lazily created instance.
 */
package pt.talvenor.bravon.core.kit.domain.manager.authToken

import android.content.Context

import com.google.gson.GsonBuilder

import io.reactivex.Completable
import io.reactivex.Observable

import java.io.IOException
import java.util.HashMap

import pt.talvenor.bravon.core.kit.BravonCoreKit
import pt.talvenor.bravon.core.kit.domain.entity.AuthToken
import pt.talvenor.bravon.core.kit.domain.service.dataManager.PreferencesHelper
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult
import pt.talvenor.bravon.core.kit.domain.service.httpService.BaseApiManager

import retrofit2.Response

class AuthTokenManager(
    val context: Context,
    val preferencesHelper: PreferencesHelper,
    private val authService: BaseApiManager<AuthTokenAPIService>
) : AuthTokenManagerProtocol {

    /**
     * Email and password go to basicAuth rather than into the body. The body carries the app id
     * and secret, plus organizationIdentifier only when it is non-null, so a null value leaves
     * that key out.
     */
    override fun basicLogin(email: String, password: String, organizationIdentifier: String?): Observable<APIResult<AuthToken>> {
        val arguments = HashMap<String, String>()
        arguments["appId"] = BravonCoreKit.getInstance().APP_ID
        arguments["appSecret"] = BravonCoreKit.getInstance().APP_SECRET
        organizationIdentifier?.let {
            arguments["organizationIdentifier"] = it
        }
        return authService.basicAuth(AuthTokenAPIService::class.java, email, password).basicLogin(arguments)
    }

    override fun checkToken(token: String): Observable<APIResult<AuthToken?>> {
        val arguments = HashMap<String, String>()
        arguments["token"] = token
        return authService.request(AuthTokenAPIService::class.java).checkToken(arguments)
    }

    /**
     * Synchronized on this instance, so concurrent refreshes run one after another. execute()
     * blocks the calling thread and propagates an IOException on network failure instead of
     * returning an observable.
     */
    @Synchronized
    @Throws(IOException::class)
    override fun refreshToken(token: String, refreshToken: String): Response<APIResult<AuthToken?>> {
        val arguments = HashMap<String, String>()
        arguments["token"] = token
        arguments["refreshToken"] = refreshToken
        return authService.request(AuthTokenAPIService::class.java).refreshToken(arguments).execute()
    }

    override fun logout(token: String): Completable {
        val arguments = HashMap<String, String>()
        arguments["token"] = token
        return authService.oAuth(AuthTokenAPIService::class.java).logout(arguments)
    }

    /**
     * The whole AuthToken is written as one JSON string, which getToken parses back with the same
     * default Gson setup.
     */
    override fun saveToken(authToken: AuthToken) {
        val authTokenStr = GsonBuilder().create().toJson(authToken, AuthToken::class.java)
        preferencesHelper.putAccessToken(authTokenStr)
    }

    /**
     * Returns null when nothing is stored. Otherwise a new Gson parses the saved JSON on every
     * call.
     */
    override fun getToken(): AuthToken? {
        val accessToken = preferencesHelper.getAccessToken()
        accessToken?.let {
            return GsonBuilder().create().fromJson(it, AuthToken::class.java)
        }
        return null
    }

    /**
     * The JvmName is needed because the default getter would compile to getToken(), which clashes
     * on the JVM with the getToken() function above.
     */
    val token: AuthToken?
        @JvmName("storedToken") get() = getToken()

    override fun removeToken() {
        preferencesHelper.removeToken()
    }

    /**
     * Mirrors basicLogin, with the phone number and pin code passed as the basic credentials.
     */
    override fun getPhoneToken(phoneNumber: String, pinCode: String, organizationIdentifier: String?): Observable<APIResult<AuthToken?>> {
        val arguments = HashMap<String, String>()
        arguments["appId"] = BravonCoreKit.getInstance().APP_ID
        arguments["appSecret"] = BravonCoreKit.getInstance().APP_SECRET
        organizationIdentifier?.let {
            arguments["organizationIdentifier"] = it
        }
        return authService.basicAuth(AuthTokenAPIService::class.java, phoneNumber, pinCode).getPhoneToken(arguments)
    }

    override fun validateUserPin(token: String, refreshToken: String, pinCode: String): Observable<APIResult<AuthToken?>> {
        val arguments = HashMap<String, String>()
        arguments["pinCode"] = pinCode
        arguments["token"] = token
        arguments["refreshToken"] = refreshToken
        return authService.request(AuthTokenAPIService::class.java).validateUserPin(arguments)
    }

    override fun attachPhoneAuthentication(token: String, phone: String, pinCode: String, phoneValidationId: String): Observable<APIResult<AuthToken?>> {
        val arguments = HashMap<String, String>()
        arguments["token"] = token
        arguments["phone"] = phone
        arguments["pinCode"] = pinCode
        arguments["phoneValidationId"] = phoneValidationId
        return authService.request(AuthTokenAPIService::class.java).attachPhoneAuthentication(arguments)
    }

    companion object {

        /**
         * Volatile lets getInstance read the field outside the lock and still see a fully
         * constructed instance.
         */
        @Volatile
        private var INSTANCE: AuthTokenManager? = null

        /**
         * The null check is repeated under the lock, so two threads that both pass the outer check
         * still create only one instance.
         */
        @Synchronized
        private fun createInstance(context: Context, preferencesHelper: PreferencesHelper) {
            if (INSTANCE == null) {
                INSTANCE = AuthTokenManager(context, preferencesHelper, BaseApiManager<AuthTokenAPIService>(context))
            }
        }

        /**
         * The arguments are used only on the first call. Later calls return the existing instance
         * and ignore them.
         */
        fun getInstance(context: Context, preferencesHelper: PreferencesHelper): AuthTokenManager {
            if (INSTANCE == null) {
                createInstance(context, preferencesHelper)
            }
            return INSTANCE as AuthTokenManager
        }
    }
}
