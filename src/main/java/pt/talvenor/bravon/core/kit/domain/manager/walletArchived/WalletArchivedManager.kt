/*
 * Serves archived wallet lists: getList asks baseApiManager.oAuth for a WalletArchivedAPIService,
 * calls it and passes the resulting Observable through OAuthMiddlewareObservable inherited from
 * OAuthMiddleware. One process-wide instance is built lazily through getInstance, and
 * createInstance is the only place that assigns it.
 */
package pt.talvenor.bravon.core.kit.domain.manager.walletArchived

import android.content.Context

import io.reactivex.Observable

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.WalletArchived
import pt.talvenor.bravon.core.kit.domain.manager.OAuthMiddleware
import pt.talvenor.bravon.core.kit.domain.manager.authToken.AuthTokenManager
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult
import pt.talvenor.bravon.core.kit.domain.service.httpService.BaseApiManager

class WalletArchivedManager(
    authTokenManager: AuthTokenManager,
    private val baseApiManager: BaseApiManager<WalletArchivedAPIService>
) : OAuthMiddleware(authTokenManager), WalletArchivedManagerProtocol {

    override fun getList(
            index: Int?,
            offset: Int?,
            sort: String?
    ): Observable<APIResult<ArrayList<WalletArchived>>> {
        // No populate values are passed, so the vararg is empty and the request carries no
        // populate parameter.
        return this.OAuthMiddlewareObservable(this.baseApiManager.oAuth(WalletArchivedAPIService::class.java).getList(index, offset, sort))
    }

    companion object {
        @Volatile
        private var INSTANCE: WalletArchivedManager? = null

        @Synchronized
        private fun createInstance(
            context: Context,
            authTokenManager: AuthTokenManager
        ) {
            // Rechecked under the lock so two threads that both saw null in getInstance build only
            // one manager.
            if (INSTANCE == null) {
                INSTANCE = WalletArchivedManager(
                    authTokenManager = authTokenManager,
                    baseApiManager = BaseApiManager(context)
                )
            }
        }

        fun getInstance(
            context: Context,
            authTokenManager: AuthTokenManager
        ): WalletArchivedManager {
            // Once INSTANCE is set, the context and authTokenManager given here are ignored and
            // the first caller's values stay.
            if (INSTANCE == null) {
                createInstance(context = context, authTokenManager = authTokenManager)
            }
            return INSTANCE as WalletArchivedManager
        }
    }

}
