/*
 * Exposes the connector endpoints as a lazily created, process-wide singleton that implements the
 * same Retrofit interface. Each call asks BaseApiManager for an OAuth-configured proxy of
 * ServicesConnectorAPIProtocol, forwards its arguments unchanged, and wraps the resulting stream
 * with the OAuthMiddleware helper from the base class.
 */
package pt.talvenor.bravon.core.kit.domain.manager.services

import android.content.Context
import io.reactivex.Completable
import io.reactivex.Observable
import pt.talvenor.bravon.core.kit.domain.entity.OrganizationServiceStatus
import pt.talvenor.bravon.core.kit.domain.manager.OAuthMiddleware
import pt.talvenor.bravon.core.kit.domain.manager.authToken.AuthTokenManager
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult
import pt.talvenor.bravon.core.kit.domain.service.httpService.BaseApiManager

class ServicesConnectorManager(
    authTokenManager: AuthTokenManager, private val baseApiManager: BaseApiManager<ServicesConnectorAPIProtocol>): OAuthMiddleware(authTokenManager), ServicesConnectorAPIProtocol {

    override fun connect(email: String, save: Boolean): Completable {
        // BaseApiManager.oAuth is consulted on every call instead of keeping the proxy in a field.
        return OAuthMiddlewareCompletable(this.baseApiManager.oAuth(ServicesConnectorAPIProtocol::class.java, false).connect(email, save))
    }

    override fun getServicesStatus(): Observable<APIResult<ArrayList<OrganizationServiceStatus>>> {
        return OAuthMiddlewareObservable(this.baseApiManager.oAuth(ServicesConnectorAPIProtocol::class.java, false).getServicesStatus())
    }

    companion object {

        /**
         * Volatile so a thread reading it outside the lock in getInstance sees a fully published
         * instance.
         */
        @Volatile
        private var INSTANCE: ServicesConnectorManager? = null

        @Synchronized
        private fun createInstance(context: Context, authTokenManager: AuthTokenManager) {
            if (INSTANCE == null) {
                INSTANCE = ServicesConnectorManager(authTokenManager,
                    BaseApiManager(context))
            }
        }

        fun getInstance(context: Context, authTokenManager: AuthTokenManager): ServicesConnectorManager {
            // Double-checked creation: this unlocked check skips synchronization once the instance
            // exists, and createInstance repeats the check under the lock so racing first callers
            // build only one. The context and authTokenManager passed on any later call are
            // ignored.
            if (INSTANCE == null) {
                createInstance(context, authTokenManager)
            }
            return INSTANCE as ServicesConnectorManager
        }
    }
}
