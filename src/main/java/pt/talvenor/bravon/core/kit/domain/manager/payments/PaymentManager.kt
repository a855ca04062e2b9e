/*
 * Exposes the payment calls through one lazily created, process-wide instance. Each call gets a
 * PaymentAPIService from baseApiManager, starts the request and returns it wrapped by the
 * inherited OAuth middleware.
 */
package pt.talvenor.bravon.core.kit.domain.manager.payments

import android.content.Context
import io.reactivex.Completable
import io.reactivex.Observable
import pt.talvenor.bravon.core.kit.domain.entity.OrderPayment
import pt.talvenor.bravon.core.kit.domain.entity.stripe.StripePayment
import pt.talvenor.bravon.core.kit.domain.manager.OAuthMiddleware
import pt.talvenor.bravon.core.kit.domain.manager.authToken.AuthTokenManager
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult
import pt.talvenor.bravon.core.kit.domain.service.httpService.BaseApiManager

class PaymentManager(authTokenManager: AuthTokenManager, private val baseApiManager: BaseApiManager<PaymentAPIService>) : OAuthMiddleware(authTokenManager), PaymentManagerProtocol {
	companion object {
		@Volatile
		private var INSTANCE: PaymentManager? = null
		@Synchronized
		private fun createInstance(context: Context, authTokenManager: AuthTokenManager) {
			// Checked again inside the synchronized method so two threads that both saw null in
			// getInstance build only one instance. @Volatile makes the write visible to that
			// unsynchronized first check.
			if (INSTANCE == null)
				INSTANCE = PaymentManager(authTokenManager, BaseApiManager(context))
		}
		/**
		 * Once an instance exists, later arguments are ignored, so the first caller's context and
		 * token manager stay in use.
		 */
		fun getInstance(context: Context, authTokenManager: AuthTokenManager): PaymentManager {
			if (INSTANCE == null)
				this.createInstance(context, authTokenManager)

			return INSTANCE as PaymentManager
		}
	}

	override fun capturePayment(payment: OrderPayment): Observable<APIResult<StripePayment>> {
		val service = this.baseApiManager.oAuth(PaymentAPIService::class.java, true).capturePayment(payment)
		return OAuthMiddlewareObservable(service)
	}

	override fun completePayment(paymentIntentId: String, receiptEmail: String): Completable {
		// Both keys are always sent as strings, even when a value is empty.
		val body = HashMap<String, String>()
		body["paymentIntentId"] = paymentIntentId
		body["receiptEmail"] = receiptEmail
		val service = this.baseApiManager.oAuth(PaymentAPIService::class.java, false).completePayment(body)
		return OAuthMiddlewareCompletable(service)
	}
}
