/*
 * Fetches a game's statistics for the signed-in user through one shared manager. get reads the
 * user from the current token, asks BaseApiManager for an OAuth-configured GameStatsAPIService,
 * and wraps the call in OAuthMiddlewareObservable. Callers obtain the manager through getInstance.
 */
package pt.talvenor.bravon.core.kit.domain.manager.gameStats

import android.content.Context
import io.reactivex.Observable
import pt.talvenor.bravon.core.kit.domain.entity.GameStats
import pt.talvenor.bravon.core.kit.domain.manager.OAuthMiddleware
import pt.talvenor.bravon.core.kit.domain.manager.authToken.AuthTokenManager
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult
import pt.talvenor.bravon.core.kit.domain.service.httpService.BaseApiManager

class GameStatsManager(authTokenManager: AuthTokenManager, private val baseApiManager : BaseApiManager<GameStatsAPIService>): OAuthMiddleware(authTokenManager), GameStatsManagerProtocol {

    override fun get(gameId: String): Observable<APIResult<GameStats>> {
        val t = authTokenManager.getToken()
        // A missing token or user is sent as an empty user query parameter instead of failing
        // here.
        return OAuthMiddlewareObservable(baseApiManager.oAuth(GameStatsAPIService::class.java).get(gameId, t?.user ?: ""))
    }

    companion object {

        @Volatile private var INSTANCE : GameStatsManager? = null

        /**
         * Re-checks INSTANCE under the lock so that concurrent first callers build only one
         * manager. Later calls ignore their context and token manager.
         */
        @Synchronized private fun createInstance(context: Context, authTokenManager: AuthTokenManager) {
            if (INSTANCE == null) {
                INSTANCE = GameStatsManager(authTokenManager, BaseApiManager(context))
            }
        }

        fun getInstance(context: Context, authTokenManager: AuthTokenManager): GameStatsManager {
            if (INSTANCE == null) {
                createInstance(context, authTokenManager)
            }
            return INSTANCE!!
        }
    }
}
