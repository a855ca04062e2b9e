/*
 * Wraps the print endpoints behind a shared instance created on the first getInstance call. Each
 * method builds a PrintAPIService through baseApiManager.oAuth and makes the call. It returns the
 * call wrapped by the inherited middleware: an Observable for prices and a Completable for the two
 * print orders.
 */
package pt.talvenor.bravon.core.kit.domain.manager.print

import android.content.Context
import io.reactivex.Completable
import io.reactivex.Observable
import pt.talvenor.bravon.core.kit.domain.entity.InAppProduct
import pt.talvenor.bravon.core.kit.domain.entity.PrintOrder
import pt.talvenor.bravon.core.kit.domain.manager.OAuthMiddleware
import pt.talvenor.bravon.core.kit.domain.manager.authToken.AuthTokenManager
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult
import pt.talvenor.bravon.core.kit.domain.service.httpService.BaseApiManager

class PrintManager(authTokenManager: AuthTokenManager, private val baseApiManager: BaseApiManager<PrintAPIService>) : OAuthMiddleware(authTokenManager), PrintManagerProtocol {

    companion object {
        private var INSTANCE: PrintManager? = null
        /**
         * Later calls return the existing instance and ignore their arguments, so the first
         * context and token manager stay in use.
         */
        fun getInstance(context: Context, authTokenManager: AuthTokenManager): PrintManager {
            if (INSTANCE == null)
                INSTANCE = PrintManager(authTokenManager, BaseApiManager(context))

            return INSTANCE as PrintManager
        }
    }

    override fun getPrice(type: String): Observable<APIResult<ArrayList<InAppProduct>>> {
        val service = this.baseApiManager.oAuth(PrintAPIService::class.java).getPrice(type)
        return OAuthMiddlewareObservable(service)
    }

    /**
     * This request goes to the certificate endpoint, whose header selects the Games API;
     * printPoster targets the Organization API instead.
     */
    override fun printCertificate(certificateId: String, printOrder: PrintOrder): Completable {
		val service = this.baseApiManager.oAuth(PrintAPIService::class.java).printCertificate(certificateId, printOrder)
		return OAuthMiddlewareCompletable(service)
    }

    override fun printPoster(userId: String, printOrder: PrintOrder): Completable {
		val service = this.baseApiManager.oAuth(PrintAPIService::class.java).printPoster(userId, printOrder)
		return OAuthMiddlewareCompletable(service)
    }
}
