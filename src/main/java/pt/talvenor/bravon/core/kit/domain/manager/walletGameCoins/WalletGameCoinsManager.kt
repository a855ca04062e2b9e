/*
 * Serves the game-coins wallet list: getList builds a WalletGameCoinsAPIService through
 * baseApiManager.oAuth with an extra flag and a Course type adapter, requests the page named by
 * index and offset, and passes the Observable through OAuthMiddlewareObservable. The companion
 * holds one lazily created instance, kept in a volatile field and assigned only by a synchronized
 * creator.
 */
package pt.talvenor.bravon.core.kit.domain.manager.walletGameCoins

import android.content.Context

import io.reactivex.Observable

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.Course
import pt.talvenor.bravon.core.kit.domain.entity.WalletGameCoins
import pt.talvenor.bravon.core.kit.domain.manager.OAuthMiddleware
import pt.talvenor.bravon.core.kit.domain.manager.authToken.AuthTokenManager
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult
import pt.talvenor.bravon.core.kit.domain.service.httpService.APITypeAdapter
import pt.talvenor.bravon.core.kit.domain.service.httpService.BaseApiManager

class WalletGameCoinsManager(
    authTokenManager: AuthTokenManager,
    private val baseApiManager: BaseApiManager<WalletGameCoinsAPIService>
) : OAuthMiddleware(authTokenManager), WalletGameCoinsManagerProtocol {
    
    /**
     * Here index and offset are non-null Ints, unlike in the archived manager, so every request
     * sends both query parameters.
     */
    override fun getList(index: Int, offset: Int): Observable<APIResult<ArrayList<WalletGameCoins>>> {
        // Passes false and a type adapter to oAuth, so Course values in the response are
        // deserialized through Course.CREATOR.deserializationById.
        return this.OAuthMiddlewareObservable(this.baseApiManager.oAuth(WalletGameCoinsAPIService::class.java, false,
                APITypeAdapter(Course::class.java, Course.CREATOR.deserializationById)).getList(index, offset))
    }

    companion object {
        @Volatile
        private var INSTANCE: WalletGameCoinsManager? = null

        @Synchronized
        private fun createInstance(
            context: Context,
            authTokenManager: AuthTokenManager
        ) {
            // The second null check inside the synchronized method keeps concurrent first calls
            // from creating two managers.
            if (INSTANCE == null) {
                INSTANCE = WalletGameCoinsManager(
                    authTokenManager = authTokenManager,
                    baseApiManager = BaseApiManager(context)
                )
            }
        }

        fun getInstance(
            context: Context,
            authTokenManager: AuthTokenManager
        ): WalletGameCoinsManager {
            // Later calls return the existing instance and ignore their context and
            // authTokenManager.
            if (INSTANCE == null) {
                createInstance(context = context, authTokenManager = authTokenManager)
            }
            return INSTANCE as WalletGameCoinsManager
        }
    }

}
