/*
 * Serves coin history, charity coin history and coin tipping through CoinStatsManagerProtocol.
 * Every method asks baseApiManager.oAuth for a CoinStatsAPIService, passing only the class. It
 * then hands the call to the OAuthMiddleware wrapper that matches its return type, Observable or
 * Completable. A single shared manager is created lazily in the companion object.
 */
package pt.talvenor.bravon.core.kit.domain.manager.coinStats

import android.content.Context
import io.reactivex.Completable
import io.reactivex.Observable
import pt.talvenor.bravon.core.kit.domain.entity.CoinStats
import pt.talvenor.bravon.core.kit.domain.manager.OAuthMiddleware
import pt.talvenor.bravon.core.kit.domain.manager.authToken.AuthTokenManager
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult
import pt.talvenor.bravon.core.kit.domain.service.httpService.BaseApiManager

class CoinStatsManager(
    authTokenManager: AuthTokenManager,
    private val baseApiManager: BaseApiManager<CoinStatsAPIService>
) : OAuthMiddleware(authTokenManager), CoinStatsManagerProtocol {

    // -------------------------------------------------------------------------------------------
    // API calls
    // -------------------------------------------------------------------------------------------

    override fun get(): Observable<APIResult<CoinStats>> {
        // oAuth is called on each request rather than having its result kept in a field.
        return OAuthMiddlewareObservable(baseApiManager.oAuth(CoinStatsAPIService::class.java).get())
    }

    override fun getCharity(): Observable<APIResult<CoinStats>> {
        return OAuthMiddlewareObservable(baseApiManager.oAuth(CoinStatsAPIService::class.java).getCharity())
    }

    override fun tipUser(userId: String, coins: Int): Completable {
        // Example: tipUser("u1", 5) posts to /coins/tip/u1 with a body holding coins = 5. The
        // count is passed on as given, including zero or negative values.
        val arguments = HashMap<String, Int>()
        arguments["coins"] = coins
        // Uses the Completable wrapper, because the tip endpoint returns no result value.
        return OAuthMiddlewareCompletable(baseApiManager.oAuth(CoinStatsAPIService::class.java).tipUser(userId, arguments))
    }

    // -------------------------------------------------------------------------------------------
    // Instance
    // -------------------------------------------------------------------------------------------

    companion object {
        @Volatile
        private var instance: CoinStatsManager? = null

        @Synchronized
        private fun createInstance(context: Context, authTokenManager: AuthTokenManager) {
            // Checked again inside the synchronized method, so concurrent first calls build only
            // one manager.
            if (instance == null) {
                instance = CoinStatsManager(
                    authTokenManager = authTokenManager,
                    baseApiManager = BaseApiManager(context)
                )
            }
        }

        /**
         * The arguments matter only when no instance exists yet; afterwards they are ignored.
         */
        fun getInstance(context: Context, authTokenManager: AuthTokenManager): CoinStatsManager {
            if (instance == null) createInstance(context, authTokenManager)
            return instance as CoinStatsManager
        }
    }
}
