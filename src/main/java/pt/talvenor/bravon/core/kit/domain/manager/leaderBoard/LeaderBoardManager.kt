/*
 * Wraps LeaderBoardAPIService behind LeaderBoardManagerProtocol, passing the call through
 * OAuthMiddlewareObservable. It follows the same lazily created singleton pattern as LeadManager,
 * so only the first getInstance call's arguments build the instance.
 */
package pt.talvenor.bravon.core.kit.domain.manager.leaderBoard

import android.content.Context

import io.reactivex.Observable

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.LeaderBoardUser
import pt.talvenor.bravon.core.kit.domain.manager.OAuthMiddleware
import pt.talvenor.bravon.core.kit.domain.manager.authToken.AuthTokenManager
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult
import pt.talvenor.bravon.core.kit.domain.service.httpService.BaseApiManager

class LeaderBoardManager(
        authTokenManager: AuthTokenManager,
        private val baseApiManager: BaseApiManager<LeaderBoardAPIService>
): OAuthMiddleware(authTokenManager), LeaderBoardManagerProtocol{

    companion object{

        @Volatile
        private var INSTANCE: LeaderBoardManager? = null

        @Synchronized
        private fun createInstance(context: Context, authTokenManager: AuthTokenManager) {

            // Checked again under the lock so that concurrent first calls build only one manager.
            if (INSTANCE == null)
                INSTANCE = LeaderBoardManager(authTokenManager, BaseApiManager(context))

        }

        /**
         * Later calls return the existing instance even if they pass a different context or token
         * manager.
         */
        fun getInstance(context: Context, authTokenManager: AuthTokenManager): LeaderBoardManager {
            //  We return the instance
            if (INSTANCE == null)
                createInstance(context, authTokenManager)

            return INSTANCE as LeaderBoardManager
        }
    }

    /**
     * gameId is non-null here, unlike the service parameter, so the path segment always has a
     * value.
     */
    override fun list(gameId: String, index: Int?, offset: Int?): Observable<APIResult<ArrayList<LeaderBoardUser>>> {

        // Always populates "owner" on each leaderboard entry.
        return OAuthMiddlewareObservable(baseApiManager.oAuth(LeaderBoardAPIService::class.java)
                .list(gameId,  index,  offset, "owner"))

    }

}
