/*
 * Serves place lookups through a shared instance created on first use. Each method asks
 * baseApiManager for a PlaceAPIService, issues the request and returns it wrapped by the inherited
 * OAuthMiddlewareObservable.
 */
package pt.talvenor.bravon.core.kit.domain.manager.place

import android.content.Context
import io.reactivex.Observable
import pt.talvenor.bravon.core.kit.domain.entity.Place
import pt.talvenor.bravon.core.kit.domain.manager.OAuthMiddleware
import pt.talvenor.bravon.core.kit.domain.manager.authToken.AuthTokenManager
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult
import pt.talvenor.bravon.core.kit.domain.service.httpService.BaseApiManager

class PlaceManager(authTokenManager: AuthTokenManager, private val baseApiManager: BaseApiManager<PlaceAPIService>) : OAuthMiddleware(authTokenManager), PlaceManagerProtocol {

    companion object {
        /**
         * Set on the first getInstance call and then reused.
         */
        private var INSTANCE: PlaceManager? = null
        /**
         * Only the first call's context and token manager are used; later arguments are ignored.
         */
        fun getInstance(context: Context, authTokenManager: AuthTokenManager): PlaceManager {
            if (INSTANCE == null)
                INSTANCE = PlaceManager(authTokenManager, BaseApiManager(context))
            return INSTANCE as PlaceManager
        }
    }

    override fun getAddressForAutocomplete(query: String): Observable<APIResult<ArrayList<Place>>> {
        // Here oAuth gets only the class, while PaymentManager also passes a boolean flag.
        val service = this.baseApiManager.oAuth(PlaceAPIService::class.java).getAddressForAutocomplete(query)
        return OAuthMiddlewareObservable(service)
    }

    override fun getPlace(id: String): Observable<APIResult<Place>> {
        val service = this.baseApiManager.oAuth(PlaceAPIService::class.java).getPlace(id)
        return OAuthMiddlewareObservable(service)
    }
}
