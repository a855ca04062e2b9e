/*
 * Provides one coupons client for the whole process and uses it to fetch pages of active coupons.
 * getInstance builds the instance on its first call from the given Context and AuthTokenManager.
 * Later calls return that same instance and ignore their arguments. getList gets an
 * OAuth-configured CouponsAPIService from BaseApiManager, issues the request, and passes the
 * resulting Observable to OAuthMiddlewareObservable from the OAuthMiddleware base.
 */
package pt.talvenor.bravon.core.kit.domain.manager.coupons

import android.content.Context

import io.reactivex.Observable

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.Coupon
import pt.talvenor.bravon.core.kit.domain.entity.Game
import pt.talvenor.bravon.core.kit.domain.manager.OAuthMiddleware
import pt.talvenor.bravon.core.kit.domain.manager.authToken.AuthTokenManager
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult
import pt.talvenor.bravon.core.kit.domain.service.httpService.APITypeAdapter
import pt.talvenor.bravon.core.kit.domain.service.httpService.BaseApiManager

class CouponsManager(authTokenManager: AuthTokenManager, private val baseApiManager: BaseApiManager<CouponsAPIService>) : OAuthMiddleware(authTokenManager), CouponsManagerProtocol {

    companion object {
        @Volatile
        private var INSTANCE: CouponsManager? = null

        @Synchronized
        private fun createInstance(context: Context, authTokenManager: AuthTokenManager) {
            if (INSTANCE == null) INSTANCE = CouponsManager(authTokenManager, BaseApiManager(context))
        }

        fun getInstance(context: Context, authTokenManager: AuthTokenManager): CouponsManager {
            // The first null check runs without the lock. The @Synchronized createInstance checks
            // again under the lock, so two threads racing here still build only one instance, and
            // @Volatile makes that write visible to both.
            if (INSTANCE == null) createInstance(context, authTokenManager)
            return INSTANCE as CouponsManager
        }
    }

    override fun getList(
        index: Int?,
        offset: Int?,
        sort: String?
    ): Observable<APIResult<ArrayList<Coupon>>> {
        // The status is always "active", and game and owner are null, so those filters are left
        // out. The single populate value "game" goes with an APITypeAdapter registered for Game
        // that uses its populated deserializer.
        return OAuthMiddlewareObservable(
            baseApiManager.oAuth(
                CouponsAPIService::class.java,
                false,
                APITypeAdapter(Game::class.java, Game.CREATOR.deserializationPopulated)
            ).getList(
                "active",
                null,
                null,
                index,
                offset,
                sort,
                "game"
            )
        )
    }
}
