/*
 * Declares the Retrofit endpoints for capturing an order payment and confirming it; both send the
 * same fixed version and API-selection headers, and PaymentManager obtains the proxy and wraps its
 * streams.
 */
package pt.talvenor.bravon.core.kit.domain.manager.payments

import io.reactivex.Completable
import io.reactivex.Observable
import pt.talvenor.bravon.core.kit.domain.entity.OrderPayment
import pt.talvenor.bravon.core.kit.domain.entity.stripe.StripePayment
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface PaymentAPIService {
    @Headers("Accept-Version: 1.0.0", "X-Gamification-API: License")
    @POST("/order/capture_payment")
    fun capturePayment(@Body payment: OrderPayment): Observable<APIResult<StripePayment>>

    @Headers("Accept-Version: 1.0.0", "X-Gamification-API: License")
    @POST("/order/confirm_payment")
    fun completePayment(@Body arguments: HashMap<String, String>): Completable
}
