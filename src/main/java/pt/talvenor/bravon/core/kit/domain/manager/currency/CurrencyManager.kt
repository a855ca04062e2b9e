/*
 * Provides one currency client for the whole process. Its single method fetches the currency list
 * through an OAuth-configured CurrencyAPIService and wraps the result in
 * OAuthMiddlewareObservable.
 */
package pt.talvenor.bravon.core.kit.domain.manager.currency

import android.content.Context

import io.reactivex.Observable

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.CurrencyInfo
import pt.talvenor.bravon.core.kit.domain.manager.OAuthMiddleware
import pt.talvenor.bravon.core.kit.domain.manager.authToken.AuthTokenManager
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult
import pt.talvenor.bravon.core.kit.domain.service.httpService.BaseApiManager

class CurrencyManager(authTokenManager: AuthTokenManager, private val baseApiManager: BaseApiManager<CurrencyAPIService>) : OAuthMiddleware(authTokenManager), CurrencyManagerProtocol {

    companion object {
        @Volatile
        private var INSTANCE: CurrencyManager? = null

        @Synchronized
        private fun createInstance(context: Context, authTokenManager: AuthTokenManager) {
            if (INSTANCE == null) INSTANCE = CurrencyManager(authTokenManager, BaseApiManager(context))
        }

        fun getInstance(context: Context, authTokenManager: AuthTokenManager): CurrencyManager {
            // The first check skips the lock once the instance exists. createInstance repeats the
            // check under the lock, so only the first caller's Context and AuthTokenManager are
            // ever used.
            if (INSTANCE == null) createInstance(context, authTokenManager)
            return INSTANCE as CurrencyManager
        }
    }

    /**
     * Passes false as oAuth's second argument, as CouponsManager does. The request takes no
     * parameters, so every call fetches the whole list.
     */
    override fun getList(): Observable<APIResult<ArrayList<CurrencyInfo>>> {
        return OAuthMiddlewareObservable(this.baseApiManager.oAuth(CurrencyAPIService::class.java, false).getList())
    }
}
