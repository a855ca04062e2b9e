/*
 * Wraps PaymentCardAPIService behind PaymentCardManagerProtocol. Each method builds any request
 * body as a fresh map and asks BaseApiManager.oAuth for the service with false as its second
 * argument, where CandidateManager passes true. It returns the call through OAuthMiddleware's
 * wrappers: OAuthMiddlewareObservable for the three calls that return data and
 * OAuthMiddlewareCompletable for delete. One instance is kept in the companion object.
 */
package pt.talvenor.bravon.core.kit.domain.manager.cards

import android.content.Context

import io.reactivex.Completable
import io.reactivex.Observable

import java.util.ArrayList
import java.util.HashMap

import pt.talvenor.bravon.core.kit.domain.entity.CreditCard
import pt.talvenor.bravon.core.kit.domain.manager.OAuthMiddleware
import pt.talvenor.bravon.core.kit.domain.manager.authToken.AuthTokenManager
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult
import pt.talvenor.bravon.core.kit.domain.service.httpService.BaseApiManager

class PaymentCardManager(
    authTokenManager: AuthTokenManager,
    private val baseApiManager: BaseApiManager<PaymentCardAPIService>
) : OAuthMiddleware(
    authTokenManager
), PaymentCardManagerProtocol {

    override fun list(): Observable<APIResult<ArrayList<CreditCard>>> {
        val apiService = this.baseApiManager.oAuth(PaymentCardAPIService::class.java, false)
        return this.OAuthMiddlewareObservable(apiService.list())
    }

    override fun create(cardToken: String): Observable<APIResult<CreditCard>> {
        // The body holds one entry: a card token such as tok1 is sent under the key token, while
        // delete and setDefault send the card id under cardId.
        val arguments: HashMap<String, String> = HashMap()
        arguments.put("token", cardToken)
        val apiService = this.baseApiManager.oAuth(PaymentCardAPIService::class.java, false)
        return this.OAuthMiddlewareObservable(apiService.create(arguments))
    }

    override fun delete(cardId: String): Completable {
        val arguments: HashMap<String, String> = HashMap()
        arguments.put("cardId", cardId)
        val apiService = this.baseApiManager.oAuth(PaymentCardAPIService::class.java, false)
        return this.OAuthMiddlewareCompletable(apiService.delete(arguments))
    }

    override fun setDefault(cardId: String): Observable<APIResult<CreditCard>> {
        val arguments: HashMap<String, String> = HashMap()
        arguments.put("cardId", cardId)
        val apiService = this.baseApiManager.oAuth(PaymentCardAPIService::class.java, false)
        return this.OAuthMiddlewareObservable(apiService.setDefault(arguments))
    }

    companion object {
        private var INSTANCE: PaymentCardManager? = null
        /**
         * Creates the manager only while INSTANCE is null; after that the given context and
         * authTokenManager are unused and the first instance is returned.
         */
        fun getInstance(context: Context, authTokenManager: AuthTokenManager): PaymentCardManager {
            if (INSTANCE == null) {
                INSTANCE = PaymentCardManager(
                    authTokenManager, BaseApiManager(
                        context
                    )
                )
            }
            return INSTANCE as PaymentCardManager
        }
    }
}
