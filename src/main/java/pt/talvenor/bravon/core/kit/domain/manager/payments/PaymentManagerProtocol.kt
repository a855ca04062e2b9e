/*
 * Contract that PaymentManager implements: capturePayment emits the typed result for an order
 * payment, and completePayment only signals completion.
 */
package pt.talvenor.bravon.core.kit.domain.manager.payments

import io.reactivex.Completable
import io.reactivex.Observable
import pt.talvenor.bravon.core.kit.domain.entity.OrderPayment
import pt.talvenor.bravon.core.kit.domain.entity.stripe.StripePayment
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult

interface PaymentManagerProtocol {
	fun capturePayment(payment: OrderPayment): Observable<APIResult<StripePayment>>
	fun completePayment(paymentIntentId: String, receiptEmail: String): Completable
}
