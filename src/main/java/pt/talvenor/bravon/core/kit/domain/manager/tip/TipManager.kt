/*
 * Implements TipManagerProtocol by getting a TipAPIService from BaseApiManager through oAuth on
 * each call and wrapping the stream with OAuthMiddlewareObservable. The sort order and populated
 * fields for the list are fixed here rather than left to callers. The companion keeps one lazily
 * created instance, built from the arguments of the first getInstance call.
 */
package pt.talvenor.bravon.core.kit.domain.manager.tip

import android.content.Context

import io.reactivex.Observable

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.Tip
import pt.talvenor.bravon.core.kit.domain.entity.TipStats
import pt.talvenor.bravon.core.kit.domain.manager.OAuthMiddleware
import pt.talvenor.bravon.core.kit.domain.manager.authToken.AuthTokenManager
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult
import pt.talvenor.bravon.core.kit.domain.service.httpService.BaseApiManager

class TipManager(
    authTokenManager: AuthTokenManager,
    private val baseApiManager: BaseApiManager<TipAPIService>
) : OAuthMiddleware(authTokenManager), TipManagerProtocol {

    /**
     * Always sends sort -createdAt and populates user; null paging arguments are passed through
     * and left out of the query.
     */
    override fun list(user: String?, index: Int?, offset: Int?): Observable<APIResult<ArrayList<Tip>>> {

        return OAuthMiddlewareObservable(
            baseApiManager.oAuth(TipAPIService::class.java, false).list(
                user, index, offset, "-createdAt", "user"
            )
        )

    }

    /**
     * Passes no populate values, so the history request carries no populate parameter.
     */
    override fun history(): Observable<APIResult<TipStats>> {

        return OAuthMiddlewareObservable(baseApiManager.oAuth(TipAPIService::class.java, false).history())

    }

    companion object {

        @Volatile
        private var INSTANCE: TipManager? = null

        /**
         * Synchronized with its own null check so that concurrent first calls build a single
         * manager.
         */
        @Synchronized
        private fun createInstance(context: Context, authTokenManager: AuthTokenManager) {
            if (INSTANCE == null) {
                INSTANCE = TipManager(authTokenManager, BaseApiManager(context))
            }
        }

        fun getInstance(context: Context, authTokenManager: AuthTokenManager): TipManager {
            if (INSTANCE == null) {
                createInstance(context, authTokenManager)
            }
            return INSTANCE as TipManager
        }

    }

}
